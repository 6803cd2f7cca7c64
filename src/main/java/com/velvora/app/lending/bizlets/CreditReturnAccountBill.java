/*
 * Splits an available repayment amount across the six outstanding items of one loan period and
 * returns the shares as text. run reads the loan's product type, organisation and status from
 * LOAN_BALANCE, looks up the deduction order in product_condition, and falls back to a default per
 * status. It then derives each item's outstanding as due minus paid from LOANBACK_STATUS. A nested
 * waterfall pays items in the chosen order: each gets its full outstanding while money lasts, and
 * the remainder goes to the first item that cannot be covered. The shares are rounded and joined
 * with @ in a fixed order that does not depend on the deduction order.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 按可用金额与扣款顺序（1 本金优先，2 利息优先）分配本期各项归还金额，
 * 结果以@分隔返回：逾期本金@利息@内部利息@外部利息@内部罚息@外部罚息
 */
public class CreditReturnAccountBill extends Bizlet
{
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception
	{
		//将传入参数值赋值变量
		String sPutOutNo = (String)this.getAttribute("PutOutNo");
		String sSTerm = (String)this.getAttribute("STerm");	
		String sReturnBalance = (String)this.getAttribute("ReturnBalance");
		String sBusinessDate = (String)this.getAttribute("BusinessDate");
		String sAheadNum = (String)this.getAttribute("AheadNum");
		
		//将空值赋值空字符串
		if(sPutOutNo == null) sPutOutNo = "";
		if(sSTerm == null) sSTerm = "";
		if(sReturnBalance == null) sReturnBalance = "";
		if(sBusinessDate == null) sBusinessDate = "";
		
		//初始化变量
		String sReturn = null;	
						
		//还款计划中的应还、已还金额
		double dbPayOverdueCorp = 0.0;
		double dbActualOverdueCorp = 0.0;
		double dbPayInte = 0.0;
		double dbActualInte = 0.0;
		double dbPayInnerInte = 0.0;
		double dbActualInnerInte = 0.0;
		double dbPayOutInte = 0.0;
		double dbActualOutInte = 0.0;
		double dbPayInnerInteFine = 0.0;
		double dbActualInnerInteFine = 0.0;
		double dbPayOutInteFine = 0.0;
		double dbActualOutInteFine = 0.0;
		
		String sBusinessType = "";//产品编号
		String sOrgID = "";
		String sLoanStatus = "";//放款状态
		String sParSubjectseq = "";//扣款顺序 1 本金优先 2：利息优先
		
		double dbOverdueCorp = 0.0;//本期归还的逾期本金
		double dbOverdueInte = 0.0;//本期归还的利息
		double dbInte = 0.0;		//本期归还的内部利息
		double dbOutInte = 0.0;		//本期归还的外部利息
		double dbInnerInteFine = 0.0;//本期归还的内部罚息
		double dbOutInteFine = 0.0;	//本期归还的外部罚息
		
		double dbOverdueCorpbalance = 0.0;//各项未还金额
		double dbOverdueInteBalance = 0.0;
		double dbInteBalance = 0.0;
		double dbOutInteBalance = 0.0;
		double dbInnerInteFineBalance = 0.0;
		double dbOutInteFineBalance = 0.0;

		//1 取相关的参数，确定每期各个项目的应还金额
		//1-1 根据业务品种，机构，以及状态，确定优先扣款顺序

		ASResultSet rslb = Sqlca.getASResultSet(" select * from LOAN_BALANCE where PutOutNo='"+escapeSql(sPutOutNo)+"' ");
		if(rslb.next()){
			sBusinessType = rslb.getString("BusinessType");
			sOrgID = rslb.getString("OrgID");
			sLoanStatus = rslb.getString("LoanStatus");
		}
		rslb.close();

		ASResultSet rspc = Sqlca.getASResultSet(" select PaySubjectSeq from product_condition where TypeNo = '"+escapeSql(sBusinessType)+"' "+
				" and OrgID = '"+escapeSql(sOrgID)+"' and LoanStatus ='"+escapeSql(sLoanStatus)+"'  ");
		if(rspc.next()){
			sParSubjectseq = rspc.getString("PaySubjectSeq");
		}
		rspc.close();
		
		// Defaults apply only when no order was configured: status 0 means interest first, and
		// statuses 1, 4 and 5 mean principal first. Any other status without a configured order
		// leaves the order empty, neither branch below runs, and every share is returned as 0.
		if(sParSubjectseq.equals("") && sLoanStatus.equals("0"))  sParSubjectseq = "2";//利息优先
		if(sParSubjectseq.equals("") && sLoanStatus.equals("1"))  sParSubjectseq = "1";//本金优先
		if(sParSubjectseq.equals("") && sLoanStatus.equals("4"))  sParSubjectseq = "1";//本金优先
		if(sParSubjectseq.equals("") && sLoanStatus.equals("5"))  sParSubjectseq = "1";//本金优先
		
		//1-2 从还款计划中,取出相应的还款金额
		ASResultSet rs_ls = Sqlca.getASResultSet(" select * from LOANBACK_STATUS where PutOutNo='"+escapeSql(sPutOutNo)+"'"+
				" and STerm = '"+escapeSql(sSTerm)+"' and AheadNum='"+escapeSql(sAheadNum)+"' ");
			if(rs_ls.next()){
			dbPayOverdueCorp = rs_ls.getDouble("PayOverdueCorp");
			dbActualOverdueCorp = rs_ls.getDouble("ActualOverdueCorp");
			dbPayInte = rs_ls.getDouble("PayInte");
			dbActualInte = rs_ls.getDouble("ActualInte");
			dbPayInnerInte = rs_ls.getDouble("PayInnerInte");
			dbActualInnerInte = rs_ls.getDouble("ActualInnerInte");
			dbPayOutInte = rs_ls.getDouble("PayOutInte");
			dbActualOutInte = rs_ls.getDouble("ActualOutInte");
			dbPayInnerInteFine = rs_ls.getDouble("PayInnerInteFine");
			dbActualInnerInteFine = rs_ls.getDouble("ActualInnerInteFine");
			dbPayOutInteFine = rs_ls.getDouble("PayOutInteFine");
			dbActualOutInteFine = rs_ls.getDouble("ActualOutInteFine");
		}
		rs_ls.close();
		
		dbOverdueCorpbalance = dbPayOverdueCorp - dbActualOverdueCorp;
		dbOverdueInteBalance = dbPayInte - dbActualInte;
		dbInteBalance = dbPayInnerInte - dbActualInnerInte;
		dbOutInteBalance = dbPayOutInte - dbActualOutInte;
		dbInnerInteFineBalance = dbPayInnerInteFine - dbActualInnerInteFine;
		dbOutInteFineBalance = dbPayOutInteFine - dbActualOutInteFine;		
		
		//2根据先本金优先和利息优先确定扣款项目以及扣款的顺序：
		double dbCurrentBalance = Double.parseDouble(sReturnBalance);//入参：可用金额

		// Example: 1000 available, overdue principal outstanding 800, outer interest 150 and inner
		// interest 100. Principal takes 800, outer interest 150, inner interest the remaining 50,
		// and interest and both fines get 0. Money left after the last item is not returned.
		if(sParSubjectseq.equals("1")){
			//本金优先：逾期本金、外部利息、内部利息、利息、内部罚息、外部罚息
			if(dbCurrentBalance>=dbOverdueCorpbalance){
				dbOverdueCorp = dbOverdueCorpbalance;
				dbCurrentBalance =  dbCurrentBalance - dbOverdueCorp;

				if(dbCurrentBalance>=dbOutInteBalance){
					dbOutInte = dbOutInteBalance;
					dbCurrentBalance =  dbCurrentBalance - dbOutInte;
					
					if(dbCurrentBalance>=dbInteBalance){
						dbInte = dbInteBalance;
						dbCurrentBalance =  dbCurrentBalance - dbInte;

						if(dbCurrentBalance>=dbOverdueInteBalance){
							dbOverdueInte = dbOverdueInteBalance;
							dbCurrentBalance =  dbCurrentBalance - dbOverdueInte;
				
							if(dbCurrentBalance>=dbInnerInteFineBalance){
								dbInnerInteFine = dbInnerInteFineBalance;
								dbCurrentBalance =  dbCurrentBalance - dbInnerInteFine;
							
								if(dbCurrentBalance>=dbOutInteFineBalance){
									dbOutInteFine = dbOutInteFineBalance;
									dbCurrentBalance =  dbCurrentBalance - dbOutInteFine;
								}
								else
									dbOutInteFine = dbCurrentBalance;
							}
							else
								dbInnerInteFine = dbCurrentBalance;
						}
						else 
							dbOverdueInte = dbCurrentBalance;
					}
					else
						dbInte = dbCurrentBalance;
				}
				else
					dbOutInte = dbCurrentBalance;			
			}
			else
				dbOverdueCorp = dbCurrentBalance;
		}
		// Interest first reverses the priority, starting with outer fine and ending with overdue
		// principal; the same full-or-remainder rule applies at each step.
		if(sParSubjectseq.equals("2")){
			//利息优先：外部罚息、内部罚息、外部利息、内部利息、利息、逾期本金
			if(dbCurrentBalance>=dbOutInteFineBalance){
				dbOutInteFine = dbOutInteFineBalance;
				dbCurrentBalance =  dbCurrentBalance - dbOutInteFine;
				
				if(dbCurrentBalance >= dbInnerInteFineBalance){
					dbInnerInteFine = dbInnerInteFineBalance;
					dbCurrentBalance =  dbCurrentBalance - dbInnerInteFine;
					
					if(dbCurrentBalance >= dbOutInteBalance){
						dbOutInte = dbOutInteBalance;
						dbCurrentBalance =  dbCurrentBalance - dbOutInte;
						
						if(dbCurrentBalance >= dbInteBalance){
							dbInte = dbInteBalance;
							dbCurrentBalance =  dbCurrentBalance - dbInte;

							if(dbCurrentBalance >= dbOverdueInteBalance){
								dbOverdueInte = dbOverdueInteBalance;
								dbCurrentBalance =  dbCurrentBalance - dbOverdueInte;
			
								if(dbCurrentBalance>=dbOverdueCorpbalance){
									dbOverdueCorp = dbOverdueCorpbalance;
									dbCurrentBalance =  dbCurrentBalance - dbOverdueCorp;
								}
								else
									dbOverdueCorp = dbCurrentBalance;
							}
							else
								dbOverdueInte = dbCurrentBalance;
						}
						else
							dbInte = dbCurrentBalance;
					}
					else
						dbOutInte = dbCurrentBalance;				
				}
				else
					dbInnerInteFine = dbCurrentBalance;
			}
			else
				dbOutInteFine = dbCurrentBalance;
		}	
		//保留小数点位数
		dbOverdueCorp = NumberTools.round(dbOverdueCorp,2);
		dbOverdueInte = NumberTools.round(dbOverdueInte,2);
		dbInte = NumberTools.round(dbInte,2);
		dbOutInte = NumberTools.round(dbOutInte,2);
		dbInnerInteFine = NumberTools.round(dbInnerInteFine,2);
		dbOutInteFine = NumberTools.round(dbOutInteFine,2);

		sReturn = dbOverdueCorp+"@"+dbOverdueInte+"@"+dbInte+"@"+dbOutInte+"@"+dbInnerInteFine+"@"+dbOutInteFine;
		return sReturn;		
	}
}
