/*
 * Issues a deposit-backed personal loan: executeImpawnLoan stores the request bean, database
 * transaction and ESB reply, then runs the insert steps and the accounting step in a fixed order.
 * For a new business, insertCustomer, insertInsurance and insertBusiness run in that order.
 * Otherwise only insertBusiness runs, adding a putout row under the contract serial taken from the
 * bean. The serial numbers held in fields are shared state: insertInsurance must fill the guaranty
 * serials before insertBusiness links them, and deleteMessage later removes rows by those same
 * fields. Each step reports failure by writing status, code and message into the ESB transaction's
 * constantsList; loanAccountWrite writes the success values.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.IndInfo;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.ECIFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.dc.eai.data.CompositeData;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * @abstract 发放个贷保证金贷款
 * 
 */
public class AgilityDepositLoanData {

	/**
	 * Sqlca, sAgilityBean and esbTransaction stay null until executeImpawnLoan assigns them, so it
	 * must be the entry point before any other public method here is called.
	 */
	Transaction Sqlca = null;
	/* 拷贝模块类 */
	CopyUnit copyUnit = null;
	/* ESB实例 */
	ESBInstance esbInstance = null;
	/* ESB交易 */
	ESBTransaction esbTransaction = null;
	/* 业务信息实体类 */
	AgilityDepositBean sAgilityBean = null;
	/* 处理流水号 */
	public String BIZ_SEQ_NO = "";
	/* 抵押品流水号 */
	private String guarantyID = "";
	/* Guaranty_Owner 流水号 */
	private String serialNoGO = "";
	/* 业务合同流水号 */
	private String serialNoBC = "";
	/* 担保合同流水号 */
	private String serialNoGC = "";
	/* 贷款出账流水号 */
	private String serialNoBP = "";
	/* insert、update数据表的动态SQL语句 */
	private String sSql = "";

	/**
	 * @abstract 发放保证金贷款
	 * @throws Exception
	 */
	public AgilityDepositLoanData() throws Exception {
		// The ESB instance is only used by insertCustomer, for the customer-detail query.
		esbInstance = new ESBInstance();
		/* 拷贝模块实例化 */
		copyUnit = new CopyUnit();
		esbInstance.BIZ_SEQ_NO = BIZ_SEQ_NO;

	}
//发放保证金贷款
	public void executeImpawnLoan(CompositeData compositeData,
			ESBTransaction esb, Transaction sqlca,
			AgilityDepositBean agilityDepositBean, boolean newBusiness)
			throws Exception {
		/* 参数赋值 */
		this.esbTransaction = esb;
		// Kept in fields because the insert, delete and accounting methods read these instead of
		// taking them as parameters.
		this.sAgilityBean = agilityDepositBean;
		this.Sqlca = sqlca;

		// Any exception escaping the steps below, including one thrown by loanAccountWrite or by
		// the month calculation in insertBusiness, lands in the catch at the end of this method.
		try {
			/* 合同流水号处理：新业务获取新流水号，否则从业务信息中获取 */
			if (newBusiness) 
				/* 获取新流水号 */
				serialNoBC = DBFunction.getSerialNo(
						"BUSINESS_CONTRACT", "SERIALNO", null);
			else 
				/* 利用原合同编号 */
				serialNoBC = sAgilityBean.getSContractSerialno();
			
			/* 出账业务流水号处理 */
			serialNoBP = DBFunction.getSerialNo("BUSINESS_PUTOUT",
					"SERIALNO", null);
			// Both serials are fixed before any insert, so deleteMessage can find the rows by them
			// even if a later step fails.
			System.out.println("SerialNoBC:" + serialNoBC + "  SerialNoBP:"
					+ serialNoBP);
		    // With auto-commit off, the inserts below stay pending until a step commits them or
		    // the failure paths roll them back.
		    sqlca.conn.setAutoCommit(false);
		
			/* 非新业务，不需要记入客户、担保合同 */
			if(!newBusiness){
				// Accounting runs only when the inserts returned true; on false the failing step
				// has already written its failure code, so only the rollback is left.
				if (insertBusiness(newBusiness)) {
					/* 贷款记账 */
					loanAccountWrite(newBusiness);
				} else {
					// Rolls back only work still pending; rows that insertCustomer committed
					// earlier are not undone here.
					sqlca.conn.rollback();
				}
			}else{
				/* 客户信息处理 */
				if (insertCustomer() && insertInsurance() && insertBusiness(newBusiness)) {
					/* 贷款记账 */
					loanAccountWrite(newBusiness);
				} else {
					sqlca.conn.rollback();
				}
			}
		
		} catch (Exception e) {
			// Auto-commit is switched back on before deleteMessage, so its deletes are not left
			// inside the rolled-back transaction.
			sqlca.conn.rollback();
			sqlca.conn.setAutoCommit(true);
			/* 删除新增记录 */
			deleteMessage(newBusiness);

			// The generic failure code written here overwrites any code that a step wrote before
			// the exception.
			esbTransactionPut(esb, "\u6570\u636e\u4fdd\u5b58\u51fa\u9519", "F", "000501");
			e.printStackTrace();
		}
	}

