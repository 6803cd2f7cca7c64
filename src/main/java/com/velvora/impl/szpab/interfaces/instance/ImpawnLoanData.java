/*
 * Turns a pledge-loan request from an ESB message into a credit loan: the constructor copies the
 * message fields into instance fields, `checkCustomer` and `checkAccount` fill in the customer,
 * organisation, account-opening date and available balance, and `executeImpawnLoan` writes
 * customer, guaranty and business rows and then books the loan through `LoanAccountWrite`. The
 * insert methods read fields that only the two check methods set, such as `sCustomerID`, `orgID`,
 * `acct_open_date` and `actual_bal`, so those checks have to run first or the rows are written
 * with empty values. Every outcome is reported to the caller by putting `RET_STATUS`, `RET_CODE`
 * and `RET_MSG` into `esbTransaction.constantsList`. The serial numbers and `guarantyID` held in
 * fields let `deleteMessage` remove exactly the rows of the current request when booking fails.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.IndInfo;
import com.velvora.account.entity.RateFloat;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.account.write.execute.FreezeDeposit;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.ECIFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds the state of one pledge-loan request; the fields are shared across the constructor, the
 * check methods, the insert methods and the cleanup, so one instance serves one request.
 */
public class ImpawnLoanData {
	
	/**
	 * Shared database transaction; `executeImpawnLoan`, `insertCustomer` and `deleteMessage`
	 * switch its connection's autocommit and commit or roll back on it directly.
	 */
	Transaction sqlca = null;
	CopyUnit copyUnit = null;
	
	/**
	 * `sDealDate` is the business date used as the contract start; `sExecuteRate` is filled by
	 * `insertBusiness` and returned to the caller as `LOAN_INT_RATE`.
	 */
	String sDealDate = "",sExecuteRate="";

	//ESB传入参数
	String client_no = "";
	String pledge_card_no = "";// 质押卡号
	String pledge_acct_no = "";
	String serial_no = "";
	String ccy = "";
	/**
	 * Stays 0 when the message has no `AMT` value.
	 */
	double amt = 0;
	String maturity_date = "";
	String reply_acct_no = "";
	String reply_card_no = "";
	String pledge_acct_password="";
	String ch_client_name = "";
	String global_type = "";
	String global_id = "";
	String businessKind="";//存单业务类型
	/**
	 * Set by `checkAccount` as the first balance entry's corpus balance minus its frozen amount,
	 * and written into the guaranty row through `#actual_bal#`.
	 */
	double actual_bal = 0;
	
	//信贷提供的参数
	private String sCustomerID = "";
	private String sSql = "";

	/**
	 * Generated in `insertInsurance`; the failure paths read `guaranty_info.attribute5` by this
	 * ID, and it is still empty if the failure came before `insertInsurance` ran.
	 */
	private String guarantyID = "";
	/**
	 * `serialNoBC` and `serialNoBP` are taken in `executeImpawnLoan`, the other two in
	 * `insertInsurance`; `deleteMessage` deletes rows by all four.
	 */
	private String serialNoGC = "";
	private String serialNoGO = "";
	private String serialNoBC = "";
	private String serialNoBP = "";
	
	/**
	 * Result set used by `checkCustomer` for its local customer lookup.
	 */
	ResultSet rs = null;
	Statement stat = null;
	String today = "";
	
	//EAI相关资源
	ESBInstance esbInstance = null;
	ESBTransaction esbTransaction = null;
	/**
	 * Resolved in `checkAccount` from the account's branch through `ImpawnLoan.getOrgID`; an empty
	 * result fails that check.
	 */
	private String orgID = "";//统一后交易机构号
	String mainFrameOrgID = "";//理财系统开户机构号
	/**
	 * Pledged card number, or the pledge account number when no card was sent; set in
	 * `insertInsurance`.
	 */
	String sRightID = "";
	/**
	 * Account-opening date of the pledged deposit, stored by `checkAccount` in yyyy/MM/dd form.
	 */
	String acct_open_date = "";
	String draw_type = "";
	
	String r_card_no = "";
	String r_acct_no = "";
	String date2 = "";
	
	private String sPurpose = "";//业务用途
	private String sOtherPurpose = "";//其他用途

