/*
 * Assigns the reviewer of an automatic workflow step for an application that aheadwill_info links
 * to an earlier application, and copies that earlier application's risk parameters and phase-030
 * opinions onto the current one. run reads the flow, phase, application serial and object type
 * from bizlet attributes and looks up the authorisation reason. For reasons 020, 030 and 050 it
 * asks AutomaticCirculation for a user on the linked application and falls back to "OPS" when an
 * authority or user-status check rejects that user. It then writes the result into the newest
 * flow_task row of the current phase. For reason 020 only, AnalystCopy then runs on the same
 * Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.tools.AutomaticCirculation;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class Automatic extends Bizlet{
    /**
     * Always returns an empty string; the outcome lives in the flow_task update and the rows
     * AnalystCopy inserts, all made through the caller's Sqlca.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
        //自动环节对应的业务
        String sFlowNo1 = DataConvert.toString((String)this.getAttribute("FlowNo")); //对应的流程编号
		String sPhaseNo = DataConvert.toString((String)this.getAttribute("PhaseNo")); //对应的环节编号
		String sObjectNo = DataConvert.toString((String)this.getAttribute("PSerialNo"));//申请的流水号
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		// Blank defaults keep the later equals checks and SQL concatenation from seeing null, so
		// the queries compare against an empty literal rather than the text null.
		if(sFlowNo1 == null) sFlowNo1 = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";

        String sPNO = "";
        // "OPS" is the fallback assignee: it stays when no user is found and is restored whenever
        // a check below rejects the user that was found.
        String s_UserID = "OPS";
        String s_UserName = "OPS";
        String sFlowNo = "";
        String sPhaseNom = "";

        String sSql = "";
        String[] s_result = new String[0];
        // AuthorReason picks the path: only 020, 030 and 050 reach the assignment block, and only
        // 020 triggers the copy at the end.
        String authorReason = DataConvert.toString(Sqlca.getString("select AuthorReason from business_apply ai where ai.serialno = '"+escapeSql(sObjectNo)+"'"));
        if(authorReason == null) authorReason = "";
        String sCustomerID = DataConvert.toString(Sqlca.getString("select CustomerID from business_apply ai where ai.serialno = '"+escapeSql(sObjectNo)+"'"));
        if(sCustomerID == null) sCustomerID = "";
        // Phase of the newest task (highest SERIALNO) for this object in this flow; it feeds
        // AutomaticCirculation and also selects the task row updated at the end, so both use the
        // same phase.
        sPhaseNom = DataConvert.toString(Sqlca.getString("SELECT PHASENO FROM  FLOW_TASK  " +
                "WHERE    SERIALNO IN (select  MAX(SERIALNO)  from    flow_task  " +
                "where    ObjectNo='"+escapeSql(sObjectNo)+"'  and  ObjectType='"+escapeSql(sObjectType)+"'   and  FLOWNO='"+escapeSql(sFlowNo1)+"')"));
        if(sPhaseNom == null) sPhaseNom = "";

        if("020".equals(authorReason)|| "030".equals(authorReason)|| "050".equals(authorReason)){
            // sPNO is the linked earlier application; from here on routing, the authority check
            // and the copy source all use it rather than sObjectNo.
            sPNO = DataConvert.toString(Sqlca.getString("select ai.relativeloanserialno from aheadwill_info ai where ai.serialno = '"+escapeSql(sObjectNo)+"' "));
            // flag is read from aheadwill_info keyed by the linked serial sPNO, not by the current
            // application.
            String flag = DataConvert.toString(Sqlca.getString("select flag from aheadwill_info ai where ai.serialno = '"+escapeSql(sPNO)+"' "));
            // Skips assignment only when the reason is 030 and flag is 14; for 020 and 050 the
            // first test is already true, so flag is never compared, and when skipped no update
            // runs and the task keeps its user.
            if((!"030".equals(authorReason) || !flag.equals("14"))){
                // AutomaticCirculation answers with the user id and user name joined by "@" when
                // it finds a user.
                sSql = AutomaticCirculation.run(Sqlca, sFlowNo1, sPhaseNom, sPNO, sObjectType);
                s_result = sSql.split("@");
                // Only an exact two-part answer is taken: "U01@Reviewer" gives U01 and Reviewer,
                // while "OPS" or "U01@" (split drops the trailing empty part) give length 1 and
                // the OPS defaults stand.
                if(s_result.length==2){
                    s_UserID = s_result[0];
                    s_UserName = s_result[1];
                }

                String firstReviewFlag = DataConvert.toString(Sqlca.getString("select FirstReviewFlag from Business_Apply  where SerialNo = '"+escapeSql(sObjectNo)+"'"));
                // The authority check runs when the incoming PhaseNo is 0040 or the application's
                // FirstReviewFlag is 0; PhaseNo is used nowhere else.
                if("0040".equals(sPhaseNo) || "0".equals(firstReviewFlag)){
                    System.out.println("Automatic:上一笔正常申请编号="+sPNO+"      sCustomerID="+sCustomerID+"      是否跳过征信="+firstReviewFlag);
                    // FlowPoolAuthRole is asked about phase 0050 for the linked application sPNO
                    // and this customer; its answer is cast to String.
                    Bizlet bzAuth = new FlowPoolAuthRole();
                    bzAuth.setAttribute("CustomerID", sCustomerID);
                    bzAuth.setAttribute("PhaseNo", "0050");
                    bzAuth.setAttribute("ObjectNo", sPNO);
                    String shimpn = (String) bzAuth.run(Sqlca);

                    System.out.println("审批权限判断===申请编号："+sObjectNo+"授权原因为："+authorReason);
                    // A "0" answer sends the task back to OPS, except for reason 050, whose user
                    // is judged only by the status check below.
                    if("0".equals(shimpn) && !"050".equals(authorReason)){
                        s_UserID = "OPS";
                        s_UserName = "OPS";
                    }
                }

                if("050".equals(authorReason)){
                    // For reason 050 the chosen user must have USER_INFO Status 1; any other
                    // value, including no row, resets the assignee to OPS.
                    String balance = DataConvert.toString(Sqlca.getString("select Status from USER_INFO where  UserID='"+escapeSql(s_UserID)+"'"));
                    if(!"1".equals(balance)){
                        s_UserID = "OPS";
                        s_UserName = "OPS";
                    }
                }
                // Writes the assignee to the newest flow_task for this flow, phase sPhaseNom,
                // object and type; it runs only when the assignment branch above is taken.
                Sqlca.executeSQL("UPDATE  flow_task  set    userid='"+escapeSql(s_UserID)+"',username='"+escapeSql(s_UserName)+"'   " +
                        "where   SERIALNO=(select  MAX(SERIALNO) from   flow_task  where   FLOWNO='"+escapeSql(sFlowNo1)+"'  AND  PHASENO='"+
                        escapeSql(sPhaseNom)+"'  AND  ObjectNo='"+escapeSql(sObjectNo)+"'   and    ObjectType='"+escapeSql(sObjectType)+"')");
            }
        }

        //风险参数拷贝，如果正常已经做过，传递到加急
        if("020".equals(authorReason)){
            // Reason 020 always passes the first check above, so sPNO is set here; raw values are
            // passed because AnalystCopy escapes them itself.
            AnalystCopy(Sqlca, sObjectNo, sPNO, sObjectType, sFlowNo1);
        }
        return "";
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b; null is returned as null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void AnalystCopy(Transaction Sqlca, String sObjectNo, String sPNO, String sObjectType, String sFlowNo) throws Exception {
		// Parameters are escaped once on entry and concatenated directly below; escaping them
		// again would double the quotes a second time.
		sObjectNo = escapeSql(sObjectNo);
		sPNO = escapeSql(sPNO);
		sObjectType = escapeSql(sObjectType);
		sFlowNo = escapeSql(sFlowNo);
		String sFlowNo2 = ""; //流程任务流水号
		String sPhaseNo2 = ""; //意见编号
		String sPhaseName = ""; //意见条数
		String sCount = ""; //参数
		String sTempSql = "";

        //风险参数拷贝，如果正常已经做过，传递到加急
		sCount = DataConvert.toString(Sqlca.getString("select COUNT(*) from  analyst_info   WHERE  OBJECTNO='"+sPNO+"'  AND OBJECTTYPE='"+sObjectType+"'"));
		System.out.println("------风险参数拷贝-----sCount------="+sCount);

		// Copies only when the linked application has analyst_info rows and the current one has
		// none, so a second call inserts nothing.
		if(!"0".equals(sCount)
				&&"0".equals(DataConvert.toString(Sqlca.getString("select COUNT(*) from  analyst_info   WHERE  OBJECTNO='"+sObjectNo+"'  AND OBJECTTYPE='"+sObjectType+"'")))){
			// The new row gets a fresh SERIALNO and OBJECTNO set to the current application; every
			// other listed column comes from the source row unchanged.
			String sTemp = DBFunction.getSerialNo("analyst_info", "Serialno", Sqlca);//获取序列号
			sTempSql = "insert into analyst_info " +
							" (SERIALNO, OBJECTNO, OBJECTTYPE, INPUTUSER, INPUTDATE, CREDITRESULT, DEBTRATE, CHECKBUSINESSSUM, ALLFINANCESUM, MONTHINCOME, PERSONALINCOMEMONTHLY, " +
							"MONTHPAY, RATEFLOAT, ACCOUNTFEE, RATERATIO, ACCOUNTRATIO, AHEADRATIO, CUSTOMERTYPE, TOTALCARDEDUALL, ORIGINALPAYMENT, BUSINESSTYPE, SHIPLEVEL, CREIDTMULTIPLE, CREDITNUMBER, LOANTERM, USERCREDITCARDSUM, " +
							"ALLFINANCEMONTHPAY, BUSINESSSUM, ADJUSTMENTSUM, CREDITFINALSUM, BAILRATE, REFERENCERATE, EXECUTIONRATE, BEGINTERM, ACTUALTERM, ISFINISHED, LOANPAYMONTH, INCOMESOURCE, LOANPAYMENT, " +
							"SERVEFEE, PAYABLEINTEREST, FEESUM, TOTALFEEVALUE, REMARK, HOUSERECORD, EDUDEGREE, EDUCATIONEX, GRADUATYEAR, HAVEOUTSTANDINGLOAN, DGRADUATYEAR, HOUSETOTAL, HOUSETYPE, TAOSHU, " +
							"PAYMENTAMOUNT, CREDITLIMITAMOUNT, USEDCREDITLIMITAMOUNT, ORIGINALVOUCHTYPE, LOANSCHEMECODE, CREDITAMOUNT, ACTIVECREDITSERIALNO, ORIGINALLOANAMOUNT, ISPAYRESERVE, HOUSEPRICETYPE, " +
							"MEDIATERATE, RISKFLAG,firstreviewflag) "+
							" select '"+sTemp+"', '"+sObjectNo+"', OBJECTTYPE, INPUTUSER, INPUTDATE, CREDITRESULT, DEBTRATE, CHECKBUSINESSSUM, ALLFINANCESUM, MONTHINCOME, PERSONALINCOMEMONTHLY, " +
							"MONTHPAY, RATEFLOAT, ACCOUNTFEE, RATERATIO, ACCOUNTRATIO, AHEADRATIO, CUSTOMERTYPE, TOTALCARDEDUALL, ORIGINALPAYMENT, BUSINESSTYPE, SHIPLEVEL, CREIDTMULTIPLE, CREDITNUMBER, LOANTERM, USERCREDITCARDSUM, " +
							"ALLFINANCEMONTHPAY, BUSINESSSUM, ADJUSTMENTSUM, CREDITFINALSUM, BAILRATE, REFERENCERATE, EXECUTIONRATE, BEGINTERM, ACTUALTERM, ISFINISHED, LOANPAYMONTH, INCOMESOURCE, LOANPAYMENT, " +
							"SERVEFEE, PAYABLEINTEREST, FEESUM, TOTALFEEVALUE, REMARK, HOUSERECORD, EDUDEGREE, EDUCATIONEX, GRADUATYEAR, HAVEOUTSTANDINGLOAN, DGRADUATYEAR, HOUSETOTAL, HOUSETYPE, TAOSHU, " +
							"PAYMENTAMOUNT, CREDITLIMITAMOUNT, USEDCREDITLIMITAMOUNT, ORIGINALVOUCHTYPE, LOANSCHEMECODE, CREDITAMOUNT, ACTIVECREDITSERIALNO, ORIGINALLOANAMOUNT, ISPAYRESERVE, HOUSEPRICETYPE, " +
							"MEDIATERATE, RISKFLAG,firstreviewflag  "+
							"from  analyst_info   where  objectno='"+sPNO+"'  and  objecttype='"+sObjectType+"'";
			Sqlca.executeSQL(sTempSql);
		}
		// Same copy rule for highanalyst_info; its column list differs, adding originalloantype
		// and leaving out ORIGINALLOANAMOUNT and ISPAYRESERVE.
		sCount = DataConvert.toString(Sqlca.getString("select COUNT(*) from  highanalyst_info   WHERE  OBJECTNO='"+sPNO+"'  AND OBJECTTYPE='"+sObjectType+"'"));
		System.out.println("------超分贷风险参数拷贝-----sCount------="+sCount);
		if(!"0".equals(sCount)
				&&"0".equals(DataConvert.toString(Sqlca.getString("select COUNT(*) from  highanalyst_info   WHERE  OBJECTNO='"+sObjectNo+"'  AND OBJECTTYPE='"+sObjectType+"'")))){
			String sTemp = DBFunction.getSerialNo("highanalyst_info", "Serialno", Sqlca);//获取序列号
			sTempSql = "insert into highanalyst_info " +
							" (SERIALNO, OBJECTNO, OBJECTTYPE, INPUTUSER, INPUTDATE, CREDITRESULT, DEBTRATE, CHECKBUSINESSSUM, ALLFINANCESUM, MONTHINCOME, PERSONALINCOMEMONTHLY, " +
							"MONTHPAY, RATEFLOAT, ACCOUNTFEE, RATERATIO, ACCOUNTRATIO, AHEADRATIO, CUSTOMERTYPE, TOTALCARDEDUALL, ORIGINALPAYMENT, BUSINESSTYPE, SHIPLEVEL, CREIDTMULTIPLE, CREDITNUMBER, LOANTERM, USERCREDITCARDSUM, " +
							"ALLFINANCEMONTHPAY, BUSINESSSUM, ADJUSTMENTSUM, CREDITFINALSUM, BAILRATE, REFERENCERATE, EXECUTIONRATE, BEGINTERM, ACTUALTERM, ISFINISHED, LOANPAYMONTH, INCOMESOURCE, LOANPAYMENT, " +
							"SERVEFEE, PAYABLEINTEREST, FEESUM, TOTALFEEVALUE, REMARK, HOUSERECORD, EDUDEGREE, EDUCATIONEX, GRADUATYEAR, HAVEOUTSTANDINGLOAN, DGRADUATYEAR, HOUSETOTAL, HOUSETYPE, TAOSHU, " +
							"PAYMENTAMOUNT, CREDITLIMITAMOUNT, USEDCREDITLIMITAMOUNT, ORIGINALVOUCHTYPE, LOANSCHEMECODE, CREDITAMOUNT, ACTIVECREDITSERIALNO, HOUSEPRICETYPE, " +
							"MEDIATERATE, RISKFLAG,firstreviewflag,originalloantype) "+
							" select '"+sTemp+"', '"+sObjectNo+"', OBJECTTYPE, INPUTUSER, INPUTDATE, CREDITRESULT, DEBTRATE, CHECKBUSINESSSUM, ALLFINANCESUM, MONTHINCOME, PERSONALINCOMEMONTHLY, " +
							"MONTHPAY, RATEFLOAT, ACCOUNTFEE, RATERATIO, ACCOUNTRATIO, AHEADRATIO, CUSTOMERTYPE, TOTALCARDEDUALL, ORIGINALPAYMENT, BUSINESSTYPE, SHIPLEVEL, CREIDTMULTIPLE, CREDITNUMBER, LOANTERM, USERCREDITCARDSUM, " +
							"ALLFINANCEMONTHPAY, BUSINESSSUM, ADJUSTMENTSUM, CREDITFINALSUM, BAILRATE, REFERENCERATE, EXECUTIONRATE, BEGINTERM, ACTUALTERM, ISFINISHED, LOANPAYMONTH, INCOMESOURCE, LOANPAYMENT, " +
							"SERVEFEE, PAYABLEINTEREST, FEESUM, TOTALFEEVALUE, REMARK, HOUSERECORD, EDUDEGREE, EDUCATIONEX, GRADUATYEAR, HAVEOUTSTANDINGLOAN, DGRADUATYEAR, HOUSETOTAL, HOUSETYPE, TAOSHU, " +
							"PAYMENTAMOUNT, CREDITLIMITAMOUNT, USEDCREDITLIMITAMOUNT, ORIGINALVOUCHTYPE, LOANSCHEMECODE, CREDITAMOUNT, ACTIVECREDITSERIALNO, HOUSEPRICETYPE, " +
							"MEDIATERATE, RISKFLAG,firstreviewflag,originalloantype   "+
							"from  highanalyst_info   where  objectno='"+sPNO+"'  and  objecttype='"+sObjectType+"'";
			Sqlca.executeSQL(sTempSql);
		}
		//超分贷申请把非超分贷流程跳过的flow_opinion复制过来
		sCount = DataConvert.toString(Sqlca.getString("select count(*) from  business_apply   " +
				"WHERE  serialno='"+sPNO+"'  and   BusinessType  <>   '1010180'   and  exists  " +
				"(select 1  from  highanalyst_info   where    objectno='"+sPNO+"'  and   objecttype='"+sObjectType+"')"));
		// Nonzero only when the linked application's BusinessType is not 1010180 and it has
		// highanalyst_info rows; only then are its 030 opinions carried over.
		if(!"0".equals(sCount)){
			sPhaseName = DataConvert.toString(Sqlca.getString("select COUNT(*) from  flow_opinion   WHERE  OBJECTNO='"+sPNO+"'  AND OBJECTTYPE='"+sObjectType+"'  and   PHASECHOICE='030'"));
			System.out.println("------超分贷款拷贝转超分贷款的那条flow_opinion意见-----------");
			if(!"0".equals(sPhaseName)){
				// Existing 030 opinions of the current application are removed first, so the loop
				// below leaves one copy of each source opinion even when run again.
				Sqlca.executeSQL("delete from  flow_opinion   WHERE  OBJECTNO='"+sObjectNo+"'  AND OBJECTTYPE='"+sObjectType+"'  and   PHASECHOICE='030'");
				// Copies are attached to the current application's flow_task at phase 0050 in the
				// given flow; its Serialno becomes each copy's SERIALNO.
				sFlowNo2 = DataConvert.toString(Sqlca.getString("select Serialno from  flow_task   WHERE  OBJECTNO='"+sObjectNo+"'  AND OBJECTTYPE='"+sObjectType+"'  and  FLOWNO='"+sFlowNo+"'  and  PHASENO='0050'"));
				// Walks the source opinions in ascending OpinionNo order, starting from the
				// smallest and stopping when MIN yields null or empty.
				String sSrcOpinionNo = DataConvert.toString(Sqlca.getString("select MIN(OpinionNo) from  flow_opinion   WHERE  OBJECTNO='"+sPNO+"'  AND OBJECTTYPE='"+sObjectType+"'  and   PHASECHOICE='030'"));
				while(sSrcOpinionNo != null && !"".equals(sSrcOpinionNo)){
				// Each copy takes a fresh OpinionNo and the current OBJECTNO; every other column
				// is copied as is.
				sPhaseNo2 = DBFunction.getSerialNo("flow_opinion", "OpinionNo", Sqlca);//获取序列号
				sTempSql = "insert into  flow_opinion (SERIALNO, OPINIONNO, PHASECHOICE, PHASEOPINION, PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, INPUTORG, INPUTUSER, INPUTTIME, " +
								"UPDATEUSER, UPDATETIME, REASONCODE1, REASONCODE2, REASONCODE3, APPROVEFLAG, APPROVEDATE, APPROVERESULT, APPROVEUSERID, " +
								"APPROVEPHASENO, CURRENCY, BUSINESSSUM, BASERATE, BUSINESSRATE, RATEFLOATTYPE, RATEFLOAT, BAILRATIO, BAILSUM, OBJECTTYPE, " +
								"OBJECTNO, LOANTERMFLAG, LOANTERM, RATEMODE, MAINRETURNTYPE, GRACETERMFLAG, GRACETERM, GRACETERMPAY, RETURNPERIOD, GAINAMOUNT, " +
								"GAINCYC, LTVVALUE, HOLDBALANCE, CALCMATURITY, RATECODE, ADJUSTRATETYPE, RETURNTYPE, CONDITION1, CONDITION2, CONDITION3, " +
								"CONDITIONFLAG1, CONDITIONFLAG2, CONDITIONFLAG3, VIOLATIONINFO, ENGINECALSUMUP, ENGINECALSUMDOWN, CYCLERATIO, PROVISIONINFO, " +
								"CYCLESUM, EDUMRATIO, EDUMFEE, CYCLESUMFIRST, CYCLESUMNOWFIRST, APPROVETYPEMETHOD, CONUCOUNT, DISCUSSIONTYPE, EXPOSURELIMIT, " +
								"HVPASSCOUNT, ISCYCLE, MEETINGUSERID, MEETINGUSERNAME, PASSCOUNT, PAYMENTMODE, PUTOUTTYPE, REJECTCOUNT, REPORTORG, REPORTTYPE, " +
								"RISKBAILRATE, SINGLELINELIMIT, SINGLELINEMAXTERM, SINGLEMAXTERM, SSVOTECOUNT, TOTRESULT, VOTEREMARK, YSVOTECOUNT, PUTOUTSUM, " +
								"PUTOUTDATE, GRACETERMT, BEGINDATE, MATURITYDATE, FIRSTPUTOUTSUM, FIRSTPUTOUTLOTREM, CREDITMINFLOAT, FLOATBALANCE, DRAWBEGINDATE, " +
								"DRAWENDDATE, PREAPPROVERREQUIRE, CONTINUETERM, PHASENO, CONCLUSIONFLAG, RULEFLAG)  "+
								"select   '"+sFlowNo2+"', '"+sPhaseNo2+"', PHASECHOICE, PHASEOPINION, PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, INPUTORG, INPUTUSER, INPUTTIME, " +
								"UPDATEUSER, UPDATETIME, REASONCODE1, REASONCODE2, REASONCODE3, APPROVEFLAG, APPROVEDATE, APPROVERESULT, APPROVEUSERID, " +
								"APPROVEPHASENO, CURRENCY, BUSINESSSUM, BASERATE, BUSINESSRATE, RATEFLOATTYPE, RATEFLOAT, BAILRATIO, BAILSUM, OBJECTTYPE, " +
								"'"+sObjectNo+"', LOANTERMFLAG, LOANTERM, RATEMODE, MAINRETURNTYPE, GRACETERMFLAG, GRACETERM, GRACETERMPAY, RETURNPERIOD, GAINAMOUNT, " +
								"GAINCYC, LTVVALUE, HOLDBALANCE, CALCMATURITY, RATECODE, ADJUSTRATETYPE, RETURNTYPE, CONDITION1, CONDITION2, CONDITION3, " +
								"CONDITIONFLAG1, CONDITIONFLAG2, CONDITIONFLAG3, VIOLATIONINFO, ENGINECALSUMUP, ENGINECALSUMDOWN, CYCLERATIO, PROVISIONINFO, " +
								"CYCLESUM, EDUMRATIO, EDUMFEE, CYCLESUMFIRST, CYCLESUMNOWFIRST, APPROVETYPEMETHOD, CONUCOUNT, DISCUSSIONTYPE, EXPOSURELIMIT, " +
								"HVPASSCOUNT, ISCYCLE, MEETINGUSERID, MEETINGUSERNAME, PASSCOUNT, PAYMENTMODE, PUTOUTTYPE, REJECTCOUNT, REPORTORG, REPORTTYPE, " +
								"RISKBAILRATE, SINGLELINELIMIT, SINGLELINEMAXTERM, SINGLEMAXTERM, SSVOTECOUNT, TOTRESULT, VOTEREMARK, YSVOTECOUNT, PUTOUTSUM, " +
								"PUTOUTDATE, GRACETERMT, BEGINDATE, MATURITYDATE, FIRSTPUTOUTSUM, FIRSTPUTOUTLOTREM, CREDITMINFLOAT, FLOATBALANCE, DRAWBEGINDATE, " +
								"DRAWENDDATE, PREAPPROVERREQUIRE, CONTINUETERM, PHASENO, CONCLUSIONFLAG, RULEFLAG  " +
								"from   flow_opinion  where  OBJECTNO='"+sPNO+"'  AND OBJECTTYPE='"+sObjectType+"'  and   PHASECHOICE='030'  and  OpinionNo='"+escapeSql(sSrcOpinionNo)+"'";
				Sqlca.executeSQL(sTempSql);
				// Advances past the opinion just copied: with source opinions A1 and A2 the loop
				// copies A1, then A2, then finds nothing greater and ends.
				sSrcOpinionNo = DataConvert.toString(Sqlca.getString("select MIN(OpinionNo) from  flow_opinion   WHERE  OBJECTNO='"+sPNO+"'  AND OBJECTTYPE='"+sObjectType+"'  and   PHASECHOICE='030'  and  OpinionNo>'"+escapeSql(sSrcOpinionNo)+"'"));
				}
			}

		}
	}
}
