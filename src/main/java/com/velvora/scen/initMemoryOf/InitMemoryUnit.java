/*
 * Supports credit workflow scripts with four jobs: it loads a query row into a ScriptObject keyed
 * by upper-case column names, picks an approval path letter from business-type configuration,
 * grades an application as "D", "M" or "S" using the FlowApproveType rows of code_library, and
 * decides pre-check sampling flags. The public methods read attributes such as BUSINESSTYPE,
 * BUSINESSSUM and CUSTOMERTYPE from an apply ScriptObject. getFlowApproveType accepts the "A", "B"
 * or "C" letters that getFlowApprovePa returns. All database work runs on the Transaction's conn
 * through the private helpers prepare, queryString and executeUpdate. Two methods write back:
 * getFlowApproveType updates FLOW_OPINION, and the first getTransferCheck updates CHECKPRE and
 * commits.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * Has only static methods and no fields, so nothing is kept between calls except what is written
 * to the database.
 */
public class InitMemoryUnit {
	/**
	 * Loads the first row of the query into a ScriptObject keyed by the upper-case column names.
	 * Without a row it throws when checknullobject is set, otherwise every column is set to "".
	 */
	public static ScriptObject creditASValuePool(Transaction Sqlca,String sql, boolean checknullobject) throws Exception
	{
		// Closing the statement in the finally block also closes its current result set under JDBC
		// rules, so the cursor is released even when toValuePool throws.
		java.sql.Statement stmt = Sqlca.conn.createStatement();
		try {
			java.sql.ResultSet rs = stmt.executeQuery(sql);
			// The SQL text is passed on only so that it can appear in the exception message when
			// no row is found.
			return toValuePool(rs, sql, checknullobject);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Callers must close the statement that produced rs; this method closes rs itself only on the
	 * normal path and on the no-row throw.
	 */
	private static ScriptObject toValuePool(java.sql.ResultSet rs, String sql, boolean checknullobject) throws Exception
	{
		com.velvora.script.ScriptObject informationObject = new com.velvora.script.ScriptObject();
		try
		{
		// Only the first row is read; any further rows are ignored.
		if(rs.next()){
			
			java.sql.ResultSetMetaData md = rs.getMetaData();
			for(int k =1; k<= md.getColumnCount(); k++){
				String as_ParamName = DataConvert.toString(md.getColumnName(k));
				// The value is looked up by the metadata column name, so each key holds the string
				// form of that column in the first row, e.g. column SerialNo becomes key SERIALNO.
				String as_ParamValue = DataConvert.toString(rs.getString(md.getColumnName(k)));
				informationObject.setAttribute(as_ParamName.toUpperCase(), as_ParamValue);
			} 
		}else{
			if(checknullobject){
				// The result set is closed before throwing here because the normal close further
				// down is never reached on this path.
				rs.close();
				throw new Exception("初始化脚本场景出错：没有找到流程对象["+sql+"]");
			}else{
				// With no row the metadata still lists every column, so each key still exists and
				// holds "".
				java.sql.ResultSetMetaData md = rs.getMetaData();
				for(int k =1; k<= md.getColumnCount(); k++){
					String as_ParamName = md.getColumnName(k);
					String as_ParamValue = "";
					informationObject.setAttribute(as_ParamName.toUpperCase(), as_ParamValue);
				}
			}
		}
		}catch(Exception ex)
		{
			// Rethrown unchanged, without closing rs; the callers shown close the owning statement
			// in their own finally blocks.
			throw ex;
		}
		rs.close();
		return informationObject;
	}	
	/**
	 * Returns "B" when APPROVEDISPERSION is configured as "1", otherwise "A",
	 * or "C" when getApproveRun returns "0".
	 */
	public static java.lang.String getFlowApprovePa( Transaction transaction,ScriptObject applyObject,java.lang.String FlowNo,java.lang.String TaskNo,java.lang.String PhaseNo,java.lang.String ObjectType) throws java.lang.Exception {
		String sReturnValue ="A";
		// The config map is looked up with (BUSINESSTYPE, OPERATEORGID). getApproveRun swaps its
		// two parameters when it calls the same map, so the call below passes OPERATEORGID first
		// to produce that same order.
		String _ApproveDispersion = DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(((java.lang.String)applyObject.getAttribute("BUSINESSTYPE")),((java.lang.String)applyObject.getAttribute("OPERATEORGID"))).get("APPROVEDISPERSION"));
		if ("1".equals(_ApproveDispersion))sReturnValue="B";
		// "C" can only replace "A", so "B" always wins. Examples: APPROVEDISPERSION "1" gives "B";
		// APPROVEDISPERSION "0" with BFSPZCG "0" gives "C"; APPROVEDISPERSION "0" with BFSPZCG ""
		// gives "A".
		if ("A".equals(sReturnValue)&&"0".equals(getApproveRun(transaction,((java.lang.String)applyObject.getAttribute("OPERATEORGID")),((java.lang.String)applyObject.getAttribute("BUSINESSTYPE")))))sReturnValue="C";
		return sReturnValue;
	}
	/**
	 * Determines the approval type ("D", "M" or "S") from the FlowApproveType code library rules
	 * and stores it in FLOW_OPINION.ApproveTypeMethod of the given opinion.
	 */
	public static java.lang.String getFlowApproveType(Transaction Sqlca,
			com.velvora.script.ScriptObject applyObject, java.lang.String FlowNo, java.lang.String TaskNo,
			java.lang.String PhaseNo, java.lang.String ApprovePa,
			com.velvora.script.ScriptObject opinionObject) throws java.lang.Exception {
		// "D" is the result whenever no rule below matches, or when ApprovePa ends up as neither
		// "A" nor "B".
		java.lang.String sReturnValue = "D";


		java.lang.String MaxCustomerType = "";
		java.lang.String CustomerType = "";
		java.lang.String BusinessType = "";
		java.lang.String IsStandarde = "";
		java.lang.String OccurType = "";
		java.lang.String isSimple = "";
		java.lang.String Maxamount = "";
		java.lang.String Maxcode = "";
		double dBusinessSum = 0.0;
		try {
			// For this business type the largest joint guaranty amount is used
			if ("2120200010".equals(DataConvert.toString((String) applyObject.getAttribute("BUSINESSTYPE")))) {
				// Uses the largest BusinessSum among the joint guaranty rows of this SERIALNO, or
				// 0 when there are none.
				dBusinessSum = getJointGuarantyMaxSum(Sqlca, (String) applyObject.getAttribute("SERIALNO"));
			} else {
				dBusinessSum = DataConvert.toDouble((String) applyObject.getAttribute("BUSINESSSUM"));
			}
			// The phase checks override the incoming letter. "C" is treated as "A", and the "0140"
			// check runs second, so phase "0140" with ApprovePa "C" ends as "B".
			if ("0040".equals(PhaseNo)||"C".equals(ApprovePa)) {
				ApprovePa="A";
			}
			if ("0140".equals(PhaseNo)) {
				ApprovePa="B";
			}
			if ("A".equals(ApprovePa)) {
				// Only the first row is read. If there is no row, every setting stays "" and every
				// numeric limit below stays 0.
				ASResultSet optionSet = Sqlca.getASResultSet("select Attribute1,Attribute2,Attribute3,Attribute4,Attribute5,Attribute6,Attribute7,Attribute8 from code_library where CodeNo = 'FlowApproveType' and ItemNo = 'A'");
				if (optionSet.next()) {
					Maxamount = optionSet.getString("Attribute1");
					MaxCustomerType = optionSet.getString("Attribute2");
					CustomerType = optionSet.getString("Attribute3");
					BusinessType = optionSet.getString("Attribute4");
					IsStandarde = optionSet.getString("Attribute5");
					isSimple = optionSet.getString("Attribute6");
					OccurType = optionSet.getString("Attribute7");
					Maxcode = optionSet.getString("Attribute8");
				}
				optionSet.getStatement().close();
				double dMaxamount = 0;
				double BusinesssumAt6 = 0;
				double dMaxcode = 0;
				// Nulls become "" so that the equals and startsWith calls below cannot fail. The
				// three numeric settings are instead guarded when they are converted and stay 0
				// when empty.
				if (MaxCustomerType == null) {
					MaxCustomerType = "";
				}
				if (CustomerType == null) {
					CustomerType = "";
				}
				if (BusinessType == null) {
					BusinessType = "";
				}
				if (IsStandarde == null) {
					IsStandarde = "";
				}
				if (OccurType == null) {
					OccurType = "";
				}
				if (Maxamount != null && !"".equals(Maxamount)) {
					dMaxamount = DataConvert.toDouble(Maxamount);
				}
				if (isSimple != null && !"".equals(isSimple)) {
					BusinesssumAt6 = DataConvert.toDouble(isSimple);
				}
				if (Maxcode != null && !"".equals(Maxcode)) {
					dMaxcode = DataConvert.toDouble(Maxcode);
				}
				//Business amount above the configured maximum
				if (dBusinessSum>dMaxamount){
					sReturnValue="M";
				}

				//Customer type starting with the configured prefix, except 0704
				if (DataConvert.toString((String) applyObject.getAttribute("CUSTOMERTYPE")).startsWith(MaxCustomerType)&&!DataConvert.toString((String) applyObject.getAttribute("CUSTOMERTYPE")).equals("0704")){
					sReturnValue="M";
				}
				//Configured customer type
				if (CustomerType.equals(DataConvert.toString((String) applyObject.getAttribute("CUSTOMERTYPE")))){
					sReturnValue="M";
				}
				//Configured business type
				if (BusinessType.equals(DataConvert.toString((String) applyObject.getAttribute("BUSINESSTYPE")))){
					sReturnValue="M";
				}
				// "M" is returned before the "S" rules run, so "M" takes precedence over "S".
				if ("M".equals(sReturnValue)) return sReturnValue;

				// Standardization flag of the business type matches
				if (IsStandarde.equals(queryString(Sqlca, "select IsStandarde from Business_Type where TypeNo = ?", DataConvert.toString((String) applyObject.getAttribute("BUSINESSTYPE")))))	{
					sReturnValue = "S";
				}

				// Relative agreement present and amount within the Attribute6 limit
				if (!"".equals(DataConvert.toString((String) applyObject.getAttribute("RELATIVEAGGREEMENT"))) && dBusinessSum <= BusinesssumAt6) {
					sReturnValue = "S";
				}

				// Configured occur type and amount within the Attribute8 limit
				if (OccurType.equals(DataConvert.toString((String)applyObject.getAttribute("OCCURTYPE")))&&dBusinessSum<=dMaxcode) {
					sReturnValue = "S";
				}
				// ApprovePa holds a single value, so at most one of the two branches runs; if no
				// "S" rule fires here, the method falls through to return "D".
				if ("S".equals(sReturnValue)) return sReturnValue;
			}

			if("B".equals(ApprovePa)){
				// This branch has no customer-prefix rule and no configured-customer-type rule.
				// The amount rule here also exempts some customer types.
				ASResultSet optionSet = Sqlca.getASResultSet("select Attribute1,Attribute2,Attribute3,Attribute4,Attribute5,Attribute6,Attribute7,Attribute8 from code_library where CodeNo = 'FlowApproveType' and ItemNo = 'B'");
				if (optionSet.next()) {
					Maxamount = optionSet.getString("Attribute1");
					MaxCustomerType = optionSet.getString("Attribute2");
					CustomerType = optionSet.getString("Attribute3");
					BusinessType = optionSet.getString("Attribute4");
					IsStandarde = optionSet.getString("Attribute5");
					isSimple = optionSet.getString("Attribute6");
					OccurType = optionSet.getString("Attribute7");
					Maxcode = optionSet.getString("Attribute8");
				}
				optionSet.getStatement().close();
				double dMaxamount = 0;
				double BusinesssumAt6 = 0;
				double dMaxcode = 0;
				if (MaxCustomerType == null) {
					MaxCustomerType = "";
				}
				if (CustomerType == null) {
					CustomerType = "";
				}
				if (BusinessType == null) {
					BusinessType = "";
				}
				if (IsStandarde == null) {
					IsStandarde = "";
				}
				if (OccurType == null) {
					OccurType = "";
				}
				if (Maxamount != null && !"".equals(Maxamount)) {
					dMaxamount = DataConvert.toDouble(Maxamount);
				}
				if (isSimple != null && !"".equals(isSimple)) {
					BusinesssumAt6 = DataConvert.toDouble(isSimple);
				}
				if (Maxcode != null && !"".equals(Maxcode)) {
					dMaxcode = DataConvert.toDouble(Maxcode);
				}
				String dCustomerType = DataConvert.toString((String) applyObject.getAttribute("CUSTOMERTYPE"));//Business amount above the maximum, except customer types 07*, 0602 and 0603
				// Example: CUSTOMERTYPE "0701" with a sum above Attribute1 does not give "M" from
				// the amount rule, because it starts with "07".
				if (!dCustomerType.startsWith("07") && !"0602".equals(dCustomerType) && !"0603".equals(dCustomerType) && dBusinessSum > dMaxamount) {
					sReturnValue = "M";
				}
				//Configured business type
				if (BusinessType.equals(DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE")))){
					sReturnValue="M";
				}
				if ("M".equals(sReturnValue)) return sReturnValue;
				// Standardization flag of the business type matches
				if (IsStandarde.equals(queryString(Sqlca, "select IsStandarde from Business_Type where TypeNo = ?", DataConvert.toString((String) applyObject.getAttribute("BUSINESSTYPE"))))){
					sReturnValue = "S";
				}

				// Relative agreement present and amount within the Attribute6 limit
				if (!"".equals(DataConvert.toString((String)applyObject.getAttribute("RELATIVEAGGREEMENT"))) && dBusinessSum <= BusinesssumAt6) {
					sReturnValue = "S";
				}

				// Configured occur type and amount within the Attribute8 limit
				if (OccurType.equals(DataConvert.toString((String) applyObject.getAttribute("OCCURTYPE"))) && dBusinessSum <= dMaxcode) {
					sReturnValue = "S";
				}
				if ("S".equals(sReturnValue)) return sReturnValue;
			}
		} catch(Exception e){
			throw e;
		}finally{
			// Because this update is in finally, it runs on every exit, including the early "M"
			// and "S" returns, and stores the value sReturnValue holds at that moment. No commit
			// is issued here.
			executeUpdate(Sqlca, "update FLOW_OPINION set ApproveTypeMethod = ? where serialno = ?",
					sReturnValue, DataConvert.toString((String)opinionObject.getAttribute("SERIALNO")));
		}
		return sReturnValue;
	}	
	/**
	 * Decides once per record whether a pre-check is required and stores the result in CHECKPRE.
	 */
	
	public static java.lang.String getTransferCheck(Transaction Sqlca,
			com.velvora.script.ScriptObject applyObject, java.lang.String ObjectNo, java.lang.String ObjectType)throws java.lang.Exception {
		
		java.lang.String sCheckPre="";
		java.lang.String sObjectPanelType="";
		java.lang.String sRandomCheckPre="N";
		
		// If a phase "0200" task already exists for this apply SERIALNO, the method returns "N" at
		// once and leaves CHECKPRE untouched. ObjectNo itself is checked only for being empty.
		if(!"0".equals(DataConvert.toString(queryString(Sqlca, "select count(*) from flow_task where ObjectNo = ? and ObjectType = ? and PhaseNo = '0200' ", (String)applyObject.getAttribute("SERIALNO"), ObjectType))))return sRandomCheckPre;
		if("".equals(ObjectNo))return sRandomCheckPre;
		String sTableName="BUSINESS_PUTOUT"; 
		// An ObjectType ending in "CreditApply" uses BUSINESS_APPLY with AuditNo "0500", and one
		// ending in "PutOutApply" uses BUSINESS_PUTOUT with "0600". Any other type keeps
		// BUSINESS_PUTOUT with an empty AuditNo.
		if (ObjectType.endsWith("CreditApply")){
			sTableName = "BUSINESS_APPLY";
			sObjectPanelType = "0500";
		}else if(ObjectType.endsWith("PutOutApply")){
			sTableName = "BUSINESS_PUTOUT";
			sObjectPanelType = "0600";
		}
		sCheckPre=DataConvert.toString(queryString(Sqlca, " select CHECKPRE from "+sTableName+" where SerialNo = ?", (String)applyObject.getAttribute("SERIALNO")));
		// A stored "Y" or "N" is returned as it is, so the random draw happens only while CHECKPRE
		// holds neither value.
		if(!"Y".equals(sCheckPre)&&!"N".equals(sCheckPre)) {
			
			DataConvert.toInt(queryString(Sqlca, " select count(*) from "+sTableName+" where SerialNo <= ?", (String)applyObject.getAttribute("SERIALNO")));
			java.lang.String _BusinessType=DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE"));
			java.lang.String _OperateOrgId=DataConvert.toString((String)applyObject.getAttribute("OPERATEORGID"));
		 
	    	double dBusinessSum = 0;
	    	if ("2120200010".equals(_BusinessType)){
	    		dBusinessSum = getJointGuarantyMaxSum(Sqlca, (String)applyObject.getAttribute("SERIALNO"));
	              	    
	    	}else {
	    		dBusinessSum = DataConvert.toDouble((String)applyObject.getAttribute("BUSINESSSUM"));
	    	}
	    		
	    	// BusinessType is matched with @ delimiters, e.g. the pattern "%@A1@%" matches
	    	// "@A1@B2@" but not "@A12@". Only the first matching Ratio is used.
	    	java.lang.String _SQL = "select Ratio from flow_audit where Status = '1' and AuditNo = '"+sObjectPanelType+"'"
	    			+" and SaleChannels in(select distinct OrgID from org_belong "+
	            			" where BelongOrgID = ? )"+
	            			" and BusinessType like ? and to_Number(CheckSum) <= ?";
	    	// dBusinessSum is autoboxed to Double, so prepare binds it with setDouble for the
	    	// numeric comparison with CheckSum.
	    	double Ratio = DataConvert.toDouble(queryString(Sqlca, _SQL, _OperateOrgId, "%@"+_BusinessType+"@%", dBusinessSum));
	    		
	        if (Ratio <= 0) sRandomCheckPre="N";
	        if (Ratio >= 100) sRandomCheckPre="Y";
	        	
	        // Random sampling with the configured percentage
	        if (Math.random() < (Ratio/100)) sRandomCheckPre="Y";
	        	
	        executeUpdate(Sqlca, "update "+sTableName+" set CHECKPRE=? where SerialNo = ?", sRandomCheckPre, (String)applyObject.getAttribute("SERIALNO"));
	        	
	        // This commits the whole connection, including any earlier uncommitted work on it, so
	        // the stored flag persists.
	        Sqlca.conn.commit();
		 }
		 else
			 sRandomCheckPre=sCheckPre;
		return sRandomCheckPre;

	}
	
	/**
	 * Returns "Y" when an active FLOW_AUDIT rule (AuditNo 0080) applies to the task user and its
	 * quota is not yet used up, and the position of the application matches the rule's ratio.
	 */
	public static java.lang.String getTransferCheck( Transaction transaction,ScriptObject applyObject,ScriptObject taskObject,java.lang.String ObjectType ) throws java.lang.Exception {
		java.lang.String sRandomCheckPre="N";
		java.lang.String sPhaseNo = DataConvert.toString((String)taskObject.getAttribute("PHASENO"));
		// Only phases "0040" and "0050" are considered; every other phase returns "N".
		if (!"0040".equals(sPhaseNo)&&!"0050".equals(sPhaseNo))return sRandomCheckPre;
		java.lang.String sSaleTeamID = DataConvert.toString((String)applyObject.getAttribute("SALETEAMID"));
		java.lang.String sBusinessType = DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE"));
		java.lang.String sUserID = DataConvert.toString((String)taskObject.getAttribute("USERID"));
		java.lang.String sObjectNo = DataConvert.toString((String)taskObject.getAttribute("OBJECTNO"));
		double dBusinessSum = DataConvert.toDouble((String)applyObject.getAttribute("BUSINESSSUM"));
		int iRatio = 0;
		int iMaxamount = 0;
		java.lang.String sBeginDate = "";
		java.lang.String sEndDate = "";
		boolean bNoAudit = true;
		// The LIKE patterns are substring matches, so user "U1" also matches a list that contains
		// "U10". Only the first matching rule row is used.
		java.sql.ResultSet auditSet = prepare(transaction, " select BeginDate,EndDate,Ratio,Maxamount from FLOW_AUDIT where AuditUserIDs like ? "
				+" and SaleChannels like ? and BusinessType like ? "
				+" and BeginDate <= ? and EndDate >= ? "
				+" and Status = '1' and AuditNo = '0080' and CheckSum <= ?",
				"%"+sUserID+"%", "%"+sSaleTeamID+"%", "%"+sBusinessType+"%",
				StringFunction.getToday(), StringFunction.getToday(), dBusinessSum).executeQuery();
		if (auditSet.next()) {
			sBeginDate = DataConvert.toString(auditSet.getString("BeginDate"));
			sEndDate = DataConvert.toString(auditSet.getString("EndDate"));
			iRatio = auditSet.getInt("Ratio");
			iMaxamount = auditSet.getInt("Maxamount");
			bNoAudit = false;
		}
		auditSet.getStatement().close();
		if (bNoAudit) return sRandomCheckPre;
		// Number of tasks already checked within the rule's period
		int iTaskCount = 0;
		// The count covers every user's phase "0200" tasks of this ObjectType within the rule's
		// BeginDate to EndDate range, and it is compared against Maxamount as a quota.
		java.sql.ResultSet taskSet = prepare(transaction, " select count(*) from FLOW_TASK where FlowNo like 'SW0050' and PhaseNo = '0200' and ObjectType = ?"
				+" and BeginTime >= ? and BeginTime <= ? ", ObjectType, sBeginDate, sEndDate).executeQuery();
		if (taskSet.next()) {
			iTaskCount = taskSet.getInt(1);
		}
		taskSet.getStatement().close();
		// Once the quota is reached the result stays "N", whatever the application's position.
		if (iTaskCount < iMaxamount) {
			int iApplyCount = 0;
			// iApplyCount is the application's position among BUSINESS_APPLY serial numbers, that
			// is, the count of serials not greater than sObjectNo.
			java.sql.ResultSet applySet = prepare(transaction, " select count(*) from BUSINESS_APPLY where SerialNo <= ? ", sObjectNo).executeQuery();
			if (applySet.next()) {
				iApplyCount = applySet.getInt(1);
			}
			applySet.getStatement().close();
			// Integer division decides the step. Ratio 20 gives a step of 5, so positions 5, 10
			// and 15 get "Y". Ratio 30 gives a step of 3, so every third position gets "Y".
			if (iRatio != 0 && iApplyCount % (100 / iRatio) == 0) sRandomCheckPre="Y";
		}
	    return sRandomCheckPre;
	}	
	
	
	/**
	 * Returns "1" when the BFSPZCG setting of the business type is empty or "1", otherwise "0".
	 */
	public static java.lang.String getApproveRun(Transaction Sqlca,java.lang.String sProDefId,java.lang.String sSubProDefId) throws java.lang.Exception {
		java.lang.String sReturnValue="0";
		// The parameters are passed to the config map in swapped order, (sSubProDefId, sProDefId).
		// Example: BFSPZCG "" or "1" gives "1", while "0" or "2" gives "0".
		java.lang.String sCfgTaskRun = DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(sSubProDefId,sProDefId).get("BFSPZCG"));
		if ("".equals(sCfgTaskRun)||"1".equals(sCfgTaskRun))sReturnValue="1";
		return sReturnValue;
	}
	/**
	 * Returns "1" when the CZFHG setting of the business type is empty or "1", otherwise "0".
	 */
	public static java.lang.String getPutOutApproveRun(Transaction Sqlca,java.lang.String sProDefId,java.lang.String sSubProDefId) throws java.lang.Exception {
		java.lang.String sReturnValue="0";


		// Same rule as getApproveRun, but it reads the CZFHG setting.
		java.lang.String sCfgTaskRun = DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(sSubProDefId,sProDefId).get("CZFHG"));

		if ("".equals(sCfgTaskRun)||"1".equals(sCfgTaskRun))sReturnValue="1";
		return sReturnValue;
	}
	
	
	/**
	 * Determines the approval type ("D", "M" or "S") of a BUSINESS_APPLY record for the given phase.
	 */
	public static java.lang.String getFlowApproveTypeByOpinion(Transaction Sqlca , String sSerialNo,String flowno,String phaseno) throws java.lang.Exception {
		java.lang.String sReturnValue = "D";
		
		java.lang.String sBusinessTypeFlag = "";
		java.lang.String MaxCustomerType = "";
		java.lang.String CustomerType = "";
		java.lang.String BusinessType = "";
		java.lang.String Isstandarde = "";
		java.lang.String OccurType = "";
		java.lang.String isSimple = "";
		java.lang.String Maxamount = "";
		java.lang.String Maxcode = "";
		java.lang.String TaskRun = "";
		
		double dBusinessSum = 0.0;
		try{
			System.out.println("开始加载申请表信息");
			java.lang.String _SQL = "select * from BUSINESS_APPLY where serialno = ?";
			System.out.println("开始加载申请表信息"+_SQL);

			// checknullobject is true, so a serial number with no BUSINESS_APPLY row throws. The
			// statement is closed in finally either way.
			java.sql.PreparedStatement applyStmt = prepare(Sqlca, _SQL, sSerialNo);
			ScriptObject applyObject;
			try {
				applyObject = toValuePool(applyStmt.executeQuery(), _SQL, true);
			} finally {
				applyStmt.close();
			}

			// For this business type the largest joint guaranty amount is used
			if ("2120200010".equals(DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE")))){
				dBusinessSum = getJointGuarantyMaxSum(Sqlca, (String)applyObject.getAttribute("SERIALNO"));
	    		    
			}else {
				dBusinessSum = DataConvert.toDouble((String)applyObject.getAttribute("BUSINESSSUM"));
			}
			
			// The letter depends only on the phase. Any phase other than "0040" or "0140" leaves
			// TaskRun as "", so no branch runs and the result is "D". Unlike getFlowApproveType,
			// this method writes nothing to FLOW_OPINION.
			if ("0040".equals(phaseno)) {
				TaskRun = "A";
			}
			if("0140".equals(phaseno)){
				TaskRun = "B"; 
			}
			System.out.println("TaskRun = "+TaskRun);
			
			if ("A".equals(TaskRun)) {
				ASResultSet optionSet = Sqlca.getASResultSet("select Attribute1,Attribute2,Attribute3,Attribute4,Attribute5,Attribute6,Attribute7,Attribute8 from code_library where CodeNo = 'FlowApproveType' and ItemNo = 'A'");
				if (optionSet.next()) {
					Maxamount = optionSet.getString("Attribute1");
					MaxCustomerType = optionSet.getString("Attribute2");
					CustomerType = optionSet.getString("Attribute3");
					BusinessType = optionSet.getString("Attribute4");
					Isstandarde = optionSet.getString("Attribute5");
					isSimple = optionSet.getString("Attribute6");
					OccurType = optionSet.getString("Attribute7");
					Maxcode = optionSet.getString("Attribute8");
				}
				optionSet.getStatement().close();
				double Businesssum=0,BusinesssumAt6=0;
				double AtRisk7=0;
				if (Maxamount == null){
					Maxamount ="";
				}
				if (MaxCustomerType == null){
					MaxCustomerType ="";
				}
				if (CustomerType == null){
					CustomerType ="";
				}
				if (BusinessType == null){
					BusinessType ="";
				}
				if (Isstandarde == null){
					Isstandarde ="";
				}
				if (OccurType == null){
					OccurType ="";
				}
				if (Maxamount !=null && !"".equals(Maxamount)){
					Businesssum  = DataConvert.toDouble(Maxamount);
				}
				if (isSimple !=null && !"".equals(isSimple)){
					BusinesssumAt6  = DataConvert.toDouble(isSimple);
				}

				if (Maxcode !=null && !"".equals(Maxcode)){
					AtRisk7  = DataConvert.toDouble(Maxcode);
				}
				System.out.println("dBusinessSum = "+ dBusinessSum);
				System.out.println("BusinesssumAt1 = "+ Businesssum);
				System.out.println("CUSTOMERTYPE = "+ MaxCustomerType);
				System.out.println("Attribute3 = "+ CustomerType);
				System.out.println("Attribute4 = "+ BusinessType);
				System.out.println("BUSINESSTYPE = "+ applyObject.getAttribute("BUSINESSTYPE"));

				//Business amount above the configured maximum
				if (dBusinessSum>Businesssum){
					sReturnValue="M";
				}

				//Customer type starting with the configured prefix, except 0704
				if (DataConvert.toString((String)applyObject.getAttribute("CUSTOMERTYPE")).startsWith(MaxCustomerType)&&!DataConvert.toString((String)applyObject.getAttribute("CUSTOMERTYPE")).equals("0704")){
					sReturnValue="M";
				}
				//Configured customer type
				if (CustomerType.equals(DataConvert.toString((String)applyObject.getAttribute("CUSTOMERTYPE")))){
					sReturnValue="M";
				}
				//Configured business type
				if (BusinessType.equals(DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE")))){
					sReturnValue="M";
				}
				System.out.println("sReturnValueM = "+ sReturnValue);
				// As in getFlowApproveType, "M" is returned before any "S" rule runs.
				if ("M".equals(sReturnValue)) return sReturnValue;

				// Standardization flag of the business type matches
				if (Isstandarde.equals(queryString(Sqlca, "select IsStandarde from Business_Type where TypeNo = ?", DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE"))))){
					sReturnValue="S";
				}

				// Relative agreement present and amount within the Attribute6 limit
				if (!"".equals(DataConvert.toString((String)applyObject.getAttribute("RELATIVEAGGREEMENT"))) && dBusinessSum <=  BusinesssumAt6){
					sReturnValue="S";
				}

				// Configured occur type and amount within the Attribute8 limit
				if (OccurType.equals(DataConvert.toString((String)applyObject.getAttribute("OCCURTYPE")))&& dBusinessSum<=AtRisk7 ) {
					sReturnValue = "S";
				}
				System.out.println("sReturnValueS = "+sReturnValue);
				if ("S".equals(sReturnValue)) return sReturnValue;
			}
			
			if("B".equals(TaskRun)){
				// This branch also reads ItemAttribute, which is compared with the application's
				// LOWFLAG further down.
				ASResultSet optionSet = Sqlca.getASResultSet("select ItemAttribute,Attribute1,Attribute2,Attribute3,Attribute4,Attribute5,Attribute6,Attribute7,Attribute8 from code_library where CodeNo = 'FlowApproveType' and ItemNo = 'B'");
				if (optionSet.next()) {
					sBusinessTypeFlag = optionSet.getString("ItemAttribute");
					Maxamount = optionSet.getString("Attribute1");
					MaxCustomerType = optionSet.getString("Attribute2");
					CustomerType = optionSet.getString("Attribute3");
					BusinessType = optionSet.getString("Attribute4");
					Isstandarde = optionSet.getString("Attribute5");
					isSimple = optionSet.getString("Attribute6");
					OccurType = optionSet.getString("Attribute7");
					Maxcode = optionSet.getString("Attribute8");
				}
				optionSet.getStatement().close();
				double Businesssum=0,BusinesssumAt6=0;
				double AtRisk7=0;

				if (sBusinessTypeFlag == null){
					sBusinessTypeFlag ="";
				}

				if (MaxCustomerType == null){
					MaxCustomerType ="";
				}
				if (CustomerType == null){
					CustomerType ="";
				}
				if (BusinessType == null){
					BusinessType ="";
				}
				if (Isstandarde == null){
					Isstandarde ="";
				}
				if (OccurType == null){
					OccurType ="";
				}
				if (Maxamount !=null && !"".equals(Maxamount)){
					Businesssum  = DataConvert.toDouble(Maxamount);
				}
				if (isSimple !=null && !"".equals(isSimple)){
					BusinesssumAt6  = DataConvert.toDouble(isSimple);
				}

				if (Maxcode !=null && !"".equals(Maxcode)){
					AtRisk7  = DataConvert.toDouble(Maxcode);
				}


				java.lang.String dCustomerType = DataConvert.toString((String)applyObject.getAttribute("CUSTOMERTYPE"));
				//Business amount above the maximum, except customer types 07*, 0602 and 0603
				if (!dCustomerType.startsWith("07") && !"0602".equals(dCustomerType) && !"0603".equals(dCustomerType)){
					if (dBusinessSum>Businesssum){
						sReturnValue="M";
					}
				}

				//Configured business type
				if (BusinessType.equals(DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE")))){
					sReturnValue="M";
				}
				//LOWFLAG differing from the configured item attribute
				if(!sBusinessTypeFlag.equals(DataConvert.toString((String)applyObject.getAttribute("LOWFLAG")))){
					sReturnValue="D";
				}
				if ("M".equals(sReturnValue)) return sReturnValue;
				// Standardization flag of the business type matches
				if (Isstandarde.equals(queryString(Sqlca, "select IsStandarde from Business_Type where TypeNo = ?", DataConvert.toString((String)applyObject.getAttribute("BUSINESSTYPE"))))){
					sReturnValue="S";
				}

				// Relative agreement present and amount within the Attribute6 limit
				if (!"".equals(DataConvert.toString((String)applyObject.getAttribute("RELATIVEAGGREEMENT"))) && dBusinessSum <=  BusinesssumAt6){
					sReturnValue="S";
				}

				// Configured occur type and amount within the Attribute8 limit
				if (OccurType.equals(DataConvert.toString((String)applyObject.getAttribute("OCCURTYPE")))&& dBusinessSum<=AtRisk7 ) {
					sReturnValue = "S";
				}
				if ("S".equals(sReturnValue)) return sReturnValue;
			}

		}catch(Exception e){
			throw e;
		}
		return sReturnValue;
	}

	/**
	 * Binds the parameters by position starting at 1. A Double goes through setDouble, and any
	 * other value is cast to String, so another type such as Integer throws ClassCastException.
	 * The caller must close the returned statement.
	 */
	private static java.sql.PreparedStatement prepare(Transaction Sqlca, String sql, Object... params) throws Exception {
		java.sql.PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Double) ps.setDouble(i + 1, ((Double) params[i]).doubleValue());
			else ps.setString(i + 1, (String) params[i]);
		}
		return ps;
	}

	/**
	 * Returns the first column of the first row as a string, or null when there is no row. The
	 * result set and the statement are both closed before it returns.
	 */
	private static String queryString(Transaction Sqlca, String sql, Object... params) throws Exception {
		java.sql.PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			java.sql.ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the affected row count; the callers shown ignore it.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, Object... params) throws Exception {
		java.sql.PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * The maximum starts at 0, so no rows give 0 and negative sums never win. Example: sums 300
	 * and 500 give 500. The ObjectType filter is fixed at 'SWCreditApply' whatever the caller's
	 * object type.
	 */
	private static double getJointGuarantyMaxSum(Transaction Sqlca, String sObjectNo) throws Exception {
		double dMaxSum = 0.0;
		java.sql.PreparedStatement ps = prepare(Sqlca, "select CustomerID,BusinessSum from JOINTGUARANTY_INFO where ObjectType = 'SWCreditApply' and ObjectNo = ? ", sObjectNo);
		try {
			java.sql.ResultSet rest = ps.executeQuery();
			while (rest.next()) {
				dMaxSum = Math.max(rest.getDouble("BusinessSum"), dMaxSum);
			}
			rest.close();
		} finally {
			ps.close();
		}
		return dMaxSum;
	}
	
}
