/*
 * Decides whether a user may take another task by counting their pending AheadWill_Info records:
 * lot flag 01, FLAG 04 and no temporary save. It returns an s or f flag joined to a message by
 * '@'.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  @Description 检查待处理记录
 *  
 *  1、已有待处理记录不超过3条
 *  
*
 */

public class CheckTodoCount extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn="f@f";
		String sUserID=(String)this.getAttribute("UserID");
		if(null==sUserID)	sUserID="";

		try {
			double ddFlagCount=0;
			PreparedStatement ps=Sqlca.conn.prepareStatement("select count(1) from AheadWill_Info AWI where AWI.ChargeLotFlag='01' and AWI.SalesAssistant=? and FLAG = '04' and (CHARGELOTTEMPSAVE ='' OR CHARGELOTTEMPSAVE is null)");
			try{
				ps.setString(1, sUserID);
				ResultSet rs=ps.executeQuery();
				if(rs.next()) ddFlagCount=rs.getDouble(1);
			}finally{
				ps.close();
			}
			// Three or more pending records block the request, so a count of 2 gives s and a count
			// of 3 gives f.
			if(ddFlagCount >= 3){
				sReturn="f@当前待处理任务已经达到3条，不能精确获取任务...";
			}else{
				sReturn="s@当前待处理任务未达到3条，可以精确获取任务...";
			}
		} catch (Exception e) {
			// Any failure, including one in the query, is reported as f instead of being thrown.
			e.printStackTrace();
			sReturn="f@获取任务失败";
		}
		return sReturn;
	}
}
