package com.pelsalix.zerogc.api;

import java.lang.reflect.Constructor;
import java.util.ArrayDeque;

/**
 * Reusable instances of one class, shared between threads. borrow hands out a returned instance
 * as it was left, or a new one when none is free.
 */
class ConcurrentObjectPool<T> {
    private final Constructor<T> constructor;
    private final ArrayDeque<T> free = new ArrayDeque<T>();

    ConcurrentObjectPool(Class<T> type) throws NoSuchMethodException {
        constructor = type.getDeclaredConstructor();
    }

    T borrow() {
        synchronized (free) {
            final T t = free.poll();
            if (t != null) {
                return t;
            }
        }
        try {
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    void giveBack(T t) {
        synchronized (free) {
            free.push(t);
        }
    }
}
