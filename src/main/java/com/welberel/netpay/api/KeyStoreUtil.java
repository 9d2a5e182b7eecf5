/*
 * Loads certificates and private keys from JKS keystore files, signs text as PKCS7 with the client
 * certificate, and verifies PKCS7 signatures from the server. Both verify methods run the same
 * ordered checks and stop at the first failure, and each step has its own code: -1 when the
 * embedded text differs from the expected text, -2 when the chain check against the configured CA
 * fails, -3 when the first certificate has expired, -4 when the configured server certificate is
 * not in the signature, -5 when signature verification fails, and -6 on any exception. They differ
 * only in where the expected text comes from.
 */
package com.welberel.netpay.api;

import com.koalii.svs.SvsHelper;
import com.koalii.svs.SvsSign;
import com.koalii.svs.SvsVerify;
import com.koalii.svs.X509CertChecker;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * 证书、签名、验签工具
 *
 */
public class KeyStoreUtil {
	
	/**
	 * 获取证书
	 * @param filePath
	 * @param alias 证书别名
	 * @param pwd keyStore密码
	 * @return Certificate
	 */
	public static Certificate getCertificate(String filePath, String alias, String pwd) {
		// Returns null, after logging, when the file cannot be read, the password is wrong or any
		// other exception occurs; a missing alias also yields null from KeyStore.getCertificate.
		try {
	        char[] charPwd = pwd.toCharArray(); //keyStore密码
	        KeyStore ks = KeyStore.getInstance("jks");       
	        FileInputStream in = new FileInputStream(filePath); //读取证书库
	        ks.load(in, charPwd);
	        in.close();
	        Certificate cert = ks.getCertificate(alias);
			return cert;
		} catch (Exception e) {
			Trace.error("method getCertificate exception:" + e.toString());
		}
		return null;
	}

	/**
	 * 获取私钥
	 * @param filePath
	 * @param alias 证书别名
	 * @param jksPwd keyStore密码
	 * @param keyPwd 私钥密码
	 * @return PrivateKey
	 */
	public static PrivateKey getPrivateKey(String filePath, String alias, String jksPwd,String keyPwd) {
		// The keystore password opens the file and the key password opens the entry. A missing
		// alias gives null, and an entry that is not a private key fails the cast and is caught,
		// which also gives null.
		try {
	        char[] charJksPwd = jksPwd.toCharArray(); //keyStore密码
	        char[] charKeyPwd = keyPwd.toCharArray(); //私钥密码
	        KeyStore ks = KeyStore.getInstance("jks");
	        FileInputStream in = new FileInputStream(filePath); //读取证书私钥
	        ks.load(in, charJksPwd);
	        in.close();
	        PrivateKey prKey = (PrivateKey)ks.getKey(alias, charKeyPwd);
			return prKey;
		} catch (Exception e) {
			Trace.error("method getPrivateKey exception:" + e.toString());
		}
		return null;
	}
	
	/**
	 * 验签xml
	 * @param repContent 应答报文
	 * @return 0成功，负数为失败
	 */
	public static int verifySignDataXML(String repContent) {
		try{
			// The expected text is the opRep element as serialized by the XML helper, while the
			// PKCS7 data is read from signData under the signed element; the two strings must
			// match exactly, so any difference in how opRep is serialized fails step 1.
			XML xml = XML.readFrom(repContent);
			Element root = xml.getRoot();
			Element repElement = root.getChild("opRep");
			Element signElement = root.getChild("signed");
			String origData = xml.getXmlStr(repElement);
			String signedMsg = xml.getChildValue(signElement, "signData");
			

			byte[] oriDataByte = SvsHelper.getOriData(signedMsg);
			String oriString = new String(oriDataByte,"GBK");
			
			
			if(origData.equals(oriString)){
				Trace.info("1验签通过");
			}else{
				Trace.error("1验签不正确，数据被篡改");
				return -1;
			}
			
			X509Certificate[] certs = SvsHelper.getCerts(signedMsg); 

			X509Certificate caCert = X509CertChecker.parseX509Cert(APIConstance.Operation_CA2);	
			// 调用方法校验证书链
			int vet = X509CertChecker.checkCertNotCheckTime(caCert, certs[0]);
			
			if(vet == -1){
				Trace.error("2验签失败，参数错误");
				return -2;
			}
			else if(vet == 0){
				Trace.info("2证书信任链验证通过");
			}
			else if(vet == 600){
				Trace.error("2无效的证书链(无法匹配证书上级证书)");
				return -2;		
			}else if(vet == 900){
				Trace.error("2无效的证书链(用户证书的签名错误)");
				return -2;	
			}else if(vet == 1000){   
				Trace.error("2签发者证书的签名错误");
				return -2;
			}else{
				Trace.error("2证书信任链验证错误");
				return -2;
			}
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			try{
				// Only expiry is caught here and returns -3; a certificate that is not yet valid
				// throws a different exception, which reaches the outer catch and returns -6.
				certs[0].checkValidity(date);
			}catch(CertificateExpiredException e){
				Trace.error("3证书过期" + e.toString());
				return -3;
			}
	      
			Trace.info("3证书在有效期内");
			
			Certificate certificate = getCertificate(APIConstance.serverCerFile, APIConstance.serverPublicKeyAlias,
					APIConstance.serverCerPwd);
			boolean verifyPass = false;
			// Passes if any certificate in the signature equals the configured server certificate;
			// if that keystore cannot be loaded, certificate is null and the call throws, which
			// gives -6.
			for(int i=0; i<certs.length;i++){
				Certificate cert = certs[i];
				if(certificate.equals(cert)){
					verifyPass = true;
					break;
				}else{
					verifyPass = false;
				}
			}
			if(verifyPass == false){
				Trace.error("4签名证书不正确");
				return -4;
			}
			Trace.info("4签名证书正确");
			
			SvsVerify svsVerify = new SvsVerify();
			int code =  svsVerify.verifyPkcs7Sign(null, signedMsg);
			switch (code) {
			case 0:
				Trace.info("5验签成功");
				return 0;
			case -1:
				Trace.error("5验签参数错误");
				return -5;
			case 1:
				Trace.error("5验签参数失败");
				return -5;
			default:
				Trace.error("5验签失败，其他错误");
				return -5;
			}
		}catch(Exception e){
			Trace.error("6验签过程发生异常：" + e.toString());
			return -6;
		}
	}
	
