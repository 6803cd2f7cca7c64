/*
 * Starts a debt-settlement asset application flow for the user given by UserID. ObjectType
 * "InAccountApply" creates a PAMS_ASSET_INFO record with a "DL" serial and a bar code, and
 * "OtherApply" creates a Loan_bill record with a "DK" serial. The number created is then
 * registered as the object of a FLOW_OBJECT row and an opening FLOW_TASK row in PDAFlow, phase
 * 0010. Org and name values come from the loaded ASUser, and dates come from the system business
 * date.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 
 * @执行类：	插入抵债资产申请流程
 */
public class InsertPDAApply extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sApplyType = DataConvert.toString((String)this.getAttribute("ApplyType"));
		String sAssetType = DataConvert.toString((String)this.getAttribute("AssetType"));
		String sLoanBillNo = DataConvert.toString((String)this.getAttribute("PDANo"));
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		if("".equals(sLoanBillNo))sLoanBillNo = "";
		
		String sContractNo = "";
		String sSerialNo = "";
		String sAssetClass = "";
		String sSql = "";
		String sPhaseType = "0100";

		String sFlowNo = "PDAFlow";
		String sPhaseNo = "0010";
		String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
		ASUser user = null;
		user = new ASUser(sUserID,Sqlca);
		
		if(!"".equals(sAssetType)){
			// The asset class is the Code_library item under codeno AssetClass whose item number
			// equals the Attribute1 of the entry for the given asset type. When AssetType is blank
			// it stays empty.
			sAssetClass = Sqlca.getString("select itemno from Code_library " +
										  " where codeno='AssetClass' and itemno in"+
										  "(select Attribute1 from Code_library where itemno='"+escapeSql(sAssetType)+"')") ;
		}
		// The task serial is drawn before either branch, so it is issued even when ObjectType
		// matches neither. In that case sContractNo stays empty, and both flow rows carry an empty
		// object number.
		sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		
		if("InAccountApply".equals(sObjectType)){
			sContractNo =  DBFunction.getSerialNo("PAMS_ASSET_INFO", "SerialNo", "DL", Sqlca);
			//获取条形码
			String tmpBarCode = BarCode.getApplyBarCode(Sqlca, sContractNo, "InAccountApply", "KB09");
			// The last character of the generated bar code is dropped before it is stored in
			// BAR_CODE_NO.
			String sBarcodeNo = tmpBarCode.substring(0, tmpBarCode.length()-1);
			sSql =  "  insert into PAMS_ASSET_INFO (SerialNo,AssetType,ASSETATTRIBUTE,ASSETSTATUS,OperateOrgID,UpdateDate,ApplyUserID,InputDate,BAR_CODE_NO,INACCOUNTSTATUS) "+
					" values ('"+sContractNo+"','"+escapeSql(sAssetType)+"','"+escapeSql(sAssetClass)+"','10','"+user.OrgID+"','"+sInputDate+"','"+user.UserID+"','"+sInputDate+"','"+sBarcodeNo+"','0')";
			Sqlca.executeSQL(sSql);
		}
		
		if("OtherApply".equals(sObjectType)){
			sContractNo =  DBFunction.getSerialNo("loan_bill", "BillNo", "DK", Sqlca);
			// The bill points back at the PDANo attribute as its object, typed PAMS_ASSET_INFO,
			// with BILLSTATUS '0'.
			sSql =  "  insert into Loan_bill(BillNo,ObjectNo,ObjectType,OperateUserID,OrgID,BILLSTATUS) "+
					" values ('"+sContractNo+"','"+escapeSql(sLoanBillNo)+"','PAMS_ASSET_INFO','"+user.UserID+"','"+user.OrgID+"','0')";
			Sqlca.executeSQL(sSql);
		}
		
		
		//分别实例化流程对象
		sSql =  " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
		   		" values ('"+ escapeSql(sObjectType)+"','"+sContractNo +"','"+ sPhaseType +"','"+ escapeSql(sApplyType)+"','"+ sFlowNo +"', "+
		   		" '抵债资产申请流程','"+ sPhaseNo +"','入账申请','"+ user.OrgID +"','"+ user.BelongOrgName +"','"+ user.UserID +"', "+
		   		" '"+ user.UserName + "','" + sInputDate + "'," +
		   		" '" + sInputDate + " " +StringFunction.getNow()  + "','" +
		   		user.UserID 	 + "','" +
		   		user.UserName 	 + "','" +
		   		user.OrgID 		 + "','" +
		   		user.BelongOrgName+ "') ";
		// CurBeginTime joins the business date with the current clock time, while the FLOW_TASK
		// row below takes the business date as BegInTime and the clock time alone as
		// ActualBeginTime.
		Sqlca.executeSQL(sSql);
		
		sSql =  " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,  "+
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) "+
				" values ('"+sSerialNo+"','"+escapeSql(sObjectType)+"','"+sContractNo+"','"+sPhaseType+"','"+escapeSql(sApplyType)+"', "+
				" '"+sFlowNo+"','抵债资产申请流程','"+sPhaseNo+"','入账申请','"+user.OrgID+"','"+user.UserID+"', "+
				" '"+user.UserName+"','"+user.BelongOrgName+"','"+sInputDate+"','"+StringFunction.getNow()+"')";
		Sqlca.executeSQL(sSql);
		     
		// The object number comes before the '@' and the task serial after it. When neither branch
		// ran, the result starts with '@'.
		return sContractNo+"@"+sSerialNo;
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL string literal; null is returned
	 * unchanged.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
