package com.velvora.impl.szpab.interfaces.instance;

/**
 * <p>
 *     敏捷快贷 中，将部分条件处理为常量值
 * </P>
 */
public class AgilityLoanCodeArray {
	/**
	 * 	<p>
	 * 		敏捷快贷信息表，常量字段处理	
	 * 	</P>
	 */
	public static String[][] Business_Contract = { 
		{"SERIALNO",  "'#serialNoBC#'"},
		{"CUSTOMERID", "'#CustomerID#'"},
		{"CUSTOMERNAME", "'#CustomerName#'"},
		{"BUSINESSTYPE", "1130050"},
		{"OCCURTYPE", "'010'"},
		{"CURRENCY", "'RMB'"},
		{"BUSINESSSUM", "'#ContractAmt#'"},
		{"BASERATE", "'#BaseRate#'"},
		{"RATEFLOATTYPE", "'#RateFloatType#'"},
		{"RATEFLOAT", "'#RateFloat#'"},
		{"BUSINESSRATE", "'#BusinessRate#'"},
		{"MATURITYDATE", "'#maturity_date#'"},
		{"VOUCHTYPE", "'030'"},
		{"PUTOUTSUM", "0"},
		{"ACTUALPUTOUTSUM", "0"},
		{"OPERATEORGID", "'#orgID#'"},
		{"OPERATEUSERID", "''"},
		{"INPUTORGID", "'#orgID#'"},
		{"INPUTUSERID", "''"},
		{"MANAGEORGID", "'#orgID#'"},
		{"INPUTDATE", "'#DealDate#'"},
		{"FREEZEFLAG", "'1'"},
		{"ADJUSTRATETYPE", "'7'"},
		{"LOANTERM", "'#LoanTerm#'"},
		{"RETURNPERIOD", "'3'"},
		{"LOANTERMFLAG", "'D'"},
		{"BEGINDATE", "'#DealDate#'"},
		{"RATECODE", "'01'"},
		{"RATEMODE", "'#RateMode#'"},
		{"APPROVERESULT", "'020'"},
		{"MAINRETURNTYPE", "'3'"},
		{"RETURNTYPE", "'3'"},
		{"BAR_CODE_NO", "''"},
		{"PHASETYPE", "'030'"},
		{"REMARK", "'#Remark#'"},
		{"PURPOSE", "'#Purpose#'"},
		{"OTHERPURPOSE", "'#OtherPurpose#'"},
		{"PAYMENTMODE", "'0'"},
		{"BANKFLAG", "'PAB'"},
		{"BUSINESSKIND", "'RCPM'"},
		{"CUSTOMERTYPE","'03'"},
		{"ARTIFICIALNO","'#ArtificialNo#'"},
		{"PAYMENTCARDID","'#PAYMENTCARDID#'"}	
	 };
	/**
	 * 	<p>
	 * 		敏捷快贷放款信息表，常量字段处理	
	 * 	</P>
	 */
	public static String[][] Business_Putout = {
		{"SERIALNO",  "'#serialNoBP#'"},
		{"CONTRACTSERIALNO", "'#serialNoBC#'"},
		{"CUSTOMERID", "'#CustomerID#'"},
		{"CUSTOMERNAME", "'#CustomerName#'"},
		{"BUSINESSTYPE", "'1130050'"},
		{"CURRENCY", "'RMB'"},
		{"OPERATEORGID", "'#orgID#'"},
		{"RETURNTYPE", "'3'"},
		{"RETURNPERIOD", "'3'"},
		{"MATURITYDATE", "'#maturity_date#'"},
		{"BEGINDATE", "''"},
		{"RATECODE", "'01'"},
		{"RATEMODE", "'#RateMode#'"},
		{"RATEFLOATTYPE", "'#RateFloatType#'"},
		{"BASERATETYPE", "'010'"},
		{"BASERATE", "'#BaseRate#'"},
		{"RATEFLOAT", "'#RateFloat#'"},
		{"BUSINESSRATE", "'#BusinessRate#'"},
		{"BUSINESSSUM", "'#amt#'"},
		{"PUTOUTSTATUS", "'0'"},
		{"MAINRETURNTYPE", "'3'"},
		{"LOANTERM", "'#LoanTerm#'"},
		{"RATEADJUSTTYPE", "'7'"},
		{"LOANTERMFLAG", "'D'"},
		{"DEDUCTACCNO", "'#DEDUCTACCNO#'"},
		{"OPERATEUSERID", "''"},
		{"INPUTORGID", "'#orgID#'"},
		{"INPUTUSERID", "'#UserID#'"},
		{"INPUTDATE", "'#DealDate#'"},
		{"UPDATEDATE","'#DealDate#'"},
		{"PUTOUTTYPE", "'020'"},
		{"VOUCHTYPE", "'030'"},
		{"APPLYDATE", "'#DealDate#'"},
		{"PUTOUTCHANNEL", "'#BusinessChannel#'"},
		{"BANKFLAG", "'PAB'"},
		{"BUSINESSKIND", "'RCPM'"},
		{"CUSTOMERTYPE","'03'"},
		{"LIMITSUM","'#LimitSum#'"}
	};
	/**
	 * 	<p>
	 * 		敏捷快贷客户基本信息表，常量字段处理	
	 * 	</P>
	 */
	public static String[][] Customer_Info = {
		{"CUSTOMERID","'#CustomerID#'"},
		{"CUSTOMERNAME","'#CustomerName#'"},
		{"CUSTOMERTYPE","'03'"},
		{"CERTTYPE","'#CertType#'"},
		{"CERTID","'#CertID#'"},
		{"MFCustomerID","'#MFCustomerID#'"},
		{"Status","'1'"},
		{"INPUTORGID","'1'"},
		{"INPUTUSERID","'#UserID#'"},
		{"INPUTDATE","'#DealDate#'"},
		{"REMARK","'#Remark#'"}
	};
	/**
	 * 	<p>
	 * 		敏捷快贷客户所属关系表维护,常量字段处理	
	 * 	</P>
	 */
	public static String[][] Customer_Belong = {
		{"CUSTOMERID","'#CustomerID#'"},
		{"ORGID","'#orgID#'"},
		{"USERID","'#UserID#'"},
		{"BELONGATTRIBUTE","'1'"},
		{"BELONGATTRIBUTE1","'1'"},
		{"BELONGATTRIBUTE2","'1'"},
		{"BELONGATTRIBUTE3","'1'"},
		{"BELONGATTRIBUTE4","'1'"},
		{"INPUTUSERID","'#UserID#'"},
		{"INPUTORGID","'#orgID#'"}
	};
	/**
	 * 	<p>
	 * 		敏捷快贷个人基本信息表，常量字段处理	
	 * 	</P>
	 */
	public static String[][] Ind_Info = {
		{"CUSTOMERID","'#CustomerID#'"},
		{"CERTTYPE","'#CertType#'"},
		{"CERTID","'#CertID#'"},
		{"Fullname","'#CustomerName#'"},
		{"InputOrgID","'#orgID#'"},
		{"InputUserID","'#UserID#'"},
		{"INPUTDATE","'#DealDate#'"}
	};
	/**
	 * 	<p>
	 * 		敏捷快贷保证信息表，常量字段处理	
	 * 	</P>
	 */
	public static String[][] Guaranty_Info = {
		{"RightID","'#RightID#'"},
		{"DATE2","'#DATE2#'"},
		{"DATE1","'#DATE1#'"},
		{"Currency","'#ccy#'"},
		{"ConfirmValue","'#actual_bal#'"},
		{"GuarantyID","'#GuarantyID#'"},
		{"GuarantyType","'030010'"},
		{"InputUserID","''"},
		{"InputOrgID","'#orgID#'"},
		{"SignOrg","'#orgID#'"},
		{"Attribute3","'#Attribute3#'"},
		{"Status","'1'"},
		{"BUSINESSKIND","'#BusinessKind#'"},
		{"DEPOSITSERIALNO","'#DepositSerialno#'"},
		{"Remark","'#Remark#'"}
	};
	/**
	 *  <p>
	 * 		敏捷快贷押品所有人信息表，常量字段处理
	 *  </p>
	 */
	public static String[][] Guaranty_Owner = {
		{"SERIALNO","'#serialNoGO#'"},
		{"GUARANTYID","'#GuarantyID#'"},
		{"OWNERNAME","'#CustomerName#'"},
		{"CERTTYPE","'#CertType#'"},
		{"CERTID","'#CertID#'"},
		{"INPUTUSER","'#UserID#'"},
		{"INPUTORG","'#orgID#'"},
		{"INPUTDATE","'#DealDate#'"}
	};
	/**
	 * 	<p>
	 *     敏捷快贷 担保合同信息，常量字段处理
	 * 	</p>
	 */
	public static String[][] Guaranty_Contract = {
		{"SERIALNO","'#SerialNoGC#'"},
		{"CONTRACTTYPE","'010'"},
		{"VOUCHTYPE","'030'"},
		{"CONTRACTSTATUS","'020'"},
		{"SIGNDATE","'#DealDate#'"},
		{"BEGINDATE","'#DealDate#'"},
		{"ENDDATE","'#DATE2#'"},
		{"GUARANTYCURRENCY","'#ccy#'"},
		{"GUARANTYVALUE","'#actual_bal#'"},
		{"INPUTORGID","'#orgID#'"},
		{"INPUTUSERID","'#UserID#'"},
		{"INPUTDATE","'#DealDate#'"},
		{"VOUCHCLASS","'010'"},
		{"CUSTOMERID","'#CustomerID#'"},
		{"CERTID","'#CertID#'"},
		{"CERTTYPE","'#CertType#'"},
		{"REMARK","'#Remark#'"}
	};
	/**
	 *     <p>
	 *     		敏捷快贷额度承担方客户信息，常量字段处理
	 *     </p>
	 */
	public static String[][] Credit_Customer_Info = {
		{"CUSTOMERID","'#CustomerID#'"},
		{"CUSTOMERNAME","'#CustomerName#'"},
		{"CUSTOMERTYPE","'03'"},
		{"CERTTYPE","'#CertType#'"},
		{"CERTID","'#CertID#'"},
		{"MFCustomerID","'#MFCustomerID#'"},
		{"Status","'1'"},
		{"INPUTORGID","'#orgID#'"},
		{"INPUTUSERID","'#UserID#'"},
		{"INPUTDATE","'#DealDate#'"},
		{"REMARK","'#Remark#'"}
	};
	/**
	 *      <p>
	 *      	敏捷快贷 企业基本信息，常量字段处理
	 *      </p>
	 */
	public static String[][] Ent_info = {
		{"CUSTOMERID","'#CustomerID#'"},
		{"ORGNATURE","'#OrgNature#'"},
		{"CORPID","'#CorpID#'"},
		{"InputOrgID","'#orgID#'"},
		{"InputUserID","'#UserID#'"},
		{"INPUTDATE","'#DealDate#'"}
	};
}
