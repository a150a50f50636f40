package com.lannorio.sdk.base.entity;

/**
 * Options for producing a target image: output size, corner radius, and whether to fix
 * orientation, round corners and create a thumbnail.
 */
public class TargetImageOptions {
    private int targetWidth;//目标宽度
    private int targetHeight;//目标高度
    private int radius;
    private boolean adjustOrientation;//是否修正图片方向
    private boolean roundCorner;//是否圆角
    private boolean thumbnail;//是否开启缩略图


    /**
     * Getter and setter for radius, the corner radius used when rounding corners.
     */
    public int getmRadius() {
        return radius;
    }

    public void setmRadius(int radius) {
        this.radius = radius;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * The argument order is width, height, radius, orientation fix, round corner, thumbnail; the
     * three booleans are adjacent and easily swapped at call sites.
     */
    public TargetImageOptions(int targetWidth, int targetHeight, int radius, boolean conrrectOritation, boolean roundCorner, boolean ifThumbinal) {
        this.targetWidth=targetWidth;
        this.targetHeight=targetHeight;
        this.radius = radius;
        this.adjustOrientation = conrrectOritation;
        this.roundCorner = roundCorner;
        this.thumbnail = ifThumbinal;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public boolean isAdjustOritation() {
        return adjustOrientation;
    }

    public void setAdjustOritation(boolean adjustOritation) {
        this.adjustOrientation = adjustOritation;
    }

    public boolean isRoundCorner() {
        return roundCorner;
    }

    public void setRoundCorner(boolean roundCorner) {
        this.roundCorner = roundCorner;
    }

    public boolean isThumbinal() {
        return thumbnail;
    }

    public void setThumbinal(boolean thumbinal) {
        this.thumbnail = thumbinal;
    }
}
