// Stand-in for the TapTap SDK's share builder (com.taptap.sdk.share.TapTapShareBuilder), which no public
// registry serves. share(activity) answers -1 when the TapTap app (com.taptap) is not installed, -2 when it
// takes no share, else sends the title, text, tags and images (readable content uris) to it and answers 0.
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class TapTapShareBuilder {
    private static final String TAPTAP_PACKAGE = "com.taptap";
    private String title;
    private String contents;
    private String hashtagIds;
    private String groupLabelId;
    private ArrayList<Uri> footerImageUrls = new ArrayList<>();

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> footerImageUrls) {
        this.footerImageUrls = footerImageUrls;
        return this;
    }

    public TapTapShareBuilder build() {
        return this;
    }

    public int share(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*")
                .setPackage(TAPTAP_PACKAGE)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, contents)
                .putExtra("hashtag_ids", hashtagIds)
                .putExtra("group_label_id", groupLabelId)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, footerImageUrls)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -2;
        }
    }
}
