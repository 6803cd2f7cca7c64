/*
 * Keeps forms keyed by code in insertion order, together with the shared header. getInf looks a
 * form up by code and delegates the build to Form.getInf.
 */
package com.velvora.app.pbc.ecr.report.message.form;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报文管理类
 * 
 * 
 * @ClassName: FormManager
 */
public class FormManager {
	// 报文头
	private Head head = null;

	// 报文集合,key值为报文编码
	private Map<String, Form> forms = new LinkedHashMap<String, Form>();

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public void addForm(Form form) {
		// A second form with the same code replaces the first but keeps the first one's position.
		this.forms.put(form.getCode(), form);
	}

	/**
	 * 是否包含该报文码的配置文件
	 * 
	 * @param formCode
	 * @return
	 */
	public boolean contains(String formCode) {
		return this.forms.containsKey(formCode);
	}

	/**
	 * 通过报文码，获取对应的配置文件对象
	 * 
	 * @param formCode
	 * @return
	 * @throws Exception
	 */
	public Inf getInf(String formCode) throws Exception {
		// An unknown code gives null here and the next line throws, so check contains first.
		Form form = this.forms.get(formCode);
		return form.getInf();
	}
}
