/*
 * Imports repayment-record lines from an uploaded spreadsheet into Import_Back_Bill as one insert
 * per sheet row. run reads the file path from BUSINESS_PL_BATCH by the batch number and marks the
 * batch flag '2'. It then walks the first sheet from row 2, reading columns A to Q. A row is
 * inserted only if its column A value matches a LOAN_BALANCE loan in status '0' or '1'. Each
 * inserted row gets a new serial number plus the caller's user, organisation and the business
 * date. All inserts are committed together, or rolled back if any row fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;

public class BatchAheadImport4 extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// The batch number, user and organisation come from the caller's attributes and are passed
		// through DataConvert.toString.
		String batchNo = DataConvert.toString((String) getAttribute("SerialNo"));//业务对象关键值
		String userID = DataConvert.toString((String) getAttribute("UserID"));
		String orgID = DataConvert.toString((String) getAttribute("OrgID"));
		// The system business date, not the clock date, is stored as inputdate.
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);

		String sFullPath = "";//上传导入回款计划的文件

		//获取导入文件路径
		PreparedStatement psPath = Sqlca.conn.prepareStatement("select FullPath from BUSINESS_PL_BATCH where BatchNo=?");//文件路径
		psPath.setString(1, batchNo);
		ResultSet rs = psPath.executeQuery();
		if(rs.next()){  
			sFullPath = rs.getString("FullPath"); 
		}
		rs.close();
		psPath.close();
		// The flag update below shares this connection, so it is committed or rolled back along
		// with the inserts.
		if(sFullPath==null) sFullPath = "";
		//修改批次导入标识
		executeUpdate(Sqlca, "update business_pl_batch set flag ='2' where BatchNo=?", batchNo);
		//导入文件业务
		InputStream is=null;
		Workbook book = null;

		boolean flag = false;
		String sReturn = "";
		try{
			File uploadFile = new File(sFullPath);
			is = new FileInputStream(uploadFile);
			book = Workbook.getWorkbook(is);
			// 读取书中第一张sheet
			Sheet sheet = book.getSheet(0);

			//第1行为表头，从第2行开始逐行导入
			for(int line=2;line<=sheet.getRows();line++){
				// Row 1 is the header. There is no terminator row, so every row up to getRows is
				// processed, and a blank row is simply skipped when its empty putoutno matches no
				// loan.
				String putoutno = getCellContent(sheet,"A",line);
				String sterm = getCellContent(sheet,"B",line);
				String billtype = getCellContent(sheet,"C",line);
				String paydate = getCellContent(sheet,"D",line);
				String accdate = getCellContent(sheet,"E",line);
				String payoverduecorp = getCellContent(sheet,"F",line);
				String actualoverduecorp = getCellContent(sheet,"G",line);
				String payinte = getCellContent(sheet,"H",line);
				String actualinte = getCellContent(sheet,"I",line);
				String payinnerinte = getCellContent(sheet,"J",line);
				String actualinnerinte = getCellContent(sheet,"K",line);
				String payoutintefine = getCellContent(sheet,"L",line);
				String actualoutintefine = getCellContent(sheet,"M",line);
				String payinnerintefine = getCellContent(sheet,"N",line);
				String actualinnerintefine = getCellContent(sheet,"O",line);
				String payamount1 = getCellContent(sheet,"P",line);
				String actualamount1 = getCellContent(sheet,"Q",line);

				// The selected columns are not read; the query only checks that an active loan
				// exists for this row's putoutno.
				PreparedStatement ps3 = Sqlca.conn.prepareStatement(" select * from LOAN_BALANCE where putoutno = ? and loanstatus in('0','1') ");
				ps3.setString(1, putoutno);
				ResultSet rs3 = ps3.executeQuery();
				if(rs3.next()){
					// A fresh Import_Back_Bill serial is drawn for each inserted row, inside the
					// import transaction.
					String serialno = DBFunction.getSerialNo("Import_Back_Bill", "SerialNo", Sqlca);//获取业务流水号
					System.out.println("###########甲地还款："+batchNo);
					// Currency 'RMB' and billstatus '0' are literals, and the bound values follow
					// the column list in the same order. Adding or moving a column means changing
					// the column list, the placeholders and the argument list together.
					executeUpdate(Sqlca, "insert into Import_Back_Bill(batchno,serialno,putoutno,billtype,accdate,currency,actualoverduecorp,actualinte,actualinnerintefine,actualpayamount1,"
							+ "billstatus,inputuserid,inputorgid,inputdate,sterm,paydate,payoverduecorp,payinte,payinnerinte,actualinnerinte,payinnerintefine,payoutintefine,actualoutintefine,payamount1)"
								  +" values (?,?,?,?,?,'RMB',?,?,?,"
								  +"?,'0',?,?,?,?,?,?,?,?,?,"
								  +"?,?,?,?)",
								  batchNo, serialno, putoutno, billtype, accdate, actualoverduecorp, actualinte, actualinnerintefine,
								  actualamount1, userID, orgID, sToday, sterm, paydate, payoverduecorp, payinte, payinnerinte, actualinnerinte,
								  payinnerintefine, payoutintefine, actualoutintefine, payamount1);
				}
				rs3.close();
				ps3.close();
			}
			flag = true;
		}catch(Exception e){
			// Rolls back before rethrowing; flag stays false, so the finally block rolls back once
			// more.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入甲地还款信息失败："+e.getMessage());
		}
		finally{
			//关闭导入流
			if(book != null) book.close();
			if(is != null) is.close();
			if(flag){
				Sqlca.conn.commit();
				sReturn = "Success";
			}else{
				Sqlca.conn.rollback();
				sReturn = "false";
			}
		}
		// On success the result is plain "Success"; a failure reaches the caller as the wrapped
		// exception.
		return sReturn;
	}

	/**
	 * Binds each parameter as a string at positions 1, 2, … in order, so the order must match the
	 * placeholders in sql.
	 */
	private void executeUpdate(Transaction Sqlca,String sql,String... params) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

    /**
     * Reads an A1-style cell such as "P"+5 → P5 and trims its text.
     */
    private String getCellContent(Sheet sheet,String colNumber,int rowNumber){
		return sheet.getCell(colNumber+rowNumber).getContents().trim();    	
    }
}
