/*
 * Builds the About screen. It sets the action bar title, then fills in the app name, the installed
 * version name and a developer line in the shared application font. Below these it shows a list of
 * two rows: tapping the first opens a share chooser with this app's store link, and tapping the
 * second opens a store developer page. GridDataAdapter draws each GridData row and uses the
 * activity and typeface fields, so those fields must be set before the adapter is attached.
 */
package ultra.fast.charging.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ultra.fast.charging.R;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.utils.Util;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutUsFragment extends Fragment {
    /**
     * Set in onCreateView. The row adapter and the click listener both read it later.
     */
    Activity activity;
    /**
     * The typeface is loaded before the adapter is attached, so every row getView draws uses it.
     */
    private Typeface tf;
    /**
     * The adapter receives this same list object, so the rows shown are exactly what this list
     * holds.
     */
    private ArrayList<GridData> m_rows1=new ArrayList<GridData>();
    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragView=inflater.inflate(R.layout.fragment_about_us, container, false);
        activity = getActivity();

        // The event is logged each time the view is created, not once per fragment.
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_ABOUT_US,null,true);
        // The cast requires the host to be an AppCompatActivity; its action bar can still be null,
        // hence the check.
        ActionBar toolbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (toolbar != null){
            toolbar.setTitle(R.string.action_about);
        }
        tf= Util.getApplicationFont(activity);

        TextView tvTitle= (TextView) fragView.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(tf);

        TextView tvVersion= (TextView) fragView.findViewById(R.id.tvVersion);
        tvVersion.setTypeface(tf);

        TextView tvDeveloper= (TextView) fragView.findViewById(R.id.tvDeveloper);
        tvDeveloper.setTypeface(tf);


        TextView txtinfoname= (TextView) fragView.findViewById(R.id.txtinfoname);
        txtinfoname.setTypeface(tf);
        txtinfoname.setText(getString(R.string.About_US));
        ListView lst = (ListView) fragView.findViewById(R.id.lvGroup1);

        // Row order is significant: the click switch maps position 0 to share and 1 to the store
        // listing of more apps. A recreated view starts the list again.
        m_rows1.clear();
        m_rows1.add(new GridData(getString(R.string.shareapp_menu), R.drawable.ic_defaulticon));
        m_rows1.add(new GridData(getString(R.string.moreapps_menu), R.drawable.more));
        lst.setAdapter(new GridDataAdapter(activity, m_rows1));
        lst.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {

                Intent intent;
                // Position i selects the intent, and a null intent means nothing is started. Case
                // 2 would open this app's own store details page.
                switch(i) {
                    case 0 :
                        intent= new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the store link built from this app's package name.
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        intent.setType("text/plain");

                        // Wrapping the intent in a chooser makes the user pick a target app
                        // instead of going to a default.
                        intent = Intent.createChooser(intent, getString(R.string.context_menu_share_with));
                        break;
                    case 1 :
                        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                       break;
                    case 2:
                        Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        intent = new Intent(Intent.ACTION_VIEW, uri2);
                        break;
                       default:
                           intent=null;
                        break;
                }
                if (intent != null) {
                    // Request code 1; onActivityResult only passes the result on to the
                    // superclass.
                    startActivityForResult(intent, 1);
                }
            }
        });

        PackageManager packages = activity.getPackageManager();
        try {
            // If the package lookup throws, both the title and the version keep their layout text,
            // because both setText calls are inside the try.
            PackageInfo packageInfo = packages.getPackageInfo(activity.getPackageName(), 0);
            tvTitle.setText(getString(R.string.app_name) );

            tvVersion.setText(String.format("%s %s", getString(R.string.version), packageInfo.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvDeveloper.setText(String.format("%s %s", getString(R.string.developed_by), "Sample Studio"));
        return fragView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private class GridDataAdapter extends ArrayAdapter<GridData>
    {
        private ArrayList<GridData> items;
        public GridDataAdapter(Context context, ArrayList<GridData> items)
        {
            super(context, R.layout.menu_row, items);
            this.items=items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent1) {
            View v=convertView;
            // A recycled row view is reused, and only a new one is inflated.
            if(v==null)
            {
                LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v=inflater.inflate(R.layout.menu_row, parent1,false);
            }
            // position indexes the list that was given to the constructor, which is m_rows1.
            GridData item=items.get(position);
            if(item!=null)
            {
                TextView toptext=((TextView) v.findViewById(R.id.toptext));
                toptext.setTypeface(tf);
                // A fixed 16dp text size overrides whatever size the row layout sets.
                toptext.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

                ImageView icon_image=(ImageView)v.findViewById(R.id.icon);

                toptext.setText(item.getText());
                icon_image.setImageResource(item.getImageId());
            }
            return v;
        }
    }
    /**
     * Immutable pair of a row label and the drawable resource id for its icon.
     */
    private class GridData
    {
        private String text;
        private int imageId;
        public GridData(String details_with_icon_text, int drawable) {
            text= details_with_icon_text;
            imageId=drawable;
        }
        public String getText() {
            return text;
        }
        public int getImageId() {
            return imageId;
        }
    }

}
