/*
 * Generates the fee records for a business application while its 0080 flow task is open, then
 * clears duplicates per fee code. Product types starting with 1000100 return a message without
 * writing. Applications outside that task, or that already have fee rows, return "success" without
 * writing. A fee code with three or more rows rolls the work back and returns an error text.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetFeeList extends Bizlet {

	@Override
	public String run(Transaction Sqlca) throws Exception {
		
		//参数列表
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		//变量参数
		String PhaseNo = "";
		String BusinessType = "";
		double count = 0;
		String sSelect = "";
		String sFeeCode = "";
		String sSafeSerialNo = sSerialNo.replace("'", "''");
		
		sSelect = "select BusinessType from Business_Apply where SerialNo = '"+sSafeSerialNo+"'";
		BusinessType = DataConvert.toString(Sqlca.getString(sSelect));
		//业务品种以1000100开头的不生成费用
		if(BusinessType.startsWith("1000100"))
			return ("不是无抵押业务!业务品种号："+BusinessType);
		
		// Only an unfinished task in phase 0080 lets generation go ahead. Any other state returns
		// "success" untouched.
		sSelect = "select PhaseNo from flow_task ft where ft.objectno = '"+sSafeSerialNo+"' and ft.Phaseno = '0080' and ft.EndTime is null";
		PhaseNo = DataConvert.toString(Sqlca.getString(sSelect));
		if(!"0080".equals(PhaseNo))
			return "success";
		
		sSelect = "select 1 from acct_fee_loan_info where loanserialno = ('"+sSafeSerialNo+"') and ObjectType = 'BusinessApply' "; 
		// Only a result of exactly 1, meaning a fee row exists, counts as already generated.
		count = DataConvert.toDouble(Sqlca.getString(sSelect));
		if(count == 1)
			return "success";
		
		// The application is loaded through ObjectManager. LoanTools.getFeeList adds its fee
		// objects as related objects, and updateDB writes them so the duplicate check below can
		// read them from the table.
		ObjectManager manager = ObjectManager.createObjectmanager(Sqlca.getConnection());
		BusinessObject bApply = manager.queryBusinessObjectByKey("BusinessApply", sSerialNo, "").get(0);
		LoanTools.getFeeList(bApply, true);
		manager.setObjects(bApply.getRelativeObjects());
		manager.updateDB();
		//查询重复的FeeCode，并删除其中FeeTypeOwner为030的记录
		sSelect = "select count(FeeCode) as cnt,FeeCode from Acct_Fee_Loan_Info where loanserialno = ('"+sSafeSerialNo+"') and ObjectType = 'BusinessApply' group by FeeCode";
		ASResultSet rs = null;
		rs = Sqlca.getASResultSet(sSelect);
		
		while(rs.next()){
			count = rs.getDouble("cnt");
			sFeeCode = rs.getString("FeeCode");
			// Per FeeCode: one row is kept as is. Two rows are a duplicate, and the row with
			// FeeTypeOwner 030 is deleted. Three or more roll back the manager and return an
			// error.
			if(count == 1)
				continue;
			else if(count == 2)
				Sqlca.executeSQL("delete from acct_fee_loan_Info where LoanSerialNo = ('"+sSafeSerialNo+"') and FeeCode = '"+sFeeCode+"' and FeeTypeOwner = '030' and ObjectType = 'BusinessApply' ");
			else{
				//数据异常，回滚
				manager.rollback();
				return "生成费用异常!";
			}
		}
		rs.close();
		// The commit runs only after every FeeCode group has passed the check.
		manager.commit();
		
		return "success";
	}

}
