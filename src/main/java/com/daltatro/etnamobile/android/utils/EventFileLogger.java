/*
 * Appends a per-user text log of HTTP requests, responses and streamer traffic to files in a
 * private app directory, and uploads finished files to Amazon S3. Every write method goes through
 * getFor, which opens a session file named by the UTC start time and username on demand, uploads
 * any files already in the directory first, and renames the file when the username changes. A
 * java.util.Timer ticks every five seconds and ends the session once the file passes the size
 * limits from LogFileConfig, and the next write then opens a new file. init must run before the
 * first write, because it sets the directory, user agent and S3 credentials.
 */
package com.daltatro.etnamobile.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.daltatro.etnamobile.android.LogFileConfig;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.operations.EnterPinOperation;
import com.daltatro.etnamobile.android.entities.operations.LoginData;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;

public class EventFileLogger {

	/**
	 * Static, so they are shared by every instance and read by each UploadTask; they are set only
	 * in init.
	 */
	private static AWSCredentials credentials;
	private static Region region;
	private static final String path = "logs";
	private File dir;
	private String appname;
	private String userAgent;

	private String username;
	private PrintWriter currentWriter;
	private File currentFile;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Counts timer ticks since the timer was last scheduled; cancelTimer resets it, and it is
	 * compared with the configured number of five-second intervals.
	 */
	private int numChecks = 0;
	private LogFileConfig logFileConfig;

	private DateFormat fileDateFormat;
	private DateFormat logDateFormat;
	private DateFormat awsDateFormat;

	/**
	 * volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * constructed logger.
	 */
	private static volatile EventFileLogger instance;
	private static final Object mutex = new Object();

	/**
	 * Used both in file names and in line timestamps; the formatters built from these patterns run
	 * in UTC.
	 */
	private static final String fileDateFormatPattern = "yyyy-MM-dd HH:mm:ss";
	private static final String logDateFormatPattern = "yyyy-MM-dd HH:mm:ss";
	private static final String awsDateFormatPattern = "yyyy-MM-dd";
	private static final String logHttpRequestFormat = "%1$s HTTP REQUEST";
	private static final String logHttpResponseFormat = "%1$s HTTP RESPONSE [%2$d ms]";
	private static final String logEntityFormat = "Operation: %1$s\nMethod: %2$s\nHeaders: %3$s\nBody: %4$s";
	private static final String logStreamerSendFormat = "%1$s %2$s      SENT: %3$s";
	private static final String logStreamerReceiveFormat = "%1$s %2$s  RECEIVED: %3$s";
	private static final String logStreamerStatusFormat = "%1$s %2$s: %3$s";
	/**
	 * Filled with the application name, the UTC day of the file's last modification and the
	 * username, and passed to putObject as the bucket name.
	 */
	private static final String bucketNamePattern = "etna-trader-logs/%1$s/%2$s/%3$s";
	/**
	 * Session file name: the start time and the username joined by an underscore. UploadTask
	 * relies on the first underscore to recover the username.
	 */
	private static final String filenamePattern = "%1$s_%2$s.txt";

	/**
	 * Milliseconds before the first timer tick and between ticks.
	 */
	private static final int REFRESH_DELAY = 5000;
	private static final int REFRESH_RATE = 5000;

	public static EventFileLogger getInstance() {
		// double-checked locking
		EventFileLogger result = instance;
		if (result == null) {
			synchronized (mutex) {
				result = instance;
				// Re-read under the lock, so two threads that both saw null create only one
				// logger.
				if (result == null) {
					instance = result = new EventFileLogger();
				}
			}
		}
		return result;
	}

