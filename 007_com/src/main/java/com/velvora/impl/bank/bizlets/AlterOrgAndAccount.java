/*
 * Renames an organization ID across a business database and a report database, and remaps loan
 * deduction accounts. run opens a second Transaction to the report data source and calls alter
 * first on the caller's Sqlca, then on that connection, and commits both only after both calls
 * return. alter reads a table, column and flag list from code_library and issues UPDATEs for each
 * entry. importFromTxt loads old and new account pairs into DEDUCTACCOUNT_MAP, which alter's
 * account step reads.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;

/*
 * 归并机构、扣款账户
 */
public class AlterOrgAndAccount extends Bizlet {
	private boolean debug = false;	// 调试开关
	
	/**
	 * Returns "S" when both alters and both commits complete, and "F" after a caught SQLException
	 * and rollback. The caller's Sqlca is committed or rolled back here but not disconnected. The
	 * report connection is disconnected in finally.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 取得参数
		String sOldOrgID = (String)this.getAttribute("OldOrgID");
		String sNewOrgID = (String)this.getAttribute("NewOrgID");
		// This value only steers alter: anything other than "DataSource_Report" takes the
		// business-database path, which also remaps deduction accounts.
		String DataSource = (String)this.getAttribute("DataSource");
		if (sOldOrgID == null) sOldOrgID = "";	// 变更前机构ID
		if (sNewOrgID == null) sNewOrgID = "";	// 变更后机构ID
		
		Transaction t_Sqlca = null;		
		Transaction t_Sqlca1 = null;	
		String sResult = "F";
		
		if (DataSource == null) {
			DataSource = "DataSource";
		}
		
		//建立另外一个连接，为操作报表库而来
		Configure CurConfig = Configure.getInstance();
		String sDataSource = CurConfig.getConfigure("DataSource_Report");
		
		t_Sqlca = new Transaction(sDataSource);	
		if (t_Sqlca == null){
			System.out.println("============数据库连接为空========="+t_Sqlca);
			return "F";
		}
		
		
		try {
			// 业务库上的操作，把old改为new
			sResult = alter(Sqlca, sOldOrgID, sNewOrgID,DataSource);
			System.out.println("业务库处理返回＝"+sResult);
			
			//报表库上的操作，把old改为new
			sResult = alter(t_Sqlca, sOldOrgID, sNewOrgID,"DataSource_Report");
			System.out.println("报表库处理返回＝"+sResult);

			// 不要忘记提交事务
			Sqlca.commit();
			t_Sqlca.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				Sqlca.rollback();
				t_Sqlca.rollback();
				sResult = "F";
			} catch(Exception ex) {
				throw ex;			
			}
		} finally {
			t_Sqlca.disConnect();
		}
		
		return sResult;
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	/*
	 * 归并机构
	 * 参数说明：
	 * Sqlca		- 数据库连接
	 * sOldOrgID	- 机构变更前ID
	 * sNewOrgID	- 机构变更后ID
	 * sType		- 数据源类型
	 */
	
