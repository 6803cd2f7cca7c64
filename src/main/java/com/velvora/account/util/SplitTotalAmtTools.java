/*
 * Splits a repayment amount across a loan's unpaid periods in a configured item order, and totals
 * amounts held in such splits or posted on bills. splitByPutOutNo gets the order string from
 * getMode and passes it to splitByMode. splitByMode walks the periods due by the pay date in STerm
 * order and has splitSingleLBS fill one map per period, from item name to amount plus Sterm.
 * getTotalAccAmtByAmtMapList totals those maps, while getTotalAccAmtByBackBill totals the actual
 * amounts on Back_Bill rows.
 */
package com.velvora.account.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @remark 作用：1、根据backbill实发数据获取总账务金额金额 2、将总还款金额分割到lbs的每个期次，按顺序分配金额
 */
public class SplitTotalAmtTools {
	/**
	 * Remaining amount to allocate: splitByMode sets it and splitSingleLBS lowers it, so split
	 * calls on the same instance overwrite each other's value.
	 */
	private  double totalAmtBalance = 0.0;
	
	/**
	 * @remark 作用：获取总账务金额 从实发中获取(用于查询)
	 * @param PutOutNo 借据号
	 * @param BatchSerialNo 回执编号
	 * @param AccDate 账务日期
	 * @param sConn 数据库连接
	 * @return 总账务金额
	 * @throws Exception
	 */
	public Double getTotalAccAmtByBackBill(String PutOutNo,String BatchSerialNo,String AccDate,
			    Connection sConn) throws Exception {
		Double totalCorp = 0.0,totalInte = 0.0,totalFine=0.0,totalFout = 0.0,
		totalAmount =0.0,totalDCCorp =0.0,totalDCFout =0.0;
		//--------------实发账务金额----------------
		String bbSql = "select BB.ACTUALOVERDUECORP as Corp, "+
				"(BB.ACTUALINTE + BB.ACTUALINNERINTE + BB.ACTUALOUTINTE) as Inte,"+
				"BB.ACTUALINNERINTEFINE as Fine,  BB.ACTUALOUTINTEFINE as Fout,"+
				"BB.Dcactualinnerfine as DcFine,"+
				"BB.Dcactualoutfine as DcFout,"+
				"actualpayamount1 as Fee"+
				" from Back_Bill BB where BB.Putoutno=? and "+
				"BB.Batchserialno=? and BB.Accdate=? "+
				" and BB.BillType in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')";
		PreparedStatement ps = null; 
		ResultSet rs = null; 
		try{
			ps = sConn.prepareStatement(bbSql);
			ps.setString(1, PutOutNo);
			ps.setString(2, BatchSerialNo);
			ps.setString(3, AccDate);
			rs = ps.executeQuery();
			while(rs.next()){	
				//因为底层置数据存在精度问题，故进行四舍五入
				double corp = NumberTools.round(rs.getDouble("Corp"), 2);
				double inte = NumberTools.round(rs.getDouble("Inte"), 2);
				double fine = NumberTools.round(rs.getDouble("Fine"), 2);
				double fout = NumberTools.round(rs.getDouble("Fout"), 2);
				double fee = NumberTools.round(rs.getDouble("Fee"), 2);
				double DCFine = NumberTools.round(rs.getDouble("DcFine"), 2);
				double DCFout = NumberTools.round(rs.getDouble("DcFout"), 2);
			
				//--------------实际账务金额----------------
				totalAmount = totalAmount+(corp+inte+fine+fout+DCFine+DCFout+fee);
			}
			// Returns 0 when no bill of an IRR-described BillType matches the loan, batch and
			// accounting date.
			return NumberTools.round(totalAmount, 2);
		}catch(Exception e){
        	throw new Exception (e.getMessage());
		}finally{// 关闭资源
            if(ps != null) ps.close();
            if(rs != null) rs.close();
        }
	}
	
	/**
	 * @remark 作用：获取总账务金额 从mapList中获取
	 * @param buBalanceMapList mapList信息
	 * @return totalAccAmountBalance 总账务金额
	 * @throws Exception
	 */
	public Double getTotalAccAmtByAmtMapList(ArrayList<HashMap<String, Double>> buBalanceMapList) throws Exception {
		Double totalAccAmountBalance = 0.0;
		Double totalDCAmount = 0.0;
		for (Iterator iterator = buBalanceMapList.iterator(); iterator.hasNext();) {
			HashMap<String, Double> buBalanceMap = (HashMap)iterator.next();
			Set<Map.Entry<String, Double>> sets = buBalanceMap.entrySet(); 	
			for (Map.Entry<String, Double> entry : sets) {
			    String key = entry.getKey();
			    // Sterm holds the period number, not an amount.
			    if(!key.equalsIgnoreCase("Sterm")){//过滤掉期次
				    totalAccAmountBalance += entry.getValue();//总账务金额
				    //过滤掉冲销的账务金额
				    if(key.equalsIgnoreCase("DCcorp")||key.equalsIgnoreCase("DCInte")){
				    	totalDCAmount += entry.getValue();
				    }
			    }
			  }
		}
		// DCcorp and DCInte amounts were also added into Corp and Inte by splitSingleLBS, so they
		// are subtracted once to avoid counting them twice. Example: {Corp 150, DCcorp 50, Sterm
		// 3} gives 200 - 50 = 150.
		return (totalAccAmountBalance-totalDCAmount);
	}
	
