/*
 * Maps the currency code CNY to RMB, and loads Config_Info.properties once into a static cache. It
 * reads ./etc under the working directory first and falls back to the classpath copy when that
 * file is absent. pwds holds buffered values by key; the only operation on it here is removal.
 */
package com.velvora.app.accounting.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CYCTools {
	
	private static Properties configInfo;

	private static Map<String, String> pwds = new HashMap<String, String>(0);

	public static String toRMB(String CYC) {
		if ("CNY".equals(CYC)) {
			CYC = "RMB";
		}
		return CYC;
	}
    /**
     * 从类路径读取配置文件
     */
    public InputStream getInputStream() throws Exception
    {

        InputStream in = this.getClass().getClassLoader().getResourceAsStream("Config_Info.properties");
        return in;
    }
	/**
	 * 读取配置文件
	 */
	public static Properties getPropertiesFileValue() throws Exception{
		// An empty cache counts as not yet loaded, so an empty file or a failed load is read again
		// on the next call.
		if(configInfo!=null && !configInfo.isEmpty()){//已经初始化过了
			return configInfo;
		}
		String url = "./etc/Config_Info.properties";
		File file=null;
		InputStream in=null;
		try {
			configInfo = new Properties();
			file = new File(url);
	    	if(file!=null && file.exists()){
	    		in = new FileInputStream(file);
	    		configInfo.load(in);
	    	}else{
	    		in = new CYCTools().getInputStream();
	    		configInfo.load(in);
	    	}
		} catch (FileNotFoundException e) {
			throw new Exception("Config_Info.properties文件未找到！",e);
		} catch (IOException e1) {
			throw new Exception("读取Config_Info.properties文件出错！",e1);
		} finally{
			if(in!=null){
				try{
					in.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return configInfo;
	}
	/**
	 * 清除缓存
	 */
	public static void clearBufferedPWD(String key) {
		pwds.remove(key);
	}
}
