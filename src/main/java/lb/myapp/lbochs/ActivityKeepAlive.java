/*
 * Foreground service that keeps the app running while its activity is in the background, by
 * posting an ongoing notification. Callers first store the notification's activity, icons and text
 * in the static fields through setNotificationInfo, then start the service. onStartCommand reads
 * those fields, builds the notification and enters the foreground. When the task is removed, the
 * service drops its notification and stops itself.
 */
package lb.myapp.lbochs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

public class ActivityKeepAlive extends Service {
  public static Bitmap largeIcon;
  public static int iconRes;
  public static String title, contentText;
  /**
   * Must be set before the service starts, because onStartCommand dereferences it to build the tap
   * intent and throws if it is null.
   */
  public static Activity mainActivity;
  // true until the notification channel has been created
  public boolean channelCreated = true;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Notification.Builder notification;
    // On API 26 and later a notification must name a channel, so channel "1" is created once per
    // service instance, at low importance, before the builder refers to it.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if(channelCreated) {
        final NotificationChannel notChannel = new NotificationChannel("1", "lBochs", NotificationManager.IMPORTANCE_LOW);
        notChannel.setDescription("lBochs在后台");
        final NotificationManager mgr =  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.createNotificationChannel(notChannel);
        channelCreated = false;
      }
      notification = new Notification.Builder(this.getApplicationContext(), "1");
    } else
        notification = new Notification.Builder(this.getApplicationContext());
    // Tapping the notification relaunches the stored activity's own class.
    Intent activityIntent = new Intent(mainActivity, mainActivity.getClass());
    PendingIntent pendingIntent = PendingIntent.getActivity(mainActivity, 0, activityIntent, 0);
    notification.setContentTitle(title);
    notification.setContentIntent(pendingIntent);
    notification.setSmallIcon(iconRes);
    notification.setColor(Color.TRANSPARENT);
    notification.setContentText(contentText);
    notification.setLargeIcon(largeIcon);
    notification.setOngoing(true);
    notification.setAutoCancel(false);
    // With START_NOT_STICKY the system does not recreate the service after killing it; it runs
    // again only when a caller starts it.
    startForeground(1, notification.build());
    return START_NOT_STICKY;
  }

  /**
   * Only stores the values; they take effect on the next onStartCommand.
   */
  public static void setNotificationInfo(Activity act, Bitmap bmLargeIcon, int smallIconRes, String titleText, String text) {
    mainActivity = act;
    largeIcon = bmLargeIcon;
    iconRes = smallIconRes;
    title = titleText;
    contentText = text;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Swiping the task away removes the notification and ends the service.
   */
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    stopForeground(true);
    stopSelf();
  }
}
