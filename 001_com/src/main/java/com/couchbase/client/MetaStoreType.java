package com.couchbase.client;

/**
 * Set, Add or Delete operations with meta data.
 */
public enum MetaStoreType {
  /**
   * getOptype returns these codes: SET 1, ADD 2, DELETE 3.
   */
  SET (0x01),
  ADD (0x02),
  DELETE (0x03);

  private final int optype;

  private MetaStoreType(int optype) {
    this.optype = optype;
  }

  public int getOptype() {
    return optype;
  }

}
