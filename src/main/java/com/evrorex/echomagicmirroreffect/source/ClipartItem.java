/*
 * Plain holder for one feed entry: a link, a title and a bitmap, each set through its own setter.
 * ImageGridFragment shows the title and bitmap in a cell and opens the link on a tap.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.graphics.Bitmap;

public class ClipartItem {

    private String link;
    private Bitmap bitmap;
    private String title;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getLink() {
        return link;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
