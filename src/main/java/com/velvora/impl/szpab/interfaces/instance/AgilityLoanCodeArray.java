/*
 * Static tables, one per record kind, each pairing a database column name with the SQL value text
 * for that column: business contract, putout, customer, customer ownership, individual, guaranty,
 * guaranty owner, guaranty contract, credit customer and enterprise. Text between # marks is a
 * placeholder and everything else is a fixed code, and most values already carry their own single
 * quotes. Many placeholder names recur across tables, so rows built from one set of values share
 * keys such as customer, guaranty and contract serial numbers. The arrays are public, static and
 * not final, so every user shares, and can change, one copy.
 */
package com.velvora.impl.szpab.interfaces.instance;

public class AgilityLoanCodeArray{


	/**
	 * Each row is {column, value text}. #serialNoBC# is also CONTRACTSERIALNO in Business_Putout,
	 * so filling both from the same values links the putout to this contract. BUSINESSTYPE,
	 * PUTOUTSUM and ACTUALPUTOUTSUM have no quotes and so stay bare numeric text, while
	 * Business_Putout quotes its BUSINESSTYPE.
	 */
	public static String[][] Business_Contract={			
								{"SERIALNO",		"'#serialNoBC#'"},
								{"CUSTOMERID",		"'#CustomerID#'"},
								{"CUSTOMERNAME",	"'#CustomerName#'"},
								{"BUSINESSTYPE",	"1130050"},
								{"OCCURTYPE",		"'010'"},
								{"CURRENCY",		"'RMB'"},
								{"BUSINESSSUM",		"'#ContractAmt#'"},
								{"BASERATE",		"'#BaseRate#'"},
								{"RATEFLOATTYPE",	"'#RateFloatType#'"},
								{"RATEFLOAT",		"'#RateFloat#'"},
								{"BUSINESSRATE",	"'#BusinessRate#'"},
								{"MATURITYDATE",	"'#maturity_date#'"},
								{"VOUCHTYPE",		"'030'"},
								{"PUTOUTSUM",		"0"},
								{"ACTUALPUTOUTSUM",	"0"},
								{"OPERATEORGID",	"'#orgID#'"},
								{"OPERATEUSERID",	"''"},
								{"INPUTORGID",		"'#orgID#'"},
								{"INPUTUSERID",		"''"},
								{"MANAGEORGID",		"'#orgID#'"},
								{"INPUTDATE",		"'#DealDate#'"},
								{"FREEZEFLAG",		"'1'"},
								{"ADJUSTRATETYPE",	"'7'"},
								{"LOANTERM",		"'#LoanTerm#'"},
								{"RETURNPERIOD",	"'3'"},
								{"LOANTERMFLAG",	"'D'"},
								{"BEGINDATE",		"'#DealDate#'"},
								{"RATECODE",		"'01'"},
								{"RATEMODE",		"'#RateMode#'"},
								{"APPROVERESULT",	"'020'"},
								{"MAINRETURNTYPE",	"'3'"},
								{"RETURNTYPE",		"'3'"},
								{"BAR_CODE_NO",		"''"},
								{"PHASETYPE",		"'030'"},
								{"REMARK",	        "'#Remark#'"},
								{"PURPOSE",	        "'#Purpose#'"},
								{"OTHERPURPOSE",	"'#OtherPurpose#'"},
								{"PAYMENTMODE",		"'0'"},
								{"BANKFLAG",	    "'PAB'"},//银行标识
								{"BUSINESSKIND",	    "'RCPM'"},//业务种类
								{"CUSTOMERTYPE",	    "'03'"},//客户标识
								{"ARTIFICIALNO",	    "'#ArtificialNo#'"},
								{"PAYMENTCARDID",	"'#PAYMENTCARDID#'"},//指定扣款卡号
								
																	};
	
