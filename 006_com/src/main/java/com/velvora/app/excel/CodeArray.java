/*
 * Holds four public static tables of two-element rows, each pairing an upper-case column name with
 * a source expression string. An expression is a bare column name, a single-quoted constant, a
 * single-quoted #Name# token, or, in one row, a parenthesized select with its own alias. Some
 * #Name# tokens recur across tables, so #BASerialNo# is the SERIALNO of APPLY_ARR and the
 * RELATIVESERIALNO of CONTRACT_ARR, and #BCSerialNo# links CONTRACT_ARR to CONTRACTSERIALNO in
 * PUT_ARR. The fields are not final, so any code can replace them or edit rows in place.
 */
package com.velvora.app.excel;

public class CodeArray {
	   /**
	    * Only the CUSTOMERID and FULLNAME rows use #Name# tokens; every other row maps a column to
	    * a source of the same name.
	    */
	   public static String[][] IND_ARR = new String[][]{
		   		{"CUSTOMERID","'#CustomerID#'"},{"FULLNAME","'#CustomerName#'"},{"SEX","SEX"},{"BIRTHDAY","BIRTHDAY"}
				,{"CERTTYPE","CERTTYPE"},{"CERTID","CERTID"},{"COUNTRY","COUNTRY"},{"MARRIAGE","MARRIAGE"},{"FAMILYADD","FAMILYADD"}		
				,{"EMAILADD","EMAILADD"},{"FAMILYTEL","FAMILYTEL"},{"MOBILETELEPHONE","MOBILETELEPHONE"},{"UNITKIND","UNITKIND"}		
				,{"WORKTEL","WORKTEL"},{"OCCUPATION","OCCUPATION"},{"POSITION","POSITION"},{"EDUEXPERIENCE","EDUEXPERIENCE"}		
				,{"HEADSHIP","HEADSHIP"},{"FAMILYSTATUS","FAMILYSTATUS"},{"WORKNATURE","WORKNATURE"},{"CHILDFLAG","CHILDFLAG"}		
				,{"LOCALYEAR","LOCALYEAR"},{"MONTHINCOME","MONTHINCOME"}
			};
	   
	   /**
	    * Most rows carry a column through under the same name, but several rename it, as
	    * OPERATEORGID from OperateOrgID, INPUTUSERID from USERID1, REMARK from PHASEOPINION0 and
	    * ADJUSTRATETYPE from RATEADJUSTTYPE; the four date columns OPERATEDATE, INPUTDATE,
	    * UPDATEDATE and APPROVEDATE all take the same #DeductDate# token.
	    */
	   public static String[][] APPLY_ARR = new String[][]{
  			{"SERIALNO","'#BASerialNo#'"},{"CUSTOMERID","'#CustomerID#'"},{"CUSTOMERNAME","'#CustomerName#'"},{"BUSINESSTYPE","BUSINESSTYPE"},{"OCCURTYPE","'010'"}		
  			,{"CURRENCY","CURRENCY"},{"BUSINESSSUM","BUSINESSSUM"},{"LOANTERM","LOANTERM"},{"BASERATE","'#BaseRate#'"},{"RATEFLOATTYPE","RATEFLOATTYPE"}
  			,{"RATEFLOAT","RATEFLOAT"},{"BUSINESSRATE","'#ExecuteRate#'"},{"RETURNTYPE","RETURNTYPE"},{"PURPOSE","PURPOSE"},{"VOUCHTYPE","VOUCHTYPE"}
  			,{"APPLYTYPE","'IndApply'"},{"OPERATEORGID","OperateOrgID"},{"OPERATEUSERID","OPERATEUSERID"},{"OPERATEDATE","'#DeductDate#'"},{"INPUTORGID","'#OrgID#'"}  			
  			,{"INPUTUSERID","USERID1"},{"INPUTDATE","'#DeductDate#'"},{"UPDATEDATE","'#DeductDate#'"},{"REMARK","PHASEOPINION0"},{"CHANNEL","CHANNEL"}  			
  			,{"APPROVEDATE","'#DeductDate#'"},{"ADJUSTRATETYPE","RATEADJUSTTYPE"},{"RETURNPERIOD","RETURNPERIOD"},{"RATECODE","'01'"},{"RATEMODE","'01'"}			
  			,{"LOANTERMFLAG","'M'"},{"BASERATETYPE","'010'"},{"SCHEMENO","SCHEMENO"},{"MAINRETURNTYPE","MAINRETURNTYPE"},{"HOLDBALANCE","HOLDBALANCE"}		
			,{"CALCTERM","CALCTERM"},{"PAYMENTMODE","'1'"},{"BUSINESSKIND","'RCPM'"},{"CUSTOMERTYPE","'03'"}			
  	};
  	
