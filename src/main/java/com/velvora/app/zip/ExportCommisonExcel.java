/*
 * Builds a monthly commission summary spreadsheet for users whose channel code is '0' and streams
 * it to the caller. The query groups commision_info by user and by the first seven characters of
 * inputtime, with one subquery per group of reward types. downloadFile writes a centred header row
 * and one text row per result to a .xls file named after the current millisecond time. It then
 * closes the workbook and copies the file's bytes to output. Exceptions raised inside the body are
 * printed and not rethrown.
 */
package com.velvora.app.zip;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;

import jxl.Workbook;
import jxl.write.WritableSheet;

public class ExportCommisonExcel{
	
	public void downloadFile(OutputStream output,Transaction Sqlca)
	throws ServletException, IOException{
		try{
			// Subquery e sums every reward with a non-null type and drives the rows. a, b, c and d
			// are outer-joined to it with (+) on both user and month, so a month lacking one
			// reward type yields null in that column instead of losing the row. For example, 100
			// of SignReward plus 50 of FirstReward in one month gives a=100, d=50, null b and c,
			// and e=150. The plain join to org_info drops users whose businesscity matches no
			// orgid.
			String sql = " select ui.id as serialno, " +
					"ui.username as username, "+
					"ui.realname as realname, " +
					"ui.identitynumber as identitynumber, " +
					"getitemname('BankCode1', ui.bankbranch) as bank, " +
					"ui.bankcardnumber as bankcardnumber,   " +
					"e.inputtime as inputtime, " +
					"d.drewardamont as drewardamont, " +
					"a.arewardamont as arewardamont,  " + 
					"b.brewardamont as brewardamont, " +
					"c.crewardamont as crewardamont, " +
					"e.erewardamont as erewardamont,   " +
					"oi.orgname as businesscity "+
					"from (select ci.userid, sum(ci.rewardamont) arewardamont, substr(ci.inputtime, 0, 7) inputtime"+
					" from commision_info ci "+
					"where ci.rewardtype = 'SignReward'   " +
					"group by ci.userid, substr(ci.inputtime, 0, 7)) a, "+
					"(select ci.userid, sum(ci.rewardamont) brewardamont, substr(ci.inputtime, 0, 7) inputtime  "+
					"from commision_info ci   " +
					"where ci.rewardtype = 'LendingReward'  "+
					"group by ci.userid, substr(ci.inputtime, 0, 7)) b, "+
					"(select ci.userid,  sum(ci.rewardamont) crewardamont, substr(ci.inputtime, 0, 7) inputtime   "+
					"from commision_info ci where ci.rewardtype = 'recommendLendingReward'"+
					" group by ci.userid, substr(ci.inputtime, 0, 7)) c, "+
					"(select ci.userid, sum(ci.rewardamont) drewardamont,   "+
					"substr(ci.inputtime, 0, 7) inputtime"+
					" from commision_info ci where ci.rewardtype in  "+
					"('FirstReward', 'ActivateReward', 'MarketingReward') "+
					"group by ci.userid, substr(ci.inputtime, 0, 7)) d,  ("+
					"select ci.userid, sum(ci.rewardamont) erewardamont,  "+
					"substr(ci.inputtime, 0, 7) inputtime"+
					" from commision_info ci "+
					"where ci.rewardtype is not null"+
					" group by ci.userid, substr(ci.inputtime, 0, 7)) e,   "+
					"user_information ui,org_info oi"+
					" where oi.orgid = ui.businesscity and  "+
					"e.userid = a.userid(+) and e.inputtime = a.inputtime(+) "+
					"and e.userid = b.userid(+) and e.inputtime = b.inputtime(+)  "+
					"and e.userid = c.userid(+) and e.inputtime = c.inputtime(+)   "+
					"and e.userid = d.userid(+) and e.inputtime = d.inputtime(+)  "+
					"and ui.id = e.userid   "+
					"and ui.channelcode = '0' ";
			
			File file = new File(System.currentTimeMillis()+".xls");
			jxl.write.WritableWorkbook wwb = Workbook.createWorkbook(file);
			// Column 0 gets width 40 and columns 1 to 12 get 20.
			WritableSheet sheet = wwb.createSheet("未支付佣金统计", 0);
			//设置列宽
			sheet.setColumnView(0, 40);
			sheet.setColumnView(1, 20);
			sheet.setColumnView(2, 20);
			sheet.setColumnView(3, 20);
			sheet.setColumnView(4, 20);
			sheet.setColumnView(5, 20);
			sheet.setColumnView(6, 20);
			sheet.setColumnView(7, 20);
			sheet.setColumnView(8, 20);
			sheet.setColumnView(9, 20);
			sheet.setColumnView(10, 20);
			sheet.setColumnView(11, 20);
			sheet.setColumnView(12, 20);
			jxl.write.WritableCellFormat wcf = new jxl.write.WritableCellFormat();
			wcf.setAlignment(jxl.format.Alignment.CENTRE);
			// Header positions follow the select order: column 7 shows d (three reward types
			// summed), column 8 shows a, column 9 b, column 10 c, and column 11 the all-type total
			// e, which can exceed columns 7 to 10 when other reward types exist.
			sheet.addCell(new jxl.write.Label(0,0,"支付流水号",wcf));
			sheet.addCell(new jxl.write.Label(1,0,"用户名",wcf));
			sheet.addCell(new jxl.write.Label(2,0,"用户姓名",wcf));
			sheet.addCell(new jxl.write.Label(3,0,"用户身份证号",wcf));
			sheet.addCell(new jxl.write.Label(4,0,"开户行",wcf));
			sheet.addCell(new jxl.write.Label(5,0,"银行账号",wcf));
			sheet.addCell(new jxl.write.Label(6,0,"佣金所属月份",wcf));
			sheet.addCell(new jxl.write.Label(7,0,"推单奖励金额",wcf));
			sheet.addCell(new jxl.write.Label(8,0,"面签奖励金额",wcf));
			sheet.addCell(new jxl.write.Label(9,0,"放款奖励金额",wcf));
			sheet.addCell(new jxl.write.Label(10,0,"转介绍放款奖励金额",wcf));
			sheet.addCell(new jxl.write.Label(11,0,"佣金合计",wcf));
			sheet.addCell(new jxl.write.Label(12,0,"所属机构",wcf));
			ASResultSet arsets = Sqlca.getASResultSet(sql);
			int i = 1;
			while(arsets.next()){
				// The bound 13 must equal the select's column count; result columns are 1-based,
				// so sheet column j reads j+1 and every value is written as text.
				for(int j=0;j<13;j++){
					sheet.addCell(new jxl.write.Label(j,i, arsets.getString(j+1)));
				}
				i++;
			}
			arsets.close();
			// The workbook must be written and closed before the file is read back, or the copied
			// bytes would be incomplete.
			wwb.write();
			wwb.close();
			FileInputStream in = new FileInputStream(file);
			byte[] b = new byte[1024];
			int len = -1;
			// The copy moves up to 1024 bytes per read until read returns -1 at end of file.
			while((len = in.read(b))!=-1){
				output.write(b,0,len);
			}			
			in.close();
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("ExportCommisonExcel.downloadFile()---------------"+e.getMessage()); 
		}
	}
	
}
