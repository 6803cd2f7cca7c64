/*
 * Copies the newest credit-line history row of one application in CL_INFO_HIS into a new row keyed
 * by the current flow serial number. run reads the ObjectNo, FlowSerialNo, InputUser and InputOrg
 * attributes and asks the database for the largest FlowSerialNo already stored for that
 * application. Only when the current serial sorts after that maximum does it run one INSERT ...
 * SELECT, which copies the row holding the maximum. escapeSql doubles single quotes in the
 * attribute values before they are spliced into either statement, and run returns "1" whether or
 * not a row was copied.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：将该申请在授信信息历史表中最新的一条记录复制一份，以新的流程流水号存入授信信息历史表
 * Initial_Procedure_Code : InitApprCLInfoHis
 */
public class InitApprCLInfoHis extends Bizlet {
	/**
	 * All four attributes should be set before run is called. ObjectNo selects the application,
	 * FlowSerialNo becomes the key of the copy, and InputUser and InputOrg replace the copied
	 * row's input user and organisation; the lookup and the optional insert both go through the
	 * same Sqlca transaction.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//------------------设置参数------------------
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		// FlowSerialNo must not be null: it is the receiver of compareTo below, so a null value
		// ends run with a NullPointerException before the INSERT is built.
		String sFlowSerialNo = (String) this.getAttribute("FlowSerialNo");
		String sInputUser = (String) this.getAttribute("InputUser");
		String sInputOrg = (String) this.getAttribute("InputOrg");	
		// Date and time are joined by one space; this string goes into UPDATETIME of the copy,
		// while INPUTTIME is carried over unchanged from the source row.
		String sNow = StringFunction.getToday()+" "+StringFunction.getNow();
		// The MAX lookup and the INSERT are built in separate buffers because the lookup's result
		// has to be spliced into the INSERT's WHERE clause.
		StringBuffer sSearchSql = new StringBuffer(); 
		StringBuffer sSql = new StringBuffer(); 
				
		//------------------生成授信信息历史表------------------
		//取该申请在历史表中最大的FlowSerialNo，当前流程流水号比它大时才执行插入操作
		sSearchSql.append(" SELECT MAX(FlowSerialNo) FROM CRMS.CL_INFO_HIS ").append(" WHERE  APPLYSERIALNO = '"+escapeSql(sObjectNo)+"' ");
		// MAX over no matching rows gives SQL NULL, which is why the next line turns a null result
		// into an empty string before compareTo is called.
		String sMaxFlowSerialNo =Sqlca.getString(sSearchSql.toString());
		if(sMaxFlowSerialNo == null ) sMaxFlowSerialNo = "";
		// Strings are compared character by character, not as numbers: "FS0002" passes against
		// "FS0001". Running again with the same serial gives compareTo 0 and skips the insert, so
		// a repeated call for one flow does not add a second copy. Against an empty maximum, any
		// non-empty serial passes.
		if(sFlowSerialNo.compareTo(sMaxFlowSerialNo)>0){
			// The column list and the SELECT list are matched by position, so a column added or
			// removed in one must change at the same place in the other. Most columns are copied
			// as stored: FLOWSERIALNO takes the current serial, INPUTUSER and INPUTORG take the
			// attributes, UPDATETIME takes sNow, and FLOWFLAG is set to the literal 1.
			sSql.append("INSERT INTO cl_info_his ")
			.append("	(")
			.append("	FLOWSERIALNO,            ")
			.append("	LINEID,                  ")
			.append("	CLTYPEID,                ")
			.append("	CLTYPENAME,              ")
			.append("	APPLYSERIALNO,           ")
			.append("	APPROVESERIALNO,         ")
			.append("	BCSERIALNO,              ")
			.append("	LINECONTRACTNO,          ")
			.append("	CUSTOMERID,              ")
			.append("	CUSTOMERNAME,            ")
			.append("	LINESUM1,                ")
			.append("	LINESUM2,                ")
			.append("	LINESUM3,                ")
			.append("	CURRENCY,                ")
			.append("	LINEEFFDATE,             ")
			.append("	LINEEFFFLAG,             ")
			.append("	PUTOUTDEADLINE,          ")
			.append("	MATURITYDEADLINE,        ")
			.append("	ROTATIVE,                ")
			.append("	APPROVALPOLICY,          ")
			.append("	FREEZEFLAG,              ")
			.append("	RECENTCHECK,             ")
			.append("	RECENTCHECKSTATUS,       ")
			.append("	CHECKRESULT,             ")
			.append("	OVERFLOWTYPE,            ")
			.append("	INPUTUSER,               ")
			.append("	INPUTORG,                ")
			.append("	INPUTTIME,               ")
			.append("	UPDATETIME,              ")
			.append("	BEGINDATE,               ")
			.append("	ENDDATE,                 ")
			.append("	PARENTLINEID,            ")
			.append("	USEORGID,                ")
			.append("	BAILRATIO,               ")
			.append("	BUSINESSTYPE,            ")
			.append("	REPLACEDCLID,            ")
			.append("	MAXIMUMTENOR,            ")
			.append("	TENORUNIT,               ")
			.append("	ADJUSTNOTES,             ")
			.append("	INTERESTMETHOD,          ")
			.append("	FEERATEFLOOR,            ")
			.append("	OVERRIDEOPTION,          ")
			.append("	TEMPEXCEEDSUM,           ")
			.append("	TEMPEXCEEDRATIO,         ")
			.append("	LOBID,                   ")
			.append("	USEORGNAME,              ")
			.append("	MIDWAYLINE,              ")
			.append("	LINELEVEL,               ")
			.append("	LINETYPE,                ")
			.append("	LIMITVTERM,              ")
			.append("	FLAG1,                   ")
			.append("	MODIFYCONTENT,           ")
			.append("	VOUCHTYPE,               ")
			.append("	DRAWCONDITION,           ")
			.append("	DRAWINGPERIOD,           ")
			.append("	MAXBUSINESSTERM,         ")
			.append("	MINBUSINESSTERM,         ")
			.append("	BUSINESSRATE,            ")
			.append("	BASERATE,                ")
			.append("	RATEFLOAT,               ")
			.append("	RATEFLOATTYPE,           ")
			.append("	ICTYPE,                  ")
			.append("	INTTIME,                 ")
			.append("	STATNDARD1,              ")
			.append("	FINERATE,                ")
			.append("	EXAPPLYTIME,             ")
			.append("	PAYCYC,                  ")
			.append("	PREPAYAPP,               ")
			.append("	PREPAYLIMIT,             ")
			.append("	PREPAYSTAND,             ")
			.append("	CROSSDEFAULTTERM,        ")
			.append("	CROSSDEFAULTAMOUNT,      ")
			.append("	FEESTAND,                ")
			.append("	PROMISE,                 ")
			.append("	OTHERCONDITION,          ")
			.append("	ADJUSTWAY,               ")
			.append("	FLAG2,                   ")
			.append("	PAYDUTY,                 ")
			.append("	BAILPAYWAY,              ")
			.append("	BAILINTWAY,              ")
			.append("	FLOWSTATUS,              ")
			.append("	TEMPSAVEFLAG,            ")
			.append("	FLOWFLAG,                ")
			.append("	APPLYTYPE,               ")
			.append("	PURPOSE,                 ")
			.append("	BASERATETYPE,            ")
			.append("	LINEUSE,                 ")
			.append("	LINEBALANCE,             ")
			.append("	NEXTCHECKDATE,           ")
			.append("	NEXTREVIEWDATE,          ")
			.append("	ADJUSTTYPE,              ")
			.append("	LINENOTE,                ")
			.append("	FACIITEM,                ")
			.append("	VOUCHTYPEMCP,            ")
			.append("	GUARPART,                ")
			.append("	UNGUARPART,              ")
			.append("	GUARPARTCASH,            ")
			.append("	GUARPARTESTA,            ")
			.append("	GUARPARTEQUI,            ")
			.append("	GUARPARTOTHE,            ")
			.append("	GUARPARTSURE,            ")
			.append("	RELEASETYPE,             ")
			.append("	STOCFLAG,                ")
			.append("	LINEMANID,               ")
			.append("	RATEFLOATTYPE2           ")
			.append("  )                        ")
			.append("SELECT                    ")
			.append("	'"+escapeSql(sFlowSerialNo)+"',")
			.append("	LINEID,                  ")
			.append("	CLTYPEID,                ")
			.append("	CLTYPENAME,              ")
			.append("	APPLYSERIALNO,           ")
			.append("	APPROVESERIALNO,         ")
			.append("	BCSERIALNO,              ")
			.append("	LINECONTRACTNO,          ")
			.append("	CUSTOMERID,              ")
			.append("	CUSTOMERNAME,            ")
			.append("	LINESUM1,                ")
			.append("	LINESUM2,                ")
			.append("	LINESUM3,                ")
			.append("	CURRENCY,                ")
			.append("	LINEEFFDATE,             ")
			.append("	LINEEFFFLAG,             ")
			.append("	PUTOUTDEADLINE,          ")
			.append("	MATURITYDEADLINE,        ")
			.append("	ROTATIVE,                ")
			.append("	APPROVALPOLICY,          ")
			.append("	FREEZEFLAG,              ")
			.append("	RECENTCHECK,             ")
			.append("	RECENTCHECKSTATUS,       ")
			.append("	CHECKRESULT,             ")
			.append("	OVERFLOWTYPE,            ")
			.append("	'"+escapeSql(sInputUser)+"',")
			.append("	'"+escapeSql(sInputOrg)+"',")
			.append("	INPUTTIME,               ")
			.append("	'"+sNow+"',")
			.append("	BEGINDATE,               ")
			.append("	ENDDATE,                 ")
			.append("	PARENTLINEID,            ")
			.append("	USEORGID,                ")
			.append("	BAILRATIO,               ")
			.append("	BUSINESSTYPE,            ")
			.append("	REPLACEDCLID,            ")
			.append("	MAXIMUMTENOR,            ")
			.append("	TENORUNIT,               ")
			.append("	ADJUSTNOTES,             ")
			.append("	INTERESTMETHOD,          ")
			.append("	FEERATEFLOOR,            ")
			.append("	OVERRIDEOPTION,          ")
			.append("	TEMPEXCEEDSUM,           ")
			.append("	TEMPEXCEEDRATIO,         ")
			.append("	LOBID,                   ")
			.append("	USEORGNAME,              ")
			.append("	MIDWAYLINE,              ")
			.append("	LINELEVEL,               ")
			.append("	LINETYPE,                ")
			.append("	LIMITVTERM,              ")
			.append("	FLAG1,                   ")
			.append("	MODIFYCONTENT,           ")
			.append("	VOUCHTYPE,               ")
			.append("	DRAWCONDITION,           ")
			.append("	DRAWINGPERIOD,           ")
			.append("	MAXBUSINESSTERM,         ")
			.append("	MINBUSINESSTERM,         ")
			.append("	BUSINESSRATE,            ")
			.append("	BASERATE,                ")
			.append("	RATEFLOAT,               ")
			.append("	RATEFLOATTYPE,           ")
			.append("	ICTYPE,                  ")
			.append("	INTTIME,                 ")
			.append("	STATNDARD1,              ")
			.append("	FINERATE,                ")
			.append("	EXAPPLYTIME,             ")
			.append("	PAYCYC,                  ")
			.append("	PREPAYAPP,               ")
			.append("	PREPAYLIMIT,             ")
			.append("	PREPAYSTAND,             ")
			.append("	CROSSDEFAULTTERM,        ")
			.append("	CROSSDEFAULTAMOUNT,      ")
			.append("	FEESTAND,                ")
			.append("	PROMISE,                 ")
			.append("	OTHERCONDITION,          ")
			.append("	ADJUSTWAY,               ")
			.append("	FLAG2,                   ")
			.append("	PAYDUTY,                 ")
			.append("	BAILPAYWAY,              ")
			.append("	BAILINTWAY,              ")
			.append("	FLOWSTATUS,              ")
			.append("	TEMPSAVEFLAG,            ")
			.append("	1,                ")
			.append("	APPLYTYPE,               ")
			.append("	PURPOSE,                 ")
			.append("	BASERATETYPE,            ")
			.append("	LINEUSE,                 ")
			.append("	LINEBALANCE,             ")
			.append("	NEXTCHECKDATE,           ")
			.append("	NEXTREVIEWDATE,          ")
			.append("	ADJUSTTYPE,              ")
			.append("	LINENOTE,                ")
			.append("	FACIITEM,                ")
			.append("	VOUCHTYPEMCP,            ")
			.append("	GUARPART,                ")
			.append("	UNGUARPART,              ")
			.append("	GUARPARTCASH,            ")
			.append("	GUARPARTESTA,            ")
			.append("	GUARPARTEQUI,            ")
			.append("	GUARPARTOTHE,            ")
			.append("	GUARPARTSURE,            ")
			.append("	RELEASETYPE,             ")
			.append("	STOCFLAG,                ")
			.append("	LINEMANID,               ")
			.append("	RATEFLOATTYPE2           ")
			.append(" FROM CL_INFO_HIS    ").append(" WHERE APPLYSERIALNO = '"+escapeSql(sObjectNo)+"'")
			.append(" AND FlowSerialNo = '"+escapeSql(sMaxFlowSerialNo)+"'");
			// This one statement copies every row that matches both the application and the
			// largest serial. If several rows share that serial, each of them is copied under the
			// new number.
			Sqlca.executeSQL(sSql.toString());
		}
		// The same "1" comes back whether the branch ran or was skipped, so callers cannot tell
		// from the result whether a copy was made.
		return "1";
	}

	//转义单引号，避免拼接SQL时被注入
	private static String escapeSql(String value) {
		// Each single quote is doubled so the value stays inside its quoted SQL literal; for
		// example, it's becomes it''s. A null is returned as null, and string concatenation then
		// writes it as the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
