/*
 * Static accessors for the main API singleton and for the image loader, either the default
 * instance or one chosen by an integer type; AppController inherits them.
 */
package com.app.controller;

import com.app.controller.impl.AppControllerImpl;
import com.app.controller.impl.ImageLoaderImpl;

/**
 * 作用：AppController的基础类
 */

public class BaseController {

    public static MainApi getMainApi() {
        return AppControllerImpl.getInstance();
    }

    public static ImageLoader getImageLoader() {
        return ImageLoaderImpl.getInstance();
    }

    public static ImageLoader getImageLoaderById(int imageLoaderType) {
        return ImageLoaderImpl.getInstance(imageLoaderType);
    }
}
