/*
 * Closes out the CALL_INFO record whose SerialNo is passed in as the ObjectNo attribute. It stamps
 * the current business date as EndDate and the user as RESULTAPPROVER on that record. It then does
 * the same for system-generated records (InputOrgID 'System', ViewFlag '0', isLocale '1') that
 * share its ObjectNo and InputDate. When the record itself has isLocale '1', check type '020'
 * records with the same ObjectNO and InputDate also receive the end date. The serial number is
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
	Describe: 再贷款申请、优惠利率申请审批通过时，向对接的系统传送贷款信息时，贷款结束日取当前业务日期
			  如果业务以否决结束时，向对接的系统传送贷款信息时，贷款结束日取当前业务日期
	DataBase Table:CALL_INFO                                            
*/

public class SetDHBackEndDate extends Bizlet
{
    /**
     * Binds each parameter as a string in order, runs the statement, returns the affected row
     * count and closes the statement in finally.
     */
    private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception
    {
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        try
        {
            for(int i=0;i<params.length;i++)
            {
                ps.setString(i+1, params[i]);
            }
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }
    /**
     * @param: ObjectNo：申请流水号
     * @param: UserID：用户ID
     * @return:  申请流水号
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        //获取流水号
        String sOrgID = (String) this.getAttribute("ObjectNo");// 申请号
        String sOperateUserID = (String) this.getAttribute("UserID");// 用户ID
        
        String sTodayDate = SystemConfig.getBusinessDate(Sqlca.conn);//获取当前业务日期

        if(sOrgID == null) sOrgID = "";
        if(sTodayDate == null) sTodayDate = "";
        if(sOperateUserID == null) sOperateUserID = "";
        
        ResultSet rs = null;
        executeUpdate(Sqlca, " update CALL_INFO set EndDate = ?"+
        		",RESULTAPPROVER = ?"+
        		" where SerialNo=?", sTodayDate, sOperateUserID, sOrgID);
        String sObjectNo = "";
        String sInputDate = "";
        // ObjectNo and InputDate are read back from the record just stamped; when the serial
        // number has no row, both stay empty and the next update matches on those empty values.
        PreparedStatement ps = Sqlca.conn.prepareStatement("select ObjectNo,InputDate from CALL_INFO where SERIALnO = ?");
        ps.setString(1, sOrgID);
        rs = ps.executeQuery();
        if(rs.next())
        {
        	sObjectNo = rs.getString("ObjectNo");
        	sInputDate = rs.getString("InputDate");
        }
        // Closing the statement obtained from the result set also closes the result set itself.
        rs.getStatement().close();
        executeUpdate(Sqlca, "update CALL_INFO set EndDate = ?"
    			+",RESULTAPPROVER = ?"
    			+" where SerialNo in " 
    			+"(select SerialNo from Call_info where ObjectNo = ?"
    			+" and InputDate = ? and InputOrgID = 'System' and ViewFlag = '0' and isLocale = '1')",
    			sTodayDate, sOperateUserID, sObjectNo, sInputDate);
        
      //当业务终止的时候，获取流水号
        String sIsLocale = "";               
        String sCheckType = "";             
        String sProductID = "";              
        String sCallInputDate1 = "";  
        
        String sSql  = "Select ISLOCALE,CHECKTYPE,InputDate,ObjectNO From CALL_INFO Where SerialNo=?";
	    PreparedStatement ps1 = Sqlca.conn.prepareStatement(sSql);
	    ps1.setString(1, sOrgID);
	    ResultSet rs1 = ps1.executeQuery();
	    if(rs1.next()){
	    	sIsLocale = DataConvert.toString(rs1.getString("ISLOCALE"));
	    	sCheckType = DataConvert.toString(rs1.getString("CHECKTYPE"));
	    	sCallInputDate1 = DataConvert.toString(rs1.getString("InputDate"));
	    	sProductID = DataConvert.toString(rs1.getString("ObjectNO"));
	    }
	    rs1.getStatement().close();
	    // Only an isLocale of "1" on the closed record extends the end date to its check type
	    // '020' siblings; the business date is fetched again for this update.
	    if("1".equals(sIsLocale))
	    {
	        executeUpdate(Sqlca, " update CALL_INFO set ENDDATE =? where ObjectNO=? and CheckType='020' and ViewFlag = '0' and InputDate=?", SystemConfig.getBusinessDate(Sqlca.conn), sProductID, sCallInputDate1);
	    }

        return sOrgID;
    }
}
