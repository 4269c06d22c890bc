package com.braletia.chatinput.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.braletia.chatinput.model.Emoticon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the emoticon set from the app's assets: every image in assets/emoticon (or in a
 * sub-folder of it) is one emoticon, named after its file; "smile.png" is written "[smile]" in
 * text. Files are taken in name order.
 */
public class EmoticonParser {

    private static final String ROOT = "emoticon";

    private static final Map<String, List<Emoticon>> groups = new LinkedHashMap<>();
    private static final LruCache<String, Bitmap> bitmaps = new LruCache<>(120);

    /**
     * @param group sub-folder of assets/emoticon; "" for the folder itself
     */
    public static synchronized List<Emoticon> getEmoticons(Context context, String group) {
        String dir = TextUtils.isEmpty(group) ? ROOT : ROOT + "/" + group;
        List<Emoticon> emoticons = groups.get(dir);
        if (emoticons != null) return emoticons;
        emoticons = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(dir);
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    if (dot <= 0 || !isImage(file.substring(dot + 1))) continue;
                    String name = file.substring(0, dot);
                    emoticons.add(new Emoticon(name, "[" + name + "]", dir + "/" + file));
                }
            }
        } catch (IOException e) {
            Log.w("chatinput", "emoticon assets unreadable: " + dir, e);
        }
        emoticons = Collections.unmodifiableList(emoticons);
        groups.put(dir, emoticons);
        return emoticons;
    }

    /**
     * The default set keyed by code, for finding the codes in message text.
     */
    public static Map<String, Emoticon> getEmoticonMap(Context context) {
        Map<String, Emoticon> map = new LinkedHashMap<>();
        for (Emoticon emoticon : getEmoticons(context, "")) {
            map.put(emoticon.getCode(), emoticon);
        }
        return map;
    }

    /**
     * The emoticon's image, decoded once and kept; null for a padding cell or an unreadable file.
     */
    public static Bitmap getBitmap(Context context, Emoticon emoticon) {
        if (TextUtils.isEmpty(emoticon.getPath())) return null;
        Bitmap bitmap = bitmaps.get(emoticon.getPath());
        if (bitmap != null) return bitmap;
        InputStream in = null;
        try {
            in = context.getAssets().open(emoticon.getPath());
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("chatinput", "emoticon unreadable: " + emoticon.getPath(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (bitmap != null) bitmaps.put(emoticon.getPath(), bitmap);
        return bitmap;
    }

    private static boolean isImage(String extension) {
        String ext = extension.toLowerCase();
        return ext.equals("png") || ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("webp");
    }
}
