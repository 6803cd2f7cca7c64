/*
 * Generates the next child item number under an industry prefix in a Code_Library code set. It
 * finds the largest numeric suffix after the prefix and adds one. It then zero-pads the result to
 * at least two digits with NumberFormat and appends it to the prefix.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/*
 * 根据行业细分方案编号、编号开头:获取最新的条目编号
 */
public class GetSecondIndustryInfoItemNo extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取行业细分方案编号
		String sCodeNo = (String)this.getAttribute("CodeNo");
		//获取行业细分项目编号
		String sPrimaryIndustryItemNo = (String)this.getAttribute("PrimaryIndustryItemNo");
		
		if(sCodeNo == null) sCodeNo = "";
		if(sPrimaryIndustryItemNo == null) sPrimaryIndustryItemNo = "";
		
		String sMaxItemNo = "";
		String sReturnItemNo = "";
		int iFormat = 0;
		String sNextItemNo = "";
		
		NumberFormat nf = NumberFormat.getInstance();

		//设置小数位
		nf.setMinimumFractionDigits(0);
		nf.setMinimumIntegerDigits(2);
		
		// The prefix length sets where the suffix starts. A prefix of any other length leaves
		// iFormat at 0, so substr starts at position 1 and the whole ItemNo is cast.
		if(sPrimaryIndustryItemNo.length() == 2)//如果是一级行业
			iFormat = 2;
		else if(sPrimaryIndustryItemNo.length() == 3)//如果是二级行业
			iFormat = 3;
		else if(sPrimaryIndustryItemNo.length() == 4)//如果是三级行业
			iFormat = 4;
		else if(sPrimaryIndustryItemNo.length() == 5)//如果是四级行业
			iFormat = 5;
		else if(sPrimaryIndustryItemNo.length() == 6)//如果是五级行业
			iFormat = 6;

		//获取当前编号开头的行业细分方案编号的条目编号的最大值
		sMaxItemNo = DataConvert.toString(Sqlca.getString("select  max(cast(substr(ItemNo,"+(iFormat+1)+","+"length(ItemNo)) as int)) "+
		  	 															   "from    Code_Library "+
		  	 															   " where   codeno='"+escapeSql(sCodeNo)+"'"+
		  	 															   "  and   ItemNo  like  '"+escapeSql(sPrimaryIndustryItemNo)+"%'"));
		System.out.println("-----sMaxItemNo---------------"+sMaxItemNo);
		//如果为空，则给出 01
		if("".equals(sMaxItemNo))
			sNextItemNo = "01";
		else
		{
			// Padding a one-digit maximum to two characters makes the format below keep two
			// digits, so a maximum of 7 becomes "07" and the next number becomes "08".
			if(sMaxItemNo.length() == 1)//如果最大编号是1位数
			{
				sMaxItemNo = "0"+sMaxItemNo;
			}
			System.out.println("-----\u5904\u7406\u540e\u7684sMaxItemNo---------------"+sMaxItemNo);
			if(sMaxItemNo.length() == 2)//如果最大编号是2位数
			{
				nf.setMinimumIntegerDigits(2);
			}
			else if(sMaxItemNo.length() == 3)//如果最大编号是3位数
			{
				nf.setMinimumIntegerDigits(3);
			}
			else if(sMaxItemNo.length() == 4)//如果最大编号是4位数
			{
				nf.setMinimumIntegerDigits(4);
			}
			else if(sMaxItemNo.length() == 5)//如果最大编号是5位数
			{
				nf.setMinimumIntegerDigits(5);
			}
			else if(sMaxItemNo.length() == 6)//如果最大编号是6位数
			{
				nf.setMinimumIntegerDigits(6);
			}
			
			// The width sets only a minimum, so the number can grow: a maximum of 99 gives "100".
			// A maximum of 999 formats 1000 with a grouping separator in comma-grouping locales,
			// and the replaceAll below removes it.
			sNextItemNo = nf.format(Integer.parseInt(sMaxItemNo.substring(0,sMaxItemNo.length()))+1);
		}
		//去掉,
		sNextItemNo = sNextItemNo.replaceAll(",","");

		// Example: prefix "C13" with a largest suffix of 4 returns "C1305", and with no children
		// it returns "C1301".
		sReturnItemNo = sPrimaryIndustryItemNo+sNextItemNo;
		System.out.println("-----sReturnItemNo---------------"+sReturnItemNo);
		return sReturnItemNo;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
