/*
 * Synchronises one product type from Core_Business_Type into the Intf_CTS_Business_Type interface
 * table and then refreshes its approval-view setting. run reads the child type's view and use
 * flags, then takes one of two paths. If an interface row exists, it is updated; if not, columns
 * are first copied from the parent type onto the child in Core_Business_Type, and the child is
 * inserted into the interface table when both flags are "1". formatUpdate and formatInsert build
 * these table-to-table statements with placeholders, and the private queryRow and executeUpdate
 * helpers run them on the Sqlca connection. Finally UpdateMitIsView runs with the child's
 * MitIsView and InputUser.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.UpdateMitIsView;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 同步到CTS系统的文件中
 */
public class UpdateProductInIntfCTS extends Bizlet {

	/**
	 * Returns "SUCCESS" whenever no SQL error is thrown; this method issues no commit or rollback
	 * of its own.
	 */
	public Object run(Transaction Sqlca) throws Exception {

		String sParentTypeNo = (String) this.getAttribute("ParentTypeNo");//单独处理的父类型代码
		String sChildTypeNo = (String) this.getAttribute("ChildTypeNo"); //单独处理的子类型代码

		if (sParentTypeNo == null)
			sParentTypeNo = "";
		if (sChildTypeNo == null)
			sChildTypeNo = "";

		String sIsInView = "";
		String sIsInUse = "";
		String sIsInStr = "";
		int sCount = 0;

		// A Count query without grouping returns exactly one row, so queryRow does not return null
		// here.
		sCount = DataConvert.toInt(queryRow(Sqlca, "Select Count(1) From Intf_Cts_Business_Type Where TypeNo = ?", sChildTypeNo)[0]);
		
		String[] sRow = queryRow(Sqlca, "Select IsInView,IsInUse From Core_Business_Type Where TypeNo = ?", sChildTypeNo);
		// When the child type is missing from Core_Business_Type both flags stay empty, which
		// gives ISINUSE '0' on update and no insert.
		if (sRow != null) {
			sIsInView = DataConvert.toString(sRow[0]);
			sIsInUse = DataConvert.toString(sRow[1]);
		}

	//==================Intf_Cts_Business_Type处理========================================================
		if (sCount > 0) {// 存在，则更新操作
			// IsInUse 必须既有IsInView又有IsInUse才推送
			if ("1".equals(sIsInView) && "1".equals(sIsInUse)) {
				sIsInStr = "1";
			} else {
				sIsInStr = "0";
			}
			
			// Each pair is a target column and a source expression. The ISINUSE source is a quoted
			// literal, so the interface row gets '1' or '0' rather than Core_Business_Type's own
			// IsInUse.
			String[][] sIntf_CTS_Business_Type =   { //字段名称
					  {"TYPENAME","TYPENAME"},
					  {"UPDATEUSER","UPDATEUSER"},
					  {"UPDATETIME","UPDATETIME"},
					  {"ISINUSE","'"+sIsInStr+"'"}
					};
		
			// Values bind in the order formatUpdate produces: the first fills the subquery's
			// placeholder, the second the outer one. Both are the child type, so the interface row
			// takes values from its own core row.
			executeUpdate(Sqlca, formatUpdate(sIntf_CTS_Business_Type, "Core_Business_Type", "Intf_CTS_Business_Type","Where TypeNo = ?","Where TypeNo = ?"), sChildTypeNo, sChildTypeNo);
		} else {// 不存在，则先用父类型信息更新子类型，再插入子类型
			// 执行子类型得修改操作
			sCount = DataConvert.toInt(queryRow(Sqlca, "Select Count(1) From Core_Business_Type Where TypeNo = ?", sChildTypeNo)[0]);

			if (sCount > 0) { // 存在子类型才做此操作
				// 用父类型的字段更新子类型
				
			String[][] sIntf_CTS_Business_Type =   { //字段名称
					  {"INFOSET","INFOSET"},
					  {"PUTDETAILNO","PUTDETAILNO"},
					  {"REMARK","REMARK"},
					  {"APPLYDETAILNO","APPLYDETAILNO"},
					  {"APPROVEDETAILNO","APPROVEDETAILNO"},
					  {"CONTRACTDETAILNO","CONTRACTDETAILNO"},
					  {"SUBTYPE","SUBTYPE"},
					  {"OFFAPPLYDETAILNO","OFFAPPLYDETAILNO"},
					  {"FLOWNO","FLOWNO"},
					  {"DECISIONSCRIPT","DECISIONSCRIPT"},
					  {"DECISIONSCRIPT2","DECISIONSCRIPT2"},
					  {"DECISIONSCRIPT3","DECISIONSCRIPT3"},
					  {"DECISIONSCRIPT4","DECISIONSCRIPT4"},
					  {"DOWNTYPENO","DOWNTYPENO"},
					  {"DECISIONSCRIPT5","DECISIONSCRIPT5"},
					  {"BALANCESHEETFLAG","BALANCESHEETFLAG"},
					  {"BUSINESSKIND","BUSINESSKIND"},
					  {"ISSTANDARDE","ISSTANDARDE"}
					};
			
			
			// Here the parent is the source and the child the target: with parent P and child C,
			// the statement sets C's listed columns from P's row.
			executeUpdate(Sqlca, formatUpdate(sIntf_CTS_Business_Type, "Core_Business_Type", "Core_Business_Type","Where TypeNo = ?","Where TypeNo = ?"), sParentTypeNo, sChildTypeNo);
			}

			// The flags were read before the parent copy, and that copy does not touch IsInView or
			// IsInUse, so they still apply. The insert copies every listed column, TypeNo
			// included, from the child's core row.
			if ("1".equals(sIsInView) && "1".equals(sIsInUse)) {
				// 插入子类型到CTS中
				
				String[][] sIntf_CTS_Business_Type =   { //字段名称
						  {"TYPENO","TYPENO"},
						  {"SORTNO","SORTNO"},
						  {"TYPENAME","TYPENAME"},
						  {"INFOSET","INFOSET"},
						  {"PUTDETAILNO","PUTDETAILNO"},
						  {"REMARK","REMARK"},
						  {"APPLYDETAILNO","APPLYDETAILNO"},
						  {"APPROVEDETAILNO","APPROVEDETAILNO"},
						  {"CONTRACTDETAILNO","CONTRACTDETAILNO"},
						  {"INPUTUSER","INPUTUSER"},
						  {"INPUTORG","INPUTORG"},
						  {"INPUTTIME","INPUTTIME"},
						  {"UPDATEUSER","UPDATEUSER"},
						  {"UPDATETIME","UPDATETIME"},
						  {"ISINUSE","ISINUSE"},
						  {"SUBTYPE","SUBTYPE"},
						  {"OFFAPPLYDETAILNO","OFFAPPLYDETAILNO"},
						  {"CKLSTLIST","CKLSTLIST"},
						  {"FLOWNO","FLOWNO"},
						  {"DECISIONSCRIPT","DECISIONSCRIPT"},
						  {"DECISIONSCRIPT2","DECISIONSCRIPT2"},
						  {"DECISIONSCRIPT3","DECISIONSCRIPT3"},
						  {"DECISIONSCRIPT4","DECISIONSCRIPT4"},
						  {"DOWNTYPENO","DOWNTYPENO"},
						  {"DECISIONSCRIPT5","DECISIONSCRIPT5"},
						  {"BALANCESHEETFLAG","BALANCESHEETFLAG"},
						  {"BUSINESSKIND","BUSINESSKIND"},
						  {"ISSTANDARDE","ISSTANDARDE"},
						  {"ISINVIEW","ISINVIEW"}
						};
				
				executeUpdate(Sqlca, formatInsert(sIntf_CTS_Business_Type, "Core_Business_Type", "Intf_CTS_Business_Type","Where TypeNo = ?"), sChildTypeNo);
			}
		}

		
	//==================产品类审批视图处理========================================================
		String sSql = "";
		String sMitIsView = "";
		String sUserID = "";
		// 产品类型相关信息
		sSql = "Select InputUser,MitIsView From Core_Business_Type Where TypeNo = ?";
		// sRow is reused here; when the type is missing, empty strings are passed on for the user
		// and MitIsView.
		sRow = queryRow(Sqlca, sSql, sChildTypeNo);
		if (sRow != null) {
			sUserID = DataConvert.toString(sRow[0]);
			sMitIsView = DataConvert.toString(sRow[1]);
		}
		UpdateMitIsView mitIsView = new UpdateMitIsView();
		mitIsView.setAttribute("TypeNo", sChildTypeNo);
		mitIsView.setAttribute("MitIsView", sMitIsView);
		mitIsView.setAttribute("UserID", sUserID);
		mitIsView.run(Sqlca);
		
		return "SUCCESS";
	}

