/*
 * Relative folder names that are joined with "/" under external storage to find media folders;
 * VoiceNoteFragment builds MEDIA_FOLDER + "/" + VOICE_NOTES_FOLDER. Each "Sent" entry is its
 * parent folder name plus "/Sent". The fields are public static and not final, so any code can
 * reassign them at runtime.
 */
package com.rensazo.cleaner;

public class WhatsAppFolders {
    public static String PREFS_FOLDER = "PREFS";
    public static String MEDIA_FOLDER = "WhatsApp/Media";
    public static String IMAGES_FOLDER = "WhatsApp Images";
    public static String IMAGES_SENT_FOLDER = "WhatsApp Images/" + "Sent";
    public static String VIDEO_FOLDER = "WhatsApp Video";
    public static String VIDEO_SENT_FOLDER = "WhatsApp Video/" + "Sent";
    public static String AUDIO_FOLDER = "WhatsApp Audio";
    public static String AUDIO_SENT_FOLDER = "WhatsApp Audio/" + "Sent";
    public static String VOICE_NOTES_FOLDER = "WhatsApp Voice Notes";
    public static String WALLPAPER_FOLDER = "WallPaper";
    public static String DOCUMENTS_FOLDER = "WhatsApp Documents";
    public static String DOCUMENTS_SENT_FOLDER = "WhatsApp Documents/" + "Sent";
    public static String PROFILE_PHOTOS_FOLDER = "WhatsApp Profile Photos";
}
