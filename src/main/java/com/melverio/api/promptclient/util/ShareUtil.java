package com.melverio.api.promptclient.util;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melverio.api.promptclient.R;

/** Opens the system share sheet with a text and, when a path is given, the image at that path. */
public class ShareUtil {
    /** A null subject or text takes the share_mcity string or the type's share text. */
    public static void share(Activity activity, String subject, String text, ShareMsgType type,
            String imagePath) {
        activity.startActivity(chooser(activity, subject, text, type, imagePath));
    }

    /** As share, but started for result, so requestCode comes back to onActivityResult. */
    public static void shareForResult(Activity activity, String subject, String text,
            ShareMsgType type, String imagePath, int requestCode) {
        activity.startActivityForResult(chooser(activity, subject, text, type, imagePath), requestCode);
    }

    private static Intent chooser(Activity activity, String subject, String text, ShareMsgType type,
            String imagePath) {
        if (subject == null) {
            subject = activity.getString(R.string.share_mcity);
        }
        if (text == null) {
            text = activity.getString(type.textId);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        return Intent.createChooser(intent, subject);
    }
}
