/*
 * Posts a loan repayment or buy-back. It turns the request's TransNo into a ledger transaction
 * code and hands BackBill and BuyBackInfo to the handler class for that code. The code comes from
 * CreateLedger.getTransNo, fed with TransNo and, for TransNo 2801, the BusinessType, OrgID and
 * BankCodeNo of the loan found by BuyBackInfo's putOutNo. All work shares sqlca.conn, which is
 * committed after the handlers succeed and rolled back on any exception, in which case F00000 is
 * returned.
 */
package com.seldetia.inteface.service;

import com.alibaba.fastjson.JSONArray;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.seldetia.inteface.service.trans.SubKeepAccounts;
import com.seldetia.inteface.service.trans.TransPay200801;
import com.seldetia.inteface.service.trans.TransPay200901;
import com.seldetia.inteface.service.trans.TransPay201001;
import com.seldetia.inteface.service.trans.TransPay201101;
import com.seldetia.inteface.service.trans.TransPay201201;
import com.seldetia.inteface.service.trans.TransPay290101;
import com.seldetia.inteface.service.trans.TransPayAutoPayOff_280102;
import com.seldetia.inteface.service.trans.TransPayAutoPayOff_280103;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoanTransPay implements IJSONExecuteUnit{

	@SuppressWarnings("unchecked")
	public JSONObject execute(JSONObject jsonObject, JSONTransaction jsonTransaction, Transaction sqlca)throws Exception {
		
		Map resultInfo = new HashMap<String,String>();
		
		JSONObject result3 = null;
		
		try {
			
			String transactionCode = "";
			
			String transNo = DataConvert.toString(jsonObject.getString("TransNo"));
			
			Map buyBackInfo = new HashMap();
			// org.json get throws on a missing key, so both BackBill and BuyBackInfo must be
			// present; the throw is inside the try, so it becomes F00000 and a rollback.
			JSONArray backBill = JSONArray.parseArray(jsonObject.get("BackBill").toString());
			Map billBbi = new HashMap();
			
			if("2801".equals(transNo)){
				// Each pass overwrites billBbi, so only the last BackBill entry's billNo reaches
				// the 2801 buy-back handlers; an empty array leaves billBbi empty and billNo null.
				for(int i=0 ;i<backBill.size();i++){
					Map maps = (Map)backBill.get(i);
					billBbi = maps;
				}
			}
			
			buyBackInfo = (Map)com.alibaba.fastjson.JSONObject.parseObject(jsonObject.get("BuyBackInfo").toString());	//回购信息
			LoanBalance loan = new LoanBalance();
			// Only 2801 loads the loan; any other TransNo passes an unloaded LoanBalance to
			// getTransNo.
			if("2801".equals(transNo)){
				String buyBackinfo = (String) buyBackInfo.get("putOutNo");
				loan.SetLoanBalance(buyBackinfo, sqlca.conn);							//查询借据，赋值
			}
			transactionCode = getTransNo(transNo,loan);
			
			
			/*************************按交易码分派记账处理***************************************************/
			if("280101".equals(transactionCode)){
				SubKeepAccounts subKeepAccounts = new SubKeepAccounts();
				subKeepAccounts.AutoPayOff(transNo,(String)billBbi.get("billNo"),(String)buyBackInfo.get("bbiId"),(String)buyBackInfo.get("putOutNo"),(String)buyBackInfo.get("buyDate"), sqlca.conn);
			}else if("280102".equals(transactionCode)){
				TransPayAutoPayOff_280102 transPayAutoPayOff = new TransPayAutoPayOff_280102();
				transPayAutoPayOff.AutoPayOff(transNo,(String)billBbi.get("billNo"),(String)buyBackInfo.get("bbiId"),(String)buyBackInfo.get("putOutNo"),(String)buyBackInfo.get("buyDate"), sqlca.conn);
			}else if("280103".equals(transactionCode)){
				TransPayAutoPayOff_280103 transPayAutoPayOff = new TransPayAutoPayOff_280103();
				transPayAutoPayOff.AutoPayOff(transNo,(String)billBbi.get("billNo"),(String)buyBackInfo.get("bbiId"),(String)buyBackInfo.get("putOutNo"),(String)buyBackInfo.get("buyDate"), sqlca.conn);
			}
			
			System.out.println("时间2====="+System.currentTimeMillis());
			
			
			if("290101".equals(transactionCode)){
				TransPay290101 transPay290101 = new TransPay290101();
				transPay290101.IrrRepayLoan(transNo, backBill, sqlca.conn);
			}
			if("200801".equals(transactionCode)){
				TransPay200801 transPay200801 = new TransPay200801();
				transPay200801.IrrRepayLoan(transNo, backBill, sqlca.conn);
			}
			if("200901".equals(transactionCode)){
				TransPay200901 transPay200901 = new TransPay200901();
				transPay200901.IrrRepayLoan(transNo, backBill, sqlca.conn);
			}
			if("201001".equals(transactionCode)){
				TransPay201001 transPay201001 = new TransPay201001();
				transPay201001.IrrRepayLoan(transNo, backBill, sqlca.conn);
			}
			if("201101".equals(transactionCode)){
				TransPay201101 transPay201101 = new TransPay201101();
				transPay201101.IrrRepayLoan(transNo, backBill, sqlca.conn);
			}
			if("201201".equals(transactionCode)){
				TransPay201201 transPay201201 = new TransPay201201();
				transPay201201.IrrRepayLoan(transNo, backBill, sqlca.conn);
			}
			
			resultInfo.put("RetCode", "SUC000");
			resultInfo.put("RetMsg", "处理成功！");
			result3=new JSONObject(resultInfo);
			// The commit comes after the success reply is built; if commit throws, the catch
			// replaces that reply with F00000 and rolls back.
			sqlca.conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			resultInfo.put("RetCode", "F00000");
			resultInfo.put("RetMsg", "处理失败！");
			result3=new JSONObject(resultInfo);
			sqlca.conn.rollback();
		}
		
		return result3;
	}
	
	
	/**
	 * Four nested SetInputPara calls, innermost first, set TransNo, BusinessType, OrgID and
	 * BankCodeNo in that order on one map before CreateLedger.getTransNo resolves the code.
	 */
	public static String getTransNo(String transNo,LoanBalance loan)throws Exception{
		HashMap<String, AttributeField> AttributeFields = new HashMap<String, AttributeField>();
		transNo = CreateLedger.getTransNo(TransProvider.SetInputPara(TransProvider.SetInputPara(TransProvider.SetInputPara(TransProvider.SetInputPara(AttributeFields, "TransNo", transNo), "BusinessType", loan.getBusinessType()), "OrgID", loan.getOrgID()), "BankCodeNo", loan.getBankCodeNo()));
		return transNo;
	}
}
