/*
 * Acts as a hub between machine adapters, which own data nodes and subscriptions, and spillways.
 * The OSGi runtime binds and unbinds both through the add/remove callbacks, which fill two
 * concurrent maps keyed by spillway name and by adapter id. Node reads and writes find the owning
 * adapter by scanning every adapter's nodes, then delegate to it and wrap adapter failures.
 * Listener registration fans out by subscription name across every subscription-capable adapter.
 * As a route validator it answers a ping hop by hop (gateway, adapter, subscription, spillway),
 * stops at the first failed hop, and on success hands a ping payload to the matched subscription's
 * listeners.
 */
package com.ge.dspmicro.machinegateway.impl;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.hoover.api.spillway.ISpillway;
import com.ge.dspmicro.machinegateway.api.E2EPingMessage;
import com.ge.dspmicro.machinegateway.api.IE2EPingMessage;
import com.ge.dspmicro.machinegateway.api.IMachineGateway;
import com.ge.dspmicro.machinegateway.api.MachineGatewayException;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.impl.util.MachineGatewayResources;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.validateroute.api.IPingMessage;
import com.ge.dspmicro.validateroute.api.IPongNotification;
import com.ge.dspmicro.validateroute.api.IValidateRoute;
import com.ge.dspmicro.validateroute.api.ParameterDescription;
import com.ge.dspmicro.validateroute.api.PingMessage;
import com.ge.dspmicro.validateroute.api.PongMessage;
import com.ge.predixmachine.datamodel.datacomm.DataCategory;
import com.ge.predixmachine.datamodel.datacomm.EdgeData;
import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declarative-services component that is activated as soon as its references are satisfied and
 * ignores any configuration. One instance is registered under both the gateway and the
 * route-validation interfaces, so both views share the same maps and route id.
 */
@Component(immediate = true, name = MachineGatewayImpl.SERVICE_PID, 
   configurationPolicy = ConfigurationPolicy.ignore,
   provide = {IMachineGateway.class, IValidateRoute.class})
public class MachineGatewayImpl implements IMachineGateway, IValidateRoute {
   public static final String SERVICE_PID = "com.ge.dspmicro.machinegateway";
   private static Logger _logger = LoggerFactory.getLogger(MachineGatewayImpl.class);
   private static MachineGatewayResources _resource = MachineGatewayResources.getInstance();

   // Keyed by spillway name, so a second spillway with the same name replaces the first, and
   // removing either of them drops the single entry. ConcurrentHashMap rejects null keys, so a
   // bound spillway must report a non-null name.
   private Map<String,ISpillway> spillways = new ConcurrentHashMap<>();
   // Keyed by adapter id and written only in the synchronized add/remove callbacks. The lookup,
   // subscription and ping paths read it without locking and see whatever adapters are present
   // while they iterate.
   private Map<UUID,IMachineAdapter> machineAdapters = new ConcurrentHashMap<>();
   
   // Generated once per component instance, so a new id appears whenever the component is
   // recreated; getRouteId returns this same value for the instance's whole life.
   private UUID routeId = UUID.randomUUID();

   // Activation and deactivation only log. No state is set up or torn down, so the maps start
   // empty and are filled only by the reference callbacks.
   @Activate
   public void activate(ComponentContext ctx) {
      if( _logger.isDebugEnabled() ) {
         _logger.debug("Machine Gateway service started.");
      }
   }

   @Deactivate
   public void deactivate(ComponentContext ctx) {
      if (_logger.isDebugEnabled()) {
         _logger.debug("Machine Gateway service deactivated.");
      }
   }

   // Type '*' makes this an optional, multiple, dynamic reference: the runtime calls this for
   // every spillway service and calls removeSpillway when one goes away.
   @Reference(type='*')
   public void addSpillway(ISpillway spillway) {
      if (spillway != null) {
         spillways.put(spillway.getName(), spillway);
      }
   }

   public void removeSpillway(ISpillway spillway) {
      if (spillway != null) {
         spillways.remove(spillway.getName());
      }
   }

   @Reference(type='*')
   public synchronized void addMachineAdapter(IMachineAdapter machineAdapter) throws MachineGatewayException {
      if( machineAdapters.containsKey(machineAdapter.getId()) ) {
         return;
      }
      machineAdapters.put(machineAdapter.getId(), machineAdapter);
      String msg = _resource.getString("machineadapter.started", machineAdapter.getId());
      _logger.info(msg);
   }

