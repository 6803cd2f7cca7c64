/*
 * Replaces a PRIVISION_CONFIG entry with a new version. run finds a row matching EnableDate,
 * OSDescription and EnableFlag and sets the matching rows to ENABLEFLAG 'N'. It then inserts a
 * copy with the new LossRate and PeriodLossRate, flag 'Y', and InputDate as both its enable date
 * and update date. The method commits on its own and returns "TRUE", or returns "FALSE" without
 * writing when no row matches.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdatePrivisionConfig extends Bizlet {
	  public Object run(Transaction Sqlca) throws Exception {
		String sSql="";//返回结果
		String sOS = "";//启用日期
		String sOSDescription = "";//操作描述
		String sEnableFlag = "";//维护标志
		double dLossRate = 0.0;//普通贷款损失率
		double dPeriodLossRate = 0.0;//关注贷款损失率
		String sInputDate = "";//录入时间
		String sUpdateUsrID="";//更改人
		String sUpdrateDate = "";//更改时间
		int iOverDueMinDays = 0;//下限逾期天数
		int iOverDueMaxDays = 0;//上限逾期天数
		
		//启用日期
		sOS=(String)this.getAttribute("EnableDate");
		//操作描述
		sOSDescription=(String)this.getAttribute("OSDescription");
		//有效标志
		sEnableFlag=(String)this.getAttribute("EnableFlag");
		//普通贷款损失率
		dLossRate=DataConvert.toDouble((String)this.getAttribute("LossRate"));
		//关注贷款损失率
		dPeriodLossRate=DataConvert.toDouble((String)this.getAttribute("PeriodLossRate"));
		//录入时间
		sInputDate=(String)this.getAttribute("InputDate");
		//修改人
		sUpdateUsrID=(String)this.getAttribute("UsrID");
		
		PreparedStatement psQuery = Sqlca.conn.prepareStatement("select OS,OverDueMinDays,OverDueMaxDays from PRIVISION_CONFIG PC where PC.ENABLEDATE =? AND PC.OSDescription=?"
				+ " AND PC.ENABLEFLAG=?");
		psQuery.setString(1, sOS);
		psQuery.setString(2, sOSDescription);
		psQuery.setString(3, sEnableFlag);
		ResultSet rs = psQuery.executeQuery();
		// Only the first matching row supplies the OS and the overdue-day bounds copied into the
		// new row.
		if(rs.next())
		{
			String sConfigOS = rs.getString("OS");
			iOverDueMinDays = rs.getInt("OverDueMinDays");
			iOverDueMaxDays = rs.getInt("OverDueMaxDays");
			
			//将原有记录置为失效
			PreparedStatement ps= Sqlca.conn.prepareStatement("update PRIVISION_CONFIG set ENABLEFLAG='N' where ENABLEDATE =? AND OSDescription=? AND ENABLEFLAG=?");
			ps.setString(1, sOS);
			ps.setString(2, sOSDescription);
			ps.setString(3, sEnableFlag);
			ps.execute();
			ps.close();
			
			//增加新数据
			ps = Sqlca.conn.prepareStatement("insert into PRIVISION_CONFIG(EnableDate,OS,OSDescription,OverDueMindays,"
					+ "OverDueMaxdays,LossRate,PeriodLossRate,EnableFlag,UpdateUsrID,UpdateDate )"
					+ " values(?,?,?,?,?,?,?,?,?,?)");
			// InputDate is bound twice, as the new EnableDate and as UpdateDate.
			ps.setString(1, sInputDate);
			ps.setString(2, sConfigOS);
			ps.setString(3, sOSDescription);
			ps.setInt(4, iOverDueMinDays);
			ps.setInt(5, iOverDueMaxDays);
			ps.setDouble(6, dLossRate);
			ps.setDouble(7, dPeriodLossRate);
			ps.setString(8, "Y");
			ps.setString(9, sUpdateUsrID);
			ps.setString(10, sInputDate);
			ps.execute();
			ps.close();
			
			//提交成功
			Sqlca.conn.commit();
			
			sSql = "TRUE";
		}
		else
		{
			sSql = "FALSE";
		}
		rs.close();
		psQuery.close();
		return sSql;
	} 		

}
