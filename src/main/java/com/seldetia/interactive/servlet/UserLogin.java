/*
 * Checks a user's credentials from a JSON request against user_info and builds the login reply. If
 * the user is found and active, the reply also gets the user name, a manage flag and the user's
 * role ids. execute is the entry point for IJSONExecuteUnit and passes straight to handel,
 * ignoring its JSONTransaction argument. All queries run in a fixed order on Sqlca's shared
 * connection: the credential lookup, then getManageFlag, then the role query. Every reply returned
 * carries code, msg, manage and roleList, and code is 00 only on success and 01 for each failure.
 */
package com.seldetia.interactive.servlet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve any number of calls; all state lives in handel's
 * locals.
 */
public class UserLogin implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject requestJSON,JSONTransaction gjt, Transaction Sqlca) throws Exception {
		return this.handel(requestJSON, Sqlca);
	}
	
	/**
	 * Returns the reply rather than writing it. The caller owns Sqlca's connection and its
	 * transaction, and this method neither commits nor closes it.
	 */
	public JSONObject handel(JSONObject requestJSON,Transaction Sqlca) throws Exception {
		JSONObject resultJSON = new JSONObject();
		
		String userId = "";
		String passWord = "";
		// Scans the keys instead of reading the two fields directly. A request missing either key
		// leaves that value as the empty string, and the query then runs with it.
		Iterator iterator = requestJSON.keys();
		while(iterator.hasNext()){
			String key = iterator.next().toString();
			if(requestJSON.get(key)!=null){
				if("userId".equals(key)){
					userId = DataConvert.toString(requestJSON.getString(key));
				}else if("passWord".equals(key)){
					passWord = DataConvert.toString(requestJSON.getString(key));
				}
			}
		}
		
		// This one empty list is put in every failure reply, so roleList is present even when no
		// roles were read.
		ArrayList roleList = new ArrayList();
		try {
			// Both values are bound as parameters, so a row comes back only when userid and
			// password both match.
			PreparedStatement userPs = Sqlca.conn.prepareStatement("select userName,status from user_info where userid = ? and password = ?");
			userPs.setString(1,userId);
			userPs.setString(2,passWord);
			ResultSet ars = userPs.executeQuery();
			String userName = "";
			//userstatus用户状态 1:生效 0失效
			String userstatus="1";
			// Only the first matching row is read; any further rows are ignored.
			if(ars.next()){
				userName = DataConvert.toString(ars.getString("userName"));
				userstatus=DataConvert.toString(ars.getString("status"));
			}
			ars.close();
			userPs.close();
			
			// An empty userName is the only not-found signal, so a row whose name converts to the
			// empty string is answered like wrong credentials.
			if(!"".equals(userName)){
				if("1".equals(userstatus)){
					resultJSON.put("code","00");
					resultJSON.put("msg","成功");
					resultJSON.put("userName",userName);
					// Resolved before the role query on the same connection; getManageFlag gives
					// "1", "0" or "".
					resultJSON.put("manage",this.getManageFlag(userId, Sqlca));
					ArrayList roles = new ArrayList();
					PreparedStatement rolePs = Sqlca.conn.prepareStatement("select ur.roleid from user_role ur where ur.userid=?");
					rolePs.setString(1,userId);
					ResultSet roleRs = rolePs.executeQuery();
					// Each role id becomes one string in the list. A user with no user_role rows
					// still gets code 00, with an empty roleList.
					while(roleRs.next()){
						roles.add(roleRs.getString(1));
					}
					rolePs.close();
					resultJSON.put("roleList",roles);
				}else{
					resultJSON.put("code","01");
					resultJSON.put("msg","该用户已失效!");
					resultJSON.put("manage","");
					resultJSON.put("roleList",roleList);
				}
				
			}else{
				resultJSON.put("code","01");
				resultJSON.put("msg","用户名或密码错误!");
				resultJSON.put("manage","");
				resultJSON.put("roleList",roleList);
			}
		} catch(RuntimeException re){
			resultJSON.put("code","01");
			resultJSON.put("msg","系统出现异常,请联系管理人员!");
			resultJSON.put("manage","");
			resultJSON.put("roleList",roleList);
			re.printStackTrace();
		}

		
		return resultJSON;
	}
	
	/**
	 * Runs one statement up to twice, changing only the item number. It returns "1" if one of the
	 * user's roles is listed under item 01 of the FieldSurveyRole entry, else "0" if one is listed
	 * under item 02, else "". Item 01 wins when both match, because the second query is skipped.
	 */
	private String getManageFlag(String userId,Transaction Sqlca) throws Exception{
		String manageFlag = "";
		
		// The subquery fetches the item's description, where role ids sit between @ signs, and
		// LIKE tests whether the user's role appears there. For example, description @R1@R2@ with
		// role R2 gives pattern %@R2@%, which matches; role R gives %@R@%, which does not. Only
		// items with isinuse = '1' count.
		String sql = " select '1'"+
						"   from user_info ui, user_role ur"+
						"  where ur.userid = ui.userid"+
						"    and (select cl.itemdescribe"+
						"           from code_library cl"+
						"          where cl.codeno = 'FieldSurveyRole'"+
						"            and cl.itemno = ?"+
						"            and cl.isinuse = '1') like '%@' || ur.roleid || '@%'"+
						"     and ui.userid = ?";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1,"01");
		ps.setString(2,userId);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			manageFlag = "1";
		}
		rs.close();
		
		// Reuses ps and rebinds only parameter 1; parameter 2 keeps the userId bound earlier.
		if("".equals(manageFlag)){
			ps.setString(1,"02");
			ResultSet resultSet = ps.executeQuery();
			if(resultSet.next()){
				manageFlag = "0";
			}
			resultSet.close();
		}
		
		ps.close();
		return manageFlag;
	}
}
