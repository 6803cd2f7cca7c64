/*
 * Clears the validation-error table before the inherited query producer opens, logging success
 * only when a recount afterwards finds zero rows.
 */
package com.velvora.app.pbc.pidr.validate.unit;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.task.producer.stream.JboQueryProducer;

public class DeleteProducer extends JboQueryProducer{
	@Override
	public void open() throws A3Exception{
		  BizObjectManager binput = JBOFactory.getBizObjectManager("jbo.pidr.PIDR_VALIDATEERRORS");
		  binput.createQuery("delete from O").executeUpdate();
		  BizObject errbo = binput.createQuery("select count(*) from O").getSingleResult(false);
		  int errcount = errbo.getAttribute(0).getInt();
		  // A nonzero count is not treated as an error, so the open still proceeds.
		  if(errcount ==0){
			  ARE.getLog().info("校验错误表清表成功");
		  }
		  super.open();
	}

	
}
