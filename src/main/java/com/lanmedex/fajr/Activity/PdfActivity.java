/*
 * Shows a waiting dialog and downloads the PDF named by the intent extras on a plain worker thread
 * through the shared Retrofit instance. Back on the UI thread it either opens the saved file in an
 * external viewer or shows an error toast. The activity finishes in both cases, so it has no
 * screen of its own beyond the dialog.
 */
package com.lanmedex.fajr.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.model.API;
import com.lanmedex.fajr.model.SRetrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * A private message's PDF: downloads the file ("img_url", relative to RequestURL.FOLLOW_APP) into
 * the app's files and hands it to the device's PDF viewer.
 */
public class PdfActivity extends AppCompatActivity {

    DotsProgressDialog pDialog;
    /**
     * The target file in internal storage, named by the "img_name" extra; saveFile writes it and
     * openPdf shares it.
     */
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new DotsProgressDialog(this, getString(R.string.please_wait));
        // Not cancelable, so Back cannot dismiss it while the download runs; only the UI-thread
        // callback below dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        final String fileUrl = getIntent().getStringExtra("img_url");
        file = new File(getFilesDir(), getIntent().getStringExtra("img_name"));
        // The body is streamed, so it is read off the main thread.
        new Thread() {
            public void run() {
                super.run();
                // Stays false on an unsuccessful HTTP status or on any exception, including a
                // failed write in saveFile, and either way leads to the error toast.
                boolean saved = false;
                try {
                    Response<ResponseBody> response = SRetrofit.getInstance().getRetrofit(RequestURL.FOLLOW_APP)
                            .create(API.class).download(fileUrl).execute();
                    if (response.isSuccessful()) {
                        saveFile(response.body());
                        saved = true;
                    }
                } catch (Exception e) {
                }
                // A final copy, because the anonymous Runnable can only capture effectively final
                // locals and saved is reassigned above.
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        if (done) {
                            openPdf();
                        } else {
                            Toast.makeText(PdfActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        }.start();
    }

    private void saveFile(ResponseBody body) throws Exception {
        // Try-with-resources closes both streams even when a read or a write throws; the exception
        // then reaches the catch in run.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void openPdf() {
        // The authority must match a FileProvider declared for this package; the content URI with
        // the read grant below lets another app open a file in private storage.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
