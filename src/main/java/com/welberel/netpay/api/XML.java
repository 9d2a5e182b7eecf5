/*
 * Wraps one JDOM Document for gateway messages: readFrom parses text, newDocument starts a bare
 * root, and addChild appends elements under the root or a given parent. getXmlStr then serialises
 * either the whole document or a single element.
 */
package com.welberel.netpay.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * JDOM 文档的读写。输出只用一种原样格式(不缩进、不改动文本)，同一元素解析后再输出得到与签名时相同的文本。
 */
public class XML {

	private Document document;

	public XML(Document document) {
		this.document = document;
	}

	public static Document LoadFromStream(InputStream is) throws JDOMException, IOException {
		return new SAXBuilder().build(is);
	}

	public static XML readFrom(String content) throws JDOMException, IOException {
		return new XML(new SAXBuilder().build(new StringReader(content)));
	}

	public static XML newDocument(String rootName) {
		return new XML(new Document(new Element(rootName)));
	}

	public Element getRoot() {
		return document.getRootElement();
	}

	public String getChildValue(String name) {
		// JDOM gives null when the root has no child of that name; otherwise it gives the child's
		// text untrimmed, or an empty string for an empty element.
		return getRoot().getChildText(name);
	}

	/**
	 * Same result as getChildValue(name); both names are kept for callers.
	 */
	public String getChildText(String name) {
		return getChildValue(name);
	}

	public String getChildValue(Element parent, String name) {
		return parent.getChildText(name);
	}

	public Element addChild(String name) {
		Element child = new Element(name);
		getRoot().addContent(child);
		return child;
	}

	public Element addChild(Element parent, String name, String value) {
		Element child = new Element(name);
		child.setText(value);
		parent.addContent(child);
		return child;
	}

	/**
	 * 整个文档，声明为 GBK(报文按 GBK 传送)
	 */
	public String getXmlStr() {
		return getXmlStr("GBK");
	}

	public String getXmlStr(String encoding) {
		// The result is still a Java String: the encoding only names the declaration and decides
		// which characters become character references, so callers must turn it into bytes with
		// the same charset.
		return new XMLOutputter(Format.getRawFormat().setEncoding(encoding)).outputString(document);
	}

	/**
	 * 单个元素，不带声明
	 */
	public String getXmlStr(Element element) {
		// This text is what the signature covers, so parsing and re-serialising an element through
		// this same raw format must reproduce it exactly.
		return new XMLOutputter(Format.getRawFormat()).outputString(element);
	}
}
