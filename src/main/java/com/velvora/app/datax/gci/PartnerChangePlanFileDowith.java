/*
 * Runs as a batch unit that, for each partner configured with file type '5', fetches that
 * partner's repayment-plan change file over SFTP and loads it into partner_changeplan_temp. It
 * then applies the loaded rows to the repayment schedule in loanback_status and to the date fields
 * in loan_balance and business_putout. execute drives the loop, and for one partner it must call
 * readTextFile before changeLoanPlan, because the second method reads back rows the first inserted
 * for the same inputDate and lineId. All three methods share one StringBuffer of HTML lines
 * describing problems, which is mailed once at the end if it is non-empty.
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
	 * @describe 处理合作方推送的贷后还款计划变更文件
	 */
	public class PartnerChangePlanFileDowith extends CommonExecuteUnit {
		/**
		 * Skips the first line as a header and splits each later line on '|'. The -1 limit keeps
		 * trailing empty fields, and the first six fields are stored together with inputDate and
		 * lineId. Only a RuntimeException is caught here; SQL and IO exceptions propagate to
		 * execute.
		 */
		public void readTextFile(String localDir, Connection conn, String inputDate, String lineId,StringBuffer stringBuffer)
								throws Exception {
			try {
				// j is 0 only until the header is skipped. After that it is one more than the
				// number of lines handled since the last flush.
				int j = 0;
	            FileReader fr = new FileReader(localDir);		            
	            BufferedReader bf = new BufferedReader(fr);
				String[] s = new String[6];
	            String str1 = "insert into partner_changeplan_temp (applyserialno,partnerputputno,sterm,paydate,paycurrentcorp,payinte,inputdate,lineid) values (?,?,?,?,?,?,?,?)";
				PreparedStatement ps = conn.prepareStatement(str1);

				ResultSet rs1 = null;
				int sum = 0;
			    while ((str1 = bf.readLine()) != null) 
			    {
			    	    if (j == 0) {
			    	    	j = j +1;
							continue;
						}
			            // A line with fewer than six fields throws ArrayIndexOutOfBoundsException,
			            // which is caught by the RuntimeException handler below.
			            s = str1.split("\\|",-1);
				        // 将每一行数据，循环插入表
					String countSql = "select count(*) as flag from partner_changeplan_temp where applyserialno = ? and sterm = ? and inputdate = ?";
					// A row with the same applyserialno, sterm and inputdate that is already in
					// the table is skipped, so re-reading the same file on the same date adds no
					// committed duplicates.
					PreparedStatement countPs = conn.prepareStatement(countSql);
					countPs.setString(1, DataConvert.toString(s[0]));
					countPs.setString(2, DataConvert.toString(s[2]));
					countPs.setString(3, inputDate);
					rs1 = countPs.executeQuery();
					while (rs1.next()) {
						sum=DataConvert.toInt(rs1.getString("flag"));
					}
					// Closing the statement through the result set also releases the per-line
					// count query.
					rs1.getStatement().close();
					if(sum>0){
						j = j +1;
						continue;
					}
					else{
						ps.setString(1, DataConvert.toString(s[0]));
						ps.setString(2, DataConvert.toString(s[1]));
						ps.setString(3, DataConvert.toString(s[2]));
						ps.setString(4, DataConvert.toString(s[3]));
						ps.setString(5, DataConvert.toString(s[4]));
						ps.setString(6, DataConvert.toString(s[5]));
						ps.setString(7, inputDate);
						ps.setString(8, lineId);
						ps.addBatch();
						j = j +1;
						// After the header j is 1, so once 1000 rows are queued j is 1001 and j-1
						// equals 1000. The batch is executed and committed, and j is reset to 1.
						if((j-1)==1000){
							ps.executeBatch();
							conn.commit();
							ps.clearBatch();
							j=1;
						}
					}
				}
				// Flushes and commits whatever remains after the last full batch of 1000.
				ps.executeBatch();
				conn.commit();
				ps.clearBatch();
				ps.close();
		        bf.close();     //一个缓冲的字符流，把一行数据完整读出来
		        fr.close();     //整个文件的字符流
	        }
			catch(RuntimeException e){
				// The rollback only undoes rows since the last commit; batches of 1000 that were
				// already committed stay in the table.
				conn.rollback();
				stringBuffer.append("合作方:【"+lineId+"】的贷后还款计划变更文件入库发生异常,异常信息为:"+e.getMessage()+"<br>");
				e.printStackTrace();
			}
		}

		/**
		 * Walks this partner's temp rows for inputDate that are still flagged '0', ordered by
		 * application number and then numeric term. Each row is matched to an approved
		 * disbursement with PutOutStatus '1' through uplserialno; if several match, the last one
		 * read wins. Every active loan_balance row of that disbursement gets its own installment
		 * computation, its own updates and its own commit or rollback.
		 */
		public void changeLoanPlan(Connection conn, String inputDate, String lineId, StringBuffer stringBuffer) throws Exception {
			ResultSet rs = null;
			ResultSet rs1 = null;
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			PreparedStatement ps2 = conn.prepareStatement("select * from partner_changeplan_temp where inputdate = ? and lineid = ? and flag = '0' order by applyserialno,to_number(sterm)");
			ps2.setString(1,inputDate);
			ps2.setString(2,lineId);
			ResultSet rs2 = ps2.executeQuery();
			String applyserialno = "";
			String sterm = "";
			String paydate = "";
			double paycurrentcorp = 0d;
			double payinte = 0d;
			while(rs2.next()){
				applyserialno = DataConvert.toString(rs2.getString("applyserialno"));
				sterm = DataConvert.toString(rs2.getString("sterm"));
				paydate = DataConvert.toString(rs2.getString("paydate"));
				paycurrentcorp = DataConvert.toDouble(rs2.getString("paycurrentcorp"));
				payinte = DataConvert.toDouble(rs2.getString("payinte"));
				// 根据申请编号，查询借据信息
				String putoutNo = "";
				String loanterm = "";
				String putoutdate = "";
				PreparedStatement ps3 = conn.prepareStatement("select bp.serialno,bp.loanterm,bp.putoutdate from business_putout bp where bp.PutOutStatus='1' and Approve_Status = '1' and bp.uplserialno=?");
				ps3.setString(1,applyserialno);
				ResultSet rs3 = ps3.executeQuery();
				while(rs3.next()){
					putoutNo = DataConvert.toString(rs3.getString("serialno"));
					loanterm = DataConvert.toString(rs3.getString("loanterm"));
					putoutdate = DataConvert.toString(rs3.getString("putoutdate"));
				}
				ps3.close();
				rs3.close();
				// Without a matching disbursement the row is only reported and keeps flag '0'.
				if("".equals(putoutNo)){
					stringBuffer.append("合作方:【"+lineId+"】的贷后还款计划变更文件,申请编号【"+applyserialno+"】 匹配不上借据号;<br>");
				}
				else{
					double overdueamount = 0d;
					//获取月还款额
					String payAmountSql = "select payamount1 from LOAN_BALANCE where putoutno = ? and loanstatus in('0','1')";
					PreparedStatement ps4 = conn.prepareStatement(payAmountSql);
					ps4.setString(1, putoutNo);
					rs1 = ps4.executeQuery();
					while (rs1.next()) {
						// The amount restarts from payamount1 for every loan_balance row, so a
						// first- or last-term proration is applied to the base amount only once.
						overdueamount = DataConvert.toDouble(rs1.getString("payamount1"));
						try {
							if("1".equals(sterm)){
								// begindate keeps the characters of paydate from index 8 on; a
								// paydate shorter than eight characters throws and ends in the
								// catch below.
								String begindate = paydate.substring(8);
								// Prorates the monthly amount by the day count from putoutdate to
								// the new paydate over a 30-day month. For example, 1200 over 45
								// days gives 1200*45/30 = 1800.00.
								overdueamount = NumberTools.round(overdueamount * DateTools.getDays(putoutdate, paydate)/30,2);

								ps1 = conn.prepareStatement("update loan_balance lb set lb.nextpaydate=? where lb.putoutno=?");
								ps1.setString(1, paydate);
								ps1.setString(2, putoutNo);
								ps1.executeUpdate();
								ps1.close();
								ps1 = conn.prepareStatement("update business_putout set begindate =? where serialno =?");
								ps1.setString(1, begindate);
								ps1.setString(2,putoutNo);
								ps1.executeUpdate();
								ps1.close();
								ps1 = conn.prepareStatement("update loan_balance set begindate =? where putoutno =?");
								ps1.setString(1, begindate);
								ps1.setString(2,putoutNo);
								ps1.executeUpdate();
								ps1.close();
							}
							// This block is independent of the first-term block. A one-term loan
							// runs both, but its amount is prorated only in the first-term block.
							// sterm is compared with loanterm as a string.
							if(sterm.equals(loanterm)){
								String begindate = "";
								ps = conn.prepareStatement("select ls.paydate from LoanBack_Status ls where ls.putoutno = ? and ls.sterm = ?");
								ps.setString(1, putoutNo);
								// The last term is measured from the previous term's paydate. For
								// loanterm "12" this looks up sterm "11".
								ps.setString(2, Integer.toString(DataConvert.toInt(loanterm)-1));
								rs = ps.executeQuery();
								while(rs.next()){
									begindate = DataConvert.toString(rs.getString("paydate"));
								}
								ps.close();
								rs.close();
								//按实际天数折算末期还款额
								if(!"1".equals(sterm)){
									// Same 30-day proration, using the previous term's paydate as
									// the start; for example, 1200 over 24 days gives 960.00.
									overdueamount = NumberTools.round(overdueamount * DateTools.getDays(begindate, paydate)/30,2);
								}

								ps1 = conn.prepareStatement("update loan_balance lb set lb.maturitydate=? where lb.putoutno=?");
								ps1.setString(1, paydate);
								ps1.setString(2, putoutNo);
								ps1.executeUpdate();
								ps1.close();
								ps1 = conn.prepareStatement("update business_putout bp set bp.maturitydate=? where bp.serialno=?");
								ps1.setString(1, paydate);
								ps1.setString(2,putoutNo);
								ps1.executeUpdate();
								ps1.close();
							}



							int sum = 0;
							// 查询 数据库中存在的 贷款数据
							ps = conn.prepareStatement("select count(*) as isExists from LoanBack_Status where putoutno =? and sterm =? and payoffflag = '0' and paydate > ?");
							ps.setString(1, putoutNo);
							ps.setString(2, sterm);
							ps.setString(3, inputDate);
							rs = ps.executeQuery();
							while (rs.next()) {
								sum = DataConvert.toInt(rs.getString("isExists"));
							}
							rs.close();
							ps.close();
							// When no such installment exists, the schedule row is left alone and
							// the temp row keeps flag '0'. The first- and last-term date updates
							// made above are still committed below.
							if(sum > 0){
								// 更新数据库
								String updateSql = "update loanback_status set paydate = ?,payoverduecorp = ?,payinte = ?,payamount1 = ? where putoutno = ? and sterm = ? and payoffflag = '0' and paydate > ?";
								ps = conn.prepareStatement(updateSql);
								ps.setString(1,		paydate);
								ps.setDouble(2, 	paycurrentcorp);
								ps.setDouble(3, 	payinte);
								ps.setDouble(4, 	overdueamount);
								ps.setString(5, putoutNo);
								ps.setString(6, sterm);
								ps.setString(7, inputDate);
								ps.executeUpdate();
								ps.close();
								// 更改状态
								ps = conn.prepareStatement("update partner_changeplan_temp set flag='1' where inputdate =? and applyserialno =? and sterm =? and flag = '0'");
								ps.setString(1, inputDate);
								ps.setString(2, applyserialno);
								ps.setString(3, sterm);
								ps.executeUpdate();
								ps.close();
							}
							// Commits once per loan_balance row, so a failure in one row does not
							// undo rows that were already applied.
							conn.commit();
						} catch (Exception ex) {
							// The handler closes what is open, reports, rolls back the current
							// row's uncommitted updates, and lets the loop continue with the next
							// row.
							if(rs!=null)
								rs.close();
							if(ps!=null)
								ps.close();
							if(ps1!=null)
								ps1.close();
							stringBuffer.append("合作方:【"+lineId+"】的贷后还款计划变更文件入库发生异常,异常信息为:"+ex.getMessage()+"<br>");
							conn.rollback();
							ex.printStackTrace();
						}
					}
				    if(rs1!=null)
					    rs1.close();
					if(ps4!=null)
						ps4.close();
				}
			}
			if(ps2!=null)
				ps2.close();
			if(rs2!=null)
				rs2.close();
		}
	    
	    @Override
		public int execute() {
			try {
				String isSkip = super.init();
				if(isSkip.equalsIgnoreCase("skip"))
					return 1;
				// With auto-commit off, the commits inside readTextFile and changeLoanPlan decide
				// which changes survive a failure.
				connection.setAutoCommit(false);
				//推送日期、当前日期的前一天
				String deductDate = this.deductDate;
				// The file name uses the day before deductDate with slashes removed, while
				// deductDate itself is stored as inputDate.
				String realDate = DateTools.getRelativeDate(deductDate, "D", -1).replaceAll("/","");
				ResultSet rs = null;
				Statement stmt = null;
				//查询还款计划变更文件的合作方配置
				String s = "select * from partner_postloan_configfile where filetype = '5'";
				stmt = connection.createStatement();
				rs = stmt.executeQuery(s);
 				String lineid = "";
 				String linename = "";
 				String filename = "";
 				String sftpusername = "";
 				String sftppassword = "";
 				String ip = "";
 				String sftppath = "";
 				int port = 22; 
 				String localpath = "";
 				String realFileName = "";
 				String filepath = "";
 				StringBuffer stringBuffer = new StringBuffer();
 				boolean flag = false;
 				SftpUtil sftpUtil = null;
 				ChannelSftp sftp = null;
				while (rs.next()) {
					 // 合作方编号
					 lineid = DataConvert.toString(rs.getString("lineid"));
					 // 合作方名称
					 linename = DataConvert.toString(rs.getString("linename"));					 
					 //文件名称
					 filename = DataConvert.toString(rs.getString("attribute1"));
					 //sftp用户名称 
					 sftpusername = DataConvert.toString(rs.getString("attribute2"));
					 //sftp密码
					 sftppassword = DataConvert.toString(rs.getString("attribute3"));
					 //sftp文件目录  
					 sftppath = DataConvert.toString(rs.getString("attribute4"));
					 //sftp服务器地址  
					 ip = DataConvert.toString(rs.getString("attribute5"));
					 //sftp服务器的端口号；  
					 port = DataConvert.toInt(rs.getString("attribute6"));
					 //系统本地文件的目录名
					 localpath = DataConvert.toString(rs.getString("attribute7"));
					 // 替换文件名中的占位符
					 realFileName = filename.replace("${LINEID}", lineid).replace("${BUSINESSDATE}",realDate);
					 // The password is printed as asterisks; the other connection settings are
					 // logged as read.
					 System.out.println(lineid + ";" + realFileName + ";" + sftpusername + ";******;" + sftppath + ";" + ip + ";" + port + ";" + localpath);
					 // The flag is reset per partner so that one partner's found file does not
					 // carry over to the next.
					 flag = false;
					 sftpUtil = new SftpUtil();
					 // 1.连接sftp
					 sftp = sftpUtil.connect(ip,port,sftpusername,sftppassword,sftppath);
					 List<?> dirList = sftpUtil.getDirlist(sftp);
					 for(int i = 0;i < dirList.size();i++){
						 String serverFileName = DataConvert.toString(String.valueOf(dirList.get(i)));
						 System.out.println("============服务器存在贷后文件=============" + serverFileName);
						 // Only an exact name match is downloaded, and the search stops at the
						 // first match.
						 if(serverFileName.equals(realFileName)){
							 flag = true;
							 File siteDirectory0 = new File(localpath); 
							 if(!siteDirectory0.exists()){
								 siteDirectory0.mkdirs();
							 }
							 //2.下载文件到指定目录
							 sftpUtil.download(sftppath,realFileName,localpath,sftp);
							 System.out.println("成功将【" + sftppath + realFileName + "】文件下载到【" + localpath + realFileName + "】下！");
							 break;
						 }
					 }
					//8.关闭sftp连接    
					sftpUtil.disconnect(sftp);
				
				//3.如果存在文件
				if(flag){
					//6.文件入库并变更还款计划
					filepath = localpath + realFileName;
					// localpath is joined to the file name without a separator, so the configured
					// path must end with one.
					readTextFile(filepath,connection,deductDate,lineid,stringBuffer);
					changeLoanPlan(connection,deductDate,lineid,stringBuffer);
				}
				//4.如果不存在文件,记录日志
				else{
					stringBuffer.append("合作方:【"+linename+"】的贷后还款计划变更文件没有传输,请合作方对接小组人员及时跟进;<br>");
				}
				}
				
				// Closes the statement behind the configuration query once every partner has been
				// processed.
				rs.getStatement().close();
				//如果有问题邮件把错误信息发送
				if(stringBuffer.length()>0)
				{
					//发送邮件
					HashMap<String,Object> para = new HashMap<String,Object>();
					para.put("Subject", "【合作方贷后还款计划变更预警邮件】");
					para.put("Description", stringBuffer.toString());
					//收件人员邮件
					para.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
					MailSender ms = new MailSender(para);
					ms.mailSend();
				}
				unitStatus =  1;
		} catch (Exception e) {
			// Failures of SFTP, mail, or any exception not handled inside the helper methods end
			// the whole run with status 2.
			unitStatus = 2;
			e.printStackTrace();
		}finally{
			clearResource();
		}
		return unitStatus;
	}
}
