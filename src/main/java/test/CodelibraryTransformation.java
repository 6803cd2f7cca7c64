/*
 * Fills the ATTRIBUTE6 column of AreaCode rows in code_library from a spreadsheet, by writing
 * update statements to a text file rather than running them. For each area entry with a
 * six-character SortNo, it builds the full place name from the entry and its ancestors. It then
 * scans the first sheet for rows whose column B equals that name. main must open the shared writer
 * before getProvinceName runs, because getExcelData writes through the static br.
 */
package test;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class CodelibraryTransformation {
	private static String sFile="D:/tmp/updatesqlcode.txt";
	
	private static File  outFile=null;
	private static FileOutputStream fos=null;
	private static OutputStreamWriter osw=null;
	/**
	 * Shared writer for the output file. It is set in main, written by getExcelData and flushed
	 * after each sheet scan.
	 */
	private static BufferedWriter br = null;

	
	
	public static Transaction getSqlca() throws Exception {
		Transaction Sqlca = null;
		String url = "jdbc:oracle:thin:@203.0.113.20:1525:d0dspm";
		String jdbc = "oracle.jdbc.driver.OracleDriver";
		String userid = "DSPMOPR";
		String pwd = "YOUR_DB_PASSWORD";
		Sqlca = ConnectionManager.getTransaction(url, jdbc, userid, pwd);
		return Sqlca;
	}
	
	
	public static void main(String[] args) throws Exception {
		String sourcePath ="D:/tmp/shizuishancode.xls";//初始化文件
		
		outFile = new File(sFile);
		if (!outFile.exists()) {
			outFile.createNewFile();//文件不存在，就进行文件创建
		}
		                                                                                        
		// The true flag opens the file in append mode, so each run adds its statements after
		// earlier content.
		fos = new FileOutputStream(sFile, true);//追加写入内容
		osw= new OutputStreamWriter(fos,"UTF-8");
		br = new BufferedWriter(osw);
		
		Transaction sqlcaPsd = getSqlca();
		getProvinceName(sqlcaPsd,sourcePath);
		System.out.println("---------转换完毕---------");
	}
	
	
	/**
	 * Reopens and rescans the whole workbook for every area entry. Each row whose column B matches
	 * sItemName yields one update setting ATTRIBUTE6 to that row's column A.
	 */
	public static void getExcelData(Transaction sqlcaPsd, String sourcePath, String itemNo, String sItemName)
			throws Exception {
		
		String sSql = "";
		String temp="";
		File excel=null;
		WorkbookSettings setting=new WorkbookSettings();
		setting.setEncoding("utf-8");//支持中文读取
		excel = new File(sourcePath);
		
		Workbook readwb= Workbook.getWorkbook(new FileInputStream(excel),setting);
		Sheet sheet=readwb.getSheet(0);//第一页
        // A1-style references count rows from 1, so i running from 1 to getRows inclusive covers
        // every row, the first row included.
        for(int i=1;i<=sheet.getRows();i++){
        	
        	if (sItemName.equals(getRelativeString(sheet, "B", i))) {

				// Example: column A "X" and itemNo "Y" give update code_library set ATTRIBUTE6='X'
				// where codeno='AreaCode' and itemno='Y'. Quotes inside either value are doubled
				// first.
				sSql = "update    code_library set  ATTRIBUTE6='" + escapeLiteral(getRelativeString(sheet, "A", i))
						+ "'   where  codeno= 'AreaCode'     and  itemno='" + escapeLiteral(itemNo) + "'";
				System.out.println(sSql + ";");
				// Each statement ends with ";", a carriage return, and then the platform line
				// separator.
				br.write(sSql + ";".trim());
				br.write("\r");
				br.newLine();//换行
			}
        	
        }
        br.flush();
	}
	
	/**
	 * Joins the column letter and row number into a cell reference, for example "B" and 5 give
	 * "B5", and returns that cell's text with surrounding blanks trimmed.
	 */
	private static String getRelativeString(Sheet sheet,String indexNo,int index){
		return sheet.getCell(indexNo+index).getContents().trim();
	}

	/**
	 * Doubling single quotes keeps a value inside its SQL string literal, so a'b becomes a''b. A
	 * null value passes through as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	

	public static void getProvinceName(Transaction sqlcaPsd, String sourcePath) throws Exception {
		String sItemNo="",sItemName = "",sSql_Code = "", sSortNo = "", sSortNo1 = "";
		sSql_Code = "select *  from Code_Library   where CodeNo='AreaCode'  and  ItemNo <>  '0'  order by ItemNo";

		ASResultSet ASRS_Code = sqlcaPsd.getASResultSet(sSql_Code);
		while (ASRS_Code.next()) {

			sSortNo = DataConvert.toString(ASRS_Code.getString("SortNo"));
			// Only SortNo values of exactly six characters pass. The two length-not-equal checks
			// already follow from the length-equals-six check.
			if ((sSortNo.length() != 2) && (sSortNo.length() != 4) && (sSortNo.length() == 6)) {
				sItemNo = DataConvert.toString(ASRS_Code.getString("ItemNo"));// 所属地代码ItemNo
				sItemName = getFamilyOrWorkProvincesNameByID(sqlcaPsd, sItemNo);// 所属地名称ItemName
				System.out.println("--------------sItemName-------------------=" + sItemName);
				getExcelData(sqlcaPsd,sourcePath, sItemNo, sItemName);
			}

		}
		ASRS_Code.close();
	}

	/**
	 * Builds a full place name from SortNo prefixes of the given item. A length of 2 gives an
	 * empty name. A length of 4 gives the parent name (first 2 characters) followed by the item's
	 * own name. Any other length gives the names for length-4 and length-2 prefixes and then its
	 * own; for example SortNo 440303 joins the names of 44, 4403 and 440303 in that order.
	 */
	public static String getFamilyOrWorkProvincesNameByID(Transaction sqlcaPsd, String FamilyOrWorkProvincesID)
			throws Exception {
		String sSql_SortNo = "select SortNo  from Code_Library   where CodeNo='AreaCode'   and ItemNo = '"
				+ escapeLiteral(FamilyOrWorkProvincesID) + "'";

		String SortNo = DataConvert.toString(sqlcaPsd.getString(sSql_SortNo));
		String sSortNoLiteral = escapeLiteral(SortNo);
		String tempstr = "";
		String tempstr1 = "";
		String tempstr2 = "";
		String ItemName = "";

		if (SortNo.length() == 2) {
			tempstr = "";
		} else if (SortNo.length() == 4) {
			tempstr1 = DataConvert
					.toString(sqlcaPsd.getString("select ItemName  from Code_Library where CodeNo='AreaCode' and SortNo ='"
							+ sSortNoLiteral + "'"));
			tempstr2 = DataConvert.toString(
					sqlcaPsd.getString("select ItemName  from CODE_LIBRARY   where CodeNo='AreaCode' and SortNo = substr('"+ sSortNoLiteral + "',1,length('" + sSortNoLiteral + "')-2)"));
			ItemName = tempstr2 + tempstr1;
		} else {
			tempstr = DataConvert
					.toString(sqlcaPsd.getString("select ItemName  from Code_Library where CodeNo='AreaCode' and SortNo ='"
							+ sSortNoLiteral + "'"));
			tempstr1 = DataConvert
					.toString(sqlcaPsd.getString("select ItemName  from CODE_LIBRARY   where CodeNo='AreaCode' and SortNo = substr('"
							+ sSortNoLiteral + "',1,length('" + sSortNoLiteral + "')-2)"));
			tempstr2 = DataConvert
					.toString(sqlcaPsd.getString("select ItemName  from CODE_LIBRARY   where CodeNo='AreaCode' and SortNo = substr('"
							+ sSortNoLiteral + "',1,length('" + sSortNoLiteral + "')-4)"));
			ItemName = tempstr2 + tempstr1 + tempstr;

		}
		return ItemName;
	}
}
