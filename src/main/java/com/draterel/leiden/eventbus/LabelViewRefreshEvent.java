/*
 * Event whose constructor only logs its own class name through LogUtils.
 */
package com.draterel.leiden.eventbus;

import com.draterel.leiden.utils.LogUtils;

public class LabelViewRefreshEvent {

    public LabelViewRefreshEvent() {
        LogUtils.log("TAG", "LabelViewRefreshEvent");
    }
}
