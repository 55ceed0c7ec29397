/*
 * Runs on the Lbochs handler after a CommandThread ends. It closes the progress dialog, then shows
 * the collected stderr text if the exit code is nonzero, or the thread's path on success.
 */
package lb.myapp.lbochs;

public class ProcessDoneRunnable implements Runnable {
  private final CommandThread owner;

  public ProcessDoneRunnable(CommandThread owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.lbochs.progressDialog.dismiss();
    // Cleared so that CommandThread's finally block sees no dialog and does not post again.
    owner.lbochs.progressDialog = null;
    if(owner.exitCode != 0)
      owner.lbochs.toaster.showError(owner.output.toString());
    else
      owner.lbochs.toaster.showMessage(owner.path, false, -1, -1);
  }
}
