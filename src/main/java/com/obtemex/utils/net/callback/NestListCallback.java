package com.obtemex.utils.net.callback;

import android.content.Context;

import com.obtemex.utils.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses obj as a JSON array of T into an ArrayList. Subclasses must extend this directly with a
 * concrete T (or an anonymous subclass of a direct one), since T is read by reflection.
 * The progress dialog and the failure path are JsonCallback's.
 */
public abstract class NestListCallback<T> extends JsonCallback {

    public NestListCallback() {
    }

    public NestListCallback(Context c, boolean isShow) {
        super(c, isShow);
    }

    @Override
    public final void success(String obj) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // A payload that is not an array gives an empty list.
        String text = obj.trim();
        List<T> list = text.startsWith("[") ? JsonUtil.toList(text, (Class<T>) type) : new ArrayList<T>();
        success(list);
    }

    /**
     * The list is always a java.util.ArrayList.
     */
    public abstract void success(List<T> list);
}
