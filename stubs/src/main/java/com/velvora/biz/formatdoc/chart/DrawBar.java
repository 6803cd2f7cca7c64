/* Stand-in for the platform's report bar chart (com.velvora.biz.formatdoc.chart.DrawBar): bars by title and series, with axis titles and layout settings. */
package com.velvora.biz.formatdoc.chart;

public abstract class DrawBar extends DrawChart {
	private static final long serialVersionUID = 1L;

	protected void addData(String title, double value, String series) { datas.add(new Object[] { title, value, series }); }
	protected void setXTitle(String t) { attributes.put("xTitle", t); }
	protected void setYTitle(String t) { attributes.put("yTitle", t); }
	protected void setV(boolean vertical) { attributes.put("vertical", vertical); }
	protected void setMargin(double m) { attributes.put("margin", m); }
	protected void setXFontSize(int s) { attributes.put("xFontSize", s); }
	protected void setYFontSize(int s) { attributes.put("yFontSize", s); }
}
