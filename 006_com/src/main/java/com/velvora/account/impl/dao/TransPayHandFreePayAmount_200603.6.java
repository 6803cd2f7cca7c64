package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts collected repayments into bills, repayment status, loan balances and ledgers. BatchPayAcc
 * works from Deduct_Data rows; BatchPayAccLF works from loanback_status rows due on accDate for
 * loans with Transmodle '2'. Both batch their writes and commit every 500 bills.
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements TransactionImpl {
    public void BatchPayAcc(String transNo, String accDate, String ReturnChannel,Connection conn) throws Exception {

        String strDate = DateTools.getStringDate(accDate);
        // MaxNo starts at the highest existing bill sequence for strDate. Each new bill increments
        // it first, so the numbers continue from there within this run. Example: MaxNo 41 gives
        // the suffix "00000042".
        int MaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",strDate,8,conn);

        ResultSet rs;
        String BackSerialNo ="";
        String orgID ="";
       	String lastPutOutNo ="";
        double PayPeopleRate1 =0;
        double PayPeopleRate2 =0;
        double PayPeopleRate3 =0;

        int count =0;
        LedgerDetail ldt = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        BackBill bb = new BackBill();
        BackBill bb2 = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();
        LoanBalance lb = new LoanBalance();
        DeductData dd = new DeductData();
        ArrayList billNos = new ArrayList();


        // Every statement object is opened on the same connection, so all their batches share one
        // transaction and commit together.
        bb.OpenInsertBackBill(conn);
        bb2.OpenUpdateBackBill(conn);
        lbs.OpenUpdateSql(conn);
        lb.OpenUpdateLoanBalance(conn);
        dd.OpenDeleteDeductData(conn);
        ldt.OpenInsertLedgerDetail(conn);
        lg.OpenUpAndInLedgerGeneral(conn);

        PreparedStatement lbps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
        // Picks deduction rows with a positive sum of actual amounts, on loans with status 0 or 1
        // and no transfer contract number. Ordering by PutOutNo and then Sterm keeps rows of one
        // loan together, which the loan cache below depends on.
        PreparedStatement ddps = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
        		+" where dd.putoutno=lb.putoutno "
				+" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
				+" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
				+" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
        rs = ddps.executeQuery();
        try{
            while(rs.next()){

            	 String putoutNo =rs.getString("PutOutNo");
                 // Loan_Balance is reloaded only when PutOutNo changes, so consecutive rows of one
                 // loan share lb, including balances already changed by CalcLoanBalance for
                 // earlier terms.
                 if(lastPutOutNo.equals("") || !lastPutOutNo.equals(putoutNo)){
                     lbps.setString(1,putoutNo);
                     //获得贷款基本信息
                     ResultSet rs2 =lbps.executeQuery();
                     if(rs2.next()) {
                     	lb.SetLoanBalance(rs2);
                     }
                     rs2.close();
                     lastPutOutNo = putoutNo;
                 }


                 // A new map for every row keeps one row's parameters out of the next.
                 HashMap hm = new HashMap();

                 double PayCurrentCorp = rs.getDouble("PayCurrentCorp");         //B 本次归还正常本金
                 double PayDefaultCorp = rs.getDouble("PayDefaultCorp");         //C 本次归还逾期本金
                 double PayOverdueCorp = rs.getDouble("PayOverdueCorp");         //D 本次归还呆滞本金
                 double PayInte	       = rs.getDouble("PayInte");                  //E 本次归还应收利息
                 double PayInnerInte   = rs.getDouble("PayInnerInte");           //F 本次归还表内欠息
                 double PayOutInte     = rs.getDouble("PayOutInte");             //G 本次归还表外欠息
                 double PayInnerInteFine  = rs.getDouble("PayInnerInteFine");     //N 本次归还表内复利罚息
                 double PayOutInteFine    = rs.getDouble("PayOutInteFine");       //O 本次归还表外复利罚息
                 double ActualCurrentCorp = rs.getDouble("ActualCurrentCorp");   //H 代扣正常本金
                 double ActualDefaultCorp = rs.getDouble("ActualDefaultCorp");  //I 代扣逾期本金
                 double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");  //J 代扣呆滞本金
                 double ActualInte        = rs.getDouble("ActualInte");          //K 代扣应收利息
                 double ActualInnerInte   = rs.getDouble("ActualInnerInte"); 	  //L 代扣表内欠息
                 double ActualOutInte     = rs.getDouble("ActualOutInte");               //M代扣表外欠息
                 double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine"); //P 代扣复利表内罚息
                 double ActualOutInteFine   = rs.getDouble("ActualOutInteFine"); //Q 代扣复利表外罚息
                 double PayAmount1= rs.getDouble("PayAmount1");
                 double ActualPayAmount1= rs.getDouble("ActualPayAmount1");
                 double ActualAmount1= rs.getDouble("ActualAmount1");
                 double ActualAmount2= rs.getDouble("ActualAmount2");
                 double ActualAmount3= rs.getDouble("ActualAmount3");
                 String DeductAccNo= rs.getString("DeductAccNo");
                 String DeductAccNo1= rs.getString("DeductAccNo1");
                 String DeductAccNo2= rs.getString("DeductAccNo2");
                /*****************************************************************************
                //! 设置参数
                //!           计算顺序
                //! 复利表外〉复利表内〉表外利息〉表内利息
                //! 〉应收利息〉呆滞本金
                *****************************************************************************/
                double remainNum=0;
                double currentNum=0;


                // The actual amounts per component are the caps for the surplus waterfall below.
                double remainInteFineOut=ActualOutInteFine;
                double remainInteFineIn=ActualInnerInteFine;
                double remainInteOut=ActualOutInte;
                double remainInteIn=ActualInnerInte;
                double remainInte=ActualInte;
                double remainOverCorp=ActualOverdueCorp;

                hm = SetInputPara(hm,"LoanTerm",lb.getLoanTerm()); 	//期限款式
                hm = SetInputPara(hm,"BusinessType",lb.getBusinessType());				//业务品种
                hm = SetInputPara(hm,"PayCurrentCorp",PayCurrentCorp,false);
                hm = SetInputPara(hm,"PayInte",PayInte);
                hm = SetInputPara(hm,"ActualCurrentCorp",ActualCurrentCorp,false);
                hm = SetInputPara(hm,"PayDefaultCorp",PayDefaultCorp,false);
                hm = SetInputPara(hm,"PayInnerInte",PayInnerInte,false);
                hm = SetInputPara(hm,"ActualDefaultCorp",ActualDefaultCorp,false);
                hm = SetInputPara(hm,"PayOverdueCorp",PayOverdueCorp,false);
                hm = SetInputPara(hm,"PayOutInte",PayOutInte,false);
                hm = SetInputPara(hm,"PayInnerInteFine",PayInnerInteFine,false);
                hm = SetInputPara(hm,"PayOutInteFine",PayOutInteFine,false);
                hm = SetInputPara(hm,"OrgID",lb.getOrgID(),false);
                hm = SetInputPara(hm,"GracePeriod",lb.getGracePeriod(),false);
                hm = SetInputPara(hm,"TransNo",transNo,false);    //转账交易流水号
                hm = SetInputPara(hm,"BillType","22",false);   //账单类型 自动批扣
                hm = SetInputPara(hm,"AccountFlag",rs.getString("AccountFlag"),false);   //入帐标志

                hm = SetInputPara(hm,"AccDate",accDate,false); //入帐日期
                hm = SetInputPara(hm,"DeductType","B",false);        //扣款类型    B回收代扣
                hm = SetInputPara(hm,"ReturnChannel",ReturnChannel,false);

                hm = SetInputPara(hm,"PutOutNo",putoutNo,false);
                // STerm and AheadNum are read back from hm to key the Deduct_Data delete after the
                // bill block. They are set for every row, whether or not a bill is made.
                hm = SetInputPara(hm,"STerm",rs.getInt("STerm"),false); //本期还款序号
                hm = SetInputPara(hm,"AheadNum",rs.getInt("AheadNum"),false); //本期提前还款次数

                hm = SetInputPara(hm,"PayDate",rs.getString("PayDate"),false);   // 原约定归还日期终

                hm = SetInputPara(hm,"Currency",lb.getCurrency(),false); //币种

                hm = SetInputPara(hm,"DeductAccNo1","",false);  // 前2天
                hm = SetInputPara(hm,"DeductAccNo2","",false);      // 前1天
                hm = SetInputPara(hm,"PayAmount1",PayAmount1,false);  // 应归还金额1


                // A bill is made only when money was transferred. Otherwise only the deduction row
                // is deleted below.
                if(ActualAmount1>0) {				//如果有转帐的代扣账户
                        MaxNo++;
                        BackSerialNo = strDate+NumberTools.lPad(MaxNo,8,'0');						//生成编号 LEN = 8 流水号长度

                        String billNo =BackSerialNo;											//归还流水号
                        // The bill keeps strDate plus the 8-digit sequence. The serial number
                        // prepends transNo to the same value.
                        BackSerialNo =transNo + BackSerialNo;				//协议交易流水号

                        // Surplus waterfall: the part of ActualAmount1 above ActualPayAmount1 is
                        // spread in this order: off-balance compound fine, on-balance compound
                        // fine, off-balance interest, on-balance interest, receivable interest,
                        // then idle principal. Each step books at most its own actual amount and
                        // passes the rest on. Example: ActualAmount1 100 and ActualPayAmount1 60
                        // give 40. With fines 10 and 5, off-balance interest 0, on-balance
                        // interest 20 and receivable interest 8, the bookings are 10, 5, 0, 20, 5,
                        // and idle principal gets 0.
                        if (ActualAmount1>ActualPayAmount1) {					// 如果扣款金额大于应还款金额
                            remainNum = ActualAmount1-ActualPayAmount1;
                            hm = SetInputPara(hm,"ActualPayAmount1",ActualPayAmount1);
                            currentNum = 0;
                        } else {												// 如果扣款金额小于等于应还款金额
                        	hm = SetInputPara(hm,"ActualPayAmount1",ActualAmount1);
                        	currentNum = ActualPayAmount1 - ActualAmount1;
                            remainNum = 0;
                        }

                        // A tie goes to the else branch, which books the same amount and leaves
                        // remainNum at 0.
                        if (remainNum>remainInteFineOut) {					// 表外复利-----------------------------------------------------
                            remainNum = remainNum - remainInteFineOut;
                            hm = SetInputPara(hm,"ActualOutInteFine",remainInteFineOut);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualOutInteFine",remainNum);
                            currentNum = remainInteFineOut - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainInteFineIn) {						//表内复利
                            remainNum = remainNum - remainInteFineIn;
                            hm = SetInputPara(hm,"ActualInnerInteFine",remainInteFineIn);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualInnerInteFine",remainNum);
                            currentNum = remainInteFineIn - remainNum;
                            remainNum = 0;
                        }

						if (remainNum>remainInteOut) {						//表外利息
                            remainNum = remainNum - remainInteOut;
                            hm = SetInputPara(hm,"ActualOutInte",remainInteOut);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualOutInte",remainNum);
                            currentNum = remainInteOut - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainInteIn) {						//表内利息
                            remainNum = remainNum - remainInteIn;
                            hm = SetInputPara(hm,"ActualInnerInte",remainInteIn);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualInnerInte",remainNum);
                            currentNum = remainInteIn - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainInte) {					// 应收利息
                            remainNum = remainNum - remainInte;
                            hm = SetInputPara(hm,"ActualInte",remainInte);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualInte",remainNum);
                            currentNum = remainInte - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainOverCorp) {				// 呆滞本金
                            remainNum = remainNum - remainOverCorp;
                            hm = SetInputPara(hm,"ActualOverdueCorp",remainOverCorp);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualOverdueCorp",remainNum);
                            currentNum = remainOverCorp - remainNum;
                            remainNum = 0;
                        }
                        hm = SetInputPara(hm,"BillNo",billNo,false); 	//归还账单编号
                        hm = SetInputPara(hm,"SerialNo",BackSerialNo,false);				//流水号
                        hm = SetInputPara(hm,"DeductAccNo",DeductAccNo,false);

                        // The outstanding balance passed on is normal plus overdue balance of the
                        // loan loaded above.
                        hm = SetInputPara(hm,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);


                        hm = SetInputPara(hm,"OverDueInte",rs.getDouble("OverDueInte"),false);

                        /*******************************************************************************
                         *                 计算、Update数据库
                         *******************************************************************************/
                        CalcLoanPay clp = new CalcLoanPay();
                        // Order matters: the Calc calls fill bb, lbs and lb from hm before
                        // LedgerDeal gets the registered lb and bb. Only after that are the rows
                        // added to their batches.
                        clp.CalcBackBill(hm,bb);							 			// 还款（利息）
                        clp.CalcLoanBackStatus(hm,lbs);						//更新还款状态表
                        clp.CalcLoanBalance(hm,lb);
                        LedgerDeal(ldt,lg,hm,this.register("LoanBalance",lb).register("BackBill",bb));
                        bb.InsertBackBill();
                        lbs.UpdateSql();
                        lb.UpdateLoanBalance();
                        // The bill numbers gathered here drive batchUpdateInteFine after the
                        // insert batch has run.
                        billNos.add(billNo);
                        count++;
                }
                // 删除代扣数据
                dd.DeleteDeductData(putoutNo,getIntInputPara(hm,"STerm"),getIntInputPara(hm,"AheadNum"),rs.getString("AccountFlag"));
                // Every 500 bills, all batches are flushed, bill info is updated for the gathered
                // numbers, and the work is committed. count grows only when a bill is made, so
                // delete statements for rows without a bill wait in the dd batch until the next
                // flush.
                if(count>=500) {
                	count=0;
                	bb.executeBatch();
                	lbs.executeBatch();
                	lb.executeBatch();
                	dd.executeBatch();
                	ldt.executeBatch();
                	lg.executeBatch();
                	// This runs after bb.executeBatch, so the bills it updates are already
                	// inserted in this transaction.
                	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
	                conn.commit();
	                billNos.clear();
                }

            }
            // A final flush for the last group of fewer than 500 bills. It runs even when nothing
            // is pending.
            bb.executeBatch();
        	lbs.executeBatch();
        	lb.executeBatch();
        	dd.executeBatch();
        	ldt.executeBatch();
        	lg.executeBatch();
        	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
            billNos.clear();
            conn.commit();
            bb.close();
            bb2.close();
            lbs.close();
            lb.close();
            dd.close();
            ldt.close();
            lg.close();
            rs.close();
	        lbps.close();
	        ddps.close();

        }catch(Exception e){
        	// Rollback reaches only the work since the last commit. Groups of 500 committed
        	// earlier stay in place, and the exception is rethrown.
        	conn.rollback();
            throw e;
        }

    }


    /**
     * Unlike BatchPayAcc, this works from loans due on accDate, touches no Deduct_Data, and
     * creates a bill only when PayAmount1 is positive.
     */
    public void BatchPayAccLF(String transNo,String accDate,Connection conn) throws Exception {
    	 String strDate = DateTools.getStringDate(accDate);
         int MaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",strDate,8,conn);
         ResultSet rs;
         String BackSerialNo ="";
         String orgID ="";
        	String lastPutOutNo ="";
         double PayPeopleRate1 =0;
         double PayPeopleRate2 =0;
         double PayPeopleRate3 =0;

         int count =0;
         LedgerDetail ldt = new LedgerDetail();
         LedgerGeneral lg = new LedgerGeneral();
         BackBill bb = new BackBill();
         BackBill bb2 = new BackBill();
         LoanBackStatus lbs = new LoanBackStatus();
         LoanBalance lb = new LoanBalance();
         ArrayList billNos = new ArrayList();
         bb.OpenInsertBackBill(conn);
         bb2.OpenUpdateBackBill(conn);
         lbs.OpenUpdateSql(conn);
         lb.OpenUpdateLoanBalance(conn);
         ldt.OpenInsertLedgerDetail(conn);
         lg.OpenUpAndInLedgerGeneral(conn);

         PreparedStatement lbps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2' "
                 +" and PutOutNo = ? ");
         // The query has no ORDER BY, so the loan lookup is skipped only when consecutive rows
         // happen to share a loan.
         PreparedStatement ddps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
 		// accDate is bound as given against ls.paydate, not the strDate form used for bill
 		// numbers.
 		ddps.setString(1, accDate);
         rs = ddps.executeQuery();
         try{
             while(rs.next()){

             	 String putoutNo =rs.getString("PutOutNo");
                  if(lastPutOutNo.equals("") || !lastPutOutNo.equals(putoutNo)){
                      lbps.setString(1,putoutNo);
                      //获得贷款基本信息
                      ResultSet rs2 =lbps.executeQuery();
                      if(rs2.next()) {
                      	lb.SetLoanBalance(rs2);
                      }
                      rs2.close();
                      lastPutOutNo = putoutNo;
                  }

                  HashMap hm = new HashMap();
                  double PayOverdueCorp = rs.getDouble("PayOverdueCorp");         //D 本次归还呆滞本金
                  double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");  //J 代扣呆滞本金
                  double PayInte	       = rs.getDouble("PayInte");                  //E 本次归还应收利息
                  double ActualInte        = rs.getDouble("ActualInte");          //K 代扣应收利息
                  double PayInnerInte   = rs.getDouble("PayInnerInte");           //F 本次归还表内欠息
                  double ActualInnerInte   = rs.getDouble("ActualInnerInte"); 	  //L 代扣表内欠息
                  double PayOutInte     = rs.getDouble("PayOutInte");             //G 本次归还表外欠息
                  double ActualOutInte     = rs.getDouble("ActualOutInte");               //M代扣表外欠息
                  double PayInnerInteFine  = rs.getDouble("PayInnerInteFine");     //N 本次归还表内复利罚息
                  double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine"); //P 代扣复利表内罚息
                  double PayOutInteFine    = rs.getDouble("PayOutInteFine");       //O 本次归还表外复利罚息
                  double ActualOutInteFine   = rs.getDouble("ActualOutInteFine"); //Q 代扣复利表外罚息
                  double PayAmount1= rs.getDouble("PayAmount1");
                  double ActualPayAmount1= rs.getDouble("ActualPayAmount1");
                 /*****************************************************************************
                 //! 设置参数
                 //!           计算顺序
                 //! 复利表外〉复利表内〉表外利息〉表内利息
                 //! 〉应收利息〉呆滞本金
                 *****************************************************************************/
                 double remainNum=0;
                 double currentNum=0;

                 double remainInteFineOut=ActualOutInteFine;
                 double remainInteFineIn=ActualInnerInteFine;
                 double remainInteOut=ActualOutInte;
                 double remainInteIn=ActualInnerInte;
                 double remainInte=ActualInte;
                 double remainOverCorp=ActualOverdueCorp;

                 hm = SetInputPara(hm,"LoanTerm",lb.getLoanTerm()); 	//期限款式
                 hm = SetInputPara(hm,"BusinessType",lb.getBusinessType());				//业务品种
                 hm = SetInputPara(hm,"PayInte",PayInte);
                 hm = SetInputPara(hm,"PayInnerInte",PayInnerInte);
                 hm = SetInputPara(hm,"PayOutInte",PayOutInte);
                 hm = SetInputPara(hm,"PayOverdueCorp",PayOverdueCorp);
                 hm = SetInputPara(hm,"PayInnerInteFine",PayInnerInteFine);
                 hm = SetInputPara(hm,"PayOutInteFine",PayOutInteFine);
                 hm = SetInputPara(hm,"OrgID",lb.getOrgID());
                 hm = SetInputPara(hm,"GracePeriod",lb.getGracePeriod());
                 hm = SetInputPara(hm,"TransNo",transNo);    //转账交易流水号
                 hm = SetInputPara(hm,"BillType","11");   //账单类型
                 hm = SetInputPara(hm,"AccDate",accDate); //入帐日期
                 hm = SetInputPara(hm,"DeductType","B");        //扣款类型    B回收代扣
                 hm = SetInputPara(hm,"PutOutNo",putoutNo);
                 hm = SetInputPara(hm,"STerm",rs.getInt("STerm")); //本期还款序号
                 hm = SetInputPara(hm,"AheadNum",rs.getInt("AheadNum")); //本期提前还款次数

                 hm = SetInputPara(hm,"PayDate",rs.getString("PayDate"));   // 原约定归还日期终

                 hm = SetInputPara(hm,"Currency",lb.getCurrency()); //币种
                 hm = SetInputPara(hm,"PayAmount1",PayAmount1);  // 应归还金额1
                 hm = SetInputPara(hm,"BankCodeNo",lb.getBankCodeNo());
                 hm = SetInputPara(hm,"CustomerType",lb.getCustomerType());
                 // SendDate is the current time when the row is processed, not accDate.
                 hm = SetInputPara(hm,"SendDate",StringFunction.getTodayNow());
                 //非标月供金额调整
                 double avgFeeAmt=0;
         		 // Only for this bank code and business type: the ledger balance under "240101001"
         		 // is spread over the remaining terms, CTerm minus STerm. Example: 1200 with CTerm
         		 // 36 and STerm 24 gives 12 terms, so 100 each. When no terms remain, avgFeeAmt
         		 // stays 0 to avoid dividing by zero.
         		 if("RL20150105000002".equals(lb.getBankCodeNo())&&"1010160".equals(lb.getBusinessType())){
					  double TotalFeeAmount = NumberTools.toDouble(((Double) LedgerGeneral.getBalance(lb.getPutOutNo(), conn).get("240101001")).doubleValue());//总服务费
					  int term=lb.getCTerm()-rs.getInt("STerm");
                      if(lb.getBusinessType().equals("1010160")&&term!=0){
         		    	  avgFeeAmt=TotalFeeAmount/term;
         		      }
                 }
                 	 // Set on every row, so bills outside the condition above carry 0.
                 	 hm = SetInputPara(hm,"AvgFeeAmt",avgFeeAmt);
                 	 // Rows with nothing due still reach the flush check, but they do not add to
                 	 // count.
                 	 if(PayAmount1>0) {				//有应归还金额时
                         MaxNo++;
                         BackSerialNo = strDate+NumberTools.lPad(MaxNo,8,'0');						//生成编号 LEN = 8 流水号长度
                         String billNo =BackSerialNo;											//归还流水号
                         BackSerialNo =transNo + BackSerialNo;				//协议交易流水号
                         // Here the surplus is PayAmount1 over ActualPayAmount1. Example: 500 and
                         // 450 leave 50 to spread through the same order as in BatchPayAcc.
                         if (PayAmount1>ActualPayAmount1) {					// 如果扣款金额大于应还款金额
                             remainNum = PayAmount1-ActualPayAmount1;
                            hm = SetInputPara(hm,"ActualPayAmount1",ActualPayAmount1);
                             currentNum = 0;
                         } else {												// 如果扣款金额小于等于应还款金额
                             hm = SetInputPara(hm,"ActualPayAmount1",PayAmount1);
                             currentNum = ActualPayAmount1 - PayAmount1;
                             remainNum = 0;
                         }
                         if (remainNum>remainInteFineOut) {					// 表外复利-----------------------------------------------------
                             remainNum = remainNum - remainInteFineOut;
                             hm = SetInputPara(hm,"ActualOutInteFine",remainInteFineOut);

                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualOutInteFine",remainNum);

                             currentNum = remainInteFineOut - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainInteFineIn) {						//表内复利
                             remainNum = remainNum - remainInteFineIn;
                             hm = SetInputPara(hm,"ActualInnerInteFine",remainInteFineIn);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualInnerInteFine",remainNum);
                             currentNum = remainInteFineIn - remainNum;
                             remainNum = 0;
                         }
 						if (remainNum>remainInteOut) {						//表外利息
                             remainNum = remainNum - remainInteOut;
                             hm = SetInputPara(hm,"ActualOutInte",remainInteOut);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualOutInte",remainNum);
                             currentNum = remainInteOut - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainInteIn) {						//表内利息
                             remainNum = remainNum - remainInteIn;
                             hm = SetInputPara(hm,"ActualInnerInte",remainInteIn);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualInnerInte",remainNum);
                             currentNum = remainInteIn - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainInte) {					// 应收利息
                             remainNum = remainNum - remainInte;
                             hm = SetInputPara(hm,"ActualInte",remainInte);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualInte",remainNum);
                             currentNum = remainInte - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainOverCorp) {				// 呆滞本金
                             remainNum = remainNum - remainOverCorp;
                             hm = SetInputPara(hm,"ActualOverdueCorp",remainOverCorp);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualOverdueCorp",remainNum);
                             currentNum = remainOverCorp - remainNum;
                             remainNum = 0;
                         }
                         hm = SetInputPara(hm,"BillNo",billNo); 	//归还账单编号
                         hm = SetInputPara(hm,"SerialNo",BackSerialNo);				//流水号
                         /*******************************************************************************
                          *                 计算、Update数据库
                          *******************************************************************************/
                         CalcLoanPay clp = new CalcLoanPay();
                         clp.CalcBackBill(hm,bb);							 			// 还款（利息）
                         clp.CalcLoanBalance(hm,lb);
                         LedgerDeal(ldt,lg,hm,this.register("LoanBalance",lb).register("BackBill",bb));
                         bb.InsertBackBill();
                         lbs.UpdateSql();
                         lb.UpdateLoanBalance();
                         billNos.add(billNo);
                         count++;
                 	 }
                 	// Same 500-bill commit rule as BatchPayAcc, without the deduction batch.
                 	if(count>=500) {
	                	count=0;
	                	bb.executeBatch();
	                	lbs.executeBatch();
	                	lb.executeBatch();
	                	ldt.executeBatch();
	                	lg.executeBatch();
	                	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
		                conn.commit();
		                billNos.clear();
                	}
             }//最外层循环结束
             bb.executeBatch();
             lbs.executeBatch();
             lb.executeBatch();
             ldt.executeBatch();
             lg.executeBatch();
         	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
             billNos.clear();
             conn.commit();
             bb.close();
             bb2.close();
             lbs.close();
             lb.close();
             ldt.close();
             lg.close();
             rs.close();
         	lbps.close();
         	ddps.close();
         }catch(Exception e){
         	conn.rollback();
             throw e;
         }
    }
}
