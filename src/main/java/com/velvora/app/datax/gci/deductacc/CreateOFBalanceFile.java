/*
 * Writes the balance reconciliation file for the deduct date. The detail query joins
 * Subject_Balance to org_info for that date and writes one pipe-delimited record of type "10" per
 * row. The totals query then writes one type "20" record with the row count, the date and the
 * debit and credit sums. execute relies on init to supply connection, deductDate and currentMonth.
 * It returns 1 at once on "skip"; otherwise it sets unitStatus to 1 on success or 2 on any
 * exception and calls clearResource in both cases.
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

public class CreateOFBalanceFile extends CommonExecuteUnit {

	/**
	 * Target directory: the FileUrl template after placeholder substitution, prefixed with NASUrl,
	 * built in CreateFile.
	 */
	private String sFileUrl;
	private String NASUrl;
	
	@Override
	public int execute(){
		try {
			// On skip it returns 1 without setting unitStatus or calling clearResource.
			if(init().equalsIgnoreCase("skip"))return 1;
			logger.info("\u751f\u6210OF\u5bf9\u8d26\u6587\u4ef6......");
			sFileUrl = this.getProperty("FileUrl");
			this.CreateFile();
			logger.info("\u751f\u6210OF\u5bf9\u8d26\u6587\u4ef6\u5b8c\u6210!");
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
	 * 生成OF对账文件
	 * 
	 * @throws ParseException 
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public void CreateFile() throws SQLException, IOException, ParseException{
		
		// Both queries take the deduct date as their only parameter and use the same inner join,
		// so balance rows with no matching org_info row are dropped from the details and the
		// totals alike; nvl turns null balances into 0.0.
		PreparedStatement pstmt = connection.prepareStatement(
				" select sb.Currency,sb.OrgID,sb.SubjectNo,nvl(sb.DebitBalance,0.0) as DebitBalance,nvl(sb.CreditBalance,0.0) as CreditBalance," +				
				" oi.MainFrameOrgID " +  
				" from Subject_Balance sb,org_info oi " +
				" where sb.OrgID = oi.OrgID and sb.OccurDate = ? ");
		PreparedStatement ps = connection.prepareStatement(
				" select count(*) as icount,nvl(sum(sb.DebitBalance),0.0) as OrgSumDebitBalance,nvl(sum(sb.CreditBalance),0.0) as OrgSumCreditBalance" +  
				"   from Subject_Balance sb,org_info oi " +
				" where sb.OrgID = oi.OrgID and sb.OccurDate = ?");
		NASUrl = ARE.getProperty("NASUrl");
		sFileUrl=this.getProperty("FileUrl");
		
		// Slashes are stripped, so a date of the form yyyy/MM/dd becomes yyyyMMdd for the path and
		// the file name.
		String sCurrentDate=StringFunction.replace(this.deductDate, "/",""); //本地日期
		String sCurrentMonth=StringFunction.replace(this.currentMonth, "/",""); //本月日期
		// FileUrl may contain {$CurrentDate} and {$CurrentMonth}; after substitution it is
		// prefixed with NASUrl, and because the file name is appended directly it must end with a
		// path separator.
		sFileUrl = StringFunction.replace(sFileUrl, "{$CurrentDate}", sCurrentDate);
		sFileUrl = StringFunction.replace(sFileUrl, "{$CurrentMonth}", sCurrentMonth);
		//创建目录
		sFileUrl = NASUrl + sFileUrl;
		File f=new File(sFileUrl);
		// mkdirs also creates missing parent directories; its result is not checked, so a failure
		// surfaces as an exception from FileWriter.
		if(!f.exists()){
			f.mkdirs();
		}
		
		// FileWriter truncates an existing file of the same name, so a rerun for the same day
		// rewrites it, and it uses the platform default charset.
		FileWriter fw = new FileWriter(sFileUrl+"A3_RCN_"+sCurrentDate+"_ALL.dat");

		pstmt.setString(1,this.deductDate);
		ResultSet rs = pstmt.executeQuery();
		StringBuffer sb=null;
		// Each detail line has 15 fields, each followed by "|": type, currency, mainframe org,
		// blank, subject, four blanks, debit, credit and four blanks; the blanks hold fixed column
		// positions.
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
			sb.append(rs.getString("DebitBalance")).append("|");
			sb.append(rs.getString("CreditBalance")).append("|");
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
		// count(*) without group by returns exactly one row, so exactly one total record is
		// written even with no details; the sums are then 0.0 through nvl, and no newline follows
		// it.
		while(rs.next()){				//合计
			sb=new StringBuffer();
			/*序号为20的会计分录*/
			sb.append("20").append("|");
			sb.append(rs.getInt("icount")).append("|");
			sb.append(sCurrentDate).append("|");
			sb.append(rs.getString("OrgSumDebitBalance")).append("|");
			sb.append(rs.getString("OrgSumCreditBalance")).append("|");
			fw.write(sb.toString());			
		}
		rs.close();
		// Closing the writer flushes its buffered output to the file.
		fw.close();		
		pstmt.close();
		ps.close();
	}
	
	
}
