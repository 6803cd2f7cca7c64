/*
 * Processes the bank's return file for one deduction line and posts its results. runOP first calls
 * initPara, which sets the line id and the local file path that the other steps read. It then
 * counts unprocessed SZSBankPay rows in BANK_FILE. If there are any, one file is downloaded from
 * the file store and parsed. Each parsed line updates FILE_SZS_TRANS in batches and becomes a map.
 * AccountOperate walks those maps: it sets each record's deduct status, books successful
 * deductions through TransRepayLoan and sets the matching COLLECTION_SZS row to 2 or 3. Finally
 * the BANK_FILE rows are marked processed, the local copy is deleted and any skipped-bill messages
 * are mailed.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 石嘴山银行回盘报文解析生成业务交易账务
 */
public class CounterofferShiZSBank extends TimerBankFile{
	
	/**
	 * fileUrl, fileName and sSuffix are joined in that order into the local path the return file
	 * is downloaded to, parsed from and deleted from; initPara sets all three.
	 */
	private String sSuffix; //文件后缀名
	private String fileUrl; //本地文件路径
	/**
	 * Line id from runOP; the count query, the download query and the BANK_FILE status update all
	 * filter on it.
	 */
	private String sBankCodeNo = "";
	private String fileName; //总行反馈文件名
	/**
	 * Recipient argument for the skipped-bill mail sent at the end of DownLoadFileSource; runOP
	 * fills it from its cancelType parameter.
	 */
	private String sMailAddress; //报错邮件地址

	/**
	 * 主逻辑方法
	 */
	@Override
	public String runOP(Connection conn, String taskdate, String taskName, String lineId,String taskBeginTime,String taskEndTime, String sPCancelType,String runLineIds, String cancelType) throws Exception {
		// Must run first, because every later query and the local file name depend on the fields
		// it sets; the file type substituted into the name is "SZSCountOffer".
		initPara(lineId,taskdate,"SZSCountOffer");//初始化公共变量从配置文件读取
		this.sMailAddress = cancelType;
    	OCIConfig.initEsbFlag(conn);
    	
    	//初始化公共配置类
    	SystemConfig.loadSystemConfig(true, conn);
		int number = 0;//待处理回盘文件记录数
		try {
			// With a count of zero nothing is downloaded and the method simply returns null.
			number = CountDataFileTrans(conn,sBankCodeNo);
			if(number > 0){//有待处理的回盘文件时才处理
				DownLoadFileSource(conn,taskdate,taskName,sBankCodeNo);//下载回盘文件，读取文件转化数据，进行记账操作
			}
		} catch (BusinessException e) {
			logger.error("返回查询回盘错误信息:"+e.getMessage());
			sendMail(taskdate,taskName, e.getMessage(), conn, cancelType);
			conn.rollback();
			endTimeTask(conn, taskBeginTime, taskEndTime, sPCancelType, runLineIds);
		}
		return null;
	}
	
	
	
