/*
 * Adds metadata-aware commands to the Couchbase client. Each meta method builds a binary-protocol
 * operation with a callback and wraps it in an OperationFuture backed by a single-count latch. It
 * then enqueues the operation on the connection under the document key. The callbacks share the
 * future: data callbacks store the metadata or CAS, receivedStatus sets the future's value, and
 * complete() releases the latch so a waiting caller can return. Set, add and delete that return
 * metadata share one private helper and differ only by store type.
 */
package com.couchbase.client;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.spy.memcached.CachedData;
import net.spy.memcached.internal.OperationFuture;
import net.spy.memcached.ops.DeleteOperation;
import net.spy.memcached.ops.Operation;
import net.spy.memcached.ops.OperationStatus;
import net.spy.memcached.ops.StoreOperation;
import net.spy.memcached.protocol.binary.DeleteWithMetaOperationImpl;
import net.spy.memcached.protocol.binary.GetWithMetaOperation;
import net.spy.memcached.protocol.binary.GetWithMetaOperationImpl;
import net.spy.memcached.protocol.binary.SetWithMetaOperationImpl;
import net.spy.memcached.protocol.binary.StoreReturnMetaOperation;
import net.spy.memcached.protocol.binary.StoreReturnMetaOperationImpl;

/**
 * Couchbase Client extension that is able to interface against the meta-based
 * methods.
 */
