/*
 * Process-wide singleton Otto bus whose post override moves every delivery onto the main thread,
 * so subscribers may touch views directly.
 */
package cz.cylelin.smartpos.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the app and its terminal library. Subscribers are called on the main
 * thread: an event posted from a background thread is handed to the main looper.
 */
public class SmartPosBus extends Bus {

    private static final SmartPosBus INSTANCE = new SmartPosBus();

    private SmartPosBus() {
        // ThreadEnforcer.ANY lets Otto accept posts from any thread; the thread switch in post
        // takes the place of that check.
        super(ThreadEnforcer.ANY);
    }

    public static SmartPosBus getBus() {
        return INSTANCE;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // A background post is queued on the main looper and reaches subscribers later, after
            // the caller has returned; posts from one thread keep their order because the looper
            // runs them in turn.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SmartPosBus.super.post(event);
                }
            });
        }
    }
}
