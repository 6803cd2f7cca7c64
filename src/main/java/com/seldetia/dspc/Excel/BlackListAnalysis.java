/*
 * Imports an uploaded .xls or .xlsx sheet into CUSTOMER_XIAOXIAO, inserting one record per
 * spreadsheet row inside one transaction. Analysis picks a reader by the file suffix and reads
 * fourteen columns per row by index. It turns nulls into empty strings, lets IsEmpty reject rows
 * that miss a required field, and maps some display words to stored codes. It then builds an
 * INSERT whose text values pass through escapeSql. All rows commit together at the end, and any
 * failure rolls back every row.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BlackListAnalysis {

	public void Analysis(String filePath,Transaction Sqlca,String inputuserid,String orgid) throws Exception{
		ExcelAnalysisTool newExcelAnalysisTool = new ExcelAnalysisTool();
		//行数据List
		List newDataList = null; 
		//声明具体值
		String t_serialno="";
		String t_customername = "";	
		String t_certtype = "";
		String t_certid = "";
		String t_denynature = "";
		String t_workcorpname = "";
		String t_workTelAreaCode = "";
		String t_workTelno = "";
		String t_homeTelAreaCode = "";
		String t_hometelno = "";
		String t_mobilephone = "";
		String t_workcorpadd = "";
		String t_homeadd = "";
		String t_status1 = "";
		String t_relativeserialno="";

		//获取Excel后缀名
		String suffix = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
		System.out.println("----------获取后缀名 -------------="+suffix);
		// The suffix is the text after the last dot and is compared case-sensitively: "a.xls"
		// takes the 2003 reader and "a.xlsx" the 2007-2013 one.
		if ("xls".equals(suffix)) {
			newDataList = newExcelAnalysisTool.blackReadExcel2003(filePath,false);
		} else if ("xlsx".equals(suffix)) {
			newDataList = newExcelAnalysisTool.readExcel2007To2013(filePath,false);
		} 
		try{
			//关闭自动提交，开启事务
			Sqlca.conn.setAutoCommit(false);
			// Each row is a Map keyed by 0-based column index, and get(0) boxes the index to
			// Integer. A missing column yields null, which the checks below turn into an empty
			// string.
			for(Iterator iterRows = newDataList.iterator();iterRows.hasNext();){
				String transfilecustomerSql = "";
				String colValue = null;
				
				//遍历行数据
				Map resultMap = (Map)iterRows.next();
				// 获取流水号
				transfilecustomerSql = com.velvora.are.sql.DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SerialNo", Sqlca);
				//获取客户姓名
				colValue = (String) resultMap.get(0);
				// Columns 0 to 13 are read in the same order as the INSERT's columns after
				// SERIALNO, from customer name through related serial number.
				t_customername = colValue;
				//获取证件类型
				colValue = (String) resultMap.get(1);
				t_certtype = colValue;
				//获取证件号码
				colValue = (String) resultMap.get(2);
				t_certid = colValue;	
				//获取欺诈性质
				colValue = (String) resultMap.get(3);
				t_denynature = colValue;
				//获取工作单位
				colValue = (String) resultMap.get(4);
				t_workcorpname = colValue;
				//获取工作电话区号
				colValue = (String) resultMap.get(5);
				t_workTelAreaCode = colValue;
				//获取工作电话号码
				colValue = (String) resultMap.get(6);
				t_workTelno = colValue;
				//获取住宅电话区号
				colValue = (String) resultMap.get(7);
				t_homeTelAreaCode = colValue;
				//获取住宅电话号码
				colValue = (String) resultMap.get(8);
				t_hometelno = colValue;
				//获取手机号码
				colValue = (String) resultMap.get(9);
				t_mobilephone = colValue;
				//获取工作单位地址
				colValue = (String) resultMap.get(10);
				t_workcorpadd = colValue;
				//获取住宅地址
				colValue = (String) resultMap.get(11);
				t_homeadd = colValue;
				//获取当前状态
				colValue = (String) resultMap.get(12);
				t_status1 = colValue;
				//获取关联流水号
				colValue = (String) resultMap.get(13);
				t_relativeserialno = colValue;
				
				//防为空类型
				if(transfilecustomerSql==null){transfilecustomerSql="";}
				// Replacing null with "" means IsEmpty catches blanks through its "" test and
				// escapeSql never receives null from this caller.
				if(t_customername==null){t_customername="";}
				if(t_certtype==null){t_certtype="";}
				if(t_certid==null){t_certid="";}
				if(t_denynature==null){t_denynature="";}
				if(t_workcorpname==null){t_workcorpname="";}
				if(t_workTelAreaCode==null){t_workTelAreaCode="";}
				if(t_workTelno==null){t_workTelno="";}
				if(t_homeTelAreaCode==null){t_homeTelAreaCode="";}
				if(t_hometelno==null){t_hometelno="";}
				if(t_mobilephone==null){t_mobilephone="";}
				if(t_workcorpadd==null){t_workcorpadd="";}
				if(t_homeadd==null){t_homeadd="";}
				if(t_status1==null){t_status1="";}
				if(t_relativeserialno==null){t_relativeserialno="";}
				
				
				//判空
				IsEmpty( t_customername,t_certtype,t_certid,t_denynature,t_status1,Sqlca);
				//转换证件类型
				if("身份证".equals(t_certtype)){
					// IsEmpty has already run, so blank fields never reach these mappings. Only
					// the exact certificate word shown becomes Ind01, and any other value in these
					// three mappings is stored as entered.
					t_certtype="Ind01";
				}
				//转换欺诈性质
				if("确认".equals(t_denynature)){
					t_denynature="1";
				}else if("疑似".equals(t_denynature)){
					t_denynature="2";
				}else{}
				//转换当前状态
				if("是".equals(t_status1)){
					t_status1="1";
				}else if("否".equals(t_status1)){
					t_status1="0";
				}else{}
				// The serial number is inserted without escapeSql. BEGINDATE is today's date from
				// StringFunction.getToday(), and CUSTOMERTYPE is always '2' for this import.
				Sqlca.executeSQL(" insert into CUSTOMER_XIAOXIAO "+
								" (SERIALNO,CUSTOMERNAME,CERTTYPE,CERTID,DENYNATURE,WORKCORPNAME,WORKTELAREACODE,WORKTELNO,HOMEAREACODE,HOMETELNO,MOBILEPHONE,WORKCORPADD,HOMEADD,STATUS1,RELATIVESERIALNO,BEGINDATE,INPUTUSERID,CUSTOMERTYPE) "+
								" values ('"+transfilecustomerSql+"', '"+escapeSql(t_customername)+"', '"+escapeSql(t_certtype)+"', " +
										"'"+escapeSql(t_certid)+"', '"+escapeSql(t_denynature)+"', '"+escapeSql(t_workcorpname)+"', '"+escapeSql(t_workTelAreaCode)+"', '"+escapeSql(t_workTelno)+"', " +
												"'"+escapeSql(t_homeTelAreaCode)+"', '"+escapeSql(t_hometelno)+"', '"+escapeSql(t_mobilephone)+"', '"+escapeSql(t_workcorpadd)+"', '"+escapeSql(t_homeadd)+"'," +
														"'"+escapeSql(t_status1)+"','"+escapeSql(t_relativeserialno)+"','"+StringFunction.getToday()+"','"+escapeSql(inputuserid)+"','2' )");
	
					
						
			}
			// Reached only after every row has been inserted; an empty sheet commits nothing.
			Sqlca.conn.commit();
			}catch (Exception e) {
				// Undoes every row of this call, then rethrows a plain Exception that carries only
				// the original message, so an IsEmpty message reaches the caller as its text.
				Sqlca.conn.rollback();
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
		}
		/**
		 * 判空方法
		 * @param t_customername	客户姓名
		 * @param t_certtype	证件类型
		 * @param t_certid	证件号码
		 * @param t_denynature	欺诈性质
		 * @param t_status1	当前状态
		 * @param Sqlca	事务
		 * @throws Exception
		 */
		public void IsEmpty( String t_customername,String t_certtype,String t_certid,String t_denynature,String t_status1,Transaction Sqlca) throws Exception{
			// Checks run in parameter order and only the first blank field is reported. Because
			// "".equals(null) is false, the second test catches null.
			if (("".equals(t_customername))|| (t_customername==null)) {
				throw new Exception("上传的Excel文件中存在客户姓名为空,请检查核对！");
			}	
			else if (("".equals(t_certtype)) || (t_certtype==null)) {
				throw new Exception("上传的Excel文件中存在证件类型为空,请检查核对！");
			}	
			else if (("".equals(t_certid)) || (t_certid==null)) {
				throw new Exception("上传的Excel文件中存在证件号码为空,请检查核对！");
			}	
			else if (("".equals(t_denynature)) || (t_denynature==null)) {
				throw new Exception("上传的Excel文件中存在欺诈性质为空,请检查核对！");
			}	
			else if (("".equals(t_status1)) || (t_status1==null)) {
				throw new Exception("上传的Excel文件中存在当前状态为空,请检查核对！");
			}	
		}
		/**
		 * 转义SQL字符串中的单引号
		 */
		private static String escapeSql(String value){
			// Doubles single quotes, so a'b becomes a''b and stays inside the quoted literal; null
			// stays null.
			return value == null ? null : value.replace("'", "''");
		}
	}
