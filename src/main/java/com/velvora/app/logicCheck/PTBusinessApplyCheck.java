/*
 * Runs the configured pre-submission checks for a credit application and collects each failure as
 * a CheckItem. getLogicHashMap calls init, which, after the superclass init, caches the customer,
 * applicant, collateral, opinion, flow-task and analysis records. init also selects the
 * CODE_LIBRARY check rows that fit the business type, phase, bank flag, occur type and scheme.
 * getLogicHashMap then moves each four-digit row's following sub-rows into a map and calls, by
 * reflection, the method named in ATTRIBUTE4 of each remaining row, passing either that row or its
 * sub-row list; a ! expression goes to runMethod instead. The checks read the cached pools plus
 * further SQL and service queries, and call add on failure; the list form of add reports the
 * sub-rows whose ATTRIBUTE4 matches the codes a check collected. init must run before any check,
 * because the checks depend on the pools and on the alarm-only flag it sets.
 */
package com.velvora.app.logicCheck;
import com.dc.eai.data.Array;
import com.velvora.account.entity.RateFloat;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.app.lending.bizlets.CheckManualRule;
import com.velvora.app.lending.bizlets.PurposeCheck;
import com.velvora.impl.bank.bizlets.BusinessOpposeCheck;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.script.AmarInterpreter;
import com.dc.eai.data.CompositeData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PTBusinessApplyCheck extends LogicCheck{

	//方法中引用到的变量
	private ASValuePool IndPool = null;
	/**
	 * Applicants of the current object joined to customer_info, each pool also carrying
	 * BUSINESS_APPLICANT.APPLICANTTYPE; the checks look for types 020, 030 and 040 in it.
	 */
	public ArrayList<ASValuePool> ApplicantList = null;
	/**
	 * Individual records of customers linked to the main customer by relationship code 0301,
	 * loaded in init.
	 */
	public ArrayList<ASValuePool> marrowList = null;
	/**
	 * Collateral linked to the object through GUARANTY_RELATIVE; read by the deal-price,
	 * mortgage-age, deposit-status and financing-product checks.
	 */
	public ArrayList<ASValuePool> GuarantyList = null;
	/**
	 * Guaranty contracts with VouchType 010 linked to this application through APPLY_RELATIVE,
	 * loaded in init.
	 */
	public ArrayList<ASValuePool> GuarantyContractList = null;
	/**
	 * CODE_LIBRARY rows of code CBCreditApplyCheck chosen by init, ordered by ITEMNO.
	 * getLogicHashMap removes the sub-rows from it, so after that it holds only top-level rows.
	 * Columns used: ITEMNO, ITEMNAME, ATTRIBUTE2 (level), ATTRIBUTE3 (keeps the configured level
	 * in alarm-only mode), ATTRIBUTE4 (method name, rule expression or sub-code) and RELATIVECODE.
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	/**
	 * FLOW_OPINION row of the current task, or null when init's lookup yields no pool; several
	 * checks return early on null.
	 */
	public ASValuePool OpinionPool = null;
	/**
	 * Business date read once in init; checkSellInfo compares sales-manager validity windows
	 * against it.
	 */
	public String sBusinessDate = "";
	/**
	 * init only ever sets this flag to true; the field initializer supplies false. add reads it
	 * for every reported row.
	 */
	public boolean bAlarmOnly = false;
	/**
	 * analyst_info row for this object number and object type, or null when none was found.
	 */
	public ASValuePool sAnalystInfo = null;
	
	//初始化MainPool、Result、Sqlca及必要的变量
	protected void init(String sObjectType,String sObjectNo,Transaction Sqlca)  throws Exception{
		// MainPool is read right after this call, so the superclass init has to run first;
		// MainPool, Sqlca, FlowPool, ObjectNo and ObjectType are fields inherited from LogicCheck.
		super.init(sObjectType,sObjectNo,Sqlca);
		//获取个人客户信息
		String sCustomerID = MainPool.getString("CUSTOMERID");
		// IndPool is the individual record of the main customer; the checks that need it return
		// early or skip when createDataPool gave null.
		IndPool = createDataPool(" select * from IND_INFO where CustomerID = '"+escapeSql(sCustomerID)+"' ",Sqlca.conn);
		
		//获取申请人信息
		ApplicantList = createDataSet(" select ci.*,BAP.APPLICANTTYPE from customer_info ci,BUSINESS_APPLICANT BAP where ci.CustomerID = BAP.ApplicantID "+
				" and BAP.ObjectNo = '"+escapeSql(sObjectNo)+"' and BAP.ObjectType = '"+escapeSql(sObjectType)+"' ",Sqlca.conn);
		//获取配偶信息
		marrowList = createDataSet(" select II.* from IND_INFO II,CUSTOMER_RELATIVE CR where CR.CustomerID = '"+escapeSql(sCustomerID)+"' and II.CustomerID = CR.RelativeID and CR.RelationShip = '0301' ",Sqlca.conn);
		
		//获取担保品信息
		GuarantyList = createDataSet(" select GI.* from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GI.GuarantyID = GR.GuarantyID and GR.ObjectNo = '"+escapeSql(sObjectNo)+"' and GR.ObjectType = '"+escapeSql(sObjectType)+"' ",Sqlca.conn);
		// These MainPool fields feed the check-row filter built below.
		String sBusinessType = MainPool.getString("BUSINESSTYPE");//贷款种类
		String sSchemeNo = DataConvert.toString(MainPool.getString("SCHEMENO"));//信贷产品编号
		// An empty scheme becomes null, so escapeSql returns null and string concatenation writes
		// the word null into the Attribute7 filter. Rows are then excluded only when Attribute7
		// contains that text.
		if("".equals(sSchemeNo)) sSchemeNo = null;
		
		//获取担保合同信息
		GuarantyContractList = createDataSet(" select * from GUARANTY_CONTRACT gc where VouchType = '010' and SerialNo in ( select ObjectNo from APPLY_RELATIVE  where ObjectType = 'GuarantyContract' and SerialNo='"+escapeSql(sObjectNo)+"') ",Sqlca.conn);
		
		String sOccurType = MainPool.getString("OCCURTYPE");//业务发生类型
		String sBankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));//融入融出标识
		// An empty bank flag falls back to a fixed default, so the Attribute6 filter always has a
		// concrete value; MainPool itself keeps the empty flag.
		if("".equals(sBankFlag)) sBankFlag = "PAB";
		// PhaseNo, TaskNo and CurUserID are read from this object's own attributes.
		String sPhaseNo = DataConvert.toString((String)getAttribute("PhaseNo"));//阶段
		//阶段0010且不是以下贷款种类时仅预警
		if(sPhaseNo.equals("0010")&&!sBusinessType.equals("1130010")&&!sBusinessType.equals("1130060")&&!sBusinessType.equals("1190030")&&!sBusinessType.startsWith("1200")&&!sBusinessType.equals("1140160")){
			bAlarmOnly = true;
		}
		//阶段0045仅预警
		if(sPhaseNo.equals("0045")){
			bAlarmOnly = true;
		}
		//根据流程任务编号查找审批意见
		String sTaskNo = DataConvert.toString((String)getAttribute("TaskNo"));
		// The task number keys both FLOW_OPINION and FLOW_TASK by SerialNo.
		OpinionPool = createDataPool(" select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ",Sqlca.conn);
		//审批意见选择为020时仅预警
		if(OpinionPool!=null&&OpinionPool.getString("PhaseChoice").equals("020")){
			bAlarmOnly = true;
		}
		//根据流程任务编号查找任务信息
		FlowPool = createDataPool(" select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ",Sqlca.conn);
		// The current user ID is stored on the flow pool next to the task data.
		FlowPool.setAttribute("CurUserID",DataConvert.toString((String)getAttribute("CurUserID")));//当前用户
		//获取授信分析报告基础信息
		sAnalystInfo = createDataPool(" select * from analyst_info where objectNo = '"+escapeSql(sObjectNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"' ",Sqlca.conn);
		
		//获取校验项目维护
		String sSql = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBCreditApplyCheck' and isInUse = '1' "+ //校验代码为CBCreditApplyCheck、已启用
						" and (ItemDescribe like '%"+escapeSql(sBusinessType)+"%' or ItemDescribe is null or ItemDescribe = 'All') "+ //贷款种类校验
						" and (Attribute5 like '%"+escapeSql(sPhaseNo)+"%' or Attribute5 is null or Attribute5 = 'All') "+ //审批阶段校验
						" and (Attribute6 like '%"+escapeSql(sBankFlag)+"%' or Attribute6 is null or Attribute6 = 'All') "+ //融入融出标识
		                " and (ItemAttribute not like '%"+escapeSql(sBusinessType)+"%' or ItemAttribute is null) "+//过滤不需要校验的贷款种类
		                " and (Attribute1 = 'All' or Attribute1 like '%"+escapeSql(sOccurType)+"%' or Attribute1 is null)" +
		                " and (Attribute7 not like '%"+escapeSql(sSchemeNo)+"%' or Attribute7 is null)    order by ItemNo";
		System.out.println("CheckCode="+sSql);
		// A row is selected when ItemDescribe, Attribute5, Attribute6 and Attribute1 each contain
		// the business type, phase, bank flag and occur type respectively, are null, or are All.
		// The row must also not list the business type in ItemAttribute or the scheme in
		// Attribute7. LIKE matches substrings, so phase 0010 also matches a list entry such as
		// 00100. ORDER BY ItemNo puts each four-digit parent right before its longer child codes,
		// which getLogicHashMap relies on.
		CheckCode = createDataSet(sSql,Sqlca.conn);
		
		// Fully qualified call that reads the system business date over the same connection.
		sBusinessDate = com.velvora.account.sysconfig.SystemConfig.getBusinessDate(Sqlca.conn);//营业日期
		
		
	}
	
	/**
	 * 将字符串中的单引号转义，用于SQL字符串常量
	 * @param sValue
	 * @return
	 */
	private static String escapeSql(String sValue){
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s; null passes through and prints as null when concatenated.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	/**
	 * 根据校验项目配置动态调用校验方法，组建检查项目数组list
	 * @param sObjectType
	 * @param sObjectNo
	 * @param Sqlca
	 * @return 
	 * @throws Exception
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,String sObjectNo,Transaction Sqlca)  throws Exception{
		//初始化信息
		init(sObjectType,sObjectNo,Sqlca);
		//检查结果集合
		Result = new ArrayList<ICheckItem>();
		//子校验项集合，以四位校验编号为键
		HashMap<String,ArrayList<ASValuePool>> YZcodeMap = new HashMap<String,ArrayList<ASValuePool>>();
		// Pass 1 groups sub-checks: for each row with a four-digit ITEMNO, the rows right after it
		// whose ITEMNO starts with it are moved out of CheckCode into a list keyed by that ITEMNO.
		// Example: rows 1001, 100101, 100102, 1002 leave 1001 and 1002 in CheckCode and map 1001
		// to [100101, 100102].
		for(int i=0;i<CheckCode.size();i++){
			//四位校验编号下以其开头的校验项归为其子项，并从CheckCode中移出
			if(CheckCode.get(i).getString("ITEMNO").length() == 4){
				ArrayList<ASValuePool> list = new ArrayList<ASValuePool>();
				// remove(j++) followed by the loop's j-- leaves j at i+1, so each pass inspects
				// whichever row slid into that slot after the removal. The loop ends at the first
				// following row that does not share the prefix, or at the end of the list.
				for(int j = (i+1);j<CheckCode.size() && (CheckCode.get(j).getString("ITEMNO").trim()).startsWith((CheckCode.get(i).getString("ITEMNO")).trim());j--){
					list.add(CheckCode.get(j));
					CheckCode.remove(j++);
				}
				// Rows without children get no map entry, which is how pass 2 tells single checks
				// from multi-item checks.
				if(list.size()>0) YZcodeMap.put(CheckCode.get(i).getString("ITEMNO"),list);//保存子校验项
			}
		}
		
		//按ATTRIBUTE4配置的方法名动态调用校验方法
		Class StringClass = this.getClass();
		// Top-level rows run in ITEMNO order and Result grows as they go, which makes the
		// RELATIVECODE test depend on that order.
		for(ASValuePool CheckCodeRecord : CheckCode){
			try{
			// A blank ATTRIBUTE4 skips dispatch; such a row can still enter Result through the
			// one-character ITEMNO rule below.
			if(!CheckCodeRecord.getString("ATTRIBUTE4").trim().equals("")){
				// If any code in this row's comma-separated RELATIVECODE already produced a result
				// item, the row is skipped, so one failure can suppress related checks that come
				// later in ITEMNO order.
				if(!isExist(Result,CheckCodeRecord.getString("RELATIVECODE"))){//关联校验编号已在结果中的不再检查
					// A leading ! marks a rule expression evaluated by runMethod; otherwise
					// ATTRIBUTE4 is a method name, called with the row itself or, for a parent
					// row, with its sub-row list.
					if((CheckCodeRecord.getString("ATTRIBUTE4").trim()).startsWith("!")){
						//以!开头的按规则表达式执行
						StringClass.getMethod("runMethod", new Class[]{ArrayList.class,ASValuePool.class}).invoke(this, new Object[]{Result,CheckCodeRecord});
					}else if(null == YZcodeMap.get(CheckCodeRecord.getString("ITEMNO"))){
						//无子项的调用单项校验方法
						StringClass.getMethod(CheckCodeRecord.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ASValuePool.class}).invoke(this, new Object[]{Result,CheckCodeRecord});
					}else{
						//有子项的调用多项校验方法
						StringClass.getMethod(CheckCodeRecord.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ArrayList.class}).invoke(this, new Object[]{Result,YZcodeMap.get(CheckCodeRecord.getString("ITEMNO"))});
					}
				}
			}
			//一位校验编号直接加入结果
			if(CheckCodeRecord.getString("ITEMNO").length() == 1){                	
				// Rows with a one-character ITEMNO are added unconditionally after any dispatch,
				// so such a row always appears in Result.
				add(Result,CheckCodeRecord);
			}
			}catch (Exception e) {
				// Any failure, including a missing method or an exception thrown inside the
				// invoked check, aborts the whole run with the row's number and name in the
				// message; items collected so far are not returned.
				e.printStackTrace();
				throw new Exception("在执行校验"+CheckCodeRecord.getString("ITEMNO")+" "+CheckCodeRecord.getString("ITEMNAME")+"时出错！");
			}
		}
		
		// Result holds one CheckItem per failed row or matched sub-row, in the order the checks
		// ran.
		return Result;
	}
	
	/**
	 * 将校验项加入结果
	 * @param Result
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	protected void add(ArrayList<ICheckItem> Result,ASValuePool YZcodeRecord)  throws Exception{
		/*仅预警时，ATTRIBUTE3为空的校验项以Alarm级别提示*/
		String messageLevel = YZcodeRecord.getString("ATTRIBUTE3");
		// ITEMNAME and the level are read at this moment, so any rename a check makes on the
		// record before calling add is what the new CheckItem carries.
		if(bAlarmOnly){
			if(messageLevel!=null&&!messageLevel.equals("")){
				Result.add(new CheckItem(YZcodeRecord.getString("ITEMNO"),YZcodeRecord.getString("ITEMNAME"),YZcodeRecord.getString("ATTRIBUTE2")));
			}else{
				Result.add(new CheckItem(YZcodeRecord.getString("ITEMNO"),YZcodeRecord.getString("ITEMNAME"),"Alarm"));
			}
		}else{
			Result.add(new CheckItem(YZcodeRecord.getString("ITEMNO"),YZcodeRecord.getString("ITEMNAME"),YZcodeRecord.getString("ATTRIBUTE2")));
		}
	}
	
	/**
	 * Multi-item form: each sub-row is added once for every entry in YZcodes equal to its trimmed
	 * ATTRIBUTE4, so the numbers a check collects pick the sub-rows to report. Example: codes
	 * ["2","5"] add the sub-rows configured with 2 and 5. An empty list adds nothing, and a code
	 * listed twice adds its sub-row twice.
	 */
	protected void add(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> YZcodeList,ArrayList<String> YZcodes)  throws Exception{
		for(int i=0;i<YZcodeList.size();i++){
			for(int j=0;j<YZcodes.size();j++){
				if(YZcodeList.get(i).getString("ATTRIBUTE4").trim().equals(YZcodes.get(j))){
					this.add(Result, YZcodeList.get(i));
				}	
			}
		}
	}
	
	/**
	 * 规则形式的校验支持
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void runMethod(ArrayList<ICheckItem> Result,ASValuePool YZcodeRecord)  throws Exception{
		//将配置的表达式作为方法执行，括号内以#开头的参数用MainPool中同名的值替换，如 #StartDate
		AmarInterpreter AI = new AmarInterpreter();
		// The expression is taken whole from ATTRIBUTE4, leading ! included.
		String sRunMethod = YZcodeRecord.getString("ATTRIBUTE4").trim();
		
		//替换参数
		int iBegin = sRunMethod.indexOf("(");
		int iEnd = sRunMethod.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sRunMethod.length()+"  "+sRunMethod.substring(iBegin+1, iEnd));
		// Only the first ( and the first ) are used, and the ) has to be the last character, so
		// nested calls or text after the argument list are rejected.
		if(iEnd <iBegin||iEnd+1<sRunMethod.length()){
			throw new Exception("方法配置出错，请重新配置！");
		}
		String sMethods = sRunMethod.substring(iBegin+1, iEnd);
		// The arguments are the comma-separated pieces between the parentheses, e.g.
		// !Rule(#BusinessSum,CBCreditApply) yields #BusinessSum and CBCreditApply.
		String sParas[] = StringFunction.toStringArray(sMethods, ",");
		System.out.println("方法替换前："+sRunMethod);
		String sNewMethods = sMethods;
		for(int i =0;i<sParas.length;i++ ){
			if(sParas[i]==null){//防止异常
				throw new Exception("方法参数不能为空！");
			}
			// A # argument is replaced by the MainPool value for the trimmed name after the #; if
			// MainPool gives 50000 for BusinessSum, the argument text becomes 50000,CBCreditApply.
			if(sParas[i].startsWith("#")){
				sNewMethods = StringFunction.replace(sNewMethods, sParas[i], MainPool.getString(sParas[i].substring(1).trim()));//替换变量中的内容
			}
		}
		// Each CBCreditApply in the argument text is then turned into the current ObjectType, and
		// the new argument text replaces the old one in the expression; with ObjectType
		// PTPCreditApply the example becomes !Rule(50000,PTPCreditApply).
		sRunMethod = StringFunction.replace(sRunMethod, sMethods, sNewMethods.replace("CBCreditApply", ObjectType));
		System.out.println("方法替换后："+sRunMethod);
		// The interpreter evaluates the expression against this transaction; a null result is
		// treated as empty.
		String sResult = AI.explain(Sqlca, sRunMethod).toStringValue();
		if(sResult == null){sResult = "";}
		System.out.println("运行结果："+sResult);
		// Any result not containing TRUE, case-insensitively, counts as a failure, so an empty
		// result, FALSE or an error text all add the row.
		if(!sResult.toUpperCase().contains("TRUE")){
			add(Result,YZcodeRecord);
		}
	}
	
	/**
	 * 判断结果list中是否已含有关联校验编号中的任一项
	 * 
	 * @param list1 检查结果list
	 * @param RelativeCode 以逗号分隔的关联校验编号
	 * @return
	 * @throws Exception
	 */
	protected boolean isExist(ArrayList<ICheckItem> list1,String RelativeCode) throws Exception{
		boolean bHave = false;
		String whatarray[] = (String[])null;
		// Returns true as soon as any result item's CheckNo equals any of the comma-separated
		// codes, e.g. RELATIVECODE 1002,1005 while a 1005 item is present. A null or empty
		// RelativeCode yields false. Each entry of list1 is cast to CheckItem.
		if(RelativeCode!=null&&!RelativeCode.equals("")){
			String[] sRelativeCodes = RelativeCode.split(",");
			for(int i = 0;i<list1.size();i++){
				CheckItem abc = (CheckItem) list1.get(i);
				for(int j=0;j<sRelativeCodes.length;j++){
					if(abc.CheckNo.equals(sRelativeCodes[j])) return true;
				}
			}
		}
		return bHave;
	}
	
	/**
	 * 判断是否存在客户基本信息
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkCustomerExist(ArrayList<ICheckItem> list,ASValuePool YZcodeRecord) throws Exception{
		// Fails when the application has no customer ID or no IND_INFO record was loaded for it.
		if(MainPool.getString("CUSTOMERID").equals("")||IndPool == null) add(list, YZcodeRecord);//不存在
	}
	
	/**
	 * 校验客户基本信息完整性
	 * @param list
	 * @param YZcodeRecordList
	 * @throws Exception
	 */
	public void checkCustomerBasicInfo(ArrayList<ICheckItem> list,ArrayList<ASValuePool> YZcodeRecordList) throws Exception{
		// Without an IND_INFO record nothing is reported here; a missing record is what
		// checkCustomerExist reports.
		if(IndPool == null){
			return;
		}else{
			ArrayList<String> arrayList = new ArrayList<String>();
			// An unsaved record (TEMPSAVEFLAG other than 2) raises only sub-code 1; the field
			// checks 2 to 8 run only on saved records.
			if(!IndPool.getString("TEMPSAVEFLAG").equals("2")){
				arrayList.add("1");//客户基本信息表没有点击保存
			}else{
				String sCertId = IndPool.getString("CERTID");
				// Sub-code 2: an ID longer than 18 characters.
				if(sCertId.length() > 18) arrayList.add("2");//证件号码超长
				// getBytes uses the platform default charset, so the limit of 30 counts bytes, not
				// characters: in UTF-8 a CJK character takes three bytes, so eleven of them
				// already exceed it.
				if(IndPool.getString("FULLNAME").getBytes().length > 30) arrayList.add("3");//客户名称超长
				String sSQL = " select MFCustomerID from CUSTOMER_INFO where CustomerID='"+escapeSql(IndPool.getString("CUSTOMERID"))+"'";
				// Sub-code 4: CUSTOMER_INFO has no core customer number for this customer.
				if("".equals(DataConvert.toString(Sqlca.getString(sSQL)))) arrayList.add("4");//行内客户号不存在
				if("".equals(IndPool.getString("NEWCUSTOMERTYPE"))) arrayList.add("5");//新增客户类型为空
				//缺配偶信息
				int count = 0;
				// Sub-code 6: no applicant has type 030 while BANKRELATIVEFLAG is 1.
				for(int i=0;i<ApplicantList.size();i++){
					if("030".equals(ApplicantList.get(i).getString("ApplicantType"))){
						count = count + 1;
					}
				}
				String BankRelativeFlag = IndPool.getString("BANKRELATIVEFLAG");//是否行内关系人
				if(count == 0 && BankRelativeFlag.equals("1")){
					arrayList.add("6");
				}
				
				//客户证件信息不一致
				if("Ind01".equals(DataConvert.toString(IndPool.getString("CERTTYPE")))){//证件类型为身份证
					String sBirthday = IndPool.getString("BIRTHDAY");
					String indBirthDay = "";
					if(sBirthday != null){
						indBirthDay = sBirthday.replaceAll("/","");
					} 
					if(sCertId != null && sCertId.length()==18){
						if(indBirthDay!=null&&indBirthDay.length()==8&&!(sCertId.substring(6,14)).equals(indBirthDay)){//证件上的出生日期和基本信息上的内容不一致
							arrayList.add("7");
						}
					}
				}
				
				String sMobileTelephone = DataConvert.toString(IndPool.getString("MOBILETELEPHONE"));
				if(!sMobileTelephone.equals("")){//手机号码不为空，验证格式
					// matches() requires the whole value to be exactly eleven digits; a ten-digit
					// number, or one with a leading +, gives 8.
					Pattern pattern = Pattern.compile("[0-9]{11}");
					Matcher matcher = pattern.matcher(sMobileTelephone);
					if(!matcher.matches())//手机号码格式不正确
					{
						arrayList.add("8");
					}
				}
			}
			// The collected sub-codes are mapped onto the sub-rows by their ATTRIBUTE4.
			add(list, YZcodeRecordList, arrayList);
		}
	}
	
	/**
	 * 判断申请人中必须有共贷人
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkDunLoanSupporter(ArrayList<ICheckItem> list,ASValuePool YZcodeRecord) throws Exception{
		boolean dunLoanSupporterExist = false;
		// Passes as soon as one applicant has type 040.
		for(int i=0;i<ApplicantList.size();i++){
			if("040".equals(ApplicantList.get(i).getString("APPLICANTTYPE"))){//共贷人存在
				dunLoanSupporterExist = true;
				break;
			}
		}
		if(!dunLoanSupporterExist) add(list, YZcodeRecord);
	}
	
	/**
	 * 校验客户基本信息中的手机号码是否与核心手机号一致
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkMobilePhone(ArrayList<ICheckItem> list,ASValuePool YZcodeRecord) throws Exception{
		String SCustomerID = MainPool.getString("CUSTOMERID");//客户号
		String sSQLCust = " select MFCustomerID, Certtype, Certid from CUSTOMER_INFO where CustomerID='"+escapeSql(SCustomerID)+"'";
		String sMFCustomerID = null;
		String sCertType = null;
		String sCertID = null;
		
		// If several CUSTOMER_INFO rows matched, the last one read wins; with none, the three
		// identifiers stay null.
		ASResultSet rs = Sqlca.getASResultSet(sSQLCust);
		while(rs.next()){
			sMFCustomerID = rs.getString(1);
			sCertType = rs.getString(2);
			sCertID = rs.getString(3);
		}
		rs.close();
		
		String sMobileTelephone = IndPool.getString("MOBILETELEPHONE");//客户信息的手机号码
		FCRESBInstance fcrWebservice = new FCRESBInstance();
		CompositeData cd = null;
		// Queries the customer service by core number, certificate type and ID; the MOBILE it
		// returns is compared as text with the mobile number in IND_INFO.
		cd = fcrWebservice.queryCustomerFromECIF(sMFCustomerID, sCertType, sCertID, "", "1");
		String result = (String) FCRESBInstance.getValue(cd, "RET_STATUS");//交易返回类型 S成功 F失败
		String sMobile = (String)FCRESBInstance.getValue(cd, "MOBILE"); //客户手机号码
		// Status S with a different number adds the row; F renames the row to carry the core
		// number and adds it; any other status adds nothing.
		if("S".equals(result) && !sMobileTelephone.equals(sMobile) ){
			add(list, YZcodeRecord); 
		}else if("F".equals(result)){	
			// The rename changes the shared CheckCode record, and add copies the new name into the
			// CheckItem.
			YZcodeRecord.setAttribute("ITEMNAME", "核心客户号["+sMFCustomerID+"]查询手机号码失败");
			add(list, YZcodeRecord);
		}
	}	
	
	
	/**
	 * 校验业务申请基本信息
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkApplyBasicInfo(ArrayList<ICheckItem> list,ASValuePool YZcodeRecord) throws Exception{
		// Fails when there is no application pool or the application was not saved (TEMPSAVEFLAG
		// other than 2).
		if( MainPool == null || !MainPool.getString("TEMPSAVEFLAG").equals("2")) add(list, YZcodeRecord);//业务申请没有点击保存
	}
	
	
	/**
	 * 校验印刷条形码号在目标数据源中是否存在
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkBarCodeNo(ArrayList<ICheckItem> list,ASValuePool YZcodeRecord) throws Exception{
		if(MainPool == null) return;//判断非法
		String sBarCodeNo = MainPool.getString("BAR_CODE_NO"); //条形码号
		Transaction SqlcaTemp = null;
		// DataSource_Des names a second data source; DOCUMENT_KB is read there rather than through
		// Sqlca.
		String sDesDataSource = ASConfigure.getASConfigure().getConfigure("DataSource_Des");//目标数据库源
		ASResultSet rs = null;
		try {
			SqlcaTemp = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDesDataSource)); //另起一个连接对象访问目标数据库
			rs = SqlcaTemp.getASResultSet(" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+escapeSql(sBarCodeNo)+"' ");
			// No document row for the barcode adds the row.
			if(!rs.next()){ //sql中没有记录
				add(list,YZcodeRecord);
			}
		} catch (Exception e) {
			// A failure to connect or query is only printed, so in that case this check reports
			// nothing.
			e.printStackTrace(); //错误先忽略
		}finally{
			if(rs!=null) rs.close();
			// The separate transaction is disconnected whether or not the query succeeded.
			if(SqlcaTemp!=null) {
				SqlcaTemp.disConnect();
				SqlcaTemp = null;
			}
		}
	}
	
	
	/**
	 * 校验担保方式为005
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkVouchType005(ArrayList<ICheckItem> list, ASValuePool YZcodeRecord) throws Exception{
		if(MainPool == null) return;
		// Passes only for VOUCHTYPE 005; any other value, including empty, adds the row.
		if(MainPool.getString("VOUCHTYPE").equals("005")) return;//不触发
		
		add(list, YZcodeRecord);
	}
	
	
	/**
	 * 校验担保方式为010、010010或040
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkVouchType010(ArrayList<ICheckItem> list, ASValuePool YZcodeRecord) throws Exception{
		if(MainPool == null) return;
		// Passes for 010, 010010 or 040; 040 also satisfies the 020 and 030 variants below.
		if(MainPool.getString("VOUCHTYPE").equals("010")||MainPool.getString("VOUCHTYPE").equals("010010")||MainPool.getString("VOUCHTYPE").equals("040")) return;//不触发
		
		add(list, YZcodeRecord);
	}
	
	
	/**
	 * 校验担保方式为020或040
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkVouchType020(ArrayList<ICheckItem> list, ASValuePool YZcodeRecord) throws Exception{
		if(MainPool == null) return;
		// Passes for 020 or 040.
		if(MainPool.getString("VOUCHTYPE").equals("020")||MainPool.getString("VOUCHTYPE").equals("040")) return;//不触发
		
		add(list, YZcodeRecord);
	}
	
	
	/**
	 * 校验担保方式为030或040
	 * @param list
	 * @param YZcodeRecord
	 * @throws Exception
	 */
	public void checkVouchType030(ArrayList<ICheckItem> list, ASValuePool YZcodeRecord) throws Exception{
		if(MainPool == null) return;
		// Passes for 030 or 040.
		if(MainPool.getString("VOUCHTYPE").equals("030")||MainPool.getString("VOUCHTYPE").equals("040")) return;//不触发
		
		add(list, YZcodeRecord);
	}
	
	
	/**
	 *校验销售信息 
	 */
	public void checkSellInfo(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		if(MainPool == null){
			return;
		}
		// Collects sub-codes 1 to 11, each at most once per condition below; add maps each onto
		// the sub-row configured with it.
		ArrayList<String> errorNoList = new ArrayList<String>();

		String operateOrgID = MainPool.getString("OPERATEORGID"); //经营机构
		String inputOrgID = MainPool.getString("INPUTORGID");  //登记机构
		String saleTeamId = MainPool.getString("SALETEAMID"); //销售团队
		String operateUserID = MainPool.getString("OPERATEUSERID"); //经营客户经理
		String channel = MainPool.getString("CHANNEL"); //进件渠道
		String saleChannelId = MainPool.getString("SALECHANNELID"); //贷款机构
		String bankFlag = MainPool.getString("BANKFLAG"); //银行标识
		String sSignedPlace = DataConvert.toString(MainPool.getString("SIGNEDPLACE"));
		// SIGNCENTER_INFO lookup for sub-code 11, returning 1 when the signing place exists.
		String queryCenterSql = "select 1 from SIGNCENTER_INFO  where CenterID ='"+sqlText(sSignedPlace)+"'";
		String queryGetSql = " select OrgID from ORG_INFO where OrgID='"+sqlText(operateOrgID)+"'";
		// 查询销售部门sql
		String queryTeamSql = " select ChannelCode from SALE_CHANNEL where ChannelCode='"+sqlText(saleTeamId)+"' and ChannelType in ('01','02','05')";
		//查询客户经理sql
		String queryUserSql = " select SerialNo from SALE_MANAGER where WorkType='01' and SerialNo='"+sqlText(operateUserID)+"'";	
		//根据用户名获取客户经理组织sql
		String queryBelongOrgSql = " select SerialNo from SALE_MANAGER where SerialNo='"+sqlText(operateUserID)+"' and BelongOrg='"+sqlText(saleTeamId)+"'";
		// 查询客户经理有效时限
		String queryEffectiveTimeUserSql = " select SerialNo from SALE_MANAGER where SerialNo='"+sqlText(operateUserID)+"' and ( (GetTime is null or TermTime is null) or ( GetTime <= '"+sqlText(sBusinessDate)+"' and TermTime >= '"+sqlText(sBusinessDate)+"'))";
		// Sub-code 1: the operating org or sales team is missing, the org is absent from ORG_INFO,
		// or the team is not a SALE_CHANNEL of type 01, 02 or 05.
		if(operateOrgID.equals("") || saleTeamId.equals("")) // 经营机构为空（机构不存在） 、销售团队为空（销售团队不存在）
		{
			errorNoList.add("1");
		}
		else
		{
			if(DataConvert.toString(Sqlca.getString(queryGetSql)).equals("") || DataConvert.toString(Sqlca.getString(queryTeamSql)).equals(""))
			{			
				errorNoList.add("1");					
			}	
		}	
		// Sub-code 2: the manager is missing, or there is no SALE_MANAGER row with WorkType 01 for
		// that ID.
		if("".equals(operateUserID)) // 客户经理为空
		{
			errorNoList.add("2");			
		}
		else  //客户经理不存在
		{
			if(DataConvert.toString(Sqlca.getString(queryUserSql)).equals(""))
			{
				errorNoList.add("2");				
			}
		}
		// Sub-code 5: the manager's BelongOrg is not this sales team; checked only when both are
		// present.
		if(!"".equals(saleTeamId) && !"".equals(operateUserID)) //销售团队客户经理所属组织不一致	
		{
			
			if(DataConvert.toString(Sqlca.getString(queryBelongOrgSql)).equals(""))
			{
				errorNoList.add("5");
			}
		}
		// Direct channels 01, 02 and 05 must leave the lending agency empty (3); partner channels
		// 03 and 04 must fill it (4).
		if("01".equals(channel) || "02".equals(channel) || "05".equals(channel)) //直接进件时不应填写贷款机构
		{
			if(!"".equals(saleChannelId))
			{
				errorNoList.add("3");
			}
		}
		if("03".equals(channel) || "04".equals(channel))  //合作机构
		{
			if("".equals(saleChannelId))
			{
				errorNoList.add("4");
			}
		}	
		// Sub-code 6: the manager's GetTime and TermTime do not bracket the business date; a null
		// bound counts as always valid.
		if(!"".equals(operateUserID))  //客户经理不为空		
		{
			if("".equals(DataConvert.toString(Sqlca.getString(queryEffectiveTimeUserSql))))  //客户经理有效时间
			{
				errorNoList.add("6");				
			}			
		}
		// Sub-code 7: registering and operating orgs differ while both are present.
		if(!"".equals(inputOrgID) && !"".equals(operateOrgID))//登记机构和经营机构不一致
		{
			if(!inputOrgID.equals(operateOrgID))
			{
				errorNoList.add("7");
			}
		}
		// Sub-code 8, channel 03 only: adds when the agency has no sale_channel row, or when the
		// EXISTS clause finds no PLOAN_SETUP row whose current deduct date falls outside the stop
		// window or has a null bound.
		if(!saleChannelId.equals("") && "03".equals(channel )) // 贷款机构扣划日在有效期内
		{
			String queryDeductSql = " select 1 from sale_channel where channelcode = '"+sqlText(saleChannelId)+"' and exists "
					+ "(select 1 from PLOAN_SETUP ps where (ps.curdeductdate < stopbegindate "
					+ " or ps.curdeductdate > stopenddate) or (stopbegindate is null or stopenddate is null)) ";
			if("".equals(DataConvert.toString(Sqlca.getString(queryDeductSql))))
			{
				errorNoList.add("8");
			}
		}
		// Sub-code 9: the operating org's first digit has to fit the bank flag; org codes starting
		// with 2 fail under the default flag, and codes starting with 1 fail under the other flag
		// tested here.
		if(bankFlag != null && !"".equals(bankFlag))
		{
			if("PAB".equals(bankFlag) && operateOrgID!= null)
			{
				if(operateOrgID.startsWith("2"))
				{
					errorNoList.add("9");
				}				
			}
			if(("SDB".equals(bankFlag))&& operateOrgID!= null)
			{
				if(operateOrgID.startsWith("1"))
				{
					errorNoList.add("9");
				}				
			}
		}
		// Sub-code 10: the application carries no bank flag at all; init's default applies only to
		// the CODE_LIBRARY filter, not to MainPool.
		if(bankFlag == null || "".equals(bankFlag))
		{
			errorNoList.add("10");
		}
		// Sub-code 11: the signing place is not a known sign center.
		if(!"1".equals(DataConvert.toString(Sqlca.getString(queryCenterSql))))
		{
			errorNoList.add("11");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	/**
	 * 校验放款业务申请的关联业务合同：合同号不为空，客户与债务人或共同申请人一致，所属机构与经营机构一致
	 */
	public void checkLoanRelaContractNo(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		if(MainPool == null){
			return;
		}
		ArrayList<String> errorNoList = new ArrayList<String>();
		String LoanRelaContractNo = MainPool.getString("LOANRELACONTRACTNO"); //关联业务合同号
		String customerid = MainPool.getString("CUSTOMERID"); //债务人编号

		
		// Sub-code 1: no related contract number; the lookup below still runs with the empty
		// value.
		if(LoanRelaContractNo.equals("")){ //关联业务合同号为空
			errorNoList.add("1");
		}
		String cusotmerID="";
		String operateOrgID ="";
		// Only a contract that has been put out (PutOutDate set) is found; otherwise the customer
		// and org stay empty and drive codes 2 and 3.
		String querySql = " select CUSTOMERID,OPERATEORGID from BUSINESS_CONTRACT where PutOutDate is not null and SerialNo='"+sqlText(LoanRelaContractNo)+"'";
		ASResultSet rs = Sqlca.getASResultSet(querySql);
		if(rs.next())
		{
			cusotmerID = DataConvert.toString(rs.getString("CUSTOMERID"));
			operateOrgID = DataConvert.toString(rs.getString("OPERATEORGID"));
		}
		rs.close();
		
		int x = 0;

		// The contract customer is also accepted when it is one of the applicants of type 020.
		for(ASValuePool vp:ApplicantList){
			String newCustomerID = vp.getString("CUSTOMERID");
			String applicantType = vp.getString("APPLICANTTYPE");
			if (vp.getString("APPLICANTTYPE").equals("020")) {  // 申请人类型为020
				if(cusotmerID.equals(vp.getString("CUSTOMERID"))){
					x=x+1;
					break;
				}
			}
		}

		// Sub-code 2: the borrower differs from the contract customer and no 020 applicant matches
		// it. Example: borrower C1 and contract customer C2 pass when C2 is an applicant of type
		// 020.
		if(!customerid.equals(cusotmerID)){   //债务人与合同客户不一致
			if(x==0){
				errorNoList.add("2");
			}			
		}
		// Sub-code 3: the contract's org differs from the application's operating org; an unfound
		// contract gives an empty org, which differs whenever OPERATEORGID is filled.
		if(!operateOrgID.equals(MainPool.getString("OPERATEORGID"))){   //承贷机构与关联业务合同号所属机构不一致
			errorNoList.add("3");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	
	/*
	 * 校验房地产抵押物成交价是否为空
	 */
	public void checkBusiness11100201110030(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		if(MainPool == null){
			return;
		}

		String businessType = MainPool.getString("BUSINESSTYPE"); //产品编号

		// Without a business type, or without any collateral, nothing is reported.
		if(businessType.equals("")){
			return;
		}
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(GuarantyList.size() == 0){ //抵押物为空
			return;
		}
		for(ASValuePool vp:GuarantyList){
			String dealPrice = vp.getString("DEALPRICE");
			// Only real-estate mortgage collateral (type 020010) needs a deal price; the first one
			// missing it gives sub-code 1 and ends the scan.
			if(vp.getString("GUARANTYTYPE").equals("020010")){   //抵押物的担保类型（代码=020010：房地产抵押）
				if(dealPrice.equals("")){ //成交金额为空
					errorNoList.add("1");
					break;
				}
			}
		}
		add(checkList, checkPoolList, errorNoList);
	}

	/**
	 * 个贷产品
	 * - 本次申请金额
	 * - 担保方式
	 * - 本次申请期限
	 * - 首段还款方式，还款间隔周期
	 * - 客户已申请业务总金额小于最低限额
	 * - 客户已申请业务总金额大于允许的最高授信额度
	 */
	public void checkBusinessDefine(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{
		if(MainPool == null)
		{
			return;
		}
		// 调用产品限制条件取值方法
		String TypeNo = MainPool.getString("BUSINESSTYPE");
		String OrgID = MainPool.getString("OPERATEORGID");
		if(TypeNo.equals("") || OrgID.equals(""))
		{
			return;
		}
		// Product limits come from BusinessTypeConfig for this type and operating org; each is
		// converted with DataConvert before comparison.
		HashMap hash = BusinessTypeConfig.getBusinessDefineHashMap(TypeNo, OrgID);
		double DBMinLimit = DataConvert.toDouble((String)hash.get("DBMINLIMIT"));
		double DBMaxLimit = DataConvert.toDouble((String)hash.get("DBMAXLIMIT"));
		double DHMinLimit = DataConvert.toDouble((String)hash.get("DHMINLIMIT"));
		double DHMaxLimit = DataConvert.toDouble((String)hash.get("DHMAXLIMIT"));
		int MaxLPeriod = DataConvert.toInt((String)hash.get("MAXLPERIOD"));
		String ReturnMethodEnable = DataConvert.toString((String)hash.get("RETURNMETHODENABLE"));
		String ReturnPeriodEnable = DataConvert.toString((String)hash.get("RETURNPERIODENABLE"));
		String VouchTypeEnable = DataConvert.toString((String)hash.get("VOUCHTYPEENABLE"));
		System.out.println("sDBMinLimit="+DBMinLimit+","+"sDBMaxLimit="+DBMaxLimit+","+"dDHMinLimit="+DHMinLimit+","+"dDHMaxLimit="+DHMaxLimit+","+
		"iMaxLPeriod="+MaxLPeriod+","+"sReturnMethodEnable="+ReturnMethodEnable+","+"sReturnPeriodEnable="+ReturnPeriodEnable+","+
		"sVouchTypeEnable="+VouchTypeEnable);
		
		// Application values compared against those limits.
		double BusinessSum =  DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//贷款金额
		int  loanTerm = MainPool.getInt("LOANTERM");//贷款期限
		String MainReturnType = MainPool.getString("MAINRETURNTYPE");//首段还款方式
		String ReturnPeriod = MainPool.getString("RETURNPERIOD");//首段还款间隔周期
		String VouchType = MainPool.getString("VOUCHTYPE");//本次业务担保方式

		double dHBusinessSum = 0.0;//额度业务累计发生额
		// Totals BusinessSum over every BUSINESS_APPLY of the customer outside types 1130010 and
		// 1130060, the current application included, for sub-codes 7 and 8.
		String CustomersqlA = " select sum(BusinessSum) from BUSINESS_APPLY where CustomerID = '"+sqlText(MainPool.getString("CUSTOMERID"))+"'"
						+ " and (BusinessType <> '1130010'  and  BusinessType <> '1130060') ";
		ASResultSet rs = Sqlca.getASResultSet(CustomersqlA);
		if(rs.next())
		{
			dHBusinessSum = rs.getDouble(1);
		}
		rs.close();
		System.out.println(dHBusinessSum);
		
		ArrayList<String> errorNoList = new ArrayList<String>();
		
		
		double RateFloat = DataConvert.toDouble(MainPool.getString("RATEFLOAT"));
		String RateMode = MainPool.getString("RATEMODE");
		double MinLimitFloat = DataConvert.toDouble((String)hash.get("MINLIMITFLOAT"));
		String IsMinLimit = DataConvert.toString((String)hash.get("ISMINLIMIT"));
		
		
		// Sub-codes 1 to 3: amount above the product maximum, amount below the product minimum,
		// term above the maximum term.
		if(BusinessSum > DBMaxLimit)// 本次申请金额大于产品附录产品额度限制最大值
		{
			errorNoList.add("1");
		}
		if(BusinessSum < DBMinLimit)// 本次申请金额小于产品附录产品额度限制最小值
		{
			errorNoList.add("2");
		}
		if(loanTerm > MaxLPeriod) // 本次申请期限大于产品附录中限制的最大申请期限
		{
			errorNoList.add("3");
		}
		// Enable lists are @-delimited, so membership is a search for @value@: with
		// ReturnMethodEnable @1@2@, return type 2 passes and 3 gives sub-code 4. An empty list
		// fails every value.
		if(ReturnMethodEnable.indexOf("@" + MainReturnType + "@") < 0) // 还款方式不在产品附录的限制条件之内
		{
			errorNoList.add("4");
		}
		if(ReturnPeriodEnable.indexOf("@" + ReturnPeriod + "@") < 0) // 还款间隔周期不在产品附录的限制条件之内
		{
			errorNoList.add("5");
		}
		if(VouchTypeEnable.indexOf("@"+VouchType+"@") < 0) // 担保方式不在产品附录的限制条件之内
		{
			errorNoList.add("6");
		}				
		// Sub-codes 7 and 8 test the customer's total from the query above against the product's
		// minimum and maximum.
		if(dHBusinessSum < DHMinLimit) // 客户已申请业务总金额低于产品附录限制的最低值
		{
			errorNoList.add("7");
		}
		if(dHBusinessSum > DHMaxLimit) // 客户已申请业务总金额高于允许的最高授信额度
		{
			errorNoList.add("8");
		}
		// Revolving type 1140130 also checks the widest range across swcustomer_price rows: an
		// amount outside it gives 9 or 10, a term outside it gives 11 or 12.
		if("1140130".equals(TypeNo)){//循环贷款业务
			ASResultSet rs1;
			String sqlpb = "select min(swcp.min_check_businesssum) as MinCheckBusinessum, max(swcp.max_check_businesssum) as MaxCheckBusinessum from swcustomer_price swcp where businesstype='1140130'";
		    rs1 = Sqlca.getResultSet(sqlpb);
		    if(rs1.next()){
		       double dMinCheckBusinessSum = rs1.getDouble("MinCheckBusinessum");
			   double dMaxCheckBusinessSum = rs1.getDouble("MaxCheckBusinessum");
			   if(BusinessSum > dMaxCheckBusinessSum)
			   {
				//alert 本次申请金额超出最高限值
				   errorNoList.add("9");
			   }else if(BusinessSum < dMinCheckBusinessSum){
			    //alert 本次申请金额小于最低限值
				   errorNoList.add("10");
			   }
		   }
		   rs1.close();
		   String sql2 = "select min(swcp.min_cycle_loan_term) as MinCycleLoanTerm, max(swcp.max_cycle_loan_term) as MaxCycleLoanTerm from swcustomer_price swcp where businesstype='1140130'";
		   rs1 = Sqlca.getResultSet(sql2);
		   if(rs1.next()){
			   int iMinCycleLoanTerm = rs1.getInt("MinCycleLoanTerm");
			   int iMaxCycleLoanTerm = rs1.getInt("MaxCycleLoanTerm");
			   if(loanTerm > iMaxCycleLoanTerm){
		 	    //alert 本次贷款期限超出最高值
				   errorNoList.add("11");
			   }else if(loanTerm < iMinCycleLoanTerm){
			    //alert 本次贷款期限小于最低值
				   errorNoList.add("12");
			   }
		   }
		   rs1.close();
		}
		// 浮动利率时，拟申请利率浮动百分比不应小于产品相应的最小利率浮动比例
		if("01".equals(RateMode))
		{
			// Floating-rate mode 01 only: when the product enforces a minimum (ISMINLIMIT 1), a
			// float below MINLIMITFLOAT gives 13, e.g. minimum 1.1 and requested 1.05; when it
			// does not enforce one, float pricing is refused and gives 14.
			if("1".equals(IsMinLimit))
			{
				if(MinLimitFloat > RateFloat)
				{
					// 拟申请浮动百分比不能小于当前产品相应的最小利率浮动比例
					errorNoList.add("13");
				}
			}
			else
			{
				// 当前产品不允许按照浮动百分比申请
				errorNoList.add("14");
			}
		}
		// Sub-code 15 fires for any term other than exactly 120 months.
		if(loanTerm != 120){//本次申请期限应为120个月
			errorNoList.add("15");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	
	/**
	 * 1、分析信息中的产品额度为空时提示。
	 * 2、非001渠道下，放款账号、收款账号或收款人名称为空时提示。
	 */
	public void checkBusinessType1140100(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null) return;
		String sql = " select CheckBusinessSum from analyst_info where objectno='"+sqlText(ObjectNo)+"' and objecttype='"+sqlText(ObjectType)+"'";

		//非001渠道下，放款账号或收款账户信息为空时提示
		if(!"001".equals(MainPool.getString("CHANNELMODE")))
		{
			// Outside channel mode 001, all three account fields have to be filled, otherwise
			// sub-code 2; sub-code 1 follows when the analysed CheckBusinessSum lookup returns
			// null.
			if("".equals(MainPool.getString("PAYMENTCARDID")) || "".equals(MainPool.getString("GATHERINGCARDID")) || "".equals(MainPool.getString("GATHERINGNAME")))
			{
				// alert 当前网络渠道申请人请完善放款账号信息
				errorNoList.add("2");
			}
		}
		if (Sqlca.getString(sql) == null) {
			// alert 分析产品额度不能为空，请完善！
			errorNoList.add("1");
		}
		
		add(checkList, checkPoolList, errorNoList);
	}

	/**
	 * 1、分析信息中的产品额度为空时提示。
	 * 2、非001渠道下，放款账号为空时提示。
	 */
	public void checkBusinessType1140130(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null) return;
		// Same flow as checkBusinessType1140100, except that only the payment card is required and
		// the amount column is check_businesssum.
		String sql = " select check_businesssum from analyst_info where objectno='"+sqlText(ObjectNo)+"' and objecttype='"+sqlText(ObjectType)+"'";
		System.out.println("sql: "+sql);	
		//非001渠道下，放款账号为空时提示
		if(!"001".equals(MainPool.getString("CHANNELMODE")))
		{
			if("".equals(MainPool.getString("PAYMENTCARDID")))
			{
				//alert 当前网络渠道申请人请完善放款账号信息
				errorNoList.add("2");
			}
		}
		
		if (Sqlca.getString(sql) == null) {
			// alert 分析产品额度不能为空，请完善！
			errorNoList.add("1");
		}
		
		add(checkList, checkPoolList, errorNoList);
	}
	/**
	 * 授信资料校验
	 * 1、分析结果为空
	 * 2、授信额度、授信期限与申请额度、申请期限不一致
	 * 3、最低授信额度超过申请额度
	 * 4、分析结果中的利率与合作方案批覆利率不一致
	 */
	public void checkAnalystInfoJDLD(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null){
			return;
		}	
		// Without an analysis record only sub-code 1 is reported and the comparisons below are
		// skipped.
		if(sAnalystInfo == null){
			// alert 分析结果集为空！
			errorNoList.add("1");
			add(checkList, checkPoolList, errorNoList);
			return;
		}
		double curBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//正常业务申请金额
		int curTerm = MainPool.getInt("LOANTERM");//以月为单位
		
		
		String businessColumnType = DataConvert.toString(MainPool.getString("CUSTOMERCOLUMNTYPE"));
		
		String curProjectNo = MainPool.getString("PROJECTNO");//合作方案编号
		// The approved rate of the cooperation project, taken from the first matching
		// PROJECT_CONTRACT row.
		String projectRateSql="select PROJECT_APPROVE_RATE from PROJECT_CONTRACT where PROJECTNO='"+sqlText(curProjectNo)+"' and rownum=1";//合作方案批覆利率
		String projectApproveRate=DataConvert.toString(Sqlca.getString(projectRateSql));//合作方案批覆利率
		
		// 如果额度不一致，则提示“个人额度授信额度与客户经理申请额度不一致！”
		if (DataConvert.toDouble(sAnalystInfo.getString("CHECK_BUSINESSSUM")) != curBusinessSum){			
			// alert 个人额度授信额度与客户经理申请额度不一致！
			errorNoList.add("2");
		}
		// Sub-codes 2 and 3 use exact equality, so an amount differing by a fraction, or a term
		// off by one month, fails.
		if(DataConvert.toInt(sAnalystInfo.getString("CHECK_LOAN_TERM")) != curTerm){
			// alert 个人额度授信期限与客户经理申请期限不一致！
			errorNoList.add("3");
		}
		//当最低授信额度>申请额度时提示“按揭贷款最低授信额度超过申请额度！”。
		if(DataConvert.toDouble(sAnalystInfo.getString("MIN_CHECK_BUSINESSSUM"))>curBusinessSum){
			// alert 按揭贷款最低授信额度超过申请额度！
			errorNoList.add("4");
		}
		
		//当最低授信额度>申请额度时提示“按揭贷款最低授信额度超过申请额度！”。
		if(DataConvert.toDouble(sAnalystInfo.getString("MIN_CHECK_BUSINESSSUM"))>curBusinessSum){
			// alert 按揭贷款最低授信额度超过申请额度！
			errorNoList.add("5");
		}
		//检查分析结果中的利率是否与该合作方案的批覆利率一致
		if(!DataConvert.toString(sAnalystInfo.getString("solid_day_rate_final")).equals(projectApproveRate)){
			// alert 该方案的批覆利率已调整，不能继续向下办理，请重新填写业务申请。
			errorNoList.add("7");
		}
		// Sub-codes 4 and 5 share one condition, so both sub-rows are reported together. Sub-code
		// 7 compares the final rate with the project rate as text, so 5.0 and 5.00 differ.
		add(checkList, checkPoolList, errorNoList);
	}
	public void checkAnalystInfoGoldLoan(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null){
			return;
		}	
		// Nothing is checked without both the analysis record and the customer record.
		if(sAnalystInfo == null || IndPool == null){
			return;
		}
		String employeeType="";//入职状态
		String isThreeOppose="";//是否三止入职
		// Employment status and IsThreeOppose are read from the first IND_INFO row with the same
		// certificate, which need not be the main customer's own row.
		String sql="Select EmployeeType,IsThreeOppose from ind_info where certid = '"+sqlText(IndPool.getString("CertID"))+"' and "+
				"certtype = '"+sqlText(IndPool.getString("CertType"))+"'";
		ASResultSet rs=Sqlca.getASResultSet(sql);
		if(rs.next()){
			employeeType=DataConvert.toString(rs.getString("EmployeeType"));
			isThreeOppose=DataConvert.toString(rs.getString("IsThreeOppose"));
		}
		rs.close();
		// Both sub-codes fire only when a non-zero credit amount was analysed; a zero amount
		// passes either status.
		double dCheckBusinessSum = DataConvert.toDouble(sAnalystInfo.getString("CheckBusinessSum"));//授信额度
		
		
		//如果申请人入职状态为010，并且授信额度不为0，校验不通过
		if(("010".equals(employeeType))&&dCheckBusinessSum!=0){
			// alert 该客户入职状况不符合金牛家贷业务准入条件！
			errorNoList.add("1");
		}
		//如果客户三止入职状态为是，且授信额度不为0，校验不通过
		if(("1".equals(isThreeOppose))&&dCheckBusinessSum!=0){
			// alert 该客户三止入职状况不符合金牛家贷业务准入条件！
			errorNoList.add("2");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	
	/*
	 * 校验申请人年龄
	 * 申请人年龄不在最小贷款年龄至最大贷款年龄范围内时提示。
	 */
	public void checkApplicantAge(ArrayList<ICheckItem> checkList,ASValuePool curApplicantASValuePool) throws Exception{
		// Fixed range 25 to 55 for the main customer's age. birthdayToAge returns 0 for a missing
		// birthday, which is below 25 and fails.
		String sMinAge = "25";//最小年龄
		String sMaxAge ="55";//最大年龄
		if(IndPool == null) return;
	    int iAge =Integer.parseInt(birthdayToAge(IndPool.getString("BIRTHDAY")));
	    int iMinAge =DataConvert.toInt(sMinAge);
	    int iMaxAge =DataConvert.toInt(sMaxAge);
		//如果未满最小贷款年龄或超过最大贷款年龄
	    if((iAge < iMinAge) || (iAge > iMaxAge)){//为不合规
	    	add(checkList, curApplicantASValuePool);
	    }
	}
	/**
	 * 校验放款交易账户：账户记录数、与付款卡号相同、收款账户名称与客户名称相同
	 */
	public void checkPutOutAccountList(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{	
		ArrayList<String> errorNoList = new ArrayList<String>();
		
		// In payment mode 1 the count of non-deleted accounts (tempflag other than 2) must be
		// non-zero (else 4) and must equal the count with tempflag 1 (else 1); e.g. 3 accounts
		// with 2 temporary gives 1.
		if("1".equals(MainPool.getString("PAYMENTMODE")))
		{
			// 交易账户记录为空，或有效记录数与临时记录数不一致时提示
			String sql = "SELECT count(serialno) count1 FROM PUTOUT_TRADEACCOUNT WHERE relativeserialno = '"+sqlText(ObjectNo)+"' and tempflag <> '2'";
			ASResultSet rs = Sqlca.getASResultSet(sql);
			if(rs.next())
			{
				int PutOutAccountCount = DataConvert.toInt(rs.getString("count1"));
				String tempSql = "SELECT count(serialno) count2 FROM PUTOUT_TRADEACCOUNT WHERE tempflag='1' and relativeserialno = '"+sqlText(ObjectNo)+"'";
				ASResultSet tempRs = Sqlca.getASResultSet(tempSql);
				if(PutOutAccountCount != 0)
				{
					if(tempRs.next())
					{
						int TempVersionCount = DataConvert.toInt(tempRs.getString("count2"));
						if(PutOutAccountCount != TempVersionCount)
						{
							errorNoList.add("1");
						}
					}
				}		
				if(PutOutAccountCount == 0)
				{
					errorNoList.add("4");
				}
				tempRs.close();
			}
			rs.close();
		}

		//交易账户与付款卡号相同时提示
		String sPaymentCardId = MainPool.getString("PAYMENTCARDID");
		// Runs in every payment mode: the in-bank account number or the external payee account,
		// chosen by accountinflag, equal to the payment card gives sub-code 2 once.
		String sql = "SELECT case pt.accountinflag when '1' then pt.AccountInNo when '0' then pt.PayeeAccount end as ACCOUNTINNO FROM putout_tradeaccount pt WHERE relativeserialno = '"+sqlText(ObjectNo)+"' and "
				+ " tempflag <> '2'";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		String sAccountInNo="";
		while(rs.next()){
			sAccountInNo = DataConvert.toString(rs.getString("ACCOUNTINNO"));
			if (sAccountInNo.equals(sPaymentCardId))
			{
				// alert 交易账户与付款卡号相同，请核对！
				errorNoList.add("2");
				break;
			}
		}
		rs.close();
		
		String sCustomerId = MainPool.getString("CUSTOMERID");
		String sql2 = "select customername from customer_info where customerid = '"+sqlText(sCustomerId)+"'";
		String sCustomerName = DataConvert.toString(Sqlca.getString(sql2));
		
		// Same column choice for the name; an account name equal to the trimmed customer name
		// gives sub-code 3 once.
		String sql3 = "select case pt.accountinflag when '1' then pt.accountinname when '0' then pt.payeename end as accountname from putout_tradeaccount pt where pt.relativeserialno = '"+sqlText(ObjectNo)+"' and "+
					   "tempflag <> '2'";
		ASResultSet asResultSet = Sqlca.getASResultSet(sql3);
		String sAccountInName="";
		while(asResultSet.next()){
			sAccountInName = DataConvert.toString(asResultSet.getString("accountname")).trim();
			if (sAccountInName.equals(sCustomerName.trim()))
			{
				// alert 客户本人为收款人，请重新选择
				errorNoList.add("3");
				break;
			}
		}
		asResultSet.close();

		add(checkList, checkPoolList, errorNoList);
	}
	
	/**校验客户类型、客户授信金额
	 * *
	 * 当申请人对应客户的新客户类型（表IND_INFO.NEWCUSTOMERTYPE）为“060”、
	 * 当前申请的授信额度＜50000且方案编号不为415、450时提示。
	 * */
	public void checkLeastFeeBy060(ArrayList<ICheckItem> checkList,ASValuePool checkPoolList) throws Exception{
			
		String schemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		if(MainPool == null) return;
		double customerAndSum =0;
		String customerid = MainPool.getString("CUSTOMERID");//CUSTOMERID
		String sql = "select newcustomertype from ind_info where customerid='"+sqlText(customerid)+"'";//查询客户类型
		String onlineCustomerType = Sqlca.getString(sql);
		// Returns when the customer has no new-customer type.
		if(onlineCustomerType == null) return;
		sql = " select CheckBusinessSum from analyst_info where objectno='"+sqlText(ObjectNo)+"' and objecttype='"+sqlText(ObjectType)+"'";//当前申请单的授信额度
		String currentSum = Sqlca.getString(sql);
		// A missing analysed amount stays 0 and so counts as below the 50000 floor for type 060.
		if(currentSum != null && !currentSum.equals("")) customerAndSum= Double.parseDouble(currentSum);
		
		//新客户类型为060时，授信额度不能低于50000
		if(onlineCustomerType.equals("060") && (customerAndSum <50000) && !schemeNo.equals("415") && !schemeNo.equals("450")){
			add(checkList, checkPoolList);
		};
	}
	/*
	 * 收款卡号为空时直接返回。
	 */
	public void checkGatheringAccountByNew(ArrayList<ICheckItem> checkList,ASValuePool curASValuePool) throws Exception{
		if("".equals(MainPool.getString("GATHERINGCARDID")))return;
		
	}
	public void checkPaymentAccountByNew(ArrayList<ICheckItem> checkList,ASValuePool curASValuePool) throws Exception{
		if("".equals(MainPool.getString("PAYMENTCARDID")))return;
		
	}
	
	/**
	 * 将值写成SQL字符串常量内容（单引号成对书写）
	 */
	private static String sqlText(Object value){
		// Object version of the quote doubling; String.valueOf turns null into the text null.
		return String.valueOf(value).replace("'", "''");
	}
	
	public void checkDepositNo(ArrayList<ICheckItem> dataList, ASValuePool pool)throws Exception{
		//受托人账户检查：证件类型、证件号码、户名须与账户信息一致
		ArrayList<ASValuePool> custServices = new ArrayList<ASValuePool>();
		String cardtype = "",cardno = "",customername = "",accountno = "";
		// Takes the certificate and name of the first applicant with type 040; a customer type
		// starting with 05 skips the whole check. With no such applicant the fields stay empty, so
		// any identity returned below mismatches.
		for(int i = 0;i<ApplicantList.size();i++){
			ASValuePool tempCustomer = ApplicantList.get(i);
			//判断是否为受托人
			if("040".equals(tempCustomer.getString("APPLICANTTYPE"))){
				//客户类型以05开头的不做检查
				if(tempCustomer.getString("CUSTOMERTYPE").startsWith("05")){
					return ;
				}else{
					cardtype = tempCustomer.getString("CERTTYPE");
					cardno = tempCustomer.getString("CERTID");
					customername = tempCustomer.getString("CUSTOMERNAME");
					break;
				}
			}
		}
		
		try {
			CompositeData cd  =null;
			
			accountno = MainPool.getString("DUNDEPOSITNO");
			// The configured ESB flag selects the service: 0 looks up the customer by card or
			// account through ESBInstance, otherwise the account status service of FCRESBInstance
			// is used.
			if("0".equals(OCIConfig.getAS400EsbFlag())) {
				// OCIConfig classifies the number: CardNo sends it as a card, anything else as an
				// account.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(accountno))){//卡号
					cd = new ESBInstance().findCustomer("1", "admin", accountno, "");
				}else{ //账号
					cd = new ESBInstance().findCustomer("1", "admin", "", accountno);
				} 
				String ret_status  = (String)ESBInstance.getValue(cd, "RET_STATUS");  
				String ret_msg = (String)ESBInstance.getValue(cd, "RET_MSG");
				 System.out.println("ret_msg:"+ret_msg+"@@ret_status:"+ret_status);
				if("S".equals(ret_status)){
					String client_no = (String)ESBInstance.getValue(cd, "CLIENT_NO");
					String ch_client_name = (String)ESBInstance.getValue(cd, "CH_CLIENT_NAME");
					String acct_open_date = (String)ESBInstance.getValue(cd, "ACCT_OPEN_DATE");
					String acct_type = (String)ESBInstance.getValue(cd, "ACCT_TYPE");
					String global_type = (String)ESBInstance.getValue(cd, "GLOBAL_TYPE");
					// The returned certificate type is translated into this system's code before
					// comparison.
					global_type = DataConvert.toString(CommonUnit.transCodeToRCPM("ESB","CertType",DataConvert.toString(global_type)));
					 String global_id = (String)ESBInstance.getValue(cd, "GLOBAL_ID");
					String acct_status = (String)ESBInstance.getValue(cd, "ACCT_STATUS");
					if(client_no == null) client_no ="";
					 if(ch_client_name == null) ch_client_name ="";
					 if(acct_open_date == null) acct_open_date = "";
					 if(acct_type == null) acct_type = "";
					 if(global_type == null) global_type ="";
					 if(global_id == null) global_id = "";
					 if(acct_status == null) acct_status = "";
					
					 System.out.println("client_no="+client_no+"@ch_client_name="+ch_client_name+"@acct_open_date="+acct_open_date);
					 System.out.println("acct_type="+acct_type+"@global_type="+global_type+"@global_id="+global_id+"@acct_status="+acct_status);
					// Fails unless certificate type, certificate ID and name all match; a non-S
					// status also fails.
					if (!(cardtype.equals(global_type) && cardno.equals(global_id)) || !customername.equals(ch_client_name)){
						add(dataList, pool);
					}
				}else{
					add(dataList, pool);
				}
			}else{//FCR的esb
				cd = new FCRESBInstance().queryAccountStatus(accountno, MainPool.getString("CURRENCY"), "", "", MainPool.getString("OPERATEORGID"), MainPool.getString("INPUTUSERID"));
				//解析结果
				String ret_status = (String)FCRESBInstance.getValue(cd, "RET_STATUS");
				if("S".equals(ret_status)){
					String acct_name =(String)FCRESBInstance.getValue(cd, "ACCT_NAME");
					String global_id = (String)FCRESBInstance.getValue(cd, "GLOBAL_ID");
					String global_type = (String)FCRESBInstance.getValue(cd, "GLOBAL_TYPE");
					global_type = DataConvert.toString(CommonUnit.transCodeToRCPM("ESB","CertType",DataConvert.toString(global_type)));
					
					if (!(cardtype.equals(global_type) && cardno.equals(global_id)) || !customername.equals(acct_name)){
						add(dataList, pool);
					}
				}else{
					add(dataList, pool);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the lookup counts as a failed check instead of aborting the
			// run.
			add(dataList, pool);
		}
	}

	// 收款账户的填写检查
	public void checkGatheringAccount(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;

		String cx = DataConvert.toString(MainPool.getString("ACCOUNTINFLAG"));
		// Only ACCOUNTINFLAG values other than 0 and empty are checked.
		if("0".equals(cx)||"".equals(cx)){
			return;
		}
		
		String GatheringCardID = MainPool.getString("GATHERINGCARDID");
		String GatheringName = MainPool.getString("GATHERINGNAME");
		
		String a="",b="";
		// Needs both card and name. A checkAccount reply starting with F fails the row, and the
		// text after its first @ is appended to ITEMNAME after a colon, e.g. F@name mismatch turns
		// X into X：name mismatch.
		if(!"".equals(GatheringCardID) && !"".equals(GatheringName)){
			String isCheckAcc = checkAccount(GatheringName, GatheringCardID, "划款账户户名");
			if(isCheckAcc.startsWith("F")){
				a = pool.getString("ITEMNAME");
				b = isCheckAcc.substring(isCheckAcc.indexOf("@")+1);
				pool.setAttribute("ITEMNAME", a+"："+b);
				add(dataList, pool);	
			}
		}
	}
	
	//支付账户的检查，调取esb验证账户信息
	public void checkPaymentAccount(ArrayList<ICheckItem> dataList, ASValuePool pool)throws Exception{
		//借款人的相关信息填写检查
		if(MainPool == null  || IndPool == null) return ;
		
		String paymentCardId = MainPool.getString("PAYMENTCARDID");
		String FullName = IndPool.getString("FULLNAME");
		
		//核心ESB检查 是否存在客户信息
		String a="",b="";
		// Same flow as checkGatheringAccount, comparing the payment card's owner with the
		// borrower's FULLNAME.
		if(!"".equals(paymentCardId) && !"".equals(FullName)){
			String isCheckAcc = checkAccount(FullName, paymentCardId, "主借款人姓名");
			if(isCheckAcc.startsWith("F")){
				a = pool.getString("ITEMNAME");
				b = isCheckAcc.substring(isCheckAcc.indexOf("@")+1);
				pool.setAttribute("ITEMNAME", a+"："+b);
				add(dataList, pool);
			}
		}
	}
	/**
	 * 核心（ESB）检查账户户名及卡/账户状态
	 * @param accountName 应与开户户名一致的名称
	 * @param accountno 卡号或账号
	 * @param itemName 不匹配时提示的项目名称
	 * @return "S@..." 检查通过；"F@..." 检查不通过及原因
	 */
	private String checkAccount(String accountName, String accountno, String itemName){
		// The reply is S@detail on success or F@detail on failure; callers test the first letter
		// and read the text after the first @. It starts as a failure, so any path that sets
		// nothing reports F.
		String strRtn = "F@失败";
		boolean rtn_flag = true;
		try {
			CompositeData cd  =null;	
			
			//BANKFLAG为SDB时查询账户余额及状态，其余情况查询账户状态
			if("SDB".equals(DataConvert.toString(MainPool.getString("BANKFLAG")))){
				if("CardNo".equals(OCIConfig.CheckCardAccNo(accountno))){//卡号
					cd = new FCRESBInstance().queryAccountBalanceAndStatus(accountno, "", MainPool.getString("CURRENCY"), "", "");
					String ret_status  = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
					String client_name = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NAME"));
					String ret_msg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_MSG"));
					String acct_status = DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_STATUS"));//账户状态
					String card_status = DataConvert.toString((String)ESBInstance.getValue(cd, "CARD_STATUS"));//卡状态
					String card_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "CARD_STATUS_CODE"));//卡状态编码
					String acct_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "ACCT_STATUS_CODE"));//账户状态编码
					
					if("S".equals(ret_status)){//成功查询到账户信息
						// Names are compared after removing spaces and full-width spaces on both
						// sides, so spacing differences between systems do not fail the check.
						if(!accountName.replaceAll(" ", "").replaceAll("　", "").equals(client_name.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", ""))){
							strRtn = "F@开户户名为"+client_name+"，和"+itemName+"不匹配";
						}else{
							String oldacct_status = ESBTransaction.normalStatus(Sqlca, acct_status_code, "AcctStatus");
							String oldcard_status = ESBTransaction.normalStatus(Sqlca, card_status_code, "CardStatus");
							//卡状态或者账户状态为空
							if("".equals(acct_status) && "".equals(card_status)){
								// With neither an account status nor a card status returned, the
								// reply is F.
								rtn_flag = false;
								strRtn = "F@"+"卡状态或者账户状态查询失败(无状态返回)";
							}else{
								// Status C on either the account or the card clears rtn_flag; the
								// second message then overwrites the first, so either closure is
								// reported with the account-closed text.
								if("C".equals(acct_status)){
									rtn_flag = false;
								}
								if("C".equals(card_status)){
									rtn_flag = false;
								}
								if(!rtn_flag){
									strRtn = "F@卡状态<已消户>;";
								}
								if(!rtn_flag){
									strRtn = "F@账户状态<已消户>;";
								}
								// normalStatus answers in the form flag@text; a false flag puts
								// the text in the reply and stops further status tests.
								if(oldacct_status.contains("@") && rtn_flag && oldacct_status.split("@")[0].equals("false")){
									strRtn = "F@开户行帐户"+oldacct_status.split("@")[1];
									rtn_flag = false;
								}if(oldcard_status.contains("@") && rtn_flag && oldcard_status.split("@")[0].equals("false")){
									strRtn = "F@开户行卡"+oldcard_status.split("@")[1];
									rtn_flag = false;
								}
							}
							
							// Success keeps the service message after the fixed success text.
							if(rtn_flag) {
								strRtn = "S@账户信息正常;"+ret_msg;		
							}
						}
					}else{
						strRtn = "F@"+ret_msg;
					}
				}else{//账户信息查询
					// Account numbers go in the second argument position; only the account status
					// is evaluated in this branch.
					cd = new FCRESBInstance().queryAccountBalanceAndStatus( "",accountno, MainPool.getString("CURRENCY"), "", "");
					String ret_status  = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
					String client_name = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NAME"));
					String ret_msg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_MSG"));
					String acct_status = DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_STATUS"));//账户状态
					String card_status = DataConvert.toString((String)ESBInstance.getValue(cd, "CARD_STATUS"));//卡状态
					String card_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "CARD_STATUS_CODE"));//卡状态编码
					String acct_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "ACCT_STATUS_CODE"));//账户状态编码
					if("S".equals(ret_status)){//成功查询到账户信息
						if(!accountName.replaceAll(" ", "").replaceAll("　", "").equals(client_name.replaceAll(" ", "").replaceAll("　", ""))){
							strRtn = "F@开户户名为"+client_name+"，和"+itemName+"不匹配";
						}else{//正常逻辑
							String oldacct_status = ESBTransaction.normalStatus(Sqlca, acct_status_code, "AcctStatus");
							//卡状态或者账户状态为空
							if("".equals(acct_status) && "".equals(card_status)){
								rtn_flag = false;
								strRtn = "F@"+"卡状态或者账户状态查询失败(无状态返回)";
							}else{
								if("C".equals(acct_status)){
									rtn_flag = false;
								}
								if(!rtn_flag){
									strRtn = "F@账户状态<已消户>;";
								}
								if(oldacct_status.contains("@") && rtn_flag && oldacct_status.split("@")[0].equals("false")){
									strRtn = "F@开户行帐户"+oldacct_status.split("@")[1];
									rtn_flag = false;
								}
							}
							
							if(rtn_flag){
								strRtn = "S@账户信息正常;"+ret_msg;
							}
						}
					}else{
						strRtn = "F@"+ret_msg;
					}
				}
			}else{
				String acct_status = "";
				String cert_status = "";
				boolean cert_flag = true;
				boolean acct_flag = true;
				// Card statuses listed in certMap and account statuses listed in accMap block the
				// account; any code absent from its map is treated as normal.
				HashMap<String,String> certMap = new HashMap<String,String>();//证件状态描述
				certMap.put("80", "卡已取消");
				certMap.put("74", "银行卡书面挂失");
				certMap.put("71", "法院要求冻结");
				certMap.put("72", "停止付款");
				certMap.put("75", "等待身份验证（已激活-前海大数金融网点位置）");
				certMap.put("76", "等待身份验证（未激活-前海大数金融网点位置）");
				certMap.put("77", "等待身份验证（已激活——非前海大数金融网点位置）");
				certMap.put("78", "等待身份验证（未激活——非前海大数金融网点位置）");
				certMap.put("79", "卡已丢弃");
				certMap.put("90", "过期卡");
				HashMap<String,String> accMap = new HashMap<String,String>();//帐户状态描述
				accMap.put("42", "法院冻结");
				accMap.put("43", "止付");
				accMap.put("44", "等待身份认证（卡与账户未激活）");
				accMap.put("46", "转收益");
				accMap.put("47", "等待身份认证（卡激活，账户未激活）");
				accMap.put("70", "不收不付");
				// Only card numbers are accepted here; an account number gets an F reply with the
				// abnormal-length text.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(accountno))){//卡号
					cd = new FCRESBInstance().queryAccountStatus(accountno, MainPool.getString("CURRENCY"),"", "", MainPool.getString("OPERATEORGID"), MainPool.getString("INPUTUSERID"));
					//解析结果
					String ret_status = DataConvert.toString((String)FCRESBInstance.getValue(cd, "RET_STATUS"));
					String ret_msg= DataConvert.toString((String)FCRESBInstance.getValue(cd, "RET_MSG"));
					if("S".equals(ret_status)){
						String acct_name = DataConvert.toString((String)FCRESBInstance.getValue(cd, "ACCT_NAME"));
						//开户姓名不一样
						if(!accountName.replaceAll(" ", "").replaceAll("　", "").equals(acct_name.replaceAll(" ", "").replaceAll("　", ""))){
							strRtn = "F@开户户名为"+acct_name+"，和"+itemName+"不匹配";
						}else{
							//检查卡状态
							Array cert_array = (Array)FCRESBInstance.getValue(cd, "CERT_ARRAY");
							//检查账户状态
							Array acct_array = (Array)FCRESBInstance.getValue(cd, "ACCT_ARRAY");
							// Both CERT_ARRAY and ACCT_ARRAY must be present. Card properties are
							// scanned first and the first blocking code stops the scan; accounts
							// are scanned only while no card is blocked, so at most one reason is
							// reported.
							if(acct_array!=null && cert_array!=null){
								//处理卡状态
								for(int iacc =0;iacc<cert_array.size();iacc++){
									Array PARARRAY_Array = (Array)FCRESBInstance.getValue(cert_array.getStruct(iacc), "CERT_PROPERTY_ARRAY");
									if(PARARRAY_Array != null){
										//卡状态
										for(int i=0;i<PARARRAY_Array.size();i++){
											cert_status = DataConvert.toString((String)FCRESBInstance.getValue(PARARRAY_Array.getStruct(i), "CERT_STATUS"));
											if (certMap.get(cert_status) != null && !"".equals(certMap.get(cert_status))) {
												cert_flag = false;
												break;
											}
										}
									}
									if(!cert_flag){
										break;
									}
								}
								//处理账户状态
								for(int sacc=0;sacc<acct_array.size() && cert_flag;sacc++){
									Array PARARRAY_Array = (Array)FCRESBInstance.getValue(acct_array.getStruct(sacc), "ACCT_PROPERTY_ARRAY");
									if(PARARRAY_Array != null){
										//账户状态
										for(int i=0;i<PARARRAY_Array.size();i++){
											acct_status = DataConvert.toString((String)FCRESBInstance.getValue(PARARRAY_Array.getStruct(i), "ACCT_STATUS"));
											if (accMap.get(acct_status) != null && !"".equals(accMap.get(acct_status))) {
												acct_flag = false;
												break;
											}
										}
									}
									if(!acct_flag){
										break;
									}
								}
								// The reply carries the map's description of the blocking code
								// found.
								if(!cert_flag){
									strRtn = "F@"+certMap.get(cert_status);
								}
								if(!acct_flag){
									strRtn = "F@"+accMap.get(acct_status);
								}
								if(cert_flag && acct_flag){
									strRtn = "S@账户信息正常";
								}
							}else{//无账户信息返回
								strRtn = "F@卡状态或者账户状态查询失败";
							}
						}
					}else{
						strRtn = "F@"+ret_msg;	
					}
				}else{
					strRtn  = "F@该卡号位数异常";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed service call, yields an F reply asking for a
			// retry.
			strRtn = "F@"+"异常情况，请重新校验账户信息！";
		}
		return strRtn;
	}
	
	/** 申请标志FLAG为0时提示 */
	public void checkApplyFlag(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		if(MainPool.getString("FLAG").equals("0")){
			add(dataList, pool);
		}
	}
	/** 没有审批意见时提示 */
	public void checkOpinion(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		// The row is added whenever init left OpinionPool null.
		if(OpinionPool == null){	
			add(dataList, pool);
		}
	}
	/** CHECK_DATA中存在未处理的检查数据时提示 */
	public void checkDataExist(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		// Pending check data means WardType 0 or null, FROMTYPE 0 and RECHECKRESULT 0; any such
		// row adds the row.
		String sql = "select 'X' from CHECK_DATA where " +
				"ObjectNo='"+sqlLiteral(ObjectNo)+"' and ObjectType='"+sqlLiteral(ObjectType)+"' " +
				" and( WardType ='0' or WardType is null) and FROMTYPE = '0' and RECHECKRESULT='0'";
		if(createDataSet(sql,Sqlca.conn).size()>0){
			add(dataList, pool);
		}
		
	}
	
	/** 检查是否填写了核查清单
	 * 业务品种对应的核查清单中没有数据，且阶段选择为010时提示
	 * */
	public void checkListData(ArrayList<ICheckItem> dataList, ASValuePool pool)throws Exception{
		if (MainPool == null) return;
		
		if(OpinionPool == null)return;
		
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));//业务品种
		String vouchType = DataConvert.toString(MainPool.getString("VOUCHTYPE"));
		String tempType = businessType;
		// Type 1160050 uses another type's checklist: 1150050 for guarantee type 010, 1110070 for
		// 020, and its own otherwise.
		if("1160050".equals(businessType)){
			if(vouchType != null 
					&& "010".equals(vouchType)){
				tempType = "1150050";
			}else if(vouchType != null 
					&& "020".equals(vouchType)){
				tempType = "1110070";
			}
		}else{
			tempType = businessType;
		}
		
		String sql = "select checkNo from CKLST_DATA " +
				"where ObjectType='"+sqlLiteral(ObjectType)+"' and ObjectNo='"+sqlLiteral(ObjectNo)+"' and " +
						"listid in (select cklstlist from business_type where typeno = '"+sqlLiteral(tempType)+"')";
		// Fails only when no checklist entry exists for the list IDs of that type and the
		// opinion's PhaseChoice is 010.
		if(createDataSet(sql,Sqlca.conn).size()==0 && OpinionPool.getString("PhaseChoice").equals("010")){
			add(dataList, pool);
		}
	}

	/** 将值转为SQL字符串常量内容（单引号按SQL规则转义） */
	private static String sqlLiteral(Object value){
		// Same quote doubling, taking any object through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}				//意见相关数据
	
	//SQL字符串常量中的单引号转义
	private static String escapeLiteral(String sValue){
		// String version of the quote doubling; null stays null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	// 支付方式为0且申请金额不小于30万时提示
	public void checkPaymentMode(ArrayList<ICheckItem> list, ASValuePool pool) throws Exception{
		if(MainPool == null)return;
		
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		// The 300000 limit is inclusive: exactly 300000 in payment mode 0 adds the row.
		if("0".equals(MainPool.getString("PAYMENTMODE")) && dBusinessSum >= 300000){
			add(list,pool);
		}
	}
	//合同要素校验
	public void checkContractFactor(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		// PhaseNo comes from this object's attributes, as in init.
		String sPhaseNo = DataConvert.toString((String)getAttribute("PhaseNo"));
		String sSql = "";
		if(MainPool == null)return;
		// Phases 0030 and 0040 need all four factors 10 to 13 checked; phases 0050, 0070 and 0080
		// need all three factors 20 to 22. The count is compared as the text returned by
		// Sqlca.getString, and factors are looked up under object type CBCreditApply only.
		if((sPhaseNo.equals("0030")||sPhaseNo.equals("0040"))&&!Sqlca.getString("select count(*) from contract_factor where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeLiteral(MainPool.getString("SERIALNO"))+"' and ContractFactor in('10','11','12','13') and IsChecked = '1'").equals("4")){
			add(list,pool);
		}
		if((sPhaseNo.equals("0050")||sPhaseNo.equals("0070")||sPhaseNo.equals("0080"))&&!Sqlca.getString("select count(*) from contract_factor where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeLiteral(MainPool.getString("SERIALNO"))+"' and ContractFactor in('20','21','22') and IsChecked = '1'").equals("3")){
			add(list,pool);
		}
	}	

	public void checkBusinessSumMonth(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference)) return;
		
		// Only preference 1, which names a former contract, is checked.
		if("1".equals(sLoanPreference)){
				//原借据
				String sFormerSerialNo=MainPool.getString("FormerSerialNo");				
				if("".equals(sFormerSerialNo)||sFormerSerialNo==null)return;				
				//审核日期
				String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
				//原借据的发放日期
				String sLoanDate=Sqlca.getString("select  max(lb.putoutdate)as putoutdate From loan_balance lb where lb.contractserialno='"+escapeLiteral(sFormerSerialNo)+"'");
				if("".equals(sLoanDate)||sLoanDate==null)return;
				//计算审核日期和原借据发放日期之间的月数
				DateTools tool=new DateTools();
				// Fails when fewer than three months, as DateTools.getMonths counts them, separate
				// the latest put-out date of the former contract from the business date.
				if(Integer.parseInt(String.valueOf(DateTools.getMonths(sLoanDate,sBusinessDate))) < 3){
					add(list,pool);
				}
		}
	}

	public void checkBusinessSum1140100(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference)) return;
		
		if("1".equals(sLoanPreference)){
				//原借据
				String sFormerSerialNo=MainPool.getString("FormerSerialNo");				
				if("".equals(sFormerSerialNo)||sFormerSerialNo==null)return;				
				
				//当前审批阶段个贷初始额度
				double sCheckBusinessSum=DataConvert.toDouble(Sqlca.getString(" select CheckBusinessSum from analyst_info where objectno='"+escapeLiteral(MainPool.getString("SERIALNO"))+"' and objecttype='PTPCreditApply'"));
				// 取原借据的归还总金额(NORMALBALANCE+OVERDUEBALANCE+PAYINTE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE) 
				double sReturn = DataConvert.toDouble(Sqlca.getString("select sum(NORMALBALANCE)"
						+ "+ sum(OVERDUEBALANCE)"
						+ "+ sum(PAYINTE)"
						+ "+ sum(PAYINNERINTE)"
						+ "+ sum(PAYOUTINTE)"
						+ "+ sum(PAYINNERINTEFINE)"
						+ "+ sum(PAYOUTINTEFINE ) as businessSum "
						+ " from loan_balance lb where lb.contractserialno='"+escapeLiteral(sFormerSerialNo)+"'"));
				
				System.out.println("sCheckBusinessSum:======"+sCheckBusinessSum);
				System.out.println("sReturn:======"+sReturn);
				
				if("".equals(sReturn)) return;
			
				// The analysed amount must exceed the former contract's outstanding principal,
				// interest and penalties by at least 10000: 90000 owed needs 100000 or more, and
				// 99999 adds the row.
				if(sCheckBusinessSum < sReturn + 10000){
					add(list,pool);					
				}				
		}
	}

	public void checkBusinessSumDate(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference))return;
		
		// Preference 2 looks at the contract created from this application (relativeserialno); an
		// active loan status 0, 1, 4 or 5 fails at once.
		if("2".equals(sLoanPreference)){
			//审核日期
			String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
			//计算审核日期和已结清贷款的借据异同日期之间的月数
			DateTools tools=new DateTools();
			//申请流水号
			String sSerialNo=MainPool.getString("SerialNo");
			//申请流水号取得合同流水号
			String sContractSerialNo=Sqlca.getString("select serialno From business_contract where relativeserialno='"+escapeLiteral(sSerialNo)+"'");
			if(sContractSerialNo==null||"".equals(sContractSerialNo))return;
			
			//合同流水号取得贷款状态
			String sLoanStatus=Sqlca.getString("select loanstatus  from  loan_balance lb where lb.contractserialno='"+escapeLiteral(sContractSerialNo)+"'");
			if(sLoanStatus==null||"".equals(sLoanStatus))return;
			
			if("0".equals(sLoanStatus)||"1".equals(sLoanStatus)||"4".equals(sLoanStatus)||"5".equals(sLoanStatus)){
				add(list,pool);
			}else{
				String sFinishDate=Sqlca.getString("select max(FINISHDATE) from  loan_balance lb where lb.contractserialno='"+escapeLiteral(sContractSerialNo)+"' and  lb.loanstatus not in('0','1','4','5')");				
				if("".equals(sFinishDate)||sFinishDate==null)return;
				// Otherwise the latest finish date among the settled loans must be no more than
				// three months before the business date; more than three fails.
				if(Integer.parseInt(String.valueOf(DateTools.getMonths(sFinishDate, sBusinessDate))) > 3){
					add(list,pool);
				}
			}
		}
	}
	
	/**
	 * 贷款还本付息扣款账号与原贷款相同的，通过；不相同的，不通过
	 */
	public void checkDeductaccno(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		String sLoanPreference = MainPool.getString("LoanPrefeRence");
		if ("".equals(sLoanPreference)) return;
		// The former contract's deduct account has to equal either the receiving card or the
		// payment card; sCertID and sCertType hold those two card numbers here.
		if("1".equals(sLoanPreference)){
			String sCertID = MainPool.getString("GatheringCardID");
			String sCertType = MainPool.getString("PayMentCardID");

			String sFormerSerialNo=MainPool.getString("FormerSerialNo");
			String sReturnCardId = DataConvert.toString(Sqlca.getString("select lb.deductaccno From loan_balance lb where lb.contractserialno='"+escapeLiteral(sFormerSerialNo)+"'"));
			if (sReturnCardId == null) return;
			if(sReturnCardId.equals(sCertID) || sReturnCardId.equals(sCertType)) return;

			add(list,pool);
		}else return;
	}
	
	public void checkpayMentmode(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if (MainPool == null) return;

		
		String sLoanPreference=MainPool.getString("LoanPrefeRence");
		
		if("".equals(sLoanPreference)) return;
		
			// Preference 1 cannot be combined with payment mode 1.
			if("1".equals(sLoanPreference) && "1".equals(MainPool.getString("paymentmode"))){
				add(list,pool);
			}
	}
	/**
	 * 根据合同的到期日，判断展期操作中合同到期日和业务期限月是否一致
	 */
	
	public void CheckNdate (ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
	if(MainPool==null)return;
	String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
	if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
	int sLoanTerm = MainPool.getInt("LOANTERM");
	
	String sEndDate="";
	
	String sSql="select maturitydate from business_contract where serialno='"+escapeLiteral(sRelativeContractNo)+"'";
	ASResultSet rs1 = Sqlca.getASResultSet(sSql);
	// If several contract rows matched, the last maturity date read is used.
	while(rs1.next()){
		sEndDate= rs1.getString("maturitydate");
	}
	rs1.close();
	String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);
	String sM="M";
	// The target is the business date plus LOANTERM months, and a contract maturing before it adds
	// the row. compareTo compares strings character by character, which orders correctly when both
	// dates use the same fixed-width format.
	String sTemp1 = DateTools.getMaturityDate(sBusinessDate,sM,sLoanTerm);

	if(sEndDate!=null && !sEndDate.equals("")){
		if(sEndDate.compareTo(sTemp1)<0){
			add(list,pool);
		}
	}else return;
	}
	
	/**
	 * 根据原合同借款人证件查询押品共同共有人
	 */
	public void ownerCheck(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
		
		String sCertType = "";
		String sCertID = "";
		String sOwnerName = "";
		String sSql = "";
		sSql = "select ii.certtype,ii.certid,ii.fullname from ind_info ii,business_contract bc where bc.customerid=ii.customerid  and bc.serialno='"+escapeLiteral(sRelativeContractNo)+"'";
		ASResultSet rs=Sqlca.getResultSet(sSql);
		// The borrower's certificate and name come from the related contract; with several rows,
		// the last one wins.
		while(rs.next()){
			sCertType = rs.getString("certtype");
			sCertID = rs.getString("certid");
			sOwnerName = rs.getString("fullname");
		}
		if(rs != null){
			rs.close();
		}
		// Counts owners of that contract's collateral (under CBContractApply) with the same
		// certificate type, ID and name; zero adds the row. Integer.parseInt needs a numeric
		// count.
		sSql = "select count(*) as icount from  guaranty_relative gr, guaranty_owner gw  where  gr.objecttype = 'CBContractApply' and gr.objectno = '"+escapeLiteral(sRelativeContractNo)+"'and gw.certtype = '"+escapeLiteral(sCertType)+"'and gw.certid = '"+escapeLiteral(sCertID)+"'and gw.ownername = '"+escapeLiteral(sOwnerName)+"'and gw.guarantyid = gr.guarantyid ";
		int iCount = Integer.parseInt(Sqlca.getString(sSql));
		if(iCount <= 0){
			add(list,pool);
		}
	}
	
	/**
	 * <br/><br/><b>功能说明：</b>客户已有关联原合同的1140100业务合同时提示。
	 */
	public void CheckHouseLoan(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool==null)return;
		
		String sCustomerID=MainPool.getString("CUSTOMERID");		
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		
		String sSql="select * from business_contract bc where bc.customerid='"+escapeLiteral(sCustomerID)
		+"' and bc.nrelativecontractno is not null  "
		+"and bc.businesstype='1140100'";
		
		// Only applications with a related contract are checked; then any 1140100 contract of the
		// customer that has its own related contract adds the row, whichever contract it points
		// to.
		if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
		else{
			ASResultSet rs=Sqlca.getASResultSet(sSql);
			
			if(rs.next()){
				add(list,pool);
			}
			rs.close();
		}
	}
	
	/**
	 * <br/><br/><b>功能说明：</b>客户有其他在途的关联原合同的1140100申请时提示。
	 */
	public void CheckHouseLoan1(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool==null)return;
		
		//申请序列号
		String sSerialNo = MainPool.getString("SERIALNO");
		
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		
		String sCustomerID=MainPool.getString("CUSTOMERID");
		
		if(sRelativeContractNo == null || sRelativeContractNo.equals("")) return;
		
		//判断是否在审批流程阶段
		String sSql1="select * from flow_task ft ,business_apply ba where  ft.objecttype='CBCreditApply'  and ft.phaseno<>'2000' and ba.serialno<>'"+escapeLiteral(sSerialNo)+"'"
			+"and ft.objectno=ba.serialno and ba.NRELATIVECONTRACTNO is not null and ba.customerid='"+escapeLiteral(sCustomerID)+"' and ba.businesstype='1140100'";
		
		// Looks for another application of the same customer, of type 1140100 with a related
		// contract, whose flow task is in any phase other than 2000.
		ASResultSet rs1=Sqlca.getASResultSet(sSql1);
		
		if(rs1.next()){
			add(list,pool);
		}
		rs1.close();
	}
	
	/**
	 * 单笔业务 期限不得大于一年
	 */
	public void checkLoanTerm(ArrayList<ICheckItem> list, ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		
		int sLoanTerm = MainPool.getInt("LOANTERM");
		String sCustomerID = MainPool.getString("CUSTOMERID");
		String sSql = "select newcustomertype from ind_info where customerid='"+escapeLiteral(sCustomerID)+"'";//个贷客户类型
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo")); //业务品种
		String sCustomerType = Sqlca.getString(sSql);
		// 单笔业务期限不得大于1年
		if(sCustomerType!=null&&sCustomerType.equals("060")&&sLoanTerm>12 && !"415".equals(sSchemeNo) && !"450".equals(sSchemeNo)){ 
			// Customer type 060 allows at most 12 months outside schemes 415 and 450, so 13 months
			// adds the row.
			add(list,pool);
		}	

	}
	
	
	/**
	 * 所还贷款卡对应的借据卡号与本次申请还款卡号一致
	 */
	public void CheckCardID(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		String sPaymentCardID = MainPool.getString("PAYMENTCARDID");
		String sRelativeContractNo = MainPool.getString("NRELATIVECONTRACTNO");
		String sSql = "select DEDUCTACCNO from loan_balance where CONTRACTSERIALNO='"+escapeLiteral(sRelativeContractNo)+"'";
		// Both the related contract and the payment card must be given; no loan_balance row
		// returns without a result.
		if(sRelativeContractNo != null && !sRelativeContractNo.equals("")&&sPaymentCardID!=null&&!sPaymentCardID.equals("")){
			String sCardID = Sqlca.getString(sSql);
			if(sCardID == null) return;
			else if(!sCardID.equals(sPaymentCardID)){
				add(list,pool);
			}
		}
		
	}
	/** 审批结论与当前审批环节不符不允许提交
	 */
	public void approveCheck(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		String sSerialNo = MainPool.getString("SERIALNO");
		//审批结论
		CheckManualRule manualRule=new CheckManualRule();
		manualRule.setAttribute("sSerialNo",sSerialNo);
		
		String sreturn=(String)manualRule.run(Sqlca);
		
		String sSql="select approvelevel from business_apply where serialno='"+escapeLiteral(sSerialNo)+"'";
		
		String sReslut=Sqlca.getString(sSql);
		
		// Levels are ranked by position: PASS 0, L1 1, L2 2, L3 3, and any other value ranks 0.
		// The row is added when the rule engine's level ranks above the stored approval level,
		// e.g. rule L2 against stored L1.
		String array[]={"PASS","L1","L2","L3"};
		int  iRuleRank=0;
		int  iApplyRank=0;
		for(int i=0;i<array.length ; i++){
			if(sreturn.equals(array[i])){
				 iRuleRank=i;
			}
			if(array[i].equals(sReslut)){
				 iApplyRank=i;
			}

		}
		if(iRuleRank > iApplyRank){
			add(list,pool);
		}
		
	}
	/**
	 * <br/><br/><b>功能说明：</b>方案编号为001时，检查分析信息的六项内容是否均已填写。
	 */
	public void checkOperateLoan(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		
		if(!"001".equals(MainPool.getString("SCHEMENO")))return;
		
		String sSql="select WorkCondition,RepayCapacityInd,RepayCapacityEnt,CreditRecord,GuarantiesPoint,GuarantiesAddedPoint from ANALYST_INFO where objecttype= '"+escapeLiteral(ObjectType)
					+"' and objectno='"+escapeLiteral(ObjectNo)+"'";	
		
		ASResultSet rs1=Sqlca.getASResultSet(sSql);
		
		if(rs1.next()){
			// Any of the six analysis columns empty adds the row once; no analysis row adds
			// nothing.
			for(int i=1;i<=6;i++){
				String sValue = rs1.getString(i);
				if(sValue==null || "".equals(sValue)){
					add(list,pool);
					rs1.close();
					return;
				}
			}
		}
		rs1.close();
		
	}
	/**
	 * <br/><br/><b>功能说明：</b>检查分析信息是否已保存。
	 */
	public void checkAnalystSave(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool==null)return;
		
		String sBusinessType = MainPool.getString("BusinessType");
		int iCount = 0;
		// For type 1140140 the analysis record belongs to the CBCreditApply object linked through
		// apply_relative, not to this object.
		if("1140140".equals(sBusinessType)){
			iCount = DataConvert.toInt(Sqlca.getString("select count(*) from ANALYST_INFO where objecttype= '"+escapeLiteral(ObjectType)
					+"' and objectno=(select objectno from apply_relative where serialno = '"+escapeLiteral(ObjectNo)+"' and objecttype = 'CBCreditApply')"));
		}else{
			iCount = DataConvert.toInt(Sqlca.getString("select count(*) from ANALYST_INFO where objecttype= '"+escapeLiteral(ObjectType)
					+"' and objectno='"+escapeLiteral(ObjectNo)+"'"));
		}
		if(iCount == 0){
			add(list,pool);
		}
	}
	/**
	 * 根据影像文档类型回填申请的金卡标志和优惠利率标志。
	 */
	public void updateFinacingOrRate(ArrayList<ICheckItem> list,ASValuePool pool)throws Exception{
		if(MainPool==null)return;
		String sBarCodeNo = MainPool.getString("BAR_CODE_NO");
		String sSerialNo = MainPool.getString("SERIALNO");
		ASResultSet rs2 = null;
		Transaction Sqlca1 = null;
		String sUrlDes_Data = ASConfigure.getASConfigure ().getConfigure ("DataSource_Des");
		String sSqlUpdate1=null;
		try {
			// Reads documents from the DataSource_Des source and writes flags through Sqlca; this
			// method never adds a result item.
			Sqlca1 = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sUrlDes_Data));
			String sSql1=" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+escapeLiteral(sBarCodeNo)+"' and (DOCUMENT_CODE = 'KBA8' or DOCUMENT_CODE = 'KBA9')";
			rs2=Sqlca1.getASResultSet(sSql1);
			// A KBA8 or KBA9 document sets GOLDFLAG to 1 and a KBAA document sets BETTERRATEFLAG
			// to 1; the flags are only ever set here, never cleared.
			if(rs2.next()){
				sSqlUpdate1 = "update BUSINESS_APPLY BA set GOLDFLAG = '1' where BA.SERIALNO = '"+escapeLiteral(sSerialNo)+"'";
				Sqlca.executeSQL(sSqlUpdate1);
			}
			rs2.close();
			
			String sSql2=" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+escapeLiteral(sBarCodeNo)+"' and DOCUMENT_CODE = 'KBAA' ";
			rs2=Sqlca1.getASResultSet(sSql2);
			if(rs2.next()){
				sSqlUpdate1 = "update BUSINESS_APPLY BA set BETTERRATEFLAG = '1' where BA.SERIALNO = '"+escapeLiteral(sSerialNo)+"'";
				Sqlca.executeSQL(sSqlUpdate1);
			}
			rs2.close();
			
		} catch (Exception e) {
			// Errors are printed and ignored; the external connection is released in finally.
			e.printStackTrace();
		}finally{
			if(Sqlca1!=null){
				Sqlca1.disConnect();Sqlca1=null;
			}
		}
	}
	/**
	 * 客户类型为060且主还款方式不为15时提示，方案410、415、450除外。
	 */
	public void CheckDGLoan(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		String sCustomerID=MainPool.getString("CUSTOMERID");
		String sSql = "select newcustomertype from ind_info where customerid='"+escapeLiteral(sCustomerID)+"'";
		String sCustomerType = Sqlca.getString(sSql);
		String sReturnType = MainPool.getString("MAINRETURNTYPE");
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo")); //业务品种
		if(sCustomerType== null||sReturnType== null) return;
		// Customer type 060 requires main return type 15, except for schemes 410, 415 and 450.
		if(("15").equals(sReturnType) || !("060").equals(sCustomerType)|| sSchemeNo.equals("410") || sSchemeNo.equals("415") || sSchemeNo.equals("450")){
			return;
		}
		else{
			add(list,pool);
		}
	}
	
	/**
	 * 审批金额不在车型规定的分期金额范围内且审批选择为010时提示。
	 */
	public void CheckCDSum(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		if(OpinionPool==null)return;
		
		//申请流水号
		String sSerialNo = MainPool.getString("SERIALNO");
		
		//最小分期金额（万元）
		double dMinD=0.0;
		
		//最大分期金额（万元）
		double dMaxD=0.0;
		
		//申请金额
		double dBS = DataConvert.toDouble(OpinionPool.getString("BusinessSum"));
		
		//经营结论
		String sCheckType = OpinionPool.getString("PhaseChoice");
		
		String sSql="select vi.mindividedpayments,vi.maxdividedpayments from business_apply  ba,PURCHASE_PARAMETER pp,vehicle_info vi where ba.serialno='"+escapeLiteral(sSerialNo)+"' and ba.buyno=pp.serialno and pp.VEHICLENO =vi.vehicleno";
		
		ASResultSet rs=Sqlca.getASResultSet(sSql);
		if(rs.next()){
			// Vehicle instalment limits are stored in units of 10000, so 8 and 15 become 80000 and
			// 150000. With no vehicle found both stay 0, and any positive opinion amount is out of
			// range.
			dMinD=DataConvert.toDouble(rs.getString("mindividedpayments"))*10000;
			dMaxD=DataConvert.toDouble(rs.getString("maxdividedpayments"))*10000;
		}
		rs.close();
		
		String sSchemeNo = MainPool.getString("MAINRETURNTYPE");
		
		// Only an approving opinion (PhaseChoice 010) is tested.
		if(((dBS > dMaxD) || (dBS < dMinD)) && "010".equals(sCheckType)){
			add(list,pool);
		}
	}
	
	/**
	 * <br/><br/><b>功能说明：</b>检查购车客户类型是否已维护
	 */
	public void CheckCarCustomerType(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(IndPool == null)return;
		String sCarCustomerType = IndPool.getString("CARCUSTOMERTYPE");
		// Null, empty or 000 all count as not maintained.
		if(sCarCustomerType == null|| "".equals(sCarCustomerType) ||"000".equals(sCarCustomerType)){
			add(list,pool);
		}
	}
	/**
	 * 手续费比率不大于0时提示
	 */
	public void CheckCarFee(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception{
		if(MainPool == null){
			return;
		}
		
		if(DataConvert.toDouble(MainPool.getString("POUNDAGERATE")) <= 0.0){
			add(list,pool);
		}
}	

	/**
	 * <br/><br/><b>功能说明：</b>按客户证件或名称查询customer_xiaoxiao中类型为3的客户，存在时提示。
	 */
	public void checkPaCustomer(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(IndPool==null)return;
		//客户名称
		String sFullName = IndPool.getString("FULLNAME");
		//证件类型
		String sCertType = IndPool.getString("CERTTYPE");
		//证件号码
		String sCertID = IndPool.getString("CERTID");
		String sSql = "";
		int iCount = 0;
		// Without all three of name, ID type and ID nothing is checked. Otherwise a type-3
		// customer_xiaoxiao row matching either the certificate pair or the name alone adds the
		// row.
		if(sFullName == null || sCertType==null  || sCertID==null || "".equals(sFullName) || "".equals(sCertType) || "".equals(sCertID)){
			return;
		}else{
			sSql="select count(*) as icount from customer_xiaoxiao cx where cx.customertype='3' and ((cx.Certtype='"+escapeLiteral(sCertType)+"' and cx.certid='"+escapeLiteral(sCertID)+"') or cx.customername='"+escapeLiteral(sFullName)+"')";
			iCount = DataConvert.toInt(Sqlca.getString(sSql));
			if(iCount > 0){
				add(list,pool);
			}
		}
	}
	
	/**
	 * 担保方式以010开头，且客户已有担保方式为020的1160050合同时，未录入交易条码则提示
	 */
	public void checkTradeGuarantyInfo(ArrayList<ICheckItem> list,ASValuePool pool) throws Exception {
		if(MainPool==null)return;
		String voucheypes = MainPool.getString("VOUCHTYPE");
		// The 1160050 contract count takes every such contract of the customer, with no status
		// filter.
		if ((!voucheypes.startsWith("010"))) return;
		String sql = " select count(*) as icount From business_contract bc where  bc.vouchtype='020' and bc.businesstype='1160050' and bc.customerid='"+escapeLiteral(MainPool.getString("CUSTOMERID"))+"' ";
		int iCount = DataConvert.toInt(Sqlca.getString(sql));
		if (iCount <= 0) return;
		if ("".equals(MainPool.getString("TradeBarCode")))
			add(list,pool);
	}

	/**
	 * Object version of escapeSql, reached when the argument is not statically a String, such as
	 * the MainPool.getAttribute calls in the provision checks; String.valueOf turns null into the
	 * text null.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 循环额度且申请下无账户记录时提示
	 */
	
	public void CheckTradeAccount(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialNo = MainPool.getString("SERIALNO");
		String CycleFlag = MainPool.getString("CycleFlag");
		if(serialNo == null) return;
		StringBuffer sql = new StringBuffer();
		sql.append(" select count(*) as icount from putout_tradeaccount pt where pt.relativeserialno='"+escapeSql(serialNo)+"' ");
		int icount = DataConvert.toInt(Sqlca.getString(sql.toString()));
		// Revolving applications (CycleFlag 1) need at least one putout_tradeaccount row.
		if("1".equals(CycleFlag) && icount==0){
			add(itemList, ItemPool);
		}
		
	}
	
	/**
	 * 业务品种的理财标志为0且GoldFlag为1时提示
	 */
	public void CheckTradeFinacing(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		// FINACING comes from the business definition for the type and operating org; value 0 with
		// GoldFlag 1 adds the row, and an empty value on either side passes.
		String Finacing	 = DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(MainPool.getString("BusinessType"),MainPool.getString("OPERATEORGID")).get("FINACING"));//是否理财
		String GoldFlag	 = DataConvert.toString(MainPool.getString("GoldFlag"));
		if (Finacing != null && GoldFlag != null && !"".equals(Finacing) && !"".equals(GoldFlag)){
			if("0".equals(Finacing) && "1".equals(GoldFlag)){
				add(itemList, ItemPool);
			}
		}
		
	}
	
	/**
	 * 支付方式为1且入账户名与客户全称相同时提示
	 */
	public void CheckTradePaymentMode(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialNo = MainPool.getString("SERIALNO");
		if(serialNo == null) return;
		StringBuffer sql = new StringBuffer();
		sql.append("select ACCOUNTINNAME FROM putout_tradeaccount WHERE RelativeSerialno='"+escapeSql(serialNo)+"'");
		// Uses the account-in name Sqlca.getString returns for this application; payment mode 1
		// with that name equal to the borrower's full name adds the row.
		String AccountInName = DataConvert.toString(Sqlca.getString(sql.toString()));
		String FullName = IndPool.getString("FULLNAME");
		String pModeType = MainPool.getString("paymentmode");
		if (AccountInName != null && FullName != null &&  pModeType != null){
			if("1".equals(pModeType) && AccountInName.equals(FullName)){
				add(itemList, ItemPool);
			}
		}
		
	}
	
	/**
	 * 循环额度不能大于基准额度
	 */
	public void CheckTradeSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(OpinionPool == null) return ;
		if(MainPool == null) return ;		
		double dSum = DataConvert.toDouble(OpinionPool.getString("BUSINESSSUM"));//专业评审的基准额度
		double dCycleSum = DataConvert.toDouble(OpinionPool.getString("CycleSum"));//专业评审的循环额度
		String CycleFlag = MainPool.getString("CycleFlag");
		
		// Both sums come from the opinion; e.g. a cycle sum of 120000 over a base of 100000 adds
		// the row.
		if("1".equals(CycleFlag) && dCycleSum > dSum){//为循环额度且循环额度大于基准额度
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 产品所适用的业务品种
	 */
	public void CheckProvisionBusiness(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		if(OpinionPool == null) return ;
		String sItemName = "";
		String ProvisionInfo = OpinionPool.getString("PROVISIONINFO");//专业评审的合同约定事项
		// PROVISIONINFO is @-separated and element 0 is skipped, so @P1@P2 checks P1 and P2; split
		// drops trailing empty parts.
		String[] sProvisionInfo = ProvisionInfo.split("@");
		for(int i = 1;i < sProvisionInfo.length; i++){
			// An item fails when no ProvisionInfo code row with that ItemNo lists the business
			// type as @type@ in Attribute1 or holds All there.
			if(!"".equals(DataConvert.toString(sProvisionInfo[i])))
				if("0".equals(Sqlca.getString(" select count(*) from code_library where codeno = 'ProvisionInfo' and (Attribute1 like '%@"+escapeSql(MainPool.getAttribute("BUSINESSTYPE"))+"@%' or Attribute1 = 'All') and ItemNo = '"+escapeSql(sProvisionInfo[i])+"'" ))){							
					//业务种类不满足则记录事项的itemNo
					sItemName =sItemName+sProvisionInfo[i]+",";					
				}
		}
		if(!"".equals(sItemName)){
			// The failed items are joined with commas, the trailing comma is cut, and the row is
			// renamed with the list, e.g. P2,P5.
			sItemName =sItemName.substring(0, sItemName.length() - 1);//去掉最后一个" , "符号
			ItemPool.setAttribute("ITEMNAME", "合同约定事项："+sItemName+"不适用该业务品种");
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 产品所适用的贷款用途
	 */
	public void CheckProvisionPouse(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		if(OpinionPool == null) return ;
		String sItemName = "";
		String ProvisionInfo = OpinionPool.getString("PROVISIONINFO");
		String[] sProvisionInfo = ProvisionInfo.split("@");
		for(int i = 1;i < sProvisionInfo.length; i++){
			// Same as CheckProvisionBusiness, testing the loan purpose against Attribute2.
			if(!"".equals(DataConvert.toString(sProvisionInfo[i])))
				if("0".equals(Sqlca.getString("select count(*) from code_library where codeno = 'ProvisionInfo' and (Attribute2 like '%@"+escapeSql(MainPool.getAttribute("PURPOSE"))+"@%' or Attribute2 = 'All') and ItemNo = '"+escapeSql(sProvisionInfo[i])+"'" ))){							
					//贷款用途不满足则记录事项的itemNo
					sItemName =sItemName+sProvisionInfo[i]+",";					
				}
		}
		if(!"".equals(sItemName)){
			sItemName =sItemName.substring(0, sItemName.length() - 1);//去掉最后一个" , "符号
			ItemPool.setAttribute("ITEMNAME", "合同约定事项："+sItemName+" 不适用该贷款用途");
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 当前阶段编号须与申请流程阶段编号一致
	 */
	public void CheckPhaseNo(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialno = MainPool.getString("SERIALNO");
		String PhaseNo =DataConvert.toString((String)getAttribute("PhaseNo"));	
		// Compares this object's PhaseNo attribute with the Flow_Object phase recorded for the
		// application under PTPCreditApply.
		String ApplyPhaseNo = DataConvert.toString(Sqlca.getString(" select phaseno From Flow_Object where objectno='"+escapeSql(serialno)+"' and objecttype='PTPCreditApply' "));
		if(ApplyPhaseNo == null) return ;
		System.out.println("------------sPhaseNo---------------"+PhaseNo);
		System.out.println("-----------sApplyPhaseNo-----------"+ApplyPhaseNo);
		if(!PhaseNo.equals(ApplyPhaseNo)) {	
			add(itemList, ItemPool);
		};			
	}
	
	/**
	 * 检查清单中存在三项检查均为'null'的记录时提示
	 */
	public void CheckCklInfo(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialno = MainPool.getString("SERIALNO");
		
		StringBuffer sql = new StringBuffer();
		// Matches the text value null in all three check columns, not SQL NULL.
		sql.append("select count(*) from cklst_data cd where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeSql(serialno)+"' and cd.contractcheck ='null' and cd.beforeputoutcheck ='null' and cd.afterputoutcheck='null'");
		if(!("0".equals(DataConvert.toString(Sqlca.getString(sql.toString()))))){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 临时检查清单中已存在该条码的记录时提示
	 */
	public void CheckCklIsExist(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String Bar_Code_No = MainPool.getString("BAR_CODE_NO");
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from cklst_data_temp where Bar_Code_No = '"+ escapeSql(Bar_Code_No) +"'");
		if(!("0".equals(DataConvert.toString(Sqlca.getString(sql.toString()))))){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 检查利率是否符合标准：利率浮动低于期限对应的标准时提示
	 */
	public void CheckRateFloat(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		ArrayList<RateFloat> RateFloatAL=new ArrayList<RateFloat>(); 
		RateFloatAL.clear();
		double RateFloat = 0.0; 
		int num = 0;
		//定义SQL生成利率检查对象
		String sql = " SELECT itemno,itemname,itemattribute as RateFloat,attribute1 AS MinLoanTerm,attribute2 AS MaxLoanTerm FROM code_library WHERE codeno = 'RateFloatCheck' AND isinuse ='1'";
	
		//获取对象集用于后续的循环判断
		ASResultSet rs = Sqlca.getASResultSet(sql);

		// Each in-use RateFloatCheck row defines a term band (MinLoanTerm, MaxLoanTerm] with a
		// minimum float in itemattribute.
		while(rs.next()){
			RateFloat rA = new RateFloat();
			rA.setMinLoanTerm(rs.getInt("MinLoanTerm"));
			rA.setMaxLoanTerm(rs.getInt("MaxLoanTerm"));
			rA.setRateFloat(rs.getDouble("RateFloat"));
			RateFloatAL.add(rA);
		}
		rs.close();
		//获取实际的利率
		double IntepractialRate = DataConvert.toDouble(MainPool.getString("ratefloat" ));
		//获取期限
		int LoanTerm = DataConvert.toInt(MainPool.getString("loanTerm"));
		num = RateFloatAL.size();
		// The first band, in result-set order, that contains the term decides: the row is added
		// when the application's float is below that band's minimum. Example: bands (0,12] at 1.1
		// and (12,36] at 1.2; term 24 with float 1.15 adds the row, and term 12 falls in the first
		// band. A term in no band passes.
		for(int i=0;i<num;i++){
			RateFloat r = RateFloatAL.get(i);
			if (LoanTerm>r.getMinLoanTerm() && LoanTerm<= r.getMaxLoanTerm()) {
				RateFloat = r.getRateFloat(); //取出标准利率
				if (IntepractialRate < RateFloat) {
					add(itemList, ItemPool);
				}
				break;
			}
		}
	}
	
	/**
	 * 三方协议最高控制金额大于申请金额时提示
	 */
	public void CheckTransferPlanAmt(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialno = MainPool.getString("SERIALNO");
		String BUSINESSTYPE = MainPool.getString("BUSINESSTYPE");
		String BAR_CODE_NO = MainPool.getString("BAR_CODE_NO");
		
		double CtrlAmt = 0;
		double maxCtrlAmt = 0; //最高控制金额
		String TradeAccount = "";
		double dBusinessSum = 0;		
		double dInpraticeSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//申请金额
		
		// Base amount: for 1140170, the smaller of the applied amount and the analysed credit
		// amount; otherwise the opinion amount, falling back to the applied amount when there is
		// no opinion or it is 0.
		if("1140170".equals(BUSINESSTYPE)){
			//取敞口与申请金额中较小者
			double OpenBalance = Sqlca.getDouble("select CheckBusinessSum from ANALYST_INFO  where ObjectNo = '"+escapeSql(serialno)+"' and ObjectType = 'PTPCreditApply'");
			if(dInpraticeSum > OpenBalance){
				dBusinessSum = OpenBalance;
			}else{
				dBusinessSum = dInpraticeSum;
			}
		}else{
			if(OpinionPool != null){				
				dBusinessSum = DataConvert.toDouble(OpinionPool.getString("BUSINESSSUM"));//专业评审的申请金额
				if(dBusinessSum == 0)
					dBusinessSum = dInpraticeSum;
			}else{
				dBusinessSum = dInpraticeSum;
			}
		}
		
		// Largest control amount among active (status 1) transfer plans of the barcode; e.g. a
		// plan of 180000 against a base of 150000 adds the row.
		String sCheckAllTPlan = " select max(CTRLAMT) as maxctrlamt from LOAN_TRANSFERPLAN where BAR_CODE_NO = '"+escapeSql(BAR_CODE_NO)+"' and status ='1' "; 
		ASResultSet rs = Sqlca.getASResultSet(sCheckAllTPlan);
		if(rs.next()){
			maxCtrlAmt = DataConvert.toDouble(rs.getString("maxctrlamt"));
		}
		rs.close();
		
		if(maxCtrlAmt > dBusinessSum ){
			add(itemList, ItemPool);
		}
		
	}
	
	/**
	 * 客户便利栏相关必填项检查：便利栏、关联贷款、公务员级别
	 */
	public void isCustomerColumnFlag(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String 	IsCustomerFlag = MainPool.getString("IsCustomerFlag");		
		String CustomerColumnType = MainPool.getString("CustomerColumnType");
		String sNrelativeContractNo = DataConvert.toString(MainPool.getString("NrelativeContractNo"));
		String NewCustomerType = DataConvert.toString(MainPool.getString("OfficialShipLevel"));
		String ItemName = "";
		String ItemName1 = "";
		// Only the first failing condition is reported, with its reason appended to ITEMNAME: an
		// empty column type; then a missing related contract when the column type's itemdescribe
		// is 1; then an empty official level for column type 120.
		if ("1".equals(IsCustomerFlag)){              				
			String sCustomerColumnType =  DataConvert.toString(Sqlca.getString(" select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno='"+escapeSql(CustomerColumnType)+"'"));
			System.out.println("sCustomerColumnType=============="+CustomerColumnType);
			if(CustomerColumnType == null  || "".equals(CustomerColumnType)){					
				ItemName = "客户便利栏不能为空";			
				ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+ItemName);
				add(itemList, ItemPool);				
			}
			else if("".equals(sNrelativeContractNo) && "1".equals(sCustomerColumnType)){
				ItemName = "关联贷款不能为空";			
				ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+ItemName);
				add(itemList, ItemPool);				
			}else if("120".equals(CustomerColumnType)&& "".equals(NewCustomerType)){
				ItemName1 = "公务员级别不能为空";			
				ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+ItemName1);
				add(itemList, ItemPool);
			}
		}
	}
	
	/**
	 * 客户便利栏为40时，申请金额小于未结清贷款余额加10000则提示
	 */
	
	public void checkColumnBusinessSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		String sCustomerID = MainPool.getString("CUSTOMERID");
		StringBuffer sSql1 = new StringBuffer();
		sSql1.append("select sum(NORMALBALANCE)+ sum(OVERDUEBALANCE)+ sum(PAYINTE)+ sum(PAYINNERINTE)+ sum(PAYOUTINTE)+ sum(PAYINNERINTEFINE)+ sum(PAYOUTINTEFINE ) as businessSum  from loan_balance lb where lb.businesstype like '1140%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+escapeSql(sCustomerID)+"' ");
		// Column type 40 requires the applied amount to be at least the customer's outstanding
		// 1140 balances plus 10000; e.g. 50000 owed needs 60000.
		if("1".equals(IsCustomerFlag) && "40".equals(sCustomerColumnType)){
			double dBusinessSum1 = DataConvert.toDouble(Sqlca.getString(sSql1.toString()));			
			if(dBusinessSum < dBusinessSum1+10000)
				add(itemList, ItemPool);			
		}
	}
	/**
	 * 近12个月内客户存在已出账的客户便利栏合同时提示
	 */
	public void checkMonthSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		// Twelve months back from the date StringFunction.getToday gives, not from the business
		// date; any put-out convenience contract after that date adds the row.
		String sMonth = DateTools.getRelativeDate(StringFunction.getToday(), "M", -12);
		String sCustomerID = MainPool.getString("CUSTOMERID");
		StringBuffer sql = new StringBuffer();
		sql.append(" select bc.putoutdate  From business_contract bc ,business_putout bp where bc.iscustomerflag='1' and  bp.contractserialno=bc.serialno and bp.putoutstatus='1'  and bc.putoutdate > '"+escapeSql(sMonth)+"' ");
		sql.append(" and bc.customerid='"+escapeSql(sCustomerID)+"'");
		ASResultSet rs = Sqlca.getASResultSet(sql.toString());
		// The query runs every time; the flags only decide whether a found row counts.
		if("1".equals(IsCustomerFlag) && sCustomerColumnType != null && rs.next()){
			add(itemList, ItemPool);			
		}
		rs.close();
	}
	
	/**
	 *  方案编号为410、415、450时，客户名下存在未结清的1140类贷款则提示
	 */
	
	public void checkCarFinishdate(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception{
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		StringBuffer  sql = new StringBuffer();
		
		sql.append(" select * From loan_balance lb where lb.businesstype like '1140%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+escapeSql(sCustomerID)+"' ");
		
		ASResultSet rs = Sqlca.getASResultSet(sql.toString());
		
		// Schemes 410, 415 and 450 fail for any customer with an active 1140 loan (status 0, 1, 4
		// or 5).
		if(("410".equals(sSchemeNo)|| "415".equals(sSchemeNo)|| "450".equals(sSchemeNo))  && rs.next()){
			add(itemList, ItemPool);			
		}
		
		rs.close();
		
	}
	

	 /**
	  * 方案编号为415、450时：
	  * 客户存在未结清的1150060贷款则提示；
	  * 客户存在未结清的担保方式为005的贷款则提示信用贷款未结清。
	  * @throws Exception 
	  */
	 public void checkLoanStateByXiaoxiao (ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception{
			
			String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
			String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
			
			double dSum = 0;
			StringBuffer  sql = new StringBuffer();
			
			sql.append("select count(1) from loan_balance lb where lb.customerid='"+escapeSql(sCustomerID)+"' and lb.businesstype='1150060' and lb.loanstatus in('0','1','4','5')");
			dSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
			// First condition: an active 1150060 loan adds the row under its configured name,
			// which add copies before the rename below.
			if (("415".equals(sSchemeNo)|| "450".equals(sSchemeNo)) && dSum>0){
					add(itemList, ItemPool);		
			}
			
			sql = new StringBuffer();
			sql.append("select count(1) from loan_balance lb,business_contract bc where bc.serialno=lb.contractserialno and lb.customerid='"+escapeSql(sCustomerID)+"' and bc.vouchtype='005' and lb.loanstatus in('0','1','4','5')");
			dSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
			// Second condition: an active loan on a contract with guarantee type 005 renames the
			// row and adds it again, so both items can appear.
			if (("415".equals(sSchemeNo)|| "450".equals(sSchemeNo)) && dSum>0){
					ItemPool.setAttribute("ITEMNAME", "项目型新一贷：目标客户在我行存在“未结清”的信用贷款");
					add(itemList, ItemPool);
			}
	}
	
	/**
	 * 客户便利栏客户名下未结清的1140类贷款达到2笔时提示
	 */
	public void checkFinishdate(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		StringBuffer  sql = new StringBuffer();
		sql.append(" select count(*)as count From loan_balance lb where lb.businesstype like '1140%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+escapeSql(sCustomerID)+"' ");
		int iCount = DataConvert.toInt(Sqlca.getString(sql.toString()));
		// Two or more active 1140 loans add the row when IsCustomerFlag is 1.
		if("1".equals(IsCustomerFlag) && (!"".equals(sCustomerColumnType) || sCustomerColumnType != null) && iCount >= 2){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 客户便利栏申请金额不能超过该证件在便利栏中的最高金额
	 */
	public void CheckBussinessSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		DataConvert.toString(MainPool.getString("CUSTOMERID"));
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String sItemDescribe = Sqlca.getString("select cl.itemdescribe from code_library cl where cl.codeno ='CustomerColumnType' and itemno='"+escapeSql(sCustomerColumnType)+"'");
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		String sCertType = DataConvert.toString(IndPool.getString("CertType"));
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		StringBuffer  sql = new StringBuffer();
		sql.append(" select max(businesssum) as BusinessSum from customer_column cc where  cc.certtype='"+escapeSql(sCertType)+"' and cc.certid='"+escapeSql(sCertID)+"' and cc.businesssum > 0 ");
		double dMaxSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
		// Skipped for column type 120 and when the column type's itemdescribe is 2; otherwise the
		// applied amount must not exceed the largest positive customer_column amount recorded for
		// the certificate.
		if("1".equals(IsCustomerFlag) && (!"".equals(sCustomerColumnType) || sCustomerColumnType != null) && !"120".equals(sCustomerColumnType) && !"2".equals(sItemDescribe)
				&& dBusinessSum > dMaxSum){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 公务员及方案申请金额检查，记录的事项：
	 *  1:申请金额超过该公务员级别的上限
	 *  2:公务员客户类型不为020
	 *  3:申请金额超过方案的上限
	 */
	public void CheckOfficialBussinessSum(ArrayList<ICheckItem> itemList,ArrayList<ASValuePool> ItemPoolList) throws Exception {
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String sOfficialShipLevel = DataConvert.toString(MainPool.getString("OfficialShipLevel"));//公务员级别
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		String sNEWCUSTOMERTYPE = DataConvert.toString(IndPool.getString("NEWCUSTOMERTYPE"));
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		DataConvert.toString(IndPool.getString("employeetype"));
		ArrayList<String> ItemNameList = new ArrayList<String>();
		// Column type 120 checks the amount against official_info's cap for the level (1) and
		// requires customer type 020 (2).
		if("120".equals(sCustomerColumnType) && sOfficialShipLevel != ""){
			StringBuffer sql = new StringBuffer();
			sql.append(" select oi.businessmost  From official_info oi where oi.worklevel ='"+escapeSql(sOfficialShipLevel)+"' ");
			if (dBusinessSum > DataConvert.toDouble(Sqlca.getString(sql.toString()))){
				ItemNameList.add("1");
			}
	        if(!"020".equals(sNEWCUSTOMERTYPE)){
				ItemNameList.add("2");
	        }
		}
		
		// All schemes except empty, 99 and 420 cap the amount at the largest moneymost for the
		// scheme and the customer's type (3).
		if(!"".equals(sSchemeNo) && !"99".equals(sSchemeNo) && !"420".equals(sSchemeNo)){ 
			StringBuffer sql = new StringBuffer();
			sql.append(" select max(npr.moneymost)  from newcustomerbus nt,newcustomerpricebus npr where nt.serialno=npr.customertypeserialno and nt.schemeno='"+escapeSql(sSchemeNo)+"'");
			sql.append(" and npr.employeetype='"+escapeSql(sNEWCUSTOMERTYPE)+"'");
			if (dBusinessSum > DataConvert.toDouble(Sqlca.getString(sql.toString()))){
				ItemNameList.add("3");
			}
		}
		add(itemList, ItemPoolList, ItemNameList);		
	}
	
	
	public void CheckSum1140100 (ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception{
		if(IndPool == null) return ;
		String NEWCUSTOMERTYPE = DataConvert.toString(IndPool.getString("NEWCUSTOMERTYPE"));
		StringBuffer  sql = new StringBuffer();
		// For a customer type with a NewCustomer cap, an amount above dbbusinesssum adds the row.
		if(!"".equals(NEWCUSTOMERTYPE)){	
			sql.append(" select  dbbusinesssum from NewCustomer where customertype='"+escapeSql(NEWCUSTOMERTYPE)+"'");
			double dSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
			double dPSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
			if(dPSum > dSum){
				add(itemList, ItemPool);
			}
		}		
	}
    
	/**
	 * 校验非关联客户
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void CheckNrelativeContractNo(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{

		if (this.MainPool == null)
		{
			return;
		}
		
		String CustomerColumnType = DataConvert.toString(this.MainPool.getString("CustomerColumnType")); 
		String IsCustomerFlag = DataConvert.toString(this.MainPool.getString("IsCustomerFlag"));
		//非关联客户
		String NrelativeContractNo = DataConvert.toString(this.MainPool.getString("NrelativeContractNo"));
		String CertType = DataConvert.toString(this.IndPool.getString("CertType"));
		String CERTID = DataConvert.toString(this.IndPool.getString("CERTID"));
		String sTemp = "";
		int icount = 0;
		//非关联单笔是否为有效合同
		//对非关联客户才进行检验

		if("1".equals(IsCustomerFlag) && !"".equals(NrelativeContractNo)){
			String sSqlLoanStatusStr=" select lb.loanstatus"+
					" From loan_balance lb"+ 
					" where lb.contractserialno='"+NrelativeContractNo.replace("'", "''")+"'";
			sSqlLoanStatusStr =DataConvert.toString(Sqlca.getString(sSqlLoanStatusStr));
			//非关联客户不能选择已审批状态的老合同，未生效、生效、已撤销等状态不在检查范围内
			if(!"0".equals(sSqlLoanStatusStr) && !"1".equals(sSqlLoanStatusStr) && !"4".equals(sSqlLoanStatusStr) && !"5".equals(sSqlLoanStatusStr)){
				sTemp = " select count(*) as cnt "+
						" From customer_column cc, loan_balance lb "+ 
						" where cc.contractserialno = lb.contractserialno "+
						" and lb.loanstatus in ('0', '1','4','5') "+
						" and cc.contractserialno is not null "+
						" and cc.certid = '"+CERTID.replace("'", "''")+"' "+
						" and cc.certtype = '"+CertType.replace("'", "''")+"'"+
						" and cc.customertype = '"+CustomerColumnType.replace("'", "''")+"' ";
				icount = DataConvert.toInt(Sqlca.getString(sTemp));
				if(icount>0){
					add(hm, checkItem);
				};
			}
		}
	}
	
	/**
	 * 校验保证金数量 
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void CheckDepositCount(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
        String sSql = "select count(1) from guaranty_info gi where exists (select 1 from guaranty_relative gr "+
        		" where gr.objecttype = 'CBCreditApply' and gr.GuarantyID = gi.GuarantyID and objectno = '"+String.valueOf(this.ObjectNo).replace("'", "''")+"')"+
        		" and gi.guarantytype='030010'";
        // More than one deposit collateral (type 030010) linked under CBCreditApply adds the row;
        // exactly one passes.
        if(Sqlca.getDouble(sSql) > 1)
        {
        	add(hm, checkItem);
        }
	}
	
	
	/**
	 * 检验关联客户信息是否存在
	 */
	public void checkOtehrCustomerRelative(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		
		if (this.IndPool == null)
		{
			return;
		}
		String sSql = "select count(*) from BUSINESS_IND_RELA where ObjectNo='"+String.valueOf(this.ObjectNo).replace("'", "''")+"' and ObjectType = 'PTPCreditApply'";
		
		// No BUSINESS_IND_RELA row for this object under PTPCreditApply adds the row.
		if("0".equals(Sqlca.getString(sSql)))
		{
			add(hm, checkItem);
		}
	}
	
	/**
	 * 校验小额贷员工类型和客户类型
	 */
	public void checkXYDCustomerType(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		//小额贷接口客户类型
		String EmployeeType = DataConvert.toString(this.IndPool.getString("EmployeeType"));
		String sNewCustomerType = DataConvert.toString(this.IndPool.getString("NewCustomerType"));
		String sRetRemark = "";
		// Employment type 010 and customer type 060 must go together, and both values must be
		// present for the check to run. Only one of the two conditions can hold, and its reason is
		// appended to ITEMNAME.
		if(!"".equals(EmployeeType) && !"".equals(sNewCustomerType))
		{
			if("010".equals(EmployeeType) && !"060".equals(sNewCustomerType)) {
				checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：雇佣类型为自雇,客户类型必须为自雇人士客户");
				add(hm, checkItem);
			}
			if("060".equals(sNewCustomerType) && !"010".equals(EmployeeType)) {
				checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：客户类型为自雇人士客户,雇佣类型必须为自雇");
				add(hm, checkItem);
			}
		}
	}
	
	/**
	 * 校验腾讯申请金额-方案
	 * @param checkItem
	 * @throws Exception 
	 */
	public void CheckOfTencentBussinessSum(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		double BusinessSum = DataConvert.toDouble(this.MainPool.getString("BusinessSum"));
		String SchemeNo = DataConvert.toString(this.MainPool.getString("SchemeNo"));
		String BarcodeNo = this.MainPool.getString("BAR_CODE_NO");
		// Branches depend on scheme and barcode prefix: scheme 420 with KB0004 or KB0011 replaces
		// ITEMNAME outright; schemes 415 and 450 with KB0004, KB0008 or KB0011 need 10000 to 30000
		// inclusive; scheme 420 with KB0008 needs more than 30000. Each branch needs a different
		// scheme or prefix, so at most one fires per call.
		String sRetRemark="";
		//方案为420且条码以KB0004或KB0011开头时，方案编码必须选腾讯小额消费新一贷
		if("420".equals(SchemeNo) && ( BarcodeNo.startsWith("KB0004") || BarcodeNo.startsWith("KB0011")))
		{
			checkItem.setAttribute("ITEMNAME", "此业务为腾讯小额消费新一贷业务，方案编码必须选“腾讯小额消费新一贷”");		
			add(hm, checkItem);
		}
		
		if(("415".equals(SchemeNo) || "450".equals(SchemeNo))&& (BarcodeNo.startsWith("KB0004") || BarcodeNo.startsWith("KB0008") || BarcodeNo.startsWith("KB0011")))
		{
			if(BusinessSum < 10000 || BusinessSum > 30000)
			{
				checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：小额消费申请金额必须是【1-3】万");
				add(hm, checkItem);
			}
		}
		
		if("420".equals(SchemeNo) && BarcodeNo.startsWith("KB0008") && BusinessSum <= 30000)
		{
			checkItem.setAttribute("ITEMNAME", checkItem.getString("ITEMNAME")+"：申请金额必须大于30000");
			add(hm, checkItem);
		}	 
	}
	
	
	/**
	 * 检验客户是否有114业务信息
	 * @throws Exception 
	 */
	public void check114Business(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		String businessType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
		String schemeno = DataConvert.toString( this.MainPool.getString("SchemeNo"));
		String customerid = DataConvert.toString( this.MainPool.getString("CUSTOMERID"));
		String IsCustomerFlag = DataConvert.toString( this.MainPool.getString("IsCustomerFlag"));
		String OCCURTYPE=DataConvert.toString(this.MainPool.getString("OCCURTYPE"));
		String SERIALNO=DataConvert.toString(this.MainPool.getString("SERIALNO"));//业务流水号
		//客户114产品的借据笔数
		String sSql=" select count(*)as count From loan_balance lb"+
		" where lb.businesstype like '1140%'"+
		" and lb.loanstatus in('0','1','4','5')"+
		" and lb.customerid='"+customerid.replace("'", "''")+"' ";
		// Count of the customer's active 1140 loans.
		int loancount= DataConvert.toInt( Sqlca.getString(sSql));
	
		
		//客户在途的114产品申请
		String sql="select * from flow_object fo ,business_apply ba where  fo.objecttype='PTPCreditApply'  and fo.phaseno not in( '2000','1000','3000','4000') "+
				" and ba.serialno <'"+SERIALNO.replace("'", "''")+"'and fo.objectno=ba.serialno  and ba.customerid='"+customerid.replace("'", "''")+"' and ba.businesstype like '1140%' ";
		// Other in-flight 1140 applications of the customer with a smaller serial number, whose
		// flow phase is not 1000, 2000, 3000 or 4000.
		ASResultSet rs=Sqlca.getASResultSet(sql);
		
		//1140170且方案为410、411、412时不做校验
		if("1140170".equals(businessType) && ("410".equals(schemeno) || "411".equals(schemeno) || "412".equals(schemeno) )) {
			rs.close();
			return ;
		}
		//114单一产品存量申请笔数校验
		if(businessType.startsWith("1140") && !"1".equals(IsCustomerFlag)&&!"020".equals(OCCURTYPE)) 
		{
			//存量客户
			if(loancount>0||rs.next())
			add(hm, checkItem);
		}
		rs.close();
	}
	
	/**
	 * 校验支付方式、转账账号信息
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkpayMentmodeBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		//支付方式
		String sTemp = DataConvert.toString(this.MainPool.getString("PAYMENTMODE"));
		//所属交易对账户信息是否维护
		if("1".equals(sTemp))
		{
			// Payment mode 1 requires at least one business_account row for the application under
			// PTPCreditApply.
			sTemp = "select count(*) from business_account where RelativeSerialno = '"+DataConvert.toString(this.MainPool.getString("SERIALNO")).replace("'", "''")+"' and ObjectType = 'PTPCreditApply'";
			if("0".equals(Sqlca.getString(sTemp)))
			{
				add(hm, checkItem);
			}
		}
		
	}
	
	/**
	 * 校验支付方式和账户是否本行信息
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkpayMentmodeAndAccountBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		String sRetRemark = ""; 
		//获取支付方式
		String PAYMENTMODE = DataConvert.toString(this.MainPool.getString("PAYMENTMODE"));	
		//委托支付条件下校验支付账户是否本行
		if("1".equals(PAYMENTMODE))
		{
			// In payment mode 1, an empty in-bank flag renames and adds the row; with flag 0, any
			// empty bank or sub-bank name or ID does the same. The two cases exclude each other.
			String ACCOUNTINFLAG = DataConvert.toString(this.MainPool.getString("ACCOUNTINFLAG"));		
			//非空校验
			if("".equals(ACCOUNTINFLAG))
			{
				checkItem.setAttribute("ITEMNAME","委托支付转入帐户是否本行不能为空");
				add(hm, checkItem);
			}
			//非本行校验
			if("0".equals(ACCOUNTINFLAG))
			{
				//获取账户信息
				String ACCOUNTINBANK = DataConvert.toString(this.MainPool.getString("ACCOUNTINBANK"));
				String ACCOUNTINBANKID = DataConvert.toString(this.MainPool.getString("ACCOUNTINBANKID"));
				String ACCOUNTINSUBBANK = DataConvert.toString(this.MainPool.getString("ACCOUNTINSUBBANK"));
				String ACCOUNTINSUBBANKID = DataConvert.toString(this.MainPool.getString("ACCOUNTINSUBBANKID"));
				if("".equals(ACCOUNTINBANK) || "".equals(ACCOUNTINBANKID) || "".equals(ACCOUNTINSUBBANK) || "".equals(ACCOUNTINSUBBANKID))
				{
					checkItem.setAttribute("ITEMNAME","委托支付转账信息不能为空");
					add(hm, checkItem);
				}
			}
		}
	}
	
	/**
	 * 校验用途类型
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkPurposeType(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		String PURPOSETYPE = DataConvert.toString(this.MainPool.getString("PURPOSETYPE"));
		// An empty PURPOSETYPE is reported only for the bank flag value tested here.
		if("SDB".equals(DataConvert.toString(this.MainPool.getString("BANKFLAG"))) && "".equals(PURPOSETYPE))
		{
			add(hm, checkItem);
		}
	}
	
	/**
	 * 校验申请是否绑定条码
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkObjectNo(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		
		String serialno = this.MainPool.getString("SerialNo");
		String sSql = "select * from barcode_relative where objectno = '"+String.valueOf(serialno).replace("'", "''")+"' and ObjectType = 'PTPCreditApply'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// No barcode_relative row for the application adds the row.
		if(!rs.next()) {
			add(hm, checkItem);
		}
		rs.close();
	}
	
	/**
	 * 判重任务未完成信息校验
	 */
	public void checkAntiFraud(ArrayList<ICheckItem> hm, ASValuePool checkItem)
			throws Exception {
		if (this.MainPool == null) {
			return;
		}
		String serialno = this.MainPool.getString("SerialNo");
		
		// 判重任务没有完成
		String sSql2 = "select count(at.serialno) as serialnum from antifraud_task at where at.objectno ='"+ String.valueOf(serialno).replace("'", "''") + "'"
				+" and at.objecttype ='PTPCreditApply' and (at.status in ('1','0') AND AT.TASKENDTIME IS NULL)";
		// Two separate rules: any status 0 or 1 task without an end time adds the row, and having
		// no status 0 or 1 task with an end time adds it again, so an application with only
		// unfinished tasks is reported twice.
		ASResultSet rs2 = Sqlca.getASResultSet(sSql2);
		if (rs2.next()) {
			String sSerialNum = rs2.getString("serialnum");
			if (sSerialNum != null && Integer.parseInt(sSerialNum) > 0) {
				add(hm, checkItem);
			}
		}
		// The statement behind each result set is closed directly.
		rs2.getStatement().close();
		rs2 = null;// 关闭判重任务查询
		
		// 判重任务必须完成

		String sSql3 = "select count(at.serialno) as serialnum from antifraud_task at where at.objectno ='"+ String.valueOf(serialno).replace("'", "''") + "'" 
				+" and at.objecttype ='PTPCreditApply' and at.status in ('1','0') AND AT.TASKENDTIME IS NOT NULL";
		ASResultSet rs3 = Sqlca.getASResultSet(sSql3);
		if (rs3.next()) {
			String sSerialNum = rs3.getString("serialnum");
			if (sSerialNum != null && Integer.parseInt(sSerialNum) <= 0) {
				add(hm, checkItem);
			}
		}
		rs3.getStatement().close();
		rs3 = null;// 关闭判重任务查询
	}
	
	/**
	 * 校验支付账户账号
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkPayModeBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		if("1".equals(this.MainPool.getString("paymentmode"))) 
		{
			String PayMentCardID = DataConvert.toString(this.MainPool.getString("PayMentCardID"));
			String GatheringCardID = DataConvert.toString(this.MainPool.getString("GatheringCardID"));
			
			// Payment mode 1 requires the payment card, when given, to equal the receiving card.
			if(!"".equals(PayMentCardID) && !PayMentCardID.equals(GatheringCardID))
			{
				add(hm, checkItem);
			}
		}
	}
	
	
	/**
	 * 校验支付账户户名
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkPayAccountBy1140100(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		if("1".equals(this.MainPool.getString("paymentmode")))
		{
			//客户名称
			String sTemp = DataConvert.toString(this.MainPool.getString("CUSTOMERNAME"));
			//存在转入户名为客户名称的账户时校验不通过
			sTemp = "select count(*) from business_account where RelativeSerialno = '"+DataConvert.toString(this.MainPool.getString("SERIALNO")).replace("'", "''")+"' and ObjectType = 'PTPCreditApply' and AccountInName = '"+sTemp.replace("'", "''")+"'";
			// sTemp first holds the customer name and then the SQL; any business_account row whose
			// AccountInName equals the customer name adds the row.
			if(!"0".equals(Sqlca.getString(sTemp)))
			{
				add(hm, checkItem);
			}
			
		}
	}
	
	
	
	
	public void checkTencentAcctAndSerialNo(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		String SchemeNo = DataConvert.toString(this.MainPool.getString("SchemeNo"));
		// Schemes 415 and 420 require both the external account and the external serial number.
		if("415".equals(SchemeNo) || "420".equals(SchemeNo))
		{
			//腾讯系统中客户账号
			String sAcct = DataConvert.toString(this.MainPool.getString("TENCENTACCOUNT"));
			//腾讯系统中唯一流水信息
			String sAcctSerialNo = DataConvert.toString(this.MainPool.getString("TENCENTSERIALNO"));
			//客户账号和腾讯唯一流水均为必输项目
			if("".equals(sAcct) || "".equals(sAcctSerialNo))
			{
				add(hm, checkItem);
			}
		}
	}
	
	/**
	 * 校验分析信息--实际执行利率
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkExecuteRate(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		 if (this.MainPool == null)
		 {
			return;
	     }
		 //利率
		 double RateRatio = 0.0;
		 String sSerialNo = DataConvert.toString(this.MainPool.getString("SERIALNO"));
		 // Matches analyst_info by objectno alone; a zero rate ratio adds the row.
		 RateRatio = DataConvert.toDouble(Sqlca.getString("select rateratio from analyst_info where objectno='"+sSerialNo.replace("'", "''")+"'"));
		 if(RateRatio == 0.0)
		 {
			 add(hm, checkItem);
		 }
	}
	
	
	public void checkAnanlysBusinessSum(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		 if (this.MainPool == null)
		 {
			return;
	     }
		//核实金额
		 double BusinessSum = 0.0;
		 //申请编号
		 String sSerialNo = DataConvert.toString(this.MainPool.getString("SERIALNO"));
		 //方案编号
		 String SchemeNo = Sqlca.getString("select ba.schemeno from business_apply ba where ba.serialno='"+sSerialNo.replace("'", "''")+"'");
		 // The scheme is read from BUSINESS_APPLY, not from MainPool; for 415 and 450 a zero
		 // analysed amount adds the row.
		 if("415".equals(SchemeNo) || "450".equals(SchemeNo))
		 {
			 BusinessSum = DataConvert.toDouble(Sqlca.getString("select checkbusinesssum from analyst_info where objectno='"+sSerialNo.replace("'", "''")+"'"));
			 if(BusinessSum == 0.0)
			 {
				 add(hm, checkItem);
			 }
		 }
	}
	
	/**
	 * 平安守护方选择校验
	 * @throws Exception 
	 */
	public void checkPingAnGuardSelected(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception 
	{
		if (this.MainPool == null) {
			return;
		}
		String PingAnGuard = this.MainPool.getString("PingAnGuard");
		String OperateOrgID = this.MainPool.getString("OperateOrgId");
		// SDB产品录入了000以外的平安守护时不允许提交
		if("SDB".equals(this.MainPool.getString("BankFlag"))) 
		{
			// Under the bank flag value tested here, any guard option other than 000 is refused
			// outright with its own message.
			if (PingAnGuard != null && !"000".equals(PingAnGuard) && !"".equals(PingAnGuard)) 
			{
				checkItem.setAttribute("ITEMNAME","原深发网点销售的产品不支持平安守护，请不要录入平安守护信息！");
				add(hm, checkItem);
				return;
			}
		}
		// The product's allowed options are looked up for the operating org, then for its level-3
		// child orgs with six-character IDs, then for org 1, stopping at the first non-empty
		// value.
		String bdPingAnGuard = Sqlca.getString("SELECT BD.PINGANGUARD FROM BUSINESS_DEFINE BD "
				+"WHERE BD.TYPENO='"+String.valueOf(this.MainPool.getString("BusinessType")).replace("'", "''")+"' AND BD.ORGID = '"+String.valueOf(OperateOrgID).replace("'", "''")+"' ");
		if(bdPingAnGuard==null || "".equals(bdPingAnGuard))
		{
			bdPingAnGuard = Sqlca.getString("SELECT BD.PINGANGUARD FROM BUSINESS_DEFINE BD "
				+ "WHERE BD.TYPENO='"+String.valueOf(this.MainPool.getString("BusinessType")).replace("'", "''")+"' AND BD.ORGID IN "
				+ "(SELECT OB.ORGID FROM ORG_BELONG OB,ORG_INFO OI WHERE OB.ORGID=OI.ORGID "
				+ "AND OB.BELONGORGID='"+String.valueOf(OperateOrgID).replace("'", "''")+"' AND LENGTH(OB.ORGID)=6 AND OI.ORGLEVEL='3') ");
		}
		if(bdPingAnGuard==null || "".equals(bdPingAnGuard))
		{
			bdPingAnGuard = Sqlca.getString("SELECT BD.PINGANGUARD FROM BUSINESS_DEFINE BD "
					+ "WHERE BD.TYPENO='"+String.valueOf(this.MainPool.getString("BusinessType")).replace("'", "''")+"' AND BD.ORGID = '1' ");
		}
		
		// Options are @-delimited. With @000@A01@, A01 passes and an empty choice passes because
		// @000@ is listed; with @A01@, an empty choice fails. A product with no options defined
		// fails with a renamed row.
		if(bdPingAnGuard!=null && !"".equals(bdPingAnGuard))
		{
			if(PingAnGuard!=null && !"".equals(PingAnGuard))
			{
				if(!(bdPingAnGuard.indexOf("@"+PingAnGuard+"@")>-1))
				{
					//产品定义中不含所选平安守护方
					add(hm, checkItem);
				}
			}else
			{
				//如果为空的话，需要判断该产品是否不支持平安守护（即是否含有@000@信息）
				if(!(bdPingAnGuard.indexOf("@000@")>-1))
				{
					add(hm, checkItem);
				}
			}			
		}else
		{
			//未在产品字典表中定义平安守护方不允许提交
			checkItem.setAttribute("ITEMNAME","产品未定义平安守护");
			add(hm, checkItem);
		}
		
		
	}
	
	/**
	 * 是否进行同盾反欺诈校验
	 */
	public void checkIsAutoCheatCheck(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		//同盾反欺诈校验标识
		String sIsCheatCheck=this.MainPool.getString("IsCheatCheck");
		// Only when the flag is neither 1 nor 0 is a check-type 1 ANTIFRAUD_TASK under
		// CBCreditApply required.
		if(!"1".equals(sIsCheatCheck) && !"0".equals(sIsCheatCheck))
		{
			String sSql="SELECT COUNT(*) FROM ANTIFRAUD_TASK AK WHERE AK.OBJECTNO='"
				+String.valueOf(this.MainPool.getString("SERIALNO")).replace("'", "''")+"' AND AK.OBJECTTYPE='CBCreditApply' AND AK.CHECKTYPE='1'";
			if("0".equals(Sqlca.getString(sSql)))
			{
				//没有同盾反欺诈任务时校验不通过
				add(hm, checkItem);
			}
		}
	}
	
	
	/**
	 * 校验关联公积金申请是否存在
	 * @param hm
	 * @param checkItem
	 * @throws Exception
	 */
	public void checkRelativeCreditExist(ArrayList<ICheckItem> hm,ASValuePool checkItem) throws Exception
	{
		if (this.MainPool == null)
		{
			return;
		}
		
		String relGJJerialNo=DataConvert.toString(this.MainPool.getString("RelativeGJJNo"));
		if("".equals(relGJJerialNo)) {
			return;
		}
		
		// RelativeGJJNo holds a barcode, and the linked application is found by it.
		String relParientserialNo=DataConvert.toString(
				Sqlca.getString("select SerialNo from Business_apply where Bar_Code_No = '"+relGJJerialNo.replace("'", "''")+"'"));
		if ("".equals(relParientserialNo)) {//如果为空，校验不通过，提示关联条码没有做公积金申请
			add(hm, checkItem);
		}
		else {//判断是否通过，未通过校验不通过；如果已通过，不需要做处理
			String relParientFlow =DataConvert.toString(
					Sqlca.getString("select PhaseNo from Flow_object where objectno = '"+relParientserialNo.replace("'", "''")+"'"));
			// The linked application fails when its flow phase is 2000 or it has no flow object.
			if("2000".equals(relParientFlow)||"".equals(relParientFlow)) {//流程阶段为2000或无流程时校验不通过
				add(hm, checkItem);
			}
		}
	}
	/**
	 * 检查授信总额度是否超过限制
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkCBCLLimit(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		double businessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		String level = DataConvert.toString(MainPool.getString("LimitType"));
		String businessTypes = DataConvert.toString(MainPool.getString("BusinessType"));
		String vouchTypes="";
		vouchTypes = DataConvert.toString(MainPool.getString("VouchType"));
		boolean flag = false;
		String limitTypes[][];
		double businessSums[][];
		int i = 0;
		// Limit rows are matched by LIKE on the limit level, business type and guarantee type;
		// each row stores its lists in @a@b@ form.
		String sql = "select LimitType,BusinessType,VouchType,LimitSum from CL_LIMIT "+
					 "where IsInUse = '1' and BusinessKind = 'RCPM' and (LimitType like '%"+escapeQuote(level)+"%' or LimitType is null) "+
					 "and BusinessType like '%"+escapeQuote(businessTypes)+"%' "+ 
					 "and VouchType like '%"+escapeQuote(vouchTypes)+"%' ";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		// The arrays are sized from getRowCount before the rows are read.
		int rowCount = rs.getRowCount();
		String sql1="";
		if(rowCount > 0){
			limitTypes = new String[rowCount][3];
			businessSums = new double[rowCount][2];
			while(rs.next()){
				limitTypes[i][0] = DataConvert.toString(rs.getString("LimitType"));
				limitTypes[i][1] = DataConvert.toString(rs.getString("BusinessType"));
				limitTypes[i][2] = DataConvert.toString(rs.getString("VouchType"));
				businessSums[i][0] = DataConvert.toDouble(rs.getString("LimitSum"));
				businessSums[i][1] = businessSum;
				i++;
			}
			// Each list loses its outer @ signs and the inner ones become quote-comma-quote,
			// giving an SQL IN list: @1110010@1110020@ becomes '1110010','1110020'. An empty level
			// list stays empty.
			for(int k=0;k<rowCount;k++){//是否在业务品种范围内
				if(!"".equals(limitTypes[k][0]))
					limitTypes[k][0] = "'"+escapeQuote(limitTypes[k][0].substring(1, limitTypes[k][0].length()-1)).replaceAll("@", "','")+"'";
				limitTypes[k][1] = "'"+escapeQuote(limitTypes[k][1].substring(1, limitTypes[k][1].length()-1)).replaceAll("@", "','")+"'";	
				limitTypes[k][2] = "'"+escapeQuote(limitTypes[k][2].substring(1, limitTypes[k][2].length()-1)).replaceAll("@", "','")+"'";	
				/***
				 *****如果是零售，客户职业评分卡级别在所设置的效验等级范围内
				 */
						if(!"".equals(limitTypes[k][0])){
							sql1 ="select sum(bc.BusinessSum) as Sum from business_contract bc "+
									"	,ind_info ii "+
									"where ii.NewCustomerType in ("+limitTypes[k][0]+") "+
									"and bc.customerid = ii.customerid "+
									"and BusinessType in ("+limitTypes[k][1]+") "+ 
									"and VouchType in ("+limitTypes[k][2]+") ";
						}else{
						//若不是零售无需判断客户职业评分
							sql1 ="select sum(bc.BusinessSum) as Sum from business_contract bc "+
									"where BusinessType in ("+limitTypes[k][1]+") "+ 
									"and VouchType in ("+limitTypes[k][2]+") ";
						}
				
				// Existing contract totals for the row's business and guarantee types, restricted
				// to the listed customer types when the level list is set, are added to the
				// current amount.
				ASResultSet rs1 = Sqlca.getASResultSet(sql1);
				if(rs1.next()){
					businessSums[k][1] = businessSums[k][1]+DataConvert.toDouble(rs1.getString("Sum"));
				}
				rs1.close();
				// The first row whose limit is below the total stops the loop; e.g. limit 1000000
				// with 950000 existing and 60000 current gives 1010000 and adds the row.
				if(businessSums[k][0]<businessSums[k][1]){
					flag = true;
					break;
				}
			}
		}
		rs.close();
		if(flag){
			add(checkItems,errorItem);
		}
	}
	/**
	 * 检查业务品种是否在申请人分行下
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkGJJSaleTeamID(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		String salerTeamIDString = DataConvert.toString(MainPool.getString("SaleTeamID"));
		// Finds the branch owning the sales team, then passes if any seven-character 1200 business
		// type is defined for an org belonging to that branch.
		String belongOrgID = DataConvert.toString(Sqlca.getString("select BelongOrg from  SALE_CHANNEL where CHANNELCODE = '"+escapeQuote(salerTeamIDString)+"'"));
		String sql = "select * from BUSINESS_TYPE where TypeNo in (select distinct TypeNo from BUSINESS_DEFINE BD "+
						"where BD.OrgID in(select distinct OB.OrgID from ORG_BELONG OB where OB.BelongOrgID = '"+escapeQuote(belongOrgID)+"')) "+
						 "and TypeNo like '1200%' and  length(TypeNo)=7 order by TypeNo";
		ASResultSet rst = null;
		rst = Sqlca.getASResultSet(sql);
		if(!rst.next()) add(checkItems,errorItem);
		rst.close();
		
	}
	/**
	 * 检查额度合同的客户授信业务品种必须是循环
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkCreditLine(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		String putOutType = MainPool.getString("PUTOUTTYPE");
		// Only put-out type 040 is checked, and the business type must have SubType 02.
		if(!"040".equals(putOutType)) return;
		String typeNo = MainPool.getString("BUSINESSTYPE");
		String sql = "select SubType from business_type where typeno='"+escapeQuote(typeNo)+"'";
		String subType = DataConvert.toString(Sqlca.getString(sql));
		if(!"02".equals(subType))
			add(checkItems,errorItem);
	}
	/**
	 * 校验客户年龄
	 */
	public void checkCredit_XH(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItems)throws Exception{
		if(MainPool == null||IndPool==null) return;
		String putOutType = MainPool.getString("PUTOUTTYPE");
		if(!"040".equals(putOutType)) return;
		String businessType = MainPool.getString("BUSINESSTYPE");//业务品种
		ArrayList<String> alreadyFalse = new ArrayList<String>();
		int CustomerAge =Integer.parseInt(birthdayToAge(IndPool.getString("BIRTHDAY")));//主借款人年龄
		// Age rule for the listed 1110 and 1130 types: the main borrower and every applicant must
		// be 18 to 65, else sub-code 1; each applicant's birthday is read from ind_info.
		if(("1110010".equals(businessType)||("1110020".equals(businessType)|| ("1110060".equals(businessType)) 
				||("1110030".equals(businessType))||("1110070".equals(businessType)) || "1110090".equals(businessType))) ||
				("1130010".equals(businessType) || "1130060".equals(businessType) || "1130020".equals(businessType)|| "1130040".equals(businessType))){
			if(CustomerAge<=65 && CustomerAge >= 18){
				ASValuePool poolCus;
				for(int i=0;i<ApplicantList.size();i++){
					poolCus = ApplicantList.get(i);//共借人年龄
					int age = Integer.parseInt(birthdayToAge(Sqlca.getString("select BirthDay from ind_info where CustomerID = '"+escapeQuote(poolCus.getString("CustomerID"))+"'")));
					if(!(age <= 65 && age >= 18)){
						alreadyFalse.add("1");
						break;
					}
				}
			}else{
				alreadyFalse.add("1");
			}
		}
		if(("1110010".equals(businessType)||("1110020".equals(businessType)|| ("1110060".equals(businessType)) )
				||("1110030".equals(businessType))||("1110070".equals(businessType)) || "1110090".equals(businessType))){
			// An empty LOANTERM returns here before add runs, so nothing is reported for this
			// call, not even code 1.
			if("".equals(MainPool.getString("LOANTERM")))
				return;
			int termMonth = Integer.parseInt(MainPool.getString("LOANTERM"));
			// Age in months plus the term may not pass 840 months (70 years); e.g. age 62 with 120
			// months gives 864 and sub-code 2.
			if(CustomerAge*12 + termMonth >840)//70岁截止
				alreadyFalse.add("2");
			ASValuePool poolGuar;
			for(int i=0;i<GuarantyList.size();i++){
				poolGuar = GuarantyList.get(i);//押品
				if("020010".equals(poolGuar.getString("GUARANTYTYPE"))){//抵押
					// For mortgage collateral, the years since GUARANTYDATE in months plus the
					// term may not pass 540 months (45 years); e.g. 25 years and 300 months gives
					// 600 and sub-code 3.
					int age = Integer.parseInt(birthdayToAge(poolGuar.getString("GUARANTYDATE")));
					if(age*12 + termMonth >540){//45岁截止
						alreadyFalse.add("3");
						break;
					}
				}
			}
		}
		add(checkItems,errorItems,alreadyFalse);
	}
	/**
	 * 将字符串中的单引号转义后用于SQL字符串常量
	 */
	private static String escapeQuote(String value) {
		// Same quote doubling; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 根据生日获取年龄
	 */
	private static String birthdayToAge(String birthday) throws Exception {
		// Expects yyyy/MM/dd: year, month and day are read from fixed positions 0-4, 5-7 and 8-10.
		// Null, or the far-future sentinel value, returns 0.
		if (birthday == null)
			return "0";

		if (birthday.equals("2999/12/31"))
			return "0";

		int nSYear, nSMonth, nSDay;

		nSYear  = Integer.parseInt(birthday.substring(0, 4));
		nSMonth = Integer.parseInt(birthday.substring(5, 7));
		nSDay   = Integer.parseInt(birthday.substring(8, 10));

		Date myDate = new Date();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(myDate);

		// The date is written as yyyy-MM-dd whatever the default locale, then split on hyphens.
		String dateNow[] = dateStr.split("-");

		int nNowYear  = Integer.parseInt(dateNow[0]);
		int nNowMonth = Integer.parseInt(dateNow[1]);
		int nNowDay   = Integer.parseInt(dateNow[2]);

		int nAge = 0;

		// Whole years: the year difference, minus one if this year's birthday has not yet come.
		// Example: a year gap of 30 with the birth month still ahead gives 29.
		if (nNowYear > nSYear) {
			nAge = nNowYear - nSYear;

			if (nSMonth > nNowMonth) {
				nAge = nAge - 1;
			} else if (nSMonth == nNowMonth) {
				if (nSDay > nNowDay) {
					nAge = nAge - 1;
				}
			}
		}

		// A birth year not before the current year leaves 0, which is raised to 1 here, so a
		// parsed birthday always gives at least 1 while null gives 0.
		if (nAge <= 0)
			nAge = 1;

		return String.valueOf(nAge);
	}
	/***
	 * 是否进行账户状态校验，受扣实体押品必须正常账户状态（正常）
	 */
	public void checkDeposit(ArrayList<ICheckItem> checkItems,ASValuePool errorItem) throws Exception{
		if(MainPool == null) return;
		//创建实例，获取账号、币种、钞汇标志、账户状态
		String BUSINESSTYPE= DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String cardNo = null; //保证金账号
		String currency = "";
		boolean isOk = true;//判断是否可以入押品明细
		boolean rs = true;
		// This map holds the blocking account status codes with their reasons; only code 73 is
		// listed.
		HashMap hm = new HashMap();
		hm.put("73", "存单已签约灵活定存不允质押");
		// Only type 1130010 is checked. Each collateral's RIGHTID is queried with its
		// DEPOSITSERIALNO sub-account, and BUSINESSKIND is passed only for card numbers.
		if("1130010".equals(BUSINESSTYPE)){
			ASValuePool pool_gua;
			for(Iterator it=GuarantyList.iterator();it.hasNext();){
				pool_gua = (ASValuePool)it.next();
				String serialno = DataConvert.toString(pool_gua.getString("RIGHTID"));
				String subaccount = DataConvert.toString(pool_gua.getString("DEPOSITSERIALNO"));
				String ratefloattype = DataConvert.toString(pool_gua.getString("BUSINESSKIND"));
				//判断输入的账号是卡号还是账号
				if("CardNo".equals(OCIConfig.CheckCardAccNo(serialno))){
					CompositeData beanInstanceQuery1 = new FCRESBInstance().queryAccountStatus(serialno,MainPool.getString("CURRENCY"),subaccount,ratefloattype,MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
					if("S".equals(DataConvert.toString((String)FCRESBInstance.getValue(beanInstanceQuery1,"RET_STATUS")))){		
						Array arrayForDaoMain = (Array)FCRESBInstance.getValue(beanInstanceQuery1,"ACCT_ARRAY");	
						// A reply without ACCT_ARRAY skips to the next collateral.
						if(arrayForDaoMain == null)
							continue;
						for(int i=0;i<arrayForDaoMain.size() && rs;i++){
							CompositeData compositeData = arrayForDaoMain.getStruct(i);
							Array array = (Array)FCRESBInstance.getValue(compositeData,"ACCT_PROPERTY_ARRAY");
							if(array == null)
								continue;
							for(int j=0;j<array.size();j++){
								CompositeData data = array.getStruct(j);
								String ACCT_STATUS = DataConvert.toString((String)FCRESBInstance.getValue(data,"ACCT_STATUS"));
								// rs is a flag here: it turns false on the first blocking status
								// and ends both the property loop and the account loop.
								if(hm.get(ACCT_STATUS)==null||"".equals(hm.get(ACCT_STATUS))){
									rs= true;
								}else{
									rs= false;
									break;
								}
							}
						}
					}else{
						// A failed query renames the row, adds it and stops at the first
						// collateral that failed.
						errorItem.setAttribute("ITEMNAME","账户状态查询失败");
						add(checkItems,errorItem);
						return;
					}
				}else{
					CompositeData beanInstanceQuery1 = new FCRESBInstance().queryAccountStatus(serialno,MainPool.getString("CURRENCY"),subaccount,"",MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
					if("S".equals(DataConvert.toString((String)FCRESBInstance.getValue(beanInstanceQuery1,"RET_STATUS")))){		
						Array arrayForDaoMain = (Array)FCRESBInstance.getValue(beanInstanceQuery1,"ACCT_ARRAY");	
						if(arrayForDaoMain == null)
							continue;
						for(int i=0;i<arrayForDaoMain.size() && rs;i++){
							CompositeData compositeData = arrayForDaoMain.getStruct(i);
							Array array = (Array)FCRESBInstance.getValue(compositeData,"ACCT_PROPERTY_ARRAY");
							if(array == null)
								continue;
							for(int j=0;j<array.size();j++){
								CompositeData data = array.getStruct(j);
								String ACCT_STATUS = DataConvert.toString((String)FCRESBInstance.getValue(data,"ACCT_STATUS"));
								if(hm.get(ACCT_STATUS)==null||"".equals(hm.get(ACCT_STATUS))){
									rs= true;
								}else{
									rs= false;
									break;
								}
							}
						}
					}else{
						errorItem.setAttribute("ITEMNAME","账户状态查询失败");
						add(checkItems,errorItem);
						return;
					}
				}
				// A blocking status adds the row and stops checking further collateral.
				if(!rs){
					add(checkItems,errorItem);
					return;
				}
			}	
		}
		
	}
	
	/*
	 * 主要还款来源类型为16时，业务金额小于原持有余额则报错
	 */
	public void checkMainReturn16(ArrayList<ICheckItem> checkItems,ASValuePool errorItem) throws Exception{
		if(MainPool == null) return;
		if(OpinionPool ==null)return;
		String returnType = DataConvert.toString(OpinionPool.getString("MAINRETURNTYPE"));//主要还款来源类型
		double businessSum  = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//业务金额
		double holdBalance =  DataConvert.toDouble(MainPool.getString("HOLDBALANCE"));//原持有余额
		// With main return type 16 on the opinion, the business amount must reach the originally
		// held balance.
		if("16".equals(returnType)&&businessSum<holdBalance){
			add(checkItems, errorItem);
		}
	}
	/*二手楼税票和尽调报告
	 * 
	 */
	public void checkErShouLouAndChiZhengBiao(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String serialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		// 1110030 needs a checklist document of type FC0350 and 1110070 one of type FC0280; each
		// missing document adds the row.
		if("1110030".equals(businessType)){
			//判断是否存在尽调报告
			String JinDiaoReport = Sqlca.getString("SELECT CHECKNO FROM CKLST_DATA CD WHERE CD.OBJECTNO='"+escapeQuote(serialNo)+"' AND CD.OBJECTTYPE='CBCreditApply' AND DOCTYPE='FC0350'");
			if(JinDiaoReport == null || "".equals(JinDiaoReport)){
				add(checkItems, errorItem);
			}
		}if("1110070".equals(businessType)){
			//判断是否存在税票
			String ShuiPiao = Sqlca.getString("SELECT CHECKNO FROM CKLST_DATA CD WHERE CD.OBJECTNO='"+escapeQuote(serialNo)+"' AND CD.OBJECTTYPE='CBCreditApply' AND DOCTYPE='FC0280'");
			if(ShuiPiao == null || "".equals(ShuiPiao)){
				add(checkItems, errorItem);
			}
		}
		}
	//公积金关联校验
	public void checkGJJCredit(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItem)throws Exception{
		if(MainPool == null) return;
		ArrayList<String> list = new ArrayList<String>();
		String mainSerialNo = DataConvert.toString(MainPool.getString("SerialNo"));//授信流水号
		String mainFundSerialNo = DataConvert.toString(MainPool.getString("FundSerialNo"));//申请单的公积金账号
		// Fund account sub-codes: 5 when fund use is flagged but no account is given, 6 when an
		// account is given but fund use is not flagged.
		if("1".equals(DataConvert.toString(MainPool.getString("IsAccumulation")))){//使用了公积金信息
			if("".equals(mainFundSerialNo)){//如果公积金账号为空
				list.add("5");
			}else {//如果不为空，校验公积金申请信息
				//申请件中公积金信息
				String tempSerialNo = "";//公积金申请流水号
				String tempFundSerialNo = "";//公积金账号
				int tempCount = 0;//关联公积金信息人数
				// The fund application attached to this credit application by CreditApplyNo; only
				// the first row is read.
				String sql ="select SerialNo,OwnerCount,FundSerialNo from ACCUMULATION_APPLY where CreditApplyNo ='"+escapeQuote(mainSerialNo)+"'";
				ASResultSet rs = Sqlca.getASResultSet(sql);
				if(rs.next()){
					tempSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					tempCount = DataConvert.toInt(rs.getString("OwnerCount"));
					tempFundSerialNo = DataConvert.toString(rs.getString("FundSerialNo"));
				}
				rs.close();
				// Without a linked fund application: 1, plus 3 when the account is not 17
				// characters and 7 when it does not start with GJJ. GJJ followed by 14 digits
				// passes both.
				if("".equals(tempSerialNo)){//未关联
					list.add("1");
					if(mainFundSerialNo.length()!=17)//公积金账号不是17位
						list.add("3");
					if(!mainFundSerialNo.startsWith("GJJ")){//公积金账号不是GJJ开头
						list.add("7");
					}
				}else{//申请件中公积金信息
					// With a link: 2 unless exactly one RELATIVE_OWNER row exists, 3 when either
					// account is not 17 characters, 4 when the two accounts differ, 7 when either
					// lacks the GJJ prefix.
					sql = "select count(*) from RELATIVE_OWNER where RelativeSerialNo ='"+escapeQuote(tempSerialNo)+"'";
					int count = DataConvert.toInt(Sqlca.getString(sql));
					if(count != 1){//公积金信息不存在或者关联公积金信息人数不一致
						list.add("2");
					}
					if(mainFundSerialNo.length()!=17 || tempFundSerialNo.length()!=17)//公积金账号不是17位
						list.add("3");
					if(!mainFundSerialNo.equals(tempFundSerialNo)){//关联公积金信息显示贷款账号和申请单显示账号不一致
						list.add("4");
					}
					if(!mainFundSerialNo.startsWith("GJJ") || !tempFundSerialNo.startsWith("GJJ")){
						list.add("7");
					}
				}
			}
		}else{//未使用公积金信息
			if(!"".equals(mainFundSerialNo)){//公积金账号不为空
				list.add("6");
			}
		}
		add(checkItems, errorItem,list);
	}
	//二手楼关联赎楼
	public void checkErShouLouRelaShuLou(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItem)throws Exception{
		if(MainPool == null) return;
		ArrayList<String> list = new ArrayList<String>();
		String loadRelaBarcode = DataConvert.toString(MainPool.getString("LOADRELABARCODE"));//关联赎楼信息
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));//业务品种
		String barCode = DataConvert.toString(MainPool.getString("BAR_CODE_NO"));//业务条码
		System.out.println("关联赎楼贷条码:"+loadRelaBarcode);
		System.out.println("业务品种:"+businessType);
		System.out.println("业务条码:"+barCode);
		// Only type 1110030. Without LOADRELABARCODE, any application already pointing to this
		// barcode gives 1. With one, the application carrying that barcode must point back to this
		// barcode, otherwise 2; an empty back-pointer passes.
		if("1110030".equals(businessType)){//二手楼
			if(loadRelaBarcode == null || "".equals(loadRelaBarcode)){//当前记录是赎楼
				//根据赎楼关联信息查找记录
				String sql = Sqlca.getString("SELECT BA.SERIALNO FROM BUSINESS_APPLY BA WHERE BA.LOADRELABARCODE='"+escapeQuote(barCode)+"'");
				if(sql != null && !"".equals(sql)){//赎楼关联信息有值就抱错
					list.add("1");
				}
			}if(loadRelaBarcode != null && !"".equals(loadRelaBarcode)){//当前记录是二手楼
				//二手楼记录的信息是赎楼的业务条线
				String sql = Sqlca.getString("SELECT BA.LOADRELABARCODE FROM BUSINESS_APPLY BA WHERE BA.BAR_CODE_NO='"+escapeQuote(loadRelaBarcode)+"'");
				if(sql != null && !"".equals(sql)&& !barCode.equals(sql)){//无记录或者业务条码不匹配
					list.add("2");
				}
			}
		}
		add(checkItems,errorItem,list);
	}
	/*****
	 * 如果规则引擎的评级结果为不通过，自动否决
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkRuleRejectYesNo(ArrayList<ICheckItem> checkItems,ASValuePool errorItem) throws Exception{
		if(MainPool == null) return;
		// 申请流水号
		String objectNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		// The newest FLOW_TASK with an AutoDecision, by SerialNo descending, under PTPCreditApply;
		// an OutCome entry of REJECT in it adds the row.
		String sql ="select FT.AutoDecision from FLOW_TASK FT where FT.ObjectNo ='"+escapeQuote(objectNo)+"' and FT.ObjectType ='PTPCreditApply' and FT.AutoDecision is not null order by FT.SerialNo desc"; 
		String AutoDecision =  Sqlca.getString(sql);//规则引擎审核结果
		if("REJECT".equals(StringFunction.getProfileString(AutoDecision,"OutCome"))){
			add(checkItems, errorItem);
		}
	}	
	/**
	 * 新易贷评分卡评级校验
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkXinYiDaiPingFenKaRule(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItem)throws Exception{
		if(MainPool == null) return;//判断放贷申请是否存在
		ArrayList<String> list = new ArrayList<String>();//用于返回错误信息之用
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// Types 1140170 and 1140130 only. Grade D with the latest opinion choice 010 gives 2 for
		// renewals (OCCURTYPE 020) and 1 for new business, except non-column customers on scheme
		// 410, who pass.
		if(businessType.equals("1140170")||businessType.equals("1140130")){
			// This local ObjectNo shadows the inherited field for the rest of the block.
			String ObjectNo = DataConvert.toString(MainPool.getString("SERIALNO"));//业务申请流水号
			String SchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));//评分卡编号
			String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));//是否已存在客户标志
			String occurType = DataConvert.toString(MainPool.getString("OCCURTYPE"));
			double sumNum = DataConvert.toDouble(Sqlca.getString("SELECT XR.PFKSCORE FROM XYD_RATE_QUERY_RECORD XR WHERE XR.OBJECTNO='"+escapeQuote(ObjectNo)+"'"));//评分卡得分（可放贷额）
			String employee = DataConvert.toString(IndPool.getString("EmployeeType"));
			String phaseChoice = DataConvert.toString(Sqlca.getString("SELECT PhaseChoice FROM FLOW_OPINION FO WHERE FO.OBJECTNO='"+escapeQuote(ObjectNo)+"' AND FO.OBJECTTYPE='PTPCreditApply' ORDER BY SERIALNO DESC"));
			String scoreGrade=new CalculateRateQueryRecord().scoreZDG(Sqlca, ObjectNo,false);
			if(occurType.equals("020")){
				if("D".equals(scoreGrade)){//评级D级不能申请续贷
					if(phaseChoice.equals("010")){
						list.add("2");
					}
				}
			  }else{
					if(IsCustomerFlag.equals("1")){
						if("D".equals(scoreGrade)){//存在客户和已有额度合同，不能是评级D 的申请新贷款
							if(phaseChoice.equals("010")){
								list.add("1");
							}
						}	
					}else{
						if(SchemeNo==null||!SchemeNo.equals("410")){
							if("D".equals(scoreGrade)){
								if(phaseChoice.equals("010")){
									list.add("1");
								}
							}
						}	
					}	
				}
		}
		
		add(checkItems, errorItem,list); 
	}

	//将值转为SQL字符串字面量内容（单引号转义）
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}

	public void checkFincancngProduct(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取当前的申请类型
		String BusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// Type 1130060: each pledged deposit is checked, and a failed query or a frozen product
		// (FreezeState 1) renames the row, adds it and stops.
		if("1130060".equals(BusinessType)){
			//查询当前的质押信息
			for(ASValuePool pool :GuarantyList){
				String DepositSerialNo = DataConvert.toString(pool.getString("DepositSerialNo"));
				//调用ESB接口查询金抵利
				CompositeData cData = new FCRESBInstance().selectFinancingProduct(DepositSerialNo);
				String RET_STATUS = DataConvert.toString((String)FCRESBInstance.getValue(cData,"RET_STATUS"));
				if(!"S".equals(RET_STATUS)){
					ItemPool.setAttribute("ITEMNAME", "金抵利质押状态查询失败");
					add(returns,ItemPool);
					return;
				}
				String FreezeState = DataConvert.toString((String)FCRESBInstance.getValue(cData,"FreezeState"));
				if("1".equals(FreezeState)){//被质押
					ItemPool.setAttribute("ITEMNAME", "该金抵利产品已被质押");
					add(returns,ItemPool);
					return;
				}
			}
		}
	}
	//评分卡分数校验
	public void checkPingFenKaRule(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{
		if(MainPool == null)return;
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		//获取当前的申请类型
		String BusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// Type 1140130: a score at or below the configured alarm score gives 1.
		if(BusinessType.equals("1140130")){
			//查询平分卡分数
			String objectNo = DataConvert.toString(MainPool.getString("SERIALNO"));
			double dPFKSCore = DataConvert.toDouble(Sqlca.getString("SELECT XR.PFKSCORE FROM XYD_RATE_QUERY_RECORD XR WHERE XR.OBJECTNO='"+sqlText(objectNo)+"'"));
			
			String JDLDPingFenKaAlarmScore = Sqlca.getString("SELECT itemattribute FROM code_library WHERE codeno='JDLDPingFenKaAlarmScore' AND isinuse='1'");
			double dJDLDPingFenKaAlarmScore = DataConvert.toDouble(JDLDPingFenKaAlarmScore);
			if(dPFKSCore<=dJDLDPingFenKaAlarmScore){
				ipitemnolist.add("1");
			}
		}
		add(returns,ItemPools,ipitemnolist);
		
	}
	//项目贷款准入校验
	public void checkAboutProject(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{
		if(MainPool == null)return;
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		//获取当前的申请类型
		String BusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String ProjectNo = DataConvert.toString(MainPool.getString("PROJECTNO"));//项目编号
		String ProjectName = DataConvert.toString(MainPool.getString("PROJECTNAME"));//项目名称
		String ProjectCustNo = DataConvert.toString(MainPool.getString("PROJECT_CUSTOMER_NO"));//项目关联客户编号
		String ProjectCustName = DataConvert.toString(MainPool.getString("PROJECT_CUSTOMER_NAME"));//项目关联客户名称
		String SchemeNo = DataConvert.toString(MainPool.getString("SCHEMENO"));//项目政策
		String sCustomerName = DataConvert.toString(IndPool.getString("FULLNAME"));
		
		// Type 1140130 project checks: 1 for a missing project number, project customer or scheme,
		// else 2 when the scheme's name differs from PROJECTNAME; 4 when a PLOAN_SETUP deduct date
		// is after the project end date; 5 for an empty project customer name, else 6 when it
		// differs from the borrower's name; 7 when the contract status is not 1.
		if(BusinessType.equals("1140130")){
			//如果项目信息缺失
			if("".equals(ProjectNo) || "".equals(ProjectCustNo) || "".equals(SchemeNo)){
				ipitemnolist.add("1");
			}else{
				String name = DataConvert.toString(Sqlca.getString("select itemname from code_library where codeno='SchemeNo' and itemno='"+sqlText(SchemeNo)+"'"));
				if(!ProjectName.equals(name)){//政策信息与所选的项目名称信息不符
					ipitemnolist.add("2");
				}
			}
			//如果项目到期的话
			String flag = DataConvert.toString(Sqlca.getString("SELECT 1 FROM ploan_setup WHERE curdeductdate > (SELECT enddate FROM project_list_info WHERE serialno='"+sqlText(ProjectCustNo)+"')"));
			if("1".equals(flag)){
				ipitemnolist.add("4");
			}
			if("".equals(ProjectCustName)){
				ipitemnolist.add("5");
			}else if(!ProjectCustName.equals(sCustomerName)){
				ipitemnolist.add("6");
			}
			String contractStatus = DataConvert.toString(Sqlca.getString("SELECT contract_status FROM project_contract WHERE projectno='"+sqlText(ProjectNo)+"'"));
			if(!contractStatus.equals("1")){
				ipitemnolist.add("7");
			}
			//校验签约金额
			String businessSum = DataConvert.toString(Sqlca.getString("SELECT businesssum FROM project_contract WHERE projectno='"+sqlText(ProjectNo)+"'"));
			// A signed amount of -1 skips the cap; otherwise the contract amount must cover the
			// open 1140130 contracts of the project plus this analysed amount. Example: 1000000
			// against 900000 used and 150000 requested gives 8.
			if(!businessSum.equals("-1")){
				double dContractSum = DataConvert.toDouble(businessSum);
				double dUseSum = DataConvert.toDouble(Sqlca.getString("SELECT SUM(BC.BUSINESSSUM) FROM BUSINESS_CONTRACT BC  WHERE BC.BUSINESSTYPE = '1140130' AND BC.PROJECTNO = '"+sqlText(ProjectNo)+"' AND BC.FINISHDATE IS NULL AND BC.FREEZEFLAG IN ('1', '2')"));
				double dCheckPutOutSum = DataConvert.toDouble(Sqlca.getString("select check_businesssum from analyst_info where objectno='"+ObjectNo+"' and objecttype='"+ObjectType+"'"));
				if(dContractSum<(dUseSum+dCheckPutOutSum)){//项目签约金额小于(项目已用金额+本笔申请金额) 
					ipitemnolist.add("8");
				}
			}
		}
		add(returns,ItemPools,ipitemnolist);
	}
	//证件校验
	public void checkCertInfo(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(IndPool == null)return;
		//证件的 到期日 背面签发地
		String CertMaturityDate = DataConvert.toString(IndPool.getString("CERTMATURITYDATE"));//证件到期日
		String CertPlace = DataConvert.toString(IndPool.getString("CERTPLACE"));//证件签发地
		
		// A missing maturity date or issuing place, or a maturity date without a slash, adds the
		// row.
		if(CertMaturityDate.equals("") || CertMaturityDate == null || CertPlace.equals("") ||  CertPlace == null || CertMaturityDate.indexOf("/")==-1){
			add(returns,ItemPool);
			return;
		}
	}
	
	//家庭住址、经营场所校验
	public void checkAddCode(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{		
		if(IndPool == null)return;
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		String familyAddCode = DataConvert.toString(IndPool.getString("FamilyAddCode"));//家庭住址
		String workAddCode = DataConvert.toString(IndPool.getString("WorkAddCode"));//经营场所
		// 1 for a missing family address code, 2 for a missing work address code.
		if(familyAddCode.equals("") || familyAddCode == null){
			ipitemnolist.add("1");
		}
		if(workAddCode.equals("") || workAddCode == null){
			ipitemnolist.add("2");
		}
		add(returns,ItemPools,ipitemnolist);
	}
	/**
	 * 贷款用途合理性校验
	 */
	public void checkPurposeInfo(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{		
		if(MainPool == null)return;
		String sObjectNo = DataConvert.toString(MainPool.getString("SERIALNO"));//申请流水号
	
		PurposeCheck ipc = new PurposeCheck();
		ipc.setAttribute("sObjectNo", sObjectNo);
		// PurposeCheck answers F when the purpose conflicts with policy, and that adds the row.
		String checkResult = (String)ipc.run(Sqlca);
		//当前 贷款用途与行内政策不符
		if(checkResult.equals("F")){
			add(returns,ItemPool);
			return;
		}
		return;
	}
	//重组校验
	public void checkRestructure(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取当前的发放类型
		String putoutType = DataConvert.toString(MainPool.getString("PutoutType"));
		String Restructure = DataConvert.toString(MainPool.getString("Restructure"));
		if("1".equals(Restructure) && !"010".equals(putoutType)){//当前是重组业务并且发放类型不是010
			add(returns,ItemPool);
			return;
		}
	}
	//重组业务校验
	public void checkRestructureBusiness(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取当前是否重组
		String Restructure = DataConvert.toString(MainPool.getString("Restructure"));
		if("1".equals(Restructure)){//当前是重组业务
			add(returns,ItemPool);
			return;
		}
	}
	//客户是否存在指定类型的未结清合同
	public void checkFreezeFlagOrFinishDate(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取 当前客户
		String cusid = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		// 获取 不能申请的业务类型
		String sql = "SELECT itemdescribe FROM code_library WHERE codeno='CreditLoan_BusinessType' AND isinuse='1'";
		// The blocked types are a comma list in CODE_LIBRARY, each quoted for the IN clause:
		// 1140100,1140130 becomes '1140100','1140130', and an empty list becomes ''.
		String itemDecribe = DataConvert.toString(Sqlca.getString(sql));
		String[] array = itemDecribe.split(",");
		String str = "";
		//拼字符串
		for(String ary : array){
			str += "'"+sqlText(ary)+"',";
		}
		str = str.substring(0, str.length()-1);
		//统计当前客户冻结标志为1且未结清的合同
		sql = "SELECT count(serialno) as icount FROM business_contract bc WHERE bc.businesstype IN("+str+") AND bc.customerid='"+sqlText(cusid)+"' AND bc.freezeflag='1' AND bc.finishdate IS NULL";
		// Any unfinished contract with freezeflag 1 in those types adds the row.
		int icount = DataConvert.toInt(Sqlca.getString(sql));
		if(icount > 0){
			add(returns,ItemPool);
			return;
		}
	}
	//放款处开户行标志
	public void checkInBankID(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		// Payment mode 1 needs both the bank ID and the sub-bank ID.
		if(MainPool.getString("paymentmode").equals("1") && (MainPool.getString("AccountInBankID").equals("") || MainPool.getString("AccountInSubBankID").equals(""))){
			add(returns,ItemPool);
			return;
		}
	}
	// 最高核定金额校验--1140160
	public void CheckSum1140160(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null)return;
		if(sAnalystInfo == null)return;
		//获取当前的贷款用途
		String purposeType = DataConvert.toString(MainPool.getString("PurposeType"));
		
		// Purpose 010 is capped by attribute1 and purpose 020 by attribute2 of CheckSumBond item
		// 001, with the cap appended to ITEMNAME; other purposes are not capped.
		if(!"".equals(purposeType)){
			double CheckBusinessSum = DataConvert.toDouble(sAnalystInfo.getString("CheckBusinessSum"));
			double maxCheckSum = 0.0;
			if("010".equals(purposeType)){//消费性借款
				maxCheckSum = DataConvert.toDouble(Sqlca.getString("select attribute1 from code_library where codeno='CheckSumBond' and itemno='001'"));
				if(CheckBusinessSum>maxCheckSum){
					ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+"消费性用途核定金额上限为【"+maxCheckSum+"】元");
					add(returns,ItemPool);
				}
			}else if("020".equals(purposeType)){//经营性借款
				maxCheckSum = DataConvert.toDouble(Sqlca.getString("select attribute2 from code_library where codeno='CheckSumBond' and itemno='001'"));
				if(CheckBusinessSum>maxCheckSum){
					ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+"经营性用途核定金额上限为【"+maxCheckSum+"】元");
					add(returns,ItemPool);
				}
			}
		}
		return;
	}
	//三反人员校验--1140160
	public void CheckIsThreeOppose1140160(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null || OpinionPool == null)return;
		String isThreeOppose = DataConvert.toString(IndPool.getString("IsThreeOppose"));//三反标志
		String phaseChoice = DataConvert.toString(OpinionPool.getString("PhaseChoice"));//结论标志
		
		// An approving choice 010 for a flagged customer adds the row.
		if("1".equals(isThreeOppose) && "010".equals(phaseChoice)){//如果是三反人员并且结论标志为010
			add(returns,ItemPool);
			return;
		}
	}
	//判断业务是否有互斥业务
	public void checkBusinessOppose(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		String opposeCheckFlag = Sqlca.getString("Select ItemDescribe from Code_Library Where codeno = 'BusinessOpposeCheck' and itemNo ='CreditApplyCheck'");
		// A CODE_LIBRARY switch turns the check on only when it is 1.
		if(!"1".equals(opposeCheckFlag))return;
		String customerId = MainPool.getString("CUSTOMERID");
		String BusinessType = MainPool.getString("BUSINESSTYPE");
		String result = BusinessOpposeCheck.businessOpposeCheck(customerId, BusinessType, Sqlca);
		
		// An empty answer means no conflict. An answer starting with error becomes a retry message
		// with every occurrence of error removed; any other answer lists the conflicting business.
		if(!"".equals(result)){
			
			if(result.startsWith("error")){
				ItemPool.setAttribute("ITEMNAME", "调用业务互斥查询接口出错:"+result.replace("error", "")+",请重新尝试");
			}else{
				ItemPool.setAttribute("ITEMNAME", "该客户已有的业务("+result+")与当前业务互斥");
			}
			
			add(returns,ItemPool);
		}
		
	}
	//申请年龄校验--1140150
	public void checkAgeForLead(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null || IndPool == null)return;
		
		// dAgeUpper holds the lower bound 25 and dAgeLower the upper bound 65; an age outside that
		// range adds the row.
		String dAgeUpper = "25";
		String dAgeLower = "65";
		
		int age = Integer.parseInt(birthdayToAge(IndPool.getString("BIRTHDAY")));

		int AgeUpper = DataConvert.toInt(dAgeUpper);
		int AgeLower =DataConvert.toInt(dAgeLower);
		if(age<AgeUpper || age>AgeLower){
			add(returns,ItemPool);
		}
	}
	//申请贷款金额校验--1140150
	public void checkBusinessSum1140150(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null || IndPool == null)return;
		
		String LeadCustomerType = IndPool.getString("LeadCustomerType");
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		
		// Lead customer type 040 caps at 3000000. Other types need 1000000 to 50000000 inclusive
		// under put-out types 010 and 030, and other put-out types are not limited.
		if("040".equals(LeadCustomerType)){//公立事业机构高级管理人员
			if(dBusinessSum>3000000.0){//则金额上限300万  
				ItemPool.setAttribute("ITEMNAME", "客户类型为“公立事业机构高级管理人员”的金额上限为300万");
				add(returns,ItemPool);
			}
		}else{
			String PutOutType = MainPool.getString("PutoutType");
			if("010".equals(PutOutType) && (dBusinessSum>50000000.0 || dBusinessSum<1000000.0 )){//如果是单笔授信
				ItemPool.setAttribute("ITEMNAME", "单笔贷款形式则单笔贷款上限为5000万，下限为100万");
				add(returns,ItemPool);
			}else if("030".equals(PutOutType) && (dBusinessSum>50000000.0 || dBusinessSum<1000000.0 )){//如果额度授信
				ItemPool.setAttribute("ITEMNAME", "额度形式则额度上限为5000万，下限为100万元");
				add(returns,ItemPool);
			}
		}
	}
	//申请贷款期限校验--1140150
	public void checkLoanTerm1140150(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null || IndPool == null)return;
		String PutOutType = MainPool.getString("PutOutType");//发放类型
		int dLoanTerm = DataConvert.toInt(MainPool.getString("LoanTerm"));//贷款期限
		
		// Put-out type 030 allows 24 months and 010 allows 12.
		if("030".equals(PutOutType) && dLoanTerm>24){//如果额度授信
			ItemPool.setAttribute("ITEMNAME", "额度授信的上限为24个月");
			add(returns,ItemPool);
		}else if("010".equals(PutOutType) && dLoanTerm>12){
			ItemPool.setAttribute("ITEMNAME", "单笔授信期限上限为12个月");
			add(returns,ItemPool);
		}
	}
	// 放款账户行外同名卡校验
	public void checkAccountInBankName(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		String accountInBank = DataConvert.toString(MainPool.getString("AccountInBank"));//开户行名称
		String accountInFlag = DataConvert.toString(MainPool.getString("AccountInFlag"));//是否行外同名卡标志
		//开户行名称包含该机构时，须为行外同名卡
		if(accountInBank.contains("前海大数金融")){
			if(!"1".equals(accountInFlag)){
				add(returns,ItemPool);
				return;
			}
		}
	}
	//对信用产品合作事项校验
	public void CheckUnionData(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		String UnionFlag = DataConvert.toString(MainPool.getString("UnionFlag"));//合作事项
		// A UnionFlag other than 1, including empty, adds the row.
		if(!"1".equals(UnionFlag)){
			add(returns,ItemPool);
		}
	}
	//金卡的准入校验
	public void checkGoldLoanCard(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		//1、查询金卡渠道开关是否打开
		String goldLoanCard = DataConvert.toString(Sqlca.getString("select Itemno from code_library where codeno = 'Flag' and isInuse = '1'"));
		// Runs only when the Flag switch is 1 and the barcode starts with KB0015. The payment
		// card's level must have a GoldLoanCardFlag Attribute1, and a failed query sets ITEMNAME
		// to the service message.
		if("1".equals(goldLoanCard)){//如果开关打开
			//当前是否是金卡的渠道进件
			String barcode  = DataConvert.toString((String)MainPool.getAttribute("BAR_CODE_NO"));
			if(barcode.startsWith("KB0015")){
				//查询工资卡的卡等级
				CompositeData cData = new FCRESBInstance().queryCardLevelByCardNo(DataConvert.toString((String)MainPool.getAttribute("PAYMENTCARDID")));
				//返回信息
				String RET_STATUS = (String)FCRESBInstance.getValue(cData,"RET_STATUS"); //交易状态
				String RET_MSG = (String)FCRESBInstance.getValue(cData,"RET_MSG");//描述信息
				if("S".equals(RET_STATUS)){
					String CARD_LEVEL = DataConvert.toString((String)FCRESBInstance.getValue(cData,"CARD_LEVEL"));//卡等级
					String GoldLoanCardFlag = DataConvert.toString(Sqlca.getString("select Attribute1 from code_library where codeno = 'GoldLoanCardFlag' and isinuse = '1' and itemno = '"+sqlText(CARD_LEVEL)+"'"));
					if("".equals(GoldLoanCardFlag)){
						add(returns,ItemPool);
					}
				}else{//交易失败
					ItemPool.setAttribute("ITEMNAME", RET_MSG);
					add(returns,ItemPool);
				}
			}
		}
	}
	// CCF查询有效期的校验
	public void checkCCFReportDate(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{
		if(MainPool == null || IndPool == null)return;
		//获取当前查询的客户的信息
		String certId = IndPool.getString("CERTID");
		String certType = IndPool.getString("CERTTYPE");
		String customerName = IndPool.getString("FULLNAME");
		//获取当前日期
		String toDay = StringFunction.getToday();
		//获取最近一次征信查询时间
		String sql = "SELECT max(querytime) FROM ccf_ccfreport WHERE queryedname='"+sqlText(customerName)+"' AND queryedidtype='"+sqlText(certType)+"'"
				+" AND queryedidno='"+sqlText(certId)+"'";
		String querytime = DataConvert.toString(Sqlca.getString(sql));
		String lasttime = "";
		// No earlier report counts as queried today; a stored time keeps its first ten characters,
		// with dots turned into slashes, and DateTools.getDays counts the days from it to today.
		if("".equals(querytime)){
			lasttime = toDay;
		}else{
			lasttime  = querytime.substring(0,10).replace(".", "/");//查询时间
		}
		//获取查询时间和当前的相差多少天
		int dateNumber = DateTools.getDays(lasttime, toDay);
		//获取有效期配置
		int number = DataConvert.toInt(Sqlca.getString("select attribute1 from code_library where codeno='PBCreditApprovePeriod' "));
		int number1 = DataConvert.toInt(Sqlca.getString("select itemno from code_library where codeno='PBCreditApprovePeriod' "));
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		// number1 (itemno) is the hard limit and number (attribute1) the warning limit: with 30
		// and 90, 45 days gives 2 and 100 days gives 1.
		if(dateNumber > number1){
			ipitemnolist.add("1");
		}else if(dateNumber <= number1 && dateNumber > number){
			ipitemnolist.add("2");
		}
		add(returns,ItemPools,ipitemnolist);
	}
 
	//客户信息完整性校验
	public void checkXYDCustomerInfo(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		String marriage = DataConvert.toString(IndPool.getString("Marriage"));//婚姻状况
		String employeeType = DataConvert.toString(IndPool.getString("EmployeeType"));//从业状况
		String eduExperience = DataConvert.toString(IndPool.getString("EduExperience"));//学历
		String localHouseFlag = DataConvert.toString(IndPool.getString("LocalHouseFlag"));//本地是否有房产
		String sex = DataConvert.toString(IndPool.getString("Sex"));//性别
		// Phase and flow come from FlowPool: phase 0010 in flow CB0055, or phase 0030, requires
		// marriage, employment, education, local house and sex all to be filled.
		if((("0010".equals(FlowPool.getString("PhaseNo")) && "CB0055".equals(FlowPool.getString("FlowNo"))) || "0030".equals(FlowPool.getString("PhaseNo"))) 
				&& ("".equals(marriage) || "".equals(employeeType) || "".equals(eduExperience) || "".equals(localHouseFlag) || "".equals(sex))){
			add(returns,ItemPool);
		}
	}
	//评分卡版本校验
	public void checkPFKVersion(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		//1.从客户信息中获取出当前用户是工薪人员还是非工薪
		String LeadCustomerType = DataConvert.toString(IndPool.getString("EmployeeType"));//从业状态
		String qurey = "";
		// Employment type 010 expects score-card version V32 and all other types V31; no record of
		// that version for the application adds the row.
		if("010".equals(LeadCustomerType))qurey ="V32";//工薪人员
		else qurey ="V31";//非工薪人员
		//查询平分卡信息
		String sql = "select count(*) from xyd_rate_query_record where objectno='"+sqlText(DataConvert.toString(MainPool.getString("SerialNo")))+"'"+" and pfkversion='"+qurey+"'";
		if(DataConvert.toDouble(Sqlca.getString(sql))==0.0){//查询不到 不匹配当前的客户类型
			add(returns,ItemPool);
		}
	}
}
