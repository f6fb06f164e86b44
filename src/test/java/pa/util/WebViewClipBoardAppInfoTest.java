/*
 * Checks the KA10Activity web view helpers and two utilities. Each openWebViewFrom... call starts
 * WebViewAndroid for a result; next() builds that activity from the recorded intent, and the test
 * reads what its WebView loaded, whether it finished at once, and the result of its close button.
 * The second test checks ClipBoardAndroid.copyText and the values AppInfo reports.
 */
package pa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import host.DeviceLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import pa.app.ka10.KA10Activity;

@RunWith(RobolectricTestRunner.class)
public class WebViewClipBoardAppInfoTest {
    private KA10Activity app;

    private WebViewAndroid next() {
        return Robolectric.buildActivity(WebViewAndroid.class,
                shadowOf(app).getNextStartedActivityForResult().intent).create().get();
    }

    private static ViewGroup layout(WebViewAndroid w) {
        // The content view's first child is the screen's own layout; next() and the close-button
        // step rely on its child 0 holding the close button and child 1 being the WebView.
        return (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
    }

    private ShadowWebView open() {
        return shadowOf((WebView) layout(next()).getChildAt(1));
    }

    @Test
    public void opensWebViewFromEachSourceAndClosesWithOk() throws Exception {
        DeviceLauncher.boot(true);
        app = DeviceLauncher.launch().get();

        KA10Activity.openWebViewFromUrl("http://127.0.0.1/news");
        assertEquals("http://127.0.0.1/news", open().getLastLoadedUrl());
        KA10Activity.openWebViewFromLocalFile("help", "html");
        assertEquals("file:///android_asset/help.html", open().getLastLoadedUrl());
        KA10Activity.openWebViewFromDataFile("save", "htm");
        // A data file resolves under the app's files directory, while a local file resolves under
        // android_asset.
        assertEquals("file://" + app.getFilesDir().getAbsolutePath() + "/save.htm", open().getLastLoadedUrl());
        KA10Activity.openWebViewFromHTMLString("<b>hi</b>", "doc");
        ShadowWebView.LoadDataWithBaseURL data = open().getLastLoadDataWithBaseURL();
        // An HTML string is loaded as data, with the asset folder named by the second argument,
        // plus a trailing slash, as its base URL.
        assertEquals("file:///android_asset/doc/", data.baseUrl);
        assertEquals("<b>hi</b>", data.data);

        // A null url, or a null extension, makes the web view activity finish during create
        // instead of loading anything.
        KA10Activity.openWebViewFromUrl(null);
        assertTrue(next().isFinishing());
        KA10Activity.openWebViewFromLocalFile("help", null);
        assertTrue(next().isFinishing());

        KA10Activity.openWebViewFromUrl("http://127.0.0.1/news");
        WebViewAndroid web = next();
        ((ViewGroup) layout(web).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void copiesTextAndGivesAppInfo() throws Exception {
        DeviceLauncher.boot(true);
        app = DeviceLauncher.launch().get();

        assertTrue(ClipBoardAndroid.copyText("code 1234"));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 1234", cm.getPrimaryClip().getItemAt(0).getText().toString());

        AppInfo info = AppInfo.instance();
        assertEquals(1, info.getVersionCode());
        // The agent string is PA-SB-KA10/ with the version code 1, then the Android release, the
        // model and the build display taken from Build.
        assertEquals("PA-SB-KA10/1 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/"
                + Build.DISPLAY + ")", info.getUserAgent());
        assertEquals("jp", info.getLocale());
        assertEquals("http://127.0.0.1:8080/", info.getServerUrl());
    }
}
