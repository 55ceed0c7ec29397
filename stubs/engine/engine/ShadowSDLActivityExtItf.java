package engine;

import lb.myapp.SDLActivityExtItf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** STAND-IN: the engine's screen, zoom and mouse pad controls (Engine keeps the values). */
@Implements(SDLActivityExtItf.class)
public class ShadowSDLActivityExtItf {
    @Implementation
    protected static void setAlphaDisplay(int alpha) {
        Engine.settings.put("alphaDisplay", alpha);
    }

    @Implementation
    protected static void setManageTouchMouseButtons(boolean enabled) {
        Engine.settings.put("manageTouchMouseButtons", enabled);
    }

    @Implementation
    protected static void setMousePadPlugged(boolean plugged, int pluggedScreenW, boolean usePluggedScreenW) {
        Engine.settings.put("mousePadPlugged", plugged);
    }

    @Implementation
    protected static void setMousePadEnabled(boolean enabled) {
        Engine.settings.put("mousePadEnabled", enabled);
    }

    @Implementation
    protected static void setMousePadKeyPadEnabled(boolean enabled) {
        Engine.settings.put("mousePadKeyPadEnabled", enabled);
    }

    @Implementation
    protected static void setMousePadClickOnScreenEnabled(boolean enabled) {
        Engine.settings.put("mousePadClickOnScreenEnabled", enabled);
    }

    @Implementation
    protected static void setMousePadUseBackgroundColor(boolean enabled) {
        Engine.settings.put("mousePadUseBackgroundColor", enabled);
    }

    @Implementation
    protected static void setApiLevel(int level) {
        Engine.settings.put("apiLevel", level);
    }

    @Implementation
    protected static void clearScreen() {
        Engine.log("clear screen");
    }

    @Implementation
    protected static void repaintScreen() {
        Engine.log("repaint");
    }

    @Implementation
    protected static void takeScreenshot() {
        Engine.takeScreenshot();
    }

    @Implementation
    protected static String getLastScreenshot() {
        return Engine.lastScreenshot;
    }

    @Implementation
    protected static void setScreenshotPath(String path, String name) {
        Engine.settings.put("screenshotPath", path);
        Engine.settings.put("screenshotName", name);
    }

    @Implementation
    protected static void setScreenFitZoomIn() {
        Engine.zoomV *= 1.25f;
        Engine.zoomH *= 1.25f;
    }

    @Implementation
    protected static void setScreenFitZoomOut() {
        Engine.zoomV /= 1.25f;
        Engine.zoomH /= 1.25f;
    }

    @Implementation
    protected static void setScreenFitZoomOff() {
        Engine.zoomV = Engine.zoomH = 1f;
    }

    @Implementation
    protected static void setZoomFactor(float factorV, float factorH) {
        // 0 clears a factor, which the engine then works out again (1 here)
        Engine.zoomV = factorV == 0f ? 1f : factorV;
        Engine.zoomH = factorH == 0f ? 1f : factorH;
    }

    @Implementation
    protected static void setZoomQuality(int quality) {
        Engine.settings.put("zoomQuality", quality);
    }

    @Implementation
    protected static float getZoomFactorV() {
        return Engine.zoomV;
    }

    @Implementation
    protected static float getZoomFactorH() {
        return Engine.zoomH;
    }

    @Implementation
    protected static void setScreenAR43(boolean ar43) {
        Engine.settings.put("screenAR43", ar43);
    }

    @Implementation
    protected static void setScreenFitting(int mode) {
        Engine.settings.put("screenFitting", mode);
    }

    @Implementation
    protected static void setMultiWindowMode(boolean multiWindow) {
        Engine.settings.put("multiWindowMode", multiWindow);
    }

    @Implementation
    protected static int getSdlScreenW(boolean useReal) {
        return Engine.SCREEN_W;
    }

    @Implementation
    protected static int getSdlScreenH(boolean useReal) {
        return Engine.SCREEN_H;
    }
}
