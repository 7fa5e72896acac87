/*
 * Fetches URLs over HTTP with Commons HttpClient and returns the body either as raw bytes or as
 * text decoded with a charset the caller names. getResponseBody builds on getResponseBuffer and
 * lets transport errors propagate. getHtml runs its own GET, streams the body into memory, and
 * turns any I/O error into a log entry and an empty or partial result. Each call builds its own
 * HttpClient, so no client or connection is shared between calls.
 */
package com.evbebex.net;

import com.evbebex.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;

/**
 * 
 * HttpClientUtils.java
 * 发送http请求
 */

public class HttpClientUtils {

	private static Logger logger=Logger.getLogger(HttpClientUtils.class);
	
	/**
	 * 获取响应数据
	 * @param url
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static byte[] getResponseBuffer(String url) throws HttpException, IOException{
		// A new client is built for every call, and the User-Agent is set on its params so this
		// request sends it.
		HttpClient _httpClient = new HttpClient(); 
		HttpMethod method = new GetMethod(url);
		_httpClient.getParams().setParameter(HttpMethodParams.USER_AGENT,
            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322)");
		// The status code is never inspected, so whatever body the server sends back, error pages
		// included, is what the caller gets.
		_httpClient.executeMethod(method);
		return method.getResponseBody();
	}
	
	
	/**
	 * 获取响应内容
	 * @param url
	 * @param encode
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String getResponseBody(String url, String encode) throws HttpException, IOException{
		// Starting from "" means a null buffer gives an empty string rather than null.
		String body = "";
		byte[] buffer = getResponseBuffer(url);
		if(buffer != null){
			// An encoding name Java does not know throws UnsupportedEncodingException, which
			// propagates as an IOException.
			body = new String(buffer, encode);
		}
		logger.debug(body);
		return body;
	}
	
	
	/**
	 * 获取指定URL的HTML
	 * @param url
	 * @param charset
	 * @return
	 */
	public static String getHtml(String url,String charset) {
		String result="";
		// Only spaces are escaped, so "a b.html" becomes "a%20b.html" and every other character is
		// passed to GetMethod as it stands.
		url=url.replaceAll(" ", "%20");
		ByteArrayOutputStream buffer = null;
		BufferedInputStream in = null;
		try {
			HttpClient hc = new HttpClient();
			GetMethod method=new GetMethod(url);
			hc.executeMethod(method);
			InputStream is=method.getResponseBodyAsStream();
			in = new BufferedInputStream(is);
			buffer = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = -1;
			// The body is copied in 1 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buff)) != -1) {
				buffer.write(buff, 0, len);
			}
			if (buffer != null) {
				result = new String(buffer.toByteArray(), charset);
			}
		}catch (IOException e) {
			// Network failures and unknown charset names both end here, so the method returns ""
			// and does not throw.
			logger.error("I/O发生错误", e);
		}finally{
			// These run whether the read succeeded or not, which releases the response stream
			// after early failures too.
			FileUtils.closeOutput(buffer);
			FileUtils.closeInput(in);
		}
		return result;
	}
	
	/**
	 * Posts three form fields to a local endpoint to test it by hand and ignores the response.
	 */
	public static void main(String[] args) throws Exception {
		HttpClient _httpClient = new HttpClient(); 
		NameValuePair[] values = {new NameValuePair("count", "100"), new NameValuePair("code", "1000"), new NameValuePair("info", "32323==++")}; 
		PostMethod method = new PostMethod("http://127.0.0.1:8080/impl/doinfo.do"); 
		method.setRequestBody(values); 
		_httpClient.executeMethod(method);
	}
}
