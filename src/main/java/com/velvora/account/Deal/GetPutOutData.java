/*
 * Records a new loan disbursement in the accounting tables by one of two paths: PutOutAccSelf for
 * an ordinary disbursement and PutOutAccSelfCompen for a compensation (代偿) disbursement. Each path
 * builds a LoanBalance row, writes a principal bill to BackBill, and posts ledger entries through
 * LedgerDeal under transaction code 1001 or 2601. It then updates the putout, contract,
 * loan-relative and account tables. Every statement runs on the single Connection passed in. The
 * order of the steps matters: insertLoanBalance fills the shared LoanBalance object with fees,
 * rates, bank code and accounting mode, and the bill, ledger and fee steps that follow read those
 * values.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.TransModle;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * SetInputPara, register and the four-argument LedgerDeal are called without a qualifier and are
 * not defined here, so they come from TransProvider. TransactionFactory is used without an import,
 * so it is resolved from this same package.
 */
public class GetPutOutData extends TransProvider {

	/** 资金自营用途放款 **/
	public void PutOutAccSelf(BusinessPutOut putOut, Connection conn) throws Exception {
		/** 获取业务日期 **/
		String putOutDate = putOut.getPutOutDate();
		// One bill number is drawn per disbursement and reused in two places: as BillNo in
		// insertBackBill, and after the transaction code in the ledger SerialNo. For example, code
		// 1001 with bill number X gives the SerialNo 1001X.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		// lb and bl are each opened for insert on conn before any field is set. The insert helpers
		// later queue one row, execute the batch and close, so each object writes exactly one row.
		LoanBalance lb = new LoanBalance();
		BackBill bl = new BackBill();

		lb.OpenInsertLoanBalance(conn);
		bl.OpenInsertBackBill(conn);

		// GetFreeInfo must run before insertLoanBalance. It updates the management-fee rate on the
		// application's fee row, and insertFeeInfo, called from inside insertLoanBalance, then
		// copies that row to the loan.
		System.out.println("------------------------GetPutOutData.java BEGIN---------------------");
		// 更新管理费比例
		GetFreeInfo(putOut, putOut.getCustomerID(), putOut.getLineID(), putOut.getOperateOrgID(),
				putOut.getBusinessType(), putOut.getLoanTerm(), putOut.getPutOutDate(), conn);
		System.out.println("---------费用更新完成----------");

		/** 插入余额表 **/
		insertLoanBalance(putOut, lb, putOutDate, conn);
		System.out.println("---------插入余额表完成----------");

		System.out.println("---------校验超过一个周期不允许放款完成----------");

		/** 插入单据表 **/
		insertBackBill(putOut, lb, bl, putOutDate, sBillNo);
		System.out.println("---------插入单据表完成----------");

		/** 生成分录明细与汇总 **/
		LedgerDeal("1001", lb, sBillNo, conn);
		System.out.println("---------生成分录明细与汇总完成----------");

		/** 相关数据处理 */
		UpdateRelativeDB(putOut, putOutDate, conn);
		System.out.println("---------相关数据处理完成----------");

		// Runs last, because it needs the fee list and bank code that insertLoanBalance placed on
		// lb. It writes a row only for the partner codes checked inside it.
		insertConsultFee(lb, conn);

		System.out.println("------------------------GetPutOutData.java END---------------------");
	}

	/**
	 * 指定合作方放款时，在还款状态表中登记咨询费
	 * @param lb
	 * @param conn
	 * @throws Exception
	 */
	private void insertConsultFee(LoanBalance lb,Connection conn) throws Exception {
		// && binds tighter than ||. The product check "030" therefore applies only to the third
		// code, and the first two codes qualify for any product.
		if("RL20170516000001".equals(lb.getBankCodeNo())
		|| "RL20170912000001".equals(lb.getBankCodeNo())
		|| "RL20151021000002".equals(lb.getBankCodeNo())&&"030".equals(lb.getTopBusinessType())) {
			// Total of fee type "01" from the fee list that insertFeeInfo loaded into lb. This row
			// records it as the consult fee against the loan.
			double f1=AcctFeeInfo.getFeeAmtByType(lb,"01");
				LoanBackStatus lbs=new LoanBackStatus();
				lbs.OpenInsertLoanBackStatus(conn);
				lbs.clear();
				lbs.setPutOutNo(lb.getPutOutNo());
				lbs.setSTerm(999);
				lbs.setAheadNum(lb.getAheadNum());
				lbs.setCurrency(lb.getCurrency());
				lbs.setPayDate(lb.getPutOutDate());
				lbs.setOrgid(lb.getOrgID());
				lbs.setConsuleFee(f1);
				lbs.InsertLoanBackStatus();
				// The batch holds this single row. The statement is closed right after it runs, so
				// lbs cannot queue further rows.
				lbs.executeBatch();
				lbs.close();
		}
	}

