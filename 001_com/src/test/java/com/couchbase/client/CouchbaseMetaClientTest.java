/*
 * Checks the six meta-data calls of CouchbaseMetaClient against the in-memory CouchbaseNode from
 * stubs, which all tests share through static fields set up once and torn down once. Each test
 * uses its own keys, m1 to m6, so results do not depend on the order JUnit runs them in, even
 * though the node's CAS counter keeps rising across tests.
 */
package com.couchbase.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.internal.OperationFuture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CouchbaseNode;

/**
 * The meta-data jobs against the stand-in node.
 */
public class CouchbaseMetaClientTest {

  private static CouchbaseNode node;
  private static CouchbaseMetaClient client;

  @BeforeClass
  public static void start() throws Exception {
    // The node is started first so that something is listening on CouchbaseNode.PORT, the port its
    // bucket config names, before the client is built.
    node = new CouchbaseNode(CouchbaseNode.PORT);
    client = new CouchbaseMetaClient(
      Arrays.asList(URI.create("http://127.0.0.1:8091/pools")), "default", "");
  }

  @AfterClass
  public static void stop() throws Exception {
    // The client is shut down before the node closes its server socket, which ends the node's
    // accept loop.
    client.shutdown(5, TimeUnit.SECONDS);
    node.close();
  }

  @Test
  public void setReturnMetaStoresAndChecksCas() throws Exception {
    // A new key gets sequence 1 on the node, and the 30 passed here comes back as the expiration.
    MetaData first = client.setReturnMeta("m1", 30, 0, "v1").get();
    assertEquals(1, first.getSequence());
    assertEquals(30, first.getExpiration());
    MetaData second =
      client.setReturnMeta("m1", 0, first.getCas(), "v2").get();
    // Passing the current CAS lets the update through: sequence goes from 1 to 2 and the node
    // hands out a fresh CAS.
    assertEquals(2, second.getSequence());
    assertNotEquals(first.getCas(), second.getCas());
    // first's CAS is now stale, so the node answers EXISTS and the status is not a success.
    OperationFuture<MetaData> stale =
      client.setReturnMeta("m1", 0, first.getCas(), "v3");
    stale.get();
    assertFalse(stale.getStatus().isSuccess());
  }

  @Test
  public void addReturnMetaFailsWhenKeyExists() throws Exception {
    OperationFuture<MetaData> added = client.addReturnMeta("m2", 0, "v");
    assertEquals(1, added.get().getSequence());
    OperationFuture<MetaData> again = client.addReturnMeta("m2", 0, "v");
    again.get();
    assertFalse(again.getStatus().isSuccess());
  }

  @Test
  public void deleteReturnMetaRemovesTheDocument() throws Exception {
    MetaData stored = client.setReturnMeta("m3", 0, 0, "v").get();
    // Deleting with the matching CAS still reports meta-data, with the sequence bumped from 1 to
    // 2.
    MetaData deleted = client.deleteReturnMeta("m3", stored.getCas()).get();
    assertEquals(2, deleted.getSequence());
    // With the document gone, the node answers NOT_FOUND for a delete even with CAS 0.
    OperationFuture<MetaData> missing = client.deleteReturnMeta("m3", 0);
    missing.get();
    assertFalse(missing.getStatus().isSuccess());
  }

  @Test
  public void getReturnMetaReadsMetaOrFailsForMissingKey() throws Exception {
    MetaData stored = client.setReturnMeta("m4", 60, 0, "v").get();
    MetaData read = client.getReturnMeta("m4").get();
    assertEquals(stored.getCas(), read.getCas());
    assertEquals(stored.getSequence(), read.getSequence());
    assertEquals(stored.getFlags(), read.getFlags());
    assertEquals(60, read.getExpiration());
    OperationFuture<MetaData> missing = client.getReturnMeta("m4-missing");
    missing.get();
    assertFalse(missing.getStatus().isSuccess());
  }

  @Test
  public void setWithMetaKeepsTheGivenMeta() throws Exception {
    // The values are CAS 4242, sequence 7, flags 0 and expiration 90, the order in which
    // StoreReturnMetaOperationImpl builds MetaData.
    MetaData given = new MetaData(4242, 7, 0, 90);
    OperationFuture<Boolean> stored = client.setWithMeta("m5", "v", given, 0);
    assertTrue(stored.get());
    // The node answers a with-meta write with the CAS from the request's extras, so the future
    // reports 4242 rather than a counter value.
    assertEquals(4242L, (long) stored.getCas());
    MetaData read = client.getReturnMeta("m5").get();
    assertEquals(4242, read.getCas());
    assertEquals(7, read.getSequence());
    assertEquals(90, read.getExpiration());
  }

  @Test
  public void deleteWithMetaRemovesTheDocument() throws Exception {
    client.setReturnMeta("m6", 0, 0, "v").get();
    MetaData given = new MetaData(5151, 9, 0, 0);
    // DEL_WITH_META needs the document to exist, which the set just before ensures.
    OperationFuture<Boolean> deleted = client.deleteWithMeta("m6", given, 0);
    assertTrue(deleted.get());
    assertEquals(5151L, (long) deleted.getCas());
    OperationFuture<MetaData> read = client.getReturnMeta("m6");
    read.get();
    assertFalse(read.getStatus().isSuccess());
  }
}
