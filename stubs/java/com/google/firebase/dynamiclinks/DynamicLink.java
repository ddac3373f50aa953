// Stand-in for Firebase Dynamic Links: the builder of a long link, shortened without a server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    public static final class Builder {

        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        // The short link is a code derived from the long link, on its domain; the preview link is
        // the long link with d=1, as a link service shows it.
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri shortLink = Uri.parse("https://" + longLink.getHost() + "/" + shortCode(longLink.toString()));
            final Uri previewLink = Uri.parse(longLink + "&d=1");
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
