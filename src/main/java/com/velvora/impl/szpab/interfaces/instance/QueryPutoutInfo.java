/*
 * Answers a disbursed-loan query for a dealer. execute first checks the login through
 * CommonUnit.checkLogin, then lets getInfo validate the dealer code and an optional 8-digit date.
 * getInfo builds one WHERE clause joining loan_balance, business_contract, purchase_parameter and
 * vehicletype_info, and uses it for both a count and a totals query. The result map carries that
 * clause text, not rows, under RES_918_CAR_CREDIT_INFO_ARRAY. Dealer header fields, totals and
 * status codes are written into transaction.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class QueryPutoutInfo  implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData request, ESBTransaction transaction, Transaction sqlca) throws Exception {
		CompositeData response = new CompositeData();
		Map<String, Object> datas = null;
		boolean result = CommonUnit.checkLogin(sqlca);
		if (result) {
			datas = getInfo(request, transaction, sqlca);
		}else {
			esbTransactionPut(transaction, "系统繁忙,请稍后处理", "F", "10001");
		}
		// When the login check fails, datas is still null and the response is built from null,
		// carrying only the busy status.
		response = transaction.getResponseCompositeData(datas, sqlca.conn);
		return response;
	}
	
	/**
	 * 设置esb响应报文中的几个标志
	 * @param transaction  esb事件
	 * @param RET_MSG      返回信息
	 * @param RET_STATUS   返回状态 成功或失败
	 * @param RET_CODE     返回代码
	 */
	public void esbTransactionPut(ESBTransaction transaction, String RET_MSG, String RET_STATUS, String RET_CODE) {
		transaction.constantsList.put("RET_MSG", RET_MSG);
		transaction.constantsList.put("RET_STATUS", RET_STATUS);
		transaction.constantsList.put("RET_CODE", RET_CODE);
	}
	
	/**
	 * 查询已放款信息
	 */
	public Map<String, Object> getInfo(CompositeData request, ESBTransaction transaction,Transaction sqlca) throws Exception {
		// temp gates each later step. Once a check fails and sets a failure status, no further
		// status is written.
		boolean temp = true;//判断交易中出现错误
		String sqlwhere = null;
		String sql = null;
		Map<String, Object> result = new HashMap<String, Object>();
		String orderNo = (String)ESBInstance.getValue(request, "ORDER_NO");
		String newdate = (String)ESBInstance.getValue(request, "DATE");
		String dealerid= (String)ESBInstance.getValue(request, "DEALER_CODE");
		//1.判断经销商编号是否为空
		if (dealerid == null || "".equals(dealerid)) {
			esbTransactionPut(transaction,"经销商编号为空","F","10002");
			temp = false;
		}
		//2.判断date格式是否正确
		if (temp && newdate != null && !"".equals(newdate)){
			// Only length is checked. An 8-character value is rewritten as its first four
			// characters, a slash, the next two, a slash and the last two, to match lb.putoutdate.
			if (newdate.length()!=8){
				esbTransactionPut(transaction,"查询日期格式错误","F","10003");
				temp = false;
			}else {
				newdate = newdate.substring(0,4)+"/"+newdate.substring(4,6)+"/"+newdate.substring(6,8);
			}
		}
		//3.传输数据
		if (temp){
			try {
				//3.1 设置sqlwhere
				sqlwhere = " where  bc.serialno = lb.contractserialno"+
	                    " and bc.dealerid = pp.dealerid"+
	                    " and pp.vehicletypeno = vi.vehicletypeno"+
	                    " and bc.buyno = pp.serialno"+
	                    " and lb.LOANSTATUS <> '50'"+
	                    " and bc.dealerid = '"+escapeSql(dealerid)+"' ";
				// The date and order number filters are added only when supplied; the dealer
				// filter is always present.
				if (newdate != null && !"".equals(newdate)){
					sqlwhere += " and lb.putoutdate = '"+escapeSql(newdate)+"' ";
				}
				if (orderNo != null && !"".equals(orderNo)){
					sqlwhere += " and bc.orderno = '"+escapeSql(orderNo)+"' ";
				}
				//3.2判断是否存在满足条件的数据
				sql = " select count(*) From loan_balance lb, business_contract  bc, purchase_parameter pp, vehicletype_info   vi "+
						sqlwhere;
				// The count is compared as the string "0", so any other returned text counts as
				// data found.
				String num = sqlca.getString(sql);
				if("0".equals(num)){
					esbTransactionPut(transaction,"无满足条件的数据","F","10006");
					temp = false;
				}
				
				//3.3传输数据到esb
				if (temp){
					// The map holds the WHERE clause string itself, which getResponseCompositeData
					// receives from execute.
					result.put("RES_918_CAR_CREDIT_INFO_ARRAY", sqlwhere);
					sql = "select di.dealername, di.bankaccount, bc.businesstype"+
							" from dealer_info di, business_contract bc"+
							" where di.dealerid = bc.dealerid"+
							" and di.dealerid = '"+escapeSql(dealerid)+"' "+
							" and bc.businesstype = '1120030' and rownum = 1";
					ASResultSet rs = sqlca.getASResultSet(sql);
					if(rs.next()){
						String dealername = rs.getString("dealername");
						String bankaccount = rs.getString("bankaccount");
						String businesstype = rs.getString("businesstype");
						transaction.constantsList.put("DEALER_ID", dealerid);
						transaction.constantsList.put("DEALER_NAME", dealername);
						transaction.constantsList.put("BUSINESS_TYPE", businesstype);
						transaction.constantsList.put("BANK_ACCOUNT", bankaccount);
					}
					// Each result set's statement is closed before the next query is issued.
					rs.getStatement().close();
					// Per row, the reckoned amount is businesssum minus commissionfee plus
					// backfee. For example, 100000 - 2000 + 500 = 98500, and these are summed over
					// all matching rows.
					sql = "select count(*) as total, sum(lb.businesssum) as totalsum,sum(bc.backfee) as totalbackfee,sum(bc.commissionfee) as totalcommissionfee"+
							",sum(lb.businesssum-bc.commissionfee+bc.backfee) as totalaccountsum"+
							" from loan_balance lb, business_contract bc, purchase_parameter pp, vehicletype_info vi "+
							sqlwhere;
					ASResultSet rs2 = sqlca.getASResultSet(sql);
					if(rs2.next()){
						String total = rs2.getString("total");
						String totalsum = rs2.getString("totalsum");
						String totalbackfee = rs2.getString("totalbackfee");
						String totalcommissionfee = rs2.getString("totalcommissionfee");
						String totalaccountsum = rs2.getString("totalaccountsum");
						transaction.constantsList.put("TOTAL_TERM", total);
						transaction.constantsList.put("TOTAL_SUM", totalsum);
						transaction.constantsList.put("TOTAL_RETURN_PROFIT", totalbackfee);
						transaction.constantsList.put("TOTAL_RETURN", totalcommissionfee);
						transaction.constantsList.put("TOTAL_RECKON_SUM", totalaccountsum);
					}
					rs2.getStatement().close();
					esbTransactionPut(transaction,"交易成功","S","000000");
				}
			} catch (Exception e) {
				// Any exception in the queries is reported as code 10005. The result map may
				// already contain the clause if the failure happened after it was added.
				esbTransactionPut(transaction,"交易失败","F","10005");
				e.printStackTrace();
			}
		}	
		return result;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling single quotes keeps the value inside its quoted SQL literal; null is returned
		// as null.
		return value == null ? null : value.replace("'", "''");
	}

}
