/*
 * Empties the validation error table and only then starts the inherited query producer, so each
 * run begins with no leftover error rows.
 */
package com.velvora.app.pbc.ecr.validate.unit;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.task.producer.stream.JboQueryProducer;

/**
 * <p>Title:DeleteProducer </p>
 * <p>Description:每次初始化,删除校验错误表中数据</p>
 *
 */
public class DeleteProducer extends JboQueryProducer  {


	/** 
	 * Description:重写open方法
	 */
	@Override
	public void open() throws A3Exception {
		BizObjectManager m = JBOFactory.getBizObjectManager("jbo.ecr.ECR_VALIDATEERRORS");
		m.createQuery("delete from O").executeUpdate();
		// The success message is logged only when zero rows remain; any other count passes without
		// a log line.
		int size = m.createQuery("select count(*) from O").getSingleResult(false).getAttribute(0).getInt();
		if(size==0){
			ARE.getLog().info("校验错误表清表成功");
		}
		super.open();
	}
}
