/*
 * Key-up handler for an InputBox that submits the box for its item index when Enter is released.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;

final class InputBoxKeyHandler implements KeyUpHandler {
	private InputBox box;
    private final int itemIndex;

    InputBoxKeyHandler(InputBox box, int i) {
		this.box = box;
        this.itemIndex = i;
    }

    public final void onKeyUp(KeyUpEvent keyEvent) {
    	// Only Enter submits, through the same InputBox.submit call the Ok button makes; every
    	// other key is ignored here.
    	if (keyEvent.getNativeKeyCode() == KeyCodes.KEY_ENTER) 
    		InputBox.submit(this.box, itemIndex);
    }
}
