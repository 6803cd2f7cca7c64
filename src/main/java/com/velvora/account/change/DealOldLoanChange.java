/*
 * Applies a recorded term extension (change type 140) to one loan: it reads the loan number and
 * new month count from loan_change, derives a new maturity date from the payout date, and rewrites
 * loan_balance, the loanback_status schedule, back_bill and loan_change through the caller's
 * connection, committing nothing itself. When the accounting date falls in the two days before the
 * current maturity date, only the maturity and next pay dates move. Otherwise it first reverses
 * payments posted on the maturity period and waives outstanding compound interest. It then either
 * rebuilds the periods due up to the accounting date with interest and fines, or drops the
 * maturity period and resets the balance. Every accounting posting failure is rethrown as an
 * exception.
 */
package com.velvora.account.change;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SecondDeductControl;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Has no fields: each call works only on its own locals and on LoanBalance and LoanBackStatus
 * helpers it creates, so calls share no state through this object.
 */
public class DealOldLoanChange {
	/**
	 * 功能:变更类型为140的历史贷款展期处理
	 * @param relativeSerialNo 流程编号
	 * @param accDate 账务日期
	 * @param fineFlag 是否计算违约金
	 */
	public void executeLoanChange(String relativeSerialNo,String accDate,String fineFlag,Connection conn) throws Exception{		
		//定义变量
		PreparedStatement ps; 
		ResultSet rs;
		String sSql = "";
		// Stays empty when no matching change row exists, and every later query then runs with an
		// empty loan number.
		String sPutOutNo = "";				//借据号
		// Stays 0 when no change row is found, which makes the new maturity date equal to the
		// payout date (before the day-28 clamp).
		int iAllMonth = 0;					//展期月数 
		LoanBalance loanBalance;			//贷款余额对象
		String maturityDate;				//当前到期日
		double payOverdueCorp;
		double actualOverdueCorp;
		double payInte;
		double actualInte;
		double payInnerInte;
		double actualInnerInte;
		double payInnerInteFine;
		double actualInnerInteFine;
		double actualOutInte;
		int sterm;
		int iSum;
		LoanBackStatus backStatus;			//辅助对象
		//根据流程编号+变更类型+变更字段来精确定位该笔贷款
		sSql = 	" select ObjectNo,NewValue from loan_change where relativeserialno=?"+
				" and changetype='140' and colname='AllMonth'";
		ps=conn.prepareStatement(sSql);
		ps.setString(1, relativeSerialNo);
		rs = ps.executeQuery();
		// If several rows match, the last one read wins for both the loan number and the month
		// count.
		while(rs.next()){
			sPutOutNo = rs.getString("ObjectNo");
			iAllMonth = DataConvert.toInt(rs.getString("NewValue"));
		}
		rs.close();
		ps.close();
		// Both deduction controls run before any balance or schedule row is touched, first for
		// this loan, then for the batch.
		SecondDeductControl.controlByPutoutNo(sPutOutNo, conn);
		SecondDeductControl.controlBatch(conn);
		
		/*********************************展期处理开始******************************************/
		backStatus = new LoanBackStatus();
		// Each helper is opened on the same connection before use. Its later Insert or Update
		// calls queue work that reaches the database only at the matching executeBatch.
		backStatus.OpenInsertLoanBackStatus(conn);
		loanBalance = new LoanBalance();
		// Holds the in-memory loan record. SetLoanBalance reloads it from the database, and it is
		// reloaded after each step that changes the stored row.
		loanBalance.OpenUpdateLoanBalance(conn);
		System.out.println("--------------到期展期处理开始-------------");
		// Used only on the branch for the two days before maturity. The SQL itself copies
		// returntype into mainreturntype.
		PreparedStatement ps_UpdateLoanDownloan = conn.prepareStatement(" update loan_balance set nextpaydate = ?,cterm = ?,scterm=?,maturitydate = ? ,mainreturntype = returntype , calcmaturitydate=? where putoutno =?");
		//更新变更数据表
		PreparedStatement ps_UpdateLoanChange = conn.prepareStatement(" update loan_change set status = '2' where relativeserialno=?");
		// This marks every change row of the flow as done. It is executed in every branch.
		ps_UpdateLoanChange.setString(1, relativeSerialNo);
		//插入变更数据表
		PreparedStatement ps_InsertLoanChange = conn.prepareStatement(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,"+
																      "ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) "+
																      "values (?,?,?,?,?,?,?,?,?,? ) ");	
		//删除backstatus中的笔数
		PreparedStatement ps_DeleteLoanbackStatus = conn.prepareStatement("delete from loanback_status where putoutno=? and paydate=? and aheadnum=0");
		//更新贷款余额表
		PreparedStatement ps_UpdateLoanBalance = conn.prepareStatement("update loan_balance lb set lb.mainreturntype=lb.returntype,lb.maturitydate=?,lb.nextpaydate=?,lb.lastintedate=?,"+
		"lb.normalbalance=?,lb.overduebalance=?, lb.payinte=?,lb.payinnerinte=?,lb.periodinte=?,lb.monthpay=?,lb.calcmaturitydate=? ,lb.sterm=?,lb.scterm=? "+
		"where lb.putoutno=?");
		String retailFlag="";
		String loanStatus = "";
		// Reads the repayment type and loan status directly so both checks below run before the
		// LoanBalance helper is loaded.
		ps = conn.prepareStatement(" select returntype,loanstatus from loan_balance where putoutno=?");
		ps.setString(1, sPutOutNo);
		rs = ps.executeQuery();
		while(rs.next()) {
			retailFlag = rs.getString("returntype");
			loanStatus = rs.getString("loanstatus");
		}
		rs.close();
		ps.close();
		// A null or empty repayment type aborts before any write. retailFlag keeps this value for
		// the type-3 log-date rules further down.
		if(retailFlag == null || "".equals(retailFlag))
		throw new Exception("贷款子还款方式为空！");
		//非应计贷款不允许做展期变更
		if(!"0".equals(loanStatus))
			throw new Exception("非应计贷款不允许做展期变更！");
		//借据借款条件
		loanBalance.SetLoanBalance(sPutOutNo, conn);
		//贷款当前到期日
		maturityDate = loanBalance.getMaturityDate();
		//到期日前两天日期
		String sCheckDate = DateTools.getRelativeDate(maturityDate, "D", -2); 
		//获取到新的到期日
		String sNewMaturityDate = DateTools.getRelativeDate(loanBalance.getPutOutDate(), "M", iAllMonth);                         
		// Dates are handled as text with the day at positions 8-10. Comparing the two-digit day as
		// text with "28" works as a numeric test, so a day of 29, 30 or 31 becomes 28, and a day
		// of 28 stays as it is.
		if(sNewMaturityDate.substring(8,10).compareTo("28") > -1){
		    sNewMaturityDate = sNewMaturityDate.substring(0,8) + "28";
		}
		// Picks the branch by accounting date against the maturity date M and M minus two days. An
		// accounting date one day before M goes to the else branch. An accounting date on or after
		// M, or five days before M, takes this branch.
		if((maturityDate.compareTo(accDate) <= 0)||(accDate.compareTo(sCheckDate) < 0))
		{
			iSum=0;
			// Counts unpaid schedule rows. More than one aborts, so this branch only handles a
			// loan with at most one open period.
			sSql="select count(1) as sum from loanback_status where putoutno=? and  payoffflag='0'";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sPutOutNo);
			rs = ps.executeQuery();
			while(rs.next()){
				iSum = DataConvert.toInt(rs.getString("sum"));
			}
			rs.close();
			ps.close();
			if(iSum>1){
				throw new Exception("贷款存在多期未结清，请先做一般还款");
			}
			
			System.out.println("--------------有还款则进行冲销-------------");
			// Amounts are reset so that a missing maturity row below leaves them all at zero and
			// sterm at 0.
			payInnerInte = 0.0;
			payInnerInteFine = 0.0;
			payOverdueCorp = 0.0;
			payInte = 0.0;
			payInnerInte = 0.0;
			actualInnerInteFine = 0.0;
			actualOverdueCorp = 0.0;
			actualInte = 0.0;
			actualInnerInte = 0.0;
			sterm       = 0;
			
			// Reads the regular (aheadnum 0) schedule row whose pay date is the current maturity
			// date. Its due and paid amounts drive both the reversal and the rebuilt balance.
			sSql = " select payoverduecorp,actualoverduecorp,payinte,actualInte,payinnerinte,"+
					"actualinnerinte,payinnerintefine,actualinnerInteFine,sterm from loanback_status "+
					"where putoutno=? and paydate=? and aheadnum=0";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sPutOutNo);
			ps.setString(2, maturityDate);
			rs = ps.executeQuery();
			while(rs.next()){
				payOverdueCorp = DataConvert.toDouble(rs.getString("payoverduecorp"));
				actualOverdueCorp = DataConvert.toDouble(rs.getString("actualoverduecorp"));
				payInte = DataConvert.toDouble(rs.getString("payinte"));
				actualInte = DataConvert.toDouble(rs.getString("actualInte"));
				payInnerInte = DataConvert.toDouble(rs.getString("payinnerinte"));
				actualInnerInte = DataConvert.toDouble(rs.getString("actualinnerinte"));
				payInnerInteFine = DataConvert.toDouble(rs.getString("payinnerintefine"));
				actualInnerInteFine = DataConvert.toDouble(rs.getString("actualinnerInteFine"));
				sterm = rs.getInt("sterm");
			}
			rs.close();
			ps.close();
			
