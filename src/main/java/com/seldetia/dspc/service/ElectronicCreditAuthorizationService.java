/*
 * Runs the ordered checks and calls that submit a credit-inquiry application. Each step returns a
 * map with a code ("00" means pass) and a message. BusinessService chains the steps on one
 * application number and returns the first map whose code is not "00", so the decision call and
 * the automatic inquiry run only after the address, authorization-upload and face-recognition
 * checks pass. Each step opens its own Transaction from StringTools.getSqlca and closes its
 * connection before returning, so the steps share nothing except the rows they write. sendEmail
 * builds an alert mail for one application and sits outside the chain.
 */
package com.seldetia.dspc.service;

import com.velvora.app.lending.bizlets.AutoSendWillEmailMerge;
import com.velvora.app.lending.bizlets.ChangeAheadWillFlag;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;
import java.util.Map;

public class ElectronicCreditAuthorizationService {
	
	/**
	 * @param objectNo 申请编号
	 * 1.校验单位地址和居住地址是否补充
	 *  校验电子信息授权书
	 *  校验人脸识别
	 *  回填挖掘中心的登记人
	 *  调用FICO 接口的方法
	 *  自动发送征信查询
	 */
	public Map<String,Object> BusinessService(String objectNo) throws Exception{
		Map<String,Object> mapResult = null;
		// The class has no fields, so calling the steps on a fresh instance behaves the same as
		// calling them on this.
		ElectronicCreditAuthorizationService dao = new ElectronicCreditAuthorizationService();
		mapResult = dao.CheckFamilyProvincesAndWorkAdd(objectNo);
		System.out.println(objectNo + "：效验建档时需录入单位地址、居住地址完毕！ReturnMap:" + mapResult.toString());
		if(!"00".equals(mapResult.get("code"))){
			return mapResult;
		}
		
		mapResult = dao.CheckCreditAuthorization(objectNo);
		System.out.println(objectNo + "：效验未上传征信授权书、征信资料未上传完毕！ReturnMap:" + mapResult.toString());
		if(!"00".equals(mapResult.get("code"))){
			return mapResult;
		}
		
		mapResult = dao.FaceRecognition(objectNo);
		System.out.println(objectNo + "：效验人脸识别数据未录入完毕、授权书未返回完毕！ReturnMap:" + mapResult.toString());
		if(!"00".equals(mapResult.get("code"))){
			return mapResult;
		}
		
		// No code check follows here because UpdateInPutDate always puts "00" in its map.
		mapResult = dao.UpdateInPutDate(objectNo);
		System.out.println(objectNo + "：如果是挖掘中心业务，需要更新登记人完毕！ReturnMap:" + mapResult.toString());

		// This step must come after UpdateInPutDate, because its query prefers InputUserID, which
		// the previous step may have just overwritten with GrapInputUserID.
		mapResult = dao.CallChangeAheadWillFlag(objectNo);
		System.out.println(objectNo + "：调用 ChangeAheadWillFlag类，  调用FICO 001节点完毕！ReturnMap:" + mapResult.toString());
		if(!"00".equals(mapResult.get("code"))){
			return mapResult;
		}
		
		mapResult = dao.AutoSendWillEmailMerge(objectNo);
		System.out.println(objectNo + "：自动触发征信查询完毕！ReturnMap:" + mapResult.toString());
		return mapResult;
	}
	
