/*
 * Tests the native text field the engine opens over the game. Each test sets the display's real
 * height above the window's visible bottom to fake a soft keyboard, opens the input, and reads the
 * JSON sent to NativeInputManager.OnEvent from the Unity log. In the messages seen, code 2 is a
 * text change, 0 is a send, and 1 is the height the input takes, where 0 means closed. engine must
 * be called after each action because it forces the layout pass that lets the input notice the
 * keyboard, and because it clears the log.
 */
package com.drabenex.nativeInput.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drabenex.crackme.UnityPlayerProxyActivity;
import com.drabenex.nativeInput.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityNativeInputTest {
    /**
     * engine strips this prefix and the last character, leaving only the JSON passed to the
     * engine.
     */
    private static final String TO_ENGINE = "UnitySendMessage NativeInputManager.OnEvent(";

    private Activity activity;
    private int windowBottom;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible bottom with no keyboard; each keyboard height is added to it.
        windowBottom = frame.bottom;
    }

    /** What the engine received since the last call, after a layout pass like the keyboard's. */
    private List<String> engine() {
        // A layout request plus an idle stands in for the pass a real keyboard causes, which is
        // when the input measures the gap.
        activity.findViewById(android.R.id.content).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(TO_ENGINE)) {
                messages.add(item.msg.substring(TO_ENGINE.length(), item.msg.length() - 1));
            }
        }
        ShadowLog.clear();
        return messages;
    }

    private UnityNativeInput inputWithKeyboard(int keyboardHeight) {
        // With a bottom of 800 and a keyboard of 500, the real height is 1300 and the 500 px gap
        // reads as the keyboard.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(windowBottom + keyboardHeight);
        return new UnityNativeInput();
    }

    @Test
    public void typeAndSendAboveTheKeyboard() {
        UnityNativeInput input = inputWithKeyboard(500);
        View container = activity.findViewById(R.id.nativeInputContainer);
        EditText field = activity.findViewById(R.id.textArea);

        input.open("hello");
        assertEquals("hello", field.getText().toString());
        List<String> received = engine();
        int fieldHeight = field.getMeasuredHeight();
        // The text comes first, then the height, which is keyboard plus field: 500 + fieldHeight.
        // The field sits just above the window bottom.
        assertEquals(Arrays.asList("{\"code\":2,\"data\":\"hello\"}", "{\"code\":1,\"data\":" + (500 + fieldHeight) + "}"), received);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(windowBottom - fieldHeight, field.getY(), 0);

        field.append("!");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", field.getText().toString());
        // Sending reports the text as a change, then as a send, and then the emptied field reports
        // an empty change.
        assertEquals(Arrays.asList("{\"code\":2,\"data\":\"hello!\"}", "{\"code\":0,\"data\":\"hello!\"}", "{\"code\":2,\"data\":\"\"}"), engine());

        input.close();
        assertEquals(Arrays.asList("{\"code\":1,\"data\":0}"), engine());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void backOrATouchOutsideCloses() {
        UnityNativeInput input = inputWithKeyboard(500);
        View container = activity.findViewById(R.id.nativeInputContainer);

        input.open("");
        engine();
        // Both the down and the up event are dispatched before the IME sees them, and the pair
        // closes the input.
        container.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        container.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("{\"code\":1,\"data\":0}"), engine());

        input.open("");
        engine();
        long now = SystemClock.uptimeMillis();
        // A touch at (1, 1) lands on the container outside the field and closes it.
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Arrays.asList("{\"code\":1,\"data\":0}"), engine());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void closingAnInputThatNeverShowedSendsNothing() {
        // open was never called, so close has nothing to report.
        new UnityNativeInput().close();
        assertEquals(new ArrayList<String>(), engine());
    }

    @Test
    public void aNewlineIsLeftOutOfTheReportedText() {
        UnityNativeInput input = inputWithKeyboard(500);
        input.open("one\ntwo");
        // The newline is left out of the reported text.
        assertEquals("{\"code\":2,\"data\":\"onetwo\"}", engine().get(0));
    }

    @Test
    public void aKeyboardOf300PixelsOrLessIsNotTakenAsOpen() {
        // A 300 px gap is not taken as a keyboard, so only the text is reported and the container
        // stays hidden.
        UnityNativeInput input = inputWithKeyboard(300);
        input.open("hi");
        assertEquals(Arrays.asList("{\"code\":2,\"data\":\"hi\"}"), engine());
        assertEquals(View.GONE, activity.findViewById(R.id.nativeInputContainer).getVisibility());
    }

    @Test
    public void aKeyboardDismissedAboveANavigationBarCloses() {
        // A 100 px gap, like a navigation bar, is not taken as a keyboard, so open reports only
        // the text.
        UnityNativeInput input = inputWithKeyboard(100);
        View container = activity.findViewById(R.id.nativeInputContainer);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        input.open("");
        assertEquals(Arrays.asList("{\"code\":2,\"data\":\"\"}"), engine());
        // Lowering the display height 400 below the window bottom counts as the keyboard opening
        // and gives one height message.
        display.setHeight(windowBottom - 400);
        assertEquals(1, engine().size());
        assertEquals(View.VISIBLE, container.getVisibility());

        // Putting the display height back at the window bottom, with the 100 px bar still there,
        // counts as the keyboard closing.
        display.setHeight(windowBottom);
        assertEquals(Arrays.asList("{\"code\":1,\"data\":0}"), engine());
        assertEquals(View.GONE, container.getVisibility());
    }
}
