/*
 * Exercises MachineGatewayImpl through its gateway and route-validation methods, using a
 * StubMachineAdapter named Press and a StubSpillway named River that share the Telemetry and
 * EdgeTelemetry subscription objects. JUnit builds a new instance for each test, so every field,
 * the gateway and pongs included, starts fresh, and bind() wires everything again before each
 * test. ping() records each pong as one string in order, and expected texts are formatted from the
 * same resource bundle, so no message text is hard-coded. The PingMessage registry is static and
 * outlives each test.
 */
package com.ge.dspmicro.machinegateway.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ge.dspmicro.machinegateway.api.E2EPingMessage;
import com.ge.dspmicro.machinegateway.api.MachineGatewayException;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.impl.util.MachineGatewayResources;
import com.ge.dspmicro.machinegateway.stubs.StubMachineAdapter;
import com.ge.dspmicro.machinegateway.stubs.StubSpillway;
import com.ge.dspmicro.machinegateway.stubs.StubSubscription;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.validateroute.api.IPingMessage;
import com.ge.dspmicro.validateroute.api.ParameterDescription;
import com.ge.dspmicro.validateroute.api.PingMessage;
import com.ge.predixmachine.datamodel.datacomm.DataCategory;
import com.ge.predixmachine.datamodel.datacomm.EdgeData;
import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

public class MachineGatewayImplTest {
   /**
    * getInstance hands every caller this same singleton; expected texts built from it keep the
    * assertions valid if a message pattern changes.
    */
   private static MachineGatewayResources _resource = MachineGatewayResources.getInstance();

   private final MachineGatewayImpl gateway = new MachineGatewayImpl();
   private final StubMachineAdapter adapter = new StubMachineAdapter(UUID.randomUUID(), "Press");
   private final StubSubscription.DataSubscription telemetry = new StubSubscription.DataSubscription("Telemetry");
   private final StubSubscription.EdgeDataSubscription edgeTelemetry = new StubSubscription.EdgeDataSubscription("EdgeTelemetry");
   private final StubSpillway spillway = new StubSpillway("River");
   /**
    * Ordered record of pongs as "HOP STATUS message"; assertFailedAfter empties it, and tests that
    * ping several times clear it between pings.
    */
   private final List<String> pongs = new ArrayList<>();
   /**
    * Assigned in bind() because each addNode call creates a node with a fresh random id; speed is
    * a data node holding 120, vibration an edge data node holding 0.02.
    */
   private PDataNode speed;
   private PDataNode vibration;

   /**
    * Both subscription lists are filled before the adapter and spillway are bound, and activate
    * gets null; since the same telemetry objects sit in the adapter's and the spillway's lists, a
    * listener added to one is seen from both.
    */
   @Before
   public void bind() {
      speed = adapter.addNode("speed", 120);
      vibration = adapter.addEdgeDataNode("vibration", 0.02);
      adapter.getSubscriptions().add(telemetry);
      adapter.getEdgeDataSubscriptions().add(edgeTelemetry);
      spillway.getDataSubscriptions().add(telemetry);
      spillway.getEdgeDataSubscriptions().add(edgeTelemetry);
      gateway.activate(null);
      gateway.addMachineAdapter(adapter);
      gateway.addSpillway(spillway);
   }

   /**
    * Index 0 holds adapter names, 1 subscription names and 2 spillway names, as describesRoute
    * checks.
    */
   private List<Object> possibleValues(int parameter) {
      return gateway.getParameterDescriptions().get(parameter).getPossibleValues();
   }

   // Pings with name=value parameters; each pong is kept as "HOP STATUS message".
   private IPingMessage ping(String... params) {
      Map<String, Object> map = new HashMap<>();
      for (String param : params) {
         // Each argument needs '=' and a value: "adapter=Press" gives key adapter and value Press,
         // "adapter=" splits to one element so [1] throws ArrayIndexOutOfBoundsException, and text
         // after a second '=' is dropped.
         map.put(param.split("=")[0], param.split("=")[1]);
      }
      // The assertions read pongs as soon as ping() returns, so they rely on the gateway
      // delivering every pong within that call.
      IPingMessage ping = gateway.createPingMessage(map, pong -> pongs.add(pong.getHop() + " "
            + pong.getStatus() + " " + pong.getMessage()));
      gateway.ping(ping);
      return ping;
   }

