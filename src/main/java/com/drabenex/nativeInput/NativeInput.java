/*
 * Overlays an Android text field just above the soft keyboard and reports to a host only through
 * OnEvent. open, on the UI thread, fills the field, shows the keyboard and adds a global layout
 * listener. Each layout pass then runs detectOpenKeyboard, which derives the keyboard height from
 * the visible frame, places the field above the keyboard and reports a height. Sends, text edits
 * and height changes go out as codes 0, 2 and 1. close hides the keyboard and field, reports
 * height 0 and removes the listener; a back press or a touch on the container also calls it.
 */
package com.drabenex.nativeInput;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class NativeInput implements InputAction, NativeInputLayout.OnBackPressedListener {

    /**
     * Lets inflate take its layout params from rootView without adding the view; addContentView
     * adds it afterwards.
     */
    private static final boolean DONT_ATTACH_TO_ROOT = false;

    private static final String TAG = "NativeInput";
    private static final boolean LOG_ENABLED = true;

    /**
     * Pixel height above which the keyboard counts as open. Positive heights at or below this, such
     * as a navigation bar, close the input only while it shows.
     */
    private static final int KEYBOARD_MIN_SIZE = 300;

    private Activity activity;
    private InputMethodManager inputMethodManager;
    private EditText editText;

    private NativeInputLayout editTextContainer;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Display height in pixels; the keyboard height is this value minus the bottom of the visible
     * frame.
     */
    private int screenHeight;
    private ViewGroup rootView = null;
    /**
     * Last keyboard height acted on; passes with an unchanged height are ignored, and close resets
     * this to 0 so the next open is evaluated fresh.
     */
    private int lastEvalKeypadHeight = 0;
    private NativeInput.OnEvent onEvent;

    public static final int ACTION_SEND_CODE = 0;
    public static final int KEYBOARD_HEIGHT_CODE = 1;
    public static final int TEXT_CHANGED_CODE = 2;

    public NativeInput(Activity activity, NativeInput.OnEvent onEvent) {
        this.activity = activity;
        this.onEvent = onEvent;
        rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // View lookup and inflation must run on the UI thread, so this constructor can be called
        // from another thread.
        activity.runOnUiThread(() -> configureNativeInput());
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int calculateScreenHeightForLollipop() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    private void calculateScreenHeight() {
        // getRealSize includes system bars, so a visible navigation bar shows up as a small
        // positive keyboard height.
        screenHeight = isVersionAtLeastLollipop() ? calculateScreenHeightForLollipop() : activity.getWindow().getDecorView().getHeight();
    }

    private boolean isVersionAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @SuppressLint("ClickableViewAccessibility")
    final void configureNativeInput() {
        // Reuses a container already present in the content view, so a second NativeInput on the
        // same activity adds no second overlay or touch listener.
        editTextContainer = (NativeInputLayout) rootView.findViewById(R.id.nativeInputContainer);

        if (screenHeight <= 0) {
            calculateScreenHeight();
        }

        if (editTextContainer == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            editTextContainer = (NativeInputLayout) layoutInflater.inflate(R.layout.input, rootView, DONT_ATTACH_TO_ROOT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            activity.addContentView(editTextContainer, params);

            // The container fills the screen, so a touch down anywhere outside the field closes
            // the input.
            editTextContainer.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    close();
                }
                return view.performClick();
            });
        }

        editText = (EditText) editTextContainer.findViewById(R.id.textArea);
        editTextContainer.setOnBackPressedListener(this);

        initEditText();
    }

    private void listenWhenKeyboardOpens() {
        stopListeningWhenKeyboardOpens();
        // The listener posts detectOpenKeyboard to the UI thread instead of running it inline.
        onGlobalLayoutListener = () -> activity.runOnUiThread(this::detectOpenKeyboard);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void stopListeningWhenKeyboardOpens() {
        if (onGlobalLayoutListener != null) {
            // Removed on close and before a new one is added, so layout passes while closed don't
            // reach detectOpenKeyboard.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = null;
        }
    }

    final void detectOpenKeyboard() {
        Rect rectangle = new Rect();

        rootView.getWindowVisibleDisplayFrame(rectangle);
        // For example, with screenHeight 2000 and a visible bottom of 1200, keypadHeight is 800,
        // which is above 300. The field is then placed at 1200 minus its height, and the host is
        // sent 800 plus that height. With the keyboard gone and a 100-pixel navigation bar,
        // keypadHeight is 100, and the input closes only if the field is visible.
        final int keypadHeight = screenHeight - rectangle.bottom;
        log("Keyboard Height - " + keypadHeight);
        if (lastEvalKeypadHeight != keypadHeight) {
            lastEvalKeypadHeight = keypadHeight;
            if (keypadHeight > KEYBOARD_MIN_SIZE) {
                // measure(0, 0) uses unspecified specs, which gives the field's natural height
                // before it has been laid out.
                editText.measure(0, 0);
                int top = rectangle.bottom - editText.getMeasuredHeight();
                showEditText(top);
                notifyKeyboardHeightChange(keypadHeight + editText.getMeasuredHeight());
            } else if (keypadHeight <= 0 || isNativeInputVisible()) {
                close();
            }
        }
    }

    private void initEditText() {
        hideEditText();
        // A send delivers the text and then empties the field; emptying it also fires a
        // text-changed event with an empty string.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                notifyActionSend(v.getText().toString());
                v.setText("");
                handled = true;
            }
            return handled;
        });
        editText.addTextChangedListener(createTextWatcher());

        editText.setFocusableInTouchMode(true);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Newlines are removed only from what the host receives; the field itself keeps
                // them.
                String text = s.toString().replace("\n", "");
                notifyInputTextChange(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void hideEditText() {
        editTextContainer.setVisibility(View.GONE);
    }

    private void showEditText(final int top) {
        log("ShowEditText y = " + top);
        editTextContainer.setVisibility(View.VISIBLE);
        editText.setY(top);
        setTextFocus();
    }

    @Override
    public void open(String text) {
        activity.runOnUiThread(() -> {
            log("open=" + text);
            // The listener is added before the keyboard is requested, so the layout pass the
            // keyboard causes is observed.
            listenWhenKeyboardOpens();
            configureEditText(text);
            openKeyboard();
            setTextFocus();
        });
    }

    private void openKeyboard() {
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    private void configureEditText(String text) {
        editText.setText(text);
        // Places the cursor after the text; text must not be null here.
        editText.setSelection(text.length());
        editText.requestFocus();
    }

    private void setTextFocus() {
        // The 300 ms delay lets the field become visible before it is raised above other content
        // views and focused again.
        editText.postDelayed(() -> {
            log("editText requestFocus");
            editTextContainer.bringToFront();
            editText.bringToFront();
            editText.requestFocus();
        }, 300);
    }

    @Override
    public void close() {
        activity.runOnUiThread(() -> {
            // Height 0 is reported only if the field was visible, so a second close sends nothing.
            // Resetting lastEvalKeypadHeight lets a reopen with the same keyboard height be acted
            // on.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (isNativeInputVisible()) {
                hideEditText();
                notifyKeyboardHeightChange(0);
            }
            stopListeningWhenKeyboardOpens();
            lastEvalKeypadHeight = 0;
        });
    }

    private boolean isNativeInputVisible() {
        return editTextContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * NativeInputLayout calls this when back is released while the field's container has key
     * focus.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    private void notifyKeyboardHeightChange(final int keypadHeight) {
        log("keypadHeight=" + keypadHeight);
        sendData(KEYBOARD_HEIGHT_CODE, keypadHeight);
    }

    private void notifyInputTextChange(final String text) {
        sendData(TEXT_CHANGED_CODE, text);
    }

    private void notifyActionSend(final String text) {
        sendData(ACTION_SEND_CODE, text);
    }

    /**
     * onEvent must not be null. data is an Integer for KEYBOARD_HEIGHT_CODE and a String for the
     * two text codes.
     */
    private void sendData(int code, Object data) {
        onEvent.onEvent(code, data);
    }


    private void log(String text) {
        if (LOG_ENABLED) {
            Log.i(TAG, text);
        }
    }

    public interface OnEvent {
        void onEvent(int code, Object data);
    }

}
