/*
 * Validator that accepts only "1": valid returns an empty string for it and "false" for anything
 * else, null included.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.awe.ui.validator.CustomValidator;

public class UserTest extends CustomValidator {
	protected String valid(String value) throws Exception{
		if("1".equals(value)){
			return "";
		}else{
			return "false";
		}
	}
}
