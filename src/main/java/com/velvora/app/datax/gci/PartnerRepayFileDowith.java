/*
 * Downloads each partner's daily repayment file over SFTP, stages its lines in partner_repay_temp
 * and posts repayments against the matching loans, then mails any warnings it collected. execute
 * reads partner_postloan_configfile rows with filetype '3' and builds the expected file name for
 * each partner. It downloads the file when the remote listing has it and hands the local copy to
 * readTextFile. Both methods append HTML-style warning lines to one shared StringBuffer, which
 * execute sends as a single mail at the end. Auto-commit is turned off first because readTextFile
 * commits or rolls back most lines one at a time.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

/**
 * 合作方还款文件下载入库
 */
public class PartnerRepayFileDowith extends CommonExecuteUnit {
	/**
	 * Returns the unit status: 1 when init asks to skip or the run finishes, 2 when an exception
	 * escapes; clearResource runs in every case.
	 */
	public int execute() {
		try {
			String sflag = super.init();
			if(sflag.equalsIgnoreCase("skip"))
				return 1;

			// Auto-commit is off so that readTextFile can commit a line's insert, repayment and
			// flag update together, or roll them back together after a failure.
			this.connection.setAutoCommit(false);
			OCIConfig.initEsbFlag(this.connection);
			OCIConfig.loadOCIConfig();
			SystemConfig.loadSystemConfig(true, this.connection);
			String deductDate = this.deductDate;

			// The business date used in file names is the day before deductDate with its slashes
			// stripped, so a slash-formatted date becomes bare digits naming the previous day.
			String currentDate = DateTools.getRelativeDate(deductDate, "D", -1).replaceAll("/", "");

			ResultSet rs = this.connection.createStatement().executeQuery("select * from partner_postloan_configfile where filetype = '3'");
			String lineID = "";
			String lineName = "";
			String fileName = "";
			String userName = "";
			String password = "";
			String directory = "";
			String host = ""; 
			int port = 22;
			String remoteDir = "";
			String localDir = "";
			
			StringBuffer sb = new StringBuffer();
			SftpUtil sftp = null;
			boolean existsFileFlag = false;
			while (rs.next()) {
				lineID = DataConvert.toString(rs.getString("lineid"));
				lineName = DataConvert.toString(rs.getString("linename"));
				
				// attribute1 holds the file name pattern, not a directory; its ${LINEID} and
				// ${BUSINESSDATE} placeholders are filled in below, while attribute4 is the remote
				// directory and attribute7 the local one.
				remoteDir = DataConvert.toString(rs.getString("attribute1"));
				userName = DataConvert.toString(rs.getString("attribute2"));
				password = DataConvert.toString(rs.getString("attribute3"));
				directory = DataConvert.toString(rs.getString("attribute4"));
				host = DataConvert.toString(rs.getString("attribute5"));
				port = DataConvert.toInt(rs.getString("attribute6"));
				localDir = DataConvert.toString(rs.getString("attribute7"));
				
				fileName = remoteDir.replace("${LINEID}", lineID).replace("${BUSINESSDATE}", currentDate);
				
				// The password is masked in this console trace.
				System.out.println(lineID + ";" + fileName + ";" + userName + ";" + "******" + ";" + directory + ";" + host + ";" + port+ ";" + localDir );
				String tempStr = "";
				sftp = new SftpUtil();
				// A new SftpUtil and channel are opened for each partner and disconnected once the
				// listing and download are done.
				ChannelSftp channelSftp = sftp.connect(host, port, userName, password, directory);
				
				List<Object> fileList = sftp.getDirlist(channelSftp);
				existsFileFlag = false;
				// Only an exact name match counts; the local directory is created on demand and
				// the loop stops at the first match.
				for (int j = 0; j < fileList.size(); j++) { // 遍历目录在服务器上的情况
					tempStr = DataConvert.toString(String.valueOf(fileList.get(j)));
					System.out.println("============服务器存在贷后文件============="+ tempStr);
					
					if (tempStr.equals(fileName)) {
						existsFileFlag = true;
						File file = new File(localDir);
						if (!file.exists()) {
							file.mkdirs();
						}

						sftp.download(directory,fileName,localDir,channelSftp);
						System.out.println("成功将【"+ directory + fileName + "】文件下载到【"+localDir + fileName+ "】下！");
						break;//若存在文件，仅下载一个
					}
				}
				sftp.disconnect(channelSftp);
				
				// A missing file only adds a warning line for this partner; the loop goes on to
				// the next configuration row.
				if(!existsFileFlag){
					sb.append("合作方:【"+lineName+"】的贷后还款文件没有传输,请合作方对接小组人员及时跟进;<br>");
				}else{
					// The path is plain concatenation, so localDir must end with a separator. The
					// deduct date, not the file's business date, is passed on and becomes
					// inputdate on the staged rows.
					readTextFile(localDir+fileName,this.connection,deductDate,lineID,sb);
				}
			}
			rs.getStatement().close();
			
			
			// Warnings from both methods go out as one message, and only when at least one was
			// collected; the recipient comes from the EmailSender property.
			if(sb.length()>0){
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Subject","【合作方贷后还款文件预警邮件】");
				map.put("Description",sb.toString());
				map.put("ToAddress",KeyTools.getProperty("EmailSender").trim()); // 邮件接收方
				MailSender sender = new MailSender(map);
				sender.mailSend();
			}
			
			unitStatus = 1;
		} catch (Exception e) {
			unitStatus = 2;
			e.printStackTrace();
		} finally {
			this.clearResource();
		}
		return unitStatus;
	}
	

