package com.meltatec.crm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.meltatec.crm.activity.PhotoSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.util.PrefsUtils;

/** PhotoSelect: a picture picked from the gallery is compressed and kept, base64, under "base64". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectTest {

    @Test
    public void galleryPictureIsCompressedAndStored() throws Exception {
        PhotoSelect screen = Robolectric.buildActivity(PhotoSelect.class).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = Media.picture(new File(screen.getCacheDir(), "gallery.jpg"), 1200, 1600);

        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Media.await(screen::isFinishing);
        byte[] stored = Base64.decode(PrefsUtils.getString("base64"), Base64.DEFAULT);
        assertTrue(stored.length < picture.length());
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }
}