	/**
	 * @remark 作用：分配金额方法(基于PutOutNo获得的lbs)
	 * @param return_AU 分配总金额
	 * @param PutOutNo 借据号
	 * @param paydate 还款日期
	 * @param sConn 数据库连接
	 * @return
	 * @throws Exception
	 */
	public  ArrayList<HashMap<String, Double>> splitByPutOutNo(Double return_AU,String PutOutNo,String paydate,Connection sConn)throws Exception{
		/*分配金额 就是按顺序分配金额，先后顺序具体根据约定的顺序分配*/
		String rOrder = getMode(PutOutNo,sConn);
		return splitByMode(return_AU,PutOutNo,paydate,rOrder,sConn);
	}
	
	/**
	 * @remark 作用：获取扣款模式：
	 * @param PutOutNo 借据号
	 * @param sConn 数据库连接
	 * @return String
	 * @throws Exception
	 */
	 public String getMode(String PutOutNo,Connection sConn)throws Exception{
		// Stays empty when the loan has no partner row or the code has no library entry; an empty
		// order then allocates nothing in splitByMode.
		String Modes = "";
		String sOrg = "";
		//查询出账机构和对应的合作方及合作方扣款顺序模式
		String OrgSql ="select lb.orgid as OrgID,ci.AmtSplitModes as AmtSplitModes ,ci.CompAddr as CompAddr "+
						" from cl_info_p ci,loan_balance lb "+
						" where ci.lineid=lb.lineid and " +
						" lb.putoutno = ?";
		String modeSql = "select cl.itemdescribe as Modes from code_library cl "+
						 "where cl.codeno='AmtSplitModes' "+
						 "and cl.isinuse='1' "+
						 "and cl.itemno = ? ";
		PreparedStatement ps = null; 
		PreparedStatement ps2 = null; 
		ResultSet rs = null; 
		ResultSet rs2 = null; 
		try{
			ps = sConn.prepareStatement(OrgSql);
			ps.setString(1, PutOutNo);
			rs = ps.executeQuery();
			if (rs.next()) {
				String AmtSplitModes = rs.getString("AmtSplitModes");
				if(AmtSplitModes==null||AmtSplitModes.equals(""))
					throw new Exception ("贷款（出账编号："+PutOutNo+" ）取合作方扣款顺序（模式）出错，请核对合作方是否正确配置扣款顺序！");
				// 扣款模式以/分割
				String ordodermode = "";
				// With two modes separated by "/", the second applies when the partner's CompAddr
				// contains the loan's OrgID, and the first applies otherwise.
				if(AmtSplitModes.contains("/")){
					String[] AmtSplitModesArray = AmtSplitModes.split("/");
					String orgID = rs.getString("OrgID");
					if (rs.getString("CompAddr").contains(orgID)){
						ordodermode = AmtSplitModesArray[1];
					}else{
						ordodermode = AmtSplitModesArray[0];
					}
				}else{
					ordodermode = AmtSplitModes;
				}
				//进行顺序转换
				ps2 = sConn.prepareStatement(modeSql);
				ps2.setString(1, ordodermode);
				rs2 = ps2.executeQuery();
				if (rs2.next()) {
					Modes = rs2.getString("Modes");	
					if(Modes==null||Modes.equals("")){
						throw new Exception ("扣款顺序模式"+ordodermode +" ）未定义，请核对code_library是否定义了AmtSplitModes。");
					}
				}
			}
		}catch(Exception e){
        	// Any failure is rethrown with the message only.
        	throw new Exception (e.getMessage());
		}finally{// 关闭资源
            if(ps != null) ps.close();
            if(ps2 != null) ps2.close();
            if(rs != null) rs.close();
            if(rs2 != null) rs2.close();
        }
		return Modes;
	 }
	 
