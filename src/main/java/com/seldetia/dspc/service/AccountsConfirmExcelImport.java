/*
 * Imports payment results for commission records from the first sheet of an Excel workbook and
 * writes each row's status into commision_info, keyed by the value in column A. Before rows are
 * read, queryMessageTemplate loads the SMS template for message type 080 into a field. For each
 * row marked as paid, firstCommissionSms uses that template to queue a notice to the applicant's
 * referring account manager in MESSAGE_INFO_DSPC. Auto-commit is switched off before the row loop
 * and the updates are committed at the end, though a successful notice batch commits the same
 * connection earlier.
 */
package com.seldetia.dspc.service;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jxl.Sheet;
import jxl.Workbook;

public class AccountsConfirmExcelImport {

	/**
	 * Template text for message type 080, set by queryMessageTemplate and read by
	 * firstCommissionSms, so it must be loaded before the first notice. It keeps its value between
	 * imports on the same instance when a later query finds no row.
	 */
	private String FIRST_COMMISSION_SMS_CONFIG = "";
	/**
	 * Reads data rows from row 2, treating row 1 as the header, until the sheet ends or column A
	 * is empty, then commits and returns "Success". A null path returns "NULL-2" without touching
	 * the database, and any read or SQL failure propagates to the caller without a commit.
	 */
	public String ImportScordCard(Transaction sqlca,String strPathName,String varName) throws Exception{
		if(strPathName==null) return "NULL-2";
		
		File sourcefile=null;
		Workbook book  = null;
		InputStream instream = null;
		
		sourcefile = new File(strPathName);

		instream = new FileInputStream(sourcefile); 
		book = Workbook.getWorkbook(instream); 
		
		Sheet st = book.getSheet(0);
		// getWorkbook parses the whole workbook, so the stream can be closed before any cell is
		// read.
		instream.close();
		
		queryMessageTemplate(sqlca.conn);
		
		// Disabled after the template query so the status updates below stay uncommitted until the
		// commit after the loop.
		sqlca.conn.setAutoCommit(false);
		// Cell references are Excel style and one-based, so "A"+getRows() names the last row.
		for(int i=2;i<=st.getRows();i++){
			// an empty cell in column A ends the data rows
			if("".equals(st.getCell("A"+i).getContents().trim()))break;
			
			String XH=st.getCell("A"+i).getContents().trim();
			String gx=st.getCell("B"+i).getContents().trim();
			String bzh=st.getCell("C"+i).getContents().trim();
			String certid=st.getCell("D"+i).getContents().trim();
			String bankname=st.getCell("E"+i).getContents().trim();
			String bankaccount=st.getCell("F"+i).getContents().trim();
			String dkhtbh=st.getCell("G"+i).getContents().trim();
			String dkye=st.getCell("H"+i).getContents().trim();
			String ecMcNo=st.getCell("I"+i).getContents().trim();
			String ruanid=st.getCell("J"+i).getContents().trim();
			String dkRealAmt=st.getCell("K"+i).getContents().trim();
			String dkRealDate=st.getCell("L"+i).getContents().trim();
			String dkStatus=st.getCell("M"+i).getContents().trim();
			
			System.out.println(dkRealDate+";"+XH+";"+gx+";"+bzh+";"+certid+";"+bankname+";"+bankaccount+";"+dkhtbh+";"
					+dkye+";"+ecMcNo+";"+ruanid+";"+dkRealAmt+";"+dkStatus);
			if(dkStatus!=null&&XH!=null){
				// The three recognised status labels become 1, 2 and 0; any other text is stored
				// in status as it stands.
				if(dkStatus.equals("已支付")){
					dkStatus = "1";
				}else if(dkStatus.equals("支付不成功")){
					dkStatus = "2";
				}else if(dkStatus.equals("未支付")){
					dkStatus = "0";
				}
				// A serialno that matches no row updates nothing and raises no error.
				PreparedStatement updateStmt = sqlca.conn.prepareStatement("update commision_info set status=? where serialno=?");
				updateStmt.setString(1, dkStatus);
				updateStmt.setString(2, XH);
				updateStmt.executeUpdate();
				updateStmt.close();
				//首次佣金信息
				 if(dkStatus!=null && "1".equals(dkStatus)){
					 firstCommissionSms(sqlca.conn,XH);
				 }
			}
			
		}
		sqlca.conn.commit();
		return "Success";
	}
	
	/**
	 * Drops the first byte of the value's default-charset encoding and decodes the rest, so "abc"
	 * becomes "bc"; null and empty strings are returned unchanged.
	 */
	public String cutOneByte(String value) {
		if (value != null && !value.equals("")) {
			byte[] bt = value.getBytes();
			byte[] newBt = new byte[bt.length - 1];
			for (int i = 1; i < bt.length; i++) {
				newBt[i - 1] = bt[i];
			}
			value = new String(newBt);
		}
		return value;
	}
	
