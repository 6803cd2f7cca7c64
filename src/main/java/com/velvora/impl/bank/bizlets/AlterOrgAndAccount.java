/*
 * Moves records from an old org to a new one in two databases. run opens the report data source
 * and calls alter first on the business transaction, then on the report one. It commits both, or
 * rolls both back on SQLException. alter reads code_library rows naming a table, a column and a
 * storage style, rewrites the matching org values, and in the business database remaps deduction
 * accounts through DEDUCTACCOUNT_MAP. importFromTxt fills that map from a comma-separated file.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;

/**
 * 机构变更：按代码库配置更新业务库和报表库中的机构字段，并按映射表更新扣款账号
 **/

public class AlterOrgAndAccount extends Bizlet 
{
	
	/**
	 * When true, alter prints each generated update statement before running it.
	 */
	private boolean debug = false;

	public Object run(Transaction Sqlca) throws Exception
	{
		String sOldOrgID = (String)this.getAttribute("OldOrgID");
		String sNewOrgID = (String)this.getAttribute("NewOrgID");
		String sDataSource = (String)this.getAttribute("DataSource");
		if(sOldOrgID == null) sOldOrgID = "";
		if(sNewOrgID == null) sNewOrgID = "";
		
		String sAuthModelPara = null;		
		
		String re = "F";
		// Any name other than "DataSource_Report" makes alter use the OrgHashPloan configuration
		// and run the deduction account updates.
		if (sDataSource == null) sDataSource = "DataSource";
		
		//连接报表库
		Transaction sqlca2 = getTransaction(ASConfigure.getASConfigure().getConfigure("DataSource_Report"));
		if (sqlca2 != null) 
		{
			
		}
		else 
		{
			re = "F";
		}		
		
		try {
			// 业务库
			String sResult = alter(Sqlca, sOldOrgID, sNewOrgID, sDataSource);
			System.out.println("业务库处理返回＝" + sResult);
			
			// 报表库
			sResult = alter(sqlca2, sOldOrgID, sNewOrgID,
					"DataSource_Report");
			System.out.println("报表库处理返回＝" + sResult);
			// alter returns "S" or throws, so after both calls succeed the result is "S".
			// Otherwise it stays "F".
			re = sResult;
			// The business database is committed before the report database.
			Sqlca.conn.commit();
			sqlca2.conn.commit();
		} catch (SQLException e) 
		{
			e.printStackTrace();
			try
			{
				// Only SQLException reaches this rollback. Other exceptions leave run without a
				// rollback here.
				Sqlca.conn.rollback();
				sqlca2.conn.rollback();
				re = "F";
			}
			catch (Exception ee)
			{
				throw ee;
			}
		} finally
		{
			try{
				// The report connection is opened by run, so it is closed here in every case. The
				// caller's Sqlca is left open.
				sqlca2.conn.close();
			}catch(Exception e)
			{
				throw e;
			}
		}
		return re;
	}

   /**
    * 执行机构字段更新，按代码库配置存放机构代码或机构名称
	* @param Sqlca：sqlca对象
	* @param sOldOrgID：变更前机构代码
	* @param sNewOrgID：变更后机构代码
	* @param sDataSource：数据源
	* @return 处理结果
   */
	
