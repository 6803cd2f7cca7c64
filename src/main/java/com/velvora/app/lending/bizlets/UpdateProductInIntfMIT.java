/*
 * Syncs a maintained product from Core_Business_Type into intf_mit_business_type, choosing update
 * or insert by whether the child product's ID already appears in the interface table. When it
 * does, TYPENAME is recopied and ISINUSE/ISINVIEW are rewritten from the product's flags. When it
 * does not, the child's Core_Business_Type row first takes most of its settings from the parent
 * row, and the child is inserted into the interface table only if MitIsView and IsInUse are both
 * "1". formatInsert and formatUpdate turn {target column, source expression} pairs into INSERT ...
 * SELECT and UPDATE ... SET (...) = (SELECT ...) statements.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 产品维护后同步信贷Bizlet
 */
public class UpdateProductInIntfMIT extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sParentTypeNo = (String) this.getAttribute("ParentTypeNo");// 父产品编号
		String sChildTypeNo = (String) this.getAttribute("ChildTypeNo");// 子产品编号

		if (sParentTypeNo == null) sParentTypeNo = "";
		if (sChildTypeNo == null) sChildTypeNo = "";
		// 转义单引号，防止拼接SQL时被注入
		sParentTypeNo = sParentTypeNo.replace("'", "''");
		sChildTypeNo = sChildTypeNo.replace("'", "''");

		String sMitIsView = "";// 信贷使用类设置
		String sIsInUse = "";// 产品状态
		String sIsinView = "";// 是否移动端显示
		
		String sIsInStr = "";
		int sCount = 0;// 用于存放数据查询结果

		// 判定产品是否存在于核心中
		sCount = DataConvert.toInt(Sqlca.getString("Select Count(1) From intf_mit_business_type Where ID_INTF_MIT_BUSINESS_TYPE = '" + sChildTypeNo + "'"));

		// 获取添加或修改好的产品的相关字段的值
		ASResultSet rs = Sqlca.getASResultSet("Select MitIsView,IsInUse,IsinView From Core_Business_Type Where TypeNo = '" + sChildTypeNo + "'");
		// With no Core_Business_Type row the three flags stay "", so the update branch writes
		// ISINUSE '0' and ISINVIEW ''.
		if (rs.next()) {
			sMitIsView = DataConvert.toString(rs.getString("MitIsView"));
			sIsInUse = DataConvert.toString(rs.getString("IsInUse"));
			sIsinView = DataConvert.toString(rs.getString("IsinView"));
		}
		rs.getStatement().close();
		if (sIsinView != null) sIsinView = sIsinView.replace("'", "''");

		// 添加或修改产品
		if (sCount > 0) { // 已有该产品信息
			// The interface flag is "1" only when both source flags are "1"; for example MitIsView
			// "1" with IsInUse "0" gives "0".
			if ("1".equals(sMitIsView) && "1".equals(sIsInUse)) {
				sIsInStr = "1";
			} else {
				sIsInStr = "0";
			}
			// The left item is the interface column and the right item is evaluated inside the
			// SELECT on Core_Business_Type, so a bare name copies that column while a quoted value
			// is written as a literal.
			String[][] sintf_mit_business_type = {
					{ "TYPENAME", "TYPENAME" },
					{ "ISINUSE", "'" + sIsInStr + "'" },
					{ "ISINVIEW", "'" + sIsinView + "'" }, };
			// The generated SQL is "update intf_mit_business_type set
			// (TYPENAME,ISINUSE,ISINVIEW)=( select TYPENAME,'1','x' from Core_Business_Type Where
			// TypeNo ='C') Where ID_INTF_MIT_BUSINESS_TYPE ='C'" for child C.
			Sqlca.executeSQL(formatUpdate(sintf_mit_business_type, "Core_Business_Type", "intf_mit_business_type","Where TypeNo ='" + sChildTypeNo + "'",
							"Where ID_INTF_MIT_BUSINESS_TYPE ='" + sChildTypeNo + "'"));

		} else {
			// 依据子产品ID 判定产品表中是否存在该产品，存在则用父产品信息更新
			sCount = DataConvert.toInt(Sqlca.getString("Select Count(1) From Core_Business_Type Where TypeNo = '" + sChildTypeNo + "'"));
			if (sCount > 0) {
				String[][] sintf_mit_business_type = {
						{ "INFOSET", "INFOSET" },
						{ "PUTDETAILNO", "PUTDETAILNO" },
						{ "REMARK", "REMARK" }, 
						{ "APPLYDETAILNO","APPLYDETAILNO" },
						{ "APPROVEDETAILNO", "APPROVEDETAILNO" },
						{ "CONTRACTDETAILNO","CONTRACTDETAILNO" },
						{ "SUBTYPE", "SUBTYPE" }, 
						{ "OFFAPPLYDETAILNO","OFFAPPLYDETAILNO" },
						{ "CKLSTLIST", "CKLSTLIST" }, 
						{ "FLOWNO", "FLOWNO" },
						{ "DECISIONSCRIPT", "DECISIONSCRIPT" },
						{ "DECISIONSCRIPT2", "DECISIONSCRIPT2" },
						{ "DECISIONSCRIPT3", "DECISIONSCRIPT3" },
						{ "DECISIONSCRIPT4", "DECISIONSCRIPT4" },
						{ "DOWNTYPENO", "DOWNTYPENO" },
						{ "DECISIONSCRIPT5", "DECISIONSCRIPT5" },
						{ "BALANCESHEETFLAG","BALANCESHEETFLAG" },
						{ "BUSINESSKIND", "BUSINESSKIND" }, 
						{ "ISSTANDARDE", "ISSTANDARDE" },
						{ "ISINVIEW", "'"+ sIsinView + "'" },};
				// Source and target are the same table: the parent row's values overwrite the
				// child row's listed columns, except ISINVIEW, which keeps the child's own value
				// read earlier.
				Sqlca.executeSQL(formatUpdate(sintf_mit_business_type, "Core_Business_Type","Core_Business_Type", "Where TypeNo ='"+ sParentTypeNo + "'","Where TypeNo ='"+ sChildTypeNo + "'"));
			}
			// 子产品信息同步
			if ("1".equals(sMitIsView) && "1".equals(sIsInUse)) {
				String[][] sintf_mit_business_type = {
						{ "ID_INTF_MIT_BUSINESS_TYPE", "TYPENO" },
						{ "SORTNO", "SORTNO" }, 
						{ "TYPENAME", "TYPENAME" },
						{ "INFOSET", "INFOSET" }, 
						{ "PUTDETAILNO", "PUTDETAILNO" },
						{ "REMARK", "REMARK" }, 
						{ "APPLYDETAILNO", "APPLYDETAILNO" },
						{ "APPROVEDETAILNO", "APPROVEDETAILNO" },
						{ "CONTRACTDETAILNO", "CONTRACTDETAILNO" },
						{ "INPUTUSER", "INPUTUSER" }, 
						{ "INPUTORG", "INPUTORG" },
						{ "INPUTTIME", "INPUTTIME" }, 
						{ "UPDATEUSER", "UPDATEUSER" },
						{ "UPDATETIME", "UPDATETIME" }, 
						{ "ISINUSE", "ISINUSE" },
						{ "SUBTYPE", "SUBTYPE" }, 
						{ "OFFAPPLYDETAILNO", "OFFAPPLYDETAILNO" },
						{ "CKLSTLIST", "CKLSTLIST" }, 
						{ "FLOWNO", "FLOWNO" },
						{ "DECISIONSCRIPT", "DECISIONSCRIPT" },
						{ "DECISIONSCRIPT2", "DECISIONSCRIPT2" },
						{ "DECISIONSCRIPT3", "DECISIONSCRIPT3" },
						{ "DECISIONSCRIPT4", "DECISIONSCRIPT4" },
						{ "DOWNTYPENO", "DOWNTYPENO" },
						{ "DECISIONSCRIPT5", "DECISIONSCRIPT5" },
						{ "BALANCESHEETFLAG", "BALANCESHEETFLAG" },
						{ "BUSINESSKIND", "BUSINESSKIND" },
						{ "ISSTANDARDE", "ISSTANDARDE" },
						{ "ISINVIEW", "ISINVIEW" },
						
						{ "CREATED_BY", "'system'" },
						{ "CREATED_DATE", "sysdate" },
						{ "UPDATED_BY", "'system'" },
						{ "UPDATED_DATE", "sysdate" }, };
				// The insert selects from the child's Core_Business_Type row, so it sees the
				// values just copied from the parent; TYPENO is stored as the interface ID.
				Sqlca.executeSQL(formatInsert(sintf_mit_business_type, "Core_Business_Type","intf_mit_business_type","Where TypeNo ='"+ sChildTypeNo + "'"));
			}
		}
		// The same result is returned whichever branch ran, including when nothing was written;
		// SQL errors propagate as exceptions.
		return "SUCCESS";
	}
	
	/**
	 * Joins the first items of each pair as the target column list and the second items as the
	 * SELECT list, each built with a leading comma that is then cut off; for
	 * {{"A","B"},{"C","'x'"}} this gives "INSERT INTO t(A,C) select B,'x' from f Where ...".
	 */
	public static String  formatInsert(String[][] column_ARR,String fromTable,String toTable,String sWhereSql)
	{
		String sReturnSql="";
		String From="";
		String To="";
		for(int i=0;i<column_ARR.length;i++)
		{
			From=From+","+column_ARR[i][0];
			To=To+","+column_ARR[i][1];
		}
		// The length check avoids calling substring on an empty string when the array has no
		// pairs.
		if(From.length()>1)From=From.substring(1);
		if(To.length()>1)To=To.substring(1);
		sReturnSql="INSERT INTO "+toTable+"("+From+") select "+To+" from "+fromTable+" "+sWhereSql;
		return sReturnSql;
	}
	/**
	 * Builds the same two lists as formatInsert but as a multi-column UPDATE whose subquery must
	 * yield at most one row, or the database rejects the statement.
	 */
	public static String  formatUpdate(String[][] column_ARR,String fromTable,String toTable,String sFromWhereSql,String sToWhereSql)
	{
		String sReturnSql="";
		String From="";
		String To="";
		for(int i=0;i<column_ARR.length;i++)
		{
			From=From+","+column_ARR[i][0];
			To=To+","+column_ARR[i][1];
		}
		if(From.length()>1)From=From.substring(1);
		if(To.length()>1)To=To.substring(1);
		
		sReturnSql="update "+toTable+" set ("+From+")=( select "+To+" from "+fromTable+" "+sFromWhereSql+") "+sToWhereSql;
		return sReturnSql;
	}

}
