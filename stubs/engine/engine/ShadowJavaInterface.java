package engine;

import lb.myapp.JavaInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** STAND-IN: the engine's path setters; the engine keeps what it gets. */
@Implements(JavaInterface.class)
public class ShadowJavaInterface {
    @Implementation
    protected static void setStoragePath(String path) {
        Engine.settings.put("storagePath", path);
    }

    @Implementation
    protected static void setStoragePathPictures(String path) {
        Engine.settings.put("storagePathPictures", path);
    }

    @Implementation
    protected static void setFilesPath(String path) {
        Engine.settings.put("filesPath", path);
    }

    @Implementation
    protected static void setFilesPathSD(String path) {
        Engine.settings.put("filesPathSD", path);
    }

    @Implementation
    protected static void setAppHomeDir(String path) {
        Engine.settings.put("appHomeDir", path);
    }

    @Implementation
    protected static void setAppWorkDir(String path) {
        Engine.settings.put("appWorkDir", path);
    }
}
