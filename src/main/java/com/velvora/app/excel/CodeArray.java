/*
 * Holds four fixed tables that pair a target column name with the SQL expression used to fill it:
 * one for individual customer data, one for applications, one for contracts and one for put-outs.
 * Each row is a two-element array. Index 0 is the column, and index 1 is a source column name, a
 * quoted literal, a quoted #Name# token or, once, a subquery. The application, contract and
 * put-out tables share tokens such as #CustomerID#, #BASerialNo#, #BCSerialNo# and #DeductDate#,
 * which ties their rows to the same customer and to each other.
 */
package com.velvora.app.excel;

/**
 * The class has only static fields. The arrays are public and not final, so any code can reassign
 * them or edit a row and change what every later reader sees.
 */
public class CodeArray {

	/**
	 * Individual customer columns. Only CUSTOMERID and FULLNAME take quoted #…# tokens; every
	 * other row takes its value from a source column of the same name, for example {"SEX","SEX"}.
	 * The single quotes around a token place whatever stands in for it inside a SQL string
	 * literal.
	 */
	public static String IND_ARR[][] = new String[][] { 
		    {"CUSTOMERID",          "'#CustomerID#'"}, 
			{"FULLNAME",            "'#CustomerName#'"}, 
			{"SEX",          	    "SEX"}, 
			{"BIRTHDAY",            "BIRTHDAY"}, 
			{"CERTTYPE",            "CERTTYPE"}, 
			{"CERTID",          	"CERTID"}, 
			{"COUNTRY",          	"COUNTRY"}, 
			{"MARRIAGE",            "MARRIAGE"}, 
			{"FAMILYADD",           "FAMILYADD"}, 
			{"EMAILADD",          	"EMAILADD"}, 
			{"FAMILYTEL",          	"FAMILYTEL"}, 
			{"MOBILETELEPHONE",     "MOBILETELEPHONE"}, 
			{"UNITKIND",            "UNITKIND"}, 
			{"WORKTEL",          	"WORKTEL"}, 
			{"OCCUPATION",          "OCCUPATION"}, 
			{"POSITION",            "POSITION"}, 
			{"EDUEXPERIENCE",       "EDUEXPERIENCE"}, 
			{"HEADSHIP",          	"HEADSHIP"}, 
			{"FAMILYSTATUS",        "FAMILYSTATUS"}, 
			{"WORKNATURE",          "WORKNATURE"}, 
			{"CHILDFLAG",          	"CHILDFLAG"},
			{"LOCALYEAR",           "LOCALYEAR"},
			{"MONTHINCOME",         "MONTHINCOME"}
		};
	
    /**
     * Application columns. Fixed literals set the values every application gets, such as OCCURTYPE
     * '010', APPLYTYPE 'IndApply', RATECODE and RATEMODE '01', LOANTERMFLAG 'M', PAYMENTMODE '1',
     * BUSINESSKIND 'RCPM' and CUSTOMERTYPE '03'. Target and source names differ in places:
     * INPUTUSERID reads USERID1, REMARK reads PHASEOPINION0 and ADJUSTRATETYPE reads
     * RATEADJUSTTYPE. OPERATEDATE, INPUTDATE, UPDATEDATE and APPROVEDATE all use #DeductDate#.
     */
    public static String APPLY_ARR[][] = new String[][] { 
            {"SERIALNO",            "'#BASerialNo#'"}, 
            {"CUSTOMERID",          "'#CustomerID#'"},
            {"CUSTOMERNAME",        "'#CustomerName#'"},
            {"BUSINESSTYPE",        "BUSINESSTYPE"},
            {"OCCURTYPE",           "'010'"},
            {"CURRENCY",            "CURRENCY"},
            {"BUSINESSSUM",         "BUSINESSSUM"}, 
            {"LOANTERM",            "LOANTERM"},
            {"BASERATE",            "'#BaseRate#'"},
            {"RATEFLOATTYPE",       "RATEFLOATTYPE"},
            {"RATEFLOAT",           "RATEFLOAT"},
            {"BUSINESSRATE",        "'#ExecuteRate#'"},
            {"RETURNTYPE",          "RETURNTYPE"},
            {"PURPOSE",             "PURPOSE"},
            {"VOUCHTYPE",           "VOUCHTYPE"},
            {"APPLYTYPE",           "'IndApply'"},
            {"OPERATEORGID",        "OperateOrgID"},
            {"OPERATEUSERID",       "OPERATEUSERID"}, 
            {"OPERATEDATE",         "'#DeductDate#'"},
            {"INPUTORGID",          "'#OrgID#'"},
            {"INPUTUSERID",         "USERID1"},
            {"INPUTDATE",           "'#DeductDate#'"},
            {"UPDATEDATE",          "'#DeductDate#'"},
            {"REMARK",              "PHASEOPINION0"},
            {"CHANNEL",             "CHANNEL"},
            {"APPROVEDATE",         "'#DeductDate#'"},
            {"ADJUSTRATETYPE",      "RATEADJUSTTYPE"},
            {"RETURNPERIOD",        "RETURNPERIOD"},
            {"RATECODE",            "'01'"},
            {"RATEMODE",            "'01'"},
            {"LOANTERMFLAG",        "'M'"},
            {"BASERATETYPE",        "'010'"},
            {"SCHEMENO",            "SCHEMENO"},
            {"MAINRETURNTYPE",      "MAINRETURNTYPE"},
            {"HOLDBALANCE",         "HOLDBALANCE"},
            {"CALCTERM",            "CALCTERM"},
            {"PAYMENTMODE",         "'1'"},
            {"BUSINESSKIND",        "'RCPM'"},
            {"CUSTOMERTYPE",        "'03'"},
    };
    
