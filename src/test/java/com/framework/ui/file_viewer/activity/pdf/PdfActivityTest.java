/*
 * Writes a small two-page PDF to the app cache, opens it in PdfActivity through createIntent with
 * a file URI and an id, then checks that the thumbnail bar stays hidden and that no viewed notice
 * was recorded.
 */
package com.framework.ui.file_viewer.activity.pdf;

import static com.framework.core.lockbox.LockboxTestSupport.notices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.obmerex.nmdirect.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    /**
     * A minimal document made of a catalog, a page tree with Count 2 naming two page objects, and
     * a trailer pointing at the catalog.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n"
            + "1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
            + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n"
            + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
            + "4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
            + "trailer <</Root 1 0 R>>\n%%EOF\n";

    /** No licence key is shipped and PSPDFKit refuses to run without one, so no PDF opens. */
    @Test
    public void withoutAPdfLicenceThePdfIsNotShownNorMarkedViewed() throws Exception {
        PdfActivity activity = open(file("plan.pdf", TWO_PAGES), "F-1");

        // A hidden thumbnail bar is taken as the sign that no document was displayed.
        assertEquals(View.GONE, activity.findViewById(R.id.pspdf__static_thumbnail_bar).getVisibility());
        assertTrue(notices().isEmpty());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when the
     * assertions run.
     */
    private PdfActivity open(File file, String fileId) {
        Application application = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(PdfActivity.class,
                PdfActivity.createIntent(application, Uri.fromFile(file), fileId)).setup().get();
    }

    private File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // ISO-8859-1 turns each char into exactly one byte, so the file holds the text byte for
        // byte.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }
}
