/*
 * Decides whether a logged-in user may view and print a customer's personal credit report and, if
 * so, gets the report's HTML file path from a remote credit-view service. run checks the page
 * inputs and picks a report number from the user's role codes and organization. It then ranks the
 * user's roles by the view-report power stored in role_info, level 2 before level 1, and passes
 * the first qualifying role to getPath. run2 applies the same ranking to a given user and report
 * number, without the customer and organization checks. Results are a path or a failure string
 * such as "fail", "Not" or "fail@" followed by a message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.util.CallMicroServiceUtils;

import org.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 　征信报告的查看和打印 根据 登录用户的权限来获取，征信报告的路径。然后返回到页面
 *
 */
public class GetIndFilePathAf extends Bizlet {

	//返回报告路径表示允许查看和打印，否则不允许
	public Object run(Transaction Sql) throws Exception {

		// Each power level is loaded as one sorted, comma-joined list of role IDs through listagg,
		// which the role loops search later.
		String roleIds_2 = DataConvert.toString(Sql.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid  from role_info ri where ri.viewreportpower ='2' ")); //最高权限
		String roleIds_1 = DataConvert.toString(Sql.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid  from role_info ri where ri.viewreportpower ='1' ")); //次级权限
		String sCustomerName = DataConvert.toString((String)this.getAttribute("sCustomerName"));//客户名称
		String sCertID = DataConvert.toString((String)this.getAttribute("sCertID"));//客户身份证
		String userid = DataConvert.toString((String)this.getAttribute("UserID")); //登录用户

		//查询当前 登录人所拥有的 角色 roleids
		String roleids = null; //登录人所有角色
		if(userid!="" && userid!=null){
			roleids =  DataConvert.toString(queryString(Sql, " select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid  from user_role where userid=?", userid)); //登录人所有角色
		}

		//查询当前客户和证件号下 最新的那个征信报告
		//判断 谁有权限 生成该 客户的征信报告的 查看和打印
		String reportno = "";
		// Customer name, certificate ID and user ID must all be present; otherwise an exception is
		// thrown instead of returning a result string.
		if(!"".equals(sCustomerName) && !"".equals(sCertID) && !"".equals(userid)){ //客户名称 证件号 登录人 有值才执行操作

			String reqReportNo = DataConvert.toString((String)this.getAttribute("reportNo")); //征信报告各式的 征信报告号

			// Query type 1 selects personal credit reports; reportno is still empty here, so the
			// latest-report lookup below always runs.
			String querytype = "1"; //个人征信
			//1.判断有没有征信报告号
			if("".equals(reportno)){ //没有征信报告号

				//1.1 没有新的征信报告号
				String sql = " select max(cui.reportno) from credit_upload_info cui where cui.cusname = ? and cui.certid = ? and cui.querytype= ?" ;

				//征信报告只提供他自己机构的人员查看，应该控制查看人机构同当前征信报告报送机构相同
				if(userid!="" && userid!=null){ //查询用户的 登录信息  根据用户的机构 信息 来 判断他能不能查看
					String organizationid = queryString(Sql, "select ui.belongorg from user_info ui where ui.userid= ?", userid);
					//判断 当前登陆人的 机构权限，然后判断机构是不是一样的 用户
					//取报告的机构
					String orgsql = "select count(1) from business_putout    bp, customer_info      ci , "
							+ " credit_upload_info cu where ci.certid = cu.certid and cu.querytype = ? "
							+ " and bp.customerid = ci.customerid and bp.operateorgid = ? and ci.certid = ?";
					// Counts business_putout rows whose operating org is the user's belongorg for
					// this certificate ID, joined to uploaded reports of this query type.
					String reportOrgNo = DataConvert.toString(queryString(Sql, orgsql, querytype, organizationid, sCertID));
					//只有总行管理员，总行中心客户经理才能查看全部客户的征信报告
					if(roleids.contains("DSPMR0040")||roleids.contains("DSPMR0050")){ //总行管理员
						//不做处理 所有机构都可以查看和打印
						reportno = DataConvert.toString(queryString(Sql, sql, sCustomerName, sCertID, querytype));
						System.out.println("======>>>>>>登录人所有权限："+roleids);
					}else if(roleids.contains("DSPMR0345")){
						// For DSPMR0345, a count of "0" means no business with this customer in
						// the user's organization, and run returns "Not". A user with none of the
						// three codes keeps an empty reportno and gets "fail" below.
						if(reportOrgNo.equals("0")){ //如果他的机构下该客户没有发生业务
							System.out.println("----用户机构："+organizationid+"----报告机构："+reportOrgNo);
							//不能操作
							return "Not";
						}else{
							//生成
							reportno = DataConvert.toString(queryString(Sql, sql, sCustomerName, sCertID, querytype));
						}
						System.out.println("======>>>>>>else登录人所有权限："+roleids);
					}
				}
		 	}//end if reportno

			//页面传入了征信报告号时，该报告必须属于当前客户
			if(!"".equals(reqReportNo) && !"".equals(reportno)){
				// A report number passed by the page replaces the latest one only if it has the
				// same name and certificate ID; otherwise max gives no value and run returns
				// "fail".
				reportno = DataConvert.toString(queryString(Sql, " select max(cui.reportno) from credit_upload_info cui where cui.cusname = ? and cui.certid = ? and cui.reportno = ?", sCustomerName, sCertID, reqReportNo));
			}

			if("".equals(reportno)){
				return "fail";
			}

			//2.通过当前用户获取 用户标识
			String username = DataConvert.toString(queryString(Sql, "   select username from user_info where userid = ?", userid)); //登录用户名

			if(roleids != ""){
				// Both lists are wrapped in commas so that only whole IDs match: with roleIds_2
				// "R10,R20", role "R1" becomes ",R1," and is not found in ",R10,R20,".
				for (String role : roleids.split(",")) {
					//查询 当前这个 角色所能具备的 权限
					if((","+roleIds_2+",").contains(","+role+",")){ //权限等级为 2 的角色
						// The user identifier sent to the service is the user name followed
						// directly by the user ID.
						return getPath(reportno,(username + userid),role) ;//返回权限等级为2的 路径
					}
				}

				// This pass runs only when no role of the user has level 2, so the highest level
				// wins, and within a level the first role in sorted order wins.
				for (String role : roleids.split(",")) {
					//查询 当前这个 角色所能具备的 权限
					if((","+roleIds_1+",").contains(","+role+",")){ //权限等级为 1 的角色
						return getPath(reportno,(username + userid),role) ;//返回权限等级为1的 路径
					}
				}
				System.out.println(">>>>>>>>>>>>>>>GetIndFilePath 没有相关的查看权限！！！！！");
				// Reached when the user has roles but none of them carries view-report power 1 or
				// 2.
				return "fail";
			}else{
				System.out.println("没有获取到角色信息！！！！！！！！！！！！！！！！！！！！！");
			}
		}else{
			throw new Exception("没有获取到页面参数");
		}
		return "fail";
	}

	
	//	获取 征信报告的路径 --- 根据用户和报告号，用户的角色
	public String run2(Transaction Sql,String userid,String reportno) throws Exception {

		String roleIds_2 = DataConvert.toString(Sql.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid  from role_info ri where ri.viewreportpower ='2' ")); //最高权限
		String roleIds_1 = DataConvert.toString(Sql.getString(" select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid  from role_info ri where ri.viewreportpower ='1' ")); //次级权限
		String username = DataConvert.toString(queryString(Sql, "   select username from user_info where userid = ?", userid)); //登录用户名

		String roleids = null; //登录人所有角色

		//查询当前 登录人所拥有的 角色 roleids
		if(userid!="" && userid!=null){
			roleids =  DataConvert.toString(queryString(Sql, " select listagg(roleid, ',') WITHIN GROUP(ORDER BY roleid) AS roleid  from user_role where userid=?", userid)); //登录人所有角色
		}
		//判断登陆人所有权限中 那个最高
		if(roleids != ""){
			for (String role : roleids.split(",")) {
				//查询 当前这个 角色所能具备的 权限
				if((","+roleIds_2+",").contains(","+role+",")){ //权限等级为 2 的角色
					return getPath(reportno,(username + userid),role) ;//返回权限等级为2的 路径
				}
			}

			for (String role : roleids.split(",")) {
				//查询 当前这个 角色所能具备的 权限
				if((","+roleIds_1+",").contains(","+role+",")){ //权限等级为 1 的角色
					return getPath(reportno,(username + userid),role) ;//返回权限等级为1的 路径
				}
			}
			System.out.println(">>>>>>>>>>>>>>>GetIndFilePath 没有相关的查看权限！！！！！");
			// Unlike run, run2 appends a reason after "fail@"; an empty role string is reported
			// with the no-report message.
			return "fail@没有相关的查看权限";
		}else{
			System.out.println("没有获取到角色信息！！！！！！！！！！！！！！！！！！！！！");
			return "fail@没有征信报告";
		}
}

	/**
	 * Returns the service's filePath on success; an empty path gives "fail@" plus the service's
	 * message, and any exception during the call gives plain "fail".
	 */
	private String getPath(String reportno,String user,String role){
		String path = "";
		try {
			//征信项目：生成征信报告的接口
			//参数：crNo：征信报告号   user：用户标识  role：角色代码
			//返回值：filePath：html文件的路径
			JSONObject js = new JSONObject();
			js.put("crNo", reportno);
			js.put("user", user);
			js.put("role", role);
			// loanAlter is always sent as "1", alongside the report number, the user identifier
			// and the role.
			js.put("loanAlter", "1");
			JSONObject pub = CallMicroServiceUtils.doPost(js,"/creditviewservice/api/CreditReport/getHtml.do"); //征信生成报告的地址
			
			path = JSONVAL.getString("filePath", pub);
			String message = JSONVAL.getString("message", pub);
			
			System.out.println(">>>>>>>>>>>>>>>>获取的征信报告的路径 filePath："+path);
			if(path == null || "".equals(path)){
				return "fail@"+message;
			}

		} catch (Exception e) {
			System.out.println("调用接口获取征信报告路径发生异常！！！！！！！！！！！！！");
			e.printStackTrace();
			return "fail";
		}
		
		return path;
	}
	/**
	 * Returns the first column of the first row, or null, and closes both the result set and the
	 * statement in finally blocks.
	 */
	private static String queryString(Transaction Sql, String sql, String... params) throws Exception {
		PreparedStatement ps = Sql.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Posts a fixed sample request to the same endpoint and prints the response's "path" field,
	 * whereas getPath reads "filePath".
	 */
	public static void main(String[] args) {
		try {
			JSONObject js = new JSONObject();
			js.put("crNo", "201809103912345678547005");
			js.put("user", "展示");
			js.put("role", "DSPMALL");
			JSONObject pub = CallMicroServiceUtils.doPost(js,"/creditviewservice/api/CreditReport/getHtml.do");
			
			Object path = pub.get("path");

			System.out.println(">>>>>>>>>>>>>>>>获取的征信报告的路径 filePath："+path);

		} catch (Exception e) {
			System.out.println("调用接口获取征信报告路径发生异常！！！！！！！！！！！！！");
			e.printStackTrace();
		}
	}
}
