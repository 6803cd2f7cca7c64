/*
 * Static helpers that move data between an ESB request, the INTERFACE_DEFINE dictionary and
 * database tables. getRequestMap uses the dictionary rows of an object type to pull request fields
 * into a map keyed by local column name, turning dates and numbers into text. returnTableColValue
 * reads one stored row into a map keyed by column name. getCheckDESMsg compares those two maps and
 * builds a readable mismatch report, and getRequestMapName supplies the column labels.
 * getExecuteSql builds an INSERT from data_copy rules and the table's column metadata, shaping
 * each value through isNumeric, numericLiteral and quoteLiteral; no state is kept between calls.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

/**
 * 接口交易的工具类
 *
 */
public class InterfaceTranUtil {
	
	/**取出数据通过接口数据字典，放入map*/
    public static HashMap getRequestMap(CompositeData request,Transaction Sqlca,String objectType)throws Exception{
    	
    	// Each dictionary row maps the ESB field ESB_NAME of type ESB_TYPE to the map key
    	// USE_COLNAME. The result always ends up holding SYSTEM_TIME and SYSTEM_DATE as well.
    	HashMap tmpMap=new HashMap();
    	//获取接口数据字典
    	String sql = "select * from INTERFACE_DEFINE where INTERFACE_OBJECTTYPE = '"+objectType+"'";
        ASResultSet asRs = Sqlca.getASResultSet(sql);
        while(asRs.next()){
        	String esbName = DataConvert.toString(asRs.getString("ESB_NAME"));
        	String esbType = DataConvert.toString(asRs.getString("ESB_TYPE"));
        	String columnName = DataConvert.toString(asRs.getString("USE_COLNAME"));
            
        	//避免为空
            if ("".equals(esbName)) {continue;}
            if ("".equals(esbType)) {continue;}
            if ("".equals(columnName)) {continue;}
        	
            // An 8-character value is split 4/2/2 with slashes, so "12345678" becomes
            // "1234/56/78". A null, empty or other-length value is stored exactly as received.
            if ("DATE".equals(esbType)) {
            	String esbDate = (String)ESBInstance.getValue(request, esbName);
            	if (esbDate!=null&&!"".equals(esbDate)&&esbDate.length()==8) {
            		esbDate = esbDate.substring(0, 4)+"/"+esbDate.substring(4, 6)+"/"+esbDate.substring(6, 8);
            		tmpMap.put(columnName, esbDate);
				}else{
					tmpMap.put(columnName, (String)ESBInstance.getValue(request, esbName));
				}
            }
            if ("STRING".equals(esbType)) {
            	tmpMap.put(columnName, (String)ESBInstance.getValue(request, esbName));
            }
            if ("NUMBER".equals(esbType)) {
            	// The value must arrive as a Double, and String.valueOf of a double always carries
            	// a decimal part, so 5 is stored as "5.0". A missing field is stored as null under
            	// its key.
            	tmpMap.put(columnName, ESBInstance.getValue(request, esbName) == null ? null : String.valueOf(((Double)ESBInstance.getValue(request, esbName)).doubleValue()));
            }
            if ("INTEGER".equals(esbType)) {
            	// The value is cast to Integer, so 5 is stored as "5". Rows whose type is none of
            	// DATE, STRING, NUMBER or INTEGER add nothing.
            	tmpMap.put(columnName, ESBInstance.getValue(request, esbName) == null ? null : String.valueOf(((Integer)ESBInstance.getValue(request, esbName)).intValue()));
            }
        }
        asRs.getStatement().close();
        
        // 先取系统日期
        String sysTime = SystemConfig.getBusinessDate(Sqlca.conn)+" "+ StringFunction.getNow();
        String sysDate = SystemConfig.getBusinessDate(Sqlca.conn);
        tmpMap.put("SYSTEM_TIME", sysTime);
        tmpMap.put("SYSTEM_DATE", sysDate);

        return tmpMap;
    }
    
