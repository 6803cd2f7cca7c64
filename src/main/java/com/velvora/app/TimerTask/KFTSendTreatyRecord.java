/*
 * Registers direct-debit agreements with the payment gateway for disbursed loans that do not yet
 * have one, then records the gateway's agreement number on each loan. runOP reads the current
 * deduction date from PLOAN_SETUP and the gateway settings from a fixed properties file, and calls
 * initKFT to build gbpService. It then selects matching BUSINESS_PUTOUT rows and, for each one,
 * looks up a bank code via getBankCardNo and calls sendTreatyRecord. On a successful status it
 * writes the result back to the row. initKFT must run before sendTreatyRecord, because gbpService
 * is null until then.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.lycheepay.gateway.client.GBPService;
import com.lycheepay.gateway.client.GatewayClientException;
import com.lycheepay.gateway.client.dto.gbp.TreatyRecordDTO;
import com.lycheepay.gateway.client.dto.gbp.TreatyRecordResponseDTO;
import com.lycheepay.gateway.client.security.KeystoreSignProvider;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * 协议上送（快付通业务）。
 */
public class KFTSendTreatyRecord extends TimeO {

	/**
	 * Set by initKFT and used by sendTreatyRecord; it stays null until initKFT has run.
	 */
	private GBPService gbpService;
	
