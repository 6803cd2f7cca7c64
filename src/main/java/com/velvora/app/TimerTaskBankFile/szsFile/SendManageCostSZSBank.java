/*
 * Builds a delimited text file from every FILE_SZS_TRANS row whose deduct status is 'A', stores it
 * in the file store and posts a JSON notice carrying the stored file's id. runOP first loads the
 * separator, storage and URL settings into fields, then createOfferFileToShiZSBank reads and
 * filters the rows into maps. saveFileSource joins those maps into lines, uploads them and calls
 * sendMessages, which POSTs the notice over HTTP. Any BusinessException raised along this path
 * reaches runOP, which mails the error, rolls back the connection and ends the timer task.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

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
 * One instance holds the settings for one run, because initPara writes them into fields that
 * saveFileSource and sendMessages read later.
 */
public class SendManageCostSZSBank extends TimerBankFile {
	/* 银行代码*/
	private String sBankCodeNo = "";
	private String separator;//分隔符
	private String topic;//消息主题
    /**
     * Passed as the first argument to CommonFileStoreImpl.newFile when the file is created.
     */
    private String storageTime;//环境参数的timeStamp
    private String enviSuffix;//上传数据环境的地址后缀
    /**
     * Target of the HTTP POST in sendMessages.
     */
    private String sendUrl;//发送消息地址
    private String suffix;//回盘文件后缀
	public SendManageCostSZSBank() {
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
		// Must run before anything else, because the separator, storage settings and URL it loads
		// are read only through these fields.
		initPara(strLineNo);
		try {
			 createOfferFileToShiZSBank(jdbc,batchNo);
		}catch (BusinessException e) {
			// Only BusinessException is handled here, so an SQLException thrown while closing the
			// statement skips the mail and the rollback.
			System.out.println("生成代扣文件发送返回错误消息,"+e.getMessage());
			sendMail(batchNo, receiver, e.getMessage(), jdbc, sResult);
			jdbc.rollback();
			endTimeTask(jdbc,taskId,taskName,beginTime,endTime); 
		}finally {
			// The connection is closed on every path, including after a failure, so the caller
			// cannot reuse it.
			jdbc.close();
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
		// These 26 keys fix both the map keys and the column order of each output line, so
		// reordering them changes the file layout.
		String[] str = {"serial","system_code","batch_no","business_type","trans_date",
				"bill_no","contract_no","apply_no","customer_name","customer_cert_id","loan_term",
				"need_pay_date","pay_date","need_pay_amount","pay_amount_total",
				"repay_account_bank","repay_account","pay_overdue_corp","payinte",
				"poundage_amt","due_fee","trans_channel","user_id","deduct_desc","remark","deduct_status"};
		// The query is not filtered by batchNo, so every row in status A is exported.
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
				// A row is skipped when need_pay_amount is null, empty or exactly "0". The
				// comparison is on the string, so "0.00" is still exported.
				if(!StringUtils.isEmpty(needPayAmount)&&!"0".equals(needPayAmount)) {
					map.put(str[0], rs.getString("serial"));
	                map.put(str[1], rs.getString("system_code"));
	                map.put(str[2], rs.getString("batch_no"));
	                map.put(str[3], rs.getString("business_type"));
	                map.put(str[4], rs.getString("trans_date"));
	                map.put(str[5], rs.getString("bill_no"));
	                map.put(str[6], rs.getString("contract_no"));
	                map.put(str[7], rs.getString("apply_no"));
	                map.put(str[8], rs.getString("customer_name"));
	                map.put(str[9], rs.getString("customer_cert_id"));
	                map.put(str[10], rs.getString("loan_term"));
	                map.put(str[11], rs.getString("need_pay_date"));
	                map.put(str[12], rs.getString("pay_date"));
	                map.put(str[13], rs.getString("need_pay_amount"));
	                map.put(str[14], rs.getString("pay_amount_total"));
	                map.put(str[15], rs.getString("repay_account_bank"));
	                map.put(str[16], rs.getString("repay_account"));
	                // The database column is payoverdue_corp, but it is stored under the key
	                // pay_overdue_corp from str[17].
	                map.put(str[17], rs.getString("payoverdue_corp"));
	                map.put(str[18], rs.getString("payinte"));
	                map.put(str[19], rs.getString("poundage_amt"));
	                map.put(str[20], rs.getString("due_fee"));
	                map.put(str[21], rs.getString("trans_channel"));
	                map.put(str[22], rs.getString("user_id"));
	                map.put(str[23], rs.getString("deduct_desc"));
	                map.put(str[24], rs.getString("remark"));
	                map.put(str[25], rs.getString("deduct_status"));
					listMap.add(map);
				}
				
			}
		} catch (Exception e) {
			// Any failure during the query or the row reads becomes code 9999, with the original
			// message appended.
			throw new BusinessException("9999", "初始化查询语句出错"+ e.getMessage());
		} finally {
			// The result set is closed before its statement. An SQLException from either close
			// escapes unwrapped.
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		
		try {
			// When no rows qualify, nothing is stored or sent, and the method returns normally.
			if (listMap.size() > 0) {
				saveFileSource(listMap,str); //保存等返还文件
			}
		} catch (BusinessException e) {
			throw new BusinessException("9999", "存放回盘文件出错"+e.getMessage());
		}   
	}
	
