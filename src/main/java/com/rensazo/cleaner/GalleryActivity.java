/*
 * Shows received and sent images in a two-tab pager under a toolbar with a banner ad, and offers
 * delete and share menu actions on the selectedPaths list of whichever tab is current. onCreate
 * builds both fragments first and hands them to GalleryTabsAdapter in a fixed order, so tab 0 is
 * received and tab 1 is sent; the menu handlers switch on that order. Delete goes through a
 * confirm dialog, removes each listed file, shows showCleanDoneDialog and reloads both fragments.
 * Share packs the same paths into a multiple-send chooser. The fragment fields are shared by
 * onCreate, the adapter and the click listeners, and instantiateItem may replace them.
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

import com.rensazo.cleaner.files.GalleryFragment;
import com.rensazo.cleaner.files.SentImagesFragment;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryActivity extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Created in onCreate and possibly replaced by instantiateItem. The delete and share handlers
     * read this field when they run, so they see any replacement.
     */
    GalleryFragment receiveFragment;
    SentImagesFragment sentFragment;
    ViewPager viewPager;
    ProgressBar progressBar;
    LinearLayout bannerContainer;
    TabLayout tabLayout;
    /**
     * Static, so each onCreateOptionsMenu call from any instance overwrites both. They point at
     * the items of the most recently created menu.
     */
    public static MenuItem deleteItem, shareItem;
    /**
     * Created and loaded in onCreate, released in onDestroy.
     */
    private com.facebook.ads.AdView adView;
    /**
     * Read once in onCreate and reused in each share text.
     */
    String appName;
    Toolbar toolbar;

    public void onAnimationEnd(Animation animation) {}

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationStart(Animation animation) {}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygallery);
        appName = getResources().getString(R.string.app_name);
        // Both fragments must exist before setupViewPager, which stores these references in the
        // adapter.
        this.receiveFragment = new GalleryFragment();
        this.sentFragment = new SentImagesFragment();
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar first, because getSupportActionBar on
        // the next line depends on it.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViewPager(this.viewPager);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after the adapter is set, so the tabs take their labels from getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        setTitle(getResources().getString(R.string.card_images));
        adView = new com.facebook.ads.AdView(this, getResources().getString(R.string.banner_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        // The ad view is attached to its container before loading, so the banner has a place to
        // appear.
        bannerContainer.addView(adView);
        adView.loadAd();
    }

    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the two addFragment calls fixes the tab positions: received is 0 and sent
        // is 1. Both instantiateItem and onOptionsItemSelected rely on this.
        GalleryTabsAdapter adapter = new GalleryTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(this.receiveFragment, getResources().getString(R.string.frag_receive));
        adapter.addFragment(this.sentFragment, getResources().getString(R.string.frag_sent));
        viewPager.setAdapter(adapter);
    }

    class GalleryTabsAdapter extends FragmentPagerAdapter {
        /**
         * Parallel with mFragmentTitleList: the fragment and title at the same index form one tab.
         * addFragment keeps this true by appending to both lists.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public GalleryTabsAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getItem(int position) {
            // A position at or beyond getCount throws IndexOutOfBoundsException from the list.
            return this.mFragmentList.get(position);
        }

        public int getCount() {
            return this.mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.mFragmentList.add(fragment);
            this.mFragmentTitleList.add(title);
        }

        public CharSequence getPageTitle(int position) {
            return this.mFragmentTitleList.get(position);
        }

        /**
         * After a re-creation the pager shows the fragments that the fragment manager restored,
         * not getItem's, so the fields are pointed at the ones it hands back.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (position == 0) receiveFragment = (GalleryFragment) page;
            else sentFragment = (SentImagesFragment) page;
            return page;
        }
    }

    /**
     * Returning true lets the menu show. The delete and share items are also stored in the static
     * fields.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mygallery, menu);
        deleteItem = menu.findItem(R.id.action_delete);
        shareItem = menu.findItem(R.id.action_share);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, and any id not matched, ends in the superclass call at the bottom.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_delete) {
            // A new confirm dialog is built on every tap. Which fragment it acts on is chosen here
            // from the current tab, before the user confirms.
            final Dialog confirm = new Dialog(this);
            confirm.setContentView(R.layout.confirm_delete_main);
            confirm.setTitle("");
            Button dialogButton = (Button) confirm.findViewById(R.id.btn_delete);
            Button cancelButton = (Button) confirm.findViewById(R.id.btn_cancel);
            if (this.viewPager.getCurrentItem() == 0) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Walks the list by index and skips entries equal to "null" in any letter
                        // case. Example: ["a", "NULL", "b"] deletes a and b only. File.delete
                        // reports failure only through its boolean result, which is not checked,
                        // so the done dialog appears whether or not each file was removed.
                        for (int position = 0; position < receiveFragment.selectedPaths.size(); position++) {
                            if (!receiveFragment.selectedPaths.get(position).equalsIgnoreCase("null")) {
                                new File(receiveFragment.selectedPaths.get(position)).delete();
                            }
                        }
                        // The done dialog is shown before the reloads and before the confirm
                        // dialog is dismissed.
                        showCleanDoneDialog();
                        // Both tabs are reloaded, not only the one whose files were deleted.
                        receiveFragment.reloadImages();
                        sentFragment.reloadImages();
                        confirm.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    // Cancelling deletes nothing but still reloads both tabs.
                    public void onClick(View v) {
                        receiveFragment.reloadImages();
                        sentFragment.reloadImages();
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
                        sentFragment.reloadImages();
                        receiveFragment.reloadImages();
                        confirm.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        receiveFragment.reloadImages();
                        sentFragment.reloadImages();
                        confirm.dismiss();
                    }
                });
                confirm.show();
            }
        } else if (id == R.id.action_share) {
            if (this.viewPager.getCurrentItem() == 0) {
                Intent intent = new Intent();
                // Builds a multiple-send intent that labels every item image/jpeg and adds a line
                // of text naming the app.
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_TEXT, "Downloaded using " + appName + " android application");
                intent.setType("image/jpeg");
                ArrayList<Uri> uris = new ArrayList<>();
                Iterator<String> it = this.receiveFragment.selectedPaths.iterator();
                while (it.hasNext()) {
                    String path = it.next();
                    // Uri.fromFile gives file-scheme URIs, and "null" entries are left out. An
                    // empty selection still sends an empty stream list.
                    if (!path.equalsIgnoreCase("null")) uris.add(Uri.fromFile(new File(path)));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // The chooser asks the user to pick the receiving app each time.
                startActivity(Intent.createChooser(intent, "Share images using"));
            } else if (this.viewPager.getCurrentItem() == 1) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_TEXT, "Downloaded using " + appName + " android application");
                intent.setType("image/jpeg");
                ArrayList<Uri> uris = new ArrayList<>();
                Iterator<String> it = this.sentFragment.selectedPaths.iterator();
                while (it.hasNext()) {
                    String path = it.next();
                    if (!path.equalsIgnoreCase("null")) uris.add(Uri.fromFile(new File(path)));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, "Share images using"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onDestroy() {
        // adView is set in onCreate, so the null check only matters if onCreate stopped before
        // that point.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    protected void onPostResume() {
        super.onPostResume();
    }

    public void showCleanDoneDialog() {
        // Each call builds a new dialog that first shows a progress bar, then after 1700 ms swaps
        // it for the done layout.
        final Dialog cleanUpDone = new Dialog(this);
        cleanUpDone.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cleanUpDone.setContentView(R.layout.clean_done);
        Button closeButton = (Button) cleanUpDone.findViewById(R.id.btn_close);
        // The field is overwritten on each call. The delayed runnable reads the field when it
        // runs, not a local copy.
        this.progressBar = (ProgressBar) cleanUpDone.findViewById(R.id.progressBar);
        final LinearLayout layDelete = (LinearLayout) cleanUpDone.findViewById(R.id.lay_delete);
        layDelete.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // A Handler built with no looper attaches to the calling thread's looper. This method runs
        // from a click listener on the main thread, so the runnable changes the views on that
        // thread.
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
        // Touches outside the dialog do not close it. Only the close button or the back key does.
        cleanUpDone.setCanceledOnTouchOutside(false);
        cleanUpDone.show();
        cleanUpDone.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true for every key consumes all key events, so other keys do nothing
                // while the dialog is shown.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                cleanUpDone.dismiss();
                return true;
            }
        });
    }
}
