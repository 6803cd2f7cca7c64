/*
 * Bizlet that records a confirmation result on apply_loan_info by serialno and keeps the
 * AheadWill_Info rows linked through dspcrelativeserialno in step, returning "1" when it acted and
 * "0" otherwise. Codes "1", "5"/"2" and "0" update apply_loan_info first and touch AheadWill_Info
 * only if that update hit a row. Code "3" updates only AheadWill_Info. SQL is built by
 * concatenation, with quotes doubled in serialno and relationcount.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CBInfoConfirmreNew extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
    	 String tag = "0"; 
		 String serialno = escapeSql((String)this.getAttribute("serialno"));
		 // confirmResult is not escaped; it is only written into SQL after it has matched one of
		 // the fixed codes.
		 String confirmResult = (String)this.getAttribute("confirmresult");
		 String relationCount = escapeSql((String)this.getAttribute("relationcount"));
		 
		 if("".equals(serialno)){
			 tag = "0";
		 }else if("".equals(confirmResult)){
			 tag = "0";
		 }else if("1".equals(confirmResult)){//确认
			String checkdate = DateTools.getCurrentTime();
			int aleg =Sqlca.executeSQL("update apply_loan_info set confirmresult='"+confirmResult+"',relationcount='"+relationCount+"'" +
					",checkdate='"+checkdate+"' where serialno='"+serialno+"'");
			if(aleg>0)tag ="1";
		 }else if("5".equals(confirmResult) || "2".equals(confirmResult)){//放弃，,暂缓
			String checkdate = DateTools.getCurrentTime();
			int aleg =Sqlca.executeSQL("update apply_loan_info set confirmresult='"+confirmResult+"',relationcount='"+relationCount+"'," +
					"lasthandledate='"+checkdate+"' where serialno='"+serialno+"'");
			if(aleg>0){
				
				String updateWillSql ="";
				if("5".equals(confirmResult)){//放弃客户,对应AheadWill_Info 更改状态
					updateWillSql="update AheadWill_Info set Flag='10' " +
							" where dspcrelativeserialno= '"+serialno+"' ";
				 }
				if("2".equals(confirmResult)){//暂缓
					updateWillSql = "update AheadWill_Info set Attribute1='02',Flag='07'," +
							"CancelReson='disp客户放弃', CancelTime='"+checkdate+"' "+
							" where dspcrelativeserialno= '"+serialno+"'";
				}
				// In this branch confirmResult is "5" or "2", so one of the two statements above
				// is always set before this check.
				if(!"".equals(updateWillSql)){
					Sqlca.executeSQL(updateWillSql );
				}
				
				tag ="1";
			}
		 }
		 //复核在途
		 else if("3".equals(confirmResult)){
			//对应AheadWill_Info 更改状态
			String updateWillSql="update AheadWill_Info set Flag='10',SaleReachFlag='02' " +
			" where dspcrelativeserialno= '"+serialno+"' ";
		    Sqlca.executeSQL(updateWillSql );
		    // Returns "1" regardless of how many AheadWill_Info rows changed, unlike the other
		    // branches, which depend on the apply_loan_info update count.
		    tag ="1";
		 }
		 else if("0".equals(confirmResult)){//在途
		    int aleg =Sqlca.executeSQL("update apply_loan_info set confirmresult='"+confirmResult+"',relationcount='"+relationCount+"'" +
					",relationtime='' where serialno='"+serialno+"'");
		    if(aleg>0){
		    	
		    	//信息确认改为在途，AheadWill_Info 状态改为02
		    	String updateWillSql = "update AheadWill_Info set Flag='02',Attribute1='02' " +
				" where dspcrelativeserialno= '"+serialno+"' ";
		    	Sqlca.executeSQL(updateWillSql);
		    	tag ="1";
		    }
		 }
		return tag;
    }

    private static String escapeSql(String value)
    {
    	return value == null ? null : value.replace("'", "''");
    }
}
