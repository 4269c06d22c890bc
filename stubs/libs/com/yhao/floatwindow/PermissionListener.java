// Stand-in for yhao FloatWindow's PermissionListener: hears whether the overlay permission was granted.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
