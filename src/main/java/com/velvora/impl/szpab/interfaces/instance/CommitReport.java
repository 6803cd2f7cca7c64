/*
 * Handles a submitted field-survey report. It checks that the survey exists and that its open flow
 * task is at phase 0020. It then writes the report into survey_report by copying mapped JSON
 * values and records a conclusion, either from a rule engine or a fixed veto. Next it moves the
 * flow to phase 0030 and stores any Base64 photos through the content manager, ECM_PAGE and an
 * optional SFTP server. All database work runs on the caller's connection with auto-commit off and
 * is committed once at the end of execute, while queryString and executeUpdate wrap prepared
 * statements for the simpler reads and writes.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.util.DateTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.contentmanage.Content;
import com.velvora.app.contentmanage.ContentManager;
import com.velvora.app.contentmanage.action.ContentManagerAction;
import com.velvora.app.lending.bizlets.ResearchConclusionRuleEngine;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.velvora.webservice.util.Base64;
import com.jcraft.jsch.ChannelSftp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so each call works only on the request JSON and the Transaction it is given.
 */
public class CommitReport implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject jsonObject, JSONTransaction transaction, Transaction Sqlca) throws Exception {
		// 提交信贷调查报告信息
		String serialNo=jsonObject.getString("applyNo");
		// The survey's relativeserialno is kept and later used as the object number for stored
		// photos; when the converted value is empty, the request ends with an exception before any
		// write.
		String relativesring=DataConvert.toString(queryString(Sqlca, "select relativeserialno from fieldsurvey_info fi where fi.serialno=?", serialNo));
		if("".equals(relativesring)){
			throw new Exception("调查编号不存在");
		}
		// From here every statement joins one database transaction that is committed only near the
		// end of execute.
		Sqlca.conn.setAutoCommit(false);
		String flowphasecheck="select '1' from flow_task ft where objectNo = ? and ft.objecttype='FieDsurveyType' and phaseNo='0020' and  endtime is null ";
		// Requires an open FieDsurveyType task at phase 0020 for this survey; otherwise the reply
		// carries code 01 and nothing has been written yet.
		if("".equals(DataConvert.toString(queryString(Sqlca, flowphasecheck, serialNo)))){//流程不在调查环节
			transaction.constantsList.put("code", "01");
			transaction.constantsList.put("msg", "流程阶段有误");
			return transaction.getResponseCompositeData(null, Sqlca.conn);
		}
		// Whether a survey_report row already exists for the survey number decides between the
		// insert and update paths.
		if("".equals(DataConvert.toString(queryString(Sqlca, "select '1' from survey_report where serialno = ?  ", serialNo)))){
			insertReport(jsonObject,Sqlca);
		}else{
			updateReport(jsonObject,Sqlca);
		}
		//流程流转 
		String BusinessentityName = DataConvert.toString(queryString(Sqlca, "select BusinessentityName from FIELDSURVEY_INFO " +" where serialno=?   ", serialNo));
		reverseFlow(jsonObject,Sqlca);
		executeUpdate(Sqlca, "update survey_report " +" set BusinessentityName=?, SurveyDate=? where serialno = ? ", BusinessentityName, StringFunction.getToday(), serialNo);
		// getString throws when clientType is absent, so the key must be sent even if empty; an
		// empty value leaves EmployeeType untouched.
		if(!"".equals(jsonObject.getString("clientType"))){
			executeUpdate(Sqlca, "update fieldsurvey_info " +" set EmployeeType=?  where serialno = ? ", jsonObject.getString("clientType"), serialNo);
		}   
		// Photos are stored after all table updates but before the commit, so a failure while
		// saving or uploading them stops the commit from being reached.
		this.decodeImageAndSave(relativesring,jsonObject,Sqlca);
		Sqlca.conn.commit();  
		transaction.constantsList.put("code", "00");
		transaction.constantsList.put("msg", "提交成功");
		return transaction.getResponseCompositeData(null, Sqlca.conn); 
	}

	private void updateReport(JSONObject jsonObject,Transaction Sqlca )throws Exception{
		String[][] conditionValues= new String[0][] ;
		String fromWherePart = " where 1=1" ;
		// The survey number is embedded as a quoted literal, with its single quotes doubled by
		// sqlLiteral.
		String selectWherePart = " where SerialNo = '"+sqlLiteral(jsonObject.getString("applyNo"))+"'" ;
		// Each data_copy row pairs a target column (DataTo) with a source expression (DataFrom);
		// J_SR_UP rows drive the update, J_SR rows the insert.
		String[][] dataToFrom =Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'J_SR_UP' and IsInUse = '1'"); 
		
		System.out.println("----------调查前否决---------------="+jsonObject.getString("beforeVeto"));
		//规则否决结论
		if("".equals(jsonObject.getString("beforeVeto"))){//调查前有无否决
			this.GetResearchConclusionRuleEngine(dataToFrom,jsonObject,Sqlca);
		}else{
			executeUpdate(Sqlca, "update   survey_report  set    OVERALLOPINION='',CONCLUDED='R2'  where     serialno=?", jsonObject.getString("applyNo"));
		}
		
		// Source expressions must be resolved in the matrix before CopyUnit builds the statement
		// from it.
		this.transferJsonValue(dataToFrom, jsonObject);
		// The statement is built over dual with an always-true source filter and the report's
		// serial number as target filter, then logged and run.
		String insertSql = CopyUnit.formatUpdate(dataToFrom, "dual" , "survey_report",fromWherePart, selectWherePart);
		insertSql = CopyUnit.pretreatConstant(insertSql, conditionValues);
		System.out.println("更新调查报告信息："+insertSql);  
		Sqlca.executeSQL(insertSql);  				
	}
	
	private void insertReport(JSONObject jsonObject,Transaction Sqlca )throws Exception{
		String[][] conditionValues= new String[0][];  
		String selectWherePart = " where SerialNo = '"+sqlLiteral(jsonObject.getString("applyNo"))+"'" ;
		String[][] dataToFrom =Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'J_SR' and IsInUse = '1'"); 
		
		System.out.println("----------调查前否决---------------="+jsonObject.getString("beforeVeto"));
		this.transferJsonValue(dataToFrom, jsonObject);

		// Builds a copy from fieldsurvey_info into survey_report, filtered by the survey's
		// SerialNo.
		String insertSql = CopyUnit.formatInsert(dataToFrom, "fieldsurvey_info" , "survey_report",selectWherePart);
		insertSql = CopyUnit.pretreatConstant(insertSql, conditionValues); 
		System.out.println("保存调查报告信息："+insertSql);
		Sqlca.executeSQL(insertSql);

		//规则否决结论
		if(!"".equals(jsonObject.getString("beforeVeto"))){//调查前有无否决
			executeUpdate(Sqlca, "update   survey_report  set    OVERALLOPINION='',CONCLUDED='R2'  where     serialno=?", jsonObject.getString("applyNo"));	
		}else{
			this.GetResearchConclusionRuleEngine(dataToFrom,jsonObject,Sqlca);
		}
	}
	//流程流转 
	private void reverseFlow(JSONObject jsonObject,Transaction Sqlca )throws Exception{
		
		String objectNo = jsonObject.getString("applyNo");//业务对象编号
		String BPflowno = "CBFieDsurveyFlow";//审查流程编号
		String BPflowName = "现场调查流程";//审查流程名称
		String BPphaseName = "现场调查复核";//阶段名称
		// The operating org comes from the business_apply linked to this survey and decides which
		// reviewers are eligible.
		String operateOrgId = DataConvert.toString(queryString(Sqlca, "select ba.operateorgid from fieldsurvey_info ff,business_apply ba where ff.relativeserialno = ba.serialno and ff.serialno = ? ", objectNo));
		String servicer = "";
		String servicerName = "";
		String aimOrgID="";
		String aimOrgName="";
		PreparedStatement userPs = Sqlca.conn.prepareStatement("select UI.USERID,UI.USERNAME,UI.BELONGORG,GETORGNAME(UI.BELONGORG)ORGNAME from user_info UI left join user_role UR ON UI.USERID = UR.USERID where UR.ROLEID = 'DSPMR0280' AND UI.BELONGORG = ? AND UI.status='1'");
		try{
			userPs.setString(1, operateOrgId);
			ResultSet rs = userPs.executeQuery();
			// Only the first active user with role DSPMR0280 in that org is taken, and the query
			// has no ordering; with no match, the new task gets empty user and org fields.
			if(rs.next()){
				servicer   = DataConvert.toString(rs.getString(1));
				servicerName = DataConvert.toString(rs.getString(2));
				aimOrgID = DataConvert.toString(rs.getString(3));
				aimOrgName = DataConvert.toString(rs.getString(4));
			}
			rs.close();
		}finally{
			userPs.close();
		}
		String FlowSequence = DateTools.getCurrentOSDay();//发起时间
		// A new FLOW_TASK serial is reserved before the open task is looked up.
		String SerialNum = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", "", Sqlca);
		String relativeserialno = "";
		
		// The highest serial among the survey's open tasks is closed with the current day and time
		// and becomes the Relativeserialno of the new phase 0030 task. The lookup runs before the
		// insert, so the new task is not the one picked.
		relativeserialno = DataConvert.toString(queryString(Sqlca, "select max(SerialNo) from flow_task ft  where ft.objectno=? and ft.objecttype='FieDsurveyType' and ft.endtime is null   ", objectNo));
		//更新
		executeUpdate(Sqlca, "update flow_task ft set ft.endtime=? where ft.serialno=? ", FlowSequence+" "+StringFunction.getNow(), relativeserialno);		
		//保存流程任务表
		executeUpdate(Sqlca, " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,ActualBeginTime,beginTime,Relativeserialno)  values (?,'FieDsurveyType',"
				+"?,'0300','FieDsurveyApply',?,?,'0030',?,?,?,"
				+" ?,?,?,?,?)",
				SerialNum, objectNo, BPflowno, BPflowName, BPphaseName, aimOrgID, servicer,
				servicerName, aimOrgName, FlowSequence+" "+StringFunction.getNow(), FlowSequence+" "+StringFunction.getNow(), relativeserialno);
		//保存流程对象表
		executeUpdate(Sqlca, "update flow_object fo set fo.phaseno='0030',fo.phasetype='0300',fo.phasename=? where fo.objectno=? and fo.objecttype='FieDsurveyType'", BPphaseName, objectNo);
		
	}
	/**
	 * customerid receives the survey's relativeserialno from execute and becomes both the ECM_PAGE
	 * objectNo and the owner passed to the content manager.
	 */
	private void decodeImageAndSave(String customerid,JSONObject jsonObject,Transaction sqlca)throws Exception{
		ContentManager manager = ContentManagerAction.getContentManager();
		jsonObject.getString("applyNo");
		String objectType = "CBCreditApply";
		String typeNo = "2014";
		String modifyTime = StringFunction.getToday() +" "+StringFunction.getNow();
		String imageInfo = "padScan";
		String operateUser = "System";
		String operateOrg = "1";
		String operateOrgName = "pad";
		// One prepared statement collects a batch row per photo and is executed once after the
		// loop.
		PreparedStatement add =sqlca.conn.prepareStatement("insert into ECM_PAGE( serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark )  values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		JSONArray JSONArray = null;
		try{
			// A missing or non-array photoList makes getJSONArray throw; the exception is printed
			// and the method returns without saving anything.
			JSONArray = jsonObject.getJSONArray("photoList");
		}catch(Exception e){
			e.printStackTrace();
		}
		if(JSONArray==null){//如果照片数组为空,直接return
			return;
		}
		//传文件
        SftpUtil sftpUtil = null;
        ChannelSftp sftp = null;       
        String file_server_url = "";
        String username = "";
        String password = "";
        String rootPath = "";
        String dirName = "";
        int port = 0;
        boolean isConfig = false;
        ASResultSet rs = null;
        // SFTP settings come from code_library rows under CopyOfImageFile; if several rows match,
        // the last one read wins, and any matching row turns uploading on.
        rs= sqlca.getASResultSet("select cl.itemdescribe as ip,cl.itemattribute as port,cl.relativecode as userid,cl.attribute1 as pass,cl.attribute2 as root,cl.attribute3 as mkname from code_library cl where cl.codeno = 'CopyOfImageFile' and isinuse='1'");
        while (rs.next()) {
        	file_server_url = rs.getString("ip");
        	port = rs.getInt("port");
        	username = rs.getString("userid");
        	password = rs.getString("pass");
        	rootPath = rs.getString("root");
        	dirName=rs.getString("mkname");
        	isConfig = true;
		}
        if(isConfig){
        	sftpUtil = new SftpUtil();
        	sftp = sftpUtil.connect(file_server_url, port, username, password,rootPath);
        }
        // A configured directory gets a per-day subfolder, so images becomes images/ followed by
        // today's date.
        if(dirName!=null && !"".equals(dirName)){
        	dirName = dirName + "/"+StringFunction.getToday();
        }
		for(int i=0;i<JSONArray.length();i++){
			JSONObject photoJSONObject = JSONArray.getJSONObject(i);
			String  photoName = photoJSONObject.getString("photoName");//照片名称
			String  encode8Str = photoJSONObject.getString("photo");
	        // Each photo's Base64 text is decoded to bytes and streamed into a Content whose id is
	        // a fresh ECM_PAGE serial.
	        byte[] backBytes = Base64.decode(encode8Str, 8);
	        ByteArrayInputStream is = new ByteArrayInputStream(backBytes);
			Content content = new Content();
			String serialNo = DBFunction.getSerialNo("ECM_PAGE", "SERIALNO", "", sqlca);      
	        content.setInputStream(is);
	        content.setId(serialNo);
	        content.setName(photoName);
	        // The returned documentId is used below as the stored file's path, both as the SFTP
	        // source file and, when no directory is configured, to derive the remote directory.
	        String  documentId = manager.save(content,2, customerid);  
	        System.out.println(documentId);
	        // With SFTP connected and no configured directory, the directory is derived from
	        // documentId: /a/b/p.jpg with photoName p.jpg gives a/b. Once that value is non-empty,
	        // later photos reuse it.
	        if(isConfig && sftp != null && (dirName ==null || "".equals(dirName))){//如果配置表中查询到是，则使用已有的，如果没有，则使用生成的
	        	if (documentId.startsWith("/")) {//去掉图片路径左边斜杠
	        		dirName = documentId.substring(1);
	        	}
	        	dirName = dirName.replaceAll("/"+photoName, "");
	        }
 	        //未考虑文件是否已经存在,替换问题
	        
	        //添加图片信息
	        add.setString(1, serialNo);
	        add.setString(2, objectType);  
	        add.setString(3, customerid);
	        add.setString(4, typeNo);
	        // The stored path is slash, directory, slash, name; for example, a/b and p.jpg give
	        // /a/b/p.jpg.
	        add.setString(5, "/"+dirName + "/" + photoName);//放内容路径
	        // Pages are numbered from 1 in photoList order.
	        add.setInt(6, i+1);//pageNum
	        add.setString(7, modifyTime);
	        add.setString(8, imageInfo);
	        add.setString(9, operateUser);
	        add.setString(10, operateOrg);
	        add.setString(11, operateOrgName);
	        add.addBatch();
	        //放入ftp
	        if(isConfig && sftp != null){
	        	// The local file at documentId is uploaded under the same directory name on the
	        	// server.
	        	String filePath = new File(documentId).getPath();// 图片在本地的路径
				sftpUtil.uploadFile("/", filePath, photoName, dirName, sftp);
	        }
	       
		}
		// All ECM_PAGE rows are written together after every photo has been saved, inside the
		// still-open transaction.
		add.executeBatch();
		add.close();
		if(sftpUtil != null){
			sftpUtil.disconnect(sftp);
		}
          
	}
		 
	/**
	 * Rewrites matrix rows in place. A DataFrom of the form J.key is replaced by the JSON value of
	 * key as a quoted SQL literal, so J.name holding O'Neil becomes 'O''Neil', and the placeholder
	 * @ becomes ''. All other rows are left as written for CopyUnit.
	 */
	private void transferJsonValue(String[][] dataToFrom,JSONObject jsonObject){
		for(int i=0;i<dataToFrom.length;i++){
			String fromCol = dataToFrom[i][1];
			if(fromCol.startsWith("J.")){
				String colCode = fromCol.replaceAll("J\\.", "");
				dataToFrom[i][1] = "'"+sqlLiteral(JSONVAL.getString(colCode, jsonObject))+"'";
				System.out.println("-------转换前--------------"+dataToFrom[i][1]);
				if("'@'".equals(dataToFrom[i][1])){
					dataToFrom[i][1] = "''";
				}
				System.out.println("-------转换后--------------"+dataToFrom[i][1]);
			}
		}
	}
	/**
	 * Feeds the survey's answers to the rule engine and, when it answers code 0000, writes its
	 * advice and result to OVERALLOPINION and CONCLUDED. Every JSON key read here must be present,
	 * since getString throws on a missing key.
	 */
	private void GetResearchConclusionRuleEngine(String[][] dataToFrom,JSONObject jsonObject,Transaction sqlca) throws Exception{
		ResearchConclusionRuleEngine rce = new ResearchConclusionRuleEngine();
		String advice = ""; //建议
		String result = ""; //结论
		String sOperationStability = ""; //经营稳定性
		String sHiddenRisk = ""; //隐藏风险
		String sCashFlow = ""; //现金流状况
		String sClientType = jsonObject.getString("clientType");
		System.out.println("-----客户类型----------="+sClientType);
		rce.setAttribute("SerialNo", jsonObject.getString("applyNo")); //调查编号
		rce.setAttribute("OperateTruth",jsonObject.getString("operateTruth")); //经营真实性
		rce.setAttribute("OperateStatus",jsonObject.getString("operateStatus")); //经营状况
		rce.setAttribute("ServiceInvestment",jsonObject.getString("serviceInvestment")); //服务及投入
		sOperationStability = jsonObject.getString("operationStability");//经营稳定性
		sHiddenRisk = jsonObject.getString("hiddenRisk");//隐藏风险
		sCashFlow = jsonObject.getString("cashFlow");//现金流状况
		String sOtherException = jsonObject.getString("otherException");
		// @ marks an unanswered item and is passed to the engine as an empty string.
		if("@".equals(sOperationStability)){
			sOperationStability = "";
		}
		if("@".equals(sHiddenRisk)){
			sHiddenRisk = "";
		}
		if("@".equals(sCashFlow)){
			sCashFlow = "";
		}
		if("@".equals(sOtherException)){
			sOtherException = "";
		}
		rce.setAttribute("OperationStability",sOperationStability); //经营稳定性
		rce.setAttribute("HiddenRisk",sHiddenRisk); //隐藏风险
		rce.setAttribute("CashFlow",sCashFlow); //现金流状况
		rce.setAttribute("OtherException",sOtherException); //其他异动情况
		rce.setAttribute("ClientType",sClientType); //客户类型（区分 代销商 和 个人）
		System.out.println("========"+jsonObject.getString("operateTruth"));
		System.out.println("========"+jsonObject.getString("operateStatus"));
		System.out.println("========"+jsonObject.getString("hiddenRisk"));
		System.out.println("========"+jsonObject.getString("serviceInvestment"));
		System.out.println("========"+jsonObject.getString("operationStability"));
		System.out.println("========"+jsonObject.getString("cashFlow"));
		System.out.println("========"+jsonObject.getString("otherException"));
		System.out.println("===comprehensiveConclusion====="+jsonObject.getString("comprehensiveConclusion"));
		System.out.println("==comOpinions====="+jsonObject.getString("comOpinions"));
		
		
		// The engine's reply is parsed as JSON; a reply that is not JSON text makes the
		// constructor throw and fails the submission.
		String sReturn = DataConvert.toString((String)rce.run(sqlca));//正常时调用否则返回null
		System.out.println("==sReturn====="+sReturn);
		JSONObject jout = new JSONObject(sReturn);
		String sMessage = JSONVAL.getString("code", jout);	
		// Any other code leaves the report's conclusion columns as they were.
		if("0000".equals(sMessage)){//成功
			JSONObject sOut = jout.getJSONObject("data").getJSONObject("OUTPUT");
			// Values that JSONVAL returns as the text null are skipped, leaving the field empty.
			if(!"null".equals(JSONVAL.getString("ADVICE", sOut))){
				advice = sOut.getString("ADVICE");
			}if(!"null".equals(JSONVAL.getString("RESULT", sOut))){
				result = sOut.getString("RESULT");
			} 
			System.out.println("==sAVICE====="+advice);
			System.out.println("==sRESULT====="+result); 
			if(advice==null){
				advice = "";
			}
			if(result==null){
				result = "";
			}
			// A reply with neither advice nor result aborts the whole submission.
			if("".equals(advice)&&"".equals(result)){
				throw new Exception("调查结论有误！");
			}
			// Known labels become stored codes: the three advice labels map to 01, 02 and 03, and
			// the two result labels to P and R1; any other text is stored unchanged.
			if("建议通过".equals(advice)){
				advice = "01";
			}else if("建议谨慎".equals(advice)){
				advice = "02";
			}else if("建议否决".equals(advice)){
				advice = "03";
			}
			if("调查通过".equals(result)){
				result = "P";
			}else if("调查否决".equals(result)){
				result = "R1";//否决
			}
			executeUpdate(sqlca, "update   survey_report  set    OVERALLOPINION=?,CONCLUDED=?  where     serialno=?", advice, result, jsonObject.getString("applyNo"));
			System.out.println("更新成功");					
		}	
		
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted literal; a null becomes the text
	 * null through String.valueOf.
	 */
	private static String sqlLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Binds every parameter as a string and returns the first column of the first row, or null
	 * when no row matches; the result set and statement are closed on every path.
	 */
	private static String queryString(Transaction sqlca, String sql, String... params) throws Exception{
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try{
				return rs.next() ? rs.getString(1) : null;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	/**
	 * Binds parameters the same way and returns the affected row count, which the callers here
	 * ignore.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... params) throws Exception{
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

}
