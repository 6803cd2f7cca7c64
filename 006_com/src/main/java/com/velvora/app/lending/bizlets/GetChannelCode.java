/*
 * Produces the next sale channel code by taking the largest ChannelCode in SALE_CHANNEL, adding
 * one and formatting it as six zero-padded digits. It returns an empty string when there are no
 * rows or the maximum is null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/**
 * 获取渠道编码
 * */
public class GetChannelCode extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		
		//返回对象
		String sChannelCode = "";
		//定义变量
		Object dTempImage = null;  
		String ImageSigns = "";
		NumberFormat nf =NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumIntegerDigits(6);
		nf.setMinimumIntegerDigits(6);
		//获取渠道流水号
		ASResultSet rs1 = Sqlca.getASResultSet(" select max(ChannelCode) as ChannelCode from SALE_CHANNEL ");
		if (rs1.next())
		{
			String Channelcode = rs1.getString("ChannelCode");
			if(Channelcode != null){
				
				// For example, "000041" parses to 41, 42 formats as "000,042", and removing the
				// grouping comma gives "000042".
				sChannelCode = nf.format(Long.parseLong(Channelcode) + 1).replace(",", "");					
			}
		}
		rs1.close();
		return sChannelCode;
	}
	
}
