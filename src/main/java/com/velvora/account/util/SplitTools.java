/*
 * Splits a repayment amount across a list of BackBill records and writes the part applied to each
 * charge back into the bills themselves. The charges include principal, interest, penalty
 * interest, fees, and the DC, compensation and waiver amounts. Two entry points seed the shared
 * deductBalance field with one amount and choose a walk order from a ProductCondition's PaySeq and
 * its '@'-separated subject sequence. The map-driven entry points instead reset the balance to
 * each map entry's amount in turn. Each walk calls one private deduct helper per subject and bill;
 * the helper caps the charge at the remaining balance, records what was taken and lowers
 * deductBalance, so the order of calls decides which charges get paid when money runs short.
 * Because the balance lives in an instance field, two splits running at once on the same instance
 * would overwrite each other's balance.
 */
package com.velvora.account.util;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.ProductCondition;
import com.velvora.account.sysconfig.BusinessTypeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 还款金额拆分
 * 
 */
public class SplitTools {
	
	// 分拆余额
	private double deductBalance = 0.0;
	
	/**
	 * 通用拆分函数接口
	 * @param vBackBill   对象集合(借据集合、还款试算集合)
	 * @param hmData      分拆顺序 <分拆数据类型,分拆金额/>
	 * @return 
	 */
	public ArrayList<BackBill> DataSplit(ArrayList<BackBill> vBackBill, HashMap<String, Double> hmData){
		// Each map entry is applied on its own, with its own amount. The list is changed in place
		// and the same reference is returned.
		portraitFlag4(vBackBill,hmData);
		return vBackBill;
	}
	
	/**
	 * 
	 * @param vBackBill 记账的借据集合
	 * @param hmData 分拆顺序 <分拆数据类型,分拆金额/>
	 * @return 
	 */
	public ArrayList<BackBill> DataActualSplit(ArrayList<BackBill> vBackBill, HashMap<String, Double> hmData){
		// Same map-driven walk as the other overload, but the accounting keys are handled by
		// portraitFlag5, which mostly books waived or compensated amounts against values already
		// recorded on the bills.
		portraitFlag5(vBackBill,hmData);
		return vBackBill;
	}
	
	/**
	 * 通用拆分函数接口
	 * @param vBackBill
	 * @param pc
	 * @param balance
	 * @return
	 */
	public ArrayList<BackBill> DataSplit(ArrayList<BackBill> vBackBill, ProductCondition pc,double balance) throws Exception{
		// The balance must be set before splitAmount runs, because the helpers only read the
		// field. pc supplies both the walk mode and the subject order, for example PaySeq "1" with
		// PaySubjectSeq "Corp@Inte@Fine".
		this.deductBalance = balance;
		return splitAmount(vBackBill,pc.getPaySeq(),pc.getPaySubjectSeq());
	}

	/**
	 * 金额拆分
	 * @param vBackBill       对象集合(借据集合、还款试算集合)
	 * @param d               被拆分的金额
	 * @param pc              提供还款方式及支付科目的拆分顺序
	 * @return 
	 * @throws Exception
	 */
	public ArrayList<BackBill> DataSplit(ArrayList<BackBill> vBackBill, double d, ProductCondition pc) throws Exception{
		// Identical to the overload above apart from the order of its arguments.
		this.deductBalance = d;
		return splitAmount(vBackBill,pc.getPaySeq(),pc.getPaySubjectSeq());
	}
	
	/**
	 * 金额拆分
	 * @param vBackBill       对象集合(借据集合、还款试算集合)
	 * @param PaySeq          还款方式的拆分顺序 1:正常还款  2：逾期还款
	 * @param PaySubjectSeq   支付科目的拆分顺序  例如： corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符
	 * @return 
	 * @throws Exception
	 */
	public ArrayList<BackBill> splitAmount(ArrayList<BackBill> vBackBill,String PaySeq, String PaySubjectSeq)throws Exception{
		
		// PaySeq selects how the balance is walked: "1" goes bill by bill, "2" goes subject by
		// subject across all bills, and "3" pays fees across all bills first and then goes bill by
		// bill. A null PaySeq throws a NullPointerException here, before any bill is touched.
		if(PaySeq.equals("1")){//如果是正常还款  
			portraitFlag1(vBackBill,PaySubjectSeq);
		}else if(PaySeq.equals("2")){//如果是逾期还款
			portraitFlag2(vBackBill,PaySubjectSeq);
		}else if(PaySeq.equals("3")){//如果是资产证券化还款
			portraitFlag3(vBackBill,PaySubjectSeq);
		}else{//如果没有还款顺序拆分数据，则抛出异常
			// Any other code throws before the balance is used, so no bill is modified.
			throw new Exception("没有正确的拆分顺序!");
		}
				
		return vBackBill;
	}	
	

	
	///////////////////////////////////////////////////////////私有分拆方法/////////////////////////////////////////////////////////////
	
	/**
	 * 正常还款
	 * @param vBackBill        对象集合(借据集合、还款试算集合)
	 * @param sPaySubjectSeq   支付科目的拆分顺序
	 */
	private void portraitFlag1(ArrayList<BackBill> vBackBill,String sPaySubjectSeq){
		
		Object vData = null;
		Boolean bIsEnd = false;
		// Bill-major order: every subject of bill 0 is settled before bill 1 is looked at. Example
		// with balance 100, order Corp@Inte and two bills each owing 60 principal and 10 interest:
		// bill 0 gets 60 and 10, leaving 30. Bill 1 then gets 30 principal and its interest is
		// never reached.
		for(int i=0;i<vBackBill.size();i++){
			if(deductBalance<=0) break;//如果可分拆的金额为0，则退出循环
			BackBill bb = vBackBill.get(i);
			// The string is split again for every bill, but it yields the same tokens each time.
			String[] backBills = sPaySubjectSeq.split("@");//字符分割	
			for(int k=0;k<backBills.length;k++){
				String dataType = backBills[k];
				if(deductBalance<=0){
					bIsEnd= true;
					break;//如果可用金额 <0 则退出循环
				}
				// Tokens match ignoring case, so "Corp" and "corp" are the same. Any token other
				// than Fee, corp and Inte, not just Fine, lands on the penalty-interest helper.
				if (dataType.equalsIgnoreCase("Fee")){
					deductSingleFeeAmount(bb);
				}else if(dataType.equalsIgnoreCase("corp")) {
					deductSingleCorpAmount(bb);	
				}else if(dataType.equalsIgnoreCase("Inte")){
					deductSingInteAmount(bb);
				}else{
					deductSingleFineAmount(bb);	
				}
			}
			
			// bIsEnd is only set by the inner check; the check at the top of the next pass would
			// also catch the zero balance.
			if(bIsEnd) break;//如果可分拆的金额为0，则退出循环
		}
	}
	
