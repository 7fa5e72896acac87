/*
 * Stand-in for a Couchbase Server node, for running the meta-data client of
 * 001_com here. It is not Couchbase Server: it serves one bucket from memory
 * on 127.0.0.1 and answers only the binary-protocol commands that
 * CouchbaseMetaClient sends (bucket config, SASL, RETURN_META, GET_META,
 * SET_WITH_META, DEL_WITH_META).
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A single in-memory node that keeps each document with its meta-data.
 */
public class CouchbaseNode implements Closeable {

  /** The port the client's bucket config points at. */
  public static final int PORT = 11210;

  private static final int SUCCESS = 0x00;
  private static final int NOT_FOUND = 0x01;
  private static final int EXISTS = 0x02;
  private static final int UNKNOWN_COMMAND = 0x81;

  /** The bucket config that the client bootstraps from: all on this node. */
  private static final String CONFIG;

  static {
    StringBuilder map = new StringBuilder();
    for (int i = 0; i < 64; i++) {
      map.append(i == 0 ? "[0]" : ",[0]");
    }
    CONFIG = "{\"name\":\"default\",\"nodeLocator\":\"vbucket\","
      + "\"streamingUri\":\"/pools/default/bucketsStreaming/default\","
      + "\"nodes\":[{\"hostname\":\"127.0.0.1:8091\","
      + "\"ports\":{\"direct\":" + PORT + ",\"proxy\":11211}}],"
      + "\"vBucketServerMap\":{\"hashAlgorithm\":\"CRC\",\"numReplicas\":0,"
      + "\"serverList\":[\"127.0.0.1:" + PORT + "\"],"
      + "\"vBucketMap\":[" + map + "]}}";
  }

  /** A stored document and its meta-data. */
  private static class Doc {
    final byte[] value;
    final int flags;
    final int exp;
    final long cas;
    final long seq;

    Doc(byte[] value, int flags, int exp, long cas, long seq) {
      this.value = value;
      this.flags = flags;
      this.exp = exp;
      this.cas = cas;
      this.seq = seq;
    }
  }

  /** One response: status, CAS for the header, extras and value. */
  private static class Reply {
    final int status;
    final long cas;
    final byte[] extras;
    final byte[] value;

    Reply(int status, long cas, byte[] extras, byte[] value) {
      this.status = status;
      this.cas = cas;
      this.extras = extras;
      this.value = value;
    }
  }

  private final Map<String, Doc> docs = new HashMap<String, Doc>();
  private final ServerSocket server;
  private long lastCas;