   // An adapter whose id is not registered is ignored silently. Removal goes by id, so any adapter
   // object reporting the same id removes the stored one.
   public synchronized void removeMachineAdapter(IMachineAdapter machineAdapter) {
      if( !machineAdapters.containsKey(machineAdapter.getId()) ) {
         return;
      }
      machineAdapters.remove(machineAdapter.getId());
      
      String msg = _resource.getString("machineadapter.stopped", machineAdapter.getId());
      _logger.info(msg);
   }

   public List<IMachineAdapter> getMachineAdapters() {
      // Returns a snapshot copy, so callers can change the list without touching the registry.
      return new ArrayList<>(this.machineAdapters.values());
   }
   
   // Collects the nodes of every adapter in the map's iteration order, which is not fixed. The
   // list is rebuilt on every call, so its cost grows with the total node count.
   public List<PDataNode> getDataNodes() {
      List<PDataNode> nodes = new ArrayList<>();
      for (IMachineAdapter adapter : machineAdapters.values()) {
         nodes.addAll(adapter.getNodes());
      }
      return nodes;
   }
   
   // Same gathering as getDataNodes, but over each adapter's edge-data nodes; getNodeFromId does
   // not search these.
   public List<PDataNode> getEdgeDataNodes() {
	      List<PDataNode> nodes = new ArrayList<>();
	      for (IMachineAdapter adapter : machineAdapters.values()) {
	         nodes.addAll(adapter.getEdgeDataNodes());
	      }
	      return nodes;
	   }
   
   // Linear scan over a freshly built list of all adapters' data nodes, where the first node with
   // a matching id wins. Objects.equals lets a null id match a node that also has a null id
   // instead of throwing. Returns null when nothing matches.
   private PDataNode getNodeFromId(UUID nodeId) {
	   PDataNode theNode = null;
	   for (PDataNode node : getDataNodes()) {
		   if (Objects.equals(nodeId, node.getNodeId())) {
		         theNode = node;
		         break;
		   }
	   }
	   return theNode;
   }

   public PDataValue readData(UUID nodeId) throws MachineGatewayException {
      PDataValue result = null;
      PDataNode theNode = getNodeFromId(nodeId);
      if (null == theNode) {
         throw new MachineGatewayException(_resource.getString("machineadapter.node_not_found",nodeId));
      }
      // The node names its owning adapter by id. If that adapter is no longer registered, the read
      // is skipped and null is returned rather than an error.
      IMachineAdapter adapter = machineAdapters.get(theNode.getMachineAdapterId());
      if( adapter != null ) {
         try {
            result = adapter.readData(nodeId);
         } catch (MachineAdapterException mae) {
            // Adapter failures are rethrown with the adapter exception as the cause, so callers
            // only have to handle the gateway exception.
            throw new MachineGatewayException(_resource.getString("machineadapter.read_failed"), mae);
         }
      }
      return result;
   }

   public void writeData(UUID nodeId, PDataValue value) throws MachineGatewayException {
      PDataNode theNode = getNodeFromId(nodeId);
      if (null == theNode) {
         throw new MachineGatewayException(_resource.getString("machineadapter.node_not_found",nodeId));
      }
      // As in readData, if the owner id has no registered adapter the write does nothing and no
      // error is raised.
      IMachineAdapter adapter = machineAdapters.get(theNode.getMachineAdapterId());
      if( adapter != null ) {
         try {
            adapter.writeData(nodeId,value);
         } catch (MachineAdapterException e) {
            throw new MachineGatewayException(_resource.getString("machineadapter.write_failed"),e);
         }
      }
   }

