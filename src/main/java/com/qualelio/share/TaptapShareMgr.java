/*
 * Shares to TapTap: builds a post with the pack's title, text and image uri plus the given hashtag
 * and group label ids, and maps the builder's return code straight to the share callback.
 */
package com.qualelio.share;

import android.app.Activity;
import android.net.Uri;

import com.qualelio.taomeesdk.Error;
import com.qualelio.taomeesdk.QualelioSDK;
import com.taptap.sdk.share.TapTapShareBuilder;

import java.util.ArrayList;

/**
 * Image share to TapTap through its share builder.
 */
public class TaptapShareMgr {
    private final Activity activity;
    private final SharePack pack;

    public TaptapShareMgr(Activity activity, SharePack pack) {
        this.activity = activity;
        this.pack = pack;
    }

    public void share(String hashtagIds, String groupLabelId) {
        // Called for its effect before sharing; the returned instance is not used.
        QualelioSDK.getInstance().getTaptapInstance();
        ArrayList<Uri> images = new ArrayList<>();
        // The image goes as a FileProvider uri of the pack's local path.
        images.add(QualelioSDKShare.imageUri(activity, pack.getThumbUrl()));
        int res = new TapTapShareBuilder()
                .addTitle(pack.getTitle())
                .addContents(pack.getText())
                .addHashtagIds(hashtagIds)
                .addGroupLabelId(groupLabelId)
                .addFooterImageUrls(images)
                .build()
                .share(activity);
        // -1 is reported as not installed, 0 as success and any other value as SHARE_FAILED; the
        // result comes from share itself, not from an activity result.
        if (res == -1) {
            QualelioSDKShare.failNotInstalled("TapTap");
        } else if (res == 0) {
            QualelioSDKShare.shareResult.onSuccess();
        } else {
            QualelioSDKShare.shareResult.onFail(new Error(Error.Code.SHARE_FAILED, null, "TapTap分享失败"));
        }
    }
}
