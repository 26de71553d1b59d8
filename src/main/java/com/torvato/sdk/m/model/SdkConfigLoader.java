package com.torvato.sdk.m.model;

import android.content.Context;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.m.model.bean.MsdkBean;

/**
 * Loads the SDK settings from the assets file torvatoMsdk.ini.
 */
public class SdkConfigLoader {

    public static final String FILE_NAME = "torvatoMsdk.ini";

    public static MsdkBean loadMsdkBean(Context context) {
        // Parsing and defaults are left to MsdkBean.inflactBean. Renaming the asset means changing
        // FILE_NAME too.
        return MsdkBean.inflactBean(context, CommonUtil.readPropertites(context, FILE_NAME));
    }
}
