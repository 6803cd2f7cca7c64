/*
 * Posts repayments for the installments due on the accounting date, taking only loans with status
 * '0' or '1' and writing one repayment bill per installment with a positive amount due. Each row's
 * due and paid amounts, plus the loan's balance record, go into a parameter map. CalcLoanPay turns
 * that map into a bill, an installment status update and a loan balance update, and LedgerDeal
 * then books the ledger entries. The writers are opened before the loop and flushed and committed
 * together every 500 bills and once at the end, so one commit covers bills, statuses, balances and
 * ledger rows alike.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 逾期还款批量处理：按还款日期读取应还记录，依次分摊实还金额，生成还款流水并处理台账
 */
public class TransPay2 extends TransProvider{
	
	/**
	 * Shorthand that runs the batch with return channel "10".
	 */
	public void BatchPayAcc(String TransNo,
							String AccDate,
							Connection conn) throws Exception{
		BatchPayAcc(TransNo, AccDate, "10", conn);
	}
	/**
	 * 批量处理逾期还款
	 * @throws Exception 
	 * 
	 * */
 	public void BatchPayAcc(	String TransNo,
 								String AccDate,
 								String returnChannel,
 								Connection conn ) throws Exception {
 		
 				//变量声明及定义
				String sQuery1 = "",sQuery2 = "", sBillNo = "";
				String sPreNo = "", sSerialNo = "";
				//本金
				double dbPayCorp=0,dbPayOverdueCorp=0,dbPayCurrentCorp=0,dbPayDefaultCorp=0,dbPayAmount1=0;
				//利息
				double dbPayInte=0,dbPayInnerInte=0,dbPayOutInte=0;
				//逾期和本金罚息
				double dbPayInnerInteFine=0, dbPayOutInteFine=0;
				//实收金额
				double dbCorpBalance=0,dbInteBalance=0;
				double dbActualOverdueCorp=0,dbActualInte=0;
				double dbActualInnerInte=0,dbActualOutInte=0;
				double dbActualInnerInteFine=0,dbActualOutInteFine=0;
				double dbActualPayAmount1=0;
				
				String dbDeductAccNo ="";
				PreparedStatement psSelect1=null, psSelect2=null;
				ResultSet rsSelect = null;
				
				double dbRemainGetMoney=0;
				
				int iCount=0;
				ArrayList<String> pbillnoList = new ArrayList<String>();
				
				
				
				String sBillDate = DateTools.getStringDate(AccDate);
				// Starting sequence comes from NumberTools.getMaxNo over Back_Bill.BillNo for this
				// date. Each generated bill increments it before use, so the first bill of the run
				// gets iSeq+1.
				int iSeq = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillDate, 8, conn);
				
				//实例化实体对象		
				LedgerDetail  objDetail    = new LedgerDetail();
				LedgerGeneral objGeneral   = new LedgerGeneral();
				
				BackBill objBack=new BackBill();
				BackBill objUpBack=new BackBill();
				
				LoanBackStatus objStatus=new LoanBackStatus();
				
				LoanBalance objBalance=new LoanBalance();
				//开启记录集
				objBack.OpenInsertBackBill(conn);
				objUpBack.OpenUpdateBackBill(conn);
				objStatus.OpenUpdateSql(conn);
				objBalance.OpenUpdateLoanBalance(conn);
				objDetail.OpenInsertLedgerDetail(conn);
				objGeneral.OpenUpAndInLedgerGeneral(conn);
				
				//*************************** 逾期业务 ***********************************//
				//根据业务执行日期，从应还记录集
				sQuery1= "Select *  " +
						"From Loan_Balance " +
						"Where PutOutNo = ? ";
					
				// Due rows come from the installment table joined to the loan balance. Only loans
				// with status '0' or '1' are read, and no ordering is requested.
				sQuery2= "select * " +
						"from loanback_status ls,loan_balance lb " +
						"where ls.putoutno=lb.putoutno " +
						"and lb.loanstatus in ('0','1') " +
						"and ls.paydate=? ";
				
