/*
 * Drives KA10Activity under Robolectric and checks that lifecycle, surface, touch, key,
 * orientation-sensor and text-input events reach the native entry points with the expected
 * arguments and in the expected order. The checks compare the call lines that NativeLog.calls
 * returns. Each test launches through DeviceLauncher after setUp has booted it and cleared
 * ShadowLog, which also empties NativeLog.calls; the last test relies on that.
 */
package pa.app.ka10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import host.DeviceLauncher;
import host.NativeLog;

import io.TextActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class KA10ActivityIoTest {
    @Before
    public void setUp() throws Exception {
        DeviceLauncher.boot(true);
        // Empties the recorded native calls, so each test's assertions see only its own calls.
        ShadowLog.clear();
    }

    @Test
    public void surfaceSizeAndLifecycleReachEngineInOrder() {
        ActivityController<KA10Activity> controller = DeviceLauncher.launch();
        KA10Activity activity = controller.get();
        SurfaceView view = surface(activity);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calls surfaceChanged on every registered callback, as the system would on a resize; the
        // engine-side callback stores 800 by 480 for the getters checked next.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
        }
        assertEquals(800, activity.getSurfaceWidth());
        assertEquals(480, activity.getSurfaceHeight());
        // Makes one full pause-to-resume round trip and then shuts down, so onRestartNative
        // appears once, between the two stop and start pairs.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // The first onSurfaceChangedNative carries the view's own laid-out size from launch. The
        // forced 800 by 480 change follows it, and every later line comes from the lifecycle chain
        // above.
        assertEquals("onCreateNative(KA10Activity, )\nonStartNative()\nonResumeNative()\n"
                + "onWindowFocusChangedNative(true)\nonSurfaceCreatedNative()\n"
                + "onSurfaceChangedNative(" + view.getWidth() + ", " + view.getHeight() + ")\n"
                + "onSurfaceChangedNative(800, 480)\nonPauseNative()\nonStopNative()\n"
                + "onRestartNative()\nonStartNative()\nonResumeNative()\n"
                + "onPauseNative()\nonStopNative()\nonDestroyNative()\n", NativeLog.calls());
    }

    @Test
    public void twoPointerTouchReachesEngine() {
        KA10Activity activity = DeviceLauncher.launch().get();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 3 and 4 differ from indexes 0 and 1, so the check below shows that ids,
            // not indexes, are passed.
            props[i].id = i + 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 100 * i;
            coords[i].y = 20 + 100 * i;
        }
        // ACTION_POINTER_DOWN is 5 and the pointer index is packed above
        // ACTION_POINTER_INDEX_SHIFT. getActionMasked therefore gives 5 and getActionIndex gives
        // 1, the first two arguments expected below.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(NativeLog.calls().contains("onTouchEventNative(5, 1, [3, 4], [10.0, 110.0], [20.0, 120.0])\n"));
    }

    @Test
    public void keyNotTakenByEngineGoesOnToActivity() {
        KA10Activity activity = DeviceLauncher.launch().get();
        SurfaceView view = surface(activity);
        int[] received = {0};
        view.setFocusable(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            received[0] = keyCode;
            return true;
        });
        // The engine is asked first: 0 is ACTION_DOWN and 82 is KEYCODE_MENU. The key still
        // reaches the view's listener, which consumes it, so dispatch returns true.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(NativeLog.calls().contains("onKeyEventNative(0, 82)\n"));
        assertEquals(KeyEvent.KEYCODE_MENU, received[0]);
    }

    @Test
    public void orientationSensorEventReachesEngine() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Registered before launch so the activity finds an orientation sensor and registers
        // itself as the only listener.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(sensor);
        ActivityController<KA10Activity> controller = DeviceLauncher.launch();
        assertEquals(Collections.singletonList(controller.get()), shadowOf(sensors).getListeners());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {10f, -20f, 30f}).build());
        assertTrue(NativeLog.calls().contains("OrientationSensorCallback(10.0, -20.0, 30.0)\n"));
        controller.pause();
        // Pausing must unregister the activity from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }

    @Test
    public void textEntryReportsDoneBackAndPaused() {
        ActivityController<KA10Activity> controller = DeviceLauncher.launch();
        KA10Activity activity = controller.get();

        KA10Activity.startInput("名前", "abc");
        // startInput starts TextActivity for a result; the captured intent is built into a real
        // activity here.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        assertEquals("名前", text.getTitle().toString());
        EditText edit = text.findViewById(0x7FF0DEAD);
        assertEquals("abc", edit.getText().toString());
        edit.requestFocus();
        // Advances the main looper's clock by 125 ms, so any delayed work queued after focusing
        // runs before the window's soft input mode is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
        int mode = text.getWindow().getAttributes().softInputMode;
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        edit.setText("太郎");
        text.findViewById(0x7FF0BEEF).performClick();
        // Robolectric does not deliver results between activities, so the result is handed back by
        // hand.
        shadowOf(activity).receiveResult(started, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertTrue(NativeLog.calls().endsWith("onTextInputCompleteNative(太郎, 1)\n"));

        KA10Activity.startInput("名前", "abc");
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        text = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        // Back leaves no text, and the engine gets null and 0.
        text.onBackPressed();
        shadowOf(activity).receiveResult(started, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertTrue(NativeLog.calls().endsWith("onTextInputCompleteNative(null, 0)\n"));

        // After pause, startInput reports null and 0 at once and starts no activity.
        controller.pause();
        ShadowLog.clear();
        KA10Activity.startInput("名前", "abc");
        assertEquals("onTextInputCompleteNative(null, 0)\n", NativeLog.calls());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static SurfaceView surface(Activity activity) {
        // The SurfaceView is taken as the first child of the content view.
        return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