	/**
	 * BUSINESSSUM takes #amt#, not the contract's #ContractAmt#. BEGINDATE is an empty literal,
	 * while INPUTDATE, UPDATEDATE and APPLYDATE all take #DealDate#.
	 */
	public static String[][] Business_Putout={
		{"SERIALNO",			"'#serialNoBP#'"},
		{"CONTRACTSERIALNO",	"'#serialNoBC#'"},
		{"CUSTOMERID",			"'#CustomerID#'"},
		{"CUSTOMERNAME",		"'#CustomerName#'"},
		{"BUSINESSTYPE",		"'1130050'"},
		{"CURRENCY",			"'RMB'"},
		{"OPERATEORGID",		"'#orgID#'"},
		{"RETURNTYPE",			"'3'"},
		{"RETURNPERIOD",		"'3'"},
		{"MATURITYDATE",		"'#maturity_date#'"},
		{"BEGINDATE",	    	"''"},
		{"RATECODE",	    	"'01'"},
		{"RATEMODE",		    "'#RateMode#'"},
		{"RATEFLOATTYPE",	    "'#RateFloatType#'"},
		{"BASERATETYPE",		"'010'"},
		{"BASERATE",			"'#BaseRate#'"},
		{"RATEFLOAT",			"'#RateFloat#'"},
		{"BUSINESSRATE",		"'#BusinessRate#'"},
		{"BUSINESSSUM",			"'#amt#'"},
		{"PUTOUTSTATUS",		"'0'"},
		{"MAINRETURNTYPE",		"'3'"},
		{"LOANTERM",			"'#LoanTerm#'"},
		{"RATEADJUSTTYPE",		"'7'"},
		{"LOANTERMFLAG",		"'D'"},
		{"DEDUCTACCNO",	    	"'#DEDUCTACCNO#'"},
		{"OPERATEUSERID",	    "''"},
		{"INPUTORGID",			"'#orgID#'"},
		{"INPUTUSERID",			"'#UserID#'"},
		{"INPUTDATE",			"'#DealDate#'"},
		{"UPDATEDATE",		    "'#DealDate#'"},
		{"PUTOUTTYPE",			"'020'"},
		{"VOUCHTYPE",	    	"'030'"},
		{"APPLYDATE",	    	"'#DealDate#'"},
		{"PUTOUTCHANNEL",		"'#BusinessChannel#'"},
		{"BANKFLAG","'PAB'"},
		{"BUSINESSKIND","'RCPM'"},
		{"CUSTOMERTYPE","'03'"},
		{"LIMITSUM",	"'#LimitSum#'"},
		{"PURPOSE",	"'#Purpose#'"},
		{"OTHERPURPOSE",	"'#OtherPurpose#'"}, 
	};

	/**
	 * INPUTORGID is the fixed literal '1' here; Credit_Customer_Info has the same columns but
	 * takes #orgID#.
	 */
	public static String[][] Customer_Info={
		{"CUSTOMERID",	"'#CustomerID#'"},
		{"CUSTOMERNAME","'#CustomerName#'"},
		{"CUSTOMERTYPE","'03'"},
		{"CERTTYPE",	"'#CertType#'"},
		{"CERTID",		"'#CertID#'"},
		{"MFCustomerID","'#MFCustomerID#'"},
		{"Status",		"'1'"},
		{"INPUTORGID",	"'1'"},
		{"INPUTUSERID",	"'#UserID#'"},
		{"INPUTDATE",	"'#DealDate#'"},
		{"REMARK",	    "'#Remark#'"},
		
	};
	
	/**
	 * Ties #CustomerID# to an org and a user, with every BELONGATTRIBUTE column fixed at '1'.
	 */
	public static String[][] Customer_Belong={
		{"CUSTOMERID",		"'#CustomerID#'"},
		{"ORGID",		    "'#orgID#'"},
		{"USERID",		    "'#UserID#'"},
		{"BELONGATTRIBUTE",	"'1'"},
		{"BELONGATTRIBUTE1","'1'"},
		{"BELONGATTRIBUTE2","'1'"},
		{"BELONGATTRIBUTE3","'1'"},
		{"BELONGATTRIBUTE4","'1'"},
		{"INPUTUSERID",		"'#UserID#'"},
		{"INPUTORGID",		"'#orgID#'"},
	};
	
	/**
	 * Fullname reuses #CustomerName#, so it matches CUSTOMERNAME in the customer tables when both
	 * are filled from the same values.
	 */
	public static String[][] Ind_Info={
		{"CUSTOMERID",	"'#CustomerID#'"},
		{"CERTTYPE",	"'#CertType#'"},
		{"CERTID",		"'#CertID#'"},
		{"Fullname",  "'#CustomerName#'"},
		{"InputOrgID", "'#orgID#'"},
		{"InputUserID", "'#UserID#'"},
		{"INPUTDATE",	"'#DealDate#'"},
		{"MOBILETELEPHONE",	"'#Mobile#'"}, //移动电话
	};
	
