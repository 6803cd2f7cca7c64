/*
 * Opens a deposit account for a put-out and records it, returning "S@" or "F@" plus a message. For
 * contract VouchType "005", it first computes 1.5 times the plan's total interest into payInte. It
 * stops with a failure when the deduct account's balance is below that. OCIConfig's ESB flag
 * chooses between two services for both the balance query and the account opening. On success,
 * UpdatePA links the returned account to the put-out with payInte as the sum.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.PayPlan;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class NewBail {
	/**
	 * Shared by CalaPayInte, the balance check, the opening call and UpdatePA. It is not reset, so
	 * a call whose contract is not "005" reuses the prior value, 0 on a new instance.
	 */
	private double payInte = 0;
	private String returnValue = "";

	public String ReadyEntryData(String serialNo)
			throws Exception {
		// Uses its own connection and always disconnects it before returning or rethrowing.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		try {
			BusinessPutOut mTransPutOut = BusinessPutOut
					.createBusinessPutOut(serialNo, conn);

			String tranDate = SystemConfig.getBusinessDate(conn);// 交易日期，统一取业务时间
			String orgId = mTransPutOut.getOperateOrgID();
			String userid = mTransPutOut.getInputUserID();
			// 查询合同担保方式
			String vouchType = null;
			PreparedStatement vouchPstmt = conn.prepareStatement(" select VouchType from BUSINESS_CONTRACT where SerialNo = ? ");
			vouchPstmt.setString(1, mTransPutOut.getContractSerialNo());
			ResultSet vouchRs = vouchPstmt.executeQuery();
			if (vouchRs.next())
				vouchType = vouchRs.getString(1);
			vouchRs.close();
			vouchPstmt.close();
			if(vouchType == null)
				vouchType = "";
				if(vouchType.equals("005")){
					//计算应还利息
					CalaPayInte(mTransPutOut,tranDate,sqlca);
					double lowestLimit = 0;

					// Flag "0" uses ESBInstance; any other value uses FCRESBInstance.
					if ("0".equals(OCIConfig.getAS400EsbFlag())) {
						//调用账户余额查询
						ESBInstance esbInstance = new ESBInstance();
						CompositeData result = null;
						String sAccNum = mTransPutOut.getDeDuctAccNo();
						// A number classified as "CardNo" goes in the card argument; any other
						// number goes in the account argument.
						if("CardNo".equals(OCIConfig.CheckCardAccNo(sAccNum))){        //卡号
							  result =  esbInstance.queryAccountBalance(orgId, userid,"",mTransPutOut.getDeDuctAccNo(), mTransPutOut.getCurrency(),"","");	
						  }else{          //账号
							  result =  esbInstance.queryAccountBalance(orgId, userid,mTransPutOut.getDeDuctAccNo(),"", mTransPutOut.getCurrency(),"","");	
						  }
					    // If ACTUAL_BAL is missing, the balance stays 0, so any positive payInte
					    // fails the check.
					    Field balance = result.getStruct("BODY").getField("ACTUAL_BAL");
					    if(balance!=null)
					    	lowestLimit = balance.doubleValue();
					} else {
						//调用FCR账户余额查询
						FCRESBInstance fcresbInstance = new FCRESBInstance();
					    // Only the first entry of TRAN_LIST_ARRAY is read, for its AVAIL_BALANCE.
					    Array lst =  (Array)FCRESBInstance.getValue(fcresbInstance.queryAccountBalance(mTransPutOut.getDeDuctAccNo(), mTransPutOut.getCurrency(), "", "", "", "", "", orgId, "1"),"TRAN_LIST_ARRAY");
					    lowestLimit = (Double)FCRESBInstance.getValue(lst.getStruct(0),"AVAIL_BALANCE");
					}
					
					// Strictly less fails. Example: payInte 1500 with balance 1200 returns "F@"; a
					// balance of exactly 1500 passes.
					if(lowestLimit<this.payInte){
						returnValue = "F@个人结算账户资金不足应还利息的1.5倍！";
						sqlca.disConnect();
						return returnValue;
					}
					
				}
				
				String depositNo = "";
				if ("0".equals(OCIConfig
						.getAS400EsbFlag())) {
					
					String account = "";
					String mainFrameOrgId = OrgInfoConfig.getMainFrameOrgId(orgId);
					ESBInstance esbInstance = new ESBInstance();
					// payInte is sent as the amount; account is passed as "".
					CompositeData result = esbInstance.newBail(orgId, userid, mTransPutOut.getDeDuctAccNo(), account, mainFrameOrgId, mTransPutOut.getCurrency(), payInte);
					//结果返回状态
					String retStatus = (String) ESBInstance.getValue(result, "RET_STATUS");
					String retMsg = (String) ESBInstance.getValue(result, "RET_MSG");
					if (retStatus.equals("S")) {
						String guaranteeAcctNo = (String) ESBInstance.getValue(result, "GUARANTEE_ACCT_NO");
						UpdatePA(mTransPutOut,guaranteeAcctNo,conn);
						returnValue = "S@"+retMsg;
					}else{
						returnValue = "F@"+retMsg;
					}
					
				} else {
					
					//调用开户
					FCRESBInstance fcresbInstance = new FCRESBInstance();
					String mainFrameOrgId = OrgInfoConfig.getMainFrameOrgId(orgId);
					CompositeData result = fcresbInstance.openAcount(mTransPutOut.getCustomerID(), mainFrameOrgId, mTransPutOut.getCurrency(), mTransPutOut.getCustomerName(),"8101",
							"出国贷保证金开户",userid);
					String retStatus = (String) FCRESBInstance.getValue(result, "RET_STATUS");
					String retMsg = (String) FCRESBInstance.getValue(result, "RET_MSG");
					if ("S".equals(retStatus)) {
						UpdatePA(mTransPutOut, (String) ESBInstance.getValue(result, "ACCT_NO"),conn);
						returnValue = "S@"+retMsg;
					}else{
						returnValue = "F@"+retMsg;
					}
				}
				// Commits the PutOut_Account insert; after a failed opening there is nothing to
				// commit.
				conn.commit();
				sqlca.disConnect();
		}catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}
		return returnValue;
	}

	/**
	 * 插入PutOut_Account表
	 * @param mTransPutOut
	 * @param accNo
	 * @param conn
	 * @throws Exception 
	 */
	private void UpdatePA(BusinessPutOut mTransPutOut,String accNo,Connection conn) throws Exception{
		// Inserts a row with AccountType "05" that links the put-out serial, the new account (in)
		// and the deduct account (out).
		String sPASerial = DBFunction.getSerialNo("PutOut_Account",
				"SerialNo", "", null);
		PreparedStatement pstmt = conn
				.prepareStatement(" insert into PutOut_Account" +
						"(SerialNo,RelativeSerialNo,AccountType,Sum," +
						"AccountInNo,AccountOutNo,CurrenCy,Remark)" +
						"  values(?,?,?,?,?,?,?,?) ");

		pstmt.setString(1, sPASerial);
		pstmt.setString(2, mTransPutOut.getSerialNo());
		pstmt.setString(3, "05");
		pstmt.setDouble(4, this.payInte);
		pstmt.setString(5, accNo);
		pstmt.setString(6, mTransPutOut.getDeDuctAccNo());
		pstmt.setString(7, mTransPutOut.getCurrency());
		pstmt.setString(8, "信用出国贷");
		pstmt.execute();
		pstmt.close();
	}
	/**
	 * 
	 * 内容摘要 ：利息计算
	 */
	private void CalaPayInte(BusinessPutOut mTransPutOut,String tranDate,Transaction SqlcaRecord)throws Exception{
		LoanBalance mLoanInfo = new LoanBalance();
	    mLoanInfo.setPutOutNo(mTransPutOut.getSerialNo());
	    mLoanInfo.setMainReturnType(mTransPutOut.getMainReturnType());
	    // A null or empty ReturnType falls back to the main return type.
	    if(mTransPutOut.getReturnType() == null || mTransPutOut.getReturnType().equals("")){
	    	mLoanInfo.setReturnType(mTransPutOut.getMainReturnType());
	    }else{
		    mLoanInfo.setReturnType(mTransPutOut.getReturnType());//还款方式
	    }
	    mLoanInfo.setReturnPeriod(mTransPutOut.getReturnPeriod());//还款周期
	    mLoanInfo.setNormalBalance(mTransPutOut.getBusinessSum());//贷款余额
	    mLoanInfo.setRateCode(mTransPutOut.getRateCode());//利率编号
	    mLoanInfo.setExecuteRate(mTransPutOut.getBusinessRate());//执行年利率
	    mLoanInfo.setBaseDays(360);//计息基准
	    mLoanInfo.setGainAmount(mTransPutOut.getGainAmount());
	    mLoanInfo.setPutOutDate(tranDate);//发放日期
	    // Interest is planned as if the loan were put out on the business date, with maturity
	    // derived from the loan term.
	    mLoanInfo.setMaturityDate(DateTools.getMaturityDate(tranDate,mTransPutOut.getLoanTermFlag(),mTransPutOut.getLoanTerm()));//到期日期
	    mLoanInfo.setMonthEndFlag("0");
	    mLoanInfo.setGainCyc(mTransPutOut.getGainCyc());
	    mLoanInfo.setHoldBalance(mTransPutOut.getHoldBalance());
	    // A positive CalcTerm sets the penalty date that many months after the business date;
	    // otherwise it equals maturity.
	    if(mTransPutOut.getCalcTerm()>0){
	    	mLoanInfo.setCalcMaturityDate(DateTools.getMaturityDate(tranDate,"M",mTransPutOut.getCalcTerm()));//考核处罚日
	    }else{
	    	mLoanInfo.setCalcMaturityDate(mLoanInfo.getMaturityDate());//考核处罚日
	    }
	    mLoanInfo.setBaseRate(mTransPutOut.getBaseRate());//基准利率
	    mLoanInfo.setRateMode(mTransPutOut.getRateMode());//利率方式
	    mLoanInfo.setRateCode(mTransPutOut.getRateCode());//利率编号
	    mLoanInfo.setRateFloatType(mTransPutOut.getRateFloatType());//利率浮动方式
	    mLoanInfo.setBaseRateType(mTransPutOut.getBaseRateType());
	    // Fine-rate settings are fixed here rather than taken from the put-out.
	    mLoanInfo.setFineRateMode("01");//罚息利率
	    mLoanInfo.setFineRateCode("03");//罚息利率
	    mLoanInfo.setFineRateType("L");//利率
	    mLoanInfo.setFineRateFloatType("01");
	    mLoanInfo.setFineRateFloat(50);
	    mLoanInfo.init(mLoanInfo);
	    mLoanInfo.initLoanRateAlter(SqlcaRecord.conn);
		LoanBalance mLoanBalance_PayPlan = PayPlan.buildPayPlan(mLoanInfo,tranDate,mLoanInfo.getMaturityDate(),SqlcaRecord.conn);
		// Example: plan interest 2000 gives payInte 3000.
		payInte = mLoanBalance_PayPlan.getLoanAllInte(mLoanBalance_PayPlan)*1.5;
	}
}
