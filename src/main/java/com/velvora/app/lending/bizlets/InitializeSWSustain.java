/*
 * Creates the pending support tasks a contract needs before put-out, as CHECKUP_INFO rows with
 * EventType '03', TaskStatus '02' and role 'SW8050'. Three passes run in turn: one task per
 * qualifying guaranty contract linked to the contract (EventType1 '010'), one per
 * assessment-report item (020), and one per insurance-policy item (030) found in the checklist
 * data of the contract's project. Before each insert, a pass checks for an existing task with the
 * same EventType1 and RelativeSerialNo and skips that item if found, so running again adds only
 * new tasks.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 自动生成出帐支持任务
 * 1.制作担保合同
 * 2.提交评估报告
 * 3.制作保单
 *
 */
public class InitializeSWSustain extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//获取参数：合同对象类型
		String sContractType = (String)this.getAttribute("ContractType");
		//合同编号
		String sContractNo = (String)this.getAttribute("ContractNo");
		//用户代码
		String sUserID = (String)this.getAttribute("UserID");
		
		// Missing attributes become empty strings, so the SQL below compares against '' rather
		// than the text null.
		if(sContractNo == null) sContractNo = "";
		if(sContractType == null) sContractType = "";
		if(sUserID ==null) sUserID = "";
		sContractNo = escapeSql(sContractNo);
		sContractType = escapeSql(sContractType);
		
		//实例化对象用户
		ASUser CUser = new ASUser(sUserID,Sqlca);
		// Tasks are recorded under the loaded user's organization and ID, not under the raw UserID
		// attribute.
		String sOrgID = escapeSql(CUser.OrgID);
		String sCurUserID = escapeSql(CUser.UserID);
		ASResultSet rs = null;
		String sSql = "";
		String sTempSql = "";
		String sData = "";
		//获得系统日期
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//记录系统时间
		String sSysTime = "";
		//获得系统时间
		sSysTime = sBusinessDate + " " + StringFunction.getNow();
		//记录新生成的流水号
		String sSerialNo = "";
		
		// Guaranty pass: a guaranty contract qualifies only if it has VouchType '010',
		// GuarantorType '01' or '04', and a CONTRACT_RELATIVE link to this contract.
		if(true){
			//查找与该合同关联的保证类担保合同
			sSql = " select SerialNo from GUARANTY_CONTRACT where VouchType = '010' and GuarantorType in('01','04') and SerialNo in("+
					" select ObjectNo from CONTRACT_RELATIVE where SerialNo = '"+sContractNo+"' and ObjectType = 'GuarantyContract') ";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				//SerialNo=担保合同流水号
				String sGuarantyContractNo = escapeSql(DataConvert.toString(rs.getString("SerialNo")));
				// The duplicate check keys on RelativeSerialNo alone. A guaranty contract that
				// already has a '010' task, even one raised for another contract, gets no new task
				// here.
				sTempSql = " select 'X' as cnt from CHECKUP_INFO where EventType = '03' and EventType1 = '010' and RelativeSerialNo = '"+sGuarantyContractNo+"'";
				ASResultSet rs1 = Sqlca.getASResultSet(sTempSql);
				//如果已存在信息，则不再插入
				if(rs1.next()){
					rs1.getStatement().close();
					continue;
				}
				//首先获取生成流水号
				sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO","SerialNo",Sqlca);
				//插入表CHECKUP_INFO表
				sSql =
					" insert into CHECKUP_INFO(TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,"+
					" InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID,BeginTime) "+
					" values('02','"+sContractNo+"','出账支持-担保合同','"+sBusinessDate+"','"+sContractType+"','"+sSerialNo+"',"+
					"'"+sOrgID+"','010','"+sCurUserID+"','03','"+sGuarantyContractNo+"','SW8050','"+sSysTime+"') ";
				Sqlca.executeSQL(sSql);
				rs1.getStatement().close();
			}
			rs.getStatement().close();
		}
		
		//提交评估报告
		String sObjectType = "SWCreditApply";
		// The report and policy passes read the checklist rows of the SWCreditApply object named
		// by the contract's RelativeSerialNo.
		if(true){
			//提取单笔的项目流水号
			sSql = " select RelativeSerialNo from BUSINESS_CONTRACT where SerialNo = '"+sContractNo+"' ";
			rs = Sqlca.getASResultSet(sSql);
			// If the contract row is absent, sData stays empty and both checklist queries look up
			// ObjectNo ''.
			if(rs.next()){
				sData = escapeSql(DataConvert.toString(rs.getString("RelativeSerialNo")));
			}
			rs.close();
			
			//查找项目汇总表中需提交评估报告的记录
			sSql = " select RelObjectNo from CKLST_DATA where ObjectNo = '"+sData+"' and ObjectType = '"+sObjectType+"'  and ModelItem = '0015' ";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sRelObjectNo = escapeSql(DataConvert.toString(rs.getString("RelObjectNo")));
				// A checklist row with a blank RelObjectNo has nothing to link a task to, so it is
				// skipped.
				if(sRelObjectNo.equals("")) continue;
				sTempSql = " select 'X' as cnt from CHECKUP_INFO where EventType = '03' and EventType1 = '020' and RelativeSerialNo = '"+sRelObjectNo+"'";
				ASResultSet rs1 = Sqlca.getASResultSet(sTempSql);
				//如果已存在信息，则不再插入
				if(rs1.next()){
					rs1.close();
					continue;
				}
				//获取评估报告流水号
				sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO","SerialNo",Sqlca);
				//插入表CHECKUP_INFO表
				sSql =
					" insert into CHECKUP_INFO(TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,"+
					" InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID,BeginTime) "+
					" values('02','"+sContractNo+"','出账支持-评估报告','"+sBusinessDate+"','"+sContractType+"','"+sSerialNo+"',"+
					"'"+sOrgID+"','020','"+sCurUserID+"','03','"+sRelObjectNo+"','SW8050','"+sSysTime+"') ";
				Sqlca.executeSQL(sSql);
				rs1.getStatement().close();
			}
			rs.close();

			//查找项目汇总表中项目的保险记录
			sSql = " select RelObjectNo from CKLST_DATA where ObjectNo = '"+sData+"' and ObjectType = '"+sObjectType+"' and (ModelItem = '0030' or (ListID = 'CKLIST_FC08' and DocType = 'FC0240')) ";
			// Policy items are rows with ModelItem '0030', or rows in list CKLIST_FC08 with
			// DocType FC0240.
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sRelObjectNo = escapeSql(DataConvert.toString(rs.getString("RelObjectNo")));
				if(sRelObjectNo.equals("")) continue;
				sTempSql = " select 'X' as cnt from CHECKUP_INFO where EventType = '03' and EventType1 = '030' and RelativeSerialNo = '"+sRelObjectNo+"'";
				ASResultSet rs1 = Sqlca.getASResultSet(sTempSql);
				//如果已存在信息，则不再插入
				if(rs1.next()){
					rs1.getStatement().close();
					continue;
				}
				//获取保险流水号
				sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO","SerialNo",Sqlca);
				//插入表CHECKUP_INFO表
				sSql =
					" insert into CHECKUP_INFO(TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,"+
					" InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID,BeginTime) "+
					" values('02','"+sContractNo+"','出账支持-保单','"+sBusinessDate+"','"+sContractType+"','"+sSerialNo+"',"+
					"'"+sOrgID+"','030','"+sCurUserID+"','03','"+sRelObjectNo+"','SW8050','"+sSysTime+"') ";
				Sqlca.executeSQL(sSql);
				rs1.getStatement().close();
			}
			rs.close();
		}
		
		// Returns "1" whenever no statement throws, whether or not any task was added.
		return "1";
	}

	/**
	 * Doubles single quotes; null stays null.
	 */
	private static String escapeSql(String sValue) {
		if (sValue == null) return null;
		return sValue.replace("'", "''");
	}

}
