/*
 * Carries one panel category: id, name and type, all null until set. AppDataUtils puts the section
 * into the type, such as live, movie, series or tv_archive. Being Serializable lets it travel
 * whole in an Intent or Bundle.
 */
package com.zenvizo.xtreamproiptv.models;

import java.io.Serializable;

/**
 * A stream category of the IPTV panel, as stored and as handed to the screens that list its streams.
 */
public class CategoryModel implements Serializable {
    private String categoryName;
    private String categoryId;
    private String categoryType;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }
}
