/*
 * Prepares one SELECT statement per segment of an Inf and loads each segment from the database
 * with it. createStatement must run first: it stores the Inf and keeps one prepared statement per
 * segment. executeQuery then binds key values, runs each statement and fills the matching segment
 * from the rows, and close releases the statements.
 */
package com.velvora.app.pbc.pidr.report.message.db;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.sgmt.GenNSgmt;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SgmtStatementHandler{
	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	private Inf inf = null;
	/**
	 * Holds one entry per segment whose type is not B, in the key order of the Inf's map;
	 * executeQuery and close both walk it.
	 */
	private List<SgmtStatement> list = new LinkedList<SgmtStatement>();
	
	public SgmtStatementHandler(Connection conn,SQLBuilder newSqlBuilder){
		this.conn = conn;
		this.sqlBuilder = newSqlBuilder;
		
	}
	
	public void createStatement(Inf newInf) throws SQLException{
		this.inf = newInf;
		Sgmt sgmt = null;
		String type;
		
		try{
			Map<String,Sgmt> sgmts = newInf.getInf();
			for(String sgmtName : sgmts.keySet()){
				sgmt = sgmts.get(sgmtName);
				type = sgmt.getType();
				// segments of type "B" get no statement
				if("B".equals(type)){
					continue;
				}else{
					// init must run before getSelectSQL, since the builder gives the SQL for the
					// segment it was last initialised with.
					sqlBuilder.init(sgmt);
					SgmtStatement sgmtStatement = new SgmtStatement();
					sgmtStatement.setName(sgmtName);
					sgmtStatement.setPreparedStatement(conn.prepareStatement(sqlBuilder.getSelectSQL()));
					sgmtStatement.setType(type);
					this.list.add(sgmtStatement);
				}
			}
		}catch(Exception e){
			ARE.getLog().error("初始化子表Statementz组出现错误，请查看...",e);
			throw e;
		}
	}
	
	public void executeQuery() throws Exception{
		String[] keyValues;
		ResultSet rs=null;
		String type;
		PreparedStatement pst = null;
		
		for(SgmtStatement sgmtStatement : list){
			type = sgmtStatement.getType();
			pst = sgmtStatement.getPreparedStatement();
			
			// Every statement gets the same key values from the shared builder, bound to
			// parameters 1 to n in array order; an empty array binds nothing.
			keyValues = sqlBuilder.getKeyValues();
			for(int idx = 0; idx < keyValues.length; idx++){
				pst.setString(idx+1, keyValues[idx]);
 			}
			
			Sgmt sgmt = this.inf.getSgmt(sgmtStatement.getName());
			// Reset first, so serial numbers set during an earlier run are not appended to.
			sgmt.clearBusiIDSerialNo();
			try{
				rs = pst.executeQuery();
				// For a type starting with S only the first row is read; with no row the segment's
				// fields are cleared and it is marked absent.
				if(type.startsWith("S")){ 
					if(rs.next()){
						DataFillHandler.fillSgmt(sgmt, rs);
						sgmt.setExit(true);
					}else{
						DataFillHandler.clearSgmt(sgmt);
						sgmt.setExit(false);
					}
				}else if(type.startsWith("N")){
					int count = 0;
					// For an N type each row refills the parent segment, so it keeps the last
					// row's values, and adds a filled child segment when the segment has a table
					// field; three rows give count 3 and exit true, none gives 0 and false.
					GenNSgmt nsgmt = (GenNSgmt)sgmt;
					nsgmt.newChildSgmt();
					while(rs.next()){
						DataFillHandler.fillSgmt(sgmt, rs);
						if(nsgmt.hasTableField()){
							DataFillHandler.fillSgmt(nsgmt.addChildSgmt(), rs);
						}
						count++;
					}	
					if(count==0){
						sgmt.setExit(false);
					}else{
						sgmt.setExit(true);
					}
					nsgmt.setCount(count);
				}else{
					ARE.getLog().error("未定义的信息段类型，请查看...");
					throw new PIDRException("未定义的信息段类型，请查看...");
				}
				
			}finally{
				DBManager.close(rs);
			}
		}
	}
	
	public void close(){
		PreparedStatement pst=null;
		for(SgmtStatement sgmtStatement : list){
			pst = sgmtStatement.getPreparedStatement();
			DBManager.close(pst);
		}
	}
}
