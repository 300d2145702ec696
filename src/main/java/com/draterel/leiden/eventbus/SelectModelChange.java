/*
 * Event carrying a single int type, fixed at construction and read through getType.
 */
package com.draterel.leiden.eventbus;

//主页切换机型
public class SelectModelChange {
    int type;

    public SelectModelChange(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
