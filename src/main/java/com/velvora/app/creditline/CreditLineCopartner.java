/*
 * Computes the remaining exposure of a partner credit line and gathers risk and alarm messages
 * about it. load reads the line's own contract row, and every business contract tied to it through
 * a guaranty contract whose LineID is the line's number. It also keeps the connection for later
 * use. calcBalance starts from BusinessSum and subtracts each linked contract's usage, converted
 * into the line's currency. For some contracts it loads a CreditLineCaboodle or CreditLineCustomer
 * so that their computed usage is used. It then checks maturity, freeze state and the remaining
 * balance, and, for a nonzero bail ratio, checks the bail account balance through an ESB service.
 * load must run before calcBalance.
 */
package com.velvora.app.creditline;

import com.velvora.account.sysconfig.ERateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.SWProcess;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

/*
 * 合作方授信额度类
 * 
 */
public class CreditLineCopartner extends CreditLineObject {
	
	/**
	 * Set by load and used by calcBalance to load nested line objects, so calcBalance before load
	 * passes a null connection to them.
	 */
	public Connection conn = null;
	
	/**
	 * Fills the inherited CreditObject with the line's row and useObjects with one row per linked
	 * contract and guaranty contract pair.
	 */
	public void load(Connection Conn,String CreditNo) throws SQLException, Exception {
		
		//转义单引号，防止拼接SQL时被注入
		String escapedNo = CreditNo == null ? null : CreditNo.replace("'", "''");
		
		//初始化合作方放款额度实例
		CreditObject = LogicCheck.createDataPool("select CycleFlag,Currency,BusinessSum,FreezeFlag,MaturityDate,BankFlag,BailAccount,OneID,TwoID,BailRatio from BUSINESS_CONTRACT" +
												" where SerialNo = '"+escapedNo+"' ",Conn);
		//初始化授信下占用额度类
		useObjects = LogicCheck.createDataSet("select BC.SerialNo,BC.BusinessType,BC.PutOutType,BC.BusinessSum,BC.Currency,BC.UseSum,BC.UseBalance,GC.GuarantyCurrency,GC.GuarantyValue,GC.ContractStatus" +
											  " from BUSINESS_CONTRACT BC,CONTRACT_RELATIVE CR,GUARANTY_CONTRACT GC" +
											  " where BC.SerialNo = CR.SerialNo" +
											  " and CR.ObjectType = 'GuarantyContract'" +
											  " and CR.ObjectNo = GC.SerialNo" +
											  " and GC.LineID = '"+escapedNo+"' ",Conn);
		// Kept because calcBalance has no connection parameter of its own.
		conn  = Conn;
	}
	
