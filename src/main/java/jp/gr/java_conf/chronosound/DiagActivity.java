/*
 * Runs a staged self-check screen: a checklist with illustrations, a five-question dropdown
 * questionnaire and a second checklist, then a result that depends on the answers and opens only
 * after an in-app purchase. Answers are held in the activity's fields, loaded once in onCreate
 * from the "pref" SharedPreferences. Each dialog's close button copies its widgets into those
 * fields, saves them under the same keys and recolours the step buttons. Buying goes through
 * IabHelper: asynchronous setup, then an inventory query, then a purchase flow whose result
 * arrives through onActivityResult and ends in the purchase listener that sets and saves the paid
 * flag.
 */
package jp.gr.java_conf.chronosound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Activity behind the step buttons; its fields are the single in-memory copy of every answer, and
 * every listener below reads and writes them directly.
 */
public class DiagActivity extends AppCompatActivity {

    /**
     * Product id used to launch the purchase flow, to look the item up in the inventory and to
     * match a finished purchase; all three must agree or a purchase is ignored.
     */
    static final String PRODUCT_ID = "chronosound.ad.off";
    static final String TAG2 = "IAB";
    /**
     * Request code handed to the purchase flow; IabHelper.handleActivityResult uses it to
     * recognise the matching result in onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Billing helper created in onCreate; every billing callback checks it for null before use.
     */
    IabHelper mHelper;

