/*
 * Sets up Fresco once, at application start, with a pipeline that relies on Java code only, before
 * any activity inflates image views.
 */
package com.evleno.wallp.pro;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Initialises Fresco before any screen inflates a SimpleDraweeView.
 */
public class WallpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Buffer memory chunks, the Java transcoder and the native-code switch together keep the
        // pipeline from needing native libraries.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // This must run before setContentView of any layout with a SimpleDraweeView, which is why
        // it sits in Application.onCreate.
        Fresco.initialize(this, config, null, false);
    }
}
