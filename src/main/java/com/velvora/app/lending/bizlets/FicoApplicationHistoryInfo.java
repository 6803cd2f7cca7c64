/*
 * Plain mutable holder for refusal and suspicion flags at company, customer-manager and channel
 * level, a list of approve-code history entries and an archive value. The six flags are Strings
 * that stay null until set.
 */
package com.velvora.app.lending.bizlets;

import java.util.LinkedList;

public class FicoApplicationHistoryInfo {
	private String ComRefuseFlag;
	private String CusMgrRefuseFlag;
	private String ChannelRefuseFlag;
	private String ComSuspectedFlag;
	private String CusMgrSuspectedFlag;
	private String ChannelSuspectedFlag;
	/**
	 * Starts as an empty list, so on a new object the getter never returns null; the getter hands
	 * out the list itself, so callers can append entries directly.
	 */
	private LinkedList<FicoApproveCodeHistory> FicoApproveCodeHistory = new  LinkedList<FicoApproveCodeHistory>();
	/**
	 * Held as a double rather than a date string, and reads 0.0 when never set.
	 */
	private double LaytelyArchiveDate;
	
	public String getComRefuseFlag() {
		return ComRefuseFlag;
	}
	public void setComRefuseFlag(String comRefuseFlag) {
		ComRefuseFlag = comRefuseFlag;
	}
	public String getCusMgrRefuseFlag() {
		return CusMgrRefuseFlag;
	}
	public void setCusMgrRefuseFlag(String cusMgrRefuseFlag) {
		CusMgrRefuseFlag = cusMgrRefuseFlag;
	}
	public String getChannelRefuseFlag() {
		return ChannelRefuseFlag;
	}
	public void setChannelRefuseFlag(String channelRefuseFlag) {
		ChannelRefuseFlag = channelRefuseFlag;
	}
	public String getComSuspectedFlag() {
		return ComSuspectedFlag;
	}
	public void setComSuspectedFlag(String comSuspectedFlag) {
		ComSuspectedFlag = comSuspectedFlag;
	}
	public String getCusMgrSuspectedFlag() {
		return CusMgrSuspectedFlag;
	}
	public void setCusMgrSuspectedFlag(String cusMgrSuspectedFlag) {
		CusMgrSuspectedFlag = cusMgrSuspectedFlag;
	}
	public String getChannelSuspectedFlag() {
		return ChannelSuspectedFlag;
	}
	public void setChannelSuspectedFlag(String channelSuspectedFlag) {
		ChannelSuspectedFlag = channelSuspectedFlag;
	}
	public LinkedList<FicoApproveCodeHistory> getFicoApproveCodeHistory() {
		return FicoApproveCodeHistory;
	}
	/**
	 * Replaces the list reference instead of copying entries; passing null makes later getter
	 * calls return null.
	 */
	public void setFicoApproveCodeHistory(
			LinkedList<FicoApproveCodeHistory> ficoApproveCodeHistory) {
		FicoApproveCodeHistory = ficoApproveCodeHistory;
	}
	public double getLaytelyArchiveDate() {
		return LaytelyArchiveDate;
	}
	public void setLaytelyArchiveDate(double laytelyArchiveDate) {
		LaytelyArchiveDate = laytelyArchiveDate;
	}
}
