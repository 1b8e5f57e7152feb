/*
 * Holds one language entry from the settings payload: its id, code, name, top and left menus, and
 * topic tree. The server marks the default language with an integer under "default", which is
 * exposed as a boolean.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable {

    public int id;
    public String name;
    public String code;
    @SerializedName("default")
    private int isDefault;
    @SerializedName("top_menu")
    public MenuItem[] topMenus;
    @SerializedName("left_menu")
    public MenuItem[] leftMenus;
    public Topic[] topics;

    /**
     * Only exactly 1 counts; 0, 2 or an absent key all read false.
     */
    public Boolean isDefault() {
        return isDefault == 1;
    }

    /**
     * Stores 1 or 0 so the value fits the same integer JSON field.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault == true ? 1 : 0;
    }


    public MenuItem[] leftMenus() {
        return leftMenus;
    }

    public String getDefaultLanguageCode() {
        return this.code;
    }

    public String getDefaultLanguageName() {
        return this.name;
    }

}
