/*
 * Copies a first-level policy definition (PDDID) onto an existing second-level one (CRDID) in
 * POL_DEF, then clones the first-level policy's child rules and budget rows under the second-level
 * ID. One column table drives both the select of the source row and the update of the target, so
 * the two stay aligned by index. The steps run in order: the source row is read and checked, the
 * target is updated from it, then child POL_DEF rows and POL_BUDGET rows are added with
 * insert-select statements. It returns the string "1" after the last statement.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * <li>
 * 将制度信息从一阶pdd复制到crd
 * @input PDDID 一阶策略ID
 * @input CRDID 二阶策略ID
 *
 */
public class CopyPDDtoCRD extends Bizlet {

	/* (non-Javadoc)
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.awe.util.Transaction)
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sPDDID = (String) this.getAttribute("PDDID"); //一阶策略 ID
		String sCRDID = (String) this.getAttribute("CRDID"); //二阶策略 ID
		// Each entry pairs a POL_DEF column with how its value is written in the update. STRING
		// values are quoted and escaped, and NUMBER values are written exactly as read.
		String[][] sColumns = { { "PARENTID", "STRING" },
								{ "NEXTREVIEWDATE", "STRING" },
								{ "SCOPEPRODUCTCAT", "STRING" },
								{ "SCOPEPRODUCTID", "STRING" },
								{ "SCOPEDEPID", "STRING" },
								{ "SCOPEORGID", "STRING" },
								{ "SCOPERULES", "STRING" },
								{ "SCOPEDESCRIBE", "STRING" },
								{ "COLLATERALTYPES", "STRING" },
								{ "AAPOLICYID", "STRING" },
								{ "ALERTSCENARIO1", "STRING" },
								{ "ALERTSCENARIO2", "STRING" },
								{ "ALERTSCENARIO3", "STRING" },
								{ "APPROVALFLOW1", "STRING" },
								{ "APPROVALFLOW2", "STRING" },
								{ "APPROVALFLOW3", "STRING" },
								{ "REQUIREDDOCLIST1", "STRING" },
								{ "REQUIREDDOCLIST2", "STRING" },
								{ "REQUIREDDOCLIST3", "STRING" },
								{ "SCORECARD1", "STRING" },
								{ "SCORECARD2", "STRING" },
								{ "SCORECARD3", "STRING" },
								{ "AUTOCRDECISION", "STRING" },
								{ "CREDITLINECEILING", "NUMBER" },
								{ "OUTSTANDINGCEILING", "NUMBER" },
								{ "EXPOSURECEILING", "NUMBER" },
								{ "ELCEILING", "NUMBER" },
								{ "CEILING1", "NUMBER" },
								{ "CEILING2", "NUMBER" },
								{ "CEILING3", "NUMBER" },
								{ "OWNERUSER", "STRING" },
								{ "OWNERORG", "STRING" },
								{ "OWNERLOB", "STRING" },
								{ "SCORECARDRULE", "STRING" },
								{ "CREDITLINERULE", "STRING" },
								{ "RATERULE", "STRING" },
								{ "OTHERPRODUCTRULE", "STRING" } };
		/**
		 * Step 1. 查询PDD数据
		 */
		StringBuffer sSqlBuffer = new StringBuffer("select ");
		for (int i = 0; i < sColumns.length; i ++) {
			sSqlBuffer.append(sColumns[i][0]);
			sSqlBuffer.append(',');
		}
		// Removes the trailing comma left by the loop.
		sSqlBuffer.deleteCharAt(sSqlBuffer.length()-1);
		sSqlBuffer.append(" from POL_DEF where PolicyID='"+escapeLiteral(sPDDID)+"'");
		String[][] sPDDData = Sqlca.getStringMatrix(sSqlBuffer.toString());
		// If PDDID has no row, the copy stops before any update or insert. When several rows
		// match, only the first is used.
		if (sPDDData.length<1) {
			throw new Exception("没有找到对应的PDD:"+sPDDID);
		}
		
