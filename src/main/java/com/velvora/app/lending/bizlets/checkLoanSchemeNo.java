/*
 * Runs automated approval rules for one loan application. run() loads the applicant, application
 * and analyst figures by serial number, finds the newest credit report for the applicant's
 * certificate and name, then picks one rule method by CheckNo and scheme number. Most rules return
 * "L1" to flag the application and an empty string to pass it. The mortgage and car-loan rules
 * instead return the largest qualifying monthly repayment as a decimal string, or "L1" when none
 * qualifies. Every query is built by string concatenation, with values passed through
 * escapeLiteral, and each result set is read fully and then closed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Objects;

/**
 * 新一贷自动审批信贷内部规则
 */
public class checkLoanSchemeNo extends Bizlet {

    /**
     * Returns the largest scheduled monthly payment among matching housing-type contracts flagged
     * account 'X' that are not in a closed state and were opened at least 12 months before the
     * business date. For example, qualifying rows with payments 2100 and 3500 give "3500.0". When
     * no row qualifies, the initial "L1" is returned unchanged.
     */
    public String check470(Transaction Sqlca,double IncomeMonthly,double MonthPay,double businesssum,String refid) throws Exception{
    	//特殊方案-他行房贷
    	double maxrlfm=0;
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	// The business date's slashes become dots so that it parses under the 'yyyy.mm.dd' mask
    	// that to_date uses in the query.
    	String BusinessTime = SystemConfig.getBusinessDate(Sqlca.conn).replace('/','.');   
    	rs = Sqlca.getASResultSet(" select bci.payment_cyc, bci.credit_limit_amount,bci1.scheduled_payment_amount,"+
				"cd.seq_no,cd.credit_detail_type_cd,cd.state,months_between(to_date('"+BusinessTime+"','yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd')) as month"+
				" from ccf_pbc_bank_contract_info    bci,"+
				 " ccf_pbc_credit_detail         cd,"+
				 " ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				   " and bci1.refid = cd.refid"+
				   " and bci1.ref_id = cd.seq_no"+
 				   " and bci.ref_id = cd.seq_no"+
				   " and bci.payment_rating in('01','02','03','04','05','06')"+
				   " and ("+
					   " (bci.type_cd='11' and bci.guarantee_type_cd in('2','5','6','9')) "+
					    " or "+
					   " (bci.type_cd='12' and bci.guarantee_type_cd in('2','5','5','9')) "+
					   " or "+
					   " (bci.type_cd='13' and bci.guarantee_type_cd in('2','5','6','9')) "+
					   " or "+
					   " (bci.type_cd='41' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='91' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='99' and bci.guarantee_type_cd in('2') and months_between(to_date(bci.end_date,'yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd'))>=96)"+
					" ) "+
					   " and cd.refid='"+escapeLiteral(refid)+"'"+
					   " and cd.state not in('3|结清','4|呆账','5|转出','6|核销') and bci.account='X'");
		while(rs.next()){
			// The month column is a fractional months_between value, so a contract 11.9 months old
			// fails this test.
			if (rs.getDouble("month")>=12) {
				// Result is rewritten on each qualifying row but always holds the running maximum,
				// so row order does not change the outcome.
				maxrlfm = Math.max(maxrlfm, rs.getDouble("scheduled_payment_amount"));
	    		Result =maxrlfm+"";		
			}								
		}
		if ( rs != null )
		{
			rs.close();
		}
		return Result;
    }
    /**
     * Same query as check470, but it keeps only contracts aged at least 6 and under 12 months. A
     * contract at exactly 12.0 months belongs to check470, not here.
     */
    public String check471(Transaction Sqlca,double IncomeMonthly,double MonthPay,double businesssum,String refid) throws Exception{
    	//特殊方案-他行房贷特殊方案新一贷（6-12）
    	double maxrlfm=0;
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	String BusinessTime = SystemConfig.getBusinessDate(Sqlca.conn).replace('/','.');   	
    	rs = Sqlca.getASResultSet(" select bci.payment_cyc, bci.credit_limit_amount,bci1.scheduled_payment_amount,"+
				"cd.seq_no,cd.credit_detail_type_cd,cd.state,months_between(to_date('"+BusinessTime+"','yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd')) as month"+
				" from ccf_pbc_bank_contract_info    bci,"+
				 " ccf_pbc_credit_detail         cd,"+
				 " ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				   " and bci1.refid = cd.refid"+
				   " and bci1.ref_id = cd.seq_no"+
 				   " and bci.ref_id = cd.seq_no"+
				   " and bci.payment_rating in('01','02','03','04','05','06')"+
				   " and ("+
					   " (bci.type_cd='11' and bci.guarantee_type_cd in('2','5','6','9')) "+
					    " or "+
					   " (bci.type_cd='12' and bci.guarantee_type_cd in('2','5','5','9')) "+
					   " or "+
					   " (bci.type_cd='13' and bci.guarantee_type_cd in('2','5','6','9')) "+
					   " or "+
					   " (bci.type_cd='41' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='91' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='99' and bci.guarantee_type_cd in('2') and months_between(to_date(bci.end_date,'yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd'))>=96)"+
					" ) "+
					   " and cd.refid='"+escapeLiteral(refid)+"'"+
					   " and cd.state not in('3|结清','4|呆账','5|转出','6|核销') and bci.account='X'");
		while(rs.next()){
			// Both bounds are tested on the fractional month value: 6.0 passes and 11.99 passes,
			// while 5.99 and 12.0 fail.
			if (rs.getDouble("month")<12 && rs.getDouble("month")>=6) {
				maxrlfm = Math.max(maxrlfm, rs.getDouble("scheduled_payment_amount"));
	    		Result =maxrlfm+"";	
			}								
		}
		if ( rs != null )
		{
			rs.close();
		}
		return Result;
    }
    
