/*
 * Deletes the rows tied to one application when DeleteType is DeleteTask, choosing which tables to
 * clear by ObjectType. run reads and normalises the parameters, then for catalogued types calls
 * getRelativeTable to load the object's main table name into the sObjectTable field. It then calls
 * the per-table delete helpers in a fixed order, ending with the workflow rows in FLOW_OBJECT and
 * FLOW_TASK. Each helper issues its DELETE statements through the Transaction passed to run. Any
 * other DeleteType, or an ObjectType not listed, deletes nothing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	程序目的：
		删除征信申请信息
	输入参数：
		ObjectType：对象类型
		ObjectNo：对象编号
		DeleteType：删除类型
*/
public class DeleteCBBusiness extends Bizlet {

	 /**
	  * Main table name for the current object type, set by getRelativeTable; deleteObjectInfo
	  * reads it, so each branch must call getRelativeTable first, and the value persists on the
	  * instance between calls.
	  */
	 private String sObjectTable = "";	
	 private String sRelativeTable = "";
	@Override
	public Object run(Transaction Sqlca) throws Exception {
			
		//获得页面参数	
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo   = (String)this.getAttribute("ObjectNo");
		String sDeleteType = (String)this.getAttribute("DeleteType");
	
		// Null parameters become empty strings so the equals checks below cannot throw; ObjectNo
		// also has each single quote doubled so it stays inside one SQL literal, e.g. A'1 is
		// written as A''1.
		if(sObjectType == null) sObjectType = "";				
		if(sObjectNo == null) sObjectNo = "";
		sObjectNo = sObjectNo.replace("'", "''");
		if(sDeleteType == null) sDeleteType = "";
	
		//如果是删除任务类型，则按对象类型删除相关表数据
		if(sDeleteType.equals("DeleteTask"))
		{
			// Credit and contract applications lose applicant rows, CKLST_DATA rows, documents,
			// the main object row and then the workflow rows.
			if(sObjectType.equals("CBCreditApply") || sObjectType.equals("CBContractApply")){ //额度申请删除
				getRelativeTable(sObjectType, Sqlca);
				deleteBusinessApplicant(sObjectType, sObjectNo, Sqlca);
				deleteFormatdocData(sObjectType, sObjectNo, Sqlca);
				deleteDocInfo(sObjectType, sObjectNo, Sqlca);
				deleteObjectInfo(sObjectTable, sObjectNo, Sqlca);
				deleteFlowObject(sObjectType, sObjectNo, Sqlca);
				deleteFlowTask(sObjectType, sObjectNo, Sqlca);
			}
			// Put-out applications have only the main object row and the workflow rows removed.
			if(sObjectType.equals("CBPutOutApply")){				//贷款申请删除
				getRelativeTable(sObjectType, Sqlca);
				deleteObjectInfo(sObjectTable, sObjectNo, Sqlca);
				deleteFlowObject(sObjectType, sObjectNo, Sqlca);
				deleteFlowTask(sObjectType, sObjectNo, Sqlca);
			}
			if(sObjectType.equals("CBCreditChangeApply"))			//额度调整申请删除
			{
				// Change applications skip the catalog lookup; their status row is keyed by
				// changeserialno rather than SerialNo.
				Sqlca.executeSQL("DELETE FROM loanchange_status WHERE changeserialno = '"+sObjectNo+"'");
				deleteFlowObject(sObjectType, sObjectNo, Sqlca);
				deleteFlowTask(sObjectType, sObjectNo, Sqlca);
				
			}
		}
		
        // "1" is returned whether or not any rows matched, including when no branch ran.
        return "1";
    }
	
	/**************根据对象类型获取相关表****************/
	private void getRelativeTable(String sObjectType,Transaction Sqlca) throws Exception{
		 String sSql = "";
		 ASResultSet rs = null;
		 sSql = "select ObjectTable,RelativeTable from OBJECTTYPE_CATALOG where ObjectType='" + sObjectType + "'";
		 rs = Sqlca.getASResultSet(sSql);
		 
		            // Only the first catalog row is read; if there is none, both fields keep
		            // whatever they held before.
		            if (rs.next()) {
		            	sObjectTable = rs.getString("ObjectTable");
		            	sRelativeTable = rs.getString("RelativeTable");
		            }
		            // Closes the statement behind the result set.
		            rs.getStatement().close();
		}  

