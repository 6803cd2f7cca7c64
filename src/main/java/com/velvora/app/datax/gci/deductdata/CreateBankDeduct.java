/*
 * Builds a bank deduction batch for one loan line: on the configured day it selects unpaid
 * installments due on or before the setup deduct date, stores each one as a file_trans row, joins
 * the rows into delimited text, uploads that text to a file store and posts the share result to a
 * message URL. execute calls base init, initPara and checkDate, then fileSource. fileSource calls
 * insertFileTrans and then fileDateSource, which calls sendMessages. The file body builds up in
 * the instance field sb. Exceptions from the query, upload and send steps are rethrown, and
 * execute turns them into status 2.
 */
package com.velvora.app.datax.gci.deductdata;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.filestore.impl.SendInformation;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class CreateBankDeduct extends CommonExecuteUnit {
	
	/**
	 * Only rows whose loan_balance.lineid equals this value are selected; it is concatenated
	 * straight into the SQL text.
	 */
	private String ZYBankLineId = "RL20170912000001";
	
	//分隔符
	private String separator;
	
	//topic
	private String topic;
	
	//是否Windows环境
	private String isWin;
	
	//环境下载地址
	private String environUrl;
	
	//文件存储时长
	private String storageTime;
	
	//环境文件后缀
	private String enviSuffix;
	
	//代扣日（每月几号），isFalse表示不校验
	private String initDate;
	
	//消息发送地址
	private String sendUrl;
	
	/**
	 * Holds the generated file body; fileDateSource appends every row to it and uploads its full
	 * contents.
	 */
	private StringBuffer sb = new StringBuffer();

	/**
	 * Returns 1 when the unit is skipped, when today is not the deduct day, or after a successful
	 * run, and 2 after any exception, which also releases resources. initPara runs before the skip
	 * check, so properties are loaded either way.
	 */
	public int execute() {
		try {
			String	isSkip = super.init();
			initPara();
			if (isSkip.equalsIgnoreCase("skip")){
				return 1;
			}
			// A false result ends the run with status 1 and no file; for example, initDate "15"
			// lets only a deductDate on day 15 through.
			if(!checkDate(initDate)){
				return 1;
			}
			System.out.println("*******开始生成银行代扣文件********");
			fileSource();
			System.out.println("*******生成银行代扣文件结束********");
			
			unitStatus = 1;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;
	}
	
	private void fileSource(){
		String sBaseSql; // 主SQL
		
		// deductDate uses the yyyy/MM/dd form that checkDate parses; removing the slashes gives
		// the compact day passed to fileDateSource.
		String deductDay = deductDate.replace("/", "");
		
		// needPayAmount is the scheduled principal, interest, both fines, payamount1 and both
		// interest-on-fine amounts, minus what was actually paid of each. The not-exists clause
		// skips a bill and term already in file_trans with a deduct_status other than '0', so
		// terms recorded only with status '0' can be picked again.
		sBaseSql =  
			"select lb.lineid,ls.putoutno as billNo,bp.uplserialno,bp.applyserialno,ii.certid,lb.customername,ls.sterm,ls.paydate, " +
			" (ls.DCPAYCORP+ls.DCPAYINTE+ls.DCPAYOUTFINE+ls.DCPAYINNERFINE" +
			"+ls.payamount1 " +
			"-ls.DCACTUALCORP-ls.DCACTUALINTE-ls.DCACTUALOUTFINE-ls.DCACTUALINNERFINE" +
			"-ls.actualpayamount1 " +
			"+ls.payoutintefine-ls.actualoutintefine " +
			"+ ls.payinnerintefine-ls.actualinnerintefine " +
			") as needPayAmount," +
			" '0' as payAmountTotal,bp.accountrepaybankid,lb.deductaccno" +
			" from loanback_status ls,business_putout bp,loan_balance lb,ind_info ii where ls.putoutno=bp.serialno and ls.putoutno=lb.putoutno and " +
			" lb.customerid=ii.customerid and ls.payoffflag='0' and ls.paydate<=(select curdeductdate from ploan_setup) and lb.lineid='"+ZYBankLineId+"' and lb.commonflag is null " +
			"and not exists(select 1  from file_trans ft where ls.putoutno=ft.bill_no and ls.sterm=ft.loan_term " +
			"and ft.deduct_status !='0') " +
			" order by ls.putoutno,ls.sterm";
			
		
		// Gives the file_trans columns in one order, used both for the INSERT parameters (index j
		// binds parameter j+1) and for the field order of each output line.
		String[] fields_EN = new String[]{ "serial","system_code","batch_no","business_type","trans_date","bill_no","contract_no","apply_no","customer_name","customer_cert_id","loan_term","need_pay_date","pay_date","need_pay_amount","pay_amount_total","repay_account_bank","repay_account","remark"};
		
		PrintWriter out = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			try{
				ps = connection.prepareStatement(sBaseSql);
				rs = ps.executeQuery();
				
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				while(rs.next()){
					String serial = DBFunction.getSerialNo("file_trans", "serial", "", null);
					String needPayAmount= rs.getString("needPayAmount");
					// Null, empty or exactly "0" amounts are skipped; a text such as "0.00" is not
					// equal to "0" and is kept.
					if(StringUtils.isEmpty(needPayAmount)|| "0".equals(needPayAmount)){
						continue;
					}
					Map<String,String> map = new HashMap<String,String>();
					//serial
					map.put(fields_EN[0], serial);
					//system_code
					map.put(fields_EN[1], "-");
					//batch_no
					map.put(fields_EN[2], "-");
					//business_type
					map.put(fields_EN[3], "fee");
					//trans_date
					map.put(fields_EN[4], deductDate);
					//bill_no
					map.put(fields_EN[5], rs.getString("billNo"));
					//contract_no
					map.put(fields_EN[6], rs.getString("uplserialno"));
					//apply_no
					map.put(fields_EN[7], rs.getString("applyserialno"));
					//customer_name
					map.put(fields_EN[8], rs.getString("customername"));
					//customer_cert_id
					map.put(fields_EN[9], rs.getString("certid"));
					//loan_term
					map.put(fields_EN[10], rs.getString("sterm"));
					//need_pay_date
					map.put(fields_EN[11], rs.getString("paydate"));
					//pay_date
					map.put(fields_EN[12], deductDate);
					//need_pay_amount
					map.put(fields_EN[13], rs.getString("needPayAmount"));
					//pay_amount_total
					map.put(fields_EN[14], rs.getString("payAmountTotal"));
					//repay_account_bank
					map.put(fields_EN[15], rs.getString("accountrepaybankid"));
					//repay_account
					map.put(fields_EN[16], rs.getString("deductaccno"));
					//remark
					map.put(fields_EN[17], "-");
					
					list.add(map);
				}
				// Rows are inserted before the upload, so the file_trans rows exist even if the
				// upload or send then throws.
				if(list.size()>0){
					System.out.println("*******写入公共环境开始！********");
					//保存到数据库
					insertFileTrans(list,fields_EN);
					//文件写入文件环境
					fileDateSource(list,fields_EN,deductDay);
					System.out.println("*******写入公共环境结束！********");
				}else{
					System.out.println("*******写入公共环境成功！******写入记录0条");
				}
			}catch(Exception e){
				// Errors are printed here and rethrown, so execute sets status 2.
				System.out.println("*******写入公共环境失败！******"+e.getMessage());
				throw new RuntimeException(e);
			}finally {
				// A SQLException from closing reaches the outer handler, which only prints it, so
				// execute still reports success.
				if (rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
				if (out != null){
					out.flush();
					out.close();
				}
			}
		}catch(java.sql.SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each row gets its own prepared statement. A failure on one row is printed and the remaining
	 * rows are still tried, so the run is not failed by insert errors. String.valueOf stores a
	 * null field as the text "null".
	 */
	private void insertFileTrans(List<Map<String, String>> list,
			String[] fields_EN) {
		String insertSql = null;
		PreparedStatement ps = null;
		System.out.println("*************插入保存数据记录开始***************");
		for(Map<String, String> map:list){
			if(StringUtils.isNotEmpty(map.get(fields_EN[13])) && !"0".equals(map.get(fields_EN[13]))){
				insertSql = "insert into file_trans(" + "serial,system_code,batch_no,business_type,trans_date,bill_no,contract_no,apply_no,customer_name, customer_cert_id,loan_term,need_pay_date,pay_date,need_pay_amount,pay_amount_total,repay_account_bank,repay_account,remark"
						+ ")" + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				try{
					ps = connection.prepareStatement(insertSql);
					for(int j = 0;j<fields_EN.length;j++){
						ps.setString(j+1, String.valueOf(map.get(fields_EN[j])));
					}
					ps.execute();
					ps.close();
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
				
			}
		}
		System.out.println("*************插入保存数据记录结束***************");
	}
	
	/**
	 * Must run before checkDate, which reads initDate, and before fileDateSource, which needs
	 * separator, the store settings, topic and sendUrl.
	 */
	private void initPara(){
		this.separator = getProperty("separator");
		this.topic = getProperty("topic");
		this.isWin = getProperty("isWin");
		this.environUrl = getProperty("EnvironUrl");
		this.storageTime = getProperty("StorageTime");
		this.enviSuffix = getProperty("EnviSuffix");
		this.initDate = getProperty("initDate");
		this.sendUrl = getProperty("SendUrl");
	}
	
	/**
	 * 检查日期 日终时是否需要生成文件
	 * @param initDate 如果为isFalse，则直接跑批生成文件
	 * @return
	 */
	private boolean checkDate(String initDate){
		// "isFalse" turns the check off. Otherwise deductDate's day of month is compared with
		// initDate as an integer: "5" matches a deductDate ending in /05. A parse failure returns
		// false. A non-numeric initDate throws NumberFormatException, which execute turns into
		// status 2.
		SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd");
		if(initDate.equals("isFalse")){
			return true;
		};
		try {
			int day = format.parse(deductDate).getDate();
			if(Integer.valueOf(initDate)!=day){
				return false;
			}
			return true;
		} catch (ParseException e) {
			System.out.println("日期格式转换错误：{}"+e);
			return false;
		}
	}
	
	/**
	 * Each row becomes one line: the 18 fields in fields_EN order joined by separator, with a
	 * newline in place of a separator after the last field. A null field is written as "null".
	 */
	private void fileDateSource(List<Map<String, String>> list,
			String[] fields_EN,String deductDay) {
		for(Map<String,String> map : list){
			for(int j = 0;j<fields_EN.length;j++){
				if(j==fields_EN.length-1){
					sb.append(map.get(fields_EN[j])+"\n");
				}else{
					sb.append(map.get(fields_EN[j])+separator);
				}
			}
		}
		
		String sFileMD5 = "";
		
		boolean IsWinSystem = false;
		// Only the exact value "1" selects Windows mode.
		if("1".equals(this.isWin)){
			IsWinSystem = true;
		}
		
		try {
			logger.info("****文件写入环境开始****"+deductDate);
			
		    // The store client is obtained and initialised here, before newFile, modifyFile and
		    // shareFile use it.
		    SendInformation.getInstance();
		    CommonFileStoreDAOStaticImpl.getInstance(IsWinSystem, environUrl);
		    CommonFileStoreDAOStaticImpl.init();//初始化客户端   
				
			String sFileId = CommonFileStoreDAOStaticImpl.newFile( storageTime, enviSuffix);
			// The whole accumulated body is written into the new file as UTF-8 bytes.
			CommonFileStoreDAOStaticImpl.modifyFile( sFileId, sb.toString().getBytes("UTF-8"));
			// 1*60*60*24 = 86400 with read access. The returned share value, not sFileId, is what
			// gets sent as fileId.
			String shared =  CommonFileStoreDAOStaticImpl.shareFile( sFileId, 1*60*60*24, CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
			logger.info("文件上传返回信息："+shared);
			
			//获取代扣文件的fileId
			JSONObject json = new JSONObject();
			json.put("dataString", "");
			json.put("fileId", shared);
			String jsonString = json.toJSONString();
			
			Map<String, Object> getMap = new HashMap<String, Object>();
			getMap.put("topic", topic);
			getMap.put("jsonString", jsonString);

			boolean isSendSuccess = sendMessages(getMap);
			if(isSendSuccess){
				System.out.println("*******消息发送成功！******");
			}else{
				System.out.println("*******消息发送失败！******");
			}

			logger.info("****文件写入环境结束****"+deductDate);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("文件写入环境异常！");
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Posts {topic, jsonString} as JSON, where jsonString is itself JSON text carrying fileId, so
	 * the fileId sits inside a string field. The response is only printed. Any exception is
	 * wrapped and rethrown, so a failed send fails the run.
	 */
	private boolean sendMessages(Map<String, Object> getMap) {
		
		CloseableHttpClient httpclient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(sendUrl);
 
        String resStr = "";
        try {
            httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
            httpPost.setHeader("DSF-userId", "TEST");
            
            StringEntity stringEntity = new StringEntity(new JSONObject(getMap).toJSONString(),"UTF-8");//解决中文乱码问题    
            
            httpPost.setEntity(stringEntity);
            resStr = EntityUtils.toString(httpclient.execute(httpPost).getEntity(),"UTF-8");
            System.out.println("RESPONSE MSG:"+resStr);
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}
