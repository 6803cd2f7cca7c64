/*
 * Resolves the viewable file path of a credit report by matching a user's roles against the role
 * lists with report-view power '2' and power '1'. run takes the customer name, certificate ID and
 * user ID from page attributes, and when reportNo is absent it uses the highest report number
 * uploaded for that customer. run2 does the same role check for a user and report passed in by the
 * caller. The first matching role, with power '2' roles tried before power '1' roles, is sent
 * through getPath to a credit-view microservice together with the report number and the username
 * joined to the user ID. Failures come back as strings that start with "fail".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.util.CallMicroServiceUtils;

import org.json.JSONObject;

/**
 * 根据用户角色判断查看权限获取报告
 */
public class GetIndFilePath extends Bizlet {

	/**
	 * Throws when any of the three page parameters is empty; returns "fail" when no report number
	 * is found, when no role qualifies or when the user has no roles.
	 */
	@Override
	public Object run(Transaction sqlca) throws Exception {
		//查询拥有二级报告查看权限的角色
		String r2_str = DataConvert.toString(sqlca.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid "
				+"  from role_info ri where ri.viewreportpower ='2' "));
		//查询拥有一级报告查看权限的角色
		String r1_str = DataConvert.toString(sqlca.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid "
				+"  from role_info ri where ri.viewreportpower ='1' "));
		//获取页面参数
		String sCustomerName = DataConvert.toString((String) this.getAttribute("sCustomerName"));
		String sCertId= DataConvert.toString((String) this.getAttribute("sCertID"));
		String userid = DataConvert.toString((String) this.getAttribute("UserID"));
		if("".equals(sCustomerName)||"".equals(sCertId)||"".equals(userid)){
			throw new Exception("没有获取到页面参数");
		}
		String reportNo = DataConvert.toString((String) this.getAttribute("reportNo"));
		if("".equals(reportNo)){
			// Only uploads whose querytype is "0" or null count; if none match, reportNo stays
			// empty and the next check returns "fail".
			String report_sql = " select max(cui.reportno) from credit_upload_info cui where cui.cusname = '"+escapeSql(sCustomerName)+"' "
            +" and cui.certid = '"+escapeSql(sCertId)+"'"+"and (cui.querytype= '"+"0"+"' or cui.querytype is null) ";
			reportNo = DataConvert.toString(sqlca.getString(report_sql));
		}
		if("".equals(reportNo)){
      		return "fail";
      	}
		//用户名
      	String username = DataConvert.toString(sqlca.getString("   select username from user_info where userid = '"+escapeSql(userid)+"'"));
      	String roleStr=null;
      	if(userid!="" && userid!=null){
      		//用户拥有的角色
			roleStr = DataConvert.toString(sqlca.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid "
			+"  from user_role where userid='"+escapeSql(userid)+"'"));
		}
      	if(roleStr!=""){
      		String[] strArr = roleStr.split(",");
      		for (String str : strArr) { 
      			// Wrapping both sides in commas forces a whole-ID match: with r2_str "A1,B2", role
      			// "A" tests ",A," against ",A1,B2," and fails, while role "A1" matches.
      			if((","+r2_str+",").contains(","+str+",")){
      				//二级报告查看权限
      				return getPath(reportNo,username+userid,str);
      			}
      		}
      		// Reached only when no role has power '2', so a user holding both kinds of role always
      		// has the power '2' role sent.
      		for (String str : strArr) { 
      			if((","+r1_str+",").contains(","+str+",")){
      				//一级报告查看权限
      				return getPath(reportNo,username+userid,str);
      			}
      		}
      		System.out.println(">>>>>>>>>>>>>>>GetIndFilePath 没有相关的查看权限！！！！！");
      		return "fail";
      	}else{
      		System.out.println("没有获取到角色信息！！！！！！！！！！！！！！！！！！！！！");
      		return "fail";
      	}
	}
	
	//根据用户角色获取指定报告的路径
	public String run2(Transaction sqlca,String  userid, String reportNo) throws Exception {
		//查询拥有二级报告查看权限的角色
		String r2_str = DataConvert.toString(sqlca.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid "
				+"  from role_info ri where ri.viewreportpower ='2' "));
		//查询拥有一级报告查看权限的角色
		String r1_str = DataConvert.toString(sqlca.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid "
				+"  from role_info ri where ri.viewreportpower ='1' "));
		//用户名
      	String username = DataConvert.toString(sqlca.getString("   select username from user_info where userid = '"+escapeSql(userid)+"'"));
      	String roleStr=null;
      	if(userid!="" && userid!=null){
      		//用户拥有的角色
			roleStr = DataConvert.toString(sqlca.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid "
			+"  from user_role where userid='"+escapeSql(userid)+"'"));
		}
      	if(roleStr!=""){
      		String[] strArr = roleStr.split(",");
      		for (String str : strArr) { 
      			if((","+r2_str+",").contains(","+str+",")){
      				//二级报告查看权限
      				return getPath(reportNo,username+userid,str);
      			}
      		}
      		for (String str : strArr) { 
      			if((","+r1_str+",").contains(","+str+",")){
      				//一级报告查看权限
      				return getPath(reportNo,username+userid,str);
      			}
      		}
      		System.out.println(">>>>>>>>>>>>>>>GetIndFilePath 没有相关的查看权限！！！！！");
      		// Unlike run, run2 appends a reason after "@" so the caller can show why no path was
      		// returned.
      		return "fail@没有相关的查看权限";
      	}else{
      		System.out.println("没有获取到角色信息！！！！！！！！！！！！！！！！！！！！！");
      		return "fail@没有征信报告";
      	}
	}
	
	
	//调用接口获取征信报告路径
	private String getPath(String crNo,String user,String role){
		try {
			JSONObject json = new JSONObject();
			json.put("crNo", crNo);
			json.put("user", user);
			json.put("role", role);
			JSONObject jsonObject_return=CallMicroServiceUtils.doPost(json,"/creditviewservice/api/CreditReport/getHtml.do");
			String filePath = JSONVAL.getString("filePath",jsonObject_return);
			String message = JSONVAL.getString("message",jsonObject_return);
			System.out.println(">>>>>>>>>>>>>>>>获取的征信报告的路径 filePath："+filePath);
			// A missing or empty filePath in the reply counts as a refusal, and the service's
			// message is passed back after "fail@".
			if(filePath ==null || "".equals(filePath)){
				return "fail@"+message;
			}else{
				return filePath;	
			}
		} catch (Exception e) {
			System.out.println("调用接口获取征信报告路径发生异常！！！！！！！！！！！！！");
			e.printStackTrace();
			// Any exception while building the request or calling the service is logged and turned
			// into a plain "fail", so the caller cannot see the cause.
			return "fail";
		}
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Sends one fixed request to the same endpoint and prints the "path" field of the reply.
	 */
	public static void main(String[] args)  {
		try {
			JSONObject json = new JSONObject();
			json.put("crNo", "201809103912345678547005");
			json.put("user", "展示");
			json.put("role", "DSPMALL");
			JSONObject jsonObject_return=CallMicroServiceUtils.doPost(json,"/creditviewservice/api/CreditReport/getHtml.do");
			Object filePath = jsonObject_return.get("path");
			System.out.println(">>>>>>>>>>>>>>>>获取的征信报告的路径 filePath："+filePath);
		} catch (Exception e) {
			System.out.println("调用接口获取征信报告路径发生异常！！！！！！！！！！！！！");
			e.printStackTrace();
		}
	}

}