	/**
	 * @param objectNo 申请编号
	 * 
	 * 1.校验单位地址和居住地址是否补充
	 */
	public Map<String,Object> CheckFamilyProvincesAndWorkAdd(String ObjectNo) throws Exception{
		String sql = "";
		String FamilyProvinces = "";		
		Map<String,Object> mapReturn = new HashMap<String,Object>();
		
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();

		// The count is "0" both when the row lacks either province and when no row has this serial
		// number, so both cases return "01".
		sql = "select count(1) from aheadwill_info ai  where ai.serialno = '"+escapeSql(ObjectNo)+"' and ai.FamilyProvinces  is not null and ai.WorkProvinces  is not null";
		if("0".equals(DataConvert.toString(sqlca.getString(sql)))){
			mapReturn.put("code", "01");
			mapReturn.put("msg", "建档时需录入单位地址、居住地址，请补充！");
		}else{
			mapReturn.put("code", "00");
			mapReturn.put("msg", "自动提交成功！建档时需录入单位地址、居住地址！");
		}
		
		sqlca.conn.close();		
		return mapReturn;
	}
	/**
	 * @param objectNo 申请编号
	 * 校验电子信息授权书
	 * 
	 * 1.判断是否上传征信授权书(征信授权)
	 */
	public Map<String,Object> CheckCreditAuthorization(String ObjectNo) throws Exception{
		String sql = "";
		String LineID = "";
		String iCount = "";
		Map<String,Object> mapReturn = new HashMap<String,Object>();
		
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();
			
		sql = "select Lineid from aheadwill_info where serialno = '"+escapeSql(ObjectNo)+"'";
		LineID = DataConvert.toString(sqlca.getString(sql));
		sql = "select count(1) as iCount from ecm_page where objectno = '"+ escapeSql(ObjectNo) +"' and ObjectType = 'CBCreditApply' and TypeNo = '4210'";
		iCount = DataConvert.toString(sqlca.getString(sql));
		// For example, with no 4210 page and LineID "RL20150629000003", neither branch fails, so
		// the result is "00". With no page and "RL20170912000001", the result is "02" from the
		// inner branch. With no page and any other LineID, the result is "01".
		if("0".equals(iCount) && !"RL20150629000003".equals(LineID)&& !"RL20170912000001".equals(LineID)){
			mapReturn.put("code", "01");
			mapReturn.put("msg", "未上传征信授权书！");
		}else{
			// Reached when a 4210 page exists or the line is one of the two listed IDs, so only
			// the second ID with a zero count fails here.
			if("0".equals(iCount) && "RL20170912000001".equals(LineID)){
				mapReturn.put("code", "02");
				mapReturn.put("msg", "征信资料未上传！");
				sqlca.conn.close();	
				return mapReturn;
			}
			
			mapReturn.put("code", "00");
			mapReturn.put("msg", "自动提交成功！上传征信授权书！");
		}
		
		sqlca.conn.close();		
		return mapReturn;
	}
	

	/**
	 * @param objectNo 申请编号
	 * 
	 *1.校验是否录入人脸识别数据、电子信息授权书是否返回
	 */
	public Map<String,Object> FaceRecognition(String ObjectNo) throws Exception{
		String sql = "";
		String LineID = ""; 
		String IdentityVerification_INFO = "";
		String credit_authorization = "";
		Map<String,Object> mapReturn = new HashMap<String,Object>();
		
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();

		sql = "select lineid from aheadwill_info where serialno = '"+escapeSql(ObjectNo)+"'";
		LineID = DataConvert.toString(sqlca.getString(sql));
		// Only this line ID requires face-recognition and authorization rows; applications on
		// every other line skip straight to "00".
		if("RL20170912000001".equals(LineID)){
			sql = "select count(1) from IdentityVerification_INFO where OBJECTNO = '"+escapeSql(ObjectNo)+"'";
			IdentityVerification_INFO = DataConvert.toString(sqlca.getString(sql));
			if("0".equals(IdentityVerification_INFO)){
				mapReturn.put("code", "01");
				mapReturn.put("msg", "人脸识别数据未录入完毕,请核查！");
				sqlca.conn.close();	
				return mapReturn;
			}
			// credit_authorization rows keyed by applyno are written by InsertFaceRecognitionInfo
			// in FaceRecognitionPadService.
			sql = "select count(1) from credit_authorization where applyno = '"+escapeSql(ObjectNo)+"'";
			credit_authorization = DataConvert.toString(sqlca.getString(sql));
			if("0".equals(credit_authorization)){
				mapReturn.put("code", "01");
				mapReturn.put("msg", "授权书未返回,请核查！");				
				sqlca.conn.close();	
				return mapReturn;
			}
		}
		
		mapReturn.put("code", "00");
		mapReturn.put("msg", "自动提交成功！人脸识别数据未录入完毕、授权书返回成功！");
		
		sqlca.conn.close();		
		return mapReturn;
	}
	

