/*
 * Keeps the player's persona as maps from a tag, category, age or keyword to a count; TaskDataImpl
 * stores the whole object under its persona key. Each map is changed only by replacing it, and it
 * reads back as null until a setter gives it a value.
 */
package com.ew.sdk.task.bean;

import java.io.Serializable;
import java.util.HashMap;

/** The player as the task filters see them: counts of their tags, categories, ages and keywords. */
public class TaskPersonaBean implements Serializable {

    private HashMap<String, Integer> tagMap;
    private HashMap<String, Integer> categoryMap;
    private HashMap<String, Integer> ageMap;
    private HashMap<String, Integer> keywordsMap;
    /**
     * Has no getter; it stays null until setSexMap replaces it.
     */
    private HashMap<String, Integer> sexMap;

    public HashMap<String, Integer> getTagMap() {
        return tagMap;
    }

    public void setTagMap(HashMap<String, Integer> tagMap) {
        this.tagMap = tagMap;
    }

    public HashMap<String, Integer> getCategoryMap() {
        return categoryMap;
    }

    public void setCategoryMap(HashMap<String, Integer> categoryMap) {
        this.categoryMap = categoryMap;
    }

    public HashMap<String, Integer> getAgeMap() {
        return ageMap;
    }

    public void setAgeMap(HashMap<String, Integer> ageMap) {
        this.ageMap = ageMap;
    }

    public HashMap<String, Integer> getKeywordsMap() {
        return keywordsMap;
    }

    public void setKeywordsMap(HashMap<String, Integer> keywordsMap) {
        this.keywordsMap = keywordsMap;
    }

    /** Starts the sex map empty: the SDK learns no sex of the player. */
    public void setSexMap() {
        this.sexMap = new HashMap<>();
    }
}
