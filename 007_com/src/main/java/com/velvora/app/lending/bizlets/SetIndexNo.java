/*
 * Moves an archive record to a newly chosen keeping index inside one transaction. It reads the
 * record's current KeepingIndex from ARCHIVES_RELATIVE and then checks the isUsed flag of the
 * chosen FILE_INDEX row. If the index is free, it marks it used, frees the old index and stores
 * the new IndexNo on the archive record before committing. The returned message says either that
 * the index is already taken or that the change succeeded; on an exception the work is rolled back
 * and an empty string is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/*
 * 更改档案的保管索引号
 */

public class SetIndexNo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo"); // 流水号
		if(sSerialNo == null) sSerialNo = "";
		String sObjectType = (String)this.getAttribute("ObjectType"); // 对象类型
		if(sObjectType == null) sObjectType = "";
		String sObjectNo = (String)this.getAttribute("ObjectNo"); // 对象编号
		if(sObjectNo == null) sObjectNo = "";		
		String sOrgID = (String)this.getAttribute("OrgID"); // 分行代码
		if(sOrgID == null) sOrgID = "";		
		String sFileType = (String)this.getAttribute("FileType"); // 档案类型
		if(sFileType == null) sFileType = "";
		String sIndexSerialNo = (String)this.getAttribute("IndexSerialNo"); // 选择编号的流水号
		if(sIndexSerialNo == null) sIndexSerialNo = "";
		
		String sSql = "";
		ASResultSet rs = null;
		
		NumberFormat nf = NumberFormat.getInstance();

		nf.setMaximumIntegerDigits(4);
		nf.setMinimumIntegerDigits(4);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(0);
		
		String sIndexNo = "";
		String sUsed = "";
		String sReturn = "";
		
		boolean bOld = true;
		try{
			// The caller's auto-commit setting is saved so that each exit path can restore it once
			// the updates have run as one unit.
			bOld = Sqlca.getConnection().getAutoCommit();
			Sqlca.getConnection().setAutoCommit(false);			
			
			//查询这条档案原来的索引号
			sSql = " select KeepingIndex from ARCHIVES_RELATIVE where SerialNo = '"+sSerialNo.replace("'", "''")+"' "+
			" and ObjectType = '"+sObjectType.replace("'", "''")+"' and ObjectNo = '"+sObjectNo.replace("'", "''")+"' ";					
			String sOldIndexNo = Sqlca.getString(sSql);
			
			//查询所选索引号及其占用状态
			sSql =  " select IndexNo,isUsed from FILE_INDEX where SerialNo = '"+sIndexSerialNo.replace("'", "''")+"' ";
			rs = Sqlca.getASResultSet(sSql);  
			
			// Only the first row is read; if none matches, sIndexNo and sUsed stay empty, so the
			// index counts as free.
			if(rs.next()){
				sIndexNo  = DataConvert.toString(rs.getString("IndexNo"));
				sUsed = DataConvert.toString(rs.getString("isUsed"));				
			}
			rs.getStatement().close();

			// Nothing has been written on this path, so auto-commit is restored without a commit.
			if(sUsed.equals("1")){
				Sqlca.getConnection().setAutoCommit(bOld);
				sReturn = "该保管索引已经被占用，请重新选择！";
			}else{
				//将新的索引号标识占用
				sSql = " update FILE_INDEX set isUsed = '1' where SerialNo = '"+sIndexSerialNo.replace("'", "''")+"' ";
				Sqlca.executeSQL(sSql);
				
				//将老的索引号标识未占用
				sSql = " update FILE_INDEX set isUsed = '0' where IndexNo = '"+sOldIndexNo+"' ";
				Sqlca.executeSQL(sSql);				
						
				//更新保管关系表
				sSql = " update ARCHIVES_RELATIVE set KeepingIndex = '"+sIndexNo+"' where SerialNo = '"+sSerialNo.replace("'", "''")+"' "+
				" and ObjectType = '"+sObjectType.replace("'", "''")+"' and ObjectNo = '"+sObjectNo.replace("'", "''")+"' ";				
				Sqlca.executeSQL(sSql);				
				// The three updates are committed together, so marking the new index, freeing the
				// old one and relinking the record take effect as one unit.
				Sqlca.commit();
				Sqlca.getConnection().setAutoCommit(bOld);
				sReturn = "保管索引更改成功！";
			}	
			
		}catch(Exception ex){
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(bOld);	
			ex.printStackTrace();
		}
			return sReturn;
		}
	
}
