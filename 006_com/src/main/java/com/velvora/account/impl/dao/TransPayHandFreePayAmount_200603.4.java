package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Handles two kinds of Back_Bill transaction on the caller's connection: an ahead payment or
 * payoff (bill type '21') and a waiver that writes a new type "16" bill. Each method queues its
 * writes as batches, posts the ledger, flushes the batches and then refreshes the general ledger.
 * No method here commits.
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements TransactionImpl{
    
    /**
     * @Method Name: HandAheadPayAcc
     * @Description: 提前还款或清贷
     */
    public void HandAheadPayAcc(String transNo,String billNo,String deductFlag,Connection conn) throws Exception{
        // Ahead payment or payoff for bill type '21'. If no such bill exists, putOutNo stays ""
        // and the balance is loaded for that empty key.
        String             remark = "";
        String             tranSchannel = "";
        String             putOutNo = "";
        String             sqlStr = "";
        double             actualoverduecorp = 0.0;
        LedgerDetail       ledgerDetail      = new LedgerDetail();            //账务明细表
        LedgerGeneral      ledgerGeneral     = new LedgerGeneral();           //账务总分类科目表
        LoanBalance        loanBalance       = new LoanBalance();             //借据余额表
        BackBill           backBill          = new BackBill();                //还款单据表
        LoanBackStatus     loanBackStatus    = new LoanBackStatus();          //还款计划表
        
        backBill.OpenUpdateBackBill(conn);
        loanBalance.OpenUpdateLoanBalance(conn);
        loanBackStatus.OpenInsertLoanBackStatus(conn);
        loanBackStatus.OpenDeleteLoanBackStatus(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
        loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
        sqlStr = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
        PreparedStatement stat = conn.prepareStatement(sqlStr);
        stat.setString(1, billNo);
		ResultSet rs = stat.executeQuery();

		if(rs.next()){
			putOutNo           = rs.getString("PutOutNo");
			actualoverduecorp  = rs.getDouble("ActualOverdueCorp");
			tranSchannel       = rs.getString("TranSchannel");
		}
		rs.close();
		stat.close();
        loanBalance.SetLoanBalance(putOutNo, conn);
        //如果提前还款本金大于借据余额抛异常
        //针对存量垫款客户处理
        if(!"RL20150629000003".equals(loanBalance.getLineID())){
        	   // Both sides are rounded to 2 decimals so floating-point residue cannot fail the
        	   // check. Example: 1000.004 against a balance of 1000.00 passes. The ahead-paid
        	   // principal may not exceed normal plus overdue balance. The line ID compared above
        	   // is exempt.
        	   if(NumberTools.round(actualoverduecorp, 2) > NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), 2)){
                   throw  new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
               }
        }
        // The temp copy of the schedule is refreshed (delete, then insert) before the live
        // schedule rows for this loan are deleted and rebuilt from the calculation below.
        loanBackStatus.DeleteLoanBackStatusTemp(putOutNo, conn);
        loanBackStatus.InsertLoanBackStatusTemp(putOutNo, conn);
        loanBackStatus.DeleteLoanBackStatus(putOutNo, deductFlag, conn);
        // Unlike the lookup above, this query also requires BillStatus '0'. A bill in any other
        // status passes validation but posts nothing.
        PreparedStatement psTmp = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        psTmp.setString(1,billNo);
        ResultSet rsTmp = psTmp.executeQuery();
        if(rsTmp.next()){
            // The serial is a plain concatenation. Example: "T01" + "B99" gives "T01B99".
            String serialNo = transNo+billNo;
            HashMap inputInfo = new HashMap<String, AttributeField>();
            inputInfo = SetInputPara(inputInfo, "TransNo",transNo);
            inputInfo = SetInputPara(inputInfo, "BillNo",billNo);
            inputInfo = SetInputPara(inputInfo, "SerialNo",serialNo);
            inputInfo = SetInputPara(inputInfo, "AccDate",rsTmp.getString("AccDate"));
            inputInfo = SetInputPara(inputInfo, "DeductType","S");
            inputInfo = SetInputPara(inputInfo, "PutOutNo",rsTmp.getString("PutOutNo"));
            inputInfo = SetInputPara(inputInfo, "STerm",rsTmp.getInt("STerm"));
            // Term and STerm both take the bill's STerm.
            inputInfo = SetInputPara(inputInfo, "Term",rsTmp.getInt("STerm"));
            inputInfo = SetInputPara(inputInfo, "BillType",rsTmp.getString("BillType"));
            inputInfo = SetInputPara(inputInfo, "PayDate",rsTmp.getString("PayDate"));
            inputInfo = SetInputPara(inputInfo, "SendDate",rsTmp.getString("SendDate"));
            // AheadNum is increased on the in-memory balance first, so this bill carries the new
            // count. Example: 2 becomes 3. UpdateLoanBalance then persists it.
            loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
            inputInfo = SetInputPara(inputInfo, "AheadNum",loanBalance.getAheadNum()); 
            inputInfo = SetInputPara(inputInfo, "Currency",loanBalance.getCurrency());
            inputInfo = SetInputPara(inputInfo, "OrgID",loanBalance.getOrgID());
            inputInfo = SetInputPara(inputInfo, "LoanTerm",loanBalance.getLoanTerm());
            inputInfo = SetInputPara(inputInfo, "BusinessType",loanBalance.getBusinessType());
            inputInfo = SetInputPara(inputInfo, "GracePeriod",loanBalance.getGracePeriod());
            inputInfo = SetInputPara(inputInfo, "TopBusinessType",loanBalance.getTopBusinessType());
            inputInfo = SetInputPara(inputInfo, "PayInte",rsTmp.getDouble("PayInte"));
            inputInfo = SetInputPara(inputInfo, "ActualInte",rsTmp.getDouble("ActualInte"));
            inputInfo = SetInputPara(inputInfo, "PayOverdueCorp",rsTmp.getDouble("PayOverdueCorp"));
            inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp",rsTmp.getDouble("ActualOverdueCorp"));
            inputInfo = SetInputPara(inputInfo, "PayAmount1",rsTmp.getDouble("PayAmount1"));
            inputInfo = SetInputPara(inputInfo, "ActualPayAmount1",rsTmp.getDouble("ActualPayAmount1"));
            inputInfo = SetInputPara(inputInfo, "BankCodeNo",loanBalance.getBankCodeNo());
            inputInfo = SetInputPara(inputInfo, "Poundage",rsTmp.getDouble("Poundage"));
            inputInfo = SetInputPara(inputInfo, "PeriodAmount1",rsTmp.getDouble("ActualPayAmount1"));
            inputInfo = SetInputPara(inputInfo, "TopBusinessType",loanBalance.getTopBusinessType());
            inputInfo = SetInputPara(inputInfo, "TranSchannel",tranSchannel); //渠道交易

           
            // 增加PROPVISION+LEDGER 科目信息
            double PROPVISION = 0.0;
            HashMap balanceList =  LedgerGeneral.getBalance(putOutNo,"LAS",conn);
    		
    		if(("020").equals(loanBalance.getTopBusinessType())&&("RL20151210000001").equals(loanBalance.getBankCodeNo())){
    			Double propvision = (Double) balanceList.get("112205004");
    			PROPVISION = NumberTools.toDouble(propvision);
			}else {
				Double propvision = (Double) balanceList.get("112201001");
    			PROPVISION = NumberTools.toDouble(propvision);
			}
            // FeeInte is the amount paid less the provision balance of one ledger subject, chosen
            // by top business type and bank code. Example: 5000 paid with a provision of 300 gives
            // 4700. It goes negative when the provision exceeds the payment.
            inputInfo = SetInputPara(inputInfo, "FeeInte",rsTmp.getDouble("ActualPayAmount1")-PROPVISION);
        	double      avgFeeAmt = 0.0; //平均提前还款费
        	// The prepayment fee to amortise is taken from the ledger only for this bank code and
        	// business type. Everywhere else it is 0.
        	if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
        		Double feeAmt = (Double) LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn).get("240101001");
        		avgFeeAmt =NumberTools.toDouble(feeAmt.doubleValue());
        	}
        	inputInfo = SetInputPara(inputInfo, "AvgFeeAmt",avgFeeAmt);//提前还款费用摊销金额
        	inputInfo = SetInputPara(inputInfo, "AvgInte",0.0);//融资分配利息
            /*
             * *********************************计算开始***********************************************************
             */
            CalcAheadPay calcAheadPay = new CalcAheadPay();
            // These calculations fill the entity objects from inputInfo. Nothing is written until
            // the Insert/Update calls queue rows and executeBatch runs.
            calcAheadPay.CalcBackBill(inputInfo, backBill);        //计算还款单据
            calcAheadPay.CalcLoanBackStatus(inputInfo, loanBackStatus);
            calcAheadPay.CalcPreLoanBalance(inputInfo, loanBalance);
            /*
             * *********************************计算结束***********************************************************
             */
            loanBackStatus.InsertLoanBackStatus();
            loanBalance.UpdateLoanBalance();
            backBill.UpdateBackBill();
            LedgerDeal(ledgerDetail, ledgerGeneral, inputInfo, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
            
            backBill.executeBatch();
            loanBackStatus.executeBatch();
            loanBalance.executeBatch();
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            UpdateLedgerGeneral lg=new UpdateLedgerGeneral();
            // This runs after every batch has been executed on the same connection, so it works on
            // the rows written above.
            lg.HandLedgerGeneral(getStringInputPara(inputInfo,"PutOutNo"), conn);
        }
        backBill.close();
        loanBackStatus.close();
        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        if(rsTmp !=null ) rsTmp.close();
        if(psTmp !=null ) psTmp.close();
    }
    
    /**
     * @Method Name: HandFreePayAmount
     * @Description: 结清
     */
    public void HandFreePayAmount(String transNo,String billNo,String deductFlag,Connection conn) throws Exception{
        // Waiver. The source bill is only read. The posting is written as a new bill of type "16"
        // with a freshly generated BillNo.
        String             remark = "";
        String             tranSchannel = "";
        String             putOutNo = "";
        String             sqlStr = "";
        String             billNoFla = "";
        double             feeInte   = 0.0,
                           feeCorp   = 0.0,
                           freeBankPayCorp=0.0,         //银行费用减免金额
                           freeBankPayInte=0.0,         //银行费用减免金额
                           freePayAmount=0.0,          //减免金额
                           freePayCorp=0.0,            //减免本金
                           freePayInte=0.0,            //减免利息
                           actualPayAmount = 0.0,       //实收
                           ActualpayFeeInte = 0.0,      //剩余免息金额
                           actualInnerInteFine = 0.0,
                           actualOutInteFine= 0.0,
                           managerFeeInte = 0.0,         //管理费计息
                           dcActualCorp = 0.0,  
                           dcActualInte = 0.0,
                           managerFeeCorp = 0.0;        //管理费不计息
        int                term = 0;
        LedgerDetail       ledgerDetail      = new LedgerDetail();            //账务明细表
        LedgerGeneral      ledgerGeneral     = new LedgerGeneral();           //账务总分类科目表
        LoanBalance        loanBalance       = new LoanBalance();             //借据余额表
        BackBill           backBill          = new BackBill();                //还款单据表
        LoanBackStatus     loanBackStatus    = new LoanBackStatus();          //还款计划表
        
        // The new bill number is generated before any statement is opened. It is used as both
        // BillNo and part of SerialNo.
        billNoFla = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        
        backBill.OpenUpdateBackBill(conn);
        backBill.OpenInsertBackBill(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        loanBackStatus.OpenUpdateSql(conn);
        loanBackStatus.OpenUpdateLoanBackStatusAmorize(conn);
        ledgerGeneral.OpenUpdateLedgerGeneral(conn);
        ledgerGeneral.OpenInsertLedgerGeneral(conn);
	    sqlStr = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"+
					        															"PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
					        															"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"+
					        															"dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag,ManagerFeeCorp,ManagerFeeInte  FROM Back_Bill WHERE BillNo=?  ";
	    PreparedStatement psTmp   = conn.prepareStatement(sqlStr);
	    psTmp.setString(1,billNo);
	    ResultSet res =psTmp.executeQuery();
	    

        if(res.next()){
        	
        	putOutNo  	= res.getString("PutOutNo");
            String        billType = res.getString("BillType");            //还款方式
            actualPayAmount=res.getDouble("ActualpayAmount1");//实收本息
            dcActualCorp=res.getDouble("ActualOverdueCorp");//实收本金
            dcActualInte=res.getDouble("ActualInte");//实收利息
            double dcActualInnerInte=res.getDouble("ActualInnerInte");//实收内罚息
            double dcActualOutInte=res.getDouble("ActualOutInte");//实收外罚息
            //获取实收内外罚息 
            actualInnerInteFine=res.getDouble("ActualInnerInteFine");//实收内罚息
            actualOutInteFine=res.getDouble("ActualOutInteFine");//实收外罚息
        	term = res.getInt("STerm");
            freeBankPayCorp=res.getDouble("FreeBankPayCorp");//银行费用减免金额
            freeBankPayInte=res.getDouble("FreeBankPayInte");//银行费用减免金额
            freePayAmount=res.getDouble("FreePayAmount");//减免金额
            freePayCorp=res.getDouble("FreePayCorp");//减免本金
            freePayInte=res.getDouble("FreePayInte");//减免利息
            
            String bankFlag=res.getString("bankflag");
            String accDate=res.getString("AccDate");
            //管理费
            managerFeeInte=res.getDouble("ManagerFeeInte");//管理费金额利息，承受利息
            managerFeeCorp=res.getDouble("ManagerFeeCorp");//管理费金额本金，不承受利息
            
        	String serialNo = transNo+billNoFla;
            HashMap inputInfo = new HashMap<String, AttributeField>();
            inputInfo = SetInputPara(inputInfo, "TransNo",transNo);
            inputInfo = SetInputPara(inputInfo, "BillNo",billNoFla);
            inputInfo = SetInputPara(inputInfo, "SerialNo",serialNo);
            inputInfo = SetInputPara(inputInfo, "AccDate",accDate);
            inputInfo = SetInputPara(inputInfo, "DeductType","S");
            inputInfo = SetInputPara(inputInfo, "PutOutNo",res.getString("PutOutNo"));
            inputInfo = SetInputPara(inputInfo, "STerm",res.getInt("STerm"));
            inputInfo = SetInputPara(inputInfo, "AheadNum",res.getInt("AheadNum")); 
            inputInfo = SetInputPara(inputInfo, "dcActualInnerFine",0);
            inputInfo = SetInputPara(inputInfo, "dcActualOutFine",0);
            // A type '21' source bill carries its own waiver amounts, and all actual and overdue
            // amounts are zeroed. Any other type starts every waiver and fee field at 0 and fills
            // them by bankFlag below.
            if(billType.equals("21")){
             	inputInfo = SetInputPara(inputInfo, "BillType","16"); //减免
            	inputInfo = SetInputPara(inputInfo, "FreePayAmount",res.getDouble("FreePayAmount"));
            	inputInfo = SetInputPara(inputInfo, "FreeConsultAmount",res.getDouble("FreeConsultAmount"));
            	inputInfo = SetInputPara(inputInfo, "FreePayCorp",res.getDouble("FreePayCorp"));//减免本金
            	inputInfo = SetInputPara(inputInfo, "FreePayInte",res.getDouble("FreePayInte"));//减免利息
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayCorp",res.getDouble("FreeBankPayCorp"));//银行费用减免金额
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayInte",res.getDouble("FreeBankPayInte"));//银行费用减免金额
            	inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(0.0, 2));//合同费用摊销利息
            	inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(0.0, 2));//合同费用剩余摊销利息
            	inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(0.0, 2));//承诺金额
            	inputInfo = SetInputPara(inputInfo, "PayFeeInte",0);//到期应收管理费利息，承受计息
            	inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);//到期应收管理费本金，不承受计息
            	/**设置针对逾期的金额 都设为0**/
				inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",0);//本期实收罚息本金
				inputInfo = SetInputPara(inputInfo, "DSActualInte",0);//本期实收罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualInnerInte",0);//罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualOutInte",0);//罚息利息
            	/**以上设置针对逾期的金额 都设为0**/
            	inputInfo = SetInputPara(inputInfo, "DSActualOutInteFine",0);
            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInteFine",0);
            	
            	// The actual amounts read from the bill above are not passed on. Only these zeros
            	// reach the calculation for this branch.
            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInnerInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualOutInte",0);
            }
            else{
            	inputInfo = SetInputPara(inputInfo, "BillType","16"); //减免            	
            	inputInfo = SetInputPara(inputInfo, "FreePayAmount",0);
            	inputInfo = SetInputPara(inputInfo, "FreeConsultAmount",0);
            	inputInfo = SetInputPara(inputInfo, "FreePayCorp", 0);//减免本金
            	inputInfo = SetInputPara(inputInfo, "FreePayInte",0);//减免利息
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayCorp",0);//银行费用减免金额
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayInte",0);//银行费用减免金额
            	
            	inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(0.0, 2));//合同费用摊销利息
            	inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(0.0, 2));//合同费用剩余摊销利息
            	inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(0.0, 2));//承诺金额
            	inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);//应收金额 应该是0
            	inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",0);//实收金额
            	inputInfo = SetInputPara(inputInfo, "PayFeeInte",0);
            	inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);
				inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",0);//本期实收罚息本金
				inputInfo = SetInputPara(inputInfo, "DSActualInte",0);//本期实收罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualInnerInte",0);//罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualOutInte",0);//罚息利息
				
				inputInfo = SetInputPara(inputInfo, "DSActualOutInteFine",0);
            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInteFine",0);
            	
            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInnerInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualOutInte",0);
            	//--------------------------------------拆分费用开始----------------------------------
                LoanBackStatus tLoanBackStatus = new LoanBackStatus();
            	GetLedgerDetailList glf = new GetLedgerDetailList();
            	
                // This is the schedule row for the bill's loan and term STerm. Its dcStatus, fees
                // and dc amounts drive the split below.
                tLoanBackStatus = glf.getStemLoanBackList(putOutNo, term, conn);
                String   dcStatus = "";  
                if(tLoanBackStatus.getDcStatus() == null){
                	dcStatus = "";
                } else{
                	dcStatus = tLoanBackStatus.getDcStatus();
                }
                if (tLoanBackStatus != null) {
					// These are the remaining fee amounts for the term, due minus received.
					// Example: FeeInte 120 and ActualPayfeeInte 20 give feeInte 100.
					feeInte = tLoanBackStatus.getFeeInte()
							- tLoanBackStatus.getActualPayfeeInte();
					feeCorp = tLoanBackStatus.getFeeCorp()
							- tLoanBackStatus.getActualFeeCorp();
				}
            	//分业务类型、按照不同的类型冲正对应会计分录
            	if (freePayAmount > 0) {
            		// The fee split below runs only for a positive waiver amount. Otherwise the
            		// fee fields keep the zeros set above.
            		if("CL".equals(bankFlag)){
            			// On the first waiver for this term the deferred, remaining and commitment
            			// fee figures are passed on and the row's AmorizeFlag is set to "1". A
            			// later waiver on the same term then finds "1" and passes zeros, so these
            			// amounts are carried only once.
            			if(!("1".equals(tLoanBackStatus.getAmorizeFlag()))){
    				        inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(tLoanBackStatus.getFeeDeferredValue(), 2));
    				        inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(tLoanBackStatus.getFeeInte(), 2));//合同费用剩余摊销利息
    				        inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(tLoanBackStatus.getConFee(), 2));//承诺金额
    				        loanBackStatus.setAmorizeFlag("1");
    				        loanBackStatus.setPutOutNo(putOutNo);
    				        loanBackStatus.setSTerm(term);
    				        loanBackStatus.setAheadNum(res.getInt("AheadNum"));
    				        loanBackStatus.UpdateLoanBackStatusAmorize();
    						}else{
    				        	            	inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(0.0, 2));
    				        	            	inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(0.0, 2));//合同费用剩余摊销利息
    				        	            	inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(0.0, 2));//承诺金额
    				        			
    						}
            				// The amount paid is applied to fee interest first and the rest to fee
            				// principal. Example: paid 500, feeInte 120 gives PayFeeInte 120 and
            				// PayFeeCorp 380. If paid is at most feeInte, it all goes to interest
            				// and principal is 0.
            				if(actualPayAmount-feeInte>0){
            					inputInfo = SetInputPara(inputInfo, "PayFeeInte",NumberTools.round(feeInte, 2));//本期应收提前还款利息			
            					inputInfo = SetInputPara(inputInfo, "ActualPayfeeInte",feeInte);//剩余费用利息
            					inputInfo = SetInputPara(inputInfo, "PayFeeCorp",NumberTools.round(actualPayAmount-feeInte, 2));//本期应收提前还款本金
            					inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",NumberTools.round(actualPayAmount-feeInte, 2));//剩余费用本金
            					
            				}else{
            					inputInfo = SetInputPara(inputInfo, "PayFeeInte",NumberTools.round(actualPayAmount, 2));//本期应收提前还款利息
            					inputInfo = SetInputPara(inputInfo, "ActualPayfeeInte",actualPayAmount);//剩余费用利息
            					inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);//本期应收提前还款本金
            					inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",0);//剩余费用本金
            				}
            			}else if("AC".equals(bankFlag)){
                			inputInfo = SetInputPara(inputInfo, "FreePayAmount",freePayAmount);
            			}else if("TQ".equals(bankFlag)){//提前还款
                			// For "TQ" the remaining fee interest and principal are prorated by
                			// freePayAmount / PayAmount1. Example: feeInte 100, freePayAmount 300,
                			// PayAmount1 1200 gives 25.00.
                			inputInfo = SetInputPara(inputInfo, "PayFeeInte",NumberTools.round(feeInte*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//本期应收提前还款利息			
            				inputInfo = SetInputPara(inputInfo, "ActualPayfeeInte",NumberTools.round(feeInte*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//剩余费用利息
            				inputInfo = SetInputPara(inputInfo, "PayFeeCorp",NumberTools.round(feeCorp*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//本期应收提前还款本金
            				inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",NumberTools.round(feeCorp*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//剩余费用本金
                		}
				}
				// For "CL" the waiver is split into a part that only reverses the repayment record
				// (Actual*) and a part that also reverses the ledger's overdue amounts
				// (DSActual*). Which way it goes depends on the schedule row's dcStatus.
				if("CL".equals(bankFlag)){//cl的渠道
					if ("1".equals(dcStatus)) {// 表示费用逾期
						// 如果 账务的 dcPayCorp -- dcActualCorp>= FreePayCorp
						if (tLoanBackStatus.getDcPayCorp() - tLoanBackStatus.getDcActualCorp() >= freePayCorp) {
							// The outstanding overdue principal (dcPayCorp - dcActualCorp) covers
							// the waived principal, so the ledger side stays 0. Otherwise the
							// excess goes to DSActualOverdueCorp. Example: dcPayCorp 1000,
							// dcActualCorp 900, freePayCorp 150 gives DSActualOverdueCorp 150 +
							// 900 - 1000 = 50 and ActualOverdueCorp 150.
							inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp", 0);// 不做冲正
							inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", freePayCorp);// 按渠道减免逾期本金冲正还款记录表
						} else {// 按渠道减免逾期本金冲正还款记录表、账务逾期
							inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",  freePayCorp + tLoanBackStatus.getDcActualCorp()
									- tLoanBackStatus.getDcPayCorp());
							inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", freePayCorp);// 按渠道减免逾期本金冲正还款记录表
						}

						// 如果 账务的 dcPayInte-- dcActualInte  >= FreePayInte
						if (tLoanBackStatus.getDcPayInte() - tLoanBackStatus.getDcActualInte() >= freePayInte) {
							// 冲正还款记录表、不冲正账务逾期利息
							inputInfo = SetInputPara(inputInfo, "ActualInte", freePayInte);
							inputInfo = SetInputPara(inputInfo, "DSActualInte", 0);
							inputInfo = SetInputPara(inputInfo, "DSActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "ActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "DSActualOutInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo,"ActualOutInte", 0);// 罚息利息
						} else {
							// 冲正还款记录表、 账务利息、
							inputInfo = SetInputPara(inputInfo, "ActualInte",tLoanBackStatus.getDcActualInte());
							// The waived interest is split between ActualInte and DSActualInte so
							// the two always sum to freePayInte. Example: freePayInte 30 and
							// dcActualInte 10 give 10 and 20. When the outstanding overdue
							// interest covers freePayInte, ActualInte takes all of it instead.
							inputInfo = SetInputPara(inputInfo, "DSActualInte",freePayInte - tLoanBackStatus.getDcActualInte());
							inputInfo = SetInputPara(inputInfo, "DSActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "ActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "DSActualOutInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo,"ActualOutInte", 0);// 罚息利息
						}
						
						// For "CL" overdue the manager fees go into dcActualInnerFine and
						// dcActualOutFine. For "AC" overdue (below) the same amounts go into
						// DSActualInnerInte and DSActualOutInte instead.
						inputInfo = SetInputPara(inputInfo, "dcActualInnerFine", managerFeeInte);//管理费账务金额
	        			inputInfo = SetInputPara(inputInfo, "dcActualOutFine", managerFeeCorp);//管理费账务金额
						
					}
					// A null dcStatus was turned into "" above, so this case covers it too. Any
					// dcStatus other than "" or "1" leaves the zeros set earlier in this branch.
					if ("".equals(dcStatus)) {// 表示费用正常期
						// ActualOverdueCorp置0，DSActualOverdueCorp取减免本金，利息同理
						inputInfo = SetInputPara(inputInfo,	"DSActualOverdueCorp",freePayCorp);
						inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", 0);
						inputInfo = SetInputPara(inputInfo, "ActualInte", 0);
						inputInfo = SetInputPara(inputInfo,	"DSActualInte", freePayInte);
					}
            	}
              // For "AC" overdue the waived principal and interest go wholly to the ledger side,
              // with the Actual* fields left at 0.
              if("AC".equals(bankFlag)&&dcStatus.equals("1")) {// 表示费用逾期
            	inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",freePayCorp);
            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", 0);
            	inputInfo = SetInputPara(inputInfo, "ActualInte", 0);
            	inputInfo = SetInputPara(inputInfo, "DSActualInte", freePayInte);
            	
            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInte", managerFeeInte);//管理费账务金额
            	inputInfo = SetInputPara(inputInfo, "ActualInnerInte", 0);
            	inputInfo = SetInputPara(inputInfo, "DSActualOutInte", managerFeeCorp);//管理费账务金额
            	inputInfo = SetInputPara(inputInfo, "ActualOutInte", 0);
            	
				}     
              // For "AC" in the normal period the waiver goes wholly to the ledger side, and the
              // bill's actual inner and outer fines are reversed through the DS fine fields.
              if("AC".equals(bankFlag)&&dcStatus.equals("")) {//表示费用正常期
	            		inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp", freePayCorp);
		            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", 0);
		            	inputInfo = SetInputPara(inputInfo, "ActualInte", 0);
		            	inputInfo = SetInputPara(inputInfo, "DSActualInte", freePayInte);
		            	
		            	inputInfo = SetInputPara(inputInfo, "DSActualOutInteFine", actualOutInteFine);
		            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInteFine", actualInnerInteFine);
					}
            }
			inputInfo = SetInputPara(inputInfo, "TranSchannel",res.getString("Transchannel"));
			inputInfo = SetInputPara(inputInfo, "PayDate",res.getString("PayDate"));
			inputInfo = SetInputPara(inputInfo, "SendDate",res.getString("SendDate"));
            // The balance is loaded only for attributes and for LedgerDeal. This method queues no
            // balance update.
            loanBalance.SetLoanBalance(this.getStringInputPara(inputInfo,"PutOutNo"),conn);
            inputInfo = SetInputPara(inputInfo, "Currency",loanBalance.getCurrency());
            inputInfo = SetInputPara(inputInfo, "OrgID",loanBalance.getOrgID());
            inputInfo = SetInputPara(inputInfo, "LoanTerm",loanBalance.getLoanTerm());
            inputInfo = SetInputPara(inputInfo, "BusinessType",loanBalance.getBusinessType());
            inputInfo = SetInputPara(inputInfo, "GracePeriod",loanBalance.getGracePeriod());
            inputInfo = SetInputPara(inputInfo, "BankCodeNo",loanBalance.getBankCodeNo());
            inputInfo = SetInputPara(inputInfo, "TopBusinessType",loanBalance.getTopBusinessType());            
        	/*
             * *********************************计算开始***********************************************************
             */
            CalcAheadPay calcAheadPay = new CalcAheadPay();                                //结清计算实例
            calcAheadPay.CalcBackBill(inputInfo, backBill);                        //计算还款单据	
            backBill.InsertBackBill();
	        // The schedule is recalculated only when something was actually paid. A zero-paid
	        // waiver changes the schedule only through the AmorizeFlag update.
	        if(actualPayAmount>0){
	            CalcLoanPay calcLoanPay = new CalcLoanPay();                                //普通还款计算实例
	        	calcLoanPay.CalcLoanReduceIRRBackStatus(inputInfo, loanBackStatus,conn);
	    	    loanBackStatus.UpdateSql();
	    	}
             /*
             * *********************************计算结束***********************************************************
             */
            LedgerDeal(ledgerDetail, ledgerGeneral, inputInfo, this.register("BackBill", backBill).register("LoanBalance", loanBalance));

           // The new bill is flushed first, then the ledger detail, the ledger general and the
           // schedule, and only then is the general ledger refreshed for the loan.
           backBill.executeBatch();
           ledgerDetail.executeBatch();
           ledgerGeneral.executeBatch();
           loanBackStatus.executeBatch();
           
           //更新全局表
           UpdateLedgerGeneral lg=new UpdateLedgerGeneral();
           lg.HandLedgerGeneral(getStringInputPara(inputInfo,"PutOutNo"), conn);
        }
        backBill.close();
        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        loanBackStatus.close();
        if(res !=null ) res.close();
        if(psTmp !=null ) psTmp.close();
    }
}
