// Stand-in for DKPlayer's PlayerConfig: playback options (looping, action bar) built with a Builder.
package com.dueeeke.videoplayer.player;

public class PlayerConfig {
    public final boolean isLooping;
    public final boolean hideActionBar;

    private PlayerConfig(Builder builder) {
        this.isLooping = builder.isLooping;
        this.hideActionBar = builder.hideActionBar;
    }

    public static class Builder {
        private boolean isLooping;
        private boolean hideActionBar = true;

        /** Plays the video again from the start when it ends. */
        public Builder setLooping() {
            isLooping = true;
            return this;
        }

        public Builder setHideActionBar(boolean hideActionBar) {
            this.hideActionBar = hideActionBar;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
