/*
 * Creates FILE_INDEX rows for a grid of cabinet and sequence numbers under one organisation and
 * location, skipping index numbers that already exist. Each index number joins the org number, the
 * location number, a six-digit cabinet number and a four-digit sequence number. The work runs with
 * autocommit off and is committed after each cabinet. Any exception inside the loop rolls back
 * what is still uncommitted and makes run return 'false' instead of 'true'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

/**
* 文件索引表插入/更新业务方法
*/
public class BatchInsertFileIndex extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sOrgNo = (String)getAttribute("OrgNo");//所属机构
		if(sOrgNo == null) sOrgNo = "";
		String sLocationNo = (String)getAttribute("LocationNo");//柜位编号
		if(sLocationNo == null) sLocationNo = "";
		String sBeginCabinetNo = (String)getAttribute("BeginCabinetNo");//起始柜号
		if(sBeginCabinetNo == null) sBeginCabinetNo = "";
		String sEndCabinetNo = (String)getAttribute("EndCabinetNo");//结束柜号
		if(sEndCabinetNo == null) sEndCabinetNo = "";
		String sBeginSequenceNo = (String)getAttribute("BeginSequenceNo");//起始次序号
		if(sBeginSequenceNo == null) sBeginSequenceNo = "";
		String sEndSequenceNo = (String)getAttribute("EndSequenceNo");//结束次序号
		if(sEndSequenceNo == null) sEndSequenceNo = "";
		String sFileType = (String)getAttribute("FileType");//档案类型
		if(sFileType == null) sFileType = "";
		String sUserID = (String)getAttribute("UserID");//登陆用户
		if(sUserID == null) sUserID = "";
		String sOrgID = (String)getAttribute("OrgID");//登陆机构
		if(sOrgID == null) sOrgID = "";
		
		//定义变量
		String sSql = "",sSerialNo = "";//流水号
		ASResultSet rs = null;
		String sReturn = "true";//true：执行成功 false：执行失败
		String sCurDate = StringFunction.getToday();
		// Both formatters pad to an exact width and drop any higher digits: six digits for
		// cabinets and four for sequences. Removing commas strips grouping separators, so 12
		// becomes '000012' and '0012'.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumIntegerDigits(6);
		nf.setMinimumIntegerDigits(6);
		
		NumberFormat nf0 = NumberFormat.getInstance();
		nf0.setMaximumFractionDigits(0);
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumIntegerDigits(4);
		nf0.setMinimumIntegerDigits(4);
		
		// A missing bound has already become an empty string, and Integer.valueOf throws on it.
		// This happens before the try block, so run throws instead of returning 'false'.
		int dBeginCabinetNo = Integer.valueOf(sBeginCabinetNo);
		int dEndCabinetNo = Integer.valueOf(sEndCabinetNo);
		int dBeginSequenceNo = Integer.valueOf(sBeginSequenceNo);
		int dEndSequenceNo = Integer.valueOf(sEndSequenceNo);
		
		String sIndexNo = "";
		String sCabinetNo = "";
		String sSequenceNo = "";
		
		// The caller's autocommit setting is saved here and restored only after both commits
		// succeed.
		boolean bOld = Sqlca.getConnection().getAutoCommit();
		PreparedStatement psSelect = null;
		PreparedStatement psInsert = null;
		try
		{
			Sqlca.getConnection().setAutoCommit(false);
			psSelect = Sqlca.getConnection().prepareStatement(" select IndexNo from FILE_INDEX where IndexNo = ? ");
			psInsert = Sqlca.getConnection().prepareStatement(" insert into FILE_INDEX"
				+ "(SerialNo,IndexNo,OrgNo,LocationNo,CabinetNo,FileType,SequenceNo,IsUsed,InputDate,UpdateDate,InputUser,InputOrg) "
				+ " values(?,?,?,?,?,?,?,'0',?,?,?,?) ");
			
			// Both ranges skip their begin value: begin 0 and end 3 produce cabinets 1, 2 and 3.
			for(int i=(dBeginCabinetNo+1);i<=dEndCabinetNo;i++)
			{
				for(int j=(dBeginSequenceNo+1);j<=dEndSequenceNo;j++)
				{
					sCabinetNo = nf.format(i).replace(",", "");
					sSequenceNo = nf0.format(j).replace(",", "");
					// Example: org '01', location 'A', cabinet 5 and sequence 12 give
					// '01A0000050012'.
					sIndexNo = sOrgNo + sLocationNo + sCabinetNo + sSequenceNo;
					//开始执行检测
					psSelect.setString(1, sIndexNo);//检查是否存在
					// Because of this existence check, rerunning the same range inserts nothing
					// new.
					ResultSet rsIndex = psSelect.executeQuery();
					boolean bExists = rsIndex.next();
					rsIndex.close();
					if(!bExists)
					{
						// A serial number is drawn only for rows that are actually inserted.
						sSerialNo = DBKeyHelp.getSerialNo("FILE_INDEX","SerialNo","",Sqlca);
						//执行插入
						psInsert.setString(1, sSerialNo);
						psInsert.setString(2, sIndexNo);
						psInsert.setString(3, sOrgNo);
						psInsert.setString(4, sLocationNo);
						psInsert.setString(5, sCabinetNo);
						psInsert.setString(6, sFileType);
						psInsert.setString(7, sSequenceNo);
						psInsert.setString(8, sCurDate);
						psInsert.setString(9, sCurDate);
						psInsert.setString(10, sUserID);
						psInsert.setString(11, sOrgID);
						psInsert.executeUpdate();
					}
				}
				// Committing after each cabinet means a later failure rolls back only the inserts
				// for the current cabinet.
				Sqlca.commit();
			}
			Sqlca.commit();//最后再提交一次
			Sqlca.getConnection().setAutoCommit(bOld);
		}
		catch(Exception ex){Sqlca.rollback();sReturn = "false";}
		finally
		{
			if(psSelect != null) psSelect.close();
			if(psInsert != null) psInsert.close();
		}
		
		return sReturn;
	}
}
