/*
 * Plain data holder with fourteen String properties, each read and written through its own getter
 * and setter with no checks, so any property may be null and a getter returns exactly what its
 * setter last stored.
 */
package com.velvora.web.service.imp.log;

/**
 * One INTERFACE_LOG row as WriteItfLog writes it.
 */
public class OInterfacelog {
	/**
	 * Every field starts as null until its setter runs; nothing in this class fills a default or
	 * generates the serial number.
	 */
	private String serialno;
	private String objecttype;
	private String objectno;
	private String putoutno;
	private String reqsysid;
	private String relativeno;
	private String relativetype;
	private String dostatus;
	private String retstatus;
	private String retcode;
	private String retmsg;
	private String remark;
	/**
	 * reqinfo and resinfo are stored as given, with no length limit, trimming or escaping applied
	 * here.
	 */
	private String reqinfo;
	private String resinfo;

	/**
	 * The accessors follow the JavaBean pattern, so code that maps properties by name sees them as
	 * serialno, objecttype and so on, matching the field names.
	 */
	public String getSerialno() { return serialno; }
	public void setSerialno(String serialno) { this.serialno = serialno; }
	public String getObjecttype() { return objecttype; }
	public void setObjecttype(String objecttype) { this.objecttype = objecttype; }
	public String getObjectno() { return objectno; }
	public void setObjectno(String objectno) { this.objectno = objectno; }
	public String getPutoutno() { return putoutno; }
	public void setPutoutno(String putoutno) { this.putoutno = putoutno; }
	public String getReqsysid() { return reqsysid; }
	public void setReqsysid(String reqsysid) { this.reqsysid = reqsysid; }
	public String getRelativeno() { return relativeno; }
	public void setRelativeno(String relativeno) { this.relativeno = relativeno; }
	public String getRelativetype() { return relativetype; }
	public void setRelativetype(String relativetype) { this.relativetype = relativetype; }
	public String getDostatus() { return dostatus; }
	public void setDostatus(String dostatus) { this.dostatus = dostatus; }
	public String getRetstatus() { return retstatus; }
	public void setRetstatus(String retstatus) { this.retstatus = retstatus; }
	public String getRetcode() { return retcode; }
	public void setRetcode(String retcode) { this.retcode = retcode; }
	public String getRetmsg() { return retmsg; }
	public void setRetmsg(String retmsg) { this.retmsg = retmsg; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getReqinfo() { return reqinfo; }
	public void setReqinfo(String reqinfo) { this.reqinfo = reqinfo; }
	public String getResinfo() { return resinfo; }
	public void setResinfo(String resinfo) { this.resinfo = resinfo; }
}
