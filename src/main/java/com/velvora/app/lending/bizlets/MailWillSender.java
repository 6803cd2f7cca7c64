/*
 * Sends a mail described by a string map, either over SMTP through SimpleMailSender or as a JSON
 * request to an HTTP mail platform. The constructor stores the map and, through init, fills server
 * host, port and link from environment properties. mailSendWill then copies the sender,
 * recipients, subject, body and attachment from the map into the shared MailSenderInfo and picks a
 * route by the sender address. The outcome is "succeed", "failure" or the platform's own result
 * code.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.linkBank.service.MailSendHttpService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailWillSender{
	/**
	 * Holds the caller's values under keys such as FromAddress, PassWord, ToAddress,
	 * ToCarbonCopyAddress, Subject, Description and AttachFileNames.
	 */
	private HashMap hashMap = null;
	private SimpleMailSender sms;
	private MailSenderInfo mailInfo;
	

	public static void main(String[] args) {
		
		MailSenderInfo mailInfo = new MailSenderInfo();
		mailInfo.setMailServerHost("mail.corp.example");
		mailInfo.setMailServerPort("25");
		mailInfo.setValidate(true);
		mailInfo.setUserName("sender@corp.example");
		mailInfo.setPassword("<password>");
		mailInfo.setFromAddress("sender@corp.example");
		List toaddress = new ArrayList();
		toaddress.add("sender@corp.example");
		toaddress.add("recipient1@corp.example");
		mailInfo.setToAddress(toaddress);
		mailInfo.setSubject("测试邮件,请忽略");
		mailInfo.setContent("测试邮件,请忽略");
		System.out.println("----------------是否已经进来-------------------");
		List toCarBonCopy = new ArrayList();
		toCarBonCopy.add("recipient2@corp.example");
		toCarBonCopy.add("recipient3@corp.example");
		System.out.println("----------------toCarBonCopy-------------------"+ toCarBonCopy);
		mailInfo.setToCarbonCopyAddress(toCarBonCopy);
		mailInfo.setLinkURL("http://www.hao123.com");    
		mailInfo.setAttachFileNames("D:/1439277291977.zip");
		System.out.println("----------------是否已经进来-------------------");
		SimpleMailSender sms = new SimpleMailSender();
		sms.sendWillMail(mailInfo);
	}
 
	public MailWillSender(HashMap<String, String> ht) {
		this.hashMap = ht;
		init();
	}
	private void init() {
		mailInfo = new MailSenderInfo();
		// A missing MAIL_SERVERHOST or MAIL_SERVERPORT property makes trim throw, so construction
		// fails.
		mailInfo.setMailServerHost(EnvTools.getProperty("MAIL_SERVERHOST").trim());
		mailInfo.setMailServerPort(EnvTools.getProperty("MAIL_SERVERPORT").trim());
		mailInfo.setValidate(true);
		mailInfo.setLinkURL("http://prd.corp.example:30069/DSPM/logon.html");
	}
	//得到邮件收件人地址，多个地址用分号区分
	public ArrayList<String> getMutioMailList(String sAllAddress){
		// Null input gives null, not an empty list.
		if(sAllAddress==null) return null;
		String[] sMails = sAllAddress.split(";");
		ArrayList<String> arr = new ArrayList<String>();
		for(int i=0;i<sMails.length;i++){
			if(sMails[i] != null && !sMails[i].equals("") && isMail(sMails[i].trim()) && !sMails[i].trim().equals(EnvTools.getProperty("MAIL_DOMAINNAME").trim())){
				arr.add(sMails[i].trim());
			}
		}
		return arr;
	}
	
	
	
	public String mailSendWill() {
		String sReturn = "";
		sms = new SimpleMailSender();
		try {
			 
			// The sender address doubles as the SMTP login name.
			mailInfo.setUserName(this.getAttribute("FromAddress", ""));
			mailInfo.setPassword(this.getAttribute("PassWord", ""));
			mailInfo.setFromAddress(this.getAttribute("FromAddress", ""));
			mailInfo.setToAddress(this.getMutioMailList(this.getAttribute("ToAddress","")));
			mailInfo.setSubject(this.getAttribute("Subject", ""));
			mailInfo.setContent(this.getAttribute("Description", ""));
			mailInfo.setToCarbonCopyAddress(this.getMutioMailList(this.getAttribute("ToCarbonCopyAddress","")));
			System.out.println("---11==-"+ this.getAttribute("FromAddress", "")
					+ "---333----" + this.getAttribute("ToAddress", ""));
			
			mailInfo.setAttachFileNames(this.getAttribute("AttachFileNames", ""));//赋值附件路径
			// Senders whose address contains ".cn" go through the HTTP platform; all others,
			// including a missing sender (the default ""), go through SMTP.
			if(mailInfo.getFromAddress().contains(".cn")){
				sReturn = sendMail();
			}else{
				boolean sent = sms.sendWillMail(mailInfo);

				if (sent) {
						sReturn = "succeed";
				} else {
						sReturn = "failure";
				}
			}
		} catch (Exception E) {
			E.printStackTrace();
			sReturn = "failure";
		}
		return sReturn;
	}

	/**
	 * 从HashMap中取值
	 * 
	 * @param key
	 * @return
	 */
	public String getAttribute(String key) {
		return (String) this.hashMap.get(key);
	}

	/**
	 * 从HashMap中取值 如果为空返回默认值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getAttribute(String key, String defaultValue) {
		String s = (String) this.hashMap.get(key);
		// Both null and "" fall back to the default, so an empty value is never returned unless
		// the default is empty.
		if ((s == null) || (s.equals("")))
			s = defaultValue;
		return s;
	}
	public boolean isMail(String mail){
		Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");  
        Matcher m = p.matcher(mail);  
        return m.matches();  
	}
	
	public String sendMail(){
		String sReturn = "";
		JSONObject request = new JSONObject();
		request.put("subject",mailInfo.getSubject());
		request.put("toAddress",getToaddress(mailInfo.getToAddress()));
		request.put("userName", mailInfo.getUserName());
		request.put("toBlindCarBonCopy", "");
		request.put("toCarBonCopy", getToaddress(mailInfo.getToCarbonCopyAddress()));
		request.put("content", mailInfo.getContent());
		String filePath = mailInfo.getAttachFileNames();
		// The file is copied into the file store as a new zip entry, and only its id is sent. The
		// name is taken from after the last "/" up to the first "." after it, so "D:/out/report.zip" gives
		// "report".
		if(!"".equals(filePath) && filePath != null){
			CommonFileStoreDAOStaticImpl commonFileStoreDAO = new CommonFileStoreDAOStaticImpl();
			// A new zip entry is created first and then filled from the local file, so the path
			// must point to a readable file on this host.
			String fileId = commonFileStoreDAO.newFile("f", "zip");
			commonFileStoreDAO.modifyFile(fileId, new File(filePath));
			request.put("attachFiles", fileId);
			// If no "." follows the last "/", indexOf returns -1 and substring throws, which
			// mailSendWill reports as "failure".
			request.put("attachFilesName", mailInfo.getAttachFileNames().substring(mailInfo.getAttachFileNames().lastIndexOf("/")+1, mailInfo.getAttachFileNames().indexOf(".", mailInfo.getAttachFileNames().lastIndexOf("/")+1)));
		}else{
			request.put("attachFiles", "");
			request.put("attachFilesName","");			
		}
		System.out.println("调用邮件平台参数："+ request.toJSONString());
		// 执行post请求发送邮件
		JSONObject res = null;
		// If doPost throws, res stays null and the getString call below throws in turn.
		try{
			res = MailSendHttpService.doPost(request);
		}catch(Exception E){
			E.printStackTrace();
		}
		String code = res.getString("code");
		// Platform code "00" maps to "succeed"; any other code, or null, is returned as is.
		if("00".equals(code)){
			sReturn = "succeed";
		}else{
			sReturn = code;
		}
		return sReturn;
	}
	
	//将地址列表拼接为分号分隔的字符串
	public String getToaddress(List toaddress){
		String sReturn = "";
		if(toaddress!=null){
			for(int i=0;i<toaddress.size();i++){
				// Each address is followed by ";", so [a, b] gives "a;b;"; a null or empty list
				// gives "".
				sReturn = sReturn + toaddress.get(i)+";";
			}
			return sReturn;
		}else{
			return sReturn;
		}
	}
}
