/*
 * Builds request messages for external systems from configured service definitions, sends them
 * over HTTP or a raw socket, and hands each reply to ReadStringXml for field extraction.
 * sendServer looks up a Service in OCIConfig's shared service map, merges caller values with
 * configured fixed values into a nested tag map, serialises that map through XmlPacket, and for
 * one service adds a six-digit length header. It then dispatches the message by the service's
 * transport type. uploadFile reads SFTP target settings from the same map, copies image files from
 * a source SFTP server configured through EnvTools to that target, and selects the files with
 * queries through the passed Transaction.
 */
package com.velvora.app.client.uti;

import com.velvora.app.client.support.Input;
import com.velvora.app.client.support.Parameter;
import com.velvora.app.client.support.Service;
import com.velvora.app.client.support.Trade;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * @说明	调用外接系统通用类
 */
public class ClientUti {
	

	// 服务配置
	private Map servicemap = null;
	
	/**
	 * The servicemap field is not read here; each call returns OCIConfig's map.
	 */
	public Map getServicemap() {
		return OCIConfig.getServicemap();
	}

	/**
	 * <p>
	 * 功能说明：根据当前工作目录拼接路径，若当前目录为lib或bin则取其上级目录
	 * </p>
	 * 
	 * @param iqRoot
	 *            目录名
	 * @param path
	 *            子路径，可为空
	 * @return 拼接后的路径
	 */
	public String getPath(String iqRoot, String path) {
		String rtnPath = null;
		// 获取当前工作目录
		String icopPath = System.getProperty("user.dir");
		String name = new File(icopPath).getName();
		// The directory name check ignores case. With user.dir /opt/app/bin, iqRoot conf and path
		// x.xml, the result is /opt/app/conf/x.xml on a system using '/'. path must not be null,
		// because trim is called on it.
		if (name.equalsIgnoreCase("lib") || name.equalsIgnoreCase("bin")) {
			File file = new File(icopPath);
			File file2 = new File(file.getParent());
			if (path.trim().equals("")) {
				rtnPath = file2.getPath() + File.separator + iqRoot;
			} else {
				rtnPath = file2.getPath() + File.separator + iqRoot
						+ File.separator + path;
			}
		} else {
			if (path.trim().equals("")) {
				rtnPath = icopPath + File.separator + iqRoot;
			} else {
				rtnPath = icopPath + File.separator + iqRoot + File.separator
						+ path;
			}
		}
		return rtnPath;
	}
	