	/**
	 * 逾期还款
	 * @param vBackBill        对象集合(借据集合、还款试算集合)
	 * @param sPaySubjectSeq   支付科目的拆分顺序
	 */
	private void portraitFlag2(ArrayList<BackBill> vBackBill,String sPaySubjectSeq){
		Object vData = null;
		Boolean bIsEnd = false;
		
		// Subject-major order: the first subject is paid on every bill before the second subject
		// is started. With balance 100, order Corp@Inte and the two bills above, principal takes
		// 60 and then 40. Nothing is left, so the interest on both bills stays unpaid.
		String[] backBills = sPaySubjectSeq.split("@");//字符分割	
		for(int k=0;k<backBills.length;k++){
			if(deductBalance<=0) break;//如果可分拆的金额为0，则退出循环
			String dataType = backBills[k];
			if (dataType.equalsIgnoreCase("Fee")){
				
				for(int i=0;i<vBackBill.size();i++){
					// Checked before each bill so that a bill reached after the money is gone
					// keeps its earlier values. Without the check, the helper's partial branch
					// would set that bill's actual amount to 0.
					if(deductBalance<=0){
						bIsEnd= true;
						break;//如果可用金额 <0 则退出循环
					}
					deductSingleFeeAmount(vBackBill.get(i));
				}
			}else if(dataType.equalsIgnoreCase("corp")){
				for(int i=0;i<vBackBill.size();i++){
					if(deductBalance<=0){
						bIsEnd= true;
						break;//如果可用金额 <0 则退出循环
					}
					deductSingleCorpAmount(vBackBill.get(i));
				}
			}else if(dataType.equalsIgnoreCase("Inte")){
				
				for(int i=0;i<vBackBill.size();i++){
					if(deductBalance<=0){
						bIsEnd= true;
						break;//如果可用金额 <0 则退出循环
					}
					deductSingInteAmount(vBackBill.get(i));
				}
			}else {
				for(int i=0;i<vBackBill.size();i++){
					if(deductBalance<=0){
						bIsEnd= true;
						break;//如果可用金额 <0 则退出循环
					}
					deductSingleFineAmount(vBackBill.get(i));
				}
			
			}
			if(bIsEnd) break;//如果可分拆的金额为0，则退出循环
		}
	}
	
	/**
	 * 资产证券化还款（手续费优先，后面为扣款）
	 * @param vBackBill        对象集合(借据集合、还款试算集合)
	 * @param sPaySubjectSeq   支付科目的拆分顺序
	 */
	private void portraitFlag3(ArrayList<BackBill> vBackBill,String sPaySubjectSeq){
		
		Object vData = null;
		Boolean bIsEnd = false;
		// First pass: only Fee tokens are acted on, and each is paid across all bills before any
		// other charge, so fees take priority over principal and interest.
		String[] backBills = sPaySubjectSeq.split("@");//字符分割
		for(int k=0;k<backBills.length;k++){
			if(deductBalance<=0) break;//如果可分拆的金额为0，则退出循环
			String dataType = backBills[k];
			if (dataType.equalsIgnoreCase("Fee")){
				for(int i=0;i<vBackBill.size();i++){
					if(deductBalance<=0){
						bIsEnd= true;
						break;//如果可用金额 <0 则退出循环
					}
					deductSingleFeeAmount(vBackBill.get(i));
				}
			}
		}
		
		// Second pass is bill-major over the same tokens, like the normal walk, and uses whatever
		// the fee pass left.
		for(int i=0;i<vBackBill.size();i++){
			if(deductBalance<=0) break;//如果可分拆的金额为0，则退出循环
			BackBill bb = vBackBill.get(i);
			for(int k=0;k<backBills.length;k++){
				String dataType = backBills[k];
				if(deductBalance<=0){
					bIsEnd= true;
					break;//如果可用金额 <0 则退出循环
				}
			
				// Only corp and Inte are matched by name here; every other token goes to the
				// penalty-interest helper.
				if(dataType.equalsIgnoreCase("corp")) {
					deductSingleCorpAmount(bb);	
				}else if(dataType.equalsIgnoreCase("Inte")){
					deductSingInteAmount(bb);
				}else{
					deductSingleFineAmount(bb);	
				}
			}
			
			if(bIsEnd) break;//如果可分拆的金额为0，则退出循环
		}
	}
	
