/*
 * Long-press callback for a list item at a position, returning a boolean.
 */
package com.draterel.leiden.myinterface;

public interface ItemLongOnClickLister {
    boolean onItemLongClick(int position);
}
