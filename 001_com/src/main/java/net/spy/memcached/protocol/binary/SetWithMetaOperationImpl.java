package net.spy.memcached.protocol.binary;

import com.couchbase.client.MetaData;

import net.spy.memcached.ops.StoreOperation;

/**
 * SetWithMeta operation.
 */
public class SetWithMetaOperationImpl extends SingleKeyOperationImpl {

  /**
   * Binary-protocol opcode for this command.
   */
  private static final byte CMD = (byte) 0xa2;

  private final MetaData meta;
  private final int flags;
  private final int exp;
  private final byte[] data;
  private final long cas;

  /**
   * Create a new set with meta operation.
   */
  public SetWithMetaOperationImpl(MetaData meta, String k, int f, int e,
    byte[] d, long c, StoreOperation.Callback cb) {
    super(CMD, generateOpaque(), k, cb);
    this.meta = meta;
    flags = f;
    exp = e;
    data = d;
    cas = c;
  }

  @Override
  public void initialize() {
    // The cas argument goes in the request header. The extras carry flags,
    // expiration, and meta's sequence and CAS; the body is the value.
    prepareBuffer(key, cas, data,
      new Object[]{flags, exp, meta.getSequence(), meta.getCas()});
  }

  @Override
  protected void decodePayload(byte[] pl) {
    // The callback receives the CAS from the response header.
    ((StoreOperation.Callback) getCallback()).gotData(key, responseCas);
    getCallback().receivedStatus(STATUS_OK);
  }

  @Override
  public String toString() {
    return super.toString() + " Cas: " + cas;
  }
}
