package com.priderix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnozo.ecloud.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import standin.oa.OaServer;

/**
 * The host's part that Robolectric leaves to the test: the stand-in servers, and the app's own
 * IM service, created and handed to the connections that bind it, as Android would.
 */
public final class AppHost {

    private static StandIns standIns;

    private AppHost() {
    }

    /** Starts the stand-in servers once for the whole run and points the HTTP proxy at them. */
    public static synchronized void startStandIns() throws IOException {
        if (standIns == null) {
            standIns = StandIns.startAll();
        }
    }

    /**
     * Routes the OA hosts to a fresh OA stand-in, as after a server restart: the tokens handed out
     * so far are unknown to it.
     */
    public static synchronized void restartOaServer() {
        OaServer.install(standIns);
    }

    /**
     * Gives the device its identity, creates the IM service and connects every connection bound
     * to it, now and later.
     */
    public static CommunicationService bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        Intent intent = new Intent(app, CommunicationService.class);
        IBinder binder = service.onBind(intent);
        ComponentName name = new ComponentName(app, CommunicationService.class);
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindService(name, binder);
        for (ServiceConnection connection : shadow.getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        return service;
    }

    /**
     * Runs the service's onStartCommand for each startService call the app has made so far, as
     * Android would.
     */
    public static void deliverStarts(CommunicationService service) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent started = shadow.getNextStartedService(); started != null; started = shadow.getNextStartedService()) {
            service.onStartCommand(started, 0, 1);
        }
    }

    /** The texts that the shown views of a view tree hold, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