  	private String sourceChannel = "";//贷款来源渠道
	/**
	 * `userID`, `remark` and `businessChannel` default to the online-banking values and are
	 * replaced in the constructor when the channel is `"0010"`.
	 */
	private String userID = "WLLoan";
	private String remark = "网银个人质押贷款";
	private String businessChannel = "02";
	/**
	 * Copied into each ESB helper object at the moment it is created, so a value set after
	 * construction reaches the helpers made later in the check and execute methods.
	 */
	public String BIZ_SEQ_NO = "";
    /**
     * 从ESB报文读取质押贷款参数
     * @param transfer，ESB传入的报文
     * @param esbTransaction，ESB交易，用于返回结果
     * @param sqlca，数据库资源
     * @throws Exception
     */
	public ImpawnLoanData(CompositeData transfer,ESBTransaction esbTransaction,Transaction sqlca) throws Exception{
		// Both `today` and `sDealDate` take the business date from the same connection.
		this.esbInstance = new ESBInstance();
		this.today = SystemConfig.getBusinessDate(sqlca.conn);
		this.esbTransaction  = esbTransaction;
		this.copyUnit = new CopyUnit();
		this.sqlca = sqlca;
		this.sDealDate = SystemConfig.getBusinessDate(sqlca.conn);

 		this.client_no = (String)ESBInstance.getValue(transfer, "CLIENT_NO");//客户号
		this.global_type = (String)ESBInstance.getValue(transfer, "GLOBAL_TYPE");
 		// The certificate type arrives in ESB coding and is translated to the credit system's code
 		// before any lookup uses it.
 		this.global_type = CommonUnit.transCodeToRCPM("ESB", "CertType", this.global_type);
 		this.global_id = (String)ESBInstance.getValue(transfer, "GLOBAL_ID");
  		this.pledge_card_no = (String)ESBInstance.getValue(transfer, "PLEDGE_CARD_NO");
 		this.pledge_acct_no = (String)ESBInstance.getValue(transfer, "PLEDGE_ACCT_NO");
 		this.serial_no = (String)ESBInstance.getValue(transfer, "SERIAL_NO");

		this.ccy = (String)ESBInstance.getValue(transfer, "CCY");
 		// The cast expects a `Double`; when `AMT` is absent the amount keeps its 0 default.
 		if(ESBInstance.getValue(transfer, "AMT")!=null)
 			this.amt =(Double)ESBInstance.getValue(transfer, "AMT");

		this.maturity_date = (String) ESBInstance.getValue(transfer, "MATURITY_DATE");
 		
		// An eight-character yyyyMMdd date becomes yyyy/MM/dd; any other length is kept as sent,
		// and `insertBusiness` later recomputes the maturity date anyway.
		if ((maturity_date != null)&&(maturity_date.length() == 8))
			this.maturity_date = maturity_date.substring(0, 4) + "/"
					+ maturity_date.substring(4, 6) + "/"
					+ maturity_date.substring(6, 8);
		this.reply_acct_no = (String) ESBInstance.getValue(transfer, "REPLY_ACCT_NO");
  		this.reply_card_no = (String)ESBInstance.getValue(transfer, "REPLY_CARD_NO");
  		this.date2 = (String)ESBInstance.getValue(transfer, "DATE2"); 
  		//存单交易新增属性
  		businessKind=(String)ESBInstance.getValue(transfer, "BUSINESS_KIND");
		// A missing or empty business kind defaults to `"9101"`; it is passed to the account
		// queries only when a pledge card number is present.
		if(businessKind==null||"".equals(businessKind))
			businessKind="9101";
  		//专有属性
  		this.sPurpose = DataConvert.toString((String) ESBInstance.getValue(transfer, "LOAN_PURPUSE_CODE"));
  		this.sOtherPurpose = (String)ESBInstance.getValue(transfer, "LOAN_USAGE");//其他用途
  		// Normalised to an empty string so that the `#OtherPurpose#` placeholder never receives
  		// null.
  		if(this.sOtherPurpose == null) this.sOtherPurpose = "";

		//电话银行分支
 		this.sourceChannel = DataConvert.toString((String) ESBInstance.getValue(transfer, "CHANNEL_TYPE"));
		// Channel `"0010"` switches the operator ID, the remark and the business channel code
		// `"03"` written into the new rows.
		if("0010".equals(this.sourceChannel)){
			this.userID = "TELoan";
			this.remark = "电话银行个人质押贷款";
			this.businessChannel = "03";
		}
		esbInstance.BIZ_SEQ_NO = BIZ_SEQ_NO;
	}

	/** 客户、担保、业务信息入库后记账放款 */
 	public void executeImpawnLoan() throws Exception {
		
 		//执行一系列的入库操作，成功则记账；记账失败或出错则回滚并删除已生成的数据
		boolean tmpBool = true;
 		
 		// Both business serial numbers are taken before the transaction starts, so `deleteMessage`
 		// can find the rows by them on any later failure path.
 		serialNoBC = DBFunction
				.getSerialNo("BUSINESS_CONTRACT", "SERIALNO", null);
		serialNoBP = DBFunction
				.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", null);
		try {
			// The three insert steps run with autocommit off so that a false return can be rolled
			// back; `insertCustomer` itself commits new customer rows, and those are not undone by
			// the rollbacks below.
			sqlca.conn.setAutoCommit(false);
			
			tmpBool = insertCustomer();
			if (tmpBool) {
				tmpBool = insertInsurance();
				if (tmpBool) {
					tmpBool = insertBusiness();
					if (tmpBool) {
						// The inserted rows are committed before accounting, because
						// `LoanAccountWrite` reads the put-out by `serialNoBP`; after this point a
						// rollback no longer removes them, which is why the failure branch deletes
						// them explicitly.
						sqlca.conn.commit();
						sqlca.conn.setAutoCommit(false);
						LoanAccountWrite lawPutout = new LoanAccountWrite();
						// The result is a `status@message` string; only a first part of `"S"`
						// counts as success, and a null result leaves both the response and the
						// committed rows untouched.
						String tmpResult = lawPutout.loanAccountWrite(serialNoBP,sqlca);
						if (tmpResult != null) {
							if ("S".equals(tmpResult.split("@")[0])) {
								System.out.println("发送交易，记账成功");
								sqlca.conn.commit();

								esbTransaction.constantsList.put("RET_STATUS", "S");
								esbTransaction.constantsList.put("RET_CODE", "000000");
								esbTransaction.constantsList.put("RET_MSG", "交易成功");
								// The put-out serial number is what the caller receives as the
								// loan account number.
								esbTransaction.constantsList.put("LOAN_ACCT_NO",serialNoBP);
								esbTransaction.constantsList.put("CCY","RMB");
								esbTransaction.constantsList.put("LOAN_AMT",String.valueOf(amt));
								esbTransaction.constantsList.put("LOAN_INT_RATE",sExecuteRate);
								esbTransaction.constantsList.put("STAMP_TAX_AMT","0");
							} else {
								// Rolls back whatever accounting left uncommitted, then turns
								// autocommit back on before the cleanup statements run.
								sqlca.conn.rollback();
								sqlca.conn.setAutoCommit(true);
								//质押标识不为01时直接删除已生成的数据
								if(!"01".equals(sqlca.getString("select attribute5 from guaranty_info where guarantyid = '" + guarantyID + "'"))){
									deleteMessage();
								}else{
									FreezeDeposit fdUnfreezeOne = new FreezeDeposit();
									fdUnfreezeOne.BIZ_SEQ_NO = BIZ_SEQ_NO;
									fdUnfreezeOne.freezeDeposit(serialNoBC,"02", OCIConfig.getUserID(),OCIConfig.getBranchID());
									if(!"01".equals(sqlca.getString("select attribute5 from guaranty_info where guarantyid = '" + guarantyID + "'"))){
										deleteMessage();
									}
								}
								esbTransaction.constantsList.put("RET_STATUS", "F");
								esbTransaction.constantsList.put("RET_CODE","501");
								// The failure text returned to the caller is the part of the
								// accounting result after the `"@"`.
								esbTransaction.constantsList.put("RET_MSG",tmpResult.split("@")[1]);
							}
						}

					} else {
						// A false return from an insert step only rolls back here, with no
						// `deleteMessage`; the step has already written its own `RET_*` values.
						sqlca.conn.rollback();
					}
				} else {
					sqlca.conn.rollback();
				}
			} else {
				sqlca.conn.rollback();
			}
		} catch (Exception e) {
			// Any exception, including one thrown by `insertCustomer` or by the rate lookup in
			// `insertBusiness`, gets the same `attribute5` cleanup; it overwrites the response
			// with code `"502"` and rethrows.
			sqlca.conn.rollback();
			sqlca.conn.setAutoCommit(true);
			//质押标识不为01时直接删除已生成的数据
			if(!"01".equals(sqlca.getString("select attribute5 from guaranty_info where guarantyid = '" + guarantyID + "'"))){
				deleteMessage();
			}else{
				FreezeDeposit fdUnfreezeOne = new FreezeDeposit();
				fdUnfreezeOne.freezeDeposit(serialNoBC, "02", OCIConfig.getUserID(),OCIConfig.getBranchID());
				if(!"01".equals(sqlca.getString("select attribute5 from guaranty_info where guarantyid = '" + guarantyID + "'"))){
					deleteMessage();
				}
			}
			esbTransaction.constantsList.put("RET_STATUS", "F");
			esbTransaction.constantsList.put("RET_CODE", "502");
			esbTransaction.constantsList.put("RET_MSG", "数据保存出错");
			throw e;
		}
	}

