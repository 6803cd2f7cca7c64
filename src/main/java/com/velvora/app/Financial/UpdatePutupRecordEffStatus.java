/*
 * Records a return or sign-off on a flow task and, at phase 0080, updates the linked application's
 * status. The task's phase is read first. Flag "0" sets UntreadFlag and, at phase 0080, sets
 * Business_Apply status 3850. Flag "1" sets UntreadFlag, moves the task's Putup_Record rows from
 * EffStatus 1 to 2, and at phase 0080 sets status 3800, but only if some record moved. Any other
 * Flag changes nothing. Returns "1", or "0" when an exception occurs.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据退交/签批标志更新Flow_Task的退交标志，
 * 签批时把Putup_Record表中状态为1的记录更新为2，
 * 0080阶段同时更新业务申请状态
 */

public class UpdatePutupRecordEffStatus extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
        //输入参数
    	String sFlag = (String) getAttribute("Flag");//退交标志
        String sFKSerialNo = (String) getAttribute("FKSerialNo");//关联流水号
        
        if(sFlag == null) sFlag = "";
        if(sFKSerialNo == null) sFKSerialNo = "";
        // Escaped once, so every statement below can embed the serial number in quotes.
        sFKSerialNo = sFKSerialNo.replace("'", "''");//转义单引号
        String sSql = "";
        String sReturnValue = "1";
        String sPhaseNo = "";
        int iCount = 0;
        
        // to_date below parses this with the yyyy/mm/dd hh24:mi:ss mask, so the string must have
        // that shape; Putup_Record stores it as text.
        String sDate = StringFunction.getTodayNow();//当前时间

        try
        {
        	//查询当前任务所处阶段
        	sSql = "Select PhaseNo From Flow_Task Where SerialNo = '" +sFKSerialNo + "'";
            // The phase is read before anything is changed, so later checks use the task's phase
            // at call time.
            sPhaseNo = DataConvert.toString(Sqlca.getString(sSql));
        	if("0".equals(sFlag)){//判断是退交
                sSql = "update Flow_Task set UntreadFlag='"+sFlag+"' where SerialNo='"+sFKSerialNo+"'";
                // The status change depends on this update hitting a row, so an unknown SerialNo
                // changes nothing else.
                iCount = Sqlca.executeSQL(sSql);
                //如果是管理员阶段退交
                if(iCount > 0 && "0080".equals(sPhaseNo))
                {
                	//更新业务状态为管理员阶段退回
                	sSql = "Update Business_Apply Set Status = '3850',Updated_Date = to_date('"+sDate+"','yyyy/mm/dd hh24:mi:ss') Where SerialNo = (Select ObjectNo From Flow_Task Where SerialNo = '"+ sFKSerialNo +"')";
                	Sqlca.executeSQL(sSql);
                }
            }else if("1".equals(sFlag)){//判断是签批
            	sSql = "update Flow_Task set UntreadFlag='"+sFlag+"' where SerialNo='"+sFKSerialNo+"'";
                iCount = Sqlca.executeSQL(sSql);
                if(iCount > 0){
	                sSql = "update Putup_Record set EffStatus='2',updatedate='"+sDate+"' where RelativeSerialNo='"+sFKSerialNo+"' and EffStatus='1'";
	                // Reuses iCount: status 3800 is set only when at least one record actually
	                // moved from EffStatus 1 to 2, not merely when the task was found.
	                iCount = Sqlca.executeSQL(sSql);
		                //如果是管理员阶段签批
		                if(iCount > 0 && "0080".equals(sPhaseNo))
		                {
		                	//更新业务状态为管理员阶段单签
		                	sSql = "Update Business_Apply Set Status = '3800',Updated_Date = to_date('"+sDate+"','yyyy/mm/dd hh24:mi:ss') Where SerialNo = (Select ObjectNo From Flow_Task Where SerialNo = '"+ sFKSerialNo +"')";
		                	Sqlca.executeSQL(sSql);
		                }
                }
            }
        } catch (Exception e) {
            // Exceptions are turned into "0" instead of being thrown; statements already run are
            // not undone here.
            sReturnValue = "0";
        }
        return sReturnValue;
    }
}
