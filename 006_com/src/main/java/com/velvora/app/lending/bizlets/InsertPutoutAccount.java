/*
 * Copies one PUTOUT_ACCOUNT row into a new row keyed by "KH" plus the source serial number. The
 * copy has both flags set to '1', its in-account side switched to the source's FromAccountNo under
 * fixed name and bank text, and its Sum raised by TurnFee. A source row whose two flags are both
 * already '1' is not copied.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 插入放款入账信息
 *
 */

public class InsertPutoutAccount extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
        String sSerialNo = (String)this.getAttribute("SerialNo");
        if(sSerialNo == null)
        	sSerialNo = "";
        try{
        	
        	//根据出账信息生成入账记录
        	String sSql="insert into PUTOUT_ACCOUNT "+
					"(SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName,"+
				    "AccountOutBank,ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,"+ 
					"AccountInBank,ApproveInStatus,ApproveInOpinion,Modified,Currency,"+ 
					"Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate,objectno,objecttype) "+
					"(select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,"+
					"AccountOutBank,ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户',"+
					"'示例公司',ApproveInStatus,ApproveInOpinion,Modified,Currency,"+
					"Sum+TurnFee,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate,objectno,objecttype " +
					"from PUTOUT_ACCOUNT where SerialNo = '"+sSerialNo.replace("'", "''")+"' " +
					"and (AccountInFlag <> '1' or AccountOutFlag <> '1'))";
			// When the source row is missing or has both flags at '1', the insert-select writes no
			// rows and the method still returns "Success".
			Sqlca.executeSQL(sSql);
        }catch(Exception e){
        	e.printStackTrace();
        	// The rollback undoes all uncommitted work on this connection, not only this insert,
        	// before the exception is raised to the caller.
        	Sqlca.conn.rollback();
        	throw new Exception();
        }
		return "Success";
	}

}