    /**根据表名和查询条件在数据库中取表的一行*/
    public static HashMap returnTableColValue(Transaction Sqlca,String tableName,String whereColumn) throws SQLException{
        // whereColumn is appended after a single space, so it must carry its own WHERE keyword, or
        // be empty to read the whole table. Only the first row is used, and an empty map is
        // returned when no row matches.
        HashMap retHash = new HashMap();
        
        String sql = "";
        String colName = "";
        String colValue = "";
        
        sql = "select * from "+tableName+" "+whereColumn;
        ResultSet rs = Sqlca.conn.createStatement().executeQuery(sql);
        if (rs.next()){
            ResultSetMetaData rsMd = rs.getMetaData();
            for(int i=1;i<=rsMd.getColumnCount();i++){
                colName = rsMd.getColumnName(i);
                // Values pass through DataConvert.toString, the same conversion getCheckDESMsg
                // applies to both sides before comparing.
                colValue = DataConvert.toString(rs.getString(rsMd.getColumnName(i)));
                if (!"".equals(colName)) {
                	retHash.put(colName, colValue);
                }
            }
        }
        rs.getStatement().close();
        rs.close();
        
        return retHash;
    }
    
    /**取出数据通过接口数据字典
     * 中文名称为RCPM_COLNAME_DESC
     * RCPM端名字为USE_COLNAME
     * */
    public static HashMap getRequestMapName(CompositeData request,Transaction Sqlca,String objectType)throws Exception{
    	
    	// Builds a map from column name to its display label. A later row with the same
    	// USE_COLNAME replaces the earlier one, and rows with a blank column name are skipped.
    	HashMap tmpMap=new HashMap();
    	//获取接口数据字典
    	String sql = "select * from INTERFACE_DEFINE where INTERFACE_OBJECTTYPE = '"+objectType+"'";
        ASResultSet asRs = Sqlca.getASResultSet(sql);
        while(asRs.next()){
        	String columnName = DataConvert.toString(asRs.getString("USE_COLNAME"));
        	String columnDesc = DataConvert.toString(asRs.getString("RCPM_COLNAME_DESC"));
           	if ("".equals(columnName)) {continue;}
            tmpMap.put(columnName, columnDesc);
        }
        asRs.getStatement().close();
        
        return tmpMap;
    }
    
