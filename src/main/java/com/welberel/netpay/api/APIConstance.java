/*
 * Loads merchant and server connection settings from an XML configuration into public static
 * fields shared by the whole process. initialize(String) opens a file and hands the stream to
 * initialize(InputStream), which reads each child value, joins the file settings onto rootConfig
 * with the platform separator and then resets tracing from the resulting trace configuration path.
 * Until an initialize call succeeds, the fields hold null.
 */
package com.welberel.netpay.api;

import java.io.FileInputStream;
import java.io.InputStream;

import org.jdom.Document;

public class APIConstance {

	/**
	 * Base directory placed in front of every file path built in initialize.
	 */
	public static String rootConfig;

	public static String version;

	public static String merchantId;

	public static String serverURL;

	public static String serverAPIURL;

	public static String serverOrderQueryUrl;

	public static String serverCerFile;

	public static String serverCerPwd;

	public static String serverPublicKeyAlias;

	public static String serverSSLKeyAlias;

	public static String Operation_CA2;

	/**
	 * 客户端证书路径
	 */
	public static String clientCertFile;

	public static String clientCertPassword;

	/**
	 * 跟踪日志配置文件
	 */
	public static String traceConfigFileName;

	/**
	 * 用于初始化
	 * 
	 * @param fileName
	 * @throws ApiException
	 */
	public static void initialize(String fileName) throws ApiException {
		// The try-with-resources closes the file whether the stream overload returns or throws.
		try (FileInputStream merchantIs = new FileInputStream(fileName)) {
			initialize(merchantIs);
		} catch (ApiException e) {
			// An ApiException is rethrown as is, so the generic catch below does not wrap it a
			// second time.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApiException(e);
		}
	}

	/**
	 * Any exception is printed and thrown again as an ApiException. Fields assigned before the failure
	 * keep their new values and later ones keep their previous values.
	 */
	public static void initialize(InputStream merchantIs) throws ApiException {

		try {

			Document document = XML.LoadFromStream(merchantIs);
			XML xml = new XML(document);

			version = xml.getChildValue("version");
			// This must be read before the path fields below, which use it as a prefix; if it is
			// null, String.valueOf makes the prefix the text "null".
			rootConfig = xml.getChildValue("rootConfig");
			merchantId = xml.getChildValue("merchantId");
			serverURL = xml.getChildValue("serverURL");
			serverAPIURL = xml.getChildValue("serverAPIURL");
			serverOrderQueryUrl = xml.getChildValue("serverOrderQueryUrl");
			// With rootConfig "/conf" and serverPublicKeyFile "server.cer" on Unix, this gives
			// "/conf/server.cer".
			serverCerFile = new StringBuilder(String.valueOf(rootConfig))
					.append(System.getProperty("file.separator"))
					.append(xml.getChildValue("serverPublicKeyFile")).toString();
			serverCerPwd = xml.getChildValue("serverPublicPassword");
			serverPublicKeyAlias = xml.getChildValue("serverPublicKeyAlias");
			serverSSLKeyAlias = xml.getChildValue("serverSSLKeyAlias");
			Operation_CA2 = new StringBuilder(String.valueOf(rootConfig))
					.append(System.getProperty("file.separator"))
					.append(xml.getChildText("Operation_CA2")).toString();
			clientCertFile = new StringBuilder(String.valueOf(rootConfig))
					.append(System.getProperty("file.separator"))
					.append(xml.getChildValue("clientCertFile")).toString();
			clientCertPassword = xml.getChildValue("clientCertPassword");
			traceConfigFileName = new StringBuilder(String.valueOf(rootConfig))
					.append(System.getProperty("file.separator"))
					.append(xml.getChildValue("traceConfigFileName")).toString();

			// Tracing is reset last, once traceConfigFileName has been built from rootConfig.
			Trace.reset(traceConfigFileName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApiException(e);
		}
	}

}
