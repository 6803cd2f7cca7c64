/*
 * Sends one text message through the OpenApi and DataApi client and records the outcome in
 * Message_Info inside the caller's transaction. Both public send methods follow the same steps:
 * load account settings from a properties file, initialise both APIs, check the remaining balance,
 * send once, and insert one row per returned result. They differ only in the property keys they
 * read, with the inner variant reading keys suffixed "_Main". The returned string starts with
 * "false" and gains "@" plus an error message on failure; a completed send returns "Success@发送成功".
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.shcm.bean.BalanceResultBean;
import com.shcm.bean.SendResultBean;
import com.shcm.send.DataApi;
import com.shcm.send.OpenApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class SenderMasage 
{
	/**
	 * 发送短信
	 * @param mobilePhone 手机
	 * @param message 短信内容
	 * @param customerName 接收人姓名
	 * @param tran

	 * @throws Exception 
	 */
	public String sendMassage(String mobilePhone,String message,String customerName,Transaction tran) throws Exception
	{
		String OpenUrl = "";
		String DataUrl = "";
		String account = "";
		String authkey = "";
		String path = "";
		int cgid = 0;
		int csid = 0;
		String result="false";
		
		// The serial number and business date are fetched before the properties are read, so they
		// are obtained even when sending later fails.
		String serialNo = DBFunction.getSerialNo("MESSAGE_INFO", "SerialNo", "RL", null);
		String inputDate=SystemConfig.getBusinessDate(tran.conn);

		
		Properties props = new Properties();
		// 创建输入流对象
		FileInputStream fis = new FileInputStream(
				"/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
		try {
			
			props.load(fis);
			
			// A missing key makes trim throw a NullPointerException, and a non-numeric cgid or
			// csid throws NumberFormatException; neither is caught here.
			OpenUrl = props.getProperty("OpenUrl").trim();
			DataUrl = props.getProperty("DataUrl").trim();
			account = props.getProperty("account").trim();
			authkey = props.getProperty("authkey").trim();
			cgid = Integer.parseInt(props.getProperty("cgid"));
			csid = Integer.parseInt(props.getProperty("csid"));
			
			OpenApi.initialzeAccount(OpenUrl, account, authkey, cgid, csid);
			DataApi.initialzeAccount(DataUrl, account, authkey);
			BalanceResultBean bal = OpenApi.getBalance();
			// A null balance reply ends the call as "false@" plus a fixed message, with nothing
			// written to Message_Info.
			if(bal == null)
			{
				result +="@获取可用余额时发生异常";	
				return result;
			}
			
			System.out.println("可用条数: "+bal.getRemain()+"======"+bal.getResult()+"=============="+bal.getErrMsg());
			// A result below 1 means the balance query failed, for example "false@" plus the API
			// error text.
			if(bal.getResult() < 1){
				System.out.println("获取可用余额失败: " + bal.getErrMsg()); 
				result +="@"+bal.getErrMsg();	
				return result;
			}
			System.out.println("可用条数: " + bal.getRemain());
			
			
		List<SendResultBean> sendMessage = sendOnce(mobilePhone,message);
			
			
			// When the API returns null or an empty list, no row is written and the result stays
			// "false".
			if(null != sendMessage){
				for(SendResultBean res : sendMessage){
					if(res.getResult() < 1){
						// A failed result is stored with SucFlag '2' and an empty remaining count,
						// and the method returns at once, so any later results are not recorded.
						tran.executeSQL("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime)  " +
								"values('"+serialNo+"','"+inputDate+"','"+sqlText(customerName)+"','"+sqlText(mobilePhone)+"','"+sqlText(message)+"','','2','"+inputDate+"')");
						
						System.out.println("发送提交失败: " + res.getErrMsg());
						result+="@"+res.getErrMsg();	
						return result;
					}
					// A successful result is stored with SucFlag '1' and the remaining count
					// reported by the API; the business date fills both InputDate and SendTime.
					tran.executeSQL("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime)  " +
							"values('"+serialNo+"','"+inputDate+"','"+sqlText(customerName)+"','"+sqlText(mobilePhone)+"','"+sqlText(message)+"','"+res.getRemain()+"','1','"+inputDate+"')");
					result="Success@发送成功";	
					System.out.println("发送成功: "+"消息编号<"+res.getMsgId()+"> 总数<"+res.getTotal()+"> 余额<"+res.getRemain()+">");
				}
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
			// Only read failures inside the try land here and return "false"; the stream is still
			// closed by the finally block.
			return result;
		} finally {
			// 流关闭
			if (fis != null) {
				fis.close();
			}
		}
		
		return result;
	}
	
	
	/**
	 * 内部发送短信
	 * @param mobilePhone 手机
	 * @param message 短信内容
	 * @param customerName 接收人姓名
	 * @param tran

	 * @throws Exception 
	 */
	public String sendMassageByInner(String mobilePhone,String message,String customerName,Transaction tran) throws Exception
	{
		String OpenUrl = "";
		String DataUrl = "";
		String account = "";
		String authkey = "";
		String path = "";
		int cgid = 0;
		int csid = 0;
		String result="false";
		
		String serialNo = DBFunction.getSerialNo("MESSAGE_INFO", "SerialNo", "RL", null);
		String inputDate=SystemConfig.getBusinessDate(tran.conn);

		
		Properties props = new Properties();
		// 创建输入流对象
		FileInputStream fis = new FileInputStream(
				"/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
		try {
			
			props.load(fis);
			
			// The settings and flow are the same as sendMassage, except that every key carries the
			// "_Main" suffix.
			OpenUrl = props.getProperty("OpenUrl_Main").trim();
			DataUrl = props.getProperty("DataUrl_Main").trim();
			account = props.getProperty("account_Main").trim();
			authkey = props.getProperty("authkey_Main").trim();
			cgid = Integer.parseInt(props.getProperty("cgid_Main"));
			csid = Integer.parseInt(props.getProperty("csid_Main"));
			
			OpenApi.initialzeAccount(OpenUrl, account, authkey, cgid, csid);
			DataApi.initialzeAccount(DataUrl, account, authkey);
			BalanceResultBean bal = OpenApi.getBalance();
			if(bal == null)
			{	
				result +="@获取可用余额时发生异常";	
				return result;
			}
			
			System.out.println("可用条数: "+bal.getRemain()+"======"+bal.getResult()+"=============="+bal.getErrMsg());
			if(bal.getResult() < 1){
				System.out.println("获取可用余额失败: " + bal.getErrMsg());  
				result +="@"+bal.getErrMsg();	
				return result;
			}
			System.out.println("可用条数: " + bal.getRemain());
			
			
		List<SendResultBean> sendMassage = sendOnce(mobilePhone,message);
			
			
			if(null != sendMassage){
				for(SendResultBean res : sendMassage){
					if(res.getResult() < 1){
						tran.executeSQL("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime)  " +
								"values('"+serialNo+"','"+inputDate+"','"+sqlText(customerName)+"','"+sqlText(mobilePhone)+"','"+sqlText(message)+"','','2','"+inputDate+"')");
						
						System.out.println("发送提交失败: " + res.getErrMsg());
						result+="@"+res.getErrMsg();	
						return result;
					}
					tran.executeSQL("insert into Message_Info(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime)  " +
							"values('"+serialNo+"','"+inputDate+"','"+sqlText(customerName)+"','"+sqlText(mobilePhone)+"','"+sqlText(message)+"','"+res.getRemain()+"','1','"+inputDate+"')");
					result="Success@发送成功";	
					System.out.println("发送成功: "+"消息编号<"+res.getMsgId()+"> 总数<"+res.getTotal()+"> 余额<"+res.getRemain()+">");
				}
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
			return result;
		} finally {
			// 流关闭
			if (fis != null) {
				fis.close();
			}
		}
		
		return result;
	}
	
	/**
	 * 发送一条短信
	 * @param moblie 手机号
	 * @param content 发送内容
	 * @throws Exception
	 */
	public static List<SendResultBean> sendOnce(String moblie,String content) throws Exception{
		// The three extra arguments are passed as fixed values (0, 0, null) on every call.
		return OpenApi.sendOnce(moblie, content,0,0, null);
	}
	
	/**
	 * SQL字符串字面量中的单引号转义
	 */
	private static String sqlText(String value)
	{
		// A single quote is doubled so that the value fits inside a SQL string literal, so "a'b"
		// becomes "a''b". String.valueOf turns a null value into the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
