/*
 * Accepts a pledge application for a wealth-management product from an ESB message, checks it
 * against the customer's records, and on success writes the pledge records. getDataClause reads
 * and quote-escapes the request fields into instance fields, rejects missing values, and copies
 * them into a parameter map. It then queries the customer, the customer's contract of business
 * type 1140140, that contract's freeze flag, existing pledges and a configured amount limit. Each
 * rejection is thrown as an Exception whose message the catch block reports with status F and code
 * 9999. When all checks pass it reports S/0000 and calls InsertGuarantyInfo with the parameter
 * map.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 理财产品申请.理财产品债权开户
 * 输入参数
 * PRODUCT_NO	产品编号
 * PRODUCT_TYPE	产品类型
 * MATURITY_DATE	到期日
 * AMT	金额
 * GLOBAL_TYPE	证件类型
 * GLOBAL_ID	证件号码
 * CLIENT_NAME	客户姓名
 * CLIENT_TYPE	客户类型
 * ACCOUNT_NO	账号
 * STATUS	保险备注
 * ACCT_OPEN_BRANCH_ID	开卡行号
 * ESTABLISH_DATE	开户日期
 *
 */
public class QueryFinancialApply implements IExecuteUnit {

	/**
	 * These fields are overwritten from each request in getDataClause; fields never assigned there
	 * keep their initial value, so FinancialName always reaches the map as an empty string.
	 */
	private String sSaleManager = "";
	private String sInputChannel = "";
	private String sCurInputUser = ""; // 当前处理用户
	private String sChannel = ""; // 渠道
	private String sInputType = "";
	private String sCertType = ""; // 证件类型
	private String sCertID = ""; // 证件号码
	private String sOwner = ""; // 申请人
	private String sBusinessType = ""; // 业务类型
	private String sSubBusinessType = ""; // 业务品种
	private String sOCCurFlow = ""; // 业务状态
	private String sInputDateMin = ""; // 受理日期起始
	private String sInputDateMax = ""; // 受理日期终止

	private String sSaleChannel = ""; // 营销渠道
	private String sInputUser = ""; // 信贷员
	private String sCustomerName = ""; // 客户名称
	private String sObjectType = ""; // 对象类型
	private String sFinancialNo = "";// 产品编号
	private String sFinancialName = "";// 产品名称
	private String sEndDate = "";// 到期日
	private String sOwnerType = "";// 客户类型
	private String sInsurRemark = "";// 保险备注
	private String sProductId = "";// 产品类型
	private String sAccountNo = "";// 账号
	private String sBuildTime = "";// 开户日期
	private String sBuildBankId = "";// 开卡行号
	private double sBusinessSum = 0;// 金额
	private int sPage = 0;
	private int sCount = 0;
	private String sFlag = "";

	public CompositeData execute(CompositeData compositeData,
			ESBTransaction esbTransaction, Transaction transaction)
			throws Exception {
		// 处理逻辑
		Map map = getDataClause(compositeData, esbTransaction, transaction);
		return esbTransaction.getResponseCompositeData(map,
				transaction.conn);
	}

	/**
	 * 入库字符串原样返回
	 */
	public String myTrans(String item) {
		return item;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String item) {
		// Doubles every single quote so a value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null stays null.
		return item == null ? null : item.replace("'", "''");
	}

	// 设置系统返回码
	public void esbTransactionPut(ESBTransaction esbTransaction,
			String RET_MSG, String RET_STATUS, String RET_CODE) {
		esbTransaction.constantsList.put("RET_MSG", RET_MSG);
		esbTransaction.constantsList.put("RET_STATUS", RET_STATUS);
		esbTransaction.constantsList.put("RET_CODE", RET_CODE);
	}

