/*
 * Creates clients for remote services. Three getters share one pattern: read a context factory,
 * provider URL, principal and credentials under a per-service key prefix from EnvTools, then open
 * an InitialContext with them. They then look up the home object by the configured JNDI name and
 * call create on it. getIMDigestServiceEJB instead takes its client from IMClientFactory.
 * getQueryReportService uses the default JNDI environment, logs its start and end times and turns
 * every failure into a RuntimeException.
 */
package com.velvora.impl.szpab.ei;

import com.paic.ccf.query.biz.service.ejb.QueryReportService;
import com.paic.ccf.query.biz.service.ejb.QueryReportServiceHome;
import com.paic.des.entry.biz.service.ejb.EntryTaskEjbService;
import com.paic.des.entry.biz.service.ejb.EntryTaskEjbServiceHome;
import com.paic.im.digestservice.biz.service.ejb.IMDigestServiceEJB;
import com.paic.pafasrv.isra.ejb.ISRAServiceEJB;
import com.paic.pafasrv.isra.ejb.ISRAServiceEJBHome;
import com.paic.pass.biz.service.ejb.Facade4CFSService;
import com.paic.pass.biz.service.ejb.Facade4CFSServiceHome;
import com.pingan.cm.exception.UploadException;
import com.pingan.cm.uploadclient.IMClient;
import com.pingan.cm.uploadclient.IMClientFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class EjbTools {
    /**
     * Log lines go to the logger named quartzLog, not to one named after this class.
     */
    private static Logger logger = Logger.getLogger("quartzLog");
    /**
     * Formats the start and end times in getQueryReportService's log messages; being static, it is
     * shared by all callers.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
	//IMDigestServiceEJB
	public static IMDigestServiceEJB getIMDigestServiceEJB() throws IOException, NamingException, CreateException,
	UploadException {
			IMClient imclient = null;
			
			IMClientFactory imf = IMClientFactory.getInstance();
			imclient = imf.getIMClient();
			// IMClient is returned as IMDigestServiceEJB through a plain assignment, so the client
			// object itself serves as the service and no JNDI lookup is made.
			IMDigestServiceEJB digestService = imclient;
			return digestService;
    }

	//ISRAServiceEJB
	public static ISRAServiceEJB getISRAServiceEJB() throws IOException, NamingException, CreateException{
        Properties ejbP = new Properties();
		// Each EnvTools.getProperty call reloads the properties file, so one call of this method
		// reads it five times; the ISRA prefix selects this service's keys.
		ejbP.put(Context.INITIAL_CONTEXT_FACTORY, EnvTools.getProperty("ISRA.INITIAL_CONTEXT_FACTORY"));
		ejbP.put(Context.PROVIDER_URL, EnvTools.getProperty("ISRA.PROVIDER_URL"));
		ejbP.put(Context.SECURITY_PRINCIPAL, EnvTools.getProperty("ISRA.SECURITY_PRINCIPAL"));
		ejbP.put(Context.SECURITY_CREDENTIALS, EnvTools.getProperty("ISRA.SECURITY_CREDENTIALS"));
		
		String jndiName = EnvTools.getProperty("ISRA.JNDI_NAME");
		InitialContext ctx = new InitialContext(ejbP);
		ISRAServiceEJBHome home = (ISRAServiceEJBHome) ctx.lookup(jndiName);
		// A new InitialContext and home are made on every call, so each caller gets a freshly
		// created service.
		ISRAServiceEJB service = home.create();
		return service;
	}
	
	//Facade4CFSService
	public static Facade4CFSService getFacade4CFSService() throws IOException, NamingException, CreateException{
        Properties ejbP = new Properties();
		// Same steps as getISRAServiceEJB, with keys under the Facade4CF prefix.
		ejbP.put(Context.INITIAL_CONTEXT_FACTORY, EnvTools.getProperty("Facade4CF.INITIAL_CONTEXT_FACTORY"));
		ejbP.put(Context.PROVIDER_URL, EnvTools.getProperty("Facade4CF.PROVIDER_URL"));
		ejbP.put(Context.SECURITY_PRINCIPAL, EnvTools.getProperty("Facade4CF.SECURITY_PRINCIPAL"));
		ejbP.put(Context.SECURITY_CREDENTIALS, EnvTools.getProperty("Facade4CF.SECURITY_CREDENTIALS"));
		
		String jndiName = EnvTools.getProperty("Facade4CF.JNDI_NAME");
		InitialContext ctx = new InitialContext(ejbP);
		Facade4CFSServiceHome home = (Facade4CFSServiceHome) ctx.lookup(jndiName);
		Facade4CFSService service = home.create();
		return service;
	}
	
	//EntryTaskEjbService
	public static EntryTaskEjbService getEntryTaskEjbService() throws IOException, NamingException, CreateException{
        Properties ejbP = new Properties();
		// Same steps again under the DES prefix; a key missing from the file yields null, which
		// Properties.put rejects with NullPointerException.
		ejbP.put(Context.INITIAL_CONTEXT_FACTORY, EnvTools.getProperty("DES.INITIAL_CONTEXT_FACTORY"));
		ejbP.put(Context.PROVIDER_URL, EnvTools.getProperty("DES.PROVIDER_URL"));
		ejbP.put(Context.SECURITY_PRINCIPAL, EnvTools.getProperty("DES.SECURITY_PRINCIPAL"));
		ejbP.put(Context.SECURITY_CREDENTIALS, EnvTools.getProperty("DES.SECURITY_CREDENTIALS"));
		String jndiName = EnvTools.getProperty("DES.JNDI_NAME");
		
		InitialContext ctx = new InitialContext(ejbP);
		EntryTaskEjbServiceHome home = (EntryTaskEjbServiceHome) ctx.lookup(jndiName);
		EntryTaskEjbService service = home.create();
		
		return service;
	}
	
	//QueryReportService
	 public static QueryReportService getQueryReportService() throws  RuntimeException{
		 logger.info("EjbTools:getQueryReportService() 获取远程EJB服务类(CCF录入系统EJB，连接人行征信) START TIME"+df.format(new Date()));
		 Context context = null;
		    try
		    {
		    	// Empty Properties leave InitialContext to the default JNDI environment, so only
		    	// the JNDI name comes from the properties file.
		    	Properties ejbP = new Properties();
		    	String jndiName = EnvTools.getProperty("CCF.JNDI_NAME");
		    	context = new InitialContext(ejbP);
				// Either lookup failing throws NamingException, which the catch below logs and
				// wraps.
				context.lookup("ejb/queryReportService");
				
				QueryReportServiceHome home = (QueryReportServiceHome) context.lookup(jndiName);
				com.paic.ccf.query.biz.service.ejb.QueryReportService service = home.create();
		    	
				logger.info("EjbTools:getQueryReportService() 获取远程EJB服务类(CCF录入系统EJB，连接人行征信) END TIME"+df.format(new Date()));
				return service;
			    }
		    catch (Exception e)
		    	{
		    		System.out.println("异常1"+e);
		    		logger.error("调用CCF异常:", e);
		    		// Every checked or unchecked failure leaves as a RuntimeException with the
		    		// cause attached, matching the throws clause.
		    		throw new RuntimeException(e);
		    	}
		    finally
		    {
		    	if (context != null)
		    	{
		    		try
		    		{
		    			// The context is closed even on success, after create has returned the
		    			// service; a close failure is only logged at info level, so the service is
		    			// still returned.
		    			context.close();
		    		}
		    		catch (NamingException e)
		    		{
		    			System.out.println("异常"+e);
		    			logger.info("调用CCF异常:", e);
		    		}
		    	}
		    }
	 }
}
