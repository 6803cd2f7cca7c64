/*
 * Delivers queued NOTICE_MESSAGE rows to their target URLs and records each outcome. runOP makes
 * two passes, first for notices tied to an application serial number and then for those without
 * one. Each pass takes up to 500 due, unattempted rows and picks a transport by channel. It reads
 * RetCode and RetMsg from the reply and updates the row. A delivered "comprehensive score not
 * passed" notice can also move the application to status 90.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.LoanStatusChangeService;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import net.sf.json.JSONObject;

public class SendDSPCNotice extends TimerDSPC
{

	@SuppressWarnings("unused")
	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction sqlca = new Transaction(conn);
		
		// The argument is spliced into the SQL as "is not null" or "is  null", so only "not" or an
		// empty string may be passed.
		sendNoticeMessage(sqlca,"not");		//有申请流水号
		sendNoticeMessage(sqlca,"");		//没有申请流水号
		
		sqlca.conn = null;
		return "";
	}
	
    /**
     *  发送通知信息
     *  
     * @param sqlca
     * @param haveSerialno
     */
    @SuppressWarnings("unchecked")
	public void sendNoticeMessage(Transaction sqlca,String haveSerialno){

        ResultSet rs = null;
        PreparedStatement ps=null;
        String sql = "";
        
        String sendUrl = "";
        String serialno = "";
        String sendFlag = "2";
        String sendmessages = "";
        String sendtime = "";
        String sendcount = "";
        String channel = "";
        String certtype = "";
        String retCode = "";
        String retMsg = "";
        int count = 0;
        
        JSONObject respMap = new JSONObject();
	    
	    //读取bk端通知地址
    	String bkdispUrl = null;
    	// A missing file or BKDISP_URL property is only logged, which leaves bkdispUrl null for
    	// the bank transport below.
    	try{
    		Properties p1 = new Properties();
    		p1.load(new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties"));
    		bkdispUrl = p1.getProperty("BKDISP_URL").trim();
    	}catch (Exception e){
    		e.printStackTrace();
    	}
        
        try { 
    		System.out.println("发送通知定时任务开始!");
        	DispRestApiClient dispRestApiClient = new DispRestApiClient();
        	HttpClientUtils HttpClientUtils = new HttpClientUtils();
            // sendcount < 1, together with the +1 written below, gives each notice a single
            // attempt. A row read at count 0 is written back as 1 and is never selected again,
            // whether it succeeded or not. plansendtime is compared as text in YYYY/MM/DD
            // HH24:MI:SS form.
            sql = " select serialno,sendurl,sendmessages,sendcount,channel,applyserilano from (select nm.serialno,nm.sendurl,nm.sendmessages,nvl(nm.sendcount,0) sendcount,nm.channel,nm.applyserilano,rownum rm from NOTICE_MESSAGE nm"
            		+ " where nm.sendflag <> '1' and nvl(nm.sendcount,0) < 1 and nm.plansendtime < to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') and nm.applyserilano is "+haveSerialno+" null)a where a.rm <= 500 ";
            ps = sqlca.conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while(rs.next()) {
            	//流水号
            	serialno = rs.getString("serialno");
            	//发送地址
            	sendUrl = rs.getString("sendurl");
	    		//待发送的信息
		    	sendmessages = rs.getString("sendMessages");
		    	//信息发送次数
		    	count = rs.getInt("sendcount");
		    	channel = rs.getString("channel");
		    	String applyserilano = rs.getString("applyserilano");
            	System.out.println("NOTICE_MESSAGE serialno【"+serialno+"】 channel【"+channel+"】 sendurl【"+sendUrl+"】 sendmessages【"+sendmessages+"】");
		    	if(channel.equals("DSPM")){
					respMap = HttpClientUtils.doPost(sendUrl, sendmessages);//调用Rest发送通知
	            }else{
	            	// In the pass without a serial number, applyserilano is null, so the lookup
	            	// matches no row and returns null. Those notices fall through to the plain
	            	// doPost.
	            	String bkchannelcode = querySingleValue(sqlca.conn, " select channelcode from apply_loan_info al where al.serialno = ? ", applyserilano);
	            	System.out.println("################query channelcode:"+bkchannelcode+"#################");
	            	if(bkchannelcode != null && !("".equals(bkchannelcode))){
		            	respMap = dispRestApiClient.bankeDoPost(sendUrl, sendmessages, bkchannelcode, bkdispUrl);
	            	}else{
	            		respMap = dispRestApiClient.doPost(sendUrl, sendmessages);//调用Rest发送通知
	            	}
	            }
		    	
		    	// 解析通知返回的结果码和信息
				Iterator it = respMap.keys();
				while(it.hasNext()){
					String keystr=it.next().toString();
					if(respMap.get(keystr)==null) continue;
					//判断发送是否成功
					if("RetCode".equals(keystr)){
						retCode = DataConvert.toString(respMap.getString(keystr));
					}
					if("RetMsg".equals(keystr)){
						retMsg = DataConvert.toString(respMap.getString(keystr));
					}
				}
				//retCode 以SUC开头：通知成功
				if(retCode.startsWith("SUC")){
					sendFlag = "1";
					if(sendmessages.contains("综合评分暂未通过")){
						// Runs only after a successful delivery. A reject value of 1 or 6 sets the
						// application to status 90 and logs the change with the current time.
						String loanstatus_r = querySingleValue(sqlca.conn, " select reject from apply_loan_info al where al.serialno = ? ", applyserilano);
						//reject为1或6的进件置为综合评分不通过
						if("1".equals(loanstatus_r) || "6".equals(loanstatus_r)){
							executeUpdate(sqlca.conn, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applyserilano);
							new LoanStatusChangeService().insertLoanStatusChange(sqlca,applyserilano,"90","综合评分不通过",DateTools.getCurrentTime(sqlca));
						}
					}
				}
				//修改为已发送
				sql = "update NOTICE_MESSAGE set sendFlag = ?,sendtime=?,sendcount=?"
						+ ",RetCode=? ,RetMsg=? where serialno=? ";
				executeUpdate(sqlca.conn, sql, sendFlag, DateTools.getCurrentTime(sqlca), String.valueOf(count+1), retCode, retMsg, serialno);
				// Committed per row, so rows handled before an exception keep their updates. An
				// exception ends the rest of this pass, but the second pass still runs after a
				// failure in the first.
				sqlca.conn.commit();
				// Reset so the next row does not inherit this row's flag or return values.
				sendFlag = "2";
				retCode = "";
				retMsg = "";
            } 
            System.out.println("发送通知定时任务结束!");
        } catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("发送失败!");
        } finally {
        	try {
        	if(rs!=null) rs.close();
        	if(ps!=null) ps.close();
        	} catch(SQLException e) {
        		e.printStackTrace();
        	}         
        }
    }

    /**
     * Returns the first column of the first row, or null when no row matches. The statement is
     * closed even when the query throws.
     */
    private String querySingleValue(Connection conn, String sql, String param) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setString(1, param);
            ResultSet result = stmt.executeQuery();
            try {
                return result.next() ? result.getString(1) : null;
            } finally {
                result.close();
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * Binds each argument as a string to placeholders 1..n in order, so the argument count must
     * match the placeholders in sql.
     */
    private void executeUpdate(Connection conn, String sql, String... params) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

}
