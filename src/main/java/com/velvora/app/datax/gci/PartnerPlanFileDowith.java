/*
 * Downloads each partner's repayment-plan file over SFTP and loads its rows into the
 * partner_plan_temp staging table. It then turns the staged rows into loanback_status schedule
 * entries, prorating the first-term and last-term amounts by days over 30. The configuration rows
 * with filetype '2' drive one pass per partner line. readTextFile must run before doRepayPlan,
 * because doRepayPlan reads only rows with flag '0' for the same deduct date and line. Problems
 * from every step build up in one shared StringBuffer and go out as a single email at the end.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

/**
 * Batch unit whose execute returns 1 on success or skip and 2 on any exception that escapes;
 * auto-commit is off, so the helper methods commit their own work.
 */
public class PartnerPlanFileDowith extends CommonExecuteUnit {

	public int execute() {

		try {
			// When init reports "skip", the unit returns 1 without reading any configuration.
			if (super.init().equalsIgnoreCase("skip")) {
				return 1;
			}

			this.connection.setAutoCommit(false);

		   String deductdate = this.deductDate;
		   // The business date is one day before the deduct date, with slashes removed; it fills
		   // the ${BUSINESSDATE} placeholder in file-name templates.
		   String businessdate = DateTools.getRelativeDate(deductdate,"D",-1).replaceAll("/", "");
			Statement stmt = this.connection.createStatement();
			ResultSet lineSet = stmt
					.executeQuery("select * from partner_postloan_configfile where filetype = '2'");
			String lineID = "";
			String lineName = "";
			String fileName = "";
			String userid = "";
			String password = "";
			String remoteDir = "";
			String ip = "";
			int port = 22;
			String localDir = "";
			StringBuffer sb = new StringBuffer();
			boolean existFile = false;
			// Each configuration row describes one partner line: attribute1 to attribute7 hold the
			// file-name template, SFTP user, password, remote directory, host, port and local
			// directory.
			while (lineSet.next()) {
				// Reset for each line so a match found for an earlier line does not carry over.
				existFile = false;
				lineID = DataConvert.toString(lineSet.getString("lineid"));
				lineName = DataConvert.toString(lineSet.getString("linename"));
				fileName = DataConvert.toString(lineSet.getString("attribute1"));
				userid = DataConvert.toString(lineSet.getString("attribute2"));
				password = DataConvert.toString(lineSet.getString("attribute3"));
				remoteDir = DataConvert.toString(lineSet.getString("attribute4"));
				ip = DataConvert.toString(lineSet.getString("attribute5"));
				port = DataConvert.toInt(lineSet.getString("attribute6"));
				localDir = DataConvert.toString(lineSet.getString("attribute7"));
				fileName = fileName.replace("${LINEID}", lineID);
				fileName = fileName.replace("${BUSINESSDATE}", businessdate);
				System.out.println(lineID + ";" + fileName + ";" + userid + ";"
						+ remoteDir + ";" + ip + ";" + port
						+ ";" + localDir);
				SftpUtil sf = new SftpUtil();
				ChannelSftp channel = sf.connect(ip, port, userid, password,remoteDir);
				List<String> fileNameList = sf.getDirlist(channel);
				// File names are compared exactly; the first match is downloaded and the scan
				// stops.
				for (int i = 0; i < fileNameList.size(); i++) {
					String fileNameTemp = String.valueOf(fileNameList.get(i));
					fileNameTemp = DataConvert.toString(fileNameTemp);
					System.out.println("============服务器存在贷后文件============="+ fileNameTemp+"");
					if (fileNameTemp.equals(fileName)) {
						existFile = true;
						File targetFile = new File(localDir);
						if (!targetFile.exists()) {
							targetFile.mkdirs();
						}
						sf.download(remoteDir, fileName, localDir, channel);
						System.out.println("成功将【" + remoteDir+ fileName+ "】文件下载到【"+ localDir + fileName+ "】下！");
						break;
					}
				}
				// The channel is closed after the scan, whether or not the file was found.
				sf.disconnect(channel);
				
				if (existFile) {
					// localDir and fileName are joined directly, so localDir must end with a path
					// separator.
					String AbsolutePath = localDir+fileName;
					readTextFile(AbsolutePath, this.connection, deductdate,lineID,sb);
					doRepayPlan(this.connection, deductdate, lineID, sb);
				}else{
					// A missing file records a warning for this line and no database work is done
					// for it.
					sb.append("合作方:【"+lineName+"】的贷后还款计划文件没有传输,请合作方对接小组人员及时跟进;<br>");
				}
			}
			lineSet.getStatement().close();
			// One email carries the warnings for all lines; nothing is sent when no warning was
			// recorded.
			if(sb.length()>0){
				HashMap keymap = new HashMap();
				keymap.put("Subject", "【合作方贷后还款计划文件预警邮件】");
				keymap.put("Description", sb.toString());
				keymap.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender sender = new MailSender(keymap);
				sender.mailSend();
			}
			//更新任务状态
			unitStatus = 1;
		} catch (Exception ex) {
			// Any exception that escapes, including SQL or IO errors thrown by the helpers, marks
			// the unit failed; clearResource runs in both cases.
			unitStatus = 2;
			ex.printStackTrace();
		} finally {
			clearResource();
		}
		return unitStatus;
	}
	
