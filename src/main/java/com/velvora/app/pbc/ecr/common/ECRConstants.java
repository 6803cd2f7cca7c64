package com.velvora.app.pbc.ecr.common;

/**
 *	ECR常量定义类
 */
public class ECRConstants {
	
	/**ECR_APPLICATION_CODE: ECR应用代码  **/
	public static final String ECR_APPLICATION_CODE = "1";
	
	/**RUNLENO_I0000401: 证件号码格式校验规则号  **/
	public static final String RUNLENO_I0000401 = "I0000401";

	/** DEFAULT_ECR_DATABASE:默认ECR数据库别名  */
	public static final String DEFAULT_ECR_DATABASE = "ecr";
}
