/*
 * Returns a maturity date found by offsetting the system business date by the Days attribute
 * through DateTools.getRelativeDate with unit "D".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *根据当前业务日期和期限天数获取到期日
 *
 */
public class GetEndDate extends Bizlet {

		public Object run(Transaction Sqlca) throws Exception {
			//传入参数 期限
			int Days = DataConvert.toInt((String)this.getAttribute("Days"));   //期限（按天）
			//获取当前的数据日期
			String BusinessDate = SystemConfig.getBusinessDate();
			String maturityDate = DateTools.getRelativeDate(BusinessDate, "D",Days);
			return maturityDate;			
		}	
}
