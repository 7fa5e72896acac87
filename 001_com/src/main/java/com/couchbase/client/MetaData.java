package com.couchbase.client;

/**
 * Couchbase specific Metadata including CAS, sequence id, expiration and flags.
 */
public class MetaData {

  /**
   * The current CAS value of the document.
   */
  private final long cas;

  /**
   * The sequence ID of the document.
   */
  private final long sequence;

  /**
   * The flags of the document.
   */
  private final int flags;

  /**
   * The expiration time of the document.
   */
  private final int expiration;

  /**
   * Create a new MetaData instance from its parameters.
   */
  public MetaData(long cas, long sequence, int flags, int expiration) {
    // Values are stored as given, with no checks. All fields are final, so an instance never
    // changes after construction.
    this.cas = cas;
    this.sequence = sequence;
    this.flags = flags;
    this.expiration = expiration;
  }

  /**
   * The expiration time of the document.
   */
  public int getExpiration() {
    return expiration;
  }

  /**
   * Returns the current CAS value.
   */
  public long getCas() {
    return cas;
  }

  /**
   * The sequence ID of the document.
   */
  public long getSequence() {
    return sequence;
  }

  /**
   * Returns the flags of the document.
   */
  public int getFlags() {
    return flags;
  }

  @Override
  public String toString() {
    // This string is written to the debug log when metadata for a key is received.
    return "MetaData{cas=" + cas + ", sequence=" + sequence + ", flags="
      + flags + ", expiration=" + expiration + '}';
  }
}
