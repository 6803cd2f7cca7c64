/*
 * Changes a customer's name and certificate id across customer_info, ind_info and both info-check
 * log tables, then records the old and new values in customer_name_change, all in one database
 * transaction. The bizlet framework supplies the old values, the new values and the user id as
 * attributes. run returns 'success' after commit or 'fail' after rollback, so callers receive a
 * status string rather than an exception for failures inside the transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

/**
 * 客户信息修改
 * 同时修改customer_info、ind_info、info_check_log、info_check_log_his 表数据，并记录变更
 */
public class CustomerNameChange extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
    	System.out.println("---------------------------------客户姓名修改同步更新start--------------------------");
    	//修改前的数据值
    	String wholeCustomerId = (String)this.getAttribute("wholeCustomerId");
    	String wholeCustomerName = (String)this.getAttribute("wholeCustomerName");
    	String wholeCertId = (String)this.getAttribute("wholeCertid");
    	//修改后的数据值
    	String customerId = (String)this.getAttribute("customerid");
    	String customerName=(String)this.getAttribute("customername");
    	String certId=(String)this.getAttribute("certid");
    	//操作用户
    	String sUserId=(String)this.getAttribute("userid");
    	// The user object is built before the try block, so a failure here propagates as an
    	// exception instead of yielding 'fail'.
    	ASUser CurUser = new ASUser(sUserId, Sqlca);
    	
    	String returnStr = "";
    	System.out.println("修改前数据id:"+wholeCustomerId+"名称,"+wholeCustomerName+"身份证号,"+wholeCertId);
    	System.out.println("修改后数据id:customerid:"+customerId+",名称customername:"+customerName+",身份证号certid:"+certId+",用户sUserid:"+sUserId+",useid:"+CurUser.UserID);
    	PreparedStatement ps = null;
    	
    	try{
    		// With auto-commit off, the four updates and the insert are committed together below
    		// or rolled back together in the catch block.
    		Sqlca.conn.setAutoCommit(false);
	    	//1.更新customer_info信息
	    	String customerNameSql = "update customer_info set customername=?," +
	    			"certid=? " +
	    			"where customerid=?";
	    	System.out.println("打印customer_info_sql:"+customerNameSql);
	    	ps = Sqlca.conn.prepareStatement(customerNameSql);
	    	ps.setString(1, customerName);
	    	ps.setString(2, certId);
	    	ps.setString(3, customerId);
	    	ps.executeUpdate();
	    	ps.close();
	    	
	    	//2.更新ind_info信息
	    	String indNameSql = "update ind_info set fullname=?," +
			"certid=?,updatedate=?,updateuserid=? " +
			"where customerid=?";
	    	System.out.println("打印ind_info_sql:"+indNameSql);
	    	ps = Sqlca.conn.prepareStatement(indNameSql);
	    	ps.setString(1, customerName);
	    	ps.setString(2, certId);
	    	ps.setString(3, DateTools.getCurrentTime());
	    	ps.setString(4, CurUser.UserID);
	    	ps.setString(5, customerId);
	    	ps.executeUpdate();
	    	ps.close();
	    	
	    	//3.更新信息校验日志表
	    	String infoCheckLogSql="update info_check_log" +
	    			" set username=?,certid=?,updatetime=?,updateuser=? where username=? and certid=?";
	    	System.out.println("打印info_check_log_sql:"+infoCheckLogSql);
	    	ps = Sqlca.conn.prepareStatement(infoCheckLogSql);
	    	ps.setString(1, customerName);
	    	ps.setString(2, certId);
	    	ps.setString(3, DateTools.getCurrentTime());
	    	ps.setString(4, CurUser.UserID);
	    	ps.setString(5, wholeCustomerName);
	    	ps.setString(6, wholeCertId);
	    	ps.executeUpdate();
	    	ps.close();
	    	//4.更新信息校验日志历史表
	    	String infoCheckLogHisSql="update info_check_log_his" +
    			" set username=?,certid=?,updatetime=?,updateuser=? where username=? and certid=?";
	    	System.out.println("打印info_check_log_his_sql:"+infoCheckLogHisSql);
	    	ps = Sqlca.conn.prepareStatement(infoCheckLogHisSql);
	    	ps.setString(1, customerName);
	    	ps.setString(2, certId);
	    	ps.setString(3, DateTools.getCurrentTime());
	    	ps.setString(4, CurUser.UserID);
	    	ps.setString(5, wholeCustomerName);
	    	ps.setString(6, wholeCertId);
	    	ps.executeUpdate();
	    	ps.close();
	    	
	    	//5.记录客户姓名变更
	    	//自动生成流水号
	    	String cncSqlSerialNo = DBFunction.getSerialNo("customer_name_change", "SerialNo", Sqlca);
	    	String cncSql="insert into customer_name_change" +
	    			"(serialno,oldcustomername,newcustomername,oldcertid,newcertid," +
	    			"inputtime,inputuser,updatetime,updateuser)" +
	    			"values(?,?,?,?,?,?,?,?,?)";
	    	ps = Sqlca.conn.prepareStatement(cncSql);
	    	ps.setString(1, cncSqlSerialNo);
	    	ps.setString(2, wholeCustomerName);
	    	ps.setString(3, customerName);
	    	ps.setString(4, wholeCertId);
	    	ps.setString(5, certId);
	    	ps.setString(6, DateTools.getCurrentTime());
	    	ps.setString(7, CurUser.UserID);
	    	ps.setString(8, DateTools.getCurrentTime());
	    	ps.setString(9, CurUser.UserID);
	    	ps.executeUpdate();
	    	ps.close();
	    	
	    	Sqlca.conn.commit();
	    	// Auto-commit is switched back on only after a successful commit.
	    	Sqlca.conn.setAutoCommit(true);
	    	returnStr = "success";
    	}catch(Exception E){
    		E.printStackTrace();
    		returnStr = "fail";
    		// Closes whichever statement was open when the failure happened, then rolls back every
    		// change made since auto-commit was turned off.
    		if(ps != null) {
    			ps.close();
    		}
    		Sqlca.conn.rollback();
    		System.out.println("-------------------更新客户姓名异常...-------------------------");
    	}
    	
    	
		System.out.println("---------------------------------客户姓名修改同步更新end--------------------------");
		return returnStr;
    }

}
