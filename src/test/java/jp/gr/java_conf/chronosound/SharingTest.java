/*
 * Drives the app's sharing screens end to end under Robolectric: sign-in and account, uploading a
 * saved recording, filtering upload text, and listing, downloading, commenting on and deleting
 * uploads, then using a download as a sound source. Each test starts from the @Before state: no
 * current user, an emptied "waves" database node and the storage permission granted. Tests act
 * through view clicks and ShadowAlertDialog.getLatestAlertDialog(), then check remote state
 * through records() for the database and storage() for files under "waves/". seedUpload writes
 * another user's upload straight to both stores, so tests can set up a foreign upload without the
 * UI.
 */
package jp.gr.java_conf.chronosound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Upload, download and use, sign-in and account, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * Database and storage locations shared by every helper; seedUpload, records() and storage()
     * must name the same ones or the tests would read a different store than they write.
     */
    private static final String DB = "https://app-database.example/";
    private static final String BUCKET = "gs://app-storage.example";

    /**
     * Runs before each test so a user or records left by an earlier test cannot change what is
     * asserted, such as records().size() being exactly 1 after one upload.
     */
    @Before
    public void signedOutAndEmpty() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance(DB).getReference("waves").removeValue();
        // Granted before any activity is started, so every screen built later already sees the
        // permission as granted.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The same textView4 click leads to different screens by state: signed out it opens
     * LoginActivity, signed in it opens AccountActivity, and after sign-out it opens LoginActivity
     * again.
     */
    @Test
    public void signInSeeAccountSignOut() {
        MainActivity main = AppDriver.start().get();
        main.findViewById(R.id.textView4).performClick();
        // signIn takes the next started activity recorded on main, so the click just before it
        // must have happened first.
        LoginActivity login = signIn(main, "me@example.com", "secret");
        assertTrue(login.isFinishing());
        assertEquals(main.getString(R.string.signedInMsg), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.textView4).performClick();
        AccountActivity account = next(main, AccountActivity.class);
        assertEquals("me@example.com", text(account, R.id.accountEmail));
        account.findViewById(R.id.signOut).performClick();
        assertTrue(account.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        main.findViewById(R.id.textView4).performClick();
        next(main, LoginActivity.class);
    }

    @Test
    public void emptyPasswordSignInFails() {
        // Built directly rather than from MainActivity; an empty password must leave the screen
        // open, toast signInFail and leave no current user.
        LoginActivity login = submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "me@example.com", "");
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.signInFail), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void uploadRecording() throws Exception {
        MainActivity main = AppDriver.start().get();
        AlertDialog record = openRecordDialog(main);
        // A recording leaves TTtest.wav; the app's save button keeps it as TT_take1.wav.
        File take = writeWave(new File(main.getFilesDir(), "TTtest.wav"), 1200);
        record.findViewById(R.id.saveBtn).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.file_send_send_edit)).setText("take1");
        click(name, AlertDialog.BUTTON_POSITIVE);

        // Pressed while still signed out; signIn asserts that this press opened LoginActivity and
        // then submits the form.
        record.findViewById(R.id.upBtn).performClick();
        assertTrue(signIn(main, "up@example.com", "pw").isFinishing());

        // Only after the sign-in does upBtn lead to the upload dialog that openUploadDialog
        // returns.
        AlertDialog send = openUploadDialog(record);
        ((EditText) send.findViewById(R.id.file_body)).setText("Calm tone, 15s!");
        ((EditText) send.findViewById(R.id.file_sender)).setText("Ann");
        click(send, AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.uploadedMsg), ShadowToast.getTextOfLatestToast());

        List<DataSnapshot> records = records();
        assertEquals(1, records.size());
        DataSnapshot r = records.get(0);
        assertEquals("Calm tone, 15s!", r.child("body").getValue());
        assertEquals("Ann", r.child("sender").getValue());
        String stored = (String) r.child("name").getValue();
        // The stored name and the date are generated, so only their shape is checked: digits then
        // ".wav", and digits alone.
        assertTrue(stored.matches("\\d+\\.wav"));
        assertTrue(((String) r.child("date").getValue()).matches("\\d+"));
        StorageReference file = storage().child("waves/" + stored);
        // The file's custom "sender" metadata holds the signed-in email while the record's sender
        // holds the typed name; seedUpload writes the same pair, and deletingAnothersUploadFails
        // uses an email that differs from the owner's.
        assertEquals("up@example.com", file.getMetadata().getResult().getCustomMetadata("sender"));
        File got = new File(main.getFilesDir(), "got.wav");
        // Downloads the stored file into got.wav so both comparisons below can run: the renamed
        // local copy against the original, and the downloaded copy against the original.
        file.getFile(got);
        assertArrayEquals(Files.readAllBytes(take.toPath()),
                Files.readAllBytes(new File(main.getFilesDir(), "TT_take1.wav").toPath()));
        assertArrayEquals(Files.readAllBytes(take.toPath()), Files.readAllBytes(got.toPath()));
    }

    @Test
    public void messageFilterRefusesChunkWithForeignCharacter() throws Exception {
        MainActivity main = AppDriver.start().get();
        signInDirectly("f@example.com");
        AlertDialog record = openRecordDialog(main);
        // A saved TT_ wave is put in place before the upload dialog is opened.
        writeWave(new File(main.getFilesDir(), "TT_f.wav"), 1);
        EditText body = (EditText) openUploadDialog(record).findViewById(R.id.file_body);
        // Each setText or append reaches the body field's filter as one chunk: "Hi" and " there!"
        // pass, while " <3" and the lone accented letter are each refused as a whole chunk, not
        // trimmed, so the text ends as "Hi there!".
        body.setText("Hi");
        body.append(" there!");
        body.append(" <3");
        body.append("\u00e9");
        assertEquals("Hi there!", body.getText().toString());
    }

    @Test
    public void downloadUseDeleteComment() throws Exception {
        MainActivity main = AppDriver.start().get();
        // Two seeded uploads: another user's with sample 2000 and the signed-in user's own with
        // sample 100; push keys sort in creation order, so record 0 is "Rain" and record 1 is
        // "Mine".
        File other = seedUpload("other@example.com", "Rain", "Bob", 2000);
        seedUpload("me@example.com", "Mine", "Me", 100);
        signInDirectly("me@example.com");
        AlertDialog record = openRecordDialog(main);

        // Unpaid: the banner is there; download the first record into TUtest.wav.
        DownloadActivity list = openDownloads(main, record);
        View banner = list.findViewById(R.id.adView);
        // Unpaid, so the banner view exists and its "loaded" field is expected true.
        assertTrue((Boolean) AppDriver.field(banner, "loaded"));
        ListView lv = list.findViewById(android.R.id.list);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Mine", ((TextView) row.findViewById(R.id.tv_body)).getText().toString());
        AlertDialog comment = tap(list, 0);
        // The description joins the body, a blank line, the creatorString label, " : " and the
        // sender.
        assertEquals("Rain\n\n" + main.getString(R.string.creatorString) + " : Bob", text(comment, R.id.description));
        // The positive button downloads record 0 into TUtest.wav, toasts downloadedMsg and
        // finishes the list screen.
        click(comment, AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.downloadedMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
        File test = new File(main.getFilesDir(), "TUtest.wav");
        assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(test.toPath()));

        // Comment on it.
        comment = tap(openDownloads(main, record), 0);
        ((EditText) comment.findViewById(R.id.commentText)).setText("Lovely");
        // The negative button posts the typed comment; it is stored as a child of the record's
        // "comments" node.
        click(comment, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.commentedMsg), ShadowToast.getTextOfLatestToast());
        DataSnapshot comments = records().get(0).child("comments");
        assertEquals("Lovely", comments.getChildren().iterator().next().getValue());

        // Paid: no banner; delete one's own upload, record and file.
        main.getSharedPreferences("pref", Activity.MODE_PRIVATE).edit().putBoolean("paid", true).commit();
        list = openDownloads(main, record);
        assertNull(list.findViewById(R.id.adView));
        // The stored name is read before deleting, because afterwards the record no longer exists
        // to read it from.
        String mine = (String) records().get(1).child("name").getValue();
        // The neutral button on one's own row removes both the database record and the storage
        // file; a failed getMetadata shows the file is gone.
        click(tap(list, 1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.deletedMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, records().size());
        assertFalse(storage().child("waves/" + mine).getMetadata().isSuccessful());

        // play2, save2 as TU_rain, then after reopening the dialog load2 and apply to all three.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(test.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        record.findViewById(R.id.play2Btn).performClick();
        MediaPlayer player = AppDriver.field(main, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(main.getString(R.string.playingString), text(record, R.id.cntText2));
        record.findViewById(R.id.stop2Btn).performClick();
        record.findViewById(R.id.save2Btn).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.file_send_send_edit)).setText("rain");
        click(name, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(main.getFilesDir(), "TU_rain.wav").exists());
        // Closing the record dialog with its negative button removes TUtest.wav, which the next
        // assertion checks.
        click(record, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(test.exists());

        record = openRecordDialog(main);
        record.findViewById(R.id.load2Btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // After load2 and its confirmation, TUtest.wav again holds the bytes of the downloaded
        // "Rain" file.
        assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(test.toPath()));
        // The three apply buttons are pressed one at a time, with waitForTasks run after each
        // press before the next.
        for (int id : new int[] {R.id.apply2Btn, R.id.apply2LBtn, R.id.apply2RBtn}) {
            record.findViewById(id).performClick();
            AppDriver.waitForTasks(main);
        }
        click(record, AlertDialog.BUTTON_NEGATIVE);

        // Choose the Web types (centre 1, left and right 2 at 15 s): the block plays the file.
        chooseType(main, R.id.buttonC, 1);
        chooseType(main, R.id.buttonL2, 2);
        chooseType(main, R.id.buttonR2, 2);
        // The block interleaves left and right samples, so index 2 * at is the left channel and 2
        // * at + 1 the right of frame at.
        short[] block = AppDriver.field(main, "mByteArray");
        int volL = AppDriver.field(main, "sound_volumeL");
        int volR = AppDriver.field(main, "sound_volumeR");
        // One second into the block at 44100 samples per second.
        int at = 44100;
        // Expected value is 1000 plus the file's constant 2000 scaled by the channel volume
        // percent, using integer division; for example a volume of 50 gives 1000 + 2000 * 50 / 100
        // = 2000.
        assertEquals(1000 + 2000 * volL / 100, block[2 * at]);
        assertEquals(1000 + 2000 * volR / 100, block[2 * at + 1]);
    }

    @Test
    public void deletingAnothersUploadFails() throws Exception {
        // The upload's storage metadata names the owner's email, which differs from the email
        // signed in below.
        seedUpload("owner@example.com", "Theirs", "Owner", 5);
        String stored = (String) records().get(0).child("name").getValue();
        signInDirectly("thief@example.com");
        // Built directly; the only row is the foreign upload.
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppDriver.idle();
        // Deleting someone else's upload toasts deleteFail and finishes the list, and both the
        // record and the stored file remain.
        click(tap(list, 0), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(list.getString(R.string.deleteFail), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
        assertEquals(1, records().size());
        assertTrue(storage().child("waves/" + stored).getMetadata().isSuccessful());
    }

    // --- helpers ---

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started-activity intent recorded on from, checks its target class and
        // builds that activity with the intent; each call takes one intent, so calls must follow
        // the clicks in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The login screen that from just opened, filled in and submitted. */
    private static LoginActivity signIn(Activity from, String email, String password) {
        return submit(next(from, LoginActivity.class), email, password);
    }

    /**
     * Fills both fields, clicks sign-in and calls AppDriver.idle() before returning, so callers
     * assert isFinishing and the toast afterwards.
     */
    private static LoginActivity submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signIn).performClick();
        AppDriver.idle();
        return login;
    }

    private static void signInDirectly(String email) {
        // The password is always "pw", whatever the email.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "pw");
    }

    private static String text(Object holder, int id) {
        // holder must be an Activity or an AlertDialog; any other type fails the cast.
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((AlertDialog) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        // AppDriver.idle() follows the click so callers can assert toasts, finishing and remote
        // records straight after.
        dialog.getButton(which).performClick();
        AppDriver.idle();
    }

    /** The record dialog, switched to 15 seconds (at 10 its buttons are off). */
    private static AlertDialog openRecordDialog(MainActivity main) {
        // The switch is clicked only when it is off, so calling this helper again never switches
        // the dialog back.
        main.findViewById(R.id.textView8).performClick();
        AlertDialog record = ShadowAlertDialog.getLatestAlertDialog();
        Switch sw = (Switch) record.findViewById(R.id.switchBtn);
        if (!sw.isChecked()) {
            sw.performClick();
            AppDriver.waitForTasks(main);
        }
        return record;
    }

    private static AlertDialog openUploadDialog(AlertDialog record) {
        record.findViewById(R.id.upBtn).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static DownloadActivity openDownloads(MainActivity main, AlertDialog record) {
        // downBtn starts DownloadActivity; next checks the class and builds it, and
        // AppDriver.idle() runs before its rows are read.
        record.findViewById(R.id.downBtn).performClick();
        DownloadActivity list = next(main, DownloadActivity.class);
        AppDriver.idle();
        return list;
    }

    /** Taps a row of the download list; returns the CommentDialog's dialog. */
    private static AlertDialog tap(DownloadActivity list, int position) {
        ListView lv = list.findViewById(android.R.id.list);
        // No row view is passed; the position doubles as the row id.
        lv.performItemClick(null, position, position);
        AppDriver.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void chooseType(MainActivity main, int button, int item) {
        main.findViewById(button).performClick();
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the type by list position, then confirms with the positive button and waits for
        // tasks.
        shadowOf(dialog).clickOnItem(item);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitForTasks(main);
    }

    /** A 2-second mono WAV of one constant sample, written by the app's own writer. */
    private static File writeWave(File file, int sample) {
        // 2 * 44100 samples is two seconds at 44100 Hz; the cast to short wraps any sample outside
        // the short range.
        short[] samples = new short[2 * 44100];
        Arrays.fill(samples, (short) sample);
        MyWaveFile wave = new MyWaveFile();
        wave.createFile(file.getPath());
        wave.addBigEndianData(samples);
        return file;
    }

    /** Someone's earlier upload as the app stores it: the file with its sender, and the record. */
    private static File seedUpload(String email, String body, String sender, int sample) {
        // The body doubles as the file name, so two seeds with the same body write the same local
        // and remote file.
        File wav = writeWave(new File(AppDriver.app().getCacheDir(), body + ".wav"), sample);
        String name = body + ".wav";
        storage().child("waves/" + name).putFile(Uri.fromFile(wav),
                new StorageMetadata.Builder().setCustomMetadata("sender", email).build());
        FirebaseDatabase.getInstance(DB).getReference("waves").push()
                .setValue(new ChatMessage(body, sender, name, "1700000000000"));
        return wav;
    }

    private static StorageReference storage() {
        return FirebaseStorage.getInstance(BUCKET).getReference();
    }

    private static List<DataSnapshot> records() {
        final List<DataSnapshot> out = new ArrayList<>();
        // A single read of the "waves" node; onCancelled does nothing, so a failed read returns an
        // empty list.
        FirebaseDatabase.getInstance(DB).getReference("waves").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    out.add(child);
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // The list holds only what the listener collected by the time AppDriver.idle() returns.
        AppDriver.idle();
        return out;
    }
}
