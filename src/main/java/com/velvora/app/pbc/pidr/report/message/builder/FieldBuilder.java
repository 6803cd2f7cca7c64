/*
 * Maps a field element's source attribute to a Field kind: table yields a TableField holding a
 * nested segment built as type S from the same node, list yields an empty ListField, and any other
 * source yields a DBField.
 */
package com.velvora.app.pbc.pidr.report.message.builder;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.field.DBField;
import com.velvora.app.pbc.pidr.report.message.form.field.ListField;
import com.velvora.app.pbc.pidr.report.message.form.field.TableField;

import org.w3c.dom.Node;

public class FieldBuilder {
	
	public Field createField(Node node, String source) throws PIDRException {
		Field field = null;
		if ("table".equals(source)) {
			field = new TableField();
			((TableField) field).setSgmt(new SgmtBuilder().createSgmt(node, "S"));
		}
		else if ("list".equals(source)) {
			field = new ListField();
		}
		else {
			field = new DBField();
			// Fixed fields take their value from the required value attribute at build time.
			if ("fix".equals(source)) { //固定不变
				// 初始化属性值
				field.setValue(node.getAttributes().getNamedItem("value").getNodeValue());
			}
		}
		return field;
	}
}
