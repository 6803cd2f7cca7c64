/*
 * Runs paginated report queries for a user's loan applications, commissions, overdue repayments,
 * disbursed totals, interview-signing organisations and recommendation results, and returns each
 * result as a map. The paged methods share one pattern. They default the paging strings, take a
 * Transaction from StringTools.getSqlca(), and build an inner Oracle-style query with
 * escapeSql-quoted literals and optional date bounds. They count rows through that same inner
 * query, wrap it in a ROWNUM window to fetch one page, and put the rows, page totals, RetCode and
 * RetMsg into the map. Exceptions are caught and reported as RetCode F00001 instead of being
 * thrown. imageTypeQuery and recommendResult delegate to getImageListByOrgID and findSaleSql,
 * which run on or build SQL for the caller's Transaction.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Has no fields, so calls share no state; each public query method opens and releases its own
 * Transaction, and getImageListByOrgID borrows the one its caller passes in.
 */
public class ReportQueryService {

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside the '...' literal it is spliced into,
		// so O'Neil becomes O''Neil; null is returned as null, and string concatenation then
		// writes the text null into the SQL.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 签约信息查询
	 * 
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public Map<String, Object> contractInfoQuery(String userId,
			String startDate, String endDate, String pageNo,
			String pageSize) {

		List contractResultlist = new ArrayList();
		Map returnMap = new HashMap();

		// Declared before the try so the finally block can close whichever of them were actually
		// opened.
		Transaction sqlca = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// pageNo is zero-based, so page 0 holds rows 1 to pageSize; a null pageNo or pageSize
			// throws NullPointerException here, which the catch below turns into the F00001
			// response.
			if (pageNo.equals(""))
				pageNo = "0";
			if (pageSize.equals(""))
				pageSize = "20";

			sqlca = StringTools.getSqlca();

			StringBuffer str = new StringBuffer();
			
			str.append("select * from( ");
			str.append("select a.*, ROWNUM rn from  ");
			StringBuffer staticStr = new StringBuffer();
			staticStr.append(" ");
			// The scalar subselect takes the largest applicationmaterial among checked
			// business_result rows with scorelevel H, S, M or X, and gives null when none match.
			// Only applications that have a loan_status_change row with loanstatus '30' are
			// listed, and an application with several such rows appears once per row.
			staticStr.append("(select al.SERIALNO, ci.customername, al.USERNAME, ls.inputtime,(select max(br.applicationmaterial) from business_result br where br.applyserialno = al.serialno and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M'  or br.scorelevel = 'X') and br.checked = '1') as applicationmaterial  ");
			staticStr.append(" from apply_loan_info al, loan_status_change ls,customer_info ci ");
			staticStr.append(" where al.serialno = ls.applyserialno and al.customerid = ci.customerid  and ls.loanstatus = '30' and al.userid = '"+escapeSql(userId)+"'  "); 
			// An empty date skips its bound; a non-empty one gets a time of day appended, start of
			// day for the lower bound and end of day for the upper one, so the range includes both
			// whole days.
			if(!"".equals(startDate)){
				staticStr.append(" and al.inputtime >= '"+escapeSql(startDate)+" 00:00:00' ");
			}
			if(!"".equals(endDate)){
				staticStr.append(" and al.inputtime <= '"+escapeSql(endDate)+" 23:59:59' ");
			}
			// The ORDER BY sits inside the aliased subquery because ROWNUM is assigned only after
			// it runs, which keeps page boundaries tied to descending serial number.
			staticStr.append(" order by al.serialno desc )a");
			
			str.append(staticStr.toString());
			// Worked example: pageNo 2 with pageSize 20 gives ROWNUM <= 60 and rn > 40, so rows 41
			// to 60 come back. The bounds are quoted and Oracle converts them to numbers.
			// Non-numeric paging strings throw NumberFormatException, which produces the failure
			// map.
			str.append(" where ROWNUM <= '"+((Integer.parseInt(pageNo)+1)*Integer.parseInt(pageSize))+"' ) where rn > '"+(Integer.parseInt(pageNo)*Integer.parseInt(pageSize))+"'");

			System.out.println("contractInfoQuery:"+str.toString());
			System.out.println("contractInfoQuery:"+staticStr.toString());
			
			// The count runs over the same staticStr as the page query, so the total always
			// reflects the same filters; staticStr already starts with a space and carries its
			// alias a.
			String count = sqlca.getString("select count(*) from "+staticStr.toString());
			String totalPage = "0";
			// Ceiling division: 45 rows at size 20 gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages,
			// while 40 rows give exactly 2. A null or zero count leaves "0", and pageSize "0"
			// throws ArithmeticException, which the catch turns into the failure response.
			if(count != null && !"".equals(count) && Integer.parseInt(count) > 0){
				int totalCount = Integer.parseInt(count);
				int pSize = Integer.parseInt(pageSize);
				if((totalCount%pSize) == 0){
					totalPage = String.valueOf((totalCount/pSize));
				}else{
					totalPage = String.valueOf((totalCount/pSize + 1));
				}
			}
			
			// Prepared without parameters; every value is already embedded in the SQL text.
			ps = sqlca.conn.prepareStatement(str.toString());
			rs = ps.executeQuery();

			while (rs.next()) {
				Map map = new HashMap();

				map.put("SERIALNO", rs.getString("SERIALNO"));
				map.put("CUSTOMERNAME", rs.getString("customername"));
				map.put("ORDERTIME", rs.getString("inputtime"));
				map.put("MATERIAL", rs.getString("applicationmaterial"));
				contractResultlist.add(map);
			}

			returnMap.put("CONTENT", contractResultlist);
			returnMap.put("RetCode", "SUC000");
			returnMap.put("RetMsg", "成功");
			
			// On success TOTALPAGES and TOTALELEMENTS hold strings, but the failure branch stores
			// integer 0, so readers of this map must accept both types.
			returnMap.put("TOTALPAGES", totalPage);
			returnMap.put("TOTALELEMENTS", count);

		} catch (Exception e) {
			// On failure CONTENT is null rather than an empty list, so consumers should check
			// RetCode before reading rows.
			returnMap.put("RetCode", "F00001");
			returnMap.put("RetMsg", "失败");
			returnMap.put("CONTENT", null);
			returnMap.put("TOTALPAGES", 0);
			returnMap.put("TOTALELEMENTS", 0);
			e.printStackTrace();
		} finally {
			// Resources are closed in reverse order of opening, and disConnect releases the
			// Transaction obtained above.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return returnMap;
	}

