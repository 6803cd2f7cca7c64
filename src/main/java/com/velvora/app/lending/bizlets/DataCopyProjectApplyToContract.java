/*
 * Reads one project credit application by ObjectNo. When its occurrence type is 010 or 030, it
 * inserts a project contract row built from the active PRO_PA_PC copy rules, with #NAME# tokens
 * filled from the approval opinion that ObjectNo and TaskNo select. The approved rate is first
 * adjusted by the opinion's float type and percentage. For every type it then ends the open flow
 * tasks of the application and turns the project lock row from status 2 back to 1. All statements
 * go through the caller's transaction, and the method returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.Date;

/**
 * 项目申请数据复制到项目合同
 * 
 *
 */
public class DataCopyProjectApplyToContract extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// ObjectNo and TaskNo are spliced into quoted SQL literals below, so their single quotes
		// are doubled first.
		String sObjectNo = escapeSqlText((String) this.getAttribute("ObjectNo"));//获取入参
		String sTaskNo = escapeSqlText((String) this.getAttribute("TaskNo"));
		String sUserID = (String) this.getAttribute("UserID");
		
		
		String sMarkNo = "";
		String sAssureNo = "";
		// The fixed apply type is used twice: to filter the application row, and as the ObjectType
		// when the flow tasks are closed at the end.
		String sApply_type = "CBProjectCreditApply";
		String sBalanceSum = "";
		//查询申请数据
		StringBuilder sql = new StringBuilder();
		sql.append(" select * from project_apply where serialno = '"+ sObjectNo+"'");
		sql.append(" and Apply_Type = '" + sApply_type +"'");
		// The loaded application row is read by upper-case column name, giving the project number
		// and the occurrence type that chooses the contract branch.
		ScriptObject applyData = InitMemoryUnit.creditASValuePool(Sqlca,sql.toString(),false);
		
		//项目编号
		String sproject_no = DataConvert.toString((String)applyData.getAttribute("PROJECTNO"));
		//项目类型
		String sowm_type = DataConvert.toString((String)applyData.getAttribute("OCCUR_TYPE"));
		
		
		//项目类型为010或030时，插入合同
		if(sowm_type.equals("010") || sowm_type.equals("030")) {
			//获取流水号
			String sSerialNo = DBFunction.getSerialNo("PROJECT_CONTRACT", "SERIALNO", "", Sqlca);
			//申请关联属性
			StringBuilder sSqlAppAttr = new StringBuilder();
			//关联表达式
			sSqlAppAttr.append(" where SerialNo = '");
		    // This where clause is handed to the copy routine so that the copied values come from
		    // this one application row.
		    sSqlAppAttr.append(sObjectNo + "' ");
		    
		  	// The approval opinion is matched on both the application number and the task serial,
		  	// so it comes from the task now being handled; its fields supply every placeholder
		  	// value below.
		  	ScriptObject appObject = InitMemoryUnit.creditASValuePool(Sqlca," select * from FLOW_OPINION where objectNo = '" + sObjectNo + "' and serialno ='" + sTaskNo +"'",false);
		    
			String sProjectApproveRate = "";
			String sProjectApproveBusinessSum = "";
			String sProjectApproveYear = "";
			String sProjectApproveArea = "";
			String sProjectApproveYZJYQ = "";
			String sProjectApproveSaleSum = "";
			String sProjectApproveSrgsfs = "";
			String sProjectApproveSrgsfsOther = "";
			String sProjectRateFloat = "";
			String sProjectRateFloatType = "";
			
			sProjectApproveRate = DataConvert.toString((String)appObject.getAttribute("PROJECT_APPROVE_RATE")); //审批利率
			sProjectApproveBusinessSum = DataConvert.toString((String)appObject.getAttribute("PROJECT_APPROVE_BUSINESSSUM")); //审批金额
			String sIsPaymentMode = DataConvert.toString((String)appObject.getAttribute("PROJECTISPAYMENTMODE")); //支付方式
			
			sProjectApproveYear = DataConvert.toString((String)appObject.getAttribute("PROJECT_ENTER_YEAR")); //企业成立年份
			sProjectApproveArea = DataConvert.toString((String)appObject.getAttribute("PROJECT_ENTER_AREA")); //企业场地
			sProjectApproveYZJYQ = DataConvert.toString((String)appObject.getAttribute("PROJECT_ENTER_YZJYQ"));
			sProjectApproveSaleSum = DataConvert.toString((String)appObject.getAttribute("PROJECT_ENTER_SALE_SUM")); //企业销售额
			sProjectApproveSrgsfs = DataConvert.toString((String)appObject.getAttribute("PROJECT_ENTER_SRGSFS"));
			sProjectApproveSrgsfsOther = DataConvert.toString((String)appObject.getAttribute("PROJECT_ENTER_SRGSFS_OTHER"));
			sProjectRateFloat = DataConvert.toString((String)appObject.getAttribute("PROJECT_RATE_FLOAT")); //利率浮动百分比
			sProjectRateFloatType = DataConvert.toString((String)appObject.getAttribute("PROJECT_RATE_FLOAT_TYPE")); //利率浮动类型
			// An empty float percentage becomes "0", so the rate arithmetic and the #RATE_FLOAT#
			// token both get a number.
			sProjectRateFloat = (sProjectRateFloat.equals("") ? "0" : sProjectRateFloat);
			double rate = DataConvert.toDouble(sProjectRateFloat); //利率字符串转化为利率double
			double resultRate = 0.0;
			double dProjectApproveRate = DataConvert.toDouble(sProjectApproveRate);
			//10：上浮，20：下浮，其他不浮动
			if (sProjectRateFloatType.equals("10")) {
				resultRate = dProjectApproveRate * (1+(rate/100));
			} else if (sProjectRateFloatType.equals("20")) {
				resultRate = dProjectApproveRate * (1-(rate/100));
			} else {
				resultRate = dProjectApproveRate;
			}
			String sProjectScore = DataConvert.toString((String)appObject.getAttribute("PROJECT_SCORE")); //评分
			String sProjectCZL = DataConvert.toString((String)appObject.getAttribute("PROJECT_CZL"));
			String sProjectFSFW = DataConvert.toString((String)appObject.getAttribute("PROJECT_FSFW"));
			String sProjectXCSJ = DataConvert.toString((String)appObject.getAttribute("PROJECT_XCSJ"));
			String sProjectSNDJYL = DataConvert.toString((String)appObject.getAttribute("PROJECT_SNDJYL"));
			String sProjectSHs = DataConvert.toString((String)appObject.getAttribute("PROJECT_SHS"));
			String sProjectZJSP = DataConvert.toString((String)appObject.getAttribute("PROJECT_ZJSP"));
			String sProjectSCPJ = DataConvert.toString((String)appObject.getAttribute("PROJECT_SCPJ"));
			String sProjectRemark =  DataConvert.toString((String)appObject.getAttribute("PROJECT_REMARK"));  //备注
			//插入合同
			String[][] aValueMapping = {
					{"#PROJECT_SCORE#",sProjectScore},
					{"#PROJECT_CZL#",sProjectCZL},
					{"#PROJECT_FSFW#",sProjectFSFW},
					{"#PROJECT_XCSJ#",sProjectXCSJ},
					{"#PROJECT_SNDJYL#",sProjectSNDJYL},
					{"#PROJECT_SHS#",sProjectSHs},
					{"#PROJECT_ZJSP#",sProjectZJSP},
					{"#PROJECT_SCPJ#",sProjectSCPJ},
					{"#IsPaymentMode#",sIsPaymentMode},
					{"#ENTER_AREA#",sProjectApproveArea},
					{"#BUSINESSSUM#",sProjectApproveBusinessSum},
					{"#ENTER_SALE_SUM#",sProjectApproveSaleSum},
					{"#ENTER_SRGSFS#",sProjectApproveSrgsfs},
					{"#ENTER_SRGSFS_OTHER#",sProjectApproveSrgsfsOther},
					{"#ENTER_YEAR#",sProjectApproveYear},
					{"#ENTER_YZJYQ#",sProjectApproveYZJYQ},
					{"#RATE_FLOAT#",sProjectRateFloat},
					{"#RATE_FLOAT_TYPE#",sProjectRateFloatType},
					{"#PROJECT_APPROVE_RATE#",DataConvert.toString(Double.valueOf(resultRate))},
					{"#PROJECT_REMARK#",sProjectRemark},
					{"#SERIALNO#",sSerialNo},
					{"#RELATIVESERIALNO#",sObjectNo}
			};
			//执行申请查询
			Sqlca.executeSQL(sql.toString());
			
			 // The buffer is rebuilt to read the copy rules, since the application query is no
			 // longer needed.
			 sql = new StringBuilder();
			 //获取复制规则
			 sql.append("select DataTo,DataFrom from data_copy where ObjectType = 'PRO_PA_PC'");
			 // Only rules marked in use take part, and each returned row pairs a DataTo with a
			 // DataFrom.
			 sql.append(" and IsInUse = '1'");
			 // The rule matrix, the two table names and the application where clause go to
			 // CopyUnit.formatInsert to build the statement text, which still holds #NAME# tokens
			 // at this point.
			 String sContractSql = CopyUnit.formatInsert(Sqlca.getStringMatrix(sql.toString()), "project_Apply", "project_contract", sSqlAppAttr.toString());
			 System.out.println("执行合同：" + CopyUnit.pretreatConstant(sContractSql, aValueMapping));
			 // The tokens are replaced using aValueMapping, which carries the adjusted rate, the
			 // new contract serial and the application number as the relative serial, and the
			 // result is executed; the same replacement is also done once above just to print it.
			 Sqlca.executeSQL(CopyUnit.pretreatConstant(sContractSql, aValueMapping));
					
		}
		String sSql = "";
		//执行完将原来的task关闭
		String sNowTime = DateTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss"); 
		// Every task of this apply type for the object that still has a null EndTime gets the
		// current time in yyyy/MM/dd HH:mm:ss. This runs even when no contract was inserted.
		sSql = "update Flow_Task set EndTime = '"+sNowTime+"' where OBJECTTYPE = '"+sApply_type+"' and ObjectNo = '"+sObjectNo+"' and EndTime is null";
		System.out.println("执行关闭原来FLOW_TASK：" + sSql); 
    	Sqlca.executeSQL(sSql);

    	//更新项目锁定表
    	String sUpdateTasknumberSql = "UPDATE PROJECT_LIST_INFO pl set pl.STATUS='1' WHERE pl.PROJECTNO='" + sproject_no + "' " +
    			"AND pl.STATUS='2' and pl.ApplySerialno='" + sObjectNo + "'";
    	// The lock row is released only if it belongs to this project and this application and is
    	// still in status 2.
    	Sqlca.executeSQL(sUpdateTasknumberSql);
    	
		return "1";
	}

	/**
	 * Each single quote is doubled so the value can sit inside a quoted SQL literal, for example
	 * a'b becomes a''b; null comes back as null.
	 */
	private static String escapeSqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	
	
	
	
}
