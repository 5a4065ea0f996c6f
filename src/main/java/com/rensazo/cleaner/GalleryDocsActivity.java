/*
 * Lists received and sent documents in a two-tab pager with a toolbar and a banner ad, and applies
 * delete or share to the selectedPaths of the tab that is showing. onCreate creates both
 * fragments, passes them to GalleryDocsTabsAdapter in received-then-sent order, and wires the tabs
 * and the ad. The fragment fields are shared with the adapter, whose instantiateItem may swap them
 * for restored pages, and with the click listeners, which read them when clicked. Deletion removes
 * the listed files, shows showCleanDoneDialog, then reloads both fragments.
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
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Two-tab documents gallery. Tab 0 is ReceivedDocsFragment (received) and tab 1 is
 * SentDocsFragment (sent). Delete and share act on the tab that is current when the menu
 * item is tapped.
 */
public class GalleryDocsActivity extends AppCompatActivity implements Animation.AnimationListener {
    ViewPager viewPager;
    /**
     * Replaced by instantiateItem when the pager hands back a restored page. The listeners below
     * read it at click time.
     */
    ReceivedDocsFragment receiveFragment;
    SentDocsFragment sentFragment;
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
    /**
     * Read once in onCreate for the share text.
     */
    String appName;
    Toolbar toolbar;

