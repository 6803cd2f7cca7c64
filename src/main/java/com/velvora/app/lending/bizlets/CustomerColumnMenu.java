/*
 * Imports a batch of listed customers from an Excel attachment into Customer_Column. It first
 * loads three code_library item sets (customer types, certificate types and customer kinds) into
 * maps, then finds the attachment path by document number. It reads sheet 0 one row at a time from
 * row 2, checks each row against those sets and adds one insert per row to a single JDBC batch.
 * The batch runs only if every row passes. The result is a status string: "Success@count@",
 * "Error@message@", "NULL-1", "NULL-3" or "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.ObjectTools;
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
import java.text.SimpleDateFormat;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 客户行名单批量导入
 */
public class CustomerColumnMenu extends Bizlet 
{
	public Object run(Transaction Sqlca)  throws Exception
	{
		String sDocNo = (String) this.getAttribute("SerialNo");// 单据编号

		// Without a document number there is no attachment to look up; "NULL" + -1 concatenates to
		// "NULL-1".
		if(sDocNo == null){
			return "NULL" + -1;
		}
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));// 登陆人
		System.out.println("sUserID = " + sUserID);
		String sSql = null;
		String sSql2 = null;
		String sSql3 = null;
		
		sSql = " select itemno From code_library where codeno='CustomerColumnType'" + "and isinuse='1' ";// 查询客户类型
		sSql2 = " select itemno From code_library where codeno='CertType' and isinuse='1'";// 查询证件类型
		sSql3 = " select itemno From code_library where codeno='CustomerColumnKind' and isinuse='1' ";// 查询是否是有效的客户性质

		// Each map serves as a set: key and value are the same item number, so get(...) != null
		// means the code is defined and in use.
		HashMap mapSql = new HashMap();// 获取客户类型
		HashMap mapSql2 = new HashMap();// 获取证件类型
		HashMap mapSql3 = new HashMap();// 获取客户性质
		String sReturn = "";
		String sColumn = "";
		String sSerialNo = null;
		// This one statement is reused for every row through addBatch, so the column order here
		// must match parameter indexes 1 to 17 bound below.
		PreparedStatement pStmt = Sqlca.conn.prepareStatement("insert into Customer_Column(SerialNo,CustomerName,CustomerType,CertType,CertId,EngageType,BusinessSum,ReferSum," +
				"EffectBeginDate,EffectEndDate,Remark3,ContractSerialno,flag,checkflag,Customerid,InputUserId,InputDate) " + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )");

		String sNowDate = SystemConfig.getBusinessDate(Sqlca.conn);// 当前营业日期
		Sheet sheet = null;
		ASResultSet asrs = null;
		ASResultSet asrs2 = null;
		ASResultSet asrs3 = null;
		asrs = Sqlca.getASResultSet(sSql);
		while(asrs.next()){
			sColumn = DataConvert.toString(asrs.getString("itemno"));
			mapSql.put(sColumn, sColumn);
		}
		asrs.close();
		asrs2 = Sqlca.getASResultSet(sSql2);
		while(asrs2.next()){
			String sColumn2 = DataConvert.toString(asrs2.getString("itemno"));
			mapSql2.put(sColumn2, sColumn2);
		}
		asrs2.close();
		asrs3 = Sqlca.getASResultSet(sSql3);
		while(asrs3.next()){
			String sColumn3 = DataConvert.toString(asrs3.getString("itemno"));
			mapSql3.put(sColumn3, sColumn3);
		}
		asrs3.close();
	    sNowDate.replace("/", "");
		// 查询附件路径（单据编号作为参数绑定）
		String sPath = null;
		PreparedStatement pPathStmt = Sqlca.conn.prepareStatement("select FullPath from  DOC_ATTACHMENT where DocNo = ?");
		pPathStmt.setString(1, sDocNo);
		ResultSet rsPath = pPathStmt.executeQuery();
		// Only the first attachment row found for the document is used.
		if(rsPath.next()){
			sPath = rsPath.getString(1);
		}
		rsPath.close();
		pPathStmt.close();
		// A document with no attachment returns an empty string rather than an error code.
		if(sPath == null){
			return "";
		}
		// The check only looks for ".xls" anywhere in the path, so a ".xlsx" path also passes; any
		// other path returns "NULL-3".
		if(sPath.indexOf(".xls") < 0){
			return "NULL" + -3;
		}
		Workbook wb = null;
		InputStream in = null;
		int nRowCount = 0;
		try{
			File file = new File(sPath);
			in = new FileInputStream(file);
			wb = Workbook.getWorkbook(in);
	
			 sheet = wb.getSheet(0);	
			 nRowCount = sheet.getRows();
			// getRows returns the row count and A1-style cell names are 1-based, so k runs from
			// the second spreadsheet row through the last one, and row 1 is never imported.
			for(int k = 2; k <= sheet.getRows(); k++){
				// 客户名称
				String sCustomerName = getRelativeString(sheet, "A", k);
				// 客户号（名单制客户不具备）
				String sCustomerid = getRelativeString(sheet, "B", k);
				// 客户类型
				String sCustomerType = getRelativeString(sheet, "C", k);
				// 证件类型
				String sCertType = getRelativeString(sheet, "D", k);
				// 证件号码
				String sCertID = getRelativeString(sheet, "E", k);
				// 客户性质
				String sEngageType = getRelativeString(sheet, "F", k);
				// 授信额度
				String sBusinessSum = getRelativeString(sheet, "G", k);
				//参考额度
				String sReferSum = getRelativeString(sheet, "H", k);	
				 //生效日期
				String sEffectBeginDate = getRelativeString(sheet, "I", k);	
				// 失效日期
				String sEffectEndDate = getRelativeString(sheet, "J", k);	
				// K列读取但不入库
				getRelativeString(sheet, "K", k);				
				//申请流水号
				String sContractSerialno = getRelativeString(sheet, "L", k);
						
				// A serial number is drawn before validation, so a row that then fails still
				// consumes one.
				sSerialNo = DBFunction.getSerialNo("Customer_Column", "SerialNo", Sqlca);
				// The first invalid row stops the loop with an Error message. Because the batch
				// only runs while sReturn stays empty, no row of the sheet is inserted in that
				// case.
				if(mapSql2.get(sCertType) == null){
					sReturn = "Error@证件类型【" + sCertType + "】未填或在系统中未定义@";
					break;
				}
				else if(mapSql.get(sCustomerType) == null){
					sReturn = "Error@客户类型【" + sCustomerType + "】未填或在系统中未定义@";
					break;
				}
				else if(sEngageType == null || !"".equals(sEngageType) && mapSql3.get(sEngageType) == null){
					sReturn = "Error@客户性质【" + sEngageType + "】未填或在系统中未定义@";
					break;
				}
				else if(sEffectBeginDate == null || "".equals(sEffectBeginDate) || sEffectBeginDate.length() != 10){
					sReturn = "Error@生效日期【" + sEffectBeginDate + "】未填或者格式不正确@";
					break;
				}
		
				// 校验生效日期、失效日期格式
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");		
				// parse throws ParseException on text it cannot read, including an empty end date;
				// the catch block then closes the workbook and stream and rethrows it.
				String sDate = simpleDateFormat.parse(sEffectBeginDate).toString() ;
				String e = simpleDateFormat.parse(sEffectEndDate).toString();
			   sDate = DateTools.getRelativeDate(sEffectBeginDate, "M", 2);
			   e = sEffectBeginDate+"-"+sDate;
				
				pStmt.setString(1, sSerialNo);
				pStmt.setString(2, DataConvert.toString(sCustomerName));
				pStmt.setString(3, DataConvert.toString(sCustomerType));
				pStmt.setString(4, sCertType);
				// 身份证验证
				if(sCertID != null && sCertID.length() < 18){
					sCertID = ObjectTools.fixPersonIDCode(sCertID);
					pStmt.setString(5, sCertID);
				}else{
					pStmt.setString(5, sCertID);
				}
				pStmt.setString(6,DataConvert.toString(sEngageType));
				pStmt.setString(7, sBusinessSum);
				pStmt.setDouble(8, DataConvert.toDouble(sReferSum));	
			    pStmt.setString(9, sEffectBeginDate);// 生效日期
			    pStmt.setString(10, DataConvert.toString(sEffectEndDate));// 失效日期
			    // Remark3 and InputDate both receive the business date, and every imported row
			    // gets flag "3" and checkflag "0".
			    pStmt.setString(11, sNowDate);
			    pStmt.setString(12, sContractSerialno);// 申请流水号
			    pStmt.setString(13, "3");
			    pStmt.setString(14, "0");
		    
				pStmt.setString(15, sCustomerid);
				pStmt.setString(16, sUserID);
				pStmt.setString(17, sNowDate);// 登记日期
				
				pStmt.addBatch();
			}
			if("".equals(sReturn)){
				pStmt.executeBatch();//批量处理
			}
			pStmt.close();
	
			wb.close();
			in.close();

            // The count leaves out row 1; for example, a sheet whose getRows is 11 reports
            // "Success@10@".
            int j = DataConvert.toInt(String.valueOf(nRowCount)) - 1;

			if("".equals(sReturn)){
				sReturn = "Success@" + j + "@";
			}

			System.out.println("----------------" + nRowCount);
		}
		catch(Exception e){ 
			// Closing here before rethrowing releases the workbook and file stream when reading,
			// parsing or the batch fails.
			if(wb != null){
				wb.close();
			}
			if(in != null){
				in.close();
			}
			throw e;
		}

		return sReturn;
	}

	/*
	 * 获取相对值
	 */
	private String getRelativeString(Sheet sheet, String sColName, int i) {
		// Builds an A1 reference from column letter and row number, so ("C", 5) reads cell C5;
		// contents are trimmed, so a whitespace-only cell yields an empty string.
		return sheet.getCell(sColName + i).getContents().trim();
	}
}
