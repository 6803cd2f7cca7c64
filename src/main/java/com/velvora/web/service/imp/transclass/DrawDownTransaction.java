/*
 * Handles a drawdown for one contract. Unless the method is DrawDownConsult, it stops while the
 * batch flag query fails. It then locks the contract row, rejects contracts that already have a
 * loan and checks the user against the contract. TransacitonTools.drawDownTransaction builds the
 * loans. Investor records are inserted through the ObjectManager, the first loan's schedules are
 * converted by a reflectively loaded JSONObject class, and the result is returned as DrawDown
 * JSON. Each failure returns a code string instead.
 */
package com.velvora.web.service.imp.transclass;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.ARE;
import com.velvora.web.service.imp.HandlerClass;
import com.velvora.web.service.imp.JSONObject;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;
import com.velvora.web.service.imp.transclass.transformobject.DrawDown;
import com.velvora.web.service.imp.transclass.transformobject.DrawDownPayMentSchedules;
import com.velvora.web.service.imp.transclass.transformobject.InvestorDetail;
import com.velvora.web.service.imp.util.TransacitonTools;
import com.google.gson.Gson;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 放款交易：根据合同生成借据及还款计划，返回JSON结果
 * */
public class DrawDownTransaction implements HandlerClass {

	/**
	 * Returns a JSON string on success and a short code string such as 0005, 0007 or 0014 on
	 * failure; thrown exceptions propagate to the caller.
	 */
	@Override
	public Object run(String sMethod, String sLoanSerialno, String occurdate,
			String ContractSerialNo, String UserID, double amt,
			String P2PTransactionSerialNo, String JSONObject,
			P2PRequstObject p2pobject, ObjectManager manager, Connection conn)
			throws Exception {

		// 验证是否系统处于日结状态
		if (!"DrawDownConsult".equals(sMethod)) {
			// 查询系统状态
			String sDaillyBusinessSQL = "Select 1 from Ploan_SetUp where BatchDealFlag <> '2' ";
			// For methods other than DrawDownConsult, any result except success stops the
			// drawdown, and 0020 is reported as 0012.
			String returnType = TransacitonTools.getSQLInfo(sDaillyBusinessSQL,
					null, conn);
			if (!returnType.equals("success")) {
				if (returnType.equals("0020")) {
					returnType = "0012";
				}
				ARE.getLog().info("合同号：" + ContractSerialNo + " 日切期间无法进行交易");
				return returnType;
			}
		}

		// 锁合同主表
		String sUpdateSQL = "UPDATE Business_Contract BC SET BC.BusinessType = BC.BusinessType WHERE BC.SerialNo = ?";
		// Setting BusinessType to itself changes nothing but takes a row lock on the contract
		// while conn's transaction stays open, so a concurrent drawdown of the same contract waits
		// before the loan check below.
		String returnStatus = TransacitonTools.getLockSQL(sUpdateSQL,
				ContractSerialNo, conn);
		if (!returnStatus.equals("success")) {
			ARE.getLog().info("合同号：" + ContractSerialNo + " 锁表失败");
			return returnStatus;
		}

		// 验证合同是否已经放款
		String sSQL = "Select 1 from acct_loan where ContractSerialNo = ?";
		ArrayList<String> aSl = new ArrayList<String>();
		aSl.add(ContractSerialNo);
		// This check runs after the lock, so two requests cannot both find no loan. Any result
		// other than success is returned as the error code.
		String returnCode = TransacitonTools.getSQLInfo(sSQL, aSl, conn);
		if (!returnCode.equals("success")) {
			ARE.getLog().info("合同号：" + ContractSerialNo + " 已放款成功");
			return returnCode;
		}

		// 查询合同信息
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap = TransacitonTools.getContractInfo(ContractSerialNo, conn);

		if (hashMap.isEmpty() || hashMap == null) {
			ARE.getLog().info("合同号：" + ContractSerialNo + " 匹配不到借款申请ID");
			return "0005";
		}

		// UserID must equal the contract's LUFAXID value as text; a mismatch returns 0007 before
		// any loan is built.
		if (!UserID.equals(hashMap.get("LUFAXID").toString())) {
			ARE.getLog().info("合同号：" + ContractSerialNo + " 匹配不到网站用户名");
			return "0007";// 0007 用户信息不匹配
		}

		// 拆分借据，重新分摊
		ArrayList<BusinessObject> loans = TransacitonTools.drawDownTransaction(
				sLoanSerialno, sMethod, occurdate, manager, hashMap);
		// 上送给P2P的数据START
		double dRate = 0.0;
		int sLoanterm = 0;
		String nextPaydate = "";
		double amt1 = 0.0;
		ArrayList<BusinessObject> paymentschedules = null;
		BusinessObject loan = null;
		// 上送给P2P的数据END
		if (loans != null && loans.size() != 0) {
			// Only the first returned loan is used. sLoanSerialno is replaced by that loan's
			// generated number, so the response carries it.
			loan = loans.get(0);
			paymentschedules = loan.getRelativeObjects("PaymentSchedule");
			sLoanSerialno = loan.getId().getObjectNo();

			dRate = loan.getAttributeRateValue("LoanRate");
			sLoanterm = loan.getAttributeIntValue("LoanTerm");
			nextPaydate = loan.getAttributeStringValue("NextPayDate");
			// The per-period amount is the sum of three components, e.g. 1000 + 20 + 5 gives 1025.
			amt1 = loan.getAttributeDoubleValue("PMTAMOUNT")
					+ loan.getAttributeDoubleValue("PMTMONTHFEE")
					+ loan.getAttributeDoubleValue("PMTGUEFEE");

			if (paymentschedules == null || paymentschedules.size() == 0) {
				ARE.getLog().info("合同号：" + ContractSerialNo + " 生成还款计划对象失败");
				return "0014";
			} else {
				// 生成分户投资人的对象信息
				List<InvestorDetail> investorDetail = p2pobject.getDetailList();
				BusinessObject investor;
				if (investorDetail == null || investorDetail.size() == 0) {
					ARE.getLog().info(
							"未取到合同：" + ContractSerialNo + ":投资人的信息!");
				} else {
					// Each detail becomes a new InvestorDetail object tied to the loan number and
					// queued as an insert. A single updateDB after the loop writes them all.
					for (InvestorDetail object : investorDetail) {
						investor = BusinessObject
								.createBusinessobject("InvestorDetail");
						investor.setAttribute("LoanSerialNo", loan.getId()
								.getObjectNo());// 借据号
						investor.setAttribute("IncomeSerialNo",
								object.getIncomeSerialNo());// 电子账户账单编号
						investor.setAttribute("InvestorId", object.getInvestOrgID());
						investor.setAttribute("InvestBusinessSum",
								object.getInvestBusiessSum());// 投资金额
						investor.setAttribute("InvestScale",
								object.getInvestScale());// 投资比例
						investor.setAttribute("LoanBusinessSum",
								loan.getAttributeValue("BusinessSum"));// 借据金额
						investor.setObjectstatus("insert");
						manager.setInsertObject(investor);
					}
					manager.updateDB();
				}
				// 生成返回信息
				JSONObject jsonObject = (JSONObject) Class.forName(JSONObject)
						.newInstance();

				List<DrawDownPayMentSchedules> lpayment = (List<DrawDownPayMentSchedules>) jsonObject
						.run(paymentschedules, null, null);
				if (lpayment == null || lpayment.size() <= 0) {// 返回数据无效
					ARE.getLog().info(
							"合同号：" + ContractSerialNo
									+ " 生成还款计划对象JSON转换失败");
					return "0014";
				}
				DrawDown drawDown = new DrawDown();
				drawDown.setlDrawDownPayMentSchedules(lpayment);
				drawDown.setsContractSerialNo(ContractSerialNo);
				drawDown.setsLoanSerialNo(sLoanSerialno);
				// The rate and the per-period amount are rounded to seven decimal places before
				// formatting into the response.
				drawDown.setdRate(NumberTools.numberFormat(NumberTools.round(
						dRate, 7), 0, 7));
				drawDown.setsLoanterm(sLoanterm);
				drawDown.setNextPaydate(nextPaydate);
				drawDown.setAmt(NumberTools.numberFormat(NumberTools.round(amt1,
						7), 0, 7));
				return new Gson().toJson(drawDown).toString();
			}
		} else {
			ARE.getLog().info("合同号：" + ContractSerialNo + " 生成借据对象失败");
			return "0014";
		}
	}

	/**
	 * 业务规则检查（本交易不做检查）
	 * 
	 * @throws Exception
	 */
	@Override
	public Object check(String method, String sLoanSerialNo,
			ObjectManager manager, Connection conn) throws Exception {
		// Returns null without using manager or conn.
		return null;
	}
}
