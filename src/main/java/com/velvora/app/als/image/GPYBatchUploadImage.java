/*
 * Relays image add, delete and query requests from a client to a remote GPYDspmImage servlet,
 * whose host comes from the ASConfigure key "ServletPaht", and passes the outcome back. GET is
 * handled exactly like POST. Each branch reads request parameters, builds a JSON body, POSTs it
 * over an HttpURLConnection, parses the single reply line and writes a result. Add answers in
 * plain text, Delete with a JSON object, and any other RequestType with a JSON array. If required
 * parameters are empty, a fixed message is written and no remote call is made.
 */
package com.velvora.app.als.image;

import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPYBatchUploadImage extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Both HTTP methods read the same parameters, so query-string and form data are handled
		// alike.
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// Carries the JSON body to the remote servlet; it is kept separate from os, which is this
		// servlet's own response stream.
		OutputStream outputStream = null;// 请求输出流
		OutputStream os = null;// 回传输出流
		HttpURLConnection con = null;
		BufferedReader br = null;
		try {
			//参数读取
			String objectType = DataConvert.toString(request.getParameter("ObjectType"));
			String objectNo = DataConvert.toString(request.getParameter("ObjectNo"));
			String TypeNo = DataConvert.toString(request.getParameter("TypeNo"));
			String Image = DataConvert.toString(request.getParameter("Image"));
			String UserId = DataConvert.toString(request.getParameter("UserId"));
			String OrgId = DataConvert.toString(request.getParameter("OrgId"));
			String RequestType  = DataConvert.toString(request.getParameter("RequestType"));
			String ImageArray = DataConvert.toString(request.getParameter("ImageArray"));
			// The branch is chosen only by an exact, case-sensitive match; an empty, missing or
			// unknown RequestType such as "add" falls through to the query branch.
			if("Add".equals(RequestType)){
				String sResult = "";
				// 设置输出文本格式
				response.setContentType("text/plain; charset=utf-8");
				// All six fields must be non-empty for an upload. RequestType is already known to
				// be "Add" here, so it is not tested again.
				os = response.getOutputStream();
				// 判断各参数不为空
				if (!"".equals(objectType) && !"".equals(objectNo) && !"".equals(TypeNo) && !"".equals(Image)
						&& !"".equals(UserId) && !"".equals(OrgId)) {
					
					//1.*************** 拼接调用接口所需参数json ******************
					JSONObject json = new JSONObject();
					json.put("ObjectType", objectType);
					json.put("ObjectNo", objectNo);
					json.put("TypeNo", TypeNo);
					json.put("Image", Image);
					json.put("UserId", UserId);
					json.put("OrgId", OrgId);
					// RequestType is forwarded so the remote servlet can pick the same action.
					json.put("RequestType", RequestType);
					
					ASConfigure configure = ASConfigure.getASConfigure();
					// 调用服务器接口URL
					String sUrl = "http://"+configure.getConfigure("ServletPaht")+"/servlet/GPYDspmImage";
					URL url = new URL(sUrl);
					// 打开连接
					con = (HttpURLConnection) url.openConnection();
					// 参数配置
					con.setRequestMethod("POST");
					//允许连接提交信息
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-javascript;charset=utf-8");
					// The length is taken from the UTF-8 bytes rather than from the characters.
					// For example, a two-character Chinese value counts as 6 bytes, which matches
					// what is written below.
					con.setRequestProperty("Content-Length",String.valueOf(json.toString().getBytes("UTF-8").length));
					con.setConnectTimeout(5000);//连接超时
					// 获得请求流
					outputStream = con.getOutputStream();
					// 传入请求参数
					outputStream.write(json.toString().getBytes("UTF-8"));
					// 刷新请求流
					outputStream.flush();
					// 关闭流
					outputStream.close();
					// 建立缓冲区
					br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					//解析返回参数
					json = new JSONObject(br.readLine());
					// The reply is expected as one JSON object on a single line. Only an exact
					// "Success" Ret_Code counts as success; otherwise Ret_Msg is shown as the
					// result text.
					if ("Success".equals(json.get("Ret_Code"))) {
						sResult = "快照上传成功,请继续下一张,如果操作完毕请关闭窗口!";
					} else {
						sResult = (String) json.get("Ret_Msg");
					}
					br.close();
					con.disconnect();
				} else {
					// Any empty field gives this same failure text, without saying which field was
					// empty.
					sResult = "上传图片失败,请稍后尝试！";
				}
				// 写入结果文本
				os.write(sResult.getBytes("UTF-8"));

				// 刷新缓存
				os.flush();
				os.close();
			}else if("Delete".equals(RequestType)){
				// 设置输出文本格式
				response.setContentType("application/json; charset=utf-8");
				os = response.getOutputStream();
				// Delete needs only ImageArray. The other fields are forwarded even when empty,
				// and ImageArray travels as a JSON string value, not as a nested array.
				if(!"".equals(ImageArray)){
					//1.*************** 拼接调用接口所需参数json ******************
					JSONObject json = new JSONObject();
					json.put("RequestType", RequestType);
					json.put("ObjectType", objectType);
					json.put("ObjectNo", objectNo);
					json.put("TypeNo", TypeNo);
					json.put("ImageArray", ImageArray);
					
					ASConfigure configure = ASConfigure.getASConfigure();
					// 调用服务器接口URL
					String sUrl = "http://"+configure.getConfigure("ServletPaht")+"/servlet/GPYDspmImage";
					URL url = new URL(sUrl);
					// 打开连接
					con = (HttpURLConnection) url.openConnection();
					// 参数配置
					con.setRequestMethod("POST");
					//允许连接提交信息
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-javascript;charset=utf-8");
					con.setRequestProperty("Content-Length",String.valueOf(json.toString().getBytes("UTF-8").length));
					con.setConnectTimeout(5000);//连接超时
					// 获得请求流
					outputStream = con.getOutputStream();
					// 传入请求参数
					outputStream.write(json.toString().getBytes("UTF-8"));
					// 刷新请求流
					outputStream.flush();
					// 关闭流
					outputStream.close();
					// 建立缓冲区
					br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					//解析返回参数
					json = new JSONObject(br.readLine());
					br.close();
					con.disconnect();
					// The remote object is parsed and written back, so a reply that is not valid
					// JSON ends in the catch block instead.
					os.write(json.toString().getBytes("UTF-8"));
				}else{
					JSONObject json = new JSONObject();
					json.put("Ret_Code", "Error");
					json.put("Ret_Msg", "系统发生异常,请联系管理员!");
					os.write(json.toString().getBytes("UTF-8"));
				}
				// 刷新缓存
				os.flush();
				os.close();
				
			}else{
				response.setContentType("application/json; charset=utf-8");
				os = response.getOutputStream();
				// The time is taken before validation; the elapsed milliseconds printed below
				// include the remote round trip.
				long startTime = System.currentTimeMillis();
				// Queries need the object type, object number and type number; no image data is
				// sent.
				if (!"".equals(objectType) && !"".equals(objectNo) && !"".equals(TypeNo)) {
					//1.*************** 拼接调用接口所需参数json ******************
					JSONObject json = new JSONObject();
					json.put("ObjectType", objectType);
					json.put("ObjectNo", objectNo);
					json.put("TypeNo", TypeNo);
					json.put("RequestType",RequestType);
					
					ASConfigure configure = ASConfigure.getASConfigure();
					// 调用服务器接口URL
					String sUrl = "http://"+configure.getConfigure("ServletPaht")+"/servlet/GPYDspmImage";
					URL url = new URL(sUrl);
					// 打开连接
					con = (HttpURLConnection) url.openConnection();
					// 参数配置
					con.setRequestMethod("POST");
					//允许连接提交信息
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-javascript;charset=utf-8");
					con.setRequestProperty("Content-Length",String.valueOf(json.toString().getBytes("UTF-8").length));
					con.setConnectTimeout(5000);//连接超时
					// 获得请求流
					outputStream = con.getOutputStream();
					// 传入请求参数
					outputStream.write(json.toString().getBytes("UTF-8"));
					// 刷新请求流
					outputStream.flush();
					// 关闭流
					outputStream.close();
					// 建立缓冲区
					br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					//解析返回参数
					JSONArray array = new JSONArray(br.readLine());
					// Logs the length of the serialized array in characters, not bytes.
					System.out.println(array.toString().length());
					long endTime = System.currentTimeMillis();
					System.out.println(endTime-startTime+"ms");
					br.close();
					con.disconnect();
					os.write(array.toString().getBytes("UTF-8"));
				} else {
					// The error reply is an object, while a successful query returns an array, so
					// callers must handle both shapes.
					JSONObject json = new JSONObject();
					json.put("Ret_Code", "Error");
					json.put("Ret_Msg", "系统发生异常,请联系管理员!");
					os.write(json.toString().getBytes("UTF-8"));
				}
				// 刷新缓存
				os.flush();
				os.close();
			}
		} catch (Exception ex) {
			// After an exception, nothing more is written to the client, which receives whatever
			// was already flushed. If a close here throws, that IOException leaves doPost before
			// the trace is printed.
			if(br != null){
				br.close();
			}
			if(outputStream != null){
				outputStream.close();
			}
			if(con != null){
				con.disconnect();
			}
			if(os != null){
				os.close();
			}
			ex.printStackTrace();
		}
	}
}
