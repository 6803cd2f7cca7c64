/*
 * Nested-segment field. It keeps one template segment plus a list of copies made from it, one per
 * nested record, and XMLPacker writes the copies in list order.
 */
package com.velvora.app.pbc.ecr.report.message.form.field;

import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.sgmt.GenSSgmt;
import com.velvora.app.pbc.ecr.report.tools.ObjectCopy;

import java.util.LinkedList;
import java.util.List;

/**
 * 嵌套段字段
 * 
 * 
 * 
 * 
 * @ClassName: TableField
 */
public class TableField extends Field {
	private static final long serialVersionUID = 1L;

	// 嵌套段内容
	private Sgmt sgmt = new GenSSgmt();

	// 段集合
	private List<Sgmt> list = new LinkedList<Sgmt>();

	public void setSgmt(Sgmt sgmt) {
		this.sgmt = sgmt;
	}

	public Sgmt getSgmt() {
		return sgmt;
	}

	/**
	 * 创建新的段内容 
	 * 之所以使用重新序列化是因为TableField中含有sgmt的属性
	 * 但是这个段是一个公共的段，如果拿走这个段进行修改，会在下次拿数据的时候，会让这个段带有历史遗留的数据
	 * 所以要从公共的段的基础上拷贝出来一个段进行使用
	 * 如果不拷贝sgmt，这个段始终只是代表第一次获取到的数据
	 * @return
	 * @throws Exception 
	 */
	public Sgmt newSgmt() throws Exception {
		// The cast requires the copy to be a GenSSgmt, so the template set through setSgmt must be
		// one, or a ClassCastException follows.
		GenSSgmt newSgmt = (GenSSgmt) ObjectCopy.copyImplSerializable(sgmt);
		// Each copy is recorded, so two calls give two nested records until clear empties the
		// list.
		list.add(newSgmt);
		return newSgmt;
	}

	/**
	 * 获取段集合
	 * 
	 * @return
	 */
	public List<Sgmt> getValue() {
		return list;
	}

	/**
	 * 嵌套段不接受单值，忽略
	 */
	@Override
	public void setValue(String value) {

	}

	/**
	 * 清空段集合
	 */
	@Override
	public void clear() {
		this.list.clear();
	}
}
