/*
 * Holds one card's number, several descriptive string fields and a list of CardType entries, and
 * tests whether a card type appears in a comma-separated list of codes. Every string field starts
 * as an empty string, so the type checks and toString work before any setter is called. The list
 * is created empty unless the caller passes one in.
 */
package com.velvora.impl.szpab.utils;

import java.util.ArrayList;

public class CardInfo {
	private String cardNo;
	private String cardProperty;
	private String cardStatus;
	private String employeeFlag;
	private String internationFlag;
	private String cardType;
	private String cardTypeName;
	private ArrayList<CardType> typeArray;

	public CardInfo() {
		super();
		this.cardNo = "";
		this.cardProperty = "";
		this.cardStatus = "";
		this.employeeFlag = "";
		this.internationFlag = "";
		this.cardType = "";
		this.cardTypeName = "";
		this.typeArray = new ArrayList<CardType>();
	}
	
	public CardInfo(String cardNo) {
		super();
		this.cardNo = cardNo;
		this.cardProperty = "";
		this.cardStatus = "";
		this.employeeFlag = "";
		this.internationFlag = "";
		this.cardType = "";
		this.cardTypeName = "";
		this.typeArray = new ArrayList<CardType>();
	}

	/**
	 * Stores the caller's list itself, so changes made through either reference are seen by both.
	 * A null list makes addCardType and typeArrayIsSomeType throw.
	 */
	public CardInfo(String cardNo, ArrayList<CardType> typeArray) {
		super();
		this.cardNo = cardNo;
		this.cardProperty = "";
		this.cardStatus = "";
		this.employeeFlag = "";
		this.internationFlag = "";
		this.cardType = "";
		this.cardTypeName = "";
		this.typeArray = typeArray;
	}
	
	public void addCardType(CardType theType){
		typeArray.add(theType);
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("CardNo:").append(getCardNo()).append(" ");
		sb.append("CradType:").append(getCardType()).append(" ");
		sb.append("CardTypeName").append(getCardTypeName());
		return sb.toString();
	}
	
	/**
	 * Splits theTypes on commas and compares each piece exactly, with no trimming. For cardType
	 * 02, the list 01,02 matches but 01, 02 does not. An empty theTypes splits into one empty
	 * piece, so it matches only an empty cardType. A null cardType or theTypes throws.
	 */
	static public boolean typeIsSomeType(String cardType,String theTypes){
		String[] sa = theTypes.split(",");
		boolean shouldShow = false;
		for(String theType:sa){
			if(cardType.equals(theType)){
				shouldShow = true;
				break;
			}
		}
		return shouldShow;
	}
	
	/**
	 * Same test as the static form, applied to this card's own type through getCardType.
	 */
	public boolean typeIsSomeType(String theTypes){
		String[] sa = theTypes.split(",");
		boolean shouldShow = false;
		for(String theType:sa){
			if(getCardType().equals(theType)){
				shouldShow = true;
				break;
			}
		}
		return shouldShow;
	}
	
	/**
	 * Returns true as soon as any CardType in the list has a code in theTypes. The inner break
	 * leaves only the loop over pieces, so the check after that loop is what stops the outer loop.
	 * An empty list gives false.
	 */
	public boolean typeArrayIsSomeType(String theTypes){
		String[] sa = theTypes.split(",");
		boolean shouldShow = false;
		
		for(int i=0;i<typeArray.size();i++){
			CardType theCardType = typeArray.get(i);
			for(String theType:sa){
				if(theCardType.getCardType().equals(theType)){
					shouldShow = true;
					break;
				}
			}
			if(shouldShow) break;
		}
		return shouldShow;
	}
	/**
	 * @return the cardNo
	 */
	public String getCardNo() {
		return cardNo;
	}
	/**
	 * @param cardNo the cardNo to set
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	/**
	 * @return the cardProperty
	 */
	public String getCardProperty() {
		return cardProperty;
	}
	/**
	 * @param cardProperty the cardProperty to set
	 */
	public void setCardProperty(String cardProperty) {
		this.cardProperty = cardProperty;
	}
	/**
	 * @return the cardStatus
	 */
	public String getCardStatus() {
		return cardStatus;
	}
	/**
	 * @param cardStatus the cardStatus to set
	 */
	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}
	/**
	 * @return the employeeFlag
	 */
	public String getEmployeeFlag() {
		return employeeFlag;
	}
	/**
	 * @param employeeFlag the employeeFlag to set
	 */
	public void setEmployeeFlag(String employeeFlag) {
		this.employeeFlag = employeeFlag;
	}
	/**
	 * @return the internationFlag
	 */
	public String getInternationFlag() {
		return internationFlag;
	}
	/**
	 * @param internationFlag the internationFlag to set
	 */
	public void setInternationFlag(String internationFlag) {
		this.internationFlag = internationFlag;
	}
	/**
	 * @return the cardType
	 */
	public String getCardType() {
		return cardType;
	}
	/**
	 * @param cardType the cardType to set
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	/**
	 * @return the typeArray
	 */
	public ArrayList<CardType> getTypeArray() {
		return typeArray;
	}
	/**
	 * @param typeArray the typeArray to set
	 */
	public void setTypeArray(ArrayList<CardType> typeArray) {
		this.typeArray = typeArray;
	}

	/**
	 * @return the cardTypeName
	 */
	public String getCardTypeName() {
		return cardTypeName;
	}

	/**
	 * @param cardTypeName the cardTypeName to set
	 */
	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}
}
