/*
 * Turns one repayment transaction, supplied as a map of named AttributeField inputs read through
 * the inherited getStringInputPara, getIntInputPara and getDoubleInputPara, into updates on three
 * record objects: a BackBill, a LoanBackStatus for one schedule term, and the loan's LoanBalance.
 * The back-status methods clear their target, copy identifying keys and paid amounts, and set
 * PayOffFlag to "1" when what was paid covers what was due. That comparison uses either totals
 * from the map or the term's ledger row, fetched through GetLedgerDetailList on the given
 * Connection. The balance methods work in place: they subtract paid amounts from the outstanding
 * fields and, once nothing remains, set LoanStatus and FinishDate. Where a method checks the
 * deduct type, a value of "B" leaves PayOffFlag at "0".
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declares no fields of its own; each method works only on the map, the record objects and the
 * connection passed in, plus the inherited input readers.
 */
public class CalcLoanPay extends TransProvider{
	
	/**
	 * Fills bill from the map. clear() runs first, so any field not copied keeps its cleared value
	 * rather than what the object held before.
	 */
	public void CalcBackBill(HashMap<String, AttributeField> map, BackBill bill) throws Exception{
		bill.clear();
		String sDeductType = getStringInputPara(map,"DeductType");
		// Deduct type "B" copies the full set of due and paid amounts, dates and channel fields;
		// any other value records only the loan, bill number, accounting date, status and channel.
		if (sDeductType.equals("B")) {
			bill.setPutOutNo(getStringInputPara(map,"PutOutNo"));
			bill.setBillNo(getStringInputPara(map,"BillNo"));;
			bill.setBillType(getStringInputPara(map,"BillType"));
			bill.setSTerm(getIntInputPara(map,"STerm"));
			bill.setAheadNum(getIntInputPara(map,"AheadNum"));
			// Term is forced to 0 rather than read from the map, while STerm and AheadNum come
			// from input.
			bill.setTerm(0);
			bill.setPayDate(getStringInputPara(map,"PayDate"));
			bill.setAccDate(getStringInputPara(map,"AccDate"));
			bill.setCurrency(getStringInputPara(map,"Currency"));
			bill.setPayInte(getDoubleInputPara(map,"PayInte"));
			bill.setActualInte(getDoubleInputPara(map,"ActualInte"));
			bill.setPayInnerInte(getDoubleInputPara(map,"PayInnerInte"));
			bill.setActualInnerInte(getDoubleInputPara(map,"ActualInnerInte"));
			bill.setPayOverdueCorp(getDoubleInputPara(map,"PayOverdueCorp"));
			bill.setActualOverdueCorp(getDoubleInputPara(map,"ActualOverdueCorp"));
			bill.setPayOutInte(getDoubleInputPara(map,"PayOutInte"));
			bill.setActualOutInte(getDoubleInputPara(map,"ActualOutInte"));
			bill.setPayInnerInteFine(getDoubleInputPara(map,"PayInnerInteFine"));
			bill.setActualInnerInteFine(getDoubleInputPara(map,"ActualInnerInteFine"));
			bill.setPayOutInteFine(getDoubleInputPara(map,"PayOutInteFine"));
			bill.setActualOutInteFine(getDoubleInputPara(map,"ActualOutInteFine"));
			bill.setOrgID(getStringInputPara(map,"OrgID"));
			bill.setSendDate(getStringInputPara(map,"SendDate"));
			// BillStatus is "1" in both branches, whatever the input says.
			bill.setBillStatus("1");			
			bill.setPayAmount1(getDoubleInputPara(map,"PayAmount1"));
			bill.setActualPayAmount1(getDoubleInputPara(map,"ActualPayAmount1"));
			bill.setPayMoney(getDoubleInputPara(map,"PayMoney"));
			bill.setActualPayMoney(getDoubleInputPara(map,"ActualPayMoney"));
			bill.setDeferManagerFee(getDoubleInputPara(map,"DeferManagerFee"));
			bill.setManagerFeeInte(getDoubleInputPara(map,"ManagerFeeInte"));
			bill.setDeferConsultFees(getDoubleInputPara(map,"DeferConsultFees"));
			bill.setManagerFeeCorp(getDoubleInputPara(map,"ManagerFeeCorp"));
			bill.setDcPayCorp(getDoubleInputPara(map,"dcPayCorp"));
	  		bill.setDcActualCorp(getDoubleInputPara(map,"dcActualCorp"));
	  		bill.setDcPayInte(getDoubleInputPara(map,"dcPayInte"));
	  		bill.setDcActualInte(getDoubleInputPara(map,"dcActualInte"));
	  		bill.setDcPayInnerFine(getDoubleInputPara(map,"dcPayInnerFine"));
	  		bill.setDcActualInnerFine(getDoubleInputPara(map,"dcActualInnerFine"));
	  		bill.setDcPayOutFine(getDoubleInputPara(map,"dcPayOutFine"));
	  		bill.setDcActualOutFine(getDoubleInputPara(map,"dcActualOutFine"));
	  		bill.setDcPayDate(getStringInputPara(map,"dcPayDate"));
	  		bill.setDcStatus(getStringInputPara(map,"dcStatus"));
	  		// In both branches the channel is read from the key spelled TranSchannel.
	  		bill.setTransChannel(getStringInputPara(map,"TranSchannel"));
			bill.setBatchSerialNo(getStringInputPara(map,"BatchSerialNo"));
			bill.setOrgPayAmount(getDoubleInputPara(map,"OrgPayAmount"));
			bill.setActualOrgPayAmount(getDoubleInputPara(map,"ActualOrgPayAmount"));
		}else{
			// On the non-"B" path every amount stays at whatever clear() left, so the bill carries
			// identity and date only.
			bill.setPutOutNo(getStringInputPara(map,"PutOutNo"));
			bill.setBillNo(getStringInputPara(map,"BillNo"));;
			bill.setAccDate(getStringInputPara(map,"AccDate"));
			bill.setBillStatus("1");
			bill.setTransChannel(getStringInputPara(map,"TranSchannel"));
		}
			
	}
	
