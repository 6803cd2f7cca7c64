package com.velvora.app.swgrade;

import java.util.HashMap;

public interface IGradeTask {
	
	
	/**
	 * 计算各项指标分数值
	 * @param paraMap 将评分卡参数以HashMap方式输入，评分卡参数值如:业务大类、小类，实现类根据参数进行条件判断，得到相应的分数值.
	 * @return 分数值
	 */
	public String getPoint(HashMap paraMap) ;

}
