/*
 * Produces the next serial number for a table column: a formatted date prefix followed by an
 * eight-digit counter. GetSerialNo opens its own JNDI connection and hands off to getSerialNo.
 * getSerialNo locks and reads the column's counter row in OBJECT_MAXSN and increments it when it
 * already holds the current prefix. Otherwise it asks getSerialNoFromDB to scan the target
 * column's own maximum. The counter row is then updated or inserted and committed in one
 * transaction.
 */
package com.velvora.app.account.acc;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class GetSerialNo {
	public static String GetSerialNo(String sDataSourceName,     
			String sTableName, 
			String sColumnName, 
			String sFmt,
			String aFrontInfo,
			String aMiddleInfo){			
		// Stays "" when the lookup, the connection or the numbering fails, because exceptions are
		// only printed here.
		String sSer ="";
		Connection Cn = null;		
		try{			
			// 获得数据源对应的Connection类
			Context ctx = new InitialContext();
			DataSource dDS = (DataSource) ctx.lookup(sDataSourceName);
			// Context不再使用时应该关闭
			ctx.close();
			Cn = dDS.getConnection();
			Transaction Tran = new Transaction(Cn);
			// 获取流水号
			String sFormat=aFrontInfo+sFmt+aMiddleInfo;
			sSer = getSerialNo(
					sTableName, // 表名
					sColumnName, // 字段名
					sFormat,
					"00000000", // 流水号格式
					new java.util.Date(),
					Tran); 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if (Cn!=null && !Cn.isClosed()){
					Cn.close();
					Cn = null;
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		
		return sSer;
	}
	
	public static String getSerialNo(String sTableName, String sColumnName, String sDateFormat, String sNoFormat, Date dateToday, Transaction transSql)
      throws Exception
  {
      Transaction Sqlca = null;

      Sqlca = transSql;
      ASResultSet rs = null;
      String sSql = "";
      String sOld = "";
      String sNewSerialNo="";
      int iMaxNo = 0;

      
      SimpleDateFormat simpledateformat = new SimpleDateFormat(sDateFormat); // 对日期
      DecimalFormat decimalformat = new DecimalFormat(sNoFormat);
      String sDate = simpledateformat.format(dateToday);
      int iDateLen = sDate.length();
      String sUpdateSql = "";

      
      // Upper-casing keeps the TableName and ColumnName keys in OBJECT_MAXSN uniform whatever
      // casing the caller uses.
      sTableName = sTableName.toUpperCase();
      sColumnName = sColumnName.toUpperCase();

      // Autocommit is off so the lock, read and update or insert form one transaction, ended by
      // the commit or rollback below.
      Sqlca.getConnection().setAutoCommit(false);

      try
      {
          //为防止同时读取一个流水号，先把原有记录排它锁锁住
          sOld = "update OBJECT_MAXSN set MaxSerialNo =MaxSerialNo  where TableName='" + sTableName + "' and ColumnName='" + sColumnName + "' ";
          Sqlca.executeSQL(sOld);

          // 获取当前值
          sSql = "select MaxSerialNo from OBJECT_MAXSN  where TableName='" + sTableName + "' and ColumnName='" + sColumnName + "' ";
          rs = Sqlca.getResultSet(sSql);

          if(rs.next()){
              String sMaxSerialNo = rs.getString(1);
              rs.getStatement().close();

              // The counter is the text after the date prefix. With an 8-character prefix P and a
              // stored P+"00000041", substring(8) parses to 41 and the new number is P+"00000042".
              // A stored value without the current prefix, as on the first call after the date
              // changes, falls back to the table scan.
              if(sMaxSerialNo != null && sMaxSerialNo.indexOf(sDate, 0) != -1){
                  iMaxNo = Integer.valueOf(sMaxSerialNo.substring(iDateLen)).intValue();
                  // 设置新值
                  sNewSerialNo = sDate + decimalformat.format(iMaxNo + 1);
              }else{
                  sNewSerialNo = getSerialNoFromDB(sTableName, sColumnName, "", sDateFormat, sNoFormat, dateToday, Sqlca);
              }

              sUpdateSql = "update OBJECT_MAXSN set MaxSerialNo ='" + sNewSerialNo + "' "+ 
                      " where TableName='" + sTableName + "' and ColumnName='" + sColumnName + "' ";
              Sqlca.executeSQL(sUpdateSql);
          }
          else
          {
              // With no counter row yet, the first number comes from the table scan and a new row
              // is inserted for later calls.
              rs.getStatement().close();
              sNewSerialNo = getSerialNoFromDB(sTableName, sColumnName, "", sDateFormat, sNoFormat, dateToday, Sqlca);
              String sInsertSql = "insert into OBJECT_MAXSN (tablename,columnname,maxserialno)  values( '" + sTableName + "','" + sColumnName + "','" + sNewSerialNo + "')";
              Sqlca.executeSQL(sInsertSql);
          }

          Sqlca.commit();
      }
      catch(Exception e)
      {
    	  Sqlca.rollback();
          // Failures are rethrown after rollback, so the public wrapper sees them only as a
          // printed stack trace and returns "".
          throw new Exception("getSerialNo...\u5931\u8d25\uff01" + e.getMessage());
      }
      finally
      {
          Sqlca.disConnect();
      }

      return sNewSerialNo;
  }

    /**
     * 从数据库中获取现有序列号的方法，作为从“OBJECT_MAXSN”中读取并生成序列号的备用方法
     */
    public static String getSerialNoFromDB(String sTableName, String sColumnName, String sWhereClause, String sDateFormat, String sNoFormat, Date dateToday, Transaction transSql)
        throws Exception
    {
        System.out.println("**********\u4e0d\u5efa\u8bae\u7684\u53d6\u6d41\u6c34\u53f7\u7684\u65b9\u5f0f(getSerialNoFromDB)**********");

        int iMaxNo = 0;
        SimpleDateFormat sdfTemp = new SimpleDateFormat(sDateFormat); // 对日期
        DecimalFormat dfTemp = new DecimalFormat(sNoFormat);

        String sDate = sdfTemp.format(dateToday);
        int iDateLen = sDate.length();
        String sSql = "select max(" + sColumnName + ") from " + sTableName +
                      " where " + sColumnName + " like '" + sDate + "%' ";
        // The caller in this class passes "", so only the date-prefix filter applies.
        if(sWhereClause.length() > 0)
            sSql += " and " + sWhereClause;

        ASResultSet rsTemp = transSql.getResultSet(sSql);
        if(rsTemp.next())
        {
            String sMaxSerialNo = rsTemp.getString(1);
            if(sMaxSerialNo != null)
            {
                // When nothing matches the prefix, max returns null, iMaxNo stays 0 and the result
                // is the prefix plus "00000001".
                iMaxNo = Integer.valueOf(sMaxSerialNo.substring(iDateLen)).intValue();
            }
        }

        String sNewSerialNo = sDate + dfTemp.format(iMaxNo+1);
        rsTemp.getStatement().close();
        System.out.println("..." + sNewSerialNo + "...");

        return sNewSerialNo;
    }
}
