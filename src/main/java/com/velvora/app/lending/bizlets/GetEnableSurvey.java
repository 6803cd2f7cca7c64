/*
 * Chooses a field-survey manager for a loan application, returning "S@userId@userName" or
 * "F@reason". Candidates are enabled holders of role DSPMR0220 configured for the borrower's work
 * area who have no duty period covering the current time. A single candidate is returned directly.
 * Among several, the pick is random: over all of them when their open-task counts are close,
 * otherwise only over those with the fewest open tasks.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取现场调查经理
 * 
 */
public class GetEnableSurvey extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		// This value stays "F@null" if the least-loaded query in the last branch returns no row.
		String strResult = "F@" + "null";
		
		//获取随机上户配置中的任务排序差值和调查经理分配开始提前时间
		String C_RANDOM = "";
		String C_RANDOM_BEG_DATE = "";
		
		String sSql = "select cl.relativecode,cl.attribute1 from code_library cl where codeno = 'RandomGetTask' and cl.isinuse='1'";
		ASResultSet rs1 = Sqlca.getASResultSet(sSql);
		// relativecode gives the allowed spread of open tasks and attribute1 the number of days a
		// duty period is pulled earlier; blank values fall back to 2 and 1.
		if(rs1.next()){
			C_RANDOM = DataConvert.toString(rs1.getString(1));
			C_RANDOM_BEG_DATE = DataConvert.toString(rs1.getString(2));
		}
		rs1.close();
		if("".equals(C_RANDOM)){
			C_RANDOM = "2";
		}
		if("".equals(C_RANDOM_BEG_DATE)){
			C_RANDOM_BEG_DATE = "1";
		}
		//通过贷款登记获得人单位地址区域代码
		String strCorpArea = DataConvert.toString(Sqlca.getString("select ii.WorkProvinces from ind_info ii,business_apply ba where ba.customerid=ii.customerid and ba.serialno='" + serialNo.replace("'", "''") + "'"));
		//判断是否获取到地址区域代码
		if("".equals(strCorpArea)) {
			strResult = "F@该业务借款人单位地址编号为空";
			return strResult;
		}
		//通过贷款申请获取该申请所归属分公司
		String strCorpId = DataConvert.toString(Sqlca.getString("select ba.OperateOrgID from business_apply ba where ba.serialno='" + serialNo.replace("'", "''") + "'"));
		if("".equals(strCorpId)) {
			strResult = "F@"+ "该业务所属分公司为空";
			return strResult;
		}
		int i = 0;

		String strUserId = "";
		String strUserName = "";
		//获取当前时间
		String sNowDate = StringFunction.getTodayNow();
		
		//状态为“可用”、“同一个区域内”、岗位为“对私调查经理”、“不在无效日期内（申请开始前一天到申请终止时间）”的客户经理
		sSql = " select sc.userid, sc.username " +
			   "   from Survey_Config sc " +
			   "  where sc.arearegion = '" + strCorpArea + "'" +
			   "   and sc.userid in (select UI.userid from user_info UI left join user_role UR on UI.USERID = UR.USERID  where UR.ROLEID='DSPMR0220' and UI.status = '1') " +
			   "   and not exists " +
			   " (select 1 " +
			   "          from Survey_duty sd " +
			   "         where sd.userid = sc.userid " +
			   "           and (case " +
			   "                 when regexp_like(sd.begindate, " +
			   "                                  '\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}') then " +
			   "                  to_char(to_date(sd.begindate, 'yyyy/mm/dd hh24:mi:ss') - "+C_RANDOM_BEG_DATE+", " +
			   "                          'yyyy/mm/dd hh24:mi:ss') " +
			   "                 else " +
			   "                  to_char(to_date(sd.begindate, 'yyyy/mm/dd') - "+C_RANDOM_BEG_DATE+", " +
			   "                          'yyyy/mm/dd') " +
			   "               end) <= '" + sNowDate + "' " +
			   "           and (case " +
			   "                 when regexp_like(sd.enddate, " +
			   "                                  '\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}') then " +
			   "                  to_char(to_date(sd.enddate, 'yyyy/mm/dd hh24:mi:ss'), " +
			   "                          'yyyy/mm/dd hh24:mi:ss') " +
			   "                 else " +
			   "                  to_char(to_date(sd.enddate, 'yyyy/mm/dd'), 'yyyy/mm/dd') " +
			   "               end) >= '" + sNowDate + "') ";

		// A duty period counts from its begin date minus C_RANDOM_BEG_DATE days to its end date,
		// both parsed with or without a time part by the regex and compared as text with the
		// current timestamp. For example, with the default 1, a duty starting on day D already
		// excludes the manager on the day before D.
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		//在当前区域内的调查经理
		while(rs.next()){
			// Ids and names are appended in the same row order, so position k in one comma list
			// matches position k in the other.
			if(i > 0){
				strUserId += ",";
				strUserName += ",";
			}
			strUserId += DataConvert.toString(rs.getString(1));
			strUserName += DataConvert.toString(rs.getString(2));
			i++;

		}
		rs.close();
		
		if(i == 0){
			strResult = "F@"+ "该区域无适合的调查经理";
			return strResult;
		}else if(i == 1){
			//如果该区域有且仅有一个任务经理
			strResult = "S@"+strUserId+"@"+strUserName;
			return strResult;
		}else if(i >= 2){
			//如果该区域多个任务经理，根据任务最小数量及时间,任务提前日期，任务N天排序，对数据进行筛选处理
			String[] strUserIds = ("'"+strUserId.replaceAll(",", "','")+"'").split(",",-1);
			String sSelectSql = "select '' as u from dual where 1=2";
			//将所有的业务经理数据转化为虚拟一个表格
			for(String userId : strUserIds){
				sSelectSql += " union all "+
				              " select "+userId+" from dual";
			}
			
			// Open tasks are those in flow CBFieDsurveyFlow, phase 0020, with no end time. The
			// outer join gives candidates without tasks a count of 0, so counts 5, 3 and 0 yield
			// div_task 5 and min_task 0.
			int div_task = 0;
			int min_task = 0;
			//获取所有任务经理中的差值，以及任务最小的人数
			sSql = "select nvl(max(tasknum) - min(tasknum), 0) div_task,        nvl(min(tasknum), 0) min_task   from (select t2.u, nvl(max(t1.tasknum), 0) as tasknum           from (select count(1) as tasknum, ft.userid                   from flow_task ft                  where ft.flowno = 'CBFieDsurveyFlow'                    and ft.phaseno = '0020'                    and ft.endtime is null                  group by ft.userid) t1,                ("+sSelectSql+") t2 " +
					"         where t2.u = t1.userid(+) " +
					"         group by t2.u) ";
			ASResultSet rs2 = Sqlca.getASResultSet(sSql);
			if(rs2.next()){
				div_task = rs2.getInt(1);
				min_task = rs2.getInt(2);
			}
			rs2.close();
			System.out.println("现场调查获取调查经理 >>>>>>>>>>>>>>>>>>>>>div_task="+div_task+"|min_task="+min_task);
			System.out.println("现场调查获取调查经理 >>>>>>>>>>>>>>>>>div_task="+div_task+"< C_RANDOM="+C_RANDOM);
			// A spread below the configured threshold draws over all candidates; parseInt throws
			// if the configured value is not an integer.
			if(div_task < Integer.parseInt(C_RANDOM)){
				//如果任务最大值和最小值的差值小于配置规定值，直接随机获取一个数。
				int position=(int)Math.round(Math.random()*(i-1));
				//获取随机出来的调查经理的编号和名称
				String[] userIds = strUserId.split(",",-1);
				String[] userNames = strUserName.split(",",-1);
				strResult = "S@"+userIds[position]+"@"+userNames[position];
			}else{
				//否则，选取最小的任务数，在从任务最小的任务经理中，进行随机选取
				sSql = "select t2.u, getusername(t2.u),nvl(max(tasknum),0)   from (select count(1) as tasknum, ft.userid           from flow_task ft          where ft.flowno = 'CBFieDsurveyFlow'            and ft.phaseno = '0020'            and ft.endtime is null          group by ft.userid) t1,        ("+sSelectSql+") t2 " +
						" where t2.u = t1.userid(+) " +
						" group by t2.u " +
						" having nvl(max(tasknum),0) = "+min_task+" order by dbms_random.random ";
				// Only candidates whose count equals min_task remain, and ordering by dbms_random
				// makes the first row a random one of them.
				ASResultSet rs3 = Sqlca.getASResultSet(sSql);
				if(rs3.next()){
					strResult = "S@"+rs3.getString(1)+"@"+rs3.getString(2);
				}
				rs3.close();
			}
		}
		System.out.println(strResult);
		return strResult;
	}
}
