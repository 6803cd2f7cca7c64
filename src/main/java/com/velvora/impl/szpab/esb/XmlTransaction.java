/*
 * Describes one configured interface transaction and turns its message layouts into data.
 * buildTransaction reads a Transaction element and links its input and response Message
 * definitions from a map, and clone gives each use its own copy with constantsList seeded from the
 * transaction's attributes. setAllValue walks a message's fields recursively: it fills plain
 * fields from defaults or constants, and Array/Object fields from nested messages, optionally
 * expanded by running each nested message's SelectSQL. The send methods merge caller values into
 * constantsList, build the input message that way and send it as JSON text or a URL query string.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.interfaces.JSONGetClient;
import com.velvora.impl.szpab.interfaces.JSONPostClient;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;
import org.json.JSONObject;

public class XmlTransaction {
    //属性
    private String ID; //内部使用的一个交易唯一编号，与银行的交易编码不同
    private String TransactionType;
    private String TransDescription;
    private Message InputMsgr; //请求报文描述
    private Message ResponseMsgr; //应答报文描述
    private String ClassName; //实现类
    /**
     * clone seeds this map with ID, TRANS_ID, TransactionType, TransDescription and ClassName, and
     * each send method adds the caller's map on top. setAllValue reads it for defaults written as
     * #Constants.NAME. No method here removes entries, so values from an earlier call on the same
     * instance remain.
     */
    public HashMap constantsList = new HashMap(); //要求所有需要保存的常量都保存在此Map(KEY:常量名;Value:值)
    public String TRANS_ID; //交易编码，一般是和银行交易的编码

    public String sSequence = ""; //请求序列
    public String BIZ_SEQ_NO = ""; //唯一流水
    String curdeductdate = "";

    //创建交易的信息，并且放入对象属性列表中
    public static XmlTransaction buildTransaction(Element element, HashMap allMessage) throws Exception { //某个transaction
        XmlTransaction tran = new XmlTransaction();
        Message message = null;
        // ID and TRANS_ID are both required; a missing one stops the build with an exception.
        Attribute comAttr = element.getAttribute("ID");
        if (comAttr == null)
            throw new Exception("No code definition or error in Transaction's attributes ");
        tran.setID(comAttr.getValue());

        comAttr = element.getAttribute("TRANS_ID");
        if (comAttr == null)
            throw new Exception("No code definition or error in Transaction's attributes ");
        tran.setTRANS_ID(comAttr.getValue());

        comAttr = element.getAttribute("TransDescription");
        tran.setTransDescription(comAttr.getValue());

        comAttr = element.getAttribute("ClassName");
        // ClassName is optional and becomes an empty string when absent.
        if (comAttr == null) {
            tran.setClassName("");
        }
        else {
            tran.setClassName(comAttr.getValue());
        }

        // Prefix for the remaining errors so they name the transaction; it is built after TRANS_ID
        // and TransDescription are set, because it reads them back.
        String sErrStart = "@ transaction :" + tran.getTRANS_ID() + " " +
                tran.getTransDescription() + " ";

        comAttr = element.getAttribute("TransactionType");
        if (comAttr == null || comAttr.equals("")) {
            throw new Exception(sErrStart +
                    "No transaction type definition or error in Message's attributes ");
        }
        String sTransactionType;
        try {
            sTransactionType = comAttr.getValue();

            tran.setTransactionType(sTransactionType);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(sErrStart +
                    "No transaction type definition or error in Message's attributes ");
        }

        String value;
        comAttr = element.getAttribute("InputMsgr");
        if (comAttr == null) {
            throw new Exception(sErrStart +
                    "No input message definition or error in Transaction's attributes ");
        }
        value = comAttr.getValue();
        if (value.length() < 1)
            throw new Exception(sErrStart +
                    "No input message definition or error in Transaction's attributes ");
        // The name is looked up in allMessage; a name not in the map stores null here instead of
        // failing.
        tran.setInputMsgr( (Message) (allMessage.get(value)));

        comAttr = element.getAttribute("ResponseMsgr");
        if (comAttr == null) {
            throw new Exception(sErrStart +
                    "No resopnse message definition or error in Transaction's attributes ");
        }
        value = comAttr.getValue();
        if (value.length() < 1)
            throw new Exception(sErrStart +
                    "No resopnse message definition or error in Transaction's attributes ");
        tran.setResponseMsgr( (Message) (allMessage.get(value)));
        return tran;
    }

    //克隆
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Both messages are cloned through Message.clone, which copies each field, so values set
        // while building one request do not reach the shared definitions. This needs InputMsgr and
        // ResponseMsgr to be non-null.
        XmlTransaction tran = new XmlTransaction();
        tran.ID = this.ID;
        tran.TRANS_ID = this.TRANS_ID;
        tran.TransactionType = this.TransactionType;
        tran.TransDescription = this.TransDescription;
        tran.ClassName = this.ClassName;
        tran.InputMsgr = (Message) this.InputMsgr.clone();
        tran.ResponseMsgr = (Message) this.ResponseMsgr.clone();
        // Seeds the constants so defaults such as #Constants.TRANS_ID resolve in setAllValue. The
        // original's constantsList, sSequence, BIZ_SEQ_NO and curdeductdate are not carried over
        // and start empty.
        tran.constantsList.put("ID", this.ID);
        tran.constantsList.put("TRANS_ID", this.TRANS_ID);
        tran.constantsList.put("TransactionType", this.TransactionType);
        tran.constantsList.put("TransDescription", this.TransDescription);
        tran.constantsList.put("ClassName", this.ClassName);
        return tran;

    }


    /**
     * 获取应答报文的JSON对象
     * @param hmTagValue
     * @param conn
     * @return JSONObject
     */
    public JSONObject getResponseCompositeData(Map hmTagValue, Connection conn) throws Exception {
        // hmTagValue supplies, keyed by nested message ID, the text appended to that message's
        // SelectSQL; see setAllValue.
        HashMap map = setAllValue(hmTagValue, ResponseMsgr, conn);
        JSONObject json = new JSONObject(map);
        return json;
    }

    /**
     * 获取错误应答报文的JSON对象
     * @param hmTagValue
     * @param conn
     * @return JSONObject
     */
    public JSONObject getResponseCompositeDataError(Map hmTagValue, Connection conn) throws Exception {
        // Unlike the method above, nested Array and Object fields are filled once from defaults,
        // without running the nested message's own SelectSQL.
        HashMap map = setAllValueError(hmTagValue, ResponseMsgr, conn);
        JSONObject json = new JSONObject(map);
        return json;
    }

    /**
     * Returns the text unchanged.
     */
    public String myTrans(String sText) {
        return sText;
    }

    //递归调用，对每个Field进行赋值
    public HashMap<String, Object> setAllValue(Map hmTagValue, Message message,
                                               Connection conn) throws Exception {
        // Builds a map from field tag to value for every field of message, with each field handled
        // in order and a later duplicate tag overwriting an earlier one. conn is used only when a
        // nested message has a SelectSQL, so callers may pass null when none does.
        Object value = null;
        Statement st = null;
        ResultSet rs = null;
        String str = "";
        Message tempMessage = null;
        String sValueSource = "";

        HashMap hmReturn = new HashMap();
        ArrayList alResponseDetail = null;

        Field field = null;
        Field[] fields = message.getFields();
        for (int i = 0; i < fields.length; i++) {
            field = fields[i];
            if ("Array".equals(field.getDataType())) { //数组类型
                // The nested message is named by the field's ArrayName; Array and Object fields
                // both use it.
                tempMessage = XMLConfig.getMessageByID(field.getArrayName());
                alResponseDetail = new ArrayList();
                if (!"".equals(DataConvert.toString(tempMessage.getSelectSQL()).trim())) { //需要建立子表的数据
                    String sKey = "";
                    if (hmTagValue != null) {
                        // The extra SQL text is looked up by the nested message's ID. With
                        // hmTagValue null it stays empty and the SelectSQL runs as configured.
                        sKey = DataConvert.toString( (String) hmTagValue.get(tempMessage.getId()));
                    }
                    st = conn.createStatement();
                    String sSelectSQL = tempMessage.getSelectSQL();
                    // A key carries name/value pairs between its first and last #. For example, in
                    // #CUST#A1# and flag='1' the text between is CUST#A1, which splits into CUST
                    // and A1, so each #CUST# in the SelectSQL becomes A1. The pair span in the key
                    // then becomes a single space, leaving " and flag='1'" to append.
                    if (sKey.indexOf("#") > -1) { //有其他参数的时候，替换
                        String sTemp = sKey.substring(sKey.indexOf("#") + 1, sKey.lastIndexOf("#"));
                        String[] args = sTemp.split("#");
                        // Names and values must alternate, because an odd count makes args[k + 1]
                        // throw ArrayIndexOutOfBoundsException. replaceAll treats the name as a
                        // regular expression and the value as a replacement string.
                        for (int k = 0; k < args.length; k = k + 2) {
                            sSelectSQL = sSelectSQL.replaceAll("#" + args[k] + "#", args[k + 1]);
                        }
                        sKey = sKey.replaceAll("#.*#", " ");
                    }

                    // The remaining key text is appended after a space, so it has to continue the
                    // SELECT as valid SQL.
                    sSelectSQL = sSelectSQL + " " + sKey;
                    System.out.println("SelectSQL:" + sSelectSQL);
                    rs = st.executeQuery(sSelectSQL);
                    while (rs.next()) {
                        // Each row starts from the nested message's defaults, then its SelectSQL
                        // fields are overwritten with the row's TableField column, formatted by
                        // data type. One map is added per row, so zero rows give an empty list.
                        HashMap alinner = setAllValue(hmTagValue, tempMessage, conn); //最终的HashMap
                        Field[] fields2 = tempMessage.getFields();
                        for (int j = 0; j < fields2.length; j++) {
                            Field subField = fields2[j];
                            sValueSource = subField.getValueSource();
                            if (sValueSource.equals("SelectSQL")) { //值来自SelectSQL
                                value = DataFormat(rs.getString(subField.getTableField()),
                                                   subField.getDataType());
                                if (value == null)
                                    value = "";
                                alinner.put(subField.getFieldTag(), value);
                            }
                        }
                        if (alinner != null) {
                            alResponseDetail.add( alinner);
                        }
                    }
                    rs.close();
                    st.close();
                }
                else { //没有SelectSQL时直接赋值
                    // Without a SelectSQL the list holds exactly one map of defaults.
                    alResponseDetail.add(setAllValue(hmTagValue, tempMessage, conn));
                }
                hmReturn.put(field.getFieldTag(), alResponseDetail);
            }
            else if ("Object".equals(field.getDataType())) { //Object类型
                tempMessage = XMLConfig.getMessageByID(field.getArrayName());
                HashMap objResponseDetail = new HashMap();
                if (!"".equals(DataConvert.toString(tempMessage.getSelectSQL()).trim())) { //需要建立子表的数据
                    String sKey = "";
                    if (hmTagValue != null) {
                        sKey = DataConvert.toString( (String) hmTagValue.get(tempMessage.getId()));
                    }
                    st = conn.createStatement();
                    String sSelectSQL = tempMessage.getSelectSQL();
                    if (sKey.indexOf("#") > -1) { //有其他参数的时候，替换
                        String sTemp = sKey.substring(sKey.indexOf("#") + 1, sKey.lastIndexOf("#"));
                        String[] args = sTemp.split("#");
                        for (int k = 0; k < args.length; k = k + 2) {
                            sSelectSQL = sSelectSQL.replaceAll("#" + args[k] + "#", args[k + 1]);
                        }
                        sKey = sKey.replaceAll("#.*#", " ");
                    }
                    sSelectSQL = sSelectSQL + " " + sKey;
                    System.out.println("SelectSQL:" + sSelectSQL);
                    rs = st.executeQuery(sSelectSQL);

                    while (rs.next()) {
                        HashMap alinner = setAllValue(hmTagValue, tempMessage, conn);
                        Field[] fields2 = tempMessage.getFields();
                        for (int j = 0; j < fields2.length; j++) {
                            Field subField = fields2[j];
                            sValueSource = subField.getValueSource();
                            if (sValueSource.equals("SelectSQL")) { //可能有的值在SelectSQL中为空
                                value = DataFormat(rs.getString(subField.getTableField()),
                                                   subField.getDataType());
                                if (value == null)
                                    value = "";
                                alinner.put(subField.getFieldTag(), value);
                            }
                        }
                        if (alinner != null) {
                            // All rows are merged into one map, so with several rows a later row's
                            // values replace earlier ones for the same tags, and with no rows the
                            // object is empty.
                            objResponseDetail.putAll(alinner);
                        }
                    }
                    rs.close();
                    st.close();

                }
                else { //没有SelectSQL时直接赋值
                    objResponseDetail.putAll(setAllValue(hmTagValue, tempMessage, conn));

                }
                hmReturn.put(field.getFieldTag(), objResponseDetail);
            }
            else {
                // A plain field takes its DefaultValue whenever its source is Default or it has no
                // value of its own. Otherwise the tag maps to the empty string, which the row
                // loops above overwrite for SelectSQL fields of nested messages.
                value = "";
                if (field.getValueSource().equals("Default") ||
                    (field.getFieldValue() == null) ||
                    (field.getFieldValue().equals(""))) { //如果返回的时候值来自于默认
                    str = field.getDefaultValue();
                    // A default of the form #Constants.NAME reads NAME from constantsList; for
                    // example, #Constants.TRANS_ID gives the value clone put there. Other defaults
                    // are used as literal text, and either way DataFormat converts the result by
                    // DataType.
                    if (str.startsWith("#Constants.")) { //获取常量字段
                        value = DataFormat( (String) constantsList.get(str.substring(
                                "#Constants.".length())),
                                           field.getDataType());
                    }
                    else {
                        value = DataFormat(str, field.getDataType());
                    }
                }
                hmReturn.put(field.getFieldTag(), value);
            }
        }
        return hmReturn;
    }

    /**
     * 发送JSON字符串
     */
    public JSONObject sendJSONPostRequest(HashMap<String, String> map) throws Exception {
        return sendJSONPostRequest(map, null);
    }

    /**
     * The caller's values go into constantsList before the message is built, so #Constants
     * defaults can read them; they stay there for later calls on this instance.
     */
    public JSONObject sendJSONPostRequest(HashMap<String, String> map, Connection connection) throws Exception {
        if (map != null) {
            constantsList.putAll(map);
        }

        HashMap hashMap = setAllValue(null, InputMsgr, connection);
        JSONObject js = new JSONObject(hashMap);
        JSONObject json = new JSONObject();
        try {
            // This overload sends the JSON text through JSONGetClient.request. A failed request is
            // printed, and an empty JSONObject is returned rather than an exception thrown.
            json = JSONGetClient.request(js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject sendJSONPostRequest(HashMap<String, String> map, String url, String aehMethod) throws Exception {
        return sendJSONPostRequest(map, url, aehMethod,null);
    }


    public JSONObject sendJSONPostRequest(HashMap<String, String> map, String url, String aehMethod,Connection connection) throws Exception {
        if (map != null) {
            constantsList.putAll(map);
        }

        HashMap hashMap = setAllValue(null, InputMsgr, connection);
        JSONObject js = new JSONObject(hashMap);
        JSONObject json = new JSONObject();
        try {
            // Sends the JSON text to url with aehMethod through JSONPostClient; a failure is
            // printed and the caller gets an empty object.
            json = JSONPostClient.request(js.toString(), url, aehMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 发送JSONGet请求
     */
    public JSONObject sendJSONGetRequest(HashMap<String, String> map) throws Exception {
        // Delegates with an empty method and no connection, so the input message must not need a
        // SelectSQL.
        return sendJSONGetRequest(map, "", null);
    }

    public JSONObject sendJSONGetRequest(HashMap<String, String> map, String method) throws Exception {
        return sendJSONGetRequest(map, method, null);
    }

    public JSONObject sendJSONGetRequest(HashMap<String, String> map, String method, String aehMethod,Connection connection) throws Exception {
        if (map != null) {
            constantsList.putAll(map);
        }

        HashMap hashMap = setAllValue(null, InputMsgr, connection);
        String js = "";
        String and = "&";
        int index = 0;
        // Builds key=value pairs joined by & in HashMap iteration order, not field order. Only
        // values are URL-encoded as UTF-8, and String.valueOf turns a null value into the text
        // null. For example, {A=1, B=x y} gives A=1&B=x+y or B=x+y&A=1.
        Set hashMapkey = hashMap.keySet();
        for (Object key : hashMapkey) {
            String value = URLEncoder.encode(String.valueOf(hashMap.get(key)), "UTF-8");
            if (index != 0) {
                js += and + key + "=" + value;
            } else {
                js += key + "=" + value;
            }
            index++;
        }
        JSONObject json = new JSONObject();
        try {
            // Sends the query string with method and aehMethod; a failure is printed and yields an
            // empty JSONObject.
            json = JSONGetClient.request(js, method, aehMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    public JSONObject sendJSONGetRequest(HashMap<String, String> map, String method,Connection connection) throws Exception {
        if (map != null) {
            constantsList.putAll(map);
        }

        HashMap hashMap = setAllValue(null, InputMsgr, connection);
        String js = "";
        String and = "&";
        int index = 0;
        Set hashMapkey = hashMap.keySet();
        for (Object key : hashMapkey) {
            String value = URLEncoder.encode(String.valueOf(hashMap.get(key)), "UTF-8");
            if (index != 0) {
                js += and + key + "=" + value;
            } else {
                js += key + "=" + value;
            }
            index++;
        }
        JSONObject json = new JSONObject();
        try {
            // Same query building as the four-argument overload, but sent without aehMethod.
            json = JSONGetClient.request(js, method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    //递归调用，对每个Field进行赋值
    public HashMap<String, Object> setAllValueError(Map hmTagValue, Message message,
                                                    Connection conn) throws Exception {
        // Builds the same tag-to-value map as setAllValue for an error response, except that a
        // nested Array or Object field never runs the nested message's own SelectSQL. An array
        // holds one map of defaults, and an object is that map.
        Object value = null;
        String str = "";
        Message tempMessage = null;
        HashMap hmValue = new HashMap();
        HashMap hmReturn = new HashMap();
        ArrayList alResponseDetail = null;
        Field field = null;
        Field[] fields = message.getFields();
        for (int i = 0; i < fields.length; i++) {
            field = fields[i];
            if ("Array".equals(field.getDataType())) { //数组类型
                tempMessage = XMLConfig.getMessageByID(field.getArrayName());
                alResponseDetail = new ArrayList();
                alResponseDetail.add(setAllValue(hmTagValue, tempMessage, conn));
                hmReturn.put(field.getFieldTag(), alResponseDetail);
            }
            else if ("Object".equals(field.getDataType())) { //Object类型
                tempMessage = XMLConfig.getMessageByID(field.getArrayName());
                hmValue = setAllValue(hmTagValue, tempMessage, conn);
                hmReturn.put(field.getFieldTag(), hmValue);
            }
            else {
                value = "";
                if (field.getValueSource().equals("Default") ||
                    (field.getFieldValue() == null) ||
                    (field.getFieldValue().equals(""))) { //如果返回的时候值来自于默认
                    str = field.getDefaultValue();
                    if (str.startsWith("#Constants.")) { //获取常量字段
                        value = DataFormat( (String) constantsList.get(str.substring(
                                "#Constants.".length())),
                                           field.getDataType());
                    }
                    else {
                        value = DataFormat(str, field.getDataType());
                    }
                }
                hmReturn.put(field.getFieldTag(), value);
            }
        }
        return hmReturn;
    }

    /**
     * Converts text to the Java type the JSON output carries: Double for double, Integer for int,
     * and String for anything else. Handling of blank or non-numeric text is left to DataConvert.
     */
    public static Object DataFormat(String value, String datatype) {
        Object myvalue = null;

        if ("double".equals(datatype)) {
            myvalue = new Double(DataConvert.toDouble(value));
        }
        else if ("int".equals(datatype)) {
            myvalue = new Integer(DataConvert.toInt(value));
        }
        else {
            myvalue = new String(DataConvert.toString(value));
        }
        return myvalue;
    }

    /**
     * 获取或设置ID
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * 获取或设置 TransactionType
     */
    public String getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(String TransactionType) {
        this.TransactionType = TransactionType;
    }

    /**
     * 获取或设置 TransDescription
     */
    public String getTransDescription() {
        return TransDescription;
    }

    public void setTransDescription(String TransDescription) {
        this.TransDescription = TransDescription;
    }

    /**
     * 获取或设置 InputMsgr
     */
    public Message getInputMsgr() {
        return InputMsgr;
    }

    public void setInputMsgr(Message InputMsgr) {
        this.InputMsgr = InputMsgr;
    }

    /**
     * 获取或设置 ResponseMsgr
     */
    public Message getResponseMsgr() {
        return ResponseMsgr;
    }

    public void setResponseMsgr(Message ResponseMsgr) {
        this.ResponseMsgr = ResponseMsgr;
    }

    /**
     * 获取或设置 ClassName
     */
    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }

    /**
     * 获取交易序列号
     */
    public String getSSequence() {
        return sSequence;
    }

    /**
     * 获取或设置 TRANS_ID
     */
    public String getTRANS_ID() {
        return TRANS_ID;
    }

    /**
     * TRANS_ID is also public as a field; buildTransaction sets it, and clone copies it into
     * constantsList under TRANS_ID.
     */
    public void setTRANS_ID(String TRANS_ID) {
        this.TRANS_ID = TRANS_ID;
    }
}
