/*
 * Runs the configured pre-disbursement checks for one putout application and returns the failed
 * check points as CheckItem entries. init loads the related accounts, contract, plan, sibling
 * putouts, guaranties, guaranty contracts and flow opinion into public fields, then reads the
 * applicable check codes from CODE_LIBRARY. getLogicHashMap calls init first, groups child codes
 * under four-digit parents, and dispatches each code to the method or script named in its
 * ATTRIBUTE4. Single-point checks add their own code row to Result on failure; multi-point checks
 * collect child suffixes and pass them to add(Result, list, suffixes). Several checks also write
 * computed totals or statuses back to the database.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Check methods are looked up by name with getMethod, so each dispatched one must stay public. Its
 * parameters must be (ArrayList, ASValuePool) or (ArrayList, ArrayList), optionally followed by
 * one String parameter for each extra "@" part of ATTRIBUTE4.
 */
public class BusinessPutOutCheck extends LogicCheck{
	
	/**
	 * Rows of PUTOUT_ACCOUNT whose RelativeSerialNo is the object number; checkAccount,
	 * checkPayMentMode, checkPutOutAccount and checkAccountInBankName iterate it.
	 */
	public ArrayList<ASValuePool> AccountPool = null; //出账放款入账账户
	public ASValuePool ContractPool = null; //合同信息
	public ASValuePool PutOutPlanPool = null; //出账计划信息
	public ArrayList<ASValuePool> PutOutList = null; //合同项下出账信息
	/**
	 * After getLogicHashMap has grouped the codes, this list holds only the rows that were not
	 * absorbed as children of a four-digit parent.
	 */
	public ArrayList<ASValuePool> CheckCode = null;  //校验代码
	public ArrayList<ASValuePool> Guarantylist = null;  //担保信息
	public ArrayList<ASValuePool> GuarantyContractList = null; //担保合同信息
	public ASValuePool OpinionPool = null; //领导审批意见信息
	/**
	 * When true, add reports every failure with status Alarm instead of the row's ATTRIBUTE2
	 * value.
	 */
	public boolean bCheck = false;

