package com.tjbaobao.framework.entity.base;

/** Stand-in for the tjbaobao framework's list item (the framework isn't served). */
public class BaseListInfo {

    private int type;
    private Object info;
    private int spanSize = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }
}
