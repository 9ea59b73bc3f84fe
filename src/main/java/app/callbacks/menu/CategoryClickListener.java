/*
 * Callback for a menu row click, given the clicked item's id.
 */
package app.callbacks.menu;

/**
 * Hears a click on a menu item, with the item's id.
 */
public interface CategoryClickListener {
    void onItemClick(int id);
}
