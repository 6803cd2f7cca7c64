/*
 * Customer service methods each take an input and an output service message. They read or write
 * customer business objects through CustomerBos, or through OWListDao for listing. They place
 * results in the output body and return an OK result. Any thrown exception propagates to the
 * caller. The two save paths copy JSON fields onto the attributes of the same name of an object
 * from getOrNewObject, then save it in the caller's transaction. multisave runs both save paths on
 * one message.
 */
package com.velvora.app.osf.demo.customer;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.common.BizException;
import com.velvora.osf.message.ServiceMessage2;
import com.velvora.osf.ow.dao.OWListDao;

import java.util.List;

public class CustomerService{
	/**
	 * 保存客户详情
	 * @param tx
	 * @param smIn
	 * @param smOut
	 */
	public ExecuteResult save(JBOTransaction tx,ServiceMessage2 smIn, ServiceMessage2 smOut) throws Exception{
		ARE.getLog(getClass()).debug("request_message_in【OSF】:"+JsonEncoder.encode(smIn));
		Json customerdetail=(Json)smIn.getBody().getValue("customerdetail");
		// The key is read here as upper-case SERIALNO, whereas saveAll reads serialNo.
		String serialNo=(String)customerdetail.getValue("SERIALNO");
		CustomerBos dao = new CustomerBos();
		BizObject bo=dao.getOrNewObject(tx, serialNo);
		for(int i=0;i<bo.getAttributeNumber();i++){
			if(!"serialno".equalsIgnoreCase(bo.getAttribute(i).getString())){
				// Only keys present with non-null values overwrite attributes, so fields absent
				// from the request keep their loaded values.
				if(customerdetail.getValue(bo.getAttribute(i).getName())!=null)
					bo.setAttributeValue(bo.getAttribute(i).getName(),customerdetail.getValue(bo.getAttribute(i).getName()));
			}
		}
		dao.saveObject(tx, bo);
		// Returns the saved object to the caller under customerdetail.
		smOut.getBody().putElement("customerdetail", bo);
		return ExecuteResult.createResult(ExecuteResult.OK_CODE, "保存成功");
	}
	
	/**
	 * 删除客户，多个流水号以逗号分隔
	 * @param tx
	 * @param smIn
	 * @param smOut
	 */
	public ExecuteResult delete(JBOTransaction tx,ServiceMessage2 smIn, ServiceMessage2 smOut) throws Exception{
		ARE.getLog(getClass()).debug("request_message_in【OSF】:"+JsonEncoder.encode(smIn));
		String serialNos=(String)smIn.getBody().getValue("serialNos"); //删除多个
		// For example, "A,B" deletes A and then B within tx. A missing serialNos value makes split
		// throw a NullPointerException.
		String[] serialNoArray=serialNos.split("\\,");
		CustomerBos dao = new CustomerBos();
		for(int i=0;i<serialNoArray.length;i++)
			dao.deleteObject(tx, serialNoArray[i]);
		return ExecuteResult.createResult(ExecuteResult.OK_CODE, "删除成功");
	}
	
	/**
	 * 根据SerialNo获取客户信息
	 * @param tx
	 * @param smIn
	 * @param smOut
	 * @return
	 * @throws Exception
	 */
	public ExecuteResult getBySerialNo(JBOTransaction tx,ServiceMessage2 smIn, ServiceMessage2 smOut) throws Exception{
		String serialNo=(String)smIn.getBody().getValue("serialNo");
		// A null or empty serialNo fails with business error 1003, naming the field.
		if(StringX.isEmpty(serialNo)){
			throw new BizException(1003,"CustomerService.getBySerialNo" ,"serialNo");
		}else{
			BizObject bo=new CustomerBos().getOrNewObject(tx, serialNo);
			smOut.getBody().putElement("customerdetail", bo);
		}
		return ExecuteResult.createResult(ExecuteResult.OK_CODE, "获取成功");
	}
	
	/**
	 * 取得流水号以2016开头的客户信息列表
	 * @param tx
	 * @param smIn
	 * @param smOut
	 * @return
	 * @throws Exception
	 */
	public ExecuteResult findAll(JBOTransaction tx,ServiceMessage2 smIn,ServiceMessage2 smOut) throws Exception{
		
		OWListDao dao = new OWListDao(smIn.getAppHead(),"TestCustomerListDao");
		// The value "2016%" is passed as the serialno parameter of the TestCustomerListDao list,
		// so matching relies on that list's query.
		Json params = Json.createObject().putElement("serialno", "2016%");
		
		List<BizObject> boList =  dao.query(params);
		smOut.fillBodyAndAppHead("customerlist", boList);
		
		return ExecuteResult.createResult(ExecuteResult.OK_CODE, "获取成功");
	}
	
	/**
	 * 批量保存
	 * @param tx
	 * @param smIn
	 * @param smOut
	 * @return
	 * @throws Exception
	 */
	public ExecuteResult saveAll(JBOTransaction tx,ServiceMessage2 smIn,ServiceMessage2 smOut) throws Exception{
		CustomerBos dao = new CustomerBos();
		Json list=(Json)smIn.getBody().getValue("customerlist");
		// A missing customerlist saves nothing but still reports success.
		if(list!=null){
			for(int k=0;k<list.size();k++){
				Json customerdetail=(Json)list.getValue(k);
				String serialNo=(String)customerdetail.getValue("serialNo");
				if(serialNo!=null){	 //如果主键为空，则跳过
					BizObject bo=dao.getOrNewObject(tx, serialNo);
					for(int i=0;i<bo.getAttributeNumber();i++){
						if(!"serialno".equalsIgnoreCase(bo.getAttribute(i).getString())){
							if(customerdetail.getValue(bo.getAttribute(i).getName())!=null)
								bo.setAttributeValue(bo.getAttribute(i).getName(),customerdetail.getValue(bo.getAttribute(i).getName()));
						}
					}
					dao.saveObject(tx, bo);
				}
			}
		}
		return ExecuteResult.createResult(ExecuteResult.OK_CODE, "保存成功");
	}
	
	/**
	 * 保存单个及多个，单个放在客户详情中，多个放在客户列表中
	 * @param tx
	 * @param smIn
	 * @param smOut
	 * @return
	 * @throws Exception
	 */
	public ExecuteResult multisave(JBOTransaction tx,ServiceMessage2 smIn, ServiceMessage2 smOut) throws Exception{
		//复用内部方法，分别执行
		save(tx,smIn,smOut); //保存详情
		// save runs first and dereferences customerdetail, so a request lacking it throws before
		// the list is saved. Both calls share tx.
		saveAll(tx,smIn,smOut); //保存列表
		return ExecuteResult.createResult(ExecuteResult.OK_CODE, "保存成功");
	}
}
