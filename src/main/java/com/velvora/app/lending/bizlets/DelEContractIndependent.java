/*
 * Deletes an independent electronic contract by its serialNo and throws IllegalStateException when
 * no row was removed. It then deletes the FLOW_TASK, FLOW_OBJECT and FLOW_OPINION rows that carry
 * object type ElectronicContract and the same ObjectNo.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DelEContractIndependent extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//取得参数
		String serialNo = (String)this.getAttribute("serialNo");

		//删除独立合同记录
		String sql=" delete from ECONTRACT_INDEPENDENT e where e.serialno = '"+escapeSql(serialNo)+"'";
		// This check runs before the flow deletions, so when no contract row matched, the
		// exception leaves the flow tables untouched. A null serialNo is matched as the literal
		// text null.
		isTrue(Sqlca.executeSQL(sql)>0, "独立合同记录删除出错");
		
		//删除流程相关信息
        deleteTableData("FLOW_TASK", "ElectronicContract", serialNo, Sqlca);
        deleteTableData("FLOW_OBJECT", "ElectronicContract", serialNo, Sqlca);
        deleteTableData("FLOW_OPINION", "ElectronicContract", serialNo, Sqlca);
		
		return "1";
	}
	
    /**
     * 根据表名和对象编号删除相关流程信息
     */
    private void deleteTableData(String sTableName,String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception{
        // The table name and object type are concatenated unescaped; only the object number goes
        // through escapeSql.
        String sSql = "";
        sSql =  " delete from "+sTableName+
        		" where ObjectType = '"+sObjectType+"' "+
        		" and ObjectNo = '"+escapeSql(sObjectNo)+"' ";
        Sqlca.executeSQL(sSql);
    }
	
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
	
    private void isTrue(boolean cond,String msg) {
		if(!cond) throw new IllegalStateException(msg);
	}
}
