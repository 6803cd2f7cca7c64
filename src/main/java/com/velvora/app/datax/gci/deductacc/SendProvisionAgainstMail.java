/*
 * Builds a monthly report on loan provisions and on impairment of receivable management fees, zips
 * it and emails it, but only on days inside a configured window of the month. execute runs the
 * inherited init, compares the day part of deductDate with the window, and calls sendMail, which
 * writes two summary and two detail workbooks from Credit_Provision and Fee_Against rows for
 * lastMonth. It then zips the four files and mails the archive. deductDate, lastMonth, connection
 * and logger come from CommonExecuteUnit, and init must run before sendMail uses them.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;
import com.seldetia.app.Report.XlsUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * 
* <p>
* Title: 自营业务拨备及应收管理费计算减值
* </p>  
 */
public class SendProvisionAgainstMail extends CommonExecuteUnit
{

	/**
	 * Returns 1 on success or when init asks to skip, and 2 on any exception; in both finished
	 * paths unitStatus is set before clearResource runs.
	 */
	public int execute() 
	{
		try
		{
			if(super.init().equalsIgnoreCase("skip"))
			{
				return 1;
			}
			
			//获取参数
			String day = getProperty("day","05");
			// Both bounds are inclusive and are compared as strings, so they must be two-digit day
			// numbers to line up with the day part of deductDate.
			String finish_day = getProperty("finish_day","20");

			// The last "/"-separated segment is the day, and with the defaults a value of "12"
			// sends the mail because "12" is at least "05" and at most "20".
			String[] array = deductDate.split("/");
			String requestDay = array[array.length -1];
			
			if(requestDay.compareTo(day)>=0 && requestDay.compareTo(finish_day)<=0){
				logger.info("发送自营拨备及应收管理费减值邮件.....");
				
				sendMail();
				
				logger.info("发送自营拨备及应收管理费减值邮件完毕.....");	
			}else{
				System.out.println("今日无计提贷款拨备与费用减值邮件发送任务");
			}
			
			this.unitStatus = 1;
			clearResource();
			return unitStatus;
		}catch(Exception e)
		{
			// The failure notice uses the job name, its description and the exception message.
			// Errors raised while notifying are only printed, so status 2 is still returned.
			try 
			{	
				sendMail(deductDate, getName()+"【"+getDescribe()+"】",e.getMessage());
				sendMasage();
			} catch (Exception e2) 
			{	
				e2.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			this.unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	
	
	/**
	 * 生成拨备及应收管理费减值报表，压缩后以邮件发送
	 * @throws SQLException 
	 * 
	 */
	public void sendMail() throws SQLException 
	{
		String ToAddress = getProperty("ToAddress");
		String Subject = getProperty("Subject");
		String headstart= "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		String head="<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
		String bodystart="<body>";
		String bodyent="</body>";
		String headend="</html>";
		
		// Every generated workbook and the zip archive are written to this fixed folder, so it
		// must exist and be writable.
		String ParentPath= "/wls/filesave/document/ReportCreate/RiskDep/";

		// The slashes are stripped from deductDate so that the date can form part of a file name.
		String fileName1 = "自营贷款拨备计算汇总表_"+deductDate.replaceAll("/","")+".xls";
		String fileName2 = "应收账款减值计算汇总表_"+deductDate.replaceAll("/","")+".xls";
		String fileName3 = "自营贷款拨备计算明细表_"+deductDate.replaceAll("/","")+".xls";
		String fileName4 = "应收账款减值计算明细表_"+deductDate.replaceAll("/","")+".xls";
		String fileZipName = "自营拨备及应收管理费减值_"+deductDate.replaceAll("/","");
		
		XlsUtils utils = new XlsUtils();
		
		//自营贷款拨备计算汇总表
		String sql1 = "select (select osdescription from privision_config where os = mx and enableflag='Y'), "
				+"      sum(cp.creditbalance), "
				+"      sum(cp.calcbalance), "
				+"      sum(cp.calcoverinte), "
				+"      sum(cp.creditbalance + cp.calcoverinte), "
				+"      max(cp.lossrate), "
				+"      sum(cp.losscycamt), "
				+"      sum(cp.deferbalance), "
				+"      sum(cp.beginamt), "
				+"      sum(cp.endamt), "
				+"      sum(cp.mortgagevalue), "
				+"      sum(cp.endmodifyamt), "
				+"      sum(cp.currentamt) "
				+"  from Credit_Provision cp "
				+"  where occurmonth='"+lastMonth+"'  "
				+" group by mx"
				+" order by mx";
		PreparedStatement ps1 = connection.prepareStatement(sql1);
		ResultSet rs1 = ps1.executeQuery();
		Vector<String> vector1 =  new Vector<String>();
		vector1.add("O/S");
		vector1.add("基准日贷款余额");
		vector1.add("基准日计算拨备贷款余额");
		vector1.add("逾期利息");
		vector1.add("基准日贷款余额与逾期利息合计");
		vector1.add("全周期损失率");
		vector1.add("预计全周期赔付金额");
		vector1.add("递延收益期末余额");
		vector1.add("期初累计");
		vector1.add("期末累计");
		vector1.add("抵债资产累计");
		vector1.add("调整后期末累计");
		vector1.add("本期计提");
		// CreateXls reads rs1, so the result set and statement may only be closed after the
		// workbook is written.
		utils.CreateXls(rs1, ParentPath+fileName1, "自营贷款拨备计算汇总表", vector1);
		rs1.close();
		ps1.close();
		
		//应收账款减值计算汇总表
		String sql2="select (select osdescription from privision_config where os = mx and enableflag='Y'), "
			+"      sum(fa.feebalance), "
			+"      max(fa.lossrate), "
			+"      sum(fa.beginamt), "
			+"      sum(fa.endamt), "
			+"      sum(fa.currentamt) "
			+"  from Fee_Against fa "
			+"  where occurmonth='"+lastMonth+"'  "
			+" group by mx"
			+" order by mx";
		PreparedStatement ps2 = connection.prepareStatement(sql2);
		ResultSet rs2 = ps2.executeQuery();
		Vector<String> vector2 =  new Vector<String>();
		vector2.add("O/S");
		vector2.add("应收管理费期末余额");
		vector2.add("全周期损失率");
		vector2.add("期初累计");
		vector2.add("期末累计");
		vector2.add("本期计提");
		utils.CreateXls(rs2, ParentPath+fileName2, "应收账款减值计算汇总表", vector2);
		rs2.close();
		ps2.close();
		
		
		//自营贷款拨备计算明细表
		Vector<String> vector3 =  new Vector<String>();
		vector3.add("O/S");
		vector3.add("合作机构");
		vector3.add("出账编号");
		vector3.add("基准日贷款余额");
		vector3.add("基准日计算拨备贷款余额");
		vector3.add("逾期天数");
		vector3.add("代偿天数");		
		vector3.add("银行年利率");
		vector3.add("逾期利息");
		vector3.add("基准日贷款余额与逾期利息合计");
		vector3.add("全周期损失率");
		vector3.add("预计全周期赔付金额");
		vector3.add("递延收益期末余额");
		vector3.add("期初累计");
		vector3.add("期末累计");
		vector3.add("抵债资产");
		vector3.add("调整后期末累计");
		vector3.add("本期计提");
		vector3.add("调整前正常本金余额");
		vector3.add("调整后正常本金余额");
		vector3.add("调整前逾期本金余额");
		vector3.add("调整后逾期本金余额");
		vector3.add("调整前最早逾期日期");
		vector3.add("调整后最早逾期日期");
		vector3.add("调整前逾期天数");
		vector3.add("调整后逾期天数");
		vector3.add("调整原因");
		// This is one row per loan for lastMonth, ordered by mx and then putoutno; the partner
		// name is looked up in cl_info_p through bankcodeno.
		String sql3 = "select (select osdescription "
				+"          from privision_config "
				+"         where os = mx "
				+"           and enableflag = 'Y'), "
				+"       (select cltypename from cl_info_p where lineid = cp.bankcodeno), "
				+"       cp.putoutno, "
				+"       cp.creditbalance, "
				+"       cp.calcbalance, "
				+"       cp.overdays, "
				+"       cp.compdays, "
				+"       cp.executerate, "
				+"       cp.calcoverinte, "
				+"       cp.creditbalance + cp.calcoverinte, "
				+"       cp.lossrate, "
				+"       cp.losscycamt, "
				+"       cp.deferbalance, "
				+"       cp.beginamt, "
				+"       cp.endamt, "
				+"       cp.mortgagevalue, "
				+"       cp.endmodifyamt, "
				+"       cp.currentamt, "
				+"       cp.beforenormalbalance, "
				+"       cp.afternormalbalance, "
				+"       cp.beforeoverduecorp, "
				+"       cp.afteroverduecorp, "
				+"       cp.beforefirstoverdate, "
				+"       cp.afterfirstoverdate, "
				+"       cp.beforeoverdays, "
				+"       cp.afteroverdays, "
				+"       cp.adjustreason "
				+"  from Credit_Provision cp "
				+"  where occurmonth='"+lastMonth+"'  "
				+" order by mx,putoutno";
		PreparedStatement ps3 = connection.prepareStatement(sql3);
		ResultSet rs3 = ps3.executeQuery();
		utils.CreateXls(rs3, ParentPath+fileName3, "自营贷款拨备计算明细表", vector3);
		rs3.close();
		ps3.close();
		
		//应收账款减值计算明细表
		Vector<String> vector4 =  new Vector<String>();
		vector4.add("O/S");
		vector4.add("合作机构");
		vector4.add("出账编号");
		vector4.add("应收管理费期末余额");
		vector4.add("全周期损失率");
		vector4.add("期初累计");
		vector4.add("期末累计");
		vector4.add("本期计提");
		// The per-loan fee detail uses eight columns matched to the eight headers in vector4.
		String sql4="select (select osdescription from privision_config where os = mx and enableflag='Y'), "
				+"       (select cltypename from cl_info_p where lineid = fa.bankcodeno), "
				+"       fa.putoutno, "
				+"       fa.feebalance, "
				+"       fa.lossrate, "
				+"       fa.beginamt, "
				+"       fa.endamt, "
				+"       fa.currentamt "
				+"  from Fee_Against fa "
				+"  where occurmonth='"+lastMonth+"'" 
				+" order by mx,putoutno";
		PreparedStatement ps4 = connection.prepareStatement(sql4);
		ResultSet rs4 = ps4.executeQuery();
		utils.CreateXls(rs4, ParentPath+fileName4, "应收账款减值计算明细表", vector4);
		rs4.close();
		ps4.close();
		
		//压缩发送附件
		String fileNames = ParentPath+fileName1+"@"+ParentPath+fileName2+"@"+ParentPath+fileName3+"@"+ParentPath+fileName4;
		FileToZip.fileToZip(fileNames, ParentPath, fileZipName);	
		
		StringBuffer sb = new StringBuffer();
		// The body names the month that was calculated, and the text is wrapped in an HTML page
		// declared as gb2312.
		sb.append("【计提月份："+lastMonth+"】，自营拨备及应收管理费减值数据已生成，请查收核对！");
					
		HashMap hashMap = new HashMap();
		hashMap.put("Subject", Subject);
		hashMap.put("Description", headstart+head+bodystart+sb+bodyent+headend);
		hashMap.put("ToAddress",ToAddress);
		// The attachment is the zip base name with ".zip" appended, so it has to match the file
		// produced by FileToZip.
		hashMap.put("AttachFileNames",ParentPath+fileZipName+".zip");
		MailSender ms = new MailSender(hashMap);
		// MailSender takes its subject, recipients, HTML body and attachment from the map keys set
		// above.
		ms.mailSendWint();
	}
}
