/*
 * Records the scorecard outcome of a loan application. run derives an automatic level with
 * scoreZDG, which matches the score against dated level bands for the operating organization and
 * falls back to organization "1" if none matches. It also gathers the latest credit-report refid
 * and report number, the card-holding months (LastDate) and a card score from
 * CalculateCustomerVar. It then updates or inserts the xyd_rate_query_record row for the
 * application, writes the level and employee type, and commits. queryString is the single-value
 * lookup behind most of these steps: it returns the first column of the first row, or null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * All database access goes through the caller's connection, and the work is committed inside run.
 */
public class CalculateRateQueryRecord extends Bizlet
{
	/**
	 * Nothing in this class assigns it; run copies it into the CalculateCustomerVar instance
	 * before getCardScore, so it is null unless set from outside.
	 */
	public Transaction SqlcaRpt = null;
	
	/**
	 * 属性：
	 * objectno：关联的业务流水号
	 * certid：证件号码
	 * pfklevel：评分卡计算返回等级
	 * pfkscore：评分卡计算返回评分
	 * pfkrate：评分卡计算返回利率
	 * pfkfloat：评分卡计算返回利率浮动
	 */
	//返回值评分卡等级
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		// Stays empty unless the employee type is "020" (V31) or "010" (V32); it is written as-is
		// to pfkversion.
		String pfkVersion ="";
		// Each attribute is cast to String, so a non-String attribute throws ClassCastException.
		String objectNo = (String) this.getAttribute("objectno");//关联的业务流水号
		String certId = (String) this.getAttribute("certid");//证件号码
		String pfkLevel = (String) this.getAttribute("pfklevel");//评分卡计算返回等级
		String pfkScore = (String) this.getAttribute("pfkscore");//评分卡计算返回评分
		String pfkRate = (String) this.getAttribute("pfkrate");//评分卡计算返回利率
		String pfkFloat = (String) this.getAttribute("pfkfloat");//评分卡计算返回利率浮动
	
		//--------------------------------品付卡等级的判定-------------------------------------
		//根据业务的操作机构判定评分等级
		String scoreLevel = scoreZDG(Sqlca,objectNo,pfkScore);
		
		//---------------------------------------------------------------------------------------------------
			
		String refId = DataConvert.toString(queryString(Sqlca, "select max(refid) from ccf_ccfreport where queryedidno=?", certId));//征信表refid
		// The report number and the holding time both come from the highest refid recorded for the
		// certificate number.
		String reportNo = DataConvert.toString(queryString(Sqlca, "select reportno from ccf_ccfreport where refid=?", refId));//报告流水号
		String holdingDate = LastDate(Sqlca,refId);//持卡时间
		// The same SqlcaRpt is handed on so that the card score reads through it.
		CalculateCustomerVar ccv = new CalculateCustomerVar();
		ccv.SqlcaRpt = SqlcaRpt;
		String actionScore =  DataConvert.toString(ccv.getCardScore(Sqlca,certId));//综合信用卡分数
		//获得用户类型30000 和合作方 之分
		String employeeType =  DataConvert.toString(queryString(Sqlca, "select employeetype from ind_info where customerid=(select ba.customerid from business_apply ba where ba.serialno=?)", objectNo));//业务员类型
		
		// Any other employee type leaves pfkVersion empty.
		if("020".equals(employeeType))//合作方
			pfkVersion="V31";
		else if("010".equals(employeeType))//30000
			pfkVersion="V32";
		
