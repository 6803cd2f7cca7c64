/*
 * Fetches the ESB reconciliation ZIP for the day before the current deduct date over SFTP, using
 * server settings kept in code_library. It unzips the file and checks its signature: the SHA-256
 * digest of the text file, with the sign key appended, is hashed again and compared with the first
 * line of the .sg file. On a match, readTextFile bulk-loads the rows into esb_check_acc and
 * settles every pending third_deduct row found there. It runs the fee or loan split and the
 * final-day fine calculation for each, committing per row. When the file is absent, a reminder
 * mail goes to the addresses passed in param. The two private helpers bind string parameters and
 * close their statements in finally blocks.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.datax.gci.SftpUtil;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.dspc.py.ZipUnit;
import com.seldetia.encrypt.tools.SignUtil;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 下载并验签ESB代扣对账文件，验签通过后进行对账；
 * 未收到对账文件时发送提醒邮件。
 *
 */
public class ThirdDeductCheckAccount extends TimerOTC {
	
	/**
	 * localDir is joined to file names without a separator, so it must already end with one. param
	 * is the trimmed mail recipient string. The method returns an empty string.
	 */
	public String runOTC(String param,String localDir)  throws Exception
	{
		DataBase db = new DataBase();
		Connection conn = db.getConnection();
		Transaction sqlca = new Transaction(conn);		
		SftpUtil sftpUtil = new SftpUtil();
		ASResultSet rs = null ;
		int countflag = 0 ;
		String hostname = "" ;
		String username = "" ;
		String password	= "" ;
		String dir= ""   ;
		int port = 0 ;		
		// If several config rows match, the last one wins. If none match, host and directory stay
		// empty and port is 0.
		rs = sqlca.getASResultSet("select * from code_library where codeno = 'FTPFileServerConfig' and bankno = 'ESB'");
		while(rs.next()){
			hostname = DataConvert.toString(rs.getString("attribute1"));
			port = DataConvert.toInt(rs.getString("attribute2"));
			username = DataConvert.toString(rs.getString("attribute3"));
			password = DataConvert.toString(rs.getString("attribute4"));
			dir = DataConvert.toString(rs.getString("attribute5"));
		}
		rs.close();
		
		String curdeductdate =  DataConvert.toString(sqlca.getString("select CurdeductDate from PLOAN_SETUP")) ;
		// One day is subtracted and slashes are stripped, so a slash-separated date becomes a
		// digits-only string for the file name.
		String curdeduct = DateTools.getRelativeDate(curdeductdate, "D", -1).replaceAll("/", "");
		
		String fName = "" ;
		String signKey = "" ;
		
		rs = sqlca.getASResultSet("select attribute5,attribute3 from code_library where codeno = 'DeductConfig' and isinuse = '1' and BankNo = 'ESB'");
		while(rs.next()){
			fName = DataConvert.toString(rs.getString("attribute5"));
			signKey = DataConvert.toString(rs.getString("attribute3"));
		}
		rs.close();

		// The file name is the configured prefix (attribute5) plus that day string plus ".ZIP".
		// The match below is exact and case-sensitive.
		fName = fName+ curdeduct + ".ZIP" ;     //文件名称
		System.out.println("=============对账文件名===============" + fName);
		String destDir = localDir ;   //文件下载安置目录
		ChannelSftp sftp = sftpUtil.connect(hostname, port, username, password, dir);
		List list = sftpUtil.getDirlist(sftp) ;
		
		for (int i = 0; i < list.size(); i++) {
			String fileName = DataConvert.toString(String.valueOf(list.get(i)));
			System.out.println("============服务器存在对账文件=============" + fileName);
			if(fileName.equals(fName)){
				countflag = 1 ;//文件存在
				sftpUtil.download(dir, fName, destDir, sftp);
				System.out.println("成功将【" + dir + fName + "】文件下载到【" + destDir + fName +"】下！");
				break;
			}
		}
		// The SFTP session is closed before unzipping, so all later work uses only the local copy.
		sftpUtil.disconnect(sftp); 
		if(countflag != 0){
			//解压一级文件
			ZipUnit.unZipFiles(destDir+fName, destDir);
			// Text and signature file names are built by replacing everything after the last dot.
			// For example, "PREFIX<day>.ZIP" yields "PREFIX<day>.txt" and "PREFIX<day>.sg", so the
			// archive must contain files with the same base name.
			File f = new File(destDir + fName.substring(0, fName.lastIndexOf(".")) + ".txt");
			//验签
            String summry = SignUtil.genDigestBySha256(f);
            System.out.println("summry  :"+summry);
            String signSource = summry + signKey;
            String sign = SignUtil.genDigestBySha256(signSource);
            System.out.println("sign :"+sign);
            FileReader fr = new FileReader(destDir + fName.substring(0, fName.lastIndexOf(".")) + ".sg");
            BufferedReader br = new BufferedReader(fr);
            // If the .sg file is empty, readLine returns null, the comparison is false, and only
            // the failure message is printed.
            if(sign.equals(br.readLine())){
            	//验签成功，进行对账业务处理
            	readTextFile(f,sqlca,curdeductdate);
            }else{
            	System.out.println("对账文件验签失败,请关注该问题!");
            }
            fr.close();
            br.close();
            
		}else{
			//邮件通知
			HashMap<String,String> maptabinfo = new HashMap<String,String>();
			maptabinfo.put("Subject","【E收宝平台代收对账提醒邮件】");
			maptabinfo.put("Description","没有收到T日对账文件,请收到邮件人员跟进!");
			maptabinfo.put("ToAddress",param.trim());
			
			MailSender ms = new MailSender(maptabinfo);
			ms.mailSend();
			System.out.println("T日对账文件还没有收到!");
		}
		// The Transaction's connection reference is cleared before the DataBase connection is
		// closed.
		sqlca.conn = null;
		db.close();
		return "" ;
	}
	
	
	/**
	 * 读取对账文件并核对
	 * @param file：文件
	 * @throws Exception
	 */
	public void readTextFile(File file,Transaction sqlca,String users) throws Exception{
		/**对账文件已收到，并且验签成功，进行对账*/
		OCIConfig.initEsbFlag(sqlca.conn);
		// The users argument carries curdeductdate from runOTC and is passed to the final-day fine
		// calculation.
		SystemConfig.loadSystemConfig(true, sqlca.conn);
		
		// rows starts at 1 so that the first line, a header, is skipped.
		int rows = 1;
		FileReader fread = new FileReader(file);  
		BufferedReader bread = new BufferedReader(fread);  
  
		String str = null; 
		String[] aa = new String[19];
		PreparedStatement pss = null ;
		pss = sqlca.conn.prepareStatement("insert into esb_check_acc (REQUESTSERIALNO, TRADEDATE, TRADETIME, CHECKACCDATE, BANKTRADESERIALNO, BUSINESSSUM, REQUESTDATE, BILLDATE, FINANCIALSTATUS, TRADESTATUS, TRADEDESCRIBE) values (?,?,?,?,?,?,?,?,?,?,?)");
		while((str = bread.readLine()) != null){
			if(rows==1){
				rows ++ ;
				continue;
			}
			System.out.println(str);
			// Fields are separated by the literal "|::|". Indices up to 17 are read, so every data
			// line needs at least 18 fields or an ArrayIndexOutOfBoundsException ends the load.
			String[] fields = str.split("\\|\\:\\:\\|");
			
			pss.setString(1, fields[11]);//REQUESTSERIALNO
			pss.setString(2, fields[0]);
			pss.setString(3, fields[1]);
			pss.setString(4, fields[2]);
			pss.setString(5, fields[6]);//BANKTRADESERIALNO
			pss.setDouble(6, DataConvert.toDouble(fields[7]));
			pss.setString(7, fields[10]);
			pss.setString(8, fields[8]);
			pss.setString(9, fields[15]);
			pss.setString(10, fields[16]);
			pss.setString(11, fields[17]);
			
			pss.addBatch();
			rows ++ ;
			// Trace: after the header rows is 2, and after k data lines it is k+2. rows-1
			// therefore reaches 1000 at k=999. Resetting to 2 repeats the cycle, so a flush and
			// commit happen every 999 lines.
			if((rows-1)==1000){
				pss.executeBatch();
				sqlca.conn.commit();
				pss.clearBatch();
				rows = 2 ;
			}
		}
		// Flushes the lines left over after the last full cycle.
		pss.executeBatch();
		sqlca.conn.commit();
		pss.clearBatch();

		pss.close();
		bread.close();
		fread.close();
		String serialno = "";
		String requestserialno = "";
		String putoutno = "";
		String businessdate = "";
		double atm = 0.0;
		String orgid = "";
		String partnername = "";
		String tradestatus = "";
		String sterm ="";
		String deductmode="";
		ASResultSet rs ;
		// Only third_deduct rows still flagged '2' or '3' that appear in the loaded file are
		// settled. They are ordered by file trade status, then by request serial number.
		rs = sqlca.getASResultSet("select td.serialno,td.requestserialno,td.putoutno,td.businessdate,td.atm,td.orgid,td.partnername,eca.tradestatus,td.sterm from third_deduct td,esb_check_acc eca where td.requestserialno = eca.requestserialno and td.deductflag in ('2','3') order by eca.tradestatus,td.requestserialno");
		while(rs.next()){
			serialno = DataConvert.toString(rs.getString("serialno"));
			requestserialno = DataConvert.toString(rs.getString("requestserialno"));
			putoutno = DataConvert.toString(rs.getString("putoutno"));
			businessdate = DataConvert.toString(rs.getString("businessdate"));
			atm = DataConvert.toDouble(rs.getString("atm"));
			orgid = DataConvert.toString(rs.getString("orgid"));
			partnername = DataConvert.toString(rs.getString("partnername"));
			tradestatus = DataConvert.toString(rs.getString("tradestatus"));
			sterm = DataConvert.toString(rs.getString("sterm"));
			deductmode = DataConvert.toString(queryFirstValue(sqlca.conn, "select DEDUCTMODE  from FiancleKFTDec_Info where lineid=? and  orgid like ?", partnername, "%" + orgid + "%")).trim();
			// Each row gets its own commit. A RuntimeException rolls back that row's changes and
			// processing moves on, while SQLException and other checked exceptions leave the
			// method.
			try{
				if("0000".equals(tradestatus)){//交易成功
					UMSplitTools deo = new UMSplitTools();
					if("4".equals(deductmode)){//开启代扣开关，说明系统每期费用会每天都算的，故此处只扣除费用
						if("RL20151210000001".equals(partnername)){//该渠道按指定期次扣除费用
							deo.appointStermRepay("ESB", putoutno, businessdate, "Fee", atm, "0",sterm,sqlca.conn,serialno);
						}else{
							deo.SplitMentSum("ESB", putoutno, businessdate, "Fee", atm,"0",sqlca.conn,serialno);
						}
					
					}else if("6".equals(deductmode)){//全部结清，扣除贷款以及费用
						deo.SplitMentSum("ESB", putoutno, businessdate, "All", atm, "0",sqlca.conn,serialno);
						String sql5 = "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?";//借据下账扣除罚息罚复息标志置为1
						executeUpdate(sqlca.conn, sql5, putoutno);
					}else if("8".equals(deductmode)){//展期或借新还旧替换流程，逾期代扣，逾期还款按照合同约定的逾期违约金随本金一并收回，逾期违约金计算日期不予延期
						deo.SplitMentSum("ESB", putoutno, businessdate, "DCAll", atm, "0",sqlca.conn,serialno);
						String sql5 = "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?";//借据下账扣除罚息罚复息标志置为1
						executeUpdate(sqlca.conn, sql5, putoutno);
					}
					// Every success is marked settled with DeductFlag '1'. A deduct mode other
					// than 4, 6 or 8 gets only this flag update, with no split.
					executeUpdate(sqlca.conn, "update third_deduct set IsQueryResult = '1',DeductFlag = '1' where requestserialno = ?", requestserialno);
				}else{//交易失败
					if("6".equals(deductmode)||"8".equals(deductmode)){//扣款失败，此时需要将罚息罚复息的置为1，不能给客户后续的计算
						String sql6 = "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?";//借据下账扣除罚息罚复息标志置为1
						executeUpdate(sqlca.conn, sql6, putoutno);
					}
					// Failures get DeductFlag '0'; in modes 6 and 8 the loan's fine flags are also
					// set to '1'.
					executeUpdate(sqlca.conn, "update third_deduct set IsQueryResult = '1',DeductFlag = '0' where requestserialno = ?", requestserialno);
				}
				// Counts rows of this loan still pending and present in the file; at zero, the
				// final-day fine calculation runs for the loan.
				int upCount = DataConvert.toInt(queryFirstValue(sqlca.conn, "select count(*) from third_deduct td,esb_check_acc eca where td.requestserialno = eca.requestserialno and td.deductflag in ('2','3') and td.putoutno = ?", putoutno));
				if (upCount == 0 ){	//如果此笔借据下所有交易已处理完毕则会计算最后一天的费用
					System.out.println("计提借据号：=========================="+putoutno+"==============================================");
					OfterCalcLastDayFine af = new OfterCalcLastDayFine();
					af.ofterCalc(putoutno, businessdate,users,sqlca.conn);
				}
				sqlca.conn.commit();
			} catch (RuntimeException e) {
				sqlca.conn.rollback();
				e.printStackTrace();
			}
		}
		if(null != rs){
			rs.close();
		}
	}

	/**
	 * Binds every argument as a string in order and returns column 1 of the first row, or null
	 * when there is no row. The result set and statement are closed even when an exception is
	 * thrown.
	 */
	private static String queryFirstValue(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet result = ps.executeQuery();
			try {
				return result.next() ? result.getString(1) : null;
			} finally {
				result.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds every argument as a string in order and returns the affected row count; the statement
	 * is closed in finally.
	 */
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
