/*
 * Turns a stored intention record, a TASKWILL_INFO row, into a credit application. The row is
 * loaded once into a ScriptObject, whose attributes supply the customer, signing and product
 * details used below. The steps run in order: find or create the customer, copy any address onto
 * IND_INFO, then, for ObjectType "CBCreditApply", insert the application, mark the intention as
 * converted, start the approval flow and copy its policy rows. The intention's OCCURTYPE picks the
 * flow number, flow name and phase name. Returns the new application serial and the intention
 * serial joined by "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

public class InsertBusinessForDSPM extends Bizlet {

	/**
	 * Derives a YYYY/MM/DD birthday from an ID by its length alone. With 15 characters, positions
	 * 6-11 are read as YYMMDD and "19" is prefixed, so "900101" gives "1990/01/01". With 18
	 * characters, positions 6-13 are read as YYYYMMDD, so "19900101" gives "1990/01/01". Any other
	 * length yields an empty string, and a null ID throws.
	 */
	private String getBirthdayByCertID(String sCertId) {
		String sBirthday = "";
		if(sCertId.length()==15){
			sCertId = sCertId.substring(6, 12);
			sBirthday += "19"+sCertId.substring(0, 2)+"/"+sCertId.substring(2, 4)+"/"+sCertId.substring(4, 6);
		}
		// The 15-character branch has already cut the ID to 6 characters, so this branch cannot
		// also fire for it.
		if(sCertId.length()==18){
			String tmpBirthDay = sCertId.substring(6, 14);
			sBirthday += tmpBirthDay.substring(0, 4)+"/"+tmpBirthDay.substring(4, 6)+"/"+tmpBirthDay.substring(6, 8);
		}
		return sBirthday;
	}

	private static String sqlText(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * Reads one intention attribute, converts it with DataConvert.toString and escapes it for a
	 * quoted SQL literal.
	 */
	private static String sodText(ScriptObject sod, String sName) throws Exception {
		return sqlText(DataConvert.toString((String)sod.getAttribute(sName)));
	}
  
	public Object run(Transaction Sqlca) throws Exception {
		//---------- 初始化 ----------
		String sObjectType	 	= DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sTaskWillSerialNo= DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sUserID          = DataConvert.toString((String)this.getAttribute("UserID"));
		String sFlag4       	= DataConvert.toString((String)this.getAttribute("Flag4"));		 //渠道标志
		String sRemark       	= DataConvert.toString((String)this.getAttribute("Remark"));
		if(sRemark == null) sRemark = "";
		
		//获取信息意向数据
		ScriptObject sod = InitMemoryUnit.creditASValuePool(Sqlca, " select * from TASKWILL_INFO where SerialNo = '"+sqlText(sTaskWillSerialNo)+"'", true);
		
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String sApplyDateTime = sBusinessDate+" "+StringFunction.getNow();
		if("01".equals(sFlag4)){
			sUserID="OPS";
		}
		ASUser user = new ASUser(sUserID, Sqlca);
		String sSQL = "";//动态SQL
		String sMethod = ""; //调用的方法名
		String sFlowNo = "";
		String sFlowName = "";
		String sPhaseName = "";
		String sCustomerType = "";
		
		// An OCCURTYPE of "030" selects flow CB0060 with its own flow and phase names; any other
		// value, including empty, selects CB0050.
		if("030".equals(DataConvert.toString((String)sod.getAttribute("OCCURTYPE")))){
			sFlowNo = "CB0060";
			sFlowName = "贷款重组审批流程";
			sPhaseName = "重组贷款申请";
		}
		else{
			sFlowNo = "CB0050";
			sFlowName = "授信审批流程";
			sPhaseName = "贷款申请";
		}
		String sSerialCustId = "";
		ASResultSet rs = null;
		// A customer counts as existing only when certificate type, certificate number and name
		// all match; the same certificate under another name leads to a new CUSTOMER_INFO row.
		if(DataConvert.toInt(Sqlca.getString("select count(*) from CUSTOMER_INFO where CertType = '"+sodText(sod, "CERTTYPE")+"' and CertID='"+sodText(sod, "CERTID")+"' and customername='"+sodText(sod, "CUSTOMERNAME")+"' ")) == 0){
			System.out.println("----新建客户-------");
			//生成客户号
			sSerialCustId = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", Sqlca);
			//建立个人客户信息表
			sSQL = " insert into CUSTOMER_INFO(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Channel) "+
			" values('"+sSerialCustId+"','"+sodText(sod, "CUSTOMERNAME")+"','03' ,'"+sodText(sod, "CERTTYPE")+"','"+sodText(sod, "CERTID")+"','"+user.OrgID+"', "+
				   " '"+user.UserID+"','"+sBusinessDate+"','1')";
			Sqlca.executeSQL(sSQL);
			sSQL = " insert into IND_INFO(CreditCustomerType,EmployeeType,CustomerID,FullName,Birthday,CertType,CertID,InputOrgID,InputUserID,InputDate,UpdateDate,TempSaveFlag) "+
			" values('"+sodText(sod, "NEWCUSTOMERTYPE")+"','"+sodText(sod, "NEWCUSTOMERTYPE")+"','"+sSerialCustId+"','"+sodText(sod, "CUSTOMERNAME")+"', "+
			" '"+sqlText(getBirthdayByCertID(DataConvert.toString((String)sod.getAttribute("CERTID"))))+"','"+sodText(sod, "CERTTYPE")+"','"+sodText(sod, "CERTID")+"','"+user.OrgID+"', "+
				   " '"+user.UserID+"','"+sBusinessDate+"','"+sBusinessDate+"','1')";
			Sqlca.executeSQL(sSQL);
		} 
		else{
			// This lookup matches on certificate type and number only, ignoring the name, and for
			// an existing customer only the two type columns of IND_INFO are refreshed.
			sSerialCustId = Sqlca.getString("select CustomerID from CUSTOMER_INFO where CertType = '"+sodText(sod, "CERTTYPE")+"' and CertID='"+sodText(sod, "CERTID")+"' ");
			sSQL = " update IND_INFO set CreditCustomerType='"+sodText(sod, "NEWCUSTOMERTYPE")+"',EmployeeType = '"+sodText(sod, "NEWCUSTOMERTYPE")+"' where CustomerID = '"+sqlText(sSerialCustId)+"' ";
			Sqlca.executeSQL(sSQL);
		}
		
		//如果有地址信息 则更新个人基本信息表
		rs = Sqlca.getASResultSet("select AddressID,AddressName,Address "+
				   " from taskwill_info  where   serialno='"+sqlText(sTaskWillSerialNo)+"' ");
		String sAddressID = "";
		String sAddressName = "";
		String sAddress = "";
		if(rs.next()){
			sAddressID = rs.getString("AddressID");
			if(sAddressID == null) sAddressID = "";
			sAddressName = rs.getString("AddressName");
			if(sAddressName == null) sAddressName = "";
			sAddress = rs.getString("Address");
			if(sAddress == null) sAddress = "";
		}	
		rs.close();
		// IND_INFO is updated only when Address is non-empty, for new and existing customers
		// alike, and the same address also fills NativePlace and RegistAddress.
		if(!"".equals(sAddress)){
			sSQL = " update IND_INFO set AddressID = '"+sqlText(sAddressID)+"',AddressName='"+sqlText(sAddressName)+"',Address='"+sqlText(sAddress)+"',NativePlace = '"+sqlText(sAddress)+"',RegistAddress = '"+sqlText(sAddress)+"' "+
				   " where CustomerID = '"+sqlText(sSerialCustId)+"' ";
			Sqlca.executeSQL(sSQL);
		}		
		
		
		String sApplySerialNo = "";
		String sFlowSerialNo = "";
		String sSignSerialNo = "";
		sApplySerialNo  	 = DBFunction.getSerialNo("BUSINESS_APPLY", "SerialNo", Sqlca); 	 //生成流水号 业务申请流水号
		// The flow serial keys the FLOW_TASK row but is not part of the returned value.
		sFlowSerialNo  = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca); 		//生成流水号 流程实例流水号
		if("CBCreditApply".equals(sObjectType)){
			String sBarCode = BarCode.getApplyBarCode(Sqlca, sApplySerialNo, "CBCreditApply", "KB04");
			// The application is tied to the intention through SignSerialNo = the intention's
			// SERIALNO and takes its input org from SIGNORGID. It records "OPS" as InputUserID
			// whatever user was loaded. CustomerID comes from the customer step above, which is
			// why that step must run first.
			sSQL = " insert into BUSINESS_APPLY (ProcessSign,SignSerialNo,SignDate,SignUserID,LineID,PartnerName,CustomerID,CustomerName,BusinessType,Bar_Code_NO," +
					" SerialNo,InputOrgID,UpdateDate,InputUserID,ApplyType,InputDate,OccurType,BusinessKind,CustomerType,Flag4,Channel,ExclusiveTypeNo,PrimaryProduct,SignAddress) " +
					" values ('old','"+sodText(sod, "SERIALNO")+"','"+sBusinessDate+"','"+sodText(sod, "SIGNUSERID")+"','"+sodText(sod, "LINEID")+"', " +
					  " '"+sodText(sod, "PARTNERNAME")+"','"+sqlText(sSerialCustId)+"','"+sodText(sod, "CUSTOMERNAME")+"','"+sodText(sod, "BUSINESSTYPE")+"','"+sqlText(sBarCode)+"','"+sApplySerialNo+"', " +
					  " '"+sodText(sod, "SIGNORGID")+"'," +
					  " '"+sBusinessDate+"','OPS','DESApply','"+sBusinessDate+"','"+sodText(sod, "OCCURTYPE")+"','RCPM','03','"+sqlText(sFlag4)+"',"
					  +"'"+sodText(sod, "CHANNEL")+"',"
					  +"'"+sodText(sod, "EXCLUSIVETYPENO")+"',"
					  +"'"+sodText(sod, "PRIMARYPRODUCT")+"',"
					  +"'"+sodText(sod, "SIGNADDRESS")+"')";
			Sqlca.executeSQL(sSQL);
			//更改信息意向中的状态和对应流水号
			sSQL = " update taskwill_info set RelationApply='"+sApplySerialNo+"',FinishTime='"+sApplyDateTime+"',execresult='2' where serialno='"+sqlText(sTaskWillSerialNo)+"' ";
			Sqlca.executeSQL(sSQL);
			
			//生成流程对象信息
	  		sSQL = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
	  			   " PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
	  			   " values ('"+sObjectType+"','"+sApplySerialNo+"','0100','DESApply','"+sFlowNo+"', "+
	  			   " '"+sFlowName+"','0010','"+sPhaseName+"','"+user.OrgID+"','"+user.BelongOrgName+"','"+user.UserID+"', "+
	  			   " '"+user.UserName+"','"+sBusinessDate+"') ";
			Sqlca.executeSQL(sSQL);
			
			// FLOW_TASK records "OPS" as UserID, while UserName, OrgID and OrgName come from the
			// loaded user.
			sSQL = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
	  			   " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,ActualBeginTime) "+
	  			   " values ('"+sFlowSerialNo+"','"+sObjectType+"','"+sApplySerialNo+"','0100','DESApply', "+
	  			   " '"+sFlowNo+"','"+sFlowName+"','0010','"+sPhaseName+"','"+user.OrgID+"','OPS', "+
	  			   " '"+user.UserName+"','"+user.BelongOrgName+"','"+sBusinessDate+" "+StringFunction.getNow()+"')";
			Sqlca.executeSQL(sSQL); 
			
			//获取当前合同对应授权信息 并添加到批复表中
			sSQL=" insert into  policy_info (serialno,objectno,objecttype ,policyname ,policyno,effectdate,policystatus,givefeeway,monthamt,yearamt,paysterm, paytolsterm, changeflag,policyflag,tolsum,policytype)  "+
				 " select sys_guid(),'"+sApplySerialNo+"','CBCreditApply' ,policyname ,policyno,effectdate,policystatus,givefeeway,monthamt,yearamt,paysterm, paytolsterm,"+
				 " changeflag,policyflag,tolsum,policytype  from policy_info where objectno='"+sqlText(sTaskWillSerialNo)+"' and objecttype='CBContractApply' ";
			Sqlca.executeSQL(sSQL);                
		}
		
		// A non-empty Remark is written back to the intention whatever the ObjectType.
		if(!sRemark.equals("")){
			sSQL = "update taskwill_info  set Remark='"+sqlText(sRemark)+"'  where serialno='"+sqlText(sTaskWillSerialNo)+"'";
			Sqlca.executeSQL(sSQL);
		}

		
		// Unlike InsertBusiness, the part after "@" is the intention serial, not the flow task
		// serial.
		return sApplySerialNo+"@"+sTaskWillSerialNo;
	
	}	
}
