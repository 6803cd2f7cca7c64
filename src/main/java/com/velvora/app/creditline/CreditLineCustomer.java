/*
 * Computes the remaining exposure of a single-customer credit line and writes back its summed
 * usage. load reads the line and the contracts that name it in RelativeCreditNo. It also reads the
 * partner line IDs from its guaranty contracts of vouch type 010, and the collateral linked under
 * object type SWContractApply. calcBalance converts each contract's disbursed, outstanding and
 * used amounts into the line's currency, then picks one of three formulas by revolving flag, vouch
 * type and partner guarantees. saveData stores the usage totals that calcBalance built, then
 * recomputes every partner line and merges its messages, so the three run in that order.
 */
package com.velvora.app.creditline;

import com.velvora.account.sysconfig.ERateConfig;
import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * 单一客户授信额度类
 * 
 */
public class CreditLineCustomer extends CreditLineObject {
	
	//单一授信下的担保合同集合 
	protected ArrayList<ASValuePool> guarantObjects = new ArrayList<ASValuePool>();
	//单一授信下的押品集合 
	protected ArrayList<ASValuePool> gurantyInfoObjects = new ArrayList<ASValuePool>();
	
	/**
	 * Replaces all four collections with fresh query results for this credit number.
	 */
	public void load(Connection Conn,String CreditNo) throws SQLException, Exception {
		
		//转义单引号，防止拼接SQL时被注入
		String escapedNo = CreditNo == null ? null : CreditNo.replace("'", "''");
		
		//初始化授信申请类实例
		CreditObject = LogicCheck.createDataPool("select SerialNo,CycleFlag,Currency,BusinessSum,CycleSum,FreezeFlag,getItemName('FreezeFlag',FreezeFlag) as FreezeFlagName,VouchType from BUSINESS_CONTRACT" +
												" where SerialNo = '"+escapedNo+"' ",Conn);

		//初始化授信下占用额度类
		useObjects = LogicCheck.createDataSet("select useSum,useBalance,Currency,BusinessSum,ActualPutOutSum from BUSINESS_CONTRACT" +
											  " where RelativeCreditNo = '"+escapedNo+"' ",Conn);
		
		//初始化授信担保合同下的合作方流水号
		guarantObjects = LogicCheck.createDataSet("select LineID from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR " +
										          " where GC.SerialNo = CR.ObjectNo" +
										          " and CR.ObjectType = 'GuarantyContract'" +
										          " and CR.SerialNo = '"+escapedNo+"'" +
										          " and GC.VouchType = '010' ",Conn);
		
		//初始化授信押品下的抵押物
		gurantyInfoObjects = LogicCheck.createDataSet("select GI.GuarantyID,GI.GuarantyType,GI.HouseType,nvl(ReevaluateValue,ConfirmValue) as GuarantyValue " +
											          " from GUARANTY_INFO GI,GUARANTY_RELATIVE GR " +
											          " where GI.GuarantyID = GR.GuarantyID " +
											          " and GR.ObjectNo = '"+escapedNo+"' " +
											          " and GR.ObjectType = 'SWContractApply' ",Conn);
	};
		
