/*
 * Stand-in for the signing library's com.koalii.svs package (not served by any registry),
 * written from the project's calls, on BouncyCastle. Not the original library.
 */
package com.koalii.svs;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate file reading and issuer checks.
 */
public class X509CertChecker {

	public static X509Certificate parseX509Cert(String file) throws SvsException {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new SvsException("cannot read certificate " + file, e);
		}
	}

	/**
	 * Checks that ca issued cert, without looking at validity dates.
	 * @return 0 good, -1 a missing argument, 600 issuer name is not the CA's, 900 cert's signature
	 *         does not verify with the CA key, 1000 the CA's own signature does not verify
	 */
	public static int checkCertNotCheckTime(X509Certificate ca, X509Certificate cert) {
		if (ca == null || cert == null) {
			return -1;
		}
		if (!cert.getIssuerX500Principal().equals(ca.getSubjectX500Principal())) {
			return 600;
		}
		try {
			cert.verify(ca.getPublicKey());
		} catch (Exception e) {
			return 900;
		}
		try {
			ca.verify(ca.getPublicKey());
		} catch (Exception e) {
			return 1000;
		}
		return 0;
	}
}
