/*
 * Holds one node of a tree list as plain mutable data: an ID, the ParentID linking it to another
 * node, a display order, and its type, name, value, action script and icon. The fields are public
 * and also exposed through getters and setters, so both paths read and change the same state.
 */
package com.velvora.web.ui;

/**
 * 树形列表项
 */
public class TreeViewItem {
    /**
     * Order is a plain int, so items with equal Order have no tie-break defined here.
     */
    public int Order;//在树形菜单中显示的排序顺序
    public String ID;//树形列表项的序列号
    public String ParentID;//树形列表项的父项序列号
    public String Type;//树形列表项的类型
    public String Name;//树形列表项的名称
    public String Value;//树形列表项的值
    public String Script;//树形列表项的动作脚本

    public String Picture;//树形列表项上显示的图标

    /**
     *
     * @param ID 树形列表项的序列号
     * @param ParentID 树形列表项的父项序列号
     * @param Type 树形列表项的类型
     * @param Name 树形列表项的名称
     * @param Value 树形列表项的值
     * @param Script 树形列表项的动作脚本
     * @param Order 树形列表项在树形列表中的排序顺序
     * @param Picture 树形列表项上显示的图标
     */
    public TreeViewItem(String ID, String ParentID, String Type, String Name, String Value, String Script, int Order, String Picture) {
        // Arguments are stored without checks, so null or duplicate IDs pass through unchanged;
        // Order is the seventh parameter, after Script, unlike its place in the field list.
        this.ID = ID;
        this.ParentID = ParentID;
        this.Order = Order;
        this.Type = Type;
        this.Name = Name;
        this.Value = Value;
        this.Script = Script;
        this.Picture = Picture;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    /**
     * This accessor pair is named getId/setId but reads and writes the ID field.
     */
    public String getId() {
        return ID;
    }

    public void setId(String id) {
        this.ID = id;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getScript() {
        return Script;
    }

    public void setScript(String script) {
        Script = script;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }
}
