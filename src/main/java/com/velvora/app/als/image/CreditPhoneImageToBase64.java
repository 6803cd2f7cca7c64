/*
 * Handles a multipart upload: it reads the form fields and the file part, Base64-encodes the file
 * and posts everything as JSON to a GPYDspmImage servlet whose host comes from ASConfigure. It
 * then writes a small HTML page with a result message and a script. GET requests take the same
 * path as POST. Output is only written when RequestType is "Add". Exceptions are printed and
 * swallowed, so the client gets only what was written before the failure.
 */
package com.velvora.app.als.image;

import com.velvora.config.ASConfigure;
import com.seldetia.dspc.py.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

public class CreditPhoneImageToBase64 extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		
		OutputStream logoutput = null;
		HttpURLConnection conn = null;
		BufferedReader in = null;
		OutputStream out = null;
		try{
			System.out.println("CreditPhoneImageToBase64:111111111111111111111111111111111");
			
			// Parts up to 1 MB (1024*1024 bytes) stay in memory and larger ones are spooled to
			// disk; a size max of -1 puts no limit on the whole request.
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(1024*1024);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(-1);
			
			DiskFileItem item = null;
			String base64Image = "";
			
			String ObjectType = "";
			String ObjectNo = "";
			String TypeNo = "";
			String UserId = "";
			String OrgId = "";
			// Defaults to "Add", so a request without a RequestType field still goes through the
			// forwarding branch.
			String RequestType = "Add";
			String creditPhotoPath = "";
			
			// A parse failure is only printed, and the method continues with the defaults; an
			// empty field then produces the failure page below.
			try{
				List<?> items = upload.parseRequest(request);
				Iterator<?> iter = items.iterator();
				
				while (iter.hasNext()) {
					// When several file parts are sent, each one overwrites base64Image, so only
					// the last part is forwarded.
					item = (DiskFileItem) iter.next();
					if (item.isFormField()) {
						String fieldName = item.getFieldName();
						if("ObjectType".equals(fieldName)){
							ObjectType = item.getString();
						}else if("RequestType".equals(fieldName)){
							RequestType = item.getString();
						}else if("ObjectNo".equals(fieldName)){
							ObjectNo = item.getString();
						}else if("UserId".equals(fieldName)){
							UserId = item.getString();
						}else if("TypeNo".equals(fieldName)){
							TypeNo = item.getString();
						}else if("OrgId".equals(fieldName)){
							OrgId = item.getString();
						}else if("creditPhotoPath".equals(fieldName)){
							// Only this field is decoded as GBK; the others use the item's default
							// charset.
							creditPhotoPath = item.getString("GBK");
						}
						
					} else {
						Base64 encoder=new Base64();
						System.out.println("CreditPhoneImageToBase64---------------1:"+encoder.encode(item.get()));
						base64Image = encoder.encode(item.get());
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			System.out.println("CreditPhoneImageToBase64:::::::::::::::::::::::::::::::::::::::"+creditPhotoPath);
			//添加附件图片
			if("Add".equals(RequestType)){
				JSONObject jsn = null;
			
				String Ret_Msg = "";
				String flag= "Y";
			
				response.setContentType("text/plain; charset=utf-8");
				logoutput = response.getOutputStream();
				
				// If any required value is empty, the remote call is skipped and flag becomes "N",
				// which shows the failure alert.
				if("".equals(ObjectType) || "".equals(ObjectNo) || "".equals(TypeNo) || "".equals(base64Image) || "".equals(UserId) || "".equals(OrgId)){
					Ret_Msg = "上传图片失败,请稍后尝试！";
					flag = "N";
				}else{
					JSONObject req = new JSONObject();
					req.put("ObjectType", ObjectType);
					req.put("ObjectNo", ObjectNo);
					req.put("TypeNo", TypeNo);
					req.put("Image", base64Image);
					req.put("UserId", UserId);
					req.put("OrgId", OrgId);
					req.put("RequestType", RequestType);
					
					System.out.println("CreditPhoneImageToBase64-------------------------2:"+req);
					
					ASConfigure configure = ASConfigure.getASConfigure();
					String addr = "http://"+configure.getConfigure("ServletPaht")+"/servlet/GPYDspmImage";
					URL url = new URL(addr);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-javascript;charset=utf-8");
					// The length is taken from the same UTF-8 bytes that are written below, so the
					// header matches the body.
					conn.setRequestProperty("Content-Length",String.valueOf(req.toString().getBytes("UTF-8").length));
					conn.setConnectTimeout(5000);
					out = conn.getOutputStream();
					out.write(req.toString().getBytes("UTF-8"));
					out.flush();
					out.close();
					
					System.out.println("CreditPhoneImageToBase64-------------------------3");
					in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					// Only the first line of the reply is parsed as JSON; a Ret_Code of "Success"
					// counts as success, and otherwise the remote Ret_Msg is shown.
					jsn = new JSONObject(in.readLine());
					if("Success".equals(jsn.get("Ret_Code"))){
						Ret_Msg = "图片上传成功,如果操作完毕请关闭窗口!";
						flag = "Y";
					}else{
						Ret_Msg = (String)jsn.get("Ret_Msg");
						flag = "N";
					}
					in.close();
					conn.disconnect();
				}
				// The scripts are written after the closing html tag, right after the message
				// body.
				logoutput.write("<html><head><title>征信拍照</title></head>".getBytes("UTF-8"));
				logoutput.write("<body>".getBytes("UTF-8"));
				logoutput.write(Ret_Msg.getBytes("UTF-8"));
				logoutput.write("</body> </html>".getBytes("UTF-8"));
				
				if(flag!=null && "Y".equals(flag)){
					logoutput.write("<script type='text/javascript'> alert('上传成功')</script>".getBytes("UTF-8"));
					// On success, the script deletes the subfolder of creditPhotoPath named after
					// today's date (year-MM-dd) and then closes the window. Loose comparison pads
					// month 3 to '03', while month 12 stays 12. The Java "\\\\" becomes '\\' in
					// the script, which joins the path with a single backslash.
					logoutput.write(("<script type='text/javascript'>"
							+" var path = '"+escapeJsString(creditPhotoPath)+"';"
							+" var fso = new ActiveXObject('Scripting.FileSystemObject'); "
							+" if(fso.FolderExists(path)){ "
							//获取当前时间
							+"		var myDate = new Date(); "
							+"	    var curYear = myDate.getFullYear();    "
							+"	    var curMon = myDate.getMonth()+1;      "
							+"	    var curDate = myDate.getDate();         "
							+"	    if(curMon!=null){ "
							+"	    	if('1' == curMon || '2' == curMon || '3' == curMon || '4' == curMon || '5' == curMon|| '6' == curMon || '7' == curMon || '8' == curMon || '9' == curMon){ "
							+"	    		curMon = '0'+curMon; "
							+"	    	} "
							+"	    } "
							+"	    if(curDate!=null){ "
							+"	    	if('1' == curDate || '2' == curDate || '3' == curDate || '4' == curDate || '5' == curDate|| '6' == curDate || '7' == curDate || '8' == curDate || '9' == curDate){ "
							+"	    		curDate = '0'+curDate; "
							+"	    	} "
							+"	    } "
							+"	    var curTime = curYear+'-'+curMon+'-'+curDate; "
							+"		fso.DeleteFolder(path+'\\\\'+curTime); "
							+"	} "
							+" window.close();	"
							+"	</script> ").getBytes("UTF-8"));
				}else{
					// Failure shows an alert and closes the window without touching any folder.
					logoutput.write("<script type='text/javascript'> alert('上传失败，请联系管理人员！');window.close();</script>".getBytes("UTF-8"));
				}
				logoutput.flush();
				logoutput.close();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