	/**
	 * @param objectNo 申请编号
	 * 
	 * 1.如果是挖掘中心业务，需要更新登记人
	 */
	public Map<String,Object> UpdateInPutDate(String ObjectNo) throws Exception{
		String sql = "";
		String IsGrap = ""; 
		Map<String,Object> mapReturn = new HashMap<String,Object>();
		
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();

		sql = "select IsGrap from aheadwill_info where serialno = '"+escapeSql(ObjectNo)+"'";
		IsGrap = DataConvert.toString(sqlca.getString(sql));
		if("1".equals(IsGrap)){
			// GrapInputUserID is a column reference inside the SQL, so the value is copied within
			// the same row by the database and not read into Java.
			sql = "update aheadwill_info set inputuserid = GrapInputUserID where SerialNo = '"+escapeSql(ObjectNo)+"'";
			sqlca.executeSQL(sql);	
			System.out.println("申请编号：" + ObjectNo + ",建档提交征信查询效验,如果是挖掘中心业务，需要更新登记人！");
		}
		
		mapReturn.put("code", "00");
		mapReturn.put("msg", "自动提交成功！挖掘中心业务，更新登记人！");
		
		// The commit runs even when IsGrap is not "1" and nothing was updated.
		sqlca.conn.commit();
		sqlca.conn.close();		
		return mapReturn;
	}
	

	/**
	 * 调用FICO 接口的方法，有拒绝直接退出
	 * 
	 * 1.调用001 节点 接自动征信查询接口
	 */
	public Map<String,Object> CallChangeAheadWillFlag(String ObjectNo) throws Exception{
		String sFlag = "CreateSubmitNew";		
		String CustomerName = "" ;
		String CertID = "" ;
		String UserID = "";
		String CenterID = "";
		Map<String,Object> mapReturn = new HashMap<String,Object>();
		Bizlet bl = null;
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();
		// UserID falls back to GrapInputUserID only when InputUserID is null.
		String sSql = "select  CustomerName,CertID ,SignAddress,(CASE WHEN  InputUserID "
				  + " IS NOT  NULL THEN  InputUserID ELSE GrapInputUserID END) as  UserID "
				  + "from    aheadwill_info "
				  + "  where   SerialNo='"+escapeSql(ObjectNo)+"'";
		ASResultSet rs = sqlca.getASResultSet(sSql);
		// If no row matches, all four attributes passed to the bizlet stay empty strings.
		if(rs.next()) {
			CustomerName = DataConvert.toString(rs.getString("CustomerName"));
			CertID = DataConvert.toString(rs.getString("CertID"));
			CenterID = DataConvert.toString(rs.getString("SignAddress"));
			UserID = DataConvert.toString(rs.getString("UserID"));
		}
		rs.close();
		
		bl = new ChangeAheadWillFlag();			
		bl.setAttribute("SerialNo", ObjectNo);						//征信授权申请流水号
		bl.setAttribute("Flag", sFlag);
		bl.setAttribute("UserID", UserID);
		bl.setAttribute("CustomerName", CustomerName);
		bl.setAttribute("CertID", CertID);
		bl.setAttribute("CenterID", CenterID);
		// The bizlet runs on this same Transaction, so the DECISIONRESPONSE query below reads
		// through the same connection.
		String sReturn = (String)bl.run(sqlca);
		System.out.println("sReturn=" + sReturn);
		
		String Finalresult = "";
		// Picks the single response with the highest SERIALNO among node '001' rows for this
		// application, i.e. the most recent by serial order.
		sSql = "select finalresult FROM DECISIONRESPONSE   WHERE   SERIALNO=(SELECT  MAX(SERIALNO) FROM DECISIONRESPONSE   d where  d.enginenode='001'  and d.Applyserialno='"+escapeSql(ObjectNo)+"')";
		Finalresult = DataConvert.toString(sqlca.getString(sSql));
		// The decision result is checked before sReturn, so a "D" result returns "04" even when
		// the bizlet also returned "Fail".
		if("D".equals(Finalresult)){//拒绝
			mapReturn.put("code", "04");
			mapReturn.put("msg", "调用001否决，正常否决\t！");						
			sqlca.conn.close();
			return mapReturn;
		}
			
		if("notAcceptremotesigning".equals(sReturn)){
			mapReturn.put("code", "01");
			mapReturn.put("msg", "此机构不支持异地签单，请重新选择！");
			sqlca.conn.close();	
			return mapReturn;
		}else if("Fail".equals(sReturn)) {
			mapReturn.put("code", "02");
			mapReturn.put("msg", "自动提交失败！调用FICO 001节点！");			
			sqlca.conn.close();	
			return mapReturn;
		}	
		
		mapReturn.put("code", "00");
		mapReturn.put("msg", "自动提交成功！调用FICO 001节点！");
		sqlca.conn.close();	
		return mapReturn;
	}
	
