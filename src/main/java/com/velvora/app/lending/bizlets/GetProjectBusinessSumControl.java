/*
 * Checks whether an application's amount fits in what is left of a business-circle limit, and
 * returns a message string rather than a code. It reads the circle total from project_contract,
 * sums the open used contracts for that circle and reads the requested amount from business_apply.
 * It then compares the requested amount against the total minus the used amount.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 判断申请金额是否小于商圈剩余额度
 * 1.累计用信额度大于等于商圈总额度，返回“该商圈剩余额度为0”
 * 2.申请金额大于商圈剩余额度，返回“该商圈剩余额度已小于申请金额”
 * 3.申请金额小于等于商圈剩余额度，返回“该商圈剩余额度充足”
 * 4.商圈总额度为-1，返回“商圈未维护总额度”
 * 5.其他情况返回“参数错误,无法计算”
 */
public class GetProjectBusinessSumControl extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {		
				
		String sSerialNo = (String) this.getAttribute("SerialNo");//申请流水号
		String sProjectNo = (String) this.getAttribute("ProjectNo");//商圈编号
		String sReturnInfo = "A0";
		String sMessage="";
		
		//查询商圈额度
		String sSql = "SELECT businesssum FROM project_contract WHERE projectno='" +escapeSql(sProjectNo)+"'";
		String sProjectBSum = DataConvert.toString(Sqlca.getString(sSql));
		// A stored total of "-1" marks a circle with no maintained limit and skips all of the
		// arithmetic.
		if(!sProjectBSum.equals("-1")){//商圈已经维护总额度		
			double dBusinessSumOfProject = DataConvert.toDouble(sProjectBSum);//商圈总额度
			// The used amount counts only type 1140130 contracts of this circle that have no
			// finish date and a FREEZEFLAG of 1 or 2.
			double dUsedSum = DataConvert.toDouble(Sqlca.getString("SELECT SUM(BC.BUSINESSSUM) FROM BUSINESS_CONTRACT BC  WHERE BC.BUSINESSTYPE = '1140130' AND BC.PROJECTNO = '"+escapeSql(sProjectNo)+"' AND BC.FINISHDATE IS NULL AND BC.FREEZEFLAG IN ('1', '2')"));//累计用信额度
			double dContractSum = DataConvert.toDouble(Sqlca.getString("select businesssum from business_apply where serialno ='"+escapeSql(sSerialNo)+"' "));//申请金额
			// A total of zero, or a used sum equal to the total, already lands here whatever the
			// requested amount is.
			if(dUsedSum >= dBusinessSumOfProject){
				sMessage = "\u8be5\u5546\u5708\u5269\u4f59\u989d\u5ea6\u4e3a0";
			}else{
				// Example: a total of 5,000,000 and a used sum of 4,200,000 leave 800,000, so a
				// request of 1,000,000 takes this branch and a request of 800,000 takes the next
				// one.
				if(dContractSum >(dBusinessSumOfProject-dUsedSum)){
					sMessage = "\u8be5\u5546\u5708\u5269\u4f59\u989d\u5ea6\u5df2\u5c0f\u4e8e\u7533\u8bf7\u91d1\u989d";
				}else if(dContractSum <=(dBusinessSumOfProject-dUsedSum)){
					sMessage = "\u8be5\u5546\u5708\u5269\u4f59\u989d\u5ea6\u5145\u8db3";
				}else{
					sMessage = "\u53c2\u6570\u9519\u8bef,\u65e0\u6cd5\u8ba1\u7b97";
				}
			}
		}else{
			sMessage = "\u5546\u5708\u672a\u7ef4\u62a4\u603b\u989d\u5ea6";
		}
		
		return sMessage;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
