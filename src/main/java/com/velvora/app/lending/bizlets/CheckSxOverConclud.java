/*
 * Chooses a handling route from three user selections by counting matching items of the
 * CheckSXOverConclud_config code list in three groups: R1, R2 and P. It returns the code of the
 * highest-priority group that matched.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  实现按风险分类（五级形态）和个人经营性贷款特性，自动检测哪些正常类可以上转
 */

public class CheckSxOverConclud extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
        //分别获取下列一列值进行比对，来判断用户选择操作
        String sOperateTruth = DataConvert.toString((String)this.getAttribute("OperateTruth"));
        //实质大于形式
        String sHiddenRisk = DataConvert.toString((String)this.getAttribute("HiddenRisk"));	
        //其他情况
        String sOtherException = DataConvert.toString((String)this.getAttribute("OtherException"));	
        
     	int i1=0;
    	int i2=0;
    	int i3=0;
    	String sReturn="";
    	// An item matches R1 when it equals OperateTruth or occurs inside HiddenRisk through
    	// instr, so a field can carry several item numbers. R2 and P use the same pattern with
    	// their own pair of fields.
    	i1 = DataConvert.toInt(queryString(Sqlca, "select count (*) from  code_library where codeno= 'CheckSXOverConclud_config' and (Itemno=?  or instr(?,Itemno)> 0  ) and itemdescribe='R1' ", sOperateTruth, sHiddenRisk));
    	i2 = DataConvert.toInt(queryString(Sqlca, "select count (*) from  code_library where codeno= 'CheckSXOverConclud_config' and (instr(?,Itemno)> 0 or instr(?,Itemno)> 0 ) and itemdescribe='R2' ", sHiddenRisk, sOtherException));
    	i3 = DataConvert.toInt(queryString(Sqlca, "select count (*) from  code_library where codeno= 'CheckSXOverConclud_config' and (Itemno=? or instr(?,Itemno)> 0 ) and itemdescribe='P' ", sOperateTruth, sOtherException));
    	System.out.println("---i1=-----"+i1+"----i2---"+i2+"-----i3-----"+i3);
    	// R1 takes priority over R2, and R2 over P. With i1=0, i2=2 and i3=1 the result is "02";
    	// no match in any group gives "Error".
    	if(i1>0)
    		sReturn="03";//分析中心走报告
    	else if(i1==0&&i2>0)
    		sReturn="02";//审批中心走报告
    	else if(i1==0&&i2==0&&i3>0)
    		sReturn="01";//信贷走表格
    	else
    		sReturn="Error";//出错了
    	
		return sReturn;
	}

	/**
	 * Binds each parameter as a string in order and returns the first column of the first row, or
	 * null when the query finds nothing.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

}
