/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.brarero.foh_100;

public class JniUtils {
}