   /**
    * Expected line for a hop that passed, e.g. success("ADAPTER") gives "ADAPTER COMPLETED "
    * followed by pong.success_message formatted with ADAPTER.
    */
   private static String success(String hop) {
      return hop + " COMPLETED " + _resource.getString("pong.success_message", hop);
   }

   /**
    * Expects the listed hops to complete in order, then one FAILED pong for hop and nothing after
    * it; e.g. (["GATEWAY"], "ADAPTER", key, args) expects exactly two lines.
    */
   private void assertFailedAfter(List<String> completedHops, String hop, String key, Object... args) {
      List<String> expected = new ArrayList<>();
      completedHops.forEach(completed -> expected.add(success(completed)));
      expected.add(hop + " FAILED " + _resource.getString(key, args));
      assertEquals(expected, pongs);
      pongs.clear();
   }

   @Test
   public void bindsAdaptersOncePerIdAndUnbindsById() {
      // twin reuses the bound adapter's id, so the gateway is expected to keep the first adapter
      // and ignore this second binding.
      StubMachineAdapter twin = new StubMachineAdapter(adapter.getId(), "Twin");
      gateway.addMachineAdapter(twin);
      assertEquals(Arrays.asList(adapter), gateway.getMachineAdapters());
      // Clearing the returned list leaves the gateway with one adapter, so getMachineAdapters must
      // hand out a copy, not its own list.
      gateway.getMachineAdapters().clear();
      assertEquals(1, gateway.getMachineAdapters().size());
      // twin is a different object with the same id, yet removing it unbinds the original, so
      // removal matches by id.
      gateway.removeMachineAdapter(twin);
      assertTrue(gateway.getMachineAdapters().isEmpty());
   }

   @Test
   public void bindsAndUnbindsSpillways() {
      gateway.addSpillway(new StubSpillway("Lake"));
      // Lake joins River among the spillway choices; once River is unbound only Lake remains.
      assertEquals(2, possibleValues(2).size());
      gateway.removeSpillway(spillway);
      assertEquals(Arrays.asList("Lake"), possibleValues(2));
   }

   @Test
   public void listsNodesOfAllAdapters() {
      StubMachineAdapter other = new StubMachineAdapter(UUID.randomUUID(), "Lathe");
      PDataNode feed = other.addNode("feed", 3);
      gateway.addMachineAdapter(other);
      // Data nodes of both adapters are merged in no asserted order, while the edge data nodes
      // stay in their own list, holding only vibration.
      assertEquals(2, gateway.getDataNodes().size());
      assertTrue(gateway.getDataNodes().containsAll(Arrays.asList(speed, feed)));
      assertEquals(Arrays.asList(vibration), gateway.getEdgeDataNodes());
   }

   @Test
   public void readsNodeThroughItsAdapter() {
      // speed was created holding 120, and the read goes through the adapter that owns the node.
      assertEquals(120, gateway.readData(speed.getNodeId()).getValue());
   }

   @Test
   public void writesNodeThroughItsAdapter() throws MachineAdapterException {
      gateway.writeData(speed.getNodeId(), new PDataValue(speed.getNodeId(), 150));
      // Reading straight from the adapter shows the write reached the adapter's own store.
      assertEquals(150, adapter.readData(speed.getNodeId()).getValue());
   }

   @Test
   public void addsAndRemovesDataListener() {
      IDataSubscriptionListener listener = (from, values) -> { };
      // "Missing" matches no subscription and is expected to be skipped without error, leaving the
      // listener on Telemetry exactly once.
      gateway.addDataSubscriptionListener(Arrays.asList("Telemetry", "Missing"), listener);
      assertEquals(Arrays.asList(listener), telemetry.getDataSubscriptionListeners());
      gateway.removeDataSubscriptionListener(Arrays.asList("Telemetry"), listener);
      assertTrue(telemetry.getDataSubscriptionListeners().isEmpty());
   }

   @Test
   public void addsAndRemovesEdgeDataListener() {
      IEdgeDataSubscriptionListener listener = (from, properties, edgeData) -> { };
      // As with data listeners, the unmatched name is skipped.
      gateway.addEdgeDataSubscriptionListener(Arrays.asList("EdgeTelemetry", "Missing"), listener);
      assertEquals(Arrays.asList(listener), edgeTelemetry.getDataSubscriptionListeners());
      gateway.removeEdgeDataSubscriptionListener(Arrays.asList("EdgeTelemetry"), listener);
      assertTrue(edgeTelemetry.getDataSubscriptionListeners().isEmpty());
   }

