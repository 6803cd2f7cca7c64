/*
 * Writes beans, lists or a single string to a servlet response as JSON text, and reads a request
 * body back as a string. Every writer calls setContentType before getWriter. Of the two readers,
 * readJSONStringFromRequest URL-decodes the body, while readJSONString returns the raw UTF-8 text
 * and logs the caller's address.
 */
package com.seldetia.dspc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class JsonUtils {
	 /**
     * 打印Timestamp日期类型的javabean
     *@param  object
     *@param  response
     *@param  jsonConfig
     *@throws IOException
     */
    public static void printTimeObject(Object object, HttpServletResponse response, JsonConfig jsonConfig)
                    throws IOException
    {
        // The caller's JsonConfig controls how the bean's properties are converted, unlike
        // printObject, which uses the defaults.
        JSONObject jsonObj = JSONObject.fromObject(object, jsonConfig);

        setContentType(response);

        response.getWriter().print(jsonObj.toString());
    }
    
    /**
     * 打印javabean对象
     *@param  object
     *@param  response
     *@throws IOException
     */
    public static void printObject(Object object, HttpServletResponse response)
                    throws IOException
    {
        JSONObject jsonObj = JSONObject.fromObject(object);

        setContentType(response);

        response.getWriter().print(jsonObj.toString());
    }
    
    /**
     * 打印单个字符串信息
     * @param  value
     * @param  response 
     * @throws IOException
     */
    public static void printString(String value,
            HttpServletResponse response)
        throws IOException
    {
        JSONObject jsonObj = new JSONObject();
        // The string is wrapped as {"value": ...} rather than written bare.
        jsonObj.put("value", value);
        setContentType(response);
        response.getWriter().print(jsonObj);
    }
    
    /**
     * 打印List
     *@param  list 对象列表
     *@param  response 
     *@throws IOException
     */
    public static void printArray(List list, HttpServletResponse response)
                    throws IOException
    {
        JSONArray json = JSONArray.fromObject(list);

        setContentType(response);

        response.getWriter().print(json.toString());
    }
    
    /**
     * @param  response
     */
    private static void setContentType(HttpServletResponse response)
    {
        // This must run before getWriter, because the writer's charset is fixed once it is
        // obtained; the type stays text/html even though the body is JSON.
        response.setContentType("text/html;charset=UTF-8");
    }

    public static String readJSONStringFromRequest(HttpServletRequest request) {
    	StringBuffer input = new StringBuffer();
		InputStream output = null;
		BufferedReader reader = null;
		String str = null;
		String param ="";
		try {
			request.setCharacterEncoding("UTF-8");
			output = request.getInputStream();
			
			reader = new BufferedReader(new InputStreamReader(output,"UTF-8"));
			while ((str = reader.readLine()) != null) {
				input.append(str);
			}
			// URL-decoding turns a literal '+' in the body into a space; a decoding error is
			// printed and leaves param as the empty string.
			param = URLDecoder.decode(input.toString() ,"UTF-8");
			System.out.println(param);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		
		return param;
    }
   
    // 注意这里的数据编码是UTF-8的
  	public static String readJSONString(HttpServletRequest request) {
  		
  		// 用于设定返回的结果
  		String jsonString = "";
  		try {
  			// 从request中取得输入流
  			InputStream inputStream = request.getInputStream();
  			
  			// 取得数据的长度
  			int len = request.getContentLength();
  			
  			// 设置默认的读取长度2K
  			int defaultSize =2048;
  			
  			// 长度未知时使用默认长度
  			if (len <= 0) {
  				len = defaultSize;
  			}
  			
  			// 生成取得数据的数组
  			byte[] jsonByte = new byte[len];
  			
  			// 设定一个用于获取数组内容的缓冲区
  			byte[] dataBuffer = new byte[defaultSize];
  			
  			// 定义一个数组的下标标识
  			int index = 0;
  			
  			// 定义一个实际读取长度
  			int dataLen;
  			while ((dataLen = inputStream.read(dataBuffer, 0, defaultSize)) > 0) {
  				// Growth example: with len 2048 and index 1500, a 1000-byte read needs 2500, so
  				// len becomes 2048 + 1000 + 2048 = 5096 and the first 1500 bytes are copied over.
  				if (dataLen + index > len) {

  					// 如果实际长度大于数据标识长度，扩充数组
  					len = len + dataLen + defaultSize;
  					byte[] newdBuffer = new byte[len];
  					System.arraycopy(jsonByte, 0, newdBuffer, 0, index);
  					jsonByte = newdBuffer;
  				}

  				System.arraycopy(dataBuffer, 0, jsonByte, index, dataLen);
  				index += dataLen;
  			}
  			
  			// 将已经读取的数据转为字符串返回
  			jsonString = new String(jsonByte, 0, index, "UTF-8");
  			
  		} catch (Exception e) {
  			
  			// An error before decoding leaves the result empty, and the empty string is still
  			// logged and returned.
  			System.out.println(e.toString());
  		}
  		System.out.println("Request Param IP:"+request.getRemoteAddr()+" Param:"+jsonString);
  		return jsonString;
  	}  
}
