/*
 * Imports an Excel sheet of transferred loans, checks each row and queues one notification text
 * per row. Analysis picks a reader by file extension and rejects sheets of 1000 or more rows. For
 * each row it reads eight columns, validates them through IsEmpty and rejects an objectno and
 * phone pair already in territorial_sms. It then writes a CustomerPay_Message row and a
 * territorial_sms row, linked by the message serial number. All rows share one transaction on
 * Sqlca's connection, so any failure rolls back the whole file.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.Excel.ExcelAnalysisTool;

import java.util.List;
import java.util.Map;

public class SendMessageByTerritorial {

	public void Analysis(String fulleFileName, Transaction Sqlca,String InputUser) throws Exception {
			
			ExcelAnalysisTool ExcelTool = new ExcelAnalysisTool();
			String suffix = "";// 后缀名
			List<Map<Integer, String>> strList = null;
			String lineid = "";
			
		    String customerName = "";    //客户姓名
		    String cltypename = "";      //债权转让机构
		    String objectno = "";        //申请编号
		    String claimsDate = "";      //债权转让日期
		    String claimsAmount = "";    //债权转让金额
		    String endDate = "";         //数据截至日期
		    String repaymentAmount = ""; //累计还款金额
		    String phone = "";           //手机号码    
		    // The suffix is the text after the last dot, so "loans.xlsx" gives "xlsx"; the match
		    // is case-sensitive, so "XLSX" matches neither branch below.
		    suffix=fulleFileName.substring(fulleFileName.lastIndexOf(".")+1,fulleFileName.length());;//获取后缀名

			System.out.println("----------获取后缀名 -------------="+suffix);
			
			if ("xls".equals(suffix)) {
				strList = (List) ExcelTool.newReadExcel2003(fulleFileName,false);
				
			}else if ("xlsx".equals(suffix)) {
				strList = (List) ExcelTool.newReadExcel2007To2013(fulleFileName,false);
			}
			
			try {
				// Autocommit is off so that the commit after the loop and the rollback in the
				// catch treat the whole sheet as one unit.
				Sqlca.conn.setAutoCommit(false);
				
				
				// Only sheets of at most 999 rows pass, because a size of exactly 1000 is already
				// rejected.
				if(!(strList==null) &&strList.size()>= 1000) {//数据条数达到1000条时拒绝上传
					throw new Exception("上传的Excel文件，数据最多只能上传1000条！");
				}
				
				for(Map<Integer, String> obj : strList){
			
					String  serialno="";
					String  sms_serialno="";//短信主键
					
					serialno=DBFunction.getSerialNo("territorial_sms", "Serialno",Sqlca);// 流水号
					// Column order is fixed: 0 phone, 1 name, 2 institution, 3 application number,
					// 4 transfer date, 5 amount, 6 data end date, 7 repaid amount.
					phone=obj.get(0);

					customerName=obj.get(1);
					cltypename = obj.get(2);
					objectno = obj.get(3);
					claimsDate = obj.get(4);
					claimsAmount = obj.get(5);
					endDate = obj.get(6);
					repaymentAmount = obj.get(7);
					
					// Missing cells become empty strings, so IsEmpty reports them with its
					// per-field message and escapeSql never returns null for them.
					if(phone==null){phone="";}
					if(customerName==null){customerName="";}
					if(cltypename==null){cltypename="";}
					if(objectno==null){objectno="";}
					if(claimsDate==null){claimsDate="";}
					if(claimsAmount==null){claimsAmount="";}
					if(endDate==null){endDate="";}
					if(repaymentAmount==null){repaymentAmount="";}
					
					IsEmpty(phone, customerName, cltypename, objectno, claimsDate, claimsAmount, endDate, repaymentAmount, Sqlca);//判断数据是否为空
									
					String messages=""; //短信信息
					// endDate must be at least ten characters, with the year at positions 0-3, the
					// month at 5-6 and the day at 8-9; a shorter value throws here and the whole
					// batch rolls back.
					messages="尊敬的"+customerName+"客户，您在"+cltypename+"的申请编号为"+objectno+"的个人贷款已于"+claimsDate+"转让给示例机构，转让金额"+claimsAmount+"，截至"+endDate.substring(0, 4)+"年"+endDate.substring(5, 7)+"月"+endDate.substring(8, 10)+"日您累计共还款"+repaymentAmount+"。如有疑问，请咨询客服热线：4000000000"; //短信信息
					
					String phonecount=Sqlca.getString("select count(*) from territorial_sms where objectno='"+escapeSql(objectno)+"' and phone='"+escapeSql(phone)+"'");
					
					// Any existing record with the same application number and phone aborts the
					// upload.
					if (!(phonecount==null)&&Integer.valueOf(phonecount)>0){
						throw new Exception("上传的Excel文件中客户为"+customerName+",申请编号："+objectno+"已存在，请重新核实再上传！");
					}
					
					//获取主键
					sms_serialno=DBFunction.getSerialNo("CustomerPay_Message","SerialNo","",null);
					
					//获取产品编码
					lineid=Sqlca.getString("select lineid from cl_info_p where cltypename='"+escapeSql(cltypename)+"' and rownum=1");
					
					//插入短信主表
					String InsertCustomerPayMessageSQL = " Insert Into CustomerPay_Message"
							+" (SerialNo,Sendmessages,CustomerName,SendTime,MobiletelePhone,PlanSendDate,SendFlag) "
							+" VALUES('"+sms_serialno+"','"+escapeSql(messages)+"','"+escapeSql(customerName)+"','','"+escapeSql(phone)+"',to_char(sysdate+1,'yyyy/mm/dd'),'0')";
					// The message is stored with SendFlag '0', an empty SendTime and a planned
					// send date of the next day.
					Sqlca.executeSQL(InsertCustomerPayMessageSQL);
					
					String Sql="insert into territorial_sms(SERIALNO,sms_serialno,phone,customer_name,lineId,objectno,claims_date,claims_amount,"
										+"end_date,repayment_amount,import_date,created_by,date_created,updated_by,date_updated) "
										+" values ('"+serialno+"', '"+sms_serialno+"', '"+escapeSql(phone)+"', '"+escapeSql(customerName)+"', '"+escapeSql(lineid)+"', '"+escapeSql(objectno)+"', '"+escapeSql(claimsDate)+"', '"
										+escapeSql(claimsAmount)+"','"+escapeSql(endDate)+"', '"+escapeSql(repaymentAmount)+"',to_char(sysdate,'yyyy/mm/dd'), '"+escapeSql(InputUser)+"', sysdate, '"+escapeSql(InputUser)+"', sysdate )";
					// lineId comes from the first cl_info_p row whose cltypename matches the
					// institution column.
					Sqlca.executeSQL(Sql);
					
				}
				Sqlca.conn.commit();
			} catch (Exception e) {
				Sqlca.conn.rollback();
				 e.printStackTrace();
				// Only the message is passed on, so callers see the text of the validation or SQL
				// error without the original stack.
				throw new Exception(e.getMessage());
			}	
		}
	
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value){
		// Doubling single quotes keeps a value like O'Neil inside its SQL literal as O''Neil.
		return value==null ? null : value.replace("'", "''");
	}
	
	//判断Excel中的数据是否为空
	public void  IsEmpty(String phone,String customerName,String cltypename,String objectno,String claimsDate,String claimsAmount,String endDate,String repaymentAmount,Transaction Sqlca)throws Exception{
		
		// Checks run in a fixed order, and only the first empty field is reported.
		if(("".equals(phone))||phone==null) {
			throw new Exception("上传的Excel文件中存在借款人手机号码为空,请检查核对！");
		}else if(("".equals(customerName))||customerName==null) {
			throw new Exception("上传的Excel文件中存在借款人姓名为空,请检查核对！");
		}else if(("".equals(cltypename))||cltypename==null) {
			throw new Exception("上传的Excel文件中存在债权转让机构为空,请检查核对！");
		}else if(("".equals(objectno))||objectno==null) {
			throw new Exception("上传的Excel文件中存在申请编号为空,请检查核对！");
		}else if(("".equals(claimsDate))||claimsDate==null) {
			throw new Exception("上传的Excel文件中存在债权转让日期为空,请检查核对！");
		}else if(("".equals(claimsAmount))||claimsAmount==null) {
			throw new Exception("上传的Excel文件中存在债权转让金额为空,请检查核对！");
		}else if(("".equals(endDate))||endDate==null) {
			throw new Exception("上传的Excel文件中存在数据截至日期为空,请检查核对！");
		}else if(("".equals(repaymentAmount))||repaymentAmount==null) {
			throw new Exception("上传的Excel文件中存在累计还款金额为空,请检查核对！");
		}else if(phone.length()!=11) {
			throw new Exception("上传的Excel文件中借款人手机号码必须为11位数字,请检查核对！");
		}
	}

}
