/*
 * Robolectric tests of opening news and private message items. Items with a photo open an image
 * screen, text-only items open a text screen, and a PDF message is downloaded and handed to a PDF
 * viewer. The photo test checks that a cached photo under the app's files directory opens without
 * a request, that deleting the cached file brings a new download, and that saving from the image
 * dialog inserts one JPEG into the media store.
 */
package com.lanmedex.fajr.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ContentImageActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    /** The signed-in student's news list, once it shows the server's three items. */
    private static RecyclerView news(Activity start) {
        // Waits until the list holds the server's three items, so taps by position hit the
        // expected row.
        RecyclerView rv = start.findViewById(R.id.rv);
        School.waitFor(() -> School.rows(rv).size() == 3);
        return rv;
    }

    private static ImageView image(Activity content) {
        return content.findViewById(R.id.img_view);
    }

    @Test
    public void showsTheCachedPhotoWithoutRequestElseDownloadsItAndSavesItToTheGallery() {
        Activity start = School.signIn("sara", "sara-2026");
        RecyclerView rv = news(start);
        // Football match (63) comes after a text-only item; its photo is cached all the same.
        File first = new File(start.getFilesDir(), "news/2026-12-10_61.jpg");
        File third = new File(start.getFilesDir(), "news/2026-12-14_63.jpg");
        School.waitFor(() -> first.isFile() && third.isFile());

        // Position 2 is the third item, whose photo is read from the cache.
        School.tap(rv, 2);
        Activity cached = School.next(start);
        assertEquals(Arrays.asList("Football match", "2026-12-14", "Our team plays the final on Thursday."),
                School.texts((View) cached.findViewById(R.id.textViewFeed).getParent()));
        assertTrue(image(cached).getDrawable() != null);

        // Without its cached photo, the item's image is downloaded.
        first.delete();
        School.tap(rv, 0);
        Activity downloaded = School.next(start);
        School.waitFor(() -> image(downloaded).getDrawable() != null);
        // news1.png was requested twice, once for the cache and again after its file was deleted,
        // while news2.png was fetched once, so the third item opened from the cache.
        assertEquals(2, server.requests("/Uploads/News/news1.png"));
        assertEquals(1, server.requests("/Uploads/News/news2.png"));

        image(downloaded).performClick();
        // Clicking the image opens a dialog whose save button writes the picture to external
        // images.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveImg).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(downloaded.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // One insert with MIME type image/jpeg, then a toast confirming the save.
        assertEquals(downloaded.getString(R.string.save_img), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textOnlyItemShowsTitleDateAndTextWithoutImage() {
        Activity start = School.signIn("sara", "sara-2026");
        School.tap(news(start), 1);
        Activity text = School.next(start);
        assertTrue(text instanceof ContentTextActivity);
        assertEquals("Holiday dates", text.getTitle().toString());
        assertEquals(Arrays.asList("Holiday dates", "2026-12-12", "The winter holiday starts on December 24."),
                School.texts((View) text.findViewById(R.id.textViewFeed).getParent()));
        // A text-only item hides the image view entirely instead of showing an empty one.
        assertEquals(View.GONE, image(text).getVisibility());
    }

    @Test
    public void pdfMessageIsDownloadedAndHandedToThePdfViewer() throws Exception {
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_massage);
        RecyclerView rv = start.findViewById(R.id.rv);
        // The adapter check comes first, so rows is never asked of a list without one.
        School.waitFor(() -> rv.getAdapter() != null && School.rows(rv).size() == 3);
        School.tap(rv, 1);
        Activity pdf = School.next(start);
        // The PDF screen finishes itself after handing off the file, so waiting for isFinishing
        // waits for the download.
        School.waitFor(pdf::isFinishing);

        // The bytes the server serves, read from its data folder relative to the working
        // directory, to compare with what the viewer receives.
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/Uploads/Private_MSG/report.pdf"));
        Intent viewer = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer reads the downloaded file through the app's FileProvider.
        try (InputStream in = pdf.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
    }
}
