// Stand-in for com.github.dhaval2404:imagepicker (ImagePicker), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
// start(requestCode) opens the system picker for the gallery MIME types; the chosen image's Uri comes
// back to the fragment's onActivityResult as data.data under that request code. crop() and
// compress(maxSizeKb) are accepted but not applied: the image comes back as picked.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class ImagePicker {

    private ImagePicker() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static final class Builder {

        private final Fragment fragment;
        private String[] mimeTypes = {"image/*"};

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            if (mimeTypes != null && mimeTypes.length > 0) {
                this.mimeTypes = mimeTypes.clone();
            }
            return this;
        }

        /** Asks for a crop step (not applied by this stand-in). */
        public Builder crop() {
            return this;
        }

        /** Asks for the result to be at most maxSizeKb (not applied by this stand-in). */
        public Builder compress(int maxSizeKb) {
            return this;
        }

        /** Opens the picker; the result arrives in the fragment's onActivityResult(requestCode, ...). */
        @SuppressWarnings("deprecation")
        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