	/**
	 * 实际记账时分拆顺序
	 * @param vBackBill 记账的借据集合
	 * @param hmData 分拆顺序 <分拆数据类型,分拆金额/>
	 * 支付科目的拆分顺序  例如： 
	 * 1、FreeFee(免减咨询服务费)  2、dscorp(担保公司代偿本金) 3、bankcorp(保证保险公司代偿本金) 4、dsInte(担保公司代偿利息) 5、bankInte(保证保险公司代偿利息)
	 * 6、Fine 7、Fout 8、dccFine 9、dccFout
	 */
	private void portraitFlag5(ArrayList<BackBill> vBackBill,HashMap<String, Double> hmData){
		
		// A null or empty map leaves the bills and the balance untouched.
		if(hmData==null||hmData.size()<=0) return;
		Object vData = null;
		// HashMap iteration does not follow the order in which the caller inserted the keys, so
		// the keys are processed in an unspecified order. Because each key gets its own amount,
		// any remainder from one key is not carried over to the next.
		for (Iterator iter = hmData.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry element = (Map.Entry) iter.next();
			String dataType = (String)element.getKey();//分拆类型
			// A null amount for a key throws a NullPointerException on unboxing.
			deductBalance = (Double)element.getValue();//分拆金额
			
			// There is no early exit: every bill is visited even after the amount is used up. All
			// helpers here except the Fine and Fout ones guard their partial branch with
			// deductBalance > 0, so those other helpers leave later bills alone.
			for(int i=0;i<vBackBill.size();i++){
				BackBill bb = vBackBill.get(i);
				
				// A key that matches none of these tests changes nothing.
				if(dataType.equalsIgnoreCase("FreeFee")){
					deductSingleACFeeAmount(bb);					
				}else if(dataType.equalsIgnoreCase("dscorp")) {
					deductSingleACCorpAmount(bb);
				}else if(dataType.equalsIgnoreCase("bankcorp")) {
					deductSingleACBankCorpAmount(bb);	
				}else if (dataType.equalsIgnoreCase("dsInte")){
					deductSingInteACAmount(bb);
				}else if (dataType.equalsIgnoreCase("bankInte")){
					deductSingIntebankACAmount(bb);	
				}else if (dataType.equalsIgnoreCase("Fine")){
					deductSingleACFineAmount(bb);
				}else if (dataType.equalsIgnoreCase("Fout")){
					deductSingleACFoutAmount(bb);	
				}else if (dataType.equalsIgnoreCase("dccFine")){
					deductSingleACDCFreeFineAmount(bb);
				}else if (dataType.equalsIgnoreCase("dccFout")){
					deductSingleACDCFreeFoutAmount(bb);	
				}				
			}
		}
		
	}
	
	
	/**
	 * 月账单分拆顺序
	 * @param vBackBill
	 * @param hmData
	 */
	private void portraitFlag4(ArrayList<BackBill> vBackBill,HashMap<String, Double> hmData){
		
		// A null or empty map returns at once.
		if(hmData==null||hmData.size()<=0) return;
		Object vData = null;
		for (Iterator iter = hmData.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry element = (Map.Entry) iter.next();
			String dataType = (String)element.getKey();//分拆类型
			// Each key restarts the balance at its own amount, so amounts are not pooled. With
			// {corp=100, Inte=20}, up to 100 goes to principal and up to 20 to interest, and 30
			// left over from principal is dropped rather than used for interest.
			deductBalance = (Double)element.getValue();//分拆金额
			
			// Unlike the ordered walks, there is no stop at zero. The Fee, Corp, Inte, Fine, Fout,
			// Money, DCcorp and ConsultFee helpers write the remaining balance even when it is 0.
			// Example with corp=50 and bills owing 40, 30 and 20: the first gets 40, the second
			// gets 10 and the third is set to 0.
			for(int i=0;i<vBackBill.size();i++){
				BackBill bb = vBackBill.get(i);
				// A key that matches none of these tests changes nothing.
				if (dataType.equalsIgnoreCase("Fee")){
					deductSingleFeeAmount(bb);
				}else if(dataType.equalsIgnoreCase("corp")) {
					deductSingleCorpAmount(bb);	
				}else if(dataType.equalsIgnoreCase("Inte")){
					deductSingInteAmount(bb);
				}else if(dataType.equalsIgnoreCase("Fine")){
					deductSingleFineAmount(bb);	
				}else if(dataType.equalsIgnoreCase("Fout")){
					deductSingleFoutAmount(bb);		
				}else if(dataType.equalsIgnoreCase("Money")){
					deductSingleMoneyAmount(bb);		
				}else if(dataType.equalsIgnoreCase("DCcorp")){
					deductSingleDCcorpAmount(bb);	
				}else if(dataType.equalsIgnoreCase("DCInte")){
					deductSingleDCInteAmount(bb);	
				}else if(dataType.equalsIgnoreCase("DCFout")){
					deductSingleDCFoutAmount(bb);	
				}else if(dataType.equalsIgnoreCase("DCFine")){
					deductSingleDCFineAmount(bb);
				}else if(dataType.equalsIgnoreCase("ConsultFee")){
					deductSingleConsultAmount(bb);
				}else if(dataType.equalsIgnoreCase("dscorp")){
					deductSingleDSCorpAmount(bb);	
				}else if(dataType.equalsIgnoreCase("dsInte")){
					deductSingdsInteAmount(bb);	
				}else if(dataType.equalsIgnoreCase("bankcorp")){
					deductSingleBankCorpAmount(bb);	
				}else if(dataType.equalsIgnoreCase("bankInte")){
					deductSingbankInteAmount(bb);	
				}else if(dataType.equalsIgnoreCase("FreeFee")){
					deductSingleFreeFeeAmount(bb);
				}else if(dataType.equalsIgnoreCase("dccFine")){
					deductSingleDCFreeFineAmount(bb);
				}else if(dataType.equalsIgnoreCase("dccFout")){
					deductSingleDCFreeFoutAmount(bb);
				}			
			}
		}
		
	}
	
