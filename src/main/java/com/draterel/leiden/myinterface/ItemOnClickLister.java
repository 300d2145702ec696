/*
 * Tap callback for a list item, given only by its position.
 */
package com.draterel.leiden.myinterface;

public interface ItemOnClickLister {
    void onItemClick(int position);
}
