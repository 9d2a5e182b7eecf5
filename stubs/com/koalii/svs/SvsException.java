/*
 * Stand-in for the signing library's com.koalii.svs package (not served by any registry),
 * written from the project's calls, on BouncyCastle. Not the original library.
 */
package com.koalii.svs;

public class SvsException extends Exception {

	public SvsException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
