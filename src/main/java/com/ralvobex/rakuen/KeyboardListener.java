/*
 * A callback that receives the new keyboard visibility each time it changes.
 */
package com.ralvobex.rakuen;

interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean keyboardVisible);
}
