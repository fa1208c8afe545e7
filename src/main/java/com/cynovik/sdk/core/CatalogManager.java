/*
 * Holds the parsed catalog: the guides, the categories by id and the menu entries. JsonManager
 * feeds it through parse, first from the saved file and later from server answers. After a fresh
 * server parse, it starts a download of each blog that a menu entry names.
 */
package com.cynovik.sdk.core;

import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.model.MenuItem;
import com.cynovik.sdk.core.model.MenuItemType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CatalogManager extends JsonManager<LfyMaster.LfyCatalogManager> implements LfyMaster.LfyCatalogManager {
    /**
     * These fields have no initializers: a field initializer would run after the super constructor
     * and erase what parse loaded from disk.
     */
    private List<LfyCatalogItem> mItems;
    private Map<Integer, LfyCatalogItem.Category> mCategories;
    private List<MenuItem> mMenus;

    CatalogManager() {
        super("/catalog/", "catalog.json");
    }

    @Override
    void parse(JSONObject json, boolean fresh) throws JSONException {
        List<LfyCatalogItem> items = new ArrayList<>();
        // "guides" is required; without it parse throws before any field changes, so the previous
        // catalog stays in place.
        JSONArray array = json.getJSONArray("guides");
        for (int i = 0; i < array.length(); i++) {
            items.add(new LfyCatalogItem(array.getJSONObject(i)));
        }
        Map<Integer, LfyCatalogItem.Category> categories = new HashMap<>();
        array = json.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            LfyCatalogItem.Category category = new LfyCatalogItem.Category(array.getJSONObject(i));
            // With duplicate category ids, the later entry wins.
            categories.put(category.getId(), category);
        }
        List<MenuItem> menus = new ArrayList<>();
        array = json.optJSONArray("menus");
        for (int i = 0; array != null && i < array.length(); i++) {
            menus.add(new MenuItem(array.getJSONObject(i)));
        }
        // Assigned only after every entry has parsed, so a bad entry leaves all three fields as
        // they were.
        mCategories = categories;
        // No menus is stored as null, not as an empty list, so callers must check getMenus for
        // null.
        mMenus = menus.isEmpty() ? null : menus;
        mItems = items;
        // fetch the blogs the menus name
        for (MenuItem menu : menus) {
            // Loading from disk passes false, so starting the app triggers no blog downloads.
            if (fresh && menu.getMenuType() == MenuItemType.BLOG) {
                LfyMaster.getInstance().getAnnouncementManager().checkUpdate(menu.getBlogId());
            }
        }
    }

    @Override
    public boolean isInitialized() {
        // Null until a parse has succeeded, either from the saved file or from the server.
        return mItems != null;
    }

    @Override
    public List<LfyCatalogItem> getCatalogItems() {
        return mItems;
    }

    @Override
    public List<MenuItem> getMenus() {
        return mMenus;
    }

    @Override
    public LfyCatalogItem findGuideById(String id) {
        if (mItems != null) {
            for (LfyCatalogItem item : mItems) {
                // A linear scan; the first guide with an equal id wins, and the result is null
                // before the catalog is loaded.
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public LfyCatalogItem.Category getCategory(int id) {
        // Null both before loading and for unknown ids.
        return mCategories == null ? null : mCategories.get(id);
    }
}
