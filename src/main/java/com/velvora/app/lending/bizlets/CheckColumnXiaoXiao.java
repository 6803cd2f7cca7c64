/*
 * Checks whether a customer's work and home phone numbers clash with other records. The method
 * reads both numbers from Ind_Info and then runs three checks in order: other customers in
 * Ind_Info with the same work phone, then with the same home phone, then the customer_xiaoxiao
 * list. Each query flattens its rows into an "@"-joined string of four fields per row. checkArray
 * treats a matching phone with a different address as a clash. The first clash returns the string
 * "false"; if no check finds one, the result is "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnXiaoXiao extends Bizlet{

	/**
	 * 检查客户的工作电话、家庭电话及对应地址是否与他人及小小白名单中的数据冲突
	 */
	public Object run(Transaction Sqlca) throws Exception{
		
		// Both numbers start empty. If Ind_Info has no row for the customer, they stay empty and
		// the length test below ends the check with "true".
		String worktel ="" ; String familytel="";
		
		String customerid = (String)this.getAttribute("customerid");
		//工作电话、家庭电话
		String sql = "select worktel,familytel from Ind_Info where Customerid = '"+escapeSql(customerid)+"'";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		// If several rows match, the loop keeps the values of the last one.
		while(rs.next()){
			worktel = rs.getString("worktel");
			familytel =rs.getString("familytel");
		}
		if(rs!=null) rs.close();
		
		worktel = DataConvert.toString(worktel);
		familytel = DataConvert.toString(familytel);
		// If either number is shorter than four characters, every conflict check is skipped. For
		// example, a work phone of "123" returns "true" at once.
		if(worktel.length()<4||familytel.length()<4){
			return "true";
		}
		
		/**
		 * 检查工作电话
		 */
		String isExistWork = checkWork(worktel,customerid,Sqlca);
		// The checks run in the order work phone, home phone, list, and the first "false" is
		// returned without running the rest.
		if("false".equals(isExistWork)){
			return "false";
		}
		/**
		 * 检查家庭电话
		 */
		String isExistFamily = checkFamily(familytel,customerid,Sqlca);
		if("false".equals(isExistFamily)){
			return "false";
		}
		
		/**
		 * 检查小小白名单
		 */
		String isExistXiaoXiao = checkXiaoXiao(worktel,familytel,customerid,Sqlca);
		
		return isExistXiaoXiao;
	}
	/**
	 * 检查小小白名单
	 * @param worktel 工作电话
	 * @param familytel 家庭电话
	 * @param customerid 客户ID
	 * @param Sqlca
	 * @return 存在冲突返回false，否则返回true
	 * @throws Exception
	 */
	private String checkXiaoXiao(String worktel,String familytel,String customerid,Transaction Sqlca) throws Exception{
		//该客户的证件类型，证件编号
		String certtype="",certid ="";
		// Only the first row supplies the certificate type and number. The list rows are then
		// split into those carrying this certificate and those that do not.
		String sql = "select ii.certtype,ii.certid from ind_info ii where ii.customerid='"+escapeSql(customerid)+"'";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		if(rs.next()){
			certtype = rs.getString("certtype");
			certid = rs.getString("certid");
		}
		if(rs!=null) rs.close();
		
		/****************************工作电话******************/
		/**
		 * 查询是否本人的
		 */
		String sWhereworktel = " where xx.worktelno='"+escapeSql(worktel)+"' and xx.certtype='"+escapeSql(certtype)+"' and xx.certid='"+escapeSql(certid)+"'";
		// These are the customer's own list rows whose work phone equals the customer's work
		// phone.
		String columnValuesXiaoXiaoWorktelno = executeXiaoXiaoSql(sWhereworktel,Sqlca);
		
		/**
		 * 查询不是本人的
		 */
		String sWhereworktel1 = " where xx.worktelno='"+escapeSql(worktel)+"' and (xx.certtype<>'"+escapeSql(certtype)+"' or xx.certid<>'"+escapeSql(certid)+"')";
		// These rows share the work phone, but their certificate type or number differs, so they
		// belong to someone else.
		String columnValuesXiaoXiaoWorktelno1 = executeXiaoXiaoSql(sWhereworktel1,Sqlca);
		/**
		 * 不是本人的电话、地址都不应该等于本人的（工作电话也包括家庭电话）
		 */
		String isExistWorkTelNo = checkArray(columnValuesXiaoXiaoWorktelno,columnValuesXiaoXiaoWorktelno1,0,1);
		if("false".equals(isExistWorkTelNo)){
			return "false";
		}
		
	
		
		/****************************家庭电话******************/
		String sWherehometelno = " where xx.hometelno='"+escapeSql(familytel)+"' and xx.certtype='"+escapeSql(certtype)+"' and xx.certid='"+escapeSql(certid)+"'";
		// The home-phone pass repeats the same own/foreign split on hometelno, and indices 2 and 3
		// then compare home phone and home address.
		String columnValuesXiaoXiaohometelno = executeXiaoXiaoSql(sWherehometelno,Sqlca);
		
		String sWherehometelno1 = " where xx.hometelno='"+escapeSql(familytel)+"' and (xx.certtype<>'"+escapeSql(certtype)+"' or xx.certid<>'"+escapeSql(certid)+"')";
		String columnValuesXiaoXiaohometelno1 = executeXiaoXiaoSql(sWherehometelno1,Sqlca);
		/**
		 * 不是本人的电话、地址都不应该等于本人的（工作电话也包括家庭电话）
		 */
		String isExistHometelNo = checkArray(columnValuesXiaoXiaohometelno,columnValuesXiaoXiaohometelno1,2,3);
		if("false".equals(isExistHometelNo)){
			return "false";
		}
		
		return "true";
	}
	
	
	/**
	 * 比较两组以@分隔、每4项为一条记录的数据
	 * @param columnValues 第一组数据
	 * @param columnValues1 第二组数据
	 * @param i 电话所在的下标
	 * @param j 地址所在的下标
	 * @return 电话相同而地址不同时返回false，否则返回true
	 */
	private String checkArray(String columnValues,String columnValues1,int i,int j){
		// split drops trailing empty strings, so an empty input becomes one empty element. num is
		// then 0 and the method returns "true" without comparing anything.
		String [] sArray = columnValues.split("@");
		String [] sArray1 = columnValues1.split("@");
		// Each record holds four fields, so field f of record k sits at f+k*4. Integer division
		// ignores any incomplete tail.
		int num = sArray.length/4;
		int num1 = sArray1.length/4;
		// Every record of the first list is compared with every record of the second list.
		for(int k = 0;k<num;k++){
			for(int m = 0;m<num1;m++){
				/**
				 * 如果电话相等了，但是地址不相同，则不能执行
				 */
				if(sArray[i+k*4].equals(sArray1[i+m*4])&&(!sArray[j+k*4].equals(sArray1[j+m*4]))){
					return "false";
				}
			}
		}
		return "true";
		
	}	
	
	/**
	 * 检查家庭电话是不是已经存在
	 * @param familytel 家庭电话
	 * @param customerid 客户ID
	 * @param Sqlca
	 * @return 电话相同而地址不同返回false，否则返回true
	 * @throws Exception 
	 */
	private String checkFamily(String familytel ,String customerid,Transaction Sqlca) throws Exception{
		/**
		 * 这个是判断这个电话是否是别人的
		 */
		String sSql = "where ii.familytel='"+escapeSql(familytel)+"' and Customerid<>'"+escapeSql(customerid)+"'";
		// Other customers' records sharing this home phone are compared below against the
		// customer's own records.
		String columnValues = getColumnValues(sSql,Sqlca);
		
		/**
		 * 这个是判断这电话是否是本人的
		 */
		String sSql1 = "where ii.familytel='"+escapeSql(familytel)+"' and Customerid='"+escapeSql(customerid)+"'";
		String columnValues1 = getColumnValues(sSql1,Sqlca);
		
		// The home phone and home address sit at indices 2 and 3 of each record.
		return checkArray(columnValues,columnValues1,2,3);
	}
	
	
	/**
	 * 获得查询的字符串
	 * @param sWhere
	 * @param Sqlca
	 * @return
	 * @throws Exception 
	 */
	private String getColumnValues(String sWhere,Transaction Sqlca) throws Exception{
		String columnValues = executeSql(sWhere,Sqlca);
		// The empty fallback keeps checkArray's split from being called on null.
		if(columnValues==null){
			columnValues = "";
		}
		return columnValues;
	}
	
	/**
	 * 检查工作电话是不是已经存在
	 * @param worktel 工作电话
	 * @param customerid 客户ID
	 * @param Sqlca
	 * @return 电话相同而地址不同返回false，否则返回true
	 * @throws Exception
	 */
	private String checkWork(String worktel,String customerid,Transaction Sqlca) throws Exception{
		
		/**
		 * 这个是判断这个电话是否是别人的
		 */
		String sSql = "where ii.worktel='"+escapeSql(worktel)+"' and Customerid<>'"+escapeSql(customerid)+"'";
		String columnValues = getColumnValues(sSql,Sqlca);
		
		/**
		 * 这个是判断这电话是否是本人的
		 */
		String sSql1 = "where ii.worktel='"+escapeSql(worktel)+"' and Customerid='"+escapeSql(customerid)+"'";
		String columnValues1 = getColumnValues(sSql1,Sqlca);
		
		// The work phone and work address sit at indices 0 and 1 of each record.
		return checkArray(columnValues,columnValues1,0,1);
	}
	
	
	
	
	/**
	 * 查询需要的一些资料
	 * @param sWhere SQL的条件
	 * @param Sqlca
	 * @return 返回数据表的工作电话@工作地址@家庭电话@家庭地址@（多条记录依次拼接）
	 * @throws Exception 
	 */
	private String executeSql(String sWhere,Transaction Sqlca) throws Exception{
		// sWhere is appended as is, so callers pass text that begins with "where" and uses the ii
		// alias.
		String sSql = "select ii.worktel,ii.workadd,ii.familytel,ii.familyadd from Ind_Info ii "+sWhere;
		ASResultSet rs =  Sqlca.getASResultSet(sSql);
		String columnValues = "";
		while(rs.next()){
			// Every row adds exactly four fields, each followed by "@". A null column is
			// concatenated as the text "null", so two null addresses compare as equal in
			// checkArray.
			columnValues=columnValues+rs.getString("worktel")+"@"+rs.getString("workadd")+"@"+ rs.getString("familytel")
							+"@"+rs.getString("familyadd")+"@";
		}
		if(rs!=null) rs.close();
		return columnValues;
	}
	/**
	 * 查询小小白名单中的资料
	 * @param sWhere SQL的条件
	 * @param Sqlca
	 * @return 返回数据表的工作电话@工作地址@家庭电话@家庭地址@（多条记录依次拼接）
	 * @throws Exception 
	 */
	private String executeXiaoXiaoSql(String sWhere,Transaction Sqlca) throws Exception{
		String sSql = "select xx.worktelno,xx.workcorpadd,xx.hometelno,xx.homeadd from customer_xiaoxiao xx "+sWhere;
		ASResultSet rs =  Sqlca.getASResultSet(sSql);
		String columnValues = "";
		while(rs.next()){
			// Each row appends four fields and a trailing "@", as executeSql does.
			columnValues=columnValues+rs.getString("worktelno")+"@"+rs.getString("workcorpadd")+"@"+ rs.getString("hometelno")
							+"@"+rs.getString("homeadd")+"@";
		}
		if(rs!=null) rs.close();
		return DataConvert.toString(columnValues);
	}
	
	private static String escapeSql(String value){
		// Single quotes are doubled so a value can sit inside a quoted SQL literal. Null is
		// returned unchanged and shows up as "null" when concatenated.
		return value == null ? null : value.replace("'", "''");
	}
	

}
