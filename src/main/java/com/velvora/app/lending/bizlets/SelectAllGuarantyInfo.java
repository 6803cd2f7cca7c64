/*
 * Builds display text about the collateral tied to one application. It selects Guaranty_info rows
 * linked through guaranty_relative with ObjectType 'CBContractApply' and ObjectNo equal to the
 * SerialNo attribute, and narrows them by GuarantyType. run picks a helper from the Flag
 * attribute. Numeric columns are summed and can be returned in Chinese uppercase, text columns are
 * joined with "/", and row counts become "0" or "1" flags. Serial numbers and type codes pass
 * through escapeSql before they go into the SQL. Each helper closes its result set's statement
 * after reading it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/**
 * @Describe：查询押品信息
 *            对于多张押品一个字段返回多个，用于展示一个SQL只能查询出一条,这里处理将每条值用符号连接在一起返回
 **/
public class  SelectAllGuarantyInfo  extends Bizlet{
	
	/**
	 * Each Flag value maps to one helper call. Several flags also rewrite an empty result:
	 * OtherArea and OtherAreaRemark wrap non-empty text in parentheses, and Location, RightID,
	 * GuarantyName, HouseType and CMLocation replace empty text with a run of spaces. An
	 * unrecognised flag returns the blank string at the end.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//获得页面传入的参数
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sFlag = (String)this.getAttribute("Flag");
		String sGuarantyType = (String)this.getAttribute("GuarantyType");
		//如果参数为空,则设为空字符串
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sGuarantyType == null) sGuarantyType = "";
		
		// Only a null holder is passed on. Each helper assigns its own parameter copy, so this
		// variable stays null.
		ASResultSet rs = null;
		
		//面积
		if("HouseArea".equals(sFlag))
		{
			return getValues(Sqlca,rs,"HouseArea",sSerialNo,sGuarantyType,"");
		}
		//确认价值
		if("ConfirmValue".equals(sFlag))
		{
			return getValues(Sqlca,rs,"ConfirmValue",sSerialNo,sGuarantyType,"");
		}
		
		//确认价值中文大写
		if("ConfirmValueBig".equals(sFlag))
		{
			// The "Big" flags query the same column as their plain twins. Only the last argument
			// changes, and it switches the output to Chinese uppercase.
			return getValues(Sqlca,rs,"ConfirmValue",sSerialNo,sGuarantyType,"Big");
		}
		//评估净值
		if("EvalNetValue".equals(sFlag))
		{
			
			return getValues(Sqlca,rs,"EvalNetValue",sSerialNo,sGuarantyType,"");
		}
		
		//评估净值中文大写
		if("EvalNetValueBig".equals(sFlag))
		{
			
			return getValues(Sqlca,rs,"EvalNetValue",sSerialNo,sGuarantyType,"Big");
		}
		//登记金额
		if("RegisterPrice".equals(sFlag))
		{
			return getValues(Sqlca,rs,"RegisterPrice",sSerialNo,sGuarantyType,"");
		}
		
		//登记金额中文大写
		if("RegisterPriceBig".equals(sFlag))
		{
			return getValues(Sqlca,rs,"RegisterPrice",sSerialNo,sGuarantyType,"Big");
		}
		//最近一次审查日期
		if("Attribute4".equals(sFlag))
		{
			return getValuesNomer(Sqlca,rs,"Attribute4",sSerialNo,sGuarantyType);
		}
		//可出租面积
		if("CountryArea".equals(sFlag))
		{
			return getValues(Sqlca,rs,"CountryArea",sSerialNo,sGuarantyType,"");
		}
		//成交价格
		if("DealPrice".equals(sFlag))
		{
			return getValues(Sqlca,rs,"DealPrice",sSerialNo,sGuarantyType,"");
		}
		
		//成交价格中文大写
		if("DealPriceBig".equals(sFlag))
		{
			return getValues(Sqlca,rs,"DealPrice",sSerialNo,sGuarantyType,"Big");
		}
		//取得相关押品号码【一对多】日期类型
		if("Date6".equals(sFlag))
		{
			return getValuesNomer(Sqlca,rs,"Date6",sSerialNo,sGuarantyType);
		}		
		//区域 中文类型
		if("GuarantyArea".equals(sFlag))
		{
			return getCodeTypeName(Sqlca,rs,"GuarantyArea","AreaCode",sSerialNo,sGuarantyType);
		}
		//个数
		if("HouseCount".equals(sFlag))
		{
			// All three count flags return "0" when the matching row count is 1 or 2. They return
			// "1" when the count is 0 or 3 and above.
			return getCount(Sqlca,rs,sSerialNo,sGuarantyType);
		}
		//用于计算股票个数（判断是否>=3）
		if("HouseCountX".equals(sFlag))
		{
			return getCountX(Sqlca,rs,sSerialNo,sGuarantyType);
		}
		//用基金个数（判断是否>=3）
		if("HouseCountQ".equals(sFlag))
		{
			return getCountQ(Sqlca,rs,sSerialNo,sGuarantyType);
		}
		//权证号
		if("PlaceNo".equals(sFlag))
		{
			return getValuesNomer(Sqlca,rs,"PlaceNo",sSerialNo,sGuarantyType);
		}
		//共有权证人
		if("OtherRightID".equals(sFlag))
		{
			return getValuesNomer(Sqlca,rs,"OtherRightID",sSerialNo,sGuarantyType);
		}
		//评估机构
		if("EvalOrgName".equals(sFlag))
		{
			return getValuesNomer(Sqlca,rs,"EvalOrgName",sSerialNo,sGuarantyType);
		}
		//评估时间
		if("EvalDate".equals(sFlag))
		{
			return getValuesNomer(Sqlca,rs,"EvalDate",sSerialNo,sGuarantyType);
		}
		//共有面积
		if("OtherArea".equals(sFlag))
		{
			
			// For example, rows "12.5" and "8" come back as "12.5/8", which is then returned as
			// "(12.5/8)".
			String sTemp = getValuesNomer(Sqlca,rs,"OtherArea",sSerialNo,sGuarantyType);
			
			if(!"".equals(sTemp))
			{
			return "("+sTemp+")";
			}else if("".equals(sTemp))
			{
				return "";
			}
			
		}
		//共有权证备注
		if("OtherAreaRemark".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca,rs,"OtherAreaRemark",sSerialNo,sGuarantyType);
			if(!"".equals(sTemp))
			{
			return "("+sTemp+")";
			}else if("".equals(sTemp))
			{
				return "";
			}
		}
		//坐落
		if("Location".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca,rs,"Location",sSerialNo,sGuarantyType);
			if(!"".equals(sTemp))
			{
			return ""+sTemp+"";
			}else if("".equals(sTemp))
			{
				return "               ";
			}
		}
		//权证号码
		if("RightID".equals(sFlag))
		{
			// getRightID has already dropped certificate numbers that are '0' or empty. A padded
			// blank here therefore means no usable number was found.
			String sTemp = getRightID(Sqlca,rs,sSerialNo,sGuarantyType);
			if(!"".equals(sTemp))
			{
			return ""+sTemp+"";
			}else if("".equals(sTemp))
			{
				return "              ";
			}
		}
		//品种
		if("GuarantyName".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca,rs,"GuarantyName",sSerialNo,sGuarantyType);
			if(!"".equals(sTemp))
			{
			return ""+sTemp+"";
			}else if("".equals(sTemp))
			{
				return "               ";
			}
		}
		//住宅类型
		if("HouseType".equals(sFlag))
		{
			String sTemp = getCodeTypeName(Sqlca,rs,"HouseType","AssHouseType",sSerialNo,sGuarantyType);
			if(!"".equals(sTemp))
			{
			return ""+sTemp+"";
			}else if("".equals(sTemp))
			{
				return "               ";
			}
		}
		//综合授信统存质押
		if("CMLocation".equals(sFlag))
		{
			// CMLocation passes SerialNo to getCMLocation, which reads it as a contract serial
			// number. GuarantyType is ignored here.
			String sTemp = getCMLocation(Sqlca,rs,sSerialNo);
			if(!"".equals(sTemp))
			{
			return ""+sTemp+"";
			}else if("".equals(sTemp))
			{
				return "               ";
			}
		}
		
		return "       "+"      ";
	}
	
	/**
	 * @param GuarantyType：  押品类型代码
	 * @param ColumNAame: 字段名称
	 * @param SerialNo：  申请流水号
	 * @param Flag: 为Big时返回中文大写
	 * @说明：
	 * 			求押品多张押品的字段累计值
	 * @一个申请流水号对应多个押品
	 * @对字段累计值如面积，价值等处理
	 */
	public String getValues(Transaction Sqlca,ASResultSet rs,String ColumNAame,String SerialNo,String GuarantyType,String Flag) throws Exception
	{
		// A null column name is rejected before any SQL is built. The column name is also the key
		// used to read each row.
		if(ColumNAame == null)
			throw new Exception("字段为空");
		//初始变量
		String sSql = "";
		double sTempValues = 0.0;
		double sReturnValues = 0.0;
		sSql = "select "+ColumNAame+" from Guaranty_info  GI where exists (select 1 from guaranty_relative GR "+
			   " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
			   " and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'";		
		try
		{
			//新建ASResultSet集合对象
			rs = Sqlca.getResultSet(sSql);
			//循环取出该申请的
			while(rs.next())
			{
				// Values are read as doubles and added up. For example, rows 80.5 and 39.5 give
				// 120.0.
				sTempValues = rs.getDouble(ColumNAame);
				sReturnValues = sReturnValues +sTempValues;
			}
			
			//释放结果集
			rs.getStatement().close();
		}
		catch(Exception e)
		{	
			// Any failure in the query or read is rethrown as a new exception that names only the
			// column. The original cause is not attached.
			throw new Exception("\n查询字段错误,名称:"+ColumNAame);
		}
		
		//格式化累计值
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(3);
		String sTempReturnValues = nf.format(sReturnValues).replaceAll(",","");
		// The uppercase conversion receives the three-decimal rounded value, not the raw sum.
		if("Big".equals(Flag))
		return StringFunction.numberToChinese(Double.parseDouble((sTempReturnValues)));
		// The plain path uses the three-decimal text too. 120.0 returns "120" and
		// 120.25 returns "120.25". Sums beyond int range never equal their cast, so they fall
		// through to String.valueOf(double), which can print exponent form.
		sReturnValues = Double.parseDouble(sTempReturnValues);
		int TempValues = (int)sReturnValues;
		if(sReturnValues == TempValues)
		return String.valueOf(TempValues);
		else
		return String.valueOf(sReturnValues);
	}
	
	
	/**
	 * @param GuarantyType：  押品类型代码
	 * @param ColumName: 字段名称
	 * @param SerialNo：  申请流水号
	 * @说明：
	 * 			求押品多张押品的字段值
	 * @一个申请流水号对应多个押品
	 * @将多个字段值用"/"连接返回
	 */
	public String getValuesNomer(Transaction Sqlca,ASResultSet rs,String ColumName,String SerialNo,String GuarantyType) throws Exception
	{
		if(ColumName == null)
			throw new Exception("字段为空");
		//初始变量
		String sSql = "";
		String sTempValues = "";
		// Slashes inside stored values are turned into full-width slashes by the query. That way
		// any "/" in the result only separates rows.
		String sReturnValues = "";
		//将字段中的斜杠"/"替换成“／”
		sSql = "select replace("+ColumName+",'/','／') as ColumName from Guaranty_info  GI where exists (select 1 from guaranty_relative GR "+
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
				" and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'";
			
		try
		{
			//新建ASResultSet集合对象
			rs = Sqlca.getResultSet(sSql);
			//循环取出该申请的
			while(rs.next())
			{
				// Null and empty values are skipped, so they add no separator. For example, rows
				// "A", null and "B" build "A/B/" before the last slash is removed.
				sTempValues = rs.getString("ColumName");
				if(sTempValues == null) sTempValues = "";
				if(!"".equals(sTempValues))
				{
					sReturnValues = sReturnValues +sTempValues+"/";
				}
				
			}
			
			//释放结果集
			rs.getStatement().close();
			
			//删除最后一个"/"
			if(!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues,"/");
			
		}
		catch(Exception e)
		{	
			throw new Exception("\n查询字段错误,名称:"+ColumName);
		}
		
		// When no row has a value, the result is "".
		return sReturnValues;
	}
	
