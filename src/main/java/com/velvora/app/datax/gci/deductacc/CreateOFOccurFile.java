/*
 * Writes the accounting occurrence file for the deduct date, using the same two-record layout as
 * the balance file but drawn from Subject_OccurAmt. The detail query joins each occurrence row to
 * org_info and writes a "10" record per row. The totals query writes one "20" record with the
 * count and the debit and credit sums. execute returns 1 on "skip" from init; otherwise it sets
 * unitStatus to 1 on success or 2 on any exception, calling clearResource either way.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

public class CreateOFOccurFile extends CommonExecuteUnit {

	/**
	 * Target directory, built in CreateFile from the FileUrl template and NASUrl.
	 */
	private String sFileUrl;
	private String NASUrl;
	
	@Override
	public int execute(){
		try {
			// Skip returns 1 before unitStatus is set or resources are cleared.
			if(init().equalsIgnoreCase("skip"))return 1;
			logger.info("\u751f\u6210OF\u6838\u7b97\u6587\u4ef6......");
			this.CreateFile();
			logger.info("\u751f\u6210OF\u6838\u7b97\u6587\u4ef6\u5b8c\u6210\uff01");
			unitStatus = 1;	//执行成功
			this.clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2; //执行异常
			this.clearResource();
		}
		
		return unitStatus;
	}
	
	/**
	 * 生成OF核算文件
	 * 
	 * @throws ParseException 
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public void CreateFile() throws SQLException, IOException, ParseException{
		
		// The inner join drops occurrence rows without a matching org_info row in both queries, so
		// the total count matches the detail lines; nvl maps null amounts to 0.0.
		PreparedStatement pstmt = connection.prepareStatement(
				" select so.Currency,oi.OrgID,so.SubjectNo,nvl(so.DebitAmt,0.0) as DebitAmt,nvl(so.CreditAmt,0.0) as CreditAmt," +				
				" oi.MainFrameOrgID " +  
				" from Subject_OccurAmt so,org_info oi " +
				" where so.orgid = oi.OrgID " +
				" and so.OccurDate = ? ");
		PreparedStatement ps = connection.prepareStatement(
				"select count(*) as icount,nvl(sum(so.DebitAmt),0.0) as OrgSumDebitAmt,nvl(sum(so.CreditAmt),0.0) as OrgSumCreditAmt" +  
				"  from Subject_OccurAmt so,org_info oi " +
				" where so.orgid = oi.OrgID " +
				" and so.OccurDate = ? ");
		NASUrl = ARE.getProperty("NASUrl");
		sFileUrl=this.getProperty("FileUrl");
		
		String sCurrentDate=StringFunction.replace(this.deductDate, "/",""); //本地日期
		String sCurrentMonth=StringFunction.replace(this.currentMonth, "/",""); //本月日期
		// The placeholders {$CurrentDate} and {$CurrentMonth} are replaced with slash-free values;
		// because the file name is appended directly, FileUrl must end with a separator.
		sFileUrl = StringFunction.replace(sFileUrl, "{$CurrentDate}", sCurrentDate);
		sFileUrl = StringFunction.replace(sFileUrl, "{$CurrentMonth}", sCurrentMonth);
		//创建目录
		sFileUrl = NASUrl + sFileUrl;
		File f=new File(sFileUrl);
		// mkdirs builds any missing parents; an unchecked failure shows up later as a FileWriter
		// exception.
		if(!f.exists()){
			f.mkdirs();
		}
		
		// An existing file with this name is truncated, so a rerun for the same date replaces it.
		FileWriter fw = new FileWriter(sFileUrl+"A3_ADD_"+sCurrentDate+"_ALL.dat");

		pstmt.setString(1,this.deductDate);
		ResultSet rs = pstmt.executeQuery();
		StringBuffer sb=null;
		// Fields keep fixed positions: type, currency, mainframe org, blank, subject, four blanks,
		// debit, credit, four blanks, each ending in "|".
		while(rs.next()){				//明细
			sb=new StringBuffer();
			/*序号为10的会计分录*/
			sb.append("10").append("|");
			sb.append(rs.getString("Currency")).append("|");
			sb.append(rs.getString("MainFrameOrgID")).append("|");
			sb.append("").append("|");
			sb.append(rs.getString("SubjectNo")).append("|");
			sb.append("").append("|");
			sb.append("").append("|");
			sb.append("").append("|");
			sb.append("").append("|");
			sb.append(rs.getString("DebitAmt")).append("|");
			sb.append(rs.getString("CreditAmt")).append("|");
			sb.append("").append("|");
			sb.append("").append("|");
			sb.append("").append("|");
			sb.append("").append("|");
			sb.append("\n");
			
			fw.write(sb.toString());
		}
		rs.close();
		
		ps.setString(1,this.deductDate);
		rs = ps.executeQuery();
		// An aggregate without group by yields one row, so a single total line is always written,
		// with 0.0 sums when there are no details and no trailing newline.
		while(rs.next()){				//合计
			sb=new StringBuffer();
			/*序号为20的会计分录*/
			sb.append("20").append("|");
			sb.append(rs.getInt("icount")).append("|");
			sb.append(sCurrentDate).append("|");
			sb.append(rs.getString("OrgSumDebitAmt")).append("|");
			sb.append(rs.getString("OrgSumCreditAmt")).append("|");
			fw.write(sb.toString());			
		}
		rs.close();
		// Closing the writer flushes the buffered records to disk.
		fw.close();		
		pstmt.close();
		ps.close();
	}
}
