/*
 * Stand-in for the platform's list-template data generator (com.velvora.awe.dw.ui.htmlfactory.ListHtmlWithASDataObjectGenerator):
 * a template names a subclass that fills one page of rows (searchedDataList) and the row and page counts; the
 * platform's HTML renderer is not rebuilt, generate() hands the rows to the caller.
 */
package com.velvora.awe.dw.ui.htmlfactory;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.ASDataObject;
import com.velvora.awe.dw.handler.BusinessProcessData;
import com.velvora.osf.message.AppHead;

public abstract class ListHtmlWithASDataObjectGenerator {
	protected ASDataObject asObj;
	protected String paramstr;
	protected int curPage;
	protected int pageSize = 10;
	protected int rowCount;
	protected int pageCount;
	protected List<BizObject> searchedDataList = new ArrayList<BizObject>();

	public void init(ASDataObject asObj, String paramstr, int curPage, int pageSize) {
		this.asObj = asObj;
		this.paramstr = paramstr;
		this.curPage = curPage;
		if (pageSize > 0) this.pageSize = pageSize;
	}

	public abstract void run(BusinessProcessData bpData) throws Exception;

	public void calPageCount(BusinessProcessData bpData) throws Exception {
		pageCount = (rowCount + pageSize - 1) / pageSize;
	}

	/** Counts the pages, then fills the rows of the current page. */
	public List<BizObject> generate(BusinessProcessData bpData) throws Exception {
		calPageCount(bpData);
		run(bpData);
		return searchedDataList;
	}

	/** A message calling a list service for the current page. */
	protected ServiceMessage<?> createServiceMessage(String serviceId) {
		ServiceMessage<Object> sm = new ServiceMessage<Object>();
		sm.getSysHead().setServiceId(serviceId);
		AppHead<Object> head = new AppHead<Object>();
		head.setFirstRow(curPage * pageSize);
		head.setMaxRows(pageSize);
		sm.setAppHead(head);
		return sm;
	}

	/** The rows a service answered (JSON objects) with the total count of its app head. */
	protected void setResultList(Json list, AppHead<?> appHead) {
		searchedDataList = new ArrayList<BizObject>();
		if (list != null) for (int i = 0; i < list.size(); i++) {
			Object v = list.getValue(i);
			if (v instanceof BizObject) searchedDataList.add((BizObject) v);
			else searchedDataList.add(new BizObject(asObj == null ? "" : asObj.getDoNo()).setValue(Json.valueOf(v)));
		}
		rowCount = appHead != null && appHead.getTotalRows() > 0 ? appHead.getTotalRows() : searchedDataList.size();
		pageCount = (rowCount + pageSize - 1) / pageSize;
	}

	public List<BizObject> getSearchedDataList() { return searchedDataList; }
	public int getRowCount() { return rowCount; }
	public int getPageCount() { return pageCount; }
	public int getPageSize() { return pageSize; }
}
