/*
 * Builds a deduction file for one lending line. doFileCreate queries unpaid installments that are
 * due and turns each row with a non-zero amount into a map keyed by a shared column-name array. It
 * inserts those maps into file_trans, then fileDateSource joins them into delimited text, stores
 * it through CommonFileStoreImpl, copies it to a local path and posts the file id to a message
 * topic over HTTP. runOP must call initPara first, because the separator, storage parameters, URLs
 * and suffix are read from ReadBankConfigurationFile into fields used later.
 */
package com.velvora.app.TimerTaskBankFile;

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

public class HoldWithXiAnFile extends TimerBankFile {
	/**
	 * Replaced by PlanSerialNo in runOP before the query binds it as the lineid.
	 */
	private String sBankCodeNo = "RL20170912000001";
	private String separator;// 文件分隔符
	/**
	 * Topic name sent with the message built in fileDateSource.
	 */
	private String topic = "CreateBankDeductTopicXay";
	private String storageTime;
	private String enviSuffix;
	private String sendUrl;
	private StringBuffer sb = new StringBuffer();
	private String suffix;
	private String fileUrl;

	/**
	 * Returns null when it completes. A BusinessException leads to the error mail, a rollback and
	 * the end of the timer task. Other exceptions, such as an SQLException from closing a
	 * statement in insertFile, pass to the caller without that handling.
	 */
	@Override
	public String runOP(Connection conn,String sOccurDate, String PlanTable2,
			String PlanSerialNo, String PlanName,String PlanIssueorg,String PlanStartTime,String sTask,String receiver) throws Exception {

		initPara();
		sBankCodeNo=PlanSerialNo;	
		// 写入文件!
		try {
			doFileCreate(conn, sOccurDate);
			
		} catch (BusinessException e) {
		    logger.error("错误信息返回:"+e.getMessage());
			sendMail(sOccurDate, PlanTable2, e.getMessage(),conn,receiver);
			conn.rollback();
			endTimeTask(conn, PlanName, PlanIssueorg, PlanStartTime, sTask);
		
		}
		System.out.println("完成代扣生成文件操作");
		return null;
	}

	private void initPara() {
		separator = ReadBankConfigurationFile.getDR_Separator();
		storageTime = ReadBankConfigurationFile.getDR_StorageTime();
		enviSuffix = ReadBankConfigurationFile.getDR_EnviSuffix();
		sendUrl = ReadBankConfigurationFile.getDR_SENDURL();
		fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
		suffix = ReadBankConfigurationFile.getDR_Suffix();

	}