	/**
	 * @param GuarantyType：  押品类型代码
	 * @param ColumName:    字段名称
	 * @param CodeType:     字典类型
	 * @param SerialNo：    申请流水号
	 * @说明：
	 * 		求押品类型为中文的字段值
	 * @一个申请流水号对应多个押品
	 * @对押品类型为中文的字段的处理
	 */
	public String getCodeTypeName(Transaction Sqlca,ASResultSet rs,String ColumName,String CodeType,String SerialNo,String GuarantyType) throws Exception
	{
		// Each row's code is turned into its display name by the database function getItemName,
		// which receives CodeType and the column value. Unlike getValuesNomer, slashes inside
		// names are not replaced.
		if(ColumName == null)
			throw new Exception("字段为空");
		//初始变量
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";
		sSql = "select getItemName('"+CodeType+"',"+ColumName+") as ColumName from Guaranty_info  GI where exists (select 1 from guaranty_relative GR "+
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
				" and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'";
			
		try
		{
			//新建ASResultSet集合对象
			rs = Sqlca.getResultSet(sSql);
			//循环取出该申请的
			while(rs.next())
			{
				sTempValues = rs.getString("ColumName");
				if(sTempValues == null) sTempValues = "";
				if(!"".equals(sTempValues))
				{
					sReturnValues = sReturnValues +sTempValues+"/";
				}
			}
			
			//释放结果集
			rs.getStatement().close();
			
			//删除最后一个"/"
			if(!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues,"/");
			
		}
		catch(Exception e)
		{	
			throw new Exception("\n查询字段错误,名称:"+ColumName);
		}
		
		return sReturnValues;
	}
	
