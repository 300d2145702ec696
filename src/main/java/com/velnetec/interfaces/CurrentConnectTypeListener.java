/*
 * Receives the new connection type as an int when it changes.
 */
package com.velnetec.interfaces;

public interface CurrentConnectTypeListener {
    void connectTypeChange(int type);

}