				psSelect1 = conn.prepareStatement(sQuery1);
				psSelect2 = conn.prepareStatement(sQuery2);
				psSelect2.setString(1, AccDate);
				rsSelect = psSelect2.executeQuery();
				
				try {
					while ( rsSelect.next() ){
						//业务流水号
						String PutOutNo = rsSelect.getString("PutOutNo");
						
						// The loan's balance row is reloaded only when PutOutNo differs from the
						// previous row's. Consecutive rows of the same loan therefore share
						// objBalance, including the changes CalcLoanBalance made for the earlier
						// row. If no balance row is found, objBalance keeps whatever it already
						// held.
						if ( sPreNo.equals("") || sPreNo.equals(PutOutNo)==false ) {
							//获取该笔放款的放款信息
							psSelect1.setString(1, PutOutNo);
							ResultSet rs1 = psSelect1.executeQuery();
							if ( rs1.next() ) {
								objBalance.SetLoanBalance(rs1);
							}
							rs1.close();
							sPreNo = PutOutNo;
						}
						
						HashMap<String,AttributeField> inputPara = new HashMap<String,AttributeField>();
						
						//获取还款分期相关参数
						dbPayOverdueCorp=rsSelect.getDouble("PayOverdueCorp");//应还逾期本金
						dbActualOverdueCorp=rsSelect.getDouble("ActualOverdueCorp");//实还逾期本金
						dbPayInte=rsSelect.getDouble("PayInte");//应还利息
						dbPayCurrentCorp=rsSelect.getDouble("PayCurrentCorp");//应还正常本金
						dbActualInte=rsSelect.getDouble("ActualInte");//实还利息
						dbPayInnerInte=rsSelect.getDouble("PayInnerInte");//应还表内欠息
						dbActualInnerInte=rsSelect.getDouble("ActualInnerInte");//实还表内欠息
						dbPayOutInte=rsSelect.getDouble("PayOutInte");//应还表外欠息
						dbActualOutInte=rsSelect.getDouble("ActualOutInte");//实还表外欠息
						dbPayInnerInteFine=rsSelect.getDouble("PayInnerInteFine");//应还表内欠息罚息
						dbActualInnerInteFine=rsSelect.getDouble("ActualInnerInteFine");//实还表内欠息罚息
						dbPayOutInteFine=rsSelect.getDouble("PayOutInteFine");//应还表外欠息罚息
						dbActualOutInteFine=rsSelect.getDouble("ActualOutInteFine");//实还表外欠息罚息
						dbPayAmount1=rsSelect.getDouble("PayAmount1");//应还本息合计
						dbActualPayAmount1=rsSelect.getDouble("ActualPayAmount1");//实还合计
						
						dbDeductAccNo = rsSelect.getString("DeductAccNo");
						
						//余下实收部分
						double dbCorpBalanceResidue = dbActualPayAmount1;
						double dbOutInteFineResidue = dbActualOutInteFine;
						double dbInnerInteFineResidue = dbActualInnerInteFine;
						double dbOutInteResidue = dbActualOutInte; //实还表内外利息
						double dbInnerInteResidue = dbActualInnerInte;
						double dbInteResidue = dbActualInte;
						double dbOverdueCorpResidue = dbActualOverdueCorp;//实还逾期本金
						
						//封装相关信息，计算部分参数
						inputPara = SetInputPara(inputPara,"LoanTerm",objBalance.getLoanTerm());
						inputPara = SetInputPara(inputPara,"BusinessType",objBalance.getBusinessType());
						inputPara = SetInputPara(inputPara,"PayCurrentCorp",dbPayCurrentCorp);
						inputPara = SetInputPara(inputPara,"PayInte",dbPayInte);
						inputPara = SetInputPara(inputPara,"ActualCurrentCorp",rsSelect.getDouble("ActualCurrentCorp"));
						inputPara = SetInputPara(inputPara,"PayDefaultCorp",rsSelect.getDouble("PayDefaultCorp"));
						inputPara = SetInputPara(inputPara,"PayInnerInte",dbPayInnerInte);
						inputPara = SetInputPara(inputPara,"ActualDefaultCorp",rsSelect.getDouble("ActualDefaultCorp"));
						inputPara = SetInputPara(inputPara,"PayOverdueCorp",dbPayOverdueCorp);
						inputPara = SetInputPara(inputPara,"PayOutInte",dbPayOutInte);
						inputPara = SetInputPara(inputPara,"PayInnerInteFine",dbPayInnerInteFine);
						inputPara = SetInputPara(inputPara,"PayOutInteFine",dbPayOutInteFine);
						inputPara = SetInputPara(inputPara,"OrgID",objBalance.getOrgID());
						inputPara = SetInputPara(inputPara,"GracePeriod",objBalance.getGracePeriod());
						inputPara = SetInputPara(inputPara,"TransNo",TransNo);
						// Bill type "12" and deduct type "B" are the same for every bill from this
						// batch.
						inputPara = SetInputPara(inputPara,"BillType","12");//还款流水类型
						inputPara = SetInputPara(inputPara,"AccDate",AccDate);
						inputPara = SetInputPara(inputPara,"DeductType","B");//扣划类型
						inputPara = SetInputPara(inputPara,"ReturnChannel",returnChannel);
						inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
						inputPara = SetInputPara(inputPara,"STerm",rsSelect.getInt("STerm"));
						inputPara = SetInputPara(inputPara,"AheadNum",rsSelect.getInt("AheadNum"));
						inputPara = SetInputPara(inputPara,"PayDate",rsSelect.getString("PayDate"));
						inputPara = SetInputPara(inputPara,"Currency",objBalance.getCurrency());
						inputPara = SetInputPara(inputPara,"PayAmount1",dbPayAmount1);
						inputPara = SetInputPara(inputPara,"BankCodeNo",objBalance.getBankCodeNo());
						inputPara = SetInputPara(inputPara,"CustomerType",objBalance.getCustomerType());
						inputPara = SetInputPara(inputPara,"DisDate",objBalance.getDisDate());
						
						//应还合计大于0时才生成还款流水
						if ( dbPayAmount1 > 0 ) {
							++iSeq;
							sBillNo = sBillDate + NumberTools.lPad(iSeq, 8, '0');
							sSerialNo = TransNo + sBillNo;
						}else{
							continue;
						}
						
						//若应还金额大于实还金额，差额依次分摊到各项实还
						if(dbPayAmount1 > dbActualPayAmount1){
							dbRemainGetMoney = dbPayAmount1 - dbActualPayAmount1;
							inputPara = SetInputPara(inputPara,"ActualPayAmount1",dbActualPayAmount1);
						}else{
							inputPara = SetInputPara(inputPara,"ActualPayAmount1",dbPayAmount1);
							dbRemainGetMoney = 0;
						}
						
						// The shortfall is applied in a fixed order: off-balance interest fine,
						// on-balance interest fine, off-balance interest, on-balance interest,
						// interest, then overdue principal, and each item takes at most its
						// residue. For example, a shortfall of 400 against residues 50, 0, 100, 0,
						// 200, 30 gives exactly those amounts and leaves 20 unassigned. A
						// shortfall of 120 gives 50, 0, 70 and 0 for the rest.
						if(dbRemainGetMoney > dbOutInteFineResidue){
							inputPara = SetInputPara(inputPara,"ActualOutInteFine",dbOutInteFineResidue);
							dbRemainGetMoney -= dbOutInteFineResidue;
						}else{
							inputPara = SetInputPara(inputPara,"ActualOutInteFine",dbRemainGetMoney);
							dbRemainGetMoney = 0;
						}
						
						if(dbRemainGetMoney > dbInnerInteFineResidue){
							inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dbInnerInteFineResidue);
							dbRemainGetMoney -= dbInnerInteFineResidue;
						}else{
							inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dbRemainGetMoney);
							dbRemainGetMoney = 0;
						}
						
