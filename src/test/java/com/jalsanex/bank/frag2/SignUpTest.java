/*
 * Drives SignUpActivityCopy, the sign-up form, against the stub server. The form loads a returning
 * student's saved details; the test picks a region in a three-wheel popup, an education level on a
 * WheelView and a photo through PhotoWallActivity, validates the email and submits. It then reads
 * the student record back from the server. Photos are PNGs written into DCIM by photos() or
 * pickNoise(), and the chosen one returns to the same form through controller.newIntent. Other
 * tests check that large photos are scaled into a copy beside the original, that a large zone
 * table is fully saved before the region picker opens, and that a new student must give a name and
 * region.
 */
package com.jalsanex.bank.frag2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.order.OrderPayWayActivity;
import com.jalsanex.bank.views.imagepicker.copy.PhotoWallActivity;
import com.jalsanex.bank.views.roller.LoopView;
import com.jalsanex.bank.views.roller.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

public class SignUpTest extends ServerTest {

    /**
     * text and set look fields up by id under any root, such as the form's decor view or another
     * form's.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Two pictures on the device. */
    public static void photos() throws Exception {
        // Two 40x30 PNGs in DCIM are what make the photo wall list exactly two pictures in the
        // first test.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void theFormLoadsPicksRegionEducationAndPhotoAndSubmits() throws Exception {
        signIn("13800000001", "123456");
        photos();
        // The controller is kept so the photo wall's result intent can be delivered to this same
        // form with newIntent.
        ActivityController<SignUpActivityCopy> controller = Robolectric.buildActivity(SignUpActivityCopy.class).setup();
        SignUpActivityCopy form = controller.get();
        View root = form.getWindow().getDecorView();
        waitFor(() -> "张三".equals(text(root, R.id.name)));
        assertEquals("本科", text(root, R.id.education));
        // window() is called on every poll until a popup window exists, since the picker may not
        // open before the zone data is ready.
        waitFor(() -> {
            form.window(null);
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        // A second form is opened to check its city field becomes the saved district's name.
        View again = Robolectric.buildActivity(SignUpActivityCopy.class).setup().get().getWindow().getDecorView();
        waitFor(() -> "天河区".equals(text(again, R.id.city)));

        // The popup's child 0 is the confirm button and child 1 holds the three wheels; confirming
        // writes province, city and area into the city field.
        ViewGroup picker = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        waitFor(() -> wheel(picker, 2).contains("越秀区"));
        picker.getChildAt(0).performClick();
        assertEquals("广东省 - 广州市 - 越秀区", text(root, R.id.city));

        WheelView wheel = form.findViewById(R.id.wheelView);
        long now = SystemClock.uptimeMillis();
        // The drag moves up by two thirds of the wheel's height from y 400, and the form then
        // shows the level the wheel settles on.
        float step = wheel.getHeight() / 3f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 5000, MotionEvent.ACTION_MOVE, 10, 400 - 2 * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 5000, MotionEvent.ACTION_UP, 10, 400 - 2 * step, 0));
        waitFor(() -> "研究生".equals(text(root, R.id.education)));

        form.findViewById(R.id.iv_photo).performClick();
        Intent wall = shadowOf(form).getNextStartedActivity();
        PhotoWallActivity photoWall = Robolectric.buildActivity(PhotoWallActivity.class, wall).setup().get();
        GridView grid = photoWall.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is b.png, the second picture photos() wrote; the form keeps the chosen path
        // in the photo view's tag.
        grid.performItemClick(null, 1, 1);
        photoWall.ok(null);
        Intent chosen = shadowOf(photoWall).getNextStartedActivity();
        assertEquals(SignUpActivityCopy.class.getName(), chosen.getComponent().getClassName());
        // newIntent hands the photo wall's result back to the form that is still open, not a new
        // one.
        controller.newIntent(chosen);
        ImageView photo = form.findViewById(R.id.iv_photo);
        assertTrue(((String) photo.getTag()).endsWith("b.png"));

        set(root, R.id.email, "zhangsan.example.com");
        // An address without an at sign is refused with a toast.
        form.submit(null);
        waitForToast("请输入正确的邮箱");
        set(root, R.id.email, "zs@example.com");
        form.submit(null);
        View dialog = form.findViewById(R.id.dialog);
        waitFor(() -> dialog.getVisibility() == View.VISIBLE);
        ((ViewGroup) ((ViewGroup) dialog).getChildAt(1)).getChildAt(0).performClick();
        // Clicking the first button in the dialog's second child starts the payment screen with
        // the form's phone and finishes the form.
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderPayWayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(text(root, R.id.phone), pay.getStringExtra("phone"));
        assertTrue(form.isFinishing());
        // The record is fetched from the server so Code, Education, EMain and Photo can be checked
        // against the choices made above.
        String info = get(com.jalsanex.bank.value.Values.student_info(com.jalsanex.bank.value.Token.getToken(app)));
        JSONObject data = new JSONObject(info).getJSONObject("data");
        assertEquals("440104", data.getString("Code"));
        assertEquals(3, data.getInt("Education"));
        assertEquals("zs@example.com", data.getString("EMain"));
        assertTrue(data.getString("Photo").contains("/uploads/"));
    }