	/**
	 * Any failure while querying becomes a BusinessException. When no row qualifies, nothing is
	 * inserted, stored or sent.
	 */
	private void doFileCreate(Connection conn, String sOccurDate)
			throws SQLException,BusinessException {

		// Selects installments of the line whose payoffflag is '0' and whose pay date is on or
		// before curdeductdate in ploan_setup. Bill and term pairs with a file_trans row whose
		// deduct_status is not '0' are left out. needPayAmount is payamount1 minus
		// actualpayamount1.
		String sql = "select lb.lineid,ls.putoutno as billNo,bp.uplserialno,bp.applyserialno,ii.certid,lb.customername,ls.sterm,ls.paydate,"
				+ "(ls.payamount1 -ls.actualpayamount1 ) as needPayAmount, '0' as payAmountTotal,bp.accountrepaybankid,lb.deductaccno from "
				+ "loanback_status ls,business_putout bp,loan_balance lb,ind_info ii where ls.putoutno=bp.serialno and "
				+ "ls.putoutno=lb.putoutno and lb.customerid=ii.customerid and ls.payoffflag='0' "
				+ "and ls.paydate<=(select curdeductdate from ploan_setup) and lb.lineid=?"
				+ " and lb.commonflag is null "
				+ "and not exists(select 1  from file_trans ft where ls.putoutno=ft.bill_no "
				+ "and ls.sterm=ft.loan_term and ft.deduct_status !='0')  order by ls.putoutno,ls.sterm";

		sOccurDate.replace("/", "");
		String customerNo = null;// 客户编号
		String contractNo = null;// 合同号
		
		// Fixed column order that serves three uses: the map keys, the field order of each file
		// line and, for the first 18 names, the column order of the file_trans insert. Reordering
		// it changes both outputs.
		String[] s = { "serial", "system_code", "batch_no", "business_type",
				"trans_date", "bill_no", "contract_no", "apply_no",
				"customer_name", "customer_cert_id", "loan_term",
				"need_pay_date", "pay_date", "need_pay_amount",
				"pay_amount_total", "repay_account_bank", "repay_account",
				"remark", "unit", "replacement_fee" };

		List<Map<String, String>> strList = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			 ps = conn.prepareStatement(sql);
			 ps.setString(1, sBankCodeNo);
			 rs = ps.executeQuery();

			while (rs.next()) {
																	
				// A serial is requested for every row read, including rows that the amount check
				// below then skips.
				String serialNo = DBFunction.getSerialNo("file_trans", "serial",
						"", null);
				String needPayAmount = rs.getString("needPayAmount");

				// Only amounts that are non-empty and not exactly "0" become records; for example
				// 120.50 is kept, while null or "0" is dropped.
				if (!StringUtils.isEmpty(needPayAmount)
						&& !"0".equals(needPayAmount)) {
					// 记录放入list中
					Map<String, String> strMap = new HashMap<String, String>();
					strMap.put(s[0], serialNo);
					strMap.put(s[1], "");// 系统代码
					strMap.put(s[2], "");// 文件批次号
					strMap.put(s[3], "fee");// 费用
					strMap.put(s[4], sOccurDate);// 交易日期
					strMap.put(s[5], rs.getString("billNo"));// 借据号
					strMap.put(s[6], rs.getString("uplserialno"));// 合同号
					strMap.put(s[7], rs.getString("applyserialno"));// 申请号
					strMap.put(s[8], rs.getString("customername"));// 客户名称
					strMap.put(s[9], rs.getString("certid"));// 证件号码
					strMap.put(s[10], rs.getString("sterm"));// 期次
					strMap.put(s[11], rs.getString("paydate"));// 需扣款日
					strMap.put(s[12], sOccurDate);// 扣款日期
					strMap.put(s[13], rs.getString("needPayAmount"));// 应还金额
					strMap.put(s[14], rs.getString("payAmountTotal"));// 已还总金额
					strMap.put(s[15], rs.getString("accountrepaybankid"));// 还款账号银行
					strMap.put(s[16], rs.getString("deductaccno"));// 还款账号
					strMap.put(s[17], "");
					strMap.put(s[18], "");
					strMap.put(s[19], "0");

					strList.add(strMap);
				}
			}
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
			

		} catch (Exception e) {
			   logger.error("查询出错:"+e.getMessage());
			   throw new BusinessException("9999", "查询sql有误"+e.getMessage());

		}
		// 将代扣数据保存到表 file_trans 中，并生成文件发送消息
		if (strList.size() > 0) {
			try {
				// 写入数据库保存
				insertFile(strList, s, conn);
				// 保存数据发送到消息平台
				 fileDateSource(strList, s, sOccurDate);

			} catch (BusinessException e) {
				logger.error("错误信息异常显示:"+e.getMessage());
				throw new BusinessException(e.getCode(), e.getMessage());
			}

		}

	}

	/**
	 * Each record becomes one line: its values in the order of s, joined by the configured
	 * separator, with a newline after the last value. With separator "|" a record gives
	 * serial|...|0 and a newline. Null values are appended as the text null.
	 */
	private void fileDateSource(List<Map<String, String>> strList, String[] s,
			String sOccurDate) throws BusinessException {

		String jsonStr = "";
		int n = 0;
		for (Map<String, String> strMap : strList) {
			for (int i = 0; i < s.length; i++) {
				if (i == (s.length - 1)) {
					sb.append((strMap.get(s[i])) + "\n");
				} else {
					sb.append((strMap.get(s[i])) + separator);
				}

			}
		}
		try {
			logger.info("****文件写入环境开始****"+sOccurDate);
			// The stored file is created, filled with the UTF-8 bytes of the buffer, then copied
			// to fileUrl + fileId + suffix. A failure in any of these steps becomes a
			// BusinessException, and no message is sent.
			CommonFileStoreImpl.init();
			String fileId = CommonFileStoreImpl.newFile(storageTime, enviSuffix);
			CommonFileStoreImpl.modifyFile(fileId, sb.toString().getBytes(
					"UTF-8"));
			String fileName = fileUrl + fileId + suffix;
			CommonFileStoreImpl.loadFileToLocalFile(fileId, new File(fileName));
			JSONObject jsonObj = new JSONObject();
			// The payload carries only the stored file's id; dataString is left empty.
			jsonObj.put("dataString", "");
			jsonObj.put("fileId", fileId);
			jsonStr = jsonObj.toJSONString();

		} catch (Exception e) {

			System.out.println("文件写入环境异常！");
			throw new BusinessException("9999", "服务器存储文件失败"+e.getMessage());

		}
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("topic", topic);
			paramMap.put("jsonString", jsonStr);

			// A RuntimeException from sendMessages is turned into a BusinessException for runOP.
			if (sendMessages(paramMap)) {
				System.out.println("*******消息发送成功！******");
			} else {
				System.out.println("*******消息发送失败！******");
			}
			logger.info("****文件写入环境结束****"+sOccurDate);
		} catch (RuntimeException e) {

			throw new BusinessException("9999", "发送信息异常失败"+e.getMessage());
		}
	}

	// 发送消息到消息平台
	private boolean sendMessages(Map<String, Object> paramMap) {

		// Posts the map as a UTF-8 JSON body to sendUrl and reads the response body as text. The
		// HTTP status is not inspected, so any response that is read yields true. Any exception is
		// printed and rethrown as a RuntimeException.
		boolean result = false;
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(sendUrl);

		try {
			httpPost.setHeader("Content-Type",
					"application/json; charset=UTF-8");
			httpPost.setHeader("DSF-userId", "TEST");
			JSONObject json = new JSONObject(paramMap);
			StringEntity entity = new StringEntity(json.toJSONString(), "UTF-8");
			httpPost.setEntity(entity);

			// 发出请求
			HttpResponse re = httpClient.execute(httpPost);
			HttpEntity he = re.getEntity();
			EntityUtils.toString(he, "UTF-8");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);

		}
		return result;
	}

	// 写入数据库表 file_trans
	private void insertFile(List<Map<String, String>> strList, String[] s,
			Connection conn) throws BusinessException, SQLException {

		// Prepares and executes a separate insert for each record with a non-empty, non-"0"
		// need_pay_amount. A failing insert stops the loop with a BusinessException; earlier
		// inserts stay on the connection.
		PreparedStatement ps = null;
		System.out.println("*************插入保存数据记录开始***************");
		for (Map<String, String> strMap : strList) {

			if (StringUtils.isNotEmpty(strMap.get(s[13]))
					&& !"0".equals(strMap.get(s[13]))) {
				String sql = "insert into file_trans(serial,system_code,batch_no,business_type,trans_date,bill_no,contract_no,apply_no,customer_name, "
						+ "customer_cert_id,loan_term,need_pay_date,pay_date,need_pay_amount,pay_amount_total,repay_account_bank,repay_account,remark) values("
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
				try {
					ps = conn.prepareStatement(sql);
					// 前18个字段依次绑定
					for (int i = 0; i < 18; i++) {
						// Binds s[0] through s[17], so unit and replacement_fee are not inserted.
						// A null map value is bound as the text "null" by String.valueOf.
						ps.setString(i + 1, String.valueOf(strMap.get(s[i])));
					}
					ps.execute();

				} catch (Exception e) {
					logger.error("sql执行出错:"+e.getMessage());
					throw new BusinessException("999", "sql执行插入出错");
				} finally {
					if(ps != null){
						ps.close();
					}
				}
			}
		}
		System.out.println("*************插入保存数据记录结束***************");
	}

}
