/*
 * Reads the first sheet of an Excel workbook and rewrites, row by row, the customerspecialtype
 * list of the matching ind_info record. The constructor loads the sheet and the column mapping
 * from Batch_CodeMaping. RunExcelInsertDataIntoIndInfo then checks each data row against ind_info
 * and business_putout, edits the '@'-terminated type list and queues one batched update per
 * accepted row. Rejected rows become messages in errorArrayList instead of exceptions. The
 * constructor must run first, because it fills the sheet and the static COLUMN_ARR that the run
 * reads.
 */
package com.velvora.app.excel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;

public class CustomerSpecailTypeManageByExcel {
	/**
	 * Static, so all instances share the mapping loaded by the latest constructor; each row holds
	 * the Excel column letter at index 0 and the type code (SortNo) at index 1.
	 */
	public static String COLUMN_ARR[][] = {};
	Transaction Sqlca = null;
	ASResultSet rs = null;
	private Sheet sheet = null;
	private String FullPath = "";
	public static int iRowCount = 0;
	private int iStartCount = 2;
	/**
	 * Gets one message per rejected row and is never cleared, so a second run on the same instance
	 * returns the messages of both runs.
	 */
	public ArrayList<String> errorArrayList =new ArrayList<String>();
	
	
	
	/**
	 * 构造函数根据路径读取出EXCEL的数据,并传入交易
	 * @param fullpath 文件绝对路径
	 * @throws Exception 文件导入失败
	 */
	public CustomerSpecailTypeManageByExcel(String fullpath,Transaction Sqlca) throws Exception
	{
		this.Sqlca = Sqlca;
		this.FullPath = fullpath;
		
		InputStream is = null; //输入流
		try
		{
			is = new FileInputStream(FullPath);
			Workbook rwb = null; 
	        rwb = Workbook.getWorkbook(is); 
	        sheet = rwb.getSheet(0);
	        iRowCount = sheet.getRows();
	        is.close();
	        //取得对照表配置
	        COLUMN_ARR= this.getStringMatrix("select ExcelCol,SortNo from " + 
	        		"Batch_CodeMaping where TableName='ind_info' and Status = '1'  " +
	        		" and ColName is not null and ExcelCol is not null " +
	        		"and CheckScript is not null and Type is not null order by to_Number(SortNo) ");
		}catch(Exception e)
		{	       
			e.printStackTrace();
			// Any failure, whether reading the file or loading the mapping, surfaces as this
			// single message; the cause is only printed.
			throw new Exception("请检查EXCEL导入对照是否正确,请尝试重新上传Excel");
		}
		
	}
	/**
	 * Excel数据更新到ind_info表的客户特殊类型
	 * @return 错误信息列表
	 */
	public ArrayList<String> RunExcelInsertDataIntoIndInfo()  throws Exception
	{
		String sSerailNo = ""; 
		String sCertType = ""; 
		String sCertID = ""; 
		String sCustomerID = ""; 
		String sCustomerSpecialType = "";
		String sCustomerSpecialType1 = "";
		String Sql="update ind_info set customerspecialtype=? where " +
				"customerid = ? and certid = ? and certtype = ?";
		// Auto-commit is switched off and nothing here commits, so the queued updates take effect
		// only when the caller's transaction commits.
		Sqlca.conn.setAutoCommit(false);
		PreparedStatement statement = Sqlca.conn.prepareStatement(Sql);
		PreparedStatement psCustomerID = Sqlca.conn.prepareStatement(
				"select ii.customerid from ind_info ii where ii.certid=? and ii.certtype=?");
		PreparedStatement psSpecialType = Sqlca.conn.prepareStatement(
				"select ii.customerspecialtype from ind_info ii where ii.certid=? and ii.certtype=?");
		PreparedStatement psPutout = Sqlca.conn.prepareStatement(
				"select bp.customerid from business_putout bp where bp.serialno=?");
		
		
		//从第2行开始逐行处理,A列为空时结束
		rowLoop:
		for(int cols = 2; cols <= sheet.getRows(); cols++ ){
			sCertType = "";
			sCertID = "";
			sCustomerID = "";
			sCustomerSpecialType = "";
			sCustomerSpecialType1 = "";
			
			// A blank column A ends the whole import, so rows after the first empty serial number
			// are ignored; row 1 is never read as data.
			if("".equals(sheet.getCell("A" + cols).getContents().trim()))
				break;
			sSerailNo = DataConvert.toString(sheet.getCell("A" + cols).getContents().trim());
			sCertType = DataConvert.toString(sheet.getCell("B" + cols).getContents().trim());
			sCertID = DataConvert.toString(sheet.getCell("C" + cols).getContents().trim());
			
			if("".equals(sSerailNo) || "".equals(sCertType)|| "".equals(sCertID)){
				errorArrayList.add("Excel中单元格A" + cols+"、B" + cols +"、C" + cols+"的值不能为空");
				continue;
			}
			psCustomerID.setString(1, sCertID);
			psCustomerID.setString(2, sCertType);
			// getFirstString yields null when no ind_info row matches the certificate; the result
			// is later compared with the customer found through business_putout.
			sCustomerID = DataConvert.toString(getFirstString(psCustomerID));//根据excel中的证件号码和证件类型查找客户ID
			psSpecialType.setString(1, sCertID);
			psSpecialType.setString(2, sCertType);
			ResultSet rsType = psSpecialType.executeQuery();
			if (rsType.next()) {
				sCustomerSpecialType = DataConvert.toString(rsType.getString(1));//查询数据库中原有的类型
				rsType.close();
			}else{
				rsType.close();
				errorArrayList.add("Excel中第" + cols+"行记录在ind_info表中无该客户信息");
				continue;
			}
			
			//按对照表逐列处理特殊类型标识
			for(int i = 0;i < COLUMN_ARR.length;i++)
			{
				//获取Excel文件内容
				String sCell = sheet.getCell(COLUMN_ARR[i][0] + cols).getContents();
				//判断sCell是否为空,不为空,赋值给sCustomerSpecailType。
				if(!sCell.equals("")){
					//判断Excell中的值，是0或1，0为不是
					if (sCell.equals("0") || sCell.equals("1")) {
						//判断Excell中的值，是否为1，1为true
						if (sCell.equals("1")){
							//不包含，则拼接
							if(("@"+sCustomerSpecialType).indexOf("@"+COLUMN_ARR[i][1]+"@")<0){
								//拼接原来的特殊类型
								sCustomerSpecialType += COLUMN_ARR[i][1]+"@";
							}
						}//0：去掉该标识
						else if(("@"+sCustomerSpecialType).indexOf("@"+COLUMN_ARR[i][1]+"@")>=0){
							// Removal example: with "3@7@" stored and code "7", "@3@7@" has "@7@"
							// replaced by "@", giving "@3@", and substring(1) drops the added lead
							// to leave "3@". The leading "@" lets a code at the start match and
							// stops "7" matching inside "17@".
							sCustomerSpecialType = StringFunction.replace("@"+sCustomerSpecialType,"@"+COLUMN_ARR[i][1]+"@", "@").substring(1);
						}
					}else {
						errorArrayList.add("Excel中单元格"+COLUMN_ARR[i][0] + cols +"的值只能为0或者1");
						// An invalid flag rejects the whole row and discards the flags already
						// applied to it, since the update is only queued after every column
						// passes.
						continue rowLoop;
					}
				}
			}
			psPutout.setString(1, sSerailNo);
			// The loan serial number must lead to the same customer as the certificate, otherwise
			// the row is rejected.
			String sCustomerID1 = DataConvert.toString(getFirstString(psPutout));//根据借据号查找客户ID
			if(!"".equals(sCustomerID1)){
				if(sCustomerID.equals(sCustomerID1)){
					//执行批量
					statement.setString(1,sCustomerSpecialType);
					System.out.println("==================================="+sCustomerSpecialType);
					statement.setString(2, sCustomerID1);
					statement.setString(3, sCertID);
					statement.setString(4, sCertType);
					// Updates are only queued here and run together at executeBatch after the
					// loop.
					statement.addBatch();
					sCustomerSpecialType1 = "";
				}else{
					errorArrayList.add("Excel中第" + cols+"行记录在个贷系统中该笔借据号与证件号码不匹配");
					continue;
				}
			}else{
				errorArrayList.add("Excel中第" + cols+"行记录在个贷系统中该笔借据号在PA表中无法关联出客户ID");
				continue;
			}
		}
		//执行批量
		statement.executeBatch();
		//关闭语句
		statement.close();
		psCustomerID.close();
		psSpecialType.close();
		psPutout.close();
		return errorArrayList;
	}
	
