/* Stand-in for the platform's report pie chart (com.velvora.biz.formatdoc.chart.DrawPie): slices by title. */
package com.velvora.biz.formatdoc.chart;

public abstract class DrawPie extends DrawChart {
	private static final long serialVersionUID = 1L;

	protected void addData(String title, double value) { datas.add(new Object[] { title, value, null }); }
}
