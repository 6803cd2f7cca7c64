/*
 * Runs a fixed series of data checks on one credit application and collects coded findings for it.
 * init loads the BUSINESS_APPLY row named by the object number into fields and creates the
 * RiskCheckError that every later step appends to, so it must be called before riskCheck,
 * getRiskCheckDetail or checkBlackList. riskCheck then calls the check groups in order. Each group
 * queries related tables through the shared Transaction and adds a RiskCheckErrorDetail for each
 * rule broken, tagged with riskLevel or with an empty flag. getRiskCheckDetail hands the collected
 * findings back inside a list.
 */
package com.velvora.app.check;

import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;

public class ApplyRiskCheck implements IRiskCheck {

	/**
	 * Grows by one entry per getRiskCheckDetail call, and the current RiskCheckError object is
	 * added each time.
	 */
	private ArrayList<RiskCheckError>	TotalErrors = new ArrayList<RiskCheckError>();
	/**
	 * Created by init and shared by every check; its Objectno is the apply serial number that the
	 * later queries filter on.
	 */
	private RiskCheckError				RiskCheckErrors;	
	
	/**
	 * Appends the findings of the latest init to TotalErrors and returns that list; before init
	 * the appended entry is null.
	 */
	public ArrayList<RiskCheckError> getRiskCheckDetail() throws Exception {
		TotalErrors.add(RiskCheckErrors);
		return TotalErrors;
	}
	/**
	 * With this constructor riskLevel stays empty, so findings that use riskLevel carry an empty
	 * flag.
	 */
	public ApplyRiskCheck(){}
	
