/*
 * Posts a URL-encoded form over HTTP or HTTPS and returns the response body as text.
 * initSSLAllWithHttpClient builds a new Apache HttpClient on each call, executes one POST and
 * closes the response and then the client in nested finally blocks. The client's connection
 * manager maps "http" to the plain socket factory and "https" to TrustAllSocketFactory.
 * TrustAllSocketFactory connects a plain socket first, then wraps it in a TLS socket from an
 * SSLContext whose trust manager accepts every chain, and handshakes before handing the socket
 * back.
 */
package com.draratra.driver.util;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Posts a form to the server with an Apache HttpClient that trusts every certificate and host
 * name.
 */
public class HttpsUtil {

	/**
	 * POSTs params (UTF-8, application/x-www-form-urlencoded) to url and returns the response
	 * body. timeout is the connect timeout in milliseconds.
	 */
	public static String initSSLAllWithHttpClient(Context context, String url, int timeout,
			List<NameValuePair> params) throws ClientProtocolException, IOException {
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TrustAllSocketFactory()).build()))
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeout).build())
				.build();
		try {
			HttpPost post = new HttpPost(url);
			// Names and values are percent-encoded as UTF-8 bytes, so a value "张" is sent as
			// %E5%BC%A0.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			CloseableHttpResponse response = client.execute(post);
			try {
				// The body is read in full inside the inner try, so the response is closed only
				// after the text has been built.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				response.close();
			}
		} finally {
			// Closing the client also shuts down its connection manager, so no connection outlives
			// the call.
			client.close();
		}
	}

	// TLS over a plain connection, with a trust manager that accepts any certificate and no host
	// name check. (HttpClient's own SSLConnectionSocketFactory is not used: android-all carries
	// older classes of its package that it cannot load beside.)
	private static class TrustAllSocketFactory implements LayeredConnectionSocketFactory {
		private final SSLSocketFactory factory;

		TrustAllSocketFactory() throws IOException {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null key managers send no client certificate, and a null SecureRandom lets the
				// platform pick its default source.
				sslContext.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					// An empty body rejects no chain, so any server certificate is accepted.
					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				factory = sslContext.getSocketFactory();
			} catch (GeneralSecurityException e) {
				// The security exception is wrapped so the constructor throws only IOException,
				// which the caller already declares.
				throw new IOException(e);
			}
		}

		/**
		 * The socket is returned unconnected; TLS is added only after connectSocket has opened it.
		 */
		public Socket createSocket(HttpContext context) throws IOException {
			return PlainConnectionSocketFactory.getSocketFactory().createSocket(context);
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress,
				HttpContext context) throws IOException {
			Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(
					connectTimeout, socket, host, remoteAddress, localAddress, context);
			// The TLS layer is built on the already-connected socket, using the host name from
			// HttpHost and the remote port.
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			// With autoClose true, closing the TLS socket also closes the plain socket beneath it.
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, target, port, true);
			// Handshaking here makes TLS failures surface as an IOException at connect time
			// instead of at the first write.
			sslSocket.startHandshake();
			return sslSocket;
		}
	}
}
