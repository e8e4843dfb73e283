/*
 * Demo screen that builds a QR code bitmap with a centred logo and saves it as a JPEG on external
 * storage. The save click builds an 800x800 code with high error correction and a half-size logo.
 * Without write permission it asks for both storage permissions with request code 1. Otherwise it
 * saves. onRequestPermissionsResult repeats the click once write permission is held. createQrCode
 * encodes with ZXing, turns the matrix into ARGB pixels and calls overlayLogo. saveBitmap writes
 * under a random UUID name and then asks the media scanner to index the file.
 */
package com.meltatec.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltatec.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Objects;
import java.util.UUID;

public class Scan extends AppCompatActivity {
    /**
     * Computed once, when the class loads; it ends in a separator, so saveBitmap appends the file
     * name directly.
     */
    public static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/示例二维码/";

    /**
     * A null source gives null, and a null logo returns the source itself, not a copy.
     */
    public static Bitmap overlayLogo(Bitmap source, Bitmap logo, float scale) {
        if (source == null) return null;
        if (logo == null) return source;
        // A scale outside 0 to 1 falls back to 0.2, so the logo always covers that fraction of
        // each side.
        scale = scale < 0 || scale > 1 ? 0.2f : scale;
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        int centerX = srcWidth / 2;
        int centerY = srcHeight / 2;
        // The factors make the drawn logo take scale of each side; for example, an 800-px code, a
        // 192-px logo and scale 0.5 give 400/192, about 2.08, so the logo is drawn 400 px wide.
        float realScalacrossX = (scale * srcWidth) / logoWidth;
        float realScalacrossY = (scale * srcHeight) / logoHeight;
        // Scaling about the centre keeps a logo drawn centred at its unscaled size still centred
        // after it grows.
        canvas.scale(realScalacrossX, realScalacrossY, centerX, centerY);
        int offsetX = centerX - logoWidth / 2;
        int offsetY = centerY - logoHeight / 2;
        canvas.drawBitmap(logo, offsetX, offsetY, null);
        return newBitmap;
    }

    /**
     * @param content             内容
     * @param widthPix            图片宽度
     * @param heightPix           图片高度
     * @param character_set       编码方式
     * @param error_level         纠错等级
     * @param margin              生成图片的边距
     * @param onColor             暗色
     * @param offColor            亮色
     * @param logo                logo
     * @param logoScale           logo在二维码中的缩放尺寸
     * @return 生成的二维码图片
     */
    public static Bitmap createQrCode(String content, int widthPix, int heightPix, String character_set, String error_level, String margin, int onColor, int offColor, Bitmap logo, float logoScale) {

        // Empty content, or a negative width or height, gives null before any encoding.
        if (TextUtils.isEmpty(content)) return null;
        if (widthPix < 0 || heightPix < 0) return null;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // Hints are added only for non-empty strings, so ZXing uses its defaults for the rest;
            // the click handler passes "UTF-8", "H" and "1".
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_level)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_level);

            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            // ZXing may return a matrix larger than asked for when the code needs more room; the
            // loop below reads only the requested widthPix by heightPix cells.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Pixels are row-major: with width 800, row 2 and column 5 go to index 2*800+5 = 1605;
            // BitMatrix.get takes the column first.
            int[] pixels = new int[widthPix * heightPix];
            for (int row = 0; row < heightPix; row++) {
                for (int col = 0; col < widthPix; col++) {
                    if (bitMatrix.get(col, row)) {
                        pixels[row * widthPix + col] = onColor;
                    } else {
                        pixels[row * widthPix + col] = offColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logo != null) {
                bitmap = overlayLogo(bitmap, logo, logoScale);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存bitmap到SD卡
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {

        // A random UUID name means each save creates a new file and never overwrites one.
        String filename = generateFileName() + ".JPEG";
        // Writes only when external storage is mounted; otherwise it shows the failure toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String url = savePath + filename;
            File file = new File(url);
            try {
                // The first save creates the folder under savePath.
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    dir.mkdirs();
                    file.createNewFile();
                }
                FileOutputStream outStream = null;
                outStream = new FileOutputStream(file);

                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                Toast.makeText(context, "保存成功,位置:" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
                // Returning here skips the media scan broadcast for a file that was not written.
                return;
            }

            //更新图库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath + filename)));
        } else {
            Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
        }
    }

    public static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Read and write are requested together, under request code 1.
     */
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViewById(R.id.save).setOnClickListener(v -> {
            // The code is built before the permission check, so when permission is requested this
            // bitmap is dropped and performClick builds it again later; requireNonNull throws if
            // createQrCode returns null.
            Bitmap qrBitmap = Bitmap.createBitmap(Objects.requireNonNull(createQrCode(
                    "https://pm.example/#/edit?orgId=15655746189851440001&user_id=15655772576482250001&orgName=%E6%A0%87%E5%87%86%E7%89%881&memberId=15655746946621420001&userId=15655772576482250001&memberNo=2&memberName=%E6%B5%8B%E8%AF%952&packageCode=meritpoint_standard&token=YOUR_TOKEN&unitIds=15675573994901410001&unitNames=%E7%A4%BA%E4%BE%8B%E5%8D%95%E4%BD%8D&returnApp=https://wap.example&hideHeader=1",
                    800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE,
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground), 0.5f)));
            if (ContextCompat.checkSelfPermission(Scan.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Code 1 must match the check in onRequestPermissionsResult for the save to
                // resume.
                ActivityCompat.requestPermissions(Scan.this, permissions, 1);
            } else {
                saveBitmap(qrBitmap, this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial leaves the screen as it is and saves nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the permission is granted the save runs as the click would have.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.save).performClick();
        }
    }
}
