/*
 * Holds one named value as String, Integer or Double, with a type tag set by whichever constructor
 * or setter stored it. Each getter returns its own slot whatever the tag says. Reading a slot the
 * tag does not name gives null, 0, or the value left there by an earlier setter.
 */
package com.velvora.account.entity;

import com.velvora.account.util.DateTools;

import java.text.ParseException;
import java.util.Date;

//每一账户、费用、汇率等实例内部的字段定义  
public class AttributeField implements Cloneable{
	/**
	 * 支持的字段类型  String  Integer  Double   无为null
	 */
	private String fieldType;
	/**
	 * Constructors upper-case the ID, so "amount" is stored as "AMOUNT"; setFieldID stores it as
	 * given.
	 */
	private String fieldID;
	private String fieldStringValue;
	private double fieldDoubleValue;
	private int fieldIntegerValue;
	//状态位true或者false 
	private boolean fieldStatus;
	
	public AttributeField(){
	}

	public AttributeField(String fieldID){
		this.fieldID = fieldID.toUpperCase();
	}
	
	public AttributeField(String fieldID,double fieldValue){
		this.fieldID = fieldID.toUpperCase();
		this.fieldDoubleValue = fieldValue;
		fieldType = "Double";
	}
	
	public AttributeField(String fieldID,int fieldValue){
		this.fieldID = fieldID.toUpperCase();
		this.fieldIntegerValue = fieldValue;
		fieldType = "Integer";
	}
	
	public AttributeField(String fieldID, String fieldValue){
		this.fieldID = fieldID.toUpperCase();
		this.fieldStringValue = fieldValue;
		fieldType = "String";
	}
	
	/**
	 * Delegates to the two-argument setter, which throws for any type other than String, Integer
	 * or Double.
	 */
	public AttributeField(String fieldID, String fieldType, String fieldValue)throws Exception{
		this.fieldID = fieldID.toUpperCase();
		setFieldValue(fieldValue, fieldType);
	}
	
	@Override
	public AttributeField clone() throws CloneNotSupportedException{
		// Builds a fresh field through a constructor, copying only the slot the tag names.
		// fieldStatus is not copied, so the clone's status is false. The clone's ID is upper-cased
		// again. An unrecognised tag returns null.
		AttributeField tAttributeField = null;
		if(fieldType == null) 
			tAttributeField = new AttributeField(fieldID);
		else if(fieldType.equals("String"))
			tAttributeField = new AttributeField(this.fieldID, this.fieldStringValue);
		else if(fieldType.equals("Integer"))
			tAttributeField = new AttributeField(this.fieldID, this.fieldIntegerValue);
		else if(fieldType.equals("Double"))
			tAttributeField = new AttributeField(this.fieldID, this.fieldDoubleValue);
		
		return tAttributeField;
	}
	
	public void setFieldValue(String fieldValue, String fieldType) throws Exception{
		this.fieldType = fieldType;
		// The tag is assigned before parsing. A failed parse, such as "12.5" as Integer, throws
		// NumberFormatException but still leaves the tag changed.
		if(this.fieldType.equals("String"))
			this.fieldStringValue = fieldValue;
		else if(this.fieldType.equals("Integer"))
			this.fieldIntegerValue = Integer.parseInt(fieldValue);
		else if(this.fieldType.equals("Double"))
			this.fieldDoubleValue = Double.parseDouble(fieldValue);
		else
			throw new Exception("传入的fieldType为"+fieldType+",不正确！");
	}
	
	/**
	 * The typed setters switch the tag but leave the other slots holding their old values.
	 */
	public void setFieldValue(String fieldValue){
		this.fieldStringValue = fieldValue;
		fieldType = "String";
	}
	
	public void setFieldValue(int fieldValue){
		this.fieldIntegerValue = fieldValue;
		fieldType = "Integer";
	}
	
	public void setFieldValue(double fieldValue){
		this.fieldDoubleValue = fieldValue;
		fieldType = "Double";
	}
	
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * Changes only the tag, not any stored value.
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldID() {
		return fieldID;
	}

	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}

	public String getFieldStringValue() {
		return fieldStringValue;
	}

	public double getFieldDoubleValue() {
		return fieldDoubleValue;
	}

	public int getFieldIntegerValue() {
		return fieldIntegerValue;
	}

	public Date getFieldDateValue()throws ParseException {
		// Parses the String slot through DateTools, so a field stored as Integer or Double parses
		// whatever text the String slot still holds.
		return DateTools.getDate(fieldStringValue);
	}

	public boolean isFieldStatus() {
		return fieldStatus;
	}

	public void setFieldStatus(boolean fieldStatus) {
		this.fieldStatus = fieldStatus;
	}
	
}