    /**
     * Covers housing-type contracts whose account is not 'X'. Unlike check470, the SQL does not
     * exclude closed states, because closed contracts are handled in Java with an estimated
     * payment.
     */
    public String check473(Transaction Sqlca,double IncomeMonthly,double MonthPay,double businesssum,String refid) throws Exception{
    	//本行房贷特殊方案新一贷（12个月及以上）
    	double maxrlfm=0;
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	String state_end_month="";
    	String BusinessTime = SystemConfig.getBusinessDate(Sqlca.conn).replace('/','.');   
    	// jqmonth counts months from the opening month to state_end_month. substr(open_date,0,7)
    	// takes the leading 'yyyy.mm' part, since Oracle treats start position 0 as 1.
    	rs = Sqlca.getASResultSet(" select bci.payment_cyc, bci.credit_limit_amount,bci1.scheduled_payment_amount,months_between(to_date(bci1.state_end_month,'yyyy.mm'),to_date(substr(bci.open_date,0,7),'yyyy.mm')) as jqmonth,bci1.state_end_month,"+
				"cd.seq_no,cd.credit_detail_type_cd,cd.state,months_between(to_date('"+BusinessTime+"','yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd')) as month"+
				" from ccf_pbc_bank_contract_info    bci,"+
				 " ccf_pbc_credit_detail         cd,"+
				 " ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				   " and bci1.refid = cd.refid"+
				   " and bci1.ref_id = cd.seq_no"+
 				   " and bci.ref_id = cd.seq_no"+
				   " and bci.payment_rating in('01','02','03','04','05','06')"+
				   " and ("+
					   " (bci.type_cd='11' and bci.guarantee_type_cd in('2','5','6','9')) "+
					    " or "+
					   " (bci.type_cd='12' and bci.guarantee_type_cd in('2','5','5','9')) "+
					   " or "+
					   " (bci.type_cd='13' and bci.guarantee_type_cd in('2','5','6','9')) "+
					   " or "+
					   " (bci.type_cd='41' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='91' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='99' and bci.guarantee_type_cd in('2') and months_between(to_date(bci.end_date,'yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd'))>=96)"+
					" ) "+
					   " and cd.refid='"+escapeLiteral(refid)+"' and bci.account<>'X'");
		while(rs.next()){
			String state=rs.getString("state");
	        state_end_month=rs.getString("state_end_month");
			// The state must appear inside the quoted list text. A null state makes contains throw
			// NullPointerException, which run() turns into "L1". An empty state also matches,
			// because every string contains the empty string.
			if ("'3|结清','4|呆账','5|转出','6|核销'".contains(state)) { //结清、呆账、转出、核销
				// Closed contracts count only when they ended within 12 months of opening.
				if(rs.getDouble("jqmonth")<=12){
					// payment_cyc holds the term with the character 期 appended, so "36期" becomes
					// 36 before the installment is estimated.
					int month = DataConvert.toInt(rs.getString("payment_cyc").replace("期", ""));
					// Closed contracts have no current scheduled payment, so the monthly
					// installment is recomputed from the credit limit and term at the base rate.
					maxrlfm = Math.max(maxrlfm, calcActMonthPay(month,rs.getDouble("credit_limit_amount")));
		    		Result =maxrlfm+"";
				}
			}else if (rs.getDouble("month")>=12) {
				maxrlfm = Math.max(maxrlfm, rs.getDouble("scheduled_payment_amount"));
	    		Result =maxrlfm+"";		
			}								
		}
		if ( rs != null )
		{
			rs.close();
		}
		return Result;
    }
    /**
     * Counterpart of check471 for contracts whose account is not 'X': the largest scheduled
     * payment among open contracts aged 6 to under 12 months, or "L1" when none qualifies.
     */
    public String check476(Transaction Sqlca,double IncomeMonthly,double MonthPay,double businesssum,String refid) throws Exception{
    	//本行房贷特殊方案新一贷（6-12）
    	double maxrlfm=0;
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	String BusinessTime = SystemConfig.getBusinessDate(Sqlca.conn).replace('/','.');   	
    	rs = Sqlca.getASResultSet(" select bci.payment_cyc, bci.credit_limit_amount,bci1.scheduled_payment_amount,"+
				"bci1.state_end_month,cd.seq_no,cd.credit_detail_type_cd,cd.state,months_between(to_date('"+BusinessTime+"','yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd')) as month"+
				" from ccf_pbc_bank_contract_info    bci,"+
				 " ccf_pbc_credit_detail         cd,"+
				 " ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				   " and bci1.refid = cd.refid"+
				   " and bci1.ref_id = cd.seq_no"+
 				   " and bci.ref_id = cd.seq_no"+
				   " and bci.payment_rating in('01','02','03','04','05','06')"+
				   " and ("+
					   " (bci.type_cd='11' and bci.guarantee_type_cd in('2','5','6','9')) "+
					    " or "+
					   " (bci.type_cd='12' and bci.guarantee_type_cd in('2','5','5','9')) "+
					   " or "+
					   " (bci.type_cd='13' and bci.guarantee_type_cd in('2','5','6','9')) "+
					   " or "+
					   " (bci.type_cd='41' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='91' and bci.guarantee_type_cd in('2','6'))"+
					   " or "+
					   " (bci.type_cd='99' and bci.guarantee_type_cd in('2') and months_between(to_date(bci.end_date,'yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd'))>=96)"+
					" ) "+
					   " and cd.refid='"+escapeLiteral(refid)+"'"+
					   " and cd.state not in('3|结清','4|呆账','5|转出','6|核销') and bci.account<>'X'");
		while(rs.next()){
			if (rs.getDouble("month")<12 && rs.getDouble("month")>=6) {
				maxrlfm = Math.max(maxrlfm, rs.getDouble("scheduled_payment_amount"));
	    		Result=maxrlfm+"";	
			}								
		}
		if ( rs != null )
		{
			rs.close();
		}
		return Result;
    }
    /**
     * Applies the closed and open logic of check473 to type_cd '21' contracts whose account is not
     * 'X'. refid is escaped once on entry because it is concatenated directly below.
     */
    public String check474(Transaction Sqlca,double IncomeMonthly,double MonthPay,double businesssum,String refid) throws Exception{
    	refid = escapeLiteral(refid);
    	//本行车贷特殊方案新一贷
    	double maxrlfm=0;
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	String state_end_month="";
    	String BusinessTime = SystemConfig.getBusinessDate(Sqlca.conn).replace('/','.');   
    	rs = Sqlca.getASResultSet(" select bci.payment_cyc, bci.credit_limit_amount,bci1.scheduled_payment_amount,months_between(to_date(bci1.state_end_month,'yyyy.mm'),to_date(substr(bci.open_date,0,7),'yyyy.mm')) as jqmonth,cd.state,bci1.state_end_month,"+
				"cd.seq_no,months_between(to_date('"+BusinessTime+"','yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd')) as month"+
				" from ccf_pbc_bank_contract_info    bci,"+
				 " ccf_pbc_credit_detail         cd,"+
				 " ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				   " and bci1.refid = cd.refid"+
				   " and bci1.ref_id = cd.seq_no"+
 				   " and bci.ref_id = cd.seq_no"+
				   " and bci.payment_rating in('01','02','03','04','05','06')"+
				   " and ("+
					   " bci.type_cd='21' and bci.guarantee_type_cd in('2','5','6') "+
					    
					" ) "+
					   " and cd.refid='"+refid+"' and bci.account<>'X'");
		while(rs.next()){
			String state=rs.getString("state");
	        state_end_month=rs.getString("state_end_month");
			if ("'3|结清','4|呆账','5|转出','6|核销'".contains(state)) { //结清、呆账、转出、核销
				if(rs.getDouble("jqmonth")<=12){
					int month = DataConvert.toInt(rs.getString("payment_cyc").replace("期", ""));
					maxrlfm = Math.max(maxrlfm, calcActMonthPay(month,rs.getDouble("credit_limit_amount")));
		    		Result =maxrlfm+"";
				}
			}else if (rs.getDouble("month")>=12) {
				maxrlfm = Math.max(maxrlfm, rs.getDouble("scheduled_payment_amount"));
	    		Result =maxrlfm+"";		
			}								
		}
		if ( rs != null )
		{
			rs.close();
		}
		return Result;
    }
    
