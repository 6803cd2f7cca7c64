/*
 * Runs batch bookkeeping for an '@'-separated list of putout serial numbers, with every step on
 * the one transaction passed in. For each number it stamps the receipt date and reason on
 * business_putout and reads the contract number and sum from that row. It then inserts an
 * account_info row, runs BatchAccountImport with the same attributes, and sends the account
 * manager a message. The value returned depends only on the import results.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
批量记账程序，将申请的出账流水号列表作为输入，通过循环方式产生已记账数据到ACCOUNT_INFO中。
 */
public class BatchInsertReceiptEntry extends Bizlet{
	@Override
	public Object run(Transaction tx) throws Exception {
		System.out.println("--------------------------进入批量记账后台---------------------");
		String putoutSerialNos = DataConvert.toString((String)this.getAttribute("ArrPutOutNo"));//出账流水号
		String putoutDate = DataConvert.toString((String)this.getAttribute("PutOutDate"));//记账时间
		String putoutStatus = DataConvert.toString((String)this.getAttribute("PutOutStatus"));//批量记账标识
		String reasonCode=DataConvert.toString((String)this.getAttribute("Remark")); //更换在途原因
		String checkDate=DataConvert.toString((String)this.getAttribute("BusinessDate"));//业务日期
		// Doubling single quotes lets the values sit inside SQL string literals, e.g. O'Neil
		// becomes O''Neil.
		String reasonCodeSql=reasonCode.replace("'", "''");//SQL中转义单引号
		String checkDateSql=checkDate.replace("'", "''");
		String putoutDateSql=putoutDate.replace("'", "''");
		String putoutStatusSql=putoutStatus.replace("'", "''");
		String error="";
		String error1="";
		String error2="";
		String error3="";
		String result="false";
		String[] checkCode=null;
	    AccountingSendMessage ASM=new AccountingSendMessage();
		// "P1@P2" gives two passes; an empty attribute still gives one pass, because splitting ""
		// yields a single empty element.
		String[] racordNumbers = putoutSerialNos.split("@");
		
		for(int i=0;i<racordNumbers.length;i++)
		{
            String serialNoSql=racordNumbers[i].replace("'", "''");
            String businessSql= "update business_putout set ReceiptEntryDate='"+checkDateSql+"',ReasonCode='"+reasonCodeSql+"' where serialno = '"+serialNoSql+"'";
            tx.executeSQL(businessSql);
			
			//查询业务合同，用于记账。
			String sconSql= "select ContractSerialNo from Business_PutOut where SerialNo='"+serialNoSql+"'";
			String sconNo= DataConvert.toString(tx.getString(sconSql));
			//查询借据金额
			String bsumSql="select BusinessSum from Business_PutOut where SerialNo='"+serialNoSql+"'";
			String bSum= DataConvert.toString(tx.getString(bsumSql));
			//数据在账户信息表中插入借据记录，这里没有检查借据号是否重复。
			String insertSql=" Insert into account_info(putoutno,contractserialno,loanno,putoutdate,"
					 +"businesssum,putoutstatus,certid,dschecksum,approveresult,checksum,"
					 +"checkdeadline,risksum,riskdate,buckleserialno,Remark) "
					 +" values ('"+serialNoSql+"','"+sconNo+"','"+serialNoSql+"','"+putoutDateSql+"',"
					 +"'"+bSum+"','"+putoutStatusSql+"','','','','','','','','','"+reasonCodeSql+"') ";
			tx.executeSQL(insertSql);//执行记账插入
			
		     //导入账务，返回处理结果
		     Bizlet bizlet = new BatchAccountImport();
		     bizlet.setAttribute("SerialNo", racordNumbers[i]);
		     bizlet.setAttribute("PutOutDate", putoutDate);
		     bizlet.setAttribute("PutOutStatus", putoutStatus);
		     // A null return from the nested run would make toString throw a NullPointerException.
		     String Springin= bizlet.run(tx).toString();
		     System.out.println("*************************** ["+racordNumbers[i]+"]批量回执录入后，给客户经理发送短信 *********************************");
			 //给客户经理发送短信信息
			 ASM.sendMessage(tx, racordNumbers[i],putoutDate,putoutStatus,reasonCode);
			
		     // result is overwritten on each pass, so the last record decides; any code other than
		     // "1" or "2" keeps the earlier value, e.g. "1" then "3" still returns Success.
		     if ("1".equals(Springin))
			 {result="Success";}
		     else if ("2".equals(Springin)){result="Refuse";}
				
		}
		return result;	
	}
}