	/**
	 * The given level becomes the ErrorFlag of the findings that use riskLevel; the other findings
	 * get an empty flag.
	 */
	public ApplyRiskCheck(String riskLevel){ 
		this.riskLevel = riskLevel;
	}
	public void init(Transaction Sqlca, String ObjectType, String ObjectNo)
			throws Exception {
		// A fresh holder is made on each init, so findings from an earlier init are kept only if
		// getRiskCheckDetail was called before it.
		RiskCheckErrors = new RiskCheckError(ObjectType, ObjectNo);
		java.sql.ResultSet rs = null;
		this.Sqlca = Sqlca;
		StringBuffer sql  = new StringBuffer();
		sql.append(" select CustomerID,OperateOrgID,VouchType,BusinessType,CTogetherBorrower,CSinglnAssure,CGuarantyPeople,TempSaveFlag, ")
			.append("  LoanRelaContractNo,LoanTerm,BusinessSum,ReturnPeriod,MainReturnType,SaleTeamID,OperateUserID,AdjustRateType ")
			.append("  from BUSINESS_APPLY where SerialNo = ? ");
		java.sql.PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sql.toString());
		pstmt.setString(1, ObjectNo);
		rs = pstmt.executeQuery();
		// Only the first matching row is read; if there is none, the fields keep their initial
		// values.
		if (rs.next()) {
			sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
			sOperateOrgID = DataConvert.toString(rs.getString("OperateOrgID"));
			sVouchType = DataConvert.toString(rs.getString("VouchType"));
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
			iCTogetherBorrower = rs.getInt("CTogetherBorrower");
			iCSinglnAssure = rs.getInt("CSinglnAssure");
			sTempSaveFlag = DataConvert.toString(rs.getString("TempSaveFlag"));
			sLoanRelaContractNo = DataConvert.toString(rs.getString("LoanRelaContractNo"));
			iLoanTerm = rs.getInt("LoanTerm");
			dBusinessSum =  rs.getDouble("BusinessSum");
			sMainReturnType = DataConvert.toString(rs.getString("MainReturnType"));
			sReturnPeriod = DataConvert.toString(rs.getString("ReturnPeriod"));
			sOperateUserID = DataConvert.toString(rs.getString("OperateUserID"));
			sSaleTeamID = DataConvert.toString(rs.getString("SaleTeamID"));
			sAdjustRateType = DataConvert.toString(rs.getString("AdjustRateType"));
			
		}
		// Closing the statement also releases its result set.
		rs.getStatement().close();
		
	}

	/**
	 * In the code shown every check returns true, so all seven groups run in this order; the early
	 * returns take effect only if a check is changed to return false.
	 */
	public void riskCheck() throws Exception {
		if(!checkApplyInfo()) return;
		if(!checkBusinessDefine()) return;
		if(!checkCustomerInfo()) return;
		if(!checkVouchAndBusiness()) return;
		if(!checkVouchAndGuaranty()) return;
		if(!checkBusinessInfo()) return;
		if(!checkGuarantyInfo()) return;
	}
	 
	private boolean checkBusinessDefine() throws Exception
	{
		StringBuffer sql = new StringBuffer();
		sql.append(" select ReturnMethodEnable,ReturnPeriodEnable,MaxLPeriod, DBMinLimit,DBMaxLimit,DHMinLimit,DHMaxLimit from BUSINESS_DEFINE where  TypeNo = '")
			.append(sBusinessType).append("' and OrgID in ")
			.append(" (select OrgID from ORG_BELONG where BelongOrgID = '").append(sOperateOrgID).append("') ");
		ASResultSet rs = null;
		String sReturnMethodEnable = "";
		String sReturnPeriodEnable = ""; 
		int iMaxLPeriod = 0;
		double dDBMinLimit = 0.0;
		double dDBMaxLimit = 0.0;
		double dDHMinLimit = 0.0;
		double dDHMaxLimit = 0.0;
		
		// The product rule row is found by business type among the orgs that ORG_BELONG lists
		// under the operating org, and only the first row is used. With no row all limits stay 0,
		// so any positive sum gives 301 and any positive term gives 305.
		rs = Sqlca.getASResultSet(sql.toString());
		
		if (rs.next()) {
			sReturnMethodEnable = DataConvert.toString(rs.getString("ReturnMethodEnable"));
			sReturnPeriodEnable = DataConvert.toString(rs.getString("ReturnPeriodEnable"));
			iMaxLPeriod = rs.getInt("MaxLPeriod");
			dDBMinLimit =  rs.getDouble("DBMinLimit");			
			dDBMaxLimit =  rs.getDouble("DBMaxLimit");
			dDHMinLimit =  rs.getDouble("DHMinLimit");
			dDHMaxLimit =  rs.getDouble("DHMaxLimit");
		}
		rs.close();
		
		// Bounds are exclusive: a sum equal to DBMaxLimit or DBMinLimit passes.
		if(dBusinessSum > dDBMaxLimit)
		{
			addToErrorDetail("301",riskLevel);
		}
		
		if(dBusinessSum < dDBMinLimit)
		{
			addToErrorDetail("302",riskLevel);
		}
		
		if(iLoanTerm > iMaxLPeriod)
		{
			addToErrorDetail("305",riskLevel);
		}
		
		// The enable columns hold codes wrapped in @, so the type is searched together with its
		// delimiters: for "@1@2@", type "2" finds "@2@" and passes, while "3" or an empty type
		// adds 306.
		if(sReturnMethodEnable.indexOf("@"+sMainReturnType+"@") < 0)
		{
			addToErrorDetail("306",riskLevel);
		}
		
		// The repayment period uses the same delimited lookup, and a miss adds 307.
		if(sReturnPeriodEnable.indexOf("@"+sReturnPeriod+"@") < 0)
		{
			addToErrorDetail("307",riskLevel);
		}
		
		return true;
	}
	
	private String			riskLevel = "";			// 风险等级
	private String			sCustomerID = "";    	// 客户编号
	private String			sOperateOrgID = "";     // 经办机构
	private String			sVouchType = "";        // 担保类型
	private String			sBusinessSortNo = "";   // 业务品种大类
	private String			sTempSaveFlag = "";     // 暂存标志
	private String			sBusinessType;   // 产品品种
	private String			sLoanRelaContractNo = "";     // 关联合同号
	private String			sMainReturnType = "";
	private String			sReturnPeriod = "";
	private String			sSaleTeamID = "";
	private String			sOperateUserID = "";
	private String			sAdjustRateType = "";
	private double			dBusinessSum = 0.00;
	private int 			iCTogetherBorrower = 0;		// 共同借款人数量
	private int 			iCSinglnAssure = 0;			// 共同担保人营数量
	private int 			iLoanTerm = 0;				// 期限
	protected Transaction Sqlca;		
	
	private boolean checkBusinessInfo() throws Exception
	{		
		if(sBusinessType.equals("1140050") && !sLoanRelaContractNo.equals("")){
			// Takes the certificate type and number of the customer on the related contract; with
			// no contract row both stay empty and are still matched.
			String sql =" select CI.CertType ,CI.CertID from CUSTOMER_INFO CI, BUSINESS_CONTRACT BC "
			          +" where CI.CustomerID = BC.CustomerID and BC.SerialNo='"+sLoanRelaContractNo+"'";
			ASResultSet rs = null;
			String sCertType = "";
			String sCertID = "";
			
			rs = Sqlca.getASResultSet(sql);
			if (rs.next()) {
				sCertType = DataConvert.toString(rs.getString("CertType"));
				sCertID = DataConvert.toString(rs.getString("CertID"));
			}
			rs.getStatement().close();
			
			int iResult = -1;
			// Counts the parties of this apply, the main customer or any applicant row, that hold
			// that certificate. The applicant table is inner-joined, so an apply with no
			// BUSINESS_APPLICANT rows counts 0.
			String sSql = " select Count(*) from BUSINESS_APPLY BA, BUSINESS_APPLICANT AA,CUSTOMER_INFO CI "
						 +" where  BA.SerialNo = AA.ObjectNo"
						 +" and ( BA.CustomerID = CI.CustomerID or AA.ApplicantID = CI.CustomerID )"
						 +" and  BA.SerialNo='"+RiskCheckErrors.Objectno+"'"
						 +" and AA.ObjectType='CBCreditApply' "
						 +" and CI.CertType='"+sCertType+"' and CI.CertID='"+sCertID+"'";
			iResult = DataConvert.toInt(Sqlca.getString(sSql));
			// No party of this apply shares the related contract's certificate, so 201 is added
			// with an empty flag.
			if(iResult == 0)
			{
				addToErrorDetail("201","");
			}
		}
		return true;
	}
	
	private boolean checkCustomerInfo() throws Exception
	{
		// Both sub-checks return true, so marriage data is checked even when the main customer
		// data has findings.
		if(!checkCustomerMainInfo()) return false;
		if(!checkMarriageInfo()) return false;
		return true;
	}
	
	private boolean checkApplyInfo() throws Exception
	{
		if(!checkApplyMainInfo()) return false;
		
		// Business type 1130010 skips the co-borrower and co-guarantor count checks.
		if(sBusinessType.equals("1130010"))
		{
			return true;
		}
		
		if(!checkApplicantCount()) return false;
		if(!checkAssureCount()) return false;
		return true;
	}
	
	private boolean checkGuarantyInfo() throws Exception{
		
		if(!checkOwnersInfo()) return false;
		
		return true;
	}
	
	private boolean checkCustomerMainInfo()throws Exception
	{
		String sApplicantID = "";
		ASResultSet rs = null;
		String sSql = " select TempSaveFlag from IND_INFO where CustomerID='"+sCustomerID+"'";
		// An empty customer id adds 001 and skips the IND_INFO lookup; otherwise any saved flag
		// other than "2" adds 013.
		if(sCustomerID.equals("")){
			addToErrorDetail("001","");
		}else{
			if(!DataConvert.toString(Sqlca.getString(sSql)).equals("2")){
				addToErrorDetail("013",riskLevel);
			}
		}
		
		// Each co-applicant row whose ApplicantID equals the main customer adds its own 018, so
		// two such rows give two entries.
		sSql =" select ApplicantID from BUSINESS_APPLICANT where ObjectType='CBCreditApply' and ObjectNo='"+RiskCheckErrors.Objectno+"'";
		rs = Sqlca.getASResultSet(sSql);		
		while(rs.next())
		{
			sApplicantID = DataConvert.toString(rs.getString("ApplicantID"));
			if(sApplicantID.equals(sCustomerID))
			{
				addToErrorDetail("018",riskLevel);
			}
		}
		rs.close();
		
		return true;
	}
	
	private boolean checkApplyMainInfo()throws Exception
	{
		String sSql = "";
		// Any TempSaveFlag on the apply other than "2", including an empty one, adds 002.
		if(!sTempSaveFlag.equals("2")){
			addToErrorDetail("002",riskLevel);
		}
		
		// Code 031 covers both the org and the sales channel and may be added more than once: an
		// empty org and an empty channel give two 031 entries, and an id that is set but missing
		// from its table adds one more.
		if(sOperateOrgID.equals("")){
			addToErrorDetail("031",riskLevel);
		}
		
		if(sSaleTeamID.equals("")){
			addToErrorDetail("031",riskLevel);
		}
		
		if(!sOperateOrgID.equals(""))
		{
			sSql = " select ORGID from ORG_INFO where OrgID = '"+sOperateOrgID+"'";			
			if(DataConvert.toString(Sqlca.getString(sSql)).equals("")){
				addToErrorDetail("031",riskLevel);
			}		
		}
		
		if(!sSaleTeamID.equals(""))
		{
			sSql = " select ChannelCode from SALE_CHANNEL where ChannelCode='"+sSaleTeamID+"'";			
			if(DataConvert.toString(Sqlca.getString(sSql)).equals("")){
				addToErrorDetail("031",riskLevel);
			}
		}
		
		// An empty operating user adds 032, and a user id with no SALE_MANAGER row adds 032 as
		// well.
		if(sOperateUserID.equals(""))
		{
			addToErrorDetail("032",riskLevel);
		}
		if(!sOperateUserID.equals(""))
		{
			sSql = " select SerialNo from SALE_MANAGER where SerialNo='"+sOperateUserID+"'";			
			if(DataConvert.toString(Sqlca.getString(sSql)).equals("")){
				addToErrorDetail("032",riskLevel);
			}
		}
		// The allowed adjust-rate types of the repayment type are matched by substring, and the
		// check is skipped when no main repayment type is set. An empty sAdjustRateType gives
		// indexOf 0 and passes, while a value absent from the configured string adds 040.
		if(!sMainReturnType.equals(""))
		{
			com.velvora.account.repay.jbo.RepaymentType repayTypeConfig=RepayTypeConfig.getRepaymentType(sMainReturnType);
			String adjustRateType = DataConvert.toString(repayTypeConfig.getAdjustRateType());
			if( adjustRateType.indexOf(sAdjustRateType) < 0 )
			addToErrorDetail("040",riskLevel);
		}
		
		return true;
	}
	
	private boolean checkVouchAndBusiness() throws Exception
	{
		// sBusinessSortNo first holds the query text and is then overwritten with the SortNo that
		// the query returns.
		sBusinessSortNo = " select SortNo from BUSINESS_TYPE where TypeNo='"+sBusinessType+"'";
		sBusinessSortNo = DataConvert.toString(Sqlca.getString(sBusinessSortNo));
		// indexOf(...) == 0 is a prefix test, so sort number 11100 matches "1110". Each prefix
		// allows only its listed vouch types, and a mismatch adds one of 101 to 104 with an empty
		// flag; prefix 1120 has no rule.
		if (sBusinessSortNo.indexOf("1110") == 0) { // 权证融资
			if (!sVouchType.equals("020") && !sVouchType.equals("040")) {				
				addToErrorDetail("102","");
			}			
		}
		
		if (sBusinessSortNo.indexOf("1120") == 0) { // 有价证券融资			
		}
		
		if (sBusinessSortNo.indexOf("1130") == 0) { // 授信额度申请
			if (!sVouchType.equals("030") && !sVouchType.equals("040")) {				
				addToErrorDetail("103","");
			}
		}
		
		if (sBusinessSortNo.indexOf("1140") == 0) { // 委托贷款
			if (!sVouchType.equals("005")) {				
				addToErrorDetail("101","");
			}
		}
		
		if (sBusinessSortNo.indexOf("1150") == 0) { // 贸易融资
			if (!sVouchType.equals("010") && !sVouchType.equals("040")) {				
				addToErrorDetail("104","");
			}
		}		
		return true;
	}

	private boolean checkVouchAndGuaranty() throws Exception
	{
		String sSql = "";
		int iResult = 0;
		
		// Guaranty contracts are tied to the apply through APPLY_RELATIVE rows of type
		// GuarantyContract. For vouch types 005 and 010, any linked contract of vouch type 020 or
		// 030 adds 008.
		if(sVouchType.equals("005") || sVouchType.equals("010")){//委托贷款和贸易融资不可以使用反担保		
			sSql = " select Count(*) from GUARANTY_CONTRACT where VouchType in ('020','030')"
			 	   +" and SerialNo in ( select ObjectNo from APPLY_RELATIVE where ObjectType = 'GuarantyContract' "
			 	   +" and SerialNo='"+ RiskCheckErrors.Objectno +"') ";			
			iResult = DataConvert.toInt(Sqlca.getString(sSql));
			if(iResult != 0){
				addToErrorDetail("008","");
			}			
		}
					
		//[担保类型:抵押]
		if (sVouchType.equals("020")) {
			//反向：抵押和保证不可同时存在
			sSql = " select Count(*) from GUARANTY_CONTRACT where VouchType = '030'"
		 	   +" and SerialNo in ( select ObjectNo from APPLY_RELATIVE where ObjectType = 'GuarantyContract' "
		 	   +" and SerialNo='"+ RiskCheckErrors.Objectno +"') ";			
			// Any linked contract of vouch type 030 adds 017.
			iResult = DataConvert.toInt(Sqlca.getString(sSql));
			if(iResult != 0){
				addToErrorDetail("017","");
			}
			// At least one GUARANTY_INFO record whose type starts with 020 must be linked to the
			// apply through GUARANTY_RELATIVE; if there is none, 003 is added.
			sSql = " select Count(*) from GUARANTY_INFO where GuarantyType like '020%' "
		 	   +" and GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectType = 'CBCreditApply' "
		 	   +" and ObjectNo='"+ RiskCheckErrors.Objectno +"') ";	
			if(DataConvert.toInt(Sqlca.getString(sSql)) == 0)
			{
				addToErrorDetail("003","");
			}
		}

		
		//[担保类型:保证]
		if (sVouchType.equals("030"))
		{
			//反向：抵押和保证不可同时存在
			sSql = " select Count(*) from GUARANTY_CONTRACT where VouchType = '020'"
		 	+" and SerialNo in ( select ObjectNo from APPLY_RELATIVE where ObjectType = 'GuarantyContract' "
		 	+" and SerialNo='"+ RiskCheckErrors.Objectno +"') ";			
			// This mirrors the 020 case: a linked 020 contract adds 016, and no linked guaranty
			// whose type starts with 030 adds 005.
			iResult = DataConvert.toInt(Sqlca.getString(sSql));
			if(iResult != 0){
				addToErrorDetail("016","");
			}
		
			sSql = " select Count(*) from GUARANTY_INFO where GuarantyType like '030%' "
		 	   +" and GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectType = 'CBCreditApply' "
		 	   +" and ObjectNo='"+ RiskCheckErrors.Objectno +"') ";	
			if(DataConvert.toInt(Sqlca.getString(sSql)) == 0)
			{
				addToErrorDetail("005","");
			}
		}
		
		//担保类型:其它
		if(sVouchType.equals("040")){
		}
		
		// Vouch type 040, or any type not listed above, adds no finding here.
		return true;
	}	
	
	private boolean checkMarriageInfo()throws Exception
	{
		String sSql = "select Marriage from IND_INFO where CustomerID='"+sCustomerID+"'";
		String sMarriage = DataConvert.toString(Sqlca.getString(sSql));
		
		sSql = " select RelativeID from CUSTOMER_RELATIVE "
			 + " where RelationShip = '0301' and CustomerID='"+sCustomerID+"'";
		String sRelativeID =DataConvert.toString(Sqlca.getString(sSql));
		
		// Marriage value 20 requires a CUSTOMER_RELATIVE row with relationship 0301, or else 006
		// is added. Any other marriage value, including empty, that has such a row adds 009; the
		// first half of the else-if is always true at that point.
		if(sMarriage.equals("20")){
			if(sRelativeID.equals("")){
				addToErrorDetail("006","");
			}
		}else if(!(sMarriage.equals("20")) && !(sRelativeID.equals(""))){
			addToErrorDetail("009","");
		}
		return true;
	}

	
	private boolean checkApplicantCount() throws Exception
	{
		int iResult = -1;
		String sSql = "";
		
		//[共同借款人]
		sSql = " select count(*) from BUSINESS_APPLICANT "
			 + " where ObjectType = 'CBCreditApply' and ApplicantType ='020' "
			 + " and ObjectNo ='"+RiskCheckErrors.Objectno+"'";
		iResult = DataConvert.toInt(Sqlca.getString(sSql));
		// The number of applicant rows of type 020 must equal the CTogetherBorrower count stored
		// on the apply, so 2 recorded with 1 row adds 010.
		if(iResult != iCTogetherBorrower)
			addToErrorDetail("010","");
		return true;
	}
	
	private boolean checkAssureCount() throws Exception
	{
		int iResult = -1;
		String sSql = "";
		
		//[共同担保人]
		sSql = " select count(*) from BUSINESS_APPLICANT "
			 + " where ObjectType = 'CBCreditApply' and ApplicantType ='030' "
			 + " and ObjectNo ='"+RiskCheckErrors.Objectno+"'";			
		iResult = DataConvert.toInt(Sqlca.getString(sSql));
		// The same rule compares rows of type 030 against CSinglnAssure and adds 011 on a
		// mismatch.
		if(iResult != iCSinglnAssure)
			addToErrorDetail("011","");
		return true;
	}	
	
	
	private boolean checkOwnersInfo() throws Exception{
		
		// Walks each collateral linked to the apply whose type starts with 020 and compares its
		// OwnerCount with its GUARANTY_OWNER rows.
		String sSql = " select GI.GuarantyID,GI.OwnerCount from GUARANTY_RELATIVE GR,GUARANTY_INFO GI "
					+ " where GR.ObjectType = 'CBCreditApply' and GR.ObjectNo='" + RiskCheckErrors.Objectno 
					+ "' and GR.GuarantyID = GI.GuarantyID and GI.GuarantyType like '020%'";
		String sGuarantyID = "";
		int iOwnerCount = 0;
		int iCount = 0;
		
		ASResultSet rs = Sqlca.getASResultSet(sSql);		
		while(rs.next())
		{
			sGuarantyID = DataConvert.toString(rs.getString("GuarantyID"));
			iOwnerCount = rs.getInt("OwnerCount");
			
			sSql = " select Count(*) from GUARANTY_OWNER where GuarantyID='"+sGuarantyID+"'";
			iCount = DataConvert.toInt(Sqlca.getString(sSql));
			// A mismatch adds 012 and stops the loop, so OwnerCount 2 with one owner row gives 012
			// and later collateral is not checked.
			if(iOwnerCount != iCount)
			{
				addToErrorDetail("012",riskLevel);
				break;
			}
			
			// This is reached only when the counts match, so 014 means both are 0. It also stops
			// the loop, so at most one of 012 and 014 is added.
			if(iOwnerCount == 0)
			{
				//当有抵押品提示需要输入抵押品共有人和共有份额信息
				addToErrorDetail("014",riskLevel);
				break;
			}
		}
		rs.getStatement().close();
		return true;
	}
	/**
	 * Adds a finding like addToErrorDetail, but returns false only for the flag "Must".
	 */
	private boolean addErrorAndReturn(String sErrorCode,String sFlag){
		RiskCheckErrors.RiskCheckErrorDetails.add(new RiskCheckErrorDetail(sErrorCode,"","",sFlag));
		if(sFlag.equals("Must"))
			return false;
		else
			return true;
	}
	
	/**
	 * Every finding gets an empty ErrorType and ErrorDetail; only the code and the flag vary.
	 */
	private void addToErrorDetail(String sErrorCode, String sFlag){
		RiskCheckErrors.RiskCheckErrorDetails.add(new RiskCheckErrorDetail(sErrorCode,"","",sFlag));
	}

	// Moved from the 007_com copy (not built): BlackListCheck calls it.
	/**
	 * 判断是否为黑名单客户，如果是返回false，否则返回true
	 */
	public boolean checkBlackList(Transaction Sqlca) throws java.sql.SQLException {
		boolean bResult = true; // true 不是黑名单 false 是黑名单

		String sSql = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;
		String sCustomerId = null;

		// 业务申请号关联的CustomerId
		sSql = " select CustomerId from Business_Apply where SerialNo = ?";
		// This queries through the Sqlca argument, not the one set by init.
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		// The apply number comes from the RiskCheckError built by init, so init must run first.
		pstmt.setString(1, RiskCheckErrors.Objectno);
		rs = pstmt.executeQuery();
		// Only the first apply row is read.
		if (rs.next()) {
			sCustomerId = rs.getString("CustomerId");
		}
		rs.close();
		pstmt.close();
		// When there is no apply row, the empty id is still looked up. Only entries with Status
		// '1' count as blacklisted.
		if (sCustomerId == null)
			sCustomerId = "";

		// 判断CustomerId是否在黑名单里
		int iCount = 0;
		sSql = " select Count(1) from Black_Info where CustomerId = ? and Status='1'";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sCustomerId);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			iCount = rs.getInt(1);
		}
		rs.close();
		pstmt.close();
		// One or more matching entries return false, and zero returns true.
		if (iCount > 0)
			bResult = false;
		return bResult;
	}
}