    /**
     * Like check474, but for type_cd '21' contracts with account 'X'. Closed contracts count only
     * if they ended within 6 months of opening, not 12.
     */
    public String check475(Transaction Sqlca,double IncomeMonthly,double MonthPay,double businesssum,String refid) throws Exception{
    	//他行车贷新一贷
    	double maxrlfm=0;
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	String state_end_month="";
    	String BusinessTime = SystemConfig.getBusinessDate(Sqlca.conn).replace('/','.');   
    	rs = Sqlca.getASResultSet(" select bci.payment_cyc, bci.credit_limit_amount,bci1.scheduled_payment_amount,months_between(to_date(bci1.state_end_month,'yyyy.mm'),to_date(substr(bci.open_date,0,7),'yyyy.mm')) as jqmonth,cd.state,bci1.state_end_month,"+
				"cd.seq_no,months_between(to_date('"+BusinessTime+"','yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd')) as month"+
				" from ccf_pbc_bank_contract_info    bci,"+
				 " ccf_pbc_credit_detail         cd,"+
				 " ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				   " and bci1.refid = cd.refid"+
				   " and bci1.ref_id = cd.seq_no"+
 				   " and bci.ref_id = cd.seq_no"+
				   " and bci.payment_rating in('01','02','03','04','05','06')"+
				   " and ("+
					   " bci.type_cd='21' and bci.guarantee_type_cd in('2','5','6') "+
					    
					" ) "+
					   " and cd.refid='"+escapeLiteral(refid)+"' and bci.account='X'");
		while(rs.next()){
			String state=rs.getString("state");
			if ("'3|结清','4|呆账','5|转出','6|核销'".contains(state)) { //结清、呆账、转出、核销
				// The 6-month window is stricter than check474's: a contract closed 8 months after
				// opening is ignored here but counted there.
				if(rs.getDouble("jqmonth")<=6){
					int month = DataConvert.toInt(rs.getString("payment_cyc").replace("期", ""));
					// The estimate is folded into the same running maximum as open contracts'
					// scheduled payments, so one returned figure covers both kinds.
					maxrlfm = Math.max(maxrlfm, calcActMonthPay(month,rs.getDouble("credit_limit_amount")));//月均还款额上限
		    		Result =maxrlfm+"";
				}
			}else if (rs.getDouble("month")>=12) {
				maxrlfm = Math.max(maxrlfm, rs.getDouble("scheduled_payment_amount"));
	    		Result =maxrlfm+"";		
			}								
		}
		if ( rs != null )
		{
			rs.close();
		}
		return Result;
    }
    
