/*
 * Drives Main2Activity and FinalScreen through Robolectric and checks which screen each action
 * starts: the photo button leads to NewTestPortrait, the landscape button to NewTest, and a row of
 * the creations list to FinalScreen. Back on FinalScreen either just closes or reopens
 * Main2Activity on the creations tab, depending on whether the "crea" extra was sent. The photo
 * and permission tests also check the static AppState.imageUri and AppState.storageGranted fields,
 * which carry results between screens.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.tenyearschallenge.Final.FinalScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The first tab, the creations tab, the result screen. */
public class TabsTest extends AppTest {

    /**
     * setup() runs create, start and resume, so views and permission requests already exist when
     * the activity is returned; most tests pass a null intent.
     */
    Main2Activity start(Intent intent) {
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    @Test
    public void firstTabTakesAPhotoForThePortraitEditor() {
        addHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Main2Activity main = start(null);
        main.findViewById(R.id.takephoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // Drops the recorded camera intent, so the next lookup sees only what the result itself
        // starts.
        shadowOf(main).clearNextStartedActivities();
        // An OK result with no "data" extra must start nothing and leave the main screen open.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertNull("no photo, no editor", shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // With an 8x8 bitmap in "data", the editor is started with AppState.imageUri as its
        // "image" extra, and the main screen finishes.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(NewTestPortrait.class.getName(), editor.getComponent().getClassName());
        assertTrue(AppState.imageUri != null);
        assertEquals(AppState.imageUri, editor.getParcelableExtra("image"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstTabOpensTheLandscapeEditor() throws Exception {
        Main2Activity main = start(null);
        main.findViewById(R.id.landscape).performClick();
        assertEquals(NewTest.class, startedClass(main));
    }

    @Test
    public void storagePermissionIsAskedWithCode141AndADenialClosesTheMainScreen() {
        // Denying both storage permissions makes the activity ask for them as it starts.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Main2Activity main = start(null);
        assertEquals(141, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The requested permission array is passed back unchanged, so the answer matches the
        // request; both granted gives storageFlag the value of AppState.storageGranted.
        main.onRequestPermissionsResult(141, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(AppState.storageGranted, main.storageFlag);
        assertFalse(main.isFinishing());
        // Both denied ends the main screen.
        main.onRequestPermissionsResult(141, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void creationsTabListsSavedPicturesAndOpensOne() throws Exception {
        // Before any picture exists the list adapter has no items.
        RecyclerView empty = start(null).findViewById(R.id.creations);
        assertEquals(0, empty.getAdapter().getItemCount());

        // The file names differ only by their date part (01012026 and 02012026), and the list is
        // expected to show them in that order.
        File first = jpeg("10 years challenge", "MyCreation_01012026_100000.jpg", Color.RED);
        jpeg("LoveLockets Photo Frames(pix)@", "MyCreation_02012026_100000.jpg", Color.BLUE);
        Main2Activity main = start(null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.creations);
        // Rows appear asynchronously, so the test waits until both are laid out.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(first.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.text_full_1)).getText().toString());
        assertEquals("MyCreation_02012026_100000.jpg", ((TextView) list.getChildAt(1).findViewById(R.id.text_full_1)).getText().toString());
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.image_full_1);
        // Thumbnails also load after the row exists.
        idleUntil(() -> thumbnail.getDrawable() != null);

        // Tapping a row opens FinalScreen with the file path in "saved" and the marker "crea".
        list.getChildAt(0).performClick();
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), result.getComponent().getClassName());
        assertEquals(first.getPath(), result.getStringExtra("saved"));
        assertEquals("crea", result.getStringExtra("crea"));
    }

    @Test
    public void resultScreenShowsThePictureAndBackDependsOnWhereItCameFrom() throws Exception {
        File picture = jpeg("Cinema Photo Frames@f", "MyCreation_03012026_100000.jpg", Color.GREEN);
        FinalScreen fromList = Robolectric.buildActivity(FinalScreen.class,
                new Intent().putExtra("saved", picture.getPath()).putExtra("crea", "crea")).setup().get();
        // The colour is compared with near rather than equality because JPEG storage is lossy.
        Bitmap shown = ((BitmapDrawable) ((ImageView) fromList.findViewById(R.id.finalimage)).getDrawable()).getBitmap();
        assertTrue(near(Color.GREEN, shown.getPixel(20, 15)));
        // Opened from the list, back only finishes and starts nothing.
        fromList.onBackPressed();
        assertTrue(fromList.isFinishing());
        assertNull(shadowOf(fromList).getNextStartedActivity());

        // Without "crea", back starts Main2Activity, and that intent opens it on item 1, the
        // creations tab.
        FinalScreen fromSave = Robolectric.buildActivity(FinalScreen.class, new Intent().putExtra("saved", picture.getPath())).setup().get();
        fromSave.onBackPressed();
        Intent main = shadowOf(fromSave).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());
        assertEquals("creations tab", 1, ((ViewPager) start(main).findViewById(R.id.viewpager)).getCurrentItem());
    }
}
