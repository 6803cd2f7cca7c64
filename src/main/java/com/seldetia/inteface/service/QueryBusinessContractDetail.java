/*
 * Fetches a business_contract row by its serial number and returns its columns, along with display
 * names produced by SQL lookup functions, as one flat JSON object. execute builds a select whose
 * getItemName, getitemname, getitemallname, getbusinessname, getOrgName, getSellCorpName and
 * getSellerName calls turn codes into names inside the database, adds the serial-number filter
 * when one is given, and copies the columns into a single map. That map is returned under the key
 * data with RetCode SUC000, or an empty string under data with F00000 if the query fails.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryBusinessContractDetail implements IJSONExecuteUnit {

	/**
	 * Implements IJSONExecuteUnit; only args and Sqlca are used, jt is never read.
	 */
	public JSONObject execute(JSONObject args, JSONTransaction jt,	Transaction Sqlca) throws Exception {
		ASResultSet rs =null;
		Map data = new HashMap();
		// The request key here is lower-camel contractSerialNo. getString throws JSONException if
		// it is absent, and this runs outside the try, so execute throws rather than answering
		// F00000.
		String contractSerialNo = DataConvert.toString(args.getString("contractSerialNo"));// 合同流水号
		contractSerialNo = (contractSerialNo != null?contractSerialNo:"");
		StringBuffer SQLbuff = new StringBuffer();
		
		
		
		// Most codes are selected next to their resolved names (currency with currencyName,
		// rateMode with rateModeName), so the reply carries both. primaryProduct is aliased to its
		// looked-up name, so the reply's primaryProduct holds the name rather than the stored
		// code. Each lookup function must exist in the database, or the query fails and the reply
		// is F00000.
		SQLbuff.append("select bc.serialNo, bc.relativeSerialNo, getItemName('FreezeFlag', bc.Currency) as freezeFlagName, "+
                	"bc.freezeFlag, bc.putOutDate, bc.maturityDate,bc.Bar_Code_No as barCodeNo,bc.customerId,bc.customerName, "+
                	"getitemname('PrimaryProduct', bc.primaryProduct) as primaryProduct, getbusinessname(bc.businesstype) as businessTypeName,bc.businessType, "+
                	" bc.currency, getItemName('Currency', bc.Currency) as currencyName, "+
                	"bc.businessSum, getitemallname('Purpose',bc.purpose) as purposeName, bc.purpose, "+
                	"bc.otherPurpose, "+
                	"bc.loanTerm, getItemName('RateMode',bc.RateMode) as rateModeName,bc.rateMode, "+
                	" getItemName('MainReturnMethod',bc.MainReturnType) as mainReturnTypeName,bc.mainReturnType,"+
                	" getItemName('PayCyc',bc.returnperiod) as returnPeriodName,bc.returnPeriod, "+
                	"getOrgName(OperateOrgID) as operateOrgName,getOrgName(ManageOrgID) as manageOrgName, "+
                	"getSellCorpName(SaleTeamID) as saleTeamName,getSellCorpName(SaleChannelID) as saleChannelName,getSellerName(IntroducerID) as introducerName, "+
                	"getSellerName(OperateUserID) as operateUserName,bc.operateUserId, "+
                	"getItemName('CBOccurType', bc.OccurType) as occurTypeName, bc.occurType, "+
                	"getItemName('PaymentMode', bc.paymentmode) as paymentModeName, bc.paymentMode "+
                	"from business_contract bc where 1=1 "		
				);
		
		// An empty serial number adds no condition beyond 1=1, so the query is then not restricted
		// to one contract. A given value has each single quote doubled to stay inside the literal.
		if(!"".equals(contractSerialNo)){
			SQLbuff.append(" and bc.serialNo='"+contractSerialNo.replace("'", "''")+"' ");
		}
		
		try{
			rs = Sqlca.getASResultSet(SQLbuff.toString());
			// One map is created before the loop and reused, so each row puts the same keys and
			// the reply holds the values of the last row read. With no row, the map stays empty
			// and the reply is still SUC000.
			Map QueryBusinessContractListMap = new HashMap();
			while(rs.next()){
			   
			    // The column serialNo is sent under the key contractSerialNo, matching the request
			    // key; the other keys reuse the SQL aliases, so renaming a column means changing
			    // the select list and the key together.
			    QueryBusinessContractListMap.put("contractSerialNo",  DataConvert.toString(rs.getString("serialNo")));//合同流水号
			    QueryBusinessContractListMap.put("relativeSerialNo",  DataConvert.toString(rs.getString("relativeSerialNo")));//展期借据号
			    QueryBusinessContractListMap.put("freezeFlagName",  DataConvert.toString(rs.getString("freezeFlagName")));//冻结标志-名称
			    QueryBusinessContractListMap.put("freezeFlag",  DataConvert.toString(rs.getString("freezeFlag")));//冻结标志
			    // Slashes in the stored date text become dashes, so a value in yyyy/MM/dd form is
			    // sent as yyyy-MM-dd; maturityDate below gets the same treatment.
			    QueryBusinessContractListMap.put("putOutDate",  DataConvert.toString(rs.getString("putOutDate")).replace("/", "-"));//设置生效日期
			    QueryBusinessContractListMap.put("maturityDate", DataConvert.toString(rs.getString("maturityDate")).replace("/", "-"));//设置到期日
			    QueryBusinessContractListMap.put("barCodeNo",  DataConvert.toString(rs.getString("barCodeNo")));//保理客户融资条形码
			    QueryBusinessContractListMap.put("customerId",  DataConvert.toString(rs.getString("customerId")));//客户代码
			    QueryBusinessContractListMap.put("primaryProduct",  DataConvert.toString(rs.getString("primaryProduct")));//基础品种
			    QueryBusinessContractListMap.put("businessType",  DataConvert.toString(rs.getString("businessType")));//业务品种
			    QueryBusinessContractListMap.put("currency",  DataConvert.toString(rs.getString("currency")));//币种
			    QueryBusinessContractListMap.put("currencyName",  DataConvert.toString(rs.getString("currencyName")));//币种名称
			    QueryBusinessContractListMap.put("businessSum",  DataConvert.toString(rs.getString("businessSum")));//合同金额
			    QueryBusinessContractListMap.put("purposeName",  DataConvert.toString(rs.getString("purposeName")));//资金用途-名称
			    QueryBusinessContractListMap.put("purpose",  DataConvert.toString(rs.getString("purpose")));//资金用途
			    QueryBusinessContractListMap.put("otherPurpose",  DataConvert.toString(rs.getString("otherPurpose")));//其他用途
			    QueryBusinessContractListMap.put("loanTerm",  DataConvert.toString(rs.getString("loanTerm")));//合同期限（月）
			    QueryBusinessContractListMap.put("rateModeName",  DataConvert.toString(rs.getString("rateModeName")));//利率模式-名称
			    QueryBusinessContractListMap.put("rateMode",  DataConvert.toString(rs.getString("rateMode")));//利率模式
			    QueryBusinessContractListMap.put("mainReturnTypeName",  DataConvert.toString(rs.getString("mainReturnTypeName")));//主要还款方式-名称
			    QueryBusinessContractListMap.put("mainReturnType",  DataConvert.toString(rs.getString("mainReturnType")));//主要还款方式 
			    QueryBusinessContractListMap.put("returnPeriodName",  DataConvert.toString(rs.getString("returnPeriodName")));//还款周期-名称  
			    QueryBusinessContractListMap.put("returnPeriod",  DataConvert.toString(rs.getString("returnPeriod")));//还款周期	    			    
			    QueryBusinessContractListMap.put("operateOrgName",  DataConvert.toString(rs.getString("operateOrgName")));//经办机构-名称
			    QueryBusinessContractListMap.put("manageOrgName",  DataConvert.toString(rs.getString("manageOrgName")));//管理机构-名称
			    QueryBusinessContractListMap.put("saleTeamName",  DataConvert.toString(rs.getString("saleTeamName")));//营销团队
			    QueryBusinessContractListMap.put("saleChannelName",  DataConvert.toString(rs.getString("saleChannelName")));//营销渠道
			    QueryBusinessContractListMap.put("introducerName",  DataConvert.toString(rs.getString("introducerName")));//介绍人
			    QueryBusinessContractListMap.put("operateUserName",  DataConvert.toString(rs.getString("operateUserName")));//经办人-名称
			    QueryBusinessContractListMap.put("operateUserId",  DataConvert.toString(rs.getString("operateUserId")));//经办人-编号
			    QueryBusinessContractListMap.put("occurTypeName",  DataConvert.toString(rs.getString("occurTypeName")));//发生类型-名称
			    QueryBusinessContractListMap.put("occurType",  DataConvert.toString(rs.getString("occurType")));//发生类型
			    QueryBusinessContractListMap.put("paymentModeName",  DataConvert.toString(rs.getString("paymentModeName")));//付款方式-名称
			    QueryBusinessContractListMap.put("paymentMode",  DataConvert.toString(rs.getString("paymentMode")));//付款方式
			}
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "successed");
			// The contract fields are returned as one nested object under data, not as a list.
			data.put("data",QueryBusinessContractListMap);
		} catch (Exception e) {
			data.put("RetCode", "F00000");
			data.put("RetMsg", "failed");
			// On failure data becomes an empty string instead of an object, and the exception
			// itself is not reported.
			data.put("data", "");
		}finally{
			if(rs!=null)rs.close();
		}
		return new JSONObject(data);
	}

}
