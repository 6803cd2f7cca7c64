/*
 * Runs a configurable set of validation rules against one credit application and returns the rules
 * that failed as check items. init loads the application's related records into value pools:
 * customer, opinion, field survey, first contact, flow task, analyst and high-end analyst data,
 * score and, optionally, house records. It also reads the active rule rows from CODE_LIBRARY.
 * getLogicHashMap calls init, groups the rule rows by item number and, for each remaining row,
 * either calls by reflection the public method named in ATTRIBUTE4 or evaluates a "!" expression
 * through runMethod. Each check reads the shared pools, may run its own queries on Sqlca, and
 * reports a failure through add, where bAlarmOnly decides the message level.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.app.massige.SenderMasage;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.script.AmarInterpreter;
import com.seldetia.util.CallDSDEUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MainPool, FlowPool, Result, ObjectNo, ObjectType and Sqlca are not declared here and come from
 * LogicCheck. Rule rows reach the public check methods by name through reflection, with the
 * parameter types (ArrayList, ASValuePool) or (ArrayList, ArrayList). Renaming a check or changing
 * its parameters silently breaks every rule row that names it.
 */
public class BusinessApplyCheck extends LogicCheck{
	/**
	 * Row of IND_INFO for the application's customer, filled in init; many checks return early
	 * when it is null.
	 */
	private ASValuePool IndPool = null;								//客户基本信息
	/**
	 * Rule rows selected in init; getLogicHashMap later removes child rows from it, leaving only
	 * top-level and group-head rows.
	 */
	public ArrayList<ASValuePool> CheckCode = null;					//需要校验的代码
	/**
	 * FLOW_OPINION row whose SerialNo equals the task number; a PhaseChoice of "020" turns on
	 * bAlarmOnly.
	 */
	public ASValuePool OpinionPool = null;								//业务申请意见书
	/**
	 * The ind_relative row with the lowest serialno for the object; only checkRuleFlag reads its
	 * RuleFlag.
	 */
	public ASValuePool OtherRelativePool = null;						//其他联系人信息
	/**
	 * Latest field survey row for the application, chosen by the highest SerialNo among rows with
	 * that RelativeSerialNo.
	 */
	public ASValuePool SurveyInfo = null; 
	/**
	 * Business date from SystemConfig; it is concatenated into queries and compared as a string
	 * against date columns, so its format must match theirs.
	 */
	public String sBusinessDate ="";									//系统时间
	/**
	 * When true, add reports items whose ATTRIBUTE3 is empty with the level "Alarm" instead of
	 * ATTRIBUTE2.
	 */
	public boolean bAlarmOnly = false;									//是否是报警
	/**
	 * analyst_info row for this object number and object type; several checks fall back to it when
	 * no high-end analysis exists.
	 */
	public ASValuePool sAnalystInfo = null;								//分析信息
	/**
	 * card_count_info row for the application at the phase mapped in init; checkAge returns early
	 * without it.
	 */
	public ASValuePool ScorePool = null;								//评分结果
	/**
	 * highanalyst_info row for the object; when present, several checks prefer its values or skip
	 * entirely.
	 */
	public ASValuePool sHighAnalystInfo = null;							//高端分析信息
	/**
	 * house_property_info rows ordered by serialno, loaded only when CallDSDEUtils.ficoSwitch() is
	 * true; otherwise the field stays null.
	 */
	public ArrayList<ASValuePool> housePropertyInfo = null;				//房产信息
	//初始化所需信息
	protected void init(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
		// The parent's setup runs first, and MainPool is read immediately after it.
		super.init(sObjectType,sObjectNo,Sqlca);
		String sSql ="";
		String sCustomerID = MainPool.getString("CUSTOMERID");
		String sSerialNo=MainPool.getString("SERIALNO");
		// Customer data for IndPool is keyed by the application's CUSTOMERID.
		sSql = " select * from IND_INFO where CustomerID = '"+sCustomerID+"'";
		IndPool = createDataPool(sSql, Sqlca.conn);
		
		String sBusinessType = MainPool.getString("BUSINESSTYPE");						//获取当前业务品种
		String sPhaseNo = DataConvert.toString((String) super.getAttribute("PhaseNo")); //获取当前阶段编号
		String sTaskNo = DataConvert.toString((String) super.getAttribute("TaskNo"));	//获取当前任务号
		String sBackCredit = DataConvert.toString((String) super.getAttribute("BackCredit"));	//拖回标识
		String sSurveyFlag = "";
		
		// A BackCredit attribute of "1" puts the whole run into alarm mode; the opinion's
		// PhaseChoice below can set the same flag.
		if("1".equals(sBackCredit)) bAlarmOnly = true;									//打返回标志
		
		String sPhaseAction = DataConvert.toString((String)super.getAttribute("PhaseAction"));
		sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn); 						//获取系统时间
		sSql=" select * from FLOW_OPINION where SerialNo = '"+sTaskNo+"'";
		OpinionPool = createDataPool(sSql, Sqlca.conn);
		// The subquery picks the highest SerialNo among survey rows linked to this application, so
		// only the latest survey is checked.
		sSurveyFlag = "select * from Fieldsurvey_Info where SerialNo = (select max(SerialNo) from Fieldsurvey_Info where RelativeSerialNo = '"+sSerialNo+"') ";
		SurveyInfo = createDataPool(sSurveyFlag, Sqlca.conn);
		
		// The contact query uses the object number passed in, not the application SERIALNO read
		// from MainPool.
		sSurveyFlag = "select * from ind_relative where serialno = (select min(serialno) from ind_relative where objectno = '"+sObjectNo+"')";
		OtherRelativePool = createDataPool(sSurveyFlag,Sqlca.conn);
		
		// OpinionPool is null-tested first because no opinion row may exist for this task.
		if(OpinionPool != null && OpinionPool.getString("PhaseChoice").equals("020"))
			bAlarmOnly = true;
		
		//流程池
		sSql =" select * from FLOW_TASK where SerialNo = '"+sTaskNo+"' ";
		// The flow task row is stored in the inherited FlowPool and gets the current user id added
		// as an attribute; later checks read PHASENO and FLOWNO from it.
		FlowPool = createDataPool(sSql, Sqlca.conn);
		FlowPool.setAttribute("CurUserID",DataConvert.toString((String)super.getAttribute("CurUserID")));

		//分析信息
		sSql = " select * from analyst_info where objectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"' ";
		sAnalystInfo = createDataPool(sSql, Sqlca.conn);
		//高端分析信息
		sSql = " select * from highanalyst_info where objectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"' ";
		sHighAnalystInfo = createDataPool(sSql, Sqlca.conn);
		
		// Scores are read from an earlier phase: 0040 reads the 0010 score and 0050 reads the 0040
		// score. For any other phase the query asks for PhaseNo '' instead.
		String sReflectPhaseNo ="";
		if("0040".equals(sPhaseNo)){
			sReflectPhaseNo = "0010";
		}else if("0050".equals(sPhaseNo)){
			sReflectPhaseNo = "0040";
		}
		//评分结果表
		sSql = "select * from card_count_info where ApplySerialNo = '"+sSerialNo+"' and  PhaseNo='"+sReflectPhaseNo+"'";
		ScorePool = createDataPool(sSql, Sqlca.conn);
		
		// Keeps rows of code CBCreditApplyCheck that are in use and whose ItemDescribe contains
		// the business type, is null or is 'All'. For example, with type 1010010 a row with
		// ItemDescribe "1010010,1010140" is kept.
		sSql=" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBCreditApplyCheck' and isInUse = '1' " +
				" and (ItemDescribe like '%"+sBusinessType+"%' or ItemDescribe is null or ItemDescribe = 'All') ";
		// Attribute5 restricts a rule to phases, and Attribute6 excludes it for phase actions;
		// null or 'All' means no restriction. ItemAttribute below excludes business types, so a
		// row listing 1010010 there is dropped for 1010010 applications.
		sSql  = sSql+" and (Attribute5 like '%"+sPhaseNo+"%' or Attribute5 is null or Attribute5 = 'All') ";
		sSql  = sSql+" and (Attribute6 not like '%"+sPhaseAction+"%' or Attribute6 is null or Attribute6 = 'All') ";
		sSql  = sSql+" and (ItemAttribute not like '%"+sBusinessType+"%' or ItemAttribute is null)  ";
		// Only for flow CB0052, Attribute8 can also exclude a rule for the current phase.
		if("CB0052".equals(DataConvert.toString((String)FlowPool.getAttribute("FLOWNO"))))
			sSql  = sSql+" and (Attribute8 not like '%"+sPhaseNo+"%' or Attribute8 is null)  ";
		
		// In phase 0055 only rules that explicitly list the phase in Attribute5 remain; rows with
		// a null or 'All' Attribute5 are dropped.
		if("0055".equals(sPhaseNo)){
			sSql  = sSql+" and ( Attribute5  like '%"+sPhaseNo+"%' )  ";
		}
		// Ordering by ItemNo is required: grouping in getLogicHashMap assumes each child row
		// directly follows its four-character parent.
		sSql=sSql+" Order by ItemNo";
		System.out.println("CheckCode="+sSql);
		CheckCode = createDataSet(sSql, Sqlca.conn);
		
