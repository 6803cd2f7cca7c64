/*
 * Validates the first document submission for one bar code by collecting the names of required
 * checklist documents that have not been scanned. Depending on the stored check status, it then
 * stamps the submit time and returns Passed, Cancle plus the missing-name list, Return, Denied or
 * StatusNotSave. Missing names build up in sReturn, each followed by a full-width semicolon and a
 * newline, so an empty sReturn means nothing is missing.
 */
package com.velvora.app.appopinion;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 首笔资料提交校验
 * @ClassName CheckFirstSubmit.java
 * @Description 首笔资料提交校验
 */
public class CheckFirstSubmit extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sBarCodeNo = escapeSql((String)this.getAttribute("Bar_Code_No"));	//条形码
		String sCheckStatus = DataConvert.toString(Sqlca.getString("select getitemname('CheckFirstStatus',checkstatus) CheckStatus from  checkfirst_apply  where Bar_Code_No='"+sBarCodeNo+"'"));
		String sBusinessType = DataConvert.toString(Sqlca.getString("select BusinessType from  checkfirst_apply  where Bar_Code_No='"+sBarCodeNo+"'"));
		String sReturn = "";
		
		//检查必须资料完整性
		String sql = "select doctype,dt2 from (select t1.doctype dt1,t2.doctype,t2.doctypename dt2 from (select ct.doctype from cklst_data_temp ct where ct.bar_code_no = '"+sBarCodeNo+"') t1,"
				+"(select doctype,doctypename from cklst_item where listid = "
				+"(select ct.listid from cklst_data_temp ct where ct.bar_code_no = '"+sBarCodeNo+"' and rownum < 2) and required is not null) t2 "
				+"where t1.doctype(+) = t2.doctype) where dt1 is null order by doctype";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		while(rs.next()){
			sReturn += DataConvert.toString(rs.getString("dt2")) + "；\n";
		}
		rs.getStatement().close();
		
		//判断该条形码是否还不存在于表cklst_data_temp中，若不存在证明是还未扫描的，需要校验所有的必需资料
		int cnt = DataConvert.toInt(Sqlca.getString("select count(*) from cklst_data_temp ct where ct.bar_code_no = '"+sBarCodeNo+"'"));
		// With no scanned rows the previous query finds no checklist, so every required item of
		// the business type's checklist is reported as missing instead.
		if(cnt == 0){
			sql = "select doctype,doctypename from cklst_item where listid = (select cklstlist from Core_Business_Type where typeno = '"+escapeSql(sBusinessType)+"') and required is not null order by doctype";
			rs = Sqlca.getASResultSet(sql);
			while(rs.next()){
				sReturn += DataConvert.toString(rs.getString("doctypename")) + "；\n";
			}
			rs.getStatement().close();
		}

		//判断是否提交成功
		if("通过".equals(sCheckStatus)){//首笔核查通过，将提交时间写入表中
			if("".equals(sReturn)){
				Sqlca.executeSQL("update checkfirst_apply set checksubmittime = '"+StringFunction.getTodayNow()+"' where Bar_Code_No = '"+sBarCodeNo+"'");
			    return "Passed";
			}else{				
				// When documents are missing nothing is written, and the missing-name list follows
				// the prefix.
				return "Cancle"+sReturn;
			}
		}else if("退回".equals(sCheckStatus)){//首笔核查退回，将提交时间并且把退回原因写入表中
			String sTempSql = "";
			String sCheckNotion = DataConvert.toString(Sqlca.getString("select CheckNotion from  checkfirst_apply  where Bar_Code_No='"+sBarCodeNo+"'"));
			// An existing check notion is kept; only an empty one is replaced by the
			// missing-document list, which is escaped because document names are embedded in a
			// quoted literal.
			if("".equals(sCheckNotion)){
				sTempSql = " ,CheckNotion = '缺少资料:\n" + escapeSql(sReturn) + "'";
			}
			Sqlca.executeSQL("update checkfirst_apply set checksubmittime = '"+StringFunction.getTodayNow()+"'"+sTempSql+" where Bar_Code_No = '"+sBarCodeNo+"'");
			return "Return";
		}else if("否决".equals(sCheckStatus)){//首笔核查否决，将提交时间写入表中
			Sqlca.executeSQL("update checkfirst_apply set checksubmittime = '"+StringFunction.getTodayNow()+"' where Bar_Code_No = '"+sBarCodeNo+"'");
			return "Denied";
		}else{
			//没有保存核查状态，请返回校准！
			return "StatusNotSave";
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
