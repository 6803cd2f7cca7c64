/*
 * Tags a BusinessObject with objectType "BusinessChangeLog" and clones it into the same subclass.
 */
package com.velvora.app.account.jbo;

public class BusinessChangeLog extends BusinessObject{
	public BusinessChangeLog(){
		this.objectType = "BusinessChangeLog";
	}

	/**
	 * Rewraps the base class's deep copy so the result keeps its subclass type. The new object
	 * takes over the copy's map, not the source's map.
	 */
	public BusinessChangeLog clone(){
		BusinessObject copy = super.clone();
		BusinessChangeLog newObj = new BusinessChangeLog();
		newObj.setObjectType(copy.getObjectType());
		newObj.setObjectNo(copy.getObjectNo());
		newObj.setAttributes(copy.getAttributes());
		newObj.getChangeLogList().addAll(copy.getChangeLogList());
		return newObj;
	}
}
