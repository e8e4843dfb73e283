/*
 * Part of the small working replacement for uCrop (com.yalantis.ucrop), written from the app's calls: the crop
 * screen. It shows the input picture under a toolbar (title and colours from UCrop.Options); the toolbar's crop
 * item writes the part inside the crop frame as JPEG to the output uri and returns RESULT_OK with it, or
 * RESULT_ERROR with the error; back returns RESULT_CANCELED. Layout ucrop_activity_photobox: RelativeLayout
 * ucrop_photobox holding toolbar and image_view_crop, as in uCrop.
 */
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meltatec.crm.R;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {

    private GestureCropImageView mGestureCropImageView;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity_photobox);
        Intent intent = getIntent();
        Toolbar toolbar = findViewById(R.id.toolbar);
        int widgetColor = intent.getIntExtra(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, 0xFFFFFFFF);
        toolbar.setBackgroundColor(intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, 0xFF282828));
        toolbar.setTitleTextColor(widgetColor);
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0xFF282828));
        toolbar.setTitle(intent.getStringExtra(UCrop.Options.EXTRA_TOOL_BAR_TITLE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable up = toolbar.getNavigationIcon();
        if (up != null) {
            up.setTint(widgetColor);
        }
        mGestureCropImageView = findViewById(R.id.image_view_crop);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(inputUri)) {
            // The whole picture is decoded here, on the main thread; uCrop decodes it in the
            // background, scaled down to fit its maximum bitmap size.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not a picture: " + inputUri);
            }
            mGestureCropImageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            setResultError(e);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_crop) {
            cropAndSaveImage();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cropAndSaveImage() {
        try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
            // Crops on the main thread, always as JPEG at quality 90, and returns only the output
            // uri; uCrop crops in the background, takes the format and quality from UCrop.Options,
            // and also returns the crop's ratio, size and offsets.
            mGestureCropImageView.crop().compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        } catch (IOException | RuntimeException e) {
            setResultError(e);
        }
        finish();
    }

    private void setResultError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }
}
