/*
 * Imports one pending repayment-detail file for a bank line into BANKPAY_FILE. runOP calls
 * initPara, then downFileSource, which picks the first bank_file row with dealstatus '0' and
 * filetype 'repay', downloads that file to a local path and passes it to readTextFile. For each
 * new line, readTextFile looks up the term number in loanback_status, rewrites two dates and
 * batches the insert, committing every 1000 counted lines and at the end. Runtime errors are
 * reported through a StringBuffer that triggers a warning mail and keeps the file unmarked, while
 * other exceptions reach runOP, which mails, rolls back and ends the task.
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
 * 下载西安银行贷后还款明细文件并入库
 */
public class DownXiAnPayFile extends TimerBankFile {
		
	private  String fileUrl;
	private  String sSuffix;
	private  String fileName = "";
	StringBuffer sb  = new StringBuffer();
	private    String sBankCodeNo = "";
	
	@Override
	public String runOP(Connection conn, String sDate, String sBusinessName,
			String sBankCodeNo, String sTaskId, String sInstanceId,
			String sBzEnd, String sFeeAccount,  String sMailTo) throws Exception
	{
		String sType = "pay";//还款明细
		try{
			
			//初始化配置文件信息
			initPara(sDate,sBankCodeNo,sType);
			
			logger.info("*******开始下载西安银行还款计划文件入库********");
			downFileSource(conn, sDate);
			logger.info("*******下载西安银行还款计划文件入库结束********");
			
		}catch(Exception e){
			// Failures from initPara and downFileSource reach this handler.
			// runOP always returns an empty string.
			try{
				
				//发邮件
				sendMail(sDate,sBusinessName,e.getMessage(),conn,sMailTo);
				conn.rollback();
				//结束当前流水
				endTimeTask(conn,sTaskId,sInstanceId,sBzEnd,sFeeAccount);
				
			}catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * 初始化方法
	 * @param sDate
	 * @param sBankCodeNo
	 * @param sType
	 * @throws Exception
	 */
	public void initPara(String sDate,String sBankCodeNo,String sType) throws Exception{
		// The local file suffix comes from getDR_Suffix. fileName is filled from the template with
		// the slash-free date, the line id and the type, and sBankCodeNo is kept for both later
		// queries.
		this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
	    this.sSuffix = ReadBankConfigurationFile.getDR_Suffix();
	    
	    this.fileName = ReadBankConfigurationFile.getDR_FileName();
	    String BankCodeNo = StringFunction.replace(sDate, "/", "");
	    this.fileName = StringFunction.replace(this.fileName, "{$CurrentDate}", BankCodeNo);
	    this.fileName = StringFunction.replace(this.fileName, "{$LineID}",sBankCodeNo); 
	    this.fileName = StringFunction.replace(this.fileName, "{$FileType}",sType);
	    this.sBankCodeNo = sBankCodeNo;
	}
	/**
	 * 下载文件
	 * @param connection
	 * @param inputDate
	 */
	@SuppressWarnings("unused")
	private  void downFileSource(Connection connection,String inputDate){
        	StringBuffer sb = new StringBuffer();
	        try{
	        	
	        	String sql = "";
	        	PreparedStatement ps = null;
	        	ResultSet rs = null;
	        	// Only the first pending repay row is read, and its result set and statement are
	        	// closed before any download starts.
	        	sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.lineid=? and bf.filetype='repay' ";
	        	String fileid="";
			     ps = connection.prepareStatement(sql);
			     ps.setString(1, sBankCodeNo);
			     rs = ps.executeQuery();
				    if(rs.next()){
				    	fileid = rs.getString("fileid");
				    	String infiledate= rs.getString("inputDate");//入库日期
				        if(fileid==null){
				    	      fileid = "";
				    	}
				        
				     }

				rs.close();
				ps.close();	
				
				// An empty fileid, from either no pending row or a null column, leads to the
				// no-file log instead of a download.
				if(!"".equals(fileid)){
							    	CommonFileStoreImpl.init();
							         // The local path joins the directory, file id and suffix with
							         // nothing between them, and readTextFile opens the downloaded
							         // file by this same string.
							         String fullUrl = fileUrl+fileid+sSuffix;
									 File localFile = new File(fullUrl);
									 CommonFileStoreImpl.loadFileToLocalFile(fileid, localFile);
									 
						             System.out.println("****下载文件结束****"+inputDate);
						             readTextFile(fullUrl,connection,inputDate,sb);
									// A non-empty sb means readTextFile caught a runtime error,
									// and the warning goes to the address in the EmailSender
									// property.
									if (sb.length()>0)
										{
											HashMap<String,String> hm = new HashMap<String,String>();
											hm.put("Subject", "【西安银行贷后还款文件变更预警邮件】");
											hm.put("Description", sb.toString());
											hm.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
											MailSender ms = new MailSender(hm);
											ms.mailSend();
										}
						             
						             
						             
						             //下载成功后，导入本地环境文件修改文件状态结束
						             sql = "update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ";
						             // The file is marked only when readTextFile reported no runtime error in sb;
						             // a failed file stays at '0' and the next run imports the rest, passing over
						             // the rows already committed. A checked exception skips it too.
						             ps = connection.prepareStatement(sql);
						             ps.setString(1, fileid); 
						             ps.setString(2, "repay"); 
						             if (sb.length()==0) ps.execute();
					    
				} else{
			    	logger.info("***没有可以导入的还款文件****");
			    }

	        } catch (Exception e) {   
	            e.printStackTrace();   
	            logger.info("本地写入环境异常！");
	            throw new RuntimeException(e);
	        } 
	    }  
	
	
	public void readTextFile(String fileUrl,Connection connection,String inputDate,StringBuffer sb) throws Exception {
		try {	
			// i counts lines since the last flush: 0 marks the header line, which is skipped, and
			// every data line, inserted or duplicate, adds one.
			int i = 0;
			int sterm = 0;
				 
			FileReader fl = new FileReader(fileUrl);
			BufferedReader bf = new BufferedReader(fl);
			String str=null;	
			String[] s = new String[13];
			String isql = "insert into BANKPAY_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,paydate,acctdate, paycorp,actualcorp,payinte,actualinte,paycorpfine,actualcorpfine,payintefine,actualintefine,payoffflag,paytype,remark,dealstatus,lineid,inputdate) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement st = connection.prepareStatement(isql);
			ResultSet rs = null;
			String ssql = null;
			while ((str = bf.readLine()) != null) {
			
				if (i == 0) {	
					i++;
				    continue;	
				 }
			    // Each line is re-encoded to GBK bytes, decoded as UTF-8 and split on '|', and the
			    // -1 limit keeps trailing empty fields. A line with fewer than 22 fields throws
			    // ArrayIndexOutOfBoundsException, which the runtime handler catches.
			    s = new String(str.getBytes("gbk"),"utf-8").split("\\|",-1);
			    // A line is skipped when BANKPAY_FILE already has a row with the same putoutno
			    // (field 5), the text of field 7 as sterm, and the same inputdate.
			    ssql = "select count(*) as flag from BANKPAY_FILE where putoutno = ? and sterm = ? and inputdate = ?";
			    PreparedStatement cps = connection.prepareStatement(ssql);
			    cps.setString(1, DataConvert.toString(s[5]));
			    cps.setString(2, DataConvert.toString(s[7]));
			    cps.setString(3, inputDate);
			
			    rs = cps.executeQuery();
			    int flag = 0;
				while(rs.next()){
					flag = DataConvert.toInt(rs.getString("flag"));
				}
				rs.getStatement().close();
			    
				if (flag > 0){
					i++;
				}else{   
					// The stored term is taken from the first loanback_status row with the same
					// putoutno and pay date (field 9). With no match it stays 0, and it is reset
					// for every line so an earlier line's term never carries over.
					String sql = "select sterm  from  loanback_status  where putoutno=?   and paydate=?";
					PreparedStatement ps2 = connection.prepareStatement(sql);
					ps2.setString(1, DataConvert.toString(s[5]));
					ps2.setString(2, DataConvert.toString(s[9]));
					sterm = 0;
					ResultSet rs2 = ps2.executeQuery();
					if(rs2.next()){
						sterm = rs2.getInt("sterm");
					}
					rs2.close();
					ps2.close();
					
	
				    st.setString(1, DataConvert.toString(s[0]));
				    st.setString(2, DataConvert.toString(s[3]));
				    st.setString(3, DataConvert.toString(s[4]));
				    st.setString(4, DataConvert.toString(s[5]));
				    st.setString(5, DataConvert.toString(s[6]));
				    st.setInt(6, sterm);			 
				    st.setString(7, DataConvert.toString(s[8]));
				    // The pay date and accounting date (fields 9 and 10) are parsed by
				    // DateTools.getDate and written back as yyyy/MM/dd text.
				    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				    st.setString(8, dateFormat.format(DateTools.getDate(s[9])));	
				    st.setString(9, dateFormat.format(DateTools.getDate(s[10])));
				    st.setDouble(10, DataConvert.toDouble(s[11]));
				    st.setDouble(11, DataConvert.toDouble(s[12]));
				    st.setDouble(12,DataConvert.toDouble(s[13]));
		    
				    st.setDouble(13, DataConvert.toDouble(s[14]));
		    
				    st.setDouble(14, DataConvert.toDouble(s[15]));
				    
				    st.setDouble(15, DataConvert.toDouble(s[16]));
				    st.setDouble(16,DataConvert.toDouble(s[17]));
				    st.setDouble(17, DataConvert.toDouble(s[18]));
		    
				    st.setString(18, DataConvert.toString(s[19]));
				    st.setString(19, DataConvert.toString(s[20]));
				    st.setString(20, DataConvert.toString(s[21]));
				    // Status 0 marks the row as unprocessed, and the line id and run date come
				    // from initPara and runOP.
				    st.setString(21, "0");
				    st.setString(22, sBankCodeNo);
				    st.setString(23, inputDate);
				    st.addBatch();  
				    i++;
				    // 0为第一行
				    if((i-1) == 1000){
				    	st.executeBatch();
				    	connection.commit();
		            	st.clearBatch();
				    	i = 1;
								  
				    }
				    }
				}
				    // The remaining partial batch is executed and committed, and the resources are
				    // closed only on this success path.
				    st.executeBatch();
				    connection.commit();
				    st.clearBatch();
				    st.close();
				    bf.close();
				    fl.close();
				}catch(RuntimeException e){
					connection.rollback();
					sb.append("合作方:西安银行的贷后还款明细入库发生异常,异常信息为:"+e.getMessage()+"<br>");
					e.printStackTrace();
			} 
		 }
	
	
}
