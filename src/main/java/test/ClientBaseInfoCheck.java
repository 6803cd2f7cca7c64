/*
 * Builds a customer-information JSON request and posts it to the informationCheck endpoint under
 * the shared base address. The reply body is printed, and post returns null.
 */
package test;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ClientBaseInfoCheck {

  public static final void main(String[] args) throws Exception {

    JSONObject reqJSON = new JSONObject();
    reqJSON.put("CustomerName", "\u00e0?\u00f3??\u00fa");
    reqJSON.put("CertID", "110101199001010022");
    reqJSON.put("UserID", "00cab959613a45b89952d643bae220db");
    reqJSON.put("Gender", "1");
    reqJSON.put("BirthDay", "1979/03/19");
    reqJSON.put("Address", "\u00e9??\u00fa\u00eaD??\u00e9???\u2032\u00f3D??\u00b7\uffe11o??\u00ed?\u00f2\u00e1\u00fa1\u00a4\u00f2\u03bc??\uffe1\u00b7\uffe1??\u00b0\uffe122?\u00e9??\u00fa\u00eaD\u00ec?\u00ea?\u00ec?????");
    reqJSON.put("Authority", "???\u00ec\u00eaD");
    reqJSON.put("CHANNEL", "DISP");
    reqJSON.put("CHANNELCODE", "005003");
    reqJSON.put("CREDITORGID", "RL20150105000002");

    post(reqJSON);
  }


  public static JSONObject post(JSONObject json) {
    HttpClient client = new DefaultHttpClient();
    // CLINET_URL ends with a slash, so appending the endpoint name gives the full request path.
    HttpPost post = new HttpPost(ClinetUtils.CLINET_URL + "informationCheck");
    JSONObject result = null;
    try {
      // The JSON text is sent as the request body encoded in UTF-8. The response is decoded in
      // UTF-8 as well.
      StringEntity s = new StringEntity(json.toString(), "UTF-8");
      post.setEntity(s);
      // 发送请求
      HttpResponse httpResponse = client.execute(post);
      HttpEntity resEntity = httpResponse.getEntity();
      String retVal = EntityUtils.toString(resEntity, "UTF-8");
      System.out.println("Respone Msg:" + retVal);
    } catch (Exception e) {
      // Any failure in sending or reading is rethrown unchecked, so main ends with that exception.
      throw new RuntimeException(e);
    }
    return result;
  }
}
