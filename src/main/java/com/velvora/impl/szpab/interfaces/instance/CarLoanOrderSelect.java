/*
 * Answers a car-loan order query. getInfo builds a WHERE clause from the order number and/or
 * dealer code, checks that at least one application matches, and puts the clause in the response
 * map under RES_917_ARRAY_INFO for getResponseCompositeData. execute then passes the built reply
 * to setADDATM, which adds the status, approval date, image number, approved amount and pledge
 * flag to each ORDER_ARRAY entry. The sTemp field carries the validation outcome through getInfo.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.SelectPhase;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class CarLoanOrderSelect implements IExecuteUnit {
	/**
	 * Set to false when a check in getInfo fails; the later steps of getInfo then skip, and the
	 * response map stays empty.
	 */
	private boolean sTemp = true;
	public CompositeData execute(CompositeData infilecd,ESBTransaction transaction, Transaction Sqlca) throws Exception {
		//输入信息处理获取处理结果
		CompositeData returnfilecd = new CompositeData();
		//获取具体交易Map对象
		Map ResponseMap = getInfo(infilecd,transaction,Sqlca);
		//对交易结果返回输出报文
		returnfilecd = transaction.getResponseCompositeData(ResponseMap,Sqlca.conn);
		//为数组个体增加状态/审批日期/影像编号/批复金额/抵质押标识
		returnfilecd = setADDATM(returnfilecd,transaction,Sqlca);
		return returnfilecd;
	}
	
	/**
	 * @功能：设置返回信息Map
	 * @param transaction 交易对象
	 * @param strInfo	返回信息
	 * @param strStatus	返回状态
	 * @param strCode	返回代码
	 */
	public void esbTransactionPut(ESBTransaction transaction,String strInfo,String strStatus, String strCode){
		Map messageMap = transaction.constantsList;
		messageMap.put("RET_MSG", strInfo);
		messageMap.put("RET_STATUS", strStatus);
		messageMap.put("RET_CODE", strCode);		
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(Object value){
		// Doubles single quotes for use inside a quoted SQL literal.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 按参数执行查询，返回首行首列的值
	 */
	private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception{
		// Binds the single parameter and returns the first column of the first row, or null when
		// no row matches.
		PreparedStatement stmt = Sqlca.conn.prepareStatement(sSql);
		try{
			stmt.setString(1, sParam);
			ResultSet rs = stmt.executeQuery();
			String sValue = null;
			if(rs.next()){
				sValue = rs.getString(1);
			}
			rs.close();
			return sValue;
		}finally{
			stmt.close();
		}
	}

	/**
	 * 设置返回值
	 * @param infilecd 返回报文
	 * @param transaction
	 * @param Sqlca
	 * @return 补充后的返回报文
	 * @throws Exception 
	 */
	public CompositeData setADDATM(CompositeData infilecd,ESBTransaction transaction, Transaction Sqlca) throws Exception{
		String sSerialNo = null;
		// One SelectPhase bizlet serves every entry; SerialNo is set again before each run.
		Bizlet bizlet = new SelectPhase();
		Array ARRAY = (Array)ESBInstance.getValue(infilecd,"ORDER_ARRAY");
		// A missing ORDER_ARRAY gives zero iterations, and entries without a SERIALNO are left
		// unchanged.
		for(int i = 0 ; ARRAY != null && i < ARRAY.size() ; i++){ 
			CompositeData cd = ARRAY.getStruct(i);
			sSerialNo = (String)ESBInstance.getValue(cd,"SERIALNO");
			if(sSerialNo != null && !"".equals(sSerialNo.trim())){
				bizlet.setAttribute("SerialNo",sSerialNo);
				//处理返回信息
				HashMap returnMap = (HashMap)bizlet.run(Sqlca);
				//设置状态
				cd.getField("STATUS_CODE").setValue((String)returnMap.get("STATUS"));
				cd.getField("APPROVE_DATE").setValue((String)returnMap.get("DATE"));
				cd.getField("IMAGE_NO").setValue((String)returnMap.get("BARCODE"));
				//获取批复金额
				double dAmt = DataConvert.toDouble(queryString(Sqlca, "select BusinessSum from Business_Contract where RELATIVESERIALNO = ?", sSerialNo));
				cd.getField("APPROVE_AMT").setValue(dAmt);
				//获取抵质押标识
				String strFlag = DataConvert.toString(queryString(Sqlca, "select GI.GUARANTYFLAG from guaranty_relative GR,Guaranty_info GI where GR.ObjectType = 'CBCreditApply' and GR.ObjectNo = ? and GR.GuarantyID = GI.GuarantyID", sSerialNo));
				if("".equals(strFlag)){
					strFlag = "0";
				}
				cd.getField("PLEDGE_FLAG").setValue(strFlag);
			}
		}
		return infilecd;
	}
	
	/**
	 * 查询车贷订单信息
	 * @param infilecd
	 * @param transaction 
	 * @param Sqlca 
	 * @return
	 * @throws Exception
	 */
	public Map getInfo(CompositeData infilecd,ESBTransaction transaction, Transaction Sqlca) throws Exception {
		//组合SQL查询条件
		String WhereSQL = " WHERE BA.CUSTOMERID = II.CUSTOMERID AND BA.businessType = '1120030'";
		//获取返回报文对象
		Map responseMap = new HashMap();
		//获取输入参数
		String strOrderNo = DataConvert.toString((String)ESBInstance.getValue(infilecd,"ORDER_NO"));//获取订单编号
		String strDealerNo = DataConvert.toString((String)ESBInstance.getValue(infilecd,"DEALER_CODE"));//获取经销商编号
		// Fails with code 10002 only when both inputs are empty.
		if("".equals(strOrderNo) && "".equals(strDealerNo)){
			//判断不能为空
			esbTransactionPut(transaction,"订单编号和经销商编号必输其一！","F","10002");
			sTemp = false;
		}

		if(sTemp && !"".equals(strOrderNo)){
			//拼接查询条件
			WhereSQL = WhereSQL + " and BA.Orderno = '"+escapeSql(strOrderNo)+"'";
		}
		if(sTemp && !"".equals(strDealerNo)){
			//拼接查询条件
			WhereSQL = WhereSQL + " and BA.Dealerid = '"+escapeSql(strDealerNo)+"'";
		}
		//查看是否存在满足条件的信息
		String sValue = "";
		if(sTemp){
			// A count of zero rows fails with code 10004 and leaves the response map empty.
			sValue = Sqlca.getString("select count(*) from business_apply BA,IND_INFO II "+WhereSQL);
				if("0".equals(sValue)){
				sTemp = false;
				esbTransactionPut(transaction,"不存在满足条件的信息","F","10004");
			}
		}
		if(sTemp){
			// Success puts the WHERE clause itself into the response map.
			responseMap.put("RES_917_ARRAY_INFO",WhereSQL);
			esbTransactionPut(transaction,"交易成功","S","000000");
		}
		return responseMap;
	}
	
}
