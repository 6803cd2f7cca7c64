/*
 * Exports every FILE_SZS_TRANS row in deduct status 'A' as a delimited offer file and marks each
 * exported row 'R'. It stores the file in the file store, copies it to a local path built from
 * configured name parts, and posts a JSON notice with the file id under the topic
 * RepayFileSendBegin. runOP loads the settings through initPara, then createOfferFileToShiZSBank
 * queries and maps the rows. saveFileSource updates each row's status as it writes that row's
 * line, then uploads the file, copies it and notifies. Any BusinessException raised on this path
 * makes runOP mail the error, roll back the connection and end the task.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Settings and the resolved file name live in fields, so initPara must run before saveFileSource
 * uses them.
 */
public class SendOfferShiZSBank extends TimerBankFile {
	/* 银行代码*/
	private String sBankCodeNo = ""; 
	private String separator;//分隔符
	private String topic;//消息主题
    private String storageTime;//环境参数的timeStamp
    private String enviSuffix;//上传数据环境的地址后缀
    private String sendUrl;//发送消息地址
    private String suffix;//文件后缀
    /**
     * Prefix of the local copy's path; saveFileSource joins it to fileName and suffix with no
     * separator of its own.
     */
    private String fileUrl;//文件地址
    /**
     * Starts as a template with placeholders, which initPara replaces.
     */
    private String fileName;//文件名字
	public SendOfferShiZSBank() {
		super();
	}
	/**
	 * 主函数
	 * 
	 * @param jdbc 数据链接方式
	 * @param batchNo 批次号
	 * @param receiver 注册邮箱(发送邮件使用)
	 * @param strLineNo 银行代码（处理不同银行的批次文件）
	 * @param taskId 任务ID
	 * @param taskName 任务名
	 * @throws Exception
	 */
	public String runOP(Connection jdbc, String batchNo, String receiver, String strLineNo, String taskId, String taskName,String beginTime,String endTime,String sResult) throws Exception {
		// The "SZSOffer" argument fills the {$FileType} placeholder in the file name.
		initPara(strLineNo,batchNo,"SZSOffer");
		try {
			createOfferFileToShiZSBank(jdbc,batchNo);
		}catch (BusinessException e) {
			// Only BusinessException is handled, so an SQLException from closing the query
			// statement propagates without a mail or a rollback.
			System.out.println("生成代扣文件发送返回错误消息"+e.getMessage());
			sendMail(batchNo, receiver, e.getMessage(), jdbc, sResult);
			// The rollback covers the status updates already made through this connection, unless
			// it commits automatically.
			jdbc.rollback();
			endTimeTask(jdbc,taskId,taskName,beginTime,endTime);
		}		
		// The result is always null.
		return null;		
	}
	/**
	 * 生成代扣文件
	 * 
	 * @param jdbc 数据链接方式
	 * @param batchNo 批次号
	 * @throws BusinessException
	 * @throws SQLException
	 */
	private void createOfferFileToShiZSBank(Connection jdbc, String batchNo) throws BusinessException, SQLException {
		// These 24 keys set the line layout: remark sits at position 17, before pay_overdue_corp,
		// and deduct_desc and deduct_status are not written.
		String[] str = {"serial","system_code","batch_no","business_type","trans_date",
				"bill_no","contract_no","apply_no","customer_name","customer_cert_id","loan_term",
				"need_pay_date","pay_date","need_pay_amount","pay_amount_total",
				"repay_account_bank","repay_account","remark","pay_overdue_corp",
				"payinte","poundage_amt","due_fee","trans_channel","user_id"};
		
		// The query is not filtered by batchNo, so every row in status A is taken.
		String sql = "select ft.serial,ft.system_code,ft.batch_no,ft.business_type,ft.trans_date,"
				+"ft.bill_no,ft.contract_no,ft.apply_no,ft.customer_name,ft.customer_cert_id,"
				+"ft.loan_term,ft.need_pay_date,ft.pay_date,ft.need_pay_amount,ft.pay_amount_total,"
				+"ft.repay_account_bank,ft.repay_account,ft.payoverdue_corp,"
				+"ft.payinte,ft.poundage_amt,ft.due_fee,ft.trans_channel,"
				+"ft.user_id,ft.deduct_desc,ft.remark,ft.deduct_status"
				+" from  FILE_SZS_TRANS ft where ft.DEDUCT_STATUS='A'";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try {
			pstmt = jdbc.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				Map<String, String> map = new HashMap<String, String>();
				String needPayAmount=rs.getString("need_pay_amount");
				// Rows whose need_pay_amount is null, empty or the exact string "0" are left out,
				// and their status stays 'A'.
				if(!StringUtils.isEmpty(needPayAmount)&&!"0".equals(needPayAmount)) {
					map.put(str[0], rs.getString("serial"));//serial
		            // The system code and batch number are fixed values here, not the row's own
		            // columns.
		            map.put(str[1], "DSPM");//system_code
		            map.put(str[2], "01");//batch_no
		            map.put(str[3], rs.getString("business_type"));//business_type
		            map.put(str[4], rs.getString("trans_date"));//trans_date
		            map.put(str[5], rs.getString("bill_no"));//bill_no
		            map.put(str[6], rs.getString("contract_no"));//contract_no
		            map.put(str[7], rs.getString("apply_no"));//apply_no
		            map.put(str[8], rs.getString("customer_name"));//customer_name
		            map.put(str[9], rs.getString("customer_cert_id"));//customer_cert_id
		            map.put(str[10], rs.getString("loan_term"));//loan_term
		            map.put(str[11], rs.getString("need_pay_date"));//need_pay_date
		            map.put(str[12], rs.getString("pay_date"));//pay_date
		            map.put(str[13], rs.getString("need_pay_amount"));//need_pay_amount
		            map.put(str[14], rs.getString("pay_amount_total"));//pay_amount_total
		            map.put(str[15], rs.getString("repay_account_bank"));//repay_account_bank
		            map.put(str[16], rs.getString("repay_account"));//repay_account
		            // These fields are written as empty strings, so they appear as nothing between
		            // two separators rather than as "null".
		            map.put(str[17], "");//remark
		            map.put(str[18], rs.getString("payoverdue_corp"));//pay_overdue_corp
		            map.put(str[19], rs.getString("payinte"));//payinte
		            map.put(str[20], rs.getString("poundage_amt"));//poundage_amt
		            map.put(str[21], rs.getString("due_fee"));//due_fee	         
		            map.put(str[22], "");//trans_channel
		            map.put(str[23], "");//user_id
		           
					listMap.add(map);
				}
			}
		} catch (Exception e) {
			// Every query or read failure is reported as code 9999 with the original message
			// appended.
			throw new BusinessException("9999", "初始化查询语句出错"+ e.getMessage());
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		
		try {
			if (listMap.size() > 0) {
				// The connection is passed on because saveFileSource also updates each row's
				// status.
				saveFileSource(jdbc,listMap,str); //保存等返还文件
			}
		} catch (BusinessException e) {
			throw new BusinessException("9999", "存放回盘文件出错"+e.getMessage());
		}   
	}
	
