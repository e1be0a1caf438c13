/*
 * Hosts the main screen: a toolbar, a two-tab ViewPager, a banner ad and a rate prompt. It also
 * receives the camera result that leads on to NewTestPortrait. onCreate builds the ad state and
 * calls initViews; when AccessChecker reports a connection, it then calls fetchAdConfig to ask the
 * ad server for a list of promoted apps. That response either replaces the stored ads and
 * downloads their images through DownloadService, or reuses what AdStore already holds. In both
 * cases ads for apps already installed are dropped and the result goes into AdCache, which
 * onBackPressed reads to choose between the Onbackadds screen and the home screen.
 */
package com.garbetra.tenyearschallenge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.system.ErrnoException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garbetra.tenyearschallenge.allads.AdCache;
import com.garbetra.tenyearschallenge.allads.Onbackadds;
import com.garbetra.tenyearschallenge.saiadds.AdHelper;
import com.garbetra.tenyearschallenge.saiadds.AdItem;
import com.garbetra.tenyearschallenge.saiadds.AdStore;
import com.garbetra.tenyearschallenge.saiadds.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity
{
    /**
     * Static, so the titles loaded by the latest initViews are shared by every instance of this
     * screen.
     */
    private static String[] tabTitles;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ArrayList<Fragment> fragments;
    LinearLayout adLayout;

    /**
     * Static and read in onActivityResult to test whether the captured image can be opened. No
     * method of this class assigns it.
     */
    public static Uri picUri;
    private Fragment firstFragment;
    private Fragment secondFragment;

    String noneExtra , imeiParam =  "&imei=";
    int storageFlag, unusedCount = 0;
    AccessChecker connectivity;
    AdView bannerAd;
    Bitmap thumbnail = null;
    Bitmap unusedBitmap = null;
    String configValue = null;
    private String unusedValue = null, rateShareValue = null, tempValue = null;

    private static String unusedTag = "sdfsdf";

    private static String adsUrl = "https://ads.example/ourads.php?id=com.garbetra.tenyearschallenge";

    String serialNumber = Build.SERIAL;

    /**
     * Filled from the server response in fetchAdConfig. getUninstalledAds prunes this same list,
     * so the list DownloadService receives has already been filtered.
     */
    ArrayList<AdItem> adsToDownload;

    ArrayList<AdItem>  pendingAds ;
    ArrayList<AdItem> adDataList ;
    AdHelper adHelper;
    AdStore adStore;
    String pendingText = "";
    ArrayList<Object> pendingObjects = new ArrayList<>();

    private View rateDialogView;
    private AlertDialog rateDialog ;
    private AlertDialog.Builder rateDialogBuilder;

    String helloExtra = null;
    //Networking
    private RequestQueue requestQueue;
    ArrayList<AdItem> filteredAds;

    /**
     * MediaStore.Images.Media.insertImage writes the bitmap into the shared image collection and
     * returns its content URI as a string. That string is parsed back into a Uri.
     */
    private Uri insertBitmap(Context context, Bitmap bitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,85,bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),bitmap, "Title",null);
        return Uri.parse(path);
    }

    /**
     * The adapter serves the entries of fragments and tabTitles, so initViews must fill both
     * before this runs.
     */
    private void setupViewPager(ViewPager viewPager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        firstFragment = new FirstTabFragment();
        secondFragment  = new SecondTabFragment();
        adapter.setData( fragments ,tabTitles);
        viewPager.setAdapter(adapter);

    }

    /**
     * Serves exactly pageCount pages from the list passed to setData. The list and the titles must
     * each hold at least two entries, or getItem(position) and getPageTitle(position) throw
     * IndexOutOfBoundsException.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        final int pageCount = 2;
        private List<Fragment> pageFragments ;
        private String[] titles;

        public TabPagerAdapter( FragmentManager fragmentManager) {

            super(fragmentManager);
            pageFragments = new ArrayList<>();
        }

        /**
         * Takes the caller's list by reference, replacing the empty one made in the constructor,
         * so later changes to that list change the pages.
         */
        public void setData(ArrayList<Fragment> pageFragments, String[] titles) {
            this.pageFragments = pageFragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Returns adsToDownload itself after removing ads whose package matches an installed
     * application, so the download list and AdCache.uninstalledAds are one object. An empty list
     * returns at once, without querying the package manager.
     */
    private ArrayList<AdItem> getUninstalledAds() {

        filteredAds = adsToDownload;
        if(filteredAds.size() == 0 ){
            return filteredAds;
        }

        // GET_META_DATA also loads each app's metadata bundle; only the package name is compared
        // here.
        final PackageManager pm = this.getPackageManager();
//get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // drop ads for apps that are already installed
        for(int pkgPos = 0 ; pkgPos < packages.size() ; pkgPos++ ){
            for( int adPos = 0 ; adPos < filteredAds.size() ; adPos++){

                // Matching is exact string equality on the package name. An ad for com.example.app
                // stays if only com.example.app.pro is installed.
                if(packages.get(pkgPos).packageName.equals(filteredAds.get(adPos).getAppPackage())  ){
                    filteredAds.remove(adPos);
                }
            }
        }
        return  filteredAds;
    }

    /**
     * An empty list starts nothing. Intent has no ArrayList overload, so the list travels as a
     * Serializable extra and every AdItem in it must be serializable.
     */
    private void startDownloadService() {
        if( adsToDownload.size() != 0 ) {
            Intent downloadServiceIntent = new Intent(this, DownloadService.class);
            downloadServiceIntent.putExtra("image_urls", adsToDownload);
            startService(downloadServiceIntent);
        }
    }

    /**
     * Must run before startDownloadService, since it prunes the list that the service is then
     * given.
     */
    private void cacheDownloadAds() {
        AdCache.uninstalledAds = getUninstalledAds();
    }
    private void cacheStoredAds(){
        AdCache.storedAds = getStoredAds();
    }
    /**
     * Works like getUninstalledAds, but on the ads AdStore already holds: it prunes the list
     * returned by adStore.getAds and keeps it in pendingAds.
     */
    private ArrayList<AdItem> getStoredAds() {
        pendingAds = adStore.getAds(this);
        if(pendingAds.size() == 0 ){
            return pendingAds;
        }

        final PackageManager pm = this.getPackageManager();
//get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for(int pkgPos = 0 ; pkgPos < packages.size() ; pkgPos++ ){
            for( int adPos = 0 ; adPos < pendingAds.size() ; adPos++){

                if(packages.get(pkgPos).packageName.equals(
                                        pendingAds.get(adPos).getAppPackage())  ){
                    pendingAds.remove(adPos);
                }
            }
        }
        return  pendingAds;
    }
    /**
     * Must run after setContentView, because every view here is looked up in activity_main23.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        adLayout = (LinearLayout) findViewById(R.id.adlayout);

        fragments = new ArrayList<>();
        fragments.add(new FirstTabFragment());
        fragments.add(new SecondTabFragment());

        tabTitles = getResources().getStringArray(R.array.tab_strip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // A limit of 5 covers both pages of this two-page pager, so neither page's fragment view
        // is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);

        bannerAd = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        bannerAd.loadAd(adRequest);

        //preference value
        rateShareValue  =
            getSharedPreferences("rate_share", Context.MODE_PRIVATE).
                                                getString("rate_share","default");


        // Counts launches of this screen. The stored count, 0 when absent, is raised by one and
        // written back synchronously with commit before the test below.
        SharedPreferences sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        int countValue = sharedPreferences.getInt("counts", 0);
        countValue += 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counts",countValue);
        editor.commit();

        //none extra
        noneExtra = getIntent().getStringExtra("none");

        // Only launches that carry the none extra, which SplashActivity adds, can show the prompt,
        // and only until the user has taken the rate path. The count was raised just above, so for
        // any stored value from 0 upward it is at least 1 and that test passes.
        if(noneExtra != null) {
            if(!rateShareValue.equals("true") && countValue >= 1)
            showRateDialog();
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabLayout != null)
                {
                    // Keeps the selected tab in step with the page, including when the page is
                    // changed in code, as onBackPressed does.
                    tabLayout.getTabAt(position).select();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    /**
     * Builds the prompt from the rateusss layout on each call. The transparent window background
     * lets the layout's own shape show.
     */
    private void showRateDialog(){

        rateDialogBuilder = new AlertDialog.Builder(this);
        rateDialogView = getLayoutInflater().inflate(R.layout.rateusss,null);
        rateDialogBuilder.setView(rateDialogView);
        rateDialog = rateDialogBuilder.create();
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout yesButton = (RelativeLayout) rateDialogView.findViewById(R.id.clickone);
        ImageView noButton = (ImageView)rateDialogView.findViewById(R.id.cancledialog);

        yesButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The preference is saved before the store is opened, so the prompt stops
                // appearing even if the user never rates.
                SharedPreferences sharedPref = getSharedPreferences("rate_share",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("rate_share","true");
                editor.commit();

                rateDialog.cancel();
                // The https store link is tried first; only if no app can handle it is the market
                // scheme used.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            }
        });

        noButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the prompt saves nothing, so it returns on the next launch that
                // qualifies.
                rateDialog.cancel();

            }
        });
        rateDialog.show();


}


    /**
     * Sends one GET to adsUrl. Volley delivers the response on the main thread, so the handler can
     * use preferences and adStore directly. Network errors are ignored and leave AdCache as it
     * was.
     */
    private void fetchAdConfig() {

        StringRequest adConfigRequest = new StringRequest(Request.Method.GET, adsUrl   , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response != null) {

                    try {

                        JSONObject responseObject = new JSONObject(response);
                        // A missing configid or a missing array under the key 0 throws
                        // JSONException before any stored state changes; the exception is only
                        // printed.
                        String responseConfig = responseObject.getString("configid");
                        SharedPreferences sharedPreferences = getSharedPreferences("configvalue", Context.MODE_PRIVATE);
                        configValue = sharedPreferences.getString("configvalue",  null );
                        JSONArray adObjectArray = responseObject.getJSONArray("0");

                        // a new config id replaces the stored ads
                        if( configValue == null || ! configValue.equals(responseConfig)) {

                            // When the config id is new or none was stored, the old ads are
                            // cleared first. The count is then checked again, so new ads are
                            // parsed only if clearing left the store empty.
                            if( adStore.getCount(Main2Activity.this) !=0 ) {
                                adStore.clearAds(Main2Activity.this);
                            }

                            if( adStore.getCount(Main2Activity.this) == 0) {

                                // Each entry needs appname, apppackage, appurl and appimage. One
                                // missing key aborts the loop, leaving the earlier ads in
                                // adsToDownload and the old config id stored.
                                for(int i = 0; i< adObjectArray.length(); i++)
                                {
                                    JSONObject adObject = adObjectArray.getJSONObject(i);
                                    AdItem pojoAd = new AdItem(
                                            adObject.getString("appname"),
                                            adObject.getString("apppackage"),
                                            adObject.getString("appurl"),
                                            adObject.getString("appimage")
                                    );

                                    adsToDownload.add( pojoAd );
                                }


                                // The config id is saved only after every entry has parsed. A
                                // failed parse leaves the old id, so the next response again
                                // counts as new.
                                SharedPreferences.Editor editor = getSharedPreferences("configvalue", Context.MODE_PRIVATE).edit();
                                editor.putString("configvalue", responseConfig);
                                editor.apply();
                                cacheDownloadAds();
                                startDownloadService();
                            }

                        }
                        else
                        {
                            // With an unchanged config id nothing is downloaded, and an empty
                            // store leaves AdCache.storedAds as it was.
                            if( adStore.getCount(Main2Activity.this) != 0 ) {
                                cacheStoredAds();
                            }
                        }

                        }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // A new queue is created on each call and kept in the field for onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(adConfigRequest);
    }

    /** Each screen's queue has its own threads: they end with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Returns true only when opening the Uri fails with a FileNotFoundException whose cause is an
     * ErrnoException, the case the caller treats as a missing read permission. Success or any
     * other failure returns false. ErrnoException exists from API 21, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public boolean isUriUnreadable(Uri uri) {
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof  ErrnoException) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            boolean requestGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // isUriUnreadable runs only when the permission is missing. If that probe also
                // fails, the permission is requested with code 0 and this result is not saved.
                if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                                                                                  isUriUnreadable(picUri))
                {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                    requestGranted = false;
                }
            }

            Bundle extras = data.getExtras();
            // If the result carries no "data" extra, thumbnail keeps its previous value; with none,
            // nothing is saved.
            if (extras != null)
            {
                thumbnail = (Bitmap) extras.get("data");
            }
            // The picture is added to MediaStore, and its Uri is kept in AppState and passed as
            // the image extra before this screen finishes.
            if(requestGranted && thumbnail != null)
            {
                Uri newUri = insertBitmap(Main2Activity.this,thumbnail);
                AppState.imageUri = newUri;
                Intent intent = new Intent(this, NewTestPortrait.class);
                intent.putExtra("image",newUri);
                Toast.makeText(this, "yes going", Toast.LENGTH_SHORT).show();
                startActivity(intent);
                overridePendingTransition(R.anim.start, R.anim.end);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Only page 0 leaves the screen. Pages 1 to 3 return to page 0, and any other page does
        // nothing.
        int position = viewPager.getCurrentItem();

        if (position == 0)
        {
            Intent setIntent = null;

            if(connectivity.isConnected())
            {
                // Stored ads take priority. Onbackadds gets string 1 when AdCache.storedAds has
                // entries, or string 0 when only AdCache.uninstalledAds has entries. With both
                // empty, the user is sent home.
                if(AdCache.storedAds.size() == 0)
                {
                    if(AdCache.uninstalledAds.size() == 0 )
                    {
                        finish();
                        setIntent = new Intent(Intent.ACTION_MAIN);
                        setIntent.addCategory(Intent.CATEGORY_HOME);
                        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(setIntent);
                        finish();
                    }

                    else
                    {
                    Intent intent = new Intent(Main2Activity.this,Onbackadds.class);
                        intent.putExtra("heelloo","heelloo");
                        intent.putExtra("string","0");
                        intent.putExtra("activity", "0");

                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.start1, R.anim.end1);

                    }

                }
                else
                {
                    Intent intent = new Intent(Main2Activity.this,Onbackadds.class);
                    intent.putExtra("heelloo","heelloo");
                    intent.putExtra("string","1");
                    intent.putExtra("activity", "0");

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.start1, R.anim.end1);

                }
            }
            else
            {
                // Offline there is no ad screen: a HOME intent in a new task sends the user to the
                // launcher, and this screen ends.
                setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setIntent);
                finish();

            }
        }

        else if(position == 1 || position == 2 || position==3)
        {
            viewPager.setCurrentItem(0);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main23);

        // These must exist before initViews and fetchAdConfig run, because the response handler
        // writes to adsToDownload and reads adStore.
        adsToDownload = new ArrayList<>();
        adDataList = new ArrayList<>();
        adHelper = new AdHelper(this);
        adStore = new AdStore();


        initViews();

        // onBackPressed also reads connectivity, so it must be set here, before any back press.
        connectivity = new AccessChecker(this);
        if(connectivity.isConnected())
        {
            fetchAdConfig();
        }

        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);

        // Clears any image Uri left from an earlier capture.
        AppState.imageUri=null;
        // The pager gets a second fresh adapter over the same fragments list built in initViews.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        helloExtra = getIntent().getStringExtra("helo");

        if( helloExtra != null ){
            // ViewPager clamps an index past its last page, so with two pages this opens the
            // second tab.
            viewPager.setCurrentItem(2);
            helloExtra = null;
        }

    }


     Animation bounceAnimation;


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // Only request code 141 is handled. A grant sets storageFlag from
            // AppState.storageGranted; a denial or an empty result closes the screen.
            case 141: {


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    storageFlag = AppState.storageGranted;
                } else {
                    // Permission Denied
                    Toast.makeText(Main2Activity.this, "Please give Permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true so the menu stops there; any other item falls through to
        // the superclass.
        if(id== R.id.action_more) {
            startActivity(new Intent(this,Webviewww.class));
            return true;
        }

        if(id==R.id.action_rateus) {

            // Uses the same store-link fallback as the rate prompt, but saves no rate_share value,
            // so the prompt can still appear later.
            String apppackage = getPackageName();
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apppackage)));
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apppackage)));
            }

            return true;

        }

        if(id== R.id.action_share) {

            String apppackage = getPackageName();

            // Any failure while building or starting the share chooser is swallowed, and the item
            // still counts as handled.
            try{
                Intent i=new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String sAux="\nThis App is Awesome. Try this App click on Below Link Now.\n";
                sAux=sAux + "https://play.google.com/store/apps/details?id=" + apppackage;
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Select"));
            }
            catch(Exception e)
            {
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }





}
