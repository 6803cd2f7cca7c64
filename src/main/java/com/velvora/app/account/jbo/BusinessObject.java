/*
 * Holds a record as a map of upper-cased attribute names to string values, plus an object type, an
 * object number and a list of change-log entries. Setters and getters both upper-case the key, so
 * "amount" and "AMOUNT" reach the same value. The typed getters treat a missing, empty or "null"
 * value as zero. clone copies the map into a new one and clones each change-log entry, and
 * subclasses then rewrap the result in their own type.
 */
package com.velvora.app.account.jbo;

import com.velvora.account.util.NumberTools;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessObject {
	protected HashMap<String,String> attributes=new HashMap<String,String>();
	protected String objectType;
	protected String objectNo;
	protected ArrayList<BusinessChangeLog> changeLogList = new ArrayList<BusinessChangeLog>();
	public BusinessObject(String objectType,String objectNo){
		this.objectNo=objectNo;
		this.objectType=objectType;
	}
	public BusinessObject(){
		
	}
	public ArrayList<BusinessChangeLog> getChangeLogList() {
		return changeLogList;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getObjectNo() {
		return objectNo;
	}
	public void setObjectNo(String objectNo) {
		this.objectNo = objectNo;
	}
	public BusinessObject clone(){
		BusinessObject newObj=new BusinessObject(this.objectType,this.objectNo);
		// Builds a fresh map, so later edits to the clone's attributes do not reach this object.
		for(String key : this.attributes.keySet()){
			newObj.setAttributeValue(key, this.attributes.get(key));
		}
		newObj.getChangeLogList().clear();
		for(int i = 0;i < this.changeLogList.size();i++){
			BusinessChangeLog log = this.changeLogList.get(i);
			// Each entry is cloned through BusinessChangeLog.clone, which recurses into that
			// entry's own change logs.
			newObj.getChangeLogList().add(log.clone());
		}
		return newObj;
	}
	
	public HashMap<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(HashMap<String, String> attributes) {
		// Stores the given map itself, so later changes to it show through this object. Keys in
		// that map are not upper-cased.
		this.attributes = attributes;
	}
	public String getAttributeStringValue(String key){
		// A missing key and the literal text "null" both come back as "", so callers never get
		// null.
		String value=attributes.get(key.toUpperCase());
		if(value==null||"null".equals(value)){
			value="";
		}
		return value;
	}
	public int getAttributeIntValue(String key){
		String value=getAttributeStringValue(key);
		if(value==null||value.equals("")){
			return 0;
		}else{
			// Non-integer text such as "12.5" makes parseInt throw NumberFormatException.
			return Integer.parseInt(value);
		}
	}
	public double getAttributeMoneyValue(String key){
		String value=getAttributeStringValue(key);
		if(value==null||value.equals("")||"null".equals(value)){
			return 0.0D;
		}else{
			// Money values are rounded to 2 places by NumberTools.round. Rates use 7 places, and
			// getAttributeDoubleValue does not round.
			return NumberTools.round(Double.parseDouble(value), 2);
		}
	}
	public double getAttributeRateValue(String key){
		String value=getAttributeStringValue(key);
		if(value==null||value.equals("")){
			return 0.0D;
		}else{
			return NumberTools.round(Double.parseDouble(value), 7);
		}
	}
	public double getAttributeDoubleValue(String key){
		String value=getAttributeStringValue(key);
		if(value==null||value.equals("")){
			return 0.0D;
		}else{
			return Double.parseDouble(value);
		}
	}
	public void setAttributeValue(String key,String value){
		attributes.put(key.toUpperCase(), value);
	}
	public void setAttributeValue(String key,Double value){
		// A null Double is stored as the text "null", which getAttributeStringValue then reads
		// back as "".
		attributes.put(key.toUpperCase(), String.valueOf(value));
	}
	public void setAttributeValue(String key,int value){
		attributes.put(key.toUpperCase(), String.valueOf(value));
	}
}