	/**
	 * 获取回盘文件下载到本地
	 * @param conn
	 * @param taskdate
	 * @param taskName
	 * @param sBankCode
	 * @throws BusinessException
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	private void DownLoadFileSource(Connection conn,String taskdate,String taskName,String sBankCode)throws Exception{
		String sql;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String reAcctFileId ="";
		//本地文件全路径
		String sCompFileName = ""; 
		String inputDate = "";
		sql = "SELECT bf.fileid,bf.inputdate FROM BANK_FILE bf where bf.filetype ='SZSBankPay' and bf.dealstatus='0' and bf.lineid=?";
		try {
			psmt = conn.prepareStatement(sql);
			psmt.setString(1, sBankCode);
			rs = psmt.executeQuery();
			// Only the first row returned is used, and the query has no ORDER BY. Which
			// unprocessed file is taken is therefore up to the database; the other fileids are not
			// read in this call.
			if(rs.next()){
				reAcctFileId = rs.getString("fileid");
				inputDate = rs.getString("inputDate");
			}
		} catch (Exception e) {
			throw new BusinessException("9999", "查询回盘资源数据sql语句出错");
		}finally{
			if(rs !=null){
				rs.close();
			}
			if(psmt!=null){
				psmt.close();
			}
		}
		// If no row matched, reAcctFileId stays blank and nothing is downloaded, parsed, booked or
		// marked.
		if(StringUtils.isNotBlank(reAcctFileId)){
			//初始化
			CommonFileStoreImpl.init();
			//本地文件全路径
			sCompFileName = fileUrl+fileName+sSuffix; 
			CommonFileStoreImpl.loadFileToLocalFile(reAcctFileId, new File(sCompFileName));//将文件下载到本地服务器路径
			List<Map<String,String>> returnList = new ArrayList<Map<String,String>>();
			//读取回盘文件流
			try {
				//读取文件内容更新到FILE_SZS_TRANS表
				readTextFile(sCompFileName,conn,returnList);
			} catch (BusinessException e) {
				throw new BusinessException("9999", "读取回盘文件错误信息："+e.getMessage());
			}
			StringBuffer returntmp=new StringBuffer();
			if(returnList!=null&&returnList.size()>0){
				//读取回盘文件，根据回盘结果进行账务操作
				try {
					// Bills with no matching loan are appended to returntmp instead of failing,
					// and a posting failure throws. The buffer is therefore only mailed when the
					// whole list went through.
					AccountOperate(conn,returnList,returntmp,taskdate);//记账数据流处理
				} catch (BusinessException e) {
					throw new BusinessException("9999", e.getMessage());
				}
			}
			//更新回盘文件处理状态并删除本地文件
			try {
				// Runs even when returnList is empty, e.g. for a file holding only its header
				// line, so such a file is still marked processed and its local copy removed.
				UpdateDataBankFile(conn, inputDate, sCompFileName);
			} catch (BusinessException e) {
				throw new BusinessException(e.getCode(), e.getMessage());
			}
			// Bills skipped for a missing loan are mailed once all the others are booked.
			if(returntmp.length() > 0){
				sendMail(taskdate, taskName, returntmp.toString(), conn, sMailAddress);
			}
		}
	}


	/**
	 * 更新数据银行总行回盘数据
	 * @param conn
	 * @param inputDate
	 * @param sCompFileName
	 * @throws BusinessException 
	 */
	private void UpdateDataBankFile(Connection conn,String inputDate,String sCompFileName) throws BusinessException {
		String sqlFile = null;
		PreparedStatement psmtFile = null;
		// Marks every unprocessed row of this line that has the downloaded file's inputdate, not
		// only the fileid that was read.
		sqlFile = "update BANK_FILE bf set bf.dealstatus='1' where bf.filetype='SZSBankPay' and bf.dealstatus ='0' and bf.lineid =? and bf.inputdate =?";
		try {
			psmtFile = conn.prepareStatement(sqlFile);
			psmtFile.setString(1, sBankCodeNo);
			psmtFile.setString(2, inputDate);
			psmtFile.execute();
		} catch (Exception e) {
			throw new BusinessException("9999", "更新回盘信息数据sql异常");
		} 
		//删除本地文件
		File file2 = new File(sCompFileName);
		file2.delete();
	}


