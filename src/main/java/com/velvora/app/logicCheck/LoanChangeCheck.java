/*
 * Runs the configured validation rules against a proposed loan change and collects the rules it
 * breaks. init loads the loan balance row, the borrower, open changes, the contract and the
 * CODE_LIBRARY rule rows for the change type into fields that every check reads. getLogicHashMap
 * groups the rule rows, then calls each row's check method by reflection: the method named in
 * ATTRIBUTE4, or runMethod when the value starts with "!". A check records a hit through add, so
 * loanChangeBean must be set before getLogicHashMap is called.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.Logger;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.instance.LoanChangeBean;
import com.velvora.script.AmarInterpreter;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个贷系统变更发起-规则校验
 */
public class LoanChangeCheck extends LogicCheck {

	/**
	 * Filled by init from SystemConfig, and used as the current date by the date checks.
	 */
	public String sBusinessDate = "";//业务日期

	private ASValuePool IndPool = null;//个人资料
	
	private ASValuePool ContractPool = null;//合同
		
	/**
	 * LOAN_CHANGE rows for this loan with Status 0 or 1; checkChangeExist compares their
	 * CHANGETYPE with the requested one.
	 */
	public ArrayList<ASValuePool> ChangeList = null;//未完成的贷款变更记录
	
	/**
	 * Rule rows ordered by ITEMNO; getLogicHashMap removes grouped child rows from this list in
	 * place, and each init call reloads it.
	 */
	public ArrayList<ASValuePool> CheckCode = null;//规则配置表Code_Library
	
	/**
	 * Must be assigned by the caller before getLogicHashMap, because init throws when it is null.
	 */
	public LoanChangeBean loanChangeBean = null;//个贷系统交易参数对象
	
	/**
	 * When true, add records every hit with level "Alarm" instead of the row's ATTRIBUTE2.
	 */
	public boolean bAlarmOnly = false;//校验结果只作为Alarm提示
	
	public Transaction sqlca = null;
	
	/**
	 * @throws Exception 
	 */
	protected void init(String sObjectType, String sObjectNo, Transaction sqlca) throws Exception {
		if(loanChangeBean==null){
			throw new Exception("个贷系统变更未初始化参数！");
		}
		this.sqlca=sqlca;
		// The balance row must load first, because its CUSTOMERID and CONTRACTSERIALNO values
		// drive the borrower and contract lookups below.
		MainPool = createDataPool("select * from LOAN_BALANCE where PutOutNo = '"+escapeLiteral(sObjectNo)+"'", sqlca.conn);
		String sCustomerID = MainPool.getString("CUSTOMERID");
		IndPool = createDataPool(" select * from IND_INFO where CustomerID = '"+escapeLiteral(sCustomerID)+"' ", sqlca.conn);
		ChangeList  = createDataSet(" select * from LOAN_CHANGE where ObjectNo = '"+escapeLiteral(MainPool.getString("PutOutNo"))+"' and Status in ('0','1')" ,sqlca.conn);
		String sChangeType = loanChangeBean.getChangeType();
		ContractPool = createDataPool("select * from BUSINESS_CONTRACT WHERE serialno = '"+escapeLiteral(MainPool.getString("CONTRACTSERIALNO"))+"'", sqlca.conn);
		// A rule applies when its ItemDescribe contains the change type, is null, or is 'All'; for
		// example, type 010 matches the description "010,030".
		String sCheckCode = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBLoanChangeCheck' and isInUse = '1'  and (ItemDescribe like '%"+escapeLiteral(sChangeType)+"%' or ItemDescribe is null or ItemDescribe = 'All') order by ITEMNO ";		
		CheckCode  = createDataSet(sCheckCode,sqlca.conn);		
		System.out.println("CheckCode="+sCheckCode);
		sBusinessDate = SystemConfig.getBusinessDate(sqlca.conn);		
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; null is returned as
	 * is, and string concatenation then writes the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Binds one parameter and returns the first column of the first row, or null when no row
	 * matches.
	 */
	private String queryString(String sql, String param) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			String value = null;
			if (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			ps.close();
		}
	}
	