	/**
	 * Reads a pipe-delimited repayment file and skips its header. For each line it stages a row,
	 * finds the loan by application number and posts the actual amounts. currentDate here is the
	 * deduct date passed by execute, and it keys the duplicate check. A failure on one line is
	 * rolled back and reported into sb rather than thrown; errors outside the per-line try, such
	 * as opening the file, reach execute.
	 */
	public void readTextFile(String path,Connection conn,String currentDate,String lineID,StringBuffer sb) throws Exception{
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		
		String serialNo = "";
		int times = 0;
		 
		ps1 = conn.prepareStatement("select bp.serialno,bp.loanterm from business_putout bp " 
								+" where bp.uplserialno=?");
		
		ps2 = conn.prepareStatement(" select * from Loan_Balance where PutoutNo = ? ");
		
		FileReader fileReader = new FileReader(path);
		BufferedReader bufReader  = new BufferedReader(fileReader); 
		String str = null;
		String[] tempStr = new String[17];

		ps3 = conn.prepareStatement(" insert into partner_repay_temp "
				 + "(applyserialno,partnerputputno,sterm,paydate,accdate,paycurrentcorp,actualcurrentcorp,payinte,actualinte, payoutintefine,actualoutintefine,payinnerintefine,actualinnerintefine,lastinitdate,isoverdue,payoffflag,inputdate,lineid,repaystatus) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		while ((str = bufReader.readLine()) != null) {
			try {
				// times is only used to recognise the first line, which is the header.
				if (times == 0) { //去除表头
					times = times + 1;
					continue;
				}
				System.out.println(str);
				// The -1 limit keeps trailing empty fields so that positions stay fixed; a line
				// with fewer than 17 fields throws inside the try and is reported like any other
				// failure.
				tempStr = str.split("\\|",-1);
				
				// A row already staged for the same application number, term and deduct date means
				// an earlier run handled the line, so a rerun on the same day does not stage or
				// post it twice.
				PreparedStatement psCount = conn.prepareStatement("select count(*) as flag from partner_repay_temp where applyserialno = ? and sterm = ? and inputdate = ?");
				psCount.setString(1,DataConvert.toString(tempStr[0]));
				psCount.setString(2,DataConvert.toString(tempStr[2]));
				psCount.setString(3,currentDate);
				ResultSet rs2 = psCount.executeQuery();
				int flag2 = 0;
				while(rs2.next()){
					flag2 = DataConvert.toInt(rs2.getString("flag"));
				}
				rs2.close();
				psCount.close();
				if(flag2 > 0){//该期次还款信息处理过,继续处理下一条
					times = times + 1;
					continue;
				}
				
				// 将还款文件记录挂起,等待还款处理;
				ps3.setString(1,DataConvert.toString(tempStr[0]));
				ps3.setString(2,DataConvert.toString(tempStr[1]));
				ps3.setString(3,DataConvert.toString(tempStr[2]));
				ps3.setString(4,DataConvert.toString(tempStr[3]));
				ps3.setString(5,DataConvert.toString(tempStr[4]));
				ps3.setString(6,DataConvert.toString(tempStr[5]));
				ps3.setDouble(7,DataConvert.toDouble(tempStr[7]));
				ps3.setDouble(8,DataConvert.toDouble(tempStr[6]));
				ps3.setDouble(9,DataConvert.toDouble(tempStr[8]));
				ps3.setDouble(10,DataConvert.toDouble(tempStr[11]));
				ps3.setDouble(11,DataConvert.toDouble(tempStr[9]));
				ps3.setDouble(12,DataConvert.toDouble(tempStr[12]));
				ps3.setDouble(13,DataConvert.toDouble(tempStr[10]));
				ps3.setString(14,DataConvert.toString(tempStr[13]));
				ps3.setString(15,DataConvert.toString(tempStr[14]));
				ps3.setString(16,DataConvert.toString(tempStr[15]));
				ps3.setString(17,currentDate);
				ps3.setString(18,lineID);
				ps3.setString(19,DataConvert.toString(tempStr[16]));
				ps3.execute();
				
				//获取申请编号在系统借据编号
				serialNo = "";
				ps1.setString(1,DataConvert.toString(tempStr[0]));
				rs = ps1.executeQuery();
				String loanTerm = "";
				// If several putouts share the application number, the last row returned wins.
				while (rs.next()) {
					serialNo = DataConvert.toString(rs.getString("serialno"));
					loanTerm = DataConvert.toString(rs.getString("loanterm"));
				}
				rs.close();
				
				// When no putout matches, the staged row is still committed, so later runs treat
				// the line as done; the warning asks for manual follow-up.
				if("".equals(serialNo)){
					sb.append("合作机构【"+lineID+"】处理还款文件时,申请编号为【"+DataConvert.toString(tempStr[0])+"】,期次为【"+DataConvert.toString(tempStr[2])+"】找不到对应的借据号,请开发介入查询该生产问题！"+"<br>");
					times = times + 1;
					conn.commit();
					continue;
				}
				
				// Lines with status A or C stay staged but get no repayment posting and no flag
				// update.
				if("A".equals(DataConvert.toString(tempStr[16])) || "C".equals(DataConvert.toString(tempStr[16]))){ //该还款状态不做还款处理
					continue;
				}
				
				// 取到对应的借据,new返回对象LoanBalance
				LoanBalance lb = null;

				TransRepayLoan loan = new TransRepayLoan(); //流贷还款分摊
				ps2.setString(1,serialNo);
				rs = ps2.executeQuery();
				// lb stays null when Loan_Balance has no row for the putout serial number.
				if (rs.next()) {
					lb = LoanBalance.getLoanBalance(rs);
				}
				rs.close();
				
				// Only actual amounts are posted: fields 7 to 10 feed corp, Inte, Fout and Fine,
				// and the fee is zero; field 4 is passed as the accounting date and field 2 as the
				// term.
				HashMap<String,Double> dh = new HashMap<String,Double>();
				dh.put("Fee", 0.0d);
				dh.put("corp", DataConvert.toDouble(tempStr[7]));
				dh.put("Inte", DataConvert.toDouble(tempStr[8]));
				dh.put("Fout", DataConvert.toDouble(tempStr[9]));
				dh.put("Fine", DataConvert.toDouble(tempStr[10]));
				loan.RepayLoanStermMulAcc(lb, dh, DataConvert.toString(tempStr[4]), DataConvert.toString(tempStr[2]), conn);  
				System.out.println("处理【"+serialNo+"】的本金还款结束.....");
					
				// Marks the staged row as processed, touching only rows still at flag '0'; the
				// commit that follows covers the insert, the posting and this update together.
				PreparedStatement psUpdate = conn.prepareStatement("update partner_repay_temp set flag='1' where inputdate = ? and applyserialno = ? and sterm = ? and flag = '0'");
				psUpdate.setString(1,currentDate);
				psUpdate.setString(2,DataConvert.toString(tempStr[0]));
				psUpdate.setString(3,DataConvert.toString(tempStr[2]));
				psUpdate.executeUpdate();
				psUpdate.close();
				conn.commit();
				times = times + 1;
			}
			catch(Exception e){
				if (rs != null)
					rs.close();
				times = times + 1;
				conn.rollback();
				sb.append("合作机构【"+lineID+"】处理还款文件时,发生异常,异常错误信息:"+e.getMessage()+"<br>");
				e.printStackTrace();
				continue;
			}
			
		}
		
		// The statements and the reader are closed once every line has been read.
		if (ps3 != null)
			ps3.close();
		if (ps1 != null)
			ps1.close();
		if (ps2 != null)
			ps2.close();
		if (rs != null)
			rs.close();
		
		bufReader.close();
		fileReader.close();
	}
}
