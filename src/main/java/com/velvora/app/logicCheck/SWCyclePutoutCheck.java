/*
 * Runs a configurable set of pre-disbursement checks for a drawdown against a revolving
 * credit-line contract. init loads the contract row, the enabled check items for the current
 * CheckType or 'All', and the business date. getLogicHashMap then folds sub-items under their
 * four-digit parents. It dispatches each item by reflection to the method named in its ATTRIBUTE4,
 * or to runMethod for script expressions starting with "!". Each check appends a CheckItem to the
 * shared result list when its condition fails. checkData copies request fields from
 * requestComposite into instance fields that the term, repayment, transfer, amount and pay-mode
 * checks read, so those checks see only the field defaults unless checkData's item runs earlier in
 * item-number order.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.creditline.CreditLineCustomer;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.scen.initMemoryOf.Loan24Status;
import com.velvora.script.AmarInterpreter;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

public class SWCyclePutoutCheck extends LogicCheck {

	/**
	 * ESB request message read only by checkData; the caller must set it before getLogicHashMap
	 * runs.
	 */
	public CompositeData requestComposite;
	/**
	 * Matched against ItemDescribe in init to choose which configured check items apply; items
	 * described as 'All' are always included.
	 */
	public String CheckType = "";
	public ASValuePool BPTempMainPool = null;

	private String ContractNo = ""; // 循环额度合同编号
	private String BusinessType = ""; // 业务品种
	/**
	 * Filled by checkData from APPLY_LOAN_AMT; compared by checkLoopBalance, checkPutOutSUM and
	 * checkMinSum.
	 */
	private Double BusinessSum = 0.0; // 申请金额
	private String LoanTerm = ""; // 申请期限
	private String CCY = ""; // 币种
	private String ReturnType = ""; // 还款方式
	private String ReturnPeriod = ""; // 还款期数
	private String DeductAccno = ""; // 扣款账号
	private String TrunAccNo = ""; // 转账账号
	/**
	 * Kept as a boxed Double so that a null read from the request stays null, which
	 * checkTrunAccNoIsNull tests directly.
	 */
	private Double TrunSum = 0.0; // 转账金额
	private String AccSerialNo = ""; // 账户流水号
	private String payment = "";
	private String systemDate = ""; // 系统日期
	private String sCustomerID = ""; // 用户CustomerID
	/**
	 * Set true only when checkData finds every required field present; it gates the trimming step
	 * there.
	 */
	private boolean flag = false;
	private String sDate6 = ""; // 额度到期日期
	public ArrayList<ASValuePool> CheckCode = null;// 检查代码库中配置的检查项

	/**
	 * When true, add records every failed item with level "Alarm" instead of the level configured
	 * in ATTRIBUTE2.
	 */
	public boolean bAlarmOnly = false; // 是否仅仅产生警告信息（凡不满足条件的检查项均产生警告信息）
	public Transaction sqlca = null;

	public SWCyclePutoutCheck() {

	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null and then concatenates as the text "null".
	 */
	private static String sqlLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * MainPool must be loaded first, because the customer ID and the SERIALNO used by the
	 * temp-table query are read from it.
	 */
	@SuppressWarnings("unchecked")
	protected void init(String sObjectType, String sObjectNo,
			Transaction sqlca) throws Exception {
		ContractNo = sObjectNo;
		systemDate = SystemConfig.getBusinessDate(sqlca.conn);
		this.sqlca = sqlca;

		String sSql = "";
		sSql = "select * from business_contract bc where bc.serialno = '"
				+ sqlLiteral(ContractNo) + "'";
		MainPool = createDataPool(sSql, sqlca.conn);

		sCustomerID = MainPool.getString("CUSTOMERID");
		// Orders items by item number, so each four-digit parent is directly followed by its
		// longer-numbered children, which the grouping loop in getLogicHashMap relies on.
		sSql = "select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,ATTRIBUTE5,ATTRIBUTE6,ATTRIBUTE7,RELATIVECODE from CODE_LIBRARY where CodeNo = 'SWCycPutoutCheck' "
				+ "and isInUse = '1'and (ItemDescribe = '"
				+ sqlLiteral(CheckType)
				+ "' or ItemDescribe='All') order by itemno ";

		CheckCode = createDataSet(sSql, sqlca.conn);

		sSql = "select * from syd_business_putout_temp where contractno = '"
				+ MainPool.getAttribute("SERIALNO") + "'";
		BPTempMainPool = createDataPool(sSql, sqlca.conn);
		sDate6 = DataConvert.toString(sqlca
				.getString("select MaturityDate From business_contract bc where bc.serialno='"
						+ sqlLiteral(sObjectNo) + "'"));

	}

	/**
	 * Returns the list of failed check items for the contract. Any exception from a single check
	 * is rethrown as an Exception naming that item's number and name, so one failing check aborts
	 * the whole run.
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,
			String sObjectNo, Transaction Sqlca) throws Exception {
		init(sObjectType, sObjectNo, Sqlca);
		Result = new ArrayList<ICheckItem>();

		// 四位编号的检查项归集其下级检查项，下级检查项从列表中移出
		HashMap<String, ArrayList<ASValuePool>> subItems = new HashMap<String, ArrayList<ASValuePool>>();
		// Example: items 0010, 001001, 001002, 0020 leave the list as 0010, 0020, with 0010 mapped
		// to [001001, 001002]. A parent with no matching followers gets no map entry and is later
		// called like a plain item.
		for (int i = 0; i < CheckCode.size(); i++) {
			if (CheckCode.get(i).getString("ITEMNO").length() == 4) {
				ArrayList<ASValuePool> subList = new ArrayList<ASValuePool>();
				int j = i + 1;
				while (j < CheckCode.size()
						&& CheckCode.get(j).getString("ITEMNO").trim()
								.startsWith(CheckCode.get(i).getString("ITEMNO").trim())) {
					subList.add(CheckCode.get(j));
					// j is not advanced, because removing element j shifts the next candidate into
					// position j.
					CheckCode.remove(j);
				}
				if (subList.size() > 0) {
					subItems.put(CheckCode.get(i).getString("ITEMNO"), subList);
				}
			}
		}

		Class<?> c = getClass();
		for (ASValuePool CodeMap : CheckCode) {
			try {
				// Items with an empty ATTRIBUTE4 are skipped, and so are items whose RELATIVECODE
				// names an item already recorded in Result; one failure can therefore suppress
				// related checks later in the order.
				if (!CodeMap.getString("ATTRIBUTE4").trim().equals("")
						&& !isExist(Result, CodeMap.getString("RELATIVECODE"))) {
					String sMethod = CodeMap.getString("ATTRIBUTE4").trim();
					if (sMethod.startsWith("!")) {
						// 以!开头的配置按脚本方法执行
						c.getMethod("runMethod", ArrayList.class, ASValuePool.class)
								.invoke(this, Result, CodeMap);
					} else if (subItems.get(CodeMap.getString("ITEMNO")) == null) {
						// getMethod only finds public methods, so a check named in the
						// configuration must be public. It must take (ArrayList, ASValuePool) for
						// a plain item, or (ArrayList, ArrayList) for a parent that receives its
						// sub-item list.
						c.getMethod(sMethod, ArrayList.class, ASValuePool.class)
								.invoke(this, Result, CodeMap);
					} else {
						c.getMethod(sMethod, ArrayList.class, ArrayList.class)
								.invoke(this, Result, subItems.get(CodeMap.getString("ITEMNO")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("在执行校验" + CodeMap.getString("ITEMNO")
						+ " " + CodeMap.getString("ITEMNAME") + "时出错！");
			}
		}
		return Result;
	}

	/**
	 * Copies ITEMNO and ITEMNAME at call time. Checks that overwrite ITEMNAME on the pool
	 * beforehand therefore record their own message, and entries added earlier keep the name they
	 * had.
	 */
	protected void add(ArrayList<ICheckItem> result, ASValuePool CodeMap)
			throws Exception {

		if (bAlarmOnly)
			result.add(new CheckItem((String) CodeMap.getString("ITEMNO"),
					(String) CodeMap.getString("ITEMNAME"), "Alarm"));
		else
			result.add(new CheckItem((String) CodeMap.getString("ITEMNO"),
					(String) CodeMap.getString("ITEMNAME"), (String) CodeMap
							.getString("ATTRIBUTE2")));
	}

	/**
	 * For each configured sub-item whose trimmed ATTRIBUTE4 equals any entry of checkItems, that
	 * sub-item is recorded once per matching entry. Duplicate entries in checkItems add it
	 * repeatedly.
	 */
	protected void add(ArrayList<ICheckItem> result, ArrayList<ASValuePool> CheckItemCode,
			ArrayList<String> checkItems) throws Exception {
		ASValuePool CodeMap;
		for (int j, i = 0; i < CheckItemCode.size(); i++) {
			for (j = 0; j < checkItems.size(); j++) {
				if (((ASValuePool) CheckItemCode.get(i)).getString("ATTRIBUTE4")
						.trim().equals(checkItems.get(j))) {
					CodeMap = (ASValuePool) CheckItemCode.get(i);
					add(result, CodeMap);
				}
			}
		}
	}

	/**
	 * ATTRIBUTE4 holds an expression such as "!f(#CUSTOMERID,1)". Each argument starting with # is
	 * replaced by that column of the contract row, so CUSTOMERID C01 yields "!f(C01,1)". The
	 * result is evaluated with AmarInterpreter on the current transaction.
	 */
	public void runMethod(ArrayList<ICheckItem> Result, ASValuePool CheckItemCode)
			throws Exception {
		AmarInterpreter interpreter = new AmarInterpreter();
		String sMethod = CheckItemCode.getString("ATTRIBUTE4").trim();
		int iBegin = sMethod.indexOf("(");
		int iEnd = sMethod.indexOf(")");
		System.out.println("iBegin=" + iBegin + " iEnd = " + iEnd + " length="
				+ sMethod.length() + "  "
				+ sMethod.substring(iBegin + 1, iEnd));

		// Rejects configurations where ")" comes before "(" or where any text follows the first
		// closing parenthesis.
		if (iEnd < iBegin || iEnd + 1 < sMethod.length()) {
			throw new Exception("方法配置出错，请重新配置！");
		} else {
			String sTemp = sMethod.substring(iBegin + 1, iEnd);

			String[] sTempParas = StringFunction.toStringArray(sTemp, ",");
			System.out.println("方法替换前：" + sMethod);
			// 以#开头的参数替换为合同中对应字段的值
			String sNewTemp = sTemp;
			for (int i = 0, j = sTempParas.length; i < j; i++) {
				if (sTempParas[i] == null)
					throw new Exception("方法参数不能为空！");
				else if (sTempParas[i].startsWith("#")) {
					// The column key is the argument without its leading # and trimmed; the
					// replacement is textual on the whole argument string.
					sNewTemp = StringFunction.replace(sNewTemp, sTempParas[i],
							MainPool.getString(sTempParas[i].substring(1)
									.trim()));
				}
			}

			sMethod = StringFunction.replace(sMethod, sTemp, sNewTemp);

			System.out.println("方法替换后：" + sMethod);
			String sResult = interpreter.explain(sqlca, sMethod).toStringValue();

			// A null result counts as empty, so it fails the test below.
			if (sResult == null)
				sResult = "";
			System.out.println("运行结果：" + sResult);

			// Only a result containing TRUE in any letter case passes; every other value records
			// the item.
			if (!sResult.toUpperCase().contains("TRUE")) {
				add(Result, CheckItemCode);
			}
		}
	}

	/**
	 * Returns true when any recorded item's CheckNo equals one of the comma-separated codes. A
	 * null or empty code returns false. Codes are not trimmed, so "0030, 0040" compares against "
	 * 0040".
	 */
	protected boolean isExist(ArrayList<ICheckItem> Result, String relativeCode)
			throws Exception {
		boolean flag = false;
		String[] relativeStr = null;
		CheckItem rs;
		if (relativeCode == null || relativeCode.equals("")) {
			return flag;
		} else {
			relativeStr = relativeCode.split(",");
			for (int i = 0; i < Result.size(); i++) {
				rs = (CheckItem) Result.get(i);
				for (int j = 0; j < relativeStr.length; j++) {
					if (rs.CheckNo.equals(relativeStr[j])) {
						flag = true;
						return flag;
					}
				}
			}
			return flag;
		}

	}

	/**
	 * 1 额度下借据检查：额度下没有借据余额记录时产生检查项
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkPutOut(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {

		// Counts balance rows of every contract whose relativecreditno points at this credit line.
		String sReturn1 = "select count(*) from loan_balance lb "
				+ "where lb.contractserialno in (select serialno from business_contract where relativecreditno = '"
				+ sqlLiteral(ContractNo) + "')";

		String sCount = DataConvert.toString(sqlca.getString(sReturn1));

		// Only an exact count of "0" records the item.
		if ("0".equals(sCount)) {
			add(Result, Method);
		}

	}

	/**
	 * 2 必输项不能为空：必输项不能为空！
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkData(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {

		try {

			// Each string field is cast before conversion, so a non-string value throws a
			// ClassCastException. That lands in the catch below and is recorded under the generic
			// required-fields name.
			BusinessType = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "BUSS_TYPE"));
			// Goes through String.valueOf so that both numeric and text amounts can be parsed.
			BusinessSum = DataConvert.toDouble(String.valueOf(ESBInstance
					.getValue(requestComposite, "APPLY_LOAN_AMT")));
			LoanTerm = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "LOAN_TERM"));
			CCY = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "CCY"));
			ReturnType = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "LOAN_REPAY_TYPE"));
			ReturnPeriod = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "REPAY_PERIOD"));
			DeductAccno = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "DEDUCT_ACCT_NO"));
			TrunAccNo = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "RECV_ACCT_NO"));
			// Cast straight to Double, so a value of any other type throws and is handled by the
			// catch below.
			TrunSum = (Double) ESBInstance.getValue(requestComposite,
					"TRAN_AMT");
			AccSerialNo = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "SEQ_NO"));
			payment = DataConvert.toString((String) ESBInstance.getValue(
					requestComposite, "PAY_MODE"));
			// Only the first missing field is recorded, and only the amount case renames the item.
			// The transfer account and serial number are not required here; checkTrunAccNoIsNull
			// covers them.
			if (BusinessType != null && !"".equals(BusinessType)) {

				if (0.0 >= BusinessSum) {
					Method.setAttribute("ITEMNAME", "申请金额不能为空或者小于等于零！");
					add(Result, Method);
				} else if (LoanTerm == null || "".equals(LoanTerm)) {
					add(Result, Method);
				} else if (CCY == null || "".equals(CCY)) {
					add(Result, Method);

				} else if (ReturnType == null || "".equals(ReturnType)) {
					add(Result, Method);
				} else if (ReturnPeriod == null || "".equals(ReturnPeriod)) {
					add(Result, Method);
				} else if (DeductAccno == null || "".equals(DeductAccno)) {
					add(Result, Method);
				} else if (payment == null || "".equals(payment)) {
					add(Result, Method);
				} else {
					flag = true;
				}
			} else {
				add(Result, Method);
			}
			// Trimming happens only when every required field was present; otherwise later checks
			// compare the untrimmed values.
			if (flag) {

				BusinessType = BusinessType.trim();
				LoanTerm = LoanTerm.trim();
				CCY = CCY.trim();
				ReturnType = ReturnType.trim();
				ReturnPeriod = ReturnPeriod.trim();
				DeductAccno = DeductAccno.trim();
				TrunAccNo = TrunAccNo.trim();
				AccSerialNo = AccSerialNo.trim();

			}
		} catch (Exception e) {
			Method.setAttribute("ITEMNAME", "必输项不能为空！");
			add(Result, Method);
		}

	}

	/**
	 * 3 还款方式合法性：期限超过12个月时，还款方式不能为4
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkMainReturnType(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {

		// Example: LoanTerm "18" with ReturnType "4" records the item; a term of "12" passes
		// because the test is strictly greater than 12.
		if (DataConvert.toInt(LoanTerm) > 12 && "4".equals(ReturnType))
			add(Result, Method);
	}

	/**
	 * 4 转账账号不能为空：转账账号不能为空！
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkTrunAccNoIsNull(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// 判断转账账号不为空时,要求转账金额及账户信息不能为空且转账金额大于0
		if (!"".equals(TrunAccNo)) {
			// With a transfer account present, a null or non-positive amount records the item
			// under a renamed message; otherwise a missing account serial number records it.
			if (TrunSum == null || 0.0 >= TrunSum) {
				Method.setAttribute("ITEMNAME", "转账金额为空或小于等于零！");
				add(Result, Method);
			} else if (TrunSum < 0 || "".equals(AccSerialNo)) {
				add(Result, Method);

			}
		} else if ("".equals(TrunAccNo)) {
			// 转账账号为空进行判断 ，如果转账金额或者账户信息不为空则要求转账账号不能为空
			if (TrunSum != null
					|| !"".equals(AccSerialNo)) {
				add(Result, Method);
			}
		}
	}

	/**
	 * 5 额度余额校验：申请金额大于循环额度余额时，不允许继续申请
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkLoopBalance(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {

		// The available line balance is the doSum left on CreditLineCustomer after calcBalance.
		// Example: a request of 50000 against doSum 40000 records the item.
		CreditLineCustomer aloanbalance = new CreditLineCustomer();
		aloanbalance.load(sqlca.conn, ContractNo);
		aloanbalance.calcBalance();
		Double boMainPayableSum = aloanbalance.doSum;
		if (BusinessSum > boMainPayableSum) {
			add(Result, Method);
		}

	}

	/**
	 * 6 申请总金额：同一天申请总金额（含保留申请流水）超过配置总金额
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkPutOutSUM(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {

			
		// ATTRIBUTE5 holds the daily cap. Same-day channel '02' drawdowns with status 0, 1, 3 or
		// null are summed and this request is added. Reaching the cap exactly fails: cap 100000,
		// existing 60000 and request 40000 give 100000 >= 100000. A missing cap records the item
		// as a configuration error.
		if (Method.getString("ATTRIBUTE5") != null
				&& !"".equals(Method.getString("ATTRIBUTE5"))) {

			String sReturn = "select sum(businesssum) from business_putout bp where contractserialno in (select serialno from business_contract "
					+ "where relativecreditno = '"
					+ sqlLiteral(ContractNo)
					+ "') and putoutchannel = '02' and bp.applydate = '"
					+ systemDate
					+ "' and ( bp.putoutstatus in ('0','1','3') or bp.putoutstatus is null )";
			double TempSum1 = DataConvert.toDouble(sqlca.getString(sReturn));

			if (BusinessSum + TempSum1 >= DataConvert.toDouble(Method
					.getString("ATTRIBUTE5"))) {
				add(Result, Method);
			}
		} else {
			Method.setAttribute("ITEMNAME", "贷款申请总金额配置出错");
			add(Result, Method);
		}
	}

	/**
	 * 7 金额下限判断：申请金额小于1万时产生检查项
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkMinSum(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// Any amount below 10000 records the item, including the default 0.0 when checkData has
		// not run.
		if (BusinessSum < 10000) {
			add(Result, Method);
		}
	}

	/**
	 * 8 期限区间校验：贷款到期日不允许超过额度到期日，额度3个月内失效时不允许申请
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkLoanTerm(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {

		// 在防止小微产品期限超过配置的校验
		String maxTerm = "";
		// 额度到期日
		String sTerm = "";

		// The loan maturity is the business date plus LoanTerm months. A negative day count
		// between that date and the line maturity records the item. Otherwise, fewer than three
		// months from the business date to the line maturity records it with a renamed message; at
		// most one of these two is recorded.
		sTerm = MainPool.getString("MATURITYDATE");
		String temp = DateTools.getMaturityDate(systemDate, "M",
				DataConvert.toInt(LoanTerm));

		int mdays = DateTools.getDays(temp, sTerm);
		if (mdays < 0) {
			add(Result, Method);

		} else if (DateTools.getMonths(systemDate, sTerm) < 3) {

			Method.setAttribute("ITEMNAME", "额度将在3个月内失效，请重新申请新的循环额度！");
			add(Result, Method);
		}

		// 在防止小微产品期限超过配置的校验
		if (Method.getString("ATTRIBUTE5") != null
				&& !"".equals(Method.getString("ATTRIBUTE5"))) {
			maxTerm = Method.getString("ATTRIBUTE5");
			if ("2140150".equals(BusinessType)) {
				if (DataConvert.toInt(LoanTerm) > DataConvert.toInt(maxTerm)) {
					Method.setAttribute("ITEMNAME", "小微流水贷产品不允许期限超过三个月");
					add(Result, Method);
				}
			}
		} else {
			Method.setAttribute("ITEMNAME", "贷款期限区间配置出错");
			add(Result, Method);
		}
	}

	/**
	 * 9 额度下借据到期日为次日时产生检查项
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkApplyNextDate(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// The next day is the business date plus one day. Every loan under the line maturing on
		// that day adds the item, so several such loans add it several times.
		String loanTerm = DateTools.getMaturityDate(systemDate, "D", 1);

		String getloanTerm = null;

		ASResultSet rs = sqlca
				.getASResultSet(" select maturitydate from loan_balance lb where lb.contractserialno in (select serialno from business_contract where relativecreditno = '"
						+ sqlLiteral(ContractNo) + "')" + "and maturitydate is not null");
		String loanTerms = "";
		while (rs.next()) {

			// 借据到期日为次日时产生检查项
			getloanTerm = rs.getString("MATURITYDATE");
			
			if (loanTerm.equals(getloanTerm)) {

				add(Result, Method);
			}
		}
		rs.close();
	}

	/**
	 * 10 信贷管理（申请、出账）：循环额度冻结标志不为1时产生检查项
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkCreditStatus(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// Only a freeze flag of exactly "1" passes; any other value, including an empty one,
		// records the item.
		String sFreezeFlag = "";
		String sReturn2 = "select FreezeFlag from business_contract bc where bc.serialno = '"
				+ sqlLiteral(ContractNo) + "'";
		sFreezeFlag = DataConvert.toString(sqlca.getString(sReturn2));
		if (!"1".equals(sFreezeFlag)) {
			add(Result, Method);
		}

	}

	/**
	 * 转账账户户名与客户名称比较
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkTrunAccno(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// The account name comes from accountinname when accountinflag is '1', and from payeename
		// when it is '0'. The item is recorded when that name, trimmed, equals the customer's
		// name.
		String sReturn = "select case pt.accountinflag when '1' then pt.accountinname when '0' then pt.payeename end as accountname "
				+ "from putout_tradeaccount pt where pt.serialno = '"
				+ (AccSerialNo == null ? null : AccSerialNo.replace("'", "''")) + "'";
		String aname = DataConvert.toString(sqlca.getString(sReturn));
		String trustcustomsql = "select customername from customer_info where customerid = '"
				+ sCustomerID + "'";
		String certidname = DataConvert.toString(sqlca
				.getString(trustcustomsql));
		if (aname.trim().equals(certidname.trim())) {
			add(Result, Method);
		}
	}

	/**
	 * 11 初次贷款判定：额度下没有同业渠道的已放款借据时产生检查项
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void CheckFirstPutOut(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// Returns 1 when any channel '02' drawdown under the line has a loan balance row; if there
		// is none, this counts as a first loan and records the item.
		String sHasPutoutChannelLoan = DataConvert.toString(sqlca
				.getString("select 1　from business_putout bp,loan_balance lb where bp.serialno = lb.putoutno and putoutchannel='02' and bp.contractserialno in(select serialno from business_contract bc where bc.relativecreditno='"
						+ sqlLiteral(ContractNo) + "')"));
		if (!"1".equals(sHasPutoutChannelLoan)) {
			add(Result, Method);
		}
	}

	/**
	 * 12 逾期余额校验---不允许逾期
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkOverdue(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// Sums overdue principal and every overdue interest and penalty column across all of the
		// customer's loan balances; any positive total records the item.
		String sReturn6 = " select sum(OVERDUEBALANCE+PAYINTE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE ) as businessSum from loan_balance lb where lb.CUSTOMERID='"
				+ sCustomerID + "'";
		double OverdueBalance = DataConvert.toDouble(sqlca.getString(sReturn6));
		if (OverdueBalance > 0) {
			add(Result, Method);
		}
	}

	/**
	 * 14 征信检查：存在呆帐或冻结账户、担保人代还或逾期记录时，不允许此次放款
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkCredit(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		String querySql = "";
		String AccountStateSql = "";
		String certType = "";
		String certID = "";
		certType = DataConvert
				.toString(sqlca
						.getString(" select ii.certtype From business_contract bc,ind_info ii  where  bc.customerid=ii.customerid and bc.serialno='"
								+ sqlLiteral(ContractNo) + "'"));
		certID = DataConvert
				.toString(sqlca
						.getString("select ii.certid From business_contract bc,ind_info ii  where  bc.customerid=ii.customerid and bc.serialno='"
								+ sqlLiteral(ContractNo) + "'"));
		// The newest credit report is taken as the highest numeric refid for the customer's
		// certificate type and number. Its reportversion decides which detail table is counted
		// below.
		querySql = "select max(to_number(refid))  from ccf_ccfreport where  queryedidtype = '"
				+ certType + "' and queryedidno ='" + certID + "'";
		String RefID = sqlca.getString(querySql);
		String ReportVersion = sqlca
				.getString("select reportversion  from ccf_ccfreport  where  refid='"
						+ RefID + "'");
		// 担保人代还记录数
		String SubstituteRepay = "";
		String SpecialSql = "SELECT sum(case when trim(BUSINESSTYPE) like '%担保人代还%'  then 1 else 0 end) as BUSINESSTYPE FROM CCF_ESPECIALBUSINESSINFO WHERE refid ='"
				+ RefID + "'";
		SubstituteRepay = DataConvert.toString(sqlca.getString(SpecialSql));
		// An empty substitute-repayment count is treated as zero. The account-state count has no
		// such default, so an empty result there records the item.
		if ("".equals(SubstituteRepay)) {
			SubstituteRepay = "0";
		}
		if ("1".equals(ReportVersion)) {
			AccountStateSql = "select sum(case when state like '%呆帐%' or state like '%冻结%' then '1' else '0' end) as ACCOUNTSTATE from ccf_pbc_Credit_Detail where refid='"
					+ RefID + "'";
			AccountStateSql = DataConvert.toString(sqlca
					.getString(AccountStateSql));
		} else {
			AccountStateSql = "select sum(case when trim(ACCOUNTSTATE) like '呆帐%' or ACCOUNTSTATE like '冻结%' then '1' else '0' end) as ACCOUNTSTATE  from CCF_CREDITCARDDETAILINFO where  refid ='"
					+ RefID + "'";
			AccountStateSql = DataConvert.toString(sqlca
					.getString(AccountStateSql));
		}

		// 呆帐、冻结账户数为0时才能放款
		String AccountState = "";
		AccountState = AccountStateSql;
		// 贷记卡统计项iLoan24Count4大于等于1时不能放款
		Bizlet OverBalance = new Loan24Status();
		OverBalance.setAttribute("RefID", RefID);
		OverBalance.setAttribute("PayingType", "ccPaying");
		String sResult1 = (String) OverBalance.run(sqlca);
		String sResult11 = StringFunction.getProfileString(sResult1,
				"iLoan24Count4");

		// 贷款统计项iLoan7大于等于2或iLoan8大于等于1时不能放款
		String OverDue = "";
		Bizlet OverDues = new Loan24Status();
		OverDues.setAttribute("RefID", RefID);
		OverDues.setAttribute("PayingType", "loanPaying");
		OverDue = (String) OverDues.run(sqlca);

		String sResult2 = "";
		sResult2 = StringFunction.getProfileString(OverDue, "iLoan7");
		String sResult3 = "";
		sResult3 = StringFunction.getProfileString(OverDue, "iLoan8");

		// 贷款统计项iLoan19大于等于1时不能放款
		String sResult4 = "";
		sResult4 = StringFunction.getProfileString(OverDue, "iLoan19");

		// Passes only with zero bad or frozen accounts, zero substitute repayments, iLoan24Count4
		// below 1, iLoan8 below 1, iLoan7 below 2 and iLoan19 below 1. For example, iLoan7 of 2
		// records the item.
		if ("0".equals(AccountState) && "0".equals(SubstituteRepay)
				&& DataConvert.toInt(sResult11) < 1
				&& DataConvert.toInt(sResult3) < 1
				&& DataConvert.toInt(sResult2) < 2
				&& DataConvert.toInt(sResult4) < 1) {

		} else {
			add(Result, Method);
		}
	}

	/**
	 * 15 查询主借款人风险配置金额及当年放款总金额
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkDistribution(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		double RiskSum = 0;// 风险配置金额
		double SumSM = 0; // 当年放款总金额
		String sReturn1 = " select Distribution from  ind_info ii where ii.customerid='"
				+ sCustomerID + "'";
		RiskSum = DataConvert.toDouble(sqlca.getString(sReturn1));

		// 同业渠道、非6状态的出账金额合计
		String vsql = "select sum(bp.businesssum) from business_putout bp "
				+ "where bp.putoutchannel = '02' and (bp.putoutstatus <> '6' or bp.putoutstatus is null) "
				+ "and bp.customerid = '" + sCustomerID
				+ "'and substr(putoutdate, 0, 4) like  substr("
				+ systemDate + ", 0, 4) ||'%'";
		SumSM = DataConvert.toDouble(sqlca.getString(vsql));
	}

	/**
	 * 16 支付方式校验：支付方式只能为0或1，为1时转账账号不能为空
	 * 
	 * @param Result
	 * @param Method
	 * @throws Exception
	 */
	public void checkPayMode(ArrayList<ICheckItem> Result, ASValuePool Method)
			throws Exception {
		// Pay mode "1" requires a transfer account, and any mode other than "0" or "1" records the
		// item, including the empty default when checkData has not run.
		if (payment.equals("1") && TrunAccNo.equals("")) {
			add(Result, Method);

		} else if (!payment.equals("1") && !payment.equals("0")) {
			add(Result, Method);
		}
	}
}