   @Test
   public void describesRoute() {
      // The route id is the same on every call for one gateway but differs between gateway
      // instances.
      assertEquals(gateway.getRouteId(), gateway.getRouteId());
      assertNotEquals(new MachineGatewayImpl().getRouteId(), gateway.getRouteId());
      assertEquals("Adapter to Data River Route", gateway.getRouteName());
      List<ParameterDescription> descriptions = gateway.getParameterDescriptions();
      assertEquals(_resource.getString("ping.param_caption_subscription"), descriptions.get(1).getCaption());
      assertEquals(Arrays.asList("adapter", "subscription", "spillway"), Arrays.asList(descriptions.get(0).getName(),
            descriptions.get(1).getName(), descriptions.get(2).getName()));
      assertEquals(Arrays.asList("Press"), possibleValues(0));
      // Subscription choices put the data subscription before the edge one; adapter choices use
      // the adapter info name.
      assertEquals(Arrays.asList("Telemetry", "EdgeTelemetry"), possibleValues(1));
      assertEquals(Arrays.asList("River"), possibleValues(2));
   }

   @Test
   public void pingsThroughDataSubscription() {
      List<PDataValue> received = new ArrayList<>();
      telemetry.addDataSubscriptionListener((from, values) -> received.addAll(values));
      // The adapter is named Press yet "press" passes, so adapter names are expected to match
      // regardless of case; the expected pongs end at SUBSCRIPTION, with none for the spillway
      // hop.
      IPingMessage ping = ping("adapter=press", "subscription=Telemetry", "spillway=River");
      assertEquals(Arrays.asList(success("GATEWAY"), success("ADAPTER"), success("SUBSCRIPTION")), pongs);
      assertEquals(1, received.size());
      // The listener gets one value: an E2EPingMessage whose node id is the ping id and whose
      // value is the ping object itself.
      assertTrue(received.get(0) instanceof E2EPingMessage);
      assertSame(ping, received.get(0).getValue());
      assertEquals(ping.getPingId(), received.get(0).getNodeId());
   }

   @Test
   public void pingsThroughEdgeDataSubscription() {
      List<Map<String, String>> properties = new ArrayList<>();
      List<EdgeDataList> received = new ArrayList<>();
      edgeTelemetry.addDataSubscriptionListener((from, riverProperties, edgeData) -> {
         properties.add(riverProperties);
         received.add(edgeData);
      });
      IPingMessage ping = ping("adapter=Press", "subscription=EdgeTelemetry", "spillway=River");
      assertEquals(Arrays.asList(success("GATEWAY"), success("ADAPTER"), success("SUBSCRIPTION")), pongs);
      // The edge listener is expected to get properties naming the subscription and one EdgeData
      // of category PING whose custom map copies the ping parameters and whose node id is the ping
      // id as a string.
      assertEquals(Collections.singletonMap("subscription", "EdgeTelemetry"), properties.get(0));
      assertEquals(1, received.get(0).getEdgeDataCount());
      EdgeData edgeData = received.get(0).getEdgeData(0);
      assertEquals(DataCategory.PING, edgeData.getCategory());
      assertEquals(ping.getParams(), new HashMap<>(edgeData.getCustomMap()));
      // Looking that id up in the static registry returns this very ping, so the gateway must
      // register it before handing it to edge listeners.
      assertSame(ping, PingMessage.getRegisteredPingMessage(UUID.fromString(edgeData.getNodeId())));
   }

   @Test
   public void pingInAnotherCaseGoesOnWithSubscriptionsOwnName() {
      List<String> reached = Arrays.asList(success("GATEWAY"), success("ADAPTER"), success("SUBSCRIPTION"));
      List<PDataValue> received = new ArrayList<>();
      List<Map<String, String>> properties = new ArrayList<>();
      telemetry.addDataSubscriptionListener((from, values) -> received.addAll(values));
      edgeTelemetry.addDataSubscriptionListener((from, riverProperties, edgeData) -> properties.add(riverProperties));
      // A lower-case subscription name still matches Telemetry and reaches its listener once.
      ping("adapter=Press", "subscription=telemetry", "spillway=River");
      assertEquals(reached, pongs);
      assertEquals(1, received.size());
      pongs.clear();
      ping("adapter=Press", "subscription=edgetelemetry", "spillway=River");
      assertEquals(reached, pongs);
      // For the edge subscription the properties carry the subscription's own name EdgeTelemetry,
      // not the "edgetelemetry" the ping sent.
      assertEquals(Arrays.asList(Collections.singletonMap("subscription", "EdgeTelemetry")), properties);
   }

