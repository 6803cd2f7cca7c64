/*
 * Records a customer merge in CIF_RELEVANCE, sends it to ECIF over the ESB and writes the reply
 * back. The constructor only stores the new and old ECIF numbers, the customer, phase, input org
 * and user, and the Transaction whose connection every statement uses. sendEcif is the entry
 * point: it calls updateRelevance to retire earlier rows and insert the active one, then updates
 * that row from the reply. Neither method commits.
 */
package com.velvora.account.write.execute;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *  
 * 合并客户 申请流程 发送ECIF接口
 * 用于合并客户的提交
 */
public class JoinCustomerApplicant {
	private Transaction Sqlca = null;
	private String sClientNo = "";//新ECIF号
	private String sClientNo1 = "";//原ECIF号
	private String sCustomerID = "";
	private String phaseNo = "";//阶段号
	String inputOrgId = "";
	String InputSerId = "";
	
	public JoinCustomerApplicant(String clientNo,String clientNo1,String customerID,String phaseNo,String inputOrgId,String inputSerId,Transaction sqlca){
		this.sClientNo = clientNo;
		this.sClientNo1 = clientNo1;
		this.sCustomerID = customerID;
		this.phaseNo = phaseNo;
		this.inputOrgId = inputOrgId;
		this.InputSerId = inputSerId;
		this.Sqlca = sqlca;
	}

	public void sendEcif() throws Exception {
		CompositeData oepOutput = null;
		
		// Runs before the ESB call so the flag 1 row exists for the reply update; when either ECIF
		// number is empty it writes nothing, yet the request is still sent.
		updateRelevance(Sqlca);
		
		oepOutput = new ESBInstance().sendJoinCustomerECIF(sClientNo,sClientNo1);
        String RET_STATUS = (String) ESBInstance.getValue(oepOutput,"RET_STATUS");
        String RET_MSG = (String) ESBInstance.getValue(oepOutput,"RET_MSG");
        String SEQ_NO = (String) ESBInstance.getValue(oepOutput,"SEQ_NO");
        String FLAG = (String) ESBInstance.getValue(oepOutput,"FLAG");
        String REMARK = (String) ESBInstance.getValue(oepOutput,"REMARK");
        String CLIENT_NO = (String) ESBInstance.getValue(oepOutput,"CLIENT_NO");
        
        // Only a RET_STATUS of S writes anything; any other status, a missing one included, leaves
        // the tables as updateRelevance left them and raises no error.
        if("S".equals(RET_STATUS)){
	        if("Y".equals(FLAG)){
	        	String update = " Update Customer_Info set MFCustomerID = ?"
				+ " Where CustomerID = ? ";
	        	PreparedStatement psCustomer = Sqlca.conn.prepareStatement(update);
	        	psCustomer.setString(1, CLIENT_NO);
	        	psCustomer.setString(2, sCustomerID);
	        	psCustomer.executeUpdate();
	        	psCustomer.close();
	        }
	        // An empty phase is matched with IS NULL and binds seven parameters; otherwise an
	        // eighth binds the phase. FLAG goes into STATUS, and only flag 1 rows from this input
	        // user are touched.
	        PreparedStatement ps=Sqlca.conn.prepareStatement("update CIF_RELEVANCE set MFSerialno=?,REMARK=?,STATUS=?,CLIENTNO=? where CUSTOMERID=? and FLAG=? and INPUTSERID=?"
	        		+ ("".equals(phaseNo) ? " and PHASENO is null" : " and PHASENO=?")); 
		    ps.setString(1, SEQ_NO);
		    ps.setString(2, REMARK);
		    ps.setString(3, FLAG);
		    ps.setString(4, CLIENT_NO);
		    ps.setString(5, sCustomerID);
		    ps.setString(6, "1");
		    ps.setString(7, InputSerId);
		    if(!"".equals(phaseNo)){
		    	ps.setString(8, phaseNo);
		    }
		    ps.executeUpdate();
		    ps.close();
        }
		
	}
	
	
	/**
	 * 更新合并客户信息表,把重复的客户状态flag=0
	 * @param sql 数据库连接
	 * @throws Exception 
	 */
	public void updateRelevance(Transaction sql) throws Exception
	{
		String sMFCustomerID = "";
		 //转码
		phaseNo = DataConvert.toString(phaseNo);
		inputOrgId = DataConvert.toString(inputOrgId);
		InputSerId = DataConvert.toString(InputSerId);
		
		//客户号为空时不处理
		if ("".equals(sClientNo) || "".equals(sClientNo1)) {
			return;
		}
		
		String phaseCondition = "";
		String businessDate = SystemConfig.getBusinessDate();
		String serialno = DBFunction.getSerialNo("CIF_RELEVANCE", "SERIALNO", sql);
		
		//生成条件语句
		if("".equals(phaseNo)){
			phaseCondition = " and phaseNo is null ";
		}else{
			phaseCondition = " and phaseNo=?";
		}
		
		String customerName = "";
		PreparedStatement psName = sql.conn.prepareStatement("select CUSTOMERNAME from CUSTOMER_INFO where CUSTOMERID=?");
		psName.setString(1, sCustomerID);
		ResultSet rs = psName.executeQuery();
		// A customer with no CUSTOMER_INFO row leaves the name empty rather than failing.
		if(rs.next()){
			customerName = rs.getString(1);
		}
		if (rs != null)
			rs.close();
		psName.close();
		
		// Earlier rows for this customer and phase drop to flag 0 before the insert, so only the
		// new row carries flag 1; this update does not filter by input user.
		String inSQL = "update CIF_RELEVANCE set flag=0 where CUSTOMERID=? "+phaseCondition;
		PreparedStatement psFlag = sql.conn.prepareStatement(inSQL);
		psFlag.setString(1, sCustomerID);
		if(!"".equals(phaseNo)){
			psFlag.setString(2, phaseNo);
		}
		psFlag.executeUpdate();
		psFlag.close();
		
		
		//新增一条有效的合并客户记录
		PreparedStatement ps=sql.conn.prepareStatement("insert into CIF_RELEVANCE(SERIALNO,MFSerialno,CUSTOMERID,MFCIFID,NEWMFCIFID,PHASENO,FLAG,INPUTORGID,INPUTSERID,INPUTDATE,CUSTOMERNAME) values(?,'',?,?,?,?,'1',?,?,?,?)");
		// MFCIFID takes the old ECIF number and NEWMFCIFID the new one; MFSerialno starts empty
		// and is filled from SEQ_NO after a successful reply.
		ps.setString(1, serialno);
		ps.setString(2, sCustomerID);
		ps.setString(3, sClientNo1);
		ps.setString(4, sClientNo);
		ps.setString(5, phaseNo);
		ps.setString(6, inputOrgId);
		ps.setString(7, InputSerId);
		ps.setString(8, businessDate);
		ps.setString(9, customerName);
		ps.executeUpdate();
		ps.close();
	}
}
