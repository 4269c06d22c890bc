package com.app.model.net;

/**
 * One request parameter. A file pair's value is a local file path, uploaded as a file part of a
 * multipart request; a secret pair (mobile, password) is masked in the request log.
 */
public class NameValuePair {
    private final String name;
    private final String value;
    private final boolean file;
    private final boolean secret;

    public NameValuePair(String name, String value) {
        this(false, name, value, false);
    }

    /**
     * @param isFile value is a local file path to upload
     */
    public NameValuePair(String name, String value, boolean isFile) {
        this(false, name, value, isFile);
    }

    /**
     * @param secret the value must not show up in logs
     */
    public NameValuePair(boolean secret, String name, String value) {
        this(secret, name, value, false);
    }

    /**
     * No public constructor sets both flags, so a pair is never both a file and a secret.
     */
    private NameValuePair(boolean secret, String name, String value, boolean isFile) {
        this.secret = secret;
        this.name = name;
        this.value = value;
        this.file = isFile;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isSecret() {
        return secret;
    }

    @Override
    public String toString() {
        // Only the value is masked; the name still shows, so a log line reads "password=***".
        return name + "=" + (secret ? "***" : value);
    }
}
