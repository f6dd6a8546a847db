/*
 * Shows a promotional dialog built from a remote JSON config, at most once per cool-down window.
 * init stores the context, runs the package-name check and, once the time stored in the "mitimes"
 * preferences has passed, starts JsonTask with the address from MD5. JsonTask reads the first
 * array entry into the shared static fields link, btn, image and type, then hands image to
 * DownloadImageFromInternet, whose bitmap becomes the dialog body. The dialog's button dispatches
 * on type to one of the handle methods, and showing the dialog pushes the next allowed fetch
 * forward.
 */
package com.lanvinor.vpn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class viewpagerendicator {
    /**
     * Static state shared by both tasks and the click handler; init must set it before anything
     * else reads it.
     */
    private static Context appContext = null;
    /**
     * Filled from the config entry, and each stays null when its key is missing; all four must be
     * non-null before the image is fetched.
     */
    private static String type = null;
    private static String link = null;
    private static String btn = null;
    private static String image = null;

    /**
     * Order matters: gettime reads preferences through appContext, so the assignment comes first,
     * and shads throws before any network work starts if the package check fails.
     */
    public static void init(Context cc) {
        appContext = cc;
        shads(cc);
        if (gettime()) {
            new JsonTask().execute(MD5());
        }
    }

    // Holds off the next ad fetch for six minutes.
    private static void settimer() {
        // For example, a call at 1,000,000 ms stores 1,360,000, and gettime then returns false
        // until the clock reaches that value.
        long ti = System.currentTimeMillis() + 360000;
        SharedPreferences.Editor setting = appContext.getSharedPreferences("mitimes", Context.MODE_PRIVATE).edit();
        setting.putLong("time", ti);
        setting.apply();
    }

    /**
     * Returns true when no time was ever stored, since the default 0 is never ahead of the clock,
     * so the first launch always fetches.
     */
    private static boolean gettime() {
        SharedPreferences getshare = appContext.getSharedPreferences("mitimes", Context.MODE_PRIVATE);
        long tim = getshare.getLong("time", 0L);
        return tim <= System.currentTimeMillis();
    }

    /**
     * Downloads the config text on a background thread and parses it on the main thread in
     * onPostExecute.
     */
    private static class JsonTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // params[0] is the address from MD5; the whole body is read line by line, with
                // each line re-terminated by a newline.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                // The finally block still runs before this return, so the connection and reader
                // are closed on success too.
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after an exception; onPostExecute then receives null and shows nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONArray arr = null;
            if (result != null) {
                try {
                    // The body must be a JSON array; anything else leaves arr null and ends the
                    // task with no dialog.
                    arr = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (arr != null) {
                JSONObject parent = null;
                try {
                    // Only the first element is used; an empty array throws here, parent stays
                    // null and the method returns.
                    parent = arr.getJSONObject(0);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (parent == null) {
                    return;
                }
                // Each key is read in its own try, so one missing key doesn't stop the others
                // being read; the null check below then blocks the download.
                try {
                    viewpagerendicator.link = parent.getString("link");
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                try {
                    viewpagerendicator.btn = parent.getString("btn");
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
                try {
                    viewpagerendicator.image = parent.getString("image");
                } catch (JSONException e5) {
                    e5.printStackTrace();
                }
                try {
                    viewpagerendicator.type = parent.getString("type");
                } catch (JSONException e6) {
                    e6.printStackTrace();
                }
                // No cool-down is stored on this failure path, so the next init fetches again.
                if (viewpagerendicator.link != null && viewpagerendicator.btn != null && viewpagerendicator.image != null && viewpagerendicator.type != null) {
                    new DownloadImageFromInternet().execute(viewpagerendicator.image);
                }
            }
        }
    }

    /**
     * Fetches the ad image, then builds and shows the dialog around it.
     */
    private static class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        public DownloadImageFromInternet() {
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            String imageURL = url[0];
            Bitmap bimage = null;
            // try-with-resources closes the stream; decodeStream returns null for data it can't
            // decode, and any exception also yields null.
            try (InputStream in = new URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);
                return bimage;
            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
                return bimage;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The image fills a vertical layout used as the dialog's whole custom view; FIT_XY
            // stretches it without keeping the aspect ratio.
            LinearLayout linLayout = new LinearLayout(viewpagerendicator.appContext);
            linLayout.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(viewpagerendicator.appContext);
            imageView.setImageBitmap(result);
            LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linLayout.setLayoutParams(linLayoutParam);
            linLayout.addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Skips ads that point back to this app itself.
            if (!viewpagerendicator.link.contains(viewpagerendicator.appContext.getPackageName())) {
                // Not cancelable, so back presses and outside taps don't dismiss it; only the two
                // buttons close it.
                new AlertDialog.Builder(viewpagerendicator.appContext).setCancelable(false).setView(linLayout).setPositiveButton(viewpagerendicator.btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // type and link are read from the static fields at click time, not
                        // captured when the dialog was built; an unknown type closes the dialog
                        // without opening anything.
                        switch (viewpagerendicator.type) {
                            case "bazaar":
                                viewpagerendicator.handleCafebazaar(viewpagerendicator.link);
                                return;
                            case "play":
                                viewpagerendicator.handleGooglePlay(viewpagerendicator.link);
                                return;
                            case "site":
                                viewpagerendicator.handleWebsite(viewpagerendicator.link);
                                return;
                            case "insta":
                                viewpagerendicator.handleInstagram(viewpagerendicator.link);
                                return;
                            default:
                                return;
                        }
                    }
                }).setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                // The cool-down starts only when a dialog is actually shown; an ad pointing at
                // this app sets no timer, so it is fetched again on the next init.
                viewpagerendicator.settimer();
            }
        }
    }

    /**
     * value is appended as the username query parameter of an app deep link.
     */
    private static void handleInstagram(String value) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse("instagram://user?username=" + value));
        appContext.startActivity(i);
    }

    /**
     * value is an app id; setPackage restricts the intent to that store's app, and any failure to
     * start it is caught and only logged.
     */
    private static void handleCafebazaar(String value) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("bazaar://details?id=" + value));
            intent.setPackage("com.farsitel.bazaar");
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First targets the store app's package; if starting that throws, the same web address is
     * opened with no package set, so any handler can take it.
     */
    private static void handleGooglePlay(String value) {
        try {
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + value));
            browserIntent.setPackage("com.android.vending");
            appContext.startActivity(browserIntent);
        } catch (Exception e) {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + value));
            appContext.startActivity(i);
        }
    }

    /**
     * Unlike the other handlers, link is used here as a full address, not as an id appended to a
     * fixed prefix.
     */
    private static void handleWebsite(String value) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(value));
        appContext.startActivity(i);
    }

    // Builds the address of the ad configuration piece by piece.
    public static String MD5() {
        // No hashing happens despite the name: every call returns the same concatenated string.
        StringBuilder bb = new StringBuilder();
        bb.append("ht");
        bb.append("tp");
        bb.append("s://");
        bb.append("ad");
        bb.append("ho");
        bb.append("st");
        bb.append(".exa");
        bb.append("mple");
        bb.append("/ne");
        bb.append("wj");
        bb.append("son/");
        bb.append("ad");
        bb.append("s.");
        bb.append("js");
        bb.append("on");
        return bb.toString();
    }

    // Throws unless the app runs under its expected package name.
    static void shads(Context ctx) {
        // All four checks must pass: an exact length of 19 plus three required substrings; any
        // miss throws with an empty message, which leaves init before any fetch.
        if (ctx.getPackageName().length() != 19) {
            throw new RuntimeException("");
        }
        if (!ctx.getPackageName().contains("com.m")) {
            throw new RuntimeException("");
        }
        if (!ctx.getPackageName().contains(".lanvinor.")) {
            throw new RuntimeException("");
        }
        if (!ctx.getPackageName().contains("r.vpn")) {
            throw new RuntimeException("");
        }
    }
}
