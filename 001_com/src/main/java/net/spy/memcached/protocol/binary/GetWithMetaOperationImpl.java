package net.spy.memcached.protocol.binary;

import com.couchbase.client.MetaData;

/**
 * GetWithMeta operation.
 */
public class GetWithMetaOperationImpl extends SingleKeyOperationImpl
  implements GetWithMetaOperation {

  /**
   * The size of the get with meta extended header.
   *
   * (4byte flags, 4byte unused field, 4byte expiration, 8byte sequence ID)
   */
  static final int EXTRA_HDR_LEN = 20;

  private static final byte CMD = (byte) 0xa0;

  /**
   * Create a new get with meta operation.
   */
  public GetWithMetaOperationImpl(String key, GetWithMetaOperation.Callback cb) {
    super(CMD, OperationImpl.generateOpaque(), key, cb);
  }

  @Override
  public void initialize() {
    // The request carries no CAS, no extras and no body.
    prepareBuffer(key, 0L, EMPTY_BYTES, new Object[] { });
  }

  @Override
  protected void decodePayload(byte[] pl) {
    // Extra-header layout: flags at 0, unused at 4, expiration at 8, sequence at 12–19. That gives
    // 20 bytes, matching EXTRA_HDR_LEN.
    int metaFlags = decodeInt(pl, 0);
    int exp = decodeInt(pl, 8);
    long seq = decodeLong(pl, 12);
    // The CAS comes from the response header, not from the payload.
    MetaData meta = new MetaData(responseCas, seq, metaFlags, exp);

    getLogger().debug("Got MetaData for key " + key + ": " + meta);

    GetWithMetaOperation.Callback gcb =
      (GetWithMetaOperation.Callback) getCallback();
    gcb.gotData(key, meta);
    // gotData runs first so the callback has its metadata before the status sets the future.
    getCallback().receivedStatus(STATUS_OK);
  }
}