    public void onAnimationEnd(Animation animation) {}

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationStart(Animation animation) {}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docs_layout);
        appName = getResources().getString(R.string.app_name);
        // Both fragments are created before setupViewPager, which stores these references.
        this.receiveFragment = new ReceivedDocsFragment();
        this.sentFragment = new SentDocsFragment();
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar first is what lets getSupportActionBar return a bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after the adapter is attached, so the tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        setTitle(getResources().getString(R.string.card_docs));
        adView = new com.facebook.ads.AdView(this, getResources().getString(R.string.banner_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        // The ad view goes into its container before it starts loading.
        bannerContainer.addView(adView);
        adView.loadAd();
        // Any exception from this call is printed rather than thrown.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception eActionBar) {
            eActionBar.printStackTrace();
        }
    }

    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    private void setupViewPager(ViewPager viewPager) {
        GalleryDocsTabsAdapter tabsAdapter = new GalleryDocsTabsAdapter(getSupportFragmentManager());
        // Registration order sets tab 0 to received and tab 1 to sent. instantiateItem and the
        // menu handlers use these indexes.
        tabsAdapter.addFragment(receiveFragment, getResources().getString(R.string.frag_receive));
        tabsAdapter.addFragment(sentFragment, getResources().getString(R.string.frag_sent));
        viewPager.setAdapter(tabsAdapter);
    }

    class GalleryDocsTabsAdapter extends FragmentPagerAdapter {
        /**
         * Parallel with mFragmentTitleList. addFragment appends to both, keeping each index a
         * matching fragment and title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public GalleryDocsTabsAdapter(FragmentManager manager) {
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
            if (position == 0) receiveFragment = (ReceivedDocsFragment) page;
            else sentFragment = (SentDocsFragment) page;
            return page;
        }
    }

    /**
     * Returning true lets the menu show, and both items are stored in the static fields.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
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
            // A fresh dialog per tap. Which fragment it deletes from is fixed by the current tab
            // at this moment.
            final Dialog confirm = new Dialog(this);
            confirm.setContentView(R.layout.confirm_delete_main);
            confirm.setTitle("");
            Button dialogButton = (Button) confirm.findViewById(R.id.btn_delete);
            Button cancelButton = (Button) confirm.findViewById(R.id.btn_cancel);
            if (this.viewPager.getCurrentItem() == 0) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Index loop that skips entries equal to "null" in any letter case.
                        // Example: ["a", "null", "b"] deletes a and b. File.delete's boolean
                        // result is not checked, so the done dialog shows even if a file stays.
                        for (int n = 0; n < receiveFragment.selectedPaths.size(); n++) {
                            if (!receiveFragment.selectedPaths.get(n).equalsIgnoreCase("null")) {
                                new File(receiveFragment.selectedPaths.get(n)).delete();
                            }
                        }
                        // The done dialog opens before the reloads and before the confirm dialog
                        // closes.
                        showCleanDoneDialog();
                        receiveFragment.reload();
                        // Both tabs are reloaded, received first, whichever tab the files came
                        // from.
                        sentFragment.reload();
                        confirm.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    // Cancel deletes nothing but still reloads both tabs.
                    public void onClick(View v) {
                        receiveFragment.reload();
                        sentFragment.reload();
                        confirm.dismiss();
                    }
                });
                confirm.show();
            } else if (this.viewPager.getCurrentItem() == 1) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        for (int n = 0; n < sentFragment.selectedPaths.size(); n++) {
                            if (!sentFragment.selectedPaths.get(n).equalsIgnoreCase("null")) {
                                new File(sentFragment.selectedPaths.get(n)).delete();
                            }
                        }
                        showCleanDoneDialog();
                        receiveFragment.reload();
                        sentFragment.reload();
                        confirm.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        receiveFragment.reload();
                        sentFragment.reload();
                        confirm.dismiss();
                    }
                });
                confirm.show();
            }
        } else if (id == R.id.action_share) {
            if (this.viewPager.getCurrentItem() == 0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_TEXT, "Downloaded using " + appName + " android application");
                // The wildcard type lets the chooser offer any app that takes multiple streams.
                // EXTRA_TEXT carries a line naming the app.
                intent.setType("*/*");
                ArrayList<Uri> uris = new ArrayList<>();
                Iterator<String> it = receiveFragment.selectedPaths.iterator();

                while (it.hasNext()) {
                    String path = it.next();
                    // Uri.fromFile builds file-scheme URIs, and "null" entries are skipped. An
                    // empty selection still sends an empty stream list.
                    if (!path.equalsIgnoreCase("null")) uris.add(Uri.fromFile(new File(path)));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // The chooser asks the user for a target app each time.
                startActivity(Intent.createChooser(intent, "Share images using"));
            } else if (this.viewPager.getCurrentItem() == 1) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_TEXT, "Downloaded using " + appName + " android application");
                intent.setType("*/*");
                ArrayList<Uri> uris = new ArrayList<>();
                Iterator<String> it = sentFragment.selectedPaths.iterator();
                while (it.hasNext()) {
                    String path = it.next();
                    // Same filtering as tab 0, applied to the sent fragment's list.
                    if (!path.equalsIgnoreCase("null")) uris.add(Uri.fromFile(new File(path)));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, "Share images using"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPostResume() {
        super.onPostResume();
    }

    public void showCleanDoneDialog() {
        // Each call builds a new dialog that starts with a progress bar and, 1700 ms later, shows
        // the done layout instead.
        final Dialog cleanUpDone = new Dialog(this);
        cleanUpDone.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cleanUpDone.setContentView(R.layout.clean_done);
        Button closeButton = (Button) cleanUpDone.findViewById(R.id.btn_close);
        // The field is overwritten on every call, and the runnable below reads the field when it
        // fires, not a local copy.
        this.progressBar = (ProgressBar) cleanUpDone.findViewById(R.id.progressBar);
        final LinearLayout layDelete = (LinearLayout) cleanUpDone.findViewById(R.id.lay_delete);
        layDelete.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // A Handler built without a looper uses the calling thread's looper. Here that is the main
        // thread, so the view changes happen there.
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
        // Touching outside does not close the dialog. The close button or back does.
        cleanUpDone.setCanceledOnTouchOutside(false);
        cleanUpDone.show();
        cleanUpDone.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Every key returns true, so key events are consumed and only back closes the
                // dialog.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                cleanUpDone.dismiss();
                return true;
            }
        });
    }
}
