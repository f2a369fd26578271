// Stand-in for cocos2d-x's game view: a GL surface that takes focus. There is no renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }
}
