/*
 * Builds signed XML requests for order query and refund, sends them over a B2CConnection and
 * checks the signed XML reply before parsing it. Each public operation validates its arguments,
 * adds the request fields under opReq, signs that element's XML with the client certificate,
 * appends the signature under signed, and calls executeOperation. executeOperation encodes the
 * request, sends it, decodes the reply and verifies it. Configuration comes from static
 * APIConstance fields, so initialize must run before any operation. Failures are logged through
 * Trace and returned as null rather than thrown.
 */
package com.welberel.netpay.api;

import com.koalii.svs.SvsException;
import com.koalii.svs.SvsHelper;
import com.koalii.svs.SvsSign;
import com.koalii.svs.SvsVerify;
import com.koalii.svs.X509CertChecker;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

public class APITransaction {
	
	/**
	 * Shared by executeOperation, execute and executeForDemo. It is created on first use and then
	 * reused for every later request, whatever URL is passed.
	 */
	private B2CConnection connection;
	
	/**
	 * Loads the configuration into APIConstance's static state, so it affects every instance, even
	 * though the lock is held only on this instance.
	 */
	public synchronized void initialize(String fileName) throws ApiException
	{
		
		APIConstance.initialize(fileName);
	}
	
	public static void initialize(InputStream is) throws ApiException{
		APIConstance.initialize(is);
	}
	
