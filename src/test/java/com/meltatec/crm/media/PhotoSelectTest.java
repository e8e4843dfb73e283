/*
 * Tests PhotoSelect's handling of a gallery result. On setup the screen starts a GET_CONTENT
 * request; each test answers it through the activity shadow and waits up to 10 s for the screen to
 * finish. A picture from the cache is stored base64 under "base64" and must differ from the source
 * bytes; a Downloads document whose id is not a plain number ends with a toast.
 */
package com.meltatec.crm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;

import com.meltatec.crm.activity.PhotoSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.util.PrefsUtils;

/** PhotoSelect: a picture picked from the gallery is compressed and kept, base64, under "base64". */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {

    @Test
    public void galleryPictureIsCompressedAndStored() throws Exception {
        PhotoSelect screen = Robolectric.buildActivity(PhotoSelect.class).setup().get();
        // The screen starts the gallery request during setup, so it is already queued here.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = Media.picture(new File(screen.getCacheDir(), "gallery.jpg"), 1200, 1600);

        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Media.await(screen::isFinishing);
        byte[] stored = Base64.decode(PrefsUtils.getString("base64"), Base64.DEFAULT);
        assertTrue(stored.length > 0);
        // Bytes that differ from the source file show the picture was encoded again rather than
        // copied.
        assertFalse(Arrays.equals(stored, Files.readAllBytes(picture.toPath())));
    }

    @Test
    public void downloadWithATextIdEndsWithAMessage() throws Exception {
        PhotoSelect screen = Robolectric.buildActivity(PhotoSelect.class).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // Registers a documents provider for the Downloads authority so the picked uri is resolved
        // as one of its documents.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);

        // "msf:42" is not a plain number, the case this test is named for.
        Uri picked = DocumentsContract.buildDocumentUri(downloads, "msf:42");
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Media.await(screen::isFinishing);
        assertEquals("压缩失败", ShadowToast.getTextOfLatestToast());
    }
}
