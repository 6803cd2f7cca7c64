/*
 * Handles an incoming ESB request for early repayment of a loan. execute asks
 * CommonUnit.checkLogin whether the operation is allowed, and only then calls getWhereClause,
 * which resolves the loan through checkLoan, validates it and runs the NetBankAccDC check, trial
 * run and write inside one manual transaction. Outcomes are not returned: each one writes
 * RET_STATUS, RET_CODE, RET_MSG and any output fields into esbTran.constantsList, and execute
 * builds the reply from that map. checkLoan also hands the resolved loan number to getWhereClause
 * through the same map.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class AheadRaPayingToDC implements IExecuteUnit{
	
	@Override
	public CompositeData execute(CompositeData inputcd, ESBTransaction esbTran,
			Transaction Sqlca) throws Exception {
		
		new CompositeData();
		boolean check=CommonUnit.checkLogin(Sqlca);     
		
		// When the check fails, status F with code 501 is what the reply carries.
		if (!check){
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "501");
			esbTran.constantsList.put("RET_MSG", "当前零售信贷不允许进行提前还款");
		} else {
			getWhereClause(inputcd,esbTran,Sqlca);
		}
		
		return esbTran.getResponseCompositeData(null,Sqlca.conn);
	}

	
	/**
	 * Runs the whole repayment flow; failures inside the try become reply codes instead of
	 * exceptions.
	 */
	public void getWhereClause(CompositeData cd,ESBTransaction esbTran,Transaction Sqlca) throws Exception {
		
		String 	CLIENT_NO = (String)ESBInstance.getValue(cd,"CLIENT_NO");        //客户机构号
		String 	GLOBAL_TYPE = (String)ESBInstance.getValue(cd,"GLOBAL_TYPE");
		String 	GLOBAL_ID	= (String)ESBInstance.getValue(cd,"GLOBAL_ID");   	  //证件号码	
		String 	LOAN_ACCT_NO	= (String)ESBInstance.getValue(cd,"LOAN_ACCT_NO");//借据号	
		String 	DEDUCT_ACCT_NO	= (String)ESBInstance.getValue(cd,"DEDUCT_ACCT_NO");//资金帐号	
		String  DEDUCT_CARD_NO 	= (String)ESBInstance.getValue(cd,"DEDUCT_CARD_NO"); //资金卡号	
		String  PASSWORD 	= (String)ESBInstance.getValue(cd,"PASSWORD"); //密码
		String  CCY 	= (String)ESBInstance.getValue(cd,"CCY"); //币种
		String  AMT 	= "";
		if(ESBInstance.getValue(cd,"AMT") != null)
			AMT=String.valueOf(((Double)ESBInstance.getValue(cd,"AMT")).doubleValue());//来账金额
		String AMT_TYPE 	= (String)ESBInstance.getValue(cd,"AMT_TYPE"); //金额类型
		
		// This business date is compared with a later read and is the date given to the trial run.
		String date=SystemConfig.getBusinessDate(Sqlca.conn);
		
		//DEDUCT_ACCT_NO和DEDUCT_CARD_NO其中之一必须有值。
		
		if ((DEDUCT_ACCT_NO!= null && DEDUCT_ACCT_NO.length()>0) || (DEDUCT_CARD_NO!=null && DEDUCT_CARD_NO.length()>0)){
		
		//返回信息
		String RET_STATUS;
		String RET_MSG;
		String RET_CODE;
		
			try {
	
				//查询并确认对应的借据
				boolean flag=this.checkLoan(esbTran,LOAN_ACCT_NO,GLOBAL_TYPE,GLOBAL_ID,CLIENT_NO,DEDUCT_ACCT_NO,DEDUCT_CARD_NO,Sqlca);
				
				if(flag){
					// checkLoan may have found a different loan by customer and deduct number, so
					// the resolved number is read back from the map.
					LOAN_ACCT_NO = (String)esbTran.constantsList.get("LOAN_ACCT_NO");
					
					String EnviromentType="22";//还款渠道
					
					LoanBalance lb=new LoanBalance();
					lb.SetLoanBalance(LOAN_ACCT_NO,Sqlca.conn);
					
					lb.setReturnChannel(EnviromentType);
					
					
					//验证日期
					String businessdate=SystemConfig.getBusinessDate(Sqlca.conn);
					// If the business date moved forward after the first read, the request is
					// refused; the exception ends in the catch with code 101.
					if (businessdate.compareTo(date)>0){
						throw new Exception("该借据["+LOAN_ACCT_NO+"]提前还款日期已过核算日期！");
					}
					//校验业务品种
					String sqlString="select BusinessType from business_contract where SerialNo = (select ContractSerialNo from loan_balance where PutOutNo = '"+StringEscapeUtils.escapeSql(LOAN_ACCT_NO)+"')";
					String businesstype=Sqlca.getString(sqlString);//业务品种
					if(!"1120030".equals(businesstype)){
						throw new Exception("不支持的业务品种");
					}
					//计算剩余期限
					String loanEndDate = lb.getMaturityDate();
					String currentYearMonth = businessdate.substring(0,8);
					//businessdate月初所在月份距loanEndDate月初所在月份之间有几个月
					String loanTIme = DateTools.getMonths(currentYearMonth+"01",loanEndDate.substring(0,8)+"01")+ "";
					
					// Autocommit is turned off so the validation, trial run and write commit or
					// roll back together.
					Sqlca.conn.setAutoCommit(false);
					
					NetBankAccDC imp = new NetBankAccDC();
					
					/***************网银校验***************/
					ArrayList EarlyBankList=imp.AheadLogicApplyCheck(LOAN_ACCT_NO, Sqlca);
					// The loop throws on its first element, so only the first message reaches the
					// caller, as code 101.
					if (EarlyBankList.size()>0){
						Sqlca.conn.rollback();
						for(int i=0;i<EarlyBankList.size();i++){
							throw new Exception((String)EarlyBankList.get(i));
						}
					}
					
					
					/***************网银代偿试算***************/
					String SerialNo = imp.netBankRun(LOAN_ACCT_NO, String.valueOf(lb.getNormalBalance()),"0","0","0", date, Sqlca.conn);
					//试算实时校验
					ArrayList EarlyCalList=imp.AheadLogicCheck(SerialNo, Sqlca);
					if (EarlyCalList.size()>0){
						Sqlca.conn.rollback();
						for(int i=0;i<EarlyCalList.size();i++){
							throw new Exception((String)EarlyCalList.get(i));
						}
					}
					//到账撮合
					CompositeData cdStat=imp.HandAheadWrite(SerialNo, businessdate, lb, Sqlca.conn);
					
					RET_STATUS=(String)ESBInstance.getValue(cdStat, "RET_STATUS");
					RET_MSG=(String)ESBInstance.getValue(cdStat, "RET_MSG");
					
					// Only status S commits. Any other status rolls back and passes the write's
					// message on with code 103.
					if(RET_STATUS.equals("S")){
						
						if(Sqlca != null){
							Sqlca.conn.commit();
						}
						
				        double CORP=Double.parseDouble(lb.getAheadPayHashMap().get("CORP"));
				        
				        //提前结清佣金计算
				        double commission=imp.getDC(lb, Sqlca);
						esbTran.constantsList.put("LOAN_ACCT_NO", LOAN_ACCT_NO);
						esbTran.constantsList.put("CCY", lb.getCurrency());
						// The total repaid is reported from CORP, and the interest and rate fields
						// are fixed at 0.
						esbTran.constantsList.put("ACT_REPLY_CORPUS", String.valueOf(CORP));//提前还款总金额
						esbTran.constantsList.put("ACT_REPLY_INTEREST", "0");
						esbTran.constantsList.put("ACT_REPLY_DUE_INTEREST", "0");
						esbTran.constantsList.put("LOAN_INT_RATE", "0");
						esbTran.constantsList.put("COMMISSION", String.valueOf(commission));
						
						// Autocommit is switched back on only in this success branch.
						Sqlca.conn.setAutoCommit(true);
							
						RET_STATUS="S";	
						RET_CODE = "000000";
						RET_MSG = "交易成功";
						esbTran.constantsList.put("RET_STATUS", RET_STATUS);
						esbTran.constantsList.put("RET_CODE", RET_CODE);
						esbTran.constantsList.put("RET_MSG", RET_MSG);
					} else {
						
						if(Sqlca != null){
							Sqlca.conn.rollback();
						}
						esbTran.constantsList.put("RET_STATUS", "F");
						esbTran.constantsList.put("RET_CODE", "103");
						esbTran.constantsList.put("RET_MSG", RET_MSG);
					}
				}
		 
		} catch(Exception e){
			//异常处理
			Sqlca.conn.rollback();
			// Any exception from the try, including the validation messages thrown above, is
			// reported after the rollback as F with code 101 and the exception text.
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "101");
			esbTran.constantsList.put("RET_MSG", e.getMessage());
			e.printStackTrace();
		}
		
		} else {
			//返回状态代码以及信息
			esbTran.constantsList.put("RET_STATUS", "F");
			String RET_MSG="传入数据不完整";
			String RET_CODE="000";
			// This branch is reached only when both numbers are missing or empty, so the reply is
			// code 004.
			if((DEDUCT_ACCT_NO== null || "".equals(DEDUCT_ACCT_NO)) && (DEDUCT_CARD_NO== null || "".equals(DEDUCT_CARD_NO))){
				RET_CODE="004";
				RET_MSG="卡号、账户必输其一";
			} 
			esbTran.constantsList.put("RET_CODE", RET_CODE);
			esbTran.constantsList.put("RET_MSG", RET_MSG);
		}
		     	
		   
	}
	
	
	/**
	 * 根据国籍、证件号码、客户机构号、借据号、扣款账户、扣款卡号，查询出借据号
	 * @return true 查询出贷款，false 未查询出贷款或查询出多笔贷款
	 */
	public static boolean checkLoan(ESBTransaction esbTran,
			String LOAN_ACCT_NO,String GLOBAL_TYPE, String GLOBAL_ID,String CLIENT_NO,String DEDUCT_ACCT_NO,
			String DEDUCT_CARD_NO,Transaction Sqlca
			) throws Exception {
		// flag becomes true when the given number exists directly, or when the fallback search
		// finds exactly one loan.
		boolean flag =false;  
		//按借据号查询借据是否存在
		String sqlRequestPlateform= "select bp.putoutchannel from loan_balance lb,business_putout bp "+
				"where lb.putoutno = bp.serialno  and lb.putoutno='"+StringEscapeUtils.escapeSql(LOAN_ACCT_NO)+"' ";
		Statement st = Sqlca.conn.createStatement();
		ResultSet rs = st.executeQuery(sqlRequestPlateform);// 执行sql语句
		int PutoutNo=0;
		if (rs.next()) {
			flag =true; 
		}else{
			// An empty number sends control into the fallback search below.
			LOAN_ACCT_NO="";
		}
		if (rs != null) {
			rs.close();
		}
		
		if (LOAN_ACCT_NO ==null || "".equals(LOAN_ACCT_NO)) {
			//CLIENT_NO,GLOBAL_TYPE,GLOBAL_ID转customerId
			String customerID = CommonUnit.getCustomerID(GLOBAL_TYPE,GLOBAL_ID,CLIENT_NO);
			String customerCondition="";
			if(customerID!=null && !"".equals(customerID))
			{
				/***客户号条件***/
				customerCondition=" and bp.customerid = '";
				customerCondition+=StringEscapeUtils.escapeSql(customerID);
				customerCondition+="'"; 
			}
			String deductcondition="";
			if(DEDUCT_ACCT_NO!=null &&  DEDUCT_ACCT_NO.length()>0){
				deductcondition = DEDUCT_ACCT_NO;
			}
			// When both numbers are present, the card wins because it is assigned last; an empty
			// value adds no condition.
			if(DEDUCT_CARD_NO!=null &&  DEDUCT_CARD_NO.length()>0){
				deductcondition = DEDUCT_CARD_NO;
			}
			if(deductcondition!=null &&  deductcondition.length()>0){
				/***扣款账户或卡号***/
				deductcondition=" and bp.deductaccno = '"+StringEscapeUtils.escapeSql(deductcondition)+"'";
			}

			// Only loans with status 0, 1, 4 or 5 qualify, filtered by whichever customer and
			// deduct conditions were built.
			String sql = "select lb.putoutno from loan_balance lb,business_putout bp where lb.putoutno = bp.serialno and lb.loanstatus in ('0','1','4','5')  " +
					DataConvert.toString(customerCondition+deductcondition);
			rs = st.executeQuery(sql);
			//只支持查出一笔借据
			while(rs.next()){
					PutoutNo++;				
					LOAN_ACCT_NO = rs.getString("putoutno");
			}
			if(PutoutNo == 1){
				flag = true;
			}
			if (rs != null) {
				rs.close();
			}
		}
		if(st!=null){
			st.close();
		}
		if(PutoutNo > 1){
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "105");
			esbTran.constantsList.put("RET_MSG", "根据查询条件，查询出多笔贷款，请明确查询条件");
		}
			// Reached with an empty number only when nothing matched, giving code 102.
			if (LOAN_ACCT_NO ==null || "".equals(LOAN_ACCT_NO)) {
				esbTran.constantsList.put("RET_STATUS", "F");
				esbTran.constantsList.put("RET_CODE", "102");
				esbTran.constantsList.put("RET_MSG", "请前往营业网点办理该笔贷款还款手续"+"@"+LOAN_ACCT_NO);
			}
		// Only a resolved loan is written back for getWhereClause to read.
		if(flag){
			esbTran.constantsList.put("LOAN_ACCT_NO", LOAN_ACCT_NO);
		}
		return flag;
	}

}
