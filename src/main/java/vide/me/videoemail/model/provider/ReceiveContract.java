/*
 * Mirrors the send contract for incoming video messages. It keeps the same authority and swaps the
 * recipient column for a sender address, then builds the "received" content URI and directory MIME
 * type from them.
 */
package vide.me.videoemail.model.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ReceiveContract {
    public static final String AUTHORITY = "vide.me.videoemail.model.provider.restprovider";

    public interface ReceivedColumns {

        public static final String SUBJC = "SUBJECT";
        public static final String DURAT = "DURATION";
        public static final String DATE_RCD = "DATE_RECORD";
        public static final String DATE_SND = "DATE_SEND";
        public static final String V_FILE = "FILENAME";
        public static final String FROM_EM = "EMAIL_FROM";
    }


    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final class Receiv implements BaseColumns, ReceivedColumns {
        public static final String CONTENT_PATH = "received";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd."+AUTHORITY+"."+CONTENT_PATH;
    }
}