	/**
	 * Returns the decoded reply only when verifySignData returns 0 or more. Any exception, a null
	 * decode or a failed verification yields null.
	 */
	public String executeOperation(String reqData,String reqURL){
		String repContent = null;
		String content = "";
		try{
			Trace.info("请求报文:" + reqData);
			System.out.println("apitransaction 第62行 请求报文:" + reqData);
			Trace.info("请求地址:" + reqURL);
			System.out.println("apitransaction 第62行 请求地址:" + reqURL);
			// The request travels as GBK bytes, then Base64, then URL-encoded as UTF-8. The
			// response is Base64-decoded back into text as GBK.
			content = URLEncoder.encode(base64Encode(reqData.getBytes("GBK")), "UTF-8");
			// SSL is chosen from APIConstance.serverURL, not from reqURL, and only when the
			// connection is first built.
			if(connection == null)
			{
				boolean useSSL = false;
				if(APIConstance.serverURL.toLowerCase().indexOf("https") != -1)
				{
					useSSL = true;
				}
				connection = new B2CConnection(useSSL);
			}
			System.out.println("apitransaction 第62行 封装后请求报文:" + content);
			repContent = connection.sendAndReceive(reqURL, content);
			System.out.println("apitransaction 第62行 接收到响应报文:" + repContent);
			// If the reply is null, base64Decode catches the resulting exception and returns null,
			// which the check below logs as a communication error.
			repContent = base64Decode(repContent);
			Trace.info("响应报文:" + repContent);
			System.out.println("apitransaction 第62行 响应报文:" +repContent);
			if(repContent == null){
				Trace.error("通讯异常!");
				return null;
			}
			// The negative codes -1, -2 and -4 all mean rejection; only 0 lets the reply through.
			int ret = verifySignData(repContent);
			System.out.println("apitransaction 第62行 验签完成:" + ret);
			if(ret < 0){
				return null;
			}
			return repContent;
			
		}catch(Throwable e){
			Trace.error("method executeOperation exception:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Sends reqData as given, without Base64 or URL encoding and without signature checking, and
	 * returns the raw reply or null.
	 */
	public String execute(String reqData,String reqURL){
		String repContent = null;
		try{
			Trace.info("请求报文:" + reqData);
			Trace.info("请求地址:" + reqURL);
			if(connection == null)
			{
				boolean useSSL = false;
				if(APIConstance.serverURL.toLowerCase().indexOf("https") != -1)
				{
					useSSL = true;
				}
				connection = new B2CConnection(useSSL);
			}
			repContent = connection.sendAndReceive(reqURL, reqData);
			Trace.info("响应报文:" + repContent);
			if(repContent == null){
				Trace.error("通讯异常!");
				return null;
			}
			return repContent;
			
		}catch(Throwable e){
			Trace.error("method execute exception:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Follows the same path as execute, but also prints the stack trace on failure.
	 */
	public String executeForDemo(String reqData,String reqURL){
		String repContent = null;
		
		try{
			Trace.info("请求报文:" + reqData);
			Trace.info("请求地址:" + reqURL);
			if(connection == null)
			{
				boolean useSSL = false;
				if(APIConstance.serverURL.toLowerCase().indexOf("https") != -1)
				{
					useSSL = true;
				}
				connection = new B2CConnection(useSSL);
			}
			repContent = connection.sendAndReceive(reqURL, reqData);
			Trace.info("响应报文:" + repContent);
			if(repContent == null){
				Trace.error("通讯异常!");
				return null;
			}
			return repContent;
			
		}catch(Throwable e){
			e.printStackTrace();
			Trace.error("method executeForDemo exception:" + e.toString());
		}
		return null;
	}
	/**
	 * This signs the GBK bytes of oriData, loading the certificate and key on
	 * every call. It returns null on any failure.
	 */
	private String signData(String oriData){
		String signedData = null;
		try {
			SvsSign svsSign = new SvsSign();
			svsSign.initSignCertAndKey(APIConstance.clientCertFile, APIConstance.clientCertPassword);
			signedData =svsSign.pkcs7SignData(oriData.getBytes("GBK"));
		} catch (Exception e) {
			Trace.error("请求报文签名错误:" + e.getMessage());
			return null;
		}
		
		return signedData;
	}
	
	/**
	 * Checks the reply in five ordered steps. It returns 0 on success and -1 for a content
	 * mismatch, a chain or validity failure, or any parsing exception. It returns -4 when the
	 * signer is not the configured server certificate and -2 when the PKCS#7 signature check
	 * fails.
	 */
	private int verifySignData(String repContent) {
		try {
			XML xml = XML.readFrom(repContent);
			Element root = xml.getRoot();
			Element repElement = root.getChild("opRep");
			String origData = xml.getXmlStr(repElement);
			Element signElement = root.getChild("signed");
			String signedMsg = xml.getChildValue(signElement, "signData");
	
			// The opReq element as serialized by XML must equal, character for character, the
			// content carried inside the signature read as GBK. Any formatting difference counts
			// as tampering.
			byte[] oriDataByte = SvsHelper.getOriData(signedMsg);
			String oriString = new String(oriDataByte,"GBK");
			if(!origData.equals(oriString)){
				Trace.error("验签不正确，数据被篡改");
				return -1;
			}
			Trace.info("验证签名第一步：对比原文和密文相等");
			
			// Only certs[0] is treated as the signer for the chain and validity checks. Time is
			// skipped in the chain check and tested separately in step three.
			X509Certificate[] certs = SvsHelper.getCerts(signedMsg);
			X509Certificate caCert = X509CertChecker.parseX509Cert(APIConstance.Operation_CA2);
			int vet = X509CertChecker.checkCertNotCheckTime(caCert, certs[0]);
			// Only code 0 continues. Every other code returns -1 with its own log message.
			if(vet == -1){
				Trace.error("验证签名第二步：参数错误");
				return -1;
			}else if ( vet == 0){
				Trace.info("验证签名第二步：证书信任链验证通过");
			}else if(vet == 600){
				Trace.error("验证签名第二步：无效的证书链(无法匹配证书上级证书)");
				return -1;
			}else if(vet == 900){
				Trace.error("验证签名第二步：无效的证书链(用户证书签名错误)");
				return -1;
			}else if(vet == 1000){
				Trace.error("验证签名第二步：签发者证书签名错误");
				return -1;
			}else{
				Trace.error("验证签名第二步：证书信任链验证错误");
				return -1;
			}
			
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			try
			{
				// Only expiry is caught here. A certificate that is not yet valid throws a
				// different exception, which the outer catch turns into -1.
				certs[0].checkValidity(date);
				Trace.info("验证签名第三步：验证签名证书有效期通过");
			}
			catch(CertificateExpiredException e)
			{
				Trace.error("验证签名第三步：签名证书过期");
				return -1;
			}
			
			// This step passes when the configured server certificate equals any certificate in
			// the signature, not necessarily certs[0].
			Certificate certificate = KeyStoreUtil.getCertificate(APIConstance.serverCerFile,
					APIConstance.serverPublicKeyAlias, APIConstance.serverCerPwd);
			boolean verifyPass=false;
			for (int i = 0; i<certs.length; i++) {
				Certificate cert = certs[i];
				if(certificate.equals(cert)){
					verifyPass =true;
					break;
				}else{
					verifyPass = false;
				}
			}
			if(!verifyPass){
				Trace.error("验证签名第四步：签名证书非指定证书");
				return -4;
			}else{
				Trace.info("验证签名第四步：签名证书是指定证书");
			}
			
			SvsVerify svsVerify = new SvsVerify();
			int code = svsVerify.verifyPkcs7Sign(null, signedMsg);
			// Codes -1, 1 and any unlisted value all map to -2; only 0 succeeds.
			switch(code){
				case -1:
					Trace.error("验证签名第五步：返回报文验签参数错误");
					return -2;
				case 1:
					Trace.error("验证签名第五步：API交易验签失败");
					return -2;
				case 0:
					Trace.info("验证签名第五步：API交易验签成功");
					return 0;
				default:
					Trace.error("验证签名第五步：API交易验签失败,其他错误");
					return -2;
			}
		} catch (Exception e) {
			Trace.error("验证签名发生异常:" + e.toString());
			return -1;
		}
	}
	/**
	 * Needs a merchant id plus either an order id or both begin and end times. For example,
	 * orderId "" with begTime set but endTime null is rejected. pindex defaults to "1" when blank.
	 * Returns the parsed reply, or null on a validation, signing, transport, verification or parse
	 * failure.
	 */
	public B2COPReply QueryOrderRes(String merId,String begTime,String endTime,String orderId,String payStt,String pindex){
		if(merId == null || merId.trim().length() == 0){
			Trace.error("商户号不能为空");
			return null;
		}
		if((orderId == null || orderId.trim().length() == 0) 
				&& ((begTime == null || begTime.trim().length() == 0) 
						|| (endTime == null || endTime.trim().length() == 0))){
			Trace.error("订单号和查询起始时间不能同时为空");
			return null;
		}
		XML xml = XML.newDocument("CZBANKB2C");
		Element reqElem = xml.addChild("opReq");
		if(pindex != null && pindex.trim().length() > 0){
			xml.addChild(reqElem,"pindex",pindex);
		}else{
			 xml.addChild(reqElem,"pindex","1");
		}
		// This is always true here, since a blank merId has already returned above.
		if(merId != null && merId.trim().length() != 0){
			xml.addChild(reqElem,"merID",merId);
			if(begTime != null && begTime.trim().length() > 0){
				xml.addChild(reqElem,"beginTime",begTime);
			}
			if(endTime != null && endTime.trim().length() > 0){
				xml.addChild(reqElem,"endTime",endTime);
			}
			if(orderId != null && orderId.trim().length() > 0){
				xml.addChild(reqElem,"orderId",orderId);
			}
			if(payStt != null && payStt.trim().length() > 0){
				xml.addChild(reqElem,"payStt",payStt);
			}
			System.out.println("现在是aprtransaction的第405行，还没报错   xml----" + xml.getXmlStr());
			// interfaceName and interfaceVersion must be added before reqElem is serialized on the
			// next lines, or they would fall outside the signed text.
			xml.addChild(reqElem, "interfaceName", "CZB_B2B_ORDER_QUERY");
			xml.addChild(reqElem, "interfaceVersion", APIConstance.version);
			String reqStr = xml.getXmlStr(reqElem);
			String signedData = signData(reqStr);
			System.out.println("现在是aprtransaction的第412行 签名完成，签名数据为："+signedData);
			if(signedData == null){ 
				return null;
			}
			// The signature is placed beside opReq, not inside it, so the signed text covers opReq
			// alone.
			Element signedElem = xml.addChild("signed");
			xml.addChild(signedElem, "signData", signedData);
			String repXML = executeOperation(xml.getXmlStr(),APIConstance.serverOrderQueryUrl);
			System.out.println("现在是aprtransaction的第418行 ，reqXML："+repXML);
			if(repXML == null){
				return null;
			}
			B2COPReply reply = new B2COPReply();
			int ret = reply.parseXML(repXML);
			if(ret != 0){
				return null;
			}
			return reply;
		}
		return null;
	}
	
	/**
	 * Uses the same validation and request layout as QueryOrderRes, with a different interface
	 * name and URL, and returns the verified reply XML unparsed.
	 */
	public String QueryOrderXML(String merId,String begTime,String endTime,String orderId,String payStt,String pindex){
		if(merId == null || merId.trim().length() == 0){
			Trace.error("商户号不能为空");
			return null;
		}
		if((orderId == null || orderId.trim().length() == 0) 
				&& ((begTime == null || begTime.trim().length() == 0) 
						|| (endTime == null || endTime.trim().length() == 0))){
			Trace.error("订单号和查询起始时间不能同时为空");
			return null;
		}
		XML xml = XML.newDocument("CZBANKB2C");
		Element reqElem = xml.addChild("opReq");
		if(pindex != null && pindex.trim().length() > 0){
			xml.addChild(reqElem,"pindex",pindex);
		}else{
			 xml.addChild(reqElem,"pindex","1");
		}
		if(merId != null && merId.trim().length() != 0){
			xml.addChild(reqElem,"merID",merId);
			if(begTime != null && begTime.trim().length() > 0){
				xml.addChild(reqElem,"beginTime",begTime);
			}
			if(endTime != null && endTime.trim().length() > 0){
				xml.addChild(reqElem,"endTime",endTime);
			}
			if(orderId != null && orderId.trim().length() > 0){
				xml.addChild(reqElem,"orderId",orderId);
			}
			if(payStt != null && payStt.trim().length() > 0){
				xml.addChild(reqElem,"payStt",payStt);
			}
			xml.addChild(reqElem, "interfaceName", "CZB_B2C_QUERY");
			xml.addChild(reqElem, "interfaceVersion", APIConstance.version);
			String reqStr = xml.getXmlStr(reqElem);
			String signedData = signData(reqStr);
			if(signedData == null){ 
				return null;
			}
			Element signedElem = xml.addChild("signed");
			xml.addChild(signedElem, "signData", signedData);
			String repXML = executeOperation(xml.getXmlStr(),APIConstance.serverAPIURL);
			return repXML;
		}
		return null;
	}
	
	/**
	 * All five fields are required. orderDate must be eight digits forming a real yyyyMMdd date,
	 * and amount must parse as a number.
	 */
	public B2COPReply Refund(String merId,String operator,String orderId,String orderDate,String amount){
		if(merId == null || merId.trim().length() == 0){
			Trace.error("商户号不能为空");
			return null;
		}
		if(operator == null || operator.trim().length() == 0){
			Trace.error("操作员不能为空");
			return null;
		}
		if(orderId == null || orderId.trim().length() == 0){
			Trace.error("退款订单号输入不能为空");
			return null;
		}
		if (orderDate == null || !isValidDate(orderDate, "yyyyMMdd")){
			Trace.error("退款订单日期输入错误");
			return null;
		}
		if( amount == null){
			Trace.error("退款金额不能为空");
			return null;
		}
		if(!moneyCheck(amount)){
			Trace.error("退款金额输入不合法");
			return null;
		}
			
		// Positive amounts only: "0.00" passes moneyCheck but is rejected here.
		if(Double.parseDouble(amount) <=0 ){
			Trace.error("退款金额输入不合法");
			return null;
		}
		
		XML xml = XML.newDocument("CZBANKB2C");
		Element reqElem = xml.addChild("opReq");
		xml.addChild(reqElem,"merID",merId);
		xml.addChild(reqElem,"operator",operator);
		xml.addChild(reqElem,"orderId",orderId);
		xml.addChild(reqElem,"orderDate",orderDate);
		xml.addChild(reqElem,"amount",amount);
		xml.addChild(reqElem, "interfaceName", "CZB_B2C_REFUND");
		xml.addChild(reqElem, "interfaceVersion", APIConstance.version);
		String reqStr = xml.getXmlStr(reqElem);
		String signedData = signData(reqStr);
		if(signedData == null){ 
			return null;
		}
		Element signedElem = xml.addChild("signed");
		xml.addChild(signedElem, "signData", signedData);
		// Unlike the query methods, the document is serialized with the "GBK" argument.
		String repXML = executeOperation(xml.getXmlStr("GBK"),APIConstance.serverAPIURL);
		if(repXML == null){
			return null;
		}
		B2COPReply reply = new B2COPReply();
		int ret = reply.parseXML(repXML);
		if(ret != 0){
			return null;
		}
		return reply;
	}
    /**
     * dateStr must have the pattern's length, contain only ASCII digits, and parse under
     * non-lenient rules. With "yyyyMMdd", an eight-digit string whose month part is 13 passes the
     * first two tests but fails parsing. A null dateStr throws NullPointerException.
     */
    public static boolean isValidDate(String dateStr, String pattern) {
    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    	final String DIGITS = "0123456789";
        if (dateStr.length() != pattern.length()) {
        	return false;
        }
        for (int i = 0; i < dateStr.length(); i++) {
            if (DIGITS.indexOf(dateStr.substring(i, i + 1)) == -1) {
            	return false;
          }
        }
        try {
	        sdf.setLenient(false);
	        sdf.parse(dateStr);
        } catch (ParseException e) {
        	return false;
        }

        return true;
   }

	   /**
	    * Accepts any text Float.parseFloat takes after trimming, including signs and exponent
	    * forms such as "1e3". It does not check sign or scale.
	    */
	   public static boolean moneyCheck(String moneyString) {
	         if (moneyString == null) {
	            return false;
	         }
	         try {
	            Float.parseFloat(moneyString.trim());
	            return true;
	         } catch (NumberFormatException e) {
	            return false;
	         }
	   }
	
	/**
	 * Replaces each non-overlapping occurrence from left to right. For replace("a-b-c", "-", "+"),
	 * it finds "-" at index 1, builds "a+" and keeps "b-c". Next it builds "a+b+" and keeps "c",
	 * then returns "a+b+c".
	 */
	public static String replace(String strSource, String strFrom, String strTo)
    {
        String strDest = "";

        int intFromLen = strFrom.length();
        int intPos;

        while ((intPos = strSource.indexOf(strFrom)) != -1)
        {
            strDest = strDest + strSource.substring(0, intPos);

            strDest = strDest + strTo;

            strSource = strSource.substring(intPos + intFromLen);
        }

        strDest = strDest + strSource;

        return strDest;
    }
    
    /**
     * Runs an order query over a wide time range, using the configuration path from the first
     * argument or a fixed default, and prints fields of the first result. A null reply makes
     * getRetCode throw, and the catch prints that exception.
     */
    public static void main(String[] args)  throws ApiException, SvsException
    {
    	    	
      
      APITransaction api = new APITransaction();
      
      api.initialize(args.length > 0 ? args[0] : "C:/DevWork/payapi/MerchantConfig.xml");
      
      try{
      
      B2COPReply reply = api.QueryOrderRes("754921084", "20090101010101","20191201010101","","" ,"1");
      System.out.println("订单查询信息：" + reply.getRetCode());  
      System.out.println("订单查询信息：" + reply.getOpResult().getValueByName("merchantID"));      
      OpResultSet ors = reply.getOpResultSet();
      OpResult or = ors.getOpresult(0); 
      System.out.println("订单查询信息：" + or.getValueByName("orderId"));
      
      
    }
    catch(Exception e){
    	System.out.println(e);
    }
      
    }
    
	/**
	 * Returns null if encoding throws. URLEncoder.encode then fails on the null, and
	 * executeOperation catches that failure.
	 */
	private String base64Encode(byte[] bytes)
	{
		try {
			return new String(Base64.encode(bytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Base64-decodes the platform-default bytes of the text and reads the result as GBK. A null
	 * input or a decoding exception yields null.
	 */
	private String base64Decode(String string)
	{
		try {
			return new String(Base64.decode(string.getBytes()),"GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
