/*
 * Adds the applicant of a business application to CUSTOMER_SPECIAL. It takes the highest flow_task
 * SerialNo for the object and reads reasoncode1 from that task's FLOW_OPINION. It then inserts a
 * row built from the BUSINESS_APPLY record whose SerialNo equals ObjectNo, joined to its
 * CUSTOMER_INFO.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 自动将申请客户纳入黑名单
 * 参数: 
 * 1-对象类型
 * 2-申请流水号
 * 返回值:"1"
 */

public class AutoInsertIntoBlack extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectType =(String) this.getAttribute("ObjectType");
		String sObjectNo =(String) this.getAttribute("ObjectNo");
		String sSerialNo=null;
		String sReasoncode=null;
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		
		//转义单引号
		sObjectType = sObjectType.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");
		
		String sSql = "";
		String sBlackSerialNo = ""; //记录客户黑名单表流水号
		String sToday = ""; //当前日期
		String sReturnValue = "1";

		//获取最后一条流程任务的流水号
		sSql=" select max(SerialNo) from flow_task where objectno = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"'";
		sSerialNo=Sqlca.getString(sSql);
		//未取到时置为空字符串
		if(sSerialNo==null)
			sSerialNo="";
		//转义单引号
		sSerialNo = sSerialNo.replace("'", "''");

		//意见的原因编号 
	    sSql="select reasoncode1 from FLOW_OPINION where SerialNo='"+sSerialNo+"'";
		sReasoncode=Sqlca.getString(sSql);
		//未取到时置为空字符串
		if(sReasoncode==null)
			sReasoncode="";
		//转义单引号
		sReasoncode = sReasoncode.replace("'", "''");
		
		//生成客户黑名单流水号
		sBlackSerialNo = DBKeyHelp.getSerialNo("CUSTOMER_SPECIAL","SERIALNO",Sqlca);
			
		//得到当前系统日期
		sToday = StringFunction.getToday();
		
		//将申请信息插入到客户黑名单表中	
		sSql = "insert into CUSTOMER_SPECIAL(SERIALNO,CUSTOMERNAME,ORGNATURE,INLISTREASON,INLISTSTATUS,"+
			   "BEGINDATE,ATTRIBUTE1,ATTRIBUTE2,INPUTORGID,INPUTUSERID,INPUTDATE,UPDATEDATE,REMARK,SPECIALTYPE,CERTTYPE,CERTID,CUSTOMERID,SECTIONTYPE,BusinessSum) "+ 
			   "select  '"+sBlackSerialNo+"',BA.CUSTOMERNAME,'','"+sReasoncode+"','1','"+sToday+"',"+
			   "'010','010',BA.INPUTORGID,BA.INPUTUSERID,'"+sToday+"','"+sToday+"','','010',CI.CertType,CI.CERTID,BA.CUSTOMERID,'40'," +
			   "BA.BusinessSum "+
			   "from BUSINESS_APPLY BA,CUSTOMER_INFO CI where BA.CustomerID=CI.CustomerID and SerialNo='"+sObjectNo+"'";
		Sqlca.executeSQL(sSql);

		return sReturnValue;
	}

}
