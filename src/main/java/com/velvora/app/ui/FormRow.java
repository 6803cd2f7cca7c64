package com.velvora.app.ui;

/**
 *     Description:
 *                  定义表单中的一行
 */

public class FormRow{
    /**
     * Every field is a public String starting as "", so unset attributes read as empty rather than
     * null. Yes/no attributes such as sColVisible and sColRequired are also held as strings.
     */
    public String sDono="";					 //Tab页中的组件编号
    public String sColIndex="";              //列的顺序
	public String sColAttribute="";          //属性定义（主键、必输）
	public String sColTableName="";          //列的表名称
	public String sColActualName="";         //实际的列名称
	public String sColName="";               //列的名称
	public String sColType="";               //列的类型    
	public String sColDefaultValue="";       //列的默认值
	public String sColHeader="";             //列的标题
	public String sColUnit="";               //计量单位
	public String sColColumnType="";         //列的显示类型（显示，编辑，隐藏等）
	public String sColCheckFormat="";        //格式检查（Objects 定义）
	public String sColAlign="";              //对齐方式
	public String sColEditStyle="";          //编辑类型（自由，下拉框，日历，目录等）
	public String sColEditSourceType="";     //编辑来源
	public String sColEditSource="";         //来源内容
	public String sColHtmlStyle="";          //HTML 控件输出风格
	public String sColLimit=""; 			 //调整字串的最大长度
    public String sColKey="";                //是否关键字段

    public String sColUpdateable="";         //字段值是否允许修改（更新）
	public String sColVisible="";            //是否在页面可见
	public String sColReadonly="";           //是否只读
	public String sColRequired="";           //是否必输项
	public String sColSortable="";           //是否可排序
	public String sColCheckItem="";          //检查内容
	public String sColTransferback="";       //是否需要回传内容
	public String sColValue="";              //字段值
	public String sColDisplayValue="";       //字段value换为显示后的value
	public String sColRelativeUpdate="";     //是否关联刷新
	  
    /**
     * Creates a row with all attributes empty. Callers assign the public fields directly.
     */
    public FormRow(){};  
    



}
