/*
 * Deletes an independent e-contract record by serial number. Its FLOW_TASK, FLOW_OBJECT and
 * FLOW_OPINION rows, stored under object type "ElectronicContract", are deleted after it. Returns
 * "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 删除独立合同
 */
public class DelEContractIndependent extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
       String sSerialNo = (String)this.getAttribute("serialNo");
       
		 // If no contract row was deleted, isTrue throws IllegalStateException, and the three
		 // flow-table deletes below never run.
		 isTrue(Sqlca.executeSQL("delete from ECONTRACT_INDEPENDENT e where e.serialno = '"+quoteLiteral(sSerialNo)+"'") > 0, "独立合同记录删除出错");
		
		//任务流程相关
		deleteTableData("FLOW_TASK", "ElectronicContract", sSerialNo, Sqlca);
		deleteTableData("FLOW_OBJECT", "ElectronicContract", sSerialNo, Sqlca);
		deleteTableData("FLOW_OPINION", "ElectronicContract", sSerialNo, Sqlca);
		
		return "1";
	}
	
	 /**
	  * Deletes the rows in the named table whose object type and object number match; only the
	  * object number has its quotes doubled.
	  */
	 private void deleteTableData(String sTableName, String sParameter, String sObjectNo, Transaction Sqlca)throws Exception{
			
			String sSql = "";
			sSql = " delete from "+sTableName+" where ObjectType = '"+sParameter+"' "
				   +" and ObjectNo = '"+quoteLiteral(sObjectNo)+"' ";
			Sqlca.executeSQL(sSql);
		}
	 
	 private static String quoteLiteral(String sValue){
	    	return sValue == null ? null : sValue.replace("'", "''");
	 }
	 
	 /**
	  * Throws IllegalStateException carrying pInfo when the check is false.
	  */
	 private void isTrue(boolean checkValue, String pInfo){
	    	if(!checkValue)throw new IllegalStateException(pInfo);
	 }

}
