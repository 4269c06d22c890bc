package com.braletia.chatinput.model;

/**
 * One emoticon: the name it is known by, the code that stands for it in message text
 * ("[name]") and its image in the assets. An Emoticon made with no arguments is an empty
 * padding cell of the panel.
 */
public class Emoticon {

    private String name = "";
    private String code = "";
    private String path = "";

    public Emoticon() {
    }

    public Emoticon(String name, String code, String path) {
        this.name = name;
        this.code = code;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Asset path of the image, e.g. "emoticon/smile.png".
     */
    public String getPath() {
        return path;
    }
}
