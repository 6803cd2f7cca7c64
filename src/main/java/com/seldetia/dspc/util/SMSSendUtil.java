/*
 * Sends text or voice messages by posting a GBK form body to the URL in the SMS_SEND_URL property,
 * and returns the service's reply text. Credentials are static fields, filled from properties on
 * the first send that finds the username or password still empty, with a separate pair for
 * marketing messages. Both loaders also read SWITCH_SEND_SMS into the one shared switchSendSMS
 * flag. When that flag is off, no request is made and a fixed "OK:123456789" comes back, while I/O
 * failures return "ERROR".
 */
package com.seldetia.dspc.util;

import com.velvora.impl.szpab.ei.EnvTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 短信发送工具类
 */
public class SMSSendUtil {
    // 短信服务发送URL
    public static final String SEND_URL = EnvTools.getProperty("SMS_SEND_URL");

    // 短信服务用户名
    public static String username = "";

    // 短信服务密码
    public static String password = "";
    
    // 市场短信服务用户名
    public static String usernameMarketing = "";

    // 市场短信服务密码
    public static String passwordMarketing = "";

    // 开关为false,则短信不发送
    public static boolean switchSendSMS = true;

    /**
     * @param to
     *            手机号码
     * @param content
     *            短信内容
     * @return 返回格式 成功发送为OK:123456789识别号 错误反回为ERROR
     */
    public static String sendSMS(String to, String content) {
    	// Type "1" adds no isvoice parameter, so this sends a plain text message.
    	return sendSMS(to,content,"1");
    }

