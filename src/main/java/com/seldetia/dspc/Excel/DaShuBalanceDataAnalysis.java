/*
 * Loads a spreadsheet of loan balances into balance_Data and replaces everything the table held.
 * Analysis reads the rows through ExcelAnalysisTool as maps from column index to cell text, checks
 * columns 0 to 5 of each row in a fixed order, and inserts the row with a new serial number. The
 * delete and all inserts run in one transaction on the given Transaction's connection, so they are
 * committed together or rolled back together.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DaShuBalanceDataAnalysis {
	
	public void Analysis(String fileName, Transaction Sqlca, String inputDate, String orgID) throws Exception{
		ExcelAnalysisTool excelAnalysisTool = new ExcelAnalysisTool();
    	List<Map<Integer, String>> result = null;
    	String dataDate = "";
    	String source = "";
    	String customerName = "";
    	String certID = "";
    	String putOutDate = "";
    	String normalBalance = "";
    	// Takes the text after the last dot. Only lowercase "xls" and "xlsx" are read; any other
    	// suffix is rejected.
    	String fileSuffix= fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    	System.out.println("----------获取后缀名 -------------="+fileSuffix);
    	if("xls".equals(fileSuffix)){
    		result = (List) excelAnalysisTool.readExcel2003(fileName, false);
    	}else if("xlsx".equals(fileSuffix)){
    		result = (List) excelAnalysisTool.readExcel2007To2013(fileName, false);
    	}
    	// A suffix other than xls or xlsx leaves result null, so the method stops here before the
    	// table is touched.
    	if (result == null) {
    		throw new Exception("文件格式不对，只支持xls或xlsx文件!");
    	}
    	
    	try{
    		
    		// Autocommit is turned off before the delete, so the table is emptied only if every
    		// row passes later.
    		Sqlca.conn.setAutoCommit(false);
		    Sqlca.executeSQL("delete from balance_Data ");
		    
		    for(Map<Integer, String> map : result) {
		    	
		    	dataDate = map.get(0);
		    	source = map.get(1);
		    	customerName = map.get(2);
		    	certID = map.get(3);
		    	putOutDate = map.get(4);
		    	normalBalance = map.get(5);
		    	
		    	// A missing cell becomes "", and that value then fails the date, length or number
		    	// check instead of being stored as null.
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
		    	if (normalBalance == null) {
		    		normalBalance = "";
		    	}
		    	
		    	boolean boo = true;
		        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		        try {
		            simpleDateFormat.setLenient(false);
		            simpleDateFormat.parse(dataDate);
		        } catch (ParseException e) {
		            boo = false;
		        }
		        // A non-lenient parse rejects impossible days, but it accepts one-digit months or
		        // days and ignores text after a valid date, so requiring exactly 10 characters
		        // forces the zero-padded yyyy/MM/dd form.
		        if (boo != true || dataDate.length() != 10) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"数据日期格式不对!");
		        }
		        
		        String systemDate = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
		        // Both strings are zero-padded yyyy/MM/dd, so string order equals date order: a
		        // later day compares greater and is rejected, and today is allowed.
		        if (dataDate.compareTo(systemDate) > 0) {
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"数据日期不能晚于系统当天日期!");
		        }
		        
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
		        
		        // non-negative integer or decimal
		        Pattern pattern = Pattern.compile("^[0-9]\\d*|[0-9]\\d*\\.\\d*|0\\.\\d*[0-9]\\d*$");
		        // matches() needs the whole cell to fit one alternative: "250" and "0.75" pass,
		        // while "-3", "1,000" and "" fail.
		        Matcher matcher = pattern.matcher(normalBalance);
		        if(!matcher.matches()){          
		        	throw new Exception("借款人姓名为"+customerName+"的这条数据中"+"贷款余额必须是大于等于零的数字");
                }
		        
        		// A serial number is fetched for each row through the same Transaction, before the
        		// insert that uses it.
        		String serialNo = DBFunction.getSerialNo("balance_Data", "serialNo", Sqlca);
	            PreparedStatement ps = Sqlca.conn.prepareStatement("insert into balance_Data (serialno, datadate, source, customername, certid, putoutdate, normalbalance) "
           			   + "values (?, ?, ?, ?, ?, ?, ?)");
	            try {
	            	ps.setString(1, serialNo);
	            	ps.setString(2, dataDate);
	            	ps.setString(3, source);
	            	ps.setString(4, customerName);
	            	ps.setString(5, certID);
	            	ps.setString(6, putOutDate);
	            	ps.setString(7, normalBalance);
	            	ps.executeUpdate();
	            } finally {
	            	ps.close();
	            }
		    }	
    		// Reached only when every row passed; an empty sheet still commits the delete and
    		// leaves the table empty.
    		Sqlca.conn.commit();
    	}catch(Exception e) {
    		// Rollback also restores the deleted rows; the rethrown exception keeps only the
    		// message, such as the row's validation text.
    		Sqlca.conn.rollback();
    		e.printStackTrace();
    		throw new Exception(e.getMessage());
    	}
	}
}
