/*
 * Runs the launch screen: it registers the app modules, starts loading an interstitial ad and
 * stores ad unit ids in shared preferences. With a network it posts to the ad server for a list of
 * promoted apps, falling back to a random bundled JSON asset, and fills the parallel lists in
 * AppGlobals. On the first launch it then downloads a configuration that decides whether a
 * repeating reminder is scheduled. The network paths end by calling showSplashAd, which shows the
 * interstitial if one is ready or arrives, then opens ActivityStart and finishes; without a
 * network that call runs after a three-second delay instead.
 */
package com.quadevik.finddifferenceroom2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdsDatabase;
import unnamed.AdsConfig;
import unnamed.AppGlobals;
import unnamed.DefaultConfigDatabase;
import unnamed.ExtraModule;
import unnamed.MainModule;
import unnamed.Modules;
import unnamed.ReminderScheduler;

public class SplashScreenActivity extends Activity {

    /**
     * Posted only on the offline path in onCreate; onBackPressed cancels it so no ad or next
     * screen appears after the user has left.
     */
    Runnable splashRunnable;
    /**
     * Created only when onCreate takes the offline path, so it stays null once a network fetch has
     * started.
     */
    Handler handler;

    /**
     * Replaced by each loadInterstitialAd call; showSplashAd works on whichever instance is
     * current.
     */
    InterstitialAd interstitialAd;

    AdsDatabase adsCache;
    DefaultConfigDatabase configCache;

    /**
     * Set to this activity in onCreate; being static, it keeps referring to it until another
     * onCreate replaces it.
     */
    public static Context appContext;

    /**
     * Set by onBackPressed and checked first in showSplashAd.
     */
    boolean backPressed;

