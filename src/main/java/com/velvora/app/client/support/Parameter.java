/*
 * Mutable bean for one field definition: an fmlname, a label, two tab values, a type, a length and
 * a fixed value. Every field is a String that starts empty, so getters return "" rather than null
 * unless a setter was given null. Length is kept as text, so any numeric check or parse is up to
 * the caller. Setters store values as given, with no validation or trimming.
 */
package com.velvora.app.client.support;

public class Parameter {
    private String fmlname = "";
    private String label = "";
    private String SecendTab = "";
    private String ThirdTab = "";
    private String type = "";
    /**
     * Held as a String, not a number.
     */
    private String length = "";
    private String fixedValue = "";

    public String getFmlname() {
        return fmlname;
    }

    public void setFmlname(String fmlname) {
        this.fmlname = fmlname;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSecendTab() {
        return SecendTab;
    }

    public void setSecendTab(String secendTab) {
        SecendTab = secendTab;
    }

    public String getThirdTab() {
        return ThirdTab;
    }

    public void setThirdTab(String thirdTab) {
        ThirdTab = thirdTab;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }
}
