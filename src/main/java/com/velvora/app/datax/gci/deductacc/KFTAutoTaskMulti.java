/*
 * Runs the KFT batch deduction. After init and the thread-count calculation, it loads the KFT
 * config and runs KFTAutoTaskThread workers through multiThread. It then exports the day's
 * matching third_deduct rows to an Excel file and mails that file to the finance address when any
 * rows exist. Any exception, including worker failures, sends an alert mail instead and yields
 * status 2. CreateKFTService.init must run before getProperty, and both paths put the connection
 * back into auto-commit mode.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 快付通批量扣款类
 * {@link com.velvora.app.datax.gci.deductacc.thread.KFTAutoTaskThread}
 */
public class KFTAutoTaskMulti extends CommonExecuteUnit {

	/**
	 * Starts empty, so the failure path can still build its alert mail if an exception occurs
	 * before the config is read.
	 */
	private String sEmailSender = "";
	
	@Override
	public int execute() {
		try {
			String initMode = this.init();
			if (initMode.equalsIgnoreCase("skip")) {
				return 1;
			}
			logger.info("快付通批扣开始......");
			
			// Must run before multiThread starts the worker threads.
			calcThreadNum();//计算线程数量
			
			//初始化读取配置文件
			String configFile = this.getProperty("ConfigFile");
			// Loads the config that getProperty returns below; CreateKFTService.destory is called
			// only on the normal path.
			CreateKFTService.init(configFile);
			Properties p = CreateKFTService.getProperty();
			sEmailSender = p.getProperty("EmailSender").trim();
			String sFileName = "";
			String sMailto = p.getProperty("KFT_FinanceMail").trim();
			
			this.multiThread("com.velvora.app.datax.gci.deductacc.thread.KFTAutoTaskThread");//调用多线程类
			
			// Worker failures are counted rather than thrown, so they are turned into one
			// exception here to reach the alert-mail path and status 2.
			if(errorThreadNumber > 0){
				throw new Exception("快付通批扣"+errorThreadNumber+"个线程出现异常，请检查日志！");
			}
			
			//导出扣款异常、处理中的记录
			String filePath = p.getProperty("KFT_FilePath").trim();
			// An empty string comes back when no rows were exported, which skips the attachment
			// mail below.
			sFileName = faultHandle(connection, deductDate, filePath);
			logger.info("=====================异常文件保存路径:"+sFileName);
				
			//====================有异常记录时发送附件邮件=====================
			if(!"".equals(sFileName)){
				// The subject carries the deduct date, and the exported file path goes under
				// AttachFileNames.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Subject", new StringBuilder().append("快付通批量扣款文件【").append(deductDate).append("】").toString());
				map.put("Description", "快付通代收异常、处理中的情况汇总请看附件!");
				map.put("ToAddress", sMailto);
				MailSender ms = new MailSender(map);
				map.put("AttachFileNames", sFileName);
				ms.mailSendWint();
			}
			//==========================================================
			logger.info("快付通：第三方自动扣款结束！");
			// Restores auto-commit before resources are cleared; the catch block does the same.
			connection.setAutoCommit(true);
			unitStatus = 1;
			this.clearResource();//清理资源
			CreateKFTService.destory();
			return unitStatus;
		}catch (Exception e) {
			// The alert goes to the EmailSender address from the config, or to an empty address if
			// the failure came before it was read.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Subject", "【快付通代收异常提醒邮件】");
			map.put("Description", "快付通扣款异常"+e.getMessage());
			map.put("ToAddress", sEmailSender);
			MailSender ms = new MailSender(map);
			ms.mailSend();
			try {
				connection.setAutoCommit(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			unitStatus = 2;
			this.clearResource();//清理资源
			e.printStackTrace();
			return unitStatus;
		}
	}
	
	/**
	 * 批量异常处理
	 * @param connection
	 * @param businessdate
	 * @param filePath
	 * @return 异常文件路径，无记录时为空串
	 * @throws Exception 
	 */
	public String faultHandle(Connection connection,String businessdate,String filePath)throws Exception{
		// Slashes are removed from the business date, so a date in yyyy/MM/dd form gives
		// FyyyyMMdd.xls. filePath is concatenated directly, so it needs a trailing separator.
		String fileName = "F"+businessdate.replace("/", "")+".xls";
		
		File fileDir = new File(filePath);
	    // Creates the directory and any missing parents so the FileOutputStream below can open the
	    // file.
	    if (!fileDir.exists()) {
	        fileDir.mkdirs();
	    }
		
		OutputStream os = new FileOutputStream(filePath+fileName);
		WritableWorkbook wwb;
		wwb = Workbook.createWorkbook(os);
		String[] title ={"序号","导出日期","合作银行","出账编号","客户姓名","客户经理",
                "应还日期","欠还本金","欠还逾期利息","欠还罚息","欠还复利","欠还费用","合计","原因","入账机构"};
        WritableSheet sheet= null;
        String sql = "";
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // Row 0 holds the titles, so data rows start at 1 and record ends as the number of
        // exported rows plus one.
        int record = 1;
        
        sheet = wwb.createSheet("快付通扣款失败", 0);
        //第一个参数是列 ，第二个参数是宽度
        sheet.setColumnView(0, 10);
        // Column 0, the sequence number, is narrower; columns 1 to 14 hold the other 14 titles.
        for(int i = 1;i < 15 ;i++ ){
        	sheet.setColumnView(i, 15);
        }
        for(int i=0;i<title.length;i++){
        	sheet.addCell(new Label(i,0,title[i]));
        }
        
        // Selects single-type KFT deductions flagged 2 or 3 on the given business date, joined to
        // the putout and apply tables for partner, salesperson and organisation names.
        sql = "SELECT ROWNUM,td.businessdate as INPUTDATE,bp.partnername as PARTNERNAME,td.putoutno as PUTOUTNO,td.bankaccountname as CUSTOMERNAME,getsellername(BA.OPERATEUSERID) as SALERNAME," +
        		"td.paydate as PAYDATE,td.corp as CORP,td.inte as INTE,td.outfine as OUTFINE,td.intefine  as INTEFINE,td.amount as AMOUNT,td.atm as AMT,td.deduct_result as DEDUCT_RESULT," +
        		" getorgname(td.ORGID) as OrgName " +
        		" FROM third_deduct td,BUSINESS_PUTOUT BP,BUSINESS_APPLY BA  " +
        		" WHERE td.DeductFlag in('2','3') and td.Putoutno = BP.Serialno and BA.BAR_CODE_NO = BP.BAR_CODE_NO " +
        		" and td.DEDUCT_TYPE = 'Signle' and td.businessdate = ? and td.DEDUCT_CHANNEL = 'KFT'";
        stmt = connection.prepareStatement(sql);
        stmt.setString(1, businessdate);
		rs = stmt.executeQuery();
		int colCount = 0;
		while(rs.next()){
			// Cells are written in the same order as the title array, and colCount is reset to 0
			// after each row.
			sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("ROWNUM"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("INPUTDATE"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("PARTNERNAME"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("PUTOUTNO"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("CUSTOMERNAME"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("SALERNAME"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("PAYDATE"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("CORP"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("INTE"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("OUTFINE"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("INTEFINE"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("AMOUNT"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("AMT"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("DEDUCT_RESULT"))));
        	sheet.addCell(new Label(colCount++,record,DataConvert.toString(rs.getString("OrgName"))));
        	record++;
        	colCount = 0;
		}
		rs.close();
		wwb.write();
		wwb.close();
		os.close();
		// The logged count is record, one more than the exported rows; for example, 3 rows log 4.
		logger.info("====================================记录条数:"+record);
		// With no data rows only the titles were written; the file stays on disk but an empty
		// string is returned.
		if(record == 1){
			return "";
		}
		return filePath+fileName;
	}
	
}
