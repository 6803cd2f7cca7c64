/*
 * Asks ECIF through ESBInstance whether a customer matches the given person data, and keeps the
 * returned status, message and client flag. On status S with a client flag other than 1, it turns
 * the returned CLIENT_ARRAY into IndInfo entries. Results are read through the getters after
 * calcMFCustomerID. arrayList is never cleared, so repeated calls on one instance add to it.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.IndInfo;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;

/**
 * 通过名字等信息从ECIF获取其对应的MFCustomerID
 * 
 */
public class GetMFCustomerAction {

	private String ret_status = "";

	private String ret_msg = "";

	private String client_flag = "";

	private String message = "";

	public String getClient_flag() {
		return client_flag;
	}

	public String getRet_status() {
		return ret_status;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public ArrayList<IndInfo> getArrayList() {
		return arrayList;
	}

	private ArrayList<IndInfo> arrayList = new ArrayList<IndInfo>();

	public void calcMFCustomerID(IndInfo indInfo, String CUST_TYPE, String dept)
			throws Exception {

		ESBInstance instance = new ESBInstance();
		CompositeData compositeData = instance.judgeCustomerFromECIF(
				dept, CUST_TYPE, indInfo);

		this.ret_status = DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "RET_STATUS"));

		this.ret_msg = DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "RET_MSG"));

		this.client_flag = DataConvert.toString((String) ESBInstance.getValue(
				compositeData, "CLIENT_FLAG"));

		// A client flag of 1 records only the three status values and adds nothing to the list.
		if (ret_status.equals("S") && !(client_flag.equals("1"))) {
			this.getArrayInfo(compositeData, indInfo, client_flag);
		}
	}

	/**
	 * 
	 * @param compositeData
	 * @param indInfo
	 * @param client_flag
	 * @throws Exception
	 */
	private void getArrayInfo(CompositeData compositeData, IndInfo indInfo,
			String client_flag) throws Exception {

		CompositeData sonCompositeData1 = null;

		String GlobalType = "";

		String GlobalID = "";

		String CLIENT_NO = "";// 客户号;

		String CH_CLIENT_NAME = "";

		String SEX = "";

		String BIRTH_DATE = "";

		String STRING_BIRTH_DATE = "";

		indInfo.getCustomerID();

		// A missing CLIENT_ARRAY sets the reported status to F and leaves the list unchanged.
		Array array1 = (Array) ESBInstance.getValue(compositeData,
				"CLIENT_ARRAY");

		// 如果array1为空，返回失败
		if (array1 == null) {
			this.ret_status = "F";
		}
		for (int i = 0; (array1 != null) && (i < array1.size()); i++) {
			indInfo = new IndInfo();
			sonCompositeData1 = null;
			sonCompositeData1 = array1.getStruct(i);
			Array array2 = (Array) ESBInstance.getValue(sonCompositeData1,
					"GLOBAL_ARRAY");
			for (int j = 0; (array2 != null) && (j < array2.size()); j++) {
				// Each GLOBAL_ARRAY entry becomes its own IndInfo. A client with two certificates
				// yields two entries with the same client number, and a client without
				// GLOBAL_ARRAY yields none. The IndInfo passed in is reassigned, not filled.
				indInfo = new IndInfo();
				GlobalType = (String) ESBInstance.getValue(
						array2.getStruct(j), "GLOBAL_TYPE");
				// Certificate type and sex codes are translated from ESB values to RCPM codes by
				// CommonUnit.
				GlobalType = CommonUnit.transCodeToRCPM("ESB", "CertType",
						GlobalType);
				GlobalID = (String) ESBInstance.getValue(array2.getStruct(j),
						"GLOBAL_ID");
				// 返回的字段信息
				CLIENT_NO = DataConvert.toString((String) ESBInstance.getValue(
						sonCompositeData1, "CLIENT_NO"));

				CH_CLIENT_NAME = DataConvert.toString((String) ESBInstance
						.getValue(sonCompositeData1, "CH_CLIENT_NAME"));

				SEX = CommonUnit.transCodeToRCPM("ESB", "Sex", (String) ESBInstance
						.getValue(sonCompositeData1, "SEX"));

				BIRTH_DATE = DataConvert.toString((String) ESBInstance
						.getValue(sonCompositeData1, "BIRTH_DATE"));
				STRING_BIRTH_DATE = "";
				// An eight-character yyyyMMdd birth date becomes yyyy/MM/dd; any other length
				// leaves it empty.
				if (BIRTH_DATE != null && (BIRTH_DATE.length() == 8)) {
					STRING_BIRTH_DATE = BIRTH_DATE.substring(0, 4) + "/"
							+ BIRTH_DATE.substring(4, 6) + "/"
							+ BIRTH_DATE.substring(6, 8);
				}
				indInfo.setMfCustomerID(CLIENT_NO);
				indInfo.setFullName(CH_CLIENT_NAME);
				indInfo.setBirthDay(STRING_BIRTH_DATE);
				indInfo.setCertType(GlobalType);// 证件类型
				indInfo.setCertID(GlobalID);// 证件号码
				indInfo.setSex(SEX);
				this.arrayList.add(indInfo);
			}

		}

	}

}
