/*
 * Generates file index numbers for a range of cabinets and, within each cabinet, a range of file
 * sequence numbers, inserting a FILE_INDEX row for each number not yet stored. Each number joins
 * the org number, the location number, a six-digit cabinet number and a four-digit sequence
 * number. Auto-commit is off while rows are written, and they are committed cabinet by cabinet. A
 * failure inside the loop rolls back the current cabinet and makes the method return "false"
 * instead of throwing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

public class BatchInsertFileIndex extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//输入参数
		String orgNo = (String)this.getAttribute("OrgNo");
		if(orgNo==null) orgNo="";
		String LocationNo = (String)this.getAttribute("LocationNo");
		if(LocationNo==null) LocationNo="";
		String BeginCabinetNo = (String)this.getAttribute("BeginCabinetNo");//开始箱号
		if(BeginCabinetNo==null) BeginCabinetNo="";
		String EndCabinetNo = (String)this.getAttribute("EndCabinetNo");//结束箱号
		if(EndCabinetNo==null) EndCabinetNo="";
		String BeginSequenceNo = (String)this.getAttribute("BeginSequenceNo");//开始文件顺序号
		if(BeginSequenceNo==null) BeginSequenceNo="";
		String EndSequenceNo = (String)this.getAttribute("EndSequenceNo");//结束文件顺序号
		if(EndSequenceNo==null) EndSequenceNo="";
		String FileType = (String)this.getAttribute("FileType");
		if(FileType==null) FileType="";
		String UserID = (String)this.getAttribute("UserID");
		if(UserID==null) UserID="";
		String OrgID = (String)this.getAttribute("OrgID");
		if(OrgID==null) OrgID="";
		
		//返回值
		String sRet = "true";
		String serialNo =null;
		String nowDate=StringFunction.getToday();
		// Both formats pad with leading zeros and drop grouping. Cabinet 42 formats as "000,042"
		// and becomes "000042" once commas are removed; past six digits the high-order digits are
		// cut off.
		NumberFormat CabinetNumFormat = NumberFormat.getInstance();//保留6位箱号 不够前面补零
		CabinetNumFormat.setMaximumFractionDigits(0);
		CabinetNumFormat.setMinimumFractionDigits(0);
		CabinetNumFormat.setMaximumIntegerDigits(6);
		CabinetNumFormat.setMinimumIntegerDigits(6);
		NumberFormat SequenceNumFormat = NumberFormat.getInstance();//保留4位文件顺序号 不够前面补零
		SequenceNumFormat.setMaximumFractionDigits(0);
		SequenceNumFormat.setMinimumFractionDigits(0);
		SequenceNumFormat.setMaximumIntegerDigits(4);
		SequenceNumFormat.setMinimumIntegerDigits(4);
		// A missing number is already "" here, so Integer.valueOf throws before the transaction
		// starts and the caller gets an exception, not "false".
		int iBeginCabinetNo =Integer.valueOf(BeginCabinetNo);
		int iEndCabinetNo =Integer.valueOf(EndCabinetNo);
		int iBeginSequenceNo =Integer.valueOf(BeginSequenceNo);
		int iEndSequenceNo =Integer.valueOf(EndSequenceNo);
		boolean isAutoCommit=Sqlca.conn.getAutoCommit();//记录conn原有的提交标志
		try  {	
			Sqlca.conn.setAutoCommit(false);
			// Begin numbers are exclusive and end numbers inclusive. Begin cabinet 5, end 7, begin
			// sequence 0 and end 3 give cabinets 6 and 7 with sequences 1 to 3 each, six numbers
			// in all.
			for(int i=iBeginCabinetNo+1;i<=iEndCabinetNo;i++){
				for(int j=iBeginSequenceNo+1;j<=iEndSequenceNo;j++){
					String sCabinetNo = CabinetNumFormat.format(i).replace(",", "");
					String sSequenceNo = SequenceNumFormat.format(j).replace(",", "");
					// For example, org "01", location "A", cabinet 6 and sequence 2 give
					// "01A0000060002".
					String indexNo = orgNo+LocationNo+sCabinetNo+sSequenceNo;
					PreparedStatement psIndex = Sqlca.conn.prepareStatement(" select IndexNo from FILE_INDEX where IndexNo = ? ");
					psIndex.setString(1, indexNo);
					ResultSet rs=psIndex.executeQuery();
					// An existing index number is left as it is, so rerunning the same range
					// inserts nothing twice.
					if(rs.next()){//如果记录存在 
						rs.getStatement().close();//则不再插入
					}else{
						rs.getStatement().close();
						serialNo =DBFunction.getSerialNo("FILE_INDEX", "SerialNo","", Sqlca);
						PreparedStatement psInsert = Sqlca.conn.prepareStatement(" insert into FILE_INDEX(SerialNo,IndexNo,OrgNo,LocationNo,CabinetNo,FileType,SequenceNo,IsUsed,InputDate,UpdateDate,InputUser,InputOrg)" +
										 "  values(?,?,?,?,?,?,?,'0',?,?,?,?) ");
						psInsert.setString(1, serialNo);
						psInsert.setString(2, indexNo);
						psInsert.setString(3, orgNo);
						psInsert.setString(4, LocationNo);
						psInsert.setString(5, sCabinetNo);
						psInsert.setString(6, FileType);
						psInsert.setString(7, sSequenceNo);
						psInsert.setString(8, nowDate);
						psInsert.setString(9, nowDate);
						psInsert.setString(10, UserID);
						psInsert.setString(11, OrgID);
						psInsert.executeUpdate();
						psInsert.close();
					}
				}
				// Because each cabinet is committed when its inner loop ends, a later failure
				// rolls back only the cabinet in progress.
				Sqlca.conn.commit();
			}
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(isAutoCommit);//恢复conn原有的提交标志
		} catch (Exception e) {
			Sqlca.conn.rollback();
			sRet = "false";
		}
		return sRet;
	}
	
}
