/*
 * Builds a paged SQL listing of contracts for the ESB response; execute passes the map from
 * getDataClause to esbTran.getResponseCompositeData, and the SQL travels under ASMAIN_1230_ARRAY.
 * Rows are limited to fixed status codes and to contracts whose operator is the SALE_MANAGER
 * serial for AUTH_UM_USER_ID, whose input user is that UM number, or whose input user is null.
 * Paging works as a row-number window chosen by PGUP_OR_PGDN. The paging values are locals, so
 * nothing is kept between calls.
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

public class SWQuerySignContract implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData in, ESBTransaction esbTran,
			Transaction Sqlca) throws Exception {
		CompositeData comd = esbTran.getResponseCompositeData(getDataClause(in,esbTran,Sqlca), Sqlca.conn);
		return comd;
	}
	
	public void esbTransactionPut(ESBTransaction esbTran,String RET_MSG,String RET_STATUS,String RET_CODE){
		esbTran.constantsList.put("RET_MSG", RET_MSG);
		esbTran.constantsList.put("RET_STATUS", RET_STATUS);
		esbTran.constantsList.put("RET_CODE", RET_CODE);
	}
	
	public Map getDataClause(CompositeData in, ESBTransaction esbTran, Transaction sqlca) throws Exception{
		
		Map g = new HashMap();
		/*
		 * CHANNEL_TYPE               渠道代码
		 * AUTH_UM_USER_ID            授权UM号
		 * CONTRACT_NO                合同号
		 * CLIENT_NAME 				    客户姓名 
		 * QUERY_KEY                  查询关键字, 前台上下页时用于定位当前页
		 * PER_PAGE_NUM               查询返回记录条数
		 * PGUP_OR_PGDN               上下页标志
		 */
		
		String CHANNEL_TYPE ="";
		String AUTH_UM_USER_ID ="";
		String CONTRACT_NO ="";
		String CLIENT_NAME ="";
		int page=0;
		int count=0;
		String flag="";
		
        CHANNEL_TYPE = DataConvert.toString((String)ESBInstance.getValue(in, "CHANNEL_TYPE"));
        AUTH_UM_USER_ID = DataConvert.toString((String)ESBInstance.getValue(in, "AUTH_UM_USER_ID"));
        CONTRACT_NO = DataConvert.toString((String)ESBInstance.getValue(in, "CONTRACT_NO"));
        CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(in, "CLIENT_NAME"));

        page = DataConvert.toInt((String)ESBInstance.getValue(in, "QUERY_KEY")); //查询关键字, 前台上下页时用于定位当前页
    	count = DataConvert.toInt((String)ESBInstance.getValue(in, "PER_PAGE_NUM")); //查询返回记录条数
    	flag = DataConvert.toString((String)ESBInstance.getValue(in, "PGUP_OR_PGDN")); //PGUP_OR_PGDN
    	
    	// A value that converts to 0 is replaced by 10, so the windows below never collapse to an
    	// empty range.
    	if(count==0){
    		count = 10 ;
    	}
    	
		try{

			if("".equals(CHANNEL_TYPE)){
				throw new Exception("渠道代码不能为空");
			}
			
			if("".equals(AUTH_UM_USER_ID)){
				throw new Exception("客户经理UM号不能为空");
			}

			// The WORKID lookup gives the serial matched against Operateuserid; the UM number
			// itself is matched against Inputuserid.
			String SalesManagerSql="Select SerialNo from SALE_MANAGER WHERE WORKID = '"+AUTH_UM_USER_ID.replace("'", "''")+"'";
			String SerialNo = DataConvert.toString(sqlca.getString(SalesManagerSql));
			
			// The OR group is in parentheses so that it does not override the status filters; rows
			// with a null Inputuserid match every caller.
			String sWherePart = " where Businesskind = 'SWPM' And Phasetype <> '010' "
					+ "And Approveresult = '010' And Approveflow = '030' and (Operateuserid = '"+SerialNo+"' Or Inputuserid = '"+AUTH_UM_USER_ID.replace("'", "''")+"' "
							+ "Or Inputuserid Is Null)";
			
			
			// Contract number and client name are optional; with neither given, every row the
			// caller may see is listed.
			if(!"".equals(CONTRACT_NO)){
				sWherePart+= " and BC.SerialNo = '"+CONTRACT_NO.replace("'", "''")+"'";
			}
			
			if(!"".equals(CLIENT_NAME)){
				sWherePart+= " and BC.CustomerName = '"+CLIENT_NAME.replace("'", "''")+"'";
			}
			
			// Each scalar subquery must find at most one Customer_Finance or Customer_Work row per
			// contract, or the database rejects the query.
			String sql = "Select row_number() over (order by bc.SerialNo) as rc,bc.SerialNo,bc.CustomerName,bc.BusinessType,bc.BusinessSum,"
						+"replace(bc.OperateDate,'/','') as OperateDate,bc.OperateUserID,bc.OperateOrgID,getOrgName(bc.OperateOrgID) as OperateOrgName,"
						+"(select MobileTelephone from Customer_Finance cf where Cf.CustomerID = Bc.CustomerID And cf.ObjectNo = Bc.SerialNo and cf.ObjectType ='SWContractApply') as MobileTelephone,"
						+"(select FamilyAdd from Customer_Finance cf where Cf.CustomerID = Bc.CustomerID And cf.ObjectNo = Bc.SerialNo and cf.ObjectType ='SWContractApply') as FamilyAdd,"
						+"(select WorkAdd from Customer_Work cw where cw.CustomerID = Bc.CustomerID And cw.ObjectNo = Bc.SerialNo and cw.ObjectType ='SWContractApply') as WorkAdd,"
						+"PutOutType from Business_Contract Bc";

			sql+=sWherePart;
			String TOTAL_NUM = sqlca.getString("select count(*) from ("+sql+")");
    		if("0".equals(TOTAL_NUM)){
    			esbTransactionPut(esbTran, "未查询到数据","F","2222");
    			// No matches sets F/2222 and returns null instead of the map.
    			return null;
    		}
    		
    		//分页查询
    		String sTemp="";
    		if("0".equals(flag)){
    			sTemp =" ("+sql+"  order by SerialNo) where rc<="+count;
    		} else if("1".equals(flag)){
    			// Previous page needs page ≥ 2; for page=3, count=10 the window is rows 11..20.
    			if(page-2<0){
    				throw new Exception("没有前一页");
    			}
    			sTemp =" ("+sql+" order by SerialNo)  where rc between "+((page-2)*count+1)+" and "+(page-1)*count;
    		}else if("2".equals(flag)){
    			// Next page example: page=2, count=10 gives rows 21..30.
    			sTemp =" ("+sql+" order by SerialNo)  where rc between "+(page*count+1)+" and "+(page+1)*count;
    		} else if("4".equals(flag)){
    			// Current page example: page=2, count=10 gives rows 11..20.
    			sTemp =" ("+sql+" order by SerialNo)  where rc between "+((page-1)*count+1)+" and "+page*count;
    		}else{
    			sTemp =" ("+sql+" order by SerialNo)  where rc<="+count;
    		}
    		
    		esbTran.constantsList.put("QUERY_KEY", String.valueOf(page));          //查询关键字, 前台上下页时用于定位当前页
    		esbTran.constantsList.put("PER_PAGE_NUM", String.valueOf(count));      //查询返回记录条数
    		esbTran.constantsList.put("TOTAL_NUM", TOTAL_NUM); 

			g.put("ASMAIN_1230_ARRAY", sTemp);
		     //成功信息
			 esbTransactionPut(esbTran, "交易成功", "S", "0000");
			
		}catch(Exception e){
			// Validation errors and database errors alike become RET_MSG with F/1111, and the map
			// is returned empty.
			esbTransactionPut(esbTran, e.getMessage(), "F", "1111");
		}
		
		return g ;
	}

}
