/*
 * Runs configurable validation checks on a project credit application and collects the failed ones
 * as CheckItem results. init loads the task's flow opinion and task rows, then reads the active
 * check rules from CODE_LIBRARY, filtered by business type, phase and occur type. getLogicHashMap
 * must be called first because it runs init. It then groups sub-items under their four-character
 * parent and calls each rule's ATTRIBUTE4 by reflection, either as a check method of this class or
 * as an interpreted expression through runMethod. Each check reports a failure through add, which
 * sets the item's level from ATTRIBUTE2, or to "Alarm" in alarm-only mode.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.AmarInterpreter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectApplyCheck extends LogicCheck{

	/**
	 * Check rules from CODE_LIBRARY in ItemNo order; after grouping in getLogicHashMap it no
	 * longer holds the sub-items, which are moved into the group map.
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	/**
	 * FLOW_OPINION row for the current task; callers test it for null before use.
	 */
	public ASValuePool OpinionPool = null;
	public String sBusinessDate = "";///系统当前时间
	public boolean bAlarmOnly = false;//只告警!

	//将SQL字符串字面量中的单引号转义
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	protected void init(String sObjectType, String sObjectNo, Transaction Sqlca)throws Exception {
		super.init(sObjectType, sObjectNo, Sqlca);

		String sApplyType = "";
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sOccurType  = MainPool.getString("OCCURTYPE");

		String sPhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo")); 
		String sTaskNo = DataConvert.toString((String) this.getAttribute("TaskNo"));

		//FLOW_OPINION中PhaseChoice为'020'时只告警
		OpinionPool = this.createDataPool(" select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ", Sqlca.conn);
		// A PhaseChoice of "020" switches every later add into alarm-only mode, where items
		// without ATTRIBUTE3 get the level "Alarm".
		if (OpinionPool != null && OpinionPool.getString("PhaseChoice").equals("020")) {
			bAlarmOnly = true;
		}

		FlowPool = this.createDataPool(" select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ", Sqlca.conn);
		FlowPool.setAttribute("CurUserID", DataConvert.toString((String) this.getAttribute("CurUserID")));
		
		// Null or "All" in a filter column means the rule applies to every business type, phase or
		// occur type; ItemAttribute excludes business types instead of including them.
		String  sSql = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBProjectApplyCheck' and isInUse = '1' "+
					" and (ItemDescribe like '%"+escapeSql(sBusinessType)+"%' or ItemDescribe is null or ItemDescribe = 'All') "+
					" and (Attribute5 like '%"+escapeSql(sPhaseNo)+"%' or Attribute5 is null or Attribute5 = 'All') "+
					" and ( Attribute6 is null or Attribute6 = 'All') "+
					" and (ItemAttribute not like '%"+escapeSql(sBusinessType)+"%' or ItemAttribute is null) "+
					" and (Attribute1 = 'All' or Attribute1 like '%"+escapeSql(sOccurType)+"%' or Attribute1 is null)"+
					" and (Attribute7 is null) "+
					"   order by ItemNo";
		System.out.println("CheckCode="+sSql);
		CheckCode = this.createDataSet(sSql, Sqlca.conn);//获取阶段检查列表
		
		sBusinessDate = SystemConfig.getBusinessDate( Sqlca.conn );  		
	}

	/**
	 * 初始化检入验证环境，如初始化环境变量
	 * 数据集合等，并重写LOGIC_HASHMAP
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType, String sObjectNo, Transaction Sqlca) throws Exception{
		// init must run first: the loop below reads CheckCode and the added items depend on
		// bAlarmOnly.
		init(sObjectType, sObjectNo, Sqlca);//准备所需的数据

		Result = new ArrayList<ICheckItem>();
		HashMap<String, ArrayList<ASValuePool>> hmCheckCode = new HashMap<String, ArrayList<ASValuePool>>();
		ArrayList<ASValuePool> hmCheckCode_Second  = null;
		for (int i=0; i<CheckCode.size(); i++) 
		{
			// A four-character ITEMNO is a group parent; the consecutive rows after it whose
			// ITEMNO starts with it become its children, e.g. rows 0101, 010101, 010102, 0102 map
			// 0101 to [010101, 010102] and leave CheckCode as [0101, 0102].
			if (CheckCode.get(i).getString("ITEMNO").length()==4)
			{
				hmCheckCode_Second = new ArrayList<ASValuePool>();
				int k = i+1;
				while ((k < CheckCode.size()) && CheckCode.get(k).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()))
				{
					hmCheckCode_Second.add(CheckCode.get(k));
					CheckCode.remove(k);
					// remove shifts the next row into slot k, so k must not advance.
					k--;k++;//移除后下一项已移到位置k
				}
				// Parents without children are not put in the map, so they are dispatched below
				// with a single ASValuePool rather than a list.
				if (hmCheckCode_Second.size() > 0)
				{
					hmCheckCode.put(CheckCode.get(i).getString("ITEMNO"), hmCheckCode_Second);
				}				 
			}
		}

		Class<? extends ProjectApplyCheck> LogicCheck = this.getClass();
		Method method = null;

		for (ASValuePool apCheckCode : CheckCode) 
		{
			//RELATIVECODE中的检查项已计入结果时，不再执行本检查项
			try {
				// A blank ATTRIBUTE4 means the row runs no check; only a one-character ITEMNO is
				// then added directly, further down.
				if (! apCheckCode.getString("ATTRIBUTE4").trim().equals(""))
				{
					// Skips this check when any code listed in RELATIVECODE is already among the
					// results.
					if (! this.isExist(Result, apCheckCode.getString("RELATIVECODE")))
					{
						if (apCheckCode.getString("ATTRIBUTE4").trim().startsWith("!"))
						{
							// getMethod finds only public methods, so every check named in
							// ATTRIBUTE4 must be public and take (ArrayList, ASValuePool), or
							// (ArrayList, ArrayList) for a group parent.
							method = LogicCheck.getMethod("runMethod", ArrayList.class, ASValuePool.class);
							method.invoke(this, Result, apCheckCode);										
						}
						else
						{
							if (hmCheckCode.get(apCheckCode.getString("ITEMNO")) == null)
							{
								method = LogicCheck.getMethod(apCheckCode.getString("ATTRIBUTE4").trim(),ArrayList.class, ASValuePool.class);
								method.invoke(this, Result, apCheckCode);									
							}
							else
							{
								method = LogicCheck.getMethod(apCheckCode.getString("ATTRIBUTE4").trim(), ArrayList.class, ArrayList.class);
								method.invoke(this, Result, hmCheckCode.get(apCheckCode.getString("ITEMNO")));								
							}
						}
					}
				}
				//一级检查项直接将一级检查项检查计入!
				if (apCheckCode.getString("ITEMNO").length()==1) 
				{
					this.add(Result, apCheckCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The original exception is only printed; the caller gets a new one naming the
				// item number and name.
				throw new Exception("在执行校验"+apCheckCode.getString("ITEMNO")+" "+apCheckCode.getString("ITEMNAME")+"时出错！");
			}
		}
		return Result;
	}

	/**
	 * LogicCheck的ReWrite Add()
	 */
	protected void add(ArrayList<ICheckItem> Result, ASValuePool apCheckCode)throws Exception {
		//bAlarmOnly: 只告警
		String sAttribute3 = apCheckCode.getString("ATTRIBUTE3");
		// In alarm-only mode, only items that have ATTRIBUTE3 keep their ATTRIBUTE2 level.
		if (this.bAlarmOnly)
		{
			if (sAttribute3 == null || sAttribute3.equals("")) Result.add(new CheckItem(apCheckCode.getString("ITEMNO"),apCheckCode.getString("ITEMNAME"), "Alarm"));
			else Result.add(new CheckItem(apCheckCode.getString("ITEMNO"),apCheckCode.getString("ITEMNAME"),apCheckCode.getString("ATTRIBUTE2")));
		}
		else 
		{
			Result.add(new CheckItem(apCheckCode.getString("ITEMNO"),apCheckCode.getString("ITEMNAME"), apCheckCode.getString("ATTRIBUTE2")));	
		}
	}

	//项目检查组
	protected void add(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> cc, ArrayList<String> Code) throws Exception
	{
		for (int i=0; i<cc.size(); i++)
		{
			for (int j=0; j<Code.size(); j++)
			{
				if (cc.get(i).getString("ATTRIBUTE4").trim().equals(Code.get(j)))  add(Result, cc.get(i));
			}
		}
	}

	//直接计算逻辑检查项，用于配置自定义检查逻辑方法

	public void runMethod(ArrayList<ICheckItem> Result, ASValuePool apCheckCode) throws Exception 
	{
		AmarInterpreter ai = new AmarInterpreter();

		//先解析ATTRIBUTE4,将#号开头的方法参数替换成真实值
		String sMethod = apCheckCode.getString("ATTRIBUTE4").trim();
		int iBegin = sMethod.indexOf("(");
		int iEnd = sMethod.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sMethod.length()+"  "+sMethod.substring(iBegin+1, iEnd));
		// The expression must end with ")" and its ")" must come after "(", so "!f(#A)x" is
		// rejected.
		if(iEnd < iBegin || iEnd+1 < sMethod.length())
		{
			throw new Exception("方法配置出错，请重新配置！");
		}
		String sMethodArgs = sMethod.substring(iBegin+1, iEnd);
		String[] sMethodArgArray = StringFunction.toStringArray(sMethodArgs, ",");
		System.out.println("方法替换前："+sMethod);
		String sNewMethodArgs = sMethodArgs;
		for(int i=0;i<sMethodArgArray.length;i++)
		{
			if(sMethodArgArray[i]==null) throw new Exception("方法参数不能为空！");
			// An argument written "#Field" is replaced by that field's value from MainPool, e.g.
			// "!f(#ProjectNo,1)" with ProjectNo P01 becomes "!f(P01,1)".
			if(sMethodArgArray[i].startsWith("#"))
			{
				sNewMethodArgs = StringFunction.replace(sNewMethodArgs, sMethodArgArray[i], MainPool.getString(sMethodArgArray[i].substring(1).trim()));
			}
		}
		sMethod = StringFunction.replace(sMethod, sMethodArgs, sNewMethodArgs);

		System.out.println("方法替换后："+sMethod);

		String sReturn = ai.explain(Sqlca, sMethod).toStringValue();
		if(sReturn==null) sReturn = "";

		System.out.println("运行结果："+sReturn);

		// Any result that does not contain "TRUE", in any case, counts as a failure; an empty or
		// null result also fails.
		if(!sReturn.toUpperCase().contains("TRUE"))
		{
			add(Result, apCheckCode);
		}

	}

	/**
	 * RELATIVECODE is split on commas without trimming, so " 2" does not match the check number
	 * "2"; a null or empty list never matches.
	 */
	protected boolean isExist(ArrayList<ICheckItem> Result, String sCheckList) throws Exception {
		boolean bFindIt = false;
		String[] sCheckNo = null;
		if (sCheckList == null || sCheckList.equals("")) return bFindIt;
		sCheckNo = sCheckList.split(",");
		for (int i=0; i<Result.size(); i++) {
			// Casts each result to CheckItem, so Result must hold only CheckItem instances, which
			// every add here creates.
			CheckItem checkItem = (CheckItem)Result.get(i);
			for (int j=0; j<sCheckNo.length; j++)
			{
				if (checkItem.CheckNo.equals(sCheckNo[j]))
				{
					bFindIt = true;
					break;
				}
			}
			if (bFindIt) break;
		}
		return bFindIt;
	}

	//****************************************************************************************
	public void checkProjectApply(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> apCheckCode) throws Exception {
		if(MainPool == null) return ;
		ASResultSet rs = null;
		String sSql = "";
		// Collects the failure codes; the matching children of the group are then added by the
		// group form of add.
		ArrayList<String> Code = new ArrayList<String>();
		
		String sPhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo")); 
		String sTaskNo = DataConvert.toString((String) this.getAttribute("TaskNo"));
		String sItemNo = DataConvert.toString((String) this.getAttribute("ItemNo"));

		String sCurUserID = DataConvert.toString((String) this.getAttribute("CurUserID"));
		String sObjectType = DataConvert.toString((String) this.getAttribute("ObjectType"));
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		
		String sProjectNo = DataConvert.toString(MainPool.getString("ProjectNo"));
		String sOccur_type = DataConvert.toString(MainPool.getString("Occur_type"));
		
		//检查白名单客户准入信息
		sSql = " select 1 from project_list_info p where p.projectno='"+escapeSql(sProjectNo)+"' and p.status='2' ";
		rs = this.Sqlca.getASResultSet(sSql);
		if(!rs.next()){
			Code.add("1");
		}
		rs.close();
		
		//附件上传检查
		sSql = "SELECT 1 FROM DOC_LIBRARY DL,DOC_RELATIVE DR,DOC_ATTACHMENT DA WHERE DL.DOCNO=DR.DOCNO AND DL.DOCNO=DA.DOCNO AND DR.OBJECTNO='"+escapeSql(sProjectNo)+"'";
		rs = this.Sqlca.getASResultSet(sSql);
		if(!rs.next()){
			Code.add("2");
		}
		rs.close();
		
		sSql = "select * from flow_opinion fo where fo.serialno='"+escapeSql(sTaskNo)+"' ";
		rs = this.Sqlca.getASResultSet(sSql);
		if(rs.next()){
			//项目审批表初审项目核准额度
			if(DataConvert.toDouble(rs.getString("PROJECT_APPROVE_BUSINESSSUM"))==-1 && !sOccur_type.equals("020")){
				Code.add("5");
			}
		}else{
			Code.add("3");
		}
		rs.close();
		
		// Code 4: the project's score rate differs from the rate approved in the opinion; for
		// occur type "020" this is excused when the first project_contract row has occur type
		// "030".
		if(!DataConvert.toString(MainPool.getString("PROJECT_SCORE_RATE")).equals(this.Sqlca.getString("select fo.PROJECT_APPROVE_RATE from flow_opinion fo where fo.serialno='"+escapeSql(sTaskNo)+"' "))){
			if(sOccur_type.equals("020")){
				String sOccur_typePC = DataConvert.toString(this.Sqlca.getString("SELECT occur_type FROM project_contract WHERE projectno='"+escapeSql(sProjectNo)+"' and rownum=1"));
				if(!"030".equals(sOccur_typePC)){
					Code.add("4");
				}
			}else{
				Code.add("4");
			}
		}
		
		//检查放款信息
		if(OpinionPool != null && DataConvert.toString(OpinionPool.getString("ProjectIsPaymentMode")).equals("1")){
			rs = this.Sqlca.getASResultSet(" select 1 from project_putout_account where RELATIVESERIALNO='"
								   +escapeSql(DataConvert.toString(MainPool.getString("SERIALNO")))+"' and  (TEMPFLAG is null or TEMPFLAG <> '2') ");
			if(!rs.next()){
				Code.add("6");
			}
			rs.close();
		}
		
		this.add( Result, apCheckCode, Code);
	}
	
	public void checkProjectGKInfo(ArrayList<ICheckItem> Result, ASValuePool apCheckCode) throws Exception {
		if(MainPool == null) return ;
		
		// Occur type "030" requires Project_Remark; every other type requires PROJECT_SCORE_RATE.
		if("030".equals(DataConvert.toString(MainPool.getString("Occur_Type")))){
			if("".equals(DataConvert.toString(MainPool.getString("Project_Remark")))){
				this.add(Result, apCheckCode);
			}
		}else{
			if("".equals(DataConvert.toString(MainPool.getString("PROJECT_SCORE_RATE")))){
				this.add(Result, apCheckCode);
			}
		}
	}
	
	public void checkProjectZRInfo(ArrayList<ICheckItem> Result, ASValuePool apCheckCode) throws Exception {
		if(MainPool == null) return ;
		
		// Occur type "030" requires Other_Remark; every other type requires ENTER_YEAR.
		if("030".equals(DataConvert.toString(MainPool.getString("Occur_Type")))){
			if("".equals(DataConvert.toString(MainPool.getString("Other_Remark")))){
				this.add(Result, apCheckCode);
			}
		}else{
			if("".equals(DataConvert.toString(MainPool.getString("ENTER_YEAR")))){
				this.add(Result, apCheckCode);
			}
		}
	}
	
	public void checkApply1(ArrayList<ICheckItem> Result, ASValuePool apCheckCode) throws Exception {
		if(MainPool == null) return ;
		
		String sPROJECT_AREA = DataConvert.toString(MainPool.getString("PROJECT_AREA"));
		String sBUSINESSTYPE = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		
		// Fails when either the project area or the business type is empty.
		if("".equals(sPROJECT_AREA) || "".equals(sBUSINESSTYPE) ){
			this.add(Result, apCheckCode);
		}
	}
	
	public void checkApply2(ArrayList<ICheckItem> Result, ASValuePool apCheckCode) throws Exception {
		if(MainPool == null) return ;
	}
	
	//是否是已决策过的项目
	public void checkProjectName(ArrayList<ICheckItem> Result, ASValuePool apCheckCode)throws Exception{
		if(MainPool == null) return ;
		String sProjectName = DataConvert.toString(MainPool.getString("PROJECTNAME"));
		String sOccur_Type = DataConvert.toString(MainPool.getString("OCCUR_TYPE"));
		String sSql = "";
		
		// Only occur type "010" is checked; an existing signed contract with the same project name
		// fails immediately.
		if("010".equals(sOccur_Type)){
			sSql = "SELECT 1 FROM project_contract WHERE projectname='"+escapeSql(sProjectName)+"'"; //存在已签约合同
			if("".equals(DataConvert.toString(this.Sqlca.getString(sSql))) ){
				sSql = "SELECT COUNT(pa.serialno) FROM project_apply pa, flow_object fo WHERE fo.objecttype='CBProjectCreditApply' AND fo.objectno=pa.serialno AND fo.phaseno NOT IN('2000','8000') AND pa.projectname='"+escapeSql(sProjectName)+"'";
				// Otherwise it fails when more than one application with this name has a flow
				// outside phases 2000 and 8000, so a single such application passes.
				if(DataConvert.toInt(this.Sqlca.getString(sSql)) > 1){
					this.add(Result, apCheckCode);
				}
			}else{
				this.add(Result, apCheckCode);
			}
		}
	}
}
