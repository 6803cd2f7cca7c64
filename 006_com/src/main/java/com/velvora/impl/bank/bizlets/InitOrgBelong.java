/*
 * Rebuilds Org_Belong from the parent links in Org_Info, deleting every old row first so each run
 * replaces the table. Each org is walked up a map of OrgID to RelativeOrgID into an @-joined
 * chain, and each chain member gets a row for the chain's first org. Orgs whose OrgLevel has two
 * characters also get rows for the orgs found below their parent in any chain.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InitOrgBelong extends Bizlet {

	@Override
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		Sqlca.executeSQL(" delete from Org_Belong ");
		List orgIDs = new ArrayList();
		String sPreOrgID = "";
		String[] sOrgIDs;
		Map map = new HashMap();
		List testPreOrgIDs = new ArrayList();
		List testArrList = new ArrayList();
		List testOrgIDs = new ArrayList();
		List level01Arr	=	new ArrayList();
		ASResultSet rs = null;
		rs = Sqlca.getASResultSet("select OrgID,RelativeOrgID,OrgLevel from Org_Info");
		while (rs.next()) {
			String sOrg = rs.getString("OrgID");
			String sRelativeOrgID = rs.getString("RelativeOrgID");
			String sOrgLevel = rs.getString("OrgLevel");
			if (sOrg == null) {
				sOrg = "";
			}
			if (sRelativeOrgID == null) {
				sRelativeOrgID = "";
			}
			if (sOrgLevel == null) {
				sOrgLevel = "";
			}
			// A repeated OrgID keeps the parent from its last row; nulls become empty strings so
			// later comparisons never meet null.
			map.put(sOrg, sRelativeOrgID);
			if (2 == sOrgLevel.length()) {
				testPreOrgIDs.add(sOrg);
			}
			if("01".equals(sOrgLevel)){
				level01Arr.add(sOrg);
			}
		}
		rs.getStatement().close();
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {

			// 沿上级机构链拼接到root为止
			String org = iterator.next() + "";
			String sNewPreOrgID = org;
			// Stops when the parent is root, which never enters a chain, or when the parent is not
			// an OrgID in the map: A→B, B→C, C→root gives A@B@C.
			while (!"root".equals(map.get(org) + "")) {
				String preOrg = map.get(org) + "";
				org = preOrg;
				if (map.get(preOrg) == null) {
					preOrg = "";
				}
				if ("".equals(preOrg)) {
					break;
				}
				sNewPreOrgID += "@" + preOrg;
			}
			orgIDs.add(sNewPreOrgID);
		}
		for (int i = 0; i < orgIDs.size(); i++) {
			String sTmp = orgIDs.get(i) + "";
			sOrgIDs = sTmp.split("@");
			testArrList.add(sOrgIDs);
		}
		for (int i = 0; i < testPreOrgIDs.size(); i++) {
			String sStr = testPreOrgIDs.get(i) + "@";
			int sSize = 0;
			String sOrgID = map.get(testPreOrgIDs.get(i)) + "";
			for (int j = 0; j < testArrList.size(); j++) {
				String[] sArr = (String[]) testArrList.get(j);
				sSize = 0;
				// Scans from the chain's top end; the element equal to the parent only switches
				// collecting on, so every org below it is appended, siblings and their descendants
				// included, with repeats. A parent of root matches nothing and leaves just the org
				// itself.
				for (int k = sArr.length - 1; k >= 0; k--) {
					if (sSize != 0) {
						sStr += sArr[k] + "@";
					}
					if (sOrgID.equals(sArr[k])) {
						sSize = 1;
					}
				}
			}
			testOrgIDs.add(sStr.split("@"));
		}
		//去除相同的机构
		for (int i = 0; i < testOrgIDs.size(); i++) {
			String[] sTestOrg = (String[]) testOrgIDs.get(i);
			for (int k= 0;k<sTestOrg.length; k++) {
				String sPre = sTestOrg[k] + "";
				for (int j = k + 1; j < sTestOrg.length; j++) {
					if (sPre.equals(sTestOrg[j])) {
						sTestOrg[j] = "";
					}
				}
			}
		}
		//去除级别为01的机构
		for(int i=0;i<testOrgIDs.size();i++){
			String[] sTestOrg	=	(String[])testOrgIDs.get(i);
			// Starts at 1 so the owning org survives even when it is level 01 itself.
			for(int j=1;j<sTestOrg.length;j++){
				String sPre = sTestOrg[j] + "";
				for(int m=0;m<level01Arr.size();m++){
					if(sPre.equals(level01Arr.get(m)+"")){
						sTestOrg[j] = "";
					}
				}
			}
		}
		for (int i = 0; i < testArrList.size(); i++) {
			String[] sTestOrg = (String[]) testArrList.get(i);
			String sExeOrgId	=	sTestOrg[0]+"";
			for (int k= 0;k<sTestOrg.length; k++) {
				if(!"".equals(sTestOrg[k])){
					// Chain A@B@C writes (A,A), (B,A) and (C,A): each member paired with the
					// chain's first org as BelongOrgID.
					Sqlca.executeSQL(" insert into Org_Belong(OrgID,BelongOrgID) values('"+sTestOrg[k]+"','"+sExeOrgId+"')");
				}
			}
		}
		for (int i = 0; i < testOrgIDs.size(); i++) {
			String[] sTestOrg = (String[]) testOrgIDs.get(i);
			String sExeOrgId	=	sTestOrg[0]+"";
			for (int k= 1;k<sTestOrg.length; k++) {
				if(!"".equals(sTestOrg[k])){
					Sqlca.executeSQL(" insert into Org_Belong(OrgID,BelongOrgID) values('"+sExeOrgId+"','"+sTestOrg[k]+"')");
				}
			}
		}
		return "true";
	}

}
