/*
 * Stand-in for the platform's OSF service client (com.velvora.osf.client.OSFClient). A service id "<prefix>.<method>"
 * names a class in etc/osf-service.properties ("<prefix>=<class>"); the call runs its method
 * (JBOTransaction, ServiceMessage2 in, ServiceMessage2 out) in one transaction, committed when the method returns
 * (an ExecuteResult, or void for success) and rolled back when it throws.
 */
package com.velvora.osf.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.OsfJsonObject;
import com.velvora.osf.message.ServiceMessage2;

public class OSFClient {
	public static final String SERVICES_FILE = "etc/osf-service.properties";
	private static final OSFClient DEFAULT = new OSFClient();

	private Properties services;

	public static OSFClient getDefaultClient() {
		return DEFAULT;
	}

	private synchronized Properties services() throws A3Exception {
		if (services == null) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(ARE.getProperty("OSFServiceFile", SERVICES_FILE))) {
				p.load(new java.io.InputStreamReader(in, "UTF-8"));
			} catch (Exception e) {
				throw new A3Exception("cannot read " + SERVICES_FILE, e);
			}
			services = p;
		}
		return services;
	}

	/** Runs the service the message's sysHead names; the answer carries its code, message, body and app head. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ServiceMessage<?> callService(ServiceMessage<?> sm) throws A3Exception {
		String serviceId = sm.getSysHead().getServiceId();
		int dot = serviceId == null ? -1 : serviceId.lastIndexOf('.');
		String className = dot < 0 ? null : services().getProperty(serviceId.substring(0, dot));
		if (className == null) throw new A3Exception("OSF service not configured: " + serviceId);
		String methodName = serviceId.substring(dot + 1);

		ServiceMessage2 in = new ServiceMessage2();
		in.setSysHead(sm.getSysHead());
		in.setAppHead(sm.getAppHead());
		in.setBody(sm.getBody() == null ? new OsfJsonObject() : new OsfJsonObject(sm.getBody().isArray() ? null : (java.util.Map<String, Object>) sm.getBody().toJavaObject()));
		in.setFreeBody(sm.getFreeBody());
		ServiceMessage2 out = new ServiceMessage2();
		out.setAppHead(sm.getAppHead());

		ExecuteResult result;
		JBOTransaction tx = JBOFactory.createJBOTransaction();
		try {
			Object service = Class.forName(className).getDeclaredConstructor().newInstance();
			Method m = service.getClass().getMethod(methodName, JBOTransaction.class, ServiceMessage2.class, ServiceMessage2.class);
			Object r = m.invoke(service, tx, in, out);
			result = r instanceof ExecuteResult ? (ExecuteResult) r : ExecuteResult.createOkResult();
			if (result.isOk()) tx.commit();
			else tx.rollback();
		} catch (InvocationTargetException e) {
			tx.rollback();
			Throwable t = e.getCause();
			ARE.getLog().error("OSF service " + serviceId + " failed", t);
			if (t instanceof A3Exception) throw (A3Exception) t;
			throw new A3Exception(serviceId + ": " + t, t);
		} catch (ReflectiveOperationException e) {
			tx.rollback();
			throw new A3Exception("OSF service " + serviceId + " cannot run: " + e, e);
		}

		ServiceMessage answer = new ServiceMessage();
		answer.getSysHead().setServiceId(serviceId);
		answer.getSysHead().setUserId(sm.getSysHead().getUserId());
		answer.getSysHead().setResponseCode(result.getCode());
		answer.getSysHead().setResponseMessage(result.getMessage());
		answer.setAppHead(out.getAppHead());
		// the answer crosses the service boundary as JSON: data objects arrive as JSON objects
		answer.setBody(out.getBody() == null ? null : Json.parse(Json.encode(out.getBody())));
		answer.setFreeBody(out.getFreeBody());
		return answer;
	}
}
