/* Stand-in for the platform's page layer (com.velvora.awe.web.ModelViewResolver): every view name renders the one generic page, /WEB-INF/views/model.jsp, which shows the model. */
package com.velvora.awe.web;

import java.util.Locale;

import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.InternalResourceView;

public class ModelViewResolver implements ViewResolver {
	public View resolveViewName(String viewName, Locale locale) {
		if (viewName.startsWith("redirect:") || viewName.startsWith("forward:")) return null;
		InternalResourceView view = new InternalResourceView("/WEB-INF/views/model.jsp");
		view.setExposeContextBeansAsAttributes(false);
		return view;
	}
}
