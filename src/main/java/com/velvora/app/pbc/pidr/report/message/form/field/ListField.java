/*
 * A field that collects values into a list instead of holding one.
 */
package com.velvora.app.pbc.pidr.report.message.form.field;

import com.velvora.app.pbc.pidr.report.message.form.Field;

import java.util.LinkedList;
import java.util.List;

public class ListField extends Field {
	private static final long serialVersionUID = 1L;
	
	private List<String> list = new LinkedList<String>();
	
	public ListField(){
		
	}
	
	public void setValue(String value){
		// Each call appends, so setting "a" then "b" keeps both in that order.
		this.list.add(value);
	}
	
	public List<String> getValue(){
		return this.list;
	}
	
	public void clear(){
		this.list.clear();
	}
}
