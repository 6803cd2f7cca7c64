/*
 * Parses the fastjson text in requestBody "jsonString" and stores each deduction result record in
 * its "List" array in deduct_temp. For each record whose tddId is not already a deduct_temp
 * serialno, it joins business_putout with loanback_status on the loan number and term to fill
 * bank, organisation, partner, sales team and pay date, then calls insertData. insertData commits
 * each row as soon as it is inserted. The response is always SUC000 unless an exception escapes.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.alibaba.fastjson.JSONArray;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.json.JSONObject;

public class TLDetailSave implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject requestBody, JSONTransaction transObject, Transaction tx) throws Exception {
		String serialNo = null;
		String applyserialno = null;
		String putOutSerialNo = null;
		String bankAccountName = null;
		String deductResult = null;
		String certId = null;
		String orgName = null;
		String partName = null;
		String bankAccount = null;
		String bankName = null;
		String bankNo = null;
		String term = null;
		String payDate = null;
		String deductDate = null;
		String tradeDate = null;
		String productName = null;
		String deductType = null;
		String deductChannel = null;
		double amt = 0.0;
		String jsonstr = (String)requestBody.get("jsonString");
		JSONObject retJson = new JSONObject();
		com.alibaba.fastjson.JSONObject jsonobj = com.alibaba.fastjson.JSONObject.parseObject(jsonstr);
		// A missing channel key makes toString throw NullPointerException; any channel other than
		// TL or WEBANK leaves deductChannel null, and null is then stored.
		String channel = jsonobj.get("channel").toString();
		if("TL".equals(channel)) {
			deductChannel = "通联支付";
		}else if("WEBANK".equals(channel)) {
			deductChannel = "微众支付";
		}
		JSONArray jsonArr = jsonobj.getJSONArray("List");
		for(int i =0;i<jsonArr.size();i++) {
			String accDate = null;
			String failReason = null;
			com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject)jsonArr.get(i);
			// Concatenating with "" turns a missing key into the text "null" rather than null, so
			// the replace calls below never meet a null.
			serialNo = json.get("tddId")+"";  //代扣id
			deductDate = json.get("tradeDate")+""; //交易日期
			putOutSerialNo = json.get("putOutId")+"";		//借据号
			term = json.get("sterm")+"";	//还款期次
			bankAccountName = json.get("accountName")+"";	//银行户名
			bankAccount = json.get("account")+"";		//银行账号
			certId = json.get("certId")+"";		//证件号
			deductResult = json.get("status")+"";		//结果，2-失败
			amt = DataConvert.toDouble(json.get("amt")+"");		  //金额
			// A record whose serialno is already in deduct_temp is skipped with no message.
			ASResultSet rs = tx.getResultSet("select serialno from deduct_temp" +
					" where serialno = '"+serialNo.replace("'", "''")+"'");
			if(!rs.next()) {	
				rs.close();
				// Only the first row of this join is read, so duplicate putout/term matches are
				// ignored.
				rs = tx.getResultSet("select getbankname1(bp.accountrepaybankid) as bankname,bp.applyserialno,getorgname(bp.operateorgid) as orgname,getSellCorpName(bp.saleteamid) as saleteam,bp.partnername,bp.accountrepaybankid,ls.paydate　from business_putout bp ,loanback_status ls" +
						" where bp.serialno=ls.putoutno and bp.serialno ='"+putOutSerialNo.replace("'", "''")+"'" +
						" and sterm = '"+term.replace("'", "''")+"'");
				// These fields live outside the loop, so they are reset here; otherwise a record
				// with no join match would inherit the previous record's values.
				applyserialno = bankName = orgName = partName = bankNo = payDate = productName = null;
				if(rs.next()) {
					applyserialno = rs.getString("applyserialno");
					bankName = rs.getString("bankname");	//银行名称
					orgName = rs.getString("orgname"); //经营机构
					partName = rs.getString("partnername"); //合作方
					bankNo = rs.getString("accountrepaybankid"); //开户行
					payDate = rs.getString("paydate"); //还款日
					productName = rs.getString("saleteam");
					
				}
				rs.close();
				// failReason is read only for status "2" and stays null for any other status.
				if("2".equals(deductResult)) {
					failReason = json.get("failReason")+"";
				}
				// The serialno is checked again just before inserting; if it is present the record
				// is only logged.
				rs = tx.getResultSet("select serialno from deduct_temp" +
						" where serialno = '"+serialNo.replace("'", "''")+"'");
				if(rs.next()) {	
					System.out.println("数据已存在,流水号:"+serialNo);
				}else {
					// Dashes become slashes, so a yyyy-MM-dd tradeDate is stored as yyyy/MM/dd in
					// both accdate and the later date columns.
					accDate = deductDate.replace("-", "/");
					deductType = "1";
					tradeDate = deductDate.replace("-", "/");
					// tradeDate is passed twice, filling both inputdate and deductdate, and
					// deductType is always "1".
					insertData(serialNo,applyserialno,putOutSerialNo,bankAccountName,deductResult,failReason,certId,
								orgName,partName,bankAccount,bankName,
								bankNo,term,payDate,accDate,amt,deductChannel,deductType,tradeDate,productName,tradeDate,tx.conn);	
				}
				rs.close();
				
			}
		}
		// Success is returned even when the List is empty or every record was skipped.
		retJson.put("RetCode","SUC000");
		retJson.put("RetMsg","处理成功");
		return retJson;
	}
	//把代扣结果数据插入到代扣表里
	private void insertData(String serialNo,String applyserialno,String putOutSerialNo,String bankAccountName,String deductResult,String resultMessage,String certId,
							String orgName,String partName,String bankAccount,String bankName,
							String bankNo,String term,String paydate,String accDate,double amt,String deductChannel,
							String deductType,String inputDate,String productName,String deductDate,Connection con) throws Exception {
		PreparedStatement ps = null;
		// The 21 placeholders match the 21 setter calls below in column order, so a new column
		// needs both a name here and a setter at the matching index.
		String sql = "insert into deduct_temp(serialno,applyserialno,putoutno,bankaccountname,deductresult,resultmessage,certid,orgname,partnername,bankaccount,bankname,bankno,sterm,paydate,"
				+ "accdate,businesssum,deductchannel,deducttype,inputdate,saleteam,deductdate)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			// With autocommit off, the commit below makes each record durable on its own; rows
			// inserted before a later failure stay committed.
			con.setAutoCommit(false);
			ps = con.prepareStatement(sql);
			ps.setString(1, serialNo);
			ps.setString(2, applyserialno);
			ps.setString(3, putOutSerialNo);
			ps.setString(4, bankAccountName);
			ps.setString(5, deductResult);
			ps.setString(6, resultMessage);
			ps.setString(7, certId);
			ps.setString(8, orgName);
			ps.setString(9, partName);
			ps.setString(10, bankAccount);
			ps.setString(11, bankName);
			ps.setString(12,bankNo);
			ps.setString(13, term);
			ps.setString(14, paydate);
			ps.setString(15, accDate);
			ps.setDouble(16,amt);
			ps.setString(17, deductChannel);
			ps.setString(18, deductType);
			ps.setString(19, inputDate);
			ps.setString(20, productName);
			ps.setString(21, deductDate);
			
			ps.execute();
			con.commit();
		} catch (Exception e) {
			System.out.println("出账编号:"+putOutSerialNo+"插入明细表异常:::"+e.getMessage());
			throw e;
		} finally {
			// Close errors are swallowed so they cannot hide the insert result or exception.
			if(ps != null) {
				try { ps.close(); } catch (Exception e) {}
			}
		}
			
	}
	
}
