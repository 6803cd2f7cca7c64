/*
 * Response holding the display JSON as one string, which is marked not empty and declared at most
 * 2000 characters.
 */
package com.velvora.app.bpm.cs.dto.displayjson;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DisplayJsonRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("展示json字符串")
	@NotEmpty
	@Length(max = 2000)
	private String jsonString;

	
	public String getJsonString() {
		return jsonString;
	}
	
	public void setJsonString(final String jsonString){
		this.jsonString=jsonString;
	}

	@Override
	public String toString() {
		// Embeds the whole JSON text, so the length of this output grows with the JSON it carries.
		return "DisplayJsonRsp(jsonString=" + this.getJsonString() + ")";
	}
}
