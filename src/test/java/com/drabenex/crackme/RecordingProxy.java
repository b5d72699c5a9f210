/*
 * Records each lifecycle and input callback forwarded to it as a short token in one static list,
 * so a test can compare the whole order against an expected list. The list and the last intent are
 * static and shared by every activity instance, so a test must clear calls before building its
 * activity. onNewIntent also keeps the intent, letting a test read the extras that reached the
 * proxy.
 */
package com.drabenex.crackme;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** A proxy registered by the tests: records each callback the activity forwards to it. */
public class RecordingProxy {
    /**
     * Result tokens carry the request code, so a test can tell which result call reached the
     * proxy.
     */
    static final List<String> calls = new ArrayList<>();
    static Intent lastIntent;

    public static void onCreate(Bundle savedInstanceState) { calls.add("create"); }
    public static void onStart() { calls.add("start"); }
    public static void onResume() { calls.add("resume"); }
    public static void onPause() { calls.add("pause"); }
    public static void onStop() { calls.add("stop"); }
    public static void onRestart() { calls.add("restart"); }
    public static void onDestroy() { calls.add("destroy"); }
    public static void onNewIntent(Intent intent) { calls.add("newIntent"); lastIntent = intent; }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("activityResult " + requestCode); }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("permissionsResult " + requestCode); }
    public static void onBackPressed() { calls.add("back"); }
    public static void onSaveInstanceState(Bundle state) { calls.add("save"); }
    public static void onRestoreInstanceState(Bundle state) { calls.add("restore"); }
    public static void onConfigurationChanged(Configuration config) { calls.add("configuration"); }
}
