/*
 * Runs a configurable set of pre-disbursement checks for one contract and returns only the checks
 * that failed. init loads the contract row, the active CODE_LIBRARY rule rows for CheckType (or
 * 'All') and the matching syd_business_putout_temp row. getLogicHashMap then groups four-character
 * parent rules with the longer-coded child rules that follow them, and calls the public method
 * named in each rule's ATTRIBUTE4 by reflection, or evaluates the rule as an expression when it
 * starts with "!". Each check method calls add to append a CheckItem when its condition is not
 * met. checkData copies the request fields from requestComposite into instance fields that later
 * checks in itemno order read.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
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

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * MainPool and Result are inherited from LogicCheck, as are the createDataPool and createDataSet
 * helpers used in init.
 */
public class SYDPutoutCheck extends LogicCheck {

	/**
	 * Must be set by the caller before getLogicHashMap runs, because checkData reads every request
	 * field from this message.
	 */
	public CompositeData requestComposite;

	/**
	 * Concatenated into the rule query inside init, so it must be assigned before init runs to
	 * pick the intended rule set.
	 */
	public String CheckType = "";
	/**
	 * Row from syd_business_putout_temp for this contract; checkApplySum and checkPutOutSum read
	 * its BUSINESSSUM rather than the request amount.
	 */
	public ASValuePool BPTempMainPool = null;
	private String ContractNo = "";
	private String BusinessType = "";
	/**
	 * Requested amount copied from APPLY_LOAN_AMT by checkData; until that runs, the amount-based
	 * checks compare against 0.0.
	 */
	private Double BusinessSum = 0.00d;
	private String LoanTerm = "";
	private String CCY = "";
	private String ReturnType = "";
	private String ReturnPeriod = "";
	private String DeductAccno = "";
	private String TrunAccNo = "";
	/**
	 * Left null when the request carries no TRAN_AMT; checkTrunAccNoIsNull and checkTrunSum use
	 * null to mean that no transfer amount was supplied.
	 */
	private Double TrunSum = 0.00d;
	private String AccSerialNo = "";
	private String systemDate = "";
	private String sCustomerID = "";
	/**
	 * Becomes true inside checkData only when every required field is non-empty, and it gates the
	 * trimming step there.
	 */
	private boolean flag = false;
	/**
	 * Contract maturity date loaded in init; checkApplyDate and checkApplyMon return without
	 * adding anything when it equals "".
	 */
	private String sDate6 = "";
	
	/**
	 * Rule rows ordered by ITEMNO; getLogicHashMap removes child rows from this list in place, so
	 * afterwards it holds only top-level rules.
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	/**
	 * When true, add records each failure at level "Alarm" instead of the row's configured
	 * ATTRIBUTE2 level.
	 */
	public boolean bAlarmOnly = false;
	public Transaction sqlca = null;

	/**
	 * The order of these loads matters: the temp putout query uses SERIALNO from MainPool, so
	 * MainPool must be loaded first. systemDate becomes the "today" value used by every date and
	 * daily-total check.
	 */
	@Override
	protected void init(String objectType,String objectNo,Transaction sqlca) throws Exception {
		ContractNo = objectNo;
		systemDate = SystemConfig.getBusinessDate(sqlca.conn);
		this.sqlca = sqlca;
		MainPool = createDataPool("select * from business_contract bc where bc.serialno = '"+ ContractNo+ "'", sqlca.conn);
		sCustomerID = MainPool.getString("CUSTOMERID");
		//模型配置表查询
		CheckCode = createDataSet("select ITEMNO,ITEMNAME,ATTRIBUTE2,"+
								"ATTRIBUTE4,ATTRIBUTE5,ATTRIBUTE6,ATTRIBUTE7,"+
								"RELATIVECODE"
						 +" from CODE_LIBRARY where CodeNo = 'SYDPutoutCheck'" +
								" and isInUse = '1'"+
								"and (ItemDescribe = '"+CheckType+"' or ItemDescribe='All') order by itemno ", this.sqlca.conn);
		BPTempMainPool = createDataPool("select * from syd_business_putout_temp where contractno = '"+ MainPool.getAttribute("SERIALNO") + "'", sqlca.conn);
		sDate6 = DataConvert.toString(sqlca.getString("select MaturityDate From business_contract bc where bc.serialno='"
				+ objectNo + "'"));
	}

