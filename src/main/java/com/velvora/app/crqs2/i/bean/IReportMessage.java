/*
 * Holds one parsed credit report as its sections (header, query request, personal info, summary,
 * credit detail, public info, announcement and query records), along with result and error fields,
 * name and certificate fields, and a web user code and name. getFormatType and getQueryResultCue
 * both branch on whether a header is present. Without a header, the query request is read from
 * this object's own queryReq; with one, it is read from the header. Every other member is a plain
 * getter or setter with no validation.
 */
package com.velvora.app.crqs2.i.bean;

import com.velvora.app.crqs2.bean.ReportMessage;
import com.velvora.app.crqs2.i.bean.one.Announce;
import com.velvora.app.crqs2.i.bean.one.CreditDetail;
import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.i.bean.one.InfoSummary;
import com.velvora.app.crqs2.i.bean.one.PersonalInfo;
import com.velvora.app.crqs2.i.bean.one.PublicInfo;
import com.velvora.app.crqs2.i.bean.one.QueryRecord;
import com.velvora.app.crqs2.i.bean.one.QueryReq;

/** 
* @ClassName: IReportMessage 
* @Description: 建立人行CRQ报文主对象
*/ 
public class IReportMessage extends ReportMessage{
	/**
	 * The section fields are package-private, so code in this package can assign them directly,
	 * bypassing the setters; header alone decides the format type and where the query request is
	 * read.
	 */
	Header header;
	QueryReq queryReq;
	PersonalInfo personalInfo;
	/**
	 * These fields share their types' names, and inside this class the bare name resolves to the
	 * field, so the setters assign it without this.
	 */
	InfoSummary InfoSummary;
	CreditDetail CreditDetail;
	PublicInfo publicInfo;
	Announce announce;
	QueryRecord queryRecord;
	private String ResultCode=null;
	private boolean errFlag = false;
	private String result = null;
	private String information = null;
	private String MsgID=null;
	private String Name = null;
	private String Certtype = null;
	private String Certno = null;
	
	/**
	 * AmarIParseManager's print-type-3 overloads set these before printing; otherwise they stay
	 * null unless a caller sets them.
	 */
	private String webUserCode = null;
	private String webUserName = null;

	/**
	 * 根据是否存在报文头判断输出打印类型【111： 个人信用报告，同征信中心查询范本  211： 金融机构版个人信用报告】
	 */
	public int getFormatType(){
		// Only two values are possible: 211 when header is null, 111 for any non-null header.
		if(header==null){
			return 211;	/**	金融机构版个人信用报告	*/
		}else{
			return 111; /**	个人信用报告，同征信中心查询范本	*/
		}
	}

	/**
	 * 判断查询结果提示首位是否为1
	 * @return 查询结果提示首位为1时返回true，否则或出错时返回false
	 */
	public boolean getQueryResultCue(){
		//查询结果提示
		String sQueryResultCue = null;
		// Any failure, such as a null query request, a null cue or an empty cue where substring
		// throws, is caught and reported as false. Only the first character is compared, so "10"
		// gives true and "01" gives false.
		try{
			if(header==null){
				sQueryResultCue = this.getQueryReq().getQueryResultCue();
			}else{
				sQueryResultCue = this.getHeader().getQueryReq().getQueryResultCue();
			}
			if(!sQueryResultCue.substring(0, 1).equalsIgnoreCase("1")){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			return false;
		}
	}

	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}
	public PersonalInfo getPersonalInfo() {return personalInfo;}
	public void setPersonalInfo(PersonalInfo personalInfo) {this.personalInfo = personalInfo;}
	public InfoSummary getInfoSummary() {return InfoSummary;}
	public void setInfoSummary(InfoSummary infoSummary) {InfoSummary = infoSummary;}
	public CreditDetail getCreditDetail() {return CreditDetail;}
	public void setCreditDetail(CreditDetail creditDetail) {CreditDetail = creditDetail;}
	public PublicInfo getPublicInfo() {return publicInfo;}
	public void setPublicInfo(PublicInfo publicInfo) {this.publicInfo = publicInfo;}
	public Announce getAnnounce() {return announce;}
	public void setAnnounce(Announce announce) {this.announce = announce;}
	public QueryRecord getQueryRecord() {return queryRecord;}
	public void setQueryRecord(QueryRecord queryRecord) {this.queryRecord = queryRecord;}
	public boolean isErrFlag() {return errFlag;}
	public void setErrFlag(boolean errFlag) {this.errFlag = errFlag;}
	public String getResult() {return result;}
	public void setResult(String result) {this.result = result;}
	public String getInformation() {return information;}
	public void setInformation(String information) {this.information = information;}
	public String getResultCode() {return ResultCode;}
	public void setResultCode(String resultCode) {ResultCode = resultCode;}
	public String getMsgID() {return MsgID;}
	public void setMsgID(String msgID) {MsgID = msgID;}
	public String getName() {return Name;}
	public void setName(String name) {Name = name;}
	public String getCerttype() {return Certtype;}
	public void setCerttype(String certtype) {Certtype = certtype;}
	public String getCertno() {return Certno;}
	public void setCertno(String certno) {Certno = certno;}
	public String getWebUserCode() {return webUserCode;}
	public void setWebUserCode(String webUserCode) {this.webUserCode = webUserCode;}
	public String getWebUserName() {return webUserName;}
	public void setWebUserName(String webUserName) {this.webUserName = webUserName;}
	public QueryReq getQueryReq() {
		return queryReq;
	}
	public void setQueryReq(QueryReq queryReq) {
		this.queryReq = queryReq;
	}
}
