/*
 * Moves an archive record's keeping index to a new FILE_INDEX entry as a single unit of work. It
 * reads the record's current KeepingIndex from ARCHIVES_RELATIVE and the chosen entry's IndexNo
 * and isUsed flag. If the entry is already in use, it returns a refusal and writes nothing.
 * Otherwise it marks the new entry used, frees the old one by index number, points the record at
 * the new number and commits.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

public class SetIndexNo extends Bizlet{

	/**
	 * Returns an open result set that the caller must close via getStatement().close().
	 */
	private static ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for(int i=0;i<params.length;i++)
		{
			ps.setString(i+1, params[i]);
		}
		return ps.executeQuery();
	}

	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception
	{
		ResultSet rs = query(Sqlca, sql, params);
		try
		{
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			rs.getStatement().close();
		}
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try
		{
			for(int i=0;i<params.length;i++)
			{
				ps.setString(i+1, params[i]);
			}
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception{
//		参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		if(sSerialNo==null) sSerialNo = "";
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		if(sObjectType==null) sObjectType = "";
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		if(sObjectNo==null) sObjectNo = "";
		String sOrgID = (String)this.getAttribute("OrgID");//组织机构
		if(sOrgID==null) sOrgID = "";
		String sFileType = (String)this.getAttribute("FileType");//档案组件
		if(sFileType==null) sFileType = "";
		String sIndexSerialNo = (String)this.getAttribute("IndexSerialNo");//流水号SerialNo
		if(sIndexSerialNo==null) sIndexSerialNo = "";
		
//		变量
		String sIndexNo = "";//保管索引号
		String sIsUsed = "";//是否被使用过
		String sResult = "";//返回结果
		boolean autoCommit = true;
		
		NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumIntegerDigits(4);
        formatter.setMinimumIntegerDigits(4);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(0);//去掉小数点部分

        try{
        	// The caller's auto-commit mode is saved so each exit path (refusal, commit or
        	// failure) can put it back after the updates run under manual commit.
        	autoCommit = Sqlca.conn.getAutoCommit();//保存最初的自动提交模式，以后资源释放时须恢复。
        	Sqlca.conn.setAutoCommit(false);
        	
//        	查询原先保管索引
        	String sOriginIdxNo = queryString(Sqlca, " select KeepingIndex from ARCHIVES_RELATIVE where SerialNo = ? and ObjectType = ? and ObjectNo = ? ", sSerialNo, sObjectType, sObjectNo);
        	
//	        查询保管索引
	        ResultSet rs = query(Sqlca, " select IndexNo,isUsed from FILE_INDEX where SerialNo = ? ", sIndexSerialNo);
			if(rs.next()){
				sIndexNo = DataConvert.toString(rs.getString("IndexNo"));//保管索引号
				sIsUsed = DataConvert.toString(rs.getString("isUsed"));//是否被使用过
			}
			rs.getStatement().close();
			
			// An isUsed of "1" refuses the change; the connection is only reset to its saved mode,
			// since nothing has been written.
			if(sIsUsed.equals("1")){
				Sqlca.conn.setAutoCommit(autoCommit);
				sResult = "该保管索引已经被占用，请重新选择！";
			}else{
//				更新保管索引号状态
				executeUpdate(Sqlca, " update FILE_INDEX set isUsed = '1' where SerialNo = ? ", sIndexSerialNo);
                
				executeUpdate(Sqlca, " update FILE_INDEX set isUsed = '0' where IndexNo = ? ", sOriginIdxNo);
				
				executeUpdate(Sqlca, " update ARCHIVES_RELATIVE set KeepingIndex = ? where SerialNo = ? and ObjectType = ? and ObjectNo = ? ", sIndexNo, sSerialNo, sObjectType, sObjectNo);
								
				Sqlca.conn.commit();
				
				Sqlca.conn.setAutoCommit(autoCommit);
				
				sResult = "保管索引更改成功！";
			}
        }catch(Exception e){
        	// On failure the updates are rolled back, and because sResult is still empty the
        	// caller receives an empty string rather than a message.
        	Sqlca.conn.rollback();
        	Sqlca.conn.setAutoCommit(autoCommit);
        	e.printStackTrace();
        }//end try-catch		

       return sResult;
    
	}

}
