/*
 * Builds one date's batch of debit rows, writes them to a fixed-width text file, zips that file
 * and mails the archive. runOTC reads the current debit date from PLOAN_SETUP and then calls
 * InsertDecData, OpenTxtFile and CredteZip in that order. The insert step fills KPOS_DEDUCT with
 * rows of type Hand and execute flag 0, and the file step reads those same rows back ordered by
 * SEQ. Both file names come from the date with its slashes removed. Amounts above 50000 are split
 * across several rows, and executeSQL commits each row on its own, so rows stored before a failure
 * remain.
 */
package com.seldetia.app.Report;

import com.velvora.account.util.NumberTools;
import com.velvora.app.TimerTask.TimerOTC;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.datax.gci.deductacc.KFTAutoTask;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.SqlObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 快付通批量扣款
 * 生成扣款文件并打包后通过邮件发送
 *
 */
public class FiancleKFTMailAction extends TimerOTC{
	/**
	 * The date is read once and passed to every step, so row selection, file name and zip name all
	 * match. Any exception from a step propagates out of this method; on success it returns an
	 * empty string.
	 */
	public String runOTC(String EMailAddress, String ZIP_PATH_p) throws Exception {
		//数据库连接
		DataBase ds = new DataBase();
		Connection conn = ds.getConnection();
		Transaction Sqlca = new Transaction(conn);

		//当前扣款日期
		String CurdeductDate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");

		//基本参数
		String ZIP_PATH = ZIP_PATH_p;
		// Paths are joined by plain concatenation, so ZIP_PATH must already end with a path
		// separator.
		String sName = CurdeductDate.replaceAll("/", "")+"61800001.txt";
		String ZIPName = CurdeductDate.replaceAll("/", "")+"61800001";

		//插入批量扣款中间表
		InsertDecData(Sqlca,CurdeductDate);
		//打开创建txt
		OpenTxtFile(ZIP_PATH,sName,CurdeductDate,Sqlca,ZIPName);
		//生成zip文件
		CredteZip(ZIP_PATH,sName,ZIPName);

		//邮件生成
		StringBuffer sb = new StringBuffer();
        sb.append(CurdeductDate+"\u5feb\u4ed8\u901a\u6279\u91cf\u6263\u6b3e\u6587\u4ef6\uff0c\u8bf7\u67e5\u6536\u6838\u5bf9\uff01");

        // The attachment path repeats CredteZip's ZIP_PATH+ZIPName+".zip". That method's return
        // value is not checked, so this path is used even if zipping reported false.
        HashMap hm = new HashMap();
        hm.put("Subject", "\u5feb\u4ed8\u901a\u6279\u91cf\u6263\u6b3e\u6587\u4ef6\u3010"+CurdeductDate+"\u3011");
        hm.put("Description", sb.toString());
        hm.put("ToAddress", EMailAddress.trim());
        hm.put("AttachFileNames", ZIP_PATH+ZIPName+".zip");

		MailSender MailSender = new MailSender(hm);
    	MailSender.mailSendWint();

    	//关闭连接
    	ds.close();
		return "";

	};
	//压缩包生成
	public static String CredteZip (String ZIP_PATH,String sName,String ZIPName){
		String ZIPPath = "";
		new FileToZip();
		boolean flag = FileToZip.fileToZip(ZIP_PATH+sName ,ZIP_PATH,ZIPName);
		if(flag==true){
			ZIPPath = ZIP_PATH+ZIPName + ".zip";
		}
		return  ZIPPath ;
	};

