/*
 * Turns the header and Inf objects into report text. packHead joins the header values into one
 * line, and packInf writes a Document element that holds the Inf element with its segments and
 * their fields. The key suffix decides the markup: _S opens a shared wrapper and _E closes it, _M
 * adds no wrapper, and a plain key gets its own element unless the Inf is simple. The single
 * buffer sb is replaced at the start of each pack call and written by every private builder, so
 * calls on one instance must not overlap.
 */
package com.velvora.app.pbc.ecr.report.message.xml;

import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Head;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.field.DBField;
import com.velvora.app.pbc.ecr.report.message.form.field.HeadField;
import com.velvora.app.pbc.ecr.report.message.form.field.ListField;
import com.velvora.app.pbc.ecr.report.message.form.field.TableField;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DataFormat;
import com.velvora.are.ARE;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * XMLPacker类
 * 
 * 
 * @ClassName: XMLPacker
 */
public class XMLPacker {

	/**
	 * Shared by all builders during one pack call; packHead and packInf each start a new buffer.
	 */
	private StringBuffer sb = null;

	/**
	 * 打包首标段对象
	 * 
	 * @param head
	 * @return
	 */
	public String packHead(Head head) {
		this.sb = new StringBuffer();
		Map<String, HeadField> fieldMap = head.getHead();
		Iterator<String> fieldIter = fieldMap.keySet().iterator();
		HeadField field = null;
		while (fieldIter.hasNext()) {
			field = fieldMap.get(fieldIter.next());
			// Values are joined with no separator in insertion order, and StringBuffer appends a
			// null value as the text "null".
			this.sb.append(field.getValue());
		}
		// Ends the header line with CRLF, the same line ending packInf uses.
		this.sb.append("\r\n");
		return this.sb.toString();
	}

	/**
	 * 打包文件信息段对象
	 * 
	 * @param inf
	 * @return
	 * @throws Exception
	 */
	public String packInf(Inf inf) throws Exception {
		try {
			this.sb = new StringBuffer();
			this.sb.append("<Document>");
			buildInf(inf);
			this.sb.append("</Document>\r\n");
			return this.sb.toString();
		} catch (Exception e) {
			// The error is logged and then rethrown, so the caller still sees the failure.
			ARE.getLog().error("报文拼装出现错误，请查看...", e);
			throw e;
		}
	}

	/**
	 * 封装文件信息段对象
	 * 
	 * @param inf
	 * @throws Exception
	 */
	private void buildInf(Inf inf) throws Exception {
		Map<String, Sgmt> infMap = null;
		Iterator<String> keyIter = null;
		Sgmt mdfcSgmt = null;
		String sgmtKey = null;
		// Tracks whether an _S wrapper is open: a present _S sets it to true, and an absent _S
		// sets it to false.
		boolean rptLastState = false;
		String infName = inf.getName();
		this.sb.append("<").append(infName).append(">");
		infMap = inf.getInf();
		keyIter = infMap.keySet().iterator();
		while (keyIter.hasNext()) {
			sgmtKey = keyIter.next();
			Sgmt sgmt = infMap.get(sgmtKey);
			// An absent segment never gets an element of its own; only the suffix cases below
			// write anything.
			if (!sgmt.isExit()) {
				if (sgmtKey.endsWith("_S")) {
					rptLastState = false;
				}
				if (sgmtKey.endsWith("_M")) { // 针对同级别间互斥
					// For an absent _M segment, only its count-source fields are written.
					builNoExitSgmt(sgmt);
				}
				// An absent _E segment still writes its fields and closes the wrapper when its _S
				// opened one.
				if (sgmtKey.endsWith("_E") && rptLastState) {
					buildSgmt(sgmt);
					this.sb.append("</").append(
							sgmtKey.substring(0, sgmtKey.length() - 2)).append(
							">");
				}
				continue;
			}
			if (sgmtKey.endsWith("_S")) { // 多级互斥
				// The wrapper name drops the two-character suffix: key ABC_S opens <ABC>, and a
				// later ABC_E closes it.
				rptLastState = true;
				this.sb
						.append("<")
						.append(sgmtKey.substring(0, sgmtKey.length() - 2))
						.append(">");
			} else if (!sgmtKey.endsWith("_E") && !sgmtKey.endsWith("_M")&&!inf.isSimpleInf()) { // 同级别段且不是简单报文
				// A plain key such as XYZ gets <XYZ> around its fields; in a simple Inf the fields
				// are written with no segment element.
				this.sb.append("<").append(sgmtKey).append(">");
			}
			mdfcSgmt =sgmt.getMdfcSgmt();
			if(mdfcSgmt != null ){
				// With a modification segment, the fields go inside an element named after the
				// segment's name, not its key.
				this.sb.append("<").append(sgmt.getName()).append(">");
				buildSgmt(sgmt);
				this.sb.append("</").append(sgmt.getName()).append(">");
			}else{	
				buildSgmt(sgmt);
			}
			if (sgmtKey.endsWith("_E")) { //多级互斥
				this.sb.append("</").append(
						sgmtKey.substring(0, sgmtKey.length() - 2)).append(
						">");
			} else if (!sgmtKey.endsWith("_S") && !sgmtKey.endsWith("_M")&&!inf.isSimpleInf()) {
				this.sb.append("</").append(sgmtKey).append(">");
			}
			if(mdfcSgmt != null ){
				// The modification segment comes after the segment's closing tag, nested inside
				// MdfcSgmt and then inside its own name element.
				this.sb.append("<MdfcSgmt>")
				.append("<").append(mdfcSgmt.getName()).append(">");
				// Flag B limits the output to the four identifying fields; any other flag writes
				// every field.
				if(Constant.INF_SGMT_TYPE_B.equals(mdfcSgmt.getFlag())){
					BbuildSgmt(mdfcSgmt);
				}else{
					buildSgmt(mdfcSgmt);
				}
				
				this.sb.append("</").append(mdfcSgmt.getName()).append(">")
				.append("</MdfcSgmt>");
			}
		}
		this.sb.append("</").append(infName).append(">");
	}

