/*
 * Imports one pending loan-receipt file for a bank line into BANKLOAN_FILE. runOP calls initPara,
 * which loads path settings from ReadBankConfigurationFile into fields. It then calls
 * downFileSource, which reads the first bank_file row with dealstatus '0' and filetype 'loan' for
 * the stored line id, copies that file from the file store to a local path and passes it to
 * readTextFile. readTextFile batches inserts, commits every 1000 counted lines and at the end, and
 * reports runtime errors through a StringBuffer. A non-empty buffer triggers a warning mail and
 * leaves the bank_file row unmarked, while other exceptions reach runOP, which mails, rolls back
 * and ends the task.
 */
package com.velvora.app.TimerTaskBankFile;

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
import java.util.HashMap;

/**
 * 下载西安银行贷后借据文件并入库
 */
public class DownXiAnLoanFile extends TimerBankFile { 
	private  String fileUrl;
	private  String separator;
	private  String sSuffix;
	private  String fileName = "";
	StringBuffer sb  = new StringBuffer();
	private    String sBankCodeNo = "";
	@Override
	public String runOP(Connection conn, String sDate, String sBusinessName,
			String sBankCodeNo, String sTaskId, String sInstanceId,
			String sBzEnd, String sFeeAccount,  String sMailTo) throws Exception
	{
		String sType = "loan";//借据文件
		try{
			
			//初始化配置文件信息
			initPara(sDate,sBankCodeNo,sType);
			
			logger.info("*******开始下载西安银行借据文件入库********");
			downFileSource(conn, sDate);
			logger.info("*******下载西安银行借据文件入库结束********");
			
		}catch(Exception e){
			// Failures from initPara and those rethrown by downFileSource reach this handler.
			// The mail, rollback and task close happen only on this path. runOP
			// always returns an empty string.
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
	 * Stores the configured directory, separator and suffix, and builds fileName from the
	 * configured template. {$CurrentDate} becomes sDate without slashes (yyyy/MM/dd becomes
	 * yyyyMMdd), {$LineID} becomes the line id and {$FileType} becomes sType. The local BankCodeNo
	 * holds that slash-free date, not a line id. It also keeps sBankCodeNo, which both later
	 * queries bind as lineid, so runOP must call it before downFileSource.
	 */
	public void initPara(String sDate,String sBankCodeNo,String sType) throws Exception{
		this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
	    this.separator = ReadBankConfigurationFile.getDR_Separator();
	    this.sSuffix = ReadBankConfigurationFile.getDR_EnviSuffix();
	    
	    this.fileName = ReadBankConfigurationFile.getDR_FileName();
	    String BankCodeNo = StringFunction.replace(sDate, "/", "") ;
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
	        	// Only the first matching row is read, because rs.next() is called once, so
	        	// further pending loan files wait for later runs.
	        	sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.lineid=? and bf.filetype='loan'";
	        	String fileid="";
			    ps = connection.prepareStatement(sql);
			    ps.setString(1, sBankCodeNo);
			    rs = ps.executeQuery();
			    
			    
			    
			    if(rs.next()){
			    	fileid = rs.getString("fileid");
			    	String infiledate= rs.getString("inputDate");//入库日期
			    	// The local path is the configured directory, the file id and the environment
			    	// suffix joined with nothing between them, so any path separator must already
			    	// be part of fileUrl.
			    	String fullUrl = fileUrl+fileid+sSuffix;
			    	
			    	// The file store is initialised before each download, and loadFileToLocalFile
			    	// writes the file stored under fileid to localFile, which readTextFile then
			    	// opens by the same path.
			    	CommonFileStoreImpl.init();
			    	File localFile = new File(fullUrl);
			    	CommonFileStoreImpl.loadFileToLocalFile(fileid, localFile);
			    	
			    	System.out.println("****下载文件结束****"+inputDate);
			    	
			    	readTextFile(fullUrl,connection,inputDate,sb);
			    	// A non-empty sb means readTextFile caught a runtime error. This warning goes
			    	// to the address in the EmailSender property and is separate from runOP's
			    	// failure mail.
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
			    	// The file is marked only when readTextFile reported no runtime error in sb. A
			    	// failed file stays at '0' and the next run imports the rest, passing over the
			    	// rows already committed. A checked exception from reading or SQL skips it too.
			    	PreparedStatement ups = connection.prepareStatement(sql);
			    	ups.setString(1, fileid); 
			    	ups.setString(2, "loan"); 
			    	if (sb.length()==0) ups.execute();
					    
			    } else{
			    	System.out.println("***没有可以导入的借据文件****");
			    }
				rs.close();
				ps.close();

	        } catch (Exception e) {   
	            e.printStackTrace();   
	            System.out.println("本地写入环境异常！");
	            throw new RuntimeException(e);
	        } 
	    }  
	
	
	
	/**
	 * 读取文件并批量入库
	 */
	public void readTextFile(String fileUrl,Connection connection,String inputDate,StringBuffer sb) throws Exception {
			try {	
				// i counts lines since the last flush: 0 marks the header line, which is skipped,
				// and each data line, whether inserted or a duplicate, adds one.
				int i = 0;
					 
				FileReader fl = new FileReader(fileUrl);
				BufferedReader bf = new BufferedReader(fl);
				String str=null;	
				String[] s = new String[13];
				String isql = "insert into BANKLOAN_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,customername,certid, loanstatus,putoutdate,maturitydate,businesssum,overbalance,payment,paycyc,overday,overcorp,overinte,corpfine,intefine,finishdate,payflag,overdate,interate,loansterm,oversterm,remark,dealstatus,lineid,inputdate) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?)";
				PreparedStatement st = connection.prepareStatement(isql);
				ResultSet rs = null;
				while ((str = bf.readLine()) != null) {
					 
					if (i == 0) {	
						i++;
					    continue;	
					 }
					
				    // Each line is re-encoded to GBK bytes, decoded as UTF-8 and split on '|'. The
				    // -1 limit keeps trailing empty fields, so column positions stay fixed. Fields
				    // 1 and 2 are never loaded, and a line with fewer than 30 fields throws
				    // ArrayIndexOutOfBoundsException, which the runtime handler at the end
				    // catches.
				    s = new String(str.getBytes("gbk"),"utf-8").split("\\|",-1);
			    

			    
				    // A line is skipped when BANKLOAN_FILE already holds a row with the same
				    // putoutno (field 5), the text of field 7 as sterm, and the same inputdate.
				    String ssql = "select count(*) as flag from BANKLOAN_FILE where putoutno = ? and sterm = ? and inputdate = ?";
				    PreparedStatement cps = connection.prepareStatement(ssql);
				    cps.setString(1, DataConvert.toString(s[5]));
				    cps.setString(2, DataConvert.toString(s[7]));
				    cps.setString(3, inputDate);
			    
				    rs = cps.executeQuery();
			    int flag = 0;
				while(rs.next()){
					flag = DataConvert.toInt(rs.getString("flag"));
							}
					// Closing the result set's statement closes cps, which is prepared anew for
					// every line.
					rs.getStatement().close();
				    
					if (flag > 0){
						i++;
					}else{   
						
					    st.setString(1, DataConvert.toString(s[0]));
					    st.setString(2, DataConvert.toString(s[3]));
					    st.setString(3, DataConvert.toString(s[4]));
					    st.setString(4, DataConvert.toString(s[5]));
					    st.setString(5, DataConvert.toString(s[6]));
					    // The term is the text before the first dot of field 7, so "12.0" gives
					    // 12. A value with no dot makes substring(0, -1) throw
					    // StringIndexOutOfBoundsException, which ends the import through the
					    // runtime handler.
					    int t= DataConvert.toInt(s[7].substring(0,s[7].indexOf(".")));
					    st.setInt(6,t);			 
					    st.setString(7, DataConvert.toString(s[8]));
					    st.setString(8, DataConvert.toString(s[9]));			    
					    st.setString(9, DataConvert.toString(s[10]));
					    st.setString(10, DataConvert.toString(s[11]));
					    st.setString(11, DataConvert.toString(s[12]));
					    st.setString(12, DataConvert.toString(s[13]));
				    
					    if("null".equalsIgnoreCase(s[14])){
					    	st.setDouble(13, 0.0);
						}else{
					    st.setDouble(13, DataConvert.toDouble(s[14]));
						}
					    
					    if("null".equalsIgnoreCase(s[15])){
							 st.setDouble(14, 0.0);
						}else{
							st.setDouble(14, DataConvert.toDouble(s[15]));
						}
					    
					    st.setString(15, DataConvert.toString(s[16]));
					    st.setString(16, DataConvert.toString(s[17]));
					    st.setString(17, DataConvert.toString(s[18]));
					    if("null".equalsIgnoreCase(s[19])){
							 st.setDouble(18, 0.0);
						}else{
							st.setDouble(18,DataConvert.toDouble(s[19]));
						}
					    if("null".equalsIgnoreCase(s[20])){
							 st.setDouble(19, 0.0);
						}else{
							st.setDouble(19, DataConvert.toDouble(s[20]));
						}
					    if("null".equalsIgnoreCase(s[21])){
							 st.setDouble(20, 0.0);
						}else{
							st.setDouble(20,DataConvert.toDouble(s[21]));
						}
					    if("null".equalsIgnoreCase(s[22])){
							 st.setDouble(21, 0.0);
						}else{
							st.setDouble(21,DataConvert.toDouble(s[22]));
						}
				    
					    st.setString(22, DataConvert.toString(s[23]));
					    st.setString(23, DataConvert.toString(s[24]));
					    st.setString(24, DataConvert.toString(s[25]));
					    if("null".equalsIgnoreCase(s[26])){
							 st.setDouble(25, 0.0);
						}else{
							st.setDouble(25, DataConvert.toDouble(s[26]));
						}
					    st.setString(26, DataConvert.toString(s[27]));
					    st.setString(27, DataConvert.toString(s[28]));
					    st.setString(28, DataConvert.toString(s[29]));
					    
					    //处理状态默认写为0
					    st.setString(29, "0");
					    // Every row is tagged with the line id kept by initPara and the sDate that
					    // runOP passed down.
					    st.setString(30, sBankCodeNo);
					    st.setString(31, inputDate);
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
				    // Rows left after the last full batch are executed and committed here, and the
				    // statement, reader and file are closed only on this success path.
				    st.executeBatch();
				    connection.commit();
				    st.clearBatch();
				    st.close();
				    bf.close();
				    fl.close();   
				}catch(RuntimeException e){
					connection.rollback();
					sb.append("合作方:西安银行的贷后借据信息入库发生异常,异常信息为:"+e.getMessage()+"<br>");
					e.printStackTrace();
			} 
		 }
	
	
	
}