	/**
	 * Every query below uses values read from MainPool right after super.init returns, so that
	 * call must come first; until this method runs, all data fields stay null.
	 */
	public void init(String sObjectType, String sObjectNo, Transaction Sqlca) throws Exception {	
		super.init(sObjectType, sObjectNo, Sqlca);	
    	String sSql = "";
    	
    	//查询出账账户信息
    	sSql = " select * from PUTOUT_ACCOUNT where RelativeSerialNo = '" + sObjectNo + "' ";
    	AccountPool = createDataSet(sSql,Sqlca.conn); 
    	
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		String sPlanSerialNo = MainPool.getString("PlanSerialNo");

    	//查询合同信息
    	sSql = " select ProjectNo, SerialNo,CreditMinFloat,RateFloat,OPERATEORGID,CREDITBEGINDATE,CREDITENDDATE,"
    			+"PUTOUTTYPE,RelativeGJJNo,RelativeSerialNo,BUSINESSTYPE,PUTOUTDATE,MATURITYDATE,LOANTERM,BUSINESSSUM,CYCLERATIO,TURNRATIO,FREEZEFLAG,"
    			+" FINISHDATE,INPUTDATE,PAYMENTMODE,CUSTOMERNAME,GOLDFLAG,BETTERRATEFLAG,FUNDSERIALNO,IsAccumulation,cycleflag,BUSINESSRATE "
    			+" from BUSINESS_CONTRACT "
    			+" where SerialNo = '"+sContractSerialNo+"'";
    	ContractPool = createDataPool(sSql, Sqlca.conn);
    	
    	//查询合同项下出账信息
    	sSql = " select SERIALNO,PUTOUTTYPE,PUTOUTSTATUS,BUSINESSSUM,CREDITSUBTYPE,PlanSerialNo from BUSINESS_PUTOUT "
    			+ " where ContractSerialNo = '" + sContractSerialNo + "' ";
    	// The query has no filter on the current application, so the list includes this putout
    	// too, and sums built from it count this application when its status qualifies.
    	PutOutList = createDataSet(sSql,Sqlca.conn);
    	
    	//查询出账计划信息
    	sSql = " select * from PUTOUT_PLAN "
    			+ " where SerialNo = '" + sPlanSerialNo + "'";
    	PutOutPlanPool = createDataPool(sSql, Sqlca.conn);
    	
    	//查询担保信息
    	sSql = " select ManStatus,AppFlag,GuarantyType,Status,Date3,ReportDate,RIGHTID,DEPOSITSERIALNO,BUSINESSKIND,OwnerType from GUARANTY_INFO where GuarantyID in"
    			+ "(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply') ";	
    	// Guaranties linked to the contract through GUARANTY_RELATIVE under object type
    	// CBContractApply; checkGuaranty, checkCredit, checkPutOutDate and the deposit checks loop
    	// over these rows.
    	Guarantylist = createDataSet(sSql,Sqlca.conn);
    	
    	//担保合同列表
    	sSql = " select * from GUARANTY_CONTRACT where VouchType = '010' "
    			+ "and SerialNo in ( select ObjectNo from CONTRACT_RELATIVE  where ObjectType = 'GuarantyContract' and SerialNo='"+sContractSerialNo+"') ";
    	// Only guaranty contracts with VouchType 010 that are linked through CONTRACT_RELATIVE are
    	// kept; checkGuarEntInfo returns at once when this list is empty.
    	GuarantyContractList = createDataSet(sSql,Sqlca.conn);
    	
    	//大额领导审批意见
    	String sPhaseNo = DataConvert.toString((String)getAttribute("PhaseNo"));
    	String sTaskNo = DataConvert.toString((String)getAttribute("TaskNo"));
    	sSql = " select * from FLOW_OPINION where SerialNo = '"+sTaskNo+"' ";
    	OpinionPool = createDataPool(sSql, Sqlca.conn);
    	
    	//取代码项
    	String sBankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));
    	if("".equals(sBankFlag)){ //未设置银行标志时默认按PAB取代码项
    		sBankFlag = "PAB";
    	}
    	// The contract's business type drives both the include filter on ItemDescribe and the
    	// exclude filter on ItemAttribute below.
    	String sBusinessType = ContractPool.getString("BusinessType");  
    	
    	// A row applies when each filter column is null, equals All, or contains the value as a
    	// substring; a row whose ItemAttribute contains the business type is excluded. Because
    	// matching uses like, a listed code also matches any longer value that contains it. The
    	// order by ItemNo is required, because the grouping in getLogicHashMap expects each parent
    	// to be followed directly by its children.
    	sSql = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY " 
    			+ " where CodeNo = 'CBPutOutApplyCheck' and isInUse = '1' "
    			+ " and (ItemDescribe like '%"+sBusinessType+"%' or ItemDescribe is null or ItemDescribe = 'All') "
    			+ " and (Attribute6 like '%"+sBankFlag+"%' or Attribute6 is null or Attribute6 = 'All') "
    			+ " and (Attribute5 like '%"+sPhaseNo+"%' or Attribute5 is null or Attribute5 = 'All') "
    			+ " and (ItemAttribute not like '%"+sBusinessType+"%' or ItemAttribute is null) "
    			+ " and (Attribute1 = 'All' or Attribute1 like '%"+MainPool.getString("PutOutType")+"%' or Attribute1 is null) "
    			+ " order by ItemNo ";
    	CheckCode = createDataSet(sSql, Sqlca.conn);

	}
	
    /**
     * Builds the result in two passes: it first groups child codes under their parents, then
     * dispatches each remaining code. The returned list is the inherited Result field, which is
     * recreated on every call.
     */
    public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	
    	init(sObjectType,sObjectNo, Sqlca);
    	
    	Result = new ArrayList();
    	ArrayList<ASValuePool> temp = null;
    	HashMap<String,ArrayList<ASValuePool>> hm = new HashMap<String,ArrayList<ASValuePool>>();
    	
    	for(int i = 0; i < CheckCode.size(); i++)
        {
        	// A four-digit ITEMNO, measured before trimming, marks a parent. The rows that follow
        	// it and whose trimmed ITEMNO starts with the parent's are moved into temp and removed
        	// from CheckCode; j-- keeps the index on the row that slid into the gap. Example: rows
        	// 0101, 010101, 010102, 0102 give the map entry 0101 -> [010101, 010102] and leave
        	// CheckCode as [0101, 0102].
        	if(CheckCode.get(i).getString("ITEMNO").length()==4)
        	{
        		temp = new ArrayList();
        		for(int j = i+1; j < CheckCode.size();j++)
        		{
        			if(CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()))
        			{
        				temp.add(CheckCode.get(j));
        				CheckCode.remove(j);
        				j--;
        			}
        			else
        			{
        				break;
        			}
        		}
        		// Only parents that actually have children get a map entry. A four-digit code
        		// without children is later dispatched as a single-point check.
        		if(temp.size()>0)
        		{
        			hm.put(CheckCode.get(i).getString("ITEMNO"), temp);
        		}
        	}
        } 

        Class meClass=this.getClass();

        Method method =null;
        // Argument shapes for the plain single-point call (list, code row) and the multi-point
        // call (list, child rows). The arrays are reused across iterations and refilled before
        // each invoke.
        Class parameterTypes[] =new Class[]{java.util.ArrayList.class,com.velvora.are.util.ASValuePool.class};
        Object objArray[]  = new Object[]{null,null};
         
        Class parameterTypes2[] =new Class[]{java.util.ArrayList.class,java.util.ArrayList.class};
        Object objArray2[]  = new Object[]{null,null};
         
        for (ASValuePool ass : CheckCode) {
        	try{
        		// A row with an empty ATTRIBUTE4 runs no check, but it can still be added below
        		// when its ITEMNO has one character.
        		if(!((ass.getString("ATTRIBUTE4")).trim()).equals("")){  //表示有方法对应


        			// RELATIVECODE lists comma-separated codes. If any result recorded earlier in
        			// this loop carries one of them, this check is skipped entirely.
        			if(!isExist(Result,ass.getString("RELATIVECODE")))  //判断是否存在同校验代码的校验
        			{
        				// A leading "!" means ATTRIBUTE4 holds a script expression for runMethod
        				// instead of a Java method name.
        				if((ass.getString("ATTRIBUTE4")).trim().startsWith("!"))  //表示运行一个脚本方法
        				{
        					runMethod(Result, ass);
        				}
        				else if(hm.get(ass.getString("ITEMNO")) == null)  //为单个校验
        				{
        					// With "@", the first part is the method name and each further part is
        					// passed as an extra String argument. Example:
        					// "CheckMaxCountPutOut@1000@5" calls CheckMaxCountPutOut(Result, row,
        					// "1000", "5"), so the parameter array has two fixed slots plus one
        					// slot per extra part.
        					if(ass.getString("ATTRIBUTE4")!=null && ass.getString("ATTRIBUTE4").indexOf("@")!=-1)
        					{
        						String[] attribues=ass.getString("ATTRIBUTE4").trim().split("@");
        						Class[] parameterType=new Class[attribues.length+1];
        						Object[] obj=new Object[attribues.length+1];
        						
        						parameterType[0] = java.util.ArrayList.class;
        						parameterType[1] = com.velvora.are.util.ASValuePool.class;
        						obj[0] = Result;
        						obj[1] =ass;
        						
        						for(int i=1;i<attribues.length;i++)
	            				{
        							parameterType[i+1]=java.lang.String.class;
        							obj[i+1]=attribues[i].trim();
	            				}
        				
        						method = meClass.getMethod(DataConvert.toString(attribues[0]),parameterType);
        						method.invoke(this, obj);
        					}
        					else if(ass.getString("ATTRIBUTE4")!=null){
        						// Without "@", the whole trimmed value must name a public method
        						// taking (ArrayList, ASValuePool). If none matches, getMethod
        						// throws, and the catch below turns that into an error naming the
        						// check.
        						method = meClass.getMethod((ass.getString("ATTRIBUTE4")).trim(),parameterTypes);
        						objArray[0] = Result;
        						objArray[1] = ass;
        						method.invoke(this, objArray);
        					}
        				}
        				else{   //两个及两个以上的校验
        					// Multi-point form: the second argument is the child list from the
        					// grouping map instead of the row. Any "@" parts again become trailing
        					// String arguments, as checkPutout1140150 expects for its one limit
        					// string.
        					if(ass.getString("ATTRIBUTE4")!=null && ass.getString("ATTRIBUTE4").indexOf("@")!=-1)
        					{
        						String[] attribues=ass.getString("ATTRIBUTE4").trim().split("@");
        						Class[] parameterType=new Class[attribues.length+1];
        						Object[] obj=new Object[attribues.length+1];
        						
        						parameterType[0] = java.util.ArrayList.class;
        						parameterType[1] = java.util.ArrayList.class;
        						obj[0] = Result;
        						obj[1] =hm.get(ass.getString("ITEMNO"));
        						for(int i=1;i<attribues.length;i++)
	            				{
        							parameterType[i+1]=java.lang.String.class;
        							obj[i+1]=attribues[i].trim();
	            				}
        						method = meClass.getMethod(DataConvert.toString(attribues[0]),parameterType);
        						method.invoke(this, obj);
        					}
        					else{
	        					method = meClass.getMethod(ass.getString("ATTRIBUTE4").trim(),parameterTypes2);
	            				objArray2[0] = Result;
	            				objArray2[1] = hm.get(ass.getString("ITEMNO"));
	            				method.invoke(this,objArray2);
        					}
        				}
        			}

        		}
            	
	        	// A one-character ITEMNO row is added to Result whatever its check found, with the
	        	// status from ATTRIBUTE2 or Alarm.
	        	if(ass.getString("ITEMNO").length()==1){ //一级校验点直接加入到返回结果中
	        		add(Result, ass);
	        	}

	        }catch(Exception e){
	        	// Any failure, including a missing method or an exception thrown inside the
	        	// invoked check, ends the whole run with a message holding the item number and
	        	// name; later codes are not evaluated.
	        	e.printStackTrace();
	        	throw new Exception("在执行校验"+ass.getString("ITEMNO")+" "+ass.getString("ITEMNAME")+"时出错！");
	        }
		}

	    return Result;
    }
    
	/**
	 * 操作Result，判断是否校验不通过，决定校验显示颜色
	 */
	public void add(ArrayList<ICheckItem> Result, ASValuePool ass) throws Exception {
		
		if(bCheck){
			Result.add(new CheckItem(ass.getString("ITEMNO"), ass.getString("ITEMNAME"), "Alarm"));
		}else{
			// The status string comes from the code row's ATTRIBUTE2, so the configuration decides
			// how a failed point is shown.
			Result.add(new CheckItem(ass.getString("ITEMNO"), ass.getString("ITEMNAME"), ass.getString("ATTRIBUTE2")));	
		}
    }

	/**
	 * Maps suffix codes from a multi-point check to child rows: each child whose trimmed
	 * ATTRIBUTE4 equals an entry in s is added. A suffix listed twice adds the same child twice,
	 * and a suffix with no matching child adds nothing. Example: s = [1, 3] with children whose
	 * ATTRIBUTE4 values are 1, 2 and 3 adds the first and third child.
	 */
	public void add(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0,
			ArrayList<String> s) throws Exception {
		
		for(int i = 0; i < checkCode0.size(); i++){
			for(int j = 0; j < s.size(); j++){
				if((checkCode0.get(i).getString("ATTRIBUTE4")).trim().equals(s.get(j))){
					add(Result, checkCode0.get(i));
				}							
			}								
		}
	}	
	
	/**
	 * Evaluates a "!" expression whose arguments may name MainPool fields with a "#" prefix. A
	 * result containing TRUE, in any letter case, passes; any other result, including a null or
	 * empty one, adds the row.
	 */
	public void runMethod(ArrayList<ICheckItem> Result,ASValuePool ass) throws Exception{

		AmarInterpreter Interpreter = new AmarInterpreter();
		String sAttribute4 = ass.getString("ATTRIBUTE4").trim();
		//取得方法参数位置
		int iBegin = sAttribute4.indexOf("(");
		int iEnd = sAttribute4.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sAttribute4.length()+"  "+sAttribute4.substring(iBegin+1,iEnd));
		String sExpr = "";
		// The first closing parenthesis must come at or after the opening one and must end the
		// string; otherwise the configuration is rejected with an exception.
		if(iEnd>=iBegin && iEnd+1 >= sAttribute4.length())
		{
			sExpr = sAttribute4.substring(iBegin+1,iEnd);
			String[] sArgs = StringFunction.toStringArray(sExpr, ",");
			
			System.out.println("方法替换前："+sAttribute4);
			String sTemp = sExpr;
			for(int i=0;i<sArgs.length;i++){
				if(sArgs[i]==null){
					throw new Exception("方法参数不能为空！");
				}
				// Example: for the arguments "#BusinessSum,1" with a MainPool BusinessSum of 5000,
				// the argument text becomes "5000,1", and that text then replaces the original
				// argument text inside the full expression.
				if(sArgs[i].startsWith("#")){
					sTemp = StringFunction.replace(sTemp,sArgs[i],MainPool.getString(sArgs[i].substring(1).trim()));	
				}
			}
			sTemp = StringFunction.replace(sAttribute4, sExpr,sTemp);
			System.out.println("方法替换后："+sTemp);
			// The whole expression, still starting with its "!", is evaluated by AmarInterpreter
			// against the current transaction.
			sTemp = Interpreter.explain(Sqlca,sTemp).toStringValue();
			
			if(sTemp==null){
				sTemp="";
			}
			System.out.println("运行结果："+sTemp);
			if (sTemp.toUpperCase().contains("TRUE")) { // true,通过
			} else {
				add(Result, ass);
			}
		}else{
			throw new Exception("方法配置出错，请重新配置！");
		}
				
	}

	/**
     * 用于判断是否存在相同校验代码的校验
     */
    protected boolean isExist(ArrayList<ICheckItem> Result,String s) throws Exception {
    	boolean bFlag=false;
		String[] sCheckNos=null;
    	// A null or empty code list never blocks a check. Example: RELATIVECODE "0101,0203"
    	// returns true as soon as any result's CheckNo equals 0101 or 0203. The cast below
    	// requires every Result entry to be a CheckItem.
    	if (s==null || s.equals("")) return bFlag;
		sCheckNos = s.split(",");
    	for (int j = 0; j < Result.size(); j++) {
    		CheckItem checkitem = (CheckItem) Result.get(j);
    		for(int i=0;i<sCheckNos.length;i++){
	        	if (checkitem.CheckNo.equals(sCheckNos[i])) {
	    			return true;
	    		}
    		}  		
       	}
    	return bFlag;
    }
    
	/**
	 * Renames the first row whose ATTRIBUTE4 equals s after s passes through DataConvert.toString;
	 * rows without a match stay unchanged. checkPutout1140150 uses it to put computed amounts into
	 * a child's message before the child is added.
	 */
	public void setAttribute(ArrayList<ASValuePool> hash, String s, String str) throws Exception {
		ASValuePool st=null;
		for(int i = 0; i < hash.size(); i++){
			st=hash.get(i);
			if((DataConvert.toString(s)).equals(hash.get(i).getString("ATTRIBUTE4"))){
				st.setAttribute("ITEMNAME", str);
				break;
			}
		}
	}
	
	/**
	 * 合同状态校验
	 */
	public void checkContractStatus(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{

		ArrayList<String> hs = null;
		if(ContractPool != null){
			hs = new ArrayList<String>();
			String sFreezeFlag = ContractPool.getString("FREEZEFLAG"); 
			String sFinishDate = ContractPool.getString("FinishDate"); 
			String sMaturityDate = ContractPool.getString("MaturityDate"); 
			String sBusinessType = ContractPool.getString("BusinessType"); 
			// Suffix 1 is added when FREEZEFLAG is 2; suffix 4 is added below when it is 9.
			if(sFreezeFlag.equals("2")){
				hs.add("1");
			}
			if(!"1140130".equals(sBusinessType)){ //非1140130业务同时判断结清日期
				if(sFreezeFlag.equals("3") || !sFinishDate.equals("")){
					hs.add("2");
				}
			}else{
				if(sFreezeFlag.equals("3")){
					hs.add("2");
				}
			}
			if(!sMaturityDate.equals("")){
				String sNowDate = SystemConfig.getBusinessDate(Sqlca.conn);
				// Dates are compared as strings, so MaturityDate and the business date must share
				// one fixed-width format; suffix 3 means the maturity date is already past.
				if(sMaturityDate.compareTo(sNowDate)<0){
					hs.add("3");
				}
			}
			if(sFreezeFlag.equals("9")){
				hs.add("4");
			}
			// All suffixes found are reported together, so one contract can add several children.
			add(Result,checkCode0,hs);
		}
	}
	
	
	/**
	 * 综合授信额度校验
	 */
	public void checkCreditContract(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{

		ArrayList<String> hs = null;
		if(ContractPool != null){
			String sFreezeFlag = ContractPool.getString("FREEZEFLAG");
			hs = new ArrayList<String>();

			// Suffix 1 applies only when FREEZEFLAG is empty. It is added when another putout of
			// the contract (its SerialNo differs from ObjectNo) has type 030 or 040 and a status
			// other than 6; the first such row is enough.
			if(sFreezeFlag.equals("")){
				String sPutOutType,sPutOutStatus,sSerialNo;
				for(ASValuePool tempPool:PutOutList){
					sPutOutType = tempPool.getString("PutOutType");
					sPutOutStatus = tempPool.getString("PutOutStatus");
					sSerialNo = tempPool.getString("SerialNo");
					if((sPutOutType.equals("030") || sPutOutType.equals("040")) && !sPutOutStatus.equals("6") && !sSerialNo.equals(ObjectNo)){
						hs.add("1");
						break;
					}
				}
			}
			
			String sPutOutType = MainPool.getString("PutOutType");
			System.out.println("sFreezeFlag="+sFreezeFlag+",sPutOutType="+sPutOutType);
			// Suffix 2 is added when this putout's own type is 030 or 040 and the contract has any
			// FREEZEFLAG value.
			if(sPutOutType.equals("030") || sPutOutType.equals("040")){
				if(!sFreezeFlag.equals("")){
					hs.add("2");
				}
			}
			add(Result,checkCode0,hs);
		}
	}	

	/**
	 * 合同出账余额校验(循环额度类合同)
	 */
	public void checkCreditBalance(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{

		ArrayList<String> hs = null;
		if(ContractPool != null){
			hs = new ArrayList<String>();
			double dCycleSum = 0,dTurnSum = 0,dPutOutSum = 0;
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			double dBusinessSum = DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));
			double dCycleRatio = DataConvert.toDouble(ContractPool.getString("CycleRatio"));
			double dTurnRatio = DataConvert.toDouble(ContractPool.getString("TurnRatio"));
			
			String sPutOutStatus,sPutOutType,sCreditSubType;
			// The loop builds three sums from putouts not of type 030. dCycleSum covers subtype 01
			// and dTurnSum covers subtype 02, each counting statuses empty or 0; dPutOutSum counts
			// statuses empty, 0 or 1 regardless of subtype.
			for(ASValuePool tempPool:PutOutList){
				sPutOutStatus = tempPool.getString("PutOutStatus");
				sPutOutType = tempPool.getString("PutOutType");
				sCreditSubType = tempPool.getString("CreditSubType");
				if(sCreditSubType.equals("01")){
					if(sPutOutStatus.equals("") && !sPutOutType.equals("030")){
						dCycleSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
					}
					if(sPutOutStatus.equals("0") && !sPutOutType.equals("030")){
						dCycleSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
					}
				}else if(sCreditSubType.equals("02")){
					if(sPutOutStatus.equals("") && !sPutOutType.equals("030")){
						dTurnSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
					}
					if(sPutOutStatus.equals("0") && !sPutOutType.equals("030")){
						dTurnSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
					}
				}
				if(!sPutOutType.equals("030")){
					if(sPutOutStatus.equals("0") || sPutOutStatus.equals("1") || sPutOutStatus.equals("")){
						dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
					}
				}
			}
			// Normal plus overdue balances of loans in status 0, 1, 4 or 5 are added to the
			// matching subtype sum, grouped by the CreditSubType of each loan's putout.
			ASResultSet asr = Sqlca.getASResultSet(" select sum(LB.NormalBalance+LB.OverDueBalance),BP.CreditSubType from LOAN_BALANCE LB,BUSINESS_PUTOUT BP " +
					" where LB.PutOutNo = BP.SerialNo and LB.ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus in('0','1','4','5') group by BP.CreditSubType ");
			while(asr.next()){
				String sCreditSubType1 = DataConvert.toString(asr.getString(2));
				if(sCreditSubType1.equals("01")){
					dCycleSum += asr.getDouble(1);
				}
				if(sCreditSubType1.equals("02")){
					dTurnSum += asr.getDouble(1);
				}
			}
			asr.close();
			System.out.println("dBusinessSum="+dBusinessSum+",dCycleSum="+dCycleSum+",dTurnSum="+dTurnSum);
			// Each subtype has its own cap, a percentage of the contract amount. Example:
			// BUSINESSSUM 1000000 and CycleRatio 60 give a cap of 600000, so a dCycleSum of 650000
			// yields suffix 1.
			if(dBusinessSum * dCycleRatio/ 100 < dCycleSum ){
				hs.add("1");
			}
			if(dBusinessSum * dTurnRatio/ 100 < dTurnSum ){
				hs.add("2");
			}
			// The contract's PutOutSum is rewritten with dPutOutSum only when both caps hold, so
			// passing this check changes data.
			if(hs.size()==0){
				Sqlca.executeSQL(" update BUSINESS_CONTRACT set PutOutSum = "+dPutOutSum+" where SerialNo = '"+sContractSerialNo+"' ");
			}
			add(Result,checkCode0,hs);
		}
	}
	
	/**
	 * 合同有逾期金额
	 */
	public void checkOverDueBalance(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		String sSql = "select sum(LB.OverDueBalance+LB.PayInte)"
				+ " from LOAN_BALANCE LB where LB.ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus in('0','1','4','5')";
		ASResultSet asr = Sqlca.getASResultSet(sSql);
		if(asr.next()){
			if(DataConvert.toDouble(asr.getString(1)) > 0){
				add(Result, checkCode0);
			}
		}
		if(asr!=null){
			asr.close();
		}
		
	}
	
	/**
	 * 合同出账余额校验
	 */
	public void checkContractBalance(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		// A contract with PUTOUTTYPE 040 skips this check entirely.
		if("040".equals(DataConvert.toString(ContractPool.getString("PUTOUTTYPE")))){
			return;
		}
		String sFlag = "";
		if(ContractPool != null){
			double dPutOutSum = 0;
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			double dBusinessSum = DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));
			String sPutOutStatus;
			// Pending putouts of the contract (status empty or 0) are summed first, and this
			// application counts when its status is one of these.
			for(ASValuePool tempPool:PutOutList){
				sPutOutStatus = tempPool.getString("PutOutStatus");
				if(sPutOutStatus.equals("")){
					dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
				}
				if(sPutOutStatus.equals("0")){
					dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
				}
			}
			String sSql = "";
			String sCycleFlag = DataConvert.toString( ContractPool.getString("CycleFlag"));
			System.out.println("sCycleFlag="+sCycleFlag);
			// With CycleFlag 1, the outstanding normal plus overdue balance of all loans is added;
			// otherwise the original BusinessSum of every loan not in status 80 is added.
			if("1".equals(sCycleFlag)){
				sSql = "select nvl(sum(normalbalance+overduebalance),0) from Loan_Balance where ContractSerialNo = '"+sContractSerialNo+"'";
			}else{
				sSql = " select nvl(sum(BusinessSum),0) from LOAN_BALANCE where ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus <> '80'  ";
			}
			ASResultSet asr = Sqlca.getASResultSet(sSql);
			if(asr.next()){
				dPutOutSum += asr.getDouble(1);
			}
			asr.close();
			
			System.out.println("出账额度(循环)dBusinessSum="+dBusinessSum+",合同额度(循环)dPutOutSum="+dPutOutSum);
			
			// Example: a contract amount of 1000000, pending putouts of 200000 and loan amounts of
			// 900000 give 1100000, which exceeds the contract and marks failure. When the total
			// does not exceed the contract, PutOutSum on the contract is updated with the total.
			if(dBusinessSum < dPutOutSum){
				sFlag = "通过";
			}else{
				// 修改合同已出账金额
				Sqlca.executeSQL(" update BUSINESS_CONTRACT set PutOutSum = "+dPutOutSum+" where SerialNo = '"+sContractSerialNo+"' ");
			}
		}
		if("".equals(sFlag)){
		}else{
			add(Result,checkCode0);
		}
	}
	