    /**
     * Contract columns, mostly mirroring the application table. RELATIVESERIALNO holds
     * #BASerialNo#, the same token as the application's SERIALNO, so a contract points back to its
     * application. BALANCE starts from BusinessSum, and PUTOUTSUM and ACTUALPUTOUTSUM start at
     * '0'. SCHEMENO is the literal '99' here instead of a source column, and INPUTUSERID reads
     * UserID5. MANAGEUSERID is the one entry written as a subquery: it looks up WorkID in
     * SALE_MANAGER by OPERATEUSERID and aliases the result to the column name.
     */
    public static String CONTRACT_ARR[][] = new String[][] { 
            {"SERIALNO",            "'#BCSerialNo#'"}, 
            {"RELATIVESERIALNO",    "'#BASerialNo#'"},
            {"ARTIFICIALNO",        "ARTIFICIALNO"},
            {"CUSTOMERID",          "'#CustomerID#'"},
            {"CUSTOMERNAME",        "'#CustomerName#'"},
            {"BUSINESSTYPE",        "BUSINESSTYPE"},
            {"OCCURTYPE",           "'010'"},
            {"CURRENCY",            "CURRENCY"},
            {"BUSINESSSUM",         "BUSINESSSUM"}, 
            {"BASERATE",            "'#BaseRate#'"},
            {"RATEFLOATTYPE",       "RATEFLOATTYPE"},
            {"RATEFLOAT",           "RATEFLOAT"},
            {"BUSINESSRATE",        "'#ExecuteRate#'"},
            {"RETURNTYPE",          "RETURNTYPE"},
            {"PURPOSE",             "PURPOSE"},
            {"MATURITYDATE",        "'#MaturityDate#'"},
            {"VOUCHTYPE",           "VOUCHTYPE"},
            {"APPLYTYPE",           "'IndApply'"},
            {"PUTOUTSUM",           "'0'"},  
            {"ACTUALPUTOUTSUM",     "'0'"}, 
            {"OPERATEORGID",        "OperateOrgID"},
            {"OPERATEUSERID",       "OPERATEUSERID"}, 
            {"INPUTORGID",          "'#OrgID#'"},
            {"INPUTUSERID",         "UserID5"},
            {"INPUTDATE",           "'#DeductDate#'"},
            {"UPDATEDATE",          "'#DeductDate#'"},
            {"REMARK",              "PHASEOPINION5"},
            {"ADJUSTRATETYPE",      "RATEADJUSTTYPE"},
            {"LOANTERM",            "LOANTERM"},
            {"RETURNPERIOD",        "RETURNPERIOD"},
            {"LOANTERMFLAG",        "'M'"},
            {"RATECODE",            "'01'"},
            {"RATEMODE",            "'01'"},
            {"APPROVERESULT",       "'030'"},
            {"BASERATETYPE",        "'010'"},
            {"BALANCE",             "BusinessSum"},
            {"SCHEMENO",            "'99'"},
            {"MANAGEORGID",         "OperateOrgID"}, 
            {"MANAGEUSERID",        "(select WorkID from SALE_MANAGER where SerialNo = OPERATEUSERID) as MANAGEUSERID"},
            {"HOLDBALANCE",         "HOLDBALANCE"},
            {"CALCTERM",            "CALCTERM"},
            {"MAINRETURNTYPE",      "MAINRETURNTYPE"},
            {"OPERATEDATE",         "'#DeductDate#'"},
            {"CHANNEL",             "CHANNEL"},
            {"PHASETYPE",           "'030'"},
            {"PAYMENTMODE",         "'1'"},
            {"BUSINESSKIND",        "'RCPM'"},
            {"CUSTOMERTYPE",        "'03'"},
    };
    
