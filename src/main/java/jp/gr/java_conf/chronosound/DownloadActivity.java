/*
 * Lists entries read once from the "waves" node of a Firebase Realtime Database and opens a
 * CommentDialog for the tapped entry. onCreate loads or removes a banner ad depending on the
 * "paid" preference, then registers a single-value listener. When the snapshot arrives, each child
 * becomes an ItemBean in iList, which ListAdapter renders and the click listener reads by
 * position. The three NoticeDialogListener callbacks each show a success or failure toast and then
 * close the activity.
 */
package jp.gr.java_conf.chronosound;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity implements CommentDialog.NoticeDialogListener {

    private List<ItemBean> iList;
    private FirebaseAuth auth;
    private DatabaseReference databaseRef;

    static final String TAG2 = "IAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_event);
        // The container is kept so the ad view can be removed from it when the user has paid.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.listTable);
        viewGroup.setBackgroundResource(R.drawable.black);

        // A missing preference reads as false, so ads are shown unless "paid" was stored as true.
        Boolean paid = getSharedPreferences("pref", MODE_PRIVATE).getBoolean("paid", false);

        AdView adView = (AdView) findViewById(R.id.adView);

        if (!paid) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // Removing the view, rather than skipping the ad load, keeps the empty banner from
            // taking space in the layout.
            viewGroup.removeView(adView);
        }


        // Filled only inside the database callback; the adapter and the click listener both read
        // this same list, so positions line up with rows.
        iList = new ArrayList<>();

        auth = FirebaseAuth.getInstance();
        databaseRef = FirebaseDatabase.getInstance("https://app-database.example/").getReference("waves");

        // A single-value listener reads the node once; later changes in the database do not
        // refresh the list.
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child's key becomes the uid, and its child fields are copied in snapshot
                // order.
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    ItemBean item = new ItemBean();
                    item.setUid(data.getKey());
                    // The casts expect string values; a missing child yields null, which replaces
                    // the "" default in the bean.
                    item.setSender((String) data.child("sender").getValue());
                    item.setBody((String) data.child("body").getValue());
                    item.setName((String) data.child("name").getValue());
                    item.setDate((String) data.child("date").getValue());

                    iList.add(item);
                }

                // The adapter is only created once data has arrived, so the list stays empty until
                // then.
                ListAdapter mAdapter = new ListAdapter(getApplicationContext(), iList);

                ListView lv = findViewById(android.R.id.list);

                // ListViewにadapterをセットする
                lv.setAdapter(mAdapter);

                // クリックイベント
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For an entry with body X and sender Y the dialog text is "X", a blank
                        // line, then the creatorString label, " : " and "Y".
                        String description = iList.get(position).getBody() + "\n\n" + getString(R.string.creatorString) + " : " + iList.get(position).getSender();
                        // ダイアログの生成
                        DialogFragment df = new CommentDialog();
                        Bundle args = new Bundle();
                        args.putString("description", description);
                        // The path is built from the entry's name field, while the database key
                        // travels separately as xId.
                        args.putString("xPath", "waves/" + iList.get(position).getName());
                        args.putString("xId", iList.get(position).getUid());
                        df.setArguments(args);
                        // Not cancelable, so the dialog closes only through one of its actions,
                        // which report back through the callbacks below.
                        df.setCancelable(false);
                        // ダイアログの表示
                        df.show(getFragmentManager(), "dialog");
                    }
                });

                // The close button is wired inside the data callback, so it does nothing until the
                // snapshot has loaded.
                BootstrapButton closeB = (BootstrapButton) findViewById(R.id.clsR);
                closeB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Plain holder for one database entry; every field starts as "" until a setter replaces it.
     */
    public class ItemBean {
        private String uid = "";
        private String sender = "";
        private String body = "";
        private String name = "";
        private String date = "";

        public String getUid() {
            return uid;
        }

        public String getSender() {
            return sender;
        }

        public String getBody() {
            return body;
        }

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public void setUid(String str) {
            uid = str;
        }

        public void setSender(String str) {
            sender = str;
        }

        public void setBody(String str) {
            body = str;
        }

        public void setName(String str) {
            name = str;
        }

        public void setDate(String str) {
            date = str;
        }

    }

    /**
     * Passes 0 as the row resource because getView inflates data_item itself instead of relying on
     * ArrayAdapter's default view.
     */
    class ListAdapter extends ArrayAdapter<ItemBean> {

        private LayoutInflater mInflater;
        private TextView mTitleBody;
        private TextView mTitleSender;
        private TextView mTitleDate;

        /**
         * The icon font is loaded from assets once per adapter and applied to each row's infoText
         * so its glyph characters render as icons.
         */
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont-v450.ttf");

        public ListAdapter(Context context, List<ItemBean> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Recycled rows are reused as they are; only new rows are inflated, and the texts are
            // overwritten below.
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.data_item, parent, false);
            }

            ItemBean item = getItem(position);

            // Text is filled only for a non-null item; otherwise the view is returned unchanged.
            if (item != null) {
                mTitleBody =  view.findViewById(R.id.tv_body);
                mTitleBody.setText(item.getBody());

                mTitleSender = view.findViewById(R.id.tv_sender);
                mTitleSender.setText(item.getSender());

                // アイコン
                TextView icon1 = (TextView) view.findViewById(R.id.infoText);
                icon1.setTypeface(font);
            }
            return view;
        }

    }

    @Override
    public void onDialogDownloadClick(DialogFragment dialog, final boolean success) {
        if (success) {
            Toast.makeText(this, getString(R.string.downloadedMsg), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.downloadFail), Toast.LENGTH_SHORT).show();
        }
        this.finish();
    }

    @Override
    public void onDialogDeleteClick(DialogFragment dialog, boolean success) {
        if (success) {
            Toast.makeText(this, getString(R.string.deletedMsg), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.deleteFail), Toast.LENGTH_SHORT).show();
        }
        this.finish();
    }

    @Override
    public void onDialogCommentClick(DialogFragment dialog, boolean success) {
        if (success) {
            Toast.makeText(this, getString(R.string.commentedMsg), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.commentFail), Toast.LENGTH_SHORT).show();
        }
        this.finish();
    }

    /**
     * The epoch string is read as milliseconds; a null or non-numeric value makes Long.parseLong
     * throw NumberFormatException.
     */
    public static String convertDate (String epoch, String dateFormat) {
        return DateFormat.format(dateFormat, Long.parseLong(epoch)).toString();
    }
}