   @Override
   @Deprecated
   public void addDataSubscriptionListener(List<String> subscriptions, IDataSubscriptionListener listener) throws MachineGatewayException {
      if (listener == null) {
         throw new MachineGatewayException(_resource.getString("machineadapter.null_listener"));
      } else if (subscriptions == null || subscriptions.size() == 0) {
         throw new MachineGatewayException(_resource.getString("machineadapter.empty_subscription"));
      }

      // Example: names [a, b, a] give the set {a, b}. If only one adapter has a subscription named
      // a, a is removed from the set and one warning is logged for b. Duplicates in the input
      // collapse, so each missing name warns only once.
      Set<String> notFoundSubscriptions = new HashSet<>(subscriptions); 
      for (IMachineAdapter adapter : this.machineAdapters.values()) {
         if (adapter instanceof ISubscriptionMachineAdapter) {
            for (IDataSubscription subscription : ((ISubscriptionMachineAdapter)adapter).getSubscriptions()) {
               if ((subscription.getName() != null) && subscriptions.contains(subscription.getName())) {
                  subscription.addDataSubscriptionListener(listener);
                  notFoundSubscriptions.remove(subscription.getName());
               }
            }
         }
      }
      
      // output warning message for subscriptions not found.
      if (!notFoundSubscriptions.isEmpty()) {
         for (String subscription : notFoundSubscriptions) {
            String msg = _resource.getString("machineadapter.subscription_not_found", subscription);
            _logger.warn(msg);
         }
      }
   }
   
   @Override
   public void removeDataSubscriptionListener(List<String> subscriptions, IDataSubscriptionListener listener) throws MachineGatewayException {
      if (listener == null) {
         throw new MachineGatewayException(_resource.getString("machineadapter.null_listener"));
      } else if (subscriptions == null || subscriptions.size() == 0) {
         throw new MachineGatewayException(_resource.getString("machineadapter.empty_subscription"));
      }

      for (IMachineAdapter adapter : this.machineAdapters.values()) {
         if (adapter instanceof ISubscriptionMachineAdapter) {
            for (IDataSubscription subscription : ((ISubscriptionMachineAdapter)adapter).getSubscriptions()) {
               if ((subscription.getName() != null) && subscriptions.contains(subscription.getName())) {
                  subscription.removeDataSubscriptionListener(listener);
               }
            }
         }
      }
   }
   
   @Override
   public void addEdgeDataSubscriptionListener(List<String> subscriptions, IEdgeDataSubscriptionListener edgeDataListener) throws MachineGatewayException {
      if (edgeDataListener == null) {
         throw new MachineGatewayException(_resource.getString("machineadapter.null_listener"));
      } else if (subscriptions == null || subscriptions.size() == 0) {
         return;
      }

      Set<String> notFoundSubscriptions = new HashSet<>(subscriptions); 
      for (IMachineAdapter adapter : this.machineAdapters.values()) {
         if (adapter instanceof ISubscriptionMachineAdapter) {
            for (IEdgeDataSubscription subscription : ((ISubscriptionMachineAdapter)adapter).getEdgeDataSubscriptions()) {
               if ((subscription.getName() != null) && subscriptions.contains(subscription.getName())) {
                  subscription.addDataSubscriptionListener(edgeDataListener);
                  notFoundSubscriptions.remove(subscription.getName());
               }
            }
         }
      }
      
      // output warning message for subscriptions not found.
      if (!notFoundSubscriptions.isEmpty()) {
         for (String subscription : notFoundSubscriptions) {
            String msg = _resource.getString("machineadapter.subscription_not_found", subscription);
            _logger.warn(msg);
         }
      }
   }
   
   @Override
   public void removeEdgeDataSubscriptionListener(List<String> subscriptions, IEdgeDataSubscriptionListener listener) throws MachineGatewayException {
      if (listener == null) {
         throw new MachineGatewayException(_resource.getString("machineadapter.null_listener"));
      } else if (subscriptions == null || subscriptions.size() == 0) {
         return;
      }

      for (IMachineAdapter adapter : this.machineAdapters.values()) {
         if (adapter instanceof ISubscriptionMachineAdapter) {
            for (IEdgeDataSubscription subscription : ((ISubscriptionMachineAdapter)adapter).getEdgeDataSubscriptions()) {
               if ((subscription.getName() != null) && subscriptions.contains(subscription.getName())) {
                  subscription.removeDataSubscriptionListener(listener);
               }
            }
         }
      }
   }

   @Override
   public UUID getRouteId() {
      return this.routeId;
   }

   @Override
   public String getRouteName() {
      return "Adapter to Data River Route";
   }

   @Override
   public void ping(IPingMessage pingMessage) {
      if (pingMessage == null) {
         throw new MachineGatewayException(_resource.getString("ping.null_ping_message"));
      } else if (pingMessage.getPongNotification() == null) {
         throw new MachineGatewayException(_resource.getString("ping.null_pong_notification"));
      }

      // Hops run in order, and each returns false after reporting a FAILED status. A failure
      // therefore stops the chain, and later hops get no report at all.
      if (!pongFromGateway(pingMessage)) {
         //If pong from gateway failed, no need to continue to the next hop
         return;
      }

      if (!pongFromAdapterAndSubscription(pingMessage)) {
         return;
      }
   }                                      

