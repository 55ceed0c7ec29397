/*
 * Asks for a folder name, then creates the folder under the chooser's current directory, reloads
 * that directory and shows the chooser again.
 */
package app.dialog;

import java.io.File;

/* 新文件夹名称输入 */

public class FileChooserInputHandler extends FileChooserDialog.NameInputBuilder {

    public final CreateNewListener owner;

    public FileChooserInputHandler(CreateNewListener cnl) {
        // 非静态内部类需要外部实例
        cnl.fileChooser.super(cnl.fileChooser.activity, null);
        this.owner = cnl;
    }

    /**
     * Makes the folder in the current directory, then shows the chooser again with it listed.
     */
    @Override
    public void onSubmit(String value) {
        FileChooserDialog fc = owner.fileChooser;
        new File(fc.currentDir, value).mkdir();
        // Reloading before showDialog makes the list show the directory as it now is, whether or
        // not mkdir made a folder.
        fc.loadDirectory(fc.currentDir);
        fc.showDialog();
    }
}
