/*
 * Data model for one recommended app, with accessors and setters generated by Lombok and exposed
 * through RecommendItem. @Keep stops code shrinking from removing or renaming the class.
 */
package com.lansaza.timekeeper.app;

import androidx.annotation.Keep;

import common.app.base.util.RecommendItem;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Keep
public class AppRecommend implements RecommendItem {
    private int id;
    private String appName;
    private String pkgName;
    private String icon;
    private String image;
    private String width;
    private String height;
    private String title;
    private String words;
    private String clicks;
    private String source;
    private Integer sort;
    private Integer show;

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The interface's description comes from the words field, and its left image comes from icon.
     */
    @Override
    public String getDescription() {
        return words;
    }

    @Override
    public String getImageLeft() {
        return icon;
    }

    /**
     * No right image is offered, so callers always get null here.
     */
    @Override
    public String getImageRight() {
        return null;
    }
}
