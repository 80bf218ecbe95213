/*
 * Empty marker interface that declares no methods of its own.
 */
package com.velretro.teacher.graffiti;

public interface Undoable {
}
