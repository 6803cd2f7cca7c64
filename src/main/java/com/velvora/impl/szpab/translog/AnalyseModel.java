/*
 * Builds, during construction, a map from each service code listed as active in code_library to a
 * map of field name to attribute column number, read from transaction_log_analyse_model.
 * getAnalyseModel returns that same map.
 */
package com.velvora.impl.szpab.translog;

import com.velvora.DBConnection.DBConnection;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志分析模型
 */
public class AnalyseModel {
	
	private Connection connection = new DBConnection().getConn("Loan");
	
	/** SQL对象 */
	private Transaction Sqlca;
	
	private Map<String, Map<String, Integer>> analyseModel = new HashMap<String, Map<String,Integer>>();
	
	public AnalyseModel() throws Exception{
		try {
			Sqlca = new Transaction(connection);
			init();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// This runs after init, so every query happens inside the constructor. An
				// exception from init is printed, not rethrown, and any entries added before it
				// stay in the map.
				connection.close();
			}
		}
	}

	@SuppressWarnings("static-access")
	public  void init() throws Exception{
		String itemno;
		ASResultSet rs1 = Sqlca.getResultSet("select itemno from code_library where codeno='AnaylsedTransCode' AND isinuse='1' AND attribute1='1' AND attribute2='1'");
		while(rs1.next()){
			itemno = new DataConvert().toString(rs1.getString("itemno")); 
			if(!itemno.equals("")){ //有效（需分析）的交易码 			
				String sql = "SELECT * FROM transaction_log_analyse_model WHERE service_code='"+itemno+"'";
				ASResultSet rs2 = Sqlca.getASResultSet(sql);
				// Only the first row for a service code is read. A code with no row gets no entry.
				if(rs2.next()){
					String fieldName;
					Map<String, Integer> atrribute = new HashMap<String, Integer>();
					for(int i = 1; i<=rs2.getColumnCount(); i++){
						fieldName = new DataConvert().toString(rs2.getString(i));
						if(!fieldName.equals("")){
							String dbFieldName = new DataConvert().toString(rs2.getColumnName(i)); 
							if(dbFieldName.startsWith("ATTRIBUTE")){							
								// Example: a column named ATTRIBUTE3 holding AMT adds AMT -> 3.
								// Non-empty values in other columns are skipped, and a value
								// repeated across columns keeps the number of the last such
								// column.
								atrribute.put(fieldName, Integer.valueOf(dbFieldName.substring("ATTRIBUTE".length())));
							}
						}
					}
					analyseModel.put(itemno, atrribute);
				}
				rs2.close();
			}
		}
		rs1.close();
	}

	/**
	 * @return the analyseModel
	 */
	public Map<String, Map<String, Integer>> getAnalyseModel() {
		return analyseModel;
	}
}