    /**
     * Put-out columns. CONTRACTSERIALNO carries #BCSerialNo#, the contract's SERIALNO token, which
     * links the put-out to its contract. BUSINESSSUM reads PUTOUTSUM rather than BUSINESSSUM,
     * DISDATE reads GraduateDate, TRANSFERACCNO reads SchoolAccNo and INPUTUSERID reads UserID6,
     * while PUTOUTSTATUS starts at '0'.
     */
    public static String[][] PUT_ARR = new String[][] { 
            {"SERIALNO",            "'#BPSerialNo#'"}, 
            {"CONTRACTSERIALNO",    "'#BCSerialNo#'"},
            {"CUSTOMERID",          "'#CustomerID#'"},
            {"CUSTOMERNAME",        "'#CustomerName#'"},
            {"BUSINESSTYPE",        "BUSINESSTYPE"},
            {"CURRENCY",            "CURRENCY"},
            {"OPERATEORGID",        "OPERATEORGID"},
            {"RETURNTYPE",          "RETURNTYPE"},
            {"RETURNPERIOD",        "RETURNPERIOD"},
            {"PUTOUTDATE",          "''"},
            {"MATURITYDATE",        "'#MaturityDate#'"},
            {"RATECODE",            "'01'"},
            {"RATEMODE",            "'01'"},
            {"RATEFLOATTYPE",       "RATEFLOATTYPE"},
            {"BASERATETYPE",        "'010'"},
            {"BASERATE",            "'#BaseRate#'"},
            {"RATEFLOAT",           "RATEFLOAT"},
            {"BUSINESSRATE",        "'#ExecuteRate#'"},
            {"BUSINESSSUM",         "PUTOUTSUM"}, 
            {"PUTOUTSTATUS",        "'0'"},
            {"MAINRETURNTYPE",      "MAINRETURNTYPE"},
            {"LOANTERM",            "LOANTERM"},
            {"HOLDBALANCE",         "HOLDBALANCE"},
            {"RATEADJUSTTYPE",      "RATEADJUSTTYPE"},
            {"DISDATE",             "GraduateDate"},
            {"LOANTERMFLAG",        "'M'"},
            {"DEDUCTACCNO",         "DeductAccNo"},
            {"CALCTERM",            "CALCTERM"},
            {"OPERATEUSERID",       "OPERATEUSERID"}, 
            {"INPUTORGID",          "'#OrgID#'"},
            {"INPUTUSERID",         "UserID6"},
            {"INPUTDATE",           "'#DeductDate#'"},
            {"UPDATEDATE",          "'#DeductDate#'"},
            {"TRANSFERACCNO",       "SchoolAccNo"},
            {"PUTOUTTYPE",          "'010'"},
            {"PURPOSE",          	"Purpose"},
            {"VOUCHTYPE",          	"VOUCHTYPE"},
            {"APPLYDATE",          	"'#DeductDate#'"},
            {"PUTOUTCHANNEL",       "'01'"},
            {"BUSINESSKIND",        "'RCPM'"},
            {"CUSTOMERTYPE",        "'03'"},
    };
	
}
