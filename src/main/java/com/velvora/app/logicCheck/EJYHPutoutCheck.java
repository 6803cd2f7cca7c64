/*
 * Runs a configurable set of checks on one contract before a loan is paid out, and collects the
 * items that are hit. init loads the contract row into MainPool and the active CODE_LIBRARY rule
 * rows for the current CheckType and product, ordered by ITEMNO. getLogicHashMap groups child rows
 * under four-character items. It then dispatches each remaining row by its ATTRIBUTE4 value,
 * either to a same-named public method through reflection or, for values starting with "!", to the
 * script interpreter in runMethod. Every check appends CheckItem entries to the shared Result
 * list. Most checks also read request fields that only checkData fills in, and some rewrite the
 * rule row's ITEMNAME before adding it.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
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
import java.util.ArrayList;
import java.util.HashMap;

/**
 * MainPool and Result are inherited fields. getLogicHashMap replaces Result on each call, so one
 * instance can be reused for another contract.
 */
public class EJYHPutoutCheck extends LogicCheck{
	/**
	 * checkData reads its fields, so it has to be set before getLogicHashMap whenever a checkData
	 * item is configured.
	 */
	public CompositeData requestComposite;
	/**
	 * Compared with CODE_LIBRARY ItemDescribe in init, so it must be set before getLogicHashMap;
	 * rows whose ItemDescribe is 'All' match any value.
	 */
	public String CheckType = "";//校验类别
	
	private String ContractNo = "";//合同流水号
	private String BusinessType = "";//产品类型
	private double BusinessSum = 0;//申请金额
	private String LoanTerm = "";//贷款期限
	private String CCY= "";//币种
	private String ReturnType= "";//还款方式
	private String ReturnPeriod= "";//还款周期
	private String DeductAccno = "";//扣款指定账号
	private String TrunAccNo = "";//放款账号
	private String payment = "";//受托支付标识
	private String systemDate = "";//系统当前日期
	private String sCustomerID = "";//对象客户码
	private String sBusinessType = "";//产品类型
	/**
	 * Set to true only by checkData when every required field is present, and never reset, so on a
	 * reused instance it stays true.
	 */
	private boolean flag = false;
	private String AccSerialNo="";
	/**
	 * Rule rows loaded by init in ITEMNO order; getLogicHashMap removes grouped child rows from
	 * this list before dispatching.
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	/**
	 * When true, add records every hit with level "Alarm" instead of the row's ATTRIBUTE2.
	 */
	public boolean bAlarmOnly = false;	
	/**
	 * Saved by init and used by all check methods, so they only work after init has run.
	 */
	public Transaction sqlca = null;
	
