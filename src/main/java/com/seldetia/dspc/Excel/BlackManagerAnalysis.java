/*
 * Imports an uploaded .xls or .xlsx sheet into CUSTOMER_XIAOXIAO within one transaction, writing
 * one record per row. Analysis reads nine columns by index, turns nulls into empty strings, and
 * has IsEmpty reject rows that miss a required field. It maps the attribute word to a code and
 * inserts each row with STATUS1 '1' and CUSTOMERTYPE '5'. Both formats go through the black-list
 * readers, and all rows commit or roll back together.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BlackManagerAnalysis {
	
	public void Analysis(String filePath,Transaction Sqlca,String inputuserid,String orgid) throws Exception{
		ExcelAnalysisTool newExcelAnalysisTool = new ExcelAnalysisTool();
		//行数据List
		List newDataList = null; 
		//声明具体值
		String t_serialNo="";
		String t_customername = "";	
		String t_certtype = "";
		String t_certid = "";
		String t_saleserialno="";
		String t_salebelongorg = "";
		String t_mobilephone = "";
		String t_attributeval = "";
		String t_stopbegindate = "";
		String t_stopenddate = "";

		//获取Excel后缀名
		String suffix = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
		System.out.println("----------获取后缀名 -------------="+suffix);
		// The text after the last dot picks the reader, and the match is case-sensitive, so
		// "a.XLSX" matches neither branch.
		if ("xls".equals(suffix)) {
			newDataList = newExcelAnalysisTool.blackReadExcel2003(filePath,false);
		} else if ("xlsx".equals(suffix)) {
			newDataList = newExcelAnalysisTool.blackReadExcel2007To2013(filePath,false);
		} 
		try{
			//关闭自动提交，开启事务
			Sqlca.conn.setAutoCommit(false);
			// Each row Map is keyed by 0-based column index; a missing key gives null, which is
			// later replaced by an empty string.
			for(Iterator iterRows = newDataList.iterator();iterRows.hasNext();){
				String customer_xiaoxiaoSql = "";
				String colValue = null;
				
				//遍历行数据
				Map resultMap = (Map)iterRows.next();
				// 获取流水号
				customer_xiaoxiaoSql = com.velvora.are.sql.DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SerialNo", Sqlca);
				//获取客户姓名
				colValue = (String) resultMap.get(0);
				// Columns 0 to 8 are read in the same order as the INSERT's columns after
				// SERIALNO.
				t_customername = colValue;
				//获取证件类型
				colValue = (String) resultMap.get(1);
				t_certtype = colValue;
				//获取证件号码
				colValue = (String) resultMap.get(2);
				t_certid = colValue;	
				//获取信贷员编号
				colValue = (String) resultMap.get(3);
				t_saleserialno = colValue;
				//获取所属团队
				colValue = (String) resultMap.get(4);
				t_salebelongorg = colValue;
				//获取手机号码
				colValue = (String) resultMap.get(5);
				t_mobilephone = colValue;
				//获取属性
				colValue = (String) resultMap.get(6);
				t_attributeval = colValue;
				//获取停止进件起始时间
				colValue = (String) resultMap.get(7);
				t_stopbegindate = colValue;
				//获取停止进件结束时间
				colValue = (String) resultMap.get(8);
				t_stopenddate = colValue;

				//防为空类型
				if(customer_xiaoxiaoSql==null){customer_xiaoxiaoSql="";}
				// IsEmpty requires the name, certificate type and number, attribute and both stop
				// dates. Officer number, team and mobile may stay empty.
				if(t_customername==null){t_customername="";}
				if(t_certtype==null){t_certtype="";}
				if(t_certid==null){t_certid="";}
				if(t_saleserialno==null){t_saleserialno="";}
				if(t_salebelongorg==null){t_salebelongorg="";}
				if(t_mobilephone==null){t_mobilephone="";}
				if(t_attributeval==null){t_attributeval="";}
				if(t_stopbegindate==null){t_stopbegindate="";}
				if(t_stopenddate==null){t_stopenddate="";}
				
				
				//判空
				IsEmpty( t_customername,t_certtype,t_certid,t_attributeval,t_stopbegindate,t_stopenddate,Sqlca);
				//转换证件类型
				if("身份证".equals(t_certtype)){
					t_certtype="Ind01";
				}
				//转换属性
				if("拒绝".equals(t_attributeval)){
					// The two recognised attribute words become 010 and 020; any other non-blank
					// text is stored as entered.
					t_attributeval = "010";
				}else if("警示".equals(t_attributeval)){
					t_attributeval = "020";
				}else{}
				// Stop dates go in as the raw cell text with no date parsing, and the serial
				// number is inserted without escapeSql.
				Sqlca.executeSQL(" insert into CUSTOMER_XIAOXIAO "+
						" (SERIALNO,CUSTOMERNAME,CERTTYPE,CERTID,SALESERIALNO,SALEBELONGORG,MOBILEPHONE,ATTRIBUTEVAL,STOPBEGINDATE,STOPENDDATE,INPUTUSERID,BEGINDATE,STATUS1,CUSTOMERTYPE) "+
						" values ('"+customer_xiaoxiaoSql+"', '"+escapeSql(t_customername)+"', '"+escapeSql(t_certtype)+"', " +
								"'"+escapeSql(t_certid)+"', '"+escapeSql(t_saleserialno)+"', '"+escapeSql(t_salebelongorg)+"', '"+escapeSql(t_mobilephone)+"', '"+escapeSql(t_attributeval)+"'," +
										"'"+escapeSql(t_stopbegindate)+"','"+escapeSql(t_stopenddate)+"','"+escapeSql(inputuserid)+"','"+StringFunction.getToday()+"','1','5')");

				}
				
				
			Sqlca.conn.commit();
			}catch (Exception e) {
				// Any exception from any row undoes every insert of this call. It is rethrown as a
				// plain Exception that carries only its message.
				Sqlca.conn.rollback();
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
		}
		/**
		 * 判空
		 * @param t_customername	客户姓名
		 * @param t_certtype	证件类型
		 * @param t_certid	证件号码
		 * @param t_attributeval	属性
		 * @param t_stopbegindate	停止进件起始时间
		 * @param t_stopenddate	停止进件结束时间
		 * @param Sqlca	事务
		 * @throws Exception
		 */
		public void IsEmpty( String t_customername,String t_certtype,String t_certid,String t_attributeval,String t_stopbegindate,String t_stopenddate,Transaction Sqlca) throws Exception{
			// Only the first blank field in parameter order is reported, and "".equals(null) being
			// false leaves null to the second test.
			if (("".equals(t_customername))|| (t_customername==null)) {
				throw new Exception("上传的Excel文件中存在客户姓名为空,请检查核对！");
			}	
			else if (("".equals(t_certtype)) || (t_certtype==null)) {
				throw new Exception("上传的Excel文件中存在证件类型为空,请检查核对！");
			}	
			else if (("".equals(t_certid)) || (t_certid==null)) {
				throw new Exception("上传的Excel文件中存在证件号码为空,请检查核对！");
			}	
			else if (("".equals(t_attributeval)) || (t_attributeval==null)) {
				throw new Exception("上传的Excel文件中存在属性为空,请检查核对！");
			}	
			else if (("".equals(t_stopbegindate)) || (t_stopbegindate==null)) {
				throw new Exception("上传的Excel文件中存在停止进件起始时间为空,请检查核对！");
			}	
			else if (("".equals(t_stopenddate)) || (t_stopenddate==null)) {
				throw new Exception("上传的Excel文件中存在停止进件结束时间为空,请检查核对！");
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
