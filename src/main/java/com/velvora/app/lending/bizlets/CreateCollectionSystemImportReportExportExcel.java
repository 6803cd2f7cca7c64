/*
 * Exports rows of CollectionSystemImport_Report to an Excel sheet and then packs that sheet into a
 * zip file. run reads an optional entrust date and passes it to CreateXls. CreateXls writes a
 * header row and then one row per record, and returns the path of the .xls file. run hands that
 * path to CredteZip, which zips it into the same directory. The static sFilePath directory is
 * shared by both steps.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 催收系统导入清单报表导出Excel
 * 
 *
 */
public class CreateCollectionSystemImportReportExportExcel extends Bizlet {

	/**
	 * Both the .xls and the .zip files are created under this directory. It must already exist, or
	 * FileOutputStream throws before the export starts.
	 */
	public static String  sFilePath = "/wls/filesave/document/credit_xls/";
	
	/**
	 * Returns the zip path, or an empty string when zipping fails.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取参数(委托日期)
		String sDateStart = (String)this.getAttribute("DateStart");
		// An empty date makes CreateXls export every row instead of filtering by date.
		if(sDateStart==null) sDateStart = "";
	
		//导出结果
		String sResult = CreateXls(Sqlca,sDateStart);
		//生成ZIP文件
		return CredteZip(sResult);
	} 
	
	
	 /* 生成xls文件
         * */
	public static String CreateXls(Transaction Sqlca,String sDateStart) throws Exception {
		// k is the sheet row for the next record; row 0 holds the headers, so records start at row
		// 1.
		int k = 1;
		
		//设置文件名称
		String sXlsName = String.valueOf(System.currentTimeMillis())+".xls";
		// The file name is the current millisecond count plus ".xls".
		File file = new File(sFilePath+sXlsName);
		FileOutputStream fos = new FileOutputStream(file);
		
		// jxl keeps the cells in memory and writes them to fos only when write() is called at the
		// end.
		WritableWorkbook workbook = Workbook.createWorkbook(fos); // 建立excel文件   
		
		// 设置excel标题/名称    
		WritableSheet sheet = workbook.createSheet("催收系统导入清单报表", 0); 
		
		//设置字段行名
	    sheet.addCell(new Label(0,0,"序号"));
	    // Header columns 0 to 42 must stay aligned with the column numbers used for the data cells
	    // in the loop below.
	    sheet.addCell(new Label(1,0,"委托日期"));
	    sheet.addCell(new Label(2,0,"帐单期别"));
	    sheet.addCell(new Label(3,0,"地区"));
	    sheet.addCell(new Label(4,0,"更新日期"));
	    sheet.addCell(new Label(5,0,"案件编号"));
	    sheet.addCell(new Label(6,0,"出账编号"));
	    sheet.addCell(new Label(7,0,"产品码"));
	    sheet.addCell(new Label(8,0,"姓名"));
	    sheet.addCell(new Label(9,0,"到期日期"));
	    sheet.addCell(new Label(10,0,"放款利率"));
	    sheet.addCell(new Label(11,0,"放款日期"));
	    sheet.addCell(new Label(12,0,"身份证号"));
	    sheet.addCell(new Label(13,0,"性别"));
	    sheet.addCell(new Label(14,0,"放款金额"));
	    sheet.addCell(new Label(15,0,"每期摊还"));
	    sheet.addCell(new Label(16,0,"逾期天数"));
	    sheet.addCell(new Label(17,0,"贷款余额"));
	    sheet.addCell(new Label(18,0,"正常余额"));
	    sheet.addCell(new Label(19,0,"委托金额"));
	    sheet.addCell(new Label(20,0,"逾期余额"));
	    sheet.addCell(new Label(21,0,"逾期利息"));
	    sheet.addCell(new Label(22,0,"本金罚息"));
	    sheet.addCell(new Label(23,0,"利息罚息"));
	    sheet.addCell(new Label(24,0,"逾期管理费"));
	    sheet.addCell(new Label(25,0,"合作银行"));
	    sheet.addCell(new Label(26,0,"帐号"));
	    sheet.addCell(new Label(27,0,"还款银行"));
	    sheet.addCell(new Label(28,0,"还款账户名"));
	    sheet.addCell(new Label(29,0,"客户经理姓名"));
	    sheet.addCell(new Label(30,0,"客户经理手机"));
	    sheet.addCell(new Label(31,0,"居住地址"));
	    sheet.addCell(new Label(32,0,"手机号码"));
	    sheet.addCell(new Label(33,0,"家庭电话"));
	    sheet.addCell(new Label(34,0,"单位名称"));
	    sheet.addCell(new Label(35,0,"单位地址"));
	    sheet.addCell(new Label(36,0,"单位电话"));
	    sheet.addCell(new Label(37,0,"密切联系人姓名"));
	    sheet.addCell(new Label(38,0,"密切联系人关系"));
	    sheet.addCell(new Label(39,0,"密切联系人手机"));
	    sheet.addCell(new Label(40,0,"紧急联系人姓名"));
	    sheet.addCell(new Label(41,0,"紧急联系人关系"));
	    sheet.addCell(new Label(42,0,"紧急联系人手机"));

	    //获取相关委托日期的数据列表
	    String sSql = "";
	    // An empty date selects all rows. Otherwise the filter is an exact match on ENTRUSTDATE,
	    // with quotes doubled so that O'B becomes O''B. Both queries are ordered by SERIALNO,
	    // which sets the row order in the sheet.
	    if(sDateStart.equals("")){
            //委托日期为空，获得全部数据
            sSql = "select * from CollectionSystemImport_Report order  by   SERIALNO";
        }else{
            //获得相应委托日期的数据（单引号转义，防止SQL注入）
            sSql ="select * from CollectionSystemImport_Report where ENTRUSTDATE='"+sDateStart.replace("'", "''")+"'"+" "+" order  by   SERIALNO";
        }
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			// For each record, five extra single-value queries, keyed by its SERIALNO, turn stored
			// codes into display names through the database functions getItemName, getBusinessName
			// and getorgname. DataConvert.toString is applied to each result.
			String sFamilyRelationship = DataConvert.toString(Sqlca.getString("select getItemName('RelationShip',FAMILYRELATIONSHIP) from CollectionSystemImport_Report   where serialno='"+rs.getString("SERIALNO")+"'"));
	        String sNoFamilyRelationship = DataConvert.toString(Sqlca.getString("select getItemName('NoFamilyRelationship',NOFAMILYRELATIONSHIP) from CollectionSystemImport_Report  where serialno='"+rs.getString("SERIALNO")+"'"));
	        String sSex = DataConvert.toString(Sqlca.getString("select getItemName('Sex',SEX) from CollectionSystemImport_Report   where  serialno='"+rs.getString("SERIALNO")+"'"));
	        String sProductName = DataConvert.toString(Sqlca.getString("select getBusinessName(PRODUCTCODE) from CollectionSystemImport_Report   where  serialno='"+rs.getString("SERIALNO")+"'"));
	        String sOrgName = DataConvert.toString(Sqlca.getString("select getorgname(ORGNAME) from CollectionSystemImport_Report   where  serialno='"+rs.getString("SERIALNO")+"'"));
			// Column 0 takes INDEXNO from the table, not the row counter k.
			sheet.addCell(new Label(0,k,rs.getString("INDEXNO")));
			sheet.addCell(new Label(1,k,rs.getString("ENTRUSTDATE")));
			sheet.addCell(new Label(2,k,rs.getString("BILLSDATE")));
			// Column 3 gets the name looked up from ORGNAME, not the raw column value.
			sheet.addCell(new Label(3,k,sOrgName));
			sheet.addCell(new Label(4,k,rs.getString("UPDATEDATE")));
			sheet.addCell(new Label(5,k,rs.getString("SBASERIALNO")));
			sheet.addCell(new Label(6,k,rs.getString("PUTOUTNO")));
			sheet.addCell(new Label(7,k,sProductName));
			sheet.addCell(new Label(8,k,rs.getString("CUSTOMERNAME")));
			sheet.addCell(new Label(9,k,rs.getString("MATURITYDATE")));
			sheet.addCell(new Label(10,k,rs.getString("BUSINESSRATE")));
			sheet.addCell(new Label(11,k,rs.getString("PUTOUTDATE")));
			sheet.addCell(new Label(12,k,rs.getString("CERTID")));
			sheet.addCell(new Label(13,k,sSex));
			sheet.addCell(new Label(14,k,rs.getString("BUSINESSSUM")));
			sheet.addCell(new Label(15,k,rs.getString("MEIQITANHUANSUM")));
			sheet.addCell(new Label(16,k,rs.getString("PAYDAYS")));
			sheet.addCell(new Label(17,k,rs.getString("LOANBALANCE")));
			sheet.addCell(new Label(18,k,rs.getString("NORMALBALANCE")));
			sheet.addCell(new Label(19,k,rs.getString("ENTRUSTSUM")));
			sheet.addCell(new Label(20,k,rs.getString("OVERBALANCE")));
			sheet.addCell(new Label(21,k,rs.getString("OVERDUEINTEREST")));
			sheet.addCell(new Label(22,k,rs.getString("PRINCIPALPENALTY")));
			sheet.addCell(new Label(23,k,rs.getString("INTERESTPENALTY")));
			sheet.addCell(new Label(24,k,rs.getString("LATEMANAGEMENTFEE")));
			sheet.addCell(new Label(25,k,rs.getString("PARTNERNAME")));
			sheet.addCell(new Label(26,k,rs.getString("REPAYMENTACCOUNT")));
			sheet.addCell(new Label(27,k,rs.getString("ACCOUNTLINE")));
			sheet.addCell(new Label(28,k,rs.getString("ACCOUNTNAME")));
			sheet.addCell(new Label(29,k,rs.getString("OPERATEUSERNAME")));
			sheet.addCell(new Label(30,k,rs.getString("SALEPHONE")));
			sheet.addCell(new Label(31,k,rs.getString("FAMILYADD")));
			sheet.addCell(new Label(32,k,rs.getString("MOBILETELEPHONE")));
			sheet.addCell(new Label(33,k,rs.getString("FAMILYTEL")));
			sheet.addCell(new Label(34,k,rs.getString("WORKCORP")));
			sheet.addCell(new Label(35,k,rs.getString("WORKADD")));
			sheet.addCell(new Label(36,k,rs.getString("WORKTEL")));
			sheet.addCell(new Label(37,k,rs.getString("FAMILYNAME")));
			sheet.addCell(new Label(38,k,sFamilyRelationship));
			sheet.addCell(new Label(39,k,rs.getString("FAMILYMOBILETELEPHONE")));
			sheet.addCell(new Label(40,k,rs.getString("NOFAMILYNAME")));
			sheet.addCell(new Label(41,k,sNoFamilyRelationship));
			sheet.addCell(new Label(42,k,rs.getString("NOFAMILYMOBILETELEPHONE")));
			// Each record moves the output down one row.
			k++;
		}
		rs.close();
		
