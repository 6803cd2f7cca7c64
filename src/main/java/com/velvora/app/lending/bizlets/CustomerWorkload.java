/*
 * Rebuilds the CUSTOMER_SERVICE workload rows for the current deduct date read from ploan_setup.
 * It first deletes that date's rows. It then inserts one row for each active user who holds a
 * fixed role, with every counter column set to '0' and both timestamps set to the same current
 * time. After the statements are closed, CustomerWorkloadService.calcCustomerWorkload is called
 * with the deduct date, read again, and run returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.service.CustomerWorkloadService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CustomerWorkload extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String result = "";
		PreparedStatement ps = null;
		PreparedStatement dbstmt = null;
		ResultSet rs = null;
		try {
			// The query has no where clause, so the value taken from ploan_setup is used both as
			// the date to clear and as the TASKDATE of each new row.
			String deductdate = Sqlca.getString("select ps.curdeductdate from ploan_setup ps");
			String nowtime = DateTools.getCurrentTime();
			// remove rows already written for this task date
			Sqlca.executeSQL(" delete CUSTOMER_SERVICE where taskdate = '"+deductdate+"' ");
			ps =Sqlca.conn.prepareStatement("select ui.userid,ui.username from user_info ui,user_role ur where ui.userid = ur.userid and ur.roleid = 'DSPC1003' and ui.status ='1' ");
			dbstmt =Sqlca.conn.prepareStatement("insert into CUSTOMER_SERVICE " +
																	"(TASKDATE, SERVICEID, SERVICENAME, " +
																	"CREDITWAITTASK, CREDITFINISHETASK,CREDITNEWCUSTOMER, " +
																	"CREDITPASS, CREDITNOPASS, UPLOADREPROT, " +
																	"INFOWAITTASK, INFOLOSE, INFOGIVEUP, " +
																	"INFONOQUALITY, INFOPASS,INFONEWCUSTOMER, " +
																	"SINGNCOUNT, CREATETIME, UPDATETIME)" +
																	"values (?, ?, ?, '0', " +
																	"'0', '0', '0','0','0', " +
																	"'0', '0', '0', '0', " +
																	"'0', '0', '0', " +
																	"?, ?)");
			// The insert is prepared once before the loop; each pass resets all five parameters,
			// so no value carries over from the previous user.
			rs = ps.executeQuery();
		    while(rs.next()){
						dbstmt.setString(1, deductdate);
						dbstmt.setString(2,DataConvert.toString(rs.getString("userid")));
						dbstmt.setString(3,DataConvert.toString(rs.getString("username")));
						dbstmt.setString(4, nowtime);
						dbstmt.setString(5, nowtime);
						dbstmt.execute();		// insert an empty workload row for each service user
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(dbstmt!=null){dbstmt.close();}
				if(rs!=null){rs.close();}
				if(ps!=null){ps.close();}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		CustomerWorkloadService cs = new CustomerWorkloadService();
		cs.calcCustomerWorkload(Sqlca,Sqlca.getString("select ps.curdeductdate from ploan_setup ps"));
		return result;
	}

}
