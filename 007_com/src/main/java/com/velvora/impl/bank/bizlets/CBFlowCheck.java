/*
 * Checks whether a credit-approval flow task may be submitted, running only the checks selected by
 * the letters and digits in the CheckCode attribute. Each check queries FLOW_OPINION or
 * BUSINESS_APPLY. Each failure appends a numbered message to a string that starts with "0010
 * Refuse@", and each message ends in "#". If no check refuses, the method returns the NextPhaseNo
 * attribute instead of that string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * <p>Title: 授信业务流程提交校验</p>
 */

public class CBFlowCheck extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
	{
		//流程任务流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		//获取申请流水号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		//对象类型
		String sObjectType = (String)this.getAttribute("ObjectType");
		//下一阶段编号
		String sNextPhaseNo = (String)this.getAttribute("NextPhaseNo");
		//检验代码
		String sCheckCode = (String)this.getAttribute("CheckCode");
		//提取业务类型
		String sBusinessType = Sqlca.getString("select BusinessType from business_apply where serialno='"+String.valueOf(sObjectNo).replace("'", "''")+"'");
		
		if (sSerialNo == null) sSerialNo = "";
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sNextPhaseNo == null) sNextPhaseNo = "";
		if(sBusinessType == null) sBusinessType = "";
		
		String  sSql =  "";
		// Starts as Pass, so the task goes through unless a numbered check below sets Refuse.
		String sCheckFlag = "Pass";
		// Prefix that failure messages are appended to; two failed checks give "0010
		// Refuse@1、...#2、...#".
		String sReturnValue = "0010 Refuse@";
		ASResultSet rs = null;
		// Running message number, used and then incremented for each appended failure.
		int i = 1;
		boolean bSign = false;
		    
		String sflag1 = "本行";
		String sflag2 = "，并为非自动转存";
		
		
		//A、意见中条件标志3为1时转至0060阶段
		if(sCheckCode.indexOf("A") >= 0){
			// Looks for an opinion on this task whose third condition flag is 1.
			sSql = "select SerialNo from FLOW_OPINION where SerialNo='"+sSerialNo.replace("'", "''")+"' and CONDITIONFLAG3 = '1'";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sReturnValue = "0060";
				sCheckFlag = "Pass";
			}
			rs.getStatement().close();
		}
		
		//C、意见中业务金额大于5000000时转至0080阶段
		if(sCheckCode.equals("C")){
			// Runs only when the whole CheckCode is exactly C, unlike the other checks, which look
			// for a contained character.
			sSql = " select BusinessSum from FLOW_OPINION where SerialNo = '"+sSerialNo.replace("'", "''")+"' and BusinessSum > 5000000 ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sReturnValue = "0080";
				sCheckFlag = "Pass";
			}
			rs.close();
		}
		
		if(!sReturnValue.startsWith("0010 Refuse@")) sReturnValue = "0010 Refuse@";
		//1、意见未签署，不能提交
		if(sCheckCode.indexOf("1") >= 0){
			sSql = "select SerialNo from FLOW_OPINION where SerialNo='"+sSerialNo.replace("'", "''")+"'";
			rs = Sqlca.getASResultSet(sSql);
			// No opinion row for the task means nothing has been signed yet, so submission is
			// refused.
			if(!rs.next()){
				sReturnValue += (i++)+"、意见未签署，请签署对应意见后提交！#";
				sCheckFlag = "Refuse";
				bSign = true;
			}
			rs.getStatement().close();
		}
		
		//3、该笔业务对应业务级别不正确，请进行自动决策或手工修正
		if(sCheckCode.indexOf("3") >= 0){
			// ApproveLevel is read from the application itself, which is keyed by ObjectNo rather
			// than by the task serial number.
			sSql = "select ApproveLevel from BUSINESS_APPLY where SerialNo='"+sObjectNo.replace("'", "''")+"' and ApproveLevel is not null";
			rs = Sqlca.getASResultSet(sSql);
			if(!rs.next()){
				sReturnValue += (i++)+"、该笔业务对应业务级别不正确，请进行自动决策或手工修正！#";
				sCheckFlag = "Refuse";
			}
			rs.getStatement().close();
		}
		
		if(sCheckCode.indexOf("6") >= 0){
		}
		
		// Any failed check leaves Refuse, so the message string is returned; otherwise the next
		// phase number replaces it.
		if(sCheckFlag.equals("Pass")){
			sReturnValue = sNextPhaseNo;
		}
		
		return sReturnValue;
	}
}
