/*
 * Opens the savings-offset account for a customer on an external request. execute checks the login
 * through CommonUnit first, and only then does dealOpenFinacingAccount run its chain of checks on
 * customer identity, card or account number, open RCPM loans and whether any loan's product allows
 * the feature. Each check is guarded by sTemp, so the first failure's message and code are the
 * ones reported. If all checks pass, the card is resolved to an account and InsertFinacingAccount
 * registers it, with its result string mapped to a return code. Outcomes go into the ESB
 * transaction's constantsList, from which the response is built.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.InsertFinacingAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 外围系统调用：开通存抵贷（按揭金）账户
 */

public class OpenFinacingAccount implements IExecuteUnit {

	/**
	 * Gate flag for dealOpenFinacingAccount: each check sets it to false on failure, and later
	 * checks run only while it is true.
	 */
	private boolean sTemp = true;

	@Override
	public CompositeData execute(CompositeData inputData,
			ESBTransaction tESBTransaction, Transaction transaction)
			throws Exception {

		CompositeData resultData = new CompositeData();

		// When the login check fails, no request data is read and the response carries status F
		// with code 501.
		if (CommonUnit.checkLogin(transaction)) {
			dealOpenFinacingAccount(inputData, tESBTransaction, transaction);

		} else {
			esbTransactionPut(tESBTransaction, "系统繁忙，请稍后处理", "F", "501");
		}

		// On both paths the response is built from constantsList as last set by esbTransactionPut.
		resultData = tESBTransaction.getResponseCompositeData(null,
				transaction.conn);
		return resultData;
	}

	/**
	 * Writes the three return fields. A later call overwrites an earlier one.
	 */
	public void esbTransactionPut(ESBTransaction tESBTransaction,
			String message, String status, String code) {
		tESBTransaction.constantsList.put("RET_STATUS", status);
		tESBTransaction.constantsList.put("RET_CODE", code);
		tESBTransaction.constantsList.put("RET_MSG", message);
	}

