package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * Ok passes its itemIndex to InputBox.submit, the same call the Enter key makes.
 */
final class InputBoxOkHandler implements ClickHandler {
	private InputBox box;
    private final int itemIndex;

    InputBoxOkHandler(InputBox box, int i) {
    	this.box = box;
        this.itemIndex = i;
    }

    public final void onClick(ClickEvent clickevent) {
        InputBox.submit(this.box, itemIndex);
    }
}
