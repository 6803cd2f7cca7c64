/*
 * Holds one report form's settings (code, name, description, type and config file) and builds its
 * Inf structure from the config file the first time it is asked for. Building copies the form's
 * own fields onto the Inf. setConfig resolves a {$ARE.key} placeholder in the path through ARE
 * properties.
 */
package com.velvora.app.pbc.ecr.report.message.form;

import com.velvora.app.pbc.ecr.report.message.builder.InfBuilder;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.ARE;

import java.io.File;

/**
 * 报文对象
 * 
 * 
 * @ClassName: Form
 */
public class Form {
	// 报文编码
	private String code = null;

	// 报文名称
	private String name = null;

	// 报文描述
	private String describe = null;

	// 报文类型
	private String type = null;

	// 报文配置文件对象
	private File config = null;

	// 实际报文
	private Inf inf = null;

	/**
	 * 根据报文类型，生成实际报文下的数据结构
	 * 
	 * @return
	 * @throws Exception
	 */
	public Inf getInf() throws Exception {
		// The Inf is built once and cached, so setters called after the first getInf do not reach
		// the returned object.
		if (inf == null) {
			// Each listed type from num_0 to num_5 is built by createInf0 from the same config
			// file.
			if (Constant.num_0.equals(type)) {
				inf = new InfBuilder().createInf0(config);
			} else if (Constant.num_1.equals(type)) {
				inf = new InfBuilder().createInf0(config);
			} else if (Constant.num_2.equals(type)) {
				inf = new InfBuilder().createInf0(config);
			} else if (Constant.num_3.equals(type)) {
				inf = new InfBuilder().createInf0(config);
			} else if (Constant.num_4.equals(type)) {
				inf = new InfBuilder().createInf0(config);
			} else if (Constant.num_5.equals(type)) {
				inf = new InfBuilder().createInf0(config);
			}
			// Copied after building so the Inf carries this form's code, description, name and
			// type.
			inf.setCode(code);
			inf.setDescribe(describe);
			inf.setName(name);
			inf.setType(type);
		}
		return inf;
	}

	public void setConfig(String path) {
		// The placeholder is resolved here, so a later change to the ARE property does not change
		// the file.
		this.config = new File(getAREProperty(path));
	}

	/**
	 * 将路径中的 {$ARE.xxx} 替换为ARE属性值，出错时原样返回
	 */
	private String getAREProperty(String property) {
		try {
			if (!property.contains("{$ARE.")) {
				return property;
			}
			// start + 6 skips the six characters of "{$ARE.": for "{$ARE.HOME}/a.xml" the key is
			// HOME, and the result is HOME's value followed by "/a.xml".
			int start = property.indexOf("{$ARE.");
			// Only the first placeholder is replaced, and it ends at the first closing brace in
			// the string.
			int end = property.indexOf("}");
			String key = property.substring(start + 6, end);
			return property.substring(0, start)
					+ ARE.getProperty(key) + property.substring(end + 1);
		} catch (Exception e) {
			// Any failure, such as a missing closing brace, returns the path unchanged.
			return property;
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setType(String type) {
		this.type = type;
	}
}
