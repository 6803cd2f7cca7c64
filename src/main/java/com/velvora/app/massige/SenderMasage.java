/*
 * Sends one SMS through SMSSendUtil and records the attempt in Message_Info using the caller's
 * transaction connection, returning "Success" or "false". All three methods follow the same steps
 * in order. They load the SMS credentials from a properties file into SMSSendUtil's static fields,
 * send the message, and take a new serial number and the business date. Then they insert one row
 * whose SucFlag is '1' when the send result starts with "OK" and '2' otherwise. They differ only
 * in where the properties come from and whether a sender user id is stored.
 */
package com.velvora.app.massige;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.SMSSendUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * 短信发送
*/
public class SenderMasage {
	
	/** 发送短信并记录发送历史
	 * @param phone 接收短信的电话号码
	 * @param content 短信内容
	 * @param customerName 接受短信的人
	 * @param transaction 访问数据库用到
	 * @return 提交成功返回"Success"，否则返回"false"
	 * @throws Exception
	 */
	public String sendMassage(String phone, String content, String customerName, Transaction transaction) throws Exception{
		// Stays "false" unless the success insert finishes; the catch below leaves it untouched.
		String flag = "false";
		try {
			Properties prop = new Properties();
			// Reads the properties from the classpath root; if the resource or the sms_username or
			// sms_password key is absent, a NullPointerException is thrown before anything is sent
			// and the method returns "false".
			InputStream in = getClass().getClassLoader().getResourceAsStream("sendMasage.properties");
			prop.load(in);
			// These are static fields, so the credentials assigned here stay in effect for every
			// other caller of SMSSendUtil until the next assignment.
			SMSSendUtil.username = prop.getProperty("sms_username").trim();
			SMSSendUtil.password = prop.getProperty("sms_password").trim();
			// The send happens before any database work, so a later failure of the serial number
			// lookup or the insert still leaves the message sent while the method returns "false".
			String msgId = DataConvert.toString(SMSSendUtil.sendSMS(phone,content));
			
			String serialNo = DBFunction.getSerialNo("MESSAGE_INFO", "SerialNo", "RL", null);
			// The same business date value fills both InputDate and SendTime in the inserted row.
			String checkDate=SystemConfig.getBusinessDate(transaction.conn);
			// Only a result beginning with "OK" counts as accepted; for example "OK:123" gives
			// SucFlag '1' and "Success", while any other text is stored with SucFlag '2'.
			if(msgId.startsWith("OK")){ // 提交成功
				PreparedStatement ps = transaction.conn.prepareStatement("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,Attribute1)  "
						+" values(?,?,?,?,?,'','1',?,?)");
				ps.setString(1, serialNo);
				ps.setString(2, checkDate);
				ps.setString(3, customerName);
				ps.setString(4, phone);
				ps.setString(5, content);
				ps.setString(6, checkDate);
				// The raw send result is kept in Attribute1 on both branches, so rejected rows
				// still show what the SMS service returned.
				ps.setString(7, msgId);
				ps.executeUpdate();
				ps.close();
				flag = "Success";
			}else{ // 提交失败
				// Rejected submissions are recorded too, with SucFlag '2'; SurplusMassage is
				// written as an empty string on every branch.
				PreparedStatement ps = transaction.conn.prepareStatement("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,Attribute1)  "
						+" values(?,?,?,?,?,'','2',?,?)");
				ps.setString(1, serialNo);
				ps.setString(2, checkDate);
				ps.setString(3, customerName);
				ps.setString(4, phone);
				ps.setString(5, content);
				ps.setString(6, checkDate);
				ps.setString(7, msgId);
				ps.executeUpdate();
				ps.close();
				System.out.println("发送提交失败: " + msgId);
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so despite the throws clause callers only
			// ever see the returned flag.
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Same flow as the four-argument overload, but each inserted row also stores senduserId in the
	 * SenduserId column as the eighth parameter.
	 */
	public String sendMassage(String phone, String content, String customerName, String senduserId, Transaction transaction) throws Exception{
		String flag = "false";
		try {
			Properties prop = new Properties();
			InputStream in = getClass().getClassLoader().getResourceAsStream("sendMasage.properties");
			prop.load(in);
			SMSSendUtil.username = prop.getProperty("sms_username").trim();
			SMSSendUtil.password = prop.getProperty("sms_password").trim();
			String msgId = DataConvert.toString(SMSSendUtil.sendSMS(phone,content));
			
			String serialNo = DBFunction.getSerialNo("MESSAGE_INFO", "SerialNo", "RL", null);
			String checkDate=SystemConfig.getBusinessDate(transaction.conn);
			if(msgId.startsWith("OK")){ // 提交成功
				PreparedStatement ps = transaction.conn.prepareStatement("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,Attribute1,SenduserId)  "
						+" values(?,?,?,?,?,'','1',?,?,?)");
				ps.setString(1, serialNo);
				ps.setString(2, checkDate);
				ps.setString(3, customerName);
				ps.setString(4, phone);
				ps.setString(5, content);
				ps.setString(6, checkDate);
				ps.setString(7, msgId);
				ps.setString(8, senduserId);
				ps.executeUpdate();
				ps.close();
				flag = "Success";
			}else{ // 提交失败
				PreparedStatement ps = transaction.conn.prepareStatement("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,Attribute1,SenduserId)  "
						+" values(?,?,?,?,?,'','2',?,?,?)");
				ps.setString(1, serialNo);
				ps.setString(2, checkDate);
				ps.setString(3, customerName);
				ps.setString(4, phone);
				ps.setString(5, content);
				ps.setString(6, checkDate);
				ps.setString(7, msgId);
				ps.setString(8, senduserId);
				ps.executeUpdate();
				ps.close();
				System.out.println("发送提交失败: " + msgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * Same flow as the four-argument overload, except the properties are read from a fixed
	 * file-system path instead of the classpath, with progress lines printed to standard output.
	 */
	public String sendMassageByApp(String phone, String content, String customerName, Transaction transaction) throws Exception{
		String flag = "false";
		try {
			Properties prop = new Properties();
			// If that file does not exist the constructor throws, which the catch turns into a
			// "false" result with nothing sent or recorded.
			FileInputStream in = new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
			System.out.println("加载此文件：/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
			prop.load(in);
			System.out.println("加载成功");
			SMSSendUtil.username = prop.getProperty("sms_username").trim();
			SMSSendUtil.password = prop.getProperty("sms_password").trim();
			System.out.println("------发送信息开始------");
			String msgId = DataConvert.toString(SMSSendUtil.sendSMS(phone,content));
			
			String serialNo = DBFunction.getSerialNo("MESSAGE_INFO", "SerialNo", "RL", null);
			String checkDate=SystemConfig.getBusinessDate(transaction.conn);
			System.out.println("------插入历史记录------");
			if(msgId.startsWith("OK")){ // 提交成功
				PreparedStatement ps = transaction.conn.prepareStatement("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,Attribute1)  "
						+" values(?,?,?,?,?,'','1',?,?)");
				ps.setString(1, serialNo);
				ps.setString(2, checkDate);
				ps.setString(3, customerName);
				ps.setString(4, phone);
				ps.setString(5, content);
				ps.setString(6, checkDate);
				ps.setString(7, msgId);
				ps.executeUpdate();
				ps.close();
				flag = "Success";
			}else{ // 提交失败
				PreparedStatement ps = transaction.conn.prepareStatement("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,Attribute1)  "
						+" values(?,?,?,?,?,'','2',?,?)");
				ps.setString(1, serialNo);
				ps.setString(2, checkDate);
				ps.setString(3, customerName);
				ps.setString(4, phone);
				ps.setString(5, content);
				ps.setString(6, checkDate);
				ps.setString(7, msgId);
				ps.executeUpdate();
				ps.close();
				System.out.println("发送提交失败: " + msgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}


}
