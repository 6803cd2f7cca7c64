/*
 * Opens a project credit application in PROJECT_APPLY and puts it at phase 0010 ("客户经理阶段") of flow
 * CB0061 by writing one FLOW_OBJECT and one FLOW_TASK row. Both ObjectType and ApplyType must
 * equal CBProjectCreditApply for anything to be written. OccurType "010" or "030" builds a new
 * application under a newly generated project number. "020" copies an existing project_contract
 * row into project_apply through the data_copy mapping 'PRO_PC_PA'. The application and task
 * serial numbers are allocated before any check. The result "applySerial@taskSerial" is therefore
 * returned even when no branch writes rows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 插入PA表
 */
public class InsertBusinessForProject extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数值
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
        String sApplyType = DataConvert.toString((String)this.getAttribute("ApplyType"));
        String sOccurType = DataConvert.toString((String)this.getAttribute("OccurType"));
        String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
        String sProjectName = DataConvert.toString((String)this.getAttribute("ProjectName"));
        String sProjectNo = DataConvert.toString((String)this.getAttribute("ProjectNo"));
        
        //获取当前日期
        String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
        //创建用户对象
        ASUser CurUser = new ASUser(sUserID,Sqlca);
        
        //定义变量：申请流水号,当前阶段
        String sSerialNo = "";
        String sPhaseNo = "";
        // The application serial passes an extra "CBPA" argument that the FLOW_TASK serial call
        // below does not use.
        sSerialNo = DBFunction.getSerialNo("PROJECT_APPLY","SerialNo","CBPA",Sqlca);
        // The task serial is taken up front so the same value can be written to FLOW_TASK and
        // returned to the caller.
        String sFlowNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
        //查找业务所属分支行，如果找不到就取所属机构号
        String sBranchBankOrgID = Sqlca.getString("SELECT ob.orgid from org_belong ob INNER JOIN org_info oi " +
        		"ON ob.orgid=oi.orgid WHERE oi.orglevel='3' AND belongorgid='"+CurUser.OrgID+"'");
        // The branch is found through org_belong as an org at orglevel '3' with the user's org as
        // belongorgid. When the query returns null, the user's own org is used as
        // Branch_Bank_Orgid.
        if(sBranchBankOrgID == null){
        	sBranchBankOrgID = CurUser.OrgID;
        }
        /***010、030：新增授信项目 ， 020：贷款项目授信协议项下发生 ***/
		if(sOccurType.equals("010") || sOccurType.equals("030")){
			//新增授信项目
			if("CBProjectCreditApply".equals(sObjectType) && "CBProjectCreditApply".equals(sApplyType)){
				// On this path the incoming ProjectNo is replaced by a new
				// PROJECT_CONTRACT.PROJECTNO. The ProjectNo attribute is only used by the "020"
				// path.
				sProjectNo = DBFunction.getSerialNo("PROJECT_CONTRACT", "PROJECTNO", Sqlca.conn, 0);
				// 向授信业务申请表中插入一条新纪录
	            Sqlca.executeSQL(" insert into PROJECT_APPLY (SerialNo,ProjectNo,ProjectName,Input_OrgID,UpdateDate,MANAGER_USERID,"+
	            							"Apply_Type,InputDate,Occur_Type,BusinessType,Branch_Bank_Orgid)  values ('"+sSerialNo+"','"+sProjectNo+"','"+escapeSql(sProjectName)+"','"+CurUser.OrgID+"','"+sBusinessDate+"',"+
	            							"'"+CurUser.UserID+"','CBProjectCreditApply','"+sBusinessDate+"','"+sOccurType+"','','"+sBranchBankOrgID+"')");
	            
	            //如果存在流程，则需添加流程审批记录
                Sqlca.executeSQL(" insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  "+
                				"values ('"+sObjectType+"','"+sSerialNo+"','0100','CBProjectCreditApply','CB0061', "+
                				" '商圈审批流程','0010','客户经理阶段','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"','"+CurUser.UserID+"', "+
                				" '"+CurUser.UserName+"','"+sBusinessDate+"',"+
                				" '"+sBusinessDate+" "+StringFunction.getNow()+"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"') ");
                
              //如果存在流程，则需添加任务记录
                Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime)  "+
                				"values ('"+sFlowNo+"','"+sObjectType+"','"+sSerialNo+"','0100','CBProjectCreditApply', "+
                				" 'CB0061','商圈审批流程','0010','客户经理阶段','"+CurUser.OrgID+"','"+CurUser.UserID+"', "+
                				" '"+CurUser.UserName+"','"+CurUser.BelongOrgName+"','"+sBusinessDate+" "+StringFunction.getNow()+"' ,'"+sBusinessDate+" "+StringFunction.getNow()+"')");
			}
		}else if(sOccurType.equals("020")){
			// The "020" path requires the same ObjectType/ApplyType pair as the new-project path.
			// Other values fall through and write nothing.
			if("CBProjectCreditApply".equals(sObjectType) && "CBProjectCreditApply".equals(sApplyType)){
				// The rownum=1 condition limits the source to a single project_contract row even
				// if several rows share the ProjectNo.
				String sOldWhereClause = " where ProjectNo = '"+escapeSql(sProjectNo)+"' and rownum=1";
				
				//定义替换值，用于字段保存
	        	String[][] sParameters = new String[][]{
	        			{"#SerialNo#",sSerialNo},
	        			{"#Manager_UserId#",CurUser.UserID},
	        			{"#Input_OrgId#",CurUser.OrgID},
	        			{"#InputDate#",sBusinessDate},
	        			{"#UpdateDate#",sBusinessDate},
	        			{"#Occur_type#",sOccurType},
	        			{"#Apply_type#","CBProjectCreditApply"},
	        			{"#BRANCH_BANK_ORGID#",sBranchBankOrgID}
	        			};
		        // make query sql
		        String sOldTablesql = "select DataTo,DataFrom from data_copy where ObjectType = 'PRO_PC_PA' and IsInUse = '1'";
		        // Each active data_copy row for 'PRO_PC_PA' returns a DataTo/DataFrom pair. These
		        // pairs drive which columns are copied.
		        String[][] sOldTable = Sqlca.getStringMatrix(sOldTablesql);
		        // The pairs, source table project_contract, target project_Apply and the where
		        // clause are combined into one statement. Its #token# placeholders are then filled
		        // from sParameters, for example #SerialNo# with the new application serial and
		        // #Occur_type# with "020".
		        String sOldSql = CopyUnit.formatInsert(sOldTable, "project_contract", "project_Apply", sOldWhereClause);
		        // The printed text comes from a separate pretreatConstant call with the same
		        // arguments as the statement executed next.
		        System.out.println("PC复制到PA："+CopyUnit.pretreatConstant(sOldSql, sParameters));
		        // execute sql
		        Sqlca.executeSQL(CopyUnit.pretreatConstant(sOldSql, sParameters));
		        //如果存在流程，则需添加流程审批记录
                Sqlca.executeSQL(" insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  "+
                				"values ('"+sObjectType+"','"+sSerialNo+"','0100','CBProjectCreditApply','CB0061', "+
                				" '商圈审批流程','0010','客户经理阶段','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"','"+CurUser.UserID+"', "+
                				" '"+CurUser.UserName+"','"+sBusinessDate+"',"+
                				" '"+sBusinessDate+" "+StringFunction.getNow()+"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"') ");
                
              //如果存在流程，则需添加任务记录
                Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime)  "+
                				"values ('"+sFlowNo+"','"+sObjectType+"','"+sSerialNo+"','0100','CBProjectCreditApply', "+
                				" 'CB0061','商圈审批流程','0010','客户经理阶段','"+CurUser.OrgID+"','"+CurUser.UserID+"', "+
                				" '"+CurUser.UserName+"','"+CurUser.BelongOrgName+"','"+sBusinessDate+" "+StringFunction.getNow()+"' ,'"+sBusinessDate+" "+StringFunction.getNow()+"')");
                // Looks at the source contract's occur_type. Only "030" triggers the update, which
                // sets the admission-standard columns of the new application to fixed values. A
                // missing contract, or any other occur_type, leaves them as copied.
                if("030".equals((DataConvert.toString(Sqlca.getString("SELECT occur_type FROM project_contract WHERE projectno='"+escapeSql(sProjectNo)+"' and rownum=1"))))){
                	//如果原项目协议的发生类型为030，则直接补回项目申请表的准入标准
                   Sqlca.executeSQL("UPDATE PROJECT_APPLY SET PROJECT_CZL='1',PROJECT_FSFW='1',PROJECT_XCSJ='1',PROJECT_SNDJYL='1', "+
                   				"PROJECT_SHS='1',PROJECT_ZJSP='1',PROJECT_SCPJ='1', ENTER_YEAR='1',ENTER_AREA='010',ENTER_YZJYQ='1',ENTER_SALE_SUM='1',"+
                   				"ENTER_SRGSFS='@010@', ENTER_SRGSFS_OTHER = '1' "+
                   				"WHERE SERIALNO = '"+sSerialNo+"'");
                	
                }
			}
        }
		
		
				
		// Format is application serial, "@", task serial. For example, serials A and T give "A@T".
		return sSerialNo+"@"+sFlowNo; // 申请流水号@任务流水号
	}

	/**
	 * Returns null for null input and otherwise doubles every single quote.
	 */
	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
