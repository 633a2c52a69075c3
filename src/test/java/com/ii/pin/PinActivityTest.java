/*
 * Drives the phone activity through Robolectric and checks what the user sees and what is kept:
 * the pin button's enabled state, toasts, the show button's visibility, the map intent and the pin
 * preferences. Each test builds the activity and then calls host.settle, which runs posted
 * main-looper work and hands each service the app starts its intent, in turn, until nothing is
 * pending. A location is placed beforehand with Host.fix as the GPS last known location. The
 * helpers open, pin, showIt and preferences keep this order in one place.
 */
package com.ii.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone app's jobs, from PinActivity through LocationService, LocationPublisher and the Play
 * services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own Host, and service
     * controllers and start ids do not carry over.
     */
    private final Host host = new Host();

    @Test
    public void opensWithActionBarPinEnabledOnceConnectedAndShowItHidden() throws Exception {
        // Only create() has run and nothing is settled yet, so no posted main-looper work has run
        // and the pin button is expected to be disabled.
        ActivityController<PinActivity> controller = Robolectric.buildActivity(PinActivity.class).create();
        PinActivity activity = controller.get();
        assertFalse(activity.findViewById(R.id.pinIt).isEnabled());

        // Finish the lifecycle, then settle so posted work and started services run; only after
        // this is the button expected to be enabled.
        controller.start().postCreate(null).resume().visible();
        host.settle();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.pinIt).isEnabled());
        // No pin is stored yet, so the show button must be INVISIBLE; GONE would fail this check.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showIt).getVisibility());
    }

    @Test
    public void pinPublishesTheFixAndASecondPinReplacesIt() throws Exception {
        PinActivity activity = open();
        pin(activity, 51.5, -0.12);

        assertEquals(activity.getString(R.string.message_pinned), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showIt).getVisibility());
        // The coordinates are stored as the raw bits of a double in a long, so they are read back
        // with Double.longBitsToDouble; a delta of 0 demands that 51.5 comes back bit for bit.
        assertEquals(51.5, Double.longBitsToDouble(preferences().getLong("location.lat", 0)), 0);
        assertEquals(-0.12, Double.longBitsToDouble(preferences().getLong("location.lng", 0)), 0);

        pin(activity, 48.8566, 2.3522);

        // One toast per pin, so the second pin was not refused.
        assertEquals(2, ShadowToast.shownToastCount());
        // The map link now holds the second fix with six decimals (48.8566 becomes 48.856600), so
        // it replaced the first.
        assertTrue(showIt(activity).getData().toString().startsWith("geo:48.856600,2.352200?q="));
    }

    @Test
    public void pinWithoutAFixPublishesNothing() throws Exception {
        PinActivity activity = open();
        // There is no Host.fix in this test, so no last known location is set when the button is
        // clicked.
        activity.findViewById(R.id.pinIt).performClick();
        host.settle();

        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showIt).getVisibility());
        assertFalse(preferences().contains("/location/data"));
    }

    @Test
    public void showItOpensTheMapAtThePin() throws Exception {
        PinActivity activity = open();
        pin(activity, 51.5, -0.12);

        Intent intent = showIt(activity);

        // The label appears URI-encoded inside the q parameter.
        String label = Uri.encode(activity.getString(R.string.pin));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected form is geo:LAT,LNG?q=LAT%2CLNG(label), with six decimals per number and
        // the comma inside q encoded; 51.5 and -0.12 become 51.500000 and -0.120000.
        assertEquals("geo:51.500000,-0.120000?q=51.500000%2C-0.120000(" + label + ")", intent.getData().toString());
        // The flags are masked so only the new-task flag is checked, and other flags may also be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void reopenedAppRestoresTheStoredPin() throws Exception {
        // setup() takes the first activity to resumed; tearing it down means the next open must
        // rebuild the pin from what was kept.
        ActivityController<PinActivity> first = Robolectric.buildActivity(PinActivity.class).setup();
        pin(first.get(), 51.5, -0.12);
        first.pause().stop().destroy();

        PinActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.showIt).getVisibility());
        assertTrue(showIt(activity).getData().toString().startsWith("geo:51.500000,-0.120000?q="));
    }

    @Test
    public void restartWithANullIntentReportsNothing() throws Exception {
        // A fix exists and the service has run once, so any silence afterwards comes from the null
        // intents and not from a missing location.
        Host.fix(51.5, -0.12);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        host.settle();

        // A null intent is what Android passes when it restarts a sticky service; both services
        // get one with start id 1.
        service.onStartCommand(null, 0, 1);
        Robolectric.buildService(LocationPublisher.class).create().get().onStartCommand(null, 0, 1);
        host.settle();

        // Neither null start led to another service being started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(preferences().contains("/location/data"));
    }

    /**
     * setup() runs create, start, resume and visible; settle then runs the posted work and started
     * services so that the activity reaches the state the first test checks.
     */
    private PinActivity open() throws Exception {
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        host.settle();
        return activity;
    }

    /**
     * The fix is placed before the click, and settle afterwards lets the started services and the
     * toast finish before any assertion.
     */
    private void pin(PinActivity activity, double latitude, double longitude) throws Exception {
        Host.fix(latitude, longitude);
        activity.findViewById(R.id.pinIt).performClick();
        host.settle();
    }

    /**
     * Robolectric's queue of started activities is consumed one per call, and the result is null
     * if the click started none.
     */
    private static Intent showIt(PinActivity activity) {
        activity.findViewById(R.id.showIt).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pin_preferences", Context.MODE_PRIVATE);
    }
}
