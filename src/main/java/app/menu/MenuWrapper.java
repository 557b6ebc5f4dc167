/*
 * Keeps one wrapper object per support menu item or sub-menu, so repeated wraps of the same
 * instance return the same wrapper. Both maps are created lazily on the first wrap of their kind.
 * clearCaches, removeGroup and removeItem only drop cache entries and never touch the menus
 * themselves, so a later wrap of a removed item builds a fresh wrapper.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

import androidx.collection.SimpleArrayMap;

/**
 * Wraps support menu items and sub-menus as framework {@link MenuItem} and {@link SubMenu}
 * objects, caching each wrapper per wrapped instance.
 */
public abstract class MenuWrapper {
    public final Context context;

    /**
     * Stays null until the first support item is wrapped, so every method that reads it checks for
     * null first.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * An item that is not a SupportMenuItem is returned unchanged and never cached. Otherwise the
     * cached wrapper is returned, or a new MenuItemWrapper is built and stored under that item.
     */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (!(menuItem instanceof SupportMenuItem)) {
            return menuItem;
        }

        SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
        if (menuItemCache == null) {
            menuItemCache = new SimpleArrayMap<>();
        }

        MenuItem wrappedMenuItem = menuItemCache.get(supportMenuItem);
        if (wrappedMenuItem == null) {
            wrappedMenuItem = new MenuItemWrapper(context, supportMenuItem);
            menuItemCache.put(supportMenuItem, wrappedMenuItem);
        }
        return wrappedMenuItem;
    }

    /**
     * Works the same way as wrapMenuItem, but uses the sub-menu cache and builds a SubMenuWrapper.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (!(subMenu instanceof SupportSubMenu)) {
            return subMenu;
        }

        SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
        if (subMenuCache == null) {
            subMenuCache = new SimpleArrayMap<>();
        }

        SubMenu wrappedSubMenu = subMenuCache.get(supportSubMenu);
        if (wrappedSubMenu == null) {
            wrappedSubMenu = new SubMenuWrapper(context, supportSubMenu);
            subMenuCache.put(supportSubMenu, wrappedSubMenu);
        }
        return wrappedSubMenu;
    }

    /**
     * The maps are emptied rather than set to null, so the next wrap reuses them.
     */
    public final void clearCaches() {
        if (menuItemCache != null) {
            menuItemCache.clear();
        }
        if (subMenuCache != null) {
            subMenuCache.clear();
        }
    }

    /**
     * Removes every cached item whose group id matches; the sub-menu cache is left as it is.
     */
    public final void removeGroup(int groupId) {
        if (menuItemCache == null) {
            return;
        }

        // i stays the same after removeAt(i), so the entry that is then at index i is tested next.
        for (int i = 0; i < menuItemCache.size(); ) {
            if (menuItemCache.keyAt(i).getGroupId() == groupId) {
                menuItemCache.removeAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Removes only the first cached item with this id and then stops, so any later duplicate with
     * the same id stays cached.
     */
    public final void removeItem(int id) {
        if (menuItemCache == null) {
            return;
        }

        for (int i = 0; i < menuItemCache.size(); i++) {
            if (menuItemCache.keyAt(i).getItemId() == id) {
                menuItemCache.removeAt(i);
                break;
            }
        }
    }
}