	 public String alter(Transaction Sqlca, String sOldOrgID, String sNewOrgID, String sType) throws Exception {
		 // Returns "S" whenever nothing throws; an unknown org or an empty code_library list
		 // simply updates nothing.
		 String sSuccess = "S";
		 String sTableName = "";	// 表名称
		 String sOrgFieldName = "";	// 机构字段名称
		 String sMutilFlag = "";
		 
		 sOldOrgID = escapeSql(sOldOrgID);
		 sNewOrgID = escapeSql(sNewOrgID);
			
		// 取得机构存储字段
		 String sSql = "SELECT itemname, itemdescribe, nvl(bankno, 'N') FROM code_library WHERE codeno = 'OrgHashPloan'";
		 // sType picks the list: codeno OrgHashReport for the report database, OrgHashPloan
		 // otherwise. Each row gives a table, a column and a flag, with a null bankno read as 'N'.
		 if (sType.equals("DataSource_Report")) {
			sSql = "SELECT itemname, itemdescribe, nvl(bankno, 'N') FROM code_library WHERE codeno = 'OrgHashReport'";
		 }
		 // 转换成机构名称
		 String sOldOrgName = "", sNewOrgName = "";
		 
		 String sql1 = "select orgname from org_info where orgid = '" + sOldOrgID + "'";
		 ASResultSet r1 = Sqlca.getASResultSet(sql1);
		 if (r1.next()) {
			 sOldOrgName = r1.getString(1);
		 }
		 r1.getStatement().close();
		 sql1 = "select orgname from org_info where orgid = '" + sNewOrgID + "'";
		 r1 = Sqlca.getASResultSet(sql1);
		 if (r1.next()) {
			 sNewOrgName = r1.getString(1);
		}
		r1.getStatement().close();
		
		 System.out.println("变更前机构＝" + sOldOrgID + sOldOrgName);
		 System.out.println("变更后机构＝" + sNewOrgID + sNewOrgName);
		 
		 sOldOrgName = escapeSql(sOldOrgName);
		 sNewOrgName = escapeSql(sNewOrgName);
		 
		 // 循环处理
		 ASResultSet rs = Sqlca.getASResultSet(sSql);
		 while (rs.next()) {
			 sTableName = rs.getString("itemname");
			 sOrgFieldName = rs.getString("itemdescribe");
			 sMutilFlag = rs.getString(3);
			 		 
			 String sUpdSql = "";
			 // Flag N does an exact match on the column, replacing the old org ID with the new
			 // one; flag W does the same with org names.
			 if (sMutilFlag.equals("N")) { // 单值ID
				 sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = '" + sNewOrgID + "'" + " where " + sOrgFieldName + " = '" + sOldOrgID + "'";
					if (debug) {
						System.out.println(sUpdSql);
					}
					
				 Sqlca.executeSQL(sUpdSql);
			 } else {
				 if (sMutilFlag.equals("W")) { // 单值ID名称
					 sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = '" + sNewOrgName + "'" + " where " + sOrgFieldName + " = '" + sOldOrgName + "'";
						if (debug) {
							System.out.println(sUpdSql);
						}
						
					 Sqlca.executeSQL(sUpdSql);
					 
				 } else {
					 if (sMutilFlag.equals("MN")) {	// 多值ID
						 // Flag MN: the column holds IDs each followed by '@', e.g. "A01@B02@".
						 // This prefixes '@' to each row containing the old ID, giving
						 // "@A01@B02@", so every entry, the first included, has '@' on both sides.
						 sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = '@'||" + sOrgFieldName + " where " + sOrgFieldName + " like '%" + sOldOrgID + "@%'";
							if (debug) {
								System.out.println(sUpdSql);
							}
							
						Sqlca.executeSQL(sUpdSql);
						
						// Replacing "@B02@" with "@N09@" turns "@A01@B02@" into "@A01@N09@". A
						// longer ID such as "XB02" matched the wider LIKE above but stays
						// unchanged here, because "@XB02@" does not contain "@B02@".
						sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = replace(" + sOrgFieldName + ", '@" + sOldOrgID + "@', '@" + sNewOrgID+ "@')" + " where " + sOrgFieldName + " like '@%" + sOldOrgID + "@%'";
							if (debug) {
								System.out.println(sUpdSql);
							}
							
						Sqlca.executeSQL(sUpdSql);

						// Strips leading '@' characters from each row of the column that starts
						// with '@', giving "A01@N09@" in the example.
						sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = ltrim(" + sOrgFieldName + ", '@')" + " where " + sOrgFieldName + " like '@%'";
							if (debug) {
								System.out.println(sUpdSql);
							}
							
						Sqlca.executeSQL(sUpdSql);						
					 } else  {
						 if (sMutilFlag.equals("MW")) { // 多值ID名称
							 // Flag MW repeats the three MN steps with escaped org names instead
							 // of IDs; any other flag updates nothing.
							 sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = '@'||" + sOrgFieldName + " where " + sOrgFieldName + " like '%" + sOldOrgName + "@%'";
								if (debug) {
									System.out.println(sUpdSql);
								}
								
							Sqlca.executeSQL(sUpdSql);
							
							sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = replace(" + sOrgFieldName + ", '@" + sOldOrgName + "@', '@" + sNewOrgName+ "@')" + " where " + sOrgFieldName + " like '@%" + sOldOrgName + "@%'";
								if (debug) {
									System.out.println(sUpdSql);
								}
								
							Sqlca.executeSQL(sUpdSql);
							
							sUpdSql = "update /*+all_rows*/" + sTableName + " set " + sOrgFieldName + " = ltrim(" + sOrgFieldName + ", '@')" + " where " + sOrgFieldName + " like '@%'";
								if (debug) {
									System.out.println(sUpdSql);
								}
								
							Sqlca.executeSQL(sUpdSql);
						 }
					 }
				 }
			 }
		 }
		 rs.getStatement().close();
		 
		 
		 // 循环结束
		 
		 // 业务库，更改扣款账号
		 System.out.println("DataSource＝"+sType);
		 if(!sType.equals("DataSource_Report")){
			// Each loan_balance row whose deductAccNo appears as an OLDACCOUNT gets that mapping's
			// NEWACCOUNT. EXISTS keeps unmapped rows from being set to null by the subquery. Two
			// mappings for one OLDACCOUNT make the subquery return several rows, and the statement
			// fails.
			String sDeductSql = "UPDATE /*+all_rows*/loan_balance lb " + 
								 " SET deductAccNo = (SELECT NEWACCOUNT FROM DEDUCTACCOUNT_MAP WHERE lb.deductaccno = OLDACCOUNT ) " + 
								 " WHERE EXISTS "+
								 " (SELECT 1 "+
								 " FROM DEDUCTACCOUNT_MAP "+
								 " WHERE lb.deductaccno = OLDACCOUNT )";
			Sqlca.executeSQL(sDeductSql);
													
			// The same remapping on business_contract, limited to the two listed BusinessType
			// codes.
			sDeductSql="UPDATE /*+all_rows*/business_contract bc " +
						" SET   deductAccNo = (SELECT NEWACCOUNT FROM DEDUCTACCOUNT_MAP  WHERE bc.deductaccno = OLDACCOUNT ) " +
						" WHERE EXISTS "+
						" (SELECT 1 "+
						" FROM DEDUCTACCOUNT_MAP "+
						" WHERE bc.deductaccno = OLDACCOUNT )"+
						" AND BusinessType in ('2010010','2010020')";
			Sqlca.executeSQL(sDeductSql);
		 }
		 
		 // end 业务库，更改扣款账号
		 
		 return sSuccess;
	 }
	
