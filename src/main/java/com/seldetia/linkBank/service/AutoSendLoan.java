/*
 * Job that sends loan applications for pending putout records, one record at a time. run selects
 * Business_Putout rows with no DcStatus, PutoutStatus '0' and no Status, and looks up each row's
 * automatic-mode config by LineId. It calls sendLoan only when the current HH:mm falls inside one
 * of up to three configured windows. sendLoan builds the message through GetBizDataService and
 * posts it via LinkDealService. When the reply is accepted, it sets the putout status to '1' and
 * flags the latest upload_loandata row of that line for the current deduct date.
 */
package com.seldetia.linkBank.service;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

/**
 * 自动发送放款申请
 */
public class AutoSendLoan extends Bizlet {

    @Override
    public String run(Transaction sqlca) throws Exception {

    	String serialNo = ""; //银行借据流水号
    	String lineId = ""; //合作机构代码
    	String linkBranchBk = ""; //对接分行
    	String linkBranchDs = ""; //对接支行
    	String zx_org_id = "";
    	String partnerUserNo = ""; //合作机构代码
		String operateId = "";
		
        // Start time in milliseconds. After each row, elapsed minutes are (end - start)/1000/60:
        // 61000 ms gives 1.0167, which is at least 1 and ends the loop.
        long startTime = new Date().getTime();
        double times = 0; //本方法最长执行时间为1分钟
    	
    	//第一步：获取待发送的银行借据信息
    	ASResultSet rs = sqlca.getASResultSet("select SerialNo,"
    										+ "\t\t ContractSerialNo, "
    										+ "\t \t CustomerId, "
    										+ "\t \t CustomerName, "
    										+ "\t \t LineId, "
    										+ "\t \t PutoutStatus, "
    										+ "\t \t Status "
    										+ " from Business_Putout "
    										+ " where DcStatus is null "
    										+ "\t and PutoutStatus = '0'   "
    										+ " and Status is null ");
    	
    	// An exception thrown by sendLoan is caught below, so one bad row does not stop the rest.
    	// The loop also stops after the first row that finishes past one minute.
    	while(rs.next()){
    		//获取银行借据号
    		serialNo = DataConvert.toString(rs.getString("SerialNo"));
    		//获取该银行借据对应的合作机构
    		lineId = DataConvert.toString(rs.getString("LineId"));
    		ResultSet rs1 = null;
    		//第二步：从合作机构参数配置表（PendingLoanMail_config）
    		//获取此合作机构自动发送模式下的发送时间段
    		PreparedStatement ps1 = sqlca.conn.prepareStatement("select LineId,"
										+ "\t\t  PartnerName,"
										+ "\t\t  SEND_MODEL       as SendModel,"
										+ "\t\t  SEND_DATA_MAX    as SendDataMax,"
										+ "\t\t  SEND_TIME_BEGIN1 as SendTimeBegin1,"
										+ "\t\t  SEND_TIME_END1   as SendTimeEnd1,"
										+ "\t\t  SEND_TIME_BEGIN2 as SendTimeBegin2,"
										+ "\t\t  SEND_TIME_END2   as SendTimeEnd2,"
										+ "\t\t  SEND_TIME_BEGIN3 as SendTimeBegin3,"
										+ "\t\t  SEND_TIME_END3   as SendTimeEnd3"
										+ "  from PendingLoanMail_config"
										+ " where LineId=?"
										+ "\t  and SEND_Model = 'A'");
    		ps1.setString(1, lineId);
    		rs1 = ps1.executeQuery();
    		//只取第一条
    		if (rs1.next()){
    			
    			String sendTimeBegin1 = DataConvert.toString(rs1.getString("SendTimeBegin1"));
    			String sendTimeEnd1   = DataConvert.toString(rs1.getString("SendTimeEnd1"));
    			String sendTimeBegin2 = DataConvert.toString(rs1.getString("SendTimeBegin2"));
    			String sendTimeEnd2 = DataConvert.toString(rs1.getString("SendTimeEnd2"));
    			String sendTimeBegin3 = DataConvert.toString(rs1.getString("SendTimeBegin3"));
    			String sendTimeEnd3 = DataConvert.toString(rs1.getString("SendTimeEnd3"));
    			//发送时间标识
    			int sendFlag  = 0;
    			//取得当前时间
    			Calendar cal = Calendar.getInstance();
				// Builds the current time as zero-padded HH:mm, so it compares as text against the
				// configured bounds. For example, 9:05 becomes 09:05 and 14:30 stays 14:30.
				int h = cal.get(Calendar.HOUR_OF_DAY);
				int m = cal.get(Calendar.MINUTE);

				String curTime="";
				if(h>9){
					curTime = h+"";
				}else{
					curTime = "0" + h;
				}
				if(m>9){
					curTime = curTime+":"+m;
				}else{
					curTime = curTime+":"+"0"+m;
				}

				//第三步：判断当前时间是否在设置的发送时间段内
    			if ((sendTimeBegin1 != null && !"".equals(sendTimeBegin1) && curTime.compareTo(sendTimeBegin1) >= 0 && curTime.compareTo(sendTimeEnd1) <= 0)){
    				sendFlag = 1;
    			}
    			if ((sendTimeBegin2 != null && !"".equals(sendTimeBegin2) && curTime.compareTo(sendTimeBegin2) >= 0 && curTime.compareTo(sendTimeEnd2) <= 0)){
    				sendFlag = 1;
    			}
    			if ((sendTimeBegin3 != null && !"".equals(sendTimeBegin3) && curTime.compareTo(sendTimeBegin3) >= 0 && curTime.compareTo(sendTimeEnd3) <= 0)){
    				sendFlag = 1;
    			}
    			
    			//第四步：发送放款申请
    			if (sendFlag != 0)
				{
    				//发送银行借据（只发送一笔）
		    		try{
		    			// A failed result is only logged. The putout row's Status stays null, so
		    			// the row still matches the selection on a later run.
		    			String result = sendLoan(sqlca,serialNo,lineId);
		    			if("success".equals(result)){
		    				System.out.println(lineId + "银行借据号" +serialNo + "自动发送放款成功！");
		    			}else{
		    				System.out.println(lineId + "银行借据号" +serialNo + "自动发送放款失败！");
		    			}
		    		}catch(Exception ex){
		    			System.out.println(lineId + "银行借据号" +serialNo + "自动发送放款异常！");
		    			ex.printStackTrace();
		    		}
    			}
			
    		}
    		// These are closed after every row, including rows that had no matching config.
    		rs1.close();
    		ps1.close();
    		long endTime = new Date().getTime();
	        times = ((endTime - startTime)/1000.0/60.00);
	        if(times >= 1) {break;}
    	}


        return "success";
    }
    
    
    //发送放款申请
	private String sendLoan(Transaction sqlca,String serialNo,String lineId) throws Exception {

    	// The method reads the current deduct date from ploan_setup and gathers the loan message
    	// for this serial number. It sends the message and updates the two status tables only when
    	// the reply is accepted.
    	String message = "";
    
	    //当前扣款日期
		String cur_deduct_date = DataConvert.toString(sqlca.getString("select CURDEDUCTDATE from ploan_setup"));
		
    	LinkDealService sendService = new LinkDealService();

    	//获取报文数据
    	java.util.List<Object> paramObj = GetBizDataService.GetData(sqlca,serialNo,lineId,"loanbill");

    	//调用接口：发送放款申请
    	JSONObject resultObj = sendService.sendLoanApplyToBank(paramObj,lineId,"","");
    	
    	// The reply counts as rejected only when both RET_CODE and RET_MSG differ from SUCCESS, so
    	// either one equal to SUCCESS is accepted. A null reply returns failed.
    	if(resultObj!=null) {
    		String RET_CODE = resultObj.getString("RET_CODE");
    		String RET_MSG = resultObj.getString("RET_MSG");
    		if(!"SUCCESS".equals(RET_CODE) && !"SUCCESS".equals(RET_MSG)) {
    			return "failed";
    		}
    	}else {
    		return "failed";
    	}
    	//更新银行借据上传状态和记账户上传状态
    	PreparedStatement psPutout = sqlca.conn.prepareStatement("update business_putout set status = '1' where serialno = ?");
    	try {
    		psPutout.setString(1, serialNo);
    		psPutout.executeUpdate();
    	} finally {
    		psPutout.close();
    	}

    	// Picks the highest serialno for this line whose inputdate starts with the deduct date
    	// text (deduct date D gives the pattern D%). That row is updated only if its uploadflag is
    	// still '0'.
    	PreparedStatement psUpload = sqlca.conn.prepareStatement("update upload_loandata  set uploadflag='1' where serialno="
    				+ "(select max(serialno) from upload_loandata"
    				+ " where lineid=?"
    				+ " and inputdate like ?)"
    				+"   and uploadflag = '0'");
    	try {
    		psUpload.setString(1, lineId);
    		psUpload.setString(2, cur_deduct_date + "%");
    		psUpload.executeUpdate();
    	} finally {
    		psUpload.close();
    	}
    	
		return "success";
    }

    
    
	/**
	 * Standalone entry point. It opens a JDBC connection from fixed settings and turns on
	 * auto-commit so that sendLoan's updates persist. It then initializes ARE and the system
	 * config from that connection and runs one pass.
	 */
	public static void main(String[] args) throws Exception {
    	
		//本地配置
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@10.1.105.157:1525:d0dspm","DSPMOPR", "<DB_PASSWORD>");
		
    	Transaction Sqlca = new Transaction(conn);
    	Sqlca.conn.setAutoCommit(true);

    	ARE.init();//are初始化
		SystemConfig.loadSystemConfig(true, conn);
		
		AutoSendLoan as = new AutoSendLoan();
		as.run(Sqlca);
		
	}

}