   @Override
   public List<ParameterDescription> getParameterDescriptions() {
      List<ParameterDescription> paramDescs = new ArrayList<>();

      ParameterDescription adapterParam = new ParameterDescription("adapter",
            _resource.getString("ping.param_caption_adapter"), 
            _resource.getString("ping.param_description_adapter"), 
            true,
            Meta.Type.String);

      ParameterDescription subscriptionParam = new ParameterDescription("subscription",
            _resource.getString("ping.param_caption_subscription"), 
            _resource.getString("ping.param_description_subscription"), 
            true, 
            Meta.Type.String);

      ParameterDescription spillwayParam = new ParameterDescription("spillway",
            _resource.getString("ping.param_caption_spillway"), 
            _resource.getString("ping.param_description_spillway"), 
            true, 
            Meta.Type.String);

      // Only subscription-capable adapters with non-null info contribute, which are the same
      // adapters that pongFromAdapterAndSubscription accepts. Subscription names from the data and
      // edge-data lists of all such adapters are merged without duplicates, so two adapters
      // sharing a name yield one entry.
      List<Object> adapterNames = new ArrayList<>();
      List<Object> subscriptionNames = new ArrayList<>();
      for (IMachineAdapter adapter : this.machineAdapters.values()) {
         if (adapter instanceof ISubscriptionMachineAdapter) {
            if (adapter.getInfo() != null) {
               adapterNames.add(adapter.getInfo().getName());
               for (IDataSubscription sub : ((ISubscriptionMachineAdapter)adapter).getSubscriptions()) {
                  if (!subscriptionNames.contains(sub.getName())) {
                     subscriptionNames.add(sub.getName());
                  }
               }
               
               for (IEdgeDataSubscription sub : ((ISubscriptionMachineAdapter)adapter).getEdgeDataSubscriptions()) {
                  if (!subscriptionNames.contains(sub.getName())) {
                     subscriptionNames.add(sub.getName());
                  }
               }
            }
         }
      }

      // A null name asks for every registered spillway, not only those tied to a subscription.
      List<Object> spillwayNames = getSpillwayNames(null);

      adapterParam.setPossibleValues(adapterNames);
      subscriptionParam.setPossibleValues(subscriptionNames);
      spillwayParam.setPossibleValues(spillwayNames);

      paramDescs.add(adapterParam);
      paramDescs.add(subscriptionParam);
      paramDescs.add(spillwayParam);
      return paramDescs;
   }

   // A null name returns every registered spillway. Otherwise a spillway is listed if any of its
   // data or edge subscriptions has exactly this name. One that matches in both lists appears
   // once.
   private List<Object> getSpillwayNames(String subscriptionName) {
      List<Object> spillwayNames = new ArrayList<>();
      // The order follows the spillway map's iteration, so the returned list has no fixed order.
      for (ISpillway spillway : this.spillways.values()) {
    	  if(subscriptionName != null){
    	       for (IDataSubscription subscription : spillway.getDataSubscriptions()) {
    	           if (subscriptionName.equals(subscription.getName())) {
    	              spillwayNames.add(spillway.getName());
    	              break;
    	           }
    	       }
    	       
    	  for (IEdgeDataSubscription subscription : spillway.getEdgeDataSubscriptions()) {
	           if (subscriptionName.equals(subscription.getName()) && !spillwayNames.contains(spillway.getName())) {
	              spillwayNames.add(spillway.getName());
	              break;
	           }
	       }	
    	  }
    	  else {
    	       spillwayNames.add(spillway.getName());
    	  }		
      }
      return spillwayNames;
   }

   @Override
   public IPingMessage createPingMessage(Map<String, Object> params, IPongNotification pongNotification) {
      // Wraps the parameters and notification without checking them; ping performs the null checks
      // later.
      return new PingMessage(params, pongNotification);
   }

   // The gateway hop is this component itself, so reaching it always counts as COMPLETED and the
   // method always returns true.
   private boolean pongFromGateway(IPingMessage pingMessage) {
      String msg = _resource.getString("pong.success_message", IE2EPingMessage.DATA_HOP.GATEWAY.name());
      pingMessage.pong(IE2EPingMessage.DATA_HOP.GATEWAY.name(), PongMessage.PongStatus.COMPLETED, msg);
      return true;
   }

