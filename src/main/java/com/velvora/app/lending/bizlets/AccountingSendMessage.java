/*
 * Builds and sends a text message to the account manager after a loan put-out is booked. It also
 * checks whether the put-out should be added to the warning blacklist. run passes four attributes
 * to sendMessage, which looks up the status name and put-out details, reformats the date, adds a
 * status-specific ending and runs checkAddBlackList. It sends the message only when a manager
 * phone number was found. sendMessage returns "success" or "failed" and does not rethrow; its
 * exceptions and those of checkAddBlackList are printed and swallowed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记账，给相应的客户经理发送短信通知
 * 放款否决时检查并自动加入预警黑名单
 *
 */
public class AccountingSendMessage extends Bizlet{

	// 转义单引号，避免值中的引号破坏SQL语句
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		System.out.println("********** 记账后，给相应客户经理发送短信通知 **********");
		
		// 出账申请流水号
		String sputoutNo = DataConvert.toString((String) this.getAttribute("PutOutNo"));
		// 放款日期
		String sPutOutDate = DataConvert.toString((String) this.getAttribute("PutOutDate"));
		// 放款状态
		String sPutOutStatus = DataConvert.toString((String) this.getAttribute("PutOutStatus"));
		// 代码类型
		String sReasonCode = DataConvert.toString((String) this.getAttribute("ReasonCode"));
		
		return sendMessage(Sqlca, sputoutNo, sPutOutDate, sPutOutStatus, sReasonCode);
	}
	
	/**
	 * 
	 * @param Sqlca 数据库事务
	 * @param sputoutNo 出账申请流水号
	 * @return
	 */
	public String sendMessage(Transaction Sqlca, String sputoutNo, String sPutOutDate, String sPutOutStatus, String sReasonCode) {
		// 初始化变量
		String sCustomerName = "", sPartName="", sPutOutStatusName="", sTime="";
		String sphoneNumber = "", sString="";
		String sresult = "failed";
		Double dBusinessSum = 0.0;
		StringBuilder sendMsg = new StringBuilder();
		// 利用DecimalFormat创建以指定语言环境的默认格式设置的 DecimalFormat，并利用它来格式化金额
		DecimalFormat df=new DecimalFormat();
		// Groups thousands and keeps two decimals, e.g. 1234567.5 becomes 1,234,567.50; amounts
		// under 1 lose the leading zero, e.g. 0.5 becomes .50.
		df.applyPattern("##,###.00");
		
		try {
			// 获取放款状态名称
			String sSql = "select itemname from code_library where codeno='SuspendLoanListCode1' and isinuse='1' " +
					"and itemno='"+escapeSql(sPutOutStatus)+"'";
			sPutOutStatusName = Sqlca.getString(sSql);
			
			// 根据出账申请编号获取出账详情
			sSql = "select bp.customername, bp.partnername, sm.phone, bp.loanterm, bp.businesssum " +
					" from business_putout bp, sale_manager sm" +
					"  where bp.serialno = '"+escapeSql(sputoutNo)+"' and bp.operateuserid = sm.serialno";
			// Joins the put-out to its operating manager. With no row, the text fields stay empty
			// and the sum stays 0.0, so the empty phone later yields "failed".
			ASResultSet asrs = Sqlca.getASResultSet(sSql);
			if(asrs.next()){
				// 获取客户姓名
				sCustomerName = DataConvert.toString(asrs.getString("customername"));
				// 获取合作方名称
				sPartName = DataConvert.toString(asrs.getString("partnername"));
				// 获取客户经理手机号
				sphoneNumber = DataConvert.toString(asrs.getString("phone"));
				// 获取贷款期限
				sTime = DataConvert.toString(asrs.getString("loanterm"));
				// 获取放款金额
				dBusinessSum = DataConvert.toDouble(asrs.getString("businesssum"));
			}
			if(asrs!=null) asrs.close();
			
			// 将String格式的放款日期转成Date格式
			Date d = new SimpleDateFormat("yyyy/MM/dd").parse(sPutOutDate);
			// 设出要生成的日期的格式
	        SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");
	        // 将Date转换成String
			sPutOutDate = f.format(d);
			
			// 标题及基本内容
			sendMsg.append("【示例机构】（");
			sendMsg.append(sPutOutStatusName);
			sendMsg.append("）");
			sendMsg.append("客户");
			sendMsg.append(sCustomerName);
			sendMsg.append("申请的");
			sendMsg.append(sPartName);
			sendMsg.append("贷款已于");
			sendMsg.append(sPutOutDate);
			sendMsg.append(sPutOutStatusName);
			sendMsg.append("，");
			
			// 根据放款详情拼接短信内容
			if("1".equals(sPutOutStatus)){
				sendMsg.append("放款金额");
				sendMsg.append(df.format(dBusinessSum));
				sendMsg.append("元，贷款期限");
				sendMsg.append(sTime);
				sendMsg.append("期，请及时联系客户，并关注客户还款情况。");
			}else if("2".equals(sPutOutStatus)){
				sString = "select itemname from code_library where codeno='LoanReason' and isinuse='1' and itemno='"+escapeSql(sReasonCode)+"'";
				sString = Sqlca.getString(sString);
				sendMsg.append("否决原因为");
				sendMsg.append(sString);
				sendMsg.append("，请及时通知客户并跟进处理。");
			}else if("T".equals(sPutOutStatus)){
				sString = "select itemname from code_library where codeno='StopLoanReason' and isinuse='1' and itemno='"+escapeSql(sReasonCode)+"'";
				sString = Sqlca.getString(sString);
				sendMsg.append("暂停原因为");
				sendMsg.append(sString);
				sendMsg.append("，请及时跟进处理。");
			}else if("0".equals(sPutOutStatus)){
				sendMsg.append("请知悉。");
			}
			// 放款否决自动加入黑名单
			try{
				// Runs for every status, not only rejection, and before the phone check, so it
				// also runs when no message is sent.
				checkAddBlackList(Sqlca,sputoutNo);//检查是否满足放款否决自动加入黑名单
			}catch(Exception ex){
				System.out.println("放款否决自动加入黑名单异常！");
				ex.printStackTrace();
			}
			
			// With no phone number, nothing is sent and the result stays "failed".
			if("".equals(sphoneNumber)){
				return sresult;
			}else{
				// 发送短信
				new SenderMasage().sendMassage(sphoneNumber, sendMsg.toString(), sCustomerName,Sqlca);
				sresult = "success";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sresult;
	}
	/**
      如果满足条件，自动加入到预警黑名单
	 */
	public void checkAddBlackList(Transaction Sqlca,String putoutNo){
		try{
			//检查记录是否满足黑名单要求
			Bizlet isExitBlackList = new GetCheckResult();
			isExitBlackList.setAttribute("SerialNo",putoutNo);
			isExitBlackList.setAttribute("siAction","checkReasonFK");
			isExitBlackList.setAttribute("parameter","");
			
			// A null result makes toString throw; the catch below prints the failure instead of
			// propagating it.
			String sRReason = isExitBlackList.run(Sqlca).toString();
			
			if(sRReason != null && !"".equals(sRReason)){//满足条件加入
				
				isExitBlackList.setAttribute("siAction","addBlackClientFK");
				isExitBlackList.run(Sqlca).toString();
				
			}
		}catch(Exception e){
			System.out.println("********** ["+putoutNo+"]检查放款否决自动加入黑名单失败！ **********");
			e.printStackTrace();
		}
	}
}
