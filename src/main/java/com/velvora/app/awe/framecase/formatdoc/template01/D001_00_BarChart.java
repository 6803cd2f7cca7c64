/*
 * Bar chart for a D001_00 report: initDatas adds one bar per extobj1 entry, titled by attr2 with a
 * value parsed from attr4, all in one series. initAttributes sets the axes, orientation, margin
 * and font sizes on top of the parent defaults.
 */
package com.velvora.app.awe.framecase.formatdoc.template01;

import com.velvora.biz.formatdoc.chart.DrawBar;
import com.velvora.biz.formatdoc.model.TestExtClass;

public class D001_00_BarChart extends DrawBar {
    private static final long serialVersionUID = 1L;
	protected void initDatas() {
		D001_00 wordDoc = (D001_00) getFormartDoc();
		TestExtClass[] datas = wordDoc.getExtobj1();
		if(datas != null)
		{
			for(int i=0;i<datas.length;i++ )
			{
				String sTitle = datas[i].getAttr2();
				// A non-numeric attr4 makes parseDouble throw NumberFormatException.
				double iValue = Double.parseDouble(datas[i].getAttr4());
				addData(sTitle,iValue,"所有分类");
			}
		}
	}
	
	@Override
	protected void initAttributes()
	{
		super.initAttributes();
		setYTitle("数值");
		setXTitle("科目名称");
		setV(true);
		setMargin(0.3);
		setXFontSize(10);
		setYFontSize(10);
	}
}
