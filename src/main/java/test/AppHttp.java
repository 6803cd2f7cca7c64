/*
 * Sends one fixed JSON request by HTTP POST to a fixed servlet address and prints the response
 * body. main does not call appadd. It stores a map inside a list inside another map, reads four
 * values back through casts and prints them.
 */
package test;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AppHttp {
	public static final String ADD_URL="http://203.0.113.10:8080/DSPM/servlet/InterfaceJsonServlet";

	public static void appadd() {
		try {
			URL url = new URL(ADD_URL);
			HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
			urlcon.setDoOutput(true);
			urlcon.setDoInput(true);
			urlcon.setRequestMethod("POST");
			urlcon.setUseCaches(false);
			urlcon.setInstanceFollowRedirects(true);
			urlcon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// setRequestProperty replaces the earlier value for the same header, so the request
			// goes out declaring JSON in UTF-8 rather than form encoding.
			urlcon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			urlcon.connect();
			DataOutputStream dataout = new DataOutputStream(
					urlcon.getOutputStream());

			// info is the top-level body. Its paramList array holds four objects: two with
			// customer fields and two that carry only an apply number.
			JSONObject info = new JSONObject();
			
			JSONArray array = new JSONArray();
			JSONObject json = new JSONObject();
			JSONObject json2 = new JSONObject();
			
			
			JSONObject json3 = new JSONObject();
			JSONObject json4 = new JSONObject();

			json.put("customerName", "测试一");
			json.put("certId", "测试一");
			json.put("mobile", "13800000000");
			json2.put("customerName", "天中分八");
			
			
			json3.put("dspmApplyNo", "RL20170615000070");
			
			json4.put("dspmApplyNo", "RL20151101000002");
			
			array.add(json);
			array.add(json2);
			
			array.add(json3);
			array.add(json4);
			
			info.put("paramList", array);
			info.put("beginDate", "2017/03/01 11:36:00");
			info.put("endDate", "2017/04/06 11:38:00");
			info.put("pageNo", "2");
			info.put("pageSize", "20");
			info.put("crmApplyNo", "RL20150828000080");
			info.put("customerName", "张示例");
			info.put("mobile", "13800000001");
			info.put("authRreason", "010");
			info.put("inputOrgId", "100100");
			info.put("certType", "Ind01");
			info.put("certNo", "110101199001010011");
			info.put("customerType", "020");
			info.put("lineId", "RL20141128000002");
			info.put("partnerName", "示例合作机构");
			info.put("signAddressCode", "100001");
			info.put("createdBy", "TESTUSER1");
			info.put("createdDate", "2017/09/11 10:34:20");
			info.put("regChannel", "019036");
			info.put("workAddress", "440303");
			info.put("residentialAddress", "440303");
			info.put("accountManagerID", "TESTUSER1");
			info.put("accountManagerNO", "0190001");
			info.put("accountManagerOrg", "019001");
			info.put("accountManagerPhone", "13800000002");
			info.put("salesAssistantId", "TESTUSER2");
			info.put("salesAssistantNo", "0030025");
			info.put("primaryProduct", "010");
			info.put("transId", "GETCLIENTINFO");
			info.put("applyNo", "RL20150104000002");
			info.put("userId", "TESTUSER3");

			// The body is the JSON text as UTF-8 bytes. The output stream is closed before the
			// response is read, which ends the request body.
			byte[] temp = info.toString().getBytes("UTF-8");
			dataout.write(temp);
			dataout.flush();
			dataout.close();

			// For an error status, HttpURLConnection throws IOException here. The catch below
			// prints it, so nothing from the body is shown.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					urlcon.getInputStream(), "UTF-8"));
			String strline = "";
			StringBuffer response = new StringBuffer("");
			// readLine drops line terminators, so the printed response is the body with its lines
			// joined together.
			while ((strline = in.readLine()) != null) {
				strline = new String(strline.getBytes("UTF-8"), "UTF-8");
				response.append(strline);
			}
			System.out.println(response);

			in.close();
			urlcon.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	

	public static void main(String[] args) {
		List ArgsList = new ArrayList();
		Map map = new HashMap();
		map.put("a", "11");
		map.put("b", "22");
		map.put("c", "33");
		map.put("d", "44");
		ArgsList.add(map);
		
		Map resultMap = new HashMap();
		resultMap.put("ArgsList", ArgsList);
		// The casts depend on ArgsList holding a Map at index 0 and on that map's values being
		// Strings.
		Map serverMap = (Map) ((List) resultMap.get("ArgsList")).get(0);
		String a = (String) serverMap.get("a");
		String b = (String) serverMap.get("b");
		String c = (String) serverMap.get("c");
		String d = (String) serverMap.get("d");
		
		System.out.println(a);
		System.out.println(b);
		System.out.println(c);
		System.out.println(d);
		
		
	}
}
