/*
 * Callback for a dialog choice, given as a code the dialog defines.
 */
package app.core.common.helpers.listeners;

/**
 * Hears the choice made in a dialog, as a number the dialog defines.
 */
public interface CategoryClickListener {
    void onCategoryClick(int type);
}
