/*
 * Checks a guarantor's credit amount against the joint-guarantee group's amount read from
 * Business_Apply, and returns "TRUE@..." or "FALSE@..." with the message after the separator. It
 * first rejects an amount that alone exceeds the group amount. It then sums the amounts already
 * entered for the same ObjectNo and ObjectType. Finally it looks up SerialNo to decide whether the
 * record is being edited or added. Each statement is closed before the next one is prepared.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckJointGuarantyInfo extends Bizlet {

	//校验保证人录入的授信额度是否超过联保体规定额度
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		double sBusinessSum = DataConvert.toDouble((String) getAttribute("BusinessSum"));
		String sObjectNo = (String) getAttribute("ObjectNo");	
		String sObjectType = (String) getAttribute("ObjectType");
		String sSerialNo =  DataConvert.toString((String) getAttribute("SerialNo"));
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		double BABusinessSum = 0;
		double JointBusinessSum = 0;
		
		//取得该联保体的额度
		ps = Sqlca.getConnection().prepareStatement("Select ba.Businesssum From Business_Apply ba Where ba.serialno=?");
		ps.setString(1, sObjectNo);
		rs = ps.executeQuery();
		// When no Business_Apply row exists, BABusinessSum stays 0, so the later total checks
		// reject any positive amount.
		if(rs.next())
		{
			BABusinessSum = rs.getDouble("Businesssum");
			if(sBusinessSum>BABusinessSum)
			{
				rs.close();
				ps.close();
				return "FALSE@录入成员授信上限大于联保体额度！";
			}
		}
		rs.close();
		ps.close();
		
		//计算当前联保体已经录入保证人的额度
		ps = Sqlca.getConnection().prepareStatement("Select Nvl(sum(BusinessSum),0) as JointBusinessSum from JointGuaranty_Info where ObjectNo = ? " +
				"and ObjectType=?");
		ps.setString(1, sObjectNo);
		ps.setString(2, sObjectType);
		rs = ps.executeQuery();
		if(rs.next())
			JointBusinessSum = rs.getDouble("JointBusinessSum");
		rs.close();
		ps.close();
		
		//判断是否修改
		ps = Sqlca.getConnection().prepareStatement("Select BusinessSum from JointGuaranty_Info  where SerialNo = ?");
		ps.setString(1, sSerialNo);
		rs = ps.executeQuery();
		// The existing record is found by SerialNo alone, and editing replaces its stored amount.
		// With group 100, entered total 70, stored 30 and new 50: 100-(70-30)-50=10 passes, while
		// as a new record 100-70-50=-20 fails.
		if(rs.next())//修改
		{
			if(BABusinessSum-(JointBusinessSum-rs.getDouble("BusinessSum"))-sBusinessSum<0)
			{
				rs.close();
				ps.close();
				return "FALSE@录入成员授信综合上限大于联保体额度！";
			}
		}
		else//新增
		{
			if(BABusinessSum-JointBusinessSum-sBusinessSum<0)
			{
				rs.close();
				ps.close();
				return "FALSE@录入成员授信综合上限大于联保体额度！";	
			}
		}
		rs.close();
		ps.close();
		
		return "TRUE@校验通过！";
	}
}
