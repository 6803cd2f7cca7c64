/*
 * Links or unlinks accounts for a litigation case, depending on SqlType. For "Insert" it points
 * the putout_account row (SerialNo plus RelativeSerialNo) at the case in LawSerialNo with
 * ObjectType 'Law_Case'. It then sets RelativeSerialno to SerialNo on each account_receivable row
 * listed in the @-separated SerialNoArray. For "Delete" or "Update" it finds every receivable
 * linked to SerialNo and clears that link; any other SqlType writes nothing. The method returns
 * "suc" when no exception occurs.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
  功能：诉讼立项时关联放款账户与应收账户；删除或变更时解除应收账户的关联
  输入参数
  LawSerialNo	诉讼立项流水号
  RelativeSerialNo	放款账户流水号
  ObjectType	对象类型
  SerialNo	流水号
  SerialNoArray	应收账户流水号，以@分隔
  SqlType	操作类型：Insert/Delete/Update
*/
public class UpdatePutoutAccount extends Bizlet {
  public Object run(Transaction Sqlca) throws Exception {

		
	    String sLawSerialNo = "";//诉讼立项流水号   
		String sRelativeSerialNo = "";//放款账户流水号
		
		String sObjectType = "";
		String sSerialNo = "";
		String sSerialNoArray = "";
		String sSqlType = "";
		String sql = "";
		
		//诉讼立项流水号   
		sLawSerialNo = (String) this.getAttribute("LawSerialNo");
		//放款账户流水号
		sRelativeSerialNo = (String) this.getAttribute("RelativeSerialNo");
		//对象类型
		sObjectType = (String) this.getAttribute("ObjectType");
		//流水号
		sSerialNo =(String) this.getAttribute("SerialNo");
		//应收账户流水号，以@分隔
		sSerialNoArray =(String) this.getAttribute("SerialNoArray");
		//操作类型
		sSqlType = (String) this.getAttribute("SqlType");
		
		// Null inputs become empty strings, so split below always has a non-null value to work on.
		if(sLawSerialNo == null) sLawSerialNo = "";
		if(sRelativeSerialNo == null) sRelativeSerialNo = "";
		if(sObjectType == null) sObjectType = "";		
		if(sSerialNo == null) sSerialNo = "";
		if(sSerialNoArray == null) sSerialNoArray = "";
		if(sSqlType == null) sSqlType = "";
		
		// Example: "A1@A2" splits into A1 and A2; only the Insert branch uses these parts.
		String temp[] = sSerialNoArray.split("@");
		
		//立项：放款账户关联诉讼立项，应收账户关联到该流水号
		if("Insert".equals(sSqlType)){
			sql = "UPDATE putout_account "+
					"SET ObjectNo = ?,"+
					"ObjectType='Law_Case' "+
					"WHERE SerialNO = ? "+
					"AND RelativeSerialNo = ?";
						
			PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
			ps.setString(1, sLawSerialNo);
			ps.setString(2, sSerialNo);
			ps.setString(3, sRelativeSerialNo);
			ps.executeUpdate();
			ps.close();
			
			for(int i=0;i<temp.length;i++){
				sql = "UPDATE account_receivable "+
						"SET RelativeSerialno = ? "+
						"WHERE SerialNo = ?";
						
				ps = Sqlca.conn.prepareStatement(sql);
				ps.setString(1, sSerialNo);
				ps.setString(2, temp[i]);
				ps.executeUpdate();
				ps.close();
			}
		}else if("Delete".equals(sSqlType) || "Update".equals(sSqlType)){
			String ss = "";
			PreparedStatement psQuery = Sqlca.conn.prepareStatement("SELECT SerialNo FROM account_receivable "+
						"WHERE RelativeSerialNo = ?");
			psQuery.setString(1, sSerialNo);
			ResultSet rs = psQuery.executeQuery();
			// Each found SerialNo is followed by an '@'. split drops the trailing empty string, so
			// "R1@R2@" yields only R1 and R2.
			while(rs.next()){
				ss += rs.getString("SerialNo") + "@";
			}
			rs.close();
			psQuery.close();
			
			temp = ss.split("@");
			for(int i=0;i<temp.length;i++){
				// Unlinking sets RelativeSerialno to an empty string rather than NULL.
				sql = "UPDATE account_receivable SET RelativeSerialno = '' "+
						"WHERE SerialNo = ?";
						
				PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
				ps.setString(1, temp[i]);
				ps.executeUpdate();
				ps.close();
			}
		}
		return "suc";
	} 		

}
