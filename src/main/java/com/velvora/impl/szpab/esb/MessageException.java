/*
 * A checked exception that carries an optional text message and no other state.
 */
package com.velvora.impl.szpab.esb;

public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageException() {
    }

    public MessageException(String msg) {
        super(msg);
    }

}
