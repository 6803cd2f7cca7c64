/*
 * Renders a FreeMarker template from disk into a UTF-8 file using a small model of customer
 * details. createDoc splits the template path at its last slash into a loading directory and a
 * template name, calls getData, then processes the template into the output file. getData maps the
 * input fields to the template's key names, passing each through getString so null or absent
 * values become empty strings.
 */
package com.velvora.app.edoc;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class DocumentHandlerFreemarker2 {
    private Configuration configuration = null;//freemarker的配置对象

    /**
     * 构造函数
     *
     */
    public DocumentHandlerFreemarker2() {
        configuration = new Configuration();
        configuration.setDefaultEncoding("UTF-8");
    }

    /**
     * 生成文件
     *
     * @param tempMap
     *            MAP对象
     * @param templateFile
     *            模板文件路径
     * @param newFile
     *            新文件地址
     * @param DocCode
     *            文档编号
     */
    public void createDoc(Map<String, Object> tempMap, String templateFile, String newFile, String DocCode) {
        // As in the other handler, a path with no forward slash throws
        // StringIndexOutOfBoundsException here, outside the try.
        String strFtlPath = templateFile.substring(0, templateFile.lastIndexOf("/")); // 文件目录
        String strFtlName =templateFile.substring(templateFile.lastIndexOf("/") + 1, templateFile.length());// 模板文件名

        //加载数据
        Map dataMap = getData(tempMap, DocCode);

        Template t = null;
        Writer out = null;
        try {
            //指定模板路径
            configuration.setDirectoryForTemplateLoading(new File (strFtlPath));
            //加载模板
            t = configuration.getTemplate(strFtlName);

            File outFile = new File(newFile);
            Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile),"UTF-8"));

            //输出文件
            t.process(dataMap, w);

            // Closing flushes buffered text into the file; before that the output may be
            // incomplete.
            w.close();

        } catch (Exception ex) {
            // Failures are printed and rethrown, so the caller can tell that newFile was not written.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 加载数据
     *
     * @param tempMap
     *            MAP对象
     * @param DocCode
     *            文档编号
     * @return 模板数据
     */
    private Map<String, Object> getData(Map<String, Object> tempMap,String DocCode) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Every code ends up with name, phone, ID number and manager because of the unconditional
        // puts after this if. Only this code also gets 身份证发证机关所在地 from NativeAdd, and the repeated
        // keys are rewritten with identical values.
        if ("RL20150105000002".equals(DocCode)){
            dataMap.put("客户姓名", getString(tempMap.get("CustomerName")));
            dataMap.put("手机号", getString(tempMap.get("MobileTelephone")));
            dataMap.put("身份证号码", getString(tempMap.get("CertID")));
            dataMap.put("身份证发证机关所在地", getString(tempMap.get("NativeAdd")));
            dataMap.put("客户经理", getString(tempMap.get("SalesManager")));
        }else{
            dataMap.put("客户姓名", getString(tempMap.get("CustomerName")));
        }
        dataMap.put("手机号", getString(tempMap.get("MobileTelephone")));
        dataMap.put("身份证号码", getString(tempMap.get("CertID")));
        dataMap.put("客户经理", getString(tempMap.get("SalesManager")));
        return dataMap;
    }

    /**
     * Returns non-null values unchanged and null as an empty string, so FreeMarker does not fail
     * on a missing value.
     */
    private Object getString(Object obj){
        if(obj==null) obj ="";
        return obj;
    }
}
