/*
 * Bizlet that moves a single contract (SerialNo) under a line contract (CLSerialNo), returning
 * "true" on success, "false" on any exception, or a string of "@" codes naming failed checks. With
 * no UserID and a line contract of type 1160060, it only tests whether the single contract's type
 * appears in that type's BUSINESSTYPEENABLE setting. Otherwise it checks loan balance rows,
 * maturity, available amount and pending credit changes. Only if all checks pass does it repoint
 * loan_balance, business_putout and guaranty_relative, close the contract, and log to system_log
 * and data_backup.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 合同归结到额度
 *    
 */

public class CLAttribute extends Bizlet {

	public Object run(Transaction Sqlca) {

		try {

			String sContractSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
			String sCLSerialNo = DataConvert.toString((String) this.getAttribute("CLSerialNo"));
			
			String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
			String sUserName = DataConvert.toString((String) this.getAttribute("UserName"));
			String sReturnInfo = "";//检查结果
			String sCheckMessage = "";//检查结果
			String sSql = "";
			String sBusinessType = "";
			String sBeginDate = "";
			String sMaturityDate = "";
			ASResultSet rs = null;
			
			String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
			
			//额度合同类型为1160060且未传入用户时，只校验当前合同的业务品种是否可归结
			String businessType = "";
			String operateOrgID = "";
			String businessTypeCaption = "";
			sSql = "select BusinessType,OperateOrgID from BUSINESS_CONTRACT where SerialNo='"+esc(sCLSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			// rs.next() runs before the user check, so the cursor advances even when a user is
			// given; after that, rs is only closed.
			if(rs.next() && "".equals(sUserID)){
				businessType = DataConvert.toString(rs.getString("BusinessType"));//被归结的合同类型
				if("1160060".equals(businessType)){
					operateOrgID = DataConvert.toString(rs.getString("OperateOrgID"));
					sSql = "select BusinessType,getBusinessName(BusinessType) as BusinessTypeName from BUSINESS_CONTRACT where SerialNo='"+esc(sContractSerialNo)+"'";
					ASResultSet rs2 = Sqlca.getASResultSet(sSql);
					if(rs2.next()){
						sBusinessType = DataConvert.toString(rs2.getString("BusinessType"));//当前合同类型
						businessTypeCaption = DataConvert.toString(rs2.getString("BusinessTypeName"));//当前合同类型名称
					}
					rs2.close();
					
					String typeEnable = DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(businessType,operateOrgID).get("BUSINESSTYPEENABLE"));
					
					// indexOf is a substring test on the configured text, so a code contained
					// inside another listed code also matches, and an empty sBusinessType always
					// matches.
					if(typeEnable.indexOf(sBusinessType)>-1){
						return "true";
					}else{
						return businessTypeCaption;
					}
				}
			}
			rs.close();
			
			
			//1、取当前合同金额
			double dBusinessSum = DataConvert.toDouble(Sqlca.getString("select BusinessSum from Business_Contract where SerialNo='"+esc(sContractSerialNo)+"'"));//合同金额
			sSql = "select MaturityDate from loan_balance where ContractSerialNo='"+esc(sContractSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			//2、有且仅有一笔额度明细
			if(rs.getRowCount()>1){
				sCheckMessage += "@lb2";
			}
			if(rs.next()){
				sMaturityDate = DataConvert.toString(Sqlca.getString(sSql));
			}
			rs.close();
			//3、需存在借据到期日
			if("".equals(sMaturityDate)){
				sCheckMessage += "@lb0";
			}
			String childMaturityDate = DataConvert.toString(Sqlca.getString("select MaturityDate from Business_Contract where SerialNo='"+esc(sCLSerialNo)+"'"));
			
			//4、检验当前金额于额度合同的可用金额
			if(dBusinessSum>CalcBalance.calcBalanceXH(sCLSerialNo, "XAX", Sqlca.conn)){
				sCheckMessage += "@Sum";
			}
			//5、检验合同到期日
			int iDuration = 0;
			if(!"".equals(sMaturityDate)){
				// A negative result from DateTools.getDays adds @Date; with no loan maturity
				// iDuration stays 0, so only @lb0 is reported for the date.
				iDuration = DateTools.getDays(sMaturityDate,childMaturityDate);
			}
			if(iDuration<0){
				sCheckMessage += "@Date";
			}
			
			int iCount = DataConvert.toInt(Sqlca.getString("select count(*) from credit_change where RelativeContractNo='"+esc(sCLSerialNo)+"' and ApproveStatus = '1'"));
			//6、当前额度有正在申请调整或再议
			if(iCount>0){
				sCheckMessage += "@CLChange";
			}
			
			// Any failed check returns before the first write, so a rejected call changes no
			// table.
			if(sCheckMessage.length() > 0){
				return sCheckMessage;
			}
			
			//7、进行合同归结
			String sSerialNo = DBFunction.getSerialNo("system_log", "SerialNo", Sqlca);
			// The log keeps the old contract in LastStatus and the line contract in
			// ModifiedStatus, dated with the business date.
			Sqlca.executeSQL("insert into system_log (SerialNo,OccurTime,EventType,EventDescribe,LastStatus,ModifiedStatus) values " +
					"('"+sSerialNo+"','"+sBusinessDate+"','CLAttribute','单笔合同"+esc(sContractSerialNo)+"归结到额度合同"+esc(sCLSerialNo)+"','"+esc(sContractSerialNo)+"','"+esc(sCLSerialNo)+"')");
			Sqlca.executeSQL("update loan_balance set ContractSerialNo = '"+esc(sCLSerialNo)+"' where ContractSerialNo = '"+esc(sContractSerialNo)+"'");		
			Sqlca.executeSQL("update business_putout set ContractSerialNo = '"+esc(sCLSerialNo)+"' where ContractSerialNo = '"+esc(sContractSerialNo)+"'");		
			Sqlca.executeSQL("update business_contract set FreezeFlag = '3',FinishDate = '"+sBusinessDate+"' where SerialNo = '"+esc(sContractSerialNo)+"'");		
			
			//归结抵质押物及备份归结前数据
			String sContractNo = "";			
			String sGuarantyID = "";
			String sCurrentDateTime = "";
			String sOperationSql = "";
			
			rs = Sqlca.getASResultSet("select ContractNo,GuarantyID from guaranty_relative where objectType = 'CBContractApply' and ObjectNo = '"+esc(sContractSerialNo)+"'");
			// Backups are written per guaranty row before the bulk guaranty_relative update, so
			// each record keeps the pre-move contract number and guaranty ID.
			sCurrentDateTime = SystemConfig.getBusinessDate(Sqlca.conn) +" "+ StringFunction.getNow();
			while(rs.next()){ 
				sContractNo =  DataConvert.toString(rs.getString("ContractNo"));
				sGuarantyID =  DataConvert.toString(rs.getString("GuarantyID"));
				sOperationSql = "对象类型：CBContractApply 归结合同号："+sContractSerialNo+" 押品合同号："+sContractNo+" 抵押物编号："+sGuarantyID+" 归结人："+sUserID+"/"+ sUserName + " 归结时间："+sCurrentDateTime;
				String sSerialNoCurrent = DBFunction.getSerialNo("data_backup", "SerialNo", Sqlca);
				Sqlca.executeSQL("insert into data_backup (SerialNo,objectno,objecttype,sqlrecord,inputdate) " +
						"values ('"+sSerialNoCurrent+"','"+esc(sContractSerialNo)+"','CLAttribute','"+esc(sOperationSql)+"',"+
						"'"+sCurrentDateTime+"')");
			}
			rs.close();
			Sqlca.executeSQL("update guaranty_relative set objectNo = '"+esc(sCLSerialNo)+"' where objectType = 'CBContractApply' and ObjectNo = '"+esc(sContractSerialNo)+"'");			

		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}

		return "true";
	}

	/**
	 * Doubles single quotes so values fit inside quoted SQL literals; null passes through.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
