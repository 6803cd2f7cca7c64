/*
 * Applies change requests from an ESB message to one loan account. After a login check it requires
 * an account number, a non-empty change array, and a loan status of 0, 1, 4 or 5. For each change
 * entry it builds a LoanChangeBean from the entry and the loaded LoanBalance. It then runs the
 * balloon-loan and logic checks, and dispatches on change type 010, 030 or 210 to ChangeDelUnit.
 * Results build up in the RET_ fields, so each later entry overwrites the outcome of the one
 * before. A failed check stops the loop; a failed change does not.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.logicCheck.CheckItem;
import com.velvora.app.logicCheck.LoanChangeCheck;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;

public class DelCreditChange implements IExecuteUnit{

	/**
	 * Gates each stage. It is an instance field, so its value carries over between calls on the
	 * same object.
	 */
	private boolean sTempFlag = true;
	private String RET_STATUS;//返回标志
	private String RET_MSG;//返回信息
	/**
	 * Stays 301 unless some change succeeds, which sets it to 000000.
	 */
	private String RET_CODE = "301";//返回代码	
	
	public CompositeData execute(CompositeData reqCd, ESBTransaction txn, Transaction sqlCon) throws Exception {
		CompositeData rspCd = new CompositeData();	
		if (CommonUnit.checkLogin(sqlCon)) {
			dealCancelFinacingAccount(reqCd, txn, sqlCon);
		}
		else {
			esbTransactionPut(txn, "系统繁忙，请稍后处理", "F", "501");
		}
		rspCd = txn.getResponseCompositeData(null, sqlCon.conn);
		return rspCd;
	}
	
	public void esbTransactionPut(ESBTransaction esbTransaction, String sMSG, String sFlag, String sCODE) {
		esbTransaction.constantsList.put("RET_STATUS", sFlag);
		esbTransaction.constantsList.put("RET_CODE", sCODE);
		esbTransaction.constantsList.put("RET_MSG", sMSG);
	}	
	
	public void dealCancelFinacingAccount(CompositeData reqCd, ESBTransaction txn,Transaction sqlCon) throws Exception{
		String sLoanAcctNo 	     = (String)ESBInstance.getValue(reqCd, "LOAN_ACCT_NO");//贷款帐号
		Array sChangeArray        = (Array)ESBInstance.getValue(reqCd, "CHANGE_ARRAY");//变更数组
		//有效性校验
		if(sLoanAcctNo==null||"".equals(sLoanAcctNo)){
			sTempFlag = false;
			RET_MSG = "贷款帐号不能为空";
			RET_STATUS = "F";
		}
		if(sTempFlag){
			if(sChangeArray==null||sChangeArray.size()==0){
				sTempFlag = false;
				RET_MSG = "变更数组为空";
				RET_STATUS = "F";
			}
		}
		if(sTempFlag){
			// Any status outside the four accepted values fails, including a null status when no
			// row is found.
			String sStatus = sqlCon.getString("select LoanStatus from Loan_Balance where PutOutNo='"+sLoanAcctNo.replace("'", "''")+"'");//贷款信息
			if("0".equals(sStatus)||"1".equals(sStatus)||"4".equals(sStatus)||"5".equals(sStatus)){
			}else{
				sTempFlag = false;
				RET_MSG = "贷款帐号不存在或者已结清";
				RET_STATUS = "F";
			}
		}
		LoanBalance sLoanBalance = new LoanBalance();
		// Loaded before the gate is tested, so this also runs when validation has already failed.
		sLoanBalance.SetLoanBalance(sLoanAcctNo, sqlCon.conn);
		CompositeData sChangeCD = null;//变更信息节点
		if(sTempFlag){
			for(int i=0; sChangeArray != null && i<sChangeArray.size(); i++){
				sChangeCD = sChangeArray.getStruct(i);
				String sChangeType 		= (String)ESBInstance.getValue(sChangeCD, "CHANGE_TYPE"); //CHANGE_TYPE
				String sMainReturnType  = sLoanBalance.getMainReturnType();  //原主还方式
				String sNewParaValue    = (String)ESBInstance.getValue(sChangeCD, "NEW_PARA_VALUE"); //NEW_PARA_VALUE
				String sChangeTypeName  = (String)ESBInstance.getValue(sChangeCD, "CHANGE_TYPE_NAME"); //CHANGE_TYPE_NAME
				String sEffectDate      = (String)ESBInstance.getValue(sChangeCD, "EFFECT_DATE");//EFFECT_DATE
				String sSubMainReturnType        = (String)ESBInstance.getValue(sChangeCD, "SUB_REPAY_TYPE");//添加子还款方式的获取       
   
				//影响参数格式化
				sSubMainReturnType = DataConvert.toString(sSubMainReturnType);//子还款方式
				sChangeType 	   = DataConvert.toString(sChangeType); //CHANGE_TYPE
				sNewParaValue      = DataConvert.toString(sNewParaValue); //NEW_PARA_VALUE
				sChangeTypeName    = DataConvert.toString(sChangeTypeName); //CHANGE_TYPE_NAME
				sEffectDate        = DataConvert.toString(sEffectDate);//EFFECT_DATE
				// Turns an eight-character yyyyMMdd value into yyyy/MM/dd. Values of any other
				// length pass through unchanged.
				if(sEffectDate.length()==8){
					sEffectDate = sEffectDate.substring(0,4)+"/"+sEffectDate.substring(4,6)+"/"+sEffectDate.substring(6,8);
				}
				LoanChangeBean sLoanChangeBean = new LoanChangeBean();//贷款变更数据对象
				sLoanChangeBean.setChangeType(sChangeType);
				// The old value is always the loan's main return type, whatever the change type.
				sLoanChangeBean.setOld_Para_Values(sMainReturnType);
				sLoanChangeBean.setNew_Para_Values(sNewParaValue);
				sLoanChangeBean.setChange_col_name(sChangeTypeName);
				sLoanChangeBean.setEffect_date(sEffectDate);
				sLoanChangeBean.setPutoutNo(sLoanAcctNo);
				sLoanChangeBean.setPutOutDate(sLoanBalance.getPutOutDate());
				sLoanChangeBean.setMaturityDate(sLoanBalance.getMaturityDate());
				sLoanChangeBean.setContractSerialNo(sLoanBalance.getContractSerialNo());
				sLoanChangeBean.setSubReturn_type(sSubMainReturnType);//添加子还款方式的获取
				ChangeDelUnit sChangeUnit = new ChangeDelUnit(sqlCon);
				//气球贷比较其子还款方式是否与原来的子还款方式一样
				if(("15").equals(sMainReturnType)&&!"".equals(sSubMainReturnType)&&sSubMainReturnType.equals(sLoanBalance.getReturnType())){
					sTempFlag = false;
					RET_MSG = "气球贷子还款方式没有变动";
					RET_STATUS = "F";
					break;
				}	
				//变更校验
				LoanChangeCheck sLoanChangeCheck = new LoanChangeCheck();
				sLoanChangeCheck.loanChangeBean = sLoanChangeBean;
				//逻辑检查
				ArrayList sCheckList = sLoanChangeCheck.getLogicHashMap("", sLoanAcctNo, sqlCon);
				// Only the first CheckItem is examined. A non-empty CheckName becomes the failure
				// message and ends the loop.
				if(sCheckList!=null&&sCheckList.size()>0){
					CheckItem sItem = (CheckItem)sCheckList.get(0);
					if(sItem.CheckName!=null&&!"".equals(sItem.CheckName)){
						sTempFlag = false;
						RET_MSG = sItem.CheckName;
						RET_STATUS = "F";
						break ;
					}
				}
				if(sTempFlag){
					String sCTDate = SystemConfig.getBusinessDate(sqlCon.conn);
					//变更日期小于当前日期
				    if(DateTools.getDays(sCTDate,sEffectDate)<0){
				    	sCTDate = SystemConfig.getBusinessDate(sqlCon.conn);
				    }
				  //判断变更类型
					if("010".equals(sChangeType)){//还款方式变更
						String sReturn = sChangeUnit.delMainReturnChange(sqlCon, sLoanChangeBean, "2");
						if(!"S".equals(sReturn)){
							RET_MSG = sReturn;
							RET_STATUS = "F";
						}else{
							RET_MSG = "变更成功，等待晚间批量生效";
							RET_STATUS = "S";
							RET_CODE    = "000000";
						}
					}
					if("030".equals(sChangeType)){//扣款方式变更
						String sReturn = sChangeUnit.delAllMonthChange(sqlCon, sLoanChangeBean, "2");
						if(!"S".equals(sReturn)){
							RET_MSG = sReturn;
							RET_STATUS = "F";
						}else{
							RET_MSG = "变更成功，等待晚间批量生效";
							RET_STATUS = "S";
							RET_CODE    = "000000";
						}
					}
					if("210".equals(sChangeType)){//扣款帐号变更
						// Unlike the other two handlers, this one takes no mode argument, and a
						// success is reported as taking effect immediately.
						String sReturn = sChangeUnit.delDeductaccNoChange(sqlCon, sLoanChangeBean);
						if(!"S".equals(sReturn)){
							RET_MSG = sReturn;
							RET_STATUS = "F";
						}else{
							RET_MSG = "变更成功<立即生效>";
							RET_STATUS = "S";
							RET_CODE    ="000000";
						}
					}
				}
			}
		}
		// A failure always reports code 301. A success reports RET_CODE. If no entry matched a
		// handled type, the status and message stay unset and the code keeps its initial 301.
		esbTransactionPut(txn,RET_MSG,RET_STATUS, "F".equals(RET_STATUS) ? "301" : RET_CODE);
}
}