	//插入批量中间表
	public static void InsertDecData(
			Transaction Sqlca,String CurdeductDate )throws Exception{

		double AmountSum = 0d;
		int count = 0;

		//时间期限
		String sInputDate = CurdeductDate;
		//扣款金额
		double Corp = 0d;
		double Inte = 0d;
		double OutFine = 0d;
		double InteFine = 0d;
		double Amount = 0d;
		//扣款序号
    	NumberFormat numberFormat = NumberFormat.getInstance();
    	numberFormat.setMinimumFractionDigits(0);
    	numberFormat.setMinimumIntegerDigits(8);

    	// Starting from 00000000 gives the first row of a date SEQ 00000001. If Hand rows already
    	// exist for the date, numbering continues from their max SEQ.
    	String sSeq = "00000000";
    	String sMaxSeq = DataConvert.toString(Sqlca.getString(new SqlObject("select max(SEQ) from KPOS_DEDUCT where InputDate = :InputDate and DEDUCT_TYPE = 'Hand'").setParameter("InputDate", sInputDate)));
    	if(sMaxSeq.length() > 0){
    		sSeq = sMaxSeq;
    	}
    	String seq = "";
		// Selects unpaid installments (payoffflag 0) due on or before the date, for loans on
		// channel KFT that are not third-party deducted. Each amount column is the due value minus
		// the paid value. Ordering by serial number and then term gives one loan's installments
		// consecutive SEQ values.
		String sSql = " select  " +
						" bp.customername, " +
						" getcertid(bp.customerid) as Certid," +
						" bp.deductaccno," +
						" bp.serialno," +
						" lbs.sterm," +
						" bp.accountrepaybankid," +
						" lb.partnername," +
						" lbs.paydate," +
						" lb.orgid," +
						" (lbs.payoverduecorp - lbs.actualoverduecorp)as Corp, " +
						" (lbs.payinte + lbs.payinnerinte + lbs.payoutinte - lbs.actualinte - lbs.actualinnerinte - lbs.actualoutinte) as Inte, " +
						" (lbs.payoutintefine - lbs.actualoutintefine) as OutFine, " +
						" (lbs.payinnerintefine - lbs.actualinnerintefine) as InteFine, " +
						" (lbs.payamount1 - lbs.actualpayamount1) as Amount, " +
						" bp.authorizeddebitchannels, " +
						" lb.lineid " +
						" from loanback_status lbs, business_putout bp,loan_balance lb where lbs.paydate <= '"+sInputDate+"' "+
						" and bp.isthirddeduct='0' "+
						" and lbs.payoffflag = '0' " +
						" and bp.serialno = lbs.putoutno " +
						" and lb.putoutno = bp.serialno" +
						" and lb.commonflag is null " +
						" and not exists(select 1 from KPOS_DEDUCT where putoutno = lb.putoutno and executeflag  = '0')"+//剔除已存在且未执行的扣款数据
						" and lb.loanstatus in('0','1') "+
						" and bp.authorizeddebitchannels = 'KFT' "+//扣款渠道为快付通
	                    " order by bp.serialno, lbs.sterm";

		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while (rs.next()) {
			// The sequence continues from the highest SEQ stored for the date. The eight minimum digits keep it
			// fixed-width, so ordering by seq as text stays numeric. Stripping commas removes
			// grouping: 1234 formats as 00,001,234 and is stored as 00001234.
			seq=numberFormat.format(Integer.parseInt(sSeq)+1).replaceAll(",", "");sSeq=seq;
			String customerName = DataConvert.toString(rs.getString("customername"));
			String Certid = DataConvert.toString(rs.getString("Certid"));
			String deductaccno = DataConvert.toString(rs.getString("deductaccno"));
			String serialno = DataConvert.toString(rs.getString("serialno"));
			String sterm = DataConvert.toString(rs.getString("sterm"));
			String accountrepaybankid = DataConvert.toString(rs.getString("accountrepaybankid"));
			String authorizeddebitchannels = DataConvert.toString(rs.getString("authorizeddebitchannels"));
			String partnername = DataConvert.toString(rs.getString("partnername"));
			String paydate = DataConvert.toString(rs.getString("paydate"));
			String orgid = DataConvert.toString(rs.getString("orgid"));
			String lineid = DataConvert.toString(rs.getString("LineId"));

			Corp = DataConvert.toDouble(rs.getString("Corp"));
			Inte = DataConvert.toDouble(rs.getString("Inte"));
			OutFine = DataConvert.toDouble(rs.getString("OutFine"));
			InteFine = DataConvert.toDouble(rs.getString("InteFine"));
			Amount = DataConvert.toDouble(rs.getString("Amount"));

			//扣款银行联行号
			String lineNo = Sqlca.getString("select bi.kftbankcode from bank_info bi where bi.bankno='"+accountrepaybankid+"' ");
			//应扣款金额(单期)
			double si = NumberTools.round(Corp+Inte+OutFine+InteFine+Amount,2);//累计(总扣款金额)
			AmountSum = NumberTools.round(AmountSum+si,2);
			//金额分配扣款顺序
			String DEDUCTMODE = Sqlca.getString("select  DEDUCTMODE   from   cl_info_p    where  lineid='"+lineid+"'");
			//各扣款明细项金额
			HashMap<String, Double> hfm = Calculation(DEDUCTMODE,Corp,Inte,OutFine,InteFine,Amount);
			//判断各项金额汇总是否超过单笔限额金额
			if(si > 50000){
				//汇总金额超过最大限额，进行拆分金额记录
				// Each 50000 row takes its own part of hfm, and the last row gets what is left of it.
				executeSQL(
						Sqlca,sInputDate,customerName,Certid,deductaccno,lineNo,serialno,sterm,50000d, KFTAutoTask.CalculationSplit(hfm,50000d), authorizeddebitchannels,seq,partnername,paydate,orgid);
				count++;//处理数据笔数 累计
				// A new seq is drawn before the next insert, so every split row gets its own SEQ.
				seq=numberFormat.format(Integer.parseInt(sSeq)+1).replaceAll(",", "");sSeq=seq;
				//剩余金额大于最大限额
				if(si - 50000d > 50000){
					executeSQL(
							Sqlca,sInputDate,customerName,Certid,deductaccno,lineNo,serialno,sterm,50000d, KFTAutoTask.CalculationSplit(hfm,50000d), authorizeddebitchannels,seq,partnername,paydate,orgid);
					count++;//处理数据笔数 累计
					seq=numberFormat.format(Integer.parseInt(sSeq)+1).replaceAll(",", "");sSeq=seq;
					double rest = NumberTools.round(si - 100000d,2);
					// Each pass writes another 50000 row and lowers rest until it is at most
					// 50000. The remainder is then written by the call below.
					while(rest > 50000){
						executeSQL(
								Sqlca,sInputDate,customerName,Certid,deductaccno,lineNo,serialno,sterm,50000d, KFTAutoTask.CalculationSplit(hfm,50000d), authorizeddebitchannels,seq,partnername,paydate,orgid);
						count++;//处理数据笔数 累计
						seq=numberFormat.format(Integer.parseInt(sSeq)+1).replaceAll(",", "");sSeq=seq;
						rest = NumberTools.round(rest - 50000d,2);
					}
					executeSQL(
							Sqlca,sInputDate,customerName,Certid,deductaccno,lineNo,serialno,sterm,rest, hfm, authorizeddebitchannels,seq,partnername,paydate,orgid);
				}else{
					executeSQL(
							Sqlca,sInputDate,customerName,Certid,deductaccno,lineNo,serialno,sterm,si - 50000d, hfm, authorizeddebitchannels,seq,partnername,paydate,orgid);
				}
			}else{
				executeSQL(
						Sqlca,sInputDate,customerName,Certid,deductaccno,lineNo,serialno,sterm,si, hfm, authorizeddebitchannels,seq,partnername,paydate,orgid);
			}
		}
		rs.close();
	};

