/*
 * Batch unit that exports field-survey records with their application, phase and timing details to
 * a spreadsheet, zips it and mails it to recipients read from a properties file. execute lets the
 * parent's init decide whether to skip. Otherwise it queries, writes the sheet through XlsUtils
 * with a 21-column header, archives it with CredteZip and sends the mail. deductDate, connection,
 * unitStatus and clearResource are inherited. It returns 1 on success or skip and 2 after any
 * exception, and finally calls clearResource on every path.
 */
package com.seldetia.app.Report;

import com.velvora.account.util.Logger;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;

import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class RiskReportMailAction extends CommonExecuteUnit {
	
	//收件人地址，以英文逗号做分割
	private String sToAddress = "";
	
	//抄送地址，以英文逗号做分割
	private String sToCarbonCopyAddress = "";
	
	public int execute(){
        try {
            // A "skip" result from init ends the run with status 1 before any query or file work;
            // the finally block still runs.
            if (super.init().equalsIgnoreCase("skip")) {
                return 1;
            }
	        String sPath = "/wls/filesave/document/ReportCreate/RiskDep/";
			// The names carry only the deduct date with slashes removed, so two runs for the same
			// date reuse the same file and zip names.
			String sFileName = "调查信息报表_"+deductDate.replaceAll("/", "")+".xls";
			String sZipName = "调查信息报表_"+deductDate.replaceAll("/", "");
			// The join on relativeserialno drops surveys that have no application. The
			// EmployeeType subquery reads the outer alias ba. Each flow_task subquery looks at one
			// phase, and rownum = 1 keeps a single row when several match. The survey manager
			// comes from the highest-serial phase 0020 task. CHR(13) and CHR(10) are stripped from
			// the description.
			PreparedStatement ps = connection.prepareStatement("select fi.RelativeserialNo as RelativeserialNo, getorgname(fi.inputorg) as OrgName, " +
					"(select ba.partnername " +
					"from business_apply  ba where serialno  =  fi.relativeserialno)  as PartnerName,  " +
					"fi.customername as CustomerName, " +
					"fi.CertID as CertID, " +
					"(select getItemName('NewCustomerType',EmployeeType) " +
					"from ind_info  where customerid=ba.customerid) as EmployeeType, " +
					"fi.businesssum as  BusinessSum," +
					"getbusinessname(fi.businesstype) as BusinessType, " +
					"(select getsellcorpname(ba.saleteamid) from business_apply  ba where serialno=fi.relativeserialno) as SaleTeamName, " +
					"getsellername(fi.operateuserid)  as  OperateuserName," +
					"getphasename('CB0050',fi.phaseno) as PhaseName, " +
					"(select EndTime from flow_task where objectType='FieDsurveyType' and phaseno = '0010' and ObjectNo = fi.serialno and rownum = 1) as EndTime, " +
					"(select username from flow_task where objectType = 'FieDsurveyType' and phaseno = '0020' and serialno = " +
					"(select max(serialno) from flow_task where objectType = 'FieDsurveyType' and phaseno = '0020' and objectno=fi.serialno))  as UserName, " +
					"fi.finishsurveydate  as FinishsurveyDate,  " +
					"(select EndTime from flow_task  where objectType = 'FieDsurveyType' and phaseno = '0030' and ObjectNo = fi.serialno and rownum = 1)  as EndTimeOne, " +
					"fi.distance as Distance," +
					"fi.directorconcluded as Directorconcluded, " +
					"(select EndTime from flow_task where objectType = 'FieDsurveyType' and phaseno = '0085' and ObjectNo = fi.serialno and rownum = 1)  as EndTimeTwo, " +
					"fi.businessentityname  as BusinessentityName," +
					"fi.factoryadd  as FactoryAdd," +
					"replace(replace(fi.specialdescribed,CHR(13),''),CHR(10),'')  as SpecialDescribed  " +
					"from fieldsurvey_info fi, business_apply ba  where fi.relativeserialno = ba.serialno and 1=1");
			ResultSet resultSet = ps.executeQuery();
			// Holds 21 names in the same order as the 21 select columns, so a column added or
			// moved in the SQL needs a matching change here.
			Vector<String> headerVector = new Vector<String>();
			headerVector.add("申请编号");
			headerVector.add("机构");
			headerVector.add("合作机构");
			headerVector.add("客户名称");
			headerVector.add("客户身份证号码");
			headerVector.add("客户类型");
			headerVector.add("申请金额");
			headerVector.add("贷款品种");
			headerVector.add("营销单位");
			headerVector.add("客户经理");
			headerVector.add("发起调查阶段");
			headerVector.add("调查任务分配日期");
			headerVector.add("调查经理");
			headerVector.add("调查完成日期");
			headerVector.add("调查结论确认日期");
			headerVector.add("距离");
			headerVector.add("调查结论");
			headerVector.add("报告扫描日期");
			headerVector.add("经营实体名称");
			headerVector.add("具体地址");
			headerVector.add("情况描述");
			// Writes the sheet to the path that CredteZip reads next.
			new XlsUtils().CreateXls(resultSet,sPath+sFileName, "调查信息报表", headerVector);
			//生成文件包
			CredteZip(sPath, sFileName, sZipName);
			//生成邮件内容
			StringBuffer sb = new StringBuffer();
			sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
			sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
			sb.append("<body bgcolor=#FFFFFF>");
			sb.append("("+deductDate+")调查信息报表数据文件，请查收核对！");
			sb.append("</body>");
			sb.append("</html>");
			// Recipient and copy lists come from this file as comma-separated values. If either
			// key is missing, getProperty returns null and trim throws, which lands in the catch
			// with status 2 before any mail is sent.
			FileInputStream smsis = new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
			Properties smsPro = new Properties();
			smsPro.load(smsis);
			sToAddress = smsPro.getProperty("ToAddress").trim();
			sToCarbonCopyAddress = smsPro.getProperty("ToCarbonCopyAddress").trim();
			HashMap sMailParamMap = new HashMap();
			sMailParamMap.put("Subject","调查信息报表数据文件【"+deductDate+"】");
			sMailParamMap.put("Description", sb.toString());
			sMailParamMap.put("ToAddress", sToAddress);
			sMailParamMap.put("ToCarbonCopyAddress", sToCarbonCopyAddress);
			// This must equal the path CredteZip builds: the directory, the zip name and ".zip".
			sMailParamMap.put("AttachFileNames", sPath+sZipName+".zip");
			MailSender sender = new MailSender(sMailParamMap);
			sender.mailSendWint();
			resultSet.close();
			ps.close();
			// Reached only after the mail has gone out; it marks the run as successful.
			unitStatus = 1;
        } catch (Exception th) {
            // Any failure in the query, sheet, zip, properties or mail is logged and gives status
            // 2.
            Logger.log("生成旧调查信息报表出错！");
            unitStatus = 2;
            th.printStackTrace();
        } finally {
        	clearResource();
        }
		return unitStatus;
	}
	
	/**
	 * 创建Zip文件
	 * @param String sPath 文件路径
	 * @param String sFileName 需要压缩的文件名
	 * @param String sZipName 压缩后生成的文件名
	 */
	public static String CredteZip(String sPath,String sFileName,String sZipName) {
		// Stays empty unless fileToZip returns true, so an empty return marks a failed archive.
		String filepath = "";
		FileToZip cn = new FileToZip();
		// fileToZip receives the full source path, the target directory and the bare archive name,
		// and adds the extension itself.
		if(cn.fileToZip(sPath+sFileName, sPath, sZipName)){
			filepath = sPath+sZipName+".zip";
		}
		return filepath;
	}
}
