/*
 * Uploads four JPEG files from fixed local paths, together with three text fields, as one
 * multipart POST to the imageUpload endpoint. The response body is printed only when the status is
 * 200.
 */
package test;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ClientUploadImagePost {		

 	
	public static void main(String[] args) throws Exception { 
		uploadImage();
	}
	
	
	/*
	 * 上传图片到服务器
	 */
	public static  void uploadImage(){
		HttpClient httpclient = new DefaultHttpClient();
		try{
			String url=ClinetUtils.CLINET_URL+"imageUpload";
			HttpPost httppost = new HttpPost(url);
			FileBody bin1 = new FileBody(new File("E:\\image\\090.jpg")); //jpg..文件存储路径
			FileBody bin2 = new FileBody(new File("E:\\image\\100.jpg"));
			FileBody bin3 = new FileBody(new File("E:\\image\\110.jpg"));
			FileBody bin4 = new FileBody(new File("E:\\image\\120.jpg"));
			
			// Each part is keyed by its form-field name. The server sees the files under Image090,
			// Image100, Image110 and Image120, beside ApplySerialNO, CHANNEL and Suffix.
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ApplySerialNO", new StringBody("DS20170227000002"));
			reqEntity.addPart("CHANNEL", new StringBody("DISP"));
			reqEntity.addPart("Suffix", new StringBody("jpg"));
			reqEntity.addPart("Image090", bin1);
			reqEntity.addPart("Image100", bin2);
			
			reqEntity.addPart("Image110", bin3);
			reqEntity.addPart("Image120", bin4);

			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// For any other status nothing is printed, and the response entity is left unread.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				System.out.println(EntityUtils.toString(resEntity));// httpclient自带的工具类读取返回数据
			}

		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The shutdown runs in finally, so connections are released after both success and
				// failure. Errors from the shutdown itself are ignored.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
	}
	
}
