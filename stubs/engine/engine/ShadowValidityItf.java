package engine;

import lb.myapp.ValidityItf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the engine's expiry and media checks. It holds no release date and passes no
 * check: checkD() and checkM() always answer false; the rest only record.
 */
@Implements(ValidityItf.class)
public class ShadowValidityItf {
    @Implementation
    protected static void setMI(String baseFile, int startSize, int endSize, String name) {
        Engine.log("media " + baseFile + " " + startSize + " " + endSize + " " + name);
    }

    @Implementation
    protected static void resD() {
        Engine.log("resD");
    }

    @Implementation
    protected static boolean checkD() {
        return false;
    }

    @Implementation
    protected static String getD() {
        return "";
    }

    @Implementation
    protected static void checkS() {
        Engine.log("checkS");
    }

    @Implementation
    protected static boolean checkM() {
        return false;
    }

    @Implementation
    protected static String getCurrentABI() {
        return Engine.abi();
    }
}
