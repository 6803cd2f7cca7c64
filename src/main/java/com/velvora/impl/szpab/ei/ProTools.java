/*
 * Loads the SZPAB_EI_ENV.properties settings into a static Properties cache, looking first for a
 * file in the working directory and then on the class path, and prints every entry to standard
 * output.
 */
package com.velvora.impl.szpab.ei;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProTools {
	
	private static Properties configInfo; 
	/**
	 * 取类加载器的方法
	 * 
	 *@exception Exception ，处理失败时，抛出异常
	 */
	public InputStream getInputStream() throws Exception{
		InputStream in =null;
		in = this.getClass().getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties");//从类加载器编译后的classes目录直接查找
		return in;
		
	}
	
	/**
	 * 通过IO流读取ESB的环境变量
	 * 
	 *@exception Exception ，处理失败时，抛出异常
	 */
	public static Properties getPropertiesFileValue() throws Exception{

		 // A cached, non-empty set is returned at once; an empty one, as left by a failed or empty
		 // load, makes the next call read the file again.
		 if(configInfo != null && !configInfo.isEmpty()){
			 return configInfo;
		 }
		 String url = "./SZPAB_EI_ENV.properties";
		 
		 File file =  null;
		 InputStream in = null;
		 try{
			 configInfo = new Properties();
	    	 //第一步：获取当前目录下配置文件
	    	 file = new File(url);
	    	 // When both copies exist, the working-directory file is used instead of the
	    	 // class-path one.
	    	 if(file!=null&&file.exists()){
	    		 in= new FileInputStream(file);
	    		//第二步：将文件输入流中的信息填入配置文件信息
	    		 configInfo.load(in);
	    		 
	    	 }else{
	    		 //第二步：当前目录下没有时，从类路径查找配置文件输入流
	    		 in = new ProTools().getInputStream();
	    		//第三步：将结果填入配置文件信息中
	    		 configInfo.load(in);
	    	 }
	      
	     }catch(FileNotFoundException e){
	    	 throw new Exception("SZPAB_EI_ENV.properties文件未找到！",e);
	     }catch(IOException ioe){
	    	 throw new Exception("读取SZPAB_EI_ENV.properties文件出错！",ioe);
	     }finally{
	    	//关闭IO流
	    	if(in != null){
	    		 in.close();
	    	}
	     }
		 System.out.println("-------------SZPAB_EI_ENV.properties-----------");
		 for (Object key : configInfo.keySet()) {
				// Each key is padded to 25 columns before its value.
				System.out.printf("%-25s=%-1s\n",key,configInfo.get(key));
			}
    	return configInfo;
		
	}
	 
}
