/*
 * Loads the merchant config, starts GatewayStub over HTTPS on a free port, and points the static
 * API URLs at it before any test runs. The tests then drive APITransaction's paged query, raw XML
 * query, refund, input checks and plain execute paths end to end. GatewayStub keeps refund totals
 * in memory for the whole class run and the URLs are static, so all tests share that state.
 */
package com.welberel.netpay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStub;

/**
 * The network calls against the gateway stand-in, over HTTPS.
 */
public class GatewayTest {

	private static final String MER = "754921084";

	@BeforeClass
	public static void startGateway() throws Exception {
		// The config must be loaded first, because the two URL fields it sets are overwritten
		// below with the stub's actual port.
		new APITransaction().initialize("config/MerchantConfig.xml");
		HttpServer server = GatewayStub.start("https", 0, "config/server.pfx", "123456", "stubs/orders.txt");
		String base = "https://localhost:" + server.getAddress().getPort() + "/netpay";
		APIConstance.serverAPIURL = base + "/api";
		APIConstance.serverOrderQueryUrl = base + "/orderQuery";
	}

	@Test
	public void queryPagesThroughOrders() {
		APITransaction api = new APITransaction();
		// GatewayStub pages by five. Five orders on page 1 and one on page 2 mean six matches in
		// the range, so page 3 starts at index 10, past the end, and gets NOMOREDATA.
		B2COPReply reply = api.QueryOrderRes(MER, "20090101010101", "20191201010101", "", "", "1");
		assertEquals("000000", reply.getRetCode());
		assertEquals(MER, reply.getOpResult().getValueByName("merchantID"));
		assertEquals(5, reply.getOpResultSet().getOpresultNum());
		assertEquals("2009031500001", reply.getOpResultSet().getResultValueByName(0, "orderId"));
		reply = api.QueryOrderRes(MER, "20090101010101", "20191201010101", null, null, "2");
		assertEquals(1, reply.getOpResultSet().getOpresultNum());
		assertEquals("2019063000006", reply.getOpResultSet().getResultValueByName(0, "orderId"));
		reply = api.QueryOrderRes(MER, "20090101010101", "20191201010101", null, null, "3");
		assertEquals(ApiException.NOMOREDATA, reply.getRetCode());
		assertEquals("没有更多数据", reply.getErrorMessage());
	}

	@Test
	public void rawQueryReturnsVerifiedXml() {
		String xml = new APITransaction().QueryOrderXML(MER, null, null, "2015050100004", null, null);
		assertTrue(xml, xml.contains("<retCode>000000</retCode>"));
		assertTrue(xml, xml.contains("<orderId>2015050100004</orderId>"));
		assertEquals(0, KeyStoreUtil.verifySignDataXML(xml));
	}

	@Test
	public void refundKeepsWhatIsLeft() {
		APITransaction api = new APITransaction();
		B2COPReply reply = api.Refund(MER, "张三", "2017122400005", "20171224", "800.00");
		// GatewayStub adds each refund to a running total per merchant and order. 800.00 is
		// accepted and reported as the total; adding 4000.01 would push the total over the order
		// amount, which gives 000004.
		assertEquals("000000", reply.getRetCode());
		assertEquals("800.00", reply.getOpResult().getValueByName("refundedAmount"));
		reply = api.Refund(MER, "张三", "2017122400005", "20171224", "4000.01");
		assertEquals("000004", reply.getRetCode());
		assertEquals("退款金额超过可退金额", reply.getErrorMessage());
	}

	@Test
	public void refusedInputSendsNothing() {
		APITransaction api = new APITransaction();
		// Each call has one bad argument: an empty merchant, a begin time with no end time, a
		// blank operator, an empty order id, month 13, a non-numeric amount, or a zero amount.
		// APITransaction returns null for each.
		assertNull(api.QueryOrderRes("", "20090101010101", "20191201010101", null, null, "1"));
		assertNull(api.QueryOrderXML(MER, "20090101010101", null, null, null, "1"));
		assertNull(api.Refund(MER, " ", "2017122400005", "20171224", "1"));
		assertNull(api.Refund(MER, "op", "", "20171224", "1"));
		assertNull(api.Refund(MER, "op", "2017122400005", "20171324", "1"));
		assertNull(api.Refund(MER, "op", "2017122400005", "20171224", "1元"));
		assertNull(api.Refund(MER, "op", "2017122400005", "20171224", "0"));
	}

	@Test
	public void replyFromAnotherSignerIsDropped() {
		String alias = APIConstance.serverPublicKeyAlias;
		// An alias with no entry in the server key file makes the reply's signature check fail, so
		// the reply is dropped. The finally block restores the static field for the other tests.
		APIConstance.serverPublicKeyAlias = "nosuch";
		try {
			assertNull(new APITransaction().QueryOrderXML(MER, null, null, "2015050100004", null, null));
		} finally {
			APIConstance.serverPublicKeyAlias = alias;
		}
	}

	@Test
	public void plainSendsPostTheRequestAsItIs() {
		B2COPRequest req = new B2COPRequest();
		req.addParam("orderId", "2009031500001");
		req.addParam("interfaceName", "CZB_B2C_QUERY");
		APITransaction api = new APITransaction();
		for (String raw : new String[] { api.executeForDemo(req.getXML(), APIConstance.serverAPIURL),
				api.execute(req.getXML(), APIConstance.serverAPIURL) }) {
			B2COPReply reply = new B2COPReply();
			assertEquals(0, reply.parseXML(raw));
			assertEquals("000000", reply.getRetCode());
			assertEquals("120.00", reply.getOpResultSet().getResultValueByName(0, "amount"));
		}
	}
}