    /**
     * Looks up the amount bounds for the customer type and scheme from the joined configuration
     * tables. The application passes only when businesssum lies strictly between the minimum and
     * maximum.
     */
    public String check487(Transaction Sqlca,double IncomeMonthly,String serialno,double businesssum,String customerid,String schemeno,String newcustomer,String localhouseflag) throws Exception{
    	//家庭有本地房产客户常规新一贷
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	double litbusinesssum=0;
		double dbbusinesssum=0;
		double loanmultiple=0;//您与配偶个人收入之和的
		double groupmultiple=0;//借款人在集团内企业工资收入的
		double bankmultiple=0;//借款人在其他银行等额本息
		String issuit="";
		rs = Sqlca.getASResultSet("select ns.issuit,ns.loanmultiple,ns.groupmultiple,ns.bankmultiple," +
					" nts.moneyleast as litbusinesssum," +
					" nts.moneymost  as dbbusinesssum" +
					" from newcustomerbus ns,newcustomerpricebus nts where ns.serialno=nts.customertypeserialno and ns.customertype='"+escapeLiteral(newcustomer)+"' and ns.schemeno='"+escapeLiteral(schemeno)+"'");
		// Only the first configuration row is read. Any further rows for the same type and scheme
		// are ignored.
		if (rs.next()) { //获得多条信息的条件？
			//获取申请金额上下限及收入倍数配置。
			litbusinesssum=DataConvert.toDouble(rs.getString("litbusinesssum"));
			dbbusinesssum=DataConvert.toDouble(rs.getString("dbbusinesssum"));
			loanmultiple =DataConvert.toDouble(rs.getString("loanmultiple"));
			groupmultiple=DataConvert.toDouble(rs.getString("groupmultiple"));
			bankmultiple =DataConvert.toDouble(rs.getString("bankmultiple"));
			issuit =DataConvert.toString(rs.getString("issuit"));
			
	    }
		if ( rs != null )
		{
			rs.close();
		}
		// Both bounds are exclusive. With bounds 10000 and 500000, a request of exactly 10000
		// stays "L1". If no configuration row exists, both bounds stay 0, so no amount can pass.
		if(businesssum<dbbusinesssum && businesssum>litbusinesssum){
			Result="";
		}
		return Result;
    }
    
    /**
     * Flags the customer when the credit report shows no open housing-type contract and the
     * local-house flag is "0", or when the customer location is "020". Otherwise it returns an
     * empty string.
     */
    public String check487(Transaction Sqlca,String customerid,String localhouseflag,String customerlocation,String refid) throws Exception{
    	//家庭有现行房贷客户常规新一贷
    	ASResultSet rs = null;
    	String result="";
    	double monthlinstall=0;
		//根据征信报告编号从征信获取信息
		monthlinstall=Sqlca.getDouble("" +
				" select count(1) as cnt from ccf_pbc_bank_contract_info    bci," +
				" ccf_pbc_credit_detail         cd," +
				" ccf_pbc_bank_curraccount_info bci1" +
				" where bci.refid = cd.refid" +
				" and bci1.refid = cd.refid" +
				" and bci1.ref_id = cd.seq_no" +
 				" and bci.ref_id = cd.seq_no" +
				" and ( "+
					" (bci.type_cd='11' and bci.guarantee_type_cd in('2','5','6','9')) " +
					" or "+
					" (bci.type_cd='12' and bci.guarantee_type_cd in('2','5','5','9')) " +
					" or "+
					" (bci.type_cd='13' and bci.guarantee_type_cd in('2','5','6','9')) " +
					" or "+
					" (bci.type_cd='41' and bci.guarantee_type_cd in('2','6'))" +
					" or "+
					" (bci.type_cd='91' and bci.guarantee_type_cd in('2','6'))" +
					" or "+
					" (bci.type_cd='99' and bci.guarantee_type_cd in('2') and months_between(to_date(bci.end_date,'yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd'))>=96)"+
				") " +
				" and cd.refid='"+escapeLiteral(refid)+"'"+
				" and cd.state not in('3|结清','4|呆账','5|转出','6|核销')");
		rs = Sqlca.getASResultSet("select ii.localhouseflag,ii.CustomerLocation from IND_INFO ii where customerid='"+escapeLiteral(customerid)+"'");
		// Values from IND_INFO replace the passed localhouseflag and customerlocation. When
		// several rows exist, the last one wins. When none exists, the arguments are kept.
		while (rs.next()) { //获得多条信息的条件？
			//获取本地房产标志及户籍
			localhouseflag =rs.getString("localhouseflag");
			customerlocation=rs.getString("CustomerLocation");
		}
		if ( rs != null )
		{
			rs.close();
		}
		
		// The two conditions are independent: a "020" location flags the customer even when an
		// open housing contract exists.
		if (monthlinstall<1 && "0".equals(localhouseflag)) {
			result="L1";
		}
		
		if("020".equals(customerlocation)){
			result="L1";
		}
			
		return result;
    }
    
    
    /**
     * Same test as the first half of the five-argument check487, except that the count ignores
     * contract state, so closed housing contracts also satisfy it.
     */
    public String check99_060(Transaction Sqlca, String newcustomer,String localhouseflag,String refid) throws Exception{
    	//A060大额常规新一贷和B060中高大额常规新一贷
    	double monthlinstall=0;
    	String Result="";//给出自动审批说明信息
		//根据征信报告编号从征信获取信息
		monthlinstall=Sqlca.getDouble(" select count(1) as cnt from ccf_pbc_bank_contract_info    bci, ccf_pbc_credit_detail         cd,"+
			 " ccf_pbc_bank_curraccount_info bci1"+
			" where bci.refid = cd.refid"+
			" and bci1.refid = cd.refid"+
			" and bci1.ref_id = cd.seq_no"+
			" and bci.ref_id = cd.seq_no"+
			" and ( "+
				" (bci.type_cd='11' and bci.guarantee_type_cd in('2','5','6','9')) "+
				" or "+
				" (bci.type_cd='12' and bci.guarantee_type_cd in('2','5','5','9')) "+
				" or "+
				" (bci.type_cd='13' and bci.guarantee_type_cd in('2','5','6','9')) "+
				" or "+
				" (bci.type_cd='41' and bci.guarantee_type_cd in('2','6'))"+
				" or "+
				" (bci.type_cd='91' and bci.guarantee_type_cd in('2','6'))"+
				" or "+
				" (bci.type_cd='99' and bci.guarantee_type_cd in('2') and months_between(to_date(bci.end_date,'yyyy.mm.dd'),to_date(bci.open_date,'yyyy.mm.dd'))>=96)"+
			") " +
			" and cd.refid='"+escapeLiteral(refid)+"'");
		if (monthlinstall<1 && "0".equals(localhouseflag)) {
			Result = "L1";//给出自动审批说明信息
		}
			
		return Result;
    }
    
