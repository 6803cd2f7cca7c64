/*
 * Handles a loan disbursement request that arrives as ESB CompositeData. execute copies the
 * request fields into instance fields and hands off to one of three handlers, chosen by business
 * type. With flag "20", a handler reloads a stored SYD_BUSINESS_PUTOUT_TEMP row and returns its
 * notice data. Otherwise it validates the contract, writes a temp row, runs put-out checks, writes
 * BUSINESS_PUTOUT, and either marks the request auto-passed or opens a manual review flow. All
 * request and derived values live in mutable fields that the helpers read and overwrite, so an
 * output... method must run before putData and insertPutoutInfo. Results go back only through
 * Tx.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.app.creditline.CreditLineCustomer;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.app.logicCheck.CheckItem;
import com.velvora.app.logicCheck.EJYHPutoutCheck;
import com.velvora.app.logicCheck.SWCyclePutoutCheck;
import com.velvora.app.logicCheck.SYDPutoutCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.scen.initMemoryOf.InitMemoryOfCBLoanBalanceWF;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Every field below carries the state of the request being handled, and each handler reuses them.
 * An instance therefore holds one request at a time, and values left from an earlier step silently
 * feed later steps.
 */
public class SYDPutoutApply implements IExecuteUnit{

	/**
	 * Request CONTRACT_NO. selectBPTmp replaces it with the stored contract in query mode. On the
	 * SW path it is treated as the credit-line contract.
	 */
	private String contractNo = "";
	/**
	 * Starts as BUSS_TYPE. It can be replaced in execute from the temp table, by outputArticle
	 * from the guarantee type, and by selectBPTmp. The prefix "1" or "2" later drives the handler,
	 * the flow names, the business kind and the deduct account.
	 */
	private String businessType = "";
	/**
	 * A null APPLY_LOAN_AMT is coerced to 0 in execute, so later setDouble calls never unbox null.
	 */
	private Double businessSum = 0d;
	private String loanTerm = "";
	private String ccy = "";
	private String returnType = "";
	private String returnPeriod = "";
	private String deductAccNo = "";
	private String trunAccNo = "";
	/**
	 * Transfer amount. It is also coerced from null to 0, and insertPutoutAccountInfo compares it
	 * against 50000 to pick the clearing type.
	 */
	private Double trunSum = 0d;
	/**
	 * Key of the receiving-account row in putout_tradeaccount, or in PROJECT_PUTOUT_ACCOUNT, used
	 * by the output... methods and by insertPutoutAccountInfo.
	 */
	private String accSerialNo = "";
	/**
	 * "20" means the request asks for an existing application notice. Any other non-empty value
	 * starts a new application, and an empty value fails inside the handlers.
	 */
	private String flag = "";
	/**
	 * In query mode this is the temp-row serial to look up. After a new application it is set to
	 * the new serial, so putData returns it as LOAN_ACCT_NO.
	 */
	private String loanAcctNo = "";
	/**
	 * Written into the account table's bank-id columns only when the account flag is "0" and the
	 * stored sub-bank id is empty.
	 */
	private String Receive_Branch_ID = "";
	private String purpose = "";
	private String paymentmode = "";
	/**
	 * Set to "020" or "030" by the apply paths, or read from status_code in query mode, and
	 * reported as STATUS_CODE.
	 */
	private String statusCode = "";
	private String sTelephoneNo = "";
	/**
	 * One serial, drawn from the BUSINESS_PUTOUT sequence, keys the temp row, the BUSINESS_PUTOUT
	 * row and the flow object.
	 */
	private String temp_SerialNo = "";
	/**
	 * Holds "1" when the contract row exists. Any other value, including null, is treated as a
	 * missing contract.
	 */
	private String contractNo_YesNo = "";

	private String customerName = "";
	private Double totleCycleSum = 0d;// 额度总金额
	private Double useableSum = 0d;// 可用金额 
	private Double businessRate = 0d; // 年利率(%)
	private String vouchType = "";// 担保方式
	private String operatorOrgName = "";// 机构名称
	/**
	 * Percentage spread derived from the SYDRate code attribute as (attribute - 1) * 100. For
	 * example, an attribute of 1.2 gives 20. insertPutoutInfo may raise it, recompute it or zero
	 * it before it is stored as RateFloat.
	 */
	private double RateFloat = 0d;// 浮动比率(%)
	private String gatheringOpenBank = "";// 账户开户银行
	private String accountName = "";// 账户户名
	/**
	 * Reported as RATE_TYPE unless putData switches to daily rates for the three listed business
	 * types.
	 */
	private String ratetype = "Y";
	private double BailRatio = 0d;  //保证金比例
	/**
	 * Set only by outputSWArticle and consumed by insertBusinessContract as AdjustRateType. It is
	 * meaningful only on the SW apply path.
	 */
	private String sAdjRateType = "";
	private String sCreditNo = "";
	
	/**
	 * contractNo_tmp and sCreditNo_tmp are the values reported as CONTRACT_NO and
	 * CREDIT_CONTRACT_NO. On the SW apply path they differ: the new drawdown contract versus the
	 * credit-line contract.
	 */
	private String contractNo_tmp = "";
	private String sCreditNo_tmp = "";
	private String purposeName = "";
	/**
	 * "1" selects the accountinname/accountinbank columns and the accountinno filter. Any other
	 * value selects the payee columns and the payeeaccount filter. "0" additionally allows the
	 * branch-id fill in insertPutoutAccountInfo.
	 */
	private String Temp_accountinflag = "";
	/**
	 * Filled from the temp row's CCY in insertPutoutInfo, so it is empty until that method has
	 * run, and it feeds the #CURRENCY# value of the account copy.
	 */
	private String sCurrency = "";

