/*
 * Pie chart with two fixed slices whose values are parsed from attr5 and attr6 of the report's
 * extobj0.
 */
package com.velvora.app.awe.framecase.formatdoc.template01;

import com.velvora.biz.formatdoc.chart.DrawPie;

public class D001_00_PieChart extends DrawPie{
	private static final long serialVersionUID = 1L;
	//取数据
	protected void initDatas(){
		D001_00 wordDoc = (D001_00)this.getFormartDoc();
		addData("浦东",Double.parseDouble(wordDoc.getExtobj0().getAttr5()));
		addData("浦西",Double.parseDouble(wordDoc.getExtobj0().getAttr6()));
	}
	
}