   @Test
   public void failsToReadOrWriteUnknownOrUnreachableNodes() {
      UUID unknown = UUID.randomUUID();
      // An id that no adapter lists fails with node_not_found formatted with that id, for reads
      // and writes alike.
      String notFound = _resource.getString("machineadapter.node_not_found", unknown);
      assertEquals(notFound, assertThrows(MachineGatewayException.class, () -> gateway.readData(unknown)).getMessage());
      assertEquals(notFound, assertThrows(MachineGatewayException.class,
            () -> gateway.writeData(unknown, new PDataValue(unknown, 1))).getMessage());

      // A node that the adapter lists but its machine does not hold.
      PDataNode lost = new PDataNode(adapter.getId(), "lost");
      // getNodes hands out the adapter's live list, so lost is listed without a value in the
      // adapter's map, and the adapter then throws MachineAdapterException.
      adapter.getNodes().add(lost);
      MachineGatewayException read = assertThrows(MachineGatewayException.class, () -> gateway.readData(lost.getNodeId()));
      // The gateway wraps the adapter's checked exception in a MachineGatewayException with
      // read_failed and keeps it as the cause; writes do the same with write_failed.
      assertEquals(_resource.getString("machineadapter.read_failed"), read.getMessage());
      assertTrue(read.getCause() instanceof MachineAdapterException);
      MachineGatewayException write = assertThrows(MachineGatewayException.class,
            () -> gateway.writeData(lost.getNodeId(), new PDataValue(lost.getNodeId(), 1)));
      assertEquals(_resource.getString("machineadapter.write_failed"), write.getMessage());
      assertTrue(write.getCause() instanceof MachineAdapterException);
   }

   @Test
   public void refusesNullDataListenerAndEmptySubscriptions() {
      // For data listeners a null listener gives null_listener, and a null or empty name list
      // gives empty_subscription, on add and on remove.
      String nullListener = _resource.getString("machineadapter.null_listener");
      String empty = _resource.getString("machineadapter.empty_subscription");
      List<String> names = Arrays.asList("Telemetry");
      assertEquals(nullListener, assertThrows(MachineGatewayException.class,
            () -> gateway.addDataSubscriptionListener(names, null)).getMessage());
      assertEquals(empty, assertThrows(MachineGatewayException.class,
            () -> gateway.addDataSubscriptionListener(null, (from, values) -> { })).getMessage());
      assertEquals(nullListener, assertThrows(MachineGatewayException.class,
            () -> gateway.removeDataSubscriptionListener(names, null)).getMessage());
      assertEquals(empty, assertThrows(MachineGatewayException.class,
            () -> gateway.removeDataSubscriptionListener(new ArrayList<>(), (from, values) -> { })).getMessage());
   }

   @Test
   public void refusesNullEdgeListenerAndIgnoresEmptySubscriptions() {
      String nullListener = _resource.getString("machineadapter.null_listener");
      List<String> names = Arrays.asList("EdgeTelemetry");
      assertEquals(nullListener, assertThrows(MachineGatewayException.class,
            () -> gateway.addEdgeDataSubscriptionListener(names, null)).getMessage());
      assertEquals(nullListener, assertThrows(MachineGatewayException.class,
            () -> gateway.removeEdgeDataSubscriptionListener(names, null)).getMessage());
      IEdgeDataSubscriptionListener listener = (from, properties, edgeData) -> { };
      // Unlike data listeners, edge listeners with a null or empty name list are silently ignored,
      // so nothing is added here.
      gateway.addEdgeDataSubscriptionListener(new ArrayList<>(), listener);
      gateway.addEdgeDataSubscriptionListener(null, listener);
      assertTrue(edgeTelemetry.getDataSubscriptionListeners().isEmpty());
      edgeTelemetry.addDataSubscriptionListener(listener);
      // Removing with an empty name list leaves the listener that was attached directly to the
      // subscription.
      gateway.removeEdgeDataSubscriptionListener(new ArrayList<>(), listener);
      assertEquals(Arrays.asList(listener), edgeTelemetry.getDataSubscriptionListeners());
   }