	/**
	 * #GuarantyID# is shared with Guaranty_Owner. BUSINESSKIND is a placeholder here, not the
	 * fixed 'RCPM' of the contract and putout tables, and InputUserID is an empty literal.
	 */
	public static String[][] Guaranty_Info={
		{"RightID",	        "'#RightID#'"},
		{"DATE2",	        "'#DATE2#'"},
		{"DATE1",	        "'#DATE1#'"},
		{"Currency",	        "'#ccy#'"},//币种
		{"ConfirmValue",	        "'#actual_bal#'"},//抵押价值
		{"GuarantyID",	        "'#GuarantyID#'"},//押品编号
		{"GuarantyType",	        "'030010'"},
		{"InputUserID",			"''"},
		{"InputOrgID",		    "'#orgID#'"},
		{"SignOrg",		    "'#orgID#'"},
		{"Attribute3",		    "'#Attribute3#'"},
		{"Status",	"'1'"},//状态
		{"BUSINESSKIND","'#BusinessKind#'"}, //业务种类
		{"DEPOSITSERIALNO","'#DepositSerialno#'"}, //存入交易流水
		{"Remark",	                "'#Remark#'"},//备注
	};
	
	/**
	 * Owner identity reuses the customer's name and certificate placeholders, keyed to the
	 * guaranty by #GuarantyID#.
	 */
	public static String[][] Guaranty_Owner={
		{"SERIALNO",  "'#serialNoGO#'"},
		{"GUARANTYID",		    "'#GuarantyID#'"},
		{"OWNERNAME",		"'#CustomerName#'"},
		{"CERTTYPE",	"'#CertType#'"},
		{"CERTID",		"'#CertID#'"},
		{"INPUTUSER",	        "'#UserID#'"},//登记人
		{"INPUTORG",  "'#orgID#'"},
		{"INPUTDATE","'#DealDate#'"},
	};
	/**
	 * ENDDATE and GUARANTYVALUE reuse the guaranty's #DATE2# and #actual_bal#, and the customer
	 * and certificate columns reuse the customer placeholders.
	 */
	public static String[][] Guaranty_Contract={
		{"SERIALNO",	        "'#SerialNoGC#'"},
		{"CONTRACTTYPE",  "'010'"},
		{"VOUCHTYPE",		    "'030'"},
		{"CONTRACTSTATUS",		"'020'"},
		{"SIGNDATE",	"'#DealDate#'"},
		{"BEGINDATE",		"'#DealDate#'"},
		{"ENDDATE",	                "'#DATE2#'"},//到期日
		{"GUARANTYCURRENCY",  "'#ccy#'"},//币种
		{"GUARANTYVALUE","'#actual_bal#'"},
		{"INPUTORGID","'#orgID#'"},//登记单位
		{"INPUTUSERID","'#UserID#'"},//登记人
		{"INPUTDATE","'#DealDate#'"},//登记时间
		{"VOUCHCLASS","'010'"},
		{"CUSTOMERID","'#CustomerID#'"},
		{"CERTID","'#CertID#'"},
		{"CERTTYPE","'#CertType#'"},
		{"REMARK",	                "'#Remark#'"},//备注
	};
	
	
	public static String[][] Credit_Customer_Info={
		{"CUSTOMERID",	"'#CustomerID#'"},
		{"CUSTOMERNAME","'#CustomerName#'"},
		{"CUSTOMERTYPE","'03'"},
		{"CERTTYPE",	"'#CertType#'"},
		{"CERTID",		"'#CertID#'"},
		{"MFCustomerID","'#MFCustomerID#'"},//中间业务号
		{"Status",		"'1'"},
		{"INPUTORGID",	"'#orgID#'"},
		{"INPUTUSERID",	"'#UserID#'"},
		{"INPUTDATE",	"'#DealDate#'"},
		{"REMARK",	    "'#Remark#'"},
	};
	
	/**
	 * Only ORGNATURE and CORPID are specific to this table; the rest are the shared key and input
	 * columns.
	 */
	public static String[][] Ent_info={
		{"CUSTOMERID",	"'#CustomerID#'"},
		{"ORGNATURE",	"'#OrgNature#'"}, //企业性质
		{"CORPID",		"'#CorpID#'"},
		{"InputOrgID",		"'#orgID#'"},
		{"InputUserID",		"'#UserID#'"},
		{"INPUTDATE",	"'#DealDate#'"},
	};
	
}
