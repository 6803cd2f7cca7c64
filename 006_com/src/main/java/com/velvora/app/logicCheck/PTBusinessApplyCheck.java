package com.velvora.app.logicCheck;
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

/**
 * Personal-loan application checks: init loads the application's data, then each enabled
 * CBCreditApplyCheck code row picks the check method that runs and how a failure is reported.
 */
public class PTBusinessApplyCheck extends LogicCheck{

	//方法中引用到的变量
	private ASValuePool IndPool = null;
	public ArrayList<ASValuePool> ApplicantList = null;
	public ArrayList<ASValuePool> marrowList = null;
	public ArrayList<ASValuePool> GuarantyList = null;
	public ArrayList<ASValuePool> GuarantyContractList = null;
	public ArrayList<ASValuePool> CheckCode = null;
	public ASValuePool OpinionPool = null;
	public String sBusinessDate = "";
	/**
	 * Set by init and read by add. When true, failures whose ATTRIBUTE3 is empty are reported at
	 * Alarm level.
	 */
	public boolean bAlarmOnly = false;
	public ASValuePool sAnalystInfo = null;
	
	//初始化MainPool、Result、Sqlca及必要的变量
	protected void init(String sObjectType,String sObjectNo,Transaction Sqlca)  throws Exception{
		super.init(sObjectType,sObjectNo,Sqlca);
		//获取个人客户信息
		String sCustomerID = MainPool.getString("CUSTOMERID");
		IndPool = createDataPool(" select * from IND_INFO where CustomerID = '"+escapeSql(sCustomerID)+"' ",Sqlca.conn);
		
		//获取申请人信息
		ApplicantList = createDataSet(" select ci.*,BAP.APPLICANTTYPE from customer_info ci,BUSINESS_APPLICANT BAP where ci.CustomerID = BAP.ApplicantID "+
				" and BAP.ObjectNo = '"+escapeSql(sObjectNo)+"' and BAP.ObjectType = '"+escapeSql(sObjectType)+"' ",Sqlca.conn);
		//获取配偶信息
		marrowList = createDataSet(" select II.* from IND_INFO II,CUSTOMER_RELATIVE CR where CR.CustomerID = '"+escapeSql(sCustomerID)+"' and II.CustomerID = CR.RelativeID and CR.RelationShip = '0301' ",Sqlca.conn);
		
		//获取担保品信息
		GuarantyList = createDataSet(" select GI.* from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GI.GuarantyID = GR.GuarantyID and GR.ObjectNo = '"+escapeSql(sObjectNo)+"' and GR.ObjectType = '"+escapeSql(sObjectType)+"' ",Sqlca.conn);
		String sBusinessType = MainPool.getString("BUSINESSTYPE");//贷款种类
		String sSchemeNo = DataConvert.toString(MainPool.getString("SCHEMENO"));//信贷产品编号
		// An empty scheme number becomes null, and string concatenation writes it as the text null
		// in the Attribute7 pattern.
		if("".equals(sSchemeNo)) sSchemeNo = null;
		
		//获取担保合同信息
		GuarantyContractList = createDataSet(" select * from GUARANTY_CONTRACT gc where VouchType = '010' and SerialNo in ( select ObjectNo from APPLY_RELATIVE  where ObjectType = 'GuarantyContract' and SerialNo='"+escapeSql(sObjectNo)+"') ",Sqlca.conn);
		
		String sOccurType = MainPool.getString("OCCURTYPE");//业务发生类型
		String sBankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));//融入融出标识
		// An empty flag counts as PAB for the Attribute6 filter.
		if("".equals(sBankFlag)) sBankFlag = "PAB";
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
		OpinionPool = createDataPool(" select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ",Sqlca.conn);
		//审批意见选择为020时仅预警
		if(OpinionPool!=null&&OpinionPool.getString("PhaseChoice").equals("020")){
			bAlarmOnly = true;
		}
		//根据流程任务编号查找任务信息
		FlowPool = createDataPool(" select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ",Sqlca.conn);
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
		CheckCode = createDataSet(sSql,Sqlca.conn);
		
		sBusinessDate = com.velvora.account.sysconfig.SystemConfig.getBusinessDate(Sqlca.conn);//营业日期
		
		
	}
	
	/**
	 * 将字符串中的单引号转义，用于SQL字符串常量
	 * @param sValue
	 * @return
	 */
	private static String escapeSql(String sValue){
		// Doubles single quotes so a value stays inside its SQL literal, e.g. O'Hara becomes
		// O''Hara.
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
		for(int i=0;i<CheckCode.size();i++){
			//四位校验编号下以其开头的校验项归为其子项，并从CheckCode中移出
			if(CheckCode.get(i).getString("ITEMNO").length() == 4){
				ArrayList<ASValuePool> list = new ArrayList<ASValuePool>();
				// The j++ inside remove and the loop's j-- cancel out, so j stays at i+1 and each
				// removal shifts the next row into that slot. Children must directly follow their
				// four-digit parent (e.g. 0101 then 010101, 010102), which the ItemNo order gives
				// for prefix codes.
				for(int j = (i+1);j<CheckCode.size() && (CheckCode.get(j).getString("ITEMNO").trim()).startsWith((CheckCode.get(i).getString("ITEMNO")).trim());j--){
					list.add(CheckCode.get(j));
					CheckCode.remove(j++);
				}
				// The parent keeps its place in CheckCode; only its children are taken out and
				// handed to its method as one list.
				if(list.size()>0) YZcodeMap.put(CheckCode.get(i).getString("ITEMNO"),list);//保存子校验项
			}
		}
		
		//按ATTRIBUTE4配置的方法名动态调用校验方法
		Class StringClass = this.getClass();
		for(ASValuePool CheckCodeRecord : CheckCode){
			try{
			if(!CheckCodeRecord.getString("ATTRIBUTE4").trim().equals("")){
				if(!isExist(Result,CheckCodeRecord.getString("RELATIVECODE"))){//关联校验编号已在结果中的不再检查
					// A rule expression is evaluated on its own row, even if the row has children.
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
				add(Result,CheckCodeRecord);
			}
			}catch (Exception e) {
				e.printStackTrace();
				// The cause is only printed; the thrown exception names the item, and any failure
				// stops all remaining checks.
				throw new Exception("在执行校验"+CheckCodeRecord.getString("ITEMNO")+" "+CheckCodeRecord.getString("ITEMNAME")+"时出错！");
			}
		}
		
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
		// Alarm-only keeps the configured ATTRIBUTE2 level only for rows that have an ATTRIBUTE3.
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
	 * Adds each child row whose trimmed ATTRIBUTE4 equals a raised code. A code with no matching
	 * child is dropped, and a code matched by several children adds each of them.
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
		String sRunMethod = YZcodeRecord.getString("ATTRIBUTE4").trim();
		
		//替换参数
		int iBegin = sRunMethod.indexOf("(");
		int iEnd = sRunMethod.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sRunMethod.length()+"  "+sRunMethod.substring(iBegin+1, iEnd));
		// The first "(" and first ")" are used, and ")" must be the last character, so an
		// expression like f(#StartDate) works but f(a)(b) is rejected.
		if(iEnd <iBegin||iEnd+1<sRunMethod.length()){
			throw new Exception("方法配置出错，请重新配置！");
		}
		String sMethods = sRunMethod.substring(iBegin+1, iEnd);
		String sParas[] = StringFunction.toStringArray(sMethods, ",");
		System.out.println("方法替换前："+sRunMethod);
		String sNewMethods = sMethods;
		for(int i =0;i<sParas.length;i++ ){
			if(sParas[i]==null){//防止异常
				throw new Exception("方法参数不能为空！");
			}
			if(sParas[i].startsWith("#")){
				// "#StartDate" is replaced by MainPool's StartDate value, every place it occurs in
				// the argument text.
				sNewMethods = StringFunction.replace(sNewMethods, sParas[i], MainPool.getString(sParas[i].substring(1).trim()));//替换变量中的内容
			}
		}
		// Any "CBCreditApply" in the arguments is replaced by the current object type.
		sRunMethod = StringFunction.replace(sRunMethod, sMethods, sNewMethods.replace("CBCreditApply", ObjectType));
		System.out.println("方法替换后："+sRunMethod);
		String sResult = AI.explain(Sqlca, sRunMethod).toStringValue();
		if(sResult == null){sResult = "";}
		System.out.println("运行结果："+sResult);
		// The check passes only if the result contains TRUE in any case. An empty or other result
		// raises the item.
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
		if(RelativeCode!=null&&!RelativeCode.equals("")){
			// The codes are split on commas without trimming, so "A, B" looks for " B".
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
		if(MainPool.getString("CUSTOMERID").equals("")||IndPool == null) add(list, YZcodeRecord);//不存在
	}
	
	/**
	 * 校验客户基本信息完整性
	 * @param list
	 * @param YZcodeRecordList
	 * @throws Exception
	 */
	public void checkCustomerBasicInfo(ArrayList<ICheckItem> list,ArrayList<ASValuePool> YZcodeRecordList) throws Exception{
		if(IndPool == null){
			return;
		}else{
			ArrayList<String> arrayList = new ArrayList<String>();
			// An unsaved customer record raises code 1 only, and the remaining checks are skipped.
			if(!IndPool.getString("TEMPSAVEFLAG").equals("2")){
				arrayList.add("1");//客户基本信息表没有点击保存
			}else{
				String sCertId = IndPool.getString("CERTID");
				if(sCertId.length() > 18) arrayList.add("2");//证件号码超长
				// This counts bytes in the platform charset, so a multibyte character counts as
				// more than 1 toward the 30 limit.
				if(IndPool.getString("FULLNAME").getBytes().length > 30) arrayList.add("3");//客户名称超长
				String sSQL = " select MFCustomerID from CUSTOMER_INFO where CustomerID='"+escapeSql(IndPool.getString("CUSTOMERID"))+"'";
				if("".equals(DataConvert.toString(Sqlca.getString(sSQL)))) arrayList.add("4");//行内客户号不存在
				if("".equals(IndPool.getString("NEWCUSTOMERTYPE"))) arrayList.add("5");//新增客户类型为空
				//缺配偶信息
				int count = 0;
				for(int i=0;i<ApplicantList.size();i++){
					if("030".equals(ApplicantList.get(i).getString("ApplicantType"))){
						count = count + 1;
					}
				}
				String BankRelativeFlag = IndPool.getString("BANKRELATIVEFLAG");//是否行内关系人
				// Code 6 is raised when there is no applicant of type 030 and the customer is
				// flagged as a bank relative.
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
						// Compares the eight birth-date digits of an 18-character ID (positions 7
						// to 14) with the birthday after slashes are removed, e.g. 1985/03/07
						// becomes 19850307. Other lengths are not compared.
						if(indBirthDay!=null&&indBirthDay.length()==8&&!(sCertId.substring(6,14)).equals(indBirthDay)){//证件上的出生日期和基本信息上的内容不一致
							arrayList.add("7");
						}
					}
				}
				
				String sMobileTelephone = DataConvert.toString(IndPool.getString("MOBILETELEPHONE"));
				if(!sMobileTelephone.equals("")){//手机号码不为空，验证格式
					// Exactly 11 digits are required; an empty number is not checked.
					Pattern pattern = Pattern.compile("[0-9]{11}");
					Matcher matcher = pattern.matcher(sMobileTelephone);
					if(!matcher.matches())//手机号码格式不正确
					{
						arrayList.add("8");
					}
				}
			}
			// Codes 1 to 8 are matched against the ATTRIBUTE4 of the child rows.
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
		for(int i=0;i<ApplicantList.size();i++){
			if("040".equals(ApplicantList.get(i).getString("APPLICANTTYPE"))){//共贷人存在
				dunLoanSupporterExist = true;
				break;
			}
		}
		// Fails when no applicant has type 040.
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
		
		ASResultSet rs = Sqlca.getASResultSet(sSQLCust);
		// If several rows match, the last one's values are used.
		while(rs.next()){
			sMFCustomerID = rs.getString(1);
			sCertType = rs.getString(2);
			sCertID = rs.getString(3);
		}
		rs.close();
		
		String sMobileTelephone = IndPool.getString("MOBILETELEPHONE");//客户信息的手机号码
		FCRESBInstance fcrWebservice = new FCRESBInstance();
		CompositeData cd = null;
		cd = fcrWebservice.queryCustomerFromECIF(sMFCustomerID, sCertType, sCertID, "", "1");
		String result = (String) FCRESBInstance.getValue(cd, "RET_STATUS");//交易返回类型 S成功 F失败
		String sMobile = (String)FCRESBInstance.getValue(cd, "MOBILE"); //客户手机号码
		// Any status other than S or F adds nothing.
		if("S".equals(result) && !sMobileTelephone.equals(sMobile) ){
			add(list, YZcodeRecord); 
		}else if("F".equals(result)){	
			// This renames the shared code row itself, so the new name stays on that record for
			// later use.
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
		// A missing application or one not saved (flag not 2) raises the item.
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
		String sDesDataSource = ASConfigure.getASConfigure().getConfigure("DataSource_Des");//目标数据库源
		ASResultSet rs = null;
		try {
			// The barcode table is read through a separate connection to the DataSource_Des
			// source, which is always closed in finally.
			SqlcaTemp = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDesDataSource)); //另起一个连接对象访问目标数据库
			rs = SqlcaTemp.getASResultSet(" select 1 from DOCUMENT_KB where BAR_CODE_NO = '"+escapeSql(sBarCodeNo)+"' ");
			if(!rs.next()){ //sql中没有记录
				add(list,YZcodeRecord);
			}
		} catch (Exception e) {
			// Any error here is only printed, and no item is added.
			e.printStackTrace(); //错误先忽略
		}finally{
			if(rs!=null) rs.close();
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
		// Each vouch-type check raises its item when the type is not one of those listed. 040
		// passes the 010, 020 and 030 checks.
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
		if(MainPool.getString("VOUCHTYPE").equals("030")||MainPool.getString("VOUCHTYPE").equals("040")) return;//不触发
		
		add(list, YZcodeRecord);
	}
	
}