	/**
	 * Binds every parameter as a string in order and returns the first row's columns as strings,
	 * with SQL NULL as null. It returns null when there is no row and ignores any later rows. The
	 * statement and result set are closed in finally blocks even on failure.
	 */
	private static String[] queryRow(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				if (!rs.next()) {
					return null;
				}
				String[] values = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < values.length; i++) {
					values[i] = rs.getString(i + 1);
				}
				return values;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds like queryRow; the affected-row count is discarded, so a statement matching no row
	 * completes without error.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * INSERT INTO Intf_CTS_Business_Type (TypeNo,SORTNO) select
	 * TypeNo,SORTNO from Core_Business_Type where TypeNo='P30'
	 * <p>
	 * return INSERT INTO Intf_CTS_Business_Type (TypeNo,SORTNO) select
	 * TypeNo,SORTNO from Core_Business_Type where TypeNo='P30';
	 */
	public static String formatInsert(String[][] column_ARR , String fromTable, String toTable, String sWhereSql) {

		// For pairs {{"A","A"},{"B","X"}}, fromTable "F", toTable "T" and "Where k = ?", the loop
		// builds ",A,B" and ",A,X", then the leading comma is cut, giving INSERT INTO T(A,B)
		// select A,X from F Where k = ?. An empty array leaves empty parentheses.
		String sReturnSql = "";

		String From = "";
		String To = "";

		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To += "," + column_ARR[i][1];
		}
		// A length above 1 means at least one column was appended; only then is the leading comma
		// stripped.
		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To = To.substring(1);
		}
		sReturnSql = "INSERT INTO " + toTable + "(" + From + ") select " + To
				+ " from " + fromTable + " " + sWhereSql;

		return sReturnSql;
	}
	
	
	
	/**
	 * update Intf_CTS_Business_Type set (TypeNo)=( select
	 * TypeNo from Core_Business_Type where TypeNo='P30') where TypeNo='P30'
	 */
	public static String formatUpdate(String[][] column_ARR , String fromTable, String toTable, String sFromWhereSql, String sToWhereSql) {

		// Produces a row-value update: for the same pairs with both where clauses "Where k = ?",
		// the result is update T set (A,B)=( select A,X from F Where k = ?) Where k = ?. The
		// subquery's placeholders come before the outer ones, which sets the bind order callers
		// use.
		String sReturnSql = "";

		String From = "";
		String To = "";

		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To += "," + column_ARR[i][1];
		}
		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To = To.substring(1);
		}
		sReturnSql = "update " + toTable + " set (" + From + ")=( select " + To
				+ " from " + fromTable + " " + sFromWhereSql + ") " + sToWhereSql; 

		return sReturnSql;
	}
}
