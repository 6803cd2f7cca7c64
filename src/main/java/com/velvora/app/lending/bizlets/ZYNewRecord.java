/*
 * Opens a post-loan material collection task for one contract. It reads contract and customer
 * details, then inserts FLOW_TASK, FLOW_OBJECT and accumu_apply rows under a new apply serial
 * number. It builds checklist lookups from CHANNEL_CKLIST and cklst_item, and an accumu_log row
 * records the matching checklist. Each insert is committed right after it runs, so the rows are
 * written one by one rather than as a unit. The two maps are instance fields refilled on every
 * run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class ZYNewRecord extends Bizlet{
	/**
	 * Keys look like BusinessType@Purpose@SubPurpose@ListID and ...@Term. The ListID key is
	 * matched against the contract's Purpose value, which the contract query builds in the same
	 * BusinessType@Purpose@SubApplyPurpose shape.
	 */
	private HashMap<String, String> YDZYConfig = new HashMap<String, String>();
	/**
	 * Maps a checklist ID to a flat list alternating DocType and DocTypeName, e.g. [T1, N1, T2,
	 * N2].
	 */
	private HashMap<String, ArrayList<String>> CIConfig = new HashMap<String, ArrayList<String>>();
	public Object run(Transaction Sqlca) throws Exception{

		String sContractNo = (String) this.getAttribute("ContractNo");//合同编号
		String sUserId = DataConvert.toString((String)this.getAttribute("UserID"));
		if(sContractNo == null) sContractNo = "";
		ASUser oUSER = new ASUser(sUserId,Sqlca);
		
		String sPurpose = null;
		String sInputChannel = "";//渠道类型
		String sSellerID = "";//渠道id
		String sSellOrgID = "";//渠道机构
		String sCredType = "";//证件类型
		String sCredList = "";//证件号码
		String sCustomerID = "";//客户编号
		String sPhone = "";//手机号码
		String sEmail = "";//邮箱
		String sHomeAdd = "";//家庭地址
		String sCustomerName = "";//客户姓名
		String sBar_Code_No = "";//条形码
		
		String sBeginDate = "";//发放日期（起始日期）
		String sDeadline = "";//终止日期（到期日）
		
		// All three serial numbers are taken before any insert. sSerialNo ties together FLOW_TASK,
		// FLOW_OBJECT, accumu_apply and accumu_log, and sFlowTaskNo becomes the accumu_log task
		// number.
		String sSerialNo = DBFunction.getSerialNo("ACCUMU_APPLY", "SerialNo", Sqlca);//申请流水号
		String sFlowTaskNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);//FLOW_TASK表流水号
		String sAccumuNo = DBFunction.getSerialNo("ACCUMU_LOG", "SerialNo", Sqlca);//ACCUMU_LOG表流水号
		String sTradeDate = SystemConfig.getBusinessDate();//当前日期
		
		PreparedStatement psContract = Sqlca.conn.prepareStatement("select bc.BusinessType||'@'||bc.Purpose||'@'||bc.SubApplyPurpose as Purpose,bc.InputChannel,bc.OperateUserID,bc.SaleTeamID,ii.CertType,ii.CertID,bc.CustomerID,ii.MobileTelephone,ii.EmailAdd,ii.FamilyAdd,"+
											   "bc.SerialNo,bc.CustomerName,bc.Bar_Code_No,bc.PutoutDate from business_contract bc,ind_info ii  where bc.customerid = ii.customerid and bc.serialno=? ");
		psContract.setString(1, sContractNo);
		ResultSet ars = psContract.executeQuery();
		// With no matching contract, every field keeps its empty default and sPurpose stays null.
		// The later lookup key then becomes the text null@ListID.
		if(ars.next()){
			sPurpose = ars.getString("Purpose");
			sInputChannel = ars.getString("InputChannel");
			sBar_Code_No = ars.getString("Bar_Code_No");
			sSellerID = ars.getString("OperateUserID");
			sSellOrgID = ars.getString("SaleTeamID");
			sCredType = ars.getString("CertType");
			sCredList = ars.getString("CertID");
			sCustomerID = ars.getString("CustomerID");
			sPhone = ars.getString("MobileTelephone");
			sEmail = ars.getString("EmailAdd");
			sHomeAdd = ars.getString("FamilyAdd");
			sCustomerName = ars.getString("CustomerName");//客户姓名
			sBeginDate = ars.getString("PutoutDate");//起始日期（发放日期）
			// The due date is two months after PutoutDate, computed by DateTools.getRelativeDate
			// with unit M.
			sDeadline = DateTools.getRelativeDate(sBeginDate, "M", 2);//到期日
		}
		ars.close();
		psContract.close();
		
		//当前流程相关信息
		String sInsertFlow1 = "insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME) "
							+ "values('"+sFlowTaskNo+"','"+sSerialNo+"','ZYCheckApply','"+sSerialNo+"','CBListCheck','展业材料贷后归集','0010','贷后材料归集','0100','ZYCheckApply','"+oUSER.UserID+"'"+","
							+ "'"+oUSER.UserID+"'"+",'"+oUSER.OrgID+"','"+oUSER.BelongOrgName+"','"+sTradeDate+"')";
		// FLOW_TASK and FLOW_OBJECT share flow CBListCheck, phase 0010 and object type
		// ZYCheckApply, so the task and its object line up.
		Sqlca.executeSQL(sInsertFlow1);
		Sqlca.conn.commit();
		String sInsertObject1 = "insert into FLOW_OBJECT(OBJECTTYPE,OBJECTNO,PHASETYPE,APPLYTYPE,FLOWNO,FLOWNAME,PHASENO,PHASENAME,ORGID,ORGNAME,USERID,USERNAME,INPUTDATE,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "
								+ "values('ZYCheckApply'"+",'"+sSerialNo+"','0100'"+",'ZYCheckApply'"+",'CBListCheck'"+",'展业材料贷后归集'"+",'0010'"+",'贷后材料归集'"+",'"+oUSER.OrgID+"','"+oUSER.BelongOrgName+"','"+oUSER.UserID+"'"+","
								+ "'"+oUSER.UserName+"','"+sTradeDate+"',"+" '"+sTradeDate+" "+StringFunction.getNow()+"','"+oUSER.UserID+"','"+oUSER.UserName+"','"+oUSER.OrgID+"'"+",'"+oUSER.BelongOrgName+"')";
		Sqlca.executeSQL(sInsertObject1);
		Sqlca.conn.commit();
		String sInsertApply1 = "insert into accumu_apply(serialno,channelid,sellerid,sellorgid,userid,credtype,credlist,customerid,phone,email,homeadd,contractno,customername,begindate,deadline,Bar_Code_No)"
								+ "values(?,?,?,?,?,?,?,"
								+ "?,?,?,?,?,"
								+ "?,?,?,?)";
		// Values are bound in the same order as the column list above. The statement is closed
		// even if the insert fails, and the commit follows only on success.
		PreparedStatement psApply = Sqlca.conn.prepareStatement(sInsertApply1);
		try{
			psApply.setString(1, sSerialNo);
			psApply.setString(2, sInputChannel);
			psApply.setString(3, sSellerID);
			psApply.setString(4, sSellOrgID);
			psApply.setString(5, oUSER.UserID);
			psApply.setString(6, sCredType);
			psApply.setString(7, sCredList);
			psApply.setString(8, sCustomerID);
			psApply.setString(9, sPhone);
			psApply.setString(10, sEmail);
			psApply.setString(11, sHomeAdd);
			psApply.setString(12, sContractNo);
			psApply.setString(13, sCustomerName);
			psApply.setString(14, sBeginDate);
			psApply.setString(15, sDeadline);
			psApply.setString(16, sBar_Code_No);
			psApply.executeUpdate();
		}finally{
			psApply.close();
		}
		Sqlca.conn.commit();
		// Every CHANNEL_CKLIST row is read and each one triggers its own cklst_item query, so the
		// maps cover all channels, not just this contract.
		ASResultSet asr= Sqlca.getASResultSet(" select BusinessType,Purpose,SubPurpose,BackCKListID,BackCKTerm from CHANNEL_CKLIST ");
		String sListID = "";
		String sTerm = "";
		String sDocType = "";
		String sDocTypeName = "";
		while(asr.next()){

			String sKeyPurpose = DataConvert.toString(asr.getString("Purpose")) ;//用途
			String sKeyBack = DataConvert.toString(asr.getString("BusinessType"));//还款方式
			String sKeySubPurpose = DataConvert.toString(asr.getString("SubPurpose"));//二级用途
			sListID = DataConvert.toString(asr.getString("BackCKListID"));//清单编号
			sTerm = DataConvert.toString(asr.getString("BackCKTerm")); 		//业务期限
			// A later row with the same BusinessType, Purpose and SubPurpose overwrites the
			// earlier ListID and Term.
			YDZYConfig.put(sKeyBack+"@"+sKeyPurpose+"@"+sKeySubPurpose+"@"+"ListID", sListID);
			YDZYConfig.put(sKeyBack+"@"+sKeyPurpose+"@"+sKeySubPurpose+"@"+"Term", sTerm);
			//根据sListID查询对应的证件信息
			ASResultSet asr1 = Sqlca.getASResultSet(" select DocType,DocTypeName from cklst_item where listid = '"+sListID+"' ");
			ArrayList <String> DocNameList = new ArrayList<String>();
			while(asr1.next()){
				sDocType = asr1.getString("DocType");
				sDocTypeName = asr1.getString("DocTypeName");
				DocNameList.add(sDocType);
				DocNameList.add(sDocTypeName);
			}
			asr1.close();
			// Rows sharing a list ID rebuild and replace the same entry.
			CIConfig.put(sListID,DocNameList);
		}
		asr.close();
		sListID = DataConvert.toString(YDZYConfig.get(sPurpose+"@"+"ListID"));
		ArrayList<String> matchDocs = CIConfig.get(sListID);
		sDocType = "";
		sDocTypeName = "";
		// Only the last DocType and DocTypeName pair is kept, e.g. [T1, N1, T2, N2] yields T2 and
		// N2. With no list, or fewer than two entries, both stay empty.
		if(matchDocs != null && matchDocs.size() >= 2){
			sDocType = matchDocs.get(matchDocs.size()-2);
			sDocTypeName = matchDocs.get(matchDocs.size()-1);
		}
		// The document type name is written into listdecision, and the row links back to the task
		// through sFlowTaskNo.
		Sqlca.executeSQL("insert into accumu_log(serialno,taskno,objecttype,objectno,listid,doctype,listdecision) values('"+sAccumuNo+"','"+sFlowTaskNo+"','ZYCheckApply','"+sSerialNo+"','"+sListID+"','"+sDocType+"','"+sDocTypeName+"')");
		Sqlca.conn.commit();
		return "";
	}
}
