/*
 * Finishes video downloads. When the system download manager reports a completed id, the matching
 * entry is removed from the pending-download list kept as JSON in shared preferences. The file is
 * then renamed with an .mp4 suffix, and VideoDownloadEvent(1, name) announces success.
 */
package com.renrifen.driving.personal.edition.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.event.VideoDownloadEvent;
import com.renrifen.driving.personal.edition.model.DownInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class ChangeVideoNameReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        //下载完成
        if (intent.getAction().equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Falls back to -1 if the broadcast carries no id.
            long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            String downInfo = SharedPreferencesUtil.getStringPreferences(context,"downInfos","");
            if (!TextUtils.isEmpty(downInfo)){
                List<DownInfo> downInfos = JSON.parseArray(downInfo,DownInfo.class);
                for (DownInfo downinfo : downInfos){
                    if (downinfo.getId() == id){
                        // The loop breaks right after this removal, so the iterator is never
                        // advanced over the changed list.
                        downInfos.remove(downinfo);

                        // The shortened list is saved before the rename, so the entry is dropped
                        // even if renaming fails.
                        String newDowninfos = JSON.toJSONString(downInfos);
                        SharedPreferencesUtil.setStringPreferences(context,"downInfos",newDowninfos);

                        boolean isChangeName = changeVideoName(downinfo.getFileName());
                        if (isChangeName){
                            EventBus.getDefault().post(new VideoDownloadEvent(1,
                                    downinfo.getFileName()));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 下载完成后，改名字为mp4
     * @param videoName
     */
    public boolean changeVideoName(String videoName){
        // For "lesson1", the file "sdcard/driving_personal/video/lesson1" becomes its absolute
        // path plus ".mp4". A missing file or a failed rename returns false, and then no event is
        // posted.
        File file = new File("sdcard/driving_personal/video/" + videoName);
        boolean result = false;
        if (file.exists()){
            String fileName = file.getAbsolutePath();
            result = file.renameTo(new File(fileName + ".mp4"));
        }
        return result;
    }
}
