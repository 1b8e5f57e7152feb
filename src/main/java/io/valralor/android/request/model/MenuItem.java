/*
 * Menu entry as Gson reads it, nested through rightMenu and subMenu arrays of the same type.
 * getIconResId looks up the icon name among the app's drawables and returns the resource id it
 * finds.
 */
package io.valralor.android.request.model;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem implements Serializable {

    public int id;
    public String title;
    public int sort;
    public MenuType type;
    /**
     * Name of a drawable resource.
     */
    public String icon;
    public String url;
    @SerializedName("right_menu")
    public MenuItem[] rightMenu;
    @SerializedName("sub_menu")
    public MenuItem[] subMenu;
    @SerializedName("is_sub_menu_item")
    public int isSubMenuItem;
    public String color;
    public String line_color;

    /**
     * Throws Resources.NotFoundException when no drawable is named by icon.
     */
    public int getIconResId(Context context) {
        // getIdentifier returns 0 for an unknown name, and a null icon is set to 0 as well, so
        // both cases end in the exception below.
        int id = icon == null ? 0 : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("No drawable named " + icon);
        }
        return id;
    }
}