	/**
	 * 获取佣金金额查询
	 * 
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public Map<String, Object> commisonInfoQuery(String userId,
			String startDate, String endDate, String pageNo,
			String pageSize) {

		List resultlist = new ArrayList();
		Map returnMap = new HashMap();
		
		
		Transaction sqlca = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		
		try {
			if (pageNo.equals(""))
				pageNo = "0";
			if (pageSize.equals(""))
				pageSize = "20";
			
			sqlca = StringTools.getSqlca();
			StringBuffer str = new StringBuffer();
			
			str.append("select * from( ");
			str.append("select a.*, ROWNUM rn from  ");
			StringBuffer staticStr = new StringBuffer();
			// 佣金信息表对应审批表,审批主表
			staticStr.append(" ");
			// For rows whose application has channelcode '0' the amount column shows '--' instead
			// of the commission amount. This inner query has no ORDER BY, so which rows land on
			// which page follows the order the database returns them in.
			staticStr.append("(select ci.serialno,c.customername,al.putoutdate,case when al.channelcode = '0' then '--' else ci.commisionamount end commisionamount,al.loanterm,al.putoutamount from COMMISION_INFO ci,apply_loan_info al,customer_info c where al.serialno = ci.serialno and al.customerid = c.customerid  and ci.userid = '"+escapeSql(userId)+"'"); 
			if(!"".equals(startDate)){
				staticStr.append(" and al.inputtime >= '"+escapeSql(startDate)+" 00:00:00' ");
			}
			if(!"".equals(endDate)){
				staticStr.append(" and al.inputtime <= '"+escapeSql(endDate)+" 23:59:59' ");
			}
			staticStr.append(" )a");
			
			str.append(staticStr.toString());
			str.append(" where ROWNUM <= '"+((Integer.parseInt(pageNo)+1)*Integer.parseInt(pageSize))+"' ) where rn >'"+(Integer.parseInt(pageNo)*Integer.parseInt(pageSize))+"'");

			System.out.println("commisonInfoQuery:"+str.toString());
			System.out.println("commisonInfoQuery:"+staticStr.toString());
			
			String count = sqlca.getString("select count(*) from "+staticStr.toString());
			// totalPage starts as "" here, so zero matches yield TOTALPAGES "" rather than the "0"
			// that contractInfoQuery returns.
			String totalPage = "";
			if(count != null && !"".equals(count) && Integer.parseInt(count) > 0){
				int totalCount = Integer.parseInt(count);
				int pSize = Integer.parseInt(pageSize);
				if((totalCount%pSize) == 0){
					totalPage = String.valueOf((totalCount/pSize));
				}else{
					totalPage = String.valueOf((totalCount/pSize + 1));
				}
			}
			
			ps = sqlca.conn.prepareStatement(str.toString());
			rs = ps.executeQuery();

			while (rs.next()) {
				Map map = new HashMap();
				map.put("SERIALNO", rs.getString("serialno"));
				map.put("CUSTOMERNAME", rs.getString("customername"));
				map.put("PUTOUTDATE", rs.getString("putoutdate"));
				map.put("COMMISIONAMOUNT", rs.getString("commisionamount"));
				map.put("LOANTERM", rs.getString("loanterm"));
				map.put("PUTOUTAMOUNT", rs.getString("putoutamount"));
				resultlist.add(map);
			}

			// Rows go under CONTENT on success, while the failure branch below writes DETAILARRAY
			// as null and leaves CONTENT absent.
			returnMap.put("CONTENT", resultlist);
			returnMap.put("TOTALPAGES", totalPage);
			returnMap.put("TOTALELEMENTS", count);
			returnMap.put("RetCode", "SUC000");
			returnMap.put("RetMsg", "成功");
		} catch (Exception e) {
			returnMap.put("DETAILARRAY", null);
			returnMap.put("TOTALPAGES", 0);
			returnMap.put("TOTALELEMENTS", 0);
			returnMap.put("RetCode", "F00001");
			returnMap.put("RetMsg", "失败");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return returnMap;
	}

	/**
	 * 获取佣金金额查询
	 * 
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param customerName
	 * @return
	 */
	public Map<String, Object> commisonInfoQueryNew(String userId,
			String startDate, String endDate, String pageNo,
			String pageSize, String customerName) {

		List resultlist = new ArrayList();
		Map returnMap = new HashMap();
		
		
		Transaction sqlca = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		
		try {
			// StringUtils.isBlank treats null, "" and whitespace-only strings as missing, so
			// unlike the sibling methods a null pageNo or pageSize falls back to the default
			// instead of failing.
			if (StringUtils.isBlank(pageNo))
				pageNo = "0";
			if (StringUtils.isBlank(pageSize))
				pageSize = "20";
			
			sqlca = StringTools.getSqlca();
			StringBuffer str = new StringBuffer();
			
			str.append("select * from( ");
			str.append("select a.*, ROWNUM rn from  ");
			StringBuffer staticStr = new StringBuffer();
			// 佣金信息表对应审批表,审批主表
			staticStr.append(" ");
			// decode maps each rewardtype code to a display label; three codes share the first
			// label, and any unlisted code, including null, gets the final default label.
			staticStr.append("(select c.customername,decode(ci.rewardtype,'FirstReward','推单红包','ActivateReward','推单红包','MarketingReward','推单红包','SignReward','面签红包','LendingReward','放款佣金','recommendLendingReward','我的外快','其他奖励') rewardtype,ci.rewardamont from COMMISION_INFO ci,apply_loan_info al,customer_info c where al.serialno = ci.serialno and al.customerid = c.customerid  and ci.userid = '"+escapeSql(userId)+"'"); 
			
			// The name is placed between % signs for a substring match; escapeSql only doubles
			// quotes, so % or _ inside the name still act as LIKE wildcards.
			if(!"".equals(customerName)){
				staticStr.append(" and c.customername like '%"+escapeSql(customerName)+"%' ");
			}
			
			if(!"".equals(startDate)){
				staticStr.append(" and al.inputtime >= '"+escapeSql(startDate)+" 00:00:00' ");
			}
			if(!"".equals(endDate)){
				staticStr.append(" and al.inputtime <= '"+escapeSql(endDate)+" 23:59:59' ");
			}
			staticStr.append(" )a");
			
			str.append(staticStr.toString());
			str.append(" where ROWNUM <= '"+((Integer.parseInt(pageNo)+1)*Integer.parseInt(pageSize))+"' ) where rn >'"+(Integer.parseInt(pageNo)*Integer.parseInt(pageSize))+"'");

			System.out.println("commisonInfoQueryNew:"+str.toString());
			System.out.println("commisonInfoQueryNew:"+staticStr.toString());
			
			String count = sqlca.getString("select count(*) from "+staticStr.toString());
			String totalPage = "";
			if(count != null && !"".equals(count) && Integer.parseInt(count) > 0){
				int totalCount = Integer.parseInt(count);
				int pSize = Integer.parseInt(pageSize);
				if((totalCount%pSize) == 0){
					totalPage = String.valueOf((totalCount/pSize));
				}else{
					totalPage = String.valueOf((totalCount/pSize + 1));
				}
			}
			
			ps = sqlca.conn.prepareStatement(str.toString());
			rs = ps.executeQuery();

			while (rs.next()) {
				Map map = new HashMap();
				map.put("CUSTOMERNAME", rs.getString("customername"));
				map.put("COMMSIONTYPE", rs.getString("rewardtype"));
				// The amount is concatenated with a currency suffix, so a null rewardamont becomes
				// the text null followed by that suffix.
				map.put("COMMISIONAMOUNT", rs.getString("rewardamont")+"元");
				resultlist.add(map);
			}

			// This method reports rows under DETAILARRAY in both the success and the failure
			// branch.
			returnMap.put("DETAILARRAY", resultlist);
			returnMap.put("TOTALPAGES", totalPage);
			returnMap.put("TOTALELEMENTS", count);
			returnMap.put("RetCode", "SUC000");
			returnMap.put("RetMsg", "成功");
		} catch (Exception e) {
			returnMap.put("DETAILARRAY", null);
			returnMap.put("TOTALPAGES", 0);
			returnMap.put("TOTALELEMENTS", 0);
			returnMap.put("RetCode", "F00001");
			returnMap.put("RetMsg", "失败");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return returnMap;
	}
	
	/**
	 * 逾期信息查询
	 * 
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public Map<String, Object> overDueInfoQuery(String userId,
			String startDate, String endDate, String pageNo,
			String pageSize) {

		List resultlist = new ArrayList();
		Map returnMap = new HashMap();
		
		
		Transaction sqlca = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		
		
		
		try {

			if (pageNo.equals(""))
				pageNo = "0";
			if (pageSize.equals(""))
				pageSize = "20";
			
			sqlca = StringTools.getSqlca();
			
			StringBuffer str = new StringBuffer();
			
			str.append("select * from( ");
			str.append("select a.*, ROWNUM rn from  (");
			// Three nested levels. The innermost, c, gathers distinct (putoutno, sterm,
			// putoutdate, phone, name) rows for the user's applications. The middle level, b,
			// picks the highest loanback_status serialno per putoutno and term. The outer level
			// sums, for that serialno, the amounts due minus the amounts paid across six charge
			// kinds. overDueDay is the day difference between the first ten characters of
			// inputtime and paydate, so an inputtime ten days after paydate gives 10.
			String sql = "select a.serialno,\n"
					+ "       a.sterm,\n"
					+ "       b.putoutdate,\n"
					+ "       b.mobiletelephone,b.fullname,\n"
					+ "       trunc(to_date(substr(inputtime, 0, 10), 'yyyy/mm/dd')) -\n"
					+ "       trunc(to_date(paydate, 'yyyy/mm/dd')) overDueDay,\n"
					+ "       sum(a.payoverduecorp - a.actualoverduecorp + a.payinte -\n"
					+ "           a.actualinte + a.payinnerinte - a.actualinnerinte +\n"
					+ "           a.payinnerintefine - a.actualinnerintefine + a.PayOutInteFine -\n"
					+ "           a.ActualOutInteFine + a.Payoutinte - a.actualoutinte) as overloansum\n"
					+ "  from loanback_status a,\n"
					+ "       (select max(a.serialno) serialno,\n"
					+ "               a.putoutno,\n"
					+ "               a.sterm,\n"
					+ "               c.putoutdate,\n"
					+ "               c.mobiletelephone,c.fullname\n"
					+ "          from loanback_status a,\n"
					+ "               (select ls.putoutno,\n"
					+ "                       ls.sterm,\n"
					+ "                       al.putoutdate,\n"
					+ "                       ii.mobiletelephone,ii.fullname\n"
					+ "                  from loanback_status ls, apply_loan_info al, ind_info ii\n"
					+ "                 where al.customerid = ii.customerid\n";
			// The optional date bounds go into the innermost WHERE, which still needs the
			// conditions appended next, so each fragment starts with and and ends with a newline.
			if(!"".equals(startDate)){
				sql = sql + " and ls.inputtime >= '"+escapeSql(startDate)+" 00:00:00' \n";
			}
			if(!"".equals(endDate)){
				sql = sql + " and ls.inputtime <= '"+escapeSql(endDate)+" 23:59:59' \n";
			}
			sql = sql + "                   and ls.applyserialno = al.serialno\n"
					+ "                   and al.userid = '"+escapeSql(userId)+"'\n"
					+ "                 group by ls.putoutno,\n"
					+ "                          ls.sterm,\n"
					+ "                          al.putoutdate,\n"
					+ "                          ii.mobiletelephone,ii.fullname) c\n"
					+ "         where a.putoutno = c.putoutno\n"
					+ "         group by a.putoutno, a.sterm, c.putoutdate, c.mobiletelephone,c.fullname) b\n"
					+ " where a.serialno = b.serialno\n"
					+ " group by a.serialno,\n"
					+ "          a.sterm,\n"
					+ "          b.putoutdate,\n"
					+ "          b.mobiletelephone,b.fullname,\n"
					+ "          trunc(to_date(substr(inputtime, 0, 10), 'yyyy/mm/dd')) -\n"
					+ "          trunc(to_date(paydate, 'yyyy/mm/dd'))\n"
					+ " order by a.serialno, a.sterm, b.putoutdate";
			
			str.append(sql);
			// Closes the parenthesis opened in the "from  (" fragment above and aliases it a; sql
			// itself carries no alias, which is why the count query wraps it in its own
			// parentheses.
			str.append(" )a");
			str.append(" where ROWNUM <= '"+((Integer.parseInt(pageNo)+1)*Integer.parseInt(pageSize))+"' ) where rn > '"+(Integer.parseInt(pageNo)*Integer.parseInt(pageSize))+"'");

			System.out.println("overDueInfoQuery sb:"+str.toString());
			System.out.println("overDueInfoQuery sql:"+sql.toString());
			
			String count = sqlca.getString("select count(*) from ( "+sql.toString()+" )");
			String totalPage = "";
			// As in the commission queries, an empty result leaves TOTALPAGES as "".
			if(count != null && !"".equals(count) && Integer.parseInt(count) > 0){
				int totalCount = Integer.parseInt(count);
				int pSize = Integer.parseInt(pageSize);
				if((totalCount % pSize) == 0){
					totalPage = String.valueOf((totalCount/pSize));
				}else{
					totalPage = String.valueOf((totalCount/pSize + 1));
				}
			}
			
			ps = sqlca.conn.prepareStatement(str.toString());
			rs = ps.executeQuery();

			while (rs.next()) {
				Map map = new HashMap();
				map.put("SERIALNO",DataConvert.toString(rs.getString("serialno")));
				map.put("CUSTOMERNAME",DataConvert.toString(rs.getString("fullname")));
				map.put("OVERDUEDAYS",DataConvert.toString(rs.getString("overDueDay")));
				map.put("OVERDUEAMOUNT",DataConvert.toString(rs.getString("overloansum")));
				map.put("PUTOUTDATE",DataConvert.toString(rs.getString("putoutdate")));
				map.put("MOBILENO",DataConvert.toString(rs.getString("mobiletelephone")));
				resultlist.add(map);
			}
			returnMap.put("CONTENT", resultlist);
			returnMap.put("TOTALPAGES", totalPage);
			returnMap.put("TOTALELEMENTS", count);
			returnMap.put("RetCode", "SUC000");
			returnMap.put("RetMsg", "成功");
		} catch (Exception e) {
			returnMap.put("RetCode", "F00001");
			returnMap.put("RetMsg", "失败");
			returnMap.put("CONTENT", null);
			returnMap.put("TOTALPAGES", 0);
			returnMap.put("TOTALELEMENTS", 0);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					// Here the underlying connection is closed directly instead of calling
					// disConnect, and only SQLException is caught around the closes.
					sqlca.conn.close();
				}
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
		return returnMap;
	}
	
	/**
	 * 获取规定日期内放款总额
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String putOutAmountQuery(String userId,
			String startDate, String endDate) {
		
		Transaction sqlca = null;
		PreparedStatement ps = null;
		
		// Stays null when the query throws, so callers get null rather than an error code; the
		// method returns no RetCode.
		String amount = null;
		try {
			sqlca = StringTools.getSqlca();
			
			StringBuffer sb = new StringBuffer();
			// nvl turns the sum over zero matching rows into 0, so a user with no loans gets "0".
			// The date bounds here filter on putoutdate, not inputtime.
			sb.append("SELECT nvl(sum(PUTOUTAMOUNT),0) AS AA FROM apply_loan_info ali where ali.userid = '"+escapeSql(userId)+"'");
			if(!"".equals(startDate)){
				sb.append(" and ali.putoutdate >= '"+escapeSql(startDate)+" 00:00:00' ");
			}
			if(!"".equals(endDate)){
				sb.append(" and ali.putoutdate <= '"+escapeSql(endDate)+" 23:59:59' ");
			}
			amount = sqlca.getString(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.conn.close();
				}
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
		return amount;
	}
	
	/**
	 * 获取面签机构
	 * @return
	 */
	public Map<String, Object> imageTypeQuery(){
		
		// Builds nested data: each city carries the credit organisations configured for its areas,
		// each organisation carries its image types, and each city also carries its interview
		// centres.
		Map returnMap = new HashMap();
		List cityList = new ArrayList();
		List creditList = new ArrayList();
		String rtnCode = "SUC000";
		String rtnMsg = "成功";
		
		Transaction sqlca = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		
		PreparedStatement ps4 = null;
		ResultSet rs4 = null;
		
		try {
			
			sqlca = StringTools.getSqlca();
			StringBuffer sb = new StringBuffer();
			// Every org_info row except orgid 1 becomes one city entry, in sortno order.
			sb.append("select oi.orgid,oi.orgname city,oi.status,oi.sortno from org_info oi where orgid <> 1 order by sortno ");
			ps = sqlca.conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				Map map = new HashMap();
				String cityCode = DataConvert.toString(rs.getString("orgid"));
				map.put("CITYCODE", DataConvert.toString(rs.getString("orgid")));
				map.put("CITYNAME", DataConvert.toString(rs.getString("city")));
				map.put("STATUS", DataConvert.toString(rs.getString("status")));
				map.put("SORTNO", DataConvert.toString(rs.getString("sortno")));
				// 获取大区编号
				StringBuffer sb2 = new StringBuffer();
				// Matches areas whose orgid contains cityCode as a substring, so code 12 also
				// matches an orgid containing 123. Only areas whose loginflag equals the literal
				// in the query are used.
				sb2.append("select ai.serialno from area_info ai where ai.loginflag ='允许' and ai.orgid like '%" + cityCode + "%'");

				// The previous city's area cursor and statement are closed before being replaced,
				// so at most one pair stays open; the last pair is closed in finally.
				if (rs2 != null)
					rs2.close();
				if (ps2 != null)
					ps2.close();
				ps2 = sqlca.conn.prepareStatement(sb2.toString());
				rs2 = ps2.executeQuery();

				while (rs2.next()) {

					String areaNoStr = DataConvert.toString(rs2.getString("serialno"));

					StringBuffer sb3 = new StringBuffer();
					// Each allowed area selects the organisations whose applicableregion contains
					// its serial number, so an organisation listed for two areas of the same city
					// is added to creditList twice.
					sb3.append("select cqo.needimage, cqo.currenstate,cqo.serialno,cqo.orgname,IntermediaryType from query_org_configure cqo where cqo.applicableregion like '%" + areaNoStr + "%'");

					if (rs3 != null)
						rs3.close();
					if (ps3 != null)
						ps3.close();
					ps3 = sqlca.conn.prepareStatement(sb3.toString());
					rs3 = ps3.executeQuery();

					// Restarts at 0 for every area, not for every city, so SORTNO values repeat
					// within one city.
					int nosort = 0;
					
					while (rs3.next()) {

						Map map1 = new HashMap();
						map1.put("CREDITORGID", DataConvert.toString(rs3.getString("serialno")));
						map1.put("CREDITORGNAME", DataConvert.toString(rs3.getString("orgname")));
						String status_a = DataConvert.toString(rs3.getString("currenstate"));
						// Drops the first character of currenstate; an empty value throws
						// StringIndexOutOfBoundsException, which fails the whole call with F00001.
						status_a = status_a.substring(1);
						map1.put("STATUS", status_a);
						// nosort is incremented here and again after the image list is built, so
						// SORTNO within one area runs 1, 3, 5 and so on.
						nosort = nosort + 1;
						map1.put("SORTNO", nosort);
						map1.put("TYPE", DataConvert.toString(rs3.getString("IntermediaryType")));
						// 获取某机构下允许的影像
						String imageCode = DataConvert.toString(rs3.getString("needimage"));
						System.out.println(cityCode + "|" + imageCode);

						// 根据影像代码拼装ImageList
						List imageList = getImageListByOrgID(sqlca, imageCode);

						// getImageListByOrgID runs on this same Transaction and closes only its
						// own statements, so the connection stays usable for the next queries.
						map1.put("IMAGEARRAY", imageList);
						nosort = nosort + 1;
						creditList.add(map1);
					}
				}
				// creditList has collected organisations across all areas of this city before it
				// is attached here.
				map.put("CREDITARRAY", creditList);
				
				
				StringBuffer sb4 = new StringBuffer();
				// Interview centres belong to a city when BELONGORG equals its code exactly,
				// unlike the substring match used for areas.
				sb4.append("select CENTERID,CENTERNAME,ADDRESS from signcenter_info  where BELONGORG='" + cityCode + "'");
				
				System.out.println("======"+sb4.toString());
				if (rs4 != null)
					rs4.close();
				if (ps4 != null)
					ps4.close();
				ps4 = sqlca.conn.prepareStatement(sb4.toString());
				rs4 = ps4.executeQuery();
				List centerList = new ArrayList();
				while(rs4.next()){
					Map map4 = new HashMap();
					map4.put("CENTERID", DataConvert.toString(rs4.getString("CENTERID")));
					map4.put("CENTERNAME", DataConvert.toString(rs4.getString("CENTERNAME")));
					map4.put("ADDRESS", DataConvert.toString(rs4.getString("ADDRESS")));
					centerList.add(map4);
				}
				map.put("INTERVIEWCENTER", centerList);
				
				
				cityList.add(map);
				System.out.println(cityCode + "|" + cityList.toArray().toString());
				// A fresh list is assigned after the city map is stored, so the stored map keeps
				// its own organisations and the next city starts empty.
				creditList = new ArrayList();
			}
			// Set only on success, so a failed call returns a map holding just RetCode and RetMsg.
			returnMap.put("CITYARRAY", cityList);

		} catch (Exception e) {
			rtnCode = "F00001";
			rtnMsg = "获取数据时发生错误";
			e.printStackTrace();
		} finally {
			// Three separate try blocks, so an error closing the inner cursors still lets the
			// outer cursor and the connection close. Any close error overwrites RetCode and RetMsg
			// even after a successful query.
			try {
				if (rs3 != null) {
					rs3.close();
				}
				if (ps3 != null) {
					ps3.close();
				}
			} catch (SQLException e) {
				rtnCode = "F00001";
				rtnMsg = "关闭数据库连接错误";
				e.printStackTrace();
			}
			try {
				if (rs2 != null) {
					rs2.close();
				}
				if (rs4 != null) {
					rs4.close();
				}
				if (ps2 != null) {
					ps2.close();
				}
				if(ps4 != null)
					ps4.close();
			} catch (SQLException e) {
				rtnCode = "F00001";
				rtnMsg = "关闭数据库连接错误";
				e.printStackTrace();
			}
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.conn.close();
				}
			} catch (SQLException e2) {
				rtnCode = "F00001";
				rtnMsg = "关闭数据库连接错误";
				e2.printStackTrace();
			}

		}
		
		// Written after the finally block so that codes changed during cleanup reach the response.
		returnMap.put("RetCode", rtnCode);
		returnMap.put("RetMsg", rtnMsg);
		return returnMap;
	}
	
	/**
	 * @param sqlca
	 * @param imageCode
	 * @return
	 */
	public List<Map<String, Object>> getImageListByOrgID(Transaction sqlca, String imageCode) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		// imageCode.split runs before the try, so a null imageCode throws NullPointerException to
		// the caller, which imageTypeQuery turns into the F00001 response.
		List list = new ArrayList();

		// 影像代码以@分隔
		String[] arr = imageCode.split("@");

		try {

			int nosort = 0;
			// Leading or doubled @ separators produce empty pieces that are skipped, so "@A@@B"
			// queries only A and B; split already drops trailing empty pieces.
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equals(""))
					continue;
				StringBuffer sb = new StringBuffer();
				// One query per code, looking up the ImageType entries in code_library; a code
				// with no entry adds nothing, and results keep the order the codes have in
				// imageCode.
				sb.append("select itemno,itemname from code_library where codeno='ImageType' and itemno = '"+arr[i]+"'");
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();

				ps = sqlca.conn.prepareStatement(sb.toString());
				rs = ps.executeQuery();
				while (rs.next()) {
					Map map = new HashMap();
					map.put("IMAGETYPE", DataConvert.toString(rs.getString("itemno")));
					map.put("IMAGENAME", DataConvert.toString(rs.getString("itemname")));
					map.put("STATUS", "1");
					// SORTNO counts from 1 across all codes of this call, while STATUS is fixed at
					// "1" for every image.
					nosort = nosort + 1;
					map.put("SORTNO", nosort);

					list.add(map);
				}

			}

		} catch (SQLException e) {
			// Only SQLException is caught here, so a failing lookup returns the images collected
			// so far instead of an exception.
			e.printStackTrace();
		} finally {
			// Closes only its own cursor and statement; the Transaction belongs to the caller.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}

		return list;
	}
	
	/**
	 * 渠道推单结果查询 0-全部 1-个人  2-下级
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Map<String, Object> recommendResult(String userId, 
			String startDate, String endDate, String loginName,
			String customerName, String pageSize, String pageNo){
		Map returnMap = new HashMap();
		List resultList = new ArrayList();
		
		
		Transaction sqlca = null;
		ASResultSet rs1 = null;
		ASResultSet rs2 = null;
		
		String tempPageNo = "0";
		
		try {
			// pageNo and pageSize are not defaulted here, so a blank value throws
			// NumberFormatException in the paging step and produces the failure map. Note that
			// pageSize comes before pageNo in this method's parameters.
			sqlca = StringTools.getSqlca();
			// qdmanagementflag "1" maps obj to "2", meaning all users of the channel with an
			// optional loginName filter. Any other value maps it to "1", meaning the caller's own
			// records. If the user row is missing, obj stays "1" and channelCode stays "".
			String sql_temp = "select ui.qdmanagementflag,ui.qdsalemanflag,ui.channelcode from user_information ui where ui.id ='"+escapeSql(userId)+"'";
			rs1 = sqlca.getASResultSet(sql_temp);
			String obj = "1";
			String channelCode = "";
			if(rs1.next()){
				obj = DataConvert.toString(rs1.getString("qdmanagementflag"));
				channelCode = DataConvert.toString(rs1.getString("channelcode"));
				if("1".equals(obj))
					obj = "2";
				else
					obj = "1";
			}
			
			// findSaleSql always applies both date bounds and the channel code, and the same SQL
			// feeds both the count and the page query.
			String sql = findSaleSql(userId, customerName, obj, channelCode, startDate, endDate, loginName);
			
			//获取规定日期内符合查询条件的记录数
			String count = sqlca.getString("select count(1) from ("+sql+")");
			
			
			//获取分页查询结果集
			rs2 = sqlca.getASResultSet("select * from (select row_.*,rownum rn from ("+sql+") row_ where rownum<="+((Integer.parseInt(pageNo)+1)*Integer.parseInt(pageSize))+")  where rn> "+(Integer.parseInt(pageNo)*Integer.parseInt(pageSize)));

			while(rs2.next()){
				
				Map map = new HashMap();
				map.put("CUSNAME", DataConvert.toString(rs2.getString("customername")));
				map.put("CELLPHONE", DataConvert.toString(rs2.getString("mobiletelephone")));
				String putoutdate =DataConvert.toString(rs2.getString("putoutdate")); 
				map.put("PUTOUTDATE", putoutdate);
				map.put("PRODUCTNAME", DataConvert.toString(rs2.getString("businesstypename")));
				map.put("AMOUNT", DataConvert.toString(rs2.getString("highloanablefund")));
				map.put("COMISSION", DataConvert.toString(rs2.getString("precommission")));
				map.put("INTERVIEWFLAG", DataConvert.toString(rs2.getString("issign")));
				map.put("USERNAME", DataConvert.toString(rs2.getString("realname")));
				
				resultList.add(map);
			}
			returnMap.put("CONTENT", resultList);
			// 根据数据库查询结果，计算总页数
			returnMap.put("TOTALPAGES",(int) Math.ceil(Double.parseDouble(count) / Double.parseDouble(pageSize)));
			// TOTALPAGES above is an int from a ceiling, so count 45 with pageSize 20 gives
			// ceil(2.25) = 3, while TOTALELEMENTS stays the count string.
			returnMap.put("TOTALELEMENTS",count);
			returnMap.put("RetCode","SUC000");
			returnMap.put("RetMsg","成功");
			
		} catch (Exception e) {
			e.printStackTrace();
			returnMap.put("CONTENT", null);
			// The failure branch writes NUMBEROFELEMENTS rather than TOTALPAGES.
			returnMap.put("NUMBEROFELEMENTS", 0);
			returnMap.put("TOTALELEMENTS", 0);
			returnMap.put("RetCode", "F00001");
			returnMap.put("RetMsg", "失败");
		}finally{
			try{
				// Result sets are closed before the Transaction disconnects.
				if(rs2 != null)
					rs2.close();
				if(rs1 != null)
					rs1.close();
				if(sqlca != null)
					sqlca.disConnect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return returnMap;
	}
	
	/**
	 * @param userId
	 * @param customerName
	 * @param obj
	 * @param channelCode
	 * @param startDate
	 * @param endDate
	 * @param loginName
	 * @return
	 */
	public String findSaleSql(String userId, String customerName, String obj, String channelCode, String startDate, String endDate, String loginName){
		StringBuffer sb = new StringBuffer("");
		// The CASE columns derive display values. A score of L or a set reject gives a no-product
		// label. Otherwise a checked business_result supplies the product type and amount, and a
		// type-4 notice gives a pending label. issign maps loanstatus '40' and above except '80'
		// and '90' to one label, exactly '80' to another, and exactly '30' to a third; anything
		// else is empty. loanstatus is compared as a string, character by character. The (+)
		// markers are Oracle outer joins, so applications with no business_result, scorecard or
		// notice row still appear, with nulls in those columns.
		sb.append("select ci.customername,"+
					"       ii.mobiletelephone,"+
					"       al.putoutdate,"+
					"       case when (sc.finalscorelevel = 'L' or al.reject is not null) then '无合适产品' when ((sc.finalscorelevel = 'H' or sc.scorelevel = 'S' or sc.finalscorelevel = 'M') and br.businesstypename is not null) then br.businesstypename when ((sc.finalscorelevel = 'H' or sc.scorelevel = 'S' or sc.finalscorelevel = 'M') and nm.applyserilano is not null) then '流水贷' else '' end as businesstypename,"+
					"       case when (sc.finalscorelevel = 'L' or al.reject is not null) then '无产品' when br.highloanablefund is not null then br.highloanablefund || '万元' when ((sc.finalscorelevel = 'H' or sc.finalscorelevel = 'S' or sc.finalscorelevel = 'M') and nm.applyserilano is not null) then '待核定' else '' end as highloanablefund,"+
					"       case when ((sc.finalscorelevel = 'H' or sc.scorelevel = 'S' or sc.finalscorelevel = 'M') and  nm.applyserilano is not null) then '待核定' when al.precommission is not null then al.precommission || '元'else '' end as precommission,"+
					"       (case when al.loanstatus >= '40' and al.loanstatus not in ('80', '90') then  '已面签' when al.loanstatus = '80' then '已失效' when al.loanstatus = '30' then '待面签' else '' end) as issign,ui.realname "+ 
					"  from apply_loan_info al,"+
					"       customer_info ci,"+
					"       ind_info ii,"+
					"       (select * from business_result b where b.checked = '1') br,"+
					"       (select n.applyserilano from notice_message n where n.messagetype = '4') nm,"+
					"       scorecard_consule sc,user_information ui"+
					" where ci.customerid = al.customerid"+ 
					"   and ci.customerid = ii.customerid" +
					" and al.userid = ui.id "+ 
					"   and al.serialno = br.applyserialno(+)"+ 
					"   and al.serialno = sc.applyserialno(+)"+ 
					"   and al.serialno = nm.applyserilano(+)"+
					"   and al.channelcode = '"+escapeSql(channelCode)+"'");
		// Unlike the other queries, these bounds are always appended, so an empty date still
		// yields a literal that holds only the time part.
		sb.append(" and al.inputtime >= '"+escapeSql(startDate)+" 00:00:00'");
		sb.append(" and al.inputtime <= '"+escapeSql(endDate)+" 23:59:59'");
		// 个人：仅查本人推单
		if("1".equals(obj)){
			sb.append(" and al.userid = '"+escapeSql(userId)+"' ");
		}
		
		// An exact name match here, unlike the LIKE substring match in commisonInfoQueryNew.
		if(!"".equals(customerName))
			sb.append(" and ci.customername = '"+escapeSql(customerName)+"' ");
		
		// 下级：按指定用户筛选
		if("2".equals(obj) && !"".equals(loginName))
			sb.append(" and al.userid = '"+escapeSql(loginName)+"' ");
		
		// Descending serial number gives the ROWNUM wrapper in recommendResult a fixed order to
		// page through.
		sb.append(" order by al.serialno desc ");
		
		System.out.println(sb.toString());
		return sb.toString();
	}
}
