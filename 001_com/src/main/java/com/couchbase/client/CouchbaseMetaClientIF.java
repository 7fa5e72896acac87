package com.couchbase.client;

import net.spy.memcached.internal.OperationFuture;

/**
 * Public Interface with meta-based commands.
 */
public interface CouchbaseMetaClientIF extends CouchbaseClientIF {

  /**
   * Like {@link #set(String, int, Object)} but getting back Metadata.
   */
  OperationFuture<MetaData> setReturnMeta(String key, int exp, long cas,
    Object value);

  /**
   * Like {@link #add(String, int, Object)} but getting back Metadata.
   */
  OperationFuture<MetaData> addReturnMeta(String key, int exp, Object value);

  /**
   * Like {@link #delete(String)} but getting back Metadata.
   */
  OperationFuture<MetaData> deleteReturnMeta(String key, long cas);

  /**
   * Get the metadata of a document.
   */
  OperationFuture<MetaData> getReturnMeta(String key);

  /**
   * Set with predefined Metadata.
   */
  OperationFuture<Boolean> setWithMeta(String key, Object value,
    MetaData meta, long cas);

  /**
   * Delete with predefined Metadata.
   */
  OperationFuture<Boolean> deleteWithMeta(String key, MetaData meta,
    long cas);
}
