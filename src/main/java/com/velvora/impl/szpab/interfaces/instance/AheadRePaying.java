/*
 * Handles an ESB request to repay a loan early. It checks the service window, finds exactly one
 * loan from the loan number or from the customer and settlement account, and checks the loan's
 * status, product, channel and amount. It then posts the repayment through NetBankAcc inside a
 * manual database transaction and writes the result codes into transaction.constantsList. execute
 * calls getWhereClause, which calls checkLoan (the loan number comes back through
 * checkedPutOutNo), then checkIsAllRepay before getRepayAmtByType, because the latter reads the
 * IsAllRepay flag the former sets. The computed amounts travel in the public fields AheadCorp and
 * PoundAge into netBankRun, and after a commit draw records contract completion and unfreezes
 * deposits.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.write.execute.FreezeDeposit;
import com.velvora.account.write.execute.NetBankAcc;
import com.velvora.app.creditline.CreditSingleObject;
import com.velvora.app.lending.bizlets.GetDefaultBalance;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class AheadRePaying implements IExecuteUnit {

	/**
	 * Principal handed to netBankRun as text, set by getRepayAmtByType: the normal balance on full
	 * repayment, otherwise the requested amount, less fees and penalty unless AMT_TYPE is "0".
	 */
	public double AheadCorp = 0;// 网银提前还款实还本金
	/**
	 * Penalty charged with the repayment: on full repayment the default amount returned by
	 * checkIsAllRepay, otherwise the GetDefaultBalance result for the partial amount, or 0 for the
	 * exempt products.
	 */
	public double PoundAge = 0;// 手续费
	/**
	 * Only checkIsAllRepay assigns this, and only ever to true; nothing in this class sets it back
	 * to false, so an instance is fit for one request.
	 */
	public boolean IsAllRepay = false;
	/**
	 * Full payoff computed by checkIsAllRepay, quoted in the error when a full-repayment-only
	 * product receives less.
	 */
	public double AllPayAmt = 0;// 应还
	/**
	 * Request serial number, copied into NetBankAcc and passed to draw for the unfreeze call.
	 */
	public String BIZ_SEQ_NO = "";
	/**
	 * Loan number resolved by checkLoan; getWhereClause reads it only when checkLoan returned
	 * true.
	 */
	private String checkedPutOutNo = "";

	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction transaction, Transaction sqlca) throws Exception {
		CompositeData response = new CompositeData();
		// When checkLogin returns false the request is refused with code 501 and no loan is read.
		if (CommonUnit.checkLogin(sqlca)) {
			getWhereClause(request, transaction, sqlca);
		} else {
			transaction.constantsList.put("RET_STATUS", "F");
			transaction.constantsList.put("RET_CODE", "501");
			transaction.constantsList.put("RET_MSG",
					"尊敬的客户，还款服务时间为每日8：00-21：00，谢谢。");
		}
		// The response is built from constantsList, so whatever codes any path below wrote are
		// what the caller receives.
		response = transaction.getResponseCompositeData(null, sqlca.conn);
		return response;
	}

	public void getWhereClause(CompositeData request,
			ESBTransaction transaction, Transaction sqlca) throws Exception {
		String CLIENT_NO = (String) ESBInstance.getValue(request, "CLIENT_NO");
		String GLOBAL_TYPE = (String) ESBInstance.getValue(request,
				"GLOBAL_TYPE");
		String GLOBAL_ID = (String) ESBInstance.getValue(request, "GLOBAL_ID");
		String LOAN_ACCT_NO = (String) ESBInstance.getValue(request,
				"LOAN_ACCT_NO");
		String SETTLE_ACCT_NO = (String) ESBInstance.getValue(request,
				"SETTLE_ACCT_NO");
		String SETTLE_CARD_NO = (String) ESBInstance.getValue(request,
				"SETTLE_CARD_NO");
		String CCY = (String) ESBInstance.getValue(request, "CCY");
		// A missing PRE_PRI_AMT leaves 0.0; a present one must already be a Double or the cast
		// fails.
		double PRE_PRI_AMT = 0.0;
		if (ESBInstance.getValue(request, "PRE_PRI_AMT") != null
				) {
			PRE_PRI_AMT = (Double) ESBInstance.getValue(request, "PRE_PRI_AMT");
		}
		String AMT_TYPE = (String) ESBInstance.getValue(request, "AMT_TYPE");
		String CHANNEL_TYPE = (String) ESBInstance.getValue(request,
				"CHANNEL_TYPE");
		double AHEAD_RETURN_PENALTY_AMT = 0.0;
		 if(ESBInstance.getValue(request, "AHEAD_RETURN_PENALTY_AMT") != null) {
			 AHEAD_RETURN_PENALTY_AMT =(Double)ESBInstance.getValue(request, "AHEAD_RETURN_PENALTY_AMT");
		}
		String BUSINESS_DATE = SystemConfig.getBusinessDate(sqlca.conn);
		BIZ_SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(
				request, "BIZ_SEQ_NO"));// 流水号

		// The request's loan number is only a starting point; checkLoan may replace it with one
		// found by customer and account.
		String PutOutNo = LOAN_ACCT_NO;

		// A settlement account or card plus a currency are required; otherwise the else branch at
		// the end picks the error code.
		if (((SETTLE_ACCT_NO != null && SETTLE_ACCT_NO.length() > 0) || (SETTLE_CARD_NO != null && SETTLE_CARD_NO
				.length() > 0))
				&& (CCY != null && CCY.length() > 0)) {
			try {
				// 根据账号相关的信息校验借据，相关信息必须是唯一确定借据号的信息
				boolean hasPutOutNo = checkLoan(transaction, PutOutNo,
						GLOBAL_TYPE, GLOBAL_ID, CLIENT_NO, SETTLE_ACCT_NO,
						SETTLE_CARD_NO, sqlca);
				// When checkLoan returns false it has already written code 102 or 105, so nothing
				// more happens and those codes go back.
				if (hasPutOutNo) {
					PutOutNo = checkedPutOutNo;
					// 判断贷款状态是否正常
					if ("1".equals(DataConvert
							.toString(sqlca
									.getString("select 1 from loan_balance where LoanStatus = '0' and PutOutNo = '"
											+ StringEscapeUtils.escapeSql(PutOutNo)
											+ "'")))) {
					} else {
						// Only LoanStatus '0' passes; any other result of the lookup, including no
						// row, reaches this throw.
						throw new Exception("该笔贷款已经结清或存在逾期或已经核销！");
					}
					LoanBalance loan = new LoanBalance();
					loan.SetLoanBalance(PutOutNo, sqlca.conn);
					loan.initLoanRateAlter(sqlca.conn);
					// Any overdue principal, unpaid interest or interest penalty blocks early
					// repayment even when LoanStatus is '0'.
					if ((loan.getOverDueBalance() + loan.getPayInte()
							+ loan.getPayInnerInte() + loan.getPayOutInte()
							+ loan.getPayInnerInteFine() + loan
							.getPayOutInteFine()) > 0) {
						throw new Exception("该笔贷款存在逾期！");
					}
					String BusinessType = "";// 业务品种
					String BusinessName = "";// 合同业务品种
					String VouchType = "";// 担保方式
					String TradeBarCode = "";// 交易条形码
					String ContractSerialNo = "";// 合同号
					double dPenaltyAmt = 0;// 罚息
					String PayDay = "";// 还款日
					int iPeriodCount = 0;// 还款期数
					String sSerialNo = "";
					// Reads product, guarantee type, trade bar code and contract serial for the
					// loan; without a row BusinessType stays empty and the next check throws.
					ASResultSet rs = sqlca
							.getASResultSet("select serialno,getbusinessname(bc.businesstype) as BusinessName,"
									+ "bc.BusinessType,bc.VouchType,bc.TradeBarCode from "
									+ "business_contract bc,loan_balance lb "
									+ "where lb.contractserialno = bc.serialno and lb.putoutno = '"
									+ StringEscapeUtils.escapeSql(PutOutNo) + "'");
					if (rs.next()) {
						BusinessType = DataConvert.toString(rs
								.getString("BusinessType"));
						VouchType = DataConvert.toString(rs
								.getString("VouchType"));
						TradeBarCode = DataConvert.toString(rs
								.getString("TradeBarCode"));
						BusinessName = DataConvert.toString(rs
								.getString("BusinessName"));
						sSerialNo = DataConvert.toString(rs.getString("serialno"));
					}
					rs.getStatement().close();
					if ("".equals(BusinessType)) {
						throw new Exception("合同业务品种为空或借据不存在");
					}
					//是否公共资金
					String setlocInd = sqlca.getString("select setl_oc_ind from acc_edep where contractserialno='"+sSerialNo+"' and MAINT_STS='1'");
					// A missing acc_edep row becomes "" so it counts as not "1"; only "1" switches
					// to the else branch, which skips the code_library whitelist.
					setlocInd = setlocInd==null?"":setlocInd;
					
					
					if(!"1".equals(setlocInd)){
					
					// 允许提前还款的业务品种维护在code_library中
					String ItemNo = "0020";
					String ItemDescribe = "";
					String ItemAttribute = "";
					if ("0010".equals(CHANNEL_TYPE)) {
						ItemNo = "0010";
					}
					try {
						rs = sqlca
								.getASResultSet("select ItemDescribe,ItemAttribute from code_library where codeno = 'AheadRePaying' and IsInuse = '1' and ItemNo = '"
										+ ItemNo + "'");
						if (rs.next()) {
							ItemDescribe = DataConvert.toString(rs
									.getString("ItemDescribe"));
							ItemAttribute = DataConvert.toString(rs
									.getString("ItemAttribute"));
							// An empty ItemDescribe throws here; with no row at all it also stays
							// empty, and the check below then rejects every product.
							if ("".equals(ItemDescribe)) {
								throw new Exception("未定义允许提前还款的业务品种");
							}
						}

						rs.close();
						rs = null;
					} catch (Exception e) {
						throw e;
					} finally {
						try {
							if (rs != null) {
								rs.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();

						}
					}
					// Wrapping in @ stops partial matches: product 1140130 passes only if
					// "@1140130@" appears, not when a longer code merely contains those digits.
					if (ItemDescribe.indexOf("@" + BusinessType + "@") == -1) {
						throw new Exception(BusinessName + "不允许在该渠道做提前还款,请前往柜台办理");
					}
					// 调用提前还款实收的金额的接口
					getRepayAmtByType(sqlca, BUSINESS_DATE, loan, PRE_PRI_AMT,
							checkIsAllRepay(sqlca, BUSINESS_DATE, loan, PRE_PRI_AMT,
									AMT_TYPE), AMT_TYPE);
					// The call just above evaluated checkIsAllRepay first as an argument, so
					// IsAllRepay and AllPayAmt are set before getRepayAmtByType and this check
					// read them. For product 1160050 with guarantee type 010 and a bar code, full
					// repayment is refused while any loan in status 0, 1, 4 or 5 sits under a
					// contract whose bar_code_no equals this TradeBarCode.
					if ("1160050".equals(BusinessType)
							&& "010".equals(VouchType) && !"".equals(TradeBarCode)
							&& IsAllRepay) {// 商易贷判断
						if (!"0"
								.equals(sqlca
										.getString("select count(*) from Business_Contract bc,loan_balance lb "
												+ "where lb.contractserialno = bc.serialno "
												+ "and bc.bar_code_no = '"
												+ TradeBarCode
												+ "' and lb.loanstatus in('0','1','4','5')"))) {
							throw new Exception(
									"商易贷保证出帐贷款存在未结清的抵押出帐贷款,不能全部提前还款");
						}
					}
					// Products listed in ItemAttribute accept only full repayment; the message
					// shows AllPayAmt beside the amount sent.
					if (ItemAttribute.indexOf("@" + BusinessType + "@") > -1) {// 品种限制
						if (!IsAllRepay) {
							throw new Exception(
									("只允许全部提前还款,应还(" + AllPayAmt + "),实还("
											+ PRE_PRI_AMT + ")"));
						}
					}
					// 取当前业务日期
					PayDay = SystemConfig.getBusinessDate(sqlca.conn);
					// 判断申请提前还款日是否已经超出核算日期
					if (PayDay.compareTo(BUSINESS_DATE) > 0) {
						throw new Exception("该借据[" + PutOutNo
								+ "]网银提前还款日期已过核算日期！");
					}
					// 存单质押贷款老业务校验放款渠道
					String sPutoutChannel = sqlca
							.getString("select PutoutChannel from business_putout where SerialNo = '"
									+ StringEscapeUtils.escapeSql(PutOutNo) + "'");
					// For product 1130010 loans whose number does not start with RL, only put-out
					// channels 02 and 03 may repay through this service.
					if (PutOutNo != null && !PutOutNo.startsWith("RL")
							&& "1130010".equals(BusinessType)
							&& !"02".equals(sPutoutChannel) && !"03".equals(sPutoutChannel)) {
						throw new Exception("非网银渠道存单质押贷款老业务请到柜台办理提前还款业务");
					}
					if (PutOutNo != null && !PutOutNo.startsWith("RL")
							&& "1130010".equals(BusinessType)
							&& !"03".equals(sPutoutChannel) && !"02".equals(sPutoutChannel)) {
						throw new Exception("非电话银行渠道存单质押贷款老业务请到柜台办理提前还款业务");
					}
					// 按月初计算当前日期到到期日的月数
					String FinalInteDate=PayDay.substring(0,8)+"01";
					String tmpMaturityDate=loan.getMaturityDate().substring(0,8)+"01";
					iPeriodCount = DateTools.getMonths(FinalInteDate,tmpMaturityDate);
					} else{
						// The comparison runs as "010".endsWith(putouttype), so it is true for the
						// types "010", "10", "0" or "".
						if("010".endsWith(sqlca.getString("select putouttype from business_contract where serialno='"+sSerialNo+"'"))){
							//代表非额度下单的笔贷款在此判断
							checkIsAllRepay(sqlca, BUSINESS_DATE, loan, PRE_PRI_AMT,AMT_TYPE);
							if(IsAllRepay){
								throw new Exception("非额度下单笔贷款不允许网银全部提前还款");
							}
						} else if("0".equals(sqlca.getString("select count(1) from loan_balance where contractserialno='"+sSerialNo+"' and putoutno<>'"+StringEscapeUtils.escapeSql(PutOutNo)+"' and loanstatus in ('0','1','4','5')"))){
							//合同下只有这一笔未结清贷款时不允许结清所有贷款
							checkIsAllRepay(sqlca, BUSINESS_DATE, loan, PRE_PRI_AMT,AMT_TYPE);
							// Reached when no other unsettled loan exists under the contract, so
							// paying this one off in full would settle the whole contract, which
							// is refused.
							if(IsAllRepay){
								throw new Exception("E借易还不允许网银结清所有贷款");
							} 
						}
						{
							// Repeats the amount, date, period-count and channel steps of the
							// whitelist branch, with the channel check last.
							getRepayAmtByType(sqlca, BUSINESS_DATE, loan, PRE_PRI_AMT,
									checkIsAllRepay(sqlca, BUSINESS_DATE, loan, PRE_PRI_AMT,AMT_TYPE), AMT_TYPE);
							PayDay = SystemConfig.getBusinessDate(sqlca.conn);
							// 判断申请提前还款日是否已经超出核算日期
							if (PayDay.compareTo(BUSINESS_DATE) > 0) {
								throw new Exception("该借据[" + PutOutNo+ "]网银提前还款日期已过核算日期！");
							}
							// 按月初计算当前日期到到期日的月数
							String FinalInteDate=PayDay.substring(0,8)+"01";
							String tmpMaturityDate=loan.getMaturityDate().substring(0,8)+"01";
							iPeriodCount = DateTools.getMonths(FinalInteDate,tmpMaturityDate);
							String sPutoutChannel = sqlca.getString("select PutoutChannel from business_putout where SerialNo = '"+StringEscapeUtils.escapeSql(PutOutNo) + "'");
							if (PutOutNo != null && !PutOutNo.startsWith("RL")&& "1130010".equals(BusinessType) && !"02".equals(sPutoutChannel) && !"03".equals(sPutoutChannel)) {
								throw new Exception("非网银渠道存单质押贷款老业务请到柜台办理提前还款业务");
							}
							if (PutOutNo != null && !PutOutNo.startsWith("RL")&& "1130010".equals(BusinessType) && !"03".equals(sPutoutChannel) && !"02".equals(sPutoutChannel)) {
								throw new Exception("非电话银行渠道存单质押贷款老业务请到柜台办理提前还款业务");
							}
						}
					}
					// From here, the application checks, posting and write-back are held in one
					// manual transaction that commits only on status S and otherwise rolls back.
					sqlca.conn.setAutoCommit(false);
					
					NetBankAcc sNetBankAcc = new NetBankAcc();
					sNetBankAcc.BIZ_SEQ_NO = BIZ_SEQ_NO;
					// 提前还款前业务逻辑检测
					ArrayList NetBankApplyCheck = sNetBankAcc.AheadLogicApplyCheck(
							PutOutNo, sqlca);
					// Only the first message is thrown, since the throw leaves the loop on its
					// first pass; the outer catch returns it as code 101.
					if (NetBankApplyCheck.size() > 0) {
						sqlca.conn.rollback();
						for (int i = 0; i < NetBankApplyCheck.size(); i++) {
							throw new Exception((String) NetBankApplyCheck.get(i));
						}
					}
					String TransactionSeqNo = "";
					String acAccountNo = "";
					acAccountNo = sqlca.getString("select DEDUCTACCNO from Loan_Balance where putoutno = '"
							+ StringEscapeUtils.escapeSql(PutOutNo) + "'");
					// Channel 0010 debits the loan's own deduction account when it matches the
					// settlement account or card; otherwise the request's account is used, the
					// card winning when both are given. Other channels pass AMT_TYPE "0" and an
					// empty channel and account.
					if ("0010".equals(CHANNEL_TYPE)) {
						if (acAccountNo.equals(SETTLE_ACCT_NO)
								|| acAccountNo.equals(SETTLE_CARD_NO)) {
							TransactionSeqNo = sNetBankAcc.netBankRun(loan,
									AheadCorp + "", AMT_TYPE, iPeriodCount + "",
									PoundAge + "", BUSINESS_DATE, CHANNEL_TYPE,
									acAccountNo, sqlca.conn, IsAllRepay);
						} else {
							if (SETTLE_ACCT_NO != null
									&& SETTLE_ACCT_NO.length() > 0) {
								acAccountNo = SETTLE_ACCT_NO;
							}
							if (SETTLE_CARD_NO != null
									&& SETTLE_CARD_NO.length() > 0) {
								acAccountNo = SETTLE_CARD_NO;
							}
							TransactionSeqNo = sNetBankAcc.netBankRun(loan,
									AheadCorp + "", AMT_TYPE, iPeriodCount + "",
									PoundAge + "", BUSINESS_DATE, CHANNEL_TYPE,
									acAccountNo, sqlca.conn, IsAllRepay);
						}
					} else {
						TransactionSeqNo = sNetBankAcc.netBankRun(loan,
								AheadCorp + "", "0", iPeriodCount + "",
								PoundAge + "", BUSINESS_DATE, "", "", sqlca.conn,
								IsAllRepay);
					}
					// 提前还款业务逻辑检测
					ArrayList NetBankCheck = sNetBankAcc.AheadLogicCheck(
							TransactionSeqNo, sqlca);
					// Checks run against the serial that netBankRun produced, with the same
					// first-message-only rule.
					if (NetBankCheck.size() > 0) {
						sqlca.conn.rollback();
						for (int i = 0; i < NetBankCheck.size(); i++) {
							throw new Exception((String) NetBankCheck.get(i));
						}
					}
					// HandAheadWrite's RET_STATUS decides between commit and rollback below.
					CompositeData compositeData = sNetBankAcc.HandAheadWrite(
							TransactionSeqNo, PayDay, loan, sqlca.conn);
					String acRetStatus = (String) ESBInstance.getValue(compositeData, "RET_STATUS");
					String acRetMsg = (String) ESBInstance.getValue(compositeData, "RET_MSG");
					// 提前还款成功后结果返回在此处理
					if (acRetStatus.equals("S")) {
						if (sqlca != null) {
							sqlca.conn.commit();
						}
						// Actual principal, interest and penalty come from the loan's
						// early-repayment map filled during posting; due interest is always
						// reported as 0.
						HashMap hash = loan.getAheadPayHashMap();
						double dRepayActual = Double.parseDouble((String) hash
								.get("CORP"));// 实还本金
						double dInteActual = Double.parseDouble((String) hash
								.get("INTE"));// 实还利息
						double dInteFine = Double.parseDouble((String) hash
								.get("POUNDAGE"));// 罚金
						transaction.constantsList.put("LOAN_ACCT_NO", PutOutNo);
						transaction.constantsList.put("CCY", loan.getCurrency()); // 币种
						transaction.constantsList.put("ACT_REPLY_CORPUS",
								String.valueOf(dRepayActual));// 实还本金
						transaction.constantsList.put("ACT_REPLY_INTEREST",
								String.valueOf(dInteActual)); // 实还利息
						transaction.constantsList
								.put("ACT_REPLY_DUE_INTEREST", String.valueOf(0)); // 罚息
						transaction.constantsList.put("LOAN_INT_RATE",
								String.valueOf(loan.getExecuteRate())); // 执行利率
						transaction.constantsList.put("PENALTY_AMT",
								String.valueOf(dInteFine));// 罚金
						transaction.constantsList.put("ACCT_MANAGE_FEE",
								String.valueOf(loan.getXYDFee()));// 账户管理费
						// 合同结清时更新结清日期并解冻
						sqlca.conn.setAutoCommit(true);
						draw(PutOutNo, PayDay, transaction, sqlca,BIZ_SEQ_NO);
						// 重新计算额度余额
						try {
							CreditSingleObject cso=new CreditSingleObject();
							cso.load(sqlca.conn,loan.getContractSerialNo());
							cso.calcBalance();
							cso.saveSelfData(sqlca.conn);
						} catch (Exception e) {
							e.printStackTrace();
						}
						//网银贷款结清短信提示
						try {
							String sMobilePhone = "";
							String sCustomerName = "";
							String sSaleTeamName = "";
							double  dCycleSum = 0;
							// The filter excludes only rows whose business type is 1150040 and
							// whose operating org is 100110116 at once.
							ASResultSet rs2 = sqlca.getASResultSet(" select CustomerID,CustomerName,getSellCorpName(SaleTeamID) as SaleTeamName,ContractSerialNo  from BUSINESS_PUTOUT "
									+ " where SerialNo = '"
									+ StringEscapeUtils.escapeSql(PutOutNo)
									+ "' "
									+ " and (BusinessType<>'1150040' or OperateOrgID<>'100110116' ) ");
							if (rs2.next()) {
								String sCustomerID = DataConvert.toString(rs2.getString("CustomerID"));
								sCustomerName = DataConvert.toString(rs2.getString("CustomerName"));
								sMobilePhone = sqlca.getString(" select MobileTelePhone from IND_INFO where CustomerID = '"
												+ sCustomerID + "' ");
								if (sMobilePhone == null)
									sMobilePhone = "";
								
								String PutoutNo =  DataConvert.toString(rs2.getString("ContractSerialNo"));
								//一次性查询当前额度
								com.velvora.are.util.ASValuePool rs4=CalcBalance.calcCreditBalance(PutoutNo, sqlca.conn);
								//当前额度
								dCycleSum =DataConvert.toDouble(rs4.getAttribute("CycleSum"));
								ESBInstance esbclient = new ESBInstance();
								// The text message goes out only for product 1140140; debit is the
								// requested amount and loan the current CycleSum, both rounded to
								// two decimals.
								if(BusinessType.equals("1140140")){
									try {
										String templateCode = "YH_XF140307003";//还款成功（结清）提醒
										String smsTel = "";
										HashMap<String, String> valueMap = new HashMap<String, String>();
										valueMap.put("name", sCustomerName);
										valueMap.put("debit", DataConvert.toString(Double.valueOf(NumberTools.round(PRE_PRI_AMT, 2))));
										valueMap.put("loan", DataConvert.toString(Double.valueOf(NumberTools.round(dCycleSum, 2))));
										esbclient.signalMessage("1", "amdin", sMobilePhone, smsTel, "", templateCode, valueMap);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Errors while sending the message are printed and never reach the
							// response.
							rs2.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// A non-S write status rolls back and returns code 103 with the write's
						// own message.
						if (sqlca != null) {
							sqlca.conn.rollback();
						}
						transaction.constantsList.put("RET_STATUS", "F");
						transaction.constantsList.put("RET_CODE", "103");
						transaction.constantsList.put("RET_MSG", acRetMsg);
					}
				}
			} catch (Exception e) {
				// Any exception in the attempt rolls back and returns code 101 with its message,
				// overwriting codes set earlier.
				sqlca.conn.rollback();
				transaction.constantsList.put("RET_STATUS", "F");
				transaction.constantsList.put("RET_CODE", "101");
				transaction.constantsList.put("RET_MSG", e.getMessage());
				e.printStackTrace();
			}
		} else {
			transaction.constantsList.put("RET_STATUS", "F");
			// Starts at 000; both account and card empty gives 004; empty currency gives 003, and
			// being checked last it wins when both are missing.
			String RET_CODE = "000";
			String RET_MSG = "传入数据不完整";
			if ((SETTLE_ACCT_NO == null || "".equals(SETTLE_ACCT_NO))
					&& (SETTLE_CARD_NO == null || "".equals(SETTLE_CARD_NO))) {
				RET_CODE = "004";
				RET_MSG = "质押卡号、质押账户必输其一";
			}
			if (CCY == null || "".equals(CCY)) {
				RET_CODE = "003";
				RET_MSG = "传入币种不能为空";
			}
			transaction.constantsList.put("RET_CODE", RET_CODE);
			transaction.constantsList.put("RET_MSG", RET_MSG);
		}

	}

	/**
	 * Runs after a committed repayment: when no loan under the contract remains unsettled it may
	 * record the contract's FinishDate and release its frozen deposit, then sets the response
	 * codes; every other path reports success 000000.
	 */
	public static void draw(String PutOutNo, String Date,
			ESBTransaction transaction, Transaction sqlca,String netbankBizSeqNo) throws Exception {
		int iCount = 0;
		String BusinessTypeName = "";
		String MainPlanType = "";
		String BusinessType = "";
		String MaturityDate = "";
		String putOutType="";

		// 通过借据号获取合同流水号
		String ContractSerialNo = sqlca
				.getString("select ContractSerialNo from Loan_Balance where PutOutNo='"
						+ StringEscapeUtils.escapeSql(PutOutNo) + "'");
		ASResultSet rsContract = sqlca
				.getASResultSet("select BusinessType,MaturityDate,PutOutType from Business_Contract where SerialNo = '"
						+ ContractSerialNo + "' ");
		if (rsContract.next()) {
			BusinessType = DataConvert.toString(rsContract.getString("BusinessType"));
			MaturityDate = DataConvert.toString(rsContract.getString("MaturityDate"));
			putOutType = DataConvert.toString(rsContract.getString("PutOutType"));
		}
		rsContract.close();

		// Loans in status 0, 1, 4 or 5 count as unsettled, the same set used in checkLoan.
		ASResultSet rs = sqlca
				.getASResultSet(" select count(*) as iCount from Loan_Balance where ContractSerialNo = '"
						+ ContractSerialNo
						+ "' and LoanStatus in('0','1','4','5') ");
		if (rs.next()) {
			iCount = rs.getInt("iCount");
		}
		rs.close();
		if (iCount == 0) {
			// Products 1110080, 1160050, 1160060, 1140130, 1140140 and put-out type 040 finish
			// only when Date equals the contract's maturity date; others finish as soon as the
			// count is zero. A 1140140 contract repaid before maturity gets no FinishDate and no
			// unfreeze but still returns 000000.
			if ((!BusinessType.equals("1110080")
					&& !BusinessType.equals("1160050")
					&& !BusinessType.equals("1160060")
					&& !"040".equals(putOutType) && !BusinessType
					.equals("1140130") && !BusinessType.equals("1140140"))
					|| ((Date.compareTo(MaturityDate) == 0) && (BusinessType
							.equals("1110080")
							|| BusinessType.equals("1160050")
							|| BusinessType.equals("1160060")
							|| BusinessType.equals("1140130")
							|| BusinessType.equals("1140140")||("040".equals(putOutType))))) {
				// 合同项下借据全部结清，记录合同结清日期
				sqlca
						.executeSQL("update Business_Contract set FinishDate = '"
								+ Date
								+ "' where SerialNo = '"
								+ ContractSerialNo + "' ");

				// 合同结清后解冻
				FreezeDeposit repay = new FreezeDeposit();
				repay.BIZ_SEQ_NO = netbankBizSeqNo;
				// Unfreezes with operation "02", the OCI user and branch; the codes from this call
				// become the transaction's.
				CompositeData compositeData = repay.freezeDeposit(
						ContractSerialNo, "02", OCIConfig.getUserID(),
						OCIConfig.getBranchID());		
				String aciRetStatus = (String) ESBInstance.getValue(
						compositeData, "RET_STATUS");
				String aciRetMsg = (String) ESBInstance.getValue(compositeData,
						"RET_MSG");
				// A missing or empty status from the unfreeze is reported as success.
				if (compositeData != null && aciRetStatus != null
						&& !"".equals(aciRetStatus)) {
					if ("S".equals(aciRetStatus)) {
						transaction.constantsList.put("RET_STATUS",
								aciRetStatus);
						transaction.constantsList.put("RET_CODE", "000000");
						transaction.constantsList.put("RET_MSG", aciRetMsg);
					} else {
						transaction.constantsList.put("RET_STATUS",
								aciRetStatus);
						// A non-S unfreeze yields 9000, while the repayment itself stays
						// committed.
						transaction.constantsList.put("RET_CODE", "9000");
						transaction.constantsList.put("RET_MSG", aciRetMsg);
					}
				} else {
					transaction.constantsList.put("RET_STATUS", "S");
					transaction.constantsList.put("RET_CODE", "000000");
					transaction.constantsList.put("RET_MSG", "交易成功");
				}

			} else {
				transaction.constantsList.put("RET_STATUS", "S");
				transaction.constantsList.put("RET_CODE", "000000");
				transaction.constantsList.put("RET_MSG", "交易成功");
			}

		} else {
			transaction.constantsList.put("RET_STATUS", "S");
			transaction.constantsList.put("RET_CODE", "000000");
			transaction.constantsList.put("RET_MSG", "交易成功");
		}
	}

	/**
	 * First looks up the request's loan number joined to business_putout; if absent, searches
	 * unsettled loans by customer and deduction account. Returns true on a direct hit or exactly
	 * one search match, and always leaves the number found, or "", in checkedPutOutNo.
	 */
	public boolean checkLoan(ESBTransaction transaction, String PutOutNo,
			String GLOBAL_TYPE, String GLOBAL_ID, String CLIENT_NO,
			String SETTLE_ACCT_NO, String SETTLE_CARD_NO, Transaction sqlca)
			throws Exception {

		boolean result = false;
		String whereClause = "";
		String accountNo = "";
		String sql = "select bp.putoutchannel from loan_balance lb,business_putout bp "
				+ "where lb.putoutno = bp.serialno  and lb.putoutno='"
				+ StringEscapeUtils.escapeSql(PutOutNo) + "' ";
		Statement st = sqlca.conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		int iCount = 0;
		// The direct hit does not filter on status; getWhereClause checks LoanStatus afterwards.
		if (rs.next()) {
			result = true;
		} else {
			PutOutNo = "";
		}
		if (rs != null) {
			rs.close();
		}
		if (PutOutNo == null || "".equals(PutOutNo)) {

			String CUSTOMER_ID = CommonUnit.getCustomerID(GLOBAL_TYPE,
					GLOBAL_ID, CLIENT_NO);
			// The customer filter is added only when a customer ID is resolved from the global
			// type, ID and client number.
			if (CUSTOMER_ID != null && !"".equals(CUSTOMER_ID)) {
				whereClause += " and bp.customerid = '"
						+ StringEscapeUtils.escapeSql(CUSTOMER_ID) + "'";
			}

			if (SETTLE_ACCT_NO != null && SETTLE_ACCT_NO.length() > 0) {
				accountNo = SETTLE_ACCT_NO;
			}
			// When both are given the card replaces the account, matching the choice made later
			// for posting.
			if (SETTLE_CARD_NO != null && SETTLE_CARD_NO.length() > 0) {
				accountNo = SETTLE_CARD_NO;
			}
			if (accountNo != null && accountNo.length() > 0) {
				whereClause += " and bp.deductaccno = '"
						+ StringEscapeUtils.escapeSql(accountNo) + "'";
			}

			rs = st
					.executeQuery("select lb.putoutno from loan_balance lb,business_putout bp where lb.putoutno = bp.serialno and lb.loanstatus in ('0','1','4','5')  "
							+ DataConvert.toString(whereClause));
			// Keeps the last row's number; iCount decides whether it is accepted.
			while (rs.next()) {
				iCount++;
				PutOutNo = rs.getString("putoutno");
			}
			if (iCount == 1) {
				result = true;

			}
			if (rs != null) {
				rs.close();
			}
		}
		if (st != null) {
			st.close();
		}

		// Several matches give 105 and a false result, even though checkedPutOutNo holds the last
		// row's number.
		if (iCount > 1) {
			transaction.constantsList.put("RET_STATUS", "F");
			transaction.constantsList.put("RET_CODE", "105");
			transaction.constantsList
					.put("RET_MSG", "根据查询条件，查询出多笔贷款，请明确查询条件");
		}

		// No match leaves the number empty, giving 102 and a message ending in "@" with nothing
		// after it.
		if (PutOutNo == null || "".equals(PutOutNo)) {
			transaction.constantsList.put("RET_STATUS", "F");
			transaction.constantsList.put("RET_CODE", "102");
			transaction.constantsList.put("RET_MSG",
					("请前往营业网点办理该笔贷款还款手续" + "@" + PutOutNo));
		}
		checkedPutOutNo = PutOutNo;
		return result;

	}

	/**
	 * 计算提前还款本金和手续费
	 */

	public void getRepayAmtByType(Transaction sqlca, String BUSINESS_DATE,
			LoanBalance loan, double PRE_PRI_AMT, double AHEAD_RETURN_PENALTY_AMT,
			String AMT_TYPE) throws Exception {
		DateTools.getDays(loan.getLastInteDate(), BUSINESS_DATE);

		// Full repayment takes the whole normal balance as principal and the penalty passed in;
		// partial repayment asks GetDefaultBalance for the penalty on the requested amount. With
		// AMT_TYPE not "0", 10000 paid, fees 20 and 30 and penalty 150 leave 9800 as principal.
		if (IsAllRepay) {
			AheadCorp = loan.getNormalBalance();
			PoundAge = AHEAD_RETURN_PENALTY_AMT;// 罚息
		} else {
			// 调用接口计算部分提前还款的违约金
			Bizlet DA = new GetDefaultBalance();
			DA.setAttribute("AheadCorp", String.valueOf(PRE_PRI_AMT));
			DA.setAttribute("PutoutNo", loan.getPutOutNo());
			DA.setAttribute("AheadDate", BUSINESS_DATE);
			String Result = (String) DA.run(sqlca);
			loan.getPeriodInte();
			PoundAge = DataConvert.toDouble(Result);
			if ("0".equals(AMT_TYPE)) {
				// 还款金额全部作为本金
				AheadCorp = PRE_PRI_AMT;
			} else {
				// 扣除账户管理费、担保费和违约金后的部分作为本金
				AheadCorp = PRE_PRI_AMT - loan.getXYDFee()
						- loan.getGuaranteeFee() - PoundAge;
			}
			// Rounded to two decimals before posting.
			AheadCorp = NumberTools.round(AheadCorp, 2);
			String businessType = DataConvert.toString(sqlca
					.getString("select businesstype from loan_balance where putoutno = '"
							+ loan.getPutOutNo() + "'"));
			if (businessType == null) {
				businessType = "";
			}
			// 以下品种部分提前还款不收手续费
			if ("1150020".equals(businessType)
					|| "1140130".equals(businessType)
					|| "2140150".equals(businessType)) {
				// For these products only PoundAge is cleared; AheadCorp keeps the value already
				// computed above.
				PoundAge = 0;
			}
		}
	}

	/** 判断是否全部提前还款，返回全部提前还款的违约金 */
	public double checkIsAllRepay(Transaction sqlca, String BUSINESS_DATE,
			LoanBalance loan, double PRE_PRI_AMT, String AMT_TYPE)
			throws Exception {
		// The full payoff is normal balance plus interest to the business date, getXYDFee,
		// guarantee fee and the GetDefaultBalance penalty on the full balance. A balance of 50000,
		// interest 120.456 (rounded to 120.46), fees 20 and 30 and penalty 500 give 50670.46.
		double totalDueAmt = 0;// 全部提前还款应还金额
		Bizlet DA = new GetDefaultBalance();
		DA.setAttribute("AheadCorp", String.valueOf(loan.getNormalBalance()));
		DA.setAttribute("PutoutNo", loan.getPutOutNo());
		DA.setAttribute("AheadDate",
				SystemConfig.getBusinessDate(sqlca.conn));
		String Result = (String) DA.run(sqlca);
		double intInte = NumberTools.round(CalInterest.getInterest(loan, "0",
				loan.getNormalBalance(), SystemConfig.getBusinessDate(sqlca.conn)), 2);
		totalDueAmt = NumberTools.round(loan.getNormalBalance()
				+ intInte + loan.getXYDFee() + loan.getGuaranteeFee()
				+ DataConvert.toDouble(Result), 2);

		// AMT_TYPE "0" treats the payment as pure principal, so covering the normal balance is
		// enough; other types must cover the full payoff. 50000 paid against the payoff above
		// stays partial unless AMT_TYPE is "0".
		if ("0".equals(AMT_TYPE)) {
			if (PRE_PRI_AMT >= loan.getNormalBalance()) {
				IsAllRepay = true;
			}
		} else {
			if (PRE_PRI_AMT >= totalDueAmt) {
				IsAllRepay = true;
			}
		}
		// AllPayAmt is set on every call; the returned penalty is the one getRepayAmtByType uses
		// on full repayment.
		AllPayAmt = totalDueAmt;
		return DataConvert.toDouble(Result);
	}

}
