/*
 * Reads single values from a properties file into the static SZPAB_EI_ENV table. Both getProperty
 * methods set the static resourcePath, create and load a new instance, and then look up the key.
 * getInstance creates and loads only when no instance exists, so after getProperty it returns the
 * one just loaded. All state is static and shared, and only getInstance is synchronized.
 */
package com.velvora.app.datax.gci.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class KeyTools {

    private static Properties SZPAB_EI_ENV;

    private static KeyTools instance;

    private static String resourcePath;

  


    /**
     * If the file cannot be opened, SZPAB_EI_ENV keeps its earlier table, or stays null on the
     * first load. If loading fails after the open, the table is left new and empty.
     */
    private  void init (){
        InputStream is = null;
        try {
           
            is = new FileInputStream(new File(resourcePath));
            SZPAB_EI_ENV = new Properties();
            SZPAB_EI_ENV.load(is);
            is.close();
        } catch (IOException e) {
            System.out.println("Error: Read SZPAB_EI_ENV.properties file failed!!!");
            e.printStackTrace();
        }
    }
    

  
    public static synchronized KeyTools getInstance() {
        if(instance == null){
            instance = new KeyTools();
            instance.init();
        }
        return instance;
    }

 // an empty path falls back to the default properties file
 public static String getProperty(String ePath,String key) {
	 
	 // Any ePath other than "" is used as given, and the file is reloaded on every call. The
	 // result is null when the key is absent. If no table was ever loaded, the lookup below
	 // throws.
	 if("".equals(ePath)){
		 
		 resourcePath="/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties";
	 }else{
		 
		 resourcePath=ePath;
	 }
	 instance = new KeyTools();
     instance.init();
     
        // Finds the instance created just above, so it loads nothing more.
        getInstance();
        System.out.println(key+"="+SZPAB_EI_ENV.getProperty(key));
        return SZPAB_EI_ENV.getProperty(key);
    }
 
 
 /**
  * Works like the two-argument form with the fixed default path and rereads that file on every
  * call.
  */
 public static String getProperty(String key) {
	 
	
	  
	 
	 resourcePath="/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties";

	 instance = new KeyTools();
     instance.init();
	 getInstance();
     System.out.println(key+"="+SZPAB_EI_ENV.getProperty(key));
     return SZPAB_EI_ENV.getProperty(key);
 }
 
}
