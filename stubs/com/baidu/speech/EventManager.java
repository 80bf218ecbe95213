/*
 * Stand-in for the speech SDK (a microphone and a cloud recogniser, not served by any registry
 * here): the recogniser that commands are sent to.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
