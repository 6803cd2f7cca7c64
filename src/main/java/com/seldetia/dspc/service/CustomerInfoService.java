/*
 * Looks up a customer's loan-application progress and returns flat string maps with RetCode and
 * RetMsg. Each public method gets its own Transaction from StringTools.getSqlca and runs a chain
 * of queries, where each step is keyed by a serial number found in the step before: the latest
 * aheadwill_info or apply_loan_info row, then flow_task, then business_putout through
 * business_contract. Values built into SQL strings go through escapeSql, and the rest are bound as
 * PreparedStatement parameters. Exceptions are caught and turned into F99999, or F00001 when
 * closing fails, instead of being thrown.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so calls share no state; each method opens its own Transaction and disconnects it
 * in finally.
 */
public class CustomerInfoService {

	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its quoted literal, so O'Neil becomes
		// O''Neil; null passes through, and concatenating it then puts the text null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Chooses between two sources by certid. If an aheadwill_info row exists, status comes from
	 * the row with the highest serialno and its flow and payout rows; otherwise it comes from the
	 * latest apply_loan_info row found through customer_info.
	 */
	public Map<String, String> getCustomerInfoMap(String certid) {
		Transaction sqlca = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		Map<String, String> out = new HashMap<String, String>();
		try {
			sqlca = StringTools.getSqlca();
			String customerID = "";
			String maxAheadwillSerialNo = "";
			String inputDate = "";
			String customersql = "select customerid from customer_info ci where ci.certid='" + escapeSql(certid) + "' ";
			customerID = sqlca.getString(customersql);
			// A null id becomes empty, so the apply_loan_info lookup below compares with '' rather
			// than with the text null.
			if (customerID == null) {
				customerID = "";
			}
			//征信查询时间
			inputDate = "select REPORTCREATETIME from credit_upload_info cui where cui.serialno = (select max(serialno) from credit_upload_info cu where cu.certid='" + escapeSql(certid) + "')";
			String sqlS = "select max(serialno) from aheadwill_info a where a.certid='" + escapeSql(certid) + "' ";
			maxAheadwillSerialNo = sqlca.getString(sqlS);
			// The credit report time comes from the credit_upload_info row with the highest
			// serialno for this certid, and both branches report it as creditQueryTime.
			String showInputDate = DataConvert.toString(sqlca.getString(inputDate));
			// An empty max serialno means no aheadwill_info row matched, which selects the
			// apply_loan_info path.
			if ("".equals(maxAheadwillSerialNo)) {
				System.out.println("我进来了啊");
				//申请时间，是取的apply_loan_info的inputtime字段，合作方数据在queryorg，客户经理取的是userid
				//查出最新的一条申请流水号
				String applyLoanSerialNo = sqlca
						.getString("select max(serialno) from apply_loan_info where customerid = '" + escapeSql(customerID) + "'");
				// Both null and empty mean no application; this still answers SUC000, with a
				// no-application message rather than an error code.
				if (applyLoanSerialNo == null || "".equals(applyLoanSerialNo)) {
					out.put("RetCode", "SUC000");
					out.put("RetMsg", "该客户在我司没有贷款申请");

				} else {
					// The (+) outer join to user_information keeps the row when no user matches,
					// leaving salesManager empty; the partner name comes from a correlated
					// subquery on query_org_configure.
					String sqlDhString =
							"select al.inputtime as inputtime, (select distinct (qc.orgname) from query_org_configure qc where serialno = al.queryorg) as queryname, "
									+ " ui.referrername as salesManager, ci.customername as customername, "
									+ "getitemname('ApplyLoanStatus',loanstatus) as loanstatus, "
									+ "al.putoutdate as putouttime, al.putoutamount as putoutamount "
									+ "from apply_loan_info al, customer_info ci, user_information ui "
									+ "where al.customerid = ci.customerid and al.userid = ui.id(+) "
									+ " and al.serialno = ?";
					System.out.println("微信客户准入查询语句:" + sqlDhString);
					ps = sqlca.conn.prepareStatement(sqlDhString);
					ps.setString(1, applyLoanSerialNo);
					rs = ps.executeQuery();
					boolean hasNext = rs.next();
					if (hasNext != false) {
						out.put("RetCode", "SUC000");
						out.put("RetMsg", "成功");
						out.put("customerName", DataConvert.toString(rs.getString("customername")));
						out.put("partnerName", DataConvert.toString(rs.getString("queryname")));
						out.put("salesManager", DataConvert.toString(rs.getString("salesManager")));
						out.put("loanStatus", DataConvert.toString(rs.getString("loanstatus")));
						out.put("inputTime", DataConvert.toString(rs.getString("inputtime")));
						out.put("putoutTime", DataConvert.toString(rs.getString("putouttime")));
						out.put("putoutAmount", DataConvert.toString(rs.getString("putoutamount")));
						out.put("creditQueryTime", showInputDate);
					} else {
						out.put("RetCode", "SUC000");
						out.put("RetMsg", "该客户在我司没有贷款申请");
					}
				}
			} else {
				// Keyed by the exact serialno found above, so at most the one latest aheadwill row
				// is read.
				String sqlString1 = "select  IntroduFaceTime,Flag,getItemName('AheadWillFlag',Flag) as flagName,PARTNERNAME,CUSTOMERNAME,getUserName(SALESMANAGER) as SalesManager,INPUTDATE from aheadwill_info ai where ai.serialno = ? ";
				System.out.println("=========" + sqlString1);
				ps = sqlca.conn.prepareStatement(sqlString1);
				ps.setString(1, maxAheadwillSerialNo);
				rs = ps.executeQuery();
				String sqlS1 = "select max(IntroduFaceTime) from aheadwill_info cu where cu.certid='" + escapeSql(certid) + "'";
				// inputTime is the largest IntroduFaceTime over all aheadwill rows for this
				// certid, not necessarily the one on the latest serialno, and it is put before rs
				// is checked, so it also appears in the no-row reply.
				String showApplyIntRoduTime = DataConvert.toString(sqlca.getString(sqlS1));
				out.put("inputTime", showApplyIntRoduTime);

				boolean hasNext = rs.next();
				if (hasNext != false) {
					out.put("creditQueryTime", showInputDate);
					out.put("partnerName", DataConvert.toString(rs.getString("PARTNERNAME")));
					out.put("customerName", DataConvert.toString(rs.getString("CUSTOMERNAME")));
					out.put("salesManager", DataConvert.toString(rs.getString("SalesManager")));
					// Flag and the three fields above must be read before rs is reassigned below,
					// because the later queries replace this result set.
					String flag = DataConvert.toString(rs.getString("Flag"));
					// Flag 13 is the only value that leads to the flow_task lookup; any other flag
					// reports its dictionary name, flagName, as loanStatus.
					if ("13".equals(flag)) {
						//查询审批状态，审批结束的时候查询放款状态
						String sqlString3 = "select PHASENAME,PHASENO from flow_task ft where ft.serialno= "
								+"(select max(serialno) from flow_task t where t.objectno = ?) ";
						ps = sqlca.conn.prepareStatement(sqlString3);
						ps.setString(1, maxAheadwillSerialNo);
						rs = ps.executeQuery();
						if (rs.next()) {
							String PHASENO = DataConvert.toString(rs.getString("PHASENO"));
							// Phase 1000 switches to the payout record, found where
							// business_contract.relativeserialno equals the aheadwill serialno. If
							// no flow_task or payout row exists, loanStatus, putoutAmount and
							// putoutTime are left out of the map.
							if ("1000".equals(PHASENO)) {
								String sqlString4 = "select getItemName('PutOutStatusYesNo',PutoutStatus) as Status,bp.BUSINESSSUM,bp.PUTOUTDATE "
										+ " from business_putout bp,business_contract bc where bp.contractserialno = bc.serialno "
										+ "  and  bc.relativeserialno  = ?";
								System.out.println("sqlString4======" + sqlString4);
								ps = sqlca.conn.prepareStatement(sqlString4);
								ps.setString(1, maxAheadwillSerialNo);
								rs = ps.executeQuery();
								if (rs.next()) {
									out.put("loanStatus", DataConvert.toString(rs.getString("Status")));
									out.put("putoutAmount", DataConvert.toString(rs.getString("BUSINESSSUM")));
									out.put("putoutTime", DataConvert.toString(rs.getString("PUTOUTDATE")));
								}
							} else {
								// rs is still the flow_task result here, so PHASENAME comes from
								// the same row as PHASENO.
								out.put("loanStatus", DataConvert.toString(rs.getString("PHASENAME")));
								out.put("putoutAmount", "");
								out.put("putoutTime", "");
							}
						}
					} else {
						out.put("loanStatus", DataConvert.toString(rs.getString("flagName")));
						out.put("putoutAmount", "");
						out.put("putoutTime", "");
					}
					// Success is reported whichever inner lookups found rows.
					out.put("RetCode", "SUC000");
					out.put("RetMsg", "成功");
				} else {
					out.put("RetCode", "SUC000");
					out.put("RetMsg", "该客户在我司没有贷款申请");
				}
			}

		} catch (Exception e) {
			// Keys put before the failure stay in the map; only RetCode and RetMsg are
			// overwritten.
			e.printStackTrace();
			System.out.println("customerAccessQuery抛出异常 : Certid=" + certid);
			//发生异常返回：F99999 数据异常！
			out.put("RetCode", "F99999");
			out.put("RetMsg", "DSPM数据异常，请联系系统管理员!");
		} finally {
			// A close failure overwrites RetCode with F00001 even when the query itself succeeded.
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e2) {
				System.out.println("对象关闭失败 ");
				//发生异常返回：F00001 失败
				out.put("RetCode", "F00001");
				out.put("RetMsg", "失败");
			}
		}
		return out;
	}

	/**
	 * Limits the search to aheadwill rows whose SALESMANAGER equals the user id that
	 * getSalesmanager finds for the e-mail, then reports product, amount and status fields from
	 * the latest such row.
	 */
	public Map<String, String> getBusinessInfoQueryMap(String certid, String sMailBox) {
		Transaction sqlca = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		Map<String, String> out = new HashMap<String, String>();
		try {
			sqlca = StringTools.getSqlca();
			//根据邮箱获取客户经理编号
			String salesmanager = getSalesmanager(sMailBox);
			String maxAheadwillSerialNo = "";
			String sqlString2 = "";
			String sqlS1 = "select max(serialno) from aheadwill_info a where a.certid='" + escapeSql(certid)
					+ "' and a.SALESMANAGER = '" + escapeSql(salesmanager) + "'";
			maxAheadwillSerialNo = sqlca.getString(sqlS1);

			sqlString2 =

					"select  CUSTOMERNAME,CERTID,SERIALNO,PARTNERNAME,getItemName('TopBusinessType',PRIMARYPRODUCT) as primaryProducts,getbusinessname(BUSINESSTYPE) as productType,LOANTERM,BUSINESSSUM,getUserName(SALESASSISTANT) as businessAssistant,Flag,getItemName('AheadWillFlag',Flag) as flagName,getUserName(SALESMANAGER) as SalesManager from aheadwill_info ai where ai.serialno = ? ";

			System.out.println("sqlString2=========" + sqlString2);
			ps = sqlca.conn.prepareStatement(sqlString2);
			ps.setString(1, maxAheadwillSerialNo);
			rs = ps.executeQuery();
			boolean hasNext = rs.next();
			if (hasNext != false) {
				out.put("customerName", DataConvert.toString(rs.getString("CUSTOMERNAME")));
				out.put("certId", DataConvert.toString(rs.getString("CERTID")));
				out.put("applyserialNo", DataConvert.toString(rs.getString("SERIALNO")));
				out.put("cooperationName", DataConvert.toString(rs.getString("PARTNERNAME")));
				out.put("primaryProducts", DataConvert.toString(rs.getString("primaryProducts")));
				out.put("productType", DataConvert.toString(rs.getString("productType")));
				out.put("loanTerm", DataConvert.toString(rs.getString("LOANTERM")));
				out.put("applicationAmount", DataConvert.toString(rs.getString("BUSINESSSUM")));
				out.put("customerManager", DataConvert.toString(rs.getString("SalesManager")));
				out.put("businessAssistant", DataConvert.toString(rs.getString("businessAssistant")));
				// All fields of this row are read before rs is reassigned in the flag-13 branch.
				String flag = DataConvert.toString(rs.getString("Flag"));
				// Same decision as in getCustomerInfoMap, except the status goes under phaseName
				// and the payout branch adds businessSum instead of a payout time.
				if ("13".equals(flag)) {
					//查询审批状态，审批结束的时候查询放款状态
					String sqlString3 = "select PHASENAME,PHASENO from flow_task ft where ft.serialno= "
							+"(select max(serialno) from flow_task t where t.objectno = ?) ";
					ps = sqlca.conn.prepareStatement(sqlString3);
					ps.setString(1, maxAheadwillSerialNo);
					rs = ps.executeQuery();
					if (rs.next()) {
						String PHASENO = DataConvert.toString(rs.getString("PHASENO"));
						if ("1000".equals(PHASENO)) {
							String sqlString4 = "select getItemName('PutOutStatusYesNo',PutoutStatus) as Status,bp.BUSINESSSUM,bp.PUTOUTDATE "
									+ " from business_putout bp,business_contract bc where bp.contractserialno = bc.serialno "
									+ "  and  bc.relativeserialno  = ?";
							System.out.println("sqlString4====" + sqlString4);
							ps = sqlca.conn.prepareStatement(sqlString4);
							ps.setString(1, maxAheadwillSerialNo);
							rs = ps.executeQuery();
							if (rs.next()) {
								out.put("phaseName", DataConvert.toString(rs.getString("Status")));
								out.put("putoutAmount", DataConvert.toString(rs.getString("BUSINESSSUM")));
								// Follows aheadwill_info through business_putout to loan_balance,
								// matched on putoutno with an outer join; nvl turns a missing
								// balance into 0.
								String signatureSum = "select nvl(lb.businesssum,0) as businessSum from aheadwill_info ai left join business_apply ba"
										+ " on   ai.serialno = ba.serialno left join business_putout bp"
										+ " on bp.applyserialno = ai.serialno left join (select business_putout.applyserialno, loan_balance.*"
										+ "  from  business_putout, loan_balance"
										+ "  where  serialno = putoutno(+)) lb on ai.serialno = lb.applyserialno where ai.serialno='"
										+ escapeSql(maxAheadwillSerialNo) + "'";
								out.put("businessSum", sqlca.getString(signatureSum));
							}
						} else {
							out.put("phaseName", DataConvert.toString(rs.getString("PHASENAME")));
							out.put("putoutAmount", "");
							out.put("businessSum", "");
						}
					}
				} else {
					out.put("phaseName", DataConvert.toString(rs.getString("flagName")));
					out.put("putoutAmount", "");
					out.put("businessSum", "");
				}

				out.put("RetCode", "SUC000");
				out.put("RetMsg", "成功");
			} else {
				// No matching row still answers SUC000, with a no-customer-info message.
				System.out.println("BusinessInfoQuery:根据客户身份证号没有获取到客户的信息 ： certid=" + certid);
				out.put("RetCode", "SUC000");
				out.put("RetMsg", "没有该客户信息");
			}
		} catch (Exception e) {
			System.out.println("BusinessInfoQuery抛出异常 : Certid=" + certid);
			//发生异常返回：F99999 数据异常！
			out.put("RetCode", "F99999");
			out.put("RetMsg", "DSPM数据异常，请联系系统管理员!");
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e2) {
				System.out.println("对象关闭失败 ");
				//发生异常返回：F00001 失败
				out.put("RetCode", "F00001");
				out.put("RetMsg", "失败");
			}
		}
		return out;
	}

	/**
	 * Lists flow_task phases for objectNo, and also for the latest FieldSurvey_Info serialno tied
	 * to it, leaving out phases 1000, 2000 and 0010, with the earliest BEGINTIME first. Each entry
	 * carries a processingResults label.
	 */
	public Map<String, Object> getQueryBusinessPhasename(String objectNo) {
		Map<String, Object> out = new HashMap<String, Object>();

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> list1 = null;
		Transaction sqlca = null;
		String flowSerialNo = "";
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			sqlca = StringTools.getSqlca();
			String fieldSurveySerialNo = "";

			String flowSerialNoSql = "select serialno from FieldSurvey_Info  where SerialNo = "
					+ "(select max(serialno) from FieldSurvey_Info  where RelativeSerialNo = '" + escapeSql(objectNo) + "')";
			fieldSurveySerialNo = DataConvert.toString(sqlca.getString(flowSerialNoSql));
			String sqlString2 = "";
			// The query chosen here and the binding of parameter 2 below test the same condition
			// and must stay in step; otherwise the placeholder count and the bound values no
			// longer match.
			if (!"".equals(fieldSurveySerialNo)) {
				sqlString2 =

						"select serialno, PHASENO,PHASENAME,BEGINTIME,ENDTIME,ACTUALBEGINTIME from flow_task ft where ft.objectno in (?, ?)"
								+ " and  ft.phaseno not in ('1000','2000','0010') order by BEGINTIME asc";
				System.out.println("进去现场调查的阶段,调查编号：" + fieldSurveySerialNo);
			} else {
				sqlString2 =

						"select serialno, PHASENO,PHASENAME,BEGINTIME,ENDTIME,ACTUALBEGINTIME from flow_task ft where ft.objectno = ?"
								+ " and  ft.phaseno not in ('1000','2000','0010') order by BEGINTIME asc";
			}

			System.out.println("queryBusinessPhasename=========sqlString2" + sqlString2);
			ps = sqlca.conn.prepareStatement(sqlString2);
			ps.setString(1, objectNo);
			if (!"".equals(fieldSurveySerialNo)) {
				ps.setString(2, fieldSurveySerialNo);
			}
			rs = ps.executeQuery();
			// Success is set before iterating, and phaseList is only put inside the loop, so zero
			// rows give a success reply with no phaseList key.
			out.put("RetCode", "SUC000");
			out.put("RetMsg", "成功");
			while (rs.next()) {

				// A fresh map per row, because each one is added to the list as a separate entry.
				list1 = new HashMap<String, Object>();
				String PHASENO = DataConvert.toString(rs.getString("PHASENO"));
				// A row with an empty PHASENO is skipped and sets the no-such-business message,
				// which stays even when later rows are added.
				if (!"".equals(PHASENO) && PHASENO != null) {
					String phaseName = DataConvert.toString(rs.getString("PHASENAME"));
					System.out.println(PHASENO + "阶段名字：" + phaseName);
					flowSerialNo = DataConvert.toString(rs.getString("serialno"));
					list1.put("flowSerialNo", flowSerialNo);
					list1.put("phaseName", DataConvert.toString(rs.getString("PHASENAME")));
					// beginTime is filled from ACTUALBEGINTIME, and actualBegintime from
					// BEGINTIME.
					list1.put("beginTime", DataConvert.toString(rs.getString("ACTUALBEGINTIME")));
					list1.put("actualBegintime", DataConvert.toString(rs.getString("BEGINTIME")));
					String eTime = DataConvert.toString(rs.getString("ENDTIME"));
					list1.put("endTime", eTime);
					// A phase with no end time is pending. Finished phases 0050 and 0055 take
					// their result from PhaseChoice in FLOW_OPINION: 010 gives 通过, any other
					// non-empty value gives 否决, and empty gives 待处理. Every other finished phase
					// gives 通过; for example, 0055 with an end time and PhaseChoice 020 gives 否决.
					if (!"".equals(eTime)) {
						if ("0050".equals(PHASENO) || "0055".equals(PHASENO)) {
							String sqlVetoReason = "select PhaseChoice from FLOW_OPINION where serialno ='" + escapeSql(flowSerialNo)
									+ "' and objectNo=" + "'" + escapeSql(objectNo) + "' ";

							String sSerialno = DataConvert.toString(sqlca.getString(sqlVetoReason));
							System.out.println("sSerialno====" + sSerialno);
							if (!"".equals(sSerialno)) {
								if ("010".equals(sSerialno)) {
									list1.put("processingResults", "通过");
								} else {
									list1.put("processingResults", "否决");
								}
							} else {
								list1.put("processingResults", "待处理");
							}
						} else {
							list1.put("processingResults", "通过");
						}

					} else {
						list1.put("processingResults", "待处理");
					}

					list.add(list1);
				} else {
					out.put("RetCode", "SUC000");
					out.put("RetMsg", "没有此笔业务");
				}
				// The same list reference is put on every pass, so the final map holds every added
				// entry.
				out.put("phaseList", list);
			}
		} catch (Exception e) {
			System.out.println("queryBusinessPhasename抛出异常 : applyserialNo=" + objectNo);
			//发生异常返回：F99999 数据异常！
			out.put("RetCode", "F99999");
			out.put("RetMsg", "DSPM数据异常，请联系系统管理员!");
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				System.out.println("对象关闭失败 ");
				//发生异常返回：F00001 失败
				out.put("RetCode", "F00001");
				out.put("RetMsg", "失败");
			}
		}

		return out;
	}

	/**
	 * Returns the reject reason names and the opinion text for one FLOW_OPINION row, found by its
	 * flow serial number and object number.
	 */
	public Map<String, String> getqueryVetoreason(String serialNo, String objectNo) {
		Transaction sqlca = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		Map<String, String> out = new HashMap<String, String>();
		try {
			sqlca = StringTools.getSqlca();
			//查询否决的原因
			String sqlVetoReason = "select ReasonCode2 from FLOW_OPINION where serialno ='" + escapeSql(serialNo)
					+ "' and objectNo='" + escapeSql(objectNo) + "'";
			// 得到原因
			String sReasonCode2 = DataConvert.toString(sqlca.getString(sqlVetoReason));
			String ReasonId2 = "";
			List ReasonsId2 = new ArrayList();
			List ReasonsId2only = new ArrayList();
			// ReasonCode2 is split on @ and its first element is dropped; each later element is
			// cut to its first four characters. For example, @A001x@A001y@B002 gives A001, A001
			// and B002. An element shorter than four characters throws, which ends in F99999.
			if (sReasonCode2 == null || sReasonCode2 == "") {
				ReasonId2 = "";
			} else {
				String sReasonid2[] = sReasonCode2.split("@");
				String temreaid="";
				for (int i = 0; i < sReasonid2.length; i++) {
					if (i > 0) {
						temreaid = sReasonid2[i].substring(0, 4);
						ReasonsId2.add(temreaid);
					}
				}
				// Removes duplicates and keeps first-seen order, so A001, A001, B002 becomes A001,
				// B002.
				for (int m = 0; m < ReasonsId2.size(); m++) {
					if (!ReasonsId2only.contains(ReasonsId2.get(m))) {
						ReasonsId2only.add((String) ReasonsId2.get(m));
					}
				}
				for (int m = 0; m < ReasonsId2only.size(); m++) {
					System.out.println(ReasonsId2only.get(m).toString());
					String temReasonid2 = ReasonsId2only.get(m).toString();
					// '@' plus a String is string concatenation, so the loop builds @A001@B002,
					// and the @ added after the loop gives @A001@B002@.
					ReasonId2 += '@' + temReasonid2;
				}
				ReasonId2 += '@';
			}

			// Parameter 1 is the rebuilt ReasonId2 and goes only to the first getMoreSelect, while
			// the other two use the raw ReasonCode2 column; parameters 2 and 3 are serialNo and
			// objectNo, matching setString 1 to 3.
			String queryVetoReason = "select PHASEOPINION1,PhaseChoice,ReasonCode2,getMoreSelect(?"
					+ ", 'SelectNewReject1') as ReasonCode2Name" + ","
					+ "getMoreSelect(ReasonCode2, 'SelectNewReject2') as ReasonCode3Name,"
					+ "getMoreSelect(ReasonCode2, 'SelectNewReject3') as ReasonCode4Name " + "from FLOW_OPINION where serialno ="
					+ " ?" + " and objectNo=" + " ?";
			System.out.println("queryVetoreason=========" + queryVetoReason);
			ps = sqlca.conn.prepareStatement(queryVetoReason);
			ps.setString(1, ReasonId2);
			ps.setString(2, serialNo);
			ps.setString(3, objectNo);
			rs = ps.executeQuery();
			// With no opinion row the reply is still SUC000, with empty reasonName and
			// phaseOpinion.
			out.put("RetCode", "SUC000");
			out.put("RetMsg", "成功");
			if (rs.next()) {
				System.out.println("ReasonCode2Name我要的数据：" + DataConvert.toString(rs.getString("ReasonCode2Name")));
				out.put("reasonName", DataConvert.toString(rs.getString("ReasonCode2Name")));
				out.put("phaseOpinion", DataConvert.toString(rs.getString("PHASEOPINION1")));
			} else {
				out.put("reasonName", "");
				out.put("phaseOpinion", "");
			}
		} catch (Exception e) {
			System.out.println("getqueryVetoreason抛出异常 : serialNo=" + serialNo);
			//发生异常返回：F99999 数据异常！
			out.put("RetCode", "F99999");
			out.put("RetMsg", "DSPM数据异常，请联系系统管理员!");
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				System.out.println("对象关闭失败 ");
				//发生异常返回：F00001 失败
				out.put("RetCode", "F00001");
				out.put("RetMsg", "失败");
			}
		}
		return out;
	}

	//根据邮箱获取客户经理编号
	public String getSalesmanager(String sMailBox) {
		// Finds the id of a user holding role DSPMR0180 whose email equals sMailBox. If an
		// exception occurs, sUserid stays the empty string, and that is what the caller receives.
		Map<String, String> out = new HashMap<String, String>();
		Transaction sqlca = null;
		String sUserid = "";
		try {
			sqlca = StringTools.getSqlca();
			//获取客户经理编号
			sUserid = sqlca
					.getString("select ui.userid from user_info ui ,user_role ur where ui.userid=ur.userid and ur.roleid='DSPMR0180' and  ui.email ='" + escapeSql(sMailBox) + "'");
		} catch (Exception e) {
			System.out.println("抛出异常 ！ sMailBox=" + sMailBox);
			//发生异常返回：F00001 系统出现异常！
			out.put("RetCode", "F00001");
			out.put("RetMsg", "系统出现异常！");
			e.printStackTrace();
		} finally {
			try {
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e2) {
				System.out.println("对象关闭失败 sMailBox=" + sMailBox);
				e2.printStackTrace();
			}
		}
		return sUserid;
	}
}
