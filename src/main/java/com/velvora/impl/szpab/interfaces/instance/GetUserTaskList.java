/*
 * Builds a paged SQL query listing the field-survey tasks assigned to one user in phase 0020 of
 * flow CBFieDsurveyFlow, and hands it to the JSON transaction instead of running it here. The type
 * parameter picks an extra WHERE fragment, the column shown as triggerTime and the sort direction.
 * Page bounds come from pageNo and pageSize through rownum. The response carries code "00" with
 * the SQL placed under Task_List_Array.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

public class GetUserTaskList implements IJSONExecuteUnit {
	
	public JSONObject execute(JSONObject inputData, JSONTransaction tx,	Transaction biz)throws Exception {
		// With org.json, getString throws when a key is absent, so all four keys must be present
		// even though only three are checked for emptiness below.
		String userId = DataConvert.toString(inputData.getString("userId"));
		String type = DataConvert.toString(inputData.getString("type"));
		String pageNo = DataConvert.toString(inputData.getString("pageNo"));
		String pageSize = DataConvert.toString(inputData.getString("pageSize"));
		if("".equals(userId))throw new Exception("查询用户不能为空");
		if("".equals(type))throw new Exception("类型参数传入为空");
		if("".equals(pageNo))throw new Exception("查询页数为空");
		String sql = "";

		/* ************************************* 根据任务状态查询出任务列表 ************************************* */
		String dataType="";
		// The three type checks exclude each other; any type other than "0", "1" or "2" leaves
		// dataType empty, so no status filter is added.
		if ("0".equals(type)) {
			/* ************************************* 待调度 ************************************* */
			dataType = " and f.PlaninvesTime is null and ft.endtime is null and f.appointmentdate3 is null ";
		}
		if ("1".equals(type)) {
			/* ************************************* 已调度未提交 ************************************* */
			dataType = " and ( ( f.PlaninvesTime is not null or  f.appointmentsum ='3')  and ft.endtime is null)  ";
		}
		// Keeps only the survey's latest finished phase-0020 task of this user, so a survey with
		// several finished tasks appears once.
		if ("2".equals(type)) {
			/* ************************************* 已提交 ************************************* */
			dataType = " and ft.endtime is not null and ft.serialno = " +
					"(select max(serialno) " +
					" from flow_task " +
					" where objectNo = f.Serialno" +
					" and ObjectType = 'FieDsurveyType'" +
					" and PhaseNo = '0020' " +
					" and endtime is not null " +
					" and UserID = '"+escapeSql(userId)+"')";
		}

		// Submitted tasks are listed newest first; the other two lists are listed oldest first.
		String orderColumn ="";
		if ("2".equals(type)) {
			orderColumn = " order by triggerTime desc ";
		}else {
			orderColumn = " order by triggerTime ";
		}
		// rownum is assigned in the middle query after the inner ORDER BY, so paging follows the
		// sort. For example, pageNo=3 and pageSize=10 give rn > 20 and rn <= 30, which is rows
		// 21–30. triggerTime is begintime for type 0, planinvestime for 1 and endtime for 2.
		sql = "select t.* from (select rownum as rn, s.* from (select " +
				" f.serialno as applyNo, f.customername as clientName, decode(f.type, 'Manual', '1', '0') as triggerType," +
				" (case when '"+escapeSql(type)+"' = '0' then ft.begintime when '"+escapeSql(type)+"' = '1' then f.planinvestime when '" +
				escapeSql(type)+"' = '2' then ft.endtime end) as triggerTime, " +
				"appointmentsum as appointTimes, '身份证' as certType, f.certid as certId,ba.RETURNCOMPANYID" +
				" as netcheckId,(select oi.branchCompanyLanLon " +
				" from Signcenter_Info oi" +
				" where oi.CenterID = " +
				" (select ui.signaddress from user_info ui where ui.userid ='"+escapeSql(userId)+"')) as branchCompanyLanLon" +
				" from FIELDSURVEY_INFO f, flow_task ft,business_apply ba" +
				" where f.serialno = ft.objectno " +
				" and ft.objecttype = 'FieDsurveyType'" +
				" and ba.serialno = f.relativeserialno " +
				" and ft.flowno = 'CBFieDsurveyFlow' "+
				dataType+"and ft.userid = '"+escapeSql(userId)+"' and ft.phaseno = '0020' "+orderColumn+") s) t "+
				" where 1=1 and t.rn > (to_number('"+escapeSql(pageNo)+"') - 1) * to_number('"+escapeSql(pageSize)+"')" +
				" and t.rn <= to_number('"+escapeSql(pageNo)+"') * to_number('"+escapeSql(pageSize)+"')";

		System.out.println("pad端获取调查人员列表>>>>>>>>>>"+sql);

		// The value is the SQL text wrapped in "#sql#" and "#" markers; it goes to
		// getResponseCompositeData together with the connection.
		HashMap allArray = new HashMap();
		/*****************队列数据*****************/
		allArray.put("Task_List_Array", "#sql#" + sql + "#");
		tx.constantsList.put("code", "00");
		tx.constantsList.put("msg", "成功");
		return tx.getResponseCompositeData(allArray, biz.conn);
	}

	/** 转义SQL字符串常量中的单引号 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its SQL string literal; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
