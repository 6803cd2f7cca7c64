/*
 * Seeds the loan-disbursement checklist in PUTOUT_OPTION for one business application, taking the
 * application number from the SerialNo attribute. When no rows exist yet for it, it writes eight
 * rows with fresh serial numbers. When rows already exist it writes nothing, so repeated calls do
 * not duplicate the list.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*贷款发放检查表新增*/
public class InsertInitPutoutOptionDate extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = "";//业务流水号
		String sObjectNo = "";//业务申请号码 
		String sInputOrgId = "";//登记机构
		String sInputUserId = "";//登记人
		String sInputDate ="";//登记日期
		String sSql = "";
		int scounts = 0;
		
		
		//获取相关参数值
		sObjectNo  = (String) this.getAttribute("SerialNo");
		//获取相关参数值
		sInputOrgId  = (String) this.getAttribute("InputOrgId");
		//获取相关参数值
		sInputUserId  = (String) this.getAttribute("InputUserId");
		//获取相关参数值
		sInputDate  = StringFunction.getToday();
		
		// The literal-first equals calls tolerate null, so the null test can come second; the
		// string "undefined" is rejected as if no number were passed.
		if( "undefined".equals(sObjectNo) || sObjectNo == null || "".equals(sObjectNo)){
			return "NOSerialNO";
		}
		
		sSql = "select count(*) from PUTOUT_OPTION where ObjectNo=:ObjectNo";
		scounts = Integer.parseInt(Sqlca.getString(new SqlObject(sSql).setParameter("ObjectNo", sObjectNo)));
		if(scounts < 1){
			//先插入七条带检查项描述的记录
			for(int i = 1; i < 8; i++){
				
				sSerialNo = DBKeyHelp.getSerialNo("PUTOUT_OPTION","SerialNo","",Sqlca).trim();
				// Rows 1 to 7 get check codes built from the loop index, e.g. i = 3 gives '0030',
				// so the codes run 0010 to 0070.
				sSql = " insert into PUTOUT_OPTION (SerialNo,ObjectNo,CheckUpDescrip,InputOrgId,InputUserId,InputDate) values (:SerialNo,:ObjectNo,'00"+i+"0',:InputOrgId,:InputUserId,:InputDate)";
				Sqlca.executeSQL(new SqlObject(sSql)
						.setParameter("SerialNo", sSerialNo)
						.setParameter("ObjectNo", sObjectNo)
						.setParameter("InputOrgId", sInputOrgId)
						.setParameter("InputUserId", sInputUserId)
						.setParameter("InputDate", sInputDate));
				
			}
			
			//再插入一条不带检查项描述的记录
			sSerialNo = DBKeyHelp.getSerialNo("PUTOUT_OPTION","SerialNo","",Sqlca).trim();
			// The eighth row is written without a CheckUpDescrip.
			sSql = " insert into PUTOUT_OPTION (SerialNo,ObjectNo,InputOrgId,InputUserId,InputDate) values (:SerialNo,:ObjectNo,:InputOrgId,:InputUserId,:InputDate)";
			Sqlca.executeSQL(new SqlObject(sSql)
					.setParameter("SerialNo", sSerialNo)
					.setParameter("ObjectNo", sObjectNo)
					.setParameter("InputOrgId", sInputOrgId)
					.setParameter("InputUserId", sInputUserId)
					.setParameter("InputDate", sInputDate));
			return "SUCCESS";
		}
		return "SUCCESS";
	}

}
