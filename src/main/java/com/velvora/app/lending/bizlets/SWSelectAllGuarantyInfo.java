/*
 * Produces one text value about the collateral linked to a contract, chosen by the Flag attribute.
 * Most queries find Guaranty_info rows linked through guaranty_relative, with object type
 * 'SWContractApply', to the contract serial number, and they require exactly the given guaranty
 * type. run maps each flag to a helper: getValues sums a numeric column and formats it plainly or
 * in Chinese capital form, while getValuesNomer, getCodeTypeName and getRightID join non-empty
 * text values with '/'. The getCount methods reduce a row count to '0' or '1'. getCMLocation picks
 * its source from the contract's business type.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class SWSelectAllGuarantyInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String) this.getAttribute("SerialNo");	//合同编号
		String sFlag = (String) this.getAttribute("Flag");			//获取flag，以便判断类型
		String sGuarantyType = (String) this.getAttribute("GuarantyType");	//担保类型
		
		// Nulls become empty strings. Single quotes are doubled below because both values sit
		// inside SQL string literals, so O'1 is sent as O''1.
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sGuarantyType == null) sGuarantyType = "";
		
		//拼入SQL前转义单引号
		sSerialNo = sSerialNo.replace("'", "''");
		sGuarantyType = sGuarantyType.replace("'", "''");
		
		// rs stays null here; each helper assigns its own result set to its own copy of the
		// parameter.
		ASResultSet rs = null;
		
		if("HouseArea".equals(sFlag)){//房屋面积（合计）
			return getValues(Sqlca, rs, "HouseArea",sSerialNo, sGuarantyType, "");
		}else if("ConfirmValue".equals(sFlag)){//评估确认价值
			return getValues(Sqlca, rs, "ConfirmValue",sSerialNo, sGuarantyType, "");
		}else if("ConfirmValueBig".equals(sFlag)){//评估确认价值（大写）
			// Sums the same column as the ConfirmValue flag but passes 'Big', so getValues returns
			// the Chinese capital-number form; the other *Big flags pair with their plain flags
			// the same way.
			return getValues(Sqlca, rs, "ConfirmValue",sSerialNo, sGuarantyType, "Big");
		}else if("EvalNetValue".equals(sFlag)){//评估净值
			return getValues(Sqlca, rs, "EvalNetValue",sSerialNo, sGuarantyType, "");
		}else if("EvalNetValueBig".equals(sFlag)){//评估净值（大写）
			return getValues(Sqlca, rs, "EvalNetValue",sSerialNo, sGuarantyType, "Big");
		}else if("RegisterPrice".equals(sFlag)){//建筑面积(登记证载面积)
			return getValues(Sqlca, rs, "RegisterPrice",sSerialNo, sGuarantyType, "");
		}else if("RegisterPriceBig".equals(sFlag)){//建筑面积(登记证载面积）大写
			return getValues(Sqlca, rs, "RegisterPrice",sSerialNo, sGuarantyType, "Big");
		}else if("Attribute4".equals(sFlag)){//购价
			return getValues(Sqlca, rs, "Attribute4",sSerialNo, sGuarantyType, "");
		}else if("CountryArea".equals(sFlag)){//国有土地面积
			return getValues(Sqlca, rs, "CountryArea",sSerialNo, sGuarantyType, "");
		}else if("DealPrice".equals(sFlag)){//实际成交价格（元）
			return getValues(Sqlca, rs, "DealPrice",sSerialNo, sGuarantyType, "");
		}else if("DealPriceBig".equals(sFlag)){//实际成交价格（大写）
			return getValues(Sqlca, rs, "DealPrice",sSerialNo, sGuarantyType, "Big");
		}else if("Date6".equals(sFlag)){//评估基准日
			return getValuesNomer(Sqlca, rs, "Date6",sSerialNo, sGuarantyType);
		}else if("GuarantyArea".equals(sFlag)){//地段（区位）
			return getCodeTypeName(Sqlca, rs, "GuarantyArea", "AreaCode", sSerialNo, sGuarantyType);
		}else if("HouseCount".equals(sFlag)){//押品数量标志
			// The count flags return '0' for one or two linked items and '1' otherwise; see
			// getCount.
			return getCount(Sqlca, rs, sSerialNo, sGuarantyType);
		}else if("HouseCountX".equals(sFlag)){//子类型10的押品数量标志
			return getCountX(Sqlca, rs, sSerialNo, sGuarantyType);
		}else if("HouseCountQ".equals(sFlag)){//子类型20的押品数量标志
			return getCountQ(Sqlca, rs, sSerialNo, sGuarantyType);
		}else if("PlaceNo".equals(sFlag)){//宗地号
			return getValuesNomer(Sqlca, rs, "PlaceNo",sSerialNo, sGuarantyType);
		}else if("OtherRightID".equals(sFlag)){//共有权证号
			return getValuesNomer(Sqlca, rs, "OtherRightID",sSerialNo, sGuarantyType);
		}else if("EvalOrgName".equals(sFlag)){//押品核实人
			return getValuesNomer(Sqlca, rs, "EvalOrgName",sSerialNo, sGuarantyType);
		}else if("EvalDate".equals(sFlag)){//核实日期
			return getValuesNomer(Sqlca, rs, "EvalDate",sSerialNo, sGuarantyType);
		}else if("OtherArea".equals(sFlag)){//共有面积描述
			// Shared-area text is wrapped in parentheses only when present, so an empty value
			// leaves no '()' in the document.
			String sOtherArea = getValuesNomer(Sqlca, rs, "OtherArea",sSerialNo, sGuarantyType);
			if(!"".equals(sOtherArea)){
				return "("+sOtherArea+")";
			}else if("".equals(sOtherArea)){
				return "";
			}
		}else if("OtherAreaRemark".equals(sFlag)){//共有面积备注
			String sOtherAreaRemark = getValuesNomer(Sqlca, rs, "OtherAreaRemark",sSerialNo, sGuarantyType);
			if(!"".equals(sOtherAreaRemark)){
				return "("+sOtherAreaRemark+")";
			}else if("".equals(sOtherAreaRemark)){
				return "";
			}
		}else if("Location".equals(sFlag)){//楼盘名称
			String sLocation = getValuesNomer(Sqlca, rs, "Location",sSerialNo, sGuarantyType);
			if(!"".equals(sLocation)){
				return sLocation;
			}else if("".equals(sLocation)){
				// The text flags from here on return a run of spaces instead of an empty string,
				// leaving blank space in the printed field.
				return "               ";
			}
		}else if("RightID".equals(sFlag)){//三证编号
			String sRightID = getRightID(Sqlca, rs, sSerialNo, sGuarantyType);
			if(!"".equals(sRightID)){
				return sRightID;
			}else if("".equals(sRightID)){
				return "              ";
			}
		}else if("GuarantyName".equals(sFlag)){//所在小区
			String sGuarantyName = getValuesNomer(Sqlca, rs, "GuarantyName",sSerialNo, sGuarantyType);
			if(!"".equals(sGuarantyName)){
				return sGuarantyName;
			}else if("".equals(sGuarantyName)){
				return "               ";
			}
		}else if("HouseType".equals(sFlag)){//房屋类型
			String sHouseType =  getCodeTypeName(Sqlca, rs, "HouseType", "AssHouseType", sSerialNo, sGuarantyType);
			if(!"".equals(sHouseType)){
				return sHouseType;
			}else if("".equals(sHouseType)){
				return "               ";
			}
		}else if("CMLocation".equals(sFlag)){//小区名称
			// getCMLocation takes only the serial number and chooses its guaranty type itself, so
			// the GuarantyType attribute is not used for this flag.
			String sCMLocation = getCMLocation(Sqlca, rs, sSerialNo);
			if(!"".equals(sCMLocation)){
				return sCMLocation;
			}else if("".equals(sCMLocation)){
				return "               ";
			}
		}
		// Fallback for an empty or unrecognised Flag; every matched branch returns before this
		// point.
		return "             ";
	}
	
	/**
	 * 传入一个字段名获得担保信息表中对应字段的合计值
	 * @param Sqlca
	 * @param rs
	 * @param sField
	 * @param sSerailNo
	 * @param sGuarantyType
	 * @param sParameter 为Big时返回大写
	 * @return
	 * @throws Exception
	 */
	public String getValues(Transaction Sqlca, ASResultSet rs, String sField, String sSerailNo, String sGuarantyType, String sParameter) throws Exception {
		// Adds up sField over every linked item of exactly this guaranty type. When there are no
		// linked rows, the sum stays 0, which the int branch below returns as '0'.
		double sReturnValue = 0.000;						//最终返回结果
		String sGuarantyID = "";							//担保ID
		double sSum = 0.000;								//最终结果
		if(sField ==null)//如果字段为空则报错
			throw new Exception("字段为空");
		String sNewGuarantyID = "select "+sField+" from Guaranty_info  GI " +
								"where exists (select 1 from guaranty_relative GR "+
								" where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"'";
				try{
					rs = Sqlca.getResultSet(sNewGuarantyID);
					while(rs.next()) {//将循环的结果集进行填充
						sReturnValue = rs.getDouble(sField);
						sSum += sReturnValue;
					}
					rs.getStatement().close();
				}catch (Exception ex) {
					// A query error surfaces as a new Exception that names the field; the cause is
					// not chained.
					throw new Exception("\n查询字段错误,名称:" + sField);
				}
				
				// The sum is rounded to exactly three decimals by the default-locale NumberFormat,
				// and any grouping commas are then removed. In a comma-grouping locale, 1234.5678
				// becomes '1,234.568' and then '1234.568', which both branches below rely on.
				NumberFormat formatter = NumberFormat.getInstance();
				formatter.setMaximumFractionDigits(3);  
				formatter.setMinimumFractionDigits(3);  
				String s = formatter.format(sSum);  
				s=s.replaceAll(",","");  
				
				// Both forms use the rounded text.
				if("Big".equals(sParameter)) {//金额保留三位小数
					return StringFunction.numberToChinese(Double.parseDouble(s));
				}else {
					//如果不为大写，整数时去掉小数部分
					int a=0;
					// The plain form drops trailing zeros of the rounded text. 120.0 gives "120", while 120.25 gives
					// "120.25".
					a=(int)sSum;
					// The whole-number test uses the unrounded sum. A sum such as 120.0004 is not
					// whole, yet its rounded text '120.000' strips to '120', so both paths give
					// the same text for it.
					if(sSum==a){
						return String.valueOf(a);
					}else{
						return new BigDecimal(s).stripTrailingZeros().toPlainString();
					}
				}
	}
	
	/**
	 * 通用程序，根据字段名称与担保信息表，返回支持/列表格式的信息
	 * @param Sqlca
	 * @param rs
	 * @param sField对应字段
	 * @param sSerailNo
	 * @param sGuarantyType
	 * @return
	 * @throws Exception
	 */
	public String getValuesNomer(Transaction Sqlca, ASResultSet rs, String sField, String sSerailNo, String sGuarantyType) throws Exception {
		// Joins this text column over the linked items. The SQL replace turns a '/' inside a value
		// into the full-width '／', so a value like 'A/B' cannot be read as two entries once values
		// are joined with '/'.
		String sReturnValue2 = "";						//最终返回结果
		String sGuarantyID = "";							//担保ID
		String sUserID = "";
		if(sField ==null)//如果字段为空则报错
			throw new Exception("字段为空");
		String sNewGuarantyID = "select replace("+sField+",'/','／') as ColumName " +
								"from Guaranty_info  GI "+
								"where exists (select 1 from guaranty_relative GR " +
								" where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"'";
				try{
					rs = Sqlca.getResultSet(sNewGuarantyID);
					while(rs.next()) {//将循环的结果集进行填充
						sUserID = rs.getString("ColumName");
						
						if(sUserID == null) sUserID = "";
						
						// Null and empty values are skipped. For example, 'A', NULL, 'B' yields
						// 'A/B/' before FileList.removeOvers handles the separators.
						if(!"".equals(sUserID)&& sUserID!=null){
							sReturnValue2 += sUserID + "/";
						}
					}
					rs.getStatement().close();
					if(!"".equals(sReturnValue2)&&sReturnValue2!=null){//去掉sReturnValue2多余出来的“/”
						sReturnValue2 = FileList.removeOvers(sReturnValue2,"/");
					}
				}catch (Exception ex) {
					throw new Exception("\n查询字段错误,名称:" + sField);
				}
				return sReturnValue2;
	}
	
	/**
	 * 通用程序，根据字段名称与担保信息表，返回支持/列表格式的信息
	 * @param Sqlca
	 * @param rs
	 * @param sField 字段
	 * @param sTypeName 字段类型名称
	 * @param sSerailNo 编号
	 * @param sGuarantyType 类型
	 * @return
	 * @throws Exception
	 */
	public String getCodeTypeName(Transaction Sqlca, ASResultSet rs, String sField, String sTypeName, String sSerailNo, String sGuarantyType) throws Exception {
		// Works like getValuesNomer over Guaranty_info, except that each value is what getItemName
		// returns for code type sTypeName: AreaCode for GuarantyArea and AssHouseType for
		// HouseType. Values are not passed through the '/' replacement here.
		String sReturnValue2 = "";						//最终返回结果
		String sGuarantyID = "";							//担保ID
		String sUserID = "";
		if(sField ==null)//如果字段为空则报错
			throw new Exception("字段为空");
		
		String sNewGuarantyID = "select getItemName('"+sTypeName+"',"+sField+") as ColumName" +
								" from Guaranty_info  GI "+
								"where exists (select 1 from guaranty_relative GR " +
								" where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"'";
				try{
					rs = Sqlca.getResultSet(sNewGuarantyID);
					while(rs.next()) {//将循环的结果集进行填充
						sUserID = rs.getString("ColumName");
						
						if(sUserID == null) sUserID = "";
						
						if(!"".equals(sUserID)&& sUserID!=null){
							sReturnValue2 += sUserID + "/";
						}
					}
					rs.getStatement().close();
					if(!"".equals(sReturnValue2)&&sReturnValue2!=null){//去掉sReturnValue2多余出来的“/”
						sReturnValue2 = FileList.removeOvers(sReturnValue2,"/");
					}
				}catch (Exception ex) {
					throw new Exception("\n查询字段错误,名称:" + sField);
				}
				return sReturnValue2;
	}
	
	/**
	 * 简单查询返回数量，其数量为1到2之间返回0，反之返回1
	 * @param Sqlca
	 * @param rs
	 * @param sSerailNo
	 * @param sGuarantyType
	 * @return
	 * @throws Exception
	 */
	public String getCount(Transaction Sqlca, ASResultSet rs, String sSerailNo, String sGuarantyType) throws Exception {
		// The count arrives as a string and is parsed. A count of 1 or 2 gives '0', and 0 or
		// anything from 3 up gives '1': a count of 2 returns '0', 0 returns '1' and 4 returns '1'.
		String sNewGuarantyID = "select count(*) as cut from Guaranty_info  GI " +
								"where exists (select 1 from guaranty_relative GR " +
								"where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"'";
		String sNewStr = Sqlca.getString(sNewGuarantyID);
		if(Integer.parseInt(sNewStr)<3&&Integer.parseInt(sNewStr)!=0){
			return "0";
		}else {
			return "1";
		}
	}
	
	/**
	 * 简单查询返回数量，其数量为1到2之间返回0，反之返回1
	 * @param Sqlca
	 * @param rs
	 * @param sSerailNo
	 * @param sGuarantyType
	 * @return
	 * @throws Exception
	 */
	public String getCountX(Transaction Sqlca, ASResultSet rs, String sSerailNo, String sGuarantyType) throws Exception {
		// Applies the same rule as getCount, restricted to GuarantySubType '10', with the 1..2
		// range written out directly.
		String sNewGuarantyID = "select count(*) as cut from Guaranty_info  GI " +
								"where exists (select 1 from guaranty_relative GR " +
								"where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"' and GuarantySubType = '10'";
		String sNewStr = Sqlca.getString(sNewGuarantyID);
		if((Integer.parseInt(sNewStr)>=1&&Integer.parseInt(sNewStr)<=2)){
			return "0";
		}else {
			return "1";
		}
	}
	
	/**
	 * 简单查询返回数量，其数量为1到2之间返回0，反之返回1
	 * @param Sqlca
	 * @param rs
	 * @param sSerailNo
	 * @param sGuarantyType
	 * @return
	 * @throws Exception
	 */
	public String getCountQ(Transaction Sqlca, ASResultSet rs, String sSerailNo, String sGuarantyType) throws Exception {
		// Works like getCountX but counts only GuarantySubType '20'.
		String sNewGuarantyID = "select count(*) as cut from Guaranty_info  GI " +
								"where exists (select 1 from guaranty_relative GR " +
								"where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"' and GuarantySubType = '20'";
		String sNewStr = Sqlca.getString(sNewGuarantyID);
		if((Integer.parseInt(sNewStr)>=1&&Integer.parseInt(sNewStr)<=2)){
			return "0";
		}else {
			return "1";
		}
	}
	
	/**
	 * 处理三证编号
	 * @param Sqlca
	 * @param rs
	 * @param sSerailNo
	 * @param sGuarantyType
	 * @return
	 * @throws Exception
	 */
	public String getRightID(Transaction Sqlca, ASResultSet rs, String sSerailNo, String sGuarantyType) throws Exception {
		String sReturnValue2 = "";						//最终返回结果
		String sGuarantyID = "";							//担保ID
		String sUserID = "";
		// The CASE expression turns a RightID of '0' or '' into '', so those rows are skipped just
		// like NULL ones. This method has no try/catch, so a query error propagates as thrown.
		String sNewGuarantyID = "select (case when RightID = '0' then '' when RightID='' then '' else " +
								" RightID end) as RightID from Guaranty_info  GI " +
								"where exists (select 1 from guaranty_relative GR " +
								" where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = '"+sSerailNo+"' and GR.GuarantyID=GI.Guarantyid )" +
								" and GuarantyType = '"+sGuarantyType+"'";
				rs = Sqlca.getResultSet(sNewGuarantyID);
				while(rs.next()) {//将循环的结果集进行填充
					sUserID = rs.getString("RightID");
					
					if(sUserID == null) sUserID = "";
					
					if(!"".equals(sUserID)&& sUserID!=null){
						sReturnValue2 += sUserID + "/";
					}
				}
				rs.getStatement().close();
				if(!"".equals(sReturnValue2)&&sReturnValue2!=null){//去掉sReturnValue2多余出来的“/”
					sReturnValue2 = FileList.removeOvers(sReturnValue2,"/");
				}
				return sReturnValue2;
	}
	
	/**
	 * 处理小区名称
	 * @param Sqlca
	 * @param rs
	 * @param sSerailNo
	 * @return
	 * @throws Exception
	 */
	public String getCMLocation(Transaction Sqlca, ASResultSet rs, String sSerailNo) throws Exception {
		String sReturnValue2 = "";						//最终返回结果
		String sGuarantyID = "";							//担保ID
		String sUserID = "";
		String sBusinessType = "";
		//判断是否经营类
		sBusinessType = Sqlca.getString("select BusinessType from Business_Contract where SerialNo  ='"+sSerailNo+"'");
		if(sBusinessType==null) sBusinessType="";
		// For BusinessType 1150070, locations come from guaranty type 020010 items linked with
		// object type 'SWCreditApply' to applications whose Bar_Code_No equals the contract's
		// LOADRELABARCODE, not from the contract's own links.
		if("1150070".equals(sBusinessType)){//是经营类时,通过关联条码取申请关联的担保信息
			String sNewGuarantyID = "select GI.LOCATION  from GUARANTY_INFO GI, GUARANTY_RELATIVE GR, BUSINESS_APPLY BA  where BA.Bar_Code_No in (select BC.LOADRELABARCODE " +
					"FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO = '"+sSerailNo+"' ) " +
					"AND GI.GUARANTYID = GR.GUARANTYID   AND GR.OBJECTTYPE = 'SWCreditApply' AND BA.SERIALNO = GR.OBJECTNO  " +
					"AND GI.GUARANTYTYPE = '020010'";
			rs = Sqlca.getResultSet(sNewGuarantyID);
			while(rs.next()) {//将循环的结果集进行填充
				sUserID = rs.getString("LOCATION");
				
				if(sUserID == null) sUserID = "";
				
				if(!"".equals(sUserID)&& sUserID!=null){
					sReturnValue2 += sUserID + "/";
				}
			}
			rs.getStatement().close();
			if(!"".equals(sReturnValue2)&&sReturnValue2!=null){//去掉sReturnValue2多余出来的“/”
				sReturnValue2 = FileList.removeOvers(sReturnValue2,"/");
			}
		}else {//非经营类时
			// Otherwise the contract's own links are used, with the guaranty type fixed to 020010.
			// In this path slashes in locations become '／' inside getValuesNomer, which the branch
			// above does not do.
			sReturnValue2 = getValuesNomer(Sqlca, rs, "Location",sSerailNo, "020010");
		}
		return sReturnValue2;
	}
}