    /**
     * Runs the general rule for ordinary customer types. The amount must fall strictly inside the
     * configured range, and when issuit is "1" the approved amount must also meet three
     * income-multiple caps.
     */
    public String check99(Transaction Sqlca,double IncomeMonthly,String serialno,double businesssum,String customerid,String schemeno,String newcustomer,String localhouseflag) throws Exception{
    	//常规新一贷
    	ASResultSet rs = null;
    	String Result="L1";//给出自动审批说明信息
    	double litbusinesssum =0;//最低申请金额（万元）
		double dbbusinesssum=0;//最高申请金额（万元）
		double checkbusinesssum=0;//核定金额
		double loanmultiple=0;//您与配偶个人收入之和的
		double groupmultiple=0;//借款人在集团内企业工资收入的
		double bankmultiple=0;//借款人在其他银行等额本息
		double RegFinanceSum=0,CanFinanceSum=0,rmbabs=0;
		String issuit="0";//默认为0否,1是 
		String state="",laststate="";
		
		// Bounds and multiples come from NewCustomer by customer type alone. Only the first
		// matching row is used.
		rs = Sqlca.getASResultSet("select ns.issuit,ns.loanmultiple,ns.groupmultiple,ns.bankmultiple," +
				"ns.litbusinesssum as litbusinesssum," +
				"ns.dbbusinesssum as dbbusinesssum" +
				" from NewCustomer ns where customertype='"+escapeLiteral(newcustomer)+"'");
		
		if (rs.next()) { 
			litbusinesssum=DataConvert.toDouble(rs.getString("litbusinesssum"));
			dbbusinesssum=DataConvert.toDouble(rs.getString("dbbusinesssum"));
			loanmultiple =DataConvert.toDouble(rs.getString("loanmultiple"));
			groupmultiple=DataConvert.toDouble(rs.getString("groupmultiple"));
			bankmultiple =DataConvert.toDouble(rs.getString("bankmultiple"));
			issuit =DataConvert.toString(rs.getString("issuit"));
	     }
		if ( rs != null )
		{
			rs.close();
		}
		//申请金额在最低申请金额（万元）和最高申请金额（万元）范围之间
		if(businesssum<dbbusinesssum && businesssum>litbusinesssum){
			Result="";
		}
		ASResultSet rs1 = Sqlca.getASResultSet("select ai.customerbusinesssum,ai.CheckBusinessSum,AllFinanceSum,PAFinanceSum,FinancePay" +
				" from analyst_info ai where objectno='"+escapeLiteral(serialno)+"'");
		// If several analyst rows share the object number, the last one supplies the approved
		// amount. rmbabs is read but not used in the decision below.
		while (rs1.next()) { 
			rmbabs=rs1.getDouble("customerbusinesssum");//客户申请金额
			checkbusinesssum =rs1.getDouble("CheckBusinessSum");//核定申请金额
		}
		if ( rs1 != null )
		{
			rs1.close();
		}
		
		// When issuit is "1", this block replaces the range result entirely, so a request outside
		// the range can still pass if the caps hold.
		if("1".equals(issuit)){
			// RegFinanceSum and CanFinanceSum stay 0 in this method, so the second and third tests
			// compare the approved amount alone with income times groupmultiple and bankmultiple.
			// For example, income 10000 and loanmultiple 20 allow an approved amount up to, but
			// not including, 200000.
			if(checkbusinesssum<(IncomeMonthly*loanmultiple) && ((checkbusinesssum+RegFinanceSum)<=(IncomeMonthly*groupmultiple)) && ((checkbusinesssum+CanFinanceSum)<=(IncomeMonthly*bankmultiple))){
				Result="";
			}else{
				Result="L1";
			}
		}
		
		return Result;
    }
    
    
    /**
     * Flags the request when it exceeds fifteen times the monthly income. With income 8000 the
     * limit is 120000: a request of exactly 120000 passes and 120001 is flagged.
     */
    public String check465(double IncomeMonthly,double businesssum){
    	//优良职业代发工资客户常规新一贷
    	String Result="";//给出自动审批说明信息
    	//申请金额不大于月均工资收入的15倍
		if(businesssum>(IncomeMonthly*15)){
			Result="L1";
		}	
		return Result;
    }
    
