/*
 * Holds the header fields by name in the order added, plus a total that callers set and read.
 */
package com.velvora.app.pbc.pidr.report.message.form;

import com.velvora.app.pbc.pidr.report.message.form.field.HeadField;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Head implements Serializable{
	private static final long serialVersionUID = 1L;
	private Map<String,HeadField> head = new LinkedHashMap<String, HeadField>();
	private int total = 0;
	
	public Head(){
		
	}
	
	public void addField(HeadField field){
		this.head.put(field.getName(), field);
	}
	
	public void setValue(String name,String value){
		// The field must have been added under this name first; otherwise get returns null and
		// this throws.
		head.get(name).setValue(value);
	}
	
	public Map<String, HeadField> getHead(){
		return head;
	}
	
	public int getTotal(){
		return this.total;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
}
