/*
 * Mutable configuration bean for one service endpoint. It holds the name, label, address and port,
 * the service and message types, a root node, input and output parameter holders, a trades map,
 * login credentials, and SFTP host, port and save-path settings. Every String field starts empty,
 * the SFTP port starts at 22, and commonInput, commonOutput and trades start null until their
 * setters run. Setters store references as given without copying, so a caller who later changes
 * the passed HashMap or parameter holders also changes what this Service returns.
 */
package com.velvora.app.client.support;

import java.util.HashMap;

public class Service {
    private String name = "";
    private String label = "";
    private String address = "";
    /**
     * The service port is text, while sftpport below is an int.
     */
    private String port = "";
    private String ServicesType = "";
    private String MessageType = "";

    private String RootNode = "";

    /**
     * Both start null, so their getters return null until the setters are called.
     */
    private CommonInput commonInput;
    private CommonOutput commonOutput;

    /**
     * Raw HashMap with no key or value types declared; it is null until setTrades is called.
     */
    private HashMap trades = null;

    private String username = "";

    /**
     * Stored and returned as plain text, with no encoding applied.
     */
    private String password = "";


    /**
     * Defaults to 22, the standard SSH port used by SFTP.
     */
    private int sftpport = 22;

    private String ftpipadd = "";


    private String savepath = "";

    public String getSavepath()
    {
        return savepath;
    }

    public void setSavepath( String savepath )
    {
        this.savepath = savepath;
    }

    public String getFtpipadd()
    {
        return ftpipadd;
    }

    public void setFtpipadd( String ftpipadd )
    {
        this.ftpipadd = ftpipadd;
    }

    public int getSftpport()
    {
        return sftpport;
    }

    public void setSftpport( int sftpport )
    {
        this.sftpport = sftpport;
    }

    public String getName() {
        return name;
    }
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getServicesType() {
        return ServicesType;
    }

    public void setServicesType(String servicesType) {
        ServicesType = servicesType;
    }

    public String getMessageType() {
        return MessageType;
    }

    public void setMessageType(String messageType) {
        MessageType = messageType;
    }

    public String getRootNode() {
        return RootNode;
    }

    public void setRootNode(String rootNode) {
        RootNode = rootNode;
    }

    public CommonInput getCommonInput() {
        return commonInput;
    }

    public void setCommonInput(CommonInput commonInput) {
        this.commonInput = commonInput;
    }

    public CommonOutput getCommonOutput() {
        return commonOutput;
    }

    public void setCommonOutput(CommonOutput commonOutput) {
        this.commonOutput = commonOutput;
    }

    public HashMap getTrades() {
        return trades;
    }

    public void setTrades(HashMap trades) {
        this.trades = trades;
    }
}
