/*
 * Opens a new credit application when ObjectType is "CBCreditApply". It writes a BUSINESS_APPLY
 * row, a FLOW_OBJECT row and the first FLOW_TASK row, all keyed by the same freshly generated
 * application serial and dated with the system business date. The acting user is loaded as an
 * ASUser, and its org and user details fill the org and user columns of all three rows. Both
 * serials are generated before the type check, so any other ObjectType writes nothing but still
 * returns the "applySerial@flowSerial" pair.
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

public class InsertBusiness extends Bizlet {

	private static String sqlText(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	
	//输入参数：ObjectType,关联实体对象类型
	//输出参数：申请流水号@流程任务流水号
	public Object run(Transaction Sqlca) throws Exception {
		//---------- 初始化 ----------
		String sObjectType	 	= DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sCustomerName    = DataConvert.toString((String)this.getAttribute("CustomerName"));
		String sBusinessType 	= DataConvert.toString((String)this.getAttribute("BusinessType"));
		String sNewCustomerType = DataConvert.toString((String)this.getAttribute("NewCustomerType"));
		String sLineID          = DataConvert.toString((String)this.getAttribute("LineID"));
		String sPartnerName     = DataConvert.toString((String)this.getAttribute("PartnerName"));
		String sUserID          = DataConvert.toString((String)this.getAttribute("UserID"));
		String sInputUser       = DataConvert.toString((String)this.getAttribute("InputUser"));  //输入员工
		String sFlag4       = DataConvert.toString((String)this.getAttribute("Flag4"));		 //渠道标志
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);		
		String sSQL = "";
		System.out.println("sInputUser=="+sInputUser);
		// A Flag4 of "01" replaces the caller's UserID with "OPS" before ASUser is built, so that
		// user's org and name are the ones recorded.
		if("01".equals(sFlag4)){
			sUserID="OPS";
		}
		ASUser user = new ASUser(sUserID, Sqlca);
		String sSerialNo = "";
		String sFlowSerialNo = "";
		
		sSerialNo  	 = DBFunction.getSerialNo("BUSINESS_APPLY", "SerialNo", Sqlca); 	 //生成流水号
		sFlowSerialNo  = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca); 		//生成流水号
		if("CBCreditApply".equals(sObjectType)){
			String sBarCode = BarCode.getApplyBarCode(Sqlca, sSerialNo, "CBCreditApply", "KB04");
			// SignUserID comes from the InputUser attribute and InputUserID from the loaded user,
			// so the two may differ.
			sSQL = " insert into BUSINESS_APPLY (SignUserID,LineID,PartnerName,CustomerName,BusinessType,Bar_Code_NO," +
					" SerialNo,InputOrgID,UpdateDate,InputUserID,ApplyType,InputDate,OccurType,BusinessKind,CustomerType,Flag4) " +
					" values ('"+sqlText(sInputUser)+"','"+sqlText(sLineID)+"','"+sqlText(sPartnerName)+"','"+sqlText(sCustomerName)+"','"+sqlText(sBusinessType)+"','"+sqlText(sBarCode)+"','"+sSerialNo+"','"+user.OrgID+"'," +
					"'"+sBusinessDate+"','"+user.UserID+"','DESApply','"+sBusinessDate+"','','RCPM','03','"+sqlText(sFlag4)+"')";
			Sqlca.executeSQL(sSQL); 
			
					//生成流程对象信息
	  		sSQL = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
	  			   " PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
	  			   " values ('"+sObjectType+"','"+sSerialNo+"','0100','DESApply','CB0050', "+
	  			   " '授信审批流程','0010','贷款申请','"+user.OrgID+"','"+user.BelongOrgName+"','"+user.UserID+"', "+
	  			   " '"+user.UserName+"','"+sBusinessDate+"') ";
			Sqlca.executeSQL(sSQL);
			
			// BegInTime and ActualBeginTime both hold the business date, a space, then
			// StringFunction.getNow().
			sSQL = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
	  			   " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) "+
	  			   " values ('"+sFlowSerialNo+"','"+sObjectType+"','"+sSerialNo+"','0100','DESApply', "+
	  			   " 'CB0050','授信审批流程','0010','贷款申请','"+user.OrgID+"','"+user.UserID+"', "+
	  			   " '"+user.UserName+"','"+user.BelongOrgName+"','"+sBusinessDate+" "+StringFunction.getNow()+"' , '"+sBusinessDate+" "+StringFunction.getNow()+"')";
			Sqlca.executeSQL(sSQL); 
		}
		// Joins the two serials with "@", e.g. application serial A and flow task serial F give
		// "A@F".
		return sSerialNo+"@"+sFlowSerialNo;
	}	
}