	/**
	 * 银行代偿本金
	 * @param bb
	 */
	private void deductSingleACBankCorpAmount(BackBill bb){
		// Reads the overdue principal already recorded as repaid and books up to that much as
		// bank-compensated in FreeBankPayCorp; ActualOverdueCorp itself is left unchanged.
		// Example: recorded 80 with balance 50 gives FreeBankPayCorp 50 and a balance of 0.
		if ((bb.getActualOverdueCorp())>0) {//如果实际逾期金额>0
			if (deductBalance>=bb.getActualOverdueCorp()){
				deductBalance = deductBalance - bb.getActualOverdueCorp();
				bb.setFreeBankPayCorp(bb.getActualOverdueCorp());//设置受托之前扣款本金
			}else if(deductBalance>0) {
				bb.setFreeBankPayCorp(deductBalance);//设置扣款本金
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 科技代偿本金
	 * @param bb
	 */
	private void deductSingleACCorpAmount(BackBill bb){
		// Same as the bank variant but books into FreePayCorp. A bill with no recorded overdue
		// principal is skipped and does not use any of the balance.
		if ((bb.getActualOverdueCorp())>0) {//如果实际逾期金额>0
			if (deductBalance>=bb.getActualOverdueCorp()){
				deductBalance = deductBalance - bb.getActualOverdueCorp();
				bb.setFreePayCorp(bb.getActualOverdueCorp());//设置受托之前扣款本金
			}else if(deductBalance>0) {
				bb.setFreePayCorp(deductBalance);//设置扣款本金
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Works on the unpaid overdue principal, PayOverdueCorp minus ActualOverdueCorp, raising
	 * ActualOverdueCorp by the amount paid and writing the same sum into FreeBankPayCorp. Example:
	 * due 100, already paid 30, balance 50 gives an outstanding amount of 70, so ActualOverdueCorp
	 * becomes 80, FreeBankPayCorp 50 and the balance 0. With balance 90 instead, ActualOverdueCorp
	 * becomes 100, FreeBankPayCorp 70 and 20 remains.
	 */
	private void deductSingleBankCorpAmount(BackBill bb){
		if ((bb.getPayOverdueCorp() - bb.getActualOverdueCorp())>0 && deductBalance>0){//判断实际逾期金额是否够扣划金额
			if (deductBalance>=bb.getPayOverdueCorp() - bb.getActualOverdueCorp()){
				// Subtracting the due amount and adding back the paid part takes exactly the
				// outstanding amount out of the balance.
				deductBalance = deductBalance - bb.getPayOverdueCorp() + bb.getActualOverdueCorp();
				bb.setFreeBankPayCorp(bb.getPayOverdueCorp() - bb.getActualOverdueCorp());
				bb.setActualOverdueCorp(bb.getActualOverdueCorp() + bb.getPayOverdueCorp() - bb.getActualOverdueCorp());
			}else if (deductBalance > 0&&(bb.getPayOverdueCorp() - bb.getActualOverdueCorp())>0){
				bb.setActualOverdueCorp(bb.getActualOverdueCorp() + deductBalance);
				bb.setFreeBankPayCorp(deductBalance);
				deductBalance = 0;
			} 
		}
	}
	
	/**
	 * Same outstanding-overdue logic as the bank helper, but books into FreePayCorp. The outer
	 * test has no balance guard; with a balance of 0, though, the full branch needs the
	 * outstanding amount to be 0 or less and the partial branch needs a positive balance, so
	 * nothing changes.
	 */
	private void deductSingleDSCorpAmount(BackBill bb){
		if ((bb.getPayOverdueCorp() - bb.getActualOverdueCorp())>0){//判断实际逾期金额是否够扣划金额
			if (deductBalance >= bb.getPayOverdueCorp() - bb.getActualOverdueCorp() ){
				deductBalance = deductBalance - bb.getPayOverdueCorp() + bb.getActualOverdueCorp();
				bb.setFreePayCorp(bb.getPayOverdueCorp() - bb.getActualOverdueCorp());
				bb.setActualOverdueCorp(bb.getPayOverdueCorp());//设置实际逾期金额
			}else if (deductBalance > 0&&(bb.getPayOverdueCorp() - bb.getActualOverdueCorp())>0){
				bb.setActualOverdueCorp(deductBalance + bb.getActualOverdueCorp());
				bb.setFreePayCorp(deductBalance);
				deductBalance = 0;
			} 
		}
	}
	
	/**
	 * 拆分正常本金
	 * @param bb
	 */
	private void deductSingleCorpAmount(BackBill bb){
		// Only one principal bucket per bill is paid: current if any is due, else overdue, else
		// default. Example: current 0, overdue 50, default 200 and balance 80 give 50 to overdue
		// and leave 30, and the default principal is not touched in this call.
		if((bb.getPayCurrentCorp())>0){//如果应还当期金额 大于0
			if (deductBalance>=bb.getPayCurrentCorp()){
				deductBalance = deductBalance - bb.getPayCurrentCorp();
				bb.setActualCurrentCorp(bb.getPayCurrentCorp());
			}else {
				bb.setActualCurrentCorp(deductBalance);
				deductBalance = 0;
			}
		}else if ((bb.getPayOverdueCorp())>0){//如果逾期本金>0
			if (deductBalance>=bb.getPayOverdueCorp()){
				deductBalance = deductBalance - bb.getPayOverdueCorp();
				bb.setActualOverdueCorp(bb.getPayOverdueCorp());
			}else {
				bb.setActualOverdueCorp(deductBalance);
				deductBalance = 0;
			}
		}else {
			// The default bucket has no > 0 test, so a bill owing nothing there still gets
			// ActualDefaultCorp written (0 when both amounts are 0).
			if (deductBalance>=bb.getPayDefaultCorp()){
				deductBalance = deductBalance - bb.getPayDefaultCorp();
				bb.setActualDefaultCorp(bb.getPayDefaultCorp());
			}else {
				bb.setActualDefaultCorp(deductBalance);
				deductBalance = 0;
			}
		}
	}
	/**
	 * 银行代偿利息
	 * @param bb
	 */
	private void deductSingIntebankACAmount(BackBill bb){
		// Books bank-compensated interest against interest already recorded as repaid, using the
		// first non-zero of normal, inner and outer actual interest. Only FreeBankPayInte changes.
		if((bb.getActualInte())>0){//如果应还利息 大于0
			if (deductBalance>=bb.getActualInte()){
				deductBalance = deductBalance - bb.getActualInte();
				bb.setFreeBankPayInte(bb.getActualInte());//受托之前新冲减扣款利息
			}
			else if (deductBalance > 0){
				bb.setFreeBankPayInte(deductBalance);
				deductBalance = 0;
			} 
		}else if ((bb.getActualInnerInte())>0){//如果逾期利息>0
			if (deductBalance >= bb.getActualInnerInte()){
				deductBalance = deductBalance - bb.getActualInnerInte();
				bb.setFreeBankPayInte(bb.getActualInnerInte());
			}
			else if (deductBalance > 0){
				bb.setFreeBankPayInte(deductBalance);
				deductBalance = 0;
			} 
		}else{
			// The outer tier has no > 0 test; when it is 0 the full branch runs, subtracts nothing
			// and writes 0 into FreeBankPayInte.
			if (deductBalance >= bb.getActualOutInte()){
				deductBalance = deductBalance - bb.getActualOutInte();
				bb.setFreeBankPayInte(bb.getActualOutInte());
			}else if (deductBalance > 0){
				bb.setFreeBankPayInte(deductBalance);
				deductBalance = 0;
			} 
		}
	}
	
	/**
	 * 科技代偿利息
	 * @param bb
	 */
	private void deductSingInteACAmount(BackBill bb){
		// Same tier choice as the bank variant but writes into FreePayInte. Here the outer tier
		// needs a positive amount, so a bill with no recorded interest is left alone.
		if((bb.getActualInte())>0){//如果应还利息 大于0
			if (deductBalance>=bb.getActualInte()){
				deductBalance = deductBalance - bb.getActualInte();
				bb.setFreePayInte(bb.getActualInte());//受托之前新冲减扣款利息
			}
			else if (deductBalance > 0){
				bb.setFreePayInte(deductBalance);
				deductBalance = 0;
			} 
		}else if ((bb.getActualInnerInte())>0){//如果逾期利息>0
			if (deductBalance >= bb.getActualInnerInte()){
				deductBalance = deductBalance - bb.getActualInnerInte();
				bb.setFreePayInte(bb.getActualInnerInte());
			}
			else if (deductBalance > 0){
				bb.setFreePayInte(deductBalance);
				deductBalance = 0;
			} 
		}else if ((bb.getActualOutInte())>0){//如果逾期利息>0
			if (deductBalance >= bb.getActualOutInte()){
				deductBalance = deductBalance - bb.getActualOutInte();
				bb.setFreePayInte(bb.getActualOutInte());
			}
			else if (deductBalance > 0){
				bb.setFreePayInte(deductBalance);
				deductBalance = 0;
			} 
		}
	}
	
	/**
	 * Pays unpaid interest (due minus already paid) from the first tier that still has some
	 * outstanding: normal, then inner, then outer. It raises that tier's actual by the amount paid
	 * and books the same amount in FreeBankPayInte. Example: PayInte 30, ActualInte 10, balance 50
	 * gives 20 paid, ActualInte 30, FreeBankPayInte 20 and a balance of 30.
	 */
	private void deductSingbankInteAmount(BackBill bb){
		if ((bb.getPayInte() - bb.getActualInte())>0 && deductBalance>0){//判断实际逾期金额是否够扣划金额
			if (deductBalance>=bb.getPayInte() - bb.getActualInte()){
				deductBalance = deductBalance - bb.getPayInte() + bb.getActualInte();
				bb.setFreeBankPayInte(bb.getPayInte() - bb.getActualInte());
				bb.setActualInte(bb.getActualInte() + bb.getPayInte() - bb.getActualInte());
			}else if (deductBalance > 0&&(bb.getPayInte() - bb.getActualInte())>0){
				bb.setActualInte(bb.getActualInte() + deductBalance);
				bb.setFreeBankPayInte(deductBalance);
				deductBalance = 0;
			} 
		}else if((bb.getPayInnerInte() - bb.getActualInnerInte())>0){//如果逾期利息>0
			if (deductBalance >= bb.getPayInnerInte() - bb.getActualInnerInte()){
				deductBalance = deductBalance - bb.getPayInnerInte() + bb.getActualInnerInte();
				bb.setFreeBankPayInte(bb.getPayInnerInte() - bb.getActualInnerInte());
				bb.setActualInnerInte(bb.getActualInnerInte() + bb.getPayInnerInte() - bb.getActualInnerInte());
			}else if (deductBalance > 0){
				bb.setActualInnerInte(bb.getActualInnerInte() + deductBalance);
				bb.setFreeBankPayInte(deductBalance);
				deductBalance = 0;
			} 
		}else if ((deductBalance>=bb.getPayOutInte() - bb.getActualOutInte()) && (bb.getPayOutInte() - bb.getActualOutInte())>0){//如果是呆滞利息
			deductBalance = deductBalance - bb.getPayOutInte() + bb.getActualOutInte();
			bb.setFreeBankPayInte(bb.getPayOutInte() - bb.getActualOutInte());
			bb.setActualOutInte(bb.getActualOutInte() + bb.getPayOutInte() - bb.getActualOutInte());
		}else if (deductBalance > 0&&(bb.getPayOutInte() - bb.getActualOutInte())>0){
			bb.setActualOutInte(bb.getActualOutInte() + deductBalance);
			bb.setFreeBankPayInte(deductBalance);
			deductBalance = 0;
		}
	}
	
	/**
	 * Same tiered outstanding logic as the bank helper, but books into FreePayInte and sets the
	 * paid tier straight to its due amount when it is covered in full.
	 */
	private void deductSingdsInteAmount(BackBill bb){
		if ((bb.getPayInte() - bb.getActualInte())>0){//判断实际逾期金额是否够扣划金额
			if (deductBalance>=bb.getPayInte() - bb.getActualInte()){
				deductBalance = deductBalance - bb.getPayInte() + bb.getActualInte();
				bb.setFreePayInte(bb.getPayInte() - bb.getActualInte());
				bb.setActualInte(bb.getPayInte());
			}else if (deductBalance > 0&&(bb.getPayInte() - bb.getActualInte())>0){
				bb.setFreePayInte(deductBalance);
				bb.setActualInte(bb.getActualInte() + deductBalance);
				deductBalance = 0;
			} 
		}else if((bb.getPayInnerInte() - bb.getActualInnerInte())>0){//如果逾期利息>0
			if (deductBalance >= bb.getPayInnerInte() - bb.getActualInnerInte()){
				deductBalance = deductBalance - bb.getPayInnerInte() + bb.getActualInnerInte();
				bb.setFreePayInte(bb.getPayInnerInte() - bb.getActualInnerInte());
				bb.setActualInnerInte(bb.getPayInnerInte());
			}else if (deductBalance > 0&&(bb.getPayInnerInte() - bb.getActualInnerInte())>0){
				bb.setFreePayInte(deductBalance);
				bb.setActualInnerInte(deductBalance+bb.getActualInnerInte());
				deductBalance = 0;
			} 
		}else if ((deductBalance>=bb.getPayOutInte() - bb.getActualOutInte()) && (bb.getPayOutInte() - bb.getActualOutInte())>0){//如果是呆滞利息
			deductBalance = deductBalance - bb.getPayOutInte() + bb.getActualOutInte();
			bb.setFreePayInte(bb.getPayOutInte() - bb.getActualOutInte());
			bb.setActualOutInte(bb.getPayOutInte());
		}else if (deductBalance > 0&&(bb.getPayOutInte() - bb.getActualOutInte())>0){
			bb.setFreePayInte(deductBalance);
			bb.setActualOutInte(bb.getActualOutInte()+deductBalance);
			deductBalance = 0;
		}
	}
	/**
	 * 拆分正常利息
	 * @param bb
	 */
	private void deductSingInteAmount(BackBill bb){
		// As with principal, only one interest tier is paid per call: normal if due, else inner,
		// else outer. The outer tier has no > 0 test, so it is written even when 0.
		if((bb.getPayInte())>0){//如果应还利息 大于0
			if (deductBalance>=bb.getPayInte()){
				this.deductBalance -= bb.getPayInte();
				bb.setActualInte(bb.getPayInte());
				
			} else {
				bb.setActualInte(deductBalance);
				deductBalance = 0;
			} 
		}else if ((bb.getPayInnerInte())>0){//如果逾期利息>0
			if (deductBalance >= bb.getPayInnerInte()){
				deductBalance = deductBalance - bb.getPayInnerInte();
				bb.setActualInnerInte(bb.getPayInnerInte());
			}else {
				bb.setActualInnerInte(deductBalance);
				deductBalance = 0;
			} 
		}else{
			if (deductBalance >= bb.getPayOutInte()){
				deductBalance = deductBalance - bb.getPayOutInte();
				bb.setActualOutInte(bb.getPayOutInte());
			}else {
				bb.setActualOutInte(deductBalance);
				deductBalance = 0;
			} 
		}
	}
	
	/**
	 * 拆分正常罚息
	 * @param bb
	 */
	private void deductSingleACFineAmount(BackBill bb){
		// Works on the penalty interest already recorded as repaid. When the balance covers it,
		// the setter writes the same value back and the balance shrinks. Otherwise the recorded
		// penalty is lowered to the balance, even to 0 once the balance is used up, because this
		// branch has no > 0 guard.
		if((bb.getActualInnerInteFine())>0){//如果应还罚息 大于0
			if (deductBalance>=bb.getActualInnerInteFine()){
				this.deductBalance -= bb.getActualInnerInteFine();
				bb.setActualInnerInteFine(bb.getActualInnerInteFine());
			} else{
				bb.setActualInnerInteFine(deductBalance);
				this.deductBalance = 0;
			}
		}
	}

	/**
	 * Pays the due inner penalty interest up to the balance. When PayInnerInteFine is positive and
	 * the balance is 0, ActualInnerInteFine is set to 0.
	 */
	private void deductSingleFineAmount(BackBill bb){
		if((bb.getPayInnerInteFine())>0){//如果应还罚息 大于0
			if (deductBalance>=bb.getPayInnerInteFine()){
				this.deductBalance -= bb.getPayInnerInteFine();
				bb.setActualInnerInteFine(bb.getPayInnerInteFine());
			} else{
				bb.setActualInnerInteFine(deductBalance);
				this.deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分正常罚息
	 * @param bb
	 */
	private void deductSingleACFoutAmount(BackBill bb){
		// Outer-penalty counterpart of the recorded-penalty helper above, with the same lowering
		// to the balance when the balance falls short.
		if((bb.getActualOutInteFine())>0){//如果应还罚息 大于0
			if (deductBalance>=bb.getActualOutInteFine()){
				this.deductBalance -= bb.getActualOutInteFine();
				bb.setActualOutInteFine(bb.getActualOutInteFine());
			} else{
				bb.setActualOutInteFine(deductBalance);
				this.deductBalance = 0;
			}
		}
	}
		
	/**
	 * Outer-penalty counterpart of the due-penalty helper; with a positive due amount and a
	 * balance of 0 it sets ActualOutInteFine to 0.
	 */
	private void deductSingleFoutAmount(BackBill bb){
		if((bb.getPayOutInteFine())>0){//如果应还罚息 大于0
			if (deductBalance>=bb.getPayOutInteFine()){
				this.deductBalance -= bb.getPayOutInteFine();
				bb.setActualOutInteFine(bb.getPayOutInteFine());
			} else{
				bb.setActualOutInteFine(deductBalance);
				this.deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分免减管理费
	 * @param bb
	 */
	private void deductSingleACFeeAmount(BackBill bb){
		// The waived amount goes into FreePayAmount. It is taken from the recorded fee
		// ActualPayAmount1 when a fee 1 is due at all, otherwise from the recorded monthly-bill
		// fee ActualOrgPayAmount, and neither recorded amount is changed.
		if ((bb.getPayAmount1())>0){//如果应还费用1>0
			if ((bb.getActualPayAmount1())>0) {//如果实际收取费用>0
				if (deductBalance>=bb.getActualPayAmount1()){
					this.deductBalance -= bb.getActualPayAmount1();
					bb.setFreePayAmount(bb.getActualPayAmount1());
				}else if (deductBalance>0){
					bb.setFreePayAmount(deductBalance);
					this.deductBalance = 0;
				}
			}
		}else {
			if (bb.getActualOrgPayAmount()>0){//实际月账单的管理费大于0
				if (deductBalance >= bb.getActualOrgPayAmount()){
					deductBalance = deductBalance - bb.getActualOrgPayAmount();
					bb.setFreePayAmount(bb.getActualOrgPayAmount());
				}else if (deductBalance > 0){
					bb.setFreePayAmount(deductBalance);
					deductBalance = 0;
				}
			}
		}
	}
	/**
	 * Pays fee 1 when it is due, otherwise the monthly-bill fee OrgPayAmount, writing the same
	 * figure as collected (ActualPayAmount1) and as waived (FreePayAmount). The else tier has no >
	 * 0 test, so an OrgPayAmount of 0 writes 0 into both fields.
	 */
	private void deductSingleFreeFeeAmount(BackBill bb){
		if ((bb.getPayAmount1())>0){//如果应还费用1>0
			if (deductBalance>=bb.getPayAmount1()){
				this.deductBalance -= bb.getPayAmount1();
				bb.setActualPayAmount1(bb.getPayAmount1());
				bb.setFreePayAmount(bb.getPayAmount1());
			}else if (deductBalance>0){
				bb.setActualPayAmount1(deductBalance);
				bb.setFreePayAmount(deductBalance);
				deductBalance = 0;
			}
		}else{
			if (deductBalance >= bb.getOrgPayAmount()){
				deductBalance = deductBalance - bb.getOrgPayAmount();
				bb.setActualPayAmount1(bb.getOrgPayAmount());
				bb.setFreePayAmount(bb.getOrgPayAmount());
			}else if (deductBalance > 0){
				bb.setActualPayAmount1(deductBalance);
				bb.setFreePayAmount(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分收取费用
	 * @param bb
	 */
	private void deductSingleFeeAmount(BackBill bb){
		// Only fee 1 is paid, and a bill with none due does not use any of the balance. With fee 1
		// due and a balance of 0, ActualPayAmount1 is set to 0.
		if ((bb.getPayAmount1())>0){//如果应还费用1>0
			if (deductBalance>=bb.getPayAmount1()){
				this.deductBalance -= bb.getPayAmount1();
				bb.setActualPayAmount1(bb.getPayAmount1());
			}else {
				bb.setActualPayAmount1(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分正常本息
	 * @param bb
	 */
	private void deductSingleMoneyAmount(BackBill bb){
		// Pays the combined principal-and-interest instalment PayMoney up to the balance. With the
		// instalment due and a balance of 0, ActualPayMoney becomes 0.
		if ((bb.getPayMoney())>0){//如果月度还款本息>0
			if (deductBalance>=bb.getPayMoney()){
				deductBalance = deductBalance - bb.getPayMoney();
				bb.setActualPayMoney(bb.getPayMoney());
			}else {
				bb.setActualPayMoney(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分 提前还款返费本金、利息
	 * @param bb
	 */
	private void deductSingleDCcorpAmount(BackBill bb){
		// Pays the DC principal up to the balance. Its partial branch has no balance guard, so it
		// writes 0 once the balance is used up.
		if ((bb.getDcPayCorp())>0){//如果提前还款手续费本金>0
			if (deductBalance>=bb.getDcPayCorp()){
				deductBalance = deductBalance - bb.getDcPayCorp();
				bb.setDcActualCorp(bb.getDcPayCorp());
			}else {
				bb.setDcActualCorp(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Unlike the DC principal helper, the partial branch needs a positive balance, so bills
	 * reached after the balance is used up keep their DcActualInte.
	 */
	private void deductSingleDCInteAmount(BackBill bb){
		if ((bb.getDcPayInte())>0){//如果提前还款手续费利息>0
			if (deductBalance>=bb.getDcPayInte()){
				deductBalance = deductBalance - bb.getDcPayInte();
				bb.setDcActualInte(bb.getDcPayInte());
			}else if (deductBalance > 0){
				bb.setDcActualInte(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分提前还款 科技返费
	 * @param bb
	 */
	private void deductSingleACDCFreeFoutAmount(BackBill bb){
		// Books against the DC outer fine already recorded. The amount covered goes into
		// ManagerFeeCorp, and DcActualOutFine is rewritten with the same value, so it is unchanged
		// when fully covered and lowered to the balance when not.
		if ((bb.getDcActualOutFine())>0){//如果实际受托支付返费>0
			if (deductBalance >= bb.getDcActualOutFine()){
				deductBalance = deductBalance - bb.getDcActualOutFine();
				bb.setDcActualOutFine(bb.getDcActualOutFine());
				bb.setManagerFeeCorp(bb.getDcActualOutFine());//设置实际担保公司返费
			} else if(deductBalance > 0){
				bb.setDcActualOutFine(deductBalance);
				bb.setManagerFeeCorp(deductBalance);//设置实际担保公司返费
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Works on the unpaid part, DcPayOutFine minus DcActualOutFine. DcActualOutFine and
	 * ManagerFeeCorp are both overwritten with the amount paid in this call, not increased by it:
	 * with due 50, recorded 20 and balance 100, both become 30 and the balance drops to 70.
	 */
	private void deductSingleDCFreeFoutAmount(BackBill bb){
		if ((bb.getDcPayOutFine()-bb.getDcActualOutFine())>0){//如果提前还款手续费返费>0
			if (deductBalance>=bb.getDcPayOutFine()-bb.getDcActualOutFine()){
				deductBalance = deductBalance - bb.getDcPayOutFine() + bb.getDcActualOutFine();
				bb.setManagerFeeCorp(bb.getDcPayOutFine() - bb.getDcActualOutFine());//设置本次扣款代偿代偿本金
				bb.setDcActualOutFine(bb.getDcPayOutFine() - bb.getDcActualOutFine());
			}else if (deductBalance > 0&&(bb.getDcPayOutFine() - bb.getDcActualOutFine())>0){
				bb.setDcActualOutFine(deductBalance);
				bb.setManagerFeeCorp(deductBalance);//设置实际扣款代偿本金
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分提前还款返费科技罚息
	 * @param bb
	 */
	private void deductSingleDCFoutAmount(BackBill bb){
		// Pays the DC outer fine up to the balance; the partial branch needs a positive balance.
		if ((bb.getDcPayOutFine())>0){//如果提前还款返费罚息>0
			if (deductBalance>=bb.getDcPayOutFine()){
				deductBalance = deductBalance - bb.getDcPayOutFine();
				bb.setDcActualOutFine(bb.getDcPayOutFine());
			}else if (deductBalance > 0){
				bb.setDcActualOutFine(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分提前还款 科技返费罚息
	 * @param bb
	 */
	private void deductSingleACDCFreeFineAmount(BackBill bb){
		// Inner-fine counterpart of the recorded outer-fine helper; it books into ManagerFeeInte
		// and rewrites DcActualInnerFine in the same way.
		if ((bb.getDcActualInnerFine())>0){//如果实际受托返费罚息>0
			if (deductBalance >= bb.getDcActualInnerFine()){
				deductBalance = deductBalance - bb.getDcActualInnerFine();
				bb.setDcActualInnerFine(bb.getDcActualInnerFine());
				bb.setManagerFeeInte(bb.getDcActualInnerFine());//设置实际科技代偿返费利息
			} else if (deductBalance > 0){
				bb.setDcActualInnerFine(deductBalance);
				bb.setManagerFeeInte(deductBalance);//设置实际利息
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Inner-fine counterpart of the outstanding outer-fine helper. DcActualInnerFine and
	 * ManagerFeeInte both receive the amount paid in this call.
	 */
	private void deductSingleDCFreeFineAmount(BackBill bb){
		if ((bb.getDcPayInnerFine()-bb.getDcActualInnerFine())>0){//如果提前还款手续费罚息>0
			if (deductBalance>=bb.getDcPayInnerFine()-bb.getDcActualInnerFine()){
				deductBalance = deductBalance - bb.getDcPayInnerFine() + bb.getDcActualInnerFine();
				bb.setManagerFeeInte(bb.getDcPayInnerFine() - bb.getDcActualInnerFine());//设置本次扣款代偿代偿本金
				bb.setDcActualInnerFine(bb.getDcPayInnerFine() - bb.getDcActualInnerFine());
			}else if (deductBalance > 0&&(bb.getDcPayInnerFine() - bb.getDcActualInnerFine())>0){
				bb.setDcActualInnerFine(deductBalance);
				bb.setManagerFeeInte(deductBalance);//设置实际扣款代偿本金
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 拆分提前还款返费科技罚息
	 * @param bb
	 */
	private void deductSingleDCFineAmount(BackBill bb){
		// Pays the DC inner fine up to the balance; the partial branch needs a positive balance.
		if ((bb.getDcPayInnerFine())>0){//如果提前还款返费罚息>0
			if (deductBalance>=bb.getDcPayInnerFine()){
				deductBalance = deductBalance - bb.getDcPayInnerFine();
				bb.setDcActualInnerFine(bb.getDcPayInnerFine());
			}else if (deductBalance > 0){
				bb.setDcActualInnerFine(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * 处理多余咨询费
	 * @param bb
	 */
	private void deductSingleConsultAmount(BackBill bb){
		// Pays the extra consultancy fee up to the balance. The partial branch has no > 0 guard,
		// so with a fee due and a balance of 0, ActualconsultFee becomes 0.
		if (bb.getConsultFee()>0) {//多余咨询费大于0
			if (deductBalance>=bb.getConsultFee()){
				deductBalance = deductBalance - bb.getConsultFee();
				bb.setActualconsultFee(bb.getConsultFee());
			}else {
				bb.setActualconsultFee(deductBalance);
				deductBalance = 0;
			}
		}
	}
	
	//------------------------------------------------------------------私有还款拆分方法 -------------------------------------------------------------------------
	/**
	 * 返回支付科目、支付方式的拆分顺序
	 * @param subjectID     科目编号
	 * @param portraitFlag  拆分顺序类型（PaymentSeq 表示还款方式顺序，否则为金额拆分顺序）
	 * @return 拆分顺序，例如：Corp@Inte@Fine
	 * @throws Exception
	 */
	private static String getportraitFlag(String subjectID, String portraitFlag) throws Exception{
		
		// Looks up the product configuration by subject ID in the shared BusinessTypeConfig pool;
		// the cast expects the stored attribute to be a ProductCondition.
		ProductCondition pc = (ProductCondition)BusinessTypeConfig.getPCASValuePool().getAttribute(subjectID);
		if (pc==null){//如果不存在科目代码对应的配置信息，则按照默认的拆分顺序处理
			// Without configuration, the walk mode falls back to "1" (bill by bill) and the order
			// to principal, then interest, then penalty.
			if (portraitFlag.equalsIgnoreCase("PaymentSeq")) {//如果是住还款顺序，默认是正常还款
				return "1";
			}else{
				return "Corp@Inte@Fine";//请注意使用“@”分割，建议不要更改
			}						
		}
		
		String PaySeq = pc.getPaySeq();//还款方式拆分顺序
		String PaySubjectSeq = pc.getPaySubjectSeq();//金额拆分顺序
		
		// For "PaymentSeq", any PaySeq other than "1" is reported as "2", so a configured "3"
		// never comes back from here.
		if (portraitFlag.equalsIgnoreCase("PaymentSeq")) {//如果是住还款顺序
			if (PaySeq.equals("1")){
				return "1";
			}else { 
				
				return "2";
			}			
		}else{//金额拆分顺序
			// Subject codes "1" to "5" map to fixed '@'-separated orders, and any other code gets
			// Inte@Corp@Fine. The capitalised Corp still matches in the splitters because they
			// compare ignoring case. A null PaySubjectSeq throws here.
			if (PaySubjectSeq.equals("1")){//正常  1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
				return "Corp@Inte@Fine";//请注意使用“@”分割，建议不要更改
			}else {
				if (PaySubjectSeq.equals("2")){//逾期 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
					return "Fine@Inte@Corp";//请注意使用“@”分割，建议不要更改
				}else {
					if (PaySubjectSeq.equals("3")){//呆滞 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
						return "Corp@Fine@Inte";//请注意使用“@”分割，建议不要更改
					}else {
						if (PaySubjectSeq.equals("4")){//核销 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
							return "Fine@Corp@Inte";//请注意使用“@”分割，建议不要更改
						}else {
							if (PaySubjectSeq.equals("5")){//预收利息 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
								return "Inte@Fine@Corp";//请注意使用“@”分割，建议不要更改
							}else {
								return "Inte@Corp@Fine";//请注意使用“@”分割，建议不要更改
							}
						}
					}
				}
			}			
		}
	}
	
	
	/**
	 * Same code-to-order mapping as the configured branch above, but the code is passed in
	 * directly without a lookup. For example, "4" gives Fine@Corp@Inte, so penalties are paid
	 * first, then principal, then interest.
	 */
	private static String getportraitFlag(String PaySubjectSeq) throws Exception{
			
				if (PaySubjectSeq.equals("1")){//正常  1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
					return "Corp@Inte@Fine";//请注意使用“@”分割，建议不要更改
				}else {
					if (PaySubjectSeq.equals("2")){//逾期 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
						return "Fine@Inte@Corp";//请注意使用“@”分割，建议不要更改
					}else {
						if (PaySubjectSeq.equals("3")){//呆滞 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
							return "Corp@Fine@Inte";//请注意使用“@”分割，建议不要更改
						}else {
							if (PaySubjectSeq.equals("4")){//核销 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
								return "Fine@Corp@Inte";//请注意使用“@”分割，建议不要更改
							}else {
								if (PaySubjectSeq.equals("5")){//预收利息 1:corp、Inte、Fine、Fee 分别代表本金、利息、罚息、管理费  @为分割符 
									return "Inte@Fine@Corp";//请注意使用“@”分割，建议不要更改
								}else {
									return "Inte@Corp@Fine";//请注意使用“@”分割，建议不要更改
								}
							}
						}
					}
				}
	}

}