    /**
     * @param to
     *            手机号码
     * @param content
     *            短信内容
     * @param type
     *            短信类型(1为短信 2为语音)
     * @return 返回格式 成功发送为OK:123456789识别号 错误反回为ERROR
     */
    public static String sendSMS(String to, String content,String type) {
        try {
            // Credentials and the switch load before the switch is tested, so the very first call
            // can already turn sending off.
            getUserNameAndPassword();
            if (switchSendSMS) {
                // SEND_URL is a static final read once when the class initializes, so a later
                // change to the property is not seen here.
                URL url = new URL(SEND_URL);
                URLConnection httpConn = url.openConnection();
                // 以Post方式提交表单，默认get方式
                httpConn.setDoOutput(true);
                httpConn.setRequestProperty("Pragma", "no-cache");
                httpConn.setRequestProperty("Cache-Control", "no-cache");
                httpConn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpConn.setConnectTimeout(300000);// 超时时间5分钟
                // 将POST流通过该输出流写向服务端
                OutputStreamWriter out = new OutputStreamWriter(
                        httpConn.getOutputStream(), "gbk");
                // The to and content fields are URL-encoded as GBK, so '&' or '=' in them stays
                // inside their own fields.
                out.write(organizationData(to, content,type));
                // Closing the writer completes the request body; the reply is read only after
                // that.
                out.flush();
                out.close();
                
                // 将请求结果读入字符串
                String temp = "";
                // No charset is given, so the reply is decoded with the platform default charset
                // rather than the GBK used for the request.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                while ((temp = in.readLine()) != null) {
                    buffer.append(temp);
                }
                System.out.println("短信发送结果：[" + to + "] 短信内容："
                        + buffer.toString());
                // Only a reply starting with "OK" is logged as success; any other reply, empty
                // included, is logged as failure but still returned as is, so callers must check
                // the prefix themselves.
                if (buffer.toString() != null
                        && !buffer.toString().equals("")
                        && buffer.toString().startsWith("OK")) {
                    System.out.println("短信发送成功：[" + to + "] 短信内容：" + content);
                } else {
                    System.out.println("短信发送失败：[" + to + "] 短信内容：" + content);
                }
                return buffer.toString();
            } else {
                System.out.println("短信未发送：[" + to + "] 短信内容：" + content);
                // The success-shaped reply lets callers continue as if the message was sent while
                // switchSendSMS is false.
                return "OK:123456789";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught MalformedURLException or IOException.
        return "ERROR";
    }

    /**
     * @param to
     *            手机号码
     * @param content
     *            短信内容
     * @return 返回格式 成功发送为OK:123456789识别号 错误反回为ERROR
     */
    public static String sendMarketingSMS(String to, String content) {
        try {
            getMarketingUserNameAndPassword();
            if (switchSendSMS) {
                URL url = new URL(SEND_URL);
                URLConnection httpConn = url.openConnection();
                // 以Post方式提交表单，默认get方式
                httpConn.setDoOutput(true);
                httpConn.setRequestProperty("Pragma", "no-cache");
                httpConn.setRequestProperty("Cache-Control", "no-cache");
                httpConn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpConn.setConnectTimeout(300000);// 超时时间5分钟
                // 将POST流通过该输出流写向服务端
                OutputStreamWriter out = new OutputStreamWriter(
                        httpConn.getOutputStream(), "gbk");
                // This differs from sendSMS only in the marketing credentials and in having no
                // voice option.
                out.write(organizationDataMarketing(to, content));
                out.flush();
                out.close();
                
                // 将请求结果读入字符串
                String temp = "";
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                while ((temp = in.readLine()) != null) {
                    buffer.append(temp);
                }
                if (buffer.toString() != null
                        && !buffer.toString().equals("")
                        && buffer.toString().startsWith("OK")) {
                    System.out.println("短信发送成功：[" + to + "] 短信内容：" + content);
                } else {
                    System.out.println("短信发送失败：[" + to + "] 短信内容：" + content);
                }
                return buffer.toString();
            } else {
                System.out.println("短信未发送：[" + to + "] 短信内容：" + content);
                return "OK:123456789";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "ERROR";
    }

    /**
     * @param to
     *            手机号码
     * @param msg
     *            短信内容
     * @param type
     *            短信类型(1为短信 2为语音)
     * @return 返回请求参数字符串
     * @throws UnsupportedEncodingException
     */
    public static String organizationData(String to, String msg,String type)
        throws UnsupportedEncodingException {
        
        // Example: username u, password p, to 123, msg "a b" and type "1" give
        // username=u&password=p&from=001&to=123&content=a+b; username and password are appended
        // without encoding.
        StringBuilder buffer = new StringBuilder();
        // 向StringBuffer追加用户名
        buffer.append("username=" + username);
        // 向StringBuffer追加密码
        buffer.append("&password=" + password);
        // 添加发送方标识
        buffer.append("&from=001");
        // 添加接受方号码
        buffer.append("&to=" + URLEncoder.encode(String.valueOf(to), "gbk"));
        // 添加发送消息
        buffer.append("&content=" + URLEncoder.encode(String.valueOf(msg), "gbk"));
        //是否使用语音(1为短信 2为语音)
        if("2".equals(type)){
        	//变量1|变量2|播放类型|模板ID号
        	buffer.append("&isvoice=1|1|2|0");
        }
        // 日志中屏蔽密码
        System.out.println(buffer.toString().replace("&password=" + password, "&password=******"));
        // The log masks the password by text replacement, while the returned string keeps it in
        // clear for the POST body.
        return buffer.toString();
    }
    
    /**
     * @param to
     *            手机号码
     * @param msg
     *            短信内容
     * @return 返回请求参数字符串
     * @throws UnsupportedEncodingException
     */
    public static String organizationDataMarketing(String to, String msg)
        throws UnsupportedEncodingException {
        
        // This builds the same form as organizationData, but with the marketing credentials and
        // never an isvoice parameter.
        StringBuilder buffer = new StringBuilder();
        // 向StringBuffer追加用户名
        buffer.append("username=" + usernameMarketing);
        // 向StringBuffer追加密码
        buffer.append("&password=" + passwordMarketing);
        // 添加发送方标识
        buffer.append("&from=001");
        // 添加接受方号码
        buffer.append("&to=" + URLEncoder.encode(String.valueOf(to), "gbk"));
        // 添加发送消息
        buffer.append("&content=" + URLEncoder.encode(String.valueOf(msg), "gbk"));
        // 日志中屏蔽密码
        System.out.println(buffer.toString().replace("&password=" + passwordMarketing, "&password=******"));
        return buffer.toString();
    }

    /**
     * 取得读取到短信发送用户名密码
     */
    public static void getUserNameAndPassword() {
        // Loading happens only while either value is empty, so a property that yields an empty
        // string causes a reload and a fresh switch read on every call.
        if (("".equals(username) || "".equals(password))) {
            username = EnvTools.getProperty("sms_username");
            password = EnvTools.getProperty("sms_password");
            // Only the exact text TRUE, after trimming, enables sending; "true" or "yes" turns it
            // off.
            if ("TRUE".equals(EnvTools.getProperty("SWITCH_SEND_SMS").trim())) {
                switchSendSMS = true;
            } else {
                switchSendSMS = false;
            }
        }
    }
    
    /**
     * 取得读取到短信发送(市场营销用)用户名密码
     */
    public static void getMarketingUserNameAndPassword() {
        // Reading the switch here too means the marketing loader can change the flag that sendSMS
        // uses; whichever loader ran last decides it.
        if (("".equals(usernameMarketing) || "".equals(passwordMarketing))) {
            usernameMarketing = EnvTools.getProperty("sms_username_marketing");
            passwordMarketing = EnvTools.getProperty("sms_password_marketing");
            if ("TRUE".equals(EnvTools.getProperty("SWITCH_SEND_SMS").trim())) {
                switchSendSMS = true;
            } else {
                switchSendSMS = false;
            }
        }
    }
}
