// Stand-in for ExoPlayer 2: a frame that sizes the video to its aspect ratio by resize mode.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    private float videoAspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float widthHeightRatio) {
        videoAspectRatio = widthHeightRatio;
        requestLayout();
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // There is no tolerance here: ExoPlayer leaves the size alone when the ratios differ by
        // under one percent, while this stub resizes for any difference.
        if (videoAspectRatio <= 0 || height == 0 || resizeMode == RESIZE_MODE_FILL) {
            return;
        }
        // Wider than the view: FIT narrows the height, ZOOM widens the width; FIXED_ modes keep their side.
        boolean wider = videoAspectRatio > (float) width / height;
        if (resizeMode == RESIZE_MODE_FIXED_WIDTH || (resizeMode == RESIZE_MODE_FIT && wider)
                || (resizeMode == RESIZE_MODE_ZOOM && !wider)) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
