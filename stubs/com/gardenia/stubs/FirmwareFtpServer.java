package com.gardenia.stubs;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stands for the firmware FTP server www.firmware-server.example (port 21), from which
 * FirmwareUpdate reads /Wristband/<n>/firmware_android.ini and downloads <version>.bin.
 * Apache FtpServer on 127.0.0.1:21 (passive data connections on 127.0.0.1) serves the folder
 * stubs/ftp read-only to one user, FirmwareUpdate's FTP_User and FTP_Pw; stubs/hosts maps the
 * host name to this machine. The files there are stub data (DataProcess.getDeviceModel_FW() picks
 * the folder):
 *   Wristband/0/ (model 1, firmware line 1): firmware_android.ini "v1.0.0 v280 7B2C4E91" (app
 *     version, newest band firmware, CRC32 of its image) and v280.bin, an image B: blank (FF) but
 *     for its header at bytes 4-11, 07 00 00 9A 42 42 42 42 (0x9A00 four-byte words), the version
 *     "v2.80" at byte 16 (StandInBand reports it once flashed) and the last 4 bytes that make its
 *     CRC32 7B2C4E91.
 *   Wristband/8/ (model 1 on the CC2541, firmware line 7): a link to Wristband/0/.
 *   Wristband/1/ (model 2, firmware line 2): the same .ini, and a damaged server copy of v280.bin
 *     (its first 2048 bytes), whose CRC32 does not match.
 *
 * Port 21 is one for the whole machine: start() and down() first take the lock file
 * ${java.io.tmpdir}/gardenia-firmware-ftp.lock (waiting while another run holds it); start() then
 * binds, retrying while the port is still busy. stop() gives both back.
 */
public final class FirmwareFtpServer {

	/** The folder served, as the tests run from the project's base folder. */
	public static final File ROOT = new File(System.getProperty("basedir", "."), "stubs/ftp");
	public static final String USER = "user";
	public static final String PASSWORD = "FTP_PASSWORD";

	private final FileChannel LockChannel;
	private final FileLock Lock;
	private FtpServer Server;

	private FirmwareFtpServer() throws IOException {
		LockChannel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "gardenia-firmware-ftp.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		Lock = LockChannel.lock();
	}

	/** Serves ROOT on 127.0.0.1:21 until stop(). */
	public static FirmwareFtpServer start() throws Exception {
		return start(ROOT);
	}

	/** Serves root, a folder laid out as ROOT (a test's own files), on 127.0.0.1:21 until stop(). */
	public static FirmwareFtpServer start(File root) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "error");
		FirmwareFtpServer ftp = new FirmwareFtpServer();
		FtpServerFactory serverFactory = new FtpServerFactory();
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		userManager.save(user);						// no WritePermission: read-only
		serverFactory.setUserManager(userManager);

		long giveUp = System.currentTimeMillis() + 30000;
		while (ftp.Server == null) {
			serverFactory.addListener("default", Listener());
			FtpServer server = serverFactory.createServer();
			try {
				server.start();
				ftp.Server = server;
			} catch (Exception busy) {
				if (System.currentTimeMillis() > giveUp) {
					ftp.stop();
					throw busy;
				}
				Thread.sleep(200);
			}
		}
		return ftp;
	}

	private static org.apache.ftpserver.listener.Listener Listener() {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		return listener.createListener();
	}

	/** The server down: holds the lock only, so no other run serves port 21 meanwhile. */
	public static FirmwareFtpServer down() throws IOException {
		return new FirmwareFtpServer();
	}

	public void stop() throws IOException {
		if (Server != null)
			Server.stop();
		Lock.release();
		LockChannel.close();
	}
}
