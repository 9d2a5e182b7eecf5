/*
 * Stand-in for the bank's payment gateway server, so that the merchant API can be tried and tested
 * on this machine. It is not the bank's server: it answers the order queries and refunds from a
 * small orders file (stubs/orders.txt) and keeps refunded totals in memory while it runs.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jdom.Element;

import com.koalii.svs.SvsHelper;
import com.koalii.svs.SvsSign;
import com.koalii.svs.SvsVerify;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welberel.netpay.api.ApiException;
import com.welberel.netpay.api.Base64;
import com.welberel.netpay.api.XML;

public class GatewayStub implements HttpHandler {

	private static final int PAGE_SIZE = 5;

	/** merID, orderId, orderTime (yyyyMMddHHmmss), amount, payStt */
	private final List<String[]> orders = new ArrayList<String[]>();
	private final Map<String, BigDecimal> refunded = new HashMap<String, BigDecimal>();
	private final SvsSign signer = new SvsSign();

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.out.println("用法: GatewayStub http|https 端口 网关证书.pfx 密码 订单文件");
			return;
		}
		HttpServer server = start(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4]);
		System.out.println("网关模拟已启动: " + args[0] + "://localhost:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts the stand-in on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(String scheme, int port, String pfxFile, String pwd, String ordersFile) throws Exception {
		GatewayStub stub = new GatewayStub();
		stub.signer.initSignCertAndKey(pfxFile, pwd);
		for (String line : Files.readAllLines(Paths.get(ordersFile))) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				stub.orders.add(line.trim().split("\\s+"));
			}
		}
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer server;
		if ("https".equals(scheme)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(pfxFile);
			ks.load(in, pwd.toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pwd.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server = https;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", stub);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			String body = new String(buf.toByteArray(), "GBK").trim();
			// Plain XML is demo mode; anything else is URL-encoded Base64 of GBK text.
			boolean demo = body.startsWith("<");
			String reply = answer(body, demo);
			byte[] out = demo ? reply.getBytes("GBK") : Base64.encode(reply.getBytes("GBK"));
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private String answer(String body, boolean demo) throws Exception {
		XML rep = XML.newDocument("CZBANKB2C");
		Element opRep = rep.addChild("opRep");
		Element req = null;
		boolean signedOk = demo;
		try {
			XML xml = XML.readFrom(demo ? body : new String(Base64.decode(URLDecoder.decode(body, "UTF-8").getBytes("GBK")), "GBK"));
			req = xml.getRoot().getChild("opReq");
			if (!demo) {
				String signData = xml.getChildValue(xml.getRoot().getChild("signed"), "signData");
				signedOk = new SvsVerify().verifyPkcs7Sign(null, signData) == 0
						&& new String(SvsHelper.getOriData(signData), "GBK").equals(xml.getXmlStr(req));
			}
		} catch (Exception e) {
			// an unreadable request or signature is answered below
		}
		try {
			String name = req == null ? null : req.getChildText("interfaceName");
			if (req == null) {
				retCode(rep, opRep, "000001", "请求报文格式错误");
			} else if (!signedOk) {
				retCode(rep, opRep, "000002", "请求报文验签失败");
			} else if ("CZB_B2B_ORDER_QUERY".equals(name) || "CZB_B2C_QUERY".equals(name)) {
				query(req, rep, opRep);
			} else if ("CZB_B2C_REFUND".equals(name)) {
				refund(req, rep, opRep);
			} else {
				retCode(rep, opRep, "000005", "不支持的接口:" + name);
			}
		} catch (Exception e) {
			opRep.removeContent();
			retCode(rep, opRep, "000001", "请求报文格式错误");
		}
		Element signed = rep.addChild("signed");
		rep.addChild(signed, "signData", signer.pkcs7SignData(rep.getXmlStr(opRep).getBytes("GBK")));
		return rep.getXmlStr("GBK");
	}

	private void query(Element req, XML rep, Element opRep) {
		String merId = req.getChildText("merID");
		String orderId = req.getChildText("orderId");
		String begin = req.getChildText("beginTime");
		String end = req.getChildText("endTime");
		String payStt = req.getChildText("payStt");
		String pindex = req.getChildText("pindex");
		int page = pindex == null ? 1 : Integer.parseInt(pindex);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] o : orders) {
			if (o[0].equals(merId) && (orderId == null || o[1].equals(orderId))
					&& (begin == null || o[2].compareTo(begin) >= 0) && (end == null || o[2].compareTo(end) <= 0)
					&& (payStt == null || o[4].equals(payStt))) {
				found.add(o);
			}
		}
		int from = (page - 1) * PAGE_SIZE;
		if (from < 0 || from >= found.size()) {
			retCode(rep, opRep, ApiException.NOMOREDATA, "没有更多数据");
			return;
		}
		List<String[]> pageOrders = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
		retCode(rep, opRep, "000000", "交易成功");
		Element result = new Element("opResult");
		opRep.addContent(result);
		rep.addChild(result, "merchantID", merId);
		rep.addChild(result, "pindex", String.valueOf(page));
		rep.addChild(result, "count", String.valueOf(pageOrders.size()));
		Element set = new Element("opResultSet");
		opRep.addContent(set);
		for (String[] o : pageOrders) {
			Element order = new Element("order");
			set.addContent(order);
			rep.addChild(order, "orderId", o[1]);
			rep.addChild(order, "orderTime", o[2]);
			rep.addChild(order, "amount", o[3]);
			rep.addChild(order, "payStt", o[4]);
		}
	}

	private synchronized void refund(Element req, XML rep, Element opRep) {
		String merId = req.getChildText("merID");
		String orderId = req.getChildText("orderId");
		String orderDate = req.getChildText("orderDate");
		BigDecimal amount = new BigDecimal(req.getChildText("amount"));
		for (String[] o : orders) {
			if (o[0].equals(merId) && o[1].equals(orderId) && o[2].startsWith(orderDate)) {
				String key = merId + "/" + orderId;
				BigDecimal total = amount.add(refunded.containsKey(key) ? refunded.get(key) : BigDecimal.ZERO);
				if (total.compareTo(new BigDecimal(o[3])) > 0) {
					retCode(rep, opRep, "000004", "退款金额超过可退金额");
					return;
				}
				refunded.put(key, total);
				retCode(rep, opRep, "000000", "交易成功");
				Element result = new Element("opResult");
				opRep.addContent(result);
				rep.addChild(result, "merchantID", merId);
				rep.addChild(result, "orderId", orderId);
				rep.addChild(result, "amount", amount.toPlainString());
				rep.addChild(result, "refundedAmount", total.toPlainString());
				return;
			}
		}
		retCode(rep, opRep, "000003", "订单不存在");
	}

	private static void retCode(XML rep, Element opRep, String code, String msg) {
		rep.addChild(opRep, "retCode", code);
		rep.addChild(opRep, "errMsg", msg);
	}
}
