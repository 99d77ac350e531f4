package unnamed;

import android.webkit.MimeTypeMap;

/** A photo, sticker, video or sound of a message; its type comes from the URL's extension. */
public class Attachment {
    private final String url;

    public Attachment(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Null when the extension is unknown. */
    public String getMimeType() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public boolean isImage() {
        return isType("image/");
    }

    public boolean isVideo() {
        return isType("video/");
    }

    public boolean isAudio() {
        return isType("audio/");
    }

    /** image/*, video/* or audio/*; anything else is shared as any type. */
    public String getShareMimeType() {
        String mimeType = getMimeType();
        return mimeType == null ? "*/*" : mimeType.substring(0, mimeType.indexOf('/')) + "/*";
    }

    private boolean isType(String prefix) {
        String mimeType = getMimeType();
        return mimeType != null && mimeType.startsWith(prefix);
    }
}
