/*
 * Repoints the records stored under an aheadwill_info row's DspcRelativeSerialno to the
 * application's own serialNo, covering ecm_page.objectno, IdentityVerification_INFO.objectno and
 * credit_authorization.applyno. The three updates run in one transaction and are committed
 * together. On any exception it rolls back and prints the error, and it returns "" on both paths,
 * so the caller cannot tell success from failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.SQLException;

public class ChangeBankeSerialNoOfEcmPage extends Bizlet {

	//更新已上传影印件的关联信息（半刻之后objectNo的值需要同步一次），使影印件查阅正常
	
	public Object run(Transaction Sqlca) throws Exception {
		// Autocommit is switched off first so the three updates either commit or roll back
		// together.
		Sqlca.conn.setAutoCommit(false);
		try{
			String serialNo = DataConvert.toString((String)this.getAttribute("serialNo"));//申请编号
			//转义单引号，防止SQL注入
			serialNo = serialNo.replace("'", "''");
			String dspcSerialNo = DataConvert.toString(Sqlca.getString("select DspcRelativeSerialno from aheadwill_info ai where ai.serialno='"+serialNo+"'"));//半刻申请流水号
			System.out.println(">>>>>>>>>>>>>>>>>>开始更新半刻业务ecm_page表中的objectNo>>>>>>>>>>>>>申请编号："+serialNo+">>>>>>>>>>>>>>>半刻申请编号:"+dspcSerialNo);
			Sqlca.executeSQL("update ecm_page ep set ep.objectno = '"+serialNo+"' where ep.objectno='"+dspcSerialNo+"'");
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新半刻业务ecm_page表中的objectNo完成>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			System.out.println(">>>>>>>>>>>>>>>>>>>开始更新半刻业务合作机构为样例机构时IdentityVerification_INFO和credit_authorization表的半刻编号为申请编号>>>>>>>>>>申请编号："+serialNo+">>>>>>>>>>>>>>>半刻申请编号:"+dspcSerialNo);
			//更新IdentityVerification_INFO的半刻申请流水号为申请流水号
			Sqlca.executeSQL("update IdentityVerification_INFO ii set ii.objectno = '"+serialNo+"' where ii.objectno='"+dspcSerialNo+"'");
			//更新credit_authorization的半刻申请流水号为申请流水号
			Sqlca.executeSQL("update credit_authorization ca set ca.applyno ='"+serialNo+"' where ca.applyno='"+dspcSerialNo+"'");
			System.out.println(">>>>>>>>>>>>>>>>>>>>更新半刻业务合作机构为样例机构时IdentityVerification_INFO和credit_authorization表的半刻编号为申请编号结束>>>>>>>>>>>>>>申请编号："+serialNo+">>>>>>>>>>>>>>>半刻申请编号:"+dspcSerialNo);
			Sqlca.conn.commit();
			// Autocommit is restored only here; after a rollback the connection is left with
			// autocommit off.
			Sqlca.conn.setAutoCommit(true);
		}catch(Exception e){
			try {
				Sqlca.conn.rollback();
			} catch (SQLException e1) {
				
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return "";
	
	}

}
