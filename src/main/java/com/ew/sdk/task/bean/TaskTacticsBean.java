/*
 * Holds a task's targeting rules as raw strings, with one getter and setter per rule and no
 * parsing or checking here. Any format inside a string, such as several tags in one value, is left
 * to the code that reads it, and a rule that was never set reads back as null. Being Serializable,
 * it can be written to a stream along with an object that holds it.
 */
package com.ew.sdk.task.bean;

import java.io.Serializable;

/** Who a task is for ("user_strategy"): condition, age, sex, tags, keywords, categories, packages in or out. */
public class TaskTacticsBean implements Serializable {

    private String condition;
    private String age;
    private String sex;
    private String tags;
    private String keyWords;
    private String banTags;
    private String existTags;
    private String category;
    /**
     * The included and excluded package rules are two separate strings, and each one is stored
     * exactly as it was given.
     */
    private String pkgnameIn;
    private String pkgnameOut;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getBanTags() {
        return banTags;
    }

    public void setBanTags(String banTags) {
        this.banTags = banTags;
    }

    public String getExistTags() {
        return existTags;
    }

    public void setExistTags(String existTags) {
        this.existTags = existTags;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPkgnameIn() {
        return pkgnameIn;
    }

    public void setPkgnameIn(String pkgnameIn) {
        this.pkgnameIn = pkgnameIn;
    }

    public String getPkgnameOut() {
        return pkgnameOut;
    }

    public void setPkgnameOut(String pkgnameOut) {
        this.pkgnameOut = pkgnameOut;
    }
}
