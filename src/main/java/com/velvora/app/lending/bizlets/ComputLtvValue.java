/*
 * Computes loan-to-value figures for one credit application of object type "CBCreditApply" and
 * saves them to ANALYST_INFO. getBusinessInfo reads the application's amount, business type, sort
 * number and related contract number, and chooses a guaranty type from them. getGuarantyInfo then
 * totals the confirmed values and deal prices of linked guaranties of that type. For business type
 * 1140050, getRelaBusinessSum also reads the related contract's amount. The steps pass data
 * through instance fields, so this order matters. The three figures are computed from those
 * fields, then updateANALYST inserts or updates the analysis row, and run returns the LTV as text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 简述：单笔申请授信申报，自动计算 ltv值/出账前落实程度 并保存
 * 描述：
 * 输入参数： ObjectNo:申请流水号
 *           ObjectType :"CBCreditApply"
 * 输出参数： ltvValue
 *
 */

public class ComputLtvValue extends Bizlet {
	/**业务品种类型*/
	private String   sBusinessType="";
	/**担保类型 */
	private String   sGuarantyType="";
	/**业务品种类别*/
	private String   sBusinessSortNo="";
	/**业务品种关联合同号*/
	private String sLoanRelaContractNo="";
	/**业务币种金额*/
	private double  dBusinessSum=0;
	/**总确认价值*/
	private double dWholeConfirmValue=0;
	/**总成交价格*/
	private double dWholeDealPrice =0;
	/**最高额合同下金额*/
	private double dRelatBusinessSum=0;

	/**LTV值*/
	private double  dLtvValue=0;
	/**出账金额确认*/
	private double  dPrePayConfirmed=0;
	/**最高额合同下关联LTV*/
	private double  dRelativeLtv=0;
	
    /**
     * For any other object type nothing is queried or written, and the returned text is the
     * field's default, "0.0" on a fresh instance.
     */
    public Object run(Transaction Sqlca) throws Exception{
    	String  sObjectNo=DataConvert.toString((String)this.getAttribute("ObjectNo"));
    	String  sObjectType=DataConvert.toString((String)this.getAttribute("ObjectType"));
    	if("CBCreditApply".equals(sObjectType)){
    		//获取项目信息
    		getBusinessInfo(sObjectNo,Sqlca);
    		//获取担保信息
    		getGuarantyInfo(sObjectNo,Sqlca);
    		//获取合同项下的金额
    		if("1140050".equals(sBusinessType)){
    			// Depends on sLoanRelaContractNo, which getBusinessInfo set above.
    			getRelaBusinessSum(Sqlca);
    		}
    		//计算LTV  出账金额确认 最高额合同下关联LTV
    		dLtvValue=getLtvValue();
    		dPrePayConfirmed=getPrePayConfirmed();
    		dRelativeLtv=getdRelativeLtv();
    		
    		// Must come after the three calculations, because updateANALYST writes the field
    		// values rather than recomputing them.
    		updateANALYST(sObjectNo,sObjectType,Sqlca);
    	}		
		return String.valueOf(dLtvValue);
    }
    /**
     * 最高额合同项下关联LTV
     * @return
     */
    private double getdRelativeLtv(){
    	// Guards the division: with no matching guaranties, or a zero total value, the relative
    	// LTV is 0.
    	if(dWholeConfirmValue==0){
			return 0;
		}
		// Percentage of collateral value covered by this application plus the related contract,
		// e.g. (300000 + 200000) * 100 / 1000000 = 50.
		return (dBusinessSum+dRelatBusinessSum)*100/dWholeConfirmValue;
    }
    
    /**
     * 出账前落实程度
     * @return
     */
    private double getPrePayConfirmed(){
    	// A zero total deal price yields 0 instead of a negative shortfall.
    	if(dWholeDealPrice==0){
			return 0;
		}
		// The deal price not covered by the loan amount, e.g. 800000 - 500000 = 300000.
		return dWholeDealPrice-dBusinessSum;
    }
    
