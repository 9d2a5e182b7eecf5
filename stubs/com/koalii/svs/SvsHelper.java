/*
 * Stand-in for the signing library's com.koalii.svs package (not served by any registry),
 * written from the project's calls, on BouncyCastle. Not the original library.
 */
package com.koalii.svs;

import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Reads a Base64 PKCS#7 SignedData: the content it carries and its certificates.
 */
public class SvsHelper {

	static CMSSignedData parse(String signed) throws Exception {
		return new CMSSignedData(Base64.getMimeDecoder().decode(signed));
	}

	public static byte[] getOriData(String signed) throws SvsException {
		try {
			return (byte[]) parse(signed).getSignedContent().getContent();
		} catch (Exception e) {
			throw new SvsException("bad PKCS#7 data", e);
		}
	}

	public static X509Certificate[] getCerts(String signed) throws SvsException {
		try {
			Collection<X509CertificateHolder> holders = parse(signed).getCertificates().getMatches(null);
			X509Certificate[] certs = new X509Certificate[holders.size()];
			int i = 0;
			for (X509CertificateHolder h : holders) {
				certs[i++] = new JcaX509CertificateConverter().getCertificate(h);
			}
			return certs;
		} catch (Exception e) {
			throw new SvsException("bad PKCS#7 data", e);
		}
	}
}
