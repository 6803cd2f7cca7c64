/*
 * Stand-in for the platform's controller helper (com.velvora.awe.web.controller.ControllerHelp): page models for the
 * generic view, and OSF service messages built from a page or a posted message.
 */
package com.velvora.awe.web.controller;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.ModelAndView;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.osf.message.AppHead;

public class ControllerHelp {
	/** The page's view with the request's parameters in its model. */
	public static ModelAndView createModelAndView(String viewName, HttpServletRequest request) {
		ModelAndView mv = new ModelAndView(viewName);
		for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
			String name = e.nextElement();
			mv.getModelMap().put(name, request.getParameter(name));
		}
		return mv;
	}

	/** As above, with the page's display template (its rows are read when the page is shown: ModelViewResolver). */
	public static ModelAndView createModelAndView(String viewName, Page page, ASObjectModel doTemp, HttpServletRequest request) {
		ModelAndView mv = createModelAndView(viewName, request);
		mv.getModelMap().put("doTemp", doTemp);
		if (page.getUserId() != null) mv.getModelMap().put("userId", page.getUserId());
		return mv;
	}

	/**
	 * The rows the template shows (first 50): DATAOBJECT_CATALOG (DoNo without its "module." prefix) gives the JBO
	 * class, where-clause and order; the controller's where-clauses are added, and, unless the catalog's where takes list
	 * parameters, a list parameter named as a key attribute of the class selects by it ("like" when the value holds %). :name in the catalog's where is the list parameter. The list parameters
	 * are the controller's listParams, else the request's parameters. Null when the template is not configured.
	 */
	public static List<BizObject> templateRows(ASObjectModel doTemp, HttpServletRequest request, Json listParams) throws JBOException {
		if (doTemp == null || doTemp.getDoNo() == null || doTemp.getDoNo().isEmpty()) return null;
		String doNo = doTemp.getDoNo().substring(doTemp.getDoNo().lastIndexOf('.') + 1);
		BizObject catalog = JBOFactory.createBizObjectQuery("jbo.ui.system.DATAOBJECT_CATALOG", "DONO=:DONO").setParameter("DONO", doNo).getSingleResult(false);
		if (catalog == null || catalog.getString("JBOCLASS") == null || catalog.getString("JBOCLASS").isEmpty()) return null;
		BizObjectManager m = JBOFactory.getBizObjectManager(catalog.getString("JBOCLASS"));
		StringBuilder where = new StringBuilder("1=1");
		String w = catalog.getString("JBOWHERE");
		if (w != null && !w.trim().isEmpty()) where.append(" and (").append(w).append(")");
		where.append(doTemp.getJboWhere()).append(doTemp.getJboWhereWhenNoFilter());
		java.util.function.Function<String, Object> param = listParams != null ? listParams::getValue : request::getParameter;
		List<String> names = listParams != null ? listParams.nameList() : java.util.Collections.list(request.getParameterNames());
		List<String> keys = new java.util.ArrayList<String>();
		for (String k : w != null && w.contains(":") ? new String[0] : m.getKeyAttributes())
			for (String p : names) {
				if (p.equalsIgnoreCase(k) && param.apply(p) != null && !String.valueOf(param.apply(p)).isEmpty()) {
					where.append(" and O.").append(k).append(String.valueOf(param.apply(p)).contains("%") ? " like :" : "=:").append(k);
					keys.add(p);
				}
			}
		String order = doTemp.getJboOrder() != null && !doTemp.getJboOrder().isEmpty() ? doTemp.getJboOrder() : catalog.getString("JBOORDER");
		if (order != null && !order.trim().isEmpty()) where.append(" order by ").append(order);
		com.velvora.are.jbo.BizObjectQuery q = m.createQuery(where.toString());
		java.util.regex.Matcher named = java.util.regex.Pattern.compile(":(\\w+)").matcher(where);
		while (named.find()) q.setParameter(named.group(1), param.apply(named.group(1)));
		for (String p : keys) q.setParameter(p, param.apply(p));
		return q.setMaxResults(50).getResultList(false);
	}

	public static ModelAndView createModelAndView(String viewName, Page page, HttpServletRequest request) {
		ModelAndView mv = createModelAndView(viewName, request);
		if (page.getUserId() != null) mv.getModelMap().put("userId", page.getUserId());
		return mv;
	}

	public static Map<String, Object> getRootModel(ModelAndView mv) {
		return mv.getModelMap();
	}

	public static void setExportFieldModels(ModelAndView mv, ASObjectModel doTemp) {
		mv.getModelMap().put("exportFields", doTemp.getColumns().keySet());
	}

	/** A message calling a service, with the page's user. */
	public static ServiceMessage<?> createInfoServiceMessage(String serviceId, Page page) {
		ServiceMessage<Object> sm = new ServiceMessage<Object>();
		sm.getSysHead().setServiceId(serviceId);
		sm.getSysHead().setUserId(page.getUserId());
		return sm;
	}

	/** A message calling a list service, with the posted paging and filters. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ServiceMessage<?> createListServiceMessage(String serviceId, AppHead<?> appHead) {
		ServiceMessage sm = new ServiceMessage<Object>();
		sm.getSysHead().setServiceId(serviceId);
		if (appHead != null) sm.setAppHead(appHead);
		return sm;
	}

	/** A message calling the display-template list service for "<module>.<template>". */
	public static ServiceMessage<?> owFindServiceMessage(String owName, AppHead<?> appHead) {
		ServiceMessage<?> sm = createListServiceMessage("awe.ow.OWService.find", appHead);
		sm.getBody().putElement("doNo", owName.substring(owName.lastIndexOf('.') + 1));
		return sm;
	}

	/** Keeps a service answer's code and message readable by the page: an empty code is success. */
	public static void fixMessage(ServiceMessage<?> sm) {
		if (sm.getSysHead().getResponseCode() == null || sm.getSysHead().getResponseCode().isEmpty())
			sm.getSysHead().setResponseCode(com.velvora.osf.ExecuteResult.OK_CODE);
		if (sm.getSysHead().getResponseMessage() == null) sm.getSysHead().setResponseMessage("");
	}

	/**
	 * Saves the posted object of a display template: the JBO class is DATAOBJECT_CATALOG.JboClass of the template;
	 * the object with the posted key is updated when the form was opened on it (the page posts its save with the
	 * parameters it was opened with: each key under its own name, or Cur and its name as CurOrgID of OrgInfo.view; the
	 * signed-on user's UserID parameter, read by Page where no session holds the user, is none of them), else a new one inserted, through
	 * the template's handler class (DATAOBJECT_CATALOG.BusinessProcess, a CommonHandler: check, before/after hooks) when it names one.
	 */
	public static ServiceMessage<?> callInfoSaveService(String doNo, ServiceMessage<?> sm, Page page, HttpServletRequest request) throws Exception {
		BizObject catalog = JBOFactory.createBizObjectQuery("jbo.ui.system.DATAOBJECT_CATALOG", "DONO=:DONO").setParameter("DONO", doNo).getSingleResult(false);
		if (catalog == null || catalog.getString("JBOCLASS") == null || catalog.getString("JBOCLASS").isEmpty())
			return ServiceMessage.getFailedMessage("display template not configured: " + doNo);
		JBOTransaction tx = JBOFactory.createJBOTransaction();
		try {
			BizObjectManager m = JBOFactory.getBizObjectManager(catalog.getString("JBOCLASS"), tx);
			Json body = sm.getBody();
			String[] keys = m.getKeyAttributes();
			Object[] values = new Object[keys.length];
			boolean hasKey = keys.length > 0;
			String signOn = request.getSession(true).getAttribute("UserID") == null ? "UserID" : null;
			for (int i = 0; i < keys.length; i++) {
				values[i] = body.getValue(keys[i]);
				String key = String.valueOf(values[i]), name = keys[i];
				hasKey &= values[i] != null && !"".equals(values[i]) && request.getParameterMap().entrySet().stream().anyMatch(p -> !p.getKey().equals(signOn) && (p.getKey().equalsIgnoreCase(name) || p.getKey().equalsIgnoreCase("Cur" + name)) && java.util.Arrays.asList(p.getValue()).contains(key));
			}
			BizObject bo = hasKey ? m.getObject(values) : null;
			if (bo == null) bo = m.newObject();
			bo.setAttributesValue(body);
			String handler = catalog.getString("BUSINESSPROCESS");
			if (handler == null || handler.isEmpty()) m.saveObject(bo);
			else {
				com.velvora.osf.ow.service.CommonHandler h = (com.velvora.osf.ow.service.CommonHandler) Class.forName(handler).getDeclaredConstructor().newInstance();
				h.setPage(page);
				if (!h.save(tx, bo)) {
					tx.rollback();
					return ServiceMessage.getFailedMessage(h.getErrors());
				}
			}
			tx.commit();
			return ServiceMessage.getOKMessage(Json.valueOf(bo.toMap()));
		} catch (Exception e) {
			tx.rollback();
			throw e;
		}
	}
}
