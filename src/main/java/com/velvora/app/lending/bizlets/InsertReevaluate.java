/*
 * Revalues one collateral item and records the result in GUARANTY_CHANGE. run reads the item's
 * stored value, area, rate and coefficient from GUARANTY_INFO, then helpers fetch the area's
 * latest coefficient, the linked contract and its loan balance. The stored value is scaled by new
 * over old coefficient, and the new rate is balance over the contract's whole collateral value.
 * The insert runs with autocommit off, then is committed, and the new serial number is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：依据押品所在区域的最新系数重估押品净值及抵质押率，插入押品变更记录。
 */
public class InsertReevaluate extends Bizlet{

	/**
	 * 传入押品编号GuarantyID、用户编号UserID、组织编号OrgID
	 * 返回新插入的押品变更记录流水号
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyID = DataConvert.toString((String)this.getAttribute("GuarantyID")).replace("'", "''");//押品编号
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID")).replace("'", "''");//用户编号
		String sOrgID = DataConvert.toString((String)this.getAttribute("OrgID")).replace("'", "''");//组织编号

		String sSql = "";
		ASResultSet rs = null;
		String sReturn = "F";//默认失败

		double dBalance     = 0.0;//融资余额
		double dConfirmValue  = 0.0;//重估净值
		double dGuarantyRate = 0.0;//抵质押率
		String sGuarantyArea = "";//押品所在区域

		String sBCSerialNo = "";//融资合同编号
		double dExponent = 0.0;//基准系数
		double dNewExponent = 0.0;//最新系数
		double dNewConfirmValue = 0.0;//重估净值
		double dNewGuarantyRate = 0.0;//抵质押率

		//定义第一部分的SQL语句
		double dWholeConfirmValue = 0.0;// 押品总的本次重估净值
        sSql = " select ReevaluateValue,GuarantyArea,GuarantyRate,MarkIndex from GUARANTY_INFO " +
        		" where GuarantyID = '"+sGuarantyID+"' ";
        //执行SQL获取重估净值、押品所在区域、抵质押率、基准系数
        rs = Sqlca.getASResultSet(sSql);								
	    // With no GUARANTY_INFO row every figure stays 0 and the area stays empty, so the change
	    // row is written with zeros.
	    if (rs.next()) 
	    {
			dConfirmValue  = rs.getDouble("ReevaluateValue");//现有的重估净值
			sGuarantyArea = DataConvert.toString(rs.getString("GuarantyArea"));//区域编号
			dGuarantyRate = rs.getDouble("GuarantyRate");//融资余额/原有的总重估净值
			dExponent = rs.getDouble("MarkIndex");//押品估价系数
		}
		rs.getStatement().close();

		dNewExponent = getNewExponent(sSql,rs,sGuarantyArea,Sqlca);//新的押品估价系数
		sBCSerialNo = getBCSerialNo(sSql,Sqlca,sGuarantyID);//根据押品信息得到合同编号
		dBalance = getBalance(sSql,rs,sBCSerialNo,Sqlca);//融资余额
		// Example: stored value 1,000,000, old coefficient 1.0, new 0.9 gives 900,000.
		dNewConfirmValue = getConfirmValue(dConfirmValue,dNewExponent,dExponent);//单个押品新的重估净值
		// The new value replaces this item's stored value in the contract total, so the rate
		// reflects the revaluation before it is saved anywhere.
		dWholeConfirmValue = getWholeConfirmValue(sSql,sBCSerialNo,sGuarantyID,dNewConfirmValue,Sqlca);//押品总的重估净值(包括本次新重估的单个押品新的重估净值)
		// Example: balance 600,000 over a total of 1,200,000 gives a rate of 0.5.
		dNewGuarantyRate = getGuarantyRate(dBalance,dWholeConfirmValue);//最新抵质押率

		String sInputDate = Sqlca.getString("select CurDeductDate from PLOAN_SETUP");//取业务日期(年-月-日)
		// A yyyy-MM-dd business date keeps its first seven characters, yyyy-MM; a value shorter
		// than seven characters makes substring throw.
		String sChangeDate = sInputDate.substring(0,7);//插入日期为系统日期的年月
		String sSerialNo = DBKeyHelp.getSerialNo("GUARANTY_CHANGE","SerialNo",Sqlca);
		
		//保存当前事务状态，提交时以免提交其它事务
		boolean bAutoCommit = Sqlca.getConnection().getAutoCommit();		
		// Autocommit is off from here until the commit, and the earlier setting is put back
		// afterwards.
		Sqlca.getConnection().setAutoCommit(false);	
		
		sSql = " insert into GUARANTY_CHANGE (SerialNo,GuarantyID,OldConfirmValue,NewConfirmValue,Balance, "+
		       " Status,ChangeType,InputUserID,InputOrgID,ChangeDate,OldGuarantyRate,NewGuarantyRate, "+
		       " OldExponent,NewExponent,InputDate,InputConfirmValue,UpdateDate,ChangeMethod )  "+
		       " VALUES('"+sSerialNo+"','"+sGuarantyID+"','"+dConfirmValue+"','"+dNewConfirmValue+"','"+dBalance+"','0','01', "+
			   " '"+sUserID+"','"+sOrgID+"','"+sChangeDate+"','"+dGuarantyRate+"','"+dNewGuarantyRate+"',"+
			   " '"+dExponent+"','"+dNewExponent+"','"+sInputDate+"','"+dNewConfirmValue+"','"+sInputDate+"','01')";
		Sqlca.executeSQL(sSql);
		// The commit covers all uncommitted work on this transaction, not only the insert above.
		Sqlca.commit();
		Sqlca.getConnection().setAutoCommit(bAutoCommit);//还原当前事务
		sReturn = sSerialNo;
		return sReturn;
	}
	/**
	 * @Description 取得合同编号
	 * @param sSql:查询SQL
	 * @param Sqlca:数据库事务
	 * @param sGuarantyID:押品编号
	 * @return sBCSerialNo合同编号
	 * @throws Exception
	 */
	private String getBCSerialNo(String sSql,Transaction Sqlca,String sGuarantyID) throws Exception
	{
		// Only links of object type CBContractApply are used to find the contract.
		sSql = " select ObjectNo from GUARANTY_RELATIVE GR where GR.ObjectType='CBContractApply' and GR.GuarantyID='"+sGuarantyID+"'";
		return DataConvert.toString(Sqlca.getString(sSql));
	}
	/**
	 * @Description 该押品的重估净值
	 * @param dEvaleNetValue:原押品重估净值
	 * @param dNewExponent:新的基准系数
	 * @param dOldExponent:原押品估价系数
	 * @return dConfirmValue该押品的重估净值
	 */
	private double getConfirmValue(double dEvaleNetValue,double dNewExponent,double dOldExponent)
	{
		// A zero recorded coefficient returns 0 instead of dividing by zero.
		if(dOldExponent != 0){
		 return dEvaleNetValue*dNewExponent/dOldExponent;
		}
		else{
			return 0.0;}
	}
	/**
	 * @Description 该押品的抵质押率
	 * @param dBalance:融资余额
	 * @param dWholeConfirmValue:押品总重估净值
	 * @return 抵质押率
	 */
	private double getGuarantyRate(double dBalance,double dWholeConfirmValue)
	{
		// A zero total returns rate 0 instead of dividing by zero.
		if(dWholeConfirmValue != 0)
		{
				return dBalance/dWholeConfirmValue;
		}
		else
		{
			return 0.0;
		}
	}
    /**
     * @Description 抵押品总的重估净值
     * @param sSql:查询SQL
     * @param sObjectNo:合同编号
     * @param sGuarantyID:押品编号
     * @param dNewConfirmValue:新重估的单个押品的重估净值
     * @return 押品总的重估净值
     * @throws Exception
     */
    private double getWholeConfirmValue(String sSql,String sObjectNo,String sGuarantyID,double dNewConfirmValue,Transaction Sqlca)throws Exception{
          // Sums the stored values of the contract's other collateral of types '020010' and
          // '020030', excluding this item, whose new value is added instead. Example: others
          // 300,000 plus new 900,000 gives 1,200,000.
          sSql = " select sum( GI.ReevaluateValue )  "+//押品总的重估净值
               " from GUARANTY_INFO GI,  GUARANTY_RELATIVE GR, BUSINESS_CONTRACT BC "+ 
               " where GI.GuarantyID = GR.GuarantyID "+ 
               " and GR.ObjectType = 'CBContractApply' "+
               " and GI.GuarantyType in ('020010','020030') "+ 
               " and GR.ObjectNo = BC.SerialNo and BC.SerialNo ='"+sObjectNo+"'"+
               " and GI.GuarantyID <> '"+sGuarantyID+"'";//除本押品外的押品重估净值
           return Sqlca.getDouble(sSql)+dNewConfirmValue;
    }
	/**
	 * @Description 取得新的押品估价系数
	 * @param sSql:查询SQL,rs:结果集,sGuarantyArea:押品所在区域
	 * @return dNewExponent:新的押品估价系数
	 * @throws Exception
	 */
	private double getNewExponent(String sSql,ASResultSet rs,String sGuarantyArea,Transaction Sqlca) throws Exception
	{
		//取得新的押品估价系数
		sSql = " select Attribute2 from CODE_LIBRARY where CodeNo='AreaCode' and ItemNo ='"+sGuarantyArea+"'";
		rs = Sqlca.getASResultSet(sSql);							
	    Double dNewExponent = 0.0;
		if (rs.next()) 
		{
			if(rs.getString("Attribute2") == null){
				dNewExponent = 0.0;
			}
			dNewExponent = DataConvert.toDouble(rs.getString("Attribute2"));
	    }
		rs.getStatement().close();
		return dNewExponent;
	}
	/**
	 * @param sSql:查询SQL
	 * @param rs:结果集
	 * @param sBCSerialNo:合同编号
	 * @param Sqlca:数据库事务
	 * @return double 融资余额
	 * @throws Exception
	 */
	private double getBalance(String sSql,ASResultSet rs,String sBCSerialNo,Transaction Sqlca) throws Exception
	{
		//查询融资余额
	    sSql = " select sum(NormalBalance)+sum(OverDueBalance) from LOAN_BALANCE "+//融资余额
	    		" where ContractSerialNo = '" +sBCSerialNo+"'";
	    // Balance is the contract's normal plus overdue balance summed over LOAN_BALANCE rows.
	    double dBalance = Sqlca.getDouble(sSql);
		return dBalance;
	}
	
}
