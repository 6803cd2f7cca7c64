/*
 * Computes what a loan owes if it is settled early on a given pay date, and returns the figures as
 * one "@"-separated string that starts with a status. It reads the loan header through LoanBalance
 * and its installment rows from loanback_status. First it sums what is unpaid on installments due
 * by the pay date, then adds daily penalty and compound interest for each overdue installment that
 * is past its grace period. Next it works out the undue principal, the interest accrued since the
 * last due installment, a prorated next-installment fee, and a penalty of 3% of undue principal,
 * which rules based on line id and business type can replace or zero. For one line id the interest
 * is rebuilt from a CentralBank estimate, and a failure there returns "BankF@" followed by the
 * reason.
 */
package com.velvora.impl.bank.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Map;

/**
 * A Bizlet driven by two attributes, PutOutNo and PayDate, which must be set before run is called.
 */
public class CalcPayAmount extends Bizlet{

	/**
	 * Returns "S@" followed by 17 amounts and account fields on success. It returns a shorter "S@"
	 * string ending in a message when the pay date is too early, and "BankF@reason" when the
	 * CentralBank estimate fails.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
			
			String sPutOutNo=(String)this.getAttribute("PutOutNo");
			String sPayDate=(String)this.getAttribute("PayDate");
			// A missing attribute becomes an empty string, so the compareTo calls and SQL
			// concatenation below never see null.
			if(sPutOutNo == null) sPutOutNo="";
			if(sPayDate == null) sPayDate="";
			
			ASResultSet rs = null;
			double dServicesRemainder=0.0d;//到期未还本金
			double dServicesAmount1=0.0d;//到期未还利息
			double dServicesAmount2=0.0d;//到期未还管理费
			double dDcSum=0.0d;
			double dDcFineAmt=0.0d;
			String daShuAccountReceivables="";//大数账户收款行
			String daShuAccount="";//大数账户
			String lastPayDate = "";//上次结息日
			String sTrans_Modle = "";
			
			double dCorpFine = 0.0;//罚息
			double dInteFine = 0.0;//复利
			// Daily fine rate. For example, 1000 of principal that is 10 days overdue gives
			// 1000*0.0005*10 = 5.00.
			double dbl = 0.0005;//罚息日利率
			double overTermAmount =0.0d;//超出费用（按天）
			double dPayDayAmount=0.0d;//需补缴的金额
			double dPenalty=0.0d;//违约金
			double dReturnAmount=0.0d;//提前还款应还本金
			double dSumAmount=0.0d;//提前还款总计应还金额
			double dSumDCAmount=0.0d;//总计应还大数金额
			double dConsulefee=0.0d;//居间服务费金额
			
			int nyeay=0;
			LoanBalance oLoanBalance = new LoanBalance();
			// Loads the loan header on the transaction's connection. Every later oLoanBalance
			// getter depends on this call.
			oLoanBalance.SetLoanBalance(sPutOutNo,Sqlca.conn);
			double dLoanBalance=0.0d;
			
			double accrualAmt = 0;//未还利息
			
			// A pay date on or after maturity is clamped to the maturity date, so overdue days and
			// interest days stop there. Dates are compared as strings, so both must use the same
			// format.
			if(sPayDate.compareTo(oLoanBalance.getMaturityDate())>=0){
				sPayDate = oLoanBalance.getMaturityDate();
			}
			// 拼入SQL的参数转义单引号
			String sSqlPutOutNo = sPutOutNo.replace("'", "''");
			// Doubles single quotes, because both values are concatenated directly into the SQL
			// text below.
			String sSqlPayDate = sPayDate.replace("'", "''");
			
			// 截至还款日未还利息
			rs = Sqlca.getASResultSet("select sum(ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as accrual from  loanback_status ls  WHERE LS.PUTOUTNO='"+sSqlPutOutNo+"'  AND LS.PAYDATE<='"+sSqlPayDate+"'  and  ls.dcstatus is null");
			// Unpaid normal, inner and outer interest on rows due by the pay date with a null
			// dcstatus. It is used only in the CentralBank branch.
			if(rs.next()) accrualAmt=NumberTools.round(rs.getDouble("accrual"),2);
			
			// 未还本金
			rs = Sqlca.getASResultSet("select sum(ls.payoverduecorp-ls.actualoverduecorp) as principal from  loanback_status ls  WHERE LS.PUTOUTNO='"+sSqlPutOutNo+"'   and  ls.dcstatus is null");
			// Unpaid principal over every row with a null dcstatus, whatever its date. It too is
			// used only in the CentralBank branch.
			if(rs.next()) dLoanBalance=NumberTools.round(rs.getDouble("principal"),2);
			
			String sLineId=Sqlca.getString(" select LineID from loan_balance where putoutno='"+sSqlPutOutNo+"' ");
			System.out.println("合作方编号:"+sLineId);
			
			//获取到期未还款总计额
			rs = Sqlca.getASResultSet(" select sum(ls.payoverduecorp - ls.actualoverduecorp) as Corp, sum(ls.payinte - ls.actualinte + ls.payinnerinte - ls.actualinnerinte + ls.payoutinte - ls.actualoutinte+ls.SPAYINTEPENALTY-ls.PAYINTEPENALTY+ls.SPAYCOMPOUNDINTE-ls.PAYCOMPOUNDINTE) as inte,  sum(ls.payamount1 - ls.actualpayamount1) as PayAmout, sum(ls.payoutintefine - ls.actualoutintefine) as CorpFine, sum(ls.payinnerintefine - ls.actualinnerintefine)  as InteFine,  max(ls.paydate) as paydate,max(ls.sterm)  as  sterm,sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.dcpayoutfine-ls.dcactualoutfine+ls.dcpayinnerfine-ls.dcactualinnerfine) as dcsum,sum(ls.dcpayoutfine-ls.dcactualoutfine+ls.dcpayinnerfine-ls.dcactualinnerfine) as dcFineAmt  from loanback_status ls where ls.putoutno = '"+sSqlPutOutNo+"' and ls.sterm<>999   and ls.paydate <= '"+sSqlPayDate+"'");
			// One aggregate row over installments due by the pay date, with term 999 excluded. The
			// interest sum also includes the unpaid penalty-interest and compound-interest
			// differences. nyeay takes the highest due term number and later chooses the interest
			// base and the next-term fee row.
			if(rs.next()){
					dServicesRemainder = NumberTools.round(rs.getDouble("Corp"), 2);// 当期未还款本金
					dServicesAmount1 = NumberTools.round(rs.getDouble("inte"), 2);// 当期未还款利息
					dServicesAmount2 = NumberTools.round(rs.getDouble("PayAmout"), 2);// 当期未还管理费
					dCorpFine = NumberTools.round(rs.getDouble("CorpFine"), 2);// 当期未还罚息
					dInteFine = NumberTools.round(rs.getDouble("InteFine"), 2);// 当期未还复利
					dDcSum=NumberTools.round(rs.getDouble("dcsum"), 2);
					dDcFineAmt=NumberTools.round(rs.getDouble("dcFineAmt"), 2);
					lastPayDate = DataConvert.toString(rs.getString("paydate"));// 上次结息日
					nyeay=rs.getInt("sterm");

			}
			
			//计算罚息：根据各期的应还时间来判断是否计算罚息和复利
			int nGracePeriod;
			
			String sPayDate_Installment="";//每期扣款时间
			String sFineBaseDate = "";												// 每期罚息起始日
			int nOverdueDays = 0;												// 逾期天数
			
			double dOverdueCorpBaseAdd = 0;							// 逾期罚息本金
			double dOverdueInteBaseAdd = 0;							// 逾期罚息利息
			
			// Only loans with both corpfineflag and intefineflag set to '1' return rows. For other
			// loans the fines keep the stored sums read above.
			rs=Sqlca.getASResultSet(" select ls.sterm, (ls.payoverduecorp-ls.actualoverduecorp) as  corp,(ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte)as inte,ls.finebasedate,ls.paydate,ls.OverdueCorpInteBase,ls.dcpaydate,ls.GracePeriod ,OverdueCorpInteBase,ls.payoutintefine,ls.payinnerintefine  from loanback_status ls,loan_balance lb  where  lb.putoutno=ls.putoutno  and lb.corpfineflag='1'  and lb.intefineflag='1'  and ls.sterm<>999  and  ls.putoutno = '"+sSqlPutOutNo+"' and ls.paydate <= '"+sSqlPayDate+"' order by ls.sterm");
		    while(rs.next()){
		    	double dPayBalance=0.0d;
				double dPayInteBalance=0.0d;
				double dblEstimateFine=0.0d;
				nGracePeriod=rs.getInt("GracePeriod") ;
				String sPayDate2=rs.getString("paydate");
				//罚息起始日为空时取应还日期
				if(rs.getString("finebasedate") != null && !"".equals(rs.getString("finebasedate"))){
					sFineBaseDate = rs.getString("finebasedate");
				}else{
					sFineBaseDate = rs.getString("paydate");
				}
				dblEstimateFine+=rs.getDouble("payoutintefine");
				double dblInnerEstimateFine=rs.getDouble("payinnerintefine");
				dPayBalance=rs.getDouble("corp");
				dPayInteBalance=rs.getDouble("inte");
				sPayDate_Installment = rs.getString("dcpaydate");
				if(sPayDate_Installment==null) sPayDate_Installment = "" ;
				double dOverdueCorpInteBase = rs.getDouble("OverdueCorpInteBase");
				
				//如果为分期业务
				if(("3".equals(oLoanBalance.getTransModle())||"4".equals(oLoanBalance.getTransModle())) && !("".equals(sPayDate_Installment)||sPayDate_Installment==null) && dOverdueCorpInteBase==0){
					sFineBaseDate = sPayDate_Installment;
				}
				
				
				//如果分期业务的dcpaydate为空，按还款日计算
				if("".equals(sPayDate_Installment)&&(("3".equals(oLoanBalance.getTransModle())||"4".equals(oLoanBalance.getTransModle())))&&dOverdueCorpInteBase>=0){
					if(rs.getString("dcpaydate") != null && !"".equals(rs.getString("dcpaydate"))){
						sFineBaseDate = rs.getString("dcpaydate");
					}else{
						sFineBaseDate = sPayDate;
					}
					
					if(rs.getString("dcpaydate") != null && !"".equals(rs.getString("dcpaydate"))){
						sPayDate_Installment = rs.getString("dcpaydate");
					}else{
						sPayDate_Installment = sPayDate;
					}
				}
				
				// 罚息=未还本金（利息）*日利率*逾期天数
				//逾期天数
				nOverdueDays = DateTools.getDays(sFineBaseDate,sPayDate);//sFineBaseDate为起始时间
				// Fines grow linearly with overdue days. For example, 2000 unpaid principal over
				// 15 days gives 2000*0.0005*15 = 15.00.
				dOverdueCorpBaseAdd=NumberTools.round(dPayBalance*dbl*nOverdueDays,2);
				dOverdueInteBaseAdd=NumberTools.round(dPayInteBalance*dbl*nOverdueDays,2);
				
				System.out.println("overdueCorpBaseAdd=="+dOverdueCorpBaseAdd+"overdueInteBaseAdd==="+dOverdueInteBaseAdd);
				
				//分期总罚息=当期应还本金罚息+第二期本金罚息。。。
				if(("3".equals(oLoanBalance.getTransModle())||"4".equals(oLoanBalance.getTransModle()))){
					// Past the grace period, the newly accrued fine is added. Within it, the
					// stored estimated fine (payoutintefine) that the aggregate already included
					// is subtracted, so a row inside grace adds no principal fine.
					if(DateTools.getDays(sPayDate_Installment,sPayDate)>nGracePeriod){
						dCorpFine += dOverdueCorpBaseAdd;
					}else{
						if(dblEstimateFine>0){//宽限期内需减掉预估罚息
							if(DateTools.getDays(sPayDate_Installment,sPayDate)<=nGracePeriod){
								dCorpFine += -dblEstimateFine;
							}
						}
					}
					
				}else{
					// Modes other than 3 and 4 measure grace from the row's due date rather than
					// from dcpaydate.
					if(DateTools.getDays(sPayDate2,sPayDate)>nGracePeriod){
						dCorpFine += dOverdueCorpBaseAdd;
					}else{
						if(dblEstimateFine>0)//宽限期内需减掉预估罚息
						{
							if(DateTools.getDays(sPayDate2,sPayDate)<=nGracePeriod)
								dCorpFine += -dblEstimateFine;
						}
					}
				}
				System.out.println("TotalCorpFineAmount="+dCorpFine);
				
				//分期总复利=当期应还利息罚息+第二期利息罚息。。。
				if(("3".equals(oLoanBalance.getTransModle())||"4".equals(oLoanBalance.getTransModle()))){
					// Same rule as for the principal fine, using the interest base and the stored
					// inner estimate (payinnerintefine).
					if(DateTools.getDays(sPayDate_Installment,sPayDate)>nGracePeriod){
						dInteFine += dOverdueInteBaseAdd;
					}else if(dblInnerEstimateFine > 0){//宽限期内需减掉预估复利
							if(DateTools.getDays(sPayDate_Installment,sPayDate)<=nGracePeriod)
								dInteFine += -dblInnerEstimateFine;
					}
					
				}else{
					if(DateTools.getDays(sPayDate2,sPayDate)>nGracePeriod){
						dInteFine += dOverdueInteBaseAdd;
					}else{
						if(dblInnerEstimateFine>0)//宽限期内需减掉预估复利
						{
							if(DateTools.getDays(sPayDate2,sPayDate)<=nGracePeriod)
								dInteFine += -dblInnerEstimateFine;
						}
					}
				}
				System.out.println("TotalInteFineAmount="+dInteFine);
				
		    }
		    // After the loop the overdue total adds principal, interest, fee, both fines and the
		    // dc fine amounts. The consult fee is added later.
		    rs.close();
		 
			// 到期未还总额
			double dOverdueSum = dServicesRemainder+dServicesAmount1+dServicesAmount2+dCorpFine+dInteFine+dDcFineAmt;
		    
			System.out.println("到期未还本金余额:"+dServicesRemainder);
			// Interest is always reported together with the dc fine amounts, and the return
			// strings pair them the same way.
			System.out.println("到期未还利息余额:"+(dDcFineAmt+dServicesAmount1));
			System.out.println("到期未还管理费余额:"+dServicesAmount2);
			System.out.println("到期未还罚息余额:"+dCorpFine);
			System.out.println("到期未还复利余额:"+dInteFine);
			
			//提前结清日期必须不早于已结清的最近一期还款日
			if(sPayDate.compareTo(DataConvert.toString(Sqlca.getString(" select max(ls.paydate) as paydate from loanback_status ls  where ls.putoutno='"+sSqlPutOutNo+"' and ls.payoffflag='1' ")))<0)
			{
				// A pay date before the latest paid-off due date returns status "S" with principal
				// and interest set to 0. The message takes the field where the consult fee
				// normally sits, and the string has one field fewer than the full layout.
				return "S@0@0@"+overTermAmount+"@"+dPenalty+"@"+dSumAmount+"@"+dSumDCAmount+"@"+dPayDayAmount+"@"+daShuAccountReceivables+"@"+daShuAccount+"@"+dServicesRemainder+"@"+(dDcFineAmt+dServicesAmount1)+"@"+dServicesAmount2+"@"+dCorpFine+"@"+dInteFine+"@"+dOverdueSum+"@请选择正确的提前结清日";
			}
			
			//获取合同应还本金累计(到提前结清日止)
			double dNormalBalance = NumberTools.round(DataConvert.toDouble(Sqlca.getString(" select nvl(sum(ls.payoverduecorp),0) as NormalBalance from loanback_status ls where  ls.putoutno='"+sSqlPutOutNo+"'  and ls.paydate <= '"+sSqlPayDate+"'")),2);
			
		     //未到期本金余额
					double dNormalCorpBlance = NumberTools.round(oLoanBalance.getBusinessSum()-dNormalBalance,2);
			// Undue principal is the business sum minus the scheduled principal due by the pay
			// date. For example, 12000 with three 1000 terms due leaves 9000.
			System.out.println("未到期本金余额:"+dNormalCorpBlance);
			
			// 获取最近一次计息日：没有已到期期次则等于放款日
						String sLastInteDate = lastPayDate;
						// When no term is due yet, interest accrues from the put-out date.
						if("".equals(sLastInteDate)) sLastInteDate = oLoanBalance.getPutOutDate();
						System.out.println("上次计息日:"+sLastInteDate);
			double dBusinessSum=0;
			//正常本金计算利息
			if(nyeay<1){
				// When no term is due, interest runs on the full business sum. Otherwise it runs
				// on the remaining principal recorded on the latest due term.
				dBusinessSum=oLoanBalance.getBusinessSum();
			}else{
						//到上一期剩余本金
			    dBusinessSum = Sqlca.getDouble("select  ls.remaincorp from  loanback_status  ls  where  ls.putoutno='"+sSqlPutOutNo+"'  and ls.sterm=  "+nyeay);
					}
			
		    int iDays =DateTools.getDays(sLastInteDate,sPayDate);
			// The rate is read as an annual percentage on a 360-day year. For example, 9000 over
			// 20 days at 6 gives 9000*20*6/36000 = 30.00.
			double interest = NumberTools.round((dBusinessSum*iDays*oLoanBalance.getExecuteRate())/36000.0,2);
			System.out.println("利息:"+interest);
			
			// The mode is read again from the table. Later branches test both this value and
			// oLoanBalance.getTransModle().
			sTrans_Modle = Sqlca.getString(" select lb.Transmodle as Transmodle from loan_balance lb where lb.putoutno='"+sSqlPutOutNo+"' ");
			double sWibBalance =0.0d;
			// Reads the fee of the next term (nyeay+1) and its day count.
			ASResultSet rs2 = Sqlca.getASResultSet(" select ls.payamount1 as PayAmount1,Putoutday from loanback_status ls where ls.sterm="+(nyeay+1)+" and ls.putoutno='"+sSqlPutOutNo+"' ");
			if(rs2.next()){
				sWibBalance =DataConvert.toDouble(rs2.getString("PayAmount1"));
				System.out.println("实际期次费用:"+sWibBalance);
				int iDays2 =0;
				// A middle term is treated as 30 days, except for one bank code. The first term,
				// the last term and that bank code use the row's Putoutday instead.
				if( ((nyeay+1)>1 && (nyeay+1)!=oLoanBalance.getLoanTerm() && !"RL20170310000002".equals(oLoanBalance.getBankCodeNo())) ){
					iDays2 = 30;
				}else{
					iDays2 = DataConvert.toInt(rs2.getString("Putoutday"));
				}
						// A zero next-term fee falls back to the per-term fee stored on the loan
						// header.
						if(sWibBalance==0){ sWibBalance=oLoanBalance.getPayAmount1(); }//下期费用为0时取每期费用
				
				//超出费用 = 下期费用*计息天数/期次天数
				overTermAmount=NumberTools.round(sWibBalance*iDays/iDays2,2);
				System.out.println("超出费用（按天）:"+overTermAmount);
			}
			// rs2 is released through its statement rather than through rs2.close().
			rs2.getStatement().close();
			
		   DataConvert.toDouble(Sqlca.getString(" select nvl(round(sum(ls.payoverduecorp-ls.actualoverduecorp)*0.03,2),0) as sWyBalance from loanback_status ls where ls.payoffflag='0' and ls.putoutno='"+sSqlPutOutNo+"' "));
		   //违约金（未到期本金*3%）
		   dPenalty=NumberTools.round(dNormalCorpBlance*0.03,2);
		   // Top business type 030 carries no penalty.
		   if("030".equals(oLoanBalance.getTopBusinessType())){
			    dPenalty=0.0d;
			    
		   }
		   System.out.println("违约金:"+dPenalty);
		   
		   sLineId=Sqlca.getString(" select LineID from loan_balance where putoutno='"+sSqlPutOutNo+"' ");
		   System.out.println("合作方编号:"+sLineId);
		   // This line id carries no penalty.
		   if("RL20170104000002".equals(sLineId)){
			   dPenalty=0.0d;
		   }
		   // For this line id with top business type 020, the penalty depends on which loan year
		   // the pay date falls in. Years 1, 2 and 3 use half of 4%, 3% and 2% of the unpaid
		   // principal on rows not paid off; for example, year 2 on 10000 gives 150.00. Later
		   // years keep the 3% default.
		   if("RL20151210000001".equals(sLineId) && "020".equals(Sqlca.getString(" select TopBusinessType from loan_balance where putoutno='"+sSqlPutOutNo+"' "))){
			   String sSql = " select PutOutDate from loan_balance where putoutno='"+sSqlPutOutNo+"' ";
			   // 按放款日至提前结清日所处年度确定违约金比例
			   int nYear = Integer.parseInt(DateTools.getYeay(Sqlca.getString(sSql), sPayDate));
			   if(nYear==1){
				   sSql = " select nvl(round(sum(ls.payoverduecorp-ls.actualoverduecorp)*0.04*0.5,2),0) as sWyBalance from loanback_status ls where ls.payoffflag='0' and ls.putoutno='"+sSqlPutOutNo+"' ";
			   }else if(nYear==2){
				   sSql = " select nvl(round(sum(ls.payoverduecorp-ls.actualoverduecorp)*0.03*0.5,2),0) as sWyBalance from loanback_status ls where ls.payoffflag='0' and ls.putoutno='"+sSqlPutOutNo+"' ";
			   }else if(nYear==3){
				   sSql = " select nvl(round(sum(ls.payoverduecorp-ls.actualoverduecorp)*0.02*0.5,2),0) as sWyBalance from loanback_status ls where ls.payoffflag='0' and ls.putoutno='"+sSqlPutOutNo+"' ";
			   }
			   if(nYear>=1 && nYear<=3) dPenalty=DataConvert.toDouble(Sqlca.getString(sSql));
			   System.out.println("违约金:"+dPenalty);
		   }
		   if(sLineId.equals("RL20150105000002")){
			   String sBusinessType = Sqlca.getString(" select BusinessType from loan_balance where putoutno='"+sSqlPutOutNo+"' ");
			   // Business type 1010150 drops the penalty once 90 or more days have passed since
			   // put-out, and 1010160 never has one.
			   if(sBusinessType.equals("1010150")){
				   if(DateTools.getDays(Sqlca.getString(" select putoutdate from loan_balance where putoutno='"+sSqlPutOutNo+"' "), sPayDate)>=90){
					   dPenalty=0.0d;
				   }
			   }else if(sBusinessType.equals("1010160")){
				   dPenalty=0.0d;
			   }
		   }
		   
		   //居间服务费
		   rs = Sqlca.getASResultSet("select nvl(ls.consulefee - ls.actualconsulefee, 0) as amt from loanback_status ls, loan_balance lb,cl_info_p cp where   ls.putoutno = '"+sSqlPutOutNo+"'  and ls.sterm = 999 and lb.putoutno = ls.putoutno  and lb.bankcodeno = cp.lineid  and cp.consultflag='2'");
		   // The consult fee comes only from the term-999 row, and only when the line's cl_info_p
		   // row has consultflag '2'. It is then added to the overdue total.
		   if(rs.next()) dConsulefee = rs.getDouble("amt");
		   rs.close();
		   dOverdueSum=dOverdueSum+dConsulefee;
		   
		   //获取大数账户收款行，大数对公账号
		   rs = Sqlca.getASResultSet(" select DaShuAccountReceivables,DaShuAccount from cl_info_p where lineid=(select LineID from loan_balance where putoutno='"+sSqlPutOutNo+"') ");
		   // Both account fields stay empty when the line has no cl_info_p row.
		   if(rs.next()){
			   daShuAccountReceivables = DataConvert.toString(rs.getString("DaShuAccountReceivables"));
			   daShuAccount = DataConvert.toString(rs.getString("DaShuAccount"));
		   }
		   rs.close();
		   System.out.println("大数对公账户收款行:"+daShuAccountReceivables);
		   System.out.println("大数对公账户号:"+daShuAccount);
		   
		 	double dA = 0;		// 提前还款应还利息
			// Early-repayment principal and interest apply only to modes 1 to 4 or this line id.
			// Otherwise both stay 0, and the total is made up of fees, penalty and overdue
			// amounts.
			if("1".equals(sTrans_Modle)||"2".equals(sTrans_Modle)||"3".equals(sTrans_Modle)||"4".equals(sTrans_Modle)||"RL20170104000002".equals(sLineId)){
				//提前还款应还本金
				dReturnAmount=dNormalCorpBlance; 
				dA=interest;
			}
			
			//实际返回金额，华兴
			if(sLineId.equals("RL20141128000002")){
				// For this line id, principal and interest are replaced by the figures returned
				// from aheadPayCompute, but only when RspCode is "cmd0000". totlam is printed and
				// nothing more.
				Map otherInterfaceMap=new InterFaceClientUtil(Sqlca).aheadPayCompute(Sqlca,sPutOutNo);
    			String resCode=DataConvert.toString(String.valueOf(otherInterfaceMap.get("RspCode")));
    			if(resCode.equals("cmd0000")){
    				String qianbe=DataConvert.toString(String.valueOf(otherInterfaceMap.get("qianbe")));    				
    				String nomlbe=DataConvert.toString(String.valueOf(otherInterfaceMap.get("nomlbe")));
    				// 提前还款返回本金
    				dReturnAmount=Double.parseDouble(qianbe)+Double.parseDouble(nomlbe);
    				System.out.println("华兴返回本金:"+dReturnAmount);
    				String acrvin=DataConvert.toString(String.valueOf(otherInterfaceMap.get("acrvin")));
    				String acrvci=DataConvert.toString(String.valueOf(otherInterfaceMap.get("acrvci")));    				
    				String otsdcp=DataConvert.toString(String.valueOf(otherInterfaceMap.get("otsdcp")));
    				String otsdin=DataConvert.toString(String.valueOf(otherInterfaceMap.get("otsdin")));
    				String otsdci=DataConvert.toString(String.valueOf(otherInterfaceMap.get("otsdci")));
    				// 提前还款应收利息
    				dA=Double.parseDouble(acrvin)+Double.parseDouble(acrvci)+Double.parseDouble(otsdcp)+Double.parseDouble(otsdin)+Double.parseDouble(otsdci);
    				System.out.println("华兴返回利息:"+dA);  
    				double totlam=DataConvert.toDouble(String.valueOf(otherInterfaceMap.get("totlam")));
    				System.out.println("累计待还金额总计:"+totlam);
    				
    			}
			}
				    
			//提前应还本金+提前应还利息+超出期次费用+违约金+到期未还总额
			dSumAmount = dReturnAmount+dA+overTermAmount+dPenalty+dOverdueSum;
			// For example, principal 9000, interest 30, fee 60, penalty 270 and overdue 0 give a
			// total of 9360.
			System.out.println("提前还款总计应还金额:"+dSumAmount);
			
			// Mode 1, this line id or header mode 5 collect only the fee, penalty, management fee
			// and consult fee, and the pay-day amount is 0. Mode 4 also adds the dc sum and both
			// fines. Any other case takes the whole total, and the pay-day amount equals the
			// principal.
			if("1".equals(sTrans_Modle) || "RL20170104000002".equals(sLineId) || "5".equals(oLoanBalance.getTransModle())){
				dSumDCAmount = overTermAmount + dPenalty + dServicesAmount2+ dConsulefee;
				dPayDayAmount =0.0d;
			}else if("4".equals(sTrans_Modle)){
				dSumDCAmount = overTermAmount + dPenalty + dServicesAmount2 + dDcSum + dCorpFine + dInteFine;
			}else{
				dSumDCAmount = dSumAmount;
				dPayDayAmount = dReturnAmount;
			}

			if(("RL20170912000001").equals(sLineId)){
				System.out.println("**********测算中原银行开始***********");
				JSONObject jsonObject = new CentralBank().guessCentral(sPutOutNo,sPayDate,sLineId,Sqlca);
				if("S".equals(jsonObject.get("payStatus"))){
					//银行测算金额扣除未还本金和未还利息
					double dBankInterest = Double.valueOf(String.valueOf(jsonObject.get("amount")))-dLoanBalance-accrualAmt;
					// The field order is the same as the normal return below, with dBankInterest
					// in the interest field.
					return  "S@"+dReturnAmount+"@"+dBankInterest+"@"+overTermAmount+"@"+dPenalty+"@"+(dSumAmount-dA+dBankInterest)+"@"+dSumDCAmount+"@"+dPayDayAmount+"@"+daShuAccountReceivables+"@"+daShuAccount
					+"@"+dServicesRemainder+"@"+(dDcFineAmt+dServicesAmount1)+"@"+dServicesAmount2+"@"+dCorpFine+"@"+dInteFine+"@"+dOverdueSum+"@"+dConsulefee+"@"+dNormalCorpBlance;  
				}else{
					String reason = jsonObject.getString("reason");
					return "BankF@" + reason;
				}
				
			}else{
				System.out.println("总计应还大数金额:"+dSumDCAmount);
				System.out.println("需补缴金额:"+dPayDayAmount);
				// The full layout is status, principal, interest, fee, penalty, total, dc amount,
				// pay-day amount, the two account fields, the overdue principal, interest, fee and
				// both fines, the overdue total, the consult fee and the undue principal.
				return  "S@"+dReturnAmount+"@"+dA+"@"+overTermAmount+"@"+dPenalty+"@"+dSumAmount+"@"+dSumDCAmount+"@"+dPayDayAmount+"@"+daShuAccountReceivables+"@"+daShuAccount
				+"@"+dServicesRemainder+"@"+(dDcFineAmt+dServicesAmount1)+"@"+dServicesAmount2+"@"+dCorpFine+"@"+dInteFine+"@"+dOverdueSum+"@"+dConsulefee+"@"+dNormalCorpBlance;  
			}
	
	}
}
