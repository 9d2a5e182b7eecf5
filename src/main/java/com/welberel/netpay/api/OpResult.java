/*
 * Stores name/value pairs in insertion order, with lookup by index or by name.
 */
package com.welberel.netpay.api;

import java.util.Vector;

public class OpResult {
	private Vector result=new Vector(20);
	public void addNamedValue(NamedValue nv){
		result.add(nv);
	}
	public int getNamedValueNum(){
		return result.size();
	}
	public NamedValue getNamedValue(int i){
		if(result.size()<=i)
			return null;
		return (NamedValue)result.elementAt(i);
	}
	/**
	 * Returns the first match's value, which can be null, or an empty string when no pair has that
	 * name.
	 */
	public String getValueByName(String name){
		if(result.size()<1)
			return "";
		NamedValue nv;
		for(int i=0; i<result.size(); i++){
			nv=(NamedValue)result.elementAt(i);
			if(nv.name.equals(name))
				return nv.value;
		}
		return "";
	}
	public void releaseAll(){
		result.removeAllElements();
	}
}