	//计算授信额度余额
	public double calcBalance() throws Exception {

		//申请金额
		doSum = DataConvert.toDouble(CreditObject.getString("BusinessSum"));//要求申请金额要放在第一位
		
		// Only "1" counts as revolving; every other value, including "2", takes the non-revolving
		// branches.
		String cycleFlag = CreditObject.getString("CycleFlag");			  	//是否循环	1：是；2：否
		String currency = CreditObject.getString("Currency");				//币种
		String freezeFlag = CreditObject.getString("FreezeFlag");			//冻结状态
		String maturityDate = CreditObject.getString("MaturityDate");	    //到期日期
		String bankFlag = CreditObject.getString("BankFlag");			  	//是否我行合作方
		String bailAccount = CreditObject.getString("BailAccount"); 		//保证金账户
		String oneID = CreditObject.getString("OneID"); 					//存期(月)
		String twoID = CreditObject.getString("TwoID"); 					//选项（月、日）
		double bailRatio = DataConvert.toDouble(CreditObject.getString("BailRatio")); //保证金比例

		// Each row lowers doSum by one deduction, or by nothing when the row is skipped with
		// continue.
		Iterator<ASValuePool> useObject = useObjects.iterator();
		//合作方额度引用下的授信额度已使用金额
		while(useObject.hasNext()){			
			ASValuePool pool = useObject.next();

			String putOutType = pool.getString("PutOutType");				    //出账类型 010:单笔出账 020:批量出账 030:授信出账 
			String businessType = pool.getString("BusinessType");			  	//业务品种
			String contractStatus = pool.getString("ContractStatus");			//担保合同状态	010:未用 020:部分使用 030:全部使用 040:已佣现 050:已注销
	
			// For business type 2190200, the usage comes from a freshly loaded CreditLineCaboodle
			// rather than from the row's columns. That object's own messages are not copied into
			// this line's lists.
			if("2190200".equals(businessType)){//银票质押
				//业务信息实例
				CreditLineCaboodle Clb = new CreditLineCaboodle();
				//加载数据
				Clb.load(conn, pool.getString("SerialNo"));//传入实例化对象的流水号
				//计算余额
				Clb.calcBalance();

				//未提供担保金额
				
				if("".equals(pool.getString("GuarantyValue"))||pool.getString("GuarantyValue")==null||DataConvert.toDouble(pool.getString("GuarantyValue"))==0){
					// No guaranty amount means the full usage is deducted. Revolving lines deduct
					// the outstanding useBalance only for guaranty status 010 or 020 and skip
					// settled statuses. Non-revolving lines deduct useSum whatever the status.
					if(cycleFlag.equals("1")){//循环额度
						//未结清的单笔单批量出账，按已用余额（未结清本金）扣减
						if("010".equals(contractStatus)||"020".equals(contractStatus)){//未用或部分使用
							// Each amount is multiplied by the rate from the contract currency to
							// the line currency. For example, a useBalance of 800 with a rate of 7
							// deducts 5600.
							doSum = doSum -  Clb.useBalance* ERateConfig.getERate(pool.getString("Currency"), currency);
						}else{
							//结清的不进行扣减
							continue;
						}
					}else{
						//非循环额度按已用引用金额(放款金额-引用本金)扣减
						doSum = doSum -  Clb.useSum* ERateConfig.getERate(pool.getString("Currency"), currency);
					}
				}else{
					if(cycleFlag.equals("1")){//循环额度
						//未结清的单笔单批量出账，按已用余额（未结清本金）扣减
						if("010".equals(contractStatus)||"020".equals(contractStatus)){//未用或部分使用
							//同一笔额度内既有单笔又有最高，按已用余额（未结清本金）和最高额度（已出账金额）中较小值扣减
							double tempSumMethod=Math.min(Clb.useBalance* ERateConfig.getERate(pool.getString("Currency"), currency),DataConvert.toDouble(pool.getString("GuarantyValue"))* ERateConfig.getERate(pool.getString("GuarantyCurrency"), currency));
							// Caps the deduction at the guaranty amount. For example, if usage
							// converts to 5600 and the guaranty value converts to 5000, the
							// deduction is 5000.
							doSum = doSum -  tempSumMethod;
						}else{
							continue;
						}
					}else{
						//同一笔额度内既有单笔又有最高，按换成人名币后的额（已用引用金额和最高额度（已出账金额）中较小值扣减
						double tempSumMethod=Math.min(Clb.useSum* ERateConfig.getERate(pool.getString("Currency"), currency),DataConvert.toDouble(pool.getString("GuarantyValue"))* ERateConfig.getERate(pool.getString("GuarantyCurrency"), currency));
						doSum = doSum -  tempSumMethod;
					}
				}		
			}else{
				// Put-out type 030 draws against a customer credit line, so
				// CreditLineCustomer.calcBalance sums that credit's contracts into its useBalance
				// and useSum before they are read here.
				if("030".equals(putOutType)){//授信出账
					//授信额度信息实例
					CreditLineCustomer CLC = new CreditLineCustomer();
					//加载数据
					CLC.load(conn, pool.getString("SerialNo"));//传入实例化对象的流水号
					//计算余额
					CLC.calcBalance();

					//未提供担保金额
					if("".equals(pool.getString("GuarantyValue"))||pool.getString("GuarantyValue")==null||DataConvert.toDouble(pool.getString("GuarantyValue"))==0){
						if(cycleFlag.equals("1")){//循环额度
							//未结清的单笔单批量出账，按已用余额（未结清本金）扣减
							if("010".equals(contractStatus)||"020".equals(contractStatus)){//未用或部分使用
								doSum = doSum -  CLC.useBalance * ERateConfig.getERate(pool.getString("Currency"), currency);
							}else{
								//结清的不进行扣减
								continue;
							}
						}else{
							//非循环额度按已用引用金额(放款金额-引用本金)扣减
							doSum = doSum -  CLC.useSum * ERateConfig.getERate(pool.getString("Currency"), currency);
						}
					}else{
						if(cycleFlag.equals("1")){//循环额度
							//未结清的单笔单批量出账，按已用余额（未结清本金）扣减
							if("010".equals(contractStatus)||"020".equals(contractStatus)){//未用或部分使用
								//同一笔额度内既有单笔又有最高，按已用余额（未结清本金）和最高额度（已出账金额）中较小值扣减
								double tempSumMethod=Math.min(CLC.useBalance* ERateConfig.getERate(pool.getString("Currency"), currency),DataConvert.toDouble(pool.getString("GuarantyValue"))* ERateConfig.getERate(pool.getString("GuarantyCurrency"), currency));
								doSum = doSum -  tempSumMethod;
							}else{
								continue;
							}
						}else{
							//同一笔额度内既有单笔又有最高，按换成人名币后的额（已用引用金额和最高额度（已出账金额）中较小值扣减
							double tempSumMethod=Math.min(CLC.useSum* ERateConfig.getERate(pool.getString("Currency"), currency),DataConvert.toDouble(pool.getString("GuarantyValue"))* ERateConfig.getERate(pool.getString("GuarantyCurrency"), currency));
							doSum = doSum -  tempSumMethod;
						}
					}		
				}else{//其它（单笔出账、单批量出账）
					//未提供担保金额
					if("".equals(pool.getString("GuarantyValue"))||pool.getString("GuarantyValue")==null||DataConvert.toDouble(pool.getString("GuarantyValue"))==0){
						// Single and batch put-outs read the row's useBalance and useSum columns
						// directly, with the same revolving and guaranty rules as above.
						if(cycleFlag.equals("1")){//循环额度
							//未结清的单笔单批量出账，按已用余额（未结清本金）扣减
							if("010".equals(contractStatus)||"020".equals(contractStatus)){//未用或部分使用
								doSum = doSum - DataConvert.toDouble(pool.getString("useBalance")) * ERateConfig.getERate(pool.getString("Currency"), currency);	 
							}else{
								//结清的不进行扣减
								continue;
							} 
						}else{
							//非循环额度按已用引用金额(放款金额-引用本金)扣减
							doSum = doSum - DataConvert.toDouble(pool.getString("useSum")) * ERateConfig.getERate(pool.getString("Currency"), currency);
						}
					}else{
						if(cycleFlag.equals("1")){//循环额度
							//未结清的单笔单批量出账，按已用余额（未结清本金）扣减
							if("010".equals(contractStatus)||"020".equals(contractStatus)){//未用或部分使用
								//同一笔额度内既有单笔又有最高，按已用余额（未结清本金）和最高额度（已出账金额）中较小值扣减
								double tempSumMethod=Math.min(DataConvert.toDouble(pool.getString("useBalance"))* ERateConfig.getERate(pool.getString("Currency"), currency),DataConvert.toDouble(pool.getString("GuarantyValue"))* ERateConfig.getERate(pool.getString("GuarantyCurrency"), currency));
								doSum = doSum -  tempSumMethod;
							}else{
								continue;
							} 
						}else{
							//同一笔额度内既有单笔又有最高，按换成人名币后的额（已用引用金额和最高额度（已出账金额）中较小值扣减
							double tempSumMethod=Math.min(DataConvert.toDouble(pool.getString("useSum"))* ERateConfig.getERate(pool.getString("Currency"), currency),DataConvert.toDouble(pool.getString("GuarantyValue"))* ERateConfig.getERate(pool.getString("GuarantyCurrency"), currency));
							doSum = doSum - tempSumMethod;
						}
						
					}			
				}
			}
		}
		
		//到期时间判断			
		if(maturityDate.compareTo(SystemConfig.getBusinessDate()) < 0) {
			// Dates are compared as strings, so the order is right only when both use the same
			// fixed-width format. The message does not stop the calculation.
			RiskMessage.add("合作方额度已到期【" + maturityDate + "】，不能使用！");			
		}

		//额度状态判断
		if(!"1".equals(freezeFlag)) {
			// Only FreezeFlag "1" is a usable state.
			RiskMessage.add("合作方额度状态为【" + CreditObject.getString("FreezeFlagName") + "】，不能使用！");			
		}
		
		//额度余额判断
		if(doSum < 0) {
			// A negative balance is reported as risk and a non-negative one as an alarm. In both
			// cases doSum is still returned.
			RiskMessage.add("合作方额度敞口余额：" + DataConvert.toMoney(doSum) + "，已不足额！");			
		}else{
			AlarmMessage.add("合作方额度敞口余额：" + DataConvert.toMoney(doSum));			
		}
		//根据银行保证金分账号	 和存折进行区分					
		if(bailRatio!=0){
			// Required bail is the used amount times bailRatio percent. For example, with
			// BusinessSum 1,000,000, doSum 400,000 and ratio 10, the used amount 600,000 needs at
			// least 60,000 in the bail account.
			if("SDB".equals(bankFlag)){//深圳银行
				//调接口； 
				CompositeData cd = new SWProcess().selectMargin(bailAccount, oneID, twoID);
				String retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
				String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
				// Only status "S" leads to the balance check; any other status puts the returned
				// message into the risk messages.
				if ("S".equals(retStatus)) {
					// The value is cast to double, so AMT must come back as a number.
					double balanceSum = (double)ESBInstance.getValue(cd, "AMT");//可用金额
					if(balanceSum < ((DataConvert.toDouble(CreditObject.getString("BusinessSum"))-doSum)*bailRatio/100)) {
						RiskMessage.add("合作方额度保证金账户余额【" + DataConvert.toMoney(balanceSum) + "】不能达到已使用额度【" + DataConvert.toMoney(DataConvert.toDouble(CreditObject.getString("BusinessSum"))-doSum) + "】的" + DataConvert.toMoney(bailRatio) + "%！");			
					}
				}else{
					RiskMessage.add("合作方额度保证金账户：" + retMsg);
					//todo  是否需要提出错误
				}				

			}else{//其它银行     
				//调接口;
				FCRESBInstance fcresb =new FCRESBInstance();
				// Only the account and currency are passed; the other parameters are left empty.
				CompositeData cd =fcresb.queryAccountBalance(bailAccount, currency, "", "", "", "", "", "", "");
				String retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
				String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
				if ("S".equals(retStatus)) {
					double balanceSum = 0d;
					// Adds up every entry of the returned list, using AVAIL_BALANCE when it is
					// present and CORPUS_BALANCE otherwise.
					Array tranListArray = (Array) ESBInstance.getValue(cd, "TRAN_LIST_ARRAY");
					for (int i = 0; i < tranListArray.size(); i++) {
						int k = i;
						CompositeData tran_list = tranListArray.getStruct(k);
						Object availBalance = ESBInstance.getValue(tran_list, "AVAIL_BALANCE");
						if (availBalance == null) {
							availBalance = ESBInstance.getValue(tran_list, "CORPUS_BALANCE");
						}
						balanceSum += (double) availBalance;
					}
					if(balanceSum < ((DataConvert.toDouble(CreditObject.getString("BusinessSum"))-doSum)*bailRatio/100)) {
						RiskMessage.add("合作方额度保证金账户余额【" + DataConvert.toMoney(balanceSum) + "】不能达到已使用额度【" + DataConvert.toMoney(DataConvert.toDouble(CreditObject.getString("BusinessSum"))-doSum) + "】的" + DataConvert.toMoney(bailRatio) + "%！");			
					}
				}else{
					RiskMessage.add("合作方额度保证金账户：" + retMsg);
					//todo  是否需要提出错误
				}				

			}

		}
		
		// Also held in the inherited doSum field.
		return doSum;
	}
	
	/**
	 * Nothing is persisted for a partner line; CreditLineCustomer.saveData still calls this after
	 * recomputing.
	 */
	public void saveData(Connection conn) throws Exception {
		//无建议操作
	}
}
