/*
 * Holds one organisation's identity, sort order, level, mainframe identifiers, status, visibility
 * and business-day status as strings, plus a map from string keys to raw lists. Every string field
 * starts null and is set only through its setter. The class does no validation or lookups of its
 * own.
 */
package com.velvora.account.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class OrgInfo {
	private String orgID;
	private String sortNo;				//机构顺序
	private String orgName;			//机构名称
	private String orgLevel;
	private String mainFrameOrgId;  //主机机构ID
	private String MainFrameExgId;	//主机交易ID
	private String Status;
	private String RelativeOrgID;	
	private String IsVisual;        //是否可见
	private String BusinessStatus;  //业务日的状态类型
	/**
	 * Raw-typed lists keyed by string. The constructor replaces the null initialiser with an empty
	 * map, so a new instance returns a usable map until the setter is given null.
	 */
	private HashMap<String, ArrayList> orgBelongHashMap = null;
	
	public OrgInfo(){
		orgBelongHashMap = new HashMap<String, ArrayList>();
	}
	
	public String getRelativeOrgID() {
		return RelativeOrgID;
	}

	public void setRelativeOrgID(String relativeOrgID) {
		RelativeOrgID = relativeOrgID;
	}

	public String getBusinessStatus() {
		return BusinessStatus;
	}

	public void setBusinessStatus(String businessStatus) {
		BusinessStatus = businessStatus;
	}

	public String getIsVisual() {
		return IsVisual;
	}

	public void setIsVisual(String isVisual) {
		IsVisual = isVisual;
	}

	
	public String getMainFrameExgId() {
		return MainFrameExgId;
	}

	public void setMainFrameExgId(String mainFrameExgId) {
		MainFrameExgId = mainFrameExgId;
	}

	public String getMainFrameOrgId() {
		return mainFrameOrgId;
	}

	public void setMainFrameOrgId(String mainFrameOrgId) {
		this.mainFrameOrgId = mainFrameOrgId;
	}

	/**
	 * Returns the live map rather than a copy, so callers that add entries change this object
	 * directly.
	 */
	public HashMap<String, ArrayList> getOrgBelongHashMap() {
		return orgBelongHashMap;
	}

	/**
	 * Replaces the whole map, so lists added to the old map are no longer reachable through this
	 * object.
	 */
	public void setOrgBelongHashMap(HashMap<String, ArrayList> orgBelongHashMap) {
		this.orgBelongHashMap = orgBelongHashMap;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public String getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(String orgLevel) {
		this.orgLevel = orgLevel;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getSortNo() {
		return sortNo;
	}

	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

}