	/**
	 * @param SerialNo：    申请流水号
	 * @param GuarantyType：  押品类型代码
	 * @说明：
	 * 		求押品个数，1到2个返回"0"，否则返回"1"
	 * @一个申请流水号对应多个押品
	 * @对押品个数的处理
	 */
	public String getCount(Transaction Sqlca,ASResultSet rs,String SerialNo,String GuarantyType) throws Exception
	{
		// The count comes back as text and is parsed twice below. Both comparisons apply to the
		// same number.
		String sCount = Sqlca.getString(
				"select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR"+
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
				" and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'"
				);
		// A count of 0 and a count of 3 or more both give "1". For example, 2 gives "0" and 3
		// gives "1".
		if((Integer.parseInt(sCount)<3) &&(Integer.parseInt(sCount)!=0))
		return "0";
		return "1";
	}
	
	/**
	 * @param SerialNo：    申请流水号
	 * @param GuarantyType：  押品类型代码
	 * @说明：
	 * 		求股票个数，1到2个返回"0"，否则返回"1"
	 * @一个申请流水号对应多个押品
	 */
	public String getCountX(Transaction Sqlca,ASResultSet rs,String SerialNo,String GuarantyType) throws Exception
	{
		// This count works like getCount but keeps only rows with GuarantySubType '10'.
		String sCount = Sqlca.getString(
				"select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR"+
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
				" and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'"+
				" and GuarantySubType = '10'"
				);
		// Counts are never negative, so this test gives the same mapping as getCount: only 1 or 2
		// yield "0".
		if((Integer.parseInt(sCount)>=1) &&(Integer.parseInt(sCount)<=2))
		return "0";
		return "1";
	}
	
