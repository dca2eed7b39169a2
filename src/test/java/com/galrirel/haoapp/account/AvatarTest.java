package com.galrirel.haoapp.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.model.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** A new avatar from the gallery or the camera, cropped and uploaded. */
@RunWith(AppTestRunner.class)
public class AvatarTest {
    /**
     * Built after the login in loggedInMenu, so the menu shows a logged-in user.
     */
    private MainActivity main;

    /** Android's media provider, as far as a camera intent needs it: it scans a file into a content uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, because Robolectric builds the provider; the test reads the scanned path from
         * the class.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The file path passed in is kept so the test can write the camera's photo there.
            scanned = arg;
            Bundle out = new Bundle();
            // Always answers media id 7, whatever file was scanned.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The other operations answer nothing; only call gives a result.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void loggedInMenu() {
        // Mounted, so the app can write its picture files on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under MediaStore.AUTHORITY, so media calls made through that authority reach
        // MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        Accounts.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
    }

    /** Taps the camera badge, then a button of the photo chooser; returns the intent it started. */
    private Intent choose(int button) {
        main.findViewById(R.id.fl_camera).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(button).performClick();
        // A choice closes the chooser.
        assertTrue(!chooser.isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    /** The crop screen answers with a 150x150 picture in "data", as Android's cropper does. */
    private Bitmap crop(Intent cropIntent, Uri expected) {
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        assertEquals(expected, cropIntent.getData());
        // The crop asks for output 150 wide, and the answer below is 150 by 150.
        assertEquals(150, cropIntent.getIntExtra("outputX", 0));
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        // Delivered to main, the activity that started the crop.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Ui.settle();
        return picture;
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndShown() throws Exception {
        Intent pick = choose(R.id.bt_photos);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri photo = Uri.parse("content://media/external/images/media/42");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // A gallery photo is cropped from the picked content uri itself.
        Bitmap picture = crop(shadowOf(main).getNextStartedActivity(), photo);

        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        UserInfo me = Store.User.queryMe();
        assertTrue(me.headimg.startsWith("http://api.shop.example/"));
        Map<String, byte[]> uploads = ShopServer.data().uploads;
        assertEquals(1, uploads.size());
        // The cropped picture is saved as heading.jpg, and that file's bytes are what went up.
        File saved = new File(Environment.getExternalStorageDirectory(), ".com.galrirel.haoapp.picture/heading.jpg");
        assertArrayEquals("the saved heading.jpg went up as headimg", Files.readAllBytes(saved.toPath()),
                uploads.values().iterator().next());
        // The avatar URL ends with the upload's key.
        assertTrue(me.headimg.endsWith(uploads.keySet().iterator().next()));
        ImageView head = (ImageView) main.findViewById(R.id.headimg);
        // The very bitmap from the crop is shown, not a decoded copy.
        assertSame(picture, ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    @Test
    public void cameraPhotoIsCroppedFromItsFileAndAStaleSessionKeepsTheOldAvatar() throws Exception {
        Intent capture = choose(R.id.bt_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Android hands the camera the app's file (headericon.jpg) as a media uri; the camera
        // writes the photo there and answers without data.
        File photo = new File(MediaProvider.scanned);
        assertEquals("headericon.jpg", photo.getName());
        assertEquals("content", capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(main).getNextStartedActivity();
        // The crop gets the file uri, not the content uri the camera was given.
        Uri output = Uri.fromFile(photo);

        // Meanwhile the session ended on the server: the upload is refused with its message.
        ((Map<?, ?>) ShopServer.data().users.get(0)).remove("tokenid");
        crop(cropIntent, output);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopServer.data().uploads.isEmpty());
        // The avatar stays the empty string it had before.
        assertEquals("", Store.User.queryMe().headimg);

        // A crop that comes back without a picture is told apart.
        Intent pick = choose(R.id.bt_photos);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // A crop cancelled without a picture gives a message and starts nothing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("图片选择失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelledCameraCropsNothingAndAnUnsavablePictureIsTold() {
        // A cancelled capture starts no crop.
        shadowOf(main).receiveResult(choose(R.id.bt_camera), Activity.RESULT_CANCELED, null);
        assertNull("no crop of a photo never taken", shadowOf(main).getNextStartedActivity());

        // A folder stands where heading.jpg is saved: the save fails and says so.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".com.galrirel.haoapp.picture/heading.jpg").mkdirs());
        Uri photo = Uri.parse("content://media/external/images/media/42");
        shadowOf(main).receiveResult(choose(R.id.bt_photos), Activity.RESULT_OK, new Intent().setData(photo));
        crop(shadowOf(main).getNextStartedActivity(), photo);
        // Looks through all toasts, not only the latest.
        assertTrue(ShadowToast.showedToast("图片保存失败"));
    }
}
