/*
 * Keeps a local photo cache for news, advice, massage and note items, and creates the tables of
 * the std_mng.db SQLite file. A type from 1 to 4 picks the subfolder under the app's internal
 * files directory and, for downloads, the matching RequestURL base. writeFile saves photos as
 * date_id.jpg, and deleteFile rebuilds those names from query rows, so both must keep the same
 * scheme. Work runs on new threads, so each method returns before its files or tables exist.
 * createDir must run before any photo can be saved.
 */
package com.lanmedex.fajr.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.SQLQuery.SQLAbsence;
import com.lanmedex.fajr.adapter.SQLQuery.SQLAdvice;
import com.lanmedex.fajr.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.fajr.adapter.SQLQuery.SQLChat;
import com.lanmedex.fajr.adapter.SQLQuery.SQLExam;
import com.lanmedex.fajr.adapter.SQLQuery.SQLLate;
import com.lanmedex.fajr.adapter.SQLQuery.SQLMark;
import com.lanmedex.fajr.adapter.SQLQuery.SQLMassage;
import com.lanmedex.fajr.adapter.SQLQuery.SQLNews;
import com.lanmedex.fajr.adapter.SQLQuery.SQLNote;
import com.lanmedex.fajr.adapter.SQLQuery.SQLQuestion;
import com.lanmedex.fajr.adapter.SQLQuery.SQLQuiz;
import com.lanmedex.fajr.model.NEN;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProcessFiles {

    Context context;
    ArrayList<String> photoArrayList;
    ConnectionDetector connectionDetector;
    SessionManagement sessionManagement;
    /**
     * Replaced on every write or delete call, so each field refers only to the latest thread.
     */
    Thread writeThread, deleteThread;
    SQLiteDatabase database;
    Cursor rows;
    String queryPhotoSelect;
    /**
     * Every connection in this class opens this same file in private mode.
     */
    final static String DB_NAME = "std_mng.db";

    /**
     * Leaves context and every other field null, so any method that uses them needs the other
     * constructor.
     */
    public ProcessFiles() {

    }

    public ProcessFiles(Context context) {
        this.context = context;
        // Opens a connection at construction and keeps it in the field; openSQL and closeSQL
        // reopen or close that same connection.
        this.database = this.context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        this.connectionDetector = new ConnectionDetector(this.context);
        this.sessionManagement = new SessionManagement(this.context);
        this.writeThread = new Thread();
        this.deleteThread = new Thread();
    }

    public void createDir() {
        File filNews = new File(context.getFilesDir().getPath() + "/news/");
        File filAdvice = new File(context.getFilesDir().getPath() + "/advice/");
        File filMassage = new File(context.getFilesDir().getPath() + "/massage/");
        File filNote = new File(context.getFilesDir().getPath() + "/note/");
        // mkdir creates only one level, which is enough because the internal files directory
        // already exists. Folders that already exist are left as they are.
        if (!filAdvice.exists()) {
            filAdvice.mkdir();
        }
        if (!filNews.exists()) {
            filNews.mkdir();
        }
        if (!filMassage.exists()) {
            filMassage.mkdir();
        }
        if (!filNote.exists()) {
            filNote.mkdir();
        }
    }

    public void createDBTable() {
        // Holds the twelve creation statements, which run in this array order.
        final String CreateTable[] = new String[12];

        CreateTable[0] = SQLAbsence.onTableCreate();
        CreateTable[1] = SQLAdvice.onTableCreate();
        CreateTable[2] = SQLAnswer.onTableCreate();
        CreateTable[3] = SQLChat.onTableCreate();
        CreateTable[4] = SQLExam.onTableCreate();
        CreateTable[5] = SQLLate.onTableCreate();
        CreateTable[6] = SQLMark.onTableCreate();
        CreateTable[7] = SQLMassage.onTableCreate();
        CreateTable[8] = SQLNews.onTableCreate();
        CreateTable[9] = SQLNote.onTableCreate();
        CreateTable[10] = SQLQuestion.onTableCreate();
        CreateTable[11] = SQLQuiz.onTableCreate();

        // A separate connection from the field, which the thread closes once every statement has
        // run.
        final SQLiteDatabase database = this.context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        Runnable rCreate = new Runnable() {
            public void run() {
                for (String aCreateTable : CreateTable) {
                    database.execSQL(aCreateTable);
                }
                database.close();
            }
        };
        // Runs off the caller's thread, so the tables may not exist yet when this method returns.
        new Thread(rCreate).start();
    }

    public void deleteFile(final String selectPhoto, final int type) {
        try {
            deleteThread = new Thread() {
                public void run() {
                    super.run();
                    String PHOTO_DIR = "";
                    // Types 1 to 4 map to news, advice, massage and note, the same mapping
                    // writeFile uses.
                    if (type == 1) {
                        PHOTO_DIR = "/news/";
                    } else if (type == 2) {
                        PHOTO_DIR = "/advice/";
                    } else if (type == 3) {
                        PHOTO_DIR = "/massage/";
                    } else if (type == 4) {
                        PHOTO_DIR = "/note/";
                    }

                    // Its own connection, cursor and list: another delete may run at the same time.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    // selectPhoto runs as raw SQL with no arguments. Each row must hold the id at
                    // column 1 and the date at column 4.
                    Cursor rows = database.rawQuery(selectPhoto, null);
                    ArrayList<String> photoArrayList = new ArrayList<>();
                    if (rows.moveToFirst()) {
                        do {
                            // Rebuilds the name that writeFile used. For example, date d and id 7
                            // under type 2 give <files dir>/advice/d_7.jpg.
                            photoArrayList.add(context.getFilesDir().getPath() + PHOTO_DIR + rows.getString(4) + "_" + rows.getString(1) + ".jpg");
                        } while (rows.moveToNext());
                    }
                    rows.close();

                    for (int j = 0; j < photoArrayList.size(); j++) {
                        File fD = new File(photoArrayList.get(j));
                        // Photos that were never downloaded are skipped, so rows without a cached
                        // file cause no error.
                        if (fD.exists()) {
                            fD.delete();
                        }
                    }
                    database.close();
                }
            };
            // The try only covers creating and starting the thread; exceptions thrown inside run
            // are not caught here.
            deleteThread.start();
        } catch (Exception e) {
        }
    }

    public void writeFile(final List<NEN> NENList, final int type) {
        try {
            writeThread = new Thread() {
                public void run() {
                    super.run();
                    // The loop only queues requests. Volley downloads them and calls back later,
                    // possibly after run has returned.
                    for (int i = 0; i < NENList.size(); i++) {
                        // Copied into a final variable so the callback can find its item. The list
                        // must still hold the same items when the responses arrive.
                        final int index = i;
                        NEN nen = NENList.get(i);
                        String PHOTO_DIR = "";
                        String URL = "";
                        // An item whose image is "null" has no photo to cache.
                        if (nen.getImg().equals("null")) {
                            continue;
                        }
                        if (type == 1) {
                            PHOTO_DIR = "/news/";
                            URL = RequestURL.PHOTO_IMG_NEWS + nen.getImg();
                        } else if (type == 2) {
                            PHOTO_DIR = "/advice/";
                            URL = RequestURL.PHOTO_IMG_ADVICE + nen.getImg();
                        } else if (type == 3) {
                            PHOTO_DIR = "/massage/";
                            URL = RequestURL.PHOTO_IMG_MASSAGE + nen.getImg();
                        } else if (type == 4) {
                            PHOTO_DIR = "/note/";
                            URL = RequestURL.PHOTO_IMG_NOTE + nen.getImg();
                        }
                        final String typeImg = PHOTO_DIR;
                        // Spaces in the image name become %20 so the URL is valid. A width and
                        // height of 0 ask Volley not to scale the bitmap.
                        ImageRequest ir = new ImageRequest(URL.replace(" ", "%20"), new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                try {
                                    // Named date_id.jpg under the type's folder, which is the name
                                    // deleteFile rebuilds. If the folder is missing, opening the
                                    // stream fails and the photo is silently dropped.
                                    File file = new File(context.getFilesDir().getPath() + typeImg + NENList.get(index).getDate() + "_" + NENList.get(index).getId() + ".jpg");
                                    FileOutputStream out = new FileOutputStream(file);
                                    // Encoded as PNG, for which the quality argument has no
                                    // effect. The .jpg name is kept so that deleteFile still
                                    // matches the file.
                                    response.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.close();
                                } catch (Exception ex) {
                                }
                            }
                        }, 0, 0, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                            }
                        });
                        // Added to the app-wide request queue that AppController holds.
                        AppController.getInstance().addToRequestQueue(ir);
                    }
                }
            };
            writeThread.start();
        } catch (Exception e) {
        }
    }

    private void openSQL() {
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
