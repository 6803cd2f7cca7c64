/*
 * Checks an organization record before it is saved and fails if any of three rules is broken. A
 * new or changed OrgID or SortNo must not already belong to a stored organization. Any
 * organization whose level is not "0" must name a BelongOrgID. Each broken rule appends a message
 * to the inherited errors string, which is reset first, and the check passes only while that
 * string stays empty. A JBOException is caught and its message is added instead of being thrown.
 */
package com.velvora.app.awe.org.dwhandler;

import com.velvora.app.awe.org.comp.OrgInfoComp;
import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.are.lang.StringX;
import com.velvora.osf.ow.service.CommonHandler;

/**
 * 机构保存校验Handler
 */
public class OrgInfoHandler extends CommonHandler {

	/**
	 * (non-Javadoc)
	 * @see com.velvora.osf.ow.service.CommonHandler#validityCheck(com.velvora.are.jbo.BizObject, boolean)
	 */
	@Override
	protected boolean validityCheck(BizObject bo, boolean isInsert) {
		try {
			this.errors="";
			
			String orgId = bo.getString("OrgID");
			// The cast requires bo to be a StateBizObject; any other BizObject fails with
			// ClassCastException here.
			String originalOrgId = (String)((StateBizObject)bo).getOriginalValue("OrgID");
			// On update with an unchanged ID, the lookup is skipped, so a record never clashes
			// with itself; the SortNo check below follows the same rule.
			if(isInsert || !orgId.equals(originalOrgId)){
				if (new OrgInfoComp().getOrgById(null, orgId) != null) {
					this.errors += "该机构号已存在，请检查输入！<br>";
				}
			}
			
			String sSortNo = bo.getAttribute("SortNo").getString();
			String sOrgSortNo = (String)((StateBizObject)bo).getOriginalValue("SortNo");
			if(isInsert || !sSortNo.equals(sOrgSortNo)){
				if (new OrgInfoComp().getOrgBySortNo(null, sSortNo) != null) {
					this.errors += "该机构排序号已存在，请检查输入！<br>";
				}	
			}
			
			// 检查机构的隶属关系,非0级机构必须选择上级机构
			String sOrgLevel = bo.getString("OrgLevel");
			String sBelongOrgID = bo.getString("BelongOrgID");
			if (!sOrgLevel.equals("0") && StringX.isEmpty(sBelongOrgID)) {
				this.errors += "请选择上级机构！<br>";
			}
		} catch (JBOException e) {
			this.errors += e.getMessage();
			ARE.getLog(getClass()).debug(e);
		}
		if (!StringX.isEmpty(this.errors)) {
			return false;
		}
		return true;
	}
}
