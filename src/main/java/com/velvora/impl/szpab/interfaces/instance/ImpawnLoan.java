/*
 * Handles a pledge-loan request that arrives over the ESB. execute first checks that the retail
 * credit system allows logins. dealImpawnLoan then reads the request into instance fields,
 * validates the required inputs, and calls checkArticle before handing off to ImpawnLoanData.
 * checkArticle queries the pledged deposit's balance and status through one of two ESB back ends
 * chosen by the AS400 flag, then derives the pledgeable amount from a Code_Library rate. Results
 * are written as RET_STATUS, RET_CODE and RET_MSG into esbTran.constantsList, which execute turns
 * into the response. checkArticle reads the fields set by dealImpawnLoan, so it must run after
 * them on the same instance.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.lang.StringEscapeUtils;

public class ImpawnLoan implements IExecuteUnit {
	private String client_no = "";// 客户号
	String global_type = "";// 证件类型
	String global_id = "";// 证件号码
	private String pledge_card_no = "";// 质押卡号
	private String pledge_acct_no = "";// 质押账号
	private String serial_no = "";// 顺序号
	private String ccy = "";// 币种
	/**
	 * amt and int_rate are overwritten only when the request carries AMT or INT_RATE, so a reused
	 * instance keeps the previous request's value when that field is absent.
	 */
	private double amt = 0;// 金额
	private double int_rate = (double) 0;// 利率
	private String maturity_date = "";// 到期日期
	private String reply_acct_no = "";// 还款账号
	private String reply_card_no = "";// 还款卡号
	
	private String businessKind = "";
	
	/**
	 * Passed to every ESB instance and to ImpawnLoanData, so downstream calls reuse the request's
	 * business sequence number.
	 */
	private String BIZ_SEQ_NO="";

	@Override
	public CompositeData execute(CompositeData inCompositeData, ESBTransaction esbTran, Transaction Sqlca)
			throws Exception {
		CompositeData outCompositeData = new CompositeData();
		
		// 判断当前零售信贷系统是否正常
		boolean sysOk =  CommonUnit.checkLogin(Sqlca);
		// The response is always built from esbTran.constantsList afterwards. On refusal only the
		// 501 status is returned; otherwise the status is whatever dealImpawnLoan and its callees
		// wrote.
		if(sysOk){
			dealImpawnLoan(inCompositeData,esbTran,Sqlca);
		}else{
			esbTran.constantsList.put("RET_STATUS", "F");
	        esbTran.constantsList.put("RET_CODE", "501");
	        esbTran.constantsList.put("RET_MSG", "当前零售信贷不允许进行质押贷款放款");	        
		}

		outCompositeData = esbTran.getResponseCompositeData(null,
				Sqlca.conn);
		return outCompositeData;
	}

	/**
	 * 质押贷款登记接口
	 * 
	 * @param inCompositeData
	 * @param esbTran
	 * @param Sqlca
	 * @throws Exception
	 */
	public void dealImpawnLoan(CompositeData inCompositeData, ESBTransaction esbTran, Transaction Sqlca) throws Exception{
		// Each call overwrites the instance fields. GLOBAL_TYPE is translated from the ESB code
		// set into the local certificate-type code before it is stored.
		client_no = (String)ESBInstance.getValue(inCompositeData, "CLIENT_NO");
		global_type = CommonUnit.transCodeToRCPM(
				"ESB", "CertType", (String)ESBInstance.getValue(inCompositeData, "GLOBAL_TYPE"));
		global_id = (String)ESBInstance.getValue(inCompositeData, "GLOBAL_ID");
		pledge_card_no = (String)ESBInstance.getValue(inCompositeData, "PLEDGE_CARD_NO");
		pledge_acct_no = (String)ESBInstance.getValue(inCompositeData, "PLEDGE_ACCT_NO");

		serial_no = (String)ESBInstance.getValue(inCompositeData, "SERIAL_NO");
		ccy = (String)ESBInstance.getValue(inCompositeData, "CCY");
		if(ESBInstance.getValue(inCompositeData, "AMT") != null)
			amt = (Double)ESBInstance.getValue(inCompositeData, "AMT");
		if(ESBInstance.getValue(inCompositeData, "INT_RATE") != null)
			int_rate = (Double)ESBInstance.getValue(inCompositeData, "INT_RATE");
		maturity_date = (String)ESBInstance.getValue(inCompositeData, "MATURITY_DATE");

		reply_acct_no = (String)ESBInstance.getValue(inCompositeData, "REPLY_ACCT_NO");
		reply_card_no = (String)ESBInstance.getValue(inCompositeData, "REPLY_CARD_NO");
		
		businessKind = (String)ESBInstance.getValue(inCompositeData, "BUSINESS_KIND");
		// Defaults to 9101 when absent. The FCR branch of checkArticle uses this value both as the
		// account subtype and to match BUSS_TYPE.
		if(businessKind == null || "".equals(businessKind)){
			businessKind = "9101";
		}
		
		BIZ_SEQ_NO=DataConvert.toString((String)ESBInstance.getValue(inCompositeData, "BIZ_SEQ_NO"));
		/** 判断必输项不能为空 */
		if((client_no != null && client_no.length() > 0 
			|| (global_type != null && global_type.length() > 0 && global_id != null && global_id.length() > 0))
			&& ((pledge_card_no != null && pledge_card_no.length() > 0 )|| (pledge_acct_no!=null && pledge_acct_no.length()>0))
			&& (serial_no != null && serial_no.length() > 0)

			&& (ccy != null && ccy.length() > 0)
			&& amt > 0
			&& (maturity_date != null && maturity_date.length() > 0)
			&& ((reply_acct_no != null && reply_acct_no.length() > 0) || (reply_card_no != null && reply_card_no.length() > 0))

			){
			// Reached only when all required inputs are present: a customer key (client number, or
			// both certificate type and id), a pledge card or account, a serial number, a
			// currency, a positive amount, a maturity date, and a repayment card or account.
			ImpawnLoanData imp;
			// checkArticle writes its own failure codes, so a false result adds nothing here. The
			// loan executes only when the customer and account checks both pass, and the account
			// check is skipped if the customer check fails.
			if(checkArticle(inCompositeData, esbTran, Sqlca)){
				try{
					imp = new ImpawnLoanData(inCompositeData, esbTran, Sqlca);
					imp.BIZ_SEQ_NO = BIZ_SEQ_NO;
					if(imp.checkCustomer() && imp.checkAccount())
						imp.executeImpawnLoan();
				}catch(Exception e){
					// Any exception from the data object marks the response 301 and is rethrown,
					// so execute builds no response for it.
					esbTran.constantsList.put("RET_STATUS", "F");
					esbTran.constantsList.put("RET_CODE", "301");
					esbTran.constantsList.put("RET_MSG", "操作过程出错！");
					e.printStackTrace();
					throw e;
				}
			}
		}else{
			esbTran.constantsList.put("RET_STATUS", "F");
			// Each failing check below overwrites err_code and err_msg, so only the last match is
			// reported. For example, a missing currency together with a zero amount yields 005. If
			// nothing matches, such as with a negative amount, 000 remains.
			String err_code = "000";
			String err_msg = "传入数据不完整";
			if((client_no == null || "".equals(client_no))

				&& (global_type == null || "".equals(global_type) || global_id == null || "".equals(global_id))){
				err_code = "001";
				err_msg = "客户号和证件类型、号码必输其一";
			}
			if((pledge_card_no == null || "".equals(pledge_card_no))&&(pledge_acct_no == null || "".equals(pledge_acct_no))) 
				{err_code = "002";
				err_msg = "传入质押卡号账号需必输其一";
				}
			// The serial number is reported as missing here only when a pledge account number was
			// given.
			if (pledge_acct_no!=null && pledge_acct_no.length()>0 &&(serial_no ==null || "".equals(serial_no)))
				{
				err_code = "003";
				err_msg = "传入顺序号不能为空";
				}
			 if(ccy == null || "".equals(ccy)) {err_code = "004";
					err_msg = "传入币种不能为空";
			}
			if(amt == 0) {err_code = "005";
					err_msg = "传入贷款金额需大于0";
			}

			
			if("".equals(maturity_date)) {err_code = "007";
					err_msg = "传入贷款到期日不能为空";
			}
			if("".equals(reply_acct_no) && "".equals(reply_card_no)) {err_code = "008";
					err_msg = "传入还款账号卡号账号需必输其一";
			}
			
			esbTran.constantsList.put("RET_CODE", err_code);
			esbTran.constantsList.put("RET_MSG", err_msg);

		}
	}

	/**
	 * 校验原质押品信息
	 * 
	 * @param inCompositeData
	 * @param esbTran
	 * @param sqlca
	 * @return
	 * @throws Exception
	 */
	public boolean checkArticle(CompositeData inCompositeData, ESBTransaction esbTran, Transaction sqlca) throws Exception{
		// result stays false unless the balance query succeeds and every check below passes.
		boolean result = false;
		
		CompositeData outCompositeData1 = null;
		
		// A flag of "0" selects the ESBInstance query keyed by both pledge account and card. Any
		// other value uses FCRESBInstance, which takes a single number.
		if("0".equals(OCIConfig.getAS400EsbFlag())){
			ESBInstance instance = new ESBInstance();
			instance.BIZ_SEQ_NO=BIZ_SEQ_NO;
			outCompositeData1 = instance.queryAccountBalance("WLLoan", "1", pledge_acct_no, this.pledge_card_no, ccy,this.businessKind,this.serial_no);
		}else{
			FCRESBInstance instance = new FCRESBInstance();
			instance.BIZ_SEQ_NO=BIZ_SEQ_NO;
			
			String pledgeCardNo = "";
			String originAccountSubType = this.businessKind;
			// With no card, the account number is sent instead and the subtype is cleared, so
			// businessKind does not filter that query.
			if(this.pledge_card_no==null || "".equals(this.pledge_card_no)){
				pledgeCardNo = pledge_acct_no;
				originAccountSubType = "";
			}else{
				pledgeCardNo = this.pledge_card_no;
			}
			
			outCompositeData1 = instance.queryAccountBalance(pledgeCardNo,ccy, originAccountSubType, 
					this.serial_no, "", "", "", "", "1");
		}
		
		String ret_status = (String)ESBInstance.getValue(outCompositeData1, "RET_STATUS");
		String ret_msg = (String)ESBInstance.getValue(outCompositeData1, "RET_MSG");

		String accountStatus = "";// 账户状态
		double AvailableBalance = 0.0;// 可用余额
		String acctEndDate = "";// 账户到期日
		String acctDWOrR = "";// 账户借贷标识
		String AcctKeepFlag = "";// 账户性质标识
		double should_pawn_mount = 0.0;// 可质押金额
		String errState = "N";
		int monthCount = -1;
		
		// Rewrites an 8-character yyyyMMdd maturity date in the field itself as yyyy/MM/dd, the
		// form passed to DateTools below. Other lengths are left unchanged.
		if(maturity_date !=null && maturity_date.length()==8){
			maturity_date = maturity_date.substring(0, 4)+"/"+maturity_date.substring(4, 6)+"/"+maturity_date.substring(6,8);
		}
		if("S".equals(ret_status)){
			Array TRAN_LIST_ARRAY = (Array)ESBInstance.getValue(outCompositeData1, "TRAN_LIST_ARRAY");
			CompositeData data = null;
			// This local ccy shadows the request's currency field. It holds the matched row's
			// currency and later selects which pledge rate applies; it stays "" if no row matches.
			String ccy = "";
			if("0".equals(OCIConfig.getAS400EsbFlag())){
				// Takes the first row whose card or account number equals the request's and whose
				// FIXED_SEQ_NO equals serial_no read as a number, so "3" matches 3.0.
				for(int i = 0; TRAN_LIST_ARRAY != null && i < TRAN_LIST_ARRAY.size(); i++){
					data = TRAN_LIST_ARRAY.getStruct(i).getStruct("BODY");
					String card_no = (String)ESBInstance.getValue(data, "CARD_NO");
					String acct_no = (String)ESBInstance.getValue(data, "ACCT_NO");
					double fixed_seq_no = 0.0;
					if(ESBInstance.getValue(data, "FIXED_SEQ_NO") != null)
						fixed_seq_no = (Double)ESBInstance.getValue(data, "FIXED_SEQ_NO");
					if(((this.pledge_card_no != null && this.pledge_card_no.length() > 0 && this.pledge_card_no.equals(card_no)) || (pledge_acct_no != null && pledge_acct_no.length() > 0 && pledge_acct_no.equals(acct_no)))
						&& serial_no != null && Double.parseDouble(serial_no) == fixed_seq_no){
						if(ESBInstance.getValue(data, "ACTUAL_BAL") != null)
							AvailableBalance = (Double)ESBInstance.getValue(data, "ACTUAL_BAL");
						ccy = (String)ESBInstance.getValue(data, "CCY");
						// A non-RMB balance is converted to RMB by the database function
						// GetERateAmount. If that returns null, the balance stays in the original
						// currency.
						if(!"RMB".equals(ccy)){
							if(sqlca.getString("select GetERateAmount("+AvailableBalance+",'"+StringEscapeUtils.escapeSql(ccy)+"','RMB') from dual ") != null){
								AvailableBalance = Double.parseDouble(sqlca.getString("select GetERateAmount("+AvailableBalance+",'"+StringEscapeUtils.escapeSql(ccy)+"','RMB') from dual "));
							}
						}
						acctEndDate = (String)ESBInstance.getValue(data, "MATURE_DATE");

						accountStatus = (String)ESBInstance.getValue(data, "ACCT_STATUS");
						break;
					}
				}
			}else{
				// Rows match on deposit serial number and business kind. The available balance is
				// CORPUS_BALANCE minus FREEZE_AMT when present, e.g. 10000 − 2000 = 8000.
				fori: for(int i = 0; TRAN_LIST_ARRAY != null && i < TRAN_LIST_ARRAY.size(); i++){
					data = TRAN_LIST_ARRAY.getStruct(i);
					
					String bussType = DataConvert.toString((String)ESBInstance.getValue(data, "BUSS_TYPE"));
					
					String acct_no = (String)ESBInstance.getValue(data, "ACCT_NO");
					double depositSerialNo = 0.0;
					if(ESBInstance.getValue(data, "DEPOSIT_SERIAL_NO") != null)
						depositSerialNo = DataConvert.toDouble((String)ESBInstance.getValue(data, "DEPOSIT_SERIAL_NO"));
					
					if(serial_no != null && Double.parseDouble(serial_no) == depositSerialNo && this.businessKind.equals(bussType)){
						if(ESBInstance.getValue(data, "CORPUS_BALANCE") != null){
							AvailableBalance = (Double) ESBInstance.getValue(data, "CORPUS_BALANCE");
							if(ESBInstance.getValue(data, "FREEZE_AMT") != null){
								AvailableBalance -= (Double)ESBInstance.getValue(data, "FREEZE_AMT");
							}
						}
						ccy = (String)ESBInstance.getValue(data, "CCY");
						if(!"RMB".equals(ccy)){
							if(sqlca.getString("select GetERateAmount("+AvailableBalance+",'"+StringEscapeUtils.escapeSql(ccy)+"','RMB') from dual ") != null){
								AvailableBalance = Double.parseDouble(sqlca.getString("select GetERateAmount("+AvailableBalance+",'"+StringEscapeUtils.escapeSql(ccy)+"','RMB') from dual "));
							}
						}
						acctEndDate = (String)ESBInstance.getValue(data, "EXPIRY_DATE");

						// Status comes from a second FCR call. The labelled break leaves the outer
						// loop at the first property with status 41 for the requested serial.
						// Otherwise accountStatus keeps the last property value seen and scanning
						// continues, so a later matching row can replace the balance and end date.
						FCRESBInstance instance = new FCRESBInstance();
						instance.BIZ_SEQ_NO=this.BIZ_SEQ_NO;
						CompositeData outAcctStatus = instance.queryAccountStatus(acct_no, ccy, serial_no,
								"", "网银", "网银");
						String fcrRetStatus = (String)ESBInstance.getValue(outAcctStatus, "RET_STATUS");
						if("S".equals(fcrRetStatus)){
							Array acctArray = (Array)FCRESBInstance.getValue(outAcctStatus, "ACCT_ARRAY");
							if(acctArray != null){
								for(int j=0; j<acctArray.size(); j++){
									CompositeData acctData = acctArray.getStruct(j);
									String deposit_serial_no = DataConvert.toString((String)FCRESBInstance.getValue(acctData, "DEPOSIT_SERIAL_NO"));
									Array acctPropertyArray = (Array)FCRESBInstance.getValue(acctData, "ACCT_PROPERTY_ARRAY");
									if(acctPropertyArray != null){
										for(int k=0; k<acctPropertyArray.size(); k++){
											CompositeData acctPropertyData = acctPropertyArray.getStruct(k);
											accountStatus = DataConvert.toString((String)FCRESBInstance.getValue(acctPropertyData, "ACCT_STATUS"));
											
											if(deposit_serial_no != null && "41".equals(accountStatus) && serial_no.equals(deposit_serial_no)){
												break fori;
											}
										}
									}
								}
							}
						}
						
						
					}
				}
			}
			// The account is accepted when its status is exactly 41, or when it has at least 16
			// characters and positions 0–3 and 6–15 hold no '1'. Positions 4 and 5 are not
			// examined, so "0000110000000000" passes.
			if((accountStatus != null && accountStatus.length() >= 16 && 
					accountStatus.substring(0, 4).indexOf("1") == -1 &&
					accountStatus.substring(6, 16).indexOf("1") == -1) || 
					"41".equals(accountStatus))
				errState = "Y";
			// attribute1 is the rate for RMB and attribute2 for other currencies. The pledgeable
			// amount is rate × converted balance, e.g. 0.9 × 8000 = 7200. If no code row exists,
			// the amount stays 0.
			String strPledgeRate = "select attribute1,attribute2 from Code_Library where CodeNo = 'GuarantyType' and ItemNo = '030010'";
			ResultSet rs = null;
			Statement stmt = null;
			stmt = sqlca.conn.createStatement();
			rs = stmt.executeQuery(strPledgeRate);
			if(rs.next()){
				if("RMB".equals(ccy))
					should_pawn_mount = rs.getDouble("attribute1") * AvailableBalance;
				else
					should_pawn_mount = rs.getDouble("attribute2") * AvailableBalance;
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
			// Only an 8-character end date is reformatted, compared, and written into the request
			// BODY as DATE2. Otherwise monthCount stays −1 and the term check below passes.
			if(acctEndDate != null && acctEndDate.trim().length() == 8){
				acctEndDate = acctEndDate.substring(0, 4)+"/"+acctEndDate.substring(4, 6)+"/"+acctEndDate.substring(6,8);
				monthCount = DateTools.getMonths(acctEndDate, maturity_date);
				CommonUnit.setCompositeData(inCompositeData.getStruct("BODY"), "BODY", "DATE2", acctEndDate, 10);
			}
		}
		// These checks also run when the query failed, in which case should_pawn_mount is 0 and
		// errState is N. Each check writes the same keys in the order 102, 103, 104, 101, 105, so
		// the last one that applies is what the caller sees.
		if(amt > should_pawn_mount){
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "102");
			esbTran.constantsList.put("RET_MSG", "输入贷款金额大于质押卡号或账户的可用余额*抵押率");
		}
		if(monthCount > 0){
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "103");
			esbTran.constantsList.put("RET_MSG", "输入贷款到期日大于质押卡号或账户的到期日");
		}
		if("Y".equals(errState)
			&& amt <= should_pawn_mount && monthCount<=0)
			result = true;
		if("N".equals(errState)){
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "104");
			esbTran.constantsList.put("RET_MSG", "账户状态不正常:" + accountStatus);
		}

		if("F".equals(ret_status)){
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "101");
			esbTran.constantsList.put("RET_MSG", "查询账户余额和状态:" + ret_msg);
		}
		// Compares the business date with the reformatted maturity date. A negative day count
		// forces false even when every earlier check passed.
		if(DateTools.getDays(SystemConfig.getBusinessDate(sqlca.conn), this.maturity_date) < 0){
			result = false;
			esbTran.constantsList.put("RET_STATUS", "F");
			esbTran.constantsList.put("RET_CODE", "105");
			esbTran.constantsList.put("RET_MSG", "贷款到期日期不能小于当前数据库日期:"+SystemConfig.getBusinessDate(sqlca.conn));
		}
		return result;
	}

	
	/**
	 * Maps a mainframe org id to the local orgid in org_info. Returns "" when no row matches, and
	 * the first row's value when several match.
	 */
	public static String getOrgID(String userId,Transaction sqlca) throws Exception{
		String sOrgID = "";
		String strSql = "select orgid from org_info oi where oi.mainframeorgid = '"+StringEscapeUtils.escapeSql(userId)+"'";
		ResultSet rs = null;

		Statement stmt = null;
		stmt = sqlca.conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if(rs.next())
			sOrgID = rs.getString("orgid");
		if(rs != null){
			rs.close();
			rs = null;
		}
		if(stmt != null){
			stmt.close();
			stmt = null;
		}
		
		return sOrgID;
	}
}
