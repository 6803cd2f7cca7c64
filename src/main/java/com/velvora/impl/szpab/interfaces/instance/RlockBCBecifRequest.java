/*
 * Performs the ECIF customer-number reversal between two client numbers and records the statement
 * that would undo it. execute calls dealBcBecifRequest only when CommonUnit.checkLogin passes, and
 * otherwise answers F/111. dealBcBecifRequest rewrites customer_info.mfcustomerid, sets the
 * response fields and passes the inverse UPDATE to DelSQl, which stores it in data_backup.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * ECIF客户号冲正接口适配类
 * 
 *
 */
public class RlockBCBecifRequest implements IExecuteUnit {
	/**
	 * Response values held on the instance; dealBcBecifRequest overwrites all three on each call.
	 */
	private String RET_STATUS = "S"; //交易状态
	private String RET_MSG = ""; //返回信息
	private String RET_CODE = "000000"; //交易返回码
	
	public CompositeData execute(CompositeData request,ESBTransaction esbTransaction,
			Transaction Sqlca) throws Exception {
		CompositeData responseCds = new CompositeData();
	    
		boolean flag = CommonUnit.checkLogin(Sqlca);
		if(flag){
			dealBcBecifRequest(request, esbTransaction, Sqlca);
		}else{
			esbTransactionPut(esbTransaction,"系统繁忙，请稍后处理","F","111");
		}
		return esbTransaction.getResponseCompositeData(null, Sqlca.conn);				
	}	
	
	/**
	 * 封装ESB响应报文
	 * @param esbtransaction 
	 * @param status 交易状态
	 * @param msg 返回信息
	 * @param code 交易返回码
	 */
	public void esbTransactionPut(ESBTransaction esbtransaction,String msg,String status,String code){			
		// 封装返回信息
		esbtransaction.constantsList.put("RET_STATUS",status);// 交易状态
		esbtransaction.constantsList.put("RET_MSG", msg);// 返回信息
		esbtransaction.constantsList.put("RET_CODE",code);// 交易返回码
	}
	
	/**
	 * ECIF客户号冲正接口业务处理方法
	 * @param request 请求字段
	 * @param esbTransaction ESB标准事务包
	 * @param Sqlca 数据库操作桩
	 * @throws Exception
	 */
	public void dealBcBecifRequest(CompositeData request,ESBTransaction esbTransaction,
			Transaction Sqlca) throws Exception {
		String CLIENT_NO = (String) ESBInstance.getValue(request,"CLIENT_NO"); //第一个客户号
		String CLIENT_NO1 = (String) ESBInstance.getValue(request,"CLIENT_NO1");//第二个客户号
		// Both customer ids fall back to an empty string when getCustomerID returns null, so the
		// IN list below always has two values.
		String CustomerID1 = CommonUnit.getCustomerID("", "", CLIENT_NO);//根据提供的客户号获得对应的CustomerID
		String CustomerID2 = CommonUnit.getCustomerID("", "", CLIENT_NO1);
		if (CustomerID1==null) {
			CustomerID1="";
		}
		if (CustomerID2==null) {
			CustomerID2="";
		}
		// Reads one mfcustomerid of the two customers; whichever request number equals it decides
		// the direction of the rewrite below.
		String mcustomerID = Sqlca.getString("select mfcustomerid from customer_info where CustomerID in('"+StringEscapeUtils.escapeSql(CustomerID1)+"',"+"'"+StringEscapeUtils.escapeSql(CustomerID2)+"')");
		String sClientNo = StringEscapeUtils.escapeSql(CLIENT_NO);
		String sClientNo1 = StringEscapeUtils.escapeSql(CLIENT_NO1);
		
		int num=0;
		 String sqc="";
		// Example: with CLIENT_NO A, CLIENT_NO1 B and B as the current value, every row holding B
		// becomes A, and sqc keeps the inverse statement that sets rows holding A to B, which is
		// what gets backed up.
		if(CLIENT_NO1!=null && CLIENT_NO1.equals(mcustomerID)){
			sqc = "update customer_info set mfcustomerid='"+sClientNo+"' where mfcustomerid='"+sClientNo1+"'";
			String dsqc ="update customer_info set MFCustomerID = '"+sClientNo1+"' where mfcustomerid = '"+sClientNo+"'";
			num = Sqlca.executeSQL(sqc);
			sqc = dsqc;
		}
		if(CLIENT_NO!=null && CLIENT_NO.equals(mcustomerID)){
			sqc = "update customer_info set mfcustomerid='"+sClientNo1+"' where mfcustomerid='"+sClientNo+"'";
			String dsqc ="update customer_info set MFCustomerID = '"+sClientNo+"' where mfcustomerid = '"+sClientNo1+"'";
			num = Sqlca.executeSQL(sqc);
			sqc = dsqc;
		}

		// Status stays S with code 000000 either way; only the message tells whether any row was
		// updated.
		if(num>0){
			RET_MSG = "冲正成功<注:只更新了ECIF客户号>";
			RET_STATUS = "S";
			RET_CODE = "000000";
			esbTransactionPut(esbTransaction,RET_MSG,RET_STATUS,RET_CODE);
		}else{
			RET_MSG = "交易成功<注:被冲正的客户个贷不存在>";
			RET_STATUS = "S";
			RET_CODE = "000000";
			esbTransactionPut(esbTransaction,RET_MSG,RET_STATUS,RET_CODE);
		}
		
		// The ComCustomer serial that links the two numbers in either order becomes the backup's
		// ObjectNo; if neither branch ran, sqc is still empty and an empty record is stored.
		String svcids= Sqlca.getString("select SerialNo from ComCustomer where MFECIFID in ('"+sClientNo+"','"+sClientNo1+"') and COECIFID in ('"+sClientNo+"','"+sClientNo1	+"')");
		DelSQl(Sqlca, svcids, sqc);
	}
	
	public void DelSQl(Transaction Sqlca, String BCTranceNo, String hDate)
			throws Exception {
		try {
			String sSQL = "";
			String PreSerialNo = DBFunction.getSerialNo("DATA_BACKUP",
					"SerialNo", Sqlca);

			sSQL = "insert into data_backup("
					+ "SERIALNO,ObjectNo,SQLRECORD,ObjectType)"
					+ " values(" + "?,?,?,?)";

			// 备份冲正语句
			PreparedStatement prep = Sqlca.conn.prepareStatement(sSQL);		
			java.io.StringReader strJudge = new java.io.StringReader(hDate);

			prep.setString(1, PreSerialNo);
			prep.setString(2, BCTranceNo);
			prep.setCharacterStream(3, strJudge, hDate.length());
			prep.setString(4, "ComCustomer");
			prep.execute();

		} catch (Exception e) {

			throw e;
		}
	}
}