	/**
	 * 根据 个贷系统交易号，获取规则校验
	 * @param sObjectType 对象类型
	 * @param sObjectNo 个贷系统交易号
	 * @return 
	 * @throws Exception
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType, String sObjectNo,Transaction sqlca) throws Exception{
		init(sObjectType,sObjectNo,sqlca);
		Result = new ArrayList<ICheckItem>();
		HashMap<String,ArrayList<ASValuePool>> hMap = new HashMap<String,ArrayList<ASValuePool>>();
		// Example: the rows 0101, 010101, 010102 and 0102 give 0101 the child list [010101,
		// 010102], and those two rows leave CheckCode. Child rows must directly follow their
		// parent, because the scan stops at the first row without the prefix. Row 0102 gets no map
		// entry because it has no children.
		for(int i=0;i < CheckCode.size();i++){
			//默认四位数字编号是列表，列表后面数字编号若是以一样的起始编号开始，则为列表，否则，不是列表
			if(CheckCode.get(i).getString("ITEMNO").length() == 4){//4位编号作为列表
				ArrayList<ASValuePool> aList = new ArrayList<ASValuePool>();
				for( int j = i+1; j < CheckCode.size();j++){
					if(CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim())){//若为列表中的对象，则从列表删除，移到ArrayList
						aList.add(CheckCode.get(j));
						// The j-- step keeps the index on the row that moved into the removed
						// slot.
						CheckCode.remove(j);
						j --;
					}else{
						break;
					}
				}
				if(aList.size() > 0){
					hMap.put(CheckCode.get(i).getString("ITEMNO"),aList);
				}
			}
		}
		// getMethod finds only public methods, so every configured check must be public and must
		// take the exact parameter types used below.
		Class<?> c=this.getClass();
		for(ASValuePool aSV : CheckCode){
			try {
				// Rows without a method name are group members or disabled rules, and they are
				// skipped.
				if(aSV.getString("ATTRIBUTE4").trim().equals("")){
					continue;
				}
				// RELATIVECODE holds comma-separated ITEMNOs; if any of them has already failed,
				// this rule is skipped, so the ITEMNO order decides which rule wins.
				if(isExist(Result,aSV.getString("RELATIVECODE"))){
					continue;
				}
				if(aSV.getString("ATTRIBUTE4").trim().startsWith("!")){//!开头的为脚本方法
					c.getMethod("runMethod",ArrayList.class,ASValuePool.class).invoke(this,Result,aSV);
				}else{
					if(hMap.get(aSV.getString("ITEMNO")) == null){
						c.getMethod(aSV.getString("ATTRIBUTE4").trim(),ArrayList.class,ASValuePool.class).invoke(this, Result,aSV);					
					}else{
						// A group parent gets its child rows as an ArrayList instead of its own
						// row.
						c.getMethod(aSV.getString("ATTRIBUTE4").trim(),ArrayList.class,ArrayList.class).invoke(this, Result,hMap.get(aSV.getString("ITEMNO")));
					}				
				}			
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing method name, is reported under this rule's
				// number and name; the cause is only printed.
				throw new Exception("在执行校验"+aSV.getString("ITEMNO")+" "+aSV.getString("ITEMNAME")+"时出错！");
			}
		}
		return Result;
	}
	
	/**
	 * The hit takes ITEMNO and ITEMNAME from the row, so checks that changed ITEMNAME beforehand
	 * show that changed text.
	 */
	protected void add(ArrayList<ICheckItem> arList, ASValuePool obj)throws Exception{
		if(bAlarmOnly){
			arList.add(new CheckItem(obj.getString("ITEMNO"),obj.getString("ITEMNAME"),"Alarm"));
		}else{
			arList.add(new CheckItem(obj.getString("ITEMNO"),obj.getString("ITEMNAME"),obj.getString("ATTRIBUTE2")));
		}
	}
	
