/*
 * Imports area index values from the first sheet of an uploaded .xls file, whose path is stored
 * under batch "area". Each data row is checked in turn and queued as a history insert. If the code
 * table's month for that area is not later than the row's month, the row is also queued as a
 * code_library update. Both batches run only when every row passes. Otherwise the first error
 * message is returned and no batched statement is executed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;

public class AreaImportAction extends Bizlet {
	
	@SuppressWarnings("resource")
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		//变量
		String sFullPath = "";//文件路径
		String sUserID= DataConvert.toString((String)this.getAttribute("UserID"));
		String sOrgID= DataConvert.toString((String)this.getAttribute("OrgID"));
		
		System.out.println("sUserID = "+sUserID);
		
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);//获取当前营业日期

		String sNow = sBusinessDate +" "+ StringFunction.getNow();//更新时间
		String sErrorText = "";//错误信息
		String sMsg = "导入成功";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement("insert into area_index_his (SerialNo,RelativeNo,CURINDEX,INPUTDATE, UserID,OrgID,UPATETIME) VALUES  (?,?,?,?,?,?,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'))");
	
		String sUpSql = "update code_library set Attribute2=?,Attribute3=?,updateuser=?,"
						+ "updatetime=? where codeno='AreaCode' and itemno=?";
		PreparedStatement pm = Sqlca.conn.prepareStatement(sUpSql);
		
		// Only the first matching row's FullPath is used. With no row, the path stays empty, so it
		// fails the .xls check below rather than the null check.
		ASResultSet ars = Sqlca.getASResultSet("select BatchNo as DocNo,AttachmentNo,ContentType,ContentLength,FileSaveMode,FileName,FilePath,FullPath,"
				+ " DocContent  from BUSINESS_PL_BATCH where BatchNo='area'");
		if(ars.next()){
			sFullPath = ars.getString("FullPath");
		}
		ars.getStatement().close();
		//校验上传的Excel
		if(sFullPath==null){
			return "请先上传Excel到服务器";
		}
		
		// This accepts any path that contains ".xls" anywhere, not only at the end.
		if(sFullPath.indexOf(".xls")<0){
			return "请使用.xls文件";
		}
		
		Workbook workbook = null;
		InputStream is = null;
		boolean sDatesBool = false;
		Sheet sheetCont = null;
		int i=0;
		try {
			File file = new File(sFullPath);
			is = new FileInputStream(file);
			workbook = Workbook.getWorkbook(is);
			sheetCont = workbook.getSheet(0);
			i=sheetCont.getRows();
			//Excel中内容
			for (int j = 2; j <= sheetCont.getRows(); j++) {

				// A-代码项，B-区域代码，D-指数，E-修改月份
				String sXlexCodeNo = getRelativeString(sheetCont, "A", j);
				String sXlexItemNo = getRelativeString(sheetCont, "B", j);
				String sXlexAttribute = getRelativeString(sheetCont, "D", j);
				String sXlexAttribute3 = getRelativeString(sheetCont, "E", j);
				
				// The first invalid row stops the loop. Rows already added to the batches are
				// then not written by the executeBatch calls below.
				if("".equals(DataConvert.toString(sXlexAttribute3))){
					sMsg = "修改月份【"+sXlexAttribute3+"】未填";
					break;
				}else if(sXlexAttribute3.length()!=7||!sXlexAttribute3.contains("/")){
					sMsg = "修改月份【"+sXlexAttribute3+"】格式不正确";
					break;
				}else{
					if (!"AreaCode".equals(DataConvert.toString(sXlexCodeNo))) {
						sMsg = "代码项【"+sXlexCodeNo+"】错误";
						break;
					} else if ("".equals(DataConvert.toString(sXlexItemNo))) {
						sMsg = "区域代码未填";
						break;
					}else if("".equals(DataConvert.toString(sXlexAttribute))){
						sMsg = "指数未填";
						break;
					}
				}

				// Each queued history row gets its own serial number, drawn at the moment the row
				// is queued.
				ps.setString(1, DBFunction.getSerialNo("area_index_his", "SerialNo", Sqlca));
				ps.setString(2, sXlexItemNo);
				ps.setString(3, sXlexAttribute);
				ps.setString(4, sXlexAttribute3);
				ps.setString(5, sUserID);
				ps.setString(6, sOrgID);	
				ps.addBatch();
				
				//只在代码表中的月份不晚于导入月份时更新
				PreparedStatement countPs = Sqlca.conn.prepareStatement("select count(1) from code_library where codeno='AreaCode' and itemno=? and Attribute3<=?");
				countPs.setString(1, sXlexItemNo);
				countPs.setString(2, sXlexAttribute3);
				ResultSet countRs = countPs.executeQuery();
				double dCount = countRs.next() ? countRs.getDouble(1) : 0;
				countRs.close();
				countPs.close();
				
				if(dCount>0){
					pm.setString(1, sXlexAttribute);
					pm.setString(2, sXlexAttribute3);
					pm.setString(3, sUserID);
					pm.setString(4, sNow);
					pm.setString(5, DataConvert.toString(sXlexItemNo.toString()));
					
					pm.addBatch();
					
				}
				
				
			}
			// sMsg keeps its initial value only when no row broke out of the loop. A single bad
			// row therefore discards every queued insert and update.
			if("导入成功".equals(sMsg)){
				ps.executeBatch();	
				pm.executeBatch();	
			}
			
			ps.close();
			pm.close();
			workbook.close();
			is.close();
			//更新内容的行数（不算表头）
			int updateSum = DataConvert.toInt(String.valueOf(i))-1;
			if("".equals(sMsg)){
				sMsg = "Success@"+updateSum+"@";
			}
			
			System.out.println("更新行数："+i);
		} catch (Exception e) {
			if (workbook != null)
				workbook.close();
			if (is != null)
				is.close();
			throw e;
		}
		return sMsg;
	}
	//得到相对位置单元格
	private String getRelativeString(Sheet dt, String iColumn, int iRow) {
		String result = ((dt.getCell(iColumn + iRow))).getContents().trim();
		return result;
	}
}