	/**
	 * 账务操作
	 * @param conn
	 * @param returnList
	 * @param returntmp
	 * @param taskdate
	 * @throws BusinessException
	 * @throws SQLException 
	 */
	private void AccountOperate(Connection conn, List<Map<String, String>> returnList,StringBuffer returntmp, String taskdate) throws BusinessException, SQLException {
		String sql;
		sql="select *  from  loan_balance  where  putoutno=?";
		// Records are handled in file order. The first posting failure throws out of the loop, so
		// later records get neither a status update nor booking.
		for (Map<String,String> map2 : returnList) {
			//更新文件表记录状态
			try {
				// deduct_status is set to the raw result flag before the flag is checked, so
				// records with any other value are still stored with that value.
				updateDataStatus(conn,map2);
			} catch (BusinessException e) {
				throw new BusinessException(e.getCode(), e.getMessage());
			}
			// Only records whose deduct_flag is exactly "1" or "0" go on to the batch updates, and
			// only "1" to posting; all others stop after the status update.
			if(!"1".equals(map2.get("deduct_flag")) && !"0".equals(map2.get("deduct_flag"))){
				continue;
			}
			PreparedStatement psmt = null;
			ResultSet rs = null;
			String billNo=map2.get("bill_no");//借据编号
			String loanTerm=map2.get("loan_term");//期次
			String serialno=map2.get("serial");
			// Drops a decimal part from the term, e.g. "3.0" becomes "3"; the term is only used in
			// the missing-loan message.
			if (loanTerm.indexOf(".") != -1) {
				loanTerm = loanTerm.substring(0, loanTerm.indexOf("."));
			}
			double totalReduction = (Double.valueOf(map2.get("pay_amount_total"))).doubleValue();
			LoanBalance balance = null;
			try {
				psmt = conn.prepareStatement(sql);
				psmt.setString(1, billNo);
				rs = psmt.executeQuery();
				// Only the first loan_balance row for the bill is read; with no row, balance stays
				// null and the missing-loan branch below is taken.
				if (rs.next()) {
					//查询借据所有信息
					balance = LoanBalance.getLoanBalance(rs);
				}
			}catch (Exception e) {
				throw new BusinessException("9999", "记账查询还款计划sql语句出错");
			}finally {
				if (rs != null) {
					rs.close();
				}
				if (psmt != null) {
					psmt.close();
				}
			}
			// A missing loan adds a line to the message buffer and its bill is skipped: it is not
			// booked and its COLLECTION_SZS row is left as it is.
			if (balance == null || "".equals(balance.getPutOutNo())) {
				returntmp.append("石嘴山银行处理回盘文件时,借据编号为【" + billNo
						+ "】,期次为【" + loanTerm
						+ "】找不到对应的借据号,请开发介入查询该生产问题！<br>");
				continue;
			}
			if ("1".equals(map2.get("deduct_flag"))) {
				HashMap<String, Double> overdueAmount = new HashMap<String, Double>();//key:Fee 固定费用，corp 逾期本金,Inte应收利息, Fout减免罚息, Fine减免溢缴款
				// The three amounts come from fields 22, 19 and 20 of the return line. A blank or
				// non-numeric value makes Double.valueOf throw NumberFormatException, which is not
				// caught in this method.
				overdueAmount.put("Fee", (Double.valueOf(map2.get("due_fee"))).doubleValue());
				overdueAmount.put("corp", (Double.valueOf(map2.get("pay_overdue_corp"))).doubleValue());
				overdueAmount.put("Inte",(Double.valueOf(map2.get("due_Loan_Inte"))).doubleValue());//应收利息
				overdueAmount.put("Fout", Double.valueOf(0.0D).doubleValue());
				overdueAmount.put("Fine", Double.valueOf(0.0D).doubleValue());//罚息，溢缴款暂时没有值的置为0
				TransRepayLoan php= new TransRepayLoan();
				try {
					// The return record's serial is handed to the posting call alongside the loan,
					// the amounts map and the task date.
					php.RepayLoanMulAcc(balance, overdueAmount,taskdate, serialno, conn);//账务操作
				} catch (Exception e) {
					//记账失败时整体回滚
					conn.rollback();
					returntmp.append("石嘴山银行处理回盘文件时,借据号'" + billNo
							+ "'发生异常,异常错误信息:" + e.getMessage() + "<br>");
					throw new BusinessException("9999", returntmp.toString());
				}
			}
			String batchNo="";
			//查询回盘记录对应的代扣批次号
			String tempStr="select BatchNo   from   FILE_SZS_TRANS  where serial=?";
			PreparedStatement psmtTemp = null;
			ResultSet rsTemp = null;
			psmtTemp = conn.prepareStatement(tempStr);
			psmtTemp.setString(1, serialno);
			rsTemp = psmtTemp.executeQuery();
			if (rsTemp.next()) {
				batchNo=rsTemp.getString("BatchNo");
				if(batchNo==null) batchNo="";
			}
			rsTemp.close();
			psmtTemp.close();
			if(!"".equals(batchNo)&& "1".equals(map2.get("deduct_flag"))){
				//更新代扣表记录信息
				String sql1 = "update  COLLECTION_SZS  set status='2' where serialno=?";
				PreparedStatement pss = null;
				pss=conn.prepareStatement(sql1);
				pss.setString(1, batchNo);
				pss.execute();
				pss.close();
			}
			if(!"".equals(batchNo)&&"0".equals(map2.get("deduct_flag"))){
				//更新代扣表记录信息
				String sql1 = "update  COLLECTION_SZS  set status='3' where serialno=?";
				PreparedStatement pss = null;
				pss=conn.prepareStatement(sql1);
				pss.setString(1, batchNo);
				pss.execute();
				pss.close();
			}
		}
	}
	
