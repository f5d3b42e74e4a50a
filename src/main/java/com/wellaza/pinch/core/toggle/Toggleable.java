/*
 * Contract for anything that can be switched on or off.
 */
package com.wellaza.pinch.core.toggle;

public interface Toggleable {
    void setEnabled(boolean enabled);
}
