/*
 * Overrides only the dissent table of PrintAnnounce, so print and the declaration table are
 * inherited unchanged, and print reaches this version through the override. The table is built as
 * in the parent, except that a dissent entry with null or empty content shows a fixed in-progress
 * notice instead of a blank cell.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.three.Dissent;

import java.util.List;

public class PrintAnnounceTwo extends PrintAnnounce {

	/**
	 * 个人异议标注
	 */
	@Override
	protected String getDissentInfo(List<Dissent> list){
		StringBuffer sb = null;
		String tHeaderTitle = new StringBuilder("<br /><div id=\"DissentInfo\" align=\"center\">")
					.append(tableStyle).append(trHead)
					.append("<td class=\"td-style4\" align=\"center\"><strong>")
					.append(printNo(announce.getSortno()))
					.append("异议标注")
					.append("</strong></td>")
					.append(trTail).append(tableTail).toString();
				
		String tHeader = new StringBuilder(trHead)
			.append(tdStyle).append("编号").append(tdTail)
			.append(tdStyle).append("标注内容").append(tdTail)
			.append(tdStyle).append("添加日期").append(tdTail)
			.append(trTail).toString();
		
		sb = new StringBuffer();
		sb.append(tHeaderTitle);
		
		sb.append(tableStyle).append(theadHead);
		sb.append(tHeader).append(theadTail);
		
		if(list == null || list.size() ==0){
			if(iPrMode==1){
				sb.append(printDefault(tHeader));
			}
			if(iPrMode==2 || iPrMode==3){
				return "";
			}
		}else{
			// Numbering and the date cell follow the parent's layout; only the content cell
			// differs.
			for(int i=0;i<list.size();i++){
				Dissent pr = list.get(i);
				
				sb.append(trHead);
				sb.append(new StringBuilder(tdStyle).append((i+1)).append(tdTail).toString());
				
				// 无标注内容时显示默认提示
				String sContent = pr.getContent();
				// Only null or exactly empty content is replaced; whitespace-only content is
				// printed as it is.
				if(sContent==null || "".equalsIgnoreCase(sContent)){
					sContent = "该笔业务正处于异议处理中";
				}
				sb.append(new StringBuilder(tdStyle).append(printStyle(sContent)).append(tdTail).toString());
				sb.append(new StringBuilder(tdStyle).append(printStyle(pr.getGetTime())).append(tdTail).toString());
				sb.append(trTail);
			}
		}
		sb.append(tableTail).append(divTail);
		return sb.toString();
	}
}