	@SuppressWarnings("unchecked")
	protected void init(String objectType, String objectNo,Transaction Sqlca) throws Exception{
		ContractNo = objectNo;
		systemDate = SystemConfig.getBusinessDate(Sqlca.conn);
		this.sqlca=Sqlca;
		//获取合同相关属性
		String sSql = "select * from Business_Contract bc where bc.serialno = '"+escapeSql(ContractNo)+"'";
		MainPool = createDataPool(sSql,Sqlca.conn);
		sCustomerID = MainPool.getString("CUSTOMERID");	//获得客户ID
		sBusinessType = MainPool.getString("BUSINESSTYPE");//获取产品类型
		sSql =" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,ATTRIBUTE5,ATTRIBUTE6,ATTRIBUTE7,RELATIVECODE from CODE_LIBRARY"+
		      " where CodeNo = 'EJYHPutoutCheck'"+
		      " and isInUse = '1'"+
		      " and (ItemAttribute like '%"+escapeSql(sBusinessType)+"%' or ItemAttribute is null or ItemAttribute = 'All') "+
		      " and (ItemDescribe = '"+escapeSql(CheckType)+"' or ItemDescribe='All')"+
		      " order by itemno ";
		CheckCode = createDataSet(sSql,Sqlca.conn);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList<ICheckItem> getLogicHashMap(String objectType, String objectNo,Transaction Sqlca) throws Exception{
		init(objectType, objectNo,Sqlca);
		Result = new ArrayList<ICheckItem>();
		ArrayList<ASValuePool> ChildretCheckCode = null;
		//预处理ChildretCheckCode部分
		HashMap CheckHashMap = new HashMap();
		for(int i=0; i<CheckCode.size(); i++){
			// The length test uses the untrimmed ITEMNO. Example: rows 0101, 010101, 010102, 0102
			// map "0101" to [010101, 010102] and leave 0101 and 0102 in CheckCode.
			if(CheckCode.get(i).getString("ITEMNO").length() == 4){//如果是四位检测项也就是具体的校验规则
					ChildretCheckCode = new ArrayList();
					int j = i+1;
					// Removing row j shifts the next row into index j, so j stays the same and the
					// loop ends at the first row that no longer shares the prefix.
					while((j<CheckCode.size())&&(CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()))){			
						 ChildretCheckCode.add((ASValuePool)CheckCode.get(j));		//将该明细检测项放入ChildretCheckCode
						 CheckCode.remove(j);
						 j-- ;
						 j++ ;
					}
					// Only four-character items that have children are mapped; one without
					// children is dispatched later with its own row.
					if(ChildretCheckCode.size() > 0){				
						CheckHashMap.put((String)CheckCode.get(i).getString("ITEMNO"),ChildretCheckCode);
					}
			}
		} 		
		// getMethod only finds public methods, so every name configured in ATTRIBUTE4 must match a
		// public method here with the expected parameter types.
		Class cls = this.getClass();	
		for(ASValuePool iCheckCode : CheckCode){	
			try{
				  if(!iCheckCode.getString("ATTRIBUTE4").trim().equals("")){//如果ATTRIBUTE4为空，表示是总检测项
					  // An item is skipped when any of the comma-separated codes in its
					  // RELATIVECODE has already been added to Result, so ITEMNO order decides
					  // which related check wins.
					  if(!isExist(Result, iCheckCode.getString("RELATIVECODE"))){
						  if(iCheckCode.getString("ATTRIBUTE4").trim().startsWith("!")){
							  Method RunMethod = cls.getMethod("runMethod",new Class[]{ArrayList.class,ASValuePool.class});
							  RunMethod.invoke(this,new Object[]{Result,iCheckCode});
						  }else{
							  // A grouped item calls the (ArrayList, ArrayList) overload with its
							  // child rows; an ungrouped item calls the (ArrayList, ASValuePool)
							  // overload with its own row.
							  if(CheckHashMap.get(iCheckCode.getString("ITEMNO"))==null){
								   Method RunMethod = cls.getMethod(iCheckCode.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class,ASValuePool.class} );
								   RunMethod.invoke(this,new Object[]{Result,iCheckCode});
							   }else{
								   Method RunMethod = cls.getMethod(iCheckCode.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class,ArrayList.class});
								   RunMethod.invoke(this,new Object[]{Result,(ArrayList)CheckHashMap.get(iCheckCode.getString("ITEMNO"))});
							   }
						  }				
					  }	 
					}
				  // Single-character items are always added here, whether or not a method ran for
				  // them.
				  if(iCheckCode.getString("ITEMNO").length() == 1){
					  add(Result,iCheckCode);//如果检测项为一位则表示是总检测类别，在检测函数中不会加入，需要在此加入
				  }
			}catch(Exception e){
			  e.printStackTrace();
			  // Any failure, including a missing method or an exception wrapped by invoke, is
			  // rethrown with the item's number and name, which stops the remaining checks.
			  throw new Exception("在执行校验"+iCheckCode.getString("ITEMNO")+" "+iCheckCode.getString("ITEMNAME")+"时出错！");
			}
		}
		return Result;
	}
	
	/**
	 * The stored CheckItem carries ITEMNO, the current ITEMNAME (which a check may have rewritten
	 * just before) and either "Alarm" or ATTRIBUTE2.
	 */
	protected void add(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		if(bAlarmOnly){
			pResult.add(new CheckItem(pCheckCode.getString("ITEMNO"),pCheckCode.getString("ITEMNAME"),"Alarm"));
		}else{
			pResult.add(new CheckItem(pCheckCode.getString("ITEMNO"),pCheckCode.getString("ITEMNAME"),pCheckCode.getString("ATTRIBUTE2")));
		}
	} 

	
	/**
	 * 如果包含pRelativeCodeArray中的检测项，则加入到检测中
	 */
	protected void add(ArrayList<ICheckItem> pResult,ArrayList<ASValuePool> CheckCodeArray,ArrayList<String> pRelativeCodeArray) throws Exception{
		// Adds a row once for each entry in pRelativeCodeArray equal to its trimmed ATTRIBUTE4, so
		// duplicate entries add the same row twice.
		for(int i=0; i<CheckCodeArray.size(); i++){
			for(int j=0; j<pRelativeCodeArray.size(); j++){
				 if(CheckCodeArray.get(i).getString("ATTRIBUTE4").trim().equals((String)pRelativeCodeArray.get(j))){
					 add(pResult,CheckCodeArray.get(i));
				 } 
			}
		}	
	} 
	
	/**
	 * Evaluates a script call configured in ATTRIBUTE4 with AmarInterpreter and adds the item
	 * unless the result text contains "TRUE", ignoring case.
	 */
	public void runMethod(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		/* 执行业务方法并返回结果 */
		AmarInterpreter sAI = new AmarInterpreter();	 //创建解释器对象
		String sMethodName = pCheckCode.getString("ATTRIBUTE4").trim();
		int iBegin = sMethodName.indexOf("(");
		int iEnd = sMethodName.indexOf(")");	
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sMethodName.length()+"  "+sMethodName.substring(iBegin+1, iEnd));
		// Requires ")" to be the last character and to come after "(". Example:
		// "!f(#CUSTOMERID,1)" passes, while "!f(a)x" is rejected.
		if((iEnd<iBegin)||((iEnd+1)<sMethodName.length())){
			 throw new Exception("方法配置出错，请重新配置！");
		}
		String vars = sMethodName.substring(iBegin+1, iEnd);
		String[] varary = StringFunction.toStringArray(vars,",");
		System.out.println("方法替换前："+sMethodName);
		String newVars = vars;
		for(int i=0;i<varary.length;i++){
			if(varary[i] == null){
				throw new Exception("方法参数不能为空！");
			}
			// A "#" argument is replaced with the contract column it names. With CUSTOMERID = C1,
			// "#CUSTOMERID" becomes "C1", giving "!f(C1,1)".
			if(varary[i].startsWith("#")){
				newVars =StringFunction.replace(newVars, varary[i], MainPool.getString(varary[i].substring(1).trim()));
			}
		}
		sMethodName =StringFunction.replace(sMethodName, vars, newVars);
		System.out.println("方法替换后："+sMethodName);
		String liResult = sAI.explain(sqlca,sMethodName).toStringValue();
		// A null result is treated as empty text, which contains no "TRUE", so the item is added.
		if(liResult == null){
			liResult = "";
		}
		System.out.println("运行结果："+liResult);
		if(!liResult.toUpperCase().contains("TRUE")){
			this.add(pResult, pCheckCode);
		}
		
	}
	/**
	 * Codes are split on commas without trimming, so "A, B" only matches CheckNo values "A" and "
	 * B". Null or empty input always gives false.
	 */
	protected boolean isExist(ArrayList<ICheckItem> pResult,String pRelativeCode) throws Exception{
		boolean result = false;
		String[] relativeCodeArray  = null;
		if((pRelativeCode == null)||(pRelativeCode.equals(""))) 
			return result;
		else 
		  	relativeCodeArray = pRelativeCode.split(",");
		for(int i=0; i<pResult.size(); i++){
			 CheckItem iCheckItem = (CheckItem)pResult.get(i);
			 for(int j=0; j<relativeCodeArray.length; j++){
				if(iCheckItem.CheckNo.equals(relativeCodeArray[j])){
				  	return true;
				}
			 } 
		}	
		return result;
	}
	
	//转义SQL字符串中的单引号
	private String escapeSql(String value){
		// Doubles each single quote so the value stays inside its SQL literal, e.g. O'Neil becomes
		// O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	//基本项-必输项校验
	public void checkData(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// Fills the request fields that later checks read. SEQ_NO and RECV_ACCT_NO are read but
		// not required.
		try{
			BusinessType =DataConvert.toString((String)ESBInstance.getValue(requestComposite,"BUSS_TYPE"));
			BusinessSum =DataConvert.toDouble(String.valueOf(ESBInstance.getValue(requestComposite,"APPLY_LOAN_AMT")));
			LoanTerm =DataConvert.toString((String)ESBInstance.getValue(requestComposite,"LOAN_TERM"));
			CCY =DataConvert.toString((String)ESBInstance.getValue(requestComposite,"CCY"));
			ReturnType = DataConvert.toString((String)ESBInstance.getValue(requestComposite,"LOAN_REPAY_TYPE"));
			ReturnPeriod = DataConvert.toString((String)ESBInstance.getValue(requestComposite,"REPAY_PERIOD"));
			DeductAccno = DataConvert.toString((String)ESBInstance.getValue(requestComposite,"DEDUCT_ACCT_NO"));
			payment = DataConvert.toString((String)ESBInstance.getValue(requestComposite,"PAY_MODE"));
			TrunAccNo = DataConvert.toString((String)ESBInstance.getValue(requestComposite,"RECV_ACCT_NO"));
			AccSerialNo = DataConvert.toString((String)ESBInstance.getValue(requestComposite,"SEQ_NO"));
			// Only the first missing field in this order adds the item, so a single call adds at
			// most one entry.
			if((BusinessType==null)||("".equals(BusinessType))){
				this.add(pResult, pCheckCode);
			}else if(0>=BusinessSum){
				// The message is rewritten only for a zero or negative amount; the other missing
				// fields keep the configured name.
				pCheckCode.setAttribute("ITEMNAME", "申请金额不能为空或者小于等于零！");
				this.add(pResult, pCheckCode);
			}else if((LoanTerm==null)||("".equals(LoanTerm))){
				this.add(pResult, pCheckCode);
			}else if((CCY==null)||("".equals(CCY))){
				this.add(pResult, pCheckCode);
			}else if((ReturnType==null)||("".equals(ReturnType))){
				this.add(pResult, pCheckCode);
			}else if((ReturnPeriod==null)||("".equals(ReturnPeriod))){
				this.add(pResult, pCheckCode);
			}else if((DeductAccno==null)||("".equals(DeductAccno))){
				this.add(pResult, pCheckCode);
			}else if((payment==null)||("".equals(payment))){
				this.add(pResult, pCheckCode);
			}else{
				flag = true;
			}
			if(flag){
				// payment and TrunAccNo are not trimmed, so checkPayMode and checkTrunAccno
				// compare their raw values.
				BusinessType =BusinessType.trim();
				LoanTerm =LoanTerm.trim();
				CCY =CCY.trim();
				ReturnType = ReturnType.trim();
				ReturnPeriod = ReturnPeriod.trim();
				DeductAccno = DeductAccno.trim();
				AccSerialNo=AccSerialNo.trim();
			}
		}catch(Exception e){
			// Any exception while reading or converting the request renames the item and adds it
			// instead of propagating.
			pCheckCode.setAttribute("ITEMNAME", "必输项不能为空！");
			this.add(pResult, pCheckCode);
		}
	}
	
	//重复提款校验	
	public void checkPutOut(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// Adds the item when the contract has no loan_balance rows.
		String sSql = "select count(*) from loan_balance lb where lb.contractserialno = '"+escapeSql(ContractNo)+"'";
		if("0".equals(DataConvert.toString(sqlca.getString(sSql)))){
			this.add(pResult, pCheckCode);
		}
	} 
	
	//放款时客户信用状态校验
	public void checkCreditStatus(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sSql = "select FreezeFlag from business_contract bc where bc.serialno = '"+escapeSql(ContractNo)+"'";
		String sFreezeFlag = DataConvert.toString(sqlca.getString(sSql));
		// Adds the item for every FreezeFlag value except "1", including an empty one.
		if(!"1".equals(sFreezeFlag)){
			this.add(pResult, pCheckCode);
		}
	} 
		
	//申请期限大于剩余期限则拒绝校验
	public void checkMaturityDate(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// Computes the date LoanTerm months after the business date and adds the item when
		// DateTools.getDays between it and the contract's MATURITYDATE is negative.
		String MaturityDate = DateTools.getMaturityDate(systemDate, "M", DataConvert.toInt(LoanTerm));
		int Days = DateTools.getDays(MaturityDate, MainPool.getString("MATURITYDATE"));
		if(Days<0){
			this.add(pResult, pCheckCode);
		}
	} 
	
	//申请期限校验
	public void checkLoanTerm(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String ErrInfo = "";
		//配置错误校验pool
		if((pCheckCode.getString("ATTRIBUTE5")==null)||("".equals(pCheckCode.getString("ATTRIBUTE5")))||(pCheckCode.getString("ATTRIBUTE6")==null||"".equals(pCheckCode.getString("ATTRIBUTE6")))||(pCheckCode.getString("ATTRIBUTE7")==null||"".equals(pCheckCode.getString("ATTRIBUTE7")))){
			// ATTRIBUTE5 and ATTRIBUTE6 are the inclusive term bounds and ATTRIBUTE7 is the cap
			// for product 1140130; if any of them is blank, the config message is added.
			pCheckCode.setAttribute("ITEMNAME", "贷款期限区间配置出错");
			this.add(pResult, pCheckCode);
		}
		//数字判断
		else if((DataConvert.toInt(LoanTerm)<DataConvert.toInt(pCheckCode.getString("ATTRIBUTE5")))||(DataConvert.toInt(LoanTerm)>DataConvert.toInt(pCheckCode.getString("ATTRIBUTE6")))){
			this.add(pResult, pCheckCode);
		}
		// This test runs apart from the range test, so one row can be added twice. Example: bounds
		// 3..36, cap 12, term 48 adds the row once for the range and once for the cap.
		if("1140130".equals(BusinessType)){
			if(DataConvert.toInt(LoanTerm)>DataConvert.toInt(pCheckCode.getString("ATTRIBUTE7"))){
				pCheckCode.setAttribute("ITEMNAME", "借贷关联产品不允许期限超过"+pCheckCode.getString("ATTRIBUTE7")+"个月");
				this.add(pResult, pCheckCode);
			}
		}
	} 
	
	//放款金额依据后台配置参数校验
	public void checkBusSumPolicy(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// The CycleSum limit is computed before the config check, so it is computed even when
		// ATTRIBUTE5 is blank.
		String SumStr = CalcBalance.calcCreditBalance(ContractNo,sqlca.conn).getAttribute("CycleSum").toString(); 
		 double cycleSumLimit=DataConvert.toDouble(SumStr);
		 if(pCheckCode.getString("ATTRIBUTE5") == null || "".equals(pCheckCode.getString("ATTRIBUTE5"))){
			 pCheckCode.setAttribute("ITEMNAME", "贷款最小金额配置出错");
			 this.add(pResult, pCheckCode);
		 }
		 else if(BusinessSum<DataConvert.toDouble(pCheckCode.getString("ATTRIBUTE5")) || BusinessSum>cycleSumLimit){
			 // Example: minimum 1000 and CycleSum 50000 flag an amount of 500 or 60000 but not
			 // 20000.
			 this.add(pResult, pCheckCode);
		 }
	}
	
	//扣款账号校验
	public void checkDeductAccno(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// Adds the item unless the contract row has this customer and a PaymentCardID equal to the
		// trimmed deduct account.
		String sSql = "select count(*) from business_contract bc where bc.serialno = '"+escapeSql(ContractNo)+"'"+
		"and bc.customerid = '"+escapeSql(sCustomerID)+"'"+
		"and bc.PaymentCardID = '"+escapeSql(DeductAccno)+"'";
		if("0".equals(DataConvert.toString(sqlca.getString(sSql)))){
			this.add(pResult, pCheckCode);
		}
	}
	
	//还款方式校验
	public void checkMainReturnType(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		if(pCheckCode.getString("ATTRIBUTE5") == null || "".equals(pCheckCode.getString("ATTRIBUTE5"))){
			pCheckCode.setAttribute("ITEMNAME", "贷款允许还款方式配置出错");
			this.add(pResult, pCheckCode);
		}
		else if(pCheckCode.getString("ATTRIBUTE5").indexOf("@"+ReturnType+"@") == -1){
			// ATTRIBUTE5 is an "@"-delimited list. With "@1@2@", repay type 2 passes and 3 is
			// added, and the delimiters keep "1" from matching "11".
			this.add(pResult, pCheckCode);
		}
	}
	
	//小额放款次数校验
	public void checkATMCount(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		//配置错误校验pool
		if((pCheckCode.getString("ATTRIBUTE5")==null)||("".equals(pCheckCode.getString("ATTRIBUTE5")))||(pCheckCode.getString("ATTRIBUTE6")==null||"".equals(pCheckCode.getString("ATTRIBUTE6")))||(pCheckCode.getString("ATTRIBUTE7")==null||"".equals(pCheckCode.getString("ATTRIBUTE7")))){
			// The count query still runs after a config error, using whatever the blank attributes
			// hold.
			pCheckCode.setAttribute("ITEMNAME", "小额提款次数配置有误");
			this.add(pResult, pCheckCode);
		}
		// ATTRIBUTE7 is inserted as-is inside IN (...), so it must be a comma-separated list of
		// quoted status values.
		String sSql = "select count(1) as count"+
		"  from business_putout bp"+
		" where  bp.putoutstatus in ("+pCheckCode.getString("ATTRIBUTE7")+")"+
		"  and bp.businesssum < "+pCheckCode.getString("ATTRIBUTE5")+
		" and to_char(to_date(bp.applydate,'yyyy/mm/dd'), 'YYYYMM') = to_char(to_date('"+escapeSql(systemDate)+"','yyyy/mm/dd'),'YYYYMM')"+
		"  and bp.contractserialno = '"+escapeSql(ContractNo)+"'";
		// Example: with ATTRIBUTE5 = 500 and ATTRIBUTE6 = 3, a request for 200 after three small
		// putouts this month is added, while a request for 800 is not.
		if(DataConvert.toInt(sqlca.getString(sSql))>=DataConvert.toInt(pCheckCode.getString("ATTRIBUTE6"))&&BusinessSum<DataConvert.toDouble(pCheckCode.getString("ATTRIBUTE5"))){
			this.add(pResult, pCheckCode);
		}
	} 
	
	//放款账户名称校验
	public void checkTrunAccno(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sSql = "";
		String sAccountName = "";
		// Payment mode "2" with product 1140130 reads the account from PROJECT_PUTOUT_ACCOUNT;
		// every other combination reads putout_tradeaccount.
		if(payment.equals("2")&&BusinessType.equals("1140130")){
			sSql = "PROJECT_PUTOUT_ACCOUNT";
		}else{
			sSql = "putout_tradeaccount";
		}
		//获取放款流水中户名
		sSql = "select case pt.accountinflag when '1' then pt.accountinname when '0' then pt.payeename end as accountname" +
		 		" from "+sSql+" pt " +
		 		"where pt.serialno = '"+escapeSql(AccSerialNo)+"'";
		// The name comes from accountinname when accountinflag is '1' and from payeename when it
		// is '0'.
		sAccountName = DataConvert.toString(sqlca.getString(sSql));
		String sCustomerName = DataConvert.toString(sqlca.getString("select customername from customer_info where customerid = '"+escapeSql(sCustomerID)+"'"));
		// Adds the item when the trimmed account name equals the trimmed customer name.
		if(sAccountName.trim().equals(sCustomerName.trim())){
			this.add(pResult, pCheckCode);
		}
	} 
	
	//审批结论阶段校验
	public void checkApproveResult(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sSql = "Select ApproveResult From Business_Contract Where SerialNo = '"+escapeSql(ContractNo)+"'";
		String ApproveResult = DataConvert.toString(sqlca.getString(sSql));
		// Adds the item for any ApproveResult other than "020" or "030".
		if(!"020".equals(ApproveResult)&&!"030".equals(ApproveResult)){
			this.add(pResult, pCheckCode);
		}
	}
	
	//贷款期限校验--信贷客户校验分支
	public void checkLoanTerm1140140(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sBussType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// Max_Loan_Term comes from the price row for the contract's product and the customer type
		// recorded on the credit apply linked to the contract.
		String sSql = " Select Sp.Max_Loan_Term From Swcustomer_Price Sp Where businesstype = '"+escapeSql(sBussType)+"' and Customertype In"+
		" (Select Ai.CheckCustomerType From Analyst_Info Ai, Business_Apply Ba,Business_Contract bc"+
		" Where Ai.Objectno = Ba.Serialno And Bc.Relativeserialno = Ba.Serialno "+
		" And Ai.Objecttype = 'CBCreditApply'  And Bc.Serialno = '"+escapeSql(ContractNo)+"')";
		String MaxLoanTerm = DataConvert.toString(sqlca.getString(sSql));
		double businesssum = DataConvert.toDouble(sqlca.getString("select businesssum from business_contract where serialno = '"+escapeSql(ContractNo)+"'"));
		// Example: no configured term and a contract sum of 10000 give "@12@", so only LoanTerm 12
		// passes; with no configured term and a sum of zero or less the list stays empty and the
		// item is always added.
		if("".equals(MaxLoanTerm )&&businesssum>0){//未取到允许期限时按12期处理
			MaxLoanTerm = "@12"+"@";
		}
		// Same "@"-delimited matching as checkMainReturnType.
		if(MaxLoanTerm.indexOf("@"+LoanTerm+"@")<0){
			this.add(pResult, pCheckCode);
		}
	}
	
	//产品提款次数校验
	public void checkPutoutMonthCount(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sBussType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String sSql = "";
		// Takes the first seven characters of the business date, which hold the year and month in
		// the yyyy/mm/dd form that checkATMCount also uses.
		String sNowYear = SystemConfig.getBusinessDate(sqlca.conn).substring(0, 7);;
		sSql = "select count(*) from loan_balance lb where lb.contractserialno = '"+escapeSql(ContractNo)+"' and substr(lb.putoutdate,1,7)= '"+escapeSql(sNowYear)+"'";
		int iContractCount = DataConvert.toInt(sqlca.getString(sSql));
		sSql ="select Attribute1 from code_library where codeno = 'PutoutOrPaymentNumberLimit' "+
		" and Attribute2 = '"+escapeSql(sBussType)+"' and isinuse = '1'";
		int MonthCount =DataConvert.toInt(sqlca.getString(sSql));
		// Adds the item once the contract's putouts this month reach the limit configured for its
		// product.
		if(iContractCount>=MonthCount){
			this.add(pResult, pCheckCode);
		}
	}
	
	//产品利率校验
	public void checkPutoutRate(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		
	}
	
	//支付方式校验
	public void checkPayMode(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// Mode "1" needs a receiving account; any mode outside "0", "1" and "2", including an
		// empty one, is added.
		if (payment.equals("1")&&TrunAccNo.equals("")){
			this.add(pResult, pCheckCode);
		}else if (!payment.equals("1")&&!payment.equals("0")&&!payment.equals("2")){
			this.add(pResult, pCheckCode);
		}		
	}
	
	//逾期影响放款校验
	public void checkOverdue(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		// Sums overdue principal and every interest and penalty column across all of the
		// customer's loans, not just this contract.
		String sSql = " select sum(OVERDUEBALANCE+PAYINTE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE ) as businessSum from loan_balance lb where lb.CUSTOMERID='"+escapeSql(sCustomerID)+"'";
		double sumBalance = DataConvert.toDouble(sqlca.getString(sSql));
		if(sumBalance>0){
			this.add(pResult, pCheckCode);
		}
	}
	
	//自主支付上限校验
	public void checkPaymentAMT(ArrayList<ICheckItem> pResult,ASValuePool pCheckCode) throws Exception{
		String sSql = ""; 
		// Only requests in mode "0" are checked; any other payment mode skips the limit entirely.
		String mode = "0";//自主支付为常量0
		String sBussType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		if (mode.equals(this.payment)){
			// Outstanding balance of this contract's earlier mode-0 putouts.
			sSql = "select nvl(sum(lb.normalbalance+lb.currentbalance+lb.defaultbalance+lb.overduebalance),0.0) as loanBalanceSum from loan_balance lb,business_putout bp where  bp.serialno = lb.putoutno and bp.paymentmode = '0' and lb.contractserialno='"+escapeSql(ContractNo)+"'";
			double bala = DataConvert.toDouble(sqlca.getString(sSql));//欠款余额
			// Adds mode-0 putouts whose status is null, '0' or '7'.
			sSql = "select nvl(sum(bp.businesssum),0.0) as businessSum from business_putout bp where  bp.paymentmode = '0' and (bp.putoutstatus is null or bp.putoutstatus in ('0','7'))  and bp.contractserialno = '"+escapeSql(ContractNo)+"'" ;
			bala = bala + DataConvert.toDouble(sqlca.getString(sSql));//欠款+当前可提
			sSql = "select itemattribute from code_library where codeno='SelfPaymentLimit' and itemdescribe='"+escapeSql(sBussType)+"'";
			double selfPay = DataConvert.toDouble(sqlca.getString(sSql));//自主支付额度上限
			// Example: a balance of 20000 plus 5000 pending plus a request of 10000 gives 35000,
			// which exceeds a limit of 30000 and adds the item.
			if(bala+BusinessSum>selfPay){
				String sBala =  DataConvert.toString(Double.valueOf(selfPay));
				// The limit is appended to the rule row's own ITEMNAME, so the change stays on
				// that row.
				pCheckCode.setAttribute("ITEMNAME", pCheckCode.getAttribute("ITEMNAME")+sBala+"元的限制");
				this.add(pResult, pCheckCode);
			}
		}
	}
	
	//信用报告重要属性校验
	public void checkCredit(ArrayList<ICheckItem> result,ASValuePool pCheckCode) throws Exception{
		String queryEdidTyp = "";
		// The document type and number of the contract's customer select the credit reports; the
		// highest numeric refid is taken as the newest.
		String certType = DataConvert.toString(sqlca.getString(" select ii.certtype " +
																"From business_contract bc,ind_info ii " +
																" where  bc.customerid=ii.customerid and bc.serialno='"+escapeSql(ContractNo)+"'"));
		String certId = DataConvert.toString(sqlca.getString("select ii.certid " +
															 "From business_contract bc,ind_info ii " +
															 " where  bc.customerid=ii.customerid and bc.serialno='"+escapeSql(ContractNo)+"'"));//查询客户证件号码
		//得到最大的refId，也就是最新的
		String refID = sqlca.getString("select max(to_number(refid)) " +
									   " from ccf_ccfreport " +
									   " where  queryedidtype = '"+escapeSql(certType)+"'"+
									   " and queryedidno ='"+escapeSql(certId)+"'");
		//1的话，就需要拦截
		String bussType =  DataConvert.toString(sqlca.getString("SELECT " +
										"sum(case when trim(BUSINESSTYPE) like '%担保人代还%'  then 1 else 0 end) as BUSINESSTYPE " +
										"FROM CCF_ESPECIALBUSINESSINFO WHERE refid ='"+escapeSql(refID)+"'"));		
		// An empty sum, such as when no rows exist, is treated as zero.
		if("".equals(bussType)){
			bussType = "0";
		}
		
		// Counts the card accounts on that report whose state matches either pattern.
		String sql2 = DataConvert.toString(sqlca.getString("select sum(case when trim(ACCOUNTSTATE) like '呆帐%' or ACCOUNTSTATE like '冻结%' then '1' else '0' end) as ACCOUNTSTATE  from CCF_CREDITCARDDETAILINFO where  refid ='"+escapeSql(refID)+"'"));
		if("".equals(sql2)){
			sql2 = "0";
		}
		
		// Loan24Status runs twice on the same report, once for card payments and once for loan
		// payments; each returns a profile string that is read by key.
		Bizlet tBiz = new Loan24Status();
		tBiz.setAttribute("RefID", refID);
		tBiz.setAttribute("PayingType", "ccPaying");

		String iLoan24countM =StringFunction.getProfileString((String)tBiz.run(sqlca), "iLoan24Count4");
		
		tBiz = new Loan24Status();
		tBiz.setAttribute("RefID", refID);
		tBiz.setAttribute("PayingType", "loanPaying");

	    String sPayResult = (String)tBiz.run(sqlca);

	    String iLoan7 = StringFunction.getProfileString(sPayResult, "iLoan7");
	    String iLoan8 = StringFunction.getProfileString(sPayResult, "iLoan8");
	    String iLoan19 = StringFunction.getProfileString(sPayResult, "iLoan19");
		//任一项异常则拦截
		if(!"0".equals(sql2)||!"0".equals(bussType)||DataConvert.toInt(iLoan24countM)>=1||DataConvert.toInt(iLoan8)>=1||DataConvert.toInt(iLoan7)>=2||DataConvert.toInt(iLoan19)>=1){
			// Adds the item if any one of these holds: a matching card account, a matching special
			// business record, iLoan24Count4 or iLoan8 or iLoan19 at least 1, or iLoan7 at least
			// 2.
			this.add(result, pCheckCode);
		}
	}
	
}
