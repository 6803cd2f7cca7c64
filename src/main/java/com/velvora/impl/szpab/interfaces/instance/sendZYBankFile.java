/*
 * Takes a request whose "jsonString" entry holds a JSON body and reads lineID, fileId and fileType
 * from it. It records them as one BANK_FILE row, with the business date and a dealstatus of "0",
 * and commits straight away. It then replies with RetCode SUC000. An SQLException from the insert
 * or commit is rethrown to the caller, so no success reply is built in that case.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.json.JSONObject;

/*
 * 接收银行推送的文件信息，登记到BANK_FILE表待后续处理
 */

public class sendZYBankFile implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject in, JSONTransaction jsonTransaction, Transaction sqlca) throws Exception {
		String sListPath = "";
		String sListContent = "";
		String sHashCode = "";

		// The value is cast to String, so the entry must hold text. JSONObject.get throws
		// JSONException when the key is absent.
		String sJsonString = (String) in.get("jsonString");
		JSONObject jBody = new JSONObject(sJsonString);
		System.out.println("----------sJsonString------------------="+sJsonString);
		String sLineID= DataConvert.toString(JSONVAL.getString("lineID", jBody));//批文编号
		String sFileId= DataConvert.toString(JSONVAL.getString("fileId", jBody));//文件ID
		String sFileType= DataConvert.toString(JSONVAL.getString("fileType", jBody));//文件类型
		
		//写表bank_file为处理做准备
		PreparedStatement ps = null;
		String strSql = "";
		strSql = "insert into BANK_FILE(filetype,fileid,lineid,inputdate,dealstatus) "
				+ "values(?,?,?,?,?)";
		try {
			ps = sqlca.conn.prepareStatement(strSql);
			ps.setString(1, sFileType);
			ps.setString(2, sFileId);
			ps.setString(3, sLineID);
			// inputdate is the system's business date taken through the same connection, not the
			// clock time of the request.
			ps.setString(4, SystemConfig.getBusinessDate(sqlca.conn));
			// Every row written here starts with dealstatus "0".
			ps.setString(5, "0");
			ps.execute();
			// The commit happens before the reply is built, so the row stays even if the caller
			// fails after this method returns.
			sqlca.conn.commit();
			ps.close();
		} catch (SQLException e) {
			//登记失败时抛出异常
			throw e;
		}
		
		//返回结果
		JSONObject out = new JSONObject();
		out.put("RetCode", "SUC000");
		out.put("RetMsg", "处理成功");						
		return out;
	}
}