    /**
     * 通过贷款期数，贷款余额计算每月本息
     * 
     * @param mon
     * @return
     * @throws Exception
     */
    public Double calcActMonthPay(int mon,double balance) throws Exception{
		// Looks up the base rate for the loan term in months under rate code "010", then builds a
		// LoanBalance from a fixed put-out date with a maturity that many months later. The
		// monthly payment is then computed on a 360-day basis.
		double baseRate = 0d;
		baseRate = InterestRateConfig.getBaseRateVaue("010", mon); // 利率
		LoanBalance activity = new LoanBalance();
		activity.setReturnType("1");
		activity.setReturnPeriod("1");
		activity.setNormalBalance(balance);
		activity.setRateCode("01");
		activity.setExecuteRate(baseRate);
		activity.setBaseDays(360);
		activity.setPutOutDate("2009/01/01");
		activity.setLoanTerm(mon);
		// The maturity date is derived from the put-out date and term, so it must be set after
		// both of them and before init().
		activity.setMaturityDate(DateTools.getMaturityDate(activity.getPutOutDate(), "M", activity.getLoanTerm()));
		activity.setRateMode("02");
		activity.init(activity);
		return activity.getMonthPay();
	}
		
	/**
	 * Delegates to CalculateRateQueryRecord.scoreZDG for the given serial number, passing false as
	 * its third argument, and returns its result unchanged. EmployeeType is not passed on.
	 */
	public String scoreDZG(Transaction Sqlca,String employeetype,String SerialNo) throws Exception{//征信评分卡
		String isEval="";
		CalculateRateQueryRecord record = new CalculateRateQueryRecord();	
		isEval=record.scoreZDG(Sqlca, SerialNo, false);
		return isEval;
	}
	
	/**
	 * Adds two counts of matching anti-fraud records to a flag for a name mismatch. The
	 * application is flagged "L1" when the total is above zero and passes with an empty string
	 * otherwise.
	 */
	public String checkAnitFraud(Transaction Sqlca,String serialNo,String name) throws Exception{//关注信息联防检测
		serialNo = escapeLiteral(serialNo);
		String isAfChek="";
		ASResultSet rs = null;
		//信息真实且存在疑似目标客户信息以及疑似目标客户信息单位已结业或吊销
		double afCHeck = Sqlca.getDouble(" Select count(1) from AntiFraud_Info afi "+
							 " where afi.FILTER_GRADE <> 'W' "+
							 " AND afi.STATUS_FLAG <> 'D' "+
							 " AND afi.objectno = '"+serialNo+"'"+
							 " and afi.ObjectType = 'CBCreditApply'"+
							 " and afi.afchecktype in ('1', '2', '3', '4')"+
							 " and afi.status <> '99'"+
							 " and INFO_CHARACTER in ('03','05','08','11','20','21','22','23','24','25','26','27','28','31','32','33','35','36','37','43')");
		//申请人职业存在异议，职业网信息为学生或无业
		double afCHeck1 = Sqlca.getDouble(" Select count(1) from AntiFraud_Info afi"+
							 "	where afi.FILTER_GRADE <> 'W' "+
							 " AND afi.STATUS_FLAG <> 'D' "+
							 " AND afi.objectno = '"+serialNo+"'"+
							 " and afi.ObjectType = 'CBCreditApply'"+
							 " and afi.afchecktype in ('1','3')"+
							 " and afi.status <> '99'"+
							 " and INFO_CHARACTER in ('01','06','07','15','19')"+
							 " and CONFIRM_GRADE='3'");
		//申请人信息存在不一致，如疑似申请人也存在异议，且信息不一致项目中包含申请人姓名且姓名不相同
		int nameFlag = 0;//真实且姓名不同
		if(true){
			// This query selects only records that matched on identical certificate numbers, so a
			// differing name there signals a conflicting identity.
			rs = Sqlca.getASResultSet(" Select Chinese_Name from AntiFraud_Info afi"+
					 " where afi.FILTER_GRADE <> 'W' "+
					 " AND afi.STATUS_FLAG <> 'D' "+
					 " AND afi.objectno = '"+serialNo+"'"+
					 " and afi.ObjectType = 'CBCreditApply'"+
					 " AND afi.afchecktype='1'"+
					 " and afi.status <> '99'"+
					 " and AFCHECKVALUE like '%证件号码相同'"+
					 " and CONFIRM_GRADE='3'");
			while (rs.next()) {
				// The comparison is exact and case-sensitive. A single row whose name differs from
				// the applicant's sets the flag, and a null Chinese_Name counts as different.
				if(!Objects.equals(rs.getString("Chinese_Name"), name)){
					nameFlag = 1;
				}
			}
		}
		if ( rs != null )
		{
			rs.close();
		}
		// A single record from any of the three checks is enough to flag. For example, counts 0
		// and 2 with nameFlag 0 give 2 and so "L1".
		if (afCHeck + afCHeck1 + nameFlag > 0.0) {
			isAfChek="L1";
		}else{//没有异议信息
			isAfChek="";
		}
		return isAfChek;
	}
	
