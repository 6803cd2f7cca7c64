/*
 * Imports risk warning signals from an Excel file attached to a document. It looks up the
 * attachment path, reads the first sheet with jxl and turns each data row into a risk_signal
 * record. Rows for contract object types are checked against business_contract; when the action
 * column contains 4, they also get an Apply_Info reduction record. Rows for customer object types
 * must match Customer_Info. All rows share one transaction opened by turning off auto-commit: a
 * failed check rolls back every earlier row and returns that row's object number, and a full pass
 * commits and returns Success.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

//风险预警导入
public class RiskTaskImport extends Bizlet{

	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取参数
		String serialno = (String)this.getAttribute("SerialNo");
		String userID = (String)this.getAttribute("UserID");
		String orgID = (String)this.getAttribute("OrgID");

		String sToday = StringFunction.getToday();
		
		// Each early exit has its own code: NULL-1 for no serial number, NULL-2 for no attachment
		// row, and NULL-3 when the stored path does not contain .xls.
		if (serialno == null)
			return "NULL-1";

		String sPath = Sqlca.getString("select FullPath from  DOC_ATTACHMENT where DocNo = '"+serialno+"'");
		
		if (sPath == null)
			return "NULL-2";
		
		if (sPath.indexOf(".xls")<0)
			return "NULL-3";
		
		
		File file = new File(sPath);
		Workbook book = null;
		Sheet sheet = null;

		InputStream isExcel = new FileInputStream(file);

		// 获取操作区域文件
		book = Workbook.getWorkbook(isExcel);

		// 获取操作的Sheet。
		sheet = book.getSheet(0);

		// 关闭文件流
		isExcel.close();
		
		String sObjectType = "";
		String sObjectNo = "";
		String sRiskType = "";
		String sRiskApply = "";
		String sSignalType = "";
		String sSignalNo = "";
		String sSerialNo = "";
		String sAttribute3 = "";
		String sAttribute4 = "";
		String sSql = "";
		
		ASResultSet rs = null;
		
		Sqlca.conn.setAutoCommit(false);
		//读取从第2行开始,因为第一行是列标题
		for (int i = 2; i <= sheet.getRows(); i++) {
		    sSerialNo = DBFunction.getSerialNo("Risk_Signal","SerialNo","RS",Sqlca);
			sObjectType = sheet.getCell("A" + i).getContents().trim();
			sObjectNo = sheet.getCell("B" + i).getContents().trim();
			sSignalType = sheet.getCell("C" + i).getContents().trim();
			sSignalNo = sheet.getCell("D" + i).getContents().trim();
			sRiskApply = sheet.getCell("E" + i).getContents().trim();
			String sSignalStatus = "10";
			
			String transact = "CBBusinessManage";
			AmarInterpreter ai = new AmarInterpreter();
			//转换成信号不初始化
			sSql = "insert into risk_signal (OBJECTTYPE, OBJECTNO, SERIALNO, SIGNALTYPE, SIGNALSTATUS, INPUTORGID, INPUTUSERID, INPUTDATE, SIGNALNO, ACTIONTYPE) values (" +
	        	       "'"+esc(sObjectType)+"', '"+esc(sObjectNo)+"', '"+sSerialNo+"', '"+esc(sSignalType)+"', '"+sSignalStatus+"', '"+orgID+"', '"+userID+"', '"+sToday+"', '"+esc(sSignalNo)+"', '"+esc(sRiskApply)+"')";
				Sqlca.executeSQL(sSql);		       
				// Object types 2, 3, 5 and 7 are checked as contracts and 1, 4 and 6 as customers;
				// any other type skips both checks and goes straight to the alarm call.
				if(sObjectType.matches("[2357]"))
				{
					sRiskType = "0";
					rs = Sqlca.getResultSet(" Select BusinessSum  From business_contract " + "Where Serialno='"+esc(sObjectNo)+"'");
					if (rs.next()) {
						String BusinessSum = rs.getString("BusinessSum");
						//合同引入额度减免
						if(sRiskApply !=null && sObjectType !=null && sObjectNo !=null) {
							if(sRiskApply.indexOf("4")>-1) {
								if (BusinessSum == null)
									BusinessSum = "0";
								sAttribute3 = sheet.getCell("F" + i).getContents();
								if(sAttribute3 == null || sAttribute3.trim().length() == 0)
									sAttribute3 = "0";
								// Column F is the reduction amount, taken as 0 when blank;
								// attribute4 is its share of the contract sum as a percentage, so
								// 20000 of 100000 gives 20.0.
								sAttribute4 = String.valueOf((Double.parseDouble(sAttribute3) / Double.parseDouble(BusinessSum) ) * 100);
								//取正常余额
								String sAttribute5 = ai.explain(Sqlca, "!"+transact+".CalcNormalBalance("+sObjectNo +")").toStringValue();
								// The remaining excess balance is the normal balance minus what
								// the contract keeps after the reduction, floored at 0: balance
								// 90000, sum 100000 and reduction 20000 give 90000 - 80000 =
								// 10000.
								String sAttribute6 = String.valueOf(Double.parseDouble(sAttribute5) - (Double.parseDouble(BusinessSum) -Double.parseDouble(sAttribute3)));
								if(Double.parseDouble(sAttribute6) < 0.0)
									sAttribute6 = "0";
								// The Apply_Info row reuses the serial number just given to the
								// risk_signal row, which links the two records.
								Sqlca.executeSQL("insert into Apply_Info(ObjectType,SerialNo,ObjectNo,attribute1,attribute2,attribute3,attribute4,attribute5) values('" + esc(sObjectType) + "','" + sSerialNo + "','" + esc(sObjectNo) + "','"  + sAttribute3 + "','" + sAttribute4 + "','" + sAttribute6 + "','"+BusinessSum+"','" +sAttribute5 + "')");
							}
						}
						}else {
							// With no matching contract, the rollback discards this row's
							// risk_signal insert along with every earlier row of the import.
							rs.close();
							Sqlca.conn.rollback();
							return sObjectNo;// 未入库
						}
					}else if(sObjectType.matches("[146]"))
					{
						rs = Sqlca.getResultSet("Select 1 From Customer_Info Where " + "CustomerID = '" + esc(sObjectNo)+"'");
						if(!rs.next()) {
							rs.close();
							Sqlca.conn.rollback();
							return  sObjectNo;//未入库
						}
					}
				//预警初始化调用
				ai.explain(Sqlca, "!"+transact+".InsertRiskAlarm("+sSerialNo+",RiskType,RiskApply,"+userID+")");
		}//起始循环条件横坐标从2~最大
		// The commit is reached only after every row has passed its check.
		Sqlca.conn.commit();

		//关闭结果集
		if (rs != null)
			rs.close();
		
		return "Success"; 
	}
}
