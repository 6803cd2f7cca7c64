/*
 * Collects the approval history rows whose CheckResult is '1' for an object type and number, and
 * returns them in a map under the key HiStoryList. createDataSet does the loading and turns each
 * result row into a value pool keyed by column name.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.SpecialTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class GetCentralizeApprove extends Bizlet{
	@Override
	public HashMap<String, ArrayList<ASValuePool>> run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		// Missing attributes become empty strings, so the quote doubling and the equals call below
		// never see null.
		if(sObjectType == null ) sObjectType = "";
		if(sObjectNo	== null ) sObjectNo	 = "";
		
		HashMap<String,ArrayList<ASValuePool>> sHashMap = new HashMap<String,ArrayList<ASValuePool>>();
		ArrayList<ASValuePool> arrayList = null;
		
		String sSql = "";
		
		// Single quotes in the inputs are doubled, so each value stays inside its quoted SQL
		// literal.
		sSql = "select * from history_list where ObjectType = '"+sObjectType.replace("'", "''")+"' and ObjectNo = '"+sObjectNo.replace("'", "''")+"' and CheckResult = '1'";
		arrayList = createDataSet(sSql,Sqlca.getConnection());
		sHashMap.put("HiStoryList", arrayList);
		
		if(sObjectType.equals("PACreditApply")){
			
		}
		return sHashMap;
	}
	/** 
	 * 数据装载到ArrayList<ASValuePool>
	 * @param sSql
	 * @return ArrayList<ASValuePool> 数据集
	 * @throws Exception
	 */
	public static ArrayList<ASValuePool> createDataSet(String sSql,Connection conn) throws Exception{ 
		ArrayList<ASValuePool> dataSet = new ArrayList<ASValuePool>();//数据集 
		PreparedStatement psSelect = null;//SQL语句 
		ResultSet rs = null;        //读取数据结果 
		try{ 
			// The SQL passes through SpecialTools.velvora2DB before it is prepared. The connection
			// is used as given and not closed here, so it stays with the caller.
			psSelect = conn.prepareStatement(SpecialTools.velvora2DB(sSql));
			rs = psSelect.executeQuery(); 
			ASValuePool dataPool = null; 
			while (rs.next()){//遍历取出 ASValuePool 数据 
				dataPool = new ASValuePool(); 
				ResultSetMetaData rsmd = rs.getMetaData();
				for(int i = 1 ; i <= rsmd.getColumnCount();i++){
					// Every column is read as a string, so numeric and date columns reach callers
					// as text.
					dataPool.setAttribute(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
				}
				dataSet.add(dataPool); 
			} 
			// Setting rs to null after closing it stops the finally block from closing it a second
			// time.
			rs.close();rs = null; 
			psSelect.close(); 
		}
		catch (Exception ex){ 
			throw ex; 
		} 
		finally{ 
			if(rs != null) rs.close(); 
		} 

		return dataSet; 
	}
}
