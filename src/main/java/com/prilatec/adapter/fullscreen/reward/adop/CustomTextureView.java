/*
 * A TextureView that, once a video size is set, measures itself as the largest box with the
 * video's aspect ratio that fits inside the size its parent offers.
 */
package com.prilatec.adapter.fullscreen.reward.adop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomTextureView extends TextureView {
    private int videoWidth = 0;
    private int videoHeight = 0;

    public CustomTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height){
        if(width < 0 || height < 0){
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        videoWidth = width;
        videoHeight = height;
        // Remeasuring makes onMeasure apply the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero video dimension means no size is known, so the full offered size is used and the
        // divisions below never divide by zero.
        if(videoWidth == 0 || videoHeight == 0){
            setMeasuredDimension(width, height);
            return;
        }
        // For a 1080x1920 space and a 1920x1080 video, 1080 < 1920*1920/1080 = 3413, so the width
        // stays 1080 and the height becomes 1080*1080/1920 = 607 after integer division.
        if(width < height * videoWidth / videoHeight){
            setMeasuredDimension(width, width * videoHeight / videoWidth);
        }else{
            setMeasuredDimension(height * videoWidth / videoHeight, height);
        }
    }
}