	/*
	 * 更新数据状态，存放文件并发送消息通知
	 */
	private void saveFileSource(Connection jdbc, List<Map<String, String>> listMap, String[] num) throws BusinessException {
		StringBuffer buffer = new StringBuffer();
		int nums = 0;
		for (Map<String,String> map : listMap) { 
			try {
			// Each row is set to 'R' before its line is written. One failed update stops the loop,
			// and the rows already updated are left to runOP's rollback.
			updateDataStatus(jdbc, map);
			}catch (BusinessException e) {
				// The code and message are kept, and the original exception is not attached.
				throw new BusinessException(e.getCode(),e.getMessage());
			}
			for(int index = 0;index < num.length; index++) {
				if(index == num.length-1){
					buffer.append(map.get(num[index])+"\n");
					
				}else{
					buffer.append(map.get(num[index])+separator);
					
				}			
			}
		}		
		String dataString = null;
		String fileId = null;
	    try {	        
	    	CommonFileStoreImpl.init(); //环境地址初始化	    	
	        fileId = CommonFileStoreImpl.newFile(storageTime, enviSuffix);//创建上传数据的地址
	        CommonFileStoreImpl.modifyFile(fileId,buffer.toString().getBytes("UTF-8")); //向初始化的环境地址添加数据	       
	        // fileUrl must end with a path separator, since the parts are joined as plain strings.
	        String fileFullName=fileUrl+fileName+suffix;	 	        
	        File file = new File(fileFullName);
	        // The stored content is also written to the local file built from the configured name.
	        CommonFileStoreImpl.loadFileToLocalFile(fileId, file);	        
	        JSONObject jsonObj = new JSONObject();
	        jsonObj.put("dataString", "");
	        jsonObj.put("fileId", fileId);
	        dataString = jsonObj.toJSONString();
	        // Reached only after upload and local copy both succeed; otherwise code 9999 is thrown
	        // with the cause's message.
	        System.out.println("文件上传完毕，组合fileID:"+fileId);
	    } catch (Exception e) {
	    	System.out.println("服务器存储文件失败191"+e.getMessage());
	    	throw new BusinessException("9999", "服务器存储文件失败"+e.getMessage());
	    }
	    Map<String, Object> data = new HashMap<String, Object>();
	    // The fixed topic set in initPara is sent with the file-id JSON as a string value.
	    data.put("topic", topic);
	    data.put("jsonString", dataString);
	    try {
	    	boolean req = sendMessages(data);
	    	if(req) {
	    		logger.warn("*******消息发送成功！******");
	    	}else {
	    		logger.warn("*******消息发送失败！******");
	    	}
	    }catch (RuntimeException e) {
	    	e.printStackTrace();
	    	// HTTP failures come wrapped in a RuntimeException and are converted to code 9999.
	    	throw new BusinessException("9999", " 发送回盘文件消息失败"+e.getMessage());
	    }
	}
	
