package com.evbebex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * HTTP任务，服务器在本机启动
 */
public class HttpClientUtilsTest {

	/**
	 * Multi-byte UTF-8 text, so decoding with the wrong charset would show up as a mismatch.
	 */
	private static final byte[] BODY = "<html>你好</html>".getBytes(StandardCharsets.UTF_8);

	/** 记录请求并返回BODY */
	private static class Handler implements HttpHandler {
		String received;

		public void handle(HttpExchange exchange) throws IOException {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				buffer.write(b);
			}
			// The raw path keeps percent-escapes, so the client's URL encoding is visible.
			received = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " "
					+ new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, BODY.length);
			exchange.getResponseBody().write(BODY);
			exchange.close();
		}
	}

	private HttpServer start(int port, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	@Test
	public void get() throws Exception {
		Handler handler = new Handler();
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = start(0, handler);
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
			assertArrayEquals(BODY, HttpClientUtils.getResponseBuffer(url));
			assertEquals("<html>你好</html>", HttpClientUtils.getResponseBody(url, "UTF-8"));
			assertEquals("<html>你好</html>", HttpClientUtils.getHtml(url + " one", "UTF-8"));
			// received holds only the last request, from getHtml: the space in the URL arrived as
			// %20 and the body was empty.
			assertEquals("GET /page%20one ", handler.received);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void postForm() throws Exception {
		Handler handler = new Handler();
		// Fixed port 8080, since main takes no address and is expected to post here; the form
		// values arrive URL-encoded, = as %3D and + as %2B.
		HttpServer server = start(8080, handler);
		try {
			HttpClientUtils.main(null);
			assertEquals("POST /impl/doinfo.do count=100&code=1000&info=32323%3D%3D%2B%2B", handler.received);
		} finally {
			server.stop(0);
		}
	}
}
