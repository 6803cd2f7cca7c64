/*
 * Sends a customer-number merge request to the ESB and keeps local records in step. When
 * MFSerialno is empty, updateRelevance first registers the pairing of kept and removed
 * middle-platform customer numbers in CIF_RELEVANCE; sendEcif then sends the request and, on
 * RET_STATUS "S", points Customer_Info.MFCustomerID at the kept number and updates the relevance
 * row. A first send fills that row with the ESB sequence number, while a send with a known
 * MFSerialno updates the row carrying that number. run returns the ESB RET_STATUS unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class JoinApplicant extends Bizlet {
	/**
	 * 发送证件合并请求至ESB
	 */
	 public Object run(Transaction Sqlca) throws Exception {
		 
		 String MFSerialno =  "";
		 MFSerialno  = (String)this.getAttribute("MFSerialno");
		 
		 String RetStatus = "";
		 // A null MFSerialno does not equal "", so registration is skipped and sendEcif takes its
		 // second success branch.
		 if ("".equals(MFSerialno))
		 {
			updateRelevance(Sqlca);
		 }
		 
		 RetStatus = (String) sendEcif(Sqlca);
		 return RetStatus;
		 
	 }

	private Object sendEcif(Transaction Sqlca)  throws Exception 
	{
		 
		 //定义变量
		 //中间业务信息
		 String MFSerialno =  "";
		 String RetStatus = "";
		 //参数信息
		 
		 //大集中参数
		 String sMFCifID  = (String)this.getAttribute("MFCifID"); //要保留的客户中台客户号
		 String sCustomerID  = (String)this.getAttribute("CustomerID"); //要抹除的ECIF客户号
		 String sPhaseNo  = (String)this.getAttribute("PhaseNo"); //阶段编号
		 String sUserID  = (String)this.getAttribute("UserID"); //操作人
		 MFSerialno  = (String)this.getAttribute("MFSerialno");
		 
		 String sNewMFCifID  = (String)this.getAttribute("NewMFCifID"); //要抹除的中台客户号或新申请的客户号
		 
		 ESBInstance esb = new ESBInstance();
		 CompositeData oData=esb.sendJoinCustomerECIF(sMFCifID,sNewMFCifID);
			
		 // 大集中发过来的响应报文信息
		 // FLAG                    处理标志
		 // REMARK                  处理说明
		 // CLIENT_NO               客户号
		 // SEQ_NO                  流水号
					
			RetStatus = (String)ESBInstance.getValue(oData,"RET_STATUS");
			
			//请求成功，修改客户信息表，同时更新本地关联记录
			if("S".equals(RetStatus)){
				// On success the local customer is pointed at the kept middle-platform customer
				// number.
				PreparedStatement ps = Sqlca.conn.prepareStatement(" Update Customer_Info set MFCustomerID = ?"+
								 " Where CustomerID = ? ");
				ps.setString(1, sMFCifID);
				ps.setString(2, sCustomerID);
				ps.executeUpdate();
				ps.close();
			}
			
			// This first-send branch finds the row just written by updateRelevance: it was
			// inserted with FLAG '1' and INPUTSERID set from the same UserID attribute, while
			// older rows for the customer and phase were set to flag 0 there.
			if("S".equals(RetStatus) && "".equals(MFSerialno))
			{
			
				String sMFSerialno = (String)ESBInstance.getValue(oData,"SEQ_NO");
				String sFlag = (String)ESBInstance.getValue(oData,"FLAG");
				String sRemark = (String)ESBInstance.getValue(oData,"REMARK");
				String sClientNo = (String)ESBInstance.getValue(oData,"CLIENT_NO");
			
				
				sPhaseNo = DataConvert.toString(sPhaseNo);
				// An empty phase becomes an IS NULL test with no placeholder, so the eighth
				// parameter is bound only when a phase is given.
				String sPhaseNoSql = "".equals(sPhaseNo) ? " and PHASENO is null" : " and PHASENO=?";
				PreparedStatement ps = Sqlca.conn.prepareStatement("update CIF_RELEVANCE set MFSerialno=?,REMARK=?,STATUS=?,CLIENTNO=? where CUSTOMERID=? and FLAG=? and INPUTSERID=?"+sPhaseNoSql);
			    ps.setString(1, sMFSerialno);
			    ps.setString(2, sRemark);
			    // The ESB FLAG is stored in STATUS, leaving the FLAG column at '1'.
			    ps.setString(3, sFlag);
			    ps.setString(4, sClientNo);
			    ps.setString(5, sCustomerID);
			    ps.setString(6, "1");
			    ps.setString(7, sUserID);
			    if(!"".equals(sPhaseNo))
			    	ps.setString(8, sPhaseNo);
			    ps.executeUpdate();
			    ps.close();	
			}
			else if("S".equals(RetStatus))
			{
				String sFlag = (String)ESBInstance.getValue(oData,"FLAG");
				String sRemark = (String)ESBInstance.getValue(oData,"REMARK");
				String sClientNo = (String)ESBInstance.getValue(oData,"CLIENT_NO");
			
				// Here the row is found by its stored MFSerialno, and SENDSERID records the user
				// who sent it this time.
				PreparedStatement ps = Sqlca.conn.prepareStatement("update CIF_RELEVANCE set STATUS=?,REMARK=?,SENDSERID=?,CLIENTNO=? where MFSerialno=?");
			    ps.setString(1, sFlag);
			    ps.setString(2, sRemark);
			    ps.setString(3, sUserID);
			    ps.setString(4, sClientNo);
			    ps.setString(5, MFSerialno);
			    ps.executeUpdate();
			    ps.close();
			}			
		return RetStatus;
	}
	
 /**
  * 关联信息先由本地登记
  * @param Sqlca
  */
	private boolean updateRelevance(Transaction Sqlca) throws Exception 
	{
		 boolean RetStatus = false;
			
		 //获取参数
		 String sPhaseNo    = (String)this.getAttribute("PhaseNo"); //阶段编号
		 String sOrgID    = (String)this.getAttribute("OrgID"); //当前操作机构号
		 String sUserID  = (String)this.getAttribute("UserID"); //操作人
		 
		 String sMFCifID  = (String)this.getAttribute("MFCifID"); //要保留的客户中台客户号
		 String sNewMFCifID 	  = (String)this.getAttribute("NewMFCifID"); //要抹除的中台客户号或新申请的客户号
		 
		 String sCustomerID  = (String)this.getAttribute("CustomerID"); //要抹除的ECIF客户号
		 String sMFSerialno = (String)this.getAttribute("MFSerialno"); //流水号
		 String sEcifCustomerName="";
		 
		sPhaseNo = DataConvert.toString(sPhaseNo);
		sOrgID = DataConvert.toString(sOrgID);
		sUserID = DataConvert.toString(sUserID);
		
		sMFCifID = DataConvert.toString(sMFCifID);
		sNewMFCifID = DataConvert.toString(sNewMFCifID);
		
		
		sCustomerID = DataConvert.toString(sCustomerID);
		sMFSerialno = DataConvert.toString(sMFSerialno);
		//两个中台客户号为必须信息
		if(("".equals(sMFCifID)) || "".equals(sNewMFCifID))
		{
			// Both middle-platform customer numbers are required; without either the method
			// returns false before writing anything.
			return RetStatus;
		}
		
		//关联流水号
		String sRelativeNo="";
		// The business date from SystemConfig, not the clock time, becomes INPUTDATE.
		String sLoginDate = SystemConfig.getBusinessDate(Sqlca.conn);
		sRelativeNo = DBFunction.getSerialNo("CIF_RELEVANCE","SERIALNO",Sqlca);
		
		//关联阶段
		String sPhaseNoSql = "";
		// As in sendEcif, an empty phase is matched with IS NULL and adds no placeholder, so the
		// second parameter is bound only when a phase exists.
		if("".equals(sPhaseNo))
			sPhaseNoSql=" and phaseNo is null ";
		else
			sPhaseNoSql=" and phaseNo=?";
		//获取ECIF名称
		PreparedStatement ps = Sqlca.conn.prepareStatement("select CUSTOMERNAME from CUSTOMER_INFO where CUSTOMERID=?");
		ps.setString(1, sCustomerID);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			sEcifCustomerName = rs.getString(1);
		}
		if(rs != null) {
			rs.close();
		}
		ps.close();
		//作废该用户上次登记的抹除关系
		ps = Sqlca.conn.prepareStatement("update CIF_RELEVANCE set flag=0 where CUSTOMERID=? "+sPhaseNoSql);
		ps.setString(1, sCustomerID);
		if(!"".equals(sPhaseNo))
			ps.setString(2, sPhaseNo);
		ps.executeUpdate();
		ps.close();
		//保存客户号的对应关系
		String sSql = "insert into CIF_RELEVANCE(SERIALNO,MFSerialno,CUSTOMERID,MFCIFID,NEWMFCIFID,PHASENO,FLAG,INPUTORGID,INPUTSERID,INPUTDATE,CUSTOMERNAME) "+
					  "values(?,?,?,?,?,?,'1',?,?,?,?)";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sRelativeNo);
		// MFSerialno is stored as read here; on success the first-send branch of sendEcif
		// overwrites it with the ESB SEQ_NO.
		ps.setString(2, sMFSerialno);
		ps.setString(3, sCustomerID);
		ps.setString(4, sMFCifID);
		ps.setString(5, sNewMFCifID);
		ps.setString(6, sPhaseNo);
		ps.setString(7, sOrgID);
		ps.setString(8, sUserID);
		ps.setString(9, sLoginDate);
		ps.setString(10, sEcifCustomerName);
		ps.executeUpdate();
		ps.close();
		RetStatus = true;
		
		return RetStatus;
	}

}