	/**
	 * Adds each child row whose ATTRIBUTE4 equals one of the given codes; a row that matches two
	 * entries in Code is added twice.
	 */
	protected void add(ArrayList<ICheckItem> arList, ArrayList<ASValuePool> obj,ArrayList<String> Code)throws Exception{		
		for(int i=0;i<obj.size();i++){
			for(int j=0;j<Code.size();j++){
				if(obj.get(i).getString("ATTRIBUTE4").trim().equals(Code.get(j))){			
					add(arList,obj.get(i));
				}
			}
		}
	}
	
	//校验代码表中有！标示的code
	public void runMethod(ArrayList<ICheckItem> aList,ASValuePool Code)throws Exception{
		AmarInterpreter ai = new AmarInterpreter();
		String invokemethod = Code.getString("ATTRIBUTE4").trim();
		int i = invokemethod.indexOf("(");
		int j = invokemethod.indexOf(")");
		System.out.println("iBegin="+i+" iEnd = "+j+" length="+invokemethod.length()+"  "+invokemethod.substring(i+1,j));
		if(j<i||j+1<invokemethod.length()){
			throw new Exception("方法配置出错，请重新配置！");
		}
		// Example: "!isOk(#NORMALBALANCE,1)" yields the parameters "#NORMALBALANCE" and "1"; the
		// first becomes MainPool's NORMALBALANCE value, say 500, giving "!isOk(500,1)".
		String sParmArray = invokemethod.substring(i+1,j);//取出（）内的参数列表
		String[] sPSArray = StringFunction.toStringArray(sParmArray, ",");//将参数列表按,拆出
		System.out.println("方法替换前："+invokemethod);
		String sParmArray_Temp = sParmArray;
		String sParValue = "";
		for(i=0;i<sPSArray.length;i++){
			if(sPSArray[i] == null){
				throw new Exception("方法参数不能为空！");
			}else if(sPSArray[i].startsWith("#")){//#开始的为对象的值
				sParValue = MainPool.getString(sPSArray[i].substring(1).trim());//MainPool中存放的为贷款余额表的字段值
				sParmArray_Temp = StringFunction.replace(sParmArray_Temp,sPSArray[i],sParValue);			
			}
		}
		// The whole bracketed parameter text is swapped for the substituted text, leaving the name
		// and brackets unchanged.
		invokemethod = StringFunction.replace(invokemethod,sParmArray,sParmArray_Temp);
		System.out.println("方法替换后："+invokemethod);
		String sResult = "";
		sResult= ai.explain(sqlca, invokemethod).toStringValue();
		if(sResult == null){
			sResult = "";
		}
		System.out.println("运行结果："+sResult);
		// The rule is a hit unless the interpreter's result contains "TRUE" in any letter case, so
		// a null or empty result counts as a hit.
		if(!sResult.toUpperCase().contains("TRUE")){
			add(aList,Code);
		}
	}
	
	//判断是否在校验结果集中已存在，避免校验代码表code执行两次
	protected boolean isExist(ArrayList<ICheckItem> aList ,String relativKeys) throws Exception {
		// Returns true when the CheckNo of any recorded item equals any of the comma-separated
		// keys; a null or empty key list always gives false.
		boolean returnBool = false;
		String [] relativKey = (String[])null;
		if(relativKeys==null||relativKeys.equals("")){
			return returnBool;
		}else{
			relativKey = relativKeys.split(",");
		}		
		for(int i=0;i<aList.size();i++){
			// The cast expects every recorded item to be a CheckItem, which add guarantees.
			CheckItem aTmp = (CheckItem)aList.get(i);
			for(int j=0;j<relativKey.length;j++){
				if(aTmp.CheckNo.equals(relativKey[j])){
					return true;
				}
			}
		}
		return returnBool;
	}	
	
