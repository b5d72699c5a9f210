package com.drabenex.crackme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * UnityPlayerActivity that forwards its lifecycle callbacks to the static methods of every class
 * registered in the application meta-data with the value "UnityPlayerActivityProxy".
 */
public class UnityPlayerProxyActivity extends UnityPlayerActivity {
    private static final String TAG = "Unity";

    private Activity _context;
    /**
     * Filled once in onCreate. Callbacks reach proxies in the bundle's key iteration order.
     */
    private List<Class<?>> _proxyClasses = new ArrayList<>();

    /**
     * Called when the activity is created for the first time.
     * 
     * @param savedInstanceState
     *            the Activity's previous state (if present).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;

        // Resizes the window when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The loop body runs exactly once.
        do {
            try {
                // Without GET_META_DATA, metaData is not populated.
                ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                // If the app declares no meta-data, metaData is null. The resulting
                // NullPointerException is caught below and leaves no proxies registered.
                for (String classname : aBundle.keySet()) {
                    // Per-key try, so one failing entry does not stop the scan of the rest.
                    try {
                        Object property = aBundle.get(classname);

                        // Only consider meta-data with a value of "UnityPlayerActivityProxy"
                        if (property instanceof String) {
                            String compareValue = (String) property;
                            // The match is case-insensitive. The key, not the value, is the class
                            // name.
                            if (compareValue.equalsIgnoreCase("UnityPlayerActivityProxy")) {
                                try {
                                    // The key must be a fully qualified class name.
                                    Class<?> classDefinition = Class.forName(classname);

                                    _proxyClasses.add(classDefinition);

                                    Log.i(TAG, "found Activity proxy class: " + classDefinition);

                                } catch (ClassNotFoundException e) {
                                    Log.e(TAG, "no proxy class found for " + classname);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
        } while (false);

        // Proxy the onCreate method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                // getMethod finds only public methods, and invoke with a null target requires a
                // static one. A proxy without this method throws, the throw is swallowed, and the
                // proxy is skipped.
                Method method = classDefinition.getMethod("onCreate", Bundle.class);
                method.invoke(null, savedInstanceState);
            } catch (Exception e) {

            }
        }

        // Hands the launch intent to proxies through onNewIntent, after their onCreate has run.
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Proxy the onResume method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onResume");
                method.invoke(null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * This method will be called, when a new Intent arrived at running Application
     *
     * @param intent - An Intent object which has been received by the application.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Later getIntent calls then return this intent rather than the launch one.
        setIntent(intent);

        // Proxy the onNewIntent method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onNewIntent", Intent.class);
                method.invoke(null, intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * This method will be called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data from it.
     * 
     * @param requestCode
     *            - An int with the value you passed to startActivityForResult().
     * @param resultCode
     *            - An int with the value ActivityResult.RESULT_OK to indicate success, RESULT_CANCELED for failure, or
     *            RESULT_FIRST_USER (or higher) to allow for Activity specific values.
     * @param data
     *            - Any data returned to you by this Activity. This value is null if your only getting the result code
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super runs first, then each proxy. A failing proxy does not block the others.
        super.onActivityResult(requestCode, resultCode, data);

        // Forward onActivityResult call to proxy
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onActivityResult", int.class, int.class, Intent.class);
                method
                        .invoke(null, requestCode, resultCode, data);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode=" + requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward onRequestPermissionsResult code to proxy
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                // Arrays are passed as-is, so a proxy sees the same instances.
                method.invoke(null, requestCode, permissions, grantResults);

                // Logged only when the invoke returns without throwing.
                Log.i(TAG, "onRequestPermissionsResult successful " + method);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Called when the activity becomes visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Proxy the onStart method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onStart");
                method.invoke(null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Proxy the onStop method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onStop");
                method.invoke(null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Proxies run after super, so their onDestroy sees an already-destroyed activity.
        super.onDestroy();

        // Proxy the onDestroy method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onDestroy");
                method.invoke(null);

            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Proxy the onRestart method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onRestart");
                method.invoke(null);

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Proxy the onPause method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onPause");
                method.invoke(null);

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Super runs before the proxies, so proxies cannot prevent the base back handling.
        super.onBackPressed();

        // Proxy the onBackPressed method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onBackPressed");
                method.invoke(null);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Called to save the activity's state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Proxies receive the bundle after super has written to it, and can add their own keys.
        super.onSaveInstanceState(savedInstanceState);

        // Proxy the onSaveInstanceState method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onSaveInstanceState", Bundle.class);
                method.invoke(null, savedInstanceState);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Called when the activity gets restored state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Proxies read state after super has restored the activity's own.
        super.onRestoreInstanceState(savedInstanceState);

        // Proxy the onRestoreInstanceState method
        for (Class<?> classDefinition : _proxyClasses) {
            try {
                Method method = classDefinition.getMethod("onRestoreInstanceState", Bundle.class);
                method.invoke(null, savedInstanceState);

            } catch (Exception e) {

            }
        }
    }

    /**
     * This method will be called when the device configuration changes, e.g. from portrait to landscape mode (or
     * vice-versa)
     * 
     * @param newConfig
     *            - Configuration object, containing the new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward onConfigurationChanged call to proxy
        for (Class<?> classDefinition : _proxyClasses) {
            try {

                Method method = classDefinition.getMethod("onConfigurationChanged", Configuration.class);
                method.invoke(null, newConfig);

            } catch (Exception e) {

            }
        }
    }
}