	//*************业务申请人表*********************/
	 private void deleteBusinessApplicant(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
	    	String sSql = " delete from BUSINESS_APPLICANT where ObjectType = '"+sObjectType+"' "+
	    				  " and ObjectNo = '"+sObjectNo+"' ";
 			Sqlca.executeSQL(sSql);
		}
	 
	 //*************要素评估记录表*********************/
    private void deleteEvaluateRecord(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	String sSql = " delete from CKLST_RECORD where ObjectType = '"+sObjectType+"' "+
    				  " and ObjectNo = '"+sObjectNo+"' ";
 		Sqlca.executeSQL(sSql);
	}
    
    //*************要素评估数据表*********************/
    private void deleteFormatdocData(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	String sSql = " delete from CKLST_DATA where ObjectType = '"+sObjectType+"' "+
    				  " and ObjectNo = '"+sObjectNo+"' ";
 		Sqlca.executeSQL(sSql);
	}
    
 		//*************删除合同关联信息表Asset_contract*********************/
 	private void deleteAssetContract(String sSerialNo,Transaction Sqlca) throws Exception {
 		String sSql = " delete from ASSET_CONTRACT where SerialNo = '"+sSerialNo+"' ";
 	 			Sqlca.executeSQL(sSql);
 	}
     
    //*************表中数据表*********************/
    private void deleteTableData(String sTableName,String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	String sSql = " delete from "+sTableName+" where ObjectType = '"+sObjectType+"' "+
    				  " and ObjectNo = '"+sObjectNo+"' ";
 		Sqlca.executeSQL(sSql);
	}
    
    //*************文档资料相关表*********************/
    private void deleteDocInfo(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	//删除相关附件
    	String sSql = " delete from DOC_ATTACHMENT  where DocNo in (select DocNo  from DOC_RELATIVE where ObjectType = '"+sObjectType+"' "+
  		  " and ObjectNo = '"+sObjectNo+"') ";
	    // Attachments and library entries are found through DOC_RELATIVE, so they must be deleted
	    // before the DOC_RELATIVE rows; in the reverse order both subqueries would match nothing
	    // and those rows would be left behind.
	    Sqlca.executeSQL(sSql);
	    
	    //删除相关文档
		sSql = " delete from DOC_LIBRARY where DocNo in (select DocNo  from DOC_RELATIVE where ObjectType = '"+sObjectType+"' "+
			   " and ObjectNo = '"+sObjectNo+"') ";
		Sqlca.executeSQL(sSql);
		
		//删除关联关系
		sSql = " delete from DOC_RELATIVE where ObjectType = '"+sObjectType+"' "+
		   " and ObjectNo = '"+sObjectNo+"'";
		Sqlca.executeSQL(sSql);
	}
    
    //*************对象表*********************/
    private void deleteObjectInfo(String sTableName,String sSerialNo,Transaction Sqlca) throws Exception {
    	// The table name is spliced in unquoted, so it must be a plain table name such as the one
    	// read from OBJECTTYPE_CATALOG.
    	String sSql = " delete from "+sTableName+" where SerialNo = '"+sSerialNo+"' ";
 		Sqlca.executeSQL(sSql);
	}
    //*************FlowObject表*********************/
    private void deleteFlowObject(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	String sSql = " delete from FLOW_OBJECT where ObjectType = '"+sObjectType+"' "+
    				  " and ObjectNo = '"+sObjectNo+"' ";
 		Sqlca.executeSQL(sSql);
	}
    
    //*************FlowTask表*********************/
    private void deleteFlowTask(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception {
    	String sSql = " delete from FLOW_TASK where ObjectType = '"+sObjectType+"' "+
    				  " and ObjectNo = '"+sObjectNo+"' ";
 		Sqlca.executeSQL(sSql);
	}
}
