/*
 * Answers an ESB contract query by building a paged SQL statement, not by running it: execute
 * passes the map from ContractList to esbTran.getResponseCompositeData, and the SQL text travels
 * under the key ASMAIN_1260_ARRAY. ContractList reads and validates the request fields, counts the
 * matching rows and picks a row-number window from the paging flag. It then writes the paging
 * values and a return status into esbTran.constantsList, using esbTransactionPut for the status.
 * The fields page, count and flag are overwritten at the start of every ContractList call, so they
 * only describe the call in progress.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class SWQueryPutOutContractList implements IExecuteUnit {

	/**
	 * Page position read from QUERY_KEY; it shapes the row window and is echoed back unchanged.
	 */
	private int page = 0 ;
	
	/**
	 * Rows per page from PER_PAGE_NUM; a value that converts to 0 is replaced by 10.
	 */
	private int count = 0 ;
	
	/**
	 * Paging direction from PGUP_OR_PGDN: "0" first, "1" previous, "2" next, "4" current; anything
	 * else falls back to the first page.
	 */
	private String flag = "";
	
	@Override
	public CompositeData execute(CompositeData data, ESBTransaction esbTran,
			Transaction Sqlca) throws Exception {
		CompositeData comd = new CompositeData();
		// The map may be null when the count finds no rows, or empty when validation fails; in
		// both cases only the status keys in constantsList carry the outcome.
		comd = esbTran.getResponseCompositeData(ContractList(data,esbTran,Sqlca), Sqlca.conn);
		return comd;
	}
	
	/**
	 * 查询合同列表
	 * @param data
	 * @param esbTran
	 * @param Sqlca
	 * @return 
	 * @throws Exception
	 */
	public Map ContractList(CompositeData data,ESBTransaction esbTran,Transaction Sqlca) throws Exception{
		
		Map map = new HashMap();
		String CHANNEL_TYPE = "";         //渠道代码
    	String CUST_MANAGER_UM_NO = "";   // 客户经理UM工号
    	String CONTRACT_NO = "";          // 合同号
    	String APPLY_SEQ_NO = "";         // 申请编号
    	String CLIENT_NAME = "";          // 客户姓名
    	
		//获取报文字段
    	CHANNEL_TYPE = DataConvert.toString((String)ESBInstance.getValue(data, "CHANNEL_TYPE"));         //渠道代码
    	CUST_MANAGER_UM_NO = DataConvert.toString((String)ESBInstance.getValue(data, "CUST_MANAGER_UM_NO"));   // 客户经理UM工号
    	CONTRACT_NO = DataConvert.toString((String)ESBInstance.getValue(data, "CONTRACT_NO"));          // 合同号
    	APPLY_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(data, "APPLY_SEQ_NO"));         // 申请编号
    	CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(data, "CLIENT_NAME"));          // 客户姓名
    	
    	page = DataConvert.toInt((String)ESBInstance.getValue(data, "QUERY_KEY")); //查询关键字, 前台上下页时用于定位当前页
    	count = DataConvert.toInt((String)ESBInstance.getValue(data, "PER_PAGE_NUM")); //查询返回记录条数
    	flag = DataConvert.toString((String)ESBInstance.getValue(data, "PGUP_OR_PGDN")); //PGUP_OR_PGDN
    	
    	// Without this default, a count of 0 would produce windows like "rc between 1 and 0",
    	// which match no rows.
    	if(count==0){
    		count = 10 ;
    	}
    	
    	// Every validation failure throws inside this block, so the catch turns its message into
    	// an F/1111 status and the still empty map is returned.
    	try{
    		if("".equals(CHANNEL_TYPE)){
    			throw new Exception("渠道代码不能为空");
    		}
    		if("".equals(CUST_MANAGER_UM_NO)){
    			throw new Exception("客户经理UM不能为空");
    		}
    		
    		// The user is loaded only for OrgID, which limits results to organizations listed for
    		// it in Org_Belong.
    		ASUser asUser = new ASUser(CUST_MANAGER_UM_NO, Sqlca);
    		
    		//构建查询条件
    		String sWherePart =" where approveresult = '020' "
    						+" and  freezeflag='1' and PutOutType in('010','050') "
    						+" and  businesskind = 'SWPM' "
    						+" and  OperateOrgID in(select BelongOrgID from Org_Belong where OrgID = '"+asUser.OrgID+"')";
    		// This check runs after the user lookup, so a bad UM number fails there before this
    		// message is reached.
    		if("".equals(CONTRACT_NO) && "".equals(APPLY_SEQ_NO) && "".equals(CLIENT_NAME)){
    			throw new Exception("合同号、申请编号、客户姓名至少录入一项");
    		}
    		
    		if(!"".equals(CONTRACT_NO)){
    			// Doubling single quotes keeps each value inside its SQL string literal; the same
    			// is done for the other two filters.
    			sWherePart +=" and SerialNo = '" + CONTRACT_NO.replace("'", "''") + "' ";
    		}
			
    		if(!"".equals(APPLY_SEQ_NO)){
    			sWherePart +=" and RelativeSerialNo = '" + APPLY_SEQ_NO.replace("'", "''") + "' ";
    		}
			
    		if(!"".equals(CLIENT_NAME)){
    			sWherePart +=" and CustomerName = '" + CLIENT_NAME.replace("'", "''") + "' ";
    		}
    		
    		// row_number ordered by SerialNo numbers the matches 1..N as rc, and the paging
    		// windows below filter on rc.
    		String sql = "Select row_number() over (order by SerialNo) as rc,SerialNo,RelativeSerialNo,CustomerName,BusinessType,BusinessSum,replace(PutoutDate,'/','') as PutoutDate,replace(MaturityDate,'/','') as MaturityDate,PutOutType,"
    					+"InputUserID,BankFlag From Business_Contract";
    		
    		sql +=sWherePart;
    		
    		//查询分页条件
    		String TOTAL_NUM = Sqlca.getString("select count(*) from ("+sql+")");
    		// The count comes back as text, so zero rows is detected by the string "0"; the method
    		// then sets F/2222 and returns null instead of the map.
    		if("0".equals(TOTAL_NUM)){
    			esbTransactionPut(esbTran, "未查询到数据","F","2222");
    			return null;
    		}
    		
    		//分页查询
    		if("0".equals(flag)){
    			 sql =" ("+sql+"  order by SerialNo) where rc<="+count;
    		} else if("1".equals(flag)){
    			// Previous page needs page ≥ 2; with page=1 the window would start at row -9 for
    			// count=10, so it is rejected.
    			if(page-2<0){
    				throw new Exception("没有前一页");
    			}
    			// Example: page=3, count=10 gives rows 11..20.
    			sql =" ("+sql+" order by SerialNo)  where rc between "+((page-2)*count+1)+" and "+(page-1)*count;
    		}else if("2".equals(flag)){
    			// Next page example: page=2, count=10 gives rows 21..30.
    			sql =" ("+sql+" order by SerialNo)  where rc between "+(page*count+1)+" and "+(page+1)*count;
    		} else if("4".equals(flag)){
    			// Current page example: page=2, count=10 gives rows 11..20.
    			sql =" ("+sql+" order by SerialNo)  where rc between "+((page-1)*count+1)+" and "+page*count;
    		}else{
    			sql =" ("+sql+" order by SerialNo)  where rc<="+count;
    		}
    		
    		//更新请求体变量
    		esbTran.constantsList.put("QUERY_KEY", String.valueOf(page));          //查询关键字, 前台上下页时用于定位当前页
    		esbTran.constantsList.put("PER_PAGE_NUM", String.valueOf(count));      //查询返回记录条数
    		esbTran.constantsList.put("TOTAL_NUM", TOTAL_NUM); 
    		
    		// The statement is not executed here; getResponseCompositeData receives only the SQL
    		// text.
    		map.put("ASMAIN_1260_ARRAY", sql);

    		//返回公共信息
    		esbTransactionPut(esbTran, "查询成功","S","0000");
    		
    	}catch(Exception e){
    		esbTransactionPut(esbTran, e.getMessage(),"F","1111");
    	}
		return map;
	}
	
	/**
	 * 更新公共信息
	 * @param esbTran
	 * @param RET_MSG
	 * @param RET_STATUS
	 * @param RET_CODE
	 */
	public void esbTransactionPut(ESBTransaction esbTran,String RET_MSG,String RET_STATUS,String RET_CODE){
		// Each call overwrites all three keys, so the last status written wins.
		esbTran.constantsList.put("RET_STATUS", RET_STATUS);          //运行状态, S-成功, F-失败
		esbTran.constantsList.put("RET_CODE", RET_CODE);           //错误编码
		esbTran.constantsList.put("RET_MSG", RET_MSG);          //错误消息
	}

}