	/**
	 * @param objectNo 申请编号
	 * 
	 * 1.自动触发征信查询
	 */
	public Map<String,Object> AutoSendWillEmailMerge(String ObjectNo) throws Exception{
		String sql = "";
		String RetCode = "";
		Map<String,Object> mapReturn = new HashMap<String,Object>();
		
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();
		/**自动触发征信查询接口**/
		Bizlet bl = new AutoSendWillEmailMerge();
		bl.setAttribute("ObjectNo", ObjectNo);
		String Result = (String)bl.run(sqlca);
		// The bizlet result is read as status@message: the part before the first "@" decides
		// success, and the part after it is appended to the message.
		String ReturnAutoSend[] = Result.split("@");
		if("success".equals(ReturnAutoSend[0])){
			mapReturn.put("code", "00");
			mapReturn.put("msg", "自动提交成功！自动发征信查询！" + ReturnAutoSend[1]);
		}else{
			sql = "select RetCode from credit_authorization where APPLYNO = '"+escapeSql(ObjectNo)+"'";
			RetCode = DataConvert.toString(sqlca.getString(sql));
			// Failure code "F00009" stored on the authorization row returns "03"; any other
			// failure returns "01".
			if("F00009".equals(RetCode)){
				mapReturn.put("code", "03");
				mapReturn.put("msg", "自动提交失败！自动发征信查询！" + ReturnAutoSend[1]);
				sqlca.conn.close();		
				return mapReturn;
			}
			
			mapReturn.put("code", "01");
			mapReturn.put("msg", "自动提交失败！自动发征信查询！" + ReturnAutoSend[1]);
		}
		
		sqlca.conn.close();		
		return mapReturn;
	}
	
	/**
	 * 发送异常提醒邮件
	 * @throws Exception
	 */
	public void sendEmail(String applyNo, String msg) throws Exception {
		Transaction sqlca = null;
		MailSender ms = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();
		String toAddress = "";
		String CustomerName = "";
		String CertID = "";
		// The recipient comes from one fixed row of the timer-task table, not from the
		// application.
		toAddress = DataConvert.toString(sqlca.getString("SELECT  email FROM TIMERTASKDRIVERDSPC   "
				+ "WHERE    SERIALNO='20171019001'"));
		ASResultSet rs = sqlca.getASResultSet("select CustomerName,CertID from  aheadwill_info   "
				+"where  serialno='"+ escapeSql(applyNo) +"'");
		// If several rows match, the last one read wins; if none match, name and ID stay empty in
		// the mail text.
		while(rs.next()){
			CustomerName = DataConvert.toString(rs.getString("CustomerName"));
			CertID = DataConvert.toString(rs.getString("CertID"));
		}
		rs.close();
		// 创建基本属性
		HashMap dataMap = new HashMap();
		dataMap.put("Subject", "【示例银行自动提交征信查询任务异常提醒邮件】");
		String descText = "提交征信查询异常：申请编号:" + applyNo + ", 客户:" + CustomerName + ", 证件号码:" + CertID + ","                           + "   异常消息：" + msg + ",请系统管理员后台手工处理, 谢谢！";
		dataMap.put("Description", descText);
		dataMap.put("ToAddress", toAddress.trim());
		ms = new MailSender(dataMap);
		ms.mailSend();
		sqlca.conn.close();
	}
	
	// 转义单引号，防止拼接SQL时注入
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
