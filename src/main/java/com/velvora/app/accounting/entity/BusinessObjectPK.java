/*
 * Identifies one business object by its type plus a map from upper-cased key attribute names to
 * values. It converts between that map and a comma-separated key string, using the key order of
 * the type's BusinessObjectDef. setAttributeValues splits a string into the map and getObjectNo
 * joins it back, so both need the object type set first and the definitions loaded. equals and
 * hashCode compare the type and the key map.
 */
package com.velvora.app.accounting.entity;

import com.velvora.app.accounting.exception.DataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BusinessObjectPK implements Serializable {
	private static final long serialVersionUID = 3565711275046879993L;			//序列化控制版本
	private String objectType;													//对象类型
	private HashMap<String,Object> attributes = new HashMap<String,Object>();	//对象主键HashMap
	
	/**
	 * 默认构造函数
	 */
	public BusinessObjectPK() {}
	/**
	 * 赋值对象类型
	 */
	public BusinessObjectPK(String objecttype) {
		this.setObjectType(objecttype);
		this.attributes=new HashMap<String,Object>();
	}
	/**
	 * 赋值对象类型，及关键字
	 * @param objecttype 对象类型
	 * @param objectno 关键字的值，用逗号分割
	 * @throws DataException 
	 */
	public BusinessObjectPK(String objecttype,String objectno) throws DataException {
		this.setObjectType(objecttype);
		this.attributes=new HashMap<String,Object>();
		this.setAttributeValues(objectno);
	}
	/**
	 * 解析主键串，存入HashMap,注意：必须先设置对象类型，再赋值，否则解析出错
	 */
	public void setAttributeValues(String value) throws DataException{
		// Throws DataException if the type is unknown, which is why the type must be set before
		// the values.
		BusinessObjectDef objectDef = BusinessObjectDef.getBusinessobject_def(objectType);
		ArrayList keynames = objectDef.getKeynames();
		// Values are assigned to key names by position, so keys SERIALNO and SEQ with 100,2 give
		// SERIALNO=100 and SEQ=2. More values than key names throws IndexOutOfBoundsException,
		// fewer leave the trailing keys unset, and split drops trailing empty strings.
		String[] keyvalues = value.split(",");
		for (int i=0;i<keyvalues.length;i++){
			setAttribute((String)keynames.get(i),keyvalues[i]);
		}
	}
	/**
	 * 设置属性值
	 */
	public void setAttribute(String key,String value) {
		// Upper-cased so the keys match the upper-cased names in the definition's key list.
		attributes.put(key.toUpperCase(),value);
	}
	/**
	 * 获得对象类型
	 * @return ObjectType String #对象类型
	 */
	public String getObjectType() {
		return objectType;
	}
	/**
	 * 获得对象类型的主键属性集合
	 * @return attributes HashMap #主键集合
	 */
	public HashMap<String,Object> getAttributes() {
		return attributes;
	}
	/**
	 * 设置对象类型
	 * @param ObjectType String #对象类型
	 */
	public void setObjectType(String ObjectType) {
		this.objectType = ObjectType;
	}
	/**
	 * 设置对象类型的属性
	 * @param key 属性名
	 * @param obj 属性值
	 */
	public void setAttribute(String key,Object obj){
		this.attributes.put(key.toUpperCase(),obj);
	}
	
	/**
	 * Hashes the mutable attribute map, so changing attributes after storing the object as a hash
	 * key changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result + ((objectType == null) ? 0 : objectType.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BusinessObjectPK other = (BusinessObjectPK) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (objectType == null) {
			if (other.objectType != null)
				return false;
		} else if (!objectType.equals(other.objectType))
			return false;
		return true;
	}
	public String getObjectNo() throws DataException{
		String objectno="";
		BusinessObjectDef objectDef = BusinessObjectDef.getBusinessobject_def(objectType);
		ArrayList keynames = objectDef.getKeynames();
		for (Iterator it = keynames.iterator(); it.hasNext();) {
			String keyname = (String) it.next();
			// A key with no value appends the text null, because concatenating a null reference
			// yields null.
			objectno+=attributes.get(keyname)+",";
		}
		// Drops the trailing comma, so keys SERIALNO and SEQ with values 100 and 2 give 100,2;
		// with no key names the empty string is returned unchanged.
		if(objectno.length()>1) objectno=objectno.substring(0,objectno.length()-1);
		return objectno;
	}
}
