/*
 * Holds shared network constants and checks connectivity. isNetworkAvailable scans every
 * NetworkInfo from ConnectivityManager and stops at the first one in the CONNECTED state. If none
 * is connected, it can show a centered toast through ToastUtils.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络帮助类
 */
public class NetWorkHelper {
    // 网络类型定义
    public static final int NETTYPE_NULL = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_CMWAP = 2;
    public static final int NETTYPE_CMNET = 3;

    /**
     * This is public and not final, so any caller can change the shared value.
     */
    public static int TIME_OUT = 10000;
    public static final int REQUEST_NO_ERROR_CODE = -4096;   //没有错误的标识
    public static final int REQUEST_ERROR_CODE_1 = -16;
    public static final int REQUEST_ERROR_CODE_2 = -17;
    public static final int REQUEST_ERROR_CODE_3 = -18;
    public static final String REQUEST_ERROR_STR_1 = "ER1";
    public static final String REQUEST_ERROR_STR_2 = "ER2";
    public static final String REQUEST_ERROR_STR_3 = "ER3";

    // 返回类型定义
    public static final int RERURN_TYPE_XML = 1; // 返回XML类型
    public static final int RERURN_TYPE_JSON = 2; // 返回JSON类型

    /**
     * 得到当前网络状态
     *
     * @param context 上下文
     * @param isAlertTip 网络不可用时是否弹出提示
     * @return
     */
    public static boolean isNetworkAvailable(Context context, boolean isAlertTip) {
        boolean returnValue = false;
        // 获取网络连接管理器
        ConnectivityManager conn_manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn_manager != null) {
            NetworkInfo info[] = conn_manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Any single connected network is enough; the type of network is not checked.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

            // The toast is shown only when the manager exists and no network is connected.
            if (isAlertTip)
                ToastUtils.centerToast(context, "当前网络不可用");
        }

        // Reached only when no network is connected or the manager is null, so the result here is
        // false.
        return returnValue;

    }
}
