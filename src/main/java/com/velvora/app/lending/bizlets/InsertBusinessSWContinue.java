/*
 * Starts a continuation application from an existing business contract. It copies the contract row
 * whose SerialNo is OldContractSerialNo into Business_Apply through the data_copy mapping
 * 'SW_BC_BA_CON'. It then registers the new application at phase 0010 of an approval flow with one
 * FLOW_OBJECT and one FLOW_TASK row. ApplyType SWContinueApply uses flow SWContinueFlow, and
 * SWOtherPartnerContinueApply uses SWOtherPaContineFlow; both copy through the same mapping. Any
 * other ApplyType writes nothing, but the two serial numbers are still allocated and returned as
 * "applySerial@taskSerial".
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
 *从业务详情（业务合同）新增接口
 * 1.插入BA表信息并从业务合同复制信息
 * 2.插入流程信息
 */
public class InsertBusinessSWContinue extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数值
        String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
        String sApplyType = DataConvert.toString((String)this.getAttribute("ApplyType"));
        String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
        // Identifies the source business_contract row. It is used for the vouch-type lookup, the
        // copy's where clause and the #RELATIVECONTINUENO# value.
        String sOldContractSerialNo = DataConvert.toString((String)this.getAttribute("OldContractSerialNo"));
        // Used only as the #CBOccurType# replacement in the copied row.
        String sCBOccurType = DataConvert.toString((String)this.getAttribute("CBOccurType"));
 
        //获取当前日期
        String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
        //创建用户对象
        ASUser CurUser = new ASUser(sUserID,Sqlca);
        
        //定义变量：授信申请流水号
        String sSerialNo = "";
        // Holds the FLOW_TASK serial. The application serial sSerialNo is used as ObjectNo in both
        // flow tables.
        String sSerialNo1="";
        // Both serials are taken before ApplyType is checked, so an unmatched ApplyType still
        // consumes one number from each sequence.
        sSerialNo = DBFunction.getSerialNo("BUSINESS_APPLY","SerialNo",Sqlca);
        sSerialNo1 = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
        
        //获取原合同担保方式
        String sVouchType = DataConvert.toString(Sqlca.getString("select vouchtype from business_contract where serialno='"+escapeSql(sOldContractSerialNo)+"'"));
        
        //获取贷款业务信息
        if("SWContinueApply".equals(sApplyType)){
            //定义替换值，用于字段保存
        	String[][] sParameters = new String[][]{
        			{"#SERIALNO#",sSerialNo},
        			{"#UPDATEDATE#",sBusinessDate},
        			{"#RELATIVECONTINUENO#",escapeSql(sOldContractSerialNo)},
        			{"#APPLYTYPE#",sApplyType},
        			{"#BUSINESSDATE#",sBusinessDate},
        			{"#INPUTUSERID#",CurUser.UserID},
        			{"#INPUTORGID#",CurUser.OrgID},
        			{"#CBOccurType#",escapeSql(sCBOccurType)},
        			{"#VouchType#",escapeSql(sVouchType)}
        			};
            //复制业务合同信息
            String sOldWhereClause = " where SerialNo = '"+escapeSql(sOldContractSerialNo)+"' ";
            // make query sql
            String sOldTablesql = "select DataTo,DataFrom from data_copy where ObjectType = 'SW_BC_BA_CON' and IsInUse = '1'";
            // The replacement values include the old contract's vouch type read above. Values
            // coming from attributes or the database (RELATIVECONTINUENO, CBOccurType, VouchType)
            // pass through escapeSql before substitution.
            String[][] sOldTable = Sqlca.getStringMatrix(sOldTablesql);
            // Source business_contract, target Business_Apply and the where clause on the old
            // contract serial combine with the DataTo/DataFrom pairs into one statement. #token#
            // placeholders in it are filled from sParameters.
            String sOldSql = CopyUnit.formatInsert(sOldTable, "business_contract", "Business_Apply", sOldWhereClause);
            // The printed text comes from a separate pretreatConstant call with the same arguments
            // as the statement executed next.
            System.out.println("插入BA表："+CopyUnit.pretreatConstant(sOldSql, sParameters));
            // execute sql
            Sqlca.executeSQL(CopyUnit.pretreatConstant(sOldSql, sParameters));
            
            //如果存在流程则需添加流程审批记录
            Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  "+
            				"values ('"+escapeSql(sObjectType)+"','"+sSerialNo+"','0100','"+sApplyType+"','SWContinueFlow','小微续授信流程','0010', "+
            				" '续授信申请受理','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"','"+CurUser.UserID+"', "+
            				" '"+CurUser.UserName+"','"+sBusinessDate+"',"+
            				" '"+sBusinessDate+" "+StringFunction.getNow()+"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"') ");
            
            //如果存在流程则需添加任务记录
            Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime)  "+
            				"values ('"+sSerialNo1+"','"+escapeSql(sObjectType)+"','"+sSerialNo+"','0100','"+sApplyType+"','SWContinueFlow','小微续授信流程', "+
            				" '0010','续授信申请受理','"+CurUser.OrgID+"','"+CurUser.UserID+"', "+
            				" '"+CurUser.UserName+"','"+CurUser.BelongOrgName+"','"+sBusinessDate+" "+StringFunction.getNow()+"' ,'"+sBusinessDate+" "+StringFunction.getNow()+"')");

      
        }
        //获取其他合作方额度信息
        if("SWOtherPartnerContinueApply".equals(sApplyType)){
            //定义替换值，用于字段保存
        	String[][] sParameters = new String[][]{
        			{"#SERIALNO#",sSerialNo},
        			{"#UPDATEDATE#",sBusinessDate},
        			{"#RELATIVECONTINUENO#",escapeSql(sOldContractSerialNo)},
        			{"#APPLYTYPE#",sApplyType},
        			{"#BUSINESSDATE#",sBusinessDate},
        			{"#INPUTUSERID#",CurUser.UserID},
        			{"#INPUTORGID#",CurUser.OrgID},
        			{"#CBOccurType#",escapeSql(sCBOccurType)},
        			{"#VouchType#",escapeSql(sVouchType)}
        			};
            //复制业务合同信息
            String sOldWhereClause = " where SerialNo = '"+escapeSql(sOldContractSerialNo)+"' ";
            // make query sql
            String sOldTablesql = "select DataTo,DataFrom from data_copy where ObjectType = 'SW_BC_BA_CON' and IsInUse = '1'";
            // The other-partner path uses the same 'SW_BC_BA_CON' mapping, so the copied
            // application columns match the continuation path. Only the flow records differ:
            // different flow number, flow name and phase name. Its FLOW_TASK row also has
            // BegInTime set to the business date alone and no ActualBeginTime.
            String[][] sOldTable = Sqlca.getStringMatrix(sOldTablesql);
            String sOldSql = CopyUnit.formatInsert(sOldTable, "business_contract", "Business_Apply", sOldWhereClause);
            // Logs the same substituted statement that is executed next.
            System.out.println("插入BA表："+CopyUnit.pretreatConstant(sOldSql, sParameters));
            // execute sql
            Sqlca.executeSQL(CopyUnit.pretreatConstant(sOldSql, sParameters));
            
            //如果存在流程则需添加流程审批记录
            Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  "+
            				"values ('"+escapeSql(sObjectType)+"','"+sSerialNo+"','0100','"+sApplyType+"','SWOtherPaContineFlow', "+
            				" '其他合作方额度申请流程','0010','其他合作方额度申请','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"','"+CurUser.UserID+"', "+
            				" '"+CurUser.UserName+"','"+sBusinessDate+"',"+
            				" '"+sBusinessDate+" "+StringFunction.getNow()+"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"') ");
            
            //如果存在流程则需添加任务记录
            Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  "+
            				"values ('"+sSerialNo1+"','"+escapeSql(sObjectType)+"','"+sSerialNo+"','0100','"+sApplyType+"', "+
            				" 'SWOtherPaContineFlow','其他合作方额度申请流程','0010','其他合作方额度申请','"+CurUser.OrgID+"','"+CurUser.UserID+"', "+
            				" '"+CurUser.UserName+"','"+CurUser.BelongOrgName+"','"+sBusinessDate+"' )");

      
        }
		
		// Format is application serial, "@", task serial. For example, serials B and T give "B@T".
		return sSerialNo+"@"+sSerialNo1; // 申请流水号@任务流水号
	}

	/**
	 * Returns null for null input and otherwise doubles every single quote.
	 */
	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
