/*
 * Builds a paged query over the contracts a customer manager may act on, and returns it as a
 * clause for the ESB transaction to render. getDataClause validates the request, resolves the
 * manager's Sale_Manager serial number, counts the matching contracts and turns the page fields
 * into a row-number range. execute passes the resulting map, or null when nothing matches, to
 * getResponseCompositeData. Paging values are kept in instance fields between those steps and
 * echoed back through the constants list.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class SWQueryLineList implements IExecuteUnit {

	/**
	 * The page number, page size and direction flag are all overwritten from the request on each
	 * getDataClause call.
	 */
	private int sPage = 0;
	private int sCount = 0;
	private String sFlag = "";

	public CompositeData execute(CompositeData esbRequest,ESBTransaction vTransaction, Transaction sqlca)	throws Exception {
		
		Map dataClause = getDataClause(esbRequest, vTransaction, sqlca);
		// 执行报文交易
		CompositeData result = vTransaction.getResponseCompositeData( dataClause, sqlca.conn );
		
		return result;
	
	}

	public void esbTransactionPut(ESBTransaction vTransaction,String vMsg,String returnStatus, String returnCode){
		vTransaction.constantsList.put("RET_MSG", vMsg);
		vTransaction.constantsList.put("RET_STATUS", returnStatus);
		vTransaction.constantsList.put("RET_CODE", returnCode);
	}
	/**
	 * 获取查询条件
	 * @throws Exception
	 */
	public Map getDataClause(CompositeData esbRequest,ESBTransaction vTransaction, Transaction sqlca) throws Exception {

		Map dataClause = new HashMap();
		
		String CHANNEL_TYPE = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "CHANNEL_TYPE"));//渠道类型
		String CUST_MANAGER_UM_NO = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "CUST_MANAGER_UM_NO"));//客户经理UM号
		String SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "SEQ_NO"));//合同编号
		String CLIENT_NAME = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "CLIENT_NAME"));//客户名称
		sPage = DataConvert.toInt((String) ESBInstance.getValue(esbRequest, "QUERY_KEY"));//查询关键字
		sCount = DataConvert.toInt((String) ESBInstance.getValue(esbRequest, "PER_PAGE_NUM"));//每页条数
		sFlag = DataConvert.toString((String) ESBInstance.getValue(esbRequest, "PGUP_OR_PGDN"));//前后页标识

		//设置默认查询条目数
		if(sCount == 0){
			// A page size of 0 falls back to 10 rows per page.
			sCount = 10;
		}
		
		try {
			if("".equals(CHANNEL_TYPE)){
				throw new Exception("渠道代码不能为空");
			}else if("".equals(CUST_MANAGER_UM_NO)){
				throw new Exception("客户经理UM号不能为空");
			}else{
				// Contracts match either by the input user's UM number or by this Sale_Manager
				// serial number as operator, so this lookup supplies the second half of that OR.
				String sSerialNo = DataConvert.toString(sqlca.getString(new StringBuilder("Select SerialNo from Sale_Manager where WorkID = '").append(escapeSql(CUST_MANAGER_UM_NO)).append("'").toString()));
				String sWhere = new StringBuilder(" where FinishDate is null and ApproveResult in('020','030') ")
						.append(" and FreezeFlag='1' and PutoutType='030' and BusinessKind = 'SWPM' and (InputUserID='")
						.append(escapeSql(CUST_MANAGER_UM_NO)).append("' or OperateUserID='").append(escapeSql(sSerialNo)).append("')").toString();//查询条件
				// Contract number and customer name are exact-match filters, added only when the
				// request supplies them.
				if(!"".equals(SEQ_NO)){
					sWhere += " and SerialNo = '" + escapeSql(SEQ_NO) + "'";
				}
				if(!"".equals(CLIENT_NAME)){
					sWhere += " and CustomerName = '" + escapeSql(CLIENT_NAME) + "'";
				}
				// row_number numbers the matches by SerialNo as rc, and the page ranges below
				// filter on rc.
				String sSql = new StringBuilder("Select row_number() over (order by SerialNo) as rc,SerialNo,CustomerName,BusinessSum,LoanTerm,getOrgName(OperateorgID) as OperateOrgName,")
						.append("getSellerName(OperateuserID) as OperateUserName From Business_Contract").append(sWhere).toString();
				// Counts the same rows before paging. A count of "0" records F with code 2222 and
				// returns null, which execute then passes on to getResponseCompositeData.
				String totalCount = sqlca.getString(new StringBuilder("select count(*) from (").append(sSql).append(")").toString());//获取总条目数
				if("0".equals(totalCount)){
					esbTransactionPut(vTransaction, "未查询到数据", "F", "2222");
					return null;
				}				
				// For page p and size n, flag 1 selects rows (p-2)n+1 to (p-1)n, flag 2 selects
				// pn+1 to (p+1)n, and flag 4 selects (p-1)n+1 to pn; flag 0 and any other value
				// select the first n rows. With p = 3 and n = 10, flags 1, 2 and 4 give rows
				// 11-20, 31-40 and 21-30.
				String finalSql = "";
				//增加根据前后页标识查询相应数据
				if("0".equals(sFlag)){//初始化
					finalSql += " (" + sSql + "  order by SerialNo) where rc<=" + sCount;
				}else if("1".equals(sFlag)){//上一页
					// The previous page needs p to be at least 2; otherwise the call fails with
					// code 1111.
					if(sPage - 2 < 0){
						throw new Exception("没有前一页");
					}else{
						finalSql += " (" + sSql + " order by SerialNo)  where rc between " + ((sPage - 2)*sCount+1) + " and " + ((sPage - 1)*sCount);
					}
				}else if("2".equals(sFlag)){//下一页
					finalSql += " (" + sSql + " order by SerialNo)  where rc between " + ((sPage)*sCount+1) + " and " + (sPage+1)*sCount;
				}else if("4".equals(sFlag)){//当前页
					finalSql += " (" + sSql + " order by SerialNo)  where rc between " + ((sPage-1)*sCount+1) + " and " + sPage*sCount;
				}else{//默认与初始化查询一致
					finalSql += " (" + sSql + " order by SerialNo)  where rc<=" + sCount;
				}
				// QUERY_KEY echoes the page number from the request, not the page just selected.
				vTransaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));
				vTransaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
				vTransaction.constantsList.put("TOTAL_NUM", totalCount);
				
				dataClause.put("ASMAIN_1270_ARRAY",finalSql);
				esbTransactionPut(vTransaction,"查询成功","S","0000");
			}
		} catch (Exception e) {
			// Any exception, validation included, reports F with code 1111 and returns the map,
			// which may be empty, rather than null.
			esbTransactionPut(vTransaction,e.getMessage(),"F","1111");
		}
		
		return dataClause;
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
