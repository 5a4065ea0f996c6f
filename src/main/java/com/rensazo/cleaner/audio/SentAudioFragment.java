/*
 * Lists the audio files in the sent audio folder under external storage as a grid, newest first. A
 * tap either opens a file in another app or, in selection mode, toggles it, and a long press is
 * how several files get selected. setupViews and refresh call loadFiles to fill parallel lists of
 * paths, names and KB sizes, which buildItems turns into FileItem objects for a new
 * AudioListAdapter. Click callbacks go through selectItem and toggleSelection, which keep the
 * adapter highlights, selectedPaths, selections and selectedCount in step and set the activity's
 * static delete and share menu items.
 */
package com.rensazo.cleaner.audio;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensazo.cleaner.GalleryAudioActivity;
import com.rensazo.cleaner.WhatsAppFolders;
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SentAudioFragment extends Fragment implements  AudioListAdapter.AudioViewHolder.ItemClickListener
{
    String title;
    RecyclerView recyclerView;
    View rootView;
    AudioListAdapter adapter;
    RelativeLayout emptyView;

    /**
     * Public list of selected paths in slot order. A deselected item leaves the string "null" in
     * place, so the slots after it keep their indexes.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<Long> fileSizes = new ArrayList<>();
    /**
     * Links each selected path to its 1-based slot in selectedPaths; it is created in setupViews
     * and is null before onCreateView.
     */
    ArrayList<SelectedEntry> selections;
    /**
     * 1 selects and 0 deselects; toggleSelection's parameter of the same name shadows it.
     */
    int mode;
    /**
     * Removed by a deselect only when no entry in selections matches currentPath.
     */
    String pendingPath;
    String currentPath;
    private File[] files;
    File folder;
    private int selectedPosition;

    /**
     * Selected items only, not "null" slots, so it can be below selectedPaths.size().
     */
    int selectedCount;
    public Boolean selectionMode = false;

    /**
     * Position whose highlight toggleSelection flips; the click handlers set it before any toggle.
     */
    int currentIndex;


    /**
     * A selected path together with its 1-based slot number in selectedPaths.
     */
    class SelectedEntry {
        String path;
        int position;

        public SelectedEntry(String path, int position) {
            this.path = path;
            this.position = position;
        }
    }

    /**
     * Runs after rootView is inflated. It finds the views, creates selections, defers the column
     * count to the first layout, then loads the files and attaches an adapter.
     */
    private void setupViews() {
        title = getResources().getString(R.string.app_name);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allvideos);
        emptyView = (RelativeLayout)rootView.findViewById(R.id.lyout_novideo);

        selections = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        // The measured width exists only after layout, so the listener removes itself and computes
        // the columns once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Removing layout listener to avoid multiple calls
                        recyclerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        // column width
                        float columnWidth = getResources()
                                .getDimension(R.dimen.column_width_category);

                        // grid width
                        int gridWidth = recyclerView.getMeasuredWidth();

                        // no of columns
                        int noOfColumns = (int) Math.floor((gridWidth / columnWidth));

                        // Example: 720 px of width over a 200 px column gives 3.6, floored to 3; a
                        // width below one column, or 0, gives 0 and falls back to 3 columns.
                        if (noOfColumns == 0) {
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                        } else {
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), noOfColumns));
                        }
                    }
                });

        loadFiles();
        adapter = new AudioListAdapter(getActivity(),buildItems(),this,"audioFile");
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the lists and selectedCount, then lists the folder. With storage unmounted it only
     * toasts, and an earlier folder value, if any, is listed again.
     */
    private void loadFiles() {

        filePaths.clear();
        fileNames.clear();
        selectedPaths.clear();
        fileSizes.clear();
        selectedCount = 0;


        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            Toast.makeText(getActivity(),
                    "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {

            folder = new File(Environment.getExternalStorageDirectory(),
                    WhatsAppFolders.MEDIA_FOLDER+"/"+WhatsAppFolders.AUDIO_SENT_FOLDER+"/");
            // Creates the folder if it is missing, so the listing is empty rather than failing.
            folder.mkdirs();
        }

        if (folder != null && folder.isDirectory()) {
            files = folder.listFiles();
            // listFiles can return null on an I/O error; an empty array keeps the later steps
            // working.
            if (files == null) files = new File[0];

            // Most recently modified first, via the Apache Commons IO comparator.
            Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);



            for (int i = 0; i < files.length; i++) {
                // Entries whose names contain ".nomedia" are left out; folders are not filtered.
                if (!files[i].getName().contains(".nomedia")) {
                    filePaths.add(files[i].getAbsolutePath());
                    fileNames.add(files[i].getName());
                    // Bytes to whole KB, truncated: 3000 bytes gives 2.
                    fileSizes.add((files[i].length()/1024));
                }

            }

        }
        // Swaps in the empty-state layout when the list is empty.
        if (filePaths.size() == 0) {

            emptyView.setVisibility( View.VISIBLE );
            recyclerView.setVisibility(View.GONE);
        } else {

            emptyView.setVisibility( View.GONE );
            recyclerView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * One FileItem per file, with the absolute path stored as the name and the bare file name as
     * the path; other methods read the path back via getName.
     */
    private ArrayList<FileItem> buildItems(){
        ArrayList<FileItem> items = new ArrayList<>();
        for (int i = 0; i < fileNames.size(); i++) {
            FileItem item = new FileItem();
            item.setName(filePaths.get(i));
            item.setPath(fileNames.get(i));
            item.setSize(fileSizes.get(i));
            items.add(item);

        }

        return items;
    }

    /**
     * Stores the item's path in currentPath, ensures a MediaStore audio row for it, then records
     * the selection. currentIndex must already point at the same position.
     */
    private void selectItem(int position) {
        currentPath = adapter.getItems().get(position).getName();

        mode=1;

        int index = 0;

        int nullFound = 0;
        for (int i = 0; i < selectedPaths.size(); i++) {
            if (selectedPaths.get(i).equalsIgnoreCase("null")) {
                nullFound = 1;
                index = i;
                break;
            }
        }


        // May add a MediaStore audio row for this file when none is found.
        findMediaUri(new File(currentPath));


        toggleSelection(currentPath,1);


    }

    /**
     * Toggles the highlight, then the slots. Example: selecting X and Y gives [X, Y]. Deselecting
     * X gives ["null", Y] with a count of 1. Selecting Z reuses index 0, giving [Z, Y] with Z in
     * slot 1.
     */
    private void toggleSelection(String selectedPath, int mode) {
        adapter.toggleSelection(currentIndex);

        if (mode == 1) {
            int nullFound = 0;
            int index = 0;
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equalsIgnoreCase("null")) {
                    nullFound = 1;
                    index = i;
                    break;
                }
            }


            int selCount = 0;
            if (nullFound == 1) {
                // reuse the first freed slot
                selectedPaths.remove("null");
                selectedCount += 1;
                // Slot numbers are 1-based, one above the list index.
                selCount = index + 1;
                selectedPaths.add(index, selectedPath);
            } else {
                selectedCount += 1;
                // With no freed slot the path is appended, so its slot equals the new count.
                selCount = selectedCount;
                selectedPaths.add(selectedPath);
            }


            selections.add(new SelectedEntry(currentPath, selCount));


        } else if (mode == 0) {
            String removePath = selectedPath;

            for (int m = 0; m < selections.size(); m++) {
                // Case-insensitive match on the clicked path; the entry's slot locates the stored
                // path.
                if (currentPath.equalsIgnoreCase(selections.get(m).path)) {


                    selectedPosition = selections.get(m).position;
                    removePath = selectedPaths.get(selectedPosition - 1);
                    selections.remove(m);
                    break;
                }
            }
            selectedCount -= 1;

            // Removes the first equal string, then puts the "null" marker back at that index so
            // the other entries' slot numbers still point at their paths.
            selectedPaths.remove(removePath);


            // mark the slot as free
            selectedPaths.add(selectedPosition - 1, "null");
        }


        // With zero selected the menu items hide, leftover "null" markers are cleared and
        // selection mode ends.
        if (selectedCount == 0) {

            GalleryAudioActivity.deleteItem.setVisible(false);
            GalleryAudioActivity.shareItem.setVisible(false);
            selectedPaths.clear();
            selectionMode = false;

        } else {
            GalleryAudioActivity.deleteItem.setVisible(true);
            GalleryAudioActivity.shareItem.setVisible(true);

        }




    }



    /**
     * Looks up path in the MediaStore audio table by DATA. It returns an id-based content URI, a
     * newly inserted row's URI, or null if the file is absent.
     */
    private Uri findMediaUri(File path) {

        String filePath = path.getAbsolutePath();
        // DATA and _ID from Images.Media are the MediaColumns names shared by the audio table.
        String where = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}
                , where, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();
            // The found id is appended to the external audio base URI.
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (path.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getActivity().getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * setupViews runs on every view creation, reloading the folder each time.
     */
    @Override
    public View   onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(
                R.layout.audio_download, container, false);

        setupViews();

        return rootView;
    }

    /**
     * Rescans the folder and swaps in a fresh adapter with no highlights, then resets the menu
     * items, selection lists and mode to match. Needs setupViews to have run first.
     */
    public void refresh(){
        loadFiles();
        adapter = new AudioListAdapter(getActivity(),buildItems(),this,"audioFile");
        recyclerView.setAdapter(adapter);


        GalleryAudioActivity.deleteItem.setVisible(false);
        GalleryAudioActivity.shareItem.setVisible(false);


        selectedPaths.clear();
        selections.clear();
        selectionMode = false;
    }





    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onItemClick(int position) {

        // A tap toggles the item only in selection mode; otherwise it opens the file.
        if (selectionMode) {
            currentIndex = position;

            if(adapter.isSelected(position)){

                mode = 0;
                // Read at index selectedCount - 1; used only if no selection entry matches the
                // tapped path.
                pendingPath = selectedPaths.get(selectedCount - 1);


                currentPath = adapter.getItems().get(position).getName();

                toggleSelection(pendingPath,mode);

            }else{

                selectItem(position);
            }

        } else {

            // FileProvider URI under packageName + ".provider", with read and write grants for the
            // receiving app.
            Uri fileUri = FileProvider.getUriForFile(getContext(),
                    getActivity().getApplicationContext().
                            getPackageName() + ".provider", new File(adapter.getItems().get(position).getName()));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(fileUri, "audio/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext()
                        , "No application found to open this file."
                        , Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public boolean onItemLongClick(int position) {

        // The long press toggles regardless of selection mode and is what turns selection mode on.
        currentIndex = position;

        if(adapter.isSelected(position))
        {

            mode = 0;
            pendingPath = selectedPaths.get(selectedCount - 1);


            currentPath = adapter.getItems().get(position).getName();
            toggleSelection(pendingPath,mode);

        } else
        {
            selectItem(position);
        }


        // Runs after the toggle, so a long press that empties the selection ends selection
        // mode.
        selectionMode = selectedCount > 0;
        return true;
    }



}
