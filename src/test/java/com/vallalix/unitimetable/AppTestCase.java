package com.vallalix.unitimetable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServers;

/** Runs the app as MainActivity joins it, with the stand-in servers up on the test's own data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final int LINKS = 0, MAP = 1, ANNOUNCEMENTS = 2, SECRETARIAT = 3, EXAMS = 4, TIMETABLE = 5, UNITS = 6, HOME = 7;

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServers() throws Exception {
        // The test's own files first, the shipped data after them.
        System.setProperty("stubs.data", data.getRoot() + File.pathSeparator + new File("stubs/data").getAbsolutePath());
        StubServers.start();
        getUserData.token = null;
        MainActivity.sessionID = null;
    }

    void write(String name, String... lines) throws Exception {
        File file = new File(data.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Builds the activity again from its saved state, as a rotation does. */
    void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (System.nanoTime() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Opens the floating menu and taps its button at index. */
    void menu(int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (View view : children(content)) {
            if (view instanceof FloatingActionButton) view.performClick();
        }
        idle();
        List<View> buttons = new ArrayList<>();
        for (View view : children(content)) {
            if (view instanceof SubActionButton) buttons.add(view);
        }
        buttons.get(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    static List<View> children(ViewGroup group) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
        return views;
    }

    /** Pulls to refresh: SwipeRefreshLayout hands the gesture to its listener. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
