/*
 * Loads DSPC.properties lazily: the first getProperty call reads it from sys-config under the
 * working directory, and later calls reuse the static Properties.
 */
package com.velvora.app.TimerTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DSPCTools {

    private static Properties SZPAB_EI_ENV = null;

    private static void init() {
        FileInputStream in = null;
        try {
            // Each occurrence of BatchShell is removed, so a working directory /app/BatchShell
            // resolves to /app//sys-config/DSPC.properties, the same file as when starting from
            // /app.
            String path = System.getProperty("user.dir").concat(
                    "/sys-config/DSPC.properties").replace("BatchShell", "");
            in = new FileInputStream(path);
            if(in==null){
            	in = new FileInputStream(System.getProperty("user.dir").concat(
                        "/sys-config/DSPC.properties").replace("BatchShell", ""));
            }
            SZPAB_EI_ENV = new Properties();
            SZPAB_EI_ENV.load(in);
        } catch (IOException e) {
            System.out.println("Error: Read DSPC.properties file failed!!!");
            e.printStackTrace();
        }

    }

    public static String getProperty(String key) {
        if (SZPAB_EI_ENV == null) {
        	System.out.println("读取DSPC.properties属性文件");
            init();
        }
        System.out.println(SZPAB_EI_ENV.getProperty(key));
        return SZPAB_EI_ENV.getProperty(key);
    }

    

}
