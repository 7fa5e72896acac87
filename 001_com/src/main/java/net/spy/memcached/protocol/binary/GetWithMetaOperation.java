package net.spy.memcached.protocol.binary;

import com.couchbase.client.MetaData;

import net.spy.memcached.ops.KeyedOperation;
import net.spy.memcached.ops.OperationCallback;

/**
 * Operation to retrieve the document with Metadata.
 */
public interface GetWithMetaOperation extends KeyedOperation {

  /**
   * gotData receives the requested key and its metadata. The implementation calls it before
   * receivedStatus.
   */
  static interface Callback extends OperationCallback {

    /**
     * Callback function triggered when data is received.
     */
    void gotData(String k, MetaData meta);

  }
}
