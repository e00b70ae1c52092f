/*
 * Describes one filter choice: an id, two resource ids, one for the preview image and one for the
 * filter itself, a checked flag and a display name. The four-argument constructor starts
 * unchecked, and setChecked is the only way any value changes after construction.
 */
package com.welvaza.agent.main.record.bean;

/**
 * 滤镜
 */
public class FilterBean {
    private int id;
    private int imgSrc;
    private int filterSrc;
    private boolean checked;
    private String name;

    public FilterBean(int id, int imgSrc, int filterSrc, boolean checked, String name) {
        this.id = id;
        this.imgSrc = imgSrc;
        this.filterSrc = filterSrc;
        this.checked = checked;
        this.name = name;
    }

    public FilterBean(int id, int imgSrc, int filterSrc, String name) {
        this(id, imgSrc, filterSrc, false, name);
    }

    public int getId() {
        return id;
    }

    public int getImgSrc() {
        return imgSrc;
    }

    public int getFilterSrc() {
        return filterSrc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }
}
