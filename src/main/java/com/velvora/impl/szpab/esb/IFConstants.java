/*
 * Holds the string keys for the fields of ESB message heads (system, application, local and log),
 * the type names handed to FieldType.getEnum, a few transaction codes and one system identifier.
 * CompositeDataUtil's typed adders pass the FIELDTYPE_ values when building fields. Request and
 * response keys with the same text address the same field name.
 */
package com.velvora.impl.szpab.esb;

/**
 * Because the members are compile-time String constants, Java copies their values into each class
 * that uses them, so changing a value means recompiling every caller, not just this class.
 */
public class IFConstants {

	// 系统头-请求部分
	public static final String SYS_HEAD_REQ_SERVICE_CODE = "SERVICE_CODE";
	/**
	 * Each request system-head key has a response key with the same text below; the pairs are
	 * separate constants, so a renamed field has to be changed in both places.
	 */
	public static final String SYS_HEAD_REQ_CONSUMER_ID = "CONSUMER_ID";
	public static final String SYS_HEAD_REQ_SERVICE_SCENE = "SERVICE_SCENE";
	public static final String SYS_HEAD_REQ_MODULE_ID = "MODULE_ID";
	public static final String SYS_HEAD_REQ_PROGRAM_ID = "PROGRAM_ID";
	public static final String SYS_HEAD_REQ_CONSUMER_SEQ_NO = "CONSUMER_SEQ_NO";
	public static final String SYS_HEAD_REQ_ORG_SYS_ID = "ORG_SYS_ID";
	public static final String SYS_HEAD_REQ_CONSUMER_SVR_ID = "CONSUMER_SVR_ID";
	public static final String SYS_HEAD_REQ_WS_ID = "WS_ID";
	public static final String SYS_HEAD_REQ_TRAN_DATE = "TRAN_DATE";
	public static final String SYS_HEAD_REQ_TRAN_TIMESTAMP = "TRAN_TIMESTAMP";
	public static final String SYS_HEAD_REQ_USER_LANG = "USER_LANG";
	public static final String SYS_HEAD_REQ_FILE_PATH = "FILE_PATH";

	// 系统头-应答部分
	public static final String SYS_HEAD_RSP_SERVICE_CODE = "SERVICE_CODE";
	public static final String SYS_HEAD_RSP_CONSUMER_ID = "CONSUMER_ID";
	public static final String SYS_HEAD_RSP_SERVICE_SCENE = "SERVICE_SCENE";
	/**
	 * ESB_SEQ_NO exists only on the response side among the system-head keys, as do RET_STATUS,
	 * RET, RET_CODE and RET_MSG further down.
	 */
	public static final String SYS_HEAD_RSP_ESB_SEQ_NO = "ESB_SEQ_NO";
	public static final String SYS_HEAD_RSP_MODULE_ID = "MODULE_ID";
	public static final String SYS_HEAD_RSP_PROGRAM_ID = "PROGRAM_ID";
	public static final String SYS_HEAD_RSP_CONSUMER_SEQ_NO = "CONSUMER_SEQ_NO";
	public static final String SYS_HEAD_RSP_ORG_SYS_ID = "ORG_SYS_ID";
	public static final String SYS_HEAD_RSP_CONSUMER_SVR_ID = "CONSUMER_SVR_ID";
	public static final String SYS_HEAD_RSP_WS_ID = "WS_ID";
	public static final String SYS_HEAD_RSP_TRAN_DATE = "TRAN_DATE";
	public static final String SYS_HEAD_RSP_TRAN_TIMESTAMP = "TRAN_TIMESTAMP";
	public static final String SYS_HEAD_RSP_USER_LANG = "USER_LANG";
	public static final String SYS_HEAD_RSP_FILE_PATH = "FILE_PATH";
	public static final String SYS_HEAD_RSP_RET_STATUS = "RET_STATUS";
	public static final String SYS_HEAD_RSP_RET = "RET";
	public static final String SYS_HEAD_RSP_RET_CODE = "RET_CODE";
	public static final String SYS_HEAD_RSP_RET_MSG = "RET_MSG";

