/*
 * Builds a reconciliation text file of the records deducted successfully on the day before the
 * current deduct date, then publishes it. initPara reads the settings and builds the output file
 * name. runOP works out the target day and checks that any rows with status 'S' exist for it. When
 * rows exist, fileDateSource writes each row as one line of fields joined by the separator,
 * fileCommon uploads the file to the file store, and sendMessages posts the returned fileId under
 * a topic to the configured URL. sb is shared between calls as the write buffer, and fileName is
 * shared as both the output path and the upload source.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.sql.DBFunction;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 自动对账
 */
public class ReconciliationShiZSBank extends TimerBankFile{
	/**
	 * Holds the lines not yet written to the file. It is emptied after each write to the file and
	 * on error, so a later run starts with an empty buffer.
	 */
	StringBuffer sb = new StringBuffer();

	private String sSuffix; //文件的后缀
	//写文件存放地址
	private String fileUrl; //获取文件的路径
	//文件名
	private String fileName="ZYRECONCILITON_RL20170912000001_";
	//分隔符号
	private String separator;//获取分隔符
	//写入环境地址
	private String environUrl;	
	//发送消息URL
	private String sendUrl;
	//消息主题名称
	private String topic = "SZSReconciliationBegin";
	
	public String runOP(Connection sqlConn, String sTaskName,String sMailUser,String sTaskID,String TaskNo,String TaskType,String sTime,String sKey, String ImportFileNo) throws Exception {
		//初始化参数
		initPara(sTaskID);
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		Date date3 = null;
		Date date4 = null;
		String currentDate = "";
		String endDate = "";
		// If ploan_setup has no row, currentDate stays empty. The parse below then throws outside
		// the try block, so the exception leaves runOP.
		PreparedStatement pst = sqlConn.prepareStatement("select p.curdeductdate from ploan_setup p");
		ResultSet rs = pst.executeQuery();
		if(rs.next()){
			currentDate = rs.getString("curdeductdate");
		}
		pst.close();
		rs.close();
		//重新设置当天时间
		currentDate = currentDate.replaceAll("/", "-");
		Calendar calendar = Calendar.getInstance();
		date2 = sdf.parse(currentDate);
		calendar.setTime(date2);
		//减少一天
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);//减1天
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy/MM/dd");
		// Formatted back with slashes because it is compared as text with f.pay_date in the query.
		String payDate = sdf2.format(calendar.getTime());
		try {
			// The 32 names set the column order of the file and must match the select aliases,
			// because ObjectToString reads each value by name. business_type appears twice, so
			// that value is written twice on every line.
			String dataSource[]={"serial","system_code","batch_no","business_type","trans_date","bill_no","contract_no","apply_no","customer_name","customer_cert_id","loan_term","need_pay_date",
					"pay_date","need_pay_amount","pay_amount_total","repay_account","repay_account_bank","remark","PAYOVERDUE_CORP","PAYINTE","POUNDAGE_AMT", "DUE_FEE","trans_channel",
					"user_id","payinnerinte","customerNo","accountno","accountname","payaccountno","business_type","payType","DEDUCT_STATUS"};
			//查询日期的银行处理结果信息
			StringBuffer sbSql = new StringBuffer();
			// payDate is placed into the SQL text directly instead of being bound as a parameter.
			sbSql.append("select f.serial,'' as system_code,"
					+" f.batch_no,"
					+"f.business_type,"
					+"f.trans_date,"
					+"f.bill_no,"
					+"f.contract_no,"
					+"f.apply_no,"
					+"f.customer_name,"
					+"f.customer_cert_id,"
					+"f.loan_term,"
					+"f.need_pay_date,"
					+"f.pay_date,"
					+"f.need_pay_amount,"
					+"f.pay_amount_total,"
					+"f.repay_account,"
	       			+"f.repay_account_bank,"
     				+"f.remark,"
     				+"f.PAYOVERDUE_CORP,"
     				+"f.PAYINTE,"
     				+"f.POUNDAGE_AMT,"
	       			+"f.DUE_FEE,"
	       			+"f.trans_channel,"
	       			+"f.user_id,"
	       			+"(f.payinte+f.due_fee) as payinnerinte,"
	       			+" '' as customerNo,"
	       			+"'' as accountno,"
	       			+"'' as accountname,"
	       			+"'' as payaccountno,"
	       			+"f.business_type,"
	       			+"'' as payType,"
	       			+"f.DEDUCT_STATUS"
	       			+" from FILE_SZS_TRANS f "
	       			+" where f.DEDUCT_STATUS = 'S' "
	       			+" and f.pay_date = '"+payDate+"' ");
			//检查是否有满足要求的数据
			PreparedStatement preparedStmt = sqlConn.prepareStatement(sbSql.toString());
			ResultSet resultSet = preparedStmt.executeQuery();
			// This query only checks that at least one row exists. fileDateSource runs the same
			// SQL again to write the file.
			if(!resultSet.next()){
				preparedStmt.close();
				resultSet.close();
				System.out.println("*******************暂时没有满足要求的数据*************");
				return null;
			}
			//关闭查询
			preparedStmt.close();
			resultSet.close();
			//开始生成文件
			fileDateSource(sbSql.toString(),dataSource,fileName,sqlConn,sTaskName);
			//将生成好的环境进行写入操作
			String fileId = fileCommon(fileName,sTaskName,environUrl);
			//根据fileId发送消息
			JSONObject sendObject = new JSONObject();
			// The inner object is serialised to a string and sent as the jsonString value, so the
			// payload carries JSON inside a string field.
			sendObject.put("dataString", "");
			sendObject.put("fileId", fileId);
			String jsonString = sendObject.toJSONString();
			Map<String, Object> sendMsg = new HashMap<String, Object>();
			sendMsg.put("topic", topic);
			sendMsg.put("jsonString", jsonString);
			// sendMessages either returns true or throws, and a throw lands in the catch below.
			boolean flag = sendMessages(sendMsg);
			if(flag){
				System.out.println("消息发送成功，file="+fileId);
			} else {
				System.out.println("消息发送失败，fileId="+fileId);
			}
		} catch (Exception e) {
			// Every failure in the try block is only printed, and runOP returns null whether it
			// succeeded or not.
			System.out.println("+++++++++系统异常++++++++++++"+e);
		}
		return null;
	}
	
	/**
	 * 开始写入环境进行共享
	 * @param file 本地文件路径
	 * @return 环境中的fileId
	 */
	private String fileCommon(String file,String sTaskID,String environUrl){
		String fileid = "";//环境文件fileId
		try {
			System.out.println("****从本地写入环境开始****"+sTaskID);
			// The store is set up before newFile, and the new file is then filled from the local
			// file that fileDateSource wrote.
			CommonFileStoreImpl.init(); //初始化文件环境
			//设置本地文件
			fileid = CommonFileStoreImpl.newFile("2h","txt");
			// Any exception is logged and rethrown, so no fileId is returned.
			CommonFileStoreImpl.modifyFile(fileid,new File(file)); //本地文件的路径
			System.out.println("****从本地写入环境结束****"+sTaskID);
		} catch (Exception e) {
			System.out.println("本地写入环境异常！"+e);
			throw new RuntimeException(e);
		}
		return fileid;
	}
	
	
	/**
	 *  生成本地对账文件
	 * @param sql 查询语句
	 * @param dataSource 字段名
	 * @param outPutFile 输出文件路径
	 */
	@SuppressWarnings("static-access")
	private void fileDateSource(String sql,String dataSource[],String outPutFile,Connection sqlConn,String sTaskID){
		PrintWriter pt = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sqlValue="";
		// The buffer is written to the file only after flagLine passes 500, which means every 501
		// rows.
		int pageSize = 500; //每次写入的行数
		int line = 0;
		int flagLine = 0;
		int lineNo=0;
		try {
			//执行SQL
			pst = sqlConn.prepareStatement(sql);
			rs = pst.executeQuery();
			//生成本地文件存储操作
			File file = new File(outPutFile);
			//初始化判断该路径下是否存在文件
			if(file.exists()){
				file.delete();
			}
			// With autoflush set to true, a PrintWriter flushes only on println, printf and
			// format. The write calls used here rely on the explicit write and flush calls
			// instead.
			pt = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")),true);
			while(rs.next()){
				//获得值对象
				try {
					for(int i = 0;i<dataSource.length;i++){
						// The last column ends with a newline instead of the separator, so each
						// row becomes one line with no trailing separator.
						if(i==(dataSource.length-1)){
							sqlValue = ObjectToString(rs,dataSource[i]);
							sb.append(sqlValue+"\n");
						}else{
							sqlValue = ObjectToString(rs,dataSource[i]);
							sb.append(sqlValue+this.separator);
						}
					}
					flagLine++;
					// With 1200 rows, writes happen after rows 501 and 1002, and the remaining 198
					// rows are written after the loop.
					if(flagLine > pageSize){
						pt.write(sb.toString());
						int flushStringLength  = sb.length();
						sb.delete(0, flushStringLength);
						flagLine = 0;
					}
					lineNo++;
				} catch (Exception e) {
					// A failing row is logged and the loop moves on to the next row. lineNo counts
					// only the rows that finished.
					System.out.println("---------操作异常--------"+e);
				}
			}
			//防止有疏漏
			pt.write(sb.toString());
			int flushStringLength  = sb.length();
			sb.delete(0, flushStringLength);
			System.out.println("**********"+lineNo+"********");
		} catch (Exception e) {
			System.out.println("--------------系统操作异常----------------"+e);
			sb.setLength(0);
			throw new RuntimeException(e);
		}finally{
			try {
				if(rs!=null)
					rs.close();
				if(pst!=null)
					pst.close();
			} catch (SQLException e) {
				System.out.println("************数据库操作异常*************"+e);
			}
			if(pt!=null){
				//写入本地文件
				pt.flush();
				pt.close();
			}
		}
	}
	
	/**
	 *  结果集类型为string
	 * @param rs
	 * @param columnName
	 * @return
	 */
	private String ObjectToString(ResultSet rs,String columnName){
		String columnNameValue = "";
		try {
			Object Value=rs.getObject(columnName);
			// Both a SQL NULL and an object whose text is "null" are written as an empty field.
			if (Value==null || "null".equals(String.valueOf(Value))) {
				columnNameValue = "";
			}else{
				columnNameValue= String.valueOf(rs.getObject(columnName));
			}
		} catch (SQLException e) {
			// A read error, such as a name that is not in the result set, leaves the field empty
			// instead of stopping the row.
			e.printStackTrace();
		}
		return columnNameValue;
	}
	
	/**
	 * 初始化参数
	 * @param sTaskID
	 */
	private void initPara(String sTaskID) {
		//参数的环境地址
		environUrl = ReadBankConfigurationFile.getDR_EnvironUrl();
		//文件的后缀
		sSuffix = ReadBankConfigurationFile.getDR_Suffix();
		//文件地址
		fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
		//获得分隔符号
		separator = ReadBankConfigurationFile.getDR_Separator();
		//获取发送的url
		sendUrl = ReadBankConfigurationFile.getDR_SENDURL();
		try {
			//填充文件地址
			fileName = fileUrl.concat(fileName.concat(DBFunction.getSerialNo("FILE_SZS_TRANS", "serial", "RL",null)).concat(sSuffix));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean sendMessages(Map<String, Object> message){
		CloseableHttpClient httpClient = HttpClients.createDefault();
		String url = sendUrl;
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
			// Sends a fixed user-id header along with the JSON content type.
			httpPost.setHeader("DSF-userId", "TEST");
			JSONObject jsonObject = new JSONObject(message);
			StringEntity entity = new StringEntity(jsonObject.toJSONString(), "UTF-8");
			httpPost.setEntity(entity);
			CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The response body is only printed. The status code is not read, so any reply that
			// does not throw counts as success.
			String resultMsg = EntityUtils.toString(httpEntity,"UTF-8");
			System.out.println("RESPONSE MSG:" +resultMsg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
		
	}
}