   /**
    * Differs from APPLY_ARR in fixed values such as SCHEMENO '99' and PUTOUTSUM and
    * ACTUALPUTOUTSUM '0', and takes INPUTUSERID from UserID5, REMARK from PHASEOPINION5 and
    * BALANCE from BusinessSum. The MANAGEUSERID row is a whole subquery on SALE_MANAGER keyed by
    * OPERATEUSERID that ends in its own alias, so it only fits where a select-list item is
    * allowed.
    */
   public static String[][] CONTRACT_ARR = new String[][]{
   			{"SERIALNO","'#BCSerialNo#'"},{"RELATIVESERIALNO","'#BASerialNo#'"},{"ARTIFICIALNO","ARTIFICIALNO"},{"CUSTOMERID","'#CustomerID#'"},{"CUSTOMERNAME","'#CustomerName#'"}
   			,{"BUSINESSTYPE","BUSINESSTYPE"},{"OCCURTYPE","'010'"},{"CURRENCY","CURRENCY"},{"BUSINESSSUM","BUSINESSSUM"},{"BASERATE","'#BaseRate#'"}
   			,{"RATEFLOATTYPE","RATEFLOATTYPE"},{"RATEFLOAT","RATEFLOAT"},{"BUSINESSRATE","'#ExecuteRate#'"},{"RETURNTYPE","RETURNTYPE"},{"PURPOSE","PURPOSE"}
   			,{"MATURITYDATE","'#MaturityDate#'"},{"VOUCHTYPE","VOUCHTYPE"},{"APPLYTYPE","'IndApply'"},{"PUTOUTSUM","'0'"},{"ACTUALPUTOUTSUM","'0'"}
   			,{"OPERATEORGID","OperateOrgID"},{"OPERATEUSERID","OPERATEUSERID"},{"INPUTORGID","'#OrgID#'"},{"INPUTUSERID","UserID5"},{"INPUTDATE","'#DeductDate#'"}   			
   			,{"UPDATEDATE","'#DeductDate#'"},{"REMARK","PHASEOPINION5"},{"ADJUSTRATETYPE","RATEADJUSTTYPE"},{"LOANTERM","LOANTERM"},{"RETURNPERIOD","RETURNPERIOD"}			
   			,{"LOANTERMFLAG","'M'"},{"RATECODE","'01'"},{"RATEMODE","'01'"},{"APPROVERESULT","'030'"},{"BASERATETYPE","'010'"}			
			,{"BALANCE","BusinessSum"},{"SCHEMENO","'99'"},{"MANAGEORGID","OperateOrgID"},{"MANAGEUSERID","(select WorkID from SALE_MANAGER where SerialNo = OPERATEUSERID) as MANAGEUSERID"},{"HOLDBALANCE","HOLDBALANCE"},{"CALCTERM","CALCTERM"}
			,{"MAINRETURNTYPE","MAINRETURNTYPE"},{"OPERATEDATE","'#DeductDate#'"},{"CHANNEL","CHANNEL"},{"PHASETYPE","'030'"},{"PAYMENTMODE","'1'"},{"BUSINESSKIND","'RCPM'"},{"CUSTOMERTYPE","'03'"}			
   	};
  	
   /**
    * Sets BUSINESSSUM from PUTOUTSUM rather than from BUSINESSSUM, takes DISDATE, DEDUCTACCNO and
    * TRANSFERACCNO from GraduateDate, DeductAccNo and SchoolAccNo, and is the only table with
    * PUTOUTSTATUS, PUTOUTCHANNEL and BANKFLAG constants.
    */
   public static String[][] PUT_ARR = new String[][]{
  			{"SERIALNO","'#BPSerialNo#'"},{"CONTRACTSERIALNO","'#BCSerialNo#'"},{"CUSTOMERID","'#CustomerID#'"},{"CUSTOMERNAME","'#CustomerName#'"},{"BUSINESSTYPE","BUSINESSTYPE"}
  			,{"CURRENCY","CURRENCY"},{"OPERATEORGID","OPERATEORGID"},{"RETURNTYPE","RETURNTYPE"},{"RETURNPERIOD","RETURNPERIOD"},{"PUTOUTDATE","''"}
  			,{"MATURITYDATE","'#MaturityDate#'"},{"RATECODE","'01'"},{"RATEMODE","'01'"},{"RATEFLOATTYPE","RATEFLOATTYPE"},{"BASERATETYPE","'010'"}
  			,{"BASERATE","'#BaseRate#'"},{"RATEFLOAT","RATEFLOAT"},{"BUSINESSRATE","'#ExecuteRate#'"},{"BUSINESSSUM","PUTOUTSUM"},{"PUTOUTSTATUS","'0'"}			
			,{"MAINRETURNTYPE","MAINRETURNTYPE"},{"LOANTERM","LOANTERM"},{"HOLDBALANCE","HOLDBALANCE"},{"RATEADJUSTTYPE","RATEADJUSTTYPE"},{"DISDATE","GraduateDate"}	
			,{"LOANTERMFLAG","'M'"},{"DEDUCTACCNO","DeductAccNo"},{"CALCTERM","CALCTERM"},{"OPERATEUSERID","OPERATEUSERID"},{"INPUTORGID","'#OrgID#'"}
  			,{"INPUTUSERID","UserID6"},{"INPUTDATE","'#DeductDate#'"},{"UPDATEDATE","'#DeductDate#'"},{"TRANSFERACCNO","SchoolAccNo"},{"PUTOUTTYPE","'010'"}
  			,{"PURPOSE","Purpose"},{"VOUCHTYPE","VOUCHTYPE"},{"APPLYDATE","'#DeductDate#'"},{"PUTOUTCHANNEL","'01'"},{"BUSINESSKIND","'RCPM'"},{"CUSTOMERTYPE","'03'"},{"BANKFLAG","'PAB'"}
  	};
}
