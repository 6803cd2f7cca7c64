/*
 * Copies the fee, interest and penalty figures for one bill from the early-repayment staging table
 * into the matching back_bill row. It commits on success and rolls back on any exception. It
 * returns "Success" or "False".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.SQLException;

//将提前还款中间表的费用数据同步到back_bill 用于提前还款
public class UpdateAheadBB extends Bizlet {

	public Object run(Transaction Sqlca) throws SQLException {
		
		// The try covers the whole body, so any exception from reading or writing reaches the
		// rollback below rather than the caller.
		try{
		String sBillNo = DataConvert.toString((String)this.getAttribute("BillNo"));
		// The escaped copy goes into SQL and the raw value goes only to the console log.
		String sBillNoSql = sBillNo.replace("'", "''");
		System.out.println("****************"+sBillNo+"********************");
		
		String sSQL = "";
		String ActDate = "";//日期
		String STerm = "";//期次
		String PoundAge="0.0";//罚息
		String PayAmount1="0.0";//管理费
		String ActualPayAmount1 ="0.0";//实收管理费
		String FreePayAmount="0.0";//减免管理费
		String PayInte="0.0";//正常利息
		String ActualInte="0.0";//实收利息
		String FreePayInte="0.0";//减免利息
		String PayOverdueCorp="0.0";//提前还款罚金
		String ActualOverDueCorp ="0.0";//实收提前还款违约金
		String FreePayCorp="0.0";//减免提前还款违约金
		String FreeBankPayCorp ="0.0";//银行垫资违约金减免
		String FreeBankPayInte="0.0";//银行垫付利息减免
		String FreeConsultAmount ="0.0";//委托费减免
		String Transchannel ="";//渠道
		//获取提前还款中对应的数据
		ASResultSet rs2 = Sqlca.getASResultSet(" select curdeductdate,AheadRepayFetishAmount,ManageFee,"+
				"ManageFeeActual,ManageFeeAnnul,CurrentInterest,CurrentInterestActual,Currentinterestannul,AheadRepayCapital,AheadRepayCapitalActual,"+
				"AheadRepayCapitalAnnul,BankRepayCapitalAnnul,BankCurrentInterest,Consulting,STerm,billNo,Transchannel"+
				" from prepayment_interim where billNo = '"+sBillNoSql+"'");
		// Only the first staging row for the bill is used.
		if(rs2.next()){
			ActDate = rs2.getString("curdeductdate");
			STerm = rs2.getString("STerm");
			rs2.getString("billNo");
			// getDouble plus "" turns each amount into Java decimal text, for example 150 becomes
			// "150.0". These values are placed unquoted, as numbers, in the update below.
			PoundAge = rs2.getDouble("AheadRepayFetishAmount")+""; //获取罚息值
			PayAmount1 = rs2.getDouble("ManageFee")+"";
			ActualPayAmount1 = rs2.getDouble("ManageFeeActual")+"";
			FreePayAmount = rs2.getDouble("ManageFeeAnnul")+"";
			PayInte = rs2.getDouble("CurrentInterest")+"";
			ActualInte = rs2.getDouble("CurrentInterestActual")+"";
			FreePayInte = rs2.getDouble("Currentinterestannul")+"";
			PayOverdueCorp = rs2.getDouble("AheadRepayCapital")+""; 
			ActualOverDueCorp = rs2.getDouble("AheadRepayCapitalActual")+"";
			FreePayCorp = rs2.getDouble("AheadRepayCapitalAnnul")+"";
			FreeBankPayCorp = rs2.getDouble("BankRepayCapitalAnnul")+"";
			FreeBankPayInte = rs2.getDouble("BankCurrentInterest")+"";
			FreeConsultAmount = rs2.getDouble("Consulting")+"";
			Transchannel = rs2.getString("Transchannel");
			// The result set is closed before the update runs, on both branches.
			rs2.close();
			//更新back_bill表
			String Sql3 = " update back_bill set AccDate='"+ActDate+"',STerm='"+STerm+"',PoundAge="+PoundAge+","
					   	  +"PayAmount1="+PayAmount1+",ActualPayAmount1="+ActualPayAmount1+",FreePayAmount="+FreePayAmount+","
			              +"PayInte="+PayInte+",ActualInte="+ActualInte+",FreePayInte="+FreePayInte+","
			              +"PayOverdueCorp="+PayOverdueCorp+","
			              +"ActualOverDueCorp="+ActualOverDueCorp+",FreePayCorp="+FreePayCorp+",FreeBankPayCorp="+FreeBankPayCorp+","
			              +"FreeBankPayInte="+FreeBankPayInte+",FreeConsultAmount="+FreeConsultAmount+",Transchannel='"+Transchannel+"'"
			              + " where billNo='"+sBillNoSql+"'" ;
			//拼完sql打印出来看看
			System.out.println("*****新提前还款：****"+Sql3);
			// The date, term and channel are written as quoted text, and the amounts are written
			// unquoted.
			Sqlca.executeSQL(Sql3);
		}else{
			// With no staging row, nothing is updated, but the code still reaches the commit and
			// returns "Success".
			rs2.close();
		}

		}catch(Exception e) {
			// The rollback undoes all uncommitted work on the connection, not only this method's
			// own update.
			Sqlca.conn.rollback();
			return "False";
		}
		// The commit also commits any earlier uncommitted work on the same connection.
		Sqlca.conn.commit();
		return "Success";
	}
}
