/*
 * Declares one method, close(), for operation classes to implement.
 */
package com.brarero.sdk.operation;

public interface IBaseOperation {

    void close();

}
