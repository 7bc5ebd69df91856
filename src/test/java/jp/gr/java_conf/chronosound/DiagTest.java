/*
 * Robolectric tests for the diagnosis screen, which stores all its state in the "pref" file. Four
 * counselling checkboxes (checkBox1 to 4) unlock the questionnaire. The questionnaire has five
 * spinners (spinner1 to 5) and four medical checkboxes (checkBox7 to 10). A completed step turns
 * its button to colorLeaf. The result opens only when "paid" is true, and shows six lines chosen
 * by a category from 0 to 4 that is derived from the spinner answers. The helpers click buttons,
 * read the latest alert dialog, tick boxes, pick spinner items, and compare colours and result
 * lines.
 */
package jp.gr.java_conf.chronosound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The diagnosis screen, its questionnaire and its paid result. */
@RunWith(RobolectricTestRunner.class)
public class DiagTest {

    /**
     * The medical checkboxes stored as checkBox7 to checkBox10.
     */
    private static final int[] MEDIC = {R.id.rc7Box, R.id.rc8Box, R.id.rc9Box, R.id.rc10Box};
    /**
     * The order matches the preference keys spinner1 to spinner5.
     */
    private static final int[] SPINNERS =
            {R.id.diagSpin1, R.id.diagSpin2, R.id.diagSpin3, R.id.diagSpin4, R.id.diagSpin5};
    /**
     * Six result lines. Category 0 fills only four of them, and the last two are empty.
     */
    private static final int[] RESULTS =
            {R.id.diagRes1, R.id.diagRes2, R.id.diagRes3, R.id.diagRes4, R.id.diagRes5, R.id.diagRes6};

