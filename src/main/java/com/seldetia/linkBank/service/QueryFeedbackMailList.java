/*
 * Bizlet that fetches a mailbox's message list from the mail platform at DSMP_URL and returns it
 * as a hand-built JSON string of the form {"total":n,"rows":[...]}. It reads the EmailAddress,
 * StartTime, EndTime and QueryType attributes and sends them as URL query parameters. When the
 * reply code is "00", it looks up the partner name configured for that address in
 * PendingLoanMail_config and adds it to every row. Each text field passes through either
 * jsonEscape or base64Encode, and any other reply code yields an empty string.
 */
package com.seldetia.linkBank.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

public class QueryFeedbackMailList extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {		
		String sEmail = DataConvert.toString((String)this.getAttribute("EmailAddress"));
		String sStartTime = DataConvert.toString((String)this.getAttribute("StartTime"));
		String sEndTime = DataConvert.toString((String)this.getAttribute("EndTime"));
		String sQueryType = DataConvert.toString((String)this.getAttribute("QueryType"));
		String sRet = "";
		String sPartnerName = "";
		//格式化时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sAnyLoanPostURL = EnvTools.getProperty("DSMP_URL");
		String url="";
		JSONObject jsonRet = null;
		
		// QueryType "R" selects getReceiveEmailList.do. Any other value, including an empty one,
		// selects getEmailList.do.
		if("R".equals(sQueryType)){
			url = sAnyLoanPostURL + "/getReceiveEmailList.do";							
		}else{
			url  =   sAnyLoanPostURL + "/getEmailList.do";	
		}
		url = url + "?EmailAddress=" + sEmail;
		// Only spaces are percent-encoded, so a time in yyyy-MM-dd HH:mm:ss form has its date-time
		// space sent as %20. An empty start or end time leaves that parameter out of the URL.
		if(!"".equals(sStartTime)) url = url + "&StartTime=" + sStartTime.replace(" ", "%20");
		if(!"".equals(sEndTime)) url = url + "&EndTime=" + sEndTime.replace(" ", "%20");
		
		System.out.println("调用地址："+url);

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 120000);
		httpclient.getParams().setParameter("http.socket.timeout", 120000);

		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
		httppost.setHeader("Accept",MediaType.APPLICATION_JSON.toString());

		HttpResponse response = httpclient.execute(httppost);
		String responseEntity =EntityUtils.toString(response.getEntity(), "UTF-8");
		
		jsonRet = JSONObject.parseObject(responseEntity);
		System.out.println(
				DateTools.getCurrentOSTime() + " RESPONSE:" + jsonRet.toString());
		
		if(null != jsonRet){
			sRet = jsonRet.getString("code");
		}

		// Each element of the reply's data array becomes a Map, and the loop below reads keys such
		// as userName, toAddress, subject and createdDate from it.
		List<Map> attObjlist = JSON.parseArray(jsonRet.getString("data"), Map.class);	
		
		StringBuilder jsonBuf = new StringBuilder();
		// Only code "00" builds the list; for any other code jsonBuf stays empty and the method
		// returns "".
		if(sRet != null && !"".equals(sRet) && "00".equals(sRet)){
			String sqlPartnerName = "select partnername from PendingLoanMail_config where sender='"+sEmail.replace("'", "''")+"'";
			// The partner name is looked up once by sender address and repeated on every row. A
			// null result is written as an empty string.
			sPartnerName = Sqlca.getString(sqlPartnerName);
			jsonBuf.append("{\"total\":");
			jsonBuf.append(attObjlist.size());//总数
			jsonBuf.append(",\"rows\":[");		
			for(int i = 0; i < attObjlist.size(); i +=1)	{
				jsonBuf.append("{");
				jsonBuf.append("\"partnerName\":\"");
				jsonBuf.append((sPartnerName == null ) ? "" : sPartnerName);
				jsonBuf.append("\",");
				jsonBuf.append("\"senderAddress\":\"");
				// Address and attachment fields go through jsonEscape and stay readable. Subject,
				// content and attachment names are Base64-encoded so that line breaks and any
				// other characters cannot break the hand-built JSON.
				jsonBuf.append((attObjlist.get(i).get("userName") == null ) ? "" : jsonEscape(attObjlist.get(i).get("userName")));
				jsonBuf.append("\",");
				jsonBuf.append("\"receiverAddress\":\"");
				jsonBuf.append((attObjlist.get(i).get("toAddress") == null ) ? "" : jsonEscape(attObjlist.get(i).get("toAddress")));
				jsonBuf.append("\",");
				jsonBuf.append("\"copyToAddress\":\"");
				jsonBuf.append((attObjlist.get(i).get("toCarBonCopy") == null ) ? "" : jsonEscape(attObjlist.get(i).get("toCarBonCopy")));
				jsonBuf.append("\",");
				jsonBuf.append("\"subject\":\"");
				jsonBuf.append((attObjlist.get(i).get("subject") == null ) ? "" : base64Encode(attObjlist.get(i).get("subject").toString()));
				jsonBuf.append("\",");
				jsonBuf.append("\"content\":\"");
				jsonBuf.append((attObjlist.get(i).get("content") == null) ? "" : base64Encode(attObjlist.get(i).get("content").toString()));
				jsonBuf.append("\",");
				jsonBuf.append("\"attachFilesName\":\"");
				jsonBuf.append((attObjlist.get(i).get("attachFilesName") == null) ? "" : base64Encode(attObjlist.get(i).get("attachFilesName").toString()));
				jsonBuf.append("\",");
				jsonBuf.append("\"attachFiles\":\"");
				jsonBuf.append((attObjlist.get(i).get("attachFiles") == null) ? "" : jsonEscape(attObjlist.get(i).get("attachFiles")));
				jsonBuf.append("\",");
				jsonBuf.append("\"sendTime\":\"");
				// createdDate is read as epoch milliseconds, formatted as yyyy-MM-dd HH:mm:ss,
				// then Base64-encoded. Unlike the other fields it has no null check, so a row
				// without createdDate throws NullPointerException.
				jsonBuf.append(base64Encode(sdf.format(new Date(Long.parseLong(attObjlist.get(i).get("createdDate").toString())))));
				jsonBuf.append("\"");
				jsonBuf.append("}");
				// A comma follows every row except the last, so two rows give
				// {"total":2,"rows":[{...},{...}]}.
				if(i != attObjlist.size() - 1){
					jsonBuf.append(",");
				}
			}		
			jsonBuf.append("]}");
		}
		
		System.out.println(jsonBuf.toString());
		return jsonBuf.toString();
	}
	
	/**
	 * Line breaks are first replaced with the marker 《br/》: CRLF pairs on Windows hosts, lone LF
	 * on Linux hosts, and nothing on other systems. The text is then encoded as GBK bytes and
	 * Base64, so the reader must decode it as GBK. A null input returns null.
	 */
	private String base64Encode(String str) throws Exception{
		if (str != null) {
			String os = System.getProperty("os.name");
			if(os.toLowerCase().startsWith("windows")){
				str = str.replaceAll("\\r\\n" , "《br/》");
			} else if(os.toLowerCase().startsWith("linux")){
				str = str.replaceAll("\\n" , "《br/》");
			}
			return new String(Base64.encodeBase64(str.getBytes("GBK")));
		}else{
			return null;
		}
	}
	
	/**
	 * Serializes String.valueOf(o) as a JSON string and strips the surrounding quotes, leaving
	 * only the escaped body; for example, a"b becomes a\"b.
	 */
	private String jsonEscape(Object o) {
		String s = JSON.toJSONString(String.valueOf(o));
		return s.substring(1, s.length() - 1);
	}

}
