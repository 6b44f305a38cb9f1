package com.melsano.cell.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdsTestHook;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.activities.SplashActivity;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.server.ApiServer;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import dbmodel.User;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's start as its host gives it, and what the tests share. launch() does the host's part
 * (the server replacement runs, the manifest's providers are made, the process starts anew) and
 * launches SplashActivity; start() follows it to the screen it opens; the sign-ins go on from
 * there. As a rule, it stops the server and the ads' test fills after each test.
 */
public final class AppStart extends ExternalResource {

    /** The screens this run of the app opened. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The server in its place while it fails (serverFails). */
    private static HttpServer failingServer;

    @Override
    protected void after() {
        ApiServer.stop();
        if (failingServer != null) failingServer.stop(0);
        failingServer = null;
        AdsTestHook.reset();
        screens.clear();
    }

    /** SplashActivity, launched as Android launches the app in a new process. */
    public static SplashActivity launch() {
        // the app's earlier run ends with its process, and what it was opening with it
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        screens.clear();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        try {
            ApiServer.start();
            // Robolectric runs all tests in one process: the process lifecycle counts start anew
            Object process = ProcessLifecycleOwner.get();
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                Field field = process.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(process, name.endsWith("Counter") ? (Object) 0 : (Object) true);
            }
            // and leaves the manifest's providers to its simulator: they are made as Android makes them
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return open(SplashActivity.class, null);
    }

    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    /** The lifecycle of a screen this run opened, as its host drives it. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> host(A screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) return (ActivityController<A>) controller;
        }
        throw new AssertionError("not opened by this run: " + screen);
    }

    /** The host destroys a screen, as Android does once a finished screen is gone or the system ends it. */
    public static void close(Activity screen) {
        host(screen).pause().stop().destroy();
    }

    /** The app's start: the screen SplashActivity opens. */
    public static Activity start() {
        return follow(launch());
    }

    /** The screen the activity opened (the sign-in screens it opened for a result are passed over), started. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        Intent next = await(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            return started == null || started.getComponent() != null ? started : null;
        });
        try {
            A activity = (A) open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the Login screen: the user signs in with Google as this account; the screen it opens. */
    public static <A extends Activity> A signInWithGoogle(Activity login, int button, String id, String email, String name) {
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(login).getNextStartedActivityForResult());
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.intent.getAction());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("email", email).putExtra("displayName", name));
        return follow(login);
    }

    /** The app's start, then a parent's Google sign-in: the map screen. */
    public static MainActivity signInParent() {
        return signInWithGoogle(start(), R.id.linearLoginGoogle, "g-parent", "parent@mail.test", "Parent");
    }

    /** The app's start, a parent registering from another device, then the child's sign-in with its code: the map screen. */
    public static MainActivity signInChild(String name) {
        return signInWithGoogle(inviteScreen(name), R.id.relativeLoginGoogle, "g-" + name, name + "@mail.test", name);
    }

    /** The app's start, a parent registering from another device, then the child's code entered: the invitation screen. */
    public static Activity inviteScreen(String name) {
        Activity login = start();
        HashMap<String, String> parent = new HashMap<>();
        parent.put("userFirebaseId", "fb-parent-of-" + name);
        parent.put("userName", "Parent");
        parent.put("userType", "1");
        String code = ask((Callback<UserDataAll> cb) -> FamilyLocatorApplication.apiService.login("", parent, cb))
                .getUserData().getUserRefCode();
        ((EditText) login.findViewById(R.id.editTextInviteCoe)).setText(code);
        login.findViewById(R.id.linerInviteLogin).performClick();
        return follow(login);
    }

    /** A child joins the signed-in parent's family from its own device, as InviteLoginActivity does; its user id. */
    public static String joinChild(String name) {
        User parent = new DatabaseHelper().findUser();
        HashMap<String, String> child = new HashMap<>();
        child.put("userFirebaseId", "fb-" + name);
        child.put("userName", name);
        child.put("userType", "2");
        child.put("invitationCode", parent.userRefCode);
        String id = ask((Callback<UserDataAll> cb) -> FamilyLocatorApplication.apiService.login("", child, cb))
                .getUserData().getUserID();
        FirebaseDatabase.getInstance().getReference("users").child(parent.appUID).child("m").child(id).setValue(10);
        idle();
        return id;
    }

    /**
     * From now on the server is reached but fails: it answers every request with this HTTP status
     * and no body. Its answers wait, as the server replacement's do, while a test holds them.
     */
    public static void serverFails(int status) {
        ApiServer.stop();
        try {
            failingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ApiServer.PORT), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        failingServer.createContext("/", exchange -> {
            synchronized (ApiServer.class) {
                exchange.sendResponseHeaders(status, -1);
            }
            exchange.close();
        });
        failingServer.start();
    }

    /** The steps run while the server holds its answers (a slow server); then the answers arrive and the app takes them. */
    public static void whileAnswersWait(Runnable steps) {
        synchronized (ApiServer.class) {
            steps.run();
        }
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's tasks one at a time until the condition holds; unlike idle() it returns while an animation runs. */
    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The text of the snackbar the screen shows, once a former one has slid out; null when none shows. */
    public static String snackbar(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView shown = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return shown == null ? null : shown.getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, its clock going on by small steps, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Lets the main looper run, its clock going on by small steps, until there is an answer. */
    public static <T> T await(Supplier<T> answer) {
        T value;
        for (int i = 0; (value = answer.get()) == null; i++) {
            assertTrue("timed out", i < 1000);
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value;
    }

    /** The body of the server's answer to a request made beside the app, as another device makes it. */
    public static <T> T ask(Consumer<Callback<T>> request) {
        AtomicReference<Response<T>> response = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> answer) {
                response.set(answer);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        return await(response::get).body();
    }

    /** One read of a Realtime Database value, as a listener for a single value event gets it. */
    public static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value.get();
    }
}
