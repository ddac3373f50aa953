/*
 * Robolectric tests that drive RegisterActivity through its signup form and check where it goes
 * next, what the server received, and what ended up in SharedPrefManager and DbHelper. Before each
 * test, AppTestSupport.start returns the server object, whose received method lists the parameter
 * maps sent to an endpoint. Tests seed server data with post and build a fresh activity per
 * scenario with fill. After clicking signup they wait with waitFor, because registration and the
 * later question and school-name loads finish asynchronously.
 */
package com.zenrolix.zenrolix;

import static com.zenrolix.zenrolix.AppTestSupport.post;
import static com.zenrolix.zenrolix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Kept from setUp so tests can read back the requests that register.php received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.start();
    }

    /**
     * Each call builds a new activity through setup(), which runs the create, start and resume
     * steps before the fields are filled. Tests that compare the latest toast rely on getting a
     * fresh form every time.
     */
    private RegisterActivity fill(String name, String mobile, String city, String state, boolean agree) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.signup_input_name)).setText(name);
        ((EditText) activity.findViewById(R.id.signup_input_mobile)).setText(mobile);
        Spinner states = activity.findViewById(R.id.statelist);
        // The state is picked by its position in Util.states, so every string passed in must match
        // an entry there exactly. This includes the prompt 'Select Your State'.
        states.setSelection(Arrays.asList(Util.states).indexOf(state));
        ((EditText) activity.findViewById(R.id.signup_input_city)).setText(city);
        ((CheckBox) activity.findViewById(R.id.agreeDetails)).setChecked(agree);
        return activity;
    }

    @Test
    public void registersNewStudentAndOpensHome() throws Exception {
        RegisterActivity activity = fill("Anita Rao", "9876500001", "Kochi", "Kerala", true);
        // The privacy link opens a view intent. getNextStartedActivity takes that intent off the
        // queue, so the later checks see only the intent started by signup.
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_signup).performClick();
        // The button is disabled as soon as the request starts, before any reply arrives.
        assertFalse(activity.findViewById(R.id.btn_signup).isEnabled());
        // peekNextStartedActivity leaves the intent queued, so the next assertion can still take
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPrefManager prefs = SharedPrefManager.getInstance(activity);
        // Filtering by mobile picks this student's request out of everything register.php has
        // received. get throws if no such request was sent.
        Map<String, String> sent = server.received("register.php").stream()
                .filter(p -> "9876500001".equals(p.get("mobile"))).findFirst().get();
        assertEquals("Kerala", sent.get("state"));
        assertEquals(prefs.getDeviceToken(), sent.get("token"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(Util.getFCMSubTopic()));
        assertEquals("9876500001", prefs.getMDN());
        assertEquals("Kochi", prefs.getCity());
        assertTrue(prefs.getStudentId().startsWith("ZX"));

        // Question loading starts after registration. Once the flag clears, opening the first
        // Biology topic must not show the loading toast, which shows that questions reached the
        // device.
        waitFor(() -> !prefs.isQueLoading());
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, new Intent(activity, TopicActivity.class)
                .putExtra("PARENT", "11").putExtra("Name", "Biology")).setup().get();
        ListView list = topics.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(ShadowToast.showedToast("Loading Questions... Please come back after few secs."));
    }

    @Test
    public void alreadyRegisteredRestoresAnsweredAndBookmarked() throws Exception {
        // Seeds an account for this mobile and, through sync.php, two answered question ids and
        // one bookmarked id, so signup takes the already-registered path.
        post("register.php", "name", "Ravi", "mobile", "9876500002");
        post("sync.php", "sid", "x", "mdn", "9876500002", "answered", "1001,1002", "bookmarked", "2001");
        RegisterActivity activity = fill("Ravi Kumar", "9876500002", "Pune", "Maharashtra", true);
        activity.findViewById(R.id.btn_signup).performClick();
        DbHelper db = new DbHelper(activity);
        // Restoring is asynchronous. The wait ends once the second answered id is stored, exactly
        // one question is saved (matching the single bookmark) and question loading has stopped.
        waitFor(() -> db.alreadyAnswered(1002) && db.getSavedQuestionCount() == 1
                && !SharedPrefManager.getInstance(activity).isQueLoading());

        assertEquals("Mobile Number Already Registered", ShadowToast.getTextOfLatestToast());
        // On this path no new student id is stored, so it stays empty.
        assertEquals("", SharedPrefManager.getInstance(activity).getStudentId());
        assertTrue(db.alreadyAnswered(1001));
        assertEquals("2001", db.getAllBookmarked());
    }

    @Test
    public void eachCheckStopsWithItsToast() throws Exception {
        // Columns are name, mobile, city, state, agree flag (y or n) and expected toast. The rows
        // probe a 5-digit and a 13-digit mobile, a 2-letter name, a 1-letter city, the unselected
        // state and an unticked box.
        String[][] cases = {
                {"Anita", "12345", "Kochi", "Kerala", "y", "Enter Valid Mobile Number"},
                {"Anita", "1234567890123", "Kochi", "Kerala", "y", "Enter Valid Mobile Number"},
                {"An", "9876500003", "Kochi", "Kerala", "y", "Enter Valid Name"},
                {"Anita", "9876500003", "K", "Kerala", "y", "Enter Valid City"},
                {"Anita", "9876500003", "Kochi", "Select Your State", "y",
                        "Selecting Your State Helps you to know NEET competition in your state. Select State to Proceed"},
                {"Anita", "9876500003", "Kochi", "Kerala", "n", "Verify Details and Check Agree Box"},
        };
        // Every case uses a new activity, so each toast comes from its own single click.
        for (String[] c : cases) {
            RegisterActivity activity = fill(c[0], c[1], c[2], c[3], c[4].equals("y"));
            activity.findViewById(R.id.btn_signup).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // Points the static server URL at port 9 on the local host, where the request fails.
        // Because the field is static, the change holds for the rest of this test.
        NetworkApi.base_srv_url = "http://127.0.0.1:9/";
        RegisterActivity offline = fill("Anita", "9876500003", "Kochi", "Kerala", true);
        offline.findViewById(R.id.btn_signup).performClick();
        // A failed request re-enables the button, so waiting for that marks the end of the
        // attempt.
        waitFor(() -> offline.findViewById(R.id.btn_signup).isEnabled());
        assertEquals("Error during registration", ShadowToast.getTextOfLatestToast());

        RegisterActivity activity = fill("Anita", "9876500003", "Kochi", "Kerala", true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity refuses before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enable Internet Connection & Try Again.", ShadowToast.getTextOfLatestToast());
        // Neither the unreachable-server attempt nor the no-network attempt reached the server
        // with this mobile.
        assertTrue(server.received("register.php").stream().noneMatch(p -> "9876500003".equals(p.get("mobile"))));
    }

    @Test
    public void tamilNaduOpensDistrictPicker() {
        // City starts empty, so only the picker can fill it.
        RegisterActivity activity = fill("Anita", "9876500004", "", "Tamil Nadu", true);
        // Idling the main looper runs the work posted by the state selection, which shows the
        // district dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog without picking anything writes Ariyalur into the city field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ariyalur", ((EditText) activity.findViewById(R.id.signup_input_city)).getText().toString());
    }

    @Test
    public void registeredStudentGoesStraightHome() throws Exception {
        post("register.php", "name", "Leela", "mobile", "9876500005");
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // A stored mobile number marks the device as registered, so the activity should skip the
        // form.
        prefs.saveMDN("9876500005");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The activity finishes itself during setup after starting MainActivity.
        assertTrue(activity.isFinishing());
        // Student data is fetched from the server by mobile, and the name seeded through
        // register.php arrives asynchronously.
        prefs.loadStudentData();
        waitFor(() -> "Leela".equals(prefs.getName()));
    }

    @Test
    public void storedAppIdAsksSchoolName() throws Exception {
        // Registers a school name for app id 501 on the server.
        post("customapp.php", "sid", "s", "appid", "501", "school", "Green Valley School", "link", "l");
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveAppID("501");
        Robolectric.buildActivity(RegisterActivity.class).setup();
        // Building the activity with a stored app id triggers the school-name request.
        waitFor(() -> prefs.getSchoolName().equals("Green Valley School"));

        // An app id with no school on the server must produce the error toast and leave the user
        // unregistered, so the stored mobile stays null.
        prefs.saveAppID("999");
        Robolectric.buildActivity(RegisterActivity.class).setup();
        waitFor(() -> "Error retrieving school name".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs.getMDN());
    }
}
