/*
 * Computes the accrued fee for one repayment term of a loan and returns it as a string. It reads
 * the term's due date from loanback_status and finds the previous boundary date. It then sums the
 * ledger_detail debit amounts for transaction 700101 that fall between those two dates. Any
 * failure is rethrown with the query-failure prefix.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @ClassName  SelectLoanInfo
 * @Description 查询系统计提费用
 */
public class SelectLoanInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sTerm = DataConvert.toString((String) this.getAttribute("STerm"));
		String sPutOutNo = DataConvert.toString((String) this.getAttribute("PutOutNo"));
		//将空值转化为空字符串
		if(sTerm == null) sTerm = "";
		if(sPutOutNo == null) sPutOutNo = "";
		//转义单引号，防止SQL注入
		String sTermSql = sTerm.replace("'", "''");
		String sPutOutNoSql = sPutOutNo.replace("'", "''");
		
		//定义变量：SQL语句
		String sSql = "";
		String sDebitAmt = "";
		
		try{
			/*判断日期*/
			//定义变量：上一期日期、当前期日期
			String sPreDate = "",sPayDate="";
			//获得当期还款日
			sSql = "select ls.paydate as PayDate from loanback_status ls where ls.sterm='"+sTermSql+"' and ls.putoutno='"+sPutOutNoSql+"' ";
			sPayDate = Sqlca.getString(sSql);
			if(sPayDate == null) sPayDate = "";
			System.out.println("---------当期还款日--------"+sPayDate);
			
			if(sTerm.equals("1")){
				//如果是首期，则上一期日期为首期取出账日
				sSql = "select lb.putoutdate from loan_balance lb where lb.putoutno='"+sPutOutNoSql+"' ";
				sPreDate = Sqlca.getString(sSql);
				if(sPreDate == null) sPreDate = "";
				System.out.println("---------首期取出账日（上期日期）--------"+sPreDate);
			}else{
				//如果不是首期，则上一期日期为上期的还款日
				int iTerm = DataConvert.toInt(sTerm)-1;
				sSql = "select ls.paydate as PayDate from loanback_status ls where ls.sterm='"+iTerm+"' and ls.putoutno='"+sPutOutNoSql+"' ";
				sPreDate = Sqlca.getString(sSql);
				if(sPreDate == null) sPreDate = "";
				System.out.println("---------非首期（上期日期）--------"+sPreDate);
			}
			
			// The window is half-open: fees on the previous boundary date are counted, fees on the
			// current due date are not.
			sSql = "select sum(debitamt) as DebitAmt from ledger_detail where putoutno='"+sPutOutNoSql+"' and transid='700101' and occurdate>='"+sPreDate+"' and occurdate<'"+sPayDate+"' ";
			sDebitAmt = Sqlca.getString(sSql);
			// When the SUM comes back null, as SQL SUM does over no rows, an empty string is
			// returned instead of zero.
			if(sDebitAmt == null) sDebitAmt = "";
			System.out.println("----------累计计提费用-------"+sDebitAmt);
			
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("查询计提费用失败："+e.getMessage());
		}

		return sDebitAmt;
	}

}