	/**
	 * 更新文件表记录状态
	 * @param conn
	 * @param map2
	 * @throws BusinessException 
	 */
	private void updateDataStatus(Connection conn,Map<String, String> map2) throws BusinessException {
		String sql;
		// Keyed on serial, the first field of each return line, which matches
		// FILE_SZS_TRANS.serial.
		sql = "update file_szs_trans fst set fst.deduct_status=? where fst.serial=?";
		try {
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, map2.get("deduct_flag"));
			pstmt.setString(2, map2.get("serial"));
			pstmt.execute();
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (Exception e) {
			throw new BusinessException("9999", "回盘更新状态为S SQL执行出错");
		}
	}


	/**
	 * 读取回盘文件流数据
	 * @param fileName
	 * @param conn
	 * @param elements
	 * @throws SQLException
	 * @throws BusinessException
	 */
	private void readTextFile(String fileName, Connection conn,List<Map<String, String>> elements)throws SQLException, BusinessException {
		// A RuntimeException rolls back the uncommitted batch and is reported as a
		// BusinessException, so batches already committed stay in place.
		try {
			// m is one more than the number of lines added since the last commit: the header line
			// moves it from 0 to 1, and it is reset to 1 after each commit.
			int m = 0;
			String readLineElements = "";
			FileReader fr = new FileReader(fileName);
			BufferedReader read = new BufferedReader(fr);
			HashMap<String, String> CYFailList = null;
			// 根据分隔符分隔
			String[] colsValue = new String[24];
			String sql = "update FILE_SZS_TRANS set pay_amount_total=?,deduct_status=?,deduct_desc=? where serial=?";
			// 预编译更新语句
			PreparedStatement stmt = conn.prepareStatement(sql);
			while ((readLineElements = read.readLine()) != null) {
				// The first line of the file is treated as a header and skipped.
				if (m == 0) {
					m = m + 1;
					continue;
				}
				CYFailList = new HashMap<String, String>();
				// 一次读一整行，由readLineElements来接收
				byte[] unicodeBytes = readLineElements.getBytes("utf-8");
				String readLine = new String(unicodeBytes, "utf-8");
				// The -1 limit keeps trailing empty fields, so field positions stay fixed. Field
				// 24 is read below, so a line needs at least 25 fields; a shorter one throws
				// ArrayIndexOutOfBoundsException, handled as a RuntimeException.
				colsValue = readLine.split("\\|", -1);
				//将信息更新到文件表FILE_SZS_TRANS中
				stmt.setString(1, DataConvert.toString(colsValue[14]));
				if("1".equals(DataConvert.toString(colsValue[17]))){
					stmt.setString(2,"1");
				}else if("0".equals(DataConvert.toString(colsValue[17]))){
					stmt.setString(2,"0");
				}else{
					stmt.setString(2, DataConvert.toString(colsValue[17]));
				}
				stmt.setString(3, DataConvert.toString(colsValue[18]));
				stmt.setString(4, DataConvert.toString(colsValue[0]));
				//解析回盘结果供记账使用
                
				if("1".equals(colsValue[17])){
					CYFailList.put("pay_amount_total", DataConvert.toString(colsValue[14]));
				}else{
					CYFailList.put("pay_amount_total","0.00");
				}
                CYFailList.put("deduct_flag", DataConvert.toString(colsValue[17]));
				CYFailList.put("serial", DataConvert.toString(colsValue[0]));
				CYFailList.put("bill_no",DataConvert.toString(colsValue[5]));
				CYFailList.put("loan_term",DataConvert.toString(colsValue[10]));
				CYFailList.put("pay_overdue_corp",DataConvert.toString(colsValue[19]));
				CYFailList.put("due_Loan_Inte",DataConvert.toString(colsValue[20]));
				CYFailList.put("poundage_amt",DataConvert.toString(colsValue[21]));
				CYFailList.put("due_fee",DataConvert.toString(colsValue[22]));
				CYFailList.put("trans_channel",DataConvert.toString(colsValue[23]));
				CYFailList.put("user_id",DataConvert.toString(colsValue[24]));
				elements.add(CYFailList);
				stmt.addBatch();
				m = m + 1;
				if (m - 1 == 1000) {//1000条提交一次
					stmt.executeBatch();
					conn.commit();
					stmt.clearBatch(); // 清除批处理
					m = 1;
				}
			}
			// Sends the last partial batch. With no data lines this executes an empty batch and
			// commits.
			stmt.executeBatch();
			conn.commit();
			stmt.clearBatch(); // 清除批处理
			stmt.close();
			read.close();
			fr.close();
		} catch (RuntimeException runtimeexception) {
			conn.rollback();
			throw new BusinessException("9999", "解析回盘文件行出错:" + runtimeexception.getMessage());
		} catch (FileNotFoundException e) {
			throw new BusinessException("9999", "根据路径" + fileName + "未找到文件");
		} catch (IOException e) {
			throw new BusinessException("9999", "读取文件行出错");
		}

	}


