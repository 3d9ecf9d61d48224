package com.privatro.weact;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.user.mgr.UserMgrImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** A user registered and logged in against the backend stand-in, for tests that drive screens. */
public final class TestUser {
    public final String mobile;
    public final long id;

    private TestUser(String mobile, long id) {
        this.mobile = mobile;
        this.id = id;
    }

    /** Writes a picture of one colour to the file, as a camera or picker would leave it; gives its path. */
    public static String picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** The width of the picture the view shows (its placeholders are 32 px), 0 for none. */
    public static int shownWidth(ImageView view) {
        Bitmap bitmap = shown(view);
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Whether the view shows a picture of about this colour (JPEG moves colours a little). */
    public static boolean shows(ImageView view, int color) {
        Bitmap bitmap = shown(view);
        int pixel = bitmap == null ? ~color : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) > 8) return false;
        }
        return true;
    }

    /** The text of the QR code the view shows, read as a scanner reads it; null while it shows none. */
    public static String qrText(ImageView view) {
        Bitmap bitmap = shown(view);
        if (bitmap == null) return null;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** Registers a new user as RegisterActivity's steps do and logs in. */
    public static TestUser registerAndLogin(String nickName, String password) {
        TestBackend.start();
        UserMgrImpl userMgr = new UserMgrImpl();
        String mobile = newMobile();
        assertNull(await(cb -> userMgr.applyForCheckCodeWithMobile(mobile, 1, 1, false, true, cb)).error);
        String code = TestBackend.checkCode(mobile);
        assertNull(await(cb -> userMgr.verifyCheckCodeWithMobile(mobile, code, false, cb)).error);
        ActUserBean user = new ActUserBean();
        user.setNickName(nickName);
        user.setUserMobilePhone(mobile);
        user.setPassWd(WEAEncryptUtils.sha256(password));
        String registered = (String) await(cb -> userMgr.registerUser(user, cb)).response;
        long id = Long.parseLong(registered.substring(registered.indexOf('(') + 1, registered.length() - 1));
        Object login = login(mobile, password);
        assertTrue("login failed: " + login, login instanceof ActUserBean);
        return new TestUser(mobile, id);
    }

    /**
     * Logs in through UserMgrImpl and stores what LoginActivity stores on success; the ActUserBean,
     * else the VolleyError.
     */
    public static Object login(String account, String password) {
        Object[] result = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 8193) {
                result[0] = msg.obj;
            }
            return true;
        });
        try {
            new UserMgrImpl().userLogin(account, password, (byte) 0, handler);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idleUntil(() -> result[0] != null);
        if (result[0] instanceof ActUserBean) {
            ActUserBean bean = (ActUserBean) result[0];
            WEAContext.getInstance().write("UserAuthorized", true);
            WEAContext.getInstance().write("CurrUserId", bean.getEntityId());
            WEAContext.getInstance().write("NickNameId", bean.getNickName());
            WEAContext.getInstance().write("MobileId", bean.getUserMobilePhone());
        }
        return result[0];
    }

    public static String newMobile() {
        return "138" + String.format("%08d", new Random().nextInt(100000000));
    }

    public static final class Result implements WEACallbackListener {
        public Object response;
        public VolleyError error;
        public boolean done;

        @Override
        public void onFinish(Object response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
            done = true;
        }
    }

    public static Result await(Consumer<WEACallbackListener> call) {
        Result result = new Result();
        call.accept(result);
        idleUntil(() -> result.done);
        return result;
    }

    /**
     * Lays the window out at the screen's size, as the device does, and checks that the row's
     * title view lies within the list: its bottom is above the list's bottom.
     */
    public static void assertWithinList(RecyclerView list, View title) {
        DisplayMetrics screen = list.getResources().getDisplayMetrics();
        View root = list.getRootView();
        list.requestLayout();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        int bottom = title.getBottom();
        for (View v = title; v.getParent() != list; v = (View) v.getParent()) {
            assertTrue("the row is not laid out in the list", v.getParent() instanceof View);
            bottom += ((View) v.getParent()).getTop();
        }
        assertTrue("title bottom " + bottom + " is below the list's " + list.getHeight(), bottom <= list.getHeight());
    }

    /** Runs the main looper (where responses and UI posts are delivered) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
