/*
 * Builds one HTML mail from a string map and sends it. The constructor runs init, which turns the
 * map's recipient lists, subject and description into a MailDTO, and turns environment properties
 * into a MailSession. mailSend then hands both to MailSenderImpl. The static getMail runs a query
 * and produces a comma-separated address string in the format that getMailList splits.
 */
package com.velvora.app.mail;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.pingan.worknet.mail.MailDTO;
import com.pingan.worknet.mail.MailSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailSend {

	/**
	 * Demo run: toList is empty, so init falls back to its default recipient, and cc and bcc stay
	 * null.
	 */
	public static void main(String[] args) {
		HashMap<String,String> hMap = new HashMap<String,String>();
		hMap.put("toList", "");
		hMap.put("ccList", null);
		hMap.put("bccList", null);
		hMap.put("Description","您的权限内有一笔零售信贷现场调查任务超时未处理，请及时处理！");
		hMap.put("Subject","邮件测试");
		hMap.put("LinkURL", "http://loan-stg.example/rcpm");
		MailSend mailSend = new MailSend(hMap);
		mailSend.mailSend();
	}
	

	/**
	 * Caller's map, read only through getAttribute; every value is cast to String there.
	 */
	private HashMap hashMap = null;
	private MailSenderImpl mailSenderImpl = null;
	private MailDTO mail = null;
	private MailSession session = null;

	/**
	 * init runs here, so mail and session are filled before mailSend can be called.
	 */
	public MailSend(HashMap<String,String> hashMap) {
		this.hashMap = hashMap;
		init();
	}
	
	//初始化
	private void init(){
		mail = new MailDTO();
		// Only toList has a default, used when the key is missing or empty; a null cc or bcc value
		// passes through getMailList as a null list.
		ArrayList<String> toList = getMailList(getAttribute("toList","notice@mail.example"));
		mail.setToList(toList);
		ArrayList<String> ccList = getMailList(getAttribute("ccList"));
		mail.setCcList(ccList);
		ArrayList<String> bccList = getMailList(getAttribute("bccList"));
		mail.setBccList(bccList);
		mail.setDescription(getAttribute("Description",""));
		mail.setSubject(getAttribute("Subject",""));
		
		session = new MailSession();
		session.setCharSet(EnvTools.getProperty("Mail.CharSet"));
		session.setProtocol(EnvTools.getProperty("Mail.Protocol"));
		session.setSmtpHost(EnvTools.getProperty("Mail.SmtpHost"));
		session.setFromBox(EnvTools.getProperty("Mail.FromBox"));
		// A non-empty LinkURL in the map overrides the Mail.LinkURL property.
		session.setHandlink(getAttribute("LinkURL",EnvTools.getProperty("Mail.LinkURL")));
		
	}
	
	//发送邮件
	public String mailSend(){
		String sReturn = "";
		// Each call uses a new sender; any exception is printed and turned into the "failure"
		// result instead of being thrown.
		mailSenderImpl = new MailSenderImpl();
		try {
			mailSenderImpl.setMailSession(session);
			mailSenderImpl.send(mail);
			sReturn =  "succeed";
		} catch (Exception ex) {
			ex.printStackTrace();
			sReturn =  "failure";
		} 
		return sReturn;
	}

	//从hashMap中取值
	public String getAttribute(String sKey){
		return (String)hashMap.get(sKey);
	}
	//从hashMap中取值
	public String getAttribute(String sKey,String sDefault){
		String sValue = (String)hashMap.get(sKey);
		// An empty string counts as missing, so it also takes the default.
		if(sValue == null || sValue.equals("")){
			sValue = sDefault;
		}
		return sValue;
	}

	//分离邮件
	public ArrayList<String> getMailList(String smailList){
		// Null input gives null, not an empty list.
		if(smailList==null)
			return null;
		// String.split drops trailing empty tokens, so a trailing comma adds nothing; empty tokens
		// between commas are skipped below.
		String[] smailArray = smailList.split(",");
		ArrayList<String> mailList = new ArrayList<String>();
		for(int i=0;i<smailArray.length;i++){
			// A token of only spaces passes the empty check, but trims to "" and then fails
			// isMail.
			if(smailArray[i]!= null && !smailArray[i].equals("") && isMail(smailArray[i].trim())){
				mailList.add(smailArray[i].trim());
			}
		}
		return mailList;
	}
	
	//时间转换
	public Date getDate(String sDate){
		Date date = null;
		if(sDate == null){
			date = new Date();
		}else{
			int Year = Integer.parseInt(sDate.substring(0,4));
			int Month = Integer.parseInt(sDate.substring(5,7));
			int Day = Integer.parseInt(sDate.substring(8,10));
			int Hour = Integer.parseInt(sDate.substring(11,13));
			int Minute = Integer.parseInt(sDate.substring(14,16));
			int Second = Integer.parseInt(sDate.substring(17,19));
			//Date的年份从1900起算，月份从0起算
			date = new Date(Year-1900,Month-1,Day,Hour,Minute,Second);
		}
		return date;
	}
	
	//判断有效邮件
    public boolean isMail(String address)  {
        // The local part and the domain are dot-separated runs of word characters or hyphens, and
        // the domain needs at least one dot.
        Pattern pattern = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        Matcher matcher = pattern.matcher(address);
        return matcher.matches();
     }
    
    /**
     * 根据员工的角色与部门,给指定员工发邮件
     * @param sRole 角色
     * @param sOrgID 部门
     * @param Sqlca
     * @return
     */
    public static String getMail(String sRole,String sOrgID,Transaction Sqlca){
    	// Each user ID is followed by a fixed domain and a comma. An empty role or org drops that
    	// filter, and single quotes are doubled inside the literals. The result is an empty string
    	// when no rows match, and null on any exception.
    	StringBuffer stf = new StringBuffer();
    	String sWhereClause = "";
    	if(sRole != null && !sRole.equals("")){
    		sWhereClause += " and UR.RoleID = '"+sRole.replace("'", "''")+"' ";
    	}
    	if(sOrgID != null && !sOrgID.equals("")){
    		sWhereClause += " and UI.BelongOrg = '"+sOrgID.replace("'", "''")+"' ";
    	}
    	ASResultSet rs = null;
    	try{
    		rs = Sqlca.getASResultSet("select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID "+sWhereClause);
    		while(rs.next()){
    			String sUserID = rs.getString("UserID");
    			if(sUserID != null && !sUserID.equals(""))
    				stf.append(sUserID+"@mail.example,");
    		}
    		// Reached only when no exception occurs.
    		rs.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}
    	
    	return stf.toString();
    }
    
}
