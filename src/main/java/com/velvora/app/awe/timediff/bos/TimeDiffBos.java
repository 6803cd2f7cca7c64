package com.velvora.app.awe.timediff.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class TimeDiffBos extends BizObjectService {

	/* (non-Javadoc)
	 * @see com.velvora.are.jbo.BizObjectService#getBizObjectClass()
	 */
	@Override
	public String getBizObjectClass() {
		return "jbo.awe.TIMEDIFF_INFO";
	}
	
	/** 
	 * 根据时差ID获取时差定义信息
	 * @param tx JBOTransaction 数据库操作事务对象
	 * @param timeDiffId String 时差ID
	 * @return BizObject 时差定义信息
	 * @throws JBOException
	 */
	public BizObject getTimeDiff(JBOTransaction tx, String timeDiffId) throws JBOException {
		return getObject(tx, timeDiffId);
	}
	
	/** 
	 * 根据时差ID删除时差
	 * @param tx JBOTransaction 数据库操作事务对象
	 * @param timeDiffId String 时差ID
	 * @throws JBOException
	 */
	public void deleteById(JBOTransaction tx, String timeDiffId) throws JBOException {
		deleteObject(tx, timeDiffId);
	}

}