		// Write must come before close, or the buffered cells are never stored; the stream is
		// closed only after the workbook.
		workbook.write(); // 写二进制   
		workbook.close();   
		fos.close();
		// The full file path returned here is what run passes to CredteZip.
		return sFilePath+sXlsName;
		
	}
	
	//去掉日期中月、日的前导零
	public static String DateProcessing(String args){
		// Null input returns an empty string, and empty input stays empty.
		String sDate = "";
		if(args==null) return sDate;
		if(!args.equals("")){
			sDate = args;
			// These expect a slash-separated value with two-digit month and day fields. They take
			// the first character after the first slash (the month) and the first character after
			// the last slash (the day).
			String sMonthFirstDigit = args.substring(args.indexOf("/")+1, args.indexOf("/")+2);
			String sDayFirstDigit = args.substring(args.lastIndexOf("/")+1, args.lastIndexOf("/")+2);
			if(sMonthFirstDigit.equals("0")){
				// For A/05/07 the last slash is at index 4, so this joins "A/" with args from
				// index 3, "5/07", giving A/5/07.
				sDate = args.substring(0,args.indexOf("/")+1).concat(args.substring(args.lastIndexOf("/")-1));
			}
			if(sDayFirstDigit.equals("0")){
				// The prefix is cut from the possibly shortened sDate, while the tail after the
				// day's zero comes from args. Continuing the example, "A/5/" plus "7" gives A/5/7.
				sDate = sDate.substring(0,sDate.lastIndexOf("/")+1).concat(args.substring(args.lastIndexOf("/")+2));
			}
		}
		return sDate;
	}
	
	//生成ZIP文件
    public static String CredteZip(String args){
        String zipFile = "";
        // The zip gets its own millisecond-based name, separate from the .xls name.
        String sFileName = String.valueOf(System.currentTimeMillis());
        FileToZip ftz = new FileToZip();
        // The static fileToZip call reports success as a boolean. The ftz instance only appears in
        // the log text.
        if(FileToZip.fileToZip(args, sFilePath, sFileName)){
            ARE.getLog().warn(args+"======"+ftz);
            // The returned path is sFilePath, a slash, the generated name and ".zip".
            zipFile = sFilePath+"/"+sFileName+".zip";
        }else{
            ARE.getLog().warn("生成失败");
        }
        // An empty result tells run's caller that no zip was produced.
        return zipFile;
    }
}
