/*
 * Cancel click handler for an InputBox: it reports the item index it was built with to the box's
 * handler, then hides the box.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class InputBoxCancelHandler implements ClickHandler {
	private InputBox box;
    private final int itemIndex;

    InputBoxCancelHandler(InputBox box, int i) {
    	this.box = box;
        this.itemIndex = i;
    }

    public final void onClick(ClickEvent clickevent) {
        this.box.handler.inputBoxCancelClicked(itemIndex);
        this.box.hide();
    }
}
