/*
 * Imports monthly loan plans from an uploaded .xls or .xlsx sheet. CompanyPlanAnalysis fills
 * company_plan_info from three columns per row, and TeamPlanAnalysis fills team_plan_info from
 * five. Both pick a reader by suffix, take a serial number per row, turn nulls into empty strings
 * and validate with the matching IsEmpty overload. Both insert the planned amount as an unquoted
 * number parsed by BigDecimal. Each method runs in its own transaction: all rows commit at the
 * end, or any failure rolls back every row of that call.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.Transaction;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompanyPlanAnalysis {
	/**
	 * 分公司放款计划
	 * @param filePath	文件路径
	 * @param Sqlca
	 * @throws Exception
	 */
	public void CompanyPlanAnalysis(String filePath,Transaction Sqlca) throws Exception{
		ExcelAnalysisTool newExcelAnalysisTool = new ExcelAnalysisTool();
		//行数据List
		List newDataList = null; 
		//声明具体值
		String t_month = "";	
		String t_orgId = "";
		String t_businessSum = "";
		String t_saleserialno = "";
		String t_saleteamid = "";
		
		//获取Excel后缀名
		String suffix = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
		System.out.println("----------获取后缀名 -------------="+suffix);
		// The suffix after the last dot, compared case-sensitively, selects the reader.
		if ("xls".equals(suffix)) {
			newDataList = newExcelAnalysisTool.newReadExcel2003(filePath,false);
		} else if ("xlsx".equals(suffix)) {
			newDataList = newExcelAnalysisTool.newReadExcel2007To2013(filePath,false);
		} 
		try{
			//关闭自动提交，开启事务
			Sqlca.conn.setAutoCommit(false);
			// Row Maps are keyed by 0-based column index: 0 is the month, 1 the org id and 2 the
			// planned amount. A missing column yields null.
			for(Iterator iterRows = newDataList.iterator();iterRows.hasNext();){
				String t_serialno="";
				String colValue = null;
				
				//遍历行数据
				Map resultMap = (Map)iterRows.next();
				// 获取流水号
				t_serialno = com.velvora.are.sql.DBFunction.getSerialNo("Company_Plan_Info", "SerialNo", Sqlca);
				//获取月份
				colValue = (String) resultMap.get(0);
				t_month = colValue;
				//获取分公司编号
				colValue = (String) resultMap.get(1);
				t_orgId = colValue;
				//获取计划放款额
				colValue = (String) resultMap.get(2);
				t_businessSum = colValue;	
				
				//防为空类型
				if(t_serialno==null){t_serialno="";}
				if(t_month==null){t_month="";}
				if(t_orgId==null){t_orgId="";}
				if(t_businessSum==null){t_businessSum="";}
				// IsEmpty rejects a blank month, org id or amount before parsing. The amount is
				// then trimmed and parsed: " 12500.50 " is inserted as 12500.50, and "1.2E4" as
				// 12000 because toPlainString writes no exponent. A whitespace-only amount passes
				// IsEmpty but trims to "", and like any non-number it throws
				// NumberFormatException, which rolls back the batch.
				IsEmpty( t_month,t_orgId,t_businessSum,Sqlca);
				//计划放款额为数值列，须为合法数字
				Sqlca.executeSQL(" insert into company_plan_info (serialno, month, orgid, businesssum) "+
								" values ('"+t_serialno+"', '"+escapeSql(t_month)+"', '"+escapeSql(t_orgId)+"', "+new BigDecimal(t_businessSum.trim()).toPlainString()+") ");
	
				}
				
				
			// A single commit runs after all rows are inserted; an empty sheet commits nothing.
			Sqlca.conn.commit();
			}catch (Exception e) {
				// Rolls back every row of this call and rethrows only the message, so a
				// NumberFormatException or IsEmpty text reaches the caller as a plain Exception.
				Sqlca.conn.rollback();
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
		}
	
	/**
	 * 团队放款计划
	 * @param filePath	文件路径
	 * @param Sqlca
	 * @throws Exception
	 */
	public void TeamPlanAnalysis(String filePath,Transaction Sqlca) throws Exception{
		// Follows the same flow as CompanyPlanAnalysis with two more columns, 3 for the team id
		// and 4 for the flag. Both are required by the five-argument IsEmpty.
		ExcelAnalysisTool newExcelAnalysisTool = new ExcelAnalysisTool();
		//行数据List
		List newDataList = null; 
		//声明具体值
		String t_month = "";	
		String t_orgId = "";
		String t_businessSum = "";
		String t_saleserialno = "";
		String t_saleteamid = "";
		String t_flag = "";
		
		//获取Excel后缀名
		String suffix = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
		System.out.println("----------获取后缀名 -------------="+suffix);
		if ("xls".equals(suffix)) {
			newDataList = newExcelAnalysisTool.newReadExcel2003(filePath,false);
		} else if ("xlsx".equals(suffix)) {
			newDataList = newExcelAnalysisTool.newReadExcel2007To2013(filePath,false);
		} 
		try{
			//关闭自动提交，开启事务
			Sqlca.conn.setAutoCommit(false);
			for(Iterator iterRows = newDataList.iterator();iterRows.hasNext();){
				String t_serialno="";
				String colValue = null;
				
				//遍历行数据
				Map resultMap = (Map)iterRows.next();
				// 获取流水号
				t_serialno = com.velvora.are.sql.DBFunction.getSerialNo("Team_Plan_Info", "SerialNo", Sqlca);
				//获取月份
				colValue = (String) resultMap.get(0);
				t_month = colValue;
				//获取分公司编号
				colValue = (String) resultMap.get(1);
				t_orgId = colValue;
				//获取计划放款额
				colValue = (String) resultMap.get(2);
				t_businessSum = colValue;
				//获取团队编号
				colValue = (String) resultMap.get(3);
				t_saleteamid = colValue;
				//获取标志
				colValue = (String) resultMap.get(4);
				t_flag = colValue;
				
				//防为空类型
				if(t_serialno==null){t_serialno="";}
				if(t_month==null){t_month="";}
				if(t_orgId==null){t_orgId="";}
				if(t_businessSum==null){t_businessSum="";}
				if(t_saleteamid==null){t_saleteamid="";}
				if(t_flag==null){t_flag="";}
				// The amount is parsed the same way as in CompanyPlanAnalysis and spliced in as a
				// bare number. The team id and flag are quoted and escaped.
				IsEmpty( t_month,t_orgId,t_businessSum,t_saleteamid,t_flag,Sqlca);
				//计划放款额为数值列，须为合法数字
				Sqlca.executeSQL(" insert into team_plan_info (serialno, month, orgid, businesssum,saleteamid,flag) "+
						" values ('"+t_serialno+"', '"+escapeSql(t_month)+"', '"+escapeSql(t_orgId)+"', "+new BigDecimal(t_businessSum.trim()).toPlainString()+",'"+escapeSql(t_saleteamid)+"','"+escapeSql(t_flag)+"') ");
				
				}
				
				
				Sqlca.conn.commit();
			}catch (Exception e) {
				Sqlca.conn.rollback();
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
		}
		/**
		 * 判空
		 * @param t_month	月份
		 * @param t_orgId	分公司编号
		 * @param t_businessSum	计划放款额
		 * @param sqlca	事务
		 * @throws Exception
		 */
		public void IsEmpty( String t_month,String t_orgId,String t_businessSum,Transaction sqlca) throws Exception{
			// Three-field check used for company plans; the first blank field in the order month,
			// org id, amount is the one reported.
			if (("".equals(t_month))|| (t_month==null)) {
				throw new Exception("上传的Excel文件中存在【月份】为空,请检查核对！");
			}	
			else if (("".equals(t_orgId)) || (t_orgId==null)) {
				throw new Exception("上传的Excel文件中存在【分公司】为空,请检查核对！");
			}	
			else if (("".equals(t_businessSum)) || (t_businessSum==null)) {
				throw new Exception("上传的Excel文件中存在【计划放款额】为空,请检查核对！");
			}		
		}
		/**
		 * 判空
		 * @param t_month	月份
		 * @param t_orgId	分公司编号
		 * @param t_businessSum	计划放款额
		 * @param t_saleteamid	团队编号
		 * @param t_flag	分公司标志
		 * @param sqlca	事务
		 * @throws Exception
		 */
		public void IsEmpty( String t_month,String t_orgId,String t_businessSum,String t_saleteamid,String t_flag,Transaction sqlca) throws Exception{
			// Five-field overload for team plans, running the same three checks followed by team
			// id and then flag.
			if (("".equals(t_month))|| (t_month==null)) {
				throw new Exception("上传的Excel文件中存在【月份】为空,请检查核对！");
			}	
			else if (("".equals(t_orgId)) || (t_orgId==null)) {
				throw new Exception("上传的Excel文件中存在【分公司】为空,请检查核对！");
			}	
			else if (("".equals(t_businessSum)) || (t_businessSum==null)) {
				throw new Exception("上传的Excel文件中存在【计划放款额】为空,请检查核对！");
			}	
			else if (("".equals(t_saleteamid)) || (t_saleteamid==null)) {
				throw new Exception("上传的Excel文件中存在【团队】为空,请检查核对！");
			}	
			else if (("".equals(t_flag)) || (t_flag==null)) {
				throw new Exception("上传的Excel文件中存在【分公司标志】为空,请检查核对！");
			}	
		}
		/**
		 * 转义SQL字符串中的单引号
		 */
		private static String escapeSql(String value){
			// Doubles single quotes, so a'b becomes a''b; null stays null.
			return value == null ? null : value.replace("'", "''");
		}
	}
