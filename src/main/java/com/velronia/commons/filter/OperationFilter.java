package com.velronia.commons.filter;

/**
 * Supplies the operation a request runs, in place of the request's "operation" parameter; set by
 * naming an implementing class in StaticConfig's operation filter setting.
 */
public interface OperationFilter {

	String getOperation();
}
