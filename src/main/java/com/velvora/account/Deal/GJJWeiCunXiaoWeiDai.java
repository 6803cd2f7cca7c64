/*
 * Runs the day-end processing of one loan bill whose BillStatus is '0'. It builds a parameter map
 * from the back_bill row plus fixed loan defaults, and lets CalcLoanPay recompute the bill into a
 * BackBill updater. If the contract has no general-ledger rows yet, it seeds ledger_general from
 * the subject list. It then passes the map to the inherited LedgerDeal with the bill registered.
 * Bill updates and ledger postings are executed together at the end, after which
 * UpdateLedgerGeneral reprocesses the contract's general ledger, all on the caller's connection.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 准备金提取并核销为待营业生成总账
 */
public class GJJWeiCunXiaoWeiDai extends TransProvider{
	
	/**
	 * 日终日期计算
	 * @param sLSh
	 * @param sZhh
	 * @param sKJrq
	 * @param conn
	 * @throws Exception
	 */
	public void HandDayEndCalAcc(String sLSh, String sZhh, String sKJrq,
			Connection conn) throws Exception {
			
		String sPutOutNo = "";//业务合同流水号
		LedgerDetail ledgerdetail=new LedgerDetail();    //台账登记薄       
		LedgerGeneral ledgergeneral=new LedgerGeneral(); //总账登记薄
		BackBill bb = new BackBill();
		// All three writers are opened before the bill query, so the work queued inside the if
		// block uses them. They are closed at the end whether or not a bill was found.
		bb.OpenUpdateBackBill(conn);
		ledgerdetail.OpenInsertLedgerDetail(conn);  //账登记薄
		ledgergeneral.OpenUpAndInLedgerGeneral(conn); //总账登记薄
		
		// Only bills in status '0' are processed. When none matches, the method only closes its
		// resources and writes nothing.
		PreparedStatement pst = conn.prepareStatement("Select * FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");  //账务状态
		pst.setString(1, sZhh);
		ResultSet rs = pst.executeQuery();
		if(rs.next()){
			String sSerialNo = sLSh+sZhh;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo", sLSh);
			input = SetInputPara(input, "BillNo", sZhh);
			input = SetInputPara(input, "SerialNo", sSerialNo);//业务流水号
			input = SetInputPara(input, "AccDate", sKJrq);//会计日期
			// Apart from the identifiers, bill type, org and amounts read from the row, every
			// value in this map is a constant. So each bill is processed with the same deduction
			// type, term, currency, business type and subtypes.
			input = SetInputPara(input, "DeductType", "S");//扣款方式：自动
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));//业务合同号
			input = SetInputPara(input, "STerm", "1");//还款间隔:月
			input = SetInputPara(input, "AheadNum", "0");//提前还款期数
			input = SetInputPara(input, "BillType", rs.getString("BillType"));//借据类型
			input = SetInputPara(input, "PayDate", sKJrq);//实际还款日期
			input = SetInputPara(input, "AccountFlag", "0");//转账科目标志
			input = SetInputPara(input, "Currency", "RMB");//币种
			input = SetInputPara(input, "OrgID", rs.getString("OrgID"));//机构号
			input = SetInputPara(input, "LoanTerm", "12");//期数
			input = SetInputPara(input, "BusinessType", "1200110");//业务品种：自营贷款-银行信贷资产转让资金
			input = SetInputPara(input, "DisDate", sKJrq);//发放日期
			input = SetInputPara(input, "GracePeriod", "0");//期内宽限期
			input = SetInputPara(input, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"));//应还本金
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));//应还利息
			input = SetInputPara(input, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"));//实还本金
			input = SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));//实还利息
			input = SetInputPara(input, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"));//应还逾期本金
			input = SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"));//应还表内逾期利息
			input = SetInputPara(input, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"));//实还逾期本金
			input = SetInputPara(input, "ActualInnerInte", rs.getDouble("ActualInnerInte"));//逾期表内实还利息
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));///应还表外本金
			input = SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"));//应还表外利息
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));//实还表外本金
			input = SetInputPara(input, "ActualOutInte", rs.getDouble("ActualOutInte"));//实还表外利息
			input = SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));//应收表内罚息
			input = SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"));//应收表外罚息
			input = SetInputPara(input, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));//实收表内罚息
			input = SetInputPara(input, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));//实收表外罚息
			input = SetInputPara(input, "BusinessSubType", "100000000000");//业务子品种：自营个人住房贷款、二手住房贷款
			input = SetInputPara(input, "CustomerType", "03");//客户类型：默认为个人，为了放入总账
            input = SetInputPara(input, "BusinessKind", "0");//业务大类：0-自营住房贷款
            input = SetInputPara(input, "LoanFeeType", "2000000");//贷款业务费用类型
            input = SetInputPara(input, "HouseType", "4000000");//住房面积类型
            input = SetInputPara(input, "Purpose", "3000000");//资金用途

			// A BillType of "140" sets BankFlag to "1" (repayment through this bank); every other
			// bill type gets "0".
			if("140".equals(getStringInputPara(input, "BillType"))){
				input = SetInputPara(input, "BankFlag", "1");//本行（"1"）还款
			}else{
				input = SetInputPara(input, "BankFlag", "0");//他行（"0"）还款 							
			}

            //归还当天日期还款
            CalcLoanPay cal=new CalcLoanPay();
			// Recomputes the bill from the map into bb. Its queued writes are executed by
			// bb.executeBatch only after LedgerDeal has run.
			cal.CalcBackBill(input, bb);
            
			bb.UpdateBackBill();
			
			//该合同尚无总账记录时，按科目生成总账
			int recordNum=0;
			// Only the existence of a row matters, so recordNum ends as either 0 or 1.
			PreparedStatement sPrepareStatement = conn.prepareStatement("Select 1 from ledger_general where PutOutNo = ? ");
			sPrepareStatement.setString(1,getStringInputPara(input, "PutOutNo"));
			ResultSet sResultSet =   sPrepareStatement.executeQuery();
			if(sResultSet.next()){
				recordNum=recordNum+1;
			}
			sResultSet.close();
			sPrepareStatement.close();

			// Seeding runs only for a contract with no general-ledger rows. It inserts one row per
			// subject returned by CreateLedger.getLedgerSubjectList, using that subject's debit
			// and credit amounts as balances.
			if(recordNum==0){
				LedgerGeneral ledgergeneral28 = new LedgerGeneral();
				ledgergeneral28.OpenUpAndInLedgerGeneral(conn);  //总账登记薄
				ArrayList<LedgerDetail> sLedgeArrayList= new ArrayList<LedgerDetail>();
				LedgerDetail sledgerdetail=new LedgerDetail();
				sLedgeArrayList=CreateLedger.getLedgerSubjectList(input);
				for (int i=0;i<sLedgeArrayList.size();i++)   //循环科目
				{
					sledgerdetail=sLedgeArrayList.get(i);
					ledgergeneral28.setPutOutNo(sledgerdetail.getPutOutNo());   //业务合同流水号
					ledgergeneral28.setAccountNo(sledgerdetail.getAccountNo()); //台账号
					ledgergeneral28.setSubjectNo(sledgerdetail.getSubjectNo()); //科目号
					ledgergeneral28.setSubjectName(sledgerdetail.getSubjectname());//科目名称
					ledgergeneral28.setCurrency(sledgerdetail.getCurrency());//币种
					ledgergeneral28.setDebitBalance(sledgerdetail.getDebitAmt());//借方余额
					ledgergeneral28.setCreditBalance(sledgerdetail.getCreditAmt()); //贷方余额
					ledgergeneral28.setOrgID(sledgerdetail.getOrgID());  //机构号
					//生成总账流水号	
					ledgergeneral28.setSerialNo(getAccountNo(conn));
					ledgergeneral28.setDirection(sledgerdetail.getLoanWay());
					ledgergeneral28.InsertLedgerGeneral(); //插入总账登记簿
				}
				 
				 // This batch is executed at once, before LedgerDeal, so the seeded rows are
				 // already in ledger_general when the main batches below run.
				 ledgergeneral28.executeBatch();
				 ledgergeneral28.close();
			}
			
            
            // Unlike the two write-off transactions, here the bill object is registered, so
            // LedgerDeal receives the recalculated bb.
            LedgerDeal(ledgerdetail, ledgergeneral, input, register("BackBill", bb).register("LoanBalance", null));
            
            //批量执行
            bb.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            
            // The bill, detail and general batches have all been executed by now, so
            // HandLedgerGeneral sees this day's postings for the contract.
            UpdateLedgerGeneral hlg = new UpdateLedgerGeneral();            
            hlg.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);

		}
		
		bb.close();	
		ledgerdetail.close();
		ledgergeneral.close();
		
		if(rs!=null) rs.close();
		if(pst!=null) pst.close();
	}
	
	//从序列SEQ_CLEAN获取总账流水号
	private String getAccountNo(Connection cn) throws Exception {
			// Returns the next value of the SEQ_CLEAN sequence as the general-ledger serial
			// number.
			String accountNo_20 = StringTools.getSequence(cn, "SEQ_CLEAN");

			return accountNo_20;
		}
			
	}
