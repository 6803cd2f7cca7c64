/*
 * Downloads the repayment detail file for the business date and loads its rows into BANKPAY_FILE.
 * execute calls init and initPara, then downFileSource, which finds an unprocessed 'repay' row in
 * bank_file, saves the stored file under that id to a local path and passes it to readTextFile.
 * Line errors caught in readTextFile go into a shared StringBuffer. When the buffer is non-empty a
 * warning mail is sent and the bank_file row stays at dealstatus '0'; otherwise the row is set to
 * '1'. Any other exception reaches execute, which mails it and returns unitStatus 2.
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

public class DownZYPayFile extends CommonExecuteUnit {

	private String fileUrl;

	private String separator;

	private String fixFlag;

	private String sSuffix;

	private String isWin;

	private String environUrl;

	private String enviSuffix;
	
	private String fileName = "";
	
	StringBuffer sb = new StringBuffer();
	
	@Override
	public int execute() {
		try{
		String initResult = super.init();
		// initPara runs before the skip check, so properties are read even on a skipped run; the
		// skip path returns 1 at once without setting unitStatus or calling clearResource.
		initPara();
		if (initResult.equalsIgnoreCase("skip")) {
			return 1;
		}
		System.out.println("*******开始下载还款明细文件入库********");
		
		downFileSource();
		
		
		System.out.println("*******下载还款明细文件入库结束********");


		unitStatus = 1;
		clearResource();
	} catch (Exception e) {
		try {
			// Failures while mailing or messaging are only printed, so the original error still
			// sets unitStatus to 2.
			sendMail(deductDate, getName() + "【" + getDescribe() + "】", e.getMessage());
			sendMasage();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		logger.error(e);
		e.printStackTrace();
		unitStatus = 2;
		clearResource();
	}
	return unitStatus;
}

	public void initPara() throws Exception {
		fileUrl = getProperty("FileUrl");
		separator = getProperty("separator");
		fixFlag = getProperty("FixFlag", "N");
		sSuffix = getProperty("Suffix");
		isWin = getProperty("isWin");
		environUrl = getProperty("EnvironUrl");
		fileName = getProperty("FileName");
		enviSuffix = getProperty("EnviSuffix");
		// A deductDate in yyyy/MM/dd form becomes yyyyMMdd and replaces {$CurrentDate} in
		// FileName, which gives one local file name per business date.
		String sDate = StringFunction.replace(deductDate,"/","");
		fileName = StringFunction.replace(fileName,"{$CurrentDate}",sDate);
	}

	private void downFileSource(){

		// 获取本地环境变量
		boolean isWinFlag = false;

		// 错误信息转移到变量
		StringBuffer sbMessageBuffer = new StringBuffer();

		// Only the exact string "1" turns on Windows mode for the file store; a missing property
		// or any other value leaves it off.
		if ("1".equals(isWin))
			isWinFlag = true;

		try {

			Object in = null;
			Object out = null;
			// 查询待处理的还款文件
			PreparedStatement ps1 = connection
					.prepareStatement("select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.lineid='RL20170912000001' and bf.filetype='repay' ");
			ResultSet rs1 = ps1.executeQuery();
			String fileid = "";
			String KinputDate = "";
			// Only the first matching row is used. If no row matches, fileid stays "" and the
			// download is still attempted with that id.
			if (rs1.next()) {
				fileid = rs1.getString("fileid");
				KinputDate = rs1.getString("inputDate");
			}
			rs1.close();
			ps1.close();
			
			// 初始化文件存储操作类
			CommonFileStoreDAOStaticImpl.getInstance(isWinFlag, environUrl);
			// getInstance must configure the store before init and loadFileToLocalFile are called.
			CommonFileStoreDAOStaticImpl.init();
			

			// 保存远程的文件到本地
			System.out.println("****下载文件开始****" + deductDate);
			// The parts are joined with no separator between them, so FileUrl must end with a path
			// separator.
			String fullDownloadLocalFileName = fileUrl + fileName + sSuffix;
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileid, new File(
					fullDownloadLocalFileName));
			System.out.println("****下载文件结束****" + deductDate);

			// 读取文件入库
			readTextFile(fullDownloadLocalFileName,connection,deductDate,sbMessageBuffer);
			
			// 当业务流程中出现"合作方"的异常信息，通过sbMessageBuffer记录下来，最后做发生邮件进行预警
			if(sbMessageBuffer.length()>0){
				HashMap hp = new HashMap();// 声明发送邮件参数类型
				hp.put("Subject","【中原银行贷后还款文件变更预警邮件】");
				hp.put("Description", sbMessageBuffer.toString());
				// The recipient comes from the EmailSender key in KeyTools; trim drops stray
				// spaces around the configured address.
				hp.put("ToAddress",KeyTools.getProperty("EmailSender").trim());
				MailSender hmm = new MailSender(hp);
				hmm.mailSend();
			}
			
			// 读取完成后改变文件状态为“已存入库表”
			Object psno = null;
			// This runs only when readTextFile recorded no line error. The
			// dealstatus='0' condition makes a repeated update change nothing.
			if(sbMessageBuffer.length()==0){
			PreparedStatement psa = connection
					.prepareStatement("update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ");
			psa.setString(1, fileid);
			psa.setString(2, "repay");
			psa.execute();
			}

		
		} catch (Exception e) {
			// Exceptions are printed and passed on, so execute reports the failure.
			e.printStackTrace();
			System.out.println("本地写入环境异常！");
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * 读取文本件，并入库
	 * 
	 * @param filePath
	 * @throws Exception
	 */	
	@SuppressWarnings("deprecation")
	public void readTextFile(String filePath,Connection connection,String KinputDate,StringBuffer sbMessageBuffer) throws Exception{		
		// Skips the header line, decodes each line, splits it on '|' and skips lines already
		// loaded for the same putoutno, sterm and input date. New lines are inserted in batches
		// that are committed every 1000 rows. Only RuntimeException is caught here; IO and SQL
		// exceptions go up to downFileSource.
		try {
			int iCount = 0;  //行计数
			int iTerm = 0 ;  //sterm字段
			FileReader fileReader = new FileReader(filePath);
			BufferedReader b = new BufferedReader(fileReader);
			
			
			String strLine =null;
			
			// The split result replaces this array. A line with fewer than 22 fields raises
			// ArrayIndexOutOfBoundsException, which the RuntimeException handler records.
			String[] strCol = new String[13];
			PreparedStatement psa = null  ;
			String sql = "insert into BANKPAY_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,paydate,acctdate, " +
					 "paycorp,actualcorp,payinte,actualinte,paycorpfine,actualcorpfine,payintefine,actualintefine,payoffflag,paytype," +
					 "remark,dealstatus,lineid,inputdate) values" +
					 " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";		
			  psa=connection.prepareStatement(sql);			
			  PreparedStatement ps =null;
			  ResultSet rs=null;
			while ((strLine=b.readLine())!= null)
			{
				// 跳过首行
				if(iCount==0){
					iCount++;
					continue;
				}
				
				// The line's characters are encoded as GBK bytes and those bytes are decoded again
				// as UTF-8.
				strLine = new String(strLine.getBytes("gbk"),"utf-8");
				// A limit of -1 keeps trailing empty fields, so "a|b||" yields four fields rather
				// than two.
				strCol = strLine.split("\\|",-1);
				ps = connection.prepareStatement("select count(*) as flag from BANKPAY_FILE where putoutno = ? and sterm = ? and inputdate = ?");
				ps.setString(1, DataConvert.toString(strCol[5]));
				ps.setString(2, DataConvert.toString(strCol[7]));
				ps.setString(3, KinputDate);
				 rs = ps.executeQuery();  
				 int iFlag = 0;
				 while(rs.next()){
					 iFlag = DataConvert.toInt(rs.getString("flag"));
				 }			
				  // Closing the statement through the result set closes the per-line ps created
				  // above.
				  rs.getStatement().close();
				  // count(*) returns exactly one row, so a flag above zero means the line is
				  // already stored for this loan, term and input date, and the line is skipped.
				  if(iFlag > 0){
					  iCount++;
					  continue;
				  }else{				     	
				     	// If loanback_status has no row for putoutno and paydate, iTerm keeps the
				     	// file's column 7 instead.
				     	PreparedStatement ps1 =connection.prepareStatement("select sterm  from  loanback_status  where putoutno=?   and paydate=?");
	        			ps1.setString(1, DataConvert.toString(strCol[5]));
	        			ps1.setString(2, DataConvert.toString(strCol[9]));
	        			ResultSet rs1 =ps1.executeQuery();        			
	        			if(rs1.next()){        				
	        				iTerm = rs1.getInt("sterm");
	        			}else{
	        				iTerm = DataConvert.toInt(strCol[7]);
	        			}
	        			rs1.close();
	        			ps1.close();	
			
			  		
				  psa.setString(1, DataConvert.toString(strCol[0]));  //batchno
				  psa.setString(2, DataConvert.toString(strCol[3]));  //filetype
				  psa.setString(3, DataConvert.toString(strCol[4]));  //transdate
				  psa.setString(4, DataConvert.toString(strCol[5]));  //putoutno
				  psa.setString(5, DataConvert.toString(strCol[6]));  //uplserialno
				  psa.setInt(6, iTerm);  //sterm
				  psa.setString(7, DataConvert.toString(strCol[8]));  //applyno
			
				  //把日期转为yyyy/mm/dd的形式
				  SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");//对本方法里的时间格式做声明
				  psa.setString(8, sdf.format(DateTools.getDate(strCol[9])));  //paydate
				  psa.setString(9, sdf.format(DateTools.getDate(strCol[10])));  //acctdate
				  
				  psa.setDouble(10, DataConvert.toDouble(strCol[11]));  //paycorp
				  psa.setDouble(11, DataConvert.toDouble(strCol[12])); //actualcorp
				  psa.setDouble(12, DataConvert.toDouble(strCol[13])); //payinte
				  psa.setDouble(13, DataConvert.toDouble(strCol[14])); //actualinte
				  psa.setDouble(14, DataConvert.toDouble(strCol[15])); //paycorpfine
				  psa.setDouble(15, DataConvert.toDouble(strCol[16])); //actualcorpfine
				  psa.setDouble(16, DataConvert.toDouble(strCol[17])); //payintefine
				  psa.setDouble(17, DataConvert.toDouble(strCol[18])); //actualintefine
				  psa.setString(18, DataConvert.toString(strCol[19])); //payoffflag
				  psa.setString(19, DataConvert.toString(strCol[20])); //paytype
				  psa.setString(20, DataConvert.toString(strCol[21]));  //remark
				  psa.setString(21, "0"); //dealstatus
				  psa.setString(22, "RL20170912000001"); //lineid
				  psa.setString(23, KinputDate); //inputdate
				  psa.addBatch();
				  iCount++;				  
				// After the header iCount starts at 1, so the thousandth insert makes it 1001. The
				// batch is then sent and committed, and iCount goes back to 1.
				if(iCount-1 == 1000){
					psa.executeBatch();  
					connection.commit();
					psa.clearBatch();
					iCount = 1 ;					
				}
		
				  	}
		
			}
			// This flushes and commits the rows left over from the last partial batch.
			psa.executeBatch();  
			connection.commit();
			psa.clearBatch();
			psa.close();
			b.close();
			fileReader.close();
			
		} catch (RuntimeException e) {
			// Rollback undoes only the current uncommitted batch; batches committed earlier stay
			// in BANKPAY_FILE. The appended message makes downFileSource send the warning mail and
			// skip the status update.
			connection.rollback();
			sbMessageBuffer.append("合作方:中原银行的贷后还款明细入库发生异常,异常信息为:"+e.getMessage()+"<br>");
			e.printStackTrace();
		}
	
		
	}

	
}
