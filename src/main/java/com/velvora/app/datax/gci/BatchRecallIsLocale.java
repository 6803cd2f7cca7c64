/*
 * Plain bean holding a check type, a return period in whole numbers and a single flag, with a
 * getter and setter for each and no other logic.
 */
package com.velvora.app.datax.gci;

public class BatchRecallIsLocale {
	
	private String checkType;
	private int returnPeriod;
	private boolean isSingle;
	
	public String getCheckType() {
		return checkType;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
	public int getReturnPeriod() {
		return returnPeriod;
	}
	public boolean isSingle(){
		return isSingle;
	}
	public void setSingle(boolean isSingle){
		this.isSingle=isSingle;
	}
	public void setReturnPeriod(int returnPeriod) {
		this.returnPeriod = returnPeriod;
	}
	
	
	
}
