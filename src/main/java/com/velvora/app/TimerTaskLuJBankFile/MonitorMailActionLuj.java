/*
 * Mails a monitoring table of every file_trans row whose deduct_status is '0', whatever its date.
 * runOP stores lineID and calls createEmailFile. A BusinessException from it triggers sendMail and
 * endTimeTask, and runOP returns null either way.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.BusinessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class MonitorMailActionLuj extends TimerBankFile{

	private String sBankCodeNo ;

	@Override
	public String runOP(Connection conn, String inputdate, String taskName,String lineID,String taskCode,String recordCode,
			String runModule, String runTimes, String email) throws Exception {
		try{
			sBankCodeNo = lineID;
			createEmailFile(conn,inputdate);
		}catch(BusinessException e){

			//修改任务状态
			sendMail(inputdate, taskName,e.getMessage(),conn, email);
			endTimeTask(conn,taskCode,recordCode,runModule,runTimes);
		}

		return null;

	}

	/**
	 * 生成处理结果邮件
	 *
	 * */
	private String createEmailFile(Connection conn,String inputdateTemp) throws BusinessException {
		PreparedStatement ps=null;
		ResultSet rs=null;
		//邮件模板
		String head = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"634\" border=\"1\"" +
				"><tr>" +
				"<td width=\"120\">代扣日期</td><td width=\"120\">出账编号</td><td width=\"120\">客户姓名</td><td width=\"120\">合作银行</td><td width=\"120\">费用</td></tr>";
		String tail = " </table><table width=\"634\" border=\"1\"><tr><td width=\"624\" height=\"90\">  <p>处理方法：<br> " +
				"查询表：file_input_info（回盘信息）、ftpfile_info（回盘文件路径）、jjpos_deduct（文件生成）" +
				"  </p></td></tr></table></body></html> ";

		//查询要执行的sql
		String sql = " select ft.pay_date as payDate,"
					+"ft.apply_no as applyNo," 
					+"ft.customer_name as customerName,"
					+"'西安银行' as partnerName, "
					+"ft.need_pay_amount as needPayamount "
					+"from  file_trans ft where ft.deduct_status='0'" ;

		HashMap map = new HashMap();
		StringBuffer html = new StringBuffer();
		// Set once any row is read; when the query returns nothing, no mail is sent.
		boolean hava=false;
		String putOutNo = "";
		String bankName="";
		String customerName="";
		double feeSum=0;
		try {
			ps=conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				hava = true;
				// The date parameter is overwritten by each row's pay date; the query itself does
				// not filter on it.
				inputdateTemp = DataConvert.toString(rs.getString("payDate"));//还款日期
				putOutNo = DataConvert.toString(rs.getString("applyNo"));//借据号
				customerName = DataConvert.toString(rs.getString("customerName"));//客户姓名
				// The partner name is a constant literal in the SQL, so it is the same on every
				// row.
				bankName = DataConvert.toString(rs.getString("partnerName"));//合作银行
				feeSum = DataConvert.toDouble(rs.getString("needPayamount"));//费用（金额）

				// feeSum is appended through double-to-string concatenation, so 100 shows as 100.0
				// and 12.5 as 12.5.
				html.append("<tr>" +
						"<td>" + inputdateTemp + "</td>" +
										"<td>" + putOutNo + "</td>" +
										"<td>" + customerName + "</td>" +
										"<td>" + bankName + "</td>" +
						"<td>" + feeSum + "</td></tr>");

			}

			if(rs!=null){
				rs.close();
			}
			if(ps!=null){
				ps.close();
			}
			if(!hava){
				return "";
			}else{

				map.put("Subject", "【监控邮件】陆金所费用代扣回盘文件异常");
				// The map carries only Subject and Description; the HTML is head, then the
				// accumulated rows, then tail.
				map.put("Description", head+html+tail);
				MailSender mailSender = new MailSender(map);
				mailSender.mailSend();
			}
		} catch (SQLException e) {
			// SQL errors become BusinessException code 9999, which runOP turns into the failure
			// mail and task closing.
			throw new BusinessException("9999","执行sql查询出错" + e.getMessage());
		}

		return "";
	}
}
