/*
 * Holds one internal subject row. loanTransConfig fills the number from ItemNo, the name from
 * ItemName, the relative object from RelativeCode and the direction from Attribute1, then stores
 * the row keyed by number.
 */
package com.velvora.app.account.jbo.transaction;

import java.util.ArrayList;

/**
 * 
 * 内部科目信息
 *
 */
public class NSubject {
	private String NSubjectNo ;
	private String NSubjectName ;
	private String RelativeObject ;
	private ArrayList<SubjectMapped> SubjectMappedList ;
	/**
	 * Taken straight from the code row and returned by LoanTransaction.getDirection.
	 */
	private String Direction ;
	

	public String getDirection() {
		return Direction;
	}
	public void setDirection(String direction) {
		Direction = direction;
	}
	public ArrayList<SubjectMapped> getSubjectMappedList() {
		return SubjectMappedList;
	}
	public void setSubjectMappedList(ArrayList<SubjectMapped> subjectMappedList) {
		SubjectMappedList = subjectMappedList;
	}
	public String getNSubjectNo() {
		return NSubjectNo;
	}
	public void setNSubjectNo(String nSubjectNo) {
		NSubjectNo = nSubjectNo;
	}
	public String getNSubjectName() {
		return NSubjectName;
	}
	public void setNSubjectName(String nSubjectName) {
		NSubjectName = nSubjectName;
	}
	public String getRelativeObject() {
		return RelativeObject;
	}
	public void setRelativeObject(String relativeObject) {
		RelativeObject = relativeObject;
	}
	
}