	/***
	 * 扣款账号与账户主信息
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkDeductNo(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception {
		// The new parameter value must be a card or account number according to
		// OCIConfig.CheckCardAccNo. When getAS400EsbFlag is "0", the customer is looked up through
		// ESBInstance; otherwise the account status comes from FCRESBInstance. A hit occurs unless
		// the status is "S" and the returned owner name matches the borrower's FULLNAME.
		if(MainPool==null){
			return;
		}		
		String sReturnStatus="",sReturnMsg="",sCHClientName="";
		FCRESBInstance fcrEsb = new FCRESBInstance();
		ESBInstance esb = new ESBInstance();
		CompositeData cd = null;
		if(loanChangeBean.getNew_Para_Values()==null||"".equals(loanChangeBean.getNew_Para_Values())){
			// Each failure reason is appended to ITEMNAME on the rule row itself, so the reported
			// text carries the reason.
			Code.setAttribute("ITEMNAME", Code.getString("ITEMNAME")+"："+"变更的帐号或卡号为空");
			add(aList, Code);
		}else{
			if("CardNo".equals(OCIConfig.CheckCardAccNo(loanChangeBean.getNew_Para_Values().trim()))
					||"AccNo".equals(OCIConfig.CheckCardAccNo(loanChangeBean.getNew_Para_Values().trim()))){
				String sCardNo = "";
				String sAccNo = "";
				if("0".equals(OCIConfig.getAS400EsbFlag())){//使用老核心
					if("CardNo".equals(OCIConfig.CheckCardAccNo(loanChangeBean.getNew_Para_Values().trim()))){
						sCardNo = loanChangeBean.getNew_Para_Values().trim();
						cd = esb.findCustomer("1", "wy_change", sCardNo, sAccNo);
					}
					if("AccNo".equals(OCIConfig.CheckCardAccNo(loanChangeBean.getNew_Para_Values().trim()))){
						sAccNo = loanChangeBean.getNew_Para_Values().trim();
						cd = esb.findCustomer("1", "wy_change", sCardNo, sAccNo);
					}					
					
					//返回结果状态
					sReturnStatus = (String)ESBInstance.getValue(cd,"RET_STATUS");
					sReturnMsg = (String)ESBInstance.getValue(cd,"RET_MSG");
					sCHClientName = (String)ESBInstance.getValue(cd,"CH_CLIENT_NAME");
				}else{//使用FCR核心
					// The FCR query uses the loan's currency, organisation and user from the
					// balance row.
					cd = fcrEsb.queryAccountStatus(loanChangeBean.getNew_Para_Values().trim(),MainPool.getString("CURRENCY"), "", "", MainPool.getString("ORGID"), MainPool.getString("USERID"));
					sReturnStatus = (String)FCRESBInstance.getValue(cd,"RET_STATUS");
					sReturnMsg = (String)FCRESBInstance.getValue(cd,"RET_MSG");
					sCHClientName = (String)FCRESBInstance.getValue(cd,"ACCT_NAME");
				}
				if(!"S".equals(sReturnStatus)){
					Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"："+sReturnMsg);
					add(aList, Code);					
				}else{
					if(sCHClientName!=null&&!"".equals(sCHClientName)){
						sCHClientName = sCHClientName.trim();
						// The trimmed owner name must equal FULLNAME exactly; the empty branch
						// means a match and no hit.
						if(sCHClientName.equals(IndPool.getString("FULLNAME"))){				
						}else{
							Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"："+"账户户主名称("+sCHClientName+")与主借款人("+IndPool.getString("FULLNAME")+")不一致");
							add(aList, Code);
						}
					}else{
						Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"："+"未获取到账户户主名");
						add(aList, Code);
					}
				}
			}else{
				Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"："+"变更的帐号或卡号有误");
				add(aList, Code);
			}
		}
	}	
	
	/**
	 * 数据是否正常
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkData(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		// Hits at most once, when the first of change type, put-out number, new value or effective
		// date is null or empty.
		if(loanChangeBean.getChangeType() == null || "".equals(loanChangeBean.getChangeType())){
			add(aList, Code);
		}else if(loanChangeBean.getPutoutNo() == null || "".equals(loanChangeBean.getPutoutNo())){
			add(aList, Code);
		}else if(loanChangeBean.getNew_Para_Values() == null || "".equals(loanChangeBean.getNew_Para_Values())){
			add(aList, Code);
		}else if(loanChangeBean.getEffect_date()== null || "".equals(loanChangeBean.getEffect_date())){
			add(aList, Code);
		}
	}	
	
	/***
	 * 是否已存在同类变更
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkChangeExist(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception {
		// The break keeps the hit to one, however many open changes share the type.
		for(int i=0;i<ChangeList.size();i++){
			ASValuePool temp = ChangeList.get(i);
			if(loanChangeBean.getChangeType().equals(temp.getString("CHANGETYPE"))){
				add(aList,Code);
				break;
			}
		}
	}

	/**
	 * 是否到期
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkIsMaturity(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception {
		// A negative result means the maturity date is before the business date, the same reading
		// checkJXDaChange uses for this call.
		if(DateTools.getDays(sBusinessDate, MainPool.getString("MATURITYDATE"))<0){
			add(aList, Code);
		}
	}
	
	/***
	 * 按变更后的月数从发放日推算的到期日距当前日期不足2天
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkMaturitySilt(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		// The new value is read as a month count; a non-numeric value throws, and getLogicHashMap
		// reports that as an error on this rule.
		String sMaturityDate = DateTools.getMaturityDate(MainPool.getString("PUTOUTDATE"),"M",Integer.parseInt(loanChangeBean.getNew_Para_Values()));
		// Hits when the recomputed maturity date is fewer than 2 days after the business date,
		// including dates already past.
		if(DateTools.getDays(sBusinessDate,sMaturityDate)<2){
			add(aList, Code);
		}
	}
	
	/***
	 * 正常余额为0:不允许操作
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkNormalBalance(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		String sNormalBalance = MainPool.getString("NORMALBALANCE");
		try {
			double dNormalBalance = DataConvert.toDouble(sNormalBalance);
			if(dNormalBalance==0){
				add(aList, Code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"<注:正常余额不为数字>");
			add(aList, Code);
		}
	}
	
	/***
	 * 品种是否存在此还款方式
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkBusinessType(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sInputOrgID = MainPool.getString("ORGID");
		if(sBusinessType.equals("")||sInputOrgID.equals("")){
			Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"<注:还款方式或入账机构为空>");
			add(aList, Code);
		}else if(loanChangeBean.getNew_Para_Values()==null||"".equals(loanChangeBean.getNew_Para_Values())){
			Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"<注:变更还款方式为空>");
			add(aList, Code);
		}else{
			// Business type name and return method name are read only for the messages and the
			// existence test.
			String sBusinessTypeName = queryString("select TypeName from business_type where TypeNo = ? and rownum = 1", sBusinessType);
			String sReturnTypeName = DataConvert.toString(queryString("select ItemName from code_library Where CodeNo = 'MainReturnMethod' and ItemNo = ? and rownum = 1", loanChangeBean.getNew_Para_Values()));
			if("".equals(sReturnTypeName)){
				Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"<注:没有该还款方式或参数为空>");
				add(aList, Code);
			}else{
				// RETURNMETHODENABLE is an @-delimited list; for example, a new method "2" passes
				// only if "@2@" appears in it.
				if(DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType, sInputOrgID).get("RETURNMETHODENABLE")).indexOf("@"+loanChangeBean.getNew_Para_Values()+"@")<0){
					Code.setAttribute("ITEMNAME",Code.getString("ITEMNAME")+"<注:"+sBusinessTypeName+"不支持"+sReturnTypeName+">");
					add(aList, Code);
				}
			}
		}
	}
	
	/**
	 * 贷款业务品种是否为1190030
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkBusinessOAChange(ArrayList<ICheckItem> aList ,ASValuePool Code)throws Exception{
		String sBusinessType = MainPool.getString("BUSINESSTYPE");// 产品编号
		// Compares the balance row's product code with a fixed code; checkBusinessTypeBySYD below
		// reads the contract's code instead.
		if("1190030".equals(sBusinessType)){
			add(aList, Code);
		}
	}
	
	/**
	 * 合同业务品种是否为1160050
	 * 
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkBusinessTypeBySYD(ArrayList<ICheckItem> aList,
			ASValuePool Code) throws Exception {
		String businessType = this.ContractPool.getString("BUSINESSTYPE");// 产品编号
		if ("1160050".equals(businessType)) {
			add(aList, Code);
		}
	}

	/**
	 * 试算变更后的贷款余额，下一还款日与变更生效日期相差1天时命中规则
	 * 
	 * 生效日期早于当前日期时按当前日期计算
	 * 
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkJXDaChange(ArrayList<ICheckItem> aList, ASValuePool Code)
			throws Exception {
		// 变更日期
		String sChangeDate = this.loanChangeBean.getEffect_date();

		// 若变更日期在当前日期之前，则设置变更日期为当前日期
		if (DateTools.getDays(this.sBusinessDate, sChangeDate) < 0) {
			// An effective date earlier than the business date is replaced by the business date.
			sChangeDate = this.sBusinessDate;
		}

		// 装载贷款余额算法所需要的数据
		LoanBalance loanBalance = new LoanBalance();
		loanBalance.SetLoanBalance(this.loanChangeBean.getPutoutNo(), this.sqlca.conn);

		// 变更数据
		LoanChange loanChange = LoanChangeConfig.getLoanChange(this.loanChangeBean.getChangeType());
		// The change is built in memory with status "0" and an empty serial number, only for the
		// trial run.
		loanChange.setChangeSerialNo("");
		loanChange.setObjectNo(this.loanChangeBean.getPutoutNo());
		loanChange.setObjectType("LoanBalance");
		loanChange.setChangeDate(sChangeDate);
		loanChange.setStatus("0");

		// 变更类型为010时按变更后参数试算
		if ("010".equals(this.loanChangeBean.getChangeType())) {
			// 变更后还款类型
			String sNewReturnType = "";
			// 变更后还款期
			String sNewReturnPeriod = "";

			// 可沿用原还款类型的列表
			String sRelativeCode = "";
			// 可沿用原还款期的列表
			String sAttribute1 = "";
			// 从code_library中读取变更参数配置
			String sql = "select ItemDescribe,ItemAttribute,RelativeCode,Attribute1 from code_library where CodeNo = 'ChangeArray' and IsInuse = '1' and ItemNo = ?";
			PreparedStatement ps = this.sqlca.conn.prepareStatement(sql);
			try {
				ps.setString(1, this.loanChangeBean.getNew_Para_Values());
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					sNewReturnType = rs.getString("ItemDescribe");
					sNewReturnPeriod = rs.getString("ItemAttribute");
					sRelativeCode = rs.getString("RelativeCode");
					sAttribute1 = rs.getString("Attribute1");
				}
				rs.close();
			} finally {
				ps.close();
			}

			// LOAN_BALANCE中的原还款类型
			String sOldReturnType = "";
			// 原还款期
			String sOldReturnPeriod = "";
			sql = "select RETURNTYPE,RETURNPERIOD from loan_balance where PutOutNo = ?";
			ps = this.sqlca.conn.prepareStatement(sql);
			try {
				ps.setString(1, this.loanChangeBean.getPutoutNo());
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					sOldReturnType = rs.getString("RETURNTYPE");
					sOldReturnPeriod = rs.getString("RETURNPERIOD");
				}
				rs.close();
			} finally {
				ps.close();
			}

			// 如果是允许的还款方式，则覆盖变更后还款方式
			if (DataConvert.toString(sRelativeCode).indexOf("@" + sOldReturnType + "@") != -1) {
				sNewReturnType = sOldReturnType;
			}

			// 如果是允许的还款期，则覆盖变更后还款期
			if (DataConvert.toString(sAttribute1).indexOf("@" + sOldReturnPeriod + "@") != -1) {
				sNewReturnPeriod = sOldReturnPeriod;
			}

			// 设置参数
			loanChange.inputParameters.put("MainReturnType".toUpperCase(),
					this.loanChangeBean.getNew_Para_Values());
			loanChange.inputParameters.put("ReturnType".toUpperCase(),
					sNewReturnType);
			loanChange.inputParameters.put("ReturnPeriod".toUpperCase(),
					sNewReturnPeriod);

			// With type 010 and object type LoanBalance, executeLS returns the executor's trial
			// result instead of null.
			loanBalance = executeLS(loanBalance, loanChange, this.sqlca.conn);
		}

		// 下一个还款日期-变更生效日期 =1 为命中规则
		if (DateTools.getDays(sChangeDate, loanBalance.getNextPayDate()) == 1) {
			add(aList, Code);
		}

	}

	/**
	 * 根据贷款变更试算贷款余额
	 * 
	 * @param arc
	 *            贷款余额信息类
	 * @param loanChange
	 *            贷款交易
	 * @param con
	 *            数据库连接
	 * @return 贷款余额
	 * @throws Exception
	 */
	private static LoanBalance executeLS(LoanBalance arc,LoanChange loanChange, Connection con) throws Exception {
		// Returns null when the object type is not LoanBalance or the change type is "100";
		// otherwise it runs the change type's executor.
		LoanBalance lb = null;
		if (loanChange.getObjectType().equals("LoanBalance")
				&& !loanChange.getChangeType().equals("100")) {
			ILoanChangeExecute executor = LoanChangeConfig.getILoanChangeExecute(loanChange.getChangeType());
			ArrayList<?> errorArray = executor.preCheck(arc, loanChange);
			// Only the first preCheck error is logged before the exception is thrown, and execute
			// runs only when preCheck reports none.
			if (errorArray.size() > 0) {
				// 只记录第一条错误
				Logger.log(errorArray.get(0) + "  ");
				throw new LoanException("出错!");
			} else {
				lb = executor.execute(arc, loanChange);

			}
		}
		return lb;
	}

