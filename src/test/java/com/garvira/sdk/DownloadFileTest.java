/*
 * Robolectric tests for DownloadFile. They cover queuing an APK with the system DownloadManager,
 * reacting to its completion broadcast, and sending the user either to the install-permission
 * setting or to the package installer. Before each test, reflection clears the singleton and
 * FileProvider's cache of path roots, installs are disallowed, and the public download directory
 * is pointed into the emulated external storage. After each test, a folder created relative to the
 * working directory is deleted, but only if it did not exist before. A finished download is
 * simulated by creating an empty file where it would land.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.garvira.sdk.utils.DownloadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

/** Job 20: downloading the game's APK and opening the installer. */
public class DownloadFileTest extends SdkTestCase {

    /**
     * The last path segment gives the expected file name, game-2.0.apk.
     */
    private static final String URL = "http://127.0.0.1/files/game-2.0.apk";

    private File apk;
    /** DownloadFile.createNewFolders copies the storage path relative to the working directory. */
    private File stray;
    /**
     * Remembers whether that folder was already there, so cleanup removes only a folder this test
     * created.
     */
    private boolean strayExisted;

    @Before
    public void resetDownloads() throws Exception {
        // Clears the static singleton so each test builds a fresh instance with its own receiver.
        Field instance = DownloadFile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches its path roots by authority. Clearing the cache makes it read them
        // again against this test's storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        // As on a device, the public Download folder lies in external storage.
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        apk = new File(storage, "Download/game-2.0.apk");
        // Takes the first segment of the absolute storage path, without its leading slash, as a
        // path relative to the working directory. For /a/b/c this is the folder a.
        stray = new File(storage.getAbsolutePath().substring(1).split("/")[0]);
        strayExisted = stray.exists();
    }

    @After
    public void removeStrayFolder() throws Exception {
        if (!strayExisted && stray.exists()) {
            try (Stream<Path> paths = Files.walk(stray.toPath())) {
                // Reverse order visits children before their parents, so each directory is already
                // empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    private void assertInstallerOpened() {
        Intent install = shadowOf(game).getNextStartedActivity();
        assertNotNull("installer not opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must reach the installer as a content URI from the FileProvider, not as a file
        // path.
        assertEquals("content://com.garvira.sdk.file.provider/download/game-2.0.apk", install.getData().toString());
    }

    private void downloaded() throws Exception {
        // Creates an empty file where a finished download lands, so download() finds it already
        // present.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
    }

    @Test
    public void queuedDownloadOpensTheInstallerWhenComplete() throws Exception {
        // download() returns the DownloadManager id of the queued request.
        long id = DownloadFile.getInstance(game).download(game, URL);
        DownloadManager manager = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertNotNull("nothing queued", request);
        assertEquals(URL, shadowOf(request).getUri().toString());
        assertEquals("game-2.0.apk", shadowOf(request).getTitle().toString());
        // Nothing opens until the completion broadcast arrives.
        assertNull(shadowOf(game).getNextStartedActivity());
        // The kept instance, and so its receiver, holds the application, not the game's activity.
        Field held = DownloadFile.class.getDeclaredField("context");
        held.setAccessible(true);
        assertNotSame(game, held.get(DownloadFile.getInstance(game)));

        // A failed download is not reported as a success.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // idle() runs the receiver on the main looper before the checks.
        idle();
        // A failed status produces neither a toast nor an installer.
        assertNull(lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Installs are allowed this time, so success goes straight to the installer rather than to
        // the setting.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("下载成功，开始安装！", lastToast());
        assertInstallerOpened();
    }

    @Test
    public void aLinkWithoutApkInItsNameIsQueuedUnderThatName() {
        long id = DownloadFile.getInstance(game).download(game, "http://127.0.0.1/files/latest");
        DownloadManager manager = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // A last segment without apk in it becomes the title with .apk appended.
        assertEquals("latest.apk", shadowOf(shadowOf(manager).getRequest(id)).getTitle().toString());
    }

    @Test
    public void downloadedApkOpensAtOnceOnceInstallsAreAllowed() throws Exception {
        downloaded();
        DownloadFile downloads = DownloadFile.getInstance(game);
        // An existing file is not downloaded again, and download() returns 0 instead of a request
        // id. Because installs are not allowed yet, it opens the unknown-sources setting for this
        // package.
        assertEquals(0, downloads.download(game, URL));
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.garvira.sdk", settings.getData().toString());

        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // The same file, now with permission, opens the installer directly.
        assertEquals(0, downloads.download(game, URL));
        assertInstallerOpened();
        DownloadManager manager = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // Neither call queued a request.
        assertEquals(0, shadowOf(manager).getRequestCount());
    }
}
