/*
 * Executes an approved early-repayment reduction bill and marks the bill as processed. run looks
 * up the back_bill_reduce row for BillNo and PutOutNo. When its BillType is "15" (full early
 * repayment), it copies the bill's amounts into a map, fetches a term number if ActualConsultFee
 * is positive, and passes everything to TransPayReduce.RepayLoanReduceMulAcc on the same
 * connection. It then sets billstatus '1', commits or rolls back itself, and returns "S" or "F".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransPayReduce;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 提前还款审批通过后，按减免单据执行提前还款并更新单据状态
 */
public class TransReduceLoanInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String BillNo = DataConvert.toString((String)this.getAttribute("BillNo"));//BillNo
		// 交易日期
		String AccDate = DataConvert.toString((String)this.getAttribute("AccDate"));//AccDate
		String PutOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo"));
		//异常状态描述
		String errorInfo = "";
		// Null inputs become empty strings before they are bound as query parameters.
		if(BillNo == null) BillNo = "";
		if(PutOutNo == null) PutOutNo = "";
		if(AccDate == null) AccDate = "";
		//执行结果
		boolean bExecResult = false;
		String sBillNo ="";
		String sPutOutNo="";
		String sTransType="";
		String sTransCode="";
		String sBalanceType="";
		double dPayCorpus=0.0;
		double dPayInte=0.0;
		double dPayAmount1=0.0;
		double dPayInnerInteFine=0.0;
		double dPayOutInteFine=0.0;
		double dActualOutInteFine=0.0;
		double dActualInnerInteFine=0.0;
		double dFreePayAmount=0.0;
		double dFreePayCorp=0.0;
		double dFreePayInte=0.0;
		double dFreeBankPayCorp=0.0;
		double dFreeBankPayInte=0.0;
		String sResult = "";
		String sql = "";
		ResultSet rs1 = null;
		PreparedStatement ps1 = null;
		ASResultSet rs2 = null;
		
		try 
		{
			try
			{
				ps1 = Sqlca.conn.prepareStatement("select PayOverdueCorp,PayInte,PayAmount1,PayInnerInteFine,PayOutInteFine,ActualOutInteFine,ActualInnerInteFine,FreePayAmount,FreePayInte,FreePayCorp,FreeBankPayCorp,FreeBankPayInte, "
						+ "bb.billtype as BillType,Transchannel,accuser,PoundAge,ActualConsultFee,freedcinnerfine,freedcoutfine,PayInnerInte,PayOutInte "
						+ " from back_bill_reduce bb where  bb.billno=? and bb.putoutno=? ");
				ps1.setString(1, BillNo);
				ps1.setString(2, PutOutNo);
				rs1 = ps1.executeQuery();
				// Only the first matching bill row is used. With no row the repayment is skipped,
				// but the status update below still runs.
				if(rs1.next())
				{
					
					String sAccType = DataConvert.toString(rs1.getString("BillType"));//提前还款类型
					//贷款剩余本金的处理(自由还款)----定额还款
					double dFreePayAmount1=DataConvert.toDouble(rs1.getString("FreePayAmount"));//剩余本息还款
					double dFreePayCorp1=DataConvert.toDouble(rs1.getString("FreePayCorp"));//剩余本金还款
					double dFreePayInte1=DataConvert.toDouble(rs1.getString("FreePayInte"));//剩余利息还款
					double dFreeBankPayCorp1=DataConvert.toDouble(rs1.getString("FreeBankPayCorp"));//银行自编号剩余本金还款
					double dFreeBankPayInte1=DataConvert.toDouble(rs1.getString("FreeBankPayInte"));//银行自编号剩余利息还款
					
					//贷款不剩余本金的处理(自由还款)----全额提前还款
					double dPayOverdueCorp1=DataConvert.toDouble(rs1.getString("PayOverdueCorp"));//还款本金
					double dPayInte1=DataConvert.toDouble(rs1.getString("PayInte"));//还款利息
					double dPayAmount=DataConvert.toDouble(rs1.getString("PayAmount1"));//还款金额
					double dPayInnerInteFine1=DataConvert.toDouble(rs1.getString("PayInnerInteFine"));//内部利息罚息
					double dPayOutInteFine1=DataConvert.toDouble(rs1.getString("PayOutInteFine"));//外部利息罚息
					double dActualOutInteFine1=DataConvert.toDouble(rs1.getString("ActualOutInteFine"));//外部利息罚息
					double dActualInnerInteFine1=DataConvert.toDouble(rs1.getString("ActualInnerInteFine"));//内部利息罚息
					
					sTransType = rs1.getString("Transchannel");
					
					String sAccUser = rs1.getString("accuser");
					double dPoundAge = DataConvert.toDouble(rs1.getString("PoundAge"));
					//安心费
					double dFreeAnXinFee = DataConvert.toDouble(rs1.getString("ActualConsultFee"));

					double dFreedcOutfine=DataConvert.toDouble(rs1.getString("freedcoutfine"));
					double dFreedcInnerfine=DataConvert.toDouble(rs1.getString("freedcinnerfine"));
					
					double dPaydcInnerfine=DataConvert.toDouble(rs1.getString("PayInnerInte"));
					double dPaydcOutfine=DataConvert.toDouble(rs1.getString("PayOutInte"));
					
					int iTerm = 0;
					HashMap retData = new HashMap();
		
					// Only bill type "15" triggers a repayment; other types go straight to the
					// status update.
					if(sAccType.equals("15"))//全额提前还款
					{
						// Several map keys differ from their column names: PayCorp holds
						// PayOverdueCorp, APayAmount holds FreePayAmount, and PaydcInnerfine and
						// PaydcOutfine hold the PayInnerInte and PayOutInte columns.
						retData.put("PayCorp", dPayOverdueCorp1);//还款本金
						retData.put("PayInte", dPayInte1);//还款利息
						retData.put("PayAmount", dPayAmount);//还款金额
						retData.put("InnerFine", dPayInnerInteFine1);//内部罚息
						retData.put("OutFine", dPayOutInteFine1);//外部罚息
						retData.put("AOutFine", dActualOutInteFine1);//外部罚息
						retData.put("AInnerFine", dActualInnerInteFine1);//内部罚息
						retData.put("APayAmount", dFreePayAmount1);//剩余本息还款
						retData.put("FreePayCorp", dFreePayCorp1);//剩余还款本金
						retData.put("FreePayInte", dFreePayInte1);//剩余还款利息
						retData.put("FreeBankPayCorp", dFreeBankPayCorp1);//银行自编号剩余本金还款
						retData.put("FreeBankPayInte", dFreeBankPayInte1);//银行自编号剩余利息还款
						retData.put("PoundAge", dPoundAge);
						retData.put("FreeAnXinFee", dFreeAnXinFee);
						retData.put("FreedcOutfine", dFreedcOutfine);
						retData.put("FreedcInnerfine", dFreedcInnerfine);
						retData.put("PaydcOutfine", dPaydcOutfine);
						retData.put("PaydcInnerfine", dPaydcInnerfine);  			
						
						// The term is looked up only when ActualConsultFee is above zero;
						// otherwise iTerm is passed on as 0.
						if(dFreeAnXinFee>0) 
						{
							sql = "select ls.sterm  from  loanback_status ls  where ls.aheadnum>0 "
								+ " and ls.putoutno=?";
							PreparedStatement psTerm = Sqlca.conn.prepareStatement(sql);
							psTerm.setString(1, PutOutNo);
							ResultSet rsTerm = psTerm.executeQuery();
							// Takes sterm from the first loanback_status row of this loan whose
							// aheadnum is above zero; when there is no row, null is handed to
							// DataConvert.toInt.
							iTerm = DataConvert.toInt(rsTerm.next() ? rsTerm.getString(1) : null);
							rsTerm.close();
							psTerm.close();
						}
						TransPayReduce tpr = new TransPayReduce();
						// The repayment is handed Sqlca.conn and Sqlca, so its writes on that
						// connection fall under the commit or rollback below.
						tpr.RepayLoanReduceMulAcc(PutOutNo, retData, sAccUser, AccDate, sTransType, iTerm, Sqlca.conn,Sqlca);
						
					}
				}

				// The status update is keyed by BillNo alone, while the query also matched
				// PutOutNo.
				sql = "update back_bill_reduce bb set bb.billstatus='1' where bb.billno=?";
				PreparedStatement psUpdate = Sqlca.conn.prepareStatement(sql);
				psUpdate.setString(1, BillNo);
				psUpdate.executeUpdate();
				psUpdate.close();
				bExecResult = true;
			}
			finally
			{
				
				// Statements and result sets are closed before the transaction is ended.
				if(rs1 != null)
				{
					rs1.close();
				}

				if(ps1 != null)
				{
					ps1.close();
				}

				if(rs2 != null)
				{
					rs2.close();
				}
				
				// Any exception in the body leaves bExecResult false, so the work is rolled back
				// and sResult becomes "F" before the exception reaches the outer catch.
				if (bExecResult)
				{
					Sqlca.conn.commit();
					sResult = "S";
				} 
				else 
				{
					Sqlca.conn.rollback();
					sResult = "F";
				}
			}
		}
		catch (Exception e) 
		{
			// The outer catch rolls back again, logs the exception and swallows it, so callers see
			// a returned code rather than an exception. sResult stays empty only if the finally
			// block itself failed before setting it.
			Sqlca.conn.rollback();
			e.printStackTrace();
			System.out.println("提前还款失败："+e.getMessage());
		}
		return sResult;
	}

}
