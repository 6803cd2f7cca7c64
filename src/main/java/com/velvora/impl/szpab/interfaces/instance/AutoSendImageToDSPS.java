/*
 * Sends an applicant's authorization images to a remote credit platform and turns the reply into a
 * "success@message" or "failure@message" string. execute copies applicant and organization fields
 * and the image list from the input map into a JSON request, then calls the overriding
 * ConnectDSPS. ConnectDSPS posts to an upload path through the inherited ConnectToDSPS. For one
 * specific QUERYORG value, an F00009 reply also cancels the application in AheadWill_Info and
 * records the code in credit_authorization, committing at once.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.util.IdWorker;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSendImageToDSPS extends ConnectDSPS{
	/**
	 * A shared static generator used only to tag the request and response log lines.
	 */
	public static IdWorker idWorker = new IdWorker(1L, 1L);//ID方案
	/**
	 * 构造函数
	 */
	public AutoSendImageToDSPS() {
		super();
	}
	/**
	 * This request object is an instance field, so calls on the same instance put into the same
	 * object.
	 */
	private JSONObject request = new JSONObject();
	private JSONArray jsonArray = new JSONArray();
	
	public String execute(HashMap<String, Object> inputParameters,Transaction Sqlca) throws Exception{
		String reason = "f@f";
		
		// A null map returns a failure string without contacting the platform.
		if(null == inputParameters){  //判断inputParameters是否为空
			return "failure@"+"处理失败";
		}
		try{
			System.out.println("调用征信平台开始...");
			//构造请求报文 
			request.put("ORIGINID", DataConvert.toString((String) inputParameters.get("ORIGINID")));       //发件方
			request.put("QUERYORG",DataConvert.toString((String) inputParameters.get("QUERYORG")));       //发出方机构代码
			request.put("APPLYID", DataConvert.toString((String) inputParameters.get("APPLYID")));       //申请编号
			request.put("BELONGORG", DataConvert.toString((String) inputParameters.get("BELONGORG")));       //所属机构
			request.put("ORGNAME", DataConvert.toString((String) inputParameters.get("ORGNAME")));       //所属机构名称
			request.put("CERTTYPE", DataConvert.toString((String) inputParameters.get("CERTTYPE")));       //借款人证件类型
			request.put("CERTID", DataConvert.toString((String) inputParameters.get("CERTID")));       //借款人证件号码
			request.put("CUSTOMERNAME", DataConvert.toString((String) inputParameters.get("CUSTOMERNAME")));       //借款人名称
			request.put("CHANNEL", DataConvert.toString((String) inputParameters.get("CHANNEL")));       //渠道
			request.put("ISDISP", DataConvert.toString((String) inputParameters.get("ISDISP")));       //是否处置
			request.put("MANAGER", DataConvert.toString((String) inputParameters.get("MANAGER")));       //当前管理人
			request.put("QUERYTYPE", DataConvert.toString((String) inputParameters.get("QUERYTYPE")));       //授权书类型
			request.put("PHONE", DataConvert.toString((String) inputParameters.get("PHONE")));       //联系电话
			request.put("REQMONEY", DataConvert.toString((String) inputParameters.get("REQMONEY")));       //申请金额
			// CONTRAST is added only when QUERYORG equals this one organization value.
			if("RL20170912000001".equals(DataConvert.toString((String) inputParameters.get("QUERYORG")))){
				request.put("CONTRAST", DataConvert.toString((String) inputParameters.get("CONTRAST")));       //查询对比版本： VietnamRealTime或者Vietnam2014-12-01
			}
			request.put("PRIMARYPRODUCT", DataConvert.toString((String) inputParameters.get("PRIMARYPRODUCT")));       //主要产品
			//影像信息
			List imageList = (List) inputParameters.get("IMAGELIST");
			request.put("IMAGELIST", imageList);       //影像信息
	
			System.out.println(DataConvert.toString((String) inputParameters.get("CERTID"))+"===调用征信平台的请求报文:"+idWorker.getID()+"==="+request);
			//调用征信接口
			JSONObject response = ConnectDSPS(request,Sqlca);
			
			System.out.println(DataConvert.toString((String) inputParameters.get("CERTID"))+"===调用征信平台返回值：sReturnValue="+idWorker.getID()+"==="+response);
			
			//报文解析处理 
			String code = DataConvert.toString(JSONVAL.getString("RETCODE", response)); //返回代码
			// Only RETCODE SUC000 counts as success, and RETMSG supplies the text after the "@" in
			// either case.
			if("SUC000".equals(code)){
				reason = "success@"+ DataConvert.toString(JSONVAL.getString("RETMSG", response));//例"success@成功返回信息";
			}else{
				reason = "failure@"+ DataConvert.toString(JSONVAL.getString("RETMSG", response));//例"failure@处理失败返回信息";
			}
		}catch(Exception e){
			e.printStackTrace();
			// The exception is printed and rethrown, so the caller gets it instead of a failure
			// string.
			throw e;
		}
		return reason;
	}
	
	/**
	 *@Description:连接到征信平台，上传授权影像资料
	 *@param request 发送到征信平台的JSON报文
	 *@param Sqlca
	 *@throws Exception    
	 *@return JSONObject 征信平台的返回报文
	 */
	public JSONObject ConnectDSPS(JSONObject request,Transaction Sqlca) throws Exception {
		Object response=null;
		// execute always puts QUERYORG and APPLYID, so these reads find their keys.
		String query_org=request.getString("QUERYORG");
		String apply_id=request.getString("APPLYID");
		
		try {
			//发送报文
			response= ConnectToDSPS("/CreditReportAuthorizeService/api/creditAuthorizeMaterialUpload.do", request);
			//如果征信结果为"成功"，则记录结果
			if("SUC000".equals(((JSONObject)response).getString("RETCODE"))){
				System.out.println("成功导入征信报告！");
			}else if("F00009".equals(((JSONObject)response).getString("RETCODE")) && "RL20170912000001".equals(query_org)){
				String today = DateTools.getCurrentOSDay();
				// Defaulting to an empty string keeps the replace calls below from failing on
				// null.
				if(apply_id==null){
					apply_id="";
				}
				//提前退出锁定
				Sqlca.executeSQL(" update AheadWill_Info set attribute0='02',Attribute1='02',QueryFlag='', ChargeLotFlag='',SaleReachFlag='',FaceToSignFlag='',Flag = '07',CancelReson='@3070@',PhaseOpinion='银行否决不通过',CancelTime = '"+today+"'  where  SerialNo = '"+apply_id.replace("'", "''")+"' ");	
				//授权表记录征信结果
				Sqlca.executeSQL(" update credit_authorization set RETCODE='"+((JSONObject)response).getString("RETCODE").replace("'", "''")+"'  where  APPLYNO = '"+apply_id.replace("'", "''")+"' ");	
				// The commit happens on the connection here, before control returns to execute.
				Sqlca.conn.commit();
				System.out.println("示例机构征信查询的时候直接否决：申请编号：'"+apply_id+"'");
			}
			System.out.println("response="+response);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including SQL errors from the branch above, is rethrown as a plain
			// Exception prefixed with "连接时出错：".
			throw new Exception("连接时出错："+ e.getMessage());
		}
		return (JSONObject)response;
	
	}
	
}