  /**
   * Starts listening on 127.0.0.1 at the given port.
   */
  public CouchbaseNode(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread acceptor = new Thread(new Runnable() {
      @Override
      public void run() {
        accept();
      }
    }, "couchbase-node");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /**
   * Runs the node on 127.0.0.1:11210 until the process is stopped.
   */
  public static void main(String[] args) throws Exception {
    new CouchbaseNode(PORT);
    System.out.println("Couchbase stand-in node on 127.0.0.1:" + PORT);
    Thread.currentThread().join();
  }

  @Override
  public void close() throws IOException {
    server.close();
  }

  private void accept() {
    try {
      while (true) {
        final Socket socket = server.accept();
        new Thread(new Runnable() {
          @Override
          public void run() {
            serve(socket);
          }
        }, "couchbase-node-connection").start();
      }
    } catch (IOException e) {
      // The server socket was closed.
    }
  }

  /**
   * Reads requests and writes responses until the client closes.
   */
  private void serve(Socket socket) {
    try {
      DataInputStream in = new DataInputStream(
        new BufferedInputStream(socket.getInputStream()));
      OutputStream out = new BufferedOutputStream(socket.getOutputStream());
      byte[] header = new byte[24];
      while (true) {
        in.readFully(header);
        ByteBuffer h = ByteBuffer.wrap(header);
        int keyLen = h.getShort(2) & 0xffff;
        int extLen = header[4] & 0xff;
        byte[] body = new byte[h.getInt(8)];
        in.readFully(body);
        String key = new String(body, extLen, keyLen, StandardCharsets.UTF_8);
        Reply r = handle(header[1] & 0xff, key,
          ByteBuffer.wrap(body, 0, extLen),
          Arrays.copyOfRange(body, extLen + keyLen, body.length),
          h.getLong(16));
        ByteBuffer res = ByteBuffer.allocate(24 + r.extras.length
          + r.value.length);
        res.put((byte) 0x81).put(header[1]).putShort((short) 0)
          .put((byte) r.extras.length).put((byte) 0)
          .putShort((short) r.status)
          .putInt(r.extras.length + r.value.length).putInt(h.getInt(12))
          .putLong(r.cas).put(r.extras).put(r.value);
        out.write(res.array());
        out.flush();
      }
    } catch (IOException e) {
      // The client closed the connection.
    } finally {
      try {
        socket.close();
      } catch (IOException e) {
        // Already closed.
      }
    }
  }

  /**
   * Carries out one request against the stored documents.
   */
  private synchronized Reply handle(int opcode, String key,
    ByteBuffer extras, byte[] value, long cas) {
    Doc doc = docs.get(key);
    switch (opcode) {
      case 0xb5: // GET_CLUSTER_CONFIG
        return ok(0, new byte[0], CONFIG.getBytes(StandardCharsets.UTF_8));
      case 0x20: // SASL_LIST_MECHS
        return ok(0, new byte[0], "PLAIN".getBytes(StandardCharsets.UTF_8));
      case 0x21: // SASL_AUTH: any credentials are taken
        return ok(0, new byte[0], new byte[0]);
      case 0xa0: // GET_META
        if (doc == null) {
          return error(NOT_FOUND);
        }
        return ok(doc.cas, ByteBuffer.allocate(20).putInt(doc.flags).putInt(0)
          .putInt(doc.exp).putLong(doc.seq).array(), new byte[0]);
      case 0xb2: // RETURN_META
        return returnMeta(extras.getInt(), key, doc, extras.getInt(),
          extras.getInt(), value, cas);
      case 0xa2: // SET_WITH_META
      case 0xa8: // DEL_WITH_META
        int refused = refusal(doc, cas, opcode == 0xa8);
        if (refused != SUCCESS) {
          return error(refused);
        }
        int flags = extras.getInt();
        int exp = extras.getInt();
        long seq = extras.getLong();
        long metaCas = extras.getLong();
        if (opcode == 0xa8) {
          docs.remove(key);
        } else {
          docs.put(key, new Doc(value, flags, exp, metaCas, seq));
        }
        return ok(metaCas, new byte[0], new byte[0]);
      default:
        return error(UNKNOWN_COMMAND);
    }
  }

  /**
   * Set (1), add (2) or delete (3), answering with the document's meta-data.
   */
  private Reply returnMeta(int type, String key, Doc doc, int flags, int exp,
    byte[] value, long cas) {
    int refused = type == 2
      ? (doc == null ? SUCCESS : EXISTS)
      : refusal(doc, cas, type == 3);
    if (refused != SUCCESS) {
      return error(refused);
    }
    Doc changed;
    if (type == 3) {
      changed = new Doc(null, doc.flags, doc.exp, ++lastCas, doc.seq + 1);
      docs.remove(key);
    } else {
      changed = new Doc(value, flags, exp, ++lastCas,
        doc == null ? 1 : doc.seq + 1);
      docs.put(key, changed);
    }
    return ok(changed.cas, ByteBuffer.allocate(16).putInt(changed.flags)
      .putInt(changed.exp).putLong(changed.seq).array(), new byte[0]);
  }

  /**
   * The status that refuses a change: a missing document that must exist or
   * that a CAS names, or a CAS other than the document's.
   */
  private static int refusal(Doc doc, long cas, boolean mustExist) {
    if (doc == null) {
      return mustExist || cas != 0 ? NOT_FOUND : SUCCESS;
    }
    return cas != 0 && cas != doc.cas ? EXISTS : SUCCESS;
  }

  private static Reply ok(long cas, byte[] extras, byte[] value) {
    return new Reply(SUCCESS, cas, extras, value);
  }

  private static Reply error(int status) {
    String message = status == NOT_FOUND ? "Not found"
      : status == EXISTS ? "Data exists for key" : "Unknown command";
    return new Reply(status, 0, new byte[0],
      message.getBytes(StandardCharsets.UTF_8));
  }
}
