/*
 * Holds a description, a video URL and an image URL. getUrl and getVideoUrl both return the same
 * VideoUrl field, so either name reads the same value. setVideoUrl is the only way to change it.
 */
package com.seldalia.pronet.network.model;

public class ProductInfo {


    private String Desc;
    private String VideoUrl;
    private String ImageUrl;

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        this.Desc = desc;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public String getUrl(){
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.VideoUrl = videoUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }
}
