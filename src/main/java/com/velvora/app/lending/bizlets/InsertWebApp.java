/*
 * Updates a project's status and date fields in the platform database, then copies the project
 * row, a user-to-contract link and the contract's repayment schedule into the P2P database. run
 * reads the project's 30 columns into a list and replaces the P2P copy of that project. It then
 * calls repaymentPlan, which finds the borrower's P2P user by certificate number, fetches a
 * draw-down consult as JSON and sets the sUserID, sLoanID and sContractID fields. run reads those
 * fields for the link and schedule writes. Both connections are committed only after every write;
 * any exception rolls both back and returns "error", otherwise the result is "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.web.service.imp.HandlerClass;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;
import com.velvora.web.service.imp.transclass.transformobject.DrawDown;
import com.velvora.web.service.imp.transclass.transformobject.DrawDownPayMentSchedules;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InsertWebApp extends Bizlet {
	
	/**
	 * These fields are set by repaymentPlan and read by run afterwards; they hold per-call state
	 * for a single run.
	 */
	String sUserID = "";
	String sLoanID = "";
	String sContractID = "";

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 项目信息
		String sStatus = (String) this.getAttribute("Status"); // 项目状态
		String sBeginDate = (String) this.getAttribute("BeginDate"); // 起租日 对应P2P系统ProjectInfo表中的BeginDate字段
		String sBeginTime = (String) this.getAttribute("BeginTime"); // 申请时间 对应P2P系统ProjectInfo表中的BeginTime字段
		String sReciprocalTime = (String) this.getAttribute("ReciprocalTime"); // 发标时间
		String sInvalidDate = (String) this.getAttribute("InvalidDate"); // 失效日 对应P2P系统ProjectInfo表中的InvalidDate字段 
		String sInvalidTime = (String) this.getAttribute("InvalidTime"); // 失效时间
		String sOperateUser = (String) this.getAttribute("OperateUser"); // 经营者ID 对应P2P系统ProjectInfo表中的OperateUser字段
		String sOperateTime = (String) this.getAttribute("OperateTime"); // 推荐时间 对应P2P系统ProjectInfo表中的OperateTime字段
		String sSerialNO = (String) this.getAttribute("SerialNO"); // 项目编号 对应P2P系统ProjectInfo表中的SerialNO字段

		// Nulls become empty strings, so setString writes '' rather than SQL NULL into these
		// columns.
		if (sStatus == null) sStatus = "";
		if (sBeginDate == null) sBeginDate = "";
		if (sBeginTime == null) sBeginTime = "";
		if (sReciprocalTime == null) sReciprocalTime = "";
		if (sInvalidDate == null) sInvalidDate = "";
		if (sInvalidTime == null) sInvalidTime = "";
		if (sOperateUser == null) sOperateUser = "";
		if (sOperateTime == null) sOperateTime = "";
		if (sSerialNO == null) sSerialNO = "";

		String sql = "";

		List<String> list = new ArrayList<String>();
		Connection conn = null;
		Connection p2pConn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			conn = Sqlca.getConnection();
			// With autocommit off, this update can still be rolled back if the P2P sync below
			// throws.
			conn.setAutoCommit(false);

			sql = "update PROJECT_INFO set Status=?,BeginDate=?,BeginTime=?,ReciprocalTime=?,InvalidDate=?,InvalidTime=?,OperateUser=?,OperateTime=? where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sStatus);
			ps.setString(2, sBeginDate);
			ps.setString(3, sBeginTime);
			ps.setString(4, sReciprocalTime);
			ps.setString(5, sInvalidDate);
			ps.setString(6, sInvalidTime);
			ps.setString(7, sOperateUser);
			ps.setString(8, sOperateTime);
			ps.setString(9, sSerialNO);
			ps.executeUpdate();

			// Values are copied to the P2P insert by position, so this column order must match its
			// column list. PaymentMethod here is the output of the database function
			// getPaymentMethod, not the stored column.
			sql = "select SerialNO,ProjectName,LoanTerm,LoanRate,LoanAmount,getPaymentMethod(PaymentMethod) as PaymentMethod,Status,BeginTime,OperateUser,EndTime,EndUser,EndReason,DealTime,ContractID,GranAntee,TradeFee,RateDate,ProjectDes,OperateTime,Remark,Operate,LockFlag,BeginDate,EndDate,InvalidDate,InvalidTime,ReciprocalTime,TopRecordTime,LoanPurpose,GranantorName"
					+ " from PROJECT_INFO where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sSerialNO);
			rs = ps.executeQuery();

			// Each matching row appends 30 values. With no matching project the list stays empty,
			// the sync throws, and both connections are rolled back with the result "error".
			while (rs.next()) {
				for (int i = 1; i <= 30; i++) {
					list.add(rs.getString(i));
				}
			}

			// 向P2P系统同步数据
			p2pConn = ConnectionUtil.getInstance().getP2PConnection();

			// Deleting before inserting replaces any earlier P2P copy, so rerunning for the same
			// SerialNO still leaves one row.
			sql = "delete from PROJECT_INFO where SerialNO=?";
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sSerialNO);
			ps.executeUpdate();

			sql = "insert into PROJECT_INFO(SerialNO,ProjectName,LoanTerm,LoanRate,LoanAmount,PaymentMethod,Status,BeginTime,OperateUser,EndTime,EndUser,EndReason,DealTime,ContractID,GranAntee,TradeFee,RateDate,ProjectDes,OperateTime,Remark,Operate,LockFlag,BeginDate,EndDate,InvalidDate,InvalidTime,ReciprocalTime,TopRecordTime,LoanPurpose,GranantorName)"
					+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = p2pConn.prepareStatement(sql);
			// Parameter i takes list element i-1, so list index 13 (read just below) is the 14th
			// column, ContractID.
			for (int i = 1; i <= list.size(); i++) {
				ps.setString(i, list.get(i - 1));
			}
			ps.executeUpdate();

			// 推送该合同下的还款计划至私贷系统
			// list.get(13): 合同编号
			List<DrawDownPayMentSchedules> dpl = repaymentPlan(conn, list.get(13), p2pConn);

			// 建立User_Contract关系表
			sql = "delete from User_Contract where UserID=? and ContractID=? and RelativeType=?";
			// sUserID and sContractID were set by the repaymentPlan call above, so that call must
			// come first. Delete-then-insert keeps one link row per user, contract and type "001".
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sUserID);
			ps.setString(2, sContractID);
			ps.setString(3, "001");	//贷款合同
			ps.executeUpdate();

			sql = "insert into User_Contract(UserID,ContractID,RelativeType,ContractNO,InputTime,UpdateTime) values (?,?,?,?,?,?)";
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sUserID);
			ps.setString(2, sContractID);
			ps.setString(3, "001");	//贷款合同
			ps.setString(4, sContractID);
			ps.setString(5, StringFunction.getToday());
			ps.setString(6, StringFunction.getToday());
			ps.executeUpdate();

			// This clears the loan's earlier schedule rows. For example, sLoanID "L1" gives the
			// pattern "L1%", and only matching SerialNOs longer than 16 characters are removed.
			sql = "delete from Payment_Schedule where SerialNO like ? and length(SerialNO)>16";
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sLoanID + "%");
			ps.executeUpdate();

			sql = "insert into Payment_Schedule(ObjectNO,SeqID,PayDate,PayCorpusamt,PayInteamt,PayFeeAmt2,PayFeeAmt1,CorpusBalance,SerialNO,objecttype) values(?,?,?,?,?,?,?,?,?,'Project')";
			ps = p2pConn.prepareStatement(sql);

			// One row is written per instalment, keyed by sLoanID followed by the instalment's
			// SeqID; loan "L1" with SeqID "3" gets SerialNO "L13".
			for (DrawDownPayMentSchedules dps : dpl) {
				ps.setString(1, sLoanID);
				ps.setString(2, dps.getsSeqID());
				ps.setString(3, dps.getsPayDate());
				ps.setString(4, dps.getdCorpusAmt());
				ps.setString(5, dps.getdInteAmt());
				ps.setString(6, dps.getdPlantServiceFeeAmt());
				ps.setString(7, dps.getdGuaFee());
				ps.setString(8, dps.getdCorpusBalance());
				ps.setString(9, sLoanID + dps.getsSeqID());
				ps.executeUpdate();
			}
			// These commits are reached only after every write above has succeeded; an exception
			// anywhere earlier goes to the catch, which rolls back both connections.
			conn.commit();
			p2pConn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null)
				conn.rollback();
			if (p2pConn != null)
				p2pConn.rollback();
			return "error";
		} finally {
			if (ps != null)
				ps.close();
			if (p2pConn != null)
				p2pConn.close();
			if (conn != null)
				conn.close();
			if(rs!=null)
				rs.close();
		}
		return "true";
	}

	/**
	 * 获得还款计划列表
	 * 
	 * @param conn
	 *            平台连接
	 * @param sContractSerialNo
	 *            合同编号
	 * @param p2pConn
	 *            私贷连接
	 * @return DrawDownPayMentSchedules 还款计划列表
	 * @throws Exception 
	 */
	public List<DrawDownPayMentSchedules> repaymentPlan(Connection conn,
			String sContractSerialNo, Connection p2pConn) throws Exception {
		
		String sql = "";
		String sCertID = "";
		String sCertType = "";
		// Clearing the field first means a borrower with no P2P account passes an empty user ID to
		// the handler, not one left over from an earlier call.
		sUserID = "";

		{
			sql = "select CertID from Customer_Info where CustomerID=(select CustomerID from Business_Contract where SerialNO=?)";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, sContractSerialNo);
			ResultSet rs = ps.executeQuery();

			// If several rows match, the last value read wins; with none, sCertID stays empty.
			while (rs.next()) {
				sCertID = rs.getString("CertID");
			}

			// The P2P user is found by matching the borrower's certificate number against DocID.
			sql = "select UserID from User_Authentication where DocID=?";
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sCertID);

			rs = ps.executeQuery();
			while (rs.next()) {
				sUserID = rs.getString("UserID");
			}
			rs.close();
			ps.close();
		}
		
		//参数初始化
		HandlerClass handlerclass = (HandlerClass) Class.forName("com.velvora.web.service.imp.transclass.DrawDownTransaction").newInstance();
		ObjectManager manager = ObjectManager.createObjectmanager(conn);
		String sJsonString = "";

		try {
			System.out.println("测试开始位置");
			P2PRequstObject p2pobject = new P2PRequstObject();
			
			sJsonString =  (String) handlerclass.run(
					"DrawDownConsult",
					"",
					StringFunction.getToday(),
					sContractSerialNo,
					sUserID,//私贷的userid
					0d,
					"",
					"com.velvora.web.service.imp.transclass.transformtojson.DrawDownJSONObject", 
					p2pobject, 
					manager,
					conn);
			System.out.println("sJsonString:"+sJsonString);
			// A result of four characters or fewer raises an exception that the catch only prints,
			// so execution goes on to parse whatever string was returned.
			if(sJsonString.length()<=4){
				throw new Exception("cuowu");}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The manager is closed whether or not the handler call succeeded.
			manager.close();
		}
		
		//将json字符串转换成bean对象并返回
		DrawDown d = new Gson().fromJson(sJsonString, DrawDown.class);
		List<DrawDownPayMentSchedules>listM = d.getlDrawDownPayMentSchedules();
		// These two fields feed run's User_Contract and Payment_Schedule writes.
		sLoanID = d.getsLoanSerialNo();
		sContractID = d.getsContractSerialNo();
		return listM;
	}
}
