/*
 * Returns the serial number of the active User_Power_Role row for a user and role, and creates
 * that row when none exists. A row counts as active when its State is '0010' or null. A new row
 * gets its serial number from DBKeyHelp. If User_Power_Role_Info has a row for the same user and
 * role, the User_Power_Role row carrying that row's serial is copied through formatInsert;
 * otherwise a minimal row is inserted. Either way the input fields are stamped from the
 * InputUserID user and today's date, and the new serial number is returned.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 校验是否已经存在
 * 
 */
public class CheckIsExist extends Bizlet 
{
    public Object run(Transaction Sqlca) throws Exception 
    {
        //将空值转化为空字符串
    	String sUserID= DataConvert.toString((String)this.getAttribute("UserID"));
    	String sRoleID= DataConvert.toString((String)this.getAttribute("RoleID"));
    	String sInputUserID= DataConvert.toString((String)this.getAttribute("InputUserID"));
    	if(sUserID == null) sUserID = "";
    	if(sRoleID == null) sRoleID = "";
    	if(sInputUserID == null) sInputUserID = "";
    	
    	// This user supplies the InputUserID and InputOrgID written on a new row, and is read only
    	// on the insert paths.
    	ASUser sUser = ASUser.getUser(sInputUserID, Sqlca);
    	String sSql = "";
    	String sSerialNo = "";
    	String sSerialNoUri = "";
    	sSql = "Select SerialNo From User_Power_Role Where (State = '0010' Or State Is Null) And UserID = '"+escapeSql(sUserID)+"' And RoleID = '"+escapeSql(sRoleID)+"'";
    	sSerialNo = DataConvert.toString(Sqlca.getString(sSql));
    	// An empty serial means there is no active row yet, so one is created; otherwise the
    	// serial that was found is returned unchanged.
    	if("".equals(sSerialNo)){
    		sSerialNo = DBKeyHelp.getSerialNo("USER_POWER_ROLE", "SerialNo", Sqlca);
    		sSql="Select SerialNo From User_Power_Role_Info Where UserID = '"+escapeSql(sUserID)+"' And RoleID = '"+escapeSql(sRoleID)+"'";
        	sSerialNoUri = DataConvert.toString(Sqlca.getString(sSql));
        	if(!"".equals(sSerialNoUri)){
        		
                // Each pair is {target column, select expression}. Bare names copy the source
                // column as it is, while quoted literals overwrite the input user, date, org,
                // state '0010' and the new serial number.
                String User_Power[][] =
                    {
                    	{ "USERID", "USERID" },
                    	{ "ROLEID", "ROLEID" },
                    	{ "POPEDOMLEVEL", "POPEDOMLEVEL" },
                    	{ "AREA", "AREA" },
                    	{ "APPLYSUMMAX", "APPLYSUMMAX" },
                    	{ "APPLYSUMLEAST", "APPLYSUMLEAST" },
                    	{ "PRODUCTTYPE", "PRODUCTTYPE" },
                    	{ "CUSTOMERTYPE", "CUSTOMERTYPE" },
                    	{ "ACCOUNTTYPE", "ACCOUNTTYPE" },
                    	{ "WROKADD", "WROKADD" },
                    	{ "HANGRANK", "HANGRANK" },
                    	{ "INPUTUSERID", "'"+escapeSql(sUser.getUserID())+"'" },
                    	{ "INPUTDATE", "'"+StringFunction.getToday()+"'" },
                    	{ "INPUTORGID", "'"+escapeSql(sUser.getOrgID())+"'" },
                    	{ "STATE", "'0010'" },
                    	{ "SERIALNO", "'"+escapeSql(sSerialNo)+"'" },
                    	{ "GROUPNO", "GROUPNO" },
                    	{ "AREANO", "AREANO" }
                };
                // Source and target table are both User_Power_Role, filtered by the serial number
                // found in User_Power_Role_Info; if that serial has no User_Power_Role row, the
                // insert adds nothing.
                String sformatInsert=CheckIsExist.formatInsert(User_Power, "User_Power_Role", "User_Power_Role", "Where SerialNo ='"+escapeSql(sSerialNoUri)+"'");
                Sqlca.executeSQL(sformatInsert);
        	}else{
        		// This path fills only the serial, user, role and input columns, and leaves the
        		// other columns unset.
        		sSql = "Insert Into User_Power_Role (SerialNo,UserID,RoleID,InputUserID,InputDate,InputOrgID) Values('"+escapeSql(sSerialNo)+"','"+escapeSql(sUserID)+"','"+escapeSql(sRoleID)+"','"+escapeSql(sUser.getUserID())+"','"+StringFunction.getToday()+"','"+escapeSql(sUser.getOrgID())+"')";
	    		Sqlca.executeSQL(sSql);
        	}
    	}
    	
        return sSerialNo;
    }

    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 功能：生成拼接SQL语句 
     * 参数：table-表定义数组,示例String User_Power[][] =
                    {
                    	{ "userid", "userid" },
                    	{ "inputdate", "inputdate" },
                        { "type", "'9'" },
                       };
		fromTable-关键字源表名
		toTable-目标表
		sWhereSql 筛选条件所使用的SQL语句

     * 返回值：SQL语句
     */
    public static String formatInsert(String[][] column_ARR,String fromTable,String toTable,String sWhereSql) {
        // Builds "INSERT INTO toTable(targets) select expressions from fromTable sWhereSql". For
        // {{"userid","userid"},{"type","'9'"}} from A to B, it gives INSERT INTO B(userid,type)
        // select userid,'9' from A followed by the where text. Expressions and the where text go
        // in verbatim, so callers quote and escape literals themselves.
        String sReturnSql = "";
        String From = "";
        String To = "";

        
        // Each entry adds a leading comma, and the first one is stripped below; with an empty
        // array, both lists stay empty and the parentheses are empty.
        for (int i = 0; i < column_ARR.length; i++) {
            From += "," + column_ARR[i][0];
            To += "," + column_ARR[i][1];
        }

        if(From.length()>1){
        	From = From.substring(1);
        }

        if(To.length()>1){
        	To = To.substring(1);
        }

        sReturnSql="INSERT INTO " + toTable + "(" + From + ")";
        sReturnSql+=" select " + To + " from " + fromTable+" "+sWhereSql;
        return sReturnSql;

    }
}
