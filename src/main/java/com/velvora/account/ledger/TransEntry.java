/*
 * Holds one accounting entry of a transaction as plain string properties. Each getter and setter
 * reads or writes its field directly, with no checks or conversion. The class is typed as a
 * LoanObject, so it can be passed wherever that interface is expected.
 */
package com.velvora.account.ledger;

import com.velvora.account.write.LoanObject;

public class TransEntry implements LoanObject{
	private String TransID;//交易代码
	private String SortID;//分录号
	private String TeamFlag;//配套保证金产品代码
	private String Direction;//方向
	private String Digest;//描述
	private String SubjectNo;//科目号
	/**
	 * Amount is kept as text, not as a number, and no numeric parsing or rounding happens in this
	 * class.
	 */
	private String Amount;//金额
	/**
	 * The expression is stored as given, and nothing in this class evaluates it.
	 */
	private String ValidExpression;//有效要素表达式
	private String Cover;
	public String getTransID() {
		return TransID;
	}
	public void setTransID(String transID) {
		TransID = transID;
	}
	public String getSortID() {
		return SortID;
	}
	public void setSortID(String sortID) {
		SortID = sortID;
	}
	
	public String getDirection() {
		return Direction;
	}
	public void setDirection(String direction) {
		Direction = direction;
	}
	public String getDigest() {
		return Digest;
	}
	public void setDigest(String digest) {
		Digest = digest;
	}
	public String getSubjectNo() {
		return SubjectNo;
	}
	public void setSubjectNo(String subjectNo) {
		SubjectNo = subjectNo;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getValidExpression() {
		return ValidExpression;
	}
	public void setValidExpression(String validExpression) {
		ValidExpression = validExpression;
	}
	public String getTeamFlag() {
		return TeamFlag;
	}
	public void setTeamFlag(String teamFlag) {
		TeamFlag = teamFlag;
	}
	public String getCover() {
		return Cover;
	}
	public void setCover(String cover) {
		Cover = cover;
	}
	
}
