/*
 * Runs one batch of automatic third-party deductions through the gateway client for the date in
 * deductDate. execute first copies due, unpaid loan terms into KPOS_DEDUCT, splitting large totals
 * into rows of at most 50000. It then charges each Auto row of that date not yet marked
 * successful, recording the outcome in DeductFlag and Deduct_Result. Those flags drive two
 * workbooks, a partner-by-organisation total of successes and a list of failures, which are zipped
 * and mailed. A third sheet listing the date's Auto rows is mailed separately, and every setting
 * comes from one properties file that execute loads and passes down.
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
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.SqlObject;
import com.lycheepay.gateway.client.GatewayClientException;
import com.lycheepay.gateway.client.KftService;
import com.lycheepay.gateway.client.dto.CollectFromBankAccountDTO;
import com.lycheepay.gateway.client.dto.TradeResultDTO;
import com.lycheepay.gateway.client.security.KeystoreSignProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Uses deductDate, connection, logger, unitStatus, init and clearResource, none of which are
 * declared here, so they come from CommonExecuteUnit.
 */
public class KFTAutoTask extends CommonExecuteUnit{

	/**
	 * Gateway client shared by all charges of a run; it stays null until initKFT builds it, and
	 * QueryInfo calls initKFT before its loop so singlePayment finds it set.
	 */
	private KftService service = null;

