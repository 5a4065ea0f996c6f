/*
 * Lists the audio files in one folder under external storage as a grid, newest first. A tap either
 * opens a file in another app or, in selection mode, toggles it, and a long press is how several
 * files get selected. setupViews and refresh call loadFiles to fill three parallel lists of paths,
 * names and sizes in KB, then buildItems turns those lists into FileItem objects for a new
 * AudioListAdapter. Clicks come back through the ItemClickListener methods, which route selection
 * changes through selectItem and toggleSelection. Those keep the adapter's highlighted positions,
 * selectedPaths, selections and selectedCount in step, and show or hide the activity's static
 * delete and share menu items.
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

public class AudioDownloadFragment extends Fragment implements  AudioListAdapter.AudioViewHolder.ItemClickListener
{
    String title;
    RecyclerView recyclerView;
    View rootView;
    AudioListAdapter adapter;
    RelativeLayout emptyView;

    /**
     * Holds the selected paths in slot order and is public. A deselected item leaves the string
     * "null" in its slot, so the slots after it keep their indexes.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<Long> fileSizes = new ArrayList<>();
    /**
     * One entry per selected item, linking its path to its 1-based slot in selectedPaths; it is
     * only created in setupViews, so it is null until onCreateView runs.
     */
    ArrayList<SelectedEntry> selections;
    /**
     * 1 means select and 0 means deselect; toggleSelection's own mode parameter shadows this
     * field.
     */
    int mode;
    /**
     * Fallback path for a deselect: toggleSelection removes it only when no entry in selections
     * matches currentPath.
     */
    String pendingPath;
    String currentPath;
    private File[] files;
    File folder;
    private int selectedPosition;

    /**
     * Counts the selected items but not the "null" slots, so it can be smaller than
     * selectedPaths.size().
     */
    int selectedCount;
    public Boolean selectionMode = false;

    /**
     * Adapter position of the last clicked item; toggleSelection flips the highlight here, so
     * callers set it before calling.
     */
    int currentIndex;


    /**
     * Pairs a selected file path with its 1-based slot number in selectedPaths.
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
     * Must run after rootView is inflated: it finds the views, creates selections, defers the
     * column count until the grid is measured, then loads the files and attaches the first
     * adapter.
     */
    private void setupViews() {
        title = getResources().getString(R.string.app_name);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allvideos);
        emptyView = (RelativeLayout)rootView.findViewById(R.id.lyout_novideo);

        selections = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        // The grid width is only known after layout, so the column count is computed in a one-shot
        // global layout listener.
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

                        // Example: a 1080 px grid with a 300 px column width gives floor(3.6) = 3
                        // columns; a grid narrower than one column gives 0 and falls back to 3.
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
     * Resets the lists and selectedCount, then lists the folder. If external storage is not
     * mounted it only shows a toast, and folder keeps any value an earlier call gave it.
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
                    WhatsAppFolders.MEDIA_FOLDER+"/"+WhatsAppFolders.AUDIO_FOLDER+"/");
            // mkdirs creates the folder when it is missing, so a fresh install lists an empty
            // folder.
            folder.mkdirs();
        }

        if (folder != null && folder.isDirectory()) {
            files = folder.listFiles();
            // listFiles returns null on an I/O error, so an empty array keeps the sort and loop
            // working.
            if (files == null) files = new File[0];

            // Newest first by last-modified time, using the Apache Commons IO comparator.
            Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);



            for (int i = 0; i < files.length; i++) {
                // Skips any name containing ".nomedia"; every other entry, subfolders included, is
                // listed.
                if (!files[i].getName().contains(".nomedia")) {
                    filePaths.add(files[i].getAbsolutePath());
                    fileNames.add(files[i].getName());
                    // Whole KB by integer division: 1536 bytes becomes 1, and a file under 1024
                    // bytes becomes 0.
                    fileSizes.add((files[i].length()/1024));
                }

            }

        }
        // Shows the empty-state layout instead of the grid when nothing was listed.
        if (filePaths.size() == 0) {

            emptyView.setVisibility( View.VISIBLE );
            recyclerView.setVisibility(View.GONE);
        } else {

            emptyView.setVisibility( View.GONE );
            recyclerView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Builds one FileItem per listed file. The item's name is set to the absolute path and its
     * path to the bare file name, and the rest of this class reads the absolute path back through
     * getName.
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
     * Selects the item at position by storing its path in currentPath, making sure the file has a
     * MediaStore audio row, then recording it in toggleSelection. The caller must already have set
     * currentIndex to the same position.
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


        // If no MediaStore audio row matches the path and the file exists, this inserts one.
        findMediaUri(new File(currentPath));


        toggleSelection(currentPath,1);


    }

    /**
     * Flips the adapter highlight at currentIndex, then updates the slots. Example: selecting A, B
     * and C gives [A, B, C] in slots 1 to 3. Deselecting B gives [A, "null", C] with a count of 2.
     * Selecting D then fills the freed slot, giving [A, D, C] with D in slot 2.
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
                // index is 0-based, so the entry's slot number is index + 1.
                selCount = index + 1;
                selectedPaths.add(index, selectedPath);
            } else {
                selectedCount += 1;
                // With no freed slot the path is appended, and its slot number equals the new
                // count.
                selCount = selectedCount;
                selectedPaths.add(selectedPath);
            }


            selections.add(new SelectedEntry(currentPath, selCount));


        } else if (mode == 0) {
            String removePath = selectedPath;

            for (int m = 0; m < selections.size(); m++) {
                // Matches the clicked path ignoring case, then uses that entry's slot to find the
                // stored path to remove.
                if (currentPath.equalsIgnoreCase(selections.get(m).path)) {


                    selectedPosition = selections.get(m).position;
                    removePath = selectedPaths.get(selectedPosition - 1);
                    selections.remove(m);
                    break;
                }
            }
            selectedCount -= 1;

            // remove(Object) drops the first equal string; the "null" marker then goes back at the
            // same index, so later slot numbers stay valid.
            selectedPaths.remove(removePath);


            // mark the slot as free
            selectedPaths.add(selectedPosition - 1, "null");
        }


        // Once nothing is selected the menu items hide, the "null" markers are dropped and
        // selection mode ends; otherwise delete and share stay visible.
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
     * Returns a content URI for path from the MediaStore audio table. If there is no row, it
     * inserts one when the file exists and returns null when it does not.
     */
    private Uri findMediaUri(File path) {

        String filePath = path.getAbsolutePath();
        // Images.Media.DATA and _ID are the shared MediaColumns names, so this matches the audio
        // table's file path column.
        String where = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}
                , where, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();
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
     * Inflates the layout and runs setupViews each time the view is created, so the folder is
     * rescanned whenever the view is rebuilt.
     */
    @Override
    public View   onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(
                R.layout.audio_download, container, false);

        setupViews();

        return rootView;
    }

    /**
     * Rescans the folder and replaces the adapter. The new adapter has no highlighted positions,
     * so the path lists, menu items and selection mode are reset to match. Needs setupViews to
     * have run first.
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

        // While selection mode is on a tap toggles the item; otherwise it opens the file in an
        // external player.
        if (selectionMode) {
            currentIndex = position;

            if(adapter.isSelected(position)){

                mode = 0;
                // pendingPath is read at index selectedCount - 1 and only serves as the fallback
                // path to remove.
                pendingPath = selectedPaths.get(selectedCount - 1);


                currentPath = adapter.getItems().get(position).getName();

                toggleSelection(pendingPath,mode);

            }else{

                selectItem(position);
            }

        } else {

            // Wraps the file in a FileProvider URI under the authority packageName + ".provider"
            // so another app can be given access to it.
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

        // A long press toggles the item whether or not selection mode is on, and it is the only
        // way selection mode starts.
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


        // Set after toggleSelection: selection mode stays on while anything is selected.
        // Returning true consumes the long press.
        selectionMode = selectedCount > 0;
        return true;
    }



}
