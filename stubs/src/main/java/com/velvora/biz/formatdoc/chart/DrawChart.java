/*
 * Stand-in for the platform's report-chart base (the common part of com.velvora.biz.formatdoc.chart.DrawBar/DrawPie):
 * a chart of a report section gathers its data (initDatas) and its settings (initAttributes); the platform's chart
 * renderer is not rebuilt, the data and settings are handed to the caller.
 */
package com.velvora.biz.formatdoc.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velvora.biz.formatdoc.model.FormatDocData;

public abstract class DrawChart implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private FormatDocData formatDoc;
	protected final List<Object[]> datas = new ArrayList<Object[]>();
	protected final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	protected abstract void initDatas();

	protected void initAttributes() {
	}

	/** The chart of the section: its settings, then its data ([title, value, series] rows). */
	public List<Object[]> draw(FormatDocData doc) {
		formatDoc = doc;
		datas.clear();
		initAttributes();
		initDatas();
		return datas;
	}

	public FormatDocData getFormartDoc() {
		return formatDoc;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
