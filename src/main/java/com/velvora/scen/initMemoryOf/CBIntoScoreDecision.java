/*
 * Loads a flow task, its loan application and the applicant's personal record into script objects,
 * then either runs a scorecard and stores a rule-derived score level, or builds flat string maps
 * for an outside scoring or credit-report query. initScoreDecision fills a ScoreCard object with
 * credit-report data and runs AddCBBusinessCard only when the task's own phase is 0010 or 0040. It
 * then passes the grade to UpdateCardCount, which fills placeholders in a configured expression,
 * evaluates it and writes the result to card_count_info. getParamMap and both getQueryMap
 * overloads return maps instead. Every SQL literal built from a parameter or record value goes
 * through quoteLiteral.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.util.DateTools;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.app.lending.bizlets.AddCBBusinessCard;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.script.ScriptObject;

import java.util.HashMap;

/**
 * 评分决策：初始化流程任务、申请、客户及征信数据到内存，调用评分卡并更新进件记录；
 * 另提供评分接口参数及征信查询参数的组装。
 */
public class CBIntoScoreDecision {

	/**
	 * Returns three '@'-joined parts: the grade, the SixQueryApprove flag and the rule result. For
	 * example, grade "3", flag "1" and rule result "A" give "3@1@A", so callers split on '@' and
	 * rely on that order.
	 */
	public String initScoreDecision(Transaction Sqlca,String sScoreCardNo,String sPhaseNo,String sApplySerialNo,
			String sCustomerID,String sOperateUserID,String sTaskNo,String sInputUserID) throws Exception {
		
		ASValuePool asb = new ASValuePool();
		
		String sGradsRating = "";
		// Only the task number is checked before the queries run. The other identifiers go
		// straight into the SQL.
		if(sTaskNo == null)
			throw new Exception("初始化评分出错：没有接收到参数TaskNo");
		// Reads a single configured date from the ploan_setup table.
		String curDate = Sqlca.getString("SELECT curdeductdate from ploan_setup");
		ScriptObject FlowTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + quoteLiteral(sTaskNo) + "'", true);
		asb.setAttribute("Task",FlowTask); //初始化 FlowTask 对象到内存
		ScriptObject Apply = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"+quoteLiteral(sApplySerialNo)+"'", true);
		asb.setAttribute("Apply", Apply); //初始化 BUSINESS_APPLY数据到内存
		ScriptObject CustomerInfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+ quoteLiteral(sCustomerID) +"'", true);
		asb.setAttribute("CustomerInfo", CustomerInfo);//初始化 IND_INFO 到内存
		ScriptObject ScoreCard = new ScriptObject();
		// Fills ScoreCard in place and returns the credit report number. This must run before the
		// scorecard call and before SixQueryApprove is read, because both use the same object.
		String reportNo=ZXMemoryCalculate.initializecreditByScoreCard(Sqlca,sCustomerID,ScoreCard);
		System.out.println("信用报告编号："+reportNo);
		asb.setAttribute("ReportByScoreCard", ScoreCard);
		String sScoreDate = "";
		long days = 0;
		if(sScoreDate != null && !"".equals(sScoreDate)){
			//获取当前日期到申请日期的时间间隔
			days = DateTools.getDays(sScoreDate, curDate);
			ARE.getLog().info("------当前日期："+ curDate+"----相差天数："+DateTools.getDays(sScoreDate,curDate));
		}
		else{
			days = -1; //评分过期
		}
		ARE.getLog().info("---相差天数-----="+days+"--阶段号--"+sPhaseNo);
		// The phase is read from the FLOW_TASK row, not from the sPhaseNo parameter. For any other
		// phase the scorecard is skipped, the grade stays "" and the next step turns it into "0".
		if("0010".equals(DataConvert.toString((String) FlowTask.getAttribute("PHASENO"))) || "0040".equals(DataConvert.toString((String) FlowTask.getAttribute("PHASENO")))  ){
			ARE.getLog().info("------进入正常评分程序--------------");
				// The scorecard class gets the three loaded records through its public fields and
				// the identifiers as named attributes. These are all set before run, and its
				// return value is cast to String as the grade.
				AddCBBusinessCard curClass = new AddCBBusinessCard();
				curClass.sScoreCard = ScoreCard;
				curClass.sScoreCardInd =CustomerInfo;
				curClass.sScoreCardApply = Apply;
				curClass.setAttribute("ObjectType", DataConvert.toString((String) FlowTask.getAttribute("OBJECTTYPE")));	
				curClass.setAttribute("ObjectNo", sApplySerialNo);
				curClass.setAttribute("PhaseNo", sPhaseNo);
				curClass.setAttribute("CustomerID", sCustomerID);
				curClass.setAttribute("UserID", sOperateUserID);
				curClass.setAttribute("ReportNo", reportNo);
				curClass.setAttribute("BusinessType", DataConvert.toString((String) Apply.getAttribute("BUSINESSTYPE")));
				sGradsRating =(String) curClass.run(Sqlca);
		}
		//获取评分卡等级，如果为空则等级置为0
		if("".equals(sGradsRating))
			sGradsRating = "0";
	
		// The SixQueryApprove value comes from the credit data loaded into ScoreCard. It is read
		// twice, once for the update and once for the return string.
		String Result = UpdateCardCount(Sqlca,CustomerInfo,Apply,FlowTask,sGradsRating,DataConvert.toString((String) ScoreCard.getAttribute("SixQueryApprove")));
		return sGradsRating + "@" + DataConvert.toString((String) ScoreCard.getAttribute("SixQueryApprove")) + "@" + Result;
	}	
	
	/**
	 * Looks up an expression template by business type and effective organisation, puts the grade
	 * and the employee type into it, and evaluates it. The result is written to the
	 * card_count_info row matching the task's OBJECTNO and PHASENO and is also returned.
	 */
	public static String UpdateCardCount(Transaction Sqlca, ScriptObject  CustomerInfo , ScriptObject  Apply, ScriptObject  FlowTask,String sGrade,String sSixQueryApprove) throws Exception
	{
		String sViewID = "";
		String Result = "";
		//营业机构为101000时取区域机构，否则取营业机构
		String sOperateOrgID = "";
		// Applications whose operating organisation is 101000 use their area organisation for the
		// lookup. For example, an area organisation of 102300 is used in place of 101000, while
		// any other operating organisation is used as it is.
		if("101000".equals(DataConvert.toString((String) Apply.getAttribute("OPERATEORGID")))){
			sOperateOrgID = DataConvert.toString((String) Apply.getAttribute("AREAORGID"));
		}
		else{
			sOperateOrgID = DataConvert.toString((String) Apply.getAttribute("OPERATEORGID"));
		}
		ASResultSet rs2 = Sqlca.getASResultSet("select relativecode from code_library where codeno = 'CustomerScroceCount' and Attribute7 = '"+ quoteLiteral(DataConvert.toString((String) Apply.getAttribute("BUSINESSTYPE"))) +"' and Attribute8 = '" + quoteLiteral(sOperateOrgID) + "'");
		// Only the first matching configuration row is used. If none match, sViewID stays "" and
		// an empty expression is evaluated.
		if(rs2.next())
		{
			sViewID = DataConvert.toString(rs2.getString("relativecode"));
		}
	    // Closes the statement behind the result set so its cursor is released before the
	    // expression runs.
	    rs2.getStatement().close();
	    //执行规则运算
	    String sTemp = sViewID.replaceAll("#CUSTOMER_SCROCE#",sGrade);
	    sTemp = sTemp.replaceAll("#CUSTOMERTYPE#",DataConvert.toString((String) CustomerInfo.getAttribute("EMPLOYEETYPE")));
	    // The second argument is null, so the result depends only on the substituted text.
	    Any anyTemp = Expression.getExpressionValue(sTemp, null);
	    System.out.println("评分配置规则计算结果:"+anyTemp.toString());
	    //更新进件记录表
		String sUpdateSql = "update card_count_info set  " + "ScrocdLevel = '"+ quoteLiteral(DataConvert.toString(anyTemp.toString())) +"' where ApplySerialNo = '"+ quoteLiteral(DataConvert.toString((String) FlowTask.getAttribute("OBJECTNO"))) +"' and phaseno='"+quoteLiteral(DataConvert.toString((String) FlowTask.getAttribute("PHASENO")))+"' ";
		// Runs on the caller's transaction. If no card_count_info row matches, nothing is updated,
		// but the computed result is still returned.
		Sqlca.executeSQL(sUpdateSql);
	    return DataConvert.toString(anyTemp.toString());
	}
	
	
	/**
	 * Builds the request parameters for a scoring interface as a map of fixed upper-case keys to
	 * string values. Most values are copied from the IND_INFO and BUSINESS_APPLY records.
	 */
	public HashMap<String,String> getParamMap(Transaction Sqlca,String sScoreCardNo,String sPhaseNo,String sApplySerialNo,
			String sCustomerID,String sOperateUserID,String sTaskNo,String sInputUserID,String strParameter) throws Exception{
		
		HashMap<String,String> map = new HashMap<String,String>();
		ASValuePool asb = new ASValuePool();//初始化内存
		
		//初始化FLOW_TASK
		ScriptObject FlowTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + quoteLiteral(sTaskNo) + "'", true);
		asb.setAttribute("Task",FlowTask); 
		//初始化business_apply
		ScriptObject Apply = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"+quoteLiteral(sApplySerialNo)+"'", true);
		asb.setAttribute("Apply", Apply); 
		//初始化ind_info
		ScriptObject CustomerInfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+ quoteLiteral(sCustomerID) +"'", true);
		asb.setAttribute("CustomerInfo", CustomerInfo);
		
		String stage = "";
		String houseflag = "";
		// Phases 0010, 0020 and 0030 give stage "5". Any other phase, including null, gives "6".
		if("0010".equals(sPhaseNo) || "0030".equals(sPhaseNo) || "0020".equals(sPhaseNo)){
			stage = "5";
		}else{
			stage = "6";
		}
		
		//未填写是否有车时默认为0
		if("".equals(DataConvert.toString((String) CustomerInfo.getAttribute("OWNINGCAR")))){
			 houseflag = "0";
		}
		map.put("CHANNEL", "DSPM");
		map.put("APPLYID", DataConvert.toString((String) Apply.getAttribute("SERIALNO")));
		map.put("PRODUCTID", DataConvert.toString((String) Apply.getAttribute("BUSINESSTYPE")));
		map.put("CUSTOMERNAME", DataConvert.toString((String) CustomerInfo.getAttribute("FULLNAME")));//客户姓名
		map.put("SEX", DataConvert.toString((String) CustomerInfo.getAttribute("SEX")));
		String EDUEXERIENCE= "";
		//学历代码转换：10转为12，50转为70，其余不变
		if("10".equals(DataConvert.toString((String) CustomerInfo.getAttribute("EDUEXPERIENCE")))){
			EDUEXERIENCE = "12";
		}else if("50".equals(DataConvert.toString((String) CustomerInfo.getAttribute("EDUEXPERIENCE")))){
			EDUEXERIENCE = "70";
		}else{
			EDUEXERIENCE = DataConvert.toString((String) CustomerInfo.getAttribute("EDUEXPERIENCE"));
		}
		map.put("EDUEXERIENCE", EDUEXERIENCE);//学历
		map.put("MARRIAGE", DataConvert.toString((String) CustomerInfo.getAttribute("MARRIAGE")));
		map.put("CERTID", DataConvert.toString((String) CustomerInfo.getAttribute("CERTID")));
		map.put("CUSTOMERLOCATION", DataConvert.toString((String) CustomerInfo.getAttribute("CUSTOMERLOCATION")));//本地标志
		map.put("CHILDFLAG", DataConvert.toString((String) CustomerInfo.getAttribute("CHILDFLAG")));//有无子女
		map.put("LOCALHOUSEFLAG", DataConvert.toString((String) CustomerInfo.getAttribute("LOCALHOUSEFLAG")));//是否在当地购置住房
		map.put("FAMILYSTATUS", DataConvert.toString((String) CustomerInfo.getAttribute("FAMILYSTATUS")));//家庭状况
		map.put("FAMILYTEL", DataConvert.toString((String) CustomerInfo.getAttribute("FAMILYTEL")));//家庭电话
		// A blank phone-verification value is replaced by the configured default for item
		// ISCERTTELEPHONE through getDefaltValue.
		map.put("ISCERTTELEPHONE", getDefaltValue("ISCERTTELEPHONE",(String) CustomerInfo.getAttribute("ISCERTTELEPHONE"),Sqlca));
		map.put("CUSTOMERTYPE", DataConvert.toString((String) CustomerInfo.getAttribute("EMPLOYEETYPE")));	//员工类型
		// The key ISHAVECAR is filled from the OWNINGCAR column. ISHAVECAR is also the item name
		// used when looking up its default.
		map.put("ISHAVECAR", getDefaltValue("ISHAVECAR",(String) CustomerInfo.getAttribute("OWNINGCAR"),Sqlca));//是否有车
		map.put("MONTHINCOME", DataConvert.toString((String) CustomerInfo.getAttribute("MONTHINCOME")));//月收入
		map.put("FIRSTTEL", DataConvert.toString((String) CustomerInfo.getAttribute("FIRSTTEL")));//工作电话
		map.put("FIRSTEMAIL", DataConvert.toString((String) CustomerInfo.getAttribute("FIRSTEMAIL")));//邮箱
		map.put("WORKCORP", DataConvert.toString((String) CustomerInfo.getAttribute("WORKCORP")));//公司名
		map.put("WORKNATURE", DataConvert.toString((String) CustomerInfo.getAttribute("WORKNATURE")));//单位性质
		map.put("WORKBEGINDATE", DataConvert.toString((String) CustomerInfo.getAttribute("WORKBEGINDATE")));//参加工作时间
		map.put("INDUSTRYAGE", DataConvert.toString((String) CustomerInfo.getAttribute("INDUSTRYAGE")));//供职本行年限
		map.put("HEADSHIP", DataConvert.toString((String) CustomerInfo.getAttribute("HEADSHIP")));//职务
		map.put("POSIONLEVEL", DataConvert.toString((String) CustomerInfo.getAttribute("POSIONLEVEL")));//职位类别
		map.put("BUSINESSSUM", DataConvert.toString((String) Apply.getAttribute("BUSINESSSUM")));//申请额度
		map.put("LOANTERM", DataConvert.toString((String) Apply.getAttribute("LOANTERM")));//贷款期限
		map.put("CHANNELCODE", DataConvert.toString((String) Apply.getAttribute("SALETEAMID")));//渠道代号
		String Org_ID = "";
		// Uses the same 101000-to-area-organisation rule as UpdateCardCount, so both send the same
		// organisation for an application.
		if("101000".equals(DataConvert.toString((String) Apply.getAttribute("OPERATEORGID")))){
			Org_ID = DataConvert.toString((String) Apply.getAttribute("AREAORGID"));
		}
		else{
			Org_ID = DataConvert.toString((String) Apply.getAttribute("OPERATEORGID"));
		}
		map.put("ORGID", Org_ID);//机构ID
		map.put("INPUTUSERID", DataConvert.toString(sInputUserID));//用户id
		map.put("STAGE", stage);//业务类型 阶段
		
		return map;
	}
	
	/**
	 * Builds a credit-report query map keyed by CHANNEL, REPORTNO, CERTID and CUSTOMERNAME. The
	 * report number comes from the credit_upload_info row with the largest serialno for this
	 * customer's full name and ID number.
	 */
	public HashMap<String,String> getQueryMap(Transaction Sqlca,String sApplySerialNo,
			String sCustomerID,String sTaskNo) throws Exception{
		HashMap<String,String> map = new HashMap<String,String>();
		ASValuePool asb = new ASValuePool();//初始化内存
		
		//初始化FLOW_TASK
		ScriptObject FlowTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + quoteLiteral(sTaskNo) + "'", true);
		asb.setAttribute("Task",FlowTask); 
		//初始化business_apply
		ScriptObject Apply = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"+quoteLiteral(sApplySerialNo)+"'", true);
		asb.setAttribute("Apply", Apply); 
		//初始化ind_info
		ScriptObject CustomerInfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+ quoteLiteral(sCustomerID) +"'", true);
		asb.setAttribute("CustomerInfo", CustomerInfo);
		
		// The inner query picks the maximum serialno for a matching name and ID pair. The outer
		// query then reads that single row's reportno.
		String reportNo=Sqlca.getString(" select reportno from credit_upload_info where serialno=(select max(serialno) from credit_upload_info where  cusname='"+quoteLiteral(DataConvert.toString((String) CustomerInfo.getAttribute("FULLNAME")))+"' and "+
				"  certid='"+quoteLiteral(DataConvert.toString((String) CustomerInfo.getAttribute("CERTID")))+"')");
		map.put("CHANNEL", "DSPM");
		map.put("REPORTNO", reportNo);
		map.put("CERTID", DataConvert.toString((String) CustomerInfo.getAttribute("CERTID")));
		map.put("CUSTOMERNAME", DataConvert.toString((String) CustomerInfo.getAttribute("FULLNAME")));
		
		return map;
		
	}
	
	/**
	 * Builds the same four-key map as the other overload, using only the customer's IND_INFO
	 * record, with no flow task or application.
	 */
	public HashMap<String,String> getQueryMap(Transaction Sqlca,String sCustomerID) throws Exception{
		HashMap<String,String> map = new HashMap<String,String>();
		ASValuePool asb = new ASValuePool();//初始化内存
		
		//初始化ind_info
		ScriptObject CustomerInfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+ quoteLiteral(sCustomerID) +"'", true);
		asb.setAttribute("CustomerInfo", CustomerInfo);
		
		String reportNo=Sqlca.getString(" select reportno from credit_upload_info where serialno=(select max(serialno) from credit_upload_info where  cusname='"+quoteLiteral(DataConvert.toString((String) CustomerInfo.getAttribute("FULLNAME")))+"' and "+
				"  certid='"+quoteLiteral(DataConvert.toString((String) CustomerInfo.getAttribute("CERTID")))+"')");
		map.put("CHANNEL", "DSPM");
		map.put("REPORTNO", reportNo);
		map.put("CERTID", DataConvert.toString((String) CustomerInfo.getAttribute("CERTID")));
		map.put("CUSTOMERNAME", DataConvert.toString((String) CustomerInfo.getAttribute("FULLNAME")));
		
		return map;
		
	}
	//查询数据字典表CODE_LIBRARY，根据codeno='ScoreDefaltValue' 中的字段itemno取得默认值
	public String getDefaltValue(String sItemNo , String sDefaltValue, Transaction Sqlca) {
		// Only an exactly empty string starts the lookup; a null value is returned unchanged. Any
		// exception during the lookup returns "", so callers never see a failure from this method.
		try{
			if(!"".equals(sDefaltValue)){
				return sDefaltValue;
			}else{
				sDefaltValue = DataConvert.toString(Sqlca.getString("select itemdescribe from code_library where codeno='ScoreDefaltValue' and itemno='"+quoteLiteral(sItemNo)+"'"));
				return sDefaltValue;
			}
		}catch(Exception e){
			return "";
		}
	}

	//将值中的单引号转义，用于拼入SQL字符串常量
	private static String quoteLiteral(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL string, for example
		// O'Neil becomes O''Neil. A null input returns null, which string concatenation writes as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