			//冲销
			if(actualOverdueCorp+actualInte+actualInnerInte+actualInnerInteFine > 0){
				// Runs only when something was actually paid on that period. It collects the bill
				// types 20 and 22 posted for that period number so each can be reversed.
				sSql = " select * from back_bill where putoutno=? and sterm=? and billtype in ('20','22')";
				ps = conn.prepareStatement(sSql);
				ps.setString(1, sPutOutNo);
				ps.setInt(2, sterm);
				rs = ps.executeQuery();
				while(rs.next()){
					String sBillNo = rs.getString("BILLNO");
					BackBill cBackBill = BackBill.createBackBill(sBillNo,conn);
					// The reversal bill uses the original number with a CZ prefix and points back
					// to the original through RelativeBillNo.
					sBillNo = "CZ"+sBillNo;
					//开始冲账户
					sSql = " insert into back_bill (PutOutNo,BillNo,RelativeBillNo,Currency,BillType,PayDate,AccDate, "+
							"PayCurrentCorp,ActualCurrentCorp,PayInte,ActualInte,PayDefaultCorp,ActualDefaultCorp, "+
							"PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte, "+
							"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,DeductAccNo, "+
							"DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm,AccountFee,OrgID,OperateUserID,AccountFlag, "+
							" SerialNo,Poundage,ACCOUNTOPENFEE,LoanTrustFee,ACTUALINTEFINE) "+
							" values(?,?,?,?,"+
							" '51',?,?,"+
							" "+cBackBill.getPayCurrentCorp()+",-"+cBackBill.getActualCurrentCorp()+","+
							" "+cBackBill.getPayInte()+",-"+cBackBill.getActualInte()+","+
							" "+cBackBill.getPayDefaultCorp()+",-"+cBackBill.getActualDefaultCorp()+","+
							" "+cBackBill.getPayOverdueCorp()+",-"+cBackBill.getActualOverdueCorp()+","+
							" "+cBackBill.getPayInnerInte()+",-"+cBackBill.getActualInnerInte()+","+
							" "+cBackBill.getPayOutInte()+",-"+cBackBill.getActualOutInte()+","+
							" "+cBackBill.getPayInnerInteFine()+","+cBackBill.getPayOutInteFine()+","+
							" -"+cBackBill.getActualInnerInteFine()+",-"+cBackBill.getActualOutInteFine()+",?,"+
							" ?,?,"+
							" '0',"+cBackBill.getAheadNum()+","+cBackBill.getTerm()+","+cBackBill.getSTerm()+","+
							" -"+cBackBill.getAccountFee()+",?,'',?,"+
							" ?,-"+cBackBill.getPoundage()+",-"+cBackBill.getAccountOpenFee()+",-"+cBackBill.getLoanTrustFee()+","+
							" -"+cBackBill.getActualInteFine()+" ) ";
					// Type 51 bill. It copies the due (Pay) amounts and negates every actual
					// amount and fee, so the original's paid figures cancel out once posted. Text
					// fields are bound below, and the amounts are part of the SQL text.
					PreparedStatement psInsertBackBill = conn.prepareStatement(sSql);
					psInsertBackBill.setString(1, sPutOutNo);
					psInsertBackBill.setString(2, sBillNo);
					psInsertBackBill.setString(3, cBackBill.getBillNo());
					psInsertBackBill.setString(4, cBackBill.getCurrency());
					psInsertBackBill.setString(5, cBackBill.getPayDate());
					psInsertBackBill.setString(6, accDate);
					psInsertBackBill.setString(7, cBackBill.getDeductAccNo());
					psInsertBackBill.setString(8, cBackBill.getDeductAccNo1());
					psInsertBackBill.setString(9, cBackBill.getDeductAccNo2());
					psInsertBackBill.setString(10, loanBalance.getOrgID());
					psInsertBackBill.setString(11, cBackBill.getAccountFlag());
					psInsertBackBill.setString(12, cBackBill.getSerialNo());
					psInsertBackBill.execute();
					psInsertBackBill.close();
					
					//调用交易处理类完成会计记账处理
					String sRelativeSerialNo="";
					String sRetStatus = "";
					String sRetMsg = "";
					// The reversal bill is reloaded from the database after the insert. Posting
					// then needs this order: attach the transaction serial, schedule it, prepare
					// entries, then post immediately.
					try{
                         BackBill cReverseBackBill=null;
                         cReverseBackBill = BackBill.createBackBill(sBillNo,conn);
                         String sTransCode = "CZHK";
                         // The transaction code switches to the SDB variant when the loan's bank
                         // flag is SDB. The same code is used for the serial number and for the
                         // handler lookup.
                         if("SDB".equals(loanBalance.getBankFlag())) sTransCode="SFXYDCZHK";		
                         sRelativeSerialNo = DBTransSerialNo.getTransRelative(
                    								sBillNo, "BackBill",
                    								sTransCode, accDate, "",
                    								loanBalance.getBankFlag());
                         cReverseBackBill.setTransSerialNo(sRelativeSerialNo);
                         //获取交易时序控制单元
                         IWriteAccount cWriteAccount=TransactionScheduale.getIWriteAccount(sTransCode);
                         cWriteAccount.HandTransScheduler(cReverseBackBill, conn);
					     //准备会计分录及现金流数据
					     cWriteAccount.ReadyEntryData(cReverseBackBill);             
					     CompositeData compositeData = cWriteAccount.EntryImmediately(sRelativeSerialNo, cReverseBackBill.getOrgID(), "");
					     sRetStatus = (String)FCRESBInstance.getValue(compositeData, "RET_STATUS");
					     sRetMsg    = (String)FCRESBInstance.getValue(compositeData, "RET_MSG");
					}catch(Exception e){
				        e.printStackTrace();
				        // Any exception while posting is replaced by a generic message. The stack
				        // trace goes only to standard error.
				        throw new Exception("冲账交易失败,请重新审批");
				      }
					// A returned status of F means the posting was rejected. The method aborts
					// with the returned message.
					if ("F".equals(sRetStatus)) throw new Exception("冲账交易失败，失败原因："+sRetMsg);
				}
				rs.close();
				ps.close();
			}
			System.out.println("--------------冲销完毕后，进行复利减免-------------");
			// Reloads the balance so the compound-interest test below sees the amounts as they
			// stand after the reversals.
			loanBalance.SetLoanBalance(sPutOutNo, conn);
			//复利减免
			if(loanBalance.getPayInnerInteFine()>0){					
				// The bill number takes three characters of the slash-free accounting date. For a
				// yyyyMMdd text, positions 5-7 are the second month digit and the two day digits,
				// followed by the loan number.
				String sBillNumber = "JM"+accDate.replace("/", "").substring(5, 8)+sPutOutNo;
				// Type 30 bill whose due compound interest (bound 7) equals its negative actual
				// compound interest (bound 8), so posting it writes off the whole outstanding
				// compound interest. Its pay date is the old maturity date.
				PreparedStatement psBackBill = conn.prepareStatement(" insert into back_bill (PutOutNo,BillNo,Currency,BillType,PayDate,AccDate, "+
						"PayInte,ActualInte, PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte, "+
						"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,DeductAccNo, "+
						"DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm ) "+
						" values (?,?,?,?,?,'', "+
						"?,0.0, 0.0,0,0.0,0.0,0.0,0.0, "+
						"?,0.0,?,0.0,?, "+
						"?,?,'0',0,'',? )");
				psBackBill.setString(1, sPutOutNo);
				psBackBill.setString(2, sBillNumber);
				psBackBill.setString(3, "RMB");
				psBackBill.setString(4, "30");
				psBackBill.setString(5, maturityDate);
				psBackBill.setDouble(6, loanBalance.getPayInte());
				psBackBill.setDouble(7, loanBalance.getPayInnerInteFine());
				psBackBill.setDouble(8, -loanBalance.getPayInnerInteFine());
				psBackBill.setString(9, loanBalance.getDeDuctAccNo());
				psBackBill.setString(10, loanBalance.getDeDuctAccNo1());
				psBackBill.setString(11, loanBalance.getDeDuctAccNo2());
				psBackBill.setInt(12,sterm);
				psBackBill.execute();
                try{
           
                     // Posting uses transaction code 4001. Any failure is turned into a
                     // waiver-posting error, so later steps do not run.
                     TransScheduler cTransScheduler = new TransScheduler(conn);
                     cTransScheduler.HandTransScheduler("4001", sBillNumber, accDate);                        
                }catch(Exception e){
			        e.printStackTrace();
			        throw new Exception("利息减免记账失败，请重新审批");
			      }
			}
			System.out.println("--------------进行还款计划调整-------------");
			// Reloaded again so the schedule rebuild starts from the balance after reversal and
			// waiver.
			loanBalance.SetLoanBalance(sPutOutNo, conn);
			String paydate="";
			int inst=0;
			actualOverdueCorp = 0.0;
			actualInte = 0.0;
			actualInnerInte = 0.0;
			actualOutInte = 0.0;
			//获取上一期信息
			sSql = " select paydate,actualoverduecorp,actualinte,actualinnerinte,actualoutinte from loanback_status where  putoutno = ? and sterm = ?";
			ps=conn.prepareStatement(sSql);
			ps.setString(1, sPutOutNo);
			ps.setInt(2, sterm-1);
			rs=ps.executeQuery();
			if(rs.next()){
				paydate =rs.getString("paydate");
				actualOverdueCorp=rs.getDouble("actualoverduecorp");
				actualInte=rs.getDouble("actualinte");
				actualInnerInte=rs.getDouble("actualinnerinte");
				actualOutInte=rs.getDouble("actualoutinte");
			}
			rs.close();
			ps.close();
			
