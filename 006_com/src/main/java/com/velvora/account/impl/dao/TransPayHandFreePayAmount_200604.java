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
 * Transaction provider that forwards to HandFreePayAmount. It also holds checks against
 * LoanBack_Status, back_bill and ledger_general, and HandirrPayAcc, which posts one repayment bill
 * with its status, balance and ledger entries.
 */
public class TransPayHandFreePayAmount_200604  extends TransProvider implements
		TransactionImpl{
	
	/**
	 * Only transNo, billNo and log_Time are passed on. Values given in businessDate and para have
	 * no effect on this path.
	 */
	@Override
	public void execute(String transNo, String billNo, String businessDate,String log_Time,ASValuePool para,
			Connection conn) throws Exception {
  		HandFreePayAmount(transNo, billNo,log_Time, conn);
	}
	/**
	 * Returns false as soon as one unsettled (PayOffFlag '0') row for this term and ahead number
	 * still owes at least the given amounts in every compared column, and true otherwise. Regular
	 * terms (aheadnum 0) must be due on or before the loan's calcdayintedate, and ahead terms
	 * (aheadnum >= 1) must have AccDate on or before the system business date.
	 */
	public boolean check(String putOutNo,int sTerm,int aheadNum, double payInte, double actualInte,
			double payInnerInte, double actualInnerInte,double payOverdueCorp, double actualOverdueCorp,
			Connection conn) throws Exception {
		boolean rs= true;
		
 		String sSqlCheck = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'"+
 				            " and Sterm="+sTerm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+payInte
				            +" and PayInte-ActualInte>="+actualInte+" and PayInnerInte-ActualInnerInte>="+payInnerInte
				            +" and PayOutInte-ActualOutInte>="+actualInnerInte+" and PayInnerInteFine-ActualInnerInteFine>="+payOverdueCorp
				            +" and PayOutInteFine-ActualOutInteFine>="+actualOverdueCorp+" and PayOffFlag='0'"
				            +" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(putOutNo) + "' ) and aheadnum = 0) or "
				            +" (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";
		
		Statement stmt = conn.createStatement();
		ResultSet rsCheck = stmt.executeQuery(sSqlCheck);
		
		// Only existence is tested, so several matching rows give the same result as one.
		if(rsCheck.next()){
			rs=false;
		}
		
		rsCheck.close();
		stmt.close();
		
		return rs;
	}
	/**
	 * Returns "0" when a row exists whose remaining amount in every listed column equals the given
	 * amount exactly, meaning these amounts would settle the term to zero. Returns "1" otherwise.
	 * The comparison is exact, so a residue such as 0.001 in any column gives "1".
	 */
	public String checkFinsh(String putOutNo,int sTerm,int aheadNum, double payInte, double actualInte,
			double payOutInte, double actualOutInte,double payInnerInte, double actualInnerInte,double payAmount1,
			Connection conn) throws Exception {
		String rs="1";
		
 		String sSqlCheck = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'"+
 				            " and Sterm="+sTerm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+payInte+"=0"
				            +" and PayInte-ActualInte-"+actualInte+"=0"+" and PayInnerInte-ActualInnerInte-"+payOutInte+"=0"
				            +" and PayOutInte-ActualOutInte-"+actualOutInte+"=0"+" and PayInnerInteFine-ActualInnerInteFine-"+payInnerInte+"=0"
				            +" and PayOutInteFine-ActualOutInteFine-"+actualInnerInte+"=0"+" and payamount1-ActualPayAmount1- "+payAmount1+"=0";
		
		Statement stmt = conn.createStatement();
		ResultSet rsCheck = stmt.executeQuery(sSqlCheck);
		
		if(rsCheck.next()){
			rs="0";
		}
		
		rsCheck.close();
		stmt.close();
		
		return rs;
	}
	
	/**
	 * Returns "0" when back_bill already holds a bill for this loan, term and ahead number whose
	 * billno also appears in ledger_detail with a transid starting with 7003 and a positive credit
	 * to subject 600101010 or 600104003. Returns "1" otherwise.
	 */
	public String checkAGVFee(String putoutNo,int sTerm,int aheadNum,
			Connection conn) throws Exception{
		String rs="1";
		String sql2="";
		//检查是否代偿过利息和代偿费
		sql2 = "select 1 from back_bill where billno in "+
				"(select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putoutNo)+"' and subjectno in ('600101010','600104003') "+
				"and creditamt>0) "+
				"and putoutno='"+StringEscapeUtils.escapeSql(putoutNo)+"'  "+
				" and sterm="+sTerm+" and aheadnum= "+aheadNum;
		
		Statement st2 = conn.createStatement();
		ResultSet rs2 = st2.executeQuery(sql2);
		
		if(rs2.next()){
			rs="0";//发放过代偿
		}
		
		rs2.close();
		st2.close();
		
		return rs;
	}
	/**
	 * 检查总帐
	 * @param putOutNo
	 * @param sSubjectNo
	 * @param fCash
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String putOutNo, String sSubjectNo, double fCash, Connection conn) throws Exception {
		// Returns false when the loan has a ledger_general row for the subject with
		// debitbalance+creditbalance of at least fCash. Returns true when none does, including
		// when the subject has no row at all.
		boolean rs= true;
		
 		String sSqlCheck = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'"+
 				            " and (debitbalance+creditbalance)>="+fCash+" and subjectno='"+StringEscapeUtils.escapeSql(sSubjectNo)+"'";
		
		Statement stmt = conn.createStatement();
		ResultSet rsCheck = stmt.executeQuery(sSqlCheck);
		
		if(rsCheck.next()){
			rs=false;
		}
		
		rsCheck.close();
		stmt.close();
		
		return rs;
	}

	/**
	 * 借据回款处理入口
	 * 
	 * @param transNo
	 *            交易流水号
	 * @param billNo
	 *            批扣任务编号 + 序号0
	 * @param businessDate
	 *            营业日期
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 */
	public void HandirrPayAcc(String transNo, String billNo,String businessDate,
			Connection conn) throws Exception {


		// 各种须使用的定义
		String sBackMessage = "";
		// Outstanding fee interest and fee principal of the term. They stay 0 when no
		// LoanBack_Status row matches.
		double billDiffMayPayfeeInte = 0;
		double billDiffMayPayfeeCorp = 0;

		// 账
		LedgerDetail objLedgerDeatil = new LedgerDetail();
		LedgerGeneral objLedgerGeneral = new LedgerGeneral();

		// 业务
		LoanBalance objLoanBalance = new LoanBalance();
		BackBill objBackBill = new BackBill();
		LoanBackStatus objLoanIRRBackStatus = new LoanBackStatus();

		// 打开相关数据表
		objBackBill.OpenInsertBackBill(conn);
		objLoanIRRBackStatus.OpenUpdateSql(conn);
		objLoanIRRBackStatus.OpenInsertLoanBackStatus(conn);
		objLoanBalance.OpenUpdateLoanBalance(conn);
		objLedgerDeatil.OpenInsertLedgerDetail(conn);
		objLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// 申明回款单参数池

		HashMap pvBackBill = new HashMap();

		PreparedStatement ps = null;

		ResultSet rs = null;

		// 根据Bill处理信息统计帐要处理的信息
		ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
						+ " FROM Back_Bill WHERE BillNo=?"
						+ " AND BillStatus='0' "
		);

		ps.setString(1, billNo);
		rs = ps.executeQuery();

		// Only the first matching bill row is processed.
		if (rs.next()) {
			// 成功处理了回款资金，发生了交易，需要记录回款单流水
			pvBackBill = SetInputPara(pvBackBill, "PayInte", rs.getDouble("PayInte") );

			pvBackBill = SetInputPara(pvBackBill, "ActualInte", rs.getDouble("ActualInte") );

			pvBackBill = SetInputPara(pvBackBill, "PayInnerInte", rs.getDouble("PayInnerInte") );

			pvBackBill = SetInputPara(pvBackBill, "ActualInnerInte", rs.getDouble("ActualInnerInte") );

			pvBackBill = SetInputPara(pvBackBill, "PayOverdueCorp", rs.getDouble("PayOverdueCorp") );

			pvBackBill = SetInputPara(pvBackBill, "PayOutInte", rs.getDouble("PayOutInte") );

			pvBackBill = SetInputPara(pvBackBill, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp") );

			pvBackBill = SetInputPara(pvBackBill, "ActualOutInte", rs.getDouble("ActualOutInte") );

			pvBackBill = SetInputPara(pvBackBill, "PayInnerInteFine", rs.getDouble("PayInnerInteFine") );

			pvBackBill = SetInputPara(pvBackBill, "PayOutInteFine", rs.getDouble("PayOutInteFine") );

			pvBackBill = SetInputPara(pvBackBill, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine") );

			pvBackBill = SetInputPara(pvBackBill, "ActualOutInteFine", rs.getDouble("ActualOutInteFine") );

			pvBackBill = SetInputPara( pvBackBill, "ActualPayAmount1", rs.getDouble("ActualPayAmount1") );

			pvBackBill = SetInputPara(pvBackBill, "PayAmount1", rs.getDouble("PayAmount1") );

			pvBackBill = SetInputPara(pvBackBill, "PayMoney", rs.getDouble("PayMoney"));

			pvBackBill = SetInputPara(pvBackBill, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayCorp", rs.getDouble("dcPayCorp"));

			pvBackBill = SetInputPara(pvBackBill, "dcActualCorp", rs.getDouble("dcActualCorp"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayInte", rs.getDouble("dcPayInte"));

			pvBackBill = SetInputPara(pvBackBill, "dcActualInte", rs.getDouble("dcActualInte"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));

			pvBackBill = SetInputPara(pvBackBill, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			pvBackBill = SetInputPara(pvBackBill, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			pvBackBill = SetInputPara(pvBackBill, "dcPayDate", rs.getString("dcPayDate"));
			pvBackBill = SetInputPara(pvBackBill, "dcStatus", rs.getString("dcStatus"));
			pvBackBill = SetInputPara(pvBackBill, "batchserialno", rs.getString("batchserialno"));
			pvBackBill = SetInputPara(pvBackBill, "TranSchannel", rs.getString("transchannel"));//交易渠道

			// Loaded before the fee split because BankCodeNo from the loan balance decides how
			// PayCashFlow is built.
			objLoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);

			// 获取费用金额
			PreparedStatement ps3 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where "
							+ "sterm=? " + " and putoutno=? " + " and  aheadnum=?");
			ps3.setInt(1, rs.getInt("STerm"));
			ps3.setString(2, rs.getString("PutOutNo"));
			ps3.setInt(3, rs.getInt("AheadNum"));

			ResultSet rsf = ps3.executeQuery();
			if (rsf.next()) {

				billDiffMayPayfeeInte = rsf.getDouble("feeinte");
				billDiffMayPayfeeCorp = rsf.getDouble("feecorp");
				rsf.getDouble("cashflow");
			}
			rsf.close();
			ps3.close();
			

			// 本期回款大于实收款
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// 如果本次还款除利息外，不足以偿还本金和费用，则应收费用则为实际费用
				if (((rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte) > 0)) {
					if (billDiffMayPayfeeInte > 0) {
						pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", NumberTools .round( billDiffMayPayfeeInte , 2));
						pvBackBill = SetInputPara(pvBackBill,
								"ActualPayfeeInte",
								billDiffMayPayfeeInte);
						pvBackBill = SetInputPara(pvBackBill,
								"PayFeeCorp", NumberTools .round( ((rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte)) , 2));
						pvBackBill = SetInputPara(pvBackBill,
								"ActualFeeCorp",
								(rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte));
					} else {
						pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", 0);
						pvBackBill = SetInputPara(pvBackBill,
								"ActualPayfeeInte", 0);
						pvBackBill = SetInputPara(pvBackBill,
								"PayFeeCorp", NumberTools .round( ((rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte)) , 2));
						pvBackBill = SetInputPara(pvBackBill,
								"ActualFeeCorp",
								(rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte));
					}
				} else {
					// 利息也不够，那么全部列为利息
					pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					pvBackBill = SetInputPara(pvBackBill, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					pvBackBill = SetInputPara(pvBackBill, "PayFeeCorp", 0);
					pvBackBill = SetInputPara(pvBackBill, "ActualFeeCorp", 0);
				}
				// For these three bank codes PayCashFlow sums the dc* actual columns. All others
				// sum actual overdue principal, interest, inner interest and outer interest.
				if("RL20160427000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160801000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(objLoanBalance.getBankCodeNo()))
				{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine")  + rs.getDouble("dcActualOutFine"));

					
				}else{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte")  + rs.getDouble("ActualOutInte"));
					
				}
			} else {
				// The amount due is fully paid, so the whole outstanding fee interest and fee
				// principal of the term are booked.
				pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", NumberTools .round( billDiffMayPayfeeInte , 2));
				pvBackBill = SetInputPara(pvBackBill, "ActualPayfeeInte", billDiffMayPayfeeInte);
				pvBackBill = SetInputPara(pvBackBill, "PayFeeCorp", NumberTools .round( billDiffMayPayfeeCorp , 2));
				pvBackBill = SetInputPara(pvBackBill, "ActualFeeCorp", billDiffMayPayfeeCorp);
				
				if("RL20160427000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160801000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(objLoanBalance.getBankCodeNo()))
				{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine")  + rs.getDouble("dcActualOutFine"));

					
				}else{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte")  + rs.getDouble("ActualOutInte"));
					
				}
				
				
			}

			if("RL20160509000001".equals(objLoanBalance.getBankCodeNo())
				|| "RL20160801000001".equals(objLoanBalance.getBankCodeNo())){

				pvBackBill = SetInputPara(pvBackBill, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}else{
				pvBackBill = SetInputPara(pvBackBill, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
	
			}
			// BillNo and SerialNo are both transNo followed by billNo, e.g. "T1" and "B0" give
			// "T1B0".
			String newbillNo = transNo + billNo ;
			
			// Copies the unrounded Actual* fee values, so this must stay after the fee split
			// above.
			pvBackBill = SetInputPara(pvBackBill, "ManagerFeeCorp",getDoubleInputPara(pvBackBill, "ActualFeeCorp"));
			
			pvBackBill = SetInputPara(pvBackBill, "ManagerFeeInte",getDoubleInputPara(pvBackBill, "ActualPayfeeInte"));
			
			System.out.println("##########################="+ getDoubleInputPara(pvBackBill, "ActualFeeCorp"));
			System.out.println("##########################="+ getDoubleInputPara(pvBackBill, "ActualPayfeeInte"));
			
			pvBackBill = SetInputPara(pvBackBill, "TransNo", transNo);
			pvBackBill = SetInputPara(pvBackBill, "BillNo", transNo + billNo);
			pvBackBill = SetInputPara(pvBackBill, "SerialNo", newbillNo);
			pvBackBill = SetInputPara(pvBackBill, "AccDate", rs.getString("AccDate"));
			pvBackBill = SetInputPara(pvBackBill, "DeductType", "B");
			pvBackBill = SetInputPara(pvBackBill, "PutOutNo", rs.getString("PutOutNo"));
			pvBackBill = SetInputPara(pvBackBill, "STerm", rs.getInt("STerm"));
			pvBackBill = SetInputPara(pvBackBill, "AheadNum", rs.getInt("AheadNum"));
			pvBackBill = SetInputPara(pvBackBill, "BillType", "03");
			pvBackBill = SetInputPara(pvBackBill, "PayDate", rs.getString("PayDate"));
			pvBackBill = SetInputPara(pvBackBill, "SendDate", rs.getString("SendDate"));
			pvBackBill = SetInputPara(pvBackBill, "Currency", objLoanBalance.getCurrency());
			pvBackBill = SetInputPara(pvBackBill, "OrgID", objLoanBalance.getOrgID());
			pvBackBill = SetInputPara(pvBackBill, "LoanTerm", objLoanBalance.getLoanTerm());
			pvBackBill = SetInputPara(pvBackBill, "BusinessType", objLoanBalance
					.getBusinessType());
			pvBackBill = SetInputPara(pvBackBill, "GracePeriod", objLoanBalance.getGracePeriod());
			pvBackBill = SetInputPara(pvBackBill, "CustomerType", objLoanBalance.getCustomerType());
			pvBackBill = SetInputPara(pvBackBill, "BankCodeNo", objLoanBalance.getBankCodeNo());
			// Default 0. These are overwritten below only for the listed bank codes and only when
			// no earlier compensation posting exists.
			pvBackBill = SetInputPara(pvBackBill, "MonyInte", 0);
			pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", 0);
			pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", 0);
			pvBackBill = SetInputPara(pvBackBill, "TopBusinessType", objLoanBalance.getTopBusinessType()); // 大业务类型

			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"), conn);
                                                                                                                             
			
			// 检查之前是否发放过代偿利息或管理费
			String sAGVFee = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), conn);
			
			
			// Filters by term and loan without ahead number. When several rows share the term, the
			// first row returned supplies all three values, in whatever order the database returns
			// them.
			PreparedStatement ps2 = conn
			.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where "
					+ "sterm=?" + " and putoutno=?");
      		ps2.setInt(1, rs.getInt("STerm"));
      		ps2.setString(2, rs.getString("PutOutNo"));

			ResultSet rsJj =ps2.executeQuery();
			double feedeferredvalue = 0.0;
			double basefeeinte = 0.0; 
			double confee = 0.0;
			if (rsJj.next()) {
				feedeferredvalue =rsJj.getDouble("feedeferredvalue");
				basefeeinte =rsJj.getDouble("feeinte");
				confee =rsJj.getDouble("confee");
			}
			rsJj.close();
			ps2.close();				
			
			// 获取最早未结清期次的还款日
      		String payDate = "";
      		String sSqlr = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? "
      				+" and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(businessDate)+"' ";
      		String jgPutNo = null;
      		PreparedStatement ps1 = conn.prepareStatement(sSqlr);
      		ps1.setString(1, rs.getString("PutOutNo"));
      		ResultSet rs1 = ps1.executeQuery();
      		if(rs1.next()) {
      			payDate = DataConvert.toString(rs1.getString("PayDate"));
      		}
      		rs1.close();
      		ps1.close();	
      		
      		if(payDate == ""){
      				jgPutNo=businessDate;
      		};
		
			
			// The three branches set the same three fields, so a bank code in any list gets
			// rounded feedeferredvalue, feeinte and confee.
			if("1".equals(sAGVFee)) {//未发放过利息和管理费
				if(objLoanBalance.getBankCodeNo().equals("RL20160427000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20160509000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20160801000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20160418000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20141128000002")
					|| objLoanBalance.getBankCodeNo().equals("RL20150105000002")
					|| objLoanBalance.getBankCodeNo().equals("RL20160413000004")
					|| objLoanBalance.getBankCodeNo().equals("RL20150331000005")
					|| objLoanBalance.getBankCodeNo().equals("RL20160602000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20151021000002")
					|| objLoanBalance.getBankCodeNo().equals("RL20151127000001")
							
					)  
				{
					
				
					pvBackBill = SetInputPara(pvBackBill, "MonyInte", NumberTools .round(feedeferredvalue,2));
					pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", NumberTools .round(basefeeinte,2));
					pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", NumberTools .round(confee,2));
		
					
				} else if( objLoanBalance.getBankCodeNo().equals("RL20150629000003")
						   ||objLoanBalance.getBankCodeNo().equals("RL20151110000001")
						   ||objLoanBalance.getBankCodeNo().equals("RL20151214000001")
						  
						){
		

					pvBackBill = SetInputPara(pvBackBill, "MonyInte", NumberTools .round(feedeferredvalue,2));
					pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", NumberTools .round(basefeeinte,2));
					pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", NumberTools .round(confee,2));
				}else if( objLoanBalance.getBankCodeNo().equals("RL20151210000001")){
					pvBackBill = SetInputPara(pvBackBill, "MonyInte", NumberTools .round(feedeferredvalue,2));
					pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", NumberTools .round(basefeeinte,2));
					pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", NumberTools .round(confee,2));
				}
			}

			// CalcBackBill builds the bill from the pool, so every key it reads must be set before
			// this call.
			CalcLoanPay CalcObject = new CalcLoanPay();

			CalcObject.CalcBackBill(pvBackBill, objBackBill);
			
			//设置批量流水号
			objBackBill.setBatchSerialNo(getStringInputPara(pvBackBill, "batchserialno"));

			// 更新回款对应的批扣任务期次状态
			CalcObject.CalcLoanIRRBackStatus(pvBackBill, objLoanIRRBackStatus);
			// Status, bill and balance writes are queued before LedgerDeal, which receives the
			// same loan balance and bill objects through register.
			objLoanIRRBackStatus.UpdateSql();
			objBackBill.InsertBackBill();
			objLoanBalance.UpdateLoanBalance();

			// 帐户处理
			LedgerDeal(objLedgerDeatil, objLedgerGeneral, pvBackBill,
					register("LoanBalance", objLoanBalance).register(
							"BackBill", objBackBill));
			// 批量提交更新数据库
			objBackBill.executeBatch();
			objLoanIRRBackStatus.executeBatch();
			objLoanBalance.executeBatch();
			objLedgerDeatil.executeBatch();
			objLedgerGeneral.executeBatch();
			objBackBill.executeBatch();
			// Runs last, after every batch has been executed, for the loan taken from the pool.
			new UpdateLedgerGeneral ().HandLedgerGeneral(getStringInputPara(pvBackBill, "PutOutNo") , conn );
		}

		// 关闭对象
		objBackBill.close();
		// Reached only on normal completion. An exception above leaves these writers and the bill
		// result set open.
		objLoanIRRBackStatus.close();
		objLoanBalance.close();
		objLedgerDeatil.close();
		objLedgerGeneral.close();

		if (rs != null) {
			rs.close();
		}

		if (ps != null) {
			ps.close();
		}
	}
	
}
