/*
 * Checks whether the subject mapping holds ledger entries for a product. The six request
 * attributes plus fixed fee-type and PORC codes go into a field map, CreateLedger resolves the
 * matching ledger details, and the loop picks the subject numbers for account codes 133, 132 and
 * 501. The reply is "fail@" with a message naming a missing subject, or "success@" followed by the
 * principal, interest income and receivable interest subjects.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 检查科目对照表是否有此种商品之对照记录
 */
public class CheckFactorChange extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {	
		String sBusinessType = (String)this.getAttribute("BusinessType");
		String sBusinessSubType = (String)this.getAttribute("BusinessSubType");
		String sPurpose = (String)this.getAttribute("Purpose");
		String sHouseType = (String)this.getAttribute("HouseType");
		String sCustomerType = (String)this.getAttribute("CustomerType");
		String sLoanTerm = (String)this.getAttribute("LoanTerm");
		
		HashMap<String, AttributeField> fieldMap = new HashMap<String, AttributeField>();
		
		// 业务品种
		fieldMap = TransProvider.SetInputPara(fieldMap, "BusinessType", sBusinessType);
		// 业务子类
		fieldMap = TransProvider.SetInputPara(fieldMap, "BusinessSubType", sBusinessSubType);
		// 贷款用途
		fieldMap = TransProvider.SetInputPara(fieldMap, "Purpose", sPurpose);
		// 房屋类型
		fieldMap = TransProvider.SetInputPara(fieldMap, "HouseType", sHouseType);
		// 借款人类型
		fieldMap = TransProvider.SetInputPara(fieldMap, "CustomerType", sCustomerType);
		// 贷款期限
		fieldMap = TransProvider.SetInputPara(fieldMap, "LoanTerm", sLoanTerm);
		// 费用类型
		fieldMap = TransProvider.SetInputPara(fieldMap, "LoanFeeType", "2000000");
		fieldMap = TransProvider.SetInputPara(fieldMap, "PORC", "5000000");
		
		//抽象记账科目循环
		String LoanSubject = "";//本金科目
		String ReceivableInterestSubject = "";//应收利息科目
		String InterestSubject = "";//利息收入科目
		// Counts matches so the scan stops once three are found; a repeated account code also
		// counts and later matches overwrite earlier ones, so the loop can stop with one subject
		// still blank, which the checks below then report.
		int i = 0;//计数
		ArrayList<LedgerDetail> sSubjectList = CreateLedger.getLedgerSubjectList(fieldMap);
		for(int x=0; x<sSubjectList.size(); x++) {
			LedgerDetail Detail = sSubjectList.get(x);
			if(Detail.getAccountNo().equals("133")) {
				LoanSubject = Detail.getSubjectNo(); 
				i = i +1;
			}else if(Detail.getAccountNo().equals("132")) {
				ReceivableInterestSubject = Detail.getSubjectNo();
				i = i +1;
			}else if(Detail.getAccountNo().equals("501")) {
				InterestSubject = Detail.getSubjectNo();
				i = i +1;
			}
			if(i == 3) break;
		}
		
		//所有科目检查
		if("".equals(LoanSubject) || LoanSubject == null){
			return "fail@找不到符合的本金科目，请重新录入";
		}else if("".equals(InterestSubject) || InterestSubject == null){
			return "fail@找不到符合的利息收入科目，请重新录入";
		}else if("".equals(ReceivableInterestSubject) || ReceivableInterestSubject == null){
			return "fail@找不到符合的应收利息科目，请重新录入";
		}else{
			return "success@"+LoanSubject+"@"+InterestSubject+"@"+ReceivableInterestSubject;
		}
	}
}