   @Test
   public void refusesPingWithoutMessageOrPongNotification() {
      // ping(null) fails with null_ping_message, and a PingMessage built with a null pong
      // notification fails with null_pong_notification.
      assertEquals(_resource.getString("ping.null_ping_message"),
            assertThrows(MachineGatewayException.class, () -> gateway.ping(null)).getMessage());
      assertEquals(_resource.getString("ping.null_pong_notification"), assertThrows(MachineGatewayException.class,
            () -> gateway.ping(new PingMessage(new HashMap<>(), null))).getMessage());
   }

   @Test
   public void failsAtAdapterHop() {
      // Without an adapter parameter the message is filled with the missing key "adapter"; GATEWAY
      // still reports success first.
      ping("subscription=Telemetry", "spillway=River");
      assertFailedAfter(Arrays.asList("GATEWAY"), "ADAPTER", "pong.missing_adapter_name", "adapter");
      // The unknown name Mill is reported with the bound adapter names formatted as a list string,
      // here "[Press]".
      ping("adapter=Mill", "subscription=Telemetry", "spillway=River");
      assertFailedAfter(Arrays.asList("GATEWAY"), "ADAPTER", "pong.invalid_adapter_name", "Mill", "[Press]");
   }

   @Test
   public void failsAtSubscriptionHop() {
      ping("adapter=Press", "spillway=River");
      assertFailedAfter(Arrays.asList("GATEWAY", "ADAPTER"), "SUBSCRIPTION", "pong.missing_subscription_name", "subscription");
      ping("adapter=Press", "subscription=Pressure", "spillway=River");
      // The invalid-name message takes the requested name, the adapter's name and all its
      // subscriptions, data ones first: Pressure, Press, [Telemetry, EdgeTelemetry].
      assertFailedAfter(Arrays.asList("GATEWAY", "ADAPTER"), "SUBSCRIPTION", "pong.invalid_subscription_name", "Pressure",
            "Press", "[Telemetry, EdgeTelemetry]");
   }

   @Test
   public void failsAtSpillwayHopForBothSubscriptionKinds() {
      List<String> completed = Arrays.asList("GATEWAY", "ADAPTER", "SUBSCRIPTION");
      // Loose and EdgeLoose belong to the adapter but to no spillway.
      adapter.getSubscriptions().add(new StubSubscription.DataSubscription("Loose"));
      adapter.getEdgeDataSubscriptions().add(new StubSubscription.EdgeDataSubscription("EdgeLoose"));
      // The same three cases run first for the data subscriptions (empty prefix) and then for the
      // edge ones (prefix Edge).
      for (String kind : Arrays.asList("", "Edge")) {
         ping("adapter=Press", "subscription=" + kind + "Telemetry");
         // With no spillway parameter the message names the missing key, spillway, after the three
         // earlier hops completed.
         assertFailedAfter(completed, "SPILLWAY_PRE_PROCESSOR", "pong.missing_spillway_name", "spillway");
         ping("adapter=Press", "subscription=" + kind + "Loose", "spillway=River");
         // A subscription carried by no spillway fails with cannot_find_spillway naming the
         // subscription, even though River exists.
         assertFailedAfter(completed, "SPILLWAY_PRE_PROCESSOR", "pong.cannot_find_spillway", kind + "Loose");
         ping("adapter=Press", "subscription=" + kind + "Telemetry", "spillway=Lake");
         // Lake is not bound, so the message names the subscription and the spillways carrying it,
         // here [River].
         assertFailedAfter(completed, "SPILLWAY_PRE_PROCESSOR", "pong.invalid_spillway_name", "Lake",
               kind + "Telemetry", "[River]");
      }
   }

   @Test
   public void namesSpillwayOnceWhenItCarriesSubscriptionInBothLists() {
      // River now carries a data subscription and an edge data subscription both named Telemetry;
      // the expected text still names River once, so spillways are matched by subscription name
      // and listed without repeats.
      spillway.getEdgeDataSubscriptions().add(new StubSubscription.EdgeDataSubscription("Telemetry"));
      ping("adapter=Press", "subscription=Telemetry", "spillway=Lake");
      assertFailedAfter(Arrays.asList("GATEWAY", "ADAPTER", "SUBSCRIPTION"), "SPILLWAY_PRE_PROCESSOR",
            "pong.invalid_spillway_name", "Lake", "Telemetry", "[River]");
   }
}
