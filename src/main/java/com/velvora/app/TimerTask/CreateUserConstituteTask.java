/*
 * Builds a monthly workbook of active-user cohort tables and mails it. runOP reads the reporting
 * date from the setup table and derives the current and previous two-month windows. It counts new
 * users, then rewrites that date's rows in USER_ACTIVE_LOG and USER_CONSTITUTE. It reads the
 * stored snapshots back into the instance lists and writes them as Excel sheets attached to a
 * mail. Steps share state only through instance fields, so runOP's order is required: currentDate
 * first, buildMonth before the two-month work, the log before the constitute insert, and buildList
 * before any sheet is built.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The steps read and write the fields below instead of passing values, so each one depends on what
 * the earlier steps of runOP left in them.
 */
public class CreateUserConstituteTask extends TimerDSPC {

	
	/**
	 * Number of type '1' rows stored for currentDate, which is one per month from the fixed start
	 * month through the current month; it sets how many data columns the sheets get.
	 * buildSheetAccount2 halves this field in place.
	 */
	int cellCount = 0; // 行个数
	/**
	 * Reporting day as yyyy/mm/dd; its first seven characters, yyyy/mm, are the month key used in
	 * every query.
	 */
	String currentDate = ""; // 当前日期
	/**
	 * Count of users created in the current month with channelcode '0', kept as a string and
	 * written as usercountnew on type '1' and '2' rows.
	 */
	String newUserCount = ""; // 新增用户数
	/**
	 * Count over beginMonth and endMonth together; it is written only on the type '4' row whose
	 * label equals beginMonth-endMonth.
	 */
	String newUserCount2 = ""; //获取指定两个月的新增用户
	/**
	 * Default recipient, replaced by getEmailAddr when code_library has a matching row.
	 */
	String emailAddr = "report@mail.example"; // 邮件地址

	/**
	 * Odd and even month of the two-month window that contains currentDate, as yyyy/MM; set by
	 * buildMonth.
	 */
	String beginMonth = ""; // 开始月份
	String endMonth = ""; // 结束月份
	/**
	 * The window just before beginMonth-endMonth, also set by buildMonth.
	 */
	String lastBeginMonth = ""; // 上个开始月份
	String lastEndMonth = ""; //上个结束月份

	// 注册用户当月活跃同期群分析
	List<String> occurDateList1 = new ArrayList<String>();
	/**
	 * Parallel with the list above: index k of one belongs with index k of the other. buildList
	 * fills both ordered by occurdate and then inputtime.
	 */
	List<Integer> activeUserList1 = new ArrayList<Integer>();
	// 活跃用户月留存分析-M
	List<String> occurDateList2 = new ArrayList<String>();
	/**
	 * Same pairing for the type '2' rows.
	 */
	List<Integer> activeUserList2 = new ArrayList<Integer>();
    // 注册用户累计活跃同期群分析
	List<String> occurDateList3 = new ArrayList<String>();
	/**
	 * Same pairing for the type '3' rows.
	 */
	List<Integer> activeUserList3 = new ArrayList<Integer>();
	// 活跃用户月留存分析-2M
	List<String> occurDateList4 = new ArrayList<String>();
	/**
	 * Same pairing for the type '4' rows, whose occurdate is a two-month label.
	 */
	List<Integer> activeUserList4 = new ArrayList<Integer>();
	
	/**
	 * One entry per reporting month: that month's label and the usercountnew of its own cohort in
	 * the month's latest type '1' snapshot. These supply the row labels and the new-user column of
	 * the monthly sheets.
	 */
	List<String> sumOccurDateList = new ArrayList<String>();
	List<Integer> sumActiveUserList = new ArrayList<Integer>();
	
	/**
	 * One entry per two-month label, holding the largest usercountnew stored for it among the
	 * latest monthly type '4' snapshots.
	 */
	List<String> sumOccurDateList2 = new ArrayList<String>();
	List<Integer> sumActiveUserList2 = new ArrayList<Integer>();
	
	// 合计
	List<Integer> sumUserList = new ArrayList<Integer>();

	
	/**
	 * Always returns an empty string, because every step except buildMonth catches and prints its
	 * own exceptions.
	 */
	@Override
	public String runOP(Connection con) throws Exception {
		// 获取主日期
		buildCurrentDate(con);
		// 获取分析月份
		buildMonth();
		// 获取新增用户数
		buildNewUserCount(con);
		// Reads beginMonth and endMonth, so it depends on buildMonth having run.
		buildNewUserCountBy2Month(con);
		// 插入当期活跃用户表
		createUserActive(con);
		// 插入当期用户构成表
		createUserConstitute(con);
		// 获取相关参数
		buildList(con);
		// 获取配置表邮件地址
		getEmailAddr(con);
		// 发送活跃用户构成表
		sendSaleReportMail(con);
		
		// Drops the list references once the mail step has finished.
		occurDateList1 = null;
		activeUserList1 = null;
		occurDateList2 = null;
		activeUserList2 = null;
		sumOccurDateList = null;
		sumActiveUserList = null;
		return "";
	}