	public Map getDataClause(CompositeData compositeData,
			ESBTransaction esbTransaction, Transaction transaction)
			throws Exception {
		// Never reassigned, so getDataClause returns null and execute passes null to
		// getResponseCompositeData; the outcome is reported through constantsList.
		Map map = null;
		Map paramMap = new HashMap();
		// 获取报文数据
		sFinancialNo = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "PRODUCT_NO")));
		sProductId = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "PRODUCT_TYPE")));
		sEndDate = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "MATURITY_DATE")));
		Object oBusinessSum = ESBInstance.getValue(compositeData, "AMT");
		// AMT must arrive as a Double. If it is absent it becomes 0 and is rejected below. A value
		// of another type throws ClassCastException here, before the try block, so it leaves
		// execute instead of becoming a 9999 return code.
		sBusinessSum = oBusinessSum == null ? 0 : (Double) oBusinessSum;
		sCertType = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "GLOBAL_TYPE")));
		sCertID = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "GLOBAL_ID")));
		sCustomerName = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "CLIENT_NAME")));
		sOwnerType = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "CLIENT_TYPE")));
		sAccountNo = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "ACCOUNT_NO")));
		sInsurRemark = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "STATUS")));
		sBuildBankId = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "ACCT_OPEN_BRANCH_ID")));
		sBuildTime = escapeSql(DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "ESTABLISH_DATE")));

		System.out.println("sFinancialNo=" + sFinancialNo + ";sBusinessSum="
				+ sBusinessSum);

		try {
			// Checks run in this order, and only the first failing one's message reaches RET_MSG
			// through the catch block. Customer name, client type, status, product type and
			// opening date are not required.
			if ("".equals(sFinancialNo)) {
				throw new Exception("理财产品编码不能为空");
			} else if ("".equals(sEndDate)) {
				throw new Exception("到期日不能为空");
			} else if (sBusinessSum == 0) {
				throw new Exception("金额不能为0或为空");
			} else if ("".equals(sCertID)) {
				throw new Exception("证件号码不能为空");
			} else if ("".equals(sCertType)) {
				throw new Exception("证件类型不能为空");
			} else if ("".equals(sAccountNo)) {
				throw new Exception("结算帐号不能为空");
			} else if ("".equals(sBuildBankId)) {
				throw new Exception("开卡行号不能为空");
			}

			// Most values were escaped when read, so InsertGuarantyInfo concatenates them into SQL
			// as they are. BusinessSum is autoboxed to Double, which the cast in
			// InsertGuarantyInfo relies on.
			paramMap.put("FinancialNo", sFinancialNo);
			paramMap.put("FinancialName", sFinancialName);
			paramMap.put("BusinessSum", sBusinessSum);
			paramMap.put("CertType", sCertType);
			paramMap.put("CertID", sCertID);
			paramMap.put("CustomerName", sCustomerName);
			paramMap.put("OwnerType", sOwnerType);
			paramMap.put("AccountNo", sAccountNo);
			paramMap.put("EndDate", sEndDate);
			paramMap.put("InsurRemark", sInsurRemark);
			paramMap.put("ProductId", sProductId);
			paramMap.put("BuildBankId", sBuildBankId);
			paramMap.put("BuildTime", sBuildTime);

			// The customer is found by certificate number and type, both escaped when read.
			String sCustomerID = transaction
					.getString("select customerid from ind_info where certid='"
							+ sCertID + "' and certtype='" + sCertType + "'");

			String sContractNo = DataConvert.toString(transaction
					.getString("select serialno from business_contract where customerid='"
							+ escapeSql(sCustomerID) + "' and businesstype='1140140'"));

			// Reads freezeflag of that contract only when it is linked through business_apply and
			// apply_relative to a CBCreditApply object. The checks below treat an empty value as a
			// missing credit link and accept only 1.
			String sRelativeSerialNo = DataConvert
					.toString(transaction
							.getString("select bc.freezeflag from business_contract bc,business_apply ba,apply_relative ar where bc.relativeserialno=ba.serialno and bc.businesstype='1140140' and ba.serialno=ar.objectno and ar.objecttype='CBCreditApply' and bc.serialno='"
									+ escapeSql(sContractNo) + "'"));

			// Yields "1" when the product number is already the deposit serial of a guaranty whose
			// gold application has status 0, 1 or 3.
			String sStatusflag = transaction
							.getString("select 1 from guaranty_info gi,guaranty_relative gr,guaranty_contract gc,guaranty_gold_apply gga where gi.guarantyid=gr.guarantyid and gr.contractno=gc.serialno and gi.guarantyid=gga.guarantyid and gga.status in('0','1','3') and gi.depositserialno='"
									+ sFinancialNo + "'");

			// Employee type 010 is rejected below as self-employed.
			String sEmployeeType = transaction
							.getString("select ii.employeetype from ind_info ii where ii.certid='"
									+ sCertID
									+ "' and ii.certtype='"
									+ sCertType
									+ "'");

			// The limit is attribute1 of code_library entry FinancialSumLimit/0010. It is compared
			// with the contract's existing sum plus the new amount: with limit 500000, existing
			// sum 300000 and a new amount of 250000, the total is 550000 and the request is
			// rejected.
			double dFinancialSumLimit = DataConvert
					.toDouble(transaction
							.getString("select attribute1 from code_library  where codeno='FinancialSumLimit' and itemno='0010'"));

			// Sums changesum over the contract's type 030160 applications in status 1 or 3; status
			// 0 applications are not counted.
			double dFinancialSum = DataConvert
					.toDouble(transaction
							.getString("SELECT sum(changesum) from guaranty_gold_apply where contractserialno='"
									+ escapeSql(sContractNo)
									+ "' and guarantytype='030160' and status in ('1','3')"));
			// ContractNo and CustomerID come from the database, so they are escaped here before
			// InsertGuarantyInfo writes them into SQL.
			paramMap.put("ContractNo", escapeSql(sContractNo));
			paramMap.put("CustomerID", escapeSql(sCustomerID));
			System.out
					.println("-----------------------------------------------------------");
			System.out.println("customerid=" + sCustomerID);
			System.out.println("ContractNo=" + sContractNo);
			System.out
					.println("-----------------------------------------------------------");
			// Business rules are checked in a fixed order: self-employed, over limit, no credit
			// link, contract flag other than 1, product already pledged. The first match is
			// reported.
			if ("010".equals(sEmployeeType)) {// 010 为自雇人士
				throw new Exception("该客户是自雇人士，不能质押理财产品！");
			} else if (dFinancialSum + sBusinessSum > dFinancialSumLimit) {
				throw new Exception("该申请金额超过理财质押申请金额上限，不能通过！");
			} else if ("".equals(sRelativeSerialNo)) {
				throw new Exception("该客户名下金领通合同未通过二阶授信，无法提交质押申请");
			} else if (!"1".equals(sRelativeSerialNo)
					&& !"".equals(sRelativeSerialNo)) {
				throw new Exception("该客户名下金领通合同状态异常，无法提交质押申请");
			} else if ("1".equals(sStatusflag)) {
				throw new Exception("该理财产品已经被质押，请勿重复选择");
			} else {
				// 查询重复发起
				double dstatus = transaction
						.getDouble("select count(1) from guaranty_gold_apply gga where gga.acctno='"
								+ sAccountNo
								+ "' and gga.rightid='"
								+ sFinancialNo
								+ "' and gga.guarantytype='030160' and gga.status in('0','1') ");
				if (dstatus > 0) {
					throw new Exception("帐号:" + sAccountNo + "序号:"
							+ sFinancialNo + " 状态为已受理不能重复受理");
				}
			}

			// Counts guaranty_info rows of type 030160 with Attribute5 01 whose Attribute2 equals
			// the product type and whose DepositSerialNo equals the product number.
			double dresult = transaction
					.getDouble("select count(1) from GUARANTY_INFO where guarantytype='030160' and Attribute5='01' and  Attribute2='"
							+ sProductId
							+ "'  and DepositSerialNo='"
							+ sFinancialNo + "'");
			if (dresult > 0) {
				throw new Exception("帐号:" + sAccountNo + "序号:" + sFinancialNo
						+ " 状态为已质押不能重复质押");
			}
			// Success codes are set before the inserts run. If any insert throws, the catch block
			// overwrites them with F/9999 and the exception message.
			esbTransactionPut(esbTransaction, "质押受理成功", "S", "0000");
			InsertGuarantyInfo(paramMap, transaction);

		} catch (Exception e) {
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "9999");
		}
		return map;
	}

	/**
	 * 在这里插入GuarantyInfo,GuarantyRelative,GuarantyOwner,GuarantyContract,
	 * guaranty_gold_apply
	 * 
	 * @param item
	 *            申请信息
	 * @throws Exception
	 */
	public void InsertGuarantyInfo(Map item, Transaction thx) throws Exception {
		// Reads the values from the map and draws new serial numbers for guaranty_info,
		// guaranty_gold_apply, guaranty_owner and guaranty_contract from DBFunction.getSerialNo.
		// It writes one row to each of those tables plus guaranty_relative, all through thx.
		System.out.println("------------------插入数据开始-----------------");
		// 取得申请信息
		String sFinancialNo = DataConvert.toString((String) item
				.get("FinancialNo"));
		double sBusinessSum = (Double) item.get("BusinessSum");
		String sCertType = DataConvert
				.toString((String) item.get("CertType"));
		String sCertID = DataConvert.toString((String) item.get("CertID"));
		String sGuarantyName = DataConvert.toString((String) item
				.get("CustomerName"));

		String sOwnerType = DataConvert.toString((String) item
				.get("OwnerType"));
		String sGuarantyID = DBFunction.getSerialNo("Guaranty_info",
				"GuarantyID", thx);
		System.out.println("sGuarantyID=" + sGuarantyID);
		String sAccountNo = DataConvert
				.toString((String) item.get("AccountNo"));
		String sEndDate = DataConvert.toString((String) item.get("EndDate"));
		String sContractNo = DataConvert.toString((String) item
				.get("ContractNo"));
		String sBuildTime = DataConvert.toString((String) item
				.get("BuildTime"));// 开卡日期
		String sInsurRemark = DataConvert.toString((String) item
				.get("InsurRemark"));// 保险备注
		String sProductId = DataConvert.toString((String) item
				.get("ProductId"));// 产品类型
		String sCustomerID = DataConvert.toString((String) item
				.get("CustomerID"));
		String sBuildBankId = DataConvert.toString((String) item
				.get("BuildBankId"));

		String sSerialNoApply = DBFunction.getSerialNo("guaranty_gold_apply",
				"SerialNo", thx);

		String sowner = DBFunction.getSerialNo("guaranty_owner", "SerialNo",
				thx);
		String scontracts = DBFunction.getSerialNo("guaranty_contract",
				"SerialNo", thx);
		// The business date from SystemConfig, not the clock, becomes the input date of both the
		// guaranty and the gold application.
		String sBusinessDate = SystemConfig.getBusinessDate(thx.conn);

		// 保存GuarantyInfo
		String saveGuarantyInfoHead = "insert into guaranty_info(DEPOSITSERIALNO,GuarantyID,GuarantyType,OwnerType,RightID,ConfirmValue,InputDate,Date2,Status,Insurremark,businesskind,Date1)"
				+ "values('"
				+ sFinancialNo
				+ "',"
				+ "'"
				+ sGuarantyID + "'," + "'030160'," + "'"
				+ sOwnerType + "'," + "'" + sAccountNo
				+ "'," + "'" + sBusinessSum + "'," + "'"
				+ sBusinessDate + "'," + "'"
				+ sEndDate + "','01'," + "'"
				+ sInsurRemark + "','" + sProductId + "','"
				+ sBuildTime + "')";

		// The owner row ties the new guaranty ID to the customer ID, name and certificate from the
		// request.
		String saveGuarantyOwnerHead = "insert into guaranty_owner(serialno,guarantyid,customerid,ownername,certtype,certid)"
				+ "values('"
				+ sowner
				+ "','"
				+ sGuarantyID
				+ "','"
				+ sCustomerID
				+ "','"
				+ sGuarantyName
				+ "','" + sCertType + "','" + sCertID + "')";

		// Its contractno is the business contract found for the customer. The amount is written as
		// a quoted double, e.g. 250000.0 becomes '250000.0'.
		String saveGuarantyContHead = "insert into guaranty_contract(serialno,contracttype,vouchtype,contractstatus,contractno,guarantycurrency,guarantyvalue)"
				+ "values('"
				+ scontracts
				+ "','"
				+ "010"
				+ "','"
				+ "030"
				+ "'," + "'010'," + "'"+sContractNo+"'," + "'RMB'," + "'" + sBusinessSum + "'"
				+ ")";

		// The application starts in status 0 with an empty begindate; status 0 is what the
		// duplicate check in getDataClause counts as open.
		String saveGuarantyAppHead = "insert into guaranty_gold_apply(serialno,contractserialno,guarantyid,guarantytype,rightid,acctno,status,inputdate,begindate,finishdate,BuildBankID) "
				+ "values('"
				+ sSerialNoApply
				+ "',"
				+ "'"
				+ sContractNo
				+ "',"
				+ "'"
				+ sGuarantyID
				+ "'," + "'030160'," + "'" + sFinancialNo + "',"
				+ "'" + sAccountNo + "'," + "'0'," + "'"
				+ sBusinessDate + "'," + "''," + "'"
				+ sEndDate + "'," + "'" + sBuildBankId + "')";

		// Links the business contract (objectno) to the new guaranty contract serial (contractno)
		// and the guaranty ID.
		String guarantyrelative = "insert into guaranty_relative(objecttype,objectno,contractno,guarantyid,status)"
				+ "values('CBContractApply','"
				+ sContractNo
				+ "','"
				+ scontracts
				+ "','"
				+ sGuarantyID
				+ "','1'" + ")";

		// Statements run in this order on thx. An exception from any of them stops the rest and
		// propagates to getDataClause's catch block.
		thx.executeSQL(saveGuarantyInfoHead);
		thx.executeSQL(guarantyrelative);
		thx.executeSQL(saveGuarantyOwnerHead);
		thx.executeSQL(saveGuarantyContHead);
		thx.executeSQL(saveGuarantyAppHead);
		System.out.println("------------------插入数据结束-----------------");
	}
	
}
