/*
 * Runs a fixed sequence of commission calculation steps on one database transaction and answers
 * the POST with a RetCode/RetMsg map. The steps run in order: estimated commission, submission,
 * signing, lending, recommended lending, then marketing reward. The first step to throw skips all
 * later ones. The connection is closed in the finally block, and this method itself issues no
 * commit.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.service.CommissionCalculationService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CommissionController {

	/**
	 * The reply is preset to success; an exception that reaches the catch block below turns it
	 * into F00001.
	 */
	@RequestMapping(value = "/calcConmission", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> calcScore(HttpServletRequest request) {
		Map map = new HashMap();
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");

		Transaction sqlca = null;
		try {
			sqlca = StringTools.getSqlca();

			// A new service instance is made per request, and every step receives the same sqlca.
			CommissionCalculationService cs = new CommissionCalculationService();
			
			// 形成预估提成
			cs.payCommissionAfterPreCalue(sqlca);

			// 进件提成额确定
			cs.pushLoanCommisionCal(sqlca);

			// 签约提成计算
			cs.signCommisionCal(sqlca);

			// 放款提成计算
			cs.lendingCommisionCal(sqlca);

			// 推荐放款提成计算
			cs.recommandLendingCommisionCal(sqlca);
			
			//营销激励
			cs.MarketingReward(sqlca);

		} catch (Exception e) {
			e.printStackTrace();
			map.put("RetCode", "F00001");
			map.put("RetMsg", "失败");
		} finally {
			// sqlca stays null when getSqlca throws, so this check avoids calling close on
			// nothing.
			if (sqlca != null) {
				try {
					sqlca.conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		System.out.println("接口/calcConmission返回给请求的报文为：" + map.toString());

		return map;
	}	
}