	/**
	 * Takes the starting username from the stored registration of the active environment,
	 * lowercased, or "unknown" when none is stored; getFor renames the file if another name is
	 * supplied later.
	 */
	public EventFileLogger() {
		String activeEnvironment = AccountInfoStoreManager
				.getActiveEnvironment();
		username = AccountInfoStoreManager
				.isAccountInfoStored(activeEnvironment) ? AccountInfoStoreManager
				.getRegistrationData(activeEnvironment).getUserId()
				.toLowerCase() : "unknown";

		// Each formatter is pinned to UTC and Locale.US, so file names and timestamps do not vary
		// with the device's zone or language.
		fileDateFormat = new SimpleDateFormat(fileDateFormatPattern, Locale.US);
		fileDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		logDateFormat = new SimpleDateFormat(logDateFormatPattern, Locale.US);
		logDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		awsDateFormat = new SimpleDateFormat(awsDateFormatPattern, Locale.US);
		awsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Fetched on first use and cached, since the timer thread reads it on every check.
	 */
	private LogFileConfig getLogFileConfig() {
		if (logFileConfig == null) {
			logFileConfig = DataManager.getInstance().getApplicationConfigurator().getLogFileConfig();
		}

		return logFileConfig;
	}
	
	/**
	 * Must be called before any write: getFor and UploadTask use the dir, userAgent, credentials
	 * and region set here.
	 */
	public void init(Context context) {
		credentials = new BasicAWSCredentials(context.getString(R.string.a1),
				context.getString(R.string.a2));
		region = Region.getRegion(Regions.US_EAST_1);
		appname = context.getString(R.string.applicationNameMobile);
		userAgent = FieldFormatUtil.getUserAgentFormatted(context);
		dir = context.getDir(path, Context.MODE_PRIVATE);
	}

	/**
	 * Logs an outgoing request as a timestamped header line followed by URL, method, headers and
	 * body; if no log file can be opened, the error is reported and the entry is dropped.
	 */
	public synchronized void write(HttpEntity<String> httpEntity,
			BaseRestMessage baseRestMessage) {
		PrintWriter printWriter = null;
		try {
			printWriter = getFor(username);
		} catch (Exception e) {
			Logger.printToLog(e);
			return;
		}

		printWriter
				.println(String.format(logHttpRequestFormat, getTimeFormatted()));

		String body = null;
		// Login and PIN data are re-serialized to JSON after the secret field is set to asterisks;
		// password operations replace the whole body.
		switch (baseRestMessage.getResponseType()) {
		case LOGIN:
		case LOGIN_CUSTOM:
			LoginData loginData = (LoginData) baseRestMessage.getData();
			loginData.setPassword("******");
			body = JsonUtils.writeValue(loginData);
			break;
		case CREATE_PIN:
		case ENTER_PIN:
			EnterPinOperation enterPinOperation = (EnterPinOperation) baseRestMessage
					.getData();
			enterPinOperation.setPin("****");
			body = JsonUtils.writeValue(enterPinOperation);
			break;
		case CHANGE_PASSWORD:
		case SET_PASSWORD:
			body = "******";
			break;
		default:
			body = httpEntity.getBody();
			break;
		}

		printWriter
				.println(String.format(logEntityFormat, baseRestMessage.getUrl(),
						baseRestMessage.getHttpMethod(), httpEntity.getHeaders(),
						body));
	}

	/**
	 * timeStart is a System.currentTimeMillis value taken before the request, so a start 250 ms
	 * earlier yields "<time> HTTP RESPONSE [250 ms]".
	 */
	public synchronized void write(ResponseEntity<String> responseEntity,
			BaseRestMessage baseRestMessage, long timeStart) {
		PrintWriter printWriter = null;
		try {
			printWriter = getFor(username);
		} catch (Exception e) {
			Logger.printToLog(e);
			return;
		}

		String message = String.format(logHttpResponseFormat,
				getTimeFormatted(), System.currentTimeMillis() - timeStart);
		log(message);
		printWriter.println(message);

		printWriter
				.println(String.format(logEntityFormat, baseRestMessage.getUrl(),
						baseRestMessage.getHttpMethod(),
						responseEntity.getHeaders(), responseEntity.getBody()));
	}

	/**
	 * SENT and RECEIVED are padded to the same width, so the colons of send and receive lines line
	 * up.
	 */
	public synchronized void writeStreamerSend(StreamerType streamerType, String message) {
		try {
			this.getFor(username).println(
					String.format(logStreamerSendFormat, getTimeFormatted(),
							streamerType.name(), message));
		} catch (Exception e) {
			Logger.printToLog(e);
		}
	}

	public synchronized void writeStreamerReceive(StreamerType streamerType, String message) {
		try {
			this.getFor(username).println(
					String.format(logStreamerReceiveFormat, getTimeFormatted(),
							streamerType.name(), message));
		} catch (Exception e) {
			Logger.printToLog(e);
		}
	}

	/**
	 * Writes the status name in the same layout that writeStreamerMessage uses for free text.
	 */
	public synchronized void writeStreamerStatus(StreamerType streamerType,
			ResponseType responseType) {
		try {
			this.getFor(username).println(
					String.format(logStreamerStatusFormat, getTimeFormatted(),
							streamerType.name(), responseType.name()));
		} catch (Exception e) {
			Logger.printToLog(e);
		}
	}

	public synchronized void writeStreamerMessage(StreamerType streamerType, String message) {
		try {
			this.getFor(username).println(
					String.format(logStreamerStatusFormat, getTimeFormatted(),
							streamerType.name(), message));
		} catch (Exception e) {
			Logger.printToLog(e);
		}
	}

	/**
	 * The name is lowercased before reaching getFor, which renames the current file when it
	 * differs from the stored username; the marker line keeps the original case.
	 */
	public synchronized void setUsername(String username) {
		try {
			this.getFor(username.toLowerCase()).println(
					"username=" + username);
		} catch (Exception e) {
			Logger.printToLog(e);
		}
	}

	/**
	 * Closes the file and stops the timer; the next write opens a fresh file through getFor.
	 */
	public synchronized void endSession() {
		log("end: currentWriter file=" + currentFile.getName());
		cancelTimer();

		if (currentWriter != null) {
			currentWriter.close();
			currentWriter = null;
		}
	}

	/**
	 * Stops the timer at once, then one second later ends the session and, if send is true,
	 * uploads every file in the directory, including the one just closed. new Handler() binds to
	 * the calling thread's Looper, so the caller needs one.
	 */
	public void endSessionWithDelay(final boolean send) {
		cancelTimer();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				endSession();

				if (send) {
					sendPendingFiles();
				}
			}
		}, 1000);
	}

	/**
	 * Returns the writer for username, opening or renaming the file as needed, and throws when no
	 * writer could be opened so callers drop the entry.
	 */
	private PrintWriter getFor(String username) throws Exception {
		// No session yet: upload files left from earlier sessions, then start a new file whose
		// first line is the user agent.
		if (currentWriter == null) {
			try {
				sendPendingFiles();
				this.username = username;
				currentWriter = beginSession(username);
				currentWriter.println(userAgent);
			} catch (IOException e) {
				log("error creating " + e.toString());
				e.printStackTrace();
			}
		} else if (!this.username.equals(username)) {
			currentWriter.close();
			currentWriter = null;

			String newFilename = currentFile.getName().replace(this.username,
					username);
			File newFile = new File(dir, newFilename);
			log("preparing to rename file: " + currentFile.getName() + " => "
					+ newFile.getName());
			if (currentFile.renameTo(newFile)) {
				currentFile = newFile;
				log("file rename success: current=" + currentFile.getName());
				this.username = username;
				try {
					currentWriter = new PrintWriter(new FileOutputStream(
							currentFile, true));
				} catch (FileNotFoundException e) {
					log("failed to open file" + e.toString());
					e.printStackTrace();
				}
			} else {
				// The writer stays null and the username unchanged, so this call throws and the
				// next call takes the first branch, starting a new file under the name it is
				// given.
				log("file rename failed!");
			}
		}

		if (currentWriter == null) {
			throw new Exception("log file failed to open");
		}

		return currentWriter;
	}

	/**
	 * Creates the session file, or reuses it if the same second and user already produced one, and
	 * starts the end-of-session timer; the writer appends, so reuse never truncates earlier lines.
	 */
	private PrintWriter beginSession(String username) throws IOException {
		log("begin");
		String currentFilename = String.format(filenamePattern,
				fileDateFormat.format(Calendar.getInstance().getTime()),
				username);
		log("begin: currentFilename=" + currentFilename);
		currentFile = new File(dir, currentFilename);
		if (!currentFile.exists() && currentFile.createNewFile()) {
			log("begin: file created");
		} else {
			log("begin: either file exists or error creating file");
		}

		initTimer();
		return new PrintWriter(new FileOutputStream(currentFile, true));
	}

	/**
	 * Builds the timer and task only when they are missing. Scheduling an already scheduled
	 * TimerTask throws IllegalStateException, which is logged rather than propagated, so the
	 * existing schedule stays in place.
	 */
	private void initTimer() {
		log("initTimer");

		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own background thread.
					numChecks++;
					checkTimerEndSessionConditions();
				}
			};
		}

		try {
			timer.schedule(timerTask, REFRESH_DELAY, REFRESH_RATE);
		} catch (IllegalStateException e) {
			log(e.toString());
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so both references are dropped for initTimer to
	 * rebuild; numChecks restarts from zero.
	 */
	private synchronized void cancelTimer() {
		log("cancelTimer");

		if (timerTask != null) {
			timerTask.cancel();
		}

		if (timer != null) {
			timer.cancel();
		}

		timer = null;
		timerTask = null;
		numChecks = 0;
	}

	/**
	 * With getNumberFiveSecondsInterval of 12, a file above the minimum size is closed at the
	 * twelfth tick, about 60 seconds in; a file at or below the minimum stays open until it grows
	 * past it, and any file above the maximum closes at the next tick.
	 */
	private synchronized void checkTimerEndSessionConditions() {
		log("checkTimerEndSessionConditions");
		if (currentFile.length() > getLogFileConfig().getMaxFileSize()
				|| (numChecks >= getLogFileConfig()
						.getNumberFiveSecondsInterval() && currentFile.length() > getLogFileConfig()
						.getMinFileSize())) {
			cancelTimer();
			endSession();
		}
	}

	/**
	 * Queues one upload per file in the directory, and each runs on AsyncTask's background
	 * executor.
	 */
	private void sendPendingFiles() {
		log("sendPendingFiles");
		for (File file : dir.listFiles()) {
			new UploadTask(file).execute();
		}
	}

	private String getTimeFormatted() {
		return logDateFormat.format(Calendar.getInstance().getTime());
	}

	private class UploadTask extends AsyncTask<String, String, String> {
		private AmazonS3 s3client;
		private File file;
		private String bucketName;
		private String key;

		/**
		 * The folder date is the UTC day of the file's last modification, and the username is the
		 * text between the first underscore and the last dot, so "<start>_bob.smith.txt" gives
		 * "bob.smith".
		 */
		UploadTask(File file) {
			log("preparing to upload file: " + file);
			this.file = file;
			s3client = new AmazonS3Client(credentials);
			s3client.setRegion(region);

			String filename = file.getName();
			String fileDate = awsDateFormat.format(new Date(file
					.lastModified()));
			String fileUsername = filename.substring(
					filename.indexOf("_") + 1, filename.lastIndexOf("."));
			bucketName = String.format(bucketNamePattern, appname, fileDate,
					fileUsername);
			key = filename;
			log("bucketName: " + bucketName);
			log("key: " + key);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The file is deleted only after a successful upload; if the upload or the delete
				// fails, it stays in the directory and is sent again by the next sendPendingFiles.
				s3client.putObject(bucketName, key, file);
				log("file upload success");
				if (file.delete()) {
					log("file delete success");
				} else {
					log("file delete error");
				}
			} catch (Exception e) {
				log("file upload error: " + e.toString());
			}
			return null;
		}
	}

	/**
	 * Diagnostics go through Logger with the tag "FEL".
	 */
	private void log(String text) {
		Logger.printToLog("FEL", text);
	}
}
