package com.ge.dspmicro.machinegateway.stubs;

import com.ge.dspmicro.machinegateway.api.IMachineGateway;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.impl.MachineGatewayImpl;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.validateroute.api.IPingMessage;
import com.ge.dspmicro.validateroute.api.IValidateRoute;
import com.ge.dspmicro.validateroute.api.ParameterDescription;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Example that plays the OSGi host's part: it starts the gateway, binds one adapter stand-in and one
 * spillway stand-in, then uses the gateway as a caller would and unbinds it all again. Arguments:
 * name=value pairs for the ping (adapter, subscription, spillway).
 */
public class ExampleHost {
   public static void main(String[] args) {
      StubMachineAdapter adapter = new StubMachineAdapter(UUID.randomUUID(), "Press");
      PDataNode speed = adapter.addNode("speed", 120);
      adapter.addNode("temperature", 65.5);
      adapter.addEdgeDataNode("vibration", 0.02);
      StubSubscription.DataSubscription telemetry = new StubSubscription.DataSubscription("Telemetry");
      StubSubscription.EdgeDataSubscription edgeTelemetry = new StubSubscription.EdgeDataSubscription("EdgeTelemetry");
      adapter.getSubscriptions().add(telemetry);
      adapter.getEdgeDataSubscriptions().add(edgeTelemetry);
      StubSpillway spillway = new StubSpillway("River");
      spillway.getDataSubscriptions().add(telemetry);
      spillway.getEdgeDataSubscriptions().add(edgeTelemetry);

      MachineGatewayImpl host = new MachineGatewayImpl();
      host.activate(null);
      host.addMachineAdapter(adapter);
      host.addSpillway(spillway);

      IMachineGateway gateway = host;
      for (PDataNode node : gateway.getDataNodes()) {
         System.out.println("Node " + node.getName() + " = " + gateway.readData(node.getNodeId()).getValue());
      }
      for (PDataNode node : gateway.getEdgeDataNodes()) {
         System.out.println("Edge node " + node.getName());
      }
      gateway.writeData(speed.getNodeId(), new PDataValue(speed.getNodeId(), 150));
      System.out.println("Wrote speed, read back " + gateway.readData(speed.getNodeId()).getValue());

      List<String> subscriptions = Arrays.asList(telemetry.getName());
      List<String> edgeSubscriptions = Arrays.asList(edgeTelemetry.getName());
      IDataSubscriptionListener listener = (from, values) -> values.forEach(value -> System.out.println(
            "Data listener got from " + from.getInfo().getName() + ": node " + value.getNodeId() + " = " + value.getValue()));
      IEdgeDataSubscriptionListener edgeListener = (from, properties, edgeData) -> System.out.println(
            "Edge listener got from " + from.getInfo().getName() + " " + properties + ": " + edgeData);
      gateway.addDataSubscriptionListener(subscriptions, listener);
      gateway.addEdgeDataSubscriptionListener(edgeSubscriptions, edgeListener);

      IValidateRoute route = host;
      System.out.println("Route " + route.getRouteName() + " " + route.getRouteId());
      for (ParameterDescription description : route.getParameterDescriptions()) {
         System.out.println("Parameter " + description.getName() + " (" + description.getCaption() + "): "
               + description.getPossibleValues());
      }
      Map<String, Object> params = new HashMap<>();
      params.put("adapter", adapter.getInfo().getName());
      params.put("subscription", telemetry.getName());
      params.put("spillway", spillway.getName());
      for (String arg : args) {
         String[] pair = arg.split("=", 2);
         params.put(pair[0], pair.length > 1 ? pair[1] : "");
      }
      System.out.println("Ping " + params);
      IPingMessage ping = route.createPingMessage(params, pong -> System.out.println(
            "Pong " + pong.getHop() + " " + pong.getStatus() + ": " + pong.getMessage()));
      route.ping(ping);

      gateway.removeDataSubscriptionListener(subscriptions, listener);
      gateway.removeEdgeDataSubscriptionListener(edgeSubscriptions, edgeListener);
      host.removeMachineAdapter(adapter);
      host.removeSpillway(spillway);
      host.deactivate(null);
      System.out.println("Adapters left: " + gateway.getMachineAdapters().size());
   }
}