    @Test
    public void diagnosisFromTheSettingsIcon() {
        MainActivity main = AppDriver.start().get();
        DiagActivity diag = openDiag(main);
        // A button shows this colour once its step is complete.
        int leaf = diag.getResources().getColor(R.color.colorLeaf);

        diag.findViewById(R.id.diagTopBtn2).performClick();
        // Before counselling is complete, the questionnaire refuses with the diag10 message.
        assertEquals(diag.getString(R.string.diag10), ShadowToast.getTextOfLatestToast());

        // counselling: three of four ticked are kept but not complete; the fourth makes it green
        AlertDialog dialog = click(diag, R.id.diagTopBtn1);
        tick(dialog, R.id.rc1Box, R.id.rc2Box, R.id.rc3Box);
        close(dialog);
        assertNotEquals(leaf, color(diag, R.id.diagTopBtn1));
        dialog = click(diag, R.id.diagTopBtn1);
        assertTrue(((CheckBox) dialog.findViewById(R.id.rc3Box)).isChecked());
        tick(dialog, R.id.rc4Box);
        close(dialog);
        assertEquals(leaf, color(diag, R.id.diagTopBtn1));
        assertTrue(prefs().getBoolean("checkBox4", false));

        diag.findViewById(R.id.diagTopBtn3).performClick();
        // Before the questionnaire is complete, the result refuses with the diag9 message.
        assertEquals(diag.getString(R.string.diag9), ShadowToast.getTextOfLatestToast());

        // questionnaire: the five spinners, then the medical checkboxes, then back
        diag.findViewById(R.id.diagTopBtn2).performClick();
        dialog = click(diag, R.id.diagTopBtnQ1);
        // The answers are yes, then option B, then fourth "no". The table below maps this to
        // category 3, which the paid result checks later.
        select(dialog, 2, 1, 3, 3, 1);
        close(dialog);
        assertEquals(leaf, color(diag, R.id.diagTopBtnQ1));
        assertEquals(3, prefs().getInt("spinner4", 0));
        dialog = click(diag, R.id.diagTopBtnQ2);
        tick(dialog, MEDIC);
        close(dialog);
        assertEquals(leaf, color(diag, R.id.diagTopBtnQ2));
        assertEquals(leaf, color(diag, R.id.diagTopBtn2));
        diag.findViewById(R.id.diagTopBtnQ3).performClick();
        // Q3 returns to the main buttons, so the questionnaire button Q1 is no longer in the
        // layout.
        assertNull(diag.findViewById(R.id.diagTopBtnQ1));

        // unpaid: the purchase offer; its OK runs the purchase, which the billing refuses
        dialog = click(diag, R.id.diagTopBtn3);
        assertEquals(diag.getString(R.string.adsAsk), shadowOf(dialog).getMessage().toString());
        // OK runs the purchase. The test environment's billing refuses it, so "paid" stays false
        // both in the field and in the file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
        assertFalse(AppDriver.<Boolean>field(diag, "paid"));
        assertFalse(prefs().getBoolean("paid", false));
        assertNotEquals(leaf, color(diag, R.id.diagTopBtn3));
        diag.findViewById(R.id.diagTopBtn5).performClick();
        // diagTopBtn5 closes the screen.
        assertTrue(diag.isFinishing());

        // paid (set by the test): the result of the answers given, category 3
        prefs().edit().putBoolean("paid", true).commit();
        diag = openDiag(main);
        assertEquals(leaf, color(diag, R.id.diagTopBtn3));
        dialog = click(diag, R.id.diagTopBtn3);
        // The answers saved earlier in this test, 2,1,3,3,1, give category 3 and its lines.
        assertResult(diag, dialog, R.string.diag45, R.string.diag46, R.string.diag64,
                R.string.diag52, R.string.diag53, R.string.diag54);
        close(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void answersGiveTheirCategory() {
        int[][] answers = {
            {1, 1, 3, 2, 1}, // first answer A: category 0 whatever follows
            {2, 1, 3, 2, 1}, // yes, option B or C, fourth yes: 4
            {2, 1, 4, 3, 1}, // yes, option B or C, fourth no: 3
            {2, 1, 2, 1, 1}, // yes, option A, fifth yes: 2
            {2, 1, 2, 1, 2}, // yes, option A, fifth no: 1
            {2, 2, 1, 1, 1}, // no, fifth yes: 2
            {2, 2, 1, 1, 2}, // no, fifth no: 1
        };
        // One row per category, indexed 0 to 4. A 0 entry means the line must be empty.
        int[][] texts = {
            {R.string.diag39, R.string.diag40, R.string.diag62, R.string.diag49, 0, 0},
            {R.string.diag41, R.string.diag42, R.string.diag50, R.string.diag52, R.string.diag53, R.string.diag54},
            {R.string.diag43, R.string.diag44, R.string.diag63, R.string.diag52, R.string.diag53, R.string.diag54},
            {R.string.diag45, R.string.diag46, R.string.diag64, R.string.diag52, R.string.diag53, R.string.diag54},
            {R.string.diag47, R.string.diag48, R.string.diag65, R.string.diag52, R.string.diag53, R.string.diag54},
        };
        int[] categories = {0, 4, 3, 2, 1, 2, 1};
        for (int i = 0; i < answers.length; i++) {
            // All counselling and medical boxes are ticked and "paid" is set, so each new screen
            // can open the result directly from the stored answers.
            SharedPreferences.Editor editor = prefs().edit().putBoolean("paid", true);
            for (String box : new String[] {"1", "2", "3", "4", "7", "8", "9", "10"}) {
                editor.putBoolean("checkBox" + box, true);
            }
            for (int s = 0; s < 5; s++) {
                editor.putInt("spinner" + (s + 1), answers[i][s]);
            }
            editor.commit();
            // The screen is built directly and reads the file in its setup, so each row gets a
            // fresh screen.
            DiagActivity diag = Robolectric.buildActivity(DiagActivity.class).setup().get();
            AlertDialog dialog = click(diag, R.id.diagTopBtn3);
            assertResult(diag, dialog, texts[categories[i]]);
            assertEquals(categories[i], (int) AppDriver.field(diag, "category"));
        }
    }

    @Test
    public void secondAndThirdAnswersLockTheOnesAfterThem() {
        // Only the counselling boxes are ticked, so the questionnaire opens with no stored
        // answers.
        SharedPreferences.Editor editor = prefs().edit();
        for (String box : new String[] {"1", "2", "3", "4"}) {
            editor.putBoolean("checkBox" + box, true);
        }
        editor.commit();
        DiagActivity diag = Robolectric.buildActivity(DiagActivity.class).setup().get();
        diag.findViewById(R.id.diagTopBtn2).performClick();
        AlertDialog dialog = click(diag, R.id.diagTopBtnQ1);
        // These references stay valid across the picks because the dialog stays open until it is
        // closed.
        Spinner third = dialog.findViewById(R.id.diagSpin3);
        Spinner fourth = dialog.findViewById(R.id.diagSpin4);

        pick(dialog, R.id.diagSpin2, 2); // no: third and fourth "not applicable", locked
        assertLocked(third, false, 1);
        assertLocked(fourth, false, 1);
        pick(dialog, R.id.diagSpin2, 1); // yes: both open again, unanswered
        assertLocked(third, true, 0);
        assertLocked(fourth, true, 0);
        pick(dialog, R.id.diagSpin3, 3); // option B: fourth open
        assertLocked(fourth, true, 0);
        pick(dialog, R.id.diagSpin3, 1); // not applicable: fourth locked
        assertLocked(fourth, false, 1);

        // after "yes", "not applicable" is no answer to the third question
        close(dialog);
        assertEquals(1, prefs().getInt("spinner2", -1));
        // Position 1 was picked, but after "yes" it is stored as 0, meaning unanswered. The locked
        // fourth spinner keeps its "not applicable" value of 1.
        assertEquals(0, prefs().getInt("spinner3", -1));
        assertEquals(1, prefs().getInt("spinner4", -1));
    }

    private static DiagActivity openDiag(MainActivity main) {
        main.findViewById(R.id.textView1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiagActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DiagActivity.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return AppDriver.app().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /** Clicks a button of the screen and returns the dialog it opens. */
    private static AlertDialog click(DiagActivity diag, int id) {
        diag.findViewById(id).performClick();
        AppDriver.idle();
        // This is the latest alert dialog shown, so it must be called right after the click.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void close(AlertDialog dialog) {
        // In these dialogs, the negative button closes the dialog and saves its state.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
    }

    private static void tick(AlertDialog dialog, int... ids) {
        for (int id : ids) {
            // A click toggles a box, so clicking the same id twice clears it.
            dialog.findViewById(id).performClick();
        }
    }

    private static void select(AlertDialog dialog, int... positions) {
        // positions must hold five entries, in spinner order.
        for (int s = 0; s < 5; s++) {
            pick(dialog, SPINNERS[s], positions[s]);
        }
    }

    /** Chooses a spinner item; the selection is reported at the next layout, as on a device. */
    private static void pick(AlertDialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        // Idling 100 ms lets the selection callback run, which may lock or unlock later spinners.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void assertLocked(Spinner spinner, boolean enabled, int position) {
        assertEquals(enabled, spinner.isEnabled());
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    private static int color(DiagActivity diag, int id) {
        // The button backgrounds must be ColorDrawables, or this cast fails.
        return ((ColorDrawable) diag.findViewById(id).getBackground()).getColor();
    }

    private static void assertResult(DiagActivity diag, AlertDialog dialog, int... strings) {
        assertTrue(dialog.isShowing());
        for (int i = 0; i < RESULTS.length; i++) {
            // A 0 entry means the line must be empty.
            String expected = strings[i] == 0 ? "" : diag.getString(strings[i]);
            assertEquals("result line " + (i + 1), expected,
                    ((TextView) dialog.findViewById(RESULTS[i])).getText().toString());
        }
    }
}