// 合同额度可用金额校验
	public void checkSYDBalance(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{

		String sFlag = "";
		if(ContractPool != null){
			double dPutOutSum = 0;
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			double dBusinessSum = DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));
			String sPutOutStatus;
			for(ASValuePool tempPool:PutOutList){
				sPutOutStatus = tempPool.getString("PutOutStatus");
				if(sPutOutStatus.equals("")){
					dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
				}
				if(sPutOutStatus.equals("0")){
					dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
				}
			}
			// Unlike checkContractBalance, this adds every loan's BusinessSum with no status
			// filter.
			ASResultSet asr = Sqlca.getASResultSet(" select sum(BusinessSum) from LOAN_BALANCE where ContractSerialNo = '"+sContractSerialNo+"' ");
			if(asr.next()){
				dPutOutSum += asr.getDouble(1);
			}
			if(asr!=null){
				asr.close();	
			}
			
			
			// CalcBalance.calcLoopBalance supplies BlanceFlag and MaxPutOutBalance. With flag S
			// and a positive balance, the contract amount is compared with dPutOutSum; a negative
			// balance fails outright. Every other case, including a balance of exactly zero,
			// passes and updates PutOutSum.
			ASValuePool contractBalance=CalcBalance.calcLoopBalance(sContractSerialNo, Sqlca.conn);
			double MaxPutOutBalance = DataConvert.toDouble((String) contractBalance.getAttribute("MaxPutOutBalance"));
			if(("S").equals((String) contractBalance.getAttribute("BlanceFlag")) && MaxPutOutBalance > 0){
				if(dBusinessSum < dPutOutSum){
				sFlag = "通过";
				}else{
					// 修改合同已出账金额
					Sqlca.executeSQL(" update BUSINESS_CONTRACT set PutOutSum = "+dPutOutSum+" where SerialNo = '"+sContractSerialNo+"' ");
				}
			}else if(MaxPutOutBalance < 0 ){
				sFlag = "通过";
			}else{
				// 修改合同已出账金额
				Sqlca.executeSQL(" update BUSINESS_CONTRACT set PutOutSum = "+dPutOutSum+" where SerialNo = '"+sContractSerialNo+"' ");
			}
			
		}
		if("通过".equals(sFlag)){
			add(Result,checkCode0);
		}else{
			
		}
	}

	/**
	 * 合同距到期日不超过配置月数(默认3个月)时，校验不通过
	 */
	public void checkMaturityDate(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		// The default threshold is 3 months; it is replaced below by the SortNo of CODE_LIBRARY
		// item XHEDEND under code XHED when that row exists.
		int sendNum = 3;
		String sFlag = "";
		String sMaturityDate = "";
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		// The maturity date is read again from BUSINESS_CONTRACT instead of being taken from
		// ContractPool; an empty or null date skips the check.
		ASResultSet asr = Sqlca.getASResultSet("select bc.maturitydate from business_contract bc where serialno='"+sContractSerialNo+"'");
		if(asr.next()){
			sMaturityDate = asr.getString(1);
		}
		if(asr!=null){
			asr.close();
		}
		if(sMaturityDate!=null && !"".equals(sMaturityDate)){
			ASResultSet temp = Sqlca.getASResultSet("select sortno from code_library where codeno='XHED' and itemno='XHEDEND'");
			if(temp.next()){
				sendNum = DataConvert.toInt(temp.getString(1));
			}
			// The check fails when the month count that DateTools.getMonths returns, from the
			// business date to the maturity date, is at or below the threshold.
			if(DateTools.getMonths(SystemConfig.getBusinessDate(Sqlca.conn), sMaturityDate) <= sendNum){
				sFlag = "通过";
			}
			if(temp!=null){
				temp.close();
			}
		}
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}else{
			
		}
	}

	/**
	 * 合同有逾期金额
	 */
	public void checkCurBalance(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		String sSql = "select sum(LB.OverDueBalance+LB.PayInte)"
				+ " from LOAN_BALANCE LB where LB.ContractSerialNo = '"+sContractSerialNo+"' and LoanStatus in('0','1','4','5')";
		// Runs the same query as checkOverDueBalance, reads the total with getDouble, and fails
		// when it is positive.
		ASResultSet asr = Sqlca.getASResultSet(sSql);
		if(asr.next()){
			if(asr.getDouble(1) > 0){
				add(Result, checkCode0);
			}
		}
		if(asr!=null){
			asr.close();
		}
		
	}

	/**
	 * 用信计划出账余额校验
	 */
	public void checkPutOutPlan(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{

		String sFlag = "";
		// Both the contract row and the plan row are required; the plan's PUTOUTSUM is the cap.
		if(ContractPool != null && PutOutPlanPool != null){
			double dPutOutSum = 0;
			String sPlanSerialNo = MainPool.getString("PlanSerialNo");
			double dBusinessSum = DataConvert.toDouble(PutOutPlanPool.getString("PUTOUTSUM"));
			String sPutOutStatus;
			for(ASValuePool tempPool:PutOutList){
				sPutOutStatus = tempPool.getString("PutOutStatus");
				// Only putouts of the same plan with status empty, 0 or 1 count. Example: a plan
				// cap of 500000 with putouts of 300000 and 250000 under that plan totals 550000
				// and fails.
				if(sPutOutStatus.equals("") && tempPool.getString("PlanSerialNo").equals(sPlanSerialNo)){
					dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
				}
				if((sPutOutStatus.equals("0") || sPutOutStatus.equals("1")) && tempPool.getString("PlanSerialNo").equals(sPlanSerialNo)){
					dPutOutSum += DataConvert.toDouble(tempPool.getString("BUSINESSSUM"));
				}
			}
			
			System.out.println("dBusinessSum="+dBusinessSum+",dPutOutSum="+dPutOutSum);
			
			if(dBusinessSum < dPutOutSum){
				sFlag = "通过";
			}
		}
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}
	}
	
	/**
	 * 出账期限和金额校验不通过
	 */
	public void checkPutOutTerm(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		ArrayList<String> hs = null;
		if(MainPool != null && ContractPool != null){
			hs = new ArrayList<String>();
			String sPutOutType = "",sToday = "",sMaturityDate = "";
			sToday = SystemConfig.getBusinessDate(Sqlca.conn);
			int iContractLoanTerm = ContractPool.getInt("LoanTerm");
			int iLoanTerm = MainPool.getInt("LoanTerm");
			sPutOutType = MainPool.getString("PutOutType");
			// sLoanTerm is the business date moved forward by the putout's LoanTerm months; it is
			// compared as a string with the contract maturity for suffix 2.
			String sLoanTerm = StringFunction.getRelativeMonth(sToday,iLoanTerm);
			sMaturityDate = ContractPool.getString("MaturityDate");
			//取授信分析信息中的最长贷款期限
			ScriptObject analyst_infoPool=null;
			String sRelativeSerialNo=ContractPool.getString("RELATIVESERIALNO");
			// The maximum term comes from the analyst_info row of the contract's credit
			// application, found by RELATIVESERIALNO and object type CBCreditApply.
			String sSql_analyst_info=" select * from analyst_info where objectNo = '"+sRelativeSerialNo+"' and ObjectType = '"+"CBCreditApply"+"'";	
			analyst_infoPool = InitMemoryUnit.creditASValuePool(Sqlca, sSql_analyst_info, false);
			
			// Putouts of type 030 skip all four term checks and add nothing.
			if(!sPutOutType.equals("030")){
				if(iContractLoanTerm < iLoanTerm){
					hs.add("1");
				}
				if(!sMaturityDate.equals("")){
					if(sLoanTerm.compareTo(sMaturityDate) > 0){
						hs.add("2");
					}
				}
				if(iLoanTerm<=0){
					hs.add("3");	
				}
				// Suffix 4 is added when LoanTerm exceeds MAX_CREDIT_LOAN_TERM. Example: a term of
				// 36 against a maximum of 24 fails.
				if(iLoanTerm >DataConvert.toInt((String) analyst_infoPool.getAttribute("MAX_CREDIT_LOAN_TERM")) ){
					hs.add("4");	
				}
				add(Result,checkCode0,hs);

			}
			

		}
	
	}
	
	/**
	 * 出账金额须大于0
	 */
	public void checkPutOutSum(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		String sFlag = "";
		if(MainPool != null){
			double sPutOutSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
			
			// Putouts of type 030 are exempt; every other type fails with a zero or negative
			// amount.
			if(!MainPool.getString("PutOutType").equals("030") && sPutOutSum <= 0){
				sFlag = "通过";
			}
		}
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}else{
		}
	}
	/**
	 * 执行利率须大于0
	 */
	public void checkBusinessRate(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		String sBusinessType ="";
		String sFlag = "";
		if(MainPool != null){
			double sOrignBusinessRate = DataConvert.toDouble(MainPool.getString("BUSINESSRATE"));
			// sBusinessType holds PutOutType here and is compared with 030 below, while the
			// 1140140 exemption reads the contract's BusinessType.
			sBusinessType = MainPool.getString("PutOutType");
			//1140140业务品种不校验
			if((!"1140140".equals(ContractPool.getString("BusinessType"))) &&  (!sBusinessType.equals("030"))&& (sOrignBusinessRate<=0)){
				sFlag = "通过";
			}
		}
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}else{
		}
	}	
	
	
	/**
	 * 出账日期校验
	 */
	public void checkPutOutDate(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		System.out.println("******************************************1111");
		if(MainPool != null && ContractPool != null){
			System.out.println("******************************************22222222222");
			ArrayList<String> hs = new ArrayList<String>();
			String sGuarantyType;
			for(ASValuePool tempPool:Guarantylist){
				sGuarantyType = tempPool.getString("GuarantyType");
				// Only guaranties whose GuarantyType starts with 020 are examined, and Date3 and
				// ReportDate must be 10 characters long to be compared.
				if(sGuarantyType.startsWith("020")){
					System.out.println(sGuarantyType+" "+tempPool.getString("Date3"));
					if(!tempPool.getString("Date3").equals("") && tempPool.getString("Date3").length() == 10){
						// Suffix 1 is added when Date3 plus three months falls before the business
						// date, and suffix 3 uses ReportDate the same way. Each matching guaranty
						// adds its suffix again, so the same child can appear more than once.
						if(StringFunction.getRelativeMonth(tempPool.getString("Date3"),3).compareTo(SystemConfig.getBusinessDate(Sqlca.conn)) < 0){
							hs.add("1");
						}			
					}
					System.out.println(tempPool.getString("ReportDate"));
					if(!tempPool.getString("ReportDate").equals("") && tempPool.getString("ReportDate").length() == 10){
						if(StringFunction.getRelativeMonth(tempPool.getString("ReportDate"),3).compareTo(SystemConfig.getBusinessDate(Sqlca.conn)) < 0){
							hs.add("3");
						}					
					}
				}
			}
			String sInputDate = ContractPool.getString("InputDate");
			System.out.println(sInputDate+"-"+SystemConfig.getBusinessDate(Sqlca.conn));
			//合同录入超过6个月
			if(!sInputDate.equals("") && StringFunction.getRelativeMonth(sInputDate,6).compareTo(SystemConfig.getBusinessDate(Sqlca.conn)) < 0){
				hs.add("2");
				
			}
			add(Result,checkCode0,hs);
		}
	
	}
	
	/**
	 * 出账放款划款账户条数校验
	 */
	public void checkPutOutAccount(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool != null){
			String sBankCardNo = "";
			if("SDB".equals(MainPool.getString("BANKFLAG"))){ //深发则只能为1条
				if(AccountPool.size() > 1){
					// The shared code row's ITEMNAME is overwritten before it is added. An SDB
					// flag allows one account, so two accounts fail; other bank flags allow up to
					// three.
					checkCode0.setAttribute("ITEMNAME", "深发出账放款划款账户只能输入一条");
					add(Result, checkCode0);
				}
			}else{
				if(AccountPool.size() > 3){
					checkCode0.setAttribute("ITEMNAME", "出账放款划款账户和保证金账户超过三条");
					add(Result, checkCode0);
				}
			}
		}
	}	
	
	/**
	 * 判断机构是否配置内控额度，且未超过该额度
	 */
	public void checkCreditScale(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		ArrayList<String> hs = null;
		if(MainPool != null){
			hs = new ArrayList<String>();
			String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
			String sOperateOrgID = MainPool.getString("OperateOrgID");
			// Selects active ORG_CONTROL rows for the organisations that the operating
			// organisation belongs to, limited to levels 0 and 3 and sorted with level 3 first.
			ArrayList<ASValuePool> temp = createDataSet(" select OC.*,OI.OrgLevel from ORG_CONTROL OC,ORG_INFO OI where OC.OrgID = OI.OrgID and OI.OrgLevel in ('0','3') "
					+ " and BeginDate <= '"+sBusinessDate+"' and EndDate >= '"+sBusinessDate+"'"
					+ " and OC.OrgID in (select OrgID from ORG_BELONG where BelongOrgID = '"+sOperateOrgID+"')"
					+ " order by OrgLevel desc ",Sqlca.conn);
			// With no control row configured, suffix 1 is added and the limit comparison is
			// skipped.
			if(temp.size() == 0){
				hs.add("1");
			}else{
				String sOrgLevel="",sOrgID="";
				double dLoanLimit=0,dUseSum=0;
				// The loop stops at the first level-3 row; if there is none, it ends on the last
				// row, so a level-0 entry's OrgID and LoanLimit are used.
				for(ASValuePool tempPool:temp){
					sOrgLevel = tempPool.getString("OrgLevel");
					sOrgID = tempPool.getString("OrgID");
					dLoanLimit = DataConvert.toDouble(tempPool.getString("LoanLimit"));
					if(sOrgLevel.equals("3")){
						break;
					}
				}
				ASValuePool tempPool = createDataPool(" select sum(NormalBalance+OverDueBalance) as Sum from LOAN_BALANCE where LoanStatus in('0','1','4','5') and OrgID in(select BelongOrgID from ORG_BELONG where OrgID = '"+sOrgID+"') ",Sqlca.conn);
				// Example: a limit of 5000000, an outstanding balance of 4800000 across the
				// organisation's members and a putout amount of 300000 give 5100000 and suffix 2.
				dUseSum = DataConvert.toDouble(MainPool.getString("BusinessSum"))+DataConvert.toDouble(tempPool.getString("Sum"));
				if(dUseSum > dLoanLimit){
					hs.add("2");
				}
				System.out.println("dLoanLimit="+dLoanLimit+",dUseSum="+dUseSum);
			}
			add(Result,checkCode0,hs);
		}

	}	
	
	/**
	 * 影像平台未上传贷款出账申请表？
	 */
	public void checkPutOutPic(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		if(MainPool == null) return;
		
		String sSerialNo = MainPool.getString("SerialNo");
		ASResultSet asr = null;
		String sTableName = "",sDocumentCode = "",sRelativeBarCode = "";
		// If there is no BARCODE_RELATIVE row for this putout, the check fails at once.
		asr = Sqlca.getASResultSet(" select BarCode,DocumentCode,RelativeBarCode from BARCODE_RELATIVE where ObjectNo = '"+sSerialNo+"' and ObjectType = 'CBPutOutApply'");
		if(asr.next()){
			String sBarCode = DataConvert.toString(asr.getString("BarCode"));
			String sDocumentCodeTemp = DataConvert.toString(asr.getString("DocumentCode"));
			String sRelativeBarCodeTemp = DataConvert.toString(asr.getString("RelativeBarCode"));
			asr.close();
			// A bar code must be 22 characters long; its last two characters serve as the scan
			// sequence number in the image lookup.
			if(sBarCode.length()!=22){
				add(Result, checkCode0);
			}else{
				Transaction SqlcaRecord = null;
				// The document table is read from the data source named by DataSource_Des, through
				// a separate transaction that is disconnected on every path.
				String sDataSource = ASConfigure.getASConfigure().getConfigure("DataSource_Des");
				try{		
					SqlcaRecord = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDataSource));
					asr = SqlcaRecord.getASResultSet(" select BAR_CODE_NO from DOCUMENT_KB where DOCUMENT_CODE = '"+sDocumentCodeTemp+"' and BAR_CODE_NO = '"+sRelativeBarCodeTemp+"' and SCAN_SEQNO ='"+sBarCode.substring(20, 22)+"' ");
					if(!asr.next()){
						add(Result, checkCode0);
					}
					asr.close();
					// Setting SqlcaRecord to null after disconnecting stops the finally block from
					// committing and disconnecting a second time. On error, the transaction is
					// rolled back and the exception rethrown.
					SqlcaRecord.conn.commit();
					SqlcaRecord.disConnect();
					SqlcaRecord = null;
				}catch(Exception e){
					SqlcaRecord.conn.rollback();
					SqlcaRecord.disConnect();
					SqlcaRecord = null;
					e.printStackTrace();
					throw e;
				}finally{
					if(SqlcaRecord!=null){
						SqlcaRecord.conn.commit();
						SqlcaRecord.disConnect();
						SqlcaRecord = null;					
					}
				}
			}

		}else{
			add(Result, checkCode0);
			asr.close();
		}
	}
	
	

	/**
	 * 影像平台上是否上传融资合同或协议
	 */
	public void checkFinacingOrProtocol(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(ContractPool != null && MainPool != null){
			String sBarCodeNo = MainPool.getString("BAR_CODE_NO");
			String sGoldFlag = ContractPool.getString("GOLDFLAG");
			String sBetterRateFlag = ContractPool.getString("BETTERRATEFLAG");
			
			Transaction SqlcaRecord = null;
			ASResultSet asr = null;
			ASResultSet asr1 = null;
			String sDataSource = ASConfigure.getASConfigure().getConfigure("DataSource_Des");
			try{		
				SqlcaRecord = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDataSource));
				asr = SqlcaRecord.getASResultSet(" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+sBarCodeNo+"' and (DOCUMENT_CODE = 'KBA8' or DOCUMENT_CODE = 'KBA9')");
				asr1 = SqlcaRecord.getASResultSet(" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+sBarCodeNo+"' and DOCUMENT_CODE = 'KBAA'");
				// Fails when a KBA8 or KBA9 document exists for the bar code while GOLDFLAG is 0,
				// or a KBAA document exists while BETTERRATEFLAG is 0. When the first part is
				// true, the second cursor is not advanced.
				if((asr.next() && sGoldFlag.equals("0")) || (asr1.next() && sBetterRateFlag.equals("0"))){
					add(Result,checkCode0);
				}
			}catch(Exception e){
				// The exception is printed and not rethrown, so a failed lookup adds nothing and
				// the run continues.
				e.printStackTrace();
			}finally{
				if(asr!=null){
					asr.close();
				}
				if(asr1!=null){
					asr1.close();
				}
				if(SqlcaRecord!=null){
					SqlcaRecord.disConnect();
					SqlcaRecord = null;				
				}
			}
			
		}


	}
	
	
	/**
	 * 客户当月用信笔数超限
	 */
	public void checkPutoutMonthCount(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		String sFlag = "";
		if(MainPool != null){
			String sContractSerialNo = DataConvert.toString(MainPool.getString("ContractSerialNo"));
			String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
			// The first seven characters of the business date serve as the month key and are
			// compared with the same prefix of each loan's putout date.
			String sNowMonth = SystemConfig.getBusinessDate(Sqlca.conn).substring(0,7);
			int dPutOutCount = DataConvert.toInt(Sqlca.getString("select count(*) from loan_balance lb where lb.contractserialno = '"+sContractSerialNo+"' and substr(lb.putoutdate,1,7)= '"+sNowMonth+"'"));
			String sMonthLimitCount = DataConvert.toString(Sqlca.getString("select Attribute1 from code_library where codeno = 'PutoutOrPaymentNumberLimit' and Attribute2 = '"+sBusinessType+"' and isinuse = '1'"));
			//未配置次数限制时不做此校验
			if(!"".equals(sMonthLimitCount.trim()) && dPutOutCount >= DataConvert.toInt(sMonthLimitCount)){
				// Example: a configured limit of 3 with three loans already disbursed this month
				// fails, so the limit is the number of earlier disbursements allowed in a month.
				sFlag = "通过";
			}
		}
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}else{
		}
	}
	


	/**
	 * 检查检验表数据是否合规
	 */
	public void checkCklstData(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		String sFlag = "";
		if(MainPool != null ){
			String sRelativeSerialNo = ContractPool.getString("RelativeSerialNo");
			//获取是否存在需检查项
		    ArrayList<ASValuePool> asp = null;
			// Reads the checklist rows of the contract's credit application that are flagged
			// BeforePutoutCheck 1; the first row whose CheckResult is empty, 0, 2 or 3 fails the
			// check.
			asp = createDataSet(" select CheckResult from CKLST_DATA where ObjectNo = '"+sRelativeSerialNo+"' and ObjectType = 'CBCreditApply' and BeforePutoutCheck = '1' ",Sqlca.conn);	
			String sCheckResult = "";
			for(ASValuePool tempPool:asp){
				sCheckResult = tempPool.getString("CheckResult");
				if(sCheckResult.equals("") || sCheckResult.equals("2") || sCheckResult.equals("3") || sCheckResult.equals("0")) {
					sFlag = "通过";
					break;
				}
			}
		}
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}else{
		}
	}

	/**
	 * 放款账户类型校验
	 */
	public void checkAccount(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		String sFlag = "";
		if(MainPool != null ){
			String sPutOutType = MainPool.getString("PutOutType");
			String sDeductAccNoStatus = MainPool.getString("DeductAccNoStatus");
			// This condition adds the row directly, and the account loop below may add it a second
			// time.
			if(!sPutOutType.equals("030") && (sDeductAccNoStatus.equals("") || sDeductAccNoStatus.equals("2"))){
				add(Result,checkCode0);
			}
			String sAccountType,sApproveInStatus,sApproveOutStatus;
			for(ASValuePool tempPool:AccountPool){
				sAccountType = tempPool.getString("AccountType");
				sApproveInStatus = tempPool.getString("ApproveInStatus");
				sApproveOutStatus = tempPool.getString("ApproveOutStatus");
				// Account type 03 needs ApproveInStatus 1, and type 02 needs both ApproveInStatus
				// and ApproveOutStatus to be 1; the first account that breaks either rule stops
				// the loop.
				if(sAccountType.equals("03") && !sApproveInStatus.equals("1")){
					sFlag = "通过";
					break;
				}
				if(sAccountType.equals("02") && (!sApproveInStatus.equals("1") || !sApproveOutStatus.equals("1")) ){
					sFlag = "通过";
					break;
				}
			}
	
		}
		
		if(!"".equals(sFlag)){
			add(Result,checkCode0);
		}else{
		}
	}

	
	

	/**
	 * 有重大事项未完全处理
	 */
	public void checkCheckUpInfo(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		ArrayList<String> hs = null;
		if(MainPool != null ){
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			hs = new ArrayList<String>();
			String sEventType,sTaskStatus;
			// Combines the check-up events recorded on the contract with those recorded on this
			// putout.
			String sSql = " select EventType,TaskStatus from CHECKUP_INFO where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply'"
					+" union "
					+ " select EventType,TaskStatus from CHECKUP_INFO where ObjectNo = '"+ObjectNo+"' and ObjectType = 'CBPutOutApply'";
			ArrayList<ASValuePool> asp = null;
			asp = createDataSet(sSql,Sqlca.conn);
			for(ASValuePool tempPool:asp){
				sEventType = tempPool.getString("EventType");
				sTaskStatus = tempPool.getString("TaskStatus");
				// Only the first row with an unfinished event (TaskStatus not 03) of type 03, 01
				// or 02 sets a suffix, so at most one of 1, 2 or 3 is reported.
				if(sEventType.equals("03") && !sTaskStatus.equals("03")){
					hs.add("1");
					break;
				}else if(sEventType.equals("01") && !sTaskStatus.equals("03")){
					hs.add("2");
					break;
				}else if(sEventType.equals("02") && !sTaskStatus.equals("03")){
					hs.add("3");
					break;
				}
			}
			add(Result,checkCode0,hs);		
		}
	}
	
	
	
	/**
	 * 担保法人相关校验
	 */
    public void checkGuarEntInfo(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> checkCode0) throws Exception{
        //如果该业务没有担保合同数据，直接return
        if(GuarantyContractList.size()==0)return;
        
        ArrayList<String> hs=new ArrayList<String>();
           
        for(ASValuePool tempPool:GuarantyContractList){
        	String sLineID = tempPool.getString("LINEID");
            // Guaranty contracts without a LINEID are ignored.
            if(!"".equals(sLineID)){
                String sSql1 =" select LineID from CL_INFO where LineID='"+sLineID+"'";
                String sResult = DataConvert.toString(Sqlca.getString(sSql1));
                //额度信息不存在
                if("".equals(sResult)){
                	hs.add("1");
                }else{
                	// A frozen line (FreezeFlag 2 or 3) gives suffix 2, and a LineBalance below
                	// 0.00001 gives suffix 3; one line can produce both. Double.valueOf throws on
                	// a non-numeric balance, and the dispatcher then reports the check as failed
                	// to run.
                	ASValuePool guarantyBalance = CalcBalance.calcGuarantyBalance(sLineID,Sqlca.conn);
                	String sFreezeFlag = guarantyBalance.getString("FreezeFlag");
                	double dLineBalance = Double.valueOf(guarantyBalance.getString("LineBalance"));                           
                	if("2".equals(sFreezeFlag)|| "3".equals(sFreezeFlag)){
                		hs.add("2");
                	}
                	if(dLineBalance < 0.00001){
                		hs.add("3");
                	}
                }
            }
        }
        
        add(Result,checkCode0,hs);
    }
	
    /**
	 * 合同担保校验
	 */
	public void checkGuaranty(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		// A contract with PUTOUTTYPE 040 skips this check.
		if("040".equals(DataConvert.toString(ContractPool.getString("PUTOUTTYPE")))){
			return;
		}
		
		if(MainPool != null && PutOutPlanPool != null ){
			
			// The plan's PutOutVouch selects the rule applied to each guaranty, and the first
			// guaranty that breaks its rule ends the loop.
			String sPutOutVouch = PutOutPlanPool.getString("PutOutVouch");
			ArrayList<String> hs = new ArrayList<String>();
			String sManStatus,sAppFlag,sGuarantyType;
			for(ASValuePool tempPool:Guarantylist){
				sManStatus = tempPool.getString("ManStatus");
				sAppFlag = tempPool.getString("AppFlag");
				sGuarantyType = tempPool.getString("GuarantyType");
				System.out.println("sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGuarantyType);
				// Suffix 1 is added for vouch 01010 or 01020 when a 020010 guaranty has ManStatus
				// 01, 02 or 03 or an AppFlag other than 1. It is also added for 01030 when any
				// 020-prefixed guaranty has ManStatus 01 or 02, and for 01050 when a 020030
				// guaranty meets the same test as 020010. Suffix 2 is added for vouch 02010 when a
				// 030010 or 030020 guaranty has an AppFlag other than 1.
				if((sPutOutVouch.equals("01010") || sPutOutVouch.equals("01020")) && sGuarantyType.equals("020010") && (sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1"))){
					hs.add("1");
					break;
				}else if(sPutOutVouch.equals("01030") && sGuarantyType.startsWith("020") && (sManStatus.equals("01") || sManStatus.equals("02"))){
					hs.add("1");
					break;
				}else if(sPutOutVouch.equals("01050") && sGuarantyType.equals("020030") && (sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1"))){
					hs.add("1");
					break;
				}else if(sPutOutVouch.equals("02010") && (sGuarantyType.equals("030010") || sGuarantyType.equals("030020")) && !"1".equals(sAppFlag)){
					hs.add("2");
					break;
				}
			}
			add(Result,checkCode0,hs);
		}
		
	}	

	/**
	 * 判断当前担保合同状态是否校验
	 */
	public void checkGuarantyConInfo(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		if(MainPool != null && PutOutPlanPool != null){
			int iFlag = 0;
			String sPutOutVouch = PutOutPlanPool.getString("PutOutVouch");
			String sContractSerialNo = MainPool.getString("ContractSerialNo");
			
			// sSerialNo starts as an empty quoted literal, so the IN list built later is never
			// empty.
			String sCycleFlag = "",sLineID = "",sSql = "",sGuaranty = "",sSerialNo = "''";
			String sAssureTermType = "";
			
			sSql = " select GC.SerialNo,GC.LineID,GC.AssureTermType from GUARANTY_CONTRACT GC,BUSINESS_CONTRACT BC,CONTRACT_RELATIVE CR "
					+ " where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' "
					+ " and BC.SerialNo = '"+sContractSerialNo+"' and GC.VouchType = '010' ";
			ASResultSet asr = Sqlca.getASResultSet(sSql);
			while(asr.next()){
				sLineID = asr.getString("LineID");
				sAssureTermType = DataConvert.toString(asr.getString("AssureTermType"));
				sGuaranty = DataConvert.toString(asr.getString("SerialNo"));
				if(sLineID!=null && !sLineID.equals("")){
					sCycleFlag = CalcBalance.calcGuarantyBalance(sLineID,Sqlca.conn).getString("CycleFlag");
					System.out.println("sCycleFlag="+sCycleFlag+",sAssureTermType="+sAssureTermType+",sPutOutVouch="+sPutOutVouch);
					// A guaranty contract is collected when its line's CycleFlag is 1, its
					// AssureTermType is 02 and the plan's PutOutVouch is 03010. Example:
					// collecting A and B gives the list '','A','B'.
					if(sCycleFlag.equals("1") && sAssureTermType.equals("02") && sPutOutVouch.equals("03010")){
						sSerialNo += ",'"+sGuaranty+"'";
						iFlag = 1;
					}
				}
			}
			asr.close();
			System.out.println(sSerialNo);
			if(iFlag != 0){
				int iFlag1 = 0;
				String sManStatus,sAppFlag,sGuarantyType;
				for(ASValuePool tempPool:Guarantylist){
					sManStatus = tempPool.getString("ManStatus");
					sAppFlag = tempPool.getString("AppFlag");
					sGuarantyType = tempPool.getString("GuarantyType");
					System.out.println("sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGuarantyType);
					// Any guaranty with ManStatus 01, 02 or 03 or an AppFlag other than 1 fails
					// the check once. Only when no guaranty does are the collected guaranty
					// contracts set to ContractStatus 030.
					if(sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1")){
						iFlag1 = 1;
						add(Result,checkCode0);
						break;
					}
				}
				if(iFlag1 == 0){
					Sqlca.executeSQL(" update GUARANTY_CONTRACT set ContractStatus = '030' where SerialNo in("+sSerialNo+") ");
				}
			}
		
		}

	}	

	/**
	 * 判断审批意见，为空则不通过校验
	 */
	public void checkOpinion(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool == null){
			return;
		}
		// Fails only when init left OpinionPool null after looking up the FLOW_OPINION row for the
		// TaskNo attribute.
		if(OpinionPool == null){
			add(Result,checkCode0);
		}
	}
	
	
	//判断贷前审查结论中的还款方式是否为一次性还款(PhaseChoice='020')，若是，则不通过校验
	public void checkAppOpinion(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool == null){
			return;
		}
		
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		// Takes the PhaseChoice of the highest OpinionNo among approved opinions on the contract's
		// credit application; a missing row becomes an empty string and passes.
		String sSqlOpinionPool = " select PhaseChoice from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ObjectNo in(select RelativeSerialNo from BUSINESS_CONTRACT where SerialNo = '"+sContractSerialNo+"') and ObjectType = 'CBCreditApply' and ApproveFlag = '1')";
		String sOpinionPool = Sqlca.getString(sSqlOpinionPool);
		if(sOpinionPool == null) {
			sOpinionPool = "";
		}		
		if(sOpinionPool.equals("020")){
			add(Result,checkCode0);
		}else{
		}		
	}
	
	/**
	 * 判断授信类型和金额与贷款期限等匹配
	 */
	public void checkCredit(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		if(MainPool == null){
			return;
		}
		ArrayList<String> hs = new ArrayList<String>();
		
		String sCreditSubType = MainPool.getString("CreditSubType");
		int iLoanTerm = MainPool.getInt("LoanTerm");
		String sMainReturnType = MainPool.getString("MainReturnType");

		
		// Subtype 01 allows at most 12 months and MainReturnType 4 only, and subtype 02 requires
		// MainReturnType 1 or 2; any other subtype gives suffix 4. Example: subtype 01 with a term
		// of 18 and return type 1 gives suffixes 1 and 3.
		if(sCreditSubType.equals("01")){
			if(iLoanTerm > 12){
				hs.add("1");
			}
			if(!sMainReturnType.equals("4")){
				hs.add("3");
			}
		}else if(sCreditSubType.equals("02")){
			if(!sMainReturnType.equals("1") && !sMainReturnType.equals("2")){
				hs.add("2");
			}			
		}else{
			hs.add("4");
		}
		
		String sManStatus,sAppFlag,sGuarantyType;
		for(ASValuePool tempPool:Guarantylist){
			sManStatus = tempPool.getString("ManStatus");
			sAppFlag = tempPool.getString("AppFlag");
			sGuarantyType = tempPool.getString("GuarantyType");
			System.out.println("额度sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGuarantyType);
			// Suffix 5 comes from the first 020010 guaranty whose ManStatus is 01, 02 or 03 or
			// whose AppFlag is not 1.
			if(sGuarantyType.equals("020010") && (sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1"))){
				hs.add("5");
				break;
			}
		}
		add(Result,checkCode0,hs);

	}

	public void checkDeductAccByNew(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
	}
	/**
	 * 付款方式校验
	 */
	public void checkPayMentMode(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		if(ContractPool != null){
			ArrayList<String> hs = new ArrayList<String>();
			double dPutOutSum=DataConvert.toDouble(ContractPool.getString("BUSINESSSUM"));
			String sPayMentMode=ContractPool.getString("PAYMENTMODE");
			String sCustomerName=ContractPool.getString("CUSTOMERNAME");//客户名称
			String sDeductAccNo=MainPool.getString("DEDUCTACCNO");//归还账号
			// An empty mode gives suffix 3 and is then treated as mode 0 for the amount rules
			// below.
			if("".equals(sPayMentMode) || sPayMentMode == null){
				sPayMentMode="0";//空默认自主还款
	            hs.add("3");//付款方式为空
			}
			// The two thresholds test different amounts: the putout's own amount for 1140130 and
			// the contract amount for every other type.
			if("1140130".equals(ContractPool.getString("BusinessType"))){
				double dPutOutSum1=DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//出账金额
				if("0".equals(sPayMentMode) && dPutOutSum1 >= 500000)//出账金额不低于50万且自主还款
					hs.add("5");
			}else{
			if("0".equals(sPayMentMode) && dPutOutSum >= 300000)//合同金额不低于30万且自主还款
				hs.add("1");
			}
			
			//付款方式为1时，校验第一条收款账户及账户金额合计
			 if("1".equals(sPayMentMode)){
				 ArrayList<ASValuePool> tempPool = AccountPool;
				 // The loop breaks after its first pass, so only the first PUTOUT_ACCOUNT row is
				 // checked against the customer name and the repayment account.
				 for(ASValuePool temp :tempPool){
					 String sAccountInName = temp.getString("ACCOUNTINNAME");//收款户名
					 String sAccountInNo = temp.getString("ACCOUNTINNO");//收款账号
					 
					 if(sCustomerName.equals(sAccountInName) || sDeductAccNo.equals(sAccountInNo)){
						 hs.add("2");
					 }
					 break;
				 }
				//出账账户金额合计须等于出账金额
				double dAccountSum = Sqlca.getDouble("SELECT SUM(PA.SUM) FROM PUTOUT_ACCOUNT PA WHERE PA.RELATIVESERIALNO='"+MainPool.getString("SERIALNO")+"'").doubleValue();
				if(dAccountSum != DataConvert.toDouble(MainPool.getString("BUSINESSSUM"))){
					hs.add("4");
				}
				 
			 }
			add(Result,checkCode0,hs);
		}

	}
	
	public void checkAccountInfo(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		// Passes only with exactly one PUTOUT_ACCOUNT row; no rows, several rows or a null list
		// all fail.
		if(AccountPool != null && AccountPool.size() == 1){
		}else{
			add(Result,checkCode0);
		}
	}
	
	//1160050业务非020担保方式时，校验总协议号码对应的出账申请是否已到1000阶段
	public void checkSYDGuarantyPutout(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(ContractPool.getString("BusinessType").equals("1160050") && !MainPool.getString("VouchType").equals("020")){
			//获取合同的总协议号码
			String sTradeBarCode = Sqlca.getString("SELECT BC.TRADEBARCODE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO='"+MainPool.getString("ContractSerialNo")+"'");
			// Without a trade bar code there is nothing to compare, and the check passes.
			if(sTradeBarCode==null||sTradeBarCode.equals("")){
				
			}else{
				String s = "SELECT 'X' FROM FLOW_OBJECT FO WHERE FO.OBJECTTYPE='CBPutOutApply' AND FO.PHASENO='1000' AND FO.OBJECTNO IN (SELECT BP.SERIALNO FROM BUSINESS_PUTOUT BP WHERE BP.BAR_CODE_NO='"+sTradeBarCode+"')";
				// A null from Sqlca.getString means that no putout under that bar code has reached
				// phase 1000, which fails the check.
				if(Sqlca.getString(s)==null)
					add(Result,checkCode0);
			}
		}
	}
	//过桥的出账申请到期日不得超过主合同到期日
	public void checkGuarantyPutDate(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		String sI="";
		String sFlag="";
		//判断是否为新规贷款产品
		if("1160050".equals(ContractPool.getString("BusinessType")) && "020".equals(MainPool.getString("VouchType"))){
			//查询主合同到期日
			String sMaturityDate=Sqlca.getString(" select bc.maturitydate from business_contract bc where bc.SERIALNO='"+MainPool.getString("ContractSerialNo")+"'");
			if(sMaturityDate==null){
				//未获取主合同到期日时，不校验
			}else{
				//是过桥的话（如果新规贷款产品，弹出的总协议号码中的出账申请到期日大于主合同的到期日，则校验不通过）
				if(MainPool.getString("TRADEBARCODE")!=null && !MainPool.getString("TRADEBARCODE").equals("")){
					//判断是否为过桥 
					if("020".equals(MainPool.getString("VouchType"))){
						//根据总协议号码查询出账申请到期日
						String sMaturityDate1=Sqlca.getString("select maturitydate  From business_contract bc  where bc.bar_code_no = (select tradebarcode  from business_contract bc  where bc.SERIALNO = '"+MainPool.getString("ContractSerialNo")+"')");
						if(sMaturityDate1==null){
							//查询不到，不校验
						}else{
							// Fails when DateTools.getDays(sMaturityDate1, sMaturityDate) returns
							// a positive count; sMaturityDate1 is the maturity of the contract
							// carrying the trade bar code.
							if(DateTools.getDays(sMaturityDate1, sMaturityDate)>0){
								//过桥的出账申请到期日大于了新规贷款得主合同到期日
								add(Result, checkCode0);
							}
						}
					}
				}
			}
			
		}
		
	}
	
	//待办任务和流程节点是否一致
	public void CheckPhaseNo(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool == null) return;
			
		String sSerialNo = MainPool.getString("SERIALNO");
		String sPhaseNo = DataConvert.toString((String)getAttribute("PhaseNo"));
		// The latest flow task is the one with the highest SerialNo for this putout.
		String sTaskPhaseNo = DataConvert.toString(Sqlca.getString(" select PhaseNo from flow_task where SerialNo = (select max(SerialNo) from flow_task where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sSerialNo+"' )"));
		if(sTaskPhaseNo == null) return;
		// A mismatch between the phase attribute and that task's phase fails the check, except
		// when the attribute is 0015.
		if(!sPhaseNo.equals(sTaskPhaseNo) && !"0015".equals(sPhaseNo)){
			add(Result, checkCode0);
		}
	}
	
	public void checkDeductAccnoStatus(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		
		if(MainPool == null) return;
		String sDeductAccno = MainPool.getString("DEDUCTACCNO");
		
	}
	
	//账户类型为03的划款金额合计不得超过出账金额
	public void CheckTurnCountATM(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		String sSql = "";
		if(MainPool == null) return;
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		// nvl turns a missing sum into 0, so putouts without type-03 accounts pass. Example: an
		// amount of 100000 with type-03 transfers of 60000 and 50000 totals 110000 and fails.
		sSql = "select nvl(Sum(Sum),0) as TurnSum from putout_account where RelativeSerialNo= '"+MainPool.getString("SERIALNO")+"' and AccountType = '03'";
		double dTurnSum = Sqlca.getDouble(sSql);
		if((dTurnSum > dBusinessSum)){
			add(Result, checkCode0);
		}
	}
	
	/**
	 *公积金校验
	 */
	public void checkGJJRelativeInfo(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		if(MainPool == null) return;
		if(ContractPool == null) return;
		ArrayList<String> hs = new ArrayList<String>();
		
		String sRelativeGjjNo = DataConvert.toString(ContractPool.getString("RelativeGJJNo"));
		String sBusinessType = DataConvert.toString(ContractPool.getString("BusinessType"));
		//业务品种为公积金，或者关联了公积金合同
		if(sBusinessType.startsWith("1200") || !"".equals(sRelativeGjjNo)){
			//BeginDate小于21时校验不通过
			if(DataConvert.toInt(MainPool.getString("BeginDate"))<21){
				hs.add("1");
			}
			//非公积金品种时，校验关联公积金合同是否已有出账
			if(!sBusinessType.startsWith("1200")){
				// Looks for a disbursed putout (status 1) in flow CBPutOutFlow under the contract
				// whose bar code equals RelativeGJJNo; if there is none, suffix 2 is added.
				String sSql = " select fo.PhaseNo from flow_object fo,business_putout bp,business_contract bc where fo.FlowNo = 'CBPutOutFlow' and fo.ObjectNo = bp.SerialNo and bp.ContractSerialNo = bc.SerialNo and bc.Bar_Code_No = '"+sRelativeGjjNo+"' and bp.putoutstatus = '1'";
				ASResultSet asr= Sqlca.getASResultSet(sSql);
				if(asr.getRowCount()==0){
					hs.add("2");
				}
				asr.close();
			}
		}

		add(Result, checkCode0,hs);
		
	}
	
	//期限循环贷款自助维护校验
	public void checkMaintenance(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		if(MainPool == null || ContractPool == null) return;
		// Runs only for contracts with PUTOUTTYPE 040.
		if(!"040".equals(DataConvert.toString(ContractPool.getString("PUTOUTTYPE")))) return;
		ArrayList<String> hs = new ArrayList<String>();
		
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);
		int iLoanTerm = DataConvert.toInt(MainPool.getString("LOANTERM")); 
		// The loan's end date is today plus LOANTERM months; suffix 1 is added when that date is
		// later than the contract maturity.
		String sLoanTerm = DateTools.getRelativeDate(sToday,"M",iLoanTerm);
		//校验借据期限不可超过合同有效期
		String sMaturityDate = DataConvert.toString(ContractPool.getString("MATURITYDATE"));
		if(!"".equals(sMaturityDate)){
			if(sLoanTerm.compareTo(sMaturityDate) > 0){
				hs.add("1");
			}
		}
		//校验合同起始日、到期日区间是否包含系统当前日期
		String sCreditBeginDate = DataConvert.toString(ContractPool.getString("CREDITBEGINDATE"));
		String sCreditEndDate = DataConvert.toString(ContractPool.getString("CREDITENDDATE"));
		// Dates are compared as strings, and an empty CREDITENDDATE compares below any non-empty
		// business date, so it yields suffix 2.
		if( sToday.compareTo(sCreditBeginDate)<0 || sToday.compareTo(sCreditEndDate)>0){
			hs.add("2");
		}
		//校验合同是否存在在途的额度变更申请
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		int iChangeCount = DataConvert.toInt(Sqlca.getString("select count(1) from Credit_Change where relativecontractno='"+sContractSerialNo+"' and ApproveStatus='1'"));
		if(iChangeCount>0){
			hs.add("3");
		}
		//合同下存在之前未结束的出账，且不存在已出账的借据时校验不通过
		String sSerialNo = MainPool.getString("SERIALNO");
		// asr1 finds an earlier unfinished putout (lower SerialNo, status null or not 2, 4, 5 or
		// 6). asr2 finds a disbursed putout that is earlier than this one or has a QY prefix.
		// Suffix 4 needs the first and not the second.
		ASResultSet asr1 = Sqlca.getASResultSet("select 1 from business_putout bp where bp.contractserialno='"+sContractSerialNo+"' and bp.serialno < '"+sSerialNo+"' and (bp.putoutstatus  is null or  bp.putoutstatus not in ('2','4','5','6'))");
		ASResultSet asr2 = Sqlca.getASResultSet("select 1 from business_putout bp where bp.contractserialno='"+sContractSerialNo+"' and ((bp.serialno not like 'QY%' and bp.serialno < '"+sSerialNo+"') or (bp.serialno like 'QY%')) and bp.putoutstatus = '1'");
		if(asr1.next() && !asr2.next()){
			hs.add("4");
		}
		asr1.close();asr2.close();
		
		//判断出账的还款方式，利率调整方式，用途是否在业务品种中配置
		HashMap bhm = BusinessTypeConfig.getBusinessDefineHashMap(ContractPool.getString("BUSINESSTYPE"), ContractPool.getString("OPERATEORGID"));
		String sReturnMethodEnable = DataConvert.toString((String) bhm.get("RETURNMETHODENABLE1"));
		String sRateAdjustTypeEnable = DataConvert.toString((String) bhm.get("RATEADJUSTTYPE1"));
		String sPurposeEnable = DataConvert.toString((String) bhm.get("PURPOSEENABLE1"));
		String sReturnType = MainPool.getString("MAINRETURNTYPE");
		String sRateAdjustType = MainPool.getString("RATEADJUSTTYPE");
		String sPurpose = MainPool.getString("PURPOSE");
		// The enable lists are delimited with "@", and wrapping the value in "@" keeps it from
		// matching inside a longer code. Example: the list "@1@15@" contains "@15@" but not "@5@".
		// A return type, rate adjust type or purpose that is not listed gives suffix 5, 7 or 6.
		int iRt1 = sReturnMethodEnable.indexOf("@" + sReturnType + "@");
		int iRt2 = sRateAdjustTypeEnable.indexOf("@" + sRateAdjustType + "@");
		int iRt3 = sPurposeEnable.indexOf("@" + sPurpose + "@");
		if(iRt1<0){
			hs.add("5");
		}
		if(iRt2<0){
			hs.add("7");
		}
		if(iRt3<0){
			hs.add("6");
		}
		
		//还款方式为15时，校验期限与计算期限
		if("15".equals(DataConvert.toString(MainPool.getString("MAINRETURNTYPE")))){
			int iLoanTerm0 = DataConvert.toInt(MainPool.getString("CALCTERM")); 
			int iTerm1 = DataConvert.toInt(MainPool.getString("LOANTERM"));
			int iTerm2 = DataConvert.toInt(ContractPool.getString("LOANTERM"));
			if(iTerm1 > iLoanTerm0){
				hs.add("8");
			}
			if(iTerm2 < iLoanTerm0){
				hs.add("9");
			}
		}
		
		add(Result, checkCode0,hs);

	}
	//期限循环贷款利率浮动校验
	public void checkRateFloat(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		if(MainPool == null || ContractPool == null) return;
		if(!"040".equals(DataConvert.toString(ContractPool.getString("PUTOUTTYPE")))) return;
		
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		String sSerialNo = MainPool.getString("SERIALNO");
		// The check runs only when the contract already has a disbursed putout that is earlier
		// than this one or has a QY prefix; otherwise nothing is added.
		ASResultSet asr = Sqlca.getASResultSet("select 1 from business_putout bp where bp.contractserialno='"+sContractSerialNo+"' and ((bp.serialno not like 'QY%' and bp.serialno < '"+sSerialNo+"') or (bp.serialno like 'QY%')) and bp.putoutstatus = '1'");
		if(asr.next()){
			ArrayList<String> hs = new ArrayList<String>();
			double dFloat = DataConvert.toDouble(ContractPool.getString("RateFloat"));
			double dLow = DataConvert.toDouble(ContractPool.getString("CreditMinFloat"));
			double dFloat1 = DataConvert.toDouble(MainPool.getString("RateFloat"));
			//当前出账浮动比例不得低于合同下第一笔已出账借据的浮动比例
			if(sContractSerialNo.indexOf("QY") >= 0){
				if(-0.3 > dFloat1){
					hs.add("1");
				}
				// The first putout is the lowest SerialNo among putouts dated on the contract's
				// earliest putout date that have a rate float and status 1.
				ASResultSet asr1 = Sqlca.getASResultSet("select bp.ratefloat as ratefloat from business_putout bp where bp.contractserialno = '"+sContractSerialNo+"' and bp.serialno in (select min(bp.serialno) from business_putout bp where bp.contractserialno = '"+sContractSerialNo+"' and bp.putoutdate in (select min(bp.putoutdate) from business_putout bp where bp.contractserialno = '"+sContractSerialNo+"') and bp.ratefloat is not null and bp.putoutstatus = '1')");
				if(asr1.next() && DataConvert.toDouble(asr1.getString("ratefloat")) > dFloat1){
					hs.add("2");
				}
				asr1.close();
			}else{
				// For other contracts, suffix 1 is added when the putout float is below the
				// contract RateFloat, and suffix 2 when it is below CreditMinFloat. Example: a
				// contract float of 0.1 and a minimum of 0.05 with a putout float of 0.08 give
				// suffix 1 only.
				if(dFloat > dFloat1){
					hs.add("1");
				}
				if(dLow > dFloat1){
					hs.add("2");
				}
			}
			add(Result, checkCode0,hs);
		}
		asr.close();
		
	}
	
	//期限循环贷款担保校验
	public void checkGuaranty040(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		
		if(MainPool == null || ContractPool == null) return;
		if(!"040".equals(DataConvert.toString(ContractPool.getString("PUTOUTTYPE")))) return;
		
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		String sSerialNo = MainPool.getString("SERIALNO");
		// Applies the same gate as checkRateFloat: a PUTOUTTYPE 040 contract with an earlier or
		// QY-prefixed disbursed putout.
		ASResultSet asr = Sqlca.getASResultSet("select 1 from business_putout bp where bp.contractserialno='"+sContractSerialNo+"' and ((bp.serialno not like 'QY%' and bp.serialno < '"+sSerialNo+"') or (bp.serialno like 'QY%')) and bp.putoutstatus = '1'");
		if(asr.next()){
			ArrayList<String> hs = new ArrayList<String>();
			
			String sManStatus,sAppFlag,sGuarantyType,sStatus;
			for(ASValuePool tempPool:Guarantylist){
				sManStatus = tempPool.getString("ManStatus");
				sAppFlag = tempPool.getString("AppFlag");
				sGuarantyType = tempPool.getString("GuarantyType");
				sStatus = tempPool.getString("Status");
				System.out.println("sManStatus="+sManStatus+",sAppFlag="+sAppFlag+",sGuarantyType="+sGuarantyType);
				if(sGuarantyType.equals("020010") ){
					// Any AppFlag other than 1 is already caught by the first test, so in the
					// later branches only Status decides: 01 gives 3, 03 gives 4, 04 gives 5, 05
					// gives 6, and any other value except 02 gives 3. A guaranty with Status 02
					// and AppFlag 1 adds nothing, and the loop moves on.
					if(sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1")){
						hs.add("1");
						break;
					}else if("01".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("3");
						break;
					}else if("03".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("4");
						break;					
					}else if("04".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("5");
						break;
					}else if("05".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("6");
						break;
					}else if(!"02".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("3");
						break;
					}
				}
				
				if(sGuarantyType.equals("020030") ){
					if(sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03") || !sAppFlag.equals("1")){
						hs.add("1");
						break;
					}else if("01".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("3");
						break;
					}else if("03".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("4");
						break;					
					}else if("04".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("5");
						break;
					}else if("05".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("6");
						break;
					}else if(!"02".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("3");
						break;
					}
				}
				
				// For 030010 and 030020, an AppFlag other than 1 gives suffix 2; otherwise Status
				// is graded as for the 020 types. The first guaranty that yields any suffix ends
				// the loop.
				if(sGuarantyType.equals("030010") || sGuarantyType.equals("030020") ){
					if(!sAppFlag.equals("1")){
						hs.add("2");
						break;
					}else if("01".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("3");
						break;
					}else if("03".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("4");
						break;					
					}else if("04".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("5");
						break;
					}else if("05".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("6");
						break;
					}else if(!"02".equals(sStatus) || !sAppFlag.equals("1")){
						hs.add("3");
						break;
					}
				}
			}
			add(Result, checkCode0,hs);
	
		}
		asr.close();
		
	}
	/**
	 * 存单相关校验
	 */
	@SuppressWarnings("unchecked")
	public void checkDeposit(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool == null) return;
		String sManStatus="",sRightID="",sDepositSerialNo="",sBusinessKind="",sOwnerType="";
		String sAppFlag;
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		CompositeData pCDRes = null;
		Array pSdicArray;
		String sFlag = "";
		boolean bContinue = true;			
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		// resultMap holds the account statuses that fail the check; 73 is its only key.
		resultMap.put("73", "存单已签约灵活定存不允质押");
		
		//业务品种为1130010时，调用ESB接口查询质押存单账户状态
		if("1130010".equals(sBusinessType))
		{
			for(ASValuePool tempPool:Guarantylist)
			{
				sRightID=DataConvert.toString(tempPool.getString("RIGHTID"));
				sDepositSerialNo=DataConvert.toString(tempPool.getString("DEPOSITSERIALNO"));
				sBusinessKind=DataConvert.toString(tempPool.getString("BUSINESSKIND"));
				sOwnerType = DataConvert.toString(tempPool.getString("OwnerType"));
				String sGuarantyType = DataConvert.toString(tempPool.getString("GuarantyType"));
				if("05".equals(sOwnerType)||!"030010".equals(sGuarantyType))//只校验权属类型非05的030010担保
				{
					continue;
				}
				// For a card number, BUSINESSKIND is passed to the ESB account query; for other
				// account numbers, an empty string is passed.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(sRightID)))//卡号时传入产品种类
				{
					pCDRes=new FCRESBInstance().queryAccountStatus(sRightID, MainPool.getString("CURRENCY"), sDepositSerialNo, sBusinessKind,MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
				}
				else
				{
					pCDRes=new FCRESBInstance().queryAccountStatus(sRightID, MainPool.getString("CURRENCY"), sDepositSerialNo,"",MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
				}
				
				// A RET_STATUS other than S rewrites ITEMNAME with the account number, adds the
				// row and returns without checking further guaranties.
				if(!"S".equals(DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_STATUS"))))
				{					
					//错误校验时的错误描述
					checkCode0.setAttribute("ITEMNAME", "账户状态查询失败【帐号："+sRightID+"】");
					add(Result, checkCode0);
					return;
				}
				else 
				{
					pSdicArray=(Array)FCRESBInstance.getValue(pCDRes, "ACCT_ARRAY");
					if(pSdicArray!=null)
					{
						// Scans each account's property array for a status listed in resultMap;
						// bContinue and the inner break stop both loops at the first hit.
						for(int i=0;i<pSdicArray.size()&&bContinue;i++)
						{
							Array pSdicArray1=(Array)FCRESBInstance.getValue(pSdicArray.getStruct(i), "ACCT_PROPERTY_ARRAY");
							if(pSdicArray1!=null)
							{
								for(int j=0;j<pSdicArray1.size();j++)
								{
									String sSDPStatus=DataConvert.toString((String)FCRESBInstance.getValue(pSdicArray1.getStruct(j), "ACCT_STATUS"));
									if(resultMap.get(sSDPStatus)!=null&&!"".equals(resultMap.get(sSDPStatus)))
									{
										sFlag="通过";
										bContinue=false;
										break;
									}
								}
							}
						}

					}
					//存单状态命中不允许质押的状态时校验不通过
					if("通过".equals(sFlag))
					{
						add(Result, checkCode0);
						return;
					}
				}
			}
		}
	}

	public void checkMainReturn16(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool == null){
			return;
		}
		String sMainReturnType = DataConvert.toString(MainPool.getString("MAINRETURNTYPE"));
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		double dHoldBalance = DataConvert.toDouble(MainPool.getString("HOLDBALANCE"));
		// Example: return type 16 with an amount of 80000 and a HOLDBALANCE of 100000 fails.
		if("16".equals(sMainReturnType) && dBusinessSum < dHoldBalance){
			add(Result,checkCode0);
		}	
	}

	/**
	 * 该合同对应的产品编号在合同里无需填写
	 */
	public void CheckFundSerialNo(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception {
		if(ContractPool==null) return;
		// The value is trimmed, so a whitespace-only product number counts as empty and passes.
		String sFundSerialNo = DataConvert.toString(ContractPool.getString("FUNDSERIALNO")).trim();
		System.out.println("sFundSerialNo=="+sFundSerialNo);
		if(!"".equals(sFundSerialNo)){
			//不为空则校验不通过
			add(Result,checkCode0);
		}
	}

	/**
	 * 赎楼贷款需关联合同已出账
	 */
	public  void checkShuLouShiFouChuZhang(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception {
		if(MainPool==null) return;
		String sContractSerialNo = DataConvert.toString(MainPool.getString("CONTRACTSERIALNO"));
		// Applies only to business type 1110030; a contract without LOADRELABARCODE is not
		// checked.
		if("1110030".equals(DataConvert.toString(MainPool.getString("BUSINESSTYPE")))){
			String sLoadRelaBarCode = Sqlca.getString(" SELECT BC.LOADRELABARCODE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO='"+sContractSerialNo+"'");
			if(sLoadRelaBarCode==null||"".equals(sLoadRelaBarCode)){
				//未获取到数据不校验
			}else{
				// Reads the PUTOUTNO of a LOAN_BALANCE row under the contracts whose bar code
				// equals LOADRELABARCODE; if there is no such row, the check fails.
				String sPutOutNo = Sqlca.getString(" SELECT LB.PUTOUTNO FROM LOAN_BALANCE LB WHERE LB.CONTRACTSERIALNO IN (SELECT BC.SERIALNO FROM BUSINESS_CONTRACT BC WHERE BC.BAR_CODE_NO='"+sLoadRelaBarCode+"')");
				if(sPutOutNo==null||"".equals(sPutOutNo)){
					add(Result,checkCode0);
				}
			}
		}

	}
	
	/**
	 * 判断公积金是否存在合规性
	 */
	public void checkGJJCredit(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		if(ContractPool == null) return;
		ArrayList<String> hs = new ArrayList<String>();
		
		String sFundSerialNo = DataConvert.toString(ContractPool.getString("FundSerialNo"));
		//判断是否为公积金校验
		if("1".equals(DataConvert.toString( ContractPool.getString("IsAccumulation")))){
			if(sFundSerialNo.length()!=17){
				hs.add("1");
			}
			if(!sFundSerialNo.startsWith("GJJ")){
				hs.add("2");
			}
			
		}
		add(Result, checkCode0,hs);
		
	}
	/**金抵利质押冻结校验
	 * 
	 * @param Result
	 * @param checkCode0
	 * @throws Exception
	 */
	public void checkFincancngProduct(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool==null) return; 
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		CompositeData pCDRes = null;
		String sFreezeState="",sDepositSerialNo="";
		if("1130060".equals(sBusinessType)){
			// Every guaranty's DepositSerialNo is queried, whatever its GuarantyType. The first
			// frozen product or failed query rewrites ITEMNAME, adds the row and returns.
			for(ASValuePool tempPool:Guarantylist){
				sDepositSerialNo=DataConvert.toString(tempPool.getString("DepositSerialNo"));
				pCDRes=new FCRESBInstance().selectFinancingProduct(sDepositSerialNo);
				if("S".equals(DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_STATUS")))){
					sFreezeState = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "FreezeState"));
					if("1".equals(sFreezeState)){
						checkCode0.setAttribute("ITEMNAME", "该金抵利产品已被质押");
						add(Result,checkCode0);
						return;
					}
				}else{
					checkCode0.setAttribute("ITEMNAME", "金抵利质押状态查询失败");
					add(Result,checkCode0);
					return;
				}
				
			}
		}
	}
	
	/**
	 * 
	 *@Description 自主付款余额上限校验
	 *@param Result
	 *@param checkCode0
	 *@throws Exception
	 */
	public void checkSelfPaymentBalance(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool == null) return;
		String sBusiness = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		double dSum;
		String sContractSerialNo = MainPool.getString("ContractSerialNo");
		String sSql1 = "";
		// Only putouts with PAYMENTMODE 0 are checked.
		if("0".equals(MainPool.getString("PAYMENTMODE"))){
			// The total is the outstanding balance (normal, current, default and overdue) of loans
			// from mode-0 putouts, plus the amounts of mode-0 putouts with status null, 0 or 7,
			// which can include this application.
			sSql1 = "select sum(lb.normalbalance+lb.currentbalance+lb.defaultbalance+lb.overduebalance) as loanBalanceSum from loan_balance lb,business_putout bp where  bp.serialno = lb.putoutno and bp.paymentmode = '0' and lb.contractserialno='"+sContractSerialNo+"'";
			dSum = DataConvert.toDouble(Sqlca.getString(sSql1));
			sSql1 = "select sum(bp.businesssum) as businessSum  from business_putout bp where  bp.paymentmode = '0' and (bp.putoutstatus is null or bp.putoutstatus in ('0','7'))  and bp.contractserialno = '"+sContractSerialNo+"'";
			dSum += DataConvert.toDouble(Sqlca.getString(sSql1));
			// The limit is the ItemAttribute of the SelfPaymentLimit code whose ItemDescribe is
			// the business type. Example: a limit of 300000 with balances of 250000 and pending
			// amounts of 80000 totals 330000 and fails.
			if(dSum > DataConvert.toDouble(Sqlca.getString("select itemattribute from code_library where codeno='SelfPaymentLimit' and itemdescribe='"+sBusiness+"'"))){
				add(Result , checkCode0);
			}
		}
		
	}
	/**
	 * 出账账户校验：付款方式为1或2时校验账户条数、金额及收款户名；
	 * 项目要求指定支付账户时校验收款账号；本人账户校验户名是否与核心系统一致
	 */
	public void checkPutOutAccountList(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0) throws Exception{
		ArrayList<String> hs = new ArrayList<String>();
		if(MainPool==null ||ContractPool==null) return;
		String sPayMentMode = MainPool.getString("PAYMENTMODE");
		String sCustomerName = ContractPool.getString("CUSTOMERNAME");//客户名称
		if("1".equals(sPayMentMode)|| "2".equals(sPayMentMode)){
			String sCountSql ="SELECT count(serialno) count FROM PUTOUT_ACCOUNT WHERE RelativeSerialNo = '"+ObjectNo+"'";
			int iConBankCount = DataConvert.toInt(Sqlca.getString(sCountSql));
			// Payment mode 1 or 2 requires exactly one account row, giving suffix 2 otherwise.
			// Only then is that row's SUM compared exactly with the putout amount for suffix 3.
			if(iConBankCount != 1){
				//出账账户须为一条
				hs.add("2");
			}else{
				String sPutCountSql ="SELECT sum FROM PUTOUT_ACCOUNT WHERE RelativeSerialNo = '"+ObjectNo+"'";
				double dPutCountSql = DataConvert.toDouble(Sqlca.getString(sPutCountSql));
				double dBussinessSql = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
				if(dPutCountSql != dBussinessSql){
					hs.add("3");
				}
			}
			//收款户名不能为客户名称
			String sPaySql="select pt.accountinname as accountname from PUTOUT_ACCOUNT pt where pt.relativeserialno = '"+ObjectNo+"'";
			String[] sPaySqlString = Sqlca.getStringArray(sPaySql);
			// Suffix 1 is added when any receiving name equals the contract customer name after
			// trimming.
			for(int i=0 ;i<sPaySqlString.length;i++){
				if(DataConvert.toString(sPaySqlString[i]).trim().equals(sCustomerName.trim())){
					hs.add("1");
					break;
				}
			}
		}
		//获取项目编号
		String sProjectNo = ContractPool.getString("PROJECTNO");
		//项目要求指定支付账户时，校验第一条出账账户
		String sIsPaymentModeSql="select IsPaymentMode from project_contract where projectno ='"+sProjectNo+"' and rownum =1";
		String sIsPaymentMode =DataConvert.toString(Sqlca.getString(sIsPaymentModeSql));
		// When the project requires designated payment, the first account's receiving number must
		// match a project account. Rows flagged ACCOUNTINFLAG 1 are matched by ACCOUNTINNO and the
		// others by PayeeAccount; no match gives suffix 5, and no account row at all adds nothing
		// here.
		if("1".equals(sIsPaymentMode)){
			String sPayNameSql="select pt.ACCOUNTINNAME as accountinname, pt.ACCOUNTINNO as accountinno, pt.BANKFLAGIN as bankflag" +
				" from PUTOUT_ACCOUNT pt where pt.relativeserialno = '"+ObjectNo+"' ";
			ASResultSet asNamepaySql = Sqlca.getASResultSet(sPayNameSql);
			if (asNamepaySql.next()) {
				String sAccountInNo = DataConvert.toString(asNamepaySql.getString("accountinno"));
				String sProjectPutoutSql="select ppa.* from PROJECT_PUTOUT_ACCOUNT ppa ,project_contract pc where pc.projectno='"+sProjectNo+"' and pc.RELATIVESERIALNO=ppa.RELATIVESERIALNO";
				boolean bPayPointFlag=false;
				ASResultSet asProjectPutoutSql =Sqlca.getASResultSet(sProjectPutoutSql);
				while (asProjectPutoutSql.next()) {
					String sAccountInFlag = DataConvert.toString(asProjectPutoutSql.getString("ACCOUNTINFLAG"));
					String sContractAccountInNo = DataConvert.toString(asProjectPutoutSql.getString("ACCOUNTINNO"));
					String sPayeeAccount = DataConvert.toString(asProjectPutoutSql.getString("PayeeAccount"));
					if("1".equals(sAccountInFlag)){
						if(sAccountInNo.equals(sContractAccountInNo)){
							bPayPointFlag =true;//表示校验通过
						}
					}else{
						if(sAccountInNo.equals(sPayeeAccount)){
							bPayPointFlag =true;//表示校验通过
						}
					}
				}
				asProjectPutoutSql.close();
				if(!bPayPointFlag){
					//受指定支付点校验未通过
					hs.add("5");
				}
			}
			asNamepaySql.close();
		}
		//查询本人收款账户，户名须与核心系统返回的户名一致
		String sPutoutSql="select pt.ACCOUNTINNAME as accountinname, pt.ACCOUNTINNO as accountinno, pt.BANKFLAGIN as bankflag" +
				" from PUTOUT_ACCOUNT pt where pt.relativeserialno = '"+ObjectNo+"' and pt.AccountInFlag='1'";
		ASResultSet asr = Sqlca.getASResultSet(sPutoutSql);
		String sBankFlag_account ="",sBankCardNo="",sRetStatus = "",sRetMsg = "",sAccountNiXingName="",sType="";
		CompositeData pCDRes = null;
		while(asr.next()){
			String sAccountInName = DataConvert.toString(asr.getString("accountinname"));
			String sAccountInNo = DataConvert.toString(asr.getString("accountinno"));
			// SDB accounts use queryAccountBalanceAndStatus, with a card number in the first slot
			// or an account number in the second, and read CLIENT_NAME; other accounts use
			// queryAccountStatus and read ACCT_NAME.
			if("SDB".equals(DataConvert.toString(asr.getString("bankflag")))){
				//卡号与账号调用方式不同
				if("CardNo".equals(OCIConfig.CheckCardAccNo(sAccountInNo)))
				{
					pCDRes=new FCRESBInstance().queryAccountBalanceAndStatus(sAccountInNo, "", MainPool.getString("CURRENCY"), "", "");
				}else{
					pCDRes=new FCRESBInstance().queryAccountBalanceAndStatus("", sAccountInNo, MainPool.getString("CURRENCY"), "", "");
				}
				sRetStatus = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_STATUS"));
				sRetMsg = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_MSG"));
				sAccountNiXingName = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "CLIENT_NAME"));
			}else{
				pCDRes=new FCRESBInstance().queryAccountStatus(sAccountInNo, MainPool.getString("CURRENCY"), "", "",MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
				sRetStatus = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_STATUS"));
				sRetMsg = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_MSG"));
				sAccountNiXingName = DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "ACCT_NAME"));
			}
			// Names are compared only after a successful query (RET_STATUS S), with ASCII spaces
			// removed. A failed query adds nothing, and the first mismatch gives suffix 4 and ends
			// the loop.
			if ("S".equals(sRetStatus) && !sAccountInName.replace(" ", "").equals(sAccountNiXingName.replace(" ", ""))) {
				//户名不匹配
				hs.add("4");
				break;
			}
		}
		asr.close();

		add(Result, checkCode0,hs);
	}
	
	//公积金还款账户开户户名必须与借款人姓名一致
	public void checkGJJPaymentAccount(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception{
		if(MainPool==null || ContractPool==null) return;
		// Any non-empty ISACCUMULATION value triggers the check.
		if(!"".equals(ContractPool.getString("ISACCUMULATION"))){
			String sCustomerName = ContractPool.getString("CustomerName");
			String sContractSerialNo = ContractPool.getString("SerialNo");
			String sPaymentCardId = DataConvert.toString(Sqlca.getString("select PaymentCardID from accumulation_apply where ContractNo = '"+ContractPool.getString("SerialNo")+"'"));
			// A missing repayment card rewrites ITEMNAME and fails the check.
			if("".equals(sPaymentCardId)){
				checkCode0.setAttribute("ITEMNAME", "未录入公积金信息，或者公积金信息的还款账户为空");
				add(Result,checkCode0);
				
			}else{
				CompositeData	pCDRes=new FCRESBInstance().queryAccountStatus(sPaymentCardId,MainPool.getString("CURRENCY"),"","",MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
				String sRetStatus =DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_STATUS")); 
				String sRetMsg=DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "RET_MSG"));
				if("S".equals(sRetStatus)){
					String sAcctName =DataConvert.toString((String)FCRESBInstance.getValue(pCDRes, "ACCT_NAME"));
					// Names are compared with both ASCII and full-width spaces removed; a failed
					// core query adds nothing.
					if(!sCustomerName.replaceAll(" ", "").replaceAll("　", "").equals(sAcctName.replaceAll(" ", "").replaceAll("　", ""))){
						//公积金户名与借款人姓名不一致
						checkCode0.setAttribute("ITEMNAME", "公积金新的的还款账户开户户名为'"+sAcctName+"'和"+"主借款人姓名'"+sCustomerName+"'不匹配");
						add(Result,checkCode0);
					}
				}
			}
		}

	}
	
	/**校验规则：当月同一合同下金额小于sSum的出账笔数达到sTime，且本次出账金额小于100时校验不通过
	 * @param Result
	 * @param checkCode0
	 * @param sSum 
	 * @param sTime  
	 * @throws Exception
	 */
	public void CheckMaxCountPutOut(ArrayList<ICheckItem> Result, ASValuePool checkCode0,String sSum,String sTime) throws Exception{
		if(MainPool==null) return;
		String sContraSerialNo = MainPool.getString("CONTRACTSERIALNO");
		// The reference date is CurDeductDate from ploan_setup, not the business date used by the
		// other checks.
		String sDataBusinessDate =Sqlca.getString("Select CurDeductDate From ploan_setup");
		double dSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		double dCheckSum = DataConvert.toDouble(sSum);
		int iChecktime = DataConvert.toInt(sTime);
		String sSql_1="";
		// Counts putouts of the same contract in status 0, 1, 3 or 7 with an amount below sSum and
		// an applydate in the same month and year as that date. Example: ATTRIBUTE4
		// CheckMaxCountPutOut@1000@5 with five such putouts and a current amount of 50 fails.
		sSql_1= "select count(1) as count from business_putout  where putoutstatus in ('0', '1', '3', '7') and businesssum < '" + dCheckSum + "' "
		+ " and to_char(to_date(applydate, 'yyyy/mm/dd'), 'MM') = to_char(to_date('" + sDataBusinessDate + "', 'yyyy/mm/dd'), 'MM')"
		+ " and to_char(to_date(applydate, 'yyyy/mm/dd'), 'YYYY') = to_char(to_date('" + sDataBusinessDate + "', 'yyyy/mm/dd'), 'YYYY')"
		+ " and contractserialno = '"+sContraSerialNo+"'";
		double dcount=DataConvert.toInt(Sqlca.getString(sSql_1));
		if( (dcount >= iChecktime) && (dSum < 100))
			add(Result,checkCode0);
	}
	/**1140150出账校验：付款方式、自主付款余额上限、期限、可用额度、到期日及利率
	 * @param Result
	 * @param checkCode0
	 * @param sSum  
	 * @throws Exception
	 */
	public void checkPutout1140150(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> checkCode0,String sSum) throws Exception {
		if(MainPool==null || ContractPool==null) return;
		ArrayList<String> hs = new ArrayList<String>();
		String PAYMENTMODE = MainPool.getString("PAYMENTMODE");
		// Mode 1 needs at least one account row; otherwise suffix 1 is added.
		if("1".equals(PAYMENTMODE)){
			String sSql_1 = "select count(1) from putout_account WHERE RelativeSerialNo = '"+this.ObjectNo+"'";
			int iCount = DataConvert.toInt(Sqlca.getString(sSql_1));
			if(iCount<1){
				//未录入出账账户信息
				hs.add("1");
			}
		}else if("0".equals(PAYMENTMODE)){
			double dSum = DataConvert.toDouble(sSum);
			double dMainBusinessSum = DataConvert.toDouble( MainPool.getString("BusinessSum"));
			// Mode 0 adds this amount to the outstanding balance of loans from the contract's
			// mode-0 putouts and gives suffix 2 when the total exceeds sSum, the limit passed
			// through ATTRIBUTE4.
			String sSql_2 = "select sum(lb.NormalBalance+lb.DefaultBalance+lb.OverdueBalance+lb.CurrentBalance) as Balance from loan_balance lb,business_putout bp WHERE bp.ContractSerialNo = '"+ContractPool.getString("SerialNo")+"' and bp.SerialNo = lb.PutoutNo and bp.PaymentMode = '0'";
			double dBusinessBalance = DataConvert.toDouble(Sqlca.getString(sSql_2));
			//校验存量借据金额+出账申请金额是否超过上限
			if(dBusinessBalance+dMainBusinessSum > dSum){
				hs.add("2");
			}
		}
		String sPutOutType = MainPool.getString("PutOutType");
		if("050".equals(sPutOutType) && MainPool.getInt("LoanTerm")>12){
			hs.add("3");
		}
		double dContractSum = DataConvert.toDouble(ContractPool.getString("BusinessSum"));
		String sSql = "select sum(lb.NormalBalance+lb.DefaultBalance+lb.OverdueBalance+lb.CurrentBalance) as Balance from loan_balance lb,business_putout bp WHERE bp.ContractSerialNo = '"+ContractPool.getString("SerialNo")+"' and bp.SerialNo = lb.PutoutNo";
		double dContractBalance = DataConvert.toDouble(Sqlca.getString(sSql));
		// The available amount is the contract amount less the outstanding balance of all its
		// loans. Example: 1000000 less 700000 leaves 300000, so a putout of 350000 fails, and
		// child 4's name is replaced with a message holding 300000.0.
		double dAvailableBalance = dContractSum - dContractBalance;
		if(DataConvert.toDouble(MainPool.getString("BusinessSum")) > dAvailableBalance){
			String sPutoutSum = "超过当期最大可用额度金额:"+dAvailableBalance+"元";
			setAttribute(checkCode0, "4", sPutoutSum);
			hs.add("4");
		}
		
		if("050".equals(sPutOutType)){
			String sLoanTerm1 = SystemConfig.getBusinessDate(Sqlca.conn);
			String sLoanTerm2 = DateTools.getRelativeDate(sLoanTerm1,"M",DataConvert.toInt(MainPool.getString("LOANTERM")));
			String sMaturityDate = DataConvert.toString(ContractPool.getString("MATURITYDATE"));
			// A type 050 putout may end up to six months after the contract maturity; suffix 5 is
			// added when today plus LOANTERM months is later than that.
			sMaturityDate = DateTools.getRelativeDate(sMaturityDate,"M",6);
			if(!"".equals(sMaturityDate) && sLoanTerm2.compareTo(sMaturityDate)>0){
				hs.add("5");
			}
		}
		
		//检测一般贷款的利率是否低于合同利率
		if("050".equals(sPutOutType)){
			double dBusinessRate = DataConvert.toDouble(MainPool.getString("BUSINESSRATE"));
			double dContractBusinessRate = DataConvert.toDouble( ContractPool.getString("BUSINESSRATE"));
			// A rate below the contract's BUSINESSRATE gives suffix 6, and the contract rate is
			// written into child 6's name.
			if(dBusinessRate < dContractBusinessRate){
				String sBusinessRate = "额度项下单笔执行年利率不能低于额度审批利率("+dContractBusinessRate+"%)";
				setAttribute(checkCode0, "6", sBusinessRate );
				hs.add("6");
			}
		}
		
		add(Result, checkCode0,hs);
		
		
	}
	

	/**入账账号行名和入账标志是否匹配 */
	public void checkAccountInBankName(ArrayList<ICheckItem> Result, ASValuePool checkCode0) throws Exception {
		if(MainPool==null || AccountPool==null)
			return;
		
		Iterator it = AccountPool.iterator();
		while (it.hasNext()) {
			ASValuePool ap = (ASValuePool) it.next();
			String sAccountInBank = ap.getString("AccountInBank");
			String sAccountInFlag = ap.getString("AccountInFlag");
			// The unconditional break limits the check to the first account; it fails when that
			// account's bank name contains the fixed text in the condition and AccountInFlag is
			// not 1.
			if(sAccountInBank.contains("前海大数金融") && !"1".equals(sAccountInFlag))
				add(Result, checkCode0);
			break;
		}	
		
	}
	

}
