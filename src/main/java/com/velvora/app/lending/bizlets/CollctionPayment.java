/*
 * Loads a spreadsheet of collection deductions into COLLECTION_SZS after checking each row against
 * the loan's outstanding repayment and its bank code. Analysis reads the xls or xlsx file and
 * refuses to run while COLLECTION_SZS still has rows with status 0 or 1. It then inserts all rows
 * in one manual transaction, committed only if every row passes and rolled back on the first
 * failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.Excel.ExcelAnalysisTool;

import java.util.List;
import java.util.Map;

public class CollctionPayment {
	public void Analysis(String filePath,Transaction Sqlca,String user) throws Exception {
		ExcelAnalysisTool ReadExcel  = new ExcelAnalysisTool();
		List<Map> list = null;
		String putoutNo = "";
		String amount = "";
		String lineName = "";
		String status = "";
		 
		// The suffix is the text after the last dot, and the comparison is case-sensitive, so only
		// lowercase xls and xlsx are read.
		String suffix = filePath.substring(filePath.lastIndexOf(".")+1,filePath.length());
		System.out.println("----------获取后缀名 -------------="+suffix); 
		if("xls".equals(suffix)){
			list = (List) ReadExcel.newReadExcel2003(filePath, false);
		}else if("xlsx".equals(suffix)){
			list = (List) ReadExcel.newReadExcel2007To2013(filePath, false);
		}
		
		String count = Sqlca.getString("select count(*) from COLLECTION_SZS c where c.status = '0' or c.status = '1'");
		if(Integer.valueOf(count)>0){
			throw new Exception("催收代扣原始数据的扣款状态存在待发送、已发送，请处理数据后再上传文件！");
		}
			
		try {
 			Sqlca.conn.setAutoCommit(false);
			// The limit is exclusive: 999 rows are accepted, 1000 are rejected.
			if(list!=null && list.size() >= 1000){
				throw new Exception("上传的Excel文件，数据最多只能上传1000条！");
			}
 			for(Map map : list){  
 				// Cells are looked up by column index 0 to 3: putout number, amount, line name and
 				// status.
 				final String PutoutNo = (String)map.get(0);
 				final String Amount = (String)map.get(1);
 				final String LineName = (String)map.get(2);
 				final String Status = (String)map.get(3);
 				//判断是否为空
 				putoutNo = PutoutNo==null ? "" : PutoutNo;
 	 			amount = Amount==null ? "" : Amount;
 				lineName = LineName==null ? "" : LineName;
 				// A blank status defaults to "0"; the other three default to empty and are then
 				// rejected by IsEmpty.
 				status = Status==null ? "0" : Status;
  				//出账编号、扣款金额、合作机构为空时中断并提示
  				IsEmpty(putoutNo,amount,lineName);
  				// Sums scheduled minus actual amounts over every unpaid installment (payoffflag
  				// '0') due on or before the current deduction date in ploan_setup. A null result
  				// is treated as 0.
  				String repayAmount = Sqlca.getString("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.payinnerintefine-ls.actualinnerintefine+ls.payoutintefine-ls.actualoutintefine+ls.payamount1-ls.actualpayamount1) as amount from  loanback_status ls" 
 					+ "  where ls.putoutno='"+sqlText(putoutNo)+"'" 
 					+"and ls.paydate<=(select curdeductdate from  ploan_setup)  and ls.payoffflag='0'");
  				if(repayAmount == null){
					repayAmount = "0";
				}
  				
  				// Example: an outstanding 1200.50 and an amount of 1000 give 200.50 and pass; an
  				// amount of 1300 gives -99.50 and is rejected.
  				Double fee = Double.valueOf(repayAmount)- Double.valueOf(amount);
  				if(fee<0){
   					throw new Exception("上传的Excel文件中出账编号为"+putoutNo+"客户催收金额大于还款金额，请重新核实再上传！");
  				}
   				String serialNo = DBFunction.getSerialNo("CollctionPayment", "SerialNo", "", null);
 	 					
   				String serialTmpNo = Sqlca.getString("select bankcodeno from  loan_balance  where putoutno='"+sqlText(putoutNo)+"'");
   					
   				// Only loans whose bankcodeno equals this fixed code pass; a null result also
   				// fails.
   				if(!"RL20161029000001".equals(serialTmpNo)){
   					throw new Exception("上传的Excel文件中出账编号为"+putoutNo+"客户不是石嘴山银行催收代扣，请重新核实再上传！");
   				}
   				  
   				Sqlca.executeSQL(" Insert Into COLLECTION_SZS(SerialNo,putoutno,amt,lineName,status,lineId)" 
  						 + "  VALUES('"+serialNo+"','"+sqlText(putoutNo)+"',"+"to_number('"+sqlText(amount)+"'),'"+sqlText(lineName)+"','"+sqlText(status)+"','"+serialTmpNo+"' )");
 			} 
 			Sqlca.conn.commit();
 	}catch(Exception ex) { 
 		// Rolling back discards rows already inserted from this file; the rethrown exception keeps
 		// only the message.
 		Sqlca.conn.rollback();
 		ex.printStackTrace();
 		throw new Exception(ex.getMessage());
 		
 	}
	} 
	
	//判断出账编号，合作机构，以及扣款金额是否为空
	public void IsEmpty(String PutoutNo,String Amount,String LineName) throws Exception{
		// Checks run in order, so only the first empty field is reported.
		if("".equals(PutoutNo) || PutoutNo == null){
			throw new Exception("上传的Excel文件中存在出账编号为空,请检查核对！");
		}
		else if("".equals(Amount) || Amount == null){
			throw new Exception("上传的Excel文件中存在扣款金额为空,请检查核对！");
		}
		else if("".equals(LineName) || LineName == null){
			throw new Exception("上传的Excel文件中存在合作机构为空,请检查核对！");
		}
	}

	//将文本作为SQL字符串常量内容使用
	private static String sqlText(String value) {
		// Doubles single quotes so the value fits inside a '...' literal; value must be non-null.
		return value.replace("'", "''");
	}
}
