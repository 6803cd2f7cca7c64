package com.velvora.app.awe.timediff.comp;

import com.velvora.app.awe.timediff.bos.TimeDiffBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class TimeDiffComp extends BizObjectComp<TimeDiffBos> {

	public TimeDiffComp() {
		super(new TimeDiffBos());
	}

	/** 
	 * 根据时差ID删除时差
	 * @param tx JBOTransaction 数据库操作事务对象
	 * @param timeDiffId String 时差ID
	 * @throws JBOException
	 */
	public void deleteById(JBOTransaction tx, String timeDiffId) throws JBOException {
		bos().deleteById(tx,timeDiffId);
	}
	
	/** 
	 * 根据时差ID获取时差名称
	 * @param timeDiffId 时差ID
	 * @return 时差名称
	 * @throws JBOException
	 */
	public static String getTimeDiffName(String timeDiffId) throws JBOException {
		BizObject bo = new TimeDiffComp().bos().getObject(JBOTransaction.NO_TRANSACTION, timeDiffId);
		// TIMEDIFFNAME is read only when the record exists.
		return bo == null ? "" : bo.getString("TIMEDIFFNAME");
	}

}
