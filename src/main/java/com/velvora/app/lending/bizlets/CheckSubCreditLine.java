/*
 * Validates a split of a customer-group credit line before it is saved. The allotted amount is
 * checked against the group total, read from the apply table or the contract table. Then the
 * requested set of guaranty types is compared with those of the other lines under the same parent.
 * The result is a flag and a message joined by '@': FALSE at the first failed check, TRUE when
 * both checks pass.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户群授信额度申请：
 * 1、校验分配金额不得超过授信总额度
 * 2、同一申请不能存在重复的所担保方式
 *
 */
public class CheckSubCreditLine extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//切分额度申请信息表流水号
		String sLineID = (String)this.getAttribute("LineID");
		//获取申请流水号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		//获取申请类型
		String sObjectType = (String)this.getAttribute("ObjectType");
		//当前授信申请的担保方式
		String sGuarantyType = (String)this.getAttribute("GuarantyType");
		//获取分配金额
		double dBusinessSum = DataConvert.toDouble((String)this.getAttribute("BusinessSum"));
		
		String sReturn = "";
		
		double curRealBalance = 0.0D;//客户群总的可用金额
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// The apply table is the default; the contract object type switches both the table and the
		// Cl_info column used in the second query.
		String sTableName = "Business_Apply";
		String sSerialName = "BASerialNo";
		
		//合同文本
		if("SWContractApply".equals(sObjectType)){
			sTableName = "Business_Contract";
			sSerialName = "BCSerialNo";
		}
		//取得协议金额
		ps = Sqlca.conn.prepareStatement("Select Businesssum From " + sTableName
				+ " Where Serialno=?");
		try {
			ps.setString(1, sObjectNo);
			rs = ps.executeQuery();
			// When no parent row exists, the amount checks are skipped and only the guaranty check
			// runs.
			if(rs.next())
			{
				// A stored total of zero is treated as not yet entered. Otherwise an allotment
				// equal to the total passes, while 120 against a total of 100 is rejected.
				curRealBalance = rs.getDouble("Businesssum");
				//客户群总的可用金额为空，提示录入
				if(curRealBalance==0)
				{
					return "FALSE@请先录入目标客户群额度申请信息！";
				}
				else
				{
					//比较可用金额
					//分配的金额大于客户群总的可用金额
					//返回错误信息
					if(dBusinessSum>curRealBalance)
					{
						return "FALSE@切分额度金额不能大于目标客户群额度总金额！";
					}
				}
			}
		} finally {
			ps.close();
		}
		
		// The line being edited is excluded by LineID so it cannot clash with its own saved
		// guaranty types. The column name comes only from the two fixed values above.
		ps = Sqlca.conn.prepareStatement("Select GuarantyType from Cl_info Ci where Ci."+sSerialName+"=? and ci.LineID <> ?");
		try {
			ps.setString(1, sObjectNo);
			ps.setString(2, sLineID);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				//获取数据库中的担保方式与当前授信申请的担保方式进行比较
				if(sort(DataConvert.toString(rs.getString("GuarantyType"))).equals(sort(sGuarantyType))) {
					return "FALSE@不能重复选择已经存在的担保方式，请点击新增按钮重新申请！";
				}
				
			}
		} finally {
			ps.close();
		}
		return "TRUE@校验通过！";
	}
	//对担保方式排序后以@拼接返回
	public static String sort(String dbguarantytpye){
		String guarantyTypeSort = "@";
		// Drops the first character and splits the rest on '@'. The parts are then
		// selection-sorted and rejoined with a leading and a trailing '@'. For "@B@A" the parts
		// B,A become A,B, giving "@A@B@".
		String[] dbguarantynoArr = dbguarantytpye.substring(1,dbguarantytpye.length()).split("@");
		for(int i=0;i<dbguarantynoArr.length-1;i++)
		{
			String val = dbguarantynoArr[i];
			int mark = i;
			for(int j=i+1;j<dbguarantynoArr.length;j++)
			{
				//找出剩余元素中的最小值
				if(val.compareTo(dbguarantynoArr[j])>0)
				{
					val = dbguarantynoArr[j];
					mark = j;
				}
			}
			
			dbguarantynoArr[mark] = dbguarantynoArr[i];
			dbguarantynoArr[i] = val;
		}
		for(String dbno : dbguarantynoArr){
			guarantyTypeSort+=dbno+"@";
		}
		
		return guarantyTypeSort;
	}
}
