/*
 * Carries a server notification: its text, its image path and its version, which ApiApp.getNotify
 * compares with the last version seen. The bitmap starts as null and is set separately through
 * setImgNotify.
 */
package ru.ralvovel.internetigra.DataForTest;

import android.graphics.Bitmap;

public class StudyNotification {
    private final String txtNotify;
    private final String pathImage;
    private final int versionNotify;
    private Bitmap imgNotify;

    public StudyNotification(String txtNotify, String pathImage, int versionNotify) {
        this.txtNotify = txtNotify;
        this.pathImage = pathImage;
        this.versionNotify = versionNotify;
    }

    public String getTxtNotify() {
        return txtNotify;
    }

    public String getPathImage() {
        return pathImage;
    }

    public int getVersionNotify() {
        return versionNotify;
    }

    public Bitmap getImgNotify() {
        return imgNotify;
    }

    public void setImgNotify(Bitmap imgNotify) {
        this.imgNotify = imgNotify;
    }
}
