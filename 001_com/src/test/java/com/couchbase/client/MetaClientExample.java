package com.couchbase.client;

import java.net.URI;
import java.util.Arrays;

import net.spy.memcached.internal.OperationFuture;

/**
 * Example: the six meta-data calls against a node on 127.0.0.1 (start the
 * stand-in in stubs/ first).
 */
public class MetaClientExample {

  public static void main(String[] args) throws Exception {
    CouchbaseMetaClient client = new CouchbaseMetaClient(
      Arrays.asList(URI.create("http://127.0.0.1:8091/pools")), "default", "");
    try {
      MetaData set = client.setReturnMeta("example", 0, 0, "one").get();
      System.out.println("setReturnMeta:    " + set);
      System.out.println("addReturnMeta:    "
        + client.addReturnMeta("example-added", 0, "two").get());
      System.out.println("getReturnMeta:    "
        + client.getReturnMeta("example").get());
      // Reuses the flags from the first set, with CAS 4242 and sequence 7, which setWithMeta is
      // meant to store as given.
      MetaData given = new MetaData(4242, 7, set.getFlags(), 0);
      OperationFuture<Boolean> stored =
        client.setWithMeta("example", "three", given, 0);
      System.out.println("setWithMeta:      " + stored.get() + ", cas="
        + stored.getCas() + ", then " + client.getReturnMeta("example").get());
      // Both keys are deleted last, so a rerun against the same node finds neither and
      // addReturnMeta is not refused with EXISTS.
      System.out.println("deleteReturnMeta: "
        + client.deleteReturnMeta("example-added", 0).get());
      System.out.println("deleteWithMeta:   "
        + client.deleteWithMeta("example", given, 0).get());
    } finally {
      client.shutdown();
    }
  }
}
