package com.velvora.app.check;

import java.util.ArrayList;

/**
 * 风险检核接口
 */
public interface IRiskCheck {
	/**
	 * 模型检核
	 */
	public void riskCheck() throws Exception;

	/**
	 * 返回检核结果详细列表
	 */
	public ArrayList getRiskCheckDetail() throws Exception;
}
