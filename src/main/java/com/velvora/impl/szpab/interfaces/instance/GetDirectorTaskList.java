/*
 * Builds and hands off a paged query for a supervisor's task list. The request is validated, type
 * picks one FLOW_TASK phase filter, and pageNo/pageSize become an rn window. The finished SQL goes
 * to jt.getResponseCompositeData under key "Task_directorList_Array", after code "00" and msg are
 * set in jt.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 信审主管任务列表查询接口
 */
public class GetDirectorTaskList implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject jsonrequest, JSONTransaction jt, Transaction tx) throws Exception {
		// 定义变量
		String userId = "",type="", pageNo="",pageSize="";	
		
		// org.json getString throws when a key is absent, so all four keys must be sent, even
		// pageSize, which may be an empty string.
		userId = DataConvert.toString(jsonrequest.getString("userId"));//用户ID
		type = DataConvert.toString(jsonrequest.getString("type")); //类型
		pageNo = DataConvert.toString(jsonrequest.getString("pageNo")); //查询页数
		pageSize = DataConvert.toString(jsonrequest.getString("pageSize")); //每页显示的记录数
		// pageSize is not checked here; leaving it empty disables paging instead of failing.
		if("".equals(userId))  throw new Exception("查询用户不能为空");
		if("".equals(type)) throw new Exception("类型参数传入为空");
		if("".equals(pageNo)) throw new Exception("查询页数为空");	
		
		// 转义单引号，防止SQL注入
		userId = userId.replace("'", "''");
		
		String phaseType = "";
		// Each branch keeps only tasks with a null EndTime. Types 0 and 3 match tasks whose UserID
		// is the caller. Types 1 and 2 match tasks whose OrgID is a belongorgid mapped in
		// org_belong to the caller's belongorg. Type 4 applies the same org test to f.inputorg.
		// Any other type leaves phaseType empty, so no phase filter is applied.
		if("0".equals(type)) { //后评审提交
			phaseType =" and ft.PhaseNo='0010' and ft.EndTime is null and  ft.UserID = '"+ userId + "'"+ "   ";
		}
		if("1".equals(type)) { //后评审签收
			phaseType =" and ft.PhaseNo = '0015' and ft.endtime is null and ft.OrgID in(select belongorgid from org_belong where orgid = (select belongorg from user_info where userid='" + userId + "'))"+ "   ";
		}
		if("2".equals(type)) { //主管后评
			phaseType = " and ft.EndTime is null and ft.PhaseNo= '0020' and ft.OrgID in(select belongorgid from org_belong where orgid = (select belongorg from user_info where userid='" + userId + "')) ";
		}
		if("3".equals(type)) { //签收报告
			phaseType = " and ft.PhaseNo='0030' and ft.EndTime is null and  ft.UserID = '"+ userId + "' ";
		}
		if("4".equals(type)) { //报告提交
			phaseType = " and ft.PhaseNo = '1000' and ft.endtime is null and f.inputorg in(select belongorgid from org_belong where orgid = (select belongorg from user_info where userid='" + userId + "'))" +"  " ;
		}
		String orderStr = " order by ft.begintime desc ";
				
		/************************  主管任务列表查询    **********************************/
		String SQL = "";
		String whereStr = "";
		// Integer.parseInt throws NumberFormatException on non-numeric input, which escapes this
		// method.
		if (!"".equals(pageNo) && !"".equals(pageSize)) {
			int tempPageNo = Integer.parseInt(pageNo); // 页数
			int tempPageSize = Integer.parseInt(pageSize); // 每页显示的记录数
			// Type 4 always returns the first pageSize rows, whatever pageNo is.
			if("4".equals(type)){
				whereStr = " and rn <= " + tempPageSize;
			} else {
				// Example: pageNo 3 and pageSize 10 give rn between 21 and 30.
				whereStr = " and rn between " + ((tempPageNo - 1) * tempPageSize + 1) + " and " + tempPageNo * tempPageSize;
			}
		}
			
		// rownum is taken over the already ordered inner query, so rn follows begintime
		// descending. The rn window is applied one level further out because Oracle assigns rownum
		// as rows are produced and cannot select a middle range at the same level.
		SQL = "select * from ( select rownum as rn, t.*  from (select f.serialno as applyNo,  "
				+ "f.customername as clientName,  "
				+ "decode(f.type, 'Manual', '1', '0') as triggerType,  "
				+ "ft.begintime as triggerTime,  "
				+ "ba.serialno as applyId,  "
				+ "'身份证' as certType,  "
				+ "f.certid as certId,  "
				+ "appointmentsum as exceptionTimes,  "
				+ "ba.RETURNCOMPANYID as netcheckId,  "
				+ "(select oi.branchCompanyLanLon  from Signcenter_Info oi  where oi.CenterID = ba.signaddress) as branchCompanyLanLon  "
				+ "from FieldSurvey_Info f,  FLOW_TASK        ft,  FLOW_OBJECT      fo,  business_apply   ba  "
				+ "where f.serialno = ft.objectno  and f.serialno = fo.objectno  "
				+ "and f.relativeserialno = ba.serialno  and fo.objecttype = 'FieDsurveyType'  "
				+ "and ft.objecttype = 'FieDsurveyType' " + phaseType + orderStr + " ) t ) where 1=1 " + whereStr;
		
		HashMap inputParameter_myList = new HashMap();
		inputParameter_myList.put("Task_directorList_Array", "#sql#" + SQL + "#");
		jt.constantsList.put("code", "00");
		jt.constantsList.put("msg", "成功");
		return jt.getResponseCompositeData(inputParameter_myList, tx.conn);
	}
}
