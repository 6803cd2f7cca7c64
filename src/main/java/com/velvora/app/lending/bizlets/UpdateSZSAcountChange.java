/*
 * Completes a repayment account change identified by SerialNo. With Flag "01" it reads the
 * account_change record and posts its old and new account details, with the operator, to
 * "userRepayAcctUpd.do" through CallDlnkService. Only when RET_CODE is "SUCCESS" does it write the
 * new account into account_change, business_putout and loan_balance and return "Success";
 * otherwise it returns the service's RET_MSG. Any other flag just stamps the change record as
 * modified with the current deduct date and returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.linkBank.service.CallDlnkService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class UpdateSZSAcountChange extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String)this.getAttribute("SerialNo");
		String flag = (String) this.getAttribute("Flag");
		String modifiedUser = (String) this.getAttribute("ModifiedUser");
		
		if(serialNo == null)
			serialNo = "";
		if(flag == null)
			flag = "";
		if(modifiedUser == null)
			modifiedUser = "";
		// Stays empty and is returned only by the non-01 path.
		String result = "";
		
		//执行变更免密授权
		if("01".equals(flag)){
			String sql = "select * from account_change where serialNo=? ";
			PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
			ps.setString(1, serialNo);
			ResultSet rs = null;
			rs = ps.executeQuery();
			String  SERIAL = "";
			String  SYSTEM_CODE = "";
			String  BILL_NO = "";
			String  TRANS_DATE = "";
			String  origin_Account_name = "";
			String  origin_Account = "";
			String  origin_Account_bank_name = "";
			String  origin_Account_bankid = "";
			String  new_Account_name = "";
			String  new_Account = "";
			String  new_Account_bank_id = "";
			String  new_Account_bank_name = "";
			String  mobile_phone = "";
			String  customer_Cert_ID = "";
			String  LineId = "";  				//额度编号
			String  partner_name = "";
			String  BankCode = "";
			String  City = "";
			String  PutoutSerialNo = "";
			String  PutoutNo = "";
			Map<String, String> dataMap = new HashMap<>();
			// If several rows match, each overwrites the locals and map, so the last row is sent.
			// With no rows the map stays empty and lineId goes out as "".
			while(rs.next()){
				SERIAL = rs.getString("SERIALNO"); //贷款变更流水号
				// system_code is always sent empty.
				SYSTEM_CODE = "";
				
				// BILL_NO and PutoutNo both come from PUTOUTNO: one goes into the request, the
				// other keys the loan_balance update.
				BILL_NO = rs.getString("PUTOUTNO"); //借据号
				TRANS_DATE = rs.getString("PUTOUTDATE"); //原系统操作日期
				origin_Account_name = rs.getString("ACCOUNTNAME");//原帐户名称
				origin_Account = rs.getString("ACCOUNTNO"); //原帐户帐号
				origin_Account_bank_name = rs.getString("ACCOUNTBANK"); //原帐户银行
				origin_Account_bankid = rs.getString("ACCOUNTBANKID"); //原帐户银行id
				new_Account_name = rs.getString("CUSTOMERNAME"); //新帐户名称
				new_Account = rs.getString("MODIFIEDACCOUNTNO"); //新帐户帐号
				new_Account_bank_id = rs.getString("MODIFIEDACCOUNTBANKID"); //新帐户银行id
				new_Account_bank_name = rs.getString("MODIFIEDACCOUNTBANK"); //新帐户银行
				mobile_phone = rs.getString("TELEPHONE"); //移动电话
				customer_Cert_ID = rs.getString("CERTID"); //证件ID
				LineId = rs.getString("LINEID");  //额度编号
				partner_name = rs.getString("PARTNERNAME");
				City = rs.getString("CITY");
				BankCode = rs.getString("BANKCODE");
				PutoutSerialNo = rs.getString("PUTOUTSERIALNO");
				PutoutNo = rs.getString("PUTOUTNO");
				dataMap.put("serial",SERIAL);
				dataMap.put("system_code",SYSTEM_CODE);
				dataMap.put("bill_no",BILL_NO);
				dataMap.put("trans_date",TRANS_DATE);
				dataMap.put("origin_Account_name",origin_Account_name);
				dataMap.put("origin_Account",origin_Account);
				dataMap.put("origin_Account_bank_name",origin_Account_bank_name);
				dataMap.put("origin_Account_bankid",origin_Account_bankid);
				dataMap.put("new_Account_name",new_Account_name);
				dataMap.put("new_Account",new_Account);
				dataMap.put("new_Account_bank_id",new_Account_bank_id);
				dataMap.put("new_Account_bank_name",new_Account_bank_name);
				dataMap.put("mobile_phone",mobile_phone);
				dataMap.put("customer_Cert_ID",customer_Cert_ID);
				dataMap.put("line_Id",LineId);
				dataMap.put("partner_name",partner_name);
				dataMap.put("operator",modifiedUser);
			}
			// The cursor and statement are released before the remote call, so nothing is held
			// open while the service replies.
			rs.close();
			ps.close();
			JSONObject params = new JSONObject();
			// The line ID is sent both at the top level and inside data as line_Id.
			params.put("lineId", LineId);
			params.put("data", dataMap);
			JSONObject result1 = com.seldetia.linkBank.service.CallDlnkService.doPost(params, "userRepayAcctUpd.do");
			// A missing RET_CODE counts as failure, and the reply's RET_MSG, possibly null, is
			// returned.
			if("SUCCESS".equals(result1.getString("RET_CODE"))){
				//绑卡成功则需要更改数据库数据
				//更新贷款账户变更表
				executeUpdate(Sqlca, "update Account_change set ModifiedUserID=?,ChangeFlag='03',Modified='1',ModifiedFlag='01',"+
						"ModifiedDate=? where SerialNo = ?", modifiedUser, TRANS_DATE, SERIAL);
				// The change record is stamped with ModifiedFlag 01 and the original PUTOUTDATE.
				// Next, the putout's repayment bank, city, bank code and deduct account switch to
				// the new account, and its treaty, image and agreement fields are blanked.
				executeUpdate(Sqlca, "update business_putout set accountrepaybankid=?,accountinbank=?,City=?,BankCode=?,"+
							"deductaccno=?,treatyno = '',exist_images='',ys_agreement ='' where serialno = ?",
							new_Account_bank_id, new_Account_bank_name, City, BankCode, new_Account, PutoutSerialNo);
				// Keeps the loan balance deducting from the same new account as the putout.
				executeUpdate(Sqlca, "update loan_balance set deductaccno=? where putoutno = ?", new_Account, PutoutNo);
				return "Success";
			}else{
				//绑卡失败 返回失败信息
				return result1.getString("RET_MSG");
			}
		}
		//执行仅仅变更
		else{
			// The change is recorded with ModifiedFlag 02, dated by the system's current deduct
			// date rather than any date from the change row.
			String curDeductDate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
			executeUpdate(Sqlca, "update Account_change set ModifiedUserID=?,ChangeFlag='03',Modified='1',ModifiedFlag='02',"+
					"ModifiedDate=? where SerialNo = ?", modifiedUser, curDeductDate, serialNo);
			
		}
		return result;
		
	}

	/**
	 * Binds each argument as a string in order and returns the affected row count.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		try (PreparedStatement ps = Sqlca.conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}
	
}