    /**
     * 更新业务申请的分析信息
     * @param sObjectNo
     * @param sObjectType
     * @param Sqlca
     * @throws Exception
     */
    private void  updateANALYST(String sObjectNo,String sObjectType,Transaction Sqlca) throws Exception{
    	String sSql = "";
		ASResultSet rs = null;
		String  sSerialNo="";
		// Both keys are escaped once here, and the escaped values are reused in every statement
		// built below.
		sObjectType = escapeSql(sObjectType);
		sObjectNo = escapeSql(sObjectNo);
		//查询该对象分析信息是否存在
    	sSql =" select SerialNo from ANALYST_INFO where ObjectType='"+sObjectType+"' and " +
    			"ObjectNo='"+sObjectNo+"' ";
    	rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is used; an empty SerialNo afterwards means no analysis row
		// exists yet.
		if (rs.next()) 	sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
		rs.close();
		//不存在，插入
		if("".equals(sSerialNo)){
			//流水号
			sSerialNo = DBKeyHelp.getSerialNo("ANALYST_INFO","SerialNo",Sqlca);
			//个人项目申请单
			if("1110020".equals(sBusinessType)||"1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)){
				// Business types 1110020, 1110030 and 1110060 store both LTV and the pre-payment
				// figure.
				sSql=" insert into ANALYST_INFO (SerialNo,ObjectNo,ObjectType,LtvValue "
						+" , PrePayConfirmed )  "
						+" VALUES('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"',"
						+dLtvValue+","+dPrePayConfirmed+" ) ";
			}else if(sBusinessSortNo.startsWith("1120")){
				// Sort numbers starting 1120 store only the LTV.
				sSql=" insert into ANALYST_INFO (SerialNo,ObjectNo,ObjectType,LtvValue )  "
						+" VALUES('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"',"
						+dLtvValue+" ) ";
			}else if(sBusinessType.equals("1140050")){
				// Business type 1140050 stores only the relative LTV.
				sSql=" insert into ANALYST_INFO (SerialNo,ObjectNo,ObjectType,RelativeLtv)  "
						+" VALUES('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"',"
						+dRelativeLtv+" ) ";
			}
		}else{
			//个人未到期的购房贷款类合同
			if(sBusinessSortNo.startsWith("1110") ){
				// On update, the columns that do not apply to the product are set to null, so
				// values from an earlier classification are cleared. The update picks its branch
				// from the 1110 sort prefix, not the three type codes used on insert.
				sSql=" update ANALYST_INFO set LtvValue="+dLtvValue+", PrePayConfirmed="
						+dPrePayConfirmed+",RelativeLtv=null"
						+" where SerialNo='"+sSerialNo+"'";
			//个人全额质押的融资类合同
			}else if(sBusinessSortNo.startsWith("1120")){
				sSql=" update ANALYST_INFO set LtvValue="+dLtvValue
						+",PrePayConfirmed=null,RelativeLtv=null"
						+" where SerialNo='"+sSerialNo+"'";
			}else if(sBusinessType.equals("1140050")){
				sSql=" update ANALYST_INFO set RelativeLtv="+dRelativeLtv
						+",LtvValue=null,PrePayConfirmed=null"
						+" where SerialNo='"+sSerialNo+"'";
			}else{
				// Products matching no branch have all three figures cleared.
				sSql=" update ANALYST_INFO set RelativeLtv=null,LtvValue=null,PrePayConfirmed=null"
						+" where SerialNo='"+sSerialNo+"'";
			}
		}
		Sqlca.executeSQL(sSql);
	 
    }  
    
    
    /**
	 * .在单笔申请，用最高总确认
	 */
	private double getLtvValue(){
		 if(dWholeConfirmValue==0){
				return 0;
		}
		// LTV as a percentage, e.g. 600000 * 100 / 800000 = 75.
		return dBusinessSum*100/dWholeConfirmValue;
	}
	
