/*
 * Handles an ESB request that registers a business notice for a customer. getDataClause copies
 * request values into the instance fields and validates them. It then rejects customers who have
 * an application in progress or an existing contract of business type '1140140'. Otherwise it
 * inserts one BUSINESS_NOTICE_BOCP row and commits. The outcome is written as message, status and
 * codes into the ESBTransaction's constantsList, which execute then turns into the response. The
 * fields are the only channel between getDataClause, checkMethod and creditNoticInfo, so they must
 * be filled before either helper runs.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Each call to getDataClause overwrites every field, so the fields describe only the latest
 * request this instance processed.
 */
public class QueryBusinessNotice implements IExecuteUnit {

	/**
	 * checkMethod treats an empty string in any of these fields as a missing input.
	 */
	private String BAR_CODE = "";// 条形码
	private String CLIENT_NAME = "";// 客户姓名
	private String GLOBAL_TYPE = "";// 客户证件类型
	private String GLOBAL_ID = "";// 客户证件号码
	private String SEX = "";// 性别
	private String CLIENT_NO = "";// 核心客户号
	private String BIRTH_DATE = "";// 出生日期
	private String CARD_OR_ACCT_NO = "";// 帐号
	private String UM_SEQ_NO = "";// UM号
	private String SUB_BRANCH_ID = "";// 网点
	private String BUSS_TYPE = "";// 业务品种
	private String OCCUPATION = "";// 职业
	private String INDUSTRY_CODE = "";// 行业
	private String IS_APPLY_PA_WATCH = "";// 是否申请平安守护
	/**
	 * This value is not checked for emptiness; on insert the database function
	 * getcodefortradereturn with code type 'YesNo' translates it.
	 */
	private String IS_AUTO_PAY_OFF = "";
	/**
	 * This field and CERTIFICATE_ORG are required only when GLOBAL_TYPE is "1"; otherwise they may
	 * stay empty.
	 */
	private String EXPIRE_DATE = "";// 证件到期日
	private String CERTIFICATE_ORG = "";// 发证机关
	
	/**
	 * The response is built only after getDataClause has put RET_MSG, RET_STATUS and the codes
	 * into constantsList, so the two calls must stay in this order.
	 */
	public CompositeData execute(CompositeData requestCompositeData, ESBTransaction ESBTransaction, Transaction trans) throws Exception {
		getDataClause(requestCompositeData, ESBTransaction, trans);
		CompositeData cdp = ESBTransaction.getResponseCompositeData(null, trans.conn);
		return cdp;		
	}
	
