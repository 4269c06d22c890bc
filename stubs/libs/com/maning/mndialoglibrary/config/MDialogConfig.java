// Stand-in for MNProgressHUD's MDialogConfig: whether the progress dialog can be cancelled.
package com.maning.mndialoglibrary.config;

/**
 * Only the two cancel flags are kept here; the library's MDialogConfig also carries appearance
 * settings such as colours, corner radius and text size.
 */
public class MDialogConfig {
    public boolean canceledOnTouchOutside;
    public boolean cancelable;

    public static class Builder {
        private final MDialogConfig config = new MDialogConfig();

        public Builder isCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder isCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public MDialogConfig build() {
            return config;
        }
    }
}
