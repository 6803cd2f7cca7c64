/*
 * Turns one XML field element into a Field whose kind depends on the source flag that SgmtBuilder
 * passes in. A table flag gives a TableField that wraps a nested S-type segment built from the
 * same element, a list flag gives a bare ListField, and every other flag gives a DBField.
 */
package com.velvora.app.pbc.ecr.report.message.builder;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.field.DBField;
import com.velvora.app.pbc.ecr.report.message.form.field.ListField;
import com.velvora.app.pbc.ecr.report.message.form.field.TableField;
import com.velvora.app.pbc.ecr.report.tools.Constant;

import org.w3c.dom.Node;

public class FieldBuilder {
	public FieldBuilder(){
	}
	
	public Field createField(Node node,String flag)
		throws ECRException{
		Field field = null;
		if(Constant.FIELD_SOURCE_TABLE.equals(flag)){
			field = new TableField();
			TableField table = (TableField)field;
			SgmtBuilder sgmtBuilder = new SgmtBuilder();
			// The nested segment is built by calling back into SgmtBuilder, so the element's own
			// child field elements become the table's columns.
			Sgmt sgmt = sgmtBuilder.createSgmt(node,Constant.INF_SGMT_TYPE_S);
			table.setSgmt(sgmt);
		} else if(Constant.FIELD_SOURCE_LIST.equals(flag)){
			
			field = new ListField();
			

		} else {
			field = new DBField();
			if(Constant.FIELD_SOURCE_FIX.equals(flag)){
				// A fixed-source element must carry a value attribute; without it getNamedItem
				// returns null and this line throws NullPointerException.
				field.setValue(node.getAttributes().getNamedItem("value").getNodeValue());
			}
		}
		return field;
	}
}
