/*
 * Application subclass that keeps a static reference to itself for app-wide context access. On
 * start it sets up the Umeng share API and the DpAndPx helper. In DEBUG builds it also reads rows
 * from a content provider and may redirect every server URL in Urls.
 */
package com.tallenia.seventeenlove.application;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tallenia.seventeenlove.utils.DpAndPx;
import com.umeng.socialize.UMShareAPI;

public class MyApplicaion extends Application {
    private static MyApplicaion instance;

    /**
     * The instance is set here, before onCreate runs, so getInstance and getContext work from the
     * moment the framework creates the Application.
     */
    public MyApplicaion() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UMShareAPI.get(this);
        new DpAndPx(this);
        if (AppEnvHelper.currentEnv() == AppEnvEnum.DEBUG) {
            // Runs before any request can read Urls, so an override found here applies to every
            // later URL lookup.
            changeServerHostFromProvider();
        }
    }

    private void changeServerHostFromProvider() {
        Uri uri = Uri.parse("content://com.example.contentprovider.myprovider/wmc");
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        // A null cursor, as when no provider answers the URI, leaves the default URLs untouched.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String serverUrl = cursor
                        .getString(cursor.getColumnIndex("url"));
                int selected = cursor
                        .getInt(cursor.getColumnIndex("selected"));
                // The first row with selected equal to 1 and a non-empty url wins, and the break
                // skips any later rows. That one url replaces all four bases, API and H5 alike.
                if (selected == 1 && !TextUtils.isEmpty(serverUrl)) {
                    Urls.BASE_URL_TEST = serverUrl;
                    Urls.BASE_URL_ONLINE = serverUrl;
                    Urls.H5_URL_TEST = serverUrl;
                    Urls.H5_URL_ONLINE = serverUrl;
                    break;
                }
            }
            cursor.close();
        }
    }

    public static MyApplicaion getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