	/*
	 * importFromTxt - 从txt文件导入账号对照，每行为“旧账号,新账号”
	 * Sqlca - connect
	 * sFile - fullname
	 */
	public void importFromTxt(Transaction Sqlca, String sFile) throws Exception {
		//设置为手动提交
		boolean bOld = Sqlca.getConnection().getAutoCommit();
		// Autocommit is off so that all inserts from the file commit or roll back together; the
		// earlier setting is restored in finally.
		Sqlca.getConnection().setAutoCommit(false);
			
		BufferedReader in = null;
		FileReader fr = null;
		try {
			fr = new FileReader(sFile);
			in = new BufferedReader(fr);
			String sLine;
			while ((sLine = in.readLine()) != null ) {
				String[] sParts = sLine.split(",");
				// Fields are not trimmed and any fields after the second are ignored, so "111,
				// 222" stores " 222" as the new account.
				if (sParts.length < 2) continue;
				
				String sSql = "insert into DEDUCTACCOUNT_MAP (OLDACCOUNT, NEWACCOUNT) values ('"+escapeSql(sParts[0])+"', '"+escapeSql(sParts[1])+"')";
					
				Sqlca.executeSQL(sSql);
			}
			Sqlca.commit();
		} catch (Exception e) {
			// Any failure, including a missing file, rolls back the rows inserted so far and
			// rethrows.
			Sqlca.rollback();
			throw e;
		} finally {
			//恢复自动提交
			Sqlca.getConnection().setAutoCommit(bOld);
			if (fr != null) {
				try {
					fr.close();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}	
		
	}
	
}
