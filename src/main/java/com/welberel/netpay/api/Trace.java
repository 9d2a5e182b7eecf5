/*
 * Sends messages to one named java.util.logging logger at INFO or SEVERE. reset replaces the whole
 * LogManager configuration from a properties file and closes the stream even when reading fails.
 */
package com.welberel.netpay.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * 跟踪日志，基于 java.util.logging，由 traceConfigFileName 指定的配置文件设置
 */
public class Trace {

	private static final Logger logger = Logger.getLogger("com.welberel.netpay.api");

	public static void reset(String configFile) throws IOException {
		InputStream is = new FileInputStream(configFile);
		try {
			LogManager.getLogManager().readConfiguration(is);
		} finally {
			is.close();
		}
	}

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void error(String msg) {
		logger.severe(msg);
	}
}
