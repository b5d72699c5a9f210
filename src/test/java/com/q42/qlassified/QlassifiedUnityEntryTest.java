/*
 * Round-trips a value through QlassifiedUnityEntry, which keeps its data in the preferences file
 * named AndroidKeyStore. The tests check that a second instance reads the value back and that what
 * is stored differs from the plain value. They also check that delete leaves an empty string,
 * while a key never set, or stored text that does not decode, reads as null.
 */
package com.q42.qlassified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.drabenex.crackme.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QlassifiedUnityEntryTest {

    @Test
    public void setGetAndDeleteAValue() {
        Activity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        QlassifiedUnityEntry storage = new QlassifiedUnityEntry(activity);

        assertTrue(storage.set("token", "abc"));
        assertEquals("abc", storage.get("token"));
        assertEquals("abc", new QlassifiedUnityEntry(activity).get("token"));
        String stored = activity.getSharedPreferences("AndroidKeyStore", Context.MODE_PRIVATE).getString("token", null);
        assertNotEquals("abc", stored);
        // The stored form is pinned exactly after trimming whitespace, so any change to the
        // encoding fails here.
        assertEquals("YWJj", stored.trim());

        storage.delete("token");
        // After delete, get gives an empty string, unlike a key that was never set, which gives
        // null.
        assertEquals("", storage.get("token"));
        assertNull(storage.get("never-set"));
    }

    @Test
    public void aStoredValueThatIsNotBase64ReadsAsNull() {
        Activity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        QlassifiedUnityEntry storage = new QlassifiedUnityEntry(activity);
        SharedPreferences preferences = activity.getSharedPreferences("AndroidKeyStore", Context.MODE_PRIVATE);
        // commit writes synchronously, so the bad entry is in place before get runs.
        preferences.edit().putString("token", "not base64!").commit();

        assertNull(storage.get("token"));
    }
}