	/**
	 * Gets its result by loading the request into fields and routing on businessType. "1160050"
	 * goes to dealSydPutoutApply, any other type starting with "1" to dealEJYHPutoutApply, and
	 * types starting with "2" to dealSWPutoutApply. Anything else, including an empty type, is
	 * answered with failure code 000007. The response is always built from Tx.constantsList, which
	 * the chosen handler has filled.
	 */
	@Override
	public CompositeData execute(CompositeData compositeData, ESBTransaction Tx, Transaction transaction)
			throws Exception {
		CompositeData Response = new CompositeData();
		
		// 赋值start
		contractNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "CONTRACT_NO"));
		businessType = DataConvert.toString((String) ESBInstance.getValue(compositeData, "BUSS_TYPE"));
		// The value is cast straight to Double, so a missing field yields null and is handled
		// below.
		businessSum = (Double) ESBInstance.getValue(compositeData,"APPLY_LOAN_AMT");
		loanTerm = DataConvert.toString((String) ESBInstance.getValue(compositeData, "LOAN_TERM"));
		ccy = DataConvert.toString((String) ESBInstance.getValue(compositeData, "CCY"));
		returnType = DataConvert
				.toString((String) ESBInstance.getValue(compositeData, "LOAN_REPAY_TYPE"));
		returnPeriod = DataConvert.toString((String) ESBInstance.getValue(compositeData, "REPAY_PERIOD"));
		// All spaces are stripped from both account numbers. Later lookups and inserts therefore
		// use the compacted form.
		deductAccNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "DEDUCT_ACCT_NO")).replaceAll(" ","");
		trunAccNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "RECV_ACCT_NO")).replaceAll(" ","");		
		trunSum = (Double) ESBInstance.getValue(compositeData, "TRAN_AMT");
		accSerialNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "SEQ_NO"));
		flag = DataConvert.toString((String) ESBInstance.getValue(compositeData, "FLAG"));
		loanAcctNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "LOAN_ACCT_NO"));
		Receive_Branch_ID = DataConvert.toString((String) ESBInstance.getValue(compositeData, "RECEIVE_BRANCH_ID"));
		purpose = DataConvert.toString((String) ESBInstance.getValue(compositeData, "PURPUSE_CODE"));
		paymentmode = DataConvert.toString((String) ESBInstance.getValue(compositeData, "PAY_MODE"));
		// 为空非空判断
		if(businessSum == null){
			businessSum = 0d;
		}
		if (trunSum == null) {
			trunSum = 0d;
		}
		
		// 根据送入的还款方式判断是否能放款
		if("999".equals(returnType)){
			// This throw happens outside every handler's try block. It leaves execute as an
			// exception instead of becoming a RET_CODE response.
			throw new Exception("该还款方式不允许在网银放款！");
		}
		
		//当flag为20的时候，通过LOAN_ACCT_NO去业务放款临时表取业务品种
		if("20".equals(flag)){
			// In query mode the stored application's type replaces the request's BUSS_TYPE, so the
			// dispatch below follows the stored row.
			businessType = DataConvert.toString(queryString(transaction, "select businesstype from syd_business_putout_temp where serialno=?", loanAcctNo));
		}
		
			if ("1160050".equals(businessType)) {
				dealSydPutoutApply(compositeData,Tx,transaction);
			} else if (businessType.startsWith("1") && !"1160050".equals(businessType)) {
				dealEJYHPutoutApply(compositeData,Tx,transaction);
			} else if (businessType.startsWith("2")) {
				dealSWPutoutApply(compositeData,Tx,transaction);
			} else {
				// No exception is raised here. The failure is reported only through these three
				// constants.
				Tx.constantsList.put("RET_STATUS", "F");
				Tx.constantsList.put("RET_CODE", "000007");
				Tx.constantsList.put("RET_MSG", "必输项未传入！");
			}
			
		return Tx.getResponseCompositeData(null, transaction.conn);
	}

	/**
	 * Handler for type "1160050". An empty flag fails. Flag "20" with a loan account rebuilds the
	 * notice from the temp row. Any other flag runs a full application: contract existence, APPLY
	 * checks, temp insert, PUTOUT check, then auto-pass ("S") or manual review (any other result).
	 * Every exception inside the try is reported as STATUS_CODE 010 and RET_CODE 924001, with the
	 * exception text as RET_MSG.
	 */
	public void dealSydPutoutApply(CompositeData compositeData, ESBTransaction Tx, Transaction transaction) throws Exception{
		// These guards keep the string comparisons below from meeting null.
		if(flag==null) flag="";
		if(loanAcctNo == null) loanAcctNo="";		
		// purposeName is looked up in the ApplyPurpose code list only when a purpose code was
		// sent. Otherwise it keeps its current value.
		if (!"".equals(purpose)) {
			purposeName = DataConvert.toString(queryString(transaction,
					"select itemname from code_library cl where cl.codeno = 'ApplyPurpose' and itemno = ?",
							purpose));
		}
		// The catch only records the failure in Tx.constantsList. It does not roll back anything
		// already executed on the connection.
		try {
			// 1. flag为空，返回 出账申请失败
			if ("".equals(flag)) {
				throw new Exception("传入标志为空！");
			}
			
			// 2. 当flag为20的时候
			if ("20".equals(flag) && "".equals(loanAcctNo)) {
				throw new Exception("查询出账通知书传入贷款账号为空！");
			} else if ("20".equals(flag) && !"".equals(loanAcctNo)) { // 当flag为20的时查询出账通知书
				// selectBPTmp overwrites contract, amounts, term and account fields from the
				// stored row, so outputArticle works with stored values rather than the request's.
				selectBPTmp(transaction, loanAcctNo);
				outputArticle(loanTerm, contractNo, trunAccNo, accSerialNo,
						transaction);
				// On this path the same contract number is reported both as CONTRACT_NO and as
				// CREDIT_CONTRACT_NO.
				contractNo_tmp = contractNo;
				sCreditNo_tmp = contractNo;
				
				putData(Tx);
				Tx.constantsList.put("RET_STATUS", "S");
				Tx.constantsList.put("RET_CODE", "000000");
				Tx.constantsList.put("RET_MSG", "申请成功");
			} else {
				// 3. 判断合同是否存在
				contractNo_YesNo = DataConvert.toString(queryString(transaction, "select 1 from business_contract bc where bc.serialno = ?", contractNo.trim()));
				if (!"1".equals(contractNo_YesNo)) {
					throw new Exception("合同号为空或不存在!");
				}

				// 4. 申请阶段校验
				SYDPutoutCheck putoutCheck = new SYDPutoutCheck();
				putoutCheck.requestComposite = compositeData;
				putoutCheck.CheckType = "APPLY";
				// The check reads the request through requestComposite, so that field must be set
				// before getLogicHashMap is called.
				ArrayList ChekLogicHashMap = putoutCheck.getLogicHashMap("",contractNo.trim(), transaction);
	
				// 5. 校验处理结果，取第一项校验结果
				if (ChekLogicHashMap != null && ChekLogicHashMap.size() > 0) {
					CheckItem ci = (CheckItem) ChekLogicHashMap.get(0);
					if(ci.CheckName!=null&&!"".equals(ci.CheckName)){
						throw new Exception(ci.CheckName);
					}
				} 
												
				// 6. 申请校验通过
				//生成借据编号
				temp_SerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT","SERIALNO", null);
	
				//初始化一些用于保存BUSINESS_PUTOUT_TMP表的数据
				outputArticle(loanTerm, contractNo, trunAccNo, accSerialNo,transaction);
	
				//插入业务放款临时表
				PreparedStatement ps = transaction.conn.prepareStatement(
						" insert into SYD_BUSINESS_PUTOUT_TEMP(" 
						+ "SerialNo,contractno,businesstype,businesssum,CCY, " 
						+ "returntype,returnperiod,deductaccno,trunaccno,accserialno, " 
						+ "trunsum,loanterm,purpose,paymentcode) " 
						+ "values(?,?,?,?,?," 
						+ "?,?,?,?,?," 
						+ "?,?,?,?) ");
				
				ps.setString(1, temp_SerialNo);
				ps.setString(2, contractNo);
				ps.setString(3, businessType);
				ps.setDouble(4, businessSum);
				// The currency column is fixed to "RMB" whatever CCY the request carried.
				ps.setString(5, "RMB");
				ps.setString(6, returnType);
				ps.setString(7, returnPeriod);
				ps.setString(8, deductAccNo);
				ps.setString(9, trunAccNo);
				ps.setString(10, accSerialNo);
				ps.setDouble(11, trunSum);
				ps.setString(12, loanTerm);
				ps.setString(13, purpose);
				ps.setString(14, paymentmode);
				ps.execute();
				ps.close();
				System.out.println("--insert SYD_BUSINESS_PUTOUT_TEMP- "+temp_SerialNo);
				
	            //校验
				String sResult = "";
				// Returns "S" when the PUTOUT-stage check yields no items. Otherwise it returns
				// the first item's trimmed CheckName, such as "6", which picks the message below.
				sResult = putoutCheck(contractNo, transaction);      //合同信息   
				System.out.println("------putoutCheck-------sResult:"+sResult);
	
				if ("S".equals(sResult)) {
					//校验通过，自动审核，不进入人工审核环节
					//先将数据插入到BUSINESS_PUTOUT表
					insertPutoutInfo(temp_SerialNo, transaction);
					System.out.println("----------into sys process -----------------");
					statusCode = "020";
					contractNo_tmp = contractNo;
					sCreditNo_tmp = contractNo;
					loanAcctNo = temp_SerialNo;
					putData(Tx);
					// PASS_TIME records the system business date, not the wall-clock date.
					String todaysDate = SystemConfig.getBusinessDate(transaction.conn);
					transaction.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='020',PASS_TIME='"+ todaysDate+ "' where serialno='"+ temp_SerialNo+ "'");
	
					Tx.constantsList.put("RET_STATUS", "S");
					Tx.constantsList.put("RET_CODE", "000000");
					Tx.constantsList.put("RET_MSG", "申请成功");
				} else {
					System.out.println("-----------into penser process-----------------");
					//进入人工审核
					//先将数据插入到BUSINESS_PUTOUT表
					insertPutoutInfo(temp_SerialNo, transaction);
					//创建出账审查流程，保存到flow_object和flow_task
					insertFlow(temp_SerialNo, false, transaction);
					
					//失败原因
					String message = "";
					// Only "6", "7" and "8" have messages. Any other non-"S" result leaves message
					// empty, so RET_MSG carries only the manual-review text.
					if ("6".equals(sResult)) {
						message = "在我行的所有贷款（不限业务品种）当期有逾期";
					}
					if ("7".equals(sResult)) {
						message = "客户的征信记录异常";
					}
					if ("8".equals(sResult)) {
						message = "当年通过网银申请的累计金额已达到上年销售收入的100％";
					}
					
					//退回失败原因给前端
					statusCode = "030";
					contractNo_tmp = contractNo;
					sCreditNo_tmp = contractNo;
					loanAcctNo = temp_SerialNo;
					putData(Tx);
					transaction.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='030' where serialno='"+ temp_SerialNo + "'");
					
					// A manual review still reports RET_STATUS "S". Only STATUS_CODE "030" tells
					// it apart from the auto-pass case.
					Tx.constantsList.put("RET_STATUS", "S");
					Tx.constantsList.put("RET_CODE", "000000");
					Tx.constantsList.put("RET_MSG", message+ "进入人工审查");
				}
	
				//插入放款账户信息
				if (!"".equals(trunAccNo)) {
					insertPutoutAccountInfo(temp_SerialNo, transaction,accSerialNo);
				}
			}
		} catch (Exception e) {
			Tx.constantsList.put("STATUS_CODE", "010");
			Tx.constantsList.put("RET_STATUS", "F");
			Tx.constantsList.put("RET_CODE", "924001");
			Tx.constantsList.put("RET_MSG", e.getMessage());
		}
	}
	
	/**
	 * Handler for types starting with "2". In query mode it resolves the credit-line contract and
	 * fixes purpose to "2". In apply mode the incoming contractNo is the credit-line contract: the
	 * handler allocates a new drawdown contract serial, stores it in the temp row, and creates
	 * that contract with insertBusinessContract before insertPutoutInfo reads it back. The check
	 * result "9" is mapped in addition to "6", "7" and "8". Failures are reported exactly as in
	 * dealSydPutoutApply.
	 */
	public void dealSWPutoutApply(CompositeData compositeData, ESBTransaction Tx, Transaction transaction) throws Exception{
		if(flag==null) flag="";
		if(loanAcctNo == null) loanAcctNo="";		
		
		try {
			// 1. flag为空，返回 出账申请失败
			if ("".equals(flag)) {
				throw new Exception("传入标志为空！");
			}
			
			// 2. 当flag为20的时候
			if ("20".equals(flag) && "".equals(loanAcctNo)) {

				throw new Exception("查询出账通知书传入贷款账号为空！");

			} else if ("20".equals(flag) && !"".equals(loanAcctNo)) { // 当flag为20的时查询出账通知书
				selectBPTmp(transaction, loanAcctNo);
				// relativecreditno of the stored drawdown contract becomes sCreditNo, and
				// outputSWArticle reads contract data from it.
				sCreditNo = DataConvert.toString(queryString(transaction, "select relativecreditno from business_contract where serialno = ?", contractNo));
				outputSWArticle(loanTerm, sCreditNo, trunAccNo, accSerialNo, transaction);
				purpose = "2";
				// purpose is forced to "2" and named from the XW_Purpose code list. This replaces
				// the ApplyPurpose name that selectBPTmp loaded.
				purposeName = DataConvert.toString(transaction.getString("select itemname from code_library where codeno = 'XW_Purpose' and itemno = '"+ purpose + "'"));
				contractNo_tmp = contractNo;
				sCreditNo_tmp = sCreditNo;

				putData(Tx);
				Tx.constantsList.put("RET_STATUS", "S");
				Tx.constantsList.put("RET_CODE", "000000");
				Tx.constantsList.put("RET_MSG", "申请成功");
			} else {
				// 3. 判断合同是否存在
				contractNo_YesNo = DataConvert.toString(queryString(transaction, "select 1 from business_contract bc where bc.serialno = ?", contractNo.trim()));
				if (!"1".equals(contractNo_YesNo)) {
					throw new Exception("合同号为空或不存在!");
				}

				// 4. 申请阶段校验
				SWCyclePutoutCheck putoutCheck = new SWCyclePutoutCheck();
				putoutCheck.requestComposite = compositeData;
				putoutCheck.CheckType = "APPLY";
				ArrayList ChekLogicHashMap = putoutCheck.getLogicHashMap("",contractNo.trim(), transaction);
	
				// 5. 校验处理结果，取第一项校验结果
				if (ChekLogicHashMap != null && ChekLogicHashMap.size() > 0) {
					CheckItem ci = (CheckItem) ChekLogicHashMap.get(0);
					if(ci.CheckName!=null&&!"".equals(ci.CheckName)){
						throw new Exception(ci.CheckName);
					}
				} 
				
				// 6. 申请校验通过
				//生成借据编号
				temp_SerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT","SERIALNO", null);
				//生成合同编号
				String newContractNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO", null);
	
				//初始化一些用于保存BUSINESS_PUTOUT_TMP表的数据
				outputSWArticle(loanTerm, contractNo, trunAccNo, accSerialNo,transaction);
				purpose = "2";
				purposeName = DataConvert.toString(transaction.getString("select itemname from code_library where codeno = 'XW_Purpose' and itemno = '"+ purpose + "'"));
	
				PreparedStatement ps = transaction.conn.prepareStatement(
						" insert into SYD_BUSINESS_PUTOUT_TEMP(" 
						+ "SerialNo,contractno,businesstype,businesssum,CCY, " 
						+ "returntype,returnperiod,deductaccno,trunaccno,accserialno, " 
						+ "trunsum,loanterm,purpose,paymentcode) " 
						+ "values(?,?,?,?,?," 
						+ "?,?,?,?,?," 
						+ "?,?,?,?) ");
				ps.setString(1, temp_SerialNo);
				// The temp row references the new drawdown contract, not the credit-line contract,
				// so insertPutoutInfo later loads the new row.
				ps.setString(2, newContractNo);
				ps.setString(3, businessType);
				ps.setDouble(4, businessSum);
				ps.setString(5, "RMB");
				ps.setString(6, returnType);
				ps.setString(7, returnPeriod);
				ps.setString(8, deductAccNo);
				ps.setString(9, trunAccNo);
				ps.setString(10, accSerialNo);
				ps.setDouble(11, trunSum);
				ps.setString(12, loanTerm);
				ps.setString(13, purpose);
				ps.setString(14, paymentmode);
				ps.execute();
				ps.close();
				System.out.println("--insert SYD_BUSINESS_PUTOUT_TEMP- "+ temp_SerialNo);
                                
				//插入业务合同信息表
				insertBusinessContract(contractNo, newContractNo, transaction, paymentmode);
	
				//校验
				String sResult = "";
				sResult = putoutSWCheck(contractNo, transaction);
				System.out.println("------putoutCheck-------sResult:"+sResult);
	
				if ("S".equals(sResult)) {
					//校验通过，自动审核，不进入人工审核环节
					//先将数据插入到BUSINESS_PUTOUT表
					insertPutoutInfo(temp_SerialNo, transaction);
					System.out.println("----------into sys process -----------------");
					statusCode = "020";
					// CONTRACT_NO reports the new drawdown contract and CREDIT_CONTRACT_NO reports
					// the incoming credit-line contract.
					contractNo_tmp = newContractNo;
					sCreditNo_tmp = contractNo;
					loanAcctNo = temp_SerialNo;
					putData(Tx);
					String todaysDate = SystemConfig.getBusinessDate(transaction.conn);
					transaction.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='020',PASS_TIME='" + todaysDate + "' where serialno='" + temp_SerialNo + "'");
	
					Tx.constantsList.put("RET_STATUS", "S");
					Tx.constantsList.put("RET_CODE", "000000");
					Tx.constantsList.put("RET_MSG", "申请成功");
				} else {
					System.out.println("-----------into penser process-----------------");
					//进入人工审核
					// 1.放款信息录入
					insertPutoutInfo(temp_SerialNo, transaction);
					// 2.创建出账审查流程，保存到flow_object和flow_task
					insertFlow(temp_SerialNo, false, transaction);
					String message = "";
					if ("6".equals(sResult)) {
						message = "在我行的所有贷款（不限业务品种）当期有逾期";
					}
					if ("7".equals(sResult)) {
						message = "客户的征信记录异常";
					}
					if ("8".equals(sResult)) {
						message = "当年通过网银申请的累计金额已达到上年销售收入的100％";
					}
					if ("9".equals(sResult)) {
						message = "额度项下的第一笔网银提款转人工审核";
					}
					// 3.返回给前端，自动交易审核不通过操作信息
					statusCode = "030";
					contractNo_tmp = newContractNo;
					sCreditNo_tmp = contractNo;
					loanAcctNo = temp_SerialNo;
					putData(Tx);
					transaction.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='030' where serialno='"+ temp_SerialNo + "'");
					Tx.constantsList.put("RET_STATUS", "S");
					Tx.constantsList.put("RET_CODE", "000000");
					Tx.constantsList.put("RET_MSG", message+ "进入人工审查");
				}
	
				//插入放款账户信息
				if (!"".equals(trunAccNo) && paymentmode.equals("1")) {
					insertPutoutAccountInfo(temp_SerialNo, transaction,accSerialNo);
				}
			}
		} catch (Exception e) {
			Tx.constantsList.put("STATUS_CODE", "010");
			Tx.constantsList.put("RET_STATUS", "F");
			Tx.constantsList.put("RET_CODE", "924001");
			Tx.constantsList.put("RET_MSG", e.getMessage());
		}

	}
	
	/**
	 * 初始化一些用于保存BUSINESS_PUTOUT_TMP表的数据
	 */
	public void outputArticle(String LoanTerm, String contractNo,String receiveAccountNo, String accSerialNo,Transaction tran) throws Exception {
		// Fills the notice fields for the "1160050" path: base rate, customer and contract data,
		// limit balances, the effective rate and the receiving-account name and bank. The base
		// rate is the newest active Rate_Info row of type 010 whose band satisfies MinTerm < term
		// <= MaxTerm. A term of 12, for example, matches a band with MinTerm 6 and MaxTerm 12.
		String sRateFloat = "";// 浮动方式
		Double sFloatValue = 0d;// 浮动比率
		Double sRateVlaue = 0d;// 基准利率值
		
		String str = queryString(tran, "select RateValue from Rate_Info    where  Status = '1' and RATETYPE = '010' and MinTerm<? and ?<= MaxTerm order by EffectDate desc ",
				LoanTerm, LoanTerm);
		str = DataConvert.toString(str);
		// An empty result means no band matched. The exception message reaches RET_MSG through the
		// handler's catch.
		if("".equals(str)) throw new Exception("未取到对应的基准利率");				
		sRateVlaue = DataConvert.toDouble(str);

		// If the contract row is missing, these fields keep the values they already held.
		ResultSet rs = queryResultSet(tran,
				"select bc.customername,bc.ratefloattype,bc.ratefloat,bc.vouchtype,getOrgName(bc.manageorgid)as manageorgid "
						+ " from business_contract bc where bc.serialno = ?",
						contractNo);
		if (rs.next()) {
			customerName = rs.getString("customername");
			sRateFloat = rs.getString("ratefloattype");
			sFloatValue = rs.getDouble("ratefloat");
			vouchType = rs.getString("vouchtype");// 担保方式
			operatorOrgName = rs.getString("manageorgid");// 管户机构名称
		}
		rs.getStatement().close();
		// The guarantee type overrides the shared businessType field. That change flows into the
		// temp insert, insertPutoutInfo, insertFlow and putData.
		if ("010".equals(vouchType)) {
			businessType = "1130020";
		} else if ("020".equals(vouchType)) {
			businessType = "1110070";
		}

		if("".equals(businessType)) throw new Exception("未取到出账的业务品种");	
		
		// 额度总金额及可用金额
		ASValuePool pool = CalcBalance.calcSYDBalance(queryString(tran, "select max(bc.relativeserialno) from business_contract bc where bc.serialno=?",
				contractNo), contractNo, tran.conn);
		totleCycleSum = DataConvert.toDouble(pool.getAttribute("BanlanceSum").toString());
		useableSum = DataConvert.toDouble(pool.getAttribute("MaxPutOutBalance").toString());

		//计算实际利率加浮率
		if ("01".equals(sRateFloat)) {
			// 浮动百分比
			businessRate = sRateVlaue * (1 + sFloatValue / 100);
		}else if ("02".equals(sRateFloat)) {
		    // 浮动值
			businessRate = sRateVlaue + sFloatValue;
		}
		// 根据实际还款方式查询
		if (!"".equals(returnType)) {
			Double sCodeRate = 0d;

			// Repayment type "4" uses SYDRate item 01, and every other non-empty type uses item
			// 02.
			if ("4".equals(returnType)) {
				sCodeRate = tran.getDouble("select cl.attribute1 from code_library cl where cl.codeno='SYDRate' and cl.itemno='01' ");
				RateFloat = (sCodeRate - 1) * 100;
			} else {
				sCodeRate = tran.getDouble("select cl.attribute1 from code_library cl where cl.codeno='SYDRate' and cl.itemno='02' ");
				RateFloat = (sCodeRate - 1) * 100;
			}
            
			//按还款方式计算的利率高于合同利率时取前者
			Double sCodeBusinessRate = sCodeRate * sRateVlaue;
			if (sCodeBusinessRate > businessRate) {
				businessRate = sCodeBusinessRate;
			}
		}
		// Rounded to 7 decimal places before being reported or stored.
		businessRate = NumberTools.round(businessRate, 7);

		//从中间表中获取账户名称、账户开户行
		if(receiveAccountNo!=null){
			ResultSet rs1 = null;
			Temp_accountinflag = DataConvert
					.toString(queryString(tran,
							"select pt.accountinflag from  putout_tradeaccount pt where pt.serialno = ?",
									accSerialNo));
			// Flag "1" reads the in-bank name and bank columns, and any other flag reads the payee
			// columns. With no row, accountName and gatheringOpenBank keep their earlier values.
			if ("1".equals(Temp_accountinflag)) {
			rs1 = queryResultSet(tran,
					"select pt.accountinname, pt.accountinbank from  putout_tradeaccount pt where pt.serialno = ?",
							accSerialNo);
			if (rs1.next()) {
				   accountName = rs1.getString("accountinname");
				gatheringOpenBank = rs1.getString("accountinbank");
			}
			} else {
				   rs1 = queryResultSet(tran,
						"select pt.payeename, pt.accountinsubbank from  putout_tradeaccount pt where pt.serialno = ?",
								accSerialNo);
					if (rs1.next()) {
						accountName = rs1.getString("payeename");
						gatheringOpenBank = rs1
								.getString("accountinsubbank");
					}
			}
			rs1.getStatement().close();
		}
	}

	/**
	 * 初始化一些用于保存BUSINESS_PUTOUT_TMP表的数据
	 */
	public void outputSWArticle(String LoanTerm, String sCreditNo,String receiveAccountNo, String accSerialNo,Transaction tran) throws Exception {
		// Fills the notice fields for the SW path from the credit-line contract. Unlike
		// outputArticle, it never changes the businessType field. The total is the contract's
		// cyclesum, and the usable amount comes from CreditLineCustomer.
		Double sRateVlaue = 0d;// 基准利率值
		String sBusinessType = "";
		
		String str = queryString(tran, "select RateValue from Rate_Info    where  Status = '1' and RATETYPE = '010' and MinTerm<? and ?<= MaxTerm order by EffectDate desc ",
				LoanTerm, LoanTerm);
		str = DataConvert.toString(str);
		if("".equals(str)) throw new Exception("未取到对应的基准利率");
		sRateVlaue = DataConvert.toDouble(str);
		
		// The credit-line contract's own businessrate is loaded here. For types other than 2140150
		// it is replaced further below.
		ResultSet rs = queryResultSet(tran, "select bc.businessrate,bc.businesstype,bc.BailRatio,bc.customername, "
				+ " bc.ratefloattype,bc.ratefloat,bc.vouchtype, getOrgName(bc.manageorgid)as manageorgid from business_contract bc where bc.serialno = ?",
				sCreditNo);
		if (rs.next()) {
			BailRatio = rs.getDouble("BailRatio");
			customerName = rs.getString("customername");
			vouchType = rs.getString("vouchtype");// 担保方式
			operatorOrgName = rs.getString("manageorgid");// 管户机构名称
			sBusinessType = rs.getString("businesstype");
			businessRate = rs.getDouble("businessrate");
		}
		rs.getStatement().close();
		
		// Repayment type "4" gives AdjRateType "3" and every other type "5". Business type 2140150
		// then overrides both with "7".
		if ("4".equals(returnType)) {
			sAdjRateType = "3";
		}else{
			sAdjRateType = "5";
		}
		if ("2140150".equals(sBusinessType)) {
			sAdjRateType = "7";
		}

		// 额度总金额
		str = queryString(tran, "select cyclesum from business_contract "
								+ "bc where bc.serialno=?",
								sCreditNo);
		 totleCycleSum = DataConvert.toDouble(str);

		//可用金额
		CreditLineCustomer CLCustomer = new CreditLineCustomer();
		// load must precede calcBalance, and doSum is read only after calcBalance has run.
		CLCustomer.load(tran.conn,sCreditNo);
		CLCustomer.calcBalance();
		useableSum = CLCustomer.doSum;

		// For types other than 2140150, the rate becomes the highest businessrate among contracts
		// linked to this credit line, raised to the SYDRate floor and rounded. Type 2140150 keeps
		// the credit-line contract's own rate unrounded.
		if (!"2140150".equals(sBusinessType)){
			str = queryString(tran, "select max(businessrate) from business_contract where relativecreditno=?", sCreditNo);
			businessRate = DataConvert.toDouble(DataConvert.toString(str));
			// 根据实际还款方式查询
			if (!"".equals(returnType)) {
				Double sCodeRate = 0d;

				if ("4".equals(returnType)) {
					sCodeRate = tran.getDouble("select cl.attribute1 from code_library cl where cl.codeno='SYDRate' and cl.itemno='01' ");
					RateFloat = (sCodeRate - 1) * 100;
				} else {
					sCodeRate = tran.getDouble("select cl.attribute1 from code_library cl where cl.codeno='SYDRate' and cl.itemno='02' ");
					RateFloat = (sCodeRate - 1) * 100;
				}
				//按还款方式计算的利率高于现有利率时取前者
				Double sCodeBusinessRate = sCodeRate * sRateVlaue;
				// This is the same floor rule as outputArticle. The coded multiple of the base
				// rate replaces the current rate only when it is larger.
				if (sCodeBusinessRate > businessRate) { 
					businessRate = sCodeBusinessRate;
				}
			}
			businessRate = NumberTools.round(businessRate, 7);
		}

        //从中间表中获取账户名称、账户开户行
        if(receiveAccountNo!=null){
        	ResultSet rs1 = null;
        	Temp_accountinflag = DataConvert
					.toString(queryString(tran,
							"select pt.accountinflag from  putout_tradeaccount pt where pt.serialno = ?",
									accSerialNo));
			if ("1".equals(Temp_accountinflag)) {  //同行
			rs1 = queryResultSet(tran,
					"select pt.accountinname, pt.accountinbank from  putout_tradeaccount pt where pt.serialno = ?",
							accSerialNo);			
		    	if (rs1.next()) {
		    	   accountName = rs1.getString("accountinname");
		       gatheringOpenBank = rs1.getString("accountinbank");
		    	}
			} else {
				rs1 = queryResultSet(tran,
						"select pt.payeename, pt.accountinsubbank from  putout_tradeaccount pt where pt.serialno = ?",
								accSerialNo);
		    	if (rs1.next()) {
		    	accountName = rs1.getString("payeename");
				gatheringOpenBank = rs1
							.getString("accountinsubbank");
		    	}
			}
			rs1.getStatement().close();
        }
    }

	/**
	 * 初始化一些用于保存BUSINESS_PUTOUT_TMP表的数据
	 */
	public void outputEJYHArticle(String LoanTerm, String contractNo,
			String receiveAccountNo, String accSerialNo, Transaction tran)
			throws Exception {
		// Fills the notice fields for the other "1..." types from the drawdown contract itself.
		// The total is the contract's businesssum, the rate is its stored businessrate rounded to
		// 7 places, and the usable amount is CycleSum from CalcBalance.calcCreditBalance.
		// RateFloat is not touched here.
		String sBusinessType = "";// 业务品种
		String sAccountTable = "putout_tradeaccount";

		ResultSet rs = queryResultSet(tran,
				"select businesstype,businesssum,BailRatio,getOrgName(manageorgid)as manageorgid,businessrate,customername,"
						+ "getItemName('ApplyPurpose',bc.purpose) as purpose,"
						+ "vouchtype,ratefloattype,ratefloat from business_contract bc  where serialno=?",
						contractNo);
		// The loop keeps only the last row returned for the serial number.
		while (rs.next()) {
			BailRatio = rs.getDouble("BailRatio");
			operatorOrgName = rs.getString("manageorgid");
			businessRate = DataConvert.toDouble(rs.getString("businessrate"));
			
			customerName = rs.getString("customername");
			vouchType = rs.getString("vouchtype");// 担保方式
            totleCycleSum=rs.getDouble("businesssum");
            sBusinessType=rs.getString("businesstype");

		}
		rs.getStatement().close();

		businessRate = NumberTools.round(businessRate, 7);
		useableSum = DataConvert.toDouble(CalcBalance.calcCreditBalance(contractNo ,tran.conn).getAttribute("CycleSum").toString());
		
		// 得出收款方信息
		if (receiveAccountNo!=null && !"".equals(receiveAccountNo)) {
			ResultSet rs1;
			
			// The contract's own type 1140130 combined with pay mode "2" switches the lookups to
			// PROJECT_PUTOUT_ACCOUNT. The table name is always one of these two constants.
			if (sBusinessType.equals("1140130") && paymentmode.equals("2"))
				sAccountTable = "PROJECT_PUTOUT_ACCOUNT";
			Temp_accountinflag = DataConvert.toString(queryString(tran, "select pt.accountinflag from "
					+ sAccountTable
					+ "  pt where pt.serialno = ?",
					accSerialNo));
			if ("1".equals(Temp_accountinflag)) {  //同行
			   rs1 = queryResultSet(tran, "select pt.accountinname, pt.accountinbank from "
										+ sAccountTable
										+ "  pt where pt.serialno = ?",
										accSerialNo);
			   if (rs1.next()) {
				   accountName = rs1.getString("accountinname");
			       gatheringOpenBank = rs1.getString("accountinbank");
			    }
			} else {
				rs1 = queryResultSet(tran, "select pt.payeename, pt.accountinsubbank from  "
										+ sAccountTable
										+ "  pt where pt.serialno = ?",
										accSerialNo);
				
				if (rs1.next()) {
					accountName = rs1.getString("payeename");
					gatheringOpenBank = rs1
							.getString("accountinsubbank");
				}
			}
			rs1.getStatement().close();
		}
    }
	
	/**
	 * 校验
	 */
	public String putoutCheck(String sContractNo, Transaction tran)
			throws Exception {
		// Runs the PUTOUT-stage SYD check. Unlike the APPLY stage, it sets no requestComposite. It
		// returns "S" when there are no items, and otherwise the first item's trimmed CheckName,
		// which the handler maps to auto-pass or manual review.
		SYDPutoutCheck putoutCheck = new SYDPutoutCheck();
		putoutCheck.CheckType = "PUTOUT";
		ArrayList ChekLogicHashMap = putoutCheck.getLogicHashMap("",
				sContractNo.trim(), tran);
		if (ChekLogicHashMap != null && ChekLogicHashMap.size() > 0) {
			CheckItem ci = (CheckItem) ChekLogicHashMap.get(0);
			System.out
					.println("---------putoutCheck: " + ci.CheckName.trim());
			return ci.CheckName.trim();
		}
		return "S";
	}
	
	/**
	 * 校验
	 */
	public String putoutSWCheck(String sContractNo, Transaction tran)
			throws Exception {
		// Same contract as putoutCheck, but it uses the SW credit-line check rules.
		SWCyclePutoutCheck putoutCheck = new SWCyclePutoutCheck();
		putoutCheck.CheckType = "PUTOUT";
		ArrayList ChekLogicHashMap = putoutCheck.getLogicHashMap("",
				sContractNo.trim(), tran);
		if (ChekLogicHashMap != null && ChekLogicHashMap.size() > 0) {
			CheckItem ci = (CheckItem) ChekLogicHashMap.get(0);
			System.out
					.println("---------putoutCheck: " + ci.CheckName.trim());
			return ci.CheckName.trim();
		}
		return "S";
	}

	/**
	 * 创建流程
	 */
	public void insertFlow(String sObjectNo, boolean passFlag, Transaction tran)
			throws Exception {
		// Opens a review workflow for a put-out serial by inserting one FLOW_OBJECT row and one
		// FLOW_TASK row under the same object number. A businessType starting with "1" selects the
		// CB flow names, and anything else selects the SW names. passFlag true would record phase
		// 1000; every call in this class passes false, giving phase 0930. The commit at the end
		// also commits everything the handler wrote before.
		System.out.println("--------insertFlow-------bigen---------");
		String todaysDate = SystemConfig.getBusinessDate(tran.conn);
		// CurBeginTime and BegInTime join the business date and this time with a single space.
		String now = StringFunction.getNow();
		String sObjectType = "";
		String sApplyType = "";
		String sFlowNo = "";
		String sFlowName = "";
		String sOrgId = "";
		String sOrgName = "";
		String sUserId = "";
		String sUserName = "";
		String sSerialNo = "";
		String sPhaseNo = "";
		String sPhaseName = "";
		String sPhaseType = "";

		// 设置流程参数.
		if (businessType.startsWith("1")) {
			sObjectType = "CBPutOutApply";
			sApplyType = "CBPutOutApply";
			sFlowNo = "CBPutOutFlow";
			sFlowName = "放贷审批流程";
		} else {
			sObjectType = "SWPutOutApply";
			sApplyType = "SWPutOutApply";
			sFlowNo = "SWPutOutFlow";
			sFlowName = "小微业务出账审批流程";
		}
		sOrgId = "1";
		sOrgName = "示例机构";
		sUserId = "OPS";
		sUserName = "OPS";

		// The task gets its own FLOW_TASK serial, while both rows share sObjectNo as the object
		// key.
		sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", null);
		if (passFlag == true) {
			sPhaseNo = "1000";
			sPhaseName = "审批通过";
			sPhaseType = "1100";
		} else {
			sPhaseNo = "0930";
			sPhaseName = "出账审查";
			sPhaseType = "0300";
		}
		// 插入流程对象及流程任务.
		String sql = "Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
				+ " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "
				+

				" values ('"
				+ sObjectType
				+ "','"
				+ sObjectNo
				+ "','"
				+ sPhaseType
				+ "','"
				+ sApplyType
				+ "','"
				+ sFlowNo
				+ "','"
				+ sFlowName
				+ "','"
				+ sPhaseNo
				+ "','"
				+ sPhaseName
				+ "','"
				+ sOrgId
				+ "','"
				+ sOrgName
				+ "','"
				+ sUserId
				+ "','"
				+ sUserName + "','" + todaysDate + "'," + " '" + todaysDate
				+ " " + now + "','" + sUserId + "','" + sUserName + "','"
				+ sOrgId + "','" + sOrgName + "')";
		System.out.println("-inert -FLOW_OBJECT-:" + sql);
		tran.executeSQL(sql);
		sql = "insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "
				+ " PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,BegInTime) "
				+

				" values ('"
				+ sSerialNo
				+ "','"
				+ sObjectType
				+ "','"
				+ sObjectNo
				+ "','"
				+ sPhaseType
				+ "','"
				+ sApplyType
				+ "','"
				+ sFlowNo
				+ "','"
				+ sFlowName
				+ "','"
				+ sPhaseNo
				+ "','"
				+ sPhaseName
				+ "','"
				+ sOrgId
				+ "','"
				+ sOrgName
				+ "','"
				+ sUserId
				+ "','"
				+ sUserName + "','" + todaysDate + " " + now + "')";

		System.out.println("-inert -FLOW_TASK-:" + sql);
		tran.executeSQL(sql);
		tran.conn.commit();

		System.out.println("---------- insertFlow-------end---------");
	}

	/**
	 * 插入业务合同信息表
	 */
	public void insertBusinessContract(String sCreditContractNo,
			String sSerialNo, Transaction transaction, String sPaymentFlag)
			throws Exception {
		// 1.根据额度合同号查询业务合同表
		ScriptObject scriptObject = InitMemoryOfCBLoanBalanceWF
				.getScriptObject("select * from business_contract where serialno = '"
						+ escapeSqlLiteral(sCreditContractNo) + "'", transaction);	
		//合同变量
		String sReturnType = "";
		// Creates the SW drawdown contract under sSerialNo. Customer, org, guarantee and other
		// attributes are copied from the credit-line contract loaded above. Amount, term and
		// repayment come from the request, and businessRate and sAdjRateType come from
		// outputSWArticle. RelativeCreditNo links the new row back to the credit line.
		// BusinessSum, UseBalance and UseSum all receive businessSum.
		String sRateMode="01";
		String sRateFloatType = "01";
		
		//根据利率表获取基准利率,根据贷款期限取值
		String str = queryString(transaction, "select RateValue from Rate_Info    where  Status = '1' and RATETYPE = '010' and MinTerm<? and ?<= MaxTerm order by EffectDate desc ",
				loanTerm, loanTerm);
		str = DataConvert.toString(str);
		if("".equals(str)) throw new Exception("未取到对应的基准利率");
		double sRateVlaue = DataConvert.toDouble(str);
		
		//1.2 得到实际还款方式
		String todaysDate = SystemConfig.getBusinessDate(transaction.conn);
		// Only repayment types 1 to 8 are copied into ReturnType. Any other value leaves it empty,
		// while MainReturnType (parameter 38) still receives the raw request value.
		if ("1".equals(returnType)) {
			sReturnType = "1";  
		} else if ("2".equals(returnType)) {
			sReturnType = "2";
		} else if ("4".equals(returnType)) {
			sReturnType = "4";
		} else if ("7".equals(returnType)) {
			sReturnType = "7";
		} else if ("8".equals(returnType)) {
			sReturnType = "8";
		} else if ("3".equals(returnType)) {
			sReturnType = "3";
		} else if ("5".equals(returnType)) {
			sReturnType = "5";
		} else if ("6".equals(returnType)) {
			sReturnType = "6";
		}
		//计算浮动比率
		double sRateFloat = (businessRate - sRateVlaue) / sRateVlaue * 100;
		
		// Type 2140150 stores no float: float 0, rate mode "02" and an empty float type.
		if ("2140150".equals(scriptObject.getAttribute("BUSINESSTYPE"))) {
			sRateFloat = 0d;	
			sRateMode ="02";
			sRateFloatType = "";
		}
		
		// There are 63 columns and 63 positional placeholders. Adding a column needs a placeholder
		// and a setter at the matching index.
		PreparedStatement ps = transaction.conn.prepareStatement(
								" insert into business_contract(" 
								+ " SerialNo,CustomerId,CustomerName,BusinessType,BusinessSubType,"
								+ " OccurType,Currency,BusinessSum,BaseRate,RateFloatType,"
								+ " RateFloat,BusinessRate,ReturnType,Purpose,VouchType,"
								+ " OperateOrgID,OperateUserID,InputOrgID,InputUserID,InputDate,"
								+ " UpdateDate,freezeflag,AdjustRateType,LoanTerm,TempSaveFlag,"
								+ " ReturnPeriod,LoanTermFlag,RateCode,RateMode,ApproveResult,"
								+ " BaseRateType,CycleFlag,GreenFlag,IntroduceRid,SchemeNo,"
								+ " ManageOrgID,SignAddress,MainReturnType,OperateDate,Channel,"
								+ " Bar_Code_No,PhaseType,CsinglnAssure,CTogetherBorrower,GuarantyHouse,"
								+ " PrintStatus,PaymentMode,PayType,DCFlag,PingAnGuard,"
								+ " BankFlag,ApproveFlow,BailRatio,BusinessKind,CustomerType,"   
								+ " FinalApproveUser,IndustryType,LowFlag,PutOutType,RelativeCreditNo,"
								+ " SaleteamID,UseBalance,UseSum)" 
								+ " values(?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?,?,?," 
								+ "?,?,?) ");
		
			ps.setString(1, sSerialNo);
			ps.setString(2, (String) scriptObject.getAttribute("CUSTOMERID"));
			ps.setString(3, (String) scriptObject.getAttribute("CUSTOMERNAME"));
			ps.setString(4, (String) scriptObject.getAttribute("BUSINESSTYPE"));
			      ps.setString(5, "3110010");
			ps.setString(6, "010");					
			ps.setString(7, (String) scriptObject.getAttribute("CURRENCY"));
			      ps.setDouble(8, businessSum);
			      ps.setDouble(9, sRateVlaue);
			ps.setString(10, sRateFloatType);
			ps.setDouble(11, sRateFloat);
			ps.setDouble(12, businessRate);
			      ps.setString(13, sReturnType);//还款方式
			ps.setString(14, "2");
			ps.setString(15, (String) scriptObject.getAttribute("VOUCHTYPE"));
			ps.setString(16, (String) scriptObject.getAttribute("OPERATEORGID"));
			ps.setString(17, (String) scriptObject.getAttribute("OPERATEUSERID"));
			
			ps.setString(18, (String) scriptObject.getAttribute("INPUTORGID"));
			ps.setString(19, (String) scriptObject.getAttribute("INPUTUSERID"));
			ps.setString(20, todaysDate);
			ps.setString(21, todaysDate);
			ps.setString(22, "1");
			ps.setString(23, sAdjRateType);
			
			ps.setString(24, loanTerm);
			ps.setString(25, (String) scriptObject.getAttribute("TEMPSAVEFLAG"));
			ps.setString(26, returnPeriod);
			ps.setString(27, "M");		//LoanTermFlag
			ps.setString(28, "01");		//RateCode
			ps.setString(29, sRateMode);
			      ps.setString(30, "030");	//审批通过
			      ps.setString(31, "010");	//基准利率类型
			      
			ps.setString(32, "0");		//CycleFlag
			ps.setString(33, (String) scriptObject.getAttribute("GREENFLAG"));
			ps.setString(34, (String) scriptObject.getAttribute("INTRODUCERID"));		
			ps.setString(35, (String) scriptObject.getAttribute("SCHEMENO"));
			ps.setString(36, (String) scriptObject.getAttribute("MANAGEORGID"));
			ps.setString(37, (String) scriptObject.getAttribute("SIGNADDRESS"));
			ps.setString(38, returnType);
			ps.setString(39, todaysDate);
			      ps.setString(40, "02"); //Channel
			ps.setString(41, (String) scriptObject.getAttribute("BAR_CODE_NO"));
			
			      ps.setString(42, "030");
			ps.setString(43, "0");
			ps.setString(44, "0");
			ps.setString(45, "0");
			ps.setString(46, "0");
			      
			ps.setString(47, sPaymentFlag);
			ps.setString(48, "0");
			ps.setString(49, "0");
			      ps.setString(50, "000");
			ps.setString(51, (String) scriptObject.getAttribute("BANKFLAG"));
			ps.setString(52, "030");
			ps.setString(53, "0");
			ps.setString(54, "SWPM");
			ps.setString(55, (String) scriptObject.getAttribute("CUSTOMERTYPE"));
			     
			ps.setString(56, (String) scriptObject.getAttribute("FINALAPPROVEUSER"));
			ps.setString(57, (String) scriptObject.getAttribute("INDUSTRYTYPE"));
			ps.setString(58, (String) scriptObject.getAttribute("LOWFLAG"));
			ps.setString(59, "050");
			ps.setString(60, sCreditContractNo);//额度合同号
			
			ps.setString(61,(String) scriptObject.getAttribute("SALETEAMID"));
			ps.setDouble(62, businessSum);
			ps.setDouble(63, businessSum);
		
		ps.execute();
		ps.close();
		System.out.println("insert business_contract Success" + sSerialNo);
	}
	
	/**
	 * 插入放款信息
	 */
	public void insertPutoutInfo(String putoutSno, Transaction tran)
			throws Exception {
		// Writes the BUSINESS_PUTOUT row for putoutSno. It reads the temp row by serial and the
		// contract by that row's CONTRACTNO, with quotes in both keys doubled. Its values come
		// from those two rows plus fields set earlier (businessRate, RateFloat, purpose,
		// businessType), so an output... method and the temp insert must run before it.
		System.out.println("--------- insertPutoutInfo-------bigen---------");
		String todaysDate = SystemConfig.getBusinessDate(tran.conn);
		
		// 业务合同信息
		String sBusinessKind = "";
		String sReturnTypes = "";
		
		// A businessType prefix of "1" gives business kind RCPM. Any other prefix, including "2",
		// gives SWPM.
		if (businessType.startsWith("1")) {
			sBusinessKind = "RCPM";
		} else {
			sBusinessKind = "SWPM";
		}

		// 查询出账申请表
		ScriptObject sPutoutTemp = InitMemoryOfCBLoanBalanceWF.getScriptObject("select * from SYD_BUSINESS_PUTOUT_TEMP where serialno = '" + escapeSqlLiteral(putoutSno) + "'", tran);
		String sContractSerialNo = (String) sPutoutTemp.getAttribute("CONTRACTNO");
		
		// 查询业务合同表
		ScriptObject sContractTemp = InitMemoryOfCBLoanBalanceWF.getScriptObject("select * from BUSINESS_CONTRACT where serialno = '"+ escapeSqlLiteral(sContractSerialNo) + "'", tran);
		String sLoanTerm = (String) sPutoutTemp.getAttribute("LOANTERM");
		
		// Only repayment types 1 to 8 are carried into ReturnType. Other values store an empty
		// string, while MainReturnType (parameter 27) keeps the raw code.
		if("1".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
		    sReturnTypes = "1";
		}else if ("2".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "2";
		}else if("4".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "4";
		}else if("7".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "7";
		}else if("8".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "8";
		}else if("3".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "3";
		}else if("5".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "5";
		}else if("6".equals(DataConvert.toString((String) sPutoutTemp.getAttribute("RETURNTYPE")))){
			sReturnTypes = "6";
		}
		
		// 基准利率
		double sRateVlaues = 0d;
		// The base rate is looked up by the stored term, not the request field. A missing band
		// raises a message prefixed with "F:".
		String str = queryString(tran, "select RateValue from Rate_Info where  Status = '1' and RATETYPE = '010' and MinTerm<? and ?<= MaxTerm order by EffectDate desc ",
				sLoanTerm, sLoanTerm);
		str = DataConvert.toString(str);
		if("".equals(str))  throw new Exception("F:未取到对应的基准利率");
		 sRateVlaues = DataConvert.toDouble(str);
		// For 1160050, RateFloat only rises to the contract's RATEFLOAT, never falls, and an empty
		// purpose falls back to the contract's PURPOSE.
		if ("1160050".equals(sContractTemp.getAttribute("BUSINESSTYPE"))) {
			if (RateFloat < DataConvert.toDouble((String)sContractTemp.getAttribute("RATEFLOAT")))
				RateFloat =DataConvert.toDouble((String)sContractTemp.getAttribute("RATEFLOAT"));		
			if ("".equals(purpose))
				purpose = (String) sContractTemp.getAttribute("PURPOSE");
		} else if (sContractTemp.getAttribute("BUSINESSTYPE").toString().startsWith("2")) {
			purpose = "2";
			//计算浮动利率
			RateFloat = (businessRate - sRateVlaues) / sRateVlaues * 100;
		}
		// These two types always store a zero float, overriding the branches above.
		if("1140130".equals(sContractTemp.getAttribute("BUSINESSTYPE")) || "2140150".equals(sContractTemp.getAttribute("BUSINESSTYPE")))
			RateFloat = 0;
		
		//b)放款币种
		sCurrency = (String) sPutoutTemp.getAttribute("CCY");
		
		//c)扣划账户
		String sAccountNo = "";
		// Only "2..." types store the temp row's deduct account as putoutcardid. Every other type
		// stores an empty string.
		if (businessType.startsWith("1")) {
			sAccountNo = "";
		}else if(businessType.startsWith("2")){
			sAccountNo = (String) sPutoutTemp.getAttribute("DEDUCTACCNO");
		}
		
		// 贷款开始日
		String BeginDate = "";
		// Only type 1140140 sets BeginDate, taken from Loan_Balance for the same contract.
		if ("1140140".equals(sContractTemp.getAttribute("BUSINESSTYPE"))) {
				BeginDate = DataConvert.toString(queryString(tran, "Select BeginDate From Loan_Balance Where ContractSerialNo = ?",
						sContractSerialNo));
				if("".equals(BeginDate)){
					// When no loan balance exists, the characters at positions 5 and 6 of the
					// business date are parsed as an int. Only a value above 28 sets BeginDate to
					// "20", otherwise it stays empty.
					int days = DataConvert.toInt(SystemConfig.getBusinessDate(tran.conn).substring(5, 7));
					if(days >28)
						BeginDate = "20";
				}
		}

		// There are 51 columns and 51 placeholders bound by position. The DeductAccNo column (9)
		// and putoutcardid (49) are filled separately.
		PreparedStatement ps = tran.conn
				.prepareStatement(" insert into BUSINESS_PUTOUT(" 
							 + " BusinessSubType,PutOutType,GreenFlag,Schemeno,ReturnPeriod,"
							 + " InputOrgID,RateCode,LoanTerm,DeductAccNo,GainCyc,"   
							 + " BusinessRate,CustomerID,GraceTermFlag,BaseRate,SerialNo,"
							 + " BAR_CODE_NO,BusinessSum,ReturnType,BusinessType,LoanTermFlag,"
							 + " GainAmount,RateFloat,SaleTeamID,CalcTerm,InputUserID,"
							 + " BaseRateType,MainReturnType,RateAdjustType,OperateOrgID,ContractSerialNo,"
							 + " GraceTermPay,UpdateDate,RateFloatType,ApplyDate,PutOutChannel,"
							 + " CreditSubType,HoldBalance,RateMode,Currency,VouchType,"   
							 + " CustomerName,OperateUserID,GraceTerm,InputDate,Purpose,"
							 + " CustomerType,BusinessKind,BankFlag,putoutcardid,paymentmode,BeginDate) " 
							 + " values(?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?," 
							 + "?,?,?,?,?,?) ");
		
		// CreditSubType is set only for "2..." types and stays empty for the rest.
		String CreditSubType = "";
		if(businessType.startsWith("2")) 
			CreditSubType = "3110010";        	        	  	
		ps.setString(1, CreditSubType);
		ps.setString(2, "050");  //实时出账
		ps.setString(3, (String) sContractTemp.getAttribute("GREENFLAG"));
		ps.setString(4, (String) sContractTemp.getAttribute("SCHEMENO"));
		ps.setString(5, (String) sPutoutTemp.getAttribute("RETURNPERIOD"));
		
		ps.setString(6, (String) sContractTemp.getAttribute("INPUTORGID"));
		ps.setString(7, (String) sContractTemp.getAttribute("RATECODE"));
		ps.setString(8, (String) sPutoutTemp.getAttribute("LOANTERM"));
		ps.setString(9, (String) sPutoutTemp.getAttribute("DEDUCTACCNO"));//DeductAccNo
		ps.setInt(10, DataConvert.toInt((String)sContractTemp.getAttribute("GAINCYC")));
		
		ps.setDouble(11, businessRate);
		ps.setString(12, (String) sContractTemp.getAttribute("CUSTOMERID"));
		ps.setString(13, (String) sContractTemp.getAttribute("GRACETERMFLAG"));
		ps.setDouble(14, sRateVlaues);
		ps.setString(15, putoutSno);
		
		ps.setString(16, (String)sContractTemp.getAttribute("BAR_CODE_NO"));
		ps.setDouble(17, DataConvert.toDouble((String)sPutoutTemp.getAttribute("BUSINESSSUM")));
		ps.setString(18, sReturnTypes);		//还款方式
		ps.setString(19, (String)sPutoutTemp.getAttribute("BUSINESSTYPE"));
		ps.setString(20, "M");
		
		ps.setDouble(21, DataConvert.toDouble((String)sContractTemp.getAttribute("GAINAMOUNT")));
		ps.setDouble(22, RateFloat);
		ps.setString(23, (String)sContractTemp.getAttribute("SALETEAMID"));
		ps.setInt(24,DataConvert.toInt((String)sContractTemp.getAttribute("CALCTERM")));
		ps.setString(25, (String) sContractTemp.getAttribute("INPUTUSERID"));
		
		ps.setString(26, "010");  //基准利率
		
		ps.setString(27, (String) sPutoutTemp.getAttribute("RETURNTYPE"));
		ps.setString(28, (String) sContractTemp.getAttribute("ADJUSTRATETYPE"));
		ps.setString(29, (String) sContractTemp.getAttribute("OPERATEORGID"));
		ps.setString(30, (String) sPutoutTemp.getAttribute("CONTRACTNO"));
		
		ps.setDouble(31, DataConvert.toDouble((String)sContractTemp.getAttribute("GRACETERMPAY")));
		ps.setString(32, (String)sContractTemp.getAttribute("UPDATEDATE"));
		ps.setString(33, (String) sContractTemp.getAttribute("RATEFLOATTYPE"));
		ps.setString(34, todaysDate);
		ps.setString(35, "02");
		
		ps.setString(36, "01");
		ps.setDouble(37, DataConvert.toDouble((String)sContractTemp.getAttribute("HOLDBALANCE")));
		ps.setString(38, (String)sContractTemp.getAttribute("RATEMODE"));
		ps.setString(39, (String)sPutoutTemp.getAttribute("CCY"));
		ps.setString(40, (String)sContractTemp.getAttribute("VOUCHTYPE"));// 担保方式
		
		ps.setString(41, (String)sContractTemp.getAttribute("CUSTOMERNAME"));
		ps.setString(42, (String)sContractTemp.getAttribute("OPERATEUSERID"));
		ps.setString(43, (String)sContractTemp.getAttribute("GRACETERM"));
		ps.setString(44, todaysDate);
		ps.setString(45, purpose);
		ps.setString(46, "03");  //客户类型
		ps.setString(47, sBusinessKind);
		ps.setString(48, "PAB");  //银行标识
		ps.setString(49,sAccountNo);
		ps.setString(50, (String)sPutoutTemp.getAttribute("PAYMENTCODE"));
		ps.setString(51 , BeginDate);	
		
		ps.execute();
		ps.close();

		System.out
				.println("----------- insertPutoutInfo-------end---------");
	}

	/**
	 * Handler for "1..." types other than 1160050. The query mode and APPLY stage match
	 * dealSydPutoutApply, using the EJYH check rules. The PUTOUT result decides three outcomes:
	 * "S" auto-passes, "1" goes to manual review with a flow, and anything else fails with 000001.
	 * The account copy runs inside the two successful branches when a receiving account exists and
	 * pay mode is "1" or "2".
	 */
	public void dealEJYHPutoutApply(CompositeData compositeData, ESBTransaction Tx, Transaction transaction) throws Exception{
			if (!"".equals(purpose)) {
			purposeName = DataConvert
					.toString(queryString(transaction,
							"select itemname from code_library cl where cl.codeno = 'ApplyPurpose' and itemno = ?",
									purpose));
		}
		try {
			// 1. flag为空，返回 出账申请失败
			if ("".equals(flag)) {
				throw new Exception("传入标志为空！");
			}
			
			// 2. 当flag为20的时候
			if ("20".equals(flag) && "".equals(loanAcctNo)) {
				throw new Exception("查询出账通知书传入贷款账号为空！");
			} else if ("20".equals(flag) && !"".equals(loanAcctNo)) { // 当flag为20的时查询出账通知书
				selectBPTmp(transaction, loanAcctNo);
				
				// outputEJYHArticle leaves businessType unchanged, so the temp row stores the type
				// that execute resolved.
				outputEJYHArticle(loanTerm, contractNo, trunAccNo, accSerialNo, transaction);
				contractNo_tmp = contractNo;
				sCreditNo_tmp = contractNo;
				putData(Tx);  //报文封装
				
				Tx.constantsList.put("RET_STATUS", "S");
				Tx.constantsList.put("RET_CODE", "000000");
				Tx.constantsList.put("RET_MSG", "申请成功");
			} else {
				// 3. 判断合同是否存在
				contractNo_YesNo = DataConvert.toString(queryString(transaction,
						"select 1 from business_contract bc where bc.serialno = ?",
								contractNo.trim()));
				if (!"1".equals(contractNo_YesNo)) {
					throw new Exception("合同号为空或不存在!");
				}
			
				
				// 4. 申请阶段校验
				EJYHPutoutCheck putoutCheck = new EJYHPutoutCheck();
				putoutCheck.requestComposite = compositeData;
				putoutCheck.CheckType = "APPLY";
				ArrayList ChekLogicHashMap = putoutCheck.getLogicHashMap("",contractNo.trim(), transaction);
				
				// 5. 校验处理结果，取第一项校验结果
				if (ChekLogicHashMap != null && ChekLogicHashMap.size() > 0) {
					CheckItem ci = (CheckItem) ChekLogicHashMap.get(0);
					if(ci.CheckName!=null&&!"".equals(ci.CheckName)){
						throw new Exception(ci.CheckName);
					}
				} 

			    // 6. 申请校验通过
				//生成借据编号
				temp_SerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT","SERIALNO", null);
									
				//初始化一些用于保存BUSINESS_PUTOUT_TMP表的数据
				outputEJYHArticle(loanTerm, contractNo, trunAccNo, accSerialNo,transaction);
                                
				//插入业务放款临时表 
				PreparedStatement ps = transaction.conn
											.prepareStatement(" insert into SYD_BUSINESS_PUTOUT_TEMP(" 
															+ "SerialNo,contractno,businesstype,businesssum,CCY, " 
															+ "returntype,returnperiod,deductaccno,trunaccno,accserialno, " 
															+ "trunsum,loanterm,purpose,paymentcode) " 
															+ "values(?,?,?,?,?," 
															+ "?,?,?,?,?," 
															+ "?,?,?,?) ");
								 
				ps.setString(1, temp_SerialNo);
				ps.setString(2, contractNo);
				ps.setString(3, businessType);
				ps.setDouble(4, businessSum);
				ps.setString(5, "RMB");
				ps.setString(6, returnType);
				ps.setString(7, returnPeriod);
				ps.setString(8, deductAccNo);
				ps.setString(9, trunAccNo);
				ps.setString(10, accSerialNo);
				ps.setDouble(11, trunSum);
				ps.setString(12, loanTerm);
				ps.setString(13, purpose); // 贷款用途（代码）
				ps.setString(14, paymentmode);
				ps.execute();
				ps.close();
				System.out.println("--insert SYD_BUSINESS_PUTOUT_TEMP- "+temp_SerialNo);
 
				String sResult = "S";
				// The same check object is reused and switched to the PUTOUT stage.
				// requestComposite stays set from the APPLY call.
				putoutCheck.CheckType = "PUTOUT";
				ArrayList ChekLogicHashMap1 = putoutCheck.getLogicHashMap("",contractNo.trim(), transaction);
				if (ChekLogicHashMap1 != null && ChekLogicHashMap1.size() > 0) {
					CheckItem ci = (CheckItem) ChekLogicHashMap1.get(0);
					sResult = ci.CheckName.trim();
				}
				System.out.println("------putoutCheck-------sResult:" + sResult);
				
				// Auto-pass writes BUSINESS_PUTOUT and marks the temp row 020 with the business
				// date as PASS_TIME.
				if ("S".equals(sResult)) {   // 校验通过
					//自动审核，不进入人工审核环节
					//先将数据插入到BUSINESS_PUTOUT表
					insertPutoutInfo(temp_SerialNo, transaction);
					System.out.println("----------into sys process -----------------");
					statusCode = "020";
					contractNo_tmp = contractNo;
					sCreditNo_tmp = contractNo;
					loanAcctNo = temp_SerialNo;
					putData(Tx);
					
					String todaysDate = SystemConfig.getBusinessDate(transaction.conn);
					
					transaction.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='020',PASS_TIME='"
											+ todaysDate + "' where serialno='" + temp_SerialNo + "'");
					
					Tx.constantsList.put("RET_STATUS", "S");
					Tx.constantsList.put("RET_CODE", "000000");
					Tx.constantsList.put("RET_MSG", "申请成功");
					
					//插入放款账户信息
					if (!"".equals(trunAccNo) && (paymentmode.equals("1") || paymentmode.equals("2"))) {
						insertPutoutAccountInfo(temp_SerialNo, transaction,accSerialNo);
					}  
				} else if ("1".equals(sResult)) {   //网银转人工审核
					System.out.println("-----------into penser process-----------------");
					//进入人工审核
					//先将数据插入到BUSINESS_PUTOUT表
					insertPutoutInfo(temp_SerialNo, transaction);
					//创建出账审查流程，保存到flow_object和flow_task
					insertFlow(temp_SerialNo, false, transaction);
					statusCode = "030";
					contractNo_tmp = contractNo;
					sCreditNo_tmp = contractNo;
					loanAcctNo = temp_SerialNo;
					putData(Tx);
					transaction.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='030' where serialno='"+ temp_SerialNo + "'");
					Tx.constantsList.put("RET_STATUS", "S");
					Tx.constantsList.put("RET_CODE", "000000");
					Tx.constantsList.put("RET_MSG", "网银首笔提款进入人工审查");			
					
					//插入放款账户信息
					if (!"".equals(trunAccNo) && (paymentmode.equals("1") || paymentmode.equals("2"))) {
						insertPutoutAccountInfo(temp_SerialNo, transaction,accSerialNo);
					}
				} else {
					Tx.constantsList.put("RET_STATUS", "F");
					Tx.constantsList.put("RET_CODE", "000001");
					Tx.constantsList.put("RET_MSG", "出账申请失败");
				
				}
			}
		}catch(Exception e){
			Tx.constantsList.put("STATUS_CODE", "010");
			Tx.constantsList.put("RET_STATUS", "F");
			Tx.constantsList.put("RET_CODE", "924001");
			Tx.constantsList.put("RET_MSG", e.getMessage());
		}
	}
	
	/**
	 * Copies the receiving-account row identified by serialNo into a new PUTOUT_ACCOUNT row for
	 * putoutSerialNo. Column mappings come from data_copy entries of type PTA_PA that are in use.
	 * Per-request values travel as #TOKEN# pairs, and the method commits at the end. It relies on
	 * accountName, gatheringOpenBank, customerName, sCurrency and Temp_accountinflag having been
	 * filled by earlier steps.
	 */
	public void insertPutoutAccountInfo(String putoutSerialNo, Transaction tran,String serialNo) throws Exception {

		// 拷贝放款申请账户信息
			String sAccountTable = "putout_tradeaccount";

			// This branch uses the shared businessType field, whereas outputEJYHArticle tests the
			// contract's own type.
			if (paymentmode.equals("2") && "1140130".equals(businessType))
				sAccountTable = "PROJECT_PUTOUT_ACCOUNT";	// 按项目出账	

		String AccountSerialNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT","SERIALNO", null);
		   
		// For flag "0" with both a receiving account and a branch id, empty ACCOUNTINSUBBANKID and
		// ACCOUNTINBANKID are filled with the branch id and committed before the copy. A non-empty
		// stored value is left as is.
		if ("0".equals(Temp_accountinflag)) {
			if (!"".equals(trunAccNo) && !"".equals(Receive_Branch_ID)) {
				ResultSet rs1 = queryResultSet(tran,
						"select ACCOUNTINSUBBANKID from "
								+ sAccountTable + " where serialno=?",
								serialNo);

				if (rs1.next()) {
					if ("".equals(DataConvert.toString(rs1.getString("ACCOUNTINSUBBANKID")))) {
						PreparedStatement ps = tran.conn.prepareStatement("update "
								+ sAccountTable
								+ " set ACCOUNTINSUBBANKID=?,ACCOUNTINBANKID=? where serialno=?");
						ps.setString(1, Receive_Branch_ID);
						ps.setString(2, Receive_Branch_ID);
						ps.setString(3, serialNo);
						ps.executeUpdate();
						ps.close();
						tran.conn.commit();
					}
				}
				rs1.getStatement().close();
			}
		}
		
		String ClearingType = "";
		String TurnMsgType = "";

		// The threshold is inclusive: 50000 gives clearing type "1" and CMT100, while 49999.99
		// gives "2" and PKG001.
		if (trunSum >= 50000) {
			ClearingType = "1";
			TurnMsgType = "CMT100";
		} else {
			ClearingType = "2";
			TurnMsgType = "PKG001";
		}

		// Each row pairs a token with its value. The #SUM# value is String.valueOf of a Double, so
		// 50000 becomes "50000.0".
		String[][] ss={
				{"#ACCOUNTINNAME#",accountName}, //ACCOUNTINNAME 收款人名
				{"#ACCOUNTINNO#",trunAccNo},                       //收款账号ACCOUNTINNO
				{"#ACCOUNTINBANK#",gatheringOpenBank},            //收款开户行ACCOUNTINBANK
				{"#PUTOUTNO#",putoutSerialNo},                 //放款编号
				{"#SERIALNO#",AccountSerialNo},     
				{"#SUM#",String.valueOf(trunSum)},                     //放款金额
				{"#ACCOUNTOUTNO#",deductAccNo},               //ACCOUNTOUTNO付款账号
				{"#ACCOUNTOUTNAME#",customerName}, 
				{"#CURRENCY#",sCurrency},             
				{"#CLEARINGTYPE#",ClearingType},
				{"#TURNMSGTYPE#",TurnMsgType}
				};
		// Quotes in every value are doubled in place before the values reach the SQL text.
		for (int i = 0; i < ss.length; i++) {
			ss[i][1] = escapeSqlLiteral(ss[i][1]);
		}
		// The source row is matched by serial number plus the receiving account. The account
		// column is accountinno for flag "1" and payeeaccount otherwise.
		String sWhere = " where serialno = '" + escapeSqlLiteral(serialNo) + "'";
		if ("1".equals(Temp_accountinflag)) {
			sWhere += " and accountinno='" +escapeSqlLiteral(trunAccNo)+"'";
		} else {
			sWhere += " and payeeaccount='"+escapeSqlLiteral(trunAccNo)+"'";
		}
		String[][] demo = tran.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'PTA_PA' and IsInUse = '1'");
		
		// formatInsert builds the statement from the mapping rows, the source table,
		// PUTOUT_ACCOUNT and the filter. The token pairs are applied to it below.
		String sql = CopyUnit.formatInsert(demo, sAccountTable, "PUTOUT_ACCOUNT", sWhere);
		
		System.out.println("执行出账："+CopyUnit.pretreatConstant(sql, ss));
		tran.executeSQL(CopyUnit.pretreatConstant(sql, ss));
		tran.conn.commit();
	}
	
	/**
	 * 查询出账通知书的信息
	 */
	public void selectBPTmp(Transaction tran, String loanAcctNo)
			throws Exception {
		// Loads a stored application into the shared fields by temp serial. If no row matches, the
		// request's values stay in place. purposeName receives the ApplyPurpose item name via
		// getitemname, while the purpose code field is not changed.
		ResultSet rs = queryResultSet(tran, "select contractno,businesstype,businesssum, "
						+ "	CCY,returntype,returnperiod,deductaccno, "
						+ "	trunaccno,accserialno,trunsum,loanterm,getitemname('ApplyPurpose',purpose) as purpose,paymentcode,status_code from SYD_BUSINESS_PUTOUT_TEMP "
						+ "  where serialno=?", loanAcctNo);
		if (rs.next()) {
			contractNo = DataConvert.toString(rs.getString("contractno"));
			businessType = DataConvert.toString(rs.getString("businesstype"));
			businessSum = DataConvert.toDouble(rs.getString("businesssum"));
			ccy = DataConvert.toString(rs.getString("CCY"));
			returnType = DataConvert.toString(rs.getString("returntype"));
			returnPeriod = DataConvert.toString(rs.getString("returnperiod"));
			deductAccNo = DataConvert.toString(rs.getString("deductaccno"));
			trunAccNo = DataConvert.toString(rs.getString("trunaccno"));
			accSerialNo = DataConvert.toString(rs.getString("accserialno"));
			trunSum = DataConvert.toDouble(rs.getString("trunsum"));
			loanTerm = DataConvert.toString(rs.getString("loanterm"));
			statusCode = DataConvert.toString(rs.getString("status_code"));
			purposeName = DataConvert.toString(rs.getString("purpose"));
			paymentmode = DataConvert.toString(rs.getString("paymentcode"));
		}
		rs.getStatement().close();
		
		// 查询客户手机号
		String strRelationid= DataConvert
				.toString(queryString(tran, "select customerid from business_contract where serialno = ?",
								contractNo));
		// The mobile number comes from ind_info through the contract's customerid. It is null when
		// either lookup finds nothing.
		sTelephoneNo = queryString(tran,
				"select MOBILETELEPHONE from ind_info where customerid = ?",
						strRelationid);
	}
	
	/**
	 * Copies the shared fields into Tx.constantsList for the response. It must run after an
	 * output... method and, on the apply paths, after loanAcctNo and statusCode are set.
	 * businessType must not be null.
	 */
	public void putData(ESBTransaction Tx){
		Tx.constantsList.put("LOAN_ACCT_NO", loanAcctNo);//借据编号
		Tx.constantsList.put("CONTRACT_NO", contractNo_tmp);//合同编号
		Tx.constantsList.put("CLIENT_NAME", customerName);// 客户名称
		Tx.constantsList.put("TOTAL_CREDIT_AMT", DataConvert.toString(totleCycleSum));// 总授信额度
		Tx.constantsList.put("AVAIL_CREDIT_AMT", DataConvert.toString(useableSum));// 可用额度
		Tx.constantsList.put("LOAN_USAGE", purposeName);//贷款用途
		Tx.constantsList.put("LOAN_TERM", loanTerm);// 贷款期限		
		// For these three types the annual rate is reported per day, divided by 360 and rounded to
		// 7 places: 7.2 becomes 0.02, with RATE_TYPE "D".
		if (businessType.equals("2140150") || businessType.equals("1140130") || businessType.equals("1140140")) {
			Tx.constantsList.put("LOAN_INT_RATE", DataConvert.toString(NumberTools.round(businessRate / 360, 7)));// 放款日利率
			Tx.constantsList.put("RATE_TYPE", "D");// 利率类型
		} else {
			Tx.constantsList.put("LOAN_INT_RATE", DataConvert.toString((businessRate)));// 放款利率
			Tx.constantsList.put("RATE_TYPE", ratetype);// 利率类型
		}
		Tx.constantsList.put("ASSURE_MODE", vouchType);//担保方式
		Tx.constantsList.put("REPAY_TYPE_MSG", returnType);//还款方式
		Tx.constantsList.put("APPLY_LOAN_AMT", DataConvert.toString(businessSum));// 申请贷款金额
		Tx.constantsList.put("SETTLE_ACCT_NO", deductAccNo);//扣款账号
		Tx.constantsList.put("TRAN_AMT", DataConvert.toString(trunSum));//入账账户金额
		Tx.constantsList.put("ACCT_OPEN_BRANCH_NAME", gatheringOpenBank);//收款人开户行名称
		Tx.constantsList.put("ACCT_NAME", accountName);//收款人户名
		Tx.constantsList.put("ACCT_NO", trunAccNo);//收款账号
		Tx.constantsList.put("ORG_NAME", operatorOrgName);//机构名称
		Tx.constantsList.put("PUTOUT_TYPE", "050");
		Tx.constantsList.put("STATUS_CODE", statusCode);//020自动通过 ; 030人工审查 ; 010失败
		Tx.constantsList.put("PAY_MODE", paymentmode);// 支付方式
		Tx.constantsList.put("MOBILE", sTelephoneNo);  //手机号
		Tx.constantsList.put("GUARANTEE_RATE", DataConvert.toString(BailRatio));//保证金比例
		Tx.constantsList.put("CREDIT_CONTRACT_NO", sCreditNo_tmp);//授信合同编号
	}

	/**
	 * Returns the first column of the first row, or null when the result is empty. The statement
	 * is closed in finally, even when reading fails.
	 */
	private String queryString(Transaction tran, String sql, String... params) throws Exception {
		ResultSet rs = queryResultSet(tran, sql, params);
		try {
			return rs.next() ? rs.getString(1) : null;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Binds every parameter as a string, 1-based, in the order given. The caller owns the returned
	 * ResultSet and must close it through rs.getStatement().close().
	 */
	private ResultSet queryResultSet(Transaction tran, String sql, String... params) throws Exception {
		PreparedStatement ps = tran.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal: a'b becomes a''b.
	 * Null is returned unchanged.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