	/**
	 * 签名
	 * @param oriData 原文
	 * @return PKCS7签名数据，失败返回null
	 */
	public static String signData(String oriData){
		Trace.info("签名前原文：" + oriData);
		String signedData = null;
		try{
			SvsSign svsSign = new SvsSign();
			svsSign.initSignCertAndKey(APIConstance.clientCertFile, APIConstance.clientCertPassword);
			// The text is signed as GBK bytes, and the verify methods decode the embedded data as
			// GBK before comparing, so both sides use the same charset.
			signedData = svsSign.pkcs7SignData(oriData.getBytes("GBK"));
		}catch(Exception e){
			Trace.error("签名过程发生异常：" + e.toString());
			return null;
		}
		Trace.info("签名后密文：" + signedData);
		return signedData;
	}

	/**
	 * 验签
	 * @param origData 原文
	 * @param signedMsg 签名数据
	 * @return 0成功，负数为失败
	 */
	public static int verifySignData(String origData, String signedMsg) {
		// Runs the same five checks with the same codes as verifySignDataXML, but origData comes
		// from the caller instead of the reply.
		try{
			byte[] oriDataByte = SvsHelper.getOriData(signedMsg);
			
			String oriString = new String(oriDataByte,"GBK");
			
			
			if(origData.equals(oriString)){
				Trace.info("1验签通过");
			}else{
				Trace.error("1验签不正确，数据被篡改");
				return -1;
			}
			
			X509Certificate[] certs = SvsHelper.getCerts(signedMsg); 
		
			X509Certificate caCert = X509CertChecker.parseX509Cert(APIConstance.Operation_CA2);	
			// 调用方法校验证书链
			int vet = X509CertChecker.checkCertNotCheckTime(caCert, certs[0]);
			
			if(vet == -1){
				Trace.error("2验签失败，参数错误");
				return -2;
			}
			else if(vet == 0){
				Trace.info("2证书信任链验证通过");
			}
			else if(vet == 600){
				Trace.error("2无效的证书链(无法匹配证书上级证书)");
				return -2;		
			}else if(vet == 900){
				Trace.error("2无效的证书链(用户证书的签名错误)");
				return -2;	
			}else if(vet == 1000){   
				Trace.error("2签发者证书的签名错误");
				return -2;
			}else{
				Trace.error("2证书信任链验证错误");
				return -2;
			}
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			try{
				certs[0].checkValidity(date);
			}catch(CertificateExpiredException e){
				Trace.error("3证书过期" + e.toString());
				return -3;
			}
	      
			Trace.info("3证书在有效期内");
			
			Certificate certificate = getCertificate(APIConstance.serverCerFile, APIConstance.serverPublicKeyAlias,
					APIConstance.serverCerPwd);
			boolean verifyPass = false;
			for(int i=0; i<certs.length;i++){
				Certificate cert = certs[i];
				if(certificate.equals(cert)){
					verifyPass = true;
					break;
				}else{
					verifyPass = false;
				}
			}
			if(verifyPass == false){
				Trace.error("4签名证书不正确");
				return -4;
			}
			Trace.info("4签名证书正确");
			
			SvsVerify svsVerify = new SvsVerify();
			int code =  svsVerify.verifyPkcs7Sign(null, signedMsg);
			switch (code) {
			case 0:
				Trace.info("5验签成功");
				return 0;
			case -1:
				Trace.error("5验签参数错误");
				return -5;
			case 1:
				Trace.error("5验签参数失败");
				return -5;
			default:
				Trace.error("5验签失败，其他错误");
				return -5;
			}
		}catch(Exception e){
			Trace.error("6验签过程发生异常：" + e.toString());
			return -6;
		}
	}
	
	
}
