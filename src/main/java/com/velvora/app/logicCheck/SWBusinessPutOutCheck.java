/*
 * Runs configurable checks on a loan putout application before it is paid out, and collects the
 * failures as CheckItem entries in the inherited Result list. init loads the application's
 * contract, funding plan, accounts, fees, collateral, opinion and the active rule rows from
 * CODE_LIBRARY into fields that the check methods read later. getLogicHashMap groups the rule rows
 * into parents with child rows, then calls each rule's check method by reflection, using the
 * method name stored in the row's ATTRIBUTE4. Each check method reads the loaded fields or queries
 * tables itself, and reports through add, which turns rule rows into result items. Some checks
 * also write back to BUSINESS_CONTRACT, GUARANTY_CONTRACT or the credit usage data as a side
 * effect.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.creditline.CreditSingleObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.script.AmarInterpreter;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The public fields below are filled by init and shared by the check methods, so they describe one
 * application for one pass; each getLogicHashMap call reloads them.
 */
public class SWBusinessPutOutCheck extends LogicCheck {

	/**
	 * One ASValuePool per PUTOUT_ACCOUNT row of this application; checkPutOutAccount,
	 * checkAccountInfo, checkTurnAccount and checkPayMentMode count or read these rows.
	 */
	public ArrayList<ASValuePool> AccountPool = null; //账户信息
	public ASValuePool ContractPool = null;			  //合同信息
	/**
	 * The PUTOUT_PLAN row whose SerialNo is the application's PlanSerialNo; checkPutOutPlan and
	 * checkGuarantyConInfo do nothing when it is null.
	 */
	public ASValuePool PutOutPlanPool = null;
	/**
	 * Every putout of the same contract, the current one included; the balance checks sum its
	 * status and amount columns.
	 */
	public ArrayList<ASValuePool> PutOutList = null;
	/**
	 * Active rule rows ordered by ItemNo; getLogicHashMap removes child rows from this list while
	 * grouping them under their parent.
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	/**
	 * Collateral linked to the contract through GUARANTY_RELATIVE; checkGuaranty,
	 * checkGuarantyConInfo and checkCredit scan it.
	 */
	public ArrayList<ASValuePool> Guarantylist = null;
	/**
	 * Guaranty contracts of VouchType 010 linked to this contract through CONTRACT_RELATIVE.
	 */
	public ArrayList<ASValuePool> GuarantyContractList = null;
	/**
	 * The FLOW_OPINION row keyed by the task number attribute; checkOpinion reports when it is
	 * null.
	 */
	public ASValuePool OpinionPool = null;
	/**
	 * Filled only by checkLoanRptPlan.
	 */
	public ArrayList<ASValuePool> LoanRptPlan = null; 
	/**
	 * Fee rows of this application; checkFeeInfo lists them and checkTurnAccount counts them
	 * against a row limit.
	 */
	public ArrayList<ASValuePool> FeePool = null;
	
	/**
	 * When true, add reports every item with the level Alarm instead of the level held in the rule
	 * row's ATTRIBUTE2.
	 */
	public boolean bCheck = false;

	