	// 应用头-请求
	public static final String APP_HEAD_REQ_BRANCH_ID = "BRANCH_ID";
	/**
	 * Application-head request keys; as in the system head, most share their text with a response
	 * constant further down.
	 */
	public static final String APP_HEAD_REQ_USER_ID = "USER_ID";
	public static final String APP_HEAD_REQ_USER_PASSWORD = "USER_PASSWORD";
	public static final String APP_HEAD_REQ_USER_LEVEL = "USER_LEVEL";
	public static final String APP_HEAD_REQ_USER_TYPE = "USER_TYPE";
	public static final String APP_HEAD_REQ_APPR_FLAG = "APPR_FLAG";
	/**
	 * Each _ARRAY key is a name of its own, distinct from the singular key listed after it, e.g.
	 * APPR_USER_ID_ARRAY and APPR_USER_ID.
	 */
	public static final String APP_HEAD_REQ_APPR_USER_ID_ARRAY = "APPR_USER_ID_ARRAY";
	public static final String APP_HEAD_REQ_APPR_USER_ID = "APPR_USER_ID";
	public static final String APP_HEAD_REQ_APPR_USER_LEVEL = "APPR_USER_LEVEL";
	public static final String APP_HEAD_REQ_APPR_USER_TYPE = "APPR_USER_TYPE";
	public static final String APP_HEAD_REQ_AUTH_FLAG = "AUTH_FLAG";
	public static final String APP_HEAD_REQ_AUTH_USER_ID_ARRAY = "AUTH_USER_ID_ARRAY";
	public static final String APP_HEAD_REQ_AUTH_USER_ID = "AUTH_USER_ID";
	public static final String APP_HEAD_REQ_AUTH_PASSWORD = "AUTH_PASSWORD";
	public static final String APP_HEAD_REQ_AUTH_LEVEL = "AUTH_LEVEL";
	public static final String APP_HEAD_REQ_AUTH_TYPE = "AUTH_TYPE";
	public static final String APP_HEAD_REQ_BIZ_SEQ_NO = "BIZ_SEQ_NO";
	public static final String APP_HEAD_REQ_REVERSAL_DATE = "REVERSAL_DATE";
	public static final String APP_HEAD_REQ_REVERSAL_SEQ_NO = "REVERSAL_SEQ_NO";
	public static final String APP_HEAD_REQ_QUERY_KEY = "QUERY_KEY";
	public static final String APP_HEAD_REQ_PGUP_OR_PGDN = "PGUP_OR_PGDN";
	/**
	 * PER_PAGE_NUM has no response counterpart, while the response keys add SERV_SEQ_NO,
	 * RESULT_NUM, TOTAL_NUM, QUERY_KEY_ARRAY and END_FLAG, which the request set lacks.
	 */
	public static final String APP_HEAD_REQ_PER_PAGE_NUM = "PER_PAGE_NUM";

