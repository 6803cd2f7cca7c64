/*
 * Tags a BusinessObject with objectType "EntryArray400" and clones it into the same subclass.
 */
package com.velvora.app.account.jbo;

public class EntryArray400 extends BusinessObject{
	public EntryArray400(){
		this.objectType = "EntryArray400";
	}

	/**
	 * Rewraps the base class's deep copy so the result stays an EntryArray400.
	 */
	public EntryArray400 clone(){
		BusinessObject copy = super.clone();
		EntryArray400 newObj = new EntryArray400();
		newObj.setObjectType(copy.getObjectType());
		newObj.setObjectNo(copy.getObjectNo());
		newObj.setAttributes(copy.getAttributes());
		newObj.getChangeLogList().addAll(copy.getChangeLogList());
		return newObj;
	}
}
