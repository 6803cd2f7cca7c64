/*
 * Builds a batch deduction file for loans whose authorized debit channel is YLWL and mails it as a
 * zip to a given address list. runOTC opens its own connection, reads the current deduction date
 * and calls InsertDecData. InsertDecData turns each unpaid due installment into one or more
 * TPOS_DEDUCT rows through executeSQL, each capped at 2,000,000 and committed at once. OpenTxtFile
 * then reads back the unexecuted Hand rows for that date and writes a header line with their count
 * and total, followed by one line per row. CredteZip packs the result. The order matters because
 * the file holds only rows that InsertDecData has already committed.
 */
package com.seldetia.app.Report;

import com.velvora.app.TimerTask.TimerOTC;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.util.HashMap;

/**
 * <p>Description: 
 * 定时生成银联网络批量扣款 TXT 文档，打包后通过邮件发送
 * </p>
 */
public class FiancleDeductReportMailAction  extends TimerOTC{

	/**
	 * <p>Description:
	 *定时发送银联网络批量扣款文件调度类
	 * @see com.velvora.app.TimerTask.TimerOTC#runOTC(java.lang.String, java.lang.String)
	 */
	public String runOTC(String mailList, String filePath) throws Exception {
		// 获取数据库连接
		DataBase tb = new DataBase();
		Connection connction = tb.getConnection();
		Transaction tc = new Transaction(connction);

		// 通过数据库获取当前扣款日期
		String CurdeductDate = tc.getString("select CurdeductDate from PLOAN_SETUP");

		// filePath is joined directly to the file names, so it must end with a path separator.
		String ExcelPath = filePath;
		// The name depends only on the date, so a second run on the same date reuses it;
		// OpenTxtFile deletes the old text and zip files first.
		String fileName = "000191400203839_S03"+ CurdeductDate.replaceAll("/", "") +"_00001"+ ".txt";
		String zipFileName = "000191400203839_S03"+ CurdeductDate.replaceAll("/", "") +"_00001";

		//方法InsertDecData，将满足条件的扣款记录写入TPOS_DEDUCT，根据2,000,000拆笔规则
		InsertDecData(tc,CurdeductDate);
		//OpenTxtFile方法，生成扣款txt文件
		OpenTxtFile(ExcelPath,fileName,CurdeductDate,tc,zipFileName);
		//打包方法
		CredteZip(ExcelPath,fileName,zipFileName);

		//拼接内容，设置邮件格式
		StringBuffer mess = new StringBuffer();
		mess.append(CurdeductDate + "银联网络批量扣款文件，请查收核对！");

		//邮件相关信息
		HashMap mailcfg = new HashMap();
		mailcfg.put("Subject", "银联网络批量扣款文件【"+ CurdeductDate +"】");
		mailcfg.put("Description", mess.toString());
		// The list is trimmed and passed unchanged as the recipient string.
		mailcfg.put("ToAddress", mailList.trim());
		mailcfg.put("AttachFileNames", ExcelPath+zipFileName+".zip");
		MailSender ms = new MailSender(mailcfg);
		ms.mailSendWint();
		tb.close();
		return "";

	}
	public static String CredteZip(String ResourceFilePath ,String sourceFileName,String zipFileName){
		String zippath = "";
		FileToZip ftz = new FileToZip();
		if(ftz.fileToZip(ResourceFilePath+sourceFileName, ResourceFilePath, zipFileName)){
			zippath = ResourceFilePath+zipFileName+".zip";
		}
		return zippath;
	}

