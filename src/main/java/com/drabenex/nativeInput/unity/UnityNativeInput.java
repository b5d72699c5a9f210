/*
 * Connects a NativeInput instance to Unity. open and close are passed straight through. Each event
 * from the NativeInput callback is packed into a JSON object with "code" and an optional "data"
 * field, then sent as a string to the OnEvent method of the NativeInputManager Unity object.
 */
package com.drabenex.nativeInput.unity;

import android.util.Log;

import com.drabenex.nativeInput.InputAction;
import com.drabenex.nativeInput.NativeInput;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityNativeInput implements InputAction {
    private NativeInput nativeInput;
    private JSONObject data;

    public UnityNativeInput() {
        data = new JSONObject();
        nativeInput = new NativeInput(UnityPlayer.currentActivity, new NativeInput.OnEvent() {
            @Override
            public void onEvent(int code, Object info) {
                try {
                    // One JSONObject is reused for every event, so both keys are cleared first.
                    // Otherwise a previous event's data would stay in one whose info is null.
                    data.remove("code");
                    data.remove("data");
                    data.put("code", code);

                    if(info != null)
                        data.put("data", info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("UnityNativeInput", "SendData code=" + code + " info=" + info);

                UnityPlayer.UnitySendMessage("NativeInputManager", "OnEvent", data.toString());
            }
        });
    }

    @Override
    public void open(String text) {
        nativeInput.open(text);
    }

    @Override
    public void close() {
        nativeInput.close();
    }
}