	/**
	 * Same structure as checkAnitFraud, but the second count takes any record with information
	 * character '05' regardless of check type or confirm grade.
	 */
	public String checkAnitFraudGold(Transaction Sqlca,String serialNo,String name) throws Exception{//关注信息联防检测
		serialNo = escapeLiteral(serialNo);
		String isAfChek="";
		ASResultSet rs = null;
		//信息真实且存在疑似目标客户信息以及疑似目标客户信息单位已结业或吊销
		double afCHeck = Sqlca.getDouble(" Select count(1) from AntiFraud_Info afi "+
							 " where afi.FILTER_GRADE <> 'W' "+
							 " AND afi.STATUS_FLAG <> 'D' "+
							 " AND afi.objectno = '"+serialNo+"'"+
							 " and afi.ObjectType = 'CBCreditApply'"+
							 " and afi.afchecktype in ('1', '2', '3', '4')"+
							 " and afi.status <> '99'"+
							 " and INFO_CHARACTER in ('03','05','08','11','20','21','22','23','24','25','26','27','28','31','32','33','35','36','37','43')");
		//存在信息类型为05的关注信息
		double afCHeck1 = Sqlca.getDouble(" Select count(1) from AntiFraud_Info afi"+
							 "	where afi.FILTER_GRADE <> 'W' "+
							 " AND afi.STATUS_FLAG <> 'D' "+
							 " AND afi.objectno = '"+serialNo+"'"+
							 " and afi.ObjectType = 'CBCreditApply'"+
							 " and afi.status <> '99'"+
							 " and INFO_CHARACTER in ('05')");
			//申请人信息存在不一致，如疑似申请人也存在异议，且信息不一致项目中包含申请人姓名且姓名不相同
		int nameFlag = 0;//真实且姓名不同
		if(true){
			rs = Sqlca.getASResultSet(" Select Chinese_Name from AntiFraud_Info afi"+
					 " where afi.FILTER_GRADE <> 'W' "+
					 " AND afi.STATUS_FLAG <> 'D' "+
					 " AND afi.objectno = '"+serialNo+"'"+
					 " and afi.ObjectType = 'CBCreditApply'"+
					 " AND afi.afchecktype='1'"+
					 " and afi.status <> '99'"+
					 " and AFCHECKVALUE like '%证件号码相同'"+
					 " and CONFIRM_GRADE='3'");
			while (rs.next()) {
				// As in checkAnitFraud, the comparison is exact, and a null Chinese_Name counts as
				// a different name.
				if(!Objects.equals(rs.getString("Chinese_Name"), name)){
					nameFlag = 1;
				}
			}
		}
		if ( rs != null )
		{
			rs.close();
		}

		if (afCHeck + afCHeck1+ nameFlag > 0.0) {
			isAfChek="L1";
		}else{//没有异议信息
			isAfChek="";
		}
		return isAfChek;
	}
	
