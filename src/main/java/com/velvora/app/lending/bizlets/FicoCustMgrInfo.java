/*
 * Holds three string identifiers for the account manager on an application: the manager, the team
 * and the owning organization, each null until set.
 */
package com.velvora.app.lending.bizlets;

/**
 *  风控模型：申请详细信息--客户经理信息
 *
 */
public class FicoCustMgrInfo {
	/**
	 * 	客户经理id
	 */
    private String SerialNo;
    /**
     *  团队编号
     */
    private String TeamNo;
    /**
     *  所属机构编号
     */
    private String Orgid;
    
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getTeamNo() {
		return TeamNo;
	}
	public void setTeamNo(String teamNo) {
		TeamNo = teamNo;
	}
	public String getOrgid() {
		return Orgid;
	}
	public void setOrgid(String orgid) {
		Orgid = orgid;
	}
    
    
    
}
