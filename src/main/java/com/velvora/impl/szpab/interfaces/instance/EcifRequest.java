/*
 * Merges two customer-master customer numbers for the local customer data. execute checks the
 * login state. dealEcifRequest maps each incoming number to a local CustomerID through
 * getCustomerID, which uses its own connection, and then picks one of four cases depending on
 * which lookups found a customer. When the dropped customer exists locally, its mfcustomerid is
 * rewritten to the new number, and DelSQl saves the reverse update statement to data_backup. The
 * outcome is kept in instance fields and written to the ESBTransaction at the end.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.io.StringReader;
import java.sql.PreparedStatement;

import org.apache.commons.lang.StringEscapeUtils;

public class EcifRequest implements IExecuteUnit {
	/**
	 * sTemp marks the case as still undecided. Each case block sets it to false so the blocks
	 * after it are skipped.
	 */
	private boolean sTemp = true;
	/**
	 * The defaults mean success, with status S and code 000000. Only the missing-parameter and
	 * exception paths change the status and code.
	 */
	private String RET_STATUS = "S";
	private String RET_MSG = "";
	private String sMainCustomerID = "";
	private String sDropCustomerID = "";
	private String RET_CODE = "000000";
	private ASResultSet rs = null;

	/** 执行交易请求的主方法，要实现此方法 */
	@Override
	public CompositeData execute(CompositeData sCompositeData,
			ESBTransaction sESBTransaction, Transaction sConnection)
			throws Exception {
		CompositeData outCom = new CompositeData();

		/** 检查登陆状态 */
		if (CommonUnit.checkLogin(sConnection)) {
			// When the login check fails, only the message, status F and code 000001 are written.
			dealEcifRequest(sCompositeData, sESBTransaction, sConnection);
		} else {
			esbTransactionPut(sESBTransaction, "系统繁忙，请稍后处理", "F", "000001");
		}

		/** 设置输出报文 */
		outCom = sESBTransaction.getResponseCompositeData(null,
				sConnection.conn);

		return outCom;
	}

	/***
	 * put所有的返回信息
	 * 
	 * @param sESBTransaction
	 * @param RET_MSG
	 * @param RET_STATUS
	 * @param RET_CODE
	 */
	public void esbTransactionPut(ESBTransaction sESBTransaction,
			String RET_MSG, String RET_STATUS, String RET_CODE) {
		sESBTransaction.constantsList.put("RET_MSG", RET_MSG);
		sESBTransaction.constantsList.put("RET_STATUS", RET_STATUS);
		sESBTransaction.constantsList.put("RET_CODE", RET_CODE);
	}

	/***
	 * 处理ecif用户合并
	 * 
	 * @param sCompositeData
	 * @param sESBTransaction
	 * @param sConnection
	 * @throws Exception
	 */
	public void dealEcifRequest(CompositeData sCompositeData,
			ESBTransaction sESBTransaction, Transaction sConnection)
			throws Exception {

		String sMainCustomerIDNew = (String) ESBInstance.getValue(
				sCompositeData, "CLIENT_NO");// 合并后客户号
		String sDropCustomerIDNew = (String) ESBInstance.getValue(
				sCompositeData, "CLIENT_NO1");// 被合并的客户号
		String sConsumerSeqNo = (String) ESBInstance.getValue(sCompositeData,
				"CONSUMER_SEQ_NO");// 流水号

		// 空值转为空串
		if (sMainCustomerIDNew == null)
			sMainCustomerIDNew = "";
		if (sDropCustomerIDNew == null)
			sDropCustomerIDNew = "";
		if (sConsumerSeqNo == null)
			sConsumerSeqNo = "";

		// 对参数去空格
		String sNewID = sMainCustomerIDNew.trim();
		String sOldID = sDropCustomerIDNew.trim();

		// An empty incoming number yields "" because getCustomerID builds no query for it.
		sMainCustomerID = getCustomerID(sNewID);
		sDropCustomerID = getCustomerID(sOldID);

		// 客户号为空
		if ("".equals(sMainCustomerID))
			sMainCustomerID = "";
		if ("".equals(sDropCustomerID))
			sDropCustomerID = "";

		try {

			// 参数是否完整
			if ("".equals(sNewID) || "".equals(sOldID)) {
				// A missing number stops all later cases and reports F with code 000001.
				sTemp = false;
				RET_STATUS = "F";
				RET_MSG = "参数传入不完整";
				RET_CODE = "000001";
			}

			// 2个客户数据都不存在
			if (sTemp && ("".equals(sMainCustomerID) && "".equals(sDropCustomerID))) {
				// Neither number is known locally. This is reported as success and nothing is
				// changed.
				sTemp = false;
				RET_MSG = "合并成功<注:无此询问记录,个贷不处理>";
			}

			// 合并后客户不存在 被合并客户存在
			if (sTemp && ("".equals(sMainCustomerID) && !"".equals(sDropCustomerID))) {
				// 将被合并客户的mfcustomerid更新为合并后客户号
				String sSql = "update customer_info set mfcustomerid='" + StringEscapeUtils.escapeSql(sNewID) + "'"
						+ " where customerid ='" + sDropCustomerID + "'";
				// Points the dropped customer at the new number, so later lookups of sNewID
				// resolve to this local customer.
				sConnection.executeSQL(sSql);

				// 插入数据备份表
				sSql = "update customer_info set MFCustomerID = '" + StringEscapeUtils.escapeSql(sOldID)
						+ "' where CustomerID = '" + sDropCustomerID + "'";

				// Stores the inverse statement, which restores sOldID, keyed by the consumer
				// sequence number so the merge can be replayed backwards.
				DelSQl(sConnection, sConsumerSeqNo, sSql);

				sTemp = false;
				RET_MSG = "合并成功<注:只存在被合并的ECIF客户号>";
			}

			// 合并后客户存在 被合并客户不存在
			if (sTemp && (!"".equals(sMainCustomerID) && "".equals(sDropCustomerID))) {
				// Only the surviving customer exists locally, so nothing needs updating.
				sTemp = false;
				RET_MSG = "合并成功<注:被合并的客户个贷不存在>";
			}

			// 2个客户号都存在
			if (sTemp && (!"".equals(sMainCustomerID) && !"".equals(sDropCustomerID))) {
				// 将被合并客户的mfcustomerid更新为合并后客户号
				String sSql = "update customer_info set mfcustomerid='" + StringEscapeUtils.escapeSql(sNewID) + "'"
						+ " where customerid ='" + sDropCustomerID + "'";
				// Same update and backup as the case where only the dropped customer exists. The
				// surviving customer's row is not touched.
				sConnection.executeSQL(sSql);

				// 插入数据备份表
				sSql = "update customer_info set MFCustomerID = '" + StringEscapeUtils.escapeSql(sOldID)
						+ "' where CustomerID = '" + sDropCustomerID + "'";

				DelSQl(sConnection, sConsumerSeqNo, sSql);
				sTemp = false;
				RET_MSG = "合并成功<注:两个客户号都存在>";
			}

		} catch (Exception e) {
			// Any failure in the merge steps is turned into an F response instead of propagating.
			RET_MSG = "个贷系统合并出错";
			RET_STATUS = "F";
			RET_CODE = "000001";
			e.printStackTrace();
		}
		// 返回结果
		esbTransactionPut(sESBTransaction, RET_MSG, RET_STATUS, RET_CODE);
		
	}	

	/***
	 * 根据ECIF客户号获取个贷客户号
	 */
	public String getCustomerID(String sMdmCustomerID) throws Exception {
		Transaction sqlca = null;
		String sCustomerID = "";
		String sSql = "";
		try {
			// The lookup runs on a separate connection from StringTools, which is disconnected in
			// finally whether or not the query succeeds.
			sqlca = StringTools.getSqlca();
			// A null or empty number leaves the SQL empty, so no query runs and "" is returned.
			if (sMdmCustomerID != null && sMdmCustomerID.length() > 0) {
				sSql = "select CustomerID from customer_info where mfcustomerid ='"
						+ StringEscapeUtils.escapeSql(sMdmCustomerID) + "'";
			}
			if (sSql != null && sSql.length() > 0) {
				sCustomerID = sqlca.getString(sSql);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (sqlca != null) {
				sqlca.disConnect();
			}
		}
		return sCustomerID;
	}

	/**
	 * 插入数据备份表
	 * 
	 * @throws Exception
	 */
	public void DelSQl(Transaction sConnection, String sObjectNo, String sSQL)
			throws Exception {
		try {
			String sSerialNo = DBFunction.getSerialNo("DATA_BACKUP",
					"SerialNo", sConnection);
			String sSql = "insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,"
					+ "ObjectType) values(?,?,?,?)";
			// The backup row links the inverse SQL text to the request's sequence number under
			// ObjectType UpdateBECIFCustomer.
			PreparedStatement pstmt = sConnection.conn.prepareStatement(sSql);
			StringReader stringReader = new StringReader(sSQL);

			pstmt.setString(1, sSerialNo);
			pstmt.setString(2, sObjectNo);
			// The SQL text is bound as a character stream of its full length.
			pstmt.setCharacterStream(3, stringReader, sSQL.length());
			pstmt.setString(4, "UpdateBECIFCustomer"); // 更新表

			pstmt.execute();
		} catch (Exception e) {
			throw e;

		}

	}

}
