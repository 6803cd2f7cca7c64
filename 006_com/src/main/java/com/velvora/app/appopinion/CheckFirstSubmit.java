/*
 * Decides the outcome of submitting the first-review record named by the Bar_Code_No attribute,
 * from its stored status name and the required checklist documents it lacks. It reads the status
 * and business type, then builds the names of the missing required documents. For a pass, return
 * or deny status it stamps the submit time and returns a keyword. A pass with any document missing
 * is refused, and the missing names are returned after "Cancle".
 */
package com.velvora.app.appopinion;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 根据初审状态及必备资料缺失情况，处理【通过】【退回】【否决】提交
 * 状态为通过时，必备资料须齐全才可提交
 */
public class CheckFirstSubmit extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sBarCode = (String)this.getAttribute("Bar_Code_No");
		//转义单引号，防止SQL注入
		if(sBarCode != null) sBarCode = sBarCode.replace("'", "''");
		String sCheckStatus = DataConvert.toString(Sqlca.getString("select getitemname('CheckFirstStatus',checkstatus) CheckStatus"
  			+" from  checkfirst_apply "
  			+" where Bar_Code_No='"+sBarCode+"'"));
		String sBusinessType = DataConvert.toString(Sqlca.getString("select BusinessType"
		  			+" from  checkfirst_apply "
		  			+" where Bar_Code_No='"+sBarCode+"'"));
		String missingCL = "";
		// The outer join keeps every required item of the checklist used by the first temp row,
		// and "dt1 is null" leaves only items with no temp row. For example, required A, B and C
		// with temp rows A and C gives B.
		ASResultSet rs = Sqlca.getASResultSet("select doctype,dt2 from (select t1.doctype dt1,t2.doctype,t2.doctypename dt2 from" +
				" (select ct.doctype from cklst_data_temp ct where ct.bar_code_no = '"+sBarCode+"') t1," +
				" (select doctype,doctypename from cklst_item where listid = " +
				"(select ct.listid from cklst_data_temp ct where ct.bar_code_no = '"+sBarCode+"' and rownum < 2) and required is not null) t2" +
				" where t1.doctype(+) = t2.doctype) where dt1 is null order by doctype");
		while (rs.next()) {
			// Each name ends with a full-width semicolon and a newline, so an empty string means
			// nothing is missing.
			missingCL +=  DataConvert.toString(rs.getString("dt2")) + "；\n" ;
		}
		rs.getStatement().close();
		// With no temp rows the list id above finds nothing, so the required items come from the
		// business type's checklist instead.
		if(DataConvert.toInt(Sqlca.getString("select count(*) from cklst_data_temp ct where ct.bar_code_no = '"+sBarCode+"'")) == 0) {
			rs = Sqlca.getASResultSet("select doctype,doctypename from cklst_item where listid = " +
					"(select cklstlist from business_type where typeno = '"+sBusinessType+"') and required is not null order by doctype");
			while (rs.next()) {
				missingCL += DataConvert.toString(rs.getString("doctypename")) + "；\n" ;
			}
			rs.getStatement().close();
		}
		
		// The status is compared by its display name from getitemname; any other name gives
		// StatusNotSave and no update.
		if("通过".equals(sCheckStatus)) {
			if("".equals(missingCL)){
				//通过
				Sqlca.executeSQL("update checkfirst_apply set checksubmittime = '"+StringFunction.getTodayNow()+"'"
		  				+ " where Bar_Code_No = '"+sBarCode+"'");
				return "Passed";
			}else{
				return "Cancle" + missingCL;
			}
		}else if("退回".equals(sCheckStatus)){
			String sCheckNotion = "";
			// The missing-document list is written into CheckNotion only when no notion is already
			// stored; an existing notion is kept.
			if("".equals(DataConvert.toString(Sqlca.getString("select CheckNotion"
		  			+" from  checkfirst_apply "
		  			+" where Bar_Code_No='"+sBarCode+"'")))){
				sCheckNotion = " ,CheckNotion = '缺少资料:\n"+missingCL+"'";
			}
			//退回
			Sqlca.executeSQL("update checkfirst_apply set checksubmittime = '"+StringFunction.getTodayNow()+"'"
					+sCheckNotion
	  				+" where Bar_Code_No = '"+sBarCode+"'");
			return "Return";
		}else if("否决".equals(sCheckStatus)){
			//否决
			Sqlca.executeSQL("update checkfirst_apply set checksubmittime = '"+StringFunction.getTodayNow()+"'"
	  				+" where Bar_Code_No = '"+sBarCode+"'");
			return "Denied";
		}else{
			return "StatusNotSave";
		}
	}

}