	/**
	 * 获取担保信息
	 * @param sObjectNo
	 * @throws Exception
	 */
	private void getGuarantyInfo(String sObjectNo,Transaction Sqlca) throws Exception{
		ASResultSet rs=null;
		String sSql="";
			// Each guaranty counts its ConfirmValue, or its GuarantyPrice when ConfirmValue is
			// null, and null results count as 0. Only guaranties of the type chosen in
			// getBusinessInfo and linked to this application are summed.
			sSql="select sum(nvl(decode(ConfirmValue,null,GuarantyPrice,ConfirmValue)"
					+",0))"
					+" as WholeConfirmValue ,sum(nvl(DealPrice,0))"
					+" as WholeDealPrice "
					+" from GUARANTY_INFO where GuarantyType ='"+sGuarantyType+"' and GuarantyID in ("
					+" select GuarantyID from GUARANTY_RELATIVE where ObjectType='CBCreditApply'"
					+" and ObjectNo='"+escapeSql(sObjectNo)+"') ";
				rs=Sqlca.getASResultSet(sSql);
			if(rs.next()){
				dWholeConfirmValue=rs.getDouble("WholeConfirmValue");
				dWholeDealPrice=rs.getDouble("WholeDealPrice");
			}
			rs.close();
	}
	
	/**
	 * 获取业务信息
	 * @param sObjectNo
	 * @throws Exception
	 */
	private void getBusinessInfo(String sObjectNo,Transaction Sqlca)throws Exception{
		ASResultSet rs=null;
		// Joins the business type catalog so the sort number and type code come back with the
		// application amount.
		String sSql=" select BA.LoanRelaContractNo,BT.SortNo,BT.TypeNo,BA.BusinessSum from " +
				"Core_Business_Type BT,BUSINESS_APPLY BA  where BT.TypeNo = BA.BusinessType " +
				"and BA.SerialNo='"+escapeSql(sObjectNo)+"' ";
		rs=Sqlca.getASResultSet(sSql);
		if(rs.next()){
			//业务类型分类号码
			sBusinessSortNo=DataConvert.toString(rs.getString("SortNo"));
			//业务币种金额
			dBusinessSum=rs.getDouble("BusinessSum");
			//业务品种
			sBusinessType=DataConvert.toString(rs.getString("TypeNo"));
			//业务关联合同号
			sLoanRelaContractNo=DataConvert.toString(rs.getString("LoanRelaContractNo"));
		}
		// After the query, the guaranty type is chosen. A sort number starting 1120 gives 020030.
		// A sort number starting 1110, or business type 1140050, gives 020010, and because this
		// check runs second it wins if both conditions hold.
		rs.close();
		//权证质押
		if(sBusinessSortNo.startsWith("1120"))	sGuarantyType="020030";
		//抵押
		if(sBusinessSortNo.startsWith("1110") || sBusinessType.equals("1140050") )	sGuarantyType="020010";
		
	}
	/**
	 * 获取关联合同的金额
	 * @param Sqlca
	 * @throws Exception
	 */
	private void getRelaBusinessSum(Transaction Sqlca) throws Exception{
		// Reads the amount of the related contract named on the application; DataConvert turns the
		// single returned value into a double.
		String  sSql=" select BusinessSum from BUSINESS_CONTRACT where SerialNo='"+escapeSql(sLoanRelaContractNo)+"'";
		dRelatBusinessSum=DataConvert.toDouble(Sqlca.getString(sSql));
	}

	/**
	 * Exposes the guaranty total so callers can read it after run.
	 */
	public double getDWholeConfimrValue(){
		return dWholeConfirmValue;
	}
	public double getDWholeDealPrice(){
		return dWholeDealPrice;
	}

	/**
	 * Doubles each single quote so a value such as O'Neil stays one SQL literal; null passes
	 * through unchanged.
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
