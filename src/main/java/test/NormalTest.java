/*
 * Posts a JSON body to a credit-report endpoint with RestTemplate and pulls the mobile and office
 * phone numbers out of the identity section of the reply. The reply is read as a Map, and its
 * nested ICRREPORTDATA field is converted with json-lib to reach icridentity.
 */
package test;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class NormalTest {
	public Map<String,String> testSingleTransfer(String serialno) {
		HttpHeaders headers = new HttpHeaders();
		// The JSON content type and Accept header make RestTemplate send the map as a JSON object
		// and read the reply into a Map.
		headers.setContentType(MediaType.parseMediaType("application/json; charset=UTF-8"));
		headers.add("Accept", MediaType.APPLICATION_JSON.toString());
		Map<String,String> jsonMap = new HashMap<String,String>(); 
		jsonMap.put("REPORTNO","20170926040012345674054");
		HttpEntity<Map<String,String>> formEntity = new HttpEntity<Map<String,String>>(jsonMap, headers);
		RestTemplate restTemplate=new RestTemplate();
		String url="http://10.30.80.149:8107/api/ICR_001.do";
		Map respMap=restTemplate.postForObject(url,formEntity, Map.class);
		Map<String,String> result=new HashMap<String,String>();
		// RETCODE only decides whether the message is printed; the extraction below runs for any
		// code.
		if("SUC000".equals(respMap.get("RETCODE"))){
			System.out.println("ConnectDSPS\u5bf0\u4f77\u4fca\u93b6\u30e5\u61a1\u93b5\u5b2b\u6e80\u9359\u98ce\u721c\u951b\u5c7e\u7161\u7487\u3221\u579a\u9354\u71c2\u7d12");
		}
		// ICRREPORTDATA is converted to a JSONObject and its icridentity value converted again, so
		// each level may arrive as a nested map or as a JSON string.
		JSONObject icrObj=JSONObject.fromObject(JSONObject.fromObject(respMap.get("ICRREPORTDATA")).get("icridentity"));
		System.out.println("mobile================================="+icrObj.get("mobile"));
		System.out.println("officetelephoneno================================="+icrObj.get("officetelephoneno"));
		System.out.println(respMap.get("RETCODE")+"========="+respMap.toString());
		// Values are stored as strings through toString, whatever JSON type the reply holds.
		result.put("mobile",icrObj.get("mobile").toString());
		result.put("officetelephoneno",icrObj.get("officetelephoneno").toString());
		return result;
	}
}
