/*
 * Loads Xi'an bank repayment-plan change files into BANKPLAN_FILE. runOP calls initPara to set the
 * bank code and configured paths, then downFileSource takes the first unprocessed 'plan' row in
 * bank_file for that bank and downloads the file locally. readTextFile inserts each new line,
 * skipping lines already stored for the same loan, term and input date, and then the bank_file row
 * is set to dealstatus '1'. A runtime failure while reading fills a buffer that triggers a warning
 * mail before the error reaches runOP, which mails again, rolls back and records the task end.
 */
package com.velvora.app.TimerTaskBankFile;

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
 * 西安银行下载贷款计划变更文件入库
 */
public class DownXIAnPlan extends TimerBankFile {
	/**
	 * 从银行配置文件获取的回收文件标识名称
	 */
	private String fileName = "";
	/**
	 * 下载的回收文件放到该服务器的目录下
	 */
	private String fileUrl;
	private String sSuffix;
	StringBuffer sb    = new StringBuffer();
	/**
	 * The default is replaced by initPara's CodeNo before any query runs.
	 */
	private String sBankCodeNo    = "RL20171018000005";
	 
	/**
	 * The value arriving in the fourth parameter (TaskingID) is what initPara stores as the bank
	 * code.
	 */
	@Override
	public String runOP(Connection conn, String InputDate, String TaskName,
			String TaskingID, String BeginTime, String EndTime,
			String LastBeginTime, String LastEndTime, String TaskMailInfo)
			throws Exception {
 
		String fileType = "plan";
 
		try {
			// initPara sits inside the try, so configuration errors are mailed like download
			// errors.
			initPara(InputDate, TaskingID , fileType);
			logger.info("*******开始下载西安银行还款计划文件入库********");
			downFileSource(conn, InputDate);
			logger.info("*******下载西安银行还款计划文件入库结束********");
		} catch (Exception e) {
			try {
				sendMail(InputDate, TaskName, e.getMessage(), conn,TaskMailInfo) ;
				conn.rollback();
				endTimeTask(conn, BeginTime, EndTime, LastBeginTime, LastEndTime);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 初始化参数值
	 * 
	 * @param InputDate 入库日期
	 * @param CodeNo 机构或银行代码
	 * @param FileType 文件类型
	 * @throws Exception
	 */
	public void initPara(String InputDate, String CodeNo, String FileType)
			throws Exception {

		this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
		this.sSuffix = ReadBankConfigurationFile.getDR_Suffix();
		this.fileName = ReadBankConfigurationFile.getDR_FileName();

		// 求出当前日期的字符串
		String CurrentDate = StringFunction.replace(InputDate, "/", "");
		// The configured name template has its {$CurrentDate}, {$LineID} and {$FileType}
		// placeholders filled; the date is InputDate with its slashes removed.
		fileName = StringFunction.replace(fileName, "{$CurrentDate}",
				CurrentDate);
		fileName = StringFunction.replace(fileName, "{$LineID}", CodeNo);
		fileName = StringFunction.replace(fileName, "{$FileType}", FileType);
		// This bank code scopes the bank_file query and is stored in every inserted row.
		sBankCodeNo = CodeNo;
	}

	/**
	 * 下载文件
	 * 
	 * @param conn
	 * @param InputDate
	 * @throws Exception
	 */
	private void downFileSource(Connection conn, String InputDate)
			throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		StringBuffer buff = new StringBuffer() ;
		try {
			String fileid = "";
			// Like the fee loader, only the first pending row is used, so one plan file is handled
			// per run.
			String sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'" +
			              " and bf.lineid=? and bf.filetype='plan'";
			 
			ps = conn.prepareStatement(sql);
			ps.setString(1, sBankCodeNo);
			rs = ps.executeQuery();
			if (rs.next()) {
				fileid = rs.getString("fileid");
				rs.getString("inputDate");
				// A null id becomes "" so the check below treats it like no row at all.
				if (fileid == null) {
					fileid = "";
				}
			}
			rs.close();
			ps.close();
			if (!"".equals(fileid)) {
				CommonFileStoreImpl.init();
				String filename = this.fileUrl + fileid + sSuffix;
				CommonFileStoreImpl.loadFileToLocalFile(fileid, new File(filename));
				System.out.println("****下载文件结束****" + InputDate);
					readTextFile(filename, conn, InputDate, buff);
				// This update matches the file id and type but not the bank code.
				sql = "update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ";
				ps = conn.prepareStatement(sql);
				ps.setString(1, fileid);
				ps.setString(2, "plan");
				ps.execute();
			} else {
				System.out.println("***没有可以导入的还款计划文件****");
			}

		} catch (Exception e) {
			// buff is filled only by readTextFile's runtime-exception path, so download or SQL
			// failures send no warning mail here, only runOP's mail.
			if (buff.length()>0){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("Subject", "【合作方贷后还款计划变更预警邮件】");
			map.put("Description", buff.toString());
			// The recipient is the trimmed value of the EmailSender property.
			map.put("ToAddress", KeyTools.getProperty("EmailSender").trim());		
			MailSender mailSender = new MailSender(map);
				
				mailSender.mailSend();
			}
			// Wrapped and rethrown so runOP performs the rollback and task-end handling.
			throw new Exception(e);
		}
	}

	/**
	 * 读取文件并录入数据
	 * 
	 * @param fileName
	 * @param conn
	 * @param InputDate
	 * @throws Exception
	 */
	public void readTextFile(String fileName, Connection conn, String InputDate, StringBuffer buff )
			throws Exception {
		try {
			long lineCount = 0;
			FileReader readPut = new FileReader(fileName);
			BufferedReader brPut = new BufferedReader(readPut);
			String textinePut = null;
			String[] contents = new String[13];
			// One insert statement is reused for every line and batched.
			PreparedStatement pstmt = conn.prepareStatement("insert into" +
			" BANKPLAN_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,paydate," +
					"paycorp,payinte,remark,dealstatus,lineid,inputdate) values" +
					" (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ResultSet rs = null;
			int vNum = 0;
			while ((textinePut = brPut.readLine()) != null) {
				if (lineCount == 0) {
					lineCount++;
					continue;
				}
					textinePut = new String(textinePut.getBytes("gbk"), "utf-8");
					contents = textinePut.split("\\|", -1);
					// A separate statement checks each line for an existing row with the same loan
					// number, raw term field and input date; closing the result set's statement
					// releases it.
					PreparedStatement psCheck = conn.prepareStatement(
							"select count(*) as flag from BANKPLAN_FILE where putoutno = ? and sterm = ? and inputdate = ?");
					psCheck.setString(1, DataConvert.toString(contents[5]));
					psCheck.setString(2, DataConvert.toString(contents[7]));
					psCheck.setString(3, InputDate);
					rs = psCheck.executeQuery();
					vNum = 0;
					while (rs.next()) {
						vNum = DataConvert.toInt(rs.getString("flag"));
					}
					rs.getStatement().close();
					// 判断是否已经存在文件信息
					if (vNum > 0) {//重复
						// Duplicate lines still advance the counter but add nothing to the batch.
						lineCount++;
						continue;
					}
					
					pstmt.setString(1, DataConvert.toString(contents[0]));//批次号
					pstmt.setString(2, DataConvert.toString(contents[3]));//文件类型
					pstmt.setString(3, DataConvert.toString(contents[4]));//交易日期
					pstmt.setString(4, DataConvert.toString(contents[5]));//借据号
					pstmt.setString(5, DataConvert.toString(contents[6]));//核心批次号
					// Keeps the integer part of the term, e.g. "12.0" becomes 12; a term without a
					// "." makes substring throw, which goes to the rollback path.
					pstmt.setInt(6, DataConvert.toInt(contents[7].substring(0, contents[7].indexOf("."))));//期数
					pstmt.setString(7, contents[8]);//合作方申请编号
					// The payoff date is parsed by DateTools and stored as yyyy/MM/dd text.
					pstmt.setString(8, new SimpleDateFormat("yyyy/MM/dd").format(DateTools.getDate(contents[9])));//结清日期
					pstmt.setString(9, contents[10]);//本金金额
					pstmt.setString(10, contents[11]);//利息金额
					pstmt.setString(11, contents[12]);//备注
					pstmt.setString(12, "0");//导入状态，0未导入，1已导入
					pstmt.setString(13, sBankCodeNo);//银行代码
				    pstmt.setString(14, InputDate);//入库时间
					pstmt.addBatch();
					lineCount++;
					// After the header the counter is 1, so it reaches 1001 after 1000 counted
					// lines; the batch is then committed and the counter reset.
					if (lineCount - 1 == 1000) {
						pstmt.executeBatch();
						conn.commit();
						pstmt.clearBatch();
						lineCount = 1;
					}
				}
			pstmt.executeBatch();
			conn.commit();
			pstmt.clearBatch();
			pstmt.close();
			brPut.close();
			readPut.close();
		} catch (RuntimeException e) {
			conn.rollback();
			buff.append("合作方:西安银行的贷后还款计划件入库发生异常,异常信息为:"+e.getMessage()+"<br>");
			throw new Exception(e);
		}
	}

}
