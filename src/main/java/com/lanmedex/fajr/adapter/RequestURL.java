/*
 * Holds the server addresses the app calls. The API and upload paths are joined onto one base when
 * the class initialises.
 */
package com.lanmedex.fajr.adapter;

public final class RequestURL {

    public static String COM_LINK = "http://www.company.example/";
    public static String FOLLOWAPP = "";
    public static String FOLLOW_APP = "https://portal.example/";
    /**
     * These are joined when the class loads, so assigning FOLLOW_APP later does not change the
     * derived fields.
     */
    public static String GET_REQ = FOLLOW_APP + "API/GetRequest.php";
    public static String LOG_IN = FOLLOW_APP + "API/Login.php";
    public static String SET_REG_ID = FOLLOW_APP + "API/SetRegID.php";
    public static String VOTING = FOLLOW_APP + "API/Voting.php";
    public static String CHAT = FOLLOW_APP + "API/Chat.php";
    public static String SEEN = FOLLOW_APP + "API/Seen.php";

    public static String PHOTO_IMG_MASSAGE = FOLLOW_APP + "Uploads/Private_MSG/";
    public static String PHOTO_IMG_ADVICE = FOLLOW_APP + "Uploads/Advice/";
    public static String PHOTO_IMG_NEWS = FOLLOW_APP + "Uploads/News/";
    public static String PHOTO_IMG_NOTE = FOLLOW_APP + "Uploads/Note/";
    /**
     * A relative path with no base, unlike the PHOTO_IMG fields.
     */
    public static String FILE_MASSAGE = "Uploads/Private_MSG/";
}
