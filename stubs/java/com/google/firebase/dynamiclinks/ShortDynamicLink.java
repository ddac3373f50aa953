// Stand-in for Firebase Dynamic Links: the result of shortening a long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();

    Uri getPreviewLink();
}