	/**
	 * 运行类。
	 */
	public String runOP(Connection conn) throws Exception {
		Transaction Sqlca=new Transaction(conn);
		// With auto-commit on, each row update below commits at once, so a failure later in the
		// loop leaves earlier loans already updated.
		Sqlca.conn.setAutoCommit(true);
		ASResultSet rs = null; //--结果集(循环)
		try {
			String sTreatyNo = "";//--协议号
			String reSbankName = "";//--银行类型
			String reScardType = "";//--业务种类
			String reSphoneNo = "";//银行手机号
			String reScurrencyType = "";//--币种类型
			String reSregulationNo = "";//--缴费项目
			String reEti = "";//错误信息
			String sStatus = "";//返回协议状态
			StringBuffer reSreturnInfo=null;//错误信息
 
			// After its slashes are stripped below, this value must parse as yyyyMMdd, otherwise
			// getYearOfEndDate throws ParseException inside sendTreatyRecord.
			String treatyno1 = Sqlca.getString("select curdeductdate from PLOAN_SETUP");//当前扣款日期
			Properties props = new Properties();
			
			String config_url = "/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties";
			
			FileInputStream fin = new FileInputStream(config_url);
			props.load(fin);
			// Must run before the loop, since every sendTreatyRecord call goes through the
			// gbpService built here.
			initKFT(props);
			String deductDate = treatyno1.replace("/", "");
			
			// 附加到查询条件后的限制语句
			String kftTreatyLineLimit = DataConvert.toString(Sqlca.getString("select Attribute1 from code_library where codeno = 'KFTTreatyLineLimit'"));
			// Only loans with no treatyno and putoutstatus '1' are picked, so rows updated in this
			// loop drop out of later runs.
			String sSql = "select serialno,deductaccno,customername,accountrepaybankid from BUSINESS_PUTOUT where treatyno is null and putoutstatus = '1' " + kftTreatyLineLimit;
			rs = Sqlca.getResultSet(sSql);//贷款贷据查询

			/**
			 * 贷款协议上送
			 */
			while (rs.next()) { 
				String loanSerialNo = DataConvert.toString(rs.getString("serialno"));				
				String GrrAcctNo = DataConvert.toString(rs.getString("deductaccno"));
				String GrrCustName = DataConvert.toString(rs.getString("customername"));
				String accountrepaybankid = DataConvert.toString(rs.getString("accountrepaybankid"));
				
				// Returns bank_info.bankcardno for the repay bank id, which is then sent as the
				// bank type; it is null if no bank_info row matches.
				String shortName = DataConvert.toString(getBankCardNo(conn, accountrepaybankid));
				
				
				// A new order number is drawn for every loan attempt, but it is stored in
				// sendorderno only when the gateway reports success.
				String treatyno=DBFunction.getSerialNo("BUSINESS_PUTOUT", "sendOrderNo", "KFT", null);
				TreatyRecordResponseDTO resTreatyRecord1 = sendTreatyRecord(treatyno, GrrAcctNo, GrrCustName,shortName, deductDate, props);
				/********************返回参数***************************/
				sStatus = resTreatyRecord1.getStatus();
				// Only status "1" counts as effective; any other status is just logged and leaves
				// treatyNo null, so the loan is selected again on the next run.
				if("1".equals(sStatus)){
					logger.info("KFT协议上送生效");
					sTreatyNo = resTreatyRecord1.getTreatyNo();
 					PreparedStatement ps = conn.prepareStatement("UPDATE BUSINESS_PUTOUT SET treatyNo = ?,sendorderno = ? " +
 							"where SerialNo = ?");
 					try {
 						ps.setString(1, sTreatyNo);
 						ps.setString(2, treatyno);
 						ps.setString(3, loanSerialNo);
 						ps.executeUpdate();
 					} finally {
 						ps.close();
 					}
				}else{
					logger.info("----KFT协议上送返回失败---"+loanSerialNo+","+deductDate);
				}
			}
			if(rs != null){rs.close();}
			fin.close();
			// Drops the wrapper's reference only; the caller-supplied conn is not closed here.
			Sqlca.conn=null;
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so the caller sees the failure.
			throw e;
		}
		return null;
	}
	
	
	/*******************************************初始化KFT*************************************************/
	/**
	 * 初始化KFT
	 * 从配置文件中读取KFT服务初始化所需的参数:
	 * KFT_CertificateType, KFT_CertificatePath, KFT_CertificatePassWord,
	 * KFT_ServicesIP, KFT_Encoding
	 * @throws Exception
	 */
	public void initKFT(Properties props) throws Exception {
		// Every key read here must exist: getProperty returns null for a missing key and trim then
		// throws NullPointerException.
		String CertificateType = props.getProperty("KFT_CertificateType").trim();//证书类型
		String CertificatePath = props.getProperty("KFT_CertificatePath").trim();//证书路径
		String CertificatePassWord = props.getProperty("KFT_CertificatePassWord").trim();//证书密码
		String ServicesIP = props.getProperty("KFT_ServicesIP").trim();//服务端地址
		String Encoding = props.getProperty("KFT_Encoding").trim();//参数编码

		// The same password is passed for both the keystore and the key.
		KeystoreSignProvider signProvider = new KeystoreSignProvider(
				CertificateType, CertificatePath, CertificatePassWord
						.toCharArray(), null, CertificatePassWord
						.toCharArray());// 密钥库初始化
		gbpService = new GBPService(signProvider, ServicesIP, Encoding, "");//服务类初始化
	}
	/**
	 * 业务服务接口—协议上送
	 * @param orderNo 订单号
	 * @param dbbc_treatyNo 扣款账号，同时作为外部协议号和银行卡号
	 * @param GrrCustName 持卡人
	 * @param bankName 银行种类
	 * @param treatyNo 协议开始日期(yyyyMMdd)，结束日期为其后5年
	 * @param props
	 * @throws GatewayClientException
	 * @throws ParseException
	 */
	public TreatyRecordResponseDTO sendTreatyRecord(String orderNo, String dbbc_treatyNo, String GrrCustName, String bankName, String treatyNo, Properties props) throws GatewayClientException, ParseException {
		TreatyRecordDTO KFTTreatyRecord = new TreatyRecordDTO();
		String cardType = "";
		String phoneNo = "";
		String currencyType = "";
		String reSentry = "";
		String reSentryDateFrom = "";
		String reSentryDateTo = "";
		String expenseCode = "";
		
		// As in initKFT, a missing key here makes trim throw NullPointerException.
		String service = props.getProperty("KFT_SendTreaty").trim();//协议上送接口
		String version = props.getProperty("KFT_InterfaceVersion").trim();//接口版本号
		String merchantId = props.getProperty("KFT_MerchantId").trim();//商户号
		String certificateBelong = props.getProperty("KFT_CertificateBelong").trim();//业务类型代码
		cardType = props.getProperty("KFT_CardType").trim();//卡类型
		phoneNo = props.getProperty("KFT_Phone").trim();//手机号
		currencyType = props.getProperty("KFT_Currency").trim();//币种
		expenseCode = props.getProperty("KFT_ExpenseCode").trim();//缴费项目编码
		KFTTreatyRecord.setService(service);
		KFTTreatyRecord.setVersion(version);
		KFTTreatyRecord.setMerchantId(merchantId);
		KFTTreatyRecord.setOrderNo(orderNo);//订单号
		// The deduction account number is sent both as the merchant agreement number and, below,
		// as the bank card number.
		KFTTreatyRecord.setMerchantTreatyNo(dbbc_treatyNo);//外部协议号
		KFTTreatyRecord.setTreatyType(certificateBelong);//业务类型
		KFTTreatyRecord.setStartDate(treatyNo);//协议开始执行日期
		// The agreement runs from the deduction date to five years later, as computed by
		// getYearOfEndDate.
		KFTTreatyRecord.setEndDate(getYearOfEndDate(treatyNo, 5));;//协议结束执行日期
		KFTTreatyRecord.setHolderName(GrrCustName);;//持卡人
		KFTTreatyRecord.setBankType(bankName);//银行种类
		KFTTreatyRecord.setBankCardType(cardType);//卡类型
		KFTTreatyRecord.setBankCardNo(dbbc_treatyNo);//银行卡号
		KFTTreatyRecord.setMobileNo(phoneNo);//手机号
		KFTTreatyRecord.setCurrencyType(currencyType);//币种
		KFTTreatyRecord.setPaymentItem(expenseCode);// 缴费项目编码
		// Remote call; a GatewayClientException propagates out through runOP and ends the whole
		// batch.
		TreatyRecordResponseDTO UrlStrresTreatyRecord = gbpService.sendTreatyRecord2KFT(KFTTreatyRecord);
		System.out.println("返回协议号："+UrlStrresTreatyRecord.getTreatyNo()+"，协议状态："+UrlStrresTreatyRecord.getStatus()+"错误信息:"+UrlStrresTreatyRecord.getFailureDetails());
		return UrlStrresTreatyRecord;
	}
	
	private String getBankCardNo(Connection conn, String bankNo) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select bi.bankcardno from bank_info bi where bi.bankno=?");
		try {
			ps.setString(1, bankNo);
			ResultSet r = ps.executeQuery();
			try {
				// Only the first matching row is used.
				return r.next() ? r.getString(1) : null;
			} finally {
				r.close();
			}
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Parses tranDate as yyyyMMdd, adds years to the year field and formats it back, so the month
	 * and day are kept; a 29 February start becomes 28 February in a non-leap target year, because
	 * Calendar clamps the day.
	 */
	public String getYearOfEndDate(String tranDate, int years)throws ParseException {
		Calendar nowdate = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		nowdate.setTime(format.parse(tranDate));
		nowdate.add(Calendar.YEAR,years);
		return format.format(nowdate.getTime());
	}
}
