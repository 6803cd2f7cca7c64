/*
 * Sends WeChat loan-progress reminders in four stages during daytime hours, using
 * wechat_push_record both as a log and as the filter that keeps a case from being pushed twice.
 * For each stage, runOP queries cases that have no matching record, builds a list of maps with
 * masked phone numbers for the request, and batches one insert per case into a shared transaction.
 * post sends that stage's JSON to the configured WeChat URL. Only a SUC000 reply runs the batch
 * and commits; any other reply rolls the stage back, so those cases still match the dedup queries
 * and are retried on the next run.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 微信进度提醒
 */
public class WechatApproveProgressPush extends TimeO {

	public String runOP(Connection conn) throws Exception {
		String sNowTime=AppTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
		// Characters 11–12 of the yyyy/MM/dd HH:mm:ss string are the hour. The check below lets
		// hours 9 through 21 pass, so pushes run from 09:00 up to 21:59, and any time from 22:00
		// to 08:59 falls to the else branch.
		int iHour = DataConvert.toInt(sNowTime.substring(11,13));
		//微信晚9点至早9点不发送进度提醒给客户
		if(iHour>=9&&iHour<=21){
			Transaction trans = new Transaction(conn);
			// Auto-commit is turned off so each stage's inserts stay pending until the WeChat
			// reply is known. Each stage then commits or rolls back on its own, and a stage
			// already committed is not undone by a later failure.
			trans.conn.setAutoCommit(false);
			String sSceneCode      = "" ;//场景代码
			String sChannelCode    = "" ;//渠道代码
			String sCustomerName   = "" ;//客户姓名
			String sBusinessType   = "" ;//业务品种
			String sBusinessSum    = "" ;//申请金额
			String sMobilePhone    = "" ;//客户手机号
			String sCurrentStatus  = "" ;//当前状态
			String sSerialNo       = "" ;//关联流水号
			// Counts the rows queued in the current stage's batch; it is reset to zero before each
			// stage so that an empty stage skips executeBatch.
			int iSeqNo = 0;
			PreparedStatement pstmt = null;
			ASResultSet rs = null;
			// Holds the entries sent in the current stage's request; a fresh list replaces it
			// before each later stage, while jRequestParam is reused with its two keys overwritten
			// by put each time.
			List<Map> mResultList = new ArrayList();
			JSONObject jRequestParam = new JSONObject();
			JSONObject responseParam = new JSONObject();
			String sSql = "";
			try{
			// Formats the sendtime of each record, using the same pattern as sNowTime.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			/**
			 * 面签否决的数据
			 */
			//发送进度提醒类型：01--面签否决接口；02--转交贷款调查员接口；03--贷款终审通过接口；04--贷款终审否决接口；05--贷款已放款接口
			sSql = "select ai.serialno,ai.customername,ai.channel,ai.businesstype,ai.businesssum,ai.mobiletelephone"+
					" from AheadWill_Info ai where ai.inputdate > '2015/12/30' and ai.flag in('06','09','10','12','14','15') "+
					"and not exists(select 1 from wechat_push_record wpr where wpr.relativeserialno = ai.serialno and wpr.channel = ai.channel "+
					"and wpr.phasetype = '01' and relativeobject = 'SQ') order by ai.channel";
			// Stage one, first source: AheadWill_Info rows with one of the listed flags that have
			// no phase 01 record tagged SQ for the same serial and channel. These are sent as 面签否决
			// and recorded with relativeobject SQ.
			rs = trans.getASResultSet(sSql);
			// This one insert statement serves both stage-one queries, so the rows of both sources
			// go into a single batch that is executed after one post.
			pstmt = trans.conn.prepareStatement("insert into wechat_push_record " +
					"(serialno,relativeserialno,phasetype,customername,businesstype,businesssum,mobilephone,channel,sendtime,relativeobject) " +
					"values (?,?,?,?,?,?,?,?,?,?)");
			while(rs.next()){
				Map<String,String> mResultMap = new HashMap();
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				sChannelCode = DataConvert.toString(rs.getString("channel"));
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));
				sBusinessSum = DataConvert.toString(rs.getString("businesssum"));
				sMobilePhone = DataConvert.toString(rs.getString("mobiletelephone"));
				
				sSceneCode = "01";
				sCurrentStatus = "面签否决";
				mResultMap.put("SceneCode", sSceneCode);
				mResultMap.put("ChannelCode", sChannelCode);
				mResultMap.put("CustomerName", sCustomerName);
				mResultMap.put("BusinessType", sBusinessType);
				mResultMap.put("BusinessSum", sBusinessSum);
				// Only the outgoing map gets the masked number; the record row keeps the full
				// number at parameter 7. With n=7, an 11-digit number keeps its last 4 digits
				// behind the 7 asterisks.
				mResultMap.put("MobilePhone", infoDesensitization(sMobilePhone,7,"*******"));
				mResultMap.put("CurrentStatus", sCurrentStatus);
				//保存待推送的客户信息
				mResultList.add(mResultMap);
				
				// A new serial number is fetched for every row before addBatch, because each
				// batched insert needs its own key.
				pstmt.setString(1, DBFunction.getSerialNo("WECHAT_PUSH_RECORD", "SerialNo", trans));
				pstmt.setString(2, sSerialNo);
				pstmt.setString(3, "01");
				pstmt.setString(4, sCustomerName);
				pstmt.setString(5, sBusinessType);
				pstmt.setString(6, sBusinessSum);
				pstmt.setString(7, sMobilePhone);
				pstmt.setString(8, sChannelCode);
				pstmt.setString(9, df.format(new Date()));
				pstmt.setString(10, "SQ");
				pstmt.addBatch();
				iSeqNo=iSeqNo+1;
			}
			if (rs != null) {
				rs.close();
			}
			// Stage one, second source: taskwill_info rows with execresult 0 whose serial does not
			// start with DS. They are also sent as 面签否决 but recorded with relativeobject MQ, so
			// the dedup check for this source looks only at MQ records.
			sSql = "Select ti.serialno,ti.customername,ti.businesstype,ti.mobiletelephone,ti.channel "+
					"from taskwill_info ti where ti.execresult = '0' and ti.serialno not like 'DS%' "+
					"and ti.occrudate > '2015/12/30'  and not exists(select 1 from wechat_push_record wpr where wpr.relativeserialno = ti.serialno and wpr.channel = ti.channel "+
					"and wpr.phasetype = '01' and relativeobject = 'MQ') order by ti.channel";
			rs = trans.getASResultSet(sSql);
			while(rs.next()){
				Map<String,String> mResultMap = new HashMap();
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				sChannelCode = DataConvert.toString(rs.getString("channel"));
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));
				// This query has no amount column, so both the request and the record carry an
				// empty amount.
				sBusinessSum = "";
				sMobilePhone = DataConvert.toString(rs.getString("mobiletelephone"));
				sSceneCode = "01";
				sCurrentStatus = "面签否决";
				mResultMap.put("SceneCode", sSceneCode);
				mResultMap.put("ChannelCode", sChannelCode);
				mResultMap.put("CustomerName", sCustomerName);
				mResultMap.put("BusinessType", sBusinessType);
				mResultMap.put("BusinessSum", sBusinessSum);
				mResultMap.put("MobilePhone", infoDesensitization(sMobilePhone,7,"*******"));
				mResultMap.put("CurrentStatus", sCurrentStatus);
				//保存待推送的客户信息
				mResultList.add(mResultMap);
				