	/**
	 * Flags the application when the approved amount is below the requested one. Otherwise it
	 * flags when a positive customer-requested amount (rmbabs) is below the requested amount.
	 */
	public String checkCheckBusinesssum(double CheckBusinesssum,double rmbabs,double businesssum) 
	{//核定金额与申请金额检测
		String isEval="";
		if(CheckBusinesssum < businesssum){
			isEval="L1";
		}else{
			// A zero rmbabs means no customer amount is recorded, so it skips this test. With
			// approved 100000, requested 80000 and rmbabs 50000 the result is "L1". With rmbabs 0
			// it is "".
			if(rmbabs > 0 && rmbabs < businesssum){
				isEval="L1";
			}else{
				isEval="";
			}
		}
		return isEval;
	}
    /**
     * Entry point of the rule engine. It reads Serialno and CheckNo from the attributes, loads the
     * application data, requires a certificate type, certificate number and name, resolves the
     * newest credit report, and returns the result of the first matching rule. An empty string
     * means no rule matched, and any exception yields "L1".
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception{
		String Serialno=(String)getAttribute("Serialno");//贷款业务流水号
		String CheckNo=(String)getAttribute("CheckNo");//检测编号	
		ASResultSet rs = null;
		String results = "" ;//结果
	    String certtype="";
	    String certid="";
	    String fullName="";
	    String CustomerId="";
	    double IncomeMonthly=0;
	    double MonthPay=0;
	    double businesssum=0;//贷款金额
	    String schemeno="";//方案编号
	    String localhouseflag="";//是否本地房产
	    double CheckBusinesssum =0;//核定金额
		String CustomerLocation="";
		String EmployeeType="";
		String newcustomertype="";//新一贷客户类型
		double RegFinanceSum=0;
		try{
			// The three tables join on customer and serial number. When the join returns several
			// rows, the loop below keeps the values of the last row.
			rs = Sqlca.getASResultSet("select ii.CustomerLocation,ii.localhouseflag,ii.newcustomertype,ii.customerid,ii.fullname,ii.certtype,ii.certid,ba.businesssum,ba.schemeno,ai.personalincomemonthly,ai.monthpay,ai.checkbusinesssum,ai.customerbusinesssum,ii.EmployeeType from ind_info ii,business_apply ba,analyst_info ai  where ii.customerid=ba.customerid and ba.serialno=ai.objectno and ba.serialno='"+escapeLiteral(Serialno)+"'");
			while (rs.next()) { 
				certtype=rs.getString("certtype");
				certid=rs.getString("certid");
				IncomeMonthly =rs.getDouble("personalincomemonthly");//借款人月收入
				MonthPay =rs.getDouble("monthpay");//月还款额
				businesssum =rs.getDouble("businesssum");//贷款金额
				schemeno =rs.getString("schemeno");//方案编号
				fullName=rs.getString("fullname");//借款人客户姓名
				CustomerId =rs.getString("customerid");
				newcustomertype=rs.getString("newcustomertype");//新一贷客户类型
				localhouseflag =rs.getString("localhouseflag");	//是否本地房产
				CustomerLocation =rs.getString("CustomerLocation");//户籍		
				CheckBusinesssum =rs.getDouble("checkbusinesssum");//核定金额	
				// customerbusinesssum is stored as RegFinanceSum and later passed as rmbabs to
				// checkCheckBusinesssum.
				RegFinanceSum =rs.getDouble("customerbusinesssum");//客户申请金额
				EmployeeType=rs.getString("EmployeeType");//职业
			}
			if ( rs != null )
			{
				rs.close();
			}
			// Without a certificate type, certificate number or name, the credit report cannot be
			// found, so the application is flagged "L1" straight away.
			if(!"".equals(DataConvert.toString(certtype)) && !"".equals(DataConvert.toString(certid)) && !"".equals(DataConvert.toString(fullName))){
				//征信评分卡
				scoreDZG(Sqlca,EmployeeType,Serialno);
				
				String sRefId="";//#征信返回编号
				// refid is converted to a number before max() so that the highest numeric
				// reference wins. As text, "9" would sort above "10".
				sRefId="select max(to_number(refid))  from ccf_ccfreport t" +
						" where  queryedidtype = '"+escapeLiteral(certtype)+"'" +
						" and queryedidno ='"+escapeLiteral(certid)+"'" +
						" and queryedname='"+escapeLiteral(fullName)+"'";
				sRefId = Sqlca.getString(sRefId);
				// An empty reference means no credit report matched the applicant, so no rule runs
				// and "L1" is returned.
				if("".equals(DataConvert.toString(sRefId))){
					return "L1";
				}
				
				// A branch matches when CheckNo contains the scheme number and starts with the
				// rule's code, for example CheckNo "470A01" with scheme "A01". Branches are tried
				// in order and the first match returns. A null CheckNo or scheme number throws,
				// and the catch below turns that into "L1".
				if(CheckNo.contains(schemeno) && CheckNo.startsWith("470")){
					//借款人刷征信满12个月的他行房贷月还款额
					results = check470(Sqlca,IncomeMonthly,MonthPay,businesssum,sRefId);
					System.out.println("新一贷自动审批规则结果-470-特殊方案-他行房贷:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("471")){
					//借款人刷征信满6至12个月的他行房贷月还款额
					results = check471(Sqlca,IncomeMonthly,MonthPay,businesssum,sRefId);
					System.out.println("新一贷自动审批规则结果-471-特殊方案-他行房贷特殊方案新一贷（6-12）:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("473")){
					//本行房贷特殊方案新一贷（12个月及以上）
					results = check473(Sqlca,IncomeMonthly,MonthPay,businesssum,sRefId);
					System.out.println("新一贷自动审批规则结果-473—本行房贷特殊方案新一贷（12个月及以上）:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("476")){
					//借款人刷征信满6至12个月的本行房贷月还款额
					results = check476(Sqlca,IncomeMonthly,MonthPay,businesssum,sRefId);
					System.out.println("新一贷自动审批规则结果-特殊方案-476—本行房贷特殊方案新一贷（6-12）:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("474")){
					//本行车贷特殊方案新一贷
					results = check474(Sqlca,IncomeMonthly,MonthPay,businesssum,sRefId);
					System.out.println("新一贷自动审批规则结果-特殊方案-474—本行车贷特殊方案新一贷:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("475")){
					//他行车贷新一贷
					results = check475(Sqlca,IncomeMonthly,MonthPay,businesssum,sRefId);
					System.out.println("新一贷自动审批规则结果-特殊方案-475—他行车贷新一贷:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("99") && ("010".equals(newcustomertype) || "020".equals(newcustomertype)
						|| "030".equals(newcustomertype) || "040".equals(newcustomertype) || "070".equals(newcustomertype))){
					//常规新一贷
					results = check99(Sqlca, IncomeMonthly, Serialno, businesssum, CustomerId, schemeno, newcustomertype, localhouseflag);
					System.out.println("新一贷自动审批规则结果-特殊方案-99-常规新一贷:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("487")){
					results = check487(Sqlca,IncomeMonthly,Serialno,businesssum,CustomerId,schemeno,newcustomertype,localhouseflag);
					System.out.println("新一贷自动审批规则结果-特殊方案-487-家庭有本地房产客户常规新一贷金额上下限:"+results);
					return results;
				}else if(CheckNo.contains(schemeno) && CheckNo.startsWith("465")){
					results = check465(IncomeMonthly,businesssum);
					System.out.println("新一贷自动审批规则结果-特殊方案-465-优良职业代发工资客户:"+results);
					return results;
				}else if("1".equals(CheckNo)){//关注信息联防检测
					results = checkAnitFraud(Sqlca,Serialno,fullName);
					System.out.println("新一贷自动审批规则结果-特殊方案-关注信息联防检测:"+results);
					return results;
				}else if("2".equals(CheckNo)){//核定金额检测
					results = checkCheckBusinesssum(CheckBusinesssum,RegFinanceSum,businesssum);
					System.out.println("新一贷自动审批规则结果-特殊方案-核定金额与申请金额检测:"+results);
					return results;
				}
			
				// Reached when no branch matched, so results still holds its initial empty string.
				return results;
				
			}else{
				return "L1";
			}
		}catch(Exception ex){
			// Any failure in loading, lookup or a rule is reported as "L1", so errors always flag
			// the application rather than pass it.
			ex.printStackTrace();
			results = "L1";
		}
		return results;		
	}
	/**
	 * Wraps scoreDZG and returns an empty string if scoring throws, so callers never see the
	 * exception.
	 */
	public String getDZGLevel(Transaction Sqlca,final String EmployeeType,String SerialNo){
		String results="";
		try {
			results = scoreDZG(Sqlca,EmployeeType,SerialNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Doubles each single quote so that a value can sit inside a quoted SQL literal: a'b becomes
	 * a''b. A null is returned as null, and string concatenation then writes the text null between
	 * the quotes.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