	public String alter(Transaction Sqlca, String sOldOrgID,String sNewOrgID, String sDataSource) throws Exception 
	{
		// re never changes, so a failure shows only as an exception.
		String re = "S";
		sOldOrgID = escapeSql(sOldOrgID);
		sNewOrgID = escapeSql(sNewOrgID);
		String sSql = "";
		String sTitle = "";
		String sOld = "";
		String sNew = "";
		// In each configuration row, itemname is the table, itemdescribe is the column, and bankno
		// is the storage style, with null treated as 'N'. The report database uses the
		// OrgHashReport rows instead.
		String s0 = "SELECT itemname, itemdescribe, nvl(bankno, 'N') FROM code_library WHERE codeno = 'OrgHashPloan'";
		if (sDataSource.equals("DataSource_Report")) 
		{
			s0 = "SELECT itemname, itemdescribe, nvl(bankno, 'N') FROM code_library WHERE codeno = 'OrgHashReport'";
		}
		String sOldOrgName = ""; //旧机构名称
		String sNewOrgName = ""; //新机构名称
		
      // 旧机构中文
      sSql = "select orgname from org_info where orgid = '" + sOldOrgID + "'";
      // Org names are looked up in the same database being updated. An unknown org ID leaves its
      // name as "".
      ASResultSet rs = Sqlca.getASResultSet(sSql);
      if (rs.next()) 
      	sOldOrgName = rs.getString(1);
		  rs.getStatement().close();
      // 新机构中文
      sSql = "select orgname from org_info where orgid = '" + sNewOrgID + "'";
      rs = Sqlca.getASResultSet(sSql);
      if (rs.next()) 
      	sNewOrgName = rs.getString(1);
      rs.getStatement().close();
      System.out.println("变更前机构＝" + sOldOrgID + sOldOrgName);
      System.out.println("变更后机构＝" + sNewOrgID + sNewOrgName);
      
      // 处理
      rs = Sqlca.getASResultSet(s0);
      while (rs.next())
      {
         sTitle = rs.getString("itemname");
         sOld = rs.getString("itemdescribe");
         String bankno = rs.getString(3);
         // 'N' means a single code and 'W' a single name. 'MN' and 'MW' mean @-terminated lists of
         // codes or names. Any other style is skipped.
         if (bankno.equals("N")) 
         { 
         	// 代码存放
        	sSql = "update /*+all_rows*/" + sTitle + " set " + sOld + " = '"
                  + sNewOrgID + "'" + " where " + sOld + " = '" + sOldOrgID + "'";

        	if(debug) System.out.println(sSql);
        	Sqlca.executeSQL(sSql);
        } 
         else 
         		if (bankno.equals("W")) 
         { 
         	// 中文存放
        	sSql = "update /*+all_rows*/" + sTitle + " set " + sOld + " = '"
                  + sNewOrgName + "'" + " where " + sOld + " = '" + sOldOrgName + "'";

        	if(debug) System.out.println(sSql);
        	Sqlca.executeSQL(sSql);
        } 
         		else 
         			if (bankno.equals("MN")) 
         {
         	// 多个代码存放
        	sSql = "update /*+all_rows*/" + sTitle + " set " + sOld + " = '@'||"
                  + sOld + " where " + sOld + " like '%" + sOldOrgID + "@%'";
        	if(debug) System.out.println(sSql);
        	Sqlca.executeSQL(sSql);
            
            // Together with the prefix update above and the ltrim below, this replaces one entry
            // inside a list. For example, with old A and new C, "A@B@" becomes "@A@B@", then
            // "@C@B@", then "C@B@". The leading '@' lets the first entry match '@A@' the same way
            // as later entries.
            sSql = "update /*+all_rows*/" + sTitle + " set " + sOld
                  + " = replace(" + sOld + ", '@" + sOldOrgID + "@', '@"
                  + sNewOrgID + "@')" + " where " + sOld + " like '@%"
                  + sOldOrgID + "@%'";
            if(debug) System.out.println(sSql);
            Sqlca.executeSQL(sSql);
            
            // This strips a leading '@' from every value in the column that starts with one, not
            // only from those changed above.
            sSql = "update /*+all_rows*/" + sTitle + " set " + sOld + " = ltrim("
            + sOld + ", '@')" + " where " + sOld + " like '@%'";
            if(debug) System.out.println(sSql);
            Sqlca.executeSQL(sSql);
         } else if (bankno.equals("MW")) 
         { 
         	// 多个中文存放
            sSql = "update /*+all_rows*/" + sTitle + " set " + sOld + " = '@'||"
                  + sOld + " where " + sOld + " like '%" + sOldOrgName + "@%'";
            if(debug) System.out.println(sSql);
            Sqlca.executeSQL(sSql);
            
            // Same three steps as the code list, matched on org names instead of codes.
            sSql = "update /*+all_rows*/" + sTitle + " set " + sOld
                  + " = replace(" + sOld + ", '@" + sOldOrgName + "@', '@"
                  + sNewOrgName + "@')" + " where " + sOld + " like '@%"
                  + sOldOrgName + "@%'";
            if(debug) System.out.println(sSql);
            Sqlca.executeSQL(sSql);
            
            sSql = "update /*+all_rows*/" + sTitle + " set " + sOld + " = ltrim("
            + sOld + ", '@')" + " where " + sOld + " like '@%'";
            if(debug) System.out.println(sSql);
            Sqlca.executeSQL(sSql);
         }
         	}
         	// The configuration cursor is closed only after all of its rows have been processed.
         	rs.getStatement().close();
      
      //按扣款账号映射表更新扣款账号
      System.out.println("DataSource＝" + sDataSource);
      //报表库不需操作
      if(!sDataSource.equals("DataSource_Report"))
      {
	      // Every loan deduction account found as an OLDACCOUNT gets its NEWACCOUNT. EXISTS keeps
	      // unmatched rows from being set to null. A duplicated OLDACCOUNT makes the scalar
	      // subquery return several rows, and the update fails.
	      sSql = "UPDATE /*+all_rows*/loan_balance lb "
	       	        + " SET deductAccNo = "
	       	        + "(SELECT NEWACCOUNT FROM DEDUCTACCOUNT_MAP WHERE lb.deductaccno = OLDACCOUNT ) "
	       	        + " WHERE EXISTS "
	       	        + " (SELECT 1  FROM DEDUCTACCOUNT_MAP WHERE lb.deductaccno = OLDACCOUNT )";
	      	      Sqlca.executeSQL(sSql);
	      	      
	      // Same account remap for contracts, limited to the two listed business types.
	      sSql = "UPDATE /*+all_rows*/business_contract bc"
			       	        + " SET   deductAccNo = "
			       	        + "(SELECT NEWACCOUNT FROM DEDUCTACCOUNT_MAP  WHERE bc.deductaccno = OLDACCOUNT )"
			       	        + " WHERE EXISTS "
			       	        + " (SELECT 1  FROM DEDUCTACCOUNT_MAP WHERE bc.deductaccno = OLDACCOUNT )"
			       	        + " AND BusinessType in ('2010010','2010020')";
			      	      Sqlca.executeSQL(sSql);
      }
            
        return re;
   }
	
