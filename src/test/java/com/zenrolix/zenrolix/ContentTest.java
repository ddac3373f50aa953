/*
 * Robolectric tests of the content screens against the local server. They cover a topic's video
 * list, whose chosen video opens an external player and posts one watch.php report on return, and
 * the memory card pager, which reveals a definition on double tap. They also cover push messages
 * that the notification list shows, with thumbnail clicks, reused rows, a cap of 25 and search.
 * setUp registers a student before each test, so every report carries sid ZX-C1, and push delivers
 * messages straight to the service.
 */
package com.zenrolix.zenrolix;

import static com.zenrolix.zenrolix.AppTestSupport.waitFor;
import static com.zenrolix.zenrolix.DbHelperTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

// App classes are not instrumented by default, so their System.currentTimeMillis() would read the
// real clock; instrumenting the ones that time taps and videos puts them on Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.zenrolix.zenrolix.VideoActivity", "com.zenrolix.zenrolix.TermFragment",
        "com.zenrolix.zenrolix.NotificationActivity", "com.zenrolix.zenrolix.adapter.NotificationListAdapter"})
public class ContentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // start() must come before getInstance so that the preferences object is rebuilt for this
        // test's application.
        server = AppTestSupport.start();
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
                .registerUser("Asha", "9876500101", "ZX-C1", "Kochi", "Kerala");
    }

    // Extras are name and value pairs; setup() drives the activity through create, start and
    // resume before it is returned.
    private <T extends Activity> ActivityController<T> open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Back from the player after 2 minutes: the one watch.php post it makes. */
    private Map<String, String> returnFromPlayer(ActivityController<?> c) throws Exception {
        // The same list reference is checked again after the looper runs, so the test relies on it
        // growing as reports arrive.
        List<Map<String, String>> watch = server.received("watch.php");
        int before = watch.size();
        // Advancing Robolectric's clock by 2 minutes, which the instrumented VideoActivity reads,
        // makes the reported duration 120 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Pausing and resuming acts like leaving for the player and coming back, which triggers
        // the report.
        c.pause().resume();
        waitFor(() -> watch.size() > before);
        // A second return, a 500 ms wait and a looper run give any further report time to arrive,
        // so the size check proves only one post was made.
        c.pause().resume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, watch.size());
        return watch.get(before);
    }

    // sid comes from setUp's registration, and duration is the 2-minute clock step in seconds.
    private void assertWatched(Map<String, String> p, String vid) {
        assertEquals("ZX-C1", p.get("sid"));
        assertEquals("120", p.get("duration"));
        assertEquals(vid, p.get("vid"));
    }

    private void assertPlays(Activity a, String vid) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next unread
        // start.
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        // The view intent carries the video id and a start offset of 0 seconds.
        assertEquals("https://www.youtube.com/watch?v=" + vid + "&t=0s", played.getDataString());
    }

    @Test
    public void videosOfTopicPlayAndReportWatchTimeOnce() throws Exception {
        ActivityController<VideoActivity> c = open(VideoActivity.class, "TID", "101", "Topic", "Cell Biology");
        ListView list = c.get().findViewById(R.id.listVideoView);
        // Three listed videos and three cached rows for catid 101 show that the list was fetched
        // and stored.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, rows("quiz_videos", "catid=101"));

        // Position 1 is the second video in the list.
        list.performItemClick(null, 1, 1);
        assertPlays(c.get(), "kL9mN1pQ3rS");
        assertWatched(returnFromPlayer(c), "kL9mN1pQ3rS");
    }

    @Test
    public void memorizeCardsRevealDefinitionOnDoubleTap() {
        MemoryActivity a = open(MemoryActivity.class, "PARENT", "11", "Name", "Biology",
                "Topic", "Cell Biology", "TID", "101").get();
        // Running the looper lets the pager's fragment transactions finish before their views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager_memory)).getAdapter().getCount());
        assertEquals(3, rows("terms", "catid=101"));
        View card = null;
        // The pager's fragments come in no fixed order, so the card is found by its term name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            View v = ((TermFragment) f).getFragmentView();
            if (text(v, R.id.term_name).equals("Mitochondrion")) {
                card = v;
            }
        }
        // The position label reads "category:index/total" for the chosen card.
        assertEquals("Organelle:1/3", text(card, R.id.text_mem_pos));
        View definition = card.findViewById(R.id.term_definition);
        assertEquals(View.GONE, definition.getVisibility());
        // Tap one, then 400 ms on the clock, then tap two is too slow to count as a double tap;
        // tap three follows tap two with no clock step, so that pair reveals the definition.
        tap(card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(card);
        assertEquals(View.GONE, definition.getVisibility());
        tap(card);
        assertEquals(View.VISIBLE, definition.getVisibility());
        assertEquals("Double-membrane organelle that makes ATP by aerobic respiration.", text(card, R.id.term_definition));
    }

    private static void tap(View v) {
        // Only ACTION_DOWN events are sent, at point (1, 1), with down and event time 0; the card
        // decides taps from these and the clock.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void push(String title, String message, String video) {
        // Map.of is immutable and rejects null, so the data is copied into a HashMap before the
        // optional video entry is added.
        Map<String, String> data = new java.util.HashMap<>(Map.of("title", title, "message", message));
        if (video != null) {
            data.put("video", video);
        }
        // A service is created for each message and onMessageReceived is called directly, as a
        // delivered push would be.
        Robolectric.buildService(PushMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The rows the notification list shows, as "title|body|thumbnail visibility". */
    private static List<String> shown(NotificationActivity a) {
        ListView list = a.findViewById(R.id.listNotificationView);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so reading one row
            // cannot change another.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.text_view_title_notification) + "|" + text(row, R.id.text_view_body_notification)
                    + "|" + row.findViewById(R.id.thumbnail_notification).getVisibility());
        }
        return rows;
    }

    @Test
    public void pushMessagesShowAndTheirVideoPlays() throws Exception {
        // The <b> markup is expected to appear as plain "NEET on May 5", so the body is rendered
        // as HTML; a message with a video gets a visible thumbnail, and one without gets GONE.
        push("Exam dates", "NEET on <b>May 5</b>", "aB3dE5fG7hJ");
        push("Results out", "Check your score", null);
        ActivityController<NotificationActivity> c = open(NotificationActivity.class);
        List<String> rows = shown(c.get());
        assertEquals(2, rows.size());
        assertTrue(rows.contains("Exam dates|NEET on May 5|" + View.VISIBLE));
        assertTrue(rows.contains("Results out|Check your score|" + View.GONE));

        ListView list = c.get().findViewById(R.id.listNotificationView);
        // The row order is not fixed, so the row is found by its text.
        int at = rows.indexOf("Exam dates|NEET on May 5|" + View.VISIBLE);
        // Clicking the thumbnail starts the player and the return report, as a video list item
        // does.
        list.getAdapter().getView(at, null, list).findViewById(R.id.thumbnail_notification).performClick();
        assertPlays(c.get(), "aB3dE5fG7hJ");
        assertWatched(returnFromPlayer(c), "aB3dE5fG7hJ");
    }

    @Test
    public void aRecycledRowShowsNoThumbnailOfItsEarlierNotification() throws Exception {
        // A loopback server on a free port returns the same stub JPEG for every path, so the first
        // download succeeds.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            byte[] jpg = Files.readAllBytes(Paths.get("stubs/storage/Logo501.jpg"));
            ex.sendResponseHeaders(200, jpg.length);
            ex.getResponseBody().write(jpg);
            ex.close();
        });
        images.start();
        try {
            push("With image", "a", "http://127.0.0.1:" + images.getAddress().getPort() + "/thumb.jpg");
            // Nothing is expected to listen on loopback port 9, so this download fails.
            push("Image gone", "b", "http://127.0.0.1:9/thumb.jpg");
            NotificationActivity a = open(NotificationActivity.class).get();
            ListView list = a.findViewById(R.id.listNotificationView);
            // Downloads run inline, so the first one's result waits on the main looper while its row is reused.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            List<String> rows = shown(a);
            // The first notification's row is built, queuing its image download, and is then
            // passed back as convertView for the second notification.
            View row = list.getAdapter().getView(rows.indexOf("With image|a|" + View.VISIBLE), null, list);
            list.getAdapter().getView(rows.indexOf("Image gone|b|" + View.VISIBLE), row, list);
            // Running the looper delivers the first download's result after the row has been
            // reused; it must not land there, and the second download failed, so no drawable is
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((ImageView) row.findViewById(R.id.thumbnail_notification)).getDrawable());
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void notificationsShowNewest25AndSearchFromThreeChars() throws Exception {
        push("Old notice", "Syllabus changed", null);
        // Sleeping more than a second stores the old notice measurably earlier than the 25 that
        // follow, so it sorts as the oldest of the 26.
        Thread.sleep(1100);
        for (int i = 1; i <= 25; i++) {
            push("Update " + i, i == 7 ? "Revise mitosis" : "Chapter " + i, null);
        }
        NotificationActivity a = open(NotificationActivity.class).get();
        // Only the newest 25 of the 26 stored notifications are listed.
        assertEquals(25, shown(a).size());
        assertFalse(shown(a).toString().contains("Old notice"));
        EditText search = a.findViewById(R.id.edit_search_notification);
        // A search of three characters or more covers every stored notification, including the one
        // beyond the 25, and matches titles as well as bodies.
        search.setText("Old");
        assertEquals(List.of("Old notice|Syllabus changed|" + View.GONE), shown(a));
        search.setText("mitosis");
        assertEquals(List.of("Update 7|Revise mitosis|" + View.GONE), shown(a));
        // Two characters do not filter, so the list returns to the newest 25.
        search.setText("Ol");
        assertEquals(25, shown(a).size());
    }
}
