/*
 * Parses a reply XML string into a return code, error message, one result, one result set and the
 * signature text, which callers read back through getters after parseXML returns 0. parseXML walks
 * the direct children of the first opRep element and hands opResult and opResultSet elements to
 * retriveOpResult and retriveOpResultSet. It then reads the first signData element found anywhere
 * in the document. The result and resultSet fields are reused across calls, and each new opResult
 * or opResultSet first empties the previous object in place.
 */
package com.welberel.netpay.api;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class B2COPReply {

	private String retCode;
	private String errMsg;
	private String lastErr;
	private String signData;
	String opRepData;
	
	private OpResult result=new OpResult();
	private OpResultSet resultSet=new OpResultSet();
	
	/**
	 * Returns 0 on success and -1 on any failure, logging each failure. A missing required
	 * element, or an empty retCode, errMsg or signData element, makes item(0) or getFirstChild
	 * return null, and the exception that follows is caught by the outer catch, which also returns
	 * -1. Fields assigned before a failure keep their new values.
	 */
	public  int parseXML(String xmlContent){
		DOMParser parser=new DOMParser();
		try{
			try{
				// 禁止加载外部实体和外部DTD
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The text is read as it is given; the encoding declared in the XML prolog is not used.
				InputSource inputSource= new InputSource();
				inputSource.setCharacterStream(new StringReader(xmlContent));
				parser.parse(inputSource);
			}catch (SAXException se) {
				Trace.error("解析XML出错："+se.toString());
				return -1;
			} catch (IOException ioe) {
				Trace.error("解析XML发生IO异常："+ioe.toString());
				return -1;
			}
			Document doc=parser.getDocument();
			
			if(doc==null){
				Trace.error("解析器错误");
				return -1;
			}
			
			NodeList nodeList=doc.getElementsByTagName("opRep");
			if(nodeList==null){
				Trace.error("XML包格式错：找不到节点opRep");
				return -1;
			}
			Node node=nodeList.item(0);
			String name=node.getNodeName();
			if(!name.equals("opRep")){
				Trace.error("XML包格式错：找不到节点opRep");
				return -1;
			}
			nodeList=node.getChildNodes();
			for(int i=0;i<nodeList.getLength();i++){
				Node aNode=nodeList.item(i);
				if(aNode.getNodeType()==Node.ELEMENT_NODE){
					//node是一个元素节点
					
					if(aNode.getNodeName().equals("retCode")){
						Node cnode=aNode.getFirstChild();
						retCode=cnode.getNodeValue();
						
					}else if(aNode.getNodeName().equals("errMsg")){
						Node cnode=aNode.getFirstChild();
						errMsg=cnode.getNodeValue();					
						
					}else if(aNode.getNodeName().equals("opResult")){
						// Empties the old result in place, so a reference obtained earlier from
						// getOpResult is cleared as well; if opResult appears more than once, the
						// last one is kept.
						this.releaseOpResult();
						result=this.retriveOpResult(aNode);
						
					}else if(aNode.getNodeName().equals("opResultSet")){
						this.releaseOpResultSet();
						resultSet=this.retriveOpResultSet(aNode);	
						}//endif
					
				}//endif
			}
			
			// Searched in the whole document, not only under opRep, and only the first match is
			// read.
			nodeList=doc.getElementsByTagName("signData");
			if(nodeList==null){
				Trace.error("XML包格式错：找不到节点signData");
				return -1;
			}
			node=nodeList.item(0);
			name=node.getNodeName();
			if(!name.equals("signData")){
				Trace.error("XML包格式错：找不到节点signData");
				return -1;
			}

			Node cnode=node.getFirstChild();
			signData=cnode.getNodeValue();

			return 0;
	
	
		}catch(Exception e){
			Trace.error("解析XML发生错误:"+e.toString());
			return -1;
		}
		finally{
			parser=null;
		}

		
	
	}
	
	/**
	 * Each element child that has a first child becomes a NamedValue of its tag name and that
	 * child's node value; for example, <opResult><a>1</a><b/></opResult> yields only (a, 1). A
	 * first child that is itself an element gives a null value.
	 */
	public OpResult retriveOpResult(Node node){
		OpResult tmpResult=new OpResult();
		NodeList nodeList=node.getChildNodes();
		for(int i=0;i<nodeList.getLength();i++){
			Node aNode=nodeList.item(i);
			if(aNode.getNodeType()==Node.ELEMENT_NODE){
				String name=aNode.getNodeName();
				Node cnode=aNode.getFirstChild();
				if(cnode!=null){
					String value=cnode.getNodeValue();
					NamedValue nv=new NamedValue(name, value);
					tmpResult.addNamedValue(nv);	
				}
			}
		}
		return tmpResult;
	}
	
	/**
	 * Each element child becomes one OpResult whatever its tag name, kept in document order.
	 */
	public OpResultSet retriveOpResultSet(Node node){
		OpResultSet  tmpResultSet=new OpResultSet();
		NodeList nodeList=node.getChildNodes();
		for(int i=0;i<nodeList.getLength();i++){
			Node aNode=nodeList.item(i);
			if(aNode.getNodeType()==Node.ELEMENT_NODE){

				OpResult tmpResult=this.retriveOpResult(aNode);
				tmpResultSet.addOpResult(tmpResult);			
				}//end if
			}//end for

		
		return tmpResultSet;
	}
	
	private void releaseOpResult(){
		result.releaseAll();
	}
	private void releaseOpResultSet(){
		resultSet.releaseAll();
	}
	public String getErrorMessage(){
		return errMsg;
	}
	public String getLastErr(){
		return lastErr;
	}
	
	public String getRetCode(){
		return retCode;
	}
	public String getSignData(){
		return signData;
	}
	public OpResult getOpResult(){
		return result;
	}
	public OpResultSet getOpResultSet(){
		return resultSet;	
	}

}