						if(dbRemainGetMoney > dbOutInteResidue){
							inputPara = SetInputPara(inputPara,"ActualOutInte",dbOutInteResidue);
							dbRemainGetMoney -= dbOutInteResidue;
						}else{
							inputPara = SetInputPara(inputPara,"ActualOutInte",dbRemainGetMoney);
							dbRemainGetMoney = 0;
						}
						
						if(dbRemainGetMoney > dbInnerInteResidue){
							inputPara = SetInputPara(inputPara,"ActualInnerInte",dbInnerInteResidue);
							dbRemainGetMoney -= dbInnerInteResidue;
						}else{
							inputPara = SetInputPara(inputPara,"ActualInnerInte",dbRemainGetMoney);
							dbRemainGetMoney = 0;
						}
						
						if(dbRemainGetMoney > dbInteResidue){
							inputPara = SetInputPara(inputPara,"ActualInte",dbInteResidue);
							dbRemainGetMoney -= dbInteResidue;
						}else{
							inputPara = SetInputPara(inputPara,"ActualInte",dbRemainGetMoney);
							dbRemainGetMoney = 0;
						}
						
						if(dbRemainGetMoney > dbOverdueCorpResidue){
							dbRemainGetMoney -= dbOverdueCorpResidue;
							inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dbOverdueCorpResidue);
						}else{
							inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dbRemainGetMoney);
							dbRemainGetMoney = 0;
						}
						
						
						inputPara = SetInputPara(inputPara,"BillNo",sBillNo,false);
						inputPara = SetInputPara(inputPara,"SerialNo",sSerialNo,false);
						inputPara = SetInputPara(inputPara,"DeductAccNo",dbDeductAccNo,false);
						// The loan balance passed to the calculators is normal plus overdue
						// balance as held before CalcLoanBalance changes objBalance for this row.
						inputPara = SetInputPara(inputPara,"LoanBalance",objBalance.getNormalBalance()+objBalance.getOverDueBalance(),false);
						
						CalcLoanPay calcLoanPay = new CalcLoanPay();
						//将相关参数的值写入还款流水信息以及更新还款状态信息
						calcLoanPay.CalcBackBill(inputPara, objBack);
						calcLoanPay.CalcLoanBackStatus(inputPara, objStatus);
						calcLoanPay.CalcLoanBalance(inputPara, objBalance);
						
						//对台账进行处理，登记还款流水及贷款余额实体
						LedgerDeal(objDetail,objGeneral,inputPara,register("BackBill", objBack).register("LoanBalance", objBalance));
						//向数据库中添加数据
						objBack.InsertBackBill();
						objStatus.UpdateSql();
						objBalance.UpdateLoanBalance();
						
						// pbillnoList collects the bill numbers written since the last flush, for
						// batchUpdateInteFine.
						pbillnoList.add(sBillNo);
						iCount++;
						
						// Every 500 bills the writers are flushed and committed.
						// batchUpdateInteFine runs after objBack.executeBatch, so the bills it
						// receives have already been sent, and the list is cleared only after the
						// commit.
						if(iCount>=500){
							iCount=0;
							objBack.executeBatch();
							objStatus.executeBatch();
							objBalance.executeBatch();
							objDetail.executeBatch();
							objGeneral.executeBatch();
							objUpBack.batchUpdateInteFine(pbillnoList, conn);
							conn.commit();
							pbillnoList.clear();
						}
					}
					
					// Flushes the remainder after the loop (fewer than 500 bills, possibly none)
					// in the same order as the periodic flush, then commits.
					objBack.executeBatch();
					objStatus.executeBatch();
					objBalance.executeBatch();
					objDetail.executeBatch();
					objGeneral.executeBatch();
					objUpBack.batchUpdateInteFine(pbillnoList, conn);
					pbillnoList.clear();
				
					conn.commit();
					
					// The writers and both query statements are closed only on this successful
					// path.
					objBack.close();
					objUpBack.close();
					objStatus.close();
					objBalance.close();
					objDetail.close();
					objGeneral.close();
					
					rsSelect.close();
					psSelect1.close();
					psSelect2.close();
				}catch(Exception ex){
					// Rollback undoes only the work done since the last periodic commit, and the
					// exception is rethrown to the caller.
					conn.rollback();
					throw ex;
				}
		}
	
		
}
