/*
 * Opens a loan transaction (such as a fee waiver) and starts approval flow TA0010 for it. The
 * steps are: read the document type for the transaction code, refuse if an unposted transaction
 * exists on the current deduct date, then work out a waivable amount from the loan status. The
 * transaction and its optional document, carrying that amount, are built through
 * TransactionTemplete and written by ObjectManager. FlowInit then records Flow_Object and the
 * first Flow_Task. Depending on FlowInit's code, the ObjectManager work is committed or rolled
 * back.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.util.HashMap;

/**
 * 交易类初始化流程
 * 
 *
 */
public class InitializeTransFlow extends Bizlet {
	/**
	 * On success the result has the form 4@taskSerial@transSerialNo@BASerialNo. For FlowInit codes
	 * 1 to 3 the status part is an error text and BASerialNo is empty. A pending transaction, or a
	 * zero amount on code 2022, returns only a message.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sTransCode = DataConvert.toString((String)this.getAttribute("TranCode")); //交易码
		String sLoanSerialNo = DataConvert.toString((String)this.getAttribute("LoanSerialNo")); //借据号
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType")); //交易类型
		String sLoanStatus = DataConvert.toString((String)this.getAttribute("LoanStatus")); //贷款状态
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID")); //用户编号
		
		String sSql = "";
		ASResultSet rs = null;
		String documentType = "";//单据类型
		String deductDate = SystemConfig.getBusinessDate();//交易日期，取业务日期
		String sReturn = ""; //返回状态信息
		String sBASerialNo = ""; //申请编号
		double dReleaseFee = 0.0d; //免除金额
		int iCount = 0;
		
		//获取用户信息
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		
		//根据交易标示码检索交易参数配置
		sSql ="Select ItemName,Attribute1 From Code_Library "
			+"Where CodeNo = 'T_Transaction_Def' and ItemNo = :ItemNo";
		// A missing transaction code throws after the statement is closed. Only the first row's
		// Attribute1 is used.
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("ItemNo", sTransCode));
		if(rs.next()){
			documentType = DataConvert.toString(rs.getString("Attribute1"));  //单据类型
		}
		else{
			rs.getStatement().close();
			throw new Exception("交易配置信息不完整！");
		}
		rs.getStatement().close();

		//检验该笔交易是否已经存在未记账的交易
		sSql = "Select Count(1) From Acct_Transaction a where a.TransStatus = '0' and a.TransDate = (Select CurDeductDate From Ploan_Setup) "
			+ "And a.RelativeSerialno = :RelativeSerialNo";
		// Any transaction for this loan with status '0' dated on the current deduct date blocks
		// the request before any amount is computed.
		iCount = DataConvert.toInt(Sqlca.getString(new SqlObject(sSql).setParameter("RelativeSerialNo", sLoanSerialNo)));
		if(iCount > 0){
			sReturn = "该贷款已经存在一笔还未记账的交易!";
			return sReturn;
		}
		
		// Status 91 reads the unpaid credere, fee and overdue fine from Acct_Recovery_Loss. For
		// example, paid-due values of 100-40, 30-30 and 10-0 give 60+0+10=70. Any other status
		// outside 91, 0 and 1 leaves the amount at 0.
		if("91".equals(sLoanStatus)){
			sSql = " Select a.PayCredere - a.ActualCredere + a.PayFeeAmt1 - a.ActualPayFeeAmt1 + a.PayOverdueFine - a.ActualOverdueFine "+ 
					" From  Acct_Recovery_Loss a "+
					"Where a.SerialNo = :SerialNo";
			dReleaseFee = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("SerialNo", sLoanSerialNo)));
		}else if("0".equals(sLoanStatus)){
			// Status 0 sums the unpaid fee across all schedule rows due on or before the current
			// deduct date.
			sSql = "Select Sum(aps.PayFeeAmt1 - aps.ActualPayFeeAmt1) "+
					" From  Acct_Payment_Schedule aps "+
					" Where aps.PayDate <= (Select CurDeductDate From Ploan_Setup p) "+
					"And aps.ObjectNo = :ObjectNo ";
			dReleaseFee = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("ObjectNo", sLoanSerialNo)));
		}else if("1".equals(sLoanStatus)){
			// Status 1 keeps only rows with status '020' due by the deduct date. They are ordered
			// by SeqId inside the subquery, so rownum<=3 takes the three earliest periods.
			sSql = "Select Sum(PayFeeAmt1 - ActualPayFeeAmt1) From (Select aps.PayFeeAmt1,aps.ActualPayFeeAmt1,SeqId,aps.Status From Acct_Payment_Schedule aps"+
					" Where aps.PayDate <= (Select CurDeductDate From Ploan_Setup p)" +
					" and aps.ObjectNo = :ObjectNo"+
					" and aps.Status = '020'"+
					" order by SeqId asc) where rownum <=3 ";
			dReleaseFee = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("ObjectNo", sLoanSerialNo)));
		}
		
		//费用免除：免除金额小于等于0时不允许申请
		if("2022".equals(sTransCode)){
			if(dReleaseFee <= 0){
				sReturn = "免除金额小于等于0，无法申请费用免除!";
				return sReturn;
			}
		}
		
		BusinessObject repaydocument = null;
		if(!"".equals(documentType)){
			//创建单据对象
			repaydocument = BusinessObject.createBusinessobject(documentType);
			//设置单据属性
			repaydocument.setAttribute("RelativeSerialNo", sLoanSerialNo); //记账对象编号
			//还款金额
			repaydocument.setAttribute("PayAmt", dReleaseFee);
			//还款类型
			repaydocument.setAttribute("paytype", "8");
			//还款币种
			repaydocument.setAttribute("currency", "01");
			repaydocument.setObjectstatus("insert");
			//后续交易中根据单据类型判断生成单据和交易间的关联关系
			repaydocument.setAttribute("DocumentType", documentType);
		}
		
		//创建ObjectManager
		ObjectManager objectManager = ObjectManager.createObjectmanager(Sqlca.getConnection());
		//生成交易对象
		BusinessObject transaction = TransactionTemplete.createTransaction(sTransCode, repaydocument);
		
		//设置交易日期
		transaction.setAttribute("TransDate", deductDate);
		//设置交易关联记账对象,
		transaction.setAttribute("RelativeSerialNo", sLoanSerialNo);
		// Related objects are registered first, and updateDB assigns the transaction id read
		// below.
		objectManager.setObjects(transaction.getRelativeObjects());
		//提交至DB
		objectManager.setInsertObject(transaction);
		objectManager.updateDB();
		
		//业务流程发起参数
		String sTransSerialNo = transaction.getId().getObjectNo(); //交易标识号
		HashMap<String,String> ParaMap = new HashMap<String,String>();
		ParaMap.put("ObjectNo", sTransSerialNo);
		ParaMap.put("ObjectType", sObjectType);
		ParaMap.put("ApplyType", sObjectType);  
		// The new transaction id is the flow's ObjectNo, and ApplyType copies ObjectType.
		ParaMap.put("FlowNo", "TA0010");
		
		//初始化业务流程
		sReturn = FlowInit(ParaMap,Sqlca,User);
		//提交事务至数据库
		if("1".equals(sReturn)){
			objectManager.rollback();
			sReturn = "流程配置不存在!";
		}else if("2".equals(sReturn)){
			//业务已经初始化流程
			objectManager.rollback(); 
			sReturn = "该笔业务已经初始化流程!";
		}else if("3".equals(sReturn)){
			objectManager.rollback(); 
			sReturn = "流程配置详情不存在!";
		}else{
			objectManager.commit();
			sReturn = "4@"+sReturn;
			
			// BASerialNo is fetched from Acct_Loan only on the success path.
			sSql ="Select BASerialNo From Acct_Loan Where SerialNo = :SerialNo";
			sBASerialNo = DataConvert.toString(Sqlca.getString(new SqlObject(sSql).setParameter("SerialNo", sLoanSerialNo)));
		}
		return sReturn+"@"+sTransSerialNo+"@"+sBASerialNo;
	}
	
	/**
	 * Returns "1" when the flow is missing from Flow_Catalog and "2" when the initial-phase task
	 * already exists for this object. Returns "3" when the phase is missing from Flow_Model.
	 * Otherwise it returns the new Flow_Task serial after inserting the Flow_Object and Flow_Task
	 * rows. An empty InitPhase or PhaseType throws.
	 */
	public String FlowInit(HashMap<String,String> ParaMap,Transaction Sqlca,ASUser User) throws Exception{
		String sObjectNo = ParaMap.get("ObjectNo");
		String sObjectType = ParaMap.get("ObjectType");
		String sApplyType = ParaMap.get("ApplyType");
		String sFlowNo = ParaMap.get("FlowNo");

		String sUserID = User.getUserID();
		String sOrgID = User.getOrgID();
		String sUserName = User.getUserName();
		// This is an SQL function call rather than a value. Each insert therefore binds OrgNameID
		// to the user's org in addition to OrgID.
		String sOrgName = "GetOrgName(:OrgNameID)";
		
		String sSql = ""; //--存放sql语句
		ASResultSet rs = null;
		try{
			String sFlowName = ""; //--业务流程名称
			String sPhaseNo = ""; //--阶段编号
			String sPhaseName = ""; //--阶段名称
			String sPhaseType = ""; //--阶段类型
			int iCount = 0;
			String curDate = StringFunction.getToday();
			sSql = "Select FlowName,InitPhase From Flow_Catalog Where FlowNo = :FlowNo";
			rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("FlowNo", sFlowNo));
			if(rs.next()){
				sFlowName = DataConvert.toString(rs.getString("FlowName"));
				sPhaseNo = DataConvert.toString(rs.getString("InitPhase"));
			}else{
				rs.getStatement().close();
				return "1";//流程配置不存在
			}
			rs.getStatement().close();
			if("".equals(sPhaseNo)){
				throw new Exception(sFlowName+"未定义初始阶段！");
			}

			//判断该笔业务是否已经初始化业务流程
			sSql = "Select Count(1) From Flow_Task Where ObjectNo = :ObjectNo"
			+" And ObjectType = :ObjectType and PhaseNo = :PhaseNo";
			// The duplicate check matches on object number, object type and initial phase
			// together.
			iCount = DataConvert.toInt(Sqlca.getString(new SqlObject(sSql)
					.setParameter("ObjectNo", sObjectNo)
					.setParameter("ObjectType", sObjectType)
					.setParameter("PhaseNo", sPhaseNo)));
			
			if(iCount > 0){
				return "2"; //业务已经初始化流程
			}
			
			//获取阶段信息
	 		sSql = 	"Select PhaseName,PhaseType From Flow_Model "+
	 				"Where FlowNo = :FlowNo And PhaseNo = :PhaseNo ";
	 		rs = Sqlca.getASResultSet(new SqlObject(sSql)
	 				.setParameter("FlowNo", sFlowNo)
	 				.setParameter("PhaseNo", sPhaseNo));
	 		// Only the first Flow_Model row is used. Its statement is closed on both paths before
	 		// returning or continuing.
	 		if(rs.next()){
				sPhaseName = DataConvert.toString(rs.getString("PhaseName"));
				sPhaseType = DataConvert.toString(rs.getString("PhaseType"));
	 		}else{
	 			//未获取到相应的阶段
	 			rs.getStatement().close();
	 			return "3";//流程配置详情不存在
	 		}
			
	 		rs.getStatement().close();

	 		if("".equals(sPhaseType)){
	 			throw new Exception(sFlowName+"-"+sPhaseName+"未定义阶段类型！");
	 		}
			 	
			
		   	//登记流程对象信息
		   	sSql =  " Insert Into Flow_Object(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,InputUser,InputTime,UpdateUser,UpdateTime)  "+
					"Values(:ObjectType,:ObjectNo,:PhaseType,:ApplyType,:FlowNo, "+
					" :FlowName,"+		
					":PhaseNo,:PhaseName,:OrgID,"+sOrgName+",:UserID, "+
					" :UserName,:InputDate,:InputUser,:InputTime,:UpdateUser,:UpdateTime) ";
		   	Sqlca.executeSQL(new SqlObject(sSql)
		   			.setParameter("ObjectType", sObjectType)
		   			.setParameter("ObjectNo", sObjectNo)
		   			.setParameter("PhaseType", sPhaseType)
		   			.setParameter("ApplyType", sApplyType)
		   			.setParameter("FlowNo", sFlowNo)
		   			.setParameter("FlowName", sFlowName)
		   			.setParameter("PhaseNo", sPhaseNo)
		   			.setParameter("PhaseName", sPhaseName)
		   			.setParameter("OrgID", sOrgID)
		   			.setParameter("OrgNameID", sOrgID)
		   			.setParameter("UserID", sUserID)
		   			.setParameter("UserName", sUserName)
		   			.setParameter("InputDate", curDate)
		   			.setParameter("InputUser", sUserID)
		   			.setParameter("InputTime", curDate)
		   			.setParameter("UpdateUser", sUserID)
		   			.setParameter("UpdateTime", curDate));
			
			//-- 生成流程起始阶段任务
			
		 	//-- 先生成任务流水号 
			String sFTSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", "RL", Sqlca);
			sSql =  " Insert Into Flow_Task(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
					" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
					" Values(:SerialNo,:ObjectType,:ObjectNo,:PhaseType,:ApplyType, "+
					" :FlowNo,:FlowName,"+
					":PhaseNo,:PhaseName,:OrgID,:UserID, "+
					" :UserName,"+sOrgName+",:BegInTime )";
			Sqlca.executeSQL(new SqlObject(sSql)
					.setParameter("SerialNo", sFTSerialNo)
					.setParameter("ObjectType", sObjectType)
					.setParameter("ObjectNo", sObjectNo)
					.setParameter("PhaseType", sPhaseType)
					.setParameter("ApplyType", sApplyType)
					.setParameter("FlowNo", sFlowNo)
					.setParameter("FlowName", sFlowName)
					.setParameter("PhaseNo", sPhaseNo)
					.setParameter("PhaseName", sPhaseName)
					.setParameter("OrgID", sOrgID)
					.setParameter("UserID", sUserID)
					.setParameter("UserName", sUserName)
					.setParameter("OrgNameID", sOrgID)
					.setParameter("BegInTime", curDate+" "+StringFunction.getNow()));
			
			return sFTSerialNo;
		}catch(Exception e){
			// All failures, including missing phase data, are rethrown under one message with the
			// original cause attached.
			throw new Exception("初始化业务流程异常",e);
		}
	}
}
