/*
 * Serves a repayment-plan consultation request. It refuses to compute while a CreateRepayPlan
 * batch entry is unfinished. Otherwise it takes loan terms from the request for a new loan
 * (BUSS_TYPE 1) or from the stored balance for an existing loan (BUSS_TYPE 2), then replays any
 * requested changes and builds the plan. It returns an SQL fragment for one page of WY_REPAY_PLAN,
 * with the page and status values placed in the ESB constants. Results pass between methods
 * through instance fields: sTempFlag, the RET_* values, CreditAcountMap, ChangeReturn, PageCount
 * and rs. Nothing in the class sets sTempFlag back to true once a step clears it.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.GetDefaultBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class DelCreditAcount implements IExecuteUnit 
{
	/**
	 * Gate for every later stage: once false, validation, change replay and plan building are
	 * skipped and the response reports status F.
	 */
	private boolean sTempFlag = true;
	private String RET_STATUS;
	private String RET_MSG;
	/**
	 * Kept as 301 on every failure path; replaced by 00000 on success or 901 when the requested
	 * page is empty.
	 */
	private String RET_CODE = "301";
	private Map CreditAcountMap; 
	/**
	 * Result of the last change handler; "S" means success and any other text is used as the error
	 * message.
	 */
	private String ChangeReturn = "S";
	/**
	 * Page number sent back as QUERY_KEY; set by getPageMessage and by the last-page branch,
	 * otherwise it stays 1.
	 */
	private int PageCount=1;
	/**
	 * Holds the code_library result that checkDataNeed reads and then closes.
	 */
	private ASResultSet rs = null;
   
	@Override
	public CompositeData execute(CompositeData compositedata, ESBTransaction esbtransaction, Transaction transaction)
			throws Exception {
		CompositeData compositedata1 = new CompositeData();
		Map map = null;
		//检查是否已经跑过批量
		String sSql = "select count(*) from batchtask_status where taskname ='CreateRepayPlan' and (status is null or status <>'1') " +
				" and dateflag = '0'";
		// A count of 0 means no CreateRepayPlan entry with dateflag 0 is still open (status null
		// or not 1). Any other count answers 501 and leaves map null.
		if ("0".equals(transaction.getString(sSql))) {
			map = getWhereClause(compositedata, esbtransaction, transaction);
			
		}else{
			esbtransaction.constantsList.put("RET_STATUS", "F");
			esbtransaction.constantsList.put("RET_CODE", "501");
			esbtransaction.constantsList.put("RET_MSG", "系统繁忙，请稍候查询");
		}	
		return esbtransaction.getResponseCompositeData(map,
				transaction.conn);
	}

 
	public void esbTransactionPut(ESBTransaction esbtransaction, String retMsg, String retStatus, String retCode) 
	{
		esbtransaction.constantsList.put("RET_STATUS", retStatus);
		esbtransaction.constantsList.put("RET_CODE", retCode);
		esbtransaction.constantsList.put("RET_MSG", retMsg);
	}


	/**
	 * Returns a map whose RES_592_LOAN_MSG_ARRAY value is an SQL fragment, not rows. Status,
	 * paging and total count go into esbtransaction.constantsList as side effects.
	 */
	public Map getWhereClause(CompositeData compositedata,
			ESBTransaction esbtransaction, Transaction transaction) throws Exception {
		Map map = new HashMap();
		//测算类型
		String BUSS_TYPE = DataConvert.toString((String)ESBInstance.getValue(compositedata,"BUSS_TYPE"));
		//贷款账号
		String LOAN_ACCT_NO = DataConvert.toString((String)ESBInstance.getValue(compositedata,"LOAN_ACCT_NO"));
		//扣款日
		String DEDUCT_DATE = DataConvert.toString((String)ESBInstance.getValue(compositedata,"DEDUCT_DATE"));
		//贷款发放日
		String DD_DATE = DataConvert.toString((String)ESBInstance.getValue(compositedata,"DD_DATE"));
		//贷款期限
		String LOAN_TERM = DataConvert.toString((String)ESBInstance.getValue(compositedata,"LOAN_TERM"));
		//主还款方式
		String MAIN_REPAY_TYPE = DataConvert.toString((String)ESBInstance.getValue(compositedata,"MAIN_REPAY_TYPE"));
		//子还款方式
		String SUB_REPAY_TYPE = DataConvert.toString((String)ESBInstance.getValue(compositedata,"SUB_REPAY_TYPE"));
		//还款周期
		String REPAY_PERIOD = DataConvert.toString((String)ESBInstance.getValue(compositedata,"REPAY_PERIOD"));
		//待还正常本金
		String REMAIN_CORPUS = DataConvert.toString((Double)ESBInstance.getValue(compositedata,"REMAIN_CORPUS"));
		//执行年利率
		String LOAN_INT_RATE = DataConvert.toString((Double)ESBInstance.getValue(compositedata,"LOAN_INT_RATE"));
		//递增幅度
		String GRADED_MARGIN = DataConvert.toString((Double)ESBInstance.getValue(compositedata,"GRADED_MARGIN"));
		//递变周期
		String GRADED_PERIOD = DataConvert.toString((String)ESBInstance.getValue(compositedata,"GRADED_PERIOD"));
		//总摊还款期
		String TOTAL_TERM = DataConvert.toString((String)ESBInstance.getValue(compositedata,"TOTAL_TERM"));
		//尾款金额
		String TAIL_BALANCE = DataConvert.toString((Double)ESBInstance.getValue(compositedata,"TAIL_BALANCE"));
		//查询关键字
		int QUERY_KEY = DataConvert.toInt((String)ESBInstance.getValue(compositedata,"QUERY_KEY"));
		//每页条数
		int PER_PAGE_NUM = DataConvert.toInt((String)ESBInstance.getValue(compositedata,"PER_PAGE_NUM"));
		//上翻或下翻
		String PGUP_OR_PGDN = DataConvert.toString((String)ESBInstance.getValue(compositedata,"PGUP_OR_PGDN"));

		// Start date of the consultation; for an existing loan it is replaced by the stored next
		// pay date when that is non-empty.
		String BusinessDate = SystemConfig.getBusinessDate(transaction.conn);
		String MaturityDate = "";
		// Default day basis, sent to the plan only for main repay type 2; an existing loan
		// overwrites it with its stored value.
		String BaseDays = "360";
		String CalcMaturityDate= "";
		String PutOutDate = "";
		String NextPayDate = "";

		// The balance is loaded before the empty-field check. For a new loan it still supplies the
		// old repay type used in the change loop.
		LoanBalance balance = new LoanBalance();
		//根据借据号查询信息
		balance.SetLoanBalance(LOAN_ACCT_NO,transaction.conn);
		balance.initLoanRateAlter(transaction.conn);

		if("".equals(BUSS_TYPE)||"".equals(LOAN_ACCT_NO)){
			RET_STATUS = "F";
			RET_MSG ="测算类型或贷款帐号为空";//系统错误
			sTempFlag = false;
		}
		//类型为新贷款场
		if(sTempFlag&&"1".equals(BUSS_TYPE)){
			//判断主还款方式
			if("".equals(MAIN_REPAY_TYPE)){
				RET_STATUS = "F";
				RET_MSG ="新贷款咨询主还款方式为空";//不能为空
				sTempFlag = false;
			}
			//判断贷款发放日
			if(DD_DATE!=null&&DD_DATE.length()==8&&!"".equals(DD_DATE)){
				// An eight-digit yyyymmdd value is split 4/2/2 and rejoined with slashes, the
				// format DateTools.getMaturityDate receives below.
				PutOutDate = DD_DATE.substring(0, 4)+"/"+DD_DATE.substring(4, 6)+"/"+DD_DATE.substring(6, 8);
			}else{
				RET_STATUS = "F";
				RET_MSG ="新贷款咨询贷款发放日为空";//不能为空
				sTempFlag = false;
			}
			//扣款日
			if(DEDUCT_DATE!=null&&!"".equals(DEDUCT_DATE))
			if(sTempFlag&&(Double.parseDouble(DEDUCT_DATE)>28 || Double.parseDouble(DEDUCT_DATE)<1)){
				RET_STATUS = "F";
				RET_MSG ="扣款日不能大于每月的28号且不能小于1号";//系统错误
				sTempFlag = false;
			}
			//贷款期限
			if(LOAN_TERM!=null&&!"".equals(LOAN_TERM))
			if(sTempFlag&&(Double.parseDouble(LOAN_TERM) > 360 || Double.parseDouble(LOAN_TERM)<1)){
				RET_STATUS = "F";
				RET_MSG ="贷款期限不能大于360个月且不能小于1个月";
				sTempFlag = false;
			}
			//待还正常本金
			if(REMAIN_CORPUS!=null&&!"".equals(REMAIN_CORPUS))
			if(sTempFlag&&Double.parseDouble(REMAIN_CORPUS)<0){
				RET_STATUS = "F";
				RET_MSG ="正常本金余额不能小于0";
				sTempFlag = false;
			}
			//执行年利率
			if(LOAN_INT_RATE!=null&&!"".equals(LOAN_INT_RATE))
			if(sTempFlag&&Double.parseDouble(LOAN_INT_RATE)<0){
				RET_STATUS = "F";
				RET_MSG ="执行年利率不能小于0";
				sTempFlag = false;
			}
			//判断是否为不规则还款
			if(sTempFlag&&"5".equals(MAIN_REPAY_TYPE)){
				//判断递增幅度
				if(GRADED_MARGIN!=null&&!"".equals(GRADED_MARGIN))
				if(Double.parseDouble(GRADED_MARGIN)<0){
					RET_STATUS = "F";
					RET_MSG ="递增幅度不能小于0";//不能为负数
					sTempFlag = false;
				}
				//判断递变周期
				if(GRADED_PERIOD!=null&&!"".equals(GRADED_PERIOD))
				if(Double.parseDouble(GRADED_PERIOD)<1){
					RET_STATUS = "F";
					RET_MSG ="递变周期不能小于1个月";//不能小于1
					sTempFlag = false;
				}
			}
			//判断是否为不规则摊还
			if(sTempFlag&&"6".equals(MAIN_REPAY_TYPE)){
				//判断递增幅度
				if(GRADED_MARGIN!=null&&!"".equals(GRADED_MARGIN))
				if(Double.parseDouble(GRADED_MARGIN)<0){
					RET_STATUS = "F";
					RET_MSG ="递增幅度不能小于0";//不能为负数
					sTempFlag = false;
				}
				//判断递变周期
				if(GRADED_PERIOD!=null&&!"".equals(GRADED_PERIOD))
				if(Double.parseDouble(GRADED_PERIOD)<1){
					RET_STATUS = "F";
					RET_MSG ="递变周期不能小于1个月";//不能小于1
					sTempFlag = false;
				}
			}
			//判断是否为气球贷
			if(sTempFlag&&"15".equals(MAIN_REPAY_TYPE))
			if(TOTAL_TERM!=null&&!"".equals(TOTAL_TERM))
			if(Double.parseDouble(TOTAL_TERM)<1){
				RET_STATUS = "F";
				RET_MSG = "总摊还款期不能小于1个月";//不能小于1
				sTempFlag = false;
			}
			//尾款金额
			if(sTempFlag&&"16".equals(MAIN_REPAY_TYPE))
				//判断尾款金额不能小于0
				if(TAIL_BALANCE!=null&&!"".equals(TAIL_BALANCE))
					if(Double.parseDouble(TAIL_BALANCE)<0){
					RET_STATUS = "F";
					RET_MSG ="尾款金额不能小于0";//系统错误
					sTempFlag = false;
				}
			
			// For a new loan the next pay date is the business date itself.
			NextPayDate = BusinessDate;
			
			//计算到期日
			if(LOAN_TERM!=null&&!"".equals(LOAN_TERM))
				if(!"".equals(PutOutDate))
			MaturityDate = DateTools.getMaturityDate(PutOutDate, "M", Integer.parseInt(LOAN_TERM));
			
			//按月
			if("1".equals(MAIN_REPAY_TYPE)){
				SUB_REPAY_TYPE = "1";
				if(REPAY_PERIOD!=null&&!"".equals(REPAY_PERIOD))
				//判断还款周期是否正确
				if("1@2@3@7".indexOf(REPAY_PERIOD)==-1)
					REPAY_PERIOD = "1";
			}
			//等比
			if("2".equals(MAIN_REPAY_TYPE)){
				SUB_REPAY_TYPE = "2";
				if(REPAY_PERIOD!=null&&!"".equals(REPAY_PERIOD))
				//判断还款周期是否正确
				if("1@2@3@7".indexOf(REPAY_PERIOD)==-1)
					REPAY_PERIOD = "1";
			}
			//等比
			if("3".equals(MAIN_REPAY_TYPE)){
				SUB_REPAY_TYPE = "3";
				REPAY_PERIOD = "3";
			}
			//等额还息，到期一次还本
			if("4".equals(MAIN_REPAY_TYPE)){
				SUB_REPAY_TYPE = "4";
				if(REPAY_PERIOD!=null&&!"".equals(REPAY_PERIOD))
				//判断还款周期是否正确
				if("1@2".indexOf(REPAY_PERIOD)==-1)
					REPAY_PERIOD = "1";
			}
			//不规则还款
			if("5".equals(MAIN_REPAY_TYPE)||"6".equals(MAIN_REPAY_TYPE)){
				SUB_REPAY_TYPE = MAIN_REPAY_TYPE;
				REPAY_PERIOD = "1";
			}
			//按季
			if("7".equals(MAIN_REPAY_TYPE)){
				SUB_REPAY_TYPE = "7";
				REPAY_PERIOD = "7";
			}
			
		}else if(sTempFlag&&"2".equals(BUSS_TYPE)){
			//判断存续贷款借据号是否在个贷中存在
			String Sql="select count(*) as cnt "+
						" from Loan_Balance " + 
						"  where loanstatus in('0','1','4','5')" + 
						" and MaturityDate>='"+SystemConfig.getBusinessDate(transaction.conn)+"'"+ 
						" and PutOutNo = '"+escapeSql(LOAN_ACCT_NO)+"'";
			if("0".equals(transaction.getString(Sql))){
				RET_STATUS = "F";
				RET_MSG ="存续贷款借据号在个贷不存在<或者贷款已经结清>";//系统错误
				sTempFlag = false;
			}else{

				// Every request term below is overwritten by the stored balance, so for an
				// existing loan only TOTAL_TERM and the change array come from the request.
				DEDUCT_DATE = balance.getBeginDate();
				PutOutDate = balance.getPutOutDate();
				LOAN_TERM = String.valueOf(balance.getLoanTerm());
				MAIN_REPAY_TYPE = balance.getMainReturnType();
				SUB_REPAY_TYPE = balance.getReturnType();
				REPAY_PERIOD = balance.getReturnPeriod();
				REMAIN_CORPUS = String.valueOf(balance.getNormalBalance());
				LOAN_INT_RATE = String.valueOf(balance.getExecuteRate());
				GRADED_MARGIN = String.valueOf(balance.getGainAmount());
				GRADED_PERIOD = String.valueOf(balance.getGainCyc());
				TAIL_BALANCE = String.valueOf(balance.getHoldBalance());
				NextPayDate = balance.getNextPayDate();

				if(!"".equals(NextPayDate))
					BusinessDate = NextPayDate;
				MaturityDate = balance.getMaturityDate();
				BaseDays = String.valueOf(balance.getBaseDays());
				CalcMaturityDate = balance.getCalcMaturityDate();
			}

		}

		if(sTempFlag){
			// Input for InitRepayPlan. An empty deduct day defaults to 28, and ConsultTerm is
			// fixed at 999.
			CreditAcountMap = new HashMap();
			CreditAcountMap.put("FindType", BUSS_TYPE);
			CreditAcountMap.put("PutOutNo", LOAN_ACCT_NO);
			CreditAcountMap.put("ConsultBeginDate",BusinessDate);
			CreditAcountMap.put("BeginDate",returnValues(DEDUCT_DATE, "28"));
			CreditAcountMap.put("PutOutDate",PutOutDate);
			CreditAcountMap.put("ConsultTerm","999");
			CreditAcountMap.put("LoanTerm",LOAN_TERM);
			CreditAcountMap.put("MainReturnType",MAIN_REPAY_TYPE);
			CreditAcountMap.put("ReturnType",SUB_REPAY_TYPE);
			CreditAcountMap.put("ReturnPeriod",REPAY_PERIOD);
			CreditAcountMap.put("NormalBalance",REMAIN_CORPUS);
			CreditAcountMap.put("ExecuteRate",LOAN_INT_RATE);
			CreditAcountMap.put("MaturityDate",MaturityDate);
			CreditAcountMap.put("NextPayDate",NextPayDate);
			
			// Extra keys are added only for the repay types that use them, so checkDataNeed sees
			// only those keys for the other types.
			if("2".equals(MAIN_REPAY_TYPE))
				CreditAcountMap.put("BaseDays",BaseDays);
			if("5".equals(MAIN_REPAY_TYPE)||"6".equals(MAIN_REPAY_TYPE)){
				CreditAcountMap.put("GainAmount",GRADED_MARGIN);
				CreditAcountMap.put("GainCyc",GRADED_PERIOD);	
			}
			if("15".equals(MAIN_REPAY_TYPE)){
				CreditAcountMap.put("CalcTerm",TOTAL_TERM);	
				CreditAcountMap.put("CalcMaturityDate",CalcMaturityDate);	
			}
			if("16".equals(MAIN_REPAY_TYPE))
				CreditAcountMap.put("HoldBalance",TAIL_BALANCE);	
			//判断当为新贷款时，输入信息是否完整
			if("1".equals(BUSS_TYPE)){
				String s = checkDataNeed(transaction, MAIN_REPAY_TYPE, CreditAcountMap);
				if(!"".equals(s)){
					sTempFlag = false;
					RET_STATUS = "F";
					RET_MSG = s;
				}
			}
		}
		
		LoanChangeBean LoanChange;
		if(sTempFlag){
			//贷款变更
			Array sChangeArray = (Array) ESBInstance.getValue(compositedata, "CHANGE_ARRAY");
			Object lstLoanChangeBeans = null;
			// Each change entry is handled in array order; the first failure stops the loop and
			// keeps its message.
			for (int i = 0; sChangeArray!=null&&i < sChangeArray.size(); i++) {
	
				CompositeData changeInfo = sChangeArray.getStruct(i);
				
				String sChangeType = (String) ESBInstance.getValue(changeInfo, "CHANGE_TYPE");
				// The old value recorded for every change is the stored main repay type, whatever
				// the change type.
				String OldChangeType = balance.getMainReturnType();
				String sNewParaValue = (String) ESBInstance.getValue(changeInfo, "NEW_PARA_VALUE");
				String sChange_col_name = (String) ESBInstance.getValue(changeInfo, "CHANGE_TYPE_NAME");
				String sEffect_date = (String) ESBInstance.getValue(changeInfo, "EFFECT_DATE");
				String sCorp_type = (String) ESBInstance.getValue(changeInfo, "AHEAD_REPAY_AMT_TYPE");
				// A missing amount becomes the text "null" through String.valueOf.
				String sAhead_corp = String.valueOf((Double)ESBInstance.getValue(changeInfo, "AHEAD_REPAY_AMT"));
				String SubReturnType = DataConvert.toString((String)ESBInstance.getValue(changeInfo, "SUB_REPAY_TYPE"));
	
				LoanChange = new LoanChangeBean();
				LoanChange.setChangeType(sChangeType);
				LoanChange.setOld_Para_Values(OldChangeType);
				LoanChange.setNew_Para_Values(sNewParaValue);
				LoanChange.setChange_col_name(sChange_col_name);
				if(sEffect_date!=null&&sEffect_date.length()==8){
					sEffect_date = sEffect_date.substring(0, 4)+"/"+sEffect_date.substring(4, 6)+"/"+sEffect_date.substring(6, 8);
				}
				LoanChange.setEffect_date(sEffect_date);
				LoanChange.setCorp_type(sCorp_type);
				LoanChange.setAhead_corp(sAhead_corp);
				LoanChange.setPutoutNo(LOAN_ACCT_NO);
				LoanChange.setPutOutDate(PutOutDate);
				LoanChange.setMaturityDate(MaturityDate);
				LoanChange.setSubReturn_type(SubReturnType);
				LoanChange.setBillKind("11");
	
	
				ChangeDelUnit unit = new ChangeDelUnit(transaction);
				//气球贷子还款方式未变动时不处理
				if("15".equals(OldChangeType)&&(!"".equals(SubReturnType))&&SubReturnType.equals(balance.getReturnType())){
					sTempFlag = false;
					RET_MSG = "气球贷子还款方式没有变动";
					break;
				}
				
				//加载现有的变动记录:Loan_Change-->Loan_Change_temp
				transaction.executeSQL("delete from Loan_Change_Temp where ObjectType='LoanBalance' and ObjectNo = '"+escapeSql(LOAN_ACCT_NO)+"'");
				transaction.executeSQL("insert into Loan_Change_Temp(ObjectNo,ObjectType,ChangeDate,ChangeType,Status,OldValue,NewValue,ColName,ChangeSerialNo) " +
							"select ObjectNo,ObjectType,ChangeDate,ChangeType,Status,OldValue,NewValue,ColName,ChangeSerialNo " + 
							" from Loan_Change where ObjectNo = '"+escapeSql(LOAN_ACCT_NO)+"' and ObjectType='LoanBalance' ");
				
				//部分提前还款
				if("100".equals(sChangeType)){
					// setAheadAmt may cap the prepayment and switch the bill kind to 10 before the
					// handler sees LoanChange.
					setAheadAmt(transaction, balance, LoanChange);
					ChangeReturn = unit.delAheadCorpChange(transaction, LoanChange, PutOutDate, LOAN_TERM);//提前还款主表字段变更
				}
				//变更还款日
				if("030".equals(sChangeType)){
					ChangeReturn = unit.delAllMonthChange(transaction, LoanChange, "1");
				}
				
				//变更还款方式
				if("010".equals(sChangeType)){
					ChangeReturn = unit.delMainReturnChange(transaction, LoanChange,"1");//还款方式变更
				}
				if(!"S".equals(ChangeReturn)){
					sTempFlag = false;
					RET_MSG = ChangeReturn;
					break;
				}
			}
	
		}
		// An unclosed inner select: callers append a WHERE clause and the closing parenthesis,
		// then wrap it as "(...) WHERE RC ...".
		String Sql = "SELECT ROWNUM RC,TERM,REPAYDATE,REPAYAMOUNT,REPAYCORPUS,REPAYINTEREST,FAREAMOUNT,CORPUSAMOUNT,REMARK FROM "+
						"(SELECT TERM, REPAYDATE,REPAYAMOUNT,REPAYCORPUS,REPAYINTEREST,FAREAMOUNT,CORPUSAMOUNT,REMARK " +
						"FROM WY_REPAY_PLAN ";
		if(sTempFlag){
			
			// The page query below reads WY_REPAY_PLAN rows for this loan after the plan is
			// initialised.
			InitRepayPlan initRepayPlan = new InitRepayPlan();
			initRepayPlan.initRepayPlan(CreditAcountMap, transaction);
			
			RET_STATUS = "S";
			RET_MSG = "交易成功";
			RET_CODE = "00000";
			String sql = getPageMessage(Sql, LOAN_ACCT_NO, PGUP_OR_PGDN, PER_PAGE_NUM, QUERY_KEY);
			// Counts the rows of the chosen page; on zero the map gets no array entry and the code
			// becomes 901.
			int count = DataConvert.toInt(transaction.getString("SELECT COUNT(1) FROM "+sql));
			if(count==0){
				RET_STATUS = "F";
				RET_MSG = "未查询到当前页的数据";
				RET_CODE = "901";
			}else{
				map.put("RES_592_LOAN_MSG_ARRAY", sql);
			}
		}else{
			RET_STATUS = "F";
			// WHERE 1=2 gives an empty result with the same columns, so the caller still receives
			// a usable fragment.
			map.put("RES_592_LOAN_MSG_ARRAY", " ("+Sql+" WHERE 1=2)) WHERE RC <= "+PER_PAGE_NUM);
		}
		
		// The total is counted on every path, including failures, and is reported as TOTAL_NUM.
		int totlePage = DataConvert.toInt(transaction.getString("SELECT COUNT(1) FROM ("+Sql+" WHERE PutoutNo = '"+escapeSql(LOAN_ACCT_NO)+"' Order by TERM))"));
		if("1".equals(PGUP_OR_PGDN)){
			// For the last page the reported page number is (rows-1)/perPage+1, for example 24/10+1 =
			// 3. A PER_PAGE_NUM of 0 makes this integer division throw.
			PageCount = (totlePage-1)/PER_PAGE_NUM + 1;
		}
		esbtransaction.constantsList.put("QUERY_KEY", String.valueOf(PageCount));
		esbtransaction.constantsList.put("PER_PAGE_NUM", String.valueOf(PER_PAGE_NUM));
		//总共查询到的条数
		esbtransaction.constantsList.put("TOTAL_NUM", String.valueOf(totlePage));
		esbTransactionPut(esbtransaction, RET_MSG, RET_STATUS, RET_CODE);
		return map;
	}

	/**
	 * 根据翻页方式拼接分页查询语句
	 * @param Sql 还款计划查询语句
	 * @param LoanSerialNo 借据号
	 * @param PGUP_OR_PGDN 翻页方式
	 * @param perPage 每页条数
	 * @param count 当前页码
	 * @return 分页查询语句
	 * @throws Exception 没有前一页时
	 */
	private String getPageMessage(String Sql,String LoanSerialNo, String PGUP_OR_PGDN, int perPage, int count) throws Exception{
		
		// Closes the inner select. ROWNUM in the outer select is applied after this ORDER BY, so
		// RC numbers rows in TERM, REPAYDATE order.
		String modelSql = "  WHERE PutoutNo = '"+escapeSql(LoanSerialNo)+"' Order by TERM,REPAYDATE)";
		Sql += modelSql;
		String Msg;
		
		//首页
		if("0".equals(PGUP_OR_PGDN)){
			PageCount = 1;
			Msg = " ("+Sql+") WHERE RC<="+perPage;
		}
		//尾页
		else if("1".equals(PGUP_OR_PGDN)){
			// The last page is the rows past the pages before it. With 25 rows and perPage 10, this
			// gives RC > 20, which is rows 21..25.
			Msg = " ("+Sql+")  WHERE RC >(Select trunc((count(1)-1)/"+perPage+") * "+perPage+" FROM WY_REPAY_PLAN WHERE PutoutNo='"+escapeSql(LoanSerialNo)+"')";
		}
		//上一页
		else if("2".equals(PGUP_OR_PGDN)){
			// Previous page from page count. With count 3 and perPage 10 this gives RC 11..20 and
			// page 2; count 1 or lower throws.
			PageCount = count-1;
			if((count-2)<0){
				throw new Exception("没有前一页");
			}else{
				Msg = " ("+Sql+")  WHERE RC BETWEEN "+((count-2)*perPage+1)+" AND "+((count-1)*perPage);
			}
			
		}
		//下一页
		else if("3".equals(PGUP_OR_PGDN)){
			// Next page. With count 2 and perPage 10 this gives RC 21..30 and page 3.
			PageCount = count+1;
			Msg = " ("+Sql+")  WHERE RC BETWEEN "+(count*perPage+1)+" AND "+((count+1)*perPage);
		}
		//指定页
		else if("4".equals(PGUP_OR_PGDN)){
			// Given page. With count 3 and perPage 10 this gives RC 21..30.
			PageCount = count;
			Msg = " ("+Sql+")  WHERE RC BETWEEN "+((count-1)*perPage+1)+" AND "+((count)*perPage);
		}
		else{
			// An unknown code behaves like the first page but leaves PageCount unchanged.
			Msg = " ("+Sql+")  WHERE RC<="+perPage;
		}
		
		return Msg;
	}

	/**
	 * Reads the CreditInterFaceCheck rule row for the main repay type. ItemName lists allowed
	 * sub-types between @ signs, ItemDescribe lists required map keys, and Attribute1 gives their
	 * display names in the same order. It returns "" when nothing is wrong.
	 */
	public String checkDataNeed(Transaction Sqlca,String MainReturnType,Map map) throws Exception{
		
		String RetMessage = "";
		String NeedColumn = "";
		String NeedColumnName = "";
		String[] RowS = null;
		String Deform = "";
		String[] RowS2 = null;
		
		rs = Sqlca.getASResultSet("select ItemName,ItemDescribe,Attribute1 from code_library where CodeNo = 'CreditInterFaceCheck' and ItemNo = '"+escapeSql(MainReturnType)+"' and IsInuse = '1'");
		// Only the first matching row is read; with no row all three values stay "".
		if(rs.next()){
			NeedColumn = rs.getString("ItemName");
			NeedColumnName = rs.getString("ItemDescribe");
			Deform = rs.getString("Attribute1");
		}
		
		if(NeedColumn==null) NeedColumn = "";
		if(NeedColumnName==null) NeedColumnName = "";
		if(Deform==null) Deform = "";
		
		// The statement is closed as soon as the single row has been read.
		rs.getStatement().close();
		//检验必输项
		if(!"".equals(NeedColumnName)&&!"".equals(Deform)){
			RowS = NeedColumnName.split("@");
			RowS2 = Deform.split("@");
			for(int k=0;k<RowS.length;k++){
				// Only an empty string counts as missing; the k-th Attribute1 name labels the k-th
				// key.
				if("".equals(map.get(RowS[k]))){
					RetMessage = "必输项:【"+RowS2[k]+"】为空";
					break;
				}
			}
		}
		//判断子还款方式是否允许
		if(!"ALL".equals(NeedColumn))
			if(NeedColumn.indexOf("@"+map.get("ReturnType").toString()+"@")==-1)
				RetMessage = "不允许的子还款方式";
		// Checked last, so an empty sub-type message replaces any earlier message.
		if(map.get("ReturnType")==null||"".equals(map.get("ReturnType")))
			RetMessage = "必输项:【子还款方式】为空";

		return RetMessage;
	}

	public String myTrans(String Code) {
	
		return Code;
	}
	
	//为空时取默认值
	public String returnValues(String str, String value) {
		// Null or empty input yields the default; for example an empty deduct day becomes "28".
		if(str==null||"".equals(str)) str=value;
		return str;
	}
	
	/**
	 * Decides whether a prepayment settles the loan. It compares the requested amount with normal
	 * balance, interest to the business date, both fees and the GetDefaultBalance result. With
	 * balance 1000, interest 5, fees 0, a result of "2" and a request of 1010, the sum 1007 is
	 * covered. Ahead_corp becomes "1000.0", AheadCountAtm becomes "2" and the bill kind becomes
	 * 10.
	 */
	public static void setAheadAmt(Transaction transaction,
			LoanBalance loanBalanceC, LoanChangeBean LoanChange0) throws Exception {
		double dAheadFirstInt=0d; 
		String sFirstInt="";
		dAheadFirstInt = CalInterest.getInterest(loanBalanceC, "0", loanBalanceC.getNormalBalance(), SystemConfig.getBusinessDate(transaction.conn));

		Bizlet nbzlet=new GetDefaultBalance();
		nbzlet.setAttribute("AheadCorp",String.valueOf(loanBalanceC.getNormalBalance()));
		nbzlet.setAttribute("PutoutNo",loanBalanceC.getPutOutNo());
		nbzlet.setAttribute("AheadDate",LoanChange0.getEffect_date());

		sFirstInt=(String)nbzlet.run(transaction);
		
		if((loanBalanceC.getNormalBalance()+dAheadFirstInt+loanBalanceC.getXYDFee()+loanBalanceC.getGuaranteeFee()
				+DataConvert.toDouble(sFirstInt))<=DataConvert.toDouble(LoanChange0.getAhead_corp())){
			LoanChange0.setAhead_corp(String.valueOf(loanBalanceC.getNormalBalance()));
			LoanChange0.setAheadCountAtm(sFirstInt);
			LoanChange0.setBillKind("10");
		}else{
			// A partial prepayment keeps the requested amount and bill kind and records no extra
			// amount.
			LoanChange0.setAheadCountAtm("0");
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside one SQL literal; for example a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
}
