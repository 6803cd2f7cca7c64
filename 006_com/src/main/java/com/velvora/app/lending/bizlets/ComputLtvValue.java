/*
 * Computes loan-to-value figures for a credit application and writes them to ANALYST_INFO. run
 * does work only when ObjectType is CBCreditApply. getBusinessInfo loads the application's amount,
 * product type, sort number and linked credit contract, and picks a collateral guaranty type;
 * getGuarantyInfo then sums the collateral values of that type, and for type 1140050
 * getRelaBusinessSum adds the linked contract amount. The three figures are derived from these
 * instance fields, and updateANALYST inserts or updates one row. The calls must keep this order
 * because each step reads fields the one before it set, and a field changes only when its query
 * returns a row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * @desc 按申请编号，计算ltv值
 */

public class ComputLtvValue extends Bizlet
{
	private String sBusinessType = "";//融资类型
	private String sGuarantyType = "";//担保方式
	private String sBusinessSortNo = "";//融资品种大类	
	private String sLoanRelaContractNo ="";//授信合同编号	
	private double dBusinessSum = 0.00;//申请金额
	private double dWholeConfirmValue = 0.00;//合同关联权证的确认金额总和
	private double dWholeDealPrice = 0.00;//合同关联权证的成交价格总和
	private double dRelatBusinessSum = 0.00;//授信合同金额(如果有的话)	
	/**
	 * Percent figure: the application amount times 100 over the summed confirmed collateral value.
	 */
	private double dLtvValue =0.00;	// ltv值	
	/**
	 * A difference rather than a ratio, so it can be negative.
	 */
	private double dPrePayConfirmed =0.00;//存款压货的货值
	private double dRelativeLtv =0.00;    //授信和单笔合同综合ltv
	    
