/*
 * Creates a deposit-loan relation application for a put-out number. It first adds an APPLY_INFO
 * row, then the matching FLOW_OBJECT and FLOW_TASK rows for DepositLoanRelationFlow at phase 0010.
 * Finally it writes customer relation rows in Business_Putout_Relative that point at the new
 * application. If relation rows for the put-out already exist with no ObjectNo, they are copied
 * under fresh serials through formatInsert. Otherwise the relation rows are built from
 * Loan_Balance joined to Customer_Info. In both cases the new application serial is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 存贷关联_新建" 向业务流程表中添加一条记录"
 */
public class InitializeDepositLoanRelationFlow extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sPutOutNo = (String)getAttribute("PutOutNo");// 出账流水号
		String sObjectType = (String)getAttribute("ObjectType");
		String sUserID = (String)getAttribute("UserID");
		//通过用户编号取得用户及机构信息
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);

		// 存贷关联申请流水号
		String sBillNo = DBKeyHelp.getSerialNo("APPLY_INFO","SerialNo","",Sqlca);

		// 向存贷申请表插入一条纪录 Apply_Info
		String sSql = "Insert into apply_info (SerialNo,ObjectNo,ObjectType) values('"+escapeSql(sBillNo)+"','"+escapeSql(sPutOutNo)+"','"+escapeSql(sObjectType)+"')";

		Sqlca.executeSQL(sSql);	
		
		String sSql1 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
			+ " PhaseName,OrgID,OrgName,UserID,UserName,InputDate)  values ('"+escapeSql(sObjectType)+"','"+escapeSql(sBillNo)+"','0100','"+escapeSql(sObjectType)+"','DepositLoanRelationFlow', "
			+ " '存贷关联申请流程','0010','表外贷后交易申请','"+escapeSql(CurUser.getOrgID())+"','"+escapeSql(CurOrg.getOrgName())+"','"+escapeSql(CurUser.getUserID())+"', "
			+ " '"+escapeSql(CurUser.getUserName())+"','"+StringFunction.getToday()+"') ";
		Sqlca.executeSQL(sSql1);	
		
		//新增流程任务
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "
			+" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+escapeSql(sTaskNo)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sBillNo)+"','0100','"+escapeSql(sObjectType)+"', "
			+" 'DepositLoanRelationFlow','存贷关联申请流程','0010','表外贷后交易申请','"+escapeSql(CurUser.getOrgID())+"','"+escapeSql(CurUser.getUserID())+"', "
			+" '"+escapeSql(CurUser.getUserName())+"','"+escapeSql(CurOrg.getOrgName())+"','"+StringFunction.getTodayNow()+"' )";
		Sqlca.executeSQL(sSql2);

		// Only tests whether at least one unlinked relation row exists for this put-out; the
		// selected value itself is not used.
		String count = DataConvert.toString(Sqlca.getString("Select 1 from Business_Putout_Relative where PutOutNo ='"+escapeSql(sPutOutNo)+"' and ObjectNo is null "));
		if(!count.equals("")) {//已有未关联申请的出账客户关系记录，复制为本申请的关联记录
			sSql = "Select SerialNo from Business_Putout_Relative where PutOutNo ='"+escapeSql(sPutOutNo)+"' and ObjectNo is null";
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			while(rs.next()) {
				String oldSerialNo = rs.getString("SerialNo");
				// Each copied row gets its own new serial and takes the new application as
				// ObjectNo, with action and status both set to '010'; the source row is not
				// changed.
				String newSerialNo = DBKeyHelp.getSerialNo("Business_Putout_Relative", "SerialNo", "", Sqlca);
				String ReLEASE_COLUMN_ARR[][] = {{"SERIALNO", "'" + escapeSql(newSerialNo) + "'"},
						{"OBJECTNO", "'" + escapeSql(sBillNo) + "'"},
						{"PutOutNo", "'" + escapeSql(sPutOutNo) + "'"},
						{"CustomerID", "CustomerID"},
						{"CustomerName", "CustomerName"},
						{"CertType", "CertType"},
						{"CertID", "CertID"},
						{"MfCustomerID", "MfCustomerID"},
						{"RelativeAction", "'010'"},
						{"Status", "'010'"},
						{"Country", "Country"}};
				// The copy selects by the old serial and also requires Status='030', so an
				// unlinked row found by the loop with any other status inserts nothing.
				sSql = formatInsert(ReLEASE_COLUMN_ARR, "Business_Putout_Relative", "Business_Putout_Relative", "where SerialNo ='"+escapeSql(oldSerialNo)+"' and Status='030'");
				Sqlca.executeSQL(sSql);
			}
			rs.getStatement().close();
			// Returning here means the Loan_Balance based insert below runs only when no unlinked
			// relation rows were found.
			return sBillNo;
		}
	
		// 将出账客户关联关系存入业务出账与客户关系表
		String sBPRNo = DBKeyHelp.getSerialNo("Business_Putout_Relative", "SerialNo", Sqlca);

		// Inserts one row per matching Loan_Balance row, each carrying serial sBPRNo. Country is
		// taken from Ent_Info.CountryCode when the customer type is 05 and from Ind_Info.Country
		// otherwise.
		sSql = 	" Insert Into Business_Putout_Relative (SerialNo,ObjectNo,PutOutNo,Customerid,Customername,Certtype,Certid,MfCustomerid,Relativeaction,Status,Country)"+
				" Select '"+escapeSql(sBPRNo)+"','"+escapeSql(sBillNo)+"',Lb.Putoutno,Ci.Customerid,Ci.Customername,Ci.Certtype,Ci.Certid,Ci.Mfcustomerid,'010','010',"+
				" Case When Ci.Customertype = '05' Then (Select CountryCode From Ent_Info EI Where EI.CustomerID = Ci.CustomerID) Else (Select Country From Ind_Info II Where II.CustomerID = Ci.CustomerID) End As Country"+
				" From Loan_Balance Lb, Customer_Info Ci Where Lb.Customerid = Ci.Customerid And Lb.Putoutno = '"+escapeSql(sPutOutNo)+"'";
		Sqlca.executeSQL(sSql);		
		return sBillNo;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds an INSERT ... SELECT statement. The first item of each pair becomes a target column,
	 * and the second becomes the select expression, either a literal the caller has quoted or a
	 * source column. The where text is appended verbatim. For example, {{"A","'1'"},{"B","B"}}
	 * with tables T and T and "where X=1" gives INSERT INTO T(A,B) select '1',B from T where X=1.
	 */
	public static String formatInsert(String[][] column_ARR,String fromTable,String toTable,String sWhereSql){
		String sReturnSql = "";
		String From = "";
		String To = "";
		for(int i = 0; i<column_ARR.length; i++){
			From += "," + column_ARR[i][0];
			To += "," + column_ARR[i][1];
		}
		// Drops the leading comma added by the loop; with an empty array both lists stay empty.
		if(From.length()>1){
			From=From.substring(1);
		}
		if(To.length()>1){
			To=To.substring(1);
		}
		sReturnSql = "INSERT INTO "+toTable+"("+From+") select " +To+" from "+fromTable+" "+sWhereSql;
		return sReturnSql;
	}
	
}
