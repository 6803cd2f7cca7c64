/*
 * Collects a contract template's fields through setters and writes them to contract_model on a
 * fresh connection to the alsP2P data source. With doaction update it rewrites the row for
 * modelNo; with save it draws a new ModelNo and inserts a row. The contract text is stored as GBK
 * bytes along with their byte count. SUCCESSED is returned once the write is committed.
 */
package com.velvora.app.edoc;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SaveContractModel {
	
	/**
	 * Returned by save on success; the only other return value is the prompt for empty content.
	 */
	public static String SUCCESSED="SUCCESSED";
	
	/**
	 * save compares this with update and save, so it must be set before save is called.
	 */
	private String doaction;  //修改或者增加
	private String modelNo;  //合同模板编号

	private String modelName;     //合同模板名称
	private String productType;  //产品类型
	private String contractType;    //合同类型 //01 电子合同,02 纸质合同
	private String isInUse;   //是否在用  //3是已删除，1是在用，2是不可用
	private String printTimes;      //打印次数
	private String updateUser;
	private String inputOrg;
	private String updateTime;
	private String contractDetail;  //合同详细内容

	public void setDoaction(String doaction) {
		this.doaction = doaction;
	}

	public void setModelNo(String modelNo) {
		this.modelNo = modelNo;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setContractType(String contractType) {
		this.contractType = contractType;
	}

	public void setIsInUse(String isInUse) {
		this.isInUse = isInUse;
	}

	public void setPrintTimes(String printTimes) {
		this.printTimes = printTimes;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public void setInputOrg(String inputOrg) {
		this.inputOrg = inputOrg;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setContractDetail(String contractDetail) {
		this.contractDetail = contractDetail;
	}

	/**
	 * 保存合同
	 * @param Sqlca 事务（保存时改用alsP2P数据源的新连接，结束后断开）
	 * @return 成功时返回SUCCESSED，内容为空时返回提示信息
	 * @throws Exception
	 */
	public String save(Transaction Sqlca) throws Exception {
		

		// Checked before any connection is opened, so blank content leaves the database untouched.
		if(StringX.isSpace(contractDetail)) return "请输入内容";
		
		String sDelim = "";
		// Turns the &eqls; escape back into an equals sign, so a&eqls;1 becomes a=1.
		contractDetail = contractDetail.replace("&eqls;", "=");
		PreparedStatement statement = null;
		try {
			if (doaction.equals("update"))
			{
				String sSql = "UPDATE  contract_model  SET ModelName = ?,ProductType = ?,ContractType = ?,IsInUse = ? ," +
						"PrintTimes = ?,UpdateUser=?,InputOrg=?,UpdateTime=?,ContractDetail=?,ContractDetailLength=?" +
						"  where ModelNo = ? ";
				// The Transaction passed in is replaced here. The write and commit run on this new
				// connection, which the finally block disconnects.
				Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));
				statement = Sqlca.getConnection().prepareStatement(sSql);
				statement.clearParameters();
				// ContractDetailLength stores the GBK byte count, not the character count: two
				// Chinese characters give 4 bytes.
				byte[] bContent = new StringBuilder(contractDetail).append(sDelim).toString().getBytes("GBK");

				statement.setString(1, modelName);
				statement.setString(2, productType);
				statement.setString(3, contractType);
				statement.setString(4, isInUse);
				statement.setString(5, printTimes);
				statement.setString(6, updateUser);
				statement.setString(7, inputOrg);
				statement.setString(8, updateTime);
				statement.setBinaryStream(9, new ByteArrayInputStream(bContent,0,bContent.length),bContent.length);
				statement.setInt(10, bContent.length);
				statement.setString(11, modelNo);
				statement.executeUpdate();
				Sqlca.commit();
			}

			if (doaction.equals("save"))
			{
				String sSql = "Insert  into contract_model (ModelNo,ModelName,ProductType,ContractType,IsInUse,PrintTimes," +
						"UpdateUser,InputOrg,UpdateTime,ContractDetail,ContractDetailLength)  " +
						"values (?,?,?,?,?,?,?,?,?,?,?) ";
				Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));
				statement = Sqlca.getConnection().prepareStatement(sSql);
				statement.clearParameters();
				// Points DBKeyHelp at the same data source before the new ModelNo is drawn; the
				// modelNo field is overwritten with it.
				DBKeyHelp.setDataSource("alsP2P");
				modelNo=DBKeyHelp.getSerialNo("contract_model","ModelNo","",Sqlca);
				byte[] bContent = new StringBuilder(contractDetail).append(sDelim).toString().getBytes("GBK");
				statement.setString(1, modelNo);
				statement.setString(2, modelName);
				statement.setString(3, productType);
				statement.setString(4, contractType);
				statement.setString(5, isInUse);
				statement.setString(6, printTimes);
				statement.setString(7, updateUser);
				statement.setString(8, inputOrg);
				statement.setString(9, updateTime);
				statement.setBinaryStream(10, new ByteArrayInputStream(bContent,0,bContent.length),bContent.length);
				statement.setInt(11, bContent.length);
				statement.executeUpdate();
				Sqlca.commit();
			}
		} catch (SQLException e) {

			e.printStackTrace();
			// Rethrown after printing; the finally block still closes the statement and
			// connection.
			throw e;

		}finally{
			try {
				statement.close();
				Sqlca.disConnect();
				// Clears only the local reference; the caller's Transaction is unaffected.
				Sqlca = null;
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return SUCCESSED;
	}



}
