/*
 * Base class for a segment. It holds its fields by name and, for fields whose source is db or
 * list, a second map from database column name to the same field, which the column lookups and
 * getColumnIter use. It also carries table and key settings, a flag, an existence flag that starts
 * true, and two linked segments.
 */
package com.velvora.app.pbc.pidr.report.message.form;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Sgmt implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/** 信息段名称 **/
	private String name = null;
	/** 描述 **/
	private String describe = null;
	/** 信息段类型 **/
	private String type = null;
	/** 业务标志序号  **/
	private String busiIDSerialNo = null;
	/** 字段信息 **/
	private Map<String,Field> sgmt = new LinkedHashMap<String, Field>();
	/** 是否存在 **/
	private boolean isExit = true;
	/** 对应数据表  **/
	protected String table = null;
	/** 扩展表 **/
	protected String ctable = null;
	/** 表关联键码 **/
	protected String key = null;
	/** 标志  **/
	private String flag = null;
	/** 列 与 域 对应关系 **/
	protected Map<String, Field> columnMap = new LinkedHashMap<String, Field>();
	/** 修改信息段 **/
	private Sgmt mdfcSgmt = null;
	private Sgmt mdfcSgmt2 = null;
	
	public Sgmt(){
		
	}
	
	public void addField(Field field){
		// A field whose name is already present replaces the earlier one here, and likewise in the
		// column map under its column name.
		this.sgmt.put(field.getName(), field);
		String source = field.getSource();
		if("db".equals(source) || "list".equals(source)){
			this.columnMap.put(field.getDbname(), field);
		}
	}
	
	/**
	 * The first value is stored as is and each later one is appended after a '#': "A" then "B"
	 * gives "A#B", until clearBusiIDSerialNo sets it back to null.
	 */
	public void setBusiIDSerialNo(String busiIDSerialNo){
		if(this.busiIDSerialNo==null){
			this.busiIDSerialNo = busiIDSerialNo;
		}else{
			this.busiIDSerialNo += "#" + busiIDSerialNo;
		}
	}
	
	public void clearBusiIDSerialNo(){
		this.busiIDSerialNo = null;
	}
	
	public Field getField(String name){
		return this.sgmt.get(name);
	}
	
	public Field getFieldByDBName(String name){
		return this.columnMap.get(name);
	}
	
	/**
	 * Iterates column names in the order their fields were added.
	 */
	public Iterator<String> getColumnIter(){
		return this.columnMap.keySet().iterator();
	}
	
	/**
	 * Returns the live map, so changes made through it change the segment.
	 */
	public Map<String,Field> getSgmt(){
		return this.sgmt;
	}
	
	public String getKey(){
		return this.key;
	}
	
	public void setKey(String newKey){
		this.key = newKey;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescribe()
	{
		return describe;
	}

	public void setDescribe(String describe)
	{
		this.describe = describe;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTable()
	{
		return table;
	}

	public void setTable(String table)
	{
		this.table = table;
	}
	
	/**
	 * This pair and getCtable/setCtable read and write the same ctable field.
	 */
	public String getCTable(){
		return this.ctable;
	}
	
	public void setCTable(String ctable){
		this.ctable = ctable;
	}

	public boolean isExit()
	{
		return isExit;
	}

	public void setExit(boolean isExit)
	{
		this.isExit = isExit;
	}

	public String getBusiIDSerialNo()
	{
		return busiIDSerialNo;
	}

	public String getFlag()
	{
		return flag;
	}

	public void setFlag(String flag)
	{
		this.flag = flag;
	}

	public Sgmt getMdfcSgmt()
	{
		return mdfcSgmt;
	}

	public void setMdfcSgmt(Sgmt mdfcSgmt)
	{
		this.mdfcSgmt = mdfcSgmt;
	}

	public Sgmt getMdfcSgmt2()
	{
		return mdfcSgmt2;
	}

	public void setMdfcSgmt2(Sgmt mdfcSgmt2)
	{
		this.mdfcSgmt2 = mdfcSgmt2;
	}

	public String getCtable()
	{
		return ctable;
	}

	public void setCtable(String ctable)
	{
		this.ctable = ctable;
	}
	
	
}