	/**
	 * @param SerialNo：    申请流水号
	 * @param GuarantyType：  押品类型代码
	 * @说明：
	 * 		求基金个数，1到2个返回"0"，否则返回"1"
	 * @一个申请流水号对应多个押品
	 */
	public String getCountQ(Transaction Sqlca,ASResultSet rs,String SerialNo,String GuarantyType) throws Exception
	{
		// The same check as getCountX, but for GuarantySubType '20'.
		String sCount = Sqlca.getString(
				"select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR"+
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
				" and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'"+
				" and GuarantySubType = '20'"
				);
		if((Integer.parseInt(sCount)>=1) &&(Integer.parseInt(sCount)<=2))
		return "0";
		return "1";
	}
	
	/**
	 * @param SerialNo：    申请流水号
	 * @param GuarantyType：  押品类型代码
	 * @说明：
	 * 		求权证号的处理
	 * @一个申请流水号对应多个押品
	 * @过滤掉为'0'的权证号
	 */
	public String getRightID(Transaction Sqlca,ASResultSet rs,String SerialNo,String GuarantyType) throws Exception
	{
		//初始变量
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";
		// The CASE expression maps '0' and '' to '', so the loop below skips them. Unlike the
		// other text helpers, this method has no try/catch, so database errors reach the caller
		// unchanged.
		sSql = "select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID from Guaranty_info  GI where exists (select 1 from guaranty_relative GR "+
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(SerialNo)+"'"+
				" and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+escapeSql(GuarantyType)+"'";
		//新建ASResultSet集合对象
		rs = Sqlca.getResultSet(sSql);
		//循环取出该申请的
		while(rs.next())
		{
			// Values are joined with "/" just as in getValuesNomer. Slashes inside a RightID are
			// not replaced, though.
			sTempValues = rs.getString("RightID");
			if(sTempValues == null) sTempValues = "";
			if(!"".equals(sTempValues))
			{
				sReturnValues = sReturnValues +sTempValues+"/";
			}
			
		}
		
		//释放结果集
		rs.getStatement().close();
		
		//删除最后一个"/"
		if(!"".equals(sReturnValues))
			sReturnValues = FileList.removeOvers(sReturnValues,"/");
		
		return sReturnValues;
	}
	/**
	 * @param SerialNo：    合同流水号
	 * @说明：
	 * 		求押品地址
	 */
	public String getCMLocation(Transaction Sqlca,ASResultSet rs,String SerialNo) throws Exception
	{
		 String sTempValues = "";
		 String sReturnValues = "";
		 String sSql="";
		//获取业务品种
		 String sBusinessTypes = Sqlca.getString("select BusinessType from Business_Contract where SerialNo  ='"+escapeSql(SerialNo)+"'");
		 
		 // A contract that is not found yields null here. That null is treated as "" and so takes
		 // the fallback path.
		 if(sBusinessTypes == null) sBusinessTypes = "";
		 // For business type 1150070, collateral is found through credit applications rather than
		 // the contract apply. BUSINESS_APPLY rows whose Bar_Code_No equals the contract's
		 // LOADRELABARCODE are joined to GUARANTY_RELATIVE rows of type 'CBCreditApply'. Only
		 // guaranty type '020010' is kept.
		 if("1150070".equals(sBusinessTypes))
		{
			 sSql="select GI.LOCATION  from GUARANTY_INFO GI, GUARANTY_RELATIVE GR, BUSINESS_APPLY BA "+
		 	" where BA.Bar_Code_No in (select BC.LOADRELABARCODE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO = '"+escapeSql(SerialNo)+"' )" +
		 	" AND GI.GUARANTYID = GR.GUARANTYID  "+
		 	" AND GR.OBJECTTYPE = 'CBCreditApply'"+
		 	" AND BA.SERIALNO = GR.OBJECTNO "+
		 	" AND GI.GUARANTYTYPE = '020010'";
		 	
		 	//新建ASResultSet集合对象
			rs = Sqlca.getResultSet(sSql);
			//循环取出该申请的
			while(rs.next())
			{
				// Locations on this path are joined with "/" without replacing slashes inside the
				// stored text.
				sTempValues = rs.getString("LOCATION");
				if(sTempValues == null) sTempValues = "";
				if(!"".equals(sTempValues))
				{
					sReturnValues = sReturnValues +sTempValues+"/";
				}
				
			}
			
			//释放结果集
			rs.getStatement().close();
			
			//删除最后一个"/"
			if(!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues,"/");
			
			return sReturnValues;
		 }
		// For any other business type, locations come from getValuesNomer. It uses the contract
		// serial number as the 'CBContractApply' object number and guaranty type '020010'.
		sReturnValues = getValuesNomer(Sqlca,rs,"Location",SerialNo,"020010");
		
		return sReturnValues;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Each single quote is doubled so the value stays inside its SQL string literal. For
		// example, a'b becomes a''b. Null is returned as null.
		if(value == null) return null;
		return value.replace("'","''");
	}
}