	/**
	 * @title 客户端发送服务端方法
	 * @param requestMessageType：报文类型
	 * @param serviceName：服务名称
	 * @param tradeid：交易id
	 * @param values：传入公共输入参数和交易输入参数
	 * @return
	 * @throws Exception
	 */
	public Map sendServer(String requestMessageType,String serviceName,String tradeid,Map values) throws Exception{
		String requestXML = "";
		String requestXML_1 = "";
		Map tradeUrls = new Properties();
		Map urls = new Properties();
		Map url = new Properties();
		Map map = null;
		String postUrl = "";
		String domName = "";
		String responseString = "";
		// An unknown serviceName gives null here, so getRootNode below throws
		// NullPointerException.
		Service service = (Service) getServicemap().get(serviceName);
		String root = service.getRootNode();
		String urlAddress = service.getAddress();
		String sendType = service.getServicesType();
		// The port is parsed even for HTTP services, so a non-numeric port throws
		// NumberFormatException before anything is sent.
		int port = Integer.parseInt(service.getPort());
		List list = service.getCommonInput().getParameter();//公共输入参数
		// 拼接公共输入参数
		for (int i=0;i<list.size();i++) {			
			map = new Properties();
			Parameter map_in = (Parameter)list.get(i);
			if (values.containsKey(map_in.getFmlname())) {
				urls.put(map_in.getFmlname(), values.get(map_in.getFmlname()));
			} else {
				//从配置文件获取输入固定值
				urls.put(map_in.getFmlname(), map_in.getFixedValue());
			}
			map.put(map_in.getThirdTab(), urls);
			url.put(map_in.getSecendTab(), map);
		}
		// 拼接交易相关输入参数
		Input trade_input = ((Trade) service.getTrades().get(tradeid)).getInput();
		for (int i=0;i<trade_input.getParameter().size();i++) {
			map = new Properties();
			Parameter map_in = (Parameter)trade_input.getParameter().get(i);
			if (values.containsKey(map_in.getFmlname())) {
				tradeUrls.put(map_in.getFmlname(), values.get(map_in.getFmlname()));
			} else {
				//从配置文件获取输入固定值
				tradeUrls.put(map_in.getFmlname(), map_in.getFixedValue());
			}
			map.put(map_in.getThirdTab(), tradeUrls);
			url.put(map_in.getSecendTab(), map);
		}
		//使用XmlPacket封装报文
		XmlPacket packet = new XmlPacket(root,requestMessageType);
		packet.putProperty(url);
		requestXML = packet.toXmlString1();
		if (serviceName.equals("HXCMS")) {
			// 报文前加6位长度头
			String requestXMLLength = Integer.toString(requestXML.getBytes().length);
			String requestXMLLength_1 = requestXMLLength;
			if (requestXMLLength.length()<6) {
				for (int a = 0; a < 6-requestXMLLength.length(); a++) {
					requestXMLLength_1 = "0" + requestXMLLength_1;
				}
			} else if (requestXMLLength.length() == 6) {
				requestXMLLength_1 = requestXMLLength;
			} else if (requestXMLLength.length()>6) {
				requestXMLLength_1 = requestXMLLength.substring(0, 6);
			}
			requestXML_1 = requestXMLLength_1 + requestXML;
			requestXML = requestXML_1;
		}
		System.out.println("请求报文："+requestXML);
		// Any other sendType leaves responseString empty. Parsing the empty text then fails inside
		// readStringXmlOut, which catches the error and returns an empty map.
		if (sendType.equals("HTTPServlet")) {	//根据通信机制执行不同方法
			responseString = sendRequest(requestXML,urlAddress);
		} else if (sendType.equals("Socket")) {
			responseString = sendSocketServer(requestXML,urlAddress,port);
		}
		return ReadStringXml.readStringXmlOut(service, tradeid, responseString);
	}
	
	
	/**
	 * @param tradeid
	 *            服务名称
	 * @param transforPac
	 *            未使用
	 * @param rsp
	 *            返回报文
	 * @return 结果Map
	 * @throws Exception
	 * @methodName: processResult
	 * @functionDescription: 解析返回报文
	 */
	private HashMap processResult(String tradeid, String transforPac,
			String rsp) throws Exception {

		HashMap rspMap = new HashMap();// 输出结果信息
		Map fieldMap = new HashMap();// 各节点
		// 从配置文件获取公共输出参数
		((Service)servicemap.get(tradeid)).getCommonOutput();
		String rspStr = rsp;
		// A null or empty reply skips the XmlPacket step, so fieldMap stays empty.
		if (rspStr != null && rspStr.length() > 0) {
			XmlPacket out_params = XmlPacket.valueOf(rspStr);
			if (out_params != null) {
				fieldMap = out_params.getProperty("FIELDS", 0);
				System.out.println(fieldMap);
			}
		}

		// XML解析
		Document doc = null;
		SAXBuilder sb = new SAXBuilder();
		doc = sb.build(rspStr);
		List elements = doc.getRootElement().getChildren("HEADER");
		for (Iterator i = elements.iterator(); i.hasNext();) {
			System.out.println(111);
		}

		// Nothing is put into rspMap above, so it comes back empty.
		return rspMap;
	}
	
	
	/**
	 * @title 模拟发送请求地址
	 * @param str 发送请求的参数
	 * @param url 请求的地址
	 * @return 
	 * @throws Exception
	 */
	public String sendRequest(String str,String url) throws Exception{
		HttpURLConnection URLconnection = null;
		URL realUrl;
		String responseString = "";
		try {
			realUrl = new URL(url);// 根据拼凑的URL，利用URL打开一个连接，即待发送的URL
			URLconnection = (HttpURLConnection) realUrl.openConnection();
			URLconnection.setRequestMethod("POST");// 请求方式为POST
			URLconnection.setDoInput(true);// 使用 URL 连接进行输入
			URLconnection.setDoOutput(true);
			OutputStream out = URLconnection.getOutputStream();
			// The body is encoded as GBK, while the reply is decoded with the platform default
			// charset through InputStreamReader.
			byte[] buffer = str.toString().getBytes("gbk");
			out.write(buffer);
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					URLconnection.getInputStream()));
			String line;
			// Lines are joined without separators, so line breaks in the reply are dropped.
			while ((line = in.readLine()) != null) {
				responseString += line;
			}
			System.out.println("返回报文："+responseString);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is rethrown wrapped, including the IOException that getInputStream
			// raises for an HTTP error status.
			throw new Exception(e);
		}
		return responseString;
	}
	
	/**
	 * @title 模拟发送报文至地址
	 * @param str 发送请求的参数
	 * @param url 请求的地址
	 * @param port 端口号
	 * @return 
	 * @throws Exception
	 */
	public String sendSocketServer(String str,String url,int port) throws Exception{
		Socket socket = null;
		DataOutputStream output = null;
		DataInputStream input = null;
		String respString = "";
        try
        {
                socket = new Socket(url, port);//创建连接
                // Reads block for at most 60 seconds, after which readFully throws
                // SocketTimeoutException.
                socket.setSoTimeout(60000);
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
                // The request is written as bytes in the default charset; an HXCMS message already
                // carries its length header from sendServer.
                output.write(str.getBytes());//发送请求
                
                // The reply is framed as six ASCII digits giving the body length, then the body:
                // "000120" is parsed to 120, and exactly 120 bytes are read. A non-numeric header
                // throws NumberFormatException.
                byte[] byReqLenth = new byte[6];
                input.readFully(byReqLenth);//读取前6字节——响应报文长度
                byte[] byResp = new byte[Integer.parseInt(new String(byReqLenth))];
                input.readFully(byResp);//读取响应报文
                respString = new String(byResp);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// The rethrown Exception has no message and no cause, so the details appear only in
        	// the stack trace printed above.
        	throw new Exception();
        }
        finally
        {
            if (output != null)
            {
                    output.close();
                    output.flush();
                    output = null;
            }
            if (input != null)
            {
                    input.close();
                    input = null;
            }
            if (socket != null)
            {
                    try
                    {
                            socket.shutdownOutput();
                    }
                    catch (Exception e)
                    {
                            socket.close();
                            socket = null;
                    }
            }
        }
        System.out.println("返回报文："+respString);
        return respString;
	}
	/**
	 * @title 下载影像文件并上传至SFTP服务器
	 * @param serviceName 服务名称
	 * @param serialNo 出账流水号
	 * @param SqlClient 传入Transaction实例
	 * @return 
	 * @throws Exception
	 */
	public String uploadFile(String serviceName,String serialNo,Transaction SqlClient) throws Exception{
		String sFilepath = "";//获取上传文件名称
		String sFileLoadPath = "";//本地文件地址
		String sFileCode ="";//某段时间保存的目录名称
		String sFdatetime = "";
		// This looks up the image sequence of the payout record; escapeSql doubles quotes inside
		// serialNo before it is put into the SQL text.
		String sLegalID = SqlClient.getString("select Image_Seq from Business_PutOut where SerialNo = '"+escapeSql(serialNo)+"'");
		Service service = (Service) getServicemap().get(serviceName);//根据交易名获取相应的配置信息
		String ftp_ip = service.getFtpipadd();//ftp服务器ip地址
		System.out.println(serviceName+"================"+ftp_ip+"--------------------"+ service.getFtpipadd());
		//如果ftp服务器地址不为空
		if(ftp_ip != null && !ftp_ip.equals("")){
			int ftp_server_port = service.getSftpport();//ftp端口号
			//如果ftp服务器端口号为空,赋默认22
			if(ftp_server_port == 0){
				ftp_server_port = 22;
			}
			String ftp_client_username = service.getUsername();//ftp用户名
			//如果ftp用户名为空
			if(ftp_client_username == null || ftp_client_username.equals("")){
				return "SFTP服务器用户名为空，请检查！";
			}
			String ftp_client_password = service.getPassword();//ftp密码
			//如果ftp密码为空
			if(ftp_client_password == null || ftp_client_password.equals("")){
				return "SFTP服务器密码为空，请检查！";
			}
			String ftp_server_filepath = service.getSavepath();//ftp文件地址
			//如果ftp地址为空
			if(ftp_server_filepath == null || ftp_server_filepath.equals("")){
				return "SFTP服务器文件地址为空，请检查！";
			}
			
			// The source session takes its host, port, user, password and start directory from
			// EnvTools properties. Each value is trimmed, and the port is parsed as an int.
			SftpUtil SUtilDown = new SftpUtil();
			ChannelSftp CSfptDown = SUtilDown.connect(
					EnvTools.getProperty("PENDINGLOAN_IP").trim(),//sftp服务器ip地址
					Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()),//sftp服务器端口号
					EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(),//sftp用户名
					EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(),//sftp密码
					EnvTools.getProperty("PENDINGLOAN_ROOT").trim()//sftp连接服务器后进入的目录
					);
			
			SftpUtil SUtilUp = new SftpUtil();
			ChannelSftp CSfptUp = SUtilUp.connect(ftp_ip,ftp_server_port,ftp_client_username,ftp_client_password,"");
			// This follows the payout to its contract and takes the contract's related serial
			// number, which then selects the image pages stored under object type CBCreditApply.
			String sObjectno = SqlClient.getString("select RelativeSerialNo from Business_Contract where SerialNo = (select ContractSerialNo from Business_Putout where SerialNo = '"+escapeSql(serialNo)+"')");
			ASResultSet rs =SqlClient.getASResultSet("select DocumentID from Ecm_Page where ObjectNo = '"+escapeSql(sObjectno)+"' and ObjectType = 'CBCreditApply'");
			while (rs.next()) {
				sFilepath = rs.getString("DocumentID");
				sFileLoadPath = new File(sFilepath).getName();
				// For "/img/2a/f.jpg", path becomes "f.jpg" and srcPath becomes "/img/2a/".
				String path = sFilepath.substring(sFilepath.lastIndexOf("/")+1);
				String srcPath = sFilepath.replace(path, "");
				SUtilDown.download(srcPath, path,srcPath,path,CSfptDown);
				// The target subdirectory is built from sLegalID as its first 13 characters, then
				// characters 13 to 20, then the whole value. A 21-character
				// "ABCDEFGHIJKLM12345678" gives "ABCDEFGHIJKLM/12345678/ABCDEFGHIJKLM12345678". An
				// ID shorter than 21 characters throws StringIndexOutOfBoundsException.
				SUtilUp.uploadFile(ftp_server_filepath,sFilepath,sFileLoadPath,sLegalID.substring(0, 13)+ "/" + sLegalID.substring(13, 21) + "/" + sLegalID,CSfptUp);
			}
			rs.getStatement().close();
			SUtilUp.disconnect(CSfptUp);
			SUtilDown.disconnect(CSfptDown);
		} else {
			return "SFTP服务器地址为空，请检查！";
		}
		return "Secces";
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// "a'b" becomes "a''b". A null value passes through and is joined into the SQL as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	//测试main方法
	public static void main(String[] args) throws Exception {
		File file = new File("E:/tmp/BRP_SELDETIA_20150312.txt");
		System.out.println(file.getName());
	}
}
