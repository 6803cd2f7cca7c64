/*
 * Builds and mails the daily new-user report. runOP takes the day before ploan_setup's current
 * deduction date. calNewCustomer counts users referred by staff of channels whose corpname
 * contains 创新营销 or 市场, both for that day and cumulatively. It replaces that date's row in
 * newuserinforeport inside one transaction. Only when that returns "success" does sendMail write
 * the month's rows to an Excel file with jxl and mail it to the address kept in code_library.
 * Queries on createdat use yyyy-mm-dd, while the report table keys dates as yyyy/mm/dd.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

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

public class NewUserWorkReport extends TimerDSPC {
	@Override
	public String runOP(Connection conn) throws Exception {
		//获取扣款日的前一天
		String lastcurdate = "";
		// curdeductdate is parsed as yyyy/mm/dd, one day is subtracted and the result is
		// reformatted, e.g. 2020/03/01 becomes 2020-02-29. Only the first row is read. With no row
		// the date stays "", calNewCustomer returns "" and no mail is sent.
		String sqlCur = " select to_char(to_date(p.curdeductdate,'yyyy/mm/dd') -1,'yyyy-mm-dd') curdate from ploan_setup p ";
		PreparedStatement psCur = conn.prepareStatement(sqlCur);
		ResultSet rsCur = psCur.executeQuery();
		if(rsCur.next()){
			lastcurdate = DataConvert.toString(rsCur.getString("curdate"));
		}
		if(rsCur != null){
			rsCur.close();
		}
		if(psCur != null){
			psCur.close();
		}
		// The slash form matches inputdate in newuserinforeport and gives sendMail its yyyy/mm
		// month prefix.
		String excelDate = lastcurdate.replace("-", "/");
		String flag = calNewCustomer(lastcurdate,conn);
		if(flag != null && "success".equals(flag)){//计算完数据
			sendMail(excelDate,conn);
		}
		return "";
	}
	
	/**
	 * 统计指定日期的新增用户数与累计用户数，并写入日新增统计表
	 * @param inputdate 统计日期（yyyy-mm-dd）
	 * @param conn
	 * @return 成功时返回"success"，否则返回空串
	 */
	public String calNewCustomer(String inputdate,Connection conn){
		System.out.println("开始计算新增用户轮询");
		String reslut = "";
		String sql = "";
		String innovateNewCust = "";//创新营销当日新增户数量
		String marketNewCust = "";//市场部当日新增户数量
		String innovateCustSum = "";//创新营销累计户数量
		String marketCustSum = "";//市场部累计户数量
		String innovateNewCustSacle = "";//当日新增用户创新营销占比
		String innovateCustSacle = "";//当日累计用户创新营销占比
		try {
			// An empty date, from a missing ploan_setup row, ends the run with "".
			if("".equals(inputdate)){
				return reslut;
			}
			// Autocommit is off so the delete and insert below commit or roll back together.
			conn.setAutoCommit(false);//控制事务
			// Counts users with channelcode '0' whose referrer is the userid of a user_info entry
			// whose username matches a sale_manager in a channel containing 创新营销. createdat is
			// matched by the 'yyyy-mm-dd%' prefix, i.e. created on that day.
			sql = "select count(1) acnt from user_information ug where ug.referrer in (select ui.userid  " + 
					"from user_info ui, sale_manager sm, sale_channel sc  " + 
					"where sm.belongorg = sc.channelcode " + 
					"and sc.corpname like '%创新营销%' and ui.username = sm.salername) and ug.channelcode ='0' and ug.createdat like " + "'"+ inputdate + "%'";		
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				innovateNewCust = DataConvert.toString(rs.getString("acnt"));//当日创新营销新增用户数量
			}
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
			
			// Same daily count for channels whose corpname contains 市场.
			sql = "select count(1) acnt from user_information ug where ug.referrer in (select ui.userid  " + 
					"from user_info ui, sale_manager sm, sale_channel sc  " + 
					"where sm.belongorg = sc.channelcode " + 
					"and sc.corpname like '%市场%' and ui.username = sm.salername) and ug.channelcode ='0' and ug.createdat like " + "'"+ inputdate + "%'";		
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				marketNewCust = DataConvert.toString(rs.getString("acnt"));//当日市场部新增用户数量
			}
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
			
			// Cumulative count: createdat is compared as text against 'yyyy-mm-dd 23:59:59',
			// taking every user created up to the end of that day.
			sql = "select count(1) acnt from user_information ug where ug.referrer in (select ui.userid  " + 
					"from user_info ui, sale_manager sm, sale_channel sc  " + 
					"where sm.belongorg = sc.channelcode " + 
					"and sc.corpname like '%创新营销%' and ui.username = sm.salername) and ug.channelcode ='0' and ug.createdat <= " + 
					"'"+ inputdate + " 23:59:59'" ;
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				innovateCustSum = DataConvert.toString(rs.getString("acnt"));//当日后创新营销累计
			}
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
			sql = "select count(1) acnt from user_information ug where ug.referrer in (select ui.userid" + 
					"  from user_info ui, sale_manager sm, sale_channel sc  " + 
					"where sm.belongorg = sc.channelcode " + 
					"and sc.corpname like '%市场%' and ui.username = sm.salername) and ug.channelcode ='0'  and ug.createdat <= " + 
					"'"+inputdate + " 23:59:59'";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				marketCustSum = DataConvert.toString(rs.getString("acnt"));//当日市场部累计
			}
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
			// Totals are the sums of the two channel counts, e.g. 3 and 1 give 4.
			String sumNewCust = String.valueOf(Integer.parseInt(innovateNewCust) + Integer.parseInt(marketNewCust));
			String sumCust = String.valueOf(Integer.parseInt(innovateCustSum) + Integer.parseInt(marketCustSum));
			
			//当日新增比例
			double innovateSacle = 0;
			// The ratio stays 0 when there are no new users, avoiding a division by zero.
			if(Double.valueOf(sumNewCust) > 0){
				innovateSacle = Double.valueOf(innovateNewCust)/Double.valueOf(sumNewCust);	
			}
			BigDecimal bd = new BigDecimal(innovateSacle);
			// Rounded half-up to two places, e.g. 2 of 3 gives 0.666… and is stored as 0.67.
			innovateNewCustSacle = String.valueOf(bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());//相除结果四舍五入保留两位小数
			
			//累计用户比例
			double d = 0;
			if(Double.valueOf(sumCust) > 0){
				d = Double.valueOf(innovateCustSum)/Double.valueOf(sumCust);
			}
			BigDecimal bd1 = new BigDecimal(d);
			innovateCustSacle = String.valueOf(bd1.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
			// The row is written only when all six counts were obtained.
			if(!"".equals(innovateNewCust) && !"".equals(marketNewCust) && !"".equals(sumNewCust)
					 && !"".equals(innovateCustSum) && !"".equals(marketCustSum) && !"".equals(sumCust)){
				// Switches to the slash form used as the table's date key.
				inputdate = inputdate.replace("-", "/");
				// Removing any existing row for the date first lets a rerun for the same day
				// replace it instead of adding a duplicate.
				sql = " delete newuserinforeport where INPUTDATE = '" + inputdate + "' ";
				ps = conn.prepareStatement(sql);
				ps.execute();
				if(ps != null){
					ps.close();
				}
				// SERIALNO comes from sys_guid(). Every value is inserted as a quoted string,
				// which sendMail later parses back into numbers.
				sql = "insert into newuserinforeport (SERIALNO, INPUTDATE, INNOVATENEWUSER, MARKETNEWUSER, SUMNEWUSER, INNOVATENEWUSERSCALE, "
						+ "INNOVATEUSER, MARKETUSER, SUMUSER, INNOVATEUSERSACLE) "
						+ " values (sys_guid(), '" + inputdate + "', '" + innovateNewCust + "', '" + marketNewCust + "', '" + sumNewCust + "', '"
						+ innovateNewCustSacle + "', '" + innovateCustSum + "', '" + marketCustSum + "', '" + sumCust + "', '" 
						+ innovateCustSacle + "')";
				System.out.println("插入日新增统计表sql："+sql);
				ps = conn.prepareStatement(sql);
				// Commits only if the statement inserts a row. Otherwise it rolls back and the
				// result stays "", which suppresses the mail.
				int insertCount = ps.executeUpdate();
				if (insertCount > 0) { // 有返回结果则提交，否则回滚
					conn.commit();// 事务提交
					System.out.println("插入日新增统计表成功");
					reslut = "success";
				} else {
					conn.rollback();// 事务回滚
				}						
			}
		} catch (Exception e) {
			System.out.println("运行日新增用户表报错，请核实");
			// Rolling back also undoes the delete, so a failed run leaves the earlier row for that
			// date in place.
			try {
				conn.rollback();// 事务回滚
			}catch(SQLException sqlEx) {
				System.out.println("日新增用户表数据回滚失败");
				sqlEx.printStackTrace();
			}
			e.printStackTrace();
		}
		return reslut;
	}
	
	/**
	 * 生成日新增用户数报表的Excel，并以附件形式邮件发送。
	 * @param d 报表日期（yyyy/mm/dd）
	 * @param conn
	 */
	public void sendMail(String d,Connection conn){
		// d is expected as yyyy/mm/dd. Any exception from the file, query or mail is printed and
		// ends the method.
		try {
		WritableWorkbook wb = null;
		WritableSheet ws = null;
		WritableCellFormat format = null;
		// Fixed path: every run overwrites the same file, which is then attached to the mail.
		String excelPath = "/wls/filesave/document/excel/日新增用户数报表.xls";//报表存储路径
		File file = new File(excelPath);
		// Takes the yyyy/mm prefix, e.g. 2020/02/29 gives 2020/02, so the sheet lists every stored
		// day of that month so far.
		String month = d.substring(0,7);
		String sql = "select inputdate, innovatenewuser, marketnewuser, sumnewuser, innovatenewuserscale, innovateuser, " + 
					"marketuser, sumuser, innovateusersacle from newuserinforeport  where inputdate like '" + month
					+ "%' order by inputdate ";
		System.out.println("新增用户报表查询语句：" + sql);
		wb = Workbook.createWorkbook(file);
		ws = wb.createSheet("日新增用户数报表", 0);//创建sheet（表1）
		
		WritableFont wfont = new WritableFont(WritableFont.ARIAL,11,WritableFont.NO_BOLD,false,
				UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		format = new WritableCellFormat(wfont);
		format.setAlignment(Alignment.CENTRE);	//水平方向对齐
		format.setBorder(Border.ALL,BorderLineStyle.THIN,Colour.BLACK);	//单元格加框线
		
		String subHead[] = new String[]{"日期","创新营销部","市场部","合计","创新占比","创新营销部","市场部","合计","创新占比"};
		// Top header row. Its blank cells are covered by the merges below, which stretch the two
		// group titles over four columns each.
		String title[] = new String[]{"日期","日新增用户数","","","","累计用户数","","",""};
		
		
		WritableCellFormat wfc = new WritableCellFormat();
		wfc.setAlignment(Alignment.CENTRE);
		
		// Row index of the next write: rows 0 and 1 hold headers, so data starts at row 2.
		int i = 0;	//行数
		for(int j=0;j<title.length;j++){
			ws.setColumnView(j,20);
			ws.addCell(new Label(j,i,title[j],format));	//数据写入Excel
		}
		i++;
		for(int j=0;j<subHead.length;j++){
			ws.setColumnView(j,20);
			ws.addCell(new Label(j,i,subHead[j],format));	//数据写入Excel
		}
		i++;
		//将查询的数据写入Excel
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			// Result columns 1..9 map to sheet columns 0..8. The date is written as text and the
			// rest as numeric cells parsed from their stored strings.
			for(int j=1;j<10;j++){
				String tempdata = "";
				if(j==1){
					tempdata = rs.getString(j);
					ws.addCell(new Label(j-1,i,tempdata,format));	//数据写入Excel
				}else{
					tempdata = rs.getString(j);
					ws.addCell(new jxl.write.Number(j-1,i,Double.valueOf(tempdata),format));	//数据写入Excel
				}				
			}
			i++;
		}		
		// Merges column 0 over both header rows for 日期, and spans the daily and cumulative group
		// titles over columns 1–4 and 5–8 of row 0.
		ws.mergeCells(0, 0, 0, 1);
		ws.mergeCells(1, 0, 4, 0);
		ws.mergeCells(5, 0, 8, 0);
		
		if(rs != null){
			rs.close();
		}
		if(ps != null){
			ps.close();
		}
		// write() must run before close() so the file is complete before it is attached below.
		wb.write();//写入文件
		wb.close();
		
		// The recipient is taken from the first code_library row with codeno 'SendMail'.
		String sqlReceiver = "select cl.itemdescribe from code_library cl where cl.codeno = 'SendMail' ";
		PreparedStatement psReceiver = conn.prepareStatement(sqlReceiver);
		ResultSet rsReceiver = psReceiver.executeQuery();
		String ToAddress = "";
		if(rsReceiver.next()){
			ToAddress = DataConvert.toString(rsReceiver.getString("itemdescribe"));
		}
		if(rsReceiver != null){
			rsReceiver.close();
		}
		if(psReceiver != null){
			psReceiver.close();
		}
		/**2.邮件发送*/
		HashMap<String,String> mapMessages = new HashMap<String, String>();
		System.out.println("准备发送邮件通知。。。");
		mapMessages.put("Subject", "评估神系统"+d+"新增用户报表");//邮件主题
		mapMessages.put("ToAddress", ToAddress);//邮件接收人地址
		// The attachment is given by its full path, the file just written.
		mapMessages.put("AttachFileNames", excelPath);//附件名称（带路径）
		MailSender mailSender = new MailSender(mapMessages);
		mailSender.mailSendWint();
		System.out.println("邮件发送通知结束。。。");
	}catch(Exception e){
		e.printStackTrace();
	}
}

}
