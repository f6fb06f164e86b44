/*
 * Hosts a SurfaceView and relays each Activity lifecycle callback, with a trace line, to a
 * GLES2Application built in onCreate. A subclass sets the fixed surface size, the startup argument
 * and optionally its own view3d before onCreate runs, because onCreate reads them only once. The
 * size getters and every later callback use the app created there, so they work only after
 * onCreate.
 */
package pa.chidori.graphics;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import pa.chidori.util.Trace;

public abstract class GLES2Activity extends Activity {
    protected SurfaceView view3d = null;
    protected GLES2Application app = null;

    protected String arg = null;

    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public GLES2Activity() {
    }

    public void setFixedSize(int fw, int fh) {
        fixedWidth = fw;
        fixedHeight = fh;
    }

    public int getSurfaceWidth() {
        return app.getSurfaceWidth();
    }

    public int getSurfaceHeight() {
        return app.getSurfaceHeight();
    }

    @Override
        protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A view assigned by a subclass before this point is kept, and setting it as the content
        // view is then left to that subclass.
        if (view3d == null) {
            view3d = new SurfaceView(this);
            setContentView(view3d);
        }
        // Both dimensions must be nonzero; with either one at zero the surface keeps the view's
        // own size.
        if (fixedWidth != 0 && fixedHeight != 0) {
            view3d.getHolder().setFixedSize(fixedWidth, fixedHeight);
        }

        // The app always receives a non-null argument, empty when none was set.
        if (arg == null) {
            arg = "";
        }

        app = new GLES2Application();
        app.onCreate(this, view3d, arg);
    }

    public void setArg(String str) {
        arg = str;
    }

    @Override
        protected void onStart() {
        Trace.i("**** onStart");
        super.onStart();
        app.onStart();
    }

    @Override
        protected void onRestart() {
        Trace.i("**** onRestart");
        super.onRestart();
        app.onRestart();
    }

    @Override
        protected void onResume() {
        Trace.i("**** onResume");
        super.onResume();

        app.onResume();
    }

    @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        Trace.i("**** onWindowFocusChanged (" + (hasFocus ? "TRUE" : "FALSE") + ")");

        // The app hears of the focus change before the framework's own handler runs.
        app.onWindowFocusChanged(hasFocus);

        Trace.i("*** onWindowFocusChanged app out\n");
        super.onWindowFocusChanged(hasFocus);
        Trace.i("*** onWindowFocusChanged out\n");
    }
    
    @Override
        protected void onPause() {
        Trace.i("**** onPause");
        super.onPause();
        
        app.onPause();
    }
    
    @Override
        protected void onStop() {
        Trace.i("**** onStop");
        super.onStop();
        
        app.onStop();
    }
    
    @Override
        public void onDestroy() {
        Trace.i("**** onDestroy");
        super.onDestroy();

        app.onDestroy();
    }
}