	// 应用头-应答
	public static final String APP_HEAD_RSP_BRANCH_ID = "BRANCH_ID";
	public static final String APP_HEAD_RSP_USER_ID = "USER_ID";
	public static final String APP_HEAD_RSP_USER_PASSWORD = "USER_PASSWORD";
	public static final String APP_HEAD_RSP_USER_LEVEL = "USER_LEVEL";
	public static final String APP_HEAD_RSP_USER_TYPE = "USER_TYPE";
	public static final String APP_HEAD_RSP_APPR_FLAG = "APPR_FLAG";
	public static final String APP_HEAD_RSP_APPR_USER_ID_ARRAY = "APPR_USER_ID_ARRAY";
	public static final String APP_HEAD_RSP_APPR_USER_ID = "APPR_USER_ID";
	public static final String APP_HEAD_RSP_APPR_USER_LEVEL = "APPR_USER_LEVEL";
	public static final String APP_HEAD_RSP_APPR_USER_TYPE = "APPR_USER_TYPE";
	public static final String APP_HEAD_RSP_AUTH_FLAG = "AUTH_FLAG";
	public static final String APP_HEAD_RSP_AUTH_USER_ID_ARRAY = "AUTH_USER_ID_ARRAY";
	public static final String APP_HEAD_RSP_AUTH_USER_ID = "AUTH_USER_ID";
	public static final String APP_HEAD_RSP_AUTH_PASSWORD = "AUTH_PASSWORD";
	public static final String APP_HEAD_RSP_AUTH_LEVEL = "AUTH_LEVEL";
	public static final String APP_HEAD_RSP_AUTH_TYPE = "AUTH_TYPE";
	public static final String APP_HEAD_RSP_BIZ_SEQ_NO = "BIZ_SEQ_NO";
	public static final String APP_HEAD_RSP_REVERSAL_DATE = "REVERSAL_DATE";
	public static final String APP_HEAD_RSP_REVERSAL_SEQ_NO = "REVERSAL_SEQ_NO";
	public static final String APP_HEAD_RSP_SERV_SEQ_NO = "SERV_SEQ_NO";
	public static final String APP_HEAD_RSP_PGUP_OR_PGDN = "PGUP_OR_PGDN";
	public static final String APP_HEAD_RSP_RESULT_NUM = "RESULT_NUM";
	public static final String APP_HEAD_RSP_TOTAL_NUM = "TOTAL_NUM";
	public static final String APP_HEAD_RSP_QUERY_KEY_ARRAY = "QUERY_KEY_ARRAY";
	public static final String APP_HEAD_RSP_QUERY_KEY = "QUERY_KEY";
	public static final String APP_HEAD_RSP_END_FLAG = "END_FLAG";

	// 本地头常量定义
	public static final String LOCAL_HEAD_AUTH_UID = "AUTH_ID";
	/**
	 * The local-head UID constant holds the text AUTH_ID, while AUTH_PASSWORD and AUTH_FLAG here
	 * carry the same text as the application-head request keys of those names.
	 */
	public static final String LOCAL_HEAD_AUTH_PASSWORD = "AUTH_PASSWORD";
	public static final String LOCAL_HEAD_AUTH_FLAG = "AUTH_FLAG";

	// 日志头常量定义
	public static final String LOG_HEAD_RELATIVEEXCHANGENO = "RelativeExchangeNo";
	/**
	 * Log-head keys are in mixed case, unlike the upper-case head keys above, and must be written
	 * exactly as spelled.
	 */
	public static final String LOG_HEAD_OBJECTTYPE = "ObjectType";
	public static final String LOG_HEAD_OBJECTNO = "ObjectNo";
	public static final String LOG_HEAD_EXCHANGEUSERID = "ExchangeUserID";
	public static final String LOG_HEAD_EXCHANGEORGID = "ExchangeOrgID";

	// 字段类型
	public static final String FIELDTYPE_BYTE = "byte";
	/**
	 * These are the type strings passed to FieldType.getEnum; each typed adder in
	 * CompositeDataUtil, such as addFieldbyte or addFieldstring, uses one of them, so they must
	 * match the names that enum accepts.
	 */
	public static final String FIELDTYPE_SHORT = "short";
	public static final String FIELDTYPE_INT = "int";
	public static final String FIELDTYPE_LONG = "long";
	public static final String FIELDTYPE_STRING = "string";
	public static final String FIELDTYPE_FLOAT = "float";
	public static final String FIELDTYPE_DOUBLE = "double";
	/**
	 * FIELDTYPE_IMAGE and FIELDTYPE_ARRAY have no matching typed adder in CompositeDataUtil;
	 * arrays there go through addFieldarray, which builds an Array directly.
	 */
	public static final String FIELDTYPE_IMAGE = "image";
	public static final String FIELDTYPE_ARRAY = "array";

	// 交易码代码
	public static final String OPICS_TRANSCODE_CR001 = "CR0001";
	/**
	 * Each code value has four digits while its constant name has three, e.g.
	 * OPICS_TRANSCODE_CR002 holds CR0002, so match codes by value, not by name.
	 */
	public static final String OPICS_TRANSCODE_CR002 = "CR0002";
	public static final String OPICS_TRANSCODE_CR003 = "CR0003";

	// 系统标识代码
	public static final String SYSTEM_XDGL_SERIALNO = "209206";
}
