/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor, behind int-keyed
 * accessors. Each int key is stored under its decimal string. Reads first check that the key
 * exists and otherwise return a default. Writes commit synchronously. The single integer value
 * lives under one fixed key. After release(), writes do nothing and reads return their defaults.
 */
package com.brilezo.dockonelock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 属性保存
 * 
 */
public final class PrefStore {
    /**
     * Key used by setValue and getValue. Its text matches the literal that getValue passes to
     * hasKey, so the two must change together.
     */
    private static final String RES_KEY = "2437121";
    private Context context;
    private SharedPreferences prefs;

    /**
     * Only stores the context. The public constructor delegates here before loading the file.
     */
    private PrefStore(final Context context) {
        this.context = context;
    }

    /**
     * 构造函数，用于构造一个管理属性数据的对象
     * @param context 上下文
     * @param preference 属性名
     */
    public PrefStore(final Context context, final String preference) {
        this(context);
        // If the context is null or getSharedPreferences throws, prefs stays null, and every later
        // call becomes a no-op or returns its default.
        try {
            if (this.context != null) {
                this.prefs =
                        this.context.getSharedPreferences(preference, Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 
     * @param key 属性名
     * @return 判断该属性是否存在
     */
    private boolean hasKey(final int key) {
        // Key 5 is looked up as "5". With no loaded store the result is false.
        boolean contains = false;
        if (prefs != null) {
            try {
                contains = prefs.contains(String.valueOf(key));
            } catch (Exception e) {
            }
        }
        return contains;
    }

    /**
     * 释放引用
     */
    public final void release() {
        try {
            // Nothing reassigns these fields, so the object cannot be reused after release.
            context = null;
            prefs = null;
        } catch (Exception e) {
        }
    }

    /**
     * 保存一个整数值
     * @param value 值
     */
    public final void setValue(final int value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(RES_KEY, value);
            // commit() writes synchronously and returns before the method does.
            editor.commit();
        }
    }

    /**
     * 保存一个字符串值
     * @param key 属性名
     * @param value 值
     */
    public final void setString(final int key, final String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(String.valueOf(key), value);
            editor.commit();
        }
    }

    /**
     * 保存一个布尔值
     * @param key 属性名
     * @param value 值
     */
    public final void setBoolean(final int key, final boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(String.valueOf(key), value);
            editor.commit();
        }
    }

    /**
     * 获取保存的整数值
     * @return 值，不存在时为0
     */
    public final int getValue() {
        int value = 0;
        try {
            if (hasKey(2437121)) {
                // Only runs when the key exists. A value stored under this key with another type
                // throws, and the exception is caught, so 0 is returned.
                value = prefs.getInt(RES_KEY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取字符类型的值
     * @param key 属性名
     * @return 字符值
     */
    public final String getString(final int key) {
        String value = null;
        // For example, getString(7) reads "7" and returns null when that key is absent or holds a
        // non-string.
        if (hasKey(key)) {
            try {
                value = prefs.getString(String.valueOf(key), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * 获取布尔值
     * @param key 属性名
     * @param defValue 默认值
     * @return 布尔值
     */
    public final boolean getBoolean(final int key, final boolean defValue) {
        // defValue is returned when the key is missing, when prefs is null, or when the stored
        // value is not a boolean.
        boolean value = defValue;
        try {
            if (hasKey(key)) {
                if (prefs != null) {
                    try {
                        value = prefs.getBoolean(String.valueOf(key), defValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