	/**
	 * The query works in fen: each outstanding component (due minus paid) is multiplied by 100. It
	 * picks installments due on or before the date that are not paid off, where isthirddeduct is 0
	 * and the loan status is 0 or 1. Loans that already have a TPOS_DEDUCT row with EXECUTEFLAG 0
	 * are skipped entirely.
	 */
	public static void InsertDecData(Transaction tc,String CurdeductDate) throws Exception{
		
		int  TAmt=0;//总金额
		String Sql1 = 	" select  bp.customername, getcertid(bp.customerid) as Certid,bp.deductaccno,bp.serialno,lbs.sterm,bp.bankcode,(lbs.payoverduecorp - lbs.actualoverduecorp)*100 as Corp,"+
		 				" (lbs.payinte + lbs.payinnerinte + lbs.payoutinte - lbs.actualinte - lbs.actualinnerinte - lbs.actualoutinte)*100 as Inte,"+
		 				" (lbs.payoutintefine - lbs.actualoutintefine)*100 as OutFine,(lbs.payinnerintefine - lbs.actualinnerintefine)*100 as InteFine,(lbs.payamount1 - lbs.actualpayamount1)*100 as Amount, bp.authorizeddebitchannels,"+
		 				" (select capital from bank_info where bankno = bp.accountrepaybankid and rownum = 1) as carital, (select area from bank_info where bankno = bp.accountrepaybankid and rownum = 1) as area "+
		 				" from loanback_status lbs, business_putout bp,loan_balance lb where lbs.paydate <= '"+CurdeductDate+"' and isthirddeduct='0'" +
		 				" and lbs.payoffflag = '0' and bp.serialno = lbs.putoutno and lb.putoutno = bp.serialno and lb.commonflag is null "+
		 				" and not exists(select 1 from TPOS_DEDUCT where putoutno = lb.putoutno and EXECUTEFLAG  = '0')"+
		 				" and lb.loanstatus in('0','1') and bp.authorizeddebitchannels = 'YLWL' order by bp.serialno, lbs.sterm";
		String Seq = "000000";
		ASResultSet asr1 = tc.getASResultSet(Sql1);
		// The formatter pads to six digits and the commas it inserts for grouping are removed, so
		// 1 becomes 000001 and 1000000 stays 1000000.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(0); //最小的小数位数
		formatter.setMinimumIntegerDigits(6); 
		int i=0;
		while(asr1.next()){

			// Seq runs across all selected installments in this call and advances again for each
			// extra split part, so every inserted part gets its own number.
			Seq=formatter.format(Integer.parseInt(Seq)+1).replaceAll(",", "");
			String Seq1 = (Seq);

			String Username = DataConvert.toString(asr1.getString("customername"));
			String certid = DataConvert.toString(asr1.getString("Certid"));
			String deductaccno = DataConvert.toString(asr1.getString("deductaccno"));
			String serialno = DataConvert.toString(asr1.getString("serialno"));
			String sterm = DataConvert.toString(asr1.getString("sterm"));
			String bankcode = DataConvert.toString(asr1.getString("bankcode"));
			int corp  = DataConvert.toInt(asr1.getString("Corp"));
			int inte  = DataConvert.toInt(asr1.getString("Inte"));
			int outfine  = DataConvert.toInt(asr1.getString("OutFine"));
			int inefine  = DataConvert.toInt(asr1.getString("InteFine"));
			int amount  = DataConvert.toInt(asr1.getString("Amount"));
			String Dednctchannels = DataConvert.toString(asr1.getString("authorizeddebitchannels"));
			String Carital = DataConvert.toString(asr1.getString("carital"));
			String Area	= DataConvert.toString(asr1.getString("area"));
			// The five outstanding components are summed. Zero or negative totals fall into the
			// single-row branch and are inserted as they are.
			int Amt  = corp+inte+outfine+inefine+amount ;
			TAmt = TAmt+Amt;//总金额累加 

			// Each row is capped at 2,000,000 fen. For example, 4,500,000 splits into 2,000,000 +
			// 2,000,000 + 500,000, and 3,000,000 into 2,000,000 + 1,000,000. Exactly 2,000,000
			// stays one row. Any remainder above 4,000,000 is split further in the same way.
			if(Amt > 2000000){
			    executeSQL(tc,CurdeductDate,Username,certid,deductaccno,bankcode,serialno,sterm,2000000,Dednctchannels,Seq1,Carital,Area);
				i=i+1;
				Seq=formatter.format(Integer.parseInt(Seq)+1).replaceAll(",", "");//扣款次数
				String Seq2 = (Seq);
				// Sequence trace for 7,000,000 with starting number n: 2,000,000 at n, 2,000,000
				// at n+1, 2,000,000 at n+2 (rest 3,000,000), then 1,000,000 at n+3. The next
				// installment then gets n+4. Exactly 4,000,000 takes the else branch and gives two
				// rows of 2,000,000.
				if((Amt-2000000) > 2000000){
				    executeSQL(tc,CurdeductDate,Username,certid,deductaccno,bankcode,serialno,sterm,2000000,Dednctchannels,Seq2,Carital,Area);
					i=i+1;
					Seq=formatter.format(Integer.parseInt(Seq)+1).replaceAll(",", "");//扣款次数
					String Seq3 = (Seq);
					int rest = Amt-4000000;
					while(rest > 2000000){
					    executeSQL(tc,CurdeductDate,Username,certid,deductaccno,bankcode,serialno,sterm,2000000,Dednctchannels,Seq3,Carital,Area);
						i=i+1;
						Seq=formatter.format(Integer.parseInt(Seq)+1).replaceAll(",", "");//扣款次数
						Seq3 = (Seq);
						rest = rest-2000000;
					}
				    executeSQL(tc,CurdeductDate,Username,certid,deductaccno,bankcode,serialno,sterm,rest,Dednctchannels,Seq3,Carital,Area);
					i=i+1;
				}else{
				    executeSQL(tc,CurdeductDate,Username,certid,deductaccno,bankcode,serialno,sterm,Amt-2000000,Dednctchannels,Seq2,Carital,Area);
					i=i+1;
				}
			}else{
			    executeSQL(tc,CurdeductDate,Username,certid,deductaccno,bankcode,serialno,sterm,Amt,Dednctchannels,Seq1,Carital,Area);
				i=i+1;
			}
			//扣款记录入表后重置罚息标志
			tc.executeSQL("update loan_balance set corpfineflag='0',intefineflag='0' where putoutno='"+serialno+"'");
		}
		asr1.close();
	}

