/*
 * Daily report job that works out the report date and counts month-to-date activity for two sales
 * departments. runOP takes ploan_setup.curdeductdate minus one day as the report date and passes
 * it to calActiveUser. That method runs eight count queries, derives rates and averages, and
 * replaces that day's row in activeuserinforeport in one transaction. Only when it returns
 * "success" does sendMail export every row of the same month to an .xls file and mail it to the
 * address stored under code_library 'SendMail'. The steps share the one Connection; calActiveUser
 * switches autocommit off and leaves it off.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.Transaction;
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
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ActiveUserWorkReport extends TimerDSPC {

	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction Sqlca = new Transaction(conn);
		String transDate = "";		
		// Oracle date arithmetic: a curdeductdate of yyyy/mm/01 gives the last day of the previous
		// month, formatted with dashes.
		PreparedStatement stmtTest = conn.prepareStatement("select to_char(to_date(p.curdeductdate,'yyyy/mm/dd') -1,'yyyy-mm-dd') curdate from ploan_setup p");//以当前日期的前一天为日终日期
		java.sql.ResultSet rsTest = stmtTest.executeQuery();
		// If ploan_setup has no row, transDate stays empty and calActiveUser's substring(0,7)
		// throws before its try block, so the exception leaves runOP and no mail is sent.
		if(rsTest.next()){
			transDate = DataConvert.toString(rsTest.getString("curdate"));
		}
		// Slash form matches the stored INPUTDATE values, which sendMail selects by month prefix.
		String sendDate = transDate.replace("-", "/");
		String reportFlag = this.calActiveUser(transDate, conn);
		
		if(reportFlag != null && "success".equals(reportFlag)){
			//开始发送邮件
			this.sendMail(sendDate, conn);			
		}
		Sqlca.conn = null;
		return "";
	}
	
	//统计日用户活跃度数据并写入报表
	public String calActiveUser(String transDate, Connection conn){
		String reportFlag = "";//结果返回，成功为“success”，失败为空
		// apply_loan_info.inputtime and the report's INPUTDATE are compared as 'yyyy/mm/dd'
		// strings; the dash form transDate is kept for the createdat comparisons in queries 3 and
		// 4.
		String accountDate = transDate.replace("-", "/");
		PreparedStatement stmt;
		ResultSet rs;
		String sql = "";
		String innovateActiveUser = "";
		String marketActiveUser = "";
		String sumActiveUser = "";
		String innnovateUser = "";
		String marketUser = "";
		String sumUser = "";
		String innovateUserscale = "";
		String marketUserscale = "";
		String sumUserscale = "";
		String innovateDatePushApply = "";
		String marketDatePushApply = "";
		String sumDatePushApply = "";
		String innovateMonthApply = "";
		String marketMonthApply = "";
		String innovateAvgUser = "";
		String marketAvgUser = "";
		String sumAvgUser = "";
		
		// The first seven characters, 'yyyy/mm', serve as a LIKE prefix that selects the whole
		// month; the extra '<= accountDate 23:59:59' bound makes the result month-to-date.
		String monDate = accountDate.substring(0,7); 
		try {
			// With autocommit off, the delete and insert below become visible together or are
			// rolled back together.
			conn.setAutoCommit(false);
			//1.创新营销部当月活跃用户数
			sql = "select count(*) cnt from (select al.userid  from apply_loan_info al, (select * from user_information ug where ug.referrer in " +
					"(select ui.userid from user_info ui, sale_manager sm, sale_channel sc where sm.belongorg = sc.channelcode and sc.corpname like '%创新营销%' " +
					"and ui.username = sm.salername) ) u  where  al.inputtime like '"+monDate+"%' " +
					"and al.inputtime <= '"+accountDate+" 23:59:59'  and  al.userid = u.id and al.channelcode ='0' group by al.userid) f ";
			// Counts distinct applying users (the inner GROUP BY userid) on channel '0'. A user
			// counts when their referrer is a user_info id whose username is a sale_manager in a
			// sale_channel whose corpname contains '创新营销'.
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				innovateActiveUser = DataConvert.toString(rs.getString("cnt"));
			}
			rs.close();
			stmt.close();
			
			//2.市场部当月活跃用户数
			sql = " select count(*) cnt from (select al.userid  from apply_loan_info al, (select * from user_information ug where ug.referrer in " +
					"(select ui.userid from user_info ui, sale_manager sm, sale_channel sc where sm.belongorg = sc.channelcode and sc.corpname like '%市场%' " +
					"and ui.username = sm.salername) ) u  where al.inputtime like '"+monDate+"%' " +
					"and al.inputtime <= '"+accountDate+" 23:59:59'  and  al.userid = u.id and al.channelcode ='0' group by al.userid) f ";
			// Same distinct-user count, restricted to channels whose corpname contains '市场'.
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				marketActiveUser = DataConvert.toString(rs.getString("cnt"));
			}
			rs.close();
			stmt.close();
			
			//3.创新营销部当月累计用户数
			sql = " select count(1) acnt from user_information ug where ug.referrer in (select ui.userid " +
					" from user_info ui, sale_manager sm, sale_channel sc " +
					" where sm.belongorg = sc.channelcode and sc.corpname like '%创新营销%' and ui.username = sm.salername)" +
					" and ug.channelcode ='0'  and ug.createdat <= '" + transDate + " 23:59:59' ";
			// Has no lower date bound, so it counts every referred user created up to the end of
			// the report day.
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				innnovateUser = DataConvert.toString(rs.getString("acnt"));
			}
			rs.close();
			stmt.close();
			
			//4.市场部当月累计用户数
			sql = " select count(1) acnt from user_information ug where ug.referrer in (select ui.userid " +
					" from user_info ui, sale_manager sm, sale_channel sc " +
					" where sm.belongorg = sc.channelcode and sc.corpname like '%市场%' and ui.username = sm.salername)" +
					" and ug.channelcode ='0'  and ug.createdat <= '" + transDate + " 23:59:59' ";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				marketUser = DataConvert.toString(rs.getString("acnt"));
			}
			rs.close();
			stmt.close();
			
			//5.创新营销部日推单量
			sql = " select count(*) cnt from apply_loan_info al," +
					"(select * from user_information ug where ug.referrer in (select ui.userid from user_info ui, sale_manager sm, sale_channel sc " +
					" where sm.belongorg = sc.channelcode and sc.corpname like '%创新营销%' and ui.username = sm.salername) ) u " +
					" where al.inputtime like '"+accountDate+"%' and  al.userid = u.id and al.channelcode ='0'  ";
			// Counts every application, not distinct users, whose inputtime starts with the report
			// day.
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				innovateDatePushApply = DataConvert.toString(rs.getString("cnt"));
			}
			rs.close();
			stmt.close();
			
			//6.创新营销部月申请笔数
			sql = " select count(*)cnt from apply_loan_info al,(select * from user_information ug where ug.referrer in " +
					"(select ui.userid from user_info ui, sale_manager sm, sale_channel sc  where sm.belongorg = sc.channelcode and sc.corpname like '%创新营销%' " +
					"and ui.username = sm.salername) ) u  where al.inputtime like '"+monDate+"%' " +
					"and al.inputtime <= '"+accountDate+" 23:59:59' and  al.userid = u.id and al.channelcode ='0'  ";
			// Same filters as query 1 but counts applications rather than distinct users; this is
			// the numerator of the monthly average.
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				innovateMonthApply = DataConvert.toString(rs.getString("cnt"));
			}
			rs.close();
			stmt.close();
			
			//7.市场部日推单量
			sql = "select count(*) cnt from apply_loan_info al," +
					"(select * from user_information ug where ug.referrer in (select ui.userid from user_info ui, sale_manager sm, sale_channel sc " +
					" where sm.belongorg = sc.channelcode and sc.corpname like '%市场%' and ui.username = sm.salername) ) u " +
					" where al.inputtime like '"+accountDate+"%' and  al.userid = u.id and al.channelcode ='0' ";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				marketDatePushApply = DataConvert.toString(rs.getString("cnt"));
			}
			rs.close();
			stmt.close();
			
			//8.市场部月申请笔数
			sql = " select count(*) cnt from apply_loan_info al,(select * from user_information ug where ug.referrer in " +
					"(select ui.userid from user_info ui, sale_manager sm, sale_channel sc  where sm.belongorg = sc.channelcode and sc.corpname like '%市场%' " +
					"and ui.username = sm.salername) ) u  where al.inputtime like '"+monDate+"%' " +
					"and al.inputtime <= '"+accountDate+" 23:59:59' and  al.userid = u.id and al.channelcode ='0' ";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				marketMonthApply = DataConvert.toString(rs.getString("cnt"));
			}
			rs.close();
			stmt.close();
			
			// COUNT always returns one row, so each count string holds a numeral and parseInt
			// succeeds.
			String monthActiveUser = String.valueOf(Integer.parseInt(innovateActiveUser) + Integer.parseInt(marketActiveUser));//当月活跃用户数
			sumActiveUser = monthActiveUser;//新增合计与当月活跃用户数一致
			sumUser = String.valueOf(Integer.parseInt(innnovateUser) + Integer.parseInt(marketUser));//当月累计用户数合计
			// Rate = active / cumulative, for example 37 / 150 = 0.2466…, which rounds to 0.25. If
			// the cumulative count is 0 the quotient is NaN or Infinity, which the BigDecimal
			// constructor rejects, so the catch below rolls back.
			innovateUserscale = String.valueOf(Double.valueOf(innovateActiveUser)/Double.valueOf(innnovateUser));
			//创新营销部 当月活跃用户率四舍五入保留2位
	        double dInnovateUserscale = Double.valueOf(innovateUserscale).doubleValue();
		    // HALF_UP to two places, then back through double, so trailing zeros drop: 0.50 is
		    // written as "0.5".
		    BigDecimal bd1 = new BigDecimal(dInnovateUserscale);
		    bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
		    innovateUserscale = String.valueOf(bd1.doubleValue());
		    
		    marketUserscale = String.valueOf(Double.valueOf(marketActiveUser)/Double.valueOf(marketUser));
		  //市场部 当月活跃用户率四舍五入保留2位
	        double dMarketUserscale = Double.valueOf(marketUserscale).doubleValue();
		    BigDecimal bd2 = new BigDecimal(dMarketUserscale);
		    bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP);
		    marketUserscale = String.valueOf(bd2.doubleValue());
		    
		    // The total rate is computed from the summed counts, not by averaging the two rates:
		    // (37+13)/(150+50) = 0.25.
		    sumUserscale = String.valueOf(Double.valueOf(monthActiveUser)/Double.valueOf(sumUser));
			 //新增合计 当月活跃用户率四舍五入保留2位
		        double dSumUserscale = Double.valueOf(sumUserscale).doubleValue();
			    BigDecimal bd3 = new BigDecimal(dSumUserscale);
			    bd3 = bd3.setScale(2, BigDecimal.ROUND_HALF_UP);
			    sumUserscale = String.valueOf(bd3.doubleValue());
			    
			    sumDatePushApply = String.valueOf(Integer.parseInt(innovateDatePushApply) + Integer.parseInt(marketDatePushApply));
			    double innovatePusher = 0; //创新营销部 当月户均推单量
			    // The guard keeps the average at 0 when there are no active users, so the value
			    // written is "0.0".
			    if(Double.valueOf(innovateActiveUser)>0){
			    	innovatePusher = Double.valueOf(innovateMonthApply)/Double.valueOf(innovateActiveUser);
			    }
			    innovateAvgUser = String.valueOf(innovatePusher);
			    //创新营销部 当月户均推单量四舍五入保留2位
		        double dInnovateAvgUser = Double.valueOf(innovateAvgUser).doubleValue();
			    BigDecimal bd4 = new BigDecimal(dInnovateAvgUser);
			    bd4 = bd4.setScale(2, BigDecimal.ROUND_HALF_UP);
			    innovateAvgUser = String.valueOf(bd4.doubleValue());
			    
			    double marketPusher = 0;//市场部 当月户均推单量
			    if(Double.valueOf(marketActiveUser)>0){
			    	marketPusher = Double.valueOf(marketMonthApply)/Double.valueOf(marketActiveUser);
			    }
			    marketAvgUser = String.valueOf(marketPusher);
			  //市场部 当月户均推单量四舍五入保留2位
		        double dMarketAvgUser = Double.valueOf(marketAvgUser).doubleValue();
			    BigDecimal bd5 = new BigDecimal(dMarketAvgUser);
			    bd5 = bd5.setScale(2, BigDecimal.ROUND_HALF_UP);
			    marketAvgUser = String.valueOf(bd5.doubleValue());
			    
			    double sumPusher = 0;//新增合计 当月户均推单量
			    if(Double.valueOf(monthActiveUser)>0){
			    	// The combined average divides combined applications by combined active users,
			    	// for example (120+30)/(40+10) = 3.0.
			    	sumPusher = (Double.valueOf(marketMonthApply)+Double.valueOf(innovateMonthApply))/Double.valueOf(monthActiveUser);
			    }
			    sumAvgUser = String.valueOf(sumPusher);
			    //新增合计 当月户均推单量四舍五入保留2位
		        double dSumAvgUser = Double.valueOf(sumAvgUser).doubleValue();
			    BigDecimal bd6 = new BigDecimal(dSumAvgUser);
			    bd6 = bd6.setScale(2, BigDecimal.ROUND_HALF_UP);
			    sumAvgUser = String.valueOf(bd6.doubleValue());
			    
			if(!"".equals(accountDate)){
				// Deleting the day's row first means a rerun for the same date replaces the row
				// instead of duplicating it.
				stmt = conn.prepareStatement(" delete activeuserinforeport where INPUTDATE = '" + accountDate + "' ");
				stmt.execute();
				stmt.close();
				// Every value is inserted as a quoted string, and SERIALNO is generated by
				// sys_guid(). The column names, including INNOVATEUSERSACLE, must match the table
				// as spelled.
				sql = " insert into activeuserinforeport (" +
						"SERIALNO, " +
						"INPUTDATE, " +
						"INNOVATEACTIVEUSER, " +
						"MARKETACTIVEUSER, " +
						"SUMACTIVEUSER, " +
						"INNOVATEUSER, " +
						"MARKETUSER, " +
						"SUMUSER, " +
						"INNOVATEUSERSACLE, " +
						"MARKETUSERSCALE, " +
						"USERSCALE, " +
						"INNOVATEDATEPUSHAPPLY, " +
						"MARKETDATEPUSHAPPLY, " +
						"SUMDATEPUSHAPPLY, " +
						"INNOVATEAVGUSER, " +
						"MARKETAVGUSER, " +
						"SUMPUSHAVGAPPLY)  values (sys_guid(), '" +
						accountDate + "', '" +
						innovateActiveUser + "', '" +
						marketActiveUser + "', '" +
						monthActiveUser + "', '" +
						innnovateUser + "', '" +
						marketUser + "', '" +
						sumUser + "', '" +
						innovateUserscale + "', '" +
						marketUserscale + "', '" +
						sumUserscale + "', '" +
						innovateDatePushApply + "', '" +
						marketDatePushApply + "', '" +
						sumDatePushApply + "', '" +
						innovateAvgUser + "', '" +
						marketAvgUser + "', '" +
						sumAvgUser + "')";
				System.out.println("插入日用户活跃度表：" + sql);
				stmt = conn.prepareStatement(sql);
				int inserted = stmt.executeUpdate();
				// Commits only when a row was inserted; otherwise rollback also undoes the delete
				// and the flag stays empty.
				if(inserted > 0){
				conn.commit();
				System.out.println("插入日用户活跃度表成功");
				reportFlag = "success";
				}else{
					conn.rollback();
				}
			}
		}catch (Exception e) {
			// Any SQL, parse or BigDecimal error ends up here. The rollback restores the previous
			// row for the day, and the method returns an empty string.
			System.out.println("运行日用户活跃度表报错，请核实");
			try {
				conn.rollback();
			} catch (SQLException e1) {
				System.out.println("回滚日用户活跃度表数据失败");
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return reportFlag;
	}
	
    /**
     * Writes a two-row header and one data row per report day of the month to a fixed file path,
     * then mails that file as an attachment. Errors are printed and swallowed, so runOP returns
     * normally either way.
     */
    public void sendMail(String date, Connection conn){
    	try {
            MailSender ms = null;
            WritableWorkbook workbook = null;
            PreparedStatement stmt;
            ResultSet rs;
            String sql = "";
        	//接收人邮件地址，从代码项里定义，编号为SendMail
            String sendmail = "";
    		// Each run overwrites the same workbook file, and that path is also the attachment
    		// name passed to MailSender.
    		String pfileName="/wls/filesave/document/excel/用户活跃度报表.xls";
    		workbook = Workbook.createWorkbook(new File(pfileName));
    		
    		//查询活跃度报表信息
    		String monDate = date.substring(0,7);
    		// The month prefix is taken from the slash-formatted date, so the sheet lists every
    		// stored day of the month, in date order.
    		sql = "select inputdate, innovateactiveuser, marketactiveuser, sumactiveuser, " +
    				"innovateuser, marketuser, sumuser, innovateusersacle, marketuserscale, userscale, " +
    				"innovatedatepushapply, marketdatepushapply, sumdatepushapply, innovateavguser, marketavguser, sumpushavgapply " +
    				"from activeuserinforeport  where inputdate like '" + monDate + "%' order by inputdate ";
    		System.out.println("用户活跃度报表查询sql: " + sql);
    		WritableSheet sheet = workbook.createSheet("用户活跃度报表", 0);
    		
    		//单元格格式
    		WritableFont wf = new WritableFont(WritableFont.ARIAL,11,WritableFont.NO_BOLD,false,UnderlineStyle.NO_UNDERLINE,jxl.format.Colour.BLACK);
            WritableCellFormat wc = new WritableCellFormat(wf);
            wc.setAlignment(Alignment.CENTRE);
            wc.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN, jxl.format.Colour.BLACK);
    		// Sixteen labels, one per selected column: row 1 holds the sub-headings under the
    		// group titles in arry1.
    		String[] arry = {"日期", "创新营销部", "市场部", "合计", "创新营销部", "市场部", "合计", "创新营销部", "市场部", "合计", "创新营销部", "市场部", "合计", "创新营销部", "市场部", "合计"};
    		// Row 0 carries each group title once, followed by blanks; the merges below stretch
    		// each title over its three columns.
    		String[] arry1 = {"日期", "当月活跃用户数","","","当月累计用户数","","","当月活跃用户率","","","日推单量","","","当月累计户均推单","",""};
    		WritableCellFormat wc1 = new WritableCellFormat();
    		wc1.setAlignment(Alignment.CENTRE);
			//写表头
    		for(int i=0;i<arry1.length;i++){
                // Column width is given in characters; 20 fits the longest headings.
                sheet.setColumnView(i,20);
                sheet.addCell(new Label(i,0,arry1[i],wc));
            }
    		for(int i=0;i<arry.length;i++){
                sheet.setColumnView(i,20);
                sheet.addCell(new Label(i,1,arry[i],wc));
            }
    		
    		//写数据行，从第三行开始
    		int rowNum = 2;
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()){
				// Result columns 1 to 16 map to sheet columns 0 to 15. Only the date is written as
				// text; the other stored strings are parsed to Double so the cells are numeric.
				for(int i=1;i<17;i++){
		            if(i==1){
		            	sheet.addCell(new Label(i-1,rowNum,rs.getString(i),wc));
		            }else{
		            	sheet.addCell(new jxl.write.Number(i-1,rowNum,Double.valueOf(rs.getString(i)),wc));
		            }
				}
		        rowNum ++;
			}

			// Merges the 'date' cell down over both header rows, then joins row 0 in groups of
			// three: columns 1-3, 4-6, 7-9, 10-12 and 13-15.
			sheet.mergeCells(0, 0, 0, 1);
			sheet.mergeCells(1, 0, 3, 0);
			sheet.mergeCells(4, 0, 6, 0);
			sheet.mergeCells(7, 0, 9, 0);
			sheet.mergeCells(10, 0, 12, 0);
			sheet.mergeCells(13, 0, 15, 0);

            // The workbook must be written and closed before it is attached, or the mail would
            // carry an incomplete file.
            workbook.write();
            workbook.close();
            if(rs!=null){
            	rs.close();
            }
            if(stmt!=null){
            	stmt.close();
            }
            
            // The recipient address is kept in code_library under codeno 'SendMail'; if no row
            // exists, the address stays empty.
            sql = "select cl.itemdescribe from code_library cl where cl.codeno = 'SendMail' ";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            if(rs.next()){
            	sendmail = DataConvert.toString(rs.getString("itemdescribe"));
            }
    		if(rs!=null){
    			rs.close();
    		}
    		if(stmt!=null){
    			stmt.close();
    		}
    		
            System.out.println("准备发送邮件通知。。。");
            HashMap<String, String> infoMap=new HashMap<String, String>();
            // The subject embeds the slash-formatted report date; MailSender receives the subject,
            // recipient and attachment path through this map.
            infoMap.put("Subject","评估神系统" + date + "用户活跃度报表");
            infoMap.put("ToAddress",sendmail);
            infoMap.put("AttachFileNames",pfileName);
            ms = new MailSender(infoMap);
            ms.mailSendWint();
            System.out.println("邮件发送通知结束。。。");
    	}catch(Exception e){
    		// File, SQL and mail failures are all only printed here.
    		e.printStackTrace();
    	}
    }

}
