/*
 * Encodes a delete request under command byte 0xa8 that carries the caller's CAS and an empty
 * body. Its extras are built from the given metadata in the order flags, expiration, sequence and
 * CAS. When the base class has decoded a response payload, the CAS from the response is passed to
 * the DeleteOperation callback.
 */
package net.spy.memcached.protocol.binary;

import com.couchbase.client.MetaData;

import net.spy.memcached.ops.DeleteOperation;

/**
 * DeleteWithMeta operation.
 */
public class DeleteWithMetaOperationImpl extends SingleKeyOperationImpl
  implements DeleteOperation {

  private static final byte CMD = (byte) 0xa8;

  private final MetaData meta;
  private final long cas;

  /**
   * Create a new delete with meta operation.
   */
  public DeleteWithMetaOperationImpl(MetaData meta, String k, long c,
    DeleteOperation.Callback cb) {
    super(CMD, generateOpaque(), k, cb);
    cas = c;
    this.meta = meta;
  }

  @Override
  public void initialize() {
    prepareBuffer(key, cas, EMPTY_BYTES,
      new Object[]{
        meta.getFlags(),
        meta.getExpiration(),
        meta.getSequence(),
        meta.getCas()
      }
    );
  }

  @Override
  protected void decodePayload(byte[] pl) {
    super.decodePayload(pl);
    ((DeleteOperation.Callback) getCallback()).gotData(responseCas);
  }

  @Override
  public String toString() {
    return super.toString() + " Cas: " + cas;
  }
}
