/*
 * Answers "true" or "false" for whether a user ID is known to the UM service, reached through a
 * client held in static fields shared by all instances. On the first call the ServiceConfig is
 * filled from EnvTools properties, and then the UMServiceManager and its user service are
 * obtained; later calls reuse them. A failure to build the client, an unknown user or a
 * UMException during the lookup all give "false".
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;
import com.pingan.um.client.dto.UMPrincipal;
import com.pingan.um.client.exception.UMException;
import com.pingan.um.client.service.ServiceConfig;
import com.pingan.um.client.service.UMAdminService;
import com.pingan.um.client.service.UMSelfService;
import com.pingan.um.client.service.UMServiceManager;
import com.pingan.um.client.service.UMUser;
import com.pingan.um.client.service.UMUserService;

import java.util.List;

public class IsExistUM extends Bizlet {


	/**
	 * Shared by every instance and filled on first use by getUMUserInfo.
	 */
	static  UMServiceManager umServiceManagers = null;
	public static ServiceConfig serviceConfigs;
	public static UMUserService umUserServices;
	public static  UMAdminService umAdminServices;
	public static UMSelfService umSelfServices;
	

	private String umOrgAttributeName="ORG_LFX_INFO";
	@Override
	public Object run(Transaction Sqlca) throws Exception {
	
		String UserID = (String) this.getAttribute("UserID"); 
		
		
		
		System.out.println("*******************"+UserID+"*********************");
		
		String userid=getUMUserInfo(UserID,Sqlca); 
		
		return userid;
	}
		
	
	/**
	 * Must run before UMServiceManager.getInstance, because the manager is built from these URLs,
	 * credentials and codes.
	 */
	public static void initServiceConfig() {
		  serviceConfigs = new ServiceConfig();
		  serviceConfigs.setSearchUrl(EnvTools.getProperty("umcss2.search.http.url"));
		  serviceConfigs.setAdminUrl(EnvTools.getProperty("umcss2.admin.http.url"));
		  serviceConfigs.setSelfServiceUrl(EnvTools.getProperty("umcss2.selfservice.http.url"));
		  serviceConfigs.setVUserID(EnvTools.getProperty("umcss2.vuser.id"));
		  serviceConfigs.setVUserPassword(EnvTools.getProperty("umcss2.vuser.password"));
		  serviceConfigs.setUnitCode(EnvTools.getProperty("umcss2.unit.code"));
		  serviceConfigs.setCompanyCode(EnvTools.getProperty("umcss2.company.code"));
	}
	
	/**
	 * 根据用户id判断UM中是否存在该用户
	 * @param uid 用户id
	 * @return 存在返回"true"，未找到或查询异常返回"false"
	 * @throws Exception 
	 */
	public String  getUMUserInfo(String uid,Transaction Sqlca) throws Exception {
 		System.out.println("-----------------------根据uid获取用户角色 START TIME:------------------------------");
		 // If setup throws, umUserServices stays null and the next call retries it, reusing
		 // serviceConfigs if that was already built rather than rereading the properties.
		 if(umUserServices==null){
			 if(serviceConfigs==null){
				 initServiceConfig();
			 }
			 
			 try {
				 umServiceManagers = UMServiceManager.getInstance(serviceConfigs);
				 umUserServices = umServiceManagers.getUMUserService();
			 
			 }catch (UMException e) {
					e.printStackTrace();
					return "false";
				 }catch (Exception e) {
					e.printStackTrace();
					return "false";
			}
		 }
		ASUser userInfoDTO=null;
	
		 try {
			
			 System.out.println("-----------------------1------------------------------");
	       UMUser umUser =umUserServices.queryUserById(uid);
	       
	       System.out.println("------------------------------umUser:-----------"+umUser);
	  	
	       if(umUser==null){
	    	   return "false";
	       }
	       System.out.println("-----------------------2------------------------------");
	       // Exceptions other than UMException inside this block are not caught and propagate out
	       // of run.
	       List<UMPrincipal> md = umUser.getUMSubject().getUMPrincipalsByType("OTHER");
	       
	       
	       System.out.println("-----------------------3------------------------------");
	       
	      System.out.println("-----------------------list.lengt:------------------------------"+md.size());
	     
	       // The principal list is only sized for logging; any user that is found gives "true".
	       md.size();
			 return "true";
		 }catch (UMException ex) {
			 ex.printStackTrace();
			 return "false";
		}
		
	}

}
