/*
 * Looks up details of the guaranties tied to a contract application and returns them as one
 * string, chosen by the Flag attribute. run reads SerialNo and Flag and hands off to one of four
 * helpers. Each helper runs its own query against Guaranty_info, filtered through
 * guaranty_relative on ObjectType 'CBContractApply' and the serial number, plus fixed GuarantyType
 * and GuarantyArea codes. Text helpers join non-empty values with "/". getValues sums a numeric
 * column and formats the total. The result set each helper opens is held only in its own
 * parameter.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 获取抵押物相关信息
 *
 */
public class SelectFQGuarantyInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取组件参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//合同申请流水号
		String sFlag = (String)this.getAttribute("Flag");//抵押权证号、房产权证、地址等
		// Null attributes become empty strings, so the equals checks and the quoted ObjectNo never
		// see null; an empty Flag matches no branch.
		if(sFlag==null) sFlag="";
		if(sSerialNo==null) sSerialNo="";
		// Java passes this null reference by value and each helper assigns its own result set to
		// its parameter, so this local stays null throughout.
		ASResultSet rs=null;
		//抵押物权证号
		String sTemp="";
		if("RightID".equals(sFlag)){
			 sTemp = getRightID(Sqlca,rs,sSerialNo);
			// For the text flags, an empty lookup (no linked guaranty, or only empty values) is
			// turned into a run of spaces rather than an empty string.
			if(!"".equals(sTemp)) return sTemp;
			else if("".equals(sTemp)) return "               ";
			
		}
 
		if("OwnerName".equals(sFlag)){
			//抵押物权人
			sTemp = getOwnerName(Sqlca,rs,sSerialNo);
			if(!"".equals(sTemp)) return sTemp;
			else if("".equals(sTemp)) return "               ";

		}
		if("Location".equals(sFlag)){
			//抵押物座落
			sTemp = getValuesNomer(Sqlca,rs,"GI.Location",sSerialNo);
			if(!"".equals(sTemp)) return sTemp;
			else if("".equals(sTemp)) return "               ";

		}
		if("PlaceNo".equals(sFlag)){
			//抵押物丘地号
			sTemp = getValuesNomer(Sqlca,rs,"GI.PlaceNo",sSerialNo);
			if(!"".equals(sTemp)) return sTemp;
			else if("".equals(sTemp)) return "               ";

		}
		// The numeric flags return getValues output directly, so an empty lookup yields a
		// formatted zero, not spaces.
		if("HouseArea".equals(sFlag)){
			//抵押物建筑面积
			return getValues(Sqlca,rs,"GI.HouseArea",sSerialNo,"");
		}
		if("CountryArea".equals(sFlag)){
			//抵押物丘地面积
			return getValues(Sqlca,rs,"GI.CountryArea",sSerialNo,"");
		}
		if("EvalNetValue".equals(sFlag)){
			//抵押物评估净值 大写
			return getValues(Sqlca,rs,"GI.EvalNetValue",sSerialNo,"Big");
			
		}
		if("DealPrice".equals(sFlag)){
			//抵押物交易总额
			return getValues(Sqlca,rs,"GI.DealPrice",sSerialNo,"");
		}
		if("DealPriceBig".equals(sFlag)){
			//抵押物交易总额  大写
			return getValues(Sqlca,rs,"GI.DealPrice",sSerialNo,"Big");
		}
		if("HouseType".equals(sFlag)){
			//抵押物类型  
			return getCodeTypeName(Sqlca,rs,"GI.HouseType","AssHouseType",sSerialNo);
		}
		// Any Flag not listed above falls through to an empty string.
		return "";
	}
 
	/**
	 * 获取数据库字段多条记录的拼串
	 * 权证号
	 * @param Sqlca
	 * @param rs
	 * @param SerialNo
	 * @return
	 * @throws Exception
	 */
		public String getRightID(Transaction Sqlca,ASResultSet rs,String SerialNo) throws Exception
		{
			String sSql="";
			String sTempValues="";
			String sReturnValues="";
			// The CASE maps a stored RightID of '0' or '' to an empty value, which the loop then
			// skips. Single quotes in the serial number are doubled so it stays inside its SQL
			// literal.
			sSql="select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID from  Guaranty_info  GI "+
				"where exists (select 1 from guaranty_relative GR "+
				"where GR.ObjectType = 'CBContractApply' "+//业务合同
				"and GR.ObjectNo = '"+String.valueOf(SerialNo).replace("'","''")+"' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '020010' and GuarantyArea = '350181'";
			rs = Sqlca.getResultSet(sSql);
			while(rs.next())
			{
				sTempValues=rs.getString("RightID");
				if (sTempValues == null) sTempValues = "";//将空值转化为空字符串
				// Only non-empty values are appended, each followed by "/": rows "A", "", "B"
				// build "A/B/".
				if(!"".equals(sTempValues)) sReturnValues=sReturnValues+sTempValues+"/";
				 
			}			
			rs.getStatement().close();
		
			if(!"".equals(sReturnValues)) {
				// FileList.removeOvers is applied with "/" only when at least one value was
				// collected, so an empty result stays "".
				sReturnValues=FileList.removeOvers(sReturnValues,"/");
			}
			return sReturnValues;
		}	 
		
		/**
		 * 丘地号 座落
		 * @param Sqlca
		 * @param SerialNo
		 * @return
		 * @throws Exception
		 */
		public String getValuesNomer(Transaction Sqlca,ASResultSet rs,String ColumName,String SerialNo) throws Exception
		{
			if(ColumName==null) throw new Exception("字段为空");
			String sSql="";
			String sTempValues="";
			String sReturnValues="";
			// ColumName is spliced unquoted into the select list, so callers pass a column
			// expression on the GI alias, such as "GI.Location". The filter matches getRightID's.
			sSql="select  "+ColumName+" as ColumName from Guaranty_info  GI where "+
					" exists (select 1 from guaranty_relative GR "+
					" where GR.ObjectType = 'CBContractApply' "+
					" and GR.ObjectNo = '"+String.valueOf(SerialNo).replace("'","''")+"' and GR.GuarantyID=GI.Guarantyid ) "+
					" and GuarantyType = '020010' and GuarantyArea = '350181'";
			try
			{
				rs = Sqlca.getResultSet(sSql);
				while(rs.next())
				{
					sTempValues=rs.getString("ColumName");
					if (sTempValues == null) sTempValues = "";//将空值转化为空字符串
					if(!"".equals(sTempValues)) sReturnValues=sReturnValues+sTempValues+"/";
				 
				}			
				rs.getStatement().close();
			
				if(!"".equals(sReturnValues)) {
					sReturnValues=FileList.removeOvers(sReturnValues,"/");
				}
			}catch(Exception e)
			{
				// Any failure in the try block, including a bad column expression or a query
				// error, is rethrown as a new exception that names the column.
				throw new Exception("\n查询字段错误,名称:"+ColumName);
			}
			return sReturnValues;
		}	
		/**
		 * 抵押物权人
		 * @param Sqlca
		 * @param rs
		 * @param SerialNo
		 * @return
		 * @throws Exception
		 */
		public String getOwnerName(Transaction Sqlca,ASResultSet rs,String SerialNo) throws Exception
		{
			// Owners come from Guaranty_Owner for every guaranty the shared filter matches, so a
			// guaranty with several owners contributes each of them to the joined string.
			String sSql=" select OwnerName from Guaranty_Owner where GuarantyID in( "+
					" select GI.GuarantyID from Guaranty_info GI where exists  "+
					" (select 1 from guaranty_relative GR where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+String.valueOf(SerialNo).replace("'","''")+"' and "+
					" GR.GuarantyID=GI.Guarantyid ) and GI.GuarantyType = '020010' and GuarantyArea = '350181')";

			rs = Sqlca.getResultSet(sSql);
			String sTempValues="";
			String sReturnValues="";
			while(rs.next())
			{
				sTempValues=rs.getString("OwnerName");
				if (sTempValues == null) sTempValues = "";//将空值转化为空字符串
				if(!"".equals(sTempValues)) sReturnValues=sReturnValues+sTempValues+"/";
				 
			}	
			rs.getStatement().close();
			if(!"".equals(sReturnValues)) sReturnValues=FileList.removeOvers(sReturnValues,"/");
			
			return sReturnValues;
		}	
		/**
		 * 获取数值类型
		 * @param Sqlca
		 * @param SerialNo
		 * @return
		 * @throws Exception
		 */
		public String getValues(Transaction Sqlca,ASResultSet rs,String ColumNAame,String SerialNo,String Flag) throws Exception
		{
			if(ColumNAame==null) throw new Exception("字段为空");
			String sSql="";
			double sTempValues=0;
			double sReturnValues=0;
			sSql="select "+ColumNAame+" as ColumNAame from Guaranty_info  GI where exists "+
					"(select 1 from guaranty_relative GR "+
					" where GR.ObjectType = 'CBContractApply'  "+
					" and GR.ObjectNo = '"+String.valueOf(SerialNo).replace("'","''")+"' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '020010' and GuarantyArea = '350181'";
			try
			{
				rs = Sqlca.getResultSet(sSql);
				while(rs.next())
				{
					sTempValues=rs.getDouble("ColumNAame");
					// Values from all matched rows are summed, so two guaranties with areas 80 and
					// 60 give 140; with no rows the total stays 0.
					sReturnValues +=sTempValues;
				}			
				rs.getStatement().close();
			}catch(Exception e)
			{
				throw new Exception("\n查询字段错误,名称:"+ColumNAame);
			}
			// The total is fixed to three decimals and the grouping commas are removed before
			// parsing: 1234.5678 formats as "1,234.568" and becomes "1234.568".
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(3);
			nf.setMinimumFractionDigits(3);
			
			String sTempReturnValues=nf.format(sReturnValues);
			sTempReturnValues=sTempReturnValues.replaceAll(",","");
			// With "Big" the value handed to StringFunction.numberToChinese is the three-decimal
			// rounded one, not the raw sum.
			if("Big".equals(Flag))
			return StringFunction.numberToChinese(Double.parseDouble(sTempReturnValues));
			// Without "Big" the rounded text is returned, and whole values drop ".0": 140.0 gives
			// "140", 140.5 gives "140.5".
			int TempValues=(int)sReturnValues;
			// This test uses the unrounded sum. A total of 2.0004 is not whole, so it formats as
			// "2.000" and stripTrailingZeros then gives "2".
			if(sReturnValues==TempValues)
			return String.valueOf(TempValues);
			else 
			return new BigDecimal(sTempReturnValues).stripTrailingZeros().toPlainString();
		}		
		 
		/**
		 * 代码名称
		 * @param Sqlca
		 * @param SerialNo
		 * @return
		 * @throws Exception
		 */
		public String getCodeTypeName(Transaction Sqlca,ASResultSet rs,String ColumName,String CodeType,String SerialNo) throws Exception
		{
			if(ColumName==null) throw new Exception("字段为空");
			String sSql="";
			String sTempValues="";
			String sReturnValues="";
			// CodeType is quoted as the first argument and the column as the second to the
			// database function getItemName, which runs for each matched row before the joining
			// below.
			sSql="select getItemName('"+CodeType+"',"+ColumName+") as ColumName from Guaranty_info  GI where "+
					" exists (select 1 from guaranty_relative GR "+
					" where GR.ObjectType = 'CBContractApply' "+
					" and GR.ObjectNo = '"+String.valueOf(SerialNo).replace("'","''")+"' and GR.GuarantyID=GI.Guarantyid ) "+
					" and GuarantyType = '020010' and GuarantyArea = '350181'";
			try
			{
				rs = Sqlca.getResultSet(sSql);
				while(rs.next())
				{
					sTempValues=rs.getString("ColumName");
					if (sTempValues == null) sTempValues = "";//将空值转化为空字符串
					if(!"".equals(sTempValues)) sReturnValues=sReturnValues+sTempValues+"/";
				 
				}			
				rs.getStatement().close();
			
				if(!"".equals(sReturnValues)) {
					sReturnValues=FileList.removeOvers(sReturnValues,"/");
				}
			}catch(Exception e)
			{
				throw new Exception("\n查询字段错误,名称:"+ColumName);
			}
			return sReturnValues;
		}	
}