	/**
	 * Runs the already-bound query and returns column 1 of the first row, or null if there is
	 * none; the result set is closed even when reading fails.
	 */
	private String getFirstString(PreparedStatement ps) throws Exception
	{
		ResultSet rsValue = ps.executeQuery();
		try {
			return rsValue.next() ? rsValue.getString(1) : null;
		} finally {
			rsValue.close();
		}
	}
	
	/**
	 * 按SQL查询结果返回二维字符串数组
	 * @param sql 查询语句
	 * @return 查询结果,最多999行、10列
	 * @throws Exception
	 */
	public String[][] getStringMatrix(String sql) throws Exception 
	{
		// R bounds the buffered rows and C the columns; on the first row, columns past C are
		// dropped by clamping j.
		int R = 1000;
		int C = 10;
		String[][] sTemp = new String[R][C];
		int i = 0, j = 0;
		
		String sReportItem = "",sRetureValue = "";
		
		ASResultSet rs2 = Sqlca.getASResultSet2(sql);
		j = rs2.getColumnCount();
		while (rs2.next()) 
		{
			// i is raised before the bound check, so reading stops once the counter reaches R.
			i = i + 1;
			sReportItem = "";
			sRetureValue = "";
			if (i >= R)
				break;
			for (int k = 0; k < j; k++) 
			{
				if (k >= C) 
				{
					j = C;
					break;
				}
				sReportItem = rs2.getString(k + 1);
				if (sReportItem == null)
					sReportItem = "";
				sTemp[i-1][k] =sReportItem;
			}
		} 
		rs2.getStatement().close();
		
		// Copies into an array sized to the rows read and the effective column count; for example,
		// a 2-column query returning 5 rows gives a 5x2 result.
		String[][] sReturn = new String[i][j];
		for (int s = 0; s < i; s++)
		{
			for (int k = 0; k < j; k++) 
			{
				sReturn[s][k] = sTemp[s][k];
			}
		} 

		return sReturn;
	}
	
	
	
}
