/*
 * Links a guaranty item to an existing business contract through a guaranty contract whose number
 * is "BC" followed by the guaranty ID. It first reads the contract's related application serial
 * and customer data, then the guaranty's limit value. It then checks GUARANTY_RELATIVE for a
 * CBContractApply row with the same contract, BC number and guaranty. Only when no such row exists
 * does it write the contract, guaranty and application link rows and set the guaranty's
 * ReinforceFlag. It returns "1" when rows were written and "0" when the link was already there.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 用途：将担保合同与业务形成担保关系
 */
public class InsertGuarantyRelativeInfo  extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//将参数的空值转化为空字符串

		String sPawnType = (String)this.getAttribute("PawnType");//担保方式
		String sGuarantyID = (String)this.getAttribute("GuarantyID");//担保物编号
		String sContractNo = (String)this.getAttribute("ContractNo");//业务合同编号
		String sUserID = (String)this.getAttribute("UserID");//登记人
		String sOrgID = (String)this.getAttribute("OrgID");//登记机构
		
		if(sPawnType == null) sPawnType = "";
		// Doubling each single quote keeps the value inside its quoted SQL literal; sPawnType is
		// only null-checked because it is used through substring, not as a whole literal.
		sContractNo = (sContractNo == null) ? "" : sContractNo.replace("'", "''");
		sGuarantyID = (sGuarantyID == null) ? "" : sGuarantyID.replace("'", "''");
		sUserID = (sUserID == null) ? "" : sUserID.replace("'", "''");
		sOrgID = (sOrgID == null) ? "" : sOrgID.replace("'", "''");

		//定义局部变量
		ASResultSet rs = null; String sSql = "";
		int iCount = 0;//是否存在相同担保的计数器
		// For example, a guaranty ID of G001 gives the contract number "BCG001"; the same number
		// is used in every insert and in the duplicate check.
		String sBC = "BC"+sGuarantyID;//BC编号

		String sRelativeSerialNo ="";//关联申请流水号
		String sCertType = "";//提供人证件类型
		String sCustomerID = "";//提供人编号
		String sCustomerName = "";//提供人姓名
		double dLimitValue = 0.0;//担保价值
		
		//根据合同流水号获取关联申请流水号及客户信息
		sSql = " select BC.RelativeSerialNo,BC.CustomerID,BC.CustomerName,II.CertType from Business_Contract BC,"+
		" Ind_Info II  where BC.CustomerID=II.CustomerID and BC.SerialNo = '"+sContractNo+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// When the contract has no row joined to Ind_Info, the four fields stay empty, so sBA
		// becomes just "BA" and the inserts store empty customer data.
		if(rs.next()){
			sRelativeSerialNo = rs.getString("RelativeSerialNo");
			sCustomerID = rs.getString("CustomerID");
			sCustomerName = rs.getString("CustomerName");
			sCertType = rs.getString("CertType");
		}
		// The statement is closed before rs is reused for the next query.
		rs.getStatement().close();
		
		//获取该笔抵押的价值
		sSql = " select LimitValue from Guaranty_Info  where GuarantyID = '"+sGuarantyID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			// With no Guaranty_Info row the value stays 0.0, and that is what is written as
			// GuarantyValue.
			dLimitValue = rs.getDouble("LimitValue");
		}
		rs.getStatement().close();
		
		String sBA = "BA"+sRelativeSerialNo;//BA申请编号
		

		//检查担保是否已经提供给该业务
		sSql =    " select count(ObjectNo) from GUARANTY_RELATIVE "+
					" where ObjectType = 'CBContractApply' "+
					" and ObjectNo = '"+sContractNo+"' "+
					" and ContractNo = '"+sBC+"' "+
					" and GuarantyID = '"+sGuarantyID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
			iCount = rs.getInt(1);
		rs.getStatement().close();

		//如果担保没有提供给该业务，则向合同与担保关联表插入一条记录
		String sReturn = "0";
		// Only the CBContractApply link is checked; the other five writes in this block rely on it
		// as their guard.
		if(iCount < 1)
		{
			
			//主合同与BC合同关联表
			sSql = " insert into Contract_Relative(SerialNo,ObjectType,ObjectNo) values('"+sContractNo+"','GuarantyContract','"+sBC+"') ";
			Sqlca.executeSQL(sSql);
			
			//BC页面关联信息
			sSql = " insert into Guaranty_Contract(SerialNo,ContractType,GuarantyType,ContractStatus,GuarantyValue,GuarantorID,CertID,CertType,"+
			 "	GuarantorName,GuarantyCurrency,InputUserID,InputOrgID) values('"+sBC+"','010','"+sPawnType.substring(0,3)+"','020',"+dLimitValue+
			 ",'"+sCustomerID+"','"+sCustomerID+"','"+sCertType+"','"+sCustomerName+"','01','"+sUserID+"','"+sOrgID+"') ";
			// Only the first three characters of the pawn type are stored as GuarantyType, so a
			// value shorter than three characters, including the empty default, makes substring
			// throw before anything is inserted; the customer ID is written both as GuarantorID
			// and as CertID.
			Sqlca.executeSQL(sSql);
			
			
			//BC与业务申请关联表
			sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Status,Type)"+
						" values('CBContractApply','"+sContractNo+"','"+sBC+"','"+sGuarantyID+"','1','Add') ";
			Sqlca.executeSQL(sSql);
			
			//BA与业务申请关联表
			sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Status,Type)"+
						" values('CBCreditApply','"+sRelativeSerialNo+"','"+sBA+"','"+sGuarantyID+"','1','Add') " ;
			// The second link ties the same guaranty to the related application under
			// CBCreditApply, using the "BA" number built from its serial.
			Sqlca.executeSQL(sSql);
			
			//主合同申请
			sSql = " insert into Apply_Relative(ObjectType,ObjectNo,SerialNo) values('GuarantyContract','"+sBC+"','"+sRelativeSerialNo+"') ";
			Sqlca.executeSQL(sSql);
			

			//将该抵押物的ReinforceFlag置为'1'
			sSql = " update Guaranty_Info set ReinforceFlag='1' where GuarantyID='"+sGuarantyID+"' ";
			Sqlca.executeSQL(sSql);
			
			sReturn = "1";
		}
		
		return sReturn;
	}
}
