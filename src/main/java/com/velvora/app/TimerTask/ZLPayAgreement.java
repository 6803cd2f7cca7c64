/*
 * Opens third-party debit agreements on the ZL payment channel for disbursed loans that authorize
 * it and have a debit account. runOP reads channel settings from a properties file, the current
 * deduct date and the institution codes. For each eligible loan without a signed agreement, it
 * inserts a pending agreement row, sends an encrypted and signed request, and records the outcome
 * as status '1', '2' or '0'. Each loan commits on its own, and a failure rolls that loan back and
 * adds a row to an HTML table that is mailed once at the end.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.zlink.zlpay.commonofs.common.ZlpayUtil;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
* 证联开户
*/
public class ZLPayAgreement extends TimeO {

	/**
	 * These settings are filled from the properties file on each run and passed to ZlpayUtil for
	 * encryption, signing and response parsing.
	 */
	private String cerPath = "";//加密证书地址
	private String pxfPath = "";//签名证书地址
	private String sendUrl = "";//发送的地址
	private String key = "";//签名证书密钥
	/**
	 * Read from the EmailSender property and used as the recipient of the failure mail.
	 */
	private String email = "";//邮箱
	@Override
	public String runOP(Connection Conn) throws Exception {
		System.out.println("开始进行证联开户");
		Transaction Sqlca = new Transaction(Conn);
		// Auto-commit is off so each loan's insert and status update commit or roll back together
		// at the end of its loop pass.
		Sqlca.conn.setAutoCommit(false);
		String sSql = "";
		ASResultSet rs = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Map<String,String> sMap = new HashMap<String,String>();
		Map<String,String> rMap = new HashMap<String,String>();
		String rtnMsg = "";
		
		String deductDate = "";
		String fundTime = "";
		String date = "";
		String sendOrderNo = "";
		// counterNo, custType and channel are fixed request values, the same for every loan.
		String counterNo = "001";
		String custType = "0";
		String userName = 	"";
		String certType = "";
		String certId = "";
		String bankCode = "";
		String cardNo = "";
		String channel = "108";
		String instuId = "";
		String mobile = "";
		String identifyingCode = "";
		String putoutno = "";
		//邮件模版
		String emailTitle = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\"><tr><td width=\"140\">借据号</td><td width=\"140\">借款人</td><td width=\"140\">开户流水号</td><td width=\"560\">开户失败原因</td></tr>";
		String footer = "</table></body></html>";
		StringBuffer sbMessage = new StringBuffer();
		
		Properties prop = new Properties();  
		// The path is resolved against the working directory, and backslashes are turned into
		// forward slashes before loading.
		String propath = System.getProperty("user.dir")+"/etc/sendMasage.properties";
		propath=propath.replace("\\", "/");  
		prop.load(new FileInputStream(propath));  
		
		
		cerPath = prop.getProperty("ZL_CertificatePath");
		pxfPath = prop.getProperty("ZL_PxfPath");
		sendUrl = prop.getProperty("ZL_ArgeementSendUrl");
		key = prop.getProperty("ZL_KEY");
		email = prop.getProperty("EmailSender");
		
		Statement state=Conn.createStatement();
		ResultSet rsdate=state.executeQuery("select curdeductdate from ploan_setup");
		// Only the first row of ploan_setup is read; with no row, date stays empty and fundDate is
		// sent empty.
		if(rsdate.next()){
			date = rsdate.getString(1);
		}
		rsdate.close();
		state.close();
		
		//交易时间
		Date d = new Date();
		// Keeps only the time part with colons removed, so a formatted value ending in 09:05:30
		// gives 090530.
		fundTime = sdf.format(d).split(" ")[1].replace(":", "");
		//接入机构编码
		String dsInstitutionCode = Sqlca.getString("select dsinstitutioncode from third_deduct_control where institutionid='ZL'");
		//唯一识别码
		String merUserId = Sqlca.getString("select identifycode from third_deduct_control where institutionid='ZL'");

		// Cert type falls back to '07' when code_library has no mapping, the bank code gets a
		// leading '0', and rownum=1 keeps each bank subquery to one row.
		sSql = 	 " select b.certid as certid," +
				 " nvl((select attribute6 from code_library where codeno='CertType' and itemno=b.certtype),'07') as certtype," +
				 " a.serialno as serialno," +
				 " a.deductaccno as deductaccno," +
				 " a.customername as customername," +
  				 " (select '0'||bankcode from bank_info where bankno = a.accountrepaybankid  and rownum=1) bankcode," +
				 " (select bankname from bank_info where bankno = a.accountrepaybankid  and rownum=1) bankname," +
				 " (select ii.mobiletelephone from ind_info ii where ii.customerid = a.customerid) as mobiletelephone" +
				 " from business_putout a, customer_info b" +
				 " where a.customerid = b.customerid" +
				 " and a.putoutstatus = '1'" +
				 " and a.deductaccno is not null" +
				 " and a.isthirddeduct = '1'" +
				 " and a.authorizeddebitchannels='ZL'";
		
		rs=Sqlca.getResultSet(sSql);
		while(rs.next()){
			try {
				//生成唯一的请求流水号
				sendOrderNo = DBFunction.getSerialNo("BUSINESS_PUTOUT","sendOrderNo","ZL",null);
				certId = DataConvert.toString(rs.getString("certid"));
				certType = DataConvert.toString(rs.getString("certtype"));
				putoutno = DataConvert.toString(rs.getString("serialno"));
				cardNo = DataConvert.toString(rs.getString("deductaccno"));
				userName = DataConvert.toString(rs.getString("customername"));
				// A null bankname throws here, and the catch turns that into a rollback and a mail
				// row for this loan.
				if(rs.getString("bankname").contains("北京银行")){
					bankCode = "0403";
				}else {
					bankCode = DataConvert.toString(rs.getString("bankcode"));
				}
				mobile = DataConvert.toString(rs.getString("mobiletelephone"));

				
				// Only agreements with a treaty number count as existing, so loans whose earlier
				// request failed, is still processing or got no reply are sent again under a new
				// sendOrderNo.
				sSql = "select * from Third_deduct_agreement where putoutno=? and channel='ZL' and treatyno is not null and  accountno =?";
				String[] params = new String[]{putoutno, cardNo};
				DBAction dBAction1 = new DBAction() ;
				String[] rs3 =dBAction1.executeSearch(sSql, params, Conn);
				//查询原有的开户协议是否已存在，不存在时才发起开户
				List<String> list=new ArrayList<String>();
				// A null search result is taken to mean no signed agreement exists for this loan
				// and card.
				if(rs3 ==null){
					//将交易放入表Third_deduct_agreement
					sSql = "insert into Third_deduct_agreement(putoutno,channel,treatyno,sendorderno," +
							 "treatystatus,inputdate,accountno)" +
							 " values(?,'ZL',null,?,null,?,?)";
					list.add(0, putoutno);
					list.add(1, sendOrderNo);
					list.add(2, sdf.format(d));
					list.add(3, cardNo);
						
					String[] paras = new String[list.size()];
					for(int i=0;i<list.size();i++){
						paras[i] = list.get(i);
					}
					DBAction dBAction = new DBAction() ;
					int rs1 =dBAction.executeUpdate(sSql, paras, Conn);
					// A negative count is treated as a failed insert and aborts this loan.
					if(rs1>=0){
						list.clear();
					}else{
						throw new Exception("插入扣款协议失败!");
					}
					
					//发送证联
					sMap.put("fundSeqId", sendOrderNo);
					sMap.put("instuId", dsInstitutionCode);
					// fundDate is the deduct date with slashes removed, so yyyy/MM/dd becomes
					// yyyyMMdd.
					sMap.put("fundDate", date.replace("/", ""));
					sMap.put("fundTime", fundTime);
					sMap.put("counterNo", counterNo);
					sMap.put("custType", custType);
					sMap.put("userNameText", userName);
					sMap.put("certType", certType);
					sMap.put("certId", certId);
					sMap.put("bankCode", bankCode);
					sMap.put("cardNo", cardNo);
					sMap.put("mobile", mobile);
					sMap.put("identifyingCode", merUserId);
					String reqData = DBFunction.getData(sMap);
					//封装报文
					rtnMsg = DBFunction.sendMsg(dsInstitutionCode, channel, ZlpayUtil.encryptData(reqData,cerPath), ZlpayUtil.signData(reqData, pxfPath, key), sendUrl);
					//解析报文
					rtnMsg = ZlpayUtil.parseResponse(rtnMsg, cerPath, pxfPath, key);
					System.out.println(rtnMsg);
					if(rtnMsg!=null){
						// The response is read as key=value pairs split on '|'; the value is
						// everything after the first '=', so a=b=c gives key a and value b=c.
						for(String i :rtnMsg.split("\\|")){
							if(i!=null && !"".equals(i))
							rMap.put(i.substring(0, i.indexOf("=")), i.substring(i.indexOf("=")+1));
						}
						// RC00 stores the returned userId as the treaty number with status 1, RC30
						// marks status 2, and any other code marks status 0 with respDesc as the
						// failure reason.
						if("RC00".equals(rMap.get("respCode"))){//代表交易成功
							sSql = "update Third_deduct_agreement set treatyno=?,treatystatus='1' where sendorderno=? ";
							list.add(0, rMap.get("userId"));
							list.add(1, sendOrderNo);
							String[] paras1 = new String[list.size()];
							for(int i=0;i<list.size();i++){
								paras1[i] = list.get(i);
							}
							DBAction dBAction2 = new DBAction() ;
							int resultValue = dBAction2.executeUpdate(sSql, paras1, Conn);
							if(resultValue<0){
								throw new Exception("更新扣款协议失败1!");
							}
							list.clear();
						}else if("RC30".equals(rMap.get("respCode"))) {
							//0：失败 1：成功 2：处理中
							sSql = "update Third_deduct_agreement set treatystatus='2' where sendorderno=? ";
							String[] paras1 = new String[]{sendOrderNo};
							DBAction dBAction2 = new DBAction() ;
							int resultValue = dBAction2.executeUpdate(sSql, paras1, Conn);
							if(resultValue<0){
								throw new Exception("更新扣款协议失败2!");
							}
							logger.info("----证联开户处理中----"+"借据号："+putoutno+","+rMap.get("respDesc"));
						}else {
							sSql = "update Third_deduct_agreement set treatystatus='0',failreason=? where sendorderno=? and channel='ZL'";
							String[] paras1 = new String[]{String.valueOf(rMap.get("respDesc")), sendOrderNo};
							DBAction dBAction2 = new DBAction() ;
							int resultValue = dBAction2.executeUpdate(sSql, paras1, Conn);
							if(resultValue<0){
								throw new Exception("更新扣款协议失败3!");
							}
						}
					}else {
						// With no response, the inserted row keeps a null treaty status and is
						// committed as it is.
						logger.info("----证联开户返回失败----"+"借据号："+putoutno+","+sdf.format(d));
					}
				}
				// Committing per loan keeps earlier loans' results even if a later one fails.
				Sqlca.conn.commit();
			} catch (Exception e) {
				// Each failed loan adds one table row with its loan number, borrower, request
				// number and exception message.
				sbMessage.append("<tr><td width=\"140\">"+putoutno+"</td><td width=\"140\">"+userName+"</td><td width=\"140\"></td><td width=\"140\">"+sendOrderNo+"</td><td width=\"560\">"+e.getMessage()+"</td></tr>");//邮件
				Sqlca.conn.rollback();
				e.printStackTrace();
			}
		}
		if(rs!=null)rs.close();	
		
		// Mail is sent only when at least one loan failed.
		if(sbMessage.length()!=0){
			HashMap<String,String> mailUtil=new HashMap<String, String>();
			mailUtil.put("Subject", "【证联开户异常提醒邮件】");
			mailUtil.put("Description", emailTitle+sbMessage+footer);
			mailUtil.put("ToAddress", email);
			MailSender mailSender=new MailSender(mailUtil);
			mailSender.mailSend();
		}
		
		Sqlca.conn=null;
		// Returns null whatever the outcome.
		return null;	
	}

}
