/*
 * Two POST endpoints each open a transaction, delegate to InfoConfirmService, and return the map
 * the service builds. The preset failure code is replaced by the service's map, so it reaches the
 * caller only when the service call throws; if obtaining the transaction itself fails, the map
 * comes back empty. The transaction is disconnected in finally, and any error there is printed
 * instead of being thrown.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.service.InfoConfirmService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InfoConfirmController {

	@RequestMapping(value = "/openInfoConfirmWorkFlow", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> openInfoConfirmWorkFlow(HttpServletRequest request){
		Map<String, Object> map = new HashMap<String,Object>();
		// No request data is read, so the service always receives an empty customerDesc.
		String customerDesc = "";
		
		Transaction Sqlca = null;
		
		try{
			Sqlca = StringTools.getSqlca();
			
			map.put("RetCode", "F00001");
			map.put("RetMsg", "失败");
			
			//执行信息确认流程逻辑
			InfoConfirmService infoConfirmService = new InfoConfirmService();
			map = infoConfirmService.openInfoConfirmWorkFlow(customerDesc, Sqlca);
			System.out.println("CustomerController.improveCustomerInfo()----"+map.toString());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				// Errors from disconnecting are caught, so they cannot replace the map being
				// returned.
				Sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	
	@RequestMapping(value="/traverseLoseRelation",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> traverseLoseRelation(HttpServletRequest request){
		Map<String,Object> map = new HashMap<String,Object>();
		Transaction Sqlca = null;
			
			try{
				Sqlca = StringTools.getSqlca();
				
				map.put("RetCode", "F00001");
				map.put("RetMsg", "失败");
				

				InfoConfirmService infoConfirmService = new InfoConfirmService();
				// The service's map replaces the preset failure entries, so the caller sees
				// whatever codes the service put in it.
				map = infoConfirmService.traverseLoseRelation(Sqlca);
				System.out.println("CustomerController.traverseLoseRelation()----"+map.toString());
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					Sqlca.disConnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return map;
	}
	
}