	/**
	 * Returns 1 straight away, without clearResource, when init answers skip; otherwise it returns
	 * 1 after all steps or 2 if any step throws, each after clearResource.
	 */
	public int execute() {

		try {
			if(super.init().equalsIgnoreCase("skip"))
				return 1;
			logger.info("开始快付通：第三方自动扣款......");
			Transaction sqlca = new Transaction(connection);
			Properties prop = new Properties();
			// Every KFT_ setting is read from this file; a missing key makes its trim call throw,
			// which lands in the catch below and ends the run with status 2.
			prop.load(new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties")); 
			
			String filepath = prop.getProperty("KFT_FilePath").trim();//打包文件存放地址
			// Slashes are stripped from deductDate, so a yyyy/MM/dd date, the format getEndDate
			// parses, becomes an eight-digit name for the zip file.
			String filekey = deductDate.replaceAll("/", "");//压缩文件名
			String BINSERIALNO = "";
			String businessTipes = "";
			String FinanceMail = prop.getProperty("KFT_FinanceMail").trim();//回盘邮件接收人
			
			// The order matters: rows must be inserted before QueryInfo charges them, and both
			// workbooks are built after charging because they select on the DeductFlag values
			// QueryInfo writes.
			InsertDecData(sqlca, deductDate);/*插入需要扣款数据中间表*/
			
			QueryInfo(sqlca,deductDate,prop);
			
			String successresult = successHandle(sqlca,deductDate,filepath);
			
			String failresult = faultHandle(sqlca,deductDate,filepath);
			
			// The two workbook paths are passed as one string joined by @; a failed zip is only
			// printed, and the mail below is still sent naming the expected archive.
			boolean flag = FileToZip.fileToZip(successresult+"@"+failresult, filepath, filekey);	
			if(!flag){
				System.out.println("----------------------------->>压缩文件打包出错");
			}else{
				System.out.println("----------------------------->>压缩文件打包成功");
			}
			
			StringBuffer description = new StringBuffer();
			description.append(deductDate+"快付通批量扣款文件，请查收核对！");

			HashMap mMessages = new HashMap();
			mMessages.put("Subject" , "快付通批量扣款文件【"+deductDate+"】");
			mMessages.put("Description", description.toString());//邮件内容
			mMessages.put("ToAddress",FinanceMail);
			// Attachment path is filepath plus the date key plus .zip, the same folder and name
			// handed to fileToZip above.
			mMessages.put("AttachFileNames",filepath+filekey+".zip");
			MailSender mailSender = new MailSender(mMessages);
			mailSender.mailSendWint();
			
			// Runs last, after the result mail, and reads the same date's rows again after their
			// flags have been set.
			sendExcelToKFT(sqlca, filepath,deductDate,prop);//发送XLS文件
			
			logger.info("快付通：第三方自动扣款结束！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			unitStatus = 2;
			clearResource();
			e.printStackTrace();
			return unitStatus;
		}
	}

	//初始化快付通服务（证书方式）
	public void initKFT(Properties prop) throws Exception {

		String codeType = prop.getProperty("KFT_CertificateType").trim();
		String storePath = prop.getProperty("KFT_CertificatePath").trim();
		String keyStorePass = prop.getProperty("KFT_CertificatePassWord").trim();
		String ServicesIP = prop.getProperty("KFT_ServicesIP").trim();
		String encode = prop.getProperty("KFT_Encoding").trim();
		
		// The same configured password is passed in both password positions of the provider.
		KeystoreSignProvider keyStoreProvider = new KeystoreSignProvider(codeType,storePath, keyStorePass.toCharArray(),null, keyStorePass.toCharArray());
		service = new KftService(keyStoreProvider,ServicesIP,encode, "");

	}
	
	//与签约开始时间年份相比结束年份已加10年
	public String getEndDate(String signDate){
		
		// Expects yyyy/MM/dd input and returns the same format with the year raised by ten and
		// month and day as parsed; sendExcelToKFT uses it for the agreement end date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");  
		Date date = null;
		try {	
			date = sdf.parse(signDate);
			// Date.setYear counts years from 1900 just as getYear does, so adding 10 moves the
			// date ten calendar years forward.
			date.setYear(date.getYear() + 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		String dateString = sdf.format(date);
		return dateString;
	}

	/*快付通：第三方自动扣款接口*/
	public TradeResultDTO singlePayment(String SerialNo,String Amount,String BankCode,String DeductAccNo,String CustomerName,String CertID,String InputDate,Properties prop) throws GatewayClientException{
		
		System.out.println("--------singlePayment---------------->>");
		TradeResultDTO result = null;
		// Builds one collect request from the row's values plus merchant settings in prop, sends
		// it through service and returns the gateway answer as is; gateway errors reach QueryInfo
		// as GatewayClientException.
		CollectFromBankAccountDTO dto = new CollectFromBankAccountDTO();
		String CustBankNo ="";
		String CustBankAccountNo = "";
		String CustName = "";
		String CustCertificationType = "";
		String CustID = "";
		String Currency = ""; 
		String Version = ""; 
		String ProductNo = ""; 
		String MerchantId = ""; 
		String MerchantBankAccountNo = "";
		
		Version = prop.getProperty("KFT_InterfaceVersion").trim(); 
		MerchantId = prop.getProperty("KFT_MerchantId").trim(); 
		ProductNo = prop.getProperty("KFT_ProductNo").trim(); 
		MerchantBankAccountNo = prop.getProperty("KFT_MerchantBankAccountNo").trim(); 
		Currency = prop.getProperty("KFT_Currency").trim(); 
		CustCertificationType = prop.getProperty("KFT_CustCertificationType").trim();
		
		dto.setService("gbp_collect");//固定
		dto.setVersion(Version);//接口版本
		dto.setMerchantId(MerchantId);//商户号
		dto.setProductNo(ProductNo);//产品编号
		dto.setOrderNo(SerialNo);//交易订单号：中间表流水号
		dto.setTradeName(CustomerName+"快付通第三方扣款");//商品名称
		dto.setMerchantBankAccountNo(MerchantBankAccountNo);//收款的商户账号
		// Trade time is the moment the request is built, not InputDate.
		dto.setTradeTime(new Date());// 当前交易的时间
		dto.setAmount(Amount);//金额，最小单位为分
		dto.setCurrency(Currency);//交易币种
		dto.setCustBankNo(BankCode);//客户银行编号
		dto.setCustBankAccountNo(DeductAccNo);//客户银行账号
		dto.setCustName(CustomerName);//客户姓名
		dto.setCustCertificationType(CustCertificationType);//证件类型
		dto.setCustID(CertID);//证件号码
		
		result = service.collectFromBankAccount(dto);
		System.out.println("----------->>"+dto);
		System.out.println("响应信息为:"+result);
		
		return result;
	}
	
	/*快付通：第三方自动扣款信息获取*/
	public void QueryInfo(Transaction sqlca,String InputDate,Properties prop) throws Exception{
		
		// Rebuilt on every call, so each run signs requests with the certificate currently named
		// in prop.
		initKFT(prop);
		ASResultSet rs =null;
		String sql = "";
		TradeResultDTO result = null;
		String SerialNo = "";//中间表流水号
		String BankCode = ""; 
		String DeductAccNo = "";
		String CustomerName = "";
		String CertID = "";
		String Amount = "";
		String Sterm = "";
		String PutoutNo = "";//放款流水号
		String LineID = "";
		
		// A failed row keeps DeductFlag 0 and passes this filter, so running the same date again
		// charges it once more; rows fresh from executeSQL carry no flag and are included. Rows
		// come in SEQ order, the zero-padded counter InsertDecData assigns.
		sql = " SELECT BP.LineID as LineID,KD.serialno as serialno," +
				" KD.bankcode as bankcode," +
				" KD.deductaccno as deductaccno," +
				" KD.customername as customername,KD.CertID as CertID," +
				" KD.Amt as Amt,KD.PartnerName as PartnerName,KD.Sterm as Sterm,KD.PutoutNo as PutoutNo FROM KPOS_DEDUCT KD,Business_Putout BP " +
				" where KD.DEDUCT_TYPE = 'Auto' and KD.InputDate = '"+InputDate+"' and KD.PutoutNo=BP.serialno " +
				" and (KD.DeductFlag <> '1' or KD.DeductFlag is null) order by seq ";/*过滤已经扣款成功的业务*/
		
		rs = sqlca.getASResultSet(sql);
		while(rs.next()) {
			SerialNo = DataConvert.toString(rs.getString("serialno"));
			BankCode = DataConvert.toString(rs.getString("bankcode"));
			DeductAccNo = DataConvert.toString(rs.getString("deductaccno"));
			CustomerName = DataConvert.toString(rs.getString("customername"));
			CertID = DataConvert.toString(rs.getString("CertID"));
			// Turns the amount into fen by dropping separators: a value formatted as 1,234.50
			// becomes 123450, matching the smallest-unit amount singlePayment sends.
			Amount = DataConvert.toMoney(rs.getDouble("Amt")).replaceAll(",","").replace(".", "");
			Sterm = DataConvert.toString(rs.getString("Sterm"));
			PutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
			LineID  = DataConvert.toString(rs.getString("LineID"));
			
			// A thrown gateway error is not caught here, so it stops the loop and the later rows
			// of the date stay uncharged in this run.
			result = singlePayment(SerialNo,Amount,BankCode,DeductAccNo,CustomerName,CertID,InputDate,prop);//请求扣款
			// Status 1 marks success; any other status is stored as a failure with the gateway's
			// failure details, single quotes doubled for the SQL literal.
			if (result.getStatus()== 1) {
				sqlca.executeSQL("UPDATE KPOS_DEDUCT SET DeductFlag = '1' "
						+ " where SerialNo='"+SerialNo+"'");//更新：扣款完成是否成功
			} else {
				sqlca.executeSQL("UPDATE KPOS_DEDUCT SET DeductFlag = '0',Deduct_Result = '"+String.valueOf(result.getFailureDetails()).replace("'", "''")+"'"
						+ " where SerialNo='"+SerialNo+"'");//更新：扣款完成是否成功
				//指定产品线扣款失败时在还款计划中标记AX标志
				if("RL20151210000001".equals(LineID)){
					// Setting axflag takes the term out of InsertDecData's selection, which
					// requires axflag to be null, so later runs do not queue it again.
					sqlca.executeSQL("UPDATE loanback_status SET axflag = '1' " +
							" where Sterm='"+Sterm+"' and PutoutNo='"+PutoutNo+"' ");
				}
			}
		}
		rs.close();
	}
	
	//快付通：代授权申请Excel模版导出 发送至快付通
	public void sendExcelToKFT(Transaction sqlca,String filepath,String InputDate,Properties prop) throws Exception{
	
		String excelFileName="";
		// Prefix B and today's date name the file, so a second run on the same day overwrites it;
		// successHandle and faultHandle use S and F the same way.
		excelFileName = "B"+StringFunction.getToday("")+".xls";//Excel文件名
		
		File file1 = new File(filepath+excelFileName);
		FileOutputStream createos = new FileOutputStream(file1);
		WritableWorkbook wwb = Workbook.createWorkbook(createos);
		
		int i=0;
		ASResultSet rs = null;
		String sql = "";
		String MerchantId = "";
		String OldMerchantAgreementNo = "";/*屏蔽此列--目前默认为空*/
		String AgreementType = "";/*协议类型*/
		Label fctCellFormat= null;
		String AgreementStatus = "";/*协议状态*/
		String Currency = "";
		String Phone = "";
		String CerType = "";/*银行卡类型*/
		String ExpenseCode = "";
		String ExpenseRate = "";/*屏蔽此列--目前默认为空*/
		String ExpenseStrategy = "";/*屏蔽此列--目前默认为空*/
		String ExpenseGroup = "";/*屏蔽此列--目前默认为空*/
		String ExpenseType = "";/*屏蔽此列--目前默认为空*/
		String Remark = "";
		String TopAmount = "";/*屏蔽此列--目前默认为空*/
		String OverdrawAmount = "";/*屏蔽此列--目前默认为空*/
		
		// Seventeen headers, matching the seventeen cells written for each data row below.
		String[] title = {
				"商户编号","原商户协议号","协议类型",
				"状态","说明","创建日期",
				"生效日期","失效日期","持卡人姓名",
				"银行行别","银行卡类型","银行卡号",
				"手机号码","证件类型","证件号码",
				"扣费币种","费项代码"
		};
		
		MerchantId = prop.getProperty("KFT_MerchantId").trim();/*商户号*/
		AgreementType = prop.getProperty("KFT_CertificateBelong").trim();
		AgreementStatus = prop.getProperty("KFT_CertificateState").trim();
		Currency = prop.getProperty("KFT_Currency").trim();
		ExpenseCode = prop.getProperty("KFT_ExpenseCode").trim();
		Phone = prop.getProperty("KFT_Phone").trim();
		CerType = prop.getProperty("KFT_CardType").trim();
			
		/* 创建新的一页 */
		WritableSheet sheet = wwb.createSheet("快付通运营", 0);
		// 设置列宽
		for(i=0;i<17;i++){
			sheet.setColumnView(i, 20);
		}
		// 往单元格中写内容
		for(i=0;i<title.length;i++){
			sheet.addCell(new Label(i, 0, title[i]));
		}
		
		// Takes every Auto row of the date regardless of DeductFlag, so charged, failed and
		// uncharged rows all appear.
		sql = " SELECT SERIALNO,CUSTOMERNAME,BANKCODE,DEDUCTACCNO  FROM KPOS_DEDUCT" +
				" WHERE DEDUCT_TYPE = 'Auto' AND INPUTDATE = '"+InputDate+"'";
		rs = sqlca.getASResultSet(sql);
		// Row 0 holds the headers, so data starts at row 1.
		i=1;
		while(rs.next()){
			
			//添加单元格（col,row,value）
			sheet.addCell(new Label(0, i, DataConvert.toString(rs.getString("SERIALNO"))));
			sheet.addCell(new Label(1, i, MerchantId));
			sheet.addCell(new Label(2, i, AgreementType));
			sheet.addCell(new Label(3, i, AgreementStatus));
			sheet.addCell(new Label(4, i, ""));
			sheet.addCell(new Label(5, i, InputDate));
			sheet.addCell(new Label(6, i, InputDate));
			// End date is the input date ten years on, so InputDate must be yyyy/MM/dd for
			// getEndDate to parse it.
			sheet.addCell(new Label(7, i, getEndDate(InputDate)));
			sheet.addCell(new Label(8, i, DataConvert.toString(rs.getString("CUSTOMERNAME"))));
			sheet.addCell(new Label(9, i, DataConvert.toString(rs.getString("BANKCODE"))));
			sheet.addCell(new Label(10, i, CerType));
			sheet.addCell(new Label(11, i, DataConvert.toString(rs.getString("DEDUCTACCNO"))));
			sheet.addCell(new Label(12, i, Phone));
			sheet.addCell(new Label(13, i, ""));
			sheet.addCell(new Label(14, i, ""));
			sheet.addCell(new Label(15, i, Currency));
			sheet.addCell(new Label(16, i, ExpenseCode));
			i++;
		}
		rs.close();
		//把创建的内容写入到输出流中，并关闭输出流
		wwb.write();
		// The workbook and its stream are closed here, before the file is attached to the mail
		// below.
		wwb .close();
		createos.close();
		
		// Sent from a fixed sender to KFT_MailRecord with KFT_MailCopy in copy and an empty body.
		HashMap mMessages = new HashMap();
		mMessages.put("Subject" , "快付通扣款备案文件【"+InputDate+"】");
		mMessages.put("Description", "");
		mMessages.put("FromAddress","batch_system@company.example" );//发送人邮箱
		mMessages.put("ToAddress", prop.getProperty("KFT_MailRecord").trim());//接收人
		System.out.println("---------------KFT_MailCopy--------------->>"+prop.getProperty("KFT_MailCopy").trim());
		mMessages.put("ToCarbonCopyAddress",prop.getProperty("KFT_MailCopy").trim());
		mMessages.put("AttachFileNames",filepath+excelFileName);
		System.out.println("-------------------AttachFileNames-------------------->>"+filepath+excelFileName);
		MailSender mailSender = new MailSender(mMessages);
		mailSender.mailSendWill();
	}
	
	//快付通：批量扣款Excel成功明细导出
	public String successHandle(Transaction sqlca,String InputDate,String filepath) throws Exception{
		
		String excelFileName="";
		excelFileName = "S"+StringFunction.getToday("")+".xls";//Excel文件名
		
		File file1 = new File(filepath+excelFileName);
		FileOutputStream createos = new FileOutputStream(file1);
		WritableWorkbook wwb = Workbook.createWorkbook(createos);
		
		WritableSheet sheet =null;
		int i=0;                                //excel起始数据行
		String[] title = {"机构\\合作方"};
		String sql = "";
	
		ASResultSet rs = null;
		//创建工作表
		sheet = wwb.createSheet("快付通扣款成功汇总", 1);
		//向工作表中添加内容 向excel添加cell
		sheet.addCell(new Label(0,0,title[0]));
		// Data rows start at row 1 below the header; k then tracks the row of the organisation
		// being filled.
		i = 1;
		title = null;//清空数组
		List PartnerList = new ArrayList();
		// First pass only collects partner names of successful rows, sorted by name; list index p
		// places a partner in column p+1, and the column after the last partner holds row totals.
		sql = " SELECT SUM(AMT),PARTNERNAME FROM KPOS_DEDUCT WHERE DeductFlag = '1' AND DEDUCT_TYPE = 'Auto' AND InputDate = '"+InputDate+"' " +
				" GROUP BY PARTNERNAME ORDER BY PARTNERNAME";
		rs = sqlca.getASResultSet(sql);
		while(rs.next()){
			PartnerList.add(DataConvert.toString(rs.getString("PARTNERNAME")));
		}
		for(int j=0;j<PartnerList.size();j++){                                
			sheet.addCell(new Label(j+1,0,(String)PartnerList.get(j)));     
		}
		sheet.addCell(new Label(PartnerList.size()+1,0,"合计"));
		sql = "";
		// Second pass sums successes per partner and organisation, ordered by ORGID so one
		// organisation's records arrive together; rows are keyed on the organisation name, so a
		// name change starts a new row.
		sql = " SELECT SUM(AMT) as AMT,getorgname(ORGID) as ORGNAME,PARTNERNAME FROM KPOS_DEDUCT WHERE DeductFlag = '1' AND DEDUCT_TYPE = 'Auto' AND InputDate = '"+InputDate+"' " +
				" GROUP BY PARTNERNAME,ORGID ORDER BY ORGID";
		boolean first = true;
		int k=i;
		String preOrgName = "";
		String PartnerName = "";
		String OrgName = "";
		String myAmount = "";
		rs = sqlca.getASResultSet(sql);
		while(rs.next()){

			PartnerName = DataConvert.toString(rs.getString("PARTNERNAME"));
			OrgName = DataConvert.toString(rs.getString("ORGNAME"));
			myAmount = DataConvert.toString(rs.getString("AMT")); 
			// The first record labels row 1 without moving k.
			if(first){
				preOrgName=OrgName;	
				sheet.addCell(new Label(0,k,OrgName));
			}
			if(!preOrgName.equals(OrgName)){	
				preOrgName=OrgName;
				k++;
				int w = 0;
				sheet.addCell(new Label(w,k,OrgName));
			}
			// Writes the sum under its partner's column; with organisations A and B and partners P
			// and Q, A gets P 100 and Q 50 on row 1, B gets P 30 on row 2, and B's Q cell stays
			// empty.
			for(int p=0;p<PartnerList.size();p++){
				if(PartnerName.equals(PartnerList.get(p))){
					sheet.addCell(new Label(p+1,k,myAmount));
				}
			}
			first =false; 
		}
		/* 合计处理*/
		if((k==1)&&(PartnerList.size()<=1)){/*只有一行且至多一个合作方时只写合计标题*/
			// With one organisation row and at most one partner there is nothing to add across, so
			// only the label is written; a day with no successes also lands here, with k at 1 and
			// no partners.
			sheet.addCell(new Label(0,k+1,"合计"));
		}else{
			sheet.addCell(new Label(0,k+1,"合计"));
			Double RowSum = 0.0;
			Double ColumnSum = 0.0;
			/* 合计行：按合作方汇总 */
			for(int w=1;w<PartnerList.size()+1;w++){
				RowSum = 0.0;
				// Column totals add rows 1 to k and skip empty cells, which jxl reports with empty
				// contents; in the example P sums to 130 and Q to 50 on row 3.
				for(int v=1;v<k+1;v++){
					if(!sheet.getCell(w, v).getContents().isEmpty()){
						RowSum += Double.parseDouble(sheet.getCell(w, v).getContents());
					}
				}
				// Totals are written as Double.toString text, so 130 appears as 130.0.
				sheet.addCell(new Label(w,k+1,RowSum.toString()));
			}
			
			/* 合计列：按机构汇总 */	
			for(int w=1;w<k+2;w++){
				// Row totals run over rows 1 to k+1, so the total row also gets one, the grand
				// total: A 150, B 30, and 180 on row 3.
				ColumnSum = 0.0;
				for(int v=1;v<PartnerList.size()+1;v++){
					if(!sheet.getCell(v, w).getContents().isEmpty()){
						ColumnSum += Double.parseDouble(sheet.getCell(v, w).getContents());
					}
				}
				sheet.addCell(new Label(PartnerList.size()+1,w,ColumnSum.toString()));
			}
		}
	
		//把创建的内容写入到输出流中，并关闭输出流  
		rs.close();
		wwb.write();
		wwb.close();
		createos.close();
		// execute hands this path, with the failure file's, to the zip step.
		return filepath+excelFileName;
	} 
	
	//快付通：批量扣款Excel失败明细导出
	public String faultHandle(Transaction sqlca,String InputDate,String filepath) throws Exception{

		String excelFileName="";
		// Uses the same folder and per-day naming as the other two workbooks, with prefix F.
		excelFileName = "F"+StringFunction.getToday("")+".xls";//Excel文件名
		
		File file1 = new File(filepath+excelFileName);
		FileOutputStream createos = new FileOutputStream(file1);
		WritableWorkbook wwb = Workbook.createWorkbook(createos);
		
		String[] title = {
				"序号","导出日期","合作银行",
				"出账编号","客户姓名","客户经理",
				"应还日期","欠还本金","欠还逾期利息",
				"欠还罚息","欠还复利","欠还费用",
				"合计","原因","入账机构"
		};
		
		String sql = "";
		ASResultSet rs = null;

		WritableSheet sheet = wwb.createSheet("快付通扣款失败", 0);
		//设置列宽
		sheet.setColumnView(0, 10);
		for(int i=1;i<15;i++){
			sheet.setColumnView(i, 15);
		}
		
		//向工作表中添加内容
		for(int i=0; i<title.length; i++){
			sheet.addCell(new Label(i, 0, title[i]));
		}

		// Lists only rows QueryInfo marked 0; the inner joins to BUSINESS_PUTOUT and
		// BUSINESS_APPLY drop a failed row with no matching loan or application, and ROWNUM fills
		// the sequence column.
		sql  = " SELECT ROWNUM,KD.INPUTDATE as INPUTDATE,KD.PARTNERNAME as PARTNERNAME, KD.PUTOUTNO as PUTOUTNO," +
				" KD.CUSTOMERNAME as CUSTOMERNAME, getsellername(BA.OPERATEUSERID) as SALERNAME," +
				" KD.PAYDATE as PAYDATE,KD.CORP as CORP,KD.INTE as INTE," +
				" KD.OUTFINE as OUTFINE,KD.INTEFINE as INTEFINE,KD.AMOUNT as AMOUNT," +
				" KD.AMT as AMT,KD.DEDUCT_RESULT as DEDUCT_RESULT,getorgname(KD.ORGID) as OrgName" +
				" FROM KPOS_DEDUCT KD,BUSINESS_PUTOUT BP,BUSINESS_APPLY BA" +
				" WHERE DeductFlag = '0' and KD.Putoutno = BP.Serialno and BA.BAR_CODE_NO = BP.BAR_CODE_NO" +
				" and KD.DEDUCT_TYPE = 'Auto' and KD.InputDate = '"+InputDate+"' ";
		rs = sqlca.getASResultSet(sql);
		// Row 0 holds the headers, so data starts at row 1.
		int i=1;
		while(rs.next()){
	
			//添加单元格（col,row,value）
			sheet.addCell(new Label(0, i, DataConvert.toString(rs.getString("ROWNUM"))));
			sheet.addCell(new Label(1, i, DataConvert.toString(rs.getString("INPUTDATE"))));
			sheet.addCell(new Label(2, i, DataConvert.toString(rs.getString("PARTNERNAME"))));
			sheet.addCell(new Label(3, i, DataConvert.toString(rs.getString("PUTOUTNO"))));
			sheet.addCell(new Label(4, i, DataConvert.toString(rs.getString("CUSTOMERNAME"))));
			sheet.addCell(new Label(5, i, DataConvert.toString(rs.getString("SALERNAME"))));
			sheet.addCell(new Label(6, i, DataConvert.toString(rs.getString("PAYDATE"))));
			sheet.addCell(new Label(7, i, DataConvert.toString(rs.getString("CORP"))));
			sheet.addCell(new Label(8, i, DataConvert.toString(rs.getString("INTE"))));
			sheet.addCell(new Label(9, i, DataConvert.toString(rs.getString("OUTFINE"))));
			sheet.addCell(new Label(10, i, DataConvert.toString(rs.getString("INTEFINE"))));
			sheet.addCell(new Label(11, i, DataConvert.toString(rs.getString("AMOUNT"))));
			sheet.addCell(new Label(12, i, DataConvert.toString(rs.getString("AMT"))));
			sheet.addCell(new Label(13, i, DataConvert.toString(rs.getString("DEDUCT_RESULT"))));
			sheet.addCell(new Label(14, i, DataConvert.toString(rs.getString("OrgName"))));
			i++;
		}
		rs.close();
		//把创建的内容写入到输出流中，并关闭输出流  
		wwb.write();
		wwb.close();
		createos.close();
		return filepath+excelFileName;
	}

	
	/*插入快付通扣款表*/
	public static void InsertDecData(Transaction sqlca, String argDate) throws Exception {

		// SerialNo is the SEQ counter, not the row key: it restarts at 00000000 on each call and
		// is raised before each term, so the run's first row gets 00000001 and QueryInfo charges
		// rows in that order.
		String SerialNo = "00000000";
		String CustomerName = "";
		String CertID = "";
		String DeductAccNo = "";
		String PutoutNo = "";/*借据号*/
		String Sterm = "";/*期数*/
		String BankNo = "";
		String DeductChannel = "";
		String PartnerName = "";/*合作机构*/
		String PayDate = "";/*应还款日*/
		String BankCardNo = "";
		String OrgID = "";
		String LineId = "";
		String BusinessType = "";
		double Corp = 0.0;
		double Inte = 0.0;
		double OutFine = 0.0;
		double InteFine = 0.0;
		double Amount = 0.0;
		double TotalAmount = 0.0;

		NumberFormat df = NumberFormat.getInstance();
		// Eight integer digits pad the counter with zeros, and the grouping commas the formatter
		// adds are removed after each format call.
		df.setMinimumFractionDigits(0);
		df.setMinimumIntegerDigits(8);

		// A term waits while one of its deducted rows is not yet posted by KFTRepayMent (LED_STATUS
		// '1'). Once posted, what is left of the term, such as a failed part of a split, is due again.
		String sql   = "select  bp.customername, getcertid(bp.customerid) as Certid," +
				" bp.deductaccno,bp.serialno, lbs.sterm,bp.accountrepaybankid,lb.partnername,lbs.paydate,lb.orgid," +
				" (lbs.payoverduecorp - lbs.actualoverduecorp)as Corp," +
				" (lbs.payinte- lbs.actualinte + lbs.payinnerinte - lbs.actualinnerinte + lbs.payoutinte-lbs.actualoutinte) as Inte," +
				" (lbs.payoutintefine - lbs.actualoutintefine) as OutFine," +
				" (lbs.payinnerintefine - lbs.actualinnerintefine) as InteFine," +
				" (lbs.payamount1 - lbs.actualpayamount1) as Amount," +
				" bp.authorizeddebitchannels, lb.lineid as LineId, lb.BusinessType as BusinessType from loanback_status lbs, business_putout bp,loan_balance lb where lbs.paydate <=" +
				" '"+ argDate +"'" +
				" and bp.isthirddeduct='0' " +
				" and lbs.payoffflag = '0'" +
				" and bp.serialno = lbs.putoutno and lb.putoutno = bp.serialno and lb.commonflag is null  " +
				" and lbs.axflag is null " +
				" and not exists(select 1 from KPOS_DEDUCT where putoutno = lb.putoutno " +
				" and DeductFlag = '1' and (LED_STATUS is null or LED_STATUS = '0') and sterm=lbs.sterm)" +
				" and not exists(select 1 from KPOS_DEDUCT where putoutno = lb.putoutno and sterm=lbs.sterm and DEDUCT_TYPE = 'Auto' and InputDate = :InputDate)" +
				" and lb.loanstatus in('0','1') and bp.authorizeddebitchannels = 'KFT'" +//只处理快付通渠道的扣款
				" order by bp.serialno, lbs.sterm";/*在扣款表中根据放款流水号和期数过滤已扣款成功、尚未入账的数据*/

		// Only InputDate is bound as a parameter; the pay date limit is written into the SQL text.
		// The second not-exists clause skips terms that already have an Auto row for this date, so
		// running the same date twice does not queue a term twice.
		ASResultSet rs = sqlca.getASResultSet(new SqlObject(sql).setParameter("InputDate", argDate));
		while (rs.next()) {
			// Raised before the term's first row, so each term starts with a fresh SEQ.
			SerialNo = df.format(Integer.parseInt(SerialNo) + 1).replaceAll(",", "");
			CustomerName = DataConvert.toString(rs.getString("customername"));
			CertID = DataConvert.toString(rs.getString("Certid"));
			DeductAccNo = DataConvert.toString(rs.getString("deductaccno"));
			PutoutNo = DataConvert.toString(rs.getString("serialno"));
			Sterm = DataConvert.toString(rs.getString("sterm"));
			BankNo = DataConvert.toString(rs.getString("accountrepaybankid"));
			DeductChannel = DataConvert.toString(rs.getString("authorizeddebitchannels"));
			PartnerName = DataConvert.toString(rs.getString("partnername"));
			PayDate = DataConvert.toString(rs.getString("paydate"));
			OrgID = DataConvert.toString(rs.getString("orgid"));
			LineId = DataConvert.toString(rs.getString("LineId"));
			BusinessType = DataConvert.toString(rs.getString("BusinessType"));
			Corp = DataConvert.toDouble(rs.getString("Corp"));
			Inte = DataConvert.toDouble(rs.getString("Inte"));
			OutFine = DataConvert.toDouble(rs.getString("OutFine"));
			InteFine = DataConvert.toDouble(rs.getString("InteFine"));
			Amount = DataConvert.toDouble(rs.getString("Amount"));

			// The card number found by the repayment bank id is what executeSQL stores in
			// BANKCODE, which QueryInfo later sends as the customer bank number.
			BankCardNo = DataConvert.toString(sqlca.getString("select bi.bankcardno from bank_info bi where bi.bankno='"
					+ BankNo + "' "));/*在银行账户表中获取银行卡号*/
			/*在快付通扣款参数配置表中根据业务品种获取扣款模式*/
			String DeductModel = DataConvert.toString(sqlca.getString("select DEDUCTMODE from FiancleKFTDec_Info where lineId = '"+LineId+"' and TypeNo like '%"+BusinessType+"%' and ORGID like '%"+OrgID+"%'")).trim();
			// The mode picks which outstanding parts are charged: mode 5 with Corp 100, Inte 20
			// and OutFine 5 gives a total of 125 and zeroes InteFine and Amount in the map.
			HashMap dataResult = Calculation(DeductModel,Corp,Inte,OutFine,InteFine,Amount);
			// Rounded to two decimals before the zero test and the 50000 split.
			TotalAmount = NumberTools.round((Double )dataResult.get("TotalAmount"),2);/*按扣款模式进行计算*/
			
			// A total of zero writes no row. Above 50000 the amount is split into rows of at most
			// 50000, each with its own SEQ. For example, 70000 gives rows of 50000 and 20000, and
			// 120000 gives 50000, 50000 and 20000. Each 50000 row takes its own part of dataResult,
			// and the last row gets what is left of it.
			if(TotalAmount != 0){
				if(TotalAmount > 50000){
					System.out.println("-----------------按扣款方式汇总扣款总金额大于50000-----------------------");
					executeSQL(sqlca,argDate,CustomerName,CertID,DeductAccNo,BankCardNo,PutoutNo,Sterm,50000,CalculationSplit(dataResult,50000),DeductChannel,SerialNo,PartnerName,PayDate,OrgID);
					// Each further row of a split takes the next SEQ, so the rows of one term are
					// charged one after another.
					SerialNo = df.format(Integer.parseInt(SerialNo) + 1).replaceAll(",", "");
					if((TotalAmount - 50000) > 50000){
						executeSQL(sqlca,argDate,CustomerName,CertID,DeductAccNo,BankCardNo,PutoutNo,Sterm,50000,CalculationSplit(dataResult,50000),DeductChannel,SerialNo,PartnerName,PayDate,OrgID);
						SerialNo = df.format(Integer.parseInt(SerialNo) + 1).replaceAll(",", "");
						executeSQL(sqlca,argDate,CustomerName,CertID,DeductAccNo,BankCardNo,PutoutNo,Sterm,(TotalAmount - 100000),dataResult,DeductChannel,SerialNo,PartnerName,PayDate,OrgID);
					}else{
						executeSQL(sqlca,argDate,CustomerName,CertID,DeductAccNo,BankCardNo,PutoutNo,Sterm,(TotalAmount - 50000),dataResult,DeductChannel,SerialNo,PartnerName,PayDate,OrgID);
					}
				}else{
					System.out.println("-----------------按扣款方式汇总扣款总金额小于或等于50000-----------------------");
					executeSQL(sqlca,argDate,CustomerName,CertID,DeductAccNo,BankCardNo,PutoutNo,Sterm,TotalAmount,dataResult,DeductChannel,SerialNo,PartnerName,PayDate,OrgID);
				}
			}
		}
		rs.close();
	}
	
	/*扣款模式计算
	 * 1 本金
	 * 2 利息
	 * 3 罚息（OutFine + InteFine）
	 * 4 Amount
	 * 5 本金、利息、OutFine
	 * 6 本金、利息、OutFine、InteFine、Amount
	 * 7 本金、利息、OutFine、InteFine
	 */
	public static HashMap<String, Double> Calculation(String DeductModel, double Corp, double Inte, double OutFine,double InteFine,double Amount){
		
		HashMap dataResult = new HashMap();
		
		// Only the first character is read, so a mode of 5 and any longer mode starting with 5 act
		// alike; a character outside 1 to 7 matches no case and returns the empty map, and an
		// empty mode makes charAt throw.
		switch(DeductModel.charAt(0)){
			case '1': //取出第一个字符进行比较
				dataResult = CalculationV2(Corp,0,0,0,0,Corp);
				break;
			case '2':
				dataResult = CalculationV2(0,Inte,0,0,0,Inte);
				break;
			case '3':
				dataResult = CalculationV2(0,0,OutFine,InteFine,0,OutFine+InteFine);
				break; 
			case '4':
				dataResult = CalculationV2(0,0,0,0,Amount,Amount);
				break;
			case '5':
				dataResult = CalculationV2(Corp,Inte,OutFine,0,0,Corp+Inte+OutFine);
				break;
			case '6':
				dataResult = CalculationV2(Corp,Inte,OutFine,InteFine,Amount,Corp+Inte+OutFine+InteFine+Amount);
				break;
			case '7':
				dataResult = CalculationV2(Corp,Inte,OutFine,InteFine,0,Corp+Inte+OutFine+InteFine);
				break;
		}
		return dataResult;
	}
	
	public static HashMap<String, Double> CalculationV2(double Corp, double Inte, double OutFine, double InteFine, double Amount, double TotalAmount){
		// These keys are the ones CalculationSplit walks and executeSQL stores, and InsertDecData
		// reads TotalAmount; parts the mode does not charge arrive as zero and are saved as zero.
		HashMap dataResult = new HashMap();
		dataResult.put("Amount", Amount);
		dataResult.put("Corp", Corp);
		dataResult.put("Inte", Inte);
		dataResult.put("OutFine", OutFine);
		dataResult.put("InteFine", InteFine);
		dataResult.put("TotalAmount", TotalAmount);
		return dataResult;
	}
	
	/**
	 * One row of a split takes Amount from dataResult in the order the repayment is posted (fee,
	 * outside fine, inner fine, interest, principal), and what it takes comes off dataResult, so the
	 * rows of a term add up to its parts, which KFTRepayMent posts row by row. 70000 due, 69000 of
	 * it principal, gives a 50000 row holding the other 1000 and 49000 principal, then a 20000 row
	 * of principal.
	 */
	public static HashMap<String, Double> CalculationSplit(HashMap<String, Double> dataResult, double Amount){
		HashMap<String, Double> partResult = new HashMap<String, Double>();
		double rest = Amount;
		// TotalAmount is not in this list, so it keeps the full term total while the parts shrink.
		for(String key : new String[]{"Amount","OutFine","InteFine","Inte","Corp"}){
			// Once rest reaches zero every later key gets a part of zero and keeps its value in
			// dataResult.
			double part = Math.min(rest, dataResult.get(key));
			partResult.put(key, part);
			dataResult.put(key, NumberTools.round(dataResult.get(key) - part,2));
			rest = NumberTools.round(rest - part,2);
		}
		return partResult;
	}
	
	public static void executeSQL(Transaction sqlca, String argDate,String CustomerName,String CertID,String DeductAccNo,String BankCardNo,String PutoutNo,String Sterm,double Amount,HashMap<String, Double> dataResult,String DeductChannel,String SerialNo,String PartnerName,String PayDate,String OrgID) throws Exception{
		
			boolean ok1 = false;
			try {
				// The row key comes from DBFunction.getSerialNo for KPOS_DEDUCT.SERIALNO with RL
				// as its third argument; the SerialNo parameter goes to SEQ instead.
				String myAmount = DBFunction.getSerialNo("KPOS_DEDUCT", "SERIALNO", "RL", null);
				
				PreparedStatement psmt = sqlca.conn.prepareStatement("INSERT INTO KPOS_DEDUCT(SERIALNO,INPUTDATE,CUSTOMERNAME,CERTID,DEDUCTACCNO," +
						"BANKCODE,PUTOUTNO,STERM,AMT,EXECUTEFLAG,DEDUCT_CHANNEL,SEQ,DEDUCT_TYPE,PartnerName,PayDate,OrgID,Corp,Inte,OutFine,InteFine,Amount)VALUES(" +
						"?,?,?,?,?," +
						"?,?,?,?,?," +
						"?,?,?,?,?," +
						"?,?,?,?,?,?)");

				psmt.setString(1, myAmount);
				psmt.setString(2, argDate);
				psmt.setString(3, CustomerName);
				psmt.setString(4, CertID);
				psmt.setString(5, DeductAccNo);

				psmt.setString(6, BankCardNo);
				psmt.setString(7, PutoutNo);
				psmt.setString(8, Sterm);
				psmt.setDouble(9, Amount);
				// EXECUTEFLAG starts at 0; DeductFlag is not in the column list, and QueryInfo's
				// filter accepts a null flag.
				psmt.setString(10, "0");

				psmt.setString(11, DeductChannel);
				psmt.setString(12, SerialNo);
				psmt.setString(13, "Auto");
				psmt.setString(14, PartnerName);
				psmt.setString(15, PayDate);		
				psmt.setString(16, OrgID);		
				psmt.setDouble(17, dataResult.get("Corp"));
				psmt.setDouble(18, dataResult.get("Inte"));
				psmt.setDouble(19, dataResult.get("OutFine"));
				psmt.setDouble(20, dataResult.get("InteFine"));
				psmt.setDouble(21, dataResult.get("Amount"));
				psmt.addBatch();
				// The batch holds a single entry, so each call writes exactly one row.
				psmt.executeBatch();
				psmt.close();
				ok1 = true;
			} catch (Exception e) {
				// On failure the connection is rolled back, and again in finally since ok1 is
				// still false; the rethrown error stops InsertDecData and, through it, execute.
				sqlca.conn.rollback();
				e.printStackTrace();
				throw new Exception("插入【快付通】数据报错：" + e.getMessage());
			} finally {
				if (ok1) {
					// Each insert commits the connection on its own, so rows written for earlier
					// terms stay when a later insert fails.
					sqlca.conn.commit(); /*根据标记判断提交与否*/
				} else {
					sqlca.conn.rollback(); /*根据标记判断提交与否*/
				}
			}
		}
}
