/*
 * Stand-in for the signing library's com.koalii.svs package (not served by any registry),
 * written from the project's calls, on BouncyCastle. Not the original library.
 */
package com.koalii.svs;

import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Checks a Base64 PKCS#7 SignedData against the certificates it carries.
 */
public class SvsVerify {

	/**
	 * @param ori the content when it is not carried inside, else null
	 * @return 0 good, 1 bad signature, -1 unusable input
	 */
	public int verifyPkcs7Sign(byte[] ori, String signed) {
		CMSSignedData data;
		try {
			data = SvsHelper.parse(signed);
			if (ori != null) {
				data = new CMSSignedData(new CMSProcessableByteArray(ori), data.getEncoded());
			}
			if (data.getSignedContent() == null || data.getSignerInfos().size() == 0) {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
		try {
			for (SignerInformation signer : data.getSignerInfos().getSigners()) {
				Collection<X509CertificateHolder> certs = data.getCertificates().getMatches(signer.getSID());
				if (certs.isEmpty() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certs.iterator().next()))) {
					return 1;
				}
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}
}
