/*
 * Callback that reports an item moving from one position to another.
 */
package com.velleno.rasa.view;

public interface DragItemChangeListener {
    void onDragItemChange(int fromPos,int toPos);
}