	/**** 获取管理费比例 **/
	private void GetFreeInfo(BusinessPutOut putOut, String ObjectID, String LineID, String OrgID, String BusiType,
			int LoanTerm, String putOutDate, Connection conn) throws Exception {
		// Finds the management-fee rate that fits the customer class, the application attributes,
		// the line, the organisation, the term and the date. It stores that rate on the
		// application's fee row of type 002. ObjectID is used as the customer ID.
		String ProjectNo = "", ExclusiveTypeNo = "", LOANSCHEMECODE = "";
		String ManageFee = "";
		// The credit class of the customer. It stays an empty string when Ind_Info has no row for
		// the customer.
		String sql = "select creditcustomertype from  Ind_Info where CustomerID=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, ObjectID);
		ResultSet res = ps.executeQuery();
		String CustomerType = "";// 客户分类
		if (res.next()) {
			CustomerType = DataConvert.toString(res.getString("creditcustomertype"));
		}
		res.close();
		ps.close();

		String primaryProduct = "";
		// These attributes come from the application that the contract points to through
		// RelativeSerialNo. Each one stays an empty string when no application is found.
		sql = "select ProjectNo,ExclusiveTypeNo,SchemeNo,primaryproduct from  Business_Apply where SerialNo=(Select RelativeSerialNo from Business_Contract where  serialno=?) ";
		ps = conn.prepareStatement(sql);
		ps.setString(1, putOut.getContractSerialNo());
		res = ps.executeQuery();
		if (res.next()) {
			ProjectNo = DataConvert.toString(res.getString("ProjectNo"));
			ExclusiveTypeNo = DataConvert.toString(res.getString("ExclusiveTypeNo"));
			LOANSCHEMECODE = DataConvert.toString(res.getString("SchemeNo"));
			primaryProduct = DataConvert.toString(res.getString("primaryproduct"));
		}
		res.close();
		ps.close();

		// 查询条件的参数，按占位符顺序排列
		ArrayList<String> params = new ArrayList<String>();
		params.add(LineID);
		params.add(CustomerType);
		// Fee rules keep code lists as @-delimited text, which is matched with LIKE. For example,
		// the pattern %@B02@% matches the stored text @A01@B02@ but does not match @B021@.
		params.add("%@" + OrgID + "@%");
		// The approval business type 1010180 is checked first and wins whatever BusiType is. That
		// branch matches on the approval type in place of the business type. Type 1010160 adds a
		// ProjectNo filter, type 1010170 adds a scheme-code filter, and every other type uses the
		// base filter set.
		if ("1010180".equals(putOut.getApprovalBusinessType())) {
			sql = " Select ManageFee from business_fee_define where LineID=?"
					+ " and CustomerType = ? and  OperateOrgID like ?"
					+ " and BusinessType like ? "
					+ " and TermMonth like ? "
					+ " and ? >= BeginDate and ? <=EndDate"
					+ " and ExclusiveTypeNo like ? "
					+ " and primaryproduct = ? ";
			params.add("%@" + putOut.getApprovalBusinessType() + "@%");
			// The term is wrapped the same way. A term of 12 gives %@12@%, which matches @6@12@24@
			// but does not match @120@.
			params.add("%@" + LoanTerm + "@%");
			// The date is bound twice to give the window BeginDate <= date <= EndDate. Because the
			// comparison is on text, the dates must use the same format as the stored columns.
			params.add(putOutDate);
			params.add(putOutDate);
			params.add("%@" + ExclusiveTypeNo + "@%");
			params.add(primaryProduct);
		} else if ("1010160".equals(BusiType) && !"1010180".equals(putOut.getApprovalBusinessType())) {
			sql = " Select ManageFee from business_fee_define where LineID=?"
					+ " and CustomerType = ? and  OperateOrgID like ?"
					+ " and BusinessType like ? "
					+ " and TermMonth like ? "
					+ " and ? >= BeginDate and ? <=EndDate"
					+ " and ProjectNo like ? "
					+ " and ExclusiveTypeNo like ? "
					+ "and primaryproduct = ?  ";
			params.add("%@" + BusiType + "@%");
			params.add("%@" + LoanTerm + "@%");
			params.add(putOutDate);
			params.add(putOutDate);
			params.add("%@" + ProjectNo + "@%");
			params.add("%@" + ExclusiveTypeNo + "@%");
			params.add(primaryProduct);
		} else if ("1010170".equals(BusiType)) {// 微贷产品 查询产品配置的业务参数
			sql = " Select ManageFee from business_fee_define where LineID=?"
					+ " and CustomerType = ? and  OperateOrgID like ?"
					+ " and BusinessType like ? "
					+ " and TermMonth like ? "
					+ " and ? >= BeginDate and ? <=EndDate"
					+ " and ExclusiveTypeNo like ? "
					+ " and  LOANSCHEMECODE like ? "
					+ " and primaryproduct = ? ";
			params.add("%@" + BusiType + "@%");
			params.add("%@" + LoanTerm + "@%");
			params.add(putOutDate);
			params.add(putOutDate);
			params.add("%@" + ExclusiveTypeNo + "@%");
			params.add("%@" + LOANSCHEMECODE + "@%");
			params.add(primaryProduct);
		} else {
			sql = " Select ManageFee from business_fee_define where LineID=?"
					+ " and CustomerType = ? and  OperateOrgID like ?"
					+ " and BusinessType like ? "
					+ " and TermMonth like ? "
					+ " and ? >= BeginDate and ? <=EndDate"
					+ " and ExclusiveTypeNo like ? "
					+ "and primaryproduct = ? ";
			params.add("%@" + BusiType + "@%");
			params.add("%@" + LoanTerm + "@%");
			params.add(putOutDate);
			params.add(putOutDate);
			params.add("%@" + ExclusiveTypeNo + "@%");
			params.add(primaryProduct);
		}
		System.out.println("sql=======" + "{" + sql + "}");
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setString(i + 1, params.get(i));
		}
		res = ps.executeQuery();
		// Only the first row is read and there is no ORDER BY. If several rules match, the rate
		// taken depends on the order in which the database returns the rows.
		if (res.next()) {
			ManageFee = DataConvert.toString(res.getString("ManageFee"));// 管理费比例
		}
		// When no rule matches, or the rule's rate is empty, the rate becomes "0.00". The fee row
		// is therefore always updated.
		if (ManageFee == null || ManageFee.equals("")) {
			ManageFee = "0.00";
		}
		res.close();
		ps.close();
		// 修改费用表，将获取到的相关信息保存
		sql = " Update acct_fee_info Set Feeproportior = ? Where ObjectNo=? and ObjectType=? and FeeType=? ";
		ps = conn.prepareStatement(sql);
		ps.setString(1, ManageFee);
		ps.setString(2, putOut.getSerialNo());
		ps.setString(3, "SWPutOutApply");
		ps.setString(4, "002");
		ps.execute();
		ps.close();
	}

	/** 自营用途代偿放款 **/
	public void PutOutAccSelfCompen(BusinessPutOut putOut, Connection conn) throws Exception {
		/** 获取业务日期 **/
		String putOutDate = putOut.getPutOutDate();
		// This follows the same order as PutOutAccSelf but with these differences: there is no
		// fee-rate lookup, the DC helpers are used (zero normal balance, bill due on the
		// disbursement date), the ledger code is 2601, and the last step writes the repayment
		// status in place of the consult fee.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		LoanBalance lb = new LoanBalance();
		BackBill bl = new BackBill();

		lb.OpenInsertLoanBalance(conn);
		bl.OpenInsertBackBill(conn);

		System.out.println("------------------------GetPutOutData.java BEGIN---------------------");

		/** 插入余额表 **/
		insertLoanBalanceDC(putOut, lb, putOutDate, conn);
		System.out.println("---------插入余额表完成----------");

		/** 插入单据表 **/
		insertBackBillDC(putOut, lb, bl, putOutDate, sBillNo);
		System.out.println("---------插入单据表完成----------");

		/** 生成分录明细与汇总 **/
		LedgerDeal("2601", lb, sBillNo, conn);
		System.out.println("---------生成分录明细与汇总完成----------");

		/** 相关数据处理 */
		UpdateRelativeDB(putOut, putOutDate, conn);
		System.out.println("---------相关数据处理完成----------");

		/** 还款计划数据处理 */
		UpdatePayPlanDC(putOut, lb, putOutDate, conn);
		System.out.println("---------还款计划数据完成----------");

		System.out.println("------------------------GetPutOutData.java END---------------------");
	}

	/** 插入费用信息 **/
	private void insertFeeInfo(BusinessPutOut putOut, LoanBalance lb, Connection conn) throws Exception {
		// 将放款申请中的费用信息复制为借据的费用信息
		String sql = "INSERT INTO ACCT_FEE_INFO( SERIALNO,OBJECTNO,OBJECTTYPE,FEETYPE,FEEPROPORTIOR,FEEPAYMENTTYPE,"
					+" FEECALTYPE,FEECHARGEFLAG,FEEACCOUNTNO,FEEBALANCE,FEEDEFUALTDATE, "
					+" ORIGINATIONFEEDELAY,INPUTUSERID,INPUTORGID,INPUTDATE,SEGENDDATE, "
					+" SEGBEGINDATE,FEEENDDATE,FEEMFORGID,FEEACCOUNTNAME,CURRENCY, "
					+" BANKFLAG,STATUS,ACCOUNTFLAG,PAYMETHOD,ISINTERMEDIARYFEE) "  
					+" SELECT  sys_guid(),?,?,FEETYPE,FEEPROPORTIOR,FEEPAYMENTTYPE, "
					+" FEECALTYPE,FEECHARGEFLAG,FEEACCOUNTNO,FEEBALANCE,FEEDEFUALTDATE, "
					+" ORIGINATIONFEEDELAY,INPUTUSERID,INPUTORGID,INPUTDATE,SEGENDDATE, "
					+" SEGBEGINDATE,FEEENDDATE,FEEMFORGID,FEEACCOUNTNAME,CURRENCY, "
					+" BANKFLAG,STATUS,ACCOUNTFLAG,PAYMETHOD,ISINTERMEDIARYFEE " 
					+" FROM ACCT_FEE_INFO WHERE OBJECTNO = ? AND OBJECTTYPE = ?";
		
		// Copies every fee row of the application (ObjectType SWPutOutApply, ObjectNo = putout
		// serial) into new rows owned by the loan (ObjectType Loan, ObjectNo = PutOutNo), each
		// with a key from sys_guid(). An application with no fee rows copies nothing.
		PreparedStatement ps = null; 
		try{
			ps = conn.prepareStatement(sql);
			ps.setString(1,lb.getPutOutNo());
			ps.setString(2,"Loan");
			ps.setString(3,putOut.getSerialNo());
			ps.setString(4,"SWPutOutApply");
			ps.execute();
		}finally{
			if(ps!=null){
				ps.close();
			}
		}
		
		// 赋值费用表
		lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
		
		// 取费用代码为002的费用金额
		double dPayAmount1 = AcctFeeInfo.getFeeAmtByFeeCode(lb,"002");
		lb.setPayAmount1(dPayAmount1);
	}

	/** 生成分录明细与汇总 **/
	public void LedgerDeal(String sTransCode, LoanBalance lb, String sBillno, Connection conn) throws Exception {
		// Builds a parameter map for the posting and derives the amounts from the transaction
		// sub-code. It asks CreateLedger for the subject lines, inserts a general-ledger row for
		// each line, and then posts the detail through the inherited LedgerDeal.
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();

		// ld queues detail inserts and lg queues general-ledger inserts and updates. Both are
		// flushed and closed at the end of this method.
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);

		HashMap<String, AttributeField> hm = new HashMap<String, AttributeField>();

		// The ledger SerialNo joins the transaction code and the bill number, so the two
		// disbursement paths give different serials for the same bill number.
		hm = SetInputPara(hm, "SerialNo", sTransCode + sBillno);
		hm = SetInputPara(hm, "PutOutNo", lb.getPutOutNo());
		hm = SetInputPara(hm, "BillNo", sBillno);
		hm = SetInputPara(hm, "AccDate", lb.getPutOutDate());
		hm = SetInputPara(hm, "OrgID", lb.getOrgID());
		hm = SetInputPara(hm, "Currency", lb.getCurrency());
		hm = SetInputPara(hm, "TransNo", sTransCode);
		hm = SetInputPara(hm, "BusinessType", lb.getBusinessType());
		hm = SetInputPara(hm, "LoanTerm", lb.getLoanTerm());
		hm = SetInputPara(hm, "BankCodeNo", lb.getBankCodeNo());
		hm = SetInputPara(hm, "BusinessType", lb.getBusinessType());
		hm = SetInputPara(hm, "TopBusinessType", lb.getTopBusinessType());

		// The total of fee type "01" from lb's fee list is passed to the ledger rules as FeeAmt.
		double dFeeAmt = AcctFeeInfo.getFeeAmtByType(lb,"01");
		hm = SetInputPara(hm, "FeeAmt", dFeeAmt);
		double dAvgFeeAmt = 0.00;
		double dPayForAmt = 0.00;
		double dNormalBalance = 0.00;
		double dPayOutAmt = 0.00;
		double dPayOutFine = 0.00;
		// Only business type 1010160 spreads the fee per term. For example, a fee of 1200 over a
		// CTerm of 12 gives an AvgFeeAmt of 100. For every other type the value is 0. Because this
		// is a double division, a CTerm of 0 gives infinity or NaN, not an exception.
		if (lb.getBusinessType().equals("1010160")) {
			dAvgFeeAmt = dFeeAmt / lb.getCTerm();
		}

		hm = SetInputPara(hm, "AvgFeeAmt", dAvgFeeAmt);// 计提管理费

		String bankcode = lb.getBankCodeNo();
		// The sub-code depends on the transaction code and on lb. Each block below handles
		// specific sub-codes. For any other sub-code, all the amounts stay at 0.00.
		String sTransCodeNo = TransactionFactory.getTransNo(sTransCode,lb);
		String sql = "";
		PreparedStatement ps = null;
		ResultSet res = null;
		// 得到正常本金与欠息
		if ("260101".equals(sTransCodeNo)) {
			sql = " select (bp.overduebalance+bp.payinnerinte+bp.payinnerintefine+bp.payoutintefine) as NormalBalance from business_putout bp where bp.serialno=? ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, lb.getPutOutNo());
			res = ps.executeQuery();
			// The loop keeps the values from the last row read. A serial number that does not
			// exist leaves the balance at 0.00.
			while (res.next()) {
				dNormalBalance = DataConvert.toDouble(res.getString("NormalBalance"));
			}
			res.close();
		}

		// 获取逾期垫款的应付金额
		if ("260103".equals(sTransCodeNo) || "260104".equals(sTransCodeNo)) {
			sql = " select sum(ls.dcpaycorp-ls.dcactualcorp)+sum(ls.dcpayinte-ls.dcactualinte)+sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayForAmt,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+ " from loanback_status ls where  ls.dcstatus='1'  and  ls.putoutno=(select b.serialno from business_putout b where b.oldserialno=(select bp.oldserialno from business_putout bp where bp.serialno=?) and b.dcstatus='2') ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, lb.getPutOutNo());
			res = ps.executeQuery();
			while (res.next()) {
				dPayForAmt = DataConvert.toDouble(res.getString("PayForAmt"));
				dPayOutAmt = DataConvert.toDouble(res.getString("PayOutAmt"));
			}
			res.close();
			ps.close();
		}

		// For the same two sub-codes, the normal balance is replaced by overdue principal plus
		// inner interest, and PayOutFine is set to the outer fine plus the interest fine.
		if ("260103".equals(sTransCodeNo) || "260104".equals(sTransCodeNo)) {// 计算罚息
			sql = " select (bp.overduebalance+bp.payinnerinte) as NormalBalance,(bp.payoutfine+bp.payintefine) as PayOutFine "
					+ " from business_putout bp where bp.serialno=? ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, lb.getPutOutNo());
			res = ps.executeQuery();
			while (res.next()) {
				dNormalBalance = DataConvert.toDouble(res.getString("NormalBalance"));
				dPayOutFine = DataConvert.toDouble(res.getString("PayOutFine"));
			}
			res.close();
			ps.close();
		}

		// 获取正常代偿的应付金额
		if ("260102".equals(sTransCodeNo)) {// 应付金额取原借据的分录余额
			String sOldSerialNo = "";
			sql = " select oldserialno,(bp.Limitsum+bp.Payinnerinte-bp.Holdbalance) as NormalBalance,(bp.payoutfine+bp.payintefine) as PayOutFine  from business_putout bp where bp.serialno=? ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, lb.getPutOutNo());
			res = ps.executeQuery();
			while (res.next()) {
				sOldSerialNo = res.getString("oldserialno");
				dNormalBalance = DataConvert.toDouble(res.getString("NormalBalance"));
				dPayOutFine = DataConvert.toDouble(res.getString("PayOutFine"));
			}
			res.close();
			ps.close();
			
			// Balance keys are matched by prefix. The first key starting with 1221080 that the
			// HashMap returns is used. With several matching keys, the one chosen follows the
			// map's unspecified order.
			HashMap<String,Double> tmep = LedgerGeneral.getBalance(sOldSerialNo, "LAS", conn);
			if(tmep.size()>0){
				for(String key : tmep.keySet()){
					// For the partner code RL20160602000001, only a key starting with 122108007 is
					// accepted. Other 1221080 keys are skipped and are not taken as a fallback.
					if(key.startsWith("1221080")){
						if(bankcode.equals("RL20160602000001"))// 该合作方只取122108007科目
						{
							if(!key.startsWith("122108007"))
							{
								continue;
							}
						}
						dPayForAmt = tmep.get(key);
						break;
					}
				}
			}
		}
		
		hm = SetInputPara(hm, "PayForAmt", dPayForAmt);// 应付款项
		// BusinessSum is the normal balance plus PayOutAmt, rounded to 2 places. For example,
		// 1050.004 plus 15 gives 1065.0. For a sub-code that none of the blocks above handles, it
		// is 0.00.
		hm = SetInputPara(hm, "BusinessSum", NumberTools.round(dNormalBalance+dPayOutAmt,2));// 正常本金
		hm = SetInputPara(hm, "PayOutFine", dPayOutFine);
		
		ArrayList vld = new ArrayList();
		LedgerDetail subject = new LedgerDetail();

		// 获取放款生成的分录信息
		vld = CreateLedger.getLedgerSubjectList(hm);

		// One general-ledger row is queued per subject line. Each row gets a fresh SEQ_CLEAN value
		// as its SerialNo.
		for (int i = 0; i < vld.size(); i++) {
			subject = (LedgerDetail) vld.get(i);

			lg.setPutOutNo(subject.getPutOutNo());
			lg.setAccountNo(subject.getAccountNo());
			lg.setSubjectNo(subject.getSubjectNo());
			lg.setSubjectName(subject.getSubjectname());// 科目名称
			lg.setCurrency(subject.getCurrency());
			lg.setDebitBalance(subject.getDebitAmt());
			lg.setCreditBalance(subject.getCreditAmt());
			lg.setOrgID(subject.getOrgID());
			lg.setSerialNo(this.getAccountNo(conn));
			lg.setDirection(subject.getLoanWay());
			lg.setBankCodeNo(subject.getBankCodeNo());
			lg.InsertLedgerGeneral();
		}
		// The general rows are executed before the inherited posting. They run again after it
		// because that call receives lg and ld, so both batches are flushed once it returns.
		lg.executeBatch();
		/* 记账，并更新余额表 */
		LedgerDeal(ld, lg, hm, register("LoanBalance", lb));
		lg.executeBatch();
		ld.executeBatch();
		ld.close();
		lg.close();
	}

	public void insertLoanBalance(BusinessPutOut putOut, LoanBalance lb, String putOutDate, Connection conn)
			throws Exception {
		// Copies the putout into lb and derives the accounting mode, the maturity, the rates and
		// the fine parameters. It then copies the fees and inserts one Loan_Balance row, whose
		// PutOutNo equals the putout serial.
		ArrayList vld = new ArrayList();

		lb.setPutOutNo(putOut.getSerialNo());// 借据号
		lb.setContractSerialNo(putOut.getContractSerialNo());
		lb.setCustomerID(putOut.getCustomerID());
		lb.setCustomerName(putOut.getCustomerName());
		lb.setBusinessType(putOut.getBusinessType());
		lb.setBusinessSubType(putOut.getBusinessSubType());
		lb.setCurrency(putOut.getCurrency());
		lb.setOrgID(putOut.getOperateOrgID());
		lb.setMainReturnType(putOut.getMainReturnType());
		// When the putout's ReturnType is null or empty, the main return type is used instead.
		if (putOut.getReturnType() == null || putOut.getReturnType().equals("")) {
			lb.setReturnType(putOut.getMainReturnType());
		} else
			lb.setReturnType(putOut.getReturnType());

		lb.setBeginDate(putOut.getBeginDate());
		lb.setReturnPeriod(putOut.getReturnPeriod());
		lb.setDeDuctAccNo(putOut.getDeDuctAccNo());
		lb.setPutOutDate(putOutDate);
		lb.setGainAmount(putOut.getGainAmount());
		lb.setGainCyc(putOut.getGainCyc());
		lb.setBaseRateType(putOut.getBaseRateType());
		lb.setRateCode(putOut.getRateCode());
		lb.setRateMode(putOut.getRateMode());
		lb.setRateFloatType(putOut.getRateFloatType());
		// The base of 360 is fixed here for every loan. It is not taken from the putout.
		lb.setBaseDays(360);
		lb.setRateFloat(putOut.getRateFloat());
		lb.setBusinessSum(putOut.getBusinessSum());
		// The normal balance starts at the full business sum, and the other balances and accrued
		// interest start at zero. The DC variant starts the normal balance at 0 instead.
		lb.setNormalBalance(putOut.getBusinessSum());

		lb.setCurrentBalance(0.00);
		lb.setDefaultBalance(0.00);
		lb.setOverDueBalance(0.00);
		lb.setPayInte(0.00);
		lb.setPeriodInte(0.00);
		lb.setLastInteDate(putOutDate);
		lb.setLoanStatus("0");
		lb.setCalcDayInteDate(putOutDate);
		lb.setFinishDate("");
		lb.setAheadNum(0);
		lb.setPayInnerInte(0.00);
		lb.setPayOutInte(0.00);
		lb.setPayInnerInteFine(0.00);
		lb.setPayOutInteFine(0.00);
		lb.setPeriodInteBase(0.00);// 期间计息基数

		// The accounting-mode rules are fetched for the partner bank code. An empty list stops the
		// disbursement before any balance row is written.
		String sBankCodeNo = putOut.getBankCodeNo();
		HashMap<String, AttributeField> hm = new HashMap<String, AttributeField>();
		hm = SetInputPara(hm, "OrgID", lb.getOrgID());
		hm = SetInputPara(hm, "BusinessType", lb.getBusinessType());
		hm = SetInputPara(hm, "TopBusinessType", putOut.getTopBusinessType());

		// 依次对配置表中的规则进行判断
		vld = new GetLedgerDetailList().getModleList(sBankCodeNo, conn);
		if (vld.size() <= 0) {
			throw new Exception("没有找到合作方核算模式," + "借据号=" + putOut.getSerialNo());
		}
		boolean bBusinessType = true;
		boolean bOrgID = true;
		boolean bTopBusinessType = true;

		// Every rule is evaluated, and each match overwrites TransModle, so the last matching rule
		// in list order wins. A rule with a blank condition field becomes "1=1" and matches
		// anything. If no rule matches, TransModle is left unset.
		for (int i = 0; i < vld.size(); i++) {
			TransModle tm = (TransModle) vld.get(i);
			bBusinessType = Expression.getExpressionValue(getExpression(hm, tm.getsBusinessType()), null)
					.booleanValue();//业务品种
			bOrgID = Expression.getExpressionValue(getExpression(hm, tm.getsOrgID()), null).booleanValue();//机构号码
			bTopBusinessType = Expression.getExpressionValue(getExpression(hm, tm.getsTopBusinessType()), null).booleanValue();//产品号
			if (bBusinessType && bOrgID && bTopBusinessType) {
				lb.setTransModle(tm.getsTransFlag());
			}
		}

		// 根据核算模式判断贷款账户与垫款账户是否计罚息
		if ("1".equals(lb.getTransModle()) || "3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())
				|| "5".equals(lb.getTransModle())) {
			lb.setCorpFineFlag("0");//本金不生成罚息标志
			lb.setInteFineFlag("0");//欠息不生成罚息标志
		} else if("2".equals(lb.getTransModle())) {
			lb.setCorpFineFlag("1");//本金生成罚息标志
			lb.setInteFineFlag("1");//欠息生成罚息标志
		}else {
			lb.setCorpFineFlag("0");
			lb.setInteFineFlag("0");
		}

		lb.setRateFloatFlag(putOut.getRateFloatFlag());
		lb.setHoldBalance(putOut.getHoldBalance());
		lb.setRateAlterDate(putOutDate);
		lb.setLoanAccNo(putOut.getLoanAccNo());
		lb.setUserID(putOut.getOperateUserID());
		lb.setRateAdjustType(putOut.getRateAdjustType());
		// The putout rate is stored first so that CalInterest.getExecuteRate can read it. It is
		// then replaced by the computed rate, which also becomes the PutOutRate.
		double dBusinessRate = putOut.getBusinessRate();
		lb.setExecuteRate(dBusinessRate); //执行利率
		lb.setBankLoanSerialNo(putOut.getBankLoanSerialNo());// 放款表中的银行贷款借据号
		lb.setBankCodeNo(putOut.getBankCodeNo());
		lb.setCustomerType(putOut.getCustomerType());// 客户分类

		// 根据放款日期计算到期日与期限
		String sMaturityDate = DateTools.getMaturityDate(putOutDate, putOut.getLoanTermFlag(), putOut.getLoanTerm());
		lb.setMaturityDate(sMaturityDate);
		lb.setLoanTerm(DateTools.getMonths(putOutDate, sMaturityDate));

		/** 根据基准利率获取基准利率值 **/
		double dBaseRate = InterestRateConfig.getBaseRateVaue(putOut.getBaseRateType(), lb.getLoanTerm());
		if (dBaseRate != 0) {
			lb.setBaseRate(dBaseRate);
		} else {
			throw new Exception("基准利率未取到，请检查基准利率管理！" + lb.getPutOutNo());
		}

		double dPutOutRate = 0;
		dPutOutRate = CalInterest.getExecuteRate(lb); 
		lb.setExecuteRate(dPutOutRate);
		lb.setPutOutRate(lb.getExecuteRate()); // 取最终执行利率

		lb.setCalcMaturityDate(lb.getMaturityDate());
		lb.setGracePeriodCode("D");// 宽限期

		// 获取产品中定义的宽限期与罚息计算类型，如果取不到，使用默认值
		HashMap BDHM = BusinessTypeConfig.getBusinessDefineHashMap(lb.getBusinessType(), lb.getOrgID());
		if (BDHM == null) {
			System.out.println("产品中未定义该机构及分行的核算参数!");
			lb.setGracePeriod(0);
			lb.setFineRateMode("01");
			lb.setFineRateFloatType("01");
			lb.setFineRateCode("03");
			lb.setFineRateType("L");
			lb.setFineRateFloat(50.00);
			lb.setFineRate(0.00);
		} else {
			if (BDHM.get("GRACEPERIOD") == null) {// 宽限期
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getOperateOrgID() + "机构定义中未定义参数GRACEPERIOD ---默认为0");
				lb.setGracePeriod(0);
			} else {
				// The value is cast to String before parsing, so a stored value of another type
				// throws ClassCastException.
				lb.setGracePeriod(Integer.parseInt((String) BDHM.get("GRACEPERIOD")));
			}
			if (BDHM.get("FINERATEMODE") == null) {// 罚息方式
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATEMODE ---默认为浮动(01)");
				lb.setFineRateMode("01");
			} else {
				lb.setFineRateMode(String.valueOf(BDHM.get("FINERATEMODE")));
			}
			if (BDHM.get("FINERATEFLOATTYPE") == null) {// 罚息浮动类型
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATEFLOATTYPE ---默认为浮动比(01)");
				lb.setFineRateFloatType("01");
			} else {
				lb.setFineRateFloatType(String.valueOf(BDHM.get("FINERATEFLOATTYPE")));
			}
			if (BDHM.get("FINERATECODE") == null) {// 日罚息利率
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATECODE ---默认为日罚息利率(03)");
				lb.setFineRateCode("03");
			} else {
				lb.setFineRateCode(String.valueOf(BDHM.get("FINERATECODE")));
			}
			if (BDHM.get("FINERATETYPE") == null) {// 罚息利率类型
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATETYPE ---默认为按执行利率(L)");
				lb.setFineRateType("L");
			} else {
				lb.setFineRateType(String.valueOf(BDHM.get("FINERATETYPE")));
			}
			if (BDHM.get("FINERATEFLOAT") == null) {// 罚息利率浮动比
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATEFLOAT ---默认为上浮50%");
				lb.setFineRateFloat(50.00);
			} else {
				lb.setFineRateFloat(Double.parseDouble((String) BDHM.get("FINERATEFLOAT")));
			}
			if (BDHM.get("FINERATE") == null) {// 罚息利率
				lb.setFineRate(0.00);
			} else {
				lb.setFineRate(Double.parseDouble((String) BDHM.get("FINERATE")));
			}
		}

		// 根据以上定义的参数获取罚息利率
		lb.setFineRate(CalInterest.getFineRate(lb));
		lb.setMonthEndFlag("0");
		lb.setPurpose(putOut.getPurpose());
		lb.setLineID(putOut.getLineID());
		lb.setPartnerName(putOut.getPartnerName());
		
		// 产品号为空时默认为010
		if("".equals(putOut.getTopBusinessType()))
			lb.setTopBusinessType("010");//惟贷通
		else if("RL20170516000002".equals(putOut.getLineID()))
		{
   			lb.setTopBusinessType("020");//易达通
		}
		else
			lb.setTopBusinessType(putOut.getTopBusinessType());
		
		// init runs, and then insertFeeInfo sets the fee list and PayAmount1, before the row is
		// queued. The inserted row therefore carries the fee amount.
		lb.init(lb);
		insertFeeInfo(putOut, lb, conn);
		lb.InsertLoanBalance();
		lb.executeBatch();
		// The insert statement closes here. The field values of lb are still read afterwards by
		// insertBackBill, LedgerDeal and the later fee and plan steps.
		lb.close();
	}

	public void insertLoanBalanceDC(BusinessPutOut putOut, LoanBalance lb, String putOutDate, Connection conn)
			throws Exception {
		// Like insertLoanBalance, with these differences: the normal balance is 0, the fine flags
		// are always off, the product code is copied without a default, and the CustomerType is
		// copied.
		lb.setPutOutNo(putOut.getSerialNo());// 借据号
		lb.setContractSerialNo(putOut.getContractSerialNo());
		lb.setCustomerID(putOut.getCustomerID());
		lb.setCustomerName(putOut.getCustomerName());
		lb.setBusinessType(putOut.getBusinessType());
		lb.setBusinessSubType(putOut.getBusinessSubType());
		lb.setCurrency(putOut.getCurrency());
		lb.setOrgID(putOut.getOperateOrgID());
		lb.setMainReturnType(putOut.getMainReturnType());
		if (putOut.getReturnType() == null || putOut.getReturnType().equals("")) {
			lb.setReturnType(putOut.getMainReturnType());
		} else
			lb.setReturnType(putOut.getReturnType());
		lb.setBeginDate(putOut.getBeginDate());
		lb.setReturnPeriod(putOut.getReturnPeriod());
		lb.setDeDuctAccNo(putOut.getDeDuctAccNo());
		lb.setPutOutDate(putOutDate);
		lb.setGainAmount(putOut.getGainAmount());
		lb.setGainCyc(putOut.getGainCyc());
		lb.setBaseRateType(putOut.getBaseRateType());
		lb.setRateCode(putOut.getRateCode());
		lb.setRateMode(putOut.getRateMode());
		lb.setRateFloatType(putOut.getRateFloatType());
		lb.setBaseDays(360);
		lb.setRateFloat(putOut.getRateFloat());
		lb.setBusinessSum(putOut.getBusinessSum());
		// The normal balance starts at 0. UpdatePayPlanDC later writes the overdue principal and
		// the interest owed onto this row.
		lb.setNormalBalance(0.00);
		lb.setCurrentBalance(0.00);
		lb.setDefaultBalance(0.00);
		lb.setOverDueBalance(0.00);
		lb.setPayInte(0.00);
		lb.setPeriodInte(0.00);
		lb.setLastInteDate(putOutDate);
		lb.setLoanStatus("0");
		lb.setCalcDayInteDate(putOutDate);
		lb.setFinishDate("");
		lb.setAheadNum(0);
		lb.setPayInnerInte(0.00);
		lb.setPayOutInte(0.00);
		lb.setPayInnerInteFine(0.00);
		lb.setPayOutInteFine(0.00);
		lb.setPeriodInteBase(0.00);// 期间计息基数

		// Both fine flags are fixed off whatever mode the rules below select.
		lb.setCorpFineFlag("0");
		lb.setInteFineFlag("0");

		lb.setRateFloatFlag(putOut.getRateFloatFlag());
		lb.setHoldBalance(putOut.getHoldBalance());
		lb.setRateAlterDate(putOutDate);
		lb.setLoanAccNo(putOut.getLoanAccNo());
		lb.setUserID(putOut.getOperateUserID());
		lb.setRateAdjustType(putOut.getRateAdjustType());
		lb.setExecuteRate(putOut.getBusinessRate());
		lb.setBankLoanSerialNo(putOut.getBankLoanSerialNo());// 放款表中的银行贷款借据号
		lb.setBankCodeNo(putOut.getBankCodeNo());
		lb.setCustomerType(putOut.getCustomerType());

		// 根据放款日期计算到期日与期限
		String sMaturityDate = DateTools.getMaturityDate(putOutDate, putOut.getLoanTermFlag(), putOut.getLoanTerm());
		lb.setMaturityDate(sMaturityDate);
		lb.setLoanTerm(DateTools.getMonths(putOutDate, sMaturityDate));
		// The product code is copied as it is, so an empty code stays empty on this path. Rule
		// matching reads the putout's value directly.
		lb.setTopBusinessType(putOut.getTopBusinessType());

		HashMap<String, AttributeField> hm = new HashMap<String, AttributeField>();
		hm = SetInputPara(hm, "OrgID", lb.getOrgID());
		hm = SetInputPara(hm, "BusinessType", lb.getBusinessType());
		hm = SetInputPara(hm, "TopBusinessType", putOut.getTopBusinessType());

		// 依次对表中所有的规则进行判断
		ArrayList vld = new ArrayList();
		vld = new GetLedgerDetailList().getModleList(putOut.getBankCodeNo(), conn);
		if (vld.size() <= 0) {
			throw new Exception("没有找到合作方核算模式," + "借据号=" + putOut.getSerialNo());
		}
		boolean bBusinessType = true;
		boolean bOrgID = true;
		boolean bTopBusinessType=true;
		// As in insertLoanBalance, each matching rule overwrites TransModle, and the last match
		// wins.
		for (int i = 0; i < vld.size(); i++) {
			TransModle tm = (TransModle) vld.get(i);
			bBusinessType = Expression.getExpressionValue(getExpression(hm, tm.getsBusinessType()), null)
					.booleanValue();//业务品种
			bOrgID = Expression.getExpressionValue(getExpression(hm, tm.getsOrgID()), null).booleanValue();//机构号码
			bTopBusinessType = Expression.getExpressionValue(getExpression(hm, tm.getsTopBusinessType()), null).booleanValue();//产品号
			if (bBusinessType && bOrgID && bTopBusinessType) {
				lb.setTransModle(tm.getsTransFlag());
			}
		}

		/** 根据基准利率获取基准利率值 **/
		double dBaseRate = InterestRateConfig.getBaseRateVaue(putOut.getBaseRateType(), lb.getLoanTerm());
		if (dBaseRate != 0) {
			lb.setBaseRate(dBaseRate);
		} else {
			throw new Exception("基准利率未取到，请检查基准利率管理！" + lb.getPutOutNo());
		}

		double dPutOutRate = 0;
		dPutOutRate = CalInterest.getExecuteRate(lb); // 取最终执行利率
		lb.setExecuteRate(dPutOutRate);
		lb.setPutOutRate(lb.getExecuteRate());
		lb.setCalcMaturityDate(lb.getMaturityDate());
		lb.setGracePeriodCode("D");// 宽限期

		// 获取产品中定义的宽限期与罚息计算类型，如果取不到，使用默认值
		HashMap BDHM = BusinessTypeConfig.getBusinessDefineHashMap(lb.getBusinessType(), lb.getOrgID());
		if (BDHM == null) {
			System.out.println("产品中未定义该机构及分行的核算参数!");
			lb.setGracePeriod(0);
			lb.setFineRateMode("01");
			lb.setFineRateFloatType("01");
			lb.setFineRateCode("03");
			lb.setFineRateType("L");
			lb.setFineRateFloat(50.00);
			lb.setFineRate(0.00);
		} else {
			if (BDHM.get("GRACEPERIOD") == null) {// 宽限期
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getOperateOrgID() + "机构定义中未定义参数GRACEPERIOD ---默认为0");
				lb.setGracePeriod(0);
			} else {
				lb.setGracePeriod(Integer.parseInt((String) BDHM.get("GRACEPERIOD")));
			}
			if (BDHM.get("FINERATEMODE") == null) {// 罚息方式
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATEMODE ---默认为浮动(01)");
				lb.setFineRateMode("01");
			} else {
				lb.setFineRateMode(String.valueOf(BDHM.get("FINERATEMODE")));
			}
			if (BDHM.get("FINERATEFLOATTYPE") == null) {// 罚息浮动类型
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATEFLOATTYPE ---默认为浮动比(01)");
				lb.setFineRateFloatType("01");
			} else {
				lb.setFineRateFloatType(String.valueOf(BDHM.get("FINERATEFLOATTYPE")));
			}
			if (BDHM.get("FINERATECODE") == null) {// 日罚息利率
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATECODE ---默认为日罚息利率(03)");
				lb.setFineRateCode("03");
			} else {
				lb.setFineRateCode(String.valueOf(BDHM.get("FINERATECODE")));
			}
			if (BDHM.get("FINERATETYPE") == null) {// 罚息利率类型
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATETYPE ---默认为按执行利率(L)");
				lb.setFineRateType("L");
			} else {
				lb.setFineRateType(String.valueOf(BDHM.get("FINERATETYPE")));
			}
			if (BDHM.get("FINERATEFLOAT") == null) {// 罚息利率浮动比
				System.out.println(putOut.getBusinessType() + "产品" + putOut.getStatOrgID()
						+ "机构定义中未定义参数 FINERATEFLOAT ---默认为上浮50%");
				lb.setFineRateFloat(50.00);
			} else {
				lb.setFineRateFloat(Double.parseDouble((String) BDHM.get("FINERATEFLOAT")));
			}
			if (BDHM.get("FINERATE") == null) {// 罚息利率
				lb.setFineRate(0.00);
			} else {
				lb.setFineRate(Double.parseDouble((String) BDHM.get("FINERATE")));
			}
		}

		// 根据以上定义的参数获取罚息利率
		lb.setFineRate(CalInterest.getFineRate(lb));
		lb.setMonthEndFlag("0");
		lb.setPurpose(putOut.getPurpose());
		lb.setLineID(putOut.getLineID());
		lb.setPartnerName(putOut.getPartnerName());
		lb.init(lb);
		insertFeeInfo(putOut, lb, conn);
		lb.InsertLoanBalance();
		lb.executeBatch();
		lb.close();
	}

	public void insertBackBill(BusinessPutOut putOut, LoanBalance lb, BackBill bl, String putOutDate, String sBillNo)
			throws Exception {
		// 依据借据号插入本金单据

		String sBackDate = "";
		// Writes one principal bill of type "10". Its due date is the term from the putout's flag
		// and LoanTerm, added to the disbursement date through DateTools.getRelativeDate.
		String sTermFlag = putOut.getLoanTermFlag();
		int iTimes = putOut.getLoanTerm();

		// 获取还款时间
		sBackDate = DateTools.getRelativeDate(putOutDate, sTermFlag, iTimes);
		bl.setPutOutNo(putOut.getSerialNo());
		bl.setBillNo(sBillNo);
		bl.setCurrency(putOut.getCurrency());
		bl.setBillType("10");
		bl.setSTerm(0);
		bl.setAheadNum(0);
		bl.setTerm(0);
		bl.setPayDate(sBackDate);// 应还款日
		bl.setAccDate(putOutDate);
		// The whole business sum is recorded as the principal due and as the loan balance, and
		// every amount paid starts at 0.
		bl.setPayOverdueCorp(putOut.getBusinessSum());
		bl.setActualOverdueCorp(0.0);
		bl.setPayInte(0.0);
		bl.setActualInte(0.0);
		bl.setPayInnerInte(0.0);
		bl.setActualInnerInte(0.0);
		bl.setPayOutInte(0.0);
		bl.setActualOutInte(0.0);
		bl.setPayInnerInteFine(0.0);
		bl.setPayOutInteFine(0.0);
		bl.setActualInnerInteFine(0.0);
		bl.setActualOutInteFine(0.0);
		bl.setDeductAccNo(putOut.getDeDuctAccNo());
		bl.setBillStatus("1");
		bl.setOperateUserID(putOut.getOperateUserID());
		bl.setOrgID(putOut.getOperateOrgID());
		bl.setLoanBalance(putOut.getBusinessSum());
		// SerialNo on the bill is the putout's transaction serial, while BillNo is the newly drawn
		// number that is shared with the ledger.
		bl.setSerialNo(putOut.getTransSerialNo());
		bl.setSendDate(StringFunction.getTodayNow());
		
		// 取费用代码为001的费用金额
		double dPayAmount1 = AcctFeeInfo.getFeeAmtByFeeCode(lb,"001");
		bl.setPayAmount1(dPayAmount1);
		bl.setActualPayAmount1(dPayAmount1);
		
		bl.InsertBackBill();
		bl.executeBatch();
		bl.close();
	}

	public void insertBackBillDC(BusinessPutOut putOut, LoanBalance lb, BackBill bl, String putOutDate, String sBillNo)
			throws Exception {
		// 依据借据号插入本金单据（代偿的时候，只需要插入代偿本金）

		bl.setPutOutNo(putOut.getSerialNo());
		// Differs from insertBackBill in two ways: the due date is the disbursement date itself,
		// and no fee amount is written.
		bl.setBillNo(sBillNo);
		bl.setCurrency(putOut.getCurrency());
		bl.setBillType("10");
		bl.setSTerm(0);
		bl.setAheadNum(0);
		bl.setTerm(0);
		// The due date equals the accounting date, so this principal is due on the day it is
		// recorded.
		bl.setPayDate(putOutDate);// 应还款日
		bl.setAccDate(putOutDate);// 会计日期
		bl.setPayOverdueCorp(putOut.getBusinessSum());
		bl.setPayInte(0.0);
		bl.setActualInte(0.0);
		bl.setPayInnerInte(0.0);
		bl.setActualInnerInte(0.0);
		bl.setPayOutInte(0.0);
		bl.setActualOverdueCorp(0.0);
		bl.setActualOutInte(0.0);
		bl.setPayInnerInteFine(0.0);
		bl.setPayOutInteFine(0.0);
		bl.setActualInnerInteFine(0.0);
		bl.setActualOutInteFine(0.0);
		bl.setDeductAccNo(putOut.getDeDuctAccNo());
		bl.setBillStatus("1");
		bl.setOperateUserID(putOut.getOperateUserID());
		bl.setOrgID(putOut.getOperateOrgID());
		bl.setLoanBalance(putOut.getBusinessSum());
		bl.setSerialNo(putOut.getTransSerialNo());
		bl.setSendDate(StringFunction.getTodayNow());
		bl.InsertBackBill();
		bl.executeBatch();
		bl.close();
	}

	/** 更新相关数据表比如合同表，合同余额表 */
	private void UpdateRelativeDB(BusinessPutOut putOut, String putOutDate, Connection conn) throws Exception {
		// UpdateBPDB must run first. It sets PutOutStatus to 1, and the counts of status-1 putouts
		// in UpdateBCDB then include this putout, so a count of exactly 1 means this is the first
		// disbursement.
		UpdateBPDB(putOut, putOutDate, conn);// Business_PutOut 需要更新状态以及放款日期
		UpdateBCDB(putOut, putOutDate, conn);
		UpdateLBRDB(putOut, putOutDate, conn);
		UpdateAIDB(putOut, putOutDate, conn);
	}

	/** 更新PutOut状态为1与实际放款日期 **/
	private void UpdateBPDB(BusinessPutOut putOut, String putOutDate, Connection conn) throws Exception {
		// The maturity is recalculated the same way as in insertLoanBalance, so the putout and
		// balance dates agree.
		String sql = " Update Business_PutOut Set PutOutDate = ?,PutOutStatus=? ,SendDate=?,MaturityDate=? Where SerialNo=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		String sMaturityDate = ""; // 到期日期
		sMaturityDate = DateTools.getMaturityDate(putOutDate, putOut.getLoanTermFlag(), putOut.getLoanTerm());
		ps.setString(1, putOutDate);
		ps.setString(2, "1");
		// SendDate is the disbursement date, two spaces, and the current time.
		ps.setString(3, putOutDate + "  " + StringFunction.getNow());
		ps.setString(4, sMaturityDate);
		ps.setString(5, putOut.getSerialNo());
		ps.execute();
		ps.close();
	}

	/** 更新Account_Info的放款状态为3 **/
	private void UpdateAIDB(BusinessPutOut putOut, String putOutDate, Connection conn) throws Exception {
		// The account row linked by PutOutNo gets status "3". The update touches no rows when none
		// is linked.
		String sql = " Update Account_Info Set PutOutStatus=?  Where PutOutNo=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, "3");
		ps.setString(2, putOut.getSerialNo());
		ps.execute();
		ps.close();
	}

	/** 更新合同表中 初次提款时的实际提款日和余额,更新实际提款金额 */
	private void UpdateBCDB(BusinessPutOut putOut, String putOutDate, Connection conn) throws Exception {
		// Adds this disbursement to the contract totals. It fills the contract dates on the first
		// disbursement and applies rules that depend on the putout type and the business type.
		String sql = "";
		PreparedStatement ps = null;
		ResultSet res = null;

		// 获取合同期限
		int iLoanTerm = 0;
		// The contract term stays 0 when no contract row is found.
		sql = "select LoanTerm from Business_Contract where SerialNo ='" + StringEscapeUtils.escapeSql(putOut.getContractSerialNo())
				+ "' ";
		ps = conn.prepareStatement(sql);
		res = ps.executeQuery();
		if (res.next()) {
			iLoanTerm = res.getInt("LoanTerm");
		}
		res.close();
		ps.close();

		// The contract maturity uses the contract's own term but the putout's term flag.
		String sMaturityDate = DateTools.getRelativeDate(putOutDate, putOut.getLoanTermFlag(), iLoanTerm);

		// 业务品种1130050取放款中的到期日
		if ("1130050".equals(putOut.getBusinessType())) {
			sMaturityDate = putOut.getMaturityDate();
		}
		//更新合同表的实际提款金额
		sql = " update Business_Contract set ActualPutOutSum = nvl(ActualPutOutSum,0) + ?,"
				+ " PutOutDate = (case when PutOutDate is null then ? else PutOutDate end ), "
				+ " MaturityDate = (case when MaturityDate is null then ? else MaturityDate end ) "
				+ " where SerialNo = ? ";
		ps = conn.prepareStatement(sql);
		ps.setDouble(1, putOut.getBusinessSum());
		ps.setString(2, putOutDate);
		ps.setString(3, sMaturityDate);
		ps.setString(4, putOut.getContractSerialNo());
		ps.execute();
		ps.close();
		
		// For types 1140130 and 1140140, PutOutDate is overwritten only when the contract has at
		// most one loan_balance row. That row is the one insertLoanBalance has just added on this
		// connection.
		if("1140130".equals(putOut.getBusinessType())||"1140140".equals(putOut.getBusinessType()))
		{
			PreparedStatement ps2 = null;
			ps2 = conn.prepareStatement("update Business_Contract set PutOutDate = ? " +
										" where SerialNo = ?");
			ps2.setString(1, putOutDate);
			ps2.setString(2, putOut.getContractSerialNo());
			PreparedStatement ps3 = conn.prepareStatement(" Select count(1) as iCount from loan_balance " +
														  " where contractserialno = ? ");
			ps3.setString(1, putOut.getContractSerialNo());
			ResultSet rs2 = ps3.executeQuery();
			int i = 0;
			if(rs2.next())
			{
				i = rs2.getInt("iCount");
			}
			// A count of 0 or 1 means this is the contract's first loan, so its PutOutDate becomes
			// this disbursement date.
			if(i<=1)
			{
				ps2.execute();
			}
			if(rs2 != null){rs2.close();}
			if(ps3 != null){ps3.close();}
			if(ps2 != null){ps2.close();}
		}

		// For putout type 050, the related credit contract is found through Relativecreditno. Its
		// dates are reset only on the first disbursement under any contract linked to it.
		if(putOut.getPutOutType().equals("050")){
			// 循环授信业务合同放款后，更新关联额度合同的合同期限
			int relativeLoanTerm = 0;
			String relativeSerialNo = "", relativeLoanTermFlag = "";
			ps = conn.prepareStatement("" +
					" Select Bc1.Serialno, Bc1.Loanterm, Bc1.Loantermflag " +
					" From Business_Contract Bc1, Business_Contract Bc" +
					" Where Bc1.Serialno = Bc.Relativecreditno" +
					" And Bc.Serialno = ?");
			ps.setString(1, putOut.getContractSerialNo());
			res = ps.executeQuery();
			if(res.next()){
				relativeSerialNo = res.getString("Serialno");
				relativeLoanTermFlag = res.getString("Loantermflag");
				relativeLoanTerm = res.getInt("LoanTerm");
			}
			res.close();
			ps.close();
			
			// Counts the status-1 putouts across every contract that names the same credit
			// contract. This putout is already counted because UpdateBPDB ran first.
			ps = conn.prepareStatement("" +
					" Select Count(1) as PutOutCount From Business_Contract Bc, Business_Putout Bp" +
					" Where Bc.Serialno = Bp.Contractserialno" +
					" And Bp.Putoutstatus = '1'" +
					" And Bc.Relativecreditno = ?");
			ps.setString(1, relativeSerialNo);
			res = ps.executeQuery();
			if(res.next()){
				// A count of exactly 1 means this is the first. The credit contract's maturity is
				// then this date plus the credit contract's own term.
				if(res.getInt("PutOutCount") == 1){
					String relativeMaturityDate = DateTools.getRelativeDate(putOutDate, relativeLoanTermFlag, relativeLoanTerm);

					PreparedStatement psUpdate = conn.prepareStatement("UPDATE BUSINESS_CONTRACT SET PUTOUTDATE = ?,MATURITYDATE =? WHERE SERIALNO = ?");
					// escapeSql only doubles single quotes, so a date string without quotes is
					// bound unchanged.
					psUpdate.setString(1,StringEscapeUtils.escapeSql(putOutDate));
					psUpdate.setString(2,StringEscapeUtils.escapeSql(relativeMaturityDate));
					psUpdate.setString(3,relativeSerialNo);
					psUpdate.executeUpdate();
					psUpdate.close();
				}
			}
			res.close();
			ps.close();
			
		}
		
	    // For type 050 combined with business type 1140150, the first disbursement on this
	    // contract sets both its dates and its credit window to run from the disbursement date to
	    // sMaturityDate.
	    if(putOut.getPutOutType().equals("050") && "1140150".equals(putOut.getBusinessType())){
            ps = conn.prepareStatement("Select Count(1) as PutOutCount From Business_Contract Bc, Business_Putout Bp" +
                    " Where Bc.Serialno = Bp.Contractserialno" +
                    " And Bp.Putoutstatus = '1'" +
                    " And Bc.Serialno = ?");
            ps.setString(1, putOut.getContractSerialNo());
            res = ps.executeQuery();
            if(res.next()){
                if(res.getInt("PutOutCount") == 1){
                    
                    PreparedStatement psUpdate = conn.prepareStatement("UPDATE BUSINESS_CONTRACT SET PUTOUTDATE = ?,MATURITYDATE =?,CREDITBEGINDATE=?,CREDITENDDATE=? WHERE SERIALNO = ?");
                    psUpdate.setString(1,StringEscapeUtils.escapeSql(putOutDate));
                    psUpdate.setString(2,StringEscapeUtils.escapeSql(sMaturityDate));
                    psUpdate.setString(3,StringEscapeUtils.escapeSql(putOutDate));
                    psUpdate.setString(4,StringEscapeUtils.escapeSql(sMaturityDate));
                    psUpdate.setString(5,putOut.getContractSerialNo());
                    psUpdate.executeUpdate();
                    psUpdate.close();
                }
            }
            res.close();
            ps.close();   
        }
		// A relative date from the flag "M" and the count 12. Only the type 040 branch below uses
		// it.
		String maturity = DateTools.getRelativeDate(putOutDate, "M", 12);
		// Type 040 always resets the credit window to start at the disbursement date and end at
		// the date above, and freezes the contract.
		if(putOut.getPutOutType().equals("040")){
			sql = " update Business_Contract set CreditBeginDate = ? ,CreditEndDate = ?, " +
					" FreezeFlag = '1' " +
					" where  SerialNo = ? ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, putOutDate);
			ps.setString(2, maturity);
			ps.setString(3, putOut.getContractSerialNo());
			ps.execute();
			ps.close();
		}
		
		// 如果为一次性放款，更新合同冻结标志为冻结
		if (putOut.getPutOutType().equals("010")||putOut.getPutOutType().equals("020")) {
			sql = " update Business_Contract set FreezeFlag = '1'  where SerialNo = ? and FreezeFlag is null ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, putOut.getContractSerialNo());
			ps.execute();
			ps.close();
		}
	}

	/** 写入借据关联信息（合同费用信息与逾期计数） **/
	private void UpdateLBRDB(BusinessPutOut putout, String putOutDate, Connection conn) throws SQLException{
		// 查询出合同中费用信息
		String sql = " select FeeType,FeeMethod,FareMoneyType,AccountExpenses from Business_Contract where SerialNo = ?";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, putout.getContractSerialNo());

		String sFeeType = "";
		String sFeeMethod = "";
		String sFareMoneyType = "";
		double dAccountExpenses = 0.0;

		ResultSet res = st.executeQuery();
		// A column that is null in the database gives null for the text fields and 0.0 for
		// AccountExpenses.
		if (res.next()) {
			sFeeType = res.getString("FeeType");
			sFeeMethod = res.getString("FeeMethod");
			sFareMoneyType = res.getString("FareMoneyType");
			dAccountExpenses = res.getDouble("AccountExpenses");
		}
		res.close();
		st.close();

		// 查询是否已经有记录，如果有先删除然后插入（以防止重入）
		String sSelectSql = "select PutOutNo from loanBalance_relative where PutOutNo=?";
		String sDeleteSql = "delete from loanBalance_relative where PutOutNo=? ";
		PreparedStatement psSelect = conn.prepareStatement(sSelectSql);
		psSelect.setString(1, putout.getSerialNo());
		PreparedStatement psDelete = conn.prepareStatement(sDeleteSql);
		ResultSet res2 = psSelect.executeQuery();

		if (res2.next()) {
			psDelete.setString(1, res2.getString("PutOutNo"));
			psDelete.execute();
		}

		res2.close();
		psSelect.close();
		psDelete.close();
		
		// The original rate float comes from the putout, all the overdue counters start at 0, and
		// IsBatchStatus is "1".
		PreparedStatement ps = conn.prepareStatement(" insert into loanBalance_relative(PutOutNo,ORIRateFloat,OverDays,addOverTerms,SeriesOverTerms,SeriesFloatNorTerm,SeriesNorTerm,FeeType,FeeMethod,FareMoneyType,Amount,IsBatchStatus)  values(?,?,?,?,?,?,?,?,?,?,?,?)");
		
		ps.setString(1,putout.getSerialNo());
		ps.setDouble(2,putout.getRateFloat());
		// The comments on the three columns name them. The next two counters are also set to 0.
		ps.setInt(3,0);//累计逾期天数
		ps.setInt(4,0);//累计逾期期数
		ps.setInt(5,0);//连续逾期期数
		ps.setInt(6,0);
		ps.setInt(7,0);
		ps.setString(8,sFeeType);
		ps.setString(9,sFeeMethod);
		ps.setString(10,sFareMoneyType);
		ps.setDouble(11,dAccountExpenses);
		ps.setString(12,"1");
		ps.execute();
		ps.close();
	}

	/**
	 * 提取表达式，并替换返回
	 */
	public static String getExpression(HashMap<String, AttributeField> hm, String expression) throws Exception {
		// A null or empty condition becomes "1=1", which the rule loops evaluate as true. A blank
		// rule field therefore matches every loan.
		if (expression == null || expression.equals("")) {
			return "1=1";
		}
		// A null map is rejected only after the empty check, so an empty expression still returns
		// "1=1" when the map is null.
		if (hm == null) {
			throw new Exception("=============！");
		}
		// Only fields whose status is true are substituted. The expression is upper-cased before
		// each replacement, so a placeholder such as #ORGID# is found only when getFieldID()
		// returns it in upper case, and an earlier substituted value is upper-cased as well.
		for (String key : hm.keySet()) {
			if (hm.get(key).isFieldStatus() != true) {
				continue;
			}
			// The field type picks which value is inserted. A type other than Integer, Double or
			// String throws, but only when the loop reaches that field.
			if (hm.get(key).getFieldType().equalsIgnoreCase("Integer")) {
				expression = expression.toUpperCase().replaceAll("#" + hm.get(key).getFieldID() + "#",
						String.valueOf(hm.get(key).getFieldIntegerValue()));
			} else if (hm.get(key).getFieldType().equalsIgnoreCase("Double")) {
				expression = expression.toUpperCase().replaceAll("#" + hm.get(key).getFieldID() + "#",
						String.valueOf(hm.get(key).getFieldDoubleValue()));
			} else if (hm.get(key).getFieldType().equalsIgnoreCase("String")) {
				expression = expression.toUpperCase().replaceAll("#" + hm.get(key).getFieldID() + "#",
						hm.get(key).getFieldStringValue());
			} else {
				throw new Exception("参数类型为" + hm.get(key).getFieldType() + "找不到对应参数类型！");
			}
			// The loop stops as soon as no # remains, so any later fields, including ones of an
			// unknown type, are never examined.
			if (expression.indexOf("#") < 0) {
				break;
			}
		}
		return expression;
	}
	
	private String getAccountNo(Connection conn) throws Exception
	{
		// StringTools supplies the next value of the sequence SEQ_CLEAN. LedgerDeal draws one
		// value per general-ledger row.
		String serialNo = StringTools.getSequence(conn, "SEQ_CLEAN");
		return serialNo;
	}
	
	private void UpdatePayPlanDC(BusinessPutOut putOut,LoanBalance lb, String putoutDate, Connection conn) throws Exception{
		// Reads the compensation amounts from the putout and writes them as a single repayment
		// status row. It then marks the putout and rewrites the balance row so that everything
		// falls due on the disbursement date.
		double dPayOverDueCorp = 0.0;
		double dPayInte = 0.0;
		double dPayInnerInteFine = 0.0;
		double dPayAmount = 0.0;
		double dPayOutInteFine = 0.0;
		String sLineID = "";
		String sOrgID = "";
		double dConsultFee = 0.0; //易达通咨询服务费
		// PayInte combines the inner interest, the DC inner and outer fines, the interest fine and
		// the outer fine from the putout row.
		PreparedStatement ps = conn.prepareStatement("select bp.overduebalance as PayOverDueCorp,(bp.payinnerinte+bp.dcpayinnerfine+bp.dcpayoutfine+bp.PayInteFine+bp.PayOutFine) as PayInte," +
				"bp.payamount1 as PayAmount,bp.payinnerintefine as PayInnerInteFine,bp.payoutintefine as PayOutInteFine," +
				"bp.lineid as LineID,bp.operateorgid as OrgID ,bp.consultfee from business_putout bp where bp.serialno=?");
		ps.setString(1, putOut.getSerialNo());
		ResultSet res = ps.executeQuery();
		if(res.next()){
			dPayOverDueCorp = DataConvert.toDouble(res.getString("PayOverDueCorp"));
			dPayInte = DataConvert.toDouble(res.getString("PayInte"));
			dPayInnerInteFine = DataConvert.toDouble(res.getString("PayInnerInteFine"));
			dPayOutInteFine = DataConvert.toDouble(res.getString("PayOutInteFine"));
			dPayAmount = DataConvert.toDouble(res.getString("PayAmount"));
			sLineID = DataConvert.toString(res.getString("LineID"));
			sOrgID = DataConvert.toString(res.getString("OrgID"));
			dConsultFee = DataConvert.toDouble(res.getString("consultfee"));
		}
		res.close();
		ps.close();
		
		// The row is written with term "1", ahead count "0", currency "RMB", grace period "5" and
		// payoff flag "0". Parameters 8, 12 and 13 are set below according to the mode.
		ps = conn.prepareStatement(" insert into loanback_status(putoutno,sterm,aheadnum,paydate,currency,graceperiod,payoverduecorp,payinte,payoffflag,orgid,payamount1,payoutintefine,payinnerintefine,consulefee)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?) ");
		
		ps.setString(1,putOut.getSerialNo());
		ps.setString(2, "1");
		ps.setString(3, "0");
		ps.setString(4, putOut.getPutOutDate());
		ps.setString(5, "RMB");
		ps.setString(6, "5");
		ps.setDouble(7, dPayOverDueCorp);
		ps.setString(9, "0");
		ps.setString(10, putOut.getOperateOrgID());
		ps.setDouble(11, dPayAmount);
		
		// In mode 1, both interest fines are folded into interest and the fine columns are zeroed.
		// For example, 100, 7 and 3 give interest 110 with both fines 0. Other modes keep the
		// three amounts separate.
		if ("1".equals(lb.getTransModle())) {
			ps.setDouble(8, NumberTools.round((dPayInte+dPayOutInteFine+dPayInnerInteFine),2));
			ps.setDouble(12, 0d);
			ps.setDouble(13, 0d);
		}else {
			ps.setDouble(8, dPayInte);
			ps.setDouble(12, dPayOutInteFine);
			ps.setDouble(13, dPayInnerInteFine);
		}
		ps.setDouble(14, dConsultFee);
		ps.execute();
		ps.close();
		
		// DcStatus becomes "1" on this putout.
		ps = conn.prepareStatement(" Update Business_PutOut Set DcStatus=? Where SerialNo=? ");
		ps.setString(1,"1");
		ps.setString(2, putOut.getSerialNo());
		ps.execute();
		ps.close();
		
		// CommonFlag is set to 1, and NextPayDate and MaturityDate both become the disbursement
		// date. This replaces the maturity that insertLoanBalanceDC calculated.
		ps = conn.prepareStatement(" Update Loan_Balance Set CommonFlag=?,NextPayDate=?,MaturityDate=?,OverdueBalance=?,PayInte=?,PayOutInteFine=?,PayInnerInteFine=?,PayAmount1=? Where PutOutNo=? ");
		ps.setString(1,"1");
		ps.setString(2, putoutDate);
		ps.setString(3, putoutDate);
		ps.setDouble(4, dPayOverDueCorp);
		// The same mode-1 folding is applied as on the status row, so Loan_Balance and
		// loanback_status hold matching interest and fine amounts.
		if ("1".equals(lb.getTransModle())) {
			ps.setDouble(5, NumberTools.round((dPayInte+dPayOutInteFine+dPayInnerInteFine),2));
			ps.setDouble(6, 0d);
			ps.setDouble(7, 0d);
		}else {
			ps.setDouble(5, dPayInte);
			ps.setDouble(6, dPayOutInteFine);
			ps.setDouble(7, dPayInnerInteFine);
		}
		ps.setDouble(8,dPayAmount);
		ps.setString(9, putOut.getSerialNo());
		ps.execute();
		ps.close();
	}
}
