/*
 * Posts a request body to a URL and returns the whole response body, with both directions encoded
 * as GBK. When useSSL is set, sendAndReceive first installs a socket factory from sslContext. That
 * context is built again on every call from the APIConstance fields, so changes to those fields
 * take effect on the next request.
 */
package com.welberel.netpay.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 与网关的 HTTP(S) 通讯：POST 请求内容，返回应答内容，两个方向都按 GBK。
 * 使用 SSL 时只信任 serverCerFile 中 serverSSLKeyAlias 下的证书。
 */
public class B2CConnection {

	private boolean useSSL;

	public B2CConnection(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public String sendAndReceive(String url, String content) throws Exception {
		// The cast to HttpsURLConnection below only holds for an https URL; an http URL with
		// useSSL set fails with ClassCastException.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (useSSL) {
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext().getSocketFactory());
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=GBK");
		OutputStream out = conn.getOutputStream();
		out.write(content.getBytes("GBK"));
		out.close();
		// Closing the output stream ends the request body before the reply is read; for an error
		// status of 400 or above, getInputStream throws IOException instead of returning the error
		// body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), "GBK");
	}

	private SSLContext sslContext() throws Exception {
		Certificate cert = KeyStoreUtil.getCertificate(APIConstance.serverCerFile, APIConstance.serverSSLKeyAlias,
				APIConstance.serverCerPwd);
		if (cert == null) {
			throw new ApiException("SSL证书读取失败");
		}
		KeyStore trusted = KeyStore.getInstance("jks");
		// load(null, null) creates an empty in-memory store, so the single certificate set below
		// is the only trust anchor and the JDK's default CAs are not consulted.
		trusted.load(null, null);
		trusted.setCertificateEntry(APIConstance.serverSSLKeyAlias, cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}
}
