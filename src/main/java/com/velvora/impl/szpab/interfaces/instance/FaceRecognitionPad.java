/*
 * Reads the JSON text carried in the request's jsonString field and passes it to
 * FaceRecognitionPadService.updateFaceRecognitionInfo, returning that service's JSON result.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.seldetia.dspc.service.FaceRecognitionPadService;

import org.json.JSONObject;

public class FaceRecognitionPad implements IJSONExecuteUnit {
	public FaceRecognitionPad() {
	}

	@Override
	public org.json.JSONObject execute(org.json.JSONObject jsonIn,JSONTransaction connTransaction, Transaction connDB) throws Exception {
		String sJsonString = DataConvert.toString(jsonIn.getString("jsonString"));// 请求参数
		// The JSONObject constructor either returns an object or throws, so the null check below
		// always passes.
		JSONObject jsonReqHeader = new JSONObject(sJsonString);// 请求参数
		JSONObject jsonOut = null;
		System.out.println("----------sJsonString------------------="+sJsonString);
		if (jsonReqHeader != null) {
			FaceRecognitionPadService service = new FaceRecognitionPadService();
			try {
				jsonOut = service.updateFaceRecognitionInfo(jsonReqHeader);
				System.out.println("FaceRecognitionPadEnd执行业务后，返回参数："+jsonOut);

			} catch (Exception e) {
				// A service exception is printed and swallowed, and the method then returns null.
				e.printStackTrace();
			}
		}
		return jsonOut;
	}
}
