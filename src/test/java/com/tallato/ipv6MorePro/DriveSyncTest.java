/*
 * Drives the monitor screen's Drive upload, download and revoke flows end to end under
 * Robolectric. Uploaded files land in the app's private "drive" directory, which the tests read
 * back both to check contents and to answer the file opener. runForResult plays Android's part for
 * each activity the screen starts for a result: it checks the activity's class, runs it until it
 * finishes, then hands its result back to the screen. A download requires an earlier upload, and a
 * revoke brings that requirement back.
 */
package com.tallato.ipv6MorePro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.tallato.ipv6lib.SameProcess;
import com.tallato.ipv6lib.TargetList;
import com.tallato.ipv6lib.ipv6App;
import com.tallato.ipv6lib.storageUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload, download and revoke of the target list on Drive, through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {

    private Application app;
    private HealthGridPopulatorPro screen;

    @Before
    public void setUp() throws Exception {
        // The two targets are installed before the screen is built, so the screen starts with
        // them.
        app = SameProcess.start();
        MonitorTest.targets(MonitorTest.target("a", "REACH://a.test", 3, ""), MonitorTest.target("b", "REACH://b.test", 3, ""));
        screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup().get();
    }

    /**
     * Taps a button, then the given row of the dialog it opens, idling the main looper after each
     * step so that posted work runs.
     */
    private void choose(int button, int choice) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File upload() throws Exception {
        choose(R.id.uploadButton, 0);
        // Runs, under Robolectric, the activity that the upload choice started.
        CreateFileActivity create = Robolectric.buildActivity(CreateFileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The upload completes asynchronously, so the test waits for the activity to finish.
        SameProcess.waitFor(create::isFinishing, 10000);
        // Each test uploads once before reading, so the only file in the directory is that upload.
        return app.getDir("drive", Context.MODE_PRIVATE).listFiles()[0];
    }

    /** Runs an activity that the monitor started for a result and hands the result back. */
    private Activity runForResult(Class<? extends Activity> type) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Fails when the screen started a different activity from the one this step expects.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (activity instanceof PickFileWithOpenerActivity) { // answered as Drive's picker would
            // The only file in the drive directory is the uploaded one, and its name becomes the
            // DriveId.
            File picked = app.getDir("drive", Context.MODE_PRIVATE).listFiles()[0];
            // The request code is read back from the activity's own IntentSender request, so it
            // matches what onActivityResult checks.
            shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                    new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, new DriveId(picked.getName())));
        }
        SameProcess.waitFor(activity::isFinishing, 10000);
        // Delivers the finished activity's result code and intent to the screen's
        // onActivityResult.
        shadowOf(screen).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int gridAfterRefresh() {
        // Advances the clock by one grid refresh interval so that the grid redraws from the
        // current list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(storageUtils.retrieveInt("gridrefreshintervalms")));
        return ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount();
    }

    @Test
    public void uploadPutsTheTargetListInDrive() throws Exception {
        File uploaded = upload();
        assertTrue(uploaded.getName().startsWith("ipv6tools_targets_"));
        assertEquals("Uploaded " + uploaded.getName() + " to Drive", ShadowToast.getTextOfLatestToast());
        // The uploaded file must hold exactly the list's JSON text.
        assertEquals(ipv6App.TL.toJsonString(), new String(Files.readAllBytes(uploaded.toPath())));
        assertTrue(storageUtils.retrieveBoolean("hasUploadedOnce"));
    }

    private void download(int choice) throws Exception {
        // Before each download the live list is reset to the single target c, so replace, add and
        // the third choice give different counts.
        ipv6App.TL = new TargetList(new JSONObject("{\"targets\":[" + MonitorTest.target("c", "REACH://c.test", 3, "") + "]}"));
        choose(R.id.downloadButton, 0);
        runForResult(PickFileWithOpenerActivity.class);
        runForResult(RetrieveContentsActivity.class);
        // The title counts the two targets that were uploaded.
        assertEquals("2 targets downloaded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    @Test
    public void downloadNeedsAnUploadThenReplacesOrAddsToTheTargets() throws Exception {
        screen.findViewById(R.id.downloadButton).performClick();
        assertEquals("Upload your targets to Drive first", ShadowToast.getTextOfLatestToast());
        upload();

        // Row 0 replaces the list with the download: a and b, 2 targets.
        download(0);
        assertEquals("Targets replaced", ShadowToast.getTextOfLatestToast());
        assertEquals(2, gridAfterRefresh());
        assertEquals("a", ipv6App.TL.getTargetList().get(0).getFname());
        // Row 1 adds the download to the current list, giving 3 targets with c still first.
        download(1);
        assertEquals(3, gridAfterRefresh());
        assertEquals("c", ipv6App.TL.getTargetList().get(0).getFname());
        // Row 2 leaves the current one-target list as it is.
        download(2);
        assertEquals(1, gridAfterRefresh());

        // Overwriting the uploaded file makes the next download fail to parse.
        Files.write(app.getDir("drive", Context.MODE_PRIVATE).listFiles()[0].toPath(), "not a target list".getBytes());
        choose(R.id.downloadButton, 0);
        runForResult(PickFileWithOpenerActivity.class);
        runForResult(RetrieveContentsActivity.class);
        assertEquals("Could not read the target list", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no replace or add is offered
    }

    @Test
    public void revokeWarnsAndAsksForAnUploadBeforeTheNextDownload() throws Exception {
        upload();
        // Row 1 of the upload dialog revokes access.
        choose(R.id.uploadButton, 1);
        runForResult(RevokeDriveAccessActivity.class);
        assertEquals("Drive access revoked. Upload again before you download.", ShadowToast.getTextOfLatestToast());
        // The revoke clears the upload flag, so download is refused again.
        assertFalse(storageUtils.retrieveBoolean("hasUploadedOnce"));
        screen.findViewById(R.id.downloadButton).performClick();
        assertEquals("Upload your targets to Drive first", ShadowToast.getTextOfLatestToast());
    }
}
