/*
 * Verifies ViewabilityTracker's timing on a real view hierarchy. A 320 by 100 dp view is placed in
 * a visible, focused activity, and a tracker with a 1000 ms viewable duration is started on it.
 * Advancing the main looper 600 ms must not trigger onViewable yet, and a further 3 seconds must
 * trigger it exactly once.
 */
package com.kakao.adfit.web;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An ad view counts as viewed once it has been on screen, in a focused window, for the viewable duration. */
@RunWith(RobolectricTestRunner.class)
public class ViewabilityTrackerTest {
    @Test
    public void viewableAfterTheDurationOnScreenOnce() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        View ad = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(ad, new FrameLayout.LayoutParams(DisplayUtils.INSTANCE.dpToPx(activity, 320), DisplayUtils.INSTANCE.dpToPx(activity, 100)));
        activity.setContentView(root);
        // Visibility and window focus are both set here, and the idle lets layout run before
        // tracking starts.
        controller.visible().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        // An AtomicInteger gives the Java lambda a counter it can change.
        AtomicInteger viewed = new AtomicInteger();
        ViewabilityTracker.Builder builder = new ViewabilityTracker.Builder(ad);
        builder.setViewableDuration(1000L);
        ViewabilityTracker tracker = builder.onViewable(() -> {
            viewed.incrementAndGet();
            // onViewable takes a Kotlin function returning Unit, so the Java lambda has to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        }).build();
        tracker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 600 ms is short of the 1000 ms duration.
        assertEquals(0, viewed.get());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3600 ms in all the callback has run once, not once per elapsed duration.
        assertEquals(1, viewed.get());
    }
}