	/*
	 * 将已发盘数据的状态更新为R
	 */
	private void updateDataStatus(Connection jdbc, Map<String, String> map) throws BusinessException {
		PreparedStatement pst = null;
		// Matches by serial, so a serial that repeats across rows updates each of them.
		String sql = "update file_szs_trans fst set fst.deduct_status=? where fst.serial=?";
		try {
			pst = jdbc.prepareStatement(sql);
			pst.setString(1, "R");
			pst.setString(2, map.get("serial"));
			pst.execute();
			if (pst !=null) {
				pst.close();
			}
		}catch (Exception e) {
			// The message for this failure does not include the SQL error's own text.
			throw new BusinessException("9999", "发盘更新状态为R，SQL执行出错");
		}
		
	}
	/*
	 * 发送消息通知
	 */
	private boolean sendMessages(Map<String, Object> map) {
		// Each call opens a new client. The response body is ignored, so only an exception counts
		// as a failed send.
		CloseableHttpClient client = HttpClients.createDefault(); 
		HttpPost httpPost =new HttpPost(sendUrl); 
		try {
				httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
				httpPost.setHeader("DSF-userId", "TEST");
				JSONObject jsonObject = new JSONObject(map);
				StringEntity stringEntity = new StringEntity(jsonObject.toJSONString(), "UTF-8");
				httpPost.setEntity(stringEntity);
				client.execute(httpPost).getEntity();
				return true;
		}catch (Exception e) {
			logger.error("发送消息通知失败"+e.getMessage());
			throw new  RuntimeException(e);
		}
	}

	/*
	 *初始化配置文件参数
	 * 
	 * @param strLineNo 银行代码
	 * @param batchNo 批次号
	 * @param stype 文件类型
	 */
	private void initPara(String strLineNo, String batchNo, String stype) {
		separator = ReadBankConfigurationFile.getDR_Separator();
        storageTime = ReadBankConfigurationFile.getDR_StorageTime();
        enviSuffix = ReadBankConfigurationFile.getDR_EnviSuffix();
        topic = "RepayFileSendBegin";
        sendUrl = ReadBankConfigurationFile.getDR_SENDURL();
        sBankCodeNo = strLineNo;
        fileUrl=ReadBankConfigurationFile.getDR_FileUrl();
        suffix=ReadBankConfigurationFile.getDR_Suffix();
        fileName=ReadBankConfigurationFile.getDR_FileName();
        // The batch number loses its slashes before substitution, so "12/34" becomes "1234" in
        // {$CurrentDate}.
        String  sDate=StringFunction.replace(batchNo, "/", "");
        fileName=StringFunction.replace(fileName, "{$CurrentDate}",sDate);
        // {$LineID} becomes the bank code passed in as strLineNo.
        fileName=StringFunction.replace(fileName, "{$LineID}",sBankCodeNo);
        fileName=StringFunction.replace(fileName, "{$FileType}",stype);
	}
}
