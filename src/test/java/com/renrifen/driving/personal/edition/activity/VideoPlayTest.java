package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.util.MD5;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A video of the Subject tab, its page, its download and the list showing it downloaded.
 * The device's part is played here: its storage root is the working directory's sdcard/ (the app
 * names sdcard/... relative to "/", the app's working directory on a device), the download manager
 * fetches the file and announces it with DOWNLOAD_COMPLETE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayTest.DeviceVideoView.class)
public class VideoPlayTest extends ExamJobBase {

    private static final File SDCARD = new File("sdcard").getAbsoluteFile();

    @Before
    public void storage() throws Exception {
        removeStorage();
        publicFolders(SDCARD.toPath());
    }

    @After
    public void removeStorage() throws Exception {
        if (SDCARD.exists()) {
            Files.walk(SDCARD.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void videoDownloadsAndListShowsIt() throws Exception {
        MainActivity main = subjectTab();
        click(main, R.id.activity_subject_two);
        final GridView grid = (GridView) main.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(5, grid.getCount());
        assertEquals(View.GONE, local(grid));
        grid.performItemClick(null, 0, 0);
        VideoPlayActivity play = next(main, VideoPlayActivity.class);

        String page = RuntimeEnvironment.getApplication().getString(R.string.server_ip) + "/vedioTutorial/1/vedioDetailForMobile";
        assertEquals(page, shadowOf((WebView) play.findViewById(R.id.bottom_layout)).getLastLoadedUrl());
        try (Scanner s = new Scanner(new URL(page).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("倒车入库"));
        }
        click(play, R.id.iv_download);
        assertEquals("视频下载中,请稍候...", toast());

        // the device: the download manager fetches the file to where the request points, then tells
        ShadowDownloadManager dm = shadowOf((DownloadManager) play.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = -1;
        for (long queued : queuedDownloads()) {
            id = shadowOf(dm.getRequest(queued)).getUri().toString().endsWith("/video/v1.mp4") ? queued : id;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
        String name = MD5.GetMD5Code(request.getUri().toString());
        assertEquals(new File(SDCARD, "driving_personal/video/" + name), new File(request.getDestination().getPath()));
        completeDownload(id);
        idleFor(100);

        assertTrue(new File("sdcard/driving_personal/video/" + name + ".mp4").exists());
        assertEquals(View.GONE, play.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.media_controller).getVisibility());
        assertEquals("sdcard/driving_personal/video/" + name + ".mp4",
                shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoPath());
        assertTrue(DeviceVideoView.fileWasThere);
        assertEquals(View.VISIBLE, local(grid));
    }

    /** The device's video view opens the file when its path is set: whether it was there the last time. */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends ShadowVideoView {
        static boolean fileWasThere;

        @Implementation
        @Override
        protected void setVideoPath(String path) {
            fileWasThere = new File(path).exists();
            super.setVideoPath(path);
        }
    }

    /** The visibility of the first video's 已下载 mark. */
    private static int local(GridView grid) {
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_video_local).getVisibility();
    }
}
