/*
 * Holds one check's outcome: its number, name, level code and rows, where each row maps a column
 * to a value. The fields are public and also have getters and setters, and getHTML uses both. The
 * constructor stores the row list it is given by reference.
 */
package com.velvora.app.CreditReportCheck;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportItem {

	public String CheckNo = null;
	public String CheckName = null;
	/**
	 * getHTML treats "1" as a table heading, "2" as a category, and any other value as detail
	 * rows.
	 */
	public String Level = null;
	public ArrayList<HashMap<String, String>> CheckResault = null;

	public ReportItem(String CheckNo,String CheckName,String Level,ArrayList<HashMap<String, String>> ResultSet){
		this.CheckNo = CheckNo;
		this.CheckName = CheckName;
		this.Level = Level;
		this.CheckResault = ResultSet;
	}

	public String getCheckNo() {
		return CheckNo;
	}

	public void setCheckNo(String checkNo) {
		CheckNo = checkNo;
	}

	public String getCheckName() {
		return CheckName;
	}

	public void setCheckName(String checkName) {
		CheckName = checkName;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public ArrayList<HashMap<String, String>> getCheckResault() {
		return CheckResault;
	}

	public void setCheckResault(ArrayList<HashMap<String, String>> checkResault) {
		CheckResault = checkResault;
	}

}
