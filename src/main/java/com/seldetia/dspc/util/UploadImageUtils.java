/*
 * Builds a servlet address from the PENDINGLOAN_IP and PENDINGLOAN_PORT_DownLoad properties on
 * construction; uploadImage is static, ignores those fields and returns false.
 */
package com.seldetia.dspc.util;

import com.velvora.impl.szpab.ei.EnvTools;

public class UploadImageUtils {

    String IP = EnvTools.getProperty("PENDINGLOAN_IP").trim();
    String PORT = EnvTools.getProperty("PENDINGLOAN_PORT_DownLoad").trim();
    String sServletPath = IP + ":" + PORT +"/DSPM_IMAGEPAG";
    String servletPath = "http://" + sServletPath + "/servlet/ActiveX"; //web服务器上中转程序地址，填入IP地址或域名
    
    /**
     * 定义一个上传图片的方法
     */
    public static boolean uploadImage(){
    	
    	return false;
    	
    }

}
