/*
 * Stand-in for the speech SDK (a microphone and a cloud recogniser, not served by any registry
 * here): the listener of its named events.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
