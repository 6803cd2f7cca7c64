/*
 * Saves one help entry into table INF_HELP. Callers fill the fields with the setters, set doaction
 * to "update" or "save", and then call save. An "update" rewrites the row matched by serialNo; a
 * "save" draws a new serial number and inserts a row carrying both the input and the update
 * stamps. Each of the two branches runs on a new transaction opened on data source "alsP2P", which
 * is committed and then disconnected in the finally block.
 */
package com.velvora.app.edoc;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SaveHelp {
	public static String SUCCESSED = "SUCCESSED";
	/**
	 * Picks the branch in save: only "update" and "save" run SQL, compared case-sensitively with
	 * equals, so a null value throws once the content check has passed.
	 */
	private String doaction;
	private String serialNo;
	private String itemName;
	private String title;
	private String content1;
	private String inputUser;
	private String inputTime;
	private String updateUser;
	private String updateTime;
	private String classify;
	
	
	
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public void setDoaction(String doaction) {
		this.doaction = doaction;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setInputUser(String inputUser) {
		this.inputUser = inputUser;
	}
	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void setContent1(String content1) {
		this.content1 = content1;
	}
	
	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * Returns an input prompt when content1 is blank, otherwise SUCCESSED; SQLExceptions are
	 * printed and rethrown.
	 */
	public String save(Transaction Sqlca) throws Exception {

		System.out.println("doaction="+doaction);

		// When StringX.isSpace judges content1 empty, the prompt is returned before any connection
		// is opened, so no row changes.
		if (StringX.isSpace(content1)){
			return "请输入内容"; 
		}

		PreparedStatement ps = null;
		Transaction own = null;
		String sSql = null;

		try {
			if (doaction.equals("update")) {
				 sSql = "UPDATE  INF_HELP"
					 +"  SET Title = ?,"
					 +" Content1= ?,UpdateUser=?,UpdateTime=?,Classify=? where SerialNo = ? ";
				// The Sqlca argument is replaced by a new transaction on "alsP2P"; own keeps a
				// handle to it so the finally block disconnects only a connection opened here.
				Sqlca = own = new Transaction(ARE.getDBConnection("alsP2P"));

				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.clearParameters();

				ps.setString(1, title);
				ps.setString(2, content1);
				ps.setString(3, updateUser);
				ps.setString(4, updateTime);
				ps.setString(5, classify);
				ps.setString(6, serialNo);

				
				ps.executeUpdate();
			}
			if (doaction.equals("save")) {
				sSql = "Insert  into INF_HELP"
						+" (SerialNo,Title,Content1,InputUser,InputTime,UpdateUser,UpdateTime,Classify) "
						+" values (?,?,?,?,?,?,?,?) ";
				Sqlca = own = new Transaction(ARE.getDBConnection("alsP2P"));

				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.clearParameters();
				DBKeyHelp.setDataSource("alsP2P");
				// The generated key overwrites the serialNo field, so after a save this object
				// holds the new row's key; it is drawn through the new transaction before
				// parameter 1 is bound.
				serialNo = DBKeyHelp.getSerialNo("INF_NEWS", "SerialNo", "",
						Sqlca);
						
				ps.setString(1, serialNo);
				ps.setString(2, title);
				ps.setString(3, content1);
				ps.setString(4, inputUser);
				ps.setString(5, inputTime);
				ps.setString(6, updateUser);
				ps.setString(7, updateTime);
				ps.setString(8, classify);

				ps.executeUpdate();
				
			}

			// A single commit covers whichever branch ran.
			Sqlca.commit();

		} catch (java.sql.SQLException ee) {

			ee.printStackTrace();
			throw ee;
		} finally {
			try {
				ps.close();
							} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Nested finally, so the connection opened here is released even when closing the
				// statement throws.
				if (own != null) {
					own.disConnect();
				}
			}
		}
		
		return SUCCESSED;
	}
}
