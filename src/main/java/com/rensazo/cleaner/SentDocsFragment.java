/*
 * Shows the non-empty files of the sent documents folder on external storage, newest first, in a
 * grid whose column count follows the measured width. onResume calls setupViews, which reads the
 * files into three parallel lists, converts them to FileItems and sets a new FileAdapter; reload
 * does the same later and ends selection. A long press starts selection, after which a tap toggles
 * an item; outside selection a tap opens the file in another app through a FileProvider URI.
 * Selection is kept in selectedPaths, selectedCount and selections, changed only by
 * updateSelection. updateSelection also shows or hides GalleryDocsActivity's static delete and
 * share menu items.
 */
package com.rensazo.cleaner;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensazo.cleaner.files.FileAdapter;
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SentDocsFragment extends android.support.v4.app.Fragment implements FileAdapter.FileViewHolder.ClickListener{
    /**
     * Unfiltered listing from the last scan; positions here differ from adapter positions.
     */
    private File[] files;
    /**
     * Records for the current selections, each tying a path to its 1-based slot in selectedPaths.
     */
    ArrayList<SelectedDocument> selections;
    /**
     * Slot freed by the latest deselection.
     */
    private int selectedPosition;
    String appName;
    View rootView;
    RecyclerView recyclerView;
    FileAdapter adapter;
    /**
     * updateSelection toggles the adapter at clickedPosition, so callers assign it before calling.
     * selectedCount is the number of live selections, not the size of selectedPaths.
     */
    int clickedPosition, selectedCount;
    /**
     * Selected absolute paths by slot. A deselected slot becomes the string "null", which is
     * reused by the next selection or cleared when the count reaches zero.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * These three lists grow together in loadFiles, so index i in each, and adapter position i,
     * are the same file.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<Long> fileSizes = new ArrayList<>();
    RelativeLayout noDocsLayout;
    String mimeType;
    File folder;
    /**
     * Add (1) or remove (0); updateSelection's parameter of the same name hides this field.
     */
    int mode;
    /**
     * Set while the selection is non-empty; it makes a tap toggle instead of open.
     */
    public Boolean selecting = false;
    String currentPath, lastSelectedPath;

    /**
     * Called from every onResume, so each resume starts with a new adapter and no selection.
     */
    private void setupViews() {
        appName = getResources().getString(R.string.app_name);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allimage);
        noDocsLayout = (RelativeLayout) rootView.findViewById(R.id.lyout_noimage);
        selections = new ArrayList<>();
        recyclerView.setHasFixedSize(true);

        // Measured width exists only after layout, so the column count is computed once in a
        // listener that unregisters itself.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout()
            {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewWidth = recyclerView.getMeasuredWidth();
                float cardViewWidth = getResources().getDimension(R.dimen.column_width_category);
                // int over float divides in float before the floor: 720 px over 250 px columns
                // gives 2.88, so 2 columns. A result of 0 falls back to 4 columns.
                int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
                Log.i("newSpanCount", newSpanCount + "");
                if(newSpanCount == 0) {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                }else{
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), newSpanCount));
                }
            }
        });

        // The parallel lists must be loaded before buildItemList reads them.
        loadFiles();
        adapter = new FileAdapter(getActivity(), buildItemList(), this, 1);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Starts by clearing every list and the selected paths, so each rescan replaces the previous
     * one entirely.
     */
    private void loadFiles() {
        filePaths.clear();
        fileNames.clear();
        fileSizes.clear();
        selectedPaths.clear();

        selectedCount = 0;
        // If storage is not mounted, folder keeps its earlier value, or null the first time, and
        // the null check below skips the listing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //checks whether external storage is mounted
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            folder = new File(Environment.getExternalStorageDirectory(), WhatsAppFolders.MEDIA_FOLDER + "/"+WhatsAppFolders.DOCUMENTS_SENT_FOLDER +"/"); //location of documents
            // Makes the folder on first use so it lists as an empty directory and the empty view
            // appears.
            folder.mkdirs();
        }
        if (folder != null && folder.isDirectory()) {
            files = folder.listFiles();
            // listFiles can return null, for example on an I/O error; an empty array keeps the
            // later steps safe to run.
            if (files == null) files = new File[0];
            // Most recently modified first, so the newest file sits at position 0.
            Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < files.length; i++) {
                // Every regular, non-empty file is listed here; directories and zero-byte files
                // are left out.
                if (files[i].isFile() && files[i].length() > 0) {
                    filePaths.add(files[i].getAbsolutePath());
                    fileNames.add(files[i].getName());
                    // Kilobytes rounded down: 2047 bytes gives 1, and files under 1024 bytes show
                    // 0.
                    fileSizes.add(files[i].length() / 1024);
                }
            }
        }

        // An empty result hides the grid and shows the no-documents layout.
        if(filePaths.size() == 0) {
            noDocsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDocsLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The absolute path goes into the FileItem's name and the file name into its path; the
     * handlers below read getName() as the absolute path.
     */
    private ArrayList<FileItem> buildItemList() {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (int i=0;i<fileNames.size();i++){
            FileItem fileItem = new FileItem();
            fileItem.setName(filePaths.get(i));
            fileItem.setPath(fileNames.get(i));
            fileItem.setSize(fileSizes.get(i));
            fileItems.add(fileItem);
        }
        return fileItems;
    }

    /**
     * Only inflates the layout; lookup and loading happen in setupViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.img_download, container, false);
        return rootView;
    }
    @Override
    public void onResume() {
        // setupViews reads rootView, so onCreateView(...) must already have inflated it.
        super.onResume();
        setupViews();

    }

    @Override
    public void onItemClick(int p) {
        // During selection a tap adds an unselected item or removes a selected one.
        if(selecting){
            clickedPosition = p;
            if (!adapter.isSelected(p)) {
                selectItem(p);
            }else {
                mode = 0;
                // The path at the newest live slot becomes the fallback removal target if no
                // record matches currentPath.
                lastSelectedPath = selectedPaths.get(selectedCount-1);
                currentPath = adapter.getFiles().get(p).getName();
                updateSelection(lastSelectedPath, mode);
            }
        }else {
            // getName() returns the absolute path here, as set in buildItemList.
            File file = new File(adapter.getFiles().get(p).getName());
            // The authority string, package name plus ".provider", has to match the declared
            // FileProvider, otherwise getUriForFile throws; it also throws for paths outside the
            // provider's configured roots.
            Uri fileUri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName()
                            + ".provider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Both grants apply to the content URI set on this intent, so the viewer app can
            // access the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // filePaths is indexed by adapter position, which holds because both come from the
            // same loadFiles pass. The first branch that matches decides the type, so .doc, .xls
            // and .ppt must end the path, and .docx, .xlsx and .pptx reach their own branches.
            if (filePaths.get(p).contains(".pdf")) {
                mimeType = "application/pdf";

            } else if (filePaths.get(p).endsWith(".doc")) {

                mimeType = "application/doc";
            } else if (filePaths.get(p).contains(".docx")) {

                mimeType = "application/docx";
            } else if (filePaths.get(p).endsWith(".xls")) {

                mimeType = "application/xls";
            } else if (filePaths.get(p).contains(".xlsx")) {

                mimeType = "application/xlsx";
            } else if (filePaths.get(p).endsWith(".ppt")) {

                mimeType = "application/ppt";
            } else if (filePaths.get(p).contains(".pptx")) {

                mimeType = "application/pptx";
            } else if (filePaths.get(p).contains(".txt")) {

                mimeType = "application/txt";
            } else {
                mimeType = "application/*";
            }
            intent.setDataAndType(fileUri, mimeType);
            // If no installed app handles the type, a toast is shown in place of the
            // ActivityNotFoundException.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "No application found to open this file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same toggle as a tap during selection; afterwards selecting follows the count, so
     * deselecting the last item by long press leaves selection mode. Returning true consumes the
     * event.
     */
    @Override
    public boolean onItemLongClick(int p) {
        clickedPosition = p;
        if (!adapter.isSelected(p)) {
            selectItem(p);
        }else {
            mode = 0;
            lastSelectedPath = selectedPaths.get(selectedCount-1);
            currentPath = adapter.getFiles().get(p).getName();
            updateSelection(lastSelectedPath, mode);
        }
        selecting = selectedCount > 0;
        return true;
    }

    /**
     * Records the tapped path in currentPath for updateSelection. getMediaUri may add a MediaStore
     * row for the file.
     */
    private void selectItem(int p) {
        currentPath = adapter.getFiles().get(p).getName();
        mode = 1;
        getMediaUri(new File(currentPath));
        for(int i=0;i<selectedPaths.size();i++)
        {
            if (selectedPaths.get(i).equalsIgnoreCase("null"))
                break;
        }
        updateSelection(currentPath, 1);
    }

    /**
     * Trace: selecting X then Y gives [X,Y] with records (X,1) and (Y,2); deselecting Y puts
     * "null" at slot 1, giving [X,null] with count 1; selecting Z then reuses slot 1, giving [X,Z]
     * and record (Z,2).
     */
    private void updateSelection(String selectedPath, int mode) {
        // set selected property here
        adapter.toggleSelection(clickedPosition);
        int i;
        if (mode == 1) {
            // a deselected entry leaves a "null" slot that the next selection reuses
            int firstIndexOfNull = -1;
            for (i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equalsIgnoreCase("null")) {
                    firstIndexOfNull = i;
                    break;
                }
            }

            int index;
            if (firstIndexOfNull == -1) {
                selectedPaths.add(selectedPath);
                selectedCount++;
                // With no placeholder the new path is appended, so its 1-based slot equals the new
                // count.
                index = selectedCount;
            } else {
                // Removes the first placeholder, which is the one found above, then inserts the
                // new path at that index so later slots keep their positions.
                selectedPaths.remove("null");
                index = firstIndexOfNull + 1;
                selectedCount++;
                selectedPaths.add(firstIndexOfNull, selectedPath);
            }
            selections.add(new SelectedDocument(currentPath, index));
        } else if (mode == 0) {
            String mediaPath = selectedPath;
            // Looks up the record for the tapped path (ignoring case), reads its slot, and deletes
            // the record.
            for (i = 0; i < selections.size(); i++) {
                if (currentPath.equalsIgnoreCase(selections.get(i).path)) {
                    selectedPosition = selections.get(i).position;
                    mediaPath = selectedPaths.get(selectedPosition - 1);
                    selections.remove(i);
                    break;
                }
            }
            selectedCount--;
            selectedPaths.remove(mediaPath);
            // The freed slot keeps a placeholder, so the slots of the remaining records stay
            // correct.
            selectedPaths.add(selectedPosition - 1, "null");
        }
        // An empty selection clears leftover placeholders, hides the menu items and exits
        // selection mode.
        if(selectedCount == 0) {
            GalleryDocsActivity.deleteItem.setVisible(false);
            GalleryDocsActivity.shareItem.setVisible(false);
            this.selectedPaths.clear();
            selecting = false;
        } else {
            GalleryDocsActivity.deleteItem.setVisible(true);
            GalleryDocsActivity.shareItem.setVisible(true);
        }
    }

    /**
     * Queries the MediaStore files table for a row whose DATA column equals the absolute path and
     * returns that row's content URI. With no row but an existing file, it inserts a row for the
     * path and returns its URI; a missing file gives null. The cursor is closed on every path.
     */
    private Uri getMediaUri(File file) {
        Uri imageUri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Files.getContentUri("external");
            imageUri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            imageUri = getActivity().getContentResolver().insert(
                    MediaStore.Files.getContentUri("external"), values);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
        if (cursor != null) cursor.close();
        return imageUri;
    }

    /**
     * Rescans the folder, sets a new adapter and ends selection mode. It calls setVisible on
     * GalleryDocsActivity's static menu items, so they must be set first.
     */
    public void reload() {
        loadFiles();
        adapter = new FileAdapter(getActivity(), buildItemList(), this, 1);
        recyclerView.setAdapter(adapter);
        GalleryDocsActivity.deleteItem.setVisible(false);
        GalleryDocsActivity.shareItem.setVisible(false);
        selectedPaths.clear();
        selections.clear();
        selecting = false;
    }

    /**
     * A selected path together with its 1-based slot in selectedPaths.
     */
    class SelectedDocument {

        String path;
        int position;

        public SelectedDocument(String p, int s) {
            path = p;
            position = s;
        }

    }

}
