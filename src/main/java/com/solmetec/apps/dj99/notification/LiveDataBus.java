package com.solmetec.apps.dj99.notification;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named LiveData channels between the service and the screens: every call of with() for one key
 * gives the same channel.
 */
public class LiveDataBus {

    private static final LiveDataBus ourInstance = new LiveDataBus();

    private final Map<String, BusMutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus getInstance() {
        return ourInstance;
    }

    private LiveDataBus() {
    }

    @SuppressWarnings("unchecked")
    public <T> BusMutableLiveData<T> with(String key, Class<T> type) {
        if (!bus.containsKey(key)) {
            bus.put(key, new BusMutableLiveData<Object>());
        }
        return (BusMutableLiveData<T>) bus.get(key);
    }

    public static class BusMutableLiveData<T> extends MutableLiveData<T> {

        /**
         * Counts the values set, postValue included (it ends in setValue on the main thread).
         */
        private int nVersion = 0;

        @Override
        public void setValue(T value) {
            nVersion++;
            super.setValue(value);
        }

        /**
         * sticky true: the observer also gets the value set before it observed, as plain
         * LiveData does. sticky false: it gets only values set after this call.
         */
        public void observe(LifecycleOwner owner, boolean sticky, final Observer<T> observer) {
            if (sticky) {
                super.observe(owner, observer);
                return;
            }
            final int nStartVersion = nVersion;
            super.observe(owner, new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    if (nVersion > nStartVersion) {
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
