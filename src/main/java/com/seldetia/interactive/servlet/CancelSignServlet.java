/*
 * Handles a cancel request for one application number. It reads the DSPCAPPLYNO value from the
 * incoming JSON and sets execresult to '9' on every taskwill_info row whose relativeserialno
 * matches. It returns a JSONObject carrying a RetCode and RetMsg pair that reports success or
 * failure.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelSignServlet{
	/**
	 * 
	 * 方法名：handel
	 * 功能描述：处理取消面签
	 * 参数：@param request
	 * 参数：@return
	 * 返回值：JSONObject
	 */
	public JSONObject handel(HttpServletRequest request,JSONObject object) {
		String dspcApplyNo = "";
		Iterator iterator = object.keys();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			if(object.get(key)==null){
				continue;
			}
			// Every key other than DSPCAPPLYNO is ignored. If that key is absent, dspcApplyNo
			// stays empty and the update targets rows whose relativeserialno is empty.
			if("DSPCAPPLYNO".equals(key)){
				dspcApplyNo = DataConvert.toString(object.getString(key));
			}
		}
		
		JSONObject returnObject = new JSONObject();
		Transaction Sqlca = null;
		try {
			Sqlca = StringTools.getSqlca();
			// Each single quote is doubled so the value stays inside the SQL string literal, so a
			// value of a'b becomes a''b.
			int i = Sqlca.executeSQL("update taskwill_info set execresult='9' where relativeserialno = '"+dspcApplyNo.replace("'", "''")+"'");
			// The result is a count of updated rows. For example, 2 rows gives SUC000 and 0 rows
			// gives F00001.
			if(i>0){
				returnObject.put("RetCode", "SUC000");
				returnObject.put("RetMsg", "取消面签成功!");
			}else{
				returnObject.put("RetCode", "F00001");
				returnObject.put("RetMsg", "取消面签失败,请联系管理员或者稍后再试!");
			}
			Sqlca.disConnect();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
			returnObject.put("RetCode", "F00001");
			returnObject.put("RetMsg", "系统出现故障,请稍后再查!");
		}finally{
			// Disconnect errors are printed and swallowed so the reply built above is still
			// returned.
			try {
				Sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}
}
