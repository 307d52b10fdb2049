/*
 * Stand-in for the PhotoView library's zoomable image view, which no registry here serves: a plain
 * ImageView under the name that pager_item uses. It does not zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Only the inflation constructor is present; the library also has a Context-only constructor
     * for code-built views.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