	/**
	 * Example of the grouping: rows 0101, 010101, 010102, 0102 leave CheckCode as [0101, 0102] and
	 * itemMap as {0101: [010101, 010102]}. Rows with an empty ATTRIBUTE4 are skipped. A row is
	 * also skipped when a code listed in its RELATIVECODE is already in Result.
	 */
	@Override
	public ArrayList<ICheckItem> getLogicHashMap(String objectType,String objectNo,Transaction sqlca) throws Exception {
		init(objectType,objectNo,sqlca);
		Result = new ArrayList<ICheckItem>();
		ASValuePool tempPool = null;
		HashMap<String,ArrayList<ASValuePool>> itemMap = new HashMap<String,ArrayList<ASValuePool>>();
		
		//将明细校验项从CheckCode中移出，放在itemMap里，父逻辑项的校验编码长度为四位，明细项编码以父项编码开头
		for(int i=0;i<CheckCode.size();i++){
			tempPool = CheckCode.get(i);
			// Only four-character codes open a group. A longer code that does not directly follow
			// a parent whose code it starts with stays in CheckCode and runs as a standalone rule.
			if(tempPool.getString("ITEMNO").length()==4){
				ArrayList<ASValuePool> tempList = new ArrayList<ASValuePool>();
				if(i+1<CheckCode.size()){
					int k = i+1;
					// Collection stops at the first row that does not start with the parent code,
					// so children are gathered only when they sort directly after their parent,
					// which the order by itemno in the query provides.
					while(k<CheckCode.size() && CheckCode.get(k).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim())){
						tempList.add(CheckCode.get(k));
						CheckCode.remove(k);
						k --;//因为删除了一个元素，之后的集合的长度变小了，所以也要减一，否则会跳过一个集合元素检查
						k ++;
					}
					// A parent with no children is left out of the map, so it is dispatched with
					// the single-row signature below.
					if(tempList.size()>0){
						itemMap.put(CheckCode.get(i).getString("ITEMNO"), tempList);
					}
				}
			}
		}
		
