/*
 * Links a collateral item to a business contract. It first reads the contract's customer and
 * originating application, and the collateral's LimitValue. If no CBContractApply link exists yet
 * for this contract and collateral, it creates a guaranty contract keyed "BC" plus the collateral
 * ID and records links in Contract_Relative, GUARANTY_RELATIVE and Apply_Relative. It then sets
 * ReinforceFlag on the collateral. It returns "1" when rows were written and "0" when the link
 * already existed, so repeating a call adds nothing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 授信额度的生效
 */


public class InsertGuarantyRelativeInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		// PawnType is escaped later, after it is cut to its first three characters.
		String sPawnType = (String) this.getAttribute("PawnType");//押品类型
		String sGuarantyID = (String) this.getAttribute("GuarantyID");//押品编号
		String sContractNo = (String) this.getAttribute("ContractNo");//合同流水号
		String sUserID = (String) this.getAttribute("UserID"); //用户ID
		String sOrgID = (String) this.getAttribute("OrgID");//机构
		
		
		if (sPawnType == null)
			sPawnType = "";
		if (sContractNo == null)
			sContractNo = "";
		if (sGuarantyID == null)
			sGuarantyID = "";
		if(sUserID == null)
			sUserID = "";
		if(sOrgID == null)
			sOrgID = "";
		sContractNo = escapeSql(sContractNo);
		sGuarantyID = escapeSql(sGuarantyID);
		sUserID = escapeSql(sUserID);
		sOrgID = escapeSql(sOrgID);
		
		ASResultSet rs=null;
		String sSql = "";//拼sql字符串
		String sReturnFlag = "";//返回标志
		int iCount = 0;
		
		String sObjectNo = "BC"+sGuarantyID;  //担保合同的流水号
		String sRelativeSerialNo = "";//前端项目申请流水号
		String sCertType = "";//证件类型
		String sGuarantorID = "";//担保人ID
		String sGuarantorName = ""; //担保人姓名
		// The inner join means the contract's customer needs an Ind_Info row. Otherwise the
		// guarantor fields and RelativeSerialNo stay empty strings.
		sSql = " select BC.RelativeSerialNo,BC.CustomerID,BC.CustomerName,II.CertType from Business_Contract BC,Ind_Info II "+
			   " where BC.CustomerID=II.CustomerID and BC.SerialNo = '"+sContractNo+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				// Values read back from the database are escaped too because they are spliced into
				// later statements.
				sRelativeSerialNo = escapeSql(rs.getString("RelativeSerialNo"));
				sGuarantorID =escapeSql(rs.getString("CustomerID"));
				sGuarantorName = escapeSql(rs.getString("CustomerName"));
				sCertType = escapeSql(rs.getString("CertType"));
			}
			// Closes the statement behind each result set before rs is reassigned.
			rs.getStatement().close();
		
			// Stays 0 when Guaranty_Info has no row. It is written unquoted as a number.
			double dGuarantyValue = 0;//担保品价值
			sSql = " select LimitValue from Guaranty_Info "+
				   " where GuarantyID = '"+sGuarantyID+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				dGuarantyValue =rs.getDouble("LimitValue");
			}
			rs.getStatement().close();
			
		// If the contract was not found, this key is just "BA".
		String sRelativeSerialNoTemp = "BA"+sRelativeSerialNo;
		//检查担保品是否已关联该合同
		sSql = " select count(ObjectNo) from GUARANTY_RELATIVE "+
			   " where ObjectType = 'CBContractApply' "+
			   " and ObjectNo = '"+sContractNo+"' "+
			   " and ContractNo = '"+sObjectNo+"' "+
			   " and GuarantyID = '"+sGuarantyID+"' ";
		rs =Sqlca.getASResultSet(sSql);
		if(rs.next()){
			iCount = rs.getInt(1);
		}
		rs.getStatement().close();
		
		// The duplicate check matches ObjectType, ObjectNo, ContractNo and GuarantyID together.
		if(iCount<1){
			sSql = " insert into Contract_Relative(SerialNo,ObjectType,ObjectNo)"+
			   " values('"+sContractNo+"','GuarantyContract','"+sObjectNo+"') ";
			Sqlca.executeSQL(sSql);
		
			// substring(0, 3) requires PawnType to have at least three characters, e.g. "ABCD"
			// gives "ABC". An empty or shorter value throws after the Contract_Relative insert has
			// already run. GuarantorID is written into both GuarantorID and CertID.
			sSql = " insert into Guaranty_Contract(SerialNo,ContractType,GuarantyType,ContractStatus,GuarantyValue,"+ 
				   "GuarantorID,CertID,CertType,"+
				   "\tGuarantorName,GuarantyCurrency,InputUserID,InputOrgID)"+
				   " values('"+sObjectNo+"','010','"+escapeSql(sPawnType.substring(0, 3))+"','020',"+dGuarantyValue+","+
				   "'"+sGuarantorID+"','"+sGuarantorID+"','"+sCertType+"',"+
				   "'"+sGuarantorName+"','01','"+sUserID+"','"+sOrgID+"') ";
			Sqlca.executeSQL(sSql);
		
			//在该表中只存储授信额度生效时用的押品额度信息
			sSql= " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Status,Type)"+
				   " values('CBContractApply','"+sContractNo+"','"+sObjectNo+"','"+sGuarantyID+"','1','Add') ";
			Sqlca.executeSQL(sSql);
			
			//在该表中只存储授信额度生效时用的押品额度信息
			sSql= " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Status,Type)"+
				   " values('CBCreditApply','"+sRelativeSerialNo+"','"+sRelativeSerialNoTemp+"','"+sGuarantyID+"','1','Add') ";
			Sqlca.executeSQL(sSql);
			
			sSql= " insert into Apply_Relative(ObjectType,ObjectNo,SerialNo)"+
				   " values('GuarantyContract','"+sObjectNo+"','"+sRelativeSerialNo+"') ";   
			Sqlca.executeSQL(sSql);
		
			//更新担保品信息 担保品加强信息置为 1
			sSql=" update Guaranty_Info set ReinforceFlag='1' where GuarantyID='"+sGuarantyID+"' ";
			// ReinforceFlag is set only on this first-link path.
			Sqlca.executeSQL(sSql);
			
			sReturnFlag="1";
		}else{
			sReturnFlag = "0";
		}
		return sReturnFlag;
		
	}

	//单引号转义，防止拼接SQL时被截断或注入
	private static String escapeSql(String value) {
		// Doubles each single quote, e.g. O'Neil becomes O''Neil. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
