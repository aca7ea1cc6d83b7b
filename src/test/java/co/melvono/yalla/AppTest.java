package co.melvono.yalla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app tests: the app started as Android starts it, on the sample data of stubs/data,
 * with every stand-in back at that data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    private final String stubsData = System.getProperty("stubs.data");

    @After
    public void backToTheSampleData() {
        System.setProperty("stubs.data", stubsData);
    }

    @Before
    public void resetStandIns() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        OneSignal.reset();
        FirebaseAnalytics.reset();
    }

    protected MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The next start is on another device of the same database, signed in as this auth.json says (signed out for null). */
    protected static void device(String authJson) throws IOException {
        FirebaseDatabase.getInstance();
        File device = Files.createTempDirectory("device").toFile();
        if (authJson != null) {
            Files.write(new File(device, "auth.json").toPath(), authJson.getBytes());
        }
        System.setProperty("stubs.data", device.getPath());
        FirebaseAuth.reset();
    }

    /** Runs what the app posted, frames and animations included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T shown() {
        return (T) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger lifted from this view. */
    protected static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Taps this item of the bottom navigation: 0 matches, 1 bets, 2 friends, 3 profile. */
    protected void navigate(int item) {
        click(((BottomNavigationViewEx) view(R.id.navigation)).getBottomNavigationItemView(item));
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** The row at this position of the list with this id, scrolled into view. */
    protected View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected int rows(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The value stored at this path of the database, read as the app reads it. */
    protected static Object value(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** A fixture not yet played, between these teams of the sample data. */
    protected static Map<String, Object> fixture(long home, long away, long kickOff) {
        Map<String, Object> fixture = new HashMap<>();
        fixture.put("localteam_id", home);
        fixture.put("visitorteam_id", away);
        fixture.put("time", new HashMap<>(Map.of("status", "NS", "starting_at", Map.of("timestamp", kickOff))));
        return fixture;
    }

    protected static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The pushes posted so far, as "player ids: text". */
    protected static List<String> pushes() {
        List<String> pushes = new ArrayList<>();
        for (JSONObject push : OneSignal.postedNotifications()) {
            pushes.add(push.optJSONArray("include_player_ids").toString() + ": " + push.optJSONObject("contents").optString("en"));
        }
        return pushes;
    }
}