public class CouchbaseMetaClient extends CouchbaseClient
  implements CouchbaseMetaClientIF {

  /**
   * Instantiate a Meta Client with a URI based list of endpoints.
   *
   * The URIs need to be provided in the form of http://HOST:PORT/pools. One
   * URI must minimally be supplied, but it is recommended to supply more than
   * one so the client has alternative urls to bootstrap from.
   *
   * @param baseList list of seed uris.
   * @param bucketName the name of the bucket.
   * @param pwd the password of the bucket.
   * @throws java.io.IOException if connections cannot be established.
   */
  public CouchbaseMetaClient(List<URI> baseList, String bucketName,
    String pwd) throws IOException {
    // Builds a connection factory from the seed URIs, bucket name and password, then hands it to
    // the factory-based constructor.
    this(new CouchbaseConnectionFactory(baseList, bucketName, pwd));
  }

  /**
   * Instantiate a Meta Client with a custom ConnectionFactory.
   *
   * @param cf the ConnectionFactory to use.
   * @throws IOException if connections cannot be established.
   */
  public CouchbaseMetaClient(CouchbaseConnectionFactory cf)
    throws IOException {
    super(cf);
  }

  @Override
  public OperationFuture<MetaData> setReturnMeta(String key, int exp,
    long cas, Object value) {
    return storeReturnMeta(MetaStoreType.SET, key, exp, cas, value);
  }

  @Override
  public OperationFuture<MetaData> addReturnMeta(String key, int exp,
    Object value) {
    // Add takes no CAS from the caller, so 0 is passed through to the operation.
    return storeReturnMeta(MetaStoreType.ADD, key, exp, 0, value);
  }

  @Override
  public OperationFuture<MetaData> deleteReturnMeta(String key, long cas) {
    // Delete sends no value and no expiry; the helper skips encoding for DELETE, so the null value
    // never reaches the transcoder.
    return storeReturnMeta(MetaStoreType.DELETE, key, 0, cas, null);
  }

  /**
   * Operation sets, add and delete all-in-one.
   */
  private OperationFuture<MetaData> storeReturnMeta(final MetaStoreType type,
    final String key, final int exp, final long cas, final Object value) {

    // The latch is counted down once, in complete(), and the future waits on it for at most
    // operationTimeout.
    final CountDownLatch latch = new CountDownLatch(1);
    final OperationFuture<MetaData> rv =
      new OperationFuture<MetaData>(key, latch, operationTimeout,
        executorService);

    StoreReturnMetaOperation.Callback callback =
      new StoreReturnMetaOperation.Callback() {
        // Stays null if the server sends no data before the status, in which case the future holds
        // null alongside that status.
        MetaData meta = null;

        @Override
        public void gotData(MetaData meta) {
          this.meta = meta;
        }

        @Override
        public void receivedStatus(OperationStatus status) {
          // The future's value is whatever gotData stored earlier, or null if no data arrived.
          rv.set(meta, status);
        }

        @Override
        public void complete() {
          latch.countDown();
        }
      };

    Operation op = null;
    // DELETE sends flags 0 and no body, while SET and ADD take their flags and bytes from the
    // transcoder's encoding of the value.
    if (type.equals(MetaStoreType.DELETE)) {
      op = new StoreReturnMetaOperationImpl(
        type, key, 0, exp, null, cas, callback);
    } else {
      CachedData co = transcoder.encode(value);
      op = new StoreReturnMetaOperationImpl(type, key, co.getFlags(), exp,
        co.getData(), cas, callback);
    }

    // The future is linked to the operation before enqueueing, so it is wired up before any
    // callback can fire.
    rv.setOperation(op);
    mconn.enqueueOperation(key, op);
    return rv;

  }

  @Override
  public OperationFuture<MetaData> getReturnMeta(String key) {
    final CountDownLatch latch = new CountDownLatch(1);
    final OperationFuture<MetaData> rv =
      new OperationFuture<MetaData>(key, latch, operationTimeout,
        executorService);

    Operation op = new GetWithMetaOperationImpl(key,
      new GetWithMetaOperation.Callback() {
        private MetaData meta = null;

        @Override
        public void receivedStatus(OperationStatus status) {
          rv.set(meta, status);
        }

        @Override
        public void gotData(String k, MetaData meta) {
          // Checked only when assertions are enabled; otherwise a mismatched key is stored without
          // complaint.
          assert key.equals(k) : "Wrong key returned";
          this.meta = meta;
        }

        @Override
        public void complete() {
          latch.countDown();
        }
      });
    rv.setOperation(op);
    mconn.enqueueOperation(key, op);
    return rv;
  }

  @Override
  public OperationFuture<Boolean> setWithMeta(String key, Object value,
    MetaData meta, long cas) {
    // Only the flags and bytes come from the encoding; the expiration below is taken from meta
    // rather than from a parameter, so meta must be non-null.
    CachedData co = transcoder.encode(value);
    final CountDownLatch latch = new CountDownLatch(1);
    final OperationFuture<Boolean> rv
      = new OperationFuture<Boolean>(key, latch, operationTimeout,
        executorService);
    Operation op = new SetWithMetaOperationImpl(meta, key,
      co.getFlags(), meta.getExpiration(), co.getData(), cas,
      new StoreOperation.Callback() {
        @Override
        public void receivedStatus(OperationStatus val) {
          // The Boolean result is just the status's success flag; the server's CAS reaches the
          // future separately through gotData.
          rv.set(val.isSuccess(), val);
        }

        @Override
        public void gotData(String key, long cas) {
          rv.setCas(cas);
        }

        @Override
        public void complete() {
          latch.countDown();
        }
      }
    );
    rv.setOperation(op);
    mconn.enqueueOperation(key, op);
    return rv;
  }

  @Override
  public OperationFuture<Boolean> deleteWithMeta(String key,
    MetaData meta, long cas) {
    final CountDownLatch latch = new CountDownLatch(1);
    final OperationFuture<Boolean> rv =
      new OperationFuture<Boolean>(key, latch, operationTimeout,
        executorService);
    // No value is encoded here; the metadata fields are written into the request when the
    // operation initializes.
    DeleteOperation op = new DeleteWithMetaOperationImpl(meta, key, cas,
      new DeleteOperation.Callback() {
        @Override
        public void receivedStatus(OperationStatus s) {
          rv.set(s.isSuccess(), s);
        }

        @Override
        public void gotData(long cas) {
          rv.setCas(cas);
        }

        @Override
        public void complete() {
          latch.countDown();
        }
      });
    rv.setOperation(op);
    mconn.enqueueOperation(key, op);
    return rv;
  }
}