		// Counting existing rows for objectno turns the two branches below into an upsert keyed by
		// the business serial number.
		double check=DataConvert.toDouble(queryString(Sqlca, "select count(1) from xyd_rate_query_record where objectno=? ", objectNo));
		PreparedStatement ps=null;
		if(check>0)
		{
			// The update path stamps updatetime; the insert path stamps inserttime instead.
			ps = Sqlca.conn.prepareStatement("update xyd_rate_query_record set pfklevel=?,pfkvarx=?,pfkscore=?,pfkrate=?,pfkfloat=?,updatetime=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),pfkversion=?,reportno=?,holdingdate=?,actionscore=? where objectno=?");
			ps.setString(1, pfkLevel);
			// pfkvarx is looked up again from xyd_rate_query by certificate number; it is not an
			// attribute.
			ps.setString(2, queryString(Sqlca, "select var_x from xyd_rate_query where certid=?", certId));// 获取品复卡变量x
			ps.setString(3, pfkScore);
			ps.setString(4, pfkRate);
			ps.setString(5, pfkFloat);
			ps.setString(6, pfkVersion);
			ps.setString(7, reportNo);
			ps.setString(8, holdingDate);
			ps.setString(9, actionScore);
			ps.setString(10, objectNo);
			ps.executeUpdate();
			ps.close();
		}else{
			// Column order here differs from the update, so the parameter indexes shift by one.
			ps = Sqlca.conn.prepareStatement("insert into xyd_rate_query_record(objectno,pfklevel,pfkvarx,pfkscore,pfkrate,pfkfloat,inserttime,pfkversion,reportno,holdingdate,actionscore)"
					+" values (?,?,?,?,?,?,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),?,?,?,?)");
			ps.setString(1, objectNo);
			ps.setString(2, pfkLevel);
			ps.setString(3, queryString(Sqlca, "select var_x from xyd_rate_query where certid=?", certId));// 获取品复卡变量x
			ps.setString(4, pfkScore);
			ps.setString(5, pfkRate);
			ps.setString(6, pfkFloat);
			ps.setString(7, pfkVersion);
			ps.setString(8, reportNo);
			ps.setString(9, holdingDate);
			ps.setString(10, actionScore);
			ps.executeUpdate();
			ps.close();
		}
		// Runs after either branch, so autolevel and employeetype are set once the row is known to
		// exist.
		ps = Sqlca.conn.prepareStatement("update xyd_rate_query_record set autolevel=?,employeetype=? where objectno=?");
		ps.setString(1, scoreLevel);
		ps.setString(2, employeeType);
		ps.setString(3, objectNo);
		ps.executeUpdate();
		ps.close();
		// Commits the update or insert and the level write on the caller's connection together.
		Sqlca.conn.commit();
		// 自动返回等级
		return scoreLevel;
	}
	

	/**
	 * 根据评分卡，判定评分在哪个区间。
	 * @param Sqlca 数据库连接
	 * @param objectNo 业务流水号
	 * @param pfkScore 评分
	 * @return
	 * @throws Exception
	 */
	public  String scoreZDG(Transaction Sqlca,String objectNo,String  pfkScore) throws Exception{
		// The level bands are chosen by the organization that operates the application.
		String ope_orgid = DataConvert.toString(queryString(Sqlca, "select ba.operateorgid from business_apply ba where ba.serialno=?", objectNo));//操作机构编号
		String scorelevel = getScoreLevelApply(Sqlca,objectNo,ope_orgid,pfkScore);
		// When the organization has no matching band, the lookup repeats with organization "1".
		// Example: a score of 620 with no band at the branch is matched against the bands of org
		// "1".
		if("".equals(DataConvert.toString(scorelevel))) { //param:操作机构
			scorelevel = getScoreLevelApply(Sqlca,objectNo,"1",pfkScore);
		}
		return scorelevel;
	}
	
	/**
	 * 售前对外查询授信使用
	 * @param Sqlca
	 * @param operateorgid--操作机构ID
	 * @param employeetype--员工级别
	 * @param pfkScore--品付卡评分(的信用卡分数)
	 * @return
	 * @throws Exception
	 */
	public String scoreZDG(Transaction Sqlca,String operateorgid,String employeetype,String pfkScore) throws Exception{
		
		// Same fallback to organization "1", but the employee type comes directly from the caller.
		String scorelevel = getScoreLevel(Sqlca,operateorgid,employeetype,pfkScore);
		if("".equals(DataConvert.toString(scorelevel))) { //param:操作机构
			scorelevel = getScoreLevel(Sqlca,"1",employeetype,pfkScore);
		}
		return scorelevel;
	}
	
	/**
	 * 固定返回"0"
	 * @param Sqlca
	 * @param paraString
	 * @param isMarket
	 * @return
	 * @throws Exception
	 */
	public String scoreZDG(Transaction Sqlca,String paraString,boolean isMarket) throws Exception{
		// Returns "0" whatever the arguments are.
		String result = "0";

		return result;
	}
	
	
	/**
	 * 计算持卡时间
	 * @param Sqlca
	 * @param serialNo 征信表流水号
	 * @return
	 * @throws Exception
	 */
	public String LastDate(Transaction Sqlca,String serialNo) throws Exception
	{
		//时间差的方法 (持卡时间)
		String dLastDate = "";String dLastDate1 = "";String dLastDate2="";
		 
		// Earliest open date among credit details of types 2 and 3.
		dLastDate1 = DataConvert.toString(queryString(Sqlca,
				"select min((to_char(to_date(bai.open_date,'yyyy/mm/dd'),'yyyy/mm/dd'))) as date1  "
				+ "from ccf_pbc_bank_awardcredit_info bai, ccf_pbc_credit_detail cd where "
				+ "cd.refid = bai.refid and bai.ref_id = cd.seq_no and cd.refid=?"
				+ " and cd.credit_detail_type_cd in ('2','3')", serialNo));
		// Earliest contract open date among credit details of type 1.
		dLastDate2 = DataConvert.toString(queryString(Sqlca, "select min((to_char(to_date(a.open_date,'yyyy/mm/dd'),'yyyy/mm/dd'))) as date2 "
				+ " from ccf_pbc_bank_contract_info a, ccf_pbc_credit_detail b where a.refid = b.refid and "
				+ "a.ref_id=b.seq_no and b.refid=? and b.credit_detail_type_cd='1'", serialNo));
		//根据发放时、合约时间对比取较早的日期
		if (!"".equals(dLastDate2) && !"".equals(dLastDate1)) {
			// When both dates exist, the earlier one by Date.parse is kept; otherwise whichever is
			// non-empty is used.
			if(Date.parse(dLastDate2)< Date.parse(dLastDate1)){
				dLastDate =  dLastDate2;
			}
			else {
				dLastDate = dLastDate1;
			}
		}
		else if("".equals(dLastDate1))
			dLastDate =  dLastDate2;
		else dLastDate = dLastDate1;
		// A date found is converted to a month count via getMonths_between; with no dates the
		// method returns an empty string.
		if (!"".equals(dLastDate))
		{
			CalculateCustomerVar ccv = new CalculateCustomerVar();
			double result = ccv.getMonths_between(Sqlca,dLastDate,serialNo);
			dLastDate = DataConvert.toString(Double.valueOf(result));
		}
		return dLastDate;
	}
	
	
	/**
	 * 从[xyd_score_level] 的Scorelevel_min  Scorelevel_max字段中根据分数scorelevel取出对应的等级：
	 * @param Sql
	 * @param appserialo
	 * @param orgId
	 * @param score
	 * @return
	 * @throws Exception
	 */
	private String getScoreLevelApply(Transaction Sql,String appserialo,String orgId,String score) throws Exception
	{
		// The employee type is taken from the customer linked to the application.
		String employeetype = queryString(Sql, "select ii.employeetype from ind_info ii where ii.customerid=(select customerid from business_apply where serialno=?)", appserialo);
		return compareScoreLevel(Sql, orgId, score, employeetype);
	}
	
	/**
	 * 售前查询,评分等级计算
	 * @param Sql
	 * @param orgId
	 * @param employeetype
	 * @param score
	 * @return
	 * @throws Exception
	 */
	private String getScoreLevel(Transaction Sql,String orgId,String employeetype,String score) throws Exception
	{
		return compareScoreLevel(Sql, orgId, score, employeetype);
	}
	
	private String compareScoreLevel(Transaction sql, String orgId, String score,
			String employeetype) throws Exception {
		ResultSet scoreLevelRs = null;
		String scorelevel = "";
		// Only bands whose usedate–unusedate range covers the current business date qualify.
		String businessDate = SystemConfig.getBusinessDate(sql.conn);
		// The band's belongorgid list must contain "@<belong>@". Belong is "1" for a level-0
		// organization, the organization id itself for level 3, and relativeorgid otherwise. The
		// newest bands come first.
		PreparedStatement ps = sql.conn.prepareStatement(" select xsl.employeetype,xsl.scorelevel,xsl.scorelevel_min,xsl.scorelevel_max,xsl.usedate,xsl.unusedate from xyd_score_level xsl "
					+" where xsl.employeetype=? and xsl.isinuse='1' and ? between usedate and unusedate "
					+" and xsl.belongorgid like '%@'||(select case when orglevel ='0' then '1' when orglevel='3' then orgid else relativeorgid end as belong from org_info where orgid =?)||'@%' "
					+" order by usedate desc");
		ps.setString(1, employeetype);
		ps.setString(2, businessDate);
		ps.setString(3, orgId);
		scoreLevelRs = ps.executeQuery();
		// The first band whose inclusive [min, max] holds the score wins; for example, 620 falls
		// in a 600–699 band.
		while(scoreLevelRs.next()){
			double scorelevel_min = scoreLevelRs.getDouble("scorelevel_min");
			double scorelevel_max = scoreLevelRs.getDouble("scorelevel_max");
			if(DataConvert.toDouble(score)>=scorelevel_min && DataConvert.toDouble(score)<=scorelevel_max){
				scorelevel = scoreLevelRs.getString("scorelevel");
				break;
			}
		}
		if(scoreLevelRs!=null){
			scoreLevelRs.close();
		}
		ps.close();
		// Empty when no band contains the score.
		return scorelevel;
		
	} 

	/**
	 * Binds every parameter as a string, in order, and closes both the result set and the
	 * statement even on failure.
	 */
	private String queryString(Transaction sql, String query, String... params) throws Exception {
		PreparedStatement ps = sql.conn.prepareStatement(query);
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
}
