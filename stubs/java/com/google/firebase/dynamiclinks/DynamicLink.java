// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links), a service that
// can't be had here.
//   long link:  <domain prefix>/?link=<encoded link>&apn=<package>&amv=<minimum version>
//               (apn/amv only when AndroidParameters are set; https:// is added to a bare domain)
//   short link: <domain prefix>/<first 10 characters of the URL-safe Base64 SHA-256 of the long link>
// buildShortDynamicLink() returns a play-services-tasks Task that has already succeeded; listeners
// added with addOnCompleteListener(activity, l) are called on the main thread.
package com.google.firebase.dynamiclinks;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(longLink());
        }

        /**
         * Unlike Firebase, which asks its service for the short link, this derives the path from
         * the long link alone, so the same long link always gives the same short link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri longLink;
            try {
                longLink = longLink();
            } catch (IllegalStateException e) {
                return Tasks.forException(e);
            }
            final Uri shortLink = prefix().buildUpon().path(shortPath(longLink.toString())).build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private Uri longLink() {
            if (link == null || domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                throw new IllegalStateException("A link and a domain URI prefix are needed");
            }
            Uri.Builder b = prefix().buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                if (androidParameters.packageName != null) {
                    b.appendQueryParameter("apn", androidParameters.packageName);
                }
                if (androidParameters.minimumVersion > 0) {
                    b.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
                }
            }
            return b.build();
        }

        private Uri prefix() {
            return Uri.parse(domainUriPrefix.contains("://") ? domainUriPrefix : "https://" + domainUriPrefix);
        }

        private static String shortPath(String longLink) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                String s = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                return "/" + s.substring(0, 10);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {

        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {

            private final String packageName;
            private int minimumVersion;

            /** The package is the app's own, as in the real library. */
            public Builder() {
                this.packageName = appPackageName();
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }

            /**
             * Without a default FirebaseApp the real builder throws IllegalStateException; this
             * stub instead falls back to the running application's package, or null when none is
             * found.
             */
            private static String appPackageName() {
                try {
                    return FirebaseApp.getInstance().getApplicationContext().getPackageName();
                } catch (IllegalStateException noFirebaseApp) {
                    // No FirebaseApp: the running application (ActivityThread is hidden API).
                    try {
                        Application app = (Application) Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null);
                        return app == null ? null : app.getPackageName();
                    } catch (ReflectiveOperationException e) {
                        return null;
                    }
                }
            }
        }
    }
}
