/*
 * Loads one pending repayment plan file into BANKPLAN_FILE as a batch unit. execute calls init and
 * initPara, and returns 1 when init answers "skip"; otherwise it runs downFileSource.
 * downFileSource picks the first bank_file record with dealstatus '0' and filetype 'plan',
 * downloads it from the file store to a local path, and hands it to readTextFile. readTextFile
 * inserts the pipe-separated rows, skipping the header and rows already stored for the same day,
 * and commits in batches of 1000. After a clean load the bank_file record moves to dealstatus '1';
 * any failure makes execute send alerts and return 2.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class DownZYFilePlan extends CommonExecuteUnit{
	private String fileUrl;//服务器磁盘上下载到的文件列表
	private String separator;//分割符
	private String fixFlag;
	private String sSuffix;//后缀名
	private String isWin;//是否windows系统
	private String environUrl;
	private String enviSuffix;
	private String fileName = "";
	StringBuffer sb = new StringBuffer(); 
	
	
	
	/**
	 * Returns 1 on success or skip and 2 on any exception. The skip path returns before
	 * clearResource, while the other two paths release resources. Alert failures are only printed,
	 * so 2 is still returned.
	 */
	public int execute() {
		try {
			String conf = super.init();
			initPara();
			if(conf.equalsIgnoreCase("skip"))
				return 1;
			System.out.println("*******开始下载还款计划文件入库********");
			downFileSource();
			System.out.println("*******下载还款计划文件入库结束********");
			
			unitStatus = 1;
			clearResource();
			return unitStatus;
		}catch(Exception e){
			try {
				sendMail(deductDate, this.getName()+"【"+this.getDescribe()+"】",e.getMessage());
				sendMasage();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;			
			
		}
	}
	
	
	/**
	 * Runs before the skip check, so the properties are read on every run.
	 */
	public void initPara() throws Exception{
		fileUrl = getProperty("FileUrl");
		separator = getProperty("separator");
		fixFlag = getProperty("FixFlag","N");
		sSuffix = getProperty("Suffix");
		isWin =getProperty("isWin"); 
		environUrl=getProperty("EnvironUrl");
		fileName=getProperty("FileName");
		
		enviSuffix=getProperty("EnviSuffix");
		
		// The {$CurrentDate} placeholder in FileName becomes deductDate with its slashes removed,
		// so a yyyy/MM/dd value turns into yyyyMMdd.
		String curDate = StringFunction.replace(deductDate, "/", "");
		fileName = StringFunction.replace(fileName, "{$CurrentDate}", curDate);

	}
	
	private void downFileSource() throws Exception {
		boolean isWin = false;
		StringBuffer returnDesc = new StringBuffer();
		//是否windows系统
		if("1".equals(this.isWin)){
			isWin = true;
		}	
		try{			
			//通过一组远程工具将文件保存到环境中
			PreparedStatement ps = null;
			ResultSet rs = null;
			String strFileId = "";
			String inputDate ="";
			// Only the first matching row is used; any further pending plan files wait for later
			// runs.
			ps = connection.prepareStatement("select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.lineid='RL20170912000001' and bf.filetype='plan'");	
			rs = ps.executeQuery();
			if (rs.next()) {
				strFileId = rs.getString("fileid");
				inputDate = rs.getString("inputDate");
			} 
			rs.close();
			ps.close();
			// The file store is set up with the Windows flag and EnvironUrl before the download
			// call.
			CommonFileStoreDAOStaticImpl.getInstance(isWin,environUrl);
			CommonFileStoreDAOStaticImpl.init();
			System.out.println("****下载文件开始****"+deductDate);
			// Plain concatenation, so FileUrl must end with a path separator: "/data/" + "plan" +
			// ".txt" gives "/data/plan.txt".
			String sFileName = fileUrl.concat(fileName.concat(sSuffix));
			//文件下载
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(strFileId, new File(sFileName));
			System.out.println("****下载文件结束****"+deductDate);
			//入库文件
			readTextFile(sFileName, connection, deductDate ,returnDesc);
			
			
			
			ps=null;
			// Reached only after the download and load finish; the dealstatus '0' condition leaves
			// an already processed record untouched.
			ps = connection.prepareStatement("update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ");	
			ps.setString(1, strFileId);	
			ps.setString(2, "plan");	
			ps.execute();
			/****************入库成功后修改状态*********/
			
		}catch(Exception  e ){
			// returnDesc is non-empty only when readTextFile caught a runtime failure, so other
			// errors send no mail here. Every error is rethrown wrapped, so execute marks the unit
			// failed.
			if(returnDesc.length()>0){
				Map<String, String> email = new HashMap<String, String>();
				email.put("Subject", "【合作方贷后还款计划变更预警邮件】");
				email.put("Description",returnDesc.toString());
				email.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender sender = new MailSender(email);
				sender.mailSend();
			}
			throw new Exception(e);
		}
	}
	/**
	 * Streams the local file line by line into one reused insert statement, flushing it every 1000
	 * added rows and once more at the end. Each row is stamped with the given inputDate,
	 * dealstatus '0' and the fixed line id.
	 */
	public void readTextFile(String sFileName,Connection conn,String inputDate,StringBuffer returnDesc) throws Exception {
		
		try {
			int j = 0;
			FileReader in = new FileReader(sFileName);
			BufferedReader bin = new BufferedReader(in);
			String rowString = null;		
			String [] myArray = new String[13];
			PreparedStatement ps = conn.prepareStatement("insert into BANKPLAN_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,paydate,paycorp,payinte,remark,dealstatus,lineid,inputdate) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			String str[] = null;
			while ((rowString = bin.readLine()) != null) {
				if (j == 0) {// 跳过头文件
					j++;
					continue;
				}
				// 入库逻辑
				String oldLinStrUTF=new String(rowString.getBytes("gbk"),"utf-8");
				// The -1 limit keeps trailing empty fields, so "a|b||" yields four fields and the
				// fixed indexes below still line up.
				str = oldLinStrUTF.split("\\|",-1);//切割
				//入库之前先查数据库当天是否已经存在要入库的数据
				PreparedStatement checkPs = conn.prepareStatement("select count(*) as flag from BANKPLAN_FILE where putoutno = ? and paydate = ? and inputdate = ?");
				checkPs.setString(1, DataConvert.toString(str[5]));
				checkPs.setString(2, DataConvert.toString(str[9]));
				checkPs.setString(3, inputDate);
				ResultSet rs= checkPs.executeQuery();
				int flag = 0;
				while(rs.next()){
					flag = DataConvert.toInt(rs.getString("flag")) ;
				}
				rs.getStatement().close();
				if(flag > 0){
					j++;
					continue;
				}				
				ps.setString(1, DataConvert.toString(str[0]));
				ps.setString(2, DataConvert.toString(str[3]));
				ps.setString(3, DataConvert.toString(str[4]));
				ps.setString(4, DataConvert.toString(str[5]));
				ps.setString(5, DataConvert.toString(str[6]));
				// Keeps the integer part of field 7, so "12.00" gives 12. A value without a dot
				// makes substring throw, which ends in the rollback below.
				ps.setInt(6, DataConvert.toInt(str[7].substring(0, str[7].indexOf("."))));
				ps.setString(7,str[8]);
				// The pay date is parsed by DateTools.getDate and stored as yyyy/MM/dd.
				ps.setString(8, new SimpleDateFormat("yyyy/MM/dd").format( com.velvora.account.util.DateTools.getDate(str[9])));
				ps.setString(9, str[10]);
				ps.setString(10, str[11]);
				ps.setString(11, str[12]);
				ps.setString(12, "0");//0代表未提交
				ps.setString(13, "RL20170912000001");
				ps.setString(14, inputDate);
				ps.addBatch();
				j++;
				// j is 1 after the header, so it reaches 1001 after 1000 added rows; resetting it
				// to 1 keeps that offset for the next batch.
				if (j - 1 == 1000) {
					ps.executeBatch();
					conn.commit();
					ps.clearBatch();
					j = 1;
				}
			}
			// Flushes the last batch of fewer than 1000 rows.
			ps.executeBatch();
			conn.commit();
			ps.clearBatch();
			ps.close();
			bin.close();
			in.close();
		} catch (RuntimeException ex) {
			conn.rollback();
			returnDesc.append("合作方:中原银行的贷后还款计划件入库发生异常,异常信息为:"+ex.getMessage()+"<br>");
			throw new Exception(ex);
		}
	}
	
}
