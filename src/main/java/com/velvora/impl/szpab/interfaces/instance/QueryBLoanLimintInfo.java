/*
 * Answers a credit-limit query for a contract number or customer number. execute first calls
 * getWhereClause, which builds a filter over business contracts, checks that at least one contract
 * matches and records the return status. It then has the ESB transaction build the response from
 * that filter. setADDATM then fills in each returned credit entry: total and available amounts,
 * today's applied amount, repayment account, maturity date and a usable FLAG that starts at Y and
 * is turned to N by any failed check. Last, it sets the body-level FLAG from the customer's
 * overdue principal and interest.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.creditline.CreditLineCustomer;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/*
 * 资金监管平台——用信额度查询
 */

public class QueryBLoanLimintInfo implements IExecuteUnit {
	/**
	 * Both fields are overwritten by every getWhereClause call; setADDATM does not read them and
	 * works from each entry's own contract number.
	 */
	private String sContractNo = "";
	private String sClientNo = "";
	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction esbtx, Transaction as) throws Exception {
		// getWhereClause must run first so the status constants and the RES_929_CREDIT_ARRAY where
		// clause exist before the response is built, and setADDATM then changes that response.
		return setADDATM(esbtx.getResponseCompositeData(getWhereClause(request, esbtx, as), as.conn), esbtx, as);
	}
	public String myTrans(String amount){
		return amount;
	}
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Sets message, status and code together in constantsList; a later call replaces all three.
	 */
	public void esbTransactionPut(ESBTransaction esbtx, String retMsg, String retStatus, String retCode) {
		esbtx.constantsList.put("RET_MSG", retMsg);
		esbtx.constantsList.put("RET_STATUS", retStatus);
		esbtx.constantsList.put("RET_CODE", retCode);
	}
	/**
	 * 获取查询条件
	 */
	public Map getWhereClause(CompositeData request, ESBTransaction esbtx,
			Transaction as) throws Exception {
		Map map = new HashMap();
		sContractNo = DataConvert.toString((String) ESBInstance.getValue(request, "CONTRACT_NO"));
		sClientNo = DataConvert.toString((String) ESBInstance.getValue(request, "CLIENT_NO"));
		
		//基本查询条件
		String sql = " where 1 = 1 "
					 + " and (freezeflag  in ('1','2') "           //1-风险冻结 2-监管冻结
					 + " and finishdate is null )"                 //筛除已结清的
					 + " and putoutdate is not null"              //已放款
					 + " and businesstype <> '2210100'"
					 + " and businesstype <> '1160060'"
					 + "and ((businesskind = 'SWPM' and putouttype in ('030', '040'))"
					 + " or (businesstype in ('1160050', '1140130','1140140')))"
					 + " and maturitydate >= (SELECT PS.CURDEDUCTDATE FROM PLOAN_SETUP PS)";  //到期日不早于当前扣款日
		try{
			// Both values are compared with the empty string, so a blank one counts as not
			// supplied.
			if("".equals(sContractNo) && "".equals(sClientNo)){
				throw new Exception("传入数据不完整，合同编号、ECIF客户号，两者必输其一");
			}
			if(!"".equals(sClientNo)){
				sql = sql + " and CustomerID in (select CustomerID from Customer_Info where MFCustomerID ='" + sClientNo.replace("'", "''") + "')";
			}
			// If both values are given, both conditions apply, so the contract must also belong to
			// that customer.
			if(!"".equals(sContractNo)){
				sql = sql + " and SerialNo = '" + sContractNo.replace("'", "''") + "'";
			}
			// A count of zero throws, and the catch below turns that into a failure response
			// rather than an empty success.
			if("0".equals(as.getString("select count(*) from Business_contract "+sql))){
				throw new Exception("未查询到数据");
			}
			esbTransactionPut(esbtx, "交易成功", "S", "000000");
			
			map.put("RES_929_CREDIT_ARRAY", sql);
		}catch( Exception ex ) {
			// where 1=2 matches no rows, so a failed request returns an empty credit array with
			// status F, code 001001 and the exception message.
			map.put("RES_929_CREDIT_ARRAY", " where 1=2");
			esbTransactionPut(esbtx, ex.getMessage(), "F", "001001");
		}
		return map;
	}
	
	/**
	 * Builds each entry's values only from the contract number and BUSS_TYPE in that entry,
	 * running the lookups against as.
	 */
	public CompositeData setADDATM(CompositeData respbody, ESBTransaction esbtx, Transaction as) throws Exception {
		// These locals keep the last entry's values after the loop, and the customer lookup after
		// the loop relies on them.
		String sContractNo_ = null,sClientNo_ = null, sBUSS_TYPE = null;
		Array creditArray = (Array) ESBInstance.getValue(respbody, "CREDIT_ARRAY");
		double doSum = 0.0;
		
		CompositeData cdf = null;	
		// A missing CREDIT_ARRAY gives zero passes, and entries with a blank contract number are
		// left untouched.
		for(int i = 0; creditArray != null && i < creditArray.size(); i++){
			cdf = creditArray.getStruct(i);
			sContractNo_ = (String) ESBInstance.getValue(cdf, "CONTRACT_NO");
			sBUSS_TYPE = (String) ESBInstance.getValue(cdf, "BUSS_TYPE");
			
			if(sContractNo_ != null && !"".equals(sContractNo_.trim())){
				String sBUSS_TYPE_NO = as.getString("select BUSINESSTYPEENABLE from business_define where typeno='"+escapeSql(sBUSS_TYPE)+"' and orgid='1'");
				cdf.getField("BUSS_TYPE_NO").setValue(sBUSS_TYPE_NO);
				cdf.getField("FLAG1").setValue("");//设置不需要展示

				String flag = "Y";
				double totalCredit = 0.0;
				double availCredit = 0.0;
				totalCredit = DataConvert.toDouble(as.getString("select businesssum from business_contract bc where bc.serialno='"+escapeSql(sContractNo_)+"' "));
				double cycleSum = DataConvert.toDouble(as.getString("select cyclesum from business_contract bc where bc.serialno='"+escapeSql(sContractNo_)+"' "));
				// The type picks the amount source. For example, 1140140 starts with 1 and takes
				// this branch, 2140150 takes the revolving branch, and 1160050 goes to the
				// agreement branch. Any other type leaves TOTAL_CREDIT_AMT and AVAIL_CREDIT_AMT
				// unset.
				if(sBUSS_TYPE.startsWith("1") && !"1160050".equals(sBUSS_TYPE)){//普通巨贷（对公、零售）（出账信息表）
					availCredit = DataConvert.toDouble(CalcBalance.calcCreditBalance(sContractNo_, as.conn).getAttribute("CycleSum").toString());
					cdf.getField("TOTAL_CREDIT_AMT").setValue(totalCredit);
					cdf.getField("AVAIL_CREDIT_AMT").setValue(availCredit);
					if(availCredit <= 0 ){
						flag = "N";
					}
					if("1140140".equals(sBUSS_TYPE)){//对公循环授信
						// Both sides of the match use the first seven characters: this one from
						// the business date and, in the query below, from putoutdate.
						String date = SystemConfig.getBusinessDate(as.conn).substring(0, 7);//当前营业日期年月
						//对公循环授信下当月放款笔数
						int totalTimes = DataConvert.toInt(as.getString("select count(*) from loan_balance lb where lb.contractserialno = '"+escapeSql(sContractNo_)+"' and substr(lb.putoutdate,1,7)= '"+escapeSql(date)+"'"));
						int FlowNum = DataConvert.toInt(as.getString("select Attribute1 from code_library where codeno = 'PutoutOrPaymentNumberLimit' and Attribute2 = '"+escapeSql(sBUSS_TYPE)+"' and isinuse = '1'"));
						// Remaining disbursements this month are the configured limit minus this
						// month's count. A limit of 5 with 2 loans gives 3, and the result goes
						// negative if the count exceeds the limit.
						cdf.getField("TOTAL_TIMES").setValue(FlowNum-totalTimes);
					}
					
				}else if(sBUSS_TYPE.startsWith("2")){//循环额度信息
					CreditLineCustomer clc = new CreditLineCustomer();
					clc.load(as.conn, sContractNo_);
					clc.calcBalance();
					cdf.getField("TOTAL_CREDIT_AMT").setValue(cycleSum);
					cdf.getField("AVAIL_CREDIT_AMT").setValue(clc.doSum);
					if(clc.doSum <= 0){
						flag = "N";
					}
				}else if("1160050".equals(sBUSS_TYPE)){//商圈贷协议（协议货/保/抵信息）
					// The largest relativeserialno of the contract is passed as the agreement
					// whose collateral balance is computed.
					ASValuePool vp = CalcBalance.calcSYDBalance(as.getString("select max(bc.relativeserialno) from business_contract bc where bc.serialno='"+escapeSql(sContractNo_)+"' "), sContractNo_, as.conn);
					double BalanceSum = DataConvert.toDouble(vp.getAttribute("BanlanceSum").toString());//已签约货/保/抵合同金额总额度
					double MaxPutOutBalance = DataConvert.toDouble(vp.getAttribute("MaxPutOutBalance").toString());//可用货/保/抵额度
					cdf.getField("TOTAL_CREDIT_AMT").setValue(BalanceSum);
					cdf.getField("AVAIL_CREDIT_AMT").setValue(MaxPutOutBalance);
					if(MaxPutOutBalance <= 0){
						flag = "N";
					}
				}

				String SystemBusinessDate = SystemConfig.getBusinessDate(as.conn);
				// The sum covers every contract of the contract's customer, counting only channel
				// 02 applications dated today and not in status 6.
				double TodayApplyAMT = as.getDouble("select nvl(sum(businesssum),0) as TodayApplyAMT from  business_putout where CustomerID = (select CustomerID from business_contract where SerialNo = '"+escapeSql(sContractNo_)+"') and ApplyDate = '"+escapeSql(SystemBusinessDate)+"' and putoutchannel = '02' and (putoutstatus <> '6' or putoutstatus is null)");//当前日期申请放款累计金额
				cdf.getField("APPLY_LOAN_AMT").setValue(TodayApplyAMT);
				
				/*还款卡号：1开头的业务取业务合同的PaymentCardID，2开头的循环额度取其下合同对应借据的扣款账号*/
				String sPaymentCardID = "";
				if(sBUSS_TYPE.startsWith("1")){//普通巨贷（对公、零售）（出账信息表）
					sPaymentCardID = DataConvert.toString(as.getString("select PaymentCardID from business_contract where SerialNo = '"+escapeSql(sContractNo_)+"'"));
				}else if(sBUSS_TYPE.startsWith("2")){//循环额度信息（出账信息表）
					sPaymentCardID = DataConvert.toString(as.getString("select deductaccno from loan_balance where ContractSerialNo in (select serialno from business_contract where relativecreditno='"+escapeSql(sContractNo_)+"')"));
				}
				cdf.getField("REPLY_ACCT_NO").setValue(sPaymentCardID);//返回监管账号
				String MaturityDate = DataConvert.toString(as.getString("select MATURITYDATE from business_contract where serialno = '"+escapeSql(sContractNo_)+"'"));//业务到期日
				int iEndMonth = 0;
				// iEndMonth ends up as minus the configured count, so getMaturityDate moves the
				// maturity date back that many months. A count of 3 means the line lapses three
				// months before maturity.
				int iSortNo = DataConvert.toInt(as.getString("select sortno from code_library where codeno='XHED' and itemno='XHEDEND'"));//到期前失效月数配置
				iEndMonth = iEndMonth-iSortNo;
				
				if(MaturityDate!= null && !"".equals(MaturityDate.trim())){
					cdf.getField("MATURITY_DATE").setValue(MaturityDate.replaceAll("/", ""));//返回交易日期 ESB日期无/
					String sCurDate = SystemConfig.getBusinessDate(as.conn);//获取系统日期
					if(DateTools.getDays(sCurDate, MaturityDate)<=0){//业务到期日不晚于当前日期则用信额度失效。
						flag = "N";
					}
					if(DateTools.getDays(sCurDate, DateTools.getMaturityDate(MaturityDate, "M", iEndMonth))<=0){//业务到期日前移配置月数后不晚于当前日期则用信额度失效。
						if(!sBUSS_TYPE.equals("1140130") && !sBUSS_TYPE.equals("1160050")){//对公大额保函、商圈贷协议不考虑失效日期
							flag = "N";
						}
					}
					String sExist = DataConvert.toString(as.getString("select 1 from business_contract bc,business_applicant ba where bc.serialno = ba.objectno and ba.applicanttype='020' and ba.status='1' and ba.objecttype in ('SWContractApply','CBContractApply') and bc.serialno='"+escapeSql(sContractNo_)+"'"));//有借款人 1 无借款人 返回空
					String sUsable = ""; //存在借据 1 不存在借据 返回空
					// Revolving lines are also unusable when no loan exists under any contract
					// linked to them through relativecreditno.
					if(sBUSS_TYPE.startsWith("2")){
						sUsable = DataConvert.toString(as.getString("select 1 from Loan_balance lb where lb.contractserialno in (select serialno from business_contract where relativecreditno='"+escapeSql(sContractNo_)+"')"));
						if("1".equals(sExist) || !"1".equals(sUsable)){
							flag = "N";
						}
					}else{//非循环授信，有借款人时不允许出账
						if("1".equals(sExist)) flag = "N";
					}
					// For this type the line stays usable only when ApproveResult is 020 or 030.
					// PAYMENT_FLAG is Y only when the project's IsPaymentMode is 1.
					if(sBUSS_TYPE.equals("1140130")){//对公大额保函设置是否分期标志
						String ApproveResult = DataConvert.toString(as.getString("Select ApproveResult From Business_Contract Where SerialNo = '"+escapeSql(sContractNo_)+"'"));
						if(!"020".equals(ApproveResult) && !"030".equals(ApproveResult) ){
							flag = "N";
						}
						String PaymentMode = DataConvert.toString(as.getString("select pc.IsPaymentMode from project_contract pc,business_contract bc where bc.projectno =pc.projectno and bc.serialno ='"+escapeSql(sContractNo_)+"' "));
						String sPAYMENT_FLAG = "N";
						if("1".equals(PaymentMode)){
							sPAYMENT_FLAG = "Y";
						}
						cdf.getField("PAYMENT_FLAG").setValue(sPAYMENT_FLAG);
					}
					cdf.getField("FLAG").setValue(flag);//返回额度是否可用
					
					//循环授信返回相对应的利率方式和浮动值
					if(sBUSS_TYPE.startsWith("2") && !"2140150".equals(sBUSS_TYPE)){//非固贷/小微/资产
						String temMODE = null;
						double temINT_FLOAT_SPREAD = 0.0;
						// Sorting by rate, then serial number, both descending, makes the first
						// row the highest-rate linked contract. With no rows, MODE and
						// INT_FLOAT_SPREAD stay unset.
						ASResultSet rs = as.getASResultSet("select bc.ratemode, bc.ratefloat from business_contract bc where bc.relativecreditno = '"+escapeSql(sContractNo_)+"' order by businessrate desc, serialno desc");
						if (rs.next()) {
							temMODE = rs.getString("ratemode");
							temINT_FLOAT_SPREAD = rs.getDouble("ratefloat");
							cdf.getField("MODE").setValue(temMODE);
							cdf.getField("INT_FLOAT_SPREAD").setValue(temINT_FLOAT_SPREAD);
						}
						rs.getStatement().close();
					}
					
					double balance = 0.0;
					// Both types fall in the first amount branch, so availCredit is set. Example:
					// configured 1,000,000 minus 300,000 drawn minus 200,000 pending gives
					// 500,000, which is then capped at availCredit. Other types report a BALANCE
					// of 0.
					if("1140130".equals(sBUSS_TYPE) || "1140140".equals(sBUSS_TYPE)){//对公循环授信、对公大额保函
						double loanBalanceSum = DataConvert.toDouble(as.getString("select nvl(sum(lb.normalbalance+lb.currentbalance+lb.defaultbalance+lb.overduebalance),0.0 ) as loanBalanceSum from loan_balance lb,business_putout bp where  bp.serialno = lb.putoutno and bp.paymentmode = '0' and lb.contractserialno='"+escapeSql(sContractNo_)+"'"));// 剩余分期已提本金【不包含表外】
						double businessSum = DataConvert.toDouble(as.getString("select nvl(sum(bp.businesssum),0.0) as businessSum  from business_putout bp where  bp.paymentmode = '0' and (bp.putoutstatus is null or bp.putoutstatus in ('0','7'))  and bp.contractserialno = '"+escapeSql(sContractNo_)+"'"));// 剩余分期未提用款申请金额【不包含表外】
						String itemAttribute = as.getString("select ITEMATTRIBUTE from code_library where codeno='SelfPaymentLimit' and Itemdescribe = '"+escapeSql(sBUSS_TYPE)+"'");//配置自助放款金额
						balance = DataConvert.toDouble(itemAttribute) - loanBalanceSum - businessSum;//自助出账额度=自助放款金额-剩余分期已提本金 -剩余分期未提用款申请金额
						// 自助出账金额不能小于0
						if (balance < 0){
							balance = 0.0;
						}
						// 自助出账金额不能大于可用额度
						if (balance > availCredit){
							balance = availCredit;
						} 
						
						
					}
					cdf.getField("BALANCE").setValue(balance);
					
				}else{
					cdf.getField("FLAG").setValue("N");//无到期日，额度不可用
				}

			}
		}
		//查询客户号
		String sCUSTOMERID = "";
		// Uses the last processed entry's contract number when it is non-empty, and otherwise that
		// entry's CLIENT_NO.
		if(sContractNo_ != null && !"".endsWith(sContractNo_)){
			sCUSTOMERID = DataConvert.toString(as.getString("select  max(CUSTOMERID) from business_contract bc where bc.serialno='"+escapeSql(sContractNo_)+"'"));
		}else{
			sClientNo_ = (String) ESBInstance.getValue(cdf, "CLIENT_NO");// 客户号
			sCUSTOMERID = DataConvert.toString(as.getString(" select max(CUSTOMERID) from customer_info ci where ci.mfcustomerid='"+escapeSql(sClientNo_)+"'"));
		}
		// Adds overdue principal and every interest and penalty column over all the customer's
		// loans; any positive total sets the body FLAG to Y.
		doSum = DataConvert.toDouble(as.getString(" select sum(OVERDUEBALANCE+PAYINTE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE ) as businessSum from loan_balance lb where lb.CUSTOMERID='"+escapeSql(sCUSTOMERID)+"'"));// 客户累计逾期本息

		CompositeData body = (CompositeData) ESBInstance.getValue(respbody, "BODY");

		if(doSum > 0){
			body.getField("FLAG").setValue("Y");
		}else{
			body.getField("FLAG").setValue("N");
		}
		return respbody;
	}
}
