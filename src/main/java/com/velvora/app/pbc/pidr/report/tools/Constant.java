/*
 * Holds the static constants shared by the report tools. They cover tag and attribute names for
 * the configuration document (root db, head, infs/inf, sgmt and field), segment type letters and
 * field source kinds. They also hold basic-segment field names and the data type names that
 * DataFormat.format compares its type argument against. Every member is a static String except the
 * per-entry limit count, which is a mutable int starting at 0, so any code that sets it changes it
 * for all readers.
 */
package com.velvora.app.pbc.pidr.report.tools;

/*
* 常量静态类 
 * */
public class Constant {
    /*
     * 单笔信息限制条数
     */
    public static int INfLIMITNUM = 0;
     
     /*
      * 信息段类型   B : 基本信息段  N : 账户信息段  S : 结清信息段   
      */
     public static final String INF_SGMT_TYPE_B = "B";
     /**
      * The three letters are matched with String.equals, so a lower-case "n" in a configuration
      * would match none of them.
      */
     public static final String INF_SGMT_TYPE_N = "N";
     public static final String INF_SGMT_TYPE_S = "S";
     
     /*
      * 0 - 数值0
      */
     public static final String NUM_0 = "0";
     /**
      * The digits are kept as Strings so they compare directly with text values; there are no
      * constants for 6, 7 or 8.
      */
     public static final String NUM_1 = "1";
     public static final String NUM_2 = "2";
     public static final String NUM_3 = "3";
     public static final String NUM_4 = "4";
     public static final String NUM_5 = "5";
     public static final String NUM_9 = "9";
     
     /*
      * field标签属性source取值常量
      * table - 从表获取 list - 从多条数据中获取 fix - 固定值
      * count - 获取总数
      */
     public static final String FIELD_SOURCE_TABLE = "table";
     /**
      * Source values are compared as exact text, so the document must use these lower-case
      * spellings.
      */
     public static final String FIELD_SOURCE_LIST = "list";
     public static final String FIELD_SOURCE_FIX = "fix";
     public static final String FIELD_SOURCE_COUNT = "count";
     
     /*
      * 信息段标签
      */
     public static final String INF_SGMT = "sgmt";
     
     // 属性
     public static final String INF_SGMT_TYPE = "type";
     /**
      * Several attribute names repeat under different tags (name, describe, type). Editing one
      * constant changes only the tag it belongs to, and the others keep the old text.
      */
     public static final String INF_SGMT_NAME = "name";
     public static final String INF_SGMT_DESCRIBE = "describe";
     public static final String INF_SGMT_HTABLE = "htable";
     public static final String INF_SGMT_CTABLE = "ctable";
     /**
      * The text "table" here is the same as FIELD_SOURCE_TABLE, but one is a segment attribute
      * name and the other a source value, so they must be changed separately.
      */
     public static final String INF_SGMT_TABLE = "table";
     public static final String INF_SGMT_KEY = "key";
     public static final String INF_SGMT_FLAG = "flag";
     
     /*
      * 信息项标签
      */
     public static final String INF_FIELD = "field";
     
     // 属性
     public static final String INF_FIELD_SOURCE = "source";
     public static final String INF_FIELD_NAME = "name";
     public static final String INF_FIELD_DESCRIBE = "describe";
     public static final String INF_FIELD_TYPE = "type";
     public static final String INF_FIELD_DBNAME = "dbname";
     public static final String INF_FIELD_CONSTRAINT = "constraint";
     /**
      * The spelling isKey is case-sensitive and must match the attribute in the document exactly.
      */
     public static final String INF_FIELD_ISKEY = "isKey";
     public static final String INF_FIELD_BSDBNAME = "bsdbname";
     
     /*
    	*文档根标签
     */
    public static final String DB = "db";   
    /*
     * head标签
     */
    public static final String DOC_HEAD = "head"; 
    /*
     * field
     */
    public static final String DOC_HEAD_FIELD = "field"; 
    //属性
    public static final String DOC_HEAD_FIELD_NAME = "name";
    public static final String DOC_HEAD_FIELD_DESCRIBE = "describe";
    /**
     * The position attributes use camel case, unlike the other lower-case names here.
     */
    public static final String DOC_HEAD_FIELD_STARTPOSITION = "startPosition";
    public static final String DOC_HEAD_FIELD_ENDPOSITION = "endPosition";
    public static final String DOC_HEAD_FIELD_SOURCE = "source";
    public static final String DOC_HEAD_FIELD_VALUE = "value";
    /*
     * 信息段(集合)
     */
    public static final String DOC_INFS = "infs";
    /*
     * inf标签及其属性
     */
    public static final String DOC_INFS_INF = "inf";
    /**
     * The inf tag uses the same attribute spellings as sgmt and field for name, type and describe,
     * plus code and config.
     */
    public static final String DOC_INFS_INF_CODE = "code";
    public static final String DOC_INFS_INF_NAME = "name";
    public static final String DOC_INFS_INF_TYPE = "type";
    public static final String DOC_INFS_INF_DESCRIBE = "describe";
    public static final String DOC_INFS_INF_CONFIG = "config";
    
    /*
     * 报文标签
     */
    public static final String REPORT = "report";
    public static final String FEEDBACK = "feedback";
    
    /*
     * 10加工文件类型
     */
    public static final String FORMTYPE_10 = "10";
    
    /*
     * 基本信息段字段常量
     */
    /** 姓名 */
    public static final String B_NAME = "Name";
    /** 证件类型 */
    public static final String B_IDTYPR = "IDType";
    /** 证件代码 */
    public static final String B_IDNUM = "IDNum";
    /** 管理机构代码 */
    public static final String B_MNGMTORGCODE = "MngmtOrgCode";
    
    /**
     * 业务常量
     * */
    public static final String FIELD_VALUE = "value";
    /*
     * 支持字符类型
     */
    /** 文字型 */
    public static final String CHECK_TEXT = "text";
    /** 数值型 */
    public static final String CHECK_NUMERIC = "numeric";
    /** 日期型 */
    public static final String CHECK_ISODATE = "isodate";
    /** 小数型 */
    public static final String CHECK_DOUBLE = "isodouble";
    /** 数字型 */
    public static final String CHECK_NUM = "num";
    
    /** 空值对应的结果显示*/
    public static final String SGMT_VALUE_NULL = "N/A";
    /**
     * This constant has the same text as NUM_0 but is a separate constant, so changing one leaves
     * the other unchanged.
     */
    public static final String OVERD_0 = "0";
    
    /**
     * 信息段名称常量
     */
    public static final String SGMTNAMES = "InvAbroInfSgmt@NegInfSgmt";
    
    
    
}
