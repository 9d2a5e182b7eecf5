/*
 * Wraps java.util.Base64: the basic encoder writes no line breaks, and decoding uses the lenient
 * MIME decoder.
 */
package com.welberel.netpay.api;

/**
 * Base64 编码、解码(解码时跳过换行等非 Base64 字符)
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
