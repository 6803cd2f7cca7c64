/*
 * Runs an automatic credit-reference pass over pending applications. It selects apply_loan_info
 * serial numbers with sendflag '0' whose normal user's certificate matches a sale_manager entry
 * with isauthority '1'. For each one it reads the user's iscredit flag. When that flag is "1" it
 * runs the AddAheadWillINFO bizlet on the shared transaction, and on a "success" result it sets
 * trusteflag and sendflag to '1' and commits, so a later pass no longer selects that application.
 * The response map is always empty.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.AddAheadWillINFO;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**  
 * @ClassName: ReferenceCheckController 征信自动查询
 * 
 */
@Controller
public class ReferenceCheckController {
	
	
	/**
     * 征信自动查询
     * */
	@ResponseBody
	@RequestMapping(value = "/ReferenceCheck", method = RequestMethod.POST)
	public Map<String, Object> doReferenceCheck(HttpServletRequest request) throws Exception {
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>ReferenceCheckController:start");
		Map<String, Object> mapFinal = new HashMap<String, Object>();		
		String sSql = "";
		Transaction tempTran = null;
		
		try{
			sSql = "select ali.serialno from apply_loan_info ali ,sale_manager sm," +
					"user_info ui where sm.certificateno=ui.certid and ui.userid = ali.normaluserid " +
					"and sm.isauthority='1' and ali.sendflag='0'";
			tempTran = StringTools.getSqlca();

			ASResultSet rs  = tempTran.getASResultSet(sSql);
			while(rs.next()){
				String sSerialNo = DataConvert.toString(rs.getString("serialno"));
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<sSerialNo:"+sSerialNo); 
				// Rows with an empty serial number are skipped, but the log line after this block
				// still prints for them.
				if(!"".equals(sSerialNo)){
					String sIsCredit = "";
					sSql = "select ui.iscredit from apply_loan_info al,user_information ui where al.userid = ui.id and al.serialno = '"+sSerialNo+"'";
					sIsCredit = tempTran.getString(sSql);
					if(!"".equals(sIsCredit) && sIsCredit != null){
						if("1".equals(sIsCredit)){
							Bizlet bz1 = new AddAheadWillINFO();
							bz1.setAttribute("Serialno", sSerialNo);
							String sResult = (String) bz1.run(tempTran);
							if("success".equals(sResult)){
								// An application keeps sendflag '0', and is selected again on the
								// next call, when its bizlet result is anything other than
								// "success" or its iscredit is not "1".
								sSql = "update apply_loan_info set trusteflag = '1' , sendflag = '1' where  serialno = '"+sSerialNo+"'";
								tempTran.executeSQL(sSql);
								tempTran.conn.commit();
							}
						}
					}
				}
				System.out.println(sSerialNo+"系统已将已提交征信查询请求触发征信查询");			
			}		
			rs.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>ReferenceCheckController: end");
		tempTran.conn.close();
		return mapFinal;
	}

}