	//计算授信额度余额
	public double calcBalance() throws Exception {
		
		String cycleFlag = CreditObject.getString("CycleFlag");			//是否循环	1：是；2：否
		String currency = CreditObject.getString("Currency");			//币种
		String freezeFlag = CreditObject.getString("FreezeFlag");		//冻结状态
		String vouchType = CreditObject.getString("VouchType");			//担保方式   -->020 抵押
		//申请金额
		double businessSum = DataConvert.toDouble(CreditObject.getString("BusinessSum"));//要求申请金额要放在第一位
		//循环额度
		double cycleSum = DataConvert.toDouble(CreditObject.getString("CycleSum"));		
		//放款金额
		double actualPutOutSum = 0d;		
				
		// Adds onto the inherited useBalance and useSum fields, so their values when the call
		// begins are part of the totals.
		Iterator<ASValuePool> useObject = useObjects.iterator();
		while(useObject.hasNext()) {
			ASValuePool pool = useObject.next();
			//已使用引用放款金额累计
			actualPutOutSum += DataConvert.toDouble(pool.getString("ActualPutOutSum")) * ERateConfig.getERate(pool.getString("Currency"), currency);
			//已使用余额累计
			useBalance += DataConvert.toDouble(pool.getString("useBalance")) * ERateConfig.getERate(pool.getString("Currency"), currency);
			//已使用引用金额累计
			useSum += DataConvert.toDouble(pool.getString("useSum")) * ERateConfig.getERate(pool.getString("Currency"), currency);
		}
		
		//是否循环  申请金额<>循环金额 		担保方式抵押		  	无合作方保证担保
		if("1".equals(cycleFlag) && (businessSum != cycleSum) && "020".equals(vouchType) && guarantObjects.size() == 0) 
		{
			//担保物价值累计
			double businessGuarantyValue = 0d;
			//获取value_pool
			ASValuePool codePool = ASConfigure.getSysConfig("ASCodeSet");
			//获取押品 ID-->亚类(AssHouseType)
			ASCodeDefinition codeDef = (ASCodeDefinition)codePool.getAttribute("AssHouseType");

			// A collateral item that is not type 020010, or whose HouseType is empty, sets the
			// value to cycleSum and ends the loop. Values added by earlier items are discarded.
			Iterator<ASValuePool> gurantyInfos = gurantyInfoObjects.iterator();
			while (gurantyInfos.hasNext())
			{
				ASValuePool pool = gurantyInfos.next();
				//不是住宅抵押，计算抵押物价值取循环额度
				if(!("020010".equals(pool.getString("GuarantyType")))) {
					businessGuarantyValue = cycleSum;
					break;
				}
				
				//抵押物类型为空，计算抵押物价值取循环额度
				if("".equals(pool.getString("HouseType"))){
					businessGuarantyValue = cycleSum;
					break;
				}
				
				//住宅抵押，获取住宅抵押成数
				double houseForeRation = 0d;
				// Attribute1 of the AssHouseType item is a percentage. For example, collateral
				// valued at 2,000,000 with Attribute1 70 adds 1,400,000.
				houseForeRation = DataConvert.toDouble(codeDef.getItem(pool.getString("HouseType")).getString("Attribute1"));
				//抵押物总价值累加
				businessGuarantyValue += (DataConvert.toDouble(pool.getString("GuarantyValue")) *  ERateConfig.getERate("RMB", currency)) * houseForeRation/100;
			}
			
			//01.申请金额 <= 已放款金额：取 min(申请金额、循环信用额度、担保品价值) - 已使用本金
			//02.申请金额 > 已放款金额：申请金额 - 已使用引用金额
			if(businessSum <= actualPutOutSum) 
			{
				//取"申请金额、循环信用额度、担保品价值"最小值， - 已使用本金
				doSum = Math.min(Math.min(businessSum, cycleSum), businessGuarantyValue) - useBalance;
			}else 
			{
				// For example, BusinessSum 1,000,000, disbursed 1,200,000, cycleSum 900,000,
				// collateral 800,000 and useBalance 300,000 take the first branch and give
				// 500,000.
				doSum = businessSum - useSum;
			}
			
		} else if("1".equals(cycleFlag)) //循环授信
		{
			//循环授信 授信额度-支用本金合计
			doSum = businessSum - useBalance;
		} else //非循环授信
		{
			//非循环授信
			doSum = businessSum - useSum;
		}		
			
		//额度余额判断
		if(doSum < 0) {
			RiskMessage.add("授信额度敞口余额：" + DataConvert.toMoney(doSum) + "，已不足额！");			
		}else{
			AlarmMessage.add("授信额度敞口余额：" + DataConvert.toMoney(doSum));			
		}
				
		//额度状态判断
		if(!"1".equals(freezeFlag)) {
			RiskMessage.add("授信额度状态为【" + CreditObject.getString("FreezeFlagName") + "】，不能使用！");			
		}
		
		return doSum;
	}
	
	/**
	 * Writes the accumulated useSum and useBalance to the line's own row.
	 */
	public void saveData(Connection conn) throws Exception {
		
		//更新“已使用金额”
		String sql ="update BUSINESS_CONTRACT set UseSum = ?,UseBalance=? where SerialNo = ? ";

		PreparedStatement ps = null;
		
		try {
			ps = conn.prepareStatement(sql);
			
			ps.setDouble(1, useSum);//更新已使用金额(累加)
			ps.setDouble(2, useBalance);//更新已使用余额(累加)
			ps.setString(3, CreditObject.getString("SerialNo"));//授信流水号

			ps.execute();
			// Nulling after close keeps the finally block from closing the statement a second
			// time.
			ps.close();
			ps = null;
			
		}catch (Exception e) {		
			throw e;
		}finally {
			if(ps != null) ps.close();
		}
		
		// Each partner line guaranteeing this credit is recomputed with a new CreditLineCopartner
		// on the same connection.
		Iterator<ASValuePool> useObject = guarantObjects.iterator();
		//遍历单一授信下担保的合作方，计算合作方授信额度
		while(useObject.hasNext()){			
			ASValuePool pool = useObject.next();
	
			//合作方额度流水号		
			String lineID = pool.getString("LineID");
			
			if(!"".equals(lineID)&&lineID!=null){
			
				//合作方额度信息实例
				CreditLineCopartner CLCP = new CreditLineCopartner();
				
				//加载数据
				CLCP.load(conn, lineID);
				
				//计算合作方可用余额
				CLCP.calcBalance();
				
				//数据保存
				CLCP.saveData(conn);//合作方暂无操作
				
				//合并每次计算的 风险类和提示类 message信息
				RiskMessage.addAll(CLCP.RiskMessage);
				AlarmMessage.addAll(CLCP.AlarmMessage);
			}
		}
	}
}