	public Object run(Transaction Sqlca) throws Exception
	{		
		String sObjectNo = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("ObjectNo")));
		 String sObjectType = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("ObjectType")));
		//如果为授信		 
		if("CBCreditApply".equals(sObjectType)){
			//获取授信的信息及相关授信合同的信息
		    getBusinessInfo(sObjectNo,Sqlca);
		    //获取担保合同的信息
		    getGuarantyInfo(sObjectNo,Sqlca);
			//本笔融资为非循环授信业务
			if("1140050".equals(sBusinessType)){	
				//授信合同融资金额
				getRelaBusinessSum(Sqlca);
			}		
	    	//计算ltv值
	        dLtvValue=getLtvValue(); 
	        // Computed for every product, but updateANALYST stores it only for some product codes.
	        dPrePayConfirmed = getPrePayConfirmed(); 
	        dRelativeLtv = getdRelativeLtv();
	    //更新分析员页面的ltv值              
	    updateANALYST(sObjectNo,sObjectType,Sqlca);	   
		}	
    	// Any other ObjectType skips all work and returns the field's current value, which is 0.0
    	// on a fresh instance.
    	return String.valueOf(dLtvValue);
	}	
	/**
	 * 获取综合ltv值
	 */
	private double getdRelativeLtv()
	{
		// Guards the division: with no collateral value the ratio is reported as 0 rather than
		// Infinity or NaN.
		if(dWholeConfirmValue==0)
			return 0;
		// Example: application 600, linked contract 400 and collateral 2000 give
		// (600+400)*100/2000 = 50.
		double value =(dBusinessSum+dRelatBusinessSum)*100/dWholeConfirmValue;		
		return value;
	}
	/**
	 * 获取存货质押敞口
	 */
	private double getPrePayConfirmed()
	{
		if(dWholeDealPrice==0)
			return 0;
		// Example: a deal price of 1500 and an application of 600 give 900; a deal price below the
		// amount gives a negative result.
		double dPrePayConfirmed1=dWholeDealPrice-dBusinessSum;		
		return dPrePayConfirmed1;
	}
	
	/**
	 * 更新ANALYST_INFO表中的LtvValue、PrePayConfirmed、RelativeLtv
	 */
	private void updateANALYST(String sObjectNo,String sObjectType,Transaction Sqlca) throws Exception{
		ASResultSet rs= null;
		String sSerialNo = "";		
		// Only the first matching row's SerialNo is used.
		String sSql =" select SerialNo from ANALYST_INFO where ObjectType='"+sObjectType+"' and ObjectNo='"+sObjectNo+"' ";
		rs = Sqlca.getASResultSet(sSql);		
		if(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
		}
		rs.close();
		//若表中无记录，直接插入一条
		if("".equals(sSerialNo)){
			sSerialNo = DBFunction.getSerialNo("ANALYST_INFO","SerialNo",Sqlca);
			//若为银票、国内信用证、商业汇票
			if("1110020".equals(sBusinessType) || "1110030".equals(sBusinessType) || "1110060".equals(sBusinessType) ){
				sSql = " insert into ANALYST_INFO (SerialNo,ObjectNo,ObjectType,LtvValue,PrePayConfirmed ) " +
						"  VALUES('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"',"+dLtvValue+","+dPrePayConfirmed+" ) ";	
			//对于出口押汇业务、出口保理、订单融资、保理融资
			}else if(sBusinessSortNo.startsWith("1120")){
				sSql = " insert into ANALYST_INFO (SerialNo,ObjectNo,ObjectType,LtvValue )  VALUES('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"',"+dLtvValue+" ) ";
			}else if(sBusinessType.equals("1140050")){//如果是固定周期一次性授信，记录综合ltv
			    // If none of the three insert branches matches, sSql still holds the lookup
			    // select, so the execute below reruns it and no row is created.
			    sSql = " insert into ANALYST_INFO (SerialNo,ObjectNo,ObjectType,RelativeLtv)  VALUES('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"',"+dRelativeLtv+" ) ";
			}
		//若表中有记录，更新表中的内容
		}else{
		    //若为银票、国内信用证、商业汇票，需更新PrePayConfirmed敞口
			if(sBusinessSortNo.startsWith("1110")){	
				sSql = " update ANALYST_INFO set LtvValue="+dLtvValue+", PrePayConfirmed="+dPrePayConfirmed+",RelativeLtv=null where SerialNo='"+sSerialNo+"'";
			}
			//对于出口押汇业务、出口保理、订单融资、保理融资
			else if(sBusinessSortNo.startsWith("1120")){
				sSql = " update ANALYST_INFO set LtvValue="+dLtvValue+",PrePayConfirmed=null,RelativeLtv=null where SerialNo='"+sSerialNo+"'";
			}else if(sBusinessType.equals("1140050")){//如果是固定周期一次性授信，记录综合ltv
				sSql = " update ANALYST_INFO set RelativeLtv="+dRelativeLtv+",LtvValue=null,PrePayConfirmed=null where SerialNo='"+sSerialNo+"'";
			}else{
				// Other products keep their row, but all three figures are cleared.
				sSql = " update ANALYST_INFO set RelativeLtv=null,LtvValue=null,PrePayConfirmed=null where SerialNo='"+sSerialNo+"'";
			}
		}
		Sqlca.executeSQL(sSql);
	}
	
	//获取ltv值
	private double getLtvValue(){
		if(dWholeConfirmValue==0)
			return 0;
		// Example: an application of 600 against collateral of 2000 gives 30.
		double dLtv =dBusinessSum*100/dWholeConfirmValue;
		return dLtv;	
	}

    /**
     * 获取担保合同中权证的信息
     * @throws Exception 
     */
	private void getGuarantyInfo(String sObjectNo,Transaction Sqlca) throws Exception
	{
		ASResultSet rsGuaranty=null;		
		//获取担保合同中权证信息
		String sSql1="select sum(nvl(decode(ConfirmValue,null,GuarantyPrice,ConfirmValue),0)) as WholeConfirmValue ,sum(nvl(DealPrice,0)) as"+
			" WholeDealPrice  from GUARANTY_INFO where GuarantyType ='"+sGuarantyType+"' and GuarantyID"+
			" in (select GuarantyID from GUARANTY_RELATIVE where ObjectType='CBCreditApply' and ObjectNo='"+sObjectNo+"') ";
		rsGuaranty = Sqlca.getASResultSet(sSql1);
		if(rsGuaranty.next()){
			dWholeConfirmValue=rsGuaranty.getDouble("WholeConfirmValue");
			dWholeDealPrice = rsGuaranty.getDouble("WholeDealPrice");
		}
		rsGuaranty.close();
	}


	/**
	 * 获取该笔融资的信息
	 * @throws Exception 
	 */
	private void getBusinessInfo(String sObjectNo,Transaction Sqlca) throws Exception 
	{	
		ASResultSet rs=null;
		// The join resolves the application's product type to its sort number; if no row matches,
		// every field keeps its previous value.
		rs = Sqlca.getASResultSet(" select BA.LoanRelaContractNo,BT.SortNo,BT.TypeNo,BA.BusinessSum from BUSINESS_TYPE BT,BUSINESS_APPLY BA " +
								" where BT.TypeNo = BA.BusinessType and BA.SerialNo='"+sObjectNo+"' ");
		if(rs.next()){
			sBusinessSortNo = DataConvert.toString(rs.getString("SortNo"));
			dBusinessSum=rs.getDouble("BusinessSum");
			sBusinessType=DataConvert.toString(rs.getString("TypeNo"));			
			sLoanRelaContractNo=DataConvert.toString(rs.getString("LoanRelaContractNo"));
		}
		rs.close();
		//品种大类以1120开头
		if(sBusinessSortNo.startsWith("1120")){
			sGuarantyType = "020030";
		}
		//品种大类以1110开头，或融资类型为1140050
		if(sBusinessSortNo.startsWith("1110") || sBusinessType.equals("1140050")){
			sGuarantyType = "020010";
		}
	}
	/**
	 * 获取相关授信合同中的授信金额
	 * @throws Exception 
	 */
	private void getRelaBusinessSum(Transaction Sqlca) throws Exception
	{
		// Uses the contract number read by getBusinessInfo, so it must run after that method.
		dRelatBusinessSum =  DataConvert.toDouble(Sqlca.getString(" select BusinessSum from BUSINESS_CONTRACT where SerialNo='"+sLoanRelaContractNo+"'"));
	}
	
	/**
	 * Exposes the collateral total left by the last run.
	 */
	public double getDWholeConfimrValue(){
		return dWholeConfirmValue;
	}
	
	public double getDWholeDealPrice(){
		return dWholeDealPrice;
	}
}
