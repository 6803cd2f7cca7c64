/*
 * Ensures the customer has an ECIF number and records it locally. If the ECIF number equals the
 * old one, a modify request is sent. If the old number is different and non-empty,
 * JoinCustomerApplicant handles it and local updates are skipped. With no ECIF number, the
 * customer is created and CLIENT_NO is taken from the reply. Any RET_STATUS other than "S" throws
 * with RET_MSG. Customer_Info then gets the ECIF number, or a new row is inserted if none exists,
 * and the ECIF number is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.write.execute.JoinCustomerApplicant;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

/**
 * 在ECIF中新建或维护客户，并将ECIF客户编号同步到本地客户信息
 * */
public class UpdateOrCreateApplicant extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
		String sCustomerID0    = (String)this.getAttribute("CustomerID"); //客户编号
		String sMFCustomerID   = (String)this.getAttribute("MFCustomerID"); //ECIF客户编号
		String sUserID         = (String)this.getAttribute("UserID");   //客户经理ID
		String sOrgID          = (String)this.getAttribute("OrgID");   //客户经理机构
		String sPhaseNo		   = (String)this.getAttribute("PhaseNo"); //阶段编号
		String sOldMFCustomerID        = (String)this.getAttribute("OldMFCustomerID");   //原ECIF客户编号
		
		// Cleared only by the join path, so that path returns right after sendEcif without
		// touching Customer_Info.
		boolean fcrSendFlag= true;//是否更新本地客户信息标志 (默认需要)
		//安全校验
		if(sCustomerID0 == null) sCustomerID0 = "";
		if(sMFCustomerID == null) sMFCustomerID = "";
		if(sUserID == null) sUserID = "";
		if(sOrgID == null) sOrgID = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sOldMFCustomerID == null) sOldMFCustomerID = "";
		
		String sFullName0 = "",sCertType0="",sCertID0 = "";
		
		//判断是否建立上了ECIF
		if(!"".equals(sMFCustomerID))//如果ECIF中存在该客户，则需要调用接口进行客户信息维护
		{
		    
			if(sOldMFCustomerID.equals(sMFCustomerID)){
				CompositeData modifiedCustDBI = new ESBInstance().modifiedCustomerECIF(sOrgID,sUserID,sCustomerID0);
				String ret_msgM = (String)ESBInstance.getValue(modifiedCustDBI, "RET_MSG");
					String ret_statusM = (String)ESBInstance.getValue(modifiedCustDBI, "RET_STATUS");
					if(!"S".equals(ret_statusM)){
						throw new Exception("修改客户信息失败！失败原因： "+ret_msgM);
					}
			}
			else{
				// If the ECIF number is given but the old number is empty, no ESB call is made,
				// yet Customer_Info is still updated or inserted below with the given number.
				if(!"".equals(sOldMFCustomerID)){
					JoinCustomerApplicant custApplicant = new JoinCustomerApplicant(sMFCustomerID,sOldMFCustomerID,sCustomerID0,sPhaseNo,sOrgID,sUserID,Sqlca);
				    custApplicant.sendEcif();
				    fcrSendFlag = false;//后续不再更新本地客户信息
				 
				}
			}
			
		}
		else//如果ECIF中不存在该客户，则上ECIF建立客户信息
		{
			CompositeData createCustDBI = new ESBInstance().createCustomerECIF(sOrgID,sUserID,sCustomerID0);
			String ret_msgC = (String)ESBInstance.getValue(createCustDBI, "RET_MSG");
				String ret_statusC = (String)ESBInstance.getValue(createCustDBI, "RET_STATUS");
				if(!"S".equals(ret_statusC)){
					throw new Exception("建立客户失败！失败原因： "+ret_msgC);
				}
			// An empty CLIENT_NO in a successful reply leads to the early return below with an
			// empty result.
			sMFCustomerID = DataConvert.toString((String)ESBInstance.getValue(createCustDBI, "CLIENT_NO"));
		}
		
		// The early return gives either an empty string or the number passed in; Customer_Info is
		// not written in either case.
		if("".equals(sMFCustomerID)||!fcrSendFlag) return sMFCustomerID;//如果ecif为空则说明接口未调用成功,不应执行以下操作.
		String sBusinessDate = "";//系统业务日期
		
	    //获取系统业务日期
	    sBusinessDate = DataConvert.toString(Sqlca.getString(" select CurDeductDate from PLOAN_SETUP "));
	    
	    // Quotes are doubled only here, after the ESB calls, which received the raw customer ID.
	    sCustomerID0 = sCustomerID0.replace("'", "''");
	    // With no Ind_Info row, the name and certificate fields stay empty in the insert.
	    ASResultSet asResult = Sqlca.getResultSet("select FullName, CertType,CertID from Ind_Info where CustomerID = '"+sCustomerID0+"'");
	    if(asResult.next()){
			sFullName0 = DataConvert.toString(asResult.getString("FullName"));
			sCertType0 = DataConvert.toString(asResult.getString("CertType"));
			sCertID0 = DataConvert.toString(asResult.getString("CertID"));
		}
		asResult.close();
		
		String sSql1 = " select count(*) from Customer_Info where CustomerID='"+sCustomerID0+"'";
		// The count arrives as a string and is parsed; a non-numeric value makes parseInt throw.
		int iCustomerCount = Integer.parseInt(DataConvert.toString(Sqlca.getString(sSql1)));
		if(iCustomerCount>0){
			String sSql = " Update Customer_Info set MFCustomerID = '"+sMFCustomerID+"'" +
			" Where CustomerID = '"+sCustomerID0+"' ";
			Sqlca.executeSQL(sSql);
		}
		if(iCustomerCount==0){
			String sSql = " insert into Customer_Info(CustomerID,CustomerName,CertType,CertID,InputUserID,InputOrgID,InputDate,MFCustomerID,CustomerType)"+
			"values('"+sCustomerID0+"','"+sFullName0+"','"+sCertType0+"'," +
					" '"+sCertID0+"','"+sUserID+"','"+sOrgID+"','"+sBusinessDate+"','"+
					sMFCustomerID+"','03')";
			Sqlca.executeSQL(sSql);
		}
		
	    
	    return sMFCustomerID;
	}
}
