/*
 * Accepts a product confirmation and checks that ApplySerialNO, ProductID and Agree are all
 * present and non-blank. If so, it passes the trimmed values to ProductConfirmService.saveProduct,
 * whose returned map becomes the response. Otherwise it answers F00005.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.ProductConfirmService;
import com.seldetia.dspc.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: ProductConfirmController
 * 
 */
@Controller
public class ProductConfirmController {
    
	/**
     * 
     * 产品确认
     */
    @ResponseBody
    @RequestMapping(value = "/productConfirm", method = RequestMethod.POST)
    public Map<String, Object> productConfirm(HttpServletRequest request) {
    	//参数定义
    	Map<String, Object> mapResult = new HashMap<String, Object>();
		
    	//获取参数
    	JSONObject joIn = new JSONObject(JsonUtils.readJSONString(request));
    	String sApplySerialNO = "";
    	String sProductID = "";
    	String sAgree = "";
    	// Keys are matched exactly and with case, so "applySerialNo" is ignored and leaves its
    	// field empty. Keys that are not listed are skipped.
    	Iterator<String> it = joIn.keys();//得到所有jsonobject中的key的集合。可使用迭代器取出集合后，进行循环。
        while (it.hasNext()) {
           String key = it.next().toString();
           Object datas = joIn.get(key);
           if (datas==null) {
        	   continue;
		    }
           if ("ApplySerialNO".equals(key)) {
        	   sApplySerialNO = DataConvert.toString(joIn.getString(key));
	       }else if ("ProductID".equals(key)) {
	    	   sProductID = DataConvert.toString(joIn.getString(key));
		   }else if ("Agree".equals(key)) {
			   sAgree = DataConvert.toString(joIn.getString(key));
		   }
        }
        
        // Values made only of whitespace count as missing: {"ApplySerialNO":"
        // ","ProductID":"P1","Agree":"1"} yields F00005 without calling the service.
        if("".equals(sApplySerialNO.trim()) ||"".equals(sProductID.trim())||"".equals(sAgree.trim())){
        	mapResult.put("RetCode", "F00005");
        	mapResult.put("RetMsg", "参数缺失或有误");
        }else{
        	ProductConfirmService productConfirmService = new ProductConfirmService();
    		// The service's map replaces mapResult entirely, so the caller sees the RetCode and
    		// RetMsg it sets.
    		mapResult = productConfirmService.saveProduct(sApplySerialNO.trim(),sProductID.trim(),sAgree.trim());
        }

		// Logs the final response map to standard output.
		System.out.println("ProductConfirmController.productConfirm() ："+mapResult.toString());
		return mapResult;
    	
    }
}
