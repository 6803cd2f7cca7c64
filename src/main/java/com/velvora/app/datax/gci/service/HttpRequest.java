/*
 * Builds, signs, sends and parses XML packets over HTTP; each step's output is the next step's
 * input. getRequestStr copies fixed keys from the caller's map into INFO, TRANS_SUM and
 * TRANS_DETAIL sections of an XmlPacket, renders it, and passes the text to signMsg. signMsg signs
 * the packet with its empty SIGNED_MSG element removed and then puts the signature inside that
 * element. sendRequest POSTs the signed text as GBK bytes and returns the reply. processResult
 * reads a reply into a list that holds one map when the return code is "0" and is empty otherwise.
 */
package com.velvora.app.datax.gci.service;

import com.gnete.security.crypt.Crypt;
import com.gnete.security.crypt.CryptException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 方法提供处理程序
 * 
 */
public class HttpRequest
{
    //动态生成报文
    public String getRequestStr(HashMap outParaList,String keyPath) throws CryptException
    {
        String result = "";
        XmlPacket packetVo = new XmlPacket();
        // Properties is a Hashtable, which throws NullPointerException on a null value, so every
        // key read below must be present in outParaList with a non-null value.
        Map infoVo = new Properties();
        //INFO节点
        infoVo.put("TRX_CODE", outParaList.get("TRX_CODE"));
        infoVo.put("VERSION", outParaList.get("VERSION"));
        infoVo.put("DATA_TYPE", outParaList.get("DATA_TYPE"));
        infoVo.put("LEVEL", outParaList.get("LEVEL"));
        infoVo.put("USER_NAME", outParaList.get("USER_NAME"));
        infoVo.put("USER_PASS", outParaList.get("USER_PASS"));
        infoVo.put("REQ_SN", outParaList.get("REQ_SN"));
        // SIGNED_MSG comes from the caller; signMsg can only fill in the signature if this renders
        // as the empty element <SIGNED_MSG></SIGNED_MSG>.
        infoVo.put("SIGNED_MSG", outParaList.get("SIGNED_MSG"));
        packetVo.putProperty("INFO", infoVo);
        //TRANS_SUM节点
        Map transSumVo = new Properties();
        transSumVo.put("BUSINESS_CODE", outParaList.get("BUSINESS_CODE"));
        transSumVo.put("MERCHANT_ID", outParaList.get("MERCHANT_ID"));
        transSumVo.put("SUBMIT_TIME", outParaList.get("SUBMIT_TIME"));
        transSumVo.put("TOTAL_ITEM", outParaList.get("TOTAL_ITEM"));
        transSumVo.put("TOTAL_SUM", outParaList.get("TOTAL_SUM"));
        packetVo.putProperty("TRANS_SUM", transSumVo);
        //TRANS_DETAIL节点
        Map transDetailVo = new Properties();
        transDetailVo.put("SN", outParaList.get("SN"));
        transDetailVo.put("E_USER_CODE", outParaList.get("E_USER_CODE"));
        transDetailVo.put("BANK_CODE", outParaList.get("BANK_CODE"));
        transDetailVo.put("ACCOUNT_TYPE", outParaList.get("ACCOUNT_TYPE"));
        transDetailVo.put("ACCOUNT_NO", outParaList.get("ACCOUNT_NO"));
        transDetailVo.put("ACCOUNT_NAME", outParaList.get("ACCOUNT_NAME"));
        transDetailVo.put("PROVINCE", outParaList.get("PROVINCE"));
        transDetailVo.put("CITY", outParaList.get("CITY"));
        transDetailVo.put("BANK_NAME", outParaList.get("BANK_NAME"));
        transDetailVo.put("ACCOUNT_PROP", outParaList.get("ACCOUNT_PROP"));
        transDetailVo.put("AMOUNT", outParaList.get("AMOUNT"));
        transDetailVo.put("CURRENCY", outParaList.get("CURRENCY"));
        transDetailVo.put("PROTOCOL", outParaList.get("PROTOCOL"));
        transDetailVo.put("PROTOCOL_USERID", outParaList.get("PROTOCOL_USERID"));
        transDetailVo.put("ID_TYPE", outParaList.get("ID_TYPE"));
        transDetailVo.put("ID", outParaList.get("ID"));
        transDetailVo.put("TEL", outParaList.get("TEL"));
        transDetailVo.put("RECKON_ACCOUNT", outParaList.get("RECKON_ACCOUNT"));
        transDetailVo.put("CUST_USERID", outParaList.get("CUST_USERID"));
        transDetailVo.put("REMARK", outParaList.get("REMARK"));
        transDetailVo.put("RESERVE1", outParaList.get("RESERVE1"));
        transDetailVo.put("RESERVE1", outParaList.get("RESERVE1"));
        packetVo.putProperty("TRANS_DETAIL", transDetailVo);
        // The signed text, not the raw XML, is returned to the caller for sendRequest.
        result = signMsg(packetVo.toXmlString(),keyPath);
        return result;
    }
    //报文签名
    private String signMsg(String thisPacket, String keyPath) throws CryptException
    {
        // GBK is the same charset sendRequest uses to encode the packet.
        Crypt crypt = new Crypt("GBK");
        // The signature is computed over the packet with the empty element stripped, before the
        // signature is inserted, so the signed text never contains the signature. The pattern has
        // no regex metacharacters, so replaceAll matches it literally.
        String signedMsg = crypt.sign(thisPacket.replaceAll("<SIGNED_MSG></SIGNED_MSG>", ""), 
                keyPath, "KEY_PASSWORD_PLACEHOLDER");
        // If the packet has no empty SIGNED_MSG element, this returns the text unchanged and the
        // signature is dropped.
        return thisPacket.replaceAll("<SIGNED_MSG></SIGNED_MSG>", 
                "<SIGNED_MSG>" + signedMsg + "</SIGNED_MSG>");
    }
    //发送http请求
    public String sendRequest(String packetString,String url) throws Exception {
 	  String inputLine="";  
 	  String recvString="";
       try {
    	   //建立http连接
    	   URL serverURL = new URL(url);
    	   HttpURLConnection serverConnection = (HttpURLConnection ) serverURL.openConnection();
    	   serverConnection.setRequestMethod("POST");
    	   serverConnection.setDoInput(true);
    	   // setDoOutput must be true before getOutputStream can be used to send a body.
    	   serverConnection.setDoOutput(true);
    	   OutputStream contentOut = serverConnection.getOutputStream();
    	   //请求报文，字符串转换
    	   contentOut.write(packetString.toString().getBytes("gbk"));
    	   contentOut.close();
    	   // The reply is decoded with the platform default charset, not GBK.
    	   BufferedReader servletReader = new BufferedReader(new InputStreamReader(serverConnection.getInputStream()));
    	   while ((inputLine = servletReader.readLine()) != null) {
    	      // readLine strips line terminators, so multi-line replies are joined with no
    	      // separator.
    	      recvString = recvString + inputLine;
    	   }
    	   System.out.println(recvString);
    	   servletReader.close();	
    	   return recvString;
	   } catch (Exception e) {
	       e.printStackTrace();
	       // Every failure is printed here and then rethrown, wrapped in a new Exception, to the
	       // caller.
	       throw new Exception(e);
	}
 }
    //解析服务器返回的结果
    public ArrayList<HashMap> processResult(String recvString) throws Exception {
    	ArrayList<HashMap> recvArray =  new ArrayList<HashMap>();
    	 // A null or empty reply yields an empty list, with nothing printed.
    	 if ((recvString!=null) && (recvString.length()>0)) {
    	      //mapping packet to XmlPacket object
    	      XmlPacket recvPacket = XmlPacket.valueOf(recvString);
  
    	      if (recvPacket!=null) {
    	         String iRetCod = recvPacket.getRETCOD();
    	         // Only code "0" adds a map. "-9" and all other codes just print ERRMSG and return
    	         // an empty list, so an empty result alone does not tell a failure from an empty
    	         // reply.
    	         if (iRetCod.equals("0")) { //  记录数组
    	             HashMap result = new HashMap();
    	            // Only the first NTQTSINFZ entry, at index 0, is read, so the list never holds
    	            // more than one map.
    	            Map recvAry = recvPacket.getProperty("NTQTSINFZ",0); //  得到信息
    	            // The literal keys are already upper case, so toUpperCase leaves them as they
    	            // are. Each value is cast to String, and a missing field is stored as null.
    	            result.put("ETYDAT".toUpperCase(), (String)recvAry.get("ETYDAT"));   
    	            result.put("ETYTIM".toUpperCase(), (String)recvAry.get("ETYTIM"));  
    	            result.put("VLTDAT".toUpperCase(), (String)recvAry.get("VLTDAT")); 
    	            result.put("TRSCOD".toUpperCase(), (String)recvAry.get("TRSCOD"));  
    	            result.put("NARYUR".toUpperCase(), (String)recvAry.get("NARYUR"));  
    	            result.put("TRSAMTD".toUpperCase(), (String)recvAry.get("TRSAMTD"));  
    	            result.put("TRSAMTC".toUpperCase(), (String)recvAry.get("TRSAMTC"));  
    	            result.put("AMTCDR".toUpperCase(), (String)recvAry.get("AMTCDR"));  
    	            result.put("TRSBLV".toUpperCase(), (String)recvAry.get("TRSBLV"));                   
    	            result.put("REFNBR".toUpperCase(), (String)recvAry.get("REFNBR"));
    	            result.put("REQNBR".toUpperCase(), (String)recvAry.get("REQNBR"));
    	            result.put("BUSNAM".toUpperCase(), (String)recvAry.get("BUSNAM"));
                    result.put("NUSAGE".toUpperCase(), (String)recvAry.get("NUSAGE"));
                    result.put("YURREF".toUpperCase(), (String)recvAry.get("YURREF"));
                    result.put("BUSNAR".toUpperCase(), (String)recvAry.get("BUSNAR"));
                    result.put("OTRNAR".toUpperCase(), (String)recvAry.get("OTRNAR"));
                    result.put("C_RPYBBK".toUpperCase(), (String)recvAry.get("C_RPYBBK"));
                    result.put("RPYNAM".toUpperCase(), (String)recvAry.get("RPYNAM"));
                    result.put("RPYACC".toUpperCase(), (String)recvAry.get("RPYACC"));
                    result.put("RPYBBN".toUpperCase(), (String)recvAry.get("RPYBBN"));
                    result.put("RPYBNK".toUpperCase(), (String)recvAry.get("RPYBNK"));
                    result.put("RPYADR".toUpperCase(), (String)recvAry.get("RPYADR"));
                    result.put("C_GSBBBK".toUpperCase(), (String)recvAry.get("C_GSBBBK"));
                    result.put("GSBACC".toUpperCase(), (String)recvAry.get("GSBACC"));
                    result.put("GSBNAM".toUpperCase(), (String)recvAry.get("GSBNAM"));
                    result.put("INFFLG".toUpperCase(), (String)recvAry.get("INFFLG"));
                    result.put("ATHFLG".toUpperCase(), (String)recvAry.get("ATHFLG"));
                    result.put("CHKNBR".toUpperCase(), (String)recvAry.get("CHKNBR"));
                    result.put("RSVFLG".toUpperCase(), (String)recvAry.get("RSVFLG"));
                    result.put("NAREXT".toUpperCase(), (String)recvAry.get("NAREXT"));
                    result.put("TRSANL".toUpperCase(), (String)recvAry.get("TRSANL"));
                    result.put("REFSUB".toUpperCase(), (String)recvAry.get("REFSUB"));
                    result.put("FRMCOD".toUpperCase(), (String)recvAry.get("FRMCOD"));
    	            recvArray.add(result);    	            
    	         } else if(iRetCod.equals("-9"))
    	         {
    	        	 //查询未知异常,请确认查询状态,错误信息:ERRMSG
    	        	 System.out.println("查询未知异常，请确认查询状态，错误信息：" + recvPacket.getERRMSG());
    	         }
    	         else { //  显示交易错误信息
    	             System.out.println("取账户信息失败："+recvPacket.getERRMSG());
    	         }
    	      } else {
    	         System.out.println("响应报文解析失败");
    	      }  
    	      
    	   }
		return recvArray;
    }
    public static void main(String [] argus)
    {
    	try
    	{
    		HttpRequest TackInfo = new HttpRequest();
    		ArrayList<HashMap> resultList = new ArrayList<HashMap>();
    		
    		HashMap outParams = new HashMap();
           	outParams.put("FUNNAM","GetTransInfo");
           	outParams.put("LGNNAM","demo_user");
           	outParams.put("BBKNBR","75");
           	outParams.put("C_BBKNBR","");
           	outParams.put("ACCNBR","000000000000000");
           	outParams.put("BGNDAT","20140601");  
           	outParams.put("ENDDAT","20140630"); 
           	outParams.put("LOWAMT",""); 
           	outParams.put("HGHAMT","");            
           	outParams.put("AMTCDR","C");
        }
    	catch(Exception ex)
    	{
    		System.out.println(ex.getMessage());
    	}
    }
}
