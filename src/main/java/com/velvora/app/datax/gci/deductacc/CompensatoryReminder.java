/*
 * Builds a daily spreadsheet of overdue loans whose overdue days have reached a per-line
 * threshold, zips it and mails the zip as an attachment. execute reads the current batch date,
 * then calls CreateXls, CredteZip and the mail sender in that order, because each step needs the
 * file the step before it wrote. CreateXls selects overdue loans from eight fixed line IDs and
 * keeps only rows that isEmail accepts. Each row's amounts come from CalcCompensationAmount. The
 * unit returns 1 on success or skip and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.bank.bizlets.CalcCompensationAmount;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CompensatoryReminder extends CommonExecuteUnit {

	public int execute() {
		
		try {
			//基础类检查，判断跳批日、节假日、调度清单
			if(super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			
			logger.info("开始逾期提醒 :提前N天以邮件及附件形式代偿提醒(N参照合作机构代偿规则提前提醒天数)......");
			Transaction dt = new Transaction(connection);
			
			String subject = "";
			String content = "";
			String to = "";
			String deductname="OverdueReminder";
			String deductpath="/wls/filesave/document/ReportCreate/";
			
			// The SQL in CreateXls parses this value with the 'yyyy/mm/dd' mask, so it is expected
			// in that slash-separated form.
			String curDate = dt.getString("select CurdeductDate from PLOAN_SETUP");//系统当前日期
			String startFilePath = deductpath + deductname + "/";
			
			// With the slashes stripped, a date "YYYY/MM/DD" gives "YYYYMMDD00001.xls". The zip
			// name is the same stem without the extension.
			String filename = curDate.replaceAll("/", "") + "00001.xls";
			String zipname = curDate.replaceAll("/", "") + "00001";
			
			//生成excel下载文件并获取目录
			CreateXls(startFilePath,filename,curDate,dt,zipname);
			//压缩excel文件
			CredteZip(startFilePath,filename,zipname);
			//发送邮件		
			StringBuffer descr =new StringBuffer();
			descr.append(curDate+"逾期代偿提醒文件，请查收核对！");
			
			HashMap params = new HashMap();		
			
			subject="逾期代偿提醒文件【" + curDate + "】";
			content=descr.toString();
			to="ops@mail.example,reminder@mail.example";
			// The attachment path is built from the same directory, name and ".zip" suffix that
			// CredteZip uses for the archive it writes.
			String zipPath=startFilePath+zipname+".zip";			
			params.put("Subject", subject);
			params.put("Description", content);
			params.put("ToAddress", to);
			
			params.put("AttachFileNames",zipPath);
			
			MailSender ms = new MailSender(params);
			ms.mailSendWint();
			
			logger.info("逾期提醒 :提前N天以邮件及附件形式代偿提醒(N参照合作机构代偿规则提前提醒天数)完成！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			try {
				// Failures while sending the alert are only printed, so the unit still reaches
				// status 2 and releases its resources.
				sendMail(super.deductDate, super.getName()+"【"+super.getDescribe()+"】", e.getMessage());
				sendMasage();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	
	
	/**
	 * Writes a header row and then one row per qualifying loan to xlspath+filename, and returns
	 * that full path. The workbook is written before it is closed, and the output stream is closed
	 * after the workbook.
	 */
	public String CreateXls(String xlspath, String filename, String curDate, Transaction dt,String zipname) throws Exception{
		//获取sql
		String sql = "";
		String LineID= "";
		String Days = "";
		String GL_AccountDate = "";
		String SerialNo = "";
		String sMailDate = "";
		ASResultSet rs = null;
		int k = 1;
		
		CalcCompensationAmount cca = new CalcCompensationAmount();
		
		File file = new File(xlspath+filename);
		FileOutputStream wbojs = null;
		WritableWorkbook wbook = null;
		wbojs = new FileOutputStream(file);
		wbook = Workbook.createWorkbook(wbojs);
		WritableSheet sheet = wbook.createSheet("逾期代偿提醒清单-"+curDate.replaceAll("/", ""), 0);
		sheet.addCell(new Label(0,0,"客户姓名"));
		sheet.addCell(new Label(1,0,"借据号"));
		sheet.addCell(new Label(2,0,"合作机构"));
		sheet.addCell(new Label(3,0,"利率"));
		sheet.addCell(new Label(4,0,"第一次逾期日期"));
		sheet.addCell(new Label(5,0,"逾期天数"));
		sheet.addCell(new Label(6,0,"本金"));
		sheet.addCell(new Label(7,0,"利息"));
		sheet.addCell(new Label(8,0,"罚息"));
		sheet.addCell(new Label(9,0,"复利"));
		sheet.addCell(new Label(10,0,"费用"));
		sheet.addCell(new Label(11,0,"代偿总计"));
		
		// Groups by customer, loan number, line and rate, so each loan gives one row. OverdueDate
		// is the earliest unpaid pay date before curDate. Days is curDate minus that date,
		// computed by the database as a day count.
		sql =  " select lb.customername  as CustomerName,lb.putoutno as PutoutNo,lb.lineid  as LineID,(select partnername from cl_info_p where  lineid=lb.lineid) as LineName,lb.executerate  as  ExecuteRate, min(lbs.paydate)  as OverdueDate,(to_date('"+curDate+"','yyyy/mm/dd')-to_date(min(lbs.paydate),'yyyy/mm/dd')) as Days ";
		sql = sql + " from  loan_balance  lb, loanback_status  lbs where   lbs.PutoutNo=lb.PutoutNo    and lbs.PayOffflag='0'  and lb.commonflag  is  null  and " ;
		sql = sql + "  lb.lineid in ('RL20141128000002','RL20150105000002','RL20150331000005','RL20150629000003','RL20151021000002','RL20151110000001','RL20151127000001','RL20151214000001') " ; 
		sql = sql + " and  lbs.paydate<'"+curDate+"' 	Group By lb.customername,lb.PutoutNo,lb.lineid,lb.executerate  ORDER BY  lb.lineid ";
		System.out.println("--------逾期数据SQL------------:"+sql);
		
		String SumCalcMoneyArr[];
		String CalcMoney; //各项费用		  
		
		rs = dt.getResultSet(sql);
		// k starts at 1 under the header row and only increases when a row is written, so rejected
		// loans leave no blank lines.
		while(rs.next()){
			String PutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
			sMailDate = DataConvert.toString(rs.getString("LineID"));
			Days = DataConvert.toString(rs.getString("Days"));
			if(isEmail(sMailDate,Days)){
				sheet.addCell(new Label(0,k,DataConvert.toString(rs.getString("CustomerName"))));
		    sheet.addCell(new Label(1,k,DataConvert.toString(rs.getString("PutoutNo"))));
		    sheet.addCell(new Label(2,k,DataConvert.toString(rs.getString("LineName"))));
		    sheet.addCell(new Label(3,k,DataConvert.toString(rs.getString("ExecuteRate"))));
		    sheet.addCell(new Label(4,k,DataConvert.toString(rs.getString("OverdueDate"))));
		    sheet.addCell(new Label(5,k,DataConvert.toString(rs.getString("Days"))));

		    // CalcMoney returns an '@'-separated string. Its first six parts fill principal,
		    // interest, penalty interest, compound interest, fees and total. With fewer than six
		    // parts, the array access throws and execute reports a failure.
		    CalcMoney = cca.CalcMoney(PutoutNo,curDate,dt.conn);
		    SumCalcMoneyArr=CalcMoney.split("@");
		    sheet.addCell(new Label(6,k,SumCalcMoneyArr[0]));
		    sheet.addCell(new Label(7,k,SumCalcMoneyArr[1]));
		    sheet.addCell(new Label(8,k,SumCalcMoneyArr[2]));
		    sheet.addCell(new Label(9,k,SumCalcMoneyArr[3]));
		    sheet.addCell(new Label(10,k,SumCalcMoneyArr[4]));
		    sheet.addCell(new Label(11,k,SumCalcMoneyArr[5]));
		    k++;
			}
			       
		 }
	   rs.close();
	   
	   //写出并关闭文件
	   wbook.write();
	   wbook.close();
	   wbojs.close();
	   
	   // 返回文件路径
	   return new StringBuilder(xlspath).append(filename).toString();
	}

	//判断是否发送邮件提醒业务规则：按合作机构额度编号及逾期天数阈值判断
    public boolean isEmail(String sMailDate,String Days){
        if ("RL20150105000002".equals(sMailDate)&&Integer.parseInt(Days)>=145 ){
           return true;          
        } else if ("RL20141128000002".equals(sMailDate)&&Integer.parseInt(Days)>=75 ){
            return true;
        }else if ("RL20151127000001".equals(sMailDate)&&Integer.parseInt(Days)>=75 ){
            return true;
        }else if ("RL20150629000003".equals(sMailDate)&&Integer.parseInt(Days)>=80 ){
	        	return true;
	    } else if ("RL20151021000002".equals(sMailDate)&&Integer.parseInt(Days)>=80 ){
	        	return true;
	    } else if ("RL20151110000001".equals(sMailDate)&&Integer.parseInt(Days)>=80 ){
	    		return true;
	    } else if ("RL20151214000001".equals(sMailDate)&&Integer.parseInt(Days)>=80 ){
	    		return true;
	    } else if ("RL20150331000005".equals(sMailDate)&&Integer.parseInt(Days)>=175 ){
	    		return true;    
	 	}else{
            return false;
        }
    }
	
	/**
	 * Returns the zip path when fileToZip reports success, and an empty string otherwise.
	 */
	public String CredteZip(String startFilePath,String filename,String zipname){
		String zippath = "";
		FileToZip ftz = new FileToZip();
		
		if(ftz.fileToZip(startFilePath+filename,startFilePath,zipname))
			zippath = new StringBuilder(startFilePath).append(zipname).append(".zip").toString();
		
		return zippath;
	}
}
