/*
 * Updates a retail customer's address and phone columns in ind_info from an ESB request, and keeps
 * SQL that can undo the change. execute checks the login first. changeReckoning then validates the
 * customer number, reads the current row, writes one update, and calls DelSQL so the undo SQL is
 * stored in data_backup inside the same transaction. The outcome reaches the caller only through
 * the RET_* values that esbTransactionPut places in the ESBTransaction's constantsList. execute
 * builds the response from those values.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ChangeReckoningInfo implements IExecuteUnit {
	@Override
	public CompositeData execute(CompositeData reqCompositeData, ESBTransaction capTx, Transaction Sqlca) throws Exception {
		CompositeData repCompositeData = new CompositeData();
		// When the login check fails, no database work is done and the response carries code
		// 10001.
		if(CommonUnit.checkLogin(Sqlca))
			changeReckoning(reqCompositeData, capTx, Sqlca);
		else esbTransactionPut(capTx,"系统繁忙,请稍后处理","F","10001");
		// The response is built from capTx whichever branch ran, so it reflects the last RET_*
		// values put into constantsList.
		return capTx.getResponseCompositeData(null,Sqlca.conn);
	}
	
	/**
	 * 接口间传变量
	 */
	public void esbTransactionPut(ESBTransaction capTx,String ret_msg,String ret_status,String remark){
		// Each call overwrites all three keys, so only the last status set during a request is
		// returned.
		capTx.constantsList.put("RET_MSG", ret_msg);
		capTx.constantsList.put("RET_STATUS",ret_status);
		capTx.constantsList.put("RET_CODE", remark);
	}
	
	/**
	 * 零售卡户信息维护接口
	 */
	public void changeReckoning(CompositeData reqCompositeData, ESBTransaction capTx, Transaction Sqlca) throws Exception {
		String familyAddBak="",workAddBak="",familyZipBak="",WorkZipBak="";//备份
		String FamilyTelBak="",mobileTelephoneBak="",firstEmailBak="",houseZoneBak="",houseAreaBak="";//备份
		String updateRecord = "",sSerialNo = null;
		// Stays true only while validation passes, and gates the update transaction below.
		boolean sTemp = true;
		String client_no = (String)ESBInstance.getValue(reqCompositeData,"CLIENT_NO");
		String home_addr = (String)ESBInstance.getValue(reqCompositeData,"HOME_ADDR");
		String commpany_addr = (String)ESBInstance.getValue(reqCompositeData,"COMMPANY_ADDR");
		String home_postal_code = (String)ESBInstance.getValue(reqCompositeData,"HOME_POSTAL_CODE");
		String com_postal_code = (String)ESBInstance.getValue(reqCompositeData,"COM_POSTAL_CODE");
		String country_code = (String)ESBInstance.getValue(reqCompositeData,"COUNTRY_CODE");
		String area_code = (String)ESBInstance.getValue(reqCompositeData,"AREA_CODE");
		String home_phone = (String)ESBInstance.getValue(reqCompositeData,"HOME_PHONE");
		String mobile = (String)ESBInstance.getValue(reqCompositeData,"MOBILE");
		String flag = (String)ESBInstance.getValue(reqCompositeData,"FLAG");
		if(client_no!=null)client_no=client_no.trim();
		if(home_addr!=null)home_addr=home_addr.trim();
		if(commpany_addr!=null)commpany_addr=commpany_addr.trim();
		if(home_postal_code!=null)home_postal_code=home_postal_code.trim();
		if(com_postal_code!=null)com_postal_code=com_postal_code.trim();
		if(country_code!=null)country_code=country_code.trim();
		if(area_code!=null)area_code=area_code.trim();
		if(home_phone!=null)home_phone=home_phone.trim();
		if(mobile!=null)mobile=mobile.trim();
		if(flag!=null)flag=flag.trim();
		// Request values are trimmed before this check, so a customer number made only of spaces
		// is also rejected with 10002.
		if(client_no==null || "".equals(client_no)){
			esbTransactionPut(capTx,"零售客户编号为空","F","10002");sTemp = false;
		}
		// This count query runs even after the empty-number check has failed, but its result is
		// used only while sTemp is still true.
		PreparedStatement countPs = Sqlca.conn.prepareStatement("select count(*) as cnt from ind_info where customerid = ?");
		countPs.setString(1,client_no);
		ResultSet countRs = countPs.executeQuery();
		String iCount = countRs.next() ? countRs.getString("cnt") : null;
		countPs.close();
		// A count of "0" means no ind_info row exists for this customer, and the request ends with
		// 10003.
		if(sTemp && "0".equals(iCount)){
			esbTransactionPut(capTx,"个贷系统不存在该客户编号","F","10003");sTemp = false;
		}
		if(sTemp){
			try{
				// Auto-commit is switched off so that the update and the backup insert are
				// committed or rolled back together.
				Sqlca.conn.setAutoCommit(false);
				PreparedStatement selectPs = Sqlca.conn.prepareStatement("select familyadd, workadd, familyzip, workzip, familytel, mobiletelephone, firstemail,housezone,housearea from ind_info where customerid = ?");
				selectPs.setString(1,client_no);
				ResultSet rs = selectPs.executeQuery();
				// If no row is found, every backup value stays "".
				if (rs.next()) {
					familyAddBak = DataConvert.toString(rs.getString("familyadd"));
					workAddBak = DataConvert.toString(rs.getString("workadd"));
					familyZipBak = DataConvert.toString(rs.getString("familyzip"));
					WorkZipBak = DataConvert.toString(rs.getString("workzip"));
					FamilyTelBak = DataConvert.toString(rs.getString("FamilyTel"));
					mobileTelephoneBak = DataConvert.toString(rs.getString("mobiletelephone"));
					firstEmailBak = DataConvert.toString(rs.getString("firstemail"));
					houseZoneBak = DataConvert.toString(rs.getString("housezone"));
					houseAreaBak = DataConvert.toString(rs.getString("housearea"));
				}
				selectPs.close();
				PreparedStatement ps = Sqlca.conn.prepareStatement("update ind_info set familyadd = ?, workadd = ?, familyzip = ?, workzip = ?, familytel = ?, mobiletelephone = ?, firstemail = ?, housezone = ?, housearea = ? where customerid = ?");
				// Every column is written by a single update. A blank or absent input writes back
				// the value just read, so that column keeps its value. A non-empty input replaces
				// the value and appends a statement that restores the old one. For example, if
				// only MOBILE is sent, updateRecord holds one statement that sets mobiletelephone
				// back to its previous value for this customer.
				if(home_addr!=null && !"".equals(home_addr)){
					ps.setString(1,home_addr);
					updateRecord+=" update ind_info set familyadd = '"+escapeLiteral(familyAddBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(1,familyAddBak);
				if(commpany_addr!=null && !"".equals(commpany_addr)){
					ps.setString(2,commpany_addr);
					updateRecord+=" update ind_info set workadd = '"+escapeLiteral(workAddBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(2,workAddBak);
				if(home_postal_code!=null && !"".equals(home_postal_code)){
					ps.setString(3,home_postal_code);
					updateRecord+=" update ind_info set familyzip = '"+escapeLiteral(familyZipBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(3,familyZipBak);
				if(com_postal_code!=null && !"".equals(com_postal_code)){
					ps.setString(4,com_postal_code);
					updateRecord+=" update ind_info set WorkZip = '"+escapeLiteral(WorkZipBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(4,WorkZipBak);
				if(home_phone!=null && !"".equals(home_phone)){
					ps.setString(5,home_phone);
					updateRecord+=" update ind_info set FamilyTel = '"+escapeLiteral(FamilyTelBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(5,FamilyTelBak);
				if(mobile!=null && !"".equals(mobile)){
					ps.setString(6,mobile);
					updateRecord+=" update ind_info set mobiletelephone = '"+escapeLiteral(mobileTelephoneBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(6,mobileTelephoneBak);
				// The FLAG input is stored in the firstemail column.
				if(flag!=null && !"".equals(flag)){
					ps.setString(7,flag);
					updateRecord+=" update ind_info set firstemail = '"+escapeLiteral(firstEmailBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(7,firstEmailBak);
				// COUNTRY_CODE is stored in housezone, and AREA_CODE in housearea.
				if(country_code!=null && !"".equals(country_code)){
					ps.setString(8,country_code);
					updateRecord+=" update ind_info set housezone = '"+escapeLiteral(houseZoneBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(8,houseZoneBak);
				if(area_code!=null && !"".equals(area_code)){
					ps.setString(9,area_code);
					updateRecord+=" update ind_info set housearea = '"+escapeLiteral(houseAreaBak)+"' where customerid = '"+escapeLiteral(client_no)+"';";
				}else ps.setString(9,houseAreaBak);
				ps.setString(10,client_no);
				ps.addBatch();
				ps.executeBatch();
				ps.close();
				// The backup row is inserted before commit. A failure there reaches the catch
				// below and also rolls back the customer update.
				DelSQL(Sqlca,client_no,updateRecord);
				Sqlca.conn.commit();
				esbTransactionPut(capTx,"交易成功","S","000000");
			}
			catch(Exception ex){
				// Any exception in the update or the backup rolls back both and returns code
				// 10000.
				Sqlca.conn.rollback();
				ex.printStackTrace();
				esbTransactionPut(capTx,"交易失败","F","10000");
			}
		}
	}
	
	/**
	 * Doubles each single quote so that stored values stay inside their SQL string literals, e.g.
	 * O'Neil becomes O''Neil. A null value is returned as null.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	//备份Sql
	public void DelSQL(Transaction Sqlca,String objectNo,String sql)throws Exception{
		try{
			// The new row's SERIALNO is taken from DBFunction.getSerialNo for the DATA_BACKUP
			// table.
			String sSerialNo = DBFunction.getSerialNo("DATA_BACKUP", "SerialNo", Sqlca);
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType,INPUTDATE) values(?,?,?,?,?)");
			StringReader sr = new StringReader(sql); 
			ps.setString(1,sSerialNo);
			ps.setString(2,objectNo);
			// The undo SQL is passed as a character stream whose length is its character count.
			// When no field changed, the string is "" and a row is still inserted.
			ps.setCharacterStream(3,sr,sql.length());
			ps.setString(4,"TELUpdateCustomer");
			// INPUTDATE is the system business date, a space, and the current time from
			// StringFunction.getNow.
			ps.setString(5,SystemConfig.getBusinessDate(Sqlca.conn)+" "+StringFunction.getNow());
			ps.execute();
		}catch(Exception ex){
			// The exception is rethrown so that changeReckoning's catch rolls back the whole
			// transaction.
			throw ex;
		}
	}

}