	/**
	 * @abstract 保存客户信息
	 * @return 返回成功或者失败
	 * @throws Exception
	 */
	public boolean insertCustomer() throws Exception {

		// Starts false and becomes true only after every part of the method completes, so an early
		// return or an exception reports failure.
		boolean flag = false;
		ASResultSet rs = null;
		try {
			System.out.println("CustomerID\uff1a"+sAgilityBean.getSCustomerID());
			// The id is escaped before being placed in the query, so a quote in it is doubled
			// rather than ending the literal.
			String sQuery = "select 1 from customer_info where customerid = '"
					+ StringEscapeUtils.escapeSql(sAgilityBean.getSCustomerID()) + "'";
			rs = Sqlca.getASResultSet(sQuery);
			/* 新增客户信息 */
			if (!rs.next()) {

				// One set of token/value pairs serves all three customer inserts; escapeValues
				// escapes every value in place before use.
				String[][] data = escapeValues(new String[][] {
						{ "#CustomerID#", sAgilityBean.getSCustomerID() },
						{ "#CustomerName#", sAgilityBean.getSCustomerName() },
						{ "#CertType#", sAgilityBean.getSGlobaltype() },
						{ "#CertID#", sAgilityBean.getSGlobalId() },
						{ "#MFCustomerID#", sAgilityBean.getSClientNo() },
						{ "#orgID#", sAgilityBean.getSOrgID() },
						{ "#DealDate#", sAgilityBean.getSDealDate() },
						{ "#UserID#", sAgilityBean.getSUserID() },
						{ "#Remark#", sAgilityBean.getSRemark() },
						{ "#Mobile#", sAgilityBean.getSMobile() } });

				/* Customer_Info 客户基本信息表 */
				sSql = copyUnit.formatInsert(
						AgilityLoanCodeArray.Customer_Info, "Customer_Info");
				System.out.println("\u63d2\u5165Customer_Info\uff1a"
						+ copyUnit.pretreatConstant(sSql, data));
				// The statement is rebuilt from the template and data for execution after the same
				// call built it for the log line.
				Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));

				/* Customer_Belong 客户归属表 */
				sSql = copyUnit.formatInsert(
						AgilityLoanCodeArray.Customer_Belong,
						"Customer_Belong");
				System.out.println("\u63d2\u5165Customer_Belong\uff1a"
						+ copyUnit.pretreatConstant(sSql, data));
				Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));

				/* Ind_Info 个人基本信息表 */
				sSql = copyUnit.formatInsert(
						AgilityLoanCodeArray.Ind_Info, "Ind_Info");
				System.out.println("\u63d2\u5165Ind_Info\uff1a"
						+ copyUnit.pretreatConstant(sSql, data));
				Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));
				// Commits the three customer rows at once, so they stay even if a later step rolls
				// back; deleteMessage never removes them.
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(false);
			}
			// Reached whether or not the customer already existed, since the lookup result set is
			// opened in both cases.
			if (rs != null) {
				rs.close();
			}
			/* 查询客户详细信息 */

			if (sAgilityBean.getSClientNo() != null
					&& !"".equals(sAgilityBean.getSClientNo())) {

				 System.out.println("--------\u66f4\u65b0\u5ba2\u6237\u8be6\u7ec6\u4fe1\u606f\u5f00\u59cb--------");
				IndInfo sIndInfo = new IndInfo();
				// The status code and query type literals are passed as given to the ECIF query.
				sIndInfo.setQuery_status_code("100000");
				/* 查询类型 */
				sIndInfo.setQuery_type("1010010000");
				sIndInfo.setMfCustomerID(sAgilityBean.getSClientNo());
				CompositeData queryData = esbInstance
						.queryCustomerFromECIF("1", "WLLoan", sIndInfo);
				// RET_STATUS and RET_MSG are read from the ECIF reply; any status other than "S",
				// including null, is treated as failure.
				String ret_status = (String) ESBInstance.getValue(queryData,
						"RET_STATUS");
				String ret_msg = (String) ESBInstance.getValue(queryData,
						"RET_MSG");
				// For a failed lookup the ECIF message is appended to the fixed prefix, so the
				// caller sees why it failed.
				if (!"S".equals(ret_status)) {
					esbTransactionPut(esbTransaction, "\u67e5\u8be2\u5ba2\u6237\u8be6\u7ec6\u4fe1\u606f\u5931\u8d25\uff0c"+ret_msg, "F",
							"000502");
					return false;
				}
				// dealECIF writes the queried details for this customer through the same Sqlca, so
				// they share the current transaction.
				ECIFTools ecifTool = new ECIFTools();
				ecifTool.dealECIF(sAgilityBean.getSCustomerID(),
						queryData, Sqlca);
				System.out.println("--------\u66f4\u65b0\u5ba2\u6237\u8be6\u7ec6\u4fe1\u606f\u7ed3\u675f--------");
			}

			// The detail refresh is skipped when the client number is null or empty, and the
			// customer step still succeeds.
			flag = true;
		} catch (Exception e) {
			// Catches failures from both the customer inserts and the ECIF refresh, leaving flag
			// false.
			esbTransactionPut(esbTransaction, "\u4fdd\u5b58\u5ba2\u6237\u4fe1\u606f\u51fa\u9519", "F", "000503");
			if (rs != null) {
				rs.close();
			}
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @abstract 保存抵押担保信息
	 * @return 返回成功或者失败
	 * @throws Exception
	 */
	public boolean insertInsurance() throws Exception {

		// Unlike insertCustomer, this starts true and is cleared only by the catch.
		boolean flag = true;

		try {

			System.out.println("---------------------\u5904\u7406\u62c5\u4fdd\u4fe1\u606f\u5f00\u59cb---------------------");
			/* 抵押品流水号处理 */
			guarantyID = DBFunction.getSerialNo("GUARANTY_INFO",
					"GUARANTYID", null);
			/* Guaranty_Owner 流水号 */
			serialNoGO = DBFunction.getSerialNo("GUARANTY_OWNER",
					"SERIALNO", null);
			/* 担保合同流水号 */
			serialNoGC = DBFunction.getSerialNo("GUARANTY_CONTRACT",
					"SERIALNO", null);
			// The three new serials are stored in fields, because insertBusiness links to
			// serialNoGC and guarantyID and deleteMessage removes rows by all three.
			System.out.println("GuarantyID:" + guarantyID + "  SerialNoGO:"
					+ serialNoGO + "  SerialNoGC:" + serialNoGC);
			// The contract serial serialNoBC must already be set by executeImpawnLoan, since it is
			// one of the substituted values.
			String[][] data = escapeValues(new String[][] {
					{ "#RightID#", sAgilityBean.getSRightID() },
					{ "#DATE2#", sAgilityBean.getSDate2() },
					{ "#DATE1#", sAgilityBean.getSAcctOpenDate() },
					{ "#ccy#", sAgilityBean.getSCcy() },
					{ "#SerialNoGC#", serialNoGC },
					{ "#SerialNoBC#", serialNoBC },
					{ "#actual_bal#", String.valueOf(sAgilityBean.getSActualBal()) },
					{ "#GuarantyID#", guarantyID },
					{ "#serialNoGO#", serialNoGO },
					{ "#Attribute3#", sAgilityBean.getSDrawType() },
					{ "#CustomerName#", sAgilityBean.getSCustomerName() },
					{ "#CustomerID#", sAgilityBean.getSCustomerID() },
					{ "#CertType#", sAgilityBean.getSGlobaltype() },
					{ "#CertID#", sAgilityBean.getSGlobalId() },
					{ "#BusinessKind#", sAgilityBean.getSBusinessKind() },
					{ "#DepositSerialno#", sAgilityBean.getSDepostitSerialNo() },
					{ "#orgID#", sAgilityBean.getSOrgID() },
					{ "#DealDate#", sAgilityBean.getSDealDate() },
					{ "#UserID#", sAgilityBean.getSUserID() },
					{ "#Remark#", sAgilityBean.getSRemark() } });

			/* Guaranty_Info 抵押品基本信息表 */
			sSql = copyUnit.formatInsert(
					AgilityLoanCodeArray.Guaranty_Info, "Guaranty_Info");
			System.out.println("\u63d2\u5165Guaranty_Info\uff1a" + copyUnit.pretreatConstant(sSql, data));
			// The collateral row is written before its owner row and the guarantee contract, all
			// in the open transaction.
			Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));

			/* Guaranty_Owner */
			sSql = copyUnit.formatInsert(
					AgilityLoanCodeArray.Guaranty_Owner, "Guaranty_Owner");
			System.out.println("\u63d2\u5165Guaranty_Owner\uff1a"
					+ copyUnit.pretreatConstant(sSql, data));
			Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));
			/* 担保合同 */
			sSql = "insert into Guaranty_Contract(SERIALNO, VOUCHTYPE, CONTRACTSTATUS,CONTRACTNO) "
					+ "values('" + StringEscapeUtils.escapeSql(serialNoGC) + "','010010','020','"+
					StringEscapeUtils.escapeSql(guarantyID) + "')";
			// The guarantee contract's CONTRACTNO holds the collateral id, tying the two records
			// together.
			Sqlca.executeSQL(sSql);
			System.out.println("----------------\u5904\u7406\u62c5\u4fdd\u4fe1\u606f\u7ed3\u675f----------------");
		} catch (Exception e) {
			// flag is set false after the failure code is written, so executeImpawnLoan skips
			// insertBusiness and rolls back.
			esbTransactionPut(esbTransaction, "\u4fdd\u5b58\u62c5\u4fdd\u4fe1\u606f\u51fa\u9519", "F", "000504");
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @abstract 保存业务合同信息
	 * @return 返回成功或者失败
	 * @throws Exception
	 */
	public boolean insertBusiness(boolean newBusiness) throws Exception {

		// The rate mode, float type and float are constants, so the executed rate depends only on
		// the base rate lookup and the bean's execute rate.
		String sRateMode = "02";
		String sRateFloatType = "01";

		String currency = "";
		String sChargeParam = "";
		String sDrawingEmpId = "";
		double businessSum = 0;
		boolean flag = true;
		// Stored as a token value; String.valueOf(0.0) gives "0.0".
		double sRateFloat = 0.0;
		/* 贷款期限 */
		int loanTerm = DateTools.getMonths(sAgilityBean.getSDealDate(),
				sAgilityBean.getSMaturityDate());

		// loanTerm is computed above this try, so an exception from getMonths is not turned into
		// this method's failure code; it reaches executeImpawnLoan's catch instead.
		try {
			System.out
					.println("--------------------\u5904\u7406\u5408\u540c\u3001\u51fa\u8d26\u4fe1\u606f\u5f00\u59cb--------------------");
			/* 扣款账号 */
			String sDeductAcctNo = sAgilityBean.getSDeductAcctNo();
			/* 发放日期 */
			String issueDate =  sAgilityBean.getSDealDate();
			/* 到期日期 */
			String maturityDate = sAgilityBean.getSMaturityDate();
			/* 获得基准利率 */
			String sBaseRate = String.valueOf(InterestRateConfig
					.getBaseRateVaue("010", loanTerm));

			/* 获得执行利率 */
			double sBusinessRate = CalInterest.getExecuteRate(sRateMode,
					sRateFloatType, sRateFloat, Double.parseDouble(sBaseRate),
					sAgilityBean.getSExecuteRate());
			/* 参数赋值 */
			String[][] data = escapeValues(new String[][] {
					{ "#CustomerID#", sAgilityBean.getSCustomerID() },
					{ "#serialNoBC#", serialNoBC },
					{ "#serialNoBP#", serialNoBP },
					{ "#CustomerName#", sAgilityBean.getSCustomerName() },
					{ "#CertType#", sAgilityBean.getSGlobaltype() },
					{ "#CertID#", sAgilityBean.getSGlobalId() },
					{ "#maturity_date#", maturityDate },
					{ "#amt#", String.valueOf(sAgilityBean.getSAmt()) },
					{ "#DEDUCTACCNO#", sDeductAcctNo },
					{ "#RateMode#", sRateMode }, { "#RateFloatType#", sRateFloatType },
					{ "#RateFloat#", String.valueOf(sRateFloat) },
					{ "#BaseRate#", sBaseRate },
					{ "#LoanTerm#", String.valueOf(loanTerm) },
					{ "#BusinessRate#", String.valueOf(sBusinessRate) },
					{ "#orgID#", sAgilityBean.getSOrgID() },
					{ "#DealDate#", sAgilityBean.getSDealDate() },
					{ "#Purpose#", sAgilityBean.getSPurpose() },
					{ "#OtherPurpose#", sAgilityBean.getSOtherPurpose() },
					{ "#UserID#", sAgilityBean.getSUserID() },
					{ "#Remark#", sAgilityBean.getSRemark() },
					{ "#BusinessChannel#", sAgilityBean.getSBusinessChannel() },
					{ "#ContractAmt#", String.valueOf(sAgilityBean.getSActualBal()) },
					{ "#LimitSum#", String.valueOf(sAgilityBean.getSLimitAmt()) },
					{ "#ArtificialNo#", sAgilityBean.getSArtificialno() },
					{ "#PAYMENTCARDID#", sDeductAcctNo } });

			// Only a new business gets a contract row and its two link rows; an existing contract
			// just receives another putout row below.
			if (newBusiness) {
				/* Business_Contract 合同信息表 */
				sSql = copyUnit.formatInsert(AgilityLoanCodeArray.Business_Contract,
						"Business_Contract");
				System.out.println("\u63d2\u5165Business_Contract\u3010\u5408\u540c\u8868\u3011\uff1a"
						+ copyUnit.pretreatConstant(sSql, data));
				Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));

				// Links the business contract to the guarantee contract that insertInsurance
				// created, so that method must have run first.
				sSql = "insert into Contract_Relative(serialno, objecttype, objectno) values('"
						+ StringEscapeUtils.escapeSql(serialNoBC) + "','GuarantyContract','"+StringEscapeUtils.escapeSql(serialNoGC)+"')";
				System.out.println("\u751f\u6210Contract_Realtive\uff1a" + sSql);
				Sqlca.executeSQL(sSql);

				/* 合同与担保抵押关联表 */
				sSql = "insert into Guaranty_Relative(contractno,guarantyid, objecttype, objectno,channel,status) values('"
						+ StringEscapeUtils.escapeSql(serialNoGC) + "','"+StringEscapeUtils.escapeSql(guarantyID)+"','CBContractApply','"
						+ StringEscapeUtils.escapeSql(serialNoBC) + "','NEW','01')";
				System.out.println("\u63d2\u5165Guaranty_relative\u5efa\u7acb\u5408\u540c\u4e0e\u62c5\u4fdd\u5173\u8054\uff1a"
						+ sSql);
				// Records the guarantee contract, collateral and business contract together;
				// deleteMessage removes this row by serialNoBC and object type.
				Sqlca.executeSQL(sSql);
				
			}
			
			/* Business_Putout 出账基本信息表 */
			sSql = copyUnit.formatInsert(AgilityLoanCodeArray.Business_Putout,
					"Business_Putout");
			System.out.println("\u63d2\u5165Business_Putout\uff1a"
					+ copyUnit.pretreatConstant(sSql, data));
			// The putout row is written in both branches under serialNoBP, the key that
			// loanAccountWrite later passes to accounting.
			Sqlca.executeSQL(copyUnit.pretreatConstant(sSql, data));

		} catch (Exception e) {
			// A failure in any insert above leaves earlier inserts pending; executeImpawnLoan
			// rolls them back when flag is false.
			esbTransactionPut(esbTransaction, "\u4fdd\u5b58\u4e1a\u52a1\u4fe1\u606f\u51fa\u9519", "F", "000505");
			flag = false;
			e.printStackTrace();
		}
		System.out
				.println("--------------------\u5904\u7406\u5408\u540c\u3001\u51fa\u8d26\u4fe1\u606f\u7ed3\u675f--------------------");
		return flag;
	}

	/**
	 * @abstract 删除记录
	 * @throws Exception
	 */
	public void deleteMessage(boolean newBusiness) throws Exception {
		// The delete order mirrors the inserts but does not touch the customer tables.
		sSql = "";

		// Guaranty and contract rows exist only for a new business, so an existing contract is
		// left intact.
		if (newBusiness) {
			sSql = " delete from Guaranty_Info where GuarantyID = '"+StringEscapeUtils.escapeSql(guarantyID)+"'";
			Sqlca.executeSQL(sSql);
			sSql = " delete from Guaranty_Contract where SerialNo = '"+StringEscapeUtils.escapeSql(serialNoGC)+"'";
			Sqlca.executeSQL(sSql);
			sSql = " delete from Guaranty_Owner where SerialNo = '"+StringEscapeUtils.escapeSql(serialNoGO)+"'";
			Sqlca.executeSQL(sSql);
			sSql = " delete from Guaranty_Relative where ObjectNo = '"+StringEscapeUtils.escapeSql(serialNoBC)+"' and ObjectType = 'CBContractApply'";
			Sqlca.executeSQL(sSql);
			sSql = " delete from Contract_Relative where Serialno = '"+StringEscapeUtils.escapeSql(serialNoBC)+"' and ObjectType = 'GuarantyContract' and ObjectNo='"+StringEscapeUtils.escapeSql(serialNoGC)+"'";
			Sqlca.executeSQL(sSql);
			sSql = " delete from Business_Contract where SerialNo = '"+StringEscapeUtils.escapeSql(serialNoBC)+"'";
			Sqlca.executeSQL(sSql);
		}

		// The putout row is removed in every case, since both paths insert one.
		sSql = " delete from Business_Putout where SerialNo = '"+StringEscapeUtils.escapeSql(serialNoBP)+"'";
		Sqlca.executeSQL(sSql);
		// Commits the deletes.
		Sqlca.conn.commit();
	}

	/**
	 * @abstract 贷款记账处理
	 * @param newBusiness
	 * @throws Exception
	 */
	public void loanAccountWrite(boolean newBusiness) throws Exception {

		// Commits every pending insert before accounting runs, so a later accounting failure is
		// undone by deleteMessage rather than by rollback.
		Sqlca.conn.commit();
		Sqlca.conn.setAutoCommit(false);
					
		// Accounting is keyed by the putout serial and runs through the same Sqlca.
		LoanAccountWrite una = new LoanAccountWrite();
		/* 发送交易，记账处理 */
		String sReturn = una.loanAccountWrite(serialNoBP, Sqlca);
		// The stamp tax is read from the contract row for serialNoBC before the result is checked,
		// but it is only returned on success.
		String stampTax = DataConvert.toString(Sqlca.getDouble("select actualstamptax from business_contract where serialno='"+StringEscapeUtils.escapeSql(serialNoBC)+"'"));
		// Expects "status@message"; a null result, or one that does not split into exactly two
		// parts, is handled as a failed accounting call.
		if (sReturn != null && sReturn.split("@").length == 2) {
			// Trailing empty parts are dropped by split, so "F@" yields one part and takes the
			// outer else branch, while "F@bad" reaches the inner else with message "bad".
			if ("S".equals(sReturn.split("@")[0])) {
				System.out.println("\u53d1\u9001\u4ea4\u6613\uff0c\u8bb0\u8d26\u6210\u529f");
				// Commits whatever the accounting call left pending on this connection.
				Sqlca.conn.commit();
				// The putout serial is returned as the loan account number alongside the amounts.
				esbTransaction.constantsList
						.put("RET_STATUS", "S");
				esbTransaction.constantsList.put("RET_CODE", "000000");
				esbTransaction.constantsList.put("RET_MSG", "\u4ea4\u6613\u6210\u529f");
				esbTransaction.constantsList.put("LOAN_ACCT_NO", serialNoBP);
				// The currency sent back is fixed here and is not read from the bean.
				esbTransaction.constantsList.put("CCY", "RMB");
				/* 放款信息(放款金额、利率、印花税) */
				esbTransaction.constantsList.put("LOAN_AMT", String.valueOf(sAgilityBean
						.getSAmt()));
				esbTransaction.constantsList.put("LOAN_INT_RATE", String.valueOf(sAgilityBean
						.getSExecuteRate()));
				/* 实际印花税 */
				esbTransaction.constantsList.put("STAMP_TAX_AMT", String.valueOf(stampTax));
			} else {
				// Rolls back pending work, then removes the committed inserts through
				// deleteMessage.
				Sqlca.conn.rollback();
				Sqlca.conn.setAutoCommit(true);
				deleteMessage(newBusiness);

				// The second part of the reply becomes the message, e.g. "F@no funds" gives "no
				// funds".
				esbTransactionPut(esbTransaction, sReturn.split("@")[1], "F",
						"000506");
			}
		} else {
			// Covers a null reply and any reply that splits into other than two parts, e.g. "S" or
			// "a@b@c".
			Sqlca.conn.rollback();
			Sqlca.conn.setAutoCommit(true);
			deleteMessage(newBusiness);

			// Uses the same failure code as a refused accounting call but a fixed message.
			esbTransactionPut(esbTransaction, "loan accounting returned no valid result", "F",
					"000506");
		}
	}

	/**
	 * @abstract 赋值给交易实体类
	 * @param ESBTransaction
	 * @param BusinessMessage
	 *            信息描述
	 * @param BusinessStatus
	 *            交易状态
	 * @param BusinessCode
	 *            交易代码
	 */
	public void esbTransactionPut(ESBTransaction ESBTransaction,
			String BusinessMessage, String BusinessStatus, String BusinessCode) {
		// Writes the same three keys that the success path in loanAccountWrite fills.
		ESBTransaction.constantsList.put("RET_STATUS", BusinessStatus);
		ESBTransaction.constantsList.put("RET_CODE", BusinessCode);
		ESBTransaction.constantsList.put("RET_MSG", BusinessMessage);
	}

	/**
	 * Escapes the value column in place and returns the same array; a value like O'Brien becomes
	 * O''Brien.
	 */
	private static String[][] escapeValues(String[][] data) {
		for (int i = 0; i < data.length; i++) {
			// Only index 1 is escaped; the #Token# keys are left as written.
			data[i][1] = StringEscapeUtils.escapeSql(data[i][1]);
		}
		return data;
	}

}
