/*
 * Builds a deduction file for one line id. runOP reads configuration in initPara and calls
 * doFileCreate, which queries due, unpaid installments not yet sent and turns each one with a
 * non-zero amount into an 18-key map. The list goes first to insertFile, which stores each row in
 * file_trans, and then to fileDateSource, which writes all rows as separated lines into a new file
 * store file. fileDateSource then posts the new file id with the configured topic to sendUrl
 * through sendMessages. Failures are raised as BusinessException, which runOP logs and mails.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.sql.DBFunction;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HoldWithLujFile extends TimerBankFile {
	/**
	 * Holds the text of the generated file; fileDateSource only appends to it, so on one instance
	 * each call adds after what earlier calls wrote.
	 */
	private StringBuffer sb = new StringBuffer();	
	//文件下载路径
	private String fileUrl;
	//分割符
	private String separator;

	//存储期限（天为单位）
	private String storageTime;
	//自定义环境标记
    private String enviSuffix;   

    // 后缀：
    private String suffix;
    
	//消息队列中的主题
    private String topic;

	//发送地址：
	private String sendUrl;
	private String sBankCodeNo="";
	
	/**
	 * initPara runs outside the try, so its failures skip the mail. Only BusinessException is
	 * caught, logged and passed to the inherited sendMail; an SQLException from doFileCreate
	 * propagates, and the method returns null.
	 */
	public String runOP(Connection conn, String date,  String taskName, String sBankCodeNo, String taskNo, String taskStatus, String taskStartTime, String taskRemark,
			String emailAddress)throws Exception {
		initPara(sBankCodeNo);
		try {
			 doFileCreate(conn,date);
		} catch (BusinessException e) {
			logger.error("错误信息返回:"+e.getMessage());
			sendMail(date,taskName,e.getMessage(),conn,emailAddress);
		}	
		System.out.println("完成代扣生成文件操作");
		return null;
	}
	/**
	 * 初始化参数
	 * @param sBankCodeNo
	 */
	private void initPara(String sBankCodeNo){
		//分隔符
		this.separator = ReadBankConfigurationFile.getDR_Separator();
		//存储期限（天为单位）
	    this.storageTime = ReadBankConfigurationFile.getDR_StorageTime();
	    //自定义环境标记
	    this.enviSuffix = ReadBankConfigurationFile.getDR_EnviSuffix();	    
	    //主题
	    this.topic=ReadBankConfigurationFile.getDR_TOPIC();
		this.sendUrl=ReadBankConfigurationFile.getDR_SENDURL();
		//合作方编号
		this.sBankCodeNo=sBankCodeNo;	
		//取路径
		this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();	
		//取到后缀名:
		this.suffix = ReadBankConfigurationFile.getDR_Suffix();
	}
	
	
	/**
	 * 文件创建和数据存入存入操作
	 * @param conn
	 * @param sCurrentDate
	 * @throws SQLException
	 * @throws BusinessException
	 */
	private void doFileCreate(Connection conn,String sCurrentDate) throws SQLException, BusinessException {
		// Selects unpaid installments (payoffflag '0') of this line due on or before
		// ploan_setup.curdeductdate, for loans with commonflag null, leaving out any putout and
		// term already in file_trans with deduct_status other than '0'. needPayAmount is
		// payamount1 minus actualpayamount1, payAmountTotal is fixed at '0', and the putout/term
		// ordering sets the line order in the file.
		String sql="select lb.lineid,ls.putoutno as billNo,bp.uplserialno,"+
                   "bp.applyserialno,ii.certid,lb.customername,ls.sterm,ls.paydate,"+
                   "(ls.payamount1 -ls.actualpayamount1 ) as needPayAmount, "+
                   "'0' as payAmountTotal,bp.accountrepaybankid,lb.deductaccno "+
                   "from loanback_status ls,business_putout bp,loan_balance lb,ind_info ii"+
                   " where ls.putoutno=bp.serialno and ls.putoutno=lb.putoutno "+
                   "and lb.customerid=ii.customerid and ls.payoffflag='0' and ls.paydate<=(select curdeductdate from ploan_setup)"+
                   " and lb.lineid=? and lb.commonflag is null "+
                   "and not exists(select 1  from file_trans ft where ls.putoutno=ft.bill_no "+
                   "and ls.sterm=ft.loan_term and ft.deduct_status !='0')  order by ls.putoutno,ls.sterm";

        // currentDate is the slash-free form handed to fileDateSource; the maps store sCurrentDate
        // unchanged as both trans_date and pay_date.
        String currentDate=sCurrentDate.replace("/", "");
		PreparedStatement ps = null;
		
		/**记录存入sql用，hashmap对象的key*/
		final String[] key={"serial","system_code","batch_no","business_type",
				 "trans_date","bill_no","contract_no","apply_no",
				 "customer_name","customer_cert_id","loan_term",
				 "need_pay_date","pay_date","need_pay_amount","pay_amount_total",
				 "repay_account_bank","repay_account","remark"};
		ResultSet dataResultSet=null;
		// Each map holds the 18 keys in key order: insertFile uses those names as file_trans
		// columns and fileDateSource writes values in the same order, so reordering key changes
		// the file layout while inserts still match by name.
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		Map<String, String> map=null;
		String serialNo="";
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, this.sBankCodeNo);
			dataResultSet = ps.executeQuery();
			while (dataResultSet.next()) {			
					// A serial is fetched for every row before the amount check, including rows
					// that are then skipped.
					serialNo=DBFunction.getSerialNo("file_trans", "serial","", null);
					String needPayAmount=dataResultSet.getString("needPayAmount");
					//金额为0,不发扣款
					if(StringUtils.isEmpty(needPayAmount)|| "0".equals(needPayAmount)){
						// The test compares text, so only an empty value or the exact string "0"
						// is skipped.
						continue;
				    }else{
						map=new HashMap<String, String>();
						map.put(key[0], serialNo);
						// Fields with no data for this file are filled with "-", and business_type
						// is always "fee".
						map.put(key[1], "-");
						map.put(key[2], "-");
						map.put(key[3], "fee");
						map.put(key[4], sCurrentDate);
						map.put(key[5], dataResultSet.getString("billNo"));
						map.put(key[6], dataResultSet.getString("uplserialno"));
						map.put(key[7], dataResultSet.getString("applyserialno"));
						map.put(key[8], dataResultSet.getString("customername"));
						map.put(key[9], dataResultSet.getString("certid"));
						map.put(key[10], dataResultSet.getString("sterm"));
						map.put(key[11], dataResultSet.getString("paydate"));
						map.put(key[12], sCurrentDate);
						map.put(key[13], dataResultSet.getString("needPayAmount"));
						map.put(key[14], dataResultSet.getString("payAmountTotal"));
						map.put(key[15], dataResultSet.getString("accountrepaybankid"));
						map.put(key[16], dataResultSet.getString("deductaccno"));				
 						map.put(key[17], "-");	
 						list.add(map);						
					}			
				}
			if(null!=dataResultSet){
				dataResultSet.close();
			}			
			if(null!=ps){
				ps.close();
			}
		} catch (Exception e) {
			logger.error("查询出错:"+e.getMessage());
			// Any failure in the query loop, including fetching serials, becomes BusinessException
			// 9999, and rows collected so far are discarded.
			throw new BusinessException("9999","查询sql有误"+e.getMessage());
		}		
	/**记录不为空的时候*/
	if (list.size() > 0) { 
		// With no rows nothing is inserted, written or sent. Inserts run before the file is
		// written, so a file store failure leaves the inserted rows on the connection; this class
		// makes no commit.
		try {
			insertFile(list, key, conn);
			fileDateSource(list, key, currentDate, sCurrentDate);		
		} catch (BusinessException e) {
			logger.error("错误信息异常显示:"+e.getMessage());		
			throw new BusinessException(e.getCode(),e.getMessage());
		}		
	}
  }
	
	/**
	 * 生成文件内容写入文件存储，并发送消息通知
	 * @param list 数据记录
	 * @param key 数据的关键字
	 * @param currentDate
	 * @param sCurrentDate
	 * @throws BusinessException 
	 */
	private void fileDateSource(List<Map<String, String>> list,String[] key,String currentDate,String sCurrentDate) throws BusinessException {
		/**【1】记录数据*/
		String fieldValue;
		HashMap map=null;
		// Each record becomes one line of values joined by separator in key order, the last value
		// followed by a newline; a null value appears as the text null.
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			map = (HashMap) iterator.next();
			for (int i = 0; i < key.length;i++) {
		        fieldValue = (String) map.get(key[i]);
				// 是否为最后一组
				if (i == key.length - 1) {
					sb.append(fieldValue+"\n");
					continue;
				}
				sb.append(fieldValue + separator);
			}
		}

		/**【2】创建文件名和数据写入*/		
		String dataString = "";
		String path="";
		String fileId;
		try {
			logger.info("****文件写入环境开始****"+sCurrentDate);		
			CommonFileStoreImpl.init();			
			// A new file is created with the configured storage time and environment suffix,
			// filled with the UTF-8 bytes of sb, and copied locally to fileUrl + fileId + suffix.
			fileId= CommonFileStoreImpl.newFile(storageTime,enviSuffix);			
			CommonFileStoreImpl.modifyFile(fileId,sb.toString().getBytes("UTF-8"));
			path=this.fileUrl+fileId+suffix;
		    CommonFileStoreImpl.loadFileToLocalFile(fileId, new File(path));
			JSONObject message = new JSONObject();
			// dataString is still empty here, so the message carries an empty dataString plus the
			// new fileId; dataString is then replaced by the JSON text of these two fields.
			message.put("dataString", dataString);
			//获取文件时候对应的id
			message.put("fileId", fileId);
			dataString = message.toJSONString();
		} catch (Exception e) {
			System.out.println("文件写入环境异常！");
			throw new BusinessException("9999","服务器存储文件失败"+e.getMessage());
		}
		
		
		/**【3】发送消息*/
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// The request body pairs the configured topic with that JSON text under jsonString; a
			// RuntimeException from sending becomes BusinessException 9999.
			param.put("topic", topic);
			param.put("jsonString",dataString);
			boolean sendMessages = sendMessages(param);
			if(sendMessages){
				System.out.println("*******消息发送成功！******");
			}
			else{
				System.out.println("*******消息发送失败！******");
			}
			logger.info("****文件写入环境结束****"+sCurrentDate);
		} catch (RuntimeException e) {
			throw new BusinessException("9999","发送信息异常失败"+e.getMessage());
		}
		
	}
	


	 /**
	  * Posts param as a JSON body with a fixed DSF-userId header to sendUrl, prints the response
	  * body and returns true for any response that arrives, whatever its status; any exception is
	  * wrapped in RuntimeException.
	  */
	 private boolean sendMessages(Map<String, Object> param){	
		 CloseableHttpClient httpclient = HttpClients.createDefault();  
		 HttpPost httppost = new HttpPost(sendUrl);
		try {
		   //设置头部
		   httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
		   httppost.setHeader("DSF-userId", "TEST");
		   //装入数据
		   JSONObject jsonParam = new JSONObject(param);
		   StringEntity entity = new StringEntity(jsonParam.toJSONString(), "UTF-8");
		   httppost.setEntity(entity);
		 //执行请求
           HttpResponse response = httpclient.execute(httppost);
           // 该消息是最终消息返回
           HttpEntity httpEntity = response.getEntity();  
           // 打印返回结果
           String responseObject = EntityUtils.toString(httpEntity, "UTF-8");
           System.out.println("RESPONSE MSG:" + responseObject);
		   return true;
		} catch (Exception e) {
           throw new RuntimeException(e);
		} 
	 }

	/**
	 * 数据入库操作
	 * data数据list内容需要入库的数据
	 * key数据的关键字
	 * conn
	 * @throws SQLException 
	 * @throws BusinessException 
	 */     
	private void insertFile(List<Map<String, String>> data,String[] key,Connection conn) throws BusinessException, SQLException{

		PreparedStatement ps = null;		
		String sql="";
		System.out.println("*************插入保存数据记录开始***************");
		for (Iterator<Map<String, String>> iterator = data.iterator(); iterator.hasNext();) {
			Map<String, String> map = iterator.next();
		    //保存数据计算式值不为0
			if(StringUtils.isNotEmpty(map.get(key[13])) && !"0".equals(map.get(key[13])) ){
                  // The column list is built from key in order and matched by 18 placeholders, so
                  // key and the placeholders must stay the same length.
                  sql = "insert into file_trans("+ key[0] + "," + key[1] + "," + key[2] + "," + key[3] 
                        	+ "," + key[4] + "," + key[5] + "," + key[6] + "," + key[7] + "," + key[8] + "," 
                        	+ key[9]+ "," + key[10] + "," + key[11] + "," + key[12] + "," + key[13]+ "," 
                        	+ key[14] + "," + key[15] + "," + key[16] + "," + key[17]                 
                        	+ ")" + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                 try {
                	 ps= conn.prepareStatement(sql); 
                	 //空值按字符串写入
                	 for (int i = 0; i < key.length; i++) {
                		 // String.valueOf turns a missing value into the text "null", which is
                		 // what gets stored, e.g. for a null customer name.
                		 ps.setString(i + 1, String.valueOf(map.get(key[i])));
                	 }
                	 ps.execute();
                 } catch (Exception e) {
                	logger.error("sql执行出错:"+e.getMessage());
     				// A failing insert stops the loop, and rows inserted before it are not undone
     				// here.
     				throw new BusinessException("999","sql执行插入出错");				
     			}   
                 finally{
           		  if(ps!=null){
           			  ps.close();
           			  }
           		}
			}
		}
		System.out.println("*************插入保存数据记录结束***************");
	}
	
}
