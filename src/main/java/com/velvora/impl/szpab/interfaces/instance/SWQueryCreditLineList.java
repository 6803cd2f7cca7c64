/*
 * Serves a paged list of credit lines for one customer manager. getDataClause builds a WHERE
 * clause over Business_Contract from the request filters, counts the matches, and turns the page
 * number, page size and paging flag into a row_number range. The method does not return rows but
 * the paged SQL text, stored under ASMAIN_1080_ARRAY for getResponseCompositeData, plus page, size
 * and total nodes in constantsList. A zero count returns null with F/2222, and a caught failure
 * returns an empty map with F/1111.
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

/**
 * 交易功能：授信额度列表分页查询
 */
public class SWQueryCreditLineList implements IExecuteUnit {
	/**
	 * The request page; the previous and next flags treat it as the current page when they compute
	 * the range.
	 */
	private int sPage = 0; //查询的页码
	private int sCount = 0; //每页显示的笔数
	private String sFlag = ""; //PGUP_OR_PGDN 上一页、下一页标志
	@Override
	public CompositeData execute(CompositeData esbData, ESBTransaction esbTransaction, Transaction sqlTransaction) throws Exception{
		//获取数据
		Map mArrData = getDataClause(esbData, esbTransaction, sqlTransaction);
		CompositeData esbRetData = esbTransaction.getResponseCompositeData(mArrData,sqlTransaction.conn);
		return esbRetData;
	}

	/**
	 * 函数功能：写入RET_MSG、RET_STATUS、RET_CODE报文节点
	 * @param esbTransaction
	 * @param sReturnMessage
	 * @param sReturnStatus
	 * @param sReturnCode
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction, String sReturnMessage,String sReturnStatus,String sReturnCode){
		esbTransaction.constantsList.put("RET_MSG", sReturnMessage);//失败原因
		esbTransaction.constantsList.put("RET_STATUS", sReturnStatus);//返回状态
		esbTransaction.constantsList.put("RET_CODE", sReturnCode);//交易状态码
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	public Map getDataClause(CompositeData esbData, ESBTransaction esbTransaction, Transaction tran) throws Exception{
		// 从esb报文中获取数据	
			Map<String,String> mArrData = new HashMap<String, String>();

		    String seqNo = DataConvert.toString((String) ESBInstance.getValue(esbData, "SEQ_NO")); //授信额度编号
    		String clientNum = DataConvert.toString((String) ESBInstance.getValue(esbData, "CLIENT_NUM")); //客户编号
		    String clientName = DataConvert.toString((String) ESBInstance.getValue(esbData, "CLIENT_NAME")); //客户名称
			String custManagerUmNo = DataConvert.toString((String) ESBInstance.getValue(esbData, "CUST_MANAGER_UM_NO")); //客户经理UM号

		    sPage = DataConvert.toInt((String) ESBInstance.getValue(esbData, "QUERY_KEY"));
			sCount = DataConvert.toInt((String) ESBInstance.getValue(esbData, "PER_PAGE_NUM"));
			sFlag = DataConvert.toString((String) ESBInstance.getValue(esbData, "PGUP_OR_PGDN"));
			// A page size of 0 falls back to 10.
			if (sCount == 0) sCount=10;

			StringBuffer sSql = new StringBuffer();
			
		    // These fixed conditions always apply; the filters below are exact matches, added only
		    // when the value is non-empty.
		    sSql.append(" where ApproveFlow = '010' and InputUserID = '"+escapeSql(custManagerUmNo)+"' and PutOutType = '050' and BusinessKind = 'SWPM'");
			try{
				if(!"".equals(seqNo))
					sSql.append(" and SerialNo = '"+escapeSql(seqNo)+"'");
					
				if(!"".equals(clientName))
					sSql.append(" and CustomerName = '"+escapeSql(clientName)+"'");
							
				if(!"".equals(clientNum))
					sSql.append(" and CustomerID = '"+escapeSql(clientNum)+"'");	
				
				// row_number over SerialNo numbers the matches 1..n, so the outer query can cut a
				// page by rc.
				String sSql0 = "Select row_number() over (order by SerialNo) as rc,SerialNo,CustomerName,"
							+"BusinessSum,OperateOrgID,InputUserID,"
							+"MaturityDate,FreezeFlag "				
							+ " From Business_Contract"+sSql;
							
							// The count is compared as the text 0; at zero the method returns
							// null, so no array entry is handed to the response.
							String rCount = tran.getString("select count(*) from (" + sSql0 + ")");
							if ("0".equals(rCount)) {
							esbTransactionPut(esbTransaction, "未查询到数据", "F", "2222");
							return null;
							}
						String sSql1 = "";
						// With page 3 and size 10: flag 1 (previous) gives rc 11 to 20, flag 2
						// (next) gives 31 to 40, and flag 4 (given page) gives 21 to 30; flag 0 or
						// any other flag gives rc up to 10.
						if ("0".equals(sFlag)){//查询首页
					    	sSql1 = " (" + sSql0 + "  order by SerialNo) where rc<="+sCount;
						}
						else if ("1".equals(sFlag)) {//上一页
							// Previous needs a page of at least 2; below that the exception is
							// caught below, reported as F/1111, and the map is returned empty.
							if (sPage - 2 < 0) throw new Exception ("没有前一页");
							sSql1 = " ("+sSql0+" order by SerialNo)  where rc between " 
							+ ((sPage-2)*sCount+1) +" and "+ ((sPage-1)*sCount);
					    } else if ("2".equals(sFlag)) {//下一页
					    	sSql1 = " ("+sSql0+" order by SerialNo)  where rc between " 
							+ (sPage*sCount+1) +" and "+ (((sPage+1))*sCount);
					    } else if ("4".equals(sFlag)) {	//指定页
				    	 sSql1 = " ("+sSql0+" order by SerialNo)  where rc between " 
						+ ((sPage-1)*sCount+1) +" and "+ (sPage*sCount);
					    } else{ //查询首页
					    	sSql1 = " (" + sSql0 + " order by SerialNo)  where rc<="+sCount;
					    }
							    
						// QUERY_KEY echoes the requested page number, not the page that the chosen
						// range covers.
						esbTransaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));  //查询的页码
						esbTransaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));  //每页显示的笔数  
						esbTransaction.constantsList.put("TOTAL_NUM", rCount);  //记录总数
						mArrData.put("ASMAIN_1080_ARRAY", sSql1);

					esbTransactionPut(esbTransaction, "查询成功", "S", "0000");

			}catch(Exception e){
					esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
			}
			return mArrData;
	}

}
