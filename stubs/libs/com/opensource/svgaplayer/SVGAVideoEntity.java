// Stand-in for SVGAPlayer's SVGAVideoEntity: a parsed animation's header (view box, frame rate, frame count); frames are not decoded.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final String name;
    final float videoWidth;
    final float videoHeight;
    final int fps;
    final int frames;

    SVGAVideoEntity(String name, float videoWidth, float videoHeight, int fps, int frames) {
        this.name = name;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps > 0 ? fps : 20;
        this.frames = Math.max(frames, 1);
    }

    /** Length of one loop in milliseconds. */
    long loopDurationMs() {
        return frames * 1000L / fps;
    }
}