    /**
     * checkBox1 to checkBox4 mirror the four boxes of the first checklist dialog; the first step
     * counts as done only when all four are true.
     */
    private boolean checkBox1;
    private boolean checkBox2;
    private boolean checkBox3;
    private boolean checkBox4;
    /**
     * spinner1 to spinner5 hold the selected positions of the five questionnaire dropdowns. Every
     * dropdown list starts with the diag13 entry, so position 0 means unanswered, and the
     * questionnaire is complete only when all five are non-zero.
     */
    private int spinner1;
    private int spinner2;
    private int spinner3;
    private int spinner4;
    private int spinner5;
    /**
     * checkBox7 to checkBox10 mirror the four boxes of the second checklist dialog opened from the
     * question list overlay.
     */
    private boolean checkBox7;
    private boolean checkBox8;
    private boolean checkBox9;
    private boolean checkBox10;
    /**
     * Stored under the "paid" key; besides the stored value, only the purchase listener sets it,
     * and the result dialog is shown only while it is true.
     */
    private boolean paid;
    /**
     * Result group from 0 to 4, recomputed from the spinners on every click of the result button
     * and used only to choose the result texts.
     */
    private int category;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_top);

        // Every value is read once here with defaults of false and 0, so a first run starts with
        // each step incomplete and unpaid. Every later write uses the same file name and keys;
        // changing a key in one place would make saved answers disappear on the next start.
        SharedPreferences data = this.getSharedPreferences ("pref", Context.MODE_PRIVATE);

        checkBox1 = data.getBoolean("checkBox1", false);
        checkBox2 = data.getBoolean("checkBox2", false);
        checkBox3 = data.getBoolean("checkBox3", false);
        checkBox4 = data.getBoolean("checkBox4", false);
        spinner1 = data.getInt("spinner1", 0);
        spinner2 = data.getInt("spinner2", 0);
        spinner3 = data.getInt("spinner3", 0);
        spinner4 = data.getInt("spinner4", 0);
        spinner5 = data.getInt("spinner5", 0);
        checkBox7 = data.getBoolean("checkBox7", false);
        checkBox8 = data.getBoolean("checkBox8", false);
        checkBox9 = data.getBoolean("checkBox9", false);
        checkBox10 = data.getBoolean("checkBox10", false);
        paid = data.getBoolean("paid", false);

        // Setup is asynchronous: the listener runs later, and the inventory query is started only
        // from there, after setup has reported success.
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG2,"セットアップ完了");
                if (!result.isSuccess()) {
                    Log.d(TAG2,"セットアップ失敗");
                    return;
                }
                if (mHelper == null) return;
                Log.d(TAG2,"セットアップ成功。購入済みアイテムを取得する");
                // The inventory result is delivered to mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        // Only btn1, btn2 and btn3 change colour; btn5 just closes the screen.
        Button btn1 = (Button) findViewById(R.id.diagTopBtn1);
        Button btn2 = (Button) findViewById(R.id.diagTopBtn2);
        Button btn3 = (Button) findViewById(R.id.diagTopBtn3);
        Button btn5 = (Button) findViewById(R.id.diagTopBtn5);

        // colorLeaf marks a finished step. Nothing is set in the incomplete case, so such buttons
        // keep the background given by the layout until a dialog later resets them to colorAccent.
        if (checkBox1 && checkBox2 && checkBox3 && checkBox4) {
            btn1.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
        }
        // btn2 stands for the question list overlay, so it needs all five dropdowns answered and
        // the second checklist fully checked.
        if (checkBox7 && checkBox8 && checkBox9 && checkBox10 && spinner1 != 0
                && spinner2 != 0 && spinner3 != 0 && spinner4 != 0 && spinner5 != 0) {
            btn2.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
        }
        // btn3 needs every step complete and the purchase, matching the checks its click handler
        // makes before showing a result.
        if (checkBox1 && checkBox2 && checkBox3 && checkBox4 && checkBox7 && checkBox8 &&
                checkBox9 && checkBox10 && spinner1 != 0 && spinner2 != 0 && spinner3 != 0 &&
                spinner4 != 0 && spinner5 != 0 && paid) {
            btn3.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
        }

        // Opens the first checklist dialog; it is always available, unlike the other two steps.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LayoutInflater inflater = LayoutInflater.from(DiagActivity.this);
                // The layout is inflated anew on every click, so the boxes are set from the fields
                // rather than carried over from an earlier dialog.
                final View dialogView1 = inflater.inflate(R.layout.dialog_counseling, null);

                final CheckBox rc1 = (CheckBox) dialogView1.findViewById(R.id.rc1Box);
                final CheckBox rc2 = (CheckBox) dialogView1.findViewById(R.id.rc2Box);
                final CheckBox rc3 = (CheckBox) dialogView1.findViewById(R.id.rc3Box);
                final CheckBox rc4 = (CheckBox) dialogView1.findViewById(R.id.rc4Box);
                final ImageView rcImage1 = (ImageView) dialogView1.findViewById(R.id.rcIv1);
                final ImageView rcImage2 = (ImageView) dialogView1.findViewById(R.id.rcIv2);
                final ImageView rcImage3 = (ImageView) dialogView1.findViewById(R.id.rcIv3);
                final ImageView rcImage4 = (ImageView) dialogView1.findViewById(R.id.rcIv4);
                final ImageView rcImage5 = (ImageView) dialogView1.findViewById(R.id.rcIv5);
                final ImageView rcImage6 = (ImageView) dialogView1.findViewById(R.id.rcIv6);
                final ImageView rcImage7 = (ImageView) dialogView1.findViewById(R.id.rcIv7);

                rc1.setChecked(checkBox1);
                rc2.setChecked(checkBox2);
                rc3.setChecked(checkBox3);
                rc4.setChecked(checkBox4);

                // Locale.equals compares the whole locale, so only a default equal to Locale.JAPAN
                // (Japanese language, Japan country) selects the _jp drawables; Japanese with no
                // country or another country gets the other set.
                Locale l = Locale.getDefault();
                if (l.equals(Locale.JAPAN)) {
                    rcImage1.setImageResource(R.drawable.rc_block_diagram_jp);
                    rcImage2.setImageResource(R.drawable.rc_generation_jp);
                    rcImage3.setImageResource(R.drawable.rc_detection_jp);
                    rcImage4.setImageResource(R.drawable.rc_perception_jp);
                    rcImage5.setImageResource(R.drawable.rc_activation_jp);
                    rcImage6.setImageResource(R.drawable.rc_problem_jp);
                    rcImage7.setImageResource(R.drawable.rc_plasticity_jp);
                } else {
                    rcImage1.setImageResource(R.drawable.rc_block_diagram);
                    rcImage2.setImageResource(R.drawable.rc_generation);
                    rcImage3.setImageResource(R.drawable.rc_detection);
                    rcImage4.setImageResource(R.drawable.rc_perception);
                    rcImage5.setImageResource(R.drawable.rc_activation);
                    rcImage6.setImageResource(R.drawable.rc_problem);
                    rcImage7.setImageResource(R.drawable.rc_plasticity);
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        DiagActivity.this
                );
                // The dialog cannot be cancelled by back or an outside touch, so the close button,
                // which saves, is the only way out. Its listener is null here and replaced once
                // the dialog is shown.
                alertDialogBuilder.setView(dialogView1)
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.closeString), null);
                final AlertDialog alertDialog1 = alertDialogBuilder.create();
                // The dialog's buttons exist only after show(), so the real click handler is
                // attached in the show listener. Setting the button's own listener bypasses the
                // dialog's automatic dismissal, which is why dismiss() is called at the end.
                alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog1) {
                        Button nButton = alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                        // The fields are updated before saving and before the
                                        // colour checks below, so both see the new answers.
                                        checkBox1 = rc1.isChecked();
                                        checkBox2 = rc2.isChecked();
                                        checkBox3 = rc3.isChecked();
                                        checkBox4 = rc4.isChecked();

                                        SharedPreferences data = getSharedPreferences ("pref", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = data.edit();
                                        editor.putBoolean("checkBox1", checkBox1);
                                        editor.putBoolean("checkBox2", checkBox2);
                                        editor.putBoolean("checkBox3", checkBox3);
                                        editor.putBoolean("checkBox4", checkBox4);
                                        // apply() saves in the background; the UI relies on the
                                        // fields, already updated, not on the write finishing.
                                        editor.apply();

                                        // Unlike onCreate, this also resets the button to
                                        // colorAccent, so unticking a box turns a finished step
                                        // back.
                                        if (checkBox1 && checkBox2 && checkBox3 && checkBox4) {
                                            btn1.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                        } else {
                                            btn1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                        }

                                        // btn3 goes back to colorAccent whenever any step is
                                        // incomplete, but turns colorLeaf only if paid; with every
                                        // step done and no purchase its colour is left untouched.
                                        if (checkBox1 && checkBox2 && checkBox3 && checkBox4 && checkBox7 && checkBox8 &&
                                                checkBox9 && checkBox10 && spinner1 != 0 && spinner2 != 0 && spinner3 != 0 &&
                                                spinner4 != 0 && spinner5 != 0) {
                                            if (paid) {
                                                btn3.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                            }
                                        } else {
                                            btn3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                        }

                                        // Without this call the dialog would stay open, since the
                                        // handler above replaced the default dismissing one.
                                        alertDialog1.dismiss();
                                    }
                        });
                    }
                });
                alertDialog1.show();
            }
        });

        // Opens the question list overlay only once the first checklist is fully ticked; otherwise
        // it shows the diag10 toast.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBox1 && checkBox2 && checkBox3 && checkBox4) {
                    final LayoutInflater inflater = getLayoutInflater();
                    final View dialogView2 = inflater.inflate(R.layout.dialog_list, null);
                    ViewGroup.LayoutParams layoutParamsInterior2 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // The list is laid over the activity's content view instead of being shown as
                    // a dialog, and stays there until btnQ3 removes it. Because it is now part of
                    // the content, its buttons are found with the activity's findViewById below.
                    addContentView(dialogView2, layoutParamsInterior2);

                    Button btnQ1 = (Button) findViewById(R.id.diagTopBtnQ1);
                    Button btnQ2 = (Button) findViewById(R.id.diagTopBtnQ2);
                    Button btnQ3 = (Button) findViewById(R.id.diagTopBtnQ3);

                    // btnQ1 is marked done when all five dropdowns are answered, btnQ2 when the
                    // second checklist is fully ticked; the overlay sets no colour in the other
                    // cases.
                    if (spinner1 != 0 && spinner2 != 0 && spinner3 != 0 && spinner4 != 0 && spinner5 != 0) {
                        btnQ1.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                    }
                    if (checkBox7 && checkBox8 && checkBox9 && checkBox10) {
                        btnQ2.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                    }

                    // Opens the questionnaire dialog with its five dropdowns.
                    btnQ1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final LayoutInflater inflater = LayoutInflater.from(DiagActivity.this);
                            final View dialogView3 = inflater.inflate(R.layout.dialog_question1, null);

                            final Spinner edtSpn1 = (Spinner) dialogView3.findViewById(R.id.diagSpin1);
                            final Spinner edtSpn2 = (Spinner) dialogView3.findViewById(R.id.diagSpin2);
                            final Spinner edtSpn3 = (Spinner) dialogView3.findViewById(R.id.diagSpin3);
                            final Spinner edtSpn4 = (Spinner) dialogView3.findViewById(R.id.diagSpin4);
                            final Spinner edtSpn5 = (Spinner) dialogView3.findViewById(R.id.diagSpin5);

                            // Like every list below, this one starts with diag13, the placeholder
                            // whose position 0 counts as unanswered.
                            String strs1[] = {
                                    getString(R.string.diag13),
                                    getString(R.string.diagSpin1a),
                                    getString(R.string.diagSpin1b)
                            };
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(
                                    DiagActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    strs1
                            );
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            edtSpn1.setAdapter(adapter1);
                            // Restores the saved answer; the stored position must lie within this
                            // three-entry list.
                            edtSpn1.setSelection(spinner1);

                            String strs2[] = {
                                    getString(R.string.diag13),
                                    getString(R.string.yesString),
                                    getString(R.string.noString)
                            };
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(
                                    DiagActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    strs2
                            );
                            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            edtSpn2.setAdapter(adapter2);
                            // Restores the saved answer to the second question before its listener
                            // is attached below.
                            edtSpn2.setSelection(spinner2, false);
                            // The second question drives the third and fourth. Position 1 enables
                            // both and clears them to the placeholder; position 2 disables both
                            // and fixes them at position 1, the diag14 entry; position 0 leaves
                            // them alone. Example: choosing position 2 sets spinner3 and spinner4
                            // to 1, both non-zero, so the questionnaire can be completed without
                            // touching them.
                            edtSpn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (position == 1) {
                                        edtSpn3.setEnabled(true);
                                        edtSpn4.setEnabled(true);
                                        edtSpn3.setSelection(0);
                                        edtSpn4.setSelection(0);
                                    } else if (position == 2) {
                                        edtSpn3.setEnabled(false);
                                        edtSpn4.setEnabled(false);
                                        edtSpn3.setSelection(1);
                                        edtSpn4.setSelection(1);
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                            // The third list has diag14 at position 1 and its three real answers
                            // at positions 2 to 4.
                            String strs3[] = {
                                    getString(R.string.diag13),
                                    getString(R.string.diag14),
                                    getString(R.string.diagSpin3a),
                                    getString(R.string.diagSpin3b),
                                    getString(R.string.diagSpin3c)
                            };
                            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(
                                    DiagActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    strs3
                            );
                            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            edtSpn3.setAdapter(adapter3);
                            edtSpn3.setSelection(spinner3, false);
                            // Position 1 or 2 locks the fourth question at its diag14 entry;
                            // position 3 or 4 enables it and clears it to the placeholder so it
                            // must be answered; position 0 changes nothing. Example: picking
                            // diagSpin3b at position 3 reopens the fourth question.
                            edtSpn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (position == 1 || position == 2) {
                                        edtSpn4.setEnabled(false);
                                        edtSpn4.setSelection(1);
                                    } else if (position > 2) {
                                        edtSpn4.setEnabled(true);
                                        edtSpn4.setSelection(0);
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                            // In the fourth list, diag14 sits at position 1, yes at 2 and no at 3;
                            // the result logic tests for position 2.
                            String strs4[] = {
                                    getString(R.string.diag13),
                                    getString(R.string.diag14),
                                    getString(R.string.yesString),
                                    getString(R.string.noString)
                            };
                            ArrayAdapter<String> adapter4 = new ArrayAdapter<>(
                                    DiagActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    strs4
                            );
                            adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            edtSpn4.setAdapter(adapter4);
                            edtSpn4.setSelection(spinner4);

                            String strs5[] = {
                                    getString(R.string.diag13),
                                    getString(R.string.yesString),
                                    getString(R.string.noString)
                            };
                            ArrayAdapter<String> adapter5 = new ArrayAdapter<>(
                                    DiagActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    strs5
                            );
                            adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            edtSpn5.setAdapter(adapter5);
                            edtSpn5.setSelection(spinner5);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    DiagActivity.this
                            );
                            // Same non-cancellable pattern as the first checklist: only the close
                            // button, wired in the show listener, leaves and saves.
                            alertDialogBuilder.setView(dialogView3)
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.closeString), null);
                            final AlertDialog alertDialog3 = alertDialogBuilder.create();
                            alertDialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog3) {
                                    Button nButton = alertDialog3.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    nButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Positions are read straight from the spinners,
                                            // including disabled ones, which hold the value their
                                            // controlling listener forced.
                                            spinner1 = edtSpn1.getSelectedItemPosition();
                                            spinner2 = edtSpn2.getSelectedItemPosition();
                                            spinner3 = edtSpn3.getSelectedItemPosition();
                                            spinner4 = edtSpn4.getSelectedItemPosition();
                                            spinner5 = edtSpn5.getSelectedItemPosition();

                                            // With the second answer at position 1 (yes), a third
                                            // answer at position 1, the diag14 entry, is not
                                            // accepted and is cleared. Example: spinner2 = 1 and
                                            // spinner3 = 1 gives spinner3 = 0, so the
                                            // questionnaire stays incomplete and btnQ1 turns
                                            // colorAccent. Position 2 is kept because the test is
                                            // strictly less than 2.
                                            if (spinner2 == 1 && spinner3 < 2) {
                                                spinner3 = 0;
                                            }
                                            // Likewise, when the third answer is position 3 or 4,
                                            // a fourth answer left at diag14 is cleared: spinner3
                                            // = 4 and spinner4 = 1 gives spinner4 = 0.
                                            if (spinner3 > 2 && spinner4 == 1) {
                                                spinner4 = 0;
                                            }

                                            // Saved only after the clean-up above, so the stored
                                            // positions match the fields used for colouring.
                                            SharedPreferences data = getSharedPreferences ("pref", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = data.edit();
                                            editor.putInt("spinner1", spinner1);
                                            editor.putInt("spinner2", spinner2);
                                            editor.putInt("spinner3", spinner3);
                                            editor.putInt("spinner4", spinner4);
                                            editor.putInt("spinner5", spinner5);
                                            editor.apply();

                                            // Recolours three levels from the new answers: the
                                            // questionnaire button, the overlay step button, and
                                            // the result button.
                                            if (spinner1 != 0 && spinner2 != 0 && spinner3 != 0 && spinner4 != 0 && spinner5 != 0) {
                                                btnQ1.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                            } else {
                                                btnQ1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            }
                                            if (spinner1 != 0 && spinner2 != 0 && spinner3 != 0 && spinner4 != 0 && spinner5 != 0 && checkBox7 && checkBox8 && checkBox9 && checkBox10) {
                                                btn2.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                            } else {
                                                btn2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            }
                                            // As in the first checklist, btn3 turns colorLeaf only
                                            // when paid and is otherwise left alone while
                                            // everything is complete.
                                            if (checkBox1 && checkBox2 && checkBox3 && checkBox4 && checkBox7 && checkBox8 &&
                                                    checkBox9 && checkBox10 && spinner1 != 0 && spinner2 != 0 && spinner3 != 0 &&
                                                    spinner4 != 0 && spinner5 != 0) {
                                                if (paid) {
                                                    btn3.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                                }
                                            } else {
                                                btn3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            }
                                            alertDialog3.dismiss();
                                        }
                                    });
                                }
                            });
                            alertDialog3.show();
                        }
                    });

                    // Opens the second checklist; its close button saves checkBox7 to checkBox10
                    // and recolours the same way.
                    btnQ2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final LayoutInflater inflater = LayoutInflater.from(DiagActivity.this);
                            final View dialogView4 = inflater.inflate(R.layout.dialog_medic, null);

                            final CheckBox rc7 = (CheckBox) dialogView4.findViewById(R.id.rc7Box);
                            final CheckBox rc8 = (CheckBox) dialogView4.findViewById(R.id.rc8Box);
                            final CheckBox rc9 = (CheckBox) dialogView4.findViewById(R.id.rc9Box);
                            final CheckBox rc10 = (CheckBox) dialogView4.findViewById(R.id.rc10Box);

                            rc7.setChecked(checkBox7);
                            rc8.setChecked(checkBox8);
                            rc9.setChecked(checkBox9);
                            rc10.setChecked(checkBox10);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    DiagActivity.this
                            );
                            alertDialogBuilder.setView(dialogView4)
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.closeString), null);
                            final AlertDialog alertDialog4 = alertDialogBuilder.create();
                            alertDialog4.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog4) {
                                    Button nButton = alertDialog4.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    nButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            checkBox7 = rc7.isChecked();
                                            checkBox8 = rc8.isChecked();
                                            checkBox9 = rc9.isChecked();
                                            checkBox10 = rc10.isChecked();

                                            SharedPreferences data = getSharedPreferences ("pref", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = data.edit();
                                            editor.putBoolean("checkBox7", checkBox7);
                                            editor.putBoolean("checkBox8", checkBox8);
                                            editor.putBoolean("checkBox9", checkBox9);
                                            editor.putBoolean("checkBox10", checkBox10);
                                            editor.apply();

                                            // btnQ2 reflects only this checklist, while btn2 below
                                            // also needs the five dropdowns answered.
                                            if (checkBox7 && checkBox8 && checkBox9 && checkBox10) {
                                                btnQ2.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                            } else {
                                                btnQ2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            }
                                            if (spinner1 != 0 && spinner2 != 0 && spinner3 != 0 && spinner4 != 0 && spinner5 != 0 && checkBox7 && checkBox8 && checkBox9 && checkBox10) {
                                                btn2.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                            } else {
                                                btn2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            }
                                            if (checkBox1 && checkBox2 && checkBox3 && checkBox4 && checkBox7 && checkBox8 &&
                                                    checkBox9 && checkBox10 && spinner1 != 0 && spinner2 != 0 && spinner3 != 0 &&
                                                    spinner4 != 0 && spinner5 != 0) {
                                                if (paid) {
                                                    btn3.setBackgroundColor(getResources().getColor(R.color.colorLeaf));
                                                }
                                            } else {
                                                btn3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            }
                                            alertDialog4.dismiss();
                                        }
                                    });
                                }
                            });
                            alertDialog4.show();
                        }
                    });

                    // Removes the overlay this click added; dialogView2 is the view captured when
                    // the overlay was inflated.
                    btnQ3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewGroup parent2 = (ViewGroup) findViewById(android.R.id.content);
                            parent2.removeView(dialogView2);
                        }
                    });
                } else {
                    // Shown instead of the overlay while the first checklist is incomplete.
                    Toast.makeText(
                            DiagActivity.this,
                            getString(R.string.diag10),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });

        // Shows the result when every step is complete and paid, offers the purchase when complete
        // but unpaid, and otherwise shows the diag9 toast.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBox1 && checkBox2 && checkBox3 && checkBox4 && checkBox7 && checkBox8 &&
                        checkBox9 && checkBox10 && spinner1 != 0 && spinner2 != 0 && spinner3 != 0 &&
                        spinner4 != 0 && spinner5 != 0) {
                    if (paid) {
                        // Pick the result category from the questionnaire answers
                        if (spinner1 == 1) {
                            // A first answer at position 1 settles the category on its own;
                            // category 0 has no case in the switch below and falls to default.
                            category = 0;
                        } else if (spinner2 == 1) {
                            // Only with the second answer at position 1 do the third and fourth
                            // answers matter: third at position 3 or 4 with fourth at position 2
                            // gives 4, any other fourth gives 3. Example: spinner1 = 2, spinner2 =
                            // 1, spinner3 = 3, spinner4 = 2 gives category 4; spinner4 = 3 gives
                            // 3.
                            if (spinner3 > 2) {
                                if (spinner4 == 2) {
                                    category = 4;
                                } else {
                                    category = 3;
                                }
                            } else if (spinner5 == 1) {
                                // Third answer at position 1 or 2: the fifth answer decides,
                                // position 1 giving 2 and anything else 1.
                                category = 2;
                            } else {
                                category = 1;
                            }
                        } else if (spinner5 == 1) {
                            category = 2;
                        } else {
                            category = 1;
                        }

                        final LayoutInflater inflater = LayoutInflater.from(DiagActivity.this);
                        final View dialogView5 = inflater.inflate(R.layout.dialog_result, null);

                        TextView resultText1 = (TextView) dialogView5.findViewById(R.id.diagRes1);
                        TextView resultText2 = (TextView) dialogView5.findViewById(R.id.diagRes2);
                        TextView resultText3 = (TextView) dialogView5.findViewById(R.id.diagRes3);
                        TextView resultText4 = (TextView) dialogView5.findViewById(R.id.diagRes4);
                        TextView resultText5 = (TextView) dialogView5.findViewById(R.id.diagRes5);
                        TextView resultText6 = (TextView) dialogView5.findViewById(R.id.diagRes6);

                        Button btn4 = (Button) dialogView5.findViewById(R.id.diagTopBtn4);
                        // This button inside the result shows an information dialog; its close
                        // listener does nothing, and the positive button dismisses the dialog on
                        // its own.
                        btn4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new androidx.appcompat.app.AlertDialog.Builder(DiagActivity.this)
                                        .setTitle(R.string.diagTop6)
                                        .setMessage(R.string.diagTop7)
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                getString(R.string.closeString),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which
                                                    ) {
                                                    }
                                                }
                                        ).show();
                            }
                        });

                        // Categories 1 to 4 differ in the first three texts and share diag52,
                        // diag53 and diag54 for the last three. The default, reached by category
                        // 0, sets only four texts, so the fifth and sixth keep whatever the layout
                        // gives them.
                        switch (category) {
                            case 1:
                                resultText1.setText(getString(R.string.diag41));
                                resultText2.setText(getString(R.string.diag42));
                                resultText3.setText(getString(R.string.diag50));
                                resultText4.setText(getString(R.string.diag52));
                                resultText5.setText(getString(R.string.diag53));
                                resultText6.setText(getString(R.string.diag54));
                                break;
                            case 2:
                                resultText1.setText(getString(R.string.diag43));
                                resultText2.setText(getString(R.string.diag44));
                                resultText3.setText(getString(R.string.diag63));
                                resultText4.setText(getString(R.string.diag52));
                                resultText5.setText(getString(R.string.diag53));
                                resultText6.setText(getString(R.string.diag54));
                                break;
                            case 3:
                                resultText1.setText(getString(R.string.diag45));
                                resultText2.setText(getString(R.string.diag46));
                                resultText3.setText(getString(R.string.diag64));
                                resultText4.setText(getString(R.string.diag52));
                                resultText5.setText(getString(R.string.diag53));
                                resultText6.setText(getString(R.string.diag54));
                                break;
                            case 4:
                                resultText1.setText(getString(R.string.diag47));
                                resultText2.setText(getString(R.string.diag48));
                                resultText3.setText(getString(R.string.diag65));
                                resultText4.setText(getString(R.string.diag52));
                                resultText5.setText(getString(R.string.diag53));
                                resultText6.setText(getString(R.string.diag54));
                                break;
                            default:
                                resultText1.setText(getString(R.string.diag39));
                                resultText2.setText(getString(R.string.diag40));
                                resultText3.setText(getString(R.string.diag62));
                                resultText4.setText(getString(R.string.diag49));
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                DiagActivity.this
                        );
                        alertDialogBuilder.setView(dialogView5)
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.closeString), null);
                        // The close handler only dismisses; the result changes no state.
                        final AlertDialog alertDialog5 = alertDialogBuilder.create();
                        alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog5) {
                                Button nButton = alertDialog5.getButton(DialogInterface.BUTTON_NEGATIVE);
                                nButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog5.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog5.show();
                    } else {

                        // Complete but unpaid: asks before starting the purchase instead of
                        // showing the result.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                DiagActivity.this
                        );
                        alertDialogBuilder.setTitle(R.string.adsString)
                                .setMessage(R.string.adsAsk)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), null)
                                .setNegativeButton(getString(R.string.cancel), null);
                        final AlertDialog alertDialog2 = alertDialogBuilder.create();
                        alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog2) {
                                Button pButton = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                                Button nButton = alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);

                                // OK starts the purchase flow; its outcome comes back through
                                // onActivityResult and handleActivityResult to
                                // mPurchaseFinishedListener.
                                pButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.d(TAG2,"購入処理を開始");
                                        // An IllegalStateException from the helper is caught and
                                        // only logged, so a failed launch still closes the prompt.
                                        try {
                                            mHelper.launchPurchaseFlow(
                                                    DiagActivity.this,
                                                    PRODUCT_ID,
                                                    "inapp",
                                                    RC_REQUEST,
                                                    mPurchaseFinishedListener,
                                                    null
                                            );
                                        } catch (IllegalStateException e) {
                                            Log.d(TAG2,"例外：購入処理中です。");
                                        }

                                        // Dismissed whether or not the flow was launched.
                                        alertDialog2.dismiss();
                                    }
                                });

                                nButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog2.dismiss();
                                    }
                                });
                            }
                        });

                        alertDialog2.show();
                    }
                } else {
                    Toast.makeText(
                            DiagActivity.this, getString(R.string.diag9),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });

        // Closes the screen; nothing needs saving here because each dialog saved its answers when
        // closed.
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Forwards results to the billing helper first, and only results it does not handle reach the
     * superclass. While mHelper is null the method returns without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs after setup succeeds: if the inventory holds a purchase of PRODUCT_ID, it consumes it.
     * It never changes paid, which comes only from the stored value or a finished purchase.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mHelper == null) return;
                    if (result.isFailure()) {
                        Log.d(TAG2,"購入済みアイテムの取得失敗");
                        return;
                    }
                    Log.d(TAG2,"購入済みアイテムの取得成功");

                    String productId = PRODUCT_ID;
                    Purchase premiumPurchase = inventory.getPurchase(productId);
                    if (premiumPurchase != null) {
                        Log.d(TAG2,"商品を購入済みです。");
                        Log.d(TAG2,"商品を消費します");
                        // A null listener is passed, so the result of consuming is never observed
                        // here.
                        mHelper.consumeAsync(inventory.getPurchase(productId), null);
                    }
                }
            };

    /**
     * Receives the outcome of the purchase flow launched from the result button's prompt.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(TAG2,"購入完了 result:" + result + ", purchase: " + purchase);
                    if (mHelper == null) return;
                    // On failure it returns before touching purchase, so the SKU check below runs
                    // only for a successful purchase.
                    if (result.isFailure()) {
                        Log.d(TAG2,"購入失敗");
                        return;
                    }
                    Log.d(TAG2,"購入成功");
                    String productId = purchase.getSku();
                    // Purchases of any other SKU are logged as successful but leave paid
                    // unchanged.
                    if (productId.equals(PRODUCT_ID)) {
                        Log.d(TAG2,"あなたの商品："+ PRODUCT_ID +"を購入しました。");
                        Log.d(TAG2,"orderIdは：" + purchase.getOrderId());

                        // paid is set in memory and saved; button colours are not updated here, so
                        // btn3 turns colorLeaf only at a later recolour or the next onCreate.
                        paid = true;

                        SharedPreferences data = getSharedPreferences ("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = data.edit();
                        editor.putBoolean("paid", paid);
                        editor.apply();

                        Toast.makeText(
                                DiagActivity.this,
                                getString(R.string.paidNotice),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            };
}
