/*
 * Contract for showing a text input with initial text and for closing it.
 */
package com.drabenex.nativeInput;

public interface InputAction {

    void open(String text);

    void close();
}