		// House records are loaded only under the same switch that checkHouseCertificate and
		// checkOwnerHouseCertificate test before reading housePropertyInfo.
		if(CallDSDEUtils.ficoSwitch()){
			housePropertyInfo = createDataSet("select * from house_property_info h where h.objectno = '"+sObjectNo+"' order by h.serialno", Sqlca.conn);
		}
		
	}
	
	//处理方法
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,String sObjectNo,Transaction Sqlca)throws Exception {
		// init must run here because every check depends on the pools it fills and on the rule
		// list in CheckCode.
		init(sObjectType, sObjectNo, Sqlca);
		
		// Result is rebuilt on every call, so it only holds items failed during this run.
		Result = new ArrayList<ICheckItem>();
		Map<String, ArrayList<ASValuePool>> map = new HashMap<String, ArrayList<ASValuePool>>();  
		// A row whose ITEMNO has four characters heads a group, and the rows right after it whose
		// ITEMNO starts with those characters become its children. For example, rows 1010, 101001,
		// 101002, 1020 produce the map entry 1010 → [101001, 101002] and leave CheckCode as 1010,
		// 1020.
		for(int i=0;i<CheckCode.size();i++){            
			if(CheckCode.get(i).getString("ITEMNO").length()==4){                
				//获取pool中第二级菜单的信息
				ArrayList<ASValuePool> resultTemp=new ArrayList<ASValuePool>();
				for(int j=i+1;j<CheckCode.size()&&CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim());j++){                    
					resultTemp.add(CheckCode.get(j));
					// Each child is removed from CheckCode, and j is stepped back so the next row,
					// which moved into slot j, is tested next. The loop stops at the first row
					// without the prefix.
					CheckCode.remove(j);
					j--;
				}                
				// Only heads that have children get a map entry; the head itself stays in
				// CheckCode and is the row that runs the check.
				if(resultTemp.size()>0){ 
					map.put(CheckCode.get(i).getString("ITEMNO"), resultTemp);                     
				}            	
			}        	
		}  
		
		// Methods are found at runtime by name on the actual class, so a subclass can supply extra
		// checks; getMethod only finds public methods.
		Class<?extends BusinessApplyCheck> clazz = getClass();
		//执行检查
		for(ASValuePool asvPool:CheckCode){
			try{
				//已配置校验方法且关联校验项未命中时执行校验
				if(!asvPool.getString("ATTRIBUTE4").trim().equals("")&&!isExist(Result, asvPool.getString("RELATIVECODE"))){
					//校验处
					if(asvPool.getString("ATTRIBUTE4").trim().startsWith("!")){
						Method method=clazz.getMethod("runMethod", new Class[]{ArrayList.class,ASValuePool.class});
						method.invoke(this, Result,asvPool);
					}else{
						// A row without children calls the (ArrayList, ASValuePool) form with the
						// row itself. A group head calls the (ArrayList, ArrayList) form with its
						// children, and the check then chooses which child to report.
						if(map.get(asvPool.getString("ITEMNO"))==null){
							Method method=clazz.getMethod(asvPool.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ASValuePool.class});
							method.invoke(this, Result,asvPool);
						}else{
							Method method=clazz.getMethod(asvPool.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ArrayList.class});
							method.invoke(this, Result,map.get(asvPool.getString("ITEMNO")));
						}
					}
				}
							
				// A row with a one-character ITEMNO is always added to Result after its optional
				// check, so it always appears in the output.
				if(asvPool.getString("ITEMNO").length()==1){
					add(Result,asvPool);					
				}

			}catch(Exception ex){
				// Any failure, including a missing method or an exception thrown inside a check,
				// is rethrown as a new Exception naming the item number and name. The original
				// exception is only printed, not attached.
				ex.printStackTrace();
				throw new Exception("在执行校验"+asvPool.getString("ITEMNO")+" "+asvPool.getString("ITEMNAME")+"时出错！");
			}
		}
		return Result;
	}
	
	/**
	 * 添加校验代码
	 */
	protected void add(ArrayList<ICheckItem> Result,ASValuePool CheckItem) throws Exception{
		// Builds one CheckItem from the rule row's ITEMNO and ITEMNAME, with a level taken from
		// ATTRIBUTE2 or the fixed "Alarm".
		String sAttection = CheckItem.getString("ATTRIBUTE3");
		// In alarm mode, rows that have an ATTRIBUTE3 keep their ATTRIBUTE2 level, and all other
		// rows, including those where ATTRIBUTE3 is null, are reported as "Alarm".
		if(bAlarmOnly){
			if(sAttection != null && !sAttection.equals("")){
				Result.add(new CheckItem(CheckItem.getString("ITEMNO"),CheckItem.getString("ITEMNAME"),CheckItem.getString("ATTRIBUTE2")));	
			}else{
				Result.add(new CheckItem(CheckItem.getString("ITEMNO"),CheckItem.getString("ITEMNAME"),"Alarm"));	
			}
		}else{
			Result.add(new CheckItem(CheckItem.getString("ITEMNO"),CheckItem.getString("ITEMNAME"),CheckItem.getString("ATTRIBUTE2")));	
		}
	}
	
	/**
	 * 添加校验代码
	 */
	protected void add(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asValuePool,ArrayList<String> arrayList) throws Exception{
		// Reports each child row whose trimmed ATTRIBUTE4 equals one of the codes a group check
		// produced. For example, codes ["2"] report only the child configured with ATTRIBUTE4 "2".
		// An empty list reports nothing, and every matching child and code pair adds one entry.
		for(int i=0;i<asValuePool.size();i++){
			for(int j=0;j<arrayList.size();j++){
				if((asValuePool.get(i).getString("ATTRIBUTE4").trim()).equals(arrayList.get(j))){
					this.add(Result, asValuePool.get(i));				
				}
			}
		}
	}
	
	/**
	 * 运行特殊方法，以!开头，后面紧跟方法名
	 */
	public void runMethod(ArrayList<ICheckItem> Result,ASValuePool asvPool)throws Exception{   	
		// Handles an ATTRIBUTE4 such as "!name(args)": it fills in application values, evaluates
		// the text with AmarInterpreter, and reports the row unless the result says true.
		AmarInterpreter amar=new AmarInterpreter();
		String ATTRIBUTE4=asvPool.getString("ATTRIBUTE4").trim();
		//判断该方法是否有配置参数
		int iBegin=ATTRIBUTE4.indexOf("(");
		int iEnd=ATTRIBUTE4.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+ATTRIBUTE4.length()+"  "+ATTRIBUTE4.substring(iBegin+1,iEnd));
		// The expression is accepted only when ")" is the last character and does not come before
		// "(". For example, "!f(#BUSINESSSUM,1)" passes, while "!f(1) x" throws the configuration
		// error below.
		if(iEnd>=iBegin&&iEnd+1>=ATTRIBUTE4.length()){
			String sParm=ATTRIBUTE4.substring(iBegin+1,iEnd);
			// Arguments are split on commas, and each one is checked separately for the "#"
			// prefix.
			String[] asParms=StringFunction.toStringArray(sParm, ",");
			System.out.println("方法替换前："+ATTRIBUTE4);
			String sNewParm=sParm;
			for(int i=0;i<asParms.length;i++){
				if(asParms[i]==null)
					throw new Exception("方法参数不能为空！");
				//以#开头的参数取申请信息中对应字段的值
				if(asParms[i].startsWith("#")){
					sNewParm=StringFunction.replace(sNewParm,asParms[i],MainPool.getString(asParms[i].substring(1).trim()));
				}
			}
			// The rewritten argument text is put back into the full expression, which keeps its
			// leading "!" and method name.
			ATTRIBUTE4=StringFunction.replace(ATTRIBUTE4, sParm, sNewParm);
			System.out.println("方法替换后："+ATTRIBUTE4);
			// A null interpreter result is treated as an empty string, so it counts as a failure
			// below.
			String sResult=amar.explain(Sqlca, ATTRIBUTE4).toStringValue();
			if(sResult==null) sResult = "";
			System.out.println("运行结果："+sResult);
			// The check passes only if the result contains "TRUE" in any letter case; any other
			// value, including empty, reports the row.
			if(!sResult.toUpperCase().contains("TRUE"))
				add(Result, asvPool);
		}else{
			throw new Exception("方法配置出错，请重新配置！");
		}
	}
	
	/**
	 * 判断校验项序号是否已被校验
	 */
	protected boolean isExist(ArrayList<ICheckItem> Result,String sCheckId) throws Exception{
		// Answers whether any item already in Result has a CheckNo listed in the comma-separated
		// sCheckId; a null or empty list always answers false.
		boolean bExist=false;
		String[] as_temp=null;
		if(sCheckId==null || sCheckId.equals("")) return bExist;
		else
			as_temp=sCheckId.split(",");
		
		for(int i=0;i<Result.size();i++){
			// The cast requires every entry in Result to be a CheckItem, which holds for entries
			// created by add.
			CheckItem checkitem=(CheckItem)Result.get(i);
			for(int j=0;j<as_temp.length;j++)
				if(checkitem.CheckNo.equals(as_temp[j]))
					return true;
		}
		return bExist;
	}
	//...................基本资料校验......................
	/**
	 * 客户信息校验，1、客户信息不存在 IF：CustomerID为空或IndPool为空 THEN
	 */
	public void checkCustomerExist(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Fails when the application has no customer id or no IND_INFO row was found for it.
		if(MainPool.getString("CUSTOMERID").equals("") || IndPool == null)
			add(Result, asvPool);
	}
	
	/**
	 * 客户信息校验，1、客户信息未补充完毕 IF：TempSaveFlag != 2 THEN
	 */
	public void checkCustomerIS(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		//客户信息未补充完毕1010
		if(IndPool !=null && !IndPool.getString("TEMPSAVEFLAG").equals("2"))
			add(Result, asvPool);
	}
	
	/**
	 * 客户信息校验，1、证件号码长度超过18位
	 * @throws Exception
	 */
	public void checkCustomerCertID(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Only the length is tested here: a CERTID longer than 18 characters fails.
		if(IndPool == null) return;
		if(IndPool.getString("CERTID").length()>18){
			add(Result, asvPool);
		}
	}
	
	/**
	 * 客户信息校验，1、证件号码存在于用户关系表中 IF：CertID在用户关系表中 THEN
	 * @throws Exception
	 */
	public void checkCustomerApplicant(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool == null) return;
		String sCertID = IndPool.getString("CERTID");
		// Any User_Relationship row with the same CERTID fails the check; a count of "0" passes.
		String sSQL =" select count(*) from User_Relationship where certid='"+sCertID+"' ";
		if(!"0".equals(Sqlca.getString(sSQL))){
			add(Result, asvPool);
		}
	}
	
	/**
	 * 客户校验：1、18位身份证与出生日期不一致
	 * @throws Exception
	 */
	public void checkCustomerCertID18(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool == null) return;
		String sCertID = IndPool.getString("CERTID");
		//证件类型为"居民身份证"，执行该校验
		if("Ind01".equals(DataConvert.toString(IndPool.getString("CERTTYPE")))){
			String sBirthDay = IndPool.getString("BIRTHDAY");
			if(sBirthDay!=null){
				// Slashes are removed from the birthday so that "yyyy/mm/dd" becomes the eight
				// digits compared below.
				sBirthDay = sBirthDay.replaceAll("/", "");
			}else{
				sBirthDay="";
			}
			//如果18位身份证与出生日期不一致
			if(sCertID!=null && sCertID.length() == 18 && sBirthDay!=null && sBirthDay.length() == 8
					&& !sCertID.substring(6,14).equals(sBirthDay)){
				add(Result, asvPool);
			}
		}
	}
	
	/**
	 * 校验业务申请时补录时至少为两个工作伙伴和三个近亲属或直系亲属。 IF：1、工作伙伴人数小于2 THEN 2、亲属信息人数小于3 THEN
	 */
	public void checkRelativeCount(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Counts the application's contacts of type_relative '01' and '02'. Fewer than 2 of the
		// first yields code "1", fewer than 3 of the second yields code "2". For example, counts 1
		// and 3 give ["1"], so only the child configured with "1" is reported.
		if(MainPool==null)return;
		double iRelative=0.0;
		ArrayList<String> asResult = new ArrayList<String>();;
		String sSql = "select count(*) from ind_relative where objectno = '"+MainPool.getString("SERIALNO")+"' and type_relative = '01' ";
		iRelative = DataConvert.toDouble(Sqlca.getString(sSql));
		String sSql1 = "select count(*) from ind_relative where objectno = '"+MainPool.getString("SERIALNO")+"' and type_relative = '02' "; 
		double iRelative1 = DataConvert.toDouble(Sqlca.getString(sSql1));
		if(iRelative<2)
			asResult.add("1");
		if(iRelative1<3)
			asResult.add("2");		
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 指定额度线下，联系人中不存在关系为3的联系人时校验不通过
	 */
	public void checkWorkmateCount(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Applies only under one fixed LINEID: fails when no contact has type_relative '02' and
		// relationship '3'.
		if(MainPool==null)return;
		double iType=0.0;
		String sSql= "";
		if("RL20151210000001".equals(MainPool.getString("LINEID"))){
				sSql = "select count(*) from ind_relative where objectno='"+MainPool.getString("SERIALNO")+"' and type_relative = '02'  and relationship = '3' ";
			iType = DataConvert.toDouble(Sqlca.getString(sSql));
			if(iType==0)
				add(Result, asvPool);
		}
	}
	
	/**
	 * 校验客户信息：1、客户所在区域选择为“厦门市外” 2、客户单位地址与征信报告单位地址相同时 3、客户家庭地址与征信报告住宅地址相同时
	 */
	public void checkCustomerInfo(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// CustomerLocation "020" yields code "1". The work and family addresses are compared with
		// the employer and residence addresses in the newest credit-report records, picked by
		// gettime descending and rownum 1; an exact match yields code "2" or "3".
		if(IndPool==null)return;
		ArrayList<String> asResult = new ArrayList<String>();
		if(IndPool.getString("CustomerLocation").equals("020")){
			asResult.add("1");			
		}
		String sCertID = IndPool.getString("CertID");
		String sTempNo = "";
		
		String sSqlWorkAdd = IndPool.getString("WorkAdd");
		sTempNo = "select employeraddress from (select * from icrprofessional where reportno in (select reportno from ReportBaseInfo where certno='" + sCertID +"')  order by gettime desc ) where rownum=1 ";
		if(Sqlca.getString(sTempNo).equals(sSqlWorkAdd)){
			asResult.add("2");
		}
		
		String sSqLFamilyAdd = IndPool.getString("FamilyAdd");
		sTempNo = "select address from (select * from icrresidence where reportno in (select reportno from ReportBaseInfo where certno='" + sCertID +"') order by gettime desc ) where rownum=1 ";
		if(sSqLFamilyAdd.equals(Sqlca.getString(sTempNo))){
			asResult.add("3");
		}
				
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 征信报告校验逻辑：1、征信报告中存在5万元额度以下未结清的贷款记录 2、征信报告中存在5万元额度以下6个月内结清的贷款记录
	 */
	public void checkVouchInfo(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Looks in the customer's credit report for loans with a credit limit of at most 50000.
		// Any unsettled such loan yields code "1", and one settled within the last six months
		// yields code "2". The date is compared as a 'yyyy/mm/dd' string.
		if(IndPool==null)return;
		ArrayList<String> asResult = new ArrayList<String>();
		String sCertID = IndPool.getString("CertID");
		String sSql = "";
				sSql = "select count(*) from icrloaninfo where creditlimitamount <=50000 and state='未结清' and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') ";
		if(!Sqlca.getString(sSql).equals("0")){
			asResult.add("1");			
		}
		sSql = "select count(*) from icrloaninfo where creditlimitamount <=50000 and state='已结清'  and stateenddate > to_char(add_months(SYSDATE, -6), 'yyyy/mm/dd') and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') ";;
		if(!Sqlca.getString(sSql).equals("0")){
			asResult.add("2");
		}
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 业务品种1010010校验：1、客户类型010且征信报告中存在5万元额度以下未结清的贷款记录 2、客户类型060且存在未结清的个人住房贷款 3、客户类型060且存在个人住房贷款
	 */
	public void checkCustomerInfo2(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Runs only when the customer record's BusinessType is 1010010, and the codes depend on
		// EmployeeType. Type 010 with an unsettled loan of limit 50000 or less yields "1". Type
		// 060 with an unsettled housing loan yields "2", and type 060 with any housing loan yields
		// "3".
		if(IndPool==null || !IndPool.getString("BusinessType").equals("1010010"))return;
		ArrayList<String> asResult = new ArrayList<String>();
		String sCertID = IndPool.getString("CertID");
		String sEType = IndPool.getString("EmployeeType");
		String sSql = "";
		if(sEType.equals("010")){
			sSql = "select count(*) from icrloaninfo where creditlimitamount <=50000 and state='未结清' and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') ";
			if(!Sqlca.getString(sSql).equals("0")){
				asResult.add("1");								
			}
		}
		if(sEType.equals("060")){
			sSql = "select count(*) from icrloaninfo where type='个人住房贷款' and state='未结清' and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') ";
			if(!Sqlca.getString(sSql).equals("0")){
				asResult.add("2");								
			}
			sSql = "select address from (select * from icrresidence where reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') order by gettime desc) where rownum='1' ";
			Sqlca.getString(sSql);
			sSql = "select count(*) from icrloaninfo where type='个人住房贷款' and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"')";
			if(!Sqlca.getString(sSql).equals("0")){
				asResult.add("3");								
			}
		}
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 住房贷款校验：1、存在期数超过24期的个人住房贷款 2、存在6个月前开立的个人住房贷款 3、存在12个月前已结清的个人住房贷款
	 */
	public void checkRoomInfo(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Runs only for customer business types 1010090 and 1010100, looking at housing loans in
		// the credit report. More than 24 periods (after removing the '期' character) yields code
		// "1". Opened six or more months ago yields "2". Settled at least twelve months ago yields
		// "3".
		if(IndPool==null)return;
		ArrayList<String> asResult = new ArrayList<String>();
		String sBusinessType = DataConvert.toString(IndPool.getString("BusinessType"));
		if(!("1010090".equals(sBusinessType)|| "1010100".equals(sBusinessType)))
			return ;
		String sCertID = IndPool.getString("CertID");
		String sSql = "select count(*) from icrloaninfo where type='个人住房贷款' and replace(paymentcyc,'期','') >24 and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') ";
		if(!Sqlca.getString(sSql).equals("0")){
			asResult.add("1");			
		}
		sSql = "select count(*) from icrloaninfo where type='个人住房贷款' and opendate <= to_char(add_months(SYSDATE, -6), 'yyyy/mm/dd') and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"') ";
		if(!Sqlca.getString(sSql).equals("0")){
			asResult.add("2");
		}
		sSql = "select count(*) from icrloaninfo where type='个人住房贷款' and state='已结清' and stateenddate <= to_char(add_months(SYSDATE, -12), 'yyyy/mm') and reportno=(select reportno from ReportBaseInfo where certno='"+sCertID+"')";
		if(!Sqlca.getString(sSql).equals("0")){
			asResult.add("3");
		}
		add(Result, asvPool,asResult);
		return ;
	}
	
	/**
	 * 配偶校验，当前无校验项
	 */
	public void checkMarrow(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Always passes an empty code list, so for a customer record this check never reports
		// anything.
		if(IndPool==null)return;
		ArrayList<String> asResult = new ArrayList<String>();
		add(Result, asvPool,asResult);
		return;
	}
	
	/**
	 * 校验业务申请：IF：指定额度线下，客户单位所在地区为空 THEN 
	 */
	public void checkCorpArea(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Applies only under one fixed LineID, and fails when the customer's CorpArea is empty.
		if(MainPool==null)return;
		if(IndPool==null)return;
		if (!DataConvert.toString(MainPool.getString("LineID")).equals("RL20141128000002"))return;		
		String sCheckResult = DataConvert.toString(IndPool.getString("CorpArea"));
			if (sCheckResult.equals("") || sCheckResult==null){
				add(Result, asvPool);
			}
	}
	
	/**
	 * 贷款申请信息校验，1、申请信息不存在或未补充完毕 IF：TempSaveFlag != 2 THEN
	 */
	public void checkApplyBasicInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		//贷款申请未补充完毕1020
		if(MainPool==null || !MainPool.getString("TEMPSAVEFLAG").equals("2"))
			add(Result, asvPool);
	}
	
	/**
	 * 校验业务申请：1、客户经理必须为（渠道经理/业务经理） 2、客户经理为当前渠道经理或管户经理/业务经理 
	 */
	public void checkApplySaleInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Runs only when both the channel and the operating user are set. It fails when
		// SALE_MANAGER has no row for that user in that channel with WorkType 01 or 03.
		if(MainPool==null)return;
		String sSql="";
		String sChannelCode=MainPool.getString("SALETEAMID");
		String sOperateUserID=MainPool.getString("OPERATEUSERID");
		String sTempResult ="";
		//1、客户经理必须为（渠道经理/业务经理）
		sSql= " select SerialNo from SALE_MANAGER where SerialNo='"+sOperateUserID+"' and BelongOrg='"+sChannelCode+"' and (WorkType='01' or WorkType='03')";
		if(!"".equals(sChannelCode) && !"".equals(sOperateUserID)){
			sTempResult = DataConvert.toString(Sqlca.getString(sSql));
			//2、客户经理为当前渠道经理或管户经理/业务经理 
			if("".equals(sTempResult)){
				add(Result,asvPool);				
			}
		}
	}
	
	/**
	 * 校验业务申请：2、经理不在离职期内（包括还未入职时间）
	 */
	public void checkApplySaleInfo2(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Passes when the manager row has no GetTime or no TermTime, or when the business date
		// lies within GetTime and TermTime inclusive. All comparisons are string comparisons of
		// dates, and the check is skipped when no operating user is set.
		if(MainPool==null)return;
		String sSql="";
		String sOperateUserID=MainPool.getString("OPERATEUSERID");
		String sTempResult ="";
		//2、经理不在离职期内（包括还未入职时间）
		sSql= " select SerialNo from SALE_MANAGER where SerialNo='"+sOperateUserID+"' and ( (GetTime is null or TermTime is null) or ( GetTime <= '"+sBusinessDate+"' and TermTime >= '"+sBusinessDate+"')) and (WorkType='01' or WorkType='03') ";
		if(!"".equals(sOperateUserID)){
			sTempResult = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sTempResult)){
				add(Result,asvPool);				
			}
		}
	}
	
	/**
	 * 校验业务申请：3、当前营销经理具备所选的贷款品种渠道权限 
	 */
	public void checkApplySaleInfo3(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// The manager's qualification must contain the business type as a substring, and the
		// returned serial must equal the user id. Missing rows are turned into "" so that they
		// fail, as long as the type and user are both set.
		if(MainPool==null)return;
		String sOperateUserID=MainPool.getString("OPERATEUSERID");
		String sBusinessType=MainPool.getString("BUSINESSTYPE");
		//3、当前营销经理具备所选的贷款品种渠道权限 
		String sSql = " select serialno from sale_manager where (WorkType='01' or  WorkType='03') and serialno='"+sOperateUserID+"' and qualification like '%"+sBusinessType+"%' ";
		String sTempResult = Sqlca.getString(sSql);
		if(sTempResult==null) sTempResult="";
		if(!"".equals(sBusinessType) && !"".equals(sOperateUserID) && !sTempResult.equals(sOperateUserID)){
				add(Result,asvPool);
		}
	}
	
	/**
	 * 校验业务申请：业务助理必须属于当前渠道
	 */
	public void checkApplySaleInfo4(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Same channel test as for the manager, but for the business assistant with WorkType 02 or
		// 04.
		if(MainPool==null)return;
		String sSql="";
		String sChannelCode=MainPool.getString("SALETEAMID");
		String sBusinessAssistant=MainPool.getString("BUSINESSASSISTANT");
		String sTempResult ="";
		//业务助理必须属于当前渠道
		sSql= " select SerialNo from SALE_MANAGER where SerialNo='"+sBusinessAssistant+"' and BelongOrg='"+sChannelCode+"' and (WorkType='02' or WorkType='04') ";
		if(!"".equals(sChannelCode) && !"".equals(sBusinessAssistant)){
			sTempResult = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sTempResult)){
				add(Result,asvPool);				
			}
		}
	}
	
	/**
	 * 校验业务申请：业务助理不在离职期内
	 */
	public void checkApplySaleInfo5(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Same employment-window test as checkApplySaleInfo2, applied to the business assistant
		// with WorkType 02 or 04.
		if(MainPool==null)return;
		String sSql="";
		String sBusinessAssistant=MainPool.getString("BUSINESSASSISTANT");
		String sTempResult ="";
		//2 业务助理不在离职期内（包括还未入职时间）
		sSql= " select SerialNo from SALE_MANAGER where SerialNo='"+sBusinessAssistant+"' and ( (GetTime is null or TermTime is null) or ( GetTime <= '"+sBusinessDate+"' and TermTime >= '"+sBusinessDate+"')) and (WorkType='02' or WorkType='04') ";
		if(!"".equals(sBusinessAssistant)){
			sTempResult = DataConvert.toString(Sqlca.getString(sSql));
			if("".equals(sTempResult)){
				add(Result,asvPool);				
			}
		}
	}
	
	/**
	 * 校验：检查当前客户是否存在1010类在贷业务
	 */
	public void check114Business(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Fails if any loan_balance row for the customer has a business type starting with 1010
		// and loan status 0, 1, 4 or 5; only the first row is read.
		if(MainPool==null)return;
		String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		ASResultSet rs = null;
		String sSql ="";
		sSql = " select * From loan_balance lb where lb.businesstype like '1010%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+sCustomerID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			add(Result,asvPool);
		}
		rs.close();
	}
	
	/**
	 * 检查是否填写意见
	 */
	public void checkOpinion(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Fails when init found no opinion row for the current task.
		if(MainPool==null)return;
		if(OpinionPool==null)
			add(Result,asvPool);
	}
	
	/**
	 * 校验销售信息 1、渠道与业务归属机构不匹配  2、客户经理为空  IF：  1、业务归属机构为空  2、渠道为空  3、渠道类型不为01、02、05
	 * @throws Exception 
	 */
	public void checkSellInfo(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Code "1" is set when the organisation or channel is empty, when ORG_INFO has no such
		// OrgID, or when the channel is not of type 01, 02 or 05. Code "2" is set when no
		// operating user is set.
		if(MainPool==null)return;
		String sOperateOrgID="",sChannelCode="",sOperateUserID="",sSql="";
		ArrayList<String> asResult = new ArrayList<String>();
		
		sOperateOrgID=MainPool.getString("OPERATEORGID");
		sChannelCode = MainPool.getString("SALETEAMID");
		sOperateUserID = MainPool.getString("OPERATEUSERID");
		
		sSql= " select OrgID from ORG_INFO where OrgID='"+sOperateOrgID+"'";
		String sSql1 = " select ChannelCode from SALE_CHANNEL where ChannelCode='"+sChannelCode+"' and ChannelType in ('01','02','05')";
		
		if(sOperateOrgID.equals("") || sChannelCode.equals("")){
			asResult.add("1");
		}else{
				if (DataConvert.toString(Sqlca.getString(sSql)).equals("") || DataConvert.toString(Sqlca.getString(sSql1)).equals("")){	//业务归属机构或渠道不存在
					asResult.add("1");
				}
		}
		
		if("".equals(sOperateUserID)){
			asResult.add("2");
		}
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 业务定义 检查内容：1、贷款金额超过规定的最大金额限值 2、贷款金额低于规定的最小金额限值 3、客户贷款累计超过规定的最大限值 
	 */
	public void checkBusinessDefine(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		// Limits come from BusinessTypeConfig for the business type and organisation, and the
		// check is skipped if either is empty. For example, with min 10000, max 200000 and a
		// customer total limit of 500000, an amount of 250000 yields code "1" and an amount of
		// 5000 yields code "2".
		if(MainPool==null) return;
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String sOperateOrgID = DataConvert.toString(MainPool.getString("OPERATEORGID"));
		if(sBusinessType.equals("") || sOperateOrgID.equals("")){
			return ;
		}else{
			HashMap<String,String> hm = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
			double sDBMinLimit =DataConvert.toDouble(hm.get("DBMINLIMIT"));
			double sDBMaxLimit =DataConvert.toDouble(hm.get("DBMAXLIMIT"));
			double sDHMaxLimit =DataConvert.toDouble(hm.get("DHMAXLIMIT"));
			ArrayList<String> asResult = new ArrayList<String>();
			
			// The total sums BusinessSum over every BUSINESS_APPLY row of the customer, and a
			// total above DHMAXLIMIT yields code "3".
			double dSumTemp=DataConvert.toDouble(Sqlca.getString("select nvl(sum(BusinessSum),0) from BUSINESS_APPLY where CustomerID = '"+MainPool.getString("CUSTOMERID")+"'"));
			double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
			if(dBusinessSum > sDBMaxLimit){	//贷款金额超过规定的最大金额限值
				asResult.add("1");
			}
			if(dBusinessSum < sDBMinLimit){	//贷款金额低于规定的最小金额限值
				asResult.add("2");
			}
			if(dSumTemp > sDHMaxLimit){
				asResult.add("3");	//客户贷款累计超过规定的最大限值
			}
			add(Result, asvPool,asResult);
		}
		return ;
	}
	
	/**
	 * 校验 IF：  1、风险经理未填写分析意见  THEN
	 */
	public void checkBusinessType1140100(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		ArrayList<String> asResult = new ArrayList<String>();
		String sSql;
		if(MainPool==null)return;
		//风险经理是否填写分析意见
		sSql=" select CheckBusinessSum from analyst_info where objectno='"+ObjectNo+"' and objecttype='"+ObjectType+"'";
		if(Sqlca.getString(sSql)==null)
 			asResult.add("1");
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 校验 IF：新客户类型为060，分析信息核定金额低于5万，且方案编号不为415、450 THEN 
	 */
	public void checkLeastFeeBy060(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		if(MainPool==null)return;
		String sCustomerID=MainPool.getString("CUSTOMERID");
		String sSql1 = "select newcustomertype from ind_info where customerid='"+sCustomerID+"'";
		// A customer with no newcustomertype is not checked.
		String sNewCustomerType=Sqlca.getString(sSql1);
		if(sNewCustomerType==null) return;
		//分析信息中的核定金额
		double dAnalystFee = 0.0;
		String sSql = " select CheckBusinessSum from analyst_info where objectno='"+ObjectNo+"' and objecttype='"+ObjectType+"'";
        String sResult = Sqlca.getString(sSql);
        // An empty or missing CheckBusinessSum counts as 0, so a 060 customer without analyst data
        // fails unless the scheme is 415 or 450.
        if (sResult == null || sResult.equals("")){
            dAnalystFee = 0.0;
        }else{
            dAnalystFee = Double.parseDouble(sResult);
        }        
		if(sNewCustomerType.equals("060")&&dAnalystFee < 50000&&!(sSchemeNo.equals("415") || sSchemeNo.equals("450")))
			add(Result,asvPool);
	}
	
	/**
	 * 校验 IF：   1、申请标志为0 THEN
	 */
	public void checkApplyFlag(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool==null)return;
		// Fails when the application's FLAG is "0".
		if(MainPool.getString("FLAG").equals("0"))
			add(Result,asvPool);
	}
	
	/**
	 * 校验产权证有效期至业务日期是否大于2年，若小于2年则校验不通过；
	 * @throws Exception 
	 */
	public void CheckEffectiveDate(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool==null)return;
		double dValidityTime=0;
		// Only dates stored with exactly 10 characters are evaluated.
		if(DataConvert.toString(MainPool.getString("EffectiveDate")).length()!=10)return;
		// The day count between the effective date and the business date is divided by 365. For
		// example, 500 days gives about 1.37 years, which is below 2 and fails.
		dValidityTime = DateTools.getDays(MainPool.getString("EffectiveDate"), sBusinessDate)/365.0;
		if(dValidityTime<2) add(Result, asvPool);
	}
	
	/**
	 * 校验：业务申请还款卡号与待办理业务及提前退款意愿录入的支用卡均不一致时校验不通过
	 */
	public void CheckPayMentCardID(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return;
		String sSerialNo = DataConvert.toString(MainPool.getString("SerialNo"));
		String sPayMentCardID = DataConvert.toString(MainPool.getString("PayMentCardID"));
		if(sSerialNo.length() == 0) return;
		String sSQL1 = "select PayMentCardID  from taskwill_info it where it.RelationApply='"+sSerialNo+"'";
		String sSQL2 = "select PayMentCardID  from aheadwill_info ai where ai.SerialNo='"+sSerialNo+"'";
		String sRelationApply = Sqlca.getString(sSQL1);
		String sSerialNo1 = Sqlca.getString(sSQL2);
		// Passes when the repayment card equals either the taskwill_info card linked to the
		// application or the aheadwill_info card for the same serial.
		if(!(sPayMentCardID.equals(sRelationApply) || sPayMentCardID.equals(sSerialNo1))){
			//其中#01代表待办理业务的支用卡，#02代表提前退款意愿的支用卡
			if(sRelationApply == null) sRelationApply = "";
			if(sSerialNo1 == null) sSerialNo1 = "";
			// On failure, the "#01" and "#02" placeholders in the rule's ITEMNAME are replaced by
			// the two cards, with "" for a missing card. This changes the rule row itself, so the
			// reported name shows them.
			asvPool.setAttribute("ITEMNAME",asvPool.getAttribute("ITEMNAME").toString().replace("#01", sRelationApply).replace("#02", sSerialNo1));
			add(Result, asvPool);
		}
	}
	
	/**
	 * 校验：0030阶段不存在结论标志为1的意见时校验不通过
	 */
	public void CheckConclusion(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return;
		String sSerialNo = DataConvert.toString(MainPool.getString("SerialNo"));
		String sSql = "select count(*) from flow_opinion where objectNo='"+sSerialNo+"' and objectType='"+"CBCreditApply"+"' and phaseNo='0030' and conclusionFlag='1'";
		// Fails when no opinion at phase 0030 with conclusionFlag '1' exists for this application.
		if(Integer.parseInt(Sqlca.getString(sSql))<1){
			add(Result, asvPool);
			return ;
		}
			
	}
	
	/**
	 * 校验：业务申请金额和额度终审金额不一致 
	 */
	public void CheckApplyApproval(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		double businessSum;
		// The final credit amount of the high-end analysis takes precedence. Otherwise the
		// analyst's is used, and without either the check is skipped. The application amount must
		// be exactly equal to it.
		if(sHighAnalystInfo!=null){
			businessSum = DataConvert.toDouble(sHighAnalystInfo.getString("CREDITFINALSUM"));
			if(DataConvert.toDouble(MainPool.getString("BusinessSum"))!=businessSum) add(Result, asvPool);
		}else{
			if(MainPool == null) return;
			if(sAnalystInfo == null) return;
			businessSum = DataConvert.toDouble(sAnalystInfo.getString("CREDITFINALSUM"));
			if(DataConvert.toDouble(MainPool.getString("BusinessSum"))!=businessSum) add(Result, asvPool);
		}
	}

	/**
	 * 审批信息校验：审批金额、审批期限、审批还款方式、审批还款周期超过指定范围
	 */
	public void checkAppInfo(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(MainPool==null) return;
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sOperateOrgID = MainPool.getString("OPERATEORGID");
		if(sBusinessType.equals("") || sOperateOrgID.equals("")){
			return ;
		}else{
			// Limits come from BusinessTypeConfig, while the values checked come from the opinion
			// row, not the application.
			HashMap<String,String> hm = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
			double sDBMinLimit =DataConvert.toDouble(hm.get("DBMINLIMIT"));
			double sDBMaxLimit =DataConvert.toDouble(hm.get("DBMAXLIMIT"));
			int iMaxLPeriod = DataConvert.toInt(hm.get("MAXLPERIOD"));
			
			String sReturnMethodEnable = DataConvert.toString(hm.get("RETURNMETHODENABLE"));
			String sReturnPeriodEnable = DataConvert.toString(hm.get("RETURNPERIODENABLE"));
			
			System.out.println("sDBMinLimit="+sDBMinLimit+",sDBMaxLimit="+sDBMaxLimit+",iMaxLPeriod="+iMaxLPeriod+",sReturnMethodEnable="+sReturnMethodEnable+",sReturnPeriodEnable="+sReturnPeriodEnable);
			
			double dBusinessSum = DataConvert.toDouble(OpinionPool.getString("BusinessSum"));
			int iLoanTerm = OpinionPool.getInt("LoanTerm");
			String sMainReturnType = OpinionPool.getString("MainReturnType");
			String sReturnPeriod = OpinionPool.getString("RETURNPERIOD");
					
			ArrayList<String> asResult = new ArrayList<String>();
			if(dBusinessSum > sDBMaxLimit)	//贷款金额超过规定的最大金额限值
				asResult.add("1");
			if(dBusinessSum < sDBMinLimit)	//贷款金额低于规定的最小金额限值
				asResult.add("2");
			if(iLoanTerm > iMaxLPeriod)	//贷款期限
				asResult.add("3");
			// The allowed return methods and periods are "@"-delimited lists. For example, "@1@2@"
			// with method "3" finds no "@3@", which yields code "4"; the same test on periods
			// yields code "5".
			if(sReturnMethodEnable.indexOf("@"+sMainReturnType+"@") < 0)	//还款方式
				asResult.add("4");
			if(sReturnPeriodEnable.indexOf("@"+sReturnPeriod+"@") < 0)	//还款周期
				asResult.add("5");
			System.out.println("dBusinessSum="+dBusinessSum+",iLoanTerm="+iLoanTerm+",sMainReturnType="+sMainReturnType+",sReturnPeriod="+sReturnPeriod);
			add(Result, asvPool,asResult);
		}
		return ;
	}
	
	/**
	 * 支用方式为一次性，并且支用金额大于等于30万元时校验不通过
	 */
	public void checkPaymentMode(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return;
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		// Payment mode "0" with an amount of 300000 or more fails; exactly 300000 already fails
		// here.
		if("0".equals(MainPool.getString("PAYMENTMODE")) && dBusinessSum >= 300000)
			add(Result,asvPool);
	}
	
	/**
	 * 校验申请阶段与当前流程阶段
	 */
	public void CheckPhaseNo(ArrayList<ICheckItem> Result,ASValuePool asvPool)throws Exception{
		if(MainPool==null)return;
		String sSerialNo = MainPool.getString("SERIALNO");
		// The phase passed as an attribute is compared with the phaseno stored in Flow_Object for
		// this CBCreditApply; a mismatch fails the check.
		String sPhaseNo = DataConvert.toString((String)super.getAttribute("PhaseNo")); //获取当前阶段编号
		//判断当前流程
		String sSql = " select phaseno From Flow_Object where objectno='"+sSerialNo+"' and objecttype='CBCreditApply' ";
		String sApplyPhaseNo = DataConvert.toString(Sqlca.getString(sSql));
		
		if(sApplyPhaseNo==null)return;
		System.out.println("------------sPhaseNo---------------"+sPhaseNo);
		System.out.println("-----------sApplyPhaseNo-----------"+sApplyPhaseNo);
		
		if(!sPhaseNo.equals(sApplyPhaseNo)){
			add(Result,asvPool);
		}
	}
	
	/**
	 * 根据客户类型校验评分卡版本 IF：  1、客户类型为010，不存在V32版本的查询记录 THEN  2、其他客户类型，不存在V31版本的查询记录 THEN 
	 */
	public void checkPFKVersion(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool==null || IndPool==null)return;
		// Employee type 010 needs a V32 rate query record, and every other type, including empty,
		// needs V31; no matching record fails the check.
		String sEmployeeType = DataConvert.toString(IndPool.getString("EmployeeType"));
		String sVersion;
		if("010".equals(sEmployeeType)){
			sVersion="V32";
		}
		else{
			sVersion="V31";
		}
		String sSqla = "select count(*) from xyd_rate_query_record where objectno='"+DataConvert.toString((MainPool.getString("SerialNo"))+"'"+" and pfkversion='"+sVersion+"'"); 
		double dTemp=DataConvert.toDouble(Sqlca.getString(sSqla));
 		
		if(dTemp==0)
			add(Result,asvPool);
	}
	
	/**
	 * 额度线校验：额度线下贷款余额合计大于额度线保证金比率字段值时校验不通过
	 */
	public void CheckBankLine(ArrayList<ICheckItem> Result,ASValuePool asvPool)throws Exception{
		if(MainPool==null)return ;		
		// The line's BailRatio is compared with the sum of normal and overdue balances of all
		// loans on the line. For example, a ratio of 1000000 and balances totalling 1200000 fail.
		String sSqla="select nvl(BailRatio,0) from CL_INFO where LineID = '"+MainPool.getString("LINEID")+"'";
		double dBailRatio=DataConvert.toDouble(Sqlca.getString(sSqla));		
		String sSqlb="select nvl(Sum(NormalBalance+OverDueBalance),0) from Loan_Balance where LineID = '"+MainPool.getString("LINEID")+"'";
		double dsum=DataConvert.toDouble(Sqlca.getString(sSqlb));
		if (dsum>dBailRatio){
			add(Result, asvPool);
		}
		
	}
	
	/**
	 *--客户 校验：  客户婚姻状态为20、22时必须填写配偶信息!  IF：1、客户婚姻状况为20/22，客户配偶Id为空或配偶姓名为空 THEN 
	 */
	public void checkCustomerMarry(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool)throws Exception{
		if(IndPool==null|| MainPool == null) return;
		String sMarriage = DataConvert.toString(IndPool.getString("MARRIAGE"));
		String sSpouseID=DataConvert.toString(IndPool.getString("SPOUSEID"));
		String sSpouseName=DataConvert.toString(IndPool.getString("SPOUSENAME"));
		ArrayList<String> asResult = new ArrayList<String>();
		
		// For marriage status 20 or 22, a missing spouse id or name yields code "5", so the
		// matching child must be configured with ATTRIBUTE4 "5".
		if(("".equals(sSpouseID) || "".equals(sSpouseName)) && ("20".equals(sMarriage) || "22".equals(sMarriage)))
			asResult.add("5");
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 已填写意见但不存在分析信息时校验不通过
	 */
	public void checkAnalystInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Only relevant once an opinion exists: it then fails when there is no analyst row.
		if(OpinionPool==null) return ;
		if(sAnalystInfo==null){
			add(Result,asvPool);
			return;
		}				
	}
	
	/**
	 * 调查结论校验：    调查结论为1时校验不通过
	 */
	public void checkSurveyResult(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null ) return ;
		// A SURVEYRESULT of "1" fails.
		if("1".equals(DataConvert.toString(MainPool.getString("SURVEYRESULT"))))
			add(Result,asvPool);
	}
	
	/**
	 * 当贷款用途选择其他时，需要录入其他用途说明
	 */
	public void checkPurpose(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null ) return ;
		String sPurpose = DataConvert.toString(MainPool.getString("PURPOSE"));
		String sOtherPurpose = DataConvert.toString(MainPool.getString("OTHERPURPOSE"));
		// Purpose "90" requires a non-empty OTHERPURPOSE.
		if("90".equals(sPurpose) && "".equals(sOtherPurpose))
			add(Result,asvPool);
	}
	
	/**
	 * 校验客户类型与分析信息中的客户类型是否一致
	 */
	public void checkCustomerType(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return;
		String sAnalystCustomerType = "";
		String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
		
		// The analyst customer type comes from the high-end analysis when it exists, else from the
		// analyst row. The check fails only when both types are non-empty and differ.
		if(sHighAnalystInfo!=null){
			sAnalystCustomerType = DataConvert.toString(sHighAnalystInfo.getString("CUSTOMERTYPE"));
		}else if(sAnalystInfo!=null)
			sAnalystCustomerType = DataConvert.toString(sAnalystInfo.getString("CUSTOMERTYPE"));
		else
			return;
		if(!"".equals(sEmployeeType) && !"".equals(sAnalystCustomerType)
				&& !sEmployeeType.equals(sAnalystCustomerType))
			add(Result,asvPool);
	}
	
	/**
	 * 校验信息 身份证户籍地址限制 
	 */
	public void checkCustomerCertIDbyS(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(IndPool==null) return;
		String sReturn="";
		ArrayList<String> asResult = new ArrayList<String>();
		String sEmployeeType = DataConvert.toString(IndPool.getString("EmployeeType"));
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		String sCertID4 = "";
		// For an 18-character id, the first 4 and first 6 characters are looked up in CertCheck;
		// for other lengths the 4-character key stays "" and the whole id is looked up.
		if(sCertID.length()==18){
			sCertID4 = sCertID.substring(0,4);
			sCertID = sCertID.substring(0,6);
		}
		sReturn = DataConvert.toString(Sqlca.getString("select 1 from code_library where codeno = 'CertCheck' and (itemno = '"+sCertID4+"' or itemno = '"+sCertID+"') and ItemNo <> '440623'"));
		ARE.getLog().info("客户类型："+sEmployeeType+"===sReturn=="+sReturn);
		// A listed prefix yields code "1" for employee types 010 and 060, and code "2" for 020.
		// The item 440623 is excluded from the lookup, and an id starting 440623 yields code "2"
		// by itself.
		if ("1".equals(sReturn) && ("010".equals(sEmployeeType) || "060".equals(sEmployeeType))){
			asResult.add("1");
		}
		if("1".equals(sReturn) && "020".equals(sEmployeeType))
			asResult.add("2");
		if("440623".equals(sCertID)) //证件号前6位为440623时同样校验不通过
			asResult.add("2");
		add(Result, asvPool,asResult);
	}
	
	//校验客户评分是否存在，不存在且未发送短信时发送短信
	public void checkCustomerScore(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null ) return ;
		// The item is reported when no TotalSum with flag '1' exists for the application; a
		// message is then sent only if SendMessageFlag is "0".
		String sSQL = "select TotalSum from card_count_info where flag = '1' and ApplySerialNo = '"+DataConvert.toString(MainPool.getString("SERIALNO"))+"'";
		if("".equals(DataConvert.toString(Sqlca.getString(sSQL)))){
			add(Result,asvPool);
			//发送短信
			sSQL = "select SendMessageFlag from card_count_info where  ApplySerialNo = '"+DataConvert.toString(MainPool.getString("SERIALNO"))+"'";
			if("0".equals(DataConvert.toString(Sqlca.getString(sSQL)))){
				String sReportnoTel = "";
				String sMSMobileTel = "";
				String sMSMModeNo = "";
				// One message goes to each message_config row of type '020', with "#SERIALNO#" in
				// its template replaced by the application serial.
				ASResultSet rsa = Sqlca.getASResultSet("select CustomerName,MobileTelephone,MessageModeNo from message_config  where messageType = '020'");
				while(rsa.next()){
					sReportnoTel = DataConvert.toString(rsa.getString("CustomerName"));
					sMSMobileTel = DataConvert.toString(rsa.getString("MobileTelephone"));
					sMSMModeNo = DataConvert.toString(rsa.getString("MessageModeNo"));
					sMSMModeNo = sMSMModeNo.replace("#SERIALNO#",DataConvert.toString(MainPool.getString("SERIALNO")));
					new SenderMasage().sendMassage(sMSMobileTel,sMSMModeNo,sReportnoTel,Sqlca);
                    ARE.getLog().info("接收手机号："+sMSMobileTel);
				}
					rsa.getStatement().close();
					// The flag update runs after all messages are sent; an exception while sending
					// skips it.
					Sqlca.executeSQL("update Card_Count_Info set SendMessageFlag = '1' where serialno = '"+DataConvert.toString(MainPool.getString("SERIALNO"))+"'");
			}
		}
	}
	
	/**
	 * 征信报告校验：申请人不存在flag为02的征信报告时校验不通过
	 */
	public void checkZXReport(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return ;
		// Fails when the customer's CERTID has no ZX_REPORTBASE_INFO row with flag '02'.
		String sSQL = " select count(*) from ZX_REPORTBASE_INFO where certNo='"+DataConvert.toString(IndPool.getString("CERTID"))+"' and  flag='02' ";
		if(DataConvert.toDouble(Sqlca.getString(sSQL)) == 0) add(Result,asvPool);
	}
	
	/**
	 * 分析信息终审额度应不低于5万
	 */
	public void checkAnalystCheckSum(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// The high-end final credit amount is checked first; only without it is the analyst's
		// amount used. Below 50000 fails, and with neither row the check is skipped.
		if(sHighAnalystInfo !=null){
			if(DataConvert.toDouble(sHighAnalystInfo.getString("CREDITFINALSUM")) < 50000) add(Result,asvPool);
			return;
		}else if(sAnalystInfo == null) return;
		
		if(DataConvert.toDouble(sAnalystInfo.getString("CREDITFINALSUM"))<50000)add(Result,asvPool);
	}
	
	/**
	 * 指定额度线下，贷款用途非指定用途、金额超过30万且支用方式为一次性时校验不通过
	 */
	public void checkPayModel(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sPurpose = DataConvert.toString(MainPool.getString("PURPOSE"));
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		String sPaymentMode = MainPool.getString("PAYMENTMODE");
		String sLineID = DataConvert.toString(MainPool.getString("LINEID"));
		// Each listed line fails a one-off payment (mode "0") above 300000 unless the purpose is
		// "80"; one line also accepts "85". Other lines are not checked.
		if("RL20150105000002".equals(sLineID)){
			if(!"80".equals(sPurpose) && dBusinessSum >300000 && "0".equals(sPaymentMode))
				add(Result,asvPool);
		}else if("RL20141128000002".equals(sLineID)){				
			if(!"80".equals(sPurpose) && !"85".equals(sPurpose) && dBusinessSum >300000 && "0".equals(sPaymentMode))
				add(Result,asvPool);
		}else if("RL20160418000001".equals(sLineID)){				
			if(!"80".equals(sPurpose)&& dBusinessSum >300000 && "0".equals(sPaymentMode))
				add(Result,asvPool);
		}else if("RL20160427000001".equals(sLineID)){				
			if(!"80".equals(sPurpose)&& dBusinessSum >300000 && "0".equals(sPaymentMode))
				add(Result,asvPool);
		}
	}
	
	/**
	 *  分析信息：分析信息中填写的服务费大于0
	 */
	public void checkAnalystServerFee(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		String sLineID = MainPool.getString("LINEID");
		System.out.println("sLineID="+sLineID);
		// One line is exempt; otherwise a service fee of 0 or less fails, taken from the high-end
		// analysis if present, else from the analyst row.
		if (sLineID.equals("RL20170104000002"))return;//该额度线不校验服务费
		if(sHighAnalystInfo !=null){
			if(DataConvert.toDouble(sHighAnalystInfo.getString("SERVEFEE"))<=0)
				add(Result,asvPool);
			return;
		}else if(sAnalystInfo == null) return;
		if(DataConvert.toDouble(sAnalystInfo.getString("SERVEFEE"))<=0)
			add(Result,asvPool);
	}
	
	/**
	 *  分析信息：分析信息中填写的个人月收入大于0
	 */
	public void checkAnalystPersonalIncome(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Checked only when no high-end analysis exists; a monthly income of 0 or less fails.
		if(sHighAnalystInfo !=null)return;
		if(sAnalystInfo == null) return;
		if(DataConvert.toDouble(sAnalystInfo.getString("PERSONALINCOMEMONTHLY"))<=0)
			add(Result,asvPool);
	}
	
	/**
	 * 校验主申请人年龄（业务日期年龄下限、录入日期年龄上限）：
	 * 1、存在高端分析信息时，年龄25-55岁
	 * 2、客户类型为010、品种为1010010，评分等级为H或S时年龄25-55岁，否则28-55岁
	 * 3、品种为1010140时，年龄不超过55岁
	 * 4、品种为1010150、1010160时，年龄20-60岁
	 * 5、其他品种年龄25-55岁
	 */
	public void checkAge(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(IndPool==null) return ;
		if(MainPool==null) return ;
		if(ScorePool==null) return ;
		String sBirthDay = DataConvert.toString(IndPool.getString("BIRTHDAY"));
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String sInputDate = DataConvert.toString(MainPool.getString("INPUTDATE"));
		String sScoreLevel =DataConvert.toString(ScorePool.getString("SCROCDLEVEL"));
		String sEmployeeType =DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
		if("".equals(sBirthDay) || sBirthDay.length()<10)return;
		if("".equals(sInputDate) || sInputDate.length()<10)return;
		// iAge is the age at the business date, used for lower bounds. iAge2 is the age at the
		// input date, used for upper bounds. Both dates must be at least 10 characters long.
		int iAge = DataConvert.toInt(DateTools.getYeayAge(sBirthDay, sBusinessDate));
		int iAge2 =DataConvert.toInt(DateTools.getYeayAge(sBirthDay, sInputDate));
		ArrayList<String> asResult = new ArrayList<String>();
		System.out.println("测试年龄"+iAge);
		// With a high-end analysis, the range 25 to 55 applies with code "1", and the other rules
		// are skipped.
		if(sHighAnalystInfo!=null){
			if(iAge<25 || iAge2>55) 
				asResult.add("1");
			add(Result, asvPool, asResult);
			return;
		}
		// Type 010 with product 1010010 uses the score level: H or S allows 25 to 55 (code "3"),
		// any other level allows 28 to 55 (code "2"). For example, age 27 with level A yields "2".
		if("010".equals(sEmployeeType) && "1010010".equals(sBusinessType)){
			if("H".equals(sScoreLevel)||"S".equals(sScoreLevel)){ //评分等级为H或S时，年龄25-55岁 
				if(iAge<25 || iAge2>55) 
					asResult.add("3");
			}else {
				if(iAge<28 || iAge2>55) 
					asResult.add("2");
		}
		}else if("1010140".equals(sBusinessType)){
			if(iAge2>55)
				asResult.add("1");
		}else if("1010150".equals(sBusinessType) || "1010160".equals(sBusinessType)){
			if(iAge<20 || iAge2>60)
				asResult.add("1");
		}else if(iAge<25 || iAge2>55) //其他品种年龄25-55岁 
			asResult.add("1");
		add(Result, asvPool, asResult);
		return ;
	}
	
	/**
	 * 从业年限：客户类型为060、品种为1010010，从业年限1年以下校验不通过 
	 */
	public void checkIndustryAge(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return ;
		if(MainPool==null) return ;
		// For employee type 060 and product 1010010, an INDUSTRYAGE below 1 fails.
		int iIndustryAge = DataConvert.toInt(IndPool.getString("INDUSTRYAGE"));
		String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		if(iIndustryAge < 1 && "060".equals(sEmployeeType) && "1010010".equals(sBusinessType))
			add(Result, asvPool);
	}
	
	/**
	 * 所在地区：申请品种为1010110，如客户所在地区下拉框选择值为“厦门市外”，则风险校验不通过 
	 */
	public void checkCustomerLocation(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return ;
		if(MainPool==null) return ;
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// Customer location "020" fails only for product 1010110.
		if("020".equals(DataConvert.toString(IndPool.getString("CUSTOMERLOCATION"))) && "1010110".equals(sBusinessType))
			add(Result, asvPool);
	}
	
	/**
	 * 从业年限：任职时间需要大于0.5年
	 */
	public void checkWorkBeginDate(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return ;
		if(MainPool==null) return ;
		String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// WORKBEGINDATE is converted to an int, so the test against 0.5 fails exactly when that
		// value is 0 or less. It applies only to types 010 or 020 with product 1010010.
		if(DataConvert.toInt(IndPool.getString("WORKBEGINDATE"))<0.5 && ("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && "1010010".equals(sBusinessType))
			add(Result, asvPool);
	}
	
	/**
	 * 月收入校验：1、品种1010130月收入大于5万 2、机构主机构标志为1时月收入需大于等于5000元 3、机构主机构标志为2时月收入需大于等于4000元
	 */
	public void checkMonthIncome(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(sHighAnalystInfo !=null)return;
		if(sAnalystInfo == null) return;
		if(MainPool==null) return ;
		ArrayList<String> asResult = new ArrayList<String>();
		double dPersonalIncomeMonthly = DataConvert.toDouble(sAnalystInfo.getString("PERSONALINCOMEMONTHLY"));
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		// A monthly income over 50000 on product 1010130 yields code "1".
		if (dPersonalIncomeMonthly>50000 && "1010130".equals(sBusinessType))
		 	asResult.add("1");
		String sDate;
		// The operating organisation's Mainframeorgid selects the threshold for types 010 and 020
		// on product 1010010: "1" requires 5000, giving code "2", and "2" requires 4000, giving
		// code "3". For example, 4500 under "1" yields "2".
		sDate = Sqlca.getString(" select Mainframeorgid from Org_Info where OrgID = '"+MainPool.getString("OPERATEORGID")+"' ");
		String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
		if(("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && "1010010".equals(sBusinessType) && dPersonalIncomeMonthly <5000 && !"".equals(sDate)&&"1".equals(sDate))
			asResult.add("2");
		if(("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && "1010010".equals(sBusinessType) && dPersonalIncomeMonthly <4000 && !"".equals(sDate)&&"2".equals(sDate))
			asResult.add("3");
		add(Result, asvPool, asResult);
	}
	
	/**
	 * 贷款期限：客户类型不为020时，贷款期限不能超过36期
	 */
	public void checkLoanTerm(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return ;
		if(MainPool==null) return ;
		String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));	//个人类型
		int iLoanTerm = DataConvert.toInt(MainPool.getString("LOANTERM"));//期限
		// Every employee type except 020 fails when the loan term is above 36.
		if(!"020".equals(sEmployeeType) && iLoanTerm > 36)
			add(Result, asvPool);
	}
	
	/**
	 * 负债率：分析信息中的负债率超过76时校验不通过
	 */
	public void checkDebtRate(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(sHighAnalystInfo!=null)return;
		if(sAnalystInfo == null) return;
		// Checked only without a high-end analysis; a DEBTRATE over 76 fails.
		if(DataConvert.toDouble(sAnalystInfo.getString("DEBTRATE"))>76)
			add(Result, asvPool);
	}
	/**
	 * 学历为01时必须填写学历补充信息
	 */
	public void checkEducationEx(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool == null) return ;
		String sEducation = DataConvert.toString(IndPool.getString("EDUDEGREE"));
		String sEducationEx = DataConvert.toString(IndPool.getString("EDUCATIONEX"));
		// EDUDEGREE "01" needs a non-empty EDUCATIONEX.
		if("01".equals(sEducation) && "".equals(sEducationEx))
			add(Result, asvPool); 
	}
	
	/**
	 * 申请人证件号前6位为440623时校验不通过
	 */
	public void checkCertIDbyS(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return;
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		// Only 18-character ids are shortened to six characters, so a shorter id fails only if it
		// is exactly 440623.
		if(sCertID.length()==18) sCertID = sCertID.substring(0,6);
		if("440623".equals(sCertID))
			add(Result, asvPool);
	}
	
	/**
	 * 调查信息校验：调查结论为B或C时校验不通过
	 */
	public void checkSurveyInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(SurveyInfo == null) return ;
		// Uses the latest survey loaded in init; a director conclusion of B or C fails.
		String DirectorConcluded = DataConvert.toString(SurveyInfo.getString("DIRECTORCONCLUDED"));
		if("B".equals(DirectorConcluded) || "C".equals(DirectorConcluded))
			add(Result, asvPool);
	}
	
	/**
	 * 黑名单比对：工作电话、住宅电话、手机号码或证件号码与黑名单匹配时校验不通过
	 */
	public void checkBlackList(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		//工作电话
		String sWorkTel = Sqlca.getString(" select CorpArea||WorkTel as WorkTel from Ind_Info where customerid='"+DataConvert.toString(IndPool.getString("CUSTOMERID"))+"' ");
		//住宅电话
		String sHomeTel = Sqlca.getString(" select HouseArea||FamilyTel as HomeTel from Ind_Info where customerid='"+DataConvert.toString(IndPool.getString("CUSTOMERID"))+"' ");
		
		// Counts records in Customer_xiaoxiao that match the applicant. The counted criteria are:
		// numbers with dashes removed equal to the applicant's work or home number, the mobile
		// number, or certificate type and id. Phone and mobile matches require more than 6
		// characters. A stored id may also equal the same-length tail of an applicant id of 8 or
		// more characters when the name matches. Any count above zero fails.
		String sSql = "select count(*) from Customer_xiaoxiao cxx " + 
				" where " + 
				" FraudFlag = '1' " + 
				" or CUSTOMERTYPE = '2' " + 
				" and (cxx.certtype,cxx.certid) NOT IN (SELECT ci.certtype,ci.certid FROM BUSINESS_CONTRACT BC, customer_info CI " + 
				" WHERE  CI.CUSTOMERID =BC.CUSTOMERID  AND (ci.certtype = cxx.certtype AND ci.certid =cxx.certid))" +  
				" and ((REPLACE(WorkTelAreaCode||WorkTelNo,'-','') = '"+sWorkTel+"' " + 
				" and length(WorkTelNo)>6)) " + 
				" or (REPLACE(HomeAreaCode || HomeTelNo, '-', '') = '"+sWorkTel+"' " + 
				" and length(HomeTelNo) > 6) " + 
				" OR (REPLACE(WorkTelAreaCode || WorkTelNo, '-', '') = '"+sHomeTel+"' " + 
				" and  length(WorkTelNo) > 6) " + 
				" OR (REPLACE(HomeAreaCode || HomeTelNo, '-', '') = '"+sHomeTel+"'" + 
				" and length(HomeTelNo) > 6)" + 
				" OR (MobilePhone = '"+DataConvert.toString(IndPool.getString("MOBILETELEPHONE"))+"' " + 
				" and length(MobilePhone) > 6) " + 
				" OR ((CertType='"+DataConvert.toString(IndPool.getString("CERTTYPE"))+"' AND CertID='"+DataConvert.toString(IndPool.getString("CERTID"))+"') " + 
				" OR (CertType='"+DataConvert.toString(IndPool.getString("CERTTYPE"))+"' AND LENGTH('"+DataConvert.toString(IndPool.getString("CERTID"))+"')>=8 AND CertID=substr('"+DataConvert.toString(IndPool.getString("CERTID"))+"',(length('"+DataConvert.toString(IndPool.getString("CERTID"))+"')-length(CertID)+1),length('"+DataConvert.toString(IndPool.getString("CERTID"))+"')) AND customername='"+DataConvert.toString(IndPool.getString("FULLNAME"))+"' )) ";
		if(DataConvert.toDouble(Sqlca.getString(sSql)) > 0) add(Result, asvPool);
	}
	
	/**
	 * 贷款余额客户存在贷款余额
	 */
	public void checkLoanBalanceRecord(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null || IndPool == null) return ;
		// Fails when the customer has any loan_balance row with status 0 or 1.
		String sSql = "select count(*) from  loan_balance where loanstatus in('0','1') and customerid='"+DataConvert.toString(IndPool.getString("CUSTOMERID"))+"' ";
		if(DataConvert.toDouble(Sqlca.getString(sSql)) > 0) add(Result, asvPool);
	}
	
	/**
	 * 校验客户不存在未放款的贷款 
	 */
	public void checkLoanRecord(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null || IndPool == null) return ;
		// Fails when the customer has a business_putout with status '0' and no dcstatus.
		String sSql = "select count(*) from   business_putout "+
					  " where putoutstatus = '0' and dcstatus is null " +
					  " and customerid='"+DataConvert.toString(IndPool.getString("CUSTOMERID"))+"'  ";	
		
		if(DataConvert.toDouble(Sqlca.getString(sSql)) > 0) add(Result, asvPool);
	}
	
	/**
	 * 客户存在审批结果为P的业务申请时校验不通过
	 */
	public void checkPassLoanRecord(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null || IndPool == null) return ;
		// Fails when any application of the customer has approveresult 'P'.
		String sSql = "select count(*) from business_apply where customerid='"+DataConvert.toString(IndPool.getString("CUSTOMERID"))+"' and approveresult='P'";	
		
		if(DataConvert.toDouble(Sqlca.getString(sSql)) > 0) add(Result, asvPool);
	}
	
	/**
	 * 还款卡号长度不为16位或19位时校验不通过
	 */
	public void CheckRepayCard(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sPaymentCardID = DataConvert.toString(MainPool.getString("PAYMENTCARDID"));
		
		// Only card numbers of 16 or 19 characters pass, so an empty card also fails.
		if(sPaymentCardID.length() != 16 && sPaymentCardID.length() != 19)
			add(Result, asvPool);
	}
	
	/**
	 * 指定额度线下，还款账号需通过接口进行账户状态校验：
		 送接口参数：1--还款账号    2--客户名称    3--证件号码
		 接口返回参数：1--交易状态    2--交易描述    3--账户状态（1正常）
		 交易成功且账户状态正常时校验通过，否则校验不通过
	*/
	public void checkAccountStatus(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		// Applies only under one fixed line and only when a repayment card is set; the card,
		// customer name and id are sent to the account-status interface.
		if (!"RL20141128000002".equals(DataConvert.toString(MainPool.getString("LINEID"))))return;
		String sPaymentCardID = DataConvert.toString(MainPool.getString("PAYMENTCARDID"));
		if("".equals(sPaymentCardID))
			return;
		String sCustomerName = DataConvert.toString(IndPool.getString("FULLNAME"));
		System.out.println("校验华兴卡异常的客户名称:"+sCustomerName);
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		InterFaceClientUtil ci = new InterFaceClientUtil(Sqlca);
		Map map = ci.accountStatus(sPaymentCardID,sCustomerName,sCertID);
		
		// String.valueOf turns a missing key into "null", so a missing RspCode or acctst counts as
		// a failure. Only RspCode "cmd0000" together with acctst "1" passes.
		String sRspCode = DataConvert.toString(String.valueOf(map.get("RspCode")));
		if("cmd0000".equals(sRspCode)){
			String sTemp1 = DataConvert.toString(String.valueOf(map.get("acctst")));
			if(!"1".equals(sTemp1))
				add(Result,asvPool);
		}else
			add(Result,asvPool);
	}

	/**
	 * 校验当账户信息中还款卡号（PaymentCardID）和放款卡号（GatheringCardID）相同且款项类型（PaymentMode）为1时，校验不通过。	
	 */
	public void CheckPayModem(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sLineID = DataConvert.toString(MainPool.getString("LineID"));
		// Two lines are exempt, and both cards must be set before they are compared.
		if ("RL20150105000002".equals(sLineID)||"RL20170414000001".equals(sLineID))return;
		String sPaymentCardID = DataConvert.toString(MainPool.getString("PAYMENTCARDID"));//还款卡
		String sGatheringCardID = DataConvert.toString(MainPool.getString("GATHERINGCARDID"));//放款卡
		if("".equals(sPaymentCardID) || "".equals(sGatheringCardID))
			return;
		// Payment mode "1" with the same repayment and receiving card fails.
		if("1".equals(DataConvert.toString(MainPool.getString("PAYMENTMODE"))) && sGatheringCardID.equals(sPaymentCardID))
			add(Result,asvPool);
	}
	
	/**
	 * 风险经理确认房产类型必须与客户经理所填房产类型相同
	 */
	public void checkHouseType(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Checked only without a high-end analysis; both house types must be set, and they must
		// differ to fail.
		if(sHighAnalystInfo != null)return;
		if(MainPool == null || sAnalystInfo == null) return ;
		String sHouseType = DataConvert.toString(MainPool.getString("HOUSETYPE"));	//客户填写房产类型
		String sAnalysetHouseType = DataConvert.toString(sAnalystInfo.getString("HOUSETYPE")); //分析人员房产类型
		if(!"".equals(sHouseType) && !"".equals(sAnalysetHouseType) && !sHouseType.equals(sAnalysetHouseType))
			add(Result,asvPool);
	}
	 
	/**
	 * 校验相同地址或相同产权编号的房产是否已被其他客户申请
	 */
	public void checkHouseAddress(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sHouseType = DataConvert.toString(MainPool.getString("HOUSETYPE"));
		// The address is the concatenation of Building, Seat, Layer and Real from the current
		// application row.
		String sHouseAddress = Sqlca.getString(" select Building||Seat||Layer||Real as HouseAddress from Business_Apply where serialno='"+ObjectNo+"' ");
		String sEstateNo = Sqlca.getString(" select EstateNo as EstateNo from Business_Apply where serialno='"+ObjectNo+"' ");
		String sProjectNo = Sqlca.getString(" select ProjectNo as ProjectNo from Business_Apply where serialno='"+ObjectNo+"' ");
		double iCount = 0;
		// House type "01" matches on address plus ProjectNo, and "02" matches on EstateNo; any
		// application of another customer with a match fails. Other types are not checked.
		if("01".equals(sHouseType)){
			iCount = DataConvert.toDouble(Sqlca.getString("select count(*) from Business_Apply ba where (Building||Seat||Layer||Real) = '"+sHouseAddress+"' and ProjectNo ='"+sProjectNo+"' and Customerid<>'"+DataConvert.toString(MainPool.getString("CUSTOMERID"))+"' "));
		}
		else if("02".equals(sHouseType)){
			iCount = DataConvert.toDouble(Sqlca.getString("select count(*) from Business_Apply ba where EstateNo = '"+sEstateNo+"' and Customerid<>'"+DataConvert.toString(MainPool.getString("CUSTOMERID"))+"' "));
		}
		if(iCount > 0) add(Result,asvPool);
	}
	
	/**
	 * 校验客户没有维护生日信息
	 */
	public void checkBirthday(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool==null) return ;
		// An empty BIRTHDAY fails.
		if("".equals(DataConvert.toString(IndPool.getString("BIRTHDAY")))) 
			add(Result, asvPool);
	}
	
	/**
	 * 积极授信校验：1、分析信息与存续期积极授信不一致 2、不存在存续期积极授信
	 */
	public void checkActiveCredit(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(sHighAnalystInfo != null) return ;
		if(sAnalystInfo == null) return ;
		if(IndPool == null) return ;
		ArrayList<String> asResult = new ArrayList<String>();
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		String sActiveSerialNo = "";
		String sLoanSchemeCode = "";
		String sCreditAmount = "";
		// Picks the customer's active credit record with state '1' whose validity covers the
		// business date, taking the one with the latest INPUTDATE.
		String sSql = "select SerialNo,LoanSchemeCode,CreditAmount from ActiveCreditList where CERTID = '"+sCertID+"' and STATE = '1' and DATEOFCOMMENCEMENT<='"+sBusinessDate+"' and DATEOFEXPIRY>='"+sBusinessDate+"' and INPUTDATE = (select max(INPUTDATE) from  ActiveCreditList where CERTID = '"+sCertID+"'"+" and STATE = '1' and DATEOFCOMMENCEMENT<='"+sBusinessDate+"' and DATEOFEXPIRY>='"+sBusinessDate+"')";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sActiveSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sLoanSchemeCode = DataConvert.toString(rs.getString("LoanSchemeCode"));
			sCreditAmount = DataConvert.toString(rs.getString("CreditAmount"));
		}
		rs.close();
		String sAnalystActiveSerialNo = DataConvert.toString(sAnalystInfo.getString("ActiveCreditSerialNo"));
		// No such record yields code "2". A different serial than the analyst's yields code "1".
		// The same serial yields code "1" when the scheme code or credit amount, compared as
		// strings, differs.
		if("".equals(sActiveSerialNo)){
			asResult.add("2");
		}else if(sActiveSerialNo.equals(sAnalystActiveSerialNo)){
			String sAnalystLoanSchemeCode = sAnalystInfo.getString("LoanSchemeCode");
			String sAnalystCreditAmount = sAnalystInfo.getString("CreditAmount");
			if(!sLoanSchemeCode.equals(sAnalystLoanSchemeCode) || !sCreditAmount.equals(sAnalystCreditAmount))
				asResult.add("1");
		}else{
			asResult.add("1");
		}
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 意见选择为030但不存在高端分析信息时校验不通过
	 */
	public void checkHighAnalystInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(OpinionPool==null) return ;
		// Opinion choice "030" requires a high-end analysis; checkHighOpinionInfo enforces the
		// reverse.
		if("030".equals(OpinionPool.getString("PhaseChoice")) && sHighAnalystInfo == null)
			add(Result, asvPool);
		return;
	}
	
	/**
	 * 意见选择不为030但存在高端分析信息时校验不通过
	 */
	public void checkHighOpinionInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(OpinionPool==null) return ;
		// Any other opinion choice must not have a high-end analysis.
		if(!"030".equals(OpinionPool.getString("PhaseChoice")) && sHighAnalystInfo != null)
			add(Result, asvPool);
		return;
	}
	
	/**
	 * 不存在高端分析信息时校验不通过
	 */
	public void checkHighTypeAnalyst(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Fails whenever init found no high-end analysis row.
		if(sHighAnalystInfo == null) add(Result,asvPool);
	}
	
	/**
	 * 支用方式为0且收款人名称与客户名称不一致时，校验不通过
	 */
	public void checkGatheringName(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sPaymentMode = DataConvert.toString(MainPool.getString("PAYMENTMODE"));
		String sCustomerName = DataConvert.toString(MainPool.getString("CUSTOMERNAME"));
		String sGatheringName = DataConvert.toString(MainPool.getString("GATHERINGNAME"));
		// Payment mode "0" requires the receiver name to equal the customer name exactly.
		if("0".equals(sPaymentMode) && !sCustomerName.equals(sGatheringName))
			add(Result, asvPool);
	}
	
	/**
	 * 分析信息与高端分析信息中的融资金额或月还款总额不一致时校验不通过
	 */
	public void checkChangeHighAnalyst(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(sAnalystInfo == null) return ;
		if(sHighAnalystInfo == null) return ;
		String sAnalystFinanceSum = DataConvert.toString(sAnalystInfo.getString("ALLFINANCESUM"));	//分析人融资金额
		String sAnalystFinanceMonthPay = DataConvert.toString(sAnalystInfo.getString("ALLFINANCEMONTHPAY"));	//分析人月还款总额
		String sHighFinanceSum = DataConvert.toString(sHighAnalystInfo.getString("ALLFINANCESUM"));	//高端分析人融资金额
		String sHighFinanceMonthPay = DataConvert.toString(sHighAnalystInfo.getString("ALLFINANCEMONTHPAY"));	//高端分析人月还款总额
		// Total financing amount and total monthly payment must match as strings between the
		// analysis and the high-end analysis; the check is skipped when either row is missing.
		if (!sAnalystFinanceSum.equals(sHighFinanceSum)|| !sAnalystFinanceMonthPay.equals(sHighFinanceMonthPay))
			add(Result,asvPool);
	}
	
	/**
	 * 房产证号已被其他客户的业务申请使用时校验不通过
	 */
	public void checkHouseCertificate(ArrayList<ICheckItem> Result,ASValuePool asvPool  )throws Exception{
		if(CallDSDEUtils.ficoSwitch()){
			if(MainPool == null || housePropertyInfo==null) return ;
			String sCustomerID = MainPool.getString("CUSTOMERID");
			String sCount ="";
			String sHouseCertificate = "";
			String sHouseCertificate2 = ""; 
			// With the switch on, only the first two house records are used: the first as the
			// owner's certificate, the second as the mortgagor's.
			for(int i=0;i<housePropertyInfo.size();i++){
				if(i==0){
					sHouseCertificate = housePropertyInfo.get(i).getString("housecertificate");
				}else if(i == 1){
					sHouseCertificate2 = housePropertyInfo.get(i).getString("housecertificate");
					break;
				}
			}
			// Both certificates must be non-empty; the check then fails if either is attached to
			// an application of another customer.
			if("".equals(sHouseCertificate) || "".equals(sHouseCertificate2)) return;
			sCount = "select count(*) from house_property_info h,business_apply ba " +
					 " where h.objectno = ba.serialno and (h.housecertificate = '"+sHouseCertificate+"' or h.housecertificate = '"+sHouseCertificate2+"') and CustomerId <> '"+sCustomerID+"'";
			if(DataConvert.toDouble(Sqlca.getString(sCount))>0) add(Result,asvPool);
			return;
		}else{
			if(MainPool == null) return ;
			String sCustomerID = MainPool.getString("CUSTOMERID");
			String sHouseCertificate = DataConvert.toString(MainPool.getString("HouseCertificate"));
			String sHouseCertificate2 = DataConvert.toString(MainPool.getString("HouseCertificate2"));
			// With the switch off, both certificates of the application are compared against both
			// certificate columns of other customers' applications.
			String sCount = "select count(*) from business_apply where (HouseCertificate = '"+sHouseCertificate+"' or HouseCertificate2 = '"+sHouseCertificate+"' or HouseCertificate = '"+sHouseCertificate2+"' or HouseCertificate2 = '"+sHouseCertificate2+"') and CustomerId <> '"+sCustomerID+"'";
			if(DataConvert.toDouble(Sqlca.getString(sCount))>0) add(Result,asvPool);
		}
	}
	
	/**
	 * 户主房产证号不能为空；抵押人房产证号不能与户主相同
	 */
	public void checkOwnerHouseCertificate(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool)throws Exception{
		// The switch branch reads housePropertyInfo, which init loads only under the same switch.
		if(CallDSDEUtils.ficoSwitch()){
			String sHouseCertificate = "";
			String sHouseCertificate2 = ""; 
			for(int i=0;i<housePropertyInfo.size();i++){
				if(i==0){
					sHouseCertificate = DataConvert.toString(housePropertyInfo.get(i).getString("housecertificate"));
				}else if(i == 1){
					sHouseCertificate2 = housePropertyInfo.get(i).getString("housecertificate");
					break;
				}
			}
			
			ArrayList<String> asResult = new ArrayList<String>();
			// An empty owner certificate yields code "1"; otherwise a second certificate equal to
			// the first yields code "2".
			if("".equals(sHouseCertificate))
				asResult.add("1");
			else if(sHouseCertificate.equals(sHouseCertificate2))
				asResult.add("2");
			add(Result, asvPool,asResult);
			return;
		}else{
			if(MainPool == null) return ;
			ArrayList<String> asResult = new ArrayList<String>();
			String sHouseCertificate = DataConvert.toString(MainPool.getString("HouseCertificate"));
			String sHouseCertificate2 = DataConvert.toString(MainPool.getString("HouseCertificate2"));
			if("".equals(sHouseCertificate))
				asResult.add("1");
			else if(sHouseCertificate.equals(sHouseCertificate2))
				asResult.add("2");
			add(Result, asvPool,asResult);
		}
	}
	
	/**
	 * 营销经理黑名单校验
	 */
	public void checkBlackSaleManager(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(MainPool == null) return ;
		ArrayList<String> asResult = new ArrayList<String>();
		String sAttributeVal = "";
		String sOperateUserID = DataConvert.toString(MainPool.getString("OPERATEUSERID"));
		// Reads the blacklist value for the operating manager, CustomerType '5', whose stop period
		// covers the business date; only the first row is used.
		String sSql = "select AttributeVal from  CUSTOMER_XIAOXIAO where Status1 = '1' and CustomerType = '5' and SaleSerialNo = '"+sOperateUserID+"' and StopBeginDate <= '"+sBusinessDate+"' and StopEndDate >= '"+sBusinessDate+"'";
		ASResultSet rSet = Sqlca.getASResultSet(sSql);
		if(rSet.next()){
			sAttributeVal = DataConvert.toString(rSet.getString("AttributeVal"));
		}
		rSet.close();
		// Value "010" yields code "1" and "020" yields code "2"; any other value, including no
		// row, returns without reporting.
		if ("010".equals(sAttributeVal))
			asResult.add("1");
		else if ("020".equals(sAttributeVal))
			asResult.add("2");
		else
			return;		//其他情况不校验
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 营销经理助理黑名单校验
	 */
	public void checkBlackSaleAssistant(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(MainPool == null) return ;
		ArrayList<String> asResult = new ArrayList<String>();
		String sAttributeVal = "";
		String sBusinessAssistant = DataConvert.toString(MainPool.getString("BUSINESSASSISTANT"));
		// Same blacklist lookup as for the manager, applied to the business assistant.
		String sSql = "select AttributeVal from  CUSTOMER_XIAOXIAO where Status1 = '1' and CustomerType = '5' and SaleSerialNo = '"+sBusinessAssistant+"' and StopBeginDate <= '"+sBusinessDate+"' and StopEndDate >= '"+sBusinessDate+"'";
		ASResultSet rSet = Sqlca.getASResultSet(sSql);
		if(rSet.next()){
			sAttributeVal = DataConvert.toString(rSet.getString("AttributeVal"));
		}
		rSet.close();
		if ("010".equals(sAttributeVal))
			asResult.add("1");
		else if ("020".equals(sAttributeVal))
			asResult.add("2");
		else
			return;		//其他情况不校验
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 渠道黑名单校验
	 */
	public void checkBlackChannel(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> asvPool) throws Exception{
		if(MainPool == null) return ;
		ArrayList<String> asResult = new ArrayList<String>();
		String sAttributeVal = "";
		String sChannel = DataConvert.toString(MainPool.getString("CHANNEL"));
		// Channel blacklist uses CustomerType '6' and ChannelCode, with the same "010" and "020"
		// mapping.
		String sSql = "select AttributeVal from  CUSTOMER_XIAOXIAO where Status1 = '1' and CustomerType = '6' and ChannelCode = '"+sChannel+"' and StopBeginDate <= '"+sBusinessDate+"' and StopEndDate >= '"+sBusinessDate+"'";
		ASResultSet rSet = Sqlca.getASResultSet(sSql);
		if(rSet.next()){
			sAttributeVal = DataConvert.toString(rSet.getString("AttributeVal"));
		}
		rSet.close();
		if ("010".equals(sAttributeVal))
			asResult.add("1");
		else if ("020".equals(sAttributeVal))
			asResult.add("2");
		else
			return;		//其他情况不校验
		add(Result, asvPool,asResult);
	}
	
	/**
	 * 调用接口校验征信报告级别，未通过时以接口返回信息作为提示
	 */
	public void checkReportLevel(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Skipped entirely while ficoSwitch is on.
		if(CallDSDEUtils.ficoSwitch()){
			return;
		}
		if(IndPool == null) return ;
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		JSONObject reportLevelObj = new JSONRequest().checkReportLevel(sCertID);
		String sRetCode=JSONVAL.getString("RETCODE", reportLevelObj);
		String sRetMsg=JSONVAL.getString("RETMSG", reportLevelObj);
		String sIsOk=JSONVAL.getString("ISOK", reportLevelObj);
		// Passes only when RETCODE is "SUC000" and ISOK is "true". Otherwise the interface's
		// RETMSG replaces the rule's ITEMNAME, so the reported item carries that message.
		if("SUC000".equals(sRetCode)&& "true".equals(sIsOk)){
			return;
		}
		asvPool.setAttribute("ITEMNAME",sRetMsg);
		add(Result,asvPool);
	}
	
	/**
	 * 调用接口校验征信报告有效性，未通过时以接口返回信息作为提示
	 */
	public void checkReportValid(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// Same pattern as checkReportLevel, but calling the report validity interface.
		if(CallDSDEUtils.ficoSwitch()){
			return;
		}
		if(IndPool == null) return ;
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		JSONObject reportValidObj = new JSONRequest().checkReportValid(sCertID);
		String sRetCode=JSONVAL.getString("RETCODE", reportValidObj);
		String sRetMsg=JSONVAL.getString("RETMSG", reportValidObj);
		String sIsOk=JSONVAL.getString("ISOK", reportValidObj);
		if("SUC000".equals(sRetCode)&& "true".equals(sIsOk)){
			return;
		}
		asvPool.setAttribute("ITEMNAME",sRetMsg);
		add(Result,asvPool);
	}
	/**
	 * 以“产品名称-合作方名称-业务品种名称”作为提示信息
	 */
	public void checkLoanProduct(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		String sLoanProduct="";
		String sPartnerName="";
		String sBusinessType="";
		// Always reports the item; its name is built from the last row read as product name,
		// partner name and business type name, joined by "-".
		ASResultSet  rsBase = Sqlca.getASResultSet("select getitemname('TopBusinessType',ba.PrimaryProduct) PrimaryProductName,ba.PrimaryProduct,ba.PartnerName,getbusinessname(ba.businesstype) as BusiessTypeName " +
				"from business_apply ba where ba.serialno = '"+sSerialNo+"'");
		while(rsBase.next()){
			sLoanProduct = DataConvert.toString(rsBase.getString("PrimaryProductName"));
			sPartnerName = DataConvert.toString(rsBase.getString("PartnerName"));
			sBusinessType = DataConvert.toString(rsBase.getString("BusiessTypeName"));
		}
		rsBase.getStatement().close();
		asvPool.setAttribute("ITEMNAME",sLoanProduct+"-"+sPartnerName+"-"+sBusinessType);
		add(Result,asvPool);
	}
	
	/**
	 * 客户、意见书、其他联系人或申请中任一规则标识(RuleFlag)为1时校验不通过
	 */
	public void checkRuleFlag(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		// All four pools must exist; a RuleFlag of "1" in any of them fails.
		if(OpinionPool==null)return;
		if(IndPool==null)return;
		if(OtherRelativePool==null)return;
		if(MainPool==null) return;
		String sIndRuleFlag = IndPool.getString("RuleFlag");	//个人表规则标志
		String sOpinionRuleFlag = OpinionPool.getString("RuleFlag");	//意见书规则标志
		String sOtherRuleFlag = OtherRelativePool.getString("RuleFlag");  //其他联系人规则标志
		String sMainRuleFlag = MainPool.getString("RuleFlag");		//申请表规则标志
		System.out.println("--规则信息标识--"+sIndRuleFlag+"------"+sOpinionRuleFlag+"------"+sOtherRuleFlag+"------"+sMainRuleFlag);
		if("1".equals(sIndRuleFlag) || "1".equals(sOpinionRuleFlag) || "1".equals(sOtherRuleFlag) || "1".equals(sMainRuleFlag))
			add(Result,asvPool);
		return;
	}
	
	/**
	 * 0040、0050阶段对应的规则结果为0或为空时校验不通过
	 */
	public void checkRuleFlagCount(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool==null) return;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		// In phase 0040 the result column creditresult_013 is read, and in phase 0050
		// approveresult_014; "0" or empty fails.
		if("0040".equals(DataConvert.toString((String)FlowPool.getAttribute("PHASENO")))){
			String sTempResult = DataConvert.toString(Sqlca.getString("select ai.creditresult_013 from aheadwill_info ai where ai.serialno = '"+sSerialNo+"' "));
			if("0".equals(sTempResult) || "".equals(sTempResult)){
				add(Result, asvPool);
			}
		}
		if("0050".equals(DataConvert.toString((String)FlowPool.getAttribute("PHASENO")))){
			String sTempResult1 = DataConvert.toString(Sqlca.getString("select ai.approveresult_014 from aheadwill_info ai where ai.serialno = '"+sSerialNo+"' "));
			if("0".equals(sTempResult1) || "".equals(sTempResult1)){
				add(Result, asvPool);
			}
		}
		
	}
	
	/**
	 * 分两笔业务校验逻辑：新的征信报告未返回且25天内无征信报告时校验不通过
	 */
	public void checkReportnoVale(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool==null) return;
		String serialno = DataConvert.toString(MainPool.getString("SERIALNO"));
		System.out.println("==============贷款审批提交，分两笔校验");
		// Runs only in phase 0050, and only when the report source is "001" and the line equals
		// the source partner.
		if("0050".equals(DataConvert.toString((String)FlowPool.getAttribute("PHASENO")))){
			ASResultSet rs = Sqlca.getASResultSet("select ai.customername,ai.certid,ai.AuthorReason,ai.lineid,CREDITREPORTSOURCE,CREDITREPORTSOURCEPARTNER " 
							+ " from aheadwill_info ai where ai.serialno = '"+serialno+"'");
							
			String  sCustomerName="",sCertID="",sAuthorReason="",sLineID = "",sCreditReportSource="",sCreditReportSourcePartner="";
			if(rs.next()){
				sCustomerName=rs.getString("customername");
				sCertID=rs.getString("certid");
				sAuthorReason=rs.getString("AuthorReason");
				sLineID = rs.getString("lineid");
				sCreditReportSource = DataConvert.toString(rs.getString("CREDITREPORTSOURCE"));
				sCreditReportSourcePartner = DataConvert.toString(rs.getString("CREDITREPORTSOURCEPARTNER"));
			}
			if(rs!=null) rs.close();
			if("001".equals(sCreditReportSource) && sLineID.equals(sCreditReportSourcePartner)){
				// Finds the customer's most recent other aheadwill_info by highest serial, and
				// continues only for author reason 050 or 020 when that record is on a different
				// line.
				String sSerialNo = DataConvert.toString(Sqlca.getString("select max(serialno)  as  serialno from aheadwill_info where CertID = '"+sCertID+"' and  serialno <> '"+serialno+"' "));
				String sLineID1 = DataConvert.toString(Sqlca.getString("select lineid from aheadwill_info where serialno = '"+sSerialNo+"'"));
				if(("050".equals(sAuthorReason) || "020".equals(sAuthorReason)) && !sLineID.equals(sLineID1)){
				// Counts uploaded reports for the same name and id with a different reportno, on
				// the same or no line, input after this application's report import.
				String sql = "select  count(*)  from credit_upload_info cu where cu.cusname = '"+sCustomerName+"'  and cu.certid = '"+sCertID+"' " +
						" and exists (select 1  from aheadwill_info ai where cu.reportno != ai.reportno " +
						" and ((cu.lineid is not null and  cu.lineid = ai.lineid) or (cu.lineid is null)) " +
						" and cu.inputdate > ai.importreporttime " +
						" and ai.serialno = '"+serialno+"')";
						
				// The second count looks for reports created within the last 25 days for this id
				// and line; the dates are compared as 'yyyy/mm/dd' strings.
				String sql1 = "select count(*) from credit_upload_info where  substr(REPORTCREATETIME,0,10) > to_char(sysdate-25,'yyyy/mm/dd') and CERTID='"+sCertID+"' and LINEID='"+sLineID+"'";
				String sn = Sqlca.getString(sql);
				// The item is reported only when both counts are zero.
				if("0".equals(sn)){
					System.out.println(sCertID+"===================分两笔业务，新的征信报告未返回！准备查询25天内征信报告");
					System.out.println(sn+"=============="+("0".equals(sn)));
					if("0".equals(Sqlca.getString(sql1))){
						System.out.println(sCertID+"===================分两笔业务，新的征信报告未返回！");
						add(Result, asvPool);
					  }
				   }
				}
			}
		}
	}
	
	/**
	 * 决策引擎最终决策为D时，申请不能提交；
	 */
	public void checkRuleFlagResult(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		if(FlowPool == null) return;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		String sPhaseNo = DataConvert.toString((String)FlowPool.getAttribute("PHASENO"));
		String sEngineNode = "";
		String sFinalResult = "";
		String sDecisionResult = "";
		// Phase 0040 reads engine node 013, phase 0050 reads node 014; other phases query with an
		// empty node.
		if("0040".equals(sPhaseNo)){
			sEngineNode = "013";
		}
		
		if("0050".equals(sPhaseNo)){
			sEngineNode = "014";
		}
		
		ASResultSet rs = Sqlca.getASResultSet("select r.ruledecisionresult as RuleDecisionResult from ruledecision r,decisionresponse d " +
				"where d.serialno=r.decisionresponseserialno " +
				"and d.isrecent='1' " +
				"and d.enginenode='"+sEngineNode+"' " +
				"and r.applyserialno='"+sSerialNo+"'");
		// A "D" row ends the scan. RD, R and RA rows each overwrite sFinalResult, and other values
		// are ignored. So the item is reported exactly when any row of the most recent response
		// carries "D".
		while(rs.next()){
			sDecisionResult = rs.getString("RuleDecisionResult");
			if("D".equals(sDecisionResult)){
				sFinalResult=sDecisionResult;
				break;
			}else if("RD".equals(sDecisionResult)&& !"D".equals(sFinalResult)){
				sFinalResult=sDecisionResult;
				continue;
			}else if("R".equals(sDecisionResult)&& !"D".equals(sFinalResult)&& !"RD".equals(sDecisionResult)){
				sFinalResult=sDecisionResult;
				continue;
			}else if("RA".equals(sDecisionResult)&& !"D".equals(sFinalResult)&& !"RD".equals(sDecisionResult)&& !"R".equals(sDecisionResult)){
				sFinalResult=sDecisionResult;				
			}
		}
		rs.getStatement().close();
		// Without any recognised result the outcome defaults to "P", which passes.
		if("".equals(sFinalResult)){
			sFinalResult="P";
		}
		if("D".equals(sFinalResult)){
			add(Result,asvPool);
	}
	}

	/**
	 * 政策信息存在规则标志为1的记录时校验不通过
	 */
	public void checkSumFee(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		int i=0;
		// Fails when any policy_info row of the application has ruleflag '1'.
		ASResultSet rs = Sqlca.getASResultSet("select count(1) as iNum from policy_info pi where pi.objectno='"+sSerialNo+"' and pi.ruleflag='1'");
		while(rs.next()){
			i=DataConvert.toInt(rs.getString("iNum"));
		}
		rs.getStatement().close();
		if(i>0){
			add(Result,asvPool);
		}
	}
	
	/**
	 * 产品收费信息规则标志为1时校验不通过
	 */
	public void checkWaterFee(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		String sFlag = "";
		// Only the last row's RuleFlag decides: "1" fails.
		ASResultSet rs = Sqlca.getASResultSet("select pi.ruleflag as RuleFlag from product_income pi where pi.objectno='"+sSerialNo+"'");
		while(rs.next()){
			sFlag=DataConvert.toString(rs.getString("RuleFlag"));
		}
		rs.getStatement().close();
		if("1".equals(sFlag)){
			add(Result,asvPool);
		}
	}
	/**
	 * 业务品种为1010140且客户规则标志为1时校验不通过
	 */
	public void checkEducation(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(IndPool == null) return ;
		// Despite the name, this tests the customer's business type 1010140 together with the
		// customer's RuleFlag "1".
		String sBusinessType = DataConvert.toString(IndPool.getString("BusinessType"));
		String sRuleFlag = DataConvert.toString(IndPool.getString("RuleFlag"));
		if("1010140".equals(sBusinessType) && "1".equals(sRuleFlag))
			add(Result,asvPool);
	}
	
	/**
	 * 车贷信息存在规则标志为1的记录时校验不通过
	 */
	public void checkCarInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		int i=0;
		// Fails when any carloan_info row of the application has ruleflag '1'.
		ASResultSet rs = Sqlca.getASResultSet("select count(1) as iNum from carloan_info ci where ci.ruleflag='1' and ci.objectno='"+sSerialNo+"' ");
		while(rs.next()){
			i=DataConvert.toInt(rs.getString("iNum"));
		}
		rs.getStatement().close();
		if(i>0){
			add(Result,asvPool);
		}
	}
	
	/**
	 * 房产或共有人信息存在规则标志为1的记录时校验不通过
	 */
	public void checkHouseInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		int i=0;
		// The (+) outer join keeps house rows without co-owners, so either a house row or any of
		// its co-owner rows with ruleflag '1' fails.
		ASResultSet rs = Sqlca.getASResultSet("select count(1) as iNum " +
				"from house_property_info hi,coowner_info ci where hi.serialno=ci.objectno(+) and (hi.ruleflag='1' or ci.ruleflag='1') and hi.objectno='"+sSerialNo+"'");
		while(rs.next()){
			i=DataConvert.toInt(rs.getString("iNum"));
		}
		rs.getStatement().close();
		if(i>0){
			add(Result,asvPool);
		}
	}
	
	/**
	 * 保证人信息存在规则标志为1的记录时校验不通过
	 */
	public void checkGuarantorInfo(ArrayList<ICheckItem> Result,ASValuePool asvPool) throws Exception{
		if(MainPool == null) return ;
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		int i=0;
		// Fails when any guarantor of the application has ruleflag '1'.
		ASResultSet rs = Sqlca.getASResultSet("select count(1) as iNum from Guarantor  where ruleflag='1' and objectno='"+sSerialNo+"'");
		while(rs.next()){
			i=DataConvert.toInt(rs.getString("iNum"));
		}
		rs.getStatement().close();
		if(i>0){
			add(Result,asvPool);
		}
	}
}
