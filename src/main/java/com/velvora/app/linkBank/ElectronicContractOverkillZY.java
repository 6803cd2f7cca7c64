/*
 * Scheduled job (a TimeO subclass) that works on its own connection from DataBase. runOP first
 * calls sendMessage, then takes business_putout rows with PutoutStatus '0', one fixed lineid and a
 * sendTime more than ten days old. Each of those rows is set to status '2' with reason code 'FKZY'
 * and passed to the InsertReceiptEntry bizlet. These updates share one transaction that commits at
 * the end, rolls back and rethrows on failure, and always closes the connection.
 */
package com.velvora.app.linkBank;

import com.velvora.app.TimerTask.TimeO;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.InsertReceiptEntry;
import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//------------------------------------------
//
//	    功能简介 : 1.给客户经理发送前一日放款成功的短信通知
//	              2.取十日前发送电子合同且放款状态为0的信息，置为超控并在业务数据处理
//            	
// -----------------------------------------
public class ElectronicContractOverkillZY extends TimeO 
{  	 
	
	public String runOP(Connection conn) throws Exception{
		DataBase db = new DataBase();
		Connection conn1 = db.getConnection();
		try{
		// Manual commit lets the status updates and the bizlet writes succeed or fail together.
		conn1.setAutoCommit(false);
		Transaction Sqlca = new Transaction(conn1);
		try{
			System.out.println("********** 开始给相应客户经理发送短信通知······ **********");
			// Notification errors are caught here, so they never stop the overkill pass below.
			sendMessage(Sqlca);
			System.out.println("********** 给相应客户经理发送短信通知完成！ **********");
		}catch(Exception e){
			e.printStackTrace();
		}
		SimpleDateFormat sdf1= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdf2= new SimpleDateFormat("yyyy/MM/dd");
		Calendar   cal   =   Calendar.getInstance();
		cal.setTime(new Date()); 
		cal.add(Calendar.DATE, -10);
		// sendTime is compared as text, which orders correctly because the pattern is zero-padded
		// from year down to second; running at yyyy/MM/20 08:00:00 gives a cutoff of yyyy/MM/10
		// 08:00:00.
		String date = sdf1.format(cal.getTime());
		String lineid = "";
		System.out.println("********** ElectronicContractOverkillZY:START **********");
		ASResultSet rs01 = Sqlca.getASResultSet("select serialno as serialno,Contractserialno as Contractserialno,Businesssum as Businesssum from business_putout where PutoutStatus='0' and lineid='RL20170912000001' and sendTime<'"+date+"'");
		while(rs01.next()) {
			String putout_serialno = DataConvert.toString(rs01.getString("serialno"));
			String sqld = "update business_putout set PutoutStatus='2',ReceiptEntryDate='"+sdf1.format(new Date())+"',ReasonCode='FKZY' where serialno='"+putout_serialno+"'";
			System.out.println("执行sql:"+sqld);
			Sqlca.executeSQL(sqld);
			// 调用超控信息处理修改正式表
			Bizlet bz = new InsertReceiptEntry();
			bz.setAttribute("PutOutNo", putout_serialno);
			bz.setAttribute("ContractSerialNo", DataConvert.toString(rs01.getString("Contractserialno")));
			bz.setAttribute("BusinessSum", DataConvert.toString(rs01.getString("Businesssum")));
			// PutOutDate gets today's date without a time, while ReceiptEntryDate above holds the
			// full timestamp.
			bz.setAttribute("PutOutDate", sdf2.format(new Date()));
			bz.setAttribute("PutOutStatus", "2");
			bz.setAttribute("Remark", "");
			bz.run(Sqlca);
		}
		rs01.close();
		conn1.commit();
		System.out.println("********** ElectronicContractOverkillZY:END **********");
		return "";
		}catch(Exception e){
			// This undoes only the overkill updates, because sendMessage has already committed its
			// own work.
			conn1.rollback();
			throw e;
		}finally{
			conn1.close();
		}
	}

	
	/**
	 * Texts each account manager about loans put out yesterday on two fixed lineids, joining
	 * business_putout to sale_manager through operateuserid. Exceptions are printed, not thrown,
	 * and the finally block commits the shared connection.
	 */
	public void sendMessage(Transaction Sqlca) throws Exception{
		String customername = "";
		String partnername = "";
        String phone = "";
        String term = "";
        Double businesssum = 0D;
        DecimalFormat df=new DecimalFormat();   
        // Groups thousands and forces two decimals: 1234567.5 becomes 1,234,567.50, and 0.5
        // becomes .50 because the pattern requires no integer digit.
        df.applyPattern("##,###.00");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        try	{
            Calendar calendar = Calendar.getInstance();  
            calendar.add(Calendar.DATE, -1);   
            Date date = calendar.getTime();   
			// putoutdate is matched as a yyyy/MM/dd string equal to yesterday's date, so only that
			// day's putouts with status '1' are picked.
			ASResultSet rsA = Sqlca.getASResultSet("select bp.customername, bp.partnername, sm.phone, bp.loanterm, bp.businesssum from business_putout bp, sale_manager sm where bp.putoutstatus='1' and bp.putoutdate='"+sdf1.format(date)+"' "
                    + "and bp.lineid in ('RL20150629000003', 'RL20141128000002') and bp.operateuserid = sm.serialno");
			while(rsA.next()){
				StringBuilder message = new StringBuilder();
				customername =  DataConvert.toString(rsA.getString("customername"));
				partnername =  DataConvert.toString(rsA.getString("partnername"));
				phone =  DataConvert.toString(rsA.getString("phone"));
				term =  DataConvert.toString(rsA.getString("loanterm"));
				businesssum = DataConvert.toDouble(rsA.getString("businesssum"));
				message.append("【示例公司】").append("（放款成功）");
				message.append("客户").append(customername).append("申请的").append(partnername);
				message.append("贷款已于").append(sf.format(date))
					   .append("放款成功，放款金额").append(df.format(businesssum)).append("元");
				message.append("，贷款期限").append(term).append("期，请及时联系客户，并关注客户还款情况。");
				//手机号不为空才发送短信
				if(!"".equals(phone)){
					new SenderMasage().sendMassageByApp(phone, message.toString(), customername, Sqlca);
				}
			}
			if(rsA!=null){
				rsA.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			Sqlca.conn.commit();
		}
	}
}
