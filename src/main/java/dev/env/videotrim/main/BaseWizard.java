/*
 * Runs a command line, split on spaces, as a child process on a background thread behind a
 * non-cancelable progress dialog, then reports the end in a notification. Callers set the command,
 * the dialog and notification texts, save_path and mValue before calling runTranscoding. Process
 * output goes line by line through shellOut into vk.log. A failed start and the exit code both
 * reach finishRun on the UI thread. That step judges success by exit code 0 plus the existence of
 * the file at save_path, and deletes the file otherwise.
 */
package dev.env.videotrim.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.telveno.video.VideoListActivity;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.LogUtils;
import com.telveno.video.utlities.ShellUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a transcoder command line (ffmpeg) as a process off the main thread, behind a progress
 * dialog, and tells the end in a notification. When the video was made (mValue 2), the result is
 * filed with the media scanner, a copy of it is kept in MyLivingPhoto/CompletedVideo under the
 * same name, so that it can be edited again (upright, without a rotation tag), and the saved
 * videos open.
 */
public class BaseWizard extends Activity implements ShellUtils.ShellCallback {

	private static final String CHANNEL_ID = "transcoding";

	public GlobalPreferManager pref;
	public static String ImagePath;
	public static String mBool;
	public String VideoPath;
	public String save_path;
	/**
	 * Only the value 2 triggers the media scan, the CompletedVideo copy and the jump to the saved
	 * videos; other values end with the notification alone.
	 */
	public int mValue;

	private String command;
	private String progressDialogTitle, progressDialogMessage;
	private String notificationTitle, notificationFinishedMessage, notificationStoppedMessage;
	private ProgressDialog progressDialog;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setProgressDialogTitle(String title) {
		progressDialogTitle = title;
	}

	public void setProgressDialogMessage(String message) {
		progressDialogMessage = message;
	}

	public void setNotificationTitle(String title) {
		notificationTitle = title;
	}

	public void setNotificationFinishedMessage(String message) {
		notificationFinishedMessage = message;
	}

	public void setNotificationStoppedMessage(String message) {
		notificationStoppedMessage = message;
	}

	private static File workFolder() {
		return new File(Environment.getExternalStorageDirectory(), "videokit");
	}

	/** Makes the transcoder's work folder. */
	public void copyLicenseAndDemoFilesFromAssetsToSDIfNeeded() {
		// mkdirs creates every missing parent and does nothing if the folder already exists.
		workFolder().mkdirs();
	}

	public void runTranscoding() {
		// indeterminate=true and cancelable=false: the user cannot dismiss the dialog; only
		// finishRun does.
		progressDialog = ProgressDialog.show(this, progressDialogTitle, progressDialogMessage, true, false);
		final List<String> args = new ArrayList<String>();
		// Splitting on single spaces means no argument can contain a space, e.g. a path with one.
		// Runs of spaces give empty pieces, which are skipped below.
		for (String arg : command.split(" ")) {
			if (arg.isEmpty()) {
				continue;
			}
			// the commands turn the video themselves (transpose)
			if (arg.equals("-i") && !args.contains("-noautorotate")) {
				args.add("-noautorotate");
			}
			args.add(arg);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process process;
				try {
					// redirectErrorStream merges stderr into stdout. The single reader below
					// therefore sees the tool's whole log, and the process cannot stall on a full,
					// unread error pipe.
					process = new ProcessBuilder(args).redirectErrorStream(true).start();
				} catch (Exception e) {
					LogUtils.i("transcoder not started: " + e);
					processNotStartedCheck(false);
					return;
				}
				processNotStartedCheck(true);
				// Stays -1 if reading or waiting throws, which processComplete treats as failure.
				int exitValue = -1;
				try {
					// Closing stdin tells the tool that no input will come.
					process.getOutputStream().close();
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line; (line = reader.readLine()) != null;) {
						shellOut(line);
					}
					// waitFor runs only after the output reaches end of stream, so the exit code
					// is taken once the log is complete.
					exitValue = process.waitFor();
				} catch (Exception e) {
					LogUtils.i("transcoder interrupted: " + e);
					process.destroy();
				}
				processComplete(exitValue);
			}
		}).start();
	}

	@Override
	public void shellOut(String shellLine) {
		// The log is opened in append mode for every line, so vk.log keeps growing across runs.
		try (FileWriter log = new FileWriter(new File(workFolder(), "vk.log"), true)) {
			log.write(shellLine + "\n");
		} catch (Exception e) {
			// If the file cannot be written, the line goes to logcat instead.
			LogUtils.i("vk.log: " + shellLine);
		}
	}

	@Override
	public void processNotStartedCheck(boolean started) {
		// Only a failed start ends the run here; a started process ends through processComplete.
		if (!started) {
			finishRun(false);
		}
	}

	@Override
	public void processComplete(int exitValue) {
		// Exit code 0 alone counts as success; -1 from an interrupted read or wait does not.
		finishRun(exitValue == 0);
	}

	private void finishRun(final boolean succeeded) {
		// Called from the worker thread. The dialog, notification and activity start are moved
		// onto the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				File result = new File(save_path);
				// A zero exit code is not enough; the output file at save_path must also exist.
				boolean made = succeeded && result.exists();
				notifyEnd(made ? notificationFinishedMessage : notificationStoppedMessage);
				if (!made) {
					// Removes any partial output; deleting a missing file simply returns false.
					result.delete();
					return;
				}
				if (mValue == 2) {
					// Asks the media scanner to index the new file so that galleries list it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(result)));
					keepCompleted(result);
					startActivity(new Intent(BaseWizard.this, VideoListActivity.class));
					finish();
				}
			}
		});
	}

	private void keepCompleted(File result) {
		File folder = new File(Environment.getExternalStorageDirectory(), "MyLivingPhoto/CompletedVideo");
		folder.mkdirs();
		try {
			Files.copy(result.toPath(), new File(folder, result.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			LogUtils.i("completed video not kept: " + e);
		}
	}

	private void notifyEnd(String message) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists with this id is allowed on every call.
		// notificationTitle also serves as the channel's visible name.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notificationTitle,
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(notificationTitle)
				.setContentText(message)
				.build();
		// The same id is used every time, so a new end notice replaces the previous one instead of
		// stacking.
		manager.notify(CHANNEL_ID.hashCode(), notification);
	}
}
