/*
 * Copies an existing business contract into a new one with a freshly drawn serial number. Its
 * type-020 applicant rows and its bail records are copied with it, pointed at the new serial. The
 * contract copy is an INSERT ... SELECT whose column mapping comes from data_copy, chosen by
 * business type. Placeholder tokens in that mapping are replaced before the SQL runs. If an active
 * SEAL_ORG_CONFIG row lists both the contract's operating org and its business type, the new
 * contract moves to phase '020'. The method returns "S@" plus the new serial, or an "F@" message
 * when no contract number is given; no commit is issued in this class.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class InitPutoutAccountData extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo = DataConvert.toString((String)this.getAttribute("ContractSerialNo"));//协议编号
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		String sNewSerialNo ="";
		// An empty contract number returns early, before any serial number is drawn or any row is
		// written.
		if("".equals(sContractSerialNo)) return "F@合同号为空";
		// Escaped once here and reused in every SQL literal below, including the #OLDSerialNo#
		// replacement value.
		String sContractSerialNoSql = escapeSql(sContractSerialNo);
		
		//调用组织机构参数管理，判断是否需要走用印
		String orgID = Sqlca.getString("SELECT BC.OPERATEORGID FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO='"+sContractSerialNoSql+"'");
		String businessType = Sqlca.getString("SELECT BC.BUSINESSTYPE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO='"+sContractSerialNoSql+"'");
		//如果业务品种没获取到，按空业务品种处理
		if(businessType==null) businessType="";
		
		ASResultSet rs = null;
		
		//获取当天批量日期
		String sCurDeductDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		// The new serial is drawn before any copying, because the applicant rows, the bail rows
		// and the replacement array all point at it.
		sNewSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO", Sqlca);

		StringBuffer sSql = null;
		// Business type 2140150 uses its own mapping set, SW_BC_BC_LSD; every other type uses
		// SW_BC_BC.
		if ("2140150".equals(businessType))
		{
			sSql = new StringBuffer("select DataTo,DataFrom from data_copy where ObjectType = 'SW_BC_BC_LSD' and IsInUse = '1'");
		}
		else
		{
			sSql = new StringBuffer("select DataTo,DataFrom from data_copy where ObjectType = 'SW_BC_BC' and IsInUse = '1'");
		}
		// Each row is a DataTo/DataFrom pair that CopyUnit turns into target columns and source
		// expressions over business_contract.
		String[][] sStrArray = Sqlca.getStringMatrix(sSql.toString());
		// These tokens in the DataFrom expressions are swapped for real values. For example,
		// #BCSerialNo# becomes the new serial and #BUSINESSDATE# becomes the batch date read from
		// ploan_setup.
		String[][] ReplaceArray = {{"#BCSerialNo#",sNewSerialNo},{"#SYSTEMDATE#",StringFunction.getToday()},{"#OLDSerialNo#",sContractSerialNoSql},{"#BUSINESSDATE#",sCurDeductDate},{"#INPUTUSERID#",escapeSql(sUserID)}};
		String sCopySql = CopyUnit.formatInsert(sStrArray, "business_contract", "business_contract", " where SerialNo = '"+sContractSerialNoSql+"' ");

		// Only applicants of type '020' under object type SWContractApply are copied, and each one
		// gets its own new BUSINESS_APPLICANT serial.
		rs = Sqlca.getASResultSet(new StringBuffer("select ba.ApplicantID from business_applicant ba where ba.ObjectType = 'SWContractApply'  and ba.ApplicantType='020' and ba.objectno='"+sContractSerialNoSql+"'").toString());
		while(rs.next()){
			String sApplicantID = rs.getString("ApplicantID");
			String sNewApplicantSerialNo = DBFunction.getSerialNo("BUSINESS_APPLICANT","SERIALNO", Sqlca);
			System.out.println("自动生成BUSINESS_APPLICANT流水号："+sNewApplicantSerialNo);
			// The INSERT ... SELECT carries every other column over from the source row, including
			// OBJECTTYPE. It only swaps OBJECTNO to the new contract and SERIALNO to the new
			// applicant serial.
			String sInsertApplicantSql ="insert into business_applicant (OBJECTTYPE, OBJECTNO, SERIALNO, APPLICANTID, APPLICANTNAME, RELATIONSHIP, RIGHTPROP, DEBTPROP, INPUTORGID, INPUTUSERID, INPUTDATE, UPDATEDATE, REMARK, APPLICANTTYPE, STATUS, OTHERRELATIONSHIP, INCOMEDEBTFLAG) "+
			 										" select OBJECTTYPE,'"+sNewSerialNo+"','"+sNewApplicantSerialNo+"', APPLICANTID, APPLICANTNAME, RELATIONSHIP, RIGHTPROP, DEBTPROP, INPUTORGID, INPUTUSERID, INPUTDATE, UPDATEDATE, REMARK, APPLICANTTYPE, STATUS, OTHERRELATIONSHIP, INCOMEDEBTFLAG"+ 
			 										" from business_applicant ba "+
			 										" where  ba.ObjectType = 'SWContractApply'  and ba.ApplicantType='020' and ba.objectno='"+sContractSerialNoSql+"' and ba.APPLICANTID = '"+escapeSql(sApplicantID)+"'";
			System.out.println("执行拷贝共同借款人信息："+sInsertApplicantSql);
			Sqlca.executeSQL(sInsertApplicantSql);
		}
		rs.close();
		
		//拷贝保证金信息
		insertBailInfo(Sqlca, sContractSerialNo, "SWContractApply", sNewSerialNo, "SWContractApply");
		
		System.out.println("执行合同："+CopyUnit.pretreatConstant(sCopySql, ReplaceArray));
		// The contract row itself is inserted only after its applicant and bail rows have been
		// copied.
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sCopySql, ReplaceArray));
		
		rs = Sqlca.getResultSet("SELECT SERIALNO as counter "
			+" FROM SEAL_ORG_CONFIG s1 WHERE s1.STATUS='1' "
			+"and s1.ORGID like '%@"+escapeSql(orgID)+"@%' "
			+"and s1.BUSINESSTYPE like '%@"+escapeSql(businessType)+"@%'");
		// ORGID and BUSINESSTYPE hold '@'-delimited lists. For example, ORGID '@100@200@' matches
		// org 200 through '%@200@%'. A single active match is enough to set the phase.
		if(rs.next()) {
			
			//修改 contract_phasetype 为 用印申请阶段
			Sqlca.executeSQL("UPDATE BUSINESS_CONTRACT BC SET BC.PHASETYPE='020' WHERE BC.SERIALNO='"+sNewSerialNo+"'");
		
		}
		rs.close();
		
		return "S@"+sNewSerialNo;
	}
	/**
	 * @param sSourceObjectNo 源流水号
	 * @param sSourceObjectType 源类型
	 * @param sNewObjectNo 新流水号
	 * @param sNewObjectType 新类型
	 */
	public void insertBailInfo(Transaction Sqlca, String sSourceObjectNo, String sSourceObjectType, String sNewObjectNo, String sNewObjectType) throws Exception {
		ASResultSet rs = null;
		// For each bail row of the source object, one new row is inserted with a new serial, the
		// new object number and the new object type.
		rs = Sqlca.getASResultSet("Select SerialNo from BAIL_APPLY_INFO where objectNo ='"+escapeSql(sSourceObjectNo)+"' and objectType ='"+escapeSql(sSourceObjectType)+"'");
		while (rs.next()) {
			String sGuarantySerialNo = rs.getString("SerialNo");
			// A fresh serial is drawn for every source row so that each copy gets its own key.
			String sNewGuarantySerialNo = DBFunction.getSerialNo("BAIL_APPLY_INFO","SerialNo","", Sqlca);
			// Each pair is a target column and its select expression. The first three are quoted
			// literals; the rest name the same column, so the source value is carried over
			// unchanged.
			Sqlca.executeSQL(formatInsert(new String[][] 
			    		             {
																	  {"SERIALNO","'"+sNewGuarantySerialNo+"'"},
										                      {"OBJECTNO","'"+escapeSql(sNewObjectNo)+"'"},
										                      {"OBJECTTYPE","'"+escapeSql(sNewObjectType)+"'"},
										                      {"RELATIVETYPE","RELATIVETYPE"},
										                      {"RELATIVESERIALNO","RELATIVESERIALNO"},
										                      {"RELATIVENAME","RELATIVENAME"},
										                      {"RELATIVESUBTYPE","RELATIVESUBTYPE"},
										                      {"RELATIVESUBSERIALNO","RELATIVESUBSERIALNO"},
										                      {"RELATIVESUBNAME","RELATIVESUBNAME"},
										                      {"BAILACCOUNT","BAILACCOUNT"},
										                      {"BAILMFCUSTOMER","BAILMFCUSTOMER"},
										                      {"MFCUSTOMERNAME","MFCUSTOMERNAME"},
										                      {"BAILFREEZEACCOUNT","BAILFREEZEACCOUNT"},
										                      {"MFFREEZECUSTOMERNAME","MFFREEZECUSTOMERNAME"},
										                      {"BAILRELEASEACCOUNT","BAILRELEASEACCOUNT"},
										                      {"MFRELEASECUSTOMERNAME","MFRELEASECUSTOMERNAME"},
										                      {"BAILBASERATE","BAILBASERATE"},
										                      {"BAILCURRENCY","BAILCURRENCY"},
										                      {"BAILSUM","BAILSUM"},
										                      {"BAILRATIO","BAILRATIO"},
										                      {"CHANGESUM","CHANGESUM"},
										                      {"BAILRELEASESERIALNO","BAILRELEASESERIALNO"},
										                      {"DEPOSITNO","DEPOSITNO"},
										                      {"BAILINTEREST","BAILINTEREST"},
										                      {"STATUS","STATUS"},
										                      {"ISANOTHERBAILFLAG","ISANOTHERBAILFLAG"},
										                      {"INPUTDATE","INPUTDATE"},
										                      {"INPUTUSERID","INPUTUSERID"},
										                      {"INPUTORGID","INPUTORGID"},
										                      {"UPDATEDATE","UPDATEDATE"},
										                      {"UPDATEUSERID","UPDATEUSERID"},
										                      {"UPDATEORGID","UPDATEORGID"},
										                      {"BANKFLAG","BANKFLAG"}
								             },"BAIL_APPLY_INFO","BAIL_APPLY_INFO", "where SerialNo ='"+escapeSql(sGuarantySerialNo)+"'"));
		  }		
		rs.getStatement().close();
	}
	
	/**
	 * Builds "INSERT INTO toTable(cols) select exprs from fromTable where". For example,
	 * {{"A","'x'"},{"B","B"}} with "where K='1'" gives INSERT INTO t(A,B) select 'x',B from t
	 * where K='1'.
	 */
	public static String formatInsert(String[][] strArray,String fromTable,String toTable, String where) {
		String insert = "";
		String column = "";
		String column1 = "";
		
		for(int i=0;i<strArray.length;i++){
			column = column+","+strArray[i][0];
			column1 = column1+","+strArray[i][1];
		}
		
		// Drops the leading comma added by the loop. With an empty array both lists stay empty,
		// giving "()" and "select  from".
		if(column.length()>1) column = column.substring(1);
		if(column1.length()>1) column1 = column1.substring(1);
		
		insert = "INSERT INTO "+toTable+"("+column+") "+"select "+column1+" from "+fromTable+" "+where;
		
		return insert;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
}
