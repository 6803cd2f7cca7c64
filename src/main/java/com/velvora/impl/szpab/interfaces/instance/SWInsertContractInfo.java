/*
 * Updates one Business_Contract row, chosen by serial number, from fields parsed out of an
 * incoming ESB request. execute hands the request to getDataClause. getDataClause fills an
 * SWContractInfo through init, builds a single UPDATE string column by column and runs it on the
 * given Transaction. It then records the outcome as RET_MSG, RET_STATUS and RET_CODE in the
 * ESBTransaction constants list through esbTransactionPut. Exceptions inside getDataClause are
 * caught, rolled back and reported as code 1111.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

/**
 * 按流水号更新 Business_Contract 合同信息的接口。
 */

public class SWInsertContractInfo implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData cd, ESBTransaction esbTran,
			Transaction tran) throws Exception {
		
		// Runs before the response is requested, so the RET_* entries it writes are already in
		// esbTran.constantsList.
		getDataClause(cd,esbTran,tran);
		
		return esbTran.getResponseCompositeData(null, tran.conn);
	}
	
	/**
	 * Sets the message text, an S or F status, and a four-digit code: 0000 for success, 2222 when
	 * no row matched, 1111 on error.
	 */
	public void esbTransactionPut(ESBTransaction esbTran, String msg, String status, String code) {
		esbTran.constantsList.put("RET_MSG", msg);
		esbTran.constantsList.put("RET_STATUS", status);
		esbTran.constantsList.put("RET_CODE", code);
	}
	
	// 转义单引号，避免拼接 SQL 时被注入
	private static String escape(Object value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal; for example,
		// O'Neil becomes O''Neil. Non-string values go through String.valueOf first.
		return String.valueOf(value).replace("'", "''");
	}
	
	public void getDataClause(CompositeData cd, ESBTransaction esbTran, Transaction tran) throws Exception{
		try{
			SWContractInfo contractInfo = new SWContractInfo();
			
			// If init throws an InputDataException, the first catch reports that exception's
			// message with code 1111.
			contractInfo.init(cd, tran);
			
			// UpdateDate is always set, so the SET list is never empty and every later column can
			// be appended with a leading comma.
			String nowDate = SystemConfig.getBusinessDate();
			
			String sqlContract = "update Business_Contract set"+
					" UpdateDate='"+nowDate+"'";
			
			// Optional text columns are written only when the parsed value is not exactly the
			// empty string, so a blank field keeps the stored value instead of clearing it.
			if(!"".equals(contractInfo.getRelativeCreditNo())){
				sqlContract = sqlContract + ",RelativeCreditNo='"+escape(contractInfo.getRelativeCreditNo())+"'";
			}
			if(!"".equals(contractInfo.getOperateUserID())){
				sqlContract = sqlContract + ",OperateUserID='"+escape(contractInfo.getOperateUserID())+"'";
			}
			if(!"".equals(contractInfo.getBusinessSubType())){
				sqlContract = sqlContract + ",BusinessSubType='"+escape(contractInfo.getBusinessSubType())+"'";
			}
			if(!"".equals(contractInfo.getSchemeNo())){
				sqlContract = sqlContract + ",SchemeNo='"+escape(contractInfo.getSchemeNo())+"'";
			}
			if(!"".equals(contractInfo.getVouchType())){
				sqlContract = sqlContract + ",VouchType='"+escape(contractInfo.getVouchType())+"'";
			}
			if(!"".equals(contractInfo.getMainReturnType())){
				sqlContract = sqlContract + ",MainReturnType='"+escape(contractInfo.getMainReturnType())+"'";
			}
			if(!"".equals(contractInfo.getReturnType())){
				sqlContract = sqlContract + ",ReturnType='"+escape(contractInfo.getReturnType())+"'";
			}
			if(!"".equals(contractInfo.getReturnPeriod())){
				sqlContract = sqlContract + ",ReturnPeriod='"+escape(contractInfo.getReturnPeriod())+"'";
			}
			// HoldBalance is written unconditionally, as are BaseRate, RateFloat, BusinessRate and
			// BailRatio below, so every request overwrites these columns.
			sqlContract = sqlContract + ",HoldBalance='"+escape(contractInfo.getHoldBalance())+"'";
			if(!"".equals(contractInfo.getCalcTerm())){
				sqlContract = sqlContract + ",CalcTerm='"+escape(contractInfo.getCalcTerm())+"'";
			}
			// BusinessSum is numeric and is set only when greater than zero, so a sum of 0 leaves
			// the stored amount untouched; it is not escaped.
			if(contractInfo.getBusinessSum()>0){
				sqlContract = sqlContract + ",BusinessSum='"+contractInfo.getBusinessSum()+"'";
			}
			if(!"".equals(contractInfo.getCurrency())){
				sqlContract = sqlContract + ",Currency='"+escape(contractInfo.getCurrency())+"'";
			}
			if(!"".equals(contractInfo.getCycleFlag())){
				sqlContract = sqlContract + ",CycleFlag='"+escape(contractInfo.getCycleFlag())+"'";
			}
			if(!"".equals(contractInfo.getLoanTerm())){
				sqlContract = sqlContract + ",LoanTerm='"+escape(contractInfo.getLoanTerm())+"'";
			}
			if(!"".equals(contractInfo.getBaseRateType())){
				sqlContract = sqlContract + ",BaseRateType='"+escape(contractInfo.getBaseRateType())+"'";
			}
			sqlContract = sqlContract + ",BaseRate='"+escape(contractInfo.getBaseRate())+"'";
			if(!"".equals(contractInfo.getRateMode())){
				sqlContract = sqlContract + ",RateMode='"+escape(contractInfo.getRateMode())+"'";
			}
			if(!"".equals(contractInfo.getRateFloatType())){
				sqlContract = sqlContract + ",RateFloatType='"+escape(contractInfo.getRateFloatType())+"'";
			}
			sqlContract = sqlContract + ",RateFloat='"+escape(contractInfo.getRateFloat())+"'";
			sqlContract = sqlContract + ",BusinessRate='"+escape(contractInfo.getBusinessRate())+"'";
			if(!"".equals(contractInfo.getAdjustRateType())){
				sqlContract = sqlContract + ",AdjustRateType='"+escape(contractInfo.getAdjustRateType())+"'";
			}
			if(!"".equals(contractInfo.getPurPose())){
				sqlContract = sqlContract + ",Purpose='"+escape(contractInfo.getPurPose())+"'";
			}
			if(!"".equals(contractInfo.getOtherPurPose())){
				sqlContract = sqlContract + ",OtherPurpose='"+escape(contractInfo.getOtherPurPose())+"'";
			}
			if(!"".equals(contractInfo.getPaymentMode())){
				sqlContract = sqlContract + ",PayMentMode='"+escape(contractInfo.getPaymentMode())+"'";
			}
			if(!"".equals(contractInfo.getRelativeAggreement())){
				sqlContract = sqlContract + ",RelativeAggreement='"+escape(contractInfo.getRelativeAggreement())+"'";
			}
			if(!"".equals(contractInfo.getOtherVouchType())){
				sqlContract = sqlContract + ",OtherVouchType='"+escape(contractInfo.getOtherVouchType())+"'";
			}
			if(!"".equals(contractInfo.getLowFlag())){
				sqlContract = sqlContract + ",LowFlag='"+escape(contractInfo.getLowFlag())+"'";
			}
			sqlContract = sqlContract + ",BailRatio='"+escape(contractInfo.getBailRatio())+"'";
			if(!"".equals(contractInfo.getBailBaseRate())){
				sqlContract = sqlContract + ",BailBaseRate='"+escape(contractInfo.getBailBaseRate())+"'";
			}
			if(!"".equals(contractInfo.getPingAnGuard())){
				sqlContract = sqlContract + ",PingAnGuard='"+escape(contractInfo.getPingAnGuard())+"'";
			}
			if(!"".equals(contractInfo.getIndustryType())){
				sqlContract = sqlContract + ",IndustryType='"+escape(contractInfo.getIndustryType())+"'";
			}
			if(!"".equals(contractInfo.getNotarizationType())){
				sqlContract = sqlContract + ",NotarizationType='"+escape(contractInfo.getNotarizationType())+"'";
			}
			if(!"".equals(contractInfo.getInputOrgID())){
				sqlContract = sqlContract + ",InputOrgID='"+escape(contractInfo.getInputOrgID())+"'";
			}
			if(!"".equals(contractInfo.getInputUserID())){
				sqlContract = sqlContract + ",InputUserID='"+escape(contractInfo.getInputUserID())+"'";
			}
			if(!"".equals(contractInfo.getInputDate())){
				sqlContract = sqlContract + ",InputDate='"+escape(contractInfo.getInputDate())+"'";
			}
			// These three columns get the same fixed values on every update, whatever the request
			// holds.
			sqlContract = sqlContract + ",OccurType='010'"+
										",LoanTermFlag='M'"+
										",TempsaveFlag='2'";
			// Restricts the update to the row whose serialno equals the request's serial number.
			sqlContract = sqlContract + " where serialno='"+escape(contractInfo.getSerialNo())+"'";
			
			// executeSQL's result is compared with zero: a value above zero is reported as S/0000,
			// and 0 means no contract has that serial number, which is reported as F/2222.
			if(tran.executeSQL(sqlContract)>0){
				esbTransactionPut(esbTran,"交易成功","S","0000");
			}else{
				esbTransactionPut(esbTran,"没有找到对应的合同","F","2222");
			}
			
		}catch(InputDataException e){
			// Rolls back the connection before reporting the input error with code 1111.
			tran.conn.rollback();
			esbTransactionPut(esbTran,e.getMessage(),"F","1111");
		}catch(Exception e){
			// Any other exception gets the same rollback and code 1111, but its stack trace is
			// printed first.
			e.printStackTrace();
			tran.conn.rollback();
			esbTransactionPut(esbTran,e.getMessage(),"F","1111");
		}
	}

}
