/*
 * Reads the whole request body, unpacks it into a CompositeData and passes it to
 * ServiceFacede.doService, then packs the returned CompositeData and writes those bytes as the
 * response body. Progress text is gathered in strLog along the way and appended to the service log
 * file after a request succeeds. Each failure is logged and rethrown with a Chinese prefix on its
 * message: ServletException and IOException keep their type, and any other exception becomes a
 * ServletException.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.impl.szpab.esb.CompositeDataUtil;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves interface requests over HTTP. GET requests are handled exactly like POST.
 */
public class InterfaceHttpServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(InterfaceHttpServlet.class);

	@Override
	public void init(ServletConfig config) throws ServletException {
		System.out.println("InterfaceHttpServlet初始化开始.........");
		log.info("InterfaceHttpServlet初始化开始......");
		// super.init stores the config so that the base class's getServletConfig and
		// getInitParameter work; the two messages above are printed before that happens.
		super.init(config);
	}
    
	/**
	 * Errors from doPost are logged, then rethrown as the same exception type with a prefixed
	 * message.
	 */
	protected void doGet(HttpServletRequest ohttpq, HttpServletResponse ohttps)
			throws ServletException, IOException  {
		try {
			doPost(ohttpq, ohttps);
		}catch (ServletException e) {
			log.error("InterfaceHttpServlet 处理请求错误!", e);
			e.printStackTrace();
			throw new ServletException("响应request请求出错！"+e.getMessage());
		}catch (IOException e1) {
			log.error("InterfaceHttpServlet 处理请求错误!", e1);
			e1.printStackTrace();
			throw new IOException("响应request请求出错！"+e1.getMessage());
		} 
	}

	@Override
	protected void doPost(HttpServletRequest ohttpq, HttpServletResponse ohttps) throws ServletException, IOException  {
		CompositeData tran = null;
		CompositeData rtnCD = null;
		// strLog grows at each stage (stream, unpacked request, response, error text) and is
		// written out only at the end of the method.
		String strLog = "";
		
		try {
			//0.request服务感知基本信息探测
			System.out.println("开始读入数据流.........");
			// The start time is kept for the elapsed-time line printed at the end.
			Date dRespStarttime = new Date();
		    	BufferedInputStream bfis= new BufferedInputStream(ohttpq.getInputStream());
		    	
				strLog ="读入数据流 bfis:"+bfis;
		    	byte[] bytes = null;
		    	try{
		      	  	int iavailable=0;
		      	  	// The body is read to its end. An empty body is rejected with IOException before
		      	  	// any processing.
		      	  	iavailable=bfis.available();
		      	  		// available() may report 0 even when bytes follow, and reading into a
		      	  		// zero-length array returns 0 rather than -1, so the loop below would
		      	  		// never end; the minimum of 1 prevents that. With 0 available, the body is
		      	  		// read one byte per call.
		      	  		byte[] buffer = new byte[Math.max(iavailable, 1)];
		      	  		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		      	  		int c; 
		      	  	  while ((c = bfis.read(buffer)) != -1) { 
		      	  		  body.write(buffer, 0, c); 
		      	  		}; 
		      	  	// An empty body throws here. The outer IOException handler logs it and
		      	  	// rethrows it with the prefix, so nothing goes to the response or the service
		      	  	// log.
		      	  	if(body.size()>0){
		      	  	  tran = CompositeDataUtil.unpack(body.toByteArray());
					}
		      	  	else{
		      	  		throw new IOException("未接受到任何数据！");
		      	  	}	      	  
		      	  } finally{
		      		// The request stream is closed here whether or not reading succeeded.
		      		bfis.close();
		      	  }

		      	strLog += "数据流解包成功:"+tran;
		      	// SERVICE_CODE and SERVICE_SCENE are used only in the completion message printed
		      	// after the response is written.
		      	String sCode = (String) ESBInstance.getValue(tran,"SERVICE_CODE");
		      	String sSCENE = (String) ESBInstance.getValue(tran,"SERVICE_SCENE");
				System.out.println("开始处理请求...");
				//外围接收请求
				ServiceFacede myServiceFacede = new ServiceFacede();
				System.out.println("---------请求处理开始时间----------【"+new Date()+"】");
				rtnCD = myServiceFacede.doService(tran);
				System.out.println("---------请求处理结束时间----------【"+new Date()+"】");
				strLog += "处理请求完毕....返回响应："+rtnCD;				
				System.out.println("---------响应处理开始时间----------【"+new Date()+"】");
				
				ohttps.setContentType("text/html;charset=UTF-8");
		        BufferedOutputStream bfios= new BufferedOutputStream(ohttps.getOutputStream());
		        bytes = CompositeDataUtil.pack(rtnCD);
				
				// A failure while writing the response is only printed, not rethrown, so the
				// method still finishes normally and writes the service log.
				try {
					bfios.write(bytes, 0, bytes.length);
					bfios.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}  finally {
					// bfis was already closed after reading; it is closed again here along with
					// the response stream.
					if(bfis != null )
						bfis.close();
					if(bfios != null )
						bfios.close();
				}
			System.out.println("---------响应处理结束时间----------【"+new Date()+"】");
			
			System.out.println("处理request请求"+sCode+"@"+sSCENE+"完毕...");
			
	        Date dRespEndtime = new Date();
			
			System.out.println("---------接口处理时间----------开始时间【"+dRespStarttime+"】"+"--------结束时间【"+dRespEndtime+"】");
		} catch (ServletException e) {
			strLog +="响应request请求出错！"+e.getMessage();
			log.error("InterfaceHttpServlet 处理请求错误!", e);
			e.printStackTrace();
			throw new ServletException("响应request请求出错！"+e.getMessage());
		}catch (IOException e1) {
			strLog += "响应request请求出错！"+e1.getMessage();
			log.error("InterfaceHttpServlet 处理请求错误!", e1);
			e1.printStackTrace();
			throw new IOException("响应request请求出错！"+e1.getMessage());
		} 
		catch (Exception e2) {
			strLog += "响应request请求出错！"+e2.getMessage();
			log.error("InterfaceHttpServlet 处理请求错误!", e2);
			e2.printStackTrace();
			throw new ServletException("响应request请求出错！"+e2.getMessage(), e2);
		}
		// The accumulated log text is written to the service log only when no exception was
		// rethrown.
		ESBTransaction.writeFile(strLog, OCIConfig.getServiceLogName());
	}
}