	/**
	 * Takes a new RL-prefixed serial number from DBFunction.getSerialNo and inserts one pending
	 * row with EXECUTEFLAG '0' and DEDUCT_TYPE 'Hand'; the amount is stored as a string. The
	 * statement is closed in finally even if the insert fails.
	 */
	public static void executeSQL(Transaction tc,String CurdeductDate,String Username,String certid,String deductaccno,
			                       String bankcode,String serialno,String sterm,int Amt,String DednctChannels,String Seq1,String Carital,String Area) throws Exception {
		//入表
		String serialNo = DBFunction.getSerialNo("TPOS_DEDUCT","SERIALNO","RL",null);
		String DecinsertSql = "INSERT INTO TPOS_DEDUCT(SERIALNO,INPUTDATE,CUSTOMERNAME,CERTID,DEDUCTACCNO,BANKCODE,PUTOUTNO,STERM,AMT,EXECUTEFLAG,DEDUCT_CHANNEL,SEQ,DEDUCT_TYPE,CAPITAL,AREA) " +
					             "VALUES(?,?,?,?,?,?,?,?,?,'0',?,?,'Hand',?,?)";
         //执行入表sql
		 PreparedStatement ps = tc.conn.prepareStatement(DecinsertSql);
		 try {
			 ps.setString(1, serialNo);
			 ps.setString(2, CurdeductDate);
			 ps.setString(3, Username);
			 ps.setString(4, certid);
			 ps.setString(5, deductaccno);
			 ps.setString(6, bankcode);
			 ps.setString(7, serialno);
			 ps.setString(8, sterm);
			 ps.setString(9, String.valueOf(Amt));
			 ps.setString(10, DednctChannels);
			 ps.setString(11, Seq1);
			 ps.setString(12, Carital);
			 ps.setString(13, Area);
			 ps.executeUpdate();
		 } finally {
			 ps.close();
		 }
		 // Commits after every inserted part, so parts written before a later failure stay in the
		 // table.
		 tc.conn.commit();
	}
	/**
	 * <p>Description:生成txt文档
	 */
	public static String OpenTxtFile(String FilePath,String FileName,String CurdeductDate,Transaction matran,String zipFileName) throws Exception {

		// Picks every Hand row of this date not yet executed, including any left from an earlier
		// run on the same date.
		String sql = "select * from TPOS_DEDUCT where InputDate = '"+CurdeductDate+"' and DEDUCT_TYPE = 'Hand' and EXECUTEFLAG = '0'";
		OutputStreamWriter  osw = null;
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		ASResultSet asr1 = null;
		int  TAmt=0;//总金额
		int  ATamt=0;//笔数
		String Seq = "000000";
		StringBuffer strBuffer = new StringBuffer();
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(0); //最小的小数位数
		formatter.setMinimumIntegerDigits(6); 
		File dirFile = new File(FilePath+FileName);
		File deleteFile = new File(FilePath+zipFileName+".zip");
		// An existing text file is deleted and recreated so the append-mode stream below starts
		// from an empty file.
		if(!dirFile.exists()){
				try {
					dirFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}// 创建文件
		}else{
			dirFile.delete();
			try {
				dirFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The previous zip of the same name is removed before packing again.
		if(deleteFile.exists()){
			deleteFile.delete();
		}

		String str_list="";
		try {
			fos = new FileOutputStream(FilePath+FileName
					,true);
			osw = new OutputStreamWriter(fos, "UTF-8");
			bw = new BufferedWriter(osw);


			asr1 = matran.getASResultSet(sql);
			while(asr1.next()){
                
				Seq=formatter.format(Integer.parseInt(Seq)+1).replaceAll(",", "");//扣款次数
				String Seq1 = DataConvert.toString(asr1.getString("Seq"));         //扣款期次
				String bankcode = DataConvert.toString(asr1.getString("bankcode"));//开户银行
				String deductaccno = DataConvert.toString(asr1.getString("deductaccno"));//银行账户
				String customername = DataConvert.toString(asr1.getString("customername"));//客户姓名
				int Amt = DataConvert.toInt(asr1.getString("Amt"));
				TAmt = TAmt+Amt;//总金额累加 
				String certid = DataConvert.toString(asr1.getString("Certid"));//证件号码
				String SerialNo  = DataConvert.toString(asr1.getString("SerialNo"));//扣款流水号
				String capitcl = DataConvert.toString(asr1.getString("CAPITAL"));//所属银行省份
				String area = DataConvert.toString(asr1.getString("AREA"));//银行开户地区

				// Fields sit at fixed comma positions, with the amount in fen. Values are written
				// without quoting, so the empty positions must be kept to hold the column layout.
				String StrBuff =    Seq1+","+				  //扣款期次
				","+                                                 //银行机构号（联网核心）
				bankcode+","+                                        //账户开户行（人行联行号）
				","+                                                 //空
				deductaccno+","+                                     //银行账号
				customername+","+                                    //客户姓名
				capitcl+","+										 //所属银行省份
				area+","+											 //银行开户地区
				","+											     //空
				","+												 //空
				Amt+","+                                             //交易金额(分
				",,,,"+										         //空、空、空、空
				certid+",,,"+	                                     //证件号码、空、空
				SerialNo+","+	                                     //扣款流水号
				",,,,";										     //空、空、空、空、空

				strBuffer.append(StrBuff+"\r\n");
				ATamt=ATamt+1;
			}
			asr1.close();
             
			// The header holds the fixed code, the date digits, the row count and the total in
			// fen. For example, rows of 2,000,000, 2,000,000 and 500,000 give a count of 3 and a
			// total of 4500000.
			str_list = "S,000191400203839,"+CurdeductDate.replaceAll("/", "")+","+ATamt+","+TAmt+",14901\r\n";
			// The header can only be written once the loop has finished, since the count and total
			// are known only then; it goes in front of the buffered body.
			bw.write(str_list+strBuffer.toString());
			// newLine adds the platform line separator after the final CRLF.
			bw.newLine();
			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return FilePath+FileName;
	}
}
