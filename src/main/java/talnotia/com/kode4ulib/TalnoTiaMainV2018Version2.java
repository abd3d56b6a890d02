/*
 * Base activity that fetches a JSON list of apps in a background task, keeps the ones not
 * installed on the device, and uses them to fill a "more apps" dialog whose items open the store
 * page of the chosen app. The first JSON row holds the dialog's texts and icon link rather than an
 * app. The row whose package matches this app sets an update level, which onPostExecute passes to
 * forceUpdate. One of the loadAsync overloads must run, and its task must finish, before the
 * dialog builders have fetched data. Before that, specific is null, the pick step throws and is
 * logged, and link_selected keeps its four preset packages. The fetched settings and list live in
 * shared fields that the task writes and the dialog builders read.
 */
package talnotia.com.kode4ulib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalnoTiaMainV2018Version2 extends AppCompatActivity implements View.OnClickListener {
    public int adCount = 1;
    Typeface Khmer;
    AlertDialog dialog;
    AlertDialog forceUpdateDialog;
    /**
     * Apps from rows after the first that are not installed. The indices in specific refer to
     * positions in this filtered list. Each finished task appends to it and nothing clears it, so
     * a second loadAsync call adds the rows again.
     */
    ArrayList<AppItem> list;
    /**
     * Package names opened by the four dialog items. The constructor presets them, and each
     * successful dialog build overwrites them.
     */
    String[] link_selected;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Row 0's app_name. Its first character chooses random or fixed picks: "0" means random, while
     * "3#5" fixes list indices 3 and 5. Only the first character is checked, so "0#5" also takes
     * the random branch.
     */
    String specific;


    String dialogTitle = "\u1780\u1798\u17d2\u1798\u179c\u17b7\u1792\u17b8\u17a5\u178f\u1782\u17b7\u178f\u1790\u17d2\u179b\u17c3\u1795\u17d2\u179f\u17c1\u1784\u17d7\u1791\u17c0\u178f";
    String leftbutton = "Exit";
    String rightbutton = "Privacy Policy";
    /**
     * Row 0's app_img with spaces encoded. The 2018 dialog uses it for all four download icons.
     */
    String downloadButtonLink = "";
    /**
     * Holds "0", "1" or "2". The background task writes it and forceUpdate reads it. It starts at
     * "0", so a failed fetch shows no update dialog.
     */
    String updateForceNumber = "0";
    /**
     * Fetched data never replaces this value. Row 0's app_privacy goes into dialogTitle instead.
     */
    String privacypolicy_url = "https://www.appmaker.example/category/privacy-policy/";

    /**
     * Starts as true. onCreate reloads it from the stored "isFirstTime" flag, with true as the
     * fallback.
     */
    public boolean isFirstTime = true;

    public TalnoTiaMainV2018Version2() {
        list = new ArrayList<AppItem>();
        link_selected = new String[]{"com.talnotia.ektranslatorv2", "com.talnotia.khmerhoroscope2", "talnotia.com.khcnconversation", "talnotia.com.khmersms"};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstTime = KUtils.getBoolean(this,"isFirstTime",true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Both overloads read the stored flag, so isFirstTime is false after firstTimeIsGone.
        isFirstTime = KUtils.getBoolean(this,"isFirstTime",true);
        System.out.println("firsttime; " + isFirstTime);
    }

    /**
     * Writes false to storage and to the field, so this instance agrees with the stored flag
     * without reloading it.
     */
    public void firstTimeIsGone() {
        KUtils.saveBoolean(getApplicationContext(), "isFirstTime", false);
        isFirstTime = false;
    }

    /**
     * Sets up ads, then fetches the list. The banner request names one test device. The
     * interstitial listener loads a new ad after each close, so an ad can be ready for the next
     * showing.
     */
    public void loadAsync(int versionNumber, String applicationId, String topTestDeviceId, String fullMobileAdId, AdView adView) {
        MobileAds.initialize(this, applicationId);
        mAdView = adView;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("72F9128523543DD6FD88D8FC2A347819").build();
        mAdView.loadAd(adRequest);


        Bundle extras = new Bundle();
        // Asks that the first interstitial request carry a maximum content rating of "T", passed
        // as AdMob network extras.
        extras.putString("max_ad_content_rating", "T");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(fullMobileAdId);
        mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        // The list is fetched only when a network is connected or connecting. Offline, nothing is
        // fetched and no update dialog can appear.
        if (internetAvailable()) {
            new LoadAppListTask(versionNumber).execute();
        }
    }

    /**
     * Same flow as the banner overload, but with no banner and no rating extras on the
     * interstitial request.
     */
    public void loadAsync(int versionNumber, String applicationId, String fullMobileAdId) {
        MobileAds.initialize(TalnoTiaMainV2018Version2.this, applicationId);
        mInterstitialAd = new InterstitialAd(TalnoTiaMainV2018Version2.this);
        mInterstitialAd.setAdUnitId(fullMobileAdId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        if (internetAvailable()) {
            new LoadAppListTask(versionNumber).execute();
        }
    }

    /**
     * Fetches the list only and sets up no ads, so mInterstitialAd stays null.
     */
    public void loadAsync(int versionNumber) {
        if (internetAvailable()) {
            new LoadAppListTask(versionNumber).execute();
        }
    }


    /**
     * Cancels any dialog that is still open, so no dialog window stays attached to the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.cancel();
        }
        if (forceUpdateDialog != null) {
            forceUpdateDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false when there is no active network. A network that is still connecting counts as
     * available.
     */
    public boolean internetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) return false;
        return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Static form for callers that have only a Context and not this activity.
     */
    public static boolean internetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) return false;
        return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Level "1" shows a cancelable dialog with a "later" button. Level "2" shows a dialog with no
     * "later" button that cannot be cancelled. "0" or any other value builds the dialog but never
     * shows it. The dialog is kept in forceUpdateDialog so that onDestroy can cancel it.
     */
    public void forceUpdate(String updateNumber) {

        forceUpdateDialog = new AlertDialog.Builder(this).create();
        forceUpdateDialog.setTitle("Update Available");
        forceUpdateDialog.setMessage("ចុច Update ដើម្បីទាញយកជំនាន់ថ្មី");
        // The two-argument setButton fills the positive slot. This button opens the store page for
        // this app's own package.
        forceUpdateDialog.setButton("អាប់ដេត - Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                intentToStore(getApplicationContext().getPackageName());
            }
        });
        // Level "2" gets no negative button, so the update button is the only way to close the
        // dialog.
        if (!updateNumber.equalsIgnoreCase("2")) {


            forceUpdateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ពេលក្រោយ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }


        if (updateNumber.equalsIgnoreCase("1")) {
            forceUpdateDialog.setCancelable(true);
            forceUpdateDialog.show();
        } else if (updateNumber.equalsIgnoreCase("2")) {
            forceUpdateDialog.setCancelable(false);
            forceUpdateDialog.show();
        } else if (updateNumber.equalsIgnoreCase("0")) {

        }


    }

    /**
     * Downloads the app list in the background and checks for a forced update in onPostExecute
     */
    private class LoadAppListTask extends AsyncTask<Void, Void, Void> {
        /**
         * The constructor always replaces this default. The value is compared as text with each
         * row's app_version_code.
         */
        private int versionNumber = 1;
        public LoadAppListTask(int versionCode) {
            this.versionNumber = versionCode;
        }


        /**
         * Runs off the UI thread and writes the activity's fields and list directly. All six keys
         * must exist in every row. A missing key throws, which stops the loop, and rows already
         * read stay in the list.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(JsonUtils.getJSONString("https://www.appmaker.example/moreapp.php"));

                JSONArray jsonArray = jsonObject.getJSONArray("ONLINE_MP3"); // string from json
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);

                    String appName = row.getString("app_name");  // name of app
                    // Spaces would break the image URL, so "my icon.png" becomes "my%20icon.png".
                    String appImg = row.getString("app_img").replaceAll(" ", "%20"); // converting gap to %20
                    String appPackage = row.getString("app_package");
                    String appForceUpdate = row.getString("app_force_update"); // app force update
                    String appVersionCode = row.getString("app_version_code"); // app version code
                    String appPrivacy = row.getString("app_privacy"); // app privacy policy


                    if (i == 0) {

                        // the first row carries the dialog settings rather than an app
                        specific = appName;
                        // The dialog title comes from row 0's app_privacy field. Row 0's
                        // app_package becomes the left button label.
                        dialogTitle = row.getString("app_privacy");
                        leftbutton = appPackage;
                        rightbutton = "Privacy Policy";
                        downloadButtonLink = appImg;

                    } else {


                        // Because installed apps are skipped, list positions do not match row
                        // numbers. If rows 1 and 2 are installed, list index 0 is row 3.
                        if (!KUtils.isAppInstalled(getApplicationContext(), appPackage)) {
                            list.add(new AppItem(appName, appImg, appPackage, appForceUpdate, appVersionCode, appPrivacy));
                        }

                        // The row for this app's own package decides the update level. If the
                        // package appears in several rows, the last one wins.
                        if (appPackage.contentEquals(getApplicationContext().getPackageName())) {

                            // Versions are compared as strings for inequality, not by size. With
                            // local version 12, the text "12" gives "0", while "11" or "13" lets
                            // the level apply.
                            if (appForceUpdate.equalsIgnoreCase("1") && !appVersionCode.equalsIgnoreCase("" + versionNumber)) {
                                updateForceNumber = "1";
                            } else if (appForceUpdate.equalsIgnoreCase("2") && !appVersionCode.equalsIgnoreCase("" + versionNumber)) {
                                updateForceNumber = "2";
                            } else {
                                updateForceNumber = "0";
                            }


                        }

                    }


                }

            } catch (JSONException e) {
                // Both catches only print the trace. The task still reaches onPostExecute with
                // whatever fields and list entries were set before the failure.
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the UI thread, where showing a dialog is allowed. It runs even when
            // doInBackground failed, and then uses whatever updateForceNumber holds. A screen
            // that was left while the fetch ran gets no dialog.
            if (!isDestroyed()) forceUpdate(updateForceNumber);
        }
    }


    /**
     * super is not called, so back never closes the activity directly. It shows the dialog, whose
     * left button calls finish(). Offline, LoadMoreApp2018 calls finish() itself.
     */
    @Override
    public void onBackPressed() {
        showMoreApp2018();
    }

    /**
     * Builds the four-item dialog without showing it. It inflates a new view and picks new apps on
     * every call, replacing the previous dialog. Offline, it calls finish() and leaves dialog as
     * it was.
     */
    public void LoadMoreApp2018() {

        if (internetAvailable()) {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = li.inflate(R.layout.moreapp2018, null);
            // The Khmer font is loaded from assets again on every build and applied to the four
            // names.
            Khmer = Typeface.createFromAsset(getAssets(), "khmer.ttf");
            SmartImageView iv1 = v.findViewById(R.id.iv1);
            SmartImageView iv2 = v.findViewById(R.id.iv2);
            SmartImageView iv3 = v.findViewById(R.id.iv3);
            SmartImageView iv4 = v.findViewById(R.id.iv4);
            SmartImageView ivDownload1 = v.findViewById(R.id.ivDownload1);
            SmartImageView ivDownload2 = v.findViewById(R.id.ivDownload2);
            SmartImageView ivDownload3 = v.findViewById(R.id.ivDownload3);
            SmartImageView ivDownload4 = v.findViewById(R.id.ivDownload4);

            ivDownload1.setImageUrl(downloadButtonLink);
            ivDownload2.setImageUrl(downloadButtonLink);
            ivDownload3.setImageUrl(downloadButtonLink);
            ivDownload4.setImageUrl(downloadButtonLink);

            TextView tvName = v.findViewById(R.id.tvName);
            TextView tvName2 = v.findViewById(R.id.tvName2);
            TextView tvName3 = v.findViewById(R.id.tvName3);
            TextView tvName4 = v.findViewById(R.id.tvName4);
            tvName.setTypeface(Khmer);
            tvName2.setTypeface(Khmer);
            tvName3.setTypeface(Khmer);
            tvName4.setTypeface(Khmer);

            RelativeLayout itemOne = v.findViewById(R.id.itemOne);
            RelativeLayout itemTwo = v.findViewById(R.id.itemTwo);
            RelativeLayout itemThree = v.findViewById(R.id.itemThree);
            RelativeLayout itemFour = v.findViewById(R.id.itemFour);


                try {


                    // A first character that is not a digit throws NumberFormatException. The
                    // catch then logs it, and no item gets an image, a name or a new link.
                    int check = Integer.parseInt(specific.substring(0, 1));
                    if (check == 0) {


                        // pick four distinct random apps
                        ArrayList<Integer> listCount = new ArrayList<Integer>();
                        // Four picks need at least four list entries. With fewer, get(0) on an
                        // emptied list throws before any view is set, and link_selected keeps its
                        // earlier values.
                        for (int a = 0; a < list.size(); a++) {
                            listCount.add(a);
                        }

                        // Removing each picked index keeps the four picks distinct. Shuffling
                        // again before each pick does not change that.
                        Collections.shuffle(listCount);
                        int selectOne1 = listCount.get(0);
                        listCount.remove(0);


                        Collections.shuffle(listCount);
                        int selectOne2 = listCount.get(0);
                        listCount.remove(0);


                        Collections.shuffle(listCount);
                        int selectOne3 = listCount.get(0);
                        listCount.remove(0);


                        Collections.shuffle(listCount);
                        int selectOne4 = listCount.get(0);
                        listCount.remove(0);

                        iv1.setImageUrl(list.get(selectOne1).appimg);
                        iv2.setImageUrl(list.get(selectOne2).appimg);
                        iv3.setImageUrl(list.get(selectOne3).appimg);
                        iv4.setImageUrl(list.get(selectOne4).appimg);

                        tvName.setText(list.get(selectOne1).apptitle);
                        tvName2.setText(list.get(selectOne2).apptitle);
                        tvName3.setText(list.get(selectOne3).apptitle);
                        tvName4.setText(list.get(selectOne4).apptitle);

                        link_selected[0] = list.get(selectOne1).applink;
                        link_selected[1] = list.get(selectOne2).applink;
                        link_selected[2] = list.get(selectOne3).applink;
                        link_selected[3] = list.get(selectOne4).applink;
                    } else {

                        // "first#second" fixes the first two apps, the other two are random
                        int selectImageAttr1 = Integer.parseInt(specific.substring(0, specific.indexOf("#")));
                        int selectImageAttr2 = Integer.parseInt(specific.substring(specific.indexOf("#") + 1, specific.length()));

                        ArrayList<Integer> listCount = new ArrayList<Integer>();
                        for (int a = 0; a < list.size(); a++) {
                            // The fixed indices are left out, so the two random picks never repeat
                            // them. This needs at least two other entries, for example a list of
                            // four or more when both fixed indices are in range.
                            if (!(a == selectImageAttr1) && !(a == selectImageAttr2)) {
                                listCount.add(a);
                            }
                        }


                        Collections.shuffle(listCount);
                        int selectOne1 = listCount.get(0);
                        listCount.remove(0);


                        Collections.shuffle(listCount);
                        int selectOne2 = listCount.get(0);
                        listCount.remove(0);

                        System.out.println("image: " + list.get(selectImageAttr1).appimg);
                        iv1.setImageUrl(list.get(selectImageAttr1).appimg);
                        iv2.setImageUrl(list.get(selectImageAttr2).appimg);
                        iv3.setImageUrl(list.get(selectOne1).appimg);
                        iv4.setImageUrl(list.get(selectOne2).appimg);

                        tvName.setText(list.get(selectImageAttr1).apptitle);
                        tvName2.setText(list.get(selectImageAttr2).apptitle);
                        tvName3.setText(list.get(selectOne1).apptitle);
                        tvName4.setText(list.get(selectOne2).apptitle);

                        link_selected[0] = list.get(selectImageAttr1).applink;
                        link_selected[1] = list.get(selectImageAttr2).applink;
                        link_selected[2] = list.get(selectOne1).applink;
                        link_selected[3] = list.get(selectOne2).applink;
                    }
                } catch (Exception ex) {
                    log(ex.toString());
                }



            // Each listener reads link_selected when clicked, so it opens whatever package the
            // array holds at that moment.
            itemOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[0]);
                }
            });

            itemTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[1]);
                }
            });

            itemThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[2]);
                }
            });

            itemFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[3]);
                }
            });



            // The negative button, labelled rightbutton, opens privacypolicy_url. The two-argument
            // setButton puts leftbutton in the positive slot, and that button finishes the
            // activity.
            dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(dialogTitle);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, rightbutton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // If no app can open the URL, the exception is printed and the dialog
                        // simply closes.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacypolicy_url)));
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }

                }
            });

            dialog.setButton(leftbutton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setView(v);

        } else {
            finish();
        }


    }

    /**
     * Shows the dialog only if one has been built. With no network and no earlier build, the only
     * effect is the finish() call.
     */
    public void showMoreApp2018() {
        LoadMoreApp2018();
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Two-item form of the dialog. It uses the bundled download icon instead of the fetched link,
     * draws with Random instead of shuffling, and shows the dialog at once.
     */
    public void showMoreApp() {

        if (internetAvailable()) {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = li.inflate(R.layout.moreapp, null);
            Khmer = Typeface.createFromAsset(getAssets(), "khmer.ttf");
            SmartImageView iv1 = v.findViewById(R.id.iv1);
            SmartImageView iv2 = v.findViewById(R.id.iv2);
            SmartImageView ivDownload1 = v.findViewById(R.id.ivDownload1);
            SmartImageView ivDownload2 = v.findViewById(R.id.ivDownload2);
            TextView tvName = v.findViewById(R.id.tvName);
            TextView tvName2 = v.findViewById(R.id.tvName2);

            tvName.setTypeface(Khmer);
            tvName2.setTypeface(Khmer);

            ivDownload1.setImageResource(R.drawable.iv_down);
            ivDownload2.setImageResource(R.drawable.iv_down);

            RelativeLayout itemOne = v.findViewById(R.id.itemOne);
            RelativeLayout itemTwo = v.findViewById(R.id.itemTwo);

            Random random = new Random();


            try {


                // An empty list makes nextInt(0) throw IllegalArgumentException, which the catch
                // below logs.
                int check = Integer.parseInt(specific.substring(0, 1));
                if (check == 0) {

                    // Two random picks. The second is redrawn until it differs from the first,
                    // unless the list holds a single app.
                    int selectOne1 = random.nextInt(list.size());
                    int selectOne2 = random.nextInt(list.size());

                    while (selectOne2 == selectOne1 && list.size() > 1) {

                        selectOne2 = random.nextInt(list.size());

                        if (selectOne2 != selectOne1) {
                            break;
                        }

                    }

                    iv1.setImageUrl(list.get(selectOne1).appimg);
                    iv2.setImageUrl(list.get(selectOne2).appimg);

                    tvName.setText(list.get(selectOne1).apptitle);
                    tvName2.setText(list.get(selectOne2).apptitle);

                    link_selected[0] = list.get(selectOne1).applink;
                    link_selected[1] = list.get(selectOne2).applink;
                } else {

                    // Both items come from the fixed indices, with no random part. An index
                    // outside the list throws and is logged.
                    int selectImageAttr1 = Integer.parseInt(specific.substring(0, specific.indexOf("#")));
                    int selectImageAttr2 = Integer.parseInt(specific.substring(specific.indexOf("#") + 1, specific.length()));


                    iv1.setImageUrl(list.get(selectImageAttr1).appimg);
                    iv2.setImageUrl(list.get(selectImageAttr2).appimg);

                    tvName.setText(list.get(selectImageAttr1).apptitle);
                    tvName2.setText(list.get(selectImageAttr2).apptitle);

                    link_selected[0] = list.get(selectImageAttr1).applink;
                    link_selected[1] = list.get(selectImageAttr2).applink;
                }
            } catch (Exception ex) {
                log(ex.toString());
            }


            itemOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[0]);
                }
            });

            itemTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[1]);
                }
            });


            dialog = new AlertDialog.Builder(this)
                    .create();
            dialog.setTitle(dialogTitle);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, rightbutton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        System.out.println("privacy policy: " + privacypolicy_url);

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacypolicy_url)));
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }

                }
            });

            // Here the positive slot is named explicitly. It gets the same finish() action as in
            // the 2018 dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, leftbutton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setView(v);
            dialog.show();

        } else {
            finish();
        }


    }


    /**
     * Logs at error level, tagged with the class's simple name.
     */
    public void log(String message) {
        Log.e(TalnoTiaMainV2018Version2.class.getSimpleName(), message);
    }

    /**
     * Tries the market: scheme first. When no app handles it, startActivity throws and the https
     * store page is opened instead. An exception from that second call is not caught here and
     * reaches the caller.
     */
    public void intentToStore(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {


        }

    }

}
