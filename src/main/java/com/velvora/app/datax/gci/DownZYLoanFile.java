/*
 * Loads one pending loan file into BANKLOAN_FILE as a batch unit, following the same steps as the
 * plan loader but with 31 columns and a different failure path. execute runs init and initPara and
 * returns 1 on "skip"; otherwise it calls downFileSource. downFileSource picks the first bank_file
 * record with dealstatus '0' and filetype 'loan', downloads it and passes it to readTextFile.
 * readTextFile swallows runtime failures and reports them only through the shared returnDesc
 * buffer; downFileSource then mails that text and leaves the record at dealstatus '0'. Other
 * failures surface as RuntimeException, which makes execute alert and return 2.
 */
package com.velvora.app.datax.gci;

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
import java.util.HashMap;
import java.util.Map;

public class DownZYLoanFile extends CommonExecuteUnit{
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
	 * Returns 1 on success or skip and 2 on any exception. A load failure that readTextFile
	 * swallowed still counts as success here, since only returnDesc records it.
	 */
	public int execute() {
		try {
			String conf = super.init();
			initPara();
			if(conf.equalsIgnoreCase("skip"))
				return 1;
			System.out.println("*******开始下载还款明细文件入库********");
			downFileSource();
			System.out.println("*******下载还款明细文件入库结束********");
			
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
		
		//处理FLIE中涉及到日期的,{$CurrentDate}表示工作日期
		String curDate = StringFunction.replace(deductDate, "/", "");
		fileName = StringFunction.replace(fileName, "{$CurrentDate}", curDate);

	}
	
	/**
	 * Declares no checked exception, so every failure leaves through the catch below as a
	 * RuntimeException.
	 */
	private void downFileSource() {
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
			// Only the first pending loan record is handled per run.
			ps = connection.prepareStatement("select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.lineid='RL20170912000001' and bf.filetype='loan'");	
			rs = ps.executeQuery();
			if (rs.next()) {
				strFileId = rs.getString("fileid");
				inputDate = rs.getString("inputDate");
			} 
			rs.close();
			ps.close();
			CommonFileStoreDAOStaticImpl.getInstance(isWin,environUrl);
			CommonFileStoreDAOStaticImpl.init();
			System.out.println("****下载文件开始****"+deductDate);
			// The local path is FileUrl, FileName and Suffix joined with no separator added, so
			// FileUrl needs its trailing separator.
			String sFileName = fileUrl.concat(fileName.concat(sSuffix));
			//文件下载
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(strFileId, new File(sFileName));
			System.out.println("****下载文件结束****"+deductDate);
			//入库文件
			readTextFile(sFileName, connection, deductDate ,returnDesc);
			// returnDesc is filled only when readTextFile swallowed a runtime failure; the status
			// update is then skipped, so the file is retried.
			if(returnDesc.length()>0){
				// The mail is sent inside the try, so a send failure jumps to the catch, and the
				// status update is not reached either.
				Map<String, String> email = new HashMap<String, String>();
				email.put("Subject", "【中原银行贷后还款文件变更预警邮件】");
				email.put("Description",returnDesc.toString());
				email.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender sender = new MailSender(email);
				sender.mailSend();
			}
			ps=null;
			// Moves dealstatus from 0 to 1 after a successful load, so the file is
			// not picked again.
			if(returnDesc.length()==0){
			ps = connection.prepareStatement("update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ");	
			ps.setString(1, strFileId);	
			ps.setString(2, "loan");	
			ps.execute();
			}
			/****************入库成功后修改状态*********/
			
		}catch(Exception  e ){
			// Catches download, SQL and mail failures alike; wrapping keeps the cause for
			// execute's alert.
			e.printStackTrace();
			System.out.println("本地写入环境异常！");
			throw new RuntimeException(e);
		}
		
		
	
	
	}
	/**
	 * Batches the same way as the plan loader: the header is skipped, one insert statement is
	 * reused, and it is flushed at 1000 added rows and again at the end. Each row is stamped with
	 * inputDate, dealstatus '0' and the fixed line id. Unlike the plan loader, runtime failures do
	 * not propagate.
	 */
	public void readTextFile(String sFileName,Connection conn,String inputDate,StringBuffer returnDesc) throws Exception {
		
		try {
			int j = 0;
			FileReader in = new FileReader(sFileName);
			BufferedReader bin = new BufferedReader(in);
			String rowString = null;		
			String [] myArray = new String[13];
			// There are 31 placeholders: 28 come from file fields 0 and 3 to 29, followed by
			// status, line id and input date.
			PreparedStatement ps = conn.prepareStatement("insert into BANKLOAN_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,customername,certid, " +
					"loanstatus,putoutdate,maturitydate,businesssum,overbalance,payment,paycyc,overday,overcorp,overinte,corpfine,intefine,finishdate,payflag,overdate,interate," +
					"loansterm,oversterm,remark,dealstatus,lineid,inputdate) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?)");
			String str[] = null;
			while ((rowString = bin.readLine()) != null) {
				if (j == 0) {// 跳过头文件
					j++;
					continue;
				}
				// 入库逻辑
				String oldLinStrUTF=new String(rowString.getBytes("gbk"),"utf-8");
				// The -1 limit keeps trailing empty fields, so indexes up to 29 stay aligned even
				// when the last columns are blank.
				str = oldLinStrUTF.split("\\|",-1);//切割
				//入库之前先查数据库当天是否已经存在要入库的数据
				PreparedStatement checkPs = conn.prepareStatement("select count(*) as flag from BANKLOAN_FILE where putoutno = ? and sterm = ? and inputdate = ?");
				checkPs.setString(1, DataConvert.toString(str[5]));
				checkPs.setString(2, DataConvert.toString(str[7]));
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
				// Stores only the integer part of field 7, so "6.00" gives 6. A value with no dot
				// throws inside substring and lands in the catch below.
				ps.setInt(6, DataConvert.toInt(str[7].substring(0, str[7].indexOf("."))));
				ps.setString(7,DataConvert.toString(str[8]));
				ps.setString(8, DataConvert.toString(str[9]));
				ps.setString(9, DataConvert.toString(str[10]));
				ps.setString(10, DataConvert.toString(str[11]));
				ps.setString(11, DataConvert.toString(str[12]));
				ps.setString(12, DataConvert.toString(str[13]));
				if("null".equalsIgnoreCase(str[14])){
					ps.setDouble(13, 0.00);
				}else{
					ps.setDouble(13, DataConvert.toDouble(str[14]));
				}
				if("null".equalsIgnoreCase(str[15])){
					ps.setDouble(14, 0.00);
				}else{
					ps.setDouble(14, DataConvert.toDouble(str[15]));
				}
				ps.setString(15, DataConvert.toString(str[16]));
				ps.setString(16, DataConvert.toString(str[17]));
				ps.setString(17, DataConvert.toString(str[18]));
				if("null".equalsIgnoreCase(str[19])){
					ps.setDouble(18, 0.00);
				}else{
					ps.setDouble(18, DataConvert.toDouble(str[19]));
				}
				if("null".equalsIgnoreCase(str[20])){
					ps.setDouble(19, 0.00);
				}else{
					ps.setDouble(19, DataConvert.toDouble(str[20]));
				}
				if("null".equalsIgnoreCase(str[21])){
					ps.setDouble(20, 0.00);
				}else{
					ps.setDouble(20, DataConvert.toDouble(str[21]));
				}
				if("null".equalsIgnoreCase(str[22])){
					ps.setDouble(21, 0.00);
				}else{
					ps.setDouble(21, DataConvert.toDouble(str[22]));
				}
				ps.setString(22, DataConvert.toString(str[23]));
				ps.setString(23, DataConvert.toString(str[24]));
				ps.setString(24, DataConvert.toString(str[25]));
				if("null".equalsIgnoreCase(str[26])){
					ps.setDouble(25, 0.00);
				}else{
					ps.setDouble(25, DataConvert.toDouble(str[26]));
				}
				ps.setString(26, DataConvert.toString(str[27]));
				ps.setString(27, DataConvert.toString(str[28]));
				ps.setString(28, DataConvert.toString(str[29]));

				ps.setString(29, "0");//0代表未提交
				ps.setString(30, "RL20170912000001");
				ps.setString(31, inputDate);
				ps.addBatch();
				j++;
				// j is 1 after the header, so 1000 added rows make it 1001; resetting it to 1
				// keeps that offset.
				if (j - 1 == 1000) {
					ps.executeBatch();
					conn.commit();
					ps.clearBatch();
					j = 1;
				}
			}
			// Flushes whatever rows remain after the last full batch.
			ps.executeBatch();
			conn.commit();
			ps.clearBatch();
			ps.close();
			bin.close();
			in.close();
		} catch (RuntimeException ex) {
			conn.rollback();
			returnDesc.append("合作方:中原银行的贷后借据信息入库发生异常,异常信息为:"+ex.getMessage()+"<br>");
			ex.printStackTrace();
		}
	}
}
