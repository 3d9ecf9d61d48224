/*
 * Turns text into a 300x300 black-and-white QR bitmap with ZXing, keeps it in memory and writes it
 * as a PNG into the app's image directory, under the MD5 hash of "qrcode.png". One shared instance
 * holds the most recent bitmap. setQrCodeImage shows that bitmap first, and only falls back to the
 * stored file when nothing has been generated in this process. The existence check and the save
 * both use the hashed file name, so a file written by saveMyBitmap is the one qrCodeImageExisted
 * finds.
 */
package com.privatro.weact.user.qrcode.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class QrCodeImgHelper {

    private static final String TAG = QrCodeImgHelper.class.getSimpleName();

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile QrCodeImgHelper mInstance;

    WEASimpleImageLoader mSimpleImgLoader;
    int QR_WIDTH = 300, QR_HEIGHT = 300;

    /**
     * Latest bitmap from createImage. It stays null until an encode succeeds, and a failed encode
     * leaves the previous bitmap in place.
     */
    Bitmap bitmap;

    private QrCodeImgHelper() {
        if (mSimpleImgLoader == null) {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }

        bitmap = null;
    }

    public static QrCodeImgHelper getInstance() {
        if (mInstance == null) {
            synchronized (QrCodeImgHelper.class) {
                if (mInstance == null) {
                    mInstance = new QrCodeImgHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Encoding and saving errors are only printed, so the caller cannot tell whether the bitmap or
     * the file was updated. Empty text returns before anything changes.
     */
    public void createImage(String qrText) {
        try {
            QRCodeWriter writer = new QRCodeWriter();

            // A null qrText throws NullPointerException here, and the catch below handles only
            // WriterException.
            String text = qrText.toString();

            Log.i(TAG, "生成的文本：" + text);
            if (text == null || "".equals(text) || text.length() < 1) {
                return;
            }

            // 把输入的文本转为二维码
            writer.encode(text, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT);

            // The CHARACTER_SET hint makes non-ASCII text encode as UTF-8 bytes inside the QR
            // symbol.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major buffer: module (x, y) lands at index y * QR_WIDTH + x, so (5, 2) maps to 2
            // * 300 + 5 = 605.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = Color.BLACK;
                    } else {
                        pixels[y * QR_WIDTH + x] = Color.WHITE;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // The stride is QR_WIDTH because each row in the pixel array is exactly one bitmap row
            // wide.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            try {
                saveMyBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call writes to the same hashed file name, so a new QR code overwrites the old one.
     * createNewFile throws IOException, which propagates, if the directory is not there.
     */
    public void saveMyBitmap(Bitmap bm) throws IOException {
        String path = FrameworkUtil.getAppInfoStorageImgDir();// 可定义自己的路径
        String qrName = WEAEncryptUtils.md5("qrcode.png");

        File f = new File(path, qrName);
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so Android ignores the quality value of 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Uses the in-memory bitmap first. If there is none and no saved file, it shows a default
     * drawable and a toast. Otherwise it asks the image loader for the file.
     */
    public void setQrCodeImage(ImageView imageView) {
        Log.d(TAG, "setQrCodeImage:");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (!qrCodeImageExisted()) {
            imageView.setImageResource(R.drawable.de_default_portrait);
            MsgUtil.showToast(WEAContext.getInstance().getContext(), "二维码不存在！");
        } else {
            // The loader may return a bitmap at once or deliver it later through the callback, so
            // both paths set the image.
            String imgUriPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + "qrcode.png";
            Bitmap imgBitMap = mSimpleImgLoader.loadBitmapByPath(imgUriPath, imageView,
                    new WEASimpleImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                            Log.d(TAG, "imageLoaded: path:" + imagePath);
                            if (imageBitmap != null) {
                                imageView.setImageBitmap(imageBitmap);
                            } else {
                                Log.d(TAG, "imageLoaded: bitmap is null");
                            }
                        }
                    });

            if (imgBitMap != null) {
                imageView.setImageBitmap(imgBitMap);
            }
        }
    }

    /**
     * Checks the same hashed name that saveMyBitmap writes.
     */
    public boolean qrCodeImageExisted() {
        FrameworkUtil.getAppInfoStorageImgDir();
        String qrName = WEAEncryptUtils.md5("qrcode.png");

        boolean bExist = FrameworkUtil.fileIsExists(FrameworkUtil.getAppInfoStorageImgDir() + File.separator + qrName);

        return bExist;
    }

    /**
     * Deletes the file at the path that StringUtils.genMD5FilePath derives from the plain path.
     * The field bitmap is not cleared, so setQrCodeImage keeps showing the last generated code
     * after removal.
     */
    public void removeQrCodeImage() {
        String imgUriPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + "qrcode.png";

        FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(imgUriPath));
    }
}
