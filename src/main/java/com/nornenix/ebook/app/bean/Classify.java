/*
 * Serializable book category made of an id, a name, a book count and a categoryType code that
 * selects its list.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/** A book category; categoryType 19 = male list, 20 = female list. */
public class Classify implements Serializable {

    private String id;
    private String name;
    /**
     * count has no setter, so only reflection-based mapping fills it; a category built in code
     * keeps 0.
     */
    private int count;
    private int categoryType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCount() { return count; }
    public int getCategoryType() { return categoryType; }
    public void setCategoryType(int categoryType) { this.categoryType = categoryType; }
}
