/*
 * Drives the watch activity and the services behind it through Robolectric, checking the inflated
 * layout, the pin button, toasts, the pin kept on the phone side and the nodes broadcast as able
 * to give a location. Pairing is set with Wearable.setPaired before or during a test, and
 * host.settle then runs posted main-looper work and each started service until nothing is pending,
 * so a click on the watch reaches the phone side and its answer returns within one call.
 * listenForLocationNodes records each local CAPABILITY_UPDATE broadcast into locationNodes.
 */
package com.ii.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WatchViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.ii.pin.common.Constants;
import com.ii.pin.common.GoogleApiClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The watch app's jobs, from PinWearActivity through the node finder, the listener services and
 * the phone side's services, with the Play services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinWearActivityTest {
    /**
     * This node is nearby and carries the location capability, so it can be chosen as the phone.
     */
    private static final Node PHONE = new Node("phone", true, Constants.LOCATION_CAPABILITY);

    private final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The list is filled in arrival order with each broadcast's node id, and null where a
     * broadcast names none.
     */
    private final List<String> locationNodes = new ArrayList<>();

    @Test
    public void opensTheRectLayoutWithPinEnabledOnceConnectedAndKeepsThePairedPhone() throws Exception {
        // Pairing is settled before the receiver is registered, so only broadcasts that follow
        // from the activity are recorded.
        Wearable.setPaired(context, PHONE, true);
        host.settle();
        listenForLocationNodes();
        ActivityController<PinWearActivity> controller = Robolectric.buildActivity(PinWearActivity.class).create();
        WatchViewStub stub = controller.get().findViewById(R.id.watch_view_stub);
        // The screen is not round by default, so the rect layout, whose root is a LinearLayout, is
        // the one inflated.
        assertTrue(stub.getChildAt(0) instanceof LinearLayout);
        assertFalse(controller.get().findViewById(R.id.pinIt).isEnabled());

        controller.start().resume().visible();
        host.settle();

        assertTrue(controller.get().findViewById(R.id.pinIt).isEnabled());
        // Exactly one broadcast was received, and it names the paired phone.
        assertEquals(Collections.singletonList("phone"), locationNodes);
    }

    @Test
    @Config(qualifiers = "round")
    public void opensTheRoundLayoutOnARoundScreen() throws Exception {
        PinWearActivity activity = open();

        WatchViewStub stub = activity.findViewById(R.id.watch_view_stub);
        assertTrue(stub.getChildAt(0) instanceof FrameLayout);
        assertTrue(activity.findViewById(R.id.pinIt).isEnabled());
    }

    @Test
    public void pinFromTheWatchPinsOnThePhone() throws Exception {
        // Pairing and the fix come before open, so the phone is already known when the watch
        // connects.
        Wearable.setPaired(context, PHONE, true);
        Host.fix(51.5, -0.12);
        PinWearActivity activity = open();

        activity.findViewById(R.id.pinIt).performClick();
        host.settle();

        // The toast on the watch and the latitude kept on the phone side both show that the pin
        // went there and back within one settle.
        assertEquals(activity.getString(R.string.message_pinned), ShadowToast.getTextOfLatestToast());
        assertEquals(51.5, Double.longBitsToDouble(context.getSharedPreferences(Constants.PIN_PREFERENCES, 0)
                .getLong(Constants.LOCATION_LAT, 0)), 0);
    }

    @Test
    public void pinWithNoPhoneOrAGonePhoneTellsWhy() throws Exception {
        // With no node paired at all, the click ends in the not-connected toast.
        PinWearActivity activity = open();
        activity.findViewById(R.id.pinIt).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.message_phone_not_connected), ShadowToast.getTextOfLatestToast());

        // This node is nearby but lacks the location capability.
        Node plain = new Node("plain", true);
        Wearable.setPaired(context, plain, true);
        activity = open();
        // The node is unpaired after the activity opened, and the click then ends in the
        // not-delivered toast rather than the not-connected one.
        Wearable.setPaired(context, plain, false);
        activity.findViewById(R.id.pinIt).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.message_not_delivered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMessagePathsStartNothing() throws Exception {
        Wearable.setPaired(context, PHONE, true);
        Host.fix(51.5, -0.12);
        // The client is built directly and sends a one-byte message to the phone on a path other
        // than the pin path.
        GoogleApiClient client = GoogleApiClientFactory.create(context, Collections.singletonList(Wearable.API));

        Wearable.MessageApi.sendMessage(client, "phone", "/other", new byte[1]);
        host.settle();

        // Nothing is stored even though a fix and a paired phone exist, so the other path started
        // no pin.
        assertFalse(context.getSharedPreferences(Constants.PIN_PREFERENCES, 0).contains(Constants.LOCATION_DATA));
    }

    @Test
    public void capabilityChangesReachAnOpenWatch() throws Exception {
        // The activity opens with no phone; the pairing changes while it is open, and a settle
        // after each change delivers the capability update before the click.
        PinWearActivity activity = open();
        Host.fix(51.5, -0.12);

        Wearable.setPaired(context, PHONE, true);
        host.settle();
        activity.findViewById(R.id.pinIt).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.message_pinned), ShadowToast.getTextOfLatestToast());

        // Unpairing the phone returns the open watch to the not-connected answer.
        Wearable.setPaired(context, PHONE, false);
        host.settle();
        activity.findViewById(R.id.pinIt).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.message_phone_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBestNodeIsANearbyOneElseTheLastElseNone() throws Exception {
        listenForLocationNodes();
        LocationCapableNodeBroadcaster broadcaster = new LocationCapableNodeBroadcaster(context);

        // Three lists in order: a nearby node is chosen over an earlier one that is not (b over
        // a); with none nearby the last of the list is taken (c); an empty list gives null.
        broadcaster.broadcast(Arrays.asList(new Node("a", false), new Node("b", true), new Node("c", true)));
        broadcaster.broadcast(Arrays.asList(new Node("a", false), new Node("c", false)));
        broadcaster.broadcast(Collections.<Node>emptyList());
        host.settle();

        assertEquals(Arrays.asList("b", "c", null), locationNodes);
    }

    private PinWearActivity open() throws Exception {
        PinWearActivity activity = Robolectric.buildActivity(PinWearActivity.class).setup().get();
        host.settle();
        return activity;
    }

    /**
     * The receiver is registered with the application's LocalBroadcastManager for
     * CAPABILITY_UPDATE and stays registered until the test ends.
     */
    private void listenForLocationNodes() {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An absent or null extra is recorded as null, which is how the empty list shows
                // up.
                locationNodes.add(intent.getStringExtra(Constants.LOCATION_CAPABLE_NODE));
            }
        }, new IntentFilter(Constants.CAPABILITY_UPDATE));
    }
}
