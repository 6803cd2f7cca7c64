/*
 * Copies the policy settings of one POL_DEF row (the PDD) onto another POL_DEF row (the CRD), then
 * clones the PDD's child policies and budget rows under the CRD. run reads the columns listed in
 * CRDFieldDef from the PDD row and writes the non-null ones onto the row whose PolicyID is the CRD
 * id. It then inserts a copy of every POL_DEF row whose ParentID is the PDD, and copies the PDD's
 * POL_BUDGET rows to the CRD. Every statement runs on the caller's Sqlca connection, and nothing
 * here commits or rolls back.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 将PDD复制为CRD
 *
 */
public class CopyPDDtoCRD extends Bizlet{
	
	/**
	 * Returns "1" when all steps finish and throws when the PDD row is not found, so a caller gets
	 * either a result or an exception.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String PDDID=(String) this.getAttribute("PDDID");
		String newCRDID=(String) this.getAttribute("CRDID");
		
		// Each entry pairs a column name with a type tag, and the order matters: entry i is read
		// from result column i+1 and, in the update, a "NUMBER" tag binds the value as a
		// BigDecimal instead of a string.
		String[][] CRDFieldDef = {{"PARENTID","STRING"},{"NEXTREVIEWDATE","STRING"},
				{"SCOPEPRODUCTCAT","STRING"},{"SCOPEPRODUCTID","STRING"},{"SCOPEDEPID","STRING"},
				{"SCOPEORGID","STRING"},{"SCOPERULES","STRING"},{"SCOPEDESCRIBE","STRING"},
				{"COLLATERALTYPES","STRING"},{"AAPOLICYID","STRING"},{"ALERTSCENARIO1","STRING"},
				{"ALERTSCENARIO2","STRING"},{"ALERTSCENARIO3","STRING"},{"APPROVALFLOW1","STRING"},
				{"APPROVALFLOW2","STRING"},{"APPROVALFLOW3","STRING"},{"REQUIREDDOCLIST1","STRING"},
				{"REQUIREDDOCLIST2","STRING"},{"REQUIREDDOCLIST3","STRING"},{"SCORECARD1","STRING"},
				{"SCORECARD2","STRING"},{"SCORECARD3","STRING"},{"AUTOCRDECISION","STRING"},
				{"CREDITLINECEILING","NUMBER"},{"OUTSTANDINGCEILING","NUMBER"},{"EXPOSURECEILING","NUMBER"},
				{"ELCEILING","NUMBER"},{"CEILING1","NUMBER"},{"CEILING2","NUMBER"},{"CEILING3","NUMBER"},
				{"OWNERUSER","STRING"},{"OWNERORG","STRING"},{"OWNERLOB","STRING"},{"SCORECARDRULE","STRING"},
				{"CREDITLINERULE","STRING"},{"RATERULE","STRING"},{"OTHERPRODUCTRULE","STRING"}
		};
		//先将PDD数据读出
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		
		for(int i=0;i<CRDFieldDef.length;i++){
			sql.append(CRDFieldDef[i][0]);
			sql.append(',');
		}
		// Removes the comma left after the last column name.
		sql.deleteCharAt(sql.length()-1);
		sql.append(" from POL_DEF where PolicyID=?");
		// A zero-length array means no PDD row was read, which is the case the check after the
		// query turns into an exception.
		String[][] PDDDatas = new String[0][];
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql.toString());
		try {
			ps.setString(1, PDDID);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read, even if several rows share the PolicyID.
			if(rs.next()){
				PDDDatas = new String[1][CRDFieldDef.length];
				for(int i=0;i<CRDFieldDef.length;i++){
					PDDDatas[0][i] = rs.getString(i+1);
				}
			}
			rs.close();
		} finally {
			ps.close();
		}
		if(PDDDatas.length<1) throw new Exception("没有找到对应的PDD:"+PDDID);
		
		//更新POL_DEF
		sql.delete(0, sql.length());
		sql.append("update POL_DEF set ");
		List<Integer> setFields = new ArrayList<Integer>();
		for(int i=0;i<CRDFieldDef.length;i++){
			// Null source columns are left out of the SET list, so the CRD keeps its current value
			// there; setFields records which indexes were kept so binding matches the
			// placeholders.
			if(PDDDatas[0][i]==null) continue;
			
			sql.append(CRDFieldDef[i][0]);
			sql.append("=?");
			sql.append(",");
			setFields.add(i);
		}
		sql.deleteCharAt(sql.length()-1);
		sql.append(" where PolicyID=?");
		ps = Sqlca.conn.prepareStatement(sql.toString());
		try {
			int p = 1;
			for(int i : setFields){
				// p counts placeholders: if only entries 0 and 23 are non-null, PARENTID binds at
				// 1, CREDITLINECEILING binds at 2 as a BigDecimal, and PolicyID binds at 3; the
				// trim removes surrounding spaces before parsing, and a non-numeric value makes
				// the BigDecimal constructor throw.
				if(CRDFieldDef[i][1].equals("STRING")) ps.setString(p++, PDDDatas[0][i]);
				else ps.setBigDecimal(p++, new BigDecimal(PDDDatas[0][i].trim()));
			}
			// The CRD id goes into the WHERE clause; if no row has that PolicyID, the update
			// changes nothing and no error is raised.
			ps.setString(p, newCRDID);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
		//复制POL_DEF
		String[][] copyFieldDef = {{"POLICYID","?||POLICYID"},{"POLICYNAME","POLICYNAME"},
				{"SORTNO","SORTNO"},{"CHAMPIONID","POLICYID"},{"POLICYLEVEL","POLICYLEVEL"},
				{"POLICYTYPE","'SUBCRD'"},{"PARENTID","?"},{"EFFSTATUS","'1'"},
				{"EFFDATE","EFFDATE"},{"NEXTREVIEWDATE","NEXTREVIEWDATE"},{"SCOPEPRODUCTCAT","SCOPEPRODUCTCAT"},
				{"SCOPEPRODUCTID","SCOPEPRODUCTID"},{"SCOPEDEPID","SCOPEDEPID"},
				{"SCOPEORGID","SCOPEORGID"},{"SCOPERULES","SCOPERULES"},{"SCOPEDESCRIBE","SCOPEDESCRIBE"},
				{"COLLATERALTYPES","COLLATERALTYPES"},{"AAPOLICYID","AAPOLICYID"},{"ALERTSCENARIO1","ALERTSCENARIO1"},
				{"ALERTSCENARIO2","ALERTSCENARIO2"},{"ALERTSCENARIO3","ALERTSCENARIO3"},{"APPROVALFLOW1","APPROVALFLOW1"},
				{"APPROVALFLOW2","APPROVALFLOW2"},{"APPROVALFLOW3","APPROVALFLOW3"},
				{"REQUIREDDOCLIST1","REQUIREDDOCLIST1"},
				{"REQUIREDDOCLIST2","REQUIREDDOCLIST2"},{"REQUIREDDOCLIST3","REQUIREDDOCLIST3"},
				{"SCORECARD1","SCORECARD1"},{"SCORECARD2","SCORECARD2"},{"SCORECARD3","SCORECARD3"},
				{"AUTOCRDECISION","AUTOCRDECISION"},{"CREDITLINECEILING","CREDITLINECEILING"},
				{"OUTSTANDINGCEILING","OUTSTANDINGCEILING"},{"EXPOSURECEILING","EXPOSURECEILING"},
				{"ELCEILING","ELCEILING"},{"CEILING1","CEILING1"},{"CEILING2","CEILING2"},{"CEILING3","CEILING3"},
				{"OWNERUSER","OWNERUSER"},{"OWNERORG","OWNERORG"},{"OWNERLOB","OWNERLOB"},
				{"SCORECARDRULE","SCORECARDRULE"},{"CREDITLINERULE","CREDITLINERULE"},{"RATERULE","RATERULE"},{"OTHERPRODUCTRULE","OTHERPRODUCTRULE"},
				{"UPDATEUSER","'system'"},{"UPDATETIME","'"+StringFunction.getTodayNow()+"'"},
				{"INPUTTIME","'"+StringFunction.getTodayNow()+"'"}
		};
		// In copyFieldDef each pair is a target column and the select expression filling it;
		// quoted constants force the type 'SUBCRD', status '1' and update user 'system', and the
		// current time from getTodayNow is inlined as a literal.
		sql.delete(0, sql.length());
		sql.append("insert into POL_DEF (");
		for(int i=0;i<copyFieldDef.length;i++){
			sql.append(copyFieldDef[i][0]+",");
		}
		sql.deleteCharAt(sql.length()-1);
		sql.append(") (select ");
		for(int i=0;i<copyFieldDef.length;i++){
			sql.append(copyFieldDef[i][1]+",");
		}
		sql.deleteCharAt(sql.length()-1);
		sql.append(" from POL_DEF where ParentID=?) ");
		// Parameters follow placeholder order in the SQL: the CRD id plus "_" is prefixed to each
		// child's POLICYID, the CRD id becomes PARENTID, and the PDD id selects the children; a
		// child "P9" under CRD "C1" becomes "C1_P9" with CHAMPIONID "P9".
		executeUpdate(Sqlca, sql.toString(), newCRDID+"_", newCRDID, PDDID);
		
		//复制POL_BUDGET
		sql.delete(0, sql.length());
		// Budget rows are copied with every column kept except POLICYID, which takes the CRD id,
		// and UPDATETIME, which takes the current time.
		sql.append("insert into POL_BUDGET (BUDGETID,INDEXID,POLICYID,ISCURRENT,ACCOUTINGPERIOD,");
		sql.append("STARTDATE,ENDDATE,INDEXNAME,TARGET1,TARGET2,UPDATEUSER,UPDATETIME)");
		sql.append("(select BUDGETID,INDEXID,?,ISCURRENT,ACCOUTINGPERIOD,");
		sql.append("STARTDATE,ENDDATE,INDEXNAME,TARGET1,TARGET2,UPDATEUSER,'"+StringFunction.getTodayNow()+"' ");
		sql.append("from POL_BUDGET where PolicyID=?)");
		executeUpdate(Sqlca, sql.toString(), newCRDID, PDDID);
		
		return String.valueOf(1);
	}

	/**
	 * Binds each parameter as a string in order and closes the statement even when the update
	 * throws.
	 */
	private static void executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