   // A missing or empty adapter parameter fails the ADAPTER hop. The cast assumes the parameter
   // value is a String.
   private boolean pongFromAdapterAndSubscription(IPingMessage pingMessage) {
      String adapterName = (String)pingMessage.getParams().get("adapter");
      if ((adapterName == null) || (adapterName.isEmpty())) {
         String msg = _resource.getString("pong.missing_adapter_name", "adapter");
         pingMessage.pong(IE2EPingMessage.DATA_HOP.ADAPTER.name(), PongMessage.PongStatus.FAILED, msg);
         return false;
      }

      // Adapter names are compared ignoring case, and only subscription-capable adapters with
      // non-null info take part; the first match in map order is used. Example: the parameter
      // "abc" matches an adapter named "Abc". The names gathered along the way appear only in the
      // failure message, and at that point they hold every candidate.
      List<String> validAdapterNames = new ArrayList<>();
      for (IMachineAdapter adapter : this.machineAdapters.values()) {
         if (adapter instanceof ISubscriptionMachineAdapter) {
            if (adapter.getInfo() != null) {
               validAdapterNames.add(adapter.getInfo().getName());
               if (adapterName.equalsIgnoreCase(adapter.getInfo().getName())) {
                  String msg = _resource.getString("pong.success_message", IE2EPingMessage.DATA_HOP.ADAPTER.name());
                  pingMessage.pong(IE2EPingMessage.DATA_HOP.ADAPTER.name(), PongMessage.PongStatus.COMPLETED, msg);
                  return pongFromSubscription(pingMessage, (ISubscriptionMachineAdapter)adapter);
               }
            }
         }
      }

      String msg = _resource.getString("pong.invalid_adapter_name", adapterName, Arrays.toString(validAdapterNames.toArray()));
      pingMessage.pong(IE2EPingMessage.DATA_HOP.ADAPTER.name(), PongMessage.PongStatus.FAILED, msg);
      return false;
   }