		/**
		 * Step 2. 更新对应的CRD的内容
		 */
		sSqlBuffer = new StringBuffer("update POL_DEF set ");
		for (int i = 0; i < sColumns.length; i++) {
			// Null source values are skipped, so the target keeps its existing value for those
			// columns.
			if (sPDDData[0][i] != null) { // 只有那些有值的才填写进去
				sSqlBuffer.append(sColumns[i][0]);
				sSqlBuffer.append("=");
				if (sColumns[i][1].equals("STRING")) { // 如果是字符类型要加引号
					sSqlBuffer.append("'");
				}
				// Column i of the result row matches sColumns[i] because the select was built from
				// the same array in the same order.
				sSqlBuffer.append(sColumns[i][1].equals("STRING") ? escapeLiteral(sPDDData[0][i]) : sPDDData[0][i]);
				if (sColumns[i][1].equals("STRING")) { // 如果是字符类型要加引号
					sSqlBuffer.append("'");
				}
				sSqlBuffer.append(",");
			}
		}
		sSqlBuffer.deleteCharAt(sSqlBuffer.length()-1);
		sSqlBuffer.append(" where PolicyID='"+escapeLiteral(sCRDID)+"'");
		Sqlca.executeSQL(sSqlBuffer.toString());
		
		
		/**
		 * Step 3. 复制对应的子规则
		 */
		String[][] sSubProductColumns = {{"POLICYID", "'"+escapeLiteral(sCRDID)+"_'||POLICYID"},
				{"POLICYNAME", "POLICYNAME"} ,
				{"SORTNO", "SORTNO"} ,
				{"CHAMPIONID", "POLICYID"} ,
				{"POLICYLEVEL", "POLICYLEVEL"} ,
				{"POLICYTYPE", "'SUBCRD'"} ,
				{"PARENTID", "'"+escapeLiteral(sCRDID)+"'"} ,
				{"EFFSTATUS", "'1'"} ,
				{"EFFDATE", "EFFDATE"} ,
				{"NEXTREVIEWDATE", "NEXTREVIEWDATE"} ,
				{"SCOPEPRODUCTCAT", "SCOPEPRODUCTCAT"} ,
				{"SCOPEPRODUCTID", "SCOPEPRODUCTID"} ,
				{"SCOPEDEPID", "SCOPEDEPID"} ,
				{"SCOPEORGID", "SCOPEORGID"} ,
				{"SCOPERULES", "SCOPERULES"} ,
				{"SCOPEDESCRIBE", "SCOPEDESCRIBE"} ,
				{"COLLATERALTYPES", "COLLATERALTYPES"} ,
				{"AAPOLICYID", "AAPOLICYID"} ,
				{"ALERTSCENARIO1", "ALERTSCENARIO1"} ,
				{"ALERTSCENARIO2", "ALERTSCENARIO2"} ,
				{"ALERTSCENARIO3", "ALERTSCENARIO3"} ,
				{"APPROVALFLOW1", "APPROVALFLOW1"} ,
				{"APPROVALFLOW2", "APPROVALFLOW2"} ,
				{"APPROVALFLOW3", "APPROVALFLOW3"} ,
				{"REQUIREDDOCLIST1", "REQUIREDDOCLIST1"} ,
				{"REQUIREDDOCLIST2", "REQUIREDDOCLIST2"} ,
				{"REQUIREDDOCLIST3", "REQUIREDDOCLIST3"} ,
				{"SCORECARD1", "SCORECARD1"} ,
				{"SCORECARD2", "SCORECARD2"} ,
				{"SCORECARD3", "SCORECARD3"} ,
				{"AUTOCRDECISION", "AUTOCRDECISION"} ,
				{"CREDITLINECEILING", "CREDITLINECEILING"} ,
				{"OUTSTANDINGCEILING", "OUTSTANDINGCEILING"} ,
				{"EXPOSURECEILING", "EXPOSURECEILING"} ,
				{"ELCEILING", "ELCEILING"} ,
				{"CEILING1", "CEILING1"} ,
				{"CEILING2", "CEILING2"} ,
				{"CEILING3", "CEILING3"} ,
				{"OWNERUSER", "OWNERUSER"} ,
				{"OWNERORG", "OWNERORG"} ,
				{"OWNERLOB", "OWNERLOB"} ,
				{"SCORECARDRULE", "SCORECARDRULE"} ,
				{"CREDITLINERULE", "CREDITLINERULE"} ,
				{"RATERULE", "RATERULE"} ,
				{"OTHERPRODUCTRULE", "OTHERPRODUCTRULE"} ,
				{"UPDATEUSER", "'system'"} ,
				{"UPDATETIME", "'" + StringFunction.getTodayNow() + "'"},
				{"INPUTTIME", "'" + StringFunction.getTodayNow() + "'"}
			};
		
		// sSubProductColumns pairs each target column with the select expression that fills it.
		// The column list and the select list are both built from it, so position i lines up. Each
		// child of PDDID becomes a new row whose PolicyID is CRDID, an underscore and the old ID,
		// so C1 and P7 give C1_P7. The new row keeps the old ID in ChampionID, with type SUBCRD,
		// parent CRDID, EffStatus 1 and update user system.
		sSqlBuffer = new StringBuffer("insert into POL_DEF (");
		for (int i = 0; i < sSubProductColumns.length; i++) {
			sSqlBuffer.append(sSubProductColumns[i][0]+",");
		}
		sSqlBuffer.deleteCharAt(sSqlBuffer.length()-1);
		sSqlBuffer.append(") (select ");
		for (int i = 0; i < sSubProductColumns.length; i++) {
			sSqlBuffer.append(sSubProductColumns[i][1]+",");
		}
		sSqlBuffer.deleteCharAt(sSqlBuffer.length()-1);
		// Selects only rows whose ParentID is PDDID, so PDDID's own row is not copied. With no
		// children, nothing is inserted.
		sSqlBuffer.append(" from POL_DEF where ParentID='"+escapeLiteral(sPDDID)+"') ");
		Sqlca.executeSQL(sSqlBuffer.toString());

		//赋予预算设置table
		String sSql="insert into POL_BUDGET (BUDGETID,INDEXID,POLICYID,ISCURRENT,ACCOUTINGPERIOD,STARTDATE,ENDDATE,INDEXNAME,TARGET1,TARGET2,UPDATEUSER,UPDATETIME)"
					+ "(select BUDGETID,INDEXID,'"+escapeLiteral(sCRDID)+"',ISCURRENT,ACCOUTINGPERIOD,STARTDATE,ENDDATE,INDEXNAME,TARGET1,TARGET2,UPDATEUSER,'"+StringFunction.getTodayNow()+"' "
					+ "from POL_BUDGET where PolicyID='"+escapeLiteral(sPDDID)+"')";

		// Copies every POL_BUDGET row of PDDID under CRDID. All other fields, including
		// UpdateUser, are kept, and UpdateTime is stamped with the current time.
		Sqlca.executeSQL(sSql);
		return String.valueOf(1);
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, so O'Neil
	 * becomes O''Neil. Null stays null.
	 */
	private static String escapeLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
