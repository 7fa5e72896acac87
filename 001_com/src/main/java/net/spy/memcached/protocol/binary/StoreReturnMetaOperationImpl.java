package net.spy.memcached.protocol.binary;

import com.couchbase.client.MetaData;
import com.couchbase.client.MetaStoreType;

/**
 * Set, add or delete operation that returns the document's Metadata.
 */
public class StoreReturnMetaOperationImpl extends SingleKeyOperationImpl
  implements StoreReturnMetaOperation {

  /**
   * Binary-protocol opcode for this command.
   */
  private static final byte CMD = (byte) 0xb2;

  private final MetaStoreType type;
  private final int flags;
  private final int exp;
  private final byte[] data;
  private final long cas;

  /**
   * Create a new store operation returning meta; data is null for delete.
   */
  public StoreReturnMetaOperationImpl(MetaStoreType type, String k, int f,
    int e, byte[] d, long c, StoreReturnMetaOperation.Callback cb) {
    super(CMD, generateOpaque(), k, cb);
    this.type = type;
    flags = f;
    exp = e;
    data = d;
    cas = c;
  }

  @Override
  public void initialize() {
    // Extras: mutation type, flags and expiration; the cas argument goes in
    // the request header.
    prepareBuffer(key, cas, data == null ? EMPTY_BYTES : data,
      new Object[]{type.getOptype(), flags, exp});
  }

  @Override
  protected void decodePayload(byte[] pl) {
    // Response extras: flags at 0, expiration at 4, sequence at 8-15. The CAS
    // comes from the response header.
    MetaData meta = new MetaData(responseCas, decodeLong(pl, 8),
      decodeInt(pl, 0), decodeInt(pl, 4));
    ((StoreReturnMetaOperation.Callback) getCallback()).gotData(meta);
    getCallback().receivedStatus(STATUS_OK);
  }

  @Override
  public String toString() {
    return super.toString() + " Type: " + type + " Cas: " + cas;
  }
}