    /**
     * Looks up the applicant and referring account manager for the loan application serialNo. It
     * fills the template by replacing "name" with the applicant's username and "phone_number" with
     * their cellphone, then batches one message row per match, addressed to the manager's name and
     * mobile. Exceptions are printed and swallowed.
     */
    private void firstCommissionSms(Connection conn,String serialNo){
	  	PreparedStatement pstmt = null;
	  	PreparedStatement pstmt2 = null;
	  	PreparedStatement pstmt3 = null;
	  	ResultSet rs = null;
	  	ResultSet rs2 = null;
    	String sql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?)";		//插入短信信息
		try {
			// Without a loaded template no query runs and only a console message is printed.
			if(FIRST_COMMISSION_SMS_CONFIG!=null && !"".equals(FIRST_COMMISSION_SMS_CONFIG)){
			   	String sSql = "select\n" +
	    		 "    b.userid,\n" + 
	    		 "        u.username,\n" + 
	    		 "        u.id,\n" + 
	    		 "        u.referrer,\n" + 
	    		 "        u.referrername,\n" + 
	    		 "        u.cellphone,\n" + 
	    		 "        u.realname,\n" + 
	    		 "        uu.username as accountmanager,\n" + 
	    		 "        uu.mobiletel\n" + 
	    		 "   from apply_loan_info b,\n" + 
	    		 "        user_information u,\n" + 
	    		 "        user_info uu\n" + 
	    		 "  where\n" + 
	    		 "   u.referrer = uu.userid\n" + 
	    		 "    and b.userid = u.id and b.serialno=?";
			   	pstmt = conn.prepareStatement(sSql);
			   	pstmt.setString(1, serialNo);
			   	rs = pstmt.executeQuery();
			   	
			   	// The business date fills both InputDate and SendTime.
			   	String sBussDate1 = SystemConfig.getBusinessDate(conn);
			   	String smsContent = "";
			   	int count1 = 0;
		   	    while (rs.next()) {
		   	    	// The insert is prepared only once a matching row exists, so no batch runs
		   	    	// when the lookup returns nothing.
		   	    	if(pstmt2==null){
		   	    		pstmt2 = conn.prepareStatement(sql);
		   	    	}
		   	    	String userId = DataConvert.toString(rs.getString("userid"));
		   	    	String userName = DataConvert.toString(rs.getString("USERNAME"));
		   	    	String cellphone = DataConvert.toString(rs.getString("CELLPHONE"));
		   	    	String accmanager = DataConvert.toString(rs.getString("ACCOUNTMANAGER"));
		   	    	String mobilephone = DataConvert.toString(rs.getString("MOBILETEL"));
		   	    	smsContent = FIRST_COMMISSION_SMS_CONFIG.replace("name", userName).replace("phone_number", cellphone);
		   	    	
		   	    	System.out.println("-------------首用户userid:" + userId +"-----------------------------------");
		   	    	// Checks for an identical message already stored for the same manager and
		   	    	// number, so a re-imported paid row does not produce a second notice.
		   	    	sSql = "select count(*) as cnt from MESSAGE_INFO_DSPC mi where mi.customername=?" +
		   	    			" and mi.mobiletelephone=? and mi.sendmassases=?";
		   	    	pstmt3 = conn.prepareStatement(sSql);
		   	    	pstmt3.setString(1, accmanager);
		   	    	pstmt3.setString(2, mobilephone);
		   	    	pstmt3.setString(3, smsContent);
		   	    	rs2 = pstmt3.executeQuery();
		   	    	if(rs2.next() && rs2.getString("cnt")!=null){
		   	    		String cnt = DataConvert.toString(rs2.getString("cnt"));
		   	    		if(cnt!=null && !"".equals(cnt)) count1 = Integer.parseInt(cnt);
		   	    		// an already recorded message stops the batch
		   	    		if(count1>0)
		   	    			break;
		   	    	}
		   	    	
		   	    	// SurplusMassage is left empty, SucFlag starts at 0 and ATTRIBUTE4 marks the
		   	    	// row as DSPC.
		   	    	pstmt2.setString(1,sBussDate1);
		   	    	pstmt2.setString(2,accmanager);
		   			pstmt2.setString(3,mobilephone);
		   			pstmt2.setString(4,smsContent);
		   			pstmt2.setString(5,"");
		   			pstmt2.setString(6,"0");
		   			pstmt2.setString(7,sBussDate1);
		   			pstmt2.setString(8,"DSPC");
					pstmt2.addBatch();
		   		}
		   	    // count1 is non-zero only when the loop stopped on a duplicate, and then every
		   	    // queued insert is discarded. Otherwise the batch is executed and committed, which
		   	    // also commits the status updates already made on this connection.
		   	    if(count1==0){
		   	    	if(pstmt2!=null){
		   	    		pstmt2.executeBatch();
		   				conn.commit();
		   				pstmt2.close();
		   	    	}
		   	    }
			}else{
				System.out.println("首笔佣金信息模板内容为空,请检查短信配置");
			}
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送首笔佣金信息失败异常...");
		} finally {
			try {
				if (rs2 != null)
					rs2.close();
	            if (pstmt3 != null)
	            	pstmt3.close();
	            if (rs != null)
	            	rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	 }
    //查询模板
    public void queryMessageTemplate(Connection conn){
    	 PreparedStatement pstmt = null;
	     ResultSet rs = null;
	     String sSql = " select messagetype,MESSAGEMODENO from message_config where messagetype in ('080') ";
	     try {
		      	pstmt = conn.prepareStatement(sSql);
		      	rs = pstmt.executeQuery();
		      	while (rs.next()) {
		      		String messagetype = DataConvert.toString(rs.getString("messagetype"));
		      		String messagemodeno = DataConvert.toString(rs.getString("MESSAGEMODENO"));
		      		if("080".equals(messagetype)) FIRST_COMMISSION_SMS_CONFIG = messagemodeno;
		      	}
	     }catch (Exception e) {
	    	 e.printStackTrace();
	     }finally {
	     	try {
	              if (rs != null)
	                  rs.close();
	              if (pstmt != null)
	                  pstmt.close();
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	     }
    }
}
