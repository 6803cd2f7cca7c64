package com.velvora.account.sysconfig;

/**
 * One entry of a transaction's posting template (CODE_LIBRARY 'LedgerMode' rows, read by LoanTransaction): which
 * subject is booked on which side, with the script giving the amount.
 */
public class TransEntry {
	private String TransID;
	private String SortID;
	private String TransType;
	private String SubjectNo;
	private String Direction;
	private String OccurSumScript;
	private String Flag;
	private String BusinessObjectName;
	private String Description;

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

	public String getTransType() {
		return TransType;
	}

	public void setTransType(String transType) {
		TransType = transType;
	}

	public String getSubjectNo() {
		return SubjectNo;
	}

	public void setSubjectNo(String subjectNo) {
		SubjectNo = subjectNo;
	}

	public String getDirection() {
		return Direction;
	}

	public void setDirection(String direction) {
		Direction = direction;
	}

	public String getOccurSumScript() {
		return OccurSumScript;
	}

	public void setOccurSumScript(String occurSumScript) {
		OccurSumScript = occurSumScript;
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getBusinessObjectName() {
		return BusinessObjectName;
	}

	public void setBusinessObjectName(String businessObjectName) {
		BusinessObjectName = businessObjectName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
}