		// getMethod finds only public methods, so every configured check must be public and take
		// either (ArrayList, ASValuePool) or (ArrayList, ArrayList).
		Class<?> clazz = this.getClass();
		for(ASValuePool sc : CheckCode){
			try {
				// isExist sees only the failures recorded so far. A RELATIVECODE entry therefore
				// suppresses this rule only when it names a rule that ran earlier in itemno order
				// and failed.
				if(!sc.getString("ATTRIBUTE4").trim().equals("") && !isExist(Result,sc.getString("RELATIVECODE"))){//如果校验方法不为空且关联的校验码未出现在结果中
					// An ATTRIBUTE4 starting with "!" is evaluated as an expression by runMethod
					// instead of being used as a method name.
					if(sc.getString("ATTRIBUTE4").trim().startsWith("!")){
						Method m = clazz.getMethod("runMethod", ArrayList.class,ASValuePool.class);
						m.invoke(this,Result,sc);
					}else{
						if(itemMap.get(sc.getString("ITEMNO"))==null){//如果校验项编码没有子逻辑项
							Method m = clazz.getMethod(sc.getString("ATTRIBUTE4").trim(), ArrayList.class,ASValuePool.class);
							m.invoke(this, Result, sc);//调用校验类中的方法;
						}else{
							// A parent with children receives the list of its child rows instead
							// of its own row.
							Method m = clazz.getMethod(sc.getString("ATTRIBUTE4").trim(), ArrayList.class,ArrayList.class);
							m.invoke(this, Result, itemMap.get(sc.getString("ITEMNO")));//调用校验类中的方法;
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a missing method or an exception thrown inside the check,
				// is rethrown naming the rule's ITEMNO and ITEMNAME. The original exception is
				// only printed, not attached as the cause.
				e.printStackTrace();
				throw new Exception("在执行校验"+sc.getString("ITEMNO")+" "+sc.getString("ITEMNAME")+"时出错！");
			}
		}
		return Result;
	}

	/**
	 * The failure message is the row's current ITEMNAME. Several checks overwrite ITEMNAME on the
	 * shared CheckCode row before calling add, so the item carries that replaced text.
	 */
	@Override
	protected void add(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		if (bAlarmOnly)
			result.add(new CheckItem(sc.getString("ITEMNO"), sc.getString("ITEMNAME"),"Alarm"));
		else
			result.add(new CheckItem(sc.getString("ITEMNO"), sc
					.getString("ITEMNAME"), sc.getString("ATTRIBUTE2")));
	}
	
	/**
	 * Adds each child row whose trimmed ATTRIBUTE4 equals an entry of runResult. Example: children
	 * with ATTRIBUTE4 "A" and "B" and runResult ["B"] add only the second row. A value that
	 * appears twice in runResult adds its row twice.
	 */
	@Override
	protected void add(ArrayList<ICheckItem> result,ArrayList<ASValuePool> tempCheckCode,ArrayList<String> runResult) throws Exception {
		for(int i=0;i<tempCheckCode.size();i++){
			for(int j=0;j<runResult.size();j++){
				if(tempCheckCode.get(i).getString("ATTRIBUTE4").trim().equals(runResult.get(j))){
					add(result,tempCheckCode.get(i));
				}
			}
		}
	}

	
	/**
	 * Example: ATTRIBUTE4 "!f(#BUSINESSTYPE,1)" with MainPool BUSINESSTYPE "X" yields the argument
	 * text "#BUSINESSTYPE,1", which becomes "X,1", so "!f(X,1)" is evaluated. The rule fails
	 * unless the output contains "TRUE" in any letter case.
	 */
	public void runMethod(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		AmarInterpreter ai = new AmarInterpreter();
		String func = sc.getString("ATTRIBUTE4").trim();
		int iBegin = func.indexOf("("),iEnd = func.indexOf(")");
		// If the string lacks "(" or ")", this substring throws before the check below runs, and
		// getLogicHashMap reports it as an error on the rule.
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+func.length()+"  "+func.substring(iBegin+1,iEnd));
		// Rejects a ")" that comes before "(" and any text after the closing parenthesis, for
		// example "f(a)b".
		if(iEnd<iBegin || iEnd+1<func.length()) throw new Exception("方法配置出错，请重新配置！");
		String ifs = func.substring(iBegin+1,iEnd);
		String[] ifArray = StringFunction.toStringArray(ifs, ",");
		System.out.println("方法替换前："+func);
		String ifs_ = ifs;
		for(int i=0;i<ifArray.length;i++){
			if(ifArray[i] == null)throw new Exception("方法参数不能为空！");
			// The "#" and any surrounding spaces are stripped to form the MainPool column name,
			// and the whole "#FIELD" token is replaced with that column's value.
			if(ifArray[i].startsWith("#")){//如果是#打头，则从MainPool中取对应字段的值
				ifs_ = StringFunction.replace(ifs_, ifArray[i], MainPool.getString(ifArray[i].substring(1).trim()));
			}
		}
		// Only the argument text is swapped, so the leading "!" and the function name reach the
		// interpreter unchanged.
		String func_ = StringFunction.replace(func, ifs, ifs_);
		System.out.println("方法替换后："+func_);
	    String rs2 = ai.explain(sqlca,func_).toStringValue();
	    // A null result is treated as not containing TRUE, so the rule fails.
	    if(rs2==null) rs2 = "";
	    System.out.println("运行结果："+rs2);
	    if(!rs2.toUpperCase().contains("TRUE")) this.add(result, sc);
	}

	/*
	 * 作用：当前错误码关联的某一个校验码如果存在于result中，则不添加该项;
	 * 用途：子逻辑项所用，只要子逻辑项中任意一项存在，则父项不执行;
	 */
	protected boolean isExist(ArrayList<ICheckItem> result, String sSyd) throws Exception {
		boolean flag = false;
		String relatives[] = null;
		
		if(sSyd==null) return flag;
		if(sSyd.equals("")) return flag;
		// RELATIVECODE is a comma-separated list such as "0101,0102". Entries are not trimmed, so
		// each must match a CheckNo exactly.
		relatives = sSyd.split(",");
		for(int i=0;i<result.size();i++){
			// The cast is valid because both add overloads only ever append CheckItem objects.
			CheckItem ci = (CheckItem) result.get(i);
			for(int j=0;j<relatives.length;j++){
				if(ci.CheckNo.equals(relatives[j])) return true;
			}
		}
		return flag;
	}

	/*
	 * 业务未出账，校验不通过；
	 * */
	public void checkPutOut(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// A count of "0" means the contract has no loan_balance row.
		String sLoan = sqlca.getString("select count(*) from loan_balance lb where lb.contractserialno = '"+ ContractNo+"'");
		if("0".equals(DataConvert.toString(sLoan))){
			this.add(result, sc);
		}
	}
	
	/*
	 * 必输项为空或者类型不匹配，校验不通过；
	 * */
	public void checkData(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		try {
			// Each value is cast directly. A value of another type throws, and the catch below
			// reports it with the generic required-field message.
			BusinessType = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"BUSS_TYPE"));//业务品种
			BusinessSum = DataConvert.toDouble(String.valueOf(ESBInstance.getValue(requestComposite,"APPLY_LOAN_AMT")));//申请金额
			LoanTerm = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"LOAN_TERM"));//贷款期限
			CCY = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"CCY"));//币种
			ReturnType = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"LOAN_REPAY_TYPE"));//还款方式
			ReturnPeriod = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"REPAY_PERIOD"));//还款周期
			DeductAccno =  DataConvert.toString((String) ESBInstance.getValue(requestComposite,"DEDUCT_ACCT_NO"));//扣款账号
			TrunAccNo = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"RECV_ACCT_NO"));//收款账户
			// Cast without conversion so that a missing TRAN_AMT keeps TrunSum null, which the
			// transfer checks treat as absent.
			TrunSum = (Double) ESBInstance.getValue(requestComposite,"TRAN_AMT");//转账金额
			AccSerialNo = DataConvert.toString((String) ESBInstance.getValue(requestComposite,"SEQ_NO"));//账户序列号

			// The nested chain reports only the first missing field, so one call adds at most one
			// failure. Only the amount case replaces ITEMNAME; the others keep the configured
			// name.
			if((BusinessType!=null && !"".equals(BusinessType))){
				// An amount of 0 or -5 fails here, before the other fields are examined.
				if(0.0>=BusinessSum){
					sc.setAttribute("ITEMNAME", "申请金额不能为空或者小于等于零！");
					this.add(result, sc);
				}else{
					if((LoanTerm==null || "".equals(LoanTerm))){
							this.add(result, sc);
					}else{
						if((CCY==null || "".equals(CCY))){
							this.add(result, sc);
						}else{
							if((ReturnType==null || "".equals(ReturnType))){
								this.add(result, sc);
							}else{
								if((ReturnPeriod==null || "".equals(ReturnPeriod))){
									this.add(result, sc);
								}else{
									if((DeductAccno==null || "".equals(DeductAccno))){
										this.add(result, sc);
									}else{
										flag = true;
									}
								}
							}
						}
					}
				}
			}else{
				this.add(result, sc);
			}
			
			// Trimming runs only after all required fields were present, so the later comparisons
			// in checkReturnType, checkDeductAccno and similar checks use the trimmed values.
			if(flag){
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
			// Any exception raised while reading or checking the fields is reported as a missing
			// required field.
			sc.setAttribute("ITEMNAME", "必输项不能为空！");
			this.add(result, sc);
		}
	}
	
	/*
	 * 转账信息非空校验；
	 * */
	public void checkTrunAccNoIsNull(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// With a receiving account, the amount must be positive and SEQ_NO must be non-empty.
		// Without one, neither an amount nor a sequence number may be given. For example, an empty
		// account with TrunSum 100.0 fails.
		if(!"".equals(TrunAccNo)){
			if(TrunSum==null || 0.0>=TrunSum){
				sc.setAttribute("ITEMNAME", "转账金额为空或小于等于零！");
				this.add(result, sc);
			}else{
				if(TrunSum>=0.0 && "".equals(AccSerialNo)){
					this.add(result, sc);
				}
			}
		}else{
			if("".equals(TrunAccNo)&&(TrunSum!=null || !"".equals(AccSerialNo))){
				this.add(result, sc);
			}
		}
	}

	/*
	 * 业务品种不在配置范围内，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkSYDYesNo(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// ATTRIBUTE5 is an "@"-delimited list such as "@A@B@". Searching for "@B@" avoids partial
		// matches, such as "A" matching "AB", so each configured type needs "@" on both sides.
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5"))){
			if(MainPool.getString("BUSINESSTYPE")==null){
				sc.setAttribute("ITEMNAME", "业务品种为空");
				this.add(result, sc);
			}else{
				if(sc.getString("ATTRIBUTE5").indexOf("@"+MainPool.getString("BUSINESSTYPE")+"@")==-1){
					this.add(result, sc);
				}
			}
		}else{
			sc.setAttribute("ITEMNAME", "贷款品种配置出错");
			this.add(result, sc);
		}
	}
	
	/*
	 * 申请金额大于最高阀值或者小于最低阀值，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkBusSumPolicy(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// Both bounds are inclusive. With ATTRIBUTE5 1000 and ATTRIBUTE6 50000, an amount of 50000
		// passes and 50000.01 fails.
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5")) && sc.getString("ATTRIBUTE6")!=null && !"".equals(sc.getString("ATTRIBUTE6"))){
			if(BusinessSum<DataConvert.toDouble(sc.getString("ATTRIBUTE5")) || BusinessSum>DataConvert.toDouble(sc.getString("ATTRIBUTE6"))){
				this.add(result, sc);
			}
		}else{
			sc.setAttribute("ITEMNAME", "申请金额区间配置出错");
			this.add(result, sc);
		}
	}
	
	/*
	 * 申请金额大于额度测算的可用最高额度，校验不通过；
	 * */
	public void checkLoopBalance(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// The limit is the MaxPutOutBalance attribute of the pool returned by
		// CalcBalance.calcLoopBalance for this contract.
		Double maxBalance = DataConvert.toDouble(CalcBalance.calcLoopBalance(ContractNo,sqlca.conn).getAttribute(
				"MaxPutOutBalance").toString());
		if(BusinessSum>maxBalance){
			this.add(result, sc);
		}
	}
	
	/*
	 * 申请总金额大于最大阀值，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkPutOutSUM(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		Double OldBusinessSum = 0.00;
		// Sum of this customer's putouts disbursed today, filtered by channel '02' and business
		// type '1160050'.
		OldBusinessSum = DataConvert.toDouble(sqlca.getString("select sum(BP.Businesssum) from business_contract BC,loan_balance LB,business_putout BP "
				+ " where BC.Serialno = BP.CONTRACTSERIALNO and BC.Serialno = LB.Contractserialno "
				+ " and BP.Serialno = LB.PUTOUTNO  and BP.putoutchannel = '02' and BC.Businesstype = '1160050' "
				+ "and LB.Putoutdate = '"+ systemDate + "' and LB.CustomerID = '" + sCustomerID + "'"));
		Double putOutSum = 0.00;
		// Sum of this customer's applications made today with the same channel and type, whose
		// status is neither '1' nor '6', or is null.
		putOutSum = DataConvert.toDouble(sqlca.getString("select sum(BP.Businesssum) from Business_Contract BC "
				+ ",Business_Putout BP where BC.SERIALNO = BP.Contractserialno and BP.Putoutchannel = '02'"
				+ " and BC.Businesstype = '1160050' and BP.Applydate = '"+ systemDate + "' and BP.Customerid = '"
				+ sCustomerID + "' and ((bp.putoutstatus <> '1' and bp.putoutstatus <> '6') or bp.putoutstatus is null )"));
		
		// Example: 20000 disbursed, 10000 in progress and 15000 requested give 45000, which fails
		// against an ATTRIBUTE5 of 40000.
		Double totalSum = OldBusinessSum+putOutSum+BusinessSum;
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5"))){
			if(totalSum>DataConvert.toDouble(sc.getString("ATTRIBUTE5"))){
				this.add(result, sc);
			}
		}else{
			sc.setAttribute("ITEMNAME", "申请总金额配置出错");
			this.add(result, sc);
		}
		
	}
	
	/*
	 * 申请期限大于贷款到期日减去申请日期则校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkLoanTerm(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		String sDateYC = "";
		String sDateDK = MainPool.getString("MATURITYDATE");
		// Projects a maturity date LoanTerm months after the business date, for comparison with
		// the contract's MATURITYDATE.
		sDateYC = DateTools.getMaturityDate(systemDate, "M", DataConvert.toInt(LoanTerm));
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5")) && sc.getString("ATTRIBUTE6")!=null && !"".equals(sc.getString("ATTRIBUTE6"))){
			// The request term in months must lie within ATTRIBUTE5 to ATTRIBUTE6 inclusive.
			// Inside that range, a negative day count from the projected date to the contract
			// maturity fails the rule.
			if(DataConvert.toInt(LoanTerm)>=DataConvert.toInt(sc.getString("ATTRIBUTE5")) && DataConvert.toInt(LoanTerm)<=DataConvert.toInt(sc.getString("ATTRIBUTE6"))){
				int nLoanTerm = DateTools.getDays(sDateYC, sDateDK);
				if(nLoanTerm<0){
					this.add(result, sc);
				}
			}else{
				this.add(result, sc);
			}
		}else{
			sc.setAttribute("ITEMNAME", "贷款期限区间配置出错");
			this.add(result, sc);
		}
	}

	/*
	 * 还款方式根据贷款期限须配置，配置不对则校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkReturnType(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
	
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5")) 
				&& sc.getString("ATTRIBUTE6")!=null && !"".equals(sc.getString("ATTRIBUTE6"))
				&& sc.getString("ATTRIBUTE7")!=null &&!"".equals(sc.getString("ATTRIBUTE7"))){
			// ATTRIBUTE5 is a term threshold in months. Terms up to and including it must use a
			// repayment type listed in ATTRIBUTE6, and longer terms one listed in ATTRIBUTE7. With
			// a threshold of 12, a 12-month term is checked against ATTRIBUTE6 and a 13-month term
			// against ATTRIBUTE7.
			if(DataConvert.toInt(LoanTerm) <= DataConvert.toInt(sc.getString("ATTRIBUTE5"))){
				if(sc.getString("ATTRIBUTE6").indexOf("@"+ReturnType+"@")==-1){
					this.add(result, sc);
				}
			}else{
				if(DataConvert.toInt(LoanTerm) > DataConvert.toInt(sc.getString("ATTRIBUTE5"))){
					if(sc.getString("ATTRIBUTE7").indexOf("@"+ReturnType+"@")==-1){
						this.add(result, sc);
					}
				}
			}
		}else{
			sc.setAttribute("ITEMNAME", "还款方式配置出错");
			this.add(result, sc);
		}
	}
	
	/*
	 * 还款周期值必须配置，配置不对则校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkReturnPeriod(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5")) 
				&& sc.getString("ATTRIBUTE6")!=null && !"".equals(sc.getString("ATTRIBUTE6"))){
			// Repayment types "1", "2" and "4" are checked against the ATTRIBUTE5 period list, and
			// "7" and "8" against ATTRIBUTE6. Any other type passes without a period check.
			if((("1".equals(ReturnType) || "2".equals(ReturnType) || "4".equals(ReturnType))
					&& sc.getString("ATTRIBUTE5").indexOf("@"+ReturnPeriod+"@")==-1)
					|| (("7".equals(ReturnType) || "8".equals(ReturnType))
							&& sc.getString("ATTRIBUTE6").indexOf("@"+ReturnPeriod+"@")==-1)){
					this.add(result, sc);
			}
		}else{
			sc.setAttribute("ITEMNAME", "还款周期配置出错");
			this.add(result, sc);
		}
	}
	
	/*
	 * 扣款账户不在该合同的借据中，校验不通过；
	 * */
	public void checkDeductAccno(ArrayList<ICheckItem> result,
			ASValuePool sc) throws Exception {
		String sDeduct ="select count(*) from loan_balance lb where lb.contractserialno = ?" +
				" and lb.customerid = ?" +
				" and lb.deductaccno = ?" ;
		// The deduction account must appear on a loan_balance row of this contract and customer. A
		// count of "0" fails the rule.
		String sLoan = queryString(sDeduct, ContractNo, sCustomerID, DeductAccno);
		if("0".equals(DataConvert.toString(sLoan))){
			this.add(result, sc);
		}
		
	}
	
	/*
	 * 收款账号与扣款账号不一致且不在放款交易账户中，校验不通过；
	 * */
	public void checkTrunAccNo(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		if(!"".equals(TrunAccNo)){
			// A receiving account equal to the deduction account needs no lookup. Any other
			// account must appear as payee or account-in on the putout_tradeaccount row identified
			// by SEQ_NO.
			if(!TrunAccNo.equals(DeductAccno)){
				String sPutoutTradeAccount = "select 1 from putout_tradeaccount pt where pt.serialno = ?" +
						" and (pt.payeeaccount = ? or pt.accountinno = ?)";
				String sAccount = queryString(sPutoutTradeAccount, AccSerialNo, TrunAccNo, TrunAccNo);
				// queryString returns "1" when a matching row exists, so no match fails the rule.
				if(!"1".equals(DataConvert.toString(sAccount))){
					this.add(result, sc);
				}
			}
		}
	}
	
	/**
	 * Binds each parameter as a string to the placeholders in order and returns column 1 of the
	 * first row, or null when there is no row. The nested finally blocks close the result set and
	 * the statement even when the query throws.
	 */
	private String queryString(String sql, String... params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	/*
	 * 转账金额大于申请金额或小于最低限额，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkTrunSum(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// Skipped when no transfer amount was given. Otherwise the amount must lie between
		// ATTRIBUTE5 and the requested amount; with a minimum of 100 and 5000 requested, both 6000
		// and 50 fail.
		if(TrunSum!=null){
			if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5"))){
				if(TrunSum>BusinessSum || TrunSum<DataConvert.toDouble(sc.getString("ATTRIBUTE5"))){
					this.add(result, sc);
				}
			}else{
				sc.setAttribute("ITEMNAME", "转账最低额度配置出错");
				this.add(result, sc);
			}
		}
	}
	
	
	/*
	 * 申请金额小于配置的最低金额，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkApplySum(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		if(sc.getString("ATTRIBUTE5") != null && !"".equals(sc.getString("ATTRIBUTE5"))){
			// Compares the amount stored in the temp putout row, not the request amount that
			// checkData read.
			if(DataConvert.toDouble(BPTempMainPool.getAttribute("BUSINESSSUM").toString())<DataConvert.toDouble(sc.getString("ATTRIBUTE5"))){
				this.add(result, sc);
			}
		}else{
			sc.setAttribute("ITEMNAME","申请金额区间配置出错");
			this.add(result, sc);
		}
	}
	
	/*
	 * 担保方式为抵押，按贷款期限推算的到期日晚于合同到期日，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkApplyDate(ArrayList<ICheckItem> result,
			ASValuePool sc) throws Exception {
		if (MainPool == null) {
			return;
		}
		
		// Uses the contract's LOANTERM, not the request term, to project a maturity date from the
		// business date.
		String sBusinessTerm = DataConvert.toString(MainPool.getString("LOANTERM"));
		if ("020".equals(MainPool.getAttribute("VOUCHTYPE"))) {// 抵押
			if ("".equals(sDate6)) {
				return;
			}
			String sDate = DateTools.getMaturityDate(systemDate, "M", DataConvert.toInt(sBusinessTerm));
			if (sDate == null) {
				return;
			}
			// A negative day count from the projected date to the contract maturity date fails the
			// rule. Missing dates return quietly without adding anything.
			int days = DateTools.getDays(sDate, sDate6);
			if (days < 0) {
				this.add(result, sc);
			}
		}
	}

	/*
	 * 担保方式为抵押，当前日期距合同到期日的月数小于配置值，校验不通过；
	 * */
	@SuppressWarnings("rawtypes")
	public void checkApplyMon(ArrayList<ICheckItem> result,
			ASValuePool sc) throws Exception {
		
		if ("".equals(sDate6)) {
			return;
		}
		
		if (MainPool == null) {
			return;
		}
		if ("020".equals(MainPool.getAttribute("VOUCHTYPE"))) {// 担保方式为抵押
			// Fails when fewer months than ATTRIBUTE5 remain from the business date to contract
			// maturity, for example 5 remaining months against a configured 6.
			if (DateTools.getMonths(systemDate, sDate6) < DataConvert.toInt(sc
					.getString("ATTRIBUTE5"))) {
				this.add(result, sc);
			}
		}
		
	}
	
	/*
	 * 合同下存在次日到期的借据，校验不通过；
	 * */
	public void checkApplyNextDate(ArrayList<ICheckItem> result,
			ASValuePool sc) throws Exception {
		// Each loan of the contract that matures on the next calendar day adds its own entry, so
		// two such loans add the rule twice.
		String nextDay = DateTools.getMaturityDate(systemDate,"D", 1);
		ASResultSet rs = null;
		String sSql = "";
		String sMatureDate = "";
		sSql = " select maturitydate from loan_balance lb where lb.contractserialno = '"+ ContractNo
				+"' and maturitydate is not null";
		rs = sqlca.getASResultSet(sSql);
		while(rs.next()){
			if(nextDay.equals(rs.getString("MATURITYDATE"))){
				this.add(result, sc);
			}
		}
		rs.close();
	}
	
	/*
	 * 当前申请金额与当日已出账、在途金额总数大于配置值，校验不通过
	 * */
	@SuppressWarnings("rawtypes")
	public void checkPutOutSum(ArrayList<ICheckItem> result,
			ASValuePool sc) throws Exception {
		// The current application amount comes from the temp putout row.
		Double applySum = DataConvert.toDouble(BPTempMainPool.getAttribute("BUSINESSSUM").toString());
		String sManageBal = " select sum(lb.businesssum) as total_balance from business_putout bp, "
			+ "loan_balance lb where bp.serialno = lb.putoutno and bp.putoutchannel = '02' "
			+ "and lb.putoutdate = '" + systemDate + "' and lb.contractserialno = '" + ContractNo +"'";

		Double putoutSum = 0.00;
		putoutSum = sqlca.getDouble(sManageBal);
		String sBusinessPutout = "select sum(bp.businesssum) from business_putout bp"
			+ "	where bp.putoutchannel = '02' and ((bp.putoutstatus <> '1'" 
			+ "and bp.putoutstatus <> '6') or bp.putoutstatus is null ) and bp.putoutdate = '"
			+ systemDate + "'and bp.contractserialno = '" + ContractNo +"'";
		Double putOutSum_BP = 0.00;
		putOutSum_BP = sqlca.getDouble(sBusinessPutout);
		// Total of this contract's disbursements today, its putouts dated today in a status other
		// than '1' or '6' (or null), and the current application, compared against the ATTRIBUTE5
		// ceiling.
		Double sumPutoutSum = putoutSum+putOutSum_BP+applySum;
		if(sc.getString("ATTRIBUTE5")!=null && !"".equals(sc.getString("ATTRIBUTE5"))){
			if( sumPutoutSum>DataConvert.toDouble(sc.getString("ATTRIBUTE5"))){
				this.add(result, sc);
			}
		}else{
			sc.setAttribute("ITEMNAME","申请金额区间配置出错");
			this.add(result, sc);
		}
	}
	
	/*
	 * 客户名下借据存在逾期金额，校验不通过；
	 * */
	public void checkOverdue(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		// Adds up the overdue balance and the five interest and penalty columns over all of the
		// customer's loans. Any positive total fails the rule.
		String  sOverdue = " select sum(OVERDUEBALANCE+PAYINTE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE ) as businessSum from " +
				"loan_balance lb where lb.CUSTOMERID='"+ sCustomerID +"'";
		double dOverdue=DataConvert.toDouble(sqlca.getString(sOverdue));
		if(dOverdue>0){
			this.add(result, sc);
		}
	}

	/*
	 * 征信报告存在呆帐、冻结、担保人代还记录或Loan24Status统计项超限，校验不通过；
	 * */
	public void checkCredit(ArrayList<ICheckItem> result, ASValuePool sc) throws Exception {
		String sCertType = DataConvert.toString(sqlca.getString(" select ii.certtype From business_contract bc,ind_info ii  where  bc.customerid=ii.customerid and bc.serialno='" + ContractNo
						+ "'"));
		String sCertId = DataConvert.toString(sqlca.getString("select ii.certid From business_contract bc,ind_info ii  where  bc.customerid=ii.customerid and bc.serialno='"
						+ ContractNo + "'"));
		// Picks the credit report with the largest numeric refid for the customer's certificate
		// type and number.
		String sRefID = sqlca.getString("select max(to_number(refid))  from ccf_ccfreport where  queryedidtype = '"
						+ sCertType + "' and queryedidno ='" + sCertId + "'");
		String sreportVersion = sqlca.getString("select reportversion  from ccf_ccfreport  where  refid='" + sRefID
				+ "'");
		String sSql = "SELECT sum(case when trim(BUSINESSTYPE) like '%担保人代还%'  then 1 else 0 end) as BUSINESSTYPE FROM CCF_ESPECIALBUSINESSINFO"
				+ " WHERE refid ='" + sRefID + "'";
		// Counts special-business records whose type contains the guarantor-repayment text. An
		// empty result is treated as "0".
		String sSpecial = DataConvert.toString(sqlca.getString(sSql));
		if ("".equals(sSpecial)) {
			sSpecial = "0";
		}
		String sCurrentKeepAccount = "";
		// Report version "1" reads account states from ccf_pbc_Credit_Detail, and other versions
		// read them from CCF_CREDITCARDDETAILINFO. Any bad-debt or frozen state makes the sum
		// non-zero.
		if ("1".equals(sreportVersion)) {
			sCurrentKeepAccount = DataConvert.toString(sqlca
					.getString("select sum(case when state like '%呆帐%' or state like '%冻结%' then '1' else '0' end) as ACCOUNTSTATE from ccf_pbc_Credit_Detail where refid='"
							+ sRefID + "'"));

		} else {
			sCurrentKeepAccount = DataConvert.toString(sqlca
					.getString("select sum(case when trim(ACCOUNTSTATE) like '呆帐%' or ACCOUNTSTATE like '冻结%' then '1' else '0' end) as ACCOUNTSTATE  from CCF_CREDITCARDDETAILINFO where  refid ='"
							+ sRefID + "'"));
		}
		String sForbiden = "";
		// Loan24Status is run twice on the same report, first with PayingType ccPaying and then
		// with loanPaying. Named counters are read from each returned profile string.
		Bizlet l24StatusBizLet = new Loan24Status();
		l24StatusBizLet.setAttribute("RefID", sRefID);
		l24StatusBizLet.setAttribute("PayingType", "ccPaying");
		String sQuery = (String) l24StatusBizLet.run(sqlca);
		String sCountQuery = StringFunction.getProfileString(sQuery,"iLoan24Count4");
		// A fresh instance is used for the second run, with the same RefID and a different
		// PayingType.
		l24StatusBizLet = new Loan24Status();
		l24StatusBizLet.setAttribute("RefID", sRefID);
		l24StatusBizLet.setAttribute("PayingType", "loanPaying");
		sQuery = (String) l24StatusBizLet.run(sqlca);
		String sCountLoan = StringFunction.getProfileString(sQuery,"iLoan7");
		String sCountLoanSpe = StringFunction.getProfileString(sQuery,"iLoan8");
		String sCountLoanModel = StringFunction.getProfileString(sQuery,"iLoan19");
		// Fails on any non-zero state or special count, iLoan24Count4 or iLoan8 of at least 1,
		// iLoan7 of at least 2, or iLoan19 of at least 1.
		if (!("0".equals(sCurrentKeepAccount))
				|| !("0".equals(sSpecial))
				|| DataConvert.toInt(sCountQuery) >= 1
				|| DataConvert.toInt(sCountLoanSpe) >= 1
				|| DataConvert.toInt(sCountLoan) >= 2
				|| DataConvert.toInt(sCountLoanModel) >= 1) {
			this.add(result, sc);
		}
	}
	
	/*
	 * 客户当年放款总额大于客户信息中的Distribution值，校验不通过；
	 * */
	public void checkDistribution(ArrayList<ICheckItem> result,
			ASValuePool sc) throws Exception {
		String distribution = sqlca.getString(" select Distribution from  ind_info ii where ii.customerid='"+sCustomerID+"'");
		Double dDistribution= DataConvert.toDouble(distribution)*1.00;
		// Matches putouts whose first four characters equal the first four of systemDate, with
		// channel '02' and a status other than '6' or null.
		String dBusinessSum_PA = "select sum(bp.businesssum) from business_putout bp " +
				"where bp.putoutchannel = '02' and (bp.putoutstatus <> '6' or bp.putoutstatus is null)" +
				" and bp.customerid = '"+sCustomerID+"'and substr(putoutdate, 0, 4) "+
				"like  substr('"+systemDate+"', 0, 4) ||'%'";
		double businessSum_PA = DataConvert.toDouble(sqlca.getString(dBusinessSum_PA));
		// Fails only when the yearly total is strictly greater than Distribution; an equal total
		// passes.
		if(businessSum_PA > dDistribution){
			this.add(result, sc);
		}
	}
}
