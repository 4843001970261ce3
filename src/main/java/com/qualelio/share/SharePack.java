/*
 * Mutable share content: type is fixed at construction while title, text and image path are set
 * later; unset fields stay null.
 */
package com.qualelio.share;

/**
 * What is shared: thumbUrl is the local path of the image, text goes with it.
 */
public class SharePack {
    private final int type;
    private String title;
    private String text;
    /**
     * A local file path: the share managers pass it to File, decodeFile and setImagePath.
     */
    private String thumbUrl;

    public SharePack(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
