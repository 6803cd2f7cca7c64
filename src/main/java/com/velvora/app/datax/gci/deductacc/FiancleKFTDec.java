/*
 * Builds a day's batch-deduction file for loans whose authorizeddebitchannels is 'KFT', then zips
 * it and mails it. execute reads the current deduct date from PLOAN_SETUP and calls InsertDecData,
 * which turns each unpaid due installment into one to three KPOS_DEDUCT rows with DEDUCT_TYPE
 * 'Hand'. OpenTxtFile then reads that date's 'Hand' rows back and writes a fixed-width text file
 * with a header line and one line per row. CredteZip zips the file, and the zip path is attached
 * to the mail. The order matters: the file is built only from rows already committed by
 * executeSQL, and the zip and mail use that file.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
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
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class FiancleKFTDec extends CommonExecuteUnit {

	public int execute() {
		try {
			String result = super.init();
			if (result.equalsIgnoreCase("skip"))
				return 1;

			logger.info("开始快付通：第三方扣款生成批量扣款txt文件......");
			Transaction sqlca = new Transaction(connection);
			// CurDate keeps its slashes for SQL comparisons. They are stripped only for file names
			// and the batch number.
			String CurDate =sqlca.getString("select CurdeductDate from PLOAN_SETUP");
			
			String SaveDate = "/wls/filesave/document/ReportCreate/FinancialKFT/";
			// FileName carries the .txt extension, while SaveFileName is the bare base name used
			// for the zip.
			String FileName = ""+CurDate.replaceAll("/", "")+"61800001.txt";
			String SaveFileName = ""+CurDate.replaceAll("/", "")+"61800001";
			InsertDecData(sqlca,CurDate);
			OpenTxtFile(SaveDate,FileName,CurDate,sqlca,SaveFileName);
			// FileName (with .txt) goes in as the second argument and the base name as the third.
			// The zip path is built from the third.
			CredteZip(SaveDate,FileName,SaveFileName);
			//发送邮件
			StringBuffer content = new StringBuffer();
	       	content.append(CurDate+"快付通批量扣款文件，请查收核对！");
			
			HashMap<String, String> mailValue =new HashMap<String, String>();
			mailValue.put("Subject","快付通批量扣款文件【"+CurDate+"】");
			mailValue.put("Description", content.toString());
			// A fixed comma-separated recipient list.
			mailValue.put("ToAddress", "finance@company.example,staff1@company.example,staff2@company.example,staff3@company.example");
			mailValue.put("AttachFileNames", SaveDate+SaveFileName+".zip");			
	       	MailSender sender = new MailSender(mailValue);
	       	sender.mailSendWint();
			logger.info("快付通：第三方扣款生成批量扣款txt文件完成！");
			unitStatus = 1;
			this.clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace(); 
			unitStatus = 2;
			this.clearResource();
		}
		return unitStatus;
	}

	//压缩文件
	public static String CredteZip(String path,String SaveFileName,String FileName) {
		// Returns path + FileName + ".zip" when fileToZip reports success, otherwise an empty
		// string. execute ignores the result.
		FileToZip filetozip = new FileToZip();
		String Result="";
		if(filetozip.fileToZip(path+SaveFileName, path, FileName)){
			Result =path+FileName+".zip";
		}
		return Result;
	} 
	
	//获取扣款数据，存储在表KPOS_DEDUCT
	public static void InsertDecData(Transaction sqlca,String CurDate) throws Exception{
			int CreteNum=0;
			// Eight-digit running counter kept as a string. Each row parses it, adds 1 and formats
			// it back, so "00000000" becomes "00000001". It restarts at 00000001 on every run.
			String Seq = "00000000";
			
			String ID = "";
			String CustomerName ="";
			String Certid = "";
			String DeductAccNo = "";
			String BankNo = "";
			String objectno = "";
			String sTerm ="";
			double dAmount = 0,dCorp = 0,dInte = 0,dFine=0,dPunishFine=0;
			 
			NumberFormat numberFormat = NumberFormat.getInstance(); 
			numberFormat.setMinimumFractionDigits(0);
			// The minimum of 8 integer digits supplies the leading zeros. The replaceAll(",", "")
			// after each format removes any grouping separators the locale inserts, such as
			// "00,000,001".
			numberFormat.setMinimumIntegerDigits(8);
			
			//从还款计划表中获取到期未结清、需经快付通扣款的借据
			String SQLDeduct = "select  bp.customername, getcertid(bp.customerid) as Certid,"
							+"bp.deductaccno,bp.serialno, lbs.sterm,bp.accountrepaybankid,"
							+"lb.partnername,lbs.paydate,lb.orgid,"
							+"(lbs.payoverduecorp - lbs.actualoverduecorp) as Corp, "
							+"(lbs.payinte + lbs.payinnerinte - lbs.actualinte-lbs.actualinnerinte) as Inte, "
							+"(lbs.payoutintefine - lbs.actualoutintefine) as OutFine, "
							+"(lbs.payinnerintefine - lbs.actualinnerintefine) as InteFine, "
							+"(lbs.payamount1 - lbs.actualpayamount1) as Amount, "
							+"bp.authorizeddebitchannels, "
							+"lb.lineid   as LineId "										
							+"from loanback_status lbs, business_putout bp,loan_balance lb "
							+"where lbs.paydate <= '"+CurDate+"' and bp.isthirddeduct='0' "
							+" and lbs.payoffflag = '0' and bp.serialno = lbs.putoutno and lb.putoutno = bp.serialno and lb.commonflag is null   "
							+" and not exists(select 1 from KPOS_DEDUCT where putoutno = lb.putoutno and executeflag  = '0')"
							+" and lb.loanstatus in('0','1') and bp.authorizeddebitchannels = 'KFT' order by bp.serialno, lbs.sterm";
			
			ASResultSet DeductSet = sqlca.getASResultSet(SQLDeduct);
			while(DeductSet.next()){
				//1.参数获取
				ID = numberFormat.format(Integer.parseInt(Seq)+1).replaceAll(",", "");
				Seq = ID;
				CustomerName = DataConvert.toString(DeductSet.getString("customername"));//客户名称
				Certid = DataConvert.toString(DeductSet.getString("Certid"));//证件号
				DeductAccNo = DataConvert.toString(DeductSet.getString("deductaccno"));//扣款卡号
				objectno = DataConvert.toString(DeductSet.getString("serialno"));//借据号
				sTerm = DataConvert.toString(DeductSet.getString("sterm"));//期次号
				BankNo = DataConvert.toString(DeductSet.getString("accountrepaybankid"));		
				String AuthChannel = DataConvert.toString(DeductSet.getString("authorizeddebitchannels"));//授权渠道
				
				String PartnerName = DataConvert.toString(DeductSet.getString("partnername"));//合作机构
				String PayDate = DataConvert.toString(DeductSet.getString("paydate"));//PayDate
				String OrgId = DataConvert.toString(DeductSet.getString("orgid"));//机构
				String LineId = DataConvert.toString(DeductSet.getString("LineId"));//LineId
				
				dCorp = DataConvert.toDouble(DeductSet.getString("Corp"));//本金
				dInte = DataConvert.toDouble(DeductSet.getString("Inte"));//利息	
				dFine = DataConvert.toDouble(DeductSet.getString("OutFine"));//罚息	
				dPunishFine = DataConvert.toDouble(DeductSet.getString("InteFine"));//违约金	
				dAmount = DataConvert.toDouble(DeductSet.getString("Amount"));//扣款总额
				// The looked-up bank code is what executeSQL stores as BANKCODE and what the file
				// line prints.
				String KFTBankCode = sqlca.getString("select bi.kftbankcode from bank_info bi where bi.bankno='"+BankNo+"' ");
				
				//2.根据账户扣款方式,进行借据的扣款计算
				String Mode = DataConvert.toString(sqlca.getString("select  DEDUCTMODE   from   cl_info_p    where  lineid='"+LineId+"'")).trim();//扣款方式
				HashMap<String, Double> DecCount=Calculation(Mode,dCorp,dInte,dFine,dPunishFine,dAmount);
				//四舍五入保留两位小数，扣款方式未计算出金额时按0处理
				Double CountAmount = DecCount.get("TotalAmount");
				// Modes '7', unknown or empty yield an empty map, so CountAmount is null and the
				// total becomes 0. Other totals are rounded to 2 decimals.
				double TotalAmount = CountAmount == null ? 0 : NumberTools.round(CountAmount, 2);
									
				// 对扣款金额大于50000的数据单独取出作拆分
				if (TotalAmount == 0) {// 过滤掉扣款总金额为0的数据
					
				} else if (TotalAmount > 50000) {// 总扣款金额大于50000
					System.out.println("-----------------按扣款方式汇总扣款总金额大于50000-----------------------");
					// Each 50000 row takes its own part of DecCount, and the last row gets what is left of it.
					// 第一次扣款
					executeSQL(sqlca,CurDate,CustomerName, Certid,DeductAccNo, KFTBankCode, objectno, sTerm, 50000,KFTAutoTask.CalculationSplit(DecCount,50000),AuthChannel,ID,PartnerName,PayDate,OrgId);	
					CreteNum++;
					// 驱动下次数据
					ID = numberFormat.format(Integer.parseInt(Seq) + 1).replaceAll(",", "");
					Seq=ID;							
					if((TotalAmount-50000) > 50000){
						//第二次扣款
						executeSQL(sqlca,CurDate,CustomerName, Certid, DeductAccNo, KFTBankCode,objectno, sTerm, 50000,KFTAutoTask.CalculationSplit(DecCount,50000),AuthChannel,ID,PartnerName,PayDate,OrgId);
						CreteNum++;
						// 驱动下次数据
						ID = numberFormat.format(Integer.parseInt(Seq) + 1).replaceAll(",","");
						Seq=ID;
						//第三次扣款
						executeSQL(sqlca,CurDate,CustomerName, Certid, DeductAccNo, KFTBankCode,objectno, sTerm, TotalAmount-100000,DecCount,AuthChannel,ID,PartnerName,PayDate,OrgId);														
					}else{
						//第二次扣款
						executeSQL(sqlca,CurDate,CustomerName, Certid, DeductAccNo, KFTBankCode,objectno, sTerm, TotalAmount-50000,DecCount,AuthChannel,ID,PartnerName,PayDate,OrgId);
					}
				} else {// 剩余扣款数据
					System.out.println("-----------------按扣款方式汇总扣款总金额小于或等于50000-----------------------");
					// A total from 0.01 to 50000 is written as a single row with the rounded
					// total.
					executeSQL(sqlca,CurDate,CustomerName, Certid, DeductAccNo, KFTBankCode, objectno, sTerm, TotalAmount,DecCount,AuthChannel,ID,PartnerName,PayDate,OrgId);					
				}																			
			}	DeductSet.close();	
	}

	//扣款数据计算方法，返回参数HashMap<String, Double>
		public static HashMap<String, Double> Calculation(String Mode,double Corp ,double Inte ,double Fine,double PunishFine,double Amount){
			HashMap<String, Double> Result = new HashMap<String, Double>();
			switch(StringUtils.isEmpty(Mode) ? ' ' : Mode.charAt(0))
			{
				case '1':
					//扣本金
					Result=CalculationV2(Corp,(double)0,(double)0,(double)0,(double)0,Corp);
					break;
			    case '2':
			    	//扣利息
			    	Result=CalculationV2((double)0,Inte,(double)0,(double)0,(double)0,Inte);
			       break;   
			    case '3':
			    	//扣罚息、违约金
			    	Result=CalculationV2((double)0,(double)0,Fine,PunishFine,(double)0,Fine+PunishFine);
			    	break;
			    case '4':
			    	//扣总额
			    	Result=CalculationV2((double)0,(double)0,(double)0,(double)0,Amount,Amount);
			       break;  
			    case '5':
			    	//扣本金、利息、罚息
			    	Result=CalculationV2(Corp,Inte,Fine,(double)0,(double)0,Corp+Inte+Fine);
			    	break;   
			    case '6':
			    	//扣本金、利息、罚息、违约金
			    	Result=CalculationV2(Corp,Inte,Fine,PunishFine,Amount,Corp+Inte+Fine+PunishFine+Amount);
			    	break;   
			    case '7':
			    	//暂不扣款
			    	break;
			    default:
			    	break;
			}	
			return Result;
		}
		
		
		//扣款数据计算方法，返回参数HashMap<String, Double>
		public static HashMap<String, Double> CalculationV2(double dCorp,double dInte,double dFine,double dPunishFine,double dAmount,double dTotalAmount){
			HashMap<String, Double> Result = new HashMap<String, Double>();
			
			Result.put("Amount", dAmount);
			Result.put("Corp",dCorp);
			Result.put("Inte",dInte);	
			Result.put("OutFine",dFine);
			Result.put("InteFine",dPunishFine);
			Result.put("TotalAmount",dTotalAmount);
			return Result;
		}
		
		/*
		@扣款日表信息
		*/
		public static void executeSQL(Transaction sqlca,String CurDate,String CustomerName, String Certid,
				String DeductAccNo, String BankNo, String objectno, String sTerm, double dAmount,HashMap<String, Double> EveryData,String DeductChannel,
				String ID,String PartnerName,String PayDate,String OrgId) throws Exception {
			// Inserts and commits one row per call, so rows written for earlier installments stay
			// committed if a later call fails. On failure it rolls back and rethrows with the
			// original message, which aborts InsertDecData and lands execute in its catch with
			// status 2.
			boolean isInserted = false;
			try{
					String serialno = DBFunction.getSerialNo("KPOS_DEDUCT", "SERIALNO", "RL", null);  
					String InsertSQL= "INSERT INTO KPOS_DEDUCT(SERIALNO,INPUTDATE,CUSTOMERNAME,CERTID,DEDUCTACCNO,BANKCODE,PUTOUTNO,STERM,AMT,EXECUTEFLAG,DEDUCT_CHANNEL,SEQ,DEDUCT_TYPE,PartnerName,PayDate,OrgID,Corp,Inte,OutFine,InteFine,Amount)"
							   +	" VALUES"
							   +	"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					PreparedStatement ps = sqlca.conn.prepareStatement(InsertSQL);
					ps.setString(1,serialno);//流水号
					ps.setString(2,CurDate);//扣款日期
					ps.setString(3,CustomerName);//客户名称
					ps.setString(4,Certid);//证件号码
					ps.setString(5,DeductAccNo);//扣款账号
					ps.setString(6,BankNo);//银行代码
					ps.setString(7,objectno);//借据号
					ps.setString(8,sTerm);//期次号
					ps.setDouble(9,dAmount);//扣款金额
					// Flag '0' is the pending state that InsertDecData's not-exists check looks
					// for.
					ps.setString(10,"0");//批量执行标志	
					ps.setString(11,DeductChannel);//扣款渠道
					ps.setString(12,ID);//序号
					// OpenTxtFile selects only rows of this type.
					ps.setString(13,"Hand");//扣款类型
					ps.setString(14,PartnerName);
					ps.setString(15,PayDate);
					ps.setString(16,OrgId);
					ps.setDouble(17, EveryData.get("Corp"));
					ps.setDouble(18, EveryData.get("Inte"));
					ps.setDouble(19, EveryData.get("OutFine"));
					ps.setDouble(20, EveryData.get("InteFine"));
					ps.setDouble(21, EveryData.get("Amount"));
					ps.addBatch();
					ps.executeBatch();
					ps.close();

					isInserted = true;
			} catch (Exception e) {
				sqlca.conn.rollback();
				e.printStackTrace();
				throw new Exception("插入【快付通】数据报错："
						+ e.getMessage());
			} finally {
				if (isInserted == true)
					sqlca.conn.commit();
				else
					sqlca.conn.rollback();
			}
		}
		
		public static String OpenTxtFile(String SaveDate,String FileName,String CurDate,Transaction sqlca, 
				String SaveFileName)throws Exception{
			// Picks up every 'Hand' row for CurDate, including rows committed by earlier runs on
			// the same date. seq is a zero-padded 8-digit string, so text order matches numeric
			// order.
			String SearchSQL = " select * from KPOS_DEDUCT where InputDate = '"+CurDate+"' and DEDUCT_TYPE = 'Hand' order by seq ";
			
			double  TotalAmount = 0.0;
			String sTotalAmount = "";
			StringBuffer sb = new StringBuffer();
			String Seq = "00000000";
			
			NumberFormat numberFormat = NumberFormat.getInstance(); 
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMinimumIntegerDigits(8);
			
			//1、创建TXT文档
			File file = new File(SaveDate+FileName);
			File fileZip = new File(SaveDate+SaveFileName+".zip");
			try {
			    // Recreates the text file empty and removes an old zip. IO errors here are only
			    // printed.
			    if(!file.exists()){
			        file.createNewFile();
			    }else{
			    	file.delete();
			    	file.createNewFile();
			    }
			    if(fileZip.exists()){
			    	fileZip.delete();
			    }
			} catch (IOException e) {   
			    e.printStackTrace();             
			}
			
			///2、填充TXT文档
			String SFM        = "30202"; //发送报文类型  
			String SendSysNO        = "04903"; //发送系统代码 
			String TransCode        = "31"; //交易代码 
			String PayBankNO        = "313584001005"; //付款行行号
			String CurrencyCode        = "CNY"; //币种
			String sCurDate        = CurDate.replaceAll("/", ""); //汇划日期
			String InstBatchNO        = sCurDate+"61800001"; //商业银行批次号
			String BankCode        = ""; //收款方银行代码
			String AccountMsg        = ""; //协议账号
			PayBankNO = StringUtils.rightPad(PayBankNO, 14," ");//付款银行号
			try {  
				// Opened in append mode, but the file was just recreated, so the output starts
				// empty.
				FileOutputStream fos = new FileOutputStream(SaveDate+FileName, true);
				OutputStreamWriter writer = new OutputStreamWriter(fos,"UTF-8");
				BufferedWriter bw = new BufferedWriter(writer);
					
				String BatchNO = "";//序号
				String InstNO1 = "";            
				String AccountNO = ""; 
				String AccountName = ""; 
				String Amount = "";   
				String DeductAccName ="";
				String StructuredObject = " ";
				 
				ASResultSet rsSearch =  sqlca.getASResultSet(SearchSQL);
				 
  
				while(rsSearch.next()){  
					// Counts written lines; after the loop it is the record count in the header.
					// With no rows it stays "00000000" and sTotalAmount stays empty.
					Seq = numberFormat.format(Integer.parseInt(Seq)+1).replaceAll(",", ""); 
					// Parsing SEQ as an int drops leading zeros, so "00000012" becomes "12" before
					// it is right-padded to 8.
					BatchNO = String.valueOf(DataConvert.toInt(rsSearch.getString("Seq"))); //序号
					// Reads the KPOS_DEDUCT row's own SERIALNO, which is then prefixed to the
					// partner name below.
					AccountNO = DataConvert.toString(rsSearch.getString("serialno")); //借据号     
					InstNO1 = DataConvert.toString(rsSearch.getString("bankcode")); //银行代码  
					DeductAccName = DataConvert.toString(rsSearch.getString("deductaccno")); //扣款卡号       
					AccountName = DataConvert.toString(rsSearch.getString("customername")); //客户名称   
					StructuredObject =  DataConvert.toString(rsSearch.getString("partnername")); //合作机构
					Amount = DataConvert.toMoney(rsSearch.getString("Amt")); //扣款金额
					Amount = Amount.replaceAll(",", "");
					// The running total is rounded to 2 decimals after each row, and its money
					// string is rebuilt with commas removed. An 8-character amount such as
					// 70000.00 is left-padded to 0000000070000.00.
					TotalAmount =  NumberTools.round(TotalAmount+DataConvert.toDouble(Amount),2); 
					sTotalAmount = DataConvert.toMoney(TotalAmount);
					sTotalAmount = sTotalAmount.replaceAll(",", "");
					Amount = StringUtils.leftPad(Amount, 16,"0");//扣款金额 
					sTotalAmount = StringUtils.leftPad(sTotalAmount, 16,"0");//扣款总金额
					
					// Pads to a width of 120 minus the name's length, so a 3-character name ends
					// up 117 characters wide.
					AccountName = StringUtils.rightPad(AccountName,120-AccountName.length()," ");//客户名称 
					StructuredObject = AccountNO+StructuredObject;

					BankCode =  InstNO1;//银行代码
					AccountMsg =  DeductAccName;//客户账号
					// Serial plus partner name is padded to 116 characters only when its length is
					// 19, 20 or 22 (19+97, 20+96, 22+94). Other lengths are left as they are.
					if(StructuredObject.length()==19){
						StructuredObject =   StringUtils.rightPad(StructuredObject, 97," ");
					}
					if(StructuredObject.length()==20){
						StructuredObject =   StringUtils.rightPad(StructuredObject, 96," ");
					}
					if(StructuredObject.length()==22){
						StructuredObject =   StringUtils.rightPad(StructuredObject, 94," ");
					}
					// Each line holds the sequence (8 wide), "MC4", the card number (29), the
					// amount (16) followed by "00", the bank code (14), 14 blanks, the account
					// (32), the padded name, blank fields, eight dashes, the serial and partner
					// text, a "0" flag and CRLF.
					sb.append(StringUtils.rightPad(BatchNO,8," ")+"MC4"+StringUtils.rightPad(DeductAccName,29," ")+Amount+"00"+StringUtils.rightPad(BankCode,14," ")+StringUtils.rightPad(" ",14," ")+StringUtils.rightPad(AccountMsg,32," ")+AccountName+StringUtils.rightPad(" ",120," ")+"--------"+StructuredObject+StringUtils.rightPad(" ",120," ")+"0"+StringUtils.rightPad(" ",120," ")+"\r\n");
				}
				rsSearch.close();
				//文件头：批次信息、笔数及总金额
				String sThatString = "302C00000000MC4  "+InstBatchNO+SFM+SendSysNO+TransCode+PayBankNO+StringUtils.rightPad(" ",14," ")+StringUtils.rightPad(" ",32," ")+StringUtils.rightPad(" ",120," ")+CurrencyCode+Seq+sTotalAmount+StringUtils.rightPad(" ",8," ")+StringUtils.rightPad(" ",16," ")+"\r\n";
				
				bw.write(sThatString+sb);
				  
				bw.close();
				writer.close();
				fos.close();
			} catch (Exception e) {  
				e.printStackTrace(); 
			} 
			return SaveDate+FileName;		
		} 
	
}
