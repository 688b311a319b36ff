package com.velronia.ajaxfe.client;

/**
 * Receives the text typed into a PromptBox, with the flag and prompt id the box was built with.
 */
public interface PromptBoxHandler {
	void handlerAnswerAfterPrompt(String text, boolean flag, int promptId);
}
