/*
 * Runs as a scheduled job in two steps that pass data to each other through the savepath column of
 * this task's timertaskdriver row. The first step reads the comma-separated ids saved on an
 * earlier run and fetches each id's results over HTTP. It cuts a location out of each result's
 * text, writes it to phonecallrecord, then clears savepath. The second step sends up to 200
 * numbers that still lack a location, four per GET request, and stores the returned ids in
 * savepath for the next run. Errors are printed and not rethrown.
 */
package com.velvora.app.linkBank;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.TimerTask.TimeO;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class QueryPhoneArea extends TimeO{

	//任务编号
	private static final String TASK_SERIALNO = "20171013001";

	@Override
	public String runOP(Connection connection) throws Exception {
		try{
			Transaction tx = new Transaction(connection);
			// With auto-commit on, each update commits alone, so a failure partway keeps the rows
			// already written.
			tx.conn.setAutoCommit(true);
			//1、查询爬虫数据结果
            System.out.println("********** 开始查询爬虫数据结果······ **********");
			// Reading runs before posting, so ids saved by postCompanyInfo are fetched on a later
			// run, not this one.
			getData(tx);
            System.out.println("********** 查询爬虫数据结果完成！ **********");
			//2、上传企业信息到服务器
            System.out.println("********** 开始上传企业信息到服务器······ **********");
            postCompanyInfo(tx);
            System.out.println("********** 上传企业信息到服务器完成！ **********");
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/** 步骤一 查询爬虫数据结果 */
	private String getData(Transaction tx) {
		try{
			//任务id
			String tasks = "10000003@10000004@10000005@10000006";
			//爬虫数据id
			String id = tx.getString("select savepath from timertaskdriver where serialno='"+TASK_SERIALNO+"'");
			String phoneArea = "";
			String phone = "";
			
			// A null or empty savepath skips both fetching and the clearing update.
			if(id != null && !"".equals(id)){
				// Because split drops trailing empty strings, a stored value of "12,34," yields
				// just "12" and "34".
				List<String> idlist = new ArrayList<String>(Arrays.asList(id.split(",")));
				for(String newid:idlist){
					String request_url = EnvTools.getProperty("REPTILE_URL")+"/get_data?id="+newid;
					JSONObject response_data = httpRequest(request_url);
					System.out.println("爬虫返回数据："+response_data.toJSONString());
					if(response_data.getBooleanValue("is_success")){
						for(Object data:response_data.getJSONArray("data")){
							JSONObject current_data = (JSONObject) data;
							try{
								phone = current_data.getString("search_content");//手机号
								// The check is a substring match against the @-joined task list; a
								// null source makes contains throw, which the catch below turns
								// into the default location.
								if(tasks.contains(current_data.getString("source")) && current_data.getBooleanValue("is_success")){
									phoneArea = current_data.getString("extra_information").trim();
									if(phoneArea!=null && !"".equals(phoneArea)){
										System.out.println("********** 手机号："+phone+"，归属地："+phoneArea+" **********");
										//按返回文本的格式截取归属地
										if(phoneArea.contains("电话")){
											phoneArea = phoneArea.substring(17, phoneArea.indexOf("被")-1).trim();
										}else{
											if(phoneArea.contains("被")){
												phoneArea = phoneArea.substring(phoneArea.indexOf(" ")+1, phoneArea.indexOf("被")-1).trim();
											}else{
												phoneArea = phoneArea.substring(phoneArea.indexOf(" ")+1, phoneArea.lastIndexOf(" ")).trim();
											}
										}
										
									}
								}
							}catch(Exception e){
								// Any failure while reading or cutting the text, such as a missing
								// marker or null extra_information, falls back to the default.
								System.out.println("********** 手机号："+phone+" 获取归属地失败，设置归属地为“中国”！ **********");
								phoneArea = "中国";
							}
							// Items whose source is not in the list or that are unsuccessful also
							// reach here with an empty value, so every returned item updates its
							// phone rows.
							if("".equals(phoneArea)){
								phoneArea = "中国";
							}
							//更新数据库中手机号的归属地
							tx.executeSQL("update phonecallrecord set phoneArea='"+phoneArea.replace("'", "''")+"' where phone='"+String.valueOf(phone).replace("'", "''")+"'");
							// Resetting keeps one item's values from leaking into the next.
							phoneArea = "";
							phone = "";
						}
					}
				}//for idlist
				//爬虫id赋空值
				tx.executeSQL("update timertaskdriver set savepath='' where serialno='"+TASK_SERIALNO+"'");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/** 步骤二 上传企业信息到服务器 */
	private void postCompanyInfo(Transaction tx) {
		String company_id = "";
		try {
			// The identification_code is the current time in milliseconds.
			String request_url = EnvTools.getProperty("REPTILE_URL")+"/post_company_information?identification_code="+new Date().getTime()+"&company_name=示例公司";
			//获取要上传的数据
			String sql = "select phone from phonecallrecord where length(phone)=11 and phone like '1%' and phonearea is null";//获取未存储地址手机号
			ASResultSet rs = tx.getASResultSet(sql);
			
			List<String> contactlist = new ArrayList<String>();
			while(rs.next()){
				contactlist.add(DataConvert.toString(rs.getString("phone")));
				// At most 200 numbers are sent per run.
				if(contactlist.size()==200){//每次最多取200条
					break;
				}
			}
			System.out.println("********** 号码列表长度："+contactlist.size()+" **********");

			//将手机号拼接到请求url中
			JSONObject response_data = new JSONObject();
			for (int i = 0; i < contactlist.size(); i++) {//向url添加一条上传的数据
				// Parameter names rotate by position: index 0 is mobile_phone, 1 is hr_phone, 2 is
				// relatives_phone, 3 is other_phone.
				switch ((i+1)%4) {
				case 0:
					request_url = request_url + "&other_phone="+contactlist.get(i);
					break;
				case 1:
					request_url = request_url + "&mobile_phone="+contactlist.get(i);
					break;
				case 2:
					request_url = request_url + "&hr_phone="+contactlist.get(i);
					break;
				case 3:	
					request_url = request_url + "&relatives_phone="+contactlist.get(i);
					break;
				default:
					break;
				}
				// With six numbers, requests go out at i=3 carrying four numbers and at i=5
				// carrying two.
				if((i+1)%4==0 || i == contactlist.size()-1){//每满4条或到最后一条时发送请求
					response_data = httpRequest(request_url);
					System.out.println("上传企业信息到服务器结果："+response_data);
					if(response_data.getBooleanValue("is_success")){//表明爬虫返回成功结果
						// Ids build up as "a,b,"; the trailing comma is dropped by the split when
						// they are read back.
						company_id = company_id + response_data.getString("data")+",";
					}
					// Each batch starts from a fresh base URL with a new timestamp.
					request_url = EnvTools.getProperty("REPTILE_URL")+"/post_company_information?identification_code="+new Date().getTime()+"&company_name=示例公司";
				}
			}//for
			
			//爬虫数据id存入定时任务记录中
			System.out.println("爬虫id："+company_id);
			// If no batch succeeded, an empty string is stored and the next run's first step does
			// nothing.
			tx.executeSQL("update timertaskdriver set savepath='"+company_id.replace("'", "''")+"' where serialno='"+TASK_SERIALNO+"'");
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}

	/**
	 * http get请求
	 */
	private JSONObject httpRequest(String request_url) throws Exception{
		System.out.println("爬虫url："+request_url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(request_url); 
		HttpResponse response = httpClient.execute(httpGet);
		JSONObject jsonObject = null;
		// Any status other than 200 leaves the result null.
		if(response.getStatusLine().getStatusCode()==200){
			//解码
			String result = URLDecoder.decode(EntityUtils.toString(response.getEntity()),"UTF-8");
			jsonObject = JSONObject.parseObject(result);
		}else{
			System.out.println("get请求失败:"+ request_url);
		}
		return jsonObject;
	}

}