    /**
     * Writes through apply, so the commit happens in the background while later reads in this
     * process already see the new value.
     */
    public void saveString(String key, String value) {
        SharedPreferences settings = getSharedPreferences(AppGlobals.prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String loadString(String key, String defaultValue) {
        return getSharedPreferences(AppGlobals.prefsName, MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Reads is_service_enabled, total_in_day and time_rollout from the server JSON. Any exception
     * while parsing, such as a missing key or a total_in_day of "3.5" that Integer.parseInt
     * rejects, returns defaultAdsConfig instead of a partial result.
     */
    public AdsConfig parseAdsConfig(String jsonString) {
        AdsConfig default_config = defaultAdsConfig();
        ArrayList<String> time_rollouts = new ArrayList<String>();

        try {

            JSONObject json = new JSONObject(jsonString);
            // matches("true") needs the whole value to be exactly true, so "TRUE" or "1" turn the
            // service off.
            boolean is_service_enabled = json.get("is_service_enabled").toString().matches("true");
            int total_in_day = Integer.parseInt(json.get("total_in_day").toString());

            // The array is re-parsed from its string form and each element kept as text, so [9,
            // 20] gives "9" and "20".
            JSONArray rollouts = new JSONArray(json.get("time_rollout").toString());
            for (int i = 0; i < rollouts.length(); i++) {
                time_rollouts.add(rollouts.get(i).toString());
            }

            return new AdsConfig(is_service_enabled, total_in_day, time_rollouts);

        } catch (JSONException e) {
            return default_config;
        } catch (Exception e) {
            return default_config;
        }
    }

    /**
     * Fallback used whenever parsing fails: service on, total 1, rollouts "9", "13" and "20".
     */
    public AdsConfig defaultAdsConfig() {
        ArrayList<String> time_rollouts = new ArrayList<String>();
        time_rollouts.add("9");
        time_rollouts.add("13");
        time_rollouts.add("20");
        return new AdsConfig(true, 1, time_rollouts);
    }

    /**
     * Rebuilds the five AppGlobals lists from scratch, so a call always drops the previous
     * entries. The JSON is read three levels deep: each top-level value is an object whose values
     * are arrays of app entries. An empty string leaves all lists empty, and a parse failure
     * retries with a randomly chosen bundled asset.
     */
    public void parseAdData(String jsonString) {
        AppGlobals.packageNames = new ArrayList<String>();
        AppGlobals.appNames = new ArrayList<String>();
        AppGlobals.iconUrls = new ArrayList<String>();
        AppGlobals.appDescriptions = new ArrayList<String>();
        AppGlobals.bannerUrls = new ArrayList<String>();

        if (jsonString.length() != 0) {
            try {
                JSONObject json = new JSONObject(jsonString);
                JSONObject entity;
                JSONArray innerArray;
                JSONObject pkg;

                // Starts at 1, so the first top-level name reported by names() is not read as an
                // app group.
                for (int i = 1; i < json.length(); i++) {
                    entity = new JSONObject(json.get(json.names().getString(i)).toString());
                    for (int j = 0; j < entity.length(); j++) {
                        innerArray = entity.getJSONArray(entity.names().getString(j));
                        for (int k = 0; k < innerArray.length(); k++) {
                            pkg = new JSONObject(innerArray.get(k).toString());
                            // A missing field skips this entry: all five are read before any is
                            // appended, so the five lists stay lined up by index.
                            try {
                                String pkgName = pkg.get("pkg_name").toString(), appName = pkg.get("app_name").toString(),
                                        iconUrl = pkg.get("icon_url").toString(), appDesc = pkg.get("app_desc").toString(),
                                        bannerUrl = pkg.get("banner_url").toString();
                                AppGlobals.packageNames.add(pkgName);
                                AppGlobals.appNames.add(appName);
                                AppGlobals.iconUrls.add(iconUrl);
                                AppGlobals.appDescriptions.add(appDesc);
                                AppGlobals.bannerUrls.add(bannerUrl);
                            } catch (Exception er) {

                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Retries with a bundled asset; the recursive call resets the partly filled lists
                // before refilling them.
                parseAdData(loadLocalAdsJson());
            } catch (Exception e) {
                e.printStackTrace();
                parseAdData(loadLocalAdsJson());
            }
        }
    }


    /**
     * Only checks that an active network exists; isConnected also requires it to report a
     * connected state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Schedules the repeating reminder one hour from now, passing only year, month, day and hour.
     * Calendar.add carries over, so at 23:30 on 31 December it passes hour 0 on 1 January of the
     * next year, with MONTH zero-based as Calendar returns it. The boot receiver is enabled as
     * well.
     */
    public void scheduleNextAlarm() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        ReminderScheduler.scheduleRepeating(SplashScreenActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), AppGlobals.alarmId);
        ReminderScheduler.enableBootReceiver(SplashScreenActivity.this);
    }

    /**
     * Picks one of five bundled files under serverAds at random and returns its whole text decoded
     * as UTF-8, or null if the asset cannot be opened or read.
     */
    public String loadLocalAdsJson() {
        String json = null;

        String assetFileNames[] = {"json1.json", "json2.json", "json3.json", "json4.json", "json5.json"};

        Random random = new Random();
        int number = random.nextInt(assetFileNames.length);
        try {

            InputStream is = getAssets().open("serverAds/" + assetFileNames[number]);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    @Override
    public void onBackPressed() {

        try {
            // handler is null on the online path, so this call throws there; the catch lets Back
            // go ahead either way.
            handler.removeCallbacks(splashRunnable);
        } catch (Exception ex) {
        }
        // Marks the screen as left, so a showSplashAd call arriving later from a finishing task
        // does nothing.
        backPressed = true;
        super.onBackPressed();
    }


    /**
     * Chooses how to leave the splash screen. A loaded ad is shown now; an ad still loading,
     * meaning adLoaded has not been cleared by a failure, gets a listener that shows it on load or
     * moves on if it fails; otherwise, or when offline, ActivityStart opens at once. Every branch
     * that shows an ad opens ActivityStart when the ad closes.
     */
    public void showSplashAd() {
        // After Back the user has left, so a fetch that ends later shows nothing and opens nothing.
        if (backPressed) {
            return;
        }

        if (isConnected()) {
            if (interstitialAd.isLoaded()) {

                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Starts loading a fresh interstitial before ActivityStart opens.
                        loadInterstitialAd();
                        openNextActivity();
                    }
                });
                interstitialAd.show();

            } else if (adLoaded) {

                // Replaces the listener set in loadInterstitialAd, so from here adLoaded is no
                // longer updated and this listener alone decides when to move on.
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        openNextActivity();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        openNextActivity();
                    }


                });

            } else {
                openNextActivity();
            }
        } else {
            openNextActivity();
        }
    }

    public void openNextActivity() {
        Intent intent = new Intent(SplashScreenActivity.this, ActivityStart.class);
        startActivity(intent);
        // Finishing takes the splash screen off the back stack, so Back from ActivityStart does
        // not return here.
        finish();
    }

    public boolean isConnected() {
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conectivtyManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Builds a new interstitial for the ad unit in R.string.interstitial_ads and starts loading
     * it. Its listener records the outcome in adLoaded, which showSplashAd reads while the load is
     * still pending.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(SplashScreenActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
            }
        });

    }

