/*
 * Models a segment whose body is a repeated child segment built from a TableField template, plus a
 * field that carries the repeat count. newChildSgmt empties the table, and each addChildSgmt call
 * creates one child that inherits this segment's key and table.
 */
package com.velvora.app.pbc.pidr.report.message.form.sgmt;

import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.field.TableField;

import java.util.Iterator;

/** 
 * 可重复子类信息段
 * 报文格式：信息段标识+子类信息段1+子类信息段2+...+子类信息段n
 */
public class GenNSgmt extends Sgmt{

	private static final long serialVersionUID = 1L;

	private Field countField = null;
	private TableField tableField = null;
	
	public GenNSgmt(){
		super();
	}
	
	/**
	 * 设置该可重复子类信息段，本次子信息段的数量
	 * @param countField 数量字段
	 */
	public void setCountField(Field countField) {
		this.countField = countField;
	}
	
	/**
	 * setCountField must have been called first, because the number is written into that field as
	 * a decimal string.
	 */
	public void setCount(int num){
		countField.setValue(String.valueOf(num));
	}
	
	public boolean hasTableField(){
		if(tableField != null){
			return true;
		}else{
			return false;
		}
	}
	
	public void newChildSgmt(){
		tableField.clear();
	}
	
	/**
	 * 由该TableField新建子Sgmt，并设置与本Sgmt相同的key和table
	 */
	public Sgmt addChildSgmt() throws Exception {
		Sgmt childSgmt=tableField.newSgmt();
		childSgmt.setKey(this.key);
		childSgmt.setTable(this.table);
        return childSgmt;
	 }
	
	public void setTableField(TableField tableField){
		// Before the table field is stored, every column of its template segment is copied into
		// the inherited columnMap, keyed by DB name, so column lookups on this segment reach the
		// child's fields.
		Sgmt sgmt = tableField.getSgmt();
		Iterator it = sgmt.getColumnIter();
		while(it.hasNext()){
			String dbName = (String)it.next();
			columnMap.put(dbName, sgmt.getFieldByDBName(dbName));
		}
		this.tableField = tableField;
	}

}
