/*
 * Computes how much of one contract's credit is in use and still available, then writes that usage
 * back to the contract row. Data enters through a load overload, which fills the contract pool and
 * the lists of putouts, loans, off-balance items, bills, guaranties and bail keyed by PutOutNo.
 * calcBalance converts every amount into the contract currency, nets bail and qualifying
 * guaranties, fills doSum, useBalance and useSum, and adds risk or alarm messages. saveData or
 * saveSelfData must run after calcBalance, because they persist useSum and useBalance, which
 * otherwise stay 0.0. saveData also recalculates and saves the linked customer credit line and
 * agreement, then copies their messages back.
 */
package com.velvora.app.creditline;

import com.velvora.account.sysconfig.BusinessTypeConfig;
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
import java.util.HashMap;

/**
 * 用户计算授信余额登记对象信息
 * 包括合同、借据和出账
 */
public class CreditSingleObject extends CreditObject{

	protected ArrayList<ASValuePool> putObjects = new ArrayList<ASValuePool>(); //出账
	protected ArrayList<ASValuePool> loanObjects = new ArrayList<ASValuePool>();//借据
	protected ArrayList<ASValuePool> loanOffObjects = new ArrayList<ASValuePool>();//表外业务
	protected ArrayList<ASValuePool> billObjects = new ArrayList<ASValuePool>();//银行承兑汇票/商业承兑汇票
	/**
	 * One key can hold several bail rows. calcBalance sums all of them for each putout, loan,
	 * off-balance item or bill that carries the same PutOutNo.
	 */
	protected HashMap<String,ArrayList<ASValuePool>> bailObjects = new HashMap<String,ArrayList<ASValuePool>>();//保证金信息，以PutOutNo为键
	protected ArrayList<ASValuePool> guarantyObjects = new ArrayList<ASValuePool>();//取到的担保信息
	
	//提供给上级的返回值
	protected double doSum = 0.0D;//最终计算在合同上的可出账金额
	/**
	 * useBalance and useSum are both floored at 0 after guarantySum is subtracted, while doSum can
	 * go negative.
	 */
	protected double useBalance = 0.0D;//计算出来的用信余额(与授信占用无关,余额类授信占用,即时起效)
	protected double useSum = 0.0D;//计算出来的用信占用(发生即占用,100%保证金只释放保证金)

	
	public CreditSingleObject() {
		
	}
	
	/**
	 * Replaces only the contract pool; the related lists keep whatever they held before, which
	 * starts as empty lists.
	 */
	public void load(ASValuePool o) throws SQLException ,Exception{
		CreditObject = o;
	}
	
	/**
	 * Each query puts the contract number straight into the SQL text after doubling single quotes.
	 * The PutOutNo alias that each query selects is what later matches loans, off-balance items,
	 * bills and putouts to their bail lists.
	 */
	public void load(Connection conn,String sContractNo) throws SQLException ,Exception{
		//转义单引号，防止拼接SQL时被注入
		String contractNo = sContractNo == null ? null : sContractNo.replace("'", "''");
		
		//加载合同对象
		CreditObject = LogicCheck.createDataPool("select SerialNo,CycleFlag,BusinessSum,Currency,FreezeFlag,MaturityDate,"
				+"BailRatio,RelativeCreditNo,RelativeAggreement from BUSINESS_CONTRACT where SerialNo = '"+contractNo+"' ", conn);
		

		//加载合同相关出账申请
		putObjects = LogicCheck.createDataSet("select SerialNo as PutOutNo,BusinessSum,Currency,PutOutStatus,BusinessSubType "
										+"from BUSINESS_PUTOUT where ContractSerialNo = '"+contractNo+"' ", conn);
		
		//加载合同相关借据
		loanObjects = LogicCheck.createDataSet("select PutOutNo,BusinessSum,Currency,NormalBalance,OverdueBalance "
										+"from LOAN_BALANCE where ContractSerialNo = '"+contractNo+"'", conn);
		
		//加载合同相关表外业务
		loanOffObjects = LogicCheck.createDataSet("select PutOutNo,BusinessSum,Currency,NormalBalance "
										+"from LOAN_BALANCE_OFF where ContractSerialNo = '"+contractNo+"' ", conn);
		
		//加载合同相关商票
		billObjects = LogicCheck.createDataSet("select RelativeSerialNo1 as PutOutNo,BusinessSum,BusinessCurrency as Currency,Balance "
										+"from ACCEPTANCE_BILL where RelativeSerialNo2 = '"+contractNo+"' ", conn);
		
		//加载保证金信息
		bailObjects = LogicCheck.createDataSetMap("select ObjectNo as PutOutNo,ChangeSum as BailSum,BailCurrency as Currency "
										+"from BAIL_INFO where ObjectType = 'SWPutOutApply' "
										+"and exists(select 'X' from BUSINESS_PUTOUT where ContractSerialNo = '"+contractNo+"' "
														+"and SerialNo = BAIL_INFO.ObjectNo) ", conn,"PutOutNo");

		//加载担保信息
		guarantyObjects = LogicCheck.createDataSet("select * from GUARANTY_INFO where "
										+"GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+contractNo+"' "
										+"and ObjectType = 'SWContractApply') ",conn);

	}
	
