/*
 * Declares the show and hide calls shared by menu views.
 */
package com.privatro.weact.framework.menu;

public interface MenuViewBaseAction {
    void show();
    void hide();
}
