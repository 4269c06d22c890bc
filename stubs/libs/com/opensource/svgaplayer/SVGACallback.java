// Stand-in for SVGAPlayer's SVGACallback: told when an SVGAImageView steps, pauses and finishes.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onStep(int frame, double percentage);
}
