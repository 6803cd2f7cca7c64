/*
 * Writes one row to guaranty_cancel_info_log recording a contract number, a flag and the handling
 * user, under a newly generated serial number, and returns "Success". Missing attributes are
 * stored as empty strings.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class InitCancelGuarantyChange extends Bizlet 
{
   /** 
	 * 登记担保撤销处理日志
	 */	
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数信息(合同流水号--objectNo; 风险标志—Flag; 处理人ID-UserID)
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sFlag = (String)this.getAttribute("Flag");
		String sUserID = (String)this.getAttribute("UserID");	
		
		//将空值转化为空字符串
		if( sObjectNo == null ) sObjectNo = "";
		if( sFlag == null ) sFlag = "";
		if( sUserID == null ) sUserID = "";
		
		String sSql = "";
		// One timestamp is taken before the insert and used for both the handling time and the
		// input date, so the two always match.
		String sDate = StringFunction.getTodayNow();
		
		String sSerialNo = DBKeyHelp.getSerialNo("guaranty_cancel_info_log","SerialNo","RL",Sqlca);  //生成主键
		
		//插入相关信息(合同流水号-ObjectNo， 风险标志-Flag，处理人-UserID，处理时间，录入人-UserID，录入时间)
		sSql = " insert into guaranty_cancel_info_log(SERIALNO,OBJECTNO,FLAG,DEALUSER,DEALTIME,INPUTUSER,INPUTDATE) "+
		       " values (?,?,?,?,?,?,?)";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			ps.setString(1, sSerialNo);
			ps.setString(2, sObjectNo);
			ps.setString(3, sFlag);
			ps.setString(4, sUserID);
			ps.setString(5, sDate);
			ps.setString(6, sUserID);
			ps.setString(7, sDate);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
		return "Success";
	}
}
