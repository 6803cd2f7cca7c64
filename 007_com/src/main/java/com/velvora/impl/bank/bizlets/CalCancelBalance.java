/*
 * Totals the principal, interest and fees repaid for one drawdown from Loan_CancelReturn and
 * writes them to the matching Loan_Cancel rows. The sums use nvl, so a drawdown with no repayments
 * writes zeros. The method returns "true" once the update has run. A private helper formats a
 * double as plain decimal text cut to a given number of fraction digits.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * <p>Title: 汇总提款的归还金额并更新到结清申请表 </p>
 */
 
public class CalCancelBalance extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sFlag = "false";
		ASResultSet rs = null;

		//传入参数
		String sPutoutNo = (String)this.getAttribute("PutoutNo");  //提款编号
		String sSerialNo = (String)this.getAttribute("SerialNo");  //结清申请表的serialno

		if(sPutoutNo==null) sPutoutNo="";
		if(sSerialNo==null) sSerialNo="";

		String sSql = "";
		double sReturnSum = 0.0;   //归还本金
		double sReturnInte = 0.0;   //归还利息
		double sReturnFee = 0.0;   //归还费用
		
		// Rows are matched by drawdown number, with single quotes doubled so the value stays
		// inside the SQL literal.
		sSql =  " select nvl(sum(ReturnSum),0) as ReturnSum, nvl(sum(ReturnInte),0) as ReturnInte, nvl(sum(ReturnFee),0) as ReturnFee from Loan_CancelReturn "+
				" where PutoutNo='"+sPutoutNo.replace("'", "''")+"'";
        rs = Sqlca.getASResultSet(sSql);
        if(rs.next()){
        	sReturnSum = rs.getDouble("ReturnSum");
        	sReturnInte = rs.getDouble("ReturnInte");
        	sReturnFee = rs.getDouble("ReturnFee");
        }
        rs.getStatement().close();
        
        //变更到结清申请表
        sSql =  " update Loan_Cancel  set RepaySum = '"+sReturnSum+"',"+
        		" RepayInte = '"+sReturnInte+"',"+
        		" RepayFee = '"+sReturnFee+"'"+
        		" where PutoutNo='"+sPutoutNo.replace("'", "''")+"'";
        		
        // The doubles are concatenated as Java decimal text into quoted literals, and every
        // Loan_Cancel row with this drawdown number is updated.
        Sqlca.executeSQL(sSql);
        sFlag ="true";
		return sFlag;
	}
	
	/**
	 * Formats data in plain notation with nineteen or twenty fraction digits, then truncates
	 * without rounding to dot digits. For example, 12.3456 with dot 2 gives "12.34", and dot 0
	 * gives "12". Values below 1 format without a leading zero, so Data1 is empty for them.
	 */
	private String getNumber(double data,int dot){
		String STRING_DATA= "";
		String Data1 = "";
		String Data2 = "";
		
		//转成普通计数字符串形式
		NumberFormat nf=new DecimalFormat("######.0000000000000000000#");
		//如果是DecimalFormat则设置总是显示小数点
		if(nf instanceof DecimalFormat)
		{
		 ((DecimalFormat)nf).setDecimalSeparatorAlwaysShown(true);
		 STRING_DATA= nf.format(data);
		}
			Data1 = STRING_DATA.substring(0,STRING_DATA.indexOf("."));
			Data2 = STRING_DATA.substring(STRING_DATA.indexOf(".")+1);		
			
			if(dot==0){
				return Data1;
			}
			
			// Data2 always holds at least nineteen digits, so the full string is returned only
			// when dot asks for that many or more.
			if(dot>= Data2.length()) {
				return STRING_DATA;
			}else{
				return  Data1+"."+Data2.substring(0, dot);
			}
	}
}