	/**
	 * Skips the first line as a header, splits each following line on '|' and batch-inserts it
	 * with inputdate set to the deduct date. Only RuntimeException is handled here; other
	 * exceptions propagate to execute.
	 */
	public void readTextFile(String filename,Connection con,String dddate,String lineID,StringBuffer sb) throws Exception{
		PreparedStatement psTemp = null;
		try {
			String line = "";
			int i = 0;
			FileReader fr = new FileReader(filename);
			BufferedReader br = new BufferedReader(fr);
			String[] arrStr  = null;
			arrStr = new String[6];
			psTemp = con.prepareStatement("insert into partner_plan_temp "
					+ "(tradeserialno,applyserialno,sterm,paydate,currency,paycurrentcorp,payinte,inputdate,lineid) "
					+ "values " + "(?,?,?,?,?,?,?,?,?)");
			while ((line = br.readLine()) != null) {
				if(i==0){
					i++;//跳过表头数据
					continue;
				}
				System.out.println(line);
				// A limit of -1 keeps trailing empty fields, so column positions stay fixed when
				// the last values are blank.
				arrStr = line.split("\\|",-1);
				
				// A row whose application number and term are already staged, from any date or
				// line, is skipped, so rerunning the same file does not stage it twice.
				PreparedStatement psCheck = con.prepareStatement("select count(*) as flag from partner_plan_temp "
						+ "where applyserialno = ? "
								+ "and sterm = ?");
				psCheck.setString(1, DataConvert.toString(arrStr[0]));
				psCheck.setString(2, DataConvert.toString(arrStr[2]));
				ResultSet rsCheck = psCheck.executeQuery();
				// 主键已存在
				int num = 0;
				while (rsCheck.next()) {
					 num = DataConvert.toInt(rsCheck.getString("flag"));
				}
				rsCheck.close();
				psCheck.close();
				if(num>0){
					i++;
					continue;
				}
				// The file's first two fields are swapped on insert: field 1 becomes tradeserialno
				// and field 0 becomes applyserialno.
				psTemp.setString(1, DataConvert.toString(arrStr[1]));
				psTemp.setString(2, DataConvert.toString(arrStr[0]));
				psTemp.setString(3, DataConvert.toString(arrStr[2]));
				psTemp.setString(4, DataConvert.toString(arrStr[3]));
				psTemp.setString(5, DataConvert.toString(arrStr[4]));
				psTemp.setString(6, DataConvert.toString(arrStr[5]));
				psTemp.setDouble(7, DataConvert.toDouble(arrStr[6]));
				psTemp.setString(8, dddate);
				psTemp.setString(9, lineID);
				psTemp.addBatch();
				// i counts the header plus rows since the last flush; at i = 1001 the batch is
				// executed, committed and i reset to 1. Skipped duplicates also advance i, so a
				// flush can hold fewer than 1000 rows.
				i++;
				if (i - 1 == 1000) {
					psTemp.executeBatch();
					con.commit();
					i = 1;
				}
			}
			// Flushes and commits the rows left over after the last full batch of 1000.
			psTemp.executeBatch();
			con.commit();
			psTemp.close();
			br.close();
			fr.close();
		} catch (RuntimeException ex) {
			if (psTemp != null)
				psTemp.close();
			// Rolls back the current uncommitted batch; batches committed earlier stay in place.
			con.rollback();
			sb.append("合作方:【"+lineID+"】的贷后还款计划文件入库发生异常,异常错误:"+ex.getMessage()+";<br>");
			ex.printStackTrace();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Walks the unprocessed staged rows for this date and line and writes one loanback_status row
	 * per matching balance row. Each installment is committed or rolled back on its own.
	 */
	public void doRepayPlan(Connection con,String dddate,String lineid,StringBuffer sb) throws Exception{
		ResultSet rs2= null;
		PreparedStatement psUpdate = null;
		PreparedStatement psTemp = null;
		PreparedStatement psInsert = null;
		
		// Ordering by application, then numeric term, keeps term 10 after term 2 and handles term
		// 1 before later terms of the same loan.
		psInsert = con.prepareStatement("select * from partner_plan_temp "
				+ "where inputdate =? "
				+ "and lineid =? "
				+ "and flag = '0' order by applyserialno,to_number(sterm)");
		psInsert.setString(1, dddate);
		psInsert.setString(2, lineid);
		ResultSet rsRepay = psInsert.executeQuery();
		String applyseq = "";
		String sterm = "";
		String paydate = "";
		double paycurrentcorp = 0.0;
		double payinte = 0.0;
		while(rsRepay.next()){
			applyseq = DataConvert.toString(rsRepay.getString("applyserialno"));
			sterm = DataConvert.toString(rsRepay.getString("sterm"));
			paydate = DataConvert.toString(rsRepay.getString("paydate"));
			paycurrentcorp = DataConvert.toDouble(rsRepay.getString("paycurrentcorp"));
			payinte = DataConvert.toDouble(rsRepay.getString("payinte"));
			String serial = "";
			String loanterm = "";
			String putoutdate = "";
			// Looks up the approved, disbursed loan whose uplserialno is the application number;
			// if several rows match, the last one read wins.
			PreparedStatement psSerial = con.prepareStatement("select bp.serialno,bp.loanterm,bp.putoutdate from business_putout bp "
					+ "where bp.PutOutStatus='1' and Approve_Status = '1' and bp.uplserialno=?");
			psSerial.setString(1, applyseq);
			ResultSet rsSerial = psSerial.executeQuery();
			while(rsSerial.next()){
				serial = DataConvert.toString(rsSerial.getString("serialno"));
				loanterm = DataConvert.toString(rsSerial.getString("loanterm"));
				putoutdate = DataConvert.toString(rsSerial.getString("putoutdate"));
			}
			psSerial.close();
			rsSerial.close();
			// An unmatched application records a warning and keeps flag '0', so a later call for
			// the same inputdate and line will try it again.
			if("".equals(serial)){
				sb.append("合作方:【"+lineid+"】的贷后还款计划文件,申请编号【"+applyseq+"】 匹配不上借据号;<br>");
				continue;
			}else{
				// Each balance row with loanstatus '0' or '1' produces one insert, so duplicate
				// balance rows produce duplicate schedule entries.
				PreparedStatement psBalance = con.prepareStatement("select payamount1,orgid,currency from LOAN_BALANCE where putoutno =? and loanstatus in('0','1')");
				psBalance.setString(1, serial);
				ResultSet rsBalance = psBalance.executeQuery();
				double payamount1 = 0.0;
				String orgid = "";
				String currency = "";
				
				while(rsBalance.next()){
					payamount1 = DataConvert.toDouble(rsBalance.getString("payamount1"));
					orgid = DataConvert.toString(rsBalance.getString("orgid"));
					currency = DataConvert.toString(rsBalance.getString("currency"));
					try{
						// 首期按放款日至还款日的天数折算
						if("1".equals(sterm)){
							String sbeginDate = paydate.substring(8);
							payamount1 = payamount1 * DateTools.getDays(putoutdate,paydate) / 30.0;
							payamount1 = NumberTools.round(payamount1, 2);
						  psTemp = con.prepareStatement("update loan_balance lb set lb.nextpaydate=? where lb.putoutno=?");
							psTemp.setString(1, paydate);
							psTemp.setString(2, serial);
							psTemp.executeUpdate();
							psTemp.close();
							psUpdate = con.prepareStatement("update business_putout set begindate =? where serialno =?");
							psUpdate.setString(1, sbeginDate);
							psUpdate.setString(2, serial);
							psUpdate.executeUpdate();
							psUpdate.close();
							psUpdate = con.prepareStatement("update loan_balance set begindate =? where putoutno =?");
							psUpdate.setString(1, sbeginDate);
							psUpdate.setString(2, serial);
							psUpdate.executeUpdate();
							psUpdate.close();
						}
						// 末期按上一还款日至本期还款日的天数折算
						if(sterm.equals(loanterm)){
							String beforePayDate = "";
							psTemp = con.prepareStatement("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno=?");
							psTemp.setString(1, serial);
							rs2 = psTemp.executeQuery();
							while(rs2.next()){
								beforePayDate = DataConvert.toString(rs2.getString("paydate"));
							}
							psTemp.close();
							rs2.close();
							payamount1 = payamount1 * DateTools.getDays(beforePayDate,paydate) / 30.0;
							payamount1 = NumberTools.round(payamount1, 2);
							psTemp = con.prepareStatement("update loan_balance lb set lb.maturitydate=? where lb.putoutno=?");
							psTemp.setString(1, paydate);
							psTemp.setString(2, serial);
							psTemp.executeUpdate();
							psTemp.close();
						  psTemp = con.prepareStatement("update business_putout bp set bp.maturitydate=? where bp.serialno=?");
							psTemp.setString(1, paydate);
							psTemp.setString(2, serial);
							psTemp.executeUpdate();
							psTemp.close();
						}
		        // The new row stores the file's principal in payoverduecorp and the file's
		        // interest in payinte, with aheadnum "0", payoffflag "0" and graceperiod "5".
		        psTemp = con.prepareStatement("insert into loanback_status(putoutno,sterm,aheadnum,paydate,payoverduecorp,"
		        		+ "payinte,orgid,currency,payoffflag,graceperiod,payamount1)"
		        		+ " Values "
		        		+ "(?,?,?,?,?,?,?,?,?,?,?)");
		        psTemp.setString(1, serial);
		        psTemp.setString(2, sterm);
		        psTemp.setString(3, "0");
		        psTemp.setString(4, paydate);
		        psTemp.setDouble(5, paycurrentcorp);
		        psTemp.setDouble(6, payinte);
		        psTemp.setString(7, orgid);
		        psTemp.setString(8, currency);
		        psTemp.setString(9, "0");
		        psTemp.setString(10, "5");
		        psTemp.setDouble(11, payamount1);
		        psTemp.execute();
		        psTemp.close();
		        // Marking the staged row '1' keeps later calls from processing it again; the
		        // commit below makes the inserts, the updates and this flag change permanent
		        // together.
		        psTemp = con.prepareStatement("update partner_plan_temp set flag='1' where inputdate =? and applyserialno =? and sterm =? and flag = '0'");
		        psTemp.setString(1, dddate);
		        psTemp.setString(2, applyseq);
		        psTemp.setString(3, sterm);
		        psTemp.executeUpdate();
		        psTemp.close();
		        con.commit();
					}catch(Exception ex){
						if(rs2 != null){
							rs2.close();
						}
						if(psTemp != null){
							psTemp.close();
						}
						if(psUpdate != null){
							psUpdate.close();
						}
						sb.append("合作方:【"+lineid+"】的贷后还款计划变更文件入库发生异常,异常信息为:"+ex.getMessage()+"<br>");
						con.rollback();
						ex.printStackTrace();
					}
					
				}
				if(psBalance != null){
					psBalance.close();
				}
				if(rsBalance !=null){
					rsBalance.close();
				}
			}
		}
		if(psInsert != null){
			psInsert.close();
		}
		if(rsRepay !=null){
			rsRepay.close();
		}
	}
}
