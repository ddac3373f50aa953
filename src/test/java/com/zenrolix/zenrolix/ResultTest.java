/*
 * Robolectric tests of ResultActivity covering the result table and weak-topic text, the share and
 * next-topic intents, and the once-a-day rating prompt. setUp registers a student in
 * SharedPrefManager. open writes a three-answer test into DbHelper and launches the activity with
 * the extras a finished quiz would pass. ShadowDialog's list of shown dialogs grows across every
 * open within a test, so dialog counts are cumulative.
 */
package com.zenrolix.zenrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private Context ctx;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        ctx = RuntimeEnvironment.getApplication();
        prefs = SharedPrefManager.getInstance(ctx);
        prefs.registerUser("Anita", "9000000202", "ZXRESULT1", "Kochi", "Kerala");
    }

    /** Results of a test with two right and one wrong answer, 4 attempted as the quiz reports it. */
    private ResultActivity open(HashMap<String, String> weakTopics) {
        DbHelper db = new DbHelper(ctx);
        // The returned row id becomes the QID extra, which ties the activity to these three
        // answers. TID 101 names the topic.
        int testid = db.insertTestStart(101);
        db.updateTestAnswer(testid, 1001, 1);
        db.updateTestAnswer(testid, 1002, 0);
        db.updateTestAnswer(testid, 1003, 1);
        Intent intent = new Intent(ctx, ResultActivity.class).putExtra("TID", "101")
                .putExtra("QID", String.valueOf(testid)).putExtra("Score", "2").putExtra("Duration", "7")
                .putExtra("Attempted", "4").putExtra("Topic", "Cell Biology").putExtra("Name", "Biology")
                .putExtra("PARENT", "11");
        // Left out when null, so one test covers a result with no weak topics.
        if (weakTopics != null) {
            intent.putExtra("WeakTopics", weakTopics);
        }
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String text(ResultActivity r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click so the work the button posts runs before the test
     * checks it.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTableSharesAndGoesToTheNextTopic() {
        ResultActivity result = open(null);
        TableLayout table = result.findViewById(R.id.table_result);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                rows.add(((TextView) row.getChildAt(0)).getText() + "" + ((TextView) row.getChildAt(1)).getText());
            }
        }
        // Score comes from the extras: 2 of Attempted 4. Correct and Wrong are counted from the
        // three stored answers (2 and 1) but are still shown over the attempted 4.
        assertEquals(Arrays.asList("Score    :2/4", "Correct  :2/4", "Wrong    :1/4", "Duration :7 m"), rows);
        assertEquals("", text(result, R.id.text_weak_topics));
        // Opening the result records the time of the last test.
        assertTrue(prefs.getLastTestTime() != 0);

        result.findViewById(R.id.button_share_results).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The shared score uses the stored answers as its denominator: 2 correct of 3 answered
        // gives 2/3, not the 2/4 shown in the table.
        assertEquals("Anita Scored 2/3 In Cell Biology Test on ZenroLix App.\nhttps://play.google.com/store/apps/details?id="
                        + ctx.getPackageName() + "\n",
                shadowOf(result).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        result.findViewById(R.id.button_next_topic).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("PARENT"));
        assertEquals("Biology", next.getStringExtra("Name"));
    }

    @Test
    public void showsWeakTopicsFromTheExtra() {
        HashMap<String, String> weak = new HashMap<>();
        weak.put("Optics", "2");
        weak.put("Waves", "7");
        String shown = text(open(weak), R.id.text_weak_topics);
        assertTrue(shown.contains("Weak Topics"));
        // Waves, with 7 wrong, is shown as more than 4 and must come before Optics, which is shown
        // with its count of 2.
        int waves = shown.indexOf("Waves >4 Wrong");
        assertTrue(waves >= 0 && waves < shown.indexOf("Optics- 2 Wrong"));
    }

    @Test
    public void asksForRatingAbove100PointsOnceADayUntilRated() {
        // Points are written straight into the NLSP file as a string. At exactly 100 no prompt
        // appears, so the threshold is strictly above 100.
        ctx.getSharedPreferences("NLSP", 0).edit().putString(SharedPrefManager.KEY_POINTS, "100").commit();
        open(null);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        ctx.getSharedPreferences("NLSP", 0).edit().putString(SharedPrefManager.KEY_POINTS, "150").commit();
        open(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // After declining, reopening keeps the count at one, since the prompt was already shown
        // today.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        open(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Resetting the last review day makes the prompt due again.
        prefs.saveLastDayReview(0);
        ResultActivity result = open(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Accepting opens a view intent and marks the review as asked. After that, even a reset
        // day brings no further prompt.
        assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());
        assertTrue(prefs.askedReview());
        prefs.saveLastDayReview(0);
        open(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
