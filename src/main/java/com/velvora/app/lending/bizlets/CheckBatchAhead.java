/*
 * Runs a check through CheckFinance and returns its string result. With an empty SerialNo or "1",
 * the single loan Putoutno goes to checkBatchNormal with type 0 or 1 respectively. Otherwise the
 * batch's import_back_bill rows with billstatus '0' are read, and checkBatch gets type 1 when
 * Putoutno is "submit" and 0 otherwise. An exception, or a batch without pending rows, returns the
 * empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.CreditReportCheck.CheckFinance;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckBatchAhead extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sBatchNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sPutoutno = DataConvert.toString((String)this.getAttribute("Putoutno"));
		
		CheckFinance finance = new CheckFinance();
		
		if(sPutoutno == null){
			sPutoutno = "";
		}
		
		if(sBatchNo == null){
			sBatchNo = "";
		}
		
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sBuffer = "";
		String back="";
		String putoutno="";
		int type = 0;
		try{
			if("".equals(sBatchNo)){
				type = 0;
				back = finance.checkBatchNormal(sPutoutno,Sqlca,type);
				return back;
			}else if("1".equals(sBatchNo)){
				type = 1;
				back = finance.checkBatchNormal(sPutoutno,Sqlca,type);
				return back;
			}else if("submit".equals(sPutoutno)){
				type = 1;
				String sql = "select putoutno from  import_back_bill  where BatchNo = ? and billstatus = '0'";
				 ps = Sqlca.conn.prepareStatement(sql);
				 ps.setString(1, sBatchNo);
				 rs = ps.executeQuery();
				  // The loop returns on its first pass, so only the first pending bill the
				  // database yields is checked.
				  while(rs.next()){
				  putoutno = rs.getString("putoutno");
				  back = finance.checkBatch(sBatchNo,putoutno,Sqlca,type);
				  return back;
				  }
			}else{
				type = 0;
				String sql = "select putoutno from  import_back_bill  where BatchNo = ? and billstatus = '0'";
				 ps = Sqlca.conn.prepareStatement(sql);
				 ps.setString(1, sBatchNo);
				 rs = ps.executeQuery();
				  // Same single-pass behaviour as above, with type 0.
				  while(rs.next()){
					  putoutno = rs.getString("putoutno");
					  back = finance.checkBatch(sBatchNo,putoutno,Sqlca,type);
					  return back;
				  }
			}
		}catch(Exception e){
			e.printStackTrace();
			return back;
		}finally{
			// These closes run on every path, including the early returns inside the loops.
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
		return back;
	}

}
