/*
 * Screens a Business_Apply record by its BusinessType and answers "true", "false" or "0040". For
 * 1140130 it rejects on a low account score, a blacklisted operating user or too many open
 * contracts. For 1140140 it runs rule set RS_162 and rejects on a REJECT outcome. For 1140160 it
 * runs the scoring flow, in which scoreFlowPfkManager loads applicant data, calls getCCFInfo and
 * then calculatePFKScore, which stores the score results. Every other type gets "false".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.lending.bizlets.AccountCalCustomerScore;
import com.velvora.app.lending.bizlets.CalculateCustomerScore;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.CCFTools;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.AmarInterpreter;

public class DDPALowScoreReject extends Bizlet {
	
	/**
	 * Wraps CCFTools.getCCFInfo with the flag argument fixed to false and returns its error code.
	 */
	public String getCCFInfo(Transaction Sqlca,String serialNo,String   apply_type ,String certId,String customerName,String belongOrg,String typeNo,String roleCds,String userId)throws Exception{
		String errorCode = new CCFTools(Sqlca).getCCFInfo(Sqlca, serialNo, apply_type, certId, customerName, belongOrg, typeNo, roleCds, false, userId);
		return errorCode;
	}
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sTaskNo = (String) this.getAttribute("TaskNo");
		
		String customerId = "";
		String apply_type = "";
		String sValue="";
		String userId = "";
		
		//判断业务类型
		ASResultSet rset = Sqlca.getResultSet("Select CustomerID,BusinessType,OperateUserID from Business_Apply where serialno = '"+sObjectNo+"'");
		if(rset.next()){
			customerId = DataConvert.toString(rset.getString("CustomerID"));
			apply_type = DataConvert.toString(rset.getString("BusinessType"));
			userId = DataConvert.toString(rset.getString("OperateUserID"));
		}
		rset.getStatement().close();
		
		if("1140130".equals(apply_type)){
			
			AccountCalCustomerScore calScoreBiz = new AccountCalCustomerScore();
			calScoreBiz.setAttribute("ObjectNo", sObjectNo);
			// The score is the second @-separated field of the result, so for a result like X@620
			// it is 620; a result without @ throws here.
			String score = ((String)calScoreBiz.run(Sqlca)).split("@")[1];
			double customerScore = DataConvert.toDouble(score);
			String scoreOfAlarmST = Sqlca.getString("SELECT itemattribute FROM code_library WHERE codeno='JDLDPingFenKaAlarmScore' AND isinuse='1'");
			double alarmScore = DataConvert.toDouble(scoreOfAlarmST);
			// An alarm score of 0 turns this check off. Otherwise a score at or below the alarm
			// rejects: with an alarm of 600, scores of 600 and 580 both give "false".
			if (customerScore<=alarmScore &&alarmScore!=0d) {
				return "false";
			}
			
			
			//判断经办人，不能是风险预警名单的员工
			String sSer = DataConvert.toString(Sqlca.getString("Select SB.USERID From SALE_BLACKLIST SB,SALE_MANAGER SM Where SB.USERID = SM.WORKID AND SM.SERIALNO = '"+userId+"'"));
			if(!"".equals(sSer)){
				return "false";
			}
			//客户新增业务笔数限制
			int bizCount = DataConvert.toInt(Sqlca.getString("select Attribute8 from Code_library where codeno='SWCreditApplyCheck' and itemno='2011020'"));
			String sql = "select count(*) from  business_contract where customerid='"+customerId+"' and ";
			sql +="((businesstype like '2140%'or businesstype ='1140130') ) ";								  
			sql +="and businesssum > 0 and FreezeFlag='1' and FinishDate is null and PutOutType in ('010','030')";
		    int contractCount = DataConvert.toInt(Sqlca.getString(sql));
		    
		    // The new application counts toward the limit. With a limit of 3, three open contracts
		    // give 3 < 4 and a rejection, while two give 3 < 3, which passes.
		    if(bizCount<contractCount+1){
				return "false";
			}
			
			return "true";
		}
		
		if("1140140".equals(apply_type)){
			String approvelevel="";
			try {
				// The rule interpreter's memory is seeded with the task number and the task's
				// current user, in the script environment of RS_162's rule type.
				String sCurUserID = Sqlca.getString("select userid from FLOW_TASK where SerialNo = '"+sTaskNo+"'");
				AmarInterpreter sAI = new AmarInterpreter();
				
				String scriptEnv = Sqlca.getString("select rt.scriptenv from rs_type rt,rs_catalog rc where rc.rsid = 'RS_162' AND rc.rstype = rt.typeid");
				sAI.initMemory(Sqlca, scriptEnv, "TaskNo="+sTaskNo+";CurUserID="+sCurUserID);
				
				sValue = sAI.explain(Sqlca,"!规则组.执行(RS_162)").toStringValue();
				// The full rule output is saved on the task before any parsing, so it is stored
				// even when it has no OutCome entry.
				Sqlca.executeSQL("update FLOW_TASK set RiskScanResult='"+sValue+"' where SerialNo='"+sTaskNo+"'");
				if(sValue.indexOf("OutCome=")>=0){
					sValue = StringFunction.getProfileString(sValue, "OutCome");
					approvelevel = sValue;
					Sqlca.executeSQL("update business_apply set APPROVELEVEL='"+approvelevel+"' where SerialNo='"+sObjectNo+"'");
				}
				// Both updates are committed inside the try, so they persist before the REJECT
				// check decides the return value.
				sAI.commitBinding(Sqlca);
				Sqlca.conn.commit();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in this block is rethrown with the rule set named in the message, so
				// this branch never returns "false" on error.
				throw new Exception("金领通准入规则组RS_162执行抛出异常: "+e.getMessage());
				
			}
			// Only an OutCome of REJECT gives "false". Any other outcome, or no outcome at all,
			// gives "true".
			if ("REJECT".equals(approvelevel)) {
				return "false";
			}
			return "true";
		}
		
		if("1140160".equals(apply_type)){
			Transaction ocrSqlca = null;
			// The OCR transaction is passed as null, and "0040" is returned once scoring finishes
			// without an exception.
			this.scoreFlowPfkManager(Sqlca,ocrSqlca);
			
			return "0040";
		}
		
		return "false";
	}
	
	/**
	 * Finds the application through the FLOW_TASK row of the TaskNo attribute and marks its rate
	 * query record with attribute1 '0050'. It then gathers applicant, channel and manager data and
	 * runs getCCFInfo followed by calculatePFKScore. Exceptions are printed and rethrown, and the
	 * return value is always "".
	 */
	public String scoreFlowPfkManager(Transaction Sqlca,Transaction ocrSqlca) throws Exception{
		String sTaskNo = (String) this.getAttribute("TaskNo");
		String sOBJECTNO = (String)InitMemoryUnit.creditASValuePool(Sqlca," select * from FLOW_TASK where serialno = '"+sTaskNo+"'",true).getAttribute("OBJECTNO");//业务申请序列号
		
		ASResultSet rs = null;//定义结果集
		String marriage = "";
		String eduExperience = "";
		String localHouseFlag = "";
		String sex = "";
		String newcustomertype="";//客户类型
		String certtype="";//证件类型
		String certid="";//证件号码
		String fullname="";//客户姓名
		String schemeno="";//评分卡种
		String customercolumntype="";//业务所属栏目
		String saleteamid = "";//销售团队编号
		String operateuserid = "";//经办人
		String employeetype = "";
		String orgid = "";
		String barcodeno = "";
		String belongOrg = "";
		String ciphertextWorkId = "";//销售经理工号
		try {
			
			Sqlca.executeSQL("update xyd_rate_query_record x set x.attribute1='0050' where x.objectno='"+sOBJECTNO+"'");
			
			//查询客户基本信息
			String sql = "select ii.certtype,ii.certid,ii.newcustomertype,ii.EmployeeType,ii.fullname,ii.marriage,ii.eduexperience," + 
					"ii.localhouseflag,ii.sex,ba.schemeno,ba.customercolumntype,ba.saleteamid,ba.operateuserid,(select oi.relativeorgid from org_info oi where oi.orgid = ba.operateorgid) as orgid,ba.bar_code_no from business_apply ba,ind_info ii where " +
					"ba.customerid=ii.customerid and ba.serialno='"+sOBJECTNO+"'";
			rs = Sqlca.getASResultSet(sql);
			// With several rows, the last row's values win; with none, every field stays "".
			while (rs.next()) {
				certtype=rs.getString("certtype");//证件类型
				certid=rs.getString("certid");//证件号码
				newcustomertype=rs.getString("newcustomertype");//客户类型
				fullname=rs.getString("fullname");//客户姓名
				schemeno=rs.getString("schemeno");//评分卡种
				customercolumntype=rs.getString("customercolumntype");//业务所属栏目
				saleteamid = rs.getString("saleteamid");//团队编号
				operateuserid = rs.getString("operateuserid");//销售经理用户编号
				employeetype = rs.getString("EmployeeType");//业务员标识
				orgid = rs.getString("orgid");//关联机构编号
				barcodeno = rs.getString("bar_code_no");//条码编号
				marriage = rs.getString("marriage");//婚姻状况
				eduExperience = rs.getString("eduexperience");//教育经历
				localHouseFlag = rs.getString("localhouseflag");//当地住房状况
				sex = rs.getString("sex");//性别
			}
			if(rs!=null)
				rs.close();
			
			//查询销售渠道所属机构及销售经理工号
			belongOrg = Sqlca.getString("select sc.belongorg from sale_channel sc where sc.channelcode='"+saleteamid+"'");
			// Uses the manager's upper-cased workid, or the manager's serialno when workid is null
			// or empty.
			ciphertextWorkId =  Sqlca.getString("select case when (sm.workid is null or sm.workid = '') then sm.serialno else upper(sm.workid) end from sale_manager sm where serialno='"+operateuserid+"'");

			// Positional arguments: certtype goes in as serialNo, certid as apply_type and
			// fullname as certId, followed by the channel org, the work id, "", the operating user
			// and the bar code.
			this.getCCFInfo(Sqlca,certtype,certid,fullname, DataConvert.toString(belongOrg), DataConvert.toString(ciphertextWorkId),"",operateuserid,barcodeno);
			
			this.calculatePFKScore(Sqlca,ocrSqlca,fullname,certtype,certid,newcustomertype,schemeno,customercolumntype,sOBJECTNO,employeetype,orgid,marriage,eduExperience,localHouseFlag,sex);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		
		return "";
	}
	/**
	 * Runs CalculateCustomerScore on the given customer fields, records the four score parts
	 * through CalculateRateQueryRecord, and returns the first element of the customer's getRefID
	 * result.
	 */
	public String calculatePFKScore(Transaction Sqlca,Transaction ocrSqlca,String fullName,String certType,String certId,String customerType,String schemeNo,String customerColumnType,String objectNo,String employeeType,String orgId,String sMarriage,String sEduexperience,String sLocalHouseFlag,String sSex) throws Exception{
		String sPfklevel="";
		String sPfkscore="";
		String sPfkrate="";
		String sPfkfloat="";
		
		CalculateCustomerScore calScoreBiz = new CalculateCustomerScore();
		calScoreBiz.setAttribute("sFULLNAME", fullName);
		calScoreBiz.setAttribute("sCERTTYPE", certType);
		calScoreBiz.setAttribute("sCERTID", certId);
		calScoreBiz.setAttribute("sNEWCUSTOMERTYPE", customerType);
		calScoreBiz.setAttribute("sSCHEMENO", schemeNo);
		calScoreBiz.setAttribute("sCUSTOMERCOLUMNTYPE", customerColumnType);
		calScoreBiz.setAttribute("sChild", "");
		calScoreBiz.setAttribute("sEmployeeType", employeeType);
		calScoreBiz.setAttribute("sOrgId", orgId);
		calScoreBiz.setAttribute("marriage", sMarriage);
		calScoreBiz.setAttribute("eduexperience", sEduexperience);
		calScoreBiz.setAttribute("localhouseflag", sLocalHouseFlag);
		calScoreBiz.setAttribute("sex", sSex);
		
		String results = calScoreBiz.calculateCustomerScoreManager(Sqlca,ocrSqlca);
		sPfklevel=DataConvert.toString(results.split("@")[0].replace("#", ""));//评分卡档次
		sPfkrate=DataConvert.toString(results.split("@")[1].replace("#", ""));
		sPfkfloat="".equals(DataConvert.toString(results.split("@")[2].replace("#", "")))?"":DataConvert.toString(results.split("@")[2].replace("#", ""));
		sPfkscore="".equals(DataConvert.toString(results.split("@")[3].replace("#", "")))?"":DataConvert.toString(results.split("@")[3].replace("#", ""));
		
		CalculateRateQueryRecord biz = new CalculateRateQueryRecord();
		biz.setAttribute("objectno", objectNo);
		biz.setAttribute("certid", certId);
		biz.setAttribute("pfklevel", sPfklevel);
		biz.setAttribute("pfkscore", sPfkscore);
		biz.setAttribute("pfkrate", sPfkrate);
		biz.setAttribute("pfkfloat", sPfkfloat);
		
		biz.run(Sqlca);
		String refId = calScoreBiz.getRefID(Sqlca, fullName, certType, certId)[0];
		return refId;
	}
}