			// New maturity and last interest date are set only in memory first, so calNextPayDate
			// computes the next pay date after the previous period under the extended term.
			loanBalance.setMaturityDate(sNewMaturityDate);
			loanBalance.setCalcMaturityDate(sNewMaturityDate);
			loanBalance.setLastInteDate(paydate);
			RepaymentSchedule repaymentSchedule;
			IRepayScheduleEngine repayScheduleEngine;
			//获取下一期还款日期 
			double repayCorpus=0;
			repayScheduleEngine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();
			String sNextPayDate = repayScheduleEngine.calNextPayDate(loanBalance);
			
			String sNextPayDate1="";
			// Principal to carry back into the schedule. It is zero when nothing overdue was paid.
			// Types 2 and 8 take only the paid principal. Other types take paid principal plus all
			// paid interest parts.
			if(actualOverdueCorp==0){
				repayCorpus=0;
			}else if("2".equals(loanBalance.getReturnType())||"8".equals(loanBalance.getReturnType())){
				repayCorpus=actualOverdueCorp;
			}else{
				repayCorpus=actualOverdueCorp+actualInte+actualInnerInte+actualOutInte;			    					
			}
			// When the next pay date under the new term is already due, the schedule is rebuilt up
			// to the accounting date. Otherwise only the balance row is reset.
			if(accDate.compareTo(sNextPayDate) >= 0){
				//记录日志
				ps_InsertLoanChange.setString(1,"DZ"+accDate.replace("/", "").substring(5, 8)+sPutOutNo);
				ps_InsertLoanChange.setString(2, sPutOutNo);
				ps_InsertLoanChange.setString(3, "LoanBalance");
				ps_InsertLoanChange.setString(4, "070");
				ps_InsertLoanChange.setString(5, sNextPayDate);
				ps_InsertLoanChange.setString(6, "2");
				ps_InsertLoanChange.setString(7, DataConvert.toString(loanBalance.getBaseRate()));
				ps_InsertLoanChange.setString(8, DataConvert.toString(loanBalance.getBaseRate()));
				ps_InsertLoanChange.setString(9,"BaseRate");
				ps_InsertLoanChange.setString(10, "");
				ps_InsertLoanChange.execute();
				//更新变更记录状态
				ps_UpdateLoanChange.execute();
				PreparedStatement ps_UpdateLoanRate = conn.prepareStatement("update loan_balance set mainreturntype = ?,maturitydate=?,baserate=?,"+
                        "executerate=?,finerate=?,cterm=?,calcmaturitydate=? where putoutno=?");
				sNextPayDate1=sNextPayDate;
				Double fInnerInte = 0.0;
				Double fPayInte2=0.0;
				int i;
				//2.1 执行一个单元的还款计划重新产生的处理逻辑	
				backStatus.setPutOutNo(sPutOutNo);
				backStatus.setSTerm(sterm);
				backStatus.setAheadNum(0);
				// The old maturity-period row is deleted before the rebuilt first period is
				// inserted with the same period number.
				ps_DeleteLoanbackStatus.setString(1, sPutOutNo);
				ps_DeleteLoanbackStatus.setString(2, maturityDate);
				ps_DeleteLoanbackStatus.execute();
				loanBalance.setMainReturnType(loanBalance.getReturnType());
				loanBalance.setMaturityDate(sNewMaturityDate);
				loanBalance.setCalcMaturityDate(sNewMaturityDate);
				backStatus.setPayDate(sNextPayDate1);
				backStatus.setCurrency(loanBalance.getCurrency());
				backStatus.setGracePeriod(loanBalance.getGracePeriod());
				backStatus.setAccDate(accDate);
				backStatus.setPayOffFlag("0");
				backStatus.setOrgid(loanBalance.getOrgID());
				backStatus.setFineBaseDate(sNextPayDate1);
				String sLastInteDate = paydate;					///取上期结清日期
				// Interest days run from the previous pay date to the new pay date. Type 1, and
				// type 2 with a 31-day gap, are counted as 30 days.
				i = DateTools.getDays(sLastInteDate, sNextPayDate1);
				if("1".equals(loanBalance.getReturnType())||("2".equals(loanBalance.getReturnType())&&i==31))
					i = 30;
				// The rate is an annual percentage on a 360-day year. For example, 4.35 on 100000
				// over 30 days gives 4.35*100000/36000*30 = 362.50. fPayInte2 is 0 here, so the
				// base is the principal due at maturity.
				fInnerInte = NumberTools.round(loanBalance.getExecuteRate()*(payOverdueCorp-fPayInte2)/36000*i, 2);
				// For types other than 2 and 8, the new period's interest is taken out of the
				// combined paid amount, leaving only the principal share.
				if(repayCorpus==0){
		    		repayCorpus=0;
		    	}else if("2".equals(loanBalance.getReturnType())||"8".equals(loanBalance.getReturnType())){
		    		repayCorpus=actualOverdueCorp;
		    	}else{
		    		repayCorpus=repayCorpus-fInnerInte;
		    	}
				// The remaining normal balance is the principal that was due at maturity minus the
				// part carried into the rebuilt period.
				loanBalance.setNormalBalance(payOverdueCorp-repayCorpus);
				String sBaseRateType = loanBalance.getBaseRateType();
				// The base rate is looked up for the rate type and the month span from payout to
				// the new maturity. The execute rate is then derived from it through CalInterest.
				double fRate = InterestRateConfig.getBaseRateVaue(sBaseRateType,DateTools.getMonths1(loanBalance.getPutOutDate(), sNewMaturityDate));
				loanBalance.setBaseRate(fRate);
				loanBalance.setExecuteRate(CalInterest.getExecuteRate(loanBalance));
				// The fine rate is 1.5 times the execute rate divided by 3.6, so 4.35 gives
				// 1.8125. Fines below are amount*fineRate*days/10000.
				loanBalance.setFineRate((loanBalance.getExecuteRate()*1.5)/3.6);
				// calCTerm runs while SCTerm is 1. SCTerm is set to 2 only after the count is
				// computed.
				loanBalance.setSCTerm(1);
				repayScheduleEngine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();				
				repaymentSchedule = new RepaymentSchedule();
				loanBalance.setCTerm(repayScheduleEngine.calCTerm(loanBalance));
				loanBalance.setPayInte(0.0);
				loanBalance.setPayInnerInte(0.0);
				loanBalance.setSCTerm(2);
				loanBalance.setSTerm(loanBalance.getSTerm());
				loanBalance.setOverDueBalance(0.0);
				// Writes return type, new maturity, rates and period count straight to
				// loan_balance before the first rebuilt row is inserted.
				ps_UpdateLoanRate.setString(1, loanBalance.getReturnType());
				ps_UpdateLoanRate.setString(2, sNewMaturityDate);
				ps_UpdateLoanRate.setDouble(3,fRate);
				ps_UpdateLoanRate.setDouble(4, loanBalance.getExecuteRate());
				ps_UpdateLoanRate.setDouble(5, loanBalance.getFineRate());
				ps_UpdateLoanRate.setDouble(6,loanBalance.getCTerm());
				ps_UpdateLoanRate.setString(7, sNewMaturityDate);
				ps_UpdateLoanRate.setString(8, sPutOutNo);
				ps_UpdateLoanRate.execute();
				ps_UpdateLoanRate.close();
				backStatus.setPayInnerInte(fInnerInte);
				backStatus.setPayOverdueCorp(repayCorpus);
				backStatus.setResidualAmount(loanBalance.getNormalBalance());
				Double ffineinte;	
				ffineinte = 0.0;
				fInnerInte = 0.0;
				// Days overdue run from the rebuilt pay date to the accounting date. Fines apply
				// only when fineFlag is "1" and more than 3 days have passed. For example, 1000
				// overdue for 10 days at 1.8125 gives 1.81.
				i = DateTools.getDays(backStatus.getPayDate(), accDate);
				if("1".equals(fineFlag) && i > 3){
					ffineinte = NumberTools.round(backStatus.getPayOverdueCorp()*loanBalance.getFineRate()*i/10000, 2);
					fInnerInte = NumberTools.round(backStatus.getPayInnerInte()*loanBalance.getFineRate()*i/10000, 2);
				}
				// The principal fine is added into the row's inner interest. The compound fine on
				// interest is kept in fInnerInte and posted later as its own bill.
				backStatus.setPayInnerInte(backStatus.getPayInnerInte() + ffineinte);
				backStatus.setPayInnerInteFine(0.0);
				backStatus.InsertLoanBackStatus(); 	
				backStatus.executeBatch();
				loanBalance.setPayInnerInteFine(loanBalance.getPayInnerInteFine()+backStatus.getPayInnerInteFine());    					
				//2.2 更新贷款数据表
				loanBalance.setLastInteDate(sNextPayDate1);
				repayScheduleEngine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();
				loanBalance.setNextPayDate(repayScheduleEngine.calNextPayDate(loanBalance));
				sNextPayDate = repayScheduleEngine.calNextPayDate(loanBalance);
				// normalBalance plus repayCorpus minus this row's principal stays unchanged here,
				// because the row's principal equals repayCorpus. That principal also moves into
				// the overdue balance.
				loanBalance.setNormalBalance(loanBalance.getNormalBalance()+repayCorpus-backStatus.getPayOverdueCorp());
				loanBalance.setOverDueBalance(loanBalance.getOverDueBalance()+backStatus.getPayOverdueCorp());
				loanBalance.setPayInnerInte(loanBalance.getPayInnerInte() + backStatus.getPayInnerInte());
				loanBalance.setPeriodInte(payInte+payInnerInte-backStatus.getPayInnerInte());//当前还剩余利息
				loanBalance.UpdateLoanBalance();
				loanBalance.executeBatch();
				//重新计算月供
				loanBalance.SetLoanBalance(sPutOutNo, conn);
				repayScheduleEngine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();
				loanBalance.setMonthPay(repayScheduleEngine.calRepaymentAmount(loanBalance));
				loanBalance.UpdateLoanBalance();
				loanBalance.executeBatch();
				//执行复利处理流程
				inst = 0;
				// Posts a compound-interest bill for the first rebuilt period only when fines are
				// on, the 3-day threshold was passed and the amount is positive.
				if(("1".equals(fineFlag))&&(i>3)&&(fInnerInte>0)){
					Double pOverdueCorp;
					// Bill number is Z, three date characters, the loan number and the counter
					// inst. The counter is increased after each bill so later bills in the loop
					// get distinct numbers.
					sSql="Z"+accDate.replace("/", "").substring(5, 8)+sPutOutNo+String.valueOf(inst);
					inst++;
					// Type 30 bill carrying the period's principal and inner interest as due
					// amounts, with the compound fine as due compound interest and nothing paid.
					PreparedStatement psBackBill = conn.prepareStatement(" insert into back_bill (PutOutNo,BillNo,Currency,BillType,PayDate,AccDate, "+
							"PayInte,ActualInte, PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte, "+
							"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,DeductAccNo, "+
							"DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm ) "+
							" values (?,?,?,?,?,'', "+
							"?,0.0,?,0,?,0.0,0.0,0.0, "+
							"?,0.0,?,0.0,?, "+
							"?,?,'0',0,'',? )");
					psBackBill.setString(1, sPutOutNo);
					psBackBill.setString(2, sSql);
					psBackBill.setString(3, "RMB");
					psBackBill.setString(4, "30");
					psBackBill.setString(5, backStatus.getPayDate());
					psBackBill.setDouble(6,0.0);
					pOverdueCorp=backStatus.getPayOverdueCorp();
					psBackBill.setDouble(7,pOverdueCorp);
					psBackBill.setDouble(8,backStatus.getPayInnerInte());
					psBackBill.setDouble(9, 0.0);
					psBackBill.setDouble(10, fInnerInte);
					psBackBill.setString(11, loanBalance.getDeDuctAccNo());
					psBackBill.setString(12, loanBalance.getDeDuctAccNo1());
					psBackBill.setString(13, loanBalance.getDeDuctAccNo2());
					psBackBill.setInt(14, sterm);
					psBackBill.execute();	
                 
                    try{ 
                         TransScheduler cTransScheduler = new TransScheduler(conn);
                         cTransScheduler.HandTransScheduler("4001", sSql, accDate);                        
                    }catch(Exception e){
                        e.printStackTrace();
				        throw new Exception("复利增加记账失败，请重新审批");
                    }	
				}
				//3. 进行后期的还款计划处理逻辑...
				while(sNextPayDate.compareTo(accDate)<=0) {
			       loanBalance.SetLoanBalance(sPutOutNo, conn);
			       // The engine's schedule for the reloaded balance gives this period's principal.
			       // The row is stored with period number sterm minus one from the reloaded
			       // balance.
			       repaymentSchedule = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(loanBalance);
				   backStatus.setPayOverdueCorp(repaymentSchedule.getRepayCorpus());
				   backStatus.setResidualAmount(loanBalance.getNormalBalance());
				   //记录当期计划
				   // 初始化还款计划表
				   backStatus.setPutOutNo(sPutOutNo);
				   backStatus.setSTerm(loanBalance.getSTerm()-1);
				   backStatus.setAheadNum(0);
				   backStatus.setPayDate(sNextPayDate);
				   backStatus.setCurrency(loanBalance.getCurrency());
				   backStatus.setGracePeriod(loanBalance.getGracePeriod());
				   backStatus.setAccDate(accDate);
				   backStatus.setPayOffFlag("0");
				   backStatus.setOrgid(loanBalance.getOrgID());
				   backStatus.setFineBaseDate(sNextPayDate);					   
				   //******调用利息类计算后续的利息信息*******//
				   i = DateTools.getDays(loanBalance.getLastInteDate(), loanBalance.getNextPayDate());
				   if("1".equals(loanBalance.getReturnType())||("2".equals(loanBalance.getReturnType())&&i==31))
						i = 30;
				   // Interest is charged on the remaining normal balance plus this period's
				   // principal, using the same 360-day formula as above.
				   fInnerInte = NumberTools.round(loanBalance.getExecuteRate()*(loanBalance.getNormalBalance()+backStatus.getPayOverdueCorp())/36000*i, 2);
				   backStatus.setPayInnerInte(fInnerInte);
				   // 执行一次罚息计算
				   ffineinte=0.0;
				   Double fInnerInte1=0.0;
				   // Unlike the first rebuilt period, these fines have no 3-day threshold and
				   // apply from the first day overdue whenever fineFlag is "1".
				   i = DateTools.getDays(backStatus.getPayDate(), accDate);
				   if("1".equals(fineFlag)){
					   ffineinte = NumberTools.round(backStatus.getPayOverdueCorp()*loanBalance.getFineRate()*i/10000, 2);
					   fInnerInte1 = NumberTools.round(backStatus.getPayInnerInte()*loanBalance.getFineRate()*i/10000, 2);
				   }
				   backStatus.setPayInnerInte(backStatus.getPayInnerInte() + ffineinte);
				   backStatus.setPayInnerInteFine(0.0);
				   backStatus.InsertLoanBackStatus();
				   backStatus.executeBatch();
				   loanBalance.setPayInnerInteFine(loanBalance.getPayInnerInteFine()+backStatus.getPayInnerInteFine());
				   loanBalance.setSTerm(loanBalance.getSTerm());
				   loanBalance.setSCTerm(loanBalance.getSCTerm());
				   // Advancing the last interest date to this pay date is what moves the loop to
				   // the next period.
				   loanBalance.setLastInteDate(sNextPayDate);
				   loanBalance.setNextPayDate(repayScheduleEngine.calNextPayDate(loanBalance));
				   sNextPayDate = repayScheduleEngine.calNextPayDate(loanBalance);
				   loanBalance.setNormalBalance(loanBalance.getNormalBalance());
				   loanBalance.setOverDueBalance(loanBalance.getOverDueBalance());
				   loanBalance.setPayInte(0.0);
				   loanBalance.setPayInnerInte(loanBalance.getPayInnerInte() + backStatus.getPayInnerInte());
				   loanBalance.setPeriodInte(payInte+payInnerInte-loanBalance.getPayInnerInte());
				   loanBalance.UpdateLoanBalance();
				   loanBalance.executeBatch();
				   // A compound bill is posted for a period only when its compound fine is
				   // positive. It uses the row's own period number as its term.
				   if(("1".equals(fineFlag))&&(fInnerInte1>0)){
						Double pOverdueCorp;
						sSql="Z"+accDate.replace("/", "").substring(5, 8)+sPutOutNo+String.valueOf(inst);
						inst++;
						PreparedStatement psBackBill = conn.prepareStatement(" insert into back_bill (PutOutNo,BillNo,Currency,BillType,PayDate,AccDate, "+
								"PayInte,ActualInte, PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte, "+
								"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,DeductAccNo, "+
								"DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm ) "+
								" values (?,?,?,?,?,'', "+
								"?,0.0, ?,0,?,0.0,0.0,0.0, "+
								"?,0.0,?,0.0,?, "+
								"?,?,'0',0,'',? )");
						psBackBill.setString(1, sPutOutNo);
						psBackBill.setString(2, sSql);
						psBackBill.setString(3, "RMB");
						psBackBill.setString(4, "30");
						psBackBill.setString(5, backStatus.getPayDate());
						psBackBill.setDouble(6,0.0);
						pOverdueCorp=backStatus.getPayOverdueCorp();
						psBackBill.setDouble(7,pOverdueCorp);
						psBackBill.setDouble(8,backStatus.getPayInnerInte());
						psBackBill.setDouble(9, 0.0);
						psBackBill.setDouble(10, fInnerInte1);
						psBackBill.setString(11, loanBalance.getDeDuctAccNo());
						psBackBill.setString(12, loanBalance.getDeDuctAccNo1());
						psBackBill.setString(13, loanBalance.getDeDuctAccNo2());
						psBackBill.setInt(14,backStatus.getSTerm());
						psBackBill.execute();	    
	                 
	                    try{
	                         TransScheduler cTransScheduler = new TransScheduler(conn);   
	                         cTransScheduler.HandTransScheduler("4001", sSql, accDate);                        
	                    }catch(Exception e){
	                        e.printStackTrace();
					        throw new Exception("复利增加记账失败，请重新审批");
	                    }
				   }
				}
				
			}else{	
				// The next pay date is still ahead, so only the maturity-period row is removed and
				// the balance row is rewritten without adding schedule rows.
				ps_DeleteLoanbackStatus.setString(1, sPutOutNo);
				ps_DeleteLoanbackStatus.setString(2, maturityDate);
				ps_DeleteLoanbackStatus.execute();
				// For type 3 the last interest date restarts at the payout date instead of the
				// previous period's pay date.
				if("3".equals(loanBalance.getReturnType()))
					paydate = loanBalance.getPutOutDate();
				ps_UpdateLoanBalance.setString(1, sNewMaturityDate);
				ps_UpdateLoanBalance.setString(2, sNextPayDate);
				ps_UpdateLoanBalance.setString(3, paydate);
				// The principal due at maturity becomes the normal balance. Overdue balance and
				// due interest are cleared, period interest keeps the due interest, and the
				// carried principal becomes the monthly payment.
				ps_UpdateLoanBalance.setDouble(4, payOverdueCorp);
				ps_UpdateLoanBalance.setDouble(5, 0);
				ps_UpdateLoanBalance.setDouble(6, 0);
				ps_UpdateLoanBalance.setDouble(7, 0);
				ps_UpdateLoanBalance.setDouble(8, loanBalance.getPayInte()+loanBalance.getPayInnerInte());
				ps_UpdateLoanBalance.setDouble(9,repayCorpus);
				ps_UpdateLoanBalance.setString(10, sNewMaturityDate);
				// Both period counters are written as one less than the loaded values, matching
				// the one deleted maturity row.
				ps_UpdateLoanBalance.setInt(11, loanBalance.getSTerm()-1);
				ps_UpdateLoanBalance.setInt(12, loanBalance.getSCTerm()-1);
				ps_UpdateLoanBalance.setString(13, sPutOutNo);
				ps_UpdateLoanBalance.execute();
				//更新变更记录状态
				ps_UpdateLoanChange.execute();
				// For type 3 the log row is dated at the accounting date instead of the next pay
				// date. It is written with status 1.
				if("3".equals(retailFlag))
					sNextPayDate=accDate;
				//记录日志
				ps_InsertLoanChange.setString(1,"DZ"+accDate.replace("/", "").substring(5, 8)+sPutOutNo);
				ps_InsertLoanChange.setString(2, sPutOutNo);
				ps_InsertLoanChange.setString(3, "LoanBalance");
				ps_InsertLoanChange.setString(4, "070");
				ps_InsertLoanChange.setString(5, sNextPayDate);
				ps_InsertLoanChange.setString(6, "1");
				ps_InsertLoanChange.setString(7, DataConvert.toString(loanBalance.getBaseRate()));
				ps_InsertLoanChange.setString(8, DataConvert.toString(loanBalance.getBaseRate()));
				ps_InsertLoanChange.setString(9,"BaseRate");
				ps_InsertLoanChange.setString(10, "");
				ps_InsertLoanChange.execute();	    					
				System.out.println("--------------还款计划处理完毕-------------");
			}
			//关闭相应的操作model
            ps_UpdateLoanBalance.close();
			// Reached only after every posting above succeeded, since each failure throws.
			System.out.println("--------------到期展期处理完毕-------------");       	
			
		}else{
			//更新贷款余额表 记录贷款变更表
			loanBalance.setMaturityDate(sNewMaturityDate);
			// The new maturity is set in memory so the engine computes the next pay date and
			// period count under the extended term.
			loanBalance.setCalcMaturityDate(sNewMaturityDate);
			//生成下次还款日
			IRepayScheduleEngine repayScheduleEngine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();
			// The stored row is changed only through the SQL below, so the in-memory setters above
			// affect only these two results.
			String calNextPayDate = repayScheduleEngine.calNextPayDate(loanBalance);
			int  CTerm  = repayScheduleEngine.calCTerm(loanBalance);
			loanBalance.getSCTerm();
			//将该笔贷款的最新下次还款日更新到信贷用表
			if(calNextPayDate.compareTo(accDate)<=0){
				// A next pay date on or before the accounting date means the schedule cannot
				// simply be shifted. The change is rejected before any write.
				throw new Exception("该笔贷款的还款计划存在问题请先核实");
			}
			// Sets the next pay date, period count, SCTerm of 1 and both maturity dates. No
			// schedule rows or bills are written on this path.
			ps_UpdateLoanDownloan.setString(1, calNextPayDate);
			ps_UpdateLoanDownloan.setInt(2, CTerm);		
			ps_UpdateLoanDownloan.setInt(3, 1);
			ps_UpdateLoanDownloan.setString(4, sNewMaturityDate);
			ps_UpdateLoanDownloan.setString(5, sNewMaturityDate);
			ps_UpdateLoanDownloan.setString(6, sPutOutNo);
			ps_UpdateLoanDownloan.execute();
			
			//更新变更记录状态
			ps_UpdateLoanChange.execute();
			// For type 3 the log row is dated at the old maturity date instead of the computed
			// next pay date.
			if("3".equals(retailFlag))
				calNextPayDate=maturityDate;
			//记录日志
			ps_InsertLoanChange.setString(1,"DZ"+accDate.replace("/", "").substring(5, 8)+sPutOutNo);
			ps_InsertLoanChange.setString(2, sPutOutNo);
			ps_InsertLoanChange.setString(3, "LoanBalance");
			ps_InsertLoanChange.setString(4, "070");
			ps_InsertLoanChange.setString(5, calNextPayDate);
			ps_InsertLoanChange.setString(6, "1");
			ps_InsertLoanChange.setString(7, DataConvert.toString(loanBalance.getBaseRate()));
			ps_InsertLoanChange.setString(8, DataConvert.toString(loanBalance.getBaseRate()));
			ps_InsertLoanChange.setString(9,"BaseRate");
			ps_InsertLoanChange.setString(10, "");
			ps_InsertLoanChange.execute();	 			
		}
		// Closes the statements prepared before the branch. The rate-update statement was closed
		// inside its own block, and ps_UpdateLoanBalance on the first branch.
		ps_DeleteLoanbackStatus.close();
		ps_UpdateLoanDownloan.close();
		ps_UpdateLoanChange.close();
		ps_InsertLoanChange.close();
	}


}
