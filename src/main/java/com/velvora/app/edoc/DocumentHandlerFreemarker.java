/*
 * Renders a FreeMarker template found on disk into a UTF-8 output file, using values taken from a
 * caller-supplied map. createDoc splits the template path into a loading directory and a template
 * name, asks getData for the model, then processes the template straight into the output file.
 * getData copies fields from the input map under the Chinese key names the templates refer to,
 * passing each through getString so null or absent entries become empty strings. It then adds or
 * overrides keys in one branch, picked by the document code or, if no code matches, by the type
 * code. The one Configuration held by the instance is reused, and every createDoc call points it
 * at a new template directory.
 */
package com.velvora.app.edoc;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentHandlerFreemarker {
    /**
     * Created once per handler; createDoc resets its template loading directory on every call, so
     * it keeps whichever directory the latest call used.
     */
    private Configuration configuration = null;// freemarker的配置对象

    /**
     * 构造函数
     *
     */
    public DocumentHandlerFreemarker() {
        configuration = new Configuration();
        // Governs how template files are decoded when read; the encoding of the generated file is
        // set separately on the writer in createDoc.
        configuration.setDefaultEncoding("UTF-8");
    }

    /**
     * 生成文件
     *
     * @param map
     *            数据
     * @param templateFile
     *            模板文件路径
     * @param newFile
     *            新文件地址
     * @param DocCode
     *            文档编号
     * @param TypeCode
     *            类型编号
     */
    public void createDoc(Map<String, Object> map, String templateFile,
                          String newFile, String DocCode, String TypeCode) {
        // The path must contain a forward slash: with none, lastIndexOf gives -1 and substring(0,
        // -1) throws StringIndexOutOfBoundsException, which escapes unwrapped because it runs
        // before the try. For example, "/tpl/contract.ftl" gives the directory "/tpl"; backslashes
        // are not recognised as separators.
        String strFtlPath = templateFile.substring(0,
                templateFile.lastIndexOf("/"));// 文件目录
        // Takes everything after the last slash, so "/tpl/contract.ftl" gives "contract.ftl"; a
        // path ending in a slash yields an empty name.
        String strFtlName = templateFile.substring(
                templateFile.lastIndexOf("/") + 1, templateFile.length());// 模板文件名

        // 加载数据
        Map dataMap = getData(map, DocCode, TypeCode);

        Template t = null;
        Writer out = null;
        try {
            // 指定模板路径
            configuration.setDirectoryForTemplateLoading(new File(strFtlPath));
            // 加载模板
            t = configuration.getTemplate(strFtlName);

            // FileOutputStream creates the file or truncates an existing one, and needs its parent
            // directory to exist already.
            File outFile = new File(newFile);
            Writer w = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(outFile), "UTF-8"));

            // 输出文件
            t.process(dataMap, w);

            // Closing flushes the BufferedWriter; until then rendered text may still sit in the
            // buffer rather than in the file.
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
     * @param TypeCode
     *            类型编号
     * @return 模板数据
     */
    private Map<String, Object> getData(Map<String, Object> tempMap,
                                        String DocCode, String TypeCode) {
        // A fresh map per call; its keys must match the variable names used inside the templates.
        // tempMap itself must not be null, since every line below calls get on it.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        /******* 加载共同信息 **********/
        dataMap.put("合同文本号", getString(tempMap.get("ContractNo")));
        dataMap.put("客户姓名", getString(tempMap.get("CustomerName")));
        dataMap.put("身份证号码", getString(tempMap.get("CertID")));
        dataMap.put("贷款金额", getString(tempMap.get("BusinessSum")));
        // The same FamilyAdd value is published under three address keys, so a template using any
        // of these names gets it; the same pattern repeats below for the card number, the
        // repayment bank and its bank number.
        dataMap.put("联系地址", getString(tempMap.get("FamilyAdd")));
        dataMap.put("居住地址", getString(tempMap.get("FamilyAdd")));
        dataMap.put("通讯地址", getString(tempMap.get("FamilyAdd")));
        dataMap.put("邮政编码", getString(tempMap.get("FamilyZIP")));
        dataMap.put("手机号码", getString(tempMap.get("MobileTelephone")));
        dataMap.put("还款账号", getString(tempMap.get("PayMentCardID")));
        dataMap.put("客户经理", getString(tempMap.get("SalesManager")));
        dataMap.put("客户经理手机号",
                getString(tempMap.get("SalesManagerPhone")));
        dataMap.put("业务助理", getString(tempMap.get("BusinessAssistant")));
        dataMap.put("地址", getString(tempMap.get("FamilyAdd")));
        dataMap.put("银行卡号", getString(tempMap.get("PayMentCardID")));
        dataMap.put("开户银行", getString(tempMap.get("AccountRepayBank")));
        dataMap.put("贷款用途", getString(tempMap.get("Purpose")));
        dataMap.put("面签地点", getString(tempMap.get("Signaddress")));
        dataMap.put("咨询费费率", getString(tempMap.get("AdvisoryFeeRate")));
        dataMap.put("还款账户开户行", getString(tempMap.get("AccountRepayBank")));
        dataMap.put("行号", getString(tempMap.get("AccountRepayBankId")));
        dataMap.put("还款账户开户行行号",
                getString(tempMap.get("AccountRepayBankId")));
        dataMap.put("收款账号", getString(tempMap.get("SKPayMentCardID")));
        dataMap.put("收款账户开户行",
                getString(tempMap.get("PaymentAccountBank")));
        dataMap.put("收款账户名", getString(tempMap.get("GatheringName")));
        // Formatted from the current time when the map is built, with a four-digit year, two-digit
        // month and day and Chinese markers between them, in the JVM default time zone.
        dataMap.put("系统时间",
                new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        dataMap.put("电子邮箱", getString(tempMap.get("Email")));

        // Only the first matching branch runs. Because put replaces existing entries, a branch
        // that reuses a common key overrides the value set above, as 居住地址 does in one branch
        // below. TypeCode is checked only when DocCode matches none of the listed codes, so a
        // listed DocCode with TypeCode "030" gets no property fields.
        if ("RL20141128000002".equals(DocCode)) {
            // Eighteen slots, 号0 through 号17, each filled from its own input key; the input keys
            // switch from the CERTID prefix to CERTIDA at index 10.
            dataMap.put("号0", getString(tempMap.get("CERTID0")));
            dataMap.put("号1", getString(tempMap.get("CERTID1")));
            dataMap.put("号2", getString(tempMap.get("CERTID2")));
            dataMap.put("号3", getString(tempMap.get("CERTID3")));
            dataMap.put("号4", getString(tempMap.get("CERTID4")));
            dataMap.put("号5", getString(tempMap.get("CERTID5")));
            dataMap.put("号6", getString(tempMap.get("CERTID6")));
            dataMap.put("号7", getString(tempMap.get("CERTID7")));
            dataMap.put("号8", getString(tempMap.get("CERTID8")));
            dataMap.put("号9", getString(tempMap.get("CERTID9")));
            dataMap.put("号10", getString(tempMap.get("CERTIDA10")));
            dataMap.put("号11", getString(tempMap.get("CERTIDA11")));
            dataMap.put("号12", getString(tempMap.get("CERTIDA12")));
            dataMap.put("号13", getString(tempMap.get("CERTIDA13")));
            dataMap.put("号14", getString(tempMap.get("CERTIDA14")));
            dataMap.put("号15", getString(tempMap.get("CERTIDA15")));
            dataMap.put("号16", getString(tempMap.get("CERTIDA16")));
            dataMap.put("号17", getString(tempMap.get("CERTIDA17")));
        } else if ("RL20150105000002".equals(DocCode)) {
            dataMap.put("通讯地址", getString(tempMap.get("FamilyAdd")));
            dataMap.put("开户银行", getString(tempMap.get("AccountRepayBank")));
        } else if ("RL20150331000005".equals(DocCode)) {
            dataMap.put("通讯地址", getString(tempMap.get("FamilyAdd")));
        } else if ("RL20150629000003".equals(DocCode)) {
            dataMap.put("单位地址", getString(tempMap.get("WorkProvincesName")));
            dataMap.put("单位固话", getString(tempMap.get("WorkTel")));
            dataMap.put("单位名称", getString(tempMap.get("WorkCorp")));
            dataMap.put("职务名称", getString(tempMap.get("HeadShip")));
            dataMap.put("还款账户户名", getString(tempMap.get("AcountRepayName")));
            dataMap.put("贷款期限", getString(tempMap.get("LoanTerm")));
            dataMap.put("性别", getString(tempMap.get("Sex")));
            dataMap.put("证件号码", getString(tempMap.get("CertIDNumber")));
            dataMap.put("家庭固话", getString(tempMap.get("FamilyTel")));
            // Replaces the common 居住地址, which came from FamilyAdd, with the FamilyProvincesName
            // value for this code only.
            dataMap.put("居住地址", getString(tempMap.get("FamilyProvincesName")));
            dataMap.put("住宅邮编", getString(tempMap.get("FamilyZIP")));
            dataMap.put("通讯地址", getString(tempMap.get("FamilyAdd")));
        } else if ("RL20151210000001".equals(DocCode)) {
            dataMap.put("贷款用途", getString(tempMap.get("Purpose")));
            dataMap.put("单位固话", getString(tempMap.get("WorkTel")));
            dataMap.put("单位地址", getString(tempMap.get("WorkProvincesName")));
            dataMap.put("合作机构年利率", getString(tempMap.get("LineSum3")));
            // Built from a second new Date(), so it matches 系统时间 except when the two calls
            // straddle midnight.
            dataMap.put("操作日期",
                    new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        } else if ("RL20151127000001".equals(DocCode)) {
            // The cast succeeds for a String or for the empty string getString substitutes for
            // null; any other non-null type in tempMap makes it throw ClassCastException.
            String RelaTionApply = (String) getString(tempMap
                    .get("RelaTionApply"));
            // 为空时以空格占位
            if ("".equals(RelaTionApply)) {
                // A run of spaces replaces an empty value so the rendered document keeps blank
                // room where the number would go; a non-empty value is used as is.
                RelaTionApply = "              ";
            }
            dataMap.put("申请编号", RelaTionApply);
        } else if ("RL20160413000004".equals(DocCode)) {
            dataMap.put("收款账号", getString(tempMap.get("SKPayMentCardID")));

            // Same cast rule and blank substitution as the 申请编号 branch, with a shorter run of
            // spaces.
            String BusinessAssistant = (String) getString(tempMap
                    .get("BusinessAssistant"));
            // 为空时以空格占位
            if ("".equals(BusinessAssistant)) {
                BusinessAssistant = "     ";
            }
            dataMap.put("业务助理", BusinessAssistant);
        } else if ("RL20170104000002".equals(DocCode)) {
            dataMap.put("收款账号", getString(tempMap.get("SKPayMentCardID")));
            dataMap.put("收款账户开户行",
                    getString(tempMap.get("PaymentAccountBank")));
        } else if ("030".equals(TypeCode)) {
            // Two co-owner blocks share one layout; the second reads the same input keys with a
            // trailing 2.
            dataMap.put("房屋所有权人1", getString(tempMap.get("Coownername")));
            dataMap.put("房屋所有权人1证件种类",
                    getString(tempMap.get("Certtype")));
            dataMap.put("房屋所有权人1证件号码", getString(tempMap.get("Certids")));
            dataMap.put("房屋所有权人1通讯地址",
                    getString(tempMap.get("Coownerpostaladdress")));
            dataMap.put("房屋所有权人1联系电话", getString(tempMap.get("Phone")));
            dataMap.put("房屋所有权人1传真号码", getString(tempMap.get("FaxNumber")));
            dataMap.put("房屋所有权人1电子邮箱", getString(tempMap.get("CiEmail")));
            dataMap.put("房屋所有权人1微信号",
                    getString(tempMap.get("CiWeChatAccountNo")));
            dataMap.put("房屋所有权人2", getString(tempMap.get("Coownername2")));
            dataMap.put("房屋所有权人2证件种类",
                    getString(tempMap.get("Certtype2")));
            dataMap.put("房屋所有权人2证件号码", getString(tempMap.get("Certids2")));
            dataMap.put("房屋所有权人2通讯地址",
                    getString(tempMap.get("Coownerpostaladdress2")));
            dataMap.put("房屋所有权人2联系电话", getString(tempMap.get("Phone2")));
            dataMap.put("房屋所有权人2传真号码",
                    getString(tempMap.get("FaxNumber2")));
            dataMap.put("房屋所有权人2电子邮箱", getString(tempMap.get("CiEmail2")));
            dataMap.put("房屋所有权人2微信号",
                    getString(tempMap.get("CiWeChatAccountNo2")));

            dataMap.put("房产证号", getString(tempMap.get("Housecertificate")));
            dataMap.put("房屋坐落", getString(tempMap.get("Houseaddress")));
            dataMap.put("使用权面积", getString(tempMap.get("Houseacreage")));
            dataMap.put("评估总价2", getString(tempMap.get("Evaluatetotal2")));
            dataMap.put("出租情况", getString(tempMap.get("Rentoutcondition")));
            dataMap.put("共同借款人姓名",
                    getString(tempMap.get("Commonborrowername")));
            dataMap.put("共同借款人证件种类",
                    getString(tempMap.get("Commonborrowercerttype")));
            dataMap.put("共同借款人证件号码",
                    getString(tempMap.get("Commonborrowercertid")));
            // Input keys are case-sensitive: Familyadd and Mobiletelephone are different entries
            // from the FamilyAdd and MobileTelephone used in the common block, so these fields
            // stay empty unless the caller supplies the lower-case spellings.
            dataMap.put("共同借款人通讯地址", getString(tempMap.get("Familyadd")));
            dataMap.put("共同借款人联系电话",
                    getString(tempMap.get("Mobiletelephone")));
            dataMap.put("共同借款人电子邮箱", getString(tempMap.get("CbEmail")));
            dataMap.put("共同借款人微信号",
                    getString(tempMap.get("CBWeChatAccountNo")));
            dataMap.put("电子邮箱", getString(tempMap.get("Email")));
            dataMap.put("微信号", getString(tempMap.get("WeChatAccountNo")));
            dataMap.put("收款账户名", getString(tempMap.get("GatheringName")));
            dataMap.put("收款账号", getString(tempMap.get("SKPayMentCardID")));
            dataMap.put("收款账户开户行",
                    getString(tempMap.get("PaymentAccountBank")));
        }

        return dataMap;
    }

    /**
     * Only null is replaced; any other value is returned unchanged, not converted to a String, so
     * numbers and dates reach the template with their own type. The empty string matters because
     * FreeMarker by default stops with an error when a template references a null or missing
     * value.
     */
    private Object getString(Object obj) {
        if (obj == null)
            obj = "";
        return obj;
    }
}
