package com.privatro.weact;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as each test starts it: with a new default EventBus, as in a new process. Robolectric
 * makes a new application and window manager for every test but keeps static state, so the
 * screens a test leaves open would hear later tests' events and show their dialogs in a window
 * manager that is gone.
 */
public class TestMyApp extends MyApp implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