	/**
	 * Loads everything the checks need for application objectNo. The contract and plan numbers are
	 * read from MainPool, so it must be filled by super.init before the queries below run.
	 * getLogicHashMap calls this first, so each pass starts from fresh data.
	 */
	@Override
	public void init(String tableName, String objectNo, Transaction mSqlca) throws Exception {
		super.init(tableName, objectNo, mSqlca);
		
		String sSql = "";
		// Account rows point back to the application through RelativeSerialNo.
		AccountPool = createDataSet(" select * from PUTOUT_ACCOUNT where RelativeSerialNo = '"+objectNo +"' ",mSqlca.conn);	
		
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		// This form of createDataPool takes a key value, a table and its key column instead of a
		// full SQL text.
		PutOutPlanPool = createDataPool(MainPool.getString("PlanSerialNo"),"PUTOUT_PLAN","SerialNo",mSqlca.conn);
		ContractPool = createDataPool( " select * from BUSINESS_CONTRACT where SerialNo = '"+sContractSerialNo +"'",mSqlca.conn);
		// The current application is in this list too; checks that must skip it compare SerialNo
		// with ObjectNo.
		PutOutList = createDataSet(" select SERIALNO,PUTOUTTYPE,PUTOUTSTATUS,BUSINESSSUM,CREDITSUBTYPE,PlanSerialNo from BUSINESS_PUTOUT where ContractSerialNo = '"+sContractSerialNo +"' ",mSqlca.conn);		

		//读取手续费信息
		FeePool = createDataSet(" select FeeType,FeeBalance,Currency  from Acct_Fee_Info where ObjectNo = '"+objectNo+"' and ObjectType='SWPutOutApply'",mSqlca.conn);
		//读取抵押信息
		Guarantylist = createDataSet(" select ManStatus,AppFlag,GuarantyType,Date3,ReportDate,Date6 from GUARANTY_INFO where GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'SWContractApply') ",mSqlca.conn);	
		GuarantyContractList = createDataSet(" select * from GUARANTY_CONTRACT where VouchType = '010' and SerialNo in ( select ObjectNo from CONTRACT_RELATIVE  where ObjectType = 'GuarantyContract' and SerialNo='"+sContractSerialNo+"') ",mSqlca.conn);
		
		//获取流程信息
		String phaseNo =  DataConvert.toString((String) this.getAttribute("PhaseNo"));//节点编号
		// Holds the TaskNo attribute, which is used as the FLOW_OPINION SerialNo below.
		String UserID =  DataConvert.toString((String) this.getAttribute("TaskNo"));//流程任务实例编号
				
		OpinionPool =  createDataPool(" select * from FLOW_OPINION where SerialNo = '"+UserID +"' ",mSqlca.conn);
		
		//获取参数
		String bankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));//银行标识
		// The default only affects the rule filter below; checks that branch on the bank later
		// read BANKFLAG from MainPool again.
		if("".equals(bankFlag))
			bankFlag = "PAB";
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sBusinessSubType = MainPool.getString("BUSINESSSUBTYPE");
		String sPutOutType = MainPool.getString("PutOutType");
		//获取校验规则
		//ItemAttribute 过滤不需要看到的业务品种
		
		CheckCode = createDataSet(" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'SWPutOutApplyCheck' and isInUse = '1' "
				+ " and (ItemDescribe like '%"+sBusinessType+"%' or ItemDescribe is null or ItemDescribe = 'All') "
				+ " and (Attribute3 like '%"+sPutOutType+"%' or Attribute3 is null or Attribute3 = 'All') "
				+ " and (Attribute6 like '%"+bankFlag+"%' or Attribute6 is null or Attribute6 = 'All') "
				+ " and (Attribute5 like '%"+phaseNo+"%' or Attribute5 is null or Attribute5 = 'All') "
				+ " and (Attribute8 not like '%"+sBusinessSubType+"%' or Attribute8 is null) "
				+ " and (ItemAttribute not like '%"+sBusinessType+"%' or ItemAttribute is null) and (Attribute1 = 'All' or Attribute1 like '%"+MainPool.getString("PutOutType")+"%' or Attribute1 is null) order by ItemNo",mSqlca.conn);
		
	}

	/**
	 * Runs one full check pass and returns Result, which is rebuilt from scratch. Rules run in
	 * ItemNo order; a rule is skipped when its ATTRIBUTE4 is blank or when any code in its
	 * RELATIVECODE is already in Result, so an earlier failure can suppress a later rule. Any
	 * exception from a rule stops the pass and is rethrown with that rule's number and name.
	 */
	@Override
	public ArrayList<ICheckItem> getLogicHashMap(String tableName, String objectNo, Transaction Sqlca) throws Exception {
		//初始化
		init(tableName, objectNo, Sqlca);
		
		Result = new ArrayList<ICheckItem>();
		// Maps a four-character parent ITEMNO to the list of child rows moved out of CheckCode.
		HashMap hm = new HashMap();
		
		for(int i = 0; i<CheckCode.size(); i++){
			// Only four-character item numbers act as parents; their children are the rows that
			// follow them and start with the same number.
			if(CheckCode.get(i).getString("ITEMNO").length() == 4){
				ArrayList a = new ArrayList();
				// j--,j++ leaves j unchanged, so after remove(j) the next row shifts into index j
				// and the loop walks the consecutive children until a row no longer starts with
				// the parent number. Example: rows 0101, 01011, 01012, 0102 give hm {0101: [01011,
				// 01012]} and leave 0101 and 0102 in CheckCode.
				for (int  j = i + 1 ; j < CheckCode.size() && CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()) ; j--,j++  ){
					a.add(CheckCode.get(j));
					CheckCode.remove(j);
				}
				// Parents without children stay out of hm and are dispatched with their own row.
				if(a.size() > 0)
					hm.put(CheckCode.get(i).getString("ITEMNO"),a);
			}
		}
		//通过反射调用方法
		Class papamClass=this.getClass();
		// getMethod finds only public methods whose parameter types match exactly, so a parent
		// with children needs a method taking (ArrayList, ArrayList) and any other rule a method
		// taking (ArrayList, ASValuePool), plus one String per extra @ argument.
		for(ASValuePool p : CheckCode){
			try {
				// The mutual exclusion test runs before dispatch, so it only sees failures from
				// rules that ran earlier in ItemNo order.
				if(!p.getString("ATTRIBUTE4").trim().equals("") && !isExist(Result,p.getString("RELATIVECODE")))//判断是否符合互斥检查
				{
					// A leading ! marks a full expression evaluated by runMethod instead of a
					// method name.
					if(p.getString("ATTRIBUTE4").trim().startsWith("!")){//后面配置的是完整的校验表达式
						Method mSubType=papamClass.getMethod("runMethod", new Class[]{ArrayList.class,ASValuePool.class});
						mSubType.invoke( this, new Object[]{Result,p});
					}else{
						if(hm.get(p.getString("ITEMNO")) == null){
							// The name@arg@arg form passes each part after the first as an extra
							// String argument. Example: checkLoanTerm@12 calls
							// checkLoanTerm(Result, p, "12").
							if(p.getString("ATTRIBUTE4") != null && p.getString("ATTRIBUTE4").indexOf("@") != -1){
								String []aa = p.getString("ATTRIBUTE4").trim().split("@");
								// The arrays have one slot more than the parts: the first part is
								// the method name, and two leading slots hold Result and the rule
								// row.
								Class [] pCC = new Class[aa.length+1];
								Object [] paramter = new Object[aa.length+1];
								pCC[0] = ArrayList.class;pCC[1]=ASValuePool.class;
								paramter[0] = Result;paramter[1] = p;
								for(int i = 1; i < aa.length; i++){
									pCC[i+1] = String.class;
									paramter[i+1] = aa[i].trim();
								}
								Method mSubType=papamClass.getMethod(DataConvert.toString(aa[0]), pCC);
								mSubType.invoke( this, paramter);
							}else if(p.getString("ATTRIBUTE4") != null){
								Method mSubType=papamClass.getMethod(p.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ASValuePool.class});
								mSubType.invoke( this, new Object[]{Result,p});
							}
						}else{//处理子集的情况
							// Same @ form for a parent, but the second argument is the child list,
							// so the method can pick which children to report through add(Result,
							// children, codes).
							if(p.getString("ATTRIBUTE4") != null && p.getString("ATTRIBUTE4").indexOf("@") != -1){
								String []aa = p.getString("ATTRIBUTE4").trim().split("@");
								Class [] pCC = new Class[aa.length+1];
								Object [] paramter = new Object[aa.length+1];
								pCC[0] = ArrayList.class;pCC[1]=ArrayList.class;
								paramter[0] = Result;paramter[1] = hm.get(p.getString("ITEMNO"));
								for(int i = 1; i < aa.length; i++){
									pCC[i+1] = String.class;
									paramter[i+1] = aa[i].trim();
								}
								Method mSubType=papamClass.getMethod(DataConvert.toString(aa[0]), pCC);
								mSubType.invoke( this, paramter);
							}else
								papamClass.getMethod(p.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class, ArrayList.class}).invoke(this,new Object[]{Result, hm.get(p.getString("ITEMNO"))});
						}
					}
				}
				// One-character item numbers are added to Result after their method runs, whether
				// or not the method reported anything.
				if(p.getString("ITEMNO").length() == 1)
					add(Result,p);
			} catch (Exception ex){
				// The trace is printed here because the new exception carries only a message
				// naming the rule, not the original cause.
				ex.printStackTrace();
				throw new Exception("在执行校验"+p.getString("ITEMNO") + " " + p.getString("ITEMNAME") +"时出错！");       
			}
		}

		return Result;
	}
	
	/**
	 * 新增规则校验信息
	 * @param  Result 数组
	 * @param  p  校验数据
	 */
	public void add(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		// The bCheck read here is the field; the local variable of the same name in
		// checkGuarantyConInfo does not affect it.
		if(bCheck){
			Result.add(new CheckItem(p.getString("ITEMNO"),p.getString("ITEMNAME"),"Alarm"));
		}else
			Result.add(new CheckItem(p.getString("ITEMNO"),p.getString("ITEMNAME"),p.getString("ATTRIBUTE2")));
	}
	
	/**
	 * 新增批量错误信息
	 * @param Result
	 * @param pa
	 * @param errorNoSer
	 * @throws Exception
	 */
	public void add(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> pa ,ArrayList<String> errorNoSer) throws Exception {
		// Reports each child row whose trimmed ATTRIBUTE4 equals one of the error codes, once per
		// matching code, so a repeated code reports its child twice. Example: codes ["1", "3"]
		// report the children configured with 1 and with 3, and a child configured with 2 stays
		// silent.
		for(int i = 0; i < pa.size(); i ++)
			for(int j = 0; j<errorNoSer.size();j++){
				if(pa.get(i).getString("ATTRIBUTE4").trim().equals(errorNoSer.get(j))){
					add(Result,pa.get(i));
				}
			}
	}
	/**
	 * 执行自定义代码：带参数版
	 * 比如$("select count(serialno) from AA where a = #a@1222") = 3 
	 */
	public void runMethod(ArrayList<ICheckItem> Result, ASValuePool p)
			throws Exception {
		//确定规则是一定要有“（”与“）”的
		
		AmarInterpreter interpreter = new AmarInterpreter();
		// Only the text between the first ( and the first ) is treated as the argument list, so
		// arguments cannot contain parentheses.
		String sMethod = p.getString("ATTRIBUTE4").trim();//如$(select count(serialno) from AA where a = @a) = 3
		
		int iBegin = sMethod.indexOf("(");
		int iEnd = sMethod.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sMethod.length()+"  "+sMethod.substring(iBegin+1,iEnd));
		// The closing parenthesis must be the last character of the expression and follow the
		// opening one; otherwise the configuration is rejected.
		if(iEnd < iBegin || iEnd+1 < sMethod.length()){
			throw new Exception("方法配置出错，请重新配置！");
		}else{
			String sName = sMethod.substring(iBegin+1,iEnd);
			String[] sParcode = StringFunction.toStringArray(sName, ",");
			//替换方法中的变量
			System.out.println("方法替换前："+sMethod);
			// Every argument must be present before any substitution starts.
			for(int i = 0; i < sParcode.length;i++)
				if(sParcode[i] == null)
					throw new Exception("方法参数不能为空！");
			String newName = sName;
			// Arguments that start with # are replaced by the MainPool value named after the #.
			// Example: !check(#BusinessSum,1) with BusinessSum 500 becomes !check(500,1).
			for(int i = 0; i < sParcode.length;i++){
				if(sParcode[i].startsWith("#")){
					newName = StringFunction.replace(newName, sParcode[i], MainPool.getString(sParcode[i].substring(1).trim()));
				}
			}
			// Only the argument list text is swapped back into the full expression; the rest is
			// passed to the interpreter unchanged.
			String newMethod = StringFunction.replace(sMethod, sName, newName);
			System.out.println("方法替换后："+newMethod);
			String sValue = interpreter.explain(Sqlca, newMethod).toStringValue();
			if(sValue == null) sValue = "";
			System.out.println("运行结果："+sValue);
			// A result whose text does not contain TRUE, ignoring case, reports the rule; an empty
			// or null result also reports it.
			if(!sValue.toUpperCase().contains("TRUE"))
				add(Result,p);
		}
	}
	
	/**
	 * 判断编码是否在数组中：互斥用到
	 */
	protected boolean isExist(ArrayList<ICheckItem> Result,String sRelativeCode) throws Exception {
		// Returns true as soon as any Result item's CheckNo equals one of the comma-separated
		// codes; a null or empty code list means no exclusion. Every Result entry is cast to
		// CheckItem, so only CheckItem objects may be added to Result.
		boolean b = false;
		String[] arRelativeCode = null;//数组
		if(sRelativeCode==null||sRelativeCode.equals(""))//为空，则返回false
			return b;
		arRelativeCode = sRelativeCode.split(",");
		for(int i=0;i<Result.size();i++){
			CheckItem ci = (CheckItem) Result.get(i);
			for(int j=0;j<arRelativeCode.length;j++){
				if(ci.CheckNo.equals(arRelativeCode[j])){
					b = true;
					return b;
				}
			}
		}
		return b;
	}
	
	/**
	 * 判断出账合同是否符合输出规则
	 */
	public void checkContractStatus(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(ContractPool != null) {
			ArrayList<String> sErrorCode = new ArrayList<String>();
			String sFreezeFlag = ContractPool.getString("FREEZEFLAG");	
			String sFinishDate = ContractPool.getString("FinishDate");
			String sMaturityDate = ContractPool.getString("MaturityDate");
			// Codes are matched to child rows through their ATTRIBUTE4, and several can apply at
			// once. Code 1: FreezeFlag 2. Code 2: FreezeFlag 3 or a FinishDate set. Code 3:
			// MaturityDate earlier than the business date, compared as strings, so both must use
			// the same date format. Code 4: FreezeFlag 9.
			if(sFreezeFlag.equals("2"))
				sErrorCode.add("1");
			if(sFreezeFlag.equals("3") || !sFinishDate.equals(""))
				sErrorCode.add("2");
			if(!sMaturityDate.equals("") && sMaturityDate.compareTo(SystemConfig.getBusinessDate(Sqlca.conn)) < 0)
				sErrorCode.add("3");
			if(sFreezeFlag.equals("9"))
				sErrorCode.add("4");
			
			add(Result, p, sErrorCode);
		}
	}
	
	/**
	 * 即期授信情况介入检查：如果是即期则校验一些相关信息
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCreditContract(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(ContractPool != null) {
			String sFreezeFlag = ContractPool.getString("FREEZEFLAG");
			
			ArrayList<String> sErrorCode = new ArrayList<String>();
			// Without a freeze flag, code 1 is raised if another putout of the contract has type
			// 030 and a status other than 6; the current application is excluded by comparing
			// SerialNo with ObjectNo, and one such putout is enough.
			if(sFreezeFlag.equals("")){
				for(ASValuePool pl: PutOutList){
					String sPutOutType1 = pl.getString("PutOutType");
					String sPutOutStatus1 = pl.getString("PutOutStatus");
					String sSerialNo1 = pl.getString("SerialNo");
					if(sPutOutType1.equals("030") && !sPutOutStatus1.equals("6") && !sSerialNo1.equals(ObjectNo)){
						sErrorCode.add("1");
						break;
					}
				}
			}
			
			String sPutOutType = MainPool.getString("PutOutType");
			System.out.println("sFreezeFlag="+sFreezeFlag+",sPutOutType="+sPutOutType);
			// Code 2: the current putout is type 030 while the contract carries any freeze flag.
			if(sPutOutType.equals("030") && !sFreezeFlag.equals(""))
				sErrorCode.add("2");
			add(Result, p, sErrorCode);
		}
	}
	
	/**
	 * 额度情况检查：
	 * @param  Result 检查结果
	 * @param  p 校验信息
	 */
	public void checkCreditBalance(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(ContractPool != null) {
			ArrayList<String> sErrorCode = new ArrayList<String>();
			// dCycleSum and dTurnSum collect the use of the two contract sub-limits, CreditSubType
			// 01 and 02; dPutOutSum collects putouts of types other than 030 in status empty, 0 or
			// 1 and becomes the contract's PutOutSum.
			double dCycleSum = 0.0;
			double dTurnSum = 0.0;
			double dPutOutSum = 0.0;//合同已出账金额
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			double dBusinessSum = DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));		//合同起始金额
			double dCycleRatio = DataConvert.toDouble(ContractPool.getString("CycleRatio"));		//循环额度比例
			double dTurnRatio = DataConvert.toDouble(ContractPool.getString("TurnRatio"));		    //周转额度比例
			//扣减申请的
			for(ASValuePool pl : PutOutList){
				String sPutOutStatus = pl.getString("PutOutStatus");
				String sPutOutType = pl.getString("PutOutType");
				String sCreditSubType = pl.getString("CreditSubType");
				// Putouts waiting in status empty or 0, of a type other than 030, count against
				// the sub-limit they draw on.
				if(sCreditSubType.equals("01")){
					if(sPutOutStatus.equals("") && !sPutOutType.equals("030"))  //申请态 且不是即期出账
						dCycleSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
					if(sPutOutStatus.equals("0") && !sPutOutType.equals("030"))//审批中
						dCycleSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
				}else if(sCreditSubType.equals("02")){
					if(sPutOutStatus.equals("") && !sPutOutType.equals("030"))//申请态
						dTurnSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
					if(sPutOutStatus.equals("0") && !sPutOutType.equals("030"))//审批中
						dTurnSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
				}
				if(!sPutOutType.equals("030")){
					if(sPutOutStatus.equals("0") || sPutOutStatus.equals("1") || sPutOutStatus.equals(""))
						dPutOutSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
				}
			}
			
			//检查贷款借据类
			ASResultSet rs = Sqlca.getASResultSet(" select sum(LB.NormalBalance+LB.OverDueBalance),BP.CreditSubType " +
					"from LOAN_BALANCE LB,BUSINESS_PUTOUT BP where LB.PutOutNo = BP.SerialNo and LB.ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus in ('0','1','4','5') group by BP.CreditSubType ");
			while(rs.next()) {
				String sCreditSubType = DataConvert.toString(rs.getString(2));
				if(sCreditSubType.equals("01")) dCycleSum += rs.getDouble(1); 
				if(sCreditSubType.equals("02")) dTurnSum += rs.getDouble(1);
			}
			rs.close();
			System.out.println("dBusinessSum="+dBusinessSum+",dCycleSum="+dCycleSum+",dTurnSum="+dTurnSum);
			// Each sub-limit is the contract amount times its ratio in percent. Example:
			// BUSINESSSUM 1,000,000 and CycleRatio 60 allow 600,000, so a cycle use of 650,000
			// raises code 1.
			if((dBusinessSum*dCycleRatio/100.0) < dCycleSum) sErrorCode.add("1");//循环额度比例
			if(dBusinessSum*dTurnRatio/100.000 < dTurnSum) sErrorCode.add("2");//周转额度比例
			
			// PutOutSum is written only when both sub-limits pass, and through the same Sqlca
			// transaction the checks use.
			if(sErrorCode.size() == 0)//检查通过，则备份合同金额
				Sqlca.executeSQL(" update BUSINESS_CONTRACT set PutOutSum = "+dPutOutSum +" where SerialNo = '"+sContractSerialNo+"' ");
			add(Result,p, sErrorCode);
		}
	}
	
	/**
	 * 检查借据逾期金额
	 */
	public void checkOverDueBalance(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		//检查贷款借据类
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		ASResultSet rs = Sqlca.getASResultSet("select sum(LB.OverDueBalance+LB.PayInte) from LOAN_BALANCE LB where LB.ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus in ('0','1','4','5')" );
		// Reports when the summed overdue balance plus PayInte of the contract's loans in status
		// 0, 1, 4 or 5 is above zero.
		if(rs.next() && DataConvert.toDouble(rs.getString(1)) > 0) {
			add(Result, p);
		}
		if(rs != null) rs.close();		
	}
	
	/**
	 * 合同金额校验
	 */
	public void checkContractBalance(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(ContractPool != null) {
			double dPutOutSum = 0.0;//合同已出账金额
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			double dBusinessSum = DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));		//合同起始金额
			//扣减申请的
			for(ASValuePool pl: PutOutList){
				String sPutOutStatus = pl.getString("PutOutStatus");
				if(sPutOutStatus.equals("")) dPutOutSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
				if(sPutOutStatus.equals("0")) dPutOutSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
			}
			
			// Adds the original BusinessSum of every loan of the contract except those in status
			// 80, not their outstanding balance.
			ASResultSet rs = Sqlca.getASResultSet(" select sum(BusinessSum) from LOAN_BALANCE where ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus <> '80'  ");
			if(rs.next())
				dPutOutSum += rs.getDouble(1);
			rs.close();
			System.out.println("出账额度(循环)dBusinessSum="+dBusinessSum+",合同额度(循环)dPutOutSum="+dPutOutSum);
			// Example: contract 1,000,000, waiting putouts 200,000 and loans 850,000 make
			// 1,050,000, which reports the rule and skips the PutOutSum update.
			if(dBusinessSum < dPutOutSum) 
				add(Result, p);
			else { //检查通过，则备份合同金额
				Sqlca.executeSQL(" update BUSINESS_CONTRACT set PutOutSum = "+dPutOutSum +" where SerialNo = '"+sContractSerialNo+"' ");
			}		
		}
	}
	
	/**
	 * Reports when putouts drawn on the same funding plan, in status empty, 0 or 1 and including
	 * this application, add up to more than the plan's PUTOUTSUM. Example: a plan of 2,000,000
	 * with putouts of 1,500,000 and 600,000 gives 2,100,000 and reports.
	 */
	public void checkPutOutPlan(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(ContractPool != null && PutOutPlanPool != null) {
			double dPutOutSum = 0.0;//合同已出账金额
			String sPlanSerialNo = MainPool.getString("PlanSerialNo");
			double dBusinessSum = DataConvert.toDouble(PutOutPlanPool.getString("PUTOUTSUM"));		//资金计划
			//扣减申请的
			for(ASValuePool pl : PutOutList){
				String sPutOutStatus = pl.getString("PutOutStatus");
				if(sPutOutStatus.equals(""))
					if(pl.getString("PlanSerialNo").equals(sPlanSerialNo))//资金计划
						dPutOutSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
				if(sPutOutStatus.equals("0") || sPutOutStatus.equals("1"))
					if(pl.getString("PlanSerialNo").equals(sPlanSerialNo))//资金计划
						dPutOutSum += DataConvert.toDouble(pl.getString("BUSINESSSUM"));
			}
			System.out.println("dBusinessSum="+dBusinessSum+",dPutOutSum="+dPutOutSum);
			if(dBusinessSum < dPutOutSum) 
				add(Result, p);
		}
	}
	
	public void checkPutOutTerm(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		//检查期限是否在合同期限内
		if(MainPool != null &&  ContractPool != null) {
			ArrayList<String> sErrorCode = new ArrayList<String>();
			
			int iContractTerm = ContractPool.getInt("LoanTerm");
			int iLoanTerm = MainPool.getInt("LoanTerm");
			String sPutOutType = MainPool.getString("PutOutType");
			// Projected maturity is the business date moved forward by the requested term in
			// months; it is compared with the contract MaturityDate as a string.
			String sAdjustDate = StringFunction.getRelativeMonth(SystemConfig.getBusinessDate(Sqlca.conn), iLoanTerm);
			String sMaturityDate = ContractPool.getString("MaturityDate");//到期日期
			// Type 030 putouts skip all three codes. Code 1: requested term longer than the
			// contract term. Code 2: projected maturity after the contract maturity. Code 3: term
			// zero or negative.
			if(!sPutOutType.equals("030")){			
				if(iContractTerm < iLoanTerm) sErrorCode.add("1");//合同期限小于申请期限
				if(!sMaturityDate.equals("") && sAdjustDate.compareTo(sMaturityDate) > 0) sErrorCode.add("2");
				if(iLoanTerm <= 0) sErrorCode.add("3");
				add(Result, p, sErrorCode);
			}
		}
	}
	
	/**
	 * 出账金额检查
	 * @param ArrayList Result
	 * @param ASValuePool p
	 * @throws Exception
	 */
	public void checkPutOutSum(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool != null) {
			double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
			String sPutOutType = MainPool.getString("PutOutType");
			// Reports putouts of a type other than 030 whose amount is zero or negative.
			if(!sPutOutType.equals("030") && dBusinessSum <= 0) add(Result,p);
		}
	}
	
	/**
	 * 利率检查
	 * @param ArrayList Result
	 * @param ASValuePool p
	 * @throws Exception
	 */
	public void checkBusinessRate(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool != null && MainPool.getString("BUSINESSRATE") != null && MainPool.getString("BUSINESSRATE") != "") {
			double dBusinessRate = DataConvert.toDouble(MainPool.getString("BUSINESSRATE"));
			String sPutOutType = MainPool.getString("PutOutType");
			// Runs only when a rate value is present, and reports putouts of a type other than 030
			// with a rate of zero or less.
			if(!sPutOutType.equals("030") && dBusinessRate <= 0) add(Result,p);
		}
	}

	/**
	 * 账户信息检查
	 * @param ArrayList Result
	 * @param ASValuePool p
	 * @throws Exception
	 */
	public void checkPutOutAccount(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool != null) {
			String sAlerInf = "";

			// SDB applications may hold one account row and all others up to three. The rule row's
			// ITEMNAME is overwritten with the matching message before reporting, and the new text
			// stays on that row for the rest of the pass.
			if("SDB".equals(MainPool.getString("BANKFLAG")))
			{
				if(AccountPool.size() > 1){
					p.setAttribute("ITEMNAME", "乙行出账放款划款账户只能输入一条");
					add(Result,p);
				}
			}
			else
			{
				if(AccountPool.size() > 3){
					p.setAttribute("ITEMNAME", "出账放款划款账户和保证金账户超过三条");
					add(Result,p);
				}
			}
		}
	}
	
	/**
	 * 扫描信息检查
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkPutOutPic(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		String sSerialNo = MainPool.getString("SerialNo");
		String sBarCode = "";
		String sDocumentCode = "";
		String sRelativeBarCode = "";
		// Only the first barcode row of the application is used.
		ASResultSet rs = Sqlca.getASResultSet(" select BarCode,DocumentCode,RelativeBarCode from BARCODE_RELATIVE where ObjectNo = '"+sSerialNo+"' and ObjectType = 'SWPutOutApply'");
		if(rs.next()){
			sBarCode = DataConvert.toString(rs.getString("BarCode"));
			sDocumentCode = DataConvert.toString(rs.getString("DocumentCode"));
			sRelativeBarCode = DataConvert.toString(rs.getString("RelativeBarCode"));
			rs.close();
			// Barcodes must have exactly 22 characters; the characters at positions 20 and 21 are
			// taken as the scan sequence number in the query below.
			if(sBarCode.length() != 22) {
				add(Result, p);
			}else {
				Transaction trans = null;
				// The document index lives in another data source named by the DataSource_Des
				// setting; it is opened in its own transaction and closed in every path here.
				String configStr = ASConfigure.getASConfigure().getConfigure("DataSource_Des");    	    		
				try {					
					trans = ConnectionManager.getTransaction(ConnectionManager.getDataSource(configStr));	
					ASResultSet ars = trans.getASResultSet(" select BAR_CODE_NO from DOCUMENT_KB where DOCUMENT_CODE = '"+sDocumentCode+"' and BAR_CODE_NO = '"+sRelativeBarCode+"' and SCAN_SEQNO ='"+sBarCode.substring(20,22)+"' ");
					// Passes only when a document row matches the document code, the related
					// barcode and the scan sequence.
					if(!ars.next())
						add(Result, p);
					ars.close();
					trans.conn.commit();
					trans.disConnect();
					trans = null;
				} catch(Exception e) {
					// On failure the transaction is rolled back and closed, and the exception is
					// rethrown, which getLogicHashMap turns into a rule error.
					trans.conn.rollback();
					trans.disConnect();
					trans = null;
					e.printStackTrace();
					throw e;
				}finally{
					// Runs only when neither path above has already closed the transaction and
					// cleared trans.
					if(trans != null){
						trans.conn.commit();
						trans.disConnect();
						trans =null;
					}
				}
			}
		}else{
			// An application without any barcode row is reported.
			add(Result, p);
			rs.close();
		}
	}

	/**
	 * 检查放款前检查清单是否完成：
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCklstData(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		// Checklist rows belong to the credit application the contract came from (its
		// RelativeSerialNo), limited to items flagged for checking before putout.
		String sSerialNo = ContractPool.getString("RelativeSerialNo");
		ArrayList<ASValuePool> p1  = createDataSet(" select CheckResult from CKLST_DATA where ObjectNo = '"+sSerialNo+"' and ObjectType = 'SWCreditApply' and BeforePutoutCheck = '1' ",Sqlca.conn);
		for(ASValuePool pv : p1){
			String sCheckResult = pv.getString("CheckResult");
			// One unfinished item is enough: a result that is empty, 0, 2 or 3 reports once and
			// ends the scan.
			if(sCheckResult.equals("") || sCheckResult.equals("2") || sCheckResult.equals("3") || sCheckResult.equals("0")){
				add(Result, p);//检查不通过
				return;
			}
		}
	}
	
	/**
	 * 检查划扣信息及转账账户审批状态
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkAccount(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool != null) {
			String sPutOutType = MainPool.getString("PutOutType");
			String sMainReturnType = MainPool.getString("DeductAccNoStatus");
			// Putouts of a type other than 030 need a DeductAccNoStatus other than empty or 2.
			if(!sPutOutType.equals("030") && (sMainReturnType.equals("") || sMainReturnType.equals("2")))
				add(Result, p);
			// The first account row of type 03 without inbound approval 1, or of type 02 without
			// both approvals 1, reports and ends the scan; together with the test above, one call
			// can report p twice.
			for(ASValuePool pl : AccountPool){
				String sAccountType = pl.getString("AccountType");
				String sApproveInStatus = pl.getString("ApproveInStatus");
				String sApproveOutStatus = pl.getString("ApproveOutStatus");
				if(sAccountType.equals("03") && !sApproveInStatus.equals("1")){
					add(Result, p);
					return;
				}else if(sAccountType.equals("02") && (!sApproveInStatus.equals("1") || !sApproveOutStatus.equals("1"))){
					add(Result, p);
					break;
				}
			}
		}
	}
	
	/**
	 * 检查抵押物信息是否正确
	 * @param Result
	 * @param CheckCode
	 * @throws Exception
	 */
	public void checkGuaranty(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> CheckCode) throws Exception {
		if(MainPool != null) {
			ArrayList<String> sErrorCode = new ArrayList<String>();
			// The first failing collateral row ends the scan, so at most one code is raised. Code
			// 1: type starting with 020 and ManStatus 01 or 02 or AppFlag not 1. Code 2: type
			// starting with 030 and AppFlag not 1. Code 3: type 030070 with AppFlag 1 whose Date6
			// is earlier than the application's MaturityDate.
			for(ASValuePool pa : Guarantylist) {
				String sManStatus = pa.getString("ManStatus");
				String sAppFlag = pa.getString("AppFlag");
				String sGType = pa.getString("GuarantyType");
				String paDate6 = pa.getString("DATE6");
				
				System.out.println("sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGType+"=="+paDate6);
				if(sGType.equals("020010") && (sManStatus.equals("01") || sManStatus.equals("02") || !sAppFlag.equals("1"))) {
					sErrorCode.add("1");
					break;
				}else if(sGType.startsWith("020") && (sManStatus.equals("01") || sManStatus.equals("02") || !sAppFlag.equals("1"))) {
					sErrorCode.add("1");
					break;
				}else if(sGType.equals("020030") && (sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1"))) {
					sErrorCode.add("1");
					break;
				}else if(sGType.equals("030010") && !sAppFlag.equals("1")) {
					sErrorCode.add("2");
					break;
				}else if(sGType.startsWith("030") && !sAppFlag.equals("1")) {
					sErrorCode.add("2");
					break;
				}else if(sGType.equals("030070")) {
					String sMaturityDate = MainPool.getString("MATURITYDATE");
					// A row missing either date is skipped and the scan moves on to the next
					// collateral.
					if("".equals(paDate6) || paDate6.length() == 0 || "".equals(sMaturityDate) || sMaturityDate.length() == 0)
						continue;//没有到期日时，跳过该抵押物
					// The dates are compared as strings, so both must use the same format.
					if(paDate6.compareTo(sMaturityDate) < 0){
						sErrorCode.add("3");
						break;
					}
				}
			}
			add(Result, CheckCode, sErrorCode);
		}
	}
	
	/**
	 * 额外担保信息校验
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkGuarantyConInfo(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool != null && PutOutPlanPool != null) {
			// This local bCheck is separate from the field that add reads.
			boolean bCheck = false;
			String sPutOut = PutOutPlanPool.getString("PutOutVouch");//额外担保方式
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			// The IN list starts with an empty quoted value so it stays valid SQL; each qualifying
			// guaranty contract appends ,'SerialNo' to it.
			String sFinalSerialNo = "''";
			String sSql = " select GC.SerialNo,GC.LineID,GC.AssureTermType from GUARANTY_CONTRACT GC,BUSINESS_CONTRACT BC,CONTRACT_RELATIVE CR where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' and BC.SerialNo = '"+sContractSerialNo+"' and GC.VouchType = '010' ";
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			while(rs.next()) {
				String sLineID = rs.getString("LineID");//额度编号
				String sAssureTermType = DataConvert.toString(rs.getString("AssureTermType"));//保证期限类型
				String sFinalSerial = DataConvert.toString(rs.getString("SerialNo"));//担保合同编号
				if(sLineID != null && !sLineID.equals("")) {
					String sCycleFlag = CalcBalance.calcGuarantyBalance(sLineID, Sqlca.conn).getString("CycleFlag");//是否循环
					System.out.println("sCycleFlag="+sCycleFlag+",sAssureTermType="+sAssureTermType+",sPutOutVouch="+sPutOut);
					// A guaranty contract qualifies when its line's CycleFlag is 1 and its
					// AssureTermType is 02, and only while the plan's PutOutVouch is 03010.
					if(sCycleFlag.equals("1") && sAssureTermType.equals("02") && sPutOut.equals("03010")){
						sFinalSerialNo += ",'"+sFinalSerial+"'";
						bCheck = true;
					}
				}
			}
			rs.close();
			System.out.println(sFinalSerialNo);
			if(bCheck){
				bCheck = false;
				// bCheck is reused here: it is reset, then set by the first collateral with
				// ManStatus 01, 02 or 03 or AppFlag not 1, which reports the rule.
				for(ASValuePool pa : Guarantylist) {
					String sManStatus = pa.getString("ManStatus");
					String sAppFlag = pa.getString("AppFlag");
					String sGType = pa.getString("GuarantyType");
					System.out.println("sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGType);
					if(sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1")) {
						bCheck = true;
						add(Result, p);
						break;
					}
				}
				// When every collateral passes, the qualifying guaranty contracts are set to
				// ContractStatus 030.
				if(!bCheck){
					Sqlca.executeSQL(" update GUARANTY_CONTRACT set ContractStatus = '030' where SerialNo in("+sFinalSerialNo+") ");
				}
			}
		}
	}
	
	/**
	 * 检查审批意见
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkOpinion(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		// A null OpinionPool means init found no opinion for this task.
		if(OpinionPool == null)
			add(Result, p);
	}
	/**
	 * 检查授信审批最新意见
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkAppOpinion(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		// Takes the PhaseChoice of the approved opinion with the highest OpinionNo on the credit
		// application behind the contract; when no row exists, maxNo becomes empty and nothing is
		// reported.
		String maxNo=Sqlca.getString(" select PhaseChoice from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ObjectNo in(select RelativeSerialNo from BUSINESS_CONTRACT where SerialNo = '"+sContractSerialNo+"') and ObjectType = 'SWCreditApply' and ApproveFlag = '1')");
		if(maxNo == null ){maxNo="";
		}
		// Only PhaseChoice 020 reports.
		if(maxNo.equals("020")){
			add(Result, p);
		}
	}
	
	/**
	 * 检查划扣信息
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkDeductAccByNew(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {

		
	}
	
	/**
	 * Codes follow the application's CreditSubType. 01 raises 1 for a term over 12 months and 3
	 * for a MainReturnType other than 4; 02 raises 2 unless MainReturnType is 1 or 2; any other
	 * sub-type raises 4. Code 5 comes from the first collateral of type 020010 with ManStatus 01,
	 * 02 or 03 or an AppFlag other than 1.
	 */
	public void checkCredit(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(MainPool == null) return;
		ArrayList<String> sErrorCode = new ArrayList<String>();
		String sCreditSubType = MainPool.getString("CreditSubType");
		int iLoanTerm = MainPool.getInt("LoanTerm");
		String sMainReturnType = MainPool.getString("MainReturnType");
		if(sCreditSubType.equals("01")){
			if(iLoanTerm > 12) sErrorCode.add("1");
			if(!sMainReturnType.equals("4")) sErrorCode.add("3");
		}else if(sCreditSubType.equals("02")) {
			if(!sMainReturnType.equals("1") && !sMainReturnType.equals("2")) sErrorCode.add("2");
		}else  sErrorCode.add("4");
		
		for(ASValuePool pa : Guarantylist) {
			String sManStatus = pa.getString("ManStatus");
			String sAppFlag = pa.getString("AppFlag");
			String sGType = pa.getString("GuarantyType");
			System.out.println("额度sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGType);
			if(sGType.equals("020010") && (sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1"))) {
				sErrorCode.add("5");
				break;
			}
		}
		
		add(Result, p, sErrorCode);
	}
	
	/**
	 * 检查账户信息：只能有一个出账账号
	 * @throws Exception 
	 */
	public void checkAccountInfo(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception  {
		// Exactly one account row is required; no rows or several rows report.
		if(AccountPool == null || AccountPool.size() != 1) add(Result, p);		
	}	
	/**
	 * 检查当前节点是否与流程最新任务节点一致
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void CheckPhaseNo(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		String sSerialNo = MainPool.getString("SERIALNO");
		String sPhaseNo =  DataConvert.toString((String) this.getAttribute("PhaseNo"));//节点编号
		String sPhaseNo2 = DataConvert.toString(Sqlca.getString(" select PhaseNo from flow_task where SerialNo = (select max(SerialNo) from flow_task where ObjectType = 'SWPutOutApply' and ObjectNo = '"+sSerialNo+"' )" ));
		// Phase 0000 skips the test; in any other phase, the phase attribute must equal the phase
		// of the flow_task row with the highest SerialNo for this application.
		if(sPhaseNo.equals("0000"))
			return;
		if(sPhaseNo2 == null) return;
		if(!sPhaseNo.equals(sPhaseNo2)){
			add(Result,p);
		}
	}
	public void CheckTurnCountATM(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if (MainPool == null)
			return;
		double dBUSINESSSUM = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		double dBUSINESSSUM2 = Sqlca
				.getDouble("select nvl(Sum(Sum),0) as TurnSum from putout_account where RelativeSerialNo= '"
						+ MainPool.getString("SERIALNO") + "' and AccountType = '03'");
		// Reports when the amounts on type 03 account rows add up to more than the application
		// amount; nvl turns a missing sum into 0.
		if (dBUSINESSSUM2 > dBUSINESSSUM) {
			add(Result, p);
		}
	}
	
	/**
	 * 额度使用判断：使用额度不能超过机构控制额度
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCreditScale(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(MainPool == null) return;
		ArrayList<String> sErrorCode = new ArrayList<String>();//错误码
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);//系统日期
		String sOrgID = MainPool.getString("OperateOrgID");//机构编号

		// Control rows of the orgs in the applicant org's ORG_BELONG set, at OrgLevel 0 or 3 and
		// in force on the business date, sorted so that level 3 rows come first.
		ArrayList<ASValuePool> p5 = createDataSet(" select OC.*,OI.OrgLevel from ORG_CONTROL OC,ORG_INFO OI where OC.OrgID = OI.OrgID and OI.OrgLevel in ('0','3')  and BeginDate <= '"+sToday+"' and EndDate >= '"+sToday+"'" +
				" and OC.OrgID in (select OrgID from ORG_BELONG where BelongOrgID = '"+sOrgID+"')" +
				" order by OrgLevel desc " ,Sqlca.conn);
		if(p5.size() != 0){//查询到机构控制额度
			String sOrgLevel = "",sOrgID5 = "";//机构等级
			double dLoanLimit = 0.0,dUseSum = 0.0;//额度使用量
			// The loop stops at the first level 3 row; without one it ends on the last level 0
			// row, whose org and limit are then used.
			for(ASValuePool p6 : p5){
				sOrgLevel = p6.getString("OrgLevel");
				sOrgID5 = p6.getString("OrgID");
				dLoanLimit = DataConvert.toDouble(p6.getString("LoanLimit"));
				if(sOrgLevel.equals("3"))
					break;
			}
			
			// Usage is the new amount plus the normal and overdue balances of active loans in the
			// orgs listed as BelongOrgID of the chosen org. Example: limit 10,000,000, balances
			// 9,800,000 and amount 300,000 give 10,100,000, which raises code 2.
			ASValuePool pSum = createDataPool(" select sum(NormalBalance+OverDueBalance) as Sum from LOAN_BALANCE where LoanStatus in ('0','1','4','5') and OrgID in(select BelongOrgID from ORG_BELONG where OrgID = '"+sOrgID5+"') ",Sqlca.conn);
			dUseSum = DataConvert.toDouble(MainPool.getString("BusinessSum")) + DataConvert.toDouble(pSum.getString("Sum"));
			
			if(dUseSum > dLoanLimit) sErrorCode.add("2");//额度超限
			System.out.println("dLoanLimit="+dLoanLimit+",dUseSum="+dUseSum);
		}else//未配置额度，则拒绝
			sErrorCode.add("1");
		add(Result, p, sErrorCode);
	}
	
	/**
	 * 检查是否存在贷后信息
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCheckUpInfo(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(MainPool == null) return;
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		ArrayList<String> sErrorCode = new ArrayList<String>();//错误码
		
		// Follow-up tasks on the contract and on this application are merged; union drops
		// duplicate type and status pairs.
		ArrayList<ASValuePool> p1 = createDataSet(" select EventType,TaskStatus from CHECKUP_INFO where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'SWContractApply'"
				+" union "
				+ " select EventType,TaskStatus from CHECKUP_INFO where ObjectNo = '"+ObjectNo+"' and ObjectType = 'SWPutOutApply'",Sqlca.conn);
		
		// The first row with EventType 03, 01 or 02 and a TaskStatus other than 03 raises code 1,
		// 2 or 3 and ends the scan.
		for(ASValuePool pa : p1) {
			String sEventType = pa.getString("EventType");
			String sTaskStatus = pa.getString("TaskStatus");
			if(sEventType.equals("03") && !sTaskStatus.equals("03")){
				sErrorCode.add("1");break;
			}else if(sEventType.equals("01") && !sTaskStatus.equals("03")){
				sErrorCode.add("2");break;
			}else if(sEventType.equals("02") && !sTaskStatus.equals("03")){
				sErrorCode.add("3");break;
			}
		}
		
		add(Result, p, sErrorCode);
	}
	
	/**
	 * 检查划扣账号状态
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkDeductAccnoStatus(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
	}
	
	/**
	 * 支付方式：借款金额大于等于30万，不可支持现金支付
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkPayMentMode(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		if(ContractPool == null) return;
		ArrayList<String> sErrorCode = new ArrayList<String>();//错误码
		double dBusinessSum = DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));
		String sPaymentMode = ContractPool.getString("PAYMENTMODE");
		String sCustomerName = ContractPool.getString("CUSTOMERNAME");
		String sDeductAccno = MainPool.getString("DEDUCTACCNO");
		// An empty payment mode raises code 3 and is then treated as mode 0. Example: no mode and
		// a contract of 500,000 raise codes 3 and 1.
		if("".equals(sPaymentMode) || sPaymentMode == null){
			sPaymentMode = "0";//堵塞超过30万
			sErrorCode.add("3");
		}
		
		if("0".equals(sPaymentMode) && dBusinessSum >= 300000)
			sErrorCode.add("1");
		// In mode 1, code 2 is raised when the first account row carries the customer's own name
		// or the deduct account number.
		if("1".equals(sPaymentMode)){
			//只检查第一条账户
			if(AccountPool.size() > 0){
				ASValuePool pa = AccountPool.get(0);
				String sAccName = pa.getString("ACCOUNTINNAME");
				String sAccNo = pa.getString("ACCOUNTINNO");
				if(sCustomerName.equals(sAccName) || sDeductAccno.equals(sAccNo)){
					sErrorCode.add("2");
				}
					
			}
		}
		add(Result, p, sErrorCode);
	}
	
	/**
	 * 检查授信使用量
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCreditLine(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(ContractPool == null)
			return;
		ArrayList<String> sErrorCode = new ArrayList<String>();
		String sContractNo = ContractPool.getString("SerialNo");
		// Loads the credit usage object for the contract, recalculates it and saves it, so this
		// check writes data even when it reports nothing.
		CreditSingleObject o = new CreditSingleObject();
		o.load(Sqlca.conn, sContractNo);
		o.calcBalance();//计算额度占用
		o.saveData(Sqlca.conn);
		int iErr = 0;
		ArrayList<ASValuePool> aa = new ArrayList<ASValuePool>();
		// Each risk message becomes a child row whose ATTRIBUTE4 equals its own error code, so add
		// reports every message at level Risk. Example: ITEMNO 0301 with two messages gives items
		// 0301000 and 0301001.
		for(String a : o.RiskMessage){
			ASValuePool pa = new ASValuePool();
			pa.setAttribute("ITEMNO", p.getString("ITEMNO")+"00"+iErr);
			pa.setAttribute("ITEMNAME",a);
			pa.setAttribute("ATTRIBUTE2", "Risk");
			pa.setAttribute("ATTRIBUTE4", iErr+"");
			aa.add(pa);
			sErrorCode.add(iErr++ + "");
		}
		
		add(Result, aa, sErrorCode);
	}
	
	/**
	 * 单个产品对应的总额度
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCLLimit(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		
	}
	
	/**
	 * 按照集团对应总产品控制额度
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkCLClusterLimit(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		
	}
	
	/**
	 * 主还款方式为22时，检查LOAN_RPT_PLAN是否有记录
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkLoanRptPlan(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		// Only MainReturnType 22 needs repayment plan rows; the rows are kept in the LoanRptPlan
		// field.
		if("22".equals(MainPool.getString("MAINRETURNTYPE"))){
			LoanRptPlan = createDataSet("select * from LOAN_RPT_PLAN where objectno='"+ObjectNo+"' and objecttype='SWPutOutApply'",Sqlca.conn);
			boolean bEmpty = true;
			// Any non-null row counts as a plan, so an empty result reports.
			for(ASValuePool pl : LoanRptPlan){
				if(pl != null){
					bEmpty = false;
					break;
				}
			}
			if(bEmpty){
				add(Result,p);
			}
		}
		
	}
	
	/**
	 * 检查还款来源及还款期数
	 * @param Result
	 * @param p
	 * @throws Exception 
	 */
	public void checkReturnType(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;

		String sMainReturnType = DataConvert.toString(MainPool.getString("MainReturnType"));//还款方式
		String sReturnType = DataConvert.toString(MainPool.getString("ReturnType"));//还款来源
		String sReturnPeriod = DataConvert.toString(MainPool.getString("ReturnPeriod"));//还款期数
		String sBusinessSubType = DataConvert.toString(MainPool.getString("BusinessSubType"));//产品子品种编号
		// Sub-types starting with 3140, 3150, 3160 or 3170, and MainReturnType 22, need no
		// repayment source or period; any other application missing either one is reported.
		if(sBusinessSubType != null && (sBusinessSubType.startsWith("3140") || sBusinessSubType.startsWith("3150") || sBusinessSubType.startsWith("3160") || sBusinessSubType.startsWith("3170") || "22".equals(sMainReturnType)) ){
			return;
		}else if("".equals(sReturnType) || "".equals(sReturnPeriod)){
			add(Result, p);
		}
	}
	
	/**
	 * 循环类授信出账：还款方式为4时，出账期限不能大于参数值
	 * @param Result
	 * @param p
	 * @param sParValue
	 * @throws Exception
	 */
	public void checkLoanTerm(ArrayList<ICheckItem> Result, ASValuePool p,String sParValue) throws Exception {
		if(MainPool == null) return;
		// Reads the CycleFlag of the credit contract named in RELATIVECREDITNO.
		String sContractSN = ContractPool.getString("RELATIVECREDITNO");
		String sBusinessType = Sqlca.getString("select bc.CycleFlag from business_contract bc where bc.serialno='"+sContractSN+"'");
		int iLoanTerm = DataConvert.toInt(MainPool.getString("LoanTerm"));
		String sMainReturnType = DataConvert.toString(MainPool.getString("MainReturnType"));//还款方式
		// sParValue comes from a rule written as checkLoanTerm@N. Example: N 12, CycleFlag 1,
		// MainReturnType 4 and a term of 18 months report the rule.
		if("1".equals(sBusinessType) && iLoanTerm>DataConvert.toInt(sParValue) && "4".equals(sMainReturnType)){
			add(Result, p);
		}
	}
	
	/**
	 * 计算利率后：浮动方式与币别对应关系：RMB：01 其他币种：02
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkRateFloatType(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> p) throws Exception {
		ArrayList<String> sErrorCode = new ArrayList<String>();
		if(MainPool == null) return;
		String sRateFloatType = MainPool.getString("RATEFLOATTYPE");
		// An empty float type or currency skips the check.
		if(sRateFloatType == null || "".equals(sRateFloatType))
			return;
		String sCurrency = DataConvert.toString(MainPool.getString("CURRENCY"));
		if("".equals(sCurrency))
			return;
		// RMB must use float type 01 (code 1 otherwise) and every other currency type 02 (code 2
		// otherwise).
		if("RMB".equals(sCurrency)){
			if(!"01".equals(sRateFloatType)){
				sErrorCode.add("1");
			}
		}else{
			if(!"02".equals(sRateFloatType)){
				sErrorCode.add("2");
			}
		}
		add(Result, p, sErrorCode);
	}
	
	/**
	 * 检查手续费信息提醒
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkFeeInfo(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(FeePool == null) return;
		// For putouts of a type other than 030, one Alarm item is always added straight to Result,
		// bypassing add, so the bCheck field and the row's ATTRIBUTE2 have no effect; its name
		// carries an HTML table of fees or a no-fee message.
		if(!"030".equals(DataConvert.toString(MainPool.getString("PUTOUTTYPE")))){
			String sErrorInfo = "";
			if(FeePool.size() != 0){
				sErrorInfo="<table style='border-collapse:collapse;border:none;mso-border-alt:solid' height=100% bgcolor=\"#F0F1DE\"><tr><td>本次出账费用信息提醒 :</td></tr>";
				for(ASValuePool pa:FeePool){
					String sFeeType = DataConvert.toString(pa.getString("FEETYPE"));
					double dFeeBalance = DataConvert.toDouble(pa.getString("FEEBALANCE"));
					String sCurrency = DataConvert.toString(pa.getString("CURRENCY"));
					// Currency and fee type codes are turned into display names through
					// Code_Library, with two queries per fee row.
					String sCurrency_ = Sqlca.getString("Select ItemName from Code_Library where CodeNo='Currency' and IsInUse='1' and ItemNo='"+sCurrency+"'");
					String sFeeType_ = Sqlca.getString("Select ItemName From Code_Library Where CodeNo='LoanFeeType' and IsInUse='1' and ItemNo='"+sFeeType+"'");
					sErrorInfo+=" <tr> <td >"+sFeeType_+"</td>"
							+"<td>"+sCurrency_+"</td>"
							+"<td>"+DataConvert.toMoney(dFeeBalance)+"</td>"
							+"</tr>";
				}
				sErrorInfo+="</table>";
			}else{
				sErrorInfo="本次出账未录入手续费信息！";
			}
			Result.add(new CheckItem(p.getString("ITEMNO"),sErrorInfo,"Alarm"));
		}
	}
	
	/**
	 * 检查转账账户信息：转账及费用总条数不能超过参数配置的条数
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkTurnAccount(ArrayList<ICheckItem> Result, ASValuePool p,String sMax,String pabMax ,String sdbMax ) throws Exception {
		if(ContractPool == null) return;
		if(MainPool == null) return;
		int iMax = DataConvert.toInt(sMax);
		int iPABMax = DataConvert.toInt(pabMax);
		int iSDBMax = DataConvert.toInt(sdbMax);
		String sOccurType = DataConvert.toString(ContractPool.getString("OCCURTYPE"));//发生类型
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));//业务品种
		String bankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));

		System.out.println("PABMax = "+iPABMax);
		System.out.println("SDBMax = "+iSDBMax);
		System.out.println("AccountPool = "+AccountPool.size());
		System.out.println("FeePool = "+FeePool.size());
		
		// Arguments come from a rule written as checkTurnAccount@max@pabMax@sdbMax. For ordinary
		// putouts, two rows of the bank's limit are reserved. Example: PAB limit 10, 5 accounts
		// and 4 fees give 10-5-4-2 = -1, which reports with a stated limit of 8.
		if(!"020".equals(sOccurType) && !"2170100".equals(sBusinessType)){
			
			if("PAB".equals(bankFlag)  && iPABMax-AccountPool.size()-FeePool.size()-2 < 0 ){
				p.setAttribute("ITEMNAME", "甲行主机转账以及费用总条数不能超过"+(iPABMax-2)+"条");
				add(Result,p);
			}else if("SDB".equals(bankFlag) && iSDBMax-AccountPool.size()-FeePool.size()-2 < 0 ){
				p.setAttribute("ITEMNAME", "乙行主机转账以及费用总条数不能超过"+(iSDBMax-2)+"条");
				add(Result,p);
			}
		}else{
			//借新还旧/委托贷款情况下，转账及费用条数不能超过参数值
			if(AccountPool.size()+FeePool.size() > iMax){
				p.setAttribute("ITEMNAME", "借新还旧/委托贷款费用以及转账条数不能超过"+iMax+"条");
				add(Result,p);
			}
		}
	}
	
	/**
	 * 保证金限制：按客户类型比较保证金金额与参数值
	 * @param Result
	 * @param p
	 * @param sPersonal
	 * @param sPersonalBank
	 * @throws Exception
	 */
	public void checkBailSum(ArrayList<ICheckItem> Result, ASValuePool p,String sPersonal,String sPersonalBank) throws Exception {
		if(MainPool == null) return;
		String sCustomerType = DataConvert.toString(MainPool.getString("CustomerType"));//客户类型
		String SerialNo = DataConvert.toString(MainPool.getString("SerialNo"));//出账申请流水号
		ASResultSet rs = null;
		String sSql = "select BailSum from Bail_Info where objectno='"+SerialNo+"' and ObjectType = 'SWPutOutApply' and status in('10','20','30')";
		rs = Sqlca.getASResultSet(sSql);
		double dBailSum = 0;
		// Customer types 03 and 04 compare each bail amount with sPersonal, and type 05 with
		// sPersonalBank; the first amount below the limit reports once. Other customer types are
		// not compared.
		if("03".equals(sCustomerType) || "04".equals(sCustomerType)){
			while(rs.next()){
				dBailSum = DataConvert.toDouble(rs.getString("BailSum"));
				if(dBailSum < DataConvert.toDouble(sPersonal)){
					add(Result,p);
					break;
				}
			}
		}else if("05".equals(sCustomerType)){
			while(rs.next()){
				dBailSum = DataConvert.toDouble(rs.getString("BailSum"));
				if(dBailSum < DataConvert.toDouble(sPersonalBank)){
					add(Result,p);
					break;
				}
			}
		}
		// The result set is released through its statement on every path, including when no branch
		// read it.
		rs.getStatement().close();
	}
	
	/**
	 * 检查扣款账号：子品种为3140时，扣款账号必须以13开头
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkDeductAccNo(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		String sBusinessSubType = DataConvert.toString(MainPool.getString("BUSINESSSUBTYPE"));//产品子品种编号
		// Only sub-types starting with 3140 are checked.
		if(sBusinessSubType.startsWith("3140")){
			String sDeductAccno = DataConvert.toString(MainPool.getString("DEDUCTACCNO"));//扣款账号
			if(!sDeductAccno.startsWith("13")){
				add(Result,p);
			}
		}
	}
	/**
	 * 检查放款账号状态
	 * @param Result
	 * @param p
	 * @throws Exception
	 */
	public void checkPaymentAccount(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		if(MainPool == null) return;
		String sPutOutCardID = MainPool.getString("PUTOUTCARDID");
		String sSql= "";
		String sLockElements = "";
		if("".equals(sPutOutCardID)){
			return;
		}
		String sReturn = checkAccountTow(sPutOutCardID);
		// On failure, the text after the first @ of the result is appended to the rule name before
		// reporting.
		if(sReturn.startsWith("F")){//失败
			p.setAttribute("ITEMNAME", p.getString("ITEMNAME")+"："+sReturn.substring(sReturn.indexOf("@")+1));
			add(Result,p);
		}
	}	
	
	/**
	 * 校验账号：多银行对应校验 sPutOutCardID 放款账号
	 * @return
	 */
	private String checkAccountTow(String sPutOutCardID){
		//储存返回结果
		String sResult = "F@"+"失败";
		//储存返回状态信息
		boolean bSuccess = true;
		// Returns S@message when the account passes and F@message when it fails; any exception
		// becomes a generic F result, so callers only need the prefix.
		try{
			Array aCertStatusArray = null;//卡状态集合
			Array aAcctStatusArray = null;//账户状态集合
			String sBankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));//银行标识 PAB SDB
			String sCustomerName = ContractPool.getString("CustomerName");//客户姓名
			if("SDB".equals(sBankFlag)){
				// CheckCardAccNo classifies the number; card numbers go in the first query
				// parameter and anything else in the second.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(sPutOutCardID))){//卡号
					CompositeData com = new FCRESBInstance().queryAccountBalanceAndStatus(sPutOutCardID, "", MainPool.getString("CURRENCY"), "", "");
					String sRet_Status = DataConvert.toString((String)ESBInstance.getValue(com, "RET_STATUS"));
					String sClient_Name = DataConvert.toString((String)ESBInstance.getValue(com, "CLIENT_NAME"));
					String sRet_Msg = DataConvert.toString((String)ESBInstance.getValue(com, "RET_MSG"));
					
					String sAcctStatus = DataConvert.toString((String)ESBInstance.getValue(com, "ACCT_STATUS"));
					String sCardStatus = DataConvert.toString((String)ESBInstance.getValue(com, "CARD_STATUS"));
					String sCardStatusCode = DataConvert.toString((String)FCRESBInstance.getValue(com, "CARD_STATUS_CODE"));
					String sAcctStatusCode = DataConvert.toString((String)FCRESBInstance.getValue(com, "ACCT_STATUS_CODE"));
					
					// A query that does not return status S fails with the service's own message.
					if("S".equals(sRet_Status)){//成功
						// Names are compared after removing both ASCII and full-width spaces.
						if(!sCustomerName.replaceAll(" ", "").replaceAll("　", "").equals(sClient_Name.replaceAll(" ","").replaceAll("　",""))){
							return "F@"+"开户户名为"+sClient_Name+"，和"+"主借款人姓名"+"不匹配";
						}
					}else{
						return "F@"+sRet_Msg;
					}
					// normalStatus answers in the form flag@description, and a false flag fails
					// the check with that description.
					String sAcctStatusReturn = ESBTransaction.normalStatus(Sqlca, sAcctStatusCode, "AcctStatus");
					String sCardStatusReturn = ESBTransaction.normalStatus(Sqlca, sCardStatusCode, "CardStatus");
					// When the service returns neither an account status nor a card status, the
					// check fails.
					if("".equals(sAcctStatus) && "".equals(sCardStatus)){
						return "F@"+"卡状态或者账户状态查询失败(无状态返回)";
					}else{
						//'C' 注销(销户) 'A' 激活 
						if("C".equals(sAcctStatus)){
							bSuccess =false;
						}
						if("C".equals(sCardStatus)){
							bSuccess =false;
						}
						if(bSuccess==false){
							sResult = "F@"+"卡状态<已消户>;";
						}
						if(bSuccess==false){
							sResult = "F@"+"账户状态<已消户>;";
						}
						if(sAcctStatusReturn.contains("@")&&bSuccess==true){
							if(sAcctStatusReturn.split("@")[0].equals("false")){
								sResult = "F@"+"开户行帐户"+sAcctStatusReturn.split("@")[1];
								bSuccess=false;
							}
						}
						if(sCardStatusReturn.contains("@")&&bSuccess==true){
							//开户行卡
							if(sCardStatusReturn.split("@")[0].equals("false")){
								sResult = "F@"+"开户行卡"+sCardStatusReturn.split("@")[1];
								bSuccess=false;
							}
						}
					}
					if(bSuccess==true){
						sResult = "S@"+"账户信息正常;"+sRet_Msg; 
					}
					return sResult;
				}else{
					// The account number path looks up only the account status code, not the card
					// status code.
					CompositeData com = new FCRESBInstance().queryAccountBalanceAndStatus("", sPutOutCardID, MainPool.getString("CURRENCY"), "", "");
					String sRet_Status = DataConvert.toString((String)ESBInstance.getValue(com, "RET_STATUS"));
					String sClient_Name = DataConvert.toString((String)ESBInstance.getValue(com, "CLIENT_NAME"));
					String sRet_Msg = DataConvert.toString((String)ESBInstance.getValue(com, "RET_MSG"));
					
					String sAcctStatus = DataConvert.toString((String)ESBInstance.getValue(com, "ACCT_STATUS"));
					String sCardStatus = DataConvert.toString((String)ESBInstance.getValue(com, "CARD_STATUS"));
					String sCardStatusCode = DataConvert.toString((String)FCRESBInstance.getValue(com, "CARD_STATUS_CODE"));
					String sAcctStatusCode = DataConvert.toString((String)FCRESBInstance.getValue(com, "ACCT_STATUS_CODE"));
					
					if("S".equals(sRet_Status)){//成功
						if(!sCustomerName.replaceAll(" ", "").replaceAll("　", "").equals(sClient_Name.replaceAll(" ","").replaceAll("　",""))){
							return "F@"+"开户户名为"+sClient_Name+"，和"+"主借款人姓名"+"不匹配";
						}
					}else{
						return "F@"+sRet_Msg;
					}
					String sAcctStatusReturn = ESBTransaction.normalStatus(Sqlca, sAcctStatusCode, "AcctStatus");
					if("".equals(sAcctStatus) && "".equals(sCardStatus)){
						return "F@"+"卡状态或者账户状态查询失败(无状态返回)";
					}else{//存在卡状态，账户状态，判断
						//'C' 注销(销户) 'A' 激活 
						if("C".equals(sAcctStatus)){
							bSuccess =false;
						}
						if(bSuccess==false){
							sResult = "F@"+"账户状态<已消户>;";
						}
						if(sAcctStatusReturn.contains("@") && bSuccess==true){
							if(sAcctStatusReturn.split("@")[0].equals("false")){
								sResult = "F@"+"开户行帐户"+sAcctStatusReturn.split("@")[1];
								bSuccess=false;
							}
						}
					}
					if(bSuccess==true){
						sResult = "S@"+"账户信息正常;"+sRet_Msg; 
					}
					return sResult;
				}
			}else{//PAB
				//key储存状态码 value储存状态描述
				String sCardStatus = "";
				String sAcctStatus = "";
				boolean bCardStatus = true;//卡号状态
				boolean bAcctStatus = true;//卡对应账户状态
				// Card and account status codes that block a payout, with the text shown for each;
				// any code missing from a map passes.
				HashMap<String, String> CertStatus = new HashMap<String,String>();
				CertStatus.put("80", "卡已取消");
				CertStatus.put("74", "银行卡书面挂失");
				CertStatus.put("71", "法院要求冻结");
				CertStatus.put("72", "停止付款");
				CertStatus.put("75", "等待身份验证（已激活-丙机构网点位置）");
				CertStatus.put("76", "等待身份验证（未激活-丙机构网点位置）");
				CertStatus.put("77", "等待身份验证（已激活——非丙机构网点位置）");
				CertStatus.put("78", "等待身份验证（未激活——非丙机构网点位置）");
				CertStatus.put("79", "卡已丢弃");
				CertStatus.put("90", "过期卡");
				HashMap<String,String> AcctStatus = new HashMap<String,String>();//存放账户状态描述
				AcctStatus.put("42", "法院冻结");
				AcctStatus.put("43", "止付");
				AcctStatus.put("44", "等待身份认证（卡与账户未激活）");
				AcctStatus.put("46", "转收益");
				AcctStatus.put("47", "等待身份认证（卡激活，账户未激活）");
				AcctStatus.put("70", "不收不付");
				// Card and account numbers are queried the same way; anything CheckCardAccNo does
				// not classify fails at once.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(sPutOutCardID)) || "AccNo".equals(OCIConfig.CheckCardAccNo(sPutOutCardID))){//卡号或账号
					CompositeData com = new FCRESBInstance().queryAccountStatus(sPutOutCardID, MainPool.getString("CURRENCY"), "", "",MainPool.getString("OPERATEORGID"), MainPool.getString("INPUTUSERID"));
					String sRet_Status = DataConvert.toString((String)FCRESBInstance.getValue(com, "RET_STATUS"));
					String sRet_Msg = DataConvert.toString((String)FCRESBInstance.getValue(com, "RET_MSG"));
					if("S".equals(sRet_Status)){//成功
						String sAccounName = DataConvert.toString((String)FCRESBInstance.getValue(com, "ACCT_NAME"));
						if(sCustomerName.replaceAll(" ", "").replaceAll("　", "").equals(sAccounName.replaceAll(" ","").replaceAll("　",""))){
							
							//卡状态
							aCertStatusArray = (Array)FCRESBInstance.getValue(com, "CERT_ARRAY");
							//账户状态
							aAcctStatusArray = (Array)FCRESBInstance.getValue(com, "ACCT_ARRAY");
						}else{
							return "F@"+"开户户名为"+sAccounName+"，和"+"主借款人姓名"+"不匹配";
						}
					}else{
						return "F@"+sRet_Msg;
					}
					// Both status arrays must be returned for the check to go on.
					if(aAcctStatusArray == null || aCertStatusArray==null){
						return "F@"+"卡状态或者账户状态查询失败";
					}else{
						Array aCertStatusPrrpertyArray = null;//卡状态信息
						Array aAcctPrrpertyStatusArray = null;//账户状态信息
						// Scans every property status of every card; the first code found in
						// CertStatus stops both loops through the label.
						L:for(int s = 0 ; s < aCertStatusArray.size();s++){
							aCertStatusPrrpertyArray = (Array)FCRESBInstance.getValue(aCertStatusArray.getStruct(s), "CERT_PROPERTY_ARRAY");
							if(aCertStatusPrrpertyArray!=null){
								for(int sArray=0;sArray<aCertStatusPrrpertyArray.size();sArray++){
									sCardStatus = DataConvert.toString((String)FCRESBInstance.getValue(aCertStatusPrrpertyArray.getStruct(sArray), "CERT_STATUS"));
									if(CertStatus.get(sCardStatus)!=null && !"".equals(CertStatus.get(sCardStatus))){
										bCardStatus = false;
										break L;//跳出外层循环
									}
								}
							}
						}
						// Account statuses are scanned only while the card has passed.
						L:for(int acct=0;acct<aAcctStatusArray.size() && bCardStatus==true;acct++){
							aAcctPrrpertyStatusArray = (Array)FCRESBInstance.getValue(aAcctStatusArray.getStruct(acct), "ACCT_PROPERTY_ARRAY");
							if(aAcctPrrpertyStatusArray!=null){
								for(int sArray=0;sArray<aAcctPrrpertyStatusArray.size();sArray++){
									sAcctStatus = DataConvert.toString((String)FCRESBInstance.getValue(aAcctPrrpertyStatusArray.getStruct(sArray), "ACCT_STATUS"));
									if(AcctStatus.get(sAcctStatus)!=null && !"".equals(AcctStatus.get(sAcctStatus))){
										bAcctStatus = false;
										break L;//跳出外层循环
									}
								}
							}
						}
						// The failure text is the description of the blocking code.
						if(bCardStatus==false){
							sResult = "F@"+CertStatus.get(sCardStatus);
						}
						if(bAcctStatus==false){
							sResult = "F@"+AcctStatus.get(sAcctStatus);
						}
						if(bCardStatus==true && bAcctStatus==true){
							sResult = "S@"+"账户信息正常";
						}
					}
					return sResult;
				}else{
					return "F@"+"该卡号帐号位数异常";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return "F@"+"异常情况，请重新校验账户信息！";
		}
	}
	
	//划扣账号的校验返回逻辑
	public void checkDeductAccNoToo(ArrayList<ICheckItem> Result, ASValuePool p) throws Exception {
		// For putouts of a type other than 030 that carry a deduct account, customer types 03 and
		// 04 are reported.
		if(MainPool == null) return;
		if("030".equals(MainPool.getString("PUTOUTTYPE")))
			return;
		if("".equals(MainPool.getString("DEDUCTACCNO")))
			return;//没有卡号，则不进行校验
		String sCustomerType = MainPool.getString("CUSTOMERTYPE");
		if("03".equals(sCustomerType)||"04".equals(sCustomerType)){
			add(Result,p);
		}
	}
	
}
