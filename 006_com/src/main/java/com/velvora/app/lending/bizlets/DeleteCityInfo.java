/*
 * Deletes a PawnOperateOrg or OrgManageMain entry from code_library, but only when no guaranty_org
 * row has an OperateOrg starting with ItemNo. It returns "error" when such rows exist and
 * "success" otherwise, including for a CodeNo that matches neither branch and deletes nothing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	程序目的：
		删除城市信息
	输入参数：
		CodeNo：代码编号
		ItemNo：项目编号
*/
public class DeleteCityInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获得页面参数	
		String sCodeNo = (String)this.getAttribute("CodeNo");
		String sItemNo = (String)this.getAttribute("ItemNo");
		if(sCodeNo == null) sCodeNo = "";
		if(sItemNo == null) sItemNo = "";
		sItemNo = sItemNo.replace("'", "''");

		String sDelReturnInfo = "";
		String sSql = "";
		String sql  = "select count(*) as cun from guaranty_org where OperateOrg like '"+sItemNo+"%'";
		String cunt = Sqlca.getString(sql);
		// The count comes back as text, so only the exact string "0" allows deletion; a count such
		// as "2" returns "error".
		if("0".equals(cunt)){
			if("PawnOperateOrg".equals(sCodeNo)){
				sSql = "delete  from  code_library where CodeNo = 'PawnOperateOrg' and ItemNo = '"+sItemNo+"'";
				Sqlca.executeSQL(sSql);
			}
			if("OrgManageMain".equals(sCodeNo)){
				// For a managing organisation, PawnOperateOrg items whose ItemNo starts with this
				// item go too, e.g. ItemNo 01 also removes 0101 and 0102.
				String sSql1 = "delete  from  code_library where CodeNo = 'PawnOperateOrg' and ItemNo like '"+sItemNo+"%'";
				String sSql2 = "delete  from  code_library where CodeNo = 'OrgManageMain' and ItemNo = '"+sItemNo+"'";
				
				Sqlca.executeSQL(sSql1);
				Sqlca.executeSQL(sSql2);
			}
			sDelReturnInfo = "success";
		}else{
			sDelReturnInfo = "error";
		}
        return sDelReturnInfo;
    }
}