	/**
	 * A null argument leaves the current value in place rather than clearing it, so a caller can
	 * supply preloaded data for only some of the collections.
	 */
	public void load(ASValuePool o,ArrayList<ASValuePool> putObjects,ArrayList<ASValuePool> loanObjects,ArrayList<ASValuePool> loanOffObjects,ArrayList<ASValuePool> billObjects,HashMap<String,ArrayList<ASValuePool>> bailObjects,ArrayList<ASValuePool> guarantyObjects) throws SQLException ,Exception{
		
		if(o != null){
			load(o);
		}
		if(putObjects != null){
			this.putObjects = putObjects;
		}
		if(loanObjects != null){
			this.loanObjects = loanObjects;
		}
		if(loanOffObjects != null){
			this.loanOffObjects = loanOffObjects;
		}
		if(billObjects != null){
			this.billObjects = billObjects;
		}
		if(bailObjects != null){
			this.bailObjects = bailObjects;
		}
		if(guarantyObjects != null){
			this.guarantyObjects = guarantyObjects;
		}
	}
	
	//计算用信余额
	public double calcBalance() throws Exception{
		String cycleFlag = CreditObject.getString("CycleFlag");
		double businessSum = DataConvert.toDouble(CreditObject.getString("BusinessSum"));
		String sCurrency = CreditObject.getString("Currency");
		double bailRatio = DataConvert.toDouble(CreditObject.getString("BailRatio"));//保证金比例
		
		//①获取所有的借据和表外余额信息,计算在途和借据余额(弹性额度)或放款额
		double sumBalance = 0.0D,sumUseSum = 0.0D,sumBail = 0.0D,sumBusinessSum = 0.0D;//合同下暂用信余额,合同下用信占用
		// Loans add their full normal plus overdue balance with no bail deducted; their bail
		// counts only toward sumBail, which feeds the bail-ratio check.
		for(ASValuePool loan:loanObjects){
			//a.计算借据余额，全部按照借据币种将金额全部转换为合同币种
			sumBalance += ERateConfig.getERate(loan.getString("Currency"), sCurrency)*(DataConvert.toDouble(loan.getString("NormalBalance"))+DataConvert.toDouble(loan.getString("OverdueBalance")));
			//b.计算用信占用，全部按照借据币种将金额全部转换为合同币种（无论业务性质）
			sumUseSum += ERateConfig.getERate(loan.getString("Currency"), sCurrency)*DataConvert.toDouble(loan.getString("BusinessSum"));
			
			//d.计算放款金额
			sumBusinessSum += ERateConfig.getERate(loan.getString("Currency"), sCurrency)*DataConvert.toDouble(loan.getString("BusinessSum"));
						
			//c.计算该借据对应的保证金，无论保证金释放状态，按实时保证金余额计算，保证金不从借据、批复等信息上进行释放，直接以保证金账户余额为准，保证金余额为0，不影响
			double thisSumBail = 0.0D;//该借据对应的保证金
			ArrayList<ASValuePool> bails = bailObjects.get(loan.getString("PutOutNo"));
			if(bails != null){
				for(ASValuePool bail:bails){
					thisSumBail += DataConvert.toDouble(bail.getString("BailSum"))*ERateConfig.getGuarantyERate(bail.getString("Currency"), sCurrency);
				}
			}
			sumBail += thisSumBail;
		}
		
		//②获取所有的表外用信,计算在途和借据余额(弹性额度)或放款额
		for(ASValuePool loanOff:loanOffObjects){
			//c.计算该特定出账对应的保证金，无论保证金释放状态，按实时保证金余额计算，保证金不从借据、批复等信息上进行释放，直接以保证金账户余额为准，保证金余额为0，不影响
			double thisSumBail = 0.0D;//该借据对应的保证金
			ArrayList<ASValuePool> bails = bailObjects.get(loanOff.getString("PutOutNo"));
			if(bails != null){
				for(ASValuePool bail:bails){
					thisSumBail += DataConvert.toDouble(bail.getString("BailSum"))*ERateConfig.getGuarantyERate(bail.getString("Currency"), sCurrency);
				}//bail for
			}//bail if
			// Bail is netted per item and floored at 0. For example, a converted normal balance of
			// 300 with 350 of bail adds 0 rather than -50, so excess bail on one item never lowers
			// another item's balance.
			sumBail += thisSumBail;
			//a.计算借据余额(扣减保证金，不低于0)，全部按照借据币种将金额全部转换为合同币种
			sumBalance += Math.max(0.0, ERateConfig.getERate(loanOff.getString("Currency"), sCurrency)*DataConvert.toDouble(loanOff.getString("NormalBalance"))-thisSumBail);
			
			//b.计算用信占用，全部按照借据币种将金额全部转换为合同币种（无论业务性质）
			sumUseSum += Math.max(0.0, ERateConfig.getERate(loanOff.getString("Currency"), sCurrency)*DataConvert.toDouble(loanOff.getString("BusinessSum"))-thisSumBail);
			
			//d.计算放款金额
			sumBusinessSum += ERateConfig.getERate(loanOff.getString("Currency"), sCurrency)*DataConvert.toDouble(loanOff.getString("BusinessSum"));
		}
		
		//③获取所有的商承和银承/银票垫款,传递性质获取，本币金额/计算在途和余额(弹性额度)或放款额
		for(ASValuePool bill:billObjects){
			//该商承对应的保证金
			double thisSumBail = 0.0D;
			// Bills are handled like off-balance items, except that their balance comes from the
			// Balance column instead of NormalBalance.
			ArrayList<ASValuePool> bails = bailObjects.get(bill.getString("PutOutNo"));
			if(bails != null){
				for(ASValuePool bail:bails){
					thisSumBail += DataConvert.toDouble(bail.getString("BailSum"))*ERateConfig.getGuarantyERate(bail.getString("Currency"), sCurrency);
				}
			}
			sumBail += thisSumBail;
			
			//a.计算票据余额（票据余额减去保证金金额，不低于0）
			sumBalance += Math.max(0.0, ERateConfig.getERate(bill.getString("Currency"), sCurrency)*DataConvert.toDouble(bill.getString("Balance"))-thisSumBail);
			
			//b.计算票据用信占用，按票据金额减去保证金金额计算
			sumUseSum += Math.max(0.0, ERateConfig.getERate(bill.getString("Currency"), sCurrency)*DataConvert.toDouble(bill.getString("BusinessSum"))-thisSumBail);
			
			//c.计算票据放款金额
			sumBusinessSum += ERateConfig.getERate(bill.getString("Currency"), sCurrency)*DataConvert.toDouble(bill.getString("BusinessSum"));
		}
		
		//④判断是否还存在出账信息
		//如果出账申请没有借据，则按照业务性质处理在途信息
		for(ASValuePool put:putObjects){
			//仅考虑状态为空、0、7的在途出账
			if(!"".equals(put.getString("PutOutStatus")) && !"0".equals(put.getString("PutOutStatus")) && !"7".equals(put.getString("PutOutStatus"))){
				// A putout with any other status is skipped entirely, so its bail is not counted
				// either.
				continue;
			}
			//c.计算该特定出账对应的保证金，无论保证金释放状态，按实时保证金余额计算，保证金不从借据、批复等信息上进行释放，直接以保证金账户余额为准，保证金余额为0，不影响
			double thisSumBail = 0.0D;//该借据对应的保证金
			ArrayList<ASValuePool> bails = bailObjects.get(put.getString("PutOutNo"));
			if(bails != null){
				for(ASValuePool bail:bails){
					thisSumBail += DataConvert.toDouble(bail.getString("BailSum"))*ERateConfig.getGuarantyERate(bail.getString("Currency"), sCurrency);
				}
			}
			sumBail += thisSumBail;
			
			//余额类的只有在途金额，没有借据金额
			sumBusinessSum += ERateConfig.getERate(put.getString("Currency"), sCurrency)*DataConvert.toDouble(put.getString("BusinessSum"));
			
			//根据表内外标志计算在途占用：表内全额占用，否则扣减保证金
			String businessType = "1";
			// If the lookup throws, businessType stays "1", and the putout is then counted in full
			// with no bail deduction.
			try{
				businessType = BusinessTypeConfig.getBusinessType(put.getString("BusinessSubType")).getBalanceSheetFlag();
			}catch(Exception e){
				//无任何产品类型时，不抛异常，按照表内处理
				System.out.println("未找到合同["+CreditObject.getString("SerialNo")+"]的产品定义,错误的产品编号，或者未初始化环境变量");
			}
			// A flag of "1" adds the full converted amount to both balance and occupation. Any
			// other flag subtracts this putout's bail first, floored at 0.
			if("1".equals(businessType)){
				sumBalance += ERateConfig.getERate(put.getString("Currency"), sCurrency)*DataConvert.toDouble(put.getString("BusinessSum"));
				sumUseSum += ERateConfig.getERate(put.getString("Currency"), sCurrency)*DataConvert.toDouble(put.getString("BusinessSum"));
			}else{
				//在途应该是出账金额扣减保证金金额
				sumBalance += Math.max(0.0, ERateConfig.getERate(put.getString("Currency"), sCurrency)*DataConvert.toDouble(put.getString("BusinessSum"))-thisSumBail);
				sumUseSum += Math.max(0.0, ERateConfig.getERate(put.getString("Currency"), sCurrency)*DataConvert.toDouble(put.getString("BusinessSum"))-thisSumBail);
			}
		}
		
		//获取合同下的担保信息，仅处理现金和存单，否则，不进行任何处理，按照表内考虑
		double guarantySum = 0.0D;
		// The GuarantyType code set decides which guaranty rows count toward guarantySum.
		ASCodeDefinition guarantyTypeDefinition = (ASCodeDefinition)(ASConfigure.getSysConfig("ASCodeSet")).getAttribute("GuarantyType");
		for(ASValuePool guaranty:guarantyObjects){
			//只考虑Attribute6为1的担保分类（现金、存单等保证金质押）
			if(!"1".equals(guarantyTypeDefinition.getItem(guaranty.getString("GuarantyType")).getString("Attribute6"))){
				continue;
			}
			String sThisCurrency = guaranty.getString("Currency");//担保未录入币种时按合同币种处理
			if(sThisCurrency==null || "".equals(sThisCurrency)){
				sThisCurrency = sCurrency;
			}
			// ConfirmValue is converted with getGuarantyERate, the same rate used for bail, while
			// business amounts use getERate.
			guarantySum += DataConvert.toDouble(guaranty.getString("ConfirmValue"))*ERateConfig.getGuarantyERate(sThisCurrency, sCurrency);
		}
		
		// This total is used only in the bail-ratio check. doSum and the usage figures subtract
		// guarantySum alone, because bail was already netted per item above.
		double sumSafeguardBalance = sumBail+guarantySum;//担保+保证金总和
		
		//根据额度类型设置合同上的可出账金额
		if("1".equals(cycleFlag)){
			//余额类额度，可出账金额为合同金额减去合同下用信余额，不与保证金关联在一起
			doSum = businessSum - Math.max(0.0, sumBalance-guarantySum);
		}else{
			//合同可出账金额 = 额度金额 - 项下用信占用
			doSum = businessSum - Math.max(0.0, sumUseSum-guarantySum);
		}
		// Example: with CycleFlag "1", BusinessSum 1000, sumBalance 600 and guarantySum 100, doSum
		// is 1000 - 500 = 500 and useBalance is 500. With any other flag, sumUseSum takes the
		// place of sumBalance in doSum.
		useBalance = Math.max(0.0, sumBalance-guarantySum);//合同用信余额（扣除担保）
		useSum = Math.max(0.0, sumUseSum-guarantySum);//合同用信占用（扣除担保）
		
		//计算保证金余额与合同敞口的关联关系
		if(doSum < 0.0){
			// A negative doSum produces a risk message; zero or more produces only an alarm
			// message that shows the remaining amount.
			RiskMessage.add("合同可出账敞口金额不够，合同敞口余额（本笔计算在内）为："+DataConvert.toMoney(doSum));
		}else{
			AlarmMessage.add("合同可用敞口金额（除本笔）为："+DataConvert.toMoney(doSum));
		}
		// BailRatio is read as a percentage. For example, a sumBusinessSum of 800 at ratio 20
		// needs 160; with 100 of bail plus guaranty, the message reports a shortfall of 60.
		if(((sumBusinessSum*bailRatio)/100.0)>sumSafeguardBalance){
			RiskMessage.add("合同相关保证金金额不够，相差金额为："+DataConvert.toMoney((sumBusinessSum*bailRatio)/100.0-sumSafeguardBalance));
		}
		
		// Callers get doSum, which may be negative when usage exceeds the contract amount.
		return doSum;
	}
	
