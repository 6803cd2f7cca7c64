/*
 * Imports a partner's repayment-plan file for one line id into BANKPLAN_FILE. runOP calls initPara
 * to read paths and build the file name from configuration. downFileSource then looks up a pending
 * plan file in bank_file, fetches it from the file store into a local file and passes it to
 * readTextFile. readTextFile skips the header, drops rows already present for the input date and
 * inserts the rest in committed batches. After a successful read the index row is set to
 * dealstatus '1' so later runs do not pick it again. Import errors are collected in a buffer that
 * triggers a warning mail before the exception is rethrown, and runOP then mails, rolls back and
 * ends the task.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.account.util.DateTools;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 陆金所贷后还款计划下载文件入库
 * 查询未处理的还款计划文件索引，下载文件到本地后逐行入库，
 * 入库完成后把文件索引标记为已处理，信贷库中通过此标记不会重复导入文件
 * 入库发生异常时发送预警邮件
 */
public class DownLujPlan extends TimerBankFile {
	private String fileName="";
	StringBuffer sb = new StringBuffer();
	private String sBankCodeNo = "";
	private String fileUrl;
	private String separator;
	private String enviSuffix;
	private String suffix;
	/**
	 * Any exception from initPara or downFileSource is caught here and not rethrown: its message
	 * goes to the inherited sendMail, the connection is rolled back and endTimeTask is called, and
	 * failures in that cleanup are only printed. The method returns an empty string either way.
	 */
	public String runOP(Connection conn, String date, String taskName, String sBankCodeNo, String taskNo, String taskStatus, String taskStartTime, String taskRemark,
			String emailAddress)throws Exception {
		String sFileType="plan";
		try {	
			initPara(date, sBankCodeNo,sFileType);
			System.out.println("*******开始下载陆金所还款计划文件入库********");
			downFileSource(conn,date);
			System.out.println("*******下载陆金所还款计划文件入库结束********");
		} catch (Exception e) {
			try {
				sendMail(date,taskName, e.getMessage(), conn,emailAddress);
				conn.rollback();
				endTimeTask(conn, taskNo, taskStatus, taskStartTime, taskRemark);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		return "";
	}
	
	
	
	/**
	 * 初始化参数
	 * @param downLoadDate
	 * @param sBankCodeNo
	 * @param sFileType
	 */
	public void initPara(String downLoadDate, String sBankCodeNo,String sFileType)
			throws Exception {
		//取路径
		this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
		//分隔符：
		this.separator = ReadBankConfigurationFile.getDR_Separator();
		//取到环境标识
		this.enviSuffix = ReadBankConfigurationFile.getDR_EnviSuffix();
		// Slashes are stripped from the date so it can go into the file name, e.g. a date in
		// yyyy/MM/dd form becomes yyyyMMdd.
		String sCurrentDate = StringFunction.replace(downLoadDate, "/", "");
		//取到后缀名:
		this.suffix = ReadBankConfigurationFile.getDR_Suffix();
		this.sBankCodeNo = sBankCodeNo;
		// The placeholders {$CurrentDate}, {$LineID} and {$FileType} in the configured template
		// are replaced in turn by the slash-free date, the line id and the file type passed in.
		this.fileName = ReadBankConfigurationFile.getDR_FileName();
		this.fileName=StringFunction.replace(fileName, "{$CurrentDate}", sCurrentDate);
		this.fileName=StringFunction.replace(fileName, "{$LineID}", sBankCodeNo);
		this.fileName=StringFunction.replace(fileName, "{$FileType}", sFileType);	
	}
	
	/**
	 * 下载未处理的还款计划文件并入库
	 * 操作过程
	 * 1.查询未处理的还款计划文件索引
	 * 2.存在时下载文件到本地并逐行入库，然后把文件索引标记为已处理
	 * 3.入库异常信息记录到sb，sb不为空时发送邮件提醒人为处理
	 */
	private void downFileSource(Connection conn,String currentDate)
			throws Exception {
		
		// This local buffer, not the field of the same name, is handed to readTextFile, which
		// appends its error message; the warning mail is sent only when it is non-empty.
		StringBuffer sb = new StringBuffer();
		String path="";
		try {
			PreparedStatement ps=null;
			ResultSet dr=null;	
			String sSql ="select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  "+
                         " and bf.lineid=? and bf.filetype='plan'";
			ps=conn.prepareStatement(sSql);
			ps.setString(1, sBankCodeNo);
			dr=ps.executeQuery();
			String fileId="";
			String fileinputDate="";
			// Only the first matching index row is taken, so if several plan files are pending for
			// the line the others wait for later runs; with no row fileId stays empty and the else
			// branch runs.
			if(dr.next()){
				fileId=dr.getString("fileid");
				fileinputDate=dr.getString("inputDate");
			}
			dr.close();
			ps.close();
			 //存在未处理的文件时下载并入库
			if(!"".equals(fileId)){
			CommonFileStoreImpl.init();
			// The local copy is named from the configured directory, the file id and the
			// configured suffix, and the same path is then read back.
			path=this.fileUrl+fileId+suffix;
		    CommonFileStoreImpl.loadFileToLocalFile(fileId, new File(path));
		    readTextFile(path,conn,currentDate,sb);
			System.out.println("下载文件结束======");
			// Marking happens only after readTextFile returned without throwing, and the
			// dealstatus='0' guard leaves an already marked row unchanged.
			ps=conn.prepareStatement("update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ");
			ps.setString(1, fileId);
		    ps.setString(2, "plan");
		    ps.execute();
			}else{
				System.out.println("***没有可以导入的还款计划文件****");
			}		
	    
		} catch (Exception e) {
			// The buffer is filled only when readTextFile failed with a runtime exception; the
			// mail then goes to the address in the EmailSender property, while other failures are
			// rethrown without it.
			if(sb.length()>0){
				HashMap hashMap = new HashMap();
				String Subject="【合作方贷后还款计划变更预警邮件】";
				String  Description=sb.toString(); 
				String  ToAddress=KeyTools.getProperty("EmailSender").trim(); 
				hashMap.put("Subject",Subject);
				hashMap.put("Description",Description);
				hashMap.put("ToAddress",ToAddress);
				MailSender bz = new MailSender(hashMap);
				bz.mailSend();
			}
			throw new Exception(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void readTextFile(String sFileName, Connection conn,String sInputDate ,StringBuffer sb)
			throws Exception{
		try {
			int lineNum = 0;
			FileReader fr = new FileReader(sFileName);
			BufferedReader bReader = new BufferedReader(fr);
			String line = null;
			String[] fields = new String[13];
			PreparedStatement ps=null;
			String sSql = "insert into BANKPLAN_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,paydate,paycorp,payinte,remark,dealstatus,lineid,inputdate) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sSql);
			while ((line = bReader.readLine()) != null) {
				if (lineNum==0) {//跳过表头
					lineNum++;
					continue;
				}
				// The line, read with the platform default charset, is encoded as GBK bytes and
				// those bytes are decoded as UTF-8 before splitting.
				String line1 = new String(line.getBytes(  "gbk"),"utf-8");
				// A limit of -1 keeps trailing empty fields, so a line ending in "|" still yields
				// fields[12] for remark.
				fields = line1.split("\\|",-1);
				// Rows with the same putoutno, term text and input date are counted first; any
				// match skips the line, so rereading the file for the same input date adds no
				// duplicates. The count uses fields[7] exactly as written in the file.
				int flag = 0;
				PreparedStatement countPs = conn.prepareStatement("select count(*) as flag from BANKPLAN_FILE where putoutno = ? and sterm = ? " +" and inputdate = ?");
				countPs.setString(1, DataConvert.toString(fields[5]));
				countPs.setString(2, DataConvert.toString(fields[7]));
				countPs.setString(3, sInputDate);
				ResultSet rs = countPs.executeQuery();
				while(rs.next()){
					flag = DataConvert.toInt(rs.getString("flag"));
				}
				rs.getStatement().close();
				if(flag >0){
					lineNum++;
					continue;
				}

				// Columns come from the file as: 0 batchno, 3 filetype, 4 transdate, 5 putoutno, 6
				// uplserialno, 7 sterm, 8 applyno, 9 paydate, 10 paycorp, 11 payinte, 12 remark;
				// fields 1 and 2 are not stored.
				ps.setString(1,DataConvert.toString(fields[0]));
				ps.setString(2,DataConvert.toString(fields[3]));
				ps.setString(3,DataConvert.toString(fields[4]));
				ps.setString(4, DataConvert.toString(fields[5]));
				ps.setString(5,DataConvert.toString(fields[6]));
				// Only the part of the term before the first "." is kept, e.g. "3.0" becomes 3. A
				// term without "." is used whole.
				ps.setInt(6, DataConvert.toInt(fields[7].indexOf(".") < 0 ? fields[7] : fields[7].substring(0,fields[7].indexOf("."))));

				ps.setString(7, fields[8]);
				// The pay date is parsed by DateTools.getDate and rewritten as yyyy/MM/dd.
				String sDate = new java.text.SimpleDateFormat("yyyy/MM/dd").format(DateTools.getDate(fields[9]));
				ps.setString(8,sDate);
				ps.setString(9, fields[10]);
				ps.setString(10, fields[11]);
				ps.setString(11, fields[12]);
				ps.setString(12,"0");
				ps.setString(13, sBankCodeNo);
				ps.setString(14,sInputDate);
				 //加入批处理
                ps.addBatch();
                // lineNum is 1 after the header and grows for every inserted and every skipped
                // line; the flush fires when it equals 1001 right after an addBatch, e.g. after
                // 1000 consecutive new rows, and resets it to 1. Each flush commits, so those rows
                // stay even if a later line fails.
                lineNum ++;
                //每1000行执行一次
                if ((lineNum-1) == 1000) {
					ps.executeBatch();
					conn.commit();
					ps.clearBatch();
					lineNum=1;
                } 		
			}
			//执行剩余的
			ps.executeBatch();
			conn.commit();
			ps.clearBatch();
			ps.close();
			bReader.close();
			fr.close();
		} catch (RuntimeException e) {
			conn.rollback();
			sb.append("合作方:陆金所的贷后还款计划件入库发生异常,异常信息为:"+e.getMessage()+"<br>");
			throw new Exception(e);
		}
	}	
}
