/*
 * Computes the fee figures of one business application from its base amount and three percentage
 * rates, then writes them back to its business_apply row in one update. The base amount is the sum
 * in the latest approved opinion, or the applied sum if that is not positive. The rates come from
 * FEE_RATE by term and customer type, from commissionrate_raletive through the movement_parameter
 * row in force on the business date, and from dealer_info.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 计算业务申请的利差、账户管理费、佣金及返款金额并回写申请
 * 
 */

public class GetSum extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 形式参数
		String objectNo = (String)getAttribute("ObjectNo");
		String customerType = (String)getAttribute("CustomerType");
		
		if(objectNo == null) objectNo="";
		// 单引号转义，防止拼接SQL时被注入
		objectNo = objectNo.replace("'", "''");
		if(customerType != null) customerType = customerType.replace("'", "''");
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn); //当前日期
		// 局部变量
		double ConsumeLoan = 0;
		double HandlingCharge = 0;
		double PresentFee = 0;
		double ContractNatureFee = 0;
		double ScaleFee = 0;
		double CommissionFee = 0;
	    double Backfee = 0;
		double Feere = 0;
		String dealerID="";
		String FeeMethod="";
		int term=0;
		
		double Businesssum = DataConvert.toDouble(Sqlca.getString("select businessSum from business_apply where SerialNo='"+objectNo+"'"));
		double sumOpinion = DataConvert.toDouble(Sqlca.getString(" select BusinessSum from flow_opinion where OpinionNo = " +
				"(select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = 'CBCreditApply' and ObjectNo = '"+objectNo+"') "));
		// An opinion amount of zero or below counts as no approved amount, so the applied
		// businessSum is used instead.
		if(sumOpinion <=0 ){
			sumOpinion = Businesssum;
		}
		String sql="select POUNDAGERATE,LOANTERM,orderNo,dealerID,FeeMethod from business_Apply ba where ba.serialno='"+objectNo+"'";
		ASResultSet res = Sqlca.getASResultSet(sql);
		
		// If no row matches, FeeMethod stays empty and the fee-method check below throws before
		// anything is written.
		while(res.next()){
			term=res.getInt("LOANTERM");
			dealerID = res.getString("dealerID");
			FeeMethod = res.getString("FeeMethod");
		}
		res.close();
		if(dealerID != null) dealerID = dealerID.replace("'", "''");
		
		Feere= DataConvert.toDouble(Sqlca.getString("select fr.poundagerate  from business_apply ba,FEE_RATE fr where ba.loanterm=fr.term  and fr.status='Y'   and fr.customertype='"+customerType+"' and ba.serialno='"+objectNo+"' "));//贷款期数对应的手续费率
		String sSql2="select  CR.Commissionrate from  commissionrate_raletive CR, business_apply ba,movement_parameter MP    where ba.buyno= MP.PURCHASENO  and  CR.RELATIVENO =  MP.SERIALNO  and ba.loanterm=cr.term  "
						+ "and ba.serialno='"+objectNo+"'"
						+ " and MP.EFFICIENTDATE <= '"+sBusinessDate+"' AND MP.DISABLEDATE>'"+sBusinessDate+"'";
		System.out.println("2:"+sSql2);
		ScaleFee = DataConvert.toDouble(Sqlca.getString(sSql2)); //规模费率
		HandlingCharge= DataConvert.toDouble(Sqlca.getString("SELECT RETURNRATE FROM dealer_info DI where state='1' and DEALERID='"+dealerID+"'")); //经销商返款费率
		// The spread is kept only when positive: with Feere 5 and ScaleFee 3 it is 2, while Feere
		// 3 and ScaleFee 5 leave it at 0.
		if(Feere>ScaleFee)	{
			PresentFee = Feere-ScaleFee;	//计算利差
		}
		if("02".equals(FeeMethod)){     // 02按笔收取
			// Rates are percentages: a base of 100000 with a spread of 2 gives 100000*2/100 =
			// 2000.00, charged once per loan.
			ContractNatureFee = NumberTools.round((sumOpinion*PresentFee)/100,2); //账户管理费，保留2位小数
		}else if("03".equals(FeeMethod)){ // 03 按期收取
			// The per-period fee divides the same amount by the term, so 2000 over 12 periods
			// rounds to 166.67.
			ContractNatureFee = NumberTools.round((sumOpinion*PresentFee)/100/term,2); //账户管理费，保留2位小数
		}else{
			throw new Exception("信用卡车贷分期贷款手续费收取方式不正常，请检查！"); 
		}
		CommissionFee =NumberTools.round((sumOpinion*ScaleFee)/100,2);
		ConsumeLoan = NumberTools.round((sumOpinion*HandlingCharge)/100,2);
		String outputamount = DataConvert.toString((Sqlca.getString("select HIGHRETURNSUM from dealer_info where state='1' and DealerID='"+dealerID+"'"))); //经销商最高返款金额
		outputamount=NumberTools.round(DataConvert.toDouble(outputamount), 2)+"";
		// The dealer return is capped at the rounded HIGHRETURNSUM: 100000 at a rate of 1.5 gives
		// 1500, which a cap of 1000 cuts to 1000.
		if(ConsumeLoan > DataConvert.toDouble(outputamount)){	ConsumeLoan = DataConvert.toDouble(outputamount); }

		// POUNDAGERATE receives the computed spread, not the rate read from FEE_RATE.
		String sSql = " update  business_apply set POUNDAGERATE="+PresentFee+",ACCOUNTEXPENSES="+ContractNatureFee+",COMMISSIONFEE="+CommissionFee+",BACKFEE="+ConsumeLoan+"  where SerialNo='"+objectNo+"' ";
		Sqlca.executeSQL(sSql);
		// The caller gets the base amount that was used, not any of the fees.
		return String.valueOf(sumOpinion);
	}

}