    /**用来拼装不一致情况的ErrorMsg*/
    public static String getCheckDESMsg(Transaction Sqlca,HashMap RequestMap,HashMap RcpmMap,String objectType,String tableName)throws Exception{
    	
    	// Only dictionary rows for this object type and table are checked. RequestMap is looked up
    	// by USE_COLNAME, as getRequestMap keys it, and RcpmMap by RCPM_COLNAME, matching the
    	// column-name keys returnTableColValue produces. An empty result means no difference was
    	// found.
    	String errorMsg = "";
    	//获取接口数据字典
    	String sql = "select * from INTERFACE_DEFINE where INTERFACE_OBJECTTYPE = '"+objectType+"' and RCPM_TABLE = '"+tableName+"'";
        ASResultSet asRs = Sqlca.getASResultSet(sql);
        while(asRs.next()){
        	String rcpmColName = DataConvert.toString(asRs.getString("RCPM_COLNAME"));
        	String colNameDesc = DataConvert.toString(asRs.getString("RCPM_COLNAME_DESC"));
        	String useColName = DataConvert.toString(asRs.getString("USE_COLNAME"));
        	String esbType = DataConvert.toString(asRs.getString("ESB_TYPE"));
        	String code = DataConvert.toString(asRs.getString("CODE"));
        	
        	//接口传入的值不为空
        	if (RequestMap.get(useColName) != null && !"".equals((String)RequestMap.get(useColName))) {
        		// Text equality is tested first, and the type branches run only on a mismatch.
        		// NUMBER and INTEGER then re-compare as numbers, so a stored "100" against "100.0"
        		// from getRequestMap adds no message when both convert to the same value.
        		if (!DataConvert.toString((String)RequestMap.get(useColName)).equals(DataConvert.toString(((String)RcpmMap.get(rcpmColName))))) {
                	if ("STRING".equals(esbType) || "DATE".equals(esbType)) {
                		// Without a CODE the raw values are shown. With a CODE, both sides are
                		// translated to their code_library ItemName, and a missing translation
                		// shows the placeholder text instead. Each entry ends with a newline and a
                		// tab.
                		if ("".equals(code)) {
                			errorMsg += "【"+colNameDesc+"】"+"  原值："+RcpmMap.get(rcpmColName)+"  传入值: "+(String)RequestMap.get(useColName)+"\n\t";
						}else{
							// String.valueOf turns a missing map value into the text "null", so
							// quoteLiteral never receives null here.
							String RcpmCode = Sqlca.getString("select ItemName from code_library where CodeNo = '"+code.trim()+"' and ItemNo = "+quoteLiteral(String.valueOf(RcpmMap.get(rcpmColName))));
							String requestCode = Sqlca.getString("select ItemName from code_library where CodeNo = '"+code.trim()+"' and ItemNo = "+quoteLiteral(String.valueOf(RequestMap.get(useColName))));
							if (RcpmCode == null || "".equals(RcpmCode)) { RcpmCode="空或代码错误"; }
							if (requestCode == null || "".equals(requestCode)) { requestCode="空或代码错误"; }
							errorMsg += "【"+colNameDesc+"】"+"  原值："+RcpmCode+"  传入值: "+requestCode+"\n\t";
						}
					}
                	if ("NUMBER".equals(esbType)) {
                		
						if (DataConvert.toDouble((String)RequestMap.get(useColName)) != 
							DataConvert.toDouble(((String)RcpmMap.get(rcpmColName)))) {
							errorMsg += "【"+colNameDesc+"】"+"  原值："+RcpmMap.get(rcpmColName)+"  传入值: "+(String)RequestMap.get(useColName)+"\n\t";
						}
					}
					
                	if ("INTEGER".equals(esbType)) {
						if (DataConvert.toInt((String)RequestMap.get(useColName)) != 
							DataConvert.toInt(((String)RcpmMap.get(rcpmColName)))) {
							errorMsg += "【"+colNameDesc+"】"+"  原值："+RcpmMap.get(rcpmColName)+"  传入值: "+(String)RequestMap.get(useColName)+"\n\t";
						}
					}
				}	
			}
        }//out of while
        
        asRs.getStatement().close();
    	
    	return errorMsg;
    }
    
