/*
 * Runs an external command on a background thread and collects its standard error text and exit
 * code. Callers read the result from the public output and exitCode fields. When the run ends,
 * whether or not it succeeded, it posts a ProcessDoneRunnable to the Lbochs handler if a progress
 * dialog is showing, and that runnable reports the result.
 */
package lb.myapp.lbochs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandThread extends Thread {
  public final Lbochs lbochs;
  private final String[] command;
  public final String path;
  /**
   * Holds each stderr line followed by a newline, or the error message if starting or waiting
   * fails.
   */
  public final StringBuilder output = new StringBuilder();
  /**
   * Becomes -1 when any Error or Exception is caught during the run.
   */
  public int exitCode;

  public CommandThread(Lbochs lbochs, String[] command, String path) {
    this.lbochs = lbochs;
    this.command = command;
    this.path = path;
  }

  @Override
  public void run() {
    BufferedReader stdInput = null;
    BufferedReader stdError = null;
    Process process;
    try {
      String line;
      process = Runtime.getRuntime().exec(command);
      stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
      stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

      // Stdout is read to its end on its own thread and discarded, so a full stderr pipe cannot
      // stall the command; only stderr is kept.
      final BufferedReader discarded = stdInput;
      Thread drain = new Thread() {
        @Override
        public void run() {
          try {
            while(discarded.readLine() != null){}
          } catch (IOException ex) {}
        }
      };
      drain.start();
      while((line = stdError.readLine()) != null)
        output.append(line + "\n");
      // Joining makes sure stdout has been read to its end before waiting on the process and
      // closing the streams.
      drain.join();

      process.waitFor();
      exitCode = process.exitValue();
    } catch (Error ex) {
      exitCode = -1;
      String msg = ex.getMessage();
      if(msg == null) msg = ex.getClass().getName();
      output.append(msg);
    } catch (Exception ex) {
      exitCode = -1;
      String msg = ex.getMessage();
      if(msg == null) msg = ex.getClass().getName();
      output.append(msg);
    } finally {
      // Posted from finally, so the dialog is dismissed even when the command fails.
      if(lbochs.progressDialog != null)
        lbochs.handler.post(new ProcessDoneRunnable(this));
      try {
        if (stdError != null)
          stdError.close();
        if (stdInput != null)
          stdInput.close();
      } catch (IOException ex2) {}
    }
  }
}