	/** 客户信息入库，同时打印与简单信息入库 */
	public boolean insertCustomer() throws Exception {
		boolean tmpBool = true;
		int recordCount = 0;
		Statement stmtTmp = null;
		ResultSet resultTmp = null;
		
		try {
			String tmpSql = "select 1 from customer_info where customerid = '" + StringEscapeUtils.escapeSql(sCustomerID) + "'";
			stmtTmp = this.sqlca.conn.createStatement();
			resultTmp = stmtTmp.executeQuery(tmpSql);
			if(!resultTmp.next()){				
				// Each `#...#` key is replaced by its value in the SQL built from the column
				// template by `formatInsert`; the same array serves the three customer tables.
				String[][] replaceArr = {
						{"#CustomerID#", sCustomerID},
						{"#CustomerName#", ch_client_name},
						{"#CertType#", global_type},
						{"#CertID#", global_id},
						{"#MFCustomerID#", client_no},
						{"#orgID#", orgID},
						{"#DealDate#", sDealDate},
						{"#UserID#", userID},
						{"#Remark#", remark}
				};

				escapeSqlValues(replaceArr);
				sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Customer_Info,"Customer_Info");
				System.out.println("插入Customer_Info：" + copyUnit.pretreatConstant(sSql, replaceArr));
				sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));
	
				sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Customer_Belong,"Customer_Belong");
				System.out.println("插入Customer_Belong：" + copyUnit.pretreatConstant(sSql, replaceArr));
				sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));
					
				sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Ind_Info,"Ind_Info");
				System.out.println("插入Ind_Info：" + copyUnit.pretreatConstant(sSql, replaceArr));
				sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));
				
				// The new customer rows are committed here on their own, and autocommit stays
				// off for the later inserts.
				sqlca.conn.commit();
				sqlca.conn.setAutoCommit(false);
			}
			if(resultTmp != null){
				resultTmp.close();
			}
			if(stmtTmp != null){
				stmtTmp.close();
			}
			//客户信息发起ECIF交易
			System.out.println("进行ECIF客户信息交易" + global_type + "@" + global_id + "@" + sCustomerID);
			IndInfo ns = new IndInfo();
			ns.setQuery_status_code("100000");//查询事务状态
			ns.setQuery_type("1010010000");//查询类型
			ns.setMfCustomerID(client_no);//查询客户号
			// The ECIF refresh runs only when a host customer number is known, and `dealECIF`
			// receives the ECIF response for `sCustomerID`.
			if(client_no!= null && !"".equals(client_no)){
				ESBInstance ei = new ESBInstance();
				ei.BIZ_SEQ_NO = BIZ_SEQ_NO;
				CompositeData cd = ei.queryCustomerFromECIF("1", "WLLoan", ns);
				ECIFTools ecifTools = new ECIFTools();
				ecifTools.dealECIF(sCustomerID, cd, sqlca);
			}
			// Reads the certificate fields back from `ind_info`, which may have been updated by
			// the ECIF step, and writes them into `customer_info` so the two tables agree.
			String tmpCertType = sqlca.getString("select certtype from ind_info where customerid = '" + StringEscapeUtils.escapeSql(sCustomerID) + "' ");
			String tmpCertID = sqlca.getString("select certid from ind_info where customerid = '" + StringEscapeUtils.escapeSql(sCustomerID) + "' ");
			sqlca.executeSQL("update Customer_Info set CertType = '" + StringEscapeUtils.escapeSql(tmpCertType) 
					+ "',CertID = '" + StringEscapeUtils.escapeSql(tmpCertID) + "' where CustomerID = '" + StringEscapeUtils.escapeSql(sCustomerID) + "'");
			
			System.out.println("处理客户信息结束--------------------------------------");

			tmpBool = true;

		} catch (Exception e) {
			// These `RET_*` values are overwritten with code `"502"` by the catch in
			// `executeImpawnLoan` after the rethrow.
			esbTransaction.constantsList.put("RET_STATUS", "F");
			esbTransaction.constantsList.put("RET_CODE", "602");
			esbTransaction.constantsList.put("RET_MSG", "保存客户信息出错");
			recordCount = 0;
			if(resultTmp != null){
				resultTmp.close();
			}
			if(stmtTmp != null){
				stmtTmp.close();
			}
			throw e;
		}

		return tmpBool;
	}
	/** 担保信息入库，同时打印与简单信息入库 */
	public boolean insertInsurance() throws Exception {
		boolean tmpBool = true;
		try {
			// The pledged card number wins over the pledge account number when both are sent.
			if((pledge_card_no != null)&&(pledge_card_no.length() >0)) {
				sRightID = pledge_card_no;
			}else {
				//无质押卡号时取质押账户
				sRightID = pledge_acct_no;
			}
			
			guarantyID = DBFunction.getSerialNo("GUARANTY_INFO", "GUARANTYID", null);
			serialNoGO = DBFunction.getSerialNo("GUARANTY_OWNER", "SERIALNO", null);
			serialNoGC = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SERIALNO", null);
			
 			// Brings together values gathered earlier: the opening date, draw type and available
 			// balance from `checkAccount`, the customer data from `checkCustomer`, and
 			// `serialNoBC` from `executeImpawnLoan`.
 			String[][] replaceArr = {
					{"#RightID#", sRightID},
					{"#DATE2#",date2},
					{"#DATE1#",acct_open_date},
					{"#ccy#",ccy},
					{"#SerialNoGC#", serialNoGC},
					{"#SerialNoBC#",serialNoBC},
					{"#actual_bal#",String.valueOf(actual_bal)},
					{"#GuarantyID#", guarantyID},
					{"#serialNoGO#",serialNoGO},
					{"#Attribute3#",draw_type},
					{"#CustomerName#", ch_client_name}, 
					{"#CustomerID#", sCustomerID},
					{"#CertType#", global_type},
					{"#CertID#", global_id},
					{"#BusinessKind#", businessKind},
					{"#DepositSerialno#",serial_no},
					{"#orgID#", orgID},
					{"#DealDate#", sDealDate},
					{"#UserID#", userID},
					{"#Remark#", remark}
			};

			escapeSqlValues(replaceArr);
			sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Guaranty_Info,"Guaranty_Info");
			System.out.println("插入Guaranty_Info：" + copyUnit.pretreatConstant(sSql, replaceArr));
			sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));

			sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Guaranty_Owner,"Guaranty_Owner");
			System.out.println("插入Guaranty_Owner：" + copyUnit.pretreatConstant(sSql, replaceArr));
			sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));
			
			
			// The guaranty contract stores the guaranty ID as its contract number, which ties it
			// to the `Guaranty_Info` row inserted above.
			sSql = "insert into Guaranty_Contract(SERIALNO, VOUCHTYPE, CONTRACTSTATUS,CONTRACTNO) values('"
					+ StringEscapeUtils.escapeSql(serialNoGC) + "','010010','020','"+StringEscapeUtils.escapeSql(guarantyID)+"')";
			sqlca.executeSQL(sSql);
			
			System.out.println("处理担保信息结束--------------------------------------");

		} catch (Exception ee) {
			esbTransaction.constantsList.put("RET_STATUS", "F");
			esbTransaction.constantsList.put("RET_CODE", "703");
			esbTransaction.constantsList.put("RET_MSG", "保存担保信息出错");
			tmpBool = false;
			ee.printStackTrace();
		}

		return tmpBool;
	}
	/** 业务信息入库，同时打印与简单信息入库 */
	public boolean insertBusiness() throws Exception {
		String rateMode = "01";
		String rateFloatType = "01";
		String deductAccNo = "";
		boolean tmpBool = true;
		String sDueBillNo = "";
		double rateFloatValue = 0; 
		// Term in days from the deal date to the maturity date already reformatted by the
		// constructor.
		int termDay = DateTools.getDays(sDealDate, maturity_date);// 比较两个日期

		ArrayList<RateFloat> rateFloatList=new ArrayList<RateFloat>();
		rateFloatList.clear();
		// Loads the term ranges with their float ratios from the `RateFloatCheck` code table; this
		// query and the float selection run outside the try, so a failure here is thrown to
		// `executeImpawnLoan` instead of returning false.
		ASResultSet rsTemp = sqlca.getASResultSet(" SELECT itemno,itemname,itemattribute as RateFloat,attribute1 AS MinLoanTerm,attribute2 AS MaxLoanTerm FROM code_library WHERE codeno = 'RateFloatCheck' AND isinuse ='1'");
		while (rsTemp.next()) {
			RateFloat rateFloat=new RateFloat();
			rateFloat.setMinLoanTerm(rsTemp.getInt("MinLoanTerm"));
			rateFloat.setMaxLoanTerm(rsTemp.getInt("MaxLoanTerm"));
			rateFloat.setRateFloat(rsTemp.getDouble("RateFloat"));
			rateFloatList.add(rateFloat);
		}			rsTemp.close();
		// With no ranges configured, the float falls back to `attribute8` of guaranty type
		// `"030010"`, and to 0 when that value is empty.
		if (rateFloatList.size()==0) {  //表示没有配置利率浮动比例
			//取得该担保方式的利率浮动比例
			String guarantyRate = sqlca.getString("select attribute8 from Code_Library where CodeNo = 'GuarantyType' and ItemNo = '030010'");
			if (guarantyRate == null || "".equals(guarantyRate)) guarantyRate = "0";
			rateFloatValue = Double.parseDouble(guarantyRate);
		}else {
			int listSize=rateFloatList.size();
			//利率浮动根据贷款期限来算，在rateFloatCheck表内配置浮动比例
			for (int k=0;k<listSize;k++) {
				RateFloat rateFloatTemp= rateFloatList.get(k);
				if (termDay>rateFloatTemp.getMinLoanTerm() && termDay<=rateFloatTemp.getMaxLoanTerm()) {
					rateFloatValue=rateFloatTemp.getRateFloat();
					break;
				}
			}
		}

		
		
		try {
			if ((reply_acct_no != null) && (reply_acct_no.length() > 0)) {
				deductAccNo = reply_acct_no;
			}
			// The repayment card number, when present, replaces the repayment account number as
			// the deduction account.
			if ((reply_card_no != null) && (reply_card_no.length() > 0)) {
				deductAccNo = reply_card_no;
			}
			if ((maturity_date != null) && (maturity_date.length() == 8))
				maturity_date = maturity_date.substring(0, 4) + "/"
						+ maturity_date.substring(4, 6) + "/"
						+ maturity_date.substring(6, 8);
			
			//合同到期需要根据期限重按核定到期日期
			maturity_date = DateTools.getMaturityDate(sDealDate, "D", termDay);
			// Base rate for rate type `"010"` is looked up by the number of months between the
			// deal date and that maturity date; `sExecuteRate` is then derived from it with rate
			// mode `"01"` and float type `"01"`.
			String baseRateValue = String.valueOf(InterestRateConfig.getBaseRateVaue("010",DateTools.getMonths(sDealDate, DateTools.getMaturityDate(sDealDate, "D", termDay))));
			sExecuteRate = String.valueOf(CalInterest.getExecuteRate(rateMode, rateFloatType, rateFloatValue, Double.parseDouble(baseRateValue), 0.0));
			
			String[][] replaceArr = { 
					{"#CustomerID#", sCustomerID},
					{"#serialNoBC#",serialNoBC},
					{"#serialNoBP#", serialNoBP},
					{"#CustomerName#", ch_client_name}, 
					{"#CertType#", global_type },
					{"#CertID#", global_id },
					{"#maturity_date#", maturity_date },
					{"#amt#", String.valueOf(amt) },
					{"#DEDUCTACCNO#", deductAccNo }, 
					{"#RateMode#", rateMode }, 
					{"#RateFloatType#", rateFloatType }, 
					{"#RateFloat#", String.valueOf(rateFloatValue) }, 
					{"#BaseRate#", baseRateValue }, 
					{"#LoanTerm#", String.valueOf(termDay) }, 
					{"#BusinessRate#", sExecuteRate },
					{"#orgID#", orgID },
					{"#DealDate#", sDealDate },
					{"#Purpose#", sPurpose },
					{"#OtherPurpose#", sOtherPurpose },
					{"#UserID#",userID},
					{"#Remark#",remark},
					{"#BusinessChannel#",businessChannel}		
			};

			escapeSqlValues(replaceArr);
			sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Business_Contract,"Business_Contract");
			System.out.println("插入Business_Contract：" + copyUnit.pretreatConstant(sSql, replaceArr));
			sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));
			
			String sWhereClause = " where SerialNo = '"
					+ StringEscapeUtils.escapeSql(serialNoBC) + "'";
			// The put-out SQL is built from the `Business_Contract` row selected by `serialNoBC`,
			// so it depends on the contract insert just above.
			sSql = copyUnit.formatInsert(ImpawnLoanCodeArray.Business_Putout,"Business_Contract", "Business_Putout",sWhereClause);
			System.out.println("插入Business_Putout：" + copyUnit.pretreatConstant(sSql, replaceArr));
			sqlca.executeSQL(copyUnit.pretreatConstant(sSql, replaceArr));

			//插入合同关联
			sSql = "insert into Contract_Relative(serialno, objecttype, objectno) values('"
					+ StringEscapeUtils.escapeSql(serialNoBC)
					+ "','GuarantyContract','"
					+ StringEscapeUtils.escapeSql(serialNoGC) + "')";
			System.out.println("生成Contract_Realtive：" + sSql);
			sqlca.executeSQL(sSql);
			
			//插入Guaranty_relative 建立合同与担保关联
			sSql = "insert into Guaranty_Relative(contractno,guarantyid, objecttype, objectno,channel,status) values('"
				+ StringEscapeUtils.escapeSql(serialNoGC)
				+ "','"
				+ StringEscapeUtils.escapeSql(guarantyID)
				+ "','CBContractApply','"
				+ StringEscapeUtils.escapeSql(serialNoBC) + "','NEW','01')";
			System.out.println("插入Guaranty_relative建立合同与担保关联：" + sSql);
			sqlca.executeSQL(sSql);
			
		} catch (Exception e) {
			esbTransaction.constantsList.put("RET_STATUS", "F");
			esbTransaction.constantsList.put("RET_CODE", "704");
			esbTransaction.constantsList.put("RET_MSG", "保存业务信息出错");
			tmpBool = false;
			e.printStackTrace();
		}
		
		System.out.println("处理合同、出账信息结束--------------------------------------");

		return tmpBool;
	}
	
	//替换值写入SQL字面量前转义单引号
	private static void escapeSqlValues(String[][] replaceArr) {
		for (int i = 0; i < replaceArr.length; i++) {
			replaceArr[i][1] = StringEscapeUtils.escapeSql(replaceArr[i][1]);
		}
	}

	//删除本次交易已生成的数据
	public void deleteMessage() throws SQLException{
		Statement stmtTmp = null;
		stmtTmp = this.sqlca.conn.createStatement();
		sSql = "";
		sSql = " delete from Guaranty_Info where GuarantyID = '" + StringEscapeUtils.escapeSql(guarantyID) + "'";
		stmtTmp.executeUpdate(sSql);
		sSql = " delete from Guaranty_Contract where SerialNo = '" + StringEscapeUtils.escapeSql(serialNoGC) + "'";
		stmtTmp.executeUpdate(sSql);
		sSql = " delete from Guaranty_Owner where SerialNo = '" + StringEscapeUtils.escapeSql(serialNoGO) + "'";
		stmtTmp.executeUpdate(sSql);
		sSql = " delete from Guaranty_Relative where ObjectNo = '" + StringEscapeUtils.escapeSql(serialNoBC) + "' and ObjectType = 'CBContractApply'";
		stmtTmp.executeUpdate(sSql);
		sSql = " delete from Business_Contract where SerialNo = '" +  StringEscapeUtils.escapeSql(serialNoBC) + "'";
		stmtTmp.executeUpdate(sSql);
		sSql = " delete from Business_Putout where SerialNo = '" +  StringEscapeUtils.escapeSql(serialNoBP) + "'";
		stmtTmp.executeUpdate(sSql);
		sSql = " delete from Contract_Relative where SerialNo = '" +  StringEscapeUtils.escapeSql(serialNoBC) + "' and ObjectType='GuarantyContract' and ObjectNo= '"+ StringEscapeUtils.escapeSql(serialNoGC) + "'";
		stmtTmp.executeUpdate(sSql);
		if(stmtTmp!=null){
			stmtTmp.close();
		}
		sqlca.conn.commit();
	}

	/**
	 * Fills the account-derived fields from the status and balance queries; any failure, including
	 * a `"F"` status from either query, is reported as code `"701"` with the reason and returns
	 * false.
	 */
	public boolean checkAccount() throws Exception {
		boolean tmpBool = false;

		try {
			Statement stmtTmp = null;
			ResultSet resultTmp = null;
			// With neither a pledge account nor a pledge card number, nothing is queried and false
			// is returned without setting any `RET_*` values.
			if((pledge_acct_no != null && !"".equals(pledge_acct_no)) || (this.pledge_card_no !=null && !"".equals(this.pledge_card_no))){
				String BUSINESS_TYPE = "";//接口名
				String CHALLNEL_TYPE = "";//渠道

				CompositeData cd = null;
				String pledgeAccount = "";
				String businessTyep = "";
				// A card number takes precedence, and only then is the business kind sent as the
				// query's business type.
				if(!"".equals(DataConvert.toString(this.pledge_card_no))){
					pledgeAccount = this.pledge_card_no;
					businessTyep = this.businessKind;
				}else{
					pledgeAccount = this.pledge_acct_no;
					businessTyep = "";
				}
				//电子账户分支
				//查账户状态
				FCRESBInstance fci = new FCRESBInstance();
				fci.BIZ_SEQ_NO = BIZ_SEQ_NO;
				cd = fci.queryAccountStatus(pledgeAccount,this.ccy,this.serial_no,businessTyep,"网银","网银");
				String retStatus = (String)ESBInstance.getValue(cd, "RET_STATUS");
				String retMsg = (String)ESBInstance.getValue(cd, "RET_MSG");
				if ("F".equals(retStatus)) {
					throw new Exception(retMsg);
				}

				//查账户营业机构，开户日期与质押账户的信息
				this.mainFrameOrgID = DataConvert.toString((String) ESBInstance.getValue(cd,"BRANCH_ID"));
				this.draw_type = DataConvert.toString((String) ESBInstance.getValue(cd,"DRAW_TYPE"));
				Array accounts = (Array)ESBInstance.getValue(cd, "ACCT_ARRAY");
				CompositeData cd1;
		
				// Takes the opening date from the first listed account whose currency and deposit
				// serial number both equal the request's; a null `ccy` throws here and ends in the
				// `"701"` branch.
				for (int i = 0; (accounts != null) && (i < accounts.size()); i++) {
					cd1 = accounts.getStruct(i);
					if ((this.ccy.equals(DataConvert.toString((String) ESBInstance.getValue(cd1, "CCY")))) && (this.serial_no.equals(DataConvert.toString((String) ESBInstance.getValue(cd1, "DEPOSIT_SERIAL_NO"))))) {
						this.acct_open_date = DataConvert.toString((String) ESBInstance.getValue(cd1, "ACCT_OPEN_DATE"));
						break;
					}
		
				}
				
				
				//电子往来户处理，显示账面可用余额	
				CompositeData cd2 = fci.queryAccountBalance(pledgeAccount, this.ccy, businessTyep, this.serial_no, "", "", "", "", "1");
				retStatus = (String)ESBInstance.getValue(cd2, "RET_STATUS");
				retMsg = (String)ESBInstance.getValue(cd2, "RET_MSG");
				if ("F".equals(retStatus)) {
					throw new Exception(retMsg);
				}
				Array tranListArray = (Array)ESBInstance.getValue(cd2, "TRAN_LIST_ARRAY");
				int tranCount = 0;
				CompositeData cd3 = null;
					
				// Only the first entry of the balance list is read; with no list, `actual_bal`
				// keeps its previous value.
				if ((tranListArray != null) && (tranCount < tranListArray.size())) {
					cd3 = tranListArray.getStruct(tranCount);
					double corpusBalance = (Double)ESBInstance.getValue(cd3, "CORPUS_BALANCE");
					double math = 0;
					// A missing `FREEZE_AMT` fails the unboxing with a `NullPointerException` and
					// counts as 0; for example, a corpus balance of 10000 with 3000 frozen gives
					// 7000.
					try{
						math = (Double)ESBInstance.getValue(cd3, "FREEZE_AMT");
					}catch(NullPointerException e){
						math = 0;
					}
					this.actual_bal = (corpusBalance - math);
				}

				//根据接口返回的机构，取平台数据库，以确定对应的交易机构号
				this.orgID = ImpawnLoan.getOrgID(this.mainFrameOrgID,sqlca);
				if ((this.orgID == null) || ("".equals(this.orgID))) throw new Exception("未取到开户机构");
				// The opening date must be exactly eight characters, yyyyMMdd, before it is
				// reformatted to yyyy/MM/dd.
				if(("".equals(this.acct_open_date)) || (this.acct_open_date.length() != 8)){
					throw new Exception("未取到存单开户日期或日期格式不正确");
				}
				this.acct_open_date = this.acct_open_date.substring(0, 4) + "/" + this.acct_open_date.substring(4, 6) + "/" + this.acct_open_date.substring(6, 8);
				tmpBool = true;
			}
		}catch (Exception e) {
			esbTransaction.constantsList.put("RET_STATUS", "F");
			esbTransaction.constantsList.put("RET_CODE", "701");
			esbTransaction.constantsList.put("RET_MSG","账户基本信息查询:"+ e.getMessage());
		}
		return tmpBool;
	}
	/**
	 * Resolves the customer from the local table, then from the pledged account and from ECIF,
	 * settling `global_type`, `global_id`, `ch_client_name`, `mainFrameOrgID` and `sCustomerID`;
	 * it returns false with code `"601"` or `"602"` on failure.
	 */
	public boolean checkCustomer() throws Exception {
		int recordCount = 0;
		String tmpCertType = "", tmpCertID = "";
		String RightID = "";
		String GUARANTYID = "";
		Statement stmtTmp = null;
		boolean tmpBool = false;
		
		if ((client_no != null) && (client_no.length() > 0)) {
			sSql = " select CustomerID,CertType,CertID,CustomerName,mfCustomerID from customer_info where mfcustomerid='"
					+ StringEscapeUtils.escapeSql(client_no)
					+ "'  order by customerid ";
		}
		// When both certificate type and ID are present, this query replaces the one by host
		// customer number.
		if (((global_type != null) && (global_type.length() > 0))&& ((global_id != null) && (global_id.length() > 0))) {
			sSql = " select CustomerID,CertType,CertID,CustomerName,mfCustomerID from customer_info where CertType = '"
					+ StringEscapeUtils.escapeSql(global_type) 
					+ "' and CertID = '"
					+ StringEscapeUtils.escapeSql(global_id)
					+ "' order by customerid";
		}

		if (!"".equals(sSql)) {
		stmtTmp = this.sqlca.conn.createStatement();
		this.rs = stmtTmp.executeQuery(sSql);
		// The first match in customer ID order supplies `sCustomerID` and `client_no`; later steps
		// may still replace both.
		if (this.rs.next()) {
			this.sCustomerID = this.rs.getString("CustomerID");
			this.client_no = this.rs.getString("mfCustomerID");
			recordCount = 1;
		}
		}
		if (this.rs != null) 
			this.rs.close();
		if(stmtTmp != null){
			stmtTmp.close();
		}
		//发送交易，根据卡号账户查询卡信息
		System.out.println("发送交易：根据卡号或账户查询客户基本信息--------------");
		//到理财系统查询卡，并记录全局类型与全局编号
		CompositeData cd = null;
 		// The config flag chooses the backend that resolves the account owner, and the field names
 		// read after a successful reply differ to match.
 		if("0".equals(OCIConfig.getAS400EsbFlag())){
			cd = esbInstance.findCustomerNotChange("1", "WLLoan", this.pledge_card_no, this.pledge_acct_no);
		}else{
			FCRESBInstance fci = new FCRESBInstance();
			fci.BIZ_SEQ_NO = BIZ_SEQ_NO;
			String BUSINESS_TYPE = "";//接口名
			String CHALLNEL_TYPE = "";//渠道
			String pledgeAccount = "";
			String businessTyep = "";
			if(this.pledge_card_no !=null && !"".equals(this.pledge_card_no) ){
				pledgeAccount = this.pledge_card_no;
				businessTyep = this.businessKind;
			}else{
				pledgeAccount = this.pledge_acct_no;
				businessTyep = "";
			}
			cd = fci.queryAccountStatus(pledgeAccount,this.ccy,this.serial_no,businessTyep,"网银","网银");
 		}
		String tmpStatus = (String)ESBInstance.getValue(cd, "RET_STATUS");
		String tmpMsg = (String)ESBInstance.getValue(cd, "RET_MSG");
		if ("S".equals(tmpStatus)) {
			recordCount = 1;
			if("0".equals(OCIConfig.getAS400EsbFlag())){
				this.ch_client_name = (String)ESBInstance.getValue(cd, "CH_CLIENT_NAME");//客户名
				tmpCertID = DataConvert.toString((String) ESBInstance.getValue(cd,"GLOBAL_ID"));
				tmpCertType = DataConvert.toString((String) ESBInstance.getValue(cd,"GLOBAL_TYPE"));
				this.mainFrameOrgID = (String)ESBInstance.getValue(cd, "OPEN_BRACH_NO");//开户机构
			}else{
				this.ch_client_name = (String)FCRESBInstance.getValue(cd, "ACCT_NAME");//客户名
				tmpCertID = DataConvert.toString((String) FCRESBInstance.getValue(cd,"GLOBAL_ID"));
				tmpCertType = DataConvert.toString((String) FCRESBInstance.getValue(cd,"GLOBAL_TYPE"));
				this.mainFrameOrgID = (String)FCRESBInstance.getValue(cd, "BRANCH_ID");//开户机构
			}
			
			//发送交易，根据卡号查询主客户号
			//根据维护的主客户号查询客户证件信息，获取质押账号主客户的全局类型与编号，若从理财取得的不存在，便进行查询
			String tmpGlobalType = "";
			String tmpGlobalID = "";
			// The certificate read from ECIF by host customer number is preferred, and the one
			// from the account reply is used only when ECIF gives no complete pair.
			if((client_no!= null) && !"".equals(client_no)){
				cd= null;
				IndInfo ns = new IndInfo();
				ns.setQuery_status_code("100000");
				ns.setQuery_type("1010010000");
				ns.setMfCustomerID(client_no);
				ESBInstance ei = new ESBInstance();
				ei.BIZ_SEQ_NO = BIZ_SEQ_NO;
				cd = ei.queryCustomerFromECIF("1", "WLLoan", ns);
				tmpGlobalType = DataConvert.toString((String) ESBInstance.getValue(cd,"GLOBAL_TYPE"));
				tmpGlobalID = DataConvert.toString((String) ESBInstance.getValue(cd,"GLOBAL_ID"));
			}
			if(!("".equals(tmpGlobalType))&&!("".equals(tmpGlobalID))){
				this.global_type = tmpGlobalType;
				this.global_id = tmpGlobalID;
			}else{
				if(!("".equals(tmpCertType))&&!("".equals(tmpCertID))){
					this.global_type = tmpCertType;
					this.global_id = tmpCertID;
				}
			}
			
			//查信贷有无该客户
			if (!("".equals(this.global_type)) && !("".equals(this.global_id))) {
				this.global_type = CommonUnit.transCodeToRCPM("ESB","CertType", this.global_type);
				String tmpCustomer = DataConvert.toString(sqlca.getString(" select MFCustomerID from customer_info where CertType = '"
								+ StringEscapeUtils.escapeSql(this.global_type) + "' and CertID = '"+ StringEscapeUtils.escapeSql(this.global_id)+ "' order by customerid"));
				String CustomerID = DataConvert.toString(sqlca.getString(" select CustomerID from customer_info where CertType = '"
								+ StringEscapeUtils.escapeSql(this.global_type) + "' and CertID = '"+ StringEscapeUtils.escapeSql(this.global_id)+ "' order by customerid"));
				if("".equals(CustomerID)){
					this.sCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO", "CUSTOMERID", null);
				}else{
					this.client_no = tmpCustomer;
					this.sCustomerID = CustomerID;
				}
			} else {
				esbTransaction.constantsList.put("RET_STATUS", "F");
				esbTransaction.constantsList.put("RET_CODE", "602");
				esbTransaction.constantsList.put("RET_MSG", "未查询到客户有效证件");
				return false;
			}
			
			tmpBool = true;
			//判断客户为个人是否满18周岁
			if(("Ind01".equals(this.global_type)) && this.global_id != null){
				try {
					String tmpBirthday =this.global_id.substring(6, 10) + "/" + this.global_id.substring(10, 12) + "/" + this.global_id.substring(12, 14);
					String tmpSQL ="select  months_between(sysdate,to_date('" + StringEscapeUtils.escapeSql(tmpBirthday) + "','yyyy/mm/dd'))/12 as AGEIND from dual";
					String sAGE = sqlca.getString(tmpSQL);
					if(DataConvert.toDouble(sAGE) < 18){
						esbTransaction.constantsList.put("RET_STATUS", "F");
						esbTransaction.constantsList.put("RET_CODE", "601");
						esbTransaction.constantsList.put("RET_MSG", "贷款客户必须年满18周岁");
						tmpBool = false;	
					}
				}catch (Exception e) {
				}
			}
		} else {
			esbTransaction.constantsList.put("RET_STATUS", "F");
			esbTransaction.constantsList.put("RET_CODE", "601");
			esbTransaction.constantsList.put("RET_MSG", "根据卡号或账户查询客户基本信息:" + tmpMsg);
			tmpBool = false;
		}
		return tmpBool;
	}
	
	//将合同的实收印花税等信息记入变更日志
	public void dataBackUp(String sContractSerialNo){
		try{
			PreparedStatement tmpStmt = sqlca.conn.prepareStatement("select BC.CustomerID,BC.ActualStampTax,BP.OperateOrgID,BP.Currency,BP.DeductAccNo from Business_Contract BC,Business_PutOut BP where BC.SerialNo = ? and BP.CONTRACTSERIALNO = ? " +
							"and BC.ActualStampTax > 0");
			tmpStmt.setString(1, sContractSerialNo);
			tmpStmt.setString(2, sContractSerialNo);
			ResultSet tmpResult = tmpStmt.executeQuery();
			String sTodayAll = SystemConfig.getBusinessDate();
			if(tmpResult.next()) {
				String sGetSerialNo = DBFunction.getSerialNo("Business_Change_Log", "SerialNo", sqlca);
				PreparedStatement tmpInsertStmt = sqlca.conn.prepareStatement("insert into business_change_log (SerialNo,ObjectNo,ObjectType,ColName,OldValue,Status,NewValue,RelativeSerialNo,ChangeDate)values(?,?,?,?,?,?,?,?,?)");
				tmpInsertStmt.setString(1, sGetSerialNo);
				tmpInsertStmt.setString(2, sContractSerialNo);
				tmpInsertStmt.setString(3, "RushNetStampTax");
				tmpInsertStmt.setDouble(4, tmpResult.getDouble("ActualStampTax"));
				tmpInsertStmt.setString(5, tmpResult.getString("OperateOrgID"));
				tmpInsertStmt.setString(6, tmpResult.getString("Currency"));
				tmpInsertStmt.setString(7, tmpResult.getString("DeductAccNo"));
				tmpInsertStmt.setString(8, tmpResult.getString("CustomerID"));
				tmpInsertStmt.setString(9, sTodayAll);
				tmpInsertStmt.execute();
				tmpInsertStmt.close();
			}
			tmpResult.close();
			tmpStmt.close();
		}catch(Exception e) {
			
		}

	}
}
