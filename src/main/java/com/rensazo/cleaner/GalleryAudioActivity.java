/*
 * Presents received and sent audio files in a pager under a toolbar with a banner ad, and lets the
 * user delete or share the paths selected in the current tab. onCreate builds the fragments and
 * registers them with GalleryAudioTabsAdapter, whose instantiateItem may later repoint the fields
 * to the pages the pager actually shows. Delete asks for confirmation, removes the files, shows a
 * done dialog and refreshes both fragments. Share collects the same paths into a chooser inside a
 * try block, so any failure there is only printed.
 */
package com.rensazo.cleaner;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rensazo.cleaner.audio.AudioDownloadFragment;
import com.rensazo.cleaner.audio.SentAudioFragment;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Two-tab audio gallery. Tab 0 holds AudioDownloadFragment and tab 1 SentAudioFragment. Delete
 * and share act on the current tab's selectedPaths.
 */
public class GalleryAudioActivity extends AppCompatActivity {
    /**
     * Read by the click listeners when they run, so a replacement made by instantiateItem is seen
     * by them.
     */
    AudioDownloadFragment receiveFragment;
    SentAudioFragment sentFragment;
    ViewPager viewPager;
    ProgressBar progressBar;
    LinearLayout bannerContainer;
    TabLayout tabLayout;
    /**
     * Static; each onCreateOptionsMenu call from any instance overwrites both.
     */
    public static MenuItem deleteItem, shareItem;
    /**
     * Created and loaded in onCreate.
     */
    private com.facebook.ads.AdView adView;
    String appName;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_mygallery);
        appName = getResources().getString(R.string.app_name);
        // Must exist before setupViewPager stores these references in the adapter.
        receiveFragment = new AudioDownloadFragment();
        sentFragment = new SentAudioFragment();
        viewPager = (ViewPager) findViewById(R.id.viewpager_audio);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Needed before getSupportActionBar, which otherwise has no bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after the adapter is set, so tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        setTitle(getResources().getString(R.string.card_audios));
        adView = new com.facebook.ads.AdView(this, getResources().getString(R.string.banner_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    private void setupViewPager(ViewPager viewPager) {
        GalleryAudioTabsAdapter adapter = new GalleryAudioTabsAdapter(getSupportFragmentManager());
        // Call order fixes the indexes: received is 0 and sent is 1. instantiateItem and the menu
        // handlers depend on this.
        adapter.addFragment(receiveFragment, getResources().getString(R.string.frag_receive));
        adapter.addFragment(sentFragment, getResources().getString(R.string.frag_sent));
        viewPager.setAdapter(adapter);
    }

    class GalleryAudioTabsAdapter extends FragmentPagerAdapter {
        /**
         * Parallel with mFragmentTitleList. addFragment appends to both, so the same index gives a
         * tab's fragment and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public GalleryAudioTabsAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getItem(int position) {
            // A position at or beyond getCount throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * After a re-creation the pager shows the fragments that the fragment manager restored,
         * not getItem's, so the fields are pointed at the ones it hands back.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (position == 0) receiveFragment = (AudioDownloadFragment) page;
            else sentFragment = (SentAudioFragment) page;
            return page;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu show, and the two items are kept in the static fields.
        getMenuInflater().inflate(R.menu.mygallery, menu);
        deleteItem = menu.findItem(R.id.action_delete);
        shareItem = menu.findItem(R.id.action_share);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_delete) {
            // A new dialog is built per tap. The target tab is fixed here by getCurrentItem,
            // before the user confirms.
            final Dialog confirm = new Dialog(this);
            confirm.setContentView(R.layout.confirm_delete_main);
            confirm.setTitle("");
            Button dialogButton = (Button) confirm.findViewById(R.id.btn_delete);
            Button cancelButton = (Button) confirm.findViewById(R.id.btn_cancel);
            if (viewPager.getCurrentItem() == 0) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Index loop that skips entries equal to "null" in any case. Example:
                        // ["a", "Null"] deletes only a. The boolean from File.delete is not
                        // checked, so the done dialog shows either way.
                        for (int n = 0; n < receiveFragment.selectedPaths.size(); n++) {
                            if (!receiveFragment.selectedPaths.get(n).equalsIgnoreCase("null")) {
                                new File(receiveFragment.selectedPaths.get(n)).delete();
                            }
                        }
                        // The done dialog opens before the refreshes and before this dialog is
                        // dismissed.
                        showCleanDoneDialog();
                        receiveFragment.refresh();
                        sentFragment.refresh();
                        confirm.dismiss();
                    }
                });
                // Cancel deletes nothing but refreshes both tabs.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        receiveFragment.refresh();
                        sentFragment.refresh();
                        confirm.dismiss();
                    }
                });
                confirm.show();
            } else if (viewPager.getCurrentItem() == 1) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        for (int n = 0; n < sentFragment.selectedPaths.size(); n++) {
                            if (!sentFragment.selectedPaths.get(n).equalsIgnoreCase("null")) {
                                new File(sentFragment.selectedPaths.get(n)).delete();
                            }
                        }
                        showCleanDoneDialog();
                        // The tab whose files were deleted is refreshed first, then the other.
                        sentFragment.refresh();
                        receiveFragment.refresh();
                        confirm.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sentFragment.refresh();
                        receiveFragment.refresh();
                        confirm.dismiss();
                    }
                });
                confirm.show();
            }
        } else if (id == R.id.action_share) {
            // Any exception while collecting paths or starting the chooser is caught and printed,
            // so the handler still returns normally.
            try {
                ArrayList<Uri> uris = new ArrayList<>();
                // The ternary treats any current item other than 0 as the sent tab. With two tabs
                // that means only index 1: at item 1 it reads sentFragment.selectedPaths. Entries
                // equal to "null" in any case are skipped.
                for (String path : viewPager.getCurrentItem() == 0 ? receiveFragment.selectedPaths : sentFragment.selectedPaths) {
                    if (!path.equalsIgnoreCase("null")) uris.add(Uri.fromFile(new File(path)));
                }
                Intent shareVoice = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareVoice.putExtra(Intent.EXTRA_TEXT, "Downloaded using " + appName + " android application");
                // The wildcard type lets any app that accepts multiple streams appear in the
                // chooser.
                shareVoice.setType("*/*");
                shareVoice.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Asks the receiving app to be granted read access to the attached URIs.
                shareVoice.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareVoice, "Share audios using"));
            } catch (Exception eShare) {
                eShare.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void showCleanDoneDialog() {
        // Each call builds a new dialog: a progress bar first, then after 1700 ms the done layout
        // in its place.
        final Dialog cleanUpDone = new Dialog(this);
        cleanUpDone.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cleanUpDone.setContentView(R.layout.clean_done);
        Button closeButton = (Button) cleanUpDone.findViewById(R.id.btn_close);
        // The field is overwritten per call, and the delayed runnable reads the field, not a
        // local.
        progressBar = (ProgressBar) cleanUpDone.findViewById(R.id.progressBar);
        final LinearLayout layDelete = (LinearLayout) cleanUpDone.findViewById(R.id.lay_delete);
        layDelete.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A Handler built without a looper uses the calling thread's looper, the main thread here,
        // so the runnable updates the views there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                layDelete.setVisibility(View.VISIBLE);
            }
        }, 1700);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cleanUpDone.dismiss();
            }
        });
        // Outside touches do not close it. Only the close button or back does.
        cleanUpDone.setCanceledOnTouchOutside(false);
        cleanUpDone.show();
        cleanUpDone.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Every key returns true, so all key events are consumed and only back has an
                // effect.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                cleanUpDone.dismiss();
                return true;
            }
        });
    }
}
