/*
 * Declares an empty interface with no methods to implement.
 */
package com.app.callback2;

public interface Callback {
}
