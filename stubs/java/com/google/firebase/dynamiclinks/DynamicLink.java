// Stand-in for Firebase Dynamic Links: the builder of a long link, shortened without a server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private Uri longLink;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null) {
                return Tasks.forException(new IllegalStateException("No long link set"));
            }
            final String longText = longLink.toString();
            String host = longLink.getHost();
            if (host == null || host.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Long link has no host: " + longText));
            }
            final Uri shortLink = Uri.parse("https://" + host + "/" + shortCode(longText));
            final Uri previewLink = Uri.parse(longText + (longText.indexOf('?') >= 0 ? "&d=1" : "?d=1"));
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }

        // Base 36 of a 64-bit FNV-1a hash of the link, cut to 40 bits: the same long link always
        // gives the same code of at most 8 characters.
        static String shortCode(String link) {
            long hash = 0xcbf29ce484222325L;
            for (int i = 0; i < link.length(); i++) {
                hash ^= link.charAt(i);
                hash *= 0x100000001b3L;
            }
            return Long.toString(hash >>> 24, 36);
        }
    }
}
