/*
 * Stand-in for the signing library's com.koalii.svs package (not served by any registry),
 * written from the project's calls, on BouncyCastle. Not the original library.
 */
package com.koalii.svs;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PKCS#7 SignedData signing with the key and certificate of a PKCS#12 (.pfx) file: the content and
 * the signer certificate travel inside, the result is Base64.
 */
public class SvsSign {

	private PrivateKey key;
	private X509Certificate cert;

	public void initSignCertAndKey(String pfxFile, String pwd) throws SvsException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(pfxFile);
			try {
				ks.load(in, pwd.toCharArray());
			} finally {
				in.close();
			}
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias)) {
					key = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
					cert = (X509Certificate) ks.getCertificate(alias);
					return;
				}
			}
			throw new SvsException("no key in " + pfxFile, null);
		} catch (SvsException e) {
			throw e;
		} catch (Exception e) {
			throw new SvsException("cannot load " + pfxFile, e);
		}
	}

	public String pkcs7SignData(byte[] data) throws SvsException {
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
			gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			return Base64.getEncoder().encodeToString(gen.generate(new CMSProcessableByteArray(data), true).getEncoded());
		} catch (Exception e) {
			throw new SvsException("sign failed", e);
		}
	}
}