    /**
     * 通过接口和数据拼接sql
     * 前提是请求端字段名和表中名字一样
     * */
    public static String getExecuteSql(Transaction Sqlca,String tableName,HashMap RequestMap,String objectType) throws Exception{
    	
    	// Collects target column to value from data_copy. FIX stores the DATAFROM text itself,
    	// while COL looks DATAFROM up in RequestMap; rows with any other ISINUSE are ignored, and
    	// a repeated DATATO keeps the last row.
    	HashMap tmpMap=new HashMap();
    	String sql = "select * from data_copy where objecttype = '"+objectType+"'";
        ASResultSet asRs = Sqlca.getASResultSet(sql);
        while(asRs.next()){
        	String DATAFROM = asRs.getString("DATAFROM");
        	String DATATO = asRs.getString("DATATO");
        	String ISINUSE = asRs.getString("ISINUSE");
        	
        	//固值
        	if ("FIX".equals(ISINUSE)) {
        		tmpMap.put(DATATO, DATAFROM);
        	}
        	//取请求端值
        	if ("COL".equals(ISINUSE)) {
        		tmpMap.put(DATATO, RequestMap.get(DATAFROM));
        	}
        }
        asRs.getStatement().close();
        
    	
    	String sql_Sub = "insert into "+tableName+"(";
    	String sql_Val = " values(";
    	
    	Statement statement = null;
        ResultSet rs = null;
        String sql_Tmp = "";
        
    	// The query is used only for its metadata, meaning the column names and JDBC types in
    	// table order; no row data is read.
    	sql_Tmp = "select * from "+tableName+" WHERE 1=1";
        statement = Sqlca.conn.createStatement();
        rs = statement.executeQuery(sql_Tmp);
        if (rs.getMetaData().getColumnCount() > 0){
        	ResultSetMetaData rsMetaData=rs.getMetaData();
        	for(int i=1;i<=rsMetaData.getColumnCount();i++){
        		// Every column of the table is listed, including ones with no data_copy rule.
        		// Those get SQL null if numeric, '' otherwise.
        		sql_Sub += rsMetaData.getColumnName(i)+",";
        		if (isNumeric(rsMetaData.getColumnType(i))) {
        			// For a missing key String.valueOf yields "null", which numericLiteral emits
        			// as unquoted SQL null.
        			String tmpValue = String.valueOf(tmpMap.get(rsMetaData.getColumnName(i)));
					if (tmpValue == null)  {  sql_Val += "null,";  }
					else if ("".equals(tmpValue)) {sql_Val += "null,";}
					else{
						sql_Val += numericLiteral(tmpValue)+",";
					}
				}else{
					// For non-numeric columns, an empty value or the text "null" is written as ''.
					// Anything else is quoted.
					String tmpValue = DataConvert.toString(String.valueOf(tmpMap.get(rsMetaData.getColumnName(i))));
					if (tmpValue == null) {   sql_Val += "'',";   }
					else if ("".equals(tmpValue)) {sql_Val += "'',";}
					else if ("null".equals(tmpValue)){ sql_Val += "'',";   }
					else{
						sql_Val += quoteLiteral(tmpValue)+",";
					}
				}
        	}
        	
        	// Drops the trailing comma and closes the list. For example, NAME (VARCHAR) and AMT
        	// (DECIMAL) with values "a'b" and "12.5" give "insert into T(NAME,AMT)
        	// values('a''b',12.5)".
        	if (sql_Sub.length() > 0) {
        		sql_Sub = sql_Sub.substring(0, sql_Sub.length()-1);
        		sql_Sub += ")";
			}
        	if (sql_Val.length() > 0) {
        		sql_Val = sql_Val.substring(0, sql_Val.length()-1);
        		sql_Val += ")";
			}
        	
        }else{
        	// A table reporting no columns yields "", so callers must check for an empty string
        	// before executing.
        	rs.getStatement().close();
            rs.close();
        	return "";
        }
        
        rs.getStatement().close();
        rs.close();
        
        return sql_Sub+sql_Val;
    }
    
	/**
     * 生成字符型SQL字面量
     * */
	private static String quoteLiteral(String value) {
		// Each single quote is doubled, so a'b becomes 'a''b' and the value stays one string
		// literal.
		return "'" + value.replace("'", "''") + "'";
	}

	/**
     * 生成数字型SQL字面量
     * */
	private static String numericLiteral(String value) {
		// "12.5" or "-3E2" parse as BigDecimal and are inserted as is. "abc" fails to parse and is
		// quoted, so the statement still reads it as text.
		if ("null".equals(value)) {
			return "null";
		}
		try {
			new BigDecimal(value);
			return value;
		} catch (NumberFormatException e) {
			return quoteLiteral(value);
		}
	}

	/**
     * 判断字段类型是否为数字
     * */
	private static boolean isNumeric(int type) {
        // Nine JDBC types count as numeric. Others, such as CHAR, VARCHAR, DATE and TIMESTAMP,
        // take the quoted path in getExecuteSql.
        if(type == Types.BIGINT || type == Types.SMALLINT || type == Types.DECIMAL 
           || type == Types.INTEGER || type == Types.TINYINT
           || type == Types.NUMERIC || type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL) {
            return true;
        } else {
            return false;
        }
    }
}
