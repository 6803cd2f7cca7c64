/*
 * Loads a spreadsheet of refusal records into refuse_list and replaces everything the table held.
 * Analysis reads the rows through ExcelAnalysisTool as maps from column index to cell text, checks
 * columns 0 to 5 of each row in order, and inserts the row with a new serial number. The delete
 * and the inserts share one transaction, so a single bad row leaves the table as it was before the
 * call.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DaShuLoanListAnalysis {
	
	public void Analysis(String fileName, Transaction Sqlca, String inputDate, String orgID) throws Exception{
		ExcelAnalysisTool excelAnalysisTool = new ExcelAnalysisTool();
    	List<Map<Integer, String>> result = null;
    	String dataDate = "";
    	String source = "";
    	String customerName = "";
    	String certID = "";
    	String putOutDate = "";
    	String refuseFlag = "";
    	// Only lowercase "xls" and "xlsx" are read; any other suffix is rejected.
    	String fileSuffix= fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    	System.out.println("----------获取后缀名 -------------="+fileSuffix);
    	if("xls".equals(fileSuffix)){
    		result = (List) excelAnalysisTool.readExcel2003(fileName, false);
    	}else if("xlsx".equals(fileSuffix)){
    		result = (List) excelAnalysisTool.readExcel2007To2013(fileName, false);
    	}
    	// No table work happens unless the suffix was xls or xlsx and the read produced a list.
    	if (result == null) {
    		throw new Exception("文件格式不对，只支持xls或xlsx文件!");
    	}
    	
    	try{
    		
    		// The delete joins the same uncommitted transaction as the inserts, so it takes effect
    		// only at the commit below.
    		Sqlca.conn.setAutoCommit(false);
		    Sqlca.executeSQL("delete from refuse_list ");
		    
		    for(Map<Integer, String> map : result) {
		    	
		    	dataDate = map.get(0);
		    	source = map.get(1);
		    	customerName = map.get(2);
		    	certID = map.get(3);
		    	putOutDate = map.get(4);
		    	refuseFlag = map.get(5);
		    	
		    	// Missing cells become "" so that they fail the checks below instead of reaching
		    	// the insert as null.
		    	if (dataDate == null) {
		    		dataDate = "";
		    	}
		    	if (source == null) {
		    		source = "";
		    	}
		    	if (customerName == null) {
		    		customerName = "";
		    	}
		    	if (certID == null) {
		    		certID = "";
		    	}
		    	if (putOutDate == null) {
		    		putOutDate = "";
		    	}
		    	if (refuseFlag == null) {
		    		refuseFlag = "";
		    	}
		    	
		    	boolean boo = true;
		        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		        try {
		            simpleDateFormat.setLenient(false);
		            simpleDateFormat.parse(dataDate);
		        } catch (ParseException e) {
		            boo = false;
		        }
		        // Strict parsing still accepts one-digit months or days and ignores trailing text,
		        // so the length test of 10 is what enforces the zero-padded form.
		        if (boo != true || dataDate.length() != 10) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"数据日期格式不对!");
		        }
		        
		        String systemDate = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
		        // This string comparison matches date order only because of the fixed-width format
		        // checked above; a date equal to today passes.
		        if (dataDate.compareTo(systemDate) > 0) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"数据日期不能晚于系统当天日期!");
		        }
		        
		        // Only the length of the ID is checked, not its characters.
		        if (certID.length() != 18) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"身份证号码位数不对！");
		        }
		        
		        boo = true;
		        try {
		            simpleDateFormat.setLenient(false);
		            simpleDateFormat.parse(putOutDate);
		        } catch (ParseException e) {
		            boo = false;
		        }
		        if (boo != true || putOutDate.length() != 10) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"发放日期格式不对!");
		        }
		        
		        // The flag must equal one of the two exact strings, with no trimming; a blank
		        // cell, now "", fails.
		        if (!(refuseFlag.equals("是") || refuseFlag.equals("否"))) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"是否拒绝格式不对!");
		        }
		        
        		String serialNo = DBFunction.getSerialNo("refuse_list", "serialNo", Sqlca);
	            PreparedStatement ps = Sqlca.conn.prepareStatement("insert into refuse_list (serialno, datadate, source, customername, certid, putoutdate, refuseFlag) "
           			   + "values (?, ?, ?, ?, ?, ?, ?)");
	            try {
	            	ps.setString(1, serialNo);
	            	ps.setString(2, dataDate);
	            	ps.setString(3, source);
	            	ps.setString(4, customerName);
	            	ps.setString(5, certID);
	            	ps.setString(6, putOutDate);
	            	ps.setString(7, refuseFlag);
	            	ps.executeUpdate();
	            } finally {
	            	ps.close();
	            }
		    }	
    		// Commits only after every row has passed and been inserted; an empty sheet still
    		// commits an emptied table.
    		Sqlca.conn.commit();
    	}catch(Exception e) {
    		// Rollback undoes the delete and any earlier inserts; only the message is passed on to
    		// the caller.
    		Sqlca.conn.rollback();
    		e.printStackTrace();
    		throw new Exception(e.getMessage());
    	}
	}
}
