package com.melverio.api.promptclient.util;

import com.melverio.api.promptclient.R;

/** What is shared; each type has its share text. */
public enum ShareMsgType {
    MiracleCity(R.string.share_content);

    final int textId;

    ShareMsgType(int textId) {
        this.textId = textId;
    }
}
