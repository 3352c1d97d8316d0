// Stand-in for xUtils' x (org.xutils:xutils is not served): only x.view().inject(Activity) is called.
package org.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

public final class x {

    private static final ViewInjector VIEW = new ViewInjector();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static class ViewInjector {
        // the layout each activity already got, so a second inject (subclass after superclass) does not inflate anew
        private final Map<Activity, Integer> layouts = new WeakHashMap<Activity, Integer>();

        public void inject(Activity activity) {
            for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
                ContentView cv = c.getAnnotation(ContentView.class);
                if (cv != null) {
                    Integer had = layouts.get(activity);
                    // xUtils itself calls setContentView on every inject of an activity whose
                    // class has a @ContentView layout. This stub skips the call when the activity
                    // already got the same layout, so the views already found stay the ones on
                    // screen.
                    if (had == null || had != cv.value()) {
                        activity.setContentView(cv.value());
                        layouts.put(activity, cv.value());
                    }
                    break;
                }
            }
            for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    ViewInject vi = f.getAnnotation(ViewInject.class);
                    if (vi == null) {
                        continue;
                    }
                    try {
                        View v = activity.findViewById(vi.value());
                        if (v == null) {
                            throw new IllegalStateException("no view for @ViewInject " + f);
                        }
                        f.setAccessible(true);
                        f.set(activity, v);
                    } catch (Exception e) {
                        Log.e("x", e.getMessage(), e);
                    }
                }
                for (Method m : c.getDeclaredMethods()) {
                    Event ev = m.getAnnotation(Event.class);
                    if (ev == null) {
                        continue;
                    }
                    m.setAccessible(true);
                    for (int id : ev.value()) {
                        View v = activity.findViewById(id);
                        if (v == null) {
                            Log.e("x", "no view for @Event " + m);
                            continue;
                        }
                        setListener(v, ev.type(), activity, m);
                    }
                }
            }
        }

        private static boolean isFramework(Class<?> c) {
            String n = c.getName();
            return n.startsWith("android.") || n.startsWith("java.");
        }

        // a listener of the given type (View.OnClickListener, View.OnTouchListener) that calls m on the activity
        private static void setListener(View v, Class<?> type, final Object target, final Method m) {
            Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
                            if (called.getDeclaringClass() == Object.class) {
                                return called.invoke(this, args);
                            }
                            Object r;
                            // Every call reaches the method here. xUtils itself drops an onClick
                            // or onItemClick that comes within 300 ms of the last one, and this
                            // stub never does.
                            try {
                                r = m.invoke(target, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            return called.getReturnType() == boolean.class && !(r instanceof Boolean) ? false : r;
                        }
                    });
            try {
                View.class.getMethod("set" + type.getSimpleName(), type).invoke(v, listener);
            } catch (Exception e) {
                Log.e("x", "cannot set " + type.getName() + " for " + m, e);
            }
        }
    }
}
