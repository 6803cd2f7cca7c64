/*
 * Writes one set of rate-float settings into Rate_Parameter for every active rate version (Status
 * '1') that shares the RateType of the given RateNo. BusinessType and OrgID arrive as
 * '@'-separated lists, and each non-empty business type is paired with each non-empty org. For
 * every pair, the existing row is deleted and a new one is inserted, with the work batched per
 * rate version.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 更新利率参数表内容
 * 参数：RateNo利率版本号、BusinessType业务品种、OrgID机构、RateFloatType浮动方式
 */
public class UpdateRate extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sRateNo = (String) this.getAttribute("RateNo");
		String sBType = (String) this.getAttribute("BusinessType");//业务品种
		String orgID = (String) this.getAttribute("OrgID");//机构
		String sRateFloatType = (String) this.getAttribute("RateFloatType");//浮动类型
		String sMinRateFloat = (String) this.getAttribute("MinRateFloat");//最小浮动范围
		// Missing float bounds default to "0.0" so the Double.parseDouble calls below never
		// receive null or "".
		if(sMinRateFloat==null||"".equals(sMinRateFloat)){
			sMinRateFloat="0.0";
		}
		String sMaxRateFloat = (String) this.getAttribute("MaxRateFloat");//最大浮动范围
		if(sMaxRateFloat==null||"".equals(sMaxRateFloat)){
			sMaxRateFloat="0.0";
		}
		String sDefaultRateFloat = (String) this.getAttribute("DefaultRateFloat");//默认浮动范围
		if(sDefaultRateFloat==null||"".equals(sDefaultRateFloat)){
			sDefaultRateFloat="0.0";
		}
		String sStatus = (String) this.getAttribute("Status");//状态
		
	    //拆分
		String[] sBusinessType = sBType.split("@");
		String[] sOrgID = orgID.split("@");
		
		//转义单引号，防止拼接SQL时被注入
		if(sRateNo!=null) sRateNo = sRateNo.replace("'", "''");
		
		//查询利率类型一样的正式版本号
		String sql = "select RateNo from Rate_Info where RateType =(select RateType from Rate_Info where RateNo ='"+sRateNo+"') and Status = '1' ";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		while(rs.next()){
			String sRateNoArray = rs.getString("RateNo");//利率版本号
			//更新Rate_Parameter
			PreparedStatement psDelete = Sqlca.getConnection().prepareStatement("delete from Rate_Parameter where RateNo=? and BusinessType=? and OrgID=? ");
			PreparedStatement psInsert = Sqlca.getConnection().prepareStatement("insert into Rate_Parameter (RateNo,BusinessType,OrgID,RateFloatType,MinRateFloat,MaxRateFloat,DefaultRateFloat,Status)"
					+ "values(?,?,?,?,?,?,?,?) ");
			for(int i=0;i<sBusinessType.length;i++){
				if(sBusinessType[i]==null||"".equals(sBusinessType[i])){
					continue;
				}
				for(int j=0;j<sOrgID.length;j++){
					if(sOrgID[j]==null||"".equals(sOrgID[j])){
						continue;
					}
					psDelete.setString(1, sRateNoArray);
					psDelete.setString(2, sBusinessType[i]);
					psDelete.setString(3, sOrgID[j]);
					psDelete.addBatch();
					psInsert.setString(1, sRateNoArray);
					psInsert.setString(2, sBusinessType[i]);
					psInsert.setString(3, sOrgID[j]);
					psInsert.setString(4, sRateFloatType);
					// A value that is not numeric throws NumberFormatException before any batch of
					// this version runs.
					psInsert.setDouble(5, Double.parseDouble(sMinRateFloat));
					psInsert.setDouble(6, Double.parseDouble(sMaxRateFloat));
					psInsert.setDouble(7, Double.parseDouble(sDefaultRateFloat));
					psInsert.setString(8, sStatus);
					psInsert.addBatch();
				}
			}
			// Deletes run before inserts so each pair ends with exactly one fresh row; 2 business
			// types and 3 orgs give 6 deletes then 6 inserts per version.
			psDelete.executeBatch();
			psInsert.executeBatch();
			psDelete.close();
			psDelete = null;
			psInsert.close();
			psInsert = null;
		}
		rs.close();
		// The result is the string "true", not a Boolean.
		return "true";
	}
}
