/*
 * Receives either the reply bytes or an error code for a send-and-read request.
 */
package com.velnetec.interfaces;

public interface SendBytesToReadCallBack {
    void callBytes(byte[] bytes);
    void callError(int errorCode);
}