	//金额分配规则-按扣款方式返回各扣款项的金额
	public static HashMap<String, Double> Calculation(String DEDUCTMODE,
			double Corp,double Inte,double OutFine,double InteFine,double Amount){
		HashMap<String, Double> amountMap = new HashMap<String, Double>();
		// A null or empty DEDUCTMODE throws here. Any leading character other than 1 to 6 returns
		// an empty map, and executeSQL (or KFTAutoTask.CalculationSplit for a split row) then fails when it
		// reads the missing keys.
		switch(DEDUCTMODE.charAt(0)){
			case '1'://本金
				amountMap=CalculationV2(Corp,0d,0d,0d,0d);
				break;
			case '2'://利息
				amountMap=CalculationV2(0d,Inte,0d,0d,0d);
				break;
			case '3'://罚息
				amountMap=CalculationV2(0d,0d,OutFine,InteFine,0d);
				break;
			case '4'://费用
				amountMap=CalculationV2(0d,0d,0d,0d,Amount);
				break;
			case '5'://本金 利息 OutFine
				amountMap=CalculationV2(Corp,Inte,OutFine,0d,0d);
				break;
			case '6'://全部扣款项
				amountMap=CalculationV2(Corp,Inte,OutFine,InteFine,Amount);
				break;
		}
		return amountMap;
	};
	//转换
	public static HashMap<String, Double> CalculationV2 (
				double Corp,double Inte,double OutFine,double InteFine,double Amount){
		// Puts the values under the five fixed keys that executeSQL reads by name.
		HashMap<String, Double> amountMap = new HashMap<String, Double>();
		amountMap.put("Amount", Amount);
		amountMap.put("Corp", Corp);
		amountMap.put("Inte", Inte);
		amountMap.put("OutFine", OutFine);
		amountMap.put("InteFine", InteFine);
		return amountMap;
	};

