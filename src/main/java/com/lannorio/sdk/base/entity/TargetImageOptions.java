/*
 * Holds the settings for producing a target image: its size, a corner radius, and flags for
 * orientation correction, rounded corners and thumbnails. All six values are set together by the
 * constructor and can be changed one at a time through the setters.
 */
package com.lannorio.sdk.base.entity;

public class TargetImageOptions {
    private int targetWidth;//目标宽度
    private int targetHeight;//目标高度
    /**
     * Stored with no range check, so zero or negative values pass through unchanged.
     */
    private int radius;
    private boolean adjustOrientation;//是否修正图片方向
    private boolean roundCorner;//是否圆角
    private boolean thumbnail;//是否开启缩略图


    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * Argument order is width, height, radius, then the orientation, round-corner and thumbnail
     * flags; swapping two ints or two booleans still compiles but sets the wrong option.
     */
    public TargetImageOptions(int targetWidth, int targetHeight, int radius, boolean adjustOrientation, boolean roundCorner, boolean thumbnail) {
        this.targetWidth=targetWidth;
        this.targetHeight=targetHeight;
        this.radius = radius;
        this.adjustOrientation = adjustOrientation;
        this.roundCorner = roundCorner;
        this.thumbnail = thumbnail;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public boolean isAdjustOrientation() {
        return adjustOrientation;
    }

    public void setAdjustOrientation(boolean adjustOrientation) {
        this.adjustOrientation = adjustOrientation;
    }

    public boolean isRoundCorner() {
        return roundCorner;
    }

    public void setRoundCorner(boolean roundCorner) {
        this.roundCorner = roundCorner;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
}
