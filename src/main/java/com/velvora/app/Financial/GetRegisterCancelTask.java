/*
 * Picks the next guaranty registration or cancellation item for an operations queue. The Flag
 * names a stage, and each stage queries GUARANTY_CANCEL_INFO for one STATUS and returns the
 * OBJECTNO of the first row in that stage's order, or an empty string when no row matches or the
 * Flag is none of 0010, 0020, 0030 and 0040.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 开放金融交易 功能：获取登记注销任务
 */
public class GetRegisterCancelTask extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {	
		String Flag = (String) this.getAttribute("Flag");
		if (Flag == null) {
			Flag = "";
		}
		// 读取的SQL资源
		String sSql = "";
		// 封装对象
		ASResultSet rs = null;
		String ObjectNo = "";
		
		if ("0010".equals(Flag)) {
			// Stage 0010 also takes unassigned rows; OBJECTNO2 and OBJECTNO3 are non-null only
			// when the object has a status-0010 row with RETURNFLAG 1 or 2, and they are the first
			// sort keys, ahead of the newest INPUTDATE.
			sSql = "SELECT GC.OBJECTNO AS OBJECTNO,(SELECT MAX(GI.OBJECTNO) FROM GUARANTY_CANCEL_INFO GI WHERE GC.OBJECTNO = GI.OBJECTNO AND GI.RETURNFLAG = '1' and GI.STATUS = '0010') AS OBJECTNO2,(SELECT MAX(GI.OBJECTNO) FROM GUARANTY_CANCEL_INFO GI WHERE GC.OBJECTNO = GI.OBJECTNO AND GI.RETURNFLAG = '2' and GI.STATUS = '0010') AS OBJECTNO3 "
					+ "FROM GUARANTY_CANCEL_INFO GC WHERE 1=1  AND GC.STATUS ='0010' AND (GC.USERID = 'OPS' or GC.USERID IS NULL)  ORDER BY OBJECTNO2,OBJECTNO3,GC.INPUTDATE DESC" ;
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()){
				ObjectNo = rs.getString("OBJECTNO");
			}	
			rs.getStatement().close();
		}
		if ("0020".equals(Flag)) {
			// Flag 0020 reads status 0030, and Flag 0040 reads status 0050, each oldest UPDATEDATE
			// first.
			sSql = "SELECT OBJECTNO FROM GUARANTY_CANCEL_INFO WHERE STATUS = '0030' AND USERID = 'OPS' ORDER BY UPDATEDATE ASC";
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()){
				ObjectNo = rs.getString("OBJECTNO");
			}	
			rs.getStatement().close();
		}
		if ("0030".equals(Flag)) {
			// Only items whose application has status 000000 and a matching ACCT_LOAN row qualify,
			// earliest loan FINISHDATE first.
			sSql = " SELECT GI.OBJECTNO AS OBJECTNO FROM GUARANTY_CANCEL_INFO GI,ACCT_LOAN AL,BUSINESS_APPLY BA  WHERE GI.STATUS = '0040' AND GI.USERID = 'OPS' AND GI.OBJECTNO = AL.BASERIALNO  AND BA.SERIALNO = GI.OBJECTNO AND BA.SERIALNO = AL.BASERIALNO AND BA.STATUS = '000000' ORDER BY AL.FINISHDATE ASC";
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()){
				ObjectNo = rs.getString("OBJECTNO");
			}	
			rs.getStatement().close();
		}
		if ("0040".equals(Flag)) {
			sSql = "SELECT OBJECTNO FROM GUARANTY_CANCEL_INFO WHERE STATUS = '0050' AND USERID = 'OPS' ORDER BY UPDATEDATE ASC";
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()){
				ObjectNo = rs.getString("OBJECTNO");
			}	
			rs.getStatement().close();
		}
		return ObjectNo;
	}
}
