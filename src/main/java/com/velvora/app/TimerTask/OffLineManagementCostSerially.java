/*
 * Posts offline-deducted management fees to loan accounts one deduction record at a time, then
 * emails an HTML table of the records that failed. runOP reads the current deduct date from
 * ploan_setup, selects executed and successful deductions on or before that date that are not yet
 * fully posted, and turns them into row maps with convertList. Each row gets its own connection
 * with auto-commit off, so the loan balance lookup, the fee posting through TransRepayLoan and the
 * led_status and tallysucamount update commit or roll back together. A failed row is added to
 * ErrMessage and the loop moves on. If any rows were collected, a MailSender addressed to the
 * EmailSender property is built and sent.
 */
package com.velvora.app.TimerTask;

import com.velvora.DBConnection.DBConnection;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OffLineManagementCostSerially extends TimeO {

	@Override
	public String runOP(Connection sqlca) throws Exception {
		// Gets one table row per failed record; a non-zero length is what triggers the mail.
		StringBuffer ErrMessage = new StringBuffer("");
		String TableHead="<html xmlns=\"http://www.w3.org/1999/xhtml\">"+
					"<body>"+
					"<table width=\"1120\" border=\"1\">"+
					"<tr>"+
					"<td width=\"140\">借据号</td>"+
					"<td width=\"140\">借款人</td>"+
					"<td width=\"140\">期次</td>"+
					"<td width=\"560\">记账失败原因</td>"+
					"</tr>";
		String TableFoot="</table>"+
						"</body>"+
						"</html>";

		//初始化系统配置
		SystemConfig.loadSystemConfig(true,sqlca);
		Properties pp = new Properties();
		String sendFilePath = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
		// This load sits outside the try below, so a missing or unreadable file makes runOP throw
		// before any record is read.
		pp.load(new FileInputStream(sendFilePath));
		String MAIL = pp.getProperty("EmailSender");
		PreparedStatement psmt = null;
		Connection connTemp = null;
		ResultSet rs = null;
		ResultSet rsQuery = null;
		String sSerialNo = "",sPutOutNo = "";
		String sSTerm="";
		double dFee=0d;
		double dCAmt=0d;
		Map mapLoan = null;
		String sLoanNo = "";
		List<Map<String, Object>> listLoan = new ArrayList();
		try{
			String CurDeductDate="";
			Statement srCurDundate = sqlca.createStatement();
			ResultSet rsCurDeductDate = srCurDundate.executeQuery("select curdeductdate from ploan_setup");
			if(rsCurDeductDate.next()){
				CurDeductDate=rsCurDeductDate.getString("curdeductdate");
			}
			if(srCurDundate!=null){
				srCurDundate.close();
			}
			if(rsCurDeductDate!=null){
				rsCurDeductDate.close();
			}
			String sql= " select * from Loan_Balance where PutoutNo = ? ";
			// Picks executed ('1') and successful ('S') deductions that are either unposted
			// (led_status '0') or posted only in part. tallyAmount is what is still unposted: 300
			// deducted with 100 posted gives 200.
			String sSql = "select SerialNo,PutOutNo,Sterm,(deductsucamt - tallysucamount) as tallyAmount,PayDate,deductsucamt from OFFLINEMANAGEMENT_DEDUCT od where " +
					" od.executeflag='1' "+
					" and od.deductflag='S'"+
					 " and (od.led_status='0' or (od.led_status = '1' and deductsucamt - tallysucamount > 0)) "+
			"and od.paydate <= '"+CurDeductDate+"' ";
			Statement select_s = sqlca.createStatement();
			rsQuery = select_s.executeQuery(sSql);
			// Rows are read into memory so this statement can be closed before each row is worked
			// on over its own connection.
			listLoan = convertList(rsQuery);
			select_s.close();
			rsQuery.close();
			for (Map map : listLoan) {//处理循环
				LoanBalance loanBalance = null;
				// A separate connection per row keeps each record in its own transaction, so one
				// failure does not undo the records already committed.
				connTemp = new DBConnection().getConn("Loan");
				try{
					connTemp.setAutoCommit(false);//设置不自动提交，回滚需要

					sSerialNo = map.get("SERIALNO").toString();
					sPutOutNo = map.get("PUTOUTNO").toString();
					sSTerm = map.get("STERM").toString();
					Object tallyAmount = map.get("TALLYAMOUNT");//未记账差额
					// Falls back to the full deducted amount when the difference column is null.
					dFee = DataConvert.toDouble((tallyAmount == null ? map.get("DEDUCTSUCAMT") : tallyAmount).toString());//本次还款费用
					String payDate = map.get("PAYDATE").toString();//还款日期
					// Writing the full deducted amount, not dFee, leaves no gap: 300 deducted and
					// 100 posted posts 200, then sets tallysucamount to 300, so the row no longer
					// matches the select.
					double dYHFee = DataConvert.toDouble(map.get("DEDUCTSUCAMT").toString()); //特殊费用成功记账后，更新【费用已还款金额】为费用成功代扣金额
					String upsql = "update OFFLINEMANAGEMENT_DEDUCT set led_status='1',tallysucamount = ?  where  SerialNo = ? ";

					PreparedStatement psmtInsOut = connTemp.prepareStatement(upsql);
					System.out.println("正在处理【"+sPutOutNo+"】的费用还款.....流水号:"+sSerialNo);
					loanBalance = new LoanBalance();
					TransRepayLoan transRepayLoan = new TransRepayLoan();
					psmt =   connTemp.prepareStatement(sql);
					psmt.setString(1,sPutOutNo);
					rs =   psmt.executeQuery();
					if(rs.next()){
						loanBalance = LoanBalance.getLoanBalance(rs);
						psmt.close();
						rs.close();
					}else{
						// Goes to the general catch below, which records the row and rolls it
						// back.
						throw new Exception("找不到对应的借据:"+sPutOutNo);
					}
					// Only the Fee entry carries an amount; the other keys are passed as zero.
					HashMap<String,Double> mapAmt = new HashMap<String, Double>();
					mapAmt.put("Fee", dFee); //特殊费用金额
					mapAmt.put("corp", 0.0); //本金
					mapAmt.put("Inte", 0.0); //利息
					mapAmt.put("Fout", 0.0); //罚息
					mapAmt.put("Fine", 0.0); //罚金
					//费用还款记账
					transRepayLoan.RepayLoanMulAcc(loanBalance,mapAmt,payDate,sSerialNo,connTemp);
					System.out.println("处理【"+sPutOutNo+"】的费用还款结束.....");
					//更新代扣记录的记账状态
					psmtInsOut.setDouble(1, dYHFee); //更新【费用已还款金额】为费用成功代扣金额
					psmtInsOut.setString(2, sSerialNo);
					psmtInsOut.execute();//更新
					connTemp.commit();//提交更新

					psmtInsOut.close();
					connTemp.close();

				}catch(SQLException e){
					// An SQL failure undoes this row's posting and status update together.
					connTemp.rollback();
					System.out.println("记账异常,流水号"+sSerialNo+"，异常原因："+e);
					ErrMessage.append("<tr>" +
							"<td width=\"140\">"+sPutOutNo+"</td>" +
							"<td width=\"140\">"+map.get("CUSTOMERNAME")+"</td>" +
							"<td width=\"140\">"+sSTerm+"</td>" +
							"<td width=\"560\">"+e+"</td>" +
							"</tr>");
				}catch(Exception e){
					System.out.println("数据库操作异常："+e);
					ErrMessage.append("<tr>" +
							"<td width=\"140\">"+sPutOutNo+"</td>" +
							"<td width=\"140\">"+map.get("CUSTOMERNAME")+"</td>" +
							"<td width=\"140\">"+sSTerm+"</td>" +
							"<td width=\"560\">"+e+"</td>" +
							"</tr>");
					// Other failures, such as a missing loan balance, are logged and recorded as a
					// table row before the rollback.
					connTemp.rollback();
				}finally{
					// Closes the connection when the try stopped before its own close.
					if(connTemp!=null && !connTemp.isClosed()){
						connTemp.close();
					}
				}
			}
		}catch(Exception e){
			// Reached if reading the date or the rows fails, or if getting a connection or a
			// rollback throws. The remaining rows are then skipped, but rows already in ErrMessage
			// are still mailed.
			System.out.println("数据库操作异常："+e);

			e.printStackTrace();
		}

		//有记账异常时发送提醒邮件
		if(ErrMessage.length()!=0){
			HashMap<String, String> pramMap = new HashMap<String, String>();//邮件参数
			pramMap.put("Subject", "【线下代扣管理费记账异常提醒邮件】");//邮件主题
			pramMap.put("Description", TableHead+ErrMessage+TableFoot);//HTML格式内容
			pramMap.put("ToAddress", MAIL);//收件人
			MailSender ms = new MailSender(pramMap);
			ms.mailSend();
		}
		// Returns null whether or not any record failed.
		return null;
	}

	/**
	 * 将查询结果集转成map集合
	 * @param rs
	 * @return List<Map<String, Object>>
	 * @throws SQLException
	 */
	private static List<Map<String, Object>> convertList(ResultSet rs) throws SQLException {
		// Keys come from getColumnName exactly as the driver reports them, so the caller's
		// upper-case lookups such as "SERIALNO" need the driver to return upper-case names. If two
		// columns share a name, the later value wins. The result set is read to its end but not
		// closed here.
		List<Map<String, Object>> list = new ArrayList();
		ResultSetMetaData md = rs.getMetaData();
		int columnCount = md.getColumnCount();
		while (rs.next()) {
			Map<String, Object> rowData = new HashMap<String, Object>();
			for (int i = 1; i <= columnCount; i++) {
				rowData.put(md.getColumnName(i), rs.getObject(i));
			}
			list.add(rowData);
		}
		return list;
	}


}
