/*
 * Computes the remaining exposure of a customer-group credit line contract. load reads the
 * contract, its CL_INFO split lines, the contracts that draw on it grouped by OtherVouchType, and
 * the LineIDs of linked guaranty contracts. calcBalance deducts each drawing from its split line
 * and from the total, stores each split result in doSplitSumMap, and adds risk or alarm messages.
 * saveData writes the usage back and then recalculates and saves every linked guarantor line, so
 * the calls must run in the order load, calcBalance, saveData.
 */
package com.velvora.app.creditline;

import com.velvora.account.sysconfig.ERateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CreditLineCaboodle extends CreditLineObject{

	//客户群拆分额度已经结算的额度对象
	public HashMap<String,ASValuePool> doSplitSumMap = new HashMap<String,ASValuePool>();
	//拆分额度占用合同对象集合
	public HashMap<String,ArrayList<ASValuePool>> useObjectsMap = new HashMap<String,ArrayList<ASValuePool>>();
	
	//担保对象
	protected ArrayList<ASValuePool> guarantObjects = new ArrayList<ASValuePool>();
	/**
	 * 额度记录加载
	 * @param Sqlca
	 * @param aSerialNo
	 * @throws SQLException
	 * @throws Exception
	 */
	public void load(Connection Sqlca,String aSerialNo) throws SQLException,Exception{
		String sql = "select SerialNo,CycleFlag,Currency,BusinessSum,FreezeFlag,SingleLineLimit,SingleLineMaxTerm,SingleMaxTerm"+
		",MaturityDate,BusinessSubType from BUSINESS_CONTRACT where SerialNo = '"+aSerialNo+"' ";
		this.CreditObject = LogicCheck.createDataPool(sql, Sqlca);
		sql = "select * from CL_INFO where BCSerialNo = '"+aSerialNo+"' ";
		this.splitObjects = LogicCheck.createDataSet(sql, Sqlca);
		sql = "select RelativeSerialNo,Currency,BusinessSum,UseSum,UseBalance,OtherVouchType,PutOutType from BUSINESS_CONTRACT "+
		" where RelativeAggreement = '"+aSerialNo+"' ";
		// The map is keyed by each drawing's OtherVouchType, and calcBalance looks it up with a
		// split line's GuarantyType, so drawings reach a split only when these two codes match.
		this.useObjectsMap = LogicCheck.createDataSetMap(sql, Sqlca,"OtherVouchType");
		
		sql = "select LineID from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR where GC.SerialNo = CR.ObjectNo and "+
				"CR.ObjectType = 'GuarantyContract' and CR.SerialNo = '"+aSerialNo+"' ";
		this.guarantObjects = LogicCheck.createDataSet(sql, Sqlca);	
	}
	/**
	 * 计算额度敞口余额
	 * @throws Exception
	 */
	public double calcBalance() throws Exception{
		String cycleFlag = this.CreditObject.getString("CycleFlag");
		String maturityDate = this.CreditObject.getString("MaturityDate");
		String freezeFlag = this.CreditObject.getString("FreezeFlag");
		String currency = this.CreditObject.getString("Currency");
		//统计拆分额度合计
		double lineSum = 0.0,businessSum = DataConvert.toDouble(this.CreditObject.getString("BusinessSum"));
		//先判断单一目标客户拆分
		String guarantyType = "";
		ArrayList<ASValuePool> useObjects = null;
		Iterator<ASValuePool> iter = this.splitObjects.iterator();
		while(iter.hasNext()){
			ASValuePool splitObject = iter.next();
			//拆分BC占用拆分余额
			guarantyType = splitObject.getString("GuarantyType");
			// lineSum restarts from each split's LineSum1, while businessSum keeps falling across
			// all splits.
			lineSum = DataConvert.toDouble(splitObject.getString("LineSum1"));
			useObjects = this.useObjectsMap.get(guarantyType);
			if(useObjects!=null){
				Iterator<ASValuePool> iter1 = useObjects.iterator();
				while (iter1.hasNext()) {
					ASValuePool object = iter1.next();
					//放款类型为030的不占用额度
					if(!object.getString("PutOutType").equals("030")){
						// For example, with LineSum1 1000 and one drawing of UseSum 300 and
						// UseBalance 100 at an exchange rate of 7, a revolving line ("1") is left
						// with 1000-700=300, and any other line with 1000-2100=-1100, which
						// triggers the shortfall risk message.
						if(cycleFlag.equals("1")){
							//循环贷款只关注余额
							lineSum = lineSum -DataConvert.toDouble(object.getString("UseBalance"))*ERateConfig.getERate(object.getString("Currency"), currency);
							businessSum = businessSum - DataConvert.toDouble(object.getString("UseBalance"))*ERateConfig.getERate(object.getString("Currency"), currency);
						}else{
							//非循环贷款扣减占用金额
							lineSum = lineSum -DataConvert.toDouble(object.getString("UseSum"))*ERateConfig.getERate(object.getString("Currency"), currency);
							businessSum = businessSum -DataConvert.toDouble(object.getString("UseSum"))*ERateConfig.getERate(object.getString("Currency"), currency);
						}
						// These fields are only added to here and are never reset in this method.
						this.useBalance += DataConvert.toDouble(object.getString("useBalance"))*ERateConfig.getERate(object.getString("Currency"), currency);
						this.useSum += DataConvert.toDouble(object.getString("useSum"))*ERateConfig.getERate(object.getString("Currency"), currency);
					}
				}
			}
			if(lineSum<0){
				RiskMessage.add("目标客户群拆分额度【"+splitObject.getString("LineID")+"】敞口余额："+DataConvert.toMoney(lineSum)+"，已不足额！");
			}else{
				AlarmMessage.add("目标客户群拆分额度【"+splitObject.getString("LineID")+"】敞口余额："+DataConvert.toMoney(lineSum));
			}
			// The remaining split amount is saved as a string on the split record itself, so
			// doSplitSumMap holds the same objects as splitObjects.
			splitObject.setAttribute("doSum", String.valueOf(lineSum));
			this.doSplitSumMap.put(guarantyType, splitObject);
		}
		//设置总额度
		this.doSum = businessSum;
		//判断是否过期及额度状态
		if(maturityDate.compareTo(SystemConfig.getBusinessDate())<0){
			RiskMessage.add("目标客户群额度已到期【"+maturityDate+"】，不能使用！");
		}
		// Any value other than "1", including null, adds a risk message; these messages do not
		// stop the method, and doSum is still returned.
		if(!"1".equals(freezeFlag)){
			RiskMessage.add("目标客户群额度状态为【"+this.CreditObject.getString("FreezeFlagName")+"】，不能使用！");
		}
		if(this.doSum < 0){
			RiskMessage.add("目标客户群额度敞口余额："+DataConvert.toMoney(doSum)+"，已不足额！");
		}else{
			AlarmMessage.add("目标客户群额度敞口余额："+DataConvert.toMoney(doSum));
		}
		return this.doSum;
	}
	/**
	 * 保存占用金额及余额，并更新关联担保额度
	 * @throws Exception
	 */
	public void saveData(Connection Sqlca) throws Exception{
		String sql = "update BUSINESS_CONTRACT set UseSum = ?,UseBalance=? where SerialNo = ? ";
		PreparedStatement ps = null;
		try{
			
			ps = Sqlca.prepareStatement(sql);
			ps.setDouble(1, this.useSum);
			ps.setDouble(2, this.useBalance);
			ps.setString(3, this.CreditObject.getString("SerialNo"));
			ps.execute();
			// Setting ps to null after closing it keeps the finally block from closing the
			// statement a second time.
			ps.close();
			ps = null;
		}catch(Exception ex){
			throw ex;
		}finally{
			if(ps!=null ) ps.close();
		}
		Iterator<ASValuePool> iter = guarantObjects.iterator();
		while(iter.hasNext()){
			ASValuePool guarantObject = iter.next();
				//系统没有创建额度
				String lineId = guarantObject.getString("LineID");
				// Guaranty contracts with a null or blank LineID have no line record in the system
				// and are skipped.
				if("".equals(lineId)||lineId==null) continue;
				CreditLineCopartner tmpCreditRecord = new CreditLineCopartner();
				tmpCreditRecord.load(Sqlca, lineId);
				//计算并更新额度
				tmpCreditRecord.calcBalance();
				tmpCreditRecord.saveData(Sqlca);
				// Each guarantor line's messages are merged so the caller sees every result in one
				// list.
				this.RiskMessage.addAll(tmpCreditRecord.RiskMessage);
				this.AlarmMessage.addAll(tmpCreditRecord.AlarmMessage);
		}
	}
}
