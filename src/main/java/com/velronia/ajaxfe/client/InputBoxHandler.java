package com.velronia.ajaxfe.client;

/**
 * Answers of an InputBox or QuestionBox; idx is the id the box was built with (a question box
 * answers Ok with "").
 */
public interface InputBoxHandler {
	void inputBoxOkClicked(int idx, String text);

	void inputBoxCancelClicked(int idx);
}
