/*
 * Posts a fee collection by taking the first fee record linked to the transaction (FeeDetail, or
 * Fee_Trans_Off when that lookup returns null) and filling in a missing occur date. It copies the
 * record's attributes into a CalVariables object, generates subledger details from it, and saves.
 * The paid Amount is then applied to the matching unfinished fee schedule, first to its overdue
 * part and then to its balance. The feeDetail field carries the chosen record from run into
 * updateFeeSchedule, so run must set it before the schedule update. check does no validation.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 手续费交易脚本类
 *
 */
public class FeeTransScript extends BasicTransactionScript{
	/**
	 * Instance state shared by run and updateFeeSchedule; run assigns it and updateFeeSchedule
	 * reads it.
	 */
	private BusinessObject feeDetail = null;

	/**
	 * 手续费交易校验正确性
	 */
	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException, Exception {
		// An empty list means the transaction passes the check.
		ArrayList<String> arrList = new ArrayList<String>();

		return arrList;
	}

	/**
	 * 执行手续费交易
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws LoanException, Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		ArrayList<BusinessObject> feeList = transaction.getRelativeObjects("FeeDetail");
		// The fallback is taken only when the FeeDetail lookup returns null, not when it returns
		// an empty list.
		if(feeList == null)feeList = transaction.getRelativeObjects("Fee_Trans_Off");
		// Only the first fee record is processed; any others in the list are ignored.
		if(feeList != null && feeList.size()>0) feeDetail = feeList.get(0);

		String occurDate=feeDetail.getAttributeStringValue("OCCURDATE");//入账日期
		// Both null and empty count as missing, and the business date is used instead; this runs
		// before the copy below so that CalVariables also sees the filled date.
		if(occurDate==null || "".equals(occurDate))
			feeDetail.setAttribute("OCCURDATE", SystemConfig.getBusinessDate());

		//维护subledger相关的CalculateVariables数据
		BusinessObject calvars = new BusinessObject();
		// CalVariables holds a copy of every fee attribute and must be registered on the
		// transaction before createSubledgerdetails is called.
		calvars.setAttributes(feeDetail.getAllAttributes());
		result.add(feeDetail);
		transaction.setRelativeObject("CalVariables", calvars);
		//生成分户账明细
		ArrayList<BusinessObject> subledgerDetails = createSubledgerdetails(transaction);
		result.addAll(subledgerDetails);
		// The generated details are attached to the transaction before save, and are also returned
		// in the result list.
		transaction.setRelativeObjects(subledgerDetails);

		save(transaction);
		// STATUS and RELATIVESERIALNO are set only after save has returned, and the schedule
		// update runs after that.
		feeDetail.setAttribute("STATUS","1");//收费成功
		transaction.setAttribute("RELATIVESERIALNO", feeDetail.getAttributeStringValue("ObjectNo"));
		updateFeeSchedule(transaction);
		return result;
	}

	private void updateFeeSchedule(BusinessObject transaction) throws DataException {
		// The fee record's ObjectNo is matched against each schedule's SerialNo.
		String feeScheduleNo = feeDetail.getAttributeStringValue("ObjectNo");
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		List<BusinessObject> feeSchedules = loan.getRelativeObjects("FEESchedule");
		// dTempActualpayamt is the part of the paid Amount that has not been allocated yet; it
		// shrinks as each part is covered.
		double dTempFeebalance=0.0,dTempFeeoverdue=0.0,dTempActualpayamt=feeDetail.getAttributeDoubleValue("Amount");
		// A zero or negative Amount skips the schedule update and leaves BALANCE untouched.
		if(dTempActualpayamt > 0){
			if (feeSchedules != null && feeSchedules.size()>0 ){
				for (BusinessObject feeSch: feeSchedules){
					// Only schedules with a matching SerialNo and no finish date are paid down.
					if(feeScheduleNo.equals(feeSch.getAttributeValue("SerialNo")) &&	(feeSch.getAttributeStringValue("feefinishdate") ==null) ){
						// Example: Amount 100, Feeoverdue 30, Actualfeeoverdue 10 gives an open
						// overdue of 20, which is covered in full, so 80 remains and
						// Actualfeeoverdue becomes 30.
						dTempFeeoverdue=NumberTools.round(Math.abs(feeSch.getAttributeDoubleValue("Feeoverdue")-feeSch.getAttributeDoubleValue("Actualfeeoverdue")),2);
						//更新Actualfeeoverdue=Feeoverdue
						if (dTempActualpayamt >= dTempFeeoverdue){
							dTempActualpayamt=dTempActualpayamt-dTempFeeoverdue;
							feeSch.setAttribute("Actualfeeoverdue", NumberTools.round(feeSch.getAttributeDoubleValue("Actualfeeoverdue")+dTempFeeoverdue,2));
						}else{
							// A partial payment adds everything left to the overdue part, and the
							// balance step then receives 0.
							feeSch.setAttribute("Actualfeeoverdue", NumberTools.round(feeSch.getAttributeDoubleValue("Actualfeeoverdue")+dTempActualpayamt,2));
							dTempActualpayamt=0;
						}
						
						//更新ActualFeeBalance=FeeBalance
						dTempFeebalance=NumberTools.round(Math.abs(feeSch.getAttributeDoubleValue("FeeBalance")-feeSch.getAttributeDoubleValue("ActualFeeBalance")),2);
						if ((dTempActualpayamt >= dTempFeebalance) ){
							dTempActualpayamt=dTempActualpayamt-dTempFeebalance;
							feeSch.setAttribute("ActualFeeBalance", NumberTools.round(feeSch.getAttributeDoubleValue("ActualFeeBalance")+dTempFeebalance,2));
						}else {
							feeSch.setAttribute("ActualFeeBalance", NumberTools.round(feeSch.getAttributeDoubleValue("ActualFeeBalance")+dTempActualpayamt,2));
							dTempActualpayamt=0;
						}
						
						feeDetail.setAttribute("ORGID", loan.getAttributeValue("ORGID"));
						feeDetail.setAttribute("TRANSSERIALNO",transaction.getId().getObjectNo());
						feeDetail.setAttribute("Flag", feeSch.getAttributeValue("FeechargeFlag"));
						feeDetail.setAttribute("FeeType", feeSch.getAttributeValue("FeeType"));
						
						// The schedule is finished only when both the balance gap and the overdue
						// gap are under 0.01; in the example both reach 0, so FeeFinishDate is set
						// to TransDate.
						if((NumberTools.round(Math.abs(feeSch.getAttributeDoubleValue("FeeBalance")-feeSch.getAttributeDoubleValue("ActualFeeBalance")),2)<0.01) &&   
						(NumberTools.round(Math.abs(feeSch.getAttributeDoubleValue("Feeoverdue")-feeSch.getAttributeDoubleValue("Actualfeeoverdue")),2)<0.01)) 
						 feeSch.setAttribute("FeeFinishDate", transaction.getAttributeStringValue("TransDate") );
						
						feeSch.setObjectstatus("update");
						// The changed schedule is marked for update and attached to the
						// transaction.
						transaction.setRelativeObject(feeSch);
					}
				}
			}
			// Whatever is left after all matching schedules is added to BALANCE; in the example
			// that is 30. With no matching schedule, the whole Amount is added.
			feeDetail.setAttribute("BALANCE",NumberTools.round(feeDetail.getAttributeDoubleValue("BALANCE")+dTempActualpayamt,2));
		}
	}
}