	/****
	 * 控制不可以办理还款方式变更渠道
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkUallowChangeType(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		String sBusinessType = ContractPool.getString("BUSINESSTYPE");//品种
		// The configured value is an @-delimited list of business types that may not change their
		// return method in this channel.
		String sNoAllowChangeType = DataConvert.toString(sqlca.getString("select itemdescribe from code_library where codeno = 'ReturnType' and isinuse='1'"));
		if(sNoAllowChangeType.indexOf("@"+sBusinessType+"@")!=-1){
			String sBusinessTypeName = queryString("select TypeName from business_type where TypeNo = ? and rownum = 1", sBusinessType);
			// ITEMNAME is replaced, not appended to, so the message names only the product.
			Code.setAttribute("ITEMNAME",sBusinessTypeName+"在该渠道不允许还款方式变更");
			add(aList, Code);						
		}		
	}	
	
	/**
	 * 校验生效日期是否选取正确
	 * 还款期由非7变更为7时：
	 * 	生效日期在上次结息日后12天之后且在下次还款日前一天之前，
	 * 	或生效日期在下次还款日后12天之后，均为错误
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkChangeDate(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		if(MainPool==null){
			return;
		}
		String sEffectDate = loanChangeBean.getEffect_date();//生效日期 
		String sOldPara = loanChangeBean.getOld_Para_Values();//修改前参数
		String sNewPara = loanChangeBean.getNew_Para_Values();//修改后参数
		
		// The rule applies only when ReturnPeriod changes from any other value to "7".
		if(	"ReturnPeriod".equals(loanChangeBean.getChange_col_name()) &&	
				!"7".equals(sOldPara)&&	"7".equals(sNewPara)	){
			String sNexPayDate = MainPool.getString("NextPayDate");//下次还款日期
			String sLastInteDate = MainPool.getString("LastInteDate");//上次结息日期
			String sTempDate = DateTools.getRelativeDate(sNexPayDate,"D",-1);//下次还款前一天
			String sNextAppPayDate = DateTools.getRelativeDate(sNexPayDate, "D", 12);//下次还款日后12天
			String sLastAppPayDate = DateTools.getRelativeDate(sLastInteDate, "D", 12);//上次结息日后12天
			String sCurrDateAndOne = DateTools.getRelativeDate(sBusinessDate, "D", 1);//当前日期+1
		
			// Let L be the last interest date and N the next payment date. The effective date is
			// wrong if it falls after L+12 and before N-1, or after N+12.
			if(	((DateTools.getDays(sLastAppPayDate, sEffectDate)>0	//生效日期>上次结息日后12天
					&&	DateTools.getDays(sEffectDate, sTempDate)>0 ) 	//生效日期<下次还款日前一天
				|| DateTools.getDays(sNextAppPayDate, sEffectDate)>0		//生效日期	> 下次还款日后12天	
				 )											){ //生效日期错误
				// While L+12 is still after the business date, the message offers two windows;
				// otherwise it offers only N-1 to N+12.
				if(DateTools.getDays(sBusinessDate, sLastAppPayDate)>0){
					Code.setAttribute("ITEMNAME","生效日期只能取  "+sCurrDateAndOne
							+"至"+sLastAppPayDate +"  或者"
							+"  "+sTempDate+"至"+sNextAppPayDate +" "
							+"  之间的日期");					
				}else{
					Code.setAttribute("ITEMNAME","生效日期只能取  "+sTempDate
							+"至"+sNextAppPayDate +" 之间的日期");					
				}
				add(aList, Code);									
			}			
		}
	}
	
	
	
	/****
	 * 合同业务品种为1140140时命中规则
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkChangeType(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		// The guard tests MainPool, but the product code comes from ContractPool.
		if(MainPool==null){
			return;
		}	
		String sBusinessType = ContractPool.getString("BUSINESSTYPE");//品种
		if("1140140".equals(sBusinessType)){
			add(aList, Code);
		}
	}	
	
	/**
	 * 校验贷款变更后的数据是否在可变范围
	 * @param aList
	 * @param Code
	 * @throws Exception
	 */
	public void checkChangeTypeAllow(ArrayList<ICheckItem> aList ,ASValuePool Code) throws Exception{
		String sChangeType = loanChangeBean.getChangeType();//变更交易
		String sNewPara = loanChangeBean.getNew_Para_Values();//修改后参数
		String sContractNo = ContractPool.getString("SERIALNO");//合同流水号
		String sBusinessType = ContractPool.getString("BUSINESSTYPE");//品种
		String sSql = "";
		// Only this product is checked, and only for change types 010 and 030.
		if("1140140".equals(sBusinessType)){
			if("010".equals(sChangeType)){
				// For type 010, the allowed return types come from the price row whose customer
				// type matches the credit application's analyst record for this contract.
				sSql = " Select Sp.GoldLoanReturnType From Swcustomer_Price Sp Where businesstype = '"+sBusinessType+"' and Customertype In"
					+" (Select Ai.checkcustomertype From Analyst_Info Ai, Business_Apply Ba,Business_Contract bc"
					+" Where Ai.Objectno = Ba.Serialno And Bc.Relativeserialno = Ba.Serialno "
					+" And Ai.Objecttype = 'CBCreditApply'  And BC.Serialno = '"+sContractNo+"')"; 
				// Hits when the new value is missing from the @-delimited list; a null query
				// result converts to empty text, so it also hits.
				if( DataConvert.toString(sqlca.getString(sSql)).indexOf("@"+sNewPara+"@")<=-1){
					add(aList, Code);
				}				
			}else if("030".equals(sChangeType)){
				// For type 030, the same lookup reads the allowed loan terms in Max_Loan_Term.
				sSql = " Select Sp.Max_Loan_Term From Swcustomer_Price Sp Where businesstype = '"+sBusinessType+"' and Customertype In"
					+" (Select Ai.checkcustomertype From Analyst_Info Ai, Business_Apply Ba,Business_Contract bc"
					+" Where Ai.Objectno = Ba.Serialno And Bc.Relativeserialno = Ba.Serialno "
					+" And Ai.Objecttype = 'CBCreditApply'  And Bc.Serialno = '"+sContractNo+"')"; 
				if(DataConvert.toString(sqlca.getString(sSql)).indexOf("@"+sNewPara+"@")<=-1){
					add(aList, Code);
				}				
			}
		}
	}		
	
}