	/**
	 * 活跃用户分析报表创建及发送邮件通知
	 * 
	 * @param con
	 */
	public void sendSaleReportMail(Connection con) {
		// Errors from building the workbook or sending the mail are printed here and do not reach
		// runOP.
		try {
			// 1.创建报表
			String fileTitle = "活跃用户构成表" + currentDate.replaceAll("/", "");
			// Rerunning on the same currentDate reuses this path, so the earlier file is
			// overwritten.
			String path = "/wls/filesave/document/excel/" + fileTitle + ".xls";
			// 创建文件
			WritableWorkbook wwb = Workbook.createWorkbook(new File(path));
			// Each sheet index passed here is not below the number of sheets already created, so
			// jxl appends each new sheet and the tabs come out in call order.
			buildSheetAccount(con, currentDate, wwb,"1"); // 注册用户当月活跃同期群分析
			buildSheetAccount(con, currentDate, wwb,"3"); // 注册用户累计活跃同期群分析
			buildSheet(con, currentDate, wwb,"1"); // 注册用户活跃机构-动态
			buildSheetAccount(con, currentDate, wwb,"2"); // 活跃用户月留存分析-M
			// Must stay the last sheet built, because it halves cellCount for the rest of the run.
			buildSheetAccount2(con, currentDate, wwb,"4"); // 活跃用户月留存分析-2M
			// ---关闭文件---
			wwb.write();
			wwb.close();
			System.out.println("准备发送活跃用户构成表邮件通知。。。");
			// 2.设置邮件参数
			HashMap params = new HashMap();
			params.put("Subject", "评估神系统" + currentDate + "活跃用户构成表"); // 邮件主题
			params.put("ToAddress", emailAddr); // 收件人邮箱地址
			params.put("AttachFileNames", path); // 邮件附件
			// 3.发送报表
			MailSender mailSender = new MailSender(params);
			mailSender.mailSendWint();
			System.out.println("活跃用户构成表邮件发送通知结束。。。");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建活跃用户构成表
	 * 
	 * @param con
	 */
	public void createUserConstitute(Connection con) {
		// Any failure is printed here. A delete that has already run is not undone by this method.
		try {
			// yyyy/mm form of currentDate, used for LIKE prefixes and the generated month list.
			String month = currentDate.substring(0, 7);
			String sql;
			PreparedStatement stmt = null;
			//删除当期用户构成表
			sql = " delete USER_CONSTITUTE where inputtime = '"+currentDate+"' ";
			stmt = con.prepareStatement(sql);
			stmt.execute();
			stmt.close();
			
			//插入注册用户当月活跃同期群数据
			StringBuffer  insertSql = new StringBuffer(); 
			// One INSERT ... SELECT made of four UNION ALL branches, one for each type. Each
			// branch outer-joins its counts onto a generated list of labels, and nvl turns a
			// missing count into 0, so every month gets a row.
			insertSql.append("insert into USER_CONSTITUTE(SerialNo,inputtime,occurdate,usercountnew,usercountactive,type) ");
			// Type '1' takes users with an application in the current month, groups them by
			// registration month, and converts createdat's yyyy-mm to yyyy/mm so it matches
			// DAY_ID. CONNECT BY ROWNUM up to months_between + 1 yields one row per month, start
			// month included. For a current month three months after the start, that is four rows,
			// which is the cellCount later read back.
			insertSql.append(" select sys_guid(),'"+currentDate+"',n.DAY_ID ,'"+newUserCount+"' newUserCount,nvl(cnt, 0) cnt,'1' type from (select replace(substr(ui.createdat, 0, 7), '-', '/') createdat,  count(1) cnt from (select al.userid from apply_loan_info al where al.inputtime like '"
					+ month + "%' group by al.userid) a, user_information ui  where a.userid = ui.id and ui.channelcode = '0' "
					+ "group by substr(ui.createdat, 0, 7)) m, (SELECT TO_CHAR(ADD_MONTHS(TO_DATE('2015/07', 'YYYY/MM'), ROWNUM - 1), 'YYYY/MM') DAY_ID FROM DUAL CONNECT BY ROWNUM <="
					+ "months_between(to_date('" + month + "', 'yyyy/mm'),to_date('2015/07', 'yyyy/mm')) + 1) n where n.DAY_ID = m.createdat(+) ");
			
			//注册用户当月活跃同期群数据-M
			insertSql.append(" union all select sys_guid(),'"+currentDate+"',n.DAY_ID,'"+newUserCount+"' newUserCount,nvl(cnt, 0) cnt,'2' type from (select u.activemonth createdat,count(1) cnt from USER_ACTIVE_LOG u where u.type = '1'"
					+ " and u.inputtime = '"+currentDate+"'"
		        	+ " group by u.activemonth) m,(SELECT TO_CHAR(ADD_MONTHS(TO_DATE('2015/07', 'YYYY/MM'), ROWNUM - 1),'YYYY/MM') DAY_ID FROM DUAL CONNECT BY ROWNUM <="
		        	+ "months_between(to_date('"+month+"', 'yyyy/mm'),to_date('2015/07', 'yyyy/mm')) + 1) n where n.DAY_ID = m.createdat(+)");
			
			//注册用户累计活跃同期群数据  activemonth - id注册用户月；usercountactive - 同期活跃到当期用户数
			insertSql.append(" union all select sys_guid(),'"+currentDate+"',n.DAY_ID,'0' newUserCount,nvl(cnt, 0) cnt,'3' type from (select replace(substr(createdat,0,7),'-','/') createdat,count(1) cnt from "
					+ "(select ui.createdat,ui.id from apply_loan_info al,user_information ui  where al.userid = ui.id and ui.channelcode = '0' and al.inputtime < '"+currentDate+" 23:59:59' group by ui.createdat,ui.id) "
					+ "group by replace(substr(createdat,0,7),'-','/')) m,(SELECT TO_CHAR(ADD_MONTHS(TO_DATE('2015/07', 'YYYY/MM'), ROWNUM - 1),'YYYY/MM') DAY_ID FROM DUAL CONNECT BY ROWNUM <="
					+ "months_between(to_date('"+month+"', 'yyyy/mm'),to_date('2015/07', 'yyyy/mm')) + 1) n where n.DAY_ID = m.createdat(+) ");
			
			//注册用户累计活跃同期群-M  自2个月为组计算
			insertSql.append(" union all select sys_guid(),'"+currentDate+"', n.DAY_ID, case when n.DAY_ID = '"+beginMonth+"-"+endMonth+"' "
					+ "then '"+newUserCount2+"' else (select max(usercountnew)||'' from  USER_CONSTITUTE where occurdate = n.DAY_ID  ) end  newUserCount, nvl(cnt, 0) cnt, '4' type from "
					+ "(select u.activemonth createdat, count(1) cnt from USER_ACTIVE_LOG u where u.type = '2'  and u.inputtime = '"+currentDate+"' group by u.activemonth) m,"
					+ "(select * from (SELECT TO_CHAR(ADD_MONTHS(TO_DATE('2015/07', 'YYYY/MM'),  ROWNUM - 1), 'YYYY/MM') || '-' || TO_CHAR(ADD_MONTHS(TO_DATE('2015/07', 'YYYY/MM'), ROWNUM - 0), "
					+ "'YYYY/MM') DAY_ID FROM DUAL CONNECT BY ROWNUM <= months_between(to_date('"+endMonth+"', 'yyyy/mm'),to_date('2015/07', 'yyyy/mm'))) "
					+ "where day_Id like '%01-%' or day_Id like '%03-%' or day_Id like '%05-%' or day_Id like '%07-%' or day_Id like '%09-%' or day_Id like '%11-%') n where n.DAY_ID = m.createdat(+)");
		
			
			// The type '4' month list pairs each month with the next, e.g. 2016/03-2016/04. It has
			// months_between(endMonth, 2015/07) rows and keeps only labels whose first month is
			// odd. For endMonth 2016/04 that leaves 07-08, 09-10, 11-12, 01-02 and 03-04. The
			// current pair takes newUserCount2, and older pairs reuse the largest usercountnew
			// already stored under the same label.
			System.out.println(insertSql.toString());
			// Type '2' counts the type '1' USER_ACTIVE_LOG rows that createUserActive wrote for
			// currentDate, grouped by activemonth. Type '3' counts distinct users with any
			// application up to the end of currentDate, grouped by registration month, and stores
			// usercountnew as '0'.
			stmt = con.prepareStatement(insertSql.toString());
			stmt.execute();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送失败!");
		}
	}

	
	//创建表格
	public void buildSheet(Connection con,String date,WritableWorkbook wwb,String type) throws Exception{
		// Without a date no sheet is added, and the caller continues with the next sheet.
		if (date == null || "".equals(date)) {
			return;
		}
		// Holds the type's values placed by matching dates, with a totals row at the bottom.
		WritableSheet sheet = wwb.createSheet("注册用户活跃机构分析", 2);
		WritableFont wf = new WritableFont(WritableFont.ARIAL, 11,
				WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		// A single format, centred with a thin black border, is used for every cell written here.
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setAlignment(Alignment.CENTRE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		//设置行一内容
		String[] intiTitle2 = new String[]{"","月新增用户数","当月活跃用户数"};

		WritableCellFormat  oneCellFormat = new WritableCellFormat();
		oneCellFormat.setAlignment(Alignment.CENTRE);
		// Row 0 holds the three titles, and column 1 is widened to 15 characters.
		for (int i = 0; i < intiTitle2.length; i++) {
			if(i==1)
				sheet.setColumnView(i,15);
			sheet.addCell(new Label(i, 0, intiTitle2[i], wcf));
		}
		
		List<String> occurDates = new ArrayList<String>();
		List<Integer> activeUser = new ArrayList<Integer>();
		// Only "1" selects the type '1' lists; any other value selects the type '2' lists.
		if("1".equals(type)){
			occurDates = occurDateList1;
			activeUser = activeUserList1;	
		}else{
			occurDates = occurDateList2;
			activeUser = activeUserList2;	
		}
		// Starts as the first month of the generated month list, so the first entry counts as a
		// continuation.
		String lastOccurDate = "2015/07";
		String occurDate = "";
		int curTotalSum = 0;
		int occurDateIndex = 0;
		int activeCount = 0;
		int sumCount = 0;
		// Row i+1 describes sumOccurDateList entry i-1. That month's label also heads column i+1
		// in row 1, so row and column labels run over the same months.
		for(int i= 1 ; i < cellCount + 2; i++){
			//行号,列号
			if(i < cellCount){
				// Fills the remaining row 0 cells so that the merged title range is bordered
				// throughout.
				sheet.addCell(new Label(i + 2, 0, "", wcf));	
			}
			if (i <= sumOccurDateList.size()) {
				occurDate = sumOccurDateList.get(i - 1);
				int activeCount2 = sumActiveUserList.get(i - 1);
				sumCount = sumCount + activeCount2;
				sheet.addCell(new Label(i + 1, 1, occurDate, wcf));
				sheet.addCell(new Label(0,  i + 1, occurDate, wcf));
				sheet.addCell(new jxl.write.Number(1, i + 1, activeCount2, wcf));
				int curActiveSum = 0;
				// A single cursor, occurDateIndex, walks occurDates across all rows. At column l+2
				// the current entry is written and consumed only when l+1 >= i and its month
				// equals the month seen just before. Otherwise 0 is written, the entry is kept and
				// its month is recorded, so it can match at the next column. In row i=2, column 2
				// always gets 0, and consumption starts at column 3.
				for (int l = 0; l < cellCount; l++) {
					if (occurDateIndex < occurDates.size()) {
						String occurDate2 = occurDates.get(occurDateIndex);
						int  activeCount3 = activeUser.get(occurDateIndex);
						if (l + 1 >= i && occurDate2.equals(lastOccurDate)) {
							occurDateIndex++;
							curActiveSum = curActiveSum + activeCount3;
							sheet.addCell(new jxl.write.Number(l + 2, i + 1, activeCount3, wcf));
						} else {
							sheet.addCell(new jxl.write.Number(l + 2, i + 1, 0, wcf));
						}
						lastOccurDate = occurDate2;
					}
				}
			}
		}
		//结尾合计
		sheet.addCell(new Label(0,cellCount + 2, "合计", wcf));
		// Row cellCount+2 holds the totals, with the sum of the new-user counts in column 1.
		sheet.addCell(new jxl.write.Number(1,cellCount + 2, sumCount, wcf));
		ResultSet rs=null;
		List<Integer> SumActiveList = new ArrayList<Integer>();
		// For each reporting month, this sums usercountactive over the latest snapshot of the
		// given type, in time order. The loop below reads one total per data column, so it needs
		// at least cellCount results.
		String sql = "select sum(u.usercountactive) usercountactive, u.inputtime from USER_CONSTITUTE u where type = '"+type+"'" +
				" and u.inputtime in (select max(inputtime) inputtime from USER_CONSTITUTE u where type = '"+type+"'" +
				"  group by substr(u.inputtime, 0, 7)) group by u.inputtime order by u.inputtime ";
		PreparedStatement pStmt = con.prepareStatement(sql);
		rs = pStmt.executeQuery();
		while(rs.next()){
			//循环获取
			SumActiveList.add(DataConvert.toInt(rs.getString("usercountactive")));
		}
		if (rs != null)
			rs.close();
		if (pStmt != null)
			pStmt.close();
		for(int l = 0; l < cellCount; l++){
			sheet.addCell(new jxl.write.Number(l+2, cellCount + 2, SumActiveList.get(l), wcf));
		}
		//合并
		sheet.mergeCells(0, 0, 0, 1);
		// Columns 0 and 1 each span header rows 0–1, and the active-user title spans columns 2
		// through cellCount+1.
		sheet.mergeCells(1, 0, 1, 1);
		// Uses the current cellCount, so this has to run before buildSheetAccount2 halves it.
		sheet.mergeCells(2, 0, cellCount + 1, 0);

	}
	
	/**
	 * Writes one cohort sheet for type "1", "2" or "3". The type picks the sheet name, the insert
	 * index and the lists; type "1" is the default name at index 1.
	 */
	public void buildSheetAccount(Connection con,String date,WritableWorkbook wwb,String type) throws Exception{
		PreparedStatement stmt=null;
		ResultSet rs=null;
		// Returns before creating the sheet when there is no date.
		if (date == null || "".equals(date)) {
			return;
		}
		int  sheetNumber = 1;
		String sheetName = "注册用户当月活跃同期群分析";
		// Type "2" goes to index 4 and type "3" to index 2.
		if("2".equals(type)){
			sheetName = "活跃用户月留存分析-M";
			sheetNumber = 4;
		}
		if("3".equals(type)){
			sheetName = "注册用户累计活跃同期群分析";
			sheetNumber = 2;
		}
		WritableSheet sheet = wwb.createSheet(sheetName, sheetNumber);
		WritableFont wf = new WritableFont(WritableFont.ARIAL, 11,
				WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setAlignment(Alignment.CENTRE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		//设置单元格内容
		String[] intiTitle2 = new String[]{"","月新增用户数","当月活跃用户数"};

		WritableCellFormat  oneCellFormat = new WritableCellFormat();
		oneCellFormat.setAlignment(Alignment.CENTRE);
		for (int i = 0; i < intiTitle2.length; i++) {
			if(i==1)
				sheet.setColumnView(i,15);
			sheet.addCell(new Label(i, 0, intiTitle2[i], wcf));
		}
		
		List<String> occurDates = new ArrayList<String>();
		List<Integer> activeUser = new ArrayList<Integer>();
		// For any other type the lists stay empty, so only labels and new-user counts are written.
		if("1".equals(type)){
			occurDates = occurDateList1;
			activeUser = activeUserList1;	
		}
		if("2".equals(type)){
			occurDates = occurDateList2;
			activeUser = activeUserList2;	
		}
		if("3".equals(type)){
			occurDates = occurDateList3;
			activeUser = activeUserList3;	
		}
		String lastOccurDate = "2015/07";
		String occurDate = "";
		int curTotalSum = 0;
		int curActiveSum = 0;
		int activeCount = 0;
		int sumCount = 0;
		// Row 1 labels the data columns +0, +1 and so on, counting months after registration. Rows
		// 2 onward carry each month label and its new-user count from sumOccurDateList.
		for(int i= 1 ; i < cellCount + 2; i++){
			//行号,列号
			if(i < cellCount){
				sheet.addCell(new Label(i + 2, 0, "", wcf));	
			}
			if (i <= sumOccurDateList.size()) {
				occurDate = sumOccurDateList.get(i - 1);
				int activeCount2 = sumActiveUserList.get(i - 1);
				sumCount = sumCount + activeCount2;
				sheet.addCell(new Label(i + 1, 1, "+"+String.valueOf(i-1), wcf));
				sheet.addCell(new Label(0,  i + 1, occurDate, wcf));
				sheet.addCell(new jxl.write.Number(1, i + 1, activeCount2, wcf));
			}
		}
		int i = 2;
		int l = 2;
		// Placement starts at row 2, column 2. Consecutive entries with the same occurdate fill
		// one row to the right, and a new occurdate moves down one row and back to column 2. For
		// example, (m1,5), (m1,3), (m2,4) gives 5 and 3 on row 2, then 4 on row 3. Rows come out
		// in time order because buildList sorts by occurdate and then inputtime.
		for(int k = 0 ; k < occurDates.size(); k ++){
			String occurDate2 = occurDates.get(k);
			int activeCount3 = activeUser.get(k);
			if(lastOccurDate.equals(occurDate2)){
				sheet.addCell(new jxl.write.Number(l, i, activeCount3, wcf));
			}else{
				i = i + 1;
				l = 2;
				sheet.addCell(new jxl.write.Number(l, i, activeCount3, wcf));
			}
			l = l + 1;
			lastOccurDate = occurDate2;	
		}
		
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();
		//合并
		sheet.mergeCells(0, 0, 0, 1);
		// Same header merges as in buildSheet, spanning cellCount+1 columns.
		sheet.mergeCells(1, 0, 1, 1);
		sheet.mergeCells(2, 0, cellCount + 1, 0);

	}

	
	//生成标签 活跃用户月留存分析-2M
	public void buildSheetAccount2(Connection con,String date,WritableWorkbook wwb,String type) throws Exception{
		PreparedStatement stmt=null;
		ResultSet rs=null;
		if (date == null || "".equals(date)) {
			return;
		}
		// Insert index 5; it is the last sheet created.
		WritableSheet sheet = wwb.createSheet("活跃用户月留存分析-2M", 5);
		WritableFont wf = new WritableFont(WritableFont.ARIAL, 11,
				WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setAlignment(Alignment.CENTRE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		//设置单元格内容
		String[] intiTitle2 = new String[]{"","月新增用户数","当月活跃用户数"};
		WritableCellFormat  oneCellFormat = new WritableCellFormat();
		oneCellFormat.setAlignment(Alignment.CENTRE);
		for (int i = 0; i < intiTitle2.length; i++) {
			if(i==1)
				sheet.setColumnView(i,15);
			sheet.addCell(new Label(i, 0, intiTitle2[i], wcf));
		}
		// Starts as the first two-month label, so entries of the first pair stay on row 2.
		String lastOccurDate = "2015/07-2015/08";
		String occurDate = "";
		int curTotalSum = 0;
		int curActiveSum = 0;
		int activeCount = 0;
		int sumCount = 0;
	
		List<String> occurDates = new ArrayList<String>();
		List<Integer> activeUser = new ArrayList<Integer>();
		// Always uses the type '4' lists, whatever type is passed.
		occurDates = occurDateList4;
		activeUser = activeUserList4;	
		
		// 按两个月一组计算列数
		if(cellCount%2==0){
			// Turns the month count into a pair count, rounding up: 9 months give 5 pairs, and 10
			// months also give 5. This writes the field itself, not a local copy.
			cellCount = cellCount/2;
		}else{
			cellCount = (cellCount+1)/2;
		}
		// Row labels and counts come from sumOccurDateList2; the +k header counts two-month steps.
		for(int i= 1 ; i < cellCount + 2; i++){
			//行号,列号
			if(i < cellCount){
				sheet.addCell(new Label(i + 2, 0, "", wcf));	
			}
			if (i <= sumOccurDateList2.size()) {
				occurDate = sumOccurDateList2.get(i - 1);
				int activeCount2 = sumActiveUserList2.get(i - 1);
				sumCount = sumCount + activeCount2;
				sheet.addCell(new Label(i + 1, 1, "+"+String.valueOf(i-1), wcf));
				sheet.addCell(new Label(0,  i + 1, occurDate, wcf));
				sheet.addCell(new jxl.write.Number(1, i + 1, activeCount2, wcf));
			}
		}
		int i = 2;
		int l = 2;
		// Same row-per-label placement as buildSheetAccount, keyed on the two-month labels.
		for(int k = 0 ; k < occurDates.size(); k ++){
			String occurDate2 = occurDates.get(k);
			int activeCount3 = activeUser.get(k);
			if(lastOccurDate.equals(occurDate2)){
				sheet.addCell(new jxl.write.Number(l, i, activeCount3, wcf));
			}else{
				i = i + 1;
				l = 2;
				sheet.addCell(new jxl.write.Number(l, i, activeCount3, wcf));
			}
			l = l + 1;
			lastOccurDate = occurDate2;	
		}
		
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();
		//合并
		sheet.mergeCells(0, 0, 0, 1);
		sheet.mergeCells(1, 0, 1, 1);
		// Uses the halved cellCount, so the title spans one column per pair.
		sheet.mergeCells(2, 0, cellCount + 1, 0);

	}
	
	/**
	 * Loads the stored snapshots into the instance lists that the sheet builders read. Each list
	 * is appended to, not cleared, first.
	 */
	public void buildList(Connection con) {
		PreparedStatement stmt_1 = null;
		ResultSet rs_1 = null;
		PreparedStatement stmt_2 = null;
		ResultSet rs_2 = null;
		PreparedStatement stmt_3 = null;
		ResultSet rs_3 = null;
		PreparedStatement stmt_4 = null;
		ResultSet rs_4 = null;
		PreparedStatement stmt_5 = null;
		ResultSet rs_5 = null;
		PreparedStatement stmt_6 = null;
		ResultSet rs_6 = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// 注册用户活跃机构-动态
            String sql = "select count(1) cnt from USER_CONSTITUTE u where type = '1' and u.inputtime = '"+currentDate+"'";
			// If the query returns no row, cellCount keeps its previous value.
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			if (rs.next()) {
				cellCount = Integer.parseInt(DataConvert.toString(rs.getString("cnt")));
	        }
			if(rs != null)
				rs.close();
			if(stmt != null)
				stmt.close();
			
			// substr(inputtime, 0, 7) groups the snapshots by yyyy/mm, and max keeps each month's
			// last one. The result is one snapshot per reporting month, ordered so that each
			// cohort's values are contiguous and in time order.
			stmt_1 = con.prepareStatement("select u.occurdate, u.usercountactive, u.inputtime from USER_CONSTITUTE u where type = '1' and u.inputtime in (select max(inputtime) inputtime from USER_CONSTITUTE u where type = '1' group by substr(u.inputtime, 0, 7))"
					+ "order by u.occurdate,u.inputtime ");
			rs_1 = stmt_1.executeQuery();
			while (rs_1.next()) {
				//循环获取
				occurDateList1.add(DataConvert.toString(rs_1.getString("occurdate")));
				activeUserList1.add(DataConvert.toInt(rs_1.getString("usercountactive")));		
			}
			if(rs_1 != null)
				rs_1.close();
			if(stmt_1 != null)
				stmt_1.close();
			
			// 活跃用户月留存分析-M
			stmt_2 = con.prepareStatement("select u.occurdate, u.usercountactive, u.inputtime from USER_CONSTITUTE u where type = '2' and u.inputtime in (select max(inputtime) inputtime from USER_CONSTITUTE u where type = '2' group by substr(u.inputtime, 0, 7))"
					+ "order by u.occurdate,u.inputtime ");
			rs_2 = stmt_2.executeQuery();
			while (rs_2.next()) {
				//循环获取
				occurDateList2.add(DataConvert.toString(rs_2.getString("occurdate")));
				activeUserList2.add(DataConvert.toInt(rs_2.getString("usercountactive")));		
			}
			if(rs_2 != null)
				rs_2.close();
			if(stmt_2 != null)
				stmt_2.close();
			
			// 注册用户累计活跃同期群分析
			stmt_3 = con.prepareStatement("select u.occurdate, u.usercountactive, u.inputtime from USER_CONSTITUTE u where type = '3' and u.inputtime in (select max(inputtime) inputtime from USER_CONSTITUTE u where type = '3' group by substr(u.inputtime, 0, 7))"
					+ "order by u.occurdate,u.inputtime ");
			rs_3 = stmt_3.executeQuery();
			while (rs_3.next()) {
				//循环获取
				occurDateList3.add(DataConvert.toString(rs_3.getString("occurdate")));
				activeUserList3.add(DataConvert.toInt(rs_3.getString("usercountactive")));		
			}
			if(rs_3 != null)
				rs_3.close();
			if(stmt_3 != null)
				stmt_3.close();
			//总用户
			stmt_4 = con.prepareStatement(" select u.inputtime,u.occurdate,u.usercountnew from USER_CONSTITUTE u,(select max(inputtime)inputtime,substr(u.inputtime,0,7)occurdate from USER_CONSTITUTE u "
					+ " where type = '1' group by substr(u.inputtime,0,7))b where type = '1' and u.inputtime = b.inputtime and u.occurdate = b.occurdate order by u.inputtime ");   
		
			rs_4 = stmt_4.executeQuery();
			while (rs_4.next()) {
				//循环获取
				sumOccurDateList.add(DataConvert.toString(rs_4.getString("occurdate")));
				sumActiveUserList.add(DataConvert.toInt(rs_4.getString("usercountnew")));		
			}
			if(rs_4 != null)
				rs_4.close();
			if(stmt_4 != null)
				stmt_4.close();
			
			// 注册用户累计活跃同期群-M 自2个月为组计算
			stmt_5 = con.prepareStatement("   select u.occurdate,u.usercountactive from USER_CONSTITUTE u where type = '4' "
					+ " and u.inputtime in (select inputtime from(select inputtime,rownum rn from (select max(u.inputtime) inputtime from USER_CONSTITUTE u "
					+ "where type = '4' group by substr(u.inputtime, 0, 7) order by inputtime )h) where mod(rn,2) = 0 union select max(u.inputtime) inputtime from USER_CONSTITUTE u " 
					+ " where type = '4' ) order by occurdate,inputtime  ");		
			rs_5 = stmt_5.executeQuery();
			while (rs_5.next()) {
				//循环获取
				occurDateList4.add(DataConvert.toString(rs_5.getString("occurdate")));
				activeUserList4.add(DataConvert.toInt(rs_5.getString("usercountactive")));		
			}
			if(rs_5 != null)
				rs_5.close();
			if(stmt_5 != null)
				stmt_5.close();
			//总用户-2M
			stmt_6 = con.prepareStatement(" select u.occurdate, max(u.usercountnew) usercountnew from USER_CONSTITUTE u,(select max(inputtime) inputtime from USER_CONSTITUTE u " +
					"where type = '4' group by substr(u.inputtime, 0, 7))b where type = '4' and u.inputtime = b.inputtime " +
					"group by u.occurdate order by u.occurdate ");
			rs_6 = stmt_6.executeQuery();
			while (rs_6.next()) {
				//循环获取
				sumOccurDateList2.add(DataConvert.toString(rs_6.getString("occurdate")));
				sumActiveUserList2.add(DataConvert.toInt(rs_6.getString("usercountnew")));	
			}
			if(rs_6 != null)
				rs_6.close();
			if(stmt_6 != null)
				stmt_6.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Closes again whatever the inline closes may have skipped after an exception; closing
			// an already-closed JDBC object has no effect.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (rs_1 != null)
					rs_1.close();
				if (stmt_1 != null)
					stmt_1.close();
				if (rs_2 != null)
					rs_2.close();
				if (stmt_2 != null)
					stmt_2.close();
				if (rs_3 != null)
					rs_3.close();
				if (stmt_3 != null)
					stmt_3.close();
				if (rs_4 != null)
					rs_4.close();
				if (stmt_4 != null)
					stmt_4.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
 
	/**
	 * 获取日期
	 * 
	 * @param con
	 */
	private void buildCurrentDate(Connection con) {
		try {
			PreparedStatement stmt;
			// Takes the first row of ploan_setup and subtracts one day from curdeductdate. A
			// deduct date on the 1st of a month yields the previous month's last day.
			stmt = con.prepareStatement(" select to_char(to_date(p.curdeductdate,'yyyy/mm/dd')-1,'yyyy/mm/dd') currentDate from ploan_setup p ");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				currentDate = DataConvert.toString(rs.getString("currentDate"));
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取新增用户总数
	 * 
	 * @param con
	 */
	private void buildNewUserCount(Connection con) {
		try {
			PreparedStatement stmt;
			// createdat is stored with dashes, so the yyyy/mm month becomes yyyy-mm for the LIKE
			// prefix.
			stmt = con.prepareStatement(" select nvl(count(*),0) newUserCount from user_information ui where ui.channelcode = '0' and ui.createdat like '"+currentDate.substring(0, 7).replace("/", "-")+"%' ");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				newUserCount = DataConvert.toString(rs.getString("newUserCount"));
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取指定2个月的新增用户总数
	 * 
	 * @param con
	 */
	private void buildNewUserCountBy2Month(Connection con) {
		try {
			PreparedStatement stmt;
			// Counts users created in either month of the current window.
			stmt = con.prepareStatement(" select nvl(count(*),0) newUserCount from user_information ui where ui.channelcode = '0' and (ui.createdat like '"+beginMonth.replace("/", "-")+"%' or ui.createdat like '"+endMonth.replace("/", "-")+"%')");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				newUserCount2 = DataConvert.toString(rs.getString("newUserCount"));
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取邮件地址
	 * 
	 * @param con
	 */
	private void getEmailAddr(Connection con) {
		try {
			PreparedStatement stmt;
			// Only the first matching row is used; with no row the default address stays.
			stmt = con.prepareStatement(" select cl.itemdescribe from code_library cl where cl.codeno = 'SendMail' ");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				emailAddr = DataConvert.toString(rs.getString("itemdescribe"));
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	/**
	 * 创建当期活跃用户数据
	 * ACTIVEMONTH = 月份,
	 * 	 
	 */
	public void createUserActive(Connection con){
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String lastDay = "";
			String month = currentDate.substring(0, 7);
			// Deleting currentDate's log rows first lets a rerun on the same day replace them.
			PreparedStatement s = con.prepareStatement(" delete USER_ACTIVE_LOG where inputtime = '"+currentDate+"' ");
			s.execute();
			s.close();
			// Last day of the month before currentDate. The continuing-user branch matches log
			// rows stored under that day, so it finds rows only if a run happened on that day.
			stmt = con.prepareStatement(" select to_char(last_day(add_months(to_date('"+currentDate+"', 'yyyy/mm/dd'), -1)),'yyyy/mm/dd')lastday  from dual ");
			rs = stmt.executeQuery();
			if (rs.next()) {
				lastDay = DataConvert.toString(rs.getString("lastday"));
			}
			if(rs != null)
				rs.close();
			if(stmt != null)
				stmt.close();
			
			StringBuffer sb = new StringBuffer(); 
			//注册用户当月活跃同期群数据
			sb.append("insert into USER_ACTIVE_LOG (id,INPUTTIME,ACTIVEMONTH,type,begindate,enddate) ");
			// The first branch takes users who both applied and registered in the current month.
			// The next branch adds users active this month who appear in the previous month-end
			// log. Both are type '1' with begindate and enddate set to the current month.
			sb.append(" select ui.id, '"+currentDate+"', replace(substr(ui.createdat, 0, 7), '-', '/'),'1' type,'"+currentDate.substring(0, 7)+"','"+currentDate.substring(0, 7)+"' from (select al.userid from apply_loan_info al where al.inputtime like '"
					+ month + "%' group by al.userid) a,  user_information ui where a.userid = ui.id and ui.createdat like '"
					+ month.replace("/", "-") + "%' and ui.channelcode = '0' ");
			
			//注册用户当月活跃同期群数据-M
			sb.append(" union all select ui.id,'"+currentDate+"', replace(substr(ui.createdat, 0, 7), '-', '/'),'1' type,'"+currentDate.substring(0, 7)+"','"+currentDate.substring(0, 7)+"' from (select al.userid from apply_loan_info al,USER_ACTIVE_LOG ua where ua.type='1' and al.inputtime like '"
					+ month + "%' and al.userid = ua.id and ua.inputtime = '"+lastDay+"' group by al.userid) a,  user_information ui where a.userid = ui.id and ui.channelcode = '0'");
			
			// Walks the two-month windows from the fixed start pair, comparing months as yyyyMM
			// integers so numeric order matches calendar order. A pair is processed only if both
			// of its months are not after the current month. For each processed pair, two branches
			// are added, labelled with that pair and with the next pair, and then the walk moves
			// on.
			String beginDate = "2015/07";// 开始月份
			String endDate = "2015/08";  // 结束月份
			boolean flag = true;
			while (flag) {
				System.out.println(Integer.parseInt(beginDate.replace("/", "")));
				System.out.println(Integer.parseInt(currentDate.substring(0, 7).replace("/", "")));
				if (Integer.parseInt(beginDate.replace("/", "")) <= Integer.parseInt(currentDate.substring(0, 7).replace("/",""))
						&& Integer.parseInt(endDate.replace("/", "")) <= Integer.parseInt(currentDate.substring(0, 7).replace("/",""))) {
					System.out.println("每次追加两个月");
					// Calendar.add rolls over year ends, so month 11 plus 2 becomes month 01 of
					// the next year.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
					Calendar cal = Calendar.getInstance();
					cal.setTime(sdf.parse(beginDate));
					cal.add(Calendar.MONTH, 2);
					String nextBeginDate = sdf.format(cal.getTime());

					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM");
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(sdf.parse(endDate));
					cal2.add(Calendar.MONTH, 2);
					String nextEndDate = sdf2.format(cal2.getTime());

					// 本组活跃用户在下两个月中的留存
					sb.append(" union all select ui.id,'"+currentDate+"','"+beginDate+"-"+endDate+"','2' type,'"+nextBeginDate+"','"+nextEndDate+"' from (select al.userid from apply_loan_info al, USER_ACTIVE_LOG ua where ua.type = '2' and (al.inputtime like '"
							+ nextBeginDate + "%' or al.inputtime like '"+nextEndDate+"%') and al.userid = ua.id and ua.begindate = '"+beginDate+"'  and ua.enddate = '"+endDate+"' group by al.userid) a, user_information ui where a.userid = ui.id and ui.channelcode = '0'");
					// 下两个月注册且活跃的用户
					sb.append(" union all select ui.id,'"+currentDate+"','"+nextBeginDate+"-"+nextEndDate+"','2' type,'"+nextBeginDate+"','"+nextEndDate+"' from (select al.userid from apply_loan_info al where (al.inputtime like '"
							+ nextBeginDate + "%' or al.inputtime like '"+nextEndDate+"%') group by al.userid) a, user_information ui where a.userid = ui.id and (ui.createdat like '"+nextBeginDate.replace("/", "-")+"%' or ui.createdat like '"+nextEndDate.replace("/", "-")+"%') and ui.channelcode = '0' ");
					beginDate = nextBeginDate;
					endDate = nextEndDate;
				} else {
					System.out.println("日期循环结束，计算月份+2月为:" + beginDate + "-" + endDate);
					flag = false;
				}
			}
			System.out.println(sb.toString());
			// All branches go to the database as one statement, so they commit or fail together.
			s = con.prepareStatement(sb.toString());
			s.execute();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	

	/**
	 * 构造月份
	 * 
	 * @throws ParseException
	 */
	public void buildMonth() throws ParseException {
		// Characters 5–7 of yyyy/mm/dd are the month number.
		int month = Integer.parseInt(currentDate.substring(5,7));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM");
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(currentDate));
		// An even month is the second month of its window. For month 06 this gives begin 05, end
		// 06, lastEnd 04 and lastBegin 03.
		if (month % 2 == 0) {  //2,4,6,8,10,12
			endMonth = currentDate.substring(0, 7);
			cal.add(Calendar.MONTH, -1);
			beginMonth = sdf2.format(cal.getTime());
			cal.add(Calendar.MONTH, -1);
			lastEndMonth = sdf2.format(cal.getTime());
			cal.add(Calendar.MONTH, -1);
			lastBeginMonth = sdf2.format(cal.getTime());
		} else {  //1,3,5,7,9,11
			// An odd month starts its window. For month 05 this gives end 06, lastEnd 04 and
			// lastBegin 03. Windows always start on odd months, matching the pair labels kept in
			// createUserConstitute.
			beginMonth = currentDate.substring(0, 7);
			cal.add(Calendar.MONTH, 1);
			endMonth = sdf2.format(cal.getTime());
			// Adding months can clamp the day of month, for example 31 to 30, but only yyyy/MM is
			// formatted, so the months stay correct across year ends.
			cal.add(Calendar.MONTH, -2);
			lastEndMonth = sdf2.format(cal.getTime());
			cal.add(Calendar.MONTH, -1);
			lastBeginMonth = sdf2.format(cal.getTime());
		}
		System.out.println(beginMonth+"|"+endMonth+"|"+lastBeginMonth+"|"+lastEndMonth);
		
	}

}
