package net.spy.memcached.protocol.binary;

import com.couchbase.client.MetaData;

import net.spy.memcached.ops.OperationCallback;

/**
 * Operation to store a document and get back its Metadata.
 */
public interface StoreReturnMetaOperation {

  /**
   * gotData receives the stored document's metadata. storeReturnMeta keeps it until the status
   * arrives.
   */
  static interface Callback extends OperationCallback {

    /**
     * Callback function triggered when data is received.
     */
    void gotData(MetaData meta);

  }
}