	/**
	 * Records a consultation-fee payment for one term. PayOffFlag is "1" when the rounded
	 * ActualConsultFee is at least the rounded ConsultFee: for example, due 120.00 and paid 150.00
	 * gives "1", and paid 80.00 gives "0". Unlike the other back-status methods, this one never
	 * consults the deduct type.
	 */
	public void CalcLoanBackStatusConsultFee(HashMap<String, AttributeField> map, LoanBackStatus backStatus) throws Exception{
		backStatus.clear();
		String sPayOffFlag ="";
		// Both sides pass through NumberTools.round with 2 places before the comparison, so tiny
		// floating-point remainders are not compared directly.
		if(NumberTools.round(getDoubleInputPara(map,"ConsultFee"),2)<= NumberTools.round(getDoubleInputPara(map,"ActualConsultFee"),2)){
			sPayOffFlag ="1";
		}else{
			sPayOffFlag ="0";
		}
		
		backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
		backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));
		backStatus.setAccDate(getStringInputPara(map,"AccDate"));
		// Only the paid fee is stored; the due ConsultFee is used solely to decide the flag.
		backStatus.setActualConsuleFee(getDoubleInputPara(map,"ActualConsultFee"));
		backStatus.setPayOffFlag(sPayOffFlag);

	}
	/**
	 * Follows the same flow as CalcLoanBackStatus, with three differences: the due side also adds
	 * Consultfee and the paid side adds Actualconsultfee, ActualConsultFee is stored, and
	 * ActualOrgPayAmount is not copied.
	 */
	public void CalcDHLoanBackStatus(HashMap<String, AttributeField> map, LoanBackStatus backStatus) throws Exception{
		backStatus.clear();
		String sPayOffFlag ="";
		// A "B" deduct type short-circuits to "0" without summing anything, so such a payment
		// never marks the term paid off here.
		if (getStringInputPara(map,"DeductTpye").equals("B")){
			sPayOffFlag ="0";
		}else{
			// Twelve due amounts plus the fee are summed and rounded, then compared with the
			// matching paid amounts. For example, due interest 1000.00 and penalty 20.00 against
			// paid 1020.00 gives "1", paid 1019.99 gives "0", and an overpayment still gives "1".
			if ((NumberTools.round(getDoubleInputPara(map,"PayInte")+getDoubleInputPara(map,"PayInnerInte")+getDoubleInputPara(map,"PayOverdueCorp")+
					getDoubleInputPara(map,"PayOutInte")+getDoubleInputPara(map,"PayInnerInteFine")+getDoubleInputPara(map,"PayOutInteFine")+
					getDoubleInputPara(map,"PayAmount1")+getDoubleInputPara(map,"PayMoney" )+
					getDoubleInputPara(map,"dcPayCorp")+getDoubleInputPara(map,"dcPayInte")+getDoubleInputPara(map,"dcPayInnerFine")+getDoubleInputPara(map,"dcPayOutFine")+getDoubleInputPara(map,"Consultfee"),2)
					<=
					NumberTools.round(getDoubleInputPara(map,"ActualInte")+getDoubleInputPara(map,"ActualInnerInte")+getDoubleInputPara(map,"ActualOverdueCorp")+
					getDoubleInputPara(map,"ActualOutInte")+getDoubleInputPara(map,"ActualInnerInteFine")+getDoubleInputPara(map,"ActualOutInteFine")+
					getDoubleInputPara(map,"ActualPayAmount1")+getDoubleInputPara(map,"ActualPayMoney" )+ 
					getDoubleInputPara(map,"dcActualCorp")+getDoubleInputPara(map,"dcActualInte")+getDoubleInputPara(map,"dcActualInnerFine")+getDoubleInputPara(map,"dcActualOutFine") 
					+ getDoubleInputPara(map,"Actualconsultfee"),2)))
			{
				sPayOffFlag ="1";			
			}
			else
				sPayOffFlag ="0";
		}

		// Identity and every paid amount are copied after the flag on both branches, so a "B"
		// record still carries the amounts even though it is not marked paid off.
		backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
		backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));
		backStatus.setAccDate(getStringInputPara(map,"AccDate"));
		backStatus.setActualInte(getDoubleInputPara(map,"ActualInte"));
		backStatus.setActualInnerInte(getDoubleInputPara(map,"ActualInnerInte"));
		backStatus.setActualOverdueCorp(getDoubleInputPara(map,"ActualOverdueCorp"));
		backStatus.setActualOutInte(getDoubleInputPara(map,"ActualOutInte"));
		backStatus.setActualInnerInteFine(getDoubleInputPara(map,"ActualInnerInteFine"));
		backStatus.setActualOutInteFine(getDoubleInputPara(map,"ActualOutInteFine"));
		backStatus.setActualPayAmount1(getDoubleInputPara(map,"ActualPayAmount1"));
		backStatus.setActualPayMoney(getDoubleInputPara(map,"ActualPayMoney"));
		// ActualFeeCorp and ActualPayfeeInte are stored but take no part in the payoff comparison
		// above.
		backStatus.setActualFeeCorp(getDoubleInputPara(map, "ActualFeeCorp"));
		backStatus.setActualPayfeeInte(getDoubleInputPara(map, "ActualPayfeeInte"));
		backStatus.setDcActualCorp(getDoubleInputPara(map,"dcActualCorp"));
		backStatus.setDcActualInte(getDoubleInputPara(map,"dcActualInte"));
		backStatus.setDcActualOutFine(getDoubleInputPara(map,"dcActualOutFine"));
		backStatus.setDcActualInnerFine(getDoubleInputPara(map,"dcActualInnerFine"));
		backStatus.setActualConsuleFee(getDoubleInputPara(map,"ActualConsultFee"));
		backStatus.setPayOffFlag(sPayOffFlag);

	}
	
	/**
	 * Builds the term's back-status from map totals alone. PayOffFlag is "1" when the rounded sum
	 * of the twelve due amounts is no more than the rounded sum of the twelve matching paid
	 * amounts. It is "0" for deduct type "B" or for any shortfall.
	 */
	public void CalcLoanBackStatus(HashMap<String, AttributeField> map, LoanBackStatus backStatus) throws Exception{
		backStatus.clear();
		String sPayOffFlag ="";
		if (getStringInputPara(map,"DeductTpye").equals("B")){
			sPayOffFlag ="0";
		}else{
			// Each Pay* key pairs with an Actual* key in the same position, and the dc* keys pair
			// likewise. A new component must be added to both sides, or the flag is decided on
			// unequal totals.
			if ((NumberTools.round(getDoubleInputPara(map,"PayInte")+getDoubleInputPara(map,"PayInnerInte")+
					getDoubleInputPara(map,"PayOverdueCorp")+
					getDoubleInputPara(map,"PayOutInte")+getDoubleInputPara(map,"PayInnerInteFine")+
					getDoubleInputPara(map,"PayOutInteFine")+
					getDoubleInputPara(map,"PayAmount1")+getDoubleInputPara(map,"PayMoney" )+
					getDoubleInputPara(map,"dcPayCorp")+getDoubleInputPara(map,"dcPayInte")+getDoubleInputPara(map,"dcPayInnerFine")+getDoubleInputPara(map,"dcPayOutFine"),2)					
					<=
					NumberTools.round(getDoubleInputPara(map,"ActualInte")+getDoubleInputPara(map,"ActualInnerInte")+getDoubleInputPara(map,"ActualOverdueCorp")+
					getDoubleInputPara(map,"ActualOutInte")+getDoubleInputPara(map,"ActualInnerInteFine")+getDoubleInputPara(map,"ActualOutInteFine")+
					getDoubleInputPara(map,"ActualPayAmount1")+getDoubleInputPara(map,"ActualPayMoney" )+ 
					getDoubleInputPara(map,"dcActualCorp")+getDoubleInputPara(map,"dcActualInte")+getDoubleInputPara(map,"dcActualInnerFine")+getDoubleInputPara(map,"dcActualOutFine"),2)))
			{
				sPayOffFlag ="1";			
			}
			else
				sPayOffFlag ="0";
		}
		
		backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
		backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));
		backStatus.setAccDate(getStringInputPara(map,"AccDate"));
		backStatus.setActualInte(getDoubleInputPara(map,"ActualInte"));
		backStatus.setActualInnerInte(getDoubleInputPara(map,"ActualInnerInte"));
		backStatus.setActualOverdueCorp(getDoubleInputPara(map,"ActualOverdueCorp"));
		backStatus.setActualOutInte(getDoubleInputPara(map,"ActualOutInte"));
		backStatus.setActualInnerInteFine(getDoubleInputPara(map,"ActualInnerInteFine"));
		backStatus.setActualOutInteFine(getDoubleInputPara(map,"ActualOutInteFine"));
		backStatus.setActualPayAmount1(getDoubleInputPara(map,"ActualPayAmount1"));
		backStatus.setActualPayMoney(getDoubleInputPara(map,"ActualPayMoney"));
		backStatus.setActualFeeCorp(getDoubleInputPara(map, "ActualFeeCorp"));
		backStatus.setActualPayfeeInte(getDoubleInputPara(map, "ActualPayfeeInte"));
		backStatus.setDcActualCorp(getDoubleInputPara(map,"dcActualCorp"));
		backStatus.setDcActualInte(getDoubleInputPara(map,"dcActualInte"));
		backStatus.setDcActualOutFine(getDoubleInputPara(map,"dcActualOutFine"));
		backStatus.setDcActualInnerFine(getDoubleInputPara(map,"dcActualInnerFine"));
		// ActualOrgPayAmount is copied here, which CalcDHLoanBackStatus does not do.
		backStatus.setActualOrgPayAmount(getDoubleInputPara(map,"ActualOrgPayAmount"));
		backStatus.setPayOffFlag(sPayOffFlag);
	
	}
	
    /**
     * Decides payoff from the stored schedule row rather than the map: it fetches the row for the
     * balance's PutOutNo and the map's STerm, then sums due minus paid across every component.
     * Only PutOutNo, STerm, AheadNum and PayOffFlag are set on backStatus; no amounts or dates are
     * copied.
     */
    public void CalcUpdateLoanBackStatus(HashMap<String, AttributeField> map,LoanBackStatus backStatus,LoanBalance balance,Connection conn) throws Exception{
    	backStatus.clear();
    	String payOffFlag ="";
    	backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
    	backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));		
    	
    	// For "B" no ledger query is made, so conn is not used on that path.
    	if (getStringInputPara(map,"DeductTpye").equals("B")){
			payOffFlag ="0";
		}else{
    	LoanBackStatus BackStatus=new LoanBackStatus();
    	GetLedgerDetailList ledgerdetaillist = new GetLedgerDetailList();
		// The loan number comes from balance, not from the map, so balance must already hold the
		// same loan as the input.
		BackStatus=ledgerdetaillist.getStemLoanBackList(balance.getPutOutNo(),getIntInputPara(map,"STerm"), conn);
		double SumMoney=0;
		// Outstanding is each due getter minus its paid getter; for compound interest and interest
		// penalty, the S-prefixed getter is the due side. For example, current principal 500 due
		// and 500 paid, with interest 30 due and 29.99 paid, gives 0.01, so the flag is "0".
		SumMoney =NumberTools.round(BackStatus.getPayCurrentCorp()-BackStatus.getActualCurrentCorp()+
				BackStatus.getPayDefaultCorp()-BackStatus.getActualDefaultCorp()+ BackStatus.getPayOverdueCorp() -BackStatus.getActualOverdueCorp() +
			  BackStatus.getPayInte()-BackStatus.getActualInte()+ BackStatus.getPayInnerInte()-BackStatus.getActualInnerInte()+ 
			  BackStatus.getPayOutInte()-BackStatus.getActualOutInte()+ BackStatus.getPayInnerInteFine()-BackStatus.getActualInnerInteFine()+ 
			  BackStatus.getPayOutInteFine()-BackStatus.getActualOutInteFine()+
			  BackStatus.getDcPayCorp()-BackStatus.getDcActualCorp()+
			  BackStatus.getDcPayInte()-BackStatus.getDcActualInte()+
			  BackStatus.getDcPayInnerFine()-BackStatus.getDcActualInnerFine()+
			  BackStatus.getDcPayOutFine()-BackStatus.getDcActualOutFine()+
			  BackStatus.getPayAmount1()-BackStatus.getActualPayAmount1()+
			  BackStatus.getSPayCompoundInte()-BackStatus.getPayCompoundInte()+
			  BackStatus.getSPayIntePenalty()-BackStatus.getPayIntePenalty() ,2);

		// A sum of zero or below means fully paid or overpaid, which gives "1".
		if (SumMoney<=0){
			payOffFlag ="1";
			}else
				payOffFlag ="0";
		}
    	backStatus.setPayOffFlag(payOffFlag);
    }
	
    /**
     * Takes PayOffFlag straight from the ledger row for the map's PutOutNo and STerm instead of
     * recomputing it. It also copies the fee amounts and AccDate from the map.
     */
    public void CalcLoanReduceIRRBackStatus(HashMap<String, AttributeField> map,LoanBackStatus backStatus,Connection conn) throws Exception{
    	backStatus.clear();
    	String payOffFlag ="";
    	// This method reads the deduct type from the key DEDUCTTYPE.
    	if (getStringInputPara(map,"DEDUCTTYPE").equals("B")){
			payOffFlag ="0";
		}else{
    		LoanBackStatus BackStatus=new LoanBackStatus();
	    	GetLedgerDetailList ledgerdetaillist = new GetLedgerDetailList();
			BackStatus=ledgerdetaillist.getStemLoanBackList(getStringInputPara(map,"PutOutNo"),getIntInputPara(map,"STerm"), conn);
			// The flag is whatever the stored row holds, so this method reports payoff rather than
			// decides it.
			payOffFlag =BackStatus.getPayOffFlag(); 
    	}
		backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
    	backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));
		backStatus.setActualFeeCorp(getDoubleInputPara(map,"ActualFeeCorp"));
		backStatus.setActualPayfeeInte(getDoubleInputPara(map, "ActualPayfeeInte"));
		backStatus.setAccDate(getStringInputPara(map,"AccDate"));
    	backStatus.setPayOffFlag(payOffFlag);
    }
	
    /**
     * Works like CalcUpdateLoanBackStatus but has no deduct-type check: the ledger row is always
     * fetched and summed, so a "B" payment can still yield "1". It also copies ActualOrgPayAmount
     * from the map and AccDate from the ledger row.
     */
    public void CalcUpdateLoanBackStatust(HashMap<String, AttributeField> map,LoanBackStatus backStatus,LoanBalance balance,Connection conn) throws Exception{
    	backStatus.clear();
    	String payOffFlag ="";
    	backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
    	backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));		
    	
    	LoanBackStatus BackStatus=new LoanBackStatus();
    	GetLedgerDetailList ledgerdetaillist = new GetLedgerDetailList();
		BackStatus=ledgerdetaillist.getStemLoanBackList(balance.getPutOutNo(),getIntInputPara(map,"STerm"), conn);
		double SumMoney=0;
		// The sum is taken unrounded and is rounded only in the comparison below; its components
		// match CalcUpdateLoanBackStatus.
		SumMoney =BackStatus.getPayCurrentCorp()-BackStatus.getActualCurrentCorp()+
				BackStatus.getPayDefaultCorp()-BackStatus.getActualDefaultCorp()+ BackStatus.getPayOverdueCorp() -BackStatus.getActualOverdueCorp() +
			  BackStatus.getPayInte()-BackStatus.getActualInte()+ BackStatus.getPayInnerInte()-BackStatus.getActualInnerInte()+ 
			  BackStatus.getPayOutInte()-BackStatus.getActualOutInte()+ BackStatus.getPayInnerInteFine()-BackStatus.getActualInnerInteFine()+ 
			  BackStatus.getPayOutInteFine()-BackStatus.getActualOutInteFine()+ BackStatus.getDcPayCorp()-BackStatus.getDcActualCorp()+
			  BackStatus.getDcPayInte()-BackStatus.getDcActualInte()+ BackStatus.getDcPayInnerFine()-BackStatus.getDcActualInnerFine()+
			  BackStatus.getDcPayOutFine()-BackStatus.getDcActualOutFine()+ BackStatus.getPayAmount1()-BackStatus.getActualPayAmount1()+
			  BackStatus.getSPayCompoundInte()-BackStatus.getPayCompoundInte()+ BackStatus.getSPayIntePenalty()-BackStatus.getPayIntePenalty() ;


		
		if (NumberTools.round(SumMoney,2)<=0){
			payOffFlag ="1";
			}else
				payOffFlag ="0";
		backStatus.setActualOrgPayAmount(getDoubleInputPara(map,"ActualOrgPayAmount"));
		// AccDate comes from the stored row, not the map, unlike in the other back-status methods.
		backStatus.setAccDate(BackStatus.getAccDate());
    	backStatus.setPayOffFlag(payOffFlag);
    }
    
    /**
     * Uses the same payoff rule as CalcLoanBackStatus, with the deduct type read from the key
     * DEDUCTTYPE. Besides identity, it stores only the fee amounts, AccDate and OrgPayAmount, not
     * the individual paid components.
     */
    public void CalcLoanIRRBackStatus(HashMap<String, AttributeField> map, LoanBackStatus backStatus) throws Exception{
		backStatus.clear();
		String sPayOffFlag ="";
		if (getStringInputPara(map,"DEDUCTTYPE").equals("B")){
			sPayOffFlag ="0";
		}else{
			if ((NumberTools.round(getDoubleInputPara(map,"PayInte")+getDoubleInputPara(map,"PayInnerInte")+getDoubleInputPara(map,"PayOverdueCorp")+
					getDoubleInputPara(map,"PayOutInte")+getDoubleInputPara(map,"PayInnerInteFine")+getDoubleInputPara(map,"PayOutInteFine")+
					getDoubleInputPara(map,"PayAmount1")+getDoubleInputPara(map,"PayMoney" )+ 
					getDoubleInputPara(map,"dcPayCorp")+getDoubleInputPara(map,"dcPayInte")+getDoubleInputPara(map,"dcPayInnerFine")+getDoubleInputPara(map,"dcPayOutFine"),2)					
					<=
					NumberTools.round(getDoubleInputPara(map,"ActualInte")+getDoubleInputPara(map,"ActualInnerInte")+getDoubleInputPara(map,"ActualOverdueCorp")+getDoubleInputPara(map,"ActualOutInte")+
					getDoubleInputPara(map,"ActualInnerInteFine")+getDoubleInputPara(map,"ActualOutInteFine")+getDoubleInputPara(map,"ActualPayAmount1")+
					getDoubleInputPara(map,"ActualPayMoney" )+ 
					getDoubleInputPara(map,"dcActualCorp")+getDoubleInputPara(map,"dcActualInte")+getDoubleInputPara(map,"dcActualInnerFine")+getDoubleInputPara(map,"dcActualOutFine"),2)))
			{
				sPayOffFlag ="1";
			}
			else
			{
				sPayOffFlag ="0";
			}
		}
		
		backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
		backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));
		backStatus.setActualFeeCorp(getDoubleInputPara(map,"ActualFeeCorp"));
		backStatus.setActualPayfeeInte(getDoubleInputPara(map, "ActualPayfeeInte"));
		backStatus.setAccDate(getStringInputPara(map,"AccDate"));
		// OrgPayAmount is read from the key OrgPayAmout as written.
		backStatus.setOrgPayAmount(getDoubleInputPara(map, "OrgPayAmout"));
		backStatus.setPayOffFlag(sPayOffFlag);
	}
    
    /**
     * Records a payment on one accord-loan term. It copies dates, overdue principal and interest
     * (both due and paid), the org and the grace period. It marks the term paid off without
     * comparing due against paid.
     */
    public void CalcAccordLoanBackStatus(HashMap<String, AttributeField> map, LoanBackStatus backStatus) throws Exception{
    	backStatus.clear();
    	backStatus.setPutOutNo(getStringInputPara(map,"PutOutNo"));
    	backStatus.setSTerm(getIntInputPara(map,"STerm"));
		backStatus.setAheadNum(getIntInputPara(map,"AheadNum"));
		backStatus.setCurrency(getStringInputPara(map,"Currency"));
		backStatus.setPayDate(getStringInputPara(map,"PayDate"));
		backStatus.setAccDate(getStringInputPara(map,"AccDate"));
		// FineBaseDate takes the accounting date, not PayDate.
		backStatus.setFineBaseDate(getStringInputPara(map,"AccDate"));
		backStatus.setPayOverdueCorp(getDoubleInputPara(map,"PayOverdueCorp"));
	    backStatus.setActualOverdueCorp(getDoubleInputPara(map,"ActualOverdueCorp"));
	    backStatus.setPayInte(getDoubleInputPara(map,"PayInte"));
	    backStatus.setActualInte(getDoubleInputPara(map,"ActualInte"));
	    backStatus.setOrgid(getStringInputPara(map,"OrgID"));
	    backStatus.setGracePeriod( getIntInputPara(map,"GracePeriod"));
	    backStatus.setFineBaseDate(getStringInputPara(map,"AccDate"));
		backStatus.setPayOffFlag("1");
    }
    
    /**
     * Applies an accord-loan payment to the balance in place: normal principal drops by
     * ActualOverdueCorp, and the interest base drops by ActualInte times 10000. When no principal,
     * interest or fines remain and the scaled base is used up, the loan is marked "10" and
     * finished on AccDate. STerm advances by one whether or not the loan closes.
     */
    public void CalcAccordLoanBalance(HashMap<String, AttributeField> map, LoanBalance balance) throws Exception{
    	balance.setNormalBalance(NumberTools.round(balance.getNormalBalance()-getDoubleInputPara(map,"ActualOverdueCorp"),2));
    	// The base is held at 10000 times interest units. For example, ActualInte 50 takes 500000
    	// off, and the check below divides by 10000, so a base of 500000 is exhausted by that
    	// payment.
    	balance.setAccordInteBase(NumberTools.round(balance.getAccordInteBase()-getDoubleInputPara(map,"ActualInte")*10000,2));
    	
    	// Transfer interest accumulates ActualBankInte only when the loan has a non-empty transfer
    	// contract number.
    	if (!"".equals(DataConvert.toString(balance.getTransferContractNo()))){
    		balance.setTransferActualLoanInte(NumberTools.round(balance.getTransferActualLoanInte()+getDoubleInputPara(map,"ActualBankInte"),2));
    	}
    	// Before the loan closes, the principal, overdue, interest and fine fields must sum to
    	// zero or below, and the base must also round to zero or below.
    	if((balance.getNormalBalance()+balance.getOverDueBalance()+balance.getPayInte()+balance.getPayInnerInte()+balance.getPayOutInte()+balance.getPayInnerInteFine()+balance.getPayOutInteFine()<=0)&&(NumberTools.round(balance.getAccordInteBase()/10000,2))<=0){
    		balance.setLoanStatus("10");
    		balance.setFinishDate(getStringInputPara(map,"AccDate"));
    	}
    	// The increment comes after the status check, so a closing payment still advances the term
    	// counter.
    	balance.setSTerm(balance.getSTerm()+1);
    }
    
    /**
     * Applies paid amounts to the balance, then re-sums every schedule row of the loan from the
     * ledger, consultation fees included, and closes the loan when nothing is outstanding. It
     * differs from CalcLoanBalanceLoanStatus only by the consultation-fee term in the sum.
     */
    public void CalcLoanBalanceDHCLoanStatus(HashMap<String, AttributeField> map, LoanBalance balance,Connection conn) throws Exception{
    	// Each outstanding field is reduced by its paid counterpart and rounded; an overpayment
    	// leaves a negative value rather than stopping at zero.
    	balance.setOverDueBalance(NumberTools.round(balance.getOverDueBalance()-getDoubleInputPara(map,"ActualOverdueCorp"),2));
    	balance.setPayInte(NumberTools.round(balance.getPayInte()-getDoubleInputPara(map,"ActualInte"),2));
    	balance.setPayInnerInte(NumberTools.round(balance.getPayInnerInte()-getDoubleInputPara(map,"ActualInnerInte"),2));
    	balance.setPayOutInte(NumberTools.round(balance.getPayOutInte()-getDoubleInputPara(map,"ActualOutInte"),2));
    	balance.setPayInnerInteFine(NumberTools.round(balance.getPayInnerInteFine()-getDoubleInputPara(map,"ActualInnerInteFine"),2));
    	balance.setPayOutInteFine(NumberTools.round(balance.getPayOutInteFine()-getDoubleInputPara(map,"ActualOutInteFine"),2));
    	
    	ArrayList BackStatuList=new ArrayList();
    	GetLedgerDetailList ledgerdetaillist = new GetLedgerDetailList();
		
		// All rows for the loan are read, not just the current term, so an earlier unpaid term
		// keeps the loan open.
		BackStatuList=ledgerdetaillist.getLoanBackList(balance.getPutOutNo(), conn);
		double SumMoney=0;
		LoanBackStatus Status=new LoanBackStatus();

		// For each row, due minus paid for every component is added. Settled rows add zero, and
		// overpaid rows subtract, which offsets arrears on other rows.
		for(int i=0;i<BackStatuList.size();i++){
			Status=(LoanBackStatus)BackStatuList.get(i);
			SumMoney+=Status.getPayCurrentCorp()-Status.getActualCurrentCorp()+Status.getPayDefaultCorp()-Status.getActualDefaultCorp()+Status.getPayOverdueCorp()-Status.getActualOverdueCorp()+
			Status.getPayInte()-Status.getActualInte()+Status.getPayInnerInte()-Status.getActualInnerInte()+Status.getPayOutInte()-Status.getActualOutInte()+
			Status.getPayInnerInteFine()-Status.getActualInnerInteFine()+Status.getPayOutInteFine()-Status.getActualOutInteFine() + 
			Status.getDcPayCorp()-Status.getDcActualCorp()+Status.getDcPayInte()-Status.getDcActualInte()+Status.getDcPayInnerFine()-Status.getDcActualInnerFine()+Status.getDcPayOutFine()-Status.getDcActualOutFine()+
			Status.getPayAmount1()-Status.getActualPayAmount1() + Status.getSPayCompoundInte()-Status.getPayCompoundInte() + Status.getSPayIntePenalty()-Status.getPayIntePenalty() +Status.getConsuleFee()-Status.getActualConsuleFee();
		}
		// Once the loan is settled, its status is "30" if AccDate sorts after the maturity date
		// and "10" otherwise.
		if (NumberTools.round(SumMoney,2)<=0){
			String sLoanStatus="";
			// String compareTo orders the two dates correctly only when AccDate and MaturityDate
			// share one fixed-width, year-first format; equal dates give "10".
			if(getStringInputPara(map,"AccDate").compareTo(balance.getMaturityDate())>0){
				sLoanStatus	="30";
			}else{
				sLoanStatus	="10";
			}
			balance.setLoanStatus(sLoanStatus);
			if(!balance.getLoanStatus().equals("4")&&!balance.getLoanStatus().equals("5")){
				balance.setFinishDate(getStringInputPara(map,"AccDate"));
			}else{
				balance.setFinishDate("");
			}
		}
    }
    /**
     * Same as CalcLoanBalanceDHCLoanStatus, except the per-row sum leaves out consultation fees,
     * so unpaid fees do not keep the loan open here.
     */
    public void CalcLoanBalanceLoanStatus(HashMap<String, AttributeField> map, LoanBalance balance,Connection conn) throws Exception{
    	balance.setOverDueBalance(NumberTools.round(balance.getOverDueBalance()-getDoubleInputPara(map,"ActualOverdueCorp"),2));
    	balance.setPayInte(NumberTools.round(balance.getPayInte()-getDoubleInputPara(map,"ActualInte"),2));
    	balance.setPayInnerInte(NumberTools.round(balance.getPayInnerInte()-getDoubleInputPara(map,"ActualInnerInte"),2));
    	balance.setPayOutInte(NumberTools.round(balance.getPayOutInte()-getDoubleInputPara(map,"ActualOutInte"),2));
    	balance.setPayInnerInteFine(NumberTools.round(balance.getPayInnerInteFine()-getDoubleInputPara(map,"ActualInnerInteFine"),2));
    	balance.setPayOutInteFine(NumberTools.round(balance.getPayOutInteFine()-getDoubleInputPara(map,"ActualOutInteFine"),2));
    	
    	ArrayList BackStatuList=new ArrayList();
    	GetLedgerDetailList ledgerdetaillist = new GetLedgerDetailList();
		
		BackStatuList=ledgerdetaillist.getLoanBackList(balance.getPutOutNo(), conn);
		double SumMoney=0;
		LoanBackStatus Status=new LoanBackStatus();

		for(int i=0;i<BackStatuList.size();i++){
			Status=(LoanBackStatus)BackStatuList.get(i);
			// The components and their order mirror CalcUpdateLoanBackStatus, applied here across
			// every row.
			SumMoney+=Status.getPayCurrentCorp()-Status.getActualCurrentCorp()+Status.getPayDefaultCorp()-Status.getActualDefaultCorp()+Status.getPayOverdueCorp()-Status.getActualOverdueCorp()+
			Status.getPayInte()-Status.getActualInte()+Status.getPayInnerInte()-Status.getActualInnerInte()+Status.getPayOutInte()-Status.getActualOutInte()+
			Status.getPayInnerInteFine()-Status.getActualInnerInteFine()+Status.getPayOutInteFine()-Status.getActualOutInteFine() + 
			Status.getDcPayCorp()-Status.getDcActualCorp()+Status.getDcPayInte()-Status.getDcActualInte()+Status.getDcPayInnerFine()-Status.getDcActualInnerFine()+Status.getDcPayOutFine()-Status.getDcActualOutFine()+
			Status.getPayAmount1()-Status.getActualPayAmount1() + Status.getSPayCompoundInte()-Status.getPayCompoundInte() + Status.getSPayIntePenalty()-Status.getPayIntePenalty();
		}
		if (NumberTools.round(SumMoney,2)<=0){
			String sLoanStatus="";
			if(getStringInputPara(map,"AccDate").compareTo(balance.getMaturityDate())>0){
				sLoanStatus	="30";
			}else{
				sLoanStatus	="10";
			}
			balance.setLoanStatus(sLoanStatus);
			if(!balance.getLoanStatus().equals("4")&&!balance.getLoanStatus().equals("5")){
				balance.setFinishDate(getStringInputPara(map,"AccDate"));
			}else{
				balance.setFinishDate("");
			}
		}
    }


	/**
	 * Applies paid amounts to the six outstanding fields, then decides closure from the balance
	 * fields alone, with no ledger query. NormalBalance is read in the check but not reduced here,
	 * so it must already be zero or below for the loan to close.
	 */
	public void CalcLoanBalance(HashMap<String, AttributeField> map, LoanBalance balance) throws Exception{
		
		balance.setOverDueBalance(NumberTools.round(balance.getOverDueBalance()-getDoubleInputPara(map,"ActualOverdueCorp"),2));
    	balance.setPayInte(NumberTools.round(balance.getPayInte()-getDoubleInputPara(map,"ActualInte"),2));
    	balance.setPayInnerInte(NumberTools.round(balance.getPayInnerInte()-getDoubleInputPara(map,"ActualInnerInte"),2));
    	balance.setPayOutInte(NumberTools.round(balance.getPayOutInte()-getDoubleInputPara(map,"ActualOutInte"),2));
    	balance.setPayInnerInteFine(NumberTools.round(balance.getPayInnerInteFine()-getDoubleInputPara(map,"ActualInnerInteFine"),2));
    	balance.setPayOutInteFine(NumberTools.round(balance.getPayOutInteFine()-getDoubleInputPara(map,"ActualOutInteFine"),2));
		
		// Example: NormalBalance 0, overdue 100 with 100 paid, and interest 5 with 5 paid leave
		// every field at 0, so the sum is 0 and the loan closes.
		if((balance.getNormalBalance()+balance.getOverDueBalance()+balance.getPayInte()+balance.getPayInnerInte()+balance.getPayOutInte()+balance.getPayInnerInteFine()+balance.getPayOutInteFine()<=0)){
			String sLoanStatus="";
			// "30" when AccDate is more days after maturity than the grace period allows.
			if(DateTools.getDays(balance.getMaturityDate(),getStringInputPara(map,"AccDate"))>balance.getGracePeriod()){
				sLoanStatus	="30";
			}else{
				sLoanStatus	="10";
			}
			// Unlike the ledger-based methods, lateness here is counted in days against
			// GracePeriod, so a payment made after maturity but within the grace period still
			// gives "10".
			balance.setLoanStatus(sLoanStatus);
			if(!balance.getLoanStatus().equals("4")&&!balance.getLoanStatus().equals("5")){
				balance.setFinishDate(getStringInputPara(map,"AccDate"));
			}else{
				balance.setFinishDate("");
			}
		}
	}
	
	
}
