/*
 * Collects name/value pairs in insertion order and renders them as a request XML string with the
 * merchant ID first; each getXML call rebuilds the text from every pair added so far, and no
 * method removes pairs.
 */
package com.welberel.netpay.api;

import java.util.Vector;

public class B2COPRequest {

	class RequestParam{
		public String paramName;
		public String paramValue;
		
		/**
		 * A null value is stored as an empty string, so escapeXml never receives null; for
		 * example, addParam("memo", null) renders <memo></memo>.
		 */
		public RequestParam(String na, String va){
			paramName=na;
			if(va==null)
				paramValue="";
			else
				paramValue=va;
		}
	}
	
	private Vector params=new Vector(20);
	
	public void addParam(String paramName, String paramValue){
		// Duplicate names are kept, and each is written as its own element.
		params.add(new RequestParam(paramName,paramValue));
	}
	
	public String getXML(){
		return this.createRequestXML(params);
	}
	
	/**
	 * merID is always written first, then the params in the order they were added. Names are
	 * written as given and only values are escaped. For example, ("amt", "a<b") gives
	 * <amt>a&lt;b</amt>.
	 */
	private String createRequestXML(Vector pas){
		StringBuffer sBuffer=new StringBuffer();
		sBuffer.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		sBuffer.append("<CZBANKB2C>");
		sBuffer.append("<opReq>");
		sBuffer.append("<merID>" + APIConstance.merchantId + "</merID>");
		for(int i=0;i<pas.size(); i++){
			RequestParam par=(RequestParam)pas.elementAt(i);
			sBuffer.append("<" + par.paramName + ">" + escapeXml(par.paramValue) + "</" + par.paramName + ">");
		}
		sBuffer.append("</opReq>");
		sBuffer.append("</CZBANKB2C>");
		String xmlcontent=sBuffer.toString();
		sBuffer=null;
		
		return xmlcontent;
	}
	
	/**
	 * Replaces the five XML special characters with entity references and copies every other
	 * character unchanged.
	 */
	private static String escapeXml(String value){
		StringBuffer out=new StringBuffer(value.length());
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			switch(c){
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}	
}