	public void dealOpenFinacingAccount(CompositeData inputData,
			ESBTransaction tESBTransaction, Transaction transaction)
			throws Exception {
		String CustomerID = "";// 客户编号
		String identityType = ""; // 证件类型
		String identityID = ""; // 证件号码
		String payNum = ""; // 结算卡号/账号
		// 业务渠道
		String channel = "";

		CustomerID = DataConvert.toString((String) ESBInstance.getValue(
				inputData, "CLIENT_NO"));
		identityType = DataConvert.toString((String) ESBInstance.getValue(
				inputData, "GLOBAL_TYPE"));
		identityID = DataConvert.toString((String) ESBInstance.getValue(
				inputData, "GLOBAL_ID"));
		payNum = DataConvert.toString((String) ESBInstance.getValue(inputData,
				"CARD_OR_ACCT_NO"));
		channel = DataConvert.toString((String) ESBInstance.getValue(inputData,
				"CHANNEL_TYPE"));

		// 通过esb取得biz_seq_no为交易流水
		String biz_seq_no = DataConvert.toString((String) ESBInstance
				.getValue(inputData, "BIZ_SEQ_NO"));

		// An empty channel defaults to Wangyin and code 0010 maps to ICSS. The result is recorded
		// below as both the operator and the organisation.
		if ("".equals(channel)) {
			channel = "Wangyin";
		}
		if ("0010".equals(channel)) {
			channel = "ICSS";
		}

		String checkMsg = "";// 信息校验
		String checkCode = "";// 信息校验错误码
		String openResult = ""; // 开通结果
		String userID = "";
		String accNo = ""; // 开通使用的账号
		String sql = "";

		// 将传入的证件类型转换为融合平台证件类型后取得customerID
		userID = CommonUnit.getCustomerID(CommonUnit
				.transCodeToRCPM("ESB", "CertType", identityType), identityID, CustomerID);

		// 客户号及证件信息均为空则不允许进入
		if ((CustomerID == null || "".equals(CustomerID))
				&& (identityType == null || "".equals(identityType)
						|| "".equals(identityID) || identityID == null)) {
			// The request is rejected only when the customer number is empty and the certificate
			// type or number is also empty. Either a customer number or a full certificate pair is
			// enough.
			checkMsg = "传入参数不全<客户信息不全>";
			checkCode = "1008";
			sTemp = false;
		}

		if (sTemp) {
			// 判断卡号是否为空，空则提示
			if ("".equals(payNum) || payNum == null) {
				checkMsg = "传入参数不全<按揭金帐号为空>";
				checkCode = "1008";
				sTemp = false;
			}
		}
		if (sTemp) {
			// 判断客户是否存在未结清的贷款
			sql = "select count(*) from Loan_Balance where CustomerID = '"
					+ StringEscapeUtils.escapeSql(userID)
					+ "' and LoanStatus in('0','1','4','5') and BusinessKind ='RCPM'";
			// Counts the customer's RCPM loans in statuses 0, 1, 4 and 5, and a count of 0 fails
			// with code 1009.
			String sRemindObject = transaction.getString(sql);
			if ("0".equals(sRemindObject)) {
				checkMsg = "该用户不存在个贷产品贷款信息或者贷款已结清";
				checkCode = "1009";
				sTemp = false;
			}
		}

		if (sTemp) {
			// 检查产品是否允许开通按揭金
			sql = "select BusinessType,OrgID from Loan_Balance where CustomerID = '"
					+ StringEscapeUtils.escapeSql(userID)
					+ "' and LoanStatus in('0','1','4','5') and BusinessKind ='RCPM'";
			ASResultSet asRusultSet = transaction.getASResultSet(sql);
			// Loans are tried in turn until one allows opening. Each loan's product is looked up
			// first under the six-character organisations belonging to its booking organisation,
			// then under organisation '1'. A value of 1 ends the loop with success, 0 records 1015
			// and moves to the next loan, and no value at either level throws, which is caught as
			// 1014 and ends the loop.
			while (asRusultSet.next()) {
				String businessType = DataConvert.toString(asRusultSet
						.getString("BusinessType"));// 借据品种
				String insOrgId = DataConvert.toString(asRusultSet
						.getString("OrgID"));// 入账机构
				if ("".equals(businessType) || "".equals(insOrgId)) {
					checkMsg = "借据贷款品种为空或入账机构为空";
					checkCode = "1010";
					sTemp = false;
					continue;
				}
				try {
					// The flag is reset before each lookup, so a loan passes only on an explicit
					// 1.
					sTemp = false;
					sql = "select Finacing from BUSINESS_DEFINE where TypeNo = '"
							+ StringEscapeUtils.escapeSql(businessType)
							+ "' and OrgID in "
							+ "(select OrgID from org_belong where BelongOrgID = '"
							+ StringEscapeUtils.escapeSql(insOrgId)
							+ "' and length(OrgID) = 6) and Finacing is not null";
					String tmpTypeValue = transaction.getString(sql);

					if ("1".equals(tmpTypeValue)) {
						sTemp = true;
						// Clearing checkMsg drops any failure recorded for an earlier loan, so
						// that failure is not reported at the end.
						checkMsg = "";
						break;
					}

					else if ("0".equals(tmpTypeValue)) {
						checkMsg = "该用户项下贷款产品不允许开通按揭金";
						checkCode = "1015";
						sTemp = false;
						continue;
					}
					// 第二个选择
					sql = "select Finacing from BUSINESS_DEFINE where TypeNo = '"
							+ StringEscapeUtils.escapeSql(businessType) + "' and OrgID ='1'" + " and Finacing is not null";
					tmpTypeValue = transaction.getString(sql);
					if ("1".equals(tmpTypeValue)) {
						checkMsg = "";
						sTemp = true;
						break;
					}

					else if ("0".equals(tmpTypeValue)) {
						checkMsg = "该用户项下贷款产品不允许开通按揭金";
						checkCode = "1015";
						sTemp = false;
						continue;
					} else {
						// 无法再向下取机构时，发出结束交易。
						throw new Exception("客户项下产品未定义按揭金参数");
					}

				} catch (Exception e) {
					// 产品未定义按揭金参数等原因抛出异常时，返回错误码
					e.printStackTrace();
					checkMsg = "客户项下产品未定义按揭金参数";
					checkCode = "1014";
					sTemp = false;
					break;
				}
			}
			// Closes the statement behind the result set once the loop ends.
			asRusultSet.getStatement().close();
		}

		if (sTemp) {
			if (userID == null || "".equals(userID)) {
				checkMsg = "该客户在个贷系统中不存在";
				checkCode = "1000";
			} else {
				CheckFinacingAccAcount cFinacingAccAcount = new CheckFinacingAccAcount();
				cFinacingAccAcount.BIZ_SEQ_NO = biz_seq_no;

				// A card number is converted to its account through CheckFinacingAccAcount, which
				// carries the request's BIZ_SEQ_NO, while an account number is used as given.
				if ("CardNo".equals(OCIConfig.CheckCardAccNo(payNum)))// 卡号转帐号
				{
					accNo = cFinacingAccAcount.getAccount(userID, payNum,
							transaction);
				}

				if ("AccNo".equals(OCIConfig.CheckCardAccNo(payNum)))// 帐号
				{
					accNo = payNum;
				}

				// A value of 8104 in place of an account means the card is already opened. Any
				// other value not recognised as an account number also fails with code 1001.
				if ("8104".equals(accNo)) {// 卡号已开通
					checkMsg = "此卡号已经开通日日生金业务";
					checkCode = "1001";
				} else if (!"AccNo".equals(OCIConfig.CheckCardAccNo(accNo))) {
					checkMsg = "没有查找到对应的账号";
					checkCode = "1001";
				} else {
					InsertFinacingAccount iFinacing = new InsertFinacingAccount();
					iFinacing.setAttribute("FinacingAccNo", accNo);
					iFinacing.setAttribute("CustomerID", userID);
					// 账户入账日期
					iFinacing.setAttribute("BeginDate", SystemConfig
							.getBusinessDate(transaction.conn));// 获取登记日期

					// The channel name is recorded as both the user and the organisation.
					iFinacing.setAttribute("UserID", channel);// 实际操作人员
					iFinacing.setAttribute("OrgID", channel);// 实际操作机构

					iFinacing.setAttribute("DealType", "OpenFinacing");// 日志类型
					iFinacing.setAttribute("FinacingAccCardNo", payNum);//记录的融合卡号

					// 根据【存抵贷比例】(FinacingType)的系统默认配置获取存抵贷比例
					String finacingType = transaction
							.getString("Select FinacingType From Saving_Credit_Config Where IsDefault = '1' and Status='1'");
					// FinacingType comes from the default active row of Saving_Credit_Config, with
					// F passed as the fallback value.
					iFinacing.setAttribute("FinacingType",
							DataConvert.toString(finacingType, "F"));

					// Result strings 1 to 4 map to codes 1002 to 1005, a code@message string is
					// split into its code and message, and true means success.
					openResult = (String) iFinacing.run(transaction);

					if ("1".equals(openResult)) {
						checkMsg = "该卡号/帐号已经开通存抵贷,不能重复开通";
						checkCode = "1002";
					}
					if ("2".equals(openResult)) {
						checkMsg = "该卡号/帐号今日取消存抵贷,24小时内不能再次开通";
						checkCode = "1003";
					}
					if ("3".equals(openResult)) {
						checkMsg = "该卡号/帐号已经关联其他存抵贷账户,不能重复开通";
						checkCode = "1004";
					}
					if ("4".equals(openResult)) {
						checkMsg = "一个客户只能开通一个存抵贷帐号";
						checkCode = "1005";
					}
					if (!(("").equals(openResult)) && openResult.contains("@")) {
						checkMsg = openResult.split("@")[1];
						checkCode = openResult.split("@")[0];
					}
					if ("true".equals(openResult)) {
						esbTransactionPut(tESBTransaction, "开通成功", "S", "000000");
					}
				}
			}
		}

		// Any recorded failure message is written last, with status F and its code.
		if (!("").equals(checkMsg)) {
			esbTransactionPut(tESBTransaction, checkMsg, "F", checkCode);
		}

	}
}