	//插入快付通中间表
	public static void executeSQL(Transaction Sqlca,
			String sInputDate,String customerName,String Certid,String deductaccno,String BankCode,String serialno,String sterm,
				double si, HashMap<String, Double> hfm,String DeductChannel,String seq ,String PartnerName,String PayDate,String OrgID)throws Exception{
					// failFlag turns 1 only after the insert has run, so the finally block commits
					// just that one row, making each call its own transaction. On an exception the
					// catch block rolls back and rethrows with a prefixed message, and the finally
					// block rolls back again. InsertDecData's loop then stops, and the rows
					// committed before the failure stay stored.
					int failFlag = 0;
		try{
			//序号
			String sAccountNo = DBFunction.getSerialNo("KPOS_DEDUCT","SERIALNO","RL",null);

			PreparedStatement ps = Sqlca.conn.prepareStatement(
					"INSERT INTO KPOS_DEDUCT(SERIALNO,INPUTDATE,CUSTOMERNAME,CERTID,DEDUCTACCNO,BANKCODE,PUTOUTNO,STERM,AMT,EXECUTEFLAG,DEDUCT_CHANNEL,SEQ,DEDUCT_TYPE,PartnerName,PayDate,OrgID,Corp,Inte,OutFine,InteFine,Amount)" +
					" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			ps.setString(1, sAccountNo);
			ps.setString(2, sInputDate);
			ps.setString(3, customerName);
			ps.setString(4, Certid);
			ps.setString(5, deductaccno);
			ps.setString(6, BankCode);
			ps.setString(7, serialno);
			ps.setString(8, sterm);
			ps.setDouble(9, si);
			// EXECUTEFLAG 0 makes the main query skip this loan on a later run until the row is
			// executed. INPUTDATE, the type Hand and EXECUTEFLAG 0 are what OpenTxtFile selects on.
			ps.setString(10, "0");//状态默认为0
			ps.setString(11, DeductChannel);
			ps.setString(12, seq);
			ps.setString(13, "Hand");
			ps.setString(14, PartnerName);
			ps.setString(15, PayDate);
			ps.setString(16, OrgID);
			ps.setDouble(17, hfm.get("Corp").doubleValue());
			ps.setDouble(18, hfm.get("Inte").doubleValue());
			ps.setDouble(19, hfm.get("OutFine").doubleValue());
			ps.setDouble(20, hfm.get("InteFine").doubleValue());
			ps.setDouble(21, hfm.get("Amount").doubleValue());
			// The batch holds a single row and is executed at once.
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			failFlag = 1;
	    }
	  catch(Exception ee)
	  {
		  Sqlca.conn.rollback();
		  ee.printStackTrace();
		  throw new Exception("\u63d2\u5165\u3010\u5feb\u4ed8\u901a\u3011\u6570\u636e\u62a5\u9519\uff1a"+ee.getMessage());
	  }finally{
		  if(failFlag!=0){
			  Sqlca.conn.commit();
		   }else{
			   Sqlca.conn.rollback();
		   }
	  }
	};

	//生成文件
	public static String OpenTxtFile(String ZIP_PATH,String sName,String sInputDate,Transaction Sqlca,String ZIPName)throws Exception{
		//查询数据
		String sSql = " select * from KPOS_DEDUCT where InputDate = '"+sInputDate+"' and DEDUCT_TYPE = 'Hand' and EXECUTEFLAG = '0' order by seq ";
		ASResultSet rs = null;

		double siSum=0d;
		String sb3_c = "";
		StringBuffer sb3 = new StringBuffer();
		//扣款序号
		String sSeq = "00000000";
		// This counter numbers the rows read here from 00000001, independent of the stored SEQ.
		// After the loop, sSeq holds the row count, which the header uses. With no rows it stays
		// 00000000 and sb3_c stays empty.
		String seq = "";
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMinimumIntegerDigits(8);
	  	//获取文件路径
		File ZIPfile = new File(ZIP_PATH+sName);
		File zipFile = new File(ZIP_PATH+ZIPName+".zip");

		try {
			// The text file is recreated empty and any old zip is removed, so the append-mode
			// stream opened below starts on an empty file. An IOException here is only printed and
			// does not stop the run.
			if (!ZIPfile.exists()) {
				ZIPfile.createNewFile();
			} else {
				ZIPfile.delete();
				ZIPfile.createNewFile();
			}
			if(zipFile.exists()){
				zipFile.delete();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
	  	try{
	  		fos = new FileOutputStream(ZIP_PATH+sName,true);
	  		osw = new OutputStreamWriter(fos,"UTF-8");
	  		bw = new BufferedWriter(osw);
	  		//变量定义
	  		String hdata = "";//标题区
	  		String sregistcode = "";// 账号
			String bankcode = "";
			String customername = "";
			String partnername = "";
			String amt = "";//扣款金额
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
					seq=numberFormat.format(Integer.parseInt(sSeq)+1).replaceAll(",", "");sSeq=seq;
					// The detail line prints the SEQ stored in KPOS_DEDUCT, not the local counter.
					int Seq = DataConvert.toInt(rs.getString("Seq"));
					String serialno = DataConvert.toString(rs.getString("serialno"));
					bankcode = DataConvert.toString(rs.getString("bankcode"));
					sregistcode = DataConvert.toString(rs.getString("deductaccno"));
					customername = DataConvert.toString(rs.getString("customername"));
					partnername = DataConvert.toString(rs.getString("partnername"));


					//金额
					amt = DataConvert.toMoney(rs.getString("Amt")).replaceAll(",", "");//扣款金额
	                siSum= NumberTools.round(siSum + DataConvert.toDouble(amt),2);

	                // The running total is re-padded on every row, so after the last row sb3_c
	                // holds the padded total of all amounts.
	                String siSum_s = DataConvert.toMoney(siSum).replaceAll(",", "");
					//金额左补0至16位
					String aa_c = StringUtils.leftPad(amt, 16, "0");
					//累计金额，用于标题区
					sb3_c = StringUtils.leftPad(siSum_s, 16, "0");

					// The target width is 120 minus the name length, so the field width varies
					// with the name. A 10-character name is padded to 110 characters.
					String cc_c = StringUtils.rightPad(customername, 120 - customername.length(), " ");
					String SerialNo_P = serialno+partnername;
					// Only combined lengths of 19, 20 and 22 are padded, to 97, 96 and 94
					// characters. Any other length is written as it is.
					if(SerialNo_P.length() == 19){
						SerialNo_P=StringUtils.rightPad(SerialNo_P, 97 ," ");
					};
					if(SerialNo_P.length() == 20){
						SerialNo_P=StringUtils.rightPad(SerialNo_P, 96 ," ");
					};
					if(SerialNo_P.length() == 22){
						SerialNo_P=StringUtils.rightPad(SerialNo_P, 94 ," ");
					};
					// Each detail line is a fixed sequence of padded fields ending in CRLF.
					sb3.append(
							StringUtils.rightPad(String.valueOf(Seq), 8 ," ")+
							"MC4"+//账户类型
							StringUtils.rightPad(sregistcode, 29 ," ")+//账号
							aa_c+//本次扣款
							"00"+
							StringUtils.rightPad(bankcode, 14 ," ")+//银行联行号
							StringUtils.rightPad(" ", 14 ," ")+//费用票据类型
							StringUtils.rightPad(sregistcode, 32 ," ")+//账号
							cc_c+//客户名称
							StringUtils.rightPad(" ", 120 ," ")+//许可证号
							"--------"+//合同编号 单据号
							SerialNo_P+
							StringUtils.rightPad(" ", 120 ," ")+//合同名称
							"0"+//费用类型
							StringUtils.rightPad(" ", 120 ," ")+//备注
							"\r\n");
			};
			rs.close();
			//标题区
			hdata="302C"+
			"00000000"+
			"MC4  "+
			sInputDate.replaceAll("/", "")+"61800001"+
			"30202"+
			"04903"+
			"31"+
			StringUtils.rightPad("313584001005", 14 ," ")+
			StringUtils.rightPad(" ", 14 ," ")+
			StringUtils.rightPad(" ", 32 ," ")+
			StringUtils.rightPad(" ", 120 ," ")+
			"CNY"+//币种
			sSeq+//明细笔数
			sb3_c+//扣款总金额
			StringUtils.rightPad(" ", 8 ," ")+
			StringUtils.rightPad(" ", 16 ," ")+
			"\r\n";

			// The header and all detail lines go out in one UTF-8 write, with the header first.
			bw.write(hdata+sb3);
	        // 关闭文件
	  		bw.close();
	  		osw.close();
	  		fos.close();
	  	}catch(Exception e){
	  		e.printStackTrace();
	  		throw e;
	  	}
	  	// Returns the text file path; runOTC does not use this value.
	  	return ZIP_PATH+sName;
	};
}
