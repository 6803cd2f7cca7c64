/*
 * Runs the end-of-day interest and fee batch over loan rows in Loan_Balance, split across parallel
 * workers by a ROWID-based modulus. BatchDayInteAcc handles each loan in order: it loads the loan
 * into a reused LoanBalance, computes penalty interest on unpaid past-due instalments (calcFine),
 * then rolls amortised fees and instalment periods forward (calcInte). It then queues the loan
 * update and posts ledger entries from a per-loan input map. BatchDayInteAccMony does a separate
 * daily charge on overdue principal for flagged loans. Both methods queue their writes on batch
 * statement wrappers, flush and commit every 500 loans and at the end, and roll back on any
 * exception.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.ClInfoPConfig;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Holds the daily batch steps; SetInputPara, LedgerDeal and register are called without
 * qualification and come from the TransProvider superclass chain. The methods share no fields, so
 * all state travels through the LoanBalance, LoanBackStatus and map arguments.
 */
public class TransDayInte extends TransProvider
{
    public TransDayInte()
    {
    }

    /**
     * 日终计息 针对正常正常的合同的计息
     * @param  taskNo 任务号
     * @param  batchDate 日终批量日期
     * @param  batchConn 批量连接
     * @param  pageFetchSize 分区总数（按ROWID取模的除数）
     * @param  partitionNo 分区号
     */
    public void BatchDayInteAcc(String taskNo, String batchDate,
                                Connection batchConn, int pageFetchSize,
                                int partitionNo) throws Exception
    {
        // The date string forms the middle of every ledger serial number, so one loan gets one
        // serial per batch date for this transaction number.
        String tempTransNo     = DateTools.getStringDate(batchDate);
        String transNo     = "7001";

        int    sumNum = 0;
        int    partitionCount = 0;
        String sExecuteRowCount = "";
        LoanBackStatus speclalBackSatus = new LoanBackStatus();//逾期记录更新特殊执行语句
        LoanBackStatus workBackStatus = new LoanBackStatus();//执行状态相关操作
        LoanBalance     balance       = new LoanBalance();
        LedgerDetail    ledger        = new LedgerDetail();
        AcctFeeInfo     AcctFee       = new AcctFeeInfo();//费用信息
        LedgerGeneral   acctGeneral   = new LedgerGeneral();
        // Selects unpaid instalments due exactly on the batch date. It is passed to calcInte as
        // its dAmount parameter and read there only when the batch date is the loan's next pay
        // date.
        String sPayDateSql = "Select PayDate,PayAmount1 From LoanBack_Status Where PutOutNo=? And PayOffFlag='0' and paydate='"+batchDate+"' ";
        PreparedStatement dstmtPayDate     = null;
        // Gives the earliest unpaid due date on or before the batch date. calcInte receives it as
        // dPayDate and uses it to count days past due.
        String dSql        = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+batchDate+"' ";
        PreparedStatement dstmtMinPayDate  = null;
        // Reads the loan's commonflag under the alias DcStatus. calcInte uses it to decide whether
        // the day's fee difference is booked.
        String dDCSql     = " select lb.commonflag as DcStatus from loan_balance lb where lb.putoutno= ? ";
        PreparedStatement dstmtDCStatus    = null;
        // Remaining amounts are computed in SQL as due minus paid for each unpaid instalment due
        // strictly before the batch date. calcFine reads each of them as a separate fine line.
        String fineSql     = "Select Sterm,AheadNum,GracePeriod,PayDate,FineBaseDate,(PayOverdueCorp-ActualOverdueCorp) as PayCorp,(PayInte-ActualInte) as PayInte,(PayInnerInte-ActualInnerInte) as PayInnerInte,(PayOutInte-ActualOutInte) as PayOutInte,PayInnerInteFine,PayOutInteFine,PayOverdueCorpInte,WaitOverdueCorpInte,InteFineBase,OverdueCorpInteBase,dcpaydate  From LoanBack_Status Where PutOutNo=? And PayOffFlag='0' and paydate<'"+batchDate+"'";
        String sFeeSql     = " Select  SERIALNO,OBJECTNO,OBJECTTYPE,FEETYPE,FEEPROPORTIOR,FEEPAYMENTTYPE, "+
                                        "FEECALTYPE,FEECHARGEFLAG,FEEACCOUNTNO,FEEBALANCE,FEEDEFUALTDATE,  "+
                                        "ORIGINATIONFEEDELAY,INPUTUSERID,INPUTORGID,INPUTDATE,SEGENDDATE,  "+
                                        "SEGBEGINDATE,FEEENDDATE,FEEMFORGID,FEEACCOUNTNAME,CURRENCY,  "+
                                        "BANKFLAG,STATUS,ACCOUNTFLAG,PAYMETHOD,ISINTERMEDIARYFEE "+
                                     "  from Acct_Fee_Info where ObjectNo = ? and ObjectType = ? ";

        // Opening these wrappers before the loop matters because each loan only adds rows to their
        // batches. Nothing reaches the database until executeBatch runs on them at a 500-loan
        // boundary or after the loop.
        speclalBackSatus.OpenUpdateLoanBackStatus(batchConn);
        workBackStatus.OpenInsertLoanBackStatus(batchConn);
        workBackStatus.OpenSelectLoanBackStatus(batchConn);
        balance.OpenUpdateLoanBalance(batchConn);
        ledger.OpenInsertLedgerDetail(batchConn);
        acctGeneral.OpenUpAndInLedgerGeneral(batchConn);
        PreparedStatement dstmt = null;
        PreparedStatement dstmtFee = null;
        PreparedStatement dstmtFine = null;
        ResultSet drs = null;
        //指定状态或当期利息、摊销金额大于零的借据，按ROWID分区
        String sInteSql = "Select * From Loan_Balance where ( LoanStatus in('0','1','4','5') Or PeriodInte>0 or PeriodAmount1>0) And CalcDayInteDate<?  and "
        + "MOD(Dbms_Rowid.Rowid_Relative_Fno(ROWID)||Dbms_Rowid.Rowid_Block_Number(ROWID),?) = ? ";
        try
        {
            dstmtPayDate = batchConn.prepareStatement(sPayDateSql);
            dstmtMinPayDate = batchConn.prepareStatement(dSql);
            dstmtDCStatus = batchConn.prepareStatement(dDCSql);
            dstmtFine = batchConn.prepareStatement(fineSql);
            dstmtFee = batchConn.prepareStatement(sFeeSql);

            dstmt = batchConn.prepareStatement(sInteSql);
            // Parameter order follows the placeholders: the batch date for the CalcDayInteDate
            // bound, then the divisor, then this worker's remainder.
            dstmt.setString(1,batchDate);
            dstmt.setInt(2,pageFetchSize);
            dstmt.setInt(3,partitionNo);
            drs = dstmt.executeQuery();

            //开始计算正常合同的每天计息
            while (drs.next())
            {
                //设定出账实体的属性值
                balance.setPutOutNo(drs.getString("PutOutNo"));//借据号
                // The single LoanBalance instance is reused for every row, so every field the
                // later steps read must be set here for each loan. Otherwise the previous loan's
                // value would remain.
                balance.setCurrency(drs.getString("Currency"));//币种
                balance.setBusinessType(drs.getString("BusinessType"));//业务品种
                balance.setBusinessSubType(drs.getString("BusinessSubType"));//业务子品种
                balance.setCustomerID(drs.getString("CustomerID"));//客户号
                balance.setCustomerName(drs.getString("CustomerName"));//客户名称
                balance.setMainReturnType(drs.getString("MainReturnType"));//主还款方式
                balance.setReturnType(drs.getString("ReturnType"));//还款类型
                balance.setReturnPeriod(drs.getString("ReturnPeriod"));//还款期限
                balance.setGainAmount(         drs.getDouble("GainAmount"));//取得金额(实放金额)
                balance.setGracePeriodCode(drs.getString("GracePeriodCode"));//宽限期编号
                balance.setGracePeriod(        drs.getInt("GracePeriod"));//宽限期天数
                balance.setLoanTerm(           drs.getInt("LoanTerm"));//贷款期限
                balance.setPutOutDate(drs.getString("PutOutDate"));//贷款发放日期
                balance.setMaturityDate(drs.getString("MaturityDate"));//贷款到期日
                balance.setBeginDate(          drs.getString("BeginDate"));//生效日期
                balance.setMonthEndFlag(       drs.getString("MonthEndFlag"));//月末标志
                balance.setLastInteDate(drs.getString("LastInteDate"));//上次计息日期
                balance.setNextPayDate(drs.getString("NextPayDate"));//下次还款日期
                balance.setSTerm(        drs.getInt("STerm"));//正常还款期数
                balance.setCTerm(        drs.getInt("CTerm"));//当期还款期数(通过罚息计息算法，计算出来的实际应还的到期期数)
                balance.setSCTerm(       drs.getInt("SCTerm"));//实际还款期数
                balance.setAheadNum(     drs.getInt("AheadNum"));//提前还款数
                balance.setLastTerm(     drs.getInt("LastTerm"));//最后还款期数
                balance.setGainCyc(      drs.getInt("GainCyc"));//取得周期
                balance.setMonthPay(     drs.getDouble("MonthPay"));//期供
                balance.setRateCode(     drs.getString("RateCode"));//利率编号
                balance.setRateMode(     drs.getString("RateMode"));//利率方式
                balance.setRateFloatType(drs.getString("RateFloatType"));//浮动类型
                balance.setBaseDays(     drs.getInt("BaseDays"));//基准天数
                balance.setRateFloat(    drs.getDouble("RateFloat"));//利率浮动值
                balance.setBaseRate(     drs.getDouble("BaseRate"));//基准利率
                balance.setPutOutRate(   drs.getDouble("PutOutRate"));//放款当前利率
                balance.setExecuteRate(  drs.getDouble("ExecuteRate"));//执行当前利率
                //罚息
                balance.setFineRateMode(drs.getString("FineRateMode"));//罚息利率方式（绝对方式或者相对方式）
                balance.setFineRateFloat(drs.getDouble("FineRateFloat"));//罚息浮动值
                balance.setFineRateCode(drs.getString("FineRateCode"));//罚息利率编号
                balance.setFineRateType(drs.getString("FineRateType"));//罚息利率类型
                balance.setFineRateFloat(drs.getDouble("FineRateFloat"));//罚息浮动值
                balance.setFineRate(     drs.getDouble("FineRate"));//实际罚息利率
                //金额
                balance.setBusinessSum(  drs.getDouble("BusinessSum"));//贷款金额
                balance.setNormalBalance(drs.getDouble("NormalBalance"));//正常余额
                balance.setCurrentBalance(drs.getDouble("CurrentBalance"));//表内余额
                balance.setDefaultBalance(drs.getDouble("DefaultBalance"));//表外欠息
                balance.setOverDueBalance(drs.getDouble("OverDueBalance"));//逾期金额（逾期本金）
                balance.setPayInte(      drs.getDouble("PayInte"));//应付利息
                balance.setPayInnerInte( drs.getDouble("PayInnerInte"));//表内欠息
                balance.setPayOutInte(   drs.getDouble("PayOutInte"));//表外欠息
                balance.setPayInnerInteFine(drs.getDouble("PayInnerInteFine"));//表内利息罚息
                balance.setPayOutInteFine(drs.getDouble("PayOutInteFine"));//表外利息罚息
                balance.setCalcDayInteDate(drs.getString("CalcDayInteDate"));//计息日期
                balance.setPeriodInteBase(  drs.getDouble("PeriodInteBase"));//当期配息
                balance.setPeriodInte(   drs.getDouble("PeriodInte"));//当期正常利息
                balance.setInteFineFlag(drs.getString("InteFineFlag"));//利息罚息针对正常利息加罚标识
                balance.setCorpFineFlag(drs.getString("CorpFineFlag"));//本金罚息针对正常利息加罚标识
                //状态
                balance.setFinishDate(   drs.getString("FinishDate"));//完成日期
                balance.setLoanStatus(   drs.getString("LoanStatus"));//贷款状态
                //操作属性
                balance.setUpDateDate(drs.getString("UpDateDate"));//上一账务日期
                balance.setDeDuctAccNo(drs.getString("DeDuctAccNo"));//还款账号
                balance.setDeDuctAccNo1(drs.getString("DeDuctAccNo1"));//利息帐号
                balance.setDeDuctAccNo2(drs.getString("DeDuctAccNo2"));//特殊帐号
                balance.setOrgID(        drs.getString("OrgID"));//法人代码
                balance.setUserID(       drs.getString("UserID"));//录入用户

                balance.setRateFloatFlag(   drs.getString("RateFloatFlag"));//利率调融标识
                balance.setHoldBalance(  drs.getDouble("HoldBalance"));//保留余额
                balance.setCalcMaturityDate(drs.getString("CalcMaturityDate"));//计算到期日
                balance.setRateAlterDate(   drs.getString("RateAlterDate"));//利率变更日期
                balance.setDisDate(drs.getString("DisDate"));//贴现日期
                balance.setLoanAccNo(               drs.getString("LoanAccNo"));//贷款帐号
                balance.setAccordInteBase(  drs.getDouble("AccordInteBase"));//当期正常利息（应计未收或者摊销利息）
                balance.setInteBase(     drs.getDouble("InteBase"));//余额利息输出基数
                balance.setCustomerType(drs.getString("CustomerType"));//信贷标识
				balance.setAnalyspar(DataConvert.toString(drs.getString("Analyspar")));//参与分析字符串
				balance.setTransferContractNo(DataConvert.toString(drs.getString("TransferContractNo")));//  合同号
                balance.setPayAmount1(   drs.getDouble("PayAmount1"));//当期待摊费用的摊销金额
                balance.setPeriodAmount1(drs.getDouble("PeriodAmount1"));//辅助字段
				balance.setBankCodeNo(drs.getString("BankCodeNo"));//科目代码
				balance.setTopBusinessType(drs.getString("TopBusinessType"));//顶级业务品种
                balance.setTransModle(DataConvert.toString(drs.getString("TransModle")));//转型方法
                //加载借据的费用信息，PayAmount1取费用代码002的金额
                balance.setFeeList(AcctFee.createAcctFeeInfoList(balance.getPutOutNo(),"Loan",batchConn));
                balance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(balance,"002"));
                // Runs after the fee list and PayAmount1 are set, so the loan is fully loaded
                // before any interest step reads it.
                balance.initLoanRateAlter(batchConn);
                // A fresh map per loan keeps the fine, fee and ledger amounts of one loan from
                // reaching the next loan's postings.
                HashMap inputMap = new HashMap();


                // Either penalty flag set to "1" sends the loan through calcFine, which writes
                // both fine totals into the map. Otherwise both keys are still written as 0, so
                // the ledger step always finds them.
                if(balance.getCorpFineFlag().equals("1") || balance.getInteFineFlag().equals("1"))
                {
                    //对逾期或者等待逾期的合同计算罚息
                    calcFine(dstmtFine,batchDate,balance,speclalBackSatus,inputMap, batchConn);
                }
                else
                {
                	inputMap = SetInputPara(inputMap, "PayInnerInteFine", 0);
                	inputMap = SetInputPara(inputMap, "PayOutInteFine", 0);
                }

                //计算自动计息
                calcInte(dstmtDCStatus,dstmtMinPayDate,dstmtPayDate,batchDate,balance, workBackStatus,inputMap, batchConn);
                //更新借据信息
                balance.UpdateLoanBalance();
                //记账处理
                inputMap = SetInputPara(inputMap,"BusinessType",balance.getBusinessType());
                inputMap = SetInputPara(inputMap,"LoanTerm",balance.getLoanTerm());
                inputMap = SetInputPara(inputMap,"TransNo",transNo,false);
                // For example, transaction 7001 joined with the date string and the loan number.
                // BillNo and SerialNo carry the same value.
                String serialNo = transNo + tempTransNo + balance.getPutOutNo();
                inputMap = SetInputPara(inputMap,"BillNo",   serialNo,false);
                inputMap = SetInputPara(inputMap,"SerialNo", serialNo,false);
                // Entries are booked on the day before the batch date.
                inputMap = SetInputPara(inputMap,"AccDate",DateTools.getRelativeDate(batchDate,"D",-1));
                inputMap = SetInputPara(inputMap,"PutOutNo", balance.getPutOutNo(),false);
                inputMap = SetInputPara(inputMap,"Currency", balance.getCurrency(),false);
                inputMap = SetInputPara(inputMap,"OrgID",    balance.getOrgID(),false);
                inputMap = SetInputPara(inputMap,"DisDate",balance.getDisDate());
                inputMap = SetInputPara(inputMap,"BankCodeNo",balance.getBankCodeNo());
                inputMap = SetInputPara(inputMap,"CustomerType",balance.getCustomerType());
                inputMap = SetInputPara(inputMap,"TopBusinessType",balance.getTopBusinessType());//加入顶级业务品种
                //生成账户信息
                LedgerDeal(ledger, acctGeneral, inputMap, register("LoanBalance",balance));
                sumNum++;
                partitionCount++;
                //每500笔提交一次
                if(partitionCount%500==0)
                {
                	speclalBackSatus.executeBatch();
                    workBackStatus.executeBatch();
                    balance.executeBatch();
                    ledger.executeBatch();
                    acctGeneral.executeBatch();
                    batchConn.commit();
                    System.out.println("["+pageFetchSize+","+partitionNo+"]执行"+partitionCount+"笔");
                }
            }

            // Flushes whatever is left after the last full block of 500, and also runs when the
            // partition had no loans.
            speclalBackSatus.executeBatch();
            workBackStatus.executeBatch();
            balance.executeBatch();
            ledger.executeBatch();
            acctGeneral.executeBatch();
            batchConn.commit();
        }
        catch(Exception e)
        {
        	// Only work since the last commit is undone. Earlier 500-loan blocks stay committed,
        	// and their loans no longer match the CalcDayInteDate filter on a rerun once their
        	// update carried the new date.
        	batchConn.rollback();
            throw e;
        }
        finally
        {
        	// Closing happens whether the loop finished or failed. Each resource is checked for
        	// null before it is closed.
        	if(dstmtFine != null)
        		dstmtFine.close();
        	if(speclalBackSatus != null)
        		speclalBackSatus.close();
        	if(workBackStatus != null)
        		workBackStatus.close();
        	if(balance != null)
        		balance.close();
        	if(acctGeneral != null)
        		acctGeneral.close();
        	if(ledger != null)
        		ledger.close();
        	if(drs != null)
        		drs.close();
        	if(dstmt != null)
        		dstmt.close();
        	if(dstmtFee != null)
        		dstmtFee.close();
        	if(dstmtPayDate != null)
        		dstmtPayDate.close();
        	if(dstmtMinPayDate != null)
        		dstmtMinPayDate.close();
        	if(AcctFee != null)
        		AcctFee.close();
        	if(dstmtDCStatus != null)
        		dstmtDCStatus.close();
        }
    }
    /**
     * 发生正常计息
     * @param calcDate        计息日日期
     * @param balance         出账实体
     * @param backStatus     期供表
     */
    public void calcInte(PreparedStatement dDCStatus,
    					 PreparedStatement dPayDate,
    					 PreparedStatement dAmount,
    					 String calcDate, LoanBalance balance, LoanBackStatus backStatus, HashMap<String, AttributeField> reportItemSet, Connection batchConn)
        throws Exception
    {
        //当期摊销金额
        double payAmount1 = 0;
        //上次计算的摊销金额
        double payMonyInte =0;
        //当期利息计息基数
        double inteBase = balance.getInteBase();
        // When the day before calcDate is not LastInteDate, the amortisation stored earlier is
        // used as the baseline, so only the day's increase is booked. For example, a stored
        // PeriodAmount1 of 12.00 and a new payAmount1 of 12.40 give a later difference of 0.40.
        // Right after a roll-over, LastInteDate is the previous day, the baseline stays 0, and the
        // full amount counts.
        if(!(DateTools.getRelativeDate(calcDate,"D",-1).equals(balance.getLastInteDate()))){
        	//使用上次的值
        	payMonyInte = balance.getPeriodAmount1();
        	balance.getPeriodInte();
        }
        //更新借据的计息计算日
        balance.setCalcDayInteDate(calcDate);
        //正常利息
        double periodInte = 0;
        // Only a loan with normal principal that has not passed maturity accrues here. Dates are
        // compared as strings, so they must share one zero-padded format for the order to hold.
        if((balance.getNormalBalance() > 0) && (calcDate.compareTo(balance.getMaturityDate()) <= 0))
        {
        	// On the pay date, the amortisation comes from the instalment row due that day. If no
        	// such row exists, payAmount1 stays 0. On other days CalInterest derives it from the
        	// balance.
        	if(calcDate.equals(balance.getNextPayDate())){
        		//还款日取账单中的摊销金额
            	PreparedStatement dPayAmount1 = null;
            	ResultSet dsPayAmount1 = null;
            	dPayAmount1 = dAmount;
            	dPayAmount1.setString(1,  balance.getPutOutNo());
				dsPayAmount1 = dPayAmount1.executeQuery();
				if(dsPayAmount1.next()){
					payAmount1 = dsPayAmount1.getDouble("PayAmount1");
            	}
				// The ResultSet is closed while the shared dAmount statement stays open for the
				// next loan.
				dsPayAmount1.close();
        	}else{
        		payAmount1         = CalInterest.getFeeAmount(balance,calcDate);
        	}
            periodInte = CalInterest.getInterest(balance, "0", balance.getNormalBalance(), calcDate);
            periodInte = NumberTools.round(periodInte,2);
        }
        if(balance.getLoanStatus().equals("0")){
			balance.setPeriodAmount1(payAmount1);
			balance.setPeriodInte(0.0);// 当期利息置为0
			
        }else{
			balance.setPeriodAmount1(payAmount1);
			balance.setPeriodInte(0.0);// 当期利息置为0
        }
        // periodInte is re-read from the balance, which was just set to 0.0. The PayInte changes
        // further down therefore rest on the bill interest and inteBase.
        periodInte = balance.getPeriodInte();
    	//账单表
    	backStatus.clear();

    	// Roll-over case: the loan still has normal principal and today is its next pay date. The
    	// bill key is the loan, the current term, aheadNum 0 and today's date.
    	if ((balance.getNormalBalance() > 0) && (calcDate.equals(balance.getNextPayDate()))){
    		backStatus.clear();
    		//清空后重新赋值主键
    		backStatus.setPutOutNo(balance.getPutOutNo());
    		backStatus.setSTerm(balance.getSTerm());
    		backStatus.setAheadNum(0);
    		backStatus.setPayDate(calcDate);
            //变更正常期数计息日期
            balance.setLastInteDate(calcDate);
	    	// When the bill is found, its due and paid amounts are read below to move principal
	    	// into overdue and to settle interest.
	    	boolean exsit = backStatus.SelectLoanBackStatus();
	        if (exsit)
	        { 
	        	
	        	//获取当前账单的实还金额，然后计算得出逾期金额
                   balance.setNormalBalance(balance.getNormalBalance() - backStatus.getPayOverdueCorp()+backStatus.getActualOverdueCorp());
                   balance.setOverDueBalance(backStatus.getPayOverdueCorp()-backStatus.getActualOverdueCorp() + balance.getOverDueBalance());
                   
                   //根据实还还款利息，计算计息利息
                   double interCalc =backStatus.getPayInte() + backStatus.getPayInnerInte() + backStatus.getPayOutInte() 
                                     -backStatus.getActualInte() - backStatus.getActualInnerInte() - backStatus.getActualOutInte();
                   
                   // The bill's total due is kept so it can be compared with the next term's total
                   // when that bill exists.
                   double payCurrent=backStatus.getPayCurrentCorp()+backStatus.getPayDefaultCorp()+backStatus.getPayOverdueCorp()+
                                             backStatus.getPayInte() + backStatus.getPayInnerInte() + backStatus.getPayOutInte();
                   //更正最后计息日期
                   balance.setLastInteDate(backStatus.getPayDate());
                   
              //把下一期相关信息更新到当前状态
                   //账单表
			    	backStatus.clear();
			    	//清空后重新赋值主键
			    	backStatus.setPutOutNo(balance.getPutOutNo());
			    	// Looks up term STerm+1 with aheadNum 0 and the same pay date. Whether it is
			    	// found decides how the next period is set up.
			    	backStatus.setSTerm(balance.getSTerm()+1);
			    	backStatus.setAheadNum(0);
			    	backStatus.setPayDate(calcDate);
		    	boolean existNext = backStatus.SelectLoanBackStatus(); 
                // When no next bill exists, the schedule engine runs on a clone. Only NextPayDate,
                // LastTerm and MonthPay are copied back, and both term counters advance by one.
                if(!existNext)
                {
                	LoanBalance copy  = balance.clone();
                 	new RepaymentSchedule();
                  	// For main return type "22" the engine is skipped, so the copied fields keep
                  	// the loan's current values.
                  	if(!("22").equals(copy.getMainReturnType())){
	                  	RepayTypeConfig.getRepaymentType(copy.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(copy);
                  	}
                    //把预测的下一期状态信息更新到借据
                    balance.setNextPayDate(copy.getNextPayDate());
                    balance.setSCTerm(balance.getSCTerm()+1);
                    balance.setSTerm(balance.getSTerm()+1);
                    balance.setLastTerm(copy.getLastTerm());
                    balance.setMonthPay(copy.getMonthPay());
                    
                }else{	 
                    //存在下一期，下次还款日更新为下一期还款日
                    balance.setNextPayDate(backStatus.getPayDate());
                    balance.setSCTerm(balance.getSCTerm()+1);
                    balance.setSTerm(balance.getSTerm()+1);
                    if(Math.abs(payCurrent -(backStatus.getPayCurrentCorp()+backStatus.getPayDefaultCorp()+backStatus.getPayOverdueCorp()+
                            backStatus.getPayInte() + backStatus.getPayInnerInte() + backStatus.getPayOutInte()))>0.000001)
                    {
                    	balance.setLastTerm(balance.getSTerm() - 1);//提前还款最后一期之后还款影响最后还款期数
                    }                    	
                }
                // For example, PayInte 200 with interCalc 75 and inteBase 60 becomes 215.
                balance.setPayInte(balance.getPayInte()+interCalc-inteBase);
	        }else{
	        	//不存在账单数据时候，依据计算的计息即下一期还款计划
	        	new RepaymentSchedule();
	        	// When no bill exists for today, the engine works directly on the balance to set
	        	// its next term and dates. PayInte then changes by periodInte minus inteBase.
	        	RepayTypeConfig.getRepaymentType(balance.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(balance);//数据模型更新账户中还款期数，及相关
	            balance.setPayInte(balance.getPayInte()+periodInte-inteBase);
	        }
            //清空当期计息基数、当期利息和当期摊销金额
            balance.setInteBase(0D);
            balance.setPeriodInte(0D);
            balance.setPeriodAmount1(0D);
    	}else if((balance.getNormalBalance() > 0) && (calcDate.compareTo(balance.getMaturityDate()) > 0))
        {
    		//已过到期日仍有正常余额的借据，转成逾期状态
        	backStatus.setPutOutNo(balance.getPutOutNo());
    		backStatus.setSTerm(balance.getSTerm());
    		backStatus.setAheadNum(0);
    		backStatus.setPayDate(calcDate);
    		boolean sexist = backStatus.SelectLoanBackStatus();
    		if(!sexist){
    			backStatus.setCurrency(balance.getCurrency());
    			backStatus.setAccDate(calcDate);
    			backStatus.setPayOffFlag("0");
    			backStatus.setGracePeriod(balance.getGracePeriod());
    			backStatus.setOrgid(balance.getOrgID());
    			// FineBaseDate is set to today, so calcFine counts penalty days on this new bill
    			// from its creation date.
    			backStatus.setFineBaseDate(calcDate);
    			backStatus.setPayOverdueCorp(balance.getNormalBalance());
    			backStatus.setPayInte(0D);
    			backStatus.InsertLoanBackStatus();
    		}
            //变更正常期数计息日期
    		balance.setLastInteDate(calcDate);
        	// For example, normal 1,500.25 and overdue 300 become overdue 1,800.25 and normal 0.
        	// With normal at 0, neither accrual branch runs for this loan on later days.
        	balance.setSTerm(balance.getSTerm()+1);
            balance.setOverDueBalance(NumberTools.round(balance.getOverDueBalance() + balance.getNormalBalance(), 2));
            balance.setNormalBalance(0d);
        }
    	ResultSet drsPayDate = null;
    	String payDate="";
    	// dPayDate is the earliest-unpaid-date query, so payDate is the oldest due date that is
    	// still open on or before calcDate.
    	dPayDate.setString(1,  balance.getPutOutNo());
    	drsPayDate = dPayDate.executeQuery();
    	if(drsPayDate.next()){
    		payDate = DataConvert.toString(drsPayDate.getString("PayDate"));
    	}
    	drsPayDate.close();
		//最早未还期供的还款日为空时，置为计息日
		if(payDate==""){
		    payDate = calcDate;
		}
        //还款日期与计息日期相差的天数
        int diffNextPayDate = DateTools.getDays(payDate, calcDate);

    	String sStatus = "";
    	ResultSet drsStatus = null;
    	// Reads the loan's commonflag. sStatus stays empty when the loan row is not found.
    	dDCStatus.setString(1,  balance.getPutOutNo());
    	drsStatus = dDCStatus.executeQuery();
    	if(drsStatus.next()){
    		sStatus = DataConvert.toString(drsStatus.getString("DcStatus"));
    	}
    	drsStatus.close();
	    //当日摊销差额
    	double sxfAmount = payAmount1-payMonyInte;
    	String sDays = "";
        // The number of days without accrual comes from the configuration keyed by the loan's
        // subject code BankCodeNo.
        sDays = (LedgerSubjectConfig.getTransInteDateConfig().get(balance.getBankCodeNo())).getNotcalinte();//未计息天数
        int iDays = DataConvert.toInt(sDays);//未计息天数
		// In both status branches DayInte is always 0.0; only FeeInte varies. Here FeeInte is the
		// rounded difference when the loan is within iDays and DcStatus is not "1", or when it is
		// at least 80 days past due with DcStatus "2". Otherwise it is 0. For example, with iDays
		// 90: 30 days and "0" books the fee, 95 days and "2" books it, 95 days and "0" books 0.
		if(balance.getLoanStatus().equals("0")){
			if (diffNextPayDate <= iDays){
			    if(!sStatus.equals("1"))
			    {
					//收费期数-0:正常，99:正常户完成，1:委外回收，2:回收完成
			    	reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
					SetInputPara(reportItemSet,"FeeInte",NumberTools.round(sxfAmount,2));
			    }else{
			    	reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
					SetInputPara(reportItemSet,"FeeInte",0.0);
			    }
			}else if(diffNextPayDate >= 80 && sStatus.equals("2"))
			{
			    reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
				SetInputPara(reportItemSet,"FeeInte",NumberTools.round(sxfAmount,2));
			}else
			{
			    reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
				SetInputPara(reportItemSet,"FeeInte",0.0);
			}
			
			//间隔天数大于未计息天数且转型方法为5时，将借据状态置为25
			if (diffNextPayDate > iDays && balance.getTransModle().equals("5"))
			{
			    reportItemSet =SetInputPara(reportItemSet,"DayInte", 0.0);
				SetInputPara(reportItemSet,"FeeInte",0.0);
			    	java.sql.PreparedStatement stmt = null;
			    //修改合同的状态
			    	String sOver =  "update loan_balance set LoanStatus = '25' where PutOutNo = ?";

			        stmt = batchConn.prepareStatement(sOver);
			        stmt.setString(1, balance.getPutOutNo());
			        stmt.addBatch();
			        stmt.executeBatch();
			        stmt.close();
	
			}//间隔天数不大于未计息天数且转型方法为5时，按摊销差额记费用
			else if (diffNextPayDate <= iDays && balance.getTransModle().equals("5"))
			{
				SetInputPara(reportItemSet,"DayInte",0.0);
				SetInputPara(reportItemSet,"FeeInte",NumberTools.round(sxfAmount,2));
			}
		}else{
			 if (diffNextPayDate <= iDays){
				    if(!sStatus.equals("1"))
				    {
						//收费期数-0:正常，99:正常户完成，1:委外回收，2:回收完成
				    	reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
						SetInputPara(reportItemSet,"FeeInte",NumberTools.round(sxfAmount,2));
				    }else{
				    	reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
						SetInputPara(reportItemSet,"FeeInte",0.0);
				    }
				}else if(diffNextPayDate >= iDays && sStatus.equals("2"))
				{
				    reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
					SetInputPara(reportItemSet,"FeeInte",NumberTools.round(sxfAmount,2));
				}else
				{
				    reportItemSet =SetInputPara(reportItemSet,"DayInte",0.0);
					SetInputPara(reportItemSet,"FeeInte",0.0);
				}
				
				//间隔天数大于未计息天数且转型方法为5时，将借据状态置为25
				if (diffNextPayDate > iDays && balance.getTransModle().equals("5"))
				{
				    // Same transform-method "5" override as in the status "0" branch, with the
				    // same immediate LoanStatus update.
				    reportItemSet =SetInputPara(reportItemSet,"DayInte", 0.0);
					SetInputPara(reportItemSet,"FeeInte",0.0);
				    	java.sql.PreparedStatement stmt = null;
				    //修改合同的状态
				    	String sOver =  "update loan_balance set LoanStatus = '25' where PutOutNo = ?";

				        stmt = batchConn.prepareStatement(sOver);
				        stmt.setString(1, balance.getPutOutNo());
				        stmt.addBatch();
				        stmt.executeBatch();
				        stmt.close();
		
				}//间隔天数不大于未计息天数且转型方法为5时，按摊销差额记费用
				else if (diffNextPayDate <= iDays && balance.getTransModle().equals("5"))
				{
					SetInputPara(reportItemSet,"DayInte",0.0);
					SetInputPara(reportItemSet,"FeeInte",NumberTools.round(sxfAmount,2));
				}
		}
  }
    /**
     * 计算罚息
     * @param calcDate        计息日日期
     * @param balance         出账实体
     * @param backStatus     期供表
     */
    public void calcFine(PreparedStatement fineStatement,
    		String calcDate,
    		LoanBalance balance,
    		LoanBackStatus backStatus,
    		HashMap<String, AttributeField> reportItemSet,
    		Connection batchConn)
    throws Exception
{
	//用于还款期供表赋值
	int sterm,aheadNum,gracePeriod;//当还款期数、提前还款数、和宽限期
	// Only dcDate needs a starting value. payDate and fineBaseDate are assigned for every fine row
	// before use.
	String payDate,fineBaseDate,dcDate = "";//当期开始还款日期、罚息基准日，委外回收日期
	double payCorp =0;
	double payInte =0;
	double payInnerInte =0;
	double payOutInte =0;
	double payInnerInteFine =0;
	double payOutInteFine =0;
	//期供还款表中的账单信息
    double payOverdueCorpInte=0,waitOverdueCorpInte=0,interFineBase=0,overdueCorpInteBase=0;//逾期本金产生的计息基数、等待罚息本金、利息罚息基数、逾期本金计息基数
    double totalInnerInteFine=0;//利息罚息合计
    double totalOutInteFine=0; //本金罚息合计
    
    //罚息金额
    double interFine =0,curInterFineBase=0,corpFine=0,corpFineBase=0;//每期实际罚息、逐期借据的罚息基数
    int interestDays = 0;
    // Daily factor applied to amounts and days. Each base is scaled by 10000 and rounded to 2
    // places, which keeps extra precision. It is divided by 10000 again when turned into a fine
    // amount.
    double RateDay = 0.0005;
    try{
    	// Fetches every unpaid instalment due before calcDate. Each row is handled as a separate
    	// fine line.
    	fineStatement.setString(1,  balance.getPutOutNo());
		//处理逾期、期供未还完
    	ResultSet drsFine = fineStatement.executeQuery();   	
		while(drsFine.next()){
            //罚息计息时，宽限期为0
            balance.setGracePeriod(0);
			//罚息金额的基数
			corpFine=0;corpFineBase=0;//罚息金额为0
			interFine =0;curInterFineBase=0;
			sterm=drsFine.getInt("Sterm");
			aheadNum=drsFine.getInt("AheadNum");
			gracePeriod=drsFine.getInt("GracePeriod");//宽限期取期供表中的值
			payDate=drsFine.getString("PayDate");
			// A missing or empty FineBaseDate falls back to the instalment's pay date, so the
			// first fine run counts from the due date.
			if(drsFine.getString("FineBaseDate") == null || "".equals(drsFine.getString("FineBaseDate"))){
				fineBaseDate=drsFine.getString("PayDate");
            }else{
            	fineBaseDate=drsFine.getString("FineBaseDate");	
            }
			payCorp=drsFine.getDouble("PayCorp"); 
			payInte=drsFine.getDouble("PayInte");
			payInnerInte=drsFine.getDouble("PayInnerInte");
			payOutInte=drsFine.getDouble("PayOutInte");
			payInnerInteFine=drsFine.getDouble("PayInnerInteFine");
			payOutInteFine=drsFine.getDouble("PayOutInteFine");
            
            payOverdueCorpInte=drsFine.getDouble("PayOverdueCorpInte");
            waitOverdueCorpInte=drsFine.getDouble("WaitOverdueCorpInte");
            interFineBase=drsFine.getDouble("InteFineBase");//上次最后的利息罚息基数
            overdueCorpInteBase=drsFine.getDouble("OverdueCorpInteBase");//上次最后的本金罚息基数
            dcDate = drsFine.getString("dcpaydate");
            if(dcDate == null){dcDate ="";}
            // For transform methods "3" or "4", when a dcpaydate exists and no principal fine base
            // has built up yet, penalty days are counted from that date.
            if(("3".equals(balance.getTransModle())||"4".equals(balance.getTransModle()))&&!"".equals(dcDate)&&(overdueCorpInteBase==0)){
				fineBaseDate = dcDate;//转型同时转为委外状态，罚息基准日为委外日
			}
            
			// For transform methods "3" or "4" with no dcpaydate, calcDate becomes both the base
			// date and dcDate. The fine period therefore starts today, and the grace test compares
			// today with today.
			if(("".equals(dcDate))&&(("3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())))&&(overdueCorpInteBase>=0)){
				if(drsFine.getString("dcpaydate")==null || "".equals(drsFine.getString("dcpaydate"))){
					fineBaseDate = calcDate;
					dcDate = calcDate;
				}else{
					fineBaseDate = drsFine.getString("dcpaydate");	
					dcDate = drsFine.getString("dcpaydate");	
				}
			}			
			//罚息达到明细
			backStatus.clear();
	    	//清空后重新赋值主键
	    	backStatus.setPutOutNo(balance.getPutOutNo());
	    	backStatus.setSTerm(sterm);
	    	backStatus.setAheadNum(aheadNum);
            //计息天数
	    	interestDays = CalInterest.getInterestDays(fineBaseDate,calcDate,fineBaseDate,calcDate,"0",balance.getMonthEndFlag());

	    	// For example, payCorp 1,000 over 3 days gives 1.5, stored as base 15000.00. With an
	    	// earlier base of 30000 this gives 4.50. After subtracting the 3.00 already recorded,
	    	// corpFine is 1.50, and a negative result is floored at 0. Transform methods "3" or
	    	// "4" measure grace from dcDate; other loans measure it from the pay date.
	    	if(balance.getCorpFineFlag().equals("1")){
                
	    		corpFineBase = payCorp * RateDay * interestDays;
                corpFineBase = NumberTools.round(corpFineBase * 10000,2);

	    		if(corpFineBase>0){
					if("3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())){
		    			if(DateTools.getDays(dcDate,calcDate) > gracePeriod){
		    				corpFine = (overdueCorpInteBase + corpFineBase)/10000 - payOutInteFine;
		    				corpFine = NumberTools.round(corpFine,2);
                            if(corpFine < 0)
                                corpFine = 0;
		    				backStatus.setPayOutInteFine(corpFine);
							balance.setPayOutInteFine(NumberTools.round(balance.getPayOutInteFine() + corpFine,2));
		    			}
					}else{
				    	if(DateTools.getDays(payDate,calcDate) > gracePeriod){
	                        corpFine = (overdueCorpInteBase + corpFineBase)/10000 - payOutInteFine;
                            corpFine = NumberTools.round(corpFine,2);
                            if(corpFine < 0)
                                corpFine = 0;
                            backStatus.setPayOutInteFine(corpFine);
                            balance.setPayOutInteFine(NumberTools.round(balance.getPayOutInteFine() + corpFine,2));
	
		    			}
	
					}
	    		}
	    	}
            //自动本金罚息积数
            backStatus.setOverdueCorpInteBase(corpFineBase);
			//利息罚息
	    	if(balance.getInteFineFlag().equals("1")){
                // Interest fine works the same way on the sum of the three unpaid interest parts.
                // Its cumulative base is netted against PayInnerInteFine.
                curInterFineBase = (payInte+payInnerInte+payOutInte) * RateDay * interestDays;
                curInterFineBase = NumberTools.round(curInterFineBase * 10000,2);
                if (curInterFineBase > 0) {
                	if("3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())){

                    	if(DateTools.getDays(dcDate,calcDate) > gracePeriod){
                            interFine = (interFineBase + curInterFineBase)/10000 - payInnerInteFine;
                            interFine = NumberTools.round(interFine,2);
                            if(interFine < 0)
                                interFine = 0;
                            backStatus.setPayInnerInteFine(interFine);
                            balance.setPayInnerInteFine(NumberTools.round(balance.getPayInnerInteFine() + interFine,2));

	    				}
					}else{
						if(DateTools.getDays(payDate,calcDate) > gracePeriod){
	                        interFine = (interFineBase + curInterFineBase)/10000 - payInnerInteFine;
	                        interFine = NumberTools.round(interFine,2);
	                        if(interFine < 0)
	                            interFine = 0;

	                        backStatus.setPayInnerInteFine(interFine);
	                        balance.setPayInnerInteFine(NumberTools.round(balance.getPayInnerInteFine() + interFine,2));
	
		    			}
					}
	    		}
	    	}
            //自动利息罚息积数
            backStatus.setInteFineBase(curInterFineBase);
            //变更扩展属性
            backStatus.setAccDate(calcDate);
            backStatus.setFineBaseDate(calcDate);
            backStatus.setPayOffFlag("0");
            backStatus.UpdateLoanBackStatus();
            //累计罚息金额
			if("3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())){

				if(DateTools.getDays(dcDate,calcDate) > gracePeriod){
		            totalInnerInteFine = NumberTools.round(totalInnerInteFine + interFine,2);
		            totalOutInteFine = NumberTools.round(totalOutInteFine + corpFine,2);
				}
			}else{
		    	if(DateTools.getDays(payDate,calcDate) > gracePeriod){
		            totalInnerInteFine = NumberTools.round(totalInnerInteFine + interFine,2);
		            totalOutInteFine = NumberTools.round(totalOutInteFine + corpFine,2);

				}
			}
		}
		drsFine.close();
            
        // The two totals become the penalty amounts the ledger step posts for this loan.
        SetInputPara(reportItemSet,"PayInnerInteFine",totalInnerInteFine);
        SetInputPara(reportItemSet,"PayOutInteFine",totalOutInteFine);
	}catch(SQLException e){
		throw e;
	}
}

/**
 * 利息结转上账 针对正常正常的合同的计息
 * @param  taskNo 任务号
 * @param  batchDate 日终批量日期
 * @param  batchConn 批量连接
 * @param  pageFetchSize 分区总数（按ROWID取模的除数）
 * @param  partitionNo 分区号
 */
public void BatchDayInteAccMony(String taskNo, String batchDate,
                            Connection batchConn, int pageFetchSize,
                            int partitionNo) throws Exception
{
    // Transaction number 7002 prefixes the serials, so they differ from the daily-interest batch
    // serials for the same loan and day.
    String tempTransNo     = DateTools.getStringDate(batchDate);
    String transNo   = "7002";
    //下一个日历日
    String endBatchDate = DateTools.getRelativeDate(batchDate,"D",1);
    
    int    sumNum = 0;
    int    partitionCount = 0;
    // Sorting by pay date puts the earliest open due date first, and only that first row is read.
    String payDateSql = " select ls.paydate as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+batchDate+"' order by ls.paydate asc ";
    // Sums unpaid overdue principal over all open bills. nvl turns "no bills" into 0.
    String overRateSql = " select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' ";
    // Widens the status list, limits rows to ComMonFlag '1', and uses the same rowid partition
    // rule as the daily-interest batch.
    String sInteSql = " Select * From Loan_Balance where ( LoanStatus in('0','1','4','5','35') Or PeriodInte>0 or PeriodAmount1>0) And CalcDayInteDate<?  And ComMonFlag='1'  and MOD(Dbms_Rowid.Rowid_Relative_Fno(ROWID)||Dbms_Rowid.Rowid_Block_Number(ROWID),?) = ?  " ;
    PreparedStatement dstmtPayDate = null;
    PreparedStatement dstmtOverRate = null;
    PreparedStatement dstmt = null;
    LoanBackStatus backStatus       = null;
    LoanBalance     balance       = null;
    LedgerDetail    ledger        = null;
    LedgerGeneral   acctGeneral   = null;

    // These objects are created before the try block, which is why the finally block closes them
    // without null checks.
    backStatus       = new LoanBackStatus();
    balance      = new LoanBalance();
    ledger       = new LedgerDetail();
    acctGeneral  = new LedgerGeneral();
    backStatus.OpenUpdateLoanBackStatusDC(batchConn);
    balance.OpenUpdateLoanBalanceMoney(batchConn);
    ledger.OpenInsertLedgerDetail(batchConn);
    acctGeneral.OpenUpAndInLedgerGeneral(batchConn);
    ResultSet dstmtPayDateRS = null;
    ResultSet dstmtOverRateRS = null;
    ResultSet drs = null;
    try
    {
    	dstmtPayDate = batchConn.prepareStatement(payDateSql);
		dstmtOverRate = batchConn.prepareStatement(overRateSql);
    	dstmt = batchConn.prepareStatement(sInteSql);
    	dstmt.setString(1,endBatchDate);
        dstmt.setInt(2,pageFetchSize);
        dstmt.setInt(3,partitionNo);
        drs = dstmt.executeQuery();
        //开始计算每天的手续费
        while (drs.next())
        {
            //设定出账实体的属性值
            balance.setPutOutNo(drs.getString("PutOutNo"));//借据号
            balance.setCurrency(drs.getString("Currency"));//币种
            balance.setOrgID(       drs.getString("OrgID"));//法人代码
            balance.setBankCodeNo(drs.getString("BankCodeNo"));//科目代码
            balance.setPayMoney(drs.getDouble("PayMoney"));//未归还发放费用  
            balance.setLineID(drs.getString("LineID"));//授信额度编号
            balance.setOccupyFlag(drs.getString("OccupyFlag"));
            //最早未还期供的还款日
            String payDate = "";
            dstmtPayDate.setString(1, balance.getPutOutNo());
            dstmtPayDateRS = dstmtPayDate.executeQuery();
            if(dstmtPayDateRS.next()){
            	payDate = DataConvert.toString(dstmtPayDateRS.getString("PayDate"));
            }
            dstmtPayDateRS.close();
            // With no open due date, batchDate is used, so interDays becomes 0.
            if(payDate == ""){
            	payDate = batchDate;
            }
            int interDays = 0;
            interDays = DateTools.getDays(payDate, batchDate);
            // Only loans with an open due date on or before batchDate, or none at all, are
            // charged, counted and posted. Others are skipped entirely.
            if(interDays >=0){
                double normalBalance = 0D;
                double normalBalance1 = 0D;
                double normalBalance2 = 0D;
            	dstmtOverRate.setString(1, balance.getPutOutNo());
            	dstmtOverRateRS = dstmtOverRate.executeQuery();
            	if(dstmtOverRateRS.next()){
            		normalBalance = DataConvert.toDouble(dstmtOverRateRS.getString("NormalBalance"));
            	}
            	dstmtOverRateRS.close();
            	// termF is 0 when nothing is yet past due and 1 once days have passed. It is
            	// passed with the overdue principal to derive today's charge.
            	int termF = 1;
            	if(interDays==0){
            		termF = 0;
            	}
            	double payMoneyInte = balance.getPayMoney();//原结转值
            	//按逾期本金计算当日费用
            	double termPayMoneyInte = AcctFeeInfo.getFeeAmtByMoneyCode(normalBalance,termF);
            	// An OccupyFlag of "0" sets today's charge to 0 while the stored total is still
            	// rewritten.
            	if("0".equals(balance.getOccupyFlag())){
            		termPayMoneyInte=0;
            	}
            	// For example, a carried total of 12.00 plus today's 0.60 gives 12.60. When
            	// interDays is 0, the stored total is reset to 0 instead.
            	payMoneyInte=termPayMoneyInte+payMoneyInte;
            	
            	balance.setPayMoney(payMoneyInte);//累计费用
            	if(interDays == 0){
            		balance.setPayMoney(0D);
            	}
                // The balance and bill updates both carry the same PayMoney total and are queued
                // on their batches.
                balance.UpdateLoanBalanceMoney();
                backStatus.setPutOutNo(balance.getPutOutNo());
                backStatus.setPayMoney(balance.getPayMoney());
                backStatus.UpdateLoanBackStatusDC();
                HashMap inputMap = new HashMap();
                // The ledger posts today's charge rounded to 2 places, not the accumulated total.
                inputMap = SetInputPara(inputMap,"MonyInte",NumberTools.round(termPayMoneyInte,2));
                inputMap = SetInputPara(inputMap,"TransNo",transNo,false);
                String serialNo = transNo + tempTransNo + balance.getPutOutNo();
                inputMap = SetInputPara(inputMap,"BillNo",   serialNo,false);
                inputMap = SetInputPara(inputMap,"SerialNo", serialNo,false);
                inputMap = SetInputPara(inputMap,"AccDate",DateTools.getRelativeDate(batchDate,"D",-1));
                inputMap = SetInputPara(inputMap,"PutOutNo", balance.getPutOutNo(),false);
                inputMap = SetInputPara(inputMap,"Currency", balance.getCurrency(),false);
                inputMap = SetInputPara(inputMap,"OrgID",    balance.getOrgID(),false);
                inputMap = SetInputPara(inputMap,"BankCodeNo",balance.getBankCodeNo());
                LedgerDeal(ledger, acctGeneral, inputMap, register("LoanBalance",balance));
                
                sumNum++;
                partitionCount++;
                //每500笔提交一次
                if(partitionCount%500==0)
                {
                    balance.executeBatch();
                    backStatus.executeBatch();
                    ledger.executeBatch();
                    acctGeneral.executeBatch();
                    batchConn.commit();
                    System.out.println("["+pageFetchSize+","+partitionNo+"]执行"+partitionCount+"笔");
                }
            }
        }
        
        balance.executeBatch();
        backStatus.executeBatch();
        ledger.executeBatch();
        acctGeneral.executeBatch();
        batchConn.commit();
    }
    catch(Exception e)
    {
    	// Blocks already committed stay in place. Only the current block is undone before the
    	// exception is rethrown.
    	batchConn.rollback();
        throw e;
    }
    finally
    {
        balance.close();
        backStatus.close();
        acctGeneral.close();
        ledger.close();
        if(drs!= null )
        	drs.close();
        if(dstmt!=null)
        dstmt.close();
        if(dstmtOverRate!=null)
        	dstmtOverRate.close();
        if (dstmtPayDate!=null)
        	dstmtPayDate.close();

    }
}

}
