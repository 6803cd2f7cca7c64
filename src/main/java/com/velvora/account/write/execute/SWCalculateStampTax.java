/*
 * Works out the stamp tax to accrue for one loan put-out and writes the outcome back. A rate is
 * looked up by business type, operating org and channel. The contract's amount and already-accrued
 * tax are read, and some cases are exempted or skipped. For customer type 05, the company's size
 * is checked against dated threshold rows. Whatever path returns, and even on an exception, the
 * finally block logs the variables gathered so far and, for put-out types 050 and 010 not yet
 * accrued, updates the contract.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

/**
 * 自动计提印花税
 */
public class SWCalculateStampTax
{
	
	private static String escapeLiteral(String value)
	{
		// Doubles single quotes so values can sit inside the quoted SQL literals built below; null
		// passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public double CalcStampTax(BusinessPutOut Putout, Transaction Sqlca) throws Exception
	{
		double dStampTax = 0.0;
		
		String sSql = "";
			
		String sIndustryType = "";
		double dEmployeeNumber = 0.0;
		double dAnnualTurnover = 0.0;
		double dRegisterCapital = 0.0;
		
		String sAttribute1 = "";
		String sAttribute2 = "";
		String sAttribute3 = "";
		String sItemNo = "";
		String sIsGetStampTax = "";
		
		double dStampTaxRate = 0.0;
		double BusinessSum = 0.0;
		Double ActualStampTax = 0.0;
		// Ends as "2" when a rate row matched and no exemption applied, "1" when no rate row
		// exists, and "3" on an exemption; the finally block writes it to the contract.
		String sStampTaxType = "2";
		
		String sBusinessType = Putout.getBusinessType();
		if(sBusinessType == null ) sBusinessType = "";
		
		String sChannel = Putout.getPutOutChannel();
		if(sChannel == null ) sChannel = "";
		
		String sBrandon = Putout.getOperateOrgID();//经营机构
		if(sBrandon == null ) sBrandon = "";
		
		String contractno = Putout.getContractSerialNo();//合同号
		if(contractno == null ) contractno = "";
				
		try 
		{
				//获取当前扣款日期
				String UseDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
			
				ASResultSet rs1 = null;
				
				//判断是否存在印花税税率配置，如存在，则取税率；否则标记为未配置
				String sRateSql = "select * from code_library Cl"+
					   " where Cl.codeno = 'StampTax'"+
					   " and Cl.Attribute1 like '%@"+escapeLiteral(sBusinessType)+"@%'"+
					   " and Cl.ItemAttribute like '%@"+escapeLiteral(sBrandon)+"@%'"+
					   " and Cl.Attribute2 like '%@"+escapeLiteral(sChannel)+"@%'"+
			  		   " and Cl.Isinuse = '1'";
				// Values are stored wrapped in @ delimiters, so the LIKE patterns match a whole
				// code rather than a substring of a longer one. Only the first matching row's
				// Attribute3 is used as the rate.
				rs1 = Sqlca.getASResultSet(sRateSql);
				if(rs1.next())
				{
					dStampTaxRate = DataConvert.toDouble(rs1.getString("Attribute3"));
 					sIsGetStampTax = "1";
 					rs1.close();
				}
				else
				{
					if(rs1 != null) rs1.close();
					sIsGetStampTax = "0";
					sStampTaxType = "1";
				}
				if ("050".equals(Putout.getPutOutType()))
				{ //是否为额度项下的单笔合同
				    sSql = "select ActualStampTax,BusinessSum from Business_Contract" +
						   " where serialno = '" + escapeLiteral(Putout.getContractSerialNo())+"'";
				}
				
				if ("010".equals(Putout.getPutOutType()))
				{ //表示普通合同
				    sSql = "select ActualStampTax,BusinessSum from Business_Contract" +
					       " where serialno = '" + escapeLiteral(Putout.getContractSerialNo())+"'";
				}				
				
				//判断是否执行
				if ("".equals(sSql)) return 0.0;
				
				ASResultSet rs = Sqlca.getASResultSet(sSql);
				if (rs.next()) 
				{
					BusinessSum = rs.getDouble("BusinessSum"); //合同金额
					ActualStampTax = rs.getDouble("ActualStampTax"); //已计提的印花税金额					
				}
				rs.getStatement().close();
			
				// A positive amount means tax was already accrued, so nothing is charged again.
				// The finally block's updates use the same test and skip too. An accrued zero, as
				// written on exemption, does not block a later recalculation.
				if ((ActualStampTax!=null && ActualStampTax>0)) return 0.0; //已计提的印花税金额大于0，直接返回				
				
				if (DataConvert.toString(Putout.getBusinessType()).startsWith("2180"))
				{
					//免纳印花税
					dStampTax = 0.00;
					sStampTaxType = "3";
					return 0.0;
				}
				
				//针对05类客户，按行业及企业规模判断是否免纳印花税
				if ("05".equals(Putout.getCustomerType()))
				{		
					sSql = " select IndustryType,EmployeeNumber,AnnualTurnover,AssetScope from ent_info where CustomerID = '"
						 + escapeLiteral(Putout.getCustomerID())
						 + "'";
					rs = Sqlca.getASResultSet(sSql); // 查询相关客户信息
					if (rs.next()) 
					{
						sIndustryType = DataConvert.toString(rs.getString("IndustryType")); //行业分类
						dEmployeeNumber = DataConvert.toDouble(rs.getString("EmployeeNumber")); //从业人数
						dAnnualTurnover = DataConvert.toDouble(rs.getString("AnnualTurnover")); //营业收入
						dRegisterCapital = DataConvert.toDouble(rs.getString("AssetScope")); //资产总额							
					}
					rs.getStatement().close();	
					/**根据行业分类查询配置表，判断从业人数、营业收入、资产总额是否满足免纳条件*/
					
					if("".equals(sIndustryType))//首先判断公司行业，若未登记，则不计提
					{
						return 0.0;
					}
					
					//截取一级（大类）行业代码
					String sRelativeCode = "";
					String sRelativeCode3 = "";
					
					// Builds a 3-character and a 1-character class from the industry code, e.g.
					// "ABCDE" gives "ABC" and "A". Codes of any other length use the whole code
					// for both.
					if (sIndustryType.length() == 5)
					{
						sRelativeCode3 = sIndustryType.substring(0, 3);//3位大类
						sRelativeCode = sIndustryType.substring(0, 1);//1位大类
					} 
					else if (sIndustryType.length() == 3)
					{
						sRelativeCode3 = sIndustryType;//3位大类
						sRelativeCode = sIndustryType.substring(0, 1);//1位大类
					}
					else 
					{
						sRelativeCode3 = sIndustryType;
						sRelativeCode = sIndustryType;
					}
					
					// Attribute4 and Attribute5 bound the rows valid on the current deduct date,
					// compared as strings. A row matches on either the 3-character or the
					// 1-character class.
					sSql = "select Attribute1,Attribute2,Attribute3,ItemNo from code_library where CodeNo ='SWStampTax' and IsInuse = '1' and Attribute4<= '"+escapeLiteral(UseDate)+"' and Attribute5 >= '"+escapeLiteral(UseDate)+"'"+
						   " and (RelativeCode like '%@"+escapeLiteral(sRelativeCode3)+"@%' or RelativeCode like '%@"+escapeLiteral(sRelativeCode)+"@%')";
					ASResultSet rs_StampTax = Sqlca.getASResultSet(sSql); // 查询印花税税基信息
					// Any one threshold on any matching row that exceeds the customer's figure
					// exempts the contract. Null thresholds are not checked.
					while (rs_StampTax.next()) 
					{
						sAttribute1 = rs_StampTax.getString("Attribute1"); //从业人数
						sAttribute2 = rs_StampTax.getString("Attribute2"); //营业收入
						sAttribute3 = rs_StampTax.getString("Attribute3"); //资产总额
						sItemNo = DataConvert.toString(rs_StampTax.getString("ItemNo")); 
						
						//从业人数低于配置表值，免纳印花税
						if (sAttribute1 != null &&(DataConvert.toDouble(sAttribute1)>dEmployeeNumber))
						{
							dStampTax = 0.00;
							sStampTaxType = "3";
							return 0.0;
						}
						//营业收入低于配置表值，免纳印花税
						if (sAttribute2 != null &&(DataConvert.toDouble(sAttribute2)>dAnnualTurnover))
						{
							dStampTax = 0.00;
							sStampTaxType = "3";
							return 0.0;
						}
						//资产总额低于配置表值，免纳印花税
						if (sAttribute3 != null && (DataConvert.toDouble(sAttribute3)>dRegisterCapital*10000)) {
							dStampTax = 0.00;
							sStampTaxType = "3";
							return 0.0;
						}	
					}
					rs_StampTax.getStatement().close();
				}
				
				// The rate is per ten thousand: BusinessSum 1,000,000 at rate 3 gives 300 before
				// rounding. With no rate row the rate stays 0, so the result is 0.
				dStampTax = NumberTools.round((BusinessSum * dStampTaxRate)
						/ 10000, 2);
				return dStampTax;
			}
			finally
			{
				//无论计提结果如何，均记录日志并回写合同
				String serialno = DBFunction.getSerialNo("StampTaxLog", "SerialNo", "", Sqlca);
				// Configuration columns hold the last threshold row read, or zeros and empty
				// ItemNo when none was read.
				sSql = "insert into StampTaxLog(SERIALNO,CONTRACTSERIALNO,PUTOUTNO,CUINDUSTRYTYPE,"
					 + "CUEMPLOYEENUMBER,CUANNUALTURNOVER,CUREGISTERCAPITAL,CONFIGURESERIALNO,"
					 + "CFEMPLOYEENUMBER,CFANNUALTURNOVER,CFREGISTERCAPITAL,ISGETSTAMPTAX,STAMPTAXRATE,"
					 + "STAMPTAXSUM) values('"+escapeLiteral(serialno)+"','"+escapeLiteral(Putout.getContractSerialNo())+"','"+escapeLiteral(Putout.getSerialNo())+"','"+escapeLiteral(sIndustryType)+"',"
					 + dEmployeeNumber+","+dAnnualTurnover+","+dRegisterCapital+",'"+escapeLiteral(sItemNo)+"',"
					 + DataConvert.toDouble(sAttribute1)+","+DataConvert.toDouble(sAttribute2)+","+DataConvert.toDouble(sAttribute3)+",'"+escapeLiteral(sIsGetStampTax)+"',"+dStampTaxRate+","+dStampTax+")";
				Sqlca.executeSQL(sSql);
				
				if ("050".equals(Putout.getPutOutType()) && (ActualStampTax==null || ActualStampTax<=0))
				{
					sSql = "update Business_Contract set StampTaxType = '"+escapeLiteral(sStampTaxType)+"',Actualstamptax="+dStampTax+" where SerialNo = '"+escapeLiteral(Putout.getContractSerialNo())+"' ";//表示额度项下的单笔合同
					Sqlca.executeSQL(sSql);
				}
				
				if ("010".equals(Putout.getPutOutType()) && (ActualStampTax==null || ActualStampTax<=0))
				{
					sSql = "update Business_Contract set StampTaxType = '"+escapeLiteral(sStampTaxType)+"',Actualstamptax="+dStampTax+" where SerialNo = '"+escapeLiteral(Putout.getContractSerialNo())+"' ";//表示普通合同
					Sqlca.executeSQL(sSql);
				}
			}
	}
}
