package com.vallalix.unitimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnnouncementsTest extends AppTestCase {

    static long insert(String title, String date, String content) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("date", date);
        row.put("content", content);
        return db.insert("announcements", null, row);
    }

    RecyclerView cards() {
        return screen().getView().findViewById(R.id.cardList);
    }

    String cardText(int position, int id) {
        return ((TextView) cards().getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void alarmServiceMarksUpdateSoTheFirstVisitFetchesTheFeed() throws Exception {
        start(new Intent());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(FragmentAnnouncements.NEED_UPDATE_FLAG, false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + AlarmService.INTERVAL - 60000);
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        menu(ANNOUNCEMENTS);
        waitFor(() -> cards().getAdapter() != null && cards().getAdapter().getItemCount() == 3);
        idle();
        assertEquals("Ημερίδα πρακτικής άσκησης", cardText(0, R.id.title));
        assertEquals("10/12/2026", cardText(0, R.id.date));
        assertEquals("20/11/2026", cardText(2, R.id.date));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(FragmentAnnouncements.NEED_UPDATE_FLAG, true));
        assertEquals(3, new DBHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM announcements", null).getCount());
    }

    @Test
    public void listFromTheTableOpensACardRefreshesAndGoesHomeOnBack() throws Exception {
        insert("Παλιά ανακοίνωση", "01/10/2026", "<p>Κείμενο <b>παλιάς</b> ανακοίνωσης</p>");
        insert("Δεύτερη ανακοίνωση", "02/10/2026", "<p>Δεύτερο κείμενο</p>");
        start(new Intent());
        menu(ANNOUNCEMENTS);
        assertEquals(2, cards().getAdapter().getItemCount());
        assertEquals("Δεύτερη ανακοίνωση", cardText(1, R.id.title));

        cards().getChildAt(1).performClick();
        idle();
        assertTrue(screen() instanceof FragmentTitles);
        assertEquals("Δεύτερη ανακοίνωση", ((TextView) screen().getView().findViewById(R.id.title)).getText().toString());
        assertEquals("Δεύτερο κείμενο", ((TextView) screen().getView().findViewById(R.id.content)).getText().toString().trim());

        menu(ANNOUNCEMENTS);
        pull(screen().getView().findViewById(R.id.swipe_container));
        waitFor(() -> cards().getAdapter().getItemCount() == 3);
        assertEquals(3, new DBHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM announcements", null).getCount());

        screen().getView().requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(screen() instanceof FragmentMain);
    }

    @Test
    public void offlineWithAnEmptyTableShowsTheToast() {
        start(new Intent());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(FragmentAnnouncements.NEED_UPDATE_FLAG, true).commit();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(ANNOUNCEMENTS);
        assertEquals("Απαιτείται σύνδεση στο ίντερνετ", ShadowToast.getTextOfLatestToast());
        assertNull(cards().getAdapter());
    }

    @Test
    public void intentOpensTheListOrOneAnnouncement() {
        insert("Πρώτη", "01/10/2026", "<p>Ένα</p>");
        long id = insert("Δεύτερη", "02/10/2026", "<p>Δύο</p>");
        start(new Intent().putExtra("action", "announcements"));
        assertTrue(screen() instanceof FragmentAnnouncements);

        start(new Intent().putExtra("action", "announcements").putExtra("item", String.valueOf(id)));
        assertTrue(screen() instanceof FragmentTitles);
        assertEquals("Δεύτερη", ((TextView) screen().getView().findViewById(R.id.title)).getText().toString());
        assertEquals("Δύο", ((TextView) screen().getView().findViewById(R.id.content)).getText().toString().trim());

        // Rotated, it keeps the announcement and the one step back to the home screen.
        recreate();
        assertTrue(screen() instanceof FragmentTitles);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Waits for the feed's task to end: it closes its progress dialog. */
    static void fetched() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        idle();
    }

    @Test
    public void aFailedFetchKeepsTheTableAndAnItemWithoutDescriptionKeepsItsPlace() throws Exception {
        // A row that the stand-in can't read makes it answer 500: the fetch fails.
        insert("Παλιά ανακοίνωση", "01/10/2026", "<p>Κείμενο</p>");
        write("feed/announcements.tsv", "χθες\tΣπασμένη\t<p>-</p>");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(FragmentAnnouncements.NEED_UPDATE_FLAG, true).commit();
        start(new Intent());
        menu(ANNOUNCEMENTS);
        fetched();
        assertEquals(1, new DBHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM announcements", null).getCount());

        write("feed/announcements.tsv",
                "2026-12-10T09:30:00+02:00\tΧωρίς κείμενο\t",
                "2026-12-01T12:00:00+02:00\tΜε κείμενο\t<p>Το κείμενο</p>");
        pull(screen().getView().findViewById(R.id.swipe_container));
        fetched();
        assertEquals(2, cards().getAdapter().getItemCount());
        assertEquals("Με κείμενο", cardText(1, R.id.title));
        assertEquals("01/12/2026", cardText(1, R.id.date));
        cards().getChildAt(1).performClick();
        idle();
        assertEquals("Το κείμενο", ((TextView) screen().getView().findViewById(R.id.content)).getText().toString().trim());
    }

    @Test
    public void widgetListsTheCachedAnnouncementsAndItsTapOpensThem() {
        insert("Πρώτη", "01/10/2026", "<p>Ένα</p>");
        insert("Δεύτερη", "02/10/2026", "<p>Δύο</p>");
        Context context = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidgets(StackWidgetProvider.class, R.layout.widget_anakoinwseis, 1)[0];

        Intent serviceIntent = new Intent(context, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(StackWidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        factory.onCreate();
        assertEquals(2, factory.getCount());
        View item = factory.getViewAt(1).apply(context, new FrameLayout(context));
        assertEquals("Δεύτερη", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("02/10/2026", ((TextView) item.findViewById(R.id.date)).getText().toString());

        PendingIntent template = PendingIntent.getActivity(context, widgetId, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(template);
        start(shadowOf(template).getSavedIntent());
        assertTrue(screen() instanceof FragmentAnnouncements);
        assertEquals(2, cards().getAdapter().getItemCount());
    }
}