	/**
	 * Any exception thrown inside the try block is turned into an F status in constantsList rather
	 * than being rethrown. Only the field reads before it can throw out of this method.
	 */
	public void getDataClause(CompositeData requestCompositeData, ESBTransaction esbtran, Transaction trans) throws Exception{	
		// 条形码
		BAR_CODE = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "BAR_CODE"));
		// 客户姓名
		CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "CLIENT_NAME"));
		// 客户证件类型
		GLOBAL_TYPE = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "GLOBAL_TYPE"));
		// 客户证件号码
		GLOBAL_ID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "GLOBAL_ID"));
		// 性别
		SEX = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "SEX"));
		// 核心客户号
		CLIENT_NO = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "CLIENT_NO"));
		// 出生日期
		BIRTH_DATE = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "BIRTH_DATE"));
		// 帐号
		CARD_OR_ACCT_NO = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "CARD_OR_ACCT_NO"));
		// UM号
		UM_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "UM_SEQ_NO"));
		// 网点
		SUB_BRANCH_ID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "SUB_BRANCH_ID"));
		// 业务品种
		BUSS_TYPE = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "BUSS_TYPE"));
		// 职业
		OCCUPATION = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "OCCUPATION"));
		// 行业
		INDUSTRY_CODE = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "INDUSTRY_CODE"));
		// 是否申请平安守护
		IS_APPLY_PA_WATCH = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "IS_APPLY_PA_WATCH"));
		IS_AUTO_PAY_OFF = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "IS_AUTO_PAY_OFF"));
		// 证件到期日
		EXPIRE_DATE = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "EXPIRE_DATE"));
		// 发证机关
		CERTIFICATE_ORG = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData, "CERTIFICATE_ORG"));
		
		// checkMethod's InputDataException carries a user-facing message that the first catch
		// passes back with codes 0001/9999.
		try {
			// 必输校验
			checkMethod(trans);
			// 查询是否有在途业务
			String szCntInProcess = "";
			String szCntExist = "";
			// Counts flow objects of type CBCreditApply whose phase is outside the four listed
			// phases and whose application has business type '1140140'. The customer is matched by
			// certificate: type '0' maps to 'Ind09', and any other type is translated by
			// getcodefortrade.
			szCntInProcess += " select count(1) ";
			szCntInProcess += " from flow_object fo,business_apply ba ";
			szCntInProcess += " where fo.objecttype = 'CBCreditApply' ";
			szCntInProcess += " and fo.phaseno not in ('2000', '1000', '3000', '4000') ";
			szCntInProcess += " and fo.objectno = ba.serialno ";
			szCntInProcess += " and ba.businesstype ='1140140' ";
			szCntInProcess += " and ba.customerid in(";
			szCntInProcess += " select customerid from customer_info ci "
					+ " where ci.certtype = case when ? = '0' then 'Ind09' else getcodefortrade('CertType', ?, 'ESB') end "
					+ " and ci.certid = ?)";
			// The parameters are GLOBAL_TYPE twice, for the two placeholders in the CASE
			// expression, then GLOBAL_ID. A nonzero count returns F/1111 before any insert or
			// commit.
			if (DataConvert.toInt(queryString(trans, szCntInProcess, GLOBAL_TYPE, GLOBAL_TYPE, GLOBAL_ID)) != 0)
			{
				this.esbTransactionPut(esbtran, "该客户已有在途业务拒绝处理", "F", "1111", "1111");
				return;
			}
			
			// 查询本行已开通同类产品
			szCntExist += " select count(1) ";
			// Counts contracts of the same business type whose freezeflag is not '3', with the
			// customer matched the same way as in the previous query.
			szCntExist += " from business_contract bc "
					+ " where bc.businesstype = '1140140' "
					+ " and bc.freezeflag <>'3' "
					+ " and bc.customerid in(";
			szCntExist += " select customerid from customer_info ci "
					+ " where ci.certtype = case when ? = '0' then 'Ind09' else getcodefortrade('CertType', ?, 'ESB') end "
					+ " and ci.certid = ?)";
			
			if (DataConvert.toInt(queryString(trans, szCntExist, GLOBAL_TYPE, GLOBAL_TYPE, GLOBAL_ID)) != 0)
			{
				this.esbTransactionPut(esbtran, "该客户在我行已开通同类型产品", "F", "1112", "1112");
				return;
			}
			
			 // 客户信息插入
			this.creditNoticInfo(trans);
			// Commits only after the insert succeeds; the two early returns above leave nothing to
			// commit.
			trans.conn.commit();
			this.esbTransactionPut(esbtran, "交易成功", "S", "0000", "0000");
		} catch (InputDataException e) {
			this.esbTransactionPut(esbtran, e.getMessage(), "F", "0001", "9999");
		} catch (Exception e) {
			e.printStackTrace();
			// Reached, for example, when the database rejects a duplicate BAR_CODE that passed the
			// count check in checkMethod. Such a failure gets the same duplicate message, while
			// every other failure gets the generic 0002.
			if (e.getMessage().indexOf("unique constraint") > -1) {
				this.esbTransactionPut(esbtran, "该条形码已存在请勿重复处理", "F", "0001", "9999");
			} else
				this.esbTransactionPut(esbtran, "处理异常", "F", "0002", "9999");
		}
	}
	
	private void creditNoticInfo(Transaction trans) throws Exception{
		// There are 19 placeholders, and the column order differs from the field order:
		// EXPIRE_DATE and CERTIFICATE_ORG are bound 8th and 9th, before CARD_OR_ACCT_NO.
		// Placeholder 17 goes through getcodefortradereturn.
		PreparedStatement statement = trans.conn.prepareStatement("insert into BUSINESS_NOTICE_BOCP(BAR_CODE,CLIENT_NAME,GLOBAL_TYPE,GLOBAL_ID,SEX,CLIENT_NO,BIRTH_DATE,EXPIRE_DATE,CERTIFICATE_ORG,CARD_OR_ACCT_NO,"
				+ "UM_SEQ_NO,SUB_BRANCH_ID,BUSS_TYPE,OCCUPATION,INDUSTRY_CODE,IS_APPLY_PA_WATCH,IS_AUTO_PAY_OFF,STATUS,INPUTDATE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
				+ "getcodefortradereturn('YesNo',?,'ESB'),?,?)");
		statement.setString(1, BAR_CODE);
		statement.setString(2, CLIENT_NAME);
		statement.setString(3, GLOBAL_TYPE);
		statement.setString(4, GLOBAL_ID);
		statement.setString(5, SEX);
		statement.setString(6, CLIENT_NO);
		statement.setString(7, BIRTH_DATE);
		statement.setString(8, EXPIRE_DATE);
		statement.setString(9, CERTIFICATE_ORG);
		statement.setString(10, CARD_OR_ACCT_NO);
		statement.setString(11, UM_SEQ_NO);
		statement.setString(12, SUB_BRANCH_ID);
		statement.setString(13, BUSS_TYPE);
		statement.setString(14, OCCUPATION);
		statement.setString(15, INDUSTRY_CODE);
		statement.setString(16, IS_APPLY_PA_WATCH);
		statement.setString(17, IS_AUTO_PAY_OFF);
		// New rows always start with STATUS "1" and use the system business date, not the request,
		// as INPUTDATE.
		statement.setString(18, "1");
		statement.setString(19, SystemConfig.getBusinessDate(trans.conn));
		statement.execute();
		statement.close();
	}
	
	/**
	 * Throws on the first failing rule, in this order: empty required fields, the conditional
	 * certificate fields, date format, then the database lookups.
	 */
	private void checkMethod(Transaction trans) throws Exception{
		// 条形码为空
		if ("".equals(BAR_CODE)) {
			throw new InputDataException("条形码不能为空");
		}
		// 客户姓名为空
		if ("".equals(CLIENT_NAME)) {
			throw new InputDataException("客户姓名不能为空");
		}
		// 客户证件类型
		if ("".equals(GLOBAL_TYPE)) {
			throw new InputDataException("客户证件类型不能为空");
		}
		// 客户证件号码为空
		if ("".equals(GLOBAL_ID)) {
			throw new InputDataException("客户证件号码不能为空");
		}
		// 性别不能为空
		if ("".equals(SEX)) {
			throw new InputDataException("性别不能为空");
		}
		// 核心客户号不能为空
		if ("".equals(CLIENT_NO)) {
			throw new InputDataException("核心客户号不能为空");
		}
		// 出生日期不能为空
		if ("".equals(BIRTH_DATE)) {
			throw new InputDataException("出生日期不能为空");
		}
		// 帐号不能为空
		if ("".equals(CARD_OR_ACCT_NO)) {
			throw new InputDataException("帐号不能为空");
		}
		// UM号不能为空
		if ("".equals(UM_SEQ_NO)) {
			throw new InputDataException("UM号不能为空");
		}
		// 网点不能为空
		if ("".equals(SUB_BRANCH_ID)) {
			throw new InputDataException("网点不能为空");
		}
		// 业务品种不能为空
		if ("".equals(BUSS_TYPE)) {
			throw new InputDataException("业务品种不能为空");
		}
		// 职业不能为空
		if ("".equals(OCCUPATION)) {
			throw new InputDataException("职业不能为空");
		}
		// 行业不能为空
		if ("".equals(INDUSTRY_CODE)) {
			throw new InputDataException("行业不能为空");
		}
		// 是否申请平安守护不能为空
		if ("".equals(IS_APPLY_PA_WATCH)) {
			throw new InputDataException("是否申请平安守护不能为空");
		}
		// 证件类型为身份证
		if(GLOBAL_TYPE.equals("1")){
			// 证件到期日和发证机关不能为空
			if ("".equals(EXPIRE_DATE) || "".equals(CERTIFICATE_ORG)) {
				throw new InputDataException("证件类型为身份证【证件到期日和发证机关】不能为空");
			}
		}
		// 校验时间是否输入正确
		if(!"".equals(BIRTH_DATE) && BIRTH_DATE.indexOf("/") == -1){
			throw new InputDataException("出生日期格式为【YYYY/MM/DD】");
		}	
		// 校验时间是否输入正确
		if(!"".equals(EXPIRE_DATE) && EXPIRE_DATE.indexOf("/") == -1){
			throw new InputDataException("证件到期日期格式为【YYYY/MM/DD】");
		}	
		// 网点是否存在
		if("".equals(DataConvert.toString(queryString(trans, "select 1 from org_info where MainFrameOrgId = ?", SUB_BRANCH_ID)))){
			throw new InputDataException("未找到该网点‘" + SUB_BRANCH_ID + "’");
		}
		
		// 职业映射检查
		if(changeCodeTrance(trans,"Occupation",OCCUPATION)){
			throw new InputDataException("职业无此代码项");
		}
		// 行业映射检查
		if(changeCodeTrance(trans,"UnitKind",INDUSTRY_CODE)){
			throw new InputDataException("行业无此代码项");
		}
		
		// 是否申请平安守护映射检查
		if(changeCodeTrance(trans,"PingAnGuard",IS_APPLY_PA_WATCH)){
			throw new InputDataException("平安守护无此代码项");
		}
		
		// 查询条形码是否重复处理
		if (DataConvert.toInt(queryString(trans, "Select count(1) From BUSINESS_NOTICE_BOCP where " +
				"BUSINESS_NOTICE_BOCP.Bar_Code=?", BAR_CODE))!= 0)
		{
			throw new InputDataException("该条形码已存在请勿重复处理");
		}
	}
	
	/**
	 * Returns false for an empty item, so an empty value never fails the mapping check. Otherwise
	 * it returns true when code_library has no row with isinuse '1' for the pair.
	 */
	private boolean changeCodeTrance(Transaction trans,String Codeno,String item) throws Exception	{
		boolean judges = false;
		if("".equals(item))
			return judges;
		if("".equals(DataConvert.toString(queryString(trans, "select 1 from code_library where codeno = ? and ItemNo = ?"
								+ " and isinuse = '1'", Codeno, item))))
			judges = true;
		return judges;
	}
	
	// 执行带参数的查询，返回首行首列的值，无结果时返回null
	private String queryString(Transaction trans, String sql, String... params) throws Exception {
		// Binds params in order to placeholders 1..n as strings and returns the first column of
		// the first row, or null. The result set and the statement are closed even when the query
		// throws.
		PreparedStatement statement = trans.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			ResultSet rs = statement.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			statement.close();
		}
	}
	
	/**
	 * 设置返回信息
	 * @param esb
	 * @param retMsg   返回信息
	 * @param retStatus  S：成功/F：失败
	 * @param retCode  返回码
	 * @param acceptStatusCode  受理状态码
	 */
	public void esbTransactionPut(ESBTransaction esb, String retMsg, String retStatus, String retCode, String acceptStatusCode)		{
		//返回信息
		esb.constantsList.put("RET_MSG", retMsg);
		//返回状态
		esb.constantsList.put("RET_STATUS", retStatus);
		
		// For example, success sets RET_CODE and ACCEPT_STATUS_CODE to 0000/0000, while an input
		// error sets 0001/9999.
		esb.constantsList.put("RET_CODE", retCode);
		esb.constantsList.put("ACCEPT_STATUS_CODE", acceptStatusCode);
	}
	
}
