/*
 * Re-sends pre-credit data that CreditVerifySuccess parked when a referring manager's authority
 * was off. It only acts when the "isauthority" attribute is "1". It then walks each application
 * with sendflag '0' whose NormalUserId equals the "userid" attribute. Applicants whose iscredit is
 * "1" go through AddAheadWillINFO and get trusteflag/sendflag set to '1'. It returns "success"
 * whether or not anything was sent.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CreditVerifySuccess1 extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "";
		String sSerialNo ="";
		//大数优选客户经理编号
		String sUserid = DataConvert.toString((String) getAttribute("userid"));
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<sUserid:"+sUserid);
		//大数优选客户经理权限
		String sIsAuthority = DataConvert.toString((String) getAttribute("isauthority"));
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<sIsAuthority:"+sIsAuthority);
		String sIsCredit = "";
		//当该客户经理开启预授信推送权限，在重新开启预授信权限时，触发预授信推送
		if("1".equals(sIsAuthority)){
			//查询当前客户经理未生效的预授信信息
			PreparedStatement aps = Sqlca.conn.prepareStatement("select serialno from apply_loan_info where sendflag = '0' and NormalUserId = ?");
			aps.setString(1, sUserid);
			ResultSet ars = aps.executeQuery();
			// Rows whose applicant is not "1" keep sendflag '0', so they are picked up again on
			// the next run.
			while (ars.next()) {
				//申请流水号
				sSerialNo = DataConvert.toString(ars.getString("serialno"));
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<sSerialNo:"+sSerialNo);
				if(!"".equals(sSerialNo)){
					PreparedStatement cps = Sqlca.conn.prepareStatement("select ui.iscredit from apply_loan_info al,user_information ui where al.userid = ui.id and al.serialno = ?");
					cps.setString(1, sSerialNo);
					ResultSet crs = cps.executeQuery();
					// The lookup returns null when no user_information row joins, which the check
					// below treats as not eligible.
					sIsCredit = crs.next() ? crs.getString(1) : null;
					crs.close();
					cps.close();
					System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<isCredit:"+sIsCredit);
					if((sIsCredit != null) && ("1".equals(sIsCredit))){
						//添加预授信信息并保存生效状态和生效标识
						Bizlet bb = new AddAheadWillINFO();
						bb.setAttribute("Serialno", sSerialNo);
						// The AddAheadWillINFO result is not checked, so the flags below are set
						// whatever it returns.
						bb.run(Sqlca);
						//预授信推送后  把授权委托标识改为 1
						PreparedStatement ups = Sqlca.conn.prepareStatement("update apply_loan_info set trusteflag = '1' , sendflag = '1' where  serialno = ?");
						ups.setString(1, sSerialNo);
						ups.executeUpdate();
						ups.close();
					}
					// Commits after each serial number, so rows already processed stay saved if a
					// later one throws.
					Sqlca.conn.commit();
				}
				System.out.println(sSerialNo+"系统已将已提交征信查询请求触发征信查询");
			}
			ars.close();
			aps.close();
			sReturn = "success";
		}else{
			// A closed authority is reported as "success"; callers cannot tell it apart from a
			// completed push.
			sReturn = "success";
			System.out.println(sUserid+"客户经理的权限已关闭");
		}
		
		return sReturn;
	}

}