	private static String escapeSql(String s)
	{
		// Doubling single quotes lets the value sit inside an SQL string literal. null is passed
		// through unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	//从TXT文件中获取映射关系
	public void importFromTxt(Transaction SqlcaTx,String sFileName)throws Exception
	{
		String sSql = "";
	    BufferedReader br = new BufferedReader(new FileReader(sFileName));
		    // The current auto-commit setting is saved so it can be restored in finally after the
		    // file is loaded as one unit.
		    boolean bAuto = SqlcaTx.conn.getAutoCommit();
	    SqlcaTx.conn.setAutoCommit(false);
		try {
		String line;
		while ((line = br.readLine()) != null) {
			// Each line is split on commas, and only the first two fields are used, as old and new
			// account. For example, "123,456" inserts ('123','456'). Lines with fewer than two
			// fields are skipped.
			String tt[] = line.split(",");
			if (tt.length < 2) continue;
			sSql = "insert into DEDUCTACCOUNT_MAP (OLDACCOUNT, NEWACCOUNT) values ('"
					+ tt[0] + "', '" + tt[1] + "')";
			SqlcaTx.executeSQL(sSql);
		}
		// A single commit after the last line loads the whole file or, through the rollback below,
		// none of it.
		SqlcaTx.conn.commit();
		} catch (Exception e) {
			SqlcaTx.conn.rollback();
			throw e;
		} finally {
		br.close();
		 SqlcaTx.conn.setAutoCommit(bAuto);
		}
	}

	/**
	 * 获得一个数据库事务
	 * 
	 * @param sDataSource
	 *            数据源名称
	 */
	private final Transaction getTransaction(String sDataSource)throws Exception
	{
		Transaction Sqlca = null;
		try 
		{
			// Any lookup or connection failure is rethrown as one Exception that names the data
			// source.
			Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDataSource));
		} catch (Exception e) 
		{
		    e.printStackTrace();
			throw new Exception("连接数据库失败！连接参数：<br>DataSource:" + sDataSource);
		}
		// null is returned only when ConnectionManager itself returns null. run checks for that
		// only to set its result.
		if (Sqlca != null) 
		{
			return Sqlca;
		}
		return null;
	}

	/**
	 * 关闭一个数据库事务
	 */
	private final void closeDataSource(Transaction sqlca)
	{
		if (sqlca == null)
			return;
		try	{
			// The raw connection is closed before disConnect. Any exception from either call is
			// swallowed.
			sqlca.conn.close();
			sqlca.disConnect();
			sqlca = null;
		} catch (Exception e) 
		{
		}
	}
	
}
