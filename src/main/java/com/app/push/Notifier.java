/*
 * Holds a set of push listeners that is created on the first add. The set ignores duplicates, and
 * removing before any add does nothing. start is an empty hook for subclasses.
 */
package com.app.push;

import java.util.HashSet;
import java.util.Set;

/**
 * 推送消息管理者
 * <p>
 * 维护推送消息的监听器集合
 *
 * */
public abstract class Notifier<T> {
    private Set<Listener<T>> listeners = null;

    public void addListener(Listener<T> listener) {
        if (listeners == null)
            listeners = new HashSet<Listener<T>>();
        if (listeners.contains(listener) == false)
            listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        if (listeners == null)
            return;
        listeners.remove(listener);
    }

    public void start() {
    }
}
