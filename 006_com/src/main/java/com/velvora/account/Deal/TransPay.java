package com.velvora.account.Deal;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class TransPay  extends TransProvider{
	/**
	 * Returns false when a matching unpaid due row is found, so false means the amounts fit and
	 * true means they do not. A row matches when each outstanding part (Pay minus Actual) is at
	 * least the amount given. A term with AheadNum 0 must have PayDate on or before the loan's
	 * calcdayintedate; an early term (AheadNum 1 or more) must have AccDate on or before the
	 * business date.
	 */
	public boolean check( String sPutOutNo,int iSTerm,int iAheadNum,double dPayOverdueCorp,
			double dPayInte, double dPayInnerInte,double dPayOutInte, 
			double dPayInnerInteFine, double dPayOutInteFine, Connection conn) 
			throws Exception {    
		boolean flag 	= true;
		String sql = "select * from LoanBack_Status"+
			    " where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
				" and Sterm="+iSTerm+	
				" and AheadNum="+iAheadNum+
				" and PayOverdueCorp-ActualOverdueCorp>="+dPayOverdueCorp +
				" and PayInte-ActualInte>="+dPayInte +
				" and PayInnerInte-ActualInnerInte>="+dPayInnerInte +
				" and PayOutInte-ActualOutInte>="+dPayOutInte +
				" and PayInnerInteFine-ActualInnerInteFine>="+dPayInnerInteFine +
				" and PayOutInteFine-ActualOutInteFine>="+dPayOutInteFine+
				" and PayOffFlag='0'" +
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
			
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql); 
		if (rs.next())flag= false;
		rs.close();
		st.close();   
		return flag;
	}
	
	/**
	 * Returns "0" when paying the given amounts would leave every outstanding part, PayAmount1
	 * included, at exactly zero; otherwise "1", also when no row exists for the term.
	 */
	public String checkFinsh( String sPutOutNo,int iSTerm,int iAheadNum,double dPayOverdueCorp,
		    double dPayInte, double dPayInnerInte,double dPayOutInte, 
		    double dPayInnerInteFine, double dPayOutInteFine, double dPayAmount,Connection conn) 
		    throws Exception {    
			String FinishStatus 	= "1";
			String sql = "select * from LoanBack_Status"+
					     " where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
					     " and Sterm="+iSTerm+	
					     " and AheadNum="+iAheadNum+
					     " and PayOverdueCorp-ActualOverdueCorp-"+dPayOverdueCorp +"=0"+
					     " and PayInte-ActualInte-"+dPayInte +"=0"+
					     " and PayInnerInte-ActualInnerInte-"+dPayInnerInte +"=0"+
					     " and PayOutInte-ActualOutInte-"+dPayOutInte +"=0" +
					     " and PayInnerInteFine-ActualInnerInteFine-"+dPayInnerInteFine +"=0"+
					     " and PayOutInteFine-ActualOutInteFine-"+dPayOutInteFine+"=0" +
					     " and payamount1-ActualPayAmount1- "+dPayAmount+"=0";
		
			Statement st = conn.createStatement();			
			ResultSet rs = st.executeQuery(sql); 
			if (rs.next())FinishStatus= "0";
			rs.close();
			st.close();   
			return FinishStatus;		
	}
	
	/**
	 * Returns "0" when this term has a back_bill whose billno has a 7003-prefixed ledger_detail
	 * entry crediting subject 600101010 or 600104003; otherwise "1".
	 */
	public String checkAGVFee( String sPutOutNo,int iSTerm,int iAheadNum,Connection conn) throws Exception {    
		String AGVStatus 	= "1";
			String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' "
						+"and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'   and sterm="+iSTerm+" and aheadnum= "+ iAheadNum+"";
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql); 
			//判断代垫返回穿透 
			if (rs.next())AGVStatus= "0";
			rs.close();
			st.close();   
			return AGVStatus;		
	}
	/**
	 * Returns false when the subject's debit plus credit balance for the loan is at least
	 * dBalance; true otherwise, including when the loan has no row for that subject.
	 */
	public boolean checkBalance( String sPutOutNo,String sSubjectNo,double dBalance,Connection conn) throws Exception {    
		boolean flag 	= true;
		String sql = "select * from ledger_general"+
				     " where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
				     " and (debitbalance+creditbalance)>="+dBalance +
				     " and subjectno='"+StringEscapeUtils.escapeSql(sSubjectNo)+"'";
		
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql); 
		if (rs.next())flag= false;
		rs.close();
		st.close();   
		return flag;
	}
	//内部账户之间调整
	public void HandirrPayAcc( String sTransNo,String sBillNo,String sToday,Connection conn) throws Exception {    
		String sPayDate 		= "";
		double feeInte 			= 0.00;
		double feeCorp 			= 0.00;
		double cashFlow			= 0.00;

		LedgerDetail ld 	= new LedgerDetail();
		LedgerGeneral lg 	= new LedgerGeneral();
		LoanBalance l 		= new LoanBalance();
		BackBill bb 		= new BackBill();
		LoanBackStatus lbs 	= new LoanBackStatus();
		
		// The insert and update statements are opened before any bill is read, because the calls
		// below queue rows on them and run the batches at the end.
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		l.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		
		HashMap BillPara = new HashMap();    
		
		PreparedStatement prepareStatement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
				"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"+
				"PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"+
				"SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,"
				+"dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine," +
				  "dcPayDate,dcStatus,batchserialno,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' "); 
		prepareStatement.setString(1, sBillNo);
		ResultSet rs = prepareStatement.executeQuery();
		
		if (rs.next()){ 
			BillPara = SetInputPara(BillPara,"PayInte",rs.getDouble("PayInte"));
			BillPara = SetInputPara(BillPara,"ActualInte",rs.getDouble("ActualInte")); 
			BillPara = SetInputPara(BillPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			BillPara = SetInputPara(BillPara,"ActualInnerInte",rs.getDouble("ActualInnerInte")); 
			BillPara = SetInputPara(BillPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			BillPara = SetInputPara(BillPara,"PayOutInte",rs.getDouble("PayOutInte")); 
			BillPara = SetInputPara(BillPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			BillPara = SetInputPara(BillPara,"ActualOutInte",rs.getDouble("ActualOutInte")); 
			BillPara = SetInputPara(BillPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			BillPara = SetInputPara(BillPara,"PayOutInteFine",rs.getDouble("PayOutInteFine")); 
			BillPara = SetInputPara(BillPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			BillPara = SetInputPara(BillPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine")); 
			BillPara = SetInputPara(BillPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			BillPara = SetInputPara(BillPara,"PayAmount1",rs.getDouble("PayAmount1")); 
			BillPara = SetInputPara(BillPara,"PayMoney",rs.getDouble("PayMoney"));
			BillPara = SetInputPara(BillPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			BillPara = SetInputPara(BillPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			BillPara = SetInputPara(BillPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			BillPara = SetInputPara(BillPara,"dcPayInte",rs.getDouble("dcPayInte"));
			BillPara = SetInputPara(BillPara,"dcActualInte",rs.getDouble("dcActualInte"));
			BillPara = SetInputPara(BillPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			BillPara = SetInputPara(BillPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			BillPara = SetInputPara(BillPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			BillPara = SetInputPara(BillPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			BillPara = SetInputPara(BillPara,"dcPayDate",rs.getString("dcPayDate"));
			BillPara = SetInputPara(BillPara,"dcStatus",rs.getString("dcStatus"));
			BillPara = SetInputPara(BillPara,"batchserialno",rs.getString("batchserialno"));
				//账户渠道
			BillPara = SetInputPara(BillPara,"TranSchannel",rs.getString("transchannel"));

			// l is set from the bill's loan, and its bank code number selects the cash flow and
			// fee branches below.
			l.SetLoanBalance(rs.getString("PutOutNo"), conn);
			PreparedStatement ps = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte," +
					         " (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status " +
					         "where sterm=?  and putoutno=? " +
					         " and  aheadnum=?");
			ps.setInt(1,rs.getInt("STerm"));
			ps.setString(2,rs.getString("PutOutNo"));
			ps.setInt(3,rs.getInt("AheadNum"));
			
			ResultSet rs1 = ps.executeQuery();
			// With no status row for the term, feeInte, feeCorp and cashFlow stay 0.
			if (rs1.next()){ 
				feeInte = rs1.getDouble("feeinte");
				feeCorp = rs1.getDouble("feecorp");
				cashFlow = rs1.getDouble("cashflow");
			}
			rs1.close();
			ps.close();
			// When the fee total is only partly paid, what was paid covers fee interest first and
			// the rest goes to fee principal. For example, ActualPayAmount1 100 and feeInte 30
			// give PayFeeInte 30 and PayFeeCorp 70. If 100 does not exceed feeInte, all 100 goes
			// to interest and principal is 0.
			if(rs.getDouble("PayAmount1") >rs.getDouble("ActualpayAmount1")){//如果是按费用的总额
				double fee = rs.getDouble("ActualpayAmount1")-feeInte;
				if (fee>0){
					// The Pay values are rounded to 2 decimals while the Actual values keep the
					// unrounded amount.
					if(feeInte > 0	){
						BillPara = SetInputPara(BillPara,"PayFeeInte",NumberTools.round(feeInte,2));
						BillPara = SetInputPara(BillPara,"ActualPayfeeInte",feeInte);
						BillPara = SetInputPara(BillPara,"PayFeeCorp",NumberTools.round(fee,2));
						BillPara = SetInputPara(BillPara,"ActualFeeCorp",fee);
					}else{
						BillPara = SetInputPara(BillPara,"PayFeeInte",0);
						BillPara = SetInputPara(BillPara,"ActualPayfeeInte",0);
						BillPara = SetInputPara(BillPara,"PayFeeCorp",NumberTools.round(fee,2));
						BillPara = SetInputPara(BillPara,"ActualFeeCorp",fee);
					}
				}else{
					BillPara = SetInputPara(BillPara,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					BillPara = SetInputPara(BillPara,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					BillPara = SetInputPara(BillPara,"PayFeeCorp",0);
					BillPara = SetInputPara(BillPara,"ActualFeeCorp",0);
					
				}
				// For these three bank codes the cash flow is the sum of the dc actual columns;
				// for all others it is the sum of actual overdue principal, interest, inner
				// interest and outer interest.
				if ("RL20160427000001".equals(l.getBankCodeNo()) || "RL20160801000001".equals(l.getBankCodeNo()) || "RL20160509000001".equals(l.getBankCodeNo())){
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else {
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}else{
				// When the fee total is fully paid, the outstanding fee interest and fee principal
				// from loanback_status are used as they stand.
				BillPara = SetInputPara(BillPara,"PayFeeInte",NumberTools.round(feeInte,2));
				BillPara = SetInputPara(BillPara,"ActualPayfeeInte",feeInte);
				BillPara = SetInputPara(BillPara,"PayFeeCorp",NumberTools.round(feeCorp,2));
				BillPara = SetInputPara(BillPara,"ActualFeeCorp",feeCorp);
				if ("RL20160427000001".equals(l.getBankCodeNo()) || "RL20160801000001".equals(l.getBankCodeNo()) || "RL20160509000001".equals(l.getBankCodeNo())){
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			//根据业务特殊处理 
			if ("RL20160509000001".equals(l.getBankCodeNo()) || "RL20160801000001".equals(l.getBankCodeNo())){
				BillPara = SetInputPara(BillPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}else{
				BillPara = SetInputPara(BillPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}
			// The new serial number and the new BillNo are both sTransNo followed by sBillNo, so
			// the same transaction and bill always give the same number.
			String sSerialNo 		= sTransNo+sBillNo;
			BillPara = SetInputPara(BillPara,"ManagerFeeCorp",getDoubleInputPara(BillPara,"ActualFeeCorp"));//管理费本金
			BillPara = SetInputPara(BillPara,"ManagerFeeInte",getDoubleInputPara(BillPara,"ActualPayfeeInte"));//管理费利息
			System.out.println("##########################="+getDoubleInputPara(BillPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(BillPara,"ActualPayfeeInte"));
			BillPara = SetInputPara(BillPara,"TransNo",sTransNo);          
			BillPara = SetInputPara(BillPara,"BillNo",sTransNo+sBillNo);          
			BillPara = SetInputPara(BillPara,"SerialNo",sSerialNo);              
			BillPara = SetInputPara(BillPara,"AccDate",rs.getString("AccDate"));              
			BillPara = SetInputPara(BillPara,"DeductType","B");             
			BillPara = SetInputPara(BillPara,"PutOutNo",rs.getString("PutOutNo"));          
			BillPara = SetInputPara(BillPara,"STerm",rs.getInt("STerm"));
			BillPara = SetInputPara(BillPara,"AheadNum",rs.getInt("AheadNum"));
			BillPara = SetInputPara(BillPara,"BillType","03");
			BillPara = SetInputPara(BillPara,"PayDate",rs.getString("PayDate"));
			BillPara = SetInputPara(BillPara,"SendDate",rs.getString("SendDate"));
			BillPara = SetInputPara(BillPara,"Currency",l.getCurrency());
			BillPara = SetInputPara(BillPara,"OrgID",l.getOrgID()); 
			BillPara = SetInputPara(BillPara,"LoanTerm",l.getLoanTerm());
			BillPara = SetInputPara(BillPara,"BusinessType",l.getBusinessType());
			BillPara = SetInputPara(BillPara,"GracePeriod",l.getGracePeriod());
			BillPara = SetInputPara(BillPara,"CustomerType",l.getCustomerType());
			BillPara = SetInputPara(BillPara,"BankCodeNo",l.getBankCodeNo());
			// These three stay 0 unless the AGVFlag and bank code checks further down replace
			// them.
			BillPara = SetInputPara(BillPara,"MonyInte",0);//财务系统挂账利息
			BillPara = SetInputPara(BillPara,"PayMonyInte",0);//实际收取财务系统挂账利息
			BillPara = SetInputPara(BillPara,"ConFeeInte",0);//利息结转
			BillPara = SetInputPara(BillPara,"TopBusinessType",l.getTopBusinessType());//业务子类型
			checkFinsh( rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
			rs.getDouble("ActualOverdueCorp"),
			rs.getDouble("ActualInte"),
			rs.getDouble("ActualInnerInte"), 
			rs.getDouble("ActualOutInte"), 
			rs.getDouble("ActualInnerInteFine"),
			rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			String AGVFlag = checkAGVFee( rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			double dMonyInte = 0.00;
			double mPayMonyInte = 0.00;
			double mConFee = 0.00;
			// This query matches on term and loan only, so the first row returned for the term is
			// used whatever its AheadNum.
			ps = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps.setInt(1,rs.getInt("STerm"));
			ps.setString(2,rs.getString("PutOutNo"));
			rs1 = ps.executeQuery();
			if (rs1.next()){ 
				dMonyInte = rs1.getDouble("feedeferredvalue"); //代垫费用
				mPayMonyInte = rs1.getDouble("feeinte"); //代垫费用利息
				mConFee = rs1.getDouble("confee"); //利息结转
			}
			rs1.close();
			ps.close();
			//最早一期未还清的还款日期
			String sNotFinishPayDate = "";
			// This is the earliest pay date among unpaid terms due on or before sToday; it is
			// empty when no such term exists.
			String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sToday)+"' ";
			Object expression = null;
			ps = conn.prepareStatement(sSql);
			ps.setString(1,rs.getString("PutOutNo"));
			rs1 = ps.executeQuery();
			// 遍历结果
			if (rs1.next()){
				sNotFinishPayDate = DataConvert.toString(rs1.getString("PayDate"));
			}
			rs1.close();
			ps.close();
			if(sNotFinishPayDate == "") {sPayDate = sToday;}
			
			//放款手续费（仅这些合同）、代垫费用金额、代垫费用利息、利息结转退回 
			if("1".equals(AGVFlag) && (l.getBankCodeNo().equals("RL20160427000001")||l.getBankCodeNo().equals("RL20160509000001")||l.getBankCodeNo().equals("RL20160801000001")
			||l.getBankCodeNo().equals("RL20160418000001")||l.getBankCodeNo().equals("RL20141128000002")||
			l.getBankCodeNo().equals("RL20150105000002")||l.getBankCodeNo().equals("RL20160413000004")||
			l.getBankCodeNo().equals("RL20150331000005")|| l.getBankCodeNo().equals("RL20160602000001")
			||l.getBankCodeNo().equals("RL20151021000002")|| l.getBankCodeNo().equals("RL20151127000001"))){
				BillPara = SetInputPara(BillPara,"MonyInte",NumberTools.round(dMonyInte,2));
				BillPara = SetInputPara(BillPara,"PayMonyInte",NumberTools.round(mPayMonyInte,2));
				BillPara = SetInputPara(BillPara,"ConFeeInte",NumberTools.round(mConFee,2));
			}else if("1".equals(AGVFlag) && (l.getBankCodeNo().equals("RL20150629000003")||l.getBankCodeNo().equals("RL20151110000001") 
			|| l.getBankCodeNo().equals("RL20151214000001"))){
				BillPara = SetInputPara(BillPara,"MonyInte",NumberTools.round(dMonyInte,2));
				BillPara = SetInputPara(BillPara,"PayMonyInte",NumberTools.round(mPayMonyInte,2));
				BillPara = SetInputPara(BillPara,"ConFeeInte",NumberTools.round(mConFee,2)); 
			}else if("1".equals(AGVFlag) && l.getBankCodeNo().equals("RL20151210000001")) {
				BillPara = SetInputPara(BillPara,"MonyInte",NumberTools.round(dMonyInte,2));
				BillPara = SetInputPara(BillPara,"PayMonyInte",NumberTools.round(mPayMonyInte,2));
				BillPara = SetInputPara(BillPara,"ConFeeInte",NumberTools.round(mConFee,2)); 
			}
			// CalcBackBill fills bb from BillPara before the status row is derived, and the queued
			// updates below depend on both.
			CalcLoanPay cl = new CalcLoanPay();   
			cl.CalcBackBill(BillPara, bb);
			
			bb.setBatchSerialNo(getStringInputPara(BillPara,"batchserialno"));//逾期分离批次号
			cl.CalcLoanIRRBackStatus(BillPara, lbs);	
			lbs.UpdateSql();
			bb.InsertBackBill();
			l.UpdateLoanBalance();
			LedgerDeal(ld, lg, BillPara,register("LoanBalance",l).register("BackBill",bb));
			//批量
			bb.executeBatch();
			
			//插入还款登记批量
			lbs.executeBatch();
			
			l.executeBatch();//更新借据余额
			
			ld.executeBatch();//插入账务明细
			
			lg.executeBatch();//保存总账
			
			bb.executeBatch();//回写核销档
			//处理备查账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BillPara,"PutOutNo"),conn);
		}
		
		// Clean up our resources
		bb.close();
		lbs.close();
		l.close();
		ld.close();
		lg.close();
		if (rs != null) rs.close();
		if (prepareStatement != null) prepareStatement.close();
	}
}