	/**
	 * 计算待处理的回盘文件记录数
	 * @param conn
	 * @param sBankCode
	 * @throws BusinessException
	 * @throws SQLException
	 */
	private int CountDataFileTrans(Connection conn,String sBankCode)throws BusinessException, SQLException {
		String sql;
		String sql2 = "SELECT count(1) as count  FROM BANK_FILE bf where bf.filetype ='SZSBankPay' and bf.dealstatus='0' and bf.lineid=?";
		sql = sql2;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int number = 0;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, sBankCode);
			rs = pstmt.executeQuery();
			// count(1) yields one row, so number holds the count of unprocessed SZSBankPay files
			// for the line; it stays 0 only if no row comes back.
			if (rs.next() == true) {
				number = rs.getInt("count");
			}
		} catch (Exception e) {
			logger.error("初始化统计sql语句出错"+e.getMessage());
			throw new BusinessException("9999", "初始化统计sql语句出错");
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return number;
	}


	/**
	 * 初始化公共变量从配置文件读取
	 * @param lineId
	 * @param taskdate
	 * @param type
	 */
	private void initPara(String lineId,String taskdate,String type) {
		sSuffix = ReadBankConfigurationFile.getDR_Suffix();
		fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
		sBankCodeNo = lineId;
		fileName=ReadBankConfigurationFile.getDR_FileName();
		String strDate = taskdate;
		// Slashes are removed from taskdate before it is put into the name, so only its digits
		// appear in the file name.
		strDate = StringFunction.replace(strDate, "/", "");//日期格式替换
		// Fills the configured name's {$CurrentDate}, {$LineID} and {$FileType} placeholders, in
		// that order.
		fileName = StringFunction.replace(fileName, "{$CurrentDate}",strDate);
		fileName = StringFunction.replace(fileName, "{$LineID}", lineId);
		fileName = StringFunction.replace(fileName, "{$FileType}", type);
	}
}