   // Subscription lookup ignores case and checks data subscriptions before edge-data ones, so when
   // both lists hold the same name ignoring case, the data subscription wins.
   private boolean pongFromSubscription(IPingMessage pingMessage, ISubscriptionMachineAdapter adapter) {
      String subscriptionName = (String)pingMessage.getParams().get("subscription");
      if ((subscriptionName == null) || (subscriptionName.isEmpty())) {
         String msg = _resource.getString("pong.missing_subscription_name", "subscription");
         pingMessage.pong(IE2EPingMessage.DATA_HOP.SUBSCRIPTION.name(), PongMessage.PongStatus.FAILED, msg);
         return false;
      }

      List<String> validSubscriptionNames = new ArrayList<>();
      for (IDataSubscription sub : adapter.getSubscriptions()) {
         validSubscriptionNames.add(sub.getName());
         if (subscriptionName.equalsIgnoreCase(sub.getName())) {
            // Replacing the parameter with the subscription's own spelling lets the exact,
            // case-sensitive spillway lookup below find it. Example: the parameter "temp" matching
            // subscription "Temp" searches spillways for "Temp".
            subscriptionName = sub.getName();
            String msg = _resource.getString("pong.success_message", IE2EPingMessage.DATA_HOP.SUBSCRIPTION.name());
            pingMessage.pong(IE2EPingMessage.DATA_HOP.SUBSCRIPTION.name(), PongMessage.PongStatus.COMPLETED, msg);

            String spillwayParam = (String)pingMessage.getParams().get("spillway");
            if ((spillwayParam == null) || (spillwayParam.isEmpty())) {
               msg = _resource.getString("pong.missing_spillway_name", "spillway");
               pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
               return false;
            }

            // Only spillways that carry a subscription with exactly the matched subscription's own
            // name count here.
            List<Object> spillwayNames = getSpillwayNames(subscriptionName);
            if (spillwayNames.size() == 0) {
               msg = _resource.getString("pong.cannot_find_spillway", subscriptionName);
               pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
               return false;
            }

            // Unlike the adapter and subscription names, the spillway parameter must equal a
            // listed name exactly, including case.
            if (!spillwayNames.contains(spillwayParam)) {
               msg = _resource.getString("pong.invalid_spillway_name", spillwayParam, subscriptionName, Arrays.toString(spillwayNames.toArray()));
               pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
               return false;
            }

            // The ping reaches each listener as a one-element value list. If the subscription has
            // no listeners, the hop still returns true without any further pong.
            for (IDataSubscriptionListener listener : sub.getDataSubscriptionListeners()) {
               listener.onDataUpdate(adapter, 
                     Arrays.asList(new PDataValue[] { new E2EPingMessage(pingMessage) }));
            }
            return true;
         }
      }
      
      // Reached only when no data subscription matched; valid names from both lists keep
      // accumulating for the final error message.
      for (IEdgeDataSubscription sub : adapter.getEdgeDataSubscriptions()) {
          validSubscriptionNames.add(sub.getName());
          if (subscriptionName.equalsIgnoreCase(sub.getName())) {
             subscriptionName = sub.getName();
             String msg = _resource.getString("pong.success_message", IE2EPingMessage.DATA_HOP.SUBSCRIPTION.name());
             pingMessage.pong(IE2EPingMessage.DATA_HOP.SUBSCRIPTION.name(), PongMessage.PongStatus.COMPLETED, msg);

             String spillwayParam = (String)pingMessage.getParams().get("spillway");
             if ((spillwayParam == null) || (spillwayParam.isEmpty())) {
                msg = _resource.getString("pong.missing_spillway_name", "spillway");
                pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
                return false;
             }

             List<Object> spillwayNames = getSpillwayNames(subscriptionName);
             if (spillwayNames.size() == 0) {
                msg = _resource.getString("pong.cannot_find_spillway", subscriptionName);
                pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
                return false;
             }

             if (!spillwayNames.contains(spillwayParam)) {
                msg = _resource.getString("pong.invalid_spillway_name", spillwayParam, subscriptionName, Arrays.toString(spillwayNames.toArray()));
                pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
                return false;
             }

             // Each listener is tried separately. A failure sends a FAILED pong and makes the
             // result false, but delivery to the remaining listeners continues, so one ping can
             // produce several FAILED pongs.
             boolean passedOn = true;
             for (IEdgeDataSubscriptionListener listener : sub.getDataSubscriptionListeners()) {
                try {
                    // Collectors.toMap throws on a null parameter value; the catch below then reports
                    // the spillway hop as failed for this listener. The raw cast relies on every value
                    // really being a String.
                    Map<String, String> stringParams = (Map) pingMessage.getParams().entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue()));
                    
                	// The ping id becomes the node id, and all ping parameters travel as custom
                	// string entries of a single PING-category record.
                	EdgeData.Builder edgeDataBuilder = EdgeData.newBuilder();
                    edgeDataBuilder.setCategory(DataCategory.PING);
                    edgeDataBuilder.setNodeId(pingMessage.getPingId().toString());
                    edgeDataBuilder.putAllCustom(stringParams);
                    EdgeDataList edgeDataPingMessage = EdgeDataList.newBuilder()
                            .addEdgeData(edgeDataBuilder.build())
                            .build();
                    
                    // Called once per listener, and only when the message is the concrete
                    // PingMessage type; other IPingMessage implementations are passed on without
                    // it.
                    if(pingMessage instanceof PingMessage)
                      ((PingMessage) pingMessage).registerPongNotification();
                    Map<String, String> riverProps = new HashMap<>();
                    riverProps.put("subscription", subscriptionName);
                    // The subscription name passed on is the matched subscription's own.
                    listener.onDataUpdate(adapter, riverProps, edgeDataPingMessage);  
                }
                catch (Exception ex) {
                	_logger.error(ex.getLocalizedMessage(), ex);
                    msg = _resource.getString("pong.ping_not_passed_on", subscriptionName, ex);
                    pingMessage.pong(IE2EPingMessage.DATA_HOP.SPILLWAY_PRE_PROCESSOR.name(), PongMessage.PongStatus.FAILED, msg);
                    passedOn = false;
                }
             }
             return passedOn;
          }
      }

      // Reached when neither list matched. getInfo() is non-null here because the caller passes
      // only adapters whose info it has already checked.
      String msg = _resource.getString("pong.invalid_subscription_name", 
            subscriptionName, adapter.getInfo().getName(), Arrays.toString(validSubscriptionNames.toArray()));
      pingMessage.pong(IE2EPingMessage.DATA_HOP.SUBSCRIPTION.name(), PongMessage.PongStatus.FAILED, msg);
      return false;
   }
}
