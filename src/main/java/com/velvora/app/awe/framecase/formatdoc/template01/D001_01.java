/*
 * Report section data with no fields of its own: setUpdateFields does nothing, and read and edit
 * initialisation both return true.
 */
package com.velvora.app.awe.framecase.formatdoc.template01;

import com.velvora.biz.formatdoc.model.FormatDocData;

import java.io.Serializable;

public class D001_01 extends FormatDocData implements Serializable{
	private static final long serialVersionUID = 1L;

	// 设置更新字段
	public void setUpdateFields(){
		
	}
	
	// 继承父类后强制实现验证、初始化、编辑界面及关联数据的事件
	public boolean initObjectForRead(){
		return true;
	}

	public boolean initObjectForEdit(){
		return true;
	}
}
