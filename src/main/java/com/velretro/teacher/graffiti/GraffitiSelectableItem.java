package com.velretro.teacher.graffiti;

/**
 * An item on the graffiti view that can be selected, as GraffitiListener names it.
 */
public interface GraffitiSelectableItem {
}
