/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.velronia.wefmanager.operation;

public class OperationRegistrar {
}
