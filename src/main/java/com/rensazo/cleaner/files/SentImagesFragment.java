package com.rensazo.cleaner.files;

import com.rensazo.cleaner.WhatsAppFolders;

/**
 * The Sent tab of GalleryActivity: the same grid as GalleryFragment, over the sent images folder.
 */
public class SentImagesFragment extends GalleryFragment {

    public SentImagesFragment() {
        imagesFolder = WhatsAppFolders.IMAGES_SENT_FOLDER;
    }
}