	 /**
	 * @remark 作用：根据模式分配总金额
	 * 金额=基于顺序，然后查询贷款还款计划（未还清）进行顺序分配金额
	 * @param return_AU 总金额
	 * @param PutOutNo 借据
	 * @param paydate 还当前款日
	 * @param modes 顺序模式
	 * @return
	 * @throws Exception
	 */
	public  ArrayList<HashMap<String, Double>> splitByMode(Double return_AU,String PutOutNo,String paydate,String modes,Connection sConn)throws Exception
	{
		ArrayList<HashMap<String, Double>> buBalanceMapList = new ArrayList<HashMap<String, Double>>();
		// The item names in priority order, separated by '#', for example "Fine#Inte#Corp"; an
		// empty string yields one empty name, which matches no item.
		ArrayList<String> modeList = new ArrayList(Arrays.asList(modes.trim().split("#")));//以#分割
		totalAmtBalance = NumberTools.round(return_AU,2);
		PreparedStatement ps = sConn.prepareStatement("select * from LoanBack_Status"
				+ " where "
				+" PayOffFlag = '0' and Paydate <= ? and PutOutNo = ?  order by STerm ");
		ResultSet rs = null;
		try{
		ps.setString(1, paydate);
		ps.setString(2, PutOutNo);
		rs = ps.executeQuery();
		// Stops at a period boundary once less than a cent remains; each visited period yields a
		// map, even when nothing was allocated to it.
		while(rs.next() && totalAmtBalance >= 0.01){
			HashMap<String, Double> buBalanceMap = new HashMap<String,Double>();
			splitSingleLBS(buBalanceMap,modeList,rs);
			buBalanceMapList.add(buBalanceMap);
		}
		}finally{// 关闭资源
			if(rs != null) rs.close();
			ps.close();
		}
		return buBalanceMapList;
	}
	
	/**
	 * @remark 作用：分配金额(具体到单个期次)
	 * @param buBalanceMap
	 * @param modeList
	 * @param rs
	 * @throws Exception
	 */
	private void splitSingleLBS(HashMap<String, Double> buBalanceMap,ArrayList<String> modeList,ResultSet rs) throws Exception{
		double MinMoney = 0;//实发和应发中取小值
		for (String modes : modeList) {
			// An item gets nothing once the remaining amount is under a cent, and names that match
			// no branch leave MinMoney at 0.
			if(totalAmtBalance < 0.01) break;
			MinMoney = 0;
			if(modes.equalsIgnoreCase("Fee")){
				MinMoney = NumberTools.round((rs.getDouble("PayAmount1") - rs.getDouble("ActualpayAmount1")),2) ;
			}else if(modes.equalsIgnoreCase("Corp")){
				MinMoney = NumberTools.round(rs.getDouble("PayOverdueCorp") - rs.getDouble("ActualOverdueCorp"),2);
			}else if(modes.equalsIgnoreCase("Inte")){
				// All three interest kinds are paid together under "Inte".
				MinMoney = NumberTools.round(rs.getDouble("PayInte") - rs.getDouble("ActualInte"),2) +
						   NumberTools.round(rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte"),2) + 
						   NumberTools.round(rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte"),2);
			}else if(modes.equalsIgnoreCase("Fine")){
				MinMoney = NumberTools.round(rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine"),2);
			}else if(modes.equalsIgnoreCase("Fout")){
				MinMoney = NumberTools.round(rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine"),2);
			}else if(modes.equalsIgnoreCase("Money")){
				MinMoney = NumberTools.round(rs.getDouble("PayMoney") - rs.getDouble("ActualPayMoney"),2);
			}else if(modes.equalsIgnoreCase("DCcorp")){
				MinMoney = NumberTools.round(rs.getDouble("dcPayCorp") - rs.getDouble("dcActualCorp"),2);
			}else if(modes.equalsIgnoreCase("DCInte")){
				MinMoney = NumberTools.round(rs.getDouble("dcPayInte") - rs.getDouble("dcActualInte"),2);
			}else if(modes.equalsIgnoreCase("DCFout")){
				MinMoney = NumberTools.round(rs.getDouble("dcPayOutFine") - rs.getDouble("dcActualOutFine"),2);
			}else if(modes.equalsIgnoreCase("DCFine")){
				MinMoney = NumberTools.round(rs.getDouble("dcPayInnerFine") - rs.getDouble("dcActualInnerFine"),2);
			}
		
			//还款金额设置
			if(MinMoney >= 0.01){
				//该期次的还款费用大于分配金额
				if(MinMoney >= totalAmtBalance){
					MinMoney = totalAmtBalance;
					totalAmtBalance = 0D;
				}else{//该期次的还款费用小于分配金额
					totalAmtBalance = NumberTools.round(totalAmtBalance - MinMoney,2);//总金额扣除这里使用掉的
				}
				//设置still账单的扣款金额
				buBalanceMap.put(modes, NumberTools.round(MinMoney,2));//最小值赋值,但是放到对应的排列里面
				//只要是DC的比如冲销的逾期本金或利息，都需要添加编号到corp和inte上面,但是分配的值也只是lbs的值
				if(modes.equalsIgnoreCase("DCcorp")){
					// DC amounts are also added to Corp or Inte, on top of any value set there
					// earlier in the same period.
					buBalanceMap.put("Corp", NumberTools.round(MinMoney + (buBalanceMap.containsKey("Corp") ? buBalanceMap.get("Corp") : 0D),2));
				}else if(modes.equalsIgnoreCase("DCInte")){
					buBalanceMap.put("Inte", NumberTools.round(MinMoney + (buBalanceMap.containsKey("Inte") ? buBalanceMap.get("Inte") : 0D),2));
				}
			}
		}
		//设置期次
		buBalanceMap.put("Sterm", rs.getDouble("Sterm"));
	}
}
