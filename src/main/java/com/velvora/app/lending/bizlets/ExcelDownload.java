/*
 * Builds a loan-bill Excel file for the record whose SerialNo equals LineID and returns the file's
 * path, or failed. GetBizDataService supplies the rows, and LinkDealService.makeLoanBillExcel
 * writes the file and reports RET_CODE, RET_MSG and FILE_PATH.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.Transaction;
import com.seldetia.linkBank.service.GetBizDataService;
import com.seldetia.linkBank.service.LinkDealService;

import java.util.List;

public class ExcelDownload extends com.velvora.biz.bizlet.Bizlet {
	
	/**
	 * 生成借据Excel并返回文件路径
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sOrgID = (String) this.getAttribute("OrgID");//当前组织
		String sLineID = (String) this.getAttribute("LineID");//流水号
		String sUserID = (String) this.getAttribute("UserID");//当前用户
		//参数为空时置为空串
		if (sOrgID == null ) sOrgID = "";
		if (sLineID == null ) sLineID = "";
		if (sUserID == null ) sUserID = "";
		System.out.println("--sOrgID:"+sOrgID+"--sLineID:"+sLineID+"--sUserID:"+sUserID);
		List data = GetBizDataService.GetData(Sqlca, "SerialNo", sLineID, "loanbill");
		LinkDealService linkDealService = new LinkDealService();
		JSONObject returnMap = linkDealService.makeLoanBillExcel(data,sLineID);
		if (returnMap==null) {
			return "failed";
		}
		String RET_CODE = returnMap.getString("RET_CODE");
		String RET_MSG = returnMap.getString("RET_MSG");
		String FILE_PATH = returnMap.getString("FILE_PATH");
		// The call fails only when neither RET_CODE nor RET_MSG is SUCCESS: with RET_CODE ERR and
		// RET_MSG SUCCESS the path is still returned, and that path is null if FILE_PATH is
		// absent.
		if (!"SUCCESS".equals(RET_CODE)&&!"SUCCESS".equals(RET_MSG)) {
			return "failed";
		}
		System.out.println("return---------"+FILE_PATH);
		return FILE_PATH;
	}
}