				pstmt.setString(1, DBFunction.getSerialNo("WECHAT_PUSH_RECORD", "SerialNo", trans));
				pstmt.setString(2, sSerialNo);
				pstmt.setString(3, "01");
				pstmt.setString(4, sCustomerName);
				pstmt.setString(5, sBusinessType);
				pstmt.setString(6, sBusinessSum);
				pstmt.setString(7, sMobilePhone);
				pstmt.setString(8, sChannelCode);
				pstmt.setString(9, df.format(new Date()));
				pstmt.setString(10, "MQ");
				pstmt.addBatch();
				iSeqNo=iSeqNo+1;
			}
			if (rs != null) {
				rs.close();
			}
			jRequestParam.put("SceneCode", "01");
			jRequestParam.put("ProgressPushList", mResultList);
			// post throws a RuntimeException on any HTTP or parse failure; the catch below takes
			// it and the run ends before the later stages.
			responseParam = post(jRequestParam);
			// Only an exact SUC000 reply keeps the rows; any other code rolls back and executes no
			// inserts. The post is made, and the commit is reached, even when the list is empty.
			if(responseParam.get("RET_CODE").equals("SUC000")){
				if(iSeqNo!=0){
					pstmt.executeBatch();
				}
				trans.conn.commit();
			}else{
				trans.conn.rollback();
			}
			pstmt.close();//释放掉sql执行对象
			/**
			 * 转交信贷调查岗------------------------------------------------------
			 */
			iSeqNo = 0;
			mResultList = new ArrayList();
			// Stage two: applications that have a field-survey entry after the cutoff date and no
			// phase 02 SQ record are sent as 待调查. Unlike stage one, this dedup check does not
			// compare channel.
			sSql = "select ba.serialno,ba.customername,ba.businesstype,ba.businesssum,ii.mobiletelephone,ba.channel "+
					"from business_apply ba,ind_info ii where ii.customerid = ba.customerid "+
					"and exists (select 1 from FieldSurvey_Info fi where fi.relativeserialno = ba.serialno and fi.inputdate> '2015/12/30') "+
					"and not exists (select 1 from wechat_push_record wp where wp.relativeserialno = ba.serialno and wp.phasetype = '02' and relativeobject = 'SQ') order by ba.channel";
			rs = trans.getASResultSet(sSql);
			pstmt = trans.conn.prepareStatement("insert into wechat_push_record " +
					"(serialno,relativeserialno,phasetype,customername,businesstype,businesssum,mobilephone,channel,sendtime,relativeobject) " +
					"values (?,?,?,?,?,?,?,?,?,?)");
			while(rs.next()){
				Map<String,String> mResultMap = new HashMap();
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				sChannelCode = DataConvert.toString(rs.getString("channel"));
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));
				sBusinessSum = DataConvert.toString(rs.getString("businesssum"));
				sMobilePhone = DataConvert.toString(rs.getString("mobiletelephone"));
				
				sSceneCode = "01";
				sCurrentStatus = "待调查";
				mResultMap.put("SceneCode", sSceneCode);
				mResultMap.put("ChannelCode", sChannelCode);
				mResultMap.put("CustomerName", sCustomerName);
				mResultMap.put("BusinessType", sBusinessType);
				mResultMap.put("BusinessSum", sBusinessSum);
				mResultMap.put("MobilePhone", infoDesensitization(sMobilePhone,7,"*******"));
				mResultMap.put("CurrentStatus", sCurrentStatus);
				mResultList.add(mResultMap);
				
				pstmt.setString(1, DBFunction.getSerialNo("WECHAT_PUSH_RECORD", "SerialNo", trans));
				pstmt.setString(2, sSerialNo);
				pstmt.setString(3, "02");
				pstmt.setString(4, sCustomerName);
				pstmt.setString(5, sBusinessType);
				pstmt.setString(6, sBusinessSum);
				pstmt.setString(7, sMobilePhone);
				pstmt.setString(8, sChannelCode);
				pstmt.setString(9, df.format(new Date()));
				pstmt.setString(10, "SQ");
				pstmt.addBatch();
				iSeqNo=iSeqNo+1;
			}
			if (rs != null) {
				rs.close();
			}
			jRequestParam.put("SceneCode", "01");
			jRequestParam.put("ProgressPushList", mResultList);
			responseParam = post(jRequestParam);
			if(responseParam.get("RET_CODE").equals("SUC000")){
				if(iSeqNo!=0){
					pstmt.executeBatch();
					pstmt.clearBatch();
				}
				trans.conn.commit();
			}else{
				trans.conn.rollback();
			}
			pstmt.close();//释放掉sql执行对象
			/**
			 * 终审岗------------------------------------------------------------
			 * 流程表：flow_object
			 */
			iSeqNo = 0;
			String sPhaseNo = "";
			mResultList = new ArrayList();
			String sBusinessSum_A = "";
			// Stage three: applications whose CBCreditApply flow sits at phase 1000 or 2000. A
			// record of either phase 03 or 04 excludes the case, so it is pushed once whichever
			// outcome it reached.
			sSql = "select ba.serialno,ba.customername,ba.businesstype,ba.businesssum,ii.mobiletelephone,ba.channel,fo.phaseno from business_apply ba,flow_object fo,ind_info ii "+
					"where ii.customerid = ba.customerid and ba.inputdate>'2015/12/30' and ba.serialno = fo.objectno and fo.objecttype = 'CBCreditApply' and fo.phaseno in('1000','2000')"+
					" and not exists (select 1 from wechat_push_record wp where wp.relativeserialno = ba.serialno and wp.phasetype in('03','04') and relativeobject = 'SQ')"+
					" order by ba.channel";
			rs = trans.getASResultSet(sSql);
			pstmt = trans.conn.prepareStatement("insert into wechat_push_record " +
					"(serialno,relativeserialno,phasetype,customername,businesstype,businesssum,mobilephone,channel,sendtime,relativeobject) " +
					"values (?,?,?,?,?,?,?,?,?,?)");
			while(rs.next()){
				Map<String,String> mResultMap = new HashMap();
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				sChannelCode = DataConvert.toString(rs.getString("channel"));
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));
				sBusinessSum = DataConvert.toString(rs.getString("businesssum"));
				sMobilePhone = DataConvert.toString(rs.getString("mobiletelephone"));
				sPhaseNo = DataConvert.toString(rs.getString("phaseno"));
				// Phase 1000 is reported as 审批通过 with the amount of the contract linked to the
				// application rather than the applied amount. Phase 2000 below is reported as 审批否决
				// with the applied amount. The query returns only these two phases, so every row
				// takes one branch.
				if("1000".equals(sPhaseNo)){
					sSql = "select businesssum from business_contract where relativeserialno = '"+sSerialNo+"'";
					sBusinessSum_A = DataConvert.toString(trans.getString(sSql));
					sSceneCode = "01";
					sCurrentStatus = "审批通过";
					mResultMap.put("SceneCode", sSceneCode);
					mResultMap.put("ChannelCode", sChannelCode);
					mResultMap.put("CustomerName", sCustomerName);
					mResultMap.put("BusinessType", sBusinessType);
					mResultMap.put("BusinessSum", sBusinessSum_A);
					mResultMap.put("MobilePhone", infoDesensitization(sMobilePhone,7,"*******"));
					mResultMap.put("CurrentStatus", sCurrentStatus);
					
					mResultList.add(mResultMap);
					
					pstmt.setString(1, DBFunction.getSerialNo("WECHAT_PUSH_RECORD", "SerialNo", trans));
					pstmt.setString(2, sSerialNo);
					pstmt.setString(3, "03");
					pstmt.setString(4, sCustomerName);
					pstmt.setString(5, sBusinessType);
					pstmt.setString(6, sBusinessSum_A);
					pstmt.setString(7, sMobilePhone);
					pstmt.setString(8, sChannelCode);
					pstmt.setString(9, df.format(new Date()));
					pstmt.setString(10, "SQ");	
					pstmt.addBatch();
					iSeqNo=iSeqNo+1;
					
				}else if("2000".equals(sPhaseNo)){
					sSceneCode = "01";
					sCurrentStatus = "审批否决";
					mResultMap.put("SceneCode", sSceneCode);
					mResultMap.put("ChannelCode", sChannelCode);
					mResultMap.put("CustomerName", sCustomerName);
					mResultMap.put("BusinessType", sBusinessType);
					mResultMap.put("BusinessSum", sBusinessSum);
					mResultMap.put("MobilePhone", infoDesensitization(sMobilePhone,7,"*******"));
					mResultMap.put("CurrentStatus", sCurrentStatus);
					mResultList.add(mResultMap);
					
					pstmt.setString(1, DBFunction.getSerialNo("WECHAT_PUSH_RECORD", "SerialNo", trans));
					pstmt.setString(2, sSerialNo);
					pstmt.setString(3, "04");
					pstmt.setString(4, sCustomerName);
					pstmt.setString(5, sBusinessType);
					pstmt.setString(6, sBusinessSum);
					pstmt.setString(7, sMobilePhone);
					pstmt.setString(8, sChannelCode);
					pstmt.setString(9, df.format(new Date()));
					pstmt.setString(10, "SQ");	
					pstmt.addBatch();
					iSeqNo=iSeqNo+1;
				}
			}
			if (rs != null) {
				rs.close();
			}
			jRequestParam.put("SceneCode", "01");
			jRequestParam.put("ProgressPushList", mResultList);
			responseParam = post(jRequestParam);
			if(responseParam.get("RET_CODE").equals("SUC000")){
				if(iSeqNo!=0){
					pstmt.executeBatch();
					pstmt.clearBatch();
				}
				trans.conn.commit();
			}else{
				trans.conn.rollback();
			}
			pstmt.close();//释放掉sql执行对象
			
			/**
			 * 已放款---------------------------------------------------------------
			 * 贷款放款信息表：business_putout
			 * 统计时为还没有推送的数据
			 */
			iSeqNo =0;
			mResultList = new ArrayList();
			// Stage four: putouts with status 1 entered after the cutoff, joined back through the
			// contract to the application and sent as 已放款. Name, type and amount come from the
			// putout row, while the serial that is recorded is the application's.
			sSql = "select ba.serialno,bp.customername,bp.businesstype,bp.businesssum,ii.mobiletelephone,ba.channel from business_putout bp,business_contract bc,business_apply ba,ind_info ii "+
					"where ii.customerid = ba.customerid and bp.inputdate>'2015/12/30' and ba.serialno = bc.relativeserialno and bc.serialno = bp.contractserialno and bp.putoutstatus = '1' "+
					"and not exists (select 1 from wechat_push_record wp where wp.relativeserialno = ba.serialno and wp.phasetype = '05' and relativeobject = 'SQ') order by ba.channel";
			rs = trans.getASResultSet(sSql);
			pstmt = trans.conn.prepareStatement("insert into wechat_push_record " +
					"(serialno,relativeserialno,phasetype,customername,businesstype,businesssum,mobilephone,channel,sendtime,relativeobject) " +
					"values (?,?,?,?,?,?,?,?,?,?)");
			while(rs.next()){
				Map<String,String> mResultMap = new HashMap();
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				sChannelCode = DataConvert.toString(rs.getString("channel"));
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));
				sBusinessSum = DataConvert.toString(rs.getString("businesssum"));
				sMobilePhone = DataConvert.toString(rs.getString("mobiletelephone"));
				sSceneCode = "01";
				sCurrentStatus = "已放款";
				mResultMap.put("SceneCode", sSceneCode);
				mResultMap.put("ChannelCode", sChannelCode);
				mResultMap.put("CustomerName", sCustomerName);
				mResultMap.put("BusinessType", sBusinessType);
				mResultMap.put("BusinessSum", sBusinessSum);
				mResultMap.put("MobilePhone", infoDesensitization(sMobilePhone,7,"*******"));
				mResultMap.put("CurrentStatus", sCurrentStatus);
				mResultList.add(mResultMap);
				
				pstmt.setString(1, DBFunction.getSerialNo("WECHAT_PUSH_RECORD", "SerialNo", trans));
				pstmt.setString(2, sSerialNo);
				pstmt.setString(3, "05");
				pstmt.setString(4, sCustomerName);
				pstmt.setString(5, sBusinessType);
				pstmt.setString(6, sBusinessSum);
				pstmt.setString(7, sMobilePhone);
				pstmt.setString(8, sChannelCode);
				pstmt.setString(9, df.format(new Date()));
				pstmt.setString(10, "SQ");
				pstmt.addBatch();
				iSeqNo=iSeqNo+1;		
			}
			if (rs != null) {
				rs.close();
			}
			jRequestParam.put("SceneCode", "01");
			jRequestParam.put("ProgressPushList", mResultList);
			responseParam = post(jRequestParam);
			if(responseParam.get("RET_CODE").equals("SUC000")){
				if(iSeqNo!=0){
					pstmt.executeBatch();
					pstmt.clearBatch();
				}
				trans.conn.commit();
			}else{
				trans.conn.rollback();
			}
			if (pstmt != null) {
				pstmt.close();//释放掉sql执行对象
			}
			//释放对象
			trans.conn=null;
			return "";
		} catch (Exception re) {
			if (pstmt != null) {
				pstmt.close();//释放掉sql执行对象
			}
			re.printStackTrace();
			return "";
		}
		}else{
			// Outside 09:00–21:59 nothing is queried or sent; the run only logs a message and
			// returns.
			System.out.println("微信晚9点至早9点不发送进度提醒给客户!");
			return "";
		}
		
	}
	//信息脱敏处理：源字符串，余留字符串的索引，替换字符
	public String infoDesensitization(String s,int n,String sReplace){
		String str = "";
		if("".equals(s)){
			return s;
		}else{
			if(s.length()<n){
				return s;
			}else{
				str = s.substring(n,s.length());
				
				return sReplace+str;
			}
		}
	}
	
	/**
	 * Posts the JSON body, encoded as UTF-8, to the WeChat URL read from configuration, with
	 * surrounding whitespace trimmed, and parses the reply body as a JSON object. Both the request
	 * and the reply are printed to standard output. Any failure in sending or parsing is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static JSONObject post(JSONObject requestBodyParam) throws Exception{
		System.out.println(requestBodyParam.toString());
		String sUrl = ReadConfigurationFile.getWechatUrl().trim();
		HttpClient httpclient = new DefaultHttpClient();   
        // 发送post请求   
        HttpPost httppost = new HttpPost(sUrl);
        HttpResponse response = null;
        try {
			httppost.setEntity(new StringEntity(requestBodyParam.toString(),"UTF-8"));
			response = httpclient.execute(httppost); 
			// 通过resEntity得到返回的数据   
			HttpEntity resEntity = response.getEntity();
			// 得到的数据转化为字符串   
			String respone_msg = EntityUtils.toString(resEntity, "UTF-8");
			JSONObject respone_json = new JSONObject(respone_msg);
			System.out.println("Respone Msg:"+respone_msg);
			return respone_json;
        }catch (Exception e) {   
            throw new RuntimeException(e);   
        }
	}
}
