/*
 * Copies an approved small-business loan application into a new contract, then builds and posts
 * its disbursement (putout), all through the one Transaction passed to run. The steps run in this
 * order: close the application's open flow tasks; copy the application into business_contract;
 * duplicate its attached records and guaranty contracts; write the putout and transfer-account
 * rows; post the putout through SWLoanAccountWrite. Most table copies are driven by column
 * mappings in data_copy, and #Name# placeholders in the generated SQL are filled from a constant
 * table built from the application and its analyst_info row. Commits happen at several points, so
 * the contract and putout rows persist even when posting fails. On success the putout flow is
 * recorded as approved, SMS notices go out and sendInterBank submits inter-bank transfers; on
 * failure or exception the putout is routed to a review phase.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.SWLoanAccountWrite;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.CompositeData;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * 小微业务申请拷贝至合同及出账，并发送出账交易
 * 
 */
public class DataCopyApplytoContracBySWXYD extends Bizlet {
	/**
	 * Only these seven JDBC types count as numeric, so copied values of these types are written
	 * unquoted. INTEGER, TINYINT and every other type go through the quoted string branch.
	 */
	private static boolean isNumeric(int type) {
		if (type == Types.BIGINT || type == Types.SMALLINT || type == Types.DECIMAL || type == Types.NUMERIC
				|| type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Doubles single quotes so a value can sit inside a '...' SQL literal, e.g. O'Neil becomes
	 * O''Neil. Null is returned as null, which string concatenation then renders as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reads ApplySerialNo, UserID and FinalPhaseNo from the bizlet attributes and always returns
	 * "1". If no Business_Apply row matches, nothing is written and only the result set is closed.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// 获取流水号
		String sApplySerialNo = (String) this.getAttribute("ApplySerialNo"); // 业务申请流水号
		String sUserID = (String)this.getAttribute("UserID"); // 用户编号

		String sFinalPhaseNo = (String) this.getAttribute("FinalPhaseNo"); // 最终审批结论编号
		// This deduct date is the #DeductDate# placeholder, the InputDate of the putout flow and
		// the date part of deductDate.
		String sCurendDeductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");

		// 声明变量
		int iBusinessTerm = 0;
		int iLoanTerm = 0; // 贷款期限
		String sOldApplyFlowNo = "";
		String sOldApplyPhaseNo = "";
		String sObjectType = "SWCreditApply"; 
		String sFlowNo = "";
		String sContractObjectType = "SWContractApply";
		String sContractFlowNo = "";
		String sRateFloatType = "0";//利率浮动方式  0：百分比,1:固定值
		String sRateFloat = null;
		ASResultSet rs = null;
		String sBaseRate = "";// 基准利率
		String sOrgID = ""; // 经营机构编号
		String sBusinessPurpose = "";
		String sManagerUserID = ""; // 经营客户经理 
		String sCustomerName = "";//客户名称
		
		String sAccountNo = "";//出账帐户流水号
		
		
		String sFlowObject = "";//
		
		// 审批表中数据
		ScriptObject analystInfo = null;
		// The approved sum, rate ratio, repayment term, ahead ratio, rate float and ANALYSPARFIANL
		// attributes of this analyst_info row feed the placeholder table below.
		analystInfo = InitMemoryUnit.creditASValuePool(Sqlca," select * from analyst_info where objectNo = '"+escapeLiteral(sApplySerialNo)+"' and ObjectType = '"+sObjectType+"'", false);
		
		// The Purpose column read below is the value returned by getitemname('XW_Purpose', ...).
		// It is joined with the customer name to form #Remark#.
		String sSql = " select ba.*,getitemname('XW_Purpose',ba.Purpose) as Purpose from Business_Apply ba where ba.SerialNo = '"
				+ escapeLiteral(sApplySerialNo) + "'";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			iLoanTerm = rs.getInt("LoanTerm");
			sOrgID = DataConvert.toString(rs.getString("OperateOrgID"));
			sManagerUserID = DataConvert.toString(rs.getString("OperateuserID"));
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
			sBusinessPurpose = DataConvert.toString(rs.getString("Purpose"));
			// 业务申请信息
			sBaseRate = String.valueOf(InterestRateConfig
					.getBaseRateVaue("010", iLoanTerm));
			// 合同编号
			String sContractNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SERIALNO", Sqlca);
			// Together with sContractNo, these serial numbers are drawn before any insert, so
			// every placeholder and every later flow record refers to the same keys.
			String sPutoutSerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", Sqlca);
			// This task serial is used only by the FLOW_TASK insert in whichever posting branch
			// runs.
			String flowTaskSNO = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);
			 //出账帐户
			  sAccountNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SERIALNO",	Sqlca);
			// 表复制内的约束
			String sConstraint = " where SerialNo = '" + escapeLiteral(sApplySerialNo) + "' ";
			
			// Each pair maps a #Name# token in the generated SQL to its value for
			// CopyUnit.pretreatConstant. #FINALAPPROVEPHASENO# appears twice with the same value.
			// #BusinessSum# and #TransSum# both come from CHECKBUSINESSSUM.
			String sConstant[][] = {{"#BCSerialNo#",sContractNo}, // 合同编号
					{"#BPSerialNo#", sPutoutSerialNo}, // 出账流水号
					
					{"#DeductDate#", sCurendDeductDate}, // 交易日期
					{"#OrgID#", sOrgID}, // 经营机构
					{"#BaseRate#", sBaseRate}, // 基准利率
					{"#BusinessSum#",DataConvert.toString((String)analystInfo.getAttribute("CHECKBUSINESSSUM"))},// 审批金额
					{"#ExecuteRate#",DataConvert.toString((String)analystInfo.getAttribute("RATERATIO"))},		// 执行利率比例
					{"#LoanTerm#", DataConvert.toString((String)analystInfo.getAttribute("BUDGETRETURNTERM"))},// 还款期次
					{"#SWAHEADPAYDEFAULTITEMSCRIPT#", DataConvert.toString((String)analystInfo.getAttribute("AHEADRATIO"))}, // 提前还款比例
					{"#FINALAPPROVEPHASENO#", sFinalPhaseNo},
					{"#PASerialNo#",sAccountNo},
					{"#FINALAPPROVEPHASENO#",sFinalPhaseNo},
					{"#RateFloat#",DataConvert.toString((String)analystInfo.getAttribute("RATEFLOAT"))},
					{"#TransSum#",DataConvert.toString((String)analystInfo.getAttribute("CHECKBUSINESSSUM"))},
					{"#Remark#",sCustomerName+"-"+sBusinessPurpose},
					{"#CustomerName#",sCustomerName},
					{"#AnalysPar#",DataConvert.toString((String)analystInfo.getAttribute("ANALYSPARFIANL"))}
					
			};
			// 1.在途申请中止
		    sSql =  " update Flow_Task set EndTime = '"+DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")+"' where OBJECTTYPE = '"
				+ sObjectType + "' and ObjectNo = '" + escapeLiteral(sApplySerialNo)	+ "' and EndTime is null";
			// Stamps the current time as EndTime on every still-open Flow_Task of the credit
			// application, so it shows no pending tasks once the contract exists.
			System.out.println("------------------------------开始关闭原来申请FLOW_TASK----------------------------------------------");
			
			Sqlca.executeSQL(sSql);
			
			System.out.println("------------------------------结束关闭FLOW_TASK----------------------------------------------");

			// 2.合同信息（business_contract）
			System.out.println("------------------------------开始拷贝合同信息----------------------------------------------");
			// Each data_copy row under BA_BC_SW pairs a target column (DataTo) with a source
			// expression (DataFrom). formatInsert turns them into an insert into business_contract
			// selected from Business_Apply and limited by sConstraint. pretreatConstant then fills
			// the placeholders; the filled SQL is built once for the log and again for execution.
			String[][] copys = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC_SW' and IsInUse = '1'");
			sSql = CopyUnit.formatInsert(copys, "Business_Apply", "business_contract", sConstraint);
			System.out.println("执行合同：" + CopyUnit.pretreatConstant(sSql, sConstant));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sConstant));
			
			System.out.println("------------------------------结束拷贝合同信息----------------------------------------------");
			// 3.随申请信息（business_applicant,business_ind_rela,customer_work,customer_finance,customer_relative）
			// 信息来自申请，改挂到合同下
			System.out.println("------------------------------开始拷贝随申请信息----------------------------------------------");
			// Each pair is a table name and its label. The application's rows in these tables are
			// duplicated, not moved, and each copy is re-keyed to the new contract.
			String sTableName[][] = { {"BUSINESS_APPLICANT","共同借款人信息"}, {"BUSINESS_IND_RELA","紧急联系人信息"}, 
					{"CUSTOMER_WORK","工作信息"},{"CUSTOMER_FINANCE","财务综合信息"},{"CUSTOMER_RELATIVE","随申请信息"} };
			for (int i = 0; i < sTableName.length; i++) {
				// The table name comes only from the fixed list above.
				ASResultSet rs1 = Sqlca.getASResultSet(" select * from "
						+ sTableName[i][0] + " where ObjectType = '" + sObjectType + "' and ObjectNo = '" + escapeLiteral(sApplySerialNo) + "' ");
				// Column names and their order come from this result set's metadata, so each
				// insert lists every column of the table in select * order.
				int columnCount = rs1.getColumnCount();
				while (rs1.next()) {
					sSql = " insert into " + sTableName[i][0] + " (";
					for (int j = 1; j <= columnCount; j++) {
						sSql += rs1.getColumnName(j) + ",";
					}
					sSql = sSql.substring(0, sSql.length() - 1);
					sSql += ") values(";
					for (int j = 1; j <= columnCount; j++) {
						String sValue = rs1.getString(j);
						// A numeric column is appended unquoted, and a null value is written as 0,
						// so a null amount becomes zero in the copy.
						if (isNumeric(rs1.getColumnType(j))) {
							if (sValue == null)
								sValue = "0";
							
								sSql += sValue;
						} else {
							// A null text value becomes the empty literal ''.
							if (sValue == null)
								sValue = "";
							// 赋值新流水号
							if (rs1.getColumnName(j).equalsIgnoreCase("SerialNo")) {	
								// The SerialNo, ObjectNo and ObjectType overrides apply only to
								// non-numeric columns. A fresh serial number per copied row keeps
								// each copy's key distinct from its source row.
								sValue = DBFunction.getSerialNo(sTableName[i][0], "SerialNo", Sqlca);
								
							}
							// 赋值合同流水号（ObjectNo）
							if (rs1.getColumnName(j).equalsIgnoreCase("ObjectNo")) {
								// Example: a BUSINESS_IND_RELA row with ObjectType SWCreditApply
								// and ObjectNo equal to the application serial is inserted with
								// ObjectType SWContractApply and the new contract number. All its
								// other text columns are unchanged.
								sValue = sContractNo;
								
							}
							// 赋值合同对象类型（ObjectType）
							if (rs1.getColumnName(j).equalsIgnoreCase("ObjectType")) {
								sValue = sContractObjectType;
								
							}
							sSql += "'" + sValue.replace("'", "''") + "'";
						}
						sSql += ",";
					}

					sSql = sSql.substring(0, sSql.length() - 1);
					sSql += ")";
					Sqlca.executeSQL(sSql);

				}
				// Closes this table's statement before the next table is queried.
				rs1.getStatement().close();
			}
			System.out.println("------------------------------结束拷贝随申请信息----------------------------------------------");
			// 担保合同（Guaranty_contract）及联动（CONTRACT_RELATIVE,GUARANTY_RELATIVE）
			ASResultSet rs3 = Sqlca.getASResultSet(" select GC.* from GUARANTY_CONTRACT GC "
									+ "where exists (select AR.ObjectNo from APPLY_RELATIVE AR " + " where AR.SerialNo = '"
									+ escapeLiteral(sApplySerialNo) + "' and AR.ObjectType='GuarantyContract' and AR.ObjectNo = GC.SerialNo) "
									// 只取状态为010的担保合同
									+ " and GC.ContractStatus = '010' ");
			// The query above selects GUARANTY_CONTRACT rows in status 010 that APPLY_RELATIVE
			// links to the application under ObjectType GuarantyContract. The positional insert
			// below depends on this column count and order.
			int GCColumnCount = rs3.getColumnCount();
			while (rs3.next()) {
				// 复制担保合同信息
				// 生成新的担保合同流水号
				String sGNewContractNo = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SerialNo", Sqlca);
				// The insert has no column list. The new serial number fills column 1 and columns
				// 2..n are copied in select GC.* order, so the copy lines up only while SerialNo
				// is the table's first column.
				sSql = " insert into GUARANTY_CONTRACT values('" + sGNewContractNo + "'";
				for (int j = 2; j <= GCColumnCount; j++) {
					String sValue = rs3.getString(j);
					if (isNumeric(rs3.getColumnType(j))) {
						if (sValue == null)
							sValue = "0";
						
						sSql += "," + sValue;
					} else {
						if (sValue == null)
							sValue = "";
						// Text values are quote-escaped the same way as the attached-record
						// copies; numeric nulls again become 0.
						sSql += ",'" + sValue.replace("'", "''") + "'";
					}
				}
				
				sSql += ")";
				Sqlca.executeSQL(sSql);
				// 建立合同与担保合同联系(写入Contract_relative表)
				sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  values('"
						+ sContractNo
						+ "','GuarantyContract','"
						+ sGNewContractNo + "')";
				// Links the new contract to the new guaranty contract copy, with the contract
				// number stored in SerialNo.
				Sqlca.executeSQL(sSql);
				// 建立合同对应担保合同与担保品的关系(写入GUARANTY_RELATIVE表)
				ASResultSet rs4 = Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE " + " where ObjectType = '" + sObjectType + "' "
						 + " and ObjectNo = '"+escapeLiteral(sApplySerialNo)+"' "
						// 老的担保合同流水号
						 + " and ContractNo = '"+rs3.getString("SerialNo")+"'");
						
				// Collateral links are found under the application and the old guaranty contract
				// number from rs3. Each is re-inserted under SWContractApply, the new contract and
				// the new guaranty contract, with Channel set to Copy.
				while (rs4.next()) {
					sSql = " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)  values('"
							+ sContractObjectType + "','" + sContractNo + "','" + sGNewContractNo + "', "
							+ " '" + rs4.getString("GuarantyID") + "','Copy','" + rs4.getString("Status") + "','" + rs4.getString("Type") + "') ";
					Sqlca.executeSQL(sSql);
				}
				rs4.getStatement().close();
			}
			rs3.getStatement().close();
			// 其他关联信息传递至合同阶段
			sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '"+sContractNo+"',ObjectType,ObjectNo from APPLY_RELATIVE"+
					" where SerialNo = '"+escapeLiteral(sApplySerialNo)+"' and ObjectType <> 'GuarantyContract' ";
			// Copies every remaining APPLY_RELATIVE link except guaranty contracts to
			// CONTRACT_RELATIVE under the new contract. The guaranty links were written above with
			// the new guaranty serials instead of the originals.
			Sqlca.executeSQL(sSql);

			System.out.println("------------------------------开始生成出账信息----------------------------------------------");
			// 生成出账信息
			String[][] copys2 = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BP_SW' and IsInUse = '1'");
			// Same data_copy pattern, using the BA_BP_SW mappings to insert into business_putout
			// with the same placeholder table.
			sSql = CopyUnit.formatInsert(copys2, "Business_Apply", "business_putout", sConstraint);
			System.out.println("执行出账：" + CopyUnit.pretreatConstant(sSql, sConstant));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sConstant));
			System.out.println("------------------------------结束生成出账信息----------------------------------------------");
			System.out.println("------------------------------开始生成转账信息----------------------------------------------");
			// 生成转账交易信息
			String[][] copys3 = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_PAC' and IsInUse = '1'");
			// The extra condition creates a putout_account row only when PayMentCardID differs
			// from GatheringCardID. When the two cards are equal, this step inserts nothing.
			sSql = CopyUnit.formatInsert(copys3, "business_apply", "putout_account", sConstraint+"  and PayMentCardID <> GatheringCardID");
			System.out.println("生成转账信息：" + CopyUnit.pretreatConstant(sSql, sConstant));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sConstant));
			
			System.out.println("------------------------------结束生成转账信息----------------------------------------------");
			// 建立合同的印章任务
			try{
				// Creates the contract's stamp task with item 020. The commit after it persists
				// all the work so far. Any exception here is printed and swallowed, so a stamping
				// failure does not stop posting; in that case the commit at 281 persists the
				// earlier work instead.
				Bizlet stamper = new SingleStamperCreate();
		         //合同流水号
				stamper.setAttribute("ContractSerialNo", sContractNo);
		         //输入人用户代码
				stamper.setAttribute("InputUserID", sUserID);
		         //节点代码
				stamper.setAttribute("ItemNo", "020");
				
				stamper.run(Sqlca);
				Sqlca.conn.commit();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			System.out.println("开始发送出账交易----------------------------------CreateOffApply.java---------------------------------");
			// For each PUTOUT_ACCOUNT row of this putout whose in or out flag is not 1, this
			// inserts a companion row. The companion's serial is the source serial prefixed with
			// KH, both its flags are 1, FromAccountNo becomes its inbound account with a fixed
			// name and bank, and its amount is Sum plus TurnFee, e.g. 10000 plus 5 gives 10005.
			Sqlca.executeSQL("insert into PUTOUT_ACCOUNT "+
					"(SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName,AccountOutBank,ApproveOutStatus,ApproveOutOpinion,"+
					"AccountInNo,AccountInName,AccountInBank,ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate) " +
					"(select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank,ApproveOutStatus,ApproveOutOpinion,"+
			         "FromAccountNo,'个贷转账账户','示例机构',ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum+TurnFee,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate from PUTOUT_ACCOUNT where RelativeSerialNo = '"+sPutoutSerialNo+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1'))");
			// Commits the companion rows. Turning off autocommit then keeps the posting and the
			// flow inserts uncommitted until an explicit commit or rollback.
			Sqlca.conn.commit();	
			//执行出账交易
			Sqlca.conn.setAutoCommit(false);
			// deductDate joins the business deduct date with the current time from
			// StringFunction.getNow and becomes the flow begin time.
			String deductDate = sCurendDeductDate+" "+StringFunction.getNow();
			try{
				// The return is read as status@message, and a first segment of S means the posting
				// succeeded. A null return would throw at split and land in the catch block below.
				String sReturn = new SWLoanAccountWrite().SWloanAccountWrite(sPutoutSerialNo, Sqlca);
			
				System.out.println("returnValue="+sReturn);
				if("S".equals(sReturn.split("@")[0])){	
					//成功后删除客户转账数据
					Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+sPutoutSerialNo+"'");
					Sqlca.conn.commit();
					// Records the putout flow as approved: phase type 1100, phase 1000, current
					// user OPS. The FLOW_TASK below uses ApplyType CBPutOutApply, while this
					// object uses SWPutOutApply.
					sFlowObject = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
									" values ('SWPutOutApply','"+sPutoutSerialNo+"','1100','SWPutOutApply','SWPutOutFlow','小微业务出账审批流程','1000','审批通过','"+sOrgID+"','"+OrgInfoConfig.getOrgName(sOrgID)+"','"+escapeLiteral(sUserID)+"','"+sManagerUserID+"','"+sCurendDeductDate+"',"+
									" '"+deductDate+"','OPS','','','') ";
					
					System.out.println("小微业务出账审批流程FLOW_OBJECT审批通过待审查："+sFlowObject);
					Sqlca.executeSQL(sFlowObject);
					String FlowTask = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
							" values ('"+flowTaskSNO+"','SWPutOutApply','"+sPutoutSerialNo+"','1100','CBPutOutApply','SWPutOutFlow','小微业务出账审批流程','1000','审批通过','','OPS','','','"+deductDate+"' )";
					System.out.println("小微业务出账审批流程FLOW_TASK审批通过待审查："+FlowTask);
					Sqlca.executeSQL(FlowTask);
					
					// Commits the approved flow before notifications, so a failure in any later
					// step cannot undo it.
					Sqlca.conn.commit();
					
					System.out.println("发送交易，记账成功");
					//记账成功短信通知相关人员
					try {
						String sCardID ="",CustomerName = "",sInputUserID = "";
						String sSaleTeamName = "",sSaleCode = "";
						String sSaleMobilePhone = "",sCustomerMobilePhone = "";
						String sBusinessSum = "";
						// The notice data comes from the putout. sManagerUserID is overwritten
						// with the putout's OperateUserID and then used as the Sale_Manager key
						// for the phone lookup.
						sSql = " select CustomerID,CustomerName,getSellCorpName(SaleTeamID) as SaleTeamName,OperateUserID,BusinessSum "+
								" from BUSINESS_PUTOUT "+
								" where SerialNo = '"+sPutoutSerialNo+"' ";
						ASResultSet rs2 = Sqlca.getASResultSet(sSql);
						if(rs2.next()){
							sCardID       = DataConvert.toString(rs2.getString("CustomerID"));
							CustomerName  = DataConvert.toString(rs2.getString("CustomerName"));
							sBusinessSum = DataConvert.toString(rs2.getString("BusinessSum"));
							sManagerUserID = DataConvert.toString(rs2.getString("OperateUserID"));
							String CustomerMobilePhoneSql = " select MobileTelePhone from IND_INFO where CustomerID = '"+sCardID+"' ";
							sCustomerMobilePhone = Sqlca.getString(CustomerMobilePhoneSql);
							if(sCustomerMobilePhone == null){
								sCustomerMobilePhone = "";
							}
							String sSaleMobilePhoneSql = " select Phone from Sale_Manager where SerialNo = '"+sManagerUserID+"' ";
							sSaleMobilePhone = Sqlca.getString(sSaleMobilePhoneSql);
							if(sSaleMobilePhone == null){
								sSaleMobilePhone = "";
							}
							// The customer and the sales manager are each sent the same template
							// with name and money. Each send has its own try, so a failure on the
							// first send does not skip the second. A missing phone number is
							// passed as an empty string.
							ESBInstance esb2 = new ESBInstance();
							HashMap varParames = new HashMap();

							varParames.put("name",CustomerName);
							varParames.put("money",sBusinessSum);

							//给客户发
							try{
							esb2.signalMessage("1","amdin",sCustomerMobilePhone,"", "", "YX_LS09072905", varParames);
							}
							catch(Exception e){
								e.printStackTrace();
							}
							//给营销人员发
							try{
							esb2.signalMessage("1","amdin",sSaleMobilePhone,"", "", "YX_LS09072905", varParames);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
						rs2.getStatement().close();
						//跨行转账
						sendInterBank(Sqlca,sPutoutSerialNo,sOrgID,sUserID);
					} catch (Exception e) {
							e.printStackTrace();
					}
						
				}else{
					//转账失败
					
					Sqlca.conn.rollback();
					// Failure branch: the rollback discards anything left uncommitted on the
					// connection. Then the KH rows are deleted and committed, and autocommit is
					// restored so the flow inserts below commit one by one.
					Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+sPutoutSerialNo+"'");
					Sqlca.conn.commit();
					Sqlca.conn.setAutoCommit(true);
					// Routes the putout to review: phase type 0100, phase 0930, with the same
					// user, organization and dates as the approved case.
					sFlowObject = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
					" values ('SWPutOutApply','"+sPutoutSerialNo+"','0100','SWPutOutApply','SWPutOutFlow','小微业务出账审批流程','0930','出账审查','"+sOrgID+"','"+OrgInfoConfig.getOrgName(sOrgID)+"','"+escapeLiteral(sUserID)+"','"+sManagerUserID+"','"+sCurendDeductDate+"',"+
					" '"+deductDate+"','OPS','','','') ";
					//记账失败，任务转入出账审查
					System.out.println("出账流程中FLOW_OBJECT："+sFlowObject);
					
					Sqlca.executeSQL(sFlowObject);
					String FlowTask = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
					" values ('"+flowTaskSNO+"','SWPutOutApply','"+sPutoutSerialNo+"','0100','SWPutOutApply','SWPutOutFlow','小微业务出账审批流程','0930','出账审查','','OPS','','','"+deductDate+"' )";
					System.out.println("出账流程中FLOW_TASK："+FlowTask);
					
					// After the task insert, PUTOUTSTATUS of the putout is cleared to an empty
					// string.
					Sqlca.executeSQL(FlowTask);
					//更新出账状态
					

					Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sPutoutSerialNo+"'");
					System.out.println("发送交易，记账失败！任务为：出账审查");
				
				}
			}catch (Exception e) {
				// The exception path routes the putout to review the same way as the failure
				// branch. Unlike the failure branch, it leaves any committed KH rows in place.
				Sqlca.conn.rollback();
				Sqlca.conn.setAutoCommit(true);
				sFlowObject = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
				" values ('SWPutOutApply','"+sPutoutSerialNo+"','0100','SWPutOutApply','SWPutOutFlow','小微业务出账审批流程','0930','出账审查','"+sOrgID+"','"+OrgInfoConfig.getOrgName(sOrgID)+"','"+escapeLiteral(sUserID)+"','"+sManagerUserID+"','"+sCurendDeductDate+"',"+
				" '"+deductDate+"','OPS','','','') ";
				//交易异常，任务转入出账审查
				System.out.println("出账流程中FLOW_OBJECT："+sFlowObject);
				
				Sqlca.executeSQL(sFlowObject);
				String FlowTask = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
				" values ('"+flowTaskSNO+"','SWPutOutApply','"+sPutoutSerialNo+"','0100','SWPutOutApply','SWPutOutFlow','小微业务出账审批流程','0930','出账审查','','OPS','','','"+deductDate+"' )";
				System.out.println("出账流程中FLOW_TASK："+FlowTask);
				
				Sqlca.executeSQL(FlowTask);
				//更新出账状态
				

				Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sPutoutSerialNo+"'");
				System.out.println("发送交易出现异常！任务为：出账审查");
				e.printStackTrace();
			}
			

		}
		// Closes the application result set whether or not a row was found.
		rs.getStatement().close();

		return "1";
	}
	
	//发送跨行转账，失败时发送通知邮件
	public void sendInterBank(Transaction Sqlca,String serialNo,String orgId,String sUserID){
		String sAccountNO = "";//转账流水号
		try{
		 // Selects the transfer rows whose flags are not both 1, the same filter used for the KH
		 // rows. Each one is submitted through strideBankTransfer with the organization and the
		 // user.
		 ASResultSet rs = Sqlca.getASResultSet(" select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = '"+serialNo+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
		 while(rs.next()){
		   sAccountNO = DataConvert.toString(rs.getString(1));
		   //go to ESB
		   ESBInstance esb = new ESBInstance();
		   CompositeData returnCData = esb.strideBankTransfer(orgId,sUserID,sAccountNO);
		   String retStatus = (String)ESBInstance.getValue(returnCData, "RET_STATUS");
		   String retMsg =  (String)ESBInstance.getValue(returnCData, "RET_MSG");
		   // The status is joined to the message as status@message, and only a value starting with
		   // S counts as success. A null status gives null@..., which goes down the mail path.
		   String returnValue = retStatus+"@"+retMsg;
		   
		   if (!returnValue.startsWith("S")){
			    //拿到客户名称和客户经理工号
				String sUserIDTemp = Sqlca.getString( " select UserID from FLOW_TASK where ObjectNo = '"+serialNo+"' and ObjectType = 'CBPutOutApply'  ");// 出账审查人的id
				// Joins the putout's contract to SALE_MANAGER through OperateUserID to get the
				// customer name and the manager's WorkID.
				ASResultSet rs1 = Sqlca.getASResultSet(
						 " select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where  BC.OperateUserID = SM.SerialNo "
				 		 + " and BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"+serialNo+"')  ");
				
				 if(rs1.next()){
					 HashMap map = new HashMap();
					 map.put("Subject","跨行转账通知");
					 map.put("Description","您的客户："+rs1.getString(1)+"，在放款跨行转账发送时出现问题:"+retMsg+"，账户流水为："+sAccountNO+"，请及时处理！<br>");
					 // The recipients are the manager's WorkID and the reviewer's user ID, each
					 // followed by a fixed mail domain.
					 map.put("toList",rs1.getString(2)+"@mail.example,"+sUserIDTemp+"@mail.example");
					 System.out.println((String)map.get("toList"));
					 MailSend ms = new MailSend(map);
					 ms.mailSend();
				 }
				 rs1.close();
		   }
		   
		 }
		 rs.close();
		}catch (Exception e) {
			// Any exception is printed and the method returns normally. An exception inside the
			// loop stops the remaining accounts from being sent, and run is never told.
			e.printStackTrace();
		}
	}

	

}
