/*
 * Loads config/MerchantConfig.xml once through the static InputStream form of initialize. The
 * tests then check the APIConstance fields it fills, and that broken or missing configs throw
 * ApiException. They also cover how B2COPRequest serialises, how B2COPReply parses or rejects
 * replies, the static date, money and replace helpers, and ApiException's message layout. Expected
 * values follow the contents of the config file and of the trace properties it names.
 */
package com.welberel.netpay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.logging.LogManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Config loading, request building, reply parsing, input checks and ApiException.
 */
public class MessagesTest {

	@BeforeClass
	public static void loadConfig() throws Exception {
		APITransaction.initialize(new FileInputStream("config/MerchantConfig.xml"));
	}

	@Test
	public void initializeFillsEveryFieldWithPathsUnderRootConfig() throws Exception {
		String sep = System.getProperty("file.separator");
		assertEquals("1.0.0", APIConstance.version);
		assertEquals("config", APIConstance.rootConfig);
		assertEquals("754921084", APIConstance.merchantId);
		assertEquals("https://localhost:8443/netpay", APIConstance.serverURL);
		assertEquals("https://localhost:8443/netpay/api", APIConstance.serverAPIURL);
		assertEquals("https://localhost:8443/netpay/orderQuery", APIConstance.serverOrderQueryUrl);
		// Relative file names from the config come back joined to rootConfig with the platform
		// separator.
		assertEquals("config" + sep + "server.jks", APIConstance.serverCerFile);
		assertEquals("123456", APIConstance.serverCerPwd);
		assertEquals("server", APIConstance.serverPublicKeyAlias);
		assertEquals("server", APIConstance.serverSSLKeyAlias);
		assertEquals("config" + sep + "ca.cer", APIConstance.Operation_CA2);
		assertEquals("config" + sep + "client.pfx", APIConstance.clientCertFile);
		assertEquals("123456", APIConstance.clientCertPassword);
		assertEquals("config" + sep + "trace.properties", APIConstance.traceConfigFileName);
		// the trace log was reset from that file
		assertEquals("netpay-trace.log", LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern"));
	}

	@Test
	public void unreadableConfigIsReported() {
		try {
			// A truncated document must surface as ApiException, not as a parser exception; for a
			// missing file, the message must name that file.
			APITransaction.initialize(new ByteArrayInputStream("<MerchantConfig><version>".getBytes()));
			fail("broken config accepted");
		} catch (ApiException e) {
		}
		try {
			new APITransaction().initialize("config/NoSuch.xml");
			fail("missing config accepted");
		} catch (ApiException e) {
			assertTrue(e.toString(), e.toString().contains("NoSuch.xml"));
		}
	}

	@Test
	public void requestPutsConfiguredMerchantFirstAndEscapesValues() {
		B2COPRequest req = new B2COPRequest();
		req.addParam("memo", "a<b&\"c'>");
		req.addParam("orderId", null);
		// The configured merchant ID comes before the added parameters, which keep their order. A
		// null value becomes an empty element, and all five XML special characters are escaped.
		// The declaration says gb2312, unlike the GBK that XML.getXmlStr writes.
		assertEquals("<?xml version=\"1.0\" encoding=\"gb2312\"?><CZBANKB2C><opReq><merID>754921084</merID>"
				+ "<memo>a&lt;b&amp;&quot;c&apos;&gt;</memo><orderId></orderId></opReq></CZBANKB2C>", req.getXML());
	}

	@Test
	public void replyIsParsedIntoResultAndResultSet() {
		B2COPReply reply = new B2COPReply();
		assertEquals(0, reply.parseXML("<?xml version=\"1.0\" encoding=\"GBK\"?>\n<CZBANKB2C><opRep>"
				+ "<retCode>000000</retCode><errMsg>交易成功</errMsg>"
				+ "<opResult><merchantID>754921084</merchantID><count>2</count><empty/></opResult>"
				+ "<opResultSet><order><orderId>1</orderId></order><order><orderId>2</orderId><amount>9.50</amount></order></opResultSet>"
				+ "</opRep><signed><signData>abc</signData></signed></CZBANKB2C>"));
		assertEquals("000000", reply.getRetCode());
		assertEquals("交易成功", reply.getErrorMessage());
		assertEquals("abc", reply.getSignData());
		// Two, although opResult has three children: the empty element is not counted as a named
		// value.
		assertEquals(2, reply.getOpResult().getNamedValueNum());
		assertEquals("2", reply.getOpResult().getValueByName("count"));
		assertEquals(2, reply.getOpResultSet().getOpresultNum());
		assertEquals("9.50", reply.getOpResultSet().getResultValueByName(1, "amount"));
		assertNull(reply.getOpResultSet().getOpresult(2));
	}

	@Test
	public void brokenRepliesGiveMinusOne() {
		// -1 for a reply with no opRep, with an empty retCode, or with XML that does not parse.
		assertEquals(-1, new B2COPReply().parseXML("<CZBANKB2C><other/><signed><signData>abc</signData></signed></CZBANKB2C>"));
		assertEquals(-1, new B2COPReply().parseXML("<CZBANKB2C><opRep><retCode/></opRep></CZBANKB2C>"));
		assertEquals(-1, new B2COPReply().parseXML("<CZBANKB2C><opRep>"));
	}

	@Test
	public void dateAndMoneyChecks() {
		assertTrue(APITransaction.isValidDate("20160229", "yyyyMMdd"));
		// 2015 is not a leap year, so 29 February fails. A seven-digit string or one with
		// separators does not match the strict pattern.
		assertFalse(APITransaction.isValidDate("20150229", "yyyyMMdd"));
		assertFalse(APITransaction.isValidDate("2015011", "yyyyMMdd"));
		assertFalse(APITransaction.isValidDate("2015-1-01", "yyyyMMdd"));
		// Surrounding spaces pass; a comma as decimal separator fails, and null gives false rather
		// than an exception.
		assertTrue(APITransaction.moneyCheck(" 12.50 "));
		assertFalse(APITransaction.moneyCheck("12,50"));
		assertFalse(APITransaction.moneyCheck(null));
		// Matches are replaced left to right without overlap: in aaa the first two a become b and
		// the third stays, giving ba.
		assertEquals("ba", APITransaction.replace("aaa", "aa", "b"));
	}

	@Test
	public void exceptionMessage() {
		ApiException e = new ApiException(ApiException.ERRTRANSACTION, "E01", "失败");
		// With the four-argument constructor the level is 0, and the last argument goes before the
		// message, joined by >>.
		assertEquals("ApiException Level:[4] code:[E01] msg:失败", e.formatMessage());
		assertEquals(e.formatMessage(), e.toString());
		assertEquals("ApiException Level:[0] code:[E02] msg:X>>bad", new ApiException("E02", "zh", "bad", "X").toString());
	}
}
