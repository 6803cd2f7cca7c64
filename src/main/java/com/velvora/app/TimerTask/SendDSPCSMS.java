/*
 * Sends queued text messages from MESSAGE_INFO_DSPC and records each outcome on its row. runOP
 * wraps the caller's connection in a Transaction and delegates to sendSMS. sendSMS reads a batch
 * of rows that are unsent or failed and due, sends each one, and writes back the status, send
 * time, remaining balance and attempt counter. Every row update shares one commit at the end of
 * the batch. Exceptions are printed, not rethrown.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.SMSSendUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SendDSPCSMS extends TimerDSPC {
	
	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction Sqlca = new Transaction(conn);
		sendSMS(Sqlca);
		// Detaches the connection from the wrapper; conn itself is never closed here, so its
		// lifetime stays with the caller.
		Sqlca.conn = null;
		return "";
	}

	public void sendSMS(Transaction Sqlca){
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ups = null;
		String smsserialno = "";  //短信序号
		String telephone = "";    //手机号码
		String sendmessages = ""; //待发短信
		String sucflag ="2"; //短信发送是否成功：1成功；0未发送；2发送失败
		String surplusmessage = ""; //剩余短信条数
		String nowTime = ""; 
		int sendcount = 0;

		//1.发送短信，修改短信信息
		try {
			System.out.println("发送短信定时任务开始!");
			// The inner rownum caps one run at 500 rows. extime is compared as text against
			// sysdate formatted 'YYYY/MM/DD HH24:MI:SS', so stored extime values must use that
			// exact layout for the due check to order correctly.
			ps = Sqlca.conn.prepareStatement(" select serialno, mobiletelephone, sendmassases, attribute5, attribute1 from (select m.serialno, m.mobiletelephone, m.sendmassases, m.attribute5, m.attribute1,rownum rm  from MESSAGE_INFO_DSPC m where (m.sucflag = '0' or m.sucflag = '2')and m.attribute5 <= '2' and (m.extime is null or m.extime <= to_char(sysdate, 'YYYY/MM/DD HH24:MI:SS'))) a where a.rm <= 500  ");
			rs = ps.executeQuery();
			ups = Sqlca.conn.prepareStatement(" update MESSAGE_INFO_DSPC m set m.sucflag = ? ,m.sendtime = ? ,m.surplusmassage = ?,m.attribute5 = ? where m.serialno = ?  ");
			while(rs.next()){
				smsserialno = rs.getString("serialno");
				telephone = rs.getString("mobiletelephone");
				sendmessages = rs.getString("sendmassases");
				sendcount = rs.getInt("attribute5");
				String messageType = DataConvert.toString(rs.getString("attribute1"));
				
				System.out.println("smsserialno【"+smsserialno+"】"+" telephone【"+telephone+"】"+" sendmessages【"+sendmessages+"】" +" sendcount【"+sendcount+"】 messageType 【"+messageType+"】");
				//调用发送短信接口
				String returnMessage ="";
				// An empty attribute1, after DataConvert.toString, takes the plain send route; any
				// non-empty value takes the marketing route.
				if("".equals(messageType)){
					returnMessage = SMSSendUtil.sendSMS(telephone,sendmessages);
				}else{
					returnMessage = SMSSendUtil.sendMarketingSMS(telephone,sendmessages);
				}

				//判断短信是否发送成功
				if(returnMessage!=null && returnMessage.startsWith("OK")){
					sucflag ="1";
					// startsWith("OK") makes indexOf return 0, so this is substring(3): it skips
					// "OK" and one separator, e.g. "OK:1234" leaves "1234" as the remaining count.
					surplusmessage = returnMessage.substring(returnMessage.indexOf("OK")+3);
				}else {
					sucflag = "2";
				}
				
				ups.setString(1, sucflag);
				ups.setString(2, String.valueOf(DateTools.getCurrentTime(Sqlca)));
				ups.setString(3, surplusmessage);
				// The counter rises on success and failure alike, so a row whose counter reaches 3
				// no longer passes the attribute5 <= '2' filter.
				ups.setString(4, String.valueOf(sendcount+1));
				ups.setString(5, smsserialno);
				ups.executeUpdate();
				
			} //end of while(rs.next())
			// Commit runs only after the loop finishes, so an exception part way through skips it
			// for the whole batch.
			Sqlca.conn.commit();
			System.out.println("发送短信定时任务结束!");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送失败!");
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
				if(ups != null){
					ups.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}

}
