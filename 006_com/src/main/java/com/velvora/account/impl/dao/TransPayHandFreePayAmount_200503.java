package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Repayment transaction. execute hands TransNo, BatchSerialNo, AccDate and the connection to
 * HandFreePayAmount; BatchNo and poolConfig are not passed on.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl {
	/**
	 * 贷款还款处理
	 * TransNo:交易流水号
	 */
	@Override
	public void execute(String TransNo, String BatchSerialNo, String BatchNo, String AccDate, ASValuePool poolConfig, Connection conn)
			throws Exception {
		HandFreePayAmount(TransNo, BatchSerialNo, AccDate, conn);
	}
	/**
	 * 校验是否结清
	 * @param putOutno 
	 * @param nTerm
	 * @param aheadNum
	 * @param fineCorp
	 * @param normalInte
	 * @param seriousInte
	 * @param fineInte
	 * @param flow
	 * @param flow1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean check(String putOutno,int nTerm,int aheadNum,double fineCorp, double normalInte,double seriousInte,
			double fineInte, double flow, double flow1,Connection conn) throws Exception{
		ResultSet rs = null;
		boolean bl = true;
		String strSql = null;
		
		// Returns false when an unpaid term row (PayOffFlag '0') exists whose remaining due in
		// each of the six components is at least the given amount, and that is already due. A
		// regular term (AheadNum 0) is due when its Paydate is not after the loan's
		// calcdayintedate. An ahead term (AheadNum >= 1) is due when its AccDate is not after the
		// business date. Returns true when no row matches.
		strSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutno) +"' and Sterm="+ nTerm +" and AheadNum="+aheadNum+
				" and PayOverdueCorp-ActualOverdueCorp>="+ fineCorp +
				" and PayInte-ActualInte>="+ normalInte +
				" and PayInnerInte-ActualInnerInte>="+ seriousInte +
				" and PayOutInte-ActualOutInte>="+ fineInte +
				" and PayInnerInteFine-ActualInnerInteFine>="+ flow +
				" and PayOutInteFine-ActualOutInteFine>="+ flow1 +
				" and PayOffFlag='0'"+
		" and ((Paydate <= (" +
		" Select calcdayintedate from loan_balance where putoutno='"+ StringEscapeUtils.escapeSql(putOutno) +"' ) and aheadnum = 0) or " +
		" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = false;
		}
		rs.close();
		stmt.close();
		return bl;
	}
	
	/**
	 * 校验是否结清 ，结清返回  0 ，否则1
	 * @param putOutno 
	 * @param nTerm
	 * @param aheadNum
	 * @param fineCorp
	 * @param normalInte
	 * @param seriousInte
	 * @param fineInte
	 * @param flow
	 * @param flow1
	 * @param payAmount1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String checkFinsh(String putOutno,int nTerm,int aheadNum,double fineCorp, double normalInte,double seriousInte,
			double fineInte, double flow,double flow1,double payAmount1,Connection conn) throws Exception{
		ResultSet rs = null;
		String bl = "1";
		String strSql = null;
		
		// Returns "0" only when the remaining due minus the given amount is exactly 0 in all seven
		// components, including PayAmount1. For example, PayInte 50.00 with ActualInte 20.00 needs
		// normalInte 30.00. Any difference, even from rounding, leaves "1".
		strSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutno) +"' and Sterm="+ nTerm +" and AheadNum="+aheadNum+
				" and PayOverdueCorp-ActualOverdueCorp-"+ fineCorp +"=0"+
				" and PayInte-ActualInte-"+ normalInte +"=0"+
				" and PayInnerInte-ActualInnerInte-"+ seriousInte +"=0"+
				" and PayOutInte-ActualOutInte-"+ fineInte +"=0"+
				" and PayInnerInteFine-ActualInnerInteFine-"+ flow +"=0"+ 
				" and PayOutInteFine-ActualOutInteFine-"+ flow1 +"=0"+
				" and payamount1-ActualPayAmount1- "+ payAmount1 +"=0";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = "0";
		}
		rs.close();
		stmt.close();
		return bl;
	}
	/**
	 * Returns "0" when the term has a back_bill whose billno also appears on a ledger_detail row
	 * of this loan. That row must have a transid starting with 7003 and a positive credit to
	 * subject 600101010 or 600104003. Returns "1" otherwise.
	 */
	public String checkAGVFee(String putOutno,int nTerm,int aheadNum,Connection conn) throws Exception{
		ResultSet rs = null;
		String bl = "1";
		String strSql = null;
		strSql = "select 1 from back_bill where billno in (select billno from ledger_detail" +
		" where transid like '7003%' " +
		" and putoutno='"+StringEscapeUtils.escapeSql(putOutno)+"' and subjectno in ('600101010','600104003')" +
		" and creditamt>0)" +
		" and putoutno='"+StringEscapeUtils.escapeSql(putOutno)+"'   and sterm=" +
		""+nTerm+" and aheadnum= "+aheadNum+"";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = "0";
		}
		rs.close();
		stmt.close();
		return bl;
	}
	/**
	 * 校验金额是否正确
	 * @param putOutno 
	 * @param subjectno
	 * @param fineCorp
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String putOutno, String subjectno, double fineCorp, Connection conn) throws Exception{
		ResultSet rs = null;
		boolean bl = true;
		String strSql = null;
		// Returns false when the loan has a ledger_general row for the subject whose debit plus
		// credit balance is at least fineCorp, and true otherwise.
		strSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutno)+"'"+
				" and (debitbalance+creditbalance)>="+fineCorp+
				" and subjectno='"+ StringEscapeUtils.escapeSql(subjectno) +"'";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = false;
		}
		rs.close();
		stmt.close();
		return bl; 
	}
	/**
	 * 抓取流水，根据账单档生成交易，并更新相关账本数据
	 */
	public void HandirrPayAcc(String TransNo, String BillNo,String AccDate,Connection conn) throws Exception{
		String strSql ="";
		double fineInte = 0.0;
		double fineCorp = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackstatus = new LoanBackStatus();
		// Every handle opened here is closed at the end of the method.
		backBill.OpenInsertBackBill(conn);
		loanBackstatus.OpenUpdateSql(conn);
		loanBackstatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap InputPara = new HashMap();
		strSql ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
				"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, " +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement ps = conn.prepareStatement(strSql);
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			InputPara = SetInputPara(InputPara, "PayInte", rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			InputPara = SetInputPara(InputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));
            InputPara = SetInputPara(InputPara, "PayMoney", rs.getDouble("PayMoney"));
            InputPara = SetInputPara(InputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

            //控流数据
            InputPara = SetInputPara(InputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
            InputPara = SetInputPara(InputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
            InputPara = SetInputPara(InputPara, "dcPayInte", rs.getDouble("dcPayInte"));
            InputPara = SetInputPara(InputPara, "dcActualInte", rs.getDouble("dcActualInte"));
            InputPara = SetInputPara(InputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            InputPara = SetInputPara(InputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            InputPara = SetInputPara(InputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
            InputPara = SetInputPara(InputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
            InputPara = SetInputPara(InputPara, "dcPayDate", rs.getString("dcPayDate"));
            InputPara = SetInputPara(InputPara, "dcStatus", rs.getString("dcStatus"));
            //控流数据
            
            
            InputPara = SetInputPara(InputPara, "batchserialno", rs.getString("batchserialno"));
            InputPara = SetInputPara(InputPara, "TranSchannel", rs.getString("transchannel"));
            // Loads the loan account. Currency, OrgID, BankCodeNo and the other loan fields used
            // below come from here, so this call must come before the bank-code branches.
            loanBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);  //原放款账户

			// Gets the outstanding fee interest and fee principal for this exact term and
			// AheadNum. If no row is found, both stay 0.0.
			PreparedStatement pspp2 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "
							+ " and putoutno=? " + " and  aheadnum=?");
			pspp2.setInt(1, rs.getInt("STerm"));
			pspp2.setString(2, rs.getString("PutOutNo"));
			pspp2.setInt(3, rs.getInt("AheadNum"));
			ResultSet rspp2 = pspp2.executeQuery();
			if (rspp2.next()) {
				fineInte = rspp2.getDouble("feeinte");
				fineCorp = rspp2.getDouble("feecorp");
				rspp2.getDouble("cashflow");
			}
			rspp2.close();
			pspp2.close();
			// If PayAmount1 was only partly paid, the received amount is split between fee
			// interest and fee principal. Otherwise the whole outstanding fee interest and fee
			// principal from loanback_status is used.
			if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
				// Fee interest is taken first and the rest goes to fee principal. Example:
				// received 100.00 and fee interest 30.00 give 30.00 interest and 70.00 principal.
				// Received 20.00 gives 20.00 interest and 0 principal.
				double AmtRemain = rs.getDouble("ActualpayAmount1")-fineInte;
				if(AmtRemain > 0){
					if(fineInte>0){
						InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(fineInte,2));
						InputPara = SetInputPara(InputPara, "ActualPayfeeInte", fineInte);
						InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(AmtRemain,2));
						InputPara = SetInputPara(InputPara, "ActualFeeCorp", AmtRemain);
					}else{
						InputPara = SetInputPara(InputPara, "PayFeeInte", 0);
						InputPara = SetInputPara(InputPara, "ActualPayfeeInte", 0);
						InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(AmtRemain,2));
						InputPara = SetInputPara(InputPara, "ActualFeeCorp", AmtRemain);
					}
				}else{
					InputPara = SetInputPara(InputPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					InputPara = SetInputPara(InputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					InputPara = SetInputPara(InputPara, "PayFeeCorp", 0);
					InputPara = SetInputPara(InputPara, "ActualFeeCorp", 0);
				}
				// For these three bank codes, PayCashFlow is built from the dc actual columns. For
				// all other codes it comes from the main actual columns. Both branches above apply
				// the same rule.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())
					||"RL20160801000001".equals(loanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(loanBalance.getBankCodeNo())
					){
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			else{
				InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(fineInte,2));
				InputPara = SetInputPara(InputPara, "ActualPayfeeInte", fineInte);
				InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(fineCorp,2));
				InputPara = SetInputPara(InputPara, "ActualFeeCorp", fineCorp);
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())
					||"RL20160801000001".equals(loanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(loanBalance.getBankCodeNo())
					){
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			if("RL20160509000001".equals(loanBalance.getBankCodeNo()) 
				||"RL20160801000001".equals(loanBalance.getBankCodeNo())
			){
				InputPara = SetInputPara(InputPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				InputPara = SetInputPara(InputPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
        String serialno=TransNo + BillNo;
		// ManagerFeeCorp and ManagerFeeInte copy the split chosen above, so they must be set after
		// it.
		InputPara = SetInputPara(InputPara, "ManagerFeeCorp", getDoubleInputPara(InputPara, "ActualFeeCorp"));
		InputPara = SetInputPara(InputPara, "ManagerFeeInte", getDoubleInputPara(InputPara, "ActualPayfeeInte"));
		System.out.println("##########################="+getDoubleInputPara(InputPara, "ActualFeeCorp"));
		System.out.println("##########################="+getDoubleInputPara(InputPara, "ActualPayfeeInte"));
		
		InputPara = SetInputPara(InputPara, "TransNo", TransNo);					//交易号
		// BillNo and SerialNo are both TransNo followed by the source BillNo. For example, "T1"
		// and "B9" give "T1B9".
		InputPara = SetInputPara(InputPara, "BillNo", TransNo+BillNo);				//借据号
		InputPara = SetInputPara(InputPara, "SerialNo", serialno);					//流水号
		InputPara = SetInputPara(InputPara, "AccDate", rs.getString("AccDate"));	//会计日期 
		InputPara = SetInputPara(InputPara, "DeductType", "B");						//扣款渠道 
		InputPara = SetInputPara(InputPara, "PutOutNo", rs.getString("PutOutNo"));	//原放款借据
		InputPara = SetInputPara(InputPara, "STerm", rs.getInt("STerm"));			//期次
		InputPara = SetInputPara(InputPara, "AheadNum", rs.getInt("AheadNum"));		//提前还款期次 
		InputPara = SetInputPara(InputPara, "BillType","03");		                //账单类型  03:还款 
		InputPara = SetInputPara(InputPara, "PayDate", rs.getString("PayDate"));	//还款日期 
		InputPara = SetInputPara(InputPara, "SendDate", rs.getString("SendDate"));	//发送抓取流水的日期
		InputPara = SetInputPara(InputPara, "Currency", loanBalance.getCurrency());	//币种
		InputPara = SetInputPara(InputPara, "OrgID", loanBalance.getOrgID());		//贷款行号
		InputPara = SetInputPara(InputPara, "LoanTerm", loanBalance.getLoanTerm());	//贷款期限
		InputPara = SetInputPara(InputPara, "BusinessType", loanBalance.getBusinessType());	//贷款品种
		InputPara = SetInputPara(InputPara, "GracePeriod", loanBalance.getGracePeriod());	//宽限期 
		InputPara = SetInputPara(InputPara, "CustomerType", loanBalance.getCustomerType());	//客户类型
		InputPara = SetInputPara(InputPara, "BankCodeNo", loanBalance.getBankCodeNo());		//合作银行代码
		// These default to 0. They are overwritten below only when chagrFlag is "1" and the bank
		// code is in one of the listed groups.
		InputPara = SetInputPara(InputPara, "MonyInte", 0);									//贴息金额
		InputPara = SetInputPara(InputPara, "PayMonyInte", 0);								//应还贴息金额 
		InputPara = SetInputPara(InputPara, "ConFeeInte", 0);								//服务费返归的利息
		InputPara = SetInputPara(InputPara, "TopBusinessType", loanBalance.getTopBusinessType());	//最上层的业务类型
		
		checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),
				rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"), 
				rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
				rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
		String chagrFlag=checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),conn);
			double sFee = 0;
			double payFee = 0;
			double confFee = 0;
			
			// Only sterm and putoutno are matched here, not aheadnum. If several rows come back,
			// the values of the first one are used.
			PreparedStatement psfee = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=?" +
						" and putoutno=?");
			psfee.setInt(1, rs.getInt("STerm"));
			psfee.setString(2, rs.getString("PutOutNo"));
			ResultSet rsfee = psfee.executeQuery();
			if(rsfee.next()){
				sFee = rsfee.getDouble("feedeferredvalue");
				payFee = rsfee.getDouble("feeinte");
				confFee = rsfee.getDouble("confee");
			}
				rsfee.close();
				psfee.close();	
				String payDate="";
				String aheadPayDate=AccDate;
				// Finds the earliest unpaid due date on or before AccDate. aheadPayDate starts as
				// AccDate.
				String aheadSql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag=";
				aheadSql=aheadSql+"'0'";
				aheadSql=aheadSql+" and ls.paydate<=" + "'" + StringEscapeUtils.escapeSql(AccDate) +"'"+" ";
				PreparedStatement pstmt = conn.prepareStatement(aheadSql);
				pstmt.setString(1, rs.getString("PutOutNo"));
				ResultSet rs3 = pstmt.executeQuery();
	            
	            if (rs3.next()) {
	            	payDate = DataConvert.toString(rs3.getString("PayDate"));
	            }
	            rs3.close();
	            pstmt.close();
	            if(payDate == ""){
	            	aheadPayDate = AccDate;
	            }
					// chagrFlag "1" means checkAGVFee found no matching 7003 ledger entry for this
					// term. Every bank-code group below copies the same three values, rounded to 2
					// places.
					if("1".equals(chagrFlag) &&
					(loanBalance.getBankCodeNo().equals("RL20160427000001")
					||loanBalance.getBankCodeNo().equals("RL20160509000001")
					||loanBalance.getBankCodeNo().equals("RL20160801000001")
					||loanBalance.getBankCodeNo().equals("RL20160418000001"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}else if("1".equals(chagrFlag) &&
					(loanBalance.getBankCodeNo().equals("RL20141128000002")
							||loanBalance.getBankCodeNo().equals("RL20150105000002")
							||loanBalance.getBankCodeNo().equals("RL20160413000004")
							||loanBalance.getBankCodeNo().equals("RL20150331000005"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}else if("1".equals(chagrFlag) && (loanBalance.getBankCodeNo().equals("RL20160602000001")
							|| loanBalance.getBankCodeNo().equals("RL20151021000002")
							|| loanBalance.getBankCodeNo().equals("RL20151127000001"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}else if("1".equals(chagrFlag) && (loanBalance.getBankCodeNo().equals("RL20150629000003")
							|| loanBalance.getBankCodeNo().equals("RL20151110000001")
							|| loanBalance.getBankCodeNo().equals("RL20151214000001"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}					
					else if("1".equals(chagrFlag) && (loanBalance.getBankCodeNo().equals("RL20151210000001"))){
							InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
							InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
							InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}
					CalcLoanPay loanPay = new CalcLoanPay();
					//处理账单档
					loanPay.CalcBackBill(InputPara, backBill);
					// This is set after CalcBackBill, so the batch serial number from the source
					// bill replaces anything CalcBackBill assigned.
					backBill.setBatchSerialNo(getStringInputPara(InputPara, "batchserialno"));
					//更新还款状态表中的总金额，费用，赋现值等。
					loanPay.CalcLoanIRRBackStatus(InputPara, loanBackstatus);
					loanBackstatus.UpdateSql();
					backBill.InsertBackBill();
					loanBalance.UpdateLoanBalance();				
					//交易处理
				LedgerDeal(ledgerDetail, ledgerGeneral,
							InputPara, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			// Bills, status rows, loan rows, ledger details and ledger totals are executed in this
			// order.
			backBill.executeBatch();//执行账单档
			loanBackstatus.executeBatch();//执行回收状态表
			loanBalance.executeBatch();//执行放款表
			ledgerDetail.executeBatch();//交易台账
			ledgerGeneral.executeBatch();//汇总台账
			backBill.executeBatch();
			//刷新放款账户汇总
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"), conn);
		}
		// The entity handles are closed first, then the back_bill result set and its statement.
		if (backBill!=null) {
			backBill.close();
			backBill=null;
		}
		if (loanBackstatus!=null) {
			loanBackstatus.close();
			loanBackstatus=null;
		}
		if (loanBalance!=null) {
			loanBalance.close();
			loanBalance=null;
		}
		if (ledgerDetail!=null) {
			ledgerDetail.close();
			ledgerDetail=null;
		}	
		if (ledgerGeneral!=null) {
			ledgerGeneral.close();
			ledgerGeneral=null;
		}	
		
		if (rs!=null) {
			rs.close();
			rs=null;
		}	
		if (ps!=null) {
			ps.close();
			ps=null;
		}	
	}
}
