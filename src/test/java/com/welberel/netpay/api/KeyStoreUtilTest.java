/*
 * Checks certificate and private-key loading, signData, and the codes returned by verifySignData
 * and verifySignDataXML: 0 for a good signature and a distinct negative code for each failing
 * step. signAs temporarily swaps the static clientCertFile to sign as another party. It restores
 * the field in finally, so later tests still sign with the configured key.
 */
package com.welberel.netpay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.security.cert.X509Certificate;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Keys, signing and the five-step signature check, with the code of each failing step.
 */
public class KeyStoreUtilTest {

	@BeforeClass
	public static void loadConfig() throws Exception {
		new APITransaction().initialize("config/MerchantConfig.xml");
	}

	/** Signs with the key of config/NAME.pfx, as the gateway or another party would. */
	private static String signAs(String name, String text) {
		String configured = APIConstance.clientCertFile;
		APIConstance.clientCertFile = "config/" + name + ".pfx";
		try {
			return KeyStoreUtil.signData(text);
		} finally {
			APIConstance.clientCertFile = configured;
		}
	}

	@Test
	public void certificateAndPrivateKeyFromJks() {
		X509Certificate cert = (X509Certificate) KeyStoreUtil.getCertificate(APIConstance.serverCerFile, "server", "123456");
		assertEquals("CN=localhost", cert.getSubjectX500Principal().getName());
		// A wrong store password gives null rather than an exception, and so does an unknown alias
		// for the private key.
		assertNull(KeyStoreUtil.getCertificate(APIConstance.serverCerFile, "server", "wrong"));
		assertNotNull(KeyStoreUtil.getPrivateKey("config/client.jks", "client", "123456", "123456"));
		assertNull(KeyStoreUtil.getPrivateKey("config/client.jks", "nosuch", "123456", "123456"));
	}

	@Test
	public void gatewaySignatureVerifies() {
		String text = "<opRep><retCode>000000</retCode><errMsg>交易成功</errMsg></opRep>";
		String signed = signAs("server", text);
		assertEquals(0, KeyStoreUtil.verifySignData(text, signed));
		// Changing one digit of the text while keeping the signature gives -1.
		assertEquals(-1, KeyStoreUtil.verifySignData(text.replace("000000", "000001"), signed));
		assertNull(signAs("nosuch", text));
	}

	@Test
	public void eachFailingStepHasItsCode() {
		String text = "<opRep><retCode>000000</retCode></opRep>";
		assertEquals(-2, KeyStoreUtil.verifySignData(text, signAs("rogue", text)));
		assertEquals(-3, KeyStoreUtil.verifySignData(text, signAs("expired", text)));
		assertEquals(-4, KeyStoreUtil.verifySignData(text, signAs("client", text)));
		assertEquals(-6, KeyStoreUtil.verifySignData(text, "not a signature"));
	}

	@Test
	public void replyXmlVerifiesAgainstItsOpRep() throws Exception {
		XML xml = XML.newDocument("CZBANKB2C");
		Element opRep = xml.addChild("opRep");
		xml.addChild(opRep, "retCode", "000004");
		xml.addChild(opRep, "errMsg", "退款金额超过可退金额");
		// The signature covers only the opRep element, serialised by getXmlStr(Element), and is
		// stored under signed/signData after it.
		xml.addChild(xml.addChild("signed"), "signData", signAs("server", xml.getXmlStr(opRep)));
		String reply = xml.getXmlStr("GBK");
		assertEquals(0, KeyStoreUtil.verifySignDataXML(reply));
		// Editing a value inside opRep breaks the signature and gives -1; removing opRep
		// altogether leaves nothing to check against and gives -6.
		assertEquals(-1, KeyStoreUtil.verifySignDataXML(reply.replace("000004", "000000")));
		assertEquals(-6, KeyStoreUtil.verifySignDataXML(reply.replaceAll("<opRep>.*</opRep>", "")));
	}
}
