/*
 * Looks up a debt ratio and a loan multiple for one application. run reads the application's
 * credit record, then the housing, pay-method and overdue flags from the material info. Those four
 * values must match a Recommendsum2_Station row exactly, and that row gives a key. The rows under
 * that key in RecommendSum2_Compare are scanned in order, and the first whose age band and action
 * codes accept the customer's floored age supplies the result. Every query runs through the
 * caller's Sqlca.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetOweRate extends Bizlet 
{
	/**
	 * Returns "OwesRate@Multiple". If nothing matches or an exception is caught, the parts not yet
	 * read stay empty, giving for example "@".
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
		/** 当前申请单编号 */
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";

		String sSql = "";
		ASResultSet rs = null;
		String sReturnMess = "Success";
		String sRelativeSerialNo = "";
		String sLowAction = "";
		String sLowValue = "";
		String sUpAction = "";
		String sUpValue = "";
		String sOwesRate = "";
		String sMultiple = "";
		String sAge = "";
		String sFlag = "";
		
		try{
			String sCreditRecord = "";//信用记录
			String sHouseComplexion = "";//房产情况
			String sEmployeeType = "";
			String sOtherLoanCommodity = "";
			
			rs = Sqlca.getASResultSet(new SqlObject("select Flag,CreditRecord from Business_Apply where SerialNo=:SerialNo").setParameter("SerialNo", sObjectNo));
			// If several rows come back, the last one's values are kept.
			while(rs.next())
			{
				sFlag = DataConvert.toString(rs.getString("Flag"));   //产品标识
				sCreditRecord = DataConvert.toString(rs.getString("CreditRecord"));   //信用记录
			}
			rs.getStatement().close();
			

			
			rs = Sqlca.getASResultSet(new SqlObject("select Flag1,EmployeeType,ExceptionFlag from Credit_MaterialInfo where ObjectNo=:ObjectNo").setParameter("ObjectNo", sObjectNo));
			while(rs.next())
			{
				sHouseComplexion = DataConvert.toString(rs.getString("Flag1"));  //房产情况
				sEmployeeType = DataConvert.toString(rs.getString("EmployeeType"));  //发薪方式，0010网银，0030网银+现金
				sOtherLoanCommodity = DataConvert.toString(rs.getString("ExceptionFlag"));  //其他贷款还款逾期情况标志

			}
			rs.getStatement().close();
			//发薪方式为网银+现金时，将网银+现金转换为网银
			if("0030".equals(sEmployeeType)){
				System.out.println("当取得发薪方式为网银+现金时，将网银+现金转换为网银，请检查。申请流水号："+sObjectNo+"  转换前："+sEmployeeType);
				sEmployeeType="0010";
				System.out.println("当取得发薪方式为网银+现金时，将网银+现金转换为网银，请检查。申请流水号："+sObjectNo+"  转换后："+sEmployeeType);
			}
			System.out.println("=====信用记录："+sCreditRecord+"=====房产情况："+sHouseComplexion+"=====发薪方式："+sEmployeeType+"=====15<其他贷款还款逾期天数<30, 房产为非商品房："+sOtherLoanCommodity);
			// All four criteria take part in the match. The key found here selects the set of age
			// bands compared below.
			sRelativeSerialNo=Sqlca.getString(new SqlObject("Select Relativeserialno From Recommendsum2_Station Where Creditstate= :Creditstate And Housestate= :Housestate And paymenttype= :paymenttype And Exceptionflag= :Exceptionflag")
					.setParameter("Creditstate", sCreditRecord).setParameter("Housestate", sHouseComplexion)
					.setParameter("paymenttype", sEmployeeType).setParameter("Exceptionflag", sOtherLoanCommodity));
			sRelativeSerialNo=DataConvert.toString(sRelativeSerialNo);
			System.out.println("sRelativeSerialNo：=============================="+sRelativeSerialNo);
			
			
			// Only logged. The compare query then runs with an empty key.
			if("".equals(sRelativeSerialNo))
			{
				System.out.println("没有取到推荐额度2对应的配置参数，请检查。申请流水号："+sObjectNo);
			}
			sSql="select LowAction,LowValue,UpAction,UpValue,OwesRate,Multiple from RecommendSum2_Compare where RelativeSerialNo=:RelativeSerialNo";
			rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("RelativeSerialNo", sRelativeSerialNo));
			// Values are not reset per row. If no row breaks the loop, the rate and multiple
			// are left empty.
			while(rs.next())
			{
				sLowAction = DataConvert.toString(rs.getString("LowAction"));
				sLowValue = DataConvert.toString(rs.getString("LowValue"));
				sUpAction = DataConvert.toString(rs.getString("UpAction"));
				sUpValue = DataConvert.toString(rs.getString("UpValue"));
				sOwesRate = DataConvert.toString(rs.getString("OwesRate"));
				sMultiple = DataConvert.toString(rs.getString("Multiple"));
				// The age query does not depend on the current row, so every pass compares the
				// same age against that row's bounds.
				sAge = DataConvert.toString(Sqlca.getString(new SqlObject("Select Age From Ind_Info Where CustomerID = (Select CustomerID From Business_Apply Where SerialNo =:SerialNo)").setParameter("SerialNo", sObjectNo)));
				System.out.println("=====sAge年龄前："+sAge+"=====sAge年龄后："+Math.floor(DataConvert.toDouble(sAge)));
				
				// Age is floored and both bounds are inclusive. For example, age 35.8 becomes 35,
				// which matches LowValue 25 and UpValue 35.
				if(Math.floor(DataConvert.toDouble(sAge)) >= DataConvert.toDouble(sLowValue) && Math.floor(DataConvert.toDouble(sAge)) <= DataConvert.toDouble(sUpValue) && ("0020".equals(sLowAction) || "0010".equals(sLowAction)) && ("0030".equals(sUpAction) || "0040".equals(sUpAction)) )
				{
					break;

				}
				else if((Math.floor(DataConvert.toDouble(sAge)) <= DataConvert.toDouble(sLowValue) || Math.floor(DataConvert.toDouble(sAge)) >= DataConvert.toDouble(sUpValue)) && ("0030".equals(sLowAction) || "0040".equals(sLowAction)) && ("0010".equals(sUpAction) || "0020".equals(sUpAction)))
				{
					break;	
				}
				else
				{
					sOwesRate = "";
					sMultiple = "";
				}
			}
			rs.getStatement().close();
			System.out.println("=====比较下限："+sLowAction+"=====下限值："+sLowValue+"=====比较上限："+sUpAction+"=====上限值："+sUpValue+"=====负债率："+sOwesRate+"=====倍数："+sMultiple+"==================");
			
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("推荐额度2获取负债率时,出现异常："+e.getMessage());
		}
		
		// The result is built after the try, so a caught exception still produces a return value.
		sReturnMess = sOwesRate +"@"+sMultiple;
		 
		return sReturnMess;
	}

}
