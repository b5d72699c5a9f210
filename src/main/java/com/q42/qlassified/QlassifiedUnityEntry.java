package com.q42.qlassified;

import android.content.Context;
import android.util.Log;

import com.q42.qlassified.Storage.QlassifiedSharedPreferencesService;

public class QlassifiedUnityEntry {

   /**
     * constructor.
     * starts the storage service and sets a shared preferences backed storage
     *
     */
    public QlassifiedUnityEntry(Context context) {
        Log.d("SECURE_STORAGE", "initializing...");

        Qlassified.Service.start(context);
        Qlassified.Service.setStorageService(new QlassifiedSharedPreferencesService(context, "AndroidKeyStore"));
    }


    /**
     * Gets a value from the current storage
     *
     * @param key - the identifier for the value
     */
    public String get(String key) {
        Log.d("SECURE_STORAGE", "getting...");

        return Qlassified.Service.getString(key);
    }


    /**
     * Sets a value in the secure storage
     */
    public boolean set(String key, String value) {

        Log.d("SECURE_STORAGE", "setting...");

        return Qlassified.Service.put(key, value);
    }

    /**
     * Sets an empty value in the secure storage
     */
    public void delete(String key){
        Qlassified.Service.put(key, "");
    }
}