	//合同结果回写数据库,多笔合同的整体回写,包括根据合同计算出来的其它数据
	public void saveData(Connection conn) throws Exception{
		//更新合同表用信占用字段
		String sSql = "update BUSINESS_CONTRACT set "
				+"UseSum = ?,UseBalance = ? where SerialNo = ? ";
		PreparedStatement ps = null;
		try{
			// Writes the figures left by calcBalance; without that call first, both columns are
			// set to 0.0.
			ps = conn.prepareStatement(sSql);
			ps.setDouble(1, useSum);
			ps.setDouble(2, useBalance);
			ps.setString(3,CreditObject.getString("SerialNo"));
			ps.execute();
			
			// Closing here and then nulling ps stops the finally block from closing it again, so
			// the finally close runs only when an exception came before this point.
			ps.close();
			ps = null;
		}catch(Exception e){
			throw e;
		}finally{
			if(ps!=null){
				ps.close();
			}
		}
		
		//相互更新相关数据
		//获取合同对应的相关授信额度，并刷新，只需更新一级
		String relativeCreditNo = CreditObject.getString("RelativeCreditNo");
		// Only one level is refreshed. The linked customer credit line is loaded, recalculated and
		// saved on the same connection, and its risk and alarm messages are appended to this
		// contract's.
		if(!"".equals(relativeCreditNo)){
			CreditLineCustomer ccl = new CreditLineCustomer();
			ccl.load(conn, relativeCreditNo);
			ccl.calcBalance();
			ccl.saveData(conn);
			
			//同时将提示信息加到合同的报错信息后,提示后台客户经理
			RiskMessage.addAll(ccl.RiskMessage);
			AlarmMessage.addAll(ccl.AlarmMessage);
		}

		String relativeCaboodle = CreditObject.getString("RelativeAggreement");
		// The linked agreement goes through the same load, calculate and save sequence, and its
		// messages are merged here as well.
		if(!"".equals(relativeCaboodle)){
			CreditLineCaboodle cc = new CreditLineCaboodle();
			cc.load(conn, relativeCaboodle);
			cc.calcBalance();
			cc.saveData(conn);
			
			//同时将提示信息加到合同的报错信息后,提示后台客户经理
			RiskMessage.addAll(cc.RiskMessage);
			AlarmMessage.addAll(cc.AlarmMessage);
		}
	}

	//合同结果回写数据库,单笔合同,直接将提示信息加到本身上返回到前台
	public void saveSelfData(Connection conn) throws Exception{
		//更新合同表用信占用字段
		String sSql = "update BUSINESS_CONTRACT set "
				+"UseSum = ?,UseBalance = ? where SerialNo = ? ";
		// Runs the same update as saveData but refreshes no linked credit lines, so the messages
		// stay those produced by this contract's own calcBalance.
		PreparedStatement ps = null;
		try{
			ps = conn.prepareStatement(sSql);
			ps.setDouble(1, useSum);
			ps.setDouble(2, useBalance);
			ps.setString(3,CreditObject.getString("SerialNo"));
			ps.execute();
			
			ps.close();
			ps = null;
		}catch(Exception e){
			throw e;
		}finally{
			if(ps!=null){
				ps.close();
			}
		}
	}
}
