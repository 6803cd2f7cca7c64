/*
 * Sets Channel to '0' on the law_case row named by SerialNo, then links that case to each asset
 * number in the '@'-separated BCSerialNo by inserting one Lawcase_Relative row per number with
 * object type Pams_Asset_Info. Autocommit is turned off first and no commit happens here; on any
 * failure it rolls back and throws a new exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertLawRelative extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取参数信息
		String sBCSerialNo = (String)this.getAttribute("BCSerialNo");  //获取前台的对象编号
		String sSerialNo = (String)this.getAttribute("SerialNo");  //获取前台的对象编号
		if(sBCSerialNo == null) sBCSerialNo = "";
		if(sSerialNo == null) sSerialNo = "";
		//获取连接并设置自动提交为否
		Sqlca.getConnection().setAutoCommit(false);
		try{
			//更新案件的Channel标识
			Sqlca.executeSQL(new SqlObject("UPDATE law_case SET Channel = '0'  WHERE SerialNo = :SerialNo").setParameter("SerialNo", sSerialNo));
			
			//拆分资产编号
			String[] BCNOs = sBCSerialNo.split("@");
			// An empty BCSerialNo still splits into one empty element, so one link row with an
			// empty ObjectNo is written; "A1@A2" gives two rows.
			int length = BCNOs.length;
			for(int i=0;i<length;i++){
				Sqlca.executeSQL(new SqlObject("INSERT INTO Lawcase_Relative(SerialNo,Relativeserialno,Objectno,Objecttype)  VALUES(:SerialNo," +
						" :RelativeSerialNo,:ObjectNo,'Pams_Asset_Info')")
						.setParameter("SerialNo", DBKeyHelp.getSerialNo("Lawcase_Relative","SerialNo",Sqlca))
						.setParameter("RelativeSerialNo", sSerialNo)
						.setParameter("ObjectNo", BCNOs[i]));
			}
		}catch(Exception e){
			e.printStackTrace();
			Sqlca.rollback();
			throw new Exception();
		}
		return "Success";
	}

}
