/*
 * Base activity for a one-list gallery. onCreate sets up the toolbar and title and places the
 * subclass's fragment in list_container. onCreateOptionsMenu hands the Delete and Share items to
 * the subclass. The menu handler acts on the subclass's selection list and skips every entry equal
 * to "null", ignoring case. Delete asks for confirmation, removes each file, shows the done dialog
 * and reloads. Share sends all selected files in one ACTION_SEND_MULTIPLE chooser typed with the
 * subclass's MIME type.
 */
package com.rensazo.cleaner;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A one-list gallery with the Delete and Share actions of GalleryActivity. Each subclass hosts its
 * fragment, hands it the two menu items, and says where it keeps its selection: a slot list in
 * which "null" marks a freed slot.
 */
public abstract class SelectionGalleryActivity extends AppCompatActivity {
    private final int titleRes;
    private final String shareType;

    SelectionGalleryActivity(int titleRes, String shareType) {
        this.titleRes = titleRes;
        this.shareType = shareType;
    }

    abstract Fragment fragment();

    /**
     * selectedFiles reads this list at the moment of each action.
     */
    abstract List<String> selectedPaths();

    /**
     * Reloads the list from disk, which also ends its selection.
     */
    abstract void reload();

    /**
     * Receives the delete and share items of the inflated mygallery menu each time the menu is
     * created.
     */
    abstract void setSelectionActions(MenuItem delete, MenuItem share);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(titleRes));
        getSupportFragmentManager().beginTransaction().replace(R.id.list_container, fragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mygallery, menu);
        setSelectionActions(menu.findItem(R.id.action_delete), menu.findItem(R.id.action_share));
        return true;
    }

    /**
     * Built fresh on each call, so it reflects the selection at that moment. Example: ["/a.mp4",
     * "null", "/c.mp4"] gives two Files.
     */
    private List<File> selectedFiles() {
        List<File> files = new ArrayList<>();
        for (String path : selectedPaths()) {
            if (!path.equalsIgnoreCase("null")) {
                files.add(new File(path));
            }
        }
        return files;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_delete) {
            // Nothing is deleted until btn_delete is tapped.
            final Dialog confirm = new Dialog(this);
            confirm.setContentView(R.layout.confirm_delete_main);
            confirm.setTitle("");
            confirm.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (File file : selectedFiles()) {
                        file.delete();
                    }
                    showCleanDoneDialog();
                    // Runs after the deletions, so the list is reread from disk without the
                    // removed files.
                    reload();
                    confirm.dismiss();
                }
            });
            confirm.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel also reloads, so the selection ends even though no file was removed.
                    reload();
                    confirm.dismiss();
                }
            });
            confirm.show();
        } else if (id == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : selectedFiles()) {
                uris.add(Uri.fromFile(file));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_TEXT, "Downloaded using " + getResources().getString(R.string.app_name) + " android application");
            intent.setType(shareType);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, "Share using"));
        }
        // Home, delete and share all still reach the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A spinner for 1700 ms, then the done message with its close button.
     */
    void showCleanDoneDialog() {
        final Dialog cleanUpDone = new Dialog(this);
        cleanUpDone.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cleanUpDone.setContentView(R.layout.clean_done);
        final View progressBar = cleanUpDone.findViewById(R.id.progressBar);
        final View layDelete = cleanUpDone.findViewById(R.id.lay_delete);
        // Only the progress bar shows until the delayed runnable swaps the two views.
        layDelete.setVisibility(View.GONE);
        // new Handler() binds to the looper of the calling thread, here the main thread of the
        // click, so the runnable can change views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                layDelete.setVisibility(View.VISIBLE);
            }
        }, 1700);
        cleanUpDone.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cleanUpDone.dismiss();
            }
        });
        // Taps outside do not close it, so btn_close is the touch that dismisses it.
        cleanUpDone.setCanceledOnTouchOutside(false);
        cleanUpDone.show();
    }
}