    /**
     * Starts true so that, until the first load reports, showSplashAd treats the ad as still
     * loading and waits for it rather than skipping it.
     */
    public boolean adLoaded = true;


    /**
     * Fetches the configuration with a GET on a background thread and hands the text to
     * handleConfigResponse on the main thread.
     */
    class DefaultConfigTask extends AsyncTask {

        private DefaultConfigTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadConfig((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object s) {
            handleConfigResponse((String) s);
        }

        /**
         * Reads the body of urls[0] line by line, ending each line with a newline, and returns it;
         * a malformed URL or an I/O error returns null after the connection and reader are closed.
         */
        protected String downloadConfig(String... urls) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urls[0]);
                Log.w("msg", "" + url);

                // Create the request to get the information from the server, and open the connection
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                // Read the input stream into a String
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);

                }

                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread. The raw result, null after a failed download, is saved and
         * parsed into a config that falls back to defaults; a reminder is scheduled only when that
         * config is enabled, and showSplashAd runs in either case.
         */
        protected void handleConfigResponse(String result) {
            super.onPostExecute(result);
            configCache.saveDefaultConfigData(result);
            Log.w("msg", "" + result);
            AdsConfig config = parseAdsConfig(result);
            if (config.isEnabled()) {
                scheduleNextAlarm();
            }
            showSplashAd();
        }
    }

    /**
     * Posts this app's package name to the ad server in the background and passes the reply to
     * handleAdsResponse on the main thread.
     */
    class AdsDataTask extends AsyncTask {

        private AdsDataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAdsData((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object s) {
            handleAdsResponse((String) s);
        }


        /**
         * Sends a form-encoded POST with pkg_id set to the package name and a 5000 ms socket
         * timeout. A reply with a body is returned trimmed; no body or an I/O error returns a
         * random bundled asset instead, so null comes back only when that asset also cannot be
         * read.
         */
        protected String fetchAdsData(String... urls) {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(urls[0]);

                //Post Data
                HttpParams httpParameters = new BasicHttpParams();

                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                httppost.setParams(httpParameters);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("pkg_id", getPackageName()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    // A Simple JSON Response Read
                    String result = EntityUtils.toString(entity).trim();
                    Log.v("msg", "Response: " + result);
                    return result;
                } else {
                    return loadLocalAdsJson();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return loadLocalAdsJson();
            } catch (IOException e) {
                e.printStackTrace();
                return loadLocalAdsJson();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Saves and parses the ad list, then uses the isFrist preference to run the configuration
         * download once: the first time it reads "1", stores "0" and hands over to
         * DefaultConfigTask, which calls showSplashAd itself; later launches and a null result go
         * straight to showSplashAd.
         */
        protected void handleAdsResponse(String s) {
            super.onPostExecute(s);
            if (s != null) {
                adsCache.saveAdsData(s);
                Log.w("msg", "" + s);
                parseAdData(s);
                String isFirst = loadString("isFrist", "1");
                Log.w("msg", "Post Execute");
                // matches needs the whole value to equal "1", which is also the default when the
                // key was never saved.
                if (isFirst.matches("1")) {
                    saveString("isFrist", "0");
                    new DefaultConfigTask().execute(new String[]{"https://adserver.example/www/serverdata/defaultconfiguration.php"});
                } else {
                    showSplashAd();
                }

            } else {
                showSplashAd();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        Modules.init(SplashScreenActivity.this, new MainModule(), new ExtraModule());

        appContext = SplashScreenActivity.this;

        // Loading starts this early so the ad may be ready by the time showSplashAd runs.
        loadInterstitialAd();

        adsCache = new AdsDatabase(this);
        configCache = new DefaultConfigDatabase(this);

        saveString("BannerAds", getString(R.string.banner_ads));
        saveString("IntAds", getString(R.string.interstitial_ads));
        saveString("RewordAds", "");

        // Online, the two tasks decide when showSplashAd runs; offline, it runs after a fixed 3000
        // ms delay.
        if (isNetworkAvailable()) {
            new AdsDataTask().execute(new String[]{"https://adserver.example/www/serverdata/getadsdata.php"});
        } else {
            handler = new Handler();
            splashRunnable = new Runnable() {
                public void run() {
                    showSplashAd();
                }
            };
            // Both the handler and the runnable are kept in fields so that onBackPressed can
            // cancel this post.
            handler.postDelayed(splashRunnable, 3000);
        }
    }
}