    /**
     * Puts a noise PNG of w x h in DCIM, picks it on the photo wall from that row of the form,
     * and checks the copy made beside it: at most 300 KB, and scaledW x scaledH.
     */
    private static void pickNoise(ActivityController<SignUpActivityCopy> controller, int row, String name, int w, int h, int scaledW, int scaledH) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // Random(1) gives the same opaque noise every run; noise barely compresses, so the PNG is
        // far over 300 KB.
        int[] noise = new Random(1).ints(w * h).map(c -> c | 0xFF000000).toArray();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(noise, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SignUpActivityCopy form = controller.get();
        form.findViewById(row).performClick();
        PhotoWallActivity photoWall = Robolectric.buildActivity(PhotoWallActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        GridView grid = photoWall.findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // The picture is chosen by file name, because the grid also lists files left by
            // earlier calls.
            if (((String) grid.getItemAtPosition(i)).endsWith("/" + name)) grid.performItemClick(null, i, i);
        }
        photoWall.ok(null);
        controller.newIntent(shadowOf(photoWall).getNextStartedActivity());
        // The scaled copy sits in the same folder, named with digits before the original name, and
        // exactly one may exist.
        File[] copies = dir.listFiles((d, n) -> n.matches("\\d+" + name));
        assertEquals(1, copies.length);
        assertTrue(copies[0].length() <= 300 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copies[0].getPath(), bounds);
        assertEquals(scaledW, bounds.outWidth);
        assertEquals(scaledH, bounds.outHeight);
    }

    /**
     * Native graphics mode makes Bitmap encode and decode real pixels, which the size and
     * dimension checks rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoOver300KbIsScaledDownBesideItAndShown() throws Exception {
        signIn("13800000001", "123456");
        ActivityController<SignUpActivityCopy> controller = Robolectric.buildActivity(SignUpActivityCopy.class).setup();
        ImageView photo = controller.get().findViewById(R.id.iv_photo);
        Drawable placeholder = photo.getDrawable();
        // 500x1700 becomes 250x850 and 1000x1000 becomes 500x500, each side halved so the aspect
        // ratio is kept.
        pickNoise(controller, R.id.iv_photo, "big.png", 500, 1700, 250, 850);
        // The form swaps its placeholder drawable for the picked photo asynchronously, so the
        // change is polled.
        waitFor(() -> photo.getDrawable() != placeholder);
        // The second pick goes through the other photo row, iv_photo1, on the same form.
        pickNoise(controller, R.id.iv_photo1, "square.png", 1000, 1000, 500, 500);
    }

    @Test
    public void aReturningStudentsFirstOpenSavesTheWholeZoneTableAndOpensThePicker() throws Exception {
        File data = copyOfData();
        File file = new File(data, "zones.json");
        JSONArray zones = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // 400 more zones are appended, each with its own code, and the final count must include
        // every one of them.
        for (int i = 0; i < 400; i++) {
            zones.put(new JSONObject().put("name", "地区" + i).put("code", String.valueOf(500000 + i)));
        }
        Files.write(file.toPath(), zones.toString().getBytes("UTF-8"));
        restart(data);
        signIn("13800000001", "123456");
        SignUpActivityCopy form = Robolectric.buildActivity(SignUpActivityCopy.class).setup().get();
        // The saved form reaches the main thread once the zone list is being saved.
        while (zoneRows() == 0) Thread.sleep(1);
        // Once rows start appearing the picker is opened and must come up; afterwards the table
        // must hold every zone, none dropped.
        waitFor(() -> {
            form.window(null);
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        assertEquals(zones.length(), zoneRows());
    }

    private long zoneRows() {
        // The zone database is opened read-only and closed in finally on every call; the result is
        // the zone table's row count.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("zone").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "zone");
        } finally {
            db.close();
        }
    }

    /** The items of the region picker's wheel (0 province, 1 city, 2 area). */
    @SuppressWarnings("unchecked")
    private static List<String> wheel(ViewGroup picker, int index) {
        try {
            // arrayList is LoopView's private item list, read by reflection; a missing field fails
            // the test as an AssertionError.
            Field items = LoopView.class.getDeclaredField("arrayList");
            items.setAccessible(true);
            // Child 1 of the popup holds the three LoopViews in province, city, area order.
            return (List<String>) items.get(((ViewGroup) picker.getChildAt(1)).getChildAt(index));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNewStudentIsAskedToFillTheFormAndMustChooseARegion() throws Exception {
        // This account has no saved sign-up, so the form toasts and starts empty.
        signIn("13800000002", "654321");
        SignUpActivityCopy form = Robolectric.buildActivity(SignUpActivityCopy.class).setup().get();
        View root = form.getWindow().getDecorView();
        waitForToast("还没有报名信息,请填写");
        set(root, R.id.email, "ls@example.com");
        set(root, R.id.schoolOrCompany, "深圳某银行");
        set(root, R.id.id, "440305199202021234");
        // With email, school and id filled but no name, the name error comes first; once a name is
        // set, the missing region is reported.
        form.submit(null);
        waitForToast("请输入姓名");
        set(root, R.id.name, "李四");
        form.submit(null);
        waitForToast("请选择地区");
        // The wheel's grandparent is the education sheet; clicking the education row's parent
        // shows it, and hintWheelView hides it again.
        View sheet = (View) form.findViewById(R.id.wheelView).getParent().getParent();
        ((View) form.findViewById(R.id.education).getParent()).performClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        form.hintWheelView(null);
        waitFor(() -> sheet.getVisibility() == View.GONE);
    }
}
