/*
 * Builds customer-group code trees from code_library and records a submitted loan application,
 * then routes it by a blacklist check and, when a switch is on, a decision-engine check.
 * insertApplyLoanOrInsuranceMain opens one Transaction and drives the whole path. It writes or
 * updates the loan row, replaces its policy rows, updates the customer profile tables, then starts
 * or reopens a credit-verify workflow or marks the loan rejected and queues a notice. The helper
 * methods shown here receive the caller's sqlca and never commit or disconnect it, so their writes
 * land in the caller's commits or rollback. Small static helpers bind string parameters in order
 * and close their statements.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.util.CallDSDEUtils;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerService {

	/**
	 * Set to a failure code by insertInsuranceInfo when saving policies fails; the public methods
	 * report status through their own return values instead.
	 */
	private String result = "SUC000";
	private String msg = "成功";
	/**
	 * 查询客群类型信息
	 */
	public List<Object> selectCustomerTypeInfo() {

		// The result is a forest of maps, each with Code, Name and Children keys; on any exception
		// the list built so far is returned rather than an error.
		List<Object> typeList = new ArrayList<Object>();
		Transaction sqlca =null;
		PreparedStatement blockSql = null;
		ResultSet blockRs = null;
		
		try {
			// One connection serves the whole recursive walk: getChildren reuses it, and only this
			// method's finally block disconnects it.
			sqlca = StringTools.getSqlca();
			
			{
				// A fixed node with code 010 is added before any database rows, so it always heads
				// the list; its children are the rows whose bankno is 010.
				Map<String,Object> typeMapTwo=new HashMap<String,Object>();
					String Code = "010";
					String Name = "上班族";
					typeMapTwo.put("Code", Code);
					typeMapTwo.put("Name", Name);
					typeMapTwo.put("Children", getChildren(sqlca,Code));
					
				typeList.add(typeMapTwo);
			}
			
			// Top-level types are the in-use CustomerTypeCode rows with no bankno; rows that carry
			// a bankno are children and are fetched by getChildren.
			String customerTypeSql = "select itemno,itemname from code_library cl where cl.codeno = 'CustomerTypeCode' and isinuse = '1' and bankno is null order by sortno ";
			blockSql = sqlca.conn.prepareStatement(customerTypeSql);
			blockRs = blockSql.executeQuery();

			while (blockRs.next()) {
				String itemNo = DataConvert.toString(blockRs.getString("itemno"));
				String itemName = DataConvert.toString(blockRs.getString("itemname"));
				String Code = itemNo;
				String Name = itemName;
				Map<String,Object> typeMap=new HashMap<String,Object>();
				typeMap.put("Code", Code);
				typeMap.put("Name", Name);
				// Each top-level itemno becomes the parent key that getChildren matches against
				// bankno.
				typeMap.put("Children", getChildren(sqlca,itemNo));
				typeList.add(typeMap);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (blockRs != null) {
					blockRs.close();
				}
				if (blockSql != null) {
					blockSql.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return typeList;
	}
	/**
	 * Returns the in-use CustomerTypeCode* entries whose bankno equals the given parent code,
	 * leaving out codeno CustomerTypeCode04, each with its own Children list built by calling
	 * itself. The walk stops only where a code has no child rows. The caller owns sqlca; only this
	 * level's statement and result set are closed here, and any exception yields the rows gathered
	 * so far.
	 */
	public List<Object> getChildren(Transaction sqlca,String bankno){
		List<Object> typeListOne = new ArrayList<Object>();
		PreparedStatement blockSql = null;
		ResultSet blockRs = null;
		try {
			StringBuilder customerTypeSqlOne = new StringBuilder();
			// Example: parent 010 matches rows with bankno 010; each of their itemnos, say 01010,
			// is then the bankno searched for one level down.
			customerTypeSqlOne.append("select itemno,itemname from code_library cl where cl.codeno like 'CustomerTypeCode%' ")
			.append("and cl.codeno != 'CustomerTypeCode04' and isinuse = '1' and bankno = ?")
			.append(" order by sortno ");
			blockSql = sqlca.conn.prepareStatement(customerTypeSqlOne.toString());
			blockSql.setString(1, bankno);
			blockRs = blockSql.executeQuery();

			while (blockRs.next()) {
				String itemNo = DataConvert.toString(blockRs.getString("itemno"));
				String itemName = DataConvert.toString(blockRs.getString("itemname"));
				Map<String,Object> typeMap=new HashMap<String,Object>();
				String Code = itemNo;
				String Name = itemName;
				typeMap.put("Code", Code);
				typeMap.put("Name", Name);
				// The recursive call opens a new statement while this level's result set is still
				// open, so a deep tree holds one open cursor per level.
				typeMap.put("Children", getChildren(sqlca,itemNo));
				typeListOne.add(typeMap);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (blockRs != null) {
					blockRs.close();
				}
				if (blockSql != null) {
					blockSql.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return typeListOne;
	}
	

	
	/**
	 * Saves a submitted application and routes it by the blacklist result. RetCode starts as
	 * F00001 and is overwritten on each path that finishes; an exception inside the try rolls back
	 * and returns F00006. Map values must have the cast types, a JSONArray for industryArray and
	 * Strings for the rest; another type throws ClassCastException before the try, and it is not
	 * caught here.
	 */
	public Map<String,Object> insertApplyLoanOrInsuranceMain(Map<String,Object> map){
		Map<String,Object> returnMap = new HashMap<String,Object>();
		returnMap.put("RetCode", "F00001");
		returnMap.put("RetMsg", "失败");
		//保险信息
		JSONArray industryArray = (JSONArray)map.get("industryArray");
		//借据信息
		String applySerialNO = (String) map.get("applySerialNO");
		//客群类型
		String customerType = (String) map.get("customerType");
		String userId = (String) map.get("userId");
		String mobileNO = (String) map.get("mobileNO");
		String userName = (String) map.get("userName");
		String occupationCode = (String) map.get("occupationCode");
		//职务
		String postionCode = (String) map.get("positionCode");
		//渠道、机构、渠道代码
		String channel = (String) map.get("channel");
		String orgID =(String) map.get("orgID");
		String channelcode = (String) map.get("CHANNELCODE");
		//学历、学位、毕业学校编码、毕业年份，婚姻状况
		String diploma = (String) map.get("diploma");		
		String degree =  (String) map.get("degree");  
		String schoolCode =  (String) map.get("schoolCode");
		String graduationYear =  (String) map.get("graduationYear"); 
		String marriage = (String) map.get("marriage");
		String interviewcenter = (String) map.get("InterviewCenter");
		String posttitle  = (String) map.get("PostTitle");
		String businessSum  = (String) map.get("BUSINESSSUM");
		
		String insurancePremium = "";
		String premiumTypeCode = "";
		String premiumTypeName = "";
		
		Transaction sqlca =null;
		PreparedStatement blockSql = null;
		ResultSet blockRs = null;
		
		try {
			// All writes below share this connection and are published by the two commits;
			// anything thrown before the first commit is undone by the rollback in the catch.
			sqlca = StringTools.getSqlca();
			StringBuilder applyLoanSql = new StringBuilder();
			// Looks for an existing loan row with status 05 under this serial number.
			applyLoanSql.append(" select serialno,userid,loanstatus from apply_loan_info al where al.loanstatus='")
			.append("05")
			.append("'")
			.append(" AND al.serialno=?");
			
			PreparedStatement loanStmt = sqlca.conn.prepareStatement(applyLoanSql.toString());
			loanStmt.setString(1, applySerialNO);
			ResultSet loanrs = loanStmt.executeQuery();
			boolean loanflag = false;
			// loanflag is true only when such a row exists and belongs to the submitting userId;
			// it later chooses a restart over a fresh workflow.
			if(loanrs.next()){
				String userid = DataConvert.toString(loanrs.getString("userid"));
				//判断借据的用户是否为当前用户
				if(userid.equals(userId)){
					loanflag = true;
				}
			}
			// Finds the customer by joining the info-check log for this serial to customer_info on
			// both cert id and name; only the first matching row is used.
			StringBuilder custSqlBul = new StringBuilder();
			custSqlBul.append("select c.customerid, c.customername,c.certid ")
			.append("from info_check_log l,customer_info c where l.serialno=?")
			.append(" and c.certid=l.certid and c.customername = l.username");
			
			blockSql = sqlca.conn.prepareStatement(custSqlBul.toString());
			blockSql.setString(1, applySerialNO);
			blockRs = blockSql.executeQuery();
			
			// Nothing has been written yet at this point, so the early return needs no rollback;
			// the finally block still closes the connection.
			if (!blockRs.next()) {
				returnMap.put("RetCode", "F00001");
				returnMap.put("RetMsg", "推荐客户信息不存在");
				return (HashMap)returnMap;
			}
			String customerid = DataConvert.toString(blockRs.getString("customerid"));
			String customername = DataConvert.toString(blockRs.getString("customername"));
			String certid = DataConvert.toString(blockRs.getString("certid"));
			
			// Order matters: the loan row is written before the policy rows and profile updates,
			// and all of them precede the blacklist call, which works on the same sqlca.
			insertApplyLoanInfo(sqlca,userId, userName, customerid, mobileNO, applySerialNO, channel, orgID, channelcode,interviewcenter,posttitle,businessSum);
			
			//保存保险信息
			insertInsuranceInfo(sqlca,industryArray,applySerialNO,channel);
			
			//更新客群类型
			Map<String, Object> saveMap = new HashMap<String, Object>();
			// One map feeds both profile updates; each reads its keys with String.valueOf, so a
			// missing value is stored as the text null.
			saveMap.put("customerType", customerType);
			saveMap.put("customerId", customerid);
			saveMap.put("position", postionCode);
			saveMap.put("occupation", occupationCode);
			saveMap.put("mobileNO", mobileNO);
			saveMap.put("diploma", diploma);
			saveMap.put("degree", degree);
			saveMap.put("schoolCode", schoolCode);
			saveMap.put("graduationYear", graduationYear);
			saveMap.put("marriage", marriage);
			
			updateCustomerInfoByCustomerId(sqlca, saveMap);
			updateIndInfoByCustomerId(sqlca, saveMap);
			
				//黑名单校验
				HttpClientUtils httpClientUtils = new HttpClientUtils();
				// checkUserInBlackList returns a string: true, false, or any other text, and that
				// other text is passed back as RetMsg with F00006.
				String resultFlag = httpClientUtils.checkUserInBlackList(sqlca,customername,certid);
				
				if ("true".equals(resultFlag)){
					resultFlag = "true";
				}
				
				// With loanflag false a new CBCreditVerifyFlow task and object are inserted; with
				// loanflag true only the existing task's untreadflag is cleared.
				if ("true".equals(resultFlag)) {
					if (!loanflag) {
						//调用流程
						String flowNo = "CBCreditVerifyFlow";
						this.initStartWorkFlowByFlowNo(flowNo, applySerialNO, sqlca);
						returnMap.put("RetCode", "SUC000");
						returnMap.put("RetMsg", "成功");
					}else {
						//调用流程
						String flowNo = "CBCreditVerifyFlow";
						this.initRestartWorkFlowByFlowNo(flowNo, applySerialNO, sqlca);
						returnMap.put("RetCode", "SUC000");
						returnMap.put("RetMsg", "成功");
					}
					
				}else if("false".equals(resultFlag)) {
					//更新拒件("1")为黑名单拒件
					StringBuilder updateSQL = new StringBuilder();
					updateSQL.append(" update apply_loan_info set reject = 1 where serialno = ?")
					.append(" ");
					executeUpdate(sqlca, updateSQL.toString(), applySerialNO);
					//审批不通过消息推送
					this.insertNoticeMessage(sqlca,applySerialNO,customername,certid);
					// This path also returns SUC000; the rejection shows only in the reject column
					// and the queued notice.
					returnMap.put("RetCode", "SUC000");
					returnMap.put("RetMsg", "成功");
				}else {
					// Other results leave the saved rows in place: the commit below still runs,
					// and RetMsg carries the raw result text.
					returnMap.put("RetCode", "F00006");
					returnMap.put("RetMsg", resultFlag);
				}
				
				// The first commit makes the loan, policy, profile and workflow rows durable
				// before the decision-engine call, so a later failure rolls back only the steps
				// after it.
				sqlca.conn.commit();
				//开关打开时由决策引擎检测进件人是否为高风险人员
				if(CallDSDEUtils.ficoSwitch()){
					// checkUserFromDSDE gives false on a D decision and also on any failed or
					// incomplete response, so an engine outage also sets reject 6.
					String ficoFlag = this.checkUserFromDSDE(applySerialNO);
					if ("false".equals(ficoFlag)) {
						//更新拒件标识为"6"
						StringBuilder updateSQL = new StringBuilder();
						updateSQL.append(" update apply_loan_info set reject = 6 where serialno = ?").append(" ");
						executeUpdate(sqlca, updateSQL.toString(), applySerialNO);
						//审批不通过消息推送
						this.insertNoticeMessage(sqlca,applySerialNO,customername,certid);
					}
				}
				//加入借据状态变更记录
				new LoanStatusChangeService().insertLoanStatusChange(sqlca,applySerialNO,DspcConstants.LOAN_STATUS_00,"初始提交",DateTools.getCurrentOSTime());
				// The second commit covers the status-change record plus any reject-6 update and
				// notice; the status record is written on every path that reaches here, rejections
				// included.
				sqlca.conn.commit();

		}catch (Exception e) {
			e.printStackTrace();
			try {
				sqlca.conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			returnMap.put("RetCode", "F00006");
			returnMap.put("RetMsg", "DSPC服务器内部错误");
		}finally{
			try {
				if(blockRs != null){
					blockRs.close();
				}
				if(blockSql!=null){
					blockSql.close();
				}
				if(sqlca!=null){
					sqlca.disConnect();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return returnMap;
	}
	
	
	 
	
	/**
	 * Sends a synchronous request for this application to the decision engine and maps the reply
	 * to a flag. The flag is true only when RETCODE is SUC000 and a decision response exists whose
	 * final result is not D. A D result, a null reply, another RETCODE or any exception gives
	 * false. Every exception is caught here, so the declared IOException never reaches the caller.
	 */
	public String checkUserFromDSDE(String applySerialNO) throws IOException{
		String ficoFlag = "false";
		try {
			JSONObject sendJson = new JSONObject();
			sendJson.put("APPLY_ID",applySerialNO);
			sendJson.put("INVOKE_TYPE", "SYN");
			sendJson.put("ENGINE_NODE", "001");
			sendJson.put("CALL_BACK_PROGRAM", "");
			sendJson.put("SYSTEM_ID", "DISP");
			
			DecisionResult decisionResult = CallDSDEUtils.doPost(sendJson);
			if (decisionResult!=null && "SUC000".equals(decisionResult.getRETCODE()) && decisionResult.getDecisionResponse() != null) {
				
				if (decisionResult.getDecisionResponse() != null
						&& "D".equals(decisionResult.getDecisionResponse().getFinalResult())) {
					ficoFlag = "false";
				}else {
					ficoFlag = "true";
				}
				
			}else {
				ficoFlag = "false";
			}
			
		} catch (Exception e) {
			ficoFlag = "false";
			e.printStackTrace();
		}
		return ficoFlag;
	}
	
	/**
	 * 笔进件推送通知
	 * @param sqlca
	 * @param applySerialNo
	 * @param customerName
	 * @param certID
	 */
	public void insertNoticeMessage(Transaction sqlca,String applySerialNo,String customerName,String certID){
		// Queues a failed-scoring message for the DISP channel, then sets productpre to 5 on the
		// loan row. Any exception, a date parse failure included, is printed and swallowed, so the
		// caller goes on to commit whatever was written before it.
		try{
			//消息通知信息
			JSONObject resultDetailjson = new JSONObject();
			resultDetailjson.put("APPLYSERILANO", applySerialNo);
			resultDetailjson.put("TITLE", "["+customerName+"]推荐产品结果");
			resultDetailjson.put("RESULTTYPE", "30");
			resultDetailjson.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certID+"]，综合评分暂未通过。谢谢。");
			
			//拼消息通知回调地址
			String noticeUrl = EnvTools.getProperty("DISP_URL") + "loanResultBack";
			//插消息通知表
			SimpleDateFormat sdfWithMin = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The current time must be in the yyyy/MM/dd HH:mm:ss form for the parse below; any
			// other form throws ParseException, and the notice is never inserted.
			String sysTime=DateTools.getCurrentOSTime();
			//设置过期时间 当前时间加30分钟
			Date sysTimeFormt = sdfWithMin.parse(sysTime);
			// 1800000 ms is 30 minutes: a send time of 10:45:00 gives an expiry of 11:15:00, and
			// times after 23:30 roll into the next day.
			Date date =new Date(sysTimeFormt.getTime()+1800000);
			//日期转为String类型
			String expireTime = sdfWithMin.format(date);
			// productpre is updated only after the notice row is inserted, so a failed insert
			// leaves productpre unchanged.
			new NoticeMessageService().insertNoticeMessage(sqlca,new NoticeMessages("DISP", noticeUrl, 
					resultDetailjson.toString(),"0", DateTools.getCurrentOSTime(), "0", "", "" , expireTime,applySerialNo,"9"));
			executeUpdate(sqlca, " update apply_loan_info set productpre = '5' where serialno = ? ", applySerialNo);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 笔进件取消推送通知
	 * @param sqlca
	 * @param applySerialNo
	 * @param customerName
	 * @param certID
	 */
	public void insertCancelNoticeMessage(Transaction sqlca,String applySerialNo,String customerName,String certID){
		// Sets loanstatus 80 and records that change; no notice row is written, and exceptions are
		// printed and swallowed, so callers cannot tell whether it worked.
		try{
			//更新借据状态
			executeUpdate(sqlca, " update apply_loan_info al set al.loanstatus = '80' where al.serialno = ? ", applySerialNo);
			//加入借据状态变更记录
			new LoanStatusChangeService().insertLoanStatusChange(sqlca,applySerialNo,DspcConstants.LOAN_STATUS_80,"已失效",DateTools.getCurrentTime());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 流程发起
	 * @param flowNo  模型编号
	 * @param applySerialNo 申请流水号
	 * @param sqlca
	 * @return: void
	 */
	public void initStartWorkFlowByFlowNo(String flowNo,String applySerialNo,Transaction sqlca) throws Exception{
		
		List<Map> curList = new ArrayList<Map>();
		// Loads every flow_model row for the flow number and takes the first whose PHASENO is
		// 0010. If none matches, index stays 0 and the first row is used; an empty list inserts
		// nothing.
		List<Map> flowList = queryFlowInfo(flowNo,sqlca);
		int index = 0;
		for (int i = 0; i < flowList.size(); i++) {
			if(String.valueOf(flowList.get(i).get("PHASENO")).equals("0010")){
				index = i;
				break;
			}
		}
		if(flowList.size()>0){
			// The model row map only carries applySerialNO to the insert helpers; they read no
			// other key and write fixed phase values.
			Map<String,Object> curFlowModel = flowList.get(index); 
			curFlowModel.put("applySerialNO", applySerialNo);
			insertFlowTaskInfo(curFlowModel,sqlca);
			insertFlowObjectInfo(curFlowModel,sqlca);	
		}
	}
	/**
	 * 流程重新发起
	 * @param flowNo
	 * @param applySerialNo
	 * @param sqlca
	 * @throws Exception
	 */
	public void initRestartWorkFlowByFlowNo(String flowNo,String applySerialNo,Transaction sqlca) throws Exception{
		// Only clears untreadflag on every flow_task row for this object number; no new task is
		// created. Failures are rethrown wrapped, so the caller's catch rolls back.
		try {
			StringBuilder flowTaskSql = new StringBuilder();
			flowTaskSql.append("UPDATE flow_task SET untreadflag = null ")
			.append("WHERE ObjectNo = ?")
			.append(" ");
			executeUpdate(sqlca, flowTaskSql.toString(), applySerialNo);
			System.out.println("CustomerService.restartTaskFlow-----"+applySerialNo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new  Exception(e);
		}
		
	}
	
	/**
	 * 保存流程拥有者信息
	 * @param curFlowModel
	 * @param sqlca
	 * @throws SQLException
	 */
	private void insertFlowObjectInfo(Map curFlowModel,Transaction sqlca)throws SQLException{

		// A null model inserts nothing. Only the object number is bound; the phase, flow and org
		// values are fixed literals, and the input time is concatenated into the SQL text.
		if(curFlowModel != null){
			PreparedStatement blockSql = null;
			
			StringBuilder flowObjectSql = new StringBuilder();
			flowObjectSql.append(" Insert into FLOW_OBJECT")
			.append("(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate) ") 
			.append(" values ")
			.append("('CBCreditVerifyType',")
			.append("?")
			.append(",")
			.append("'0010',") 
			.append("'CBCreditVerifyType',") 
			.append("'CBCreditVerifyFlow',") 
			.append("'征信授权核查流程',") 
			.append("'0010',") 
			.append("'征信授权核查',") 
			.append("'',") 
			.append("'OPS',") 
			.append("'',") 
			.append("'',") 
			.append("'").append(DateTools.getCurrentOSTime()).append("') ");
			
			blockSql = sqlca.conn.prepareStatement(flowObjectSql.toString());
			blockSql.setString(1, String.valueOf(curFlowModel.get("applySerialNO")));
			blockSql.execute();
			blockSql.close();
		}
		
	}
	
	/**
	 * 保存流程信息
	 * @param curFlowModel
	 * @throws Exception
	 */
	private void insertFlowTaskInfo(Map curFlowModel, Transaction sqlca) throws Exception{
		
		// The task serial number comes from DBFunction and is concatenated into the SQL as a
		// literal; only the object number is bound as a parameter.
		String strSerialNo= DBFunction.getSerialNo("FLOW_TASK","SERIALNO",sqlca);
		if(curFlowModel != null){
			PreparedStatement blockSql = null;
			
			StringBuilder flowTaskSql = new StringBuilder();
			flowTaskSql.append(" insert into FLOW_TASK")
			.append("(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) ") 
			.append(" values ")
			.append("('").append(strSerialNo).append("',") 
			.append("'CBCreditVerifyType',") 
			.append("?,")
			.append("'0010',") 
			.append("'CBCreditVerifyType',") 
			.append("'CBCreditVerifyFlow',") 
			.append("'授信审批流程',") 
			.append("'0010',") 
			.append("'征信授权核查',") 
			.append("'',") 
			.append("'OPS',") 
			.append("'',") 
			.append("'',") 
			.append("'").append(DateTools.getCurrentOSTime()).append("' )");

			blockSql = sqlca.conn.prepareStatement(flowTaskSql.toString());
			blockSql.setString(1, String.valueOf(curFlowModel.get("applySerialNO")));
			
			blockSql.execute();
			blockSql.close();
		}
	}
	
	/**
	 * 根据模型编号获取节点信息
	 * @param flowNo 模型编号
	 * @return List 符合条件的节点信息，每个节点为一个Map
	 */
	public List queryFlowInfo(String flowNo,Transaction sqlca) {
		
		// select * makes the map keys whatever column names the driver reports, and callers look
		// them up by those names, such as PHASENO. On any SQL error the initial empty list is
		// returned, because the list is replaced only after conversion completes.
		StringBuilder queryFlowSQL = new StringBuilder("select * ");
		queryFlowSQL.append("from flow_model  ")
		.append("where flowno=?");

		List<Map> list = new ArrayList<Map>();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = sqlca.conn.prepareStatement(queryFlowSQL.toString());
			stmt.setString(1, flowNo);
			rs = stmt.executeQuery();
			list = convertList(rs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;

	}
	
	/**
	 * Copies each remaining row into a HashMap keyed by getColumnName, with getObject values, for
	 * columns 1 to columnCount; duplicate column names keep the last value. The result set is left
	 * open for the caller to close.
	 */
	public static List convertList(ResultSet rs) throws SQLException {
		List list = new ArrayList();
		ResultSetMetaData md = rs.getMetaData();
		int columnCount = md.getColumnCount();
		while (rs.next()) {
			Map rowData = new HashMap();
			for (int i = 1; i <= columnCount; i++) {
				rowData.put(md.getColumnName(i), rs.getObject(i));
			}
			list.add(rowData);
		}
		return list;
	}
	
	/**
	 * 更新IND_INFO表职业、职务等信息
	 * @param map
	 * @throws Exception
	 */
	private void updateIndInfoByCustomerId(Transaction sqlca,Map map) throws Exception{
		// String.valueOf turns a missing key into the text null, and that text is what gets
		// written.
		String positionCode = String.valueOf(map.get("position"));
		String customerId = String.valueOf(map.get("customerId"));
		String mobileNO = String.valueOf(map.get("mobileNO"));
		String customerType = String.valueOf(map.get("customerType"));
		String occupationCode = String.valueOf(map.get("occupation"));
		
		String diploma = String.valueOf(map.get("diploma"));
		String scoreCode = String.valueOf(map.get("degree"));
		String schoolCode = String.valueOf(map.get("schoolCode"));
		String graduationYear = String.valueOf(map.get("graduationYear"));
		String marriage = String.valueOf(map.get("marriage"));
		System.out.println("customerType=========="+customerType+",occupation===="+occupationCode);
		System.out.println("学历diploma:"+diploma+",学位degree:"+scoreCode
				+",毕业学校编码schoolCode:"+schoolCode+",毕业年份graduationYear:"+graduationYear+",婚姻状况marriage:"+marriage);
		String pricingType = "";
		
		// Any type other than 020 is replaced by the occupation code, so pricing keys off the
		// occupation. Example: type 010 with occupation 010301 gives pricing type 2; type 020
		// gives 3; codes matching no prefix leave pricing type empty.
		if(!"020".equals(customerType)){
			customerType = occupationCode;
		}
		
		if(customerType.startsWith("01010") || customerType.startsWith("01020")){
			pricingType = "1";
		}else if(customerType.startsWith("01030")){
			pricingType = "2";
		}else if(customerType.startsWith("020")){
			pricingType = "3";
		}
		StringBuilder indInfoBul = new StringBuilder();
		indInfoBul.append("update ind_info set occupationdspc=?")
				  .append(",positiondspc=?")
				  .append(",mobiletelephone = ?")
				  .append(",pricingtype = ?")
		.append(",eduexperiencedspc=?")
		.append(",edudegreedspc=?")
		.append(",edurecord=?")
		.append(",graduateyear=?")
		.append(" ,corpgjjaccount='',gjjmonthlypayment='',")
		.append("monthincomedspc='',CarLoanPayments='',marriagedspc =?")
		.append(" ");
		indInfoBul.append(" where customerId=?");
		
		// Ten values fill the ten placeholders in order; positionCode fills both the
		// occupationdspc and positiondspc slots.
		executeUpdate(sqlca, indInfoBul.toString(), positionCode, positionCode, mobileNO, pricingType,
				diploma, scoreCode, schoolCode, graduationYear, marriage, customerId);
		
		//清空客户备注信息
		executeUpdate(sqlca, " update customer_info set remark = '' where customerid = ? ", customerId);
	}
	/**
	 * 更新customer_info表客群标签
	 * @param map
	 * @throws Exception
	 */
	private void updateCustomerInfoByCustomerId(Transaction sqlca,Map map) throws Exception{
		
		String customerType = String.valueOf(map.get("customerType"));
		String customerId = String.valueOf(map.get("customerId"));
		
		String occupationCode = String.valueOf(map.get("occupation"));
		// Same rule as updateIndInfoByCustomerId: 020 is kept and any other type is replaced by
		// the occupation code, so the stored label is either 020 or an occupation code.
		if(!"020".equals(customerType)){
			customerType = occupationCode;
		}
		
		StringBuilder customerBul = new StringBuilder();
		
		customerBul.append("update customer_info set dspcCUSTOMERTYPE=?")
		.append(" where customerId=?");
		
		executeUpdate(sqlca, customerBul.toString(), customerType, customerId);
	}
	
	/**
	 * 插入借据信息表
	 * @param sqlca
	 * @param userId
	 * @param userName
	 * @param customerId
	 * @param mobileNO
	 * @param applySerialNO
	 * @param channel
	 * @param orgID
	 * @param channelcode
	 * @param interviewcenter
	 * @param posttitle
	 * @param businessSum
	 * @throws Exception
	 */
	public void insertApplyLoanInfo(Transaction sqlca,String userId,String userName,String customerId,
			String mobileNO,String applySerialNO,String channel,String orgID,String channelcode,String interviewcenter,String posttitle,String businessSum) throws Exception{
		//插入借据信息表
		PreparedStatement blockSql = null;
		
		// Whether a row with this serial already exists decides insert or update. A resubmission
		// resets the status to 00 but keeps the channel, orgid and channelCode from the first
		// insert.
		String serialSql = queryFirstString(sqlca, "select serialno from apply_loan_info a where a.serialno = ?", applySerialNO);
		
		// queryFirstString returns null when no row matches; an empty serialno is treated the same
		// way.
		if("".equals(serialSql) || serialSql == null){
			StringBuilder applyLoanSql = new StringBuilder();
			applyLoanSql.append(" insert into apply_loan_info (serialno, userid, username, customerid,loanstatus,")
			.append(" inputuser, inputtime, updateuser, updatetime,channel,orgid,channelCode,INTERVIEWCENTER, POSTTITLE,BUSINESSSUM) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			blockSql = sqlca.conn.prepareStatement(applyLoanSql.toString());
			blockSql.setString(1, applySerialNO);
			blockSql.setString(2, userId);
			blockSql.setString(3, userName);
			blockSql.setString(4, customerId);
			blockSql.setString(5, "00");
			//将申请人同时存至经办、更新人字段
			blockSql.setString(6, userId);
			//将当前时间插入创建时间、更新时间字段
			blockSql.setString(7, DateTools.getCurrentTime());
			blockSql.setString(8, userId);
			blockSql.setString(9, DateTools.getCurrentTime());
			//加入渠道 渠道代码
			blockSql.setString(10, channel);
			blockSql.setString(11, orgID);
			blockSql.setString(12, channelcode);
			blockSql.setString(13, interviewcenter);
			blockSql.setString(14, posttitle);
			blockSql.setString(15, businessSum);
			
			blockSql.execute();
			blockSql.close();
			
		}else{
			//执行更新操作
			StringBuilder updateApplyLoanBul = new StringBuilder();
			updateApplyLoanBul.append(" update apply_loan_info set userid=?,")
				.append("username=?, ")
				.append("customerid=?,")
				.append("updatetime =?,")
				.append("loanstatus =?,")
				.append("INTERVIEWCENTER=?,")
				.append("POSTTITLE=?,")
				.append("BUSINESSSUM=?")
				.append(" where serialno=?");
			blockSql = sqlca.conn.prepareStatement(updateApplyLoanBul.toString());
			blockSql.setString(1, userId);
			blockSql.setString(2, userName);
			blockSql.setString(3, customerId);
			blockSql.setString(4, DateTools.getCurrentTime());
			blockSql.setString(5, "00");
			blockSql.setString(6, interviewcenter);
			blockSql.setString(7, posttitle);
			blockSql.setString(8, businessSum);
			blockSql.setString(9, applySerialNO);
			blockSql.execute();
			blockSql.close();
			
		}
		
		// Auto-allotment runs only when the in-use IsAutoAllot item has itemno 1. It then sets
		// query mode 01, query user OPS and the credit org from the info-check log, falling back
		// to a fixed default org id when that value is empty.
		String isInUse = sqlca.getString("select c.itemno from code_library c where c.codeno ='IsAutoAllot' and c.isinuse ='1'");
		if(isInUse != null){
			if("1".equals(isInUse)){
				//自动分配征信机构，未配置时使用默认机构
				String creditorgID = queryFirstString(sqlca, "select creditorgid from info_check_log   where serialno =?", applySerialNO);
				if(creditorgID == null || "".equals(creditorgID)){
					creditorgID = "RL20150105000002";
				}
				
				StringBuilder updateIFBul = new StringBuilder();
				
				updateIFBul.append("update apply_loan_info set querymode='01',queryorg=?")
				.append(" ,allotDate=?,queryuserid='OPS' ")
				.append(" where serialno = ?");
				
				executeUpdate(sqlca, updateIFBul.toString(), creditorgID, DateTools.getCurrentTime(), applySerialNO);
			}
		}
	}
	
	/**
	 * 保存保险信息
	 * @param sqlca
	 * @param industryArray
	 * @param applySerialNO
	 * @param channel
	 * @return: void
	 */
	private void insertInsuranceInfo(Transaction sqlca,JSONArray industryArray,String applySerialNO,String channel) throws Exception{
		// Replaces the policy rows for this loan: all existing ones are deleted, then one row per
		// array element is batched. A null array throws NullPointerException, which is wrapped
		// with the policy-save message, so the caller rolls back.
		PreparedStatement  insuranceSql = null;
		try {
			//删除借据对应的保险信息
			executeUpdate(sqlca, " delete policy_info l where l.objectno = ?", applySerialNO);
			
			insuranceSql = sqlca.conn.prepareStatement(" insert into policy_info (serialno, objectno, policyname, yearamt) " +
					"values(?,?,?,?) ");
			
			for (int i = 0; i < industryArray.length(); i++) {
				JSONObject partner = (JSONObject) industryArray.get(i);
				String industryAmount = "";
				String industryCode = "";
				
				// org.json getString throws when the key is absent, so a missing code aborts the
				// whole save rather than skipping the element.
				industryCode = partner.getString("IndustryCode");
				industryAmount = partner.getString("IndustryAmount");
				
				if(industryCode != null){
					// Each row draws its own serial number from DBFunction before it joins the
					// batch.
					insuranceSql.setString(1, DBFunction.getSerialNo("policy_info","SERIALNO",sqlca));
					insuranceSql.setString(2, applySerialNO);
					insuranceSql.setString(3, industryCode);
					insuranceSql.setString(4, industryAmount);
					insuranceSql.addBatch();
				}
			}
			// An empty array runs an empty batch, which leaves the loan with no policy rows after
			// the delete.
			insuranceSql.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			result = "F00001";
			throw new Exception("保存保单信息出现了异常!" + e.getMessage());
		} finally {
			if (insuranceSql != null) {
				try {
					insuranceSql.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 校验是否存在低分证据
	 * @param certid
	 * @return
	 */
	private String checkExistsLowScore(String certid) {
		// Asks the DSPS service at DSPS_URL plus DSPS_Q_001 about this cert id. It returns false
		// only when RETCODE is F00005, and true otherwise, including when the call or the reply
		// parsing throws.
		String rtnFlag = "true";
		try {
			
			String url = EnvTools.getProperty("DSPS_URL");
			
			JSONObject param = new JSONObject();
			
			
			param.put("CHANNEL", "DISP");
			param.put("CERTID", certid);
			
			
			HttpClientUtils utils = new HttpClientUtils();
			//返回结果
			JSONObject json = utils.doPost(url + "DSPS_Q_001", param.toString());
			
			String retCode = DataConvert.toString(json.getString("RETCODE"));
			System.out.println(retCode);
			if(retCode.equals("F00005")){
				rtnFlag = "false";
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnFlag;
	}
	
	/**
	 * Binds every parameter as a string in placeholder order and returns the affected row count;
	 * the statement is closed even when execution throws.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Returns column 1 of the first row, or null when no row matches; any further rows are
	 * ignored.
	 */
	private static String queryFirstString(Transaction sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
	}
}
