/*
 * Each test gets a fresh data folder holding two images and a copy of the shipped ad list. An
 * AdsServer serves that folder, and its URL replaces Main2Activity's adsUrl; one package is also
 * marked as installed. The fetch tests start Main2Activity and run the DownloadService it starts,
 * then check AdCache, the AdStore rows and the saved config id. The last two tests fill AdCache by
 * hand and drive the Onbackadds screen through its extras.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.adsserver.AdsServer;
import com.garbetra.tenyearschallenge.Final.FinalScreen;
import com.garbetra.tenyearschallenge.allads.AdCache;
import com.garbetra.tenyearschallenge.allads.Onbackadds;
import com.garbetra.tenyearschallenge.saiadds.AdItem;
import com.garbetra.tenyearschallenge.saiadds.AdStore;
import com.garbetra.tenyearschallenge.saiadds.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The ad list fetch, the download service, the ad list screen. */
public class AdsTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AdsServer server;
    File data;
    final AdStore store = new AdStore();

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder();
        // The images folder has to exist before the copies below, since Files.copy does not create
        // parent folders.
        new File(data, "images").mkdir();
        File shipped = new File("stubs/server/data");
        for (String name : new String[]{"photopuzzle.png", "framemaker.png"}) {
            Files.copy(new File(shipped, "images/" + name).toPath(), new File(data, "images/" + name).toPath());
        }
        // The list is copied into the temporary folder so that tests can rewrite it without
        // touching the shipped file.
        Files.copy(new File(shipped, "com.garbetra.tenyearschallenge.json").toPath(), list().toPath());
        server = new AdsServer(data);
        // This must be set before any Main2Activity is built, so that every fetch reaches this
        // test's server.
        ReflectionHelpers.setStaticField(Main2Activity.class, "adsUrl", server.adsUrl());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.framemaker";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Frame Maker is reported as installed, and the first test expects it to be left out of
        // uninstalledAds.
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    File list() {
        return new File(data, "com.garbetra.tenyearschallenge.json");
    }

    String configId() {
        // The config id Main2Activity saves after a fetch, or null before any fetch.
        return app.getSharedPreferences("configvalue", Context.MODE_PRIVATE).getString("configvalue", null);
    }

    Main2Activity start() {
        // setup runs create, start and resume, which begins the fetch the tests wait on.
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /** A first fetch, then its download service run to the end. */
    void fetchAndDownload() throws Exception {
        Main2Activity main = start();
        idleUntil(() -> configId() != null);
        // The download service is only recorded as started, so the test builds it with that intent
        // and calls create and startCommand itself. The count check then waits for the worker
        // thread to store the ad.
        Intent service = shadowOf(main).getNextStartedService();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        idleUntil(() -> store.getCount(app) == 1);
    }

    @Test
    public void firstFetchKeepsUninstalledAdsAndStartsTheirDownload() throws Exception {
        Main2Activity main = start();
        idleUntil(() -> configId() != null);
        // A first fetch saves id "1" and keeps only the ad whose package is not installed.
        assertEquals("1", configId());
        assertEquals(1, AdCache.uninstalledAds.size());
        assertEquals("com.example.photopuzzle", AdCache.uninstalledAds.get(0).getAppPackage());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<AdItem> sent = (ArrayList<AdItem>) service.getSerializableExtra("image_urls");
        assertEquals(1, sent.size());
        assertEquals("Photo Puzzle", sent.get(0).getAppName());
    }

    @Test
    public void downloadedAdsComeFromTheStoreOnTheNextStartWithTheSameId() throws Exception {
        fetchAndDownload();
        AdItem stored = store.getAds(app).get(0);
        assertEquals("https://store.example/apps/photopuzzle", stored.getAppUrl());
        assertArrayEquals(Files.readAllBytes(new File(data, "images/photopuzzle.png").toPath()),
                Files.readAllBytes(new File(stored.getAppImage()).toPath()));

        // Emptied so the check below shows that the second start, with the same id, added no
        // fetched ads.
        AdCache.uninstalledAds = new ArrayList<>();
        start();
        // With the same id "1", the second start loads the ads from AdStore into storedAds, each
        // pointing at its downloaded file.
        idleUntil(() -> AdCache.storedAds.size() == 1);
        assertEquals(stored.getAppImage(), AdCache.storedAds.get(0).getAppImage());
        assertTrue(AdCache.uninstalledAds.isEmpty());
    }

    @Test
    public void newConfigIdReplacesTheStoredAds() throws Exception {
        fetchAndDownload();
        // The new list has id "2" and one new ad; the changed id must clear the stored ads and
        // keep the new ad as uninstalled.
        Files.write(list().toPath(), ("{\"configid\":\"2\",\"0\":[{\"appname\":\"Collage\",\"apppackage\":\"com.example.collage\","
                + "\"appurl\":\"https://store.example/apps/collage\",\"appimage\":\"$SERVER/images/framemaker.png\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        start();
        idleUntil(() -> "2".equals(configId()));
        assertEquals(0, store.getCount(app));
        assertEquals("com.example.collage", AdCache.uninstalledAds.get(0).getAppPackage());
    }

    @Test
    public void replyWithoutTheAdArrayChangesNothing() throws Exception {
        fetchAndDownload();
        // A reply with an id but no "0" array must change nothing: the saved id stays "1", the
        // stored row stays, and neither cache is filled.
        Files.write(list().toPath(), "{\"configid\":\"2\"}".getBytes(StandardCharsets.UTF_8));
        AdCache.uninstalledAds = new ArrayList<>();
        Main2Activity main = start();
        // The activity's configValue is waited on, because configId reads "1" whether or not the
        // reply has been handled.
        idleUntil(() -> main.configValue != null);
        assertEquals("1", configId());
        assertEquals(1, store.getCount(app));
        assertTrue(AdCache.uninstalledAds.isEmpty());
        assertTrue(AdCache.storedAds.isEmpty());
    }

    Onbackadds adScreen(String list, String from) {
        // The "saved" path is only read by the back test, which expects it passed on unchanged.
        Intent intent = new Intent(app, Onbackadds.class).putExtra("string", list).putExtra("activity", from).putExtra("saved", "/x.jpg");
        return Robolectric.buildActivity(Onbackadds.class, intent).setup().get();
    }

    @Test
    public void adScreenShowsTheChosenListAndOpensAnAd() throws Exception {
        File image = new File(data, "images/photopuzzle.png");
        // One stored ad and two fetched ads, all with a local file as picture, so each list has a
        // known length.
        AdCache.storedAds.add(new AdItem("Photo Puzzle", "com.example.photopuzzle", "https://store.example/apps/photopuzzle", image.getPath()));
        AdCache.uninstalledAds.add(new AdItem("Frame Maker", "com.example.framemaker", "https://store.example/apps/framemaker", image.getPath()));
        AdCache.uninstalledAds.add(new AdItem("Collage", "com.example.collage", "https://store.example/apps/collage", image.getPath()));

        Onbackadds screen = adScreen("1", "0");
        RecyclerView ads = screen.findViewById(R.id.adsrecycler);
        assertEquals(1, ads.getChildCount());
        assertEquals("Photo Puzzle", ((TextView) ads.getChildAt(0).findViewById(R.id.adname)).getText().toString());
        ImageView picture = ads.getChildAt(0).findViewById(R.id.adimage);
        // Glide loads off the main thread, so the test waits for the drawable before clicking.
        idleUntil(() -> picture.getDrawable() != null);
        ads.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://store.example/apps/photopuzzle", open.getDataString());

        // "0" selects the fetched list, which holds the other two ads.
        assertEquals(2, ((RecyclerView) adScreen("0", "0").findViewById(R.id.adsrecycler)).getChildCount());
    }

    @Test
    public void leavingTheAdScreenGoesHomeOrToTheSavedPicture() {
        Onbackadds fromMain = adScreen("0", "0");
        fromMain.onBackPressed();
        // From the main screen, back goes to the launcher and finishes the ad screen.
        assertTrue(isHome(shadowOf(fromMain).getNextStartedActivity()));
        assertTrue(fromMain.isFinishing());

        Onbackadds fromSave = adScreen("0", "1");
        fromSave.onBackPressed();
        Intent picture = shadowOf(fromSave).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), picture.getComponent().getClassName());
        // From a save, back opens FinalScreen with the same picture path.
        assertEquals("/x.jpg", picture.getStringExtra("saved"));
    }
}
