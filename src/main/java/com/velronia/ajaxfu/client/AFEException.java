package com.velronia.ajaxfu.client;

/**
 * Named by the widget's callbacks; the upload service throws none.
 */
public class AFEException extends Exception {
}
