/*
 * Keeps the header and the forms, keyed by form code in the order added; adding a form with an
 * existing code replaces the earlier one.
 */
package com.velvora.app.pbc.pidr.report.message.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormManager
{
	private Head head = null;
	private Map<String, Form> forms = new LinkedHashMap<String, Form>();
	
	public FormManager(){
				
	}
	
	public Head getHead()
	{
		return head;
	}
	public void setHead(Head head)
	{
		this.head = head;
	}
	
	
	public void addForm(Form form){
		this.forms.put(form.getCode(), form);
	}
	
	public boolean contains(String formName){
		return this.forms.containsKey(formName);
	}
	
	public Inf getInf(String formName) throws Exception{
		// An unknown name gives null here and a NullPointerException, so contains can be checked
		// first.
		return this.forms.get(formName).getInf();
	}
}
