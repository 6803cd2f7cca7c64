/* Stand-in for the platform's page layer (com.velvora.awe.web.ModelViewResolver): every view name renders the one generic page, /WEB-INF/views/model.jsp, which shows the model.
 * A page with a display template (model "doTemp") shows the template's rows under the controller's listParams ("rows", ControllerHelp.templateRows). */
package com.velvora.awe.web;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.InternalResourceView;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.web.controller.ControllerHelp;

public class ModelViewResolver implements ViewResolver {
	public View resolveViewName(String viewName, Locale locale) {
		if (viewName.startsWith("redirect:") || viewName.startsWith("forward:")) return null;
		InternalResourceView view = new InternalResourceView("/WEB-INF/views/model.jsp") {
			@Override
			public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) model;
				if (m != null && m.get("doTemp") instanceof ASObjectModel && !m.containsKey("rows")) {
					Object listParams = m.get("listParams");
					try {
						Object rows = ControllerHelp.templateRows((ASObjectModel) m.get("doTemp"), request, listParams instanceof Json ? (Json) listParams : null);
						if (rows != null) m.put("rows", rows);
					} catch (com.velvora.are.jbo.JBOException e) {
						m.put("rowsError", e.getMessage());
					}
				}
				super.render(model, request, response);
			}
		};
		view.setExposeContextBeansAsAttributes(false);
		return view;
	}
}
