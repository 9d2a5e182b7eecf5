/*
 * Holds one name and its text value as public mutable fields.
 */
package com.welberel.netpay.api;

public class NamedValue {
	public String name;
	public String value;
	
	public NamedValue(String nm, String va){
		name=nm;
		value=va;
	}

}
