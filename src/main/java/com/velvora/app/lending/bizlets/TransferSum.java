/*
 * Totals the amount a transferred-loan contract is due as of the TransDate attribute, over its
 * repayment bills that have no transfer date stamped yet. It returns the total as a string, or
 * "0.0" when there is no row or the total is not positive.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransferSum extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sTransferContract = (String) this.getAttribute("TransferContract");
		String sHourTime = (String) this.getAttribute("TransDate");
		String result="0.0";
		
		// For business type 1150060 only the poundage less half of it, rounded to 2 places, is
		// counted, so a poundage of 10.00 adds 5.00. The bank interest is subtracted through nvl,
		// so a null counts as 0.
		PreparedStatement _ps = Sqlca.conn
		.prepareStatement("select sum(BB.actualoverduecorp + BB.actualinte + BB.actualinnerinte +BB.actualoutinte "+
							" + BB.actualinnerintefine +bb.actualoutintefine"+				
							" + decode(lb.businesstype,'1150060',BB.poundage-round(BB.poundage/2,2),BB.poundage)"+
							" - nvl(BB.actualbankinte,0)) as actualinte"+
							" from BACK_BILL BB,LOAN_BALANCE LB" +
							" where LB.putoutno = BB.putoutno" +
							" and BB.billtype in ('20', '21', '22', '23', '24','51')" +
							" and BB.billstatus in('1','2')"+
							" and BB.transflag is null"+
							" and BB.lasttransdate is null"+
							" and LB.Transfercontractno =?"+
							" and BB.Accdate <=?");
		_ps.setString(1,sTransferContract);
		_ps.setString(2, sHourTime);
		ResultSet rs=_ps.executeQuery();
		
		if(rs.next()){
			double dActualinte = rs.getDouble("actualinte");
			if(dActualinte>0)result=dActualinte+"";
		}
		rs.close();
		
		
		return result;
	}

}
