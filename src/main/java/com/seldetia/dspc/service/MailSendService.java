/*
 * Builds a monthly sales-detail spreadsheet from the lending database and mails it as an
 * attachment. sendSaleReportMail reads the current deduction date and the number of active level-3
 * organisations. It then calls sendmail for the current month and, on the first day of a month, a
 * second time for the previous month, sharing one Transaction whose connection it closes at the
 * end. sendmail runs the query from buildSql, which yields one row per day, version and
 * organisation in a fixed order. It writes those rows with a subtotal after each version block,
 * merges the date and version cells, and adds three total rows, so the block sizes passed in must
 * match the number of organisations the query returns.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

/**
 * 邮件发送
 */
public class MailSendService {
	/**
	 * 发送销售月报邮件
	 */
	public void sendSaleReportMail() {
		// Declared outside the try so the finally block can close its connection even if a later
		// step throws.
		Transaction sqlca = null;
		try {
			sqlca = StringTools.getSqlca();
			//获取当前扣款日期
			String curdeductdate = sqlca.getString("select p.curdeductdate from ploan_setup p");
			//获取分公司数量加一
			String orgCount = sqlca.getString("select count(1)+1 from org_info oi where oi.orglevel ='3' and oi.status ='1'");
			// The count already adds one row per version for its subtotal, so with N organisations
			// orgCount is N+1 rows per version block and orgCount2 is 2(N+1) rows per day, because
			// each day lists both versions; for example 3 organisations give 4 and 8. A
			// non-numeric count throws and ends the run in the catch below.
			String orgCount2 = String.valueOf(Integer.valueOf(orgCount)*2);
			//判断当前日期是否为当月1号，是则同时发送上月报表
			if(curdeductdate.split("/")[2] != null && "01".equals(curdeductdate.split("/")[2])){
				// Dropping the last three characters removes the '/dd' part, leaving year/month,
				// which is the month key buildSql expands into every day of that month.
				curdeductdate = sqlca.getString("select substr(p.curdeductdate,0,length(p.curdeductdate)-3) currentDate from ploan_setup p");
				// The attachment name is the fixed prefix plus the month part, for example month
				// 03 gives 销售报表03.
				String deductdatename = "销售报表"+curdeductdate.split("/")[1]; 
				sendmail(curdeductdate, deductdatename,sqlca,orgCount2,orgCount);
				// parseInt drops the leading zero, so month 03 becomes 2 and month 11 becomes 10;
				// the length checks below restore the two-digit form.
				String beforeMonth = String.valueOf(Integer.parseInt(curdeductdate.split("/")[1])-1);
				String beforeYear = curdeductdate.split("/")[0];
				//1月的上一个月为上一年12月
				if("0".equals(beforeMonth)){
					// Month 01 minus one is 0, which is rolled back to month 12 of the previous
					// year.
					beforeYear = String.valueOf(Integer.parseInt(beforeYear)-1);
					beforeMonth = "12";
				}
				if(beforeMonth.length() > 0 && beforeMonth.length() < 2){
					// A single-digit month such as 2 gets a leading zero, giving year/02, the same
					// form as the current-month key.
					beforeMonth = beforeYear +"/0"+beforeMonth;
					deductdatename = "销售报表"+beforeMonth.split("/")[1]; 
					sendmail(beforeMonth, deductdatename,sqlca,orgCount2,orgCount);
				}else if(beforeMonth.length() > 0 && beforeMonth.length() == 2){
					// Months 10 to 12 already have two digits and are joined as they are.
					beforeMonth = beforeYear +"/"+beforeMonth;
					deductdatename = "销售报表"+beforeMonth.split("/")[1]; 
					sendmail(beforeMonth, deductdatename,sqlca,orgCount2,orgCount);
				}
			}else{
				// Any other day reports only the current month, with the same year/month key as
				// the day-01 branch.
				curdeductdate = sqlca.getString("select substr(p.curdeductdate,0,length(p.curdeductdate)-3) currentDate from ploan_setup p");
				String deductdatename = "销售报表"+curdeductdate.split("/")[1]; 
				sendmail(curdeductdate, deductdatename,sqlca,orgCount2,orgCount);
			}
		} catch (Exception e) {
			// Any failure in either report ends the run here with only a printed stack trace; if
			// the current-month report throws, the previous-month report is not sent.
			e.printStackTrace();
		} finally {
			// The connection is closed once, after both reports, because sendmail runs its query
			// on this shared Transaction's connection.
			if(sqlca != null && sqlca.conn != null){
				try {
					sqlca.conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns an Oracle query with one row per day of the month, per active level-3 organisation
	 * and per version, holding ten columns in the sheet's header order. The driving set h is the
	 * cross product of every day of curDate's month, the active level-3 organisations and the two
	 * channel codes. Each metric set a to g is outer-joined to it and defaulted to zero with nvl,
	 * so days without activity still produce a row.
	 */
	public String buildSql(String curDate){
		StringBuilder sql = new StringBuilder();
		sql.append("select h.inputtime 日期,\n");
		// Channel code '0' is the personal version and every other code the channel version; each
		// metric set collapses apply_loan_info codes the same way so the joins match.
		sql.append("       case when h.channelcode = '0' then '个人推荐版' else '渠道推荐版' end  版本,\n");
		sql.append("       h.orgname 分公司,\n");
		sql.append("       nvl(a.cnt, 0) 征信授权处理笔数,\n");
		sql.append("       nvl(b.cnt, 0) 新增客户数,\n");
		sql.append("       nvl(c.cnt, 0) 上传了征信报告数量,\n");
		// The personal version takes the recommendation-message count from d here, the channel
		// version the information-confirmation count from e, which also fills the next column.
		sql.append("       case when h.channelcode = '0' then  nvl(d.cnt, 0) else nvl(e.cnt, 0) end 评分及产品优选引擎通过数,\n");
		sql.append("       nvl(e.cnt, 0) 信息确认数,\n");
		sql.append("       nvl(f.cnt, 0) 预约面签数,\n");
		sql.append("       nvl(g.cnt, 0) 初步可贷金额万\n");
		// a counts credit-verification flow tasks outside phase 0010 by the first ten characters
		// of their start time, the day part; Oracle treats substr position 0 as 1.
		sql.append("  from (select substr(ft.begintime, 0, 10) inputtime, al.orgid,al.channelcode, count(1) cnt\n");
		sql.append("          from flow_task ft, (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where ft.flowno = 'CBCreditVerifyFlow'\n");
		sql.append("           and ft.phaseno != '0010'\n");
		sql.append("           and ft.objectno = al.serialno\n");
		sql.append("         group by substr(ft.begintime, 0, 10), al.orgid,al.channelcode\n");
		sql.append("         order by inputtime) a,\n");
		// b counts phase 0010 of the same flow by actual start day, leaving out tasks not yet
		// started.
		sql.append("       (select substr(ft.actualbegintime, 0, 10) inputtime,\n");
		sql.append("               al.orgid,al.channelcode,\n");
		sql.append("               count(1) cnt\n");
		sql.append("          from flow_task ft, (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where ft.flowno = 'CBCreditVerifyFlow'\n");
		sql.append("           and ft.phaseno = '0010'\n");
		sql.append("           and ft.objectno = al.serialno\n");
		sql.append("           and ft.actualbegintime is not null\n");
		sql.append("         group by substr(ft.actualbegintime, 0, 10), al.orgid,al.channelcode) b,\n");
		// c dates each application by its latest scorecard consultation, so an application
		// consulted several times is counted once.
		sql.append("       (select se.inputtime, al.orgid,al.channelcode, count(1) cnt\n");
		sql.append("          from (select sc.applyserialno,\n");
		sql.append("                       substr(max(sc.consuletime), 0, 10) inputtime\n");
		sql.append("                  from scorecard_consule sc\n");
		sql.append("                 group by sc.applyserialno) se,\n");
		sql.append("               (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where al.serialno = se.applyserialno\n");
		sql.append("         group by se.inputtime, al.orgid,al.channelcode) c,\n");
		// d counts recommendation-result messages, excluding the two rejection texts, by message
		// day.
		sql.append("       (select al.orgid, substr(n.inputtime, 0, 10) inputtime,al.channelcode, count(1) cnt\n");
		sql.append("          from notice_message n, (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where n.sendmessages like '%推荐产品结果%'\n");
		sql.append("           and n.sendmessages not like '%综合评分暂未通过%'\n");
		sql.append("           and n.sendmessages not like '%暂无适合的产品%'\n");
		sql.append("           and n.applyserilano = al.serialno\n");
		sql.append("         group by al.orgid, substr(n.inputtime, 0, 10),al.channelcode) d,\n");
		// e counts information-confirmation flow tasks in the three listed phases by start day.
		sql.append("       (select substr(ft.begintime, 0, 10) inputtime, al.orgid,al.channelcode, count(1) cnt\n");
		sql.append("          from flow_task ft, (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where ft.flowno = 'CBInfoConfirmFlow'\n");
	    sql.append("           and ft.objectno = al.serialno\n");
		sql.append("           and ft.phaseno in ('0040', '1000', '0020')\n");
		sql.append("         group by substr(ft.begintime, 0, 10), al.orgid,al.channelcode) e,\n");
		// f takes tasks with execresult 1, builds their day from characters 3 to 10 of their
		// serial number as yyyy/mm/dd, and counts the applications of the tasks they point to.
		sql.append("       (select tt.inputtime, al.orgid,al.channelcode, count(1) cnt\n");
		sql.append("          from (select tc.inputtime, ta.relativeserialno\n");
		sql.append("                  from (select substr(ti.serialno, 3, 4) || '/' ||\n");
		sql.append("                               substr(ti.serialno, 7, 2) || '/' ||\n");
		sql.append("                               substr(ti.serialno, 9, 2) inputtime,\n");
		sql.append("                               ti.objectno\n");
		sql.append("                          from taskwill_info ti\n");
		sql.append("                         where ti.execresult = 1) tc,\n");
		sql.append("                       taskwill_info ta\n");
		sql.append("                 where tc.objectno = ta.serialno) tt,\n");
		sql.append("               (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where tt.relativeserialno = al.serialno\n");
		sql.append("         group by tt.inputtime, al.orgid,al.channelcode) f,\n");
		// g sums highloanablefund of checked business results for applications with an execresult
		// 7 task, dated the same way; being a sum rather than a count, sendmail reads it as a
		// decimal.
		sql.append("       (select tc.inputtime, al.orgid,al.channelcode, sum(br.highloanablefund) cnt\n");
		sql.append("          from business_result br,\n");
		sql.append("               (select substr(ti.serialno, 3, 4) || '/' ||\n");
		sql.append("                       substr(ti.serialno, 7, 2) || '/' ||\n");
		sql.append("                       substr(ti.serialno, 9, 2) inputtime,\n");
		sql.append("                       ti.relativeserialno\n");
		sql.append("                  from taskwill_info ti\n");
		sql.append("                 where ti.execresult = 7) tc,\n");
		sql.append("               (select serialno,orgid,case when channelcode <> '0' then '1' else '0' end channelcode from apply_loan_info) al\n");
		sql.append("         where br.checked = 1\n");
		sql.append("           and al.serialno = br.applyserialno\n");
		sql.append("           and br.applyserialno = tc.relativeserialno\n");
		sql.append("         group by tc.inputtime, al.orgid,al.channelcode) g,\n");
		sql.append("       (select * from\n");
		// The connect by rownum loop generates day offsets from the first of the month up to
		// last_day, so a 30-day month yields 30 dates, formatted yyyy/mm/dd to match the metric
		// day keys.
		sql.append("       (select oi.orgid, oi.orgname, h.inputtime from org_info oi, (select to_char(to_date('").append(curDate).append("', 'yyyy-mm') + (rownum - 1),'yyyy/mm/dd') inputtime from dual\n");
		sql.append("                connect by rownum <= last_day(to_date('").append(curDate).append("', 'yyyy-mm')) -  to_date('").append(curDate).append("', 'yyyy-mm') + 1) h\n");
		sql.append("         where oi.orglevel = '3'\n");
		sql.append("           and oi.status = '1'),(\n");
		// Cross joining the two channel codes gives every organisation two rows per day.
		sql.append("           select '1' channelcode from dual union select '0' channelcode from dual)) h\n");
		// The (+) marks make each metric an outer join on day, organisation and channel code;
		// unmatched values come back null and nvl turns them into 0.
		sql.append(" where h.inputtime = a.inputtime(+)\n");
		sql.append("   and h.inputtime = b.inputtime(+)\n");
		sql.append("   and h.inputtime = c.inputtime(+)\n");
		sql.append("   and h.inputtime = d.inputtime(+)\n");
		sql.append("   and h.inputtime = e.inputtime(+)\n");
		sql.append("   and h.inputtime = f.inputtime(+)\n");
		sql.append("   and h.inputtime = g.inputtime(+)\n");
		sql.append("   and h.orgid = a.orgid(+)\n");
		sql.append("   and h.orgid = b.orgid(+)\n");
		sql.append("   and h.orgid = c.orgid(+)\n");
		sql.append("   and h.orgid = d.orgid(+)\n");
		sql.append("   and h.orgid = e.orgid(+)\n");
		sql.append("   and h.orgid = f.orgid(+)\n");
		sql.append("   and h.orgid = g.orgid(+)\n");
		sql.append("   and h.channelcode = a.channelcode(+)\n");
		sql.append("   and h.channelcode = b.channelcode(+)\n");
		sql.append("   and h.channelcode = c.channelcode(+)\n");
		sql.append("   and h.channelcode = d.channelcode(+)\n");
		sql.append("   and h.channelcode = e.channelcode(+)\n");
		sql.append("   and h.channelcode = f.channelcode(+)\n");
		sql.append("   and h.channelcode = g.channelcode(+)\n");
		// sendmail relies on this order, day, then channel code '0' before '1', then organisation,
		// to detect version changes and to merge cells in fixed-size blocks.
		sql.append(" order by h.inputtime,h.channelcode, h.orgid");
		return sql.toString();
	}
	/**
	 * Writes the report for year-month curDate to an .xls file named after deductdatename, then
	 * mails it. Query rows are written in order; when the version text changes, a subtotal row for
	 * the finished block is inserted and its sums folded into per-version totals, giving N detail
	 * rows plus a subtotal for each version of a day. orgCount and orgCount2 must equal those
	 * block sizes for the merges to line up. An empty or null curDate only prints a message.
	 */
	@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
	public void sendmail(String curDate,String deductdatename,Transaction sqlca,String orgCount2,String orgCount) throws Exception{
        // Declared outside the branch so they can be closed at the end; they stay null when
        // curDate is empty.
        PreparedStatement ps = null;
        ResultSet rs = null;
		if(curDate == null || "".equals(curDate)){
			System.out.println("未能获取到当前的系统日期，请核实");
        }else{
			String filename = deductdatename;
			// The same directory and name are used for the mail attachment below, so the two paths
			// must stay in step.
			WritableWorkbook excel = Workbook.createWorkbook(new File("/wls/filesave/document/excel/"+filename+".xls"));
	    	WritableSheet sheet = excel.createSheet("评估神销售明细报表", 0);//excel的第一个sheet
	    	Color color = Color.decode("#3CC4C4");
			// Redefines the palette entry GREEN in this workbook to the decoded RGB values, so
			// every format using Colour.GREEN shows that colour instead.
			excel.setColourRGB(Colour.GREEN, color.getRed(), color.getGreen(), color.getBlue());
	    	//单元格样式
	    	WritableFont wf = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false,
				    UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			// wcf, with border and the redefined background, styles header, subtotal and total
			// cells; wcf1, centred only, styles detail rows.
			WritableCellFormat wcf = new WritableCellFormat(wf);
			wcf.setBackground(Colour.GREEN);//设置单元格背景色
			wcf.setAlignment(Alignment.CENTRE);//设置对齐方式
			wcf.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);//边框
			//表头
			String[] cel = {"日期","版本","分公司","征信授权处理笔数","新增客户数","上传了征信报告数量","评分及产品优选引擎通过数","信息确认数","预约面签数","初步可贷金额(万)"};
			WritableCellFormat wcf1 = new WritableCellFormat();
			wcf1.setAlignment(Alignment.CENTRE);
	    	for (int j = 0; j < cel.length; j++) {
	    		// Column 6 holds the longest header and gets a wider view.
	    		if(j==6){
	    			sheet.setColumnView(j, 25);
	    		}else{
	    			sheet.setColumnView(j, 20);
	    		}
				sheet.addCell(new Label(j, 0, cel[j], wcf));
			}
			String curSql = buildSql(curDate);
            ps = sqlca.conn.prepareStatement(curSql);
            rs = ps.executeQuery();		
            // j is the next sheet row to write; row 0 is the header.
            int j = 1;
            String time = "";
            String compny = "";
            String bandle = "";
        	// Running sums for the current version block, reset after each subtotal row.
        	int zxsq = 0;
        	 int xzkhs = 0;
        	 int srsxbg = 0;
        	 int pfjcpy = 0;
        	 int qrs = 0;
        	 int ymmqs = 0;
        	 BigDecimal totalLa = new BigDecimal("0");
        	 //个人推荐版累计
        	 int zxsq1 = 0;
        	 int xzkhs1 = 0;
        	 int srsxbg1 = 0;
        	 int pfjcpy1 = 0;
        	 int qrs1 = 0;
        	 int ymmqs1 = 0;
        	 BigDecimal totalLa1 = new BigDecimal("0");
        	 //渠道版累计
        	 int zxsq2 = 0;
        	 int xzkhs2 = 0;
        	 int srsxbg2 = 0;
        	 int pfjcpy2 = 0;
        	 int qrs2 = 0;
        	 int ymmqs2 = 0;
        	 BigDecimal totalLa2 = new BigDecimal("0");
        	 String newVersion = "";
            while(rs.next()){
            	 //版本变化时写入上一版本的小计行
            	 if(!"".equals(bandle) && !rs.getString(2).toString().equals(bandle)){
	             	// The subtotal carries the date and version of the last row of the finished
	             	// block.
	             	sheet.addCell(new Label(0,j,time,wcf1));
	             	sheet.addCell(new Label(1,j,bandle,wcf1));
	             	if("个人推荐版".equals(bandle)){
	             		sheet.addCell(new Label(2,j,"个人版小计",wcf));
	             	}else{
	             		sheet.addCell(new Label(2,j,"渠道版小计",wcf));
	             	}
	             	sheet.addCell(new jxl.write.Number(3,j,zxsq,wcf));
	             	sheet.addCell(new jxl.write.Number(4,j,xzkhs,wcf));
	             	sheet.addCell(new jxl.write.Number(5,j,srsxbg,wcf));
					sheet.addCell(new jxl.write.Number(6,j,pfjcpy,wcf));
					sheet.addCell(new jxl.write.Number(7,j,qrs,wcf));
					sheet.addCell(new jxl.write.Number(8,j,ymmqs,wcf));
					sheet.addCell(new jxl.write.Number(9,j,totalLa.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(),wcf));
					j++;
					// Block sums are added to the matching version total before being reset.
					if("个人推荐版".equals(bandle)){
						zxsq1=zxsq1+zxsq;
						xzkhs1 = xzkhs1 + xzkhs;
						srsxbg1 = srsxbg1 + srsxbg;
						pfjcpy1 = pfjcpy1+ pfjcpy;
						qrs1 =qrs1+qrs;
						ymmqs1=ymmqs1+ymmqs;
						totalLa1=totalLa1.add(totalLa);
					}
					if("渠道推荐版".equals(bandle)){
						zxsq2=zxsq2+zxsq;
						xzkhs2 = xzkhs2 + xzkhs;
						srsxbg2 = srsxbg2 + srsxbg;
						pfjcpy2 = pfjcpy2+ pfjcpy;
						qrs2 =qrs2+qrs;
						ymmqs2=ymmqs2+ymmqs;
						totalLa2=totalLa2.add(totalLa);
					}
	             	 totalLa = new BigDecimal("0");
	             	 zxsq = 0;
	             	 xzkhs = 0;
	             	 srsxbg = 0;
	             	 pfjcpy = 0;
	             	 qrs = 0;
	             	 ymmqs = 0;
	             	 time = "";
	             	 bandle = "";
				}
            	 time = rs.getString(1).toString();
            	 bandle = rs.getString(2).toString();
            	 // Count columns are parsed as integers; a non-integer value throws
            	 // NumberFormatException and aborts the report.
            	 zxsq += Integer.parseInt(rs.getString(4).toString());
            	 xzkhs += Integer.parseInt(rs.getString(5).toString());
            	 srsxbg += Integer.parseInt(rs.getString(6).toString());
            	 pfjcpy += Integer.parseInt(rs.getString(7).toString());
            	 qrs += Integer.parseInt(rs.getString(8).toString());
            	 ymmqs += Integer.parseInt(rs.getString(9).toString());
            	 // The amount column is a sum that may have decimals, so it accumulates in
            	 // BigDecimal.
            	 totalLa=totalLa.add(new BigDecimal(rs.getString(10)));
            	 if("".equals(compny)){
            		 compny = rs.getString(3).toString();
            	 }
            	 if("".equals(newVersion)){
            		 newVersion = rs.getString(2).toString();
            	 }
            	 int m = 0; 
                 // Columns 0 to 2 are written as text and 3 to 9 as numbers, in the query's column
                 // order.
                 while(m<10){
                	 if(m<3){
                		 sheet.addCell(new Label(m,j,rs.getString(m+1),wcf1));
                	 }else{
                		 sheet.addCell(new jxl.write.Number(m,j,Double.parseDouble(rs.getString(m+1)),wcf1));
                	 }
                	 m++;
                 }
                 j++;
            }
            // The last block still needs its subtotal after the loop; j already points at the row
            // after the last detail row.
            sheet.addCell(new Label(0,j,time,wcf1));
        	sheet.addCell(new Label(1,j,bandle,wcf1));
            	if("个人推荐版".equals(bandle)){
            		sheet.addCell(new Label(2,j,"个人版小计",wcf));
            	}else{
            		sheet.addCell(new Label(2,j,"渠道版小计",wcf));
            		// Because channel code '1' sorts last, the trailing block is normally the
            		// channel version, and its sums are folded into the channel totals here.
            		zxsq2=zxsq2+zxsq;
    	        	 xzkhs2 = xzkhs2 + xzkhs;
    	        	 srsxbg2 = srsxbg2 + srsxbg;
    	        	 pfjcpy2 = pfjcpy2+ pfjcpy;
    	        	 qrs2 =qrs2+qrs;
    	        	 ymmqs2=ymmqs2+ymmqs;
    	        	 totalLa2=totalLa2.add(totalLa);
            	}
            	sheet.addCell(new jxl.write.Number(3,j,zxsq,wcf));
            	sheet.addCell(new jxl.write.Number(4,j,xzkhs,wcf));
            	sheet.addCell(new jxl.write.Number(5,j,srsxbg,wcf));
				sheet.addCell(new jxl.write.Number(6,j,pfjcpy,wcf));
				sheet.addCell(new jxl.write.Number(7,j,qrs,wcf));
				sheet.addCell(new jxl.write.Number(8,j,ymmqs,wcf));
				sheet.addCell(new jxl.write.Number(9,j,totalLa.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(),wcf));
				int orgCount3 = Integer.valueOf(orgCount2);
				int orgCount4 = Integer.valueOf(orgCount);
				// h is the first row of the current day block and o the first row of the current
				// version block; both start below the header.
				int h=1;
				int o=1;
				 //合并同一日期的日期列及同一版本的版本列
				 for(int i=orgCount3-1;i<j;){
					
					 // Each pass merges the date column over one day block; with 8 rows per day
					 // the first pass merges rows 1 to 8. i runs one below each block's last row,
					 // so for 30 days j is 240 and i takes 7, 15 up to 239, one pass per day.
					 sheet.mergeCells(0, h, 0, h+orgCount3-1);
					 // Merges the version column in blocks of N+1 rows while they fit inside the
					 // day block, giving two merges per day, for example rows 1 to 4 and 5 to 8.
					 for(int b=o+orgCount4;b<=h+orgCount3;){
					 sheet.mergeCells(1, o, 1, b-1);
					 o=o+orgCount4;
					 b=b+orgCount4;
					 }
					 h=h+orgCount3;
					 i=i+orgCount3;
				  }
        	// The three total rows follow directly below the final subtotal at row j.
        	sheet.addCell(new Label(0,(j+1),""));
        	sheet.addCell(new Label(1,(j+1),"个人版总计",wcf));
        	sheet.addCell(new Label(2,(j+1),"",wcf));
        	sheet.addCell(new jxl.write.Number(3,(j+1),zxsq1,wcf));
         	sheet.addCell(new jxl.write.Number(4,(j+1),xzkhs1,wcf));
         	sheet.addCell(new jxl.write.Number(5,(j+1),srsxbg1,wcf));
			sheet.addCell(new jxl.write.Number(6,(j+1),pfjcpy1,wcf));
			sheet.addCell(new jxl.write.Number(7,(j+1),qrs1,wcf));
			sheet.addCell(new jxl.write.Number(8,(j+1),ymmqs1,wcf));
			sheet.addCell(new jxl.write.Number(9,(j+1),totalLa1.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(),wcf));
        	sheet.addCell(new Label(0,(j+2),""));
        	sheet.addCell(new Label(1,j+2,"渠道版总计",wcf));
        	sheet.addCell(new Label(2,(j+2),"",wcf));
			sheet.addCell(new jxl.write.Number(3,(j+2),zxsq2,wcf));
			sheet.addCell(new jxl.write.Number(4,(j+2),xzkhs2,wcf));
			sheet.addCell(new jxl.write.Number(5,(j+2),srsxbg2,wcf));
			sheet.addCell(new jxl.write.Number(6,(j+2),pfjcpy2,wcf));
			sheet.addCell(new jxl.write.Number(7,(j+2),qrs2,wcf));
			sheet.addCell(new jxl.write.Number(8,(j+2),ymmqs2,wcf));
			sheet.addCell(new jxl.write.Number(9,(j+2),totalLa2.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(),wcf));
			sheet.addCell(new Label(0,(j+3),"",wcf));
        	sheet.addCell(new Label(1,(j+3),"当月总计",wcf));
        	sheet.addCell(new Label(2,(j+3),"",wcf));
			sheet.addCell(new jxl.write.Number(3,(j+3),zxsq2+zxsq1,wcf));
			sheet.addCell(new jxl.write.Number(4,(j+3),xzkhs2+xzkhs1,wcf));
			sheet.addCell(new jxl.write.Number(5,(j+3),srsxbg2+srsxbg1,wcf));
			sheet.addCell(new jxl.write.Number(6,(j+3),pfjcpy2+pfjcpy1,wcf));
			sheet.addCell(new jxl.write.Number(7,(j+3),qrs2+qrs1,wcf));
			sheet.addCell(new jxl.write.Number(8,(j+3),ymmqs2+ymmqs1,wcf));
			// totalLa is reused for the month total of the amount column.
			totalLa = totalLa2.add(totalLa1);
			sheet.addCell(new jxl.write.Number(9,(j+3),totalLa.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(),wcf));
           
			// The workbook must be written and closed before the file is attached, or the mail
			// would carry an incomplete file.
			excel.write();
            excel.close();
            //收件人地址
		    String mailaddr = EnvTools.getProperty("mailadd");
    		System.out.println("准备发送邮件通知。。。");
    		HashMap paramMap = new HashMap();
    		//主题
    		paramMap.put("Subject", "评估神系统"+curDate+"销售明细报表");
    		//收件人
    		paramMap.put("ToAddress", mailaddr);
    		//附件
    		paramMap.put("AttachFileNames", "/wls/filesave/document/excel/"+filename+".xls");
    		// The map keys Subject, ToAddress and AttachFileNames are what this MailSender is
    		// built from.
    		MailSender send = new MailSender(paramMap);
    		//发送
    		send.mailSendWint();
    		System.out.println("邮件发送通知结束。。。");
        }
		
		// Reached only when nothing above threw; in the empty-date branch both are still null.
		if(rs != null){
			rs.close();
		}
		if(ps != null){
			ps.close();
		}
	}
}