	/**
	 * 封装段对象
	 * 
	 * @param sgmt
	 * @throws Exception
	 */
	private void buildSgmt(Sgmt sgmt) throws Exception {
		Map<String, Field> sgmtMap = null;
		TableField tableField = null;
		Sgmt childSgmt = null;
		Iterator<String> sgmtKeys = null;
		Iterator<Sgmt> iter = null;
		ListField listField = null;
		Field field = null;
		String value = null;

		sgmtMap = sgmt.getSgmt();
		sgmtKeys = sgmtMap.keySet().iterator();
		while (sgmtKeys.hasNext()) {
			String sgmtKey = sgmtKeys.next();
			field = sgmtMap.get(sgmtKey);
			String fieldSource = field.getSource();
			// A table field writes one element named after the field key for each nested copy,
			// with that copy's fields written inside by recursion; an empty list writes nothing.
			if (Constant.FIELD_SOURCE_TABLE.equals(fieldSource)) { // 嵌套段
				tableField = (TableField) field;
				iter = tableField.getValue().iterator();
				while (iter.hasNext()) {
					this.sb.append("<").append(sgmtKey).append(">");
					childSgmt = iter.next();
					buildSgmt(childSgmt);
					this.sb.append("</").append(sgmtKey).append(">");
				}
			} else if (Constant.FIELD_SOURCE_LIST.equals(fieldSource)) { // 多值段
				// Each stored value becomes a sibling element with the same name.
				listField = (ListField) field;
				List<String> fields = listField.getValue();
				Iterator<String> listIter = fields.iterator();
				while (listIter.hasNext()) {
					value = listIter.next();
					buildField(sgmtKey, value, field.getType());
				}
			} else {
				// Every other source is read as a DBField, so such fields must be DBField
				// instances.
				value = ((DBField) field).getValue();
				if(value==null||value.equals("")||Constant.SGMT_VALUE_NULL.equals(value)){
					// Under constraint S, an empty or null value is dropped, and the
					// SGMT_VALUE_NULL marker writes the element with a null value passed to
					// DataFormat; under any other constraint the value is written as it stands.
					if(Constant.INF_SGMT_TYPE_S.equals(field.getConstraint())){
						if(Constant.SGMT_VALUE_NULL.equals(value)){
							buildField(sgmtKey, null, field.getType());
						}
						continue;
					}
					
				}
				buildField(sgmtKey, ((DBField) field).getValue(), field
						.getType());
			}
		}
	}
	
	/**
	 * 仅输出数量字段的值
	 * @param sgmt
	 * @throws Exception
	 */
	private void builNoExitSgmt(Sgmt sgmt) throws Exception{
		Map<String, Field> sgmtMap = null;
		Iterator<String> sgmtKeys = null;
		Field field = null;
		String value = null;

		sgmtMap = sgmt.getSgmt();
		sgmtKeys = sgmtMap.keySet().iterator();
		while (sgmtKeys.hasNext()) {
			String sgmtKey = sgmtKeys.next();
			field = sgmtMap.get(sgmtKey);
			String fieldSource = field.getSource();
			// Fields that are not count fields are skipped, even when they hold values.
			if (Constant.FIELD_SOURCE_COUNT.equals(fieldSource)) { // 数量字段
				value = ((DBField) field).getValue();
				// A null count under constraint S is left out, but an empty string is still
				// written.
				if(value==null&&Constant.INF_SGMT_TYPE_S.equals(field.getConstraint())){
					continue;
				}
				buildField(sgmtKey, ((DBField) field).getValue(), field.getType());
			}
		}
	}
	
	/**
	 * 仅输出名称、证件类型、证件号码、管理机构代码字段
	 * @param sgmt
	 * @throws Exception
	 */
	private void BbuildSgmt(Sgmt sgmt) throws Exception {
		Map<String, Field> sgmtMap = null;
		Iterator<String> sgmtKeys = null;
		Field field = null;

		sgmtMap = sgmt.getSgmt();
		sgmtKeys = sgmtMap.keySet().iterator();
		while (sgmtKeys.hasNext()) {
			String sgmtKey = sgmtKeys.next();
			field = sgmtMap.get(sgmtKey);
			// Every field is cast to DBField here, before the key check, so every field of the
			// segment must be a DBField.
			if(((DBField) field).getValue() == null && Constant.INF_SGMT_TYPE_S.equals(field.getConstraint())){
				continue;
			}
			// Only these four keys are written; other fields are dropped even when they hold
			// values.
			if(Constant.B_NAME.equals(sgmtKey)||Constant.B_IDTYPR.equals(sgmtKey)||
					Constant.B_IDNUM.equals(sgmtKey)||Constant.B_MNGMTORGCODE.equals(sgmtKey)){
				buildField(sgmtKey, ((DBField) field).getValue(), field
						.getType());
			}
		}
	}

	/**
	 * 封装字段对象
	 * 
	 * @param name
	 * @param value
	 * @param type
	 * @throws Exception
	 */
	private void buildField(String name, String value, String type)
			throws Exception {

		this.sb.append("<").append(name).append(">");

		// DataFormat turns the raw value and its type into the element text, which is inserted as
		// returned.
		this.sb.append(DataFormat.format(value, type));

		this.sb.append("</").append(name).append(">");
	}
}
