/*
 * Assembles a customer-update request with two industry items and posts it to the
 * improveCustomerInfo endpoint, printing the reply. Two JSON libraries are mixed here: the request
 * and the items are net.sf.json objects, while the array holding the items is an org.json array.
 */
package test;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class ClientImproveCustomerInfo {

  public static final void main(String[] args) throws Exception {

    JSONObject reqJSON = new JSONObject();
    JSONObject IndustryItem1 = new JSONObject();
    IndustryItem1.put("IndustryCode","10");
    IndustryItem1.put("IndustryAmount","6000");
    JSONObject IndustryItem2 = new JSONObject();
    IndustryItem2.put("IndustryCode", "20");
    IndustryItem2.put("IndustryAmount", "10000");
    JSONArray array = new JSONArray();
    // An org.json array receives org.json objects. Each net.sf.json item is converted by printing
    // its text and parsing that text again, which gives, for example,
    // {"IndustryCode":"10","IndustryAmount":"6000"}.
    array.put(new org.json.JSONObject(IndustryItem1.toString()));
    array.put(new org.json.JSONObject(IndustryItem2.toString()));

    reqJSON.put("ApplySerialNO", "DS20170227000007");
    reqJSON.put("CustomerType", "020");
    reqJSON.put("MobileNO", "13800000003");
    reqJSON.put("OccupationCode", "010");
    reqJSON.put("UserID", "RL20150428000009");
    reqJSON.put("UserName", "李示例");
    reqJSON.put("PositionCode","020");
    // array is an org.json JSONArray holding both industry items; its toString output is
    // what goes into IndustryArray.
    reqJSON.put("IndustryArray", array.toString());
    reqJSON.put("CHANNEL", "DISP");
	reqJSON.put("ORGID", "100100");
    reqJSON.put("CHANNELCODE", "001004");

    post(reqJSON);
  }


  /**
   * Sends the JSON text as a UTF-8 body and prints the UTF-8 decoded reply. The returned object is
   * always null.
   */
  public static JSONObject post(JSONObject json) {
    HttpClient client = new DefaultHttpClient();
    HttpPost post = new HttpPost(ClinetUtils.CLINET_URL + "improveCustomerInfo");
    JSONObject result = null;
    try {
      StringEntity s = new StringEntity(json.toString(), "UTF-8");
      post.setEntity(s);
      // 发送请求
      HttpResponse httpResponse = client.execute(post);
      HttpEntity resEntity = httpResponse.getEntity();
      String retVal = EntityUtils.toString(resEntity, "UTF-8");
      System.out.println("Respone Msg:" + retVal);
    } catch (Exception e) {
      // Network, protocol and decoding errors all leave here as a RuntimeException wrapping the
      // cause.
      throw new RuntimeException(e);
    }
    return result;
  }
}