	/*
	 * 存放返回文件，保存至文件并发送消息通知
	 */
	private void saveFileSource(List<Map<String, String>> listMap, String[] num) throws BusinessException {
		// Each map becomes one line, for example keys a, b, c with separator "|" give "a|b|c\n". A
		// null value is appended as the text "null".
		StringBuffer buffer = new StringBuffer();
		int nums = 0;
		for (Map<String,String> map : listMap) { 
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
	    	// init must come before newFile so that the store's address is set up.
	    	CommonFileStoreImpl.init(); //环境地址初始化	    	
	        fileId = CommonFileStoreImpl.newFile(storageTime, enviSuffix);//创建上传数据的地址
	        CommonFileStoreImpl.modifyFile(fileId,buffer.toString().getBytes("UTF-8")); //向初始化的环境地址添加数据
	        JSONObject jsonObj = new JSONObject();
	        // The notice carries only the file id, with dataString left empty.
	        jsonObj.put("dataString", "");
	        jsonObj.put("fileId", fileId);
	        dataString = jsonObj.toJSONString();
	    } catch (Exception e) {
	    	System.out.println("文件写入环境异常！");
	    	throw new BusinessException("9999", "服务器存储文件失败"+e.getMessage());
	    }
	    Map<String, Object> data = new HashMap<String, Object>();
	    data.put("topic", topic);
	    // jsonString holds the JSON text itself, so the outer request body nests it as a string
	    // value.
	    data.put("jsonString", dataString);
	    try {
	    	// Transport failures arrive from sendMessages as a RuntimeException and are converted
	    	// to BusinessException code 9999.
	    	boolean req = sendMessages(data);
	    	if(req) {
	    		System.out.println("*******消息发送成功！******");
	    	}else {
	    		System.out.println("*******消息发送失败！******");
	    	}
	    }catch (RuntimeException e) {
	    	throw new BusinessException("9999", " 发送回盘文件消息失败"+e.getMessage());
	    }
	}
	/*
	 * 发送消息通知
	 */
	private boolean sendMessages(Map<String, Object> map) {
		// A new HTTP client is created for every notice.
		CloseableHttpClient client = HttpClients.createDefault(); 
		HttpPost httpPost =new HttpPost(sendUrl); 
		try {
				httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
				httpPost.setHeader("DSF-userId", "TEST");
				JSONObject jsonObject = new JSONObject(map);
				StringEntity stringEntity = new StringEntity(jsonObject.toJSONString(), "UTF-8");
				httpPost.setEntity(stringEntity);
				// The response body is ignored, so any HTTP status counts as sent. Only an
				// exception makes the send fail.
				client.execute(httpPost).getEntity();
				return true;
		}catch (Exception e) {
			throw new  RuntimeException(e);
		}
	}

	/*
	 *初始化配置文件参数
	 * 
	 * @param strLineNo 银行代码
	 */
	private void initPara(String strLineNo) {
		separator = ReadBankConfigurationFile.getDR_Separator();
        storageTime = ReadBankConfigurationFile.getDR_StorageTime();
        enviSuffix = ReadBankConfigurationFile.getDR_EnviSuffix();
        // The topic is set to an empty string here.
        topic = "";
        sendUrl = ReadBankConfigurationFile.getDR_SENDURL();
        sBankCodeNo = strLineNo;
	}
}
