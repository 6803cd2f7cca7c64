/*
 * Hands out the next sequence number for a table and column as prefix plus a zero-padded number,
 * with the maximum stored in OBJECT_MAXSN. It reads the stored value, adds one and writes it back
 * only if the stored value is still the one it read. When another caller wins that race, or two
 * callers race to create the first row, the method calls itself again to retry.
 */
package com.velvora.account.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;

public class SerialNoTools {
	/**
	 * 说明：用OBJECT_MAXSN表进行设置流水号，前缀由prefix设置
	 */
	public static String getSerialNo(String tableName,String columnName,int iDigit,String prefix,Connection sConn) throws Exception{
		// Gives exactly iDigit digits, zero-padded and ungrouped. With iDigit 6, 42 becomes
		// "000042"; a number longer than iDigit digits is refused below.
		NumberFormat nf  =  NumberFormat.getInstance() ;
		nf.setMaximumFractionDigits(0) ;
	    nf.setMinimumFractionDigits(0) ;
	    nf.setMaximumIntegerDigits(iDigit);   
	    nf.setMinimumIntegerDigits(iDigit);   
	    nf.setParseIntegerOnly(true) ;
	    nf.setGroupingUsed(false);
	    
		ResultSet rs = null;
		String tablename = tableName.toUpperCase();
		String columnname = columnName.toUpperCase();
		Statement statement=null;
		String sSerialNo = "";
		try{
			statement =  sConn.createStatement();
			rs = statement.executeQuery("select MaxSerialNo from OBJECT_MAXSN  where TableName='"+
								  tablename+"' and ColumnName='"+columnname+"' "
										);
			
			
			//判断流水是否已经存在
			if (rs.next())
			{
				String ll  = rs.getString(1);
				// Example: a stored "000042" parses to 42 and gives "43"; with iDigit 4, a stored
				// "9999" gives "10000", which has five digits and is refused.
				sSerialNo = (Integer.parseInt(ll)+1)+"";
				
				if (sSerialNo.length() > iDigit) {
					throw new Exception("流水号已超出" + iDigit + "位");
				}
				String ss  = nf.format(Integer.parseInt(sSerialNo));
				// The MaxSerialNo = old-value condition makes this a compare-and-set; a count of
				// zero means the row changed after the read.
				int a = statement.executeUpdate("update OBJECT_MAXSN set MaxSerialNo ='"+ss+"' "+
							  " where TableName='"+tablename+"' and ColumnName='"+columnname+"' "+
							  "and MaxSerialNo = '"+ll+"' ");
				if(a == 0){
					//如果为0，代表被改变过，则需要重新获取
					sSerialNo = getSerialNo(tablename,columnname,iDigit,prefix,sConn);
				}else{
					sSerialNo = prefix+ss;
				}
			
			}else
			{
				try{
					// The first number for a new table and column pair is 1, padded to iDigit
					// digits.
					String ss = nf.format(1);
					
					statement.executeUpdate("insert into OBJECT_MAXSN (tablename,columnname,maxserialno) "
							+ " values( "
							+"'"+tablename+"'"
							+",'"+columnname+"'"
							+",'"+ss+"')");
					sSerialNo = prefix+ss;
				}catch (SQLException e) {
					e.printStackTrace();
					//有意外，说明主键不唯一，并发时序问题
					sSerialNo = getSerialNo(tablename,columnname,iDigit,prefix,sConn);
				}
			}
			 rs.close();
			}catch(Exception e){
			 // Every failure, including the overflow check, reaches the caller as a new Exception
			 // whose message carries this prefix.
			 throw new Exception("获取流水号失败！"+e.getMessage());
			}finally{
			
			statement.close();
			}
			System.out.println("~~~~~The SerialNo is~~~~~"+sSerialNo);
			return sSerialNo;
	}
}
