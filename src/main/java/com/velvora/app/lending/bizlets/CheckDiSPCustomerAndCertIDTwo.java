/*
 * Flags a customer, identified by cert id and name, who has taskwill_info records dated within 30
 * days before BusinessDate. Three counts are run in turn: tasks with execresult '0', tasks whose
 * linked application has approveresult 'R', and tasks whose application's contract has a putout
 * with status '2'. Each of the three counts requires a non-null relativeserialno. The reply is "1"
 * when any count is non-zero, and "" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
* 检查客户在近30天内是否存在相关任务记录，存在时返回"1"
*/

public class CheckDiSPCustomerAndCertIDTwo extends Bizlet
{

	/**
	 * The SQL must have three placeholders in the order cert id, customer name, date; the method
	 * returns the first column of the first row.
	 */
	private static String queryCount(Transaction Sqlca,String sSql,String sCertID,String sCustomerName,String sBusinessDate) throws SQLException
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			ps.setString(1,sCertID);
			ps.setString(2,sCustomerName);
			ps.setString(3,sBusinessDate);
			ResultSet rs = ps.executeQuery();
			String sCount = null;
			if(rs.next()) sCount = rs.getString(1);
			rs.close();
			return sCount;
		}finally{
			ps.close();
		}
	}

	public Object run(Transaction Sqlca) throws Exception
	{

		//获取参数
		String CertID = DataConvert.toString((String)this.getAttribute("CertID"));
		String CustomerName = DataConvert.toString((String)this.getAttribute("CustomerName"));
		String BusinessDate = DataConvert.toString((String)this.getAttribute("BusinessDate"));
		
		String sValue = "";
		if(CertID == null) CertID = "";
		if(CustomerName == null) CustomerName = "";
		
		// The lower date bound is BusinessDate moved back 30 days, and every query compares
		// occrudate against it with >=.
		BusinessDate = DateTools.getRelativeDate(BusinessDate,"D",-30);//30天内

		// count(*) always returns one row, so a result of "0" means no match, and any other count
		// sets the flag.
		if(!(queryCount(Sqlca,"select count(*) from taskwill_info "+
		                               " where certid=? "+
		                               " and   customername=? "+
		                               "   and  execresult='0' "+
		                               " and  RELATIVESERIALNO   is not  null "+
		                               " and  occrudate>=?"
		              ,CertID,CustomerName,BusinessDate)).equals("0"))
			sValue = "1";

		// All three queries always run; a later query never clears a "1" set earlier.
		if(!(queryCount(Sqlca,"select count(*) from taskwill_info ti,business_apply ba where ba.serialno = ti.relationapply and ti.relativeserialno is not null  and ba.approveresult = 'R'  and ti.certid=? "+
		                               "  and   ti.customername=? "+
		                               "   and   ti.occrudate>=?"
						,CertID,CustomerName,BusinessDate)).equals("0"))
			sValue = "1";
		
		if(!(queryCount(Sqlca,"select count(*) from taskwill_info ti,business_contract bc,business_putout bp where     "+
					                       "bc.relativeserialno = ti.relationapply and bc.serialno = bp.contractserialno  "+
					                        "    and ti.relativeserialno is not null "+
					                       " and bp.putoutstatus = '2'  "+
					                       " and  ti.certid=? "+

					                       " and   ti.customername=? "+
					                       "   and   ti.occrudate>=?"
											,CertID,CustomerName,BusinessDate)).equals("0"))
			sValue = "1";
		
		//结果
		return sValue;
	}

}
